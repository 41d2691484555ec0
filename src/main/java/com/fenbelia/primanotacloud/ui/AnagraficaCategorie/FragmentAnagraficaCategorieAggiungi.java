/*
 * Form screen that creates one category from a single name field. The save button hides the
 * keyboard and rejects an empty name with an alert. Otherwise it builds a VM_AnagraficaCategorie
 * and hands it to a worker thread while a LoadingDialog is shown. In test mode the worker first
 * asks the model whether the category limit is exceeded and, if so, skips the create call. Back on
 * the UI thread the dialog is dismissed: a successful create returns to
 * FragmentAnagraficaCategorie, and a failure shows either the demo-limit message or the
 * unauthorized-access handler. The menu's back item returns to the list without saving.
 */
package com.fenbelia.primanotacloud.ui.AnagraficaCategorie;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.view.MenuHost;
import androidx.core.view.MenuProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.fenbelia.primanotacloud.Model.GlobalUtility;
import com.fenbelia.primanotacloud.Model.LoadingDialog;
import com.fenbelia.primanotacloud.Model.VM_AnagraficaCategorie;
import com.fenbelia.primanotacloud.Model.VM_AnagraficaCategorieModel;
import com.fenbelia.primanotacloud.PrimaNota;
import com.fenbelia.primanotacloud.R;

public class FragmentAnagraficaCategorieAggiungi extends Fragment {

    /**
     * Looked up in onViewCreated; the save handler reads et_nome each time it fires.
     */
    EditText et_nome;
    Button btn_salva;

