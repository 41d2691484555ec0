// Stand-in for androidx.fragment (Google's Maven repository can't be reached here): an adapter
// over android.app.DialogFragment, shown through the androidx FragmentManager adapter.
package androidx.fragment.app;

public class DialogFragment extends android.app.DialogFragment {

    public void show(FragmentManager manager, String tag) {
        super.show(manager.platform, tag);
    }
}
