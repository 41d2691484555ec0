/*
 * Hosts six percentage calculators on one screen: percent of a number, a value's share of another,
 * the total from a part and its percent, percent change, and a number raised or lowered by a
 * percent. onViewCreated looks up the inputs, adds the options menu and the decimals dropdown,
 * then wires each button to its Calcolo method. Each Calcolo method hides the keyboard, stops with
 * an alert in test mode or when an input is empty, and computes a double. RisultatoInDecimali then
 * formats that double using the shared CifraDecimaleSelezionata field, which the dropdown keeps up
 * to date.
 */
package com.fenbelia.primanotacloud.ui.Utility;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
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
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.view.MenuProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.fenbelia.primanotacloud.Model.GlobalUtility;
import com.fenbelia.primanotacloud.R;
import com.fenbelia.primanotacloud.Utility;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class FragmentUtilityCalcoloPercentuale extends Fragment {

    /**
     * Captured in onAttach; the keyboard helpers, alerts and the Intent in the menu handler use
     * these instead of calling requireActivity each time.
     */
    private Activity mActivity;
    private Context mContext;
    /**
     * The inflated layout from onCreateView; onViewCreated looks up every view through it, so it
     * must be set before onViewCreated runs.
     */
    private View myFragmentView;

    //Elementi
    private AutoCompleteTextView sp_cifre_decimali;

    /**
     * Inputs and result view for CalcoloPercentualeDiUnNumero (percent of a number).
     */
    private EditText et_cpn_il_percento;
    private EditText et_cpn_di_n;
    private TextView tv_cpn_risultato;
    /**
     * Inputs and result view for CalcoloIncidenzaPercentuale, which gives the first value as a
     * percent of the second.
     */
    private EditText et_cip_il_valore_n;
    private EditText et_cip_rispetto_a_n;
    private TextView tv_cip_risultato;

    /**
     * Inputs and result view for CalcoloTotaleDaPercentuale, which finds the whole from a part and
     * the percent that part stands for.
     */
    private EditText et_tdp_il_valore_n;
    private EditText et_tdp_e_il_percento;
    private TextView tv_tdp_risultato;

    /**
     * Inputs and result view for CalcoloVariazionePercentuale (percent change from the initial to
     * the final value).
     */
    private EditText et_vp_valore_iniziale;
    private EditText et_vp_valore_finale;
    private TextView tv_vp_risultato;

    /**
     * Inputs and result view for CalcoloIncrementoPercentuale (a value raised by a percent).
     */
    private EditText et_increp_valore_n;
    private EditText et_increp_aumentato_del;
    private TextView tv_increp_risultato;

    /**
     * Inputs and result view for CalcoloDecrementoPercentuale (a value lowered by a percent).
     */
    private EditText et_decrep_valore_n;
    private EditText et_decrep_diminuito_del;
    private TextView tv_decrep_risultato;

    /**
     * Number of decimal places RisultatoInDecimali prints, from 0 to 6. Impostazioni sets it to 2,
     * and a dropdown pick overwrites it, so it always matches the text shown in sp_cifre_decimali.
     */
    Integer CifraDecimaleSelezionata=0;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        mContext=context;
        mActivity=getActivity();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        myFragmentView = inflater.inflate(R.layout.fragment_utility_calcolo_percentuale, container, false);
        return myFragmentView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The menu provider is tied to the view lifecycle, so it is registered here rather than in
        // onCreate, when getViewLifecycleOwner is not yet available.
        SetupMenu();

        sp_cifre_decimali =myFragmentView.findViewById(R.id.sp_cifre_decimali);

        et_cpn_il_percento=myFragmentView.findViewById(R.id.et_cpn_il_percento);
        et_cpn_di_n=myFragmentView.findViewById(R.id.et_cpn_di_n);
        tv_cpn_risultato=myFragmentView.findViewById(R.id.tv_cpn_risultato);
        Button btn_cpn_calcola=myFragmentView.findViewById(R.id.btn_cpn_calcola);

        et_cip_il_valore_n =myFragmentView.findViewById(R.id.et_cip_il_valore_n);
        et_cip_rispetto_a_n =myFragmentView.findViewById(R.id.et_cip_rispetto_a_n);
        tv_cip_risultato=myFragmentView.findViewById(R.id.tv_cip_risultato);
        Button btn_cip_calcola=myFragmentView.findViewById(R.id.btn_cip_calcola);

        et_tdp_il_valore_n=myFragmentView.findViewById(R.id.et_tdp_il_valore_n);
        et_tdp_e_il_percento=myFragmentView.findViewById(R.id.et_tdp_e_il_percento);
        tv_tdp_risultato=myFragmentView.findViewById(R.id.tv_tdp_risultato);
        Button btn_tdp_calcola=myFragmentView.findViewById(R.id.btn_tdp_calcola);

        et_vp_valore_iniziale=myFragmentView.findViewById(R.id.et_vp_valore_iniziale);
        et_vp_valore_finale=myFragmentView.findViewById(R.id.et_vp_valore_finale);
        tv_vp_risultato=myFragmentView.findViewById(R.id.tv_vp_risultato);
        Button btn_vp_calcola=myFragmentView.findViewById(R.id.btn_vp_calcola);

        et_increp_valore_n=myFragmentView.findViewById(R.id.et_increp_valore_n);
        et_increp_aumentato_del=myFragmentView.findViewById(R.id.et_increp_aumentato_del);
        tv_increp_risultato=myFragmentView.findViewById(R.id.tv_increp_risultato);
        Button btn_increp_calcola=myFragmentView.findViewById(R.id.btn_increp_calcola);

        et_decrep_valore_n=myFragmentView.findViewById(R.id.et_decrep_valore_n);
        et_decrep_diminuito_del=myFragmentView.findViewById(R.id.et_decrep_diminuito_del);
        tv_decrep_risultato=myFragmentView.findViewById(R.id.tv_decrep_risultato);
        Button btn_decrep_calcola=myFragmentView.findViewById(R.id.btn_decrep_calcola);

        // Must run after sp_cifre_decimali has been looked up above, because Impostazioni sets its
        // adapter and listeners.
        Impostazioni();

        //Onclick
        btn_cpn_calcola.setOnClickListener(view1 -> CalcoloPercentualeDiUnNumero());
        btn_cip_calcola.setOnClickListener(view1 -> CalcoloIncidenzaPercentuale());
        btn_tdp_calcola.setOnClickListener(view1 -> CalcoloTotaleDaPercentuale());
        btn_vp_calcola.setOnClickListener(view1 -> CalcoloVariazionePercentuale());
        btn_increp_calcola.setOnClickListener(view1 -> CalcoloIncrementoPercentuale());
        btn_decrep_calcola.setOnClickListener(view1 -> CalcoloDecrementoPercentuale());
    }

    private void SetupMenu() {
        // Registering with getViewLifecycleOwner removes the provider when this fragment's view is
        // destroyed, so the menu and handler do not outlive the screen.
        requireActivity().addMenuProvider(new MenuProvider() {
            @Override
            public void onCreateMenu(@NonNull Menu menu, @NonNull MenuInflater menuInflater) {
                // Clears any items already in the menu before inflating this screen's menu, so
                // only this fragment's items are shown.
                menu.clear();
                menuInflater.inflate(R.menu.fragment_menu_utility_calcolo_percentuale, menu);
            }

            @Override
            public boolean onMenuItemSelected(@NonNull MenuItem menuItem) {
                // The provider is removed with this fragment's view; should it still be called
                // while the fragment is not added, returning false here keeps
                // requireActivity and getParentFragmentManager from throwing and leaves the item
                // to other handlers.
                if (!isAdded()) {
                    return false;
                }
                // The back item either swaps this fragment for FragmentUtility inside the host
                // container or, in the activity-based flow, starts the Utility activity. Any other
                // item is not handled here.
                if (menuItem.getItemId()==R.id.menu_indietro) {

                    //Se presente il nav_host_fragment allora si sta navigando con i Fragment e non con le Activity
                    if(requireActivity().getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment)!=null)
                    {
                        //Istanze degli oggetti
                        FragmentUtility myFragment = new FragmentUtility();
                        Bundle arguments = new Bundle();
                        myFragment.setArguments(arguments);
                        FragmentManager manager = getParentFragmentManager();
                        FragmentTransaction transaction = manager.beginTransaction();
                        transaction.setReorderingAllowed(true);
                        transaction.setCustomAnimations(android.R.animator.fade_in, android.R.animator.fade_out);
                        // Because the transaction does not add this change to the back stack,
                        // pressing system back afterwards does not return to the percentage screen
                        // through this transaction.
                        transaction.replace(R.id.nav_host_fragment, myFragment); //In questo caso ho un solo navHostFragment, ma se ne avessi di più dovrei passare come parametro this.getId()
                        transaction.disallowAddToBackStack();
                        transaction.commit();
                        return true;
                    }
                    else
                    {
                        // After starting the activity, execution falls through to return false, so
                        // the item is also reported as not consumed.
                        Intent intent = new Intent(mActivity, Utility.class);
                        startActivity(intent);
                    }
                }
                return false;
            }
        }, getViewLifecycleOwner());

    }

    private void Impostazioni()
    {
        //Aggiungo l'elenco delle cifre
        List<CifraDecimale> cifre_decimali = new ArrayList<>();
        // Each entry pairs a number of decimals with its label; value 0 is shown as "Nessuna" and
        // formats with no decimal part.
        cifre_decimali.add(new CifraDecimale(0,"Nessuna"));
        cifre_decimali.add(new CifraDecimale(1,"1"));
        cifre_decimali.add(new CifraDecimale(2,"2"));
        cifre_decimali.add(new CifraDecimale(3,"3"));
        cifre_decimali.add(new CifraDecimale(4,"4"));
        cifre_decimali.add(new CifraDecimale(5,"5"));
        cifre_decimali.add(new CifraDecimale(6,"6"));

        // The dropdown shows the list in spinner_dropdown rows, and the collapsed field uses
        // spinner_item.
        ArrayAdapter<CifraDecimale> cifre_decimali_adapter = new ArrayAdapter<>(getContext(), R.layout.spinner_item, cifre_decimali);
        cifre_decimali_adapter.setDropDownViewResource(R.layout.spinner_dropdown);

        //Imposto l'Adapter dello Spinner
        sp_cifre_decimali.setAdapter(cifre_decimali_adapter);

        //Seleziono di default due cifre decimali
        for (int i=0;i<cifre_decimali_adapter.getCount();i++)
        {
            // Searches the list for the entry with value 2 and shows its label as the default.
            // With setText(text, false), AutoCompleteTextView does not filter, so the list stays
            // complete when it is opened.
            CifraDecimale cifra_decimale_corrente = cifre_decimali_adapter.getItem(i);
            if (cifra_decimale_corrente.getValore()==2)
            {
                sp_cifre_decimali.setText(cifra_decimale_corrente.getTesto(),false);
                // Keeps the field in step with the label just shown. If no entry had value 2, the
                // label would stay empty and the field would keep its initial 0.
                CifraDecimaleSelezionata=cifra_decimale_corrente.getValore();
                break;
            }
        }

        // Reads the chosen item from the adapter by position. The next calculation uses the new
        // decimals, but results already displayed keep their old format until their button is
        // pressed again.
        sp_cifre_decimali.setOnItemClickListener((adapterView, view, i, l) -> {
            //Estraggo la cifra decimale selezionata dall'oggetto CifraDecimale
            CifraDecimale cifra_decimale=(CifraDecimale) adapterView.getAdapter().getItem(i);
            //Imposto il valore della classe
            CifraDecimaleSelezionata=cifra_decimale.getValore();
        });

        //Se clicco o entro nello spinner nasconde la tastiera
        sp_cifre_decimali.setOnClickListener(view -> GlobalUtility.hideSoftKeyboardByView(view,mContext));
        // Hides the keyboard on focus as well as on click, covering both when the dropdown is
        // reached by tapping and when it is reached from another field.
        sp_cifre_decimali.setOnFocusChangeListener((view, b) -> GlobalUtility.hideSoftKeyboardByView(view,mContext));
    }

    private void CalcoloPercentualeDiUnNumero() {
        GlobalUtility.hideSoftKeyboard(mActivity);

        // In test mode every calculator shows the subscription message and stops before reading
        // any input; all six methods repeat this check.
        if(GlobalUtility.TestMode)
        {
            //Mostro il messaggio di avviso per inserire l'abbonamento
            GlobalUtility.showAlertDialogButtonClicked(getContext(),getResources().getString(R.string.acquista_abbonamento));
            return;
        }

        String et_cpn_il_percento_value = et_cpn_il_percento.getText().toString();
        String et_cpn_di_n_value = et_cpn_di_n.getText().toString();

        //Verifico che non sia vuoto
        if (GlobalUtility.IsNullOrEmpty(et_cpn_il_percento_value) || GlobalUtility.IsNullOrEmpty(et_cpn_di_n_value))
        {
            GlobalUtility.showAlertDialogButtonClicked(mActivity,getResources().getString(R.string.campi_obbligatori));
            return;
        }

        //Imposto il risultato
        double RisultatoCiclo =  (GlobalUtility.toDouble(et_cpn_il_percento_value) * GlobalUtility.toDouble(et_cpn_di_n_value) / 100);

        //Imposto il risultato con la cifra decimale
        tv_cpn_risultato.setText(RisultatoInDecimali(RisultatoCiclo,false));
    }

    private void CalcoloIncidenzaPercentuale() {
        GlobalUtility.hideSoftKeyboard(mActivity);

        if(GlobalUtility.TestMode)
        {
            //Mostro il messaggio di avviso per inserire l'abbonamento
            GlobalUtility.showAlertDialogButtonClicked(getContext(),getResources().getString(R.string.acquista_abbonamento));
            return;
        }

        String et_cip_il_valore_n_value = et_cip_il_valore_n.getText().toString();
        String et_cip_rispetto_a_n_value = et_cip_rispetto_a_n.getText().toString();

        //Verifico che non sia vuoto
        if (GlobalUtility.IsNullOrEmpty(et_cip_il_valore_n_value) || GlobalUtility.IsNullOrEmpty(et_cip_rispetto_a_n_value))
        {
            GlobalUtility.showAlertDialogButtonClicked(mActivity,getResources().getString(R.string.campi_obbligatori));
            return;
        }

        //Imposto il risultato
        double RisultatoCiclo =  GlobalUtility.toDouble(et_cip_il_valore_n_value) / GlobalUtility.toDouble(et_cip_rispetto_a_n_value) * 100;

        //Imposto il risultato con la cifra decimale
        tv_cip_risultato.setText(RisultatoInDecimali(RisultatoCiclo,true));
    }

    private void CalcoloTotaleDaPercentuale() {
        GlobalUtility.hideSoftKeyboard(mActivity);

        if(GlobalUtility.TestMode)
        {
            //Mostro il messaggio di avviso per inserire l'abbonamento
            GlobalUtility.showAlertDialogButtonClicked(getContext(),getResources().getString(R.string.acquista_abbonamento));
            return;
        }

        String et_tdp_il_valore_n_value = et_tdp_il_valore_n.getText().toString();
        String et_tdp_e_il_percento_value = et_tdp_e_il_percento.getText().toString();

        //Verifico che non sia vuoto
        if (GlobalUtility.IsNullOrEmpty(et_tdp_il_valore_n_value) || GlobalUtility.IsNullOrEmpty(et_tdp_e_il_percento_value))
        {
            GlobalUtility.showAlertDialogButtonClicked(mActivity,getResources().getString(R.string.campi_obbligatori));
            return;
        }

        //Imposto il risultato
        double RisultatoCiclo =  GlobalUtility.toDouble(et_tdp_il_valore_n_value) / GlobalUtility.toDouble(et_tdp_e_il_percento_value) * 100;

        //Imposto il risultato con la cifra decimale
        tv_tdp_risultato.setText(RisultatoInDecimali(RisultatoCiclo,false));
    }

    private void CalcoloVariazionePercentuale() {
        GlobalUtility.hideSoftKeyboard(mActivity);

        if(GlobalUtility.TestMode)
        {
            //Mostro il messaggio di avviso per inserire l'abbonamento
            GlobalUtility.showAlertDialogButtonClicked(getContext(),getResources().getString(R.string.acquista_abbonamento));
            return;
        }

        String et_vp_valore_iniziale_value = et_vp_valore_iniziale.getText().toString();
        String et_vp_valore_finale_value = et_vp_valore_finale.getText().toString();

        //Verifico che non sia vuoto
        if (GlobalUtility.IsNullOrEmpty(et_vp_valore_iniziale_value) || GlobalUtility.IsNullOrEmpty(et_vp_valore_finale_value))
        {
            GlobalUtility.showAlertDialogButtonClicked(mActivity,getResources().getString(R.string.campi_obbligatori));
            return;
        }

        //Imposto il risultato
        double RisultatoCiclo =  (GlobalUtility.toDouble(et_vp_valore_finale_value) - GlobalUtility.toDouble(et_vp_valore_iniziale_value)) / GlobalUtility.toDouble(et_vp_valore_iniziale_value) * 100;

        //Imposto il risultato con la cifra decimale
        tv_vp_risultato.setText(RisultatoInDecimali(RisultatoCiclo,true));
    }

    private void CalcoloIncrementoPercentuale() {
        GlobalUtility.hideSoftKeyboard(mActivity);

        if(GlobalUtility.TestMode)
        {
            //Mostro il messaggio di avviso per inserire l'abbonamento
            GlobalUtility.showAlertDialogButtonClicked(getContext(),getResources().getString(R.string.acquista_abbonamento));
            return;
        }

        String et_increp_valore_n_value = et_increp_valore_n.getText().toString();
        String et_increp_aumentato_del_value = et_increp_aumentato_del.getText().toString();

        //Verifico che non sia vuoto
        if (GlobalUtility.IsNullOrEmpty(et_increp_valore_n_value) || GlobalUtility.IsNullOrEmpty(et_increp_aumentato_del_value))
        {
            GlobalUtility.showAlertDialogButtonClicked(mActivity,getResources().getString(R.string.campi_obbligatori));
            return;
        }

        //Imposto il risultato
        double value_n =  GlobalUtility.toDouble(et_increp_valore_n_value);
        double RisultatoCiclo =  value_n + ((GlobalUtility.toDouble(et_increp_aumentato_del_value) / 100) * value_n);

        //Imposto il risultato con la cifra decimale
        tv_increp_risultato.setText(RisultatoInDecimali(RisultatoCiclo,false));
    }

    private void CalcoloDecrementoPercentuale() {
        GlobalUtility.hideSoftKeyboard(mActivity);

        if(GlobalUtility.TestMode)
        {
            //Mostro il messaggio di avviso per inserire l'abbonamento
            GlobalUtility.showAlertDialogButtonClicked(getContext(),getResources().getString(R.string.acquista_abbonamento));
            return;
        }

        String et_decrep_valore_n_value = et_decrep_valore_n.getText().toString();
        String et_decrep_diminuito_del_value = et_decrep_diminuito_del.getText().toString();

        //Verifico che non sia vuoto
        if (GlobalUtility.IsNullOrEmpty(et_decrep_valore_n_value) || GlobalUtility.IsNullOrEmpty(et_decrep_diminuito_del_value))
        {
            GlobalUtility.showAlertDialogButtonClicked(mActivity,getResources().getString(R.string.campi_obbligatori));
            return;
        }

        //Imposto il risultato
        double value_n = GlobalUtility.toDouble(et_decrep_valore_n.getText().toString());
        double RisultatoCiclo =  value_n - ((GlobalUtility.toDouble(et_decrep_diminuito_del.getText().toString()) / 100) * value_n);

        //Imposto il risultato con la cifra decimale
        tv_decrep_risultato.setText(RisultatoInDecimali(RisultatoCiclo,false));
    }

    /**
     * Formats with the default locale, so the decimal separator follows the device (30.00 or
     * 30,00). In the pattern, %% prints a literal percent sign when IsPercento is true; for
     * example, 33.3333 gives 33% with 0 decimals and 33.33% with 2.
     */
    private String RisultatoInDecimali(double ValoreDaConvertire, boolean IsPercento)
    {
        String ValoreDecimaleFinale;
        // One branch per option in the dropdown. Any value outside 0 to 6 falls back to two
        // decimals, the same as the default selection.
        if (CifraDecimaleSelezionata==0)
            //Se decimale è uguale a 0 allora visualizzo il valore senza cifre decimali
            ValoreDecimaleFinale=IsPercento?String.format(Locale.getDefault(),"%.0f%%",ValoreDaConvertire):String.format(Locale.getDefault(),"%.0f",ValoreDaConvertire);
        else if (CifraDecimaleSelezionata==1)
            ValoreDecimaleFinale=IsPercento?String.format(Locale.getDefault(),"%.1f%%",ValoreDaConvertire):String.format(Locale.getDefault(),"%.1f",ValoreDaConvertire);
        else if (CifraDecimaleSelezionata==2)
            ValoreDecimaleFinale=IsPercento?String.format(Locale.getDefault(),"%.2f%%",ValoreDaConvertire):String.format(Locale.getDefault(),"%.2f",ValoreDaConvertire);
        else if (CifraDecimaleSelezionata==3)
            ValoreDecimaleFinale=IsPercento?String.format(Locale.getDefault(),"%.3f%%",ValoreDaConvertire):String.format(Locale.getDefault(),"%.3f",ValoreDaConvertire);
        else if (CifraDecimaleSelezionata==4)
            ValoreDecimaleFinale=IsPercento?String.format(Locale.getDefault(),"%.4f%%",ValoreDaConvertire):String.format(Locale.getDefault(),"%.4f",ValoreDaConvertire);
        else if (CifraDecimaleSelezionata==5)
            ValoreDecimaleFinale=IsPercento?String.format(Locale.getDefault(),"%.5f%%",ValoreDaConvertire):String.format(Locale.getDefault(),"%.5f",ValoreDaConvertire);
        else if (CifraDecimaleSelezionata==6)
            ValoreDecimaleFinale=IsPercento?String.format(Locale.getDefault(),"%.6f%%",ValoreDaConvertire):String.format(Locale.getDefault(),"%.6f",ValoreDaConvertire);
        else
            ValoreDecimaleFinale=IsPercento?String.format(Locale.getDefault(),"%.2f%%",ValoreDaConvertire):String.format(Locale.getDefault(),"%.2f",ValoreDaConvertire);

        return ValoreDecimaleFinale;
    }

}
