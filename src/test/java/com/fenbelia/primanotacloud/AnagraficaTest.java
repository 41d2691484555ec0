/*
 * Robolectric tests for the counterparty (anagrafica) section and its categories, run inside the
 * PrimaNota workspace. Before each test an archive is opened and two categories, Clienti and
 * Fornitori, are seeded through Dati. One record, A001 Alfa srl, is also seeded in Clienti, and
 * then the anagrafiche screen is opened. Tests drive list, add, info, edit and delete through the
 * shared helpers. They check both the fragment on screen and the stored rows read back with the
 * VM_*Model findAll methods.
 */
package com.fenbelia.primanotacloud;

import static org.junit.Assert.assertEquals;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import com.fenbelia.primanotacloud.Model.VM_Anagrafica;
import com.fenbelia.primanotacloud.Model.VM_AnagraficaCategorie;
import com.fenbelia.primanotacloud.Model.VM_AnagraficaCategorieModel;
import com.fenbelia.primanotacloud.Model.VM_AnagraficaModel;
import com.fenbelia.primanotacloud.ui.Anagrafica.FragmentAnagrafica;
import com.fenbelia.primanotacloud.ui.Anagrafica.FragmentAnagraficaAggiungi;
import com.fenbelia.primanotacloud.ui.Anagrafica.FragmentAnagraficaInfo;
import com.fenbelia.primanotacloud.ui.Anagrafica.FragmentAnagraficaModifica;
import com.fenbelia.primanotacloud.ui.AnagraficaCategorie.FragmentAnagraficaCategorie;
import com.fenbelia.primanotacloud.ui.AnagraficaCategorie.FragmentAnagraficaCategorieAggiungi;
import com.fenbelia.primanotacloud.ui.AnagraficaCategorie.FragmentAnagraficaCategorieInfo;

import org.junit.Before;
import org.junit.Test;

import java.util.List;

public class AnagraficaTest extends ServerTest {
    /**
     * CAMPI and INFO are parallel: the i-th edit field on the form must show up in the i-th text
     * view of the info screen, so their order must match.
     */
    private static final int[] CAMPI = {R.id.et_referente, R.id.et_indirizzo, R.id.et_cap, R.id.et_citta, R.id.et_provincia,
            R.id.et_nazione, R.id.et_codice_fiscale_o_partita_iva, R.id.et_telefono, R.id.et_cellulare, R.id.et_fax,
            R.id.et_email, R.id.et_pec, R.id.et_iban, R.id.et_sito_web, R.id.et_note};
    private static final int[] INFO = {R.id.tv_referente, R.id.tv_indirizzo, R.id.tv_cap, R.id.tv_citta, R.id.tv_provincia,
            R.id.tv_nazione, R.id.tv_codice_fiscale_o_partita_iva, R.id.tv_telefono, R.id.tv_cellulare, R.id.tv_fax,
            R.id.tv_email, R.id.tv_pec, R.id.tv_iban, R.id.tv_sito_web, R.id.tv_note};
    /**
     * Category id returned by the seeding, reused to seed further records into Clienti.
     */
    private int clienti;
    private PrimaNota primaNota;

    @Before
    public void archiveWithACounterparty() throws Exception {
        openArchive();
        clienti = Dati.categoriaAnagrafica("Clienti");
        Dati.categoriaAnagrafica("Fornitori");
        Dati.anagrafica("A001", "Alfa srl", clienti);
        primaNota = openWorkspace();
        navigate(primaNota, R.string.frag_title_anagrafiche);
    }

    @Test
    public void listShowsCodeNameContactAndCategory() {
        View row = row(section(primaNota), R.id.lv_anagrafica, 0);
        assertEquals("A001", text(row, R.id.tv_codice));
        assertEquals("Alfa srl", text(row, R.id.tv_denominazione));
        assertEquals("Ref Alfa srl", text(row, R.id.tv_referente));
        assertEquals("Clienti", text(row, R.id.tv_categoria));
    }

    @Test
    public void addSavesEveryFieldAfterItsChecks() {
        menu(primaNota, R.id.menu_aggiungi);
        assertEquals(FragmentAnagraficaAggiungi.class, sectionClass(primaNota));
        View form = section(primaNota);
        type(form, R.id.et_codice, "A001");
        type(form, R.id.et_denominazione, "Beta spa");
        // Code and name alone are not enough: with no category chosen the save is refused as
        // missing required data.
        click(form, R.id.btn_salva);
        waitForAlert("obbligatori");

        choose(form, R.id.sp_categoria, "Fornitori");
        // Fills every optional field with a distinct value, "valore 0" to "valore 14", so a
        // swapped field would fail the final loop.
        for (int i = 0; i < CAMPI.length; i++) type(form, CAMPI[i], "valore " + i);
        click(form, R.id.btn_salva);
        // A001 is already seeded, so the duplicate code is refused and the form stays open with
        // its data for the next try.
        waitForAlert("Codice anagrafica già esistente");

        type(form, R.id.et_codice, "B002");
        click(form, R.id.btn_salva);
        waitFor(() -> sectionClass(primaNota) == FragmentAnagrafica.class);
        // The new record comes back as the second row, after the seeded A001.
        assertEquals(2, rows(section(primaNota), R.id.lv_anagrafica));

        tapRow(section(primaNota), R.id.lv_anagrafica, 1);
        View info = section(primaNota);
        assertEquals("B002", text(info, R.id.tv_codice));
        assertEquals("Beta spa", text(info, R.id.tv_denominazione));
        assertEquals("Fornitori", text(info, R.id.tv_categoria));
        for (int i = 0; i < INFO.length; i++) assertEquals("valore " + i, text(info, INFO[i]));
    }

