/*
 * Drives the archive screens end to end against the server behind the ServerTest base, and each
 * test starts logged in. Archives are seeded through VM_ArchiviModel and then checked as the list
 * activity renders them, so assertions read the adapter's row views rather than the data model.
 * Screens are chained through started intents: a test reads the next started intent, builds the
 * target activity itself, and then opens a fresh list to see the stored result. clearStarted is
 * called before the action whose intent matters, so an earlier start is not read by mistake.
 */
package com.fenbelia.primanotacloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.fenbelia.primanotacloud.Model.GlobalUtility;
import com.fenbelia.primanotacloud.Model.VM_Archivi;
import com.fenbelia.primanotacloud.Model.VM_ArchiviModel;
import com.fenbelia.primanotacloud.ui.Logout.Logout;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Date;

public class ArchiviTest extends ServerTest {

    @Before
    public void loggedIn() throws Exception {
        // Runs before each test so that every model call and screen below carries a session.
        login();
    }

    static void createArchive(String nome) {
        VM_Archivi archivio = new VM_Archivi();
        // The id "0" goes with a record that does not exist yet. create answers with a status
        // text, and only "Archivio creato" counts as success.
        archivio.setId_archivio("0");
        archivio.setNome(nome);
        archivio.setData(new Date());
        assertEquals("Archivio creato", new VM_ArchiviModel().create(archivio));
    }

    private static Archivi openList() {
        Archivi archivi = Robolectric.buildActivity(Archivi.class).setup().get();
        ListView list = archivi.findViewById(R.id.lv_listaArchivi);
        // The list is filled after the activity is set up, so no row is read until an adapter is
        // in place.
        waitFor(() -> list.getAdapter() != null);
        return archivi;
    }

    private static View row(Archivi archivi, int position) {
        ListView list = archivi.findViewById(R.id.lv_listaArchivi);
        // Builds a fresh row view from the adapter, with no recycled view, so its text reflects
        // the adapter's data for that position.
        return list.getAdapter().getView(position, null, list);
    }

    private static String rowName(Archivi archivi, int position) {
        return ((TextView) row(archivi, position).findViewById(R.id.tv_nome_archivio)).getText().toString();
    }

    private static int count(Archivi archivi) {
        return ((ListView) archivi.findViewById(R.id.lv_listaArchivi)).getAdapter().getCount();
    }

    @Test
    public void listShowsNameAndDate() {
        createArchive("Negozio");
        Archivi archivi = openList();
        assertEquals(1, count(archivi));
        assertEquals("Negozio", rowName(archivi, 0));
        // createArchive stamps the archive with new Date(), so the row date is compared with
        // today's date formatted by the app's own helper.
        assertEquals(GlobalUtility.getDateLocalFromDate(new Date()),
                ((TextView) row(archivi, 0).findViewById(R.id.tv_data_val)).getText().toString());
    }

    @Test
    public void newArchiveIsCreatedAndListed() {
        Archivi archivi = openList();
        shadowOf(archivi).clickMenuItem(R.id.nav_add);
        assertEquals(ArchiviNuovo.class.getName(), nextStarted(archivi).getComponent().getClassName());

        ArchiviNuovo nuovo = Robolectric.buildActivity(ArchiviNuovo.class).setup().get();
        click(nuovo.getWindow().getDecorView(), R.id.btn_salva);
        // Saving with an empty name must raise the required-fields alert and leave the form open.
        waitForAlert("obbligatori");

        type(nuovo, R.id.et_nome, "Casa");
        click(nuovo.getWindow().getDecorView(), R.id.btn_salva);
        waitFor(nuovo::isFinishing);
        // On success the form finishes and starts the list again, and a freshly opened list shows
        // the new name in its only row.
        assertEquals(Archivi.class.getName(), nextStarted(nuovo).getComponent().getClassName());
        assertEquals("Casa", rowName(openList(), 0));
    }

    @Test
    public void archiveLimitShowsTheSubscriptionAlert() {
        // The limit is one archive and one already exists, so saving a second is refused with the
        // subscription alert. The form stays open and the list still holds a single row.
        server.limiteArchivi = 1;
        createArchive("Primo");
        ArchiviNuovo nuovo = Robolectric.buildActivity(ArchiviNuovo.class).setup().get();
        type(nuovo, R.id.et_nome, "Secondo");
        click(nuovo.getWindow().getDecorView(), R.id.btn_salva);
        waitForAlert("Limite archivi dell'abbonamento");
        assertFalse(nuovo.isFinishing());
        assertEquals(1, count(openList()));
    }

