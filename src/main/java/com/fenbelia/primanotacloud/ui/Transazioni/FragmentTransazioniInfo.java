/*
 * Shows one transaction passed in under the "Transazione" argument and offers edit, duplicate and
 * delete. Edit and duplicate open FragmentTransazioniModifica and FragmentTransazioniAggiungi with
 * that same transaction, and the menu's back item opens FragmentTransazioni. Each of these swaps
 * replaces the content of nav_host_fragment without adding a back-stack entry. Delete runs
 * HttpRequestEliminaTransazione on a background thread behind a LoadingDialog, and on success it
 * returns to the list.
 */
package com.fenbelia.primanotacloud.ui.Transazioni;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.view.MenuProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.fenbelia.primanotacloud.Model.GlobalUtility;
import com.fenbelia.primanotacloud.Model.LoadingDialog;
import com.fenbelia.primanotacloud.Model.VM_Transazioni;
import com.fenbelia.primanotacloud.Model.VM_TransazioniModel;
import com.fenbelia.primanotacloud.R;

public class FragmentTransazioniInfo extends Fragment
{
    /**
     * Set in onAttach and used for the unauthorized-access handler after a failed delete.
     */
    private Context mContext;
    private View myFragmentView;

    /**
     * Filled from the arguments in onViewCreated and read by every label and button. The labels
     * use it without a null check, so the "Transazione" argument must be present.
     */
    VM_Transazioni transazione = null;

    // CONTROLLO GLI ELEMENTI GRAFICI
    TextView tv_data;
    TextView tv_operazione;
    TextView tv_controparte;
    TextView tv_categoria;
    TextView tv_conto;
    TextView tv_entrate;
    TextView tv_uscite;
    Button btn_modifica;
    Button btn_duplica;
    Button btn_elimina;

    @Override
    public void onAttach(@NonNull Context context)
    {
        super.onAttach(context);
        mContext = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState)
    {
        myFragmentView = inflater.inflate(R.layout.fragment_transazioni_info, container, false);
        return myFragmentView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        // INIZIALIZZAZIONE
        SetupMenu();

        // RECUPERO IL BUNDLE DALL'ACTIVITY
        if(getArguments() != null)
        {
            // ESTRAGGO LA TRANSAZIONE
            transazione = (VM_Transazioni) getArguments().getSerializable("Transazione");
        }

        // CONTROLLO GLI ELEMENTI DEL LAYOUT
        tv_data = myFragmentView.findViewById(R.id.tv_data);
        tv_operazione = myFragmentView.findViewById(R.id.tv_operazione);
        tv_controparte = myFragmentView.findViewById(R.id.tv_controparte);
        tv_categoria = myFragmentView.findViewById(R.id.tv_categoria);
        tv_conto = myFragmentView.findViewById(R.id.tv_conto);
        tv_entrate = myFragmentView.findViewById(R.id.tv_entrate);
        tv_uscite = myFragmentView.findViewById(R.id.tv_uscite);
        btn_modifica = myFragmentView.findViewById(R.id.btn_modifica);
        btn_duplica = myFragmentView.findViewById(R.id.btn_duplica);
        btn_elimina = myFragmentView.findViewById(R.id.btn_elimina);

        // AGGIORNO LE LABEL
        tv_data.setText(GlobalUtility.getDateLocalFromDate(transazione.getData()));
        tv_operazione.setText(String.valueOf(transazione.getOperazione()));
        tv_controparte.setText(String.valueOf(transazione.getNome_anagrafica()));
        tv_categoria.setText(String.valueOf(transazione.getNome_categoria()));
        tv_conto.setText(String.valueOf(transazione.getNome_conto()));
        tv_entrate.setText(GlobalUtility.formatCurrency(transazione.getEntrate()));
        tv_uscite.setText(GlobalUtility.formatCurrency(transazione.getUscite()));

        // IMPOSTO IL COMPORTAMENTO DEI PULSANTI
        btn_modifica.setOnClickListener(v ->
        {
            // CREO IL FRAGMENT
            FragmentTransazioniModifica fragment = new FragmentTransazioniModifica();

            // PREPARO I PARAMETRI DA PASSARE
            Bundle bundle = new Bundle();
            bundle.putSerializable("Transazione", transazione);

            // ASSOCIO I PARAMETRI AL FRAGMENT
            fragment.setArguments(bundle);

            // ESEGUO IL CAMBIO DEL FRAGMENT
            FragmentTransaction fragmentTransaction = getParentFragmentManager().beginTransaction();
            fragmentTransaction.setReorderingAllowed(true);
            fragmentTransaction.setCustomAnimations(android.R.animator.fade_in, android.R.animator.fade_out);
            fragmentTransaction.replace(R.id.nav_host_fragment, fragment);
            // With no back-stack entry, Back does not return to this detail screen after the swap.
            fragmentTransaction.disallowAddToBackStack();
            fragmentTransaction.commit();
        });
        // Duplicate opens FragmentTransazioniAggiungi instead of the edit screen and hands it this
        // transaction under the same key.
        btn_duplica.setOnClickListener(v ->
        {
            // CREO IL FRAGMENT
            FragmentTransazioniAggiungi fragment = new FragmentTransazioniAggiungi();

            // PREPARO I PARAMETRI DA PASSARE
            Bundle bundle = new Bundle();
            bundle.putSerializable("Transazione", transazione);

            // ASSOCIO I PARAMETRI AL FRAGMENT
            fragment.setArguments(bundle);

            // ESEGUO IL CAMBIO DEL FRAGMENT
            FragmentTransaction fragmentTransaction = getParentFragmentManager().beginTransaction();
            fragmentTransaction.setReorderingAllowed(true);
            fragmentTransaction.setCustomAnimations(android.R.animator.fade_in, android.R.animator.fade_out);
            fragmentTransaction.replace(R.id.nav_host_fragment, fragment);
            fragmentTransaction.disallowAddToBackStack();
            fragmentTransaction.commit();
        });
        // An exception thrown while starting the delete is only printed, and the screen stays as
        // it is.
        btn_elimina.setOnClickListener(v ->
        {
            try
            {
                // ELIMINO LA TRANSAZIONE CON UN THREAD
                new HttpRequestEliminaTransazione(transazione).StartThread();
            }
            catch(Exception ex)
            {
                ex.printStackTrace();
            }
        });
    }

