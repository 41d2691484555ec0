/*
 * Shows the categories of accounts as a list. Once the view exists, a background thread loads them
 * through VM_ContiCategorieModel.findAll, and the UI thread binds them to the ListView through
 * VM_ContiCategorieListAdapter. Tapping a row replaces this fragment in nav_host_fragment with
 * FragmentContiCategorieInfo for that item. The options menu leads back to FragmentConti or on to
 * FragmentContiCategorieAggiungi. Every screen change is a replace made without the back stack, so
 * screens are swapped rather than stacked.
 */
package com.fenbelia.primanotacloud.ui.ContiCategorie;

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
import androidx.core.view.MenuHost;
import androidx.core.view.MenuProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.fenbelia.primanotacloud.Model.GlobalUtility;
import com.fenbelia.primanotacloud.Model.VM_ContiCategorie;
import com.fenbelia.primanotacloud.Model.VM_ContiCategorieListAdapter;
import com.fenbelia.primanotacloud.Model.VM_ContiCategorieModel;
import com.fenbelia.primanotacloud.PrimaNota;
import com.fenbelia.primanotacloud.R;
import com.fenbelia.primanotacloud.ui.Conti.FragmentConti;

import java.util.List;

public class FragmentContiCategorie extends Fragment {

    ListView lv_conti_categorie;
    ProgressBar pb_progress;

