/*
 * Archive list screen. onCreate starts a background fetch through VM_ArchiviModel.findAll while a
 * progress bar is visible. Back on the UI thread, the list is bound to the ListView through
 * VM_ArchiviListAdapter. A null result is treated as an unauthorized session and passed to
 * GlobalUtility.AccessoNonAutorizzato. The options menu opens ArchiviNuovo, Utility or
 * Impostazioni and finishes this screen each time.
 */
package com.fenbelia.primanotacloud;

import android.content.Intent;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;

import com.fenbelia.primanotacloud.Model.GlobalUtility;
import com.fenbelia.primanotacloud.Model.VM_Archivi;
import com.fenbelia.primanotacloud.Model.VM_ArchiviListAdapter;
import com.fenbelia.primanotacloud.Model.VM_ArchiviModel;

import java.util.List;

public class Archivi extends AppCompatActivity {

    //Progressbar
    public ProgressBar
            pb_progress;

    private ListView
            lv_listaArchivi;


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.archivi_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        if (id == R.id.nav_add) {

            startActivity(new Intent(this, ArchiviNuovo.class));

            this.finish();

            return true;

        }else if(id == R.id.nav_utility){

            startActivity(new Intent(this, Utility.class));

            this.finish();

            return true;

        }else if(id == R.id.nav_settings){

            startActivity(new Intent(this, Impostazioni.class));

            this.finish();

            return true;

        }

        // Returning false for any other item lets normal menu processing continue.
        return false;

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_archivi);

        //Attiva i link della sidebar
        //region SidebarLink
        SidebarLink();
        //endregion

        //inzializza i controlli della pagina
        this.pb_progress = findViewById(R.id.pb_progress);
        this.lv_listaArchivi = findViewById(R.id.lv_listaArchivi);



        //Recupera l'elenco degli archivi
        try {

            // The try covers only creating and starting the thread. Exceptions thrown inside the
            // worker never reach this catch.
            HttpRequestArchiviList request = new HttpRequestArchiviList();
            request.StartThread();

        }catch (Exception e){

            GlobalUtility.showAlertDialogButtonClicked(
                    this
                    ,e.getMessage()
            );

        }


    }


    /**
     * Lets the two sidebar buttons follow links in their text through LinkMovementMethod. Each one
     * is skipped when findViewById finds no such view in the current layout.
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
     * Each instance fetches once. listaArchivi is written by the worker thread and read only in
     * the UI callback that the worker posts after writing it.
     */
    private class HttpRequestArchiviList{

        private List<VM_Archivi> listaArchivi;

        public HttpRequestArchiviList(){

        }


        public void StartThread(){

            //Mostro la progress bar
            pb_progress.setVisibility(View.VISIBLE);

            Thread thread = new Thread(() -> {

                //Leggo l'elenco degli archivi
                listaArchivi =
                        new VM_ArchiviModel().findAll();

                //Esegue il codice in 'runOnUiThread' sul threadUI
                runOnUiThread(() ->{


                    //Nasconde la progress bar
                    pb_progress.setVisibility(View.INVISIBLE);

                    //Se ci sono degli archivi come da elenco
                    if(listaArchivi != null){

                        //region Popola la listview

                        //Aggiorna la listview con la lista ottenuta dal server
                        VM_ArchiviListAdapter adapter = new VM_ArchiviListAdapter(
                                listaArchivi
                                ,Archivi.this
                        );

                        //Effettua il binding
                        lv_listaArchivi
                                .setAdapter(adapter);

                        //endregion

                    }else{

                        // Only null leads here. An empty list is still bound and simply shows no
                        // rows.
                        GlobalUtility.AccessoNonAutorizzato(Archivi.this);

                    }


                });

            });

            //Avvio il thread
            thread.start();

        }


    }


}
