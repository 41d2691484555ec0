// Stand-in for androidx.activity (Google's Maven repository can't be reached here): the contract
// that starts an Intent for its result.
package androidx.activity.result.contract;

public final class ActivityResultContracts {
    public static final class StartActivityForResult {
    }
}
