package ar.com.tellavia.antenas.detalle;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;

import flows.DataFlow;

/**
 * Holds the detail state and a modified flag; a view model survives configuration changes, so
 * these survive with it.
 */
public final class UnaAntenaViewModel extends AndroidViewModel {
    public DataFlow mostrarMapaDebajo;
    public boolean inicializado;

    public UnaAntenaViewModel(Application application) {
        super(application);
    }
}
