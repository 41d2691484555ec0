/*
 * Edit form for an account received as the serialized "Conto" argument. onViewCreated fills the
 * fields from it and starts a background load of all account categories into an
 * AutoCompleteTextView used as a picker, preselecting the account's current category. The selected
 * category id is kept in a one-element array shared by the item-click listener and the save
 * listener. On save the form is validated, the values are written into the same VM_Conti, and
 * VM_ContiModel.update runs on a worker thread. Success returns to FragmentConti; a failed update
 * or a null category list calls GlobalUtility.AccessoNonAutorizzato. The back menu item reopens
 * FragmentContiInfo with the account object.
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
import androidx.core.view.MenuProvider;
import androidx.fragment.app.Fragment;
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

public class FragmentContiModifica extends Fragment {

    /**
     * Saved in onAttach; used to hide the keyboard and for the failure handler.
     */
    private Context mContext;
    /**
     * Visible only while the category list is loading.
     */
    ProgressBar pb_categorie;
    EditText et_nome;
    /**
     * Used as a dropdown picker: only item clicks change the selected category id, and typed text
     * is never read.
     */
    AutoCompleteTextView sp_categoria;
    EditText et_saldo_iniziale;

    EditText et_note;
    Button btn_aggiorna;

    /**
     * Filled from the arguments, changed in place on save, then sent to the update and passed back
     * to the info screen.
     */
    private VM_Conti conto = null;

    private View myFragmentView;

    @Override
    public void onAttach(@NonNull Context context)
    {
        super.onAttach(context);
        mContext = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        myFragmentView = inflater.inflate(R.layout.fragment_conti_modifica, container, false);
        return myFragmentView;
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);
        PrimaNota primaNota = (PrimaNota) getActivity();
        if(primaNota != null)
        {
            if(primaNota.getSupportActionBar() != null)
                primaNota.getSupportActionBar().setTitle(R.string.frag_title_conti);
        }

        SetupMenu();

        // A one-element array lets the lambdas below change the id while the captured local stays
        // effectively final; 0 means no category and fails validation.
        final Integer[] id_categoria = {0};

        SidebarLink(myFragmentView);

        if(this.getArguments() != null)
            conto = (VM_Conti) this.getArguments().getSerializable("Conto");

        pb_categorie = myFragmentView.findViewById(R.id.pb_categorie);
        et_nome = myFragmentView.findViewById(R.id.et_nome);
        sp_categoria = myFragmentView.findViewById(R.id.sp_categoria);
        et_saldo_iniziale = myFragmentView.findViewById(R.id.et_saldo_iniziale);
        et_note = myFragmentView.findViewById(R.id.et_note);
        btn_aggiorna = myFragmentView.findViewById(R.id.btn_aggiorna);

        String nome = this.conto.getNome();
        // Shown without formatCurrency so the text can be parsed back by the BigDecimal
        // constructor on save.
        String saldo_iniziale = String.valueOf(this.conto.getSaldo_iniziale());
        String note = this.conto.getNote();

        id_categoria[0] = this.conto.getId_categoria();
        // The load starts before the listeners are set and finishes later on the UI thread; the
        // current id is passed so that entry can be preselected.
        CaricaCategorieConto(id_categoria[0]);

        // Null values become "" so setText receives an empty field.
        if(GlobalUtility.IsNullOrEmpty(nome))
            nome = "";
        if(GlobalUtility.IsNullOrEmpty(saldo_iniziale))
            saldo_iniziale = "";
        if(GlobalUtility.IsNullOrEmpty(note))
            note = "";

        et_nome.setText(nome);
        et_saldo_iniziale.setText(saldo_iniziale);
        et_note.setText(note);

        // The adapter holds VM_ContiCategorie items, so the cast holds; picking the placeholder
        // sets the id back to 0.
        sp_categoria.setOnItemClickListener((parent, view1, position, id) -> {
            VM_ContiCategorie categoria = (VM_ContiCategorie) parent.getAdapter().getItem(position);
            id_categoria[0] = categoria.getId_categoria();
        });

        // Both tapping and focusing hide the keyboard, since the field is a picker rather than
        // free text.
        sp_categoria.setOnClickListener(v -> GlobalUtility.hideSoftKeyboardByView(v, mContext));

        sp_categoria.setOnFocusChangeListener((view1, hasFocus) -> GlobalUtility.hideSoftKeyboardByView(view1, mContext));

        btn_aggiorna.setOnClickListener(v -> {

            GlobalUtility.hideSoftKeyboard(getActivity());

            String nomeInserito = String.valueOf(et_nome.getText());
            String noteInserite = String.valueOf(et_note.getText());
            int id_categ = id_categoria[0];

            // Example: if the category 5 is left untouched, the form passes; choosing the
            // placeholder resets the id to 0, and the alert is shown with nothing saved.
            if(GlobalUtility.IsNullOrEmpty(nomeInserito) || id_categ == 0)
            {
                GlobalUtility.showAlertDialogButtonClicked(getActivity(), getResources().getString(R.string.campi_contrassegnati_asterisco_obbligatori));
                return;
            }

            // An empty or unparsable balance silently becomes 0. A decimal comma is read as the
            // dot BigDecimal needs, so "12,50" is saved as 12.50.
            BigDecimal saldo_iniz = BigDecimal.ZERO;
            try
            {
                saldo_iniz = new BigDecimal(String.valueOf(et_saldo_iniziale.getText()).replace(',', '.'));
            }
            catch (NumberFormatException ignored)
            {

            }

            // The archive id is taken from the global GlobalUtility.IdArchivio on every save, not
            // from the received object.
            conto.setId_archivio(GlobalUtility.IdArchivio);
            conto.setNome(nomeInserito);
            conto.setId_categoria(id_categ);
            conto.setSaldo_iniziale(saldo_iniz);
            conto.setNote(noteInserite);

            // The try only covers building and starting the request; the worker thread's outcome
            // is handled in HttpRequestUpdateConto.
            try
            {
                HttpRequestUpdateConto request = new HttpRequestUpdateConto(conto);
                request.StartThread();
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
            }

        });
    }

    private void SetupMenu()
    {
        requireActivity().addMenuProvider(new MenuProvider() {

            @Override
            public void onCreateMenu(@NonNull Menu menu, @NonNull MenuInflater menuInflater) {
                // Clearing first keeps only this screen's items in the menu.
                menu.clear();
                menuInflater.inflate(R.menu.fragment_menu_conti_modifica, menu);
            }

            @Override
            public boolean onMenuItemSelected(@NonNull MenuItem menuItem) {
                // A click arriving after the fragment is removed is left to other handlers.
                if(!isAdded())
                    return false;
                // Back rebuilds the info screen from the current account object.
                if (menuItem.getItemId() == R.id.menu_indietro) {
                    FragmentContiInfo frag = new FragmentContiInfo();
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("Conto", conto);
                    frag.setArguments(bundle);
                    FragmentTransaction ft = getParentFragmentManager().beginTransaction();
                    ft.setReorderingAllowed(true);
                    ft.setCustomAnimations(android.R.animator.fade_in, android.R.animator.fade_out);
                    ft.replace(R.id.nav_host_fragment, frag);
                    ft.disallowAddToBackStack();
                    ft.commit();
                    return true;
                }
                return false;
            }
        }, getViewLifecycleOwner());
    }

    /**
     * Any failure while starting the load is only printed, and the picker then stays without
     * entries.
     */
    private void CaricaCategorieConto(int id_categoria_sel)
    {
        try
        {
            HttpRequestCategorieConti request = new HttpRequestCategorieConti(id_categoria_sel);
            request.StartThread();
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    private void SidebarLink(View view)
    {
        Button appLink = view.findViewById(R.id.btn_sidebar_link_1);
        Button privacyLink = view.findViewById(R.id.btn_sidebar_link_2);

        if(appLink != null)
            appLink.setMovementMethod(LinkMovementMethod.getInstance());
        if(privacyLink != null)
            privacyLink.setMovementMethod(LinkMovementMethod.getInstance());
    }

    //region COMBO CATEGORIE CONTI
    private class HttpRequestCategorieConti
    {
        /**
         * Id to preselect once the list arrives.
         */
        private final int id_categoria_sel;
        /**
         * Result of findAll; null is treated as a failure, otherwise a placeholder is inserted at
         * index 0.
         */
        private List<VM_ContiCategorie> contiCategorie;

        public HttpRequestCategorieConti(int id_categoria_selezionata)
        {
            id_categoria_sel = id_categoria_selezionata;
        }

        public void StartThread()
        {
            // Shown on the UI thread before the worker starts and hidden in the posted runnable.
            pb_categorie.setVisibility(View.VISIBLE);
            Thread t = new Thread(() -> {

                // The list is fetched on the worker thread and applied only on the UI thread.
                contiCategorie =  new VM_ContiCategorieModel().findAll();

                Activity activity = getActivity();
                if(activity != null) {
                    activity.runOnUiThread(() -> {

                        // Skips the update when the fragment was removed while loading, because
                        // getResources and the views would no longer be usable.
                        if (!isAdded()) return;
                        pb_categorie.setVisibility(View.INVISIBLE);

                        if(contiCategorie != null)
                        {
                            //Se è stata recuperata la Lista delle Conti categorie si procede a caricare il Picker.
                            VM_ContiCategorie selezionare = new VM_ContiCategorie();
                            // The placeholder uses id 0, the same value validation rejects, so
                            // choosing it counts as no choice.
                            selezionare.setId_categoria(0);
                            selezionare.setNome(getResources().getString(R.string.selezionare));
                            contiCategorie.add(0, selezionare); //lo aggiungo come primo valore alla lista.

                            // ArrayAdapter shows each item's toString(), the same text setText
                            // uses below, so the preselected entry reads like a list entry.
                            ArrayAdapter<VM_ContiCategorie> adapter = new ArrayAdapter<>(getContext(), R.layout.spinner_item, contiCategorie);
                            adapter.setDropDownViewResource(R.layout.spinner_dropdown);
                            sp_categoria.setAdapter(adapter);

                            // Finds the first entry whose id equals the current one. Example: an
                            // account with id 0 matches the placeholder at index 0; if no id
                            // matches, the field text is left unchanged.
                            for (int i = 0; i < adapter.getCount(); i++) {
                                VM_ContiCategorie categoria = adapter.getItem(i);
                                if(categoria.getId_categoria() == id_categoria_sel)
                                {
                                    // Passing false to setText turns filtering off, so the
                                    // dropdown is not narrowed to this single entry.
                                    sp_categoria.setText(categoria.toString(), false);
                                    break;
                                }
                            }
                        }
                        else
                        {
                            // A null list is handled as an access denial, and the picker keeps no
                            // entries.
                            GlobalUtility.AccessoNonAutorizzato(mContext);
                        }

                    });
                }

            });
            t.start();
        }
    }
    //endregion COMBO CATEGORIE CONTI

    private class HttpRequestUpdateConto
    {
        /**
         * The same object as the fragment's field, already holding the edited values.
         */
        private final VM_Conti conto;
        private LoadingDialog dialog;
        /**
         * Written on the worker thread and read only in the runnable posted to the UI thread.
         */
        private Boolean result;

        public HttpRequestUpdateConto(VM_Conti conto)
        {
            this.conto = conto;
        }

        public void StartThread()
        {
            // Created and shown on the UI thread before the worker starts; dismissed only in the
            // posted runnable.
            dialog = new LoadingDialog(getContext());
            dialog.startLoading();  //Show Loading dialog.

            Thread t = new Thread(() -> {

                // The update runs off the UI thread; its boolean decides the outcome.
                result = new VM_ContiModel().update(conto);

                Activity activity = getActivity();
                if(activity != null)
                {

                    activity.runOnUiThread(() -> {
                        // Checked in the runnable because the fragment may be gone by the time it
                        // runs.
                        if (!isAdded()) return;

                        dialog.dismissDialog();

                        if(result)
                        {
                            Toast.makeText(getContext(), getResources().getString(R.string.operazione_corretta), Toast.LENGTH_SHORT).show();
                            FragmentConti frag = new FragmentConti();
                            Bundle bundle = new Bundle();
                            frag.setArguments(bundle);
                            FragmentTransaction ft = getParentFragmentManager().beginTransaction();
                            ft.setReorderingAllowed(true);
                            ft.setCustomAnimations(android.R.animator.fade_in, android.R.animator.fade_out);
                            ft.replace(R.id.nav_host_fragment, frag);
                            ft.disallowAddToBackStack();
                            // State loss is allowed because the reply can arrive after the
                            // activity saved its state.
                            ft.commitAllowingStateLoss();
                        }
                        else
                        {
                            // On failure the form stays open and the edited values remain in the
                            // account object.
                            GlobalUtility.AccessoNonAutorizzato(mContext);
                        }

                    });
                }

            });
            t.start();
        }
    }

}
