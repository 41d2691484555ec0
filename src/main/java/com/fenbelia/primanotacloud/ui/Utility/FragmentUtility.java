/*
 * Hub screen for five calculation tools; each button replaces the hosting container with the
 * matching tool fragment. onViewCreated sets the action bar title when a fragment sits in
 * nav_host_fragment, registers a menu provider, enables sidebar links, hides the keyboard and
 * wires the buttons. On each click the target container is chosen at that moment:
 * nav_host_fragment if the activity's fragment manager finds a fragment there, otherwise
 * frame_content. This lets the screen work in two host layouts. Every transaction goes through the
 * parent fragment manager with fade animations and no back stack entry.
 */
package com.fenbelia.primanotacloud.ui.Utility;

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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.view.MenuProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.fenbelia.primanotacloud.Model.GlobalUtility;
import com.fenbelia.primanotacloud.PrimaNota;
import com.fenbelia.primanotacloud.R;

public class FragmentUtility extends Fragment {

    /* ATTRIBUTI */

    Button btn_verifica_partita_iva;
    Button btn_calcolo_iva;
    Button btn_calcola_ritenuta_acconto;
    Button btn_calcolo_proporzione;
    /**
     * These five buttons are bound in onViewCreated, and each opens one tool fragment.
     */
    Button btn_calcolo_percentuale;

    /**
     * Taken from getActivity() at attach time and used for hiding the keyboard and for the action
     * bar title.
     */
    private Activity mActivity;
    private View myFragmentView;

