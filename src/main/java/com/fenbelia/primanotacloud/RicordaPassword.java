/*
 * Password recovery screen: it checks that the email is present and matches PatternEmail, stops in
 * demo mode, and otherwise sends the email to VM_RegistrazioneUtenteModel.RecuperaPassword on a
 * background thread. A non-cancelable loading dialog covers the screen during the call. The reply,
 * or a fixed failure message when it is null, is then shown on the UI thread.
 */
package com.fenbelia.primanotacloud;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import com.fenbelia.primanotacloud.Model.GlobalUtility;
import com.fenbelia.primanotacloud.Model.LoadingDialog;
import com.fenbelia.primanotacloud.Model.VM_RegistrazioneUtenteModel;

import java.util.HashMap;
import java.util.Map;

public class RicordaPassword extends AppCompatActivity {

    //oggetti interfaccia grafica
    EditText et_email;
    Button btn_ritorna_schermata_accesso;
    Button btn_recupera_password;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ricorda_password);

        //collegamento oggetti schermata
        et_email = findViewById(R.id.et_email);
        btn_ritorna_schermata_accesso = findViewById(R.id.btn_ritorna_schermata_accesso);
        btn_recupera_password = findViewById(R.id.btn_recupera_password);

        //attivazione listeners
        btn_ritorna_schermata_accesso.setOnClickListener(view -> {
            Intent intent = new Intent(this, Accedi.class);

            startActivity(intent);
            // finish() drops this screen, so back does not reopen it.
            finish();
        });

        btn_recupera_password.setOnClickListener(view -> {
            String email = String.valueOf(et_email.getText());

            // Checks stop at the first failure; TestMode is checked only after the email is valid.
            if (GlobalUtility.IsNullOrEmpty(email))
                GlobalUtility.showAlertDialogButtonClicked(RicordaPassword.this,
                        getResources().getString(R.string.campi_contrassegnati_asterisco_obbligatori));
            else if (!email.matches(GlobalUtility.PatternEmail))
                GlobalUtility.showAlertDialogButtonClicked(RicordaPassword.this,
                        "L'email non ha un formato corretto.");
            else if (GlobalUtility.TestMode)
                GlobalUtility.showAlertDialogButtonClicked(RicordaPassword.this,
                        getResources().getString(R.string.limite_versione_demo));
            else new RecuperaPassword().StartThread();
        });
    }

    /**
     * Same pattern as registration: the dialog and the reply are shared between the worker thread
     * and the UI callback.
     */
    private class RecuperaPassword{
        private LoadingDialog dialog;
        private String result;

        public void StartThread() {

            dialog = new LoadingDialog(RicordaPassword.this);
            dialog.startLoading();

            Thread thread = new Thread(() -> {
                Map<String, String> params = new HashMap<>();
                params.put("email", String.valueOf(et_email.getText()));

                VM_RegistrazioneUtenteModel registrazioneUtenteModel = new VM_RegistrazioneUtenteModel();
                // Blocking server call on the worker thread; a null result means the call failed.
                result = registrazioneUtenteModel.RecuperaPassword(params);

                // The switch to the UI thread is needed to dismiss the dialog and show the alert.
                runOnUiThread(() -> {
                    dialog.dismissDialog();

                    if (result != null)
                        GlobalUtility.showAlertDialogButtonClicked(RicordaPassword.this, result);
                    else
                        GlobalUtility.showAlertDialogButtonClicked(RicordaPassword.this,
                                "Chiamata al server non riuscita o il server non è disponibile!");
                });
            });

            thread.start();
        }
    }
}
