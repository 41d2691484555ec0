/*
 * Computes a withholding tax (ritenuta d'acconto) in two independent directions, each with its own
 * inputs, button and two result fields. Gross to net applies the rate to the gross amount and
 * subtracts it. Net to gross divides the net amount by (1 - rate/100) and takes the difference as
 * the withholding. Both handlers hide the keyboard, stop early under GlobalUtility.TestMode or on
 * empty input, and format the results through GlobalUtility.formatCurrency. The back menu and
 * sidebar links work as in the other utility screens.
 */
package com.fenbelia.primanotacloud.ui.Utility;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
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
import androidx.core.view.MenuProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.fenbelia.primanotacloud.Model.GlobalUtility;
import com.fenbelia.primanotacloud.R;
import com.fenbelia.primanotacloud.Utility;

import java.math.BigDecimal;

public class FragmentUtilityCalcoloRitenutaAcconto extends Fragment {

    /**
     * Cached in onAttach. It is the context for the keyboard, the alerts and the Utility intent.
     */
    private Activity mActivity;

    private View myFragmentView;
    /**
     * Inputs for the two directions: gross amount and rate for gross to net, net amount and rate
     * for net to gross. Each direction has its own rate field.
     */
    private EditText txb_importo_lordo, txb_importo_netto, txb_ritenuta_acconto_da_lordo_a_netto, txb_ritenuta_acconto_da_netto_a_lordo;
    /**
     * Two result views per direction: the withholding and the derived net or gross amount.
     */
    private TextView tv_risultato_importo_ritenuta_dal_lordo_al_netto, tv_risultato_importo_netto_dal_lordo_al_netto, tv_risultato_importo_ritenuta_dal_netto_al_lordo, tv_risultato_importo_lordo_dal_netto_al_lordo;

