/*
 * Full-screen loading screen that spins a progress image at constant speed until a local broadcast
 * with BROADCAST_EVENT_SHOW_LOADINGACTIVITY arrives. The receiver does not close the screen
 * itself: it posts message 1 to a main-thread handler, which calls finish.
 */
package com.dalmelia.apdemo.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

import com.dalmelia.apdemo.util.DialogActivityConfig;
import com.dalmelia.apdemo.util.LogMgr;
import com.dalmelia.apdemo.util.Utils;

public class LoadingActivity extends Activity {

    private KillActivityReceiver killActivityReceiver;
    private LocalBroadcastManager localBroadcastManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        LogMgr.d("#### ScanC0Activity onCreate");
        super.onCreate(savedInstanceState);

        Utils.updateLanguage(this);
        // Window features must be requested before setContentView below.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(Utils.getResourceIdByName("R.layout.fragment_connect_robot_loading"));

        ImageView imageView = (ImageView) findViewById(Utils
                .getResourceIdByName("R.id.progressBar"));
        Animation operatingAnim = AnimationUtils.loadAnimation(this, Utils
                .getResourceIdByName("R.anim.wifi_loading_dialog_rotate"));
        // Linear interpolation keeps the rotation speed constant instead of easing in and out on
        // each turn.
        LinearInterpolator linearInterpolator = new LinearInterpolator();
        operatingAnim.setInterpolator(linearInterpolator);
        if (operatingAnim != null) {
            imageView.startAnimation(operatingAnim);
        }

        killActivityReceiver = new KillActivityReceiver();
        localBroadcastManager = LocalBroadcastManager.getInstance(this);
        // The receiver stays registered until the activity is destroyed, so a broadcast sent while
        // it is stopped still closes it.
        registBroadCastReceiver();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LogMgr.d("#### ScanC0Activity onDestroy");
        unRegistBroadCastReceiver();
    }

    private void registBroadCastReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(DialogActivityConfig.BROADCAST_EVENT_SHOW_LOADINGACTIVITY);
        localBroadcastManager.registerReceiver(killActivityReceiver, filter);
    }

    private void unRegistBroadCastReceiver() {
        localBroadcastManager.unregisterReceiver(killActivityReceiver);
    }

    /**
     * Reacts only to BROADCAST_EVENT_SHOW_LOADINGACTIVITY and closes the activity through
     * uiHandler.
     */
    public class KillActivityReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            LogMgr.d(">>>> KillActivityReceiver action = " + action + "  context = " + context.getClass());
            if (DialogActivityConfig.BROADCAST_EVENT_SHOW_LOADINGACTIVITY.equals(action)) {
                uiHandler.sendEmptyMessage(1);
            }
        }
    }

    /**
     * Created while the activity is constructed on the main thread, so it runs on that thread's
     * looper. Message 1 finishes the activity and any other value is ignored.
     */
    private Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    finish();
                    break;

                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };
}
