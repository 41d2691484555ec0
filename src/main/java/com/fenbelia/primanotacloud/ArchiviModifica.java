package com.fenbelia.primanotacloud;

import android.content.Intent;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.fenbelia.primanotacloud.Model.GlobalUtility;
import com.fenbelia.primanotacloud.Model.LoadingDialog;
import com.fenbelia.primanotacloud.Model.VM_Archivi;
import com.fenbelia.primanotacloud.Model.VM_ArchiviModel;

/**
 * Edits the name of the archive passed in the "archivio" extra and sends the update to the server.
 */
public class ArchiviModifica extends AppCompatActivity {


    //Dati
    private VM_Archivi archivio;

    //Controlli
    TextView
        et_nome;

    Button
        btn_aggiorna;


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.archivi_modifica_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        // Going back starts a new Archivi, because Archivi finished itself when it opened this
        // screen.
        if (id == R.id.menu_indietro) {

            final Intent intent = new Intent(ArchiviModifica.this, Archivi.class);
            ArchiviModifica.this.startActivity(intent);

            ArchiviModifica.this.finish();

        }


        // The super call returns false for items not handled here.
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_archivi_modifica);

        //Inzializza i controlli della pagina
        this.et_nome = findViewById(R.id.et_nome);
        this.btn_aggiorna = findViewById(R.id.btn_aggiorna);


        Object objectIntent;
        //Recupero la lista passata tramite l'intent
        objectIntent = getIntent().getSerializableExtra("archivio");

        // The cast requires the extra to be a VM_Archivi. Without the extra, archivio is not set
        // and the name field stays empty.
        if(objectIntent != null){

            //La converto all'oggetto corretto
            this.archivio = (VM_Archivi) objectIntent;

            //Visualizzo i dati appena recuperati
            this.et_nome.setText(archivio.getNome());

        }


        //Attiva i link della sidebar
        //region SidebarLink
        SidebarLink();
        //endregion



        //region btn_aggiorna
        this.btn_aggiorna.setOnClickListener(v->{

            //region Validazione controlli pagina


            String nome = String.valueOf(et_nome.getText());

            //Controlla che i campi siano valorizzati
            if(GlobalUtility.IsNullOrEmpty(nome))
            {

                GlobalUtility.showAlertDialogButtonClicked(this,
                        this.getResources().getString(R.string.campi_contrassegnati_asterisco_obbligatori));

                return;

            }

            //Aggiorno i dati dall'oggetto
            this.archivio.setNome(nome);

            //endregion

            //Effettuare la richiesta a cui il server
            try {

                // The name was set on archivio before the request. The in-memory object holds the
                // new name whether or not the update succeeds.
                HttpRequestUpdate requestUpdate = new HttpRequestUpdate(archivio);
                requestUpdate.StartThread();

            }catch (Exception e){

                GlobalUtility.showAlertDialogButtonClicked(
                        this
                        ,e.getMessage()
                );

            }


        });
        //endregion


    }


    /**
     * Either button may be missing from the layout. A null result skips it.
     */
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
     * Sends one update on a worker thread. It returns to Archivi on success and shows the
     * unauthorized-access handling otherwise.
     */
    private class HttpRequestUpdate{

        private LoadingDialog dialog;
        private Boolean result;
        private final VM_Archivi archivio;

        public HttpRequestUpdate(VM_Archivi archivio){
            this.archivio = archivio;
        }

        public void StartThread() {

            //Istanzio la classe LoadingDialog per il caricamento
            dialog = new LoadingDialog(ArchiviModifica.this);
            dialog.startLoading();

            Thread thread = new Thread(() -> {

                // update runs off the UI thread. Any false result is shown as unauthorized access,
                // not as a separate error.
                result = new VM_ArchiviModel().update(archivio);

                //Esegue il codice in 'runOnUiThread' sul threadUI
                runOnUiThread(() -> {

                    // Dismissed first, so the dialog never stays over the next screen or the
                    // alert.
                    dialog.dismissDialog();

                    //Se l'update è andato a buon fine
                    if(result){

                        //Chiudo la tastiera
                        GlobalUtility.hideSoftKeyboard(ArchiviModifica.this);

                        //Torno all'elenco degli archivi
                        //chiama l'activity che verrà aperta dopo un click
                        Intent intent = new Intent(
                                ArchiviModifica.this,
                                Archivi.class
                        );
                        // A new Archivi is started because the previous one finished when this
                        // screen opened.
                        ArchiviModifica
                                .this
                                .startActivity(intent);

                        //Chiudo l'activity
                        ArchiviModifica.this.finish();

                    } else {

                        //Segnalo che si è verificato un errore
                        GlobalUtility.AccessoNonAutorizzato(ArchiviModifica.this);
                    }

                });

            });

            //Avvio il thread
            thread.start();

        }


    }


}
