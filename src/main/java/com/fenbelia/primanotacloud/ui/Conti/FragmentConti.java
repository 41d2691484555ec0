/*
 * Shows the list of accounts. onViewCreated sets the title, registers the menu, looks up the list
 * and progress bar, then starts a background load. The loader shows the progress bar and fetches
 * all accounts through the model on a new thread. Back on the UI thread, if the fragment is still
 * added, it hides the bar and either binds the accounts to the list or shows the
 * unauthorized-access alert when the model returned null. Tapping a row opens the info screen with
 * that account serialized under "Conto". The menu opens the add screen or the account-categories
 * screen, and every navigation replaces the host container without a back-stack entry.
 */
package com.fenbelia.primanotacloud.ui.Conti;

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
import com.fenbelia.primanotacloud.Model.VM_Conti;
import com.fenbelia.primanotacloud.Model.VM_ContiListAdapter;
import com.fenbelia.primanotacloud.Model.VM_ContiModel;
import com.fenbelia.primanotacloud.PrimaNota;
import com.fenbelia.primanotacloud.R;
import com.fenbelia.primanotacloud.ui.ContiCategorie.FragmentContiCategorie;

import java.util.List;

public class FragmentConti extends Fragment {

    private View myFragmentView;
    private Context mContext;
    /**
     * Bound to an adapter only after the load finishes; until then it has no adapter and no click
     * listener.
     */
    ListView lv_conti;
    /**
     * Visible only while the request is in flight. It is set to INVISIBLE rather than GONE, so it
     * keeps its space in the layout.
     */
    private ProgressBar pb_progress;


    @Override
    public void onAttach(@NonNull Context context) {

        super.onAttach(context);

        // Kept for the unauthorized-access alert shown from the UI-thread callback.
        mContext = context;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

    }


    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container.
        myFragmentView = inflater.inflate(R.layout.fragment_conti, container, false);

