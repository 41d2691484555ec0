/*
 * Shows an edit form for one account category received in the arguments under "ContoCategoria".
 * The form fills a text field with the category's name. When the update button is pressed with a
 * non-empty name, the name is copied into the object and a worker thread sends it through
 * VM_ContiCategorieModel.update. On success the UI thread shows a toast and replaces the
 * nav_host_fragment container with FragmentContiCategorie; on failure it calls
 * GlobalUtility.AccessoNonAutorizzato. The menu's back item instead returns to
 * FragmentContiCategorieInfo with the same object, and neither navigation adds this form to the
 * back stack.
 */
package com.fenbelia.primanotacloud.ui.ContiCategorie;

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
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.view.MenuProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.fenbelia.primanotacloud.Model.GlobalUtility;
import com.fenbelia.primanotacloud.Model.LoadingDialog;
import com.fenbelia.primanotacloud.Model.VM_ContiCategorie;
import com.fenbelia.primanotacloud.Model.VM_ContiCategorieModel;
import com.fenbelia.primanotacloud.PrimaNota;
import com.fenbelia.primanotacloud.R;

public class FragmentContiCategorieModifica extends Fragment {
    private View myFragmentView;
    private Context mContext;
    EditText et_nome;
    Button btn_aggiorna;
    /**
     * Category being edited: read from the arguments in onViewCreated, renamed in place only when
     * update is pressed, and handed to the info screen by the back item.
     */
    private VM_ContiCategorie conto_categoria;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Kept so the failure branch, which runs on the UI thread after the request, can give
        // AccessoNonAutorizzato a Context.
        this.mContext = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // With attachToRoot false the container only supplies layout parameters; the fragment
        // manager attaches the returned view itself.
        myFragmentView = inflater.inflate(R.layout.fragment_conti_categorie_modifica, container, false);
        return myFragmentView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Imposto il Titolo dell'Action Bar (Versione SENZA Jetpack Navigation)
        PrimaNota activity = (PrimaNota) getActivity();
        if (activity != null && activity.getSupportActionBar() != null) {
            activity.getSupportActionBar().setTitle(R.string.frag_title_conti_categorie);
        }

        // Menu and sidebar links are set up each time a view is created, because the menu provider
        // is bound to this view's lifecycle.
        SetupMenu();
        SidebarLink(myFragmentView);

        // Recupero l'elemento passato
        if (getArguments() != null ) conto_categoria = (VM_ContiCategorie) getArguments().getSerializable("ContoCategoria");

        et_nome = myFragmentView.findViewById(R.id.et_nome);
        btn_aggiorna = myFragmentView.findViewById(R.id.btn_aggiorna);

        // Imposta il nome nel campo di testo
        String nome_visualizzato = conto_categoria.getNome();
        // A null stored name and an empty one both end up as an empty field.
        if (GlobalUtility.IsNullOrEmpty(nome_visualizzato)) nome_visualizzato = "";
        et_nome.setText(nome_visualizzato);


