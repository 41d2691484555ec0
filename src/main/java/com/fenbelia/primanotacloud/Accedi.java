/*
 * Login screen. On open, it fills the email and password fields from the preferences returned by
 * GlobalUtility.SecureSharedPreference. When the user taps the login button, it checks the input
 * and posts the credentials as an OAuth-style password grant to the server's token endpoint on a
 * background thread. On success the access token goes into GlobalUtility.AccessToken.
 * MemorizzaCredenziali then saves or erases the stored credentials according to the Ricordami
 * checkbox, and the Archivi screen opens. On failure the server's error text appears in a dialog.
 * The other buttons open Registrati, RicordaPassword or MainPage and finish this activity.
 */
package com.fenbelia.primanotacloud;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import com.fenbelia.primanotacloud.Model.GlobalUtility;
import com.fenbelia.primanotacloud.Model.LoadingDialog;

import java.nio.charset.StandardCharsets;

import org.json.JSONException;
import org.json.JSONObject;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.http.converter.StringHttpMessageConverter;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;
import org.springframework.web.client.HttpStatusCodeException;
import org.springframework.web.client.RestTemplate;

public class Accedi extends AppCompatActivity {

    //Controlli
    Button
            btn_registrati,
            btn_ricorda_password,
            btn_accedi,
            btn_home
            ;

    EditText
            et_email,
            et_password
            ;

    CheckBox
            cb_ricordami;


