// Stand-in for androidx.fragment (Google's Maven repository can't be reached here): an adapter
// over android.app.Fragment with the androidx members this app calls.
package androidx.fragment.app;

import android.app.Activity;

public class Fragment extends android.app.Fragment {

    public final FragmentActivity requireActivity() {
        Activity activity = getActivity();
        if (activity == null) throw new IllegalStateException("Fragment " + this + " not attached to an activity.");
        return (FragmentActivity) activity;
    }

    public final FragmentManager getParentFragmentManager() {
        if (getFragmentManager() == null) throw new IllegalStateException("Fragment " + this + " not associated with a fragment manager.");
        return new FragmentManager(getFragmentManager());
    }
}
