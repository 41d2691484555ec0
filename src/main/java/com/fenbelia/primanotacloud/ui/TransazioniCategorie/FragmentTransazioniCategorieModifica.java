/*
 * Shows an edit form for an existing transaction category. The category is read from the arguments
 * under "TransazioneCategoria" and its name and type fill a text field and one of three radio
 * buttons. Pressing update checks that the name and type are not empty, writes the archive id,
 * name and type back into that same object, and passes it to the inner request class. That class
 * runs the model's update on a background thread while a loading dialog is shown. On success it
 * replaces the navigation host with FragmentTransazioniCategorie; otherwise it calls
 * GlobalUtility.AccessoNonAutorizzato. The menu's back item opens FragmentTransazioniCategorieInfo
 * with the same object, which may already hold the edited values.
 */
package com.fenbelia.primanotacloud.ui.TransazioniCategorie;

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
import android.widget.RadioButton;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.view.MenuProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.fenbelia.primanotacloud.Model.GlobalUtility;
import com.fenbelia.primanotacloud.Model.LoadingDialog;
import com.fenbelia.primanotacloud.Model.VM_TransazioniCategorie;
import com.fenbelia.primanotacloud.Model.VM_TransazioniCategorieModel;
import com.fenbelia.primanotacloud.R;

public class FragmentTransazioniCategorieModifica extends Fragment {

    /* CLASSI INTERNE */

    private class HttpRequestAggiornaCategoria
    {
        /**
         * This is the same instance as the fragment's categoria field, so the values set in the
         * click listener are the ones sent to update.
         */
        private final VM_TransazioniCategorie transazioneCategoria;
        /**
         * The worker thread writes this and the UI-thread callback reads it. The write happens
         * before runOnUiThread posts the callback, so the callback sees the result.
         */
        private Boolean result;
        /**
         * Created and dismissed on the UI thread: created in StartThread, which runs from the
         * click listener, and dismissed in the posted callback.
         */
        private LoadingDialog dialog;

        public HttpRequestAggiornaCategoria(VM_TransazioniCategorie transazioneCategoria)
        {
            this.transazioneCategoria = transazioneCategoria;
        }

        public void StartThread()
        {
            // Show the loading dialog, then run the update on a background thread
            dialog =  new LoadingDialog(getContext());
            dialog.startLoading();

            // The model update runs off the main thread; only the result handling goes back
            // through mActivity.runOnUiThread.
            new Thread(() -> {
                VM_TransazioniCategorieModel categorieModel = new VM_TransazioniCategorieModel();
                result = categorieModel.update(transazioneCategoria);

                // The result can be now displayed to the user
                mActivity.runOnUiThread(() -> {
                    // If the fragment was detached while the request ran, the callback returns
                    // before touching resources or the fragment manager. In that case the dialog
                    // is not dismissed and no navigation happens.
                    if (!isAdded()) return;
                    dialog.dismissDialog();

                    if (result)
                    {
                        Toast.makeText(getContext(), getResources().getString(R.string.operazione_corretta), Toast.LENGTH_SHORT).show();
                        // The list screen gets an empty bundle, so it starts without any selection
                        // passed in.
                        FragmentTransazioniCategorie myFragment = new FragmentTransazioniCategorie();
                        Bundle bundle = new Bundle();
                        myFragment.setArguments(bundle);

                        FragmentTransaction transaction = getParentFragmentManager().beginTransaction();
                        transaction.setReorderingAllowed(true);
                        transaction.setCustomAnimations(android.R.animator.fade_in, android.R.animator.fade_out);
                        transaction.replace(R.id.nav_host_fragment, myFragment);
                        // With no back stack entry, Back does not return to this edit form after a
                        // successful update.
                        transaction.disallowAddToBackStack();
                        // The callback can run after the activity has saved its state. In that
                        // case commit() would throw IllegalStateException, so the state-loss
                        // variant is used.
                        transaction.commitAllowingStateLoss();
                    }
                    else
                        GlobalUtility.AccessoNonAutorizzato(mContext);
                });

            }).start();
        }
    }

    /* ATTRIBUTI */

    Button btn_aggiorna;
    EditText et_nome;
    RadioButton rb_uscita;
    RadioButton rb_entrata;
    RadioButton rb_ibrida;
    /**
     * Set in onAttach and used by the unauthorized-access handler in the request callback.
     */
    private Context mContext;
    /**
     * Captured at attach time and used for runOnUiThread, hiding the keyboard and alert dialogs.
     */
    private Activity mActivity;
    /**
     * Recomputed from the radio buttons on every click. It stays null when none is checked, and
     * validation then rejects the input.
     */
    private String tipologiaScelta = null;
    /**
     * Deserialized from the arguments. It is changed in place on update and handed back to the
     * info screen by the menu.
     */
    private VM_TransazioniCategorie categoria;
    private View myFragmentView;