    /**
     * Set in onCreate and used later by MemorizzaCredenziali from the request thread, so onCreate
     * must have run before any login request starts.
     */
    private SharedPreferences sharedPref;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_accedi);


        //Inizializza i controlli della pagina
        this.btn_registrati = findViewById(R.id.btn_registrati);
        this.btn_ricorda_password = findViewById(R.id.btn_ricorda_password);
        this.et_email = findViewById(R.id.et_email);
        this.et_password = findViewById(R.id.et_password);
        this.cb_ricordami = findViewById(R.id.cb_ricordami);
        this.btn_accedi = findViewById(R.id.btn_accedi);
        this.btn_home = findViewById(R.id.btn_home);


        //Leggo le credenziali memorizzate
        this.sharedPref = GlobalUtility.SecureSharedPreference(getApplicationContext(),true);
        // With an empty-string default, a missing key counts as not remembered. Both values must
        // be non-empty for the fields to be prefilled below.
        String username = sharedPref.getString("username","");
        String password = sharedPref.getString("password","");

        // In test mode the fields get fixed values and cannot be edited, and Ricordami is forced
        // on, so a successful login in this mode stores those values through MemorizzaCredenziali.
        if (GlobalUtility.TestMode){

            this.et_email.setText("demo@sample.example");
            this.et_email.setFocusable(false);
            this.et_email.setClickable(false);

            this.et_password.setText("YOUR_TEST_PASSWORD");
            this.et_password.setFocusable(false);
            this.et_password.setClickable(false);

            this.cb_ricordami.setFocusable(false);
            this.cb_ricordami.setChecked(true);
            this.cb_ricordami.setEnabled(true);

        }else {
            //Se username e password memorizzate sono valorizzati, verrano riempiti in automatico i campi
            //corrispondenti della pagina
            if (
                    !GlobalUtility.IsNullOrEmpty(username)
                            &&
                            !GlobalUtility.IsNullOrEmpty(password)
            ){

                // Ricordami is checked as well, so logging in again keeps the stored credentials
                // instead of erasing them.
                this.et_email.setText(username);
                this.et_password.setText(password);
                this.cb_ricordami.setChecked(true);

            }
        }

        //region btn_accedi.setOnClickListener
        btn_accedi.setOnClickListener(v-> {


            // The checks run in order: empty fields, then email format, then the password pattern.
            // The first failure shows a dialog and returns before any request is made.
            String email = String.valueOf(et_email.getText());
            String pwd = String.valueOf(et_password.getText());

            //Controlla che i campi siano valorizzati
            if(
                    GlobalUtility.IsNullOrEmpty(email)
                            ||
                            GlobalUtility.IsNullOrEmpty(pwd)
            )
            {

                GlobalUtility.showAlertDialogButtonClicked(
                        Accedi.this,
                        getResources().getString(R.string.campi_contrassegnati_asterisco_obbligatori)
                );

                return;
            }

            //Controlla che l'indirizzo email sia in un formato valido
            if(
                    !email
                            .matches("^[_A-Za-z0-9-]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*(\\.[A-Za-z]{2,})$")
            )
            {

                GlobalUtility.showAlertDialogButtonClicked(Accedi.this,"Email non valida.");

                return;
            }

            if(
                    !pwd
                            .matches(GlobalUtility.PatternPassword)
            )
            {

                // The password rule lives in GlobalUtility.PatternPassword, not in this class.
                GlobalUtility.showAlertDialogButtonClicked(Accedi.this,"Password non valida.");

                return;
            }

            //Se i campi sono valorizzati
            //Chiudo la tastiera
            GlobalUtility.hideSoftKeyboard(Accedi.this);
            //Effettuo la richiesta
            getToken requestToken = new getToken(email,pwd);
            // StartThread returns at once. The outcome is handled later on the UI thread inside
            // getToken, so nothing after this line may rely on the login result.
            requestToken.StartThread();

        });
        //endregion


        //region btn_registrati.setOnClickListener
        this
                .btn_registrati
                .setOnClickListener(v->{

                    final Intent intent = new Intent(Accedi.this, Registrati.class);
                    Accedi.this.startActivity(intent);

                    // Each navigation button finishes this activity after starting the next one,
                    // so Back does not return to the login screen.
                    Accedi.this.finish();


                });
        //endregion


        //region btn_ricorda_password.setOnClickListener
        this
                .btn_ricorda_password
                .setOnClickListener(v->{

                    Intent intent = new Intent(
                            Accedi.this,
                            RicordaPassword.class);//chiama l'activity che verrà aperta dopo un click
                    Accedi
                            .this
                            .startActivity(intent);

                    Accedi
                            .this
                            .finish();


                });
        //endregion


        //region btn_home.setOnClickListener
        this
                .btn_home
                .setOnClickListener(v->{

                    final Intent intent = new Intent(
                            Accedi.this,
                            MainPage.class);//chiama l'activity che verrà aperta dopo un click
                    Accedi
                            .this
                            .startActivity(intent);

                    Accedi
                            .this
                            .finish();


                });
        //endregion


    }






    /**
     * Holds one login attempt. The credentials come in through the constructor. The worker thread
     * writes the token, its expiry and the response text, and the runOnUiThread callback it posts
     * reads them back.
     */
    private class getToken {
        private final String username;
        private final String password;
        private LoadingDialog dialog;
        private String tokenAccess;
        private String tokenDataScadenza;
        private String httpResponse;

        public getToken(String username,String password){
            this.username = username;
            this.password = password;
        }

        public void StartThread(){

            // The loading dialog is shown on the UI thread before the worker starts. It is
            // dismissed only in the final runOnUiThread block, which every path through the try
            // and catches reaches.
            dialog = new LoadingDialog(Accedi.this);
            dialog.startLoading();


            Thread thread = new Thread(() -> {

                // The form body carries username, password and grant_type=password, posted to
                // RootSite plus "token" as application/x-www-form-urlencoded.
                String url = GlobalUtility.RootSite + "token";
                RestTemplate restTemplate = new RestTemplate();
                HttpHeaders headers = new HttpHeaders();
                headers.setContentType(MediaType.APPLICATION_FORM_URLENCODED);

                MultiValueMap<String, String> map= new LinkedMultiValueMap<>();
                map.add("username", username);
                map.add("password", password);
                map.add("grant_type", "password");
                HttpEntity<MultiValueMap<String, String>> entity = new HttpEntity<>(map,headers);

                try {

                    // Inserting a UTF-8 StringHttpMessageConverter at index 0 makes RestTemplate
                    // pick it before its default String converter, so the response body is decoded
                    // as UTF-8.
                    restTemplate
                            .getMessageConverters()
                            .add(0, new StringHttpMessageConverter(StandardCharsets.UTF_8));
                    ResponseEntity<String> response = restTemplate
                            .exchange(url, HttpMethod.POST, entity,String.class);

                    // Only a 200 counts as success. RestTemplate's default error handler throws
                    // HttpStatusCodeException for 4xx and 5xx, which is handled below, so the else
                    // branch sees only other non-error codes.
                    if (response.getStatusCode() == HttpStatus.OK) {

                        JSONObject data = new JSONObject(response.getBody());

                        tokenAccess = data.getString("access_token");
                        // A body without access_token or .expires throws JSONException, which the
                        // generic catch below turns into the exception message. In that case
                        // AccessToken is not assigned.
                        tokenDataScadenza = data.getString(".expires") ;

                        // The global token is set before MemorizzaCredenziali runs. The UI
                        // callback decides success only by whether GlobalUtility.AccessToken is
                        // non-null.
                        httpResponse = response.getBody();

                        //Memorizzo l'access token nella variabile globale
                        GlobalUtility.AccessToken = tokenAccess;

                        //Memorizzo le credenziali per eventuale login automatico
                        MemorizzaCredenziali(username, password,tokenAccess,tokenDataScadenza);

                    } else {
                        httpResponse = "error";
                    }

                } catch (HttpStatusCodeException e) {

                    // The error body is parsed as JSON and its error_description replaces the raw
                    // text. If the body is not JSON or lacks that field, the raw body stays in
                    // httpResponse and is shown as is.
                    httpResponse = e.getResponseBodyAsString();

                    //Gestisco i responsi dal server
                    try {
                        JSONObject errore = new JSONObject(httpResponse);
                        httpResponse = errore.getString("error_description");
                    } catch (JSONException ex) {
                        ex.printStackTrace();
                    }
                } catch (Exception ex) {

                    // Network, conversion and JSON failures show the exception's own message in
                    // the failure dialog.
                    httpResponse = ex.getMessage();

                }

                //Esegue il codice in 'runOnUiThread' sul threadUI
                runOnUiThread(() ->{

                    //Nasconde il dialog
                    dialog.dismissDialog();

                    //Se il token è stato generato
                    if (
                            GlobalUtility.AccessToken != null
                    ){

                        //Reindirizzare alla pagina archivi
                        Intent intent = new Intent(
                                Accedi.this,
                                Archivi.class);//chiama l'activity che verrà aperta dopo un click
                        Accedi
                                .this
                                .startActivity(intent);

                        Accedi
                                .this
                                .finish();

                    }else{

                        //Visualizzare esito negativo
                        GlobalUtility.showAlertDialogButtonClicked(
                                Accedi.this,
                                this.httpResponse
                        );

                    }

                });

            });

            //Avvio il thread
            thread.start();

        }

    }



    /**
     * Runs on the worker thread only after a successful login. With Ricordami checked it writes
     * username, password, token and expiry. With it unchecked it removes all four keys, so
     * onCreate prefills nothing next time. apply() updates the in-memory values at once and writes
     * to disk asynchronously.
     */
    private void MemorizzaCredenziali(
            String username,
            String password,
            String tokenAccess,
            String tokenDataScadenza
    ){

        //Se l'opzione 'Ricordami' è stata spuntata
        if(this.cb_ricordami.isChecked()){

            //Salva in locale le credenziali
            SharedPreferences.Editor editor = sharedPref.edit();
            editor.putString("username", username);
            editor.putString("password", password);
            editor.putString("tokenAccess", tokenAccess);
            editor.putString("tokenDataScadenza", tokenDataScadenza);
            editor.apply();

        }else{


            //Cancella le credenziali memorizzate
            SharedPreferences.Editor editor = sharedPref.edit();
            editor.remove("username");
            editor.remove("password");
            editor.remove("tokenAccess");
            editor.remove("tokenDataScadenza");
            editor.apply();
        }

    }




}
