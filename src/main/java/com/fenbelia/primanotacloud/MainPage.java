package com.fenbelia.primanotacloud;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;

import com.fenbelia.primanotacloud.Model.GlobalUtility;

import java.util.Date;

/**
 * Start screen. It applies the stored dark-theme choice, skips to Archivi when a stored token is
 * still valid, and otherwise offers login and registration.
 */
public class MainPage extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        SharedPreferences sharedPref = GlobalUtility.SecureSharedPreference(getApplicationContext(), true);

        //Applica il tema scelto in Impostazioni
        String temaScuro = sharedPref.getString("TemaScuro", "");
        if (temaScuro.equals("YES")) AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
        else if (temaScuro.equals("NO")) AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);

        super.onCreate(savedInstanceState);

        //Accesso automatico con il token memorizzato, se non è scaduto
        String tokenAccess = sharedPref.getString("tokenAccess", "");
        String tokenDataScadenza = sharedPref.getString("tokenDataScadenza", "");
        Date scadenza = GlobalUtility.IsNullOrEmpty(tokenDataScadenza) ? null : GlobalUtility.getDateExpireToken(tokenDataScadenza);

        if (!GlobalUtility.IsNullOrEmpty(tokenAccess) && scadenza != null && scadenza.after(new Date())) {
            GlobalUtility.AccessToken = tokenAccess;
            GlobalUtility.TokenDataScadenza = tokenDataScadenza;

            startActivity(new Intent(this, Archivi.class));
            finish();
            return;
        }

        setContentView(R.layout.activity_main_page);

        //region Pulsanti
        Button btn_accedi = findViewById(R.id.btn_accedi);
        Button btn_registrati = findViewById(R.id.btn_registrati);

        btn_accedi.setOnClickListener(v -> {
            startActivity(new Intent(MainPage.this, Accedi.class));
            finish();
        });

        btn_registrati.setOnClickListener(v -> {
            startActivity(new Intent(MainPage.this, Registrati.class));
            finish();
        });
        //endregion
    }
}
