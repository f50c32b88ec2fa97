/*
 * Builds the antenna list screen and wires it to the shared AntenasViewModel. onCreateView
 * inflates the layout, checks for three required child views, and throws if any is absent. It then
 * joins an antenna adapter and a callback adapter in one ConcatAdapter, adds decorations that
 * match the layout manager, and attaches a touch helper. It starts two collectors scoped to the
 * view's lifecycle, and holds the enter transition. The needsRefresh flag is set to true at
 * creation and again at every stop.
 */
package ar.com.tellavia.antenas.lista;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.ViewModelLazy;
import androidx.recyclerview.widget.ConcatAdapter;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import ar.com.tellavia.antenas.AntenasViewModel;
import ar.com.tellavia.antenas.R;

import bindings.ListaDeAntenasBinding;

import com.google.android.material.progressindicator.CircularProgressIndicator;

import config.AdapterConfigBuilder;

import core.ActivityExtrasProducer;

import divider.DividerDecoration;

import flows.StateDataFlow;

import java.util.ArrayList;

import ktx.Extensions;

import listing.AntenasAdapter;
import listing.AntenasCollector;
import listing.CallbackAdapter;
import listing.FragmentListener;
import listing.GridSpacingDecoration;
import listing.ItemTouchCallback;
import listing.ListCallbacks;
import listing.StateCollector;

import reflection.KotlinClasses;

import viewmodels.FragmentProducer;

import views.ViewLookup;

public final class ListaDeAntenasFragment extends Fragment {
    public static final int INITIAL_POSITION = 0;

    /**
     * The view model is not created until getViewModel first calls getValue; the three producers
     * after the class supply, in that order, the store, the creation extras and the factory.
     */
    public final ViewModelLazy viewModel =
            Extensions.createViewModelLazy(
                    this,
                    KotlinClasses.of(AntenasViewModel.class),
                    new FragmentProducer(this, 14),
                    new ActivityExtrasProducer(this, 6),
                    new FragmentProducer(this, 15));

