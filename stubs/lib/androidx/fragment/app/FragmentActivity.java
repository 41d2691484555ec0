// Stand-in for androidx.fragment (Google's Maven repository can't be reached here): an adapter
// over android.app.Activity that keeps menu providers and hands out a FragmentManager adapter.
package androidx.fragment.app;

import android.app.Activity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;

import androidx.core.view.MenuHost;
import androidx.core.view.MenuProvider;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import java.util.ArrayList;
import java.util.List;

public class FragmentActivity extends Activity implements MenuHost {
    private final List<MenuProvider> menuProviders = new ArrayList<>();

    public FragmentManager getSupportFragmentManager() {
        return new FragmentManager(getFragmentManager());
    }

    @Override
    public void addMenuProvider(MenuProvider provider) {
        menuProviders.add(provider);
        invalidateOptionsMenu();
    }

    /** The provider is removed again when the owner, such as a fragment's view, is destroyed. */
    @Override
    public void addMenuProvider(MenuProvider provider, LifecycleOwner owner) {
        addMenuProvider(provider);
        owner.getLifecycle().addObserver((LifecycleEventObserver) (source, event) -> {
            if (event == Lifecycle.Event.ON_DESTROY) {
                menuProviders.remove(provider);
                invalidateOptionsMenu();
            }
        });
    }

    /** The activity's own items first, then each provider's, as androidx does. */
    @Override
    public boolean onCreatePanelMenu(int featureId, Menu menu) {
        boolean shown = super.onCreatePanelMenu(featureId, menu);
        if (featureId != Window.FEATURE_OPTIONS_PANEL) return shown;
        for (MenuProvider provider : new ArrayList<>(menuProviders))
            provider.onCreateMenu(menu, getMenuInflater());
        return true;
    }

    /** The activity's own handler first, then each provider until one takes the item. */
    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        if (super.onMenuItemSelected(featureId, item)) return true;
        if (featureId != Window.FEATURE_OPTIONS_PANEL) return false;
        for (MenuProvider provider : new ArrayList<>(menuProviders))
            if (provider.onMenuItemSelected(item)) return true;
        return false;
    }
}
