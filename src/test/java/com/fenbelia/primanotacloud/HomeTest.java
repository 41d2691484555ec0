/*
 * Checks the home dashboard of the PrimaNota workspace against a fixed seed of three transactions
 * over two accounts and two counterparties. Figures are read back first from the chart data sets,
 * then from pixels of the charts drawn in light and dark themes, and then from the toasts raised
 * when a bar or slice is selected. Each expected number below is traced from the seed: Banca opens
 * at 1000 and Cassa at 50, with sales of 300 and 100 and one rent payment of 80.
 */
package com.fenbelia.primanotacloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import androidx.appcompat.app.AppCompatDelegate;

import com.fenbelia.primanotacloud.Model.GlobalUtility;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.robolectric.Shadows.shadowOf;

public class HomeTest extends ServerTest {

    @Before
    public void archiveWithData() throws Exception {
        openArchive();
        // Alfa buys for 300 through Banca. Beta buys for 100 through Cassa and pays 80 rent
        // through Banca.
        int vendite = Dati.categoriaTransazioni("Vendite", GlobalUtility.Entrata);
        int affitto = Dati.categoriaTransazioni("Affitto", GlobalUtility.Uscita);
        int clienti = Dati.categoriaAnagrafica("Clienti");
        int alfa = Dati.anagrafica("A001", "Alfa", clienti);
        int beta = Dati.anagrafica("B002", "Beta", clienti);
        int banche = Dati.categoriaConto("Banche");
        int banca = Dati.conto("Banca", banche, "1000");
        int cassa = Dati.conto("Cassa", banche, "50");
        Dati.transazione(Dati.giorno(2026, 1, 10), alfa, banca, vendite, "Fattura 1", "300", "0");
        Dati.transazione(Dati.giorno(2026, 2, 10), beta, cassa, vendite, "Fattura 2", "100", "0");
        Dati.transazione(Dati.giorno(2026, 2, 11), beta, banca, affitto, "Affitto", "0", "80");
    }

    /**
     * Height of bar i in the data set, where i is the account position.
     */
    private static float y(BarDataSet set, int i) {
        return set.getEntries().get(i).getY();
    }

    @Test
    public void homeChartsShowTheComputedSummaries() {
        View home = section(openWorkspace());
        BarChart bars = home.findViewById(R.id.chart);
        List<BarDataSet> sets = bars.getBarData().getDataSets();
        // Each account has three sets: income, expenses as negative values, and balance. Banca
        // gives 300, -80 and 1000 + 300 - 80 = 1220; Cassa gives 100 and 50 + 100 = 150.
        assertEquals(3, sets.size());
        assertEquals("Banca", bars.getXAxis().getValueFormatter().getFormattedValue(0));
        assertEquals(300f, y(sets.get(0), 0), 0.001);
        assertEquals(-80f, y(sets.get(1), 0), 0.001);
        assertEquals(1220f, y(sets.get(2), 0), 0.001);
        assertEquals(100f, y(sets.get(0), 1), 0.001);
        assertEquals(150f, y(sets.get(2), 1), 0.001);
        // The x axis ends after exactly two groups, one per account, using the same group and bar
        // spacing as the chart.
        assertEquals(2 * bars.getBarData().getGroupWidth(0.49f, 0.05f), bars.getXAxis().getAxisMaximum(), 0.001);

        List<PieEntry> catEntrate = ((PieChart) home.findViewById(R.id.pie_chart_cat_entrate)).getData().getDataSets().get(0).getEntries();
        assertEquals(1, catEntrate.size());
        assertEquals("Vendite", catEntrate.get(0).getLabel());
        // Both sales share the Vendite category, so its slice sums 300 + 100 = 400.
        assertEquals(400f, catEntrate.get(0).getValue(), 0.001);
        List<PieEntry> catUscite = ((PieChart) home.findViewById(R.id.pie_chart_cat_uscite)).getData().getDataSets().get(0).getEntries();
        assertEquals("Affitto", catUscite.get(0).getLabel());
        assertEquals(80f, catUscite.get(0).getValue(), 0.001);
        List<PieEntry> anaEntrate = ((PieChart) home.findViewById(R.id.pie_chart_ana_entrate)).getData().getDataSets().get(0).getEntries();
        assertEquals(2, anaEntrate.size());
        // Alfa comes first with 300 and Beta second with 100; only Beta has expenses.
        assertEquals("Alfa", anaEntrate.get(0).getLabel());
        assertEquals(300f, anaEntrate.get(0).getValue(), 0.001);
        List<PieEntry> anaUscite = ((PieChart) home.findViewById(R.id.pie_chart_ana_uscite)).getData().getDataSets().get(0).getEntries();
        assertEquals(1, anaUscite.size());
        assertEquals("Beta", anaUscite.get(0).getLabel());
    }