    /**
     * This class only writes the flag: it starts true and onStop sets it true again each time the
     * fragment stops.
     */
    public boolean needsRefresh = true;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the view that this method
        // returns.
        View view = inflater.inflate(R.layout.fragment_lista_de_antenas, container, false);
        // missingId always holds the id being looked up, so the exception names the first absent
        // view. For example, if antenas is found but problema is null, the message names
        // R.id.problema.
        int missingId = R.id.antenas;
        RecyclerView antenas = (RecyclerView) ViewLookup.findChildViewById(view, R.id.antenas);
        if (antenas != null) {
            missingId = R.id.problema;
            TextView problema = (TextView) ViewLookup.findChildViewById(view, R.id.problema);
            if (problema != null) {
                missingId = R.id.progressBar;
                CircularProgressIndicator progressBar = (CircularProgressIndicator) ViewLookup.findChildViewById(view, R.id.progressBar);
                if (progressBar != null) {
                    // The layout's root must be a FrameLayout, or this cast throws
                    // ClassCastException.
                    FrameLayout root = (FrameLayout) view;
                    ListaDeAntenasBinding binding = new ListaDeAntenasBinding(root, antenas, problema, progressBar);
                    // The enter transition stays held until startPostponedEnterTransition is
                    // called, and this method does not call it.
                    this.postponeEnterTransition();
                    Context context = this.requireContext();
                    AntenasViewModel antenasViewModel = this.getViewModel();
                    StateDataFlow state = this.getViewModel().state;
                    FragmentListener listener = new FragmentListener(this);
                    LifecycleOwner lifecycleOwner = this.getViewLifecycleOwner();
                    // The adapter reads the view model's source and state and uses the view's
                    // lifecycle owner, so its work is tied to this view rather than to the whole
                    // fragment.
                    AntenasAdapter antenasAdapter = new AntenasAdapter(context, antenasViewModel.source, state, listener, R.layout.antena, lifecycleOwner);
                    ListCallbacks callbacks = new ListCallbacks(this, 0);
                    CallbackAdapter callbackAdapter = new CallbackAdapter(callbacks);
                    RecyclerView list = (RecyclerView) binding.antenas;
                    AdapterConfigBuilder configBuilder = new AdapterConfigBuilder(1);
                    ConcatAdapter.Config.StableIdMode stableIdMode = ConcatAdapter.Config.StableIdMode.ISOLATED_STABLE_IDS;
                    configBuilder.stableIdMode = stableIdMode;
                    configBuilder.isolateViewTypes = true;
                    // isolateViewTypes keeps view types apart between the two adapters, and
                    // ISOLATED_STABLE_IDS remaps each adapter's ids, so equal ids from
                    // antenasAdapter and callbackAdapter cannot collide.
                    ConcatAdapter.Config adapterConfig = configBuilder.build();
                    // Items are shown in array order: all antenna rows first, then the callback
                    // adapter's rows.
                    RecyclerView.Adapter[] adapters = new RecyclerView.Adapter[]{antenasAdapter, callbackAdapter};
                    list.setAdapter(new ConcatAdapter(adapterConfig, adapters));
                    // The layout manager comes from the inflated layout. A linear list gets
                    // dividers and a staggered grid gets spacing; any other manager, or none, gets
                    // no decoration.
                    RecyclerView.LayoutManager layoutManager = ((RecyclerView) binding.antenas).getLayoutManager();
                    if (layoutManager instanceof LinearLayoutManager) {
                        RecyclerView recyclerView = (RecyclerView) binding.antenas;
                        Context dividerContext = this.requireContext();
                        recyclerView.addItemDecoration(new DividerDecoration(dividerContext));
                    } else if (layoutManager instanceof StaggeredGridLayoutManager) {
                        ((RecyclerView) binding.antenas).addItemDecoration(new GridSpacingDecoration(this, 0));
                    }

                    // A null animator, or one that is not a SimpleItemAnimator, leaves
                    // simpleItemAnimator null and skips the call below.
                    RecyclerView.ItemAnimator itemAnimator = ((RecyclerView) binding.antenas).getItemAnimator();
                    SimpleItemAnimator simpleItemAnimator;
                    if (itemAnimator instanceof SimpleItemAnimator) {
                        simpleItemAnimator = (SimpleItemAnimator) itemAnimator;
                    } else {
                        simpleItemAnimator = null;
                    }

                    if (simpleItemAnimator != null) {
                        // With change animations off, an updated item is rebound in place instead
                        // of cross-fading between an old holder and a new one.
                        simpleItemAnimator.setSupportsChangeAnimations(false);
                    }

                    // Attach the touch helper to the list, detaching it first from any previous one.
                    ItemTouchCallback touchCallback = new ItemTouchCallback(this);
                    ItemTouchHelper touchHelper = new ItemTouchHelper(touchCallback);
                    RecyclerView target = (RecyclerView) binding.antenas;
                    touchHelper.attachToRecyclerView(target);

                    LifecycleOwner owner = this.getViewLifecycleOwner();
                    // Both coroutines run in the view lifecycle's scope, so they are cancelled
                    // when the view is destroyed, and each new view starts its own pair.
                    Extensions.launch(Extensions.lifecycleScope(owner), null, 0, new AntenasCollector(this, binding, callbackAdapter, antenasAdapter, null), 3);
                    owner = this.getViewLifecycleOwner();
                    Extensions.launch(Extensions.lifecycleScope(owner), null, 0, new StateCollector(this, null), 3);
                    FrameLayout rootView = (FrameLayout) binding.root;
                    return rootView;
                }
            }
        }

        // getResourceName turns the numeric id into a readable "package:type/name" string for the
        // message.
        String message = "Missing required view with ID: ".concat(view.getResources().getResourceName(missingId));
        throw new NullPointerException(message);
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public final void onStop() {
        super.onStop();
        this.needsRefresh = true;
    }

    /**
     * ViewModelLazy caches the instance after the first call, so every call, including the two in
     * onCreateView, returns the same view model.
     */
    public final AntenasViewModel getViewModel() {
        return (AntenasViewModel) this.viewModel.getValue();
    }
}
