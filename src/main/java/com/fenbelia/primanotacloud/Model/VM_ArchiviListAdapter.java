/*
 * Shows one row per archive with its name, a formatted date and three buttons. Open and Edit store
 * the row's id and name in GlobalUtility.IdArchivio and GlobalUtility.NomeArchivio, then start
 * PrimaNota or ArchiviModifica as the root of a new task. Delete stores the same values and asks
 * for confirmation; HttpRequestDelete then runs the server call on a worker thread and returns to
 * the UI thread to restart Archivi or report refused access. The hosting activity must be Archivi,
 * because the delete path casts it to reach its progress bar.
 */
package com.fenbelia.primanotacloud.Model;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.fenbelia.primanotacloud.Archivi;
import com.fenbelia.primanotacloud.ArchiviModifica;
import com.fenbelia.primanotacloud.PrimaNota;
import com.fenbelia.primanotacloud.R;

import java.util.List;

public class VM_ArchiviListAdapter extends ArrayAdapter<VM_Archivi> {

    private final List<VM_Archivi> archivi;
    private final Activity activity;

    public VM_ArchiviListAdapter(List<VM_Archivi> archivi,  Activity a){
        super(a, R.layout.item_lista_archivi,archivi);
        this.archivi=archivi;
        activity = a;
    }

    @Override
    public View getView(int position,View view, ViewGroup parent) {

        // A fresh row, with fresh listeners, is inflated on every call; the recycled view argument
        // is unused.
        LayoutInflater inflater = activity.getLayoutInflater();

        View item_archivi = inflater.inflate(R.layout.item_lista_archivi, parent, false);

        VM_Archivi archivio_corrente = archivi.get(position);

        TextView tv_nome_archivio = item_archivi.findViewById(R.id.tv_nome_archivio);
        TextView tv_data_val = item_archivi.findViewById(R.id.tv_data_val);

        tv_nome_archivio.setText(archivio_corrente.getNome());
        tv_data_val.setText(GlobalUtility.getDateLocalFromDate(archivio_corrente.getData()));

        Button btnApri = item_archivi.findViewById(R.id.btn_apri);
        Button btnModifica = item_archivi.findViewById(R.id.btn_modifica);
        Button btnElimina = item_archivi.findViewById(R.id.btn_elimina);

        btnApri.setOnClickListener(v -> {

            GlobalUtility.IdArchivio = archivio_corrente.getId_archivio(); //Aggiorna l'id dell'archivio selezionato
            GlobalUtility.NomeArchivio = archivio_corrente.getNome(); //Aggiorna il nome dell'archivio selezionato
            // Together the flags clear the current task, so PrimaNota becomes its only activity
            // and Back does not return to this list.
            Intent primanota_activity= new Intent(getContext(), PrimaNota.class);
            primanota_activity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            getContext().startActivity(primanota_activity);
        });

        btnModifica.setOnClickListener(v -> {
            GlobalUtility.IdArchivio = archivio_corrente.getId_archivio();
            GlobalUtility.NomeArchivio = archivio_corrente.getNome();
            Intent modificaarchivi_activity = new Intent(getContext(), ArchiviModifica.class);
            modificaarchivi_activity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            // Besides the globals, the edit screen receives the whole archive object.
            modificaarchivi_activity.putExtra("archivio", archivio_corrente);
            getContext().startActivity(modificaarchivi_activity);
        });

        btnElimina.setOnClickListener(v -> {
            // The confirmation handler later reads this global id, so it must be written before
            // the dialog opens.
            GlobalUtility.IdArchivio = archivio_corrente.getId_archivio();
            GlobalUtility.NomeArchivio = archivio_corrente.getNome();
            try {
                AlertDialog.Builder msg = new AlertDialog.Builder(activity);
                msg.setCancelable(false);
                msg.setTitle("Avviso");
                msg.setMessage("Sei sicuro?");

                msg.setPositiveButton("Sì", (dialog, which) -> {
                    try{
                        // Reads the global id rather than archivio_corrente; they match because
                        // this row set it just before the non-cancelable dialog appeared.
                        HttpRequestDelete request = new HttpRequestDelete(GlobalUtility.IdArchivio);
                        request.StartThread();
                    }catch(Exception e){
                        GlobalUtility.showAlertDialogButtonClicked(activity,e.getMessage());
                    }
                });
                msg.setNegativeButton("No", (dialog, which) -> dialog.cancel());
                AlertDialog alertDialog = msg.create();

                alertDialog.show();
            } catch (Exception e) {
                GlobalUtility.showAlertDialogButtonClicked(activity, e.getMessage());
            }
        });

        return item_archivi;
    }

    /**
     * Deletes one archive off the UI thread and updates the Archivi screen with the outcome. The
     * worker writes result, and only the callback posted after that write reads it.
     */
    private class HttpRequestDelete{

        private final String id_archivio;
        private boolean result;

        public HttpRequestDelete(String id_archivio){
            this.id_archivio=id_archivio;
        }

        public void StartThread(){
            ((Archivi) activity).pb_progress.setVisibility(View.VISIBLE);
            new Thread(() -> {
                VM_ArchiviModel myViewModel = new VM_ArchiviModel();
                // The network call stays on this worker thread because Android forbids network
                // access on the main thread.
                result = myViewModel.delete(id_archivio);
                activity.runOnUiThread(() -> {
                    ((Archivi) activity).pb_progress.setVisibility(View.INVISIBLE);
                    if(result) {
                        Intent archivi_activity = new Intent(getContext(), Archivi.class);
                        archivi_activity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        getContext().startActivity(archivi_activity);
                    }else{
                        // Any false result, including a network error or a non-200 reply, is
                        // reported through AccessoNonAutorizzato.
                        GlobalUtility.AccessoNonAutorizzato(getContext());
                    }
                });
            }).start();
        }
    }
}
