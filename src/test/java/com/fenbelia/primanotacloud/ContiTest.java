/*
 * Exercises the account, account-category and transaction-category sections inside the PrimaNota
 * workspace of an open archive. Data is seeded through Dati, and each section is then driven
 * through its list, add, info, edit and delete fragments. sectionClass tells which fragment is
 * showing, and section gives its view. Saves and updates complete later, so each step that leaves
 * a form waits until the list fragment is back before it reads rows or rereads records through the
 * models. Row positions follow creation order, and the index arguments below rely on that.
 */
package com.fenbelia.primanotacloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.RadioButton;

import com.fenbelia.primanotacloud.Model.GlobalUtility;
import com.fenbelia.primanotacloud.Model.VM_Conti;
import com.fenbelia.primanotacloud.Model.VM_ContiCategorieModel;
import com.fenbelia.primanotacloud.Model.VM_ContiModel;
import com.fenbelia.primanotacloud.Model.VM_TransazioniCategorie;
import com.fenbelia.primanotacloud.Model.VM_TransazioniCategorieModel;
import com.fenbelia.primanotacloud.ui.Conti.FragmentConti;
import com.fenbelia.primanotacloud.ui.Conti.FragmentContiAggiungi;
import com.fenbelia.primanotacloud.ui.Conti.FragmentContiInfo;
import com.fenbelia.primanotacloud.ui.Conti.FragmentContiModifica;
import com.fenbelia.primanotacloud.ui.ContiCategorie.FragmentContiCategorie;
import com.fenbelia.primanotacloud.ui.ContiCategorie.FragmentContiCategorieAggiungi;
import com.fenbelia.primanotacloud.ui.ContiCategorie.FragmentContiCategorieInfo;
import com.fenbelia.primanotacloud.ui.ContiCategorie.FragmentContiCategorieModifica;
import com.fenbelia.primanotacloud.ui.TransazioniCategorie.FragmentTransazioniCategorie;
import com.fenbelia.primanotacloud.ui.TransazioniCategorie.FragmentTransazioniCategorieInfo;
import com.fenbelia.primanotacloud.ui.TransazioniCategorie.FragmentTransazioniCategorieModifica;

import org.junit.Before;
import org.junit.Test;

import java.math.BigDecimal;

public class ContiTest extends ServerTest {
    /**
     * The workspace activity opened in setup; every step navigates and reads through it.
     */
    private PrimaNota primaNota;

    @Before
    public void archiveOpen() throws Exception {
        // Order matters here. Dati stamps every record with GlobalUtility.IdArchivio, so the
        // archive must be open before any seeding. The workspace opens last so its lists see the
        // seeded categories.
        openArchive();
        Dati.categoriaConto("Banche");
        Dati.categoriaConto("Casse");
        primaNota = openWorkspace();
    }

