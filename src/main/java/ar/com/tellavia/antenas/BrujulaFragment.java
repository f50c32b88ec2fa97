/*
 * Shows a compass arrow and a heading readout. onCreateView binds the layout's views into a Trio,
 * sets a fade transition and follows the keep-screen-on preference. If the device has a compass,
 * it also registers this fragment as a listener on the injected Brujula and feeds it the view
 * model's rumbos. The onRumbo and onAlerta callbacks update the views through that binding.
 * onDestroyView unregisters the listener and clears the binding so that late callbacks are
 * ignored. The onAttach overloads set up the wrapped context and inject brujulaLazy once.
 */
package ar.com.tellavia.antenas;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelLazy;
import androidx.lifecycle.ViewModelProvider;

import adapt.StreamAdapter;

import app.AplicarRumbos;
import app.Brujula;
import app.BrujulaFragmentEntryPoint;
import app.BrujulaListener;
import app.FragmentComponentImpl;
import app.MantenerPantalla;
import app.Sensores;
import app.ViewModelExtras;

import common.Utils;

import components.FragmentComponents;
import components.WrappedFragmentContext;

import concurrency.Flows;

import contextfix.ContextChecks;

import deferred.LazyRef;

import entry.ComponentSource;

import ext.Ext;

import helpers.UiHelpers;

import holders.Trio;

import mathutil.Rounding;

import memo.CachedLazy;

import prefs.Preferencias;

import runtime.ClassRefs;

import support.Helpers;

import transiciones.Desvanecido;
import transiciones.Efecto;

import viewmodels.FragmentProducer;

/** Fragmento que muestra la flecha con la brújula. */
public final class BrujulaFragment extends Fragment implements BrujulaListener, ComponentSource {

	/**
	 * The view model is created only on the first getValue(), which happens in onCreateView when a
	 * compass is present.
	 */
	public final ViewModelLazy viewModel = Ext.viewModelLazy(this, ClassRefs.of(AntenasViewModel.class),
			new FragmentProducer(this, 1), new ViewModelExtras(this, 0),
			new FragmentProducer(this, 2));

	/**
	 * Set only in onAttach. onCreateView and onDestroyView call get() on it, so both require that
	 * attach has already run.
	 */
	public LazyRef brujulaLazy;

	/**
	 * Holds the root LinearLayout as first, the FlechaView as second and the heading TextView as
	 * third. It is null before onCreateView and after onDestroyView, and both callbacks check for
	 * that.
	 */
	public Trio binding;

	public WrappedFragmentContext wrappedContext;
	/**
	 * Computed once in ensureWrappedContext. Until then it is false, so getContext() returns null
	 * while detached.
	 */
	public boolean alwaysWrapContext;
	/**
	 * Volatile so that the double-checked read in component() sees a fully built holder.
	 */
	public volatile FragmentComponents componentHolder;
	public final Object componentLock = new Object();
	/**
	 * Guards injection, because both onAttach overloads try to inject.
	 */
	public boolean injected = false;

	public BrujulaFragment() {
		super(R.layout.fragment_brujula);
	}

	@Override
	public final void onRumbo(double angulo) {
		// Reading the field once means the null check and the casts below all use the same
		// binding.
		var b = binding;
		if (b == null) return;
		((FlechaView) b.second).setÁngulo(-angulo);

		// 360° se muestra como 0°.
		var grados = Rounding.roundToInt(angulo);
		// For example, 359.6 rounds to 360 and shows "0°", while 359.4 shows "359°".
		var gradosMostrados = grados == 360 ? 0 : grados;
		((TextView) b.third).setText(gradosMostrados + "\u00b0");
	}

	@Override
	public final Object component() {
		// Double-checked locking builds FragmentComponents at most once, even when several threads
		// call this at the same time.
		if (componentHolder == null) {
			synchronized (componentLock) {
				if (componentHolder == null) {
					componentHolder = new FragmentComponents(this);
				}
			}
		}
		return componentHolder.component();
	}

	@Override
	public final Context getContext() {
		// Sin contexto base devuelve null, salvo que se pida envolverlo siempre.
		WrappedFragmentContext context;
		// When attached, or when the base context says it always wraps, this returns the single
		// wrapped context created by ensureWrappedContext.
		if (super.getContext() == null && !alwaysWrapContext) {
			context = null;
		} else {
			ensureWrappedContext();
			context = wrappedContext;
		}
		return context;
	}

