/*
 * Shows a list of VM_ReportConti rows for a chosen month or year, with totals of rows,
 * transactions, entrate, uscite and saldo. At view creation the fields anno and mese take today's
 * month, and VisualizzaDati starts HttpRequest_ReportContiList. That request fetches rows on a
 * background thread and fills the list and totals on the UI thread. The period menu item opens
 * MostraRicerca, whose dialog rewrites anno and mese (13 for the whole year) and triggers a new
 * load. An answer arriving after those fields changed is discarded.
 */
package com.fenbelia.primanotacloud.ui.ReportConti;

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
import com.fenbelia.primanotacloud.Model.VM_ReportConti;
import com.fenbelia.primanotacloud.Model.VM_ReportContiListAdapter;
import com.fenbelia.primanotacloud.Model.VM_ReportContiModel;
import com.fenbelia.primanotacloud.PrimaNota;
import com.fenbelia.primanotacloud.R;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class FragmentReportConti extends Fragment {

    ListView lv_report_conti;
    ProgressBar pb_progress;
    TextView tv_periodo_selezionato;
    TextView tv_totale_conti;
    TextView tv_totale_transazioni;
    TextView tv_totale_entrate;
    TextView tv_totale_uscite;
    TextView tv_totale_saldo;
    /**
     * mese holds 1–12 for a month or 13 for the whole year. Both fields are 0 until onViewCreated
     * and are read by the dialog, the label and every request.
     */
    int anno = 0;
    int mese = 0;

    /**
     * Rebound to the views of the newest dialog on each MostraRicerca call.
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
        this.mActivity = getActivity();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        myFragmentView = inflater.inflate(R.layout.fragment_report_conti, container, false);
        return myFragmentView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The host activity must be a PrimaNota, or this cast throws.
        PrimaNota activity = (PrimaNota) mActivity;
        if (activity != null && activity.getSupportActionBar() != null) {
            activity.getSupportActionBar().setTitle(R.string.frag_title_report_conti);
        }

        // Tied to getViewLifecycleOwner, so the provider is dropped with the view and added again
        // when a new view is created.
        SetupMenu();
        GlobalUtility.hideSoftKeyboard(mActivity);

        pb_progress = myFragmentView.findViewById(R.id.pb_progress);
        lv_report_conti = myFragmentView.findViewById(R.id.lv_report_conti);
        tv_periodo_selezionato = myFragmentView.findViewById(R.id.tv_periodo_selezionato);
        tv_totale_conti = myFragmentView.findViewById(R.id.tv_totale_conti);
        tv_totale_transazioni = myFragmentView.findViewById(R.id.tv_totale_transazioni);
        tv_totale_entrate = myFragmentView.findViewById(R.id.tv_totale_entrate);
        tv_totale_uscite = myFragmentView.findViewById(R.id.tv_totale_uscite);
        tv_totale_saldo = myFragmentView.findViewById(R.id.tv_totale_saldo);

        Calendar cal = Calendar.getInstance();
        anno = cal.get(Calendar.YEAR);
        // Calendar.MONTH starts at 0, so January gives mese 1.
        mese = cal.get(Calendar.MONTH) + 1;
        tv_periodo_selezionato.setText(formatPeriodoSelezionato(mese, anno));

        VisualizzaDati();
    }

    private void SetupMenu() {
        requireActivity().addMenuProvider(new MenuProvider() {
                                              @Override
                                              public void onCreateMenu(Menu menu, MenuInflater menuInflater) {
                                                  menu.clear();
                                                  menuInflater.inflate(R.menu.fragment_menu_report_conti, menu);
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
        // Only an exception thrown while starting the thread is caught here.
        try {
            new HttpRequest_ReportContiList().StartThread();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void MostraRicerca() {

        // Held in an array so the lambdas below can write it. The captured variable itself must
        // stay effectively final.
        final Integer[] MeseSelezionato = {0};

        View layout = LayoutInflater.from(getContext()).inflate(R.layout.dialog_report_conti_ricerca, null);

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

        // Defaults to the shown month, so Visualizza without a new pick reloads the same period.
        MeseSelezionato[0] = mese;

        //Gestione pulsanti
        btn_aggiungi.setOnClickListener(v -> {
            // Adds one to the year typed, e.g. "2023" becomes "2024". Empty or non-numeric text
            // throws in parseInt and is reported by a toast, leaving the text as it was.
            try {
                String year_string = String.valueOf(et_anno.getText());
                int year_modify = Integer.parseInt(year_string);
                year_modify++;
                et_anno.setText(String.valueOf(year_modify));
            } catch (Exception ex) {
                Toast.makeText(getContext(), ex.getMessage(), Toast.LENGTH_LONG).show();
            }
        });

        // Subtracts one the same way, e.g. "2023" becomes "2022".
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

        // MeseSelezionato changes only when an item is tapped in the list; typing in the field
        // leaves it as it was.
        sp_mesi.setOnItemClickListener((AdapterView<?> parent, View view, int position, long id) -> {
            VM_CalendarioMesi selectedItem = (VM_CalendarioMesi) parent.getAdapter().getItem(position);
            MeseSelezionato[0] = selectedItem.getValore();
        });

        // Tapping the month field hides the soft keyboard, as does any focus change below.
        sp_mesi.setOnClickListener(v -> {
            GlobalUtility.hideSoftKeyboardByView(v, mContext);
        });

        sp_mesi.setOnFocusChangeListener((v, hasFocus) -> {
            GlobalUtility.hideSoftKeyboardByView(v, mContext);
        });

        btn_visualizza.setOnClickListener(v -> {
            // A year that fails to parse keeps the previous anno, yet the new month is still
            // applied and the data reloaded.
            try {
                anno = Integer.parseInt(String.valueOf(et_anno.getText()));
            } catch (Exception ex) {
                Toast.makeText(getContext(), ex.getMessage(), Toast.LENGTH_LONG).show();
            }
            // Set before VisualizzaDati because StartThread copies anno and mese at once.
            mese = MeseSelezionato[0];
            dialog.dismiss();

            VisualizzaDati();
            tv_periodo_selezionato.setText(formatPeriodoSelezionato(mese, anno));
        });
    }

    private void CaricaMesi() {
        List<VM_CalendarioMesi> mesi = VM_CalendarioMesi.getCalendario();
        String text_anno_intero = mContext.getResources().getString(R.string.anno_intero);
        // Inserting at index 12 requires a modifiable list with at least 12 entries. The added
        // item has value 13.
        mesi.add(12, new VM_CalendarioMesi(text_anno_intero, 13));

        ArrayAdapter<VM_CalendarioMesi> arrayAdapterMesi = new ArrayAdapter<>(getContext(), R.layout.spinner_item, mesi);
        sp_mesi.setAdapter(arrayAdapterMesi);


        //Impostazione del mese e anno di default nella barra ricerca
        et_anno.setText(String.valueOf(anno));
        // Position mese - 1: mese 1 is index 0, and mese 13 is the whole-year item at index 12.
        VM_CalendarioMesi mese_corrente = arrayAdapterMesi.getItem(mese - 1);
        // false keeps the drop-down from filtering on this text.
        sp_mesi.setText(mese_corrente.toString(), false);
    }

    /**
     * Example: mese 13, anno 2023 yields the R.string.anno text and ": 2023". mese 11, anno 2023
     * yields the R.string.periodo text with the full month name and year in the default locale,
     * e.g. ": November 2023" in English.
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
     * A new instance per VisualizzaDati call, so the ReportConti list belongs to one request, set
     * on its worker thread and read in its UI callback.
     */
    private class HttpRequest_ReportContiList {
        private List<VM_ReportConti> ReportConti;

        public void StartThread() {
            pb_progress.setVisibility(View.VISIBLE);
            // These copies also let the callback tell whether the answer is still for the shown
            // period.
            int meseRichiesto = mese, annoRichiesto = anno;
            Thread thread = new Thread(() -> {
                VM_ReportContiModel vm = new VM_ReportContiModel();
                // Uses the period asked for now; each Visualizza starts a separate thread.
                ReportConti = vm.ReportConti(meseRichiesto, annoRichiesto);

                // The callback runs on the UI thread through the activity kept in onAttach,
                // because views may only be changed there.
                mActivity.runOnUiThread(() -> {
                    // A detached fragment skips the update entirely.
                    if (!isAdded()) return;
                    // An answer for a period no longer chosen is dropped.
                    if (meseRichiesto != mese || annoRichiesto != anno) return;
                    // Reached only for the current period; a stale answer leaves the bar for the
                    // newer request.
                    pb_progress.setVisibility(View.INVISIBLE);
                    // An empty list fills an empty report with zero totals. Only null leads to
                    // AccessoNonAutorizzato.
                    if (ReportConti != null) {
                        lv_report_conti.setAdapter(new VM_ReportContiListAdapter(ReportConti, getContext()));

                        //Ricalcolo i totali
                        int totale_conti = 0;
                        int totale_transazioni = 0;
                        BigDecimal totale_entrate = BigDecimal.ZERO;
                        BigDecimal totale_uscite = BigDecimal.ZERO;
                        BigDecimal totale_saldo = BigDecimal.ZERO;
                        // Example: three rows with saldo of 10.00, -4.50 and 0.25 give 3 rows and
                        // a saldo of 5.75. Sums are in BigDecimal, so no rounding drift.
                        for (int i = 0; i < ReportConti.size(); i++) {
                            totale_conti++;
                            totale_transazioni += ReportConti.get(i).getNumero_transazioni();
                            totale_entrate = totale_entrate.add(ReportConti.get(i).getEntrate());
                            totale_uscite = totale_uscite.add(ReportConti.get(i).getUscite());
                            totale_saldo = totale_saldo.add(ReportConti.get(i).getSaldo());
                        }

                        tv_totale_conti.setText(String.valueOf(totale_conti));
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
