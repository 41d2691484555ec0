/*
 * Drives the workspace's transactions section against the server replacement. It covers the list
 * with its running balance and totals, the period search and its saved filter, custom dates,
 * adding, duplicating, editing and deleting, bulk delete, and PDF and Excel export. Before each
 * test the archive is seeded with an income, an expense and a mixed category, one counterparty,
 * one account and three transactions: two in recent days and one sixty days back. The default
 * period shows only the two recent ones. Tests check both the screen and, through tutte(), what
 * the server holds.
 */
package com.fenbelia.primanotacloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.RadioButton;

import com.fenbelia.primanotacloud.Model.GlobalUtility;
import com.fenbelia.primanotacloud.Model.VM_Ricerca;
import com.fenbelia.primanotacloud.Model.VM_Transazioni;
import com.fenbelia.primanotacloud.Model.VM_TransazioniModel;
import com.fenbelia.primanotacloud.ui.Transazioni.FragmentTransazioni;
import com.fenbelia.primanotacloud.ui.Transazioni.FragmentTransazioniAggiungi;
import com.fenbelia.primanotacloud.ui.Transazioni.FragmentTransazioniInfo;
import com.fenbelia.primanotacloud.ui.Transazioni.FragmentTransazioniModifica;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.text.PDFTextStripper;
import org.dhatim.fastexcel.reader.ReadableWorkbook;
import org.dhatim.fastexcel.reader.Row;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import static org.robolectric.Shadows.shadowOf;

public class TransazioniTest extends ServerTest {
    private PrimaNota primaNota;

    /**
     * Calendar.add rolls over month and year boundaries, so sixty days back from a March date
     * lands in January. The result goes through GlobalUtility.removeTime, and the assertions
     * format that same value, so expected and shown dates agree.
     */
    static Date giorniFa(int giorni) {
        Calendar calendario = Calendar.getInstance();
        calendario.add(Calendar.DAY_OF_MONTH, -giorni);
        return GlobalUtility.removeTime(calendario.getTime());
    }

    @Before
    public void archiveWithTransactions() throws Exception {
        openArchive();
        int vendite = Dati.categoriaTransazioni("Vendite", GlobalUtility.Entrata);
        int affitto = Dati.categoriaTransazioni("Affitto", GlobalUtility.Uscita);
        Dati.categoriaTransazioni("Varie", GlobalUtility.Ibrida);
        int alfa = Dati.anagrafica("A001", "Alfa", Dati.categoriaAnagrafica("Clienti"));
        int banca = Dati.conto("Banca", Dati.categoriaConto("Banche"), "0");
        // Arguments run date, counterparty, account, category, text, income, expense. "Fattura 1"
        // earns 100 and "Affitto ufficio" spends 40 with counterparty 0, meaning none. The
        // sixty-day-old row stays outside the default period.
        Dati.transazione(giorniFa(2), alfa, banca, vendite, "Fattura 1", "100", "0");
        Dati.transazione(giorniFa(1), 0, banca, affitto, "Affitto ufficio", "0", "40");
        Dati.transazione(giorniFa(60), alfa, banca, vendite, "Fattura vecchia", "10", "0");
        // openWorkspace returns only once no progress bar is visible; navigate then picks the
        // drawer entry and waits again.
        primaNota = openWorkspace();
        navigate(primaNota, R.string.frag_title_transazioni);
    }

    /**
     * Queries the model directly with filter "tutto" and empty text, apart from whatever the
     * screen shows. That is why it still counts the sixty-day-old row, and why the tests can check
     * the server after a delete.
     */
    private static List<VM_Transazioni> tutte() {
        VM_Ricerca ricerca = new VM_Ricerca();
        ricerca.setId_archivio(GlobalUtility.IdArchivio);
        ricerca.setFiltro("tutto");
        ricerca.setOperazione("");
        return new VM_TransazioniModel().findAll(ricerca);
    }

    /**
     * getRootView of a field known to be in the dialog reaches the dialog's whole tree. Waiting
     * for its dropdowns keeps a later click on Visualizza from sending a half-loaded form.
     */
    private View search() {
        menu(primaNota, R.id.menu_periodo);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        View view = dialog.findViewById(R.id.rb_tutto).getRootView();
        loaded(view);
        return view;
    }