	@Override
	public final ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
		return UiHelpers.viewModelFactory(this, super.getDefaultViewModelProviderFactory());
	}

	@Override
	public final void onAttach(Context context) {
		super.onAttach(context);
		// Runs before component() is first used, so the wrapped context already exists when
		// injection happens.
		ensureWrappedContext();
		// Las dependencias se inyectan una sola vez.
		if (!injected) {
			injected = true;
			brujulaLazy = CachedLazy.of(((FragmentComponentImpl) (BrujulaFragmentEntryPoint) component()).parent.brujulaProvider);
		}
	}

	@Override
	public final View onCreateView(LayoutInflater inflater,
	                         ViewGroup container,
	                         Bundle savedInstanceState
	) {
		View view = inflater.inflate(R.layout.fragment_brujula, container, false);
		// Tracks which lookup failed: flecha until the arrow is found, then rumbo. The exception
		// at the end names that view.
		int missingId = R.id.flecha;
		FlechaView flechaView = (FlechaView) UiHelpers.findView(view, R.id.flecha);
		if (flechaView != null) {
			missingId = R.id.rumbo;
			TextView rumboView = (TextView) UiHelpers.findView(view, R.id.rumbo);
			if (rumboView != null) {
				var b = new Trio((LinearLayout) view, flechaView, rumboView, 8);
				binding = b;
				Efecto fade = new Desvanecido();
				// The view fades in over 300 ms when the fragment enters.
				fade.duracion = 300L;
				setEnterTransition(fade);

				// Mantener la pantalla encendida según lo que configuró el usuario.
				var ctx = requireContext();
				// The preference counts as true when it is unset. Each value goes to
				// MantenerPantalla, and collection stops with the view lifecycle.
				var dataStore = Preferencias.observar(ctx, Ext.booleanKey("mantener_pantalla_encendida"), Boolean.TRUE);
				Flows.launchIn(Flows.onEach(dataStore, new MantenerPantalla(this, null)),
						Ext.lifecycleScopeOf(getViewLifecycleOwner()));

				// Without a compass, the fragment shows the notice and returns the view without
				// registering as a listener. The arrow then stays outside compass mode.
				if (!Sensores.hayBrujula(requireContext())) {
					Toast.makeText(requireContext(), R.string.aviso_no_hay_brújula, Toast.LENGTH_SHORT).show();
					return (LinearLayout) b.first;
				}

				var brujulaManager = (Brujula) ((CachedLazy) brujulaLazy).get();
				var activity = requireActivity();
				var display = Helpers.displayOf(activity);
				// The display rotation is copied into Brujula only when a display is available.
				// Otherwise Brujula keeps its current value.
				if (display != null) {
					final var rotacion = display.getRotation();
					brujulaManager.rotacion = rotacion;
				}
				((FlechaView) b.second).setModoBrújula(true);
				// The binding is already set at this point, so callbacks that arrive right after
				// registering can update the views.
				brujulaManager.addListener(this);

				// Heading settings from the view model are collected only while the view lifecycle
				// allows it. AplicarRumbos applies each one to the same Brujula.
				var rumbos = Flows.withLifecycle(((AntenasViewModel) viewModel.getValue()).ajustes.rumbos,
						getViewLifecycleOwner().getLifecycle());
				Flows.launchIn(Flows.onEach(new StreamAdapter(rumbos, 4
				), new AplicarRumbos(brujulaManager, null)), Ext.lifecycleScopeOf(getViewLifecycleOwner()));

				return (LinearLayout) b.first;
			}
		}
		// The view could not be found, so this throws a NullPointerException that names the
		// missing view's resource.
		String resourceName = view.getResources().getResourceName(missingId);
		throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
	}

	@Override
	public final void onAlerta() {
		var b = binding;
		if (b == null) return;
		var flecha = (FlechaView) b.second;
		// Turns on the arrow's alert state. Nothing in this fragment turns it off.
		if (flecha != null) flecha.setAlerta(true);
	}

	@Override
	public final void onDestroyView() {
		super.onDestroyView();
		var brujulaManager = (Brujula) ((CachedLazy) brujulaLazy).get();
		// Unregistering stops Brujula from calling into views that are about to be dropped.
		brujulaManager.listeners.remove(this);
		// A value of 0 under the FLAG_KEEP_SCREEN_ON mask clears that flag, whatever the
		// preference was.
		requireActivity().getWindow().setFlags(0, android.view.WindowManager.
				LayoutParams.FLAG_KEEP_SCREEN_ON);
		binding = null;
	}

	@Override
	public final LayoutInflater onGetLayoutInflater(Bundle savedInstanceState) {
		LayoutInflater inflater = super.onGetLayoutInflater(savedInstanceState);
		// Views inflated by this fragment get the wrapped context instead of the raw one.
		return inflater.cloneInContext(new WrappedFragmentContext(inflater, this));
	}

	public final void ensureWrappedContext() {
		// Only the first call creates the wrapper. If the base context is null at that moment, the
		// wrapper is built around null.
		if (wrappedContext == null) {
			Context context = super.getContext();
			wrappedContext = new WrappedFragmentContext(context, this);
			alwaysWrapContext = ContextChecks.alwaysWraps(super.getContext());
		}
	}

	@Override
	public final void onAttach(Activity activity) {
		super.onAttach(activity);
		WrappedFragmentContext wrapped = this.wrappedContext;
		// A second attach is allowed only to the same activity. Attaching to a different one fails
		// this check.
		Utils.checkState(wrapped == null || FragmentComponents.unwrap(wrapped) == activity,
				"onAttach called multiple times with different Context! Hilt Fragments should not be retained.");
		ensureWrappedContext();
		if (!injected) {
			injected = true;
			brujulaLazy = CachedLazy.of(((FragmentComponentImpl) (BrujulaFragmentEntryPoint) component()).parent.brujulaProvider);
		}
	}
}
