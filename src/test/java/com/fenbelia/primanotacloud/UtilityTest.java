/*
 * Drives the calculators of the Utility screen under Robolectric: each test opens one tool with
 * tool(), types into its fields, presses its button and checks the shown text or the alert raised.
 * The VAT tests run a local ViesServer and point GlobalUtility.CheckVatSite at it, since the
 * answer comes back asynchronously and is polled with waitFor. The vies field is shared with the
 * @After hook, which stops whatever server is still held there, so code that stops the server
 * itself must also set the field to null. The last test checks the back menu both in the
 * standalone Utility activity and inside the PrimaNota workspace.
 */
package com.fenbelia.primanotacloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Looper;
import android.view.View;

import com.fenbelia.primanotacloud.Model.GlobalUtility;
import com.fenbelia.primanotacloud.ui.Utility.FragmentUtility;
import com.fenbelia.primanotacloud.ui.Utility.FragmentUtilityCalcoloIva;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.math.BigDecimal;
import java.util.Locale;

import vies.ViesServer;

import static org.robolectric.Shadows.shadowOf;

public class UtilityTest extends ServerTest {
    /**
     * Reassigned by every tool() call, so the strings and the support fragment manager the tests
     * read always belong to the tool opened most recently.
     */
    private Utility utility;
    private ViesServer vies;

    @After
    public void stopVies() {
        // Only the VAT tests start a server, and vatCheckAgainstTheService stops its own and
        // clears the field, so the null check keeps this hook from stopping a server twice or
        // touching one never made.
        if (vies != null) vies.stop();
    }

    /** Opens a tool from the list in the Utility screen. */
    private View tool(int button) {
        // A new activity on each call means fields typed in an earlier tool are gone; the
        // gross-only and tax-only cases below rely on starting from empty fields.
        utility = Robolectric.buildActivity(Utility.class).setup().get();
        // Runs the work posted during setup, such as the fragment transaction showing the list, so
        // the button exists before the click looks for it.
        shadowOf(Looper.getMainLooper()).idle();
        click(utility.getWindow().getDecorView(), button);
        shadowOf(Looper.getMainLooper()).idle();
        // The tool's fragment replaces the list in frame_content, so its root view is where its
        // fields and buttons are found.
        return utility.getSupportFragmentManager().findFragmentById(R.id.frame_content).getView();
    }

    @Test
    public void ivaFromNetFromGrossAndFromTheTax() {
        View iva = tool(R.id.btn_calcolo_iva);
        type(iva, R.id.txb_iva_esclusa, "100");
        click(iva, R.id.btn_calcola_iva);
        waitForAlert(utility.getString(R.string.campi_obbligatori));
        type(iva, R.id.txb_iva_aliquota, "22");
        click(iva, R.id.btn_calcola_iva);
        // With the point locale the results use two decimals: 100 net at 22% gives 100 + 22 =
        // 122.00 gross and 22.00 tax.
        assertEquals("122.00", text(iva, R.id.txb_iva_inclusa));
        assertEquals("22.00", text(iva, R.id.txb_iva_importo));
        // Only the rate changed: the net typed is still the input.
        type(iva, R.id.txb_iva_aliquota, "10");
        click(iva, R.id.btn_calcola_iva);
        // The net 100.00 at 10% gives 110.00, not 122 / 1.10, so with several fields filled the
        // net is the one read.
        assertEquals("100.00", text(iva, R.id.txb_iva_esclusa));
        assertEquals("110.00", text(iva, R.id.txb_iva_inclusa));
        // In Italian the results are written with a decimal comma, and read back as numbers.
        Locale locale = Locale.getDefault();
        // Restored in the finally block so a failed assertion cannot leave the Italian locale to
        // later tests.
        Locale.setDefault(Locale.ITALY);
        try {
            // This first click rewrites the fields as "100,00" and "110,00"; the next run at 22%
            // must read "100,00" as 100 to reach "122,00".
            click(iva, R.id.btn_calcola_iva);
            type(iva, R.id.txb_iva_aliquota, "22");
            click(iva, R.id.btn_calcola_iva);
            assertEquals("122,00", text(iva, R.id.txb_iva_inclusa));
        } finally {
            Locale.setDefault(locale);
        }

        // Only the gross is given: 244 / 1.22 = 200.00 net and 244 - 200 = 44.00 tax.
        iva = tool(R.id.btn_calcolo_iva);
        type(iva, R.id.txb_iva_aliquota, "22");
        type(iva, R.id.txb_iva_inclusa, "244");
        click(iva, R.id.btn_calcola_iva);
        assertEquals("200.00", text(iva, R.id.txb_iva_esclusa));
        assertEquals("44.00", text(iva, R.id.txb_iva_importo));

        // Only the tax is given: 5 / 0.10 = 50.00 net and 50 + 5 = 55.00 gross.
        iva = tool(R.id.btn_calcolo_iva);
        type(iva, R.id.txb_iva_aliquota, "10");
        type(iva, R.id.txb_iva_importo, "5");
        click(iva, R.id.btn_calcola_iva);
        assertEquals("50.00", text(iva, R.id.txb_iva_esclusa));
        assertEquals("55.00", text(iva, R.id.txb_iva_inclusa));
    }

