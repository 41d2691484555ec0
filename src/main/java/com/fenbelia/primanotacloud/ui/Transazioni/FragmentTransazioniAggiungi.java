/*
 * Collects the fields of a VM_Transazioni in a form and saves it through
 * VM_TransazioniModel.create on a background thread, then replaces itself with FragmentTransazioni
 * when the save succeeds. onViewCreated binds the views and fills the form, either from a
 * "Transazione" argument or with the current date. It then starts HttpRequestAnagrafica,
 * HttpRequestConti and HttpRequestCategorie, which fill the three dropdowns and select the given
 * ids. Dropdown clicks store the chosen ids in IdAnagrafica, IdConto and IdCategoriaTransazione,
 * and the save button reads them. Side buttons open dialogs that create an anagrafica, a
 * transaction category or a conto; each success reloads the matching dropdown. Every HttpRequest*
 * class does its model call off the main thread and posts the outcome through
 * mActivity.runOnUiThread, returning early when the fragment is no longer added.
 */
package com.fenbelia.primanotacloud.ui.Transazioni;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.view.MenuProvider;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.fenbelia.primanotacloud.Model.GlobalUtility;
import com.fenbelia.primanotacloud.Model.LoadingDialog;
import com.fenbelia.primanotacloud.Model.VM_Anagrafica;
import com.fenbelia.primanotacloud.Model.VM_AnagraficaCategorie;
import com.fenbelia.primanotacloud.Model.VM_AnagraficaCategorieModel;
import com.fenbelia.primanotacloud.Model.VM_AnagraficaModel;
import com.fenbelia.primanotacloud.Model.VM_Conti;
import com.fenbelia.primanotacloud.Model.VM_ContiCategorie;
import com.fenbelia.primanotacloud.Model.VM_ContiCategorieModel;
import com.fenbelia.primanotacloud.Model.VM_ContiModel;
import com.fenbelia.primanotacloud.Model.VM_Transazioni;
import com.fenbelia.primanotacloud.Model.VM_TransazioniCategorie;
import com.fenbelia.primanotacloud.Model.VM_TransazioniCategorieModel;
import com.fenbelia.primanotacloud.Model.VM_TransazioniModel;
import com.fenbelia.primanotacloud.R;

import java.math.BigDecimal;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * The request classes are inner, non-static classes, so they reach this fragment's views, id
 * fields and isAdded(). DatePickerData is static, so it can only reach the static tv_data and
 * data.
 */
public class FragmentTransazioniAggiungi extends Fragment {

    private View myFragmentView;
    private ProgressBar pb_anagrafica, pb_conto, pb_categoria;
    /**
     * Static so the static DatePickerData can write the chosen date. It holds the label found by
     * the most recent onViewCreated of any instance of this fragment.
     */
    private static TextView tv_data;
    private EditText et_operazione, et_entrate, et_uscite;
    private AutoCompleteTextView sp_controparte, sp_categoria, sp_conto;
    /**
     * The transaction date, shared with DatePickerData through the static modifier. onViewCreated
     * sets it, onDateSet replaces it, and the save handler strips its time before building the
     * transaction.
     */
    private static Date data;
    private Context mContext;
    private Activity mActivity;

    /**
     * Selected ids, where 0 means nothing chosen and matches the placeholder row each loader
     * inserts at position 0. The save handler sends them as they stand, 0 included.
     */
    int IdCategoriaTransazione = 0;
    int IdAnagrafica = 0;
    int IdConto = 0;

    /**
     * Keeps the context and the activity. Every request callback uses mActivity.runOnUiThread, and
     * onAttach runs before onViewCreated starts the first loader, so the field is set by then.
     */
    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.mContext = context;
        this.mActivity = getActivity();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Kept in myFragmentView because onViewCreated looks up views through this field instead
        // of its view parameter. Both refer to the same inflated layout.
        myFragmentView = inflater.inflate(R.layout.fragment_transazioni_aggiungi, container, false);

        return myFragmentView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // SetupMenu passes getViewLifecycleOwner(), which is only available once the view exists,
        // so the call has to come from onViewCreated and not from onCreate.
        SetupMenu();

        pb_anagrafica = myFragmentView.findViewById(R.id.pb_anagrafica);
        pb_conto = myFragmentView.findViewById(R.id.pb_conto);
        pb_categoria = myFragmentView.findViewById(R.id.pb_categoria);
        tv_data = myFragmentView.findViewById(R.id.tv_data);
        et_operazione = myFragmentView.findViewById(R.id.et_operazione);
        et_entrate = myFragmentView.findViewById(R.id.et_entrate);
        et_uscite = myFragmentView.findViewById(R.id.et_uscite);
        sp_controparte = myFragmentView.findViewById(R.id.sp_controparte);
        sp_categoria = myFragmentView.findViewById(R.id.sp_categoria);
        sp_conto = myFragmentView.findViewById(R.id.sp_conto);
        Button btnSalva = myFragmentView.findViewById(R.id.btn_salva);

        // With arguments, the form is filled from the VM_Transazioni stored under "Transazione".
        // Its three ids seed the id fields and are passed to the loaders, which then show the
        // matching row in each dropdown. Without arguments, each loader gets 0, so the placeholder
        // row is shown.
        if(getArguments() != null) {
            VM_Transazioni transazione = (VM_Transazioni) getArguments().getSerializable("Transazione");
            data = transazione.getData();
            tv_data.setText(GlobalUtility.getDateLocalFromDate(transazione.getData()));
            et_operazione.setText(transazione.getOperazione());
            // String.valueOf prints the amounts as stored, so a zero amount appears as text in its
            // field rather than leaving the field empty.
            et_entrate.setText(String.valueOf(transazione.getEntrate()));
            et_uscite.setText(String.valueOf(transazione.getUscite()));

            IdAnagrafica = transazione.getId_anagrafica();
            CaricaAnagrafica(IdAnagrafica);

            IdConto = transazione.getId_conto();
            CaricaConti(IdConto);

            IdCategoriaTransazione = transazione.getId_categoria();
            CaricaCategorie(IdCategoriaTransazione);
        }else{
            // The current date and time; the time part is removed only later, in the save handler.
            data = new Date();
            tv_data.setText(GlobalUtility.getDateLocalFromDate(data));
            CaricaAnagrafica(0);
            CaricaCategorie(0);
            CaricaConti(0);
        }
        SidebarLink(myFragmentView);