    @Test
    public void modificaRenamesTheArchive() {
        createArchive("Vecchio");
        Archivi archivi = openList();
        clearStarted();
        // The row's edit button starts ArchiviModifica. The intent it carries is passed into the
        // built activity, so the form opens prefilled with "Vecchio".
        click(row(archivi, 0), R.id.btn_modifica);
        Intent intent = nextStarted(archivi);
        assertEquals(ArchiviModifica.class.getName(), intent.getComponent().getClassName());

        ArchiviModifica modifica = Robolectric.buildActivity(ArchiviModifica.class, intent).setup().get();
        assertEquals("Vecchio", ((TextView) modifica.findViewById(R.id.et_nome)).getText().toString());
        type(modifica, R.id.et_nome, "Nuovo");
        click(modifica.getWindow().getDecorView(), R.id.btn_aggiorna);
        waitFor(modifica::isFinishing);
        assertEquals("Nuovo", rowName(openList(), 0));
    }

    @Test
    public void eliminaAsksThenDeletes() {
        createArchive("Da togliere");
        createArchive("Resta");
        Archivi archivi = openList();
        // Row 0 is the first archive created, "Da togliere", and its delete button first asks for
        // confirmation.
        click(row(archivi, 0), R.id.btn_elimina);
        assertEquals("Sei sicuro?", latestAlertMessage());
        clearStarted();
        pressDialogButton(DialogInterface.BUTTON_POSITIVE);
        // After confirming, the deletion counts as done once an activity start appears; a new list
        // then holds only "Resta".
        waitFor(() -> shadowOf(archivi).peekNextStartedActivity() != null);
        Archivi reloaded = openList();
        assertEquals(1, count(reloaded));
        assertEquals("Resta", rowName(reloaded, 0));
    }

    @Test
    public void apriOpensPrimaNotaOnTheArchive() {
        createArchive("Bottega");
        Archivi archivi = openList();
        clearStarted();
        click(row(archivi, 0), R.id.btn_apri);
        assertEquals(PrimaNota.class.getName(), nextStarted(archivi).getComponent().getClassName());
        // Opening an archive records its name and id in GlobalUtility's shared fields as PrimaNota
        // starts.
        assertEquals("Bottega", GlobalUtility.NomeArchivio);
        assertNotNull(GlobalUtility.IdArchivio);
    }

    @Test
    public void refusedTokenShowsNotAuthorisedThenLogout() {
        // With the server refusing the token, loading the list shows the not-authorised alert, and
        // confirming it leads to Logout.
        server.scadenzaToken();
        Archivi archivi = Robolectric.buildActivity(Archivi.class).setup().get();
        waitForAlert("Accesso non autorizzato");
        clearStarted();
        pressDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals(Logout.class.getName(), nextStarted(archivi).getComponent().getClassName());
    }

    @Test
    public void anotherUsersArchiveIsRefused() throws Exception {
        createArchive("Mio");
        // The archive is read back under the first user to get its server id, and that record is
        // reused after switching user.
        VM_Archivi mio = new VM_ArchiviModel().findAll().get(0);
        login("altro@example.com");
        assertEquals(0, new VM_ArchiviModel().findAll().size());
        mio.setNome("Preso");
        // Under the second user the list is empty, and both update and delete of the first user's
        // archive return false.
        assertFalse(new VM_ArchiviModel().update(mio));
        assertFalse(new VM_ArchiviModel().delete(mio.getId_archivio()));
    }

    @Test
    public void menusMoveBetweenScreens() {
        ArchiviNuovo nuovo = Robolectric.buildActivity(ArchiviNuovo.class).setup().get();
        shadowOf(nuovo).clickMenuItem(R.id.menu_indietro);
        assertEquals(Archivi.class.getName(), nextStarted(nuovo).getComponent().getClassName());

        // ArchiviModifica is built here with no intent, only to check its back menu item.
        ArchiviModifica modifica = Robolectric.buildActivity(ArchiviModifica.class).setup().get();
        shadowOf(modifica).clickMenuItem(R.id.menu_indietro);
        assertEquals(Archivi.class.getName(), nextStarted(modifica).getComponent().getClassName());

        Archivi archivi = openList();
        clearStarted();
        shadowOf(archivi).clickMenuItem(R.id.nav_utility);
        assertEquals(Utility.class.getName(), nextStarted(archivi).getComponent().getClassName());
        shadowOf(archivi).clickMenuItem(R.id.nav_settings);
        assertEquals(Impostazioni.class.getName(), nextStarted(archivi).getComponent().getClassName());
    }
}