    @Test
    public void percentagesWithTheChosenDecimals() {
        View p = tool(R.id.btn_calcolo_percentuale);
        click(p, R.id.btn_cpn_calcola);
        waitForAlert(utility.getString(R.string.campi_obbligatori));
        // Each row holds the two inputs, the button and the result of one calculator, and valori
        // and attesi are indexed in the same order; for example 50 of 200 is 25.00%, 200 to 50 is
        // -75.00%, 200 raised by 25% is 250.00.
        int[][] casi = {
                {R.id.et_cpn_il_percento, R.id.et_cpn_di_n, R.id.btn_cpn_calcola, R.id.tv_cpn_risultato},
                {R.id.et_cip_il_valore_n, R.id.et_cip_rispetto_a_n, R.id.btn_cip_calcola, R.id.tv_cip_risultato},
                {R.id.et_tdp_il_valore_n, R.id.et_tdp_e_il_percento, R.id.btn_tdp_calcola, R.id.tv_tdp_risultato},
                {R.id.et_vp_valore_iniziale, R.id.et_vp_valore_finale, R.id.btn_vp_calcola, R.id.tv_vp_risultato},
                {R.id.et_increp_valore_n, R.id.et_increp_aumentato_del, R.id.btn_increp_calcola, R.id.tv_increp_risultato},
                {R.id.et_decrep_valore_n, R.id.et_decrep_diminuito_del, R.id.btn_decrep_calcola, R.id.tv_decrep_risultato}};
        String[][] valori = {{"25", "100"}, {"50", "200"}, {"100", "25"}, {"200", "50"}, {"200", "25"}, {"200", "25"}};
        String[] attesi = {"25.00", "25.00%", "400.00", "-75.00%", "250.00", "150.00"};
        for (int i = 0; i < casi.length; i++) {
            type(p, casi[i][0], valori[i][0]);
            type(p, casi[i][1], valori[i][1]);
            click(p, casi[i][2]);
            assertEquals(attesi[i], text(p, casi[i][3]));
        }
        // The inputs 50 and 200 are still typed, so recomputing with no decimals turns the earlier
        // "25.00%" into "25%".
        choose(p, R.id.sp_cifre_decimali, "Nessuna");
        click(p, R.id.btn_cip_calcola);
        assertEquals("25%", text(p, R.id.tv_cip_risultato));
        choose(p, R.id.sp_cifre_decimali, "3");
        type(p, R.id.et_cpn_il_percento, "10");
        type(p, R.id.et_cpn_di_n, "1.2345");
        click(p, R.id.btn_cpn_calcola);
        // 10% of 1.2345 is 0.12345, shown with the three chosen decimals as 0.123.
        assertEquals("0.123", text(p, R.id.tv_cpn_risultato));
    }

