/*
 * Shows FragmentUtility in frame_content and supplies the utility_menu options. Its back item
 * returns to Archivi only while that list is the visible fragment.
 */
package com.fenbelia.primanotacloud;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentTransaction;

import com.fenbelia.primanotacloud.ui.Utility.FragmentUtility;

/**
 * Calculators screen opened from Archivi. It hosts FragmentUtility in frame_content.
 */
public class Utility extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_utility);

        //Carica il primo Fragment
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.setReorderingAllowed(true);
        // This transaction runs on every creation, including recreation after a configuration
        // change, so the fragment in frame_content is replaced each time.
        fragmentTransaction.replace(R.id.frame_content, new FragmentUtility());
        fragmentTransaction.commit();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.utility_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // A calculator's own menu_indietro, with the same id, goes back to this list instead.
        boolean lista = getSupportFragmentManager().findFragmentById(R.id.frame_content) instanceof FragmentUtility;
        if (item.getItemId() == R.id.menu_indietro && lista) {
            startActivity(new Intent(this, Archivi.class));
            // finish removes this screen, so Back from Archivi does not reopen it.
            finish();
            return true;
        }

        // Returning false leaves the item, including menu_indietro on a calculator screen, to the
        // next handler.
        return false;
    }
}