        // The picker is a separate DialogFragment, so its result reaches this form only through
        // the static data and tv_data fields.
        tv_data.setOnClickListener(v -> {
            DialogFragment newFragment = new DatePickerData();
            newFragment.show(getParentFragmentManager(), "Scegliere la data");
        });

        // The item is cast to VM_TransazioniCategorie, so this relies on the adapter set by
        // HttpRequestCategorie. A category of type Uscita clears and locks et_entrate, Entrata
        // clears and locks et_uscite, and Ibrida unlocks both. Any other tipologia leaves both
        // fields unchanged. The preselection in HttpRequestCategorie uses setText, which does not
        // call this listener, so a pre-filled form keeps both fields enabled until the user picks
        // a category.
        sp_categoria.setOnItemClickListener((parent, view1, position, id) -> {
            VM_TransazioniCategorie transazioneCategoria = (VM_TransazioniCategorie) parent.getAdapter().getItem(position);
            String tipologia = String.valueOf(transazioneCategoria.getTipologia());
            IdCategoriaTransazione = transazioneCategoria.getId_categoria();
            // A switch on strings needs the GlobalUtility cases to be compile-time constant
            // strings; the value is first passed through String.valueOf to get a String.
            switch (tipologia) {
                case GlobalUtility.Uscita:
                    et_entrate.setText("");
                    et_entrate.setEnabled(false);
                    et_uscite.setEnabled(true);
                    break;
                case GlobalUtility.Entrata:
                    et_uscite.setText("");
                    et_uscite.setEnabled(false);
                    et_entrate.setEnabled(true);
                    break;
                case GlobalUtility.Ibrida:
                    et_entrate.setEnabled(true);
                    et_uscite.setEnabled(true);
                    break;
            }
        });
        // Each of the three dropdowns calls hideSoftKeyboardByView both on click and on focus
        // change, so the keyboard is also handled when focus arrives without a click.
        sp_categoria.setOnClickListener(v -> GlobalUtility.hideSoftKeyboardByView(v, mContext));
        sp_categoria.setOnFocusChangeListener((v, hasFocus) -> GlobalUtility.hideSoftKeyboardByView(v, mContext));

        sp_controparte.setOnItemClickListener((parent, view1, position, id) -> {
            VM_Anagrafica anagrafica = (VM_Anagrafica) parent.getAdapter().getItem(position);
            // Only the id is kept. The visible text is managed by AutoCompleteTextView itself.
            IdAnagrafica = anagrafica.getId_anagrafica();
        });
        sp_controparte.setOnClickListener(v -> GlobalUtility.hideSoftKeyboardByView(v, mContext));
        sp_controparte.setOnFocusChangeListener((v, hasFocus) -> GlobalUtility.hideSoftKeyboardByView(v, mContext));

        sp_conto.setOnItemClickListener((parent, view1, position, id) -> {
            VM_Conti conto = (VM_Conti) parent.getAdapter().getItem(position);
            IdConto = conto.getId_conto();
        });
        sp_conto.setOnClickListener(v -> GlobalUtility.hideSoftKeyboardByView(v, mContext));
        sp_conto.setOnFocusChangeListener((v, hasFocus) -> GlobalUtility.hideSoftKeyboardByView(v, mContext));

