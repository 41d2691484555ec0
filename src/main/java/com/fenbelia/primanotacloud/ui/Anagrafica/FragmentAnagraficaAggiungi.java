/*
 * Form that creates a new anagrafica record. onViewCreated binds the fields, registers a back menu
 * item, starts a background load of categories for the dropdown and wires the save button. Saving
 * requires code, name and a chosen category, builds a VM_Anagrafica, and then runs two chained
 * background steps: checkCodiceUtente first, and the create call only when that reply is empty or
 * "success". A successful create replaces this form with a fresh list. Each step shows a progress
 * indicator, comes back to the UI thread through runOnUiThread and stops if the fragment is no
 * longer added.
 */
package com.fenbelia.primanotacloud.ui.Anagrafica;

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
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.core.view.MenuProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.fenbelia.primanotacloud.Model.GlobalUtility;
import com.fenbelia.primanotacloud.Model.LoadingDialog;
import com.fenbelia.primanotacloud.Model.VM_Anagrafica;
import com.fenbelia.primanotacloud.Model.VM_AnagraficaCategorie;
import com.fenbelia.primanotacloud.Model.VM_AnagraficaCategorieModel;
import com.fenbelia.primanotacloud.Model.VM_AnagraficaModel;
import com.fenbelia.primanotacloud.PrimaNota;
import com.fenbelia.primanotacloud.R;

import java.util.List;

// FragmentAnagraficaAggiungi — aggiunta nuova anagrafica (cliente/fornitore).
// Verifica l'unicità del codice prima di creare l'anagrafica.

public class FragmentAnagraficaAggiungi extends Fragment {

    /**
     * Set in onAttach; used by the keyboard helpers and by AccessoNonAutorizzato in the UI-thread
     * callbacks.
     */
    private Context mContext;

    private View myFragmentView;

    /**
     * Visible only while the category list is loading.
     */
    ProgressBar pb_categorie;

    EditText et_codice;
    EditText et_denominazione;
    /**
     * Used as a pick list. Its items are VM_AnagraficaCategorie, and the first item is a
     * placeholder whose id is 0.
     */
    AutoCompleteTextView sp_categoria;
    EditText et_referente;
    EditText et_indirizzo;
    EditText et_cap;
    EditText et_citta;
    EditText et_provincia;
    EditText et_nazione;
    EditText et_codice_fiscale_o_partita_iva;
    EditText et_telefono;
    EditText et_cellulare;
    EditText et_fax;
    EditText et_email;
    EditText et_pec;
    EditText et_iban;
    EditText et_sito_web;
    EditText et_note;

    Button btn_salva;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        mContext = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        myFragmentView = inflater.inflate(R.layout.fragment_anagrafica_aggiungi, container, false);
        return myFragmentView;
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        PrimaNota actionBarActivity = (PrimaNota) getActivity();
        if (actionBarActivity != null && actionBarActivity.getSupportActionBar() != null) {
            actionBarActivity.getSupportActionBar().setTitle(R.string.frag_title_anagrafiche);
        }

        SetupMenu();

        // array così la lambda può aggiornare la categoria selezionata
        final int[] idCategoria = {0};

        // Turns on link handling in the sidebar buttons when the layout contains them.
        SidebarLink(myFragmentView);

        pb_categorie = myFragmentView.findViewById(R.id.pb_categorie);

        et_codice = myFragmentView.findViewById(R.id.et_codice);
        et_denominazione = myFragmentView.findViewById(R.id.et_denominazione);
        sp_categoria = myFragmentView.findViewById(R.id.sp_categoria);
        et_referente = myFragmentView.findViewById(R.id.et_referente);
        et_indirizzo = myFragmentView.findViewById(R.id.et_indirizzo);
        et_cap = myFragmentView.findViewById(R.id.et_cap);
        et_citta = myFragmentView.findViewById(R.id.et_citta);
        et_provincia = myFragmentView.findViewById(R.id.et_provincia);
        et_nazione = myFragmentView.findViewById(R.id.et_nazione);
        et_codice_fiscale_o_partita_iva = myFragmentView.findViewById(R.id.et_codice_fiscale_o_partita_iva);

