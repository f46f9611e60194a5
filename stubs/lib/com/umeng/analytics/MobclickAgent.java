// Stand-in for Umeng's analytics SDK (an analytics service, not rebuilt): it takes the calls the
// app makes and sends nothing anywhere.
package com.umeng.analytics;

import android.content.Context;

/**
 * Empty methods; Umeng's SDK reports usage.
 */
public class MobclickAgent {

    public enum EScenarioType {
        E_UM_NORMAL
    }

    public static class UMAnalyticsConfig {
        public UMAnalyticsConfig(Context context, String appKey, String channel, EScenarioType type) {
        }
    }

    public static void startWithConfigure(UMAnalyticsConfig config) {
    }

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }
}
