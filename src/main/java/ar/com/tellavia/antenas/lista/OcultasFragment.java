/*
 * Lists the antennas whose configuration is marked hidden. The fragment inflates a layout that
 * must contain an empty-state text view and a RecyclerView. It sets an OcultasAdapter with a
 * listener and adds decorations that match the layout manager. It then collects the view model's
 * hiddenAntenas flow, tied to the view's lifecycle, into that adapter and binding. The nested view
 * model builds the flow once: a database query over AntenaConfig rows with ocultarODestacar equal
 * to 'O', passed through HiddenAntenasFlow with the repository, and run on a background
 * dispatcher.
 */
package ar.com.tellavia.antenas.lista;

import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.ViewModelLazy;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import app.AntenaConfigDaoImpl;
import app.AntenasRepository;
import ar.com.tellavia.antenas.Database;
import ar.com.tellavia.antenas.R;

import bindings.ListBinding;

import core.AntenaConfigQuery;
import core.BaseFragment;
import core.HiddenAntenasFlow;

import coroutines.DispatcherPool;
import coroutines.FlowOperators;

import divider.DividerDecoration;

import flows.DataFlow;
import flows.OnEachFlow;
import flows.WrappedFlow;

import ktx.Extensions;

import lazy.LazyMode;
import lazy.LazyValue;

import listing.GridSpacingDecoration;
import listing.OcultasAdapter;
import listing.OcultasCollector;

import persistence.QueryFlow;
import persistence.SqlQuery;

import producers.ChainedProducer;

import reflection.KotlinClasses;

import util.LazyFactory;

import viewmodels.ExtrasProducer;
import viewmodels.FactoryProducer;
import viewmodels.FragmentProducer;
import viewmodels.StoreProducer;

import views.ViewLookup;

public final class OcultasFragment extends BaseFragment {
    public static final int DEFAULT_VALUE = 0;

    public final ViewModelLazy viewModel;

    public OcultasFragment() {
        super(5);
        FragmentProducer ownerProducer = new FragmentProducer(this, 16);
        // owner is computed once and shared by the store, extras and factory producers below, so
        // all three resolve against the same owner.
        LazyValue owner = LazyFactory.create(LazyMode.NONE, new ChainedProducer(ownerProducer, 2));
        // The view model is not created here, only on the first getValue in onCreateView.
        this.viewModel =
                Extensions.createViewModelLazy(
                        this,
                        KotlinClasses.of(OcultasViewModel.class),
                        new StoreProducer(owner, 1),
                        new ExtrasProducer(owner, 1),
                        new FactoryProducer(this, owner, 1));
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_ocultas, container, false);
        // The empty view uses the platform id android.R.id.empty. missingId follows each lookup,
        // so the exception names the first view not found.
        int missingId = android.R.id.empty;
        TextView empty = (TextView) ViewLookup.findChildViewById(view, android.R.id.empty);
        if (empty != null) {
            missingId = R.id.rv;
            RecyclerView rv = (RecyclerView) ViewLookup.findChildViewById(view, R.id.rv);
            if (rv != null) {
                ListBinding binding = new ListBinding((FrameLayout) view, empty, rv, 8, 0);
                OcultasAdapter adapter = new OcultasAdapter(this, new OcultasListener(this));
                ((RecyclerView) binding.list).setAdapter(adapter);
                RecyclerView.LayoutManager layoutManager = ((RecyclerView) binding.list).getLayoutManager();
                // A linear list gets dividers and a staggered grid gets spacing; any other layout
                // manager gets no decoration.
                if (layoutManager instanceof LinearLayoutManager) {
                    RecyclerView list = (RecyclerView) binding.list;
                    Context context = this.requireContext();
                    list.addItemDecoration(new DividerDecoration(context));
                } else if (layoutManager instanceof StaggeredGridLayoutManager) {
                    ((RecyclerView) binding.list).addItemDecoration(new GridSpacingDecoration(this, 1));
                }

                OcultasViewModel model = (OcultasViewModel) this.viewModel.getValue();
                Lifecycle lifecycle = this.getViewLifecycleOwner().getLifecycle();
                // Emissions pass through only while the view lifecycle is in the state
                // flowWithLifecycle requires. Each list is handed to OcultasCollector together
                // with the adapter and the binding.
                OnEachFlow updates = FlowOperators.onEach(FlowOperators.flowWithLifecycle(model.hiddenAntenas, lifecycle), new OcultasCollector(adapter, binding, null));
                LifecycleOwner lifecycleOwner = this.getViewLifecycleOwner();
                // The collection is scoped to the view's lifecycle, so destroying the view cancels
                // it, and the next onCreateView starts a new one.
                FlowOperators.launchIn(updates, Extensions.lifecycleScope(lifecycleOwner));
                FrameLayout root = (FrameLayout) binding.root;
                return root;
            }
        }

        String message = "Missing required view with ID: ".concat(view.getResources().getResourceName(missingId));
        throw new NullPointerException(message);
    }

    /**
     * The constructor takes a repository besides the Application, so the default AndroidViewModel
     * factory cannot create it; the FactoryProducer passed in the fragment's constructor supplies
     * the factory.
     */
    public static final class OcultasViewModel extends AndroidViewModel {
        /// El repositorio donde se encuentran las antenas ocultas.
        public final AntenasRepository repository;
        /**
         * The flow is built once in the constructor, so the query setup is not repeated across
         * configuration changes.
         */
        public final DataFlow hiddenAntenas;

        public OcultasViewModel(Application application, AntenasRepository antenasRepository) {
            super(application);
            this.repository = antenasRepository;
            AntenaConfigDaoImpl dao = (AntenaConfigDaoImpl) antenasRepository.database.antenaConfigDao();
            // The filter value is a literal in the SQL, so every emission comes from the same
            // fixed query.
            SqlQuery query = SqlQuery.acquire(0, "select * from AntenaConfig where ocultarODestacar = 'O'");
            Database db = dao.db;
            // AntenaConfig is given as the observed table name, the same table the query reads, so
            // the flow is keyed to changes there.
            QueryFlow queryFlow = new QueryFlow(false, db, new String[]{"AntenaConfig"}, new AntenaConfigQuery(dao, query, 1), null);
            WrappedFlow wrapped = new WrappedFlow(queryFlow);
            // flowOn moves the query and the HiddenAntenasFlow mapping onto
            // DispatcherPool.background, while the collector keeps its own context.
            this.hiddenAntenas = FlowOperators.flowOn(new HiddenAntenasFlow(0, wrapped, antenasRepository), DispatcherPool.background);
        }
    }
}
