/*
 * Shows the current archive's transactions that match a saved search, with their count and their
 * income, expense and balance totals. It also lets the user change the search, export the shown
 * list to PDF or Excel, delete that list, or open one item. onViewCreated rebuilds the search in
 * ricerca from shared preferences. RecuperaDatiRicerca then drops stored counterpart, account and
 * category ids that no longer exist, and HttpRequestTransazioniList loads the matching list into
 * transazioni, which export and delete later read. The search dialog fills its three dropdowns
 * through their own loaders, and its confirm button writes the new criteria into both ricerca and
 * preferences before reloading. Every worker runs its model call on a new plain thread, posts back
 * with runOnUiThread and skips the UI work once the fragment is no longer added.
 */
package com.fenbelia.primanotacloud.ui.Transazioni;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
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
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.core.view.MenuProvider;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.fenbelia.primanotacloud.Model.GlobalUtility;
import com.fenbelia.primanotacloud.Model.LoadingDialog;
import com.fenbelia.primanotacloud.Model.VM_Anagrafica;
import com.fenbelia.primanotacloud.Model.VM_AnagraficaModel;
import com.fenbelia.primanotacloud.Model.VM_Conti;
import com.fenbelia.primanotacloud.Model.VM_ContiModel;
import com.fenbelia.primanotacloud.Model.VM_Ricerca;
import com.fenbelia.primanotacloud.Model.VM_Transazioni;
import com.fenbelia.primanotacloud.Model.VM_TransazioniCategorie;
import com.fenbelia.primanotacloud.Model.VM_TransazioniCategorieModel;
import com.fenbelia.primanotacloud.Model.VM_TransazioniListAdapter;
import com.fenbelia.primanotacloud.Model.VM_TransazioniModel;
import com.fenbelia.primanotacloud.PrimaNota;
import com.fenbelia.primanotacloud.R;

import java.io.File;
import java.math.BigDecimal;
import java.text.DateFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Holds two pieces of state shared by all the workers below: ricerca, the search criteria, and
 * transazioni, the list last loaded with them.
 */
public class FragmentTransazioni extends Fragment {
    // OGGETTI
    private Activity mActivity;
    /**
     * Context kept from onAttach; dialogs, adapters and toasts are built on it.
     */
    private Context mContext;
    /**
     * Root view inflated in onCreateView; onViewCreated looks up the list, progress bar and total
     * labels inside it.
     */
    private View myFragmentView;

    ListView lv_transazioni;
    ProgressBar pb_progress;
    /**
     * These three progress bars live inside the search dialog's layout and are assigned only in
     * MostraRicerca, so the dropdown loaders that show them must run after that method has bound
     * them.
     */
    ProgressBar pb_anagrafiche;
    ProgressBar pb_categorie;
    ProgressBar pb_conti;
    /**
     * Shows the chosen period; each list load rewrites it from ricerca when it finishes.
     */
    TextView tv_periodo_selezionato;
    TextView tv_totale_transazioni;
    TextView tv_totale_entrate;
    TextView tv_totale_uscite;
    TextView tv_totale_saldo;

    // OGGETTI PER LA GESIONE DELLA RICERCA
    VM_Ricerca ricerca;
    /**
     * Static because the static nested date picker classes have no outer instance and reach these
     * text views through the class; MostraRicerca rebinds them each time it inflates a new dialog.
     */
    private static TextView tv_data_dal;
    private static TextView tv_data_al;
    /**
     * The three dropdowns of the search dialog, null until the dialog first opens; the loaders
     * check for null before setting an adapter.
     */
    private AutoCompleteTextView sp_controparte;
    private AutoCompleteTextView sp_conto;
    private AutoCompleteTextView sp_categoria;
    private EditText et_operazione;

    // OGGETTI PER LA GESTIONE DEL RADIOBUTTON
    private RadioButton rb_oggi;
    private RadioButton rb_settimana_corrente;
    private RadioButton rb_mese_corrente;
    private RadioButton rb_ultimi_30_giorni;
    private RadioButton rb_mese_scorso;
    private RadioButton rb_ultimo_semestre;
    private RadioButton rb_anno_corrente;
    private RadioButton rb_anno_scorso;
    private RadioButton rb_tutto;
    private RadioButton rb_periodo_personalizzato;

    // OGGETTI PER LA GESTIONE DELLE SHARED PREFERENCE
    SharedPreferences sharedPref;
    SharedPreferences.Editor editor;

    // OGGETTI PER LA GESTIONE DELLE TRANSAZIONI
    private List<VM_Transazioni> transazioni = new ArrayList<>();

    /**
     * Fragments are re-created by the framework through a public no-argument constructor, so none
     * of the state is passed in here.
     */
    public FragmentTransazioni() {
        // Required empty public constructor
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        mContext = context;
        mActivity = getActivity();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        myFragmentView = inflater.inflate(R.layout.fragment_transazioni, container, false);
        return myFragmentView;
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The host must be a PrimaNota; another activity type makes this cast throw.
        PrimaNota activity = (PrimaNota) mActivity;

        if (activity != null && activity.getSupportActionBar() != null)
            activity.getSupportActionBar().setTitle(R.string.frag_title_transazioni);

        // Setup Menu
        SetupMenu();

        // These views belong to the fragment layout, unlike the dialog views bound in
        // MostraRicerca.
        pb_progress = myFragmentView.findViewById(R.id.pb_progress);
        tv_periodo_selezionato = myFragmentView.findViewById(R.id.tv_periodo_selezionato);
        lv_transazioni = myFragmentView.findViewById(R.id.lv_transazioni);
        tv_totale_transazioni = myFragmentView.findViewById(R.id.tv_totale_transazioni);
        tv_totale_entrate = myFragmentView.findViewById(R.id.tv_totale_entrate);
        tv_totale_uscite = myFragmentView.findViewById(R.id.tv_totale_uscite);
        tv_totale_saldo = myFragmentView.findViewById(R.id.tv_totale_saldo);

        // Blank until the first list load writes the period label.
        tv_periodo_selezionato.setText("");

        // Every filter key has a default: an empty string for period, dates and text, and 0 for
        // the ids, which matches the id 0 of the "select" placeholder added by the dropdown
        // loaders.
        sharedPref = GlobalUtility.SecureSharedPreference(getContext(), true);
        editor = sharedPref.edit();
        String filtro_periodo = sharedPref.getString("filtro_periodo", "");
        String filtro_dataDal = sharedPref.getString("filtro_dataDal", "");
        String filtro_dataAl = sharedPref.getString("filtro_dataAl", "");
        String filtro_operazione = sharedPref.getString("filtro_operazione", "");
        int filtro_anagrafica = sharedPref.getInt("filtro_anagrafica", 0);
        int filtro_conto = sharedPref.getInt("filtro_conto", 0);
        int filtro_categoria = sharedPref.getInt("filtro_categoria", 0);

        // A fresh search object per view; the archive id comes from GlobalUtility.IdArchivio.
        ricerca = new VM_Ricerca();
        ricerca.setId_archivio(GlobalUtility.IdArchivio);

        // No stored period means the default of the last 30 days up to now, time of day kept; for
        // example the 5th of a month whose previous month has 30 days starts on the 5th of that
        // previous month.
        if (GlobalUtility.IsNullOrEmpty(filtro_periodo)) {
            ricerca.setFiltro("ultimi_30_giorni");
            Calendar today = Calendar.getInstance();
            Date data_al = today.getTime();
            today.add(Calendar.DAY_OF_MONTH, -30);
            Date data_dal = today.getTime();
            ricerca.setStart(data_dal);
            ricerca.setEnd(data_al);
        } else {
            ricerca.setFiltro(filtro_periodo);

            // "tutto" is stored without dates, so it maps to null start and end, which
            // formatPeriodoSelezionato prints as the whole period.
            if (filtro_periodo.equals("tutto")) {
                ricerca.setStart(null);
                ricerca.setEnd(null);
            } else {
                // Stored dates are the text written by the confirm button with the SHORT
                // default-locale format, turned back into dates by
                // GlobalUtility.getDateLocalFromString.
                ricerca.setStart(GlobalUtility.getDateLocalFromString(filtro_dataDal));
                ricerca.setEnd(GlobalUtility.getDateLocalFromString(filtro_dataAl));
            }
        }

        // After this ricerca's operation text is never null; an absent value becomes an empty
        // string.
        if (GlobalUtility.IsNullOrEmpty(filtro_operazione))
            ricerca.setOperazione("");
        else
            ricerca.setOperazione(filtro_operazione);

        // Rileggo i dati per verificare se esistono ancora
        new RecuperaDatiRicerca(filtro_anagrafica, filtro_conto, filtro_categoria).StartThread();
    }

