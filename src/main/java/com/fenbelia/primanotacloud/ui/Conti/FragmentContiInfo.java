/*
 * Shows one account's details read-only and lets the user open its edit screen or delete it.
 * onViewCreated reads the serialized "Conto" argument, fills the text views and wires both
 * buttons. Edit replaces the host container with FragmentContiModifica and passes it the same
 * object. Delete runs HttpRequestEliminaConto, which calls VM_ContiModel.delete on a worker thread
 * and then, on the UI thread, either returns to FragmentConti or calls
 * GlobalUtility.AccessoNonAutorizzato. A menu provider tied to the view lifecycle adds a back item
 * to FragmentConti, and every transaction here is kept off the back stack.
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
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.view.MenuProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.fenbelia.primanotacloud.Model.GlobalUtility;
import com.fenbelia.primanotacloud.Model.LoadingDialog;
import com.fenbelia.primanotacloud.Model.VM_Conti;
import com.fenbelia.primanotacloud.Model.VM_ContiModel;
import com.fenbelia.primanotacloud.PrimaNota;
import com.fenbelia.primanotacloud.R;

public class FragmentContiInfo extends Fragment {

    /**
     * Saved in onAttach and handed to GlobalUtility.AccessoNonAutorizzato when deletion returns
     * false.
     */
    private Context mContext;
    TextView tv_nome;
    TextView tv_categoria;
    TextView tv_saldo_iniziale;
    TextView tv_note;
    Button btn_modifica;
    Button btn_elimina;
    /**
     * Set from the "Conto" argument and shared by both buttons, so the edit screen receives this
     * same object.
     */
    private VM_Conti conto = null;

    /**
     * Root returned by onCreateView, which is the view onViewCreated receives, so all lookups go
     * through it.
     */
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

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        myFragmentView = inflater.inflate(R.layout.fragment_conti_info, container, false);
        return myFragmentView;
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);
        // The host activity is cast to PrimaNota, and the title is set only when an action bar
        // exists.
        PrimaNota primaNota = (PrimaNota) getActivity();
        if(primaNota != null)
        {
            if(primaNota.getSupportActionBar() != null)
                primaNota.getSupportActionBar().setTitle(R.string.frag_title_conti);
        }

        // Called here because getViewLifecycleOwner is only valid once the view exists; the
        // provider is removed when that view is destroyed.
        SetupMenu();
        SidebarLink(myFragmentView);

        // The key "Conto" must match the one the edit screen and this screen's callers put in the
        // bundle.
        if(this.getArguments() != null)
            conto = (VM_Conti) this.getArguments().getSerializable("Conto");

        tv_nome = myFragmentView.findViewById(R.id.tv_nome);
        tv_categoria = myFragmentView.findViewById(R.id.tv_categoria);
        tv_saldo_iniziale = myFragmentView.findViewById(R.id.tv_saldo_iniziale);
        tv_note = myFragmentView.findViewById(R.id.tv_note);
        btn_modifica = myFragmentView.findViewById(R.id.btn_modifica);
        btn_elimina = myFragmentView.findViewById(R.id.btn_elimina);

        String nomeNonSpecificato = "";
        if(getContext() != null)
            nomeNonSpecificato = getContext().getResources().getString(R.string.non_specificato);

        String nome = this.conto.getNome();
        String nome_categoria = this.conto.getNome_categoria();
        // The balance always goes through formatCurrency and gets no placeholder, unlike the three
        // strings below.
        String saldo_iniziale = GlobalUtility.formatCurrency(this.conto.getSaldo_iniziale());
        String note = this.conto.getNote();

        // Null or empty name, category and notes show as "..." so no row is blank.
        if(GlobalUtility.IsNullOrEmpty(nome))
            nome = "...";
        if(GlobalUtility.IsNullOrEmpty(nome_categoria))
            nome_categoria = "...";
        if(GlobalUtility.IsNullOrEmpty(note))
            note = "...";

        tv_nome.setText(nome);
        tv_categoria.setText(nome_categoria);
        tv_saldo_iniziale.setText(saldo_iniziale);
        tv_note.setText(note);

        // Edit opens FragmentContiModifica with the same account under "Conto"; with no back stack
        // entry, the edit screen's own back item rebuilds this screen.
        btn_modifica.setOnClickListener(v -> {

            FragmentContiModifica fragment = new FragmentContiModifica();
            Bundle bundle = new Bundle();
            bundle.putSerializable("Conto", this.conto);
            fragment.setArguments(bundle);
            FragmentTransaction ft = getParentFragmentManager().beginTransaction();
            ft.setReorderingAllowed(true);
            ft.setCustomAnimations(android.R.animator.fade_in, android.R.animator.fade_out);
            ft.replace(R.id.nav_host_fragment, fragment);
            ft.disallowAddToBackStack();
            ft.commit();

        });

        // Deletion is asynchronous: the try only catches errors from building and starting the
        // request, not from the worker thread.
        btn_elimina.setOnClickListener(v -> {
            try
            {
                HttpRequestEliminaConto request = new HttpRequestEliminaConto(this.conto);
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
                // The menu is cleared before inflating, so items already present do not stay next
                // to this screen's menu.
                menu.clear();
                menuInflater.inflate(R.menu.fragment_menu_conti_info, menu);
            }

            @Override
            public boolean onMenuItemSelected(@NonNull MenuItem menuItem) {
                // Should a click come when this fragment is no longer added, returning false
                // leaves the item to other handlers.
                if(!isAdded())
                    return false;
                // Back opens the account list with an empty arguments bundle.
                if (menuItem.getItemId() == R.id.menu_indietro) {
                    Fragment frag = new FragmentConti();
                    Bundle bundle = new Bundle();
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

    private void SidebarLink(View view)
    {
        Button appLink = view.findViewById(R.id.btn_sidebar_link_1);
        Button privacyLink = view.findViewById(R.id.btn_sidebar_link_2);

        // LinkMovementMethod makes links in the button text clickable; the null checks let this
        // run on a layout without these buttons.
        if(appLink != null)
            appLink.setMovementMethod(LinkMovementMethod.getInstance());
        if(privacyLink != null)
            privacyLink.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Shows a loading dialog, runs the delete on a new thread, then posts the outcome to the UI
     * thread.
     */
    private class HttpRequestEliminaConto
    {
        private final VM_Conti conto;
        private LoadingDialog dialog;
        /**
         * Written on the worker thread and read only inside the runnable posted to the UI thread.
         */
        private Boolean result;

        public HttpRequestEliminaConto(VM_Conti conto)
        {
            this.conto = conto;
        }

        public void StartThread()
        {
            // Created on the UI thread, because StartThread is called from the click listener,
            // before the worker starts.
            dialog = new LoadingDialog(getContext());
            dialog.startLoading();  //Show Loading dialog.

            Thread t = new Thread(() -> {

                // This blocking call runs on the worker thread so the UI thread stays responsive
                // while it waits.
                result = new VM_ContiModel().delete(conto.getId_conto());

                // getActivity is null once the fragment is detached; in that case nothing is
                // posted.
                Activity activity = getActivity();
                if(activity != null)
                {
                    activity.runOnUiThread(() -> {
                        // Checked again in the posted runnable because the fragment can be removed
                        // between posting and running, and getResources or
                        // getParentFragmentManager would then throw.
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
                            // commitAllowingStateLoss, because the result may arrive after the
                            // activity saved its state, where commit would throw
                            // IllegalStateException.
                            ft.commitAllowingStateLoss();
                        }
                        else
                        {
                            // A false result is handled as an access denial.
                            GlobalUtility.AccessoNonAutorizzato(mContext);
                        }

                    });
                }

            });
            t.start();
        }
    }

}
