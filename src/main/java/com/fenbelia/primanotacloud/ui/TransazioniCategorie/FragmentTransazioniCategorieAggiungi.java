/*
 * Form for creating a transaction category: a name field plus three radio buttons for the type,
 * saved through a background request. The save button maps the checked radio button to one of
 * GlobalUtility's type constants. It refuses to continue when the name or the type is empty;
 * otherwise it builds a category with id 0 in the current archive and starts
 * HttpRequestSalvaCategoria. That request shows a loading dialog, checks the demo insertion limit
 * in test mode, and calls create on a worker thread. Back on the UI thread it either returns to a
 * fresh category list or shows the demo-limit or unauthorized message. The back menu item also
 * returns to a fresh list.
 */
package com.fenbelia.primanotacloud.ui.TransazioniCategorie;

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
import android.widget.RadioButton;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.view.MenuProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.fenbelia.primanotacloud.Model.GlobalUtility;
import com.fenbelia.primanotacloud.Model.LoadingDialog;
import com.fenbelia.primanotacloud.Model.VM_TransazioniCategorie;
import com.fenbelia.primanotacloud.Model.VM_TransazioniCategorieModel;
import com.fenbelia.primanotacloud.R;

public class FragmentTransazioniCategorieAggiungi extends Fragment {

    /**
     * Captured in onAttach. mActivity is used to hide the keyboard, to show the validation alert
     * and to post the save result back to the UI thread.
     */
    private Context mContext;
    private Activity mActivity;

    EditText et_nome;
    RadioButton rb_uscita, rb_entrata, rb_ibrida;
    Button btn_salva;

    /**
     * Recomputed from the radio buttons on every save click, so a value from an earlier click
     * never carries over into the next validation.
     */
    private String tipologiaScelta = null;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
        mActivity = getActivity();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Widgets and the save listener are set up here in onCreateView. The menu waits for
        // onViewCreated, where the view lifecycle owner it is bound to exists.
        View myFragmentView = inflater.inflate(R.layout.fragment_transazioni_categorie_aggiungi, container, false);

        //carico elementi sidebar
        SidebarLink(myFragmentView);

        et_nome = myFragmentView.findViewById(R.id.et_nome);
        rb_uscita = myFragmentView.findViewById(R.id.rb_uscita);
        rb_entrata = myFragmentView.findViewById(R.id.rb_entrata);
        rb_ibrida = myFragmentView.findViewById(R.id.rb_ibrida);
        btn_salva = myFragmentView.findViewById(R.id.btn_salva);

