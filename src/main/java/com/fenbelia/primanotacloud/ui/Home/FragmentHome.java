/*
 * Builds the home dashboard. It draws one grouped bar chart of income, outflow and balance per
 * account, and four pie charts that split income and outflow by category and by anagrafica entry.
 * After onAttach stores the context, onViewCreated binds the chart and progress views, clears the
 * host menu, enables the sidebar links and starts five independent loaders. Each loader fetches
 * its list on a background thread, returns to the UI thread, rebuilds its series field and calls
 * the matching _Grafico method, which reads that field, so the fetch must finish before drawing. A
 * shared counter limits the unauthorized-access handling to one call per fragment instance.
 */
package com.fenbelia.primanotacloud.ui.Home;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.core.view.MenuProvider;
import androidx.fragment.app.Fragment;

import com.fenbelia.primanotacloud.Model.GlobalUtility;
import com.fenbelia.primanotacloud.Model.VM_HomeModel;
import com.fenbelia.primanotacloud.Model.VM_Home_Riepilogo_Anagrafica;
import com.fenbelia.primanotacloud.Model.VM_Home_Riepilogo_Categorie;
import com.fenbelia.primanotacloud.Model.VM_Home_Riepilogo_Conti;
import com.fenbelia.primanotacloud.PrimaNota;
import com.fenbelia.primanotacloud.R;
import com.github.mikephil.charting.animation.ChartAnimator;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.formatter.IndexAxisValueFormatter;
import com.github.mikephil.charting.formatter.PercentFormatter;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.dataprovider.BarDataProvider;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.github.mikephil.charting.renderer.BarChartRenderer;
import com.github.mikephil.charting.utils.MPPointF;
import com.github.mikephil.charting.utils.Utils;
import com.github.mikephil.charting.utils.ViewPortHandler;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

// ==========================================================================================================================
// == TABELLA [CLOUD]
// == ==> Home/Riepilogo Conti
// ==========================================================================================================================

public class FragmentHome extends Fragment {


    // Font dimensione %100 standard per il testo stampato nei grafici
    // =======================================
    private final float dimText = 12;


    // Riepilogo Conti (BarChart)
    // =======================================
    private BarChart barChart;
    /**
     * Account names and the three bar series from one fetch, aligned by index: entry i of each
     * series belongs to serieConti.get(i). Each successful load replaces all four lists with new
     * ones instead of appending to them. The lists stay null until the first successful fetch, and
     * RiepilogoConti_Grafico reads them directly.
     */
    ArrayList<String> serieConti = null;
    ArrayList<BarEntry> serieEntrate = null;
    ArrayList<BarEntry> serieUscite = null;
    ArrayList<BarEntry> serieSaldo = null;


    // Riepilogo Categorie [Entrate, Uscite] (PieChart)
    // =======================================
    private PieChart pieChartCatEntrate;
    private PieChart pieChartCatUscite;
    /**
     * Slices for category income and outflow. Each loader assigns a fresh list to its field just
     * before calling its drawing method, which reads the field rather than taking a parameter.
     */
    List<PieEntry> serieCategorieEntrate = null;
    List<PieEntry> serieCategorieUscite = null;


    // Riepilogo Anagrafica [Entrate, Uscite] (PieChart)
    // =======================================
    private PieChart pieChartAnaEntrate;
    private PieChart pieChartAnaUscite;
    /**
     * Same pattern for anagrafica slices, but these are labelled with getDenominazione instead of
     * getNome.
     */
    List<PieEntry> serieAnagraficaEntrate = null;
    List<PieEntry> serieAnagraficaUscite = null;


    // ProgressBar sui dati in caricamento
    // =======================================
    private ProgressBar pb_progress_riepilogo_conti;
    /**
     * Each loader toggles only its own bar, so the five spinners clear independently, in whatever
     * order their fetches finish.
     */
    private ProgressBar pb_progress_riepilogo_cat_entrate;
    private ProgressBar pb_progress_riepilogo_cat_uscite;
    private ProgressBar pb_progress_riepilogo_ana_entrate;
    private ProgressBar pb_progress_riepilogo_ana_uscite;


    // Objects
    // =======================================
    private Context mContext;
    /**
     * Host activity captured in onAttach. onViewCreated casts it to PrimaNota to set the action
     * bar title, so the fragment expects that host type and the cast fails for any other.
     */
    private Activity mActivity;
    /**
     * Root view returned by onCreateView; every findViewById in this class searches inside it.
     */
    private View myFragmentView;


    // Count Accessi non Autorizzati
    // =======================================
    private int AccessiNonAutorizzati = 0;


