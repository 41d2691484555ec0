/*
 * Shows a calculator for the proportion a:b = c:d, with four input fields and one button. The
 * click handler counts the empty fields. With none empty, it tests whether the proportion holds.
 * With exactly one empty, it solves for the missing term and prints it rounded to 0 through 9
 * decimals. With more than one empty, it shows an alert. SetupMenu adds a back item that returns
 * to FragmentUtility or opens the Utility activity, and SidebarLink makes the sidebar buttons
 * follow links.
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
import java.util.Locale;

public class FragmentUtilityCalcoloProporzione extends Fragment {

    /**
     * Set in onAttach. The click handler uses it to hide the keyboard and show alerts, and the
     * menu uses it as the Intent context.
     */
    private Activity mActivity;
    /**
     * The four terms of a:b = c:d, in that order. They are bound in onViewCreated, and each click
     * reads them again.
     */
    private EditText tb_termine_a,tb_termine_b,tb_termine_c,tb_termine_d;
    private TextView tv_result;

    /**
     * The root returned by onCreateView. onViewCreated looks up its views here rather than in its
     * own view parameter, which is the same object.
     */
    private  View myFragmentView;

    @Override
    public void onAttach(@NonNull Context context) {

        super.onAttach(context);

        // Cached once the fragment is attached, so the listeners can reach the host activity
        // without calling getActivity() each time.
        mActivity = getActivity();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        myFragmentView = inflater.inflate(R.layout.fragment_utility_calcolo_proporzione, container, false);

        return myFragmentView;
    }


    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);

        // The menu provider is tied to the view lifecycle, so it must be registered here, after
        // the view exists.
        SetupMenu();

        SidebarLink(myFragmentView);

        tb_termine_a = myFragmentView.findViewById(R.id.tb_termine_a);
        tb_termine_b = myFragmentView.findViewById(R.id.tb_termine_b);
        tb_termine_c = myFragmentView.findViewById(R.id.tb_termine_c);
        tb_termine_d = myFragmentView.findViewById(R.id.tb_termine_d);

        Button button = myFragmentView.findViewById(R.id.btn_calcola_proporzione);
        tv_result = myFragmentView.findViewById(R.id.tv_result);

        // Each click recomputes from the current text, so the fields keep no state between clicks.
        button.setOnClickListener(v -> {

            GlobalUtility.hideSoftKeyboard(mActivity);

            // When GlobalUtility.TestMode is set, the click only shows the acquista_abbonamento
            // message and computes nothing.
            if(GlobalUtility.TestMode) {

                GlobalUtility.showAlertDialogButtonClicked(getContext(), getResources().getString(R.string.acquista_abbonamento));
                return;
            }

            // Number of empty fields. It decides the branch: more than 1 gives an alert, 0 gives a
            // verification, and exactly 1 solves for the missing term.
            int ValoriVuoti =0;

            Double risultato = 0.0;

            if (GlobalUtility.IsNullOrEmpty(String.valueOf(tb_termine_a.getText()))) { ValoriVuoti++; }
            if (GlobalUtility.IsNullOrEmpty(String.valueOf(tb_termine_b.getText()))) { ValoriVuoti++; }
            if (GlobalUtility.IsNullOrEmpty(String.valueOf(tb_termine_c.getText()))) { ValoriVuoti++; }
            if (GlobalUtility.IsNullOrEmpty(String.valueOf(tb_termine_d.getText()))) { ValoriVuoti++; }

            if (ValoriVuoti>1){

                GlobalUtility.showAlertDialogButtonClicked(mActivity, getResources().getString(R.string.campi_obbligatori));
                return;
            }

            if (ValoriVuoti==0){

                // All four fields are filled here, so the result is a pass or fail message and not
                // a number.
                Double termine_a = GlobalUtility.toDouble(tb_termine_a.getText().toString());
                Double termine_b = GlobalUtility.toDouble(tb_termine_b.getText().toString());
                Double termine_c = GlobalUtility.toDouble(tb_termine_c.getText().toString());
                Double termine_d = GlobalUtility.toDouble(tb_termine_d.getText().toString());

                // a:b = c:d when a*d = b*c, compared in decimal so that 0.7:0.1 = 7:1 holds.
                if (BigDecimal.valueOf(termine_a).multiply(BigDecimal.valueOf(termine_d)).compareTo(BigDecimal.valueOf(termine_b).multiply(BigDecimal.valueOf(termine_c))) == 0) {

                    tv_result.setText(getResources().getString(R.string.proporzione_rispettata));
                }else{

                    tv_result.setText(getResources().getString(R.string.proporzione_non_rispettata));
                }

                // Stops here so the verification does not fall into the solving blocks below.
                return;

            }

            // Exactly one term is missing: solve a:b = c:d for it
            if (!GlobalUtility.IsNullOrEmpty(tb_termine_b.getText().toString()) &&
                    !GlobalUtility.IsNullOrEmpty(tb_termine_c.getText().toString()) &&
                    !GlobalUtility.IsNullOrEmpty(tb_termine_d.getText().toString())){

                // Only this block runs when a is the empty field. Since exactly one field is
                // empty, at most one of the four blocks matches.
                Double termine_b = GlobalUtility.toDouble(tb_termine_b.getText().toString());
                Double termine_c = GlobalUtility.toDouble(tb_termine_c.getText().toString());
                Double termine_d = GlobalUtility.toDouble(tb_termine_d.getText().toString());

                // a = b*c/d. For example, b=3, c=4, d=6 gives 12/6 = 2. A zero divisor gives
                // Infinity or NaN in double arithmetic, and that is what gets printed.
                risultato = (termine_b*termine_c)/termine_d;
            }

            if (!GlobalUtility.IsNullOrEmpty(tb_termine_a.getText().toString()) &&
                    !GlobalUtility.IsNullOrEmpty(tb_termine_c.getText().toString()) &&
                    !GlobalUtility.IsNullOrEmpty(tb_termine_d.getText().toString())){

                Double termine_a = GlobalUtility.toDouble(tb_termine_a.getText().toString());
                Double termine_c = GlobalUtility.toDouble(tb_termine_c.getText().toString());
                Double termine_d = GlobalUtility.toDouble(tb_termine_d.getText().toString());

                // Runs when b is missing: b = a*d/c. For example, a=2, c=3, d=4 gives 8/3 = 2.666…
                risultato = (termine_a*termine_d)/termine_c;

            }

            if (!GlobalUtility.IsNullOrEmpty(tb_termine_a.getText().toString()) &&
                    !GlobalUtility.IsNullOrEmpty(tb_termine_b.getText().toString()) &&
                    !GlobalUtility.IsNullOrEmpty(tb_termine_d.getText().toString())){

                Double termine_a = GlobalUtility.toDouble(tb_termine_a.getText().toString());
                Double termine_b = GlobalUtility.toDouble(tb_termine_b.getText().toString());
                Double termine_d = GlobalUtility.toDouble(tb_termine_d.getText().toString());

                // Runs when c is missing: c = a*d/b. For example, a=2, b=4, d=6 gives 12/4 = 3.
                risultato = (termine_a*termine_d)/termine_b;

            }

            if (!GlobalUtility.IsNullOrEmpty(tb_termine_a.getText().toString()) &&
                    !GlobalUtility.IsNullOrEmpty(tb_termine_b.getText().toString()) &&
                    !GlobalUtility.IsNullOrEmpty(tb_termine_c.getText().toString())){

                Double termine_a = GlobalUtility.toDouble(tb_termine_a.getText().toString());
                Double termine_b = GlobalUtility.toDouble(tb_termine_b.getText().toString());
                Double termine_c = GlobalUtility.toDouble(tb_termine_c.getText().toString());

                // Runs when d is missing: d = b*c/a. For example, a=2, b=3, c=4 gives 12/2 = 6.
                risultato = (termine_b*termine_c)/termine_a;

            }

            // Builds ten lines, one per precision from 0 to 9 decimals.
            String output = "";

            // %.Nf rounds half up, and the decimal separator follows the device's default locale.
            // For 8/3 this gives "3", then "2.7", "2.67" and so on, with a comma in place of the
            // dot in some locales.
            output += String.format(Locale.getDefault(), "%s: 0 => %.0f\n", getResources().getString(R.string.decimali), risultato);
            output += String.format(Locale.getDefault(), "%s: 1 => %.1f\n", getResources().getString(R.string.decimali), risultato);
            output += String.format(Locale.getDefault(), "%s: 2 => %.2f\n", getResources().getString(R.string.decimali), risultato);
            output += String.format(Locale.getDefault(), "%s: 3 => %.3f\n", getResources().getString(R.string.decimali), risultato);
            output += String.format(Locale.getDefault(), "%s: 4 => %.4f\n", getResources().getString(R.string.decimali), risultato);
            output += String.format(Locale.getDefault(), "%s: 5 => %.5f\n", getResources().getString(R.string.decimali), risultato);
            output += String.format(Locale.getDefault(), "%s: 6 => %.6f\n", getResources().getString(R.string.decimali), risultato);
            output += String.format(Locale.getDefault(), "%s: 7 => %.7f\n", getResources().getString(R.string.decimali), risultato);
            output += String.format(Locale.getDefault(), "%s: 8 => %.8f\n", getResources().getString(R.string.decimali), risultato);
            output += String.format(Locale.getDefault(), "%s: 9 => %.9f\n", getResources().getString(R.string.decimali), risultato);

            tv_result.setText(output);

        });
    }


    private void SetupMenu() {

        // Registered with getViewLifecycleOwner(), so the provider is removed when this view is
        // destroyed and does not pile up on each new view.
        requireActivity().addMenuProvider(new MenuProvider() {

            @Override
            public void onCreateMenu(@NonNull Menu menu, @NonNull MenuInflater menuInflater) {
                // Clears the menu first, so only this screen's items are shown.
                menu.clear();
                menuInflater.inflate(R.menu.fragment_menu_utility_calcolo_proporzione, menu);
            }

            @Override
            public boolean onMenuItemSelected(@NonNull MenuItem menuItem) {

                // Ignores selections that arrive after the fragment has left its activity, when
                // requireActivity() would throw.
                if (!isAdded()) return false;

                int id = menuItem.getItemId();

                if (id == R.id.menu_indietro){

                    // When the navigation host holds a fragment, the screen swaps back to
                    // FragmentUtility in place instead of starting an activity.
                    if (requireActivity().getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment) != null){

                        FragmentUtility fragmentUtility = new FragmentUtility();
                        fragmentUtility.setArguments(new Bundle());

                        FragmentManager mFragmentManager = getParentFragmentManager();
                        FragmentTransaction mFragmentTransaction = mFragmentManager.beginTransaction();

                        mFragmentTransaction.setReorderingAllowed(true);
                        mFragmentTransaction.setCustomAnimations(android.R.animator.fade_in,  android.R.animator.fade_out);
                        mFragmentTransaction.replace(R.id.nav_host_fragment, fragmentUtility);
                        // Not put on the back stack, so Back after this does not return to the
                        // calculator through this transaction.
                        mFragmentTransaction.disallowAddToBackStack();
                        mFragmentTransaction.commit();

                        return true;
                    }

                    // Used only when the host has no fragment in nav_host_fragment. The method
                    // then falls through to return false, so the item is not reported as consumed.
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

        // Either button may be missing from the inflated layout, so each is set up only if found.
        // LinkMovementMethod lets links in its text be clicked.
        if (btnSidebarLink1 != null) { btnSidebarLink1.setMovementMethod(LinkMovementMethod.getInstance()); }

        if (btnSidebarLink2 != null) { btnSidebarLink2.setMovementMethod(LinkMovementMethod.getInstance()); }
    }



}
