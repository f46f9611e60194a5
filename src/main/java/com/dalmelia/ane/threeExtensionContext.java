package com.dalmelia.ane;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.dalmelia.ane.func.OnResumeFunc;
import com.dalmelia.ane.func.SetAutoReconnectFunc;
import com.dalmelia.ane.func.StartScanFunc;

import java.util.HashMap;
import java.util.Map;

/**
 * AIR 扩展的上下文：登记 ActionScript 可调用的函数，并把连接事件以状态事件通知 Flash
 */
public class threeExtensionContext extends FREContext {

    /**
     * Guarded by the class lock, both in Instance() and in dispose().
     */
    private static threeExtensionContext instance;

    public static synchronized threeExtensionContext Instance() {
        if (instance == null) {
            instance = new threeExtensionContext();
        }
        return instance;
    }

    @Override
    public Map<String, FREFunction> getFunctions() {
        // The keys are the names ActionScript calls, so renaming a key breaks the Flash side.
        Map<String, FREFunction> functions = new HashMap<>();
        functions.put("SetAutoReconnectFunc", new SetAutoReconnectFunc());
        functions.put("StartScanFunc", new StartScanFunc());
        functions.put("OnResumeFunc", new OnResumeFunc());
        return functions;
    }

    @Override
    public void dispose() {
        synchronized (threeExtensionContext.class) {
            // Clears the singleton only if it is this object, so disposing an older context can't
            // drop a newer one.
            if (instance == this) {
                instance = null;
            }
        }
    }

    /**
     * Delivered asynchronously as a status event with code and level, so this may be called from
     * any thread.
     */
    public void NotifyFlash(String code, String level) {
        dispatchStatusEventAsync(code, level);
    }
}
