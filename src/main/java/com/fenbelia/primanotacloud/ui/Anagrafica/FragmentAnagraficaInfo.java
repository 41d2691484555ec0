/*
 * Shows one registry record, received in the fragment arguments under the key "Anagrafica", as a
 * read-only detail screen, and offers edit, delete and back navigation. onViewCreated sets the
 * action bar title, registers the menu, makes the sidebar buttons follow links, binds every
 * TextView to the record's fields and then wires the two buttons. Edit, back and a successful
 * delete each replace this fragment inside nav_host_fragment without adding to the back stack, so
 * leaving this screen is always done by an explicit replace. Deletion runs on a worker thread
 * through the inner request class, which reports back on the UI thread.
 */
package com.fenbelia.primanotacloud.ui.Anagrafica;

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
import androidx.core.view.MenuProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.fenbelia.primanotacloud.Model.GlobalUtility;
import com.fenbelia.primanotacloud.Model.LoadingDialog;
import com.fenbelia.primanotacloud.Model.VM_Anagrafica;
import com.fenbelia.primanotacloud.Model.VM_AnagraficaModel;
import com.fenbelia.primanotacloud.PrimaNota;
import com.fenbelia.primanotacloud.R;

/**
 * Holds no data of its own between views; the record is re-read from the arguments every time the
 * view is created.
 */
public class FragmentAnagraficaInfo extends Fragment {

    /**
     * Stored in onAttach and used by the delete failure path, which calls
     * GlobalUtility.AccessoNonAutorizzato with it.
     */
    private Context mContext;
    private View myFragmentView;
    /**
     * Stays null until onViewCreated reads the arguments; the field loading dereferences it with
     * no check, so callers must always supply the record.
     */
    private VM_Anagrafica anagrafica = null;

    /**
     * One view per displayed field, each bound in onViewCreated to the inflated layout.
     */
    TextView tv_codice, tv_denominazione, tv_categoria, tv_referente,
            tv_indirizzo, tv_cap, tv_citta, tv_provincia, tv_nazione, tv_codice_fiscale_o_partita_iva,
            tv_telefono, tv_cellulare, tv_fax,
            tv_email, tv_pec, tv_iban,
            tv_sito_web, tv_note;

    Button btn_modifica, btn_elimina;