    /**
     * Runs before any view callback, so mContext is already set when the drawing methods read the
     * theme through it.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.mContext = context;
        // getActivity() already returns the host at this point because attachment has begun.
        this.mActivity = getActivity();
    }


    /**
     * Only delegates to the superclass; all setup waits for onViewCreated, when the views exist.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        myFragmentView = inflater.inflate(R.layout.fragment_home, container, false);
        return myFragmentView;
    }


    /**
     * Order matters here. Chart and progress-bar references are bound before the loaders start,
     * because StartThread touches its progress bar immediately and the UI callbacks use the chart
     * fields.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // System Bars
        // =======================================
        PrimaNota activity = (PrimaNota) mActivity;
        // Both the activity and its support action bar are checked, so the title is skipped when
        // either is missing.
        if ((activity != null) && (activity.getSupportActionBar() != null)) activity.getSupportActionBar().setTitle(R.string.frag_title_home);

        // Menu Actions
        // =======================================
        requireActivity().addMenuProvider(new MenuProvider() {

            @Override
            public void onCreateMenu(Menu menu, MenuInflater menuInflater) {
                // Removes every item already in the menu, so the toolbar shows no actions while
                // this fragment's view is alive. Because the provider is registered with
                // getViewLifecycleOwner, it is removed when the view is destroyed.
                menu.clear();
            }

            @Override
            public boolean onMenuItemSelected(MenuItem menuItem) {
                // Returning false leaves any selection unhandled, so other menu handlers still
                // receive it.
                return false;
            }

        }, getViewLifecycleOwner());

        // Set up dei Campi (grafici)
        // =======================================
        barChart = myFragmentView.findViewById(R.id.chart);

        pieChartCatEntrate = myFragmentView.findViewById(R.id.pie_chart_cat_entrate);
        pieChartCatUscite = myFragmentView.findViewById(R.id.pie_chart_cat_uscite);

        pieChartAnaEntrate = myFragmentView.findViewById(R.id.pie_chart_ana_entrate);
        pieChartAnaUscite = myFragmentView.findViewById(R.id.pie_chart_ana_uscite);

        // (ProgressBar)
        pb_progress_riepilogo_conti = myFragmentView.findViewById(R.id.pb_progress_riepilogo_conti);
        pb_progress_riepilogo_cat_entrate = myFragmentView.findViewById(R.id.pb_progress_riepilogo_cat_entrate);
        pb_progress_riepilogo_cat_uscite = myFragmentView.findViewById(R.id.pb_progress_riepilogo_cat_uscite);
        pb_progress_riepilogo_ana_entrate = myFragmentView.findViewById(R.id.pb_progress_riepilogo_ana_entrate);
        pb_progress_riepilogo_ana_uscite = myFragmentView.findViewById(R.id.pb_progress_riepilogo_ana_uscite);

        // Links Sidebar
        // =======================================
        SidebarLink(myFragmentView);

        // Http Request per recupero dati Home
        // =======================================
        RiepilogoConti_Dati();
        // The five loaders start back to back without waiting for each other. Each runs on its own
        // thread, so the charts fill in whatever order the responses arrive, and one slow fetch
        // does not hold up the rest.
        RiepilogoCategorieEntrate_Dati();
        RiepilogoCategorieUscite_Dati();
        RiepilogoAnagraficaEntrate_Dati();
        RiepilogoAnagraficaUscite_Dati();

    } // onViewCreated


    // Riepilogo Conti - Http Request (Recupero dati)
    // ==========================================================================================================================


    private void RiepilogoConti_Dati() {
        // The try covers only the synchronous part of StartThread, which shows the progress bar
        // and starts the thread. An exception thrown later inside the worker thread is not caught
        // here.
        try {
            new HttpRequestRiepilogoContiList().StartThread();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Inner, non-static class, so it can reach the fragment's views, series fields and counter.
     * Each instance serves a single fetch.
     */
    private class HttpRequestRiepilogoContiList {

        /**
         * Written by the worker thread and read in the UI callback that thread posts. Null means
         * the fetch returned no data.
         */
        private List<VM_Home_Riepilogo_Conti> riepilogoConti;

        public void StartThread() {
            // Shown on the calling main thread before the worker starts, so the spinner is visible
            // for the whole fetch.
            pb_progress_riepilogo_conti.setVisibility(ProgressBar.VISIBLE);
            // Each fetch gets its own plain Thread rather than a pool thread. The thread ends once
            // it has posted its callback.
            new Thread(() -> {
                // The blocking fetch runs off the main thread, and a new VM_HomeModel is built for
                // each request.
                riepilogoConti = new VM_HomeModel().riepilogoConti();
                Activity activity = getActivity();
                // If the fragment is no longer attached, getActivity returns null and the result
                // is dropped without any report.
                if (activity != null)
                    activity.runOnUiThread(() -> {
                        // isAdded is checked again on the UI thread because the fragment may be
                        // removed between posting and running. Without this check, the chart and
                        // resource calls below would run against a detached fragment.
                        if (!isAdded()) return;
                        // Hidden before the null check, so the spinner clears on failure as well
                        // as on success. INVISIBLE keeps the spinner's layout space.
                        pb_progress_riepilogo_conti.setVisibility(ProgressBar.INVISIBLE);
                        // Only null counts as a failure. An empty list passes this check and draws
                        // a chart with no accounts.
                        if (riepilogoConti != null) {
                            // Ricaricamento dati
                            serieConti = new ArrayList<>();
                            serieEntrate = new ArrayList<>();
                            serieUscite = new ArrayList<>();
                            serieSaldo = new ArrayList<>();
                            // The loop walks the list by index, so i ties each account name to its
                            // three bar entries.
                            for (int i = 0; i < riepilogoConti.size(); i++) {
                                VM_Home_Riepilogo_Conti vmRiepilogoConti = riepilogoConti.get(i);
                                serieConti.add(vmRiepilogoConti.getConto());
                                // X positions start at 1, so the first account sits at 1 and the
                                // second at 2. groupBars later moves every entry to its group
                                // slot, so these values only fix the order.
                                serieEntrate.add(new BarEntry(i + 1, vmRiepilogoConti.getEntrate().floatValue()));
                                // Outflow is negated so its bar grows below zero: a getUscite of
                                // 150.00 becomes -150.0. The tap toast then shows the negative
                                // amount.
                                serieUscite.add(new BarEntry(i + 1, vmRiepilogoConti.getUscite().floatValue() * -1));
                                serieSaldo.add(new BarEntry(i + 1, vmRiepilogoConti.getSaldo().floatValue()));
                            }
                            // Drawing runs only after all four lists are rebuilt, because the
                            // drawing method reads those fields.
                            RiepilogoConti_Grafico();
                        } else { // riepilogoConti == null
                            // The counter is read and incremented only on the UI thread. Across
                            // all five loaders, only the first null result calls
                            // AccessoNonAutorizzato; later failures in this fragment instance are
                            // silent.
                            if (AccessiNonAutorizzati == 0) {
                                GlobalUtility.AccessoNonAutorizzato(mContext);
                                AccessiNonAutorizzati++;
                            }
                        }
                    });
            }).start();
        }

    }


    // Riepilogo Conti - Grafico
    // ==========================================================================================================================


