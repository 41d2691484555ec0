/*
 * Tests the PrimaNota workspace and the Impostazioni and Utility activities under Robolectric,
 * against the server kept by ServerTest; the @Before hook opens an archive first, so every test
 * starts with one. The tests check section titles and the activities started by navigation, the
 * dark-theme switch and its stored preference, the store page, account deletion by a mailed code
 * and the back menu. Started activities are checked by calling clearStarted before the action and
 * reading nextStarted after it.
 */
package com.fenbelia.primanotacloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.Switch;

import androidx.appcompat.app.AppCompatDelegate;

import com.fenbelia.primanotacloud.Model.GlobalUtility;
import com.fenbelia.primanotacloud.Model.VM_ArchiviModel;
import com.fenbelia.primanotacloud.ui.Home.FragmentHome;
import com.fenbelia.primanotacloud.ui.Impostazioni.FragmentImpostazioni;
import com.fenbelia.primanotacloud.ui.Logout.Logout;
import com.fenbelia.primanotacloud.ui.Utility.FragmentUtility;

import java.lang.reflect.Proxy;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;

public class WorkspaceTest extends ServerTest {

    @Before
    public void archiveOpen() throws Exception {
        openArchive();
    }

    @Test
    public void openingAnArchiveShowsHomeAndItsName() {
        PrimaNota primaNota = openWorkspace();
        assertTrue(primaNota.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment) instanceof FragmentHome);
        assertEquals("Bottega", primaNota.getSupportActionBar().getSubtitle());
        assertEquals(primaNota.getString(R.string.frag_title_home), primaNota.getSupportActionBar().getTitle());
    }

    @Test
    public void everyEntryShowsItsSectionWithItsTitle() {
        PrimaNota primaNota = openWorkspace();
        int[] sections = {R.string.frag_title_transazioni, R.string.frag_title_anagrafiche, R.string.frag_title_categorie,
                R.string.frag_title_conti, R.string.frag_title_report_conti, R.string.frag_title_report_anagrafica,
                R.string.frag_title_report_transazioni_categorie, R.string.frag_title_utility,
                R.string.frag_title_impostazioni, R.string.frag_title_home};
        // Home is last in the list, so the menu check below runs with the home section shown.
        for (int section : sections) {
            navigate(primaNota, section);
            assertEquals(primaNota.getString(section), primaNota.getSupportActionBar().getTitle());
        }
        // The menu is built by the shown section alone: the sections left behind add nothing.
        int[] clears = {0};
        // The proxy forwards every call to this real menu and only counts the calls to clear.
        Menu menu = new RoboMenu(primaNota);
        primaNota.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, (Menu) Proxy.newProxyInstance(Menu.class.getClassLoader(),
                new Class<?>[]{Menu.class}, (proxy, method, args) -> {
                    if (method.getName().equals("clear")) clears[0]++;
                    return method.invoke(menu, args);
                }));
        // A build that never clears, or clears once per visited section, fails this count.
        assertEquals(1, clears[0]);
        clearStarted();
        navigate(primaNota, R.string.archivi);
        assertEquals(Archivi.class.getName(), nextStarted(primaNota).getComponent().getClassName());

        // Logout is checked on a freshly opened workspace rather than the one used for Archivi.
        PrimaNota again = openWorkspace();
        clearStarted();
        navigate(again, R.string.logout);
        assertEquals(Logout.class.getName(), nextStarted(again).getComponent().getClassName());
    }

    @Test
    public void darkThemeSwitchChangesTheThemeAndIsStored() {
        ActivityController<Impostazioni> controller = Robolectric.buildActivity(Impostazioni.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        Switch tema = controller.get().findViewById(R.id.myswitch);
        tema.setPressed(true);
        tema.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
        // The choice is stored under TemaScuro as "YES" in the secure preferences as well as set
        // as the global night mode.
        assertEquals("YES", GlobalUtility.SecureSharedPreference(RuntimeEnvironment.getApplication(), true).getString("TemaScuro", null));
        // Read again after the looper ran, the controller's activity must carry the night
        // configuration and the dark background.
        Impostazioni recreated = controller.get();
        assertEquals(Configuration.UI_MODE_NIGHT_YES, recreated.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK);
        assertEquals(DARK_BACKGROUND, background(recreated));

        Switch dopo = recreated.findViewById(R.id.myswitch);
        assertTrue(dopo.isChecked());
        dopo.setPressed(true);
        dopo.performClick();
        // The preference is written at the click, before the looper runs, while the light
        // background is checked only after idling.
        assertEquals("NO", GlobalUtility.SecureSharedPreference(RuntimeEnvironment.getApplication(), true).getString("TemaScuro", null));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(LIGHT_BACKGROUND, background(controller.get()));
    }

    @Test
    public void annullaAbbonamentoOpensTheStorePage() {
        Impostazioni impostazioni = Robolectric.buildActivity(Impostazioni.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        clearStarted();
        click(impostazioni.getWindow().getDecorView(), R.id.btn_annulla_abbonamento);
        Intent browser = nextStarted(impostazioni);
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        // Only the https scheme of the store page is checked, not its address.
        assertTrue(browser.getData().toString().startsWith("https://"));
    }

    /**
     * Confirms the deletion prompt, then waits for a dialog holding the code field and returns its
     * root view; the array lets the lambda hand the dialog out.
     */
    private static View askDeletion(Impostazioni impostazioni) {
        click(impostazioni.getWindow().getDecorView(), R.id.btn_elimina_account);
        pressDialogButton(DialogInterface.BUTTON_POSITIVE);
        AlertDialog[] codeDialog = new AlertDialog[1];
        waitFor(() -> (codeDialog[0] = ShadowAlertDialog.getLatestAlertDialog()) != null
                && codeDialog[0].findViewById(R.id.et_numero) != null);
        return codeDialog[0].findViewById(R.id.et_numero).getRootView();
    }

    @Test
    public void deletingTheAccountNeedsTheMailedCode() {
        // Settings left while the code is being mailed.
        ActivityController<Impostazioni> lasciate = Robolectric.buildActivity(Impostazioni.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        // Holding the server object's lock while clicking and destroying keeps any server code
        // synchronized on that object waiting until the screen is gone.
        synchronized (server) {
            click(lasciate.get().getWindow().getDecorView(), R.id.btn_elimina_account);
            pressDialogButton(DialogInterface.BUTTON_POSITIVE);
            lasciate.pause().stop().destroy();
        }
        // One mail is sent for the abandoned request; idling then delivers its reply to the
        // destroyed screen.
        waitFor(() -> server.posta.size() == 1);
        shadowOf(Looper.getMainLooper()).idle();

        Impostazioni impostazioni = Robolectric.buildActivity(Impostazioni.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        View wrong = askDeletion(impostazioni);
        ((android.widget.EditText) wrong.findViewById(R.id.et_numero)).setText("1");
        click(wrong, R.id.btn_conferma);
        waitForAlert(impostazioni.getString(R.string.spiacenti_numero_non_corretto));
        // A wrong code leaves the single archive in place.
        assertEquals(1, new VM_ArchiviModel().findAll().size());

        View codeView = askDeletion(impostazioni);
        String mail = server.posta.get(server.posta.size() - 1);
        // The code is the last word of the latest mail: for a mail ending "codice 482913" this
        // gives "482913".
        String code = mail.substring(mail.lastIndexOf(' ') + 1);
        assertTrue(((android.widget.TextView) codeView.findViewById(R.id.tv_messaggio_invio)).getText().toString().contains(EMAIL));
        ((android.widget.EditText) codeView.findViewById(R.id.et_numero)).setText(code);
        click(codeView, R.id.btn_conferma);
        waitForAlert("sono stati eliminati");
        clearStarted();
        pressDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals(Logout.class.getName(), nextStarted(impostazioni).getComponent().getClassName());
        // After deletion findAll gives null rather than an empty list.
        assertNull(new VM_ArchiviModel().findAll());
    }

    @Test
    public void settingsBackReturnsToArchiviOrHome() {
        Impostazioni impostazioni = Robolectric.buildActivity(Impostazioni.class).setup().get();
        clearStarted();
        shadowOf(impostazioni).clickMenuItem(R.id.menu_indietro);
        // Opened on its own, Impostazioni goes back by starting Archivi.
        assertEquals(Archivi.class.getName(), nextStarted(impostazioni).getComponent().getClassName());

        PrimaNota primaNota = openWorkspace();
        navigate(primaNota, R.string.frag_title_impostazioni);
        assertTrue(primaNota.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment) instanceof FragmentImpostazioni);
        shadowOf(primaNota).clickMenuItem(R.id.menu_indietro);
        shadowOf(Looper.getMainLooper()).idle();
        // Inside the workspace, back shows the home fragment instead of starting an activity.
        assertTrue(primaNota.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment) instanceof FragmentHome);
    }

    @Test
    public void utilityOpensFromArchiviAndReturns() {
        Utility utility = Robolectric.buildActivity(Utility.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(utility.getSupportFragmentManager().findFragmentById(R.id.frame_content) instanceof FragmentUtility);
        clearStarted();
        shadowOf(utility).clickMenuItem(R.id.menu_indietro);
        assertEquals(Archivi.class.getName(), nextStarted(utility).getComponent().getClassName());
        // The fragment is still in place after back, so the click started Archivi without tearing
        // this activity's fragment down.
        assertFalse(utility.getSupportFragmentManager().findFragmentById(R.id.frame_content) == null);
    }
}
