// Stand-in for androidx.appcompat (Google's Maven repository can't be reached here): the app-wide
// night mode. A change recreates the running activities, which then take the night or day
// resources.
package androidx.appcompat.app;

import android.app.Activity;
import android.app.ActivityThread;
import android.app.Application;
import android.content.res.Configuration;

import java.util.ArrayList;
import java.util.List;

public class AppCompatDelegate {
    public static final int MODE_NIGHT_FOLLOW_SYSTEM = -1;
    public static final int MODE_NIGHT_NO = 1;
    public static final int MODE_NIGHT_YES = 2;

    private static int defaultNightMode = MODE_NIGHT_FOLLOW_SYSTEM;
    private static final List<Activity> running = new ArrayList<>();

    public static int getDefaultNightMode() {
        return defaultNightMode;
    }

    public static void setDefaultNightMode(int mode) {
        if (mode == defaultNightMode) return;
        defaultNightMode = mode;
        // Activities of an application that has since been replaced (the host starts a new one for
        // each test) are not running any more.
        Application current = ActivityThread.currentApplication();
        running.removeIf(activity -> activity.getApplication() != current);
        for (Activity activity : new ArrayList<>(running))
            if (!activity.isFinishing()) activity.recreate();
    }

    static int uiModeNight() {
        if (defaultNightMode == MODE_NIGHT_YES) return Configuration.UI_MODE_NIGHT_YES;
        if (defaultNightMode == MODE_NIGHT_NO) return Configuration.UI_MODE_NIGHT_NO;
        return Configuration.UI_MODE_NIGHT_UNDEFINED;
    }

    static void started(Activity activity) {
        running.add(activity);
    }

    static void stopped(Activity activity) {
        running.remove(activity);
    }
}
