/*
 * Settings screen with three actions: a dark-theme switch, a button that opens a fixed support web
 * page, and account deletion. The switch applies the night mode through AppCompatDelegate and
 * stores "YES" or "NO" under TemaScuro in the preferences returned by
 * GlobalUtility.SecureSharedPreference. Deletion is refused in TestMode. Otherwise, after a yes/no
 * confirmation, InvioEmailConfermaEliminazioneAccount creates a numeric code, sends it through
 * VM_Impostazioni on a worker thread and opens a dialog where the user must type it back. Only a
 * matching entry runs EliminaAccount, whose closing button starts Logout. Each worker step shows a
 * LoadingDialog and touches the UI only while the fragment is still added.
 */
package com.fenbelia.primanotacloud.ui.Impostazioni;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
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
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.view.MenuProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.fenbelia.primanotacloud.Model.GlobalUtility;
import com.fenbelia.primanotacloud.Model.LoadingDialog;
import com.fenbelia.primanotacloud.Model.VM_Impostazioni;
import com.fenbelia.primanotacloud.PrimaNota;
import com.fenbelia.primanotacloud.R;
import com.fenbelia.primanotacloud.ui.Home.FragmentHome;
import com.fenbelia.primanotacloud.ui.Logout.Logout;
import com.google.android.material.switchmaterial.SwitchMaterial;

