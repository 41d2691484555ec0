/*
 * Form for creating an account from a name, a category picked in a drop-down, an initial balance
 * and notes. On view creation it looks up the views and starts a background load of account
 * categories. That load fills the drop-down with a placeholder entry of id 0 in front. The picked
 * category id is kept in a one-element array that the save listener reads. Saving requires a name
 * and a non-zero category, parses the balance, and builds a new account with id 0 and the current
 * archive id. A request then creates it on a worker thread, first checking the model's account
 * limit when test mode is on. The UI-thread result either returns to the accounts list with a
 * toast, or shows the demo-limit or unauthorized alert.
 */
package com.fenbelia.primanotacloud.ui.Conti;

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
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.view.MenuProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.fenbelia.primanotacloud.Model.GlobalUtility;
import com.fenbelia.primanotacloud.Model.LoadingDialog;
import com.fenbelia.primanotacloud.Model.VM_Conti;
import com.fenbelia.primanotacloud.Model.VM_ContiCategorie;
import com.fenbelia.primanotacloud.Model.VM_ContiCategorieModel;
import com.fenbelia.primanotacloud.Model.VM_ContiModel;
import com.fenbelia.primanotacloud.PrimaNota;
import com.fenbelia.primanotacloud.R;

import java.math.BigDecimal;
import java.util.List;

public class FragmentContiAggiungi extends Fragment {

    private View myFragmentView;
    /**
     * Captured in onAttach and used for hiding the keyboard and for the unauthorized-access alert.
     */
    private Context mContext;
    EditText et_nome;
    /**
     * Works as a drop-down: the chosen category is read only through the item click listener, not
     * from the typed text.
     */
    AutoCompleteTextView sp_categoria;
    ProgressBar pb_categorie;
    EditText et_saldo_iniziale;
    EditText et_note;
    Button btn_salva;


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

        myFragmentView = inflater.inflate(R.layout.fragment_conti_aggiungi, container, false);

