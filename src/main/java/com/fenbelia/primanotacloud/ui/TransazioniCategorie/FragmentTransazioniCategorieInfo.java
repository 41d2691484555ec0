/*
 * Detail screen for a single transaction category, received as a serializable argument under the
 * key "TransazioneCategoria". After the view is created, it installs the back menu, enables the
 * sidebar links, reads the category, shows its name and type, and wires two buttons. Edit passes
 * the same object on to the edit screen under the same key; delete starts a background request.
 * That request shows a loading dialog and calls delete with the category id on a worker thread.
 * Back on the UI thread, it returns to a fresh category list on success or reports unauthorized
 * access on failure.
 */
package com.fenbelia.primanotacloud.ui.TransazioniCategorie;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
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
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.fenbelia.primanotacloud.Model.GlobalUtility;
import com.fenbelia.primanotacloud.Model.LoadingDialog;
import com.fenbelia.primanotacloud.Model.VM_TransazioniCategorie;
import com.fenbelia.primanotacloud.Model.VM_TransazioniCategorieModel;
import com.fenbelia.primanotacloud.R;

public class FragmentTransazioniCategorieInfo extends Fragment {

    /**
     * Captured at attach time and used for the unauthorized-access message when delete fails.
     */
    private Context mContext;
    private View myFragmentView;

    //Variabili:
    VM_TransazioniCategorie categoria = null;

    //Controlli UI:
    TextView tv_nome, tv_tipologia;
    Button btn_modifica, btn_elimina;


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Kept as a field because onViewCreated reads the sidebar and the other widgets through it
        // rather than through its view parameter.
        myFragmentView = inflater.inflate(R.layout.fragment_transazioni_categorie_info, container, false);
        return myFragmentView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        //Carico Menu:
        SetupMenu();

        //Carico elementi sidebar:
        SidebarLink(myFragmentView);

        // Recupero l'oggetto serializable:
        if (getArguments() != null) {
            // The key must match the one the list screen's row click uses with putSerializable;
            // when there are no arguments, categoria keeps its initial null.
            categoria = (VM_TransazioniCategorie) getArguments().getSerializable("TransazioneCategoria");
        }

        // The widgets are looked up after the argument has been read, then filled from the
        // category just below.
        tv_nome = myFragmentView.findViewById(R.id.tv_nome);
        tv_tipologia = myFragmentView.findViewById(R.id.tv_tipologia);

        btn_modifica = myFragmentView.findViewById(R.id.btn_modifica);
        btn_elimina = myFragmentView.findViewById(R.id.btn_elimina);

        //INIZIO LOGICA PROCEDURA:

        tv_nome.setText(categoria.getNome());
        // The type text shows whatever string the category carries, such as one of the
        // GlobalUtility type constants chosen on the add screen.
        tv_tipologia.setText(categoria.getTipologia());

        //Comandi:
        // Apro la pagina di modifica categoria
        btn_modifica.setOnClickListener(v -> {
            //Creo il fragment di destinazione
            FragmentTransazioniCategorieModifica fragmentCategorieModifica = new FragmentTransazioniCategorieModifica();
            Bundle bundle = new Bundle();
            //Utilizzando la classe serializable per creare l'oggetto passingo alla pagina di modifica
            bundle.putSerializable("TransazioneCategoria", categoria);
            fragmentCategorieModifica.setArguments(bundle);

            //Recupero fragment manager
            final FragmentManager fm = getParentFragmentManager();
            FragmentTransaction fragTransaction = fm.beginTransaction();
            fragTransaction.setReorderingAllowed(true);
            fragTransaction.setCustomAnimations(android.R.animator.fade_in, android.R.animator.fade_out);
            fragTransaction.replace(R.id.nav_host_fragment, fragmentCategorieModifica);
            fragTransaction.disallowAddToBackStack();
            // No back stack entry is added, so system back will not return to this detail screen
            // from the edit screen.
            fragTransaction.commit();
        });

        // Eliminare categoria
        btn_elimina.setOnClickListener(v -> {
            // Exceptions from creating or starting the delete request are printed and otherwise
            // ignored, and the screen stays as it is.
            try {
                // Starts the query
                HttpRequestEliminaTransazioneCategoria httpRequest = new HttpRequestEliminaTransazioneCategoria(categoria);
                httpRequest.StartThread();
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        });

    }