    private void RiepilogoConti_Grafico() {

        // Per il colore del testo è possibile specifiare un colore, oppure recuperarlo
        // dall'attuale tema, variabile in funzione del tema attualmente applicato:
        TypedValue typedValue = new TypedValue();
        // resolveAttribute with resolveRefs set to true follows attribute references, so the color
        // comes from whichever theme is currently applied.
        mContext.getTheme().resolveAttribute(R.attr.itemTextColor, typedValue, true);
        // data holds the packed ARGB color when the attribute resolves to a plain color value.
        // This one int is reused for the legend, the axes and the value text.
        int myColor = typedValue.data;

        // LEGEND
        // =======================================
        Legend l = barChart.getLegend();
        // The legend sits above the chart, outside the plot area, and wraps its entries onto new
        // lines when the three labels do not fit on one row.
        l.setVerticalAlignment(Legend.LegendVerticalAlignment.TOP);
        l.setHorizontalAlignment(Legend.LegendHorizontalAlignment.CENTER);
        l.setOrientation(Legend.LegendOrientation.HORIZONTAL);
        l.setDrawInside(false);
        l.setWordWrapEnabled(true);
        l.setTextColor(myColor); // Colore standard dei valori.
        l.setEnabled(true);
        // dimText sets the text size, the color-box size and the box-to-text gap, so changing it
        // scales all three together.
        l.setTextSize(dimText);
        l.setFormSize(dimText);
        l.setYOffset(12); // Distanza tra testo in legenda e diagramma.
        l.setFormToTextSpace(dimText);

        // XAXIS (PERSONALIZZATO PER MOSTRARE LABELS X AXIS)
        // =======================================
        XAxis xAxis = barChart.getXAxis();
        // IndexAxisValueFormatter turns an axis position into the account name at that index.
        // Positions outside the list get an empty label.
        ValueFormatter xAxisFormatter = new IndexAxisValueFormatter(serieConti);
        xAxis.setValueFormatter(xAxisFormatter);
        // Centered labels put each name in the middle of its group rather than at the group's left
        // edge, which is where groupBars starts each group.
        xAxis.setCenterAxisLabels(true); // Important
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM); // Important
        // Rotating the labels by 90 degrees lets long account names fit under narrow groups.
        xAxis.setLabelRotationAngle(90f);
        xAxis.setYOffset(25);
        // Granularity 1 keeps axis steps at whole units, which matches the group width of 1.00
        // computed below.
        xAxis.setGranularity(1);
        xAxis.setGranularityEnabled(true);
        xAxis.setTextSize(dimText);
        // This matches the fromX of 0 passed to groupBars, so the first group starts at the left
        // edge.
        xAxis.setAxisMinimum(0); // Allineamento sull'asse sinistro.

        // BarDataSet.class
        // =======================================
        BarDataSet barDataSetEntrate = new BarDataSet(serieEntrate, getResources().getString(R.string.entrate)); // Colonna
        // The three data sets built here become the three bars inside every account group, in
        // constructor order: income, outflow, balance.
        barDataSetEntrate.setColor(Color.rgb(173, 223, 173)); // Barra (R,G,B)
        barDataSetEntrate.setValueTextColor(myColor); // Colore testo valori in barra.
        BarDataSet barDataSetUscite = new BarDataSet(serieUscite, getResources().getString(R.string.uscite)); // Colonna
        barDataSetUscite.setColor(Color.rgb(255, 153, 153)); // Barra (R,G,B)
        barDataSetUscite.setValueTextColor(myColor); // Colore testo valori in barra.
        BarDataSet barDataSetSaldo = new BarDataSet(serieSaldo, getResources().getString(R.string.saldo)); // Colonna
        barDataSetSaldo.setColor(Color.rgb(172, 229, 238)); // Barra (R,G,B)
        barDataSetSaldo.setValueTextColor(myColor); // Colore testo valori in barra.

        // BarData.class
        // =======================================
        BarData barData = new BarData(barDataSetEntrate, barDataSetUscite, barDataSetSaldo);

        barData.setValueTextSize(dimText); // Dimensione font valore riportato in barra.
        // With values off, amounts appear only in the tap toast. Turning this on routes them
        // through MyXAxisValueFormatter and CustomBarChartRenderer.drawValue.
        barData.setDrawValues(false); // Disattivare la stampa del valore riportato in barra (dato mostrato in popup).

        // Customize the way each y axis value is displayed
        barData.setValueFormatter(new MyXAxisValueFormatter());

        // Impostazione valori nei campi della classe BarChart
        // =======================================
        barChart.setData(barData); // Invio dati all'oggetto.
        barChart.setDrawBarShadow(false);
        barChart.getDescription().setEnabled(false); // Impostare TRUE per mostrare la Descrizione Grafico
        barChart.getDescription().setText("");
        barChart.getDescription().setTextColor(myColor); // Colore testo
        barChart.setDrawGridBackground(false);

        // Impostazioni su AxisLeft
        barChart.getAxisLeft().setTextColor(myColor); // Colore testo

        // Impostazioni su AxisRight
        barChart.getAxisRight().setTextColor(myColor); // Colore testo

        // Impostazioni su XAxis
        barChart.getXAxis().setTextColor(myColor); // Colore testo

        // Applico il nuovo renderer per disegnare barra con valori a cavallo
        barChart.setRenderer(new CustomBarChartRenderer(barChart, barChart.getAnimator(), barChart.getViewPortHandler()));

        barChart.setDrawValueAboveBar(false); // Valori numerici NON sopra la barra

        // Scroll & Zoom [Radar / Scala / Drag].
        // =======================================
        barChart.setPinchZoom(true);
        // Pinch zoom plus drag lets the user scroll across accounts when there are more groups
        // than the visible range can hold.
        barChart.setScaleEnabled(true);
        barChart.setDragEnabled(true); // Attivazione dello scroll.
        // getEntryCount sums the entries of all three data sets, so four accounts request twelve
        // labels.
        barChart.getXAxis().setLabelCount(barData.getEntryCount());
        // Limits the view to three x units. Each group is 1.00 wide, so at most three accounts are
        // visible at once and the rest are reached by dragging.
        barChart.setVisibleXRangeMaximum(3);

        // Grouped Bar
        // =======================================
        float barSpace = 0.05f;
        // Group width is 3 × (barWidth + barSpace) + groupSpace = 3 × (0.12 + 0.05) + 0.49 = 1.00,
        // so each account takes exactly one x unit. Change these three numbers together to keep
        // that width.
        float groupSpace = 0.49f;
        // The bar width must be set before getGroupWidth is called below, because that call reads
        // it.
        barData.setBarWidth(0.12f);

        // Axis maximum is group width × account count. With 4 accounts that is 1.00 × 4 = 4, so
        // the last group ends exactly at the right edge.
        barChart.getXAxis().setAxisMaximum(0 + barChart.getBarData().getGroupWidth(groupSpace, barSpace) * serieConti.size());
        barChart.getXAxis().setCenterAxisLabels(true);