    private void SetupMenu()
    {
        // Tied to the view lifecycle owner, so the provider is removed together with this
        // fragment's view.
        requireActivity().addMenuProvider(new MenuProvider()
        {
            @Override
            public void onCreateMenu(@NonNull Menu menu, @NonNull MenuInflater menuInflater)
            {
                // MENU PER L'ACTIVITY
                menu.clear();
                menuInflater.inflate(R.menu.fragment_menu_transazioni_info, menu);
            }

            @Override
            public boolean onMenuItemSelected(@NonNull MenuItem menuItem)
            {
                // Should the provider be called after this fragment is detached, returning false
                // leaves the item unhandled.
                if (!isAdded()) return false;

                int idMenu = menuItem.getItemId();
                // The back item rebuilds the transaction list with empty arguments instead of
                // popping the back stack, because these swaps add no back-stack entries.
                if(idMenu == R.id.menu_indietro)
                {
                    // CREO IL FRAGMENT
                    FragmentTransazioni fragment = new FragmentTransazioni();

                    // PREPARO I PARAMETRI DA PASSARE
                    Bundle bundle = new Bundle();

                    // ASSOCIO I PARAMETRI AL FRAGMENT
                    fragment.setArguments(bundle);

                    // ESEGUO IL CAMBIO DEL FRAGMENT
                    FragmentTransaction fragmentTransaction = getParentFragmentManager().beginTransaction();
                    fragmentTransaction.setReorderingAllowed(true);
                    fragmentTransaction.setCustomAnimations(android.R.animator.fade_in, android.R.animator.fade_out);
                    fragmentTransaction.replace(R.id.nav_host_fragment, fragment);
                    fragmentTransaction.disallowAddToBackStack();
                    fragmentTransaction.commit();

                    // True marks the back item as handled; every other item returns false.
                    return true;
                }
                return false;
            }
        }, getViewLifecycleOwner());
    }

    private class HttpRequestEliminaTransazione
    {
        private LoadingDialog dialog;
        /**
         * Set by the worker thread from the model's delete call and read in the UI-thread
         * callback.
         */
        private Boolean result;
        /**
         * Captured at construction, so the request deletes the transaction it was started for.
         */
        private final VM_Transazioni transazione;

        public HttpRequestEliminaTransazione(VM_Transazioni trans)
        {
            transazione = trans;
        }

        public void StartThread()
        {
            // CREO IL DIALOG DI BLOCCO DELLA UI
            dialog = new LoadingDialog(getContext());
            // Started on the UI thread before the worker runs; it is dismissed only inside the
            // callback.
            dialog.startLoading();

            Thread thread = new Thread(() ->
            {
                // ESEGUO LA RICHIESTA DI ELIMINAZIONE
                result = new VM_TransazioniModel().delete(transazione.getId_transazione());

                // CONTROLLO CHE L'ACTIVITY SIA SEMPRE VIVA
                Activity activity = getActivity();
                // getActivity is read on the worker thread after the delete call. Null means the
                // fragment was detached in the meantime, so no UI update is posted.
                if (activity != null)
                {
                    // PASSO ALL'ACTIVITY PER AGGIORNARE LA UI
                    activity.runOnUiThread(() ->
                    {
                        // Checked again on the UI thread, because the fragment may be removed
                        // between posting the callback and running it.
                        if (!isAdded()) return;
                        // LIBERO IL DIALOG
                        dialog.dismissDialog();

                        // CONTROLLO IL RISULTATO
                        if (result)
                        {
                            // LA CONNESSIONE E' ANDATA BENE
                            Toast.makeText(getContext(),
                                    getResources().getString(R.string.operazione_corretta),
                                    Toast.LENGTH_SHORT).show();

                            // CREO IL FRAGMENT
                            FragmentTransazioni fragment = new FragmentTransazioni();

                            // PREPARO I PARAMETRI DA PASSARE
                            Bundle bundle = new Bundle();

                            // ASSOCIO I PARAMETRI AL FRAGMENT
                            fragment.setArguments(bundle);

                            // ESEGUO IL CAMBIO DEL FRAGMENT
                            FragmentTransaction fragmentTransaction = getParentFragmentManager().beginTransaction();
                            fragmentTransaction.setReorderingAllowed(true);
                            fragmentTransaction.setCustomAnimations(android.R.animator.fade_in, android.R.animator.fade_out);
                            fragmentTransaction.replace(R.id.nav_host_fragment, fragment);
                            fragmentTransaction.disallowAddToBackStack();
                            // commitAllowingStateLoss lets the swap go through even if the
                            // activity saved its state while the request ran; plain commit would
                            // throw in that case.
                            fragmentTransaction.commitAllowingStateLoss();
                        } else
                        {
                            // L'UTENTE NON E' AUTORIZZATO
                            GlobalUtility.AccessoNonAutorizzato(mContext);
                        }
                    });
                }
            });

            // AVVIO IL THREAD
            thread.start();
        }
    }
}
