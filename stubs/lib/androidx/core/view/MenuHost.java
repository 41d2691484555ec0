// Stand-in for androidx.core (Google's Maven repository can't be reached here): a host that
// keeps menu providers, each until its lifecycle owner is destroyed.
package androidx.core.view;

import androidx.lifecycle.LifecycleOwner;

public interface MenuHost {
    void addMenuProvider(MenuProvider provider);

    void addMenuProvider(MenuProvider provider, LifecycleOwner owner);
}