    /** How many pixels of each colour the chart draws, on a transparent bitmap. */
    private static Map<Integer, Integer> drawn(View chart) {
        // The bitmap starts fully transparent, so pixels the chart does not paint keep the value
        // 0.
        Bitmap bitmap = Bitmap.createBitmap(chart.getWidth(), chart.getHeight(), Bitmap.Config.ARGB_8888);
        chart.draw(new Canvas(bitmap));
        Map<Integer, Integer> pixels = new HashMap<>();
        for (int x = 0; x < bitmap.getWidth(); x++)
            for (int y = 0; y < bitmap.getHeight(); y++) pixels.merge(bitmap.getPixel(x, y), 1, Integer::sum);
        return pixels;
    }

    /** Pixels of the colour, whatever their alpha: the anti-aliased edges of text. */
    private static int textPixels(Map<Integer, Integer> pixels, int colour) {
        int count = 0;
        for (Map.Entry<Integer, Integer> pixel : pixels.entrySet())
            if ((pixel.getKey() & 0xFFFFFF) == (colour & 0xFFFFFF) && pixel.getKey() != 0) count += pixel.getValue();
        return count;
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void dashboardDrawsBarsAndSlicesInTheirColoursWithLabelsInTheThemesText() {
        // Each pair holds a night mode and the label colour expected in it.
        int[][] modes = {{AppCompatDelegate.MODE_NIGHT_NO, 0xFF212121}, {AppCompatDelegate.MODE_NIGHT_YES, 0xFFEEEEEE}};
        for (int[] mode : modes) {
            AppCompatDelegate.setDefaultNightMode(mode[0]);
            View home = section(openWorkspace());
            BarChart bars = home.findViewById(R.id.chart);
            Map<Integer, Integer> pixels = drawn(bars);
            List<BarDataSet> sets = bars.getBarData().getDataSets();
            // Bars of one width: each set's area is its values' sum, Entrate 300 + 100, Saldo 1220 + 150.
            int entrate = pixels.getOrDefault(sets.get(0).getColor(0), 0), saldo = pixels.getOrDefault(sets.get(2).getColor(0), 0);
            // The expense bar only has to appear, since Banca's -80 has no counterpart to compare
            // it with.
            assertTrue(pixels.getOrDefault(sets.get(1).getColor(0), 0) > 0);
            // The expected ratio is 1370 / 400, about 3.4, with a tolerance of 0.3 for edges and
            // overlap.
            assertEquals(1370f / 400f, (float) saldo / entrate, 0.3);
            // More than twenty pixels in the theme's text colour show that the labels are drawn in
            // it.
            assertTrue(textPixels(pixels, mode[1]) > 20);

            PieChart pie = home.findViewById(R.id.pie_chart_ana_entrate);
            pixels = drawn(pie);
            PieDataSet slices = pie.getData().getDataSets().get(0);
            // Alfa 300, Beta 100.
            assertEquals(3f, (float) pixels.getOrDefault(slices.getColor(0), 0) / pixels.getOrDefault(slices.getColor(1), 1), 0.3);
            assertTrue(textPixels(pixels, mode[1]) > 20);
        }
    }

    @Test
    public void selectingABarOrASliceToastsItsAmount() {
        View home = section(openWorkspace());
        BarChart bars = home.findViewById(R.id.chart);
        // Data set 1 is the expenses set, and its first entry is Banca's -80.
        bars.highlightValue(bars.getBarData().getDataSets().get(1).getEntries().get(0).getX(), 1);
        assertEquals(GlobalUtility.formatCurrency(BigDecimal.valueOf(-80f)), ShadowToast.getTextOfLatestToast());

        ((PieChart) home.findViewById(R.id.pie_chart_ana_entrate)).highlightValue(1, 0);
        assertEquals("Beta\n" + GlobalUtility.formatCurrency(BigDecimal.valueOf(100f)), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void refusedTokenShowsTheNotAuthorisedDialogOnce() {
        server.scadenzaToken();
        openWorkspace();
        String messaggio = org.robolectric.RuntimeEnvironment.getApplication().getString(R.string.accesso_non_autorizzato);
        int shown = 0;
        // Every shown alert with the not-authorised text is counted, so a second copy of the
        // dialog fails the assertion.
        for (Dialog dialog : ShadowDialog.getShownDialogs())
            if (dialog instanceof AlertDialog && messaggio.equals(String.valueOf(shadowOf((AlertDialog) dialog).getMessage()))) shown++;
        assertEquals(1, shown);
    }
}
