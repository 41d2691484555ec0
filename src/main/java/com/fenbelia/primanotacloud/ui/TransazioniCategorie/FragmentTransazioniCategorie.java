/*
 * Shows the list of transaction categories. Once the view exists, it sets the toolbar title,
 * registers a menu provider tied to the view lifecycle, binds the list and progress bar, and
 * starts a background fetch. The fetch runs on its own thread and posts its result back to the UI
 * thread. There a non-null list fills the ListView through an adapter, and a null list is reported
 * as unauthorized access. The "add" menu item and a tap on a row both replace the content of the
 * nav host container; a row tap passes the tapped category to the info screen as a serializable
 * argument.
 */
package com.fenbelia.primanotacloud.ui.TransazioniCategorie;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.view.MenuProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.fenbelia.primanotacloud.Model.GlobalUtility;
import com.fenbelia.primanotacloud.Model.VM_TransazioniCategorie;
import com.fenbelia.primanotacloud.Model.VM_TransazioniCategorieListAdapter;
import com.fenbelia.primanotacloud.Model.VM_TransazioniCategorieModel;
import com.fenbelia.primanotacloud.PrimaNota;
import com.fenbelia.primanotacloud.R;

import java.util.List;

public class FragmentTransazioniCategorie extends Fragment {

    /**
     * Context and hosting activity are captured at attach time; the worker thread later uses
     * mActivity to post its result back to the UI thread.
     */
    private Context mContext;
    private Activity mActivity;
    /**
     * Root view inflated in onCreateView and kept so that onViewCreated can look up its child
     * widgets through it.
     */
    private View myFragmentView;

    ListView lv_categorie;
    ProgressBar pb_progress;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
        mActivity = getActivity();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        myFragmentView = inflater.inflate(R.layout.fragment_transazioni_categorie, container, false);
        return myFragmentView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        //Imposto la Toolbar:
        PrimaNota activity = (PrimaNota) mActivity;
        // Cast to the app's main activity to reach its support action bar; the two checks cover a
        // missing activity and an activity without an action bar.
        if (activity != null) {
            if (activity.getSupportActionBar() != null) {
                activity.getSupportActionBar().setTitle(R.string.frag_title_categorie);
            }
        }

        //Carico Menu:
        SetupMenu();

        // Both views must be bound before VisualizzaDati runs, because StartThread touches
        // pb_progress immediately.
        lv_categorie = myFragmentView.findViewById(R.id.lv_categorie);
        pb_progress = myFragmentView.findViewById(R.id.pb_progress);

        VisualizzaDati();
    }

    private void SetupMenu() {
        // Passing getViewLifecycleOwner ties the provider to this view, so it is removed when the
        // view is destroyed and providers do not pile up on the activity across repeated visits.
        requireActivity().addMenuProvider(new MenuProvider() {

            @Override
            public void onCreateMenu(@NonNull Menu menu, @NonNull MenuInflater menuInflater) {
                // Clear any existing menu items, and reload menu:
                menu.clear();
                // The activity menu is shared by every registered provider, so clearing before
                // inflating leaves only this screen's items visible.
                menuInflater.inflate(R.menu.fragment_menu_transazioni_categorie, menu);
            }

            @Override
            public boolean onMenuItemSelected(@NonNull MenuItem menuItem) {
                // The provider is removed with this fragment's view; should a click still come
                // after this fragment is removed, isAdded() keeps getParentFragmentManager from running
                // while detached.
                if (isAdded()) {
                    int id = menuItem.getItemId();

                    // Only the add item is handled here; returning false for any other id lets the
                    // activity or other providers handle it.
                    if (id == R.id.menu_aggiungi) {
                        //Recupero fragment manager
                        final FragmentManager fm = getParentFragmentManager();
                        FragmentTransazioniCategorieAggiungi fragmentCategorieAggiungi = new FragmentTransazioniCategorieAggiungi();
                        FragmentTransaction fragTransaction = fm.beginTransaction();
                        fragTransaction.setReorderingAllowed(true);
                        fragTransaction.setCustomAnimations(android.R.animator.fade_in, android.R.animator.fade_out);
                        fragTransaction.replace(R.id.nav_host_fragment, fragmentCategorieAggiungi);
                        // The add screen replaces this one without a back stack entry, so system
                        // back does not return here; the add screen's own back item builds a fresh
                        // list fragment instead.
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
     * An exception while creating or starting the request is printed and otherwise ignored.
     */
    private void VisualizzaDati() {
        try {
            // Starts the query
            HttpRequestTransazioniCategorieList httpRequest = new HttpRequestTransazioniCategorieList();
            httpRequest.StartThread();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    private class HttpRequestTransazioniCategorieList {
        /**
         * Written by the worker thread, then read on the UI thread by the posted callback and
         * later by the row click listener to resolve the tapped position.
         */
        private List<VM_TransazioniCategorie> listaTransazioniCategorie;

        public HttpRequestTransazioniCategorieList(){}

        public void StartThread(){
            // The progress bar is shown before the thread starts and hidden only inside the UI
            // callback.
            pb_progress.setVisibility(View.VISIBLE);

            new Thread(() -> {
                VM_TransazioniCategorieModel ve = new VM_TransazioniCategorieModel();
                // findAll runs on the worker thread so the main thread is not blocked; the UI
                // callback treats a null return as the failure case.
                listaTransazioniCategorie = ve.findAll();

                // Once finished, go back to the UI thread:
                mActivity.runOnUiThread(() -> {
                    // If the fragment was detached while the fetch ran, the callback stops here,
                    // before any view, resource or fragment manager is touched.
                    if (!isAdded()) return;
                    pb_progress.setVisibility(View.INVISIBLE);

                    if(listaTransazioniCategorie != null) {
                        VM_TransazioniCategorieListAdapter adapter = new VM_TransazioniCategorieListAdapter(listaTransazioniCategorie, getContext());
                        lv_categorie.setAdapter(adapter);
                        lv_categorie.setOnItemClickListener((parent, view, position, id) -> {
                            // The ListView position is used as the index into the same list handed
                            // to the adapter; for example, tapping the third row reads
                            // listaTransazioniCategorie.get(2).
                            final VM_TransazioniCategorie transazioneCategoria = listaTransazioniCategorie.get(position);
                            //Creo il fragment di destinazione
                            FragmentTransazioniCategorieInfo fragmentCategorieInfo = new FragmentTransazioniCategorieInfo();
                            Bundle bundle = new Bundle();
                            //Utilizzando la classe serializable per creare l'oggetto passingo alla pagina info
                            bundle.putSerializable("TransazioneCategoria", transazioneCategoria);
                            fragmentCategorieInfo.setArguments(bundle);

                            //Recupero fragment manager
                            final FragmentManager fm = getParentFragmentManager();
                            FragmentTransaction fragTransaction = fm.beginTransaction();
                            fragTransaction.setReorderingAllowed(true);
                            fragTransaction.setCustomAnimations(android.R.animator.fade_in, android.R.animator.fade_out);
                            fragTransaction.replace(R.id.nav_host_fragment, fragmentCategorieInfo);
                            fragTransaction.disallowAddToBackStack();
                            fragTransaction.commit();
                            });
                    }
                    else {
                        // A null result from findAll ends here and is reported through
                        // AccessoNonAutorizzato with the attach-time context, rather than being
                        // shown as an empty list.
                        GlobalUtility.AccessoNonAutorizzato(mContext);
                    }
                });
            }).start();
        }
    }
}
