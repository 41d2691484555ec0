/*
 * Hosts the workspace for the open archive. onCreate builds a navigation list from VOCI and loads
 * the home section on first creation, and the action bar's home button toggles that list. A tap on
 * an entry hides the list and passes the entry's string id to apriVoce, which either starts
 * another activity or hands a new fragment to caricaFragment. caricaFragment then swaps that
 * fragment into nav_host_fragment. VOCI is the single shared table: the list shows its titles and
 * the click handler maps positions back through it.
 */
package com.fenbelia.primanotacloud;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.fenbelia.primanotacloud.Model.GlobalUtility;
import com.fenbelia.primanotacloud.ui.Anagrafica.FragmentAnagrafica;
import com.fenbelia.primanotacloud.ui.Conti.FragmentConti;
import com.fenbelia.primanotacloud.ui.Home.FragmentHome;
import com.fenbelia.primanotacloud.ui.Impostazioni.FragmentImpostazioni;
import com.fenbelia.primanotacloud.ui.Logout.Logout;
import com.fenbelia.primanotacloud.ui.ReportAnagrafica.FragmentReportAnagrafica;
import com.fenbelia.primanotacloud.ui.ReportConti.FragmentReportConti;
import com.fenbelia.primanotacloud.ui.ReportTransazioniCategorie.FragmentReportTransazioniCategorie;
import com.fenbelia.primanotacloud.ui.Transazioni.FragmentTransazioni;
import com.fenbelia.primanotacloud.ui.TransazioniCategorie.FragmentTransazioniCategorie;
import com.fenbelia.primanotacloud.ui.Utility.FragmentUtility;

/**
 * Workspace of the open archive. Sections are fragments in nav_host_fragment; the navigation
 * list opens from the action bar's home button. The options menu belongs to the sections' menu
 * providers.
 */
public class PrimaNota extends AppCompatActivity {

    //Voci di navigazione, nell'ordine della lista
    private static final int[] VOCI = {
            R.string.frag_title_home,
            R.string.frag_title_transazioni,
            R.string.frag_title_anagrafiche,
            R.string.frag_title_categorie,
            R.string.frag_title_conti,
            R.string.frag_title_report_conti,
            R.string.frag_title_report_anagrafica,
            R.string.frag_title_report_transazioni_categorie,
            R.string.frag_title_utility,
            R.string.frag_title_impostazioni,
            R.string.archivi,
            R.string.logout
    };

    /**
     * Kept as a field because both the item click handler and onOptionsItemSelected change its
     * visibility.
     */
    private ListView lv_navigazione;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_prima_nota);

        // The action bar may be absent, so the subtitle and home button are set only when it
        // exists. The subtitle is the archive name held in GlobalUtility.NomeArchivio.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setSubtitle(GlobalUtility.NomeArchivio);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        //region Navigazione
        lv_navigazione = findViewById(R.id.lv_navigazione);
        // Titles are resolved once here in VOCI order, so position i in the list corresponds to
        // VOCI[i]. Adding an entry means adding it to VOCI and adding a branch in apriVoce.
        String[] titoli = new String[VOCI.length];
        for (int i = 0; i < VOCI.length; i++) titoli[i] = getString(VOCI[i]);
        lv_navigazione.setAdapter(new ArrayAdapter<>(this, R.layout.spinner_item, titoli));
        lv_navigazione.setOnItemClickListener((adapterView, view, i, l) -> {
            // The list is hidden before navigating, so it does not stay over the newly loaded
            // section.
            lv_navigazione.setVisibility(View.GONE);
            apriVoce(VOCI[i]);
        });
        //endregion

        //Carica la Home
        if (savedInstanceState == null) caricaFragment(new FragmentHome());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        //Il pulsante home apre e chiude la lista di navigazione
        if (item.getItemId() == android.R.id.home) {
            // Toggles between VISIBLE and GONE; GONE rather than INVISIBLE means the hidden list
            // takes no layout space.
            lv_navigazione.setVisibility(lv_navigazione.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
            return true;
        }

        return false;
    }

    /**
     * Dispatches on the string resource id rather than the list position, so reordering VOCI does
     * not change what an entry does. Any id without its own branch, including frag_title_home,
     * falls through to a fresh FragmentHome.
     */
    private void apriVoce(int voce) {
        if (voce == R.string.archivi) {
            startActivity(new Intent(this, Archivi.class));
            // Finishing ends this workspace, so Back from the archive list does not return to it.
            // The logout branch below does not finish.
            finish();
        } else if (voce == R.string.logout) {
            startActivity(new Intent(this, Logout.class));
        } else if (voce == R.string.frag_title_transazioni) caricaFragment(new FragmentTransazioni());
        else if (voce == R.string.frag_title_anagrafiche) caricaFragment(new FragmentAnagrafica());
        else if (voce == R.string.frag_title_categorie) caricaFragment(new FragmentTransazioniCategorie());
        else if (voce == R.string.frag_title_conti) caricaFragment(new FragmentConti());
        else if (voce == R.string.frag_title_report_conti) caricaFragment(new FragmentReportConti());
        else if (voce == R.string.frag_title_report_anagrafica) caricaFragment(new FragmentReportAnagrafica());
        else if (voce == R.string.frag_title_report_transazioni_categorie) caricaFragment(new FragmentReportTransazioniCategorie());
        else if (voce == R.string.frag_title_utility) caricaFragment(new FragmentUtility());
        else if (voce == R.string.frag_title_impostazioni) caricaFragment(new FragmentImpostazioni());
        else caricaFragment(new FragmentHome());
    }

    private void caricaFragment(Fragment fragment) {
        // Each fragment gets an empty Bundle, so code that reads getArguments() receives an empty
        // bundle rather than null.
        fragment.setArguments(new Bundle());
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.setReorderingAllowed(true);
        fragmentTransaction.setCustomAnimations(android.R.animator.fade_in, android.R.animator.fade_out);
        fragmentTransaction.replace(R.id.nav_host_fragment, fragment);
        // No back-stack entry is kept, so system Back leaves the activity instead of returning to
        // the previous section.
        fragmentTransaction.disallowAddToBackStack();
        // commit is asynchronous and, unlike commitAllowingStateLoss, throws if it is called after
        // the activity state has been saved.
        fragmentTransaction.commit();
    }
}
