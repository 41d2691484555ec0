/*
 * Detail screen for one category, received in the arguments under "AnagraficaCategoria". It shows
 * the name, or a "not specified" text when the name is empty, and offers two actions. Edit opens
 * FragmentAnagraficaCategorieModifica with the same object. Delete sends the category id to the
 * model on a worker thread while a LoadingDialog is shown. A successful delete, or the menu's back
 * item, returns to a new FragmentAnagraficaCategorie; a failed delete goes to the
 * unauthorized-access handler.
 */
package com.fenbelia.primanotacloud.ui.AnagraficaCategorie;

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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.view.MenuHost;
import androidx.core.view.MenuProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.fenbelia.primanotacloud.Model.GlobalUtility;
import com.fenbelia.primanotacloud.Model.LoadingDialog;
import com.fenbelia.primanotacloud.Model.VM_AnagraficaCategorie;
import com.fenbelia.primanotacloud.Model.VM_AnagraficaCategorieModel;
import com.fenbelia.primanotacloud.PrimaNota;
import com.fenbelia.primanotacloud.R;

public class FragmentAnagraficaCategorieInfo extends Fragment {

    TextView tv_nome;
    Button btn_modifica;
    Button btn_elimina;

    private View myFragmentView;
    private Context mContext;

    /**
     * Filled from the arguments in onViewCreated; its name is read unconditionally afterwards, so
     * the fragment must be created with the "AnagraficaCategoria" argument, as the list screen
     * does.
     */
    VM_AnagraficaCategorie anagrafica_categoria = null;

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
        myFragmentView = inflater.inflate(R.layout.fragment_anagrafica_categorie_info, container, false);
        return myFragmentView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        //SET ACTION BAR TITLE
        PrimaNota activity = (PrimaNota) getActivity();
        // The host must be a PrimaNota or the cast above throws; the title is set only when an
        // action bar exists.
        if(activity != null && activity.getSupportActionBar() != null) {
            activity.getSupportActionBar().setTitle(R.string.frag_title_anagrafiche_categorie);
        }

        // Setup MenuHost and Provider
        SetupMenu();

        SidebarLink(myFragmentView);

        // Get Data
        if(getArguments() != null)
        {
            // The key must match the one the list screen passes to putSerializable, or nothing is
            // found here.
            anagrafica_categoria = (VM_AnagraficaCategorie)getArguments().getSerializable("AnagraficaCategoria");
        }

        // Nome
        tv_nome = myFragmentView.findViewById(R.id.tv_nome);

        // Modifica
        btn_modifica = myFragmentView.findViewById(R.id.btn_modifica);

        // Elimina
        btn_elimina = myFragmentView.findViewById(R.id.btn_elimina);

        //Specificato o non specificato
        String not_specified = "...";
        // Without a context the placeholder stays "..."; otherwise the localized non_specificato
        // text is used.
        if(getContext() != null) {
            not_specified  = getContext().getResources().getString(R.string.non_specificato);
        }

        String nome = anagrafica_categoria.getNome();
        // Example: a category stored with an empty name shows the non_specificato text instead of
        // a blank field.
        if(GlobalUtility.IsNullOrEmpty(nome))
            nome = not_specified;

        tv_nome.setText(nome);

        // Modifica
        btn_modifica.setOnClickListener(view1 -> {
            // Passes the already loaded object under the same key, so the edit screen starts from
            // what is shown here without fetching it again.
            FragmentAnagraficaCategorieModifica fragment = new FragmentAnagraficaCategorieModifica();
            Bundle bundle = new Bundle();
            bundle.putSerializable("AnagraficaCategoria", anagrafica_categoria);
            fragment.setArguments(bundle);

            FragmentTransaction fragmentTransaction = getParentFragmentManager().beginTransaction();
            fragmentTransaction.setReorderingAllowed(true);
            fragmentTransaction.setCustomAnimations(android.R.animator.fade_in,android.R.animator.fade_out);
            fragmentTransaction.replace(R.id.nav_host_fragment, fragment);
            fragmentTransaction.disallowAddToBackStack();
            fragmentTransaction.commit();
        });

