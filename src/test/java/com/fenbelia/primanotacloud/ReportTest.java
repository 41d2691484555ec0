/*
 * Checks three reports, by account, by counterparty and by transaction category, against
 * transactions dated relative to today, so the expected results hold whenever they run. Each
 * report opens on the current month, and the period dialog then moves it to last year as a whole
 * or to last year's March. Every row shows the balance before the period, its transaction count,
 * income, expenses and the balance after. The expected figures below are traced from the seed.
 */
package com.fenbelia.primanotacloud;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.AutoCompleteTextView;

import com.fenbelia.primanotacloud.Model.GlobalUtility;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.math.BigDecimal;
import java.util.Calendar;

public class ReportTest extends ServerTest {
    /**
     * The current year and month, with the month from 1 to 12, are read once when the instance is
     * built.
     */
    private final int anno = Calendar.getInstance().get(Calendar.YEAR);
    private final int mese = Calendar.getInstance().get(Calendar.MONTH) + 1;
    private PrimaNota primaNota;

    @Before
    public void archiveWithTransactions() throws Exception {
        openArchive();
        int vendite = Dati.categoriaTransazioni("Vendite", GlobalUtility.Entrata);
        int affitto = Dati.categoriaTransazioni("Affitto", GlobalUtility.Uscita);
        int clienti = Dati.categoriaAnagrafica("Clienti");
        int alfa = Dati.anagrafica("A001", "Alfa", clienti);
        int beta = Dati.anagrafica("B002", "Beta", clienti);
        int banca = Dati.conto("Banca", Dati.categoriaConto("Banche"), "500");
        int cassa = Dati.conto("Cassa", Dati.categoriaConto("Casse"), "0");
        // Two years back, 100 comes in, which counts only in balances before last year. Last year
        // has 1000 in through Banca in March and 40 out through Cassa in July. This month has 200
        // in and 50 out, both through Banca.
        Dati.transazione(Dati.giorno(anno - 2, 5, 1), alfa, banca, vendite, "Vecchia", "100", "0");
        Dati.transazione(Dati.giorno(anno - 1, 3, 10), alfa, banca, vendite, "Marzo", "1000", "0");
        Dati.transazione(Dati.giorno(anno - 1, 7, 1), beta, cassa, affitto, "Luglio", "0", "40");
        Dati.transazione(Dati.giorno(anno, mese, 1), alfa, banca, vendite, "Questo mese", "200", "0");
        Dati.transazione(Dati.giorno(anno, mese, 1), beta, banca, affitto, "Affitto", "0", "50");
        primaNota = openWorkspace();
    }

    private static String euro(String value) {
        return GlobalUtility.formatCurrency(new BigDecimal(value));
    }

    private static void assertRow(View row, String nome, String precedente, int numero, String entrate, String uscite, String saldo) {
        assertEquals(nome, text(row, R.id.tv_nome));
        assertEquals(euro(precedente), text(row, R.id.tv_saldo_precedente));
        assertEquals(String.valueOf(numero), text(row, R.id.tv_numero_transazioni));
        assertEquals(euro(entrate), text(row, R.id.tv_entrate));
        assertEquals(euro(uscite), text(row, R.id.tv_uscite));
        assertEquals(euro(saldo), text(row, R.id.tv_saldo));
    }

