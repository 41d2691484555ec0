/*
 * Edits one existing transaction. It fills a form from the VM_Transazioni passed in the arguments
 * under "Transazione", loads the counterparty, account and category lists on background threads,
 * and on confirm writes the form back into that same object and sends it with
 * VM_TransazioniModel.update. Each network call lives in a small inner class whose StartThread
 * shows a progress indicator, runs the model call on a new Thread, then posts back to the UI
 * thread through mActivity and drops the result if the fragment is no longer added. The selected
 * ids live in IdAnagrafica, IdConto and IdCategoriaTransazione, seeded from the transaction and
 * changed only by dropdown picks or by a reload after a sidebar dialog creates a new entry. The
 * date lives in static fields so the static DatePickerData dialog can update it.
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
import androidx.core.view.MenuHost;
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

public class FragmentTransazioniModifica extends Fragment {
    private ProgressBar pb_categoria;
    private ProgressBar pb_anagrafica;
    private ProgressBar pb_conto;
    /**
     * Static so the static nested DatePickerData can write the picked date here. It points at the
     * label of whichever instance of this fragment ran onViewCreated last.
     */
    private static TextView tv_data;
    private EditText et_operazione;
    private AutoCompleteTextView sp_controparte;
    private AutoCompleteTextView sp_categoria;
    private AutoCompleteTextView sp_conto;
    private EditText et_entrate;
    private EditText et_uscite;
    private VM_Transazioni transazione;
    /**
     * Static for the same reason as tv_data, so every instance of this fragment shares one date.
     * It is seeded from the transaction in onViewCreated, replaced by DatePickerData.onDateSet,
     * and read by the update handler.
     */
    private static Date data;
    /**
     * Selected ids sent with the update. Zero matches the placeholder entry each loader puts at
     * index 0, so picking that entry sends 0. They are written only on the UI thread: in
     * onViewCreated, in the dropdown item listeners, and in the save callbacks that reload a list.
     */
    int IdCategoriaTransazione = 0;
    int IdAnagrafica = 0;
    int IdConto = 0;
    /**
     * Both are captured in onAttach and used by the background callbacks. mActivity is used for
     * runOnUiThread and alerts, and mContext for keyboard hiding, dialog builders and the
     * not-authorized handler. onAttach runs before onViewCreated, so both are set before any
     * request starts.
     */
    private Context mContext;
    private Activity mActivity;
    /**
     * The inflated root kept by onCreateView. onViewCreated and SidebarLink look up views through
     * it rather than through the view parameter, which is the same object.
     */
    private View myFragmentView;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.mContext = context;
        // getActivity() already returns the host here, because the fragment is attached by the
        // time onAttach runs.
        mActivity = getActivity();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        myFragmentView = inflater.inflate(R.layout.fragment_transazioni_modifica, container, false);
        return myFragmentView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The menu provider is registered against the view lifecycle owner, which exists only once
        // onCreateView has returned, so this call belongs here rather than in onCreate.
        this.SetupMenu();
        this.SidebarLink(myFragmentView);

        // The caller must pass the transaction under the key "Transazione", because the reads
        // below dereference transazione without a null check.
        if (getArguments() != null) {
            transazione = (VM_Transazioni) getArguments().getSerializable("Transazione");
        }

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
        Button btn_aggiorna = myFragmentView.findViewById(R.id.btn_aggiorna);

        // Text fields are filled straight from the transaction. The three dropdowns stay empty
        // until their loaders finish and select the matching entry by id.
        data = transazione.getData();
        tv_data.setText(GlobalUtility.getDateLocalFromDate(transazione.getData()));
        et_operazione.setText(transazione.getOperazione());
        // Both amount fields start enabled whatever the category type is. Only a category pick
        // from the dropdown runs the enable and clear logic set up below.
        et_entrate.setText(String.valueOf(transazione.getEntrate()));
        et_uscite.setText(String.valueOf(transazione.getUscite()));

        // The three loaders run in parallel on separate threads and may finish in any order. Each
        // touches only its own progress bar and dropdown, so that order does not matter.
        IdAnagrafica = transazione.getId_anagrafica();
        CaricaAnagrafica(IdAnagrafica);

        IdConto = transazione.getId_conto();
        CaricaConti(IdConto);

        IdCategoriaTransazione = transazione.getId_categoria();
        CaricaCategorie(IdCategoriaTransazione);

        // The picker writes the static data and tv_data directly, so nothing has to be passed back
        // to this fragment.
        tv_data.setOnClickListener(v -> {
            DialogFragment newFragment = new DatePickerData();
            newFragment.show(getParentFragmentManager(), "Scegliere la data");
        });

        // Picking a category decides which amount fields may hold a value. For example, an Entrata
        // category clears and disables uscite, so typing 50 in entrate saves 50 income and 0
        // outflow. A type matching none of the three cases leaves the fields as they were. The
        // case labels compile only because the three GlobalUtility values are String constants.
        sp_categoria.setOnItemClickListener((parent, view1, position, id) -> {
            // Choosing the placeholder entry sets IdCategoriaTransazione to 0.
            VM_TransazioniCategorie transazioneCategoria = (VM_TransazioniCategorie) parent.getAdapter().getItem(position);
            String tipologia = String.valueOf(transazioneCategoria.getTipologia());
            IdCategoriaTransazione = transazioneCategoria.getId_categoria();
            switch (tipologia) {
                case GlobalUtility.Entrata:
                    et_uscite.setText("");
                    et_uscite.setEnabled(false);
                    et_entrate.setEnabled(true);
                    break;
                case GlobalUtility.Uscita:
                    et_entrate.setText("");
                    et_entrate.setEnabled(false);
                    et_uscite.setEnabled(true);
                    break;
                // Ibrida enables both fields without clearing either, so values already in both
                // are both saved.
                case GlobalUtility.Ibrida:
                    et_entrate.setEnabled(true);
                    et_uscite.setEnabled(true);
                    break;
            }
        });
        // The keyboard is hidden on click and on any focus change, so these fields work as pick
        // lists rather than as text inputs.
        sp_categoria.setOnClickListener(v -> GlobalUtility.hideSoftKeyboardByView(v, mContext));
        sp_categoria.setOnFocusChangeListener((v, hasFocus) -> GlobalUtility.hideSoftKeyboardByView(v, mContext));

        // Only an item pick changes IdAnagrafica. Text typed without picking leaves the previous
        // id in place.
        sp_controparte.setOnItemClickListener((parent, view1, position, id) -> {
            VM_Anagrafica anagrafica = (VM_Anagrafica) parent.getAdapter().getItem(position);
            IdAnagrafica = anagrafica.getId_anagrafica();
        });
        sp_controparte.setOnClickListener(v -> GlobalUtility.hideSoftKeyboardByView(v, mContext));
        sp_controparte.setOnFocusChangeListener((v, hasFocus) -> GlobalUtility.hideSoftKeyboardByView(v, mContext));

        // Same rule as the counterparty field: the account id changes only when an item is picked.
        sp_conto.setOnItemClickListener((parent, view1, position, id) -> {
            VM_Conti conto = (VM_Conti) parent.getAdapter().getItem(position);
            IdConto = conto.getId_conto();
        });
        sp_conto.setOnClickListener(v -> GlobalUtility.hideSoftKeyboardByView(v, mContext));
        sp_conto.setOnFocusChangeListener((v, hasFocus) -> GlobalUtility.hideSoftKeyboardByView(v, mContext));

        // Validation requires only a non-empty description. Zero ids and empty amounts are
        // accepted and sent.
        btn_aggiorna.setOnClickListener(v -> {
            GlobalUtility.hideSoftKeyboard(mActivity);
            String operazione = String.valueOf(et_operazione.getText());
            if (GlobalUtility.IsNullOrEmpty(operazione)) {
                GlobalUtility.showAlertDialogButtonClicked(mActivity, getResources().getString(R.string.campi_contrassegnati_asterisco_obbligatori));
            } else {
                // Applied whether data came from the transaction or from the picker, which already
                // zeroes hours, minutes and seconds.
                data = GlobalUtility.removeTime(data);
                BigDecimal nEntrate;
                BigDecimal nUscite;

                try {
                    // abs() drops the sign, because the direction comes from which field the value
                    // is in: "-12.50" typed in entrate is saved as 12.50. Empty or non-numeric
                    // text becomes 0. This includes the "" left after an Entrata or Uscita
                    // category clears the other field. A decimal comma is read as the dot
                    // BigDecimal needs, so "12,50" gives 12.50.
                    nEntrate = new BigDecimal(String.valueOf(et_entrate.getText()).replace(',', '.')).abs();
                } catch (NumberFormatException e) {
                    // Text with a thousands separator, such as 1.234,56, becomes 1.234.56 after
                    // the comma swap. BigDecimal rejects that, so it also ends up here as zero.
                    nEntrate = BigDecimal.ZERO;
                }
                try {
                    // Same parsing and sign handling as entrate. A field cleared by an Entrata
                    // category gives 0 here.
                    nUscite = new BigDecimal(String.valueOf(et_uscite.getText()).replace(',', '.')).abs();
                } catch (NumberFormatException e) {
                    nUscite = BigDecimal.ZERO;
                }

                // The edits are written into the same object received through the arguments, which
                // HttpRequestUpdateTransazione then sends. The back action in the menu also passes
                // this object on, so it carries the values of the last confirm click.
                transazione.setData(data);
                transazione.setId_anagrafica(IdAnagrafica);
                transazione.setId_conto(IdConto);
                transazione.setId_categoria(IdCategoriaTransazione);
                transazione.setOperazione(operazione);
                transazione.setEntrate(nEntrate);
                transazione.setUscite(nUscite);
                // The archive id comes from GlobalUtility.IdArchivio at save time, not from the
                // transaction as it was loaded.
                transazione.setId_archivio(GlobalUtility.IdArchivio);

                try {
                    // Returns at once. The loading dialog, the result and the navigation are all
                    // handled inside HttpRequestUpdateTransazione.
                    new HttpRequestUpdateTransazione(transazione).StartThread();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        });

    }

    private void SetupMenu() {
        // Called from onViewCreated, when the fragment is attached, so requireActivity returns the
        // host activity.
        MenuHost requireMenuHost = requireActivity();
        MenuProvider menuProvider = new MenuProvider() {
            @Override
            public void onCreateMenu(@NonNull Menu menu, @NonNull MenuInflater menuInflater) {
                // Clearing first removes any items other providers already put in the shared
                // activity menu, so only this screen's items show.
                menu.clear();
                menuInflater.inflate(R.menu.fragment_menu_transazioni_modifica, menu);
            }

            @Override
            public boolean onMenuItemSelected(@NonNull MenuItem menuItem) {
                // A menu event can arrive while the fragment is being removed. Returning false
                // reports the item as not handled.
                if (!isAdded()) {
                    return false;
                }

                if (menuItem.getItemId() == R.id.menu_indietro) {
                    // Vai al fragment delle transazioni info
                    FragmentTransazioniInfo transazioniInfoFragment = new FragmentTransazioniInfo();
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("Transazione", transazione);
                    transazioniInfoFragment.setArguments(bundle);
                    FragmentTransaction transaction = getParentFragmentManager().beginTransaction();
                    transaction.setReorderingAllowed(true);
                    transaction.setCustomAnimations(android.R.animator.fade_in, android.R.animator.fade_out);
                    transaction.replace(R.id.nav_host_fragment, transazioniInfoFragment);
                    // The replace is kept off the back stack, so the system back action does not
                    // reverse it.
                    transaction.disallowAddToBackStack();
                    transaction.commit();
                    return true;
                }

                return false;
            }
        };

        // Tying the provider to the view lifecycle removes it automatically when the view is
        // destroyed, so menus from replaced screens do not pile up.
        requireMenuHost.addMenuProvider(menuProvider, getViewLifecycleOwner());
    }

    /**
     * Starts the counterparty load. The id is the entry to show as selected once the list arrives.
     * Exceptions from starting the thread are only logged.
     */
    private void CaricaAnagrafica(int id_anagrafica_sel) {
        try {
            new HttpRequestAnagrafica(id_anagrafica_sel).StartThread();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts the account load with id_conto_sel as the entry to select. It is also called with 0
     * after a new account is saved.
     */
    private void CaricaConti(int id_conto_sel) {
        try {
            new HttpRequestConti(id_conto_sel).StartThread();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts the category load with id_categoria_sel as the entry to select. It is also called
     * with 0 after a new category is saved.
     */
    private void CaricaCategorie(int id_categoria_sel) {
        try {
            new HttpRequestCategorie(id_categoria_sel).StartThread();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Wires the three sidebar buttons that create a counterparty, a transaction category or an
     * account in a dialog. Each successful save reloads the matching dropdown on this screen and
     * resets its id to 0, so the new entry is not selected automatically.
     */
    private void SidebarLink(View myFragmentView) {
        Button btn_nuova_anagrafica = myFragmentView.findViewById(R.id.btn_nuova_anagrafica);
        Button btn_nuova_categoria = myFragmentView.findViewById(R.id.btn_nuova_categoria);
        Button btn_nuovo_conto = myFragmentView.findViewById(R.id.btn_nuovo_conto);
        // Single-element arrays so the lambdas can write to them, since captured locals must be
        // effectively final. Each opening of a dialog starts with no category picked.
        Integer[] IdCategoriaSelezionata = new Integer[]{0};
        Integer[] IdCategoriaContoSelezionata = new Integer[]{0};

        // Each click builds a fresh dialog and view, so the fields start empty. The id array is
        // reset because it outlives the dialog.
        btn_nuova_anagrafica.setOnClickListener(v -> {
            IdCategoriaSelezionata[0] = 0;
            // Inflated with a null parent because the dialog hosts the view, not an existing view
            // hierarchy.
            View dialogView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_nuova_anagrafica, null);
            AlertDialog.Builder alertBuilder = new AlertDialog.Builder(mContext);
            alertBuilder.setCancelable(true);
            alertBuilder.setView(dialogView);
            AlertDialog dialog = alertBuilder.create();
            dialog.show();

            final ProgressBar pb_categorie = dialogView.findViewById(R.id.pb_categorie);
            final EditText et_codice = dialogView.findViewById(R.id.et_codice);
            final EditText et_denominazione = dialogView.findViewById(R.id.et_denominazione);
            final AutoCompleteTextView sp_categoria = dialogView.findViewById(R.id.sp_categoria);
            Button btn_conferma = dialogView.findViewById(R.id.btn_conferma);
            Button btn_annulla = dialogView.findViewById(R.id.btn_annulla);

            // The dialog's own category dropdown is filled asynchronously by
            // HttpRequestCategorieAnagrafica. That loader selects nothing, so the id stays 0 until
            // the user picks.
            CaricaCategorieAnagrafica(sp_categoria, pb_categorie);
            sp_categoria.setOnItemClickListener((parent, view1, position, id) -> {
                VM_AnagraficaCategorie categoriaAnagrafica = (VM_AnagraficaCategorie) parent.getAdapter().getItem(position);
                IdCategoriaSelezionata[0] = categoriaAnagrafica.getId_categoria();
            });
            sp_categoria.setOnClickListener(v1 -> GlobalUtility.hideSoftKeyboardByView(v1, mContext));
            sp_categoria.setOnFocusChangeListener((v1, hasFocus) -> GlobalUtility.hideSoftKeyboardByView(v1, mContext));

            // Code, name and a category pick are all required. If any is missing, the
            // mandatory-fields alert is shown and the dialog stays open.
            btn_conferma.setOnClickListener(v1 -> {
                // Click sul pulsante di conferma
                String nCodice = String.valueOf(et_codice.getText());
                String nDenominazione = String.valueOf(et_denominazione.getText());
                int nIdCategoria = IdCategoriaSelezionata[0];

                if (GlobalUtility.IsNullOrEmpty(nCodice) || GlobalUtility.IsNullOrEmpty(nDenominazione) || nIdCategoria == 0) {
                    // Mostra un messaggio di avviso e interrompi l'operazione
                    GlobalUtility.showAlertDialogButtonClicked(mActivity, getResources().getString(R.string.campi_contrassegnati_asterisco_obbligatori));
                    return;
                }
                VM_Anagrafica nAnagrafica = new VM_Anagrafica();
                nAnagrafica.setId_anagrafica(0); // Inserimento di una nuova anagrafica
                nAnagrafica.setId_categoria(nIdCategoria);
                nAnagrafica.setId_archivio(GlobalUtility.IdArchivio);
                nAnagrafica.setCodice(nCodice);
                nAnagrafica.setDenominazione(nDenominazione);

                try {
                    // Saving takes two steps. The code is first checked for uniqueness in the
                    // current archive, and only a passing check starts HttpRequestSalvaAnagrafica,
                    // which also dismisses this dialog.
                    new HttpRequestControllaCodiceUtente(nAnagrafica, dialog).StartThread();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });
            // Cancelling only closes the dialog. A category load still running for it finishes and
            // fills a dropdown that is no longer shown.
            btn_annulla.setOnClickListener(v1 -> {
                // Click sul pulsante di annullamento
                dialog.dismiss();
            });
        });


        // An anonymous class rather than a lambda, so it can hold tipologiaScelta as a field. The
        // field is recomputed on every confirm click, so a value from an earlier dialog never
        // carries over.
        btn_nuova_categoria.setOnClickListener(new View.OnClickListener() {
            private String tipologiaScelta = null;

            @Override
            public void onClick(View v) {
                View dialogView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_nuova_categoria, null);
                AlertDialog.Builder alertBuilder = new AlertDialog.Builder(mContext);
                alertBuilder.setCancelable(true);
                alertBuilder.setView(dialogView);
                AlertDialog dialog = alertBuilder.create();
                dialog.show();

                final EditText et_nome = dialogView.findViewById(R.id.et_nome);
                final RadioButton rb_uscita = dialogView.findViewById(R.id.rb_uscita);
                final RadioButton rb_entrata = dialogView.findViewById(R.id.rb_entrata);
                final RadioButton rb_ibrida = dialogView.findViewById(R.id.rb_ibrida);
                Button btn_conferma = dialogView.findViewById(R.id.btn_conferma);
                Button btn_annulla = dialogView.findViewById(R.id.btn_annulla);

                // A name and a type radio button are required. Each type maps to the same
                // GlobalUtility constant that the category listener in onViewCreated compares
                // against.
                btn_conferma.setOnClickListener(v1 -> {
                    try {
                        String nNome = String.valueOf(et_nome.getText());

                        // Ottieni il valore del radio button selezionato
                        if (rb_entrata.isChecked()) {
                            tipologiaScelta = GlobalUtility.Entrata;
                        } else if (rb_uscita.isChecked()) {
                            tipologiaScelta = GlobalUtility.Uscita;
                        } else if (rb_ibrida.isChecked()) {
                            tipologiaScelta = GlobalUtility.Ibrida;
                        } else {
                            tipologiaScelta = null;
                        }

                        // With no radio button checked, tipologiaScelta is null, and IsNullOrEmpty
                        // catches that case together with an empty name.
                        if (GlobalUtility.IsNullOrEmpty(nNome) || GlobalUtility.IsNullOrEmpty(tipologiaScelta)) {
                            // Mostra un messaggio di avviso e interrompi l'operazione
                            GlobalUtility.showAlertDialogButtonClicked(mActivity, getResources().getString(R.string.campi_contrassegnati_asterisco_obbligatori));
                            return;
                        }

                        VM_TransazioniCategorie transazioniCategorie = new VM_TransazioniCategorie();
                        transazioniCategorie.setId_categoria(0); // Insert nuovo
                        transazioniCategorie.setId_archivio(GlobalUtility.IdArchivio);
                        transazioniCategorie.setNome(nNome);
                        transazioniCategorie.setTipologia(tipologiaScelta);

                        // Here a failure to start the request is shown to the user. The
                        // counterparty and account dialogs only log such a failure.
                        try {
                            new HttpRequestSalvaCategoria(transazioniCategorie, dialog).StartThread();
                        } catch (Exception e) {
                            GlobalUtility.showAlertDialogButtonClicked(mActivity, e.getMessage());
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                });
                btn_annulla.setOnClickListener(v1 -> {
                    dialog.dismiss();
                });
            }
        });

        // Same pattern as the counterparty dialog: a fresh view on every click and a category id
        // reset to 0 because the array outlives each dialog.
        btn_nuovo_conto.setOnClickListener(v -> {
            IdCategoriaContoSelezionata[0] = 0;
            View dialogView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_nuovo_conto, null);
            AlertDialog.Builder alertBuilder = new AlertDialog.Builder(mContext);
            alertBuilder.setCancelable(true);
            alertBuilder.setView(dialogView);
            AlertDialog dialog = alertBuilder.create();
            dialog.show();

            final ProgressBar pb_categorie = dialogView.findViewById(R.id.pb_categorie);
            final EditText et_nome = dialogView.findViewById(R.id.et_nome);
            final AutoCompleteTextView sp_categoria = dialogView.findViewById(R.id.sp_categoria);
            final EditText et_saldo_iniziale = dialogView.findViewById(R.id.et_saldo_iniziale);
            final EditText et_note = dialogView.findViewById(R.id.et_note);
            Button btn_conferma = dialogView.findViewById(R.id.btn_conferma);
            Button btn_annulla = dialogView.findViewById(R.id.btn_annulla);

            // Fills the account-category dropdown of this dialog. The id stays 0 until an item is
            // picked.
            CaricaCategorieConto(sp_categoria, pb_categorie);
            sp_categoria.setOnItemClickListener((parent, view1, position, id) -> {
                VM_ContiCategorie contiCategorie = (VM_ContiCategorie) parent.getAdapter().getItem(position);
                IdCategoriaContoSelezionata[0] = contiCategorie.getId_categoria();
            });
            sp_categoria.setOnClickListener(v1 -> GlobalUtility.hideSoftKeyboardByView(v1, mContext));
            sp_categoria.setOnFocusChangeListener((v1, hasFocus) -> GlobalUtility.hideSoftKeyboardByView(v1, mContext));

            // Name and category are required. Notes may be empty, and the opening balance falls
            // back to zero.
            btn_conferma.setOnClickListener(v1 -> {
                // Click sul pulsante di conferma
                try {
                    String nNome = String.valueOf(et_nome.getText());
                    String nNote = String.valueOf(et_note.getText());
                    int nIdCategoria = IdCategoriaContoSelezionata[0];
                    BigDecimal nSaldoIniziale;


                    if (GlobalUtility.IsNullOrEmpty(nNome) || nIdCategoria == 0) {
                        // Mostra un messaggio di avviso e interrompi l'operazione
                        GlobalUtility.showAlertDialogButtonClicked(mActivity, getResources().getString(R.string.campi_contrassegnati_asterisco_obbligatori));
                        return;
                    }

                    try {
                        // Unlike the amounts, no abs() is applied, so a negative opening balance
                        // such as -100,00 is kept as -100.00. Empty or non-numeric text gives
                        // zero.
                        nSaldoIniziale = new BigDecimal(String.valueOf(et_saldo_iniziale.getText()).replace(',', '.'));
                    } catch (NumberFormatException e) {
                        nSaldoIniziale = BigDecimal.ZERO;
                    }

                    VM_Conti conto = new VM_Conti();
                    conto.setId_conto(0); // Creo
                    conto.setId_categoria(nIdCategoria);
                    conto.setId_archivio(GlobalUtility.IdArchivio);
                    conto.setNome(nNome);
                    conto.setSaldo_iniziale(nSaldoIniziale);
                    conto.setNote(nNote);

                    // Called inside the outer try, so an exception while starting it is logged and
                    // the dialog stays open.
                    new HttpRequestSalvaConto(conto, dialog).StartThread();

                } catch (Exception e) {
                    e.printStackTrace();
                }
            });
            btn_annulla.setOnClickListener(v1 -> {
                // Click sul pulsante di annullamento
                dialog.dismiss();
            });
        });
    }

    /**
     * Fills a dialog's dropdown. The views are passed in because each dialog inflates its own.
     */
    private void CaricaCategorieAnagrafica(AutoCompleteTextView sp_categoria, ProgressBar pb_categorie) {
        try {
            new HttpRequestCategorieAnagrafica(sp_categoria, pb_categorie).StartThread();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same as CaricaCategorieAnagrafica, for the account-category dropdown of the new-account
     * dialog.
     */
    private void CaricaCategorieConto(AutoCompleteTextView sp_categoria, ProgressBar pb_categorie) {
        try {
            new HttpRequestCategorieConti(sp_categoria, pb_categorie).StartThread();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Static so the fragment manager can recreate it through its no-argument constructor. For that
     * reason it reaches the fragment only through the static data and tv_data fields.
     */
    public static class DatePickerData extends DialogFragment implements DatePickerDialog.OnDateSetListener {
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Utilizzo la data corrente come data predefinita nel dialog
            Calendar c = Calendar.getInstance();
            int year = c.get(Calendar.YEAR);
            int month = c.get(Calendar.MONTH);
            int day = c.get(Calendar.DAY_OF_MONTH);

            // Crea una nuova istanza di DatePickerDialog e la restituisce
            return new DatePickerDialog(getActivity(), this, year, month, day);
        }

        /**
         * DatePicker months are zero-based like Calendar.MONTH, so month is passed as it is.
         * Picking 15 March gives month 2, and c.set(Calendar.MONTH, 2) means March.
         */
        @Override
        public void onDateSet(DatePicker view, int year, int month, int day) {
            // Creo un oggetto Date per tenere la data scelta
            Calendar c = Calendar.getInstance();
            c.set(Calendar.YEAR, year);
            c.set(Calendar.MONTH, month);
            c.set(Calendar.DAY_OF_MONTH, day);

            // Imposta ore, minuti e secondi a 00:00:00
            c.set(Calendar.HOUR_OF_DAY, 0);
            c.set(Calendar.MINUTE, 0);
            c.set(Calendar.SECOND, 0);

            // Writes the shared static date that the update handler reads later. The label is then
            // refreshed in the same format that onViewCreated uses.
            data = c.getTime();
            // Visualizza la data nel TextView del fragment
            tv_data.setText(GlobalUtility.getDateLocalFromDate(data));
        }
    }

    /**
     * Loads every counterparty, puts a placeholder with id 0 first, and shows the entry whose id
     * equals id_anagrafica_sel. A null list is treated as an authorization failure.
     */
    private class HttpRequestAnagrafica {
        private final int id_anagrafica_sel;
        /**
         * Written on the worker thread and read in the posted UI callback, which is queued only
         * after the assignment.
         */
        private List<VM_Anagrafica> listaAnagrafica;

        public HttpRequestAnagrafica(int id_anagrafica_sel) {
            this.id_anagrafica_sel = id_anagrafica_sel;
        }

        public void StartThread() {
            // Shown on the UI thread before the thread starts and hidden in the callback. If the
            // fragment is no longer added, the callback returns before touching it.
            pb_anagrafica.setVisibility(View.VISIBLE);  //Attivo la ProgressBar
            Thread thread = new Thread(() -> {
                listaAnagrafica = new VM_AnagraficaModel().findAll();
                mActivity.runOnUiThread(() -> {
                    // The request may finish after the user has left the screen. getResources and
                    // getContext below need an attached fragment.
                    if (!isAdded()) return;
                    pb_anagrafica.setVisibility(View.GONE); //Disattivo la ProgressBar
                    if (listaAnagrafica != null) {
                        VM_Anagrafica selezionare = new VM_Anagrafica();
                        selezionare.setId_anagrafica(0);
                        selezionare.setId_categoria(0);
                        selezionare.setDenominazione(getResources().getString(R.string.selezionare));
                        // The placeholder goes at index 0, so a selection id of 0, as after
                        // creating a new counterparty, shows the placeholder text.
                        listaAnagrafica.add(0, selezionare);
                        ArrayAdapter<VM_Anagrafica> adapterAnagrafica = new ArrayAdapter<>(getContext(), R.layout.spinner_item, listaAnagrafica);
                        adapterAnagrafica.setDropDownViewResource(R.layout.spinner_dropdown);
                        sp_controparte.setAdapter(adapterAnagrafica);

                        // Linear search by id in which the first match wins. If no entry has the
                        // id, the field keeps its current text while IdAnagrafica still holds that
                        // id.
                        for (int i = 0; i < adapterAnagrafica.getCount(); i++) {
                            VM_Anagrafica anagrafica = adapterAnagrafica.getItem(i);
                            if (anagrafica.getId_anagrafica() == id_anagrafica_sel) {
                                // Passing false sets the text without filtering, so the dropdown
                                // does not pop open. The text shown is the item's toString(),
                                // which ArrayAdapter also uses for the rows.
                                sp_controparte.setText(adapterAnagrafica.getItem(i).toString(), false);
                                break; // Esci dal ciclo una volta trovato
                            }
                        }
                    } else {
                        // A null from findAll is the only failure signal this loader checks.
                        GlobalUtility.AccessoNonAutorizzato(mContext);  //Non autorizzato
                    }
                });
            });

            thread.start();
        }
    }

    /**
     * Same flow as HttpRequestAnagrafica for accounts, filling sp_conto and matching on id_conto.
     */
    private class HttpRequestConti {
        private final int id_conto_sel;
        private List<VM_Conti> listaConti;

        public HttpRequestConti(int id_conto_sel) {
            this.id_conto_sel = id_conto_sel;
        }

        public void StartThread() {
            pb_conto.setVisibility(View.VISIBLE); //Attivo la ProgressBar
            Thread thread = new Thread(() -> {
                listaConti = new VM_ContiModel().findAll();
                mActivity.runOnUiThread(() -> {
                    if (!isAdded()) return;
                    pb_conto.setVisibility(View.GONE); //Disattivo la ProgressBar
                    if (listaConti != null) {
                        VM_Conti selezionare = new VM_Conti();
                        selezionare.setId_conto(0);
                        selezionare.setId_categoria(0);
                        selezionare.setNome(getResources().getString(R.string.selezionare));
                        listaConti.add(0, selezionare);
                        ArrayAdapter<VM_Conti> adapterConti = new ArrayAdapter<>(getContext(), R.layout.spinner_item, listaConti);
                        adapterConti.setDropDownViewResource(R.layout.spinner_dropdown);
                        sp_conto.setAdapter(adapterConti);

                        for (int i = 0; i < adapterConti.getCount(); i++) {
                            VM_Conti conto = adapterConti.getItem(i);
                            if (conto.getId_conto() == id_conto_sel) {
                                sp_conto.setText(adapterConti.getItem(i).toString(), false);
                                break; // Esci dal ciclo una volta trovato
                            }
                        }

                    } else {
                        GlobalUtility.AccessoNonAutorizzato(mContext);  //Non autorizzato
                    }
                });
            });
            thread.start();
        }
    }

    /**
     * Same flow for transaction categories. Selecting the matching entry here does not fire the
     * item listener, so the amount fields keep their current enabled state.
     */
    private class HttpRequestCategorie {
        private final int id_categoria_sel;
        private List<VM_TransazioniCategorie> listaTransazioniCategorie;

        public HttpRequestCategorie(int id_categoria_sel) {
            this.id_categoria_sel = id_categoria_sel;
        }

        public void StartThread() {
            pb_categoria.setVisibility(View.VISIBLE); //Attivo la ProgressBar
            Thread thread = new Thread(() -> {
                listaTransazioniCategorie = new VM_TransazioniCategorieModel().findAll();

                mActivity.runOnUiThread(() -> {
                    if (!isAdded()) return;
                    pb_categoria.setVisibility(View.GONE); //Disattivo la ProgressBar
                    if (listaTransazioniCategorie != null) {
                        VM_TransazioniCategorie selezionare = new VM_TransazioniCategorie();
                        selezionare.setId_categoria(0);
                        selezionare.setNome(getResources().getString(R.string.selezionare));
                        listaTransazioniCategorie.add(0, selezionare);
                        ArrayAdapter<VM_TransazioniCategorie> adapterCategorie = new ArrayAdapter<>(getContext(), R.layout.spinner_item, listaTransazioniCategorie);
                        adapterCategorie.setDropDownViewResource(R.layout.spinner_dropdown);
                        sp_categoria.setAdapter(adapterCategorie);

                        for (int i = 0; i < adapterCategorie.getCount(); i++) {
                            VM_TransazioniCategorie categoria = adapterCategorie.getItem(i);
                            if (categoria.getId_categoria() == id_categoria_sel) {
                                sp_categoria.setText(adapterCategorie.getItem(i).toString(), false);
                                break; // Esci dal ciclo una volta trovato
                            }
                        }
                    } else {
                        GlobalUtility.AccessoNonAutorizzato(mContext);  //Non autorizzato
                    }
                });
            });
            thread.start();
        }
    }

    /**
     * Fills a dialog's counterparty-category dropdown. Unlike the main loaders it takes no id and
     * preselects nothing.
     */
    private class HttpRequestCategorieAnagrafica {
        private final AutoCompleteTextView sp_categoria;
        @NonNull private final ProgressBar pb_categorie;
        private List<VM_AnagraficaCategorie> listaAnagraficaCategorie;

        public HttpRequestCategorieAnagrafica(AutoCompleteTextView sp_categoria, @NonNull ProgressBar pb_categorie) {
            this.sp_categoria = sp_categoria;
            this.pb_categorie = pb_categorie;
        }

        public void StartThread() {
            pb_categorie.setVisibility(View.VISIBLE); //Attivo la ProgressBar
            Thread thread = new Thread(() -> {
                listaAnagraficaCategorie = new VM_AnagraficaCategorieModel().findAll();
                mActivity.runOnUiThread(() -> {
                    // Drops the result if the fragment was removed, even when the dialog that owns
                    // these views is still open.
                    if (!isAdded()) return;
                    pb_categorie.setVisibility(View.GONE); //Disattivo la ProgressBar
                    if (listaAnagraficaCategorie != null) {
                        VM_AnagraficaCategorie selezionare = new VM_AnagraficaCategorie();
                        selezionare.setId_categoria(0);
                        selezionare.setNome(getResources().getString(R.string.selezionare));
                        listaAnagraficaCategorie.add(0, selezionare);
                        ArrayAdapter<VM_AnagraficaCategorie> adapterCategorie = new ArrayAdapter<>(getContext(), R.layout.spinner_item, listaAnagraficaCategorie);
                        adapterCategorie.setDropDownViewResource(R.layout.spinner_dropdown);
                        sp_categoria.setAdapter(adapterCategorie);
                    } else {
                        GlobalUtility.AccessoNonAutorizzato(mContext);  //Non autorizzato
                    }
                });
            });
            thread.start();
        }
    }

    /**
     * Same as HttpRequestCategorieAnagrafica, for account categories in the new-account dialog.
     */
    private class HttpRequestCategorieConti {
        private final AutoCompleteTextView sp_categoria;
        @NonNull private final ProgressBar pb_categorie;
        private List<VM_ContiCategorie> listaContiCategorie;

        public HttpRequestCategorieConti(AutoCompleteTextView sp_categoria, @NonNull ProgressBar pb_categorie) {
            this.sp_categoria = sp_categoria;
            this.pb_categorie = pb_categorie;
        }

        public void StartThread() {
            pb_categorie.setVisibility(View.VISIBLE); //Attivo la ProgressBar
            Thread thread = new Thread(() -> {
                listaContiCategorie = new VM_ContiCategorieModel().findAll();
                mActivity.runOnUiThread(() -> {
                    if (!isAdded()) return;
                    pb_categorie.setVisibility(View.GONE); //Disattivo la ProgressBar
                    if (listaContiCategorie != null) {
                        VM_ContiCategorie selezionare = new VM_ContiCategorie();
                        selezionare.setId_categoria(0);
                        selezionare.setNome(getResources().getString(R.string.selezionare));
                        listaContiCategorie.add(0, selezionare);
                        ArrayAdapter<VM_ContiCategorie> adapterCategorieConti = new ArrayAdapter<>(getContext(), R.layout.spinner_item, listaContiCategorie);
                        adapterCategorieConti.setDropDownViewResource(R.layout.spinner_dropdown);
                        sp_categoria.setAdapter(adapterCategorieConti);
                    } else {
                        GlobalUtility.AccessoNonAutorizzato(mContext);  //Non autorizzato
                    }
                });
            });
            thread.start();
        }
    }

    /**
     * Creates a transaction category off the UI thread. In TestMode a limit check runs first. When
     * that check reports the limit reached, create is skipped and the demo-limit message is shown
     * instead of the generic failure.
     */
    private class HttpRequestSalvaCategoria {
        private final VM_TransazioniCategorie transazioneCategoria;
        /**
         * Written on the worker thread and read in the UI callback. It tells a demo-limit refusal
         * apart from a failed create, since both leave result false.
         */
        Boolean limiteSuperatoDemoVersion = false;
        private final AlertDialog dialog;
        private Boolean result;

        public HttpRequestSalvaCategoria(VM_TransazioniCategorie transazioneCategoria, AlertDialog dialog) {
            this.transazioneCategoria = transazioneCategoria;
            this.dialog = dialog;
        }

        public void StartThread() {
            Thread thread = new Thread(() -> {
                VM_TransazioniCategorieModel model = new VM_TransazioniCategorieModel();
                if (GlobalUtility.TestMode) {
                    limiteSuperatoDemoVersion = model.LimiteInserimentiSuperatoCategorieTransazioni();
                }
                if (!limiteSuperatoDemoVersion) {
                    result = model.create(transazioneCategoria);
                } else {
                    result = false;
                }

                // On success the dialog closes. On failure it stays open, so the user can retry or
                // cancel.
                mActivity.runOnUiThread(() -> {
                    if (!isAdded()) return;
                    if (result) {
                        dialog.dismiss(); // Chiudi la finestra di dialogo
                        Toast.makeText(getContext(), getResources().getString(R.string.operazione_corretta), Toast.LENGTH_SHORT).show();
                        // Reloads with id 0, so the field shows the placeholder, and
                        // IdCategoriaTransazione matches it until the user picks again.
                        IdCategoriaTransazione = 0;
                        CaricaCategorie(0);
                    } else {
                        if (limiteSuperatoDemoVersion) {
                            GlobalUtility.showAlertDialogButtonClicked(getContext(), getResources().getString(R.string.limite_versione_demo));
                        } else {
                            GlobalUtility.AccessoNonAutorizzato(mContext);   //Non autorizzato
                        }
                    }
                });

            });
            thread.start();
        }
    }

    /**
     * Same flow as HttpRequestSalvaCategoria for accounts, using LimiteSuperatoConti for the
     * TestMode check.
     */
    private class HttpRequestSalvaConto {
        private final VM_Conti conto;
        private final AlertDialog dialog;
        Boolean limiteSuperatoDemoVersion = false;
        private boolean result;

        public HttpRequestSalvaConto(VM_Conti conto, AlertDialog dialog) {
            this.conto = conto;
            this.dialog = dialog;
        }

        public void StartThread() {
            Thread thread = new Thread(() -> {
                VM_ContiModel model = new VM_ContiModel();
                if (GlobalUtility.TestMode) {
                    limiteSuperatoDemoVersion = model.LimiteSuperatoConti();
                }
                if (!limiteSuperatoDemoVersion) {
                    result = model.create(conto);
                } else {
                    result = false;
                }

                mActivity.runOnUiThread(() -> {
                    if (!isAdded()) return;
                    if (result) {
                        // The null check also allows a caller that has no dialog. The sidebar
                        // passes the dialog it created.
                        if (dialog != null) {
                            dialog.dismiss(); // Chiudi la finestra di dialogo
                        }
                        Toast.makeText(getContext(), getResources().getString(R.string.operazione_corretta), Toast.LENGTH_SHORT).show();
                        // Reloads with id 0, so the field shows the placeholder, and IdConto matches
                        // it until the user picks again.
                        IdConto = 0;
                        CaricaConti(0);
                    } else {
                        if (limiteSuperatoDemoVersion) {
                            GlobalUtility.showAlertDialogButtonClicked(getContext(), getResources().getString(R.string.limite_versione_demo));
                        } else {
                            GlobalUtility.AccessoNonAutorizzato(mContext);   //Non autorizzato
                        }
                    }
                });

            });
            thread.start();
        }
    }

    /**
     * Asks the server whether the code is free in the current archive before a counterparty is
     * saved. The quotes are stripped from the reply string first. An empty reply or success
     * continues to HttpRequestSalvaAnagrafica, codice esistente shows a duplicate-code alert and
     * keeps the dialog open, any other text is shown as the message, and null counts as an
     * authorization failure.
     */
    private class HttpRequestControllaCodiceUtente {
        private final VM_Anagrafica anagrafica;
        private final AlertDialog dialog;
        private String result;

        public HttpRequestControllaCodiceUtente(VM_Anagrafica nAnagrafica, AlertDialog dialog) {
            this.anagrafica = nAnagrafica;
            this.dialog = dialog;
        }

        public void StartThread() {
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    VM_AnagraficaModel model = new VM_AnagraficaModel();
                    // The record id is passed too. New records use 0, as set in the sidebar
                    // dialog.
                    result = model.checkCodiceUtente(GlobalUtility.IdArchivio, anagrafica.getId_anagrafica(), anagrafica.getCodice());
                    mActivity.runOnUiThread(() -> {
                        if (!isAdded()) return;
                        if (result != null) {
                            // Removes double quotes anywhere in the text, so a reply of success
                            // wrapped in quotes compares equal to success.
                            result = result.replace("\"", "");
                            if (result.isEmpty() || result.equals("codice esistente") || result.equals("success")) {
                                if (result.equals("codice esistente")) {
                                    GlobalUtility.showAlertDialogButtonClicked(mActivity, "Codice anagrafica già esistente");
                                } else {
                                    // The save starts only after a passing check. The dialog is
                                    // handed on so the save can close it when it succeeds.
                                    new HttpRequestSalvaAnagrafica(anagrafica, dialog).StartThread();
                                }
                            } else {
                                GlobalUtility.showAlertDialogButtonClicked(mActivity, result);
                            }
                        } else {
                            GlobalUtility.AccessoNonAutorizzato(mContext);   //Non autorizzato
                        }
                    });
                }
            });
            thread.start();
        }
    }

    /**
     * Creates the counterparty with the same TestMode limit check and outcome handling as the
     * category and account saves.
     */
    private class HttpRequestSalvaAnagrafica {
        private final VM_Anagrafica anagrafica;
        private final AlertDialog dialog;
        Boolean limiteSuperatoDemoVersion = false;
        private Boolean result;

        public HttpRequestSalvaAnagrafica(VM_Anagrafica nAnagrafica, AlertDialog dialog) {
            this.anagrafica = nAnagrafica;
            this.dialog = dialog;
        }

        public void StartThread() {
            Thread thread = new Thread(() -> {
                VM_AnagraficaModel model = new VM_AnagraficaModel();
                if (GlobalUtility.TestMode) {
                    limiteSuperatoDemoVersion = model.LimiteSuperatoAnagrafica();
                }
                if (!limiteSuperatoDemoVersion) {
                    result = model.create(anagrafica);
                } else {
                    result = false;
                }

                mActivity.runOnUiThread(() -> {
                    if (!isAdded()) return;
                    if (result) {
                        if (dialog != null) {
                            dialog.dismiss(); // Chiudi la finestra di dialogo
                        }
                        Toast.makeText(getContext(), getResources().getString(R.string.operazione_corretta), Toast.LENGTH_SHORT).show();
                        // Reloads with id 0, so the field shows the placeholder, and IdAnagrafica
                        // matches it until the user picks again.
                        IdAnagrafica = 0;
                        CaricaAnagrafica(0);
                    } else {
                        if (limiteSuperatoDemoVersion) {
                            GlobalUtility.showAlertDialogButtonClicked(getContext(), getResources().getString(R.string.limite_versione_demo));
                        } else {
                            GlobalUtility.AccessoNonAutorizzato(mContext);   //Non autorizzato
                        }
                    }
                });

            });
            thread.start();
        }
    }

    /**
     * Sends the edited transaction and, on success, replaces this screen with FragmentTransazioni.
     */
    private class HttpRequestUpdateTransazione {
        private final VM_Transazioni transazione;
        private LoadingDialog dialog;
        private Boolean result;

        public HttpRequestUpdateTransazione(VM_Transazioni transazione) {
            this.transazione = transazione;
        }

        public void StartThread() {
            // The loading dialog is created on the calling thread, which is the UI thread here,
            // and dismissed in the posted callback.
            dialog = new LoadingDialog(getContext());
            dialog.startLoading();
            Thread thread = new Thread(() -> {
                result = new VM_TransazioniModel().update(transazione);
                mActivity.runOnUiThread(() -> {
                    if (!isAdded()) return;
                    dialog.dismissDialog();
                    if (result) {
                        Toast.makeText(getContext(), getResources().getString(R.string.operazione_corretta), Toast.LENGTH_SHORT).show();
                        //Vai al fragment delle transazioni
                        FragmentTransazioni trans = new FragmentTransazioni();
                        Bundle bundle = new Bundle();
                        // The list screen gets an empty Bundle as its arguments rather than none.
                        trans.setArguments(bundle);
                        FragmentTransaction transaction = getParentFragmentManager().beginTransaction();
                        transaction.setReorderingAllowed(true);
                        transaction.setCustomAnimations(android.R.animator.fade_in, android.R.animator.fade_out);
                        transaction.replace(R.id.nav_host_fragment, trans);
                        // Kept off the back stack, so back from the list does not return to this
                        // edit form.
                        transaction.disallowAddToBackStack();
                        // commitAllowingStateLoss lets the replace go through even if the activity
                        // has already saved its state, which can happen because this runs whenever
                        // the network call returns. In that case the change is lost if that saved
                        // state is restored.
                        transaction.commitAllowingStateLoss();
                    } else {
                        GlobalUtility.AccessoNonAutorizzato(mContext);   //Non autorizzato
                    }
                });
            });
            thread.start();
        }
    }
}
