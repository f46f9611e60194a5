// Stand-in for the support library's ActivityCompat: the served support-v4 r7 lacks
// requestPermissions. This class replaces r7's, so it also keeps the two members that r7's
// FragmentActivity and TaskStackBuilder call. Each hands on to the framework's own call.
package android.support.v4.app;

import android.app.Activity;
import android.content.Intent;

public class ActivityCompat {

    public static boolean invalidateOptionsMenu(Activity activity) {
        activity.invalidateOptionsMenu();
        return true;
    }

    public static boolean startActivities(Activity activity, Intent[] intents) {
        activity.startActivities(intents);
        return true;
    }

    public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
        // Skips the support library's API-level check.
        activity.requestPermissions(permissions, requestCode);
    }
}
