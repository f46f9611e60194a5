// Stand-in for the Adobe AIR runtime's Java API (FlashRuntimeExtensions), which no registry
// serves: the members this project calls, with the host's side kept in memory.
package com.adobe.fre;

import android.app.Activity;

import java.util.Map;

/** An extension context; the AIR runtime hands it the host activity and receives its events. */
public abstract class FREContext {

    private Activity activity;
    private StatusListener statusListener;

    /** What the host (here: whoever runs the extension) receives from dispatchStatusEventAsync. */
    public interface StatusListener {
        void onStatus(String code, String level);
    }

    public abstract Map<String, FREFunction> getFunctions();

    public abstract void dispose();

    public Activity getActivity() {
        return activity;
    }

    /** Done by the AIR runtime when it creates the context. */
    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    /** Done by the AIR runtime: where status events go. */
    public void setStatusListener(StatusListener listener) {
        this.statusListener = listener;
    }

    public void dispatchStatusEventAsync(String code, String level) {
        if (statusListener != null) {
            // Delivered at once on the caller's thread, unlike AIR's asynchronous dispatch.
            statusListener.onStatus(code, level);
        }
    }
}