        et_telefono = myFragmentView.findViewById(R.id.et_telefono);
        et_cellulare  = myFragmentView.findViewById(R.id.et_cellulare);
        et_fax = myFragmentView.findViewById(R.id.et_fax);
        et_email = myFragmentView.findViewById(R.id.et_email);
        et_pec = myFragmentView.findViewById(R.id.et_pec);
        et_iban = myFragmentView.findViewById(R.id.et_iban);
        et_sito_web = myFragmentView.findViewById(R.id.et_sito_web);
        et_note = myFragmentView.findViewById(R.id.et_note);

        btn_salva  = myFragmentView.findViewById(R.id.btn_salva);

        // The adapter is installed later, in a callback posted to this same UI thread. So the
        // listeners below are always attached before any category can be picked.
        CaricaCategorieAnagrafica();

        sp_categoria.setOnItemClickListener((parent, view1, position, id) -> {
            // The cast depends on the adapter holding VM_AnagraficaCategorie. Picking the "select"
            // placeholder stores 0 again, so that choice counts as no category.
            VM_AnagraficaCategorie selectedCat = (VM_AnagraficaCategorie) parent.getAdapter().getItem(position);
            idCategoria[0] = selectedCat.getId_categoria();
        });

        // The keyboard is hidden on click and on focus, so the field behaves like a picker rather
        // than a text box.
        sp_categoria.setOnClickListener(v -> GlobalUtility.hideSoftKeyboardByView(v, mContext));

        sp_categoria.setOnFocusChangeListener((v, hasFocus) -> GlobalUtility.hideSoftKeyboardByView(v, mContext));

        btn_salva.setOnClickListener(v -> {
            GlobalUtility.hideSoftKeyboard(getActivity());
            String codice = String.valueOf(et_codice.getText());
            String denominazione = String.valueOf(et_denominazione.getText());
            // 0 means either nothing was picked or the placeholder was picked; the check below
            // rejects both.
            int id_categoria = idCategoria[0];

            // codice, denominazione e categoria obbligatori
            if (!GlobalUtility.IsNullOrEmpty(codice)
                    && !GlobalUtility.IsNullOrEmpty(denominazione)
                    && id_categoria != 0) {

                VM_Anagrafica anagrafica = new VM_Anagrafica();
                // 0 marks a new record. The same value is sent to checkCodiceUtente as the record
                // id.
                anagrafica.setId_anagrafica(0);
                anagrafica.setId_archivio(GlobalUtility.IdArchivio);
                anagrafica.setCodice(String.valueOf(et_codice.getText()));
                anagrafica.setDenominazione(String.valueOf(et_denominazione.getText()));
                anagrafica.setId_categoria(id_categoria);
                anagrafica.setReferente(String.valueOf(et_referente.getText()));
                anagrafica.setIndirizzo(String.valueOf(et_indirizzo.getText()));
                anagrafica.setCap(String.valueOf(et_cap.getText()));
                anagrafica.setCitta(String.valueOf(et_citta.getText()));
                anagrafica.setProvincia(String.valueOf(et_provincia.getText()));
                anagrafica.setNazione(String.valueOf(et_nazione.getText()));
                anagrafica.setCodfisc_piva(String.valueOf(et_codice_fiscale_o_partita_iva.getText()));
                anagrafica.setTelefono(String.valueOf(et_telefono.getText()));
                anagrafica.setCellulare(String.valueOf(et_cellulare.getText()));
                anagrafica.setFax(String.valueOf(et_fax.getText()));
                anagrafica.setEmail(String.valueOf(et_email.getText()));
                anagrafica.setPec(String.valueOf(et_pec.getText()));
                anagrafica.setIban(String.valueOf(et_iban.getText()));
                anagrafica.setWeb(String.valueOf(et_sito_web.getText()));
                anagrafica.setNote(String.valueOf(et_note.getText()));

                try {
                    // Starts the chain. The code check must finish before
                    // HttpRequestCreateAnagrafica is launched from its callback.
                    new HttpRequestControllaCodiceUtente(anagrafica).StartThread();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                // Shown when any one of code, name or category is missing.
                GlobalUtility.showAlertDialogButtonClicked(getActivity(), getResources().getString(R.string.campi_contrassegnati_asterisco_obbligatori));
            }
        });
    }

