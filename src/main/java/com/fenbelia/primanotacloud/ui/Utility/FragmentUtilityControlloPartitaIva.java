/*
 * Lets the user pick an EU country code from a dropdown and type a VAT number, then sends both to
 * the VIES checkVat SOAP operation on a worker thread and shows the six returned fields in text
 * views. onViewCreated binds the views, builds the sorted country list and wires the listeners.
 * Picking a country stores its code in CodicePaese, and the verify button reads it from there. The
 * button hands both values to a new CheckVat, which posts the answer back to the UI thread. The
 * options menu's back item swaps this screen for FragmentUtility.
 */
package com.fenbelia.primanotacloud.ui.Utility;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.view.MenuProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.fenbelia.primanotacloud.Model.GlobalUtility;
import com.fenbelia.primanotacloud.Model.LoadingDialog;
import com.fenbelia.primanotacloud.R;
import com.fenbelia.primanotacloud.Utility;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class FragmentUtilityControlloPartitaIva extends Fragment {
    private View myFragmentView;
    private Activity mActivity;
    private Context mContext;

    AutoCompleteTextView sp_paesi;
    EditText et_partita_iva;
    Button btn_verifica;
    TextView tv_prefisso_internazionale, tv_partita_iva, tv_data_di_richiesta, tv_nome, tv_indirizzo, tv_controllo_partita_iva;
    /**
     * Code of the last dropdown pick: null until something is picked and empty after picking the
     * placeholder, so the verify handler treats both as a missing country.
     */
    private String CodicePaese;

    public FragmentUtilityControlloPartitaIva() {
        // Required empty public constructor
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        mContext = context;
        // Kept so the worker thread in CheckVat can post its result with runOnUiThread and the
        // button can hide the keyboard.
        mActivity = getActivity();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        myFragmentView = inflater.inflate(R.layout.fragment_utility_controllo_partita_iva, container, false);
        return myFragmentView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The menu provider is tied to getViewLifecycleOwner, so this call needs the view to exist
        // and the provider is dropped with it.
        SetupMenu();
        SidebarLink(myFragmentView);

        sp_paesi = myFragmentView.findViewById(R.id.spinner_paesi);
        et_partita_iva = myFragmentView.findViewById(R.id.et_vat_number);
        btn_verifica = myFragmentView.findViewById(R.id.btn_verifica);

        tv_prefisso_internazionale = myFragmentView.findViewById(R.id.tv_prefisso_internazionale);
        tv_partita_iva = myFragmentView.findViewById(R.id.tv_partita_iva);
        tv_data_di_richiesta = myFragmentView.findViewById(R.id.tv_data_di_richiesta);
        tv_nome = myFragmentView.findViewById(R.id.tv_nome);
        tv_indirizzo = myFragmentView.findViewById(R.id.tv_indirizzo);
        tv_controllo_partita_iva = myFragmentView.findViewById(R.id.tv_controllo_partita_iva);

        List<Paese> paesi = new ArrayList<>();
        // Placeholder entry with an empty code and a label from resources; picking it leaves
        // CodicePaese empty, so the check is refused.
        paesi.add(new Paese("", getResources().getString(R.string.selezionare)));
        paesi.add(new Paese("AT", "AT-Austria"));
        paesi.add(new Paese("BE", "BE-Belgio"));
        paesi.add(new Paese("BG", "BG-Bulgaria"));
        paesi.add(new Paese("CY", "CY-Cipro"));
        paesi.add(new Paese("CZ", "CZ-Repubblica ceca"));
        paesi.add(new Paese("DE", "DE-Germania"));
        paesi.add(new Paese("DK", "DK-Danimarca"));
        paesi.add(new Paese("EE", "EE-Estonia"));
        paesi.add(new Paese("EL", "EL-Grecia"));
        paesi.add(new Paese("ES", "ES-Spagna"));
        paesi.add(new Paese("FI", "FI-Finlandia"));
        paesi.add(new Paese("FR", "FR-Francia"));
        paesi.add(new Paese("GB", "GB-Regno Unito"));
        paesi.add(new Paese("HR", "HR-Croazia"));
        paesi.add(new Paese("HU", "HU-Ungheria"));
        paesi.add(new Paese("IE", "IE-Irlanda"));
        paesi.add(new Paese("IT", "IT-Italia"));
        paesi.add(new Paese("LT", "LT-Lituania"));
        paesi.add(new Paese("LU", "LU-Lussemburgo"));
        paesi.add(new Paese("LV", "LV-Lettonia"));
        paesi.add(new Paese("MT", "MT-Malta"));
        paesi.add(new Paese("NL", "NL-Paesi Bassi"));
        paesi.add(new Paese("PL", "PL-Polonia"));
        paesi.add(new Paese("PT", "PT-Portogallo"));
        paesi.add(new Paese("RO", "RO-Romania"));
        paesi.add(new Paese("SE", "SE-Svezia"));
        paesi.add(new Paese("SI", "SI-Slovenia"));
        paesi.add(new Paese("SK", "SK-Slovacchia"));
        // sorting di paesi by NomePaese
        paesi.sort(Comparator.comparing(Paese::getNomePaese));

        // ArrayAdapter shows each item's toString, which is the label.
        ArrayAdapter<Paese> adapter = new ArrayAdapter<>(getContext(), R.layout.spinner_item, paesi);
        adapter.setDropDownViewResource(R.layout.spinner_dropdown);
        sp_paesi.setAdapter(adapter);

        // Shows the placeholder label at start; setText is called with filtering off, so the full
        // list stays in the dropdown.
        selectSpinnerValue(sp_paesi, getResources().getString(R.string.selezionare));

        sp_paesi.setOnItemClickListener((parent, view1, position, id) -> {
            // Position indexes the adapter's current, possibly filtered, list, so the item is read
            // from the adapter rather than from paesi.
            Paese paese = (Paese) parent.getAdapter().getItem(position);
            CodicePaese = paese.getCodicePaese();
        });

        // The field works as a picker, so the keyboard is hidden on click and on focus change.
        sp_paesi.setOnClickListener(view1 -> {
            GlobalUtility.hideSoftKeyboardByView(view1, mContext);
        });

        sp_paesi.setOnFocusChangeListener((view1, b) -> {
            GlobalUtility.hideSoftKeyboardByView(view1, mContext);
        });

        btn_verifica.setOnClickListener(view1 -> {
            GlobalUtility.hideSoftKeyboard(mActivity);
            if (GlobalUtility.TestMode) {
                GlobalUtility.showAlertDialogButtonClicked(getContext(), getResources().getString(R.string.acquista_abbonamento));
            } else {
                // No country selected yet counts as an empty field
                String CodicePaese = this.CodicePaese == null ? "" : this.CodicePaese;
                // The text is taken untrimmed, so a number made only of spaces passes the
                // emptiness check below.
                String PartitaIVA = String.valueOf(et_partita_iva.getText());

                if (!CodicePaese.isEmpty() && !PartitaIVA.isEmpty()) {
                    // Each click makes its own CheckVat with its own loading dialog and thread.
                    new CheckVat(CodicePaese, PartitaIVA).StartThread();
                } else {
                    String risposta = getResources().getString(R.string.campi_contrassegnati_asterisco_obbligatori);
                    GlobalUtility.showAlertDialogButtonClicked(getContext(), risposta);
                }
            }
        });
    }

    private void SetupMenu() {
        requireActivity().addMenuProvider(new MenuProvider() {
            @Override
            public void onCreateMenu(@NonNull Menu menu, @NonNull MenuInflater menuInflater) {
                // Clears the items already in the menu before adding this screen's own.
                menu.clear();
                menuInflater.inflate(R.menu.fragment_menu_utility_controllo_partita_iva, menu);
            }

            @Override
            public boolean onMenuItemSelected(@NonNull MenuItem menuItem) {
                // Should the provider be called while this fragment is not added, false leaves
                // the item to others.
                if (!isAdded()) {
                    return false;
                }

                int id = menuItem.getItemId();
                // With a nav host present, its content is replaced by FragmentUtility with a fade
                // and no back stack entry, so Back does not return here; without one, the Utility
                // activity is started and false is returned.
                if (id == R.id.menu_indietro) {
                    Fragment hostFragment = requireActivity().getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment);
                    if (hostFragment != null) {
                        FragmentUtility fragmentUtility = new FragmentUtility();
                        Bundle args = new Bundle();
                        fragmentUtility.setArguments(args);

                        FragmentTransaction transaction = getParentFragmentManager().beginTransaction();
                        transaction.setReorderingAllowed(true);
                        transaction.setCustomAnimations(android.R.animator.fade_in, android.R.animator.fade_out);
                        transaction.replace(R.id.nav_host_fragment, fragmentUtility);
                        transaction.disallowAddToBackStack();
                        transaction.commit();

                        return true;
                    } else {
                        Intent intent = new Intent(mActivity, Utility.class);
                        startActivity(intent);
                    }
                }
                return false;
            }
        }, getViewLifecycleOwner());
    }

    /**
     * Scans the adapter in order, comparing each item's toString with value, and sets the first
     * match as text with filtering off; with no match the text stays as it was.
     */
    public void selectSpinnerValue(AutoCompleteTextView spinner, String value) {
        Adapter adapter = spinner.getAdapter();

        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItem(i).toString().equals(value)) {
                spinner.setText(adapter.getItem(i).toString(), false);
                break;
            }
        }
    }

    /**
     * Either button may be absent from the layout, hence the null checks; LinkMovementMethod makes
     * links in their text respond to taps.
     */
    private void SidebarLink(View view) {
        Button btnSidebarLink1 = view.findViewById(R.id.btn_sidebar_link_1);
        Button btnSidebarLink2 = view.findViewById(R.id.btn_sidebar_link_2);
        if (btnSidebarLink1 != null) {
            btnSidebarLink1.setMovementMethod(LinkMovementMethod.getInstance());
        }
        if (btnSidebarLink2 != null) {
            btnSidebarLink2.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }

    /**
     * One VAT lookup: holds the two inputs and the SOAP settings, and fills the result views when
     * the call returns.
     */
    private class CheckVat {
        private final String[] risposta;
        private final String codicePaese;
        private final String partitaIVA;
        private final String NAMESPACE;
        private final String URL;
        private final String METHOD_NAME;
        private final String SOAP_ACTION;
        private LoadingDialog dialog;

        public CheckVat(String codicePaese, String partitaIVA) {
            // Costruttore
            this.codicePaese = codicePaese;
            this.partitaIVA = partitaIVA;
            // One slot per result view, filled in the same order as the SOAP properties are read.
            risposta = new String[6];
            NAMESPACE = "urn:ec.europa.eu:taxud:vies:services:checkVat:types";
            URL = GlobalUtility.CheckVatSite;
            METHOD_NAME = "checkVat";
            // The request is sent with an empty SOAPAction.
            SOAP_ACTION = "";
        }

        /**
         * The dialog is started on the calling UI thread, the network call runs on a new thread
         * because Android forbids network access on the main thread, and the views are updated
         * back on the UI thread.
         */
        public void StartThread() {
            dialog = new LoadingDialog(getContext());
            dialog.startLoading();

            new Thread(() -> {
                SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);
                request.addProperty("countryCode", codicePaese);
                request.addProperty("vatNumber", partitaIVA);

                SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
                envelope.setOutputSoapObject(request);
                // Makes ksoap2 write the request parameters in the method's namespace.
                envelope.dotNet = true;

                HttpTransportSE httpTransport = new HttpTransportSE(URL);
                try {
                    // A failed call is only logged, so bodyIn stays unset and the toast path below
                    // is taken.
                    httpTransport.call(SOAP_ACTION, envelope);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // A SOAP fault, such as INVALID_INPUT, is no answer to show.
                SoapObject soapObject = envelope.bodyIn instanceof SoapObject ? (SoapObject) envelope.bodyIn : null;
                Log.v("soap", String.valueOf(soapObject));

                mActivity.runOnUiThread(() -> {
                    // The answer can arrive after the fragment is gone; returning here keeps it
                    // from reaching resources or views of a detached fragment.
                    if (!isAdded()) return;
                    dialog.dismissDialog();
                    if (soapObject != null) {
                        // Properties are read by position, in the order country code, number,
                        // request date, validity flag, name and address, which matches the views
                        // set below.
                        risposta[0] = soapObject.getProperty(0).toString();
                        risposta[1] = soapObject.getProperty(1).toString();
                        risposta[2] = soapObject.getProperty(2).toString();
                        // Only the exact string "true" counts as valid; any other value shows the
                        // not-valid text.
                        if (soapObject.getProperty(3).toString().equals("true")) {
                            risposta[3] = getResources().getString(R.string.valida);
                        } else {
                            risposta[3] = getResources().getString(R.string.non_valida);
                        }
                        risposta[4] = soapObject.getProperty(4).toString();
                        risposta[5] = soapObject.getProperty(5).toString();
                        tv_prefisso_internazionale.setText(String.valueOf(risposta[0]));
                        tv_partita_iva.setText(String.valueOf(risposta[1]));
                        tv_data_di_richiesta.setText(String.valueOf(risposta[2]));
                        tv_controllo_partita_iva.setText(String.valueOf(risposta[3]));
                        tv_nome.setText(String.valueOf(risposta[4]));
                        tv_indirizzo.setText(String.valueOf(risposta[5]));
                    }
                    else{
                        // Shown both when the server could not be reached and when it answered
                        // with a fault.
                        Toast.makeText(getContext(), "Impossibile contattare il Server", Toast.LENGTH_LONG).show();
                    }
                });
            }).start();
        }
    }
}