    /**
     * Root view kept from onCreateView; onViewCreated looks its views up from it, and it is the
     * same object as the view parameter there.
     */
    private View myFragmentView;
    /**
     * Context saved at attach time; the failure path of the fetch passes it to
     * GlobalUtility.AccessoNonAutorizzato.
     */
    private Context mContext;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        mContext = context;
    }

    //region onCreate,onCreateView,onViewCreated
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself; passing true would give the view a parent before that add.
        myFragmentView = inflater.inflate(R.layout.fragment_conti_categorie, container, false);
        return myFragmentView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        //SET ACTION BAR TITLE
        PrimaNota activity = (PrimaNota) getActivity();
        // getActivity() can be null and the activity may have no support action bar, so the title
        // is set only when both exist.
        if(activity != null && activity.getSupportActionBar() != null) {
            activity.getSupportActionBar().setTitle(R.string.frag_title_conti_categorie);
        }

        // Setup MenuHost and Provider
        SetupMenu();

        // ListView
        lv_conti_categorie = myFragmentView.findViewById(R.id.lv_conti_categorie);

        // ProgressBar
        pb_progress = myFragmentView.findViewById(R.id.pb_progress);

        // The fetch has to start after both views are looked up, because its UI callback writes to
        // pb_progress and lv_conti_categorie.
        VisualizzaDati();
    }
    //endregion

    //region Menu
    private void SetupMenu() {
        // The provider is removed with this fragment's view; the isAdded() check below keeps a
        // detached instance from navigating.
        MenuHost menuHost = requireActivity();
        menuHost.addMenuProvider(new MenuProvider() {
            @Override
            public void onCreateMenu(@NonNull Menu menu, @NonNull MenuInflater menuInflater) {
                // clear() drops items already put in the menu by the activity or by other
                // providers, so only this screen's items show.
                menu.clear();
                menuInflater.inflate(R.menu.fragment_menu_conti_categorie, menu);
            }

            @Override
            public boolean onMenuItemSelected(@NonNull MenuItem menuItem) {

                if (isAdded()) {
                    int id = menuItem.getItemId();
                    // Indietro builds a new FragmentConti with empty arguments instead of popping
                    // a back stack, since no transaction here is added to one.
                    if (id == R.id.menu_indietro) {

                        FragmentConti fragment = new FragmentConti();
                        Bundle bundle = new Bundle();
                        fragment.setArguments(bundle);

                        FragmentTransaction fragmentTransaction = getParentFragmentManager().beginTransaction();
                        fragmentTransaction.setReorderingAllowed(true);
                        // The fade animations are set before replace because they apply only to
                        // operations added after this call.
                        fragmentTransaction.setCustomAnimations(android.R.animator.fade_in,android.R.animator.fade_out);
                        fragmentTransaction.replace(R.id.nav_host_fragment, fragment);
                        // After this call, addToBackStack on the same transaction throws, and the
                        // system back key cannot bring this list back by popping.
                        fragmentTransaction.disallowAddToBackStack();
                        fragmentTransaction.commit();

                        return true;
                    } else if (id == R.id.menu_aggiungi) {

                        FragmentContiCategorieAggiungi fragment = new FragmentContiCategorieAggiungi();
                        Bundle bundle = new Bundle();
                        fragment.setArguments(bundle);

                        FragmentTransaction fragmentTransaction = getParentFragmentManager().beginTransaction();
                        fragmentTransaction.setReorderingAllowed(true);
                        fragmentTransaction.setCustomAnimations(android.R.animator.fade_in,android.R.animator.fade_out);
                        fragmentTransaction.replace(R.id.nav_host_fragment, fragment);
                        fragmentTransaction.disallowAddToBackStack();
                        fragmentTransaction.commit();

                        return true;
                    }
                }
                // Returning false for ids not handled here, or while the fragment is not added,
                // leaves the item to other menu handlers.
                return false;
            }
        }, getViewLifecycleOwner());
    }
    //endregion

    //region VisualizzaDati
    private void VisualizzaDati() {
        try{
            // Exceptions thrown while starting the request are printed and otherwise ignored,
            // which leaves the list empty.
            new HttpRequestContoCategorieList().StartThread();
        }catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    //region Http Call
    private class HttpRequestContoCategorieList {
        /**
         * Written by the worker thread, then read by the UI callback and by the row click
         * listener. The assignment happens before runOnUiThread posts the callback, so the
         * callback sees the finished list.
         */
        private List<VM_ContiCategorie> listaContoCategorie;

        public void StartThread() {
            // The spinner is shown on the calling UI thread before the worker starts, and it is
            // hidden again in the UI callback.
            pb_progress.setVisibility(View.VISIBLE);

            new Thread(() -> {
                // findAll runs off the UI thread; a null result takes the
                // GlobalUtility.AccessoNonAutorizzato branch below.
                listaContoCategorie = new VM_ContiCategorieModel().findAll();
                Activity activity = getActivity();
                // If the fragment has lost its activity by the time the load ends, no callback is
                // posted and the result is dropped.
                if(activity != null)
                {
                    activity.runOnUiThread(() -> {
                        // The fragment may have been removed while the worker ran; returning here
                        // keeps the callback from touching its views or its fragment manager.
                        if (!isAdded()) return;
                        pb_progress.setVisibility(View.INVISIBLE);

                        // Any non-null list is bound, even an empty one, and only null counts as a
                        // failure. For example, zero categories give an empty ListView, not the
                        // failure handler.
                        if (listaContoCategorie != null)
                        {
                            VM_ContiCategorieListAdapter listAdapter = new VM_ContiCategorieListAdapter(listaContoCategorie, getContext());
                            lv_conti_categorie.setAdapter(listAdapter);


                            // Open the detail of the selected item
                            lv_conti_categorie.setOnItemClickListener((adapterView, view, position, id) -> {

                                // Dettaglio
                                VM_ContiCategorie contoCategoria = listaContoCategorie.get(position);

                                // position indexes listaContoCategorie directly, which holds
                                // because the adapter was built from that same list. The whole
                                // object goes into the arguments, so the info screen shows it
                                // without a second request.
                                FragmentContiCategorieInfo fragment = new FragmentContiCategorieInfo();
                                Bundle bundle = new Bundle();
                                // This key must match the one FragmentContiCategorieInfo
                                // reads.
                                bundle.putSerializable("ContoCategoria", contoCategoria);
                                fragment.setArguments(bundle);

                                // A plain commit() throws if the activity's state is already
                                // saved; here it runs from a tap, not from a background result.
                                FragmentTransaction fragmentTransaction = getParentFragmentManager().beginTransaction();
                                fragmentTransaction.setReorderingAllowed(true);
                                fragmentTransaction.setCustomAnimations(android.R.animator.fade_in,android.R.animator.fade_out);
                                fragmentTransaction.replace(R.id.nav_host_fragment, fragment);
                                fragmentTransaction.disallowAddToBackStack();
                                fragmentTransaction.commit();

                            });
                        }
                        else{
                            // Reached only when findAll returned null; the handling of that case
                            // lives in GlobalUtility.AccessoNonAutorizzato.
                            GlobalUtility.AccessoNonAutorizzato(mContext);
                        }
                    });
                }
            }).start();
        }
    }
    //endregion
    //endregion
}
