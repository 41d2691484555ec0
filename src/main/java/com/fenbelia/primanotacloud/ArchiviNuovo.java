/*
 * Screen for creating an archive. The save button checks the name, builds a VM_Archivi with id
 * "0", user id 0 and the device's current date, and hands it to HttpRequestAdd. That class calls
 * VM_ArchiviModel.create on a worker thread while a loading dialog is shown. Back on the UI
 * thread, it compares the returned string with three known error messages. Other strings are taken
 * as success and lead back to Archivi. The back menu item also returns to Archivi.
 */
package com.fenbelia.primanotacloud;

import android.content.Intent;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.fenbelia.primanotacloud.Model.GlobalUtility;
import com.fenbelia.primanotacloud.Model.LoadingDialog;
import com.fenbelia.primanotacloud.Model.VM_Archivi;
import com.fenbelia.primanotacloud.Model.VM_ArchiviModel;

import java.util.Date;

public class ArchiviNuovo extends AppCompatActivity {


    TextView
        et_nome;

    Button
        btn_salva;


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.archivi_nuovo_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();
        // After starting Archivi and finishing, the method still returns the superclass result, so
        // the item also goes through default handling.
        if (id == R.id.menu_indietro) {

            final Intent intent = new Intent(ArchiviNuovo.this, Archivi.class);
            ArchiviNuovo.this.startActivity(intent);

            ArchiviNuovo.this.finish();

        }

        return super.onOptionsItemSelected(item);

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_archivi_nuovo);

        //Attiva i link della sidebar
        //region SidebarLink
        SidebarLink();
        //endregion

        this.et_nome = findViewById(R.id.et_nome);
        this.btn_salva = findViewById(R.id.btn_salva);

        // The keyboard is hidden before validation, so it closes even when the empty-name alert
        // stops the save.
        this
                .btn_salva.setOnClickListener(v->{

                //Chiudo la tastiera
                GlobalUtility.hideSoftKeyboard(this);

                //region Validazione controlli pagina

                String nome = String.valueOf(et_nome.getText());

                //Controlla che i campi siano valorizzati
                if(GlobalUtility.IsNullOrEmpty(nome))
                {

                    GlobalUtility.showAlertDialogButtonClicked(this,
                            this.getResources().getString(R.string.campi_contrassegnati_asterisco_obbligatori));

                    return;
                }

                //endregion

                //Creo una nuova istanza dell'archivio
                VM_Archivi archivio = new VM_Archivi();

                // The id, user id and date are set on the client here. No value assigned by the
                // server is read back into this object.
                archivio.setId_archivio("0");
                archivio.setId_utente(0);
                archivio.setNome(nome);
                archivio.setData(
                        new Date()
                );

                //Effettuare la richiesta al server
                try {

                    HttpRequestAdd add = new HttpRequestAdd(archivio);
                    add.StartThread();

                }catch (Exception e){

                    // Only errors from building or starting the request reach this toast, because
                    // the create call itself runs on another thread.
                    Toast
                            .makeText(
                                getApplicationContext()
                                ,e.getMessage()
                                ,Toast.LENGTH_LONG
                            )
                            .show();

                }

        });

    }

    private void SidebarLink(){

        Button
                btn_sidebar_link_1 = findViewById(R.id.btn_sidebar_link_1),
                btn_sidebar_link_2 = findViewById(R.id.btn_sidebar_link_2);

        //Attiva il link
        if(btn_sidebar_link_1 != null)
            btn_sidebar_link_1
                    .setMovementMethod(LinkMovementMethod.getInstance());

        if(btn_sidebar_link_2 != null)
            btn_sidebar_link_2
                    .setMovementMethod(LinkMovementMethod.getInstance());

    }



    /**
     * Holds one create attempt. result is written on the worker thread and read in the UI callback
     * posted right after it.
     */
    private class HttpRequestAdd{

        private LoadingDialog dialog;
        private final VM_Archivi archivio;
        private String result;

        public HttpRequestAdd(VM_Archivi archivio){
            this.archivio = archivio;
        }

        public void StartThread(){

            //Istanzio la classe LoadingDialog per il caricamento
            dialog = new LoadingDialog(ArchiviNuovo.this);
            // The dialog is shown before the worker starts and is dismissed first thing in the UI
            // callback, whatever the result.
            dialog.startLoading();

            Thread thread = new Thread(() -> {

                VM_ArchiviModel model = new VM_ArchiviModel();
                result = model.create(archivio);

                //Esegue il codice in 'runOnUiThread' sul threadUI
                runOnUiThread(() -> {

                    dialog.dismissDialog();

                    //Chiudo la tastiera
                    GlobalUtility.hideSoftKeyboard(ArchiviNuovo.this);

                    //Verifico il risultato ottenuto
                    switch (
                            this.result
                    ) {

                        // The switch compares the server text exactly. A message with different
                        // wording or case falls through to default and is handled as a successful
                        // creation.
                        case "Accesso non autorizzato":
                            GlobalUtility.AccessoNonAutorizzato(ArchiviNuovo.this);
                            break;

                        case "Limite archivi superato versione demo":
                            //Versione demo limitata ad un solo archivio
                            GlobalUtility.showAlertDialogButtonClicked(
                                    ArchiviNuovo.this,
                                    ArchiviNuovo.this.getResources().getString(R.string.limite_versione_demo));
                            break;

                        case "Limite archivi superato":
                            //Archivio non aggiunto in quanto raggiunto il limite
                            //L'utente deve rinnovare l'abbonamento
                            GlobalUtility.showAlertDialogButtonClicked(
                                    ArchiviNuovo.this,
                                    ArchiviNuovo.this.getResources().getString(R.string.limite_archivi_versione_abbonamento));
                            break;

                        default:
                            //Archivio aggiunto con successo
                            //Andare alla pagina di tutti gli archivi
                            //Reindirizzare alla pagina archivi
                            //chiama l'activity che verrà aperta dopo un click
                            Intent intent = new Intent(ArchiviNuovo.this, Archivi.class);
                            ArchiviNuovo
                                    .this
                                    .startActivity(intent);

                            ArchiviNuovo
                                    .this
                                    .finish();
                            // On success this activity finishes after starting Archivi, so Back
                            // from the list does not return to the creation form.
                            break;
                    }

                });
            });

            //Avvio il thread
            thread.start();

        }


    }


}