    /** Opens the period dialog, steps the year up once and back to the given one, picks the month and shows the report. */
    private View period(String mese) {
        menu(primaNota, R.id.menu_periodo);
        // The dialog's root view is reached through one of its fields.
        View dialog = ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.et_anno).getRootView();
        // Twelve months and the whole year.
        assertEquals(13, ((AutoCompleteTextView) dialog.findViewById(R.id.sp_mesi)).getAdapter().getCount());
        click(dialog, R.id.btn_aggiungi);
        // The loop reads the shown year once and steps down until last year. If the dialog shows
        // this year, one step up and two steps down land on anno - 1.
        for (int year = Integer.parseInt(text(dialog, R.id.et_anno)); year > anno - 1; year--) click(dialog, R.id.btn_sottrai);
        choose(dialog, R.id.sp_mesi, mese);
        click(dialog, R.id.btn_visualizza);
        return section(primaNota);
    }

    @Test
    public void accountsReport() {
        navigate(primaNota, R.string.frag_title_report_conti);
        View report = section(primaNota);
        // Banca this month has 500 + 100 + 1000 = 1600 before, then +200 and -50 for 1750. Cassa
        // carries only July's -40.
        assertRow(row(report, R.id.lv_report_conti, 0), "Banca", "1600", 2, "200", "50", "1750");
        assertRow(row(report, R.id.lv_report_conti, 1), "Cassa", "-40", 0, "0", "0", "-40");
        assertEquals("2", text(report, R.id.tv_totale_conti));
        assertEquals("2", text(report, R.id.tv_totale_transazioni));
        // The grand balance is 1750 - 40 = 1710.
        assertEquals(euro("1710"), text(report, R.id.tv_totale_saldo));

        report = period(primaNota.getString(R.string.anno_intero));
        assertEquals(primaNota.getString(R.string.anno) + ": " + (anno - 1), text(report, R.id.tv_periodo_selezionato));
        // Over last year as a whole, Banca starts from 500 + 100 = 600 and ends at 1600, while
        // Cassa goes from 0 to -40.
        assertRow(row(report, R.id.lv_report_conti, 0), "Banca", "600", 1, "1000", "0", "1600");
        assertRow(row(report, R.id.lv_report_conti, 1), "Cassa", "0", 1, "0", "40", "-40");

        // Month index 2 is March, named in the default locale.
        String marzo = new java.text.DateFormatSymbols().getMonths()[2];
        report = period(marzo);
        assertEquals(primaNota.getString(R.string.periodo) + ": " + marzo + " " + (anno - 1), text(report, R.id.tv_periodo_selezionato));
        assertRow(row(report, R.id.lv_report_conti, 0), "Banca", "600", 1, "1000", "0", "1600");
        // March comes before July, so Cassa has no movement yet and stays at 0.
        assertRow(row(report, R.id.lv_report_conti, 1), "Cassa", "0", 0, "0", "0", "0");
    }

    @Test
    public void counterpartiesReport() {
        navigate(primaNota, R.string.frag_title_report_anagrafica);
        View report = section(primaNota);
        // Counterparties have no opening balance. Alfa has 100 + 1000 = 1100 before this month and
        // 1300 after; Beta has -40 before and ends at -90.
        assertRow(row(report, R.id.lv_report_anagrafiche, 0), "Alfa", "1100", 1, "200", "0", "1300");
        assertRow(row(report, R.id.lv_report_anagrafiche, 1), "Beta", "-40", 1, "0", "50", "-90");
        assertEquals("2", text(report, R.id.tv_totale_anagrafiche));

        report = period(primaNota.getString(R.string.anno_intero));
        // Over last year, Alfa starts from the older 100.
        assertRow(row(report, R.id.lv_report_anagrafiche, 0), "Alfa", "100", 1, "1000", "0", "1100");
        assertRow(row(report, R.id.lv_report_anagrafiche, 1), "Beta", "0", 1, "0", "40", "-40");
    }

    @Test
    public void categoriesReport() {
        navigate(primaNota, R.string.frag_title_report_transazioni_categorie);
        View report = section(primaNota);
        // The figures match the counterparty report here, because Vendite holds all of Alfa's
        // transactions and Affitto all of Beta's.
        assertRow(row(report, R.id.lv_report_conti, 0), "Vendite", "1100", 1, "200", "0", "1300");
        assertRow(row(report, R.id.lv_report_conti, 1), "Affitto", "-40", 1, "0", "50", "-90");
        // The totals cover this month only: 200 of income and 50 of expenses.
        assertEquals(euro("200"), text(report, R.id.tv_totale_entrate));
        assertEquals(euro("50"), text(report, R.id.tv_totale_uscite));

        report = period(primaNota.getString(R.string.anno_intero));
        assertRow(row(report, R.id.lv_report_conti, 0), "Vendite", "100", 1, "1000", "0", "1100");
    }

    @Test
    public void refusedTokenShowsTheNotAuthorisedDialog() {
        // With the token refused, opening the report must show the not-authorised alert.
        server.scadenzaToken();
        navigate(primaNota, R.string.frag_title_report_conti);
        waitForAlert(primaNota.getString(R.string.accesso_non_autorizzato));
    }
}