        // Elimina
        btn_elimina.setOnClickListener(view1 -> {
            try{
                // Tapping delete starts the request straight away; only thread startup is inside
                // the try.
                new HttpRequestEliminaCategoriaAnagrafica(anagrafica_categoria).StartThread();
            }catch (Exception e)
            {
                e.printStackTrace();
            }

        });

    }
    //endregion

    //region Menu
    private void SetupMenu() {
        MenuHost menuHost = requireActivity();
        menuHost.addMenuProvider(new MenuProvider() {
            @Override
            public void onCreateMenu(@NonNull Menu menu, @NonNull MenuInflater menuInflater) {
                menu.clear();
                menuInflater.inflate(R.menu.fragment_menu_anagrafica_categorie_info, menu);
            }

            @Override
            public boolean onMenuItemSelected(@NonNull MenuItem menuItem) {

                if (isAdded()) {
                    int id = menuItem.getItemId();
                    // Back builds a new list fragment, which reloads the categories from the
                    // model.
                    if (id == R.id.menu_indietro) {

                        FragmentAnagraficaCategorie fragment = new FragmentAnagraficaCategorie();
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
                return false;
            }

        }, getViewLifecycleOwner());
    }
    //endregion

    //region HtmlLink Sidebar
    private void SidebarLink(View view) {
        Button sidebar_link_1 = view.findViewById(R.id.btn_sidebar_link_1);
        Button sidebar_link_2 = view.findViewById(R.id.btn_sidebar_link_2);
        if(sidebar_link_1!=null)
        {
            // Make link clickable
            sidebar_link_1.setMovementMethod(LinkMovementMethod.getInstance());
        }
        if(sidebar_link_2!=null)
        {
            // Make link clickable
            sidebar_link_2.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }
    //endregion

    //region Http Call
    private class HttpRequestEliminaCategoriaAnagrafica {
        /**
         * Holds the category whose id is deleted, the dialog shown while the request runs, and the
         * result written by the worker thread.
         */
        private final VM_AnagraficaCategorie anagraficaCategorie;
        private LoadingDialog dialog;
        private Boolean result;

        public HttpRequestEliminaCategoriaAnagrafica(VM_AnagraficaCategorie anagraficaCategorie) {
            this.anagraficaCategorie = anagraficaCategorie;
        }

        public void StartThread() {

            dialog = new LoadingDialog(getContext());
            dialog.startLoading();

            new Thread(() -> {

                // Only id_categoria is sent; the returned boolean decides between going back to
                // the list and calling the unauthorized-access handler.
                result = new VM_AnagraficaCategorieModel().delete(anagraficaCategorie.getId_categoria());

                Activity activity = getActivity();
                if(activity != null)
                {
                    activity.runOnUiThread(() -> {
                        // The request can outlive the fragment; once it is detached, the fragment
                        // manager and dialog handling are skipped.
                        if (!isAdded()) return;

                        dialog.dismissDialog();

                        if (result)
                        {
                            FragmentAnagraficaCategorie fragment = new FragmentAnagraficaCategorie();
                            Bundle bundle = new Bundle();
                            fragment.setArguments(bundle);

                            FragmentTransaction fragmentTransaction = getParentFragmentManager().beginTransaction();
                            fragmentTransaction.setReorderingAllowed(true);
                            fragmentTransaction.setCustomAnimations(android.R.animator.fade_in,android.R.animator.fade_out);
                            fragmentTransaction.replace(R.id.nav_host_fragment, fragment);
                            fragmentTransaction.disallowAddToBackStack();
                            // commitAllowingStateLoss lets the return to the list proceed even if
                            // the activity saved its state while the delete ran, where commit
                            // would throw IllegalStateException.
                            fragmentTransaction.commitAllowingStateLoss();
                        }
                        else{
                            // A false result keeps the user on this screen and hands the stored
                            // host context to the unauthorized-access handler.
                            GlobalUtility.AccessoNonAutorizzato(mContext);
                        }
                    });
                }
            }).start();
        }
    }
    //endregion
}