    @Override
    public void onAttach(@NonNull Context context) {

        super.onAttach(context);

        mActivity = getActivity();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Kept in myFragmentView, which onViewCreated uses for every lookup.
        myFragmentView = inflater.inflate(R.layout.fragment_utility_calcolo_ritenuta_acconto, container, false);

        return myFragmentView;
    }




    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);

        // Must run here, after the view exists, because the menu provider is tied to the view
        // lifecycle owner.
        SetupMenu();

        SidebarLink(myFragmentView);

        txb_importo_lordo = myFragmentView.findViewById(R.id.txb_importo_lordo);
        txb_importo_netto = myFragmentView.findViewById(R.id.txb_importo_netto);
        txb_ritenuta_acconto_da_lordo_a_netto = myFragmentView.findViewById(R.id.txb_ritenuta_acconto_da_lordo_a_netto);
        txb_ritenuta_acconto_da_netto_a_lordo = myFragmentView.findViewById(R.id.txb_ritenuta_acconto_da_netto_a_lordo);

        tv_risultato_importo_ritenuta_dal_lordo_al_netto = myFragmentView.findViewById(R.id.tv_risultato_importo_ritenuta_dal_lordo_al_netto);
        tv_risultato_importo_netto_dal_lordo_al_netto = myFragmentView.findViewById(R.id.tv_risultato_importo_netto_dal_lordo_al_netto);
        tv_risultato_importo_ritenuta_dal_netto_al_lordo = myFragmentView.findViewById(R.id.tv_risultato_importo_ritenuta_dal_netto_al_lordo);
        tv_risultato_importo_lordo_dal_netto_al_lordo = myFragmentView.findViewById(R.id.tv_risultato_importo_lordo_dal_netto_al_lordo);

        Button btn_calcola_ritenuta_da_lordo_a_netto = myFragmentView.findViewById(R.id.btn_calcola_ritenuta_da_lordo_a_netto);
        Button btn_calcola_ritenuta_da_netto_a_lordo = myFragmentView.findViewById(R.id.btn_calcola_ritenuta_da_netto_a_lordo);


        // Gross to net. It reads only the gross amount and its rate field, and leaves the other
        // direction's results untouched.
        btn_calcola_ritenuta_da_lordo_a_netto.setOnClickListener(v -> {

            GlobalUtility.hideSoftKeyboard(mActivity);

            if (GlobalUtility.TestMode) {

                GlobalUtility.showAlertDialogButtonClicked(getContext(), getResources().getString(R.string.acquista_abbonamento));
                return;
            }

            String importo_lordo = String.valueOf(txb_importo_lordo.getText());
            String ritenuta_acconto = String.valueOf(txb_ritenuta_acconto_da_lordo_a_netto.getText());

            // Both fields are required. An empty one shows the campi_obbligatori alert, and the
            // previous results stay on screen.
            if (GlobalUtility.IsNullOrEmpty(importo_lordo) || GlobalUtility.IsNullOrEmpty(ritenuta_acconto)) {

                GlobalUtility.showAlertDialogButtonClicked(mActivity, getResources().getString(R.string.campi_obbligatori));
                return;
            }

            double dblimporto_lordo = GlobalUtility.toDouble(importo_lordo);
            double dblritenuta_acconto = GlobalUtility.toDouble(ritenuta_acconto);

            // The withholding is rate percent of the gross amount. For example, 1000 at 20% gives
            // 0.2 * 1000 = 200.
            double ritenuta_acconto_importo = (dblritenuta_acconto / 100.0) * dblimporto_lordo;
            // The net amount is 1000 - 200 = 800. This direction does not check the rate range.
            double netto_da_pagare = dblimporto_lordo - ritenuta_acconto_importo;

            // new BigDecimal(double) receives the exact binary value of the double, not its
            // shortest decimal form as BigDecimal.valueOf would.
            tv_risultato_importo_ritenuta_dal_lordo_al_netto.setText(GlobalUtility.formatCurrency(new BigDecimal(ritenuta_acconto_importo)));
            tv_risultato_importo_netto_dal_lordo_al_netto.setText(GlobalUtility.formatCurrency(new BigDecimal(netto_da_pagare)));
        });



        // Net to gross, the inverse of the handler above. It has its own fields and results.
        btn_calcola_ritenuta_da_netto_a_lordo.setOnClickListener(v -> {

            GlobalUtility.hideSoftKeyboard(mActivity);

            if(GlobalUtility.TestMode) {

                GlobalUtility.showAlertDialogButtonClicked(getContext(), getResources().getString(R.string.acquista_abbonamento));
                return;
            }

            String importo_netto = String.valueOf(txb_importo_netto.getText());
            String ritenuta_acconto = String.valueOf(txb_ritenuta_acconto_da_netto_a_lordo.getText());

            // The same required-field rule as the other direction, checked before any parsing.
            if (GlobalUtility.IsNullOrEmpty(importo_netto) || GlobalUtility.IsNullOrEmpty(ritenuta_acconto)){

                GlobalUtility.showAlertDialogButtonClicked(mActivity, getResources().getString(R.string.campi_obbligatori));
                return;
            }

            double dblimporto_netto = GlobalUtility.toDouble(importo_netto);
            double dblritenuta_acconto = GlobalUtility.toDouble(ritenuta_acconto);

            // At 100% or more no gross amount leaves a net one.
            if (dblritenuta_acconto >= 100) {
                GlobalUtility.showAlertDialogButtonClicked(mActivity, getResources().getString(R.string.ritenuta_inferiore_cento));
                return;
            }

            // The gross amount is net / (1 - rate/100). For example, net 800 at 20% gives
            // 800 / 0.8 = 1000.
            double importo_lordo = dblimporto_netto / (1 - (dblritenuta_acconto / 100));
            // The withholding is gross minus net, 1000 - 800 = 200.
            double ritenuta_acconto_importo = importo_lordo - dblimporto_netto;

            // Both values come from the same gross amount, so withholding plus net always gives
            // back the displayed gross amount before formatting.
            tv_risultato_importo_ritenuta_dal_netto_al_lordo.setText(GlobalUtility.formatCurrency(new BigDecimal(ritenuta_acconto_importo)));
            tv_risultato_importo_lordo_dal_netto_al_lordo.setText(GlobalUtility.formatCurrency(new BigDecimal(importo_lordo)));
        });

    }



    /**
     * Shared back-menu setup, the same as in the proportion screen except for the menu resource it
     * inflates.
     */
    private void SetupMenu() {

        requireActivity().addMenuProvider(new MenuProvider() {

            @Override
            public void onCreateMenu(@NonNull Menu menu, @NonNull MenuInflater menuInflater) {

                menu.clear();
                menuInflater.inflate(R.menu.fragment_menu_utility_calcolo_ritenuta_acconto, menu);
            }

            @Override
            public boolean onMenuItemSelected(@NonNull MenuItem menuItem) {

                // Guards against selections delivered after detachment, when requireActivity()
                // would throw.
                if (!isAdded()) return false;

                int id = menuItem.getItemId();

                if (id == R.id.menu_indietro){

                    // With a fragment in the navigation host, FragmentUtility replaces this screen
                    // in place with a fade, and the transaction is kept off the back stack.
                    if (requireActivity().getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment) != null){

                        FragmentUtility fragmentUtility = new FragmentUtility();
                        fragmentUtility.setArguments(new Bundle());

                        FragmentManager mFragmentManager = getParentFragmentManager();
                        FragmentTransaction mFragmentTransaction = mFragmentManager.beginTransaction();

                        mFragmentTransaction.setReorderingAllowed(true);
                        mFragmentTransaction.setCustomAnimations(android.R.animator.fade_in,  android.R.animator.fade_out);
                        mFragmentTransaction.replace(R.id.nav_host_fragment, fragmentUtility);
                        mFragmentTransaction.disallowAddToBackStack();
                        mFragmentTransaction.commit();

                        return true;
                    }

                    // Used when the navigation host is empty. It starts the Utility activity and
                    // then returns false.
                    Intent i = new Intent(mActivity, Utility.class);
                    startActivity(i);

                }

                return false;
            }

        }, getViewLifecycleOwner());
    }


    private void SidebarLink(View view){

        Button btnSidebarLink1 = view.findViewById(R.id.btn_sidebar_link_1);
        Button btnSidebarLink2 = view.findViewById(R.id.btn_sidebar_link_2);

        // Each sidebar button is optional in the layout. When present, LinkMovementMethod makes
        // links in its text clickable.
        if (btnSidebarLink1 != null) { btnSidebarLink1.setMovementMethod(LinkMovementMethod.getInstance()); }

        if (btnSidebarLink2 != null) { btnSidebarLink2.setMovementMethod(LinkMovementMethod.getInstance()); }
    }



}
