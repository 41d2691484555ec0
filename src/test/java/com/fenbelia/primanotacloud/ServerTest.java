package com.fenbelia.primanotacloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDelegate;

import com.fenbelia.primanotacloud.Model.GlobalUtility;
import com.fenbelia.primanotacloud.Model.VM_ArchiviModel;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.MediaType;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;
import org.springframework.web.client.RestTemplate;

import java.util.function.BooleanSupplier;

import cloud.CloudServer;

/** Runs each test against a fresh in-process cloud service replacement on a free loopback port. */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTest {
    protected static final String EMAIL = "mario.rossi@example.com";
    protected static final String PASSWORD = "Segreta123";
    protected CloudServer server;
    /** The workspace last opened, to take it to the background and back. */
    protected static ActivityController<PrimaNota> workspace;

    @Before
    public void startServer() throws Exception {
        server = new CloudServer().start(0);
        GlobalUtility.RootSite = "http://127.0.0.1:" + server.port() + "/";
        GlobalUtility.AccessToken = null;
        GlobalUtility.TokenDataScadenza = null;
        GlobalUtility.IdArchivio = null;
        GlobalUtility.NomeArchivio = null;
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Logs in with an archive "Bottega" open, as its Apri button leaves it. */
    protected void openArchive() throws Exception {
        login();
        ArchiviTest.createArchive("Bottega");
        GlobalUtility.IdArchivio = new VM_ArchiviModel().findAll().get(0).getId_archivio();
        GlobalUtility.NomeArchivio = "Bottega";
    }

    protected static PrimaNota openWorkspace() {
        workspace = Robolectric.buildActivity(PrimaNota.class).setup();
        PrimaNota primaNota = workspace.get();
        settle(primaNota);
        return primaNota;
    }

    /** The home button: the workspace is paused, its state saved and it is stopped. */
    protected static void toBackground() {
        workspace.pause().saveInstanceState(new Bundle()).stop();
    }

    protected static void toForeground() {
        workspace.restart().resume();
    }

    protected static void navigate(PrimaNota primaNota, int title) {
        shadowOf(primaNota).clickMenuItem(android.R.id.home);
        ListView voci = primaNota.findViewById(R.id.lv_navigazione);
        assertEquals(View.VISIBLE, voci.getVisibility());
        for (int i = 0; i < voci.getAdapter().getCount(); i++)
            if (voci.getAdapter().getItem(i).equals(primaNota.getString(title))) {
                shadowOf(voci).performItemClick(i);
                settle(primaNota);
                assertEquals(View.GONE, voci.getVisibility());
                return;
            }
        throw new AssertionError("No entry " + primaNota.getString(title));
    }

    /** The view of the section shown in the workspace, once its requests have come back. */
    protected static View section(PrimaNota primaNota) {
        settle(primaNota);
        return primaNota.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment).getView();
    }

    protected static Class<?> sectionClass(PrimaNota primaNota) {
        shadowOf(Looper.getMainLooper()).idle();
        return primaNota.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment).getClass();
    }

    protected static void menu(PrimaNota primaNota, int id) {
        shadowOf(primaNota).clickMenuItem(id);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The row views of a list, once its adapter is set. */
    protected static View row(View root, int listId, int position) {
        ListView list = root.findViewById(listId);
        waitFor(() -> list.getAdapter() != null);
        return list.getAdapter().getView(position, null, list);
    }

    protected static int rows(View root, int listId) {
        ListView list = root.findViewById(listId);
        waitFor(() -> list.getAdapter() != null);
        return list.getAdapter().getCount();
    }

    protected static void tapRow(View root, int listId, int position) {
        ListView list = root.findViewById(listId);
        waitFor(() -> list.getAdapter() != null);
        shadowOf(list).performItemClick(position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Types into a field, which must be one a user can type in. */
    protected static void type(View root, int id, String value) {
        TextView field = root.findViewById(id);
        assertTrue("Not a field to type in: " + field.getResources().getResourceEntryName(id), field.onCheckIsTextEditor());
        field.setText(value);
    }

    /** Picks the entry shown as text from a dropdown, as a tap on it does. */
    protected static void choose(View root, int id, String value) {
        AutoCompleteTextView field = root.findViewById(id);
        int[] found = {-1};
        waitFor(() -> {
            ListAdapter adapter = field.getAdapter();
            for (int i = 0; adapter != null && i < adapter.getCount(); i++)
                if (adapter.getItem(i).toString().equals(value)) found[0] = i;
            return found[0] >= 0;
        });
        ListView parent = new ListView(field.getContext());
        parent.setAdapter(field.getAdapter());
        field.setText(value, false);
        field.getOnItemClickListener().onItemClick(parent, null, found[0], found[0]);
    }

    /** Idles the main looper until the condition holds, as the screens' worker threads finish. */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("Timed out waiting");
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Keeps the main looper running for a while, as the requests still out come back. */
    protected static void keepIdling(long millis) {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Registers the account and logs in, as Accedi does, leaving the token in GlobalUtility. */
    protected void login() throws Exception {
        login(EMAIL);
    }

    protected void login(String email) throws Exception {
        server.registra(email, PASSWORD);
        HttpHeaders headers = new HttpHeaders();
        headers.setContentType(MediaType.APPLICATION_FORM_URLENCODED);
        MultiValueMap<String, String> form = new LinkedMultiValueMap<>();
        form.add("username", email);
        form.add("password", PASSWORD);
        form.add("grant_type", "password");
        String body = new RestTemplate().postForObject(GlobalUtility.RootSite + "token", new HttpEntity<>(form, headers), String.class);
        JSONObject token = new JSONObject(body);
        GlobalUtility.AccessToken = token.getString("access_token");
        GlobalUtility.TokenDataScadenza = token.getString(".expires");
    }

    protected static String latestAlertMessage() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog == null ? null : String.valueOf(shadowOf(dialog).getMessage());
    }

    protected static void waitForAlert(String text) {
        waitFor(() -> latestAlertMessage() != null && latestAlertMessage().contains(text));
    }

    private static boolean loading(View view) {
        if (view instanceof android.widget.ProgressBar && view.getVisibility() == View.VISIBLE) return true;
        if (view instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++)
                if (loading(((android.view.ViewGroup) view).getChildAt(i))) return true;
        return false;
    }

    /** Waits until the screen shows no progress bar: its requests have come back. */
    protected static void settle(Activity activity) {
        waitFor(() -> !loading(activity.getWindow().getDecorView()));
    }

    /** Presses a button of the latest alert; its listener runs through the main looper. */
    protected static void pressDialogButton(int which) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The material themes' window backgrounds: what the screen is drawn on. */
    protected static final int DARK_BACKGROUND = 0xFF303030, LIGHT_BACKGROUND = 0xFFFAFAFA;

    protected static int background(Activity activity) {
        android.util.TypedValue value = new android.util.TypedValue();
        activity.getTheme().resolveAttribute(android.R.attr.windowBackground, value, true);
        return value.data;
    }

    protected static Intent nextStarted(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Forgets the activities started so far: Robolectric keeps one list for the whole app. */
    protected static void clearStarted() {
        while (shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) ;
    }

    protected static void type(Activity activity, int id, String text) {
        type(activity.getWindow().getDecorView(), id, text);
    }

    protected static void click(View root, int id) {
        root.findViewById(id).performClick();
    }
}