    /* OVERRIDE */

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.mActivity = this.getActivity();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        myFragmentView = inflater.inflate(R.layout.fragment_utility, container, false);
        return myFragmentView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The title is only set when a fragment is found in nav_host_fragment. In the
        // frame_content layout the action bar title is left as it was.
        Fragment f = requireActivity().getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment);
        if (f != null)
        {
            // A found nav_host_fragment is treated as meaning PrimaNota hosts this screen, so the
            // activity is cast to reach its support action bar.
            PrimaNota activity = (PrimaNota) mActivity;
            if (activity != null)
                if (activity.getSupportActionBar() != null)
                    activity.getSupportActionBar().setTitle(R.string.frag_title_utility);
        }

        SetupMenu();

        SidebarLink(myFragmentView);

        // Closes any soft keyboard that is still open when this screen appears.
        GlobalUtility.hideSoftKeyboard(mActivity);

        btn_calcolo_iva = myFragmentView.findViewById(R.id.btn_calcolo_iva);
        btn_verifica_partita_iva = myFragmentView.findViewById(R.id.btn_verifica_partita_iva);
        btn_calcola_ritenuta_acconto = myFragmentView.findViewById(R.id.btn_calcola_ritenuta_acconto);
        btn_calcolo_proporzione = myFragmentView.findViewById(R.id.btn_calcolo_proporzione);
        btn_calcolo_percentuale = myFragmentView.findViewById(R.id.btn_calcolo_percentuale);

        // All five listeners follow the same steps: hide the keyboard, choose the container, then
        // replace it with a new tool fragment.
        btn_calcolo_iva.setOnClickListener(v -> {

            GlobalUtility.hideSoftKeyboard(mActivity);

            Fragment frag = requireActivity().getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment);
            int nav_host_id;

            // For example, inside PrimaNota with a fragment in nav_host_fragment, the tool
            // replaces that container. In a layout without it, frame_content is used.
            if (frag==null)
                nav_host_id = R.id.frame_content;
            else
                nav_host_id = R.id.nav_host_fragment;

            FragmentUtilityCalcoloIva fragment = new FragmentUtilityCalcoloIva();
            Bundle bundle = new Bundle();
            // The tool fragments receive an empty bundle, so each starts without input values.
            fragment.setArguments(bundle);

            FragmentTransaction transaction = getParentFragmentManager().beginTransaction();
            transaction.setReorderingAllowed(true);
            transaction.setCustomAnimations(android.R.animator.fade_in, android.R.animator.fade_out);
            transaction.replace(nav_host_id, fragment);
            // Without a back stack entry, Back from a tool screen does not return to this hub.
            transaction.disallowAddToBackStack();
            transaction.commit();

        });

        // Same container choice and replace as above, opening FragmentUtilityControlloPartitaIva.
        btn_verifica_partita_iva.setOnClickListener(v -> {

            GlobalUtility.hideSoftKeyboard(mActivity);

            Fragment frag = requireActivity().getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment);
            int nav_host_id;

            if (frag==null)
                nav_host_id = R.id.frame_content;
            else
                nav_host_id = R.id.nav_host_fragment;

            FragmentUtilityControlloPartitaIva fragment = new FragmentUtilityControlloPartitaIva();
            Bundle bundle = new Bundle();
            fragment.setArguments(bundle);

            FragmentTransaction transaction = getParentFragmentManager().beginTransaction();
            transaction.setReorderingAllowed(true);
            transaction.setCustomAnimations(android.R.animator.fade_in, android.R.animator.fade_out);
            transaction.replace(nav_host_id, fragment);
            transaction.disallowAddToBackStack();
            transaction.commit();
        });
        // Same steps, opening FragmentUtilityCalcoloRitenutaAcconto.
        btn_calcola_ritenuta_acconto.setOnClickListener(v -> {

            GlobalUtility.hideSoftKeyboard(mActivity);

            Fragment frag = requireActivity().getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment);
            int nav_host_id;

            if (frag==null)
                nav_host_id = R.id.frame_content;
            else
                nav_host_id = R.id.nav_host_fragment;

            FragmentUtilityCalcoloRitenutaAcconto fragment = new FragmentUtilityCalcoloRitenutaAcconto();
            Bundle bundle = new Bundle();
            fragment.setArguments(bundle);

            FragmentTransaction transaction = getParentFragmentManager().beginTransaction();
            transaction.setReorderingAllowed(true);
            transaction.setCustomAnimations(android.R.animator.fade_in, android.R.animator.fade_out);
            transaction.replace(nav_host_id, fragment);
            transaction.disallowAddToBackStack();
            transaction.commit();
        });
        // Same steps, opening FragmentUtilityCalcoloProporzione.
        btn_calcolo_proporzione.setOnClickListener(v -> {

            GlobalUtility.hideSoftKeyboard(mActivity);

            Fragment frag = requireActivity().getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment);
            int nav_host_id;

            if (frag==null)
                nav_host_id = R.id.frame_content;
            else
                nav_host_id = R.id.nav_host_fragment;

            FragmentUtilityCalcoloProporzione fragment = new FragmentUtilityCalcoloProporzione();
            Bundle bundle = new Bundle();
            fragment.setArguments(bundle);

            FragmentTransaction transaction = getParentFragmentManager().beginTransaction();
            transaction.setReorderingAllowed(true);
            transaction.setCustomAnimations(android.R.animator.fade_in, android.R.animator.fade_out);
            transaction.replace(nav_host_id, fragment);
            transaction.disallowAddToBackStack();
            transaction.commit();
        });
        // Same steps, opening FragmentUtilityCalcoloPercentuale.
        btn_calcolo_percentuale.setOnClickListener(v -> {

            GlobalUtility.hideSoftKeyboard(mActivity);

            Fragment frag = requireActivity().getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment);
            int nav_host_id;

            if (frag==null)
                nav_host_id = R.id.frame_content;
            else
                nav_host_id = R.id.nav_host_fragment;

            FragmentUtilityCalcoloPercentuale fragment = new FragmentUtilityCalcoloPercentuale();
            Bundle bundle = new Bundle();
            fragment.setArguments(bundle);

            FragmentTransaction transaction = getParentFragmentManager().beginTransaction();
            transaction.setReorderingAllowed(true);
            transaction.setCustomAnimations(android.R.animator.fade_in, android.R.animator.fade_out);
            transaction.replace(nav_host_id, fragment);
            transaction.disallowAddToBackStack();
            transaction.commit();
        });
    }

    private void SetupMenu()
    {
        // The provider stays registered on the activity until this fragment's view is destroyed.
        requireActivity().addMenuProvider(new MenuProvider() {
            @Override
            public void onCreateMenu(@NonNull Menu menu, @NonNull MenuInflater menuInflater) {
                // Clear the host menu when shown inside PrimaNota
                if (getActivity() != null)
                {
                    // Outside PrimaNota the host's menu items are kept, because only a PrimaNota
                    // host gets its menu cleared.
                    if (getActivity() instanceof PrimaNota)
                    {
                        menu.clear();
                    }
                }
            }

            @Override
            public boolean onMenuItemSelected(@NonNull MenuItem menuItem) {
                // This provider adds no items, so it handles no selection and lets other handlers
                // process the tap.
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