    @Test
    public void proportionCheckedOrSolved() {
        View p = tool(R.id.btn_calcolo_proporzione);
        type(p, R.id.tb_termine_a, "2");
        type(p, R.id.tb_termine_b, "4");
        type(p, R.id.tb_termine_c, "3");
        type(p, R.id.tb_termine_d, "6");
        click(p, R.id.btn_calcola_proporzione);
        // 2:4 and 3:6 are both 0.5; changing d to 7 below breaks the equality.
        assertEquals(utility.getString(R.string.proporzione_rispettata), text(p, R.id.tv_result));
        type(p, R.id.tb_termine_d, "7");
        click(p, R.id.btn_calcola_proporzione);
        assertEquals(utility.getString(R.string.proporzione_non_rispettata), text(p, R.id.tv_result));

        type(p, R.id.tb_termine_b, "");
        click(p, R.id.btn_calcola_proporzione);
        // With b blank it is solved as a * d / c = 2 * 7 / 3 = 4.666..., listed at two decimals as
        // 4.67.
        assertTrue(text(p, R.id.tv_result).contains(utility.getString(R.string.decimali) + ": 2 => 4.67"));
        type(p, R.id.tb_termine_d, "6");
        type(p, R.id.tb_termine_b, "4");
        type(p, R.id.tb_termine_a, "");
        click(p, R.id.btn_calcola_proporzione);
        // With a blank, a = b * c / d = 4 * 3 / 6 = 2, listed at one decimal; the trailing newline
        // pins the whole entry, so "2.0" cannot match a longer number.
        assertTrue(text(p, R.id.tv_result).contains(": 1 => 2.0\n"));

        type(p, R.id.tb_termine_c, "");
        click(p, R.id.btn_calcola_proporzione);
        // Two terms are now blank (a and c), which the tool rejects instead of solving.
        waitForAlert(utility.getString(R.string.campi_obbligatori));

        // Decimal terms whose ratios differ in binary floating point.
        type(p, R.id.tb_termine_a, "0.7");
        type(p, R.id.tb_termine_b, "0.1");
        type(p, R.id.tb_termine_c, "7");
        type(p, R.id.tb_termine_d, "1");
        click(p, R.id.btn_calcola_proporzione);
        // Expecting "rispettata" here means the check must accept 0.7:0.1 as equal to 7:1,
        // whatever the binary rounding of the decimal terms.
        assertEquals(utility.getString(R.string.proporzione_rispettata), text(p, R.id.tv_result));
    }

    @Test
    public void withholdingFromGrossAndFromNet() {
        View r = tool(R.id.btn_calcola_ritenuta_acconto);
        click(r, R.id.btn_calcola_ritenuta_da_lordo_a_netto);
        waitForAlert(utility.getString(R.string.campi_obbligatori));
        type(r, R.id.txb_importo_lordo, "1000");
        type(r, R.id.txb_ritenuta_acconto_da_lordo_a_netto, "20");
        click(r, R.id.btn_calcola_ritenuta_da_lordo_a_netto);
        // Expected texts are built with GlobalUtility.formatCurrency so the assertion follows its
        // currency format; 20% of 1000 is 200 withheld and 800 net.
        assertEquals(GlobalUtility.formatCurrency(new BigDecimal(200)), text(r, R.id.tv_risultato_importo_ritenuta_dal_lordo_al_netto));
        assertEquals(GlobalUtility.formatCurrency(new BigDecimal(800)), text(r, R.id.tv_risultato_importo_netto_dal_lordo_al_netto));

        type(r, R.id.txb_importo_netto, "800");
        type(r, R.id.txb_ritenuta_acconto_da_netto_a_lordo, "20");
        click(r, R.id.btn_calcola_ritenuta_da_netto_a_lordo);
        assertEquals(GlobalUtility.formatCurrency(new BigDecimal(200)), text(r, R.id.tv_risultato_importo_ritenuta_dal_netto_al_lordo));
        // From net to gross: 800 / (1 - 0.20) = 1000, of which 200 is withheld.
        assertEquals(GlobalUtility.formatCurrency(new BigDecimal(1000)), text(r, R.id.tv_risultato_importo_lordo_dal_netto_al_lordo));
        type(r, R.id.txb_ritenuta_acconto_da_netto_a_lordo, "100");
        click(r, R.id.btn_calcola_ritenuta_da_netto_a_lordo);
        // At 100% that formula becomes 800 / (1 - 1), with no finite result, and the tool answers
        // with an alert instead.
        waitForAlert(utility.getString(R.string.ritenuta_inferiore_cento));
    }