    @Test
    public void accountsAreListedAddedViewedEditedAndDeleted() {
        Dati.conto("Conto corrente", Dati.categoriaConto("Correnti"), "1500.50");
        navigate(primaNota, R.string.frag_title_conti);
        // Row 0 is the only seeded account, so it carries the category and the formatted opening
        // balance given to Dati.
        View row = row(section(primaNota), R.id.lv_conti, 0);
        assertEquals("Conto corrente", text(row, R.id.tv_nome));
        assertEquals("Correnti", text(row, R.id.tv_categoria));
        assertEquals(GlobalUtility.formatCurrency(new BigDecimal("1500.50")), text(row, R.id.tv_saldo_iniziale));

        menu(primaNota, R.id.menu_aggiungi);
        assertEquals(FragmentContiAggiungi.class, sectionClass(primaNota));
        View form = section(primaNota);
        type(form, R.id.et_nome, "Cassa");
        click(form, R.id.btn_salva);
        // A name alone is not enough: without a category the save is refused with the
        // required-fields alert.
        waitForAlert("obbligatori");
        choose(form, R.id.sp_categoria, "Casse");
        // The form takes a comma as decimal separator, and "200,25" must be stored as 200.25.
        type(form, R.id.et_saldo_iniziale, "200,25");
        type(form, R.id.et_note, "contanti");
        click(form, R.id.btn_salva);
        waitFor(() -> sectionClass(primaNota) == FragmentConti.class);
        // The new account follows "Conto corrente", so it sits at position 1 both in the list and
        // in findAll.
        View cassa = row(section(primaNota), R.id.lv_conti, 1);
        assertEquals("Casse", text(cassa, R.id.tv_categoria));
        assertEquals("contanti", text(cassa, R.id.tv_note));
        // compareTo is used because BigDecimal equals also compares scale, so a stored 200.250
        // would fail equals but still match here.
        assertEquals(0, new BigDecimal("200.25").compareTo(new VM_ContiModel().findAll().get(1).getSaldo_iniziale()));

        // Tapping a row opens its info fragment, and from there the edit button opens the
        // prefilled edit form.
        tapRow(section(primaNota), R.id.lv_conti, 1);
        assertEquals(FragmentContiInfo.class, sectionClass(primaNota));
        assertEquals("Cassa", text(section(primaNota), R.id.tv_nome));
        click(section(primaNota), R.id.btn_modifica);
        assertEquals(FragmentContiModifica.class, sectionClass(primaNota));
        form = section(primaNota);
        type(form, R.id.et_nome, "Cassa negozio");
        choose(form, R.id.sp_categoria, "Banche");
        type(form, R.id.et_saldo_iniziale, "180,75");
        click(form, R.id.btn_aggiorna);
        waitFor(() -> sectionClass(primaNota) == FragmentConti.class);
        // The update is checked on the stored record: the new name, the balance parsed from
        // "180,75", and the category name now "Banche".
        VM_Conti modificato = new VM_ContiModel().findAll().get(1);
        assertEquals(0, new BigDecimal("180.75").compareTo(modificato.getSaldo_iniziale()));
        assertEquals("Cassa negozio", modificato.getNome());
        assertEquals("Banche", modificato.getNome_categoria());

        tapRow(section(primaNota), R.id.lv_conti, 1);
        // The delete button on the info fragment returns to the list, and one account is left.
        click(section(primaNota), R.id.btn_elimina);
        waitFor(() -> sectionClass(primaNota) == FragmentConti.class);
        assertEquals(1, rows(section(primaNota), R.id.lv_conti));

        tapRow(section(primaNota), R.id.lv_conti, 0);
        // The back menu item on the info fragment returns to the account list.
        menu(primaNota, R.id.menu_indietro);
        assertEquals(FragmentConti.class, sectionClass(primaNota));
    }

    @Test
    public void accountCategoriesAreListedAddedRenamedAndDeleted() {
        navigate(primaNota, R.string.frag_title_conti);
        menu(primaNota, R.id.menu_categorie);
        assertEquals(FragmentContiCategorie.class, sectionClass(primaNota));
        // Switching to categories also changes the action bar title.
        assertEquals(primaNota.getString(R.string.frag_title_conti_categorie), primaNota.getSupportActionBar().getTitle());
        // Rows 0 and 1 are "Banche" and "Casse" from setup, in creation order.
        assertEquals("Casse", text(row(section(primaNota), R.id.lv_conti_categorie, 1), R.id.tv_nome));

        menu(primaNota, R.id.menu_aggiungi);
        assertEquals(FragmentContiCategorieAggiungi.class, sectionClass(primaNota));
        click(section(primaNota), R.id.btn_salva);
        waitForAlert("obbligatori");
        type(section(primaNota), R.id.et_nome, "Carte");
        click(section(primaNota), R.id.btn_salva);
        waitFor(() -> sectionClass(primaNota) == FragmentContiCategorie.class);
        // "Carte" is appended as the third category, at position 2.
        assertEquals(3, rows(section(primaNota), R.id.lv_conti_categorie));

        tapRow(section(primaNota), R.id.lv_conti_categorie, 2);
        assertEquals(FragmentContiCategorieInfo.class, sectionClass(primaNota));
        assertEquals("Carte", text(section(primaNota), R.id.tv_nome));
        click(section(primaNota), R.id.btn_modifica);
        assertEquals(FragmentContiCategorieModifica.class, sectionClass(primaNota));
        // Back from the edit form returns to the info fragment it came from, not to the list.
        menu(primaNota, R.id.menu_indietro);
        assertEquals(FragmentContiCategorieInfo.class, sectionClass(primaNota));
        click(section(primaNota), R.id.btn_modifica);
        type(section(primaNota), R.id.et_nome, "Carte di credito");
        click(section(primaNota), R.id.btn_aggiorna);
        waitFor(() -> sectionClass(primaNota) == FragmentContiCategorie.class);
        // The rename is read back from the server at position 2.
        assertEquals("Carte di credito", new VM_ContiCategorieModel().findAll().get(2).getNome());

        tapRow(section(primaNota), R.id.lv_conti_categorie, 2);
        click(section(primaNota), R.id.btn_elimina);
        waitFor(() -> sectionClass(primaNota) == FragmentContiCategorie.class);
        // After deletion only the two setup categories remain, and back leaves categories for the
        // account list.
        assertEquals(2, rows(section(primaNota), R.id.lv_conti_categorie));
        menu(primaNota, R.id.menu_indietro);
        assertEquals(FragmentConti.class, sectionClass(primaNota));
    }

