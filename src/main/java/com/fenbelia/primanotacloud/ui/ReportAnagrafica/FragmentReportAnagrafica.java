/*
 * Shows a list of VM_ReportAnagrafiche rows for one month or a whole year, with totals of rows,
 * transactions, entrate, uscite and saldo underneath. onViewCreated sets the period fields anno
 * and mese to today's month and calls VisualizzaDati, which runs HttpRequest_ReportAnagraficheList
 * on a background thread and posts the result back to the UI thread. The menu's period item opens
 * MostraRicerca, whose dialog edits the same two fields (13 meaning the whole year), then reloads
 * and relabels. Each request remembers the period it asked for and drops its answer if those
 * fields have changed since.
 */
package com.fenbelia.primanotacloud.ui.ReportAnagrafica;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.view.MenuProvider;
import androidx.fragment.app.Fragment;

import com.fenbelia.primanotacloud.Model.GlobalUtility;
import com.fenbelia.primanotacloud.Model.VM_CalendarioMesi;
import com.fenbelia.primanotacloud.Model.VM_ReportAnagraficaModel;
import com.fenbelia.primanotacloud.Model.VM_ReportAnagrafiche;
import com.fenbelia.primanotacloud.Model.VM_ReportAnagraficheListAdapter;
import com.fenbelia.primanotacloud.PrimaNota;
import com.fenbelia.primanotacloud.R;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class FragmentReportAnagrafica extends Fragment {

    ListView lv_report_anagrafiche;
    ProgressBar pb_progress;
    TextView tv_periodo_selezionato;
    TextView tv_totale_anagrafiche;
    TextView tv_totale_transazioni;
    TextView tv_totale_entrate;
    TextView tv_totale_uscite;
    TextView tv_totale_saldo;
    /**
     * Period shared by the dialog, the label and each request: mese is 1–12 for a single month or
     * 13 for the whole year. Both stay 0 until onViewCreated sets the current month.
     */
    int anno = 0;
    int mese = 0;

    /**
     * Views of the search dialog, looked up again each time MostraRicerca opens a new dialog, so
     * they refer to the latest one.
     */
    EditText et_anno;
    AutoCompleteTextView sp_mesi;
    Button btn_aggiungi;
    Button btn_sottrai;
    Button btn_visualizza;
    private View myFragmentView;
    private Context mContext;
    private Activity mActivity;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.mContext = context;
        // Kept for the UI-thread callback and for the PrimaNota cast in onViewCreated, which needs
        // the host activity to be a PrimaNota.
        this.mActivity = getActivity();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        myFragmentView = inflater.inflate(R.layout.fragment_report_anagrafica, container, false);
        return myFragmentView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        PrimaNota activity = (PrimaNota) mActivity;
        if (activity != null && activity.getSupportActionBar() != null) {
            activity.getSupportActionBar().setTitle(R.string.frag_title_report_anagrafica);
        }

        // The provider is bound to the view lifecycle owner, so it is removed when this fragment's
        // view is destroyed and added again on each onViewCreated.
        SetupMenu();
        GlobalUtility.hideSoftKeyboard(mActivity);

        // These views must be found before the period label is set and before VisualizzaDati shows
        // pb_progress.
        pb_progress = myFragmentView.findViewById(R.id.pb_progress);
        lv_report_anagrafiche = myFragmentView.findViewById(R.id.lv_report_anagrafiche);
        tv_periodo_selezionato = myFragmentView.findViewById(R.id.tv_periodo_selezionato);
        tv_totale_anagrafiche = myFragmentView.findViewById(R.id.tv_totale_anagrafiche);
        tv_totale_transazioni = myFragmentView.findViewById(R.id.tv_totale_transazioni);
        tv_totale_entrate = myFragmentView.findViewById(R.id.tv_totale_entrate);
        tv_totale_uscite = myFragmentView.findViewById(R.id.tv_totale_uscite);
        tv_totale_saldo = myFragmentView.findViewById(R.id.tv_totale_saldo);

        Calendar cal = Calendar.getInstance();
        anno = cal.get(Calendar.YEAR);
        mese = cal.get(Calendar.MONTH) + 1;
        tv_periodo_selezionato.setText(formatPeriodoSelezionato(mese, anno));

        VisualizzaDati();
    }

    private void SetupMenu() {
        requireActivity().addMenuProvider(new MenuProvider() {
                                              @Override
                                              public void onCreateMenu(Menu menu, MenuInflater menuInflater) {
                                                  // Clearing first removes items already in the menu,
                                                  // leaving only this fragment's entries.
                                                  menu.clear();
                                                  menuInflater.inflate(R.menu.fragment_menu_report_anagrafiche, menu);
                                              }

                                              @Override
                                              public boolean onMenuItemSelected(MenuItem menuItem) {
                                                  // Verifica se il fragment è ancora attivo
                                                  if (!isAdded()) {
                                                      return false;
                                                  }

                                                  // Handle menu item selection
                                                  int id = menuItem.getItemId();
                                                  if (id == R.id.menu_periodo) {
                                                      MostraRicerca();
                                                      return true;
                                                  }
                                                  return false;
                                              }
                                          }
        , getViewLifecycleOwner());
    }

    private void VisualizzaDati() {
        try {
            new HttpRequest_ReportAnagraficheList().StartThread();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void MostraRicerca() {

        // A one-element array lets the listener lambdas change the chosen month, since captured
        // locals must be effectively final.
        final Integer[] MeseSelezionato = {0};

        View layout = LayoutInflater.from(getContext()).inflate(R.layout.dialog_report_anagrafica_ricerca, null);

        AlertDialog.Builder alert = new AlertDialog.Builder(mContext);
        alert.setCancelable(true);
        alert.setView(layout);
        AlertDialog dialog = alert.create();
        dialog.show();

        et_anno = layout.findViewById(R.id.et_anno);
        sp_mesi = layout.findViewById(R.id.sp_mesi);
        btn_aggiungi = layout.findViewById(R.id.btn_aggiungi);
        btn_sottrai = layout.findViewById(R.id.btn_sottrai);
        btn_visualizza = layout.findViewById(R.id.btn_visualizza);

        //Leggo l'elenco dei mesi e li carico nella Spinner
        CaricaMesi();

        // Starts at the current mese, so pressing Visualizza without tapping a month keeps the
        // shown period.
        MeseSelezionato[0] = mese;

        //Gestione pulsanti
        btn_aggiungi.setOnClickListener(v -> {
            // The year text is parsed and raised by one, e.g. 2024 becomes 2025. Empty or
            // non-numeric text makes parseInt throw; the toast then shows its message and the
            // field stays unchanged.
            try {
                String year_string = String.valueOf(et_anno.getText());
                int year_modify = Integer.parseInt(year_string);
                year_modify++;
                et_anno.setText(String.valueOf(year_modify));
            } catch (Exception ex) {
                Toast.makeText(getContext(), ex.getMessage(), Toast.LENGTH_LONG).show();
            }
        });

        // Same as the increment, but lowers the year by one, e.g. 2024 becomes 2023.
        btn_sottrai.setOnClickListener(v -> {
            try {
                String year_string = String.valueOf(et_anno.getText());
                int year_modify = Integer.parseInt(year_string);
                year_modify--;
                et_anno.setText(String.valueOf(year_modify));
            } catch (Exception ex) {
                Toast.makeText(getContext(), ex.getMessage(), Toast.LENGTH_LONG).show();
            }
        });

        // Only tapping a drop-down item changes MeseSelezionato. The appended whole-year item
        // gives 13, which formatPeriodoSelezionato shows as a year alone.
        sp_mesi.setOnItemClickListener((AdapterView<?> parent, View view, int position, long id) -> {
            VM_CalendarioMesi selectedItem = (VM_CalendarioMesi) parent.getAdapter().getItem(position);
            MeseSelezionato[0] = selectedItem.getValore();
        });

        sp_mesi.setOnClickListener(v -> {
            GlobalUtility.hideSoftKeyboardByView(v, mContext);
        });

        // The keyboard is hidden on any focus change, whether gained or lost.
        sp_mesi.setOnFocusChangeListener((v, hasFocus) -> {
            GlobalUtility.hideSoftKeyboardByView(v, mContext);
        });

        btn_visualizza.setOnClickListener(v -> {
            // If the year does not parse, a toast shows the error and anno keeps its old value.
            // mese still takes the chosen month and the reload goes ahead.
            try {
                anno = Integer.parseInt(String.valueOf(et_anno.getText()));
            } catch (Exception ex) {
                Toast.makeText(getContext(), ex.getMessage(), Toast.LENGTH_LONG).show();
            }
            // Both fields must be set before VisualizzaDati, because StartThread copies them when
            // it starts.
            mese = MeseSelezionato[0];
            dialog.dismiss();

            VisualizzaDati();
            tv_periodo_selezionato.setText(formatPeriodoSelezionato(mese, anno));
        });
    }

    private void CaricaMesi() {
        List<VM_CalendarioMesi> mesi = VM_CalendarioMesi.getCalendario();
        String text_anno_intero = mContext.getResources().getString(R.string.anno_intero);
        // Needs the list from getCalendario to be modifiable and to hold at least 12 items. The
        // whole-year entry, value 13, lands at index 12.
        mesi.add(12, new VM_CalendarioMesi(text_anno_intero, 13));

        ArrayAdapter<VM_CalendarioMesi> arrayAdapterMesi = new ArrayAdapter<>(getContext(), R.layout.spinner_item, mesi);
        sp_mesi.setAdapter(arrayAdapterMesi);

        //Impostazione del mese e anno di default nella barra ricerca
        et_anno.setText(String.valueOf(anno));
        // The adapter position is mese - 1: mese 3 selects index 2, and mese 13 selects the
        // whole-year entry added at index 12.
        VM_CalendarioMesi mese_corrente = arrayAdapterMesi.getItem(mese - 1);
        // Passing false sets the text without filtering the drop-down by it.
        sp_mesi.setText(mese_corrente.toString(), false);
    }

    /**
     * Example: mese 13, anno 2024 gives the R.string.anno text followed by ": 2024". mese 3, anno
     * 2024 gives the R.string.periodo text followed by the full month name and year in the default
     * locale, such as ": March 2024" in English.
     */
    private String formatPeriodoSelezionato(int mese, int anno) {
        if (mese == 13) {
            // Mostra solo "Anno: {anno}"
            return String.format(Locale.getDefault(), "%s: %d", getResources().getString(R.string.anno), anno);
        } else {
            // Mostra "Periodo: {mese} {anno}" con il mese sigificativo
            Calendar cal = Calendar.getInstance();
            cal.set(Calendar.YEAR, anno);
            cal.set(Calendar.MONTH, mese - 1); // Calendar.MONTH è zero-based
            cal.set(Calendar.DAY_OF_MONTH, 1); // Imposta il giorno per evitare problemi con l'ultimo giorno del mese

            SimpleDateFormat sdf = new SimpleDateFormat("MMMM yyyy", Locale.getDefault());
            return String.format("%s: %s", getResources().getString(R.string.periodo), sdf.format(cal.getTime()));
        }
    }

    /**
     * Each VisualizzaDati call creates a new instance, so each request has its own
     * ReportAnagrafiche field, written by its worker thread and read in its UI callback.
     */
    private class HttpRequest_ReportAnagraficheList {
        private List<VM_ReportAnagrafiche> ReportAnagrafiche;

        public void StartThread() {
            pb_progress.setVisibility(View.VISIBLE);
            // These copies also serve the staleness check in the UI callback.
            int meseRichiesto = mese, annoRichiesto = anno;
            Thread thread = new Thread(() -> {
                VM_ReportAnagraficaModel vm = new VM_ReportAnagraficaModel();
                // The period asked for now; a later Visualizza starts its own thread with the new
                // values.
                ReportAnagrafiche = vm.ReportAnagrafiche(meseRichiesto, annoRichiesto);

                // Views may only be touched on the UI thread, so the result goes back through the
                // activity captured in onAttach.
                mActivity.runOnUiThread(() -> {
                    // If the fragment has been detached meanwhile, the answer is ignored and no
                    // view is touched.
                    if (!isAdded()) return;
                    // An answer for a period no longer chosen is dropped.
                    if (meseRichiesto != mese || annoRichiesto != anno) return;
                    // A dropped stale answer leaves the progress bar visible, for the newer
                    // request to hide.
                    pb_progress.setVisibility(View.INVISIBLE);
                    // An empty list shows an empty report with all totals at zero. Only null leads
                    // to AccessoNonAutorizzato.
                    if (ReportAnagrafiche != null) {
                        lv_report_anagrafiche.setAdapter(new VM_ReportAnagraficheListAdapter(ReportAnagrafiche, getContext()));

                        //Ricalcolo i totali
                        int totale_anagrafiche = 0;
                        int totale_transazioni = 0;
                        BigDecimal totale_entrate = BigDecimal.ZERO;
                        BigDecimal totale_uscite = BigDecimal.ZERO;
                        BigDecimal totale_saldo = BigDecimal.ZERO;
                        // Example: two rows with 3 and 2 transactions and entrate of 100.00 and
                        // 50.50 give 2 rows, 5 transactions and entrate of 150.50. BigDecimal
                        // keeps the cents exact.
                        for (int i = 0; i < ReportAnagrafiche.size(); i++) {
                            totale_anagrafiche++;
                            totale_transazioni += ReportAnagrafiche.get(i).getNumero_transazioni();
                            totale_entrate = totale_entrate.add(ReportAnagrafiche.get(i).getEntrate());
                            totale_uscite = totale_uscite.add(ReportAnagrafiche.get(i).getUscite());
                            totale_saldo = totale_saldo.add(ReportAnagrafiche.get(i).getSaldo());
                        }

                        tv_totale_anagrafiche.setText(String.valueOf(totale_anagrafiche));
                        tv_totale_transazioni.setText(String.valueOf(totale_transazioni));
                        tv_totale_entrate.setText(GlobalUtility.formatCurrency(totale_entrate));
                        tv_totale_uscite.setText(GlobalUtility.formatCurrency(totale_uscite));
                        tv_totale_saldo.setText(GlobalUtility.formatCurrency(totale_saldo));
                    } else {
                        //Token Scaduto o non autorizzato, rifare il login da capo.
                        GlobalUtility.AccessoNonAutorizzato(mContext);
                    }
                });
            });
            //Avvio il tread per scaricare i dati
            thread.start();
        }
    }
}