    private void SetupMenu() {
        requireActivity().addMenuProvider(new MenuProvider() {
            @Override
            public void onCreateMenu(@NonNull Menu menu, @NonNull MenuInflater menuInflater) {
                menu.clear();

                menuInflater.inflate(R.menu.fragment_menu_anagrafica_aggiungi, menu);
            }

            @Override
            public boolean onMenuItemSelected(@NonNull MenuItem item) {
                // The provider can fire after this fragment has been detached, and
                // getParentFragmentManager would then throw.
                if (!isAdded()) return false;

                if (item.getItemId() == R.id.menu_indietro) {
                    FragmentManager fm = getParentFragmentManager();
                    // Going back builds a new list fragment, which reloads the records; nothing
                    // entered in this form is kept.
                    FragmentAnagrafica fragment = new FragmentAnagrafica();
                    Bundle bundle = new Bundle();
                    fragment.setArguments(bundle);
                    FragmentTransaction fragmentTransaction = fm.beginTransaction();
                    fragmentTransaction.setReorderingAllowed(true);
                    fragmentTransaction.setCustomAnimations(android.R.animator.fade_in,
                            android.R.animator.fade_out);
                    fragmentTransaction.replace(R.id.nav_host_fragment, fragment);
                    fragmentTransaction.disallowAddToBackStack();
                    fragmentTransaction.commit();
                    return true;
                }
                return false;
            }
        }, getViewLifecycleOwner());
    }