public class FragmentImpostazioni extends Fragment {
    private View myFragmentView;
    private Activity mActivity;
    private Context mContext;
    SwitchMaterial myswitch;
    Button btn_annulla_abbonamento;
    Button btn_elimina_account;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.mContext = context;
        // The host captured at attach time is what the worker threads later use for runOnUiThread
        // and for the Logout intent.
        this.mActivity = getActivity();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        myFragmentView = inflater.inflate(R.layout.fragment_impostazioni, container, false);
        return myFragmentView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Imposto il Titolo dell'Action Bar
        if (requireActivity().getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment) != null) {
            PrimaNota activity = (PrimaNota) this.mActivity;
            if (activity != null && activity.getSupportActionBar() != null) {
                activity.getSupportActionBar().setTitle(R.string.frag_title_impostazioni);
            }
        }

        SetupMenu();
        SidebarLink(myFragmentView);

        myswitch = myFragmentView.findViewById(R.id.myswitch);
        btn_annulla_abbonamento = myFragmentView.findViewById(R.id.btn_annulla_abbonamento);
        btn_elimina_account = myFragmentView.findViewById(R.id.btn_elimina_account);

        SharedPreferences sharedPref = GlobalUtility.SecureSharedPreference(getContext(), true);
        // One editor is shared by every toggle of the switch, and each toggle applies its own
        // change.
        SharedPreferences.Editor editor = sharedPref.edit();

        // Only an explicit MODE_NIGHT_YES checks the switch; any other default mode, including
        // following the system, leaves it unchecked.
        Boolean isNightMode = (AppCompatDelegate.getDefaultNightMode() == AppCompatDelegate.MODE_NIGHT_YES);
        if (isNightMode) myswitch.setChecked(true);


        // Switch ON/OFF del tema scuro, salvato nelle SharedPreferences
        myswitch.setOnCheckedChangeListener((compoundButton, b) -> {

            // Changes made while the switch is not being pressed, such as programmatic setChecked
            // calls or state restoration, skip both the theme change and the preference write.
            if (!compoundButton.isPressed()) return;

            if (b) {

                // Changing the default night mode makes AppCompat recreate started activities, so
                // this screen may be rebuilt right after the toggle.
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
                editor.putString("TemaScuro", "YES");
            } else {

                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
                editor.putString("TemaScuro", "NO");
            }
            // apply saves the preference to disk in the background without blocking the UI thread.
            editor.apply();
        });


        btn_annulla_abbonamento.setOnClickListener(view1 -> {
            Uri uri = Uri.parse("https://support.google.com/googleplay/answer/7018481");
            // ACTION_VIEW hands the URI to an installed app that handles it; the fragment itself
            // does nothing more.
            startActivity(new Intent(Intent.ACTION_VIEW, uri));
        });


        btn_elimina_account.setOnClickListener(view1 -> {

            if (GlobalUtility.TestMode) {
                // In TestMode only an explanatory alert is shown, and no code is generated or
                // sent.
                GlobalUtility.showAlertDialogButtonClicked(getContext(), getResources().getString(R.string.non_puoi_eliminare_un_account_demo));
            } else {
                AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                builder.setTitle(getResources().getString(R.string.avviso));
                builder.setMessage(getResources().getString(R.string.siete_sicuri_di_voler_continuare));

                // Yes starts the code-by-email step; the No button has a null listener, so it only
                // closes the dialog.
                builder.setPositiveButton(getResources().getString(R.string.si), (dialogInterface, i) -> new InvioEmailConfermaEliminazioneAccount().StartThread());
                builder.setNegativeButton(getResources().getString(R.string.no), null);

                builder.create().show();
            }
        });
    }

    // ***********************************************************************************
    // ***********************************************************************************
    // Metodi per l'utilizzo dei Menu (Senza utilizzare il modulo di "Navigation" di Jetpack)
    // ***********************************************************************************
    // ***********************************************************************************
    private void SetupMenu() {

        requireActivity().addMenuProvider(new MenuProvider() {
            @Override
            public void onCreateMenu(@NonNull Menu menu, @NonNull MenuInflater menuInflater) {

                // Svuoto il menu prima di "inflater.inflate", per non aggiungere le voci due volte
                menu.clear();

                // Add menu items here
                menuInflater.inflate(R.menu.impostazioni_menu, menu);
            }

            @Override
            public boolean onMenuItemSelected(@NonNull MenuItem menuItem) {
                if (!isAdded()) return false;
                if (menuItem.getItemId() == R.id.menu_indietro) {

                    // Back navigates only when the container holds a fragment, but it returns true
                    // either way, so the item counts as handled.
                    Fragment fragment_impostazioni = requireActivity().getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment);

                    if (fragment_impostazioni != null) {
                        // Richiamo il Fragment specificato
                        FragmentHome fragment = new FragmentHome();

                        // Passo le informazioni al nuovo Fragment
                        Bundle args = new Bundle();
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
                    }

                    return true;
                }
                return false;
            }
        }, getViewLifecycleOwner());
    }


    private class EliminaAccount {
        /**
         * Message returned by the deletion request, shown as the text of the final dialog.
         */
        private String result;
        private LoadingDialog dialog;

        public void StartThread() {
            // Indicatore in corso
            dialog = new LoadingDialog(getContext());
            dialog.startLoading();

            Thread thread = new Thread(() -> {
                VM_Impostazioni vm_impostazioni = new VM_Impostazioni();
                result = vm_impostazioni.EliminaAccount();

                // mActivity is used instead of getActivity, and the isAdded check inside decides
                // whether the dialog is shown at all.
                mActivity.runOnUiThread(() -> {
                    if (!isAdded()) return;
                    dialog.dismissDialog();

                    AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                    builder.setTitle(getResources().getString(R.string.avviso));
                    builder.setMessage(result);

                    // Logout is started only from the Close button; dismissing the dialog any
                    // other way leaves the user on this screen.
                    builder.setPositiveButton(getResources().getString(R.string.chiudi), (dialogInterface, i) -> {

                        Intent intent = new Intent(mActivity, Logout.class);
                        startActivity(intent);
                    });

                    builder.create().show();
                });
            });
            thread.start();
        }
    }

    private class InvioEmailConfermaEliminazioneAccount {
        private String result;
        /**
         * Created once per instance in the constructor, so each Yes press makes a new code, and
         * the same value is both sent and later compared.
         */
        private final Integer numero;
        private LoadingDialog dialog;

        public InvioEmailConfermaEliminazioneAccount() {
            this.numero = GlobalUtility.RandomGenerate(100000, 999999);
        }

        public void StartThread() {
            // Indicatore in corso
            dialog = new LoadingDialog(getContext());
            dialog.startLoading();

            Thread thread = new Thread(() -> {
                VM_Impostazioni vm_impostazioni = new VM_Impostazioni();
                // A null result is treated as an authorization failure; a non-null result is the
                // message shown above the code field.
                result = vm_impostazioni.EmailConfermaEliminazioneAccount(numero);

                mActivity.runOnUiThread(() -> {
                    if (!isAdded()) return;
                    dialog.dismissDialog();

                    if (result != null) {
                        // The code is compared only inside the app, against the value kept in this
                        // instance.
                        dialogConfermaEliminazioneAccount(result, numero);
                    } else {
                        GlobalUtility.AccessoNonAutorizzato(mContext);
                    }
                });
            });
            thread.start();
        }
    }

    private void dialogConfermaEliminazioneAccount(String messaggio, Integer numero) {
        // The root is null because the AlertDialog supplies the parent for the custom view.
        View mView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_conferma_eliminazione_account, null);

        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        // Cancelable, so the back key or a tap outside closes the dialog without deleting
        // anything.
        builder.setCancelable(true);
        builder.setView(mView);

        AlertDialog dialog = builder.create();
        dialog.show();

        TextView tv_messaggio_invio = mView.findViewById(R.id.tv_messaggio_invio);
        EditText et_numero = mView.findViewById(R.id.et_numero);
        Button btn_conferma = mView.findViewById(R.id.btn_conferma);
        Button btn_annulla = mView.findViewById(R.id.btn_annulla);

        tv_messaggio_invio.setText(messaggio);

        btn_conferma.setOnClickListener(view_conferma -> {
            try {
                // The dialog closes before the check, so a wrong entry means going through the
                // confirmation again, which creates and sends a new code.
                dialog.dismiss();

                String inserito_numero = et_numero.getText().toString();
                // The comparison is between exact decimal strings with no trimming: for a code of
                // 482913 only "482913" matches, while " 482913" or "0482913" fail.
                if ( inserito_numero.equals(numero.toString()) ){
                    // Conferma Eliminazione Account
                    new EliminaAccount().StartThread();
                } else {
                    GlobalUtility.showAlertDialogButtonClicked(getContext(), getResources().getString(R.string.spiacenti_numero_non_corretto));
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        });

        btn_annulla.setOnClickListener(view_annulla -> {
            try {
                // Cancel only closes the dialog; the code already sent stays unused.
                dialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }

    /**
     * Same sidebar setup as on other screens: link spans in the button text become clickable, and
     * missing buttons are skipped.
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
