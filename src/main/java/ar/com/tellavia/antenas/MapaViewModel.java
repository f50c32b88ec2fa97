/*
 * Holds the map's filter and the streams derived from it. Writes go to filtroState, and resultados
 * is recomputed on each change. contornosFlow exists only after bindFiltros. The payments object
 * follows the view-model scope unless keepAlive was requested, and onCleared closes it in that
 * case.
 */
package ar.com.tellavia.antenas;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;

import app.AntenasRepository;
import app.MapaFlujos;
import app.MapaInicio;
import app.Pagos;

import concurrency.Flows;

import defaults.Defaults;

import deferred.LazyRef;

import dibujo.Dibujo;

import ext.Ext;

import memo.CachedLazy;

import prefs.Preferencias;

import streams.MutableStateStream;
import streams.ReadonlyStateStream;
import streams.Sharing;
import streams.StateStream;
import streams.StateStreams;
import streams.Stream;

import support.Helpers;

public final class MapaViewModel extends AndroidViewModel {
	public final LazyRef pagos;
	public final LazyRef cacheDeContornos;
	public final AntenasRepository antenasRepository;

	public final MutableStateStream filtroState;
	public final ReadonlyStateStream filtro;
	public final Stream dibujarLineas;

	public boolean keepAlive;

	public Dibujo mapaDibujo;

	public final ReadonlyStateStream resultados;
	public boolean initialized;
	public StateStream filtrosFlow;
	public StateStream contornosFlow;

	public MapaViewModel(
			Application app,
			LazyRef pagos,
			LazyRef cachéDeContornos,
			AntenasRepository antenasRepository
	) {
		super(app);

		this.pagos = pagos;
		this.cacheDeContornos = cachéDeContornos;
		this.antenasRepository = antenasRepository;

		// The filter starts as null. filtro exposes it read-only.
		filtroState = StateStreams.create(null);
		filtro = new ReadonlyStateStream(filtroState);
		dibujarLineas = Preferencias.observar(getApplication(), Ext.booleanKey("dibujar_líneas"), Boolean.TRUE);
		// mapLatest cancels a computation that is still running when a new filter arrives.
		// resultados holds the latest result and starts as null.
		var resultadosFlow = Flows.mapLatest(filtro, new MapaFlujos(this, null));
		resultados = Flows.stateIn(resultadosFlow, Helpers.viewModelScopeOf(this),
				Sharing.defaultStart(),
				null
		);
	}

	/**
	 * If this method is never called, keepAlive stays false and onCleared still closes the
	 * payments.
	 */
	public final void setKeepAlive(boolean keepAlive) {
		// Only the first call sets up payments and keepAlive, which onCleared reads; later calls
		// change nothing.
		if (initialized) return;

		this.keepAlive = keepAlive;
		initialized = true;
		if (!keepAlive) {
			// Sin keepAlive, los pagos quedan atados al scope del viewModel.
			var pagosActuales = (Pagos) ((CachedLazy) pagos).get();
			// The scope is assigned before MapaInicio is launched.
			pagosActuales.scope = Helpers.viewModelScopeOf(this);
			Ext.launch(Helpers.viewModelScopeOf(this), null, 0, new MapaInicio(this, null),
					3);
		}
	}

	/**
	 * contornosFlow stays null until this call. It starts as Defaults.EMPTY and is recomputed on
	 * each dibujarLineas change.
	 */
	public final void bindFiltros(ReadonlyStateStream filtros) {
		this.filtrosFlow = filtros;
		var filtroFiltros = new MapaFlujos(null, this);
		var flujo1 = Flows.mapLatest(dibujarLineas, filtroFiltros);
		contornosFlow = Flows.stateIn(flujo1, Helpers.viewModelScopeOf(this),
				Sharing.defaultStart(), Defaults.EMPTY);
	}

	@Override
	public final void onCleared() {
		if (!keepAlive) ((Pagos) ((CachedLazy) pagos).get()).cerrar();
	}
}
