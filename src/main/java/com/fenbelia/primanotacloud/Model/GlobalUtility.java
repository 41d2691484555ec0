/*
 * Static helpers and shared state for the app's screens. Public static fields hold the current
 * archive and token values as plain mutable globals, so every screen reads and writes the same
 * copies. Constants name the three transaction kinds and the email and password patterns. Methods
 * cover preference storage, alert dialogs, string-to-number and date conversion, currency
 * formatting, and keyboard and scroll handling. The date helpers convert between local
 * short-format text, year-month-day text and RFC 1123 expiry text.
 */
package com.fenbelia.primanotacloud.Model;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.os.Handler;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ScrollView;

import androidx.appcompat.app.AlertDialog;
import androidx.security.crypto.EncryptedSharedPreferences;
import androidx.security.crypto.MasterKeys;

import com.fenbelia.primanotacloud.R;
import com.fenbelia.primanotacloud.ui.Logout.Logout;

import java.io.IOException;
import java.math.BigDecimal;
import java.security.GeneralSecurityException;
import java.text.DateFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class GlobalUtility {

    //variabili pubbliche per la versione demo del prodotto
    public static boolean TestMode = false;
    public static final String AccountDemo = "info@service.example";

    //variabili pubbliche
    public static String NomeArchivio;
    /**
     * Nothing in this class assigns these; they are read and written from elsewhere as shared
     * process-wide values.
     */
    public static String IdArchivio;
    public static String AccessToken;
    public static String TokenDataScadenza;
    public static String RootSite = "https://www.service.example/";
    public static String CheckVatSite = "https://ec.europa.eu/taxation_customs/vies/services/checkVatService";

    //variabili location rendicontazione e transazione
    public static final String Uscita = "Uscita";
    public static final String Entrata = "Entrata";
    public static final String Ibrida = "Ibrida";

    //variabili controllo inserimenti
    public static final int NumeroMassimoInserimenti = 3;

    //mapping regex
    public static final String PatternEmail = "^[_A-Za-z0-9-]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$";
    /**
     * Accepts 8 or more characters of any kind, provided at least three of four classes appear:
     * uppercase, lowercase, digit and any other character. For example "abcDEF12" passes with
     * upper, lower and digit, while "abcdefg1" fails with only two classes.
     */
    public static final String PatternPassword = "^((?=.*?[A-Z])(?=.*?[a-z])(?=.*?[0-9])|(?=.*?[A-Z])(?=.*?[a-z])(?=.*?[^a-zA-Z0-9])|(?=.*?[A-Z])(?=.*?[0-9])(?=.*?[^a-zA-Z0-9])|(?=.*?[a-z])(?=.*?[0-9])(?=.*?[^a-zA-Z0-9])).{8,}$";

    //metodi pubblici
    public static int RandomGenerate(int Min, int Max){
        // Math.random() lies in [0, 1), so the cast truncates to 0..Max-Min and both ends are
        // inclusive: with Min 1 and Max 3, random*3 lies in [0, 3), truncates to 0, 1 or 2, and
        // the result is 1 to 3.
        return Min + (int)(Math.random() * ((Max - Min) + 1));
    }

    /**
     * Both branches open the same preference file name; the encrypted branch keeps its key under a
     * master key created on first use. If the key or the encrypted store cannot be created, the
     * error is only printed and null is returned, so callers passing true must be ready for null.
     */
    public static SharedPreferences SecureSharedPreference(Context context, boolean isSecure) {
        SharedPreferences sharedPreferences = null;

        if (isSecure)
            try {
                String keyAlias = MasterKeys.getOrCreate(MasterKeys.AES256_GCM_SPEC);

                sharedPreferences = EncryptedSharedPreferences.create(
                        "pnc_global_pref",
                        keyAlias,
                        context,
                        EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
                        EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM
                );
            } catch (GeneralSecurityException | IOException e) {
                e.printStackTrace();
            }

        else sharedPreferences = context.getSharedPreferences("pnc_global_pref", Context.MODE_PRIVATE);

        return sharedPreferences;
    }

    /**
     * Uses the encrypted store, where FragmentTransazioni saves the filters. apply() writes in the
     * background without reporting errors.
     */
    public static void pulisciFiltriRicerca(Context context){
        SharedPreferences sharedPreferences = SecureSharedPreference(context, true);
        SharedPreferences.Editor editor = sharedPreferences.edit();

        editor.remove("filtro_periodo");
        editor.remove("filtro_dataDal");
        editor.remove("filtro_dataAl");
        editor.remove("filtro_operazione");
        editor.remove("filtro_anagrafica");
        editor.remove("filtro_categoria");
        editor.remove("filtro_conto");
        editor.apply();
    }

    public static String getNomeTipologaTransazioneCategoria(Context context, String tipologia){
        // Switching on a null String throws NullPointerException; any value other than the three
        // constants is returned unchanged.
        switch (tipologia) {
            case GlobalUtility.Uscita:
                tipologia = context.getApplicationContext().getResources().getString(R.string.uscita);
                break;

            case GlobalUtility.Entrata:
                tipologia = context.getApplicationContext().getResources().getString(R.string.entrata);
                break;

            case GlobalUtility.Ibrida:
                tipologia = context.getApplicationContext().getResources().getString(R.string.ibrida);
                break;
        }

        return tipologia;
    }

    public static void showAlertDialogButtonClicked(Context context, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        // Set the alert dialog title
        builder.setTitle("Avviso");

        // Display a message on alert dialog
        builder.setMessage(message);

        // Set a positive button and its click listener on alert dialog
        builder.setPositiveButton("OK", null);

        // Finally, make the alert dialog using builder
        AlertDialog dialog = builder.create();

        // Display the alert dialog on app interface
        dialog.show();
    }

    public static void AccessoNonAutorizzato(Context context) {
        // The dialog is not cancelable, so back and outside taps cannot close it; only OK does,
        // and that starts the Logout activity from the given context.
        String messageNonAutorized = context.getResources().getString(R.string.accesso_non_autorizzato);
        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        builder.setMessage(messageNonAutorized)
                .setTitle("Avviso")
                .setCancelable(false)
                .setPositiveButton("OK", ((dialogInterface, i) ->
                        context.startActivity(new Intent(context, Logout.class))));

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    public static boolean IsNullOrEmpty(String valore) {
        // The literal text "null" also counts as empty, which is what String.valueOf prints for a
        // null reference.
        return (valore == null || valore.isEmpty() || valore.equals("null"));
    }

    /**
     * Returns 0.0 for empty, unparseable or null input. A null input's NullPointerException is
     * caught here. A decimal comma, as typed or as the calculators write it in Italian, reads as a
     * dot.
     */
    public static double toDouble(String val) {
        // For example "12,50" becomes 12.5, but "1.234,50" turns into "1.234.50", fails to parse
        // and returns 0.0.
        double risultato = 0.0;

        try {
            if(val.length() > 0) risultato = Double.parseDouble(val.replace(',', '.'));
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return risultato;
    }

    public static Date removeTime(Date date) {
        // Works in the default time zone, so the result is local midnight of the given day.
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        return cal.getTime();
    }

    public static String getDateLocalFromDate(Date date){
        // Short style in the device locale, the same format getDateLocalFromString parses back.
        return DateFormat.getDateInstance(DateFormat.SHORT, Locale.getDefault()).format(date);
    }

    public static Date getDateLocalFromString(String data) {
        DateFormat format = DateFormat.getDateInstance(DateFormat.SHORT, Locale.getDefault());
        // Starts as the current moment, so unparseable or null text yields now rather than null.
        Date dataRisultato = new Date();

        try {
            dataRisultato = format.parse(data);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return dataRisultato;
    }

    public static String setFormatDateForWebService(Date date){
        // Date.toString() prints in this English pattern, so parsing it back recovers the date and
        // the second format reduces it to year-month-day text. Any exception, including one from a
        // null date, leaves the result null.
        SimpleDateFormat format = new SimpleDateFormat("EEE MMM dd HH:mm:ss zzz yyyy", Locale.ENGLISH);
        String dataInvio = null;

        try {
            Date dataLetta = format.parse(date.toString());

            if (dataLetta != null)
                dataInvio = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(dataLetta);

        } catch (Exception exception) {
            exception.printStackTrace();
        }

        return dataInvio;
    }

    public static Date getDateExpireToken(String dataDix){
        //data di scadenza del token in formato RFC 1123
        SimpleDateFormat format = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss z", Locale.ENGLISH);
        // Stays null when the text is null or does not match the pattern.
        Date risultato = null;

        try {
            risultato = format.parse(dataDix);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return risultato;
    }

    public static String formatCurrency(BigDecimal value) {
        // Symbol, separators and decimal places come from the device default locale.
        return NumberFormat.getCurrencyInstance().format(value);
    }

    public static void hideSoftKeyboard(Activity activity){
        InputMethodManager inputMethodManager = (InputMethodManager)  activity. getSystemService(Activity.INPUT_METHOD_SERVICE);

        // With no focused view there is no window token to pass, so nothing is hidden.
        if (activity.getCurrentFocus() != null)
            inputMethodManager.hideSoftInputFromWindow(
                    activity.getCurrentFocus().getWindowToken(), 0);
    }

    public static void hideSoftKeyboardByView(View view, Context context) {
        // Focus is cleared before hiding, and the view's application window token means any view
        // in the window can be passed.
        view.clearFocus();
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getApplicationWindowToken(), 0);
    }

    public static void scrollToView(final ScrollView scrollView, final View view) {
        view.requestFocus();
        Rect fragVisibleHitBox = new Rect();
        scrollView.getHitRect(fragVisibleHitBox);

        // getLocalVisibleRect returns false only when no part of the view is visible, so a partly
        // visible view is not scrolled; the scroll brings the view's top to the top edge.
        if (!view.getLocalVisibleRect(fragVisibleHitBox)) {
            // Posting defers the scroll to a later pass of the current thread's message loop; new
            // Handler() needs that thread to have a Looper, such as the UI thread.
            new Handler().post(() -> scrollView.smoothScrollTo(0, view.getTop()));
        }
    }

    //sospende il thread corrente per 5 secondi
    public static void TestSleep(){
        // Blocks whichever thread calls it; an interrupt ends the wait early and is only printed.
        try { Thread.sleep(5000); }
        catch (InterruptedException e) { e.printStackTrace(); }
    }
}
