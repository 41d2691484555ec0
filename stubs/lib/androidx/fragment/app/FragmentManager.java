// Stand-in for androidx.fragment (Google's Maven repository can't be reached here): an adapter
// over android.app.FragmentManager.
package androidx.fragment.app;

public class FragmentManager {
    public static final int POP_BACK_STACK_INCLUSIVE = android.app.FragmentManager.POP_BACK_STACK_INCLUSIVE;

    final android.app.FragmentManager platform;

    FragmentManager(android.app.FragmentManager platform) {
        this.platform = platform;
    }

    public FragmentTransaction beginTransaction() {
        return new FragmentTransaction(platform.beginTransaction());
    }

    public Fragment findFragmentById(int id) {
        return (Fragment) platform.findFragmentById(id);
    }

    public int getBackStackEntryCount() {
        return platform.getBackStackEntryCount();
    }

    /**
     * This returns the platform BackStackEntry type, where androidx returns its own
     * FragmentManager.BackStackEntry.
     */
    public android.app.FragmentManager.BackStackEntry getBackStackEntryAt(int index) {
        return platform.getBackStackEntryAt(index);
    }

    public void popBackStack(int id, int flags) {
        platform.popBackStack(id, flags);
    }
}
