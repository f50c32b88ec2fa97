package ar.com.tellavia.antenas.detalle;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;

import flows.DataFlow;

/**
 * Holds the mostrarMapaDebajo preference flow and whether it was set up; a view model survives
 * configuration changes, so these survive with it.
 */
public final class UnaAntenaViewModel extends AndroidViewModel {
    public DataFlow mostrarMapaDebajo;
    public boolean inicializado;

    public UnaAntenaViewModel(Application application) {
        super(application);
    }
}
