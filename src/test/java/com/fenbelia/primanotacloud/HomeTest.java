package com.fenbelia.primanotacloud;

import static org.junit.Assert.assertEquals;

import android.app.AlertDialog;
import android.app.Dialog;
import android.view.View;

import com.fenbelia.primanotacloud.Model.GlobalUtility;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.PieEntry;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.math.BigDecimal;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

public class HomeTest extends ServerTest {

    @Before
    public void archiveWithData() throws Exception {
        openArchive();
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

    private static float y(BarDataSet set, int i) {
        return set.getEntries().get(i).getY();
    }

    @Test
    public void homeChartsShowTheComputedSummaries() {
        View home = section(openWorkspace());
        BarChart bars = home.findViewById(R.id.chart);
        List<BarDataSet> sets = bars.getBarData().getDataSets();
        assertEquals(3, sets.size());
        assertEquals("Banca", bars.getXAxis().getValueFormatter().getFormattedValue(0));
        assertEquals(300f, y(sets.get(0), 0), 0.001);
        assertEquals(-80f, y(sets.get(1), 0), 0.001);
        assertEquals(1220f, y(sets.get(2), 0), 0.001);
        assertEquals(100f, y(sets.get(0), 1), 0.001);
        assertEquals(150f, y(sets.get(2), 1), 0.001);
        assertEquals(2 * bars.getBarData().getGroupWidth(0.49f, 0.05f), bars.getXAxis().getAxisMaximum(), 0.001);

        List<PieEntry> catEntrate = ((PieChart) home.findViewById(R.id.pie_chart_cat_entrate)).getData().getDataSets().get(0).getEntries();
        assertEquals(1, catEntrate.size());
        assertEquals("Vendite", catEntrate.get(0).getLabel());
        assertEquals(400f, catEntrate.get(0).getValue(), 0.001);
        List<PieEntry> catUscite = ((PieChart) home.findViewById(R.id.pie_chart_cat_uscite)).getData().getDataSets().get(0).getEntries();
        assertEquals("Affitto", catUscite.get(0).getLabel());
        assertEquals(80f, catUscite.get(0).getValue(), 0.001);
        List<PieEntry> anaEntrate = ((PieChart) home.findViewById(R.id.pie_chart_ana_entrate)).getData().getDataSets().get(0).getEntries();
        assertEquals(2, anaEntrate.size());
        assertEquals("Alfa", anaEntrate.get(0).getLabel());
        assertEquals(300f, anaEntrate.get(0).getValue(), 0.001);
        List<PieEntry> anaUscite = ((PieChart) home.findViewById(R.id.pie_chart_ana_uscite)).getData().getDataSets().get(0).getEntries();
        assertEquals(1, anaUscite.size());
        assertEquals("Beta", anaUscite.get(0).getLabel());
    }

    @Test
    public void selectingABarOrASliceToastsItsAmount() {
        View home = section(openWorkspace());
        BarChart bars = home.findViewById(R.id.chart);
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
        for (Dialog dialog : ShadowDialog.getShownDialogs())
            if (dialog instanceof AlertDialog && messaggio.equals(String.valueOf(shadowOf((AlertDialog) dialog).getMessage()))) shown++;
        assertEquals(1, shown);
    }
}