        return myFragmentView;
    }


    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);

        // Set Activity Title /////////////////////////////////////////////////////////////
        PrimaNota activity = (PrimaNota) getActivity();
        // Uses the same title as the accounts list screen.
        if (activity != null && activity.getSupportActionBar() != null)
            activity.getSupportActionBar().setTitle(R.string.frag_title_conti);

        // Show Menu Items ////////////////////////////////////////////////////////////////
        SetupMenu();

        // Controlli //////////////////////////////////////////////////////////////////////
        final Integer[] sp_id_categoria = {0};

        // Open Link //////////////////////////////////////////////////////////////////////
        SidebarLink(myFragmentView);

        // Controlli //////////////////////////////////////////////////////////////////////
        pb_categorie = view.findViewById(R.id.pb_categorie);
        // Views are looked up before CaricaCategorieConto, because its StartThread shows
        // pb_categorie at once and its callback fills sp_categoria.
        et_nome = view.findViewById(R.id.et_nome);
        sp_categoria = view.findViewById(R.id.sp_categoria);
        et_saldo_iniziale = view.findViewById(R.id.et_saldo_iniziale);
        et_note = view.findViewById(R.id.et_note);
        btn_salva = view.findViewById(R.id.btn_salva);

        // Carica Categorie /////////////////////////////////////////////////////////////////
        CaricaCategorieConto();

        // On AutoCompleteTextView Item Cliked //////////////////////////////////////////////
        sp_categoria.setOnItemClickListener((adapterView, view1, i, l) -> {
            // The item is taken from the adapter at the clicked position, so it matches the entry
            // shown even when the adapter has filtered its items.
            final VM_ContiCategorie category = (VM_ContiCategorie) adapterView.getAdapter().getItem(i);
            // The id is stored in a one-element array because a lambda can only capture
            // effectively final locals. It starts at 0, and picking the placeholder also stores 0,
            // so both cases fail the save check.
            sp_id_categoria[0] = category.getId_categoria();
        });
        // Hide keyboard ...................................................................
        sp_categoria.setOnClickListener(v -> {

            // Hides the keyboard when the field is tapped, so picking works like a plain
            // drop-down.
            GlobalUtility.hideSoftKeyboardByView(v, mContext);
        });
        // Hide keyboard ...................................................................
        sp_categoria.setOnFocusChangeListener((v, hasFocus) -> {

            // Runs on both gaining and losing focus, since hasFocus is not checked.
            GlobalUtility.hideSoftKeyboardByView(v, mContext);
        });

        // Button Salva Cliked ////////////////////////////////////////////////////////////
        btn_salva.setOnClickListener(view1 -> {

            // Hide Keyboard //////////////////////////////////////////////////////////////
            GlobalUtility.hideSoftKeyboard(getActivity());

            // Controlli //////////////////////////////////////////////////////////////////
            String nome = String.valueOf(et_nome.getText());
            String note = String.valueOf(et_note.getText());
            // Auto-unboxes the Integer held in the shared array.
            int id_categoria = sp_id_categoria[0];


            // Controlli //////////////////////////////////////////////////////////////////
            if (GlobalUtility.IsNullOrEmpty(nome)
                    || id_categoria == 0) {

                // Show Alert Dialog
                GlobalUtility.showAlertDialogButtonClicked(getActivity(), getResources().getString(R.string.campi_contrassegnati_asterisco_obbligatori));

                // An empty name or a category id of 0 stops the save before any conto is built.
                return;
            }


            // Controllo Saldo ////////////////////////////////////////////////////////////
            BigDecimal saldo;
            try {
                // A decimal comma is read as the dot BigDecimal needs, so "12,50" and "12.50" give
                // 12.50, while "" or "abc" throw and fall back to 0.
                saldo = new BigDecimal(String.valueOf(et_saldo_iniziale.getText()).replace(',', '.'));}
            catch (NumberFormatException e) {
                // Any text that BigDecimal cannot parse, including an empty field, saves the
                // balance as zero; for example "1.000,5" becomes "1.000.5" and falls back here.
                saldo = BigDecimal.ZERO;}


            // Prepare Conto VM ////////////////////////////////////////////////////////////////
            VM_Conti conto = new VM_Conti();
            conto.setId_conto(0);
            conto.setId_categoria(id_categoria);
            // The archive id is read from global state when the button is clicked.
            conto.setId_archivio(GlobalUtility.IdArchivio);
            conto.setNome(nome);
            conto.setSaldo_iniziale(saldo);
            conto.setNote(note);


            // Call Api /////////////////////////////////////////////////////////////////////
            try {
                // Unlike the other call sites, an error while starting the request is shown to the
                // user as an alert with the exception message.
                new HttpRequestSalvaConto(conto).StartThread();}
            catch (Exception err) {GlobalUtility.showAlertDialogButtonClicked(getActivity(), err.getMessage());}
        });
    }


    // Show Menu Items ///////////////////////////////////////////////////////////////////////////////////////////////////////
    private void SetupMenu() {

        requireActivity().addMenuProvider(new MenuProvider() {
            @Override
            public void onCreateMenu(@NonNull Menu menu, @NonNull MenuInflater menuInflater) {
                // Clear Current Menu /////////////////////////////////////////////////////
                menu.clear();
                // The menu is cleared first so only this screen's items are shown.
                menuInflater.inflate(R.menu.fragment_menu_conti_aggiungi, menu);
            }

            @Override
            public boolean onMenuItemSelected(@NonNull MenuItem menuItem) {

                if (!isAdded()) {
                    return false;
                } else {
                    int id = menuItem.getItemId();
                    // Back returns to a fresh accounts list and discards the form contents.
                    if (id == R.id.menu_indietro) {

                        // Call Fragment
                        FragmentConti fragment = new FragmentConti();
                        Bundle bundle = new Bundle();
                        fragment.setArguments(bundle);
                        FragmentManager fragmentManager = getParentFragmentManager();
                        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                        fragmentTransaction.setReorderingAllowed(true);
                        fragmentTransaction.setCustomAnimations(android.R.animator.fade_in, android.R.animator.fade_out);
                        fragmentTransaction.replace(R.id.nav_host_fragment, fragment);
                        fragmentTransaction.disallowAddToBackStack();
                        // Without a back-stack entry, system Back does not return to this form.
                        fragmentTransaction.commit();

                        return true;
                    }
                }

                return false;
            }
        }, getViewLifecycleOwner());
    }


    // Carica Dati Categorie /////////////////////////////////////////////////////////////////////////////////////////////////
    private void CaricaCategorieConto() {
        try {
            // An error raised while starting the category load is only printed.
            new HttpRequestCategorieConti().StartThread();}
        catch (Exception error) {error.printStackTrace();}
    }


    // Sidebar Link //////////////////////////////////////////////////////////////////////////////////////////////////////////
    private void SidebarLink(final View rootView) {

        Button btn_sidebar_link1 = rootView.findViewById(R.id.btn_sidebar_link_1);
        Button btn_sidebar_link2 = rootView.findViewById(R.id.btn_sidebar_link_2);

        // Each sidebar button may be missing from the layout, so it is checked before
        // LinkMovementMethod makes its links tappable.
        if (btn_sidebar_link1 != null) {
            btn_sidebar_link1.setMovementMethod(LinkMovementMethod.getInstance());
        }
        if (btn_sidebar_link2 != null) {
            btn_sidebar_link2.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }


    // HTTP Request Salva conto ///////////////////////////////////////////////////////////////////////////////////////////////////
    private class HttpRequestSalvaConto {
        private final VM_Conti conto;
        private LoadingDialog dialog;
        private Boolean result;
        /**
         * Set by the worker when the test-mode limit is reached. When result is false, this flag
         * chooses the demo-limit alert instead of the unauthorized one.
         */
        Boolean limiteSuperatoDemoVersion = false;

        public HttpRequestSalvaConto(VM_Conti conto) {
            this.conto = conto;
        }

        public void StartThread() {

            dialog = new LoadingDialog(getContext());
            // The dialog stays up until the UI callback dismisses it, which happens only while the
            // fragment is added.
            dialog.startLoading();

            // Start Thread
            Thread thread = new Thread(() -> {

                // Instanzio Model
                VM_ContiModel model = new VM_ContiModel();

                // Salvo dati
                if (GlobalUtility.TestMode) {
                    // Se sono in modalita testing controllo
                    // il limite dei conti
                    if (model.LimiteSuperatoConti()) {
                        // Limite raggiunto
                        limiteSuperatoDemoVersion = true;
                    }
                }

                // Trace: with TestMode true and LimiteSuperatoConti true, the flag becomes true,
                // create is never called, and result is false, so the demo-limit alert is shown.
                // With TestMode false the limit is not checked and create decides the result.
                if (!limiteSuperatoDemoVersion)
                    result = model.create(conto);
                else result = false;


                // Finito
                Activity activity = getActivity();
                // A detached fragment has no activity, so the outcome is dropped and nothing is
                // shown.
                if (activity != null) {
                    activity.runOnUiThread(() -> {
                        // The fragment may have been removed before this callback runs, so the
                        // check is repeated on the UI thread.
                        if (!isAdded()) return;

                        dialog.dismissDialog();

                        // Controlli interni
                        if (result) {
                            // The success toast is shown before navigating back to the list.
                            Toast.makeText(getContext(), getResources().getString(R.string.operazione_corretta), Toast.LENGTH_SHORT).show();


                            FragmentConti fragment = new FragmentConti();
                            Bundle bundle = new Bundle();
                            fragment.setArguments(bundle);

                            FragmentManager fragmentManager = getParentFragmentManager();
                            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                            fragmentTransaction.setReorderingAllowed(true);
                            fragmentTransaction.setCustomAnimations(android.R.animator.fade_in, android.R.animator.fade_out);
                            fragmentTransaction.replace(R.id.nav_host_fragment, fragment);
                            fragmentTransaction.disallowAddToBackStack();
                            // commitAllowingStateLoss avoids the IllegalStateException a plain
                            // commit throws if the activity saved its state while the request was
                            // running.
                            fragmentTransaction.commitAllowingStateLoss();

                        } else {
                            // A false result comes either from the demo limit or from create
                            // failing; only the flag tells them apart.
                            if (limiteSuperatoDemoVersion) {
                                // Limite Versione Demo
                                GlobalUtility.showAlertDialogButtonClicked(getContext(), getResources().getString(R.string.limite_versione_demo));
                            } else {
                                // Accesso non autorizzato
                                GlobalUtility.AccessoNonAutorizzato(mContext);
                            }
                        }
                    });
                }
            });

            // Avvio Thread
            thread.start();
        }
    }


    // Http Request Lista Categorie Conti ////////////////////////////////////////////////////////////////////////////////////////
    private class HttpRequestCategorieConti {

        /**
         * Written by the worker thread and read in the UI callback; null selects the failure
         * branch.
         */
        private List<VM_ContiCategorie> contiCategorie;

        public void StartThread() {

            // Show Progress Bar
            pb_categorie.setVisibility(View.VISIBLE);

            // Start Thread
            Thread thread = new Thread(() -> {

                // Ricerca in database `categorie conti`
                contiCategorie = new VM_ContiCategorieModel().findAll();


                Activity activity = getActivity();
                if (activity != null) {
                    activity.runOnUiThread(() -> {

                        // Stops a callback from touching the views of a fragment that is no longer
                        // added.
                        if (!isAdded()) return;
                        // Hide Progress Bar
                        pb_categorie.setVisibility(View.INVISIBLE);

                        // Controlli interni
                        if (contiCategorie != null) {



                            // Aggiungo voce inziale Selezionare /////////////////////////////
                            VM_ContiCategorie categoria = new VM_ContiCategorie();
                            // The placeholder carries id 0, the same value the save check rejects,
                            // so leaving it selected blocks saving. It is inserted at index 0 of
                            // the list returned by findAll, so that list must accept additions.
                            categoria.setId_categoria(0);
                            categoria.setNome(getResources().getString(R.string.selezionare));
                            contiCategorie.add(0, categoria);


                            // Conto Categoria Adapter ///////////////////////////////////////
                            ArrayAdapter<VM_ContiCategorie> contoCategoriaAdapter = new ArrayAdapter<>(getContext(), R.layout.spinner_item, contiCategorie);
                            // Separate layouts are used for the collapsed item and for the rows of
                            // the open drop-down.
                            contoCategoriaAdapter.setDropDownViewResource(R.layout.spinner_dropdown);

                            // Assigned Data to View //////////////////////////////////////////
                            sp_categoria.setAdapter(contoCategoriaAdapter);

                        } else {
                            // A null list from the model is treated as unauthorized access, and
                            // the drop-down is left without an adapter.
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