    private View myFragmentView;
    private Context mContext;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        mContext = context;
    }

    //region onCreate,onCreateView,onViewCreated
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        myFragmentView = inflater.inflate(R.layout.fragment_anagrafica_categorie_aggiungi, container, false);
        return myFragmentView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        //SET ACTION BAR TITLE
        PrimaNota activity = (PrimaNota) getActivity();
        // The host must be a PrimaNota or the cast above throws; the title is set only when an
        // action bar exists.
        if(activity != null && activity.getSupportActionBar() != null) {
            activity.getSupportActionBar().setTitle(R.string.frag_title_anagrafiche_categorie);
        }

        // Setup MenuHost and Provider
        SetupMenu();

        SidebarLink(myFragmentView);

        // Nome
        et_nome = myFragmentView.findViewById(R.id.et_nome);

        // Salva
        btn_salva = myFragmentView.findViewById(R.id.btn_salva);

        btn_salva.setOnClickListener(view1 -> {

            GlobalUtility.hideSoftKeyboard(getActivity());

            // Data
            String nome = String.valueOf(et_nome.getText());

            // Check
            boolean error = false;
            // The name is the only mandatory field; when it is empty, error is set and the
            // required-fields alert is shown, and nothing is sent.
            if(GlobalUtility.IsNullOrEmpty(nome))
            {
                error = true;
            }

            if(error)
            {
                GlobalUtility.showAlertDialogButtonClicked(getActivity(), getResources().getString(R.string.campi_contrassegnati_asterisco_obbligatori));
                return;
            }

            // The new record starts with id_categoria 0, and id_archivio comes from the shared
            // GlobalUtility.IdArchivio, so the category is tied to whichever archive is held there
            // at save time.
            VM_AnagraficaCategorie anagraficaCategoria = new VM_AnagraficaCategorie();
            anagraficaCategoria.setId_categoria(0);
            anagraficaCategoria.setNome(nome);
            anagraficaCategoria.setId_archivio(GlobalUtility.IdArchivio);

            try{
                // Only thread startup is inside the try; a failed create is reported through the
                // request's result flag instead.
                new HttpRequestCreateAnagraficaCategoria(anagraficaCategoria).StartThread();
            }catch (Exception e)
            {
                e.printStackTrace();
            }

        });
    }
    //endregion

    //region Menu
    private void SetupMenu() {
        MenuHost menuHost = requireActivity();
        menuHost.addMenuProvider(new MenuProvider() {
            @Override
            public void onCreateMenu(@NonNull Menu menu, @NonNull MenuInflater menuInflater) {
                menu.clear();
                menuInflater.inflate(R.menu.fragment_menu_anagrafica_categorie_aggiungi, menu);
            }

            @Override
            public boolean onMenuItemSelected(@NonNull MenuItem menuItem) {

                if (isAdded()) {
                    int id = menuItem.getItemId();
                    // Back discards the typed name and builds a fresh list fragment, which reloads
                    // its data.
                    if (id == R.id.menu_indietro) {

                        FragmentAnagraficaCategorie fragment = new FragmentAnagraficaCategorie();
                        Bundle bundle = new Bundle();
                        fragment.setArguments(bundle);

                        FragmentTransaction fragmentTransaction = getParentFragmentManager().beginTransaction();
                        fragmentTransaction.setReorderingAllowed(true);
                        fragmentTransaction.setCustomAnimations(android.R.animator.fade_in,android.R.animator.fade_out);
                        fragmentTransaction.replace(R.id.nav_host_fragment, fragment);
                        fragmentTransaction.disallowAddToBackStack();
                        fragmentTransaction.commit();

                        return true;
                    }
                }
                return false;
            }

        }, getViewLifecycleOwner());
    }
    //endregion

    //region HtmlLink Sidebar
    private void SidebarLink(View view) {
        Button sidebar_link_1 = view.findViewById(R.id.btn_sidebar_link_1);
        Button sidebar_link_2 = view.findViewById(R.id.btn_sidebar_link_2);
        // Each sidebar button is optional in the layout, so a null lookup is skipped;
        // LinkMovementMethod lets links inside the button text respond to taps.
        if(sidebar_link_1!=null)
        {
            // Make link clickable
            sidebar_link_1.setMovementMethod(LinkMovementMethod.getInstance());
        }
        if(sidebar_link_2!=null)
        {
            // Make link clickable
            sidebar_link_2.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }
    //endregion

    //region Http Call
    private class HttpRequestCreateAnagraficaCategoria {
        /**
         * Holds one request: the entity to save, the loading dialog opened on the UI thread and
         * closed in the callback, and the outcome flags written by the worker thread.
         */
        private final VM_AnagraficaCategorie anagraficaCategoria;
        private LoadingDialog dialog;
        private Boolean result;
        /**
         * Separates the demo-limit refusal from other failures, since both leave result false but
         * lead to different messages.
         */
        Boolean limiteSuperatoDemoVersion = false;

        public HttpRequestCreateAnagraficaCategoria(VM_AnagraficaCategorie anagraficaCategoria) {
            this.anagraficaCategoria = anagraficaCategoria;
        }

        public void StartThread() {

            // The dialog is built from getContext() and started on the UI thread before the worker
            // begins; it is dismissed only inside the UI callback.
            dialog = new LoadingDialog(getContext());
            dialog.startLoading();

            new Thread(() -> {

                VM_AnagraficaCategorieModel anagrafica_categoria_model = new VM_AnagraficaCategorieModel();

                //region CHECK SE LIMITE RAGGIUNTO
                if(GlobalUtility.TestMode)
                {
                    // The limit check runs only when GlobalUtility.TestMode is set; outside test
                    // mode create is always attempted.
                    boolean limiteSuperato = anagrafica_categoria_model.LimiteSuperatoAnagraficaCategorie();
                    if(limiteSuperato)
                    {
                        limiteSuperatoDemoVersion = true;
                    }
                }
                //endregion

                if(!limiteSuperatoDemoVersion)
                {
                    // Example: with TestMode on and the limit exceeded, limiteSuperatoDemoVersion
                    // becomes true, create is never called, result is false and the callback shows
                    // limite_versione_demo; with TestMode off, create's own boolean decides.
                    result = anagrafica_categoria_model.create(anagraficaCategoria);
                }
                else
                {
                    result = false;
                }

                Activity activity = getActivity();
                if(activity != null)
                {
                    activity.runOnUiThread(() -> {
                        // The request can outlive the fragment; once it is detached, resources and
                        // the fragment manager can no longer be used, so the callback returns
                        // early.
                        if (!isAdded()) return;

                        dialog.dismissDialog();

                        if (result)
                        {
                            FragmentAnagraficaCategorie fragment = new FragmentAnagraficaCategorie();
                            Bundle bundle = new Bundle();
                            fragment.setArguments(bundle);

                            FragmentTransaction fragmentTransaction = getParentFragmentManager().beginTransaction();
                            fragmentTransaction.setReorderingAllowed(true);
                            fragmentTransaction.setCustomAnimations(android.R.animator.fade_in,android.R.animator.fade_out);
                            fragmentTransaction.replace(R.id.nav_host_fragment, fragment);
                            fragmentTransaction.disallowAddToBackStack();
                            // commitAllowingStateLoss lets the transaction proceed even if the
                            // activity saved its state while the request ran, where commit would
                            // throw IllegalStateException.
                            fragmentTransaction.commitAllowingStateLoss();
                        }
                        else{
                            if(limiteSuperatoDemoVersion)
                            {
                                GlobalUtility.showAlertDialogButtonClicked(getContext(), getResources().getString(R.string.limite_versione_demo));
                            }
                            else {
                                // Any false from create outside the demo limit goes to the
                                // unauthorized-access handler, using the context stored in
                                // onAttach.
                                GlobalUtility.AccessoNonAutorizzato(mContext);
                            }
                        }
                    });
                }
            }).start();
        }
    }
    //endregion
}