        return myFragmentView;
    }


    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);

        // Set Activity Title /////////////////////////////////////////////////////////////
        PrimaNota activity = (PrimaNota) getActivity();
        // The title is set only when the activity and its action bar both exist; the activity is
        // assumed to be a PrimaNota.
        if (activity != null && activity.getSupportActionBar() != null)
            activity.getSupportActionBar().setTitle(R.string.frag_title_conti);

        // Show Menu Items ////////////////////////////////////////////////////////////////
        SetupMenu();

        // Controlli //////////////////////////////////////////////////////////////////////
        lv_conti = view.findViewById(R.id.lv_conti);
        // Both views must be found before VisualizzaDati, because StartThread uses pb_progress at
        // once and the callback later uses lv_conti.
        pb_progress = view.findViewById(R.id.pb_progress);


        // Valorizzo Dati /////////////////////////////////////////////////////////////////
        VisualizzaDati();

    }


    // Show Menu Items ///////////////////////////////////////////////////////////////////////////////////////////////////////
    private void SetupMenu() {

        // The provider is removed when this fragment's view is destroyed. The isAdded check
        // keeps a stale instance from navigating.
        requireActivity().addMenuProvider(new MenuProvider() {
            @Override
            public void onCreateMenu(@NonNull Menu menu, @NonNull MenuInflater menuInflater) {
                // Clear Current Menu /////////////////////////////////////////////////////
                menu.clear();
                // Clearing first stops menu items from a previous screen showing alongside this
                // screen's items.
                menuInflater.inflate(R.menu.fragment_menu_conti, menu);
            }

            @Override
            public boolean onMenuItemSelected(@NonNull MenuItem menuItem) {

                // Ignores clicks that reach a provider whose fragment is no longer added.
                if (!isAdded()) {
                    return false;
                } else {
                    int id = menuItem.getItemId();
                    if (id == R.id.menu_aggiungi) {

                        // Call Fragment
                        FragmentContiAggiungi fragment = new FragmentContiAggiungi();
                        Bundle bundle = new Bundle();
                        // An empty bundle gives the add screen non-null arguments.
                        fragment.setArguments(bundle);
                        FragmentManager fragmentManager = getParentFragmentManager();
                        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                        fragmentTransaction.setReorderingAllowed(true);
                        fragmentTransaction.setCustomAnimations(android.R.animator.fade_in, android.R.animator.fade_out);
                        fragmentTransaction.replace(R.id.nav_host_fragment, fragment);
                        fragmentTransaction.disallowAddToBackStack();
                        // No back-stack entry is kept, so system Back does not reopen this list.
                        fragmentTransaction.commit();

                        return true;
                    } else if (id == R.id.menu_categorie) {

                        // Call Fragment
                        FragmentContiCategorie fragment = new FragmentContiCategorie();
                        Bundle bundle = new Bundle();
                        // The categories screen gets an empty bundle, the same as the add screen.
                        fragment.setArguments(bundle);
                        FragmentManager fragmentManager = getParentFragmentManager();
                        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                        fragmentTransaction.setReorderingAllowed(true);
                        fragmentTransaction.setCustomAnimations(android.R.animator.fade_in, android.R.animator.fade_out);
                        fragmentTransaction.replace(R.id.nav_host_fragment, fragment);
                        fragmentTransaction.disallowAddToBackStack();
                        fragmentTransaction.commit();

                        return true;
                    }
                }

                return false;
            }
        }, getViewLifecycleOwner());
    }


    // Valorizzo Dati /////////////////////////////////////////////////////////////////////////////////////////////////////////
    private void VisualizzaDati() {
        try {
            // Only errors thrown while starting the request on this thread are caught and printed.
            new HttpRequestContiList().StartThread();}
        catch (Exception error) {error.printStackTrace();}
    }


    // Http Request Lista Conti ///////////////////////////////////////////////////////////////////////////////////////////
    private class HttpRequestContiList {

        /**
         * Written on the worker thread and read in the UI callback and the row listener; null
         * selects the failure branch.
         */
        private List<VM_Conti> conti;

        public void StartThread() {

            // Show Progress Bar
            pb_progress.setVisibility(View.VISIBLE);

            // Start Thread
            Thread thread = new Thread(() -> {

                // Ricerca in database `lista conti`
                conti = new VM_ContiModel().findAll();

                // Finito
                Activity activity = getActivity();
                // When the fragment has been detached, getActivity is null and the loaded list is
                // discarded.
                if (activity != null) {
                    activity.runOnUiThread(() -> {

                        // Checked on the UI thread as well, since the fragment may be removed
                        // between posting the callback and running it.
                        if (!isAdded()) return;
                        // Hide Progress Bar
                        pb_progress.setVisibility(View.INVISIBLE);

                        // Controlli interni
                        if (conti != null) {

                            // Assigned Data to Adapter
                            VM_ContiListAdapter adapter = new VM_ContiListAdapter(conti, getContext());
                            // The adapter is built from the same list, so the row position i
                            // indexes conti directly in the click listener below.
                            lv_conti.setAdapter(adapter);

                            // On list item clicked ///////////////////////////////////////////////
                            lv_conti.setOnItemClickListener((adapterView, view, i, l) -> {

                                // Get selected item from list
                                VM_Conti conto = conti.get(i);

                                // Prepare Data to Pass
                                FragmentContiInfo fragment = new FragmentContiInfo();
                                Bundle bundle = new Bundle();
                                // The chosen account goes to the info screen under the key
                                // "Conto".
                                bundle.putSerializable("Conto", conto);
                                fragment.setArguments(bundle);

                                FragmentManager fragmentManager = getParentFragmentManager();
                                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                                fragmentTransaction.setReorderingAllowed(true);
                                fragmentTransaction.setCustomAnimations(android.R.animator.fade_in, android.R.animator.fade_out);
                                fragmentTransaction.replace(R.id.nav_host_fragment, fragment);
                                fragmentTransaction.disallowAddToBackStack();
                                // A plain commit is enough here because a row tap happens while
                                // the fragment is in the foreground.
                                fragmentTransaction.commit();
                            });
                        } else {
                            // Only a null result counts as a failure: an empty list still binds an
                            // empty adapter and shows no alert.
                            GlobalUtility.AccessoNonAutorizzato(mContext);
                        }
                    });
                }
            });

            // Avvio Thread
            thread.start();
        }
    }


}
