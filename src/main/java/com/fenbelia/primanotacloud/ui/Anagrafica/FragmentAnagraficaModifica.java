/*
 * Edits an existing anagrafica record received in the fragment arguments under the key
 * "Anagrafica". onViewCreated fills the form from that record, starts a background load of
 * categories into the category dropdown and wires the update button. Pressing update copies the
 * form into the same record object, then runs a chain of two background requests: a code check,
 * and, only if the check's reply allows it, the update itself. When the update succeeds, this
 * fragment is replaced by the list screen. The worker-thread helpers post their results back with
 * runOnUiThread and do nothing if the fragment is no longer added; the back menu item returns to
 * FragmentAnagraficaInfo with the same record.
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
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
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

public class FragmentAnagraficaModifica extends Fragment {

    private View myFragmentView;
    /**
     * Record being edited; the update click writes the form into this same object, which is then
     * handed to the request helpers and to the back navigation.
     */
    private VM_Anagrafica anagrafica;
    /**
     * Kept from onAttach so keyboard hiding and the unauthorized-access handler in the background
     * callbacks have a context.
     */
    private Context mContext;

    /**
     * Made visible while categories load and hidden in the load callback.
     */
    ProgressBar pb_categorie;

    EditText et_codice;
    EditText et_denominazione;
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
    Button btn_aggiorna;
    AutoCompleteTextView sp_categoria;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);

        // Stored for later use by listeners and background callbacks.
        this.mContext = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        myFragmentView = inflater.inflate(R.layout.fragment_anagrafica_modifica, container, false);
        return myFragmentView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // imposto il titolo nella action bar
        PrimaNota activity = (PrimaNota) getActivity(); // questa chiamata può essere nulla!!!
        if (activity != null && activity.getSupportActionBar() != null)  {
            activity.getSupportActionBar().setTitle(R.string.frag_title_anagrafiche);
        }

        SetupMenu();
        // One-element array so the lambdas below can update it; holds the selected category id,
        // where 0 means the placeholder entry and is rejected by the update check.
        final int[] id_categoria_sel = {0};

        SidebarLink(myFragmentView);

        // The record is expected under the key "Anagrafica", the same key the back menu item uses
        // when it passes the record to FragmentAnagraficaInfo.
        if(getArguments() != null){
            this.anagrafica = (VM_Anagrafica) getArguments().getSerializable("Anagrafica");
        }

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
        et_cellulare = myFragmentView.findViewById(R.id.et_cellulare);
        et_fax = myFragmentView.findViewById(R.id.et_fax);
        et_email = myFragmentView.findViewById(R.id.et_email);
        et_pec = myFragmentView.findViewById(R.id.et_pec);
        et_iban = myFragmentView.findViewById(R.id.et_iban);
        et_sito_web = myFragmentView.findViewById(R.id.et_sito_web);
        et_note = myFragmentView.findViewById(R.id.et_note);
        btn_aggiorna = myFragmentView.findViewById(R.id.btn_aggiorna);

        // Each text value is normalized the same way: a null or empty value from the record is
        // shown as an empty field.
        String codice = anagrafica.getCodice();
        codice = (GlobalUtility.IsNullOrEmpty(codice) == true ? "" : codice);
        String denominazione = anagrafica.getDenominazione();
        denominazione = (GlobalUtility.IsNullOrEmpty(denominazione) == true ? "" : denominazione);
        // The selection starts at the stored category, so pressing update without touching the
        // dropdown keeps it; the same id is passed to the loader so that entry is shown once the
        // list arrives.
        id_categoria_sel[0] = anagrafica.getId_categoria();
        CaricaCategorieAnagrafica(id_categoria_sel[0]);
        String referente = anagrafica.getReferente();
        referente = (GlobalUtility.IsNullOrEmpty(referente) == true ? "" : referente);
        String indirizzo = anagrafica.getIndirizzo();
        indirizzo = (GlobalUtility.IsNullOrEmpty(indirizzo) == true ? "" : indirizzo);
        String cap = anagrafica.getCap();
        cap = (GlobalUtility.IsNullOrEmpty(cap) == true ? "" : cap);
        String citta = anagrafica.getCitta();
        citta = (GlobalUtility.IsNullOrEmpty(citta) == true ? "" : citta);
        String provincia = anagrafica.getProvincia();
        provincia = (GlobalUtility.IsNullOrEmpty(provincia) == true ? "" : provincia);
        String nazione = anagrafica.getNazione();
        nazione = (GlobalUtility.IsNullOrEmpty(nazione) == true ? "" : nazione);
        String codfisc_piva = anagrafica.getCodfisc_piva();
        codfisc_piva = (GlobalUtility.IsNullOrEmpty(codfisc_piva) == true ? "" : codfisc_piva);
        String telefono = anagrafica.getTelefono();
        telefono = (GlobalUtility.IsNullOrEmpty(telefono) == true ? "" : telefono);
        String cellulare = anagrafica.getCellulare();
        cellulare = (GlobalUtility.IsNullOrEmpty(cellulare) == true ? "" : cellulare);
        String fax = anagrafica.getFax();
        fax = (GlobalUtility.IsNullOrEmpty(fax) == true ? "" : fax);
        String email = anagrafica.getEmail();
        email = (GlobalUtility.IsNullOrEmpty(email) == true ? "" : email);
        String pec = anagrafica.getPec();
        pec = (GlobalUtility.IsNullOrEmpty(pec) == true ? "" : pec);
        String iban = anagrafica.getIban();
        iban = (GlobalUtility.IsNullOrEmpty(iban) == true ? "" : iban);
        String web = anagrafica.getWeb();
        web = (GlobalUtility.IsNullOrEmpty(web) == true ? "" : web);
        String note = anagrafica.getNote();
        note = (GlobalUtility.IsNullOrEmpty(note) == true ? "" : note);

        et_codice.setText(codice);
        et_denominazione.setText(denominazione);
        et_referente.setText(referente);
        et_indirizzo.setText(indirizzo);
        et_cap.setText(cap);
        et_citta.setText(citta);
        et_provincia.setText(provincia);
        et_nazione.setText(nazione);
        et_codice_fiscale_o_partita_iva.setText(codfisc_piva);
        et_telefono.setText(telefono);
        et_cellulare.setText(cellulare);
        et_fax.setText(fax);
        et_email.setText(email);
        et_pec.setText(pec);
        et_iban.setText(iban);
        et_sito_web.setText(web);
        et_note.setText(note);

        // The id is taken from the chosen adapter item, not from the typed text, so editing the
        // text by hand does not change the selected category.
        sp_categoria.setOnItemClickListener((parent, view1, position, id) -> {
            id_categoria_sel[0] = ((VM_AnagraficaCategorie)parent.getAdapter().getItem(position)).getId_categoria();
        });
        // Clicking or focusing the dropdown hides the soft keyboard so it does not stay open over
        // the list.
        sp_categoria.setOnClickListener((view1) -> {
            GlobalUtility.hideSoftKeyboardByView(view1, mContext);
        });
        sp_categoria.setOnFocusChangeListener((view1, b) -> {
            GlobalUtility.hideSoftKeyboardByView(view1, mContext);
        });

        // Validates the required fields, copies the form into the record and starts the code
        // check; the actual update starts only from the check's callback.
        btn_aggiorna.setOnClickListener((View v) -> {
            GlobalUtility.hideSoftKeyboard(getActivity());

            String codiceInserito = String.valueOf(et_codice.getText());
            String denominazioneInserita = String.valueOf(et_denominazione.getText());
            int id_categoria = id_categoria_sel[0];

            // controllo valori anagrafica
            if(GlobalUtility.IsNullOrEmpty(codiceInserito) == false && GlobalUtility.IsNullOrEmpty(denominazioneInserita) == false && id_categoria != 0) {

                // The record object is changed here before the server answers, so it already holds
                // the edited values even if the code is then rejected.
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

                // Verifica se il codice anagrafica esiste
                try {
                    // The helper reads the code and record id from the record when it is
                    // constructed, so they must be set before this line.
                    HttpRequestControllaCodiceUtente task = new HttpRequestControllaCodiceUtente(anagrafica);
                    task.StartThread();
                } catch (Exception ex){
                    ex.printStackTrace();
                }

            } else{
                GlobalUtility.showAlertDialogButtonClicked(getActivity(), getResources().getString(R.string.campi_contrassegnati_asterisco_obbligatori));
            }
        });
    }

    private void SetupMenu(){
        // Registered against the view lifecycle owner, so the provider is removed when this
        // fragment's view is destroyed.
        requireActivity().addMenuProvider(new MenuProvider() {
            @Override
            public void onCreateMenu(@NonNull Menu menu, @NonNull MenuInflater menuInflater) {
                // azzero tutti gli item popolati precedentemente
                // in questo modo mi assicuro che il menu sia sempre vuoto
                // ed in base all'evento corretto può essere popolato con i relativi item
                menu.clear();
                menuInflater.inflate(R.menu.fragment_menu_anagrafica_modifica, menu); // Popola il menu dal file XML
            }

            @Override
            public boolean onMenuItemSelected(@NonNull MenuItem menuItem) {
                // The provider is removed with this fragment's view; this check ignores a click
                // that still comes after this fragment is gone.
                if (!isAdded()) {
                    return false;
                }

                // menu back
                int itemId = menuItem.getItemId();
                // Back rebuilds the info screen with the current record; the transaction is not
                // added to the back stack, so system back does not return to this form.
                if (itemId == R.id.menu_indietro) {

                    FragmentManager fragmentManager = getParentFragmentManager();

                    FragmentAnagraficaInfo fragmentAnagraficaInfo = new FragmentAnagraficaInfo();

                    Bundle args = new Bundle();
                    args.putSerializable("Anagrafica", anagrafica);
                    fragmentAnagraficaInfo.setArguments(args);

                    FragmentTransaction ft = fragmentManager.beginTransaction();
                    ft.setReorderingAllowed(true);
                    ft.setCustomAnimations(
                            android.R.animator.fade_in,  // Animazione di entrata
                            android.R.animator.fade_out  // Animazione di uscita
                    );
                    ft.replace(R.id.nav_host_fragment, fragmentAnagraficaInfo);
                    ft.disallowAddToBackStack();
                    ft.commit();

                    return true;
                }
                return false;
            }

        }, getViewLifecycleOwner());
    }

    /**
     * Starts the category load and shows the progress bar; any exception from starting it is only
     * printed.
     */
    private void CaricaCategorieAnagrafica(int id_categoria_sel) {
        try {
            HttpRequestCategorieAnagrafica task = new HttpRequestCategorieAnagrafica(id_categoria_sel);
            task.StartThread();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    /**
     * Makes link text inside the sidebar buttons clickable; the buttons are null-checked because
     * findViewById returns null when the layout lacks them.
     */
    private void SidebarLink(View view) {
        // sidebar
        Button link1 = view.findViewById(R.id.btn_sidebar_link_1);
        Button link2 = view.findViewById(R.id.btn_sidebar_link_2);

        if(link1 != null) {
            link1.setMovementMethod(LinkMovementMethod.getInstance());
        }

        if(link2 != null) {
            link2.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }

    /**
     * Loads all categories on a worker thread, puts a placeholder entry in front of them and shows
     * them in the dropdown with the given id selected.
     */
    private class HttpRequestCategorieAnagrafica {

        /**
         * A copy of the id passed in, used only to choose which entry is shown after loading; it
         * does not change the shared selection array.
         */
        private final int id_categoria_sel;
        private List<VM_AnagraficaCategorie> anagraficaCategorie;

        public HttpRequestCategorieAnagrafica(int id_categoria_sel) {
            this.id_categoria_sel = id_categoria_sel;
        }

        public void StartThread() {
            // inizio thread
            pb_categorie.setVisibility(View.VISIBLE);
            Thread thread = new Thread(() -> {
                anagraficaCategorie = new VM_AnagraficaCategorieModel().findAll();

                // If the fragment is already detached, getActivity returns null and the result is
                // dropped without hiding the progress bar.
                Activity activity = getActivity();
                if(activity != null) {
                    activity.runOnUiThread(() -> {
                        // The fragment may have been removed while the request ran; touching views
                        // or resources then would fail.
                        if (!isAdded()) return;
                        pb_categorie.setVisibility(View.INVISIBLE);
                        // A null list is treated as an authorization failure and handed to the
                        // unauthorized-access handler.
                        if(anagraficaCategorie != null) {
                            // voce vuota
                            VM_AnagraficaCategorie selezionare = new VM_AnagraficaCategorie();
                            selezionare.setId_categoria(0);
                            selezionare.setNome(getResources().getString(R.string.selezionare));
                            // inserimento voce vuota in primo indice
                            anagraficaCategorie.add(0, selezionare);
                            // oggetto adapter per popolare il controllo spinner
                            ArrayAdapter<VM_AnagraficaCategorie> adapter = new ArrayAdapter<>(getContext(), R.layout.spinner_item, anagraficaCategorie);
                            // stile delle voci della lista a comparsa dello spinner
                            adapter.setDropDownViewResource(R.layout.spinner_dropdown);

                            sp_categoria.setAdapter(adapter);
                            // autoSelectOption
                            for (int i=0; i< adapter.getCount(); i++) {
                                if(adapter.getItem(i).getId_categoria() == id_categoria_sel){
                                    sp_categoria.setText(adapter.getItem(i).toString(), false);
                                    break;
                                }
                            }
                        } else{
                            GlobalUtility.AccessoNonAutorizzato(mContext);
                        }
                    });
                }
            });
            thread.start();
        }
    }

    /**
     * Asks the server whether the entered code may be used for this record and, on an accepted
     * reply, starts the update.
     */
    private class HttpRequestControllaCodiceUtente {

        private final VM_Anagrafica anagrafica;
        private final String codiceVerifica;
        private final int id_anagrafica;
        private String result;
        private LoadingDialog dialog;

        public HttpRequestControllaCodiceUtente(VM_Anagrafica anagrafica) {
            this.anagrafica = anagrafica;
            // Code and id are captured once here; the update step receives the record object
            // itself.
            this.codiceVerifica = anagrafica.getCodice();
            this.id_anagrafica = anagrafica.getId_anagrafica();
        }

        public void StartThread() {
            // Inizializzo e mostro il dialog
            dialog = new LoadingDialog(getContext());
            // The loading dialog is shown before the thread starts and is dismissed only in the
            // callback when the fragment is still added.
            dialog.startLoading();
            // inizio thread
            Thread thread = new Thread(() -> {
                // Blocking call made on the worker thread, with the archive id taken from a static
                // field of GlobalUtility.
                result = new VM_AnagraficaModel().checkCodiceUtente(GlobalUtility.IdArchivio, id_anagrafica, codiceVerifica);
                Activity activity = getActivity();
                if(activity != null) {
                    activity.runOnUiThread(() -> {
                        if (!isAdded()) return;
                        dialog.dismissDialog();
                        if(result != null) {
                            // Double quotes are stripped so a reply such as "success" in quotes
                            // compares equal to the bare word.
                            result = result.replace("\"","");
                            // Three cases: any other non-empty text is shown as the error message;
                            // "codice esistente" shows the fixed duplicate-code message; "success"
                            // or an empty reply falls through to the update. Example: a reply
                            // "codice esistente" in quotes becomes codice esistente and takes the
                            // second branch.
                            if(result.isEmpty() == false && result.equals("codice esistente") == false && result.equals("success") == false) {
                                GlobalUtility.showAlertDialogButtonClicked(getActivity(), result);

                            } else if(result.equals("codice esistente") == true) {
                                GlobalUtility.showAlertDialogButtonClicked(getActivity(), "Codice anagrafica già esistente");

                            } else {
                                // Il codice utente può essere aggiornato

                                try {
                                    HttpRequestUpdateAnagrafica task = new HttpRequestUpdateAnagrafica(anagrafica);
                                    task.StartThread();
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                            }
                        }else {
                            // A null reply is handled as unauthorized access, with no update
                            // attempted.
                            GlobalUtility.AccessoNonAutorizzato(mContext);
                        }
                    });
                }
            });
            thread.start();
        }
    }

    /**
     * Sends the edited record to the server and, on success, shows a toast and opens the list
     * screen.
     */
    private class HttpRequestUpdateAnagrafica {

        private final VM_Anagrafica anagrafica;
        private Boolean result;
        private LoadingDialog dialog;

        public HttpRequestUpdateAnagrafica(VM_Anagrafica anagrafica) {
            this.anagrafica = anagrafica;
        }

        public void StartThread() {
            // Inizializzo e mostro il dialog
            dialog = new LoadingDialog(getContext());
            dialog.startLoading();
            // inizio thread
            Thread thread = new Thread(() -> {
                // Runs on the worker thread; the Boolean is read only in the UI callback.
                result = new VM_AnagraficaModel().update(anagrafica);
                Activity activity = getActivity();
                if(activity != null) {
                    activity.runOnUiThread(() -> {
                        if (!isAdded()) return;
                        dialog.dismissDialog();
                        // On false the dialog simply closes and the form stays open with the
                        // entered values.
                        if (result) {
                            Toast.makeText(getContext(), getResources().getString(R.string.operazione_corretta), Toast.LENGTH_SHORT).show();

                            // carico il fragment anagrafica
                            FragmentAnagrafica fragment = new FragmentAnagrafica();
                            // The list fragment is given an empty arguments bundle.
                            Bundle args = new Bundle();
                            fragment.setArguments(args);
                            FragmentManager fragmentManager = getParentFragmentManager();
                            FragmentTransaction ft = fragmentManager.beginTransaction();
                            ft.setReorderingAllowed(true);
                            ft.setCustomAnimations(
                                    android.R.animator.fade_in,  // Animazione di entrata
                                    android.R.animator.fade_out  // Animazione di uscita
                            );
                            ft.replace(R.id.nav_host_fragment, fragment);
                            ft.disallowAddToBackStack();
                            // commitAllowingStateLoss lets the replace go through even if the
                            // activity state has already been saved when the network reply
                            // arrives; no back stack entry is kept, so back does not reopen the
                            // form.
                            ft.commitAllowingStateLoss();
                        }
                    });
                }
            });
            thread.start();
        }
    }

}
