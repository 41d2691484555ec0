/*
 * Signs the user out as soon as the activity is created. It deletes the stored access token and
 * its expiry from the preferences returned by GlobalUtility and clears the matching static fields.
 * It then empties this activity's fragment back stack, opens MainPage and finishes the activities
 * below it in the task.
 */
package com.fenbelia.primanotacloud.ui.Logout;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;

import com.fenbelia.primanotacloud.MainPage;
import com.fenbelia.primanotacloud.Model.GlobalUtility;

public class Logout extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SharedPreferences preferences = GlobalUtility.SecureSharedPreference(getApplicationContext(), true);
        SharedPreferences.Editor editor = preferences.edit();
        editor.remove("tokenAccess");
        editor.remove("tokenDataScadenza");
        // commit() returns only once the removal is written, so the token is gone from storage
        // before MainPage starts.
        editor.commit();

        GlobalUtility.AccessToken = null;
        GlobalUtility.TokenDataScadenza = null;

        clearBackStack();
        Intent intent = new Intent(this, MainPage.class);
        startActivity(intent);
        finishAffinity();
        finish();
    }

    private void clearBackStack() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        if (fragmentManager.getBackStackEntryCount() > 0) {
            fragmentManager.popBackStack(fragmentManager.getBackStackEntryAt(0).getId(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
    }
}
