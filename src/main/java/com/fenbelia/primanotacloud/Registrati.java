/*
 * Registration screen: on creation it asks the user to pick a Google account, and on submit it
 * checks the form and sends it to the server from a background thread. Checks run in a fixed
 * order, and the first failure shows its own alert, so later fields are not reported until earlier
 * ones pass. The nuovoUtente helper gathers the fields, the device ANDROID_ID and a fixed App
 * value into a map. It calls VM_RegistrazioneUtenteModel.RegistrazioneUtente, then returns to the
 * UI thread to close the loading dialog and show the reply.
 */
package com.fenbelia.primanotacloud;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;

import com.fenbelia.primanotacloud.Model.GlobalUtility;
import com.fenbelia.primanotacloud.Model.LoadingDialog;
import com.fenbelia.primanotacloud.Model.VM_RegistrazioneUtenteModel;
import com.google.android.gms.common.AccountPicker;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class Registrati extends AppCompatActivity {

    //oggetti interfaccia grafica
    EditText et_account;
    EditText et_nome;
    EditText et_cognome;
    EditText et_email;
    EditText et_password;
    EditText et_conferma_password;
    CheckBox cb_privacy;
    TextView tv_avviso_account;
    Button btn_ritorna_schermata_accesso;
    TextView tv_leggi_info_privacy;
    Button btn_registrami;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_registrati);

        //collegamento oggetti schermata
        et_account = findViewById(R.id.et_account);
        et_nome = findViewById(R.id.et_nome);
        et_cognome = findViewById(R.id.et_cognome);
        et_email = findViewById(R.id.et_email);
        et_password = findViewById(R.id.et_password);
        et_conferma_password = findViewById(R.id.et_conferma_password);
        cb_privacy = findViewById(R.id.cb_privacy);
        tv_avviso_account = findViewById(R.id.tv_avviso_account);
        btn_ritorna_schermata_accesso = findViewById(R.id.btn_ritorna_schermata_accesso);
        tv_leggi_info_privacy = findViewById(R.id.tv_leggi_info_privacy);
        btn_registrami = findViewById(R.id.btn_registrami);

        // Must run during onCreate, because the registerForActivityResult call inside it is only
        // allowed before the activity reaches STARTED.
        pickUserAccount();

        //attivazione listeners
        btn_ritorna_schermata_accesso.setOnClickListener(view -> {
            // finish() removes this screen, so back does not return to it from the login screen.
            Intent intent = new Intent(this, Accedi.class);

            startActivity(intent);
            finish();
        });

        tv_leggi_info_privacy.setOnClickListener(v -> {
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://service.example/privacypolicy"));

            startActivity(browserIntent);
        });

        btn_registrami.setOnClickListener(v -> {
            String account = String.valueOf(et_account.getText());
            String nome = String.valueOf(et_nome.getText());
            String cognome = String.valueOf(et_cognome.getText());
            String email = String.valueOf(et_email.getText());
            String password = String.valueOf(et_password.getText());
            String confermaPassword = String.valueOf(et_conferma_password.getText());
            boolean privacy = cb_privacy.isChecked();

            if (GlobalUtility.IsNullOrEmpty(account) || GlobalUtility.IsNullOrEmpty(nome) ||
                    GlobalUtility.IsNullOrEmpty(cognome) || GlobalUtility.IsNullOrEmpty(email) ||
                    GlobalUtility.IsNullOrEmpty(password) || GlobalUtility.IsNullOrEmpty(confermaPassword))
                GlobalUtility.showAlertDialogButtonClicked(Registrati.this,
                        getResources().getString(R.string.campi_contrassegnati_asterisco_obbligatori));
            else if (!account.matches(GlobalUtility.PatternEmail))
                GlobalUtility.showAlertDialogButtonClicked(Registrati.this,
                        "L'email dell'account Google non è corretta.");
            else if (!email.matches(GlobalUtility.PatternEmail))
                GlobalUtility.showAlertDialogButtonClicked(Registrati.this,
                        "L'email non ha un formato corretto.");
            else if (!password.matches(GlobalUtility.PatternPassword))
                GlobalUtility.showAlertDialogButtonClicked(Registrati.this,
                        "La password non è sicura.");
            else if (!password.equals(confermaPassword))
                GlobalUtility.showAlertDialogButtonClicked(Registrati.this,
                        "Le password non corrispondono.");
            else if (!privacy)
                GlobalUtility.showAlertDialogButtonClicked(Registrati.this,
                        "Si prega di accettare l'informativa se si vuole usufruire del servizio. Grazie!");
            else if (GlobalUtility.TestMode)
                GlobalUtility.showAlertDialogButtonClicked(Registrati.this,
                        getResources().getString(R.string.limite_versione_demo));
            else new nuovoUtente().StartThread();
        });
    }

    /**
     * Registers the result handler, then launches an account chooser limited to Google accounts
     * only if GET_ACCOUNTS is already granted. Otherwise it shows a notice, and the account field
     * is left for manual entry. Cancelling the chooser shows an alert but leaves the form usable.
     */
    public void pickUserAccount() {
        @SuppressLint("MissingPermission")
        ActivityResultLauncher<Intent> myActivityResultLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
            if (result.getResultCode() == Activity.RESULT_OK) {
                Intent data = result.getData();

                if (data != null) {
                    AccountManager accountManager = AccountManager.get(getApplicationContext());
                    // The chooser's chosen name is written once for each Google account on the
                    // device, so the field stays unchanged when getAccounts lists none of that
                    // type.
                    Account[] accounts = accountManager.getAccounts();

                    for (Account account : accounts)
                        if (account.type.equals("com.google"))
                            et_account.setText(data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME));
                }
            } else if (result.getResultCode() == Activity.RESULT_CANCELED)
                GlobalUtility.showAlertDialogButtonClicked(Registrati.this,
                        "Se non imposti un account Google non puoi effettuare la registrazione.");
        });

        // The permission is only checked here, never requested.
        if (checkSelfPermission(Manifest.permission.GET_ACCOUNTS) == PackageManager.PERMISSION_GRANTED)
            myActivityResultLauncher.launch(AccountPicker.newChooseAccountIntent(new AccountPicker
                    .AccountChooserOptions.Builder()
                    .setAllowableAccountsTypes(Collections.singletonList("com.google"))
                    .build()
            ));

        else tv_avviso_account.setText(
                "Devi concedere l'autorizzazione all'app di accedere al nome del tuo account per convalidare la licenza.");
    }

    /**
     * Holds the loading dialog and the server reply, so the worker thread and the UI-thread
     * callback share them.
     */
    private class nuovoUtente {
        private LoadingDialog dialog;
        private String result;

        public void StartThread() {

            dialog = new LoadingDialog(Registrati.this);
            dialog.startLoading();

            Thread thread = new Thread(() -> {
                // The device's ANDROID_ID is sent to the server alongside the form fields.
                String identificativoHardware = Settings.Secure.getString(
                        getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);

                Map<String, String> params = new HashMap<>();
                params.put("account", String.valueOf(et_account.getText()));
                params.put("nome", String.valueOf(et_nome.getText()));
                params.put("cognome", String.valueOf(et_cognome.getText()));
                params.put("email", String.valueOf(et_email.getText()));
                params.put("password", String.valueOf(et_password.getText()));
                params.put("confirmPassword", String.valueOf(et_conferma_password.getText()));
                params.put("privacy", String.valueOf(cb_privacy.isChecked()));
                // Fixed value, not taken from the form.
                params.put("App", "Google");
                params.put("idHardware", identificativoHardware);

                VM_RegistrazioneUtenteModel registrazioneUtenteModel = new VM_RegistrazioneUtenteModel();
                // Runs on the worker thread; a null reply is shown below as a failed or
                // unreachable server.
                result = registrazioneUtenteModel.RegistrazioneUtente(params);

                // Dialogs may only be touched on the UI thread, so the dismissal and the alert are
                // posted there.
                runOnUiThread(() -> {
                    dialog.dismissDialog();

                    if (result != null)
                        GlobalUtility.showAlertDialogButtonClicked(Registrati.this, result);
                    else
                        GlobalUtility.showAlertDialogButtonClicked(Registrati.this,
                                "Chiamata al server non riuscita o il server non è disponibile!");
                });
            });

            thread.start();
        }
    }
}