        // **********************************************************************
        // Eseguo l'aggiornamento dell'elemento
        // **********************************************************************
        btn_aggiorna.setOnClickListener(v -> {

            // Nasconde la tastiera del cellulare
            GlobalUtility.hideSoftKeyboard(getActivity());

            // String.valueOf turns the Editable into plain text. A blank name stops here with the
            // mandatory-fields alert, and nothing is changed or sent.
            if (GlobalUtility.IsNullOrEmpty(String.valueOf(et_nome.getText()))) {
                GlobalUtility.showAlertDialogButtonClicked(getActivity(), getResources().getString(R.string.campi_contrassegnati_asterisco_obbligatori));
            }
            else {

                // **********************************************************************
                // Aggiorno il Conti Categorie
                // **********************************************************************
                conto_categoria.setNome(String.valueOf(et_nome.getText()));

                // An exception while showing the loading dialog or starting the thread is only
                // printed, and the form stays usable for another attempt.
                try {
                    new HttpRequestUpdateContoCategoria(conto_categoria).StartThread();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    // ***********************************************************************************
    // ***********************************************************************************
    // Metodi per l'utilizzo dei Menu (Senza utilizzare il modulo di "Navigation" di Jetpack)
    // ***********************************************************************************
    // ***********************************************************************************
    private void SetupMenu() {

        // Passing getViewLifecycleOwner removes the provider when the view is destroyed, so
        // providers from older views of this fragment do not pile up on the activity.
        requireActivity().addMenuProvider(new MenuProvider() {
            @Override
            public void onCreateMenu(@NonNull Menu menu, @NonNull MenuInflater menuInflater) {

                // Svuoto il menu prima di "inflater.inflate", per non aggiungere le voci due volte
                menu.clear();

                // Add menu items here
                menuInflater.inflate(R.menu.fragment_menu_anagrafica_categorie_modifica, menu);
            }

            @Override
            public boolean onMenuItemSelected(@NonNull MenuItem menuItem) {
                // Menu events can still arrive while the fragment is detached, when
                // getParentFragmentManager would throw, so the item is left unhandled.
                if (!isAdded()) return false;
                if ( menuItem.getItemId() == R.id.menu_indietro) {
                    // Richiamo il Fragment specificato
                    FragmentContiCategorieInfo fragment = new FragmentContiCategorieInfo();

                    // Passo le informazioni al nuovo Fragment
                    Bundle args = new Bundle();
                    // The same object goes back, so if update was pressed the info screen receives
                    // the name that was typed.
                    args.putSerializable("ContoCategoria", conto_categoria);
                    fragment.setArguments(args);

                    // Eseguo il caricamento
                    FragmentTransaction transaction = getParentFragmentManager().beginTransaction();
                    transaction.setReorderingAllowed(true);
                    transaction.setCustomAnimations(
                            android.R.animator.fade_in,  // enter
                            android.R.animator.fade_out);
                    transaction.replace(R.id.nav_host_fragment, fragment);
                    transaction.disallowAddToBackStack();
                    transaction.commit();

                    // Returning true consumes the back item; any other item returns false so other
                    // providers or the activity can handle it.
                    return true;
                }
                return false;
            }
        }, getViewLifecycleOwner());

    }

    // ***********************************************************************************
    // MODIFICA CONTO CATEGORIA
    // ***********************************************************************************
    private class HttpRequestUpdateContoCategoria {
        private final VM_ContiCategorie contoCategorie;
        /**
         * Written on the worker thread before the UI runnable is posted, and read only inside that
         * runnable.
         */
        private Boolean result;
        private LoadingDialog dialog;

        public HttpRequestUpdateContoCategoria(VM_ContiCategorie contoCategorie) {
            this.contoCategorie = contoCategorie;
        }

        /**
         * The loading dialog is shown on the calling UI thread before the worker starts, and it is
         * dismissed only in the posted UI runnable.
         */
        public void StartThread() {
            // Indicatore in corso
            dialog = new LoadingDialog(getContext());
            dialog.startLoading();

            Thread thread = new Thread(() -> {
                VM_ContiCategorieModel vm_contiCategorieModel = new VM_ContiCategorieModel();
                result = vm_contiCategorieModel.update(contoCategorie);

                // The outcome is posted only if the fragment still has a host activity when the
                // request returns.
                Activity activity = getActivity();
                if (activity != null ) {
                    activity.runOnUiThread(() -> {
                        // Checked again on the UI thread, because the fragment may be removed
                        // between posting and running, and getResources or
                        // getParentFragmentManager would then throw.
                        if (!isAdded()) return;
                        dialog.dismissDialog();
                        if (result) {
                            Toast.makeText(getContext(), getResources().getString(R.string.operazione_corretta), Toast.LENGTH_SHORT).show();
                            // Apro la lista delle "ContiCategorie"
                            // Richiamo il Fragment specificato
                            FragmentContiCategorie fragment = new FragmentContiCategorie();

                            // Passo le informazioni al nuovo Fragment
                            Bundle args = new Bundle();
                            // The list screen gets an empty bundle and loads its own data.
                            fragment.setArguments(args);

                            // Eseguo il caricamento
                            FragmentTransaction transaction = getParentFragmentManager().beginTransaction();
                            transaction.setReorderingAllowed(true);
                            transaction.setCustomAnimations(
                                    android.R.animator.fade_in,  // enter
                                    android.R.animator.fade_out);
                            transaction.replace(R.id.nav_host_fragment, fragment);
                            transaction.disallowAddToBackStack();
                            // commitAllowingStateLoss lets the replace run even if the activity
                            // saved its state while the request was in flight, where commit would
                            // throw.
                            transaction.commitAllowingStateLoss();
                        } else {
                            // A false result from update is treated as an authorization failure.
                            GlobalUtility.AccessoNonAutorizzato(mContext);
                        }
                    });
                }
            });
            thread.start();
        }
    }

    /**
     * LinkMovementMethod makes link spans in the two sidebar buttons' text clickable; a layout
     * without either button is skipped by the null checks.
     */
    private void SidebarLink(View view) {

        Button button_1 = view.findViewById(R.id.btn_sidebar_link_1);
        Button button_2 = view.findViewById(R.id.btn_sidebar_link_2);

        if (button_1 != null) {
            button_1.setMovementMethod(LinkMovementMethod.getInstance());
        }
        if (button_2 != null) {
            button_2.setMovementMethod(LinkMovementMethod.getInstance());
        }

    }

}