        btn_salva.setOnClickListener(v -> {
            //Nascondo SoftKeyboard:
            GlobalUtility.hideSoftKeyboard(mActivity);

            // The name is read once per click and captured as final, so the category built below
            // uses exactly the text that was validated.
            final String NomeCategoria = String.valueOf(et_nome.getText());

            // The radio buttons are tested in the order entrata, uscita, ibrida. If none is
            // checked, the type becomes null and the check below rejects the form with the
            // mandatory-fields alert.
            if (rb_entrata.isChecked()) {
                tipologiaScelta = GlobalUtility.Entrata;
            }
            else if (rb_uscita.isChecked()) {
                tipologiaScelta = GlobalUtility.Uscita;
            }
            else if (rb_ibrida.isChecked()) {
                tipologiaScelta = GlobalUtility.Ibrida;
            }
            else {
                tipologiaScelta = null;
            }

            // Controllo campi nulli o vuoti
            if (GlobalUtility.IsNullOrEmpty(NomeCategoria) || GlobalUtility.IsNullOrEmpty(tipologiaScelta)) {
                //Spiego all'utente che le caselle sono obbligatorie
                GlobalUtility.showAlertDialogButtonClicked(mActivity, getResources().getString(R.string.campi_contrassegnati_asterisco_obbligatori));
            }
            else
            {
                //Registro l'entita' nella procedura di creazione
                VM_TransazioniCategorie categoria = new VM_TransazioniCategorie();

                // The new category is sent with id 0 and attached to the archive held in
                // GlobalUtility.IdArchivio.
                categoria.setId_categoria(0);
                categoria.setId_archivio(GlobalUtility.IdArchivio);
                categoria.setNome(NomeCategoria);
                categoria.setTipologia(tipologiaScelta);

                // Exceptions raised while constructing or starting the request are printed and
                // otherwise ignored, so the form stays on screen unchanged.
                try {
                    // Starts the query
                    HttpRequestSalvaCategoria httpRequest = new HttpRequestSalvaCategoria(categoria);
                    httpRequest.StartThread();
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        return myFragmentView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        //Carico Menu:
        SetupMenu();
    }

    private void SetupMenu() {
        // Bound to getViewLifecycleOwner, so the provider is removed from the activity when this
        // view is destroyed.
        requireActivity().addMenuProvider(new MenuProvider() {

            @Override
            public void onCreateMenu(@NonNull Menu menu, @NonNull MenuInflater menuInflater) {
                // Clear any existing menu items, and reload menu:
                menu.clear();
                menuInflater.inflate(R.menu.fragment_menu_transazioni_categorie_aggiungi, menu);
            }

            @Override
            public boolean onMenuItemSelected(@NonNull MenuItem menuItem) {
                // The isAdded check keeps getParentFragmentManager from running on a detached
                // fragment if a menu click arrives late.
                if (isAdded()) {
                    int id = menuItem.getItemId();

                    // Back builds a new list fragment with an empty argument bundle instead of
                    // popping a back stack, because the list screen replaced itself without one;
                    // the new list fetches its data again.
                    if (id == R.id.menu_indietro) {
                        //Creo il fragment di destinazione
                        FragmentTransazioniCategorie fragmentCategorie = new FragmentTransazioniCategorie();
                        Bundle bundle = new Bundle();
                        fragmentCategorie.setArguments(bundle);

                        //Recupero fragment manager
                        final FragmentManager fm = getParentFragmentManager();
                        FragmentTransaction fragTransaction = fm.beginTransaction();
                        fragTransaction.setReorderingAllowed(true);
                        fragTransaction.setCustomAnimations(android.R.animator.fade_in, android.R.animator.fade_out);
                        fragTransaction.replace(R.id.nav_host_fragment, fragmentCategorie);
                        fragTransaction.disallowAddToBackStack();
                        fragTransaction.commit();
                        return true;
                    }
                    else {
                        return false;
                    }
                }
                else {
                    return false;
                }
            }
        }, getViewLifecycleOwner());
    }

    /**
     * Either sidebar button may be missing from the inflated layout, so each one is set only when
     * found; LinkMovementMethod makes the links in their text clickable.
     */
    private void SidebarLink(View view) {
        Button btn_SidebarLink_1 = view.findViewById(R.id.btn_sidebar_link_1);
        Button btn_SidebarLink_2 = view.findViewById(R.id.btn_sidebar_link_2);

        if (btn_SidebarLink_1 != null) {
            btn_SidebarLink_1.setMovementMethod(LinkMovementMethod.getInstance());
        }
        if (btn_SidebarLink_2 != null) {
            btn_SidebarLink_2.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }

    /**
     * One-shot save request. It holds the category to create and the outcome fields that the
     * worker thread fills before posting back to the UI thread.
     */
    private class HttpRequestSalvaCategoria {
        private LoadingDialog dialog;
        /**
         * Set only in test mode, when the model reports that the category insertion limit is
         * reached. It blocks the call to create and selects the demo-limit message over the
         * unauthorized one.
         */
        private boolean limiteSuperatoDemoVersion = false;
        /**
         * Assigned on the worker thread before runOnUiThread is called, so the UI callback reads
         * the value that was already set.
         */
        private Boolean esito;
        private final VM_TransazioniCategorie categoriaTransazione;

        public HttpRequestSalvaCategoria(VM_TransazioniCategorie value) {
            this.categoriaTransazione = value;
        }

        public void StartThread() {
            // The dialog is created and shown on the UI thread before the worker starts, and it is
            // dismissed only in the UI callback.
            dialog = new LoadingDialog(getContext());
            dialog.startLoading();

            new Thread(() -> {
                VM_TransazioniCategorieModel ve = new VM_TransazioniCategorieModel();

                //Controllo se vengono rispettate le limitazioni della demo version
                if (GlobalUtility.TestMode) {
                    if (ve.LimiteInserimentiSuperatoCategorieTransazioni())
                        limiteSuperatoDemoVersion = true;
                }

                if (!limiteSuperatoDemoVersion)
                    esito = ve.create(categoriaTransazione);
                else
                    esito = false;

                // Once finished, go back to the UI thread
                mActivity.runOnUiThread(() -> {
                    // Skips all UI work once the fragment is no longer attached, because
                    // getResources and getParentFragmentManager below require an attached
                    // fragment.
                    if (!isAdded()) return;
                    dialog.dismissDialog();

                    if (esito) {
                        Toast.makeText(getContext(), getResources().getString(R.string.operazione_corretta), Toast.LENGTH_LONG).show();

                        //Creo il fragment di destinazione
                        FragmentTransazioniCategorie fragmentCategorie = new FragmentTransazioniCategorie();
                        Bundle bundle = new Bundle();
                        fragmentCategorie.setArguments(bundle);

                        //Recupero fragment manager
                        final FragmentManager fm = getParentFragmentManager();
                        FragmentTransaction fragTransaction = fm.beginTransaction();
                        fragTransaction.setReorderingAllowed(true);
                        fragTransaction.setCustomAnimations(android.R.animator.fade_in, android.R.animator.fade_out);
                        fragTransaction.replace(R.id.nav_host_fragment, fragmentCategorie);
                        fragTransaction.disallowAddToBackStack();
                        // commitAllowingStateLoss lets the switch back to the list go through even
                        // if the activity saved its state while the request was running, a case in
                        // which a plain commit throws.
                        fragTransaction.commitAllowingStateLoss();
                    }
                    else {
                        if (limiteSuperatoDemoVersion) {
                            //Spiego all'utente che ha raggiunto i limiti della demo version
                            GlobalUtility.showAlertDialogButtonClicked(getContext(), getResources().getString(R.string.limite_versione_demo));
                        }
                        else {
                            // A failed create that was not blocked by the demo limit is reported
                            // through AccessoNonAutorizzato.
                            GlobalUtility.AccessoNonAutorizzato(mContext);
                        }
                    }
                });
            }).start();
        }
    }
}
