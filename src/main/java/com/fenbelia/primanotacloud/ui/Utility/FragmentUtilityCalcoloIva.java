/*
 * Converts between an amount without tax, the same amount with tax, and the tax itself, from a
 * percentage rate the user enters. Each amount field has a text watcher that flags it as the last
 * one typed in. The calculate button reads that flag to pick the input, derives the other two
 * amounts and writes all three back. Emptying a field, or leaving one whose value converts to 0,
 * clears the three amount fields. A menu provider tied to the view lifecycle adds a back item that
 * returns to the utility list.
 */
package com.fenbelia.primanotacloud.ui.Utility;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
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
import androidx.fragment.app.FragmentTransaction;

import com.fenbelia.primanotacloud.Model.GlobalUtility;
import com.fenbelia.primanotacloud.R;
import com.fenbelia.primanotacloud.Utility;

import java.util.Locale;

/**
 * The view and the four field references are set in onCreateView and onViewCreated, so the
 * listeners and menu callbacks rely on those having run first.
 */
public class FragmentUtilityCalcoloIva extends Fragment
{
    /**
     * Taken at attach time and used later to hide the keyboard, show dialogs and build the back
     * intent.
     */
    private Activity mActivity;
    private View myFragmentView;
    private EditText txb_iva_inclusa, txb_iva_esclusa, txb_iva_aliquota, txb_iva_importo;
    /**
     * Each amount watcher sets at most one of these to true. All three stay false until an amount
     * field changes, and then the button falls to its last branch.
     */
    boolean checkInputIvaInclusa = false, checkInputIvaEsclusa = false, checkInputImportoIva = false;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        mActivity = getActivity();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        // This is the same view that reaches onViewCreated, and the lookups there go through this
        // field.
        myFragmentView = inflater.inflate(R.layout.fragment_utility_calcolo_iva, container, false);
        return myFragmentView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The menu provider is bound to getViewLifecycleOwner(), which only exists once the view
        // has been created, so the call belongs here and not in onCreate.
        SetupMenu();

        SidebarLink(myFragmentView);

        Button btnCalcolaIva = myFragmentView.findViewById(R.id.btn_calcola_iva);
        txb_iva_inclusa = myFragmentView.findViewById(R.id.txb_iva_inclusa);
        txb_iva_esclusa = myFragmentView.findViewById(R.id.txb_iva_esclusa);
        txb_iva_aliquota = myFragmentView.findViewById(R.id.txb_iva_aliquota);
        txb_iva_importo = myFragmentView.findViewById(R.id.txb_iva_importo);

