// Stand-in for androidx.core (Google's Maven repository can't be reached here): a host that
// keeps menu providers.
package androidx.core.view;

public interface MenuHost {
    void addMenuProvider(MenuProvider provider);
}