    /** Waits for the search dialog's dropdowns to load. */
    private static void loaded(View dialog) {
        // isShown is false as soon as a bar or any of its parents is hidden. All three bars must
        // be hidden before the dialog counts as loaded.
        waitFor(() -> !dialog.findViewById(R.id.pb_conti).isShown() && !dialog.findViewById(R.id.pb_categorie).isShown()
                && !dialog.findViewById(R.id.pb_anagrafiche).isShown());
    }

    /**
     * section settles the screen first, so the count follows the latest reload rather than a stale
     * adapter.
     */
    private int shown() {
        return rows(section(primaNota), R.id.lv_transazioni);
    }

    /**
     * month is 1-based here and converted to the picker's 0-based month: 15 March 2026 becomes
     * updateDate(2026, 2, 15). The first idle lets the picker appear; the second lets its OK
     * listener write the field.
     */
    private static void pickDate(View form, int field, int year, int month, int day) {
        click(form, field);
        shadowOf(Looper.getMainLooper()).idle();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(year, month - 1, day);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Rows run oldest first. The balance is 100 after "Fattura 1", then 100 − 40 = 60 after
     * "Affitto ufficio", the row with no counterparty and so an empty name. The footer repeats
     * income 100, expense 40 and balance 60.
     */
    @Test
    public void listShowsThePeriodWithRunningBalanceAndTotals() {
        View list = section(primaNota);
        assertEquals(2, shown());
        View first = row(list, R.id.lv_transazioni, 0);
        assertEquals(GlobalUtility.getDateLocalFromDate(giorniFa(2)), text(first, R.id.tv_data));
        assertEquals("Alfa", text(first, R.id.tv_controparte));
        assertEquals("Banca", text(first, R.id.tv_conto));
        assertEquals("Vendite", text(first, R.id.tv_categoria));
        assertEquals("Fattura 1", text(first, R.id.tv_operazione));
        assertEquals(GlobalUtility.formatCurrency(new BigDecimal(100)), text(first, R.id.tv_saldo));
        View second = row(list, R.id.lv_transazioni, 1);
        assertEquals("", text(second, R.id.tv_controparte));
        assertEquals(GlobalUtility.formatCurrency(new BigDecimal(60)), text(second, R.id.tv_saldo));
        assertEquals(primaNota.getString(R.string.numero_transazioni) + ": 2", text(list, R.id.tv_totale_transazioni));
        assertEquals(GlobalUtility.formatCurrency(new BigDecimal(100)), text(list, R.id.tv_totale_entrate));
        assertEquals(GlobalUtility.formatCurrency(new BigDecimal(40)), text(list, R.id.tv_totale_uscite));
        assertEquals(GlobalUtility.formatCurrency(new BigDecimal(60)), text(list, R.id.tv_totale_saldo));
    }

    @Test
    public void searchNarrowsTheListIsKeptAndReimpostaClearsIt() {
        // With the period set to everything, all three rows come back, the sixty-day-old invoice
        // included.
        View dialog = search();
        ((RadioButton) dialog.findViewById(R.id.rb_tutto)).setChecked(true);
        click(dialog, R.id.btn_visualizza);
        waitFor(() -> shown() == 3);

        // The period stays on everything, so two rows are expected: both invoices, which belong to
        // Alfa on Banca and contain "fattura".
        dialog = search();
        type(dialog, R.id.et_operazione, "fattura");
        choose(dialog, R.id.sp_controparte, "Alfa");
        choose(dialog, R.id.sp_conto, "Banca");
        click(dialog, R.id.btn_visualizza);
        waitFor(() -> shown() == 2);

        dialog = search();
        type(dialog, R.id.et_operazione, "");
        // Only "Affitto ufficio" is expected, and it has no counterparty. Picking the placeholder
        // entry must therefore drop the counterparty condition, not filter on it.
        choose(dialog, R.id.sp_controparte, primaNota.getString(R.string.selezionare_anagrafica));
        choose(dialog, R.id.sp_categoria, "Affitto");
        click(dialog, R.id.btn_visualizza);
        waitFor(() -> shown() == 1);

        // Kept for the next visit.
        navigate(primaNota, R.string.frag_title_home);
        // Leaving the section and returning must keep the one-row filter.
        navigate(primaNota, R.string.frag_title_transazioni);
        waitFor(() -> shown() == 1);

        dialog = search();
        // Reimposta must remove the "filtro_periodo" entry from the preferences, after which a
        // fresh visit falls back to the default period's two rows.
        click(dialog, R.id.btn_reimposta);
        loaded(dialog);
        assertNull(GlobalUtility.SecureSharedPreference(RuntimeEnvironment.getApplication(), true).getString("filtro_periodo", null));
        navigate(primaNota, R.string.frag_title_home);
        navigate(primaNota, R.string.frag_title_transazioni);
        waitFor(() -> shown() == 2);
    }

    /**
     * Both ends are set to the sixty-day-old day, so only "Fattura vecchia" falls in range. The +1
     * turns Calendar's 0-based month into pickDate's 1-based one.
     */
    @Test
    public void customDatesComeFromTheDatePickers() {
        Date vecchia = giorniFa(60);
        Calendar giorno = Calendar.getInstance();
        giorno.setTime(vecchia);
        View dialog = search();
        // Clicked rather than set, so the radio goes through the same click handling as a tap.
        dialog.findViewById(R.id.rb_periodo_personalizzato).performClick();
        pickDate(dialog, R.id.et_data_dal, giorno.get(Calendar.YEAR), giorno.get(Calendar.MONTH) + 1, giorno.get(Calendar.DAY_OF_MONTH));
        pickDate(dialog, R.id.et_data_al, giorno.get(Calendar.YEAR), giorno.get(Calendar.MONTH) + 1, giorno.get(Calendar.DAY_OF_MONTH));
        click(dialog, R.id.btn_visualizza);
        waitFor(() -> shown() == 1);
        assertEquals("Fattura vecchia", text(row(section(primaNota), R.id.lv_transazioni, 0), R.id.tv_operazione));
    }

    /**
     * An empty save shows the required-fields alert. The category's type then locks a field:
     * income disables expenses, expense disables income, and the mixed "Varie" leaves both open.
     * That is why the saved row can carry 12.50 in and 2.5 out.
     */
    @Test
    public void addSavesEveryFieldAndTheTypeLocksAnAmount() {
        menu(primaNota, R.id.menu_aggiungi);
        assertEquals(FragmentTransazioniAggiungi.class, sectionClass(primaNota));
        View form = section(primaNota);
        click(form, R.id.btn_salva);
        waitForAlert("obbligatori");

        choose(form, R.id.sp_categoria, "Vendite");
        assertFalse(form.findViewById(R.id.et_uscite).isEnabled());
        choose(form, R.id.sp_categoria, "Affitto");
        assertFalse(form.findViewById(R.id.et_entrate).isEnabled());
        choose(form, R.id.sp_categoria, "Varie");
        assertTrue(form.findViewById(R.id.et_entrate).isEnabled());

        // The same three numbers go to Dati.giorno for the stored-date check.
        pickDate(form, R.id.tv_data, 2026, 3, 15);
        choose(form, R.id.sp_controparte, "Alfa");
        choose(form, R.id.sp_conto, "Banca");
        type(form, R.id.et_operazione, "Scontrino");
        type(form, R.id.et_entrate, "12.50");
        type(form, R.id.et_uscite, "2.5");
        click(form, R.id.btn_salva);
        // A successful save returns to the list section.
        waitFor(() -> sectionClass(primaNota) == FragmentTransazioni.class);

        VM_Transazioni nuova = null;
        for (VM_Transazioni t : tutte()) if (t.getOperazione().equals("Scontrino")) nuova = t;
        assertEquals(Dati.giorno(2026, 3, 15), nuova.getData());
        assertEquals("Alfa", nuova.getNome_anagrafica());
        assertEquals("Banca", nuova.getNome_conto());
        assertEquals("Varie", nuova.getNome_categoria());
        // compareTo ignores scale, so 12.50 equals a value that comes back as 12.5, where
        // BigDecimal.equals would not.
        assertEquals(0, new BigDecimal("12.50").compareTo(nuova.getEntrate()));
        assertEquals(0, new BigDecimal("2.5").compareTo(nuova.getUscite()));
    }

    /**
     * Each add button opens a dialog, found through a field known to be in it. waitFor idles until
     * that dialog is no longer showing. After the new counterparty the dropdown reloads without a
     * choice, so "Alfa" is lost and the saved row has counterparty id 0.
     */
    @Test
    public void newCounterpartyCategoryAndAccountFromTheAddScreen() {
        menu(primaNota, R.id.menu_aggiungi);
        View form = section(primaNota);
        choose(form, R.id.sp_controparte, "Alfa");

        click(form, R.id.btn_nuova_anagrafica);
        View nuova = ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.et_codice).getRootView();
        type(nuova, R.id.et_codice, "B002");
        type(nuova, R.id.et_denominazione, "Beta");
        choose(nuova, R.id.sp_categoria, "Clienti");
        click(nuova, R.id.btn_conferma);
        waitFor(() -> !ShadowAlertDialog.getLatestAlertDialog().isShowing());

        click(form, R.id.btn_nuova_categoria);
        View categoria = ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.et_nome).getRootView();
        type(categoria, R.id.et_nome, "Consulenze");
        ((RadioButton) categoria.findViewById(R.id.rb_entrata)).setChecked(true);
        click(categoria, R.id.btn_conferma);
        waitFor(() -> !ShadowAlertDialog.getLatestAlertDialog().isShowing());