        // Only operazione is required. The three ids may still be 0, and empty amount fields
        // become zero, so a transaction with no choices made can still be sent.
        btnSalva.setOnClickListener(v -> {
            GlobalUtility.hideSoftKeyboard(mActivity);

            String operazione = String.valueOf(et_operazione.getText());
            if(GlobalUtility.IsNullOrEmpty(operazione)){
                GlobalUtility.showAlertDialogButtonClicked(mActivity, getResources().getString(R.string.campi_contrassegnati_asterisco_obbligatori));
                return;
            }

            // The picker path sets hour, minute and second to 0 but keeps the milliseconds of the
            // moment it ran, and the new Date() path keeps the full current time. Both paths pass
            // through GlobalUtility.removeTime here before the value is stored.
            data = GlobalUtility.removeTime(data);

            // An empty or unparsable amount becomes 0, and abs() drops any sign, because the
            // direction comes from which field holds the value. Examples: "-12.50" gives 12.50, ""
            // gives 0, and "12,50" gives 12.50, its decimal comma read as the dot BigDecimal
            // needs.
            BigDecimal entrate, uscite;
            try{
                entrate = new BigDecimal(String.valueOf(et_entrate.getText()).replace(',', '.')).abs();
            }catch (NumberFormatException ex){
                entrate = BigDecimal.ZERO;
            }

            try{
                uscite = new BigDecimal(String.valueOf(et_uscite.getText()).replace(',', '.')).abs();
            }catch (NumberFormatException ex){
                uscite = BigDecimal.ZERO;
            }

            // Built with id 0 and always passed to create, for a blank form and for one filled
            // from arguments alike. Id_archivio comes from the global GlobalUtility.IdArchivio.
            VM_Transazioni transazione = new VM_Transazioni();
            transazione.setData(data);
            transazione.setId_transazione(0);
            transazione.setId_anagrafica(IdAnagrafica);
            transazione.setId_conto(IdConto);
            transazione.setId_categoria(IdCategoriaTransazione);
            transazione.setOperazione(operazione);
            transazione.setEntrate(entrate);
            transazione.setUscite(uscite);
            transazione.setId_archivio(GlobalUtility.IdArchivio);
            // StartThread shows a LoadingDialog at once and returns. The outcome, a toast with
            // navigation or an alert, arrives later on the UI thread.
            try {
                new HttpRequestCreateTransazione(transazione).StartThread();
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }

    private void SetupMenu(){
        // The provider is removed when this fragment's view is destroyed. The isAdded() check
        // below ignores a click that comes while it is not added.
        requireActivity().addMenuProvider(new MenuProvider() {
            @Override
            public void onCreateMenu(@NonNull Menu menu, @NonNull MenuInflater menuInflater) {
                // Clearing first leaves the menu with only the items from
                // fragment_menu_transazioni_aggiungi, whatever the menu held before this provider
                // ran.
                menu.clear();
                menuInflater.inflate(R.menu.fragment_menu_transazioni_aggiungi, menu);
            }

            @Override
            public boolean onMenuItemSelected(@NonNull MenuItem menuItem) {
                if (!isAdded()) {
                    return false;
                }

                // Replaces this form in nav_host_fragment with a new FragmentTransazioni, given an
                // empty Bundle, without adding to the back stack, so this form and any unsaved
                // input are discarded. This uses plain commit(), which throws if the state has
                // already been saved; the save callback instead uses commitAllowingStateLoss.
                if (menuItem.getItemId() == R.id.menu_indietro) {
                    Fragment fragment_transazioni = new FragmentTransazioni();
                    Bundle args = new Bundle();
                    fragment_transazioni.setArguments(args);

                    FragmentTransaction transaction = getParentFragmentManager().beginTransaction();
                    transaction.setReorderingAllowed(true);
                    transaction.setCustomAnimations(android.R.animator.fade_in, android.R.animator.fade_out);
                    transaction.replace(R.id.nav_host_fragment, fragment_transazioni);
                    transaction.disallowAddToBackStack(); // Evita l'aggiunta alla pila "indietro"
                    transaction.commit();

                    return true;
                }
                return false;
            }
        }, getViewLifecycleOwner());
    }

    /**
     * The three Carica* wrappers start one loader each. The id given is the row to show once the
     * list arrives, and 0 shows the placeholder. An exception thrown while starting the thread is
     * only printed.
     */
    private void CaricaAnagrafica(int id_anagrafica_sel) {
        try {
            new HttpRequestAnagrafica(id_anagrafica_sel).StartThread();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void CaricaCategorie(int id_categoria_sel) {
        try {
            new HttpRequestCategorie(id_categoria_sel).StartThread();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void CaricaConti(int id_conto_sel) {
        try {
            new HttpRequestConti(id_conto_sel).StartThread();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Wires the three creation buttons. Every click inflates a new dialog layout and builds a new
     * AlertDialog, so no view is reused between openings.
     */
    private void SidebarLink(View view){
        Button btnNuovaAnagrafica = view.findViewById(R.id.btn_nuova_anagrafica);
        Button btnNuovaCategoria = view.findViewById(R.id.btn_nuova_categoria);
        Button btnNuovoConto = view.findViewById(R.id.btn_nuovo_conto);

        // One-element arrays let the dialog lambdas store the chosen category despite Java's
        // effectively-final rule. Each opening of a dialog starts with no category picked.
        Integer[] id_categoria_anagrafica = {0};
        Integer[] id_categoria_conto = {0};

        btnNuovaAnagrafica.setOnClickListener(v -> {
            id_categoria_anagrafica[0] = 0;

            // Inflated with no parent because setView on the builder supplies the dialog as the
            // container.
            View viewDialogConfermaAzione = LayoutInflater.from(getContext()).inflate(R.layout.dialog_nuova_anagrafica, null);
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mContext);
            alertDialogBuilder.setCancelable(true);
            alertDialogBuilder.setView(viewDialogConfermaAzione);

            AlertDialog alertDialog = alertDialogBuilder.create();
            alertDialog.show();

            ProgressBar pb_categorie = viewDialogConfermaAzione.findViewById(R.id.pb_categorie);
            EditText et_codice = viewDialogConfermaAzione.findViewById(R.id.et_codice);
            EditText et_denominazione = viewDialogConfermaAzione.findViewById(R.id.et_denominazione);
            // This local sp_categoria shadows the field of the same name. It is the dialog's own
            // dropdown and holds VM_AnagraficaCategorie items from CaricaCategorieAnagrafica, not
            // transaction categories.
            AutoCompleteTextView sp_categoria = viewDialogConfermaAzione.findViewById(R.id.sp_categoria);
            Button btnConferma = viewDialogConfermaAzione.findViewById(R.id.btn_conferma);
            Button btnAnnulla = viewDialogConfermaAzione.findViewById(R.id.btn_annulla);

            CaricaCategorieAnagrafica(sp_categoria, pb_categorie);
            sp_categoria.setOnItemClickListener((parent, view1, position, id) -> {
                VM_AnagraficaCategorie categoriaAnagrafica = (VM_AnagraficaCategorie) parent.getAdapter().getItem(position);
                id_categoria_anagrafica[0] = categoriaAnagrafica.getId_categoria();
            });
            sp_categoria.setOnClickListener(v1 -> GlobalUtility.hideSoftKeyboardByView(v1, mContext));
            sp_categoria.setOnFocusChangeListener((v1, hasFocus) -> GlobalUtility.hideSoftKeyboardByView(v1, mContext));

            // codice, denominazione and a category are required. Category id 0, the placeholder,
            // counts as missing. When the checks pass, the dialog stays open and the anagrafica
            // goes to HttpRequestControllaCodiceUtente, which checks the code before any save.
            btnConferma.setOnClickListener(v1 -> {
                String codice = String.valueOf(et_codice.getText());
                String denominazione = String.valueOf(et_denominazione.getText());
                int id_categoria = id_categoria_anagrafica[0];
                if(GlobalUtility.IsNullOrEmpty(codice) || GlobalUtility.IsNullOrEmpty(denominazione) || id_categoria == 0){
                    GlobalUtility.showAlertDialogButtonClicked(mActivity, getResources().getString(R.string.campi_contrassegnati_asterisco_obbligatori));
                    return;
                }

                VM_Anagrafica anagrafica = new VM_Anagrafica();
                anagrafica.setId_anagrafica(0);
                anagrafica.setId_categoria(id_categoria);
                anagrafica.setId_archivio(GlobalUtility.IdArchivio);
                anagrafica.setCodice(codice);
                anagrafica.setDenominazione(denominazione);

                try {
                    new HttpRequestControllaCodiceUtente(anagrafica, alertDialog).StartThread();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });
            btnAnnulla.setOnClickListener(v1 -> alertDialog.dismiss());
        });

        // An anonymous class rather than a lambda, so it can hold tipologiaScelta as a field. One
        // instance serves every opening of the dialog, but the value is recomputed from the radio
        // buttons on each confirm, so an earlier choice does not carry over.
        btnNuovaCategoria.setOnClickListener(new View.OnClickListener() {

            private String tipologiaScelta = null;
            @Override
            public void onClick(View v) {
                View viewDialogConfermaAzione = LayoutInflater.from(getContext()).inflate(R.layout.dialog_nuova_categoria, null);
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mContext);
                alertDialogBuilder.setCancelable(true);
                alertDialogBuilder.setView(viewDialogConfermaAzione);

                AlertDialog alertDialog = alertDialogBuilder.create();
                alertDialog.show();

                EditText et_nome = viewDialogConfermaAzione.findViewById(R.id.et_nome);
                RadioButton rb_uscita = viewDialogConfermaAzione.findViewById(R.id.rb_uscita);
                RadioButton rb_entrata = viewDialogConfermaAzione.findViewById(R.id.rb_entrata);
                RadioButton rb_ibrida = viewDialogConfermaAzione.findViewById(R.id.rb_ibrida);
                Button btnConferma = viewDialogConfermaAzione.findViewById(R.id.btn_conferma);
                Button btnAnnulla = viewDialogConfermaAzione.findViewById(R.id.btn_annulla);

                btnConferma.setOnClickListener(v1 -> {
                    String nome = String.valueOf(et_nome.getText());

                    // Checked in the order entrata, uscita, ibrida. With none checked the value
                    // becomes null and the validation below rejects the form.
                    if (rb_entrata.isChecked()) {
                        tipologiaScelta = GlobalUtility.Entrata;
                    } else if (rb_uscita.isChecked()) {
                        tipologiaScelta = GlobalUtility.Uscita;
                    } else if (rb_ibrida.isChecked()) {
                        tipologiaScelta = GlobalUtility.Ibrida;
                    } else {
                        tipologiaScelta = null;
                    }

                    if(GlobalUtility.IsNullOrEmpty(nome) || GlobalUtility.IsNullOrEmpty(tipologiaScelta)){
                        GlobalUtility.showAlertDialogButtonClicked(mActivity, getResources().getString(R.string.campi_contrassegnati_asterisco_obbligatori));
                        return;
                    }

                    VM_TransazioniCategorie transazioniCategorie = new VM_TransazioniCategorie();
                    transazioniCategorie.setId_categoria(0);
                    transazioniCategorie.setId_archivio(GlobalUtility.IdArchivio);
                    transazioniCategorie.setNome(nome);
                    transazioniCategorie.setTipologia(tipologiaScelta);

                    try {
                        // On success HttpRequestSalvaCategoria closes this dialog and reloads the
                        // transaction categories of the main form.
                        new HttpRequestSalvaCategoria(transazioniCategorie, alertDialog).StartThread();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                });
                btnAnnulla.setOnClickListener(v1 -> alertDialog.dismiss());
            }
        });

        btnNuovoConto.setOnClickListener(v -> {
            // Reset on every opening, so a category picked in an earlier, cancelled dialog is not
            // reused.
            id_categoria_conto[0] = 0;
            View viewDialogConfermaAzione = LayoutInflater.from(getContext()).inflate(R.layout.dialog_nuovo_conto, null);
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mContext);
            alertDialogBuilder.setCancelable(true);
            alertDialogBuilder.setView(viewDialogConfermaAzione);

            AlertDialog alertDialog = alertDialogBuilder.create();
            alertDialog.show();

            ProgressBar pb_categorie = viewDialogConfermaAzione.findViewById(R.id.pb_categorie);
            EditText et_nome = viewDialogConfermaAzione.findViewById(R.id.et_nome);
            AutoCompleteTextView sp_categoria = viewDialogConfermaAzione.findViewById(R.id.sp_categoria);
            EditText et_saldo_iniziale = viewDialogConfermaAzione.findViewById(R.id.et_saldo_iniziale);
            EditText et_note = viewDialogConfermaAzione.findViewById(R.id.et_note);
            Button btnConferma = viewDialogConfermaAzione.findViewById(R.id.btn_conferma);
            Button btnAnnulla = viewDialogConfermaAzione.findViewById(R.id.btn_annulla);

            CaricaCategorieConto(sp_categoria, pb_categorie);
            sp_categoria.setOnItemClickListener((parent, view1, position, id) -> {
                VM_ContiCategorie contiCategorie = (VM_ContiCategorie) parent.getAdapter().getItem(position);
                id_categoria_conto[0] = contiCategorie.getId_categoria();
            });
            sp_categoria.setOnClickListener(v1 -> GlobalUtility.hideSoftKeyboardByView(v1, mContext));
            sp_categoria.setOnFocusChangeListener((v1, hasFocus) -> GlobalUtility.hideSoftKeyboardByView(v1, mContext));

            btnConferma.setOnClickListener(v1 -> {
                String nome = String.valueOf(et_nome.getText());
                String note = String.valueOf(et_note.getText());
                int id_categoria = id_categoria_conto[0];
                // Only nome and a non-placeholder category are required. note may be empty and the
                // initial balance defaults to zero.
                if(GlobalUtility.IsNullOrEmpty(nome) || id_categoria == 0){
                    GlobalUtility.showAlertDialogButtonClicked(mActivity, getResources().getString(R.string.campi_contrassegnati_asterisco_obbligatori));
                    return;
                }

                // Unlike the transaction amounts, no abs() is applied, so the sign is kept:
                // "-100,5" gives -100.5, and an empty or unparsable field gives 0.
                BigDecimal saldo_iniziale;
                try{
                    saldo_iniziale = new BigDecimal(String.valueOf(et_saldo_iniziale.getText()).replace(',', '.'));
                }catch (NumberFormatException ex){
                    saldo_iniziale = BigDecimal.ZERO;
                }

                VM_Conti conto = new VM_Conti();
                conto.setId_conto(0);
                conto.setId_categoria(id_categoria);
                conto.setId_archivio(GlobalUtility.IdArchivio);
                conto.setNome(nome);
                conto.setSaldo_iniziale(saldo_iniziale);
                conto.setNote(note);

                // On success HttpRequestSalvaConto closes the dialog, clears IdConto and reloads
                // sp_conto with the placeholder shown.
                new HttpRequestSalvaConto(conto, alertDialog).StartThread();
            });
            btnAnnulla.setOnClickListener(v1 -> alertDialog.dismiss());
        });
    }

    /**
     * The two dialog loaders take the target dropdown and progress bar as parameters because those
     * views belong to the dialog, not to the fragment's layout.
     */
    private void CaricaCategorieAnagrafica(AutoCompleteTextView sp_categoria, ProgressBar pb_categorie) {
        try {
            new HttpRequestCategorieAnagrafica(sp_categoria, pb_categorie).StartThread();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void CaricaCategorieConto(AutoCompleteTextView sp_categoria, ProgressBar pb_categorie) {
        try {
            new HttpRequestCategorieConti(sp_categoria, pb_categorie).StartThread();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * First step of saving a new anagrafica. The worker thread calls checkCodiceUtente with the
     * archive id, the anagrafica id (0 here) and the code. Back on the UI thread, the string
     * result decides whether HttpRequestSalvaAnagrafica runs.
     */
    private class HttpRequestControllaCodiceUtente{
        private String result;
        private final VM_Anagrafica anagrafica;
        private final AlertDialog dialog;
        public HttpRequestControllaCodiceUtente(VM_Anagrafica anagrafica, AlertDialog dialog){
            this.anagrafica = anagrafica;
            this.dialog = dialog;
        }
        public void StartThread() {
            Thread thread = new Thread(() -> {
                VM_AnagraficaModel anagraficaModel = new VM_AnagraficaModel();
                result = anagraficaModel.checkCodiceUtente(GlobalUtility.IdArchivio, anagrafica.getId_anagrafica(), anagrafica.getCodice());
                mActivity.runOnUiThread(() -> {
                    // The fragment may have left the screen while the request ran. Returning here
                    // avoids getResources() and similar calls, which throw on a fragment that is
                    // not attached.
                    if (!isAdded()) return;
                    // A null result is handled as an unauthorised access, through
                    // GlobalUtility.AccessoNonAutorizzato.
                    if(result == null){
                        GlobalUtility.AccessoNonAutorizzato(mContext);
                        return;
                    }
                    // Strips double quotes, so a quoted body such as "\"success\"" compares equal
                    // to success in the checks below.
                    result = result.replace("\"", "");
                    // Outcome table: "success" or an empty string goes on to save. "codice
                    // esistente" shows the duplicate-code alert. Any other non-empty text is shown
                    // to the user as an error message.
                    if(!result.isEmpty() && !result.equals("codice esistente") && !result.equals("success")){
                        GlobalUtility.showAlertDialogButtonClicked(mActivity, result);
                        return;
                    }
                    if(result.equals("codice esistente")){
                        GlobalUtility.showAlertDialogButtonClicked(mActivity, "Codice anagrafica già esistente");
                        return;
                    }
                    // Started from the UI thread; HttpRequestSalvaAnagrafica then runs the create
                    // call on a worker thread of its own.
                    new HttpRequestSalvaAnagrafica(anagrafica, dialog).StartThread();
                });
            });
            thread.start();
        }
    }

    /**
     * Second step of saving a new anagrafica. In TestMode it first asks LimiteSuperatoAnagrafica;
     * if that is true, create is skipped and the flag makes the UI show limite_versione_demo
     * instead of AccessoNonAutorizzato.
     */
    private class HttpRequestSalvaAnagrafica{
        private Boolean result;
        /**
         * Written on the worker thread and read in the UI runnable, which is posted only after the
         * write.
         */
        Boolean limiteSuperatoDemoVersion =  false;
        private final VM_Anagrafica anagrafica;
        private final AlertDialog dialog;
        public HttpRequestSalvaAnagrafica(VM_Anagrafica anagrafica, AlertDialog dialog){
            this.anagrafica = anagrafica;
            this.dialog = dialog;
        }
        public void StartThread() {
            Thread thread = new Thread(() -> {
                VM_AnagraficaModel anagraficaModel = new VM_AnagraficaModel();
                if(GlobalUtility.TestMode && anagraficaModel.LimiteSuperatoAnagrafica()) {
                    limiteSuperatoDemoVersion = true;
                }
                if(!limiteSuperatoDemoVersion){
                    result = anagraficaModel.create(anagrafica);
                }else{
                    result = false;
                }
                mActivity.runOnUiThread(() -> {
                    if (!isAdded()) return;
                    if(result){
                        // The dialog is dismissed only after a successful save, so on failure the
                        // user's input stays in it.
                        if(dialog != null) {
                            dialog.dismiss();
                        }
                        Toast.makeText(getContext(), getResources().getString(R.string.operazione_corretta), Toast.LENGTH_SHORT).show();
                        // Reloads so the new entry is offered in the dropdown. The visible text
                        // returns to the placeholder row, id 0, and so does the choice.
                        IdAnagrafica = 0;
                        CaricaAnagrafica(0);
                    }else {
                        if(limiteSuperatoDemoVersion){
                            GlobalUtility.showAlertDialogButtonClicked(getContext() , getResources().getString(R.string.limite_versione_demo));
                        }else{
                            GlobalUtility.AccessoNonAutorizzato(mContext);
                        }
                    }
                });
            });
            thread.start();
        }
    }

    /**
     * Same flow as HttpRequestSalvaAnagrafica, for transaction categories, with
     * LimiteInserimentiSuperatoCategorieTransazioni as the TestMode limit check.
     */
    private class HttpRequestSalvaCategoria{
        private Boolean result;
        Boolean limiteSuperatoDemoVersion =  false;
        private final VM_TransazioniCategorie transazioneCategoria;
        private final AlertDialog dialog;
        public HttpRequestSalvaCategoria(VM_TransazioniCategorie transazioneCategoria, AlertDialog dialog){
            this.transazioneCategoria = transazioneCategoria;
            this.dialog = dialog;
        }
        public void StartThread() {
            Thread thread = new Thread(() -> {
                VM_TransazioniCategorieModel transazioneCategoriaModel = new VM_TransazioniCategorieModel();
                if(GlobalUtility.TestMode && transazioneCategoriaModel.LimiteInserimentiSuperatoCategorieTransazioni()) {
                    limiteSuperatoDemoVersion = true;
                }
                if(!limiteSuperatoDemoVersion){
                    result = transazioneCategoriaModel.create(transazioneCategoria);
                }else{
                    result = false;
                }
                mActivity.runOnUiThread(() -> {
                    if (!isAdded()) return;
                    if(result){
                        dialog.dismiss();
                        Toast.makeText(getContext(), getResources().getString(R.string.operazione_corretta), Toast.LENGTH_SHORT).show();
                        // Reloads the transaction categories so the new one can be picked, with
                        // the placeholder shown and no category chosen.
                        IdCategoriaTransazione = 0;
                        CaricaCategorie(0);
                    }else {
                        if(limiteSuperatoDemoVersion){
                            GlobalUtility.showAlertDialogButtonClicked(getContext() , getResources().getString(R.string.limite_versione_demo));
                        }else{
                            GlobalUtility.AccessoNonAutorizzato(mContext);
                        }
                    }
                });
            });
            thread.start();
        }
    }

    /**
     * Loads all anagrafica categories into the given dialog dropdown. The progress bar is shown on
     * the calling thread, so StartThread must be called from the UI thread. Nothing is
     * preselected, so the field stays empty until the user picks a row.
     */
    private class HttpRequestCategorieAnagrafica{
        private List<VM_AnagraficaCategorie> listaAnagraficaCategorie;
        private final AutoCompleteTextView sp_categoria;
        private final ProgressBar pb_categorie;
        public HttpRequestCategorieAnagrafica(AutoCompleteTextView sp_categoria, ProgressBar pb_categorie){
            this.sp_categoria = sp_categoria;
            this.pb_categorie = pb_categorie;
        }
        public void StartThread() {
            pb_categorie.setVisibility(View.VISIBLE);
            Thread thread = new Thread(() -> {
                VM_AnagraficaCategorieModel anagraficaCategoriaModel = new VM_AnagraficaCategorieModel();
                listaAnagraficaCategorie = anagraficaCategoriaModel.findAll();
                mActivity.runOnUiThread(() -> {
                    if (!isAdded()) return;
                    pb_categorie.setVisibility(View.GONE);

                    // A null list from findAll is treated as an access failure. Otherwise a
                    // placeholder with id 0 and the label selezionare is put at index 0, so the
                    // dialog's validation rejects a form left on it.
                    if(listaAnagraficaCategorie != null){
                        VM_AnagraficaCategorie selezionare = new VM_AnagraficaCategorie();
                        selezionare.setId_categoria(0);
                        selezionare.setNome(getResources().getString(R.string.selezionare));
                        // Inserts at index 0 of the list returned by findAll, so that list has to
                        // support add.
                        listaAnagraficaCategorie.add(0, selezionare);

                        // ArrayAdapter shows each item through its toString().
                        ArrayAdapter<VM_AnagraficaCategorie> adapter = new ArrayAdapter<>(getContext(), R.layout.spinner_item, listaAnagraficaCategorie);
                        adapter.setDropDownViewResource(R.layout.spinner_dropdown);

                        sp_categoria.setAdapter(adapter);
                    }else{
                        GlobalUtility.AccessoNonAutorizzato(mContext);
                    }
                });
            });
            thread.start();
        }
    }

    /**
     * Same as HttpRequestCategorieAnagrafica, for conto categories, filling the conto dialog's
     * dropdown.
     */
    private class HttpRequestCategorieConti{
        private List<VM_ContiCategorie> listaContiCategorie;
        private final AutoCompleteTextView sp_categoria;
        private final ProgressBar pb_categorie;
        public HttpRequestCategorieConti(AutoCompleteTextView sp_categoria, ProgressBar pb_categorie){
            this.sp_categoria = sp_categoria;
            this.pb_categorie = pb_categorie;
        }
        public void StartThread() {
            pb_categorie.setVisibility(View.VISIBLE);
            Thread thread = new Thread(() -> {
                VM_ContiCategorieModel contoCategoriaModel = new VM_ContiCategorieModel();
                listaContiCategorie = contoCategoriaModel.findAll();
                mActivity.runOnUiThread(() -> {
                    if (!isAdded()) return;
                    pb_categorie.setVisibility(View.GONE);
                    if(listaContiCategorie != null){
                        VM_ContiCategorie selezionare = new VM_ContiCategorie();
                        selezionare.setId_categoria(0);
                        selezionare.setNome(getResources().getString(R.string.selezionare));
                        listaContiCategorie.add(0, selezionare);

                        ArrayAdapter<VM_ContiCategorie> adapter = new ArrayAdapter<>(getContext(), R.layout.spinner_item, listaContiCategorie);
                        adapter.setDropDownViewResource(R.layout.spinner_dropdown);

                        sp_categoria.setAdapter(adapter);
                    }else{
                        GlobalUtility.AccessoNonAutorizzato(mContext);
                    }
                });
            });
            thread.start();
        }
    }

    /**
     * Same flow as HttpRequestSalvaAnagrafica, for conti, with LimiteSuperatoConti as the TestMode
     * limit check.
     */
    private class HttpRequestSalvaConto{
        private boolean result;
        Boolean limiteSuperatoDemoVersion =  false;
        private final VM_Conti conto;
        private final AlertDialog dialog;
        public HttpRequestSalvaConto(VM_Conti conto, AlertDialog dialog){
            this.conto = conto;
            this.dialog = dialog;
        }
        public void StartThread() {
            Thread thread = new Thread(() -> {
                VM_ContiModel contiModel = new VM_ContiModel();
                if(GlobalUtility.TestMode && contiModel.LimiteSuperatoConti()) {
                    limiteSuperatoDemoVersion = true;
                }
                if(!limiteSuperatoDemoVersion){
                    result = contiModel.create(conto);
                }else{
                    result = false;
                }
                mActivity.runOnUiThread(() -> {
                    if (!isAdded()) return;
                    if(result){
                        if(dialog != null) {
                            dialog.dismiss();
                        }
                        Toast.makeText(getContext(), getResources().getString(R.string.operazione_corretta), Toast.LENGTH_SHORT).show();
                        // Resets the choice together with the reload, because the reloaded
                        // dropdown shows the placeholder row.
                        IdConto = 0;
                        CaricaConti(0);
                    }else {
                        if(limiteSuperatoDemoVersion){
                            GlobalUtility.showAlertDialogButtonClicked(getContext() , getResources().getString(R.string.limite_versione_demo));
                        }else{
                            GlobalUtility.AccessoNonAutorizzato(mContext);
                        }
                    }
                });
            });
            thread.start();
        }
    }

    /**
     * Static, because the framework recreates fragments through a public no-argument constructor,
     * which a non-static inner class lacks. For that reason it can reach only the static fields of
     * the outer class.
     */
    public static class DatePickerData extends DialogFragment implements DatePickerDialog.OnDateSetListener {

        @NonNull
        @Override
        public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
            // Utilizzare l'attuale data come default date nel picker
            final Calendar c = Calendar.getInstance();

            int year = c.get(Calendar.YEAR);
            // Calendar and DatePickerDialog both count months from 0 (January is 0), so the value
            // is passed through unchanged.
            int month = c.get(Calendar.MONTH);
            int day = c.get(Calendar.DAY_OF_MONTH);
            // Creare una nuova istanza di DatePickerDialog e restituirla
            return new DatePickerDialog(getActivity(), this, year, month, day);
        }

        @Override
        public void onDateSet(DatePicker view, int year, int month, int day) {
            // getInstance starts from the current moment. Year, month, day, hour, minute and
            // second are overwritten, but the milliseconds remain until the save handler calls
            // removeTime.
            Calendar c = Calendar.getInstance();
            c.set(Calendar.YEAR, year);
            c.set(Calendar.MONTH, month);
            c.set(Calendar.DAY_OF_MONTH, day);
            c.set(Calendar.HOUR_OF_DAY, 0);
            c.set(Calendar.MINUTE, 0);
            c.set(Calendar.SECOND, 0);

            // Writes the static fields, so the new date appears on the label of the most recently
            // created form.
            data = c.getTime();
            tv_data.setText(GlobalUtility.getDateLocalFromDate(data));
        }
    }

    /**
     * Loads transaction categories into sp_categoria. After setting the adapter it scans for
     * id_categoria_sel. For example, with server rows of ids 5 and 9 and id_categoria_sel 9, the
     * placeholder takes position 0, so 5 sits at 1 and 9 at 2, and the loop stops at position 2.
     * With id 0 the placeholder matches at once. If no row matches, the text is left as it was.
     */
    private class HttpRequestCategorie{
        private List<VM_TransazioniCategorie> listaTransazioniCategorie;
        private final int id_categoria_sel;
        public HttpRequestCategorie(int id_categoria_sel){
            this.id_categoria_sel = id_categoria_sel;
        }
        public void StartThread() {
            pb_categoria.setVisibility(View.VISIBLE);
            Thread thread = new Thread(() -> {
                VM_TransazioniCategorieModel transazioneCategoriaModel = new VM_TransazioniCategorieModel();
                listaTransazioniCategorie = transazioneCategoriaModel.findAll();
                mActivity.runOnUiThread(() -> {
                    if (!isAdded()) return;
                    pb_categoria.setVisibility(View.GONE);

                    if(listaTransazioniCategorie != null){
                        VM_TransazioniCategorie selezionare = new VM_TransazioniCategorie();
                        selezionare.setId_categoria(0);
                        selezionare.setNome(getResources().getString(R.string.selezionare));
                        listaTransazioniCategorie.add(0, selezionare);

                        ArrayAdapter<VM_TransazioniCategorie> adapter = new ArrayAdapter<>(getContext(), R.layout.spinner_item, listaTransazioniCategorie);
                        adapter.setDropDownViewResource(R.layout.spinner_dropdown);

                        sp_categoria.setAdapter(adapter);
                        for (int position = 0; position < adapter.getCount(); position++) {
                            if (adapter.getItem(position).getId_categoria() == id_categoria_sel) {
                                // Passing false sets the text without filtering, so the suggestion
                                // list does not pop up. IdCategoriaTransazione is not changed
                                // here; the caller already set it.
                                sp_categoria.setText(adapter.getItem(position).toString(), false);
                                break;
                            }
                        }
                    }else{
                        GlobalUtility.AccessoNonAutorizzato(mContext);
                    }
                });
            });
            thread.start();
        }
    }

    /**
     * Same pattern as HttpRequestCategorie, for sp_controparte. Its placeholder label is set
     * through setDenominazione, while the other loaders use setNome.
     */
    private class HttpRequestAnagrafica{
        private List<VM_Anagrafica> listaAnagrafica;
        private final int id_anagrafica_sel;
        public HttpRequestAnagrafica(int id_anagrafica_sel){
            this.id_anagrafica_sel = id_anagrafica_sel;
        }
        public void StartThread() {
            pb_anagrafica.setVisibility(View.VISIBLE);
            Thread thread = new Thread(() -> {
                VM_AnagraficaModel anagraficaModel = new VM_AnagraficaModel();
                listaAnagrafica = anagraficaModel.findAll();
                mActivity.runOnUiThread(() -> {
                    if (!isAdded()) return;
                    pb_anagrafica.setVisibility(View.GONE);

                    if(listaAnagrafica != null){
                        VM_Anagrafica selezionare = new VM_Anagrafica();
                        selezionare.setId_anagrafica(0);
                        selezionare.setId_categoria(0);
                        selezionare.setDenominazione(getResources().getString(R.string.selezionare));
                        listaAnagrafica.add(0, selezionare);

                        ArrayAdapter<VM_Anagrafica> adapter = new ArrayAdapter<>(getContext(), R.layout.spinner_item, listaAnagrafica);
                        adapter.setDropDownViewResource(R.layout.spinner_dropdown);

                        sp_controparte.setAdapter(adapter);
                        for (int position = 0; position < adapter.getCount(); position++) {
                            if (adapter.getItem(position).getId_anagrafica() == id_anagrafica_sel) {
                                sp_controparte.setText(adapter.getItem(position).toString(), false);
                                break;
                            }
                        }
                    }else{
                        GlobalUtility.AccessoNonAutorizzato(mContext);
                    }
                });
            });
            thread.start();
        }
    }

    /**
     * Same pattern as HttpRequestCategorie, for sp_conto; the placeholder has id_conto 0.
     */
    private class HttpRequestConti{
        private List<VM_Conti> listaConti;
        private final int id_conto_sel;
        public HttpRequestConti(int id_conto_sel){
            this.id_conto_sel = id_conto_sel;
        }
        public void StartThread() {
            pb_conto.setVisibility(View.VISIBLE);
            Thread thread = new Thread(() -> {
                VM_ContiModel contiModel = new VM_ContiModel();
                listaConti = contiModel.findAll();
                mActivity.runOnUiThread(() -> {
                    if (!isAdded()) return;
                    pb_conto.setVisibility(View.GONE);

                    if(listaConti != null){
                        VM_Conti selezionare = new VM_Conti();
                        selezionare.setId_conto(0);
                        selezionare.setId_categoria(0);
                        selezionare.setNome(getResources().getString(R.string.selezionare));
                        listaConti.add(0, selezionare);

                        ArrayAdapter<VM_Conti> adapter = new ArrayAdapter<>(getContext(), R.layout.spinner_item, listaConti);
                        adapter.setDropDownViewResource(R.layout.spinner_dropdown);

                        sp_conto.setAdapter(adapter);
                        for (int position = 0; position < adapter.getCount(); position++) {
                            if (adapter.getItem(position).getId_conto() == id_conto_sel) {
                                sp_conto.setText(adapter.getItem(position).toString(), false);
                                break;
                            }
                        }
                    }else{
                        GlobalUtility.AccessoNonAutorizzato(mContext);
                    }
                });
            });
            thread.start();
        }
    }

    /**
     * Saves the transaction while a LoadingDialog, created on the calling UI thread, blocks the
     * form. The TestMode limit check uses LimiteSuperatoTransazioni, as in the other save classes.
     */
    private class HttpRequestCreateTransazione{
        private Boolean result;
        private LoadingDialog dialog;
        Boolean limiteSuperatoDemoVersion =  false;
        private final VM_Transazioni transazione;
        public HttpRequestCreateTransazione(VM_Transazioni transazione){
            this.transazione = transazione;
        }
        public void StartThread() {
            dialog = new LoadingDialog(getContext());
            dialog.startLoading();
            Thread thread = new Thread(() -> {
                VM_TransazioniModel transazioniModel = new VM_TransazioniModel();
                if(GlobalUtility.TestMode && transazioniModel.LimiteSuperatoTransazioni()) {
                    limiteSuperatoDemoVersion = true;
                }
                if(!limiteSuperatoDemoVersion){
                    result = transazioniModel.create(transazione);
                }else{
                    result = false;
                }
                mActivity.runOnUiThread(() -> {
                    if (!isAdded()) return;
                    // Closed before the outcome is handled, so it is closed after both success and
                    // failure.
                    dialog.dismissDialog();
                    if(result){
                        Toast.makeText(getContext(), getResources().getString(R.string.operazione_corretta), Toast.LENGTH_SHORT).show();

                        // On success it leaves for the list the same way the back menu item does:
                        // a new FragmentTransazioni with empty arguments replaces this form
                        // without a back-stack entry.
                        Fragment fragment_transazioni = new FragmentTransazioni();
                        Bundle args = new Bundle();
                        fragment_transazioni.setArguments(args);

                        FragmentTransaction transaction = getParentFragmentManager().beginTransaction();
                        transaction.setReorderingAllowed(true);
                        transaction.setCustomAnimations(android.R.animator.fade_in, android.R.animator.fade_out);
                        transaction.replace(R.id.nav_host_fragment, fragment_transazioni);
                        transaction.disallowAddToBackStack(); // Evita l'aggiunta alla pila "indietro"
                        // commitAllowingStateLoss does not throw when the activity's state has
                        // already been saved, which can happen while the request is running.
                        transaction.commitAllowingStateLoss();
                    }else {
                        if(limiteSuperatoDemoVersion){
                            GlobalUtility.showAlertDialogButtonClicked(getContext() , getResources().getString(R.string.limite_versione_demo));
                        }else{
                            GlobalUtility.AccessoNonAutorizzato(mContext);
                        }
                    }
                });
            });
            thread.start();
        }
    }
}