    @Test
    public void infoModificaAndElimina() {
        // Seeded after the list was shown, so C003 exists in storage for the duplicate check while
        // row 0 is still A001.
        Dati.anagrafica("C003", "Gamma snc", clienti);
        tapRow(section(primaNota), R.id.lv_anagrafica, 0);
        assertEquals(FragmentAnagraficaInfo.class, sectionClass(primaNota));
        click(section(primaNota), R.id.btn_modifica);
        assertEquals(FragmentAnagraficaModifica.class, sectionClass(primaNota));
        View form = section(primaNota);
        assertEquals("A001", text(form, R.id.et_codice));

        // The duplicate code check also applies on update, not only on add.
        type(form, R.id.et_codice, "C003");
        click(form, R.id.btn_aggiorna);
        waitForAlert("Codice anagrafica già esistente");

        type(form, R.id.et_codice, "A001");
        type(form, R.id.et_denominazione, "Alfa group");
        click(form, R.id.btn_aggiorna);
        waitFor(() -> sectionClass(primaNota) == FragmentAnagrafica.class);
        List<VM_Anagrafica> tutte = new VM_AnagraficaModel().findAll();
        // Checks storage rather than the screen. Index 0 is the edited A001 record.
        assertEquals("Alfa group", tutte.get(0).getDenominazione());

        tapRow(section(primaNota), R.id.lv_anagrafica, 0);
        // Back from the info screen returns to the list with nothing changed.
        menu(primaNota, R.id.menu_indietro);
        assertEquals(FragmentAnagrafica.class, sectionClass(primaNota));
        // Sent to the background while the delete runs, the app shows the list when it comes back.
        tapRow(section(primaNota), R.id.lv_anagrafica, 0);
        click(section(primaNota), R.id.btn_elimina);
        // The delete is sent while the app is in the background. The test waits for storage to
        // drop to one record, then idles the main looper so the queued UI callback runs before
        // returning to the foreground.
        toBackground();
        waitFor(() -> new VM_AnagraficaModel().findAll().size() == 1);
        shadowOf(Looper.getMainLooper()).idle();
        toForeground();
        waitFor(() -> sectionClass(primaNota) == FragmentAnagrafica.class);
        // After coming back the list shows only the remaining record, C003.
        assertEquals(1, rows(section(primaNota), R.id.lv_anagrafica));
        assertEquals("C003", new VM_AnagraficaModel().findAll().get(0).getCodice());
    }

    @Test
    public void categoriesAreListedAddedRenamedAndDeleted() {
        menu(primaNota, R.id.menu_categorie);
        assertEquals(FragmentAnagraficaCategorie.class, sectionClass(primaNota));
        // Only the two seeded categories exist at the start.
        assertEquals(2, rows(section(primaNota), R.id.lv_anagrafica_categorie));

        menu(primaNota, R.id.menu_aggiungi);
        assertEquals(FragmentAnagraficaCategorieAggiungi.class, sectionClass(primaNota));
        // An empty category name is refused before saving.
        click(section(primaNota), R.id.btn_salva);
        waitForAlert("obbligatori");
        type(section(primaNota), R.id.et_nome, "Banche");
        click(section(primaNota), R.id.btn_salva);
        waitFor(() -> sectionClass(primaNota) == FragmentAnagraficaCategorie.class);
        // The new category is the third row, at index 2, which the following taps rely on.
        assertEquals(3, rows(section(primaNota), R.id.lv_anagrafica_categorie));

        tapRow(section(primaNota), R.id.lv_anagrafica_categorie, 2);
        assertEquals(FragmentAnagraficaCategorieInfo.class, sectionClass(primaNota));
        assertEquals("Banche", text(section(primaNota), R.id.tv_nome));
        click(section(primaNota), R.id.btn_modifica);
        type(section(primaNota), R.id.et_nome, "Istituti");
        click(section(primaNota), R.id.btn_aggiorna);
        waitFor(() -> sectionClass(primaNota) == FragmentAnagraficaCategorie.class);
        List<VM_AnagraficaCategorie> categorie = new VM_AnagraficaCategorieModel().findAll();
        // The rename is checked in storage at the same index the list showed.
        assertEquals("Istituti", categorie.get(2).getNome());

        tapRow(section(primaNota), R.id.lv_anagrafica_categorie, 2);
        click(section(primaNota), R.id.btn_elimina);
        waitFor(() -> sectionClass(primaNota) == FragmentAnagraficaCategorie.class);
        // Deleting brings the stored count back to the two seeded categories.
        assertEquals(2, new VM_AnagraficaCategorieModel().findAll().size());

        menu(primaNota, R.id.menu_indietro);
        // Back from the category list leads to the counterparty list.
        assertEquals(FragmentAnagrafica.class, sectionClass(primaNota));
    }
}