    /**
     * A null country leaves the spinner at its initial choice, which the missing-field case below
     * needs; the view is returned so the caller can poll it.
     */
    private View checkVat(String paese, String numero) {
        View v = tool(R.id.btn_verifica_partita_iva);
        if (paese != null) choose(v, R.id.spinner_paesi, paese);
        type(v, R.id.et_vat_number, numero);
        click(v, R.id.btn_verifica);
        return v;
    }

    @Test
    public void vatCheckAgainstTheService() throws Exception {
        vies = new ViesServer().start(0);
        // The address is read back from the running server instead of being fixed.
        GlobalUtility.CheckVatSite = vies.url();
        View v = checkVat("IT-Italia", "01234567897");
        // The answer comes from a background request, so the status text is polled until it is
        // filled.
        waitFor(() -> !text(v, R.id.tv_controllo_partita_iva).isEmpty());
        assertEquals(utility.getString(R.string.valida), text(v, R.id.tv_controllo_partita_iva));
        assertEquals("IT", text(v, R.id.tv_prefisso_internazionale));
        assertEquals("01234567897", text(v, R.id.tv_partita_iva));
        assertTrue(text(v, R.id.tv_data_di_richiesta).matches("\\d{4}-\\d{2}-\\d{2}.*"));
        assertEquals("---", text(v, R.id.tv_nome));
        assertEquals("---", text(v, R.id.tv_indirizzo));

        // Same number with its last digit changed, answered as not valid.
        View wrong = checkVat("IT-Italia", "01234567890");
        waitFor(() -> !text(wrong, R.id.tv_controllo_partita_iva).isEmpty());
        assertEquals(utility.getString(R.string.non_valida), text(wrong, R.id.tv_controllo_partita_iva));

        View slovenia = checkVat("SI-Slovenia", "12345678");
        waitFor(() -> !text(slovenia, R.id.tv_controllo_partita_iva).isEmpty());
        assertEquals("SI", text(slovenia, R.id.tv_prefisso_internazionale));
        assertEquals(utility.getString(R.string.valida), text(slovenia, R.id.tv_controllo_partita_iva));

        // The service answers a fault for a country that is no longer a member state.
        checkVat("GB-Regno Unito", "123456789");
        // The toast is compared with a literal Italian text rather than a string resource.
        waitFor(() -> "Impossibile contattare il Server".equals(ShadowToast.getTextOfLatestToast()));
        // Without this reset, the wait at the end could be satisfied by this same toast instead of
        // the one for the stopped server.
        ShadowToast.reset();

        checkVat(null, "01234567897");
        waitForAlert("obbligatori");
        checkVat("IT-Italia", "");
        waitForAlert("obbligatori");

        // Cleared so the @After hook does not stop it again; the next check then has no server to
        // reach and must show the same toast.
        vies.stop();
        vies = null;
        checkVat("IT-Italia", "01234567897");
        waitFor(() -> "Impossibile contattare il Server".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void backReturnsToTheListOfTools() throws Exception {
        tool(R.id.btn_calcolo_iva);
        clearStarted();
        shadowOf(utility).clickMenuItem(R.id.menu_indietro);
        // In the standalone Utility activity, back starts Utility again, which shows the list of
        // tools.
        assertEquals(Utility.class.getName(), nextStarted(utility).getComponent().getClassName());

        openArchive();
        PrimaNota primaNota = openWorkspace();
        navigate(primaNota, R.string.frag_title_utility);
        click(section(primaNota), R.id.btn_calcolo_iva);
        assertEquals(FragmentUtilityCalcoloIva.class, sectionClass(primaNota));
        menu(primaNota, R.id.menu_indietro);
        // Inside the workspace, back swaps the tool for the list fragment instead of starting an
        // activity.
        assertEquals(FragmentUtility.class, sectionClass(primaNota));

        // The screen is destroyed while a VAT check runs, and its answer comes back after.
        vies = new ViesServer().start(0);
        GlobalUtility.CheckVatSite = vies.url();
        click(section(primaNota), R.id.btn_verifica_partita_iva);
        View verifica = section(primaNota);
        choose(verifica, R.id.spinner_paesi, "IT-Italia");
        type(verifica, R.id.et_vat_number, "01234567897");
        click(verifica, R.id.btn_verifica);
        workspace.pause().stop().destroy();
        // The test has no assertion after this: it fails only if handling the late answer on the
        // destroyed screen throws while the looper idles.
        keepIdling(1000);
    }
}
