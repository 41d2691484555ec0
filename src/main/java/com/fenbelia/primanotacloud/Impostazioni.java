/*
 * Settings screen. onCreate loads FragmentImpostazioni into frame_content through loadFragment,
 * which replaces the content with a fade and adds no back-stack entry. The back menu item opens
 * Archivi and finishes this activity.
 */
package com.fenbelia.primanotacloud;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.fenbelia.primanotacloud.ui.Impostazioni.FragmentImpostazioni;

public class Impostazioni extends AppCompatActivity {





    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_impostazioni);

        //Carica il primo Fragment
        loadFragment(new FragmentImpostazioni());

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.impostazioni_menu, menu);
        // Returning false from onCreateOptionsMenu keeps the inflated menu from being displayed.
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        if (id == R.id.menu_indietro) {

            final Intent intent = new Intent(Impostazioni.this, Archivi.class);
            Impostazioni.this.startActivity(intent);

            Impostazioni.this.finish();

        }


        // Returns false even for the handled item, so the event also continues through normal menu
        // processing.
        return false;
    }







    /**
     * Load a fragment into the FrameLayout
     *
     * @param fragment the fragment to be loaded
     */
    private void loadFragment(Fragment fragment) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // Reordering lets the fragment manager optimize state changes within this transaction.
        fragmentTransaction.setReorderingAllowed(true);
        fragmentTransaction.setCustomAnimations(
                android.R.animator.fade_in,
                android.R.animator.fade_out);
        fragmentTransaction.replace(R.id.frame_content, fragment);
        // The replace is never recorded on the back stack, so Back leaves the activity instead of
        // undoing the fragment change.
        fragmentTransaction.disallowAddToBackStack();
        // commit schedules the transaction to run later on the main thread rather than running it
        // immediately.
        fragmentTransaction.commit();
    }


}
