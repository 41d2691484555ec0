/*
 * Edits the name of one category. The category object arrives serialized in the arguments under
 * "AnagraficaCategoria", and its name fills the text field. The update button writes the typed
 * name back into that same object and hands it to a background request. The request shows a
 * loading dialog and runs the model's update on a new thread. Back on the UI thread, if the
 * fragment is still added, it dismisses the dialog and either replaces the host container with the
 * category list or shows the unauthorized-access alert. The back menu item reopens the info screen
 * with the same object.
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
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.view.MenuProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.fenbelia.primanotacloud.Model.GlobalUtility;
import com.fenbelia.primanotacloud.Model.LoadingDialog;
import com.fenbelia.primanotacloud.Model.VM_AnagraficaCategorie;
import com.fenbelia.primanotacloud.Model.VM_AnagraficaCategorieModel;
import com.fenbelia.primanotacloud.PrimaNota;
import com.fenbelia.primanotacloud.R;

public class FragmentAnagraficaCategorieModifica extends Fragment {


    /**
     * Category being edited: read from the arguments, changed in place by the update button, then
     * passed both to the update request and to the back navigation.
     */
    private VM_AnagraficaCategorie anagrafica_categoria;
    private View myFragmentView;
    /**
     * Captured in onAttach so the UI-thread callback can show the unauthorized-access alert with
     * it.
     */
    private Context mContext;
    EditText et_nome;
    Button btn_aggiorna;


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
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager attaches the returned view to the
        // container itself.
        myFragmentView = inflater.inflate(R.layout.fragment_anagrafica_categorie_modifica, container, false);

        return myFragmentView;
    }


    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);

        // Set Activity Title /////////////////////////////////////////////////////////////
        PrimaNota activity = (PrimaNota) getActivity();
        // getActivity or its action bar can be null, so the title is set only when both exist; the
        // activity is assumed to be a PrimaNota.
        if (activity != null && activity.getSupportActionBar() != null)
            activity.getSupportActionBar().setTitle(R.string.frag_title_anagrafiche_categorie);

        // Show Menu Items ////////////////////////////////////////////////////////////////
        SetupMenu();

        // Open Link //////////////////////////////////////////////////////////////////////
        SidebarLink(myFragmentView);

        // Controllo se riferimento e' disponibile ////////////////////////////////////////
        if (getArguments() != null)
            anagrafica_categoria = (VM_AnagraficaCategorie) getArguments().getSerializable("AnagraficaCategoria");

        // Controlli //////////////////////////////////////////////////////////////////////
        et_nome = view.findViewById(R.id.et_nome);
        btn_aggiorna = view.findViewById(R.id.btn_aggiorna);

        // Valori ............................................................................
        String nome = anagrafica_categoria.getNome();
        // IsNullOrEmpty also matches "", so a null name becomes "" and an empty one stays ""
        // before it reaches setText.
        if (GlobalUtility.IsNullOrEmpty(nome)) nome = "";
        et_nome.setText(nome);

        // Button Aggiorna Cliked /////////////////////////////////////////////////////////
        btn_aggiorna.setOnClickListener(view1 -> {

            // Hide Keyboard //////////////////////////////////////////////////////////////
            GlobalUtility.hideSoftKeyboard(getActivity());

            // Controlli //////////////////////////////////////////////////////////////////
            if (GlobalUtility.IsNullOrEmpty(String.valueOf(et_nome.getText()))) {

                // Show Alert Dialog
                GlobalUtility.showAlertDialogButtonClicked(getActivity(), getResources().getString(R.string.campi_contrassegnati_asterisco_obbligatori));

                // Returning here leaves the object's name untouched and starts no request.
                return;
            }

            // The object is changed before the request runs, so from now on the back menu item
            // also passes the typed name, whether or not the update succeeds.
            anagrafica_categoria.setNome(String.valueOf(et_nome.getText()));

            // Call Api /////////////////////////////////////////////////////////////////////
            try {
                // This catch only covers errors raised while starting the request on this thread;
                // work inside the worker thread is outside it.
                new HttpRequestUpdateAnagraficaCategoria(anagrafica_categoria).StartThread();}
            catch (Exception error) {error.printStackTrace();}


        });


    }


    // Show Menu Items ///////////////////////////////////////////////////////////////////////////////////////////////////////
    private void SetupMenu() {

        // The provider is removed with this fragment's view. The isAdded check below keeps a
        // replaced instance from acting on clicks.
        requireActivity().addMenuProvider(new MenuProvider() {
            @Override
            public void onCreateMenu(@NonNull Menu menu, @NonNull MenuInflater menuInflater) {
                // Clear Current Menu /////////////////////////////////////////////////////
                menu.clear();
                // The menu is cleared first so items left by a previous screen's provider do not
                // stay next to this screen's items.
                menuInflater.inflate(R.menu.fragment_menu_anagrafica_categorie_modifica, menu);
            }

            @Override
            public boolean onMenuItemSelected(@NonNull MenuItem menuItem) {

                // A click that arrives after this fragment was replaced returns false and does not
                // navigate.
                if (!isAdded()) {
                    return false;
                } else {
                    int id = menuItem.getItemId();
                    if (id == R.id.menu_indietro) {

                        // Prepare Data to Pass
                        FragmentAnagraficaCategorieInfo fragment = new FragmentAnagraficaCategorieInfo();
                        Bundle bundle = new Bundle();
                        // The same object instance is passed back, including any name already
                        // written by an attempted save.
                        bundle.putSerializable("AnagraficaCategoria", anagrafica_categoria);
                        fragment.setArguments(bundle);

                        FragmentManager fragmentManager = getParentFragmentManager();
                        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                        fragmentTransaction.setReorderingAllowed(true);
                        fragmentTransaction.setCustomAnimations(android.R.animator.fade_in, android.R.animator.fade_out);
                        fragmentTransaction.replace(R.id.nav_host_fragment, fragment);
                        // No back-stack entry is added, so system Back does not return to this
                        // form; moving between screens is done only by replacing the container.
                        fragmentTransaction.disallowAddToBackStack();
                        fragmentTransaction.commit();

                        return true;
                    }
                }

                return false;
            }
        }, getViewLifecycleOwner());
    }

    // Sidebar Link //////////////////////////////////////////////////////////////////////////////////////////////////////////
    private void SidebarLink(final View rootView) {

        // findViewById returns null when the layout has no view with that id, so each button is
        // checked before use.
        Button btn_sidebar_link1 = rootView.findViewById(R.id.btn_sidebar_link_1);
        Button btn_sidebar_link2 = rootView.findViewById(R.id.btn_sidebar_link_2);

        // LinkMovementMethod makes links inside the button text respond to taps.
        if (btn_sidebar_link1 != null) {btn_sidebar_link1.setMovementMethod(LinkMovementMethod.getInstance());}
        if (btn_sidebar_link2 != null) {btn_sidebar_link2.setMovementMethod(LinkMovementMethod.getInstance());}
    }

    // HTTP Request Update anagrafica categoria ///////////////////////////////////////////////////////////////////////////
    private class HttpRequestUpdateAnagraficaCategoria {
        private final VM_AnagraficaCategorie anagraficaCategorie;
        private LoadingDialog dialog;
        /**
         * Written by the worker thread and read later inside the runOnUiThread callback.
         */
        private Boolean result;

        public HttpRequestUpdateAnagraficaCategoria(VM_AnagraficaCategorie anagraficaCategorie) {
            this.anagraficaCategorie = anagraficaCategorie;
        }

        public void StartThread() {

            // The dialog is shown before the thread starts and is dismissed only in the UI
            // callback, and only if the fragment is still added.
            dialog = new LoadingDialog(getContext());
            dialog.startLoading();

            // Start Thread
            Thread thread = new Thread(() -> {

                // Aggiorna dati
                result = new VM_AnagraficaCategorieModel().update(anagraficaCategorie);

                // Finito
                Activity activity = getActivity();
                // If the fragment is detached by the time the update finishes, getActivity is null
                // and the result is dropped.
                if (activity != null) {
                    activity.runOnUiThread(() -> {
                        // Checked again on the UI thread, because the fragment can be removed
                        // between posting the callback and running it.
                        if (!isAdded()) return;

                        dialog.dismissDialog();

                        // Controlli interni
                        if (result) {

                            // Call Fragment
                            FragmentAnagraficaCategorie fragment = new FragmentAnagraficaCategorie();
                            Bundle bundle = new Bundle();
                            // An empty bundle is set so the list fragment gets non-null arguments.
                            fragment.setArguments(bundle);
                            FragmentManager fr_manager = getParentFragmentManager();
                            FragmentTransaction fr_transaction = fr_manager.beginTransaction();
                            fr_transaction.setReorderingAllowed(true);
                            fr_transaction.setCustomAnimations(android.R.animator.fade_in, android.R.animator.fade_out);
                            fr_transaction.replace(R.id.nav_host_fragment, fragment);
                            fr_transaction.disallowAddToBackStack();
                            // commitAllowingStateLoss is used because this runs after an
                            // asynchronous request, possibly after the activity saved its state,
                            // when a plain commit would throw IllegalStateException.
                            fr_transaction.commitAllowingStateLoss();
                        }

                        // Mostro Avviso
                        else {

                            // Show Alert Dialog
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