    /* OVERRIDE */

    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);
        this.mContext = context;
        this.mActivity = this.getActivity();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        myFragmentView = inflater.inflate(R.layout.fragment_transazioni_categorie_modifica, container, false);
        return myFragmentView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Must run after the view exists, because the provider is bound to
        // getViewLifecycleOwner().
        SetupMenu();

        SidebarLink(myFragmentView);

        // Reperisco gli argomenti se esistenti
        if (getArguments() != null)
            categoria = (VM_TransazioniCategorie) getArguments().getSerializable("TransazioneCategoria");

        // Controlli grafici
        et_nome = myFragmentView.findViewById(R.id.et_nome);
        rb_uscita = myFragmentView.findViewById(R.id.rb_uscita);
        rb_entrata = myFragmentView.findViewById(R.id.rb_entrata);
        rb_ibrida = myFragmentView.findViewById(R.id.rb_ibrida);
        btn_aggiorna = myFragmentView.findViewById(R.id.btn_aggiorna);

        et_nome.setText(categoria.getNome());

        // Selects the radio button whose constant equals the stored type. If none matches, no
        // button is checked, and an update without a choice shows the mandatory-fields alert.
        switch (categoria.getTipologia()) {
            case GlobalUtility.Entrata:
                rb_entrata.setChecked(true);
                break;
            case GlobalUtility.Ibrida:
                rb_ibrida.setChecked(true);
                break;
            case GlobalUtility.Uscita:
                rb_uscita.setChecked(true);
                break;
        }

        btn_aggiorna.setOnClickListener(v -> {
            GlobalUtility.hideSoftKeyboard(mActivity);

            String nome = String.valueOf(et_nome.getText());

            // Checks the buttons in a fixed order: Entrata, then Uscita, then Ibrida. The first
            // checked one wins.
            if (rb_entrata.isChecked()) tipologiaScelta = GlobalUtility.Entrata;
            else if (rb_uscita.isChecked()) tipologiaScelta = GlobalUtility.Uscita;
            else if (rb_ibrida.isChecked()) tipologiaScelta = GlobalUtility.Ibrida;
            else tipologiaScelta = null;

            // Both values must be non-empty. For example, a blank name with Uscita checked goes to
            // the alert branch and sends nothing.
            if (!GlobalUtility.IsNullOrEmpty(nome) && !GlobalUtility.IsNullOrEmpty(tipologiaScelta))
            {
                //Creo l'oggetto da inviare al server
                categoria.setId_archivio(GlobalUtility.IdArchivio);
                categoria.setNome(nome);
                categoria.setTipologia(tipologiaScelta);

                // This catch covers only the synchronous part, meaning dialog creation and thread
                // start. Exceptions inside the worker thread do not reach it.
                try {
                    new HttpRequestAggiornaCategoria(categoria).StartThread();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            else
            {
                GlobalUtility.showAlertDialogButtonClicked(mActivity, getResources().getString(R.string.campi_contrassegnati_asterisco_obbligatori));
            }
        });
    }

    private void SetupMenu()
    {
        // Tying the provider to the view lifecycle owner removes it when the view is destroyed, so
        // menus do not pile up across screens.
        requireActivity().addMenuProvider(new MenuProvider() {

            @Override
            public void onCreateMenu(@NonNull Menu menu, @NonNull MenuInflater menuInflater) {
                // Add menu items here
                menu.clear();
                menuInflater.inflate(R.menu.fragment_menu_transazioni_categorie_modifica, menu);
            }

            @Override
            public boolean onMenuItemSelected(@NonNull MenuItem menuItem) {

                // The provider is removed with this fragment's view. Clicks that arrive after the
                // fragment is detached are ignored.
                if (!isAdded())
                {
                    return false;
                }

                if (menuItem.getItemId() == R.id.menu_indietro) {

                    FragmentTransazioniCategorieInfo myFragment = new FragmentTransazioniCategorieInfo();
                    Bundle bundle = new Bundle();
                    // Passes back the same category object under the key the info screen is given
                    // here, including any values written by a pressed update.
                    bundle.putSerializable("TransazioneCategoria", categoria);
                    myFragment.setArguments(bundle);

                    FragmentTransaction transaction = getParentFragmentManager().beginTransaction();
                    transaction.setReorderingAllowed(true);
                    transaction.setCustomAnimations(android.R.animator.fade_in, android.R.animator.fade_out);
                    transaction.replace(R.id.nav_host_fragment, myFragment);
                    transaction.disallowAddToBackStack();
                    // Uses a plain commit because this runs from a user's menu tap while the
                    // fragment is added.
                    transaction.commit();
                    return true;
                }
                return false;
            }
        }, getViewLifecycleOwner());
    }

    /**
     * Makes links inside the text of the two optional sidebar buttons clickable. Each button is
     * skipped when the layout does not contain it.
     */
    private void SidebarLink(View v)
    {
        final Button b1 = v.findViewById(R.id.btn_sidebar_link_1);
        final Button b2 = v.findViewById(R.id.btn_sidebar_link_2);

        if(b1!=null)
            b1.setMovementMethod(LinkMovementMethod.getInstance());

        if(b2!=null)
            b2.setMovementMethod(LinkMovementMethod.getInstance());

    }
}