    /**
     * Registers the options menu against the view lifecycle owner, so the provider is removed
     * automatically when this fragment's view is destroyed.
     */
    private void SetupMenu() {
        requireActivity().addMenuProvider(new MenuProvider() {
            // Clearing first drops any items already in the menu, so only this fragment's entries
            // are shown after inflation.
            @Override
            public void onCreateMenu(Menu menu, MenuInflater menuInflater) {
                // Clear all menu items to inflate again!!!!!!!
                menu.clear();
                // Add menu items here
                menuInflater.inflate(R.menu.fragment_menu_transazioni, menu);
            }

            // Returns true for the four entries it handles and false otherwise, letting other menu
            // handlers see unknown items; the isAdded guard stops any action once the fragment is
            // detached.
            @Override
            public boolean onMenuItemSelected(MenuItem menuItem) {
                // Validate and handle the selected menu item
                if (!isAdded())
                    // Fragment not attached to an Activity
                    return false;

                if (menuItem.getItemId() == R.id.menu_stampa) {
                    // Stampa le transazioni
                    EsportaDati();

                    return true;
                } else if (menuItem.getItemId() == R.id.menu_aggiungi) {
                    // Opens the add screen in place of this fragment. With the back stack
                    // disallowed, Back does not come here; a new instance of this fragment
                    // restores its search from preferences instead.
                    FragmentTransaction transaction = getParentFragmentManager().beginTransaction();
                    transaction.setReorderingAllowed(true);
                    // Replace whatever is in the fragment_container view with this fragment,
                    // and add the transaction to the back stack
                    transaction.setCustomAnimations(android.R.animator.fade_in, android.R.animator.fade_out);
                    transaction.replace(R.id.nav_host_fragment, new FragmentTransazioniAggiungi());
                    transaction.disallowAddToBackStack(); // per evitare di tornare indietro con il tasto back
                    transaction.commit();

                    return true;
                } else if (menuItem.getItemId() == R.id.menu_periodo) {
                    // Mostra form di ricerca
                    MostraRicerca();

                    return true;
                } else if (menuItem.getItemId() == R.id.menu_elimina) {
                    EliminaTransazioni();

                    return true;
                }

                return false;
            }
        }, getViewLifecycleOwner());
    }