    @Test
    public void transactionCategoriesKeepNameAndType() {
        // Entrata appears in the row as the app's localised label, not as the stored constant.
        Dati.categoriaTransazioni("Vendite", GlobalUtility.Entrata);
        navigate(primaNota, R.string.frag_title_categorie);
        View row = row(section(primaNota), R.id.lv_categorie, 0);
        assertEquals("Vendite", text(row, R.id.tv_nome));
        assertEquals(primaNota.getString(R.string.entrata), text(row, R.id.tv_tipologia));

        menu(primaNota, R.id.menu_aggiungi);
        View form = section(primaNota);
        type(form, R.id.et_nome, "Affitto");
        // Both a name and a type are required. A name without a type and a type without a name
        // each raise the alert.
        click(form, R.id.btn_salva);
        waitForAlert("obbligatori");
        type(form, R.id.et_nome, "");
        ((RadioButton) form.findViewById(R.id.rb_uscita)).setChecked(true);
        click(form, R.id.btn_salva);
        waitForAlert("obbligatori");
        type(form, R.id.et_nome, "Affitto");
        // Saved while the app is in the background: it shows the list when it comes back.
        click(form, R.id.btn_salva);
        toBackground();
        // The record is first awaited on the server. The main looper is then idled so that pending
        // UI work runs before the app returns to the foreground.
        waitFor(() -> new VM_TransazioniCategorieModel().findAll().size() == 2);
        shadowOf(Looper.getMainLooper()).idle();
        toForeground();
        // Only back in the foreground does the workspace switch to the category list.
        waitFor(() -> sectionClass(primaNota) == FragmentTransazioniCategorie.class);
        VM_TransazioniCategorie affitto = new VM_TransazioniCategorieModel().findAll().get(1);
        assertEquals(GlobalUtility.Uscita, affitto.getTipologia());

        tapRow(section(primaNota), R.id.lv_categorie, 1);
        assertEquals(FragmentTransazioniCategorieInfo.class, sectionClass(primaNota));
        assertEquals("Affitto", text(section(primaNota), R.id.tv_nome));
        click(section(primaNota), R.id.btn_modifica);
        assertEquals(FragmentTransazioniCategorieModifica.class, sectionClass(primaNota));
        form = section(primaNota);
        // The edit form restores the stored type by checking the matching radio button.
        assertTrue(((RadioButton) form.findViewById(R.id.rb_uscita)).isChecked());
        type(form, R.id.et_nome, "Affitti");
        ((RadioButton) form.findViewById(R.id.rb_ibrida)).setChecked(true);
        click(form, R.id.btn_aggiorna);
        toBackground();
        // Same background sequence as the save above; here it waits until the stored name reads
        // "Affitti".
        waitFor(() -> new VM_TransazioniCategorieModel().findAll().get(1).getNome().equals("Affitti"));
        shadowOf(Looper.getMainLooper()).idle();
        toForeground();
        waitFor(() -> sectionClass(primaNota) == FragmentTransazioniCategorie.class);
        affitto = new VM_TransazioniCategorieModel().findAll().get(1);
        assertEquals("Affitti", affitto.getNome());
        // Position 1 is "Affitto", after the seeded "Vendite", and the update changed both its
        // name and its type.
        assertEquals(GlobalUtility.Ibrida, affitto.getTipologia());

        tapRow(section(primaNota), R.id.lv_categorie, 1);
        click(section(primaNota), R.id.btn_elimina);
        waitFor(() -> sectionClass(primaNota) == FragmentTransazioniCategorie.class);
        // Deleting leaves only the seeded "Vendite".
        assertEquals(1, rows(section(primaNota), R.id.lv_categorie));
    }
}