        click(form, R.id.btn_nuovo_conto);
        // The account dialog is located by its opening-balance field, which the category dialog
        // does not have.
        View conto = ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.et_saldo_iniziale).getRootView();
        type(conto, R.id.et_nome, "Cassa");
        choose(conto, R.id.sp_categoria, "Banche");
        type(conto, R.id.et_saldo_iniziale, "50");
        click(conto, R.id.btn_conferma);
        waitFor(() -> !ShadowAlertDialog.getLatestAlertDialog().isShowing());

        // Waits for the dropdown reloads started by the three dialogs to finish.
        settle(primaNota);
        // The reloaded counterparties show no choice, and none is saved.
        assertEquals(primaNota.getString(R.string.selezionare), text(form, R.id.sp_controparte));
        choose(form, R.id.sp_categoria, "Consulenze");
        choose(form, R.id.sp_conto, "Cassa");
        type(form, R.id.et_operazione, "Parcella");
        type(form, R.id.et_entrate, "300");
        click(form, R.id.btn_salva);
        waitFor(() -> sectionClass(primaNota) == FragmentTransazioni.class);
        VM_Transazioni parcella = null;
        for (VM_Transazioni t : tutte()) if (t.getOperazione().equals("Parcella")) parcella = t;
        assertEquals(0, parcella.getId_anagrafica());
        assertEquals("Consulenze", parcella.getNome_categoria());
        assertEquals("Cassa", parcella.getNome_conto());
    }

    /**
     * Duplicating opens the add form prefilled, and the copy keeps the date, so the period shows
     * three rows. The edit uses a comma decimal: 110,50 plus the copy's 100 gives total income
     * 210.50.
     */
    @Test
    public void infoDuplicatesEditsAndDeletes() {
        tapRow(section(primaNota), R.id.lv_transazioni, 0);
        assertEquals(FragmentTransazioniInfo.class, sectionClass(primaNota));
        assertEquals("Fattura 1", text(section(primaNota), R.id.tv_operazione));
        assertEquals("Alfa", text(section(primaNota), R.id.tv_controparte));

        click(section(primaNota), R.id.btn_duplica);
        assertEquals(FragmentTransazioniAggiungi.class, sectionClass(primaNota));
        View copia = section(primaNota);
        assertEquals("Fattura 1", text(copia, R.id.et_operazione));
        type(copia, R.id.et_operazione, "Fattura 2");
        click(copia, R.id.btn_salva);
        waitFor(() -> sectionClass(primaNota) == FragmentTransazioni.class);
        waitFor(() -> shown() == 3);

        tapRow(section(primaNota), R.id.lv_transazioni, 0);
        click(section(primaNota), R.id.btn_modifica);
        assertEquals(FragmentTransazioniModifica.class, sectionClass(primaNota));
        View form = section(primaNota);
        type(form, R.id.et_operazione, "Fattura 1 bis");
        type(form, R.id.et_entrate, "110,50");
        click(form, R.id.btn_aggiorna);
        waitFor(() -> sectionClass(primaNota) == FragmentTransazioni.class);
        waitFor(() -> text(row(section(primaNota), R.id.lv_transazioni, 0), R.id.tv_operazione).equals("Fattura 1 bis"));
        assertEquals(GlobalUtility.formatCurrency(new BigDecimal("210.50")), text(section(primaNota), R.id.tv_totale_entrate));

        // Sent to the background while the delete runs, the app shows the list when it comes back.
        tapRow(section(primaNota), R.id.lv_transazioni, 0);
        click(section(primaNota), R.id.btn_elimina);
        // The app goes to the background right after Elimina. The server falls from four rows to
        // three while it is stopped. The idle delivers the delete's result before the restart, the
        // case this test covers.
        toBackground();
        waitFor(() -> tutte().size() == 3);
        shadowOf(Looper.getMainLooper()).idle();
        toForeground();
        waitFor(() -> sectionClass(primaNota) == FragmentTransazioni.class);
        waitFor(() -> shown() == 2);
    }

    @Test
    public void formsLeftBeforeTheirListsComeBack() {
        // Both menus run while this thread holds the server object's lock. The form is opened and
        // left at once, before its lists come back.
        synchronized (server) {
            menu(primaNota, R.id.menu_aggiungi);
            menu(primaNota, R.id.menu_indietro);
        }
        // Lets the late responses arrive: the list must still show its two rows afterwards, and
        // leaving the edit form must land back on Info.
        keepIdling(1000);
        assertEquals(2, shown());

        tapRow(section(primaNota), R.id.lv_transazioni, 0);
        synchronized (server) {
            click(section(primaNota), R.id.btn_modifica);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(FragmentTransazioniModifica.class, sectionClass(primaNota));
            menu(primaNota, R.id.menu_indietro);
        }
        keepIdling(1000);
        assertEquals(FragmentTransazioniInfo.class, sectionClass(primaNota));
    }

    /**
     * Only the rows on screen are removed: the confirmation counts 2, and the sixty-day-old row
     * survives on the server.
     */
    @Test
    public void eliminaDeletesAllTheShownTransactions() {
        assertEquals(2, shown());
        menu(primaNota, R.id.menu_elimina);
        assertTrue(latestAlertMessage().contains(primaNota.getString(R.string.totale_transazioni_da_eliminare) + " 2."));
        pressDialogButton(DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> tutte().size() == 1);
        waitFor(() -> shown() == 0);
        assertEquals("Fattura vecchia", tutte().get(0).getOperazione());
    }

    /**
     * clearStarted makes nextStarted return this export's chooser and not an earlier start. The
     * chooser wraps the viewer intent in EXTRA_INTENT, which is returned.
     */
    private Intent export(int button) {
        clearStarted();
        menu(primaNota, R.id.menu_stampa);
        click(ShadowAlertDialog.getLatestAlertDialog().findViewById(button).getRootView(), button);
        Intent[] chooser = new Intent[1];
        waitFor(() -> (chooser[0] = nextStarted(primaNota)) != null);
        assertEquals(Intent.ACTION_CHOOSER, chooser[0].getAction());
        return chooser[0].getParcelableExtra(Intent.EXTRA_INTENT);
    }

    /**
     * Both exports land in the app's external Documents directory under "pdf/".
     */
    private File exported(String name) {
        return new File(primaNota.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS), "pdf/" + name);
    }

    @Test
    public void pdfHoldsTheShownRowsAndIsOfferedToAViewer() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Intent view = export(R.id.btn_stampa_pdf);
        assertEquals("application/pdf", view.getType());
        // The viewer gets a content URI from the app's provider, not a file path.
        assertEquals("content://com.fenbelia.primanotacloud.provider/documents/Documents/pdf/PrimaNotaCloud.pdf", view.getData().toString());
        try (PDDocument pdf = Loader.loadPDF(exported("PrimaNotaCloud.pdf"))) {
            String testo = new PDFTextStripper().getText(pdf);
            assertTrue(testo.contains("Fattura 1"));
            assertTrue(testo.contains("Affitto ufficio"));
            // The sixty-day-old row is outside the shown period, so it must not reach the file.
            assertFalse(testo.contains("Fattura vecchia"));
        }
    }

    @Test
    public void excelHoldsTheShownRowsInItsCells() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // A language written with its own digits still sends the dates with ASCII ones.
        Locale locale = Locale.getDefault();
        // Locale.setDefault is global to the JVM, so the finally block restores it even if the
        // export fails, and other tests keep their locale.
        Locale.setDefault(Locale.forLanguageTag("fa"));
        Intent view;
        try {
            view = export(R.id.btn_stampa_excel);
        } finally {
            Locale.setDefault(locale);
        }
        assertTrue(view.getData().toString().endsWith("/PrimaNotaCloud.xlsx"));
        try (ReadableWorkbook excel = new ReadableWorkbook(exported("PrimaNotaCloud.xlsx"))) {
            List<Row> righe = excel.getFirstSheet().read();
            // A header row plus the two shown rows. Column 0 holds the ISO date, column 4 the
            // text, and column 7 of the "Affitto ufficio" row holds 60, the running balance after
            // it.
            assertEquals(3, righe.size());
            assertEquals(new SimpleDateFormat("yyyy-MM-dd", Locale.ROOT).format(giorniFa(2)), righe.get(1).getCellText(0));
            assertEquals("Fattura 1", righe.get(1).getCellText(4));
            assertEquals("Affitto ufficio", righe.get(2).getCellText(4));
            assertEquals(0, new BigDecimal("60").compareTo(righe.get(2).getCellAsNumber(7).get()));
        }
    }

    @Test
    public void exportNeedsNoStoragePermissionAndNoRowsShowTheMessages() {
        // Recent Android versions never grant it; the file provider shares the file without it.
        assertEquals("application/pdf", export(R.id.btn_stampa_pdf).getType());

        // Inside the lock a fresh list section replaces the loaded one, so nothing is shown yet.
        // Delete then reports nothing to delete, and PDF export shows the "Lista vuota..." toast.
        synchronized (server) {
            // Before the list has come back, nothing is shown to delete or export.
            primaNota.getSupportFragmentManager().beginTransaction().replace(R.id.nav_host_fragment, new FragmentTransazioni()).commit();
            shadowOf(Looper.getMainLooper()).idle();
            menu(primaNota, R.id.menu_elimina);
            assertEquals(primaNota.getString(R.string.nessuna_transazione_visualizzata_da_eliminare), latestAlertMessage());
            menu(primaNota, R.id.menu_stampa);
            click(ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.btn_stampa_pdf).getRootView(), R.id.btn_stampa_pdf);
            waitFor(() -> "Lista vuota...".equals(ShadowToast.getTextOfLatestToast()));
        }
        // Once the lock is released the fresh list loads. The toast record is reset so the later
        // wait cannot pass on the earlier toast.
        settle(primaNota);
        ShadowToast.reset();

        View dialog = search();
        // A search text that matches nothing leaves zero rows, so the Excel export must also show
        // the empty-list toast.
        type(dialog, R.id.et_operazione, "nessuna");
        click(dialog, R.id.btn_visualizza);
        waitFor(() -> shown() == 0);
        menu(primaNota, R.id.menu_stampa);
        click(ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.btn_stampa_excel).getRootView(), R.id.btn_stampa_excel);
        waitFor(() -> "Lista vuota...".equals(ShadowToast.getTextOfLatestToast()));
    }
}
