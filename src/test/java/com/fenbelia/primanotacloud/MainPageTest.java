/*
 * Covers the start screen's choice between showing the login and registration buttons and going
 * straight to Archivi, which depends on a token and expiry stored in the secure shared
 * preferences. storeToken writes those two values under the keys the screen reads. A further case
 * checks that a stored dark-theme preference takes effect when the screen starts.
 */
package com.fenbelia.primanotacloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;

import org.robolectric.RuntimeEnvironment;

import com.fenbelia.primanotacloud.Model.GlobalUtility;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class MainPageTest extends ServerTest {

    private static void storeToken(String token, Date expires) {
        // The expiry is written as an RFC 1123 date in GMT, with English day and month names
        // whatever the device locale.
        SimpleDateFormat rfc1123 = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss z", Locale.ENGLISH);
        rfc1123.setTimeZone(TimeZone.getTimeZone("GMT"));
        Context context = RuntimeEnvironment.getApplication();
        GlobalUtility.SecureSharedPreference(context, true).edit()
                .putString("tokenAccess", token).putString("tokenDataScadenza", rfc1123.format(expires)).commit();
    }

    @Test
    public void withNothingStoredShowsButtonsThatOpenLoginAndRegistration() {
        MainPage page = Robolectric.buildActivity(MainPage.class).setup().get();
        click(page.getWindow().getDecorView(), R.id.btn_accedi);
        assertEquals(Accedi.class.getName(), nextStarted(page).getComponent().getClassName());

        page = Robolectric.buildActivity(MainPage.class).setup().get();
        click(page.getWindow().getDecorView(), R.id.btn_registrati);
        assertEquals(Registrati.class.getName(), nextStarted(page).getComponent().getClassName());
        // With nothing stored, the in-memory token stays unset.
        assertNull(GlobalUtility.AccessToken);
    }

    @Test
    public void storedUnexpiredTokenOpensArchivi() {
        // A token that expires one hour ahead counts as valid: it is loaded into GlobalUtility,
        // and the screen finishes after starting Archivi.
        storeToken("abc123", new Date(System.currentTimeMillis() + 3600_000));
        MainPage page = Robolectric.buildActivity(MainPage.class).setup().get();
        Intent next = nextStarted(page);
        assertEquals(Archivi.class.getName(), next.getComponent().getClassName());
        assertEquals("abc123", GlobalUtility.AccessToken);
        assertTrue(page.isFinishing());
    }

    @Test
    public void expiredTokenShowsTheStartScreen() {
        // A token that expired one minute ago starts no activity, the token stays unset, and the
        // login button is visible.
        storeToken("old", new Date(System.currentTimeMillis() - 60_000));
        MainPage page = Robolectric.buildActivity(MainPage.class).setup().get();
        assertNull(nextStarted(page));
        assertNull(GlobalUtility.AccessToken);
        assertTrue(page.findViewById(R.id.btn_accedi).isShown());
    }

    @Test
    public void storedDarkThemeIsAppliedAtStart() {
        Context context = RuntimeEnvironment.getApplication();
        GlobalUtility.SecureSharedPreference(context, true).edit().putString("TemaScuro", "YES").commit();
        MainPage page = Robolectric.buildActivity(MainPage.class).setup().get();
        // Both the night bits of the activity's configuration and its background colour must
        // reflect the stored "YES".
        int night = page.getResources().getConfiguration().uiMode & android.content.res.Configuration.UI_MODE_NIGHT_MASK;
        assertEquals(android.content.res.Configuration.UI_MODE_NIGHT_YES, night);
        assertEquals(DARK_BACKGROUND, background(page));
    }
}
