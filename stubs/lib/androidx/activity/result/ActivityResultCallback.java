// Stand-in for androidx.activity (Google's Maven repository can't be reached here).
package androidx.activity.result;

public interface ActivityResultCallback<O> {
    void onActivityResult(O result);
}