    private void SetupMenu() {
        // Bound to getViewLifecycleOwner, so the provider is removed from the shared activity menu
        // when this view is destroyed.
        requireActivity().addMenuProvider(new MenuProvider() {

            @Override
            public void onCreateMenu(@NonNull Menu menu, @NonNull MenuInflater menuInflater) {
                // Clear any existing menu items, and reload menu:
                menu.clear();
                menuInflater.inflate(R.menu.fragment_menu_transazioni_categorie_info, menu);
            }

            @Override
            public boolean onMenuItemSelected(@NonNull MenuItem menuItem) {
                // Should a click arrive after this fragment is gone, the guard skips navigation.
                if (isAdded()) {
                    int id = menuItem.getItemId();

                    // Back replaces this screen with a new list fragment, which fetches the
                    // categories again through findAll when its view is created.
                    if (id == R.id.menu_indietro) {
                        //Creo il fragment di destinazione
                        FragmentTransazioniCategorie fragmentCategorie = new FragmentTransazioniCategorie();
                        Bundle bundle = new Bundle();
                        fragmentCategorie.setArguments(bundle);

                        //Recupero fragment manager
                        final FragmentManager fm = getParentFragmentManager();
                        FragmentTransaction fragTransaction = fm.beginTransaction();
                        fragTransaction.setReorderingAllowed(true);
                        fragTransaction.setCustomAnimations(android.R.animator.fade_in, android.R.animator.fade_out);
                        fragTransaction.replace(R.id.nav_host_fragment, fragmentCategorie);
                        fragTransaction.disallowAddToBackStack();
                        fragTransaction.commit();

                        return true;
                    }
                    else {
                        return false;
                    }
                }
                else {
                    return false;
                }
            }
        }, getViewLifecycleOwner());
    }

    /**
     * Either sidebar button may be missing from the inflated layout, so each is set only when
     * found; LinkMovementMethod makes the links in their text clickable.
     */
    private void SidebarLink(View view) {
        Button btn_SidebarLink_1 = view.findViewById(R.id.btn_sidebar_link_1);
        Button btn_SidebarLink_2 = view.findViewById(R.id.btn_sidebar_link_2);

        if (btn_SidebarLink_1 != null) {
            btn_SidebarLink_1.setMovementMethod(LinkMovementMethod.getInstance());
        }
        if (btn_SidebarLink_2 != null) {
            btn_SidebarLink_2.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }

    /**
     * One-shot delete request for the category on display; esito is written on the worker thread
     * before the result is posted to the UI thread.
     */
    private class HttpRequestEliminaTransazioneCategoria {
        private LoadingDialog dialog;
        private Boolean esito;
        private final VM_TransazioniCategorie transazioneCategoria;

        public HttpRequestEliminaTransazioneCategoria(VM_TransazioniCategorie value) {
            transazioneCategoria = value;
        }

        public void StartThread() {
            // Created and shown on the UI thread before the worker starts; only the UI callback
            // dismisses it.
            dialog = new LoadingDialog(getContext());
            dialog.startLoading();

            new Thread(() -> {
                VM_TransazioniCategorieModel ve = new VM_TransazioniCategorieModel();
                // Only the category id is sent to delete; the rest of the object plays no part in
                // the request.
                esito = ve.delete(transazioneCategoria.getId_categoria());

                // Once finished, go back to the UI thread:
                Activity activity = getActivity();
                if(activity != null) {
                    activity.runOnUiThread(() -> {
                        // A second check for detachment that happened between posting the callback
                        // and running it; getResources and getParentFragmentManager need an
                        // attached fragment.
                        if (!isAdded()) return;
                        dialog.dismissDialog();

                        if (esito) {
                            Toast.makeText(getContext(), getResources().getString(R.string.operazione_corretta), Toast.LENGTH_SHORT).show();

                            //Creo il fragment di destinazione
                            FragmentTransazioniCategorie fragmentCategorie = new FragmentTransazioniCategorie();
                            Bundle bundle = new Bundle();
                            fragmentCategorie.setArguments(bundle);

                            //Recupero fragment manager
                            final FragmentManager fm = getParentFragmentManager();
                            FragmentTransaction fragTransaction = fm.beginTransaction();
                            fragTransaction.setReorderingAllowed(true);
                            fragTransaction.setCustomAnimations(android.R.animator.fade_in, android.R.animator.fade_out);
                            fragTransaction.replace(R.id.nav_host_fragment, fragmentCategorie);
                            fragTransaction.disallowAddToBackStack();
                            // commitAllowingStateLoss lets the switch back to the list proceed
                            // even if the activity saved its state while the delete was running.
                            fragTransaction.commitAllowingStateLoss();
                        }
                        else {
                            // A failed delete is reported through AccessoNonAutorizzato with the
                            // context captured in onAttach.
                            GlobalUtility.AccessoNonAutorizzato(mContext);
                        }
                    });
                }
            }).start();
        }
    }

}
