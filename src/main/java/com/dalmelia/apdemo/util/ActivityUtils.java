/*
 * Wraps an action string in an empty Intent and sends it synchronously through the app-local
 * LocalBroadcastManager, so registered receivers run before sendBroadCast returns.
 */
package com.dalmelia.apdemo.util;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

public class ActivityUtils {
    public static void sendBroadCast(Context context, String broadCast) {
        Intent intent = new Intent(broadCast);
        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(context);
        localBroadcastManager.sendBroadcastSync(intent);
    }
}
