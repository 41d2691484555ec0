/*
 * Shows the list of anagrafica records. Once the view exists it sets the action bar title,
 * registers this screen's options menu, and then loads every record on a background thread for the
 * ListView. The load result returns through runOnUiThread and is dropped if the fragment is no
 * longer added. A null result goes to GlobalUtility.AccessoNonAutorizzato instead of the list.
 * Menu items and list taps each replace the fragment in nav_host_fragment with no back-stack
 * entry, opening the add form, the category screen or the tapped record's detail.
 */
package com.fenbelia.primanotacloud.ui.Anagrafica;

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
import androidx.core.view.MenuProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.fenbelia.primanotacloud.Model.GlobalUtility;
import com.fenbelia.primanotacloud.Model.VM_Anagrafica;
import com.fenbelia.primanotacloud.Model.VM_AnagraficaListAdapter;
import com.fenbelia.primanotacloud.Model.VM_AnagraficaModel;
import com.fenbelia.primanotacloud.PrimaNota;
import com.fenbelia.primanotacloud.R;
import com.fenbelia.primanotacloud.ui.AnagraficaCategorie.FragmentAnagraficaCategorie;

import java.util.List;

// FragmentAnagrafica — lista anagrafiche (clienti/fornitori)

public class FragmentAnagrafica extends Fragment {

    /**
     * Captured in onAttach so that the UI-thread callback can build the adapter and call
     * AccessoNonAutorizzato without asking the fragment for a context again.
     */
    private Context mContext;
    /**
     * Root inflated in onCreateView; the framework passes this same view to onViewCreated, where
     * the views are looked up.
     */
    private View myFragmentView;

    ProgressBar pb_progress;
    ListView lv_anagrafica;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        mContext = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        myFragmentView = inflater.inflate(R.layout.fragment_anagrafica, container, false);
        return myFragmentView;
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The cast requires the host activity to be PrimaNota; any other host throws
        // ClassCastException here.
        PrimaNota actionBarActivity = (PrimaNota) getActivity();
        if (actionBarActivity != null && actionBarActivity.getSupportActionBar() != null) {
            actionBarActivity.getSupportActionBar().setTitle(R.string.frag_title_anagrafiche);
        }

        // Must run after onCreateView, because getViewLifecycleOwner throws while there is no
        // view; tying the provider to that owner removes it when the view is destroyed.
        SetupMenu();

        // Both views must be found before VisualizzaDati, because StartThread touches pb_progress
        // at once.
        pb_progress = myFragmentView.findViewById(R.id.pb_progress);
        lv_anagrafica = myFragmentView.findViewById(R.id.lv_anagrafica);

        VisualizzaDati();
    }

    private void SetupMenu() {
        requireActivity().addMenuProvider(new MenuProvider() {
            @Override
            public void onCreateMenu(@NonNull Menu menu, @NonNull MenuInflater menuInflater) {
                // Clearing first leaves only this fragment's items, whatever the previous screen
                // had put in the menu.
                menu.clear();
                menuInflater.inflate(R.menu.fragment_menu_anagrafica, menu);
            }

            @Override
            public boolean onMenuItemSelected(@NonNull MenuItem item) {
                // Should the provider fire after this fragment is detached, getParentFragmentManager
                // would throw.
                if (!isAdded()) return false;

                if (item.getItemId() == R.id.menu_aggiungi) {
                    FragmentManager fm = getParentFragmentManager();
                    FragmentAnagraficaAggiungi fragment = new FragmentAnagraficaAggiungi();
                    Bundle bundle = new Bundle();
                    fragment.setArguments(bundle);
                    FragmentTransaction fragmentTransaction = fm.beginTransaction();
                    fragmentTransaction.setReorderingAllowed(true);
                    fragmentTransaction.setCustomAnimations(android.R.animator.fade_in, android.R.animator.fade_out);
                    fragmentTransaction.replace(R.id.nav_host_fragment, fragment);
                    // With no back-stack entry, the back button does not return here; the add
                    // form's own menu_indietro item builds a fresh list instead.
                    fragmentTransaction.disallowAddToBackStack();
                    fragmentTransaction.commit();
                    return true;
                }

                if (item.getItemId() == R.id.menu_categorie) {
                    FragmentManager fm = getParentFragmentManager();
                    FragmentAnagraficaCategorie fragment = new FragmentAnagraficaCategorie();
                    Bundle bundle = new Bundle();
                    fragment.setArguments(bundle);
                    FragmentTransaction fragmentTransaction = fm.beginTransaction();
                    fragmentTransaction.setReorderingAllowed(true);
                    fragmentTransaction.setCustomAnimations(android.R.animator.fade_in, android.R.animator.fade_out);
                    fragmentTransaction.replace(R.id.nav_host_fragment, fragment);
                    fragmentTransaction.disallowAddToBackStack();
                    fragmentTransaction.commit();
                    return true;
                }

                return false;
            }
        }, getViewLifecycleOwner());
    }

    /**
     * Only exceptions raised while starting the thread are caught and printed; failures inside the
     * worker never reach this block.
     */
    private void VisualizzaDati() {
        try {
            new HttpRequestAnagraficaList().StartThread();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private class HttpRequestAnagraficaList {

        /**
         * Written on the worker thread and read on the UI thread. The click listener also captures
         * it, so a tapped position indexes the same list the adapter shows.
         */
        private List<VM_Anagrafica> listaAnagrafica;

        public void StartThread() {
            pb_progress.setVisibility(View.VISIBLE);

            Thread t = new Thread(() -> {
                listaAnagrafica = new VM_AnagraficaModel().findAll();
                // getActivity returns null once the fragment is detached; the loaded list is then
                // discarded and nothing is posted.
                Activity activity = getActivity();
                if (activity != null) {
                    activity.runOnUiThread(() -> {
                        // The posted runnable can run after the user has left this screen; without
                        // this check the views and getParentFragmentManager would be used on a
                        // detached fragment.
                        if (!isAdded()) return;
                        pb_progress.setVisibility(View.INVISIBLE);
                        if (listaAnagrafica != null) {
                            VM_AnagraficaListAdapter adapter = new VM_AnagraficaListAdapter(listaAnagrafica, mContext);
                            lv_anagrafica.setAdapter(adapter);

                            lv_anagrafica.setOnItemClickListener((parent, v, position, id) -> {
                                // The position is used directly as an index into listaAnagrafica,
                                // so the adapter's rows must stay in that list's order.
                                VM_Anagrafica anagraficaSelected = listaAnagrafica.get(position);
                                FragmentAnagraficaInfo frag = new FragmentAnagraficaInfo();
                                Bundle bundle = new Bundle();
                                // The record travels in the bundle under the key "Anagrafica",
                                // which compiles only because VM_Anagrafica is Serializable.
                                bundle.putSerializable("Anagrafica", anagraficaSelected);
                                frag.setArguments(bundle);
                                FragmentManager fm = getParentFragmentManager();
                                FragmentTransaction ft = fm.beginTransaction();
                                ft.setReorderingAllowed(true);
                                ft.setCustomAnimations(android.R.animator.fade_in, android.R.animator.fade_out);
                                ft.replace(R.id.nav_host_fragment, frag);
                                ft.disallowAddToBackStack();
                                ft.commit();
                            });
                        } else {
                            GlobalUtility.AccessoNonAutorizzato(mContext);
                        }
                    });
                }
            });
            t.start();
        }
    }
}