    /**
     * The framework recreates fragments through this no-argument constructor, which is why the
     * record travels in the arguments Bundle rather than as a constructor parameter.
     */
    public FragmentAnagraficaInfo() {
        // Required empty public constructor
    }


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
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself; the view is also kept in myFragmentView for the lookups in
        // onViewCreated.
        myFragmentView = inflater.inflate(R.layout.fragment_anagrafica_info, container, false);
        return myFragmentView;
    }


    @Override
    public void onViewCreated(View inflaterView, Bundle savedInstanceState) {

        // Aggiornamento titolo actionbar
        super.onViewCreated(inflaterView, savedInstanceState);
        // The host is cast to PrimaNota to reach its support action bar; getActivity() can be null
        // once the fragment is detached, hence the checks.
        PrimaNota activity = (PrimaNota) getActivity();
        if (activity != null) {
            if (activity.getSupportActionBar() != null) {
                activity.getSupportActionBar().setTitle(R.string.frag_title_anagrafiche);
            }
        }

        // Impostazione del menu nella actionbar
        SetupMenu();

        // Impostazione funzioni schermo laterale in basso
        SidebarLink(inflaterView);

        // Se il parametro è presente vuol dire che devo visualizzare i valori
        // di una anagrafica esistente
        if (getArguments() != null) {
            // The key must match the one this fragment uses when it passes the same record on to
            // FragmentAnagraficaModifica.
            anagrafica = (VM_Anagrafica) getArguments().getSerializable("Anagrafica");
        }

        // These lookups go through myFragmentView, which is the same view onCreateView returned
        // and that arrives here as inflaterView.
        tv_codice = myFragmentView.findViewById(R.id.tv_codice);
        tv_denominazione = myFragmentView.findViewById(R.id.tv_denominazione);
        tv_categoria = myFragmentView.findViewById(R.id.tv_categoria);
        tv_referente = myFragmentView.findViewById(R.id.tv_referente);
        tv_indirizzo = myFragmentView.findViewById(R.id.tv_indirizzo);
        tv_cap = myFragmentView.findViewById(R.id.tv_cap);
        tv_citta = myFragmentView.findViewById(R.id.tv_citta);
        tv_provincia = myFragmentView.findViewById(R.id.tv_provincia);
        tv_nazione = myFragmentView.findViewById(R.id.tv_nazione);

        tv_codice_fiscale_o_partita_iva = myFragmentView.findViewById(R.id.tv_codice_fiscale_o_partita_iva);

        tv_telefono = myFragmentView.findViewById(R.id.tv_telefono);
        tv_cellulare = myFragmentView.findViewById(R.id.tv_cellulare);
        tv_fax = myFragmentView.findViewById(R.id.tv_fax);

        tv_email = myFragmentView.findViewById(R.id.tv_email);
        tv_pec = myFragmentView.findViewById(R.id.tv_pec);
        tv_iban = myFragmentView.findViewById(R.id.tv_iban);

        tv_sito_web = myFragmentView.findViewById(R.id.tv_sito_web);

        tv_note = myFragmentView.findViewById(R.id.tv_note);

        btn_modifica = myFragmentView.findViewById(R.id.btn_modifica);
        btn_elimina = myFragmentView.findViewById(R.id.btn_elimina);

        // ----------------------------------
        // NON SPECIFICATO
        // ----------------------------------
        String noDefinito = "...";
        // The "..." default is shown only when no context is available; otherwise the localized
        // "not specified" string is used for every empty field.
        if (getContext() != null) {
            noDefinito = getContext().getResources().getString(R.string.non_specificato);
        }

        // Caricamento valori
        String valCodice = anagrafica.getCodice();
        // Each field follows the same rule: a null or empty value is replaced by the placeholder,
        // e.g. a record whose getFax() returns "" shows the placeholder text in tv_fax instead of
        // a blank line.
        if (GlobalUtility.IsNullOrEmpty(valCodice)) {
            valCodice = noDefinito;
        }

        String valDenominazione = anagrafica.getDenominazione();
        if (GlobalUtility.IsNullOrEmpty(valDenominazione)) {
            valDenominazione = noDefinito;
        }

        String valCategoria = anagrafica.getNome_categoria();
        if (GlobalUtility.IsNullOrEmpty(valCategoria)) {
            valCategoria = noDefinito;
        }

        String valReferente = anagrafica.getReferente();
        if (GlobalUtility.IsNullOrEmpty(valReferente)) {
            valReferente = noDefinito;
        }

        String valIndirizzo = anagrafica.getIndirizzo();
        if (GlobalUtility.IsNullOrEmpty(valIndirizzo)) {
            valIndirizzo = noDefinito;
        }

        String valCap = anagrafica.getCap();
        if (GlobalUtility.IsNullOrEmpty(valCap)) {
            valCap = noDefinito;
        }

        String valCitta = anagrafica.getCitta();
        if (GlobalUtility.IsNullOrEmpty(valCitta)) {
            valCitta = noDefinito;
        }

        String valProvincia = anagrafica.getProvincia();
        if (GlobalUtility.IsNullOrEmpty(valProvincia)) {
            valProvincia = noDefinito;
        }

        String valNazione = anagrafica.getNazione();
        if (GlobalUtility.IsNullOrEmpty(valNazione)) {
            valNazione = noDefinito;
        }


        String valCodfiscPiva = anagrafica.getCodfisc_piva();
        if (GlobalUtility.IsNullOrEmpty(valCodfiscPiva)) {
            valCodfiscPiva = noDefinito;
        }


        String valTelefono = anagrafica.getTelefono();
        if (GlobalUtility.IsNullOrEmpty(valTelefono)) {
            valTelefono = noDefinito;
        }

        String valCellulare = anagrafica.getCellulare();
        if (GlobalUtility.IsNullOrEmpty(valCellulare)) {
            valCellulare = noDefinito;
        }

        String valFax = anagrafica.getFax();
        if (GlobalUtility.IsNullOrEmpty(valFax)) {
            valFax = noDefinito;
        }


        String valEmail = anagrafica.getEmail();
        if (GlobalUtility.IsNullOrEmpty(valEmail)) {
            valEmail = noDefinito;
        }

        String valPec = anagrafica.getPec();
        if (GlobalUtility.IsNullOrEmpty(valPec)) {
            valPec = noDefinito;
        }

        String valIban = anagrafica.getIban();
        if (GlobalUtility.IsNullOrEmpty(valIban)) {
            valIban = noDefinito;
        }


        String valWeb = anagrafica.getWeb();
        if (GlobalUtility.IsNullOrEmpty(valWeb)) {
            valWeb = noDefinito;
        }


        String valNote = anagrafica.getNote();
        if (GlobalUtility.IsNullOrEmpty(valNote)) {
            valNote = noDefinito;
        }

        // inserimento valori
        tv_codice.setText(valCodice);
        // All values are already resolved to non-empty strings above, so each TextView receives
        // either real data or the placeholder.
        tv_denominazione.setText(valDenominazione);
        tv_categoria.setText(valCategoria);
        tv_referente.setText(valReferente);
        tv_indirizzo.setText(valIndirizzo);
        tv_cap.setText(valCap);
        tv_citta.setText(valCitta);
        tv_provincia.setText(valProvincia);
        tv_nazione.setText(valNazione);
        tv_codice_fiscale_o_partita_iva.setText(valCodfiscPiva);
        tv_telefono.setText(valTelefono);
        tv_cellulare.setText(valCellulare);
        tv_fax.setText(valFax);
        tv_email.setText(valEmail);
        tv_pec.setText(valPec);
        tv_iban.setText(valIban);
        tv_sito_web.setText(valWeb);
        tv_note.setText(valNote);

        // BOTTONI
        btn_modifica.setOnClickListener(v -> {

            // The edit screen receives the very record shown here in a fresh Bundle under the same
            // "Anagrafica" key.
            FragmentAnagraficaModifica fragment = new FragmentAnagraficaModifica();
            Bundle bundle = new Bundle();
            bundle.putSerializable("Anagrafica", anagrafica);
            fragment.setArguments(bundle);

            FragmentTransaction transaction = getParentFragmentManager().beginTransaction();
            // Reordering lets the fragment manager optimise the replace and run the fade
            // animations together.
            transaction.setReorderingAllowed(true);
            transaction.setCustomAnimations(android.R.animator.fade_in, android.R.animator.fade_out);
            transaction.replace(R.id.nav_host_fragment, fragment);
            // Without a back-stack entry the system back button cannot return to this screen; the
            // edit screen must navigate back explicitly.
            transaction.disallowAddToBackStack();
            transaction.commit();
        });


        btn_elimina.setOnClickListener(v -> {
            // The catch only covers creating the request and starting the thread on the UI thread;
            // whatever the worker thread does runs outside this try.
            try {
                HttpRequestEliminaAnagrafica request = new HttpRequestEliminaAnagrafica(anagrafica);
                request.StartThread();
            } catch (Exception e) {
                e.printStackTrace();
            }
        });

    }


    // -------------------------------------------------------------
    // ActionBar con MENU
    // -------------------------------------------------------------
    private void SetupMenu() {

        // The provider is registered on the activity until this fragment's view is destroyed.
        this.requireActivity().addMenuProvider(new MenuProvider() {

            @Override
            public void onCreateMenu(@NonNull Menu menu, @NonNull MenuInflater menuInflater) {

                // Clearing first removes items already placed in the shared action bar menu, so
                // only this screen's entries remain.
                menu.clear();
                menuInflater.inflate(R.menu.fragment_menu_anagrafica_info, menu);
            }

            @Override
            public boolean onMenuItemSelected(@NonNull MenuItem menuItem) {

                // preveniamo il crash se il fragment non è attualmente agganciato all'Activity
                if (!FragmentAnagraficaInfo.this.isAdded()) {
                    // Returning false lets other menu handlers see the item; calling
                    // getParentFragmentManager() on a detached fragment would throw
                    // IllegalStateException.
                    return false;
                }

                // The back item rebuilds the list screen from scratch with an empty argument
                // Bundle instead of popping a back stack, since none is kept.
                if (menuItem.getItemId() == R.id.menu_indietro) {

                    FragmentManager fragmentManager = getParentFragmentManager();
                    FragmentAnagrafica fragment = new FragmentAnagrafica();
                    Bundle bundle = new Bundle();
                    fragment.setArguments(bundle);

                    FragmentTransaction transaction = fragmentManager.beginTransaction();
                    transaction.setReorderingAllowed(true);
                    transaction.setCustomAnimations(android.R.animator.fade_in, android.R.animator.fade_out);
                    transaction.replace(R.id.nav_host_fragment, fragment);
                    transaction.disallowAddToBackStack();
                    transaction.commit();
                    return true;
                }

                return false;
            }
        }, getViewLifecycleOwner());
    }


    // -------------------------------------------------------------
    // FUNZIONI LATERALE IN BASSO
    // -------------------------------------------------------------
    private void SidebarLink(View inflaterView) {
        // The sidebar buttons may be absent from some layouts, hence the null checks;
        // LinkMovementMethod makes links in their text clickable.
        Button link1 = inflaterView.findViewById(R.id.btn_sidebar_link_1);
        Button link2 = inflaterView.findViewById(R.id.btn_sidebar_link_2);

        if (link1 != null) {
            link1.setMovementMethod(LinkMovementMethod.getInstance());
        }
        if (link2 != null) {
            link2.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }


    // --------------------------------------------------------------------------------------
    // HttpRequestEliminaAnagrafica
    // --------------------------------------------------------------------------------------
    private class HttpRequestEliminaAnagrafica {

        /**
         * Captured when the request is built, so the worker thread reads the id of the record
         * shown at the moment of the click.
         */
        private final VM_Anagrafica anagrafica;
        private LoadingDialog dialog;
        /**
         * Written on the worker thread and read in the UI-thread callback; true leads back to the
         * list, false goes to the unauthorized-access handler.
         */
        private Boolean result;

        public HttpRequestEliminaAnagrafica(final VM_Anagrafica anagrafica) {
            this.anagrafica = anagrafica;
        }

        private void StartThread() {

            // The loading dialog is shown on the UI thread before the worker starts and is
            // dismissed only in the UI-thread callback, after the isAdded check.
            dialog = new LoadingDialog(getContext());
            dialog.startLoading();

            Thread th = new Thread(() -> {

                VM_AnagraficaModel agModel = new VM_AnagraficaModel();
                // The model call runs on this worker thread so the UI thread is not blocked while
                // it waits for the delete result.
                result = agModel.delete(anagrafica.getId_anagrafica());


                // --------------------------------------------------------------------------------
                // TORNANDO AL MAIN UI THREAD possiamo aggiornare i componenti
                // --------------------------------------------------------------------------------
                Activity activity = getActivity();
                // getActivity() returns null if the fragment was detached while the delete ran; in
                // that case no UI update is posted.
                if (activity != null)
                    activity.runOnUiThread(() -> {
                        // Calling getResources(), getParentFragmentManager() or the dialog on a
                        // fragment no longer added could throw IllegalStateException, so the
                        // callback stops here.
                        if (!isAdded()) return;

                        dialog.dismissDialog();

                        if (result) {
                            Toast.makeText(getContext(), getResources().getString(R.string.operazione_corretta), Toast.LENGTH_SHORT).show();

                            FragmentAnagrafica fragment = new FragmentAnagrafica();
                            Bundle bundle = new Bundle();
                            fragment.setArguments(bundle);

                            FragmentManager fragmentManager = getParentFragmentManager();
                            FragmentTransaction transaction = fragmentManager.beginTransaction();
                            transaction.setReorderingAllowed(true);
                            transaction.setCustomAnimations(android.R.animator.fade_in, android.R.animator.fade_out);
                            transaction.replace(R.id.nav_host_fragment, fragment);
                            transaction.disallowAddToBackStack();
                            // The result can arrive after the activity has saved its state; a
                            // plain commit() would then throw IllegalStateException, whereas this
                            // variant still replaces the screen.
                            transaction.commitAllowingStateLoss();
                        } else {
                            // mContext is the context stored in onAttach, still valid here because
                            // the isAdded check above has passed.
                            GlobalUtility.AccessoNonAutorizzato(mContext);
                        }

                    });

            });

            // Nothing waits on this thread; its only output is the UI-thread callback posted
            // above.
            th.start();
        }

    }


}