    private void CaricaCategorieAnagrafica() {
        try {
            // Only failures while starting the thread are caught and printed here.
            new HttpRequestCategorieAnagrafica().StartThread();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private class HttpRequestCategorieAnagrafica {
        private List<VM_AnagraficaCategorie> listaAnagraficaCategorie;

        public void StartThread() {
            pb_categorie.setVisibility(View.VISIBLE);

            new Thread(() -> {
                GlobalUtility.TestSleep();

                // A null result means the load failed and is routed to AccessoNonAutorizzato; a
                // non-null list is shown in the dropdown.
                listaAnagraficaCategorie = new VM_AnagraficaCategorieModel().findAll();

                Activity activity = getActivity();
                if (activity != null) {
                    activity.runOnUiThread(() -> {
                        // Stops a callback that arrives after the user has left the form from
                        // touching its detached views.
                        if (!isAdded()) return;
                        pb_categorie.setVisibility(View.INVISIBLE);
                        if (listaAnagraficaCategorie != null) {
                            // The placeholder with id 0 is inserted at index 0, so "select" is the
                            // first entry. findAll must return a modifiable list for add(0, …) to
                            // work.
                            VM_AnagraficaCategorie selezionare = new VM_AnagraficaCategorie();
                            selezionare.setId_categoria(0);
                            selezionare.setNome(getResources().getString(R.string.selezionare));
                            selezionare.setId_archivio(GlobalUtility.IdArchivio);
                            listaAnagraficaCategorie.add(0, selezionare);
                            // ArrayAdapter shows each item's toString() in spinner_item, so that
                            // method decides the label of each category.
                            ArrayAdapter<VM_AnagraficaCategorie> adapter
                                    = new ArrayAdapter<>(getContext(), R.layout.spinner_item, listaAnagraficaCategorie);
                            adapter.setDropDownViewResource(R.layout.spinner_dropdown);
                            sp_categoria.setAdapter(adapter);
                        } else {
                            GlobalUtility.AccessoNonAutorizzato(mContext);
                        }
                    });
                }
            }).start();
        }
    }

    /**
     * First step of saving: it asks whether the record's code is already used in the current
     * archive.
     */
    private class HttpRequestControllaCodiceUtente {
        private final VM_Anagrafica anagrafica;
        private String result;
        private LoadingDialog dialog;

        public HttpRequestControllaCodiceUtente(VM_Anagrafica anagrafica) {
            this.anagrafica = anagrafica;
        }

        public void StartThread() {
            dialog = new LoadingDialog(getContext());
            dialog.startLoading();

            new Thread(() -> {
                // Runs off the main thread. It passes the archive id, the record id (0 for a new
                // record) and the code.
                result = new VM_AnagraficaModel().checkCodiceUtente(
                        GlobalUtility.IdArchivio,
                        anagrafica.getId_anagrafica(),
                        anagrafica.getCodice());

                Activity activity = getActivity();
                if (activity != null) {
                    activity.runOnUiThread(() -> {
                        if (!isAdded()) return;
                        dialog.dismissDialog();
                        if (result != null) {
                            // Quotation marks are removed first, so a reply of "success" wrapped
                            // in quotes still equals "success".
                            result = result.replace("\"", "");

                            // Any other non-empty reply is shown as the error text. "codice
                            // esistente" gets its own message. An empty reply or "success" leads
                            // to the create step; for example, "" fails the isEmpty test and falls
                            // through to create.
                            if (!result.isEmpty() && !result.equals("codice esistente") && !result.equals("success")) {
                                GlobalUtility.showAlertDialogButtonClicked(getActivity(), result);
                            } else {
                                if (result.equals("codice esistente")) {
                                    GlobalUtility.showAlertDialogButtonClicked(getActivity(), "Codice anagrafica già esistente");
                                } else {
                                    try {
                                        new HttpRequestCreateAnagrafica(anagrafica).StartThread();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        } else {
                            // A null reply means the request failed and is routed to
                            // AccessoNonAutorizzato.
                            GlobalUtility.AccessoNonAutorizzato(mContext);
                        }
                    });
                }
            }).start();
        }
    }

    /**
     * Second step of saving: it creates the record, checking the demo limit first when in test
     * mode.
     */
    private class HttpRequestCreateAnagrafica {
        private final VM_Anagrafica anagrafica;
        /**
         * Set on the worker thread and read in the UI callback; it tells a demo-limit refusal
         * apart from a failed create, since both leave result false.
         */
        Boolean limiteSuperatoDemoVersion = false;
        private Boolean result;
        private LoadingDialog dialog;

        public HttpRequestCreateAnagrafica(VM_Anagrafica anagrafica) {
            this.anagrafica = anagrafica;
        }

        public void StartThread() {
            dialog = new LoadingDialog(getContext());
            dialog.startLoading();

            new Thread(() -> {
                VM_AnagraficaModel vmAnagrafica = new VM_AnagraficaModel();
                // The limit is checked only when GlobalUtility.TestMode is true. Once it is
                // reached, create is never called.
                if (GlobalUtility.TestMode && vmAnagrafica.LimiteSuperatoAnagrafica()) {
                    limiteSuperatoDemoVersion = true;
                }
                if (!limiteSuperatoDemoVersion) {
                    result = vmAnagrafica.create(anagrafica);
                } else {
                    result = false;
                }

                Activity activity = getActivity();
                if (activity != null) {
                    activity.runOnUiThread(() -> {
                        if (!isAdded()) return;
                        dialog.dismissDialog();
                        // result is unboxed here. false covers both the demo limit and a failed
                        // create, and the flag below chooses which message is shown.
                        if (result) {
                            FragmentAnagrafica fragment = new FragmentAnagrafica();
                            Bundle bundle = new Bundle();
                            fragment.setArguments(bundle);

                            FragmentManager fm = getParentFragmentManager();
                            FragmentTransaction fragmentTransaction = fm.beginTransaction();
                            fragmentTransaction.setReorderingAllowed(true);
                            fragmentTransaction.setCustomAnimations(android.R.animator.fade_in,
                                    android.R.animator.fade_out);
                            fragmentTransaction.replace(R.id.nav_host_fragment, fragment);
                            fragmentTransaction.disallowAddToBackStack();
                            // Unlike the other transactions, this one can run after the activity
                            // has saved its state: commit would throw IllegalStateException then,
                            // while this call lets the replace go ahead and its state may be lost.
                            fragmentTransaction.commitAllowingStateLoss();
                        } else {
                            if (limiteSuperatoDemoVersion) {
                                GlobalUtility.showAlertDialogButtonClicked(getContext(), getResources().getString(R.string.limite_versione_demo));
                            } else {
                                GlobalUtility.AccessoNonAutorizzato(mContext);
                            }
                        }
                    });
                }
            }).start();
        }
    }

    /**
     * LinkMovementMethod makes links in the buttons' text respond to taps. The null checks let a
     * layout leave out either button.
     */
    private void SidebarLink(View view) {
        Button btn_sidebar_link_1 = view.findViewById(R.id.btn_sidebar_link_1);
        Button btn_sidebar_link_2 = view.findViewById(R.id.btn_sidebar_link_2);

        if (btn_sidebar_link_1 != null) {
            btn_sidebar_link_1.setMovementMethod(LinkMovementMethod.getInstance());
        }
        if (btn_sidebar_link_2 != null) {
            btn_sidebar_link_2.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }
}