    //region VISUALIZZA DATI
    private void VisualizzaDati(){
        // Starts the list load with the current ricerca; an exception thrown while starting it is
        // only printed.
        try {
            new HttpRequestTransazioniList().StartThread();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    //endregion

    //region ESPORTA DATI
    private void EsportaDati() {
        // Creo l'oggetto Dialog con all'interno inflate la vista SelezionaStampa
        View key_view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_stampa, null);
        // The export dialog offers two buttons; each dismisses the dialog first and then starts
        // its own export worker on the current transazioni.
        AlertDialog.Builder key_dialog = new AlertDialog.Builder(mContext);
        // Touching outside closes the dialog without exporting.
        key_dialog.setCancelable(true); // Imposta il tocco fuori dalla dialog per chiuderla
        key_dialog.setView(key_view);

        AlertDialog alert_dialog = key_dialog.create();
        alert_dialog.show();

        // Both buttons come from the dialog_stampa layout, so that layout must contain these ids
        // or the listeners below fail on null.
        Button btn_stampa_pdf = key_view.findViewById(R.id.btn_stampa_pdf);
        Button btn_stampa_excel = key_view.findViewById(R.id.btn_stampa_excel);

        btn_stampa_pdf.setOnClickListener(v -> {
            try {
                // Chiudo la dialog
                alert_dialog.dismiss();

                // Stampa PDF
                new HttpStampaPDF().StartThread();
            } catch (Exception e) {
                e.printStackTrace();
            }
        });

        btn_stampa_excel.setOnClickListener(v -> {
            try {
                // Chiudo la dialog
                alert_dialog.dismiss();

                // Stampa EXCEL
                new HttpStampaEXCEL().StartThread();
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }

    /**
     * Builds a PDF of the loaded list on a worker thread, then opens it in an app chosen by the
     * user. The same fixed filename is passed to StampaPdf on every export.
     */
    private class HttpStampaPDF {
        private LoadingDialog dialog;
        private File file;
        private final String filename = "PrimaNotaCloud.pdf";

        /**
         * The loading dialog shows before the thread starts. The UI callback dismisses it, then
         * shows either an empty-list toast, a permission request or the viewer chooser.
         */
        public void StartThread() {
            dialog = new LoadingDialog(mContext);
            dialog.startLoading();

            new Thread(() -> {
                // No file is built for an empty list, so file stays null and the UI callback
                // reports the empty list instead.
                if (transazioni.size() > 0) {
                    file = new VM_TransazioniModel().StampaPdf(transazioni, filename, getContext());
                }

                // The isAdded check comes before anything that needs the fragment's context or
                // resources.
                mActivity.runOnUiThread(() -> {
                    if (!isAdded()) return;
                    dialog.dismissDialog();

                    // An empty list is reported even though no file was attempted.
                    if (transazioni.size() <= 0) {
                        Toast.makeText(getContext(), "Lista vuota...", Toast.LENGTH_LONG).show();
                        return;
                    }

                    // A missing or zero-length file ends the callback without any message.
                    if (file != null && file.length() > 0) {
                        int REQUEST_CODE = 1;

                        // Up to Android 9, without the permission, the file is not opened. The
                        // user has to export again after granting it. From Android 10 storage is
                        // scoped: the permission is no longer granted for this, and the file
                        // provider shares the file without it.
                        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P && ContextCompat.checkSelfPermission(mActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                            // The toast is shown at the same moment as the request, whatever the
                            // user then answers.
                            ActivityCompat.requestPermissions(mActivity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_CODE);
                            Toast.makeText(mContext, "Hai cliccato sulla voce \"non chiedermelo più\", pertanto devi concedere manualmente le autorizzazioni per l'archiviazione andando nell impostazioni del sistema.", Toast.LENGTH_LONG).show();
                        } else {
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            // The authority must match a FileProvider declared by the app, and the
                            // file must sit in one of its configured paths; otherwise
                            // getUriForFile throws IllegalArgumentException.
                            Uri fileUri = FileProvider.getUriForFile(mActivity, "com.fenbelia.primanotacloud.provider", file);
                            intent.setDataAndType(fileUri, "application/pdf");
                            // setFlags replaces all flags, so the read grant is added after it;
                            // the grant lets the receiving app open the content URI.
                            intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            // No installed viewer raises ActivityNotFoundException, which is only
                            // printed, so the user sees nothing.
                            Intent chooser = Intent.createChooser(intent, "Apri File");

                            try {
                                startActivity(chooser);
                            } catch (ActivityNotFoundException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
            }).start();
        }
    }

    /**
     * Same flow as HttpStampaPDF, but built with StampaExcel under its own fixed filename and
     * opened with the MIME type given below.
     */
    private class HttpStampaEXCEL {
        private LoadingDialog dialog;
        private File file;
        private final String filename = "PrimaNotaCloud.xlsx";

        /**
         * The loading dialog is dismissed only inside the UI callback, after the isAdded check.
         */
        public void StartThread() {
            dialog = new LoadingDialog(mContext);
            dialog.startLoading();

            new Thread(() -> {
                // Reads the shared transazioni from the worker thread; an empty list leaves file
                // null.
                if (transazioni.size() > 0) {
                    file = new VM_TransazioniModel().StampaExcel(transazioni, filename, getContext());
                }

                mActivity.runOnUiThread(() -> {
                    if (!isAdded()) return;
                    dialog.dismissDialog();

                    if (transazioni.size() <= 0) {
                        Toast.makeText(getContext(), "Lista vuota...", Toast.LENGTH_LONG).show();
                        return;
                    }

                    // A null or empty file ends the callback silently, as in the PDF export.
                    if (file != null && file.length() > 0) {
                        int REQUEST_CODE = 1;

                        // Up to Android 9, without the permission, the file is not opened. The
                        // user has to export again after granting it. From Android 10 storage is
                        // scoped: the permission is no longer granted for this, and the file
                        // provider shares the file without it.
                        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P && ContextCompat.checkSelfPermission(mActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                            ActivityCompat.requestPermissions(mActivity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_CODE);
                            Toast.makeText(mContext, "Hai cliccato sulla voce \"non chiedermelo più\", pertanto devi concedere manualmente le autorizzazioni per l'archiviazione andando nell impostazioni del sistema.", Toast.LENGTH_LONG).show();
                        } else {
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            // Needs the same FileProvider authority and configured path as the PDF
                            // export.
                            Uri fileUri = FileProvider.getUriForFile(mActivity, "com.fenbelia.primanotacloud.provider", file);
                            intent.setDataAndType(fileUri, "application/vnd.ms-excel");
                            // The read grant is added after setFlags because setFlags would
                            // otherwise clear it.
                            intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            Intent chooser = Intent.createChooser(intent, "Apri File");

                            try {
                                startActivity(chooser);
                            } catch (ActivityNotFoundException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
            }).start();
        }
    }
    //endregion

    //region RECUPERO DATI
    private void CaricaAnagrafica(int id_anagraficaSel) {
        // CaricaAnagrafica, CaricaCategorie and CaricaConti each start one dropdown loader and
        // only print an exception raised while starting it. They are called from MostraRicerca,
        // after the progress bars are bound.
        try {
            new HttpRequestAnagrafica(id_anagraficaSel).StartThread();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void CaricaCategorie(int id_categoriaSel) {
        try {
            new HttpRequestCategorie(id_categoriaSel).StartThread();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void CaricaConti(int id_contoSel) {
        try {
            new HttpRequestConti(id_contoSel).StartThread();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fills the counterpart dropdown with every registry entry plus a leading placeholder with id
     * 0, then shows the entry whose id equals idAnagraficaSel. An id of 0 therefore shows the
     * placeholder.
     */
    private class HttpRequestAnagrafica {
        private final int idAnagraficaSel;
        private List<VM_Anagrafica> listaAnagrafiche;

        public HttpRequestAnagrafica(int id_anagraficaSel) {
            this.idAnagraficaSel = id_anagraficaSel;
        }

        /**
         * pb_anagrafiche must already be bound by MostraRicerca, or this first line fails with a
         * null pointer.
         */
        public void StartThread() {
            // Visualizzo il progress bar
            pb_anagrafiche.setVisibility(View.VISIBLE);
            // Avvio il thread
            new Thread(() -> {
                // Recupero le anagrafiche
                listaAnagrafiche = new VM_AnagraficaModel().findAll();
                // Invio messaggio al thread principale UI
                mActivity.runOnUiThread(() -> {
                    // Fragment getResources below requires an attached fragment, so this check
                    // must come first.
                    if (!isAdded()) return;
                    // Nascondo il progress
                    pb_anagrafiche.setVisibility(View.INVISIBLE);

                    // A null list is treated as a failed authorisation and handed to
                    // GlobalUtility.AccessoNonAutorizzato; the dropdown is left as it was.
                    if (listaAnagrafiche != null) {
                        // Inserisco l'anagrafica vuota
                        VM_Anagrafica vm_anagrafica = new VM_Anagrafica();
                        vm_anagrafica.setId_anagrafica(0);
                        vm_anagrafica.setId_categoria(0);
                        vm_anagrafica.setDenominazione(getResources().getString(R.string.selezionare_anagrafica));
                        // Inserting at index 0 needs the list returned by findAll to accept
                        // additions.
                        listaAnagrafiche.add(0, vm_anagrafica);

                        // Setto l'array list per l'adapter
                        ArrayAdapter<VM_Anagrafica> lista_anagrafiche = new ArrayAdapter<>(
                                mContext,
                                R.layout.spinner_item,
                                listaAnagrafiche);

                        // The dialog views are assigned in MostraRicerca; the check guards the
                        // case where they are still unbound.
                        if (sp_controparte != null) {
                            // setup the adapter on the spinner
                            lista_anagrafiche.setDropDownViewResource(R.layout.spinner_dropdown);
                            sp_controparte.setAdapter(lista_anagrafiche);

                            // Cerco lo spinner con il valore
                            for (int i = 0; i < lista_anagrafiche.getCount(); i++) {
                                if (lista_anagrafiche.getItem(i).getId_anagrafica() == idAnagraficaSel) {
                                    // The text is the item's toString, which ArrayAdapter also
                                    // shows in the list. Passing false stops setText from
                                    // filtering and popping up the dropdown. An id not found
                                    // leaves the text unchanged.
                                    sp_controparte.setText(lista_anagrafiche.getItem(i).toString(), false);
                                    break;
                                }
                            }
                        }
                    } else {
                        GlobalUtility.AccessoNonAutorizzato(mContext);
                    }
                });
            }).start();
        }
    }

    /**
     * Same pattern for categories: a placeholder with id 0 goes first, and the entry matching
     * idCategoriaSel is shown as the text.
     */
    private class HttpRequestCategorie {
        private final int idCategoriaSel;
        private List<VM_TransazioniCategorie> listaTransazioniCategorie;

        public HttpRequestCategorie(int id_categoriaSel) {
            this.idCategoriaSel = id_categoriaSel;
        }

        /**
         * Requires pb_categorie bound by MostraRicerca.
         */
        public void StartThread() {
            // Visualizzo il progress bar
            pb_categorie.setVisibility(View.VISIBLE);
            // Avvio il thread
            new Thread(() -> {
                // Recupero le categorie
                listaTransazioniCategorie = new VM_TransazioniCategorieModel().findAll();
                // Invio messaggio al thread principale UI
                mActivity.runOnUiThread(() -> {
                    if (!isAdded()) return;
                    // Nascondo il progress
                    pb_categorie.setVisibility(View.INVISIBLE);

                    // A null list goes to AccessoNonAutorizzato instead of filling the dropdown.
                    if (listaTransazioniCategorie != null) {
                        // Inserisco la categoria vuota
                        VM_TransazioniCategorie vm_categoria = new VM_TransazioniCategorie();
                        vm_categoria.setId_categoria(0);
                        vm_categoria.setNome(getResources().getString(R.string.selezionare_categoria));
                        // The placeholder's id 0 is what the confirm button stores when no
                        // category is picked.
                        listaTransazioniCategorie.add(0, vm_categoria);

                        // Setto l'array list per l'adapter
                        ArrayAdapter<VM_TransazioniCategorie> lista_categorie = new ArrayAdapter<>(
                                mContext,
                                R.layout.spinner_item,
                                listaTransazioniCategorie);

                        if (sp_categoria != null) {
                            // setup the adapter on the spinner
                            lista_categorie.setDropDownViewResource(R.layout.spinner_dropdown);
                            sp_categoria.setAdapter(lista_categorie);

                            // Cerco lo spinner con il valore
                            for (int i = 0; i < lista_categorie.getCount(); i++) {
                                if (lista_categorie.getItem(i).getId_categoria() == idCategoriaSel) {
                                    // false keeps the dropdown closed while the matching
                                    // category's text is set.
                                    sp_categoria.setText(lista_categorie.getItem(i).toString(), false);
                                    break;
                                }
                            }
                        }
                    } else {
                        GlobalUtility.AccessoNonAutorizzato(mContext);
                    }
                });
            }).start();
        }
    }

    /**
     * Same pattern for accounts: a placeholder with id 0 goes first, and the entry matching
     * idContoSel is shown.
     */
    private class HttpRequestConti {
        private final int idContoSel;
        private List<VM_Conti> listaConti;

        public HttpRequestConti(int id_contoSel) {
            this.idContoSel = id_contoSel;
        }

        /**
         * Requires pb_conti bound by MostraRicerca.
         */
        public void StartThread() {
            // Visualizzo il progress bar
            pb_conti.setVisibility(View.VISIBLE);
            // Avvio il thread
            new Thread(() -> {
                // Recupero i conti
                listaConti = new VM_ContiModel().findAll();
                // Invio messaggio al thread principale UI
                mActivity.runOnUiThread(() -> {
                    if (!isAdded()) return;
                    // Nascondo il progress
                    pb_conti.setVisibility(View.INVISIBLE);

                    // A null account list is handled as an authorisation failure.
                    if (listaConti != null) {
                        // Inserisco il conto vuoto
                        VM_Conti vm_conto = new VM_Conti();
                        vm_conto.setId_conto(0);
                        vm_conto.setId_categoria(0);
                        vm_conto.setNome(getResources().getString(R.string.selezionare_conto));
                        // The placeholder shares id 0 with "no account filter".
                        listaConti.add(0, vm_conto);

                        // Setto l'array list per l'adapter
                        ArrayAdapter<VM_Conti> lista_conti = new ArrayAdapter<>(
                                mContext,
                                R.layout.spinner_item,
                                listaConti);

                        if (sp_conto != null) {
                            // setup the adapter on the spinner
                            lista_conti.setDropDownViewResource(R.layout.spinner_dropdown);
                            sp_conto.setAdapter(lista_conti);

                            // Cerco lo spinner con il valore
                            for (int i = 0; i < lista_conti.getCount(); i++) {
                                if (lista_conti.getItem(i).getId_conto() == idContoSel) {
                                    // Stops at the first match; with duplicate ids the earlier
                                    // entry wins.
                                    sp_conto.setText(lista_conti.getItem(i).toString(), false);
                                    break;
                                }
                            }
                        }
                    } else {
                        GlobalUtility.AccessoNonAutorizzato(mContext);
                    }
                });
            }).start();
        }
    }
    //endregion

    //region FORM DI RICERCA
    private void MostraRicerca() {
        // Lambdas may only capture effectively final locals, so the three selected ids live in
        // these holders. The dropdown item listeners update them, and the confirm button reads
        // them.
        AtomicInteger idAnagrafica = new AtomicInteger();
        AtomicInteger idCategoria = new AtomicInteger();
        AtomicInteger idConto = new AtomicInteger();

        // Creo l'oggetto Dialog con all'interno inflate la vista Ricerca
        View dialog_key = LayoutInflater.from(getContext()).inflate(R.layout.dialog_ricerca, null);
        // The group's check-change listener below disables the date fields on every change of
        // period.
        RadioGroup radio_group = dialog_key.findViewById(R.id.rb_ragio_group);

        // Rebinding the fields makes the loaders, date pickers and confirm button work on this
        // dialog's views rather than an earlier one's.
        rb_oggi = dialog_key.findViewById(R.id.rb_oggi);
        rb_settimana_corrente = dialog_key.findViewById(R.id.rb_settimana_corrente);
        rb_mese_corrente = dialog_key.findViewById(R.id.rb_mese_corrente);
        rb_ultimi_30_giorni = dialog_key.findViewById(R.id.rb_ultimi_30_giorni);
        rb_mese_scorso = dialog_key.findViewById(R.id.rb_mese_scorso);
        rb_ultimo_semestre = dialog_key.findViewById(R.id.rb_ultimo_semestre);
        rb_anno_corrente = dialog_key.findViewById(R.id.rb_anno_corrente);
        rb_anno_scorso = dialog_key.findViewById(R.id.rb_anno_scorso);
        rb_tutto = dialog_key.findViewById(R.id.rb_tutto);
        rb_periodo_personalizzato = dialog_key.findViewById(R.id.rb_periodo_personalizzato);
        tv_data_dal = dialog_key.findViewById(R.id.et_data_dal);
        tv_data_al = dialog_key.findViewById(R.id.et_data_al);
        et_operazione = dialog_key.findViewById(R.id.et_operazione);
        sp_controparte = dialog_key.findViewById(R.id.sp_controparte);
        sp_categoria = dialog_key.findViewById(R.id.sp_categoria);
        sp_conto = dialog_key.findViewById(R.id.sp_conto);

        Button btn_visualizza = dialog_key.findViewById(R.id.btn_visualizza);
        Button btn_chiudi = dialog_key.findViewById(R.id.btn_chiudi);
        Button btn_reimposta = dialog_key.findViewById(R.id.btn_reimposta);

        // These must be assigned before the Carica calls below, whose loaders show them at once.
        pb_anagrafiche = dialog_key.findViewById(R.id.pb_anagrafiche);
        pb_categorie = dialog_key.findViewById(R.id.pb_categorie);
        pb_conti = dialog_key.findViewById(R.id.pb_conti);

        // The date fields default to today and stay disabled, except under the custom period.
        tv_data_dal.setText(GlobalUtility.getDateLocalFromDate(new Date()));
        tv_data_al.setText(GlobalUtility.getDateLocalFromDate(new Date()));
        tv_data_dal.setEnabled(false);
        tv_data_al.setEnabled(false);

        AlertDialog.Builder key_dialog = new AlertDialog.Builder(mContext);
        key_dialog.setCancelable(true); // Imposta il tocco fuori dalla dialog per chiuderla
        key_dialog.setView(dialog_key);

        // The dialog is shown before the dropdown loaders start, so their progress bars are
        // visible while they run.
        AlertDialog alert_dialog = key_dialog.create();
        alert_dialog.show();

        // Recupero il periodo esistente nella ricerca
        String periodo_ricerca = ricerca.getFiltro();
        // Recupero il testo riferito all'operazione
        String operazione_ricerca = ricerca.getOperazione();

        // Controllo se le date sono a null e in tal caso le imposto a data attuale
        if(ricerca.getStart() == null || ricerca.getEnd() == null) {
            // Fills ricerca's own null dates, as left by "tutto", with now so that both can be
            // formatted below; they are displayed only for the custom period.
            ricerca.setStart(new Date());
            ricerca.setEnd(new Date());
        }

        // Recupero le date in testo
        String str_data_dal = GlobalUtility.getDateLocalFromDate(ricerca.getStart());
        String str_data_al = GlobalUtility.getDateLocalFromDate(ricerca.getEnd());

        // Recupero gli id anagrafica categoria e conto esistenti nella ricerca
        idAnagrafica.set(ricerca.getId_anagrafica());
        // The dialog starts from the ids in ricerca, which RecuperaDatiRicerca has already checked
        // against the current lists.
        idCategoria.set(ricerca.getId_categoria());
        idConto.set(ricerca.getId_conto());

        // Imposto il radio button in base ai valori recuperati in precedenza
        switch (periodo_ricerca) {
            // Checks the radio matching the saved period; an unknown value leaves none checked.
            // Only the custom period also enables and fills the two date fields with ricerca's
            // dates.
            case "oggi":
                rb_oggi.setChecked(true);
                break;
            case "settimana_corrente":
                rb_settimana_corrente.setChecked(true);
                break;
            case "mese_corrente":
                rb_mese_corrente.setChecked(true);
                break;
            case "ultimi_30_giorni":
                rb_ultimi_30_giorni.setChecked(true);
                break;
            case "mese_scorso":
                rb_mese_scorso.setChecked(true);
                break;
            case "ultimo_semestre":
                rb_ultimo_semestre.setChecked(true);
                break;
            case "anno_corrente":
                rb_anno_corrente.setChecked(true);
                break;
            case "anno_scorso":
                rb_anno_scorso.setChecked(true);
                break;
            case "tutto":
                rb_tutto.setChecked(true);
                break;
            // This is the only case that overwrites the today defaults with the stored dates.
            case "periodo_personalizzato":
                rb_periodo_personalizzato.setChecked(true);
                tv_data_dal.setEnabled(true);
                tv_data_al.setEnabled(true);
                tv_data_dal.setText(str_data_dal);
                tv_data_al.setText(str_data_al);
                break;
        }

        // Imposto il valore dell'operazione
        et_operazione.setText(operazione_ricerca);

        // Carico le anagrafiche
        CaricaAnagrafica(idAnagrafica.get());

        // Carico le categorie
        CaricaCategorie(idCategoria.get());

        // Carico i conti
        CaricaConti(idConto.get());

        // Opens the "from" picker; its result reaches the field through the static tv_data_dal.
        tv_data_dal.setOnClickListener(v -> {
            FragmentManager fragmentManager = getParentFragmentManager();

            datePickerDataDal datePicker = new datePickerDataDal();
            datePicker.show(fragmentManager, "Scegliere la data");
        });

        // Opens the "to" picker; its result goes to the static tv_data_al.
        tv_data_al.setOnClickListener(v -> {
            FragmentManager fragmentManager = getParentFragmentManager();

            datePickerDataAl datePicker = new datePickerDataAl();
            datePicker.show(fragmentManager, "Scegliere la data");
        });

        // Clicking the custom radio first fires this check-change listener and then its click
        // listener, so the date fields end enabled only in that case.
        radio_group.setOnCheckedChangeListener((group, checkedId) -> {
            tv_data_dal.setEnabled(false);
            tv_data_al.setEnabled(false);
        });

        // Also runs when the custom radio is already checked, which keeps the fields enabled.
        rb_periodo_personalizzato.setOnClickListener(v -> {
            tv_data_dal.setEnabled(true);
            tv_data_al.setEnabled(true);
        });

        // Only picking an item changes the id. Typing text without choosing an entry keeps the
        // previous id.
        sp_controparte.setOnItemClickListener((parent, view, position, id) -> {
            VM_Anagrafica vm_anagrafica = (VM_Anagrafica) parent.getAdapter().getItem(position);
            idAnagrafica.set(vm_anagrafica.getId_anagrafica());
        });

        // Hides the soft keyboard on click and on focus change, so the dropdown behaves as a
        // picker rather than a text input.
        sp_controparte.setOnClickListener(v -> GlobalUtility.hideSoftKeyboardByView(v, mContext));

        sp_controparte.setOnFocusChangeListener((v, hasFocus) -> GlobalUtility.hideSoftKeyboardByView(v, mContext));

        sp_categoria.setOnItemClickListener((parent, view, position, id) -> {
            VM_TransazioniCategorie vm_categoria = (VM_TransazioniCategorie) parent.getAdapter().getItem(position);
            idCategoria.set(vm_categoria.getId_categoria());
        });

        sp_categoria.setOnClickListener(v -> GlobalUtility.hideSoftKeyboardByView(v, mContext));

        sp_categoria.setOnFocusChangeListener((v, hasFocus) -> GlobalUtility.hideSoftKeyboardByView(v, mContext));

        sp_conto.setOnItemClickListener((parent, view, position, id) -> {
            VM_Conti vm_conto = (VM_Conti) parent.getAdapter().getItem(position);
            idConto.set(vm_conto.getId_conto());
        });

        sp_conto.setOnClickListener(v -> GlobalUtility.hideSoftKeyboardByView(v, mContext));

        sp_conto.setOnFocusChangeListener((v, hasFocus) -> GlobalUtility.hideSoftKeyboardByView(v, mContext));

        // Computes start and end for the checked period, saves period, dates, text and ids to
        // preferences, copies text and ids into ricerca, then reloads the list and closes the
        // dialog.
        btn_visualizza.setOnClickListener(v -> {
            // Default bounds of now, used by the custom branch when a field is empty or
            // unparsable, and by the "tutto" label.
            Date dataDal = new Date();
            Date dataAl = new Date();

            // Start and end are both the current moment with its time of day.
            if (rb_oggi.isChecked()) {
                Date today_start = new Date();
                Date today_end = new Date();

                ricerca.setFiltro("oggi");
                ricerca.setStart(today_start);
                ricerca.setEnd(today_end);
                tv_periodo_selezionato.setText(formatPeriodoSelezionato(today_start, today_end));
            } else if (rb_settimana_corrente.isChecked()) {
                Calendar calendar = Calendar.getInstance();
                // DAY_OF_WEEK's actual minimum is 1 (Sunday), so +1 selects Monday of the
                // calendar's current week, whose first day depends on the locale. On a Wednesday
                // in a Monday-first locale the start is two days earlier; on a Sunday in a
                // Sunday-first locale it is the next day. The end is six days later.
                calendar.set(Calendar.DAY_OF_WEEK, calendar.getActualMinimum(Calendar.DAY_OF_WEEK) + 1);
                Date data_dal = calendar.getTime();
                calendar.add(Calendar.DAY_OF_MONTH, 6);
                Date data_al = calendar.getTime();

                ricerca.setFiltro("settimana_corrente");
                ricerca.setStart(data_dal);
                ricerca.setEnd(data_al);
                tv_periodo_selezionato.setText(formatPeriodoSelezionato(data_dal, data_al));
            } else if (rb_mese_corrente.isChecked()) {
                Calendar calendar = Calendar.getInstance();
                // From the first to the last day of this month, time of day kept; February in a
                // non-leap year gives 1 to 28.
                calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMinimum(Calendar.DAY_OF_MONTH));
                Date data_dal = calendar.getTime();
                calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
                Date data_al = calendar.getTime();

                ricerca.setFiltro("mese_corrente");
                ricerca.setStart(data_dal);
                ricerca.setEnd(data_al);
                tv_periodo_selezionato.setText(formatPeriodoSelezionato(data_dal, data_al));
            } else if (rb_ultimi_30_giorni.isChecked()) {
                Calendar calendar_dal = Calendar.getInstance();
                // End is now and start is exactly 30 days earlier, matching the default in
                // onViewCreated.
                Date data_al = calendar_dal.getTime();
                calendar_dal.add(Calendar.DAY_OF_MONTH, -30);
                Date data_dal = calendar_dal.getTime();

                ricerca.setFiltro("ultimi_30_giorni");
                ricerca.setStart(data_dal);
                ricerca.setEnd(data_al);
                tv_periodo_selezionato.setText(formatPeriodoSelezionato(data_dal, data_al));
            } else if (rb_mese_scorso.isChecked()) {
                Calendar calendar_dal = Calendar.getInstance();
                // Calendar.add clamps the day, so on the 31st with a 30-day previous month it
                // lands on the 30th before day 1 is set. The end is that month's actual last day,
                // here the 30th.
                calendar_dal.add(Calendar.MONTH, -1);
                calendar_dal.set(Calendar.DAY_OF_MONTH, 1);
                Date data_dal = calendar_dal.getTime();
                calendar_dal.set(Calendar.DAY_OF_MONTH, calendar_dal.getActualMaximum(Calendar.DAY_OF_MONTH));
                Date data_al = calendar_dal.getTime();

                ricerca.setFiltro("mese_scorso");
                ricerca.setStart(data_dal);
                ricerca.setEnd(data_al);
                tv_periodo_selezionato.setText(formatPeriodoSelezionato(data_dal, data_al));
            } else if (rb_ultimo_semestre.isChecked()) {
                Calendar calendar_dal = Calendar.getInstance();
                // The end comes from adding six months back, not from reading now, so clamping
                // carries over. On the 31st of a month six months after February, the start is
                // February's last day and the end is the 28th or 29th.
                calendar_dal.add(Calendar.MONTH, -6);
                Date data_dal = calendar_dal.getTime();
                calendar_dal.add(Calendar.MONTH, 6);
                Date data_al = calendar_dal.getTime();

                ricerca.setFiltro("ultimo_semestre");
                ricerca.setStart(data_dal);
                ricerca.setEnd(data_al);
                tv_periodo_selezionato.setText(formatPeriodoSelezionato(data_dal, data_al));
            } else if (rb_anno_corrente.isChecked()) {
                Calendar calendar_dal = Calendar.getInstance();
                // Day 1 of the year plus 12 months minus one day gives the last day of the same
                // year, time of day kept.
                calendar_dal.set(Calendar.DAY_OF_YEAR, 1);
                Date data_dal = calendar_dal.getTime();
                calendar_dal.add(Calendar.MONTH, 12);
                calendar_dal.add(Calendar.DAY_OF_MONTH, -1);
                Date data_al = calendar_dal.getTime();

                ricerca.setFiltro("anno_corrente");
                ricerca.setStart(data_dal);
                ricerca.setEnd(data_al);
                tv_periodo_selezionato.setText(formatPeriodoSelezionato(data_dal, data_al));
            } else if (rb_anno_scorso.isChecked()) {
                Calendar calendar_dal = Calendar.getInstance();
                // After the year step the calendar can sit on a different day of the year, so day
                // 1 is set again before adding 12 months and going back one day to reach the
                // previous year's last day.
                calendar_dal.set(Calendar.DAY_OF_YEAR, 1);
                calendar_dal.add(Calendar.YEAR, -1);
                calendar_dal.set(Calendar.DAY_OF_YEAR, 1);
                Date data_dal = calendar_dal.getTime();
                calendar_dal.add(Calendar.MONTH, 12);
                calendar_dal.add(Calendar.DAY_OF_MONTH, -1);
                Date data_al = calendar_dal.getTime();

                ricerca.setFiltro("anno_scorso");
                ricerca.setStart(data_dal);
                ricerca.setEnd(data_al);
                tv_periodo_selezionato.setText(formatPeriodoSelezionato(data_dal, data_al));
            } else if (rb_tutto.isChecked()) {
                // Null bounds mean no date limit; the list load later rewrites the label from
                // these nulls as the whole period.
                ricerca.setFiltro("tutto");
                ricerca.setStart(null);
                ricerca.setEnd(null);
                tv_periodo_selezionato.setText(formatPeriodoSelezionato(dataDal, dataAl));
            } else if (rb_periodo_personalizzato.isChecked()) {
                // Parses the fields with the SHORT default-locale format; text that fails to parse
                // falls back to now.
                DateFormat dateFormat = DateFormat.getDateInstance(DateFormat.SHORT, Locale.getDefault());

                // An empty field keeps the default of now.
                if (!GlobalUtility.IsNullOrEmpty(String.valueOf(tv_data_dal.getText()))) {
                    try {
                        dataDal = dateFormat.parse(String.valueOf(tv_data_dal.getText()));
                    } catch (ParseException e) {
                        dataDal = new Date();
                        e.printStackTrace();
                    }
                }

                if (!GlobalUtility.IsNullOrEmpty(String.valueOf(tv_data_al.getText()))) {
                    try {
                        dataAl = dateFormat.parse(String.valueOf(tv_data_al.getText()));
                    } catch (ParseException e) {
                        dataAl = new Date();
                        e.printStackTrace();
                    }
                }

                // A start later than the end moves the end onto the start, so "from the 10th to
                // the 5th" becomes the 10th to the 10th.
                if (dataDal != null && dataAl != null) {
                    if (dataDal.getTime() > dataAl.getTime())
                        dataAl = dataDal;
                }

                ricerca.setFiltro("periodo_personalizzato");
                ricerca.setStart(dataDal);
                ricerca.setEnd(dataAl);
                tv_periodo_selezionato.setText(formatPeriodoSelezionato(dataDal, dataAl));
            }

            // Scrivo il filtro periodo
            editor.putString("filtro_periodo", ricerca.getFiltro());

            // Scrivo le date
            if(ricerca.getStart() == null && ricerca.getEnd() == null){
                // Putting null removes the key, so onViewCreated later reads an empty string; the
                // "tutto" branch there never parses dates.
                editor.putString("filtro_dataDal", null);
                editor.putString("filtro_dataAl", null);
            } else {
                // Dates are saved as SHORT default-locale text with the time of day dropped;
                // onViewCreated parses them back.
                DateFormat dateFormat = DateFormat.getDateInstance(DateFormat.SHORT, Locale.getDefault());
                editor.putString("filtro_dataDal", dateFormat.format(ricerca.getStart()));
                editor.putString("filtro_dataAl", dateFormat.format(ricerca.getEnd()));
            }

            // Scrivo il filtro operazione
            ricerca.setOperazione(String.valueOf(et_operazione.getText()));
            // The operation text goes to both ricerca and preferences, so the reload and a later
            // fragment instance use the same value.
            editor.putString("filtro_operazione", String.valueOf(et_operazione.getText()));

            // Scrivo l'id anagrafica
            ricerca.setId_anagrafica(idAnagrafica.get());
            // The placeholder's id 0 is stored when nothing is picked, which also means no filter
            // on the next start.
            editor.putInt("filtro_anagrafica", idAnagrafica.get());

            // Scrivo l'id categoria
            ricerca.setId_categoria(idCategoria.get());
            editor.putInt("filtro_categoria", idCategoria.get());

            // Scrivo l'id conto
            ricerca.setId_conto(idConto.get());
            // apply writes asynchronously, but the in-memory preferences change at once, so a new
            // fragment instance reads the new values.
            editor.putInt("filtro_conto", idConto.get());

            // Confermo le impostazioni
            editor.apply();

            // Visualizzo
            VisualizzaDati();

            // Chiudo la dialog
            alert_dialog.dismiss();
        });

        // Closes without touching preferences; only the null dates filled when the dialog opened
        // remain changed in ricerca.
        btn_chiudi.setOnClickListener(v -> alert_dialog.dismiss());

        // Clears the stored filters through GlobalUtility and resets the controls, but leaves
        // ricerca and the dialog as they are. Checking the 30-day radio also disables the date
        // fields through the group listener. The new values apply only when the search is
        // confirmed.
        btn_reimposta.setOnClickListener(v -> {
            // Pulisco i filtri ricerca presenti
            GlobalUtility.pulisciFiltriRicerca(getContext());

            // Reimposto i filtri
            rb_ultimi_30_giorni.setChecked(true);
            et_operazione.setText("");
            idAnagrafica.set(0);
            idCategoria.set(0);
            idConto.set(0);
            CaricaAnagrafica(idAnagrafica.get());
            CaricaCategorie(idCategoria.get());
            CaricaConti(idConto.get());
        });
    }
    //endregion

    //region ELIMINA TRANSAZIONI
    private void EliminaTransazioni() {
        // Deletion covers exactly the list currently loaded, whatever the filter that produced it.
        int numTran = transazioni.size();

        // With nothing loaded, an information dialog is shown instead of a confirmation.
        if (numTran == 0) {
            String msg = getResources().getString(R.string.nessuna_transazione_visualizzata_da_eliminare);
            GlobalUtility.showAlertDialogButtonClicked(getContext(), msg);
        } else {
            String totale = getResources().getString(R.string.totale_transazioni_da_eliminare);
            String seiSicuro = getResources().getString(R.string.siete_sicuri_di_voler_continuare);

            // Not cancelable, so the user must answer Yes or No.
            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
            builder.setCancelable(false);
            builder.setTitle(getResources().getString(R.string.avviso));
            // With 12 loaded items the message reads: totale text, then " 12. ", then the "are you
            // sure" text.
            builder.setMessage(String.format("%s %s. %s", totale, numTran, seiSicuro));

            // The list is reloaded right away here, and the worker reloads it again once the
            // delete returns true.
            builder.setPositiveButton("Sì", (dialogInterface, which) -> {
                try {
                    // Passes the transazioni reference itself; a later load assigns a new list to
                    // the field rather than changing this one.
                    new HttpRequestEliminaTransazioni(transazioni).StartThread();

                    // Ricarico i dati
                    VisualizzaDati();
                } catch (Exception e) {
                    Toast.makeText(getContext(), e.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
                }
            });
            builder.setNegativeButton("No", (dialogInterface, i) -> dialogInterface.cancel());

            AlertDialog alertDialog = builder.create();
            alertDialog.show();
        }
    }

    /**
     * Deletes the given list through the model on a worker thread behind a loading dialog, then
     * reloads the list if the delete succeeded.
     */
    private class HttpRequestEliminaTransazioni {
        private final List<VM_Transazioni> listaTransazioni;
        private LoadingDialog dialog;
        private Boolean result;

        public HttpRequestEliminaTransazioni(List<VM_Transazioni> listaTransazioni ) {
            this.listaTransazioni = listaTransazioni;
        }

        public void StartThread() {
            // Visualizzo il messaggio di attesa
            dialog = new LoadingDialog(getContext());
            dialog.startLoading();

            new Thread(() -> {
                GlobalUtility.TestSleep();

                // Elimino le transazioni dal DB
                result = new VM_TransazioniModel().deleteTransazioni(listaTransazioni);
                mActivity.runOnUiThread(() -> {
                    if (!isAdded()) return;
                    dialog.dismissDialog();
                    // On false the dialog just closes and the shown list stays as loaded.
                    if (result) {
                        // Rileggo i dati
                        VisualizzaDati();
                    }
                });
            }).start();
        }
    }
    //endregion

    //region HTTP REQUEST
    private class HttpRequestTransazioniList {
        /**
         * Each load keeps its own list, which the item click listener below captures.
         */
        private List<VM_Transazioni> listaTransazioni;

        public void StartThread() {
            // Visualizzo il messaggio di attesa
            pb_progress.setVisibility(View.VISIBLE);
            // The progress bar shows before the thread starts and hides in the UI callback.
            new Thread(() -> {
                // Recupero le transazioni in base ai filtri di ricerca
                listaTransazioni = new VM_TransazioniModel().findAll(ricerca);

                mActivity.runOnUiThread(() -> {
                    if (!isAdded()) return;
                    // Rimuovo il messaggio di attesa
                    pb_progress.setVisibility(View.INVISIBLE);
                    // A null result leaves the adapter, totals and transazioni unchanged; only the
                    // period label is rewritten.
                    if (listaTransazioni != null) {
                        // Salvo nel form
                        transazioni = listaTransazioni;
                        // Creo l'oggetto adapter per la listview richiedendolo al model
                        VM_TransazioniListAdapter adapter = new VM_TransazioniListAdapter(listaTransazioni, getContext());
                        lv_transazioni.setAdapter(adapter);

                        // Calcolo il totale delle transazioni
                        BigDecimal entrate = BigDecimal.ZERO;
                        BigDecimal uscite = BigDecimal.ZERO;

                        for (int i = 0; i < listaTransazioni.size(); i++) {
                            VM_Transazioni currentObject = listaTransazioni.get(i);
                            entrate = entrate.add(currentObject.getEntrate());
                            uscite = uscite.add(currentObject.getUscite());
                        }

                        BigDecimal saldo = entrate.subtract(uscite);

                        // Formats as the localised label, a colon and the count, for example ":
                        // 12" after the label text.
                        tv_totale_transazioni.setText(String.format(Locale.getDefault(), "%s: %d", getResources().getString(R.string.numero_transazioni), listaTransazioni.size()));
                        tv_totale_entrate.setText(GlobalUtility.formatCurrency(entrate));
                        tv_totale_uscite.setText(GlobalUtility.formatCurrency(uscite));
                        tv_totale_saldo.setText(GlobalUtility.formatCurrency(saldo));

                        // The position indexes this load's list, which is the one the adapter
                        // shows. The chosen transaction is passed serialized in the arguments
                        // under the key "Transazione".
                        lv_transazioni.setOnItemClickListener((parent, view, position, id) -> {
                            VM_Transazioni currentObject = listaTransazioni.get(position);

                            FragmentTransazioniInfo newFragment = new FragmentTransazioniInfo();
                            Bundle arguments = new Bundle();
                            arguments.putSerializable("Transazione", currentObject);
                            newFragment.setArguments(arguments);

                            FragmentTransaction transaction = getParentFragmentManager().beginTransaction();
                            transaction.setReorderingAllowed(true);
                            // Replace whatever is in the fragment_container view with this fragment,
                            // and add the transaction to the back stack
                            transaction.setCustomAnimations(android.R.animator.fade_in, android.R.animator.fade_out);
                            transaction.replace(R.id.nav_host_fragment, newFragment);
                            // Back does not return here from the detail screen.
                            transaction.disallowAddToBackStack(); // per evitare di tornare indietro con il tasto back
                            transaction.commit();
                        });
                    }

                    // Always runs, so the label reflects ricerca even when the load returned null.
                    tv_periodo_selezionato.setText(formatPeriodoSelezionato(ricerca.getStart(), ricerca.getEnd()));
                });
            }).start();
        }
    }
    //endregion

    //region RECUPERO DATI DALLA RICERCA
    private class RecuperaDatiRicerca {
        /**
         * Ids read from preferences in onViewCreated; a value of 0 means no filter.
         */
        private final int mem_idAnagrafica;
        private final int mem_idConto;
        private final int mem_idCategoria;

        public RecuperaDatiRicerca(int filtro_anagrafica, int filtro_conto, int filtro_categoria) {
            this.mem_idAnagrafica = filtro_anagrafica;
            this.mem_idConto = filtro_conto;
            this.mem_idCategoria = filtro_categoria;
        }

        /**
         * For each of the three lists that loads, the id in ricerca is first reset to 0 and set
         * back only if the stored id still exists. For example, a stored counterpart id 7 survives
         * a list with ids 3 and 7 but becomes 0 for ids 3 and 5. The list load starts from the UI
         * callback, after all three checks have finished.
         */
        public void StartThread() {
            // Visualizzo il progress bar
            pb_progress.setVisibility(View.VISIBLE);
            // Avvio il thread
            new Thread(() -> {
                // An exception stops the remaining checks, but the UI callback below still runs
                // and loads the list.
                try {
                    List<VM_Anagrafica> ListaAnagrafica = new VM_AnagraficaModel().findAll();
                    // A null list leaves ricerca's id as it was when the object was created, not
                    // the stored value.
                    if (ListaAnagrafica != null) {
                        ricerca.setId_anagrafica(0);

                        for (int i = 0; i < ListaAnagrafica.size(); i++) {
                            if (ListaAnagrafica.get(i).getId_anagrafica() == mem_idAnagrafica) {
                                ricerca.setId_anagrafica(mem_idAnagrafica);
                                break;
                            }
                        }
                    }

                    List<VM_Conti> ListaConti = new VM_ContiModel().findAll();
                    if (ListaConti != null) {
                        ricerca.setId_conto(0);

                        for (int i = 0; i < ListaConti.size(); i++) {
                            if (ListaConti.get(i).getId_conto() == mem_idConto) {
                                ricerca.setId_conto(mem_idConto);
                                break;
                            }
                        }
                    }

                    List<VM_TransazioniCategorie> ListaCategorie = new VM_TransazioniCategorieModel().findAll();
                    if (ListaCategorie != null) {
                        ricerca.setId_categoria(0);

                        for (int i = 0; i < ListaCategorie.size(); i++) {
                            if (ListaCategorie.get(i).getId_categoria() == mem_idCategoria) {
                                ricerca.setId_categoria(mem_idCategoria);
                                break;
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Invio messaggio al thread principale UI
                mActivity.runOnUiThread(() -> {
                    // The first list load of the fragment starts here, once the ids have been
                    // checked.
                    if (!isAdded()) return;
                    // Nascondo il progress
                    pb_progress.setVisibility(View.INVISIBLE);
                    // Visualizzo i dati
                    VisualizzaDati();
                });
            }).start();
        }
    }
    //endregion

    //region DATE PICKER FRAGMENT
    public static class datePickerDataDal extends DialogFragment implements DatePickerDialog.OnDateSetListener {

        /**
         * Nested static classes can be re-created by the fragment manager without an outer
         * instance. The picker always opens on today, not on the field's current text.
         */
        @NonNull
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Recuipero la data attuale per utilizzarla come base
            final Calendar data_base = Calendar.getInstance();
            int anno = data_base.get(Calendar.YEAR);
            int mese = data_base.get(Calendar.MONTH);
            int giorno = data_base.get(Calendar.DAY_OF_MONTH);

            // Create a new instance of DatePickerDialog and return it
            return new DatePickerDialog(getActivity(), this, anno, mese, giorno);
        }

        /**
         * DatePicker months start at 0, like Calendar.MONTH, so they are set directly. Hours,
         * minutes and seconds are zeroed before the date is written as text into the field of the
         * most recently opened search dialog.
         */
        @Override
        public void onDateSet(DatePicker view, int year, int month, int day) {
            // Creo la data
            Calendar c = Calendar.getInstance();
            c.set(Calendar.YEAR, year);
            c.set(Calendar.MONTH, month);
            c.set(Calendar.DATE, day);
            c.set(Calendar.HOUR_OF_DAY, 0);
            c.set(Calendar.MINUTE, 0);
            c.set(Calendar.SECOND, 0);


            // Setto in visualizzazione la data in forma testuale
            FragmentTransazioni.tv_data_dal.setText(GlobalUtility.getDateLocalFromDate(c.getTime()));
        }
    }

    /**
     * Same as datePickerDataDal but writes the chosen date into the "to" field.
     */
    public static class datePickerDataAl extends DialogFragment implements DatePickerDialog.OnDateSetListener {

        /**
         * Opens on today regardless of the date already in the field.
         */
        @NonNull
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Recuipero la data attuale per utilizzarla come base
            final Calendar data_base = Calendar.getInstance();
            int anno = data_base.get(Calendar.YEAR);
            int mese = data_base.get(Calendar.MONTH);
            int giorno = data_base.get(Calendar.DAY_OF_MONTH);

            // Create a new instance of DatePickerDialog and return it
            return new DatePickerDialog(getActivity(), this, anno, mese, giorno);
        }

        /**
         * Builds the date at midnight and fills the static tv_data_al of the latest dialog.
         */
        @Override
        public void onDateSet(DatePicker view, int year, int month, int day) {
            // Creo la data
            Calendar c = Calendar.getInstance();
            c.set(Calendar.YEAR, year);
            c.set(Calendar.MONTH, month);
            c.set(Calendar.DATE, day);
            c.set(Calendar.HOUR_OF_DAY, 0);
            c.set(Calendar.MINUTE, 0);
            c.set(Calendar.SECOND, 0);

            // Setto in visualizzazione la data in forma testuale
            FragmentTransazioni.tv_data_al.setText(GlobalUtility.getDateLocalFromDate(c.getTime()));
        }
    }
    //endregion

    private String formatPeriodoSelezionato(Date start, Date end) {
        // Builds the period label from localised strings: the label and the "all" word when both
        // dates are null, otherwise the label, "from", start, "to" and end joined by spaces with a
        // colon after the label.
        String result = "";

        // Only both dates null counts as the whole period; the search code sets start and end
        // together, so one without the other does not arise there.
        if(start == null && end == null) {
            result = String.format("%s: %s", getResources().getString(R.string.periodo), getResources().getString(R.string.tutto));
        } else {
            result = String.format("%s: %s %s %s %s", getResources().getString(R.string.periodo), getResources().getString(R.string.dal), GlobalUtility.getDateLocalFromDate(start), getResources().getString(R.string.al), GlobalUtility.getDateLocalFromDate(end));
        }

        return result;
    }
}
