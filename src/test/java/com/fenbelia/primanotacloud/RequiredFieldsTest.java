/*
 * Inflates each form layout on its own and checks that the hint of every listed field ends with "
 * *", the marker of a required entry. The single test names, per layout, the fields the code
 * treats as required. Layouts that share the same set of fields are walked in loops. A failure
 * message gives the layout's resource name and the hint found, so it points at the form to change.
 */
package com.fenbelia.primanotacloud;

import static org.junit.Assert.assertTrue;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Each field that the code checks before it shows "I campi contrassegnati con * sono obbligatori." shows the *. */
@RunWith(RobolectricTestRunner.class)
public class RequiredFieldsTest {

    /**
     * Inflating with a null parent yields the bare view tree, enough to read hints without an
     * activity. Each id must be a TextView or a subclass in that layout, or the cast throws. A
     * missing hint fails through the null check. The space matters: "Nome *" passes, "Nome*"
     * fails.
     */
    private static void marked(int layout, int... ids) {
        View form = LayoutInflater.from(RuntimeEnvironment.getApplication()).inflate(layout, null);
        for (int id : ids) {
            CharSequence hint = ((TextView) form.findViewById(id)).getHint();
            assertTrue(form.getResources().getResourceEntryName(layout) + ": " + hint, hint != null && hint.toString().endsWith(" *"));
        }
    }

    @Test
    public void everyRequiredFieldShowsTheAsterisk() {
        marked(R.layout.activity_accedi, R.id.et_email, R.id.et_password);
        marked(R.layout.activity_registrati, R.id.et_account, R.id.et_nome, R.id.et_cognome, R.id.et_email, R.id.et_password, R.id.et_conferma_password);
        marked(R.layout.activity_ricorda_password, R.id.et_email);
        marked(R.layout.activity_archivi_nuovo, R.id.et_nome);
        marked(R.layout.activity_archivi_modifica, R.id.et_nome);
        // The add, edit and quick-create forms for counterparties share one set of required
        // fields, so a field added to one of them must be added to all three here.
        for (int layout : new int[]{R.layout.fragment_anagrafica_aggiungi, R.layout.fragment_anagrafica_modifica, R.layout.dialog_nuova_anagrafica})
            marked(layout, R.id.et_codice, R.id.et_denominazione, R.id.sp_categoria);
        for (int layout : new int[]{R.layout.fragment_conti_aggiungi, R.layout.fragment_conti_modifica, R.layout.dialog_nuovo_conto})
            marked(layout, R.id.et_nome, R.id.sp_categoria);
        for (int layout : new int[]{R.layout.fragment_anagrafica_categorie_aggiungi, R.layout.fragment_anagrafica_categorie_modifica,
                R.layout.fragment_conti_categorie_aggiungi, R.layout.fragment_conti_categorie_modifica,
                R.layout.fragment_transazioni_categorie_aggiungi, R.layout.fragment_transazioni_categorie_modifica, R.layout.dialog_nuova_categoria})
            marked(layout, R.id.et_nome);
        marked(R.layout.fragment_transazioni_aggiungi, R.id.et_operazione);
        marked(R.layout.fragment_transazioni_modifica, R.id.et_operazione);
        // The VAT check form counts its country dropdown as required, as well as the number.
        marked(R.layout.fragment_utility_controllo_partita_iva, R.id.spinner_paesi, R.id.et_vat_number);
    }
}