        txb_iva_inclusa.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                // This runs on any change, including the setText calls made by the button, not
                // only on typing.
                checkInputIvaInclusa = true;
                checkInputIvaEsclusa = false;
                checkInputImportoIva = false;
            }

            @Override
            public void afterTextChanged(Editable s) {
                // An empty field is passed to ResettaValori, which then clears all three amount
                // fields.
                if (s.length() == 0) {
                    ResettaValori(txb_iva_inclusa);
                }
            }
        });

        txb_iva_esclusa.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                checkInputIvaInclusa = false;
                checkInputIvaEsclusa = true;
                checkInputImportoIva = false;
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() == 0) {
                    ResettaValori(txb_iva_esclusa);
                }
            }
        });

        // Rate edits leave the flags alone, so changing the rate and pressing the button
        // recomputes from the same amount field as before.
        txb_iva_aliquota.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() == 0) {
                    // If the emptied rate text converts to 0, the three amount fields are cleared
                    // and the rate is left as it is.
                    ResettaValori(txb_iva_aliquota);
                }
            }
        });

        txb_iva_importo.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                checkInputIvaInclusa = false;
                checkInputIvaEsclusa = false;
                checkInputImportoIva = true;
            }

            @Override
            public void afterTextChanged(Editable s)
            {
                if (s.length() == 0)
                {
                    ResettaValori(txb_iva_importo);
                }
            }
        });

        btnCalcolaIva.setOnClickListener(view1 ->
        {
            // The keyboard is hidden before any return, so it also closes when test mode or
            // validation stops the calculation.
            GlobalUtility.hideSoftKeyboard(mActivity);

            // In test mode no values are read or changed; only the message dialog appears.
            if (GlobalUtility.TestMode)
            {
                GlobalUtility.showAlertDialogButtonClicked(getContext(), getResources().getString(R.string.acquista_abbonamento));
                return;
            }

            String valoreIvaInclusa = txb_iva_inclusa.getText().toString();
            String valoreIvaEsclusa = txb_iva_esclusa.getText().toString();
            String valoreIvaImporto = txb_iva_importo.getText().toString();
            String valoreIvaAliquota = txb_iva_aliquota.getText().toString();

            if (GlobalUtility.IsNullOrEmpty(valoreIvaAliquota)) {
                GlobalUtility.showAlertDialogButtonClicked(mActivity, getResources().getString(R.string.campi_obbligatori));
                return;
            }

            double inputImportoIvaInclusa = GlobalUtility.toDouble(valoreIvaInclusa);
            double inputImportoIvaEsclusa = GlobalUtility.toDouble(valoreIvaEsclusa);
            double inputImportoIvaImporto = GlobalUtility.toDouble(valoreIvaImporto);
            double inputImportoIvaAliquota = GlobalUtility.toDouble(valoreIvaAliquota);

            // The flags record which amount field was typed in last, and that field is the input.
            // Each setText below fires the watchers too, so the first two branches set the flags
            // back to their own input afterwards, and a second press takes the same branch.
            if(checkInputIvaEsclusa && !checkInputIvaInclusa && !checkInputImportoIva)
            {
                double valoreEsclusa = inputImportoIvaEsclusa;
                // Net 100 at rate 22 gives (22 + 100) / 100 * 100 = 122.00 total, and the tax
                // written below is 122 - 100 = 22.00.
                double importo = (inputImportoIvaAliquota + 100.0) / 100.0 * valoreEsclusa;

                // Each value is rounded to two decimals with the device locale's decimal
                // separator, so the fields can show a comma instead of a point.
                txb_iva_inclusa.setText(String.format(Locale.getDefault(), "%.2f", importo));
                txb_iva_esclusa.setText(String.format(Locale.getDefault(), "%.2f", valoreEsclusa));
                txb_iva_importo.setText(String.format(Locale.getDefault(), "%.2f", (importo - valoreEsclusa)));
                checkInputIvaEsclusa = true;
                checkInputImportoIva = false;
            }
            else if(!checkInputIvaEsclusa && checkInputIvaInclusa && !checkInputImportoIva)
            {
                double totale = inputImportoIvaInclusa;
                // A total of 122 at rate 22 gives 122 / 1.22 = 100.00 net and 22.00 tax. A rate of
                // -100 divides by zero here.
                double valoreEsclusa = totale / ((inputImportoIvaAliquota + 100.0) / 100.0);

                txb_iva_inclusa.setText(String.format(Locale.getDefault(), "%.2f", totale));
                txb_iva_esclusa.setText(String.format(Locale.getDefault(), "%.2f", valoreEsclusa));
                txb_iva_importo.setText(String.format(Locale.getDefault(), "%.2f", (totale - valoreEsclusa)));
                checkInputIvaInclusa = true;
                checkInputImportoIva = false;
            }
            else
            {
                // Reached when the tax amount was typed last, or when no amount field has been
                // edited since the view was built. Tax 22 at rate 22 gives 22 / 22 * 100 = 100.00
                // net, total 122.00, and importoIva comes back to 22.00. A rate of 0 yields
                // Infinity or NaN in the output.
                double valoreEsclusa = (inputImportoIvaImporto / inputImportoIvaAliquota) * 100.0;
                double totale = inputImportoIvaImporto + valoreEsclusa;
                // This is equal to the typed tax except for floating-point rounding, so the tax
                // field is rewritten in the same two-decimal form.
                double importoIva = totale - valoreEsclusa;

                txb_iva_inclusa.setText(String.format(Locale.getDefault(), "%.2f", totale));
                txb_iva_esclusa.setText(String.format(Locale.getDefault(), "%.2f", valoreEsclusa));
                txb_iva_importo.setText(String.format(Locale.getDefault(), "%.2f", importoIva));
            }
        });
    }

    /**
     * Setta il menu in alto
     */
    private void SetupMenu()
    {
        // The provider is removed when this fragment's view is destroyed; onMenuItemSelected
        // still checks isAdded first.
        requireActivity().addMenuProvider(new MenuProvider()
        {
            @Override
            public void onCreateMenu(@NonNull Menu menu, @NonNull MenuInflater menuInflater)
            {
                // Existing items are cleared before inflating, so the menu shows only this
                // screen's entries.
                menu.clear();
                menuInflater.inflate(R.menu.fragment_menu_utility_calcolo_iva, menu);
            }

            @Override
            public boolean onMenuItemSelected(@NonNull MenuItem item)
            {
                // A callback can still come in while the fragment is detaching. Returning false
                // then leaves the item unhandled.
                if(!isAdded()){
                    return false;
                }

                if (item.getItemId() == R.id.menu_indietro)
                {
                    // The check goes through the activity's fragment manager, but the replacement
                    // goes through this fragment's parent manager.
                    if (requireActivity().getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment) != null)
                    {
                        // The list fragment gets an empty argument bundle.
                        FragmentUtility fragmentUtility = new FragmentUtility();
                        Bundle args = new Bundle();
                        fragmentUtility.setArguments(args);
                        FragmentTransaction transaction = getParentFragmentManager().beginTransaction();

                        // Replace whatever is in nav_host_fragment with this fragment,
                        // without adding the transaction to the back stack
                        transaction.setReorderingAllowed(true);
                        transaction.setCustomAnimations(android.R.animator.fade_in, android.R.animator.fade_out);
                        transaction.replace(R.id.nav_host_fragment, fragmentUtility);
                        transaction.disallowAddToBackStack();
                        transaction.commit();

                        return true;
                    }

                    // If the container holds no fragment, a new Utility activity is started
                    // instead. The method then falls through and returns false.
                    Intent intent = new Intent(mActivity, Utility.class);
                    startActivity(intent);
                }

                return false;
            }
        }, getViewLifecycleOwner());
    }

    private void ResettaValori(EditText txb) {
        // This clears only when the field's text converts to 0, for example "0" or an emptied
        // field. Any other value leaves the amounts in place. The rate field is never cleared
        // here.
        if(GlobalUtility.toDouble(String.valueOf(txb.getText())) == 0)
        {
            txb_iva_inclusa.getText().clear();
            txb_iva_esclusa.getText().clear();
            txb_iva_importo.getText().clear();
        }
    }

    /**
     * Setta i Link che si trovano nella sidebar
     */
    private void SidebarLink(View view)
    {
        // findViewById returns null when the id is not in this view's tree, so each button is
        // checked before use.
        Button btnSidebarLink1 = view.findViewById(R.id.btn_sidebar_link_1);
        Button btnSidebarLink2 = view.findViewById(R.id.btn_sidebar_link_2);

        if (btnSidebarLink1 != null) {
            // With LinkMovementMethod, links inside the button's text respond to taps.
            btnSidebarLink1.setMovementMethod(LinkMovementMethod.getInstance());
        }

        if (btnSidebarLink2 != null) {
            btnSidebarLink2.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }
}
