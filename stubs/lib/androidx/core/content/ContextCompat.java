// Stand-in for androidx.core (Google's Maven repository can't be reached here): the platform
// permission check.
package androidx.core.content;

import android.content.Context;

public class ContextCompat {
    public static int checkSelfPermission(Context context, String permission) {
        return context.checkSelfPermission(permission);
    }
}
