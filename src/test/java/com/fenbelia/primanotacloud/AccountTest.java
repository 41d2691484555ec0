/*
 * Robolectric tests that drive the login (Accedi), registration (Registrati), password recovery
 * (RicordaPassword), Logout and MainPage screens against the test server inherited from
 * ServerTest, where accounts are created with server.registra. They check both what the screens
 * show or start and what is left in shared state. That state is the static
 * GlobalUtility.AccessToken and the secure preferences under the keys tokenAccess and username.
 * That state outlives each activity, so tests set AccessToken to null by hand to act like a fresh
 * start.
 */
package com.fenbelia.primanotacloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.CheckBox;
import android.widget.EditText;

import com.fenbelia.primanotacloud.Model.GlobalUtility;
import com.fenbelia.primanotacloud.ui.Logout.Logout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class AccountTest extends ServerTest {

    /**
     * Reads go through the same GlobalUtility helper the screens use, with the application
     * context, so assertions see exactly the values the activities stored.
     */
    private static SharedPreferences secure() {
        return GlobalUtility.SecureSharedPreference(RuntimeEnvironment.getApplication(), true);
    }

    /**
     * Builds a new Accedi, fills both fields, sets the remember box and taps the login button. It
     * returns at once, so callers must wait on isFinishing or on an alert to see the result.
     */
    private Accedi loginScreen(String email, String password, boolean ricordami) {
        Accedi accedi = Robolectric.buildActivity(Accedi.class).setup().get();
        type(accedi, R.id.et_email, email);
        type(accedi, R.id.et_password, password);
        ((CheckBox) accedi.findViewById(R.id.cb_ricordami)).setChecked(ricordami);
        click(accedi.getWindow().getDecorView(), R.id.btn_accedi);
        return accedi;
    }

    @Test
    public void loginOpensArchiviAndRicordamiKeepsTheCredentials() {
        server.registra(EMAIL, PASSWORD);
        Accedi accedi = loginScreen(EMAIL, PASSWORD, true);
        // Login finishes on another thread, so the test polls. Accedi finishes only on success:
        // the wrong-password case in the next test asserts it stays open.
        waitFor(() -> accedi.isFinishing());
        assertEquals(Archivi.class.getName(), nextStarted(accedi).getComponent().getClassName());
        assertNotNull(GlobalUtility.AccessToken);
        // With the remember box checked, the token is persisted and equals the in-memory one.
        assertEquals(GlobalUtility.AccessToken, secure().getString("tokenAccess", null));

        // A second login screen built now must come up prefilled from the stored credentials, with
        // the box already checked.
        Accedi next = Robolectric.buildActivity(Accedi.class).setup().get();
        assertEquals(EMAIL, ((EditText) next.findViewById(R.id.et_email)).getText().toString());
        assertEquals(PASSWORD, ((EditText) next.findViewById(R.id.et_password)).getText().toString());
        assertTrue(((CheckBox) next.findViewById(R.id.cb_ricordami)).isChecked());

        // Cleared so the next login starts from no token, as after a restart.
        GlobalUtility.AccessToken = null;
        Accedi unchecked = loginScreen(EMAIL, PASSWORD, false);
        waitFor(() -> unchecked.isFinishing());
        // An unchecked login removes the username and token that the previous login stored, rather
        // than just not adding them.
        assertNull(secure().getString("username", null));
        assertNull(secure().getString("tokenAccess", null));

        // An address with a hyphen in its domain must pass the email check. Success is shown only
        // by the screen finishing.
        server.registra("anna@studio-rossi.it", PASSWORD);
        Accedi trattino = loginScreen("anna@studio-rossi.it", PASSWORD, false);
        waitFor(() -> trattino.isFinishing());
    }

    @Test
    public void loginChecksShowTheirAlerts() {
        server.registra(EMAIL, PASSWORD);
        // Each attempt changes one input from a valid login, and each failure must show its own
        // alert, in the order empty field, bad email, rejected password, wrong credentials.
        loginScreen("", PASSWORD, false);
        waitForAlert("obbligatori");
        loginScreen("mario.rossi@", PASSWORD, false);
        waitForAlert("Email non valida.");
        loginScreen(EMAIL, "abcdefgh1", false);
        waitForAlert("Password non valida.");
        Accedi wrong = loginScreen(EMAIL, "Sbagliata123", false);
        waitForAlert("Il nome utente o la password non sono corretti.");
        // A failed login keeps the screen open and sets no token.
        assertFalse(wrong.isFinishing());
        assertNull(GlobalUtility.AccessToken);
    }

    /**
     * Name and surname are fixed. Each case varies only the Google account, email, password,
     * confirmation and privacy box.
     */
    private Registrati registration(String account, String email, String password, String conferma, boolean privacy) {
        Registrati registrati = Robolectric.buildActivity(Registrati.class).setup().get();
        type(registrati, R.id.et_account, account);
        type(registrati, R.id.et_nome, "Mario");
        type(registrati, R.id.et_cognome, "Rossi");
        type(registrati, R.id.et_email, email);
        type(registrati, R.id.et_password, password);
        type(registrati, R.id.et_conferma_password, conferma);
        ((CheckBox) registrati.findViewById(R.id.cb_privacy)).setChecked(privacy);
        click(registrati.getWindow().getDecorView(), R.id.btn_registrami);
        return registrati;
    }

    @Test
    public void registrationCreatesAnAccountThatCanLogIn() {
        registration("mario@gmail.example", EMAIL, PASSWORD, PASSWORD, true);
        waitForAlert("Registrazione completata");
        // Repeating the same registration must be refused as already registered, and the account
        // from the first call can then log in.
        registration("mario@gmail.example", EMAIL, PASSWORD, PASSWORD, true);
        waitForAlert("è già registrata");

        Accedi accedi = loginScreen(EMAIL, PASSWORD, false);
        waitFor(() -> accedi.isFinishing());
        assertNotNull(GlobalUtility.AccessToken);
    }

    @Test
    public void pickedGoogleAccountFillsTheAccountField() {
        // The permission and a com.google account must exist before setup, so that Registrati
        // launches the account chooser as it is created.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.GET_ACCOUNTS);
        shadowOf(AccountManager.get(RuntimeEnvironment.getApplication())).addAccount(new Account("mario@gmail.example", "com.google"));
        Registrati registrati = Robolectric.buildActivity(Registrati.class).setup().get();
        // The chooser is started for a result during setup and is limited to com.google accounts.
        Intent chooser = shadowOf(registrati).getNextStartedActivityForResult().intent;
        assertEquals("com.google", chooser.getStringArrayExtra("allowableAccountTypes")[0]);
        Intent scelto = new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, "mario@gmail.example");
        // Returning RESULT_OK with KEY_ACCOUNT_NAME is what fills the account field.
        shadowOf(registrati).receiveResult(chooser, Activity.RESULT_OK, scelto);
        assertEquals("mario@gmail.example", ((EditText) registrati.findViewById(R.id.et_account)).getText().toString());
    }

    @Test
    public void privacyLinkShowsItsTextAndOpensThePolicy() {
        Registrati registrati = Robolectric.buildActivity(Registrati.class).setup().get();
        android.widget.TextView link = registrati.findViewById(R.id.tv_leggi_info_privacy);
        assertTrue(link.isShown());
        assertEquals(registrati.getString(R.string.leggi_informativa_privacy), link.getText().toString());
        // Drops intents started during setup, so nextStarted returns the one fired by the click.
        clearStarted();
        link.performClick();
        Intent policy = nextStarted(registrati);
        assertEquals(Intent.ACTION_VIEW, policy.getAction());
        assertTrue(policy.getData().toString().contains("privacy"));
    }

    @Test
    public void registrationLocalChecksShowTheirMessages() {
        // Each call breaks one rule of an otherwise valid form. The expected alert fragments show
        // the order of the local checks, ending with the privacy consent.
        registration("", EMAIL, PASSWORD, PASSWORD, true);
        waitForAlert("obbligatori");
        registration("mario", EMAIL, PASSWORD, PASSWORD, true);
        waitForAlert("account Google non è corretta");
        registration("mario@gmail.example", "rossi@", PASSWORD, PASSWORD, true);
        waitForAlert("non ha un formato corretto");
        registration("mario@gmail.example", EMAIL, "debole", "debole", true);
        waitForAlert("non è sicura");
        registration("mario@gmail.example", EMAIL, PASSWORD, PASSWORD + "x", true);
        waitForAlert("non corrispondono");
        registration("mario@gmail.example", EMAIL, PASSWORD, PASSWORD, false);
        waitForAlert("accettare l'informativa");
    }

    @Test
    public void passwordRecoverySendsTheRequestAndShowsTheAnswer() {
        server.registra(EMAIL, PASSWORD);
        RicordaPassword ricorda = Robolectric.buildActivity(RicordaPassword.class).setup().get();
        type(ricorda, R.id.et_email, EMAIL);
        click(ricorda.getWindow().getDecorView(), R.id.btn_recupera_password);
        waitForAlert("Abbiamo inviato le istruzioni");

        // The same activity is reused. An address with no account gets a different answer from the
        // server.
        type(ricorda, R.id.et_email, "nessuno@example.com");
        click(ricorda.getWindow().getDecorView(), R.id.btn_recupera_password);
        waitForAlert("Nessun account registrato");
    }

    @Test
    public void logoutRemovesTheTokenAndReturnsToMainPage() {
        server.registra(EMAIL, PASSWORD);
        Accedi accedi = loginScreen(EMAIL, PASSWORD, true);
        waitFor(() -> accedi.isFinishing());

        // With the token stored, the next start skips the login.
        GlobalUtility.AccessToken = null;
        // Drops the Archivi intent from the login, so the next check sees only what MainPage
        // starts.
        clearStarted();
        MainPage skip = Robolectric.buildActivity(MainPage.class).setup().get();
        assertEquals(Archivi.class.getName(), nextStarted(skip).getComponent().getClassName());

        // Setting up Logout alone clears the token in memory and in storage, keeps the username
        // for the next login and goes back to MainPage.
        Logout logout = Robolectric.buildActivity(Logout.class).setup().get();
        Intent next = nextStarted(logout);
        assertEquals(MainPage.class.getName(), next.getComponent().getClassName());
        assertNull(GlobalUtility.AccessToken);
        assertNull(secure().getString("tokenAccess", null));
        assertEquals(EMAIL, secure().getString("username", null));

        MainPage page = Robolectric.buildActivity(MainPage.class).setup().get();
        // Without a token, MainPage starts nothing and stays on its own page.
        assertNull(nextStarted(page));
    }
}
