/*
 * Shows a per-category transaction report for one month or a whole year, with summary totals below
 * the list. onViewCreated starts on the current month and calls VisualizzaDati. That runs
 * HttpRequestReportCategorieTransazioniList on a background thread, which fills the ListView and
 * the totals back on the UI thread. The menu's period item opens MostraRicerca, a dialog whose
 * year field and month list change the shared fields anno and mese and then trigger another load.
 * mese runs from 1 to 12 for a single month, and 13 stands for the whole year in both the month
 * list and formatPeriodoSelezionato.
 */
package com.fenbelia.primanotacloud.ui.ReportTransazioniCategorie;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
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
import com.fenbelia.primanotacloud.Model.VM_ReportTransazioniCategorie;
import com.fenbelia.primanotacloud.Model.VM_ReportTransazioniCategorieListAdapter;
import com.fenbelia.primanotacloud.Model.VM_ReportTransazioniCategorieModel;
import com.fenbelia.primanotacloud.PrimaNota;
import com.fenbelia.primanotacloud.R;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class FragmentReportTransazioniCategorie extends Fragment
{
    /**
     * Set in onAttach and used for building dialogs, reading resources and calling the
     * unauthorized-access handler.
     */
    private Context mContext;
    /**
     * Also set in onAttach. It is cast to PrimaNota for the action bar title and used to post
     * report results back to the UI thread.
     */
    private Activity mActivity;
    private View myFragmentView;
    ProgressBar pb_progress;
    ListView lv_report_conti;
    TextView tv_periodo_selezionato;
    TextView tv_totale_categorie;
    TextView tv_totale_transazioni;
    TextView tv_totale_entrate;
    TextView tv_totale_uscite;
    TextView tv_totale_saldo;

    /**
     * Period currently shown. It is set to today in onViewCreated, changed only by the dialog's
     * display button, and read both when a request starts and when its answer arrives.
     */
    int anno = 0;
    /**
     * Month number starting from 1, so January is 1 and December is 12; 13 means the whole year.
     */
    int mese = 0;

    // DIALOG RICERCA
    EditText et_anno;
    /**
     * Views of the search dialog, looked up again each time MostraRicerca builds a new dialog.
     */
    AutoCompleteTextView sp_mesi;
    Button btn_aggiungi;
    Button btn_sottrai;
    Button btn_visualizza;

    @Override
    public void onAttach(@NonNull Context context)
    {
        super.onAttach(context);
        mContext = context;
        mActivity = getActivity();
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState)
    {
        myFragmentView = inflater.inflate(R.layout.fragment_report_transazioni_categorie, container, false);
        return myFragmentView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        PrimaNota primaNota = (PrimaNota) mActivity;
        if (primaNota != null && primaNota.getSupportActionBar() != null)
        {
            primaNota.getSupportActionBar().setTitle(R.string.frag_title_report_transazioni_categorie);
        }

        // INIZIALIZZAZIONE
        SetupMenu();
        GlobalUtility.hideSoftKeyboard(mActivity);

        // CONTROLLO DELLA VIEW
        pb_progress = myFragmentView.findViewById(R.id.pb_progress);
        lv_report_conti = myFragmentView.findViewById(R.id.lv_report_conti);
        tv_periodo_selezionato = myFragmentView.findViewById(R.id.tv_periodo_selezionato);
        tv_totale_categorie = myFragmentView.findViewById(R.id.tv_totale_categorie);
        tv_totale_transazioni = myFragmentView.findViewById(R.id.tv_totale_transazioni);
        tv_totale_entrate = myFragmentView.findViewById(R.id.tv_totale_entrate);
        tv_totale_uscite = myFragmentView.findViewById(R.id.tv_totale_uscite);
        tv_totale_saldo = myFragmentView.findViewById(R.id.tv_totale_saldo);

        // ESTRAGGO IL MESE E L'ANNO CORRENTE
        Calendar calendar = Calendar.getInstance();
        anno = calendar.get(Calendar.YEAR);
        // Calendar.MONTH counts from 0, so adding 1 gives the month number that the rest of the
        // class uses: March becomes 3.
        mese = calendar.get(Calendar.MONTH) + 1;

        // IMPOSTO IL PERIODO SELEZIONATO
        tv_periodo_selezionato.setText(formatPeriodoSelezionato(mese, anno));

        // SCARICO LA LISTA DEI REPORT
        VisualizzaDati();
    }

    private void SetupMenu()
    {
        // Tied to the view lifecycle owner, so the provider is removed when this fragment's view
        // is destroyed instead of staying on the activity.
        requireActivity().addMenuProvider(new MenuProvider()
        {
            @Override
            public void onCreateMenu(@NonNull Menu menu, @NonNull MenuInflater menuInflater)
            {
                // MENU PER L'ACTIVITY
                menu.clear();
                // The menu is cleared just before this, so only this report's items remain in it.
                menuInflater.inflate(R.menu.fragment_menu_report_transazioni_categorie, menu);
            }

            @Override
            public boolean onMenuItemSelected(@NonNull MenuItem menuItem)
            {
                // Should the provider be called while this fragment is not attached, returning
                // false leaves the item unhandled.
                if (!isAdded()) return false;

                int idMenu = menuItem.getItemId();
                if(idMenu == R.id.menu_periodo)
                {
                    MostraRicerca();
                }
                // Returns true only for the period item, which marks it as handled; any other item
                // is left for other handlers.
                return idMenu == R.id.menu_periodo;
            }
        }, getViewLifecycleOwner());
    }

    /**
     * Each call starts a new request. An exception thrown while starting it is printed, and the
     * screen keeps the data it already shows.
     */
    private void VisualizzaDati()
    {
        try
        {
            // SCARICO LA LISTA DEI REPORT CON UN THREAD
            new HttpRequestReportCategorieTransazioniList().StartThread();
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
    }

    private class HttpRequestReportCategorieTransazioniList
    {
        /**
         * One instance per request. The worker thread writes this list and the UI-thread callback
         * it posts reads it.
         */
        private List<VM_ReportTransazioniCategorie> reportTransazioniCategorie;

        public void StartThread()
        {
            // Made visible here, before the thread starts, and hidden again in the callback.
            pb_progress.setVisibility(View.VISIBLE);

            // The report request runs off the UI thread for the period asked for now, and views
            // are touched only inside runOnUiThread.
            int meseRichiesto = mese, annoRichiesto = anno;
            Thread thread = new Thread(() ->
            {
                // SCARICO GLI ELEMENTI ATTUALI
                reportTransazioniCategorie = new VM_ReportTransazioniCategorieModel().ReportTransazioniCategorie(meseRichiesto, annoRichiesto);

                // PASSO ALL'ACTIVITY PER AGGIORNARE LA UI
                mActivity.runOnUiThread(() ->
                {
                    // Stops if the fragment left the screen while the request ran, since
                    // getContext would then return null and the views are gone.
                    if (!isAdded()) return;
                    // An answer for a period no longer chosen is dropped.
                    if (meseRichiesto != mese || annoRichiesto != anno) return;
                    // NASCONDO LA BARRA DI AVANZAMENTO
                    pb_progress.setVisibility(View.INVISIBLE);

                    // AGGIORNO L'UI
                    if (reportTransazioniCategorie != null)
                    {
                        // CREO E IMPOSTO L'ADAPTER AL LISTVIEW
                        VM_ReportTransazioniCategorieListAdapter adapter = new VM_ReportTransazioniCategorieListAdapter(reportTransazioniCategorie, getContext());
                        // A new adapter replaces the previous list on every successful answer.
                        lv_report_conti.setAdapter(adapter);

                        // CALCOLO I DATI DI RIEPILOGO
                        int numero_categorie = 0;
                        int totale_transazioni = 0;
                        BigDecimal entrate = BigDecimal.ZERO;
                        BigDecimal uscite = BigDecimal.ZERO;
                        BigDecimal saldo = BigDecimal.ZERO;

                        // CICLO ATTRAVERSO L'ELENCO
                        for(int i = 0; i < reportTransazioniCategorie.size(); i++)
                        {
                            // LAVORO SULLE TRANSAZIONI
                            VM_ReportTransazioniCategorie elemento = reportTransazioniCategorie.get(i);
                            // numero_categorie counts one per element, while totale_transazioni
                            // sums each element's count: elements with 2, 5 and 1 transactions
                            // give 3 and 8.
                            numero_categorie ++;
                            totale_transazioni += elemento.getNumero_transazioni() ;
                            // BigDecimal keeps the amounts exact. add returns a new value, so each
                            // sum must be assigned back or it is lost.
                            entrate = entrate.add(elemento.getEntrate());
                            uscite = uscite.add(elemento.getUscite());
                            saldo = saldo.add(elemento.getSaldo());
                        }

                        // IMPOSTO I DATI SOTTO L'ELENCO
                        tv_totale_categorie.setText(String.valueOf(numero_categorie));
                        tv_totale_transazioni.setText(String.valueOf(totale_transazioni));
                        tv_totale_entrate.setText(GlobalUtility.formatCurrency(entrate));
                        tv_totale_uscite.setText(GlobalUtility.formatCurrency(uscite));
                        tv_totale_saldo.setText(GlobalUtility.formatCurrency(saldo));
                    }
                    else
                    {
                        // L'UTENTE NON E' AUTORIZZATO
                        GlobalUtility.AccessoNonAutorizzato(mContext);
                    }
                });
            });

            // AVVIO IL THREAD
            thread.start();
        }
    }

    private void MostraRicerca()
    {
        // A one-element array so that the listener lambdas can change the chosen month. It holds
        // the month number until the display button copies it into mese.
        final Integer[] meseSelezionato = {0};

        // CREO LA FINESTRA DI DIALOGO
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setCancelable(true);
        // Inflated with a null parent because the AlertDialog supplies the container through
        // setView.
        View dialogView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_report_transazioni_categoria_ricerca, null);
        builder.setView(dialogView);

        // MOSTRO LA FINESTRA DI DIALOGO
        AlertDialog alertDialog = builder.create();
        alertDialog.show();

        // RECUPERO GLI ELEMENTI DAL LAYOUT
        et_anno = dialogView.findViewById(R.id.et_anno);
        sp_mesi = dialogView.findViewById(R.id.sp_mesi);
        btn_aggiungi = dialogView.findViewById(R.id.btn_aggiungi);
        btn_sottrai = dialogView.findViewById(R.id.btn_sottrai);
        btn_visualizza = dialogView.findViewById(R.id.btn_visualizza);

        // PULSANTE AGGIUNGO UN ANNO
        btn_aggiungi.setOnClickListener((view) ->
        {
            // Parsing fails on an empty or non-numeric field. The catch then shows the exception
            // message in a toast and leaves the field unchanged; otherwise 2024 becomes 2025.
            try
            {
                // AUMENTO L'ANNO E AGGIORNO IL CAMPO
                int anno = Integer.parseInt(String.valueOf(et_anno.getText()));
                anno += 1;
                et_anno.setText(String.valueOf(anno));

            }
            catch(Exception ex)
            {
                // MOSTRO IL MESSAGGIO
                Toast.makeText(getContext(), ex.getMessage(), Toast.LENGTH_LONG).show();
            }
        });

        // PULSANTE SOTTRAGGO UN ANNO
        btn_sottrai.setOnClickListener((view) ->
        {
            // Same as the add button but one year back, so 2024 becomes 2023. A bad value again
            // only produces a toast.
            try
            {
                // DIMINUISCO L'ANNO E AGGIORNO IL CAMPO
                int anno = Integer.parseInt(String.valueOf(et_anno.getText()));
                anno -= 1;
                et_anno.setText(String.valueOf(anno));

            }
            catch(Exception ex)
            {
                // MOSTRO IL MESSAGGIO
                Toast.makeText(getContext(), ex.getMessage(), Toast.LENGTH_LONG).show();
            }
        });

        // CARICO L'ELENCO DEI MESI
        CaricaMesi();

        // IMPOSTO IL MESE SELEZIONATO SUL MESE CORRENTE
        meseSelezionato[0] = mese;

        // GESTISCO IL CLICK SUL MESE
        sp_mesi.setOnItemClickListener((adapterView, view, i, l) ->
        {
            // GESTISCO IL VALORE SELEZIONATO
            GestisciClickMeseHelper(meseSelezionato, adapterView, i);
        });

        // Tapping the month field and giving it focus both hide the soft keyboard.
        sp_mesi.setOnClickListener((view) -> GlobalUtility.hideSoftKeyboardByView(view, mContext));
        sp_mesi.setOnFocusChangeListener((v, hasFocus) -> GlobalUtility.hideSoftKeyboardByView(v, mContext));

        // A bad year keeps the previous anno, but the chosen month is still applied, the dialog
        // closes and the report reloads. For example, year "abc" with April gives a toast, anno
        // unchanged and mese 4.
        btn_visualizza.setOnClickListener((viewDialog) ->
        {
            try
            {
              // IMPOSTO L'ANNO SELEZIONATO
              anno = Integer.parseInt(String.valueOf(et_anno.getText()));
            }
            catch(Exception ex)
            {
                // MOSTRO IL MESSAGGIO
                Toast.makeText(getContext(), ex.getMessage(), Toast.LENGTH_LONG).show();
            }

            // IMPOSTO IL MESE SELEZIONATO
            mese = meseSelezionato[0];
            // The dialog is closed before the reload starts, and the period label is updated right
            // after the request is launched.
            alertDialog.dismiss();

            // AGGIORNO LA LISTA
            VisualizzaDati();

            // AGGIORNO LA LABEL DEL PERIODO
            tv_periodo_selezionato.setText(formatPeriodoSelezionato(mese, anno));
        });
    }

    private void CaricaMesi()
    {

        // RECUPERO IL CALENDARIO
        List<VM_CalendarioMesi> calendario = VM_CalendarioMesi.getCalendario();
        String anno_intero = mContext.getResources().getString(R.string.anno_intero);
        // Inserts the whole-year item at index 12 with value 13, right after the twelve months, so
        // getItem(mese - 1) finds it when mese is 13. List.add at index 12 needs at least twelve
        // entries already in the list.
        calendario.add(12, new VM_CalendarioMesi(anno_intero, 13));

        // CREO E IMPOSTO L'ADAPTER A SPINNER
        ArrayAdapter<VM_CalendarioMesi> adapter_mesi = new ArrayAdapter<>(getContext(), R.layout.spinner_item, calendario);
        sp_mesi.setAdapter(adapter_mesi);

        // IMPOSTO LA SELEZIONE
        et_anno.setText(String.valueOf(anno));
        // Passing false shows the current month's label without filtering the suggestions. For
        // example, mese 3 selects item 2.
        sp_mesi.setText(adapter_mesi.getItem(mese -1).toString(), false);
    }

    private void GestisciClickMeseHelper(Integer[] meseSelezionato, AdapterView<?> adapterView, int i)
    {
        // PRENDO IL NUOVO VALORE SELEZIONATO
        Adapter adapter = adapterView.getAdapter();
        // getValore gives the month number of the clicked item, or 13 for the whole year. It stays
        // in slot 0 until the display button is pressed.
        VM_CalendarioMesi calendarioMesi = (VM_CalendarioMesi) adapter.getItem(i);
        meseSelezionato[0] = calendarioMesi.getValore();
    }

    /**
     * Builds the period label: either the year alone, or the month name with the year.
     */
    private String formatPeriodoSelezionato(int mese, int anno)
    {
        // CONTROLLO SE E' L'ANNO INTERO
        if(mese == 13)
        {
            // For mese 13 the R.string.anno label is followed by the year number.
            return (String.format(
                    Locale.getDefault(),
                    "%s: %d",
                    getResources().getString(R.string.anno),
                    anno
            ));
        }
        else
        {
            // FORMATTO LE DATE
            Calendar calendar = Calendar.getInstance();
            calendar.set(Calendar.YEAR, anno);
            calendar.set(Calendar.MONTH, mese - 1);
            // Calendar resolves all three fields together at getTime, so setting day 1 stops a
            // short month from rolling over. On the 31st, asking for April would otherwise give
            // May 1.
            calendar.set(Calendar.DAY_OF_MONTH, 1);

            // For example, mese 3 with anno 2024 gives the full name of March followed by 2024, in
            // the device language.
            SimpleDateFormat meseSelezionato = new SimpleDateFormat("MMMM yyyy", Locale.getDefault());
            return (String.format(
                    "%s: %s",
                    getResources().getString(R.string.periodo),
                    meseSelezionato.format(calendar.getTime())
            ));
        }
    }
}