        // Rewrites the x of every entry: group k starts at k × 1.00, and its three bars sit side
        // by side. Grouping needs at least two data sets, and there are three here.
        barChart.groupBars(0f, groupSpace, barSpace);

        // Forces a redraw so the new data, grouping and axis range appear.
        barChart.invalidate();

        // Mostra i dati (valore) al tap su specifica barra
        barChart.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {

            @Override
            public void onValueSelected(Entry e, Highlight h) {
                // A null entry is ignored, so no toast is built without a value.
                if (e == null)
                    return;
                // The float y is widened to double before BigDecimal.valueOf, so an outflow bar
                // shows its negated amount.
                String importo = GlobalUtility.formatCurrency(BigDecimal.valueOf(e.getY()));
                Toast toast = Toast.makeText(getContext(), importo, Toast.LENGTH_SHORT);
                toast.show();
            }

            @Override
            public void onNothingSelected() {

            }

        });

    }


    // Riepilogo Categorie Entrate - Http Request (Recupero dati)
    // ==========================================================================================================================


    private void RiepilogoCategorieEntrate_Dati() {
        try {
            new HttpRequestRiepilogoCategorieEntrateList().StartThread();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Same fetch-then-draw flow as the account loader, but each category becomes one PieEntry that
     * holds its income value and its name.
     */
    private class HttpRequestRiepilogoCategorieEntrateList {

        private List<VM_Home_Riepilogo_Categorie> riepilogoCategorieEntrate;

        public void StartThread() {
            pb_progress_riepilogo_cat_entrate.setVisibility(ProgressBar.VISIBLE);
            new Thread(() -> {
                riepilogoCategorieEntrate = new VM_HomeModel().riepilogoCategorieEntrate();
                Activity activity = getActivity();
                if (activity != null)
                    activity.runOnUiThread(() -> {
                        if (!isAdded()) return;
                        pb_progress_riepilogo_cat_entrate.setVisibility(ProgressBar.INVISIBLE);
                        // Same null handling as the account loader, sharing the one counter, so a
                        // failure here triggers the access handling only if no other loader has
                        // already done so.
                        if (riepilogoCategorieEntrate != null) {
                            serieCategorieEntrate = new ArrayList<>();
                            for (int i = 0; i < riepilogoCategorieEntrate.size(); i++) {
                                VM_Home_Riepilogo_Categorie vmRiepilogoCategorie = riepilogoCategorieEntrate.get(i);
                                // The slice value is getEntrate as a float and the label is
                                // getNome. The label reappears in the legend and in the tap toast.
                                serieCategorieEntrate.add(new PieEntry(vmRiepilogoCategorie.getEntrate().floatValue(), vmRiepilogoCategorie.getNome()));
                            }
                            RiepilogoCategorieEntrate_Grafico();
                        } else { // riepilogoCategorieEntrate == null
                            if (AccessiNonAutorizzati == 0) {
                                GlobalUtility.AccessoNonAutorizzato(mContext);
                                AccessiNonAutorizzati++;
                            }
                        }
                    });
            }).start();
        }

    }


    // Riepilogo Categorie Entrate - Grafico
    // ==========================================================================================================================


    private void RiepilogoCategorieEntrate_Grafico() {

        TypedValue typedValue = new TypedValue();
        mContext.getTheme().resolveAttribute(R.attr.itemTextColor, typedValue, true);
        int myColor = typedValue.data;

        // Colori Pie Chart (casuali)
        Random rnd = new Random();
        // One random opaque color per slice. Colors are generated again on every draw, so they
        // change between loads, and two slices can happen to get similar colors.
        List<Integer> colors = new ArrayList<>();
        for (int i = 0; i < serieCategorieEntrate.size(); i++) {
            // Alpha 255 keeps the slices opaque. Each channel falls between 0 and 255, because
            // nextInt(256) never returns 256.
            int color = Color.argb(255, rnd.nextInt(256), rnd.nextInt(256), rnd.nextInt(256));
            colors.add(color);
        }

        // PieDataSet.class
        // =======================================
        PieDataSet pieDataSet = new PieDataSet(serieCategorieEntrate, "");

        // DEFAULT
        // =======================================
        pieDataSet.setSliceSpace(3f);
        pieDataSet.setIconsOffset(new MPPointF(0, 40));
        // A tapped slice is pushed outward by 5 dp as selection feedback.
        pieDataSet.setSelectionShift(5f);

        // YOUR OWN
        // =======================================
        pieDataSet.setColors(colors); // Colori fette pie-chart
        pieDataSet.setValueTextColor(myColor); // Colore testo valori.

        // Valori esterni alle fette, con linee di collegamento
        // =======================================
        pieDataSet.setXValuePosition(PieDataSet.ValuePosition.OUTSIDE_SLICE);
        pieDataSet.setYValuePosition(PieDataSet.ValuePosition.OUTSIDE_SLICE);
        // With an offset of 100 percent, the connector line starts at the slice's outer edge. The
        // two 0.6 lengths size the two segments of the line that leads to the outside value.
        pieDataSet.setValueLinePart1OffsetPercentage(100.f);
        pieDataSet.setValueLinePart1Length(0.6f);
        pieDataSet.setValueLinePart2Length(0.6f);

        // PieData.class
        // =======================================
        PieData pieData = new PieData(pieDataSet);

        pieData.setValueTextSize(dimText);
        // The formatter gets the chart so it can check whether percent mode is on. The check runs
        // at draw time, so enabling percent mode later in this method still applies, and slices of
        // 300 and 100 read as 75.0% and 25.0%.
        pieData.setValueFormatter(new MyValueFormatter(pieChartCatEntrate));
        pieData.setValueTextColor(myColor); // Colore testo percentuale (dipende anche da setDrawEntryLabels)

        // LEGEND
        // =======================================
        Legend l = pieChartCatEntrate.getLegend();
        l.setVerticalAlignment(Legend.LegendVerticalAlignment.BOTTOM);
        // Pie legends sit below the chart, left-aligned and wrapped. They carry each slice's color
        // and name, because names are not drawn on the slices themselves.
        l.setHorizontalAlignment(Legend.LegendHorizontalAlignment.LEFT);
        l.setOrientation(Legend.LegendOrientation.HORIZONTAL);
        l.setDrawInside(false);
        l.setWordWrapEnabled(true);
        l.setTextColor(myColor); // Colore standard dei valori.
        l.setEnabled(true);
        l.setTextSize(dimText);
        l.setFormSize(dimText);
        l.setFormToTextSpace(10); // Distanza tra testo in legenda e diagramma.

        // PieChart.class
        // =======================================
        pieChartCatEntrate.getDescription().setTextColor(myColor);
        pieChartCatEntrate.setTouchEnabled(true);
        // Touch stays on so slices can be rotated by dragging and tapped to show the toast.
        pieChartCatEntrate.setRotationEnabled(true);
        // The chart turns each value into its share of the total before formatting: with slices of
        // 300 and 100, the formatter receives 75 and 25.
        pieChartCatEntrate.setUsePercentValues(true);
        pieChartCatEntrate.setDrawHoleEnabled(false);
        pieChartCatEntrate.setDrawCenterText(true);
        // Names are not drawn on the slices; they appear only in the legend and in the toast.
        pieChartCatEntrate.setDrawEntryLabels(false);
        pieChartCatEntrate.setEntryLabelColor(myColor);
        // Extra left and right room keeps the outside values and connector lines from being
        // clipped.
        pieChartCatEntrate.setExtraOffsets(25, 10, 25, 10);
        // A null description is skipped when the chart draws, so no description text appears.
        pieChartCatEntrate.setDescription(null);

        // Mostra i dati (valore) al tap su specifica fetta
        pieChartCatEntrate.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {

            @Override
            public void onValueSelected(Entry e, Highlight h) {
                // The cast holds because this chart only receives PieEntry data.
                PieEntry pe = (PieEntry) e;
                // The toast shows the raw amount from getValue, not the percentage drawn next to
                // the slice.
                Toast toast = Toast.makeText(getContext(), pe.getLabel() + "\n" + GlobalUtility.formatCurrency(BigDecimal.valueOf(pe.getValue())), Toast.LENGTH_SHORT);
                toast.show();
            }

            @Override
            public void onNothingSelected() {

            }
        });

        // Costruzioni del Grafico
        // =======================================
        pieChartCatEntrate.setData(pieData);
        // Running this method again replaces the data and the listener, so repeated loads do not
        // stack listeners.
        pieChartCatEntrate.invalidate();
    }


    // Riepilogo Categorie Uscite - Http Request (Recupero dati)
    // ==========================================================================================================================


    private void RiepilogoCategorieUscite_Dati() {
        try {
            new HttpRequestRiepilogoCategorieUsciteList().StartThread();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Outflow-by-category loader. It is the same as the income loader except that it reads
     * getUscite and draws into pieChartCatUscite.
     */
    private class HttpRequestRiepilogoCategorieUsciteList {

        private List<VM_Home_Riepilogo_Categorie> riepilogoCategorieUscite;

        public void StartThread() {
            pb_progress_riepilogo_cat_uscite.setVisibility(ProgressBar.VISIBLE);
            new Thread(() -> {
                riepilogoCategorieUscite = new VM_HomeModel().riepilogoCategorieUscite();
                Activity activity = getActivity();
                if (activity != null)
                    activity.runOnUiThread(() -> {
                        if (!isAdded()) return;
                        pb_progress_riepilogo_cat_uscite.setVisibility(ProgressBar.INVISIBLE);
                        if (riepilogoCategorieUscite != null) {
                            serieCategorieUscite = new ArrayList<>();
                            for (int i = 0; i < riepilogoCategorieUscite.size(); i++) {
                                VM_Home_Riepilogo_Categorie vmRiepilogoCategorie = riepilogoCategorieUscite.get(i);
                                // Outflow stays positive here, whereas the bar chart negates it.
                                serieCategorieUscite.add(new PieEntry(vmRiepilogoCategorie.getUscite().floatValue(), vmRiepilogoCategorie.getNome()));
                            }
                            RiepilogoCategorieUscite_Grafico();
                        } else { // riepilogoCategorieUscite == null
                            if (AccessiNonAutorizzati == 0) {
                                GlobalUtility.AccessoNonAutorizzato(mContext);
                                AccessiNonAutorizzati++;
                            }
                        }
                    });
            }).start();
        }

    }


    // Riepilogo Categorie Uscite - Grafico
    // ==========================================================================================================================


    private void RiepilogoCategorieUscite_Grafico() {

        TypedValue typedValue = new TypedValue();
        mContext.getTheme().resolveAttribute(R.attr.itemTextColor, typedValue, true);
        int myColor = typedValue.data;

        // Colori Pie Chart (casuali)
        Random rnd = new Random();
        List<Integer> colors = new ArrayList<>();
        // Colors are drawn independently of the income pie, so the same category can get different
        // colors in the two charts.
        for (int i = 0; i < serieCategorieUscite.size(); i++) {
            int color = Color.argb(255, rnd.nextInt(256), rnd.nextInt(256), rnd.nextInt(256));
            colors.add(color);
        }

        // PieDataSet.class
        // =======================================
        PieDataSet pieDataSet = new PieDataSet(serieCategorieUscite, "");

        // DEFAULT
        // =======================================
        pieDataSet.setSliceSpace(3f);
        pieDataSet.setIconsOffset(new MPPointF(0, 40));
        pieDataSet.setSelectionShift(5f);

        // YOUR OWN
        // =======================================
        pieDataSet.setColors(colors); // Colori fette pie-chart
        pieDataSet.setValueTextColor(myColor); // Colore testo valori.

        // Valori esterni alle fette, con linee di collegamento
        // =======================================
        pieDataSet.setXValuePosition(PieDataSet.ValuePosition.OUTSIDE_SLICE);
        pieDataSet.setYValuePosition(PieDataSet.ValuePosition.OUTSIDE_SLICE);
        pieDataSet.setValueLinePart1OffsetPercentage(100.f);
        pieDataSet.setValueLinePart1Length(0.6f);
        pieDataSet.setValueLinePart2Length(0.6f);

        // PieData.class
        // =======================================
        PieData pieData = new PieData(pieDataSet);

        pieData.setValueTextSize(dimText);
        // Each pie gets its own formatter bound to its own chart, so the percent check reads the
        // right chart's setting.
        pieData.setValueFormatter(new MyValueFormatter(pieChartCatUscite));
        pieData.setValueTextColor(myColor); // Colore testo percentuale (dipende anche da setDrawEntryLabels)

        // LEGEND
        // =======================================
        Legend l = pieChartCatUscite.getLegend();
        l.setVerticalAlignment(Legend.LegendVerticalAlignment.BOTTOM);
        l.setHorizontalAlignment(Legend.LegendHorizontalAlignment.LEFT);
        l.setOrientation(Legend.LegendOrientation.HORIZONTAL);
        l.setDrawInside(false);
        l.setWordWrapEnabled(true);
        l.setTextColor(myColor); // Colore standard dei valori.
        l.setEnabled(true);
        l.setTextSize(dimText);
        l.setFormSize(dimText);
        l.setFormToTextSpace(10); // Distanza tra testo in legenda e diagramma.

        // PieChart.class
        // =======================================
        pieChartCatUscite.getDescription().setTextColor(myColor);
        pieChartCatUscite.setTouchEnabled(true);
        pieChartCatUscite.setRotationEnabled(true);
        pieChartCatUscite.setUsePercentValues(true);
        pieChartCatUscite.setDrawHoleEnabled(false);
        pieChartCatUscite.setDrawCenterText(true);
        pieChartCatUscite.setDrawEntryLabels(false);
        pieChartCatUscite.setEntryLabelColor(myColor);
        pieChartCatUscite.setExtraOffsets(25, 10, 25, 10);
        pieChartCatUscite.setDescription(null);

        // Mostra i dati (valore) al tap su specifica fetta
        pieChartCatUscite.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {

            @Override
            public void onValueSelected(Entry e, Highlight h) {
                PieEntry pe = (PieEntry) e;
                // The amount comes from the slice's raw outflow value, so it matches the fetched
                // figure rather than the drawn percentage.
                Toast toast = Toast.makeText(getContext(), pe.getLabel() + "\n" + GlobalUtility.formatCurrency(BigDecimal.valueOf(pe.getValue())), Toast.LENGTH_SHORT);
                toast.show();
            }

            @Override
            public void onNothingSelected() {

            }
        });

        // Costruzioni del Grafico
        // =======================================
        pieChartCatUscite.setData(pieData);
        pieChartCatUscite.invalidate();
    }

    // Riepilogo Anagrafica Entrate - Http Request (Recupero dati)
    // ==========================================================================================================================


    private void RiepilogoAnagraficaEntrate_Dati() {
        try {
            new HttpRequestRiepilogoAnagraficaEntrateList().StartThread();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Anagrafica income loader. Slices are labelled with getDenominazione and valued with
     * getEntrate; otherwise the flow matches the category loaders.
     */
    private class HttpRequestRiepilogoAnagraficaEntrateList {

        private List<VM_Home_Riepilogo_Anagrafica> riepilogoAnagraficaEntrate;

        public void StartThread() {
            pb_progress_riepilogo_ana_entrate.setVisibility(ProgressBar.VISIBLE);
            new Thread(() -> {
                riepilogoAnagraficaEntrate = new VM_HomeModel().riepilogoAnagraficaEntrate();
                Activity activity = getActivity();
                if (activity != null)
                    activity.runOnUiThread(() -> {
                        if (!isAdded()) return;
                        pb_progress_riepilogo_ana_entrate.setVisibility(ProgressBar.INVISIBLE);
                        if (riepilogoAnagraficaEntrate != null) {
                            serieAnagraficaEntrate = new ArrayList<>();
                            for (int i = 0; i < riepilogoAnagraficaEntrate.size(); i++) {
                                VM_Home_Riepilogo_Anagrafica vmRiepilogoAnagrafica = riepilogoAnagraficaEntrate.get(i);
                                serieAnagraficaEntrate.add(new PieEntry(vmRiepilogoAnagrafica.getEntrate().floatValue(), vmRiepilogoAnagrafica.getDenominazione()));
                            }
                            RiepilogoAnagraficaEntrate_Grafico();
                        } else { // riepilogoAnagraficaEntrate == null
                            if (AccessiNonAutorizzati == 0) {
                                GlobalUtility.AccessoNonAutorizzato(mContext);
                                AccessiNonAutorizzati++;
                            }
                        }
                    });
            }).start();
        }

    }


    // Riepilogo Anagrafica Entrate - Grafico
    // ==========================================================================================================================


    private void RiepilogoAnagraficaEntrate_Grafico() {

        TypedValue typedValue = new TypedValue();
        mContext.getTheme().resolveAttribute(R.attr.itemTextColor, typedValue, true);
        int myColor = typedValue.data;

        // Colori Pie Chart (casuali)
        Random rnd = new Random();
        List<Integer> colors = new ArrayList<>();
        // Random colors again, one per anagrafica entry, independent of the category charts.
        for (int i = 0; i < serieAnagraficaEntrate.size(); i++) {
            int color = Color.argb(255, rnd.nextInt(256), rnd.nextInt(256), rnd.nextInt(256));
            colors.add(color);
        }

        // PieDataSet.class
        // =======================================
        PieDataSet pieDataSet = new PieDataSet(serieAnagraficaEntrate, "");

        // DEFAULT
        // =======================================
        pieDataSet.setSliceSpace(3f);
        pieDataSet.setIconsOffset(new MPPointF(0, 40));
        pieDataSet.setSelectionShift(5f);

        // YOUR OWN
        // =======================================
        pieDataSet.setColors(colors); // Colori fette pie-chart
        pieDataSet.setValueTextColor(myColor); // Colore testo valori.

        // Valori esterni alle fette, con linee di collegamento
        // =======================================
        pieDataSet.setXValuePosition(PieDataSet.ValuePosition.OUTSIDE_SLICE);
        pieDataSet.setYValuePosition(PieDataSet.ValuePosition.OUTSIDE_SLICE);
        pieDataSet.setValueLinePart1OffsetPercentage(100f);
        pieDataSet.setValueLinePart1Length(0.6f);
        pieDataSet.setValueLinePart2Length(0.6f);

        // PieData.class
        // =======================================
        PieData pieData = new PieData(pieDataSet);

        pieData.setValueTextSize(dimText);
        // Bound to pieChartAnaEntrate, which also enables percent mode below.
        pieData.setValueFormatter(new MyValueFormatter(pieChartAnaEntrate));
        pieData.setValueTextColor(myColor); // Colore testo percentuale (dipende anche da setDrawEntryLabels)

        // LEGEND
        // =======================================
        Legend l = pieChartAnaEntrate.getLegend();
        l.setVerticalAlignment(Legend.LegendVerticalAlignment.BOTTOM);
        l.setHorizontalAlignment(Legend.LegendHorizontalAlignment.LEFT);
        l.setOrientation(Legend.LegendOrientation.HORIZONTAL);
        l.setDrawInside(false);
        l.setWordWrapEnabled(true);
        l.setTextColor(myColor); // Colore standard dei valori.
        l.setEnabled(true);
        l.setTextSize(dimText);
        l.setFormSize(dimText);
        l.setFormToTextSpace(10); // Distanza tra testo in legenda e diagramma.

        // PieChart.class
        // =======================================
        pieChartAnaEntrate.getDescription().setTextColor(myColor);
        pieChartAnaEntrate.setTouchEnabled(true);
        pieChartAnaEntrate.setRotationEnabled(true);
        pieChartAnaEntrate.setUsePercentValues(true);
        pieChartAnaEntrate.setDrawHoleEnabled(false);
        pieChartAnaEntrate.setDrawCenterText(true);
        pieChartAnaEntrate.setDrawEntryLabels(false);
        pieChartAnaEntrate.setEntryLabelColor(myColor);
        pieChartAnaEntrate.setExtraOffsets(25, 10, 25, 10);
        pieChartAnaEntrate.setDescription(null);

        // Mostra i dati (valore) al tap su specifica fetta
        pieChartAnaEntrate.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {

            @Override
            public void onValueSelected(Entry e, Highlight h) {
                PieEntry pe = (PieEntry) e;
                Toast toast = Toast.makeText(getContext(), pe.getLabel() + "\n" + GlobalUtility.formatCurrency(BigDecimal.valueOf(pe.getValue())), Toast.LENGTH_SHORT);
                toast.show();
            }

            @Override
            public void onNothingSelected() {

            }
        });

        // Costruzioni del Grafico
        // =======================================
        pieChartAnaEntrate.setData(pieData);
        pieChartAnaEntrate.invalidate();
    }


    // Riepilogo Anagrafica Uscite - Http Request (Recupero dati)
    // ==========================================================================================================================


    private void RiepilogoAnagraficaUscite_Dati() {
        try {
            new HttpRequestRiepilogoAnagraficaUsciteList().StartThread();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Anagrafica outflow loader. It uses getUscite with getDenominazione and draws into
     * pieChartAnaUscite.
     */
    private class HttpRequestRiepilogoAnagraficaUsciteList {

        private List<VM_Home_Riepilogo_Anagrafica> riepilogoAnagraficaUscite;

        public void StartThread() {
            pb_progress_riepilogo_ana_uscite.setVisibility(ProgressBar.VISIBLE);
            new Thread(() -> {
                riepilogoAnagraficaUscite = new VM_HomeModel().riepilogoAnagraficaUscite();
                Activity activity = getActivity();
                if (activity != null)
                    activity.runOnUiThread(() -> {
                        if (!isAdded()) return;
                        pb_progress_riepilogo_ana_uscite.setVisibility(ProgressBar.INVISIBLE);
                        if (riepilogoAnagraficaUscite != null) {
                            serieAnagraficaUscite = new ArrayList<>();
                            for (int i = 0; i < riepilogoAnagraficaUscite.size(); i++) {
                                VM_Home_Riepilogo_Anagrafica vmRiepilogoAnagrafica = riepilogoAnagraficaUscite.get(i);
                                // Outflow is kept positive, as in the category outflow pie.
                                serieAnagraficaUscite.add(new PieEntry(vmRiepilogoAnagrafica.getUscite().floatValue(), vmRiepilogoAnagrafica.getDenominazione()));
                            }
                            RiepilogoAnagraficaUscite_Grafico();
                        } else { // riepilogoAnagraficaUscite == null
                            if (AccessiNonAutorizzati == 0) {
                                GlobalUtility.AccessoNonAutorizzato(mContext);
                                AccessiNonAutorizzati++;
                            }
                        }
                    });
            }).start();
        }

    }


    // Riepilogo Anagrafica Uscite - Grafico
    // ==========================================================================================================================


    private void RiepilogoAnagraficaUscite_Grafico() {

        TypedValue typedValue = new TypedValue();
        mContext.getTheme().resolveAttribute(R.attr.itemTextColor, typedValue, true);
        int myColor = typedValue.data;

        // Colori Pie Chart (casuali)
        Random rnd = new Random();
        List<Integer> colors = new ArrayList<>();
        // One color per entry in serieAnagraficaUscite, so the list sizes always match.
        for (int i = 0; i < serieAnagraficaUscite.size(); i++) {
            int color = Color.argb(255, rnd.nextInt(256), rnd.nextInt(256), rnd.nextInt(256));
            colors.add(color);
        }

        // PieDataSet.class
        // =======================================
        PieDataSet pieDataSet = new PieDataSet(serieAnagraficaUscite, "");

        // DEFAULT
        // =======================================
        pieDataSet.setSliceSpace(3f);
        pieDataSet.setIconsOffset(new MPPointF(0, 40));
        pieDataSet.setSelectionShift(5f);

        // YOUR OWN
        // =======================================
        pieDataSet.setColors(colors); // Colori fette pie-chart
        pieDataSet.setValueTextColor(myColor); // Colore testo valori.

        // Valori esterni alle fette, con linee di collegamento
        // =======================================
        pieDataSet.setXValuePosition(PieDataSet.ValuePosition.OUTSIDE_SLICE);
        pieDataSet.setYValuePosition(PieDataSet.ValuePosition.OUTSIDE_SLICE);
        pieDataSet.setValueLinePart1OffsetPercentage(100.f);
        pieDataSet.setValueLinePart1Length(0.6f);
        pieDataSet.setValueLinePart2Length(0.6f);

        // PieData.class
        // =======================================
        PieData pieData = new PieData(pieDataSet);

        pieData.setValueTextSize(dimText);
        // Bound to pieChartAnaUscite, so its labels follow that chart's percent setting.
        pieData.setValueFormatter(new MyValueFormatter(pieChartAnaUscite));
        pieData.setValueTextColor(myColor); // Colore testo percentuale (dipende anche da setDrawEntryLabels)

        // LEGEND
        // =======================================
        Legend l = pieChartAnaUscite.getLegend();
        l.setVerticalAlignment(Legend.LegendVerticalAlignment.BOTTOM);
        l.setHorizontalAlignment(Legend.LegendHorizontalAlignment.LEFT);
        l.setOrientation(Legend.LegendOrientation.HORIZONTAL);
        l.setDrawInside(false);
        l.setWordWrapEnabled(true);
        l.setTextColor(myColor); // Colore standard dei valori.
        l.setEnabled(true);
        l.setTextSize(dimText);
        l.setFormSize(dimText);
        l.setFormToTextSpace(10); // Distanza tra testo in legenda e diagramma.

        // PieChart.class
        // =======================================
        pieChartAnaUscite.getDescription().setTextColor(myColor);
        pieChartAnaUscite.setTouchEnabled(true);
        pieChartAnaUscite.setRotationEnabled(true);
        pieChartAnaUscite.setUsePercentValues(true);
        pieChartAnaUscite.setDrawHoleEnabled(false);
        pieChartAnaUscite.setDrawCenterText(true);
        pieChartAnaUscite.setDrawEntryLabels(false);
        pieChartAnaUscite.setEntryLabelColor(myColor);
        pieChartAnaUscite.setExtraOffsets(25, 10, 25, 10);
        pieChartAnaUscite.setDescription(null);

        // Mostra i dati (valore) al tap su specifica fetta
        pieChartAnaUscite.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {

            @Override
            public void onValueSelected(Entry e, Highlight h) {
                // The toast pairs the denominazione label with the formatted raw outflow amount.
                PieEntry pe = (PieEntry) e;
                Toast toast = Toast.makeText(getContext(), pe.getLabel() + "\n" + GlobalUtility.formatCurrency(BigDecimal.valueOf(pe.getValue())), Toast.LENGTH_SHORT);
                toast.show();
            }

            @Override
            public void onNothingSelected() {

            }
        });

        // Costruzioni del Grafico
        // =======================================
        pieChartAnaUscite.setData(pieData);
        pieChartAnaUscite.invalidate();
    }


    // Links Sidebar
    // ==========================================================================================================================


    private void SidebarLink(View myFragmentView) {

        // Forzare setMovementMethod con LinkMovementMethod per rendere cliccabili i link
        Button myLink1 = myFragmentView.findViewById(R.id.btn_sidebar_link_1);
        Button myLink2 = myFragmentView.findViewById(R.id.btn_sidebar_link_2);

        // findViewById returns null when the inflated layout has no view with this id, so each
        // link button is optional and is set up only if present.
        if (myLink1 != null) {
            // LinkMovementMethod makes clickable spans in the button's text react to taps.
            myLink1.setMovementMethod(LinkMovementMethod.getInstance());
        }

        if (myLink2 != null) {
            myLink2.setMovementMethod(LinkMovementMethod.getInstance());
        }

    } // SidebarLink


    // Disegna le etichette dei valori ruotate e centrate sulla singola barra
    public static class CustomBarChartRenderer extends BarChartRenderer {

        /**
         * Takes the same chart, animator and viewport as the stock renderer. Bars are drawn
         * exactly as before, and only the value text changes.
         */
        public CustomBarChartRenderer(BarDataProvider chart, ChartAnimator animator, ViewPortHandler viewPortHandler) {
            super(chart, animator, viewPortHandler);
        }

        @Override
        public void drawValue(Canvas canvas, String valueText, float x, float y, int color) {

            // These settings are written onto the inherited mDrawPaint on every call, so they also
            // remain on that paint for whatever it draws next.
            mDrawPaint.setColor(color);
            // 28 is in raw pixels, unlike the dp-based dimText, so this value text does not scale
            // with screen density.
            mDrawPaint.setTextSize(28f);
            mDrawPaint.setTextAlign(Paint.Align.CENTER);
            mDrawPaint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));

            // Utils.drawXAxisValue rotates the text by 85 degrees around (x, y), so values run
            // almost vertically across the bar. The anchor from MPPointF.getInstance() is (0, 0).
            Utils.drawXAxisValue(canvas, valueText, x, y, mDrawPaint, MPPointF.getInstance(), 85f);
        }
    }


    // PIE CHART
    // ==========================================================================================================================


    public static class MyValueFormatter extends PercentFormatter {

        /**
         * The pattern ###,###,##0.0 gives grouping separators, at least one integer digit and
         * exactly one decimal: 1234.56 prints as 1,234.6 and 0.04 as 0.0. The separators follow
         * the default locale.
         */
        final DecimalFormat mFormat;

        /**
         * The chart whose percent setting decides the label style. It may be null, in which case
         * raw values are shown.
         */
        final PieChart mPieChart;

        public MyValueFormatter(PieChart pieChart) {
            this.mFormat = new DecimalFormat("###,###,##0.0");
            mPieChart = pieChart;
        }

        @Override
        public String getFormattedValue(float value) {
            // Adds the percent sign after formatting, so 25f becomes 25.0%.
            return mFormat.format(value) + "%";
        }

        @Override
        public String getPieLabel(float value, PieEntry pieEntry) {
            // In percent mode the value passed in is already the slice's share, so only the sign
            // is added. Otherwise the raw amount is formatted without a sign.
            if (mPieChart != null && mPieChart.isUsePercentValuesEnabled()) {
                // Converted to percent
                return getFormattedValue(value);
            } else {
                // raw value, skip percent sign
                return mFormat.format(value);
            }
        }
    }


    // BAR CHART
    // ==========================================================================================================================


    // Customize the way each y axis value is displayed
    public static class MyXAxisValueFormatter extends ValueFormatter {

        @Override
        public String getFormattedValue(float value) {
            // new BigDecimal(double) keeps the exact binary value of the widened float, so 0.1f
            // becomes 0.100000001490116119384765625. BigDecimal.valueOf, used in the toasts,
            // instead goes through the double's decimal string.
            return GlobalUtility.formatCurrency(new BigDecimal(value));
        }
    }

}
