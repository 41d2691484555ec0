// Stand-in for androidx.activity (Google's Maven repository can't be reached here): starts the
// activity whose result goes to the registered callback.
package androidx.activity.result;

public interface ActivityResultLauncher<I> {
    void launch(I input);
}
