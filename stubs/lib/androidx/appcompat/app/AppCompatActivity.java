// Stand-in for androidx.appcompat (Google's Maven repository can't be reached here): an adapter
// over android.app.Activity with the platform action bar, the night mode of AppCompatDelegate and
// activity results handed to registered callbacks.
package androidx.appcompat.app;

import android.app.ActionBar;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;
import java.util.List;

public class AppCompatActivity extends FragmentActivity {
    private static final int FIRST_REQUEST_CODE = 0x1000;
    private final List<ActivityResultCallback<ActivityResult>> resultCallbacks = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The night mode chosen through AppCompatDelegate (also just before this call, as MainPage
        // does) selects the -night resources; the theme, already built from the old ones, is built
        // again from them before any view is made.
        int night = AppCompatDelegate.uiModeNight();
        Configuration current = getResources().getConfiguration();
        if (night != Configuration.UI_MODE_NIGHT_UNDEFINED && (current.uiMode & Configuration.UI_MODE_NIGHT_MASK) != night) {
            Configuration override = new Configuration(current);
            override.uiMode = night | (current.uiMode & ~Configuration.UI_MODE_NIGHT_MASK);
            getResources().updateConfiguration(override, getResources().getDisplayMetrics());
            getTheme().applyStyle(getThemeResId(), true);
        }
        super.onCreate(savedInstanceState);
        AppCompatDelegate.started(this);
    }

    @Override
    protected void onDestroy() {
        AppCompatDelegate.stopped(this);
        super.onDestroy();
    }

    public ActionBar getSupportActionBar() {
        return getActionBar();
    }

    public ActivityResultLauncher<Intent> registerForActivityResult(
            ActivityResultContracts.StartActivityForResult contract,
            ActivityResultCallback<ActivityResult> callback) {
        int requestCode = FIRST_REQUEST_CODE + resultCallbacks.size();
        resultCallbacks.add(callback);
        return intent -> startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        int index = requestCode - FIRST_REQUEST_CODE;
        if (index >= 0 && index < resultCallbacks.size())
            resultCallbacks.get(index).onActivityResult(new ActivityResult(resultCode, data));
        else super.onActivityResult(requestCode, resultCode, data);
    }
}
