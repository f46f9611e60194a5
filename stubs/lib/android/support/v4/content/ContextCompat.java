// Stand-in for the support library's ContextCompat, which the served support-v4 r7 lacks: the
// called member, handed on to the framework's own call.
package android.support.v4.content;

import android.content.Context;

public class ContextCompat {

    public static int checkSelfPermission(Context context, String permission) {
        // Needs API 23, unlike the support class.
        return context.checkSelfPermission(permission);
    }
}
