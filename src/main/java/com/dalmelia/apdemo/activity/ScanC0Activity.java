/*
 * Hosts a series of robot scan, add, connect and upgrade screens in one frame layout, picking the
 * fragment to show from an integer action code. The first code comes from the launching intent and
 * later codes come from fragments calling switchFragment or from local broadcasts. Broadcasts are
 * registered while the activity is started and are passed through uiHandler, which switches
 * screens, shows result toasts or finishes the activity. A service is bound in onStart and unbound
 * in onStop, and fragments reach it through getDalmeliaService. Because onStop also calls finish,
 * the activity never outlives being hidden.
 */
package com.dalmelia.apdemo.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.PersistableBundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dalmelia.apdemo.braind.C0Constants;
import com.dalmelia.apdemo.braind.EspWifiAdminSimple;
import com.dalmelia.apdemo.braind.OnFragmentInteractionListener;
import com.dalmelia.apdemo.braind.fragments.AddRobotConfigNetFragment;
import com.dalmelia.apdemo.braind.fragments.AddRobotConfirmFragment;
import com.dalmelia.apdemo.braind.fragments.AddRobotConnFailedFragment;
import com.dalmelia.apdemo.braind.fragments.AddRobotConnectingFragment;
import com.dalmelia.apdemo.braind.fragments.AddRobotErrorFragment;
import com.dalmelia.apdemo.braind.fragments.AddRobotInputWifiInfoFragment;
import com.dalmelia.apdemo.braind.fragments.AddRobotSuccessFragment;
import com.dalmelia.apdemo.braind.fragments.AddRobotUpdatingFragment;
import com.dalmelia.apdemo.braind.fragments.ScanNoResultFragment;
import com.dalmelia.apdemo.braind.fragments.ScanResultFragment;
import com.dalmelia.apdemo.braind.fragments.ScanRobotFragment;
import com.dalmelia.apdemo.braind.fragments.UpgrageRobotFailedFragment;
import com.dalmelia.apdemo.braind.fragments.UpgrageRobotSuccessFragment;
import com.dalmelia.apdemo.service.DalmeliaService;
import com.dalmelia.apdemo.util.DialogActivityConfig;
import com.dalmelia.apdemo.util.LogMgr;
import com.dalmelia.apdemo.util.Utils;

import java.util.Map;

public class ScanC0Activity extends FragmentActivity implements OnFragmentInteractionListener {

    public Map<String, Object> robotMap;

    /**
     * Set when state is saved and cleared in onStart and onResume; switchFragment checks it
     * because committing a fragment transaction after state has been saved throws
     * IllegalStateException.
     */
    private boolean isOnSaveInstanceState = false;


    /**
     * The fragment most recently put in the frame by switchFragment; the connect-failed branch
     * checks its type before acting on it.
     */
    private Fragment fragment;

    private KillActivityReceiver killActivityReceiver;
    private LocalBroadcastManager localBroadcastManager;

    /**
     * Created on the main thread while the activity is constructed, so handleMessage runs on the
     * UI thread; each message's obj holds a broadcast action string.
     */
    @SuppressLint("HandlerLeak")
    private Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            // KillActivityReceiver puts the intent action into obj, so an action outside the six
            // registered ones matches no branch and is ignored.
            String action = (String) msg.obj;

            if (DialogActivityConfig.BROADCAST_EVENT_KILL_SCANC0ACTIVITY
                    .equals(action)) {
                finish();

            } else if (DialogActivityConfig.BROADCAST_EVENT_SHOW_CONNECT_FAILED
                    .equals(action)) {

                // Only the scan result screen has a loading dialog to close; on other screens only
                // the toast is shown.
                if (fragment instanceof ScanResultFragment) {
                    ((ScanResultFragment) fragment).dismissLoadingDialog();
                }

                View layout = getLayoutInflater().inflate(Utils.getResourceIdByName("R.layout.braind_toast_layout"), null);
                // The empty text is replaced, because setView below swaps in the custom layout
                // that holds the text and the icon.
                Toast toast = Toast.makeText(getApplicationContext(), "", Toast.LENGTH_LONG);

                TextView toastText = (TextView) layout.findViewById(Utils.getResourceIdByName("R.id.toast_text"));
                ImageView imageView = (ImageView) layout.findViewById(Utils.getResourceIdByName("R.id.toast_image"));
                imageView.setVisibility(View.VISIBLE);

                toastText.setText(Utils.getResourceIdByName("R.string.connect_failure"));
                imageView.setImageResource(Utils.getResourceIdByName("R.drawable.braind_icon_failed"));

                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.setView(layout);

                toast.show();

            } else if (DialogActivityConfig.BROADCAST_EVENT_SHOW_LOADINGACTIVITY
                    .equals(action)) {
                // connecting screen
                switchFragment(C0Constants.FRAGMENT_ACTION_LOADING, null);
            } else if (DialogActivityConfig.BROADCAST_EVENT_SHOW_CONNECT_SUCCESS
                    .equals(action)) {
                View layout = getLayoutInflater().inflate(Utils.getResourceIdByName("R.layout.braind_toast_layout"), null);
                Toast toast = Toast.makeText(getApplicationContext(), "", Toast.LENGTH_LONG);

                TextView textView = (TextView) layout.findViewById(Utils.getResourceIdByName("R.id.toast_text"));
                ImageView imageView = (ImageView) layout.findViewById(Utils.getResourceIdByName("R.id.toast_image"));
                imageView.setVisibility(View.VISIBLE);

                textView.setText(Utils.getResourceIdByName("R.string.connect_success"));
                imageView.setImageResource(Utils.getResourceIdByName("R.drawable.braind_icon_success"));

                toast.setView(layout);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();

                // The toast was made with the application context, so it stays on screen after the
                // activity finishes.
                finish();

            } else if (DialogActivityConfig.BROADCAST_EVENT_ROBOT_UPGRAGE_SUCCESS.equals(action)) {
                // upgrade success screen
                switchFragment(C0Constants.FRAGMENT_ACTION_UPDATING_SUCCESS, null);
            } else if (DialogActivityConfig.BROADCAST_EVENT_ROBOT_UPGRAGE_FAILED.equals(action)){
                // upgrade failed screen
                switchFragment(C0Constants.FRAGMENT_ACTION_UPDATING_FAILED, null);
            }

            super.handleMessage(msg);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        LogMgr.d("#### ScanC0Activity onCreate");
        super.onCreate(savedInstanceState);

        // Runs before setContentView, so the layout inflated below uses the chosen language.
        Utils.updateLanguage(this);

        // Window features must be requested before setContentView, or the framework throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(Utils.getResourceIdByName("R.layout.activity_c0"));

        Intent intent = getIntent();
        // The launching intent must carry extras, or getExtras returns null and this line throws;
        // if the key is missing, the result is 0.
        int action = intent.getExtras().getInt(C0Constants.ACTIVITY_ACTION);

        // Created here, so getEspWifiAdmin normally returns this instance instead of building a
        // new one.
        mWifiAdmin = new EspWifiAdminSimple(this);

        // The flag is still false here, so the first screen is always committed.
        switchFragment(action, null);

        // to bind serivce
        mServiceConnection = new ServiceConnection() {

            @Override
            public void onServiceDisconnected(ComponentName name) {
                // Clearing the reference makes getDalmeliaService return null while the service is
                // gone.
                dalmeliaService = null;
            }

            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                // The binder must be a DalmeliaBinder from a service in this process, or the cast
                // fails.
                dalmeliaService = ((DalmeliaService.DalmeliaBinder) service)
                        .getService();
            }
        };

        // to see if activity should be finished;
        killActivityReceiver = new KillActivityReceiver();
        // Only created here; registration happens in onStart, so broadcasts are received only
        // between onStart and onStop.
        localBroadcastManager = LocalBroadcastManager.getInstance(this);

    }

    /**
     * Null until onServiceConnected runs, which is some time after bindService in onStart, so
     * callers of getDalmeliaService must handle null.
     */
    private DalmeliaService dalmeliaService;

    @Override
    protected void onStart() {
        super.onStart();
        isOnSaveInstanceState = false;
        LogMgr.d("#### ScanC0Activity onStart");

        Intent service = new Intent(getApplicationContext(), DalmeliaService.class);
        // BIND_AUTO_CREATE starts the service if it is not running; the connection callback
        // arrives later, not during this call.
        bindService(service, mServiceConnection, Context.BIND_AUTO_CREATE);
        registBroadCastReceiver();
    }

    //隐藏软键盘
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // onTouchEvent only sees touches that no view consumed, so tapping empty space hides the
        // soft keyboard; peekDecorView returns null before the window's decor exists.
        View view = getWindow().peekDecorView();
        if (view != null) {
            InputMethodManager inputmanger = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
        return super.onTouchEvent(event);
    }


    @Override
    protected void onResume() {
        super.onResume();
        isOnSaveInstanceState = false;

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        LogMgr.d("#### ScanC0Activity onSaveInstanceState");
        // Marks state as saved so any later switchFragment call is dropped until onStart or
        // onResume clears the flag.
        isOnSaveInstanceState = true;
    }

    @Override
    protected void onStop() {
        super.onStop();
        LogMgr.d("#### ScanC0Activity onStop");
        // Undoes the bind and the registration made in onStart, keeping them paired on every start
        // and stop.
        unbindService(mServiceConnection);
        unRegistBroadCastReceiver();

        // Finishing here means leaving the screen ends the flow, and returning cannot restore a
        // half-finished screen.
        finish();
    }

    @Override
    public void onSaveInstanceState(Bundle outState,
                                    PersistableBundle outPersistentState) {
        super.onSaveInstanceState(outState, outPersistentState);
        // Sets the same flag for the persistable variant of the save callback.
        isOnSaveInstanceState = true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LogMgr.d("#### ScanC0Activity onDestroy");
    }

    /**
     * switch fragment to show content
     *
     * @param actionType code of the screen to show
     * @param bundle     arguments passed to the new fragment
     */
    public void switchFragment(int actionType, Map<String, Object> bundle) {
        // The requested screen is discarded, not queued, so a broadcast that arrives after state
        // is saved does not change the screen.
        if (isOnSaveInstanceState)
            return;

        FragmentTransaction transaction = getSupportFragmentManager()
                .beginTransaction();

        // Each action code maps to one fragment factory; for example FRAGMENT_ACTION_LOADING, sent
        // by the show-loading broadcast, gives AddRobotConnectingFragment.
        if (actionType == C0Constants.FRAGMENT_ACTION_SCAN) {
            fragment = ScanRobotFragment.newInstance(bundle);
        } else if (actionType == C0Constants.FRAGMENT_ACTION_SCAN_NO_RESOULT) {
            fragment = ScanNoResultFragment.newInstance(bundle);
        } else if (actionType == C0Constants.FRAGMENT_ACTION_ADD_ROBOT) {
            fragment = AddRobotConfirmFragment.newInstance(bundle);
        } else if (actionType == C0Constants.FRAGMENT_ACTION_INPUT_WIFI_INFO) {
            fragment = AddRobotInputWifiInfoFragment.newInstance(bundle);
        } else if (actionType == C0Constants.FRAGMENT_ACTION_CONNECT_ROBOT) {
            fragment = AddRobotConfigNetFragment.newInstance(bundle);
        } else if (actionType == C0Constants.FRAGMENT_ACTION_SCAN_RESOULT) {
            fragment = ScanResultFragment.newInstance(bundle);
        } else if (actionType == C0Constants.FRAGMENT_ACTION_CONFIG_ROBOT_NET_ERROR) {
            fragment = AddRobotErrorFragment.newInstance(bundle);
        } else if (actionType == C0Constants.FRAGMENT_ACTION_CONNECT_ROBOT_SUCCESS) {
            fragment = AddRobotSuccessFragment.newInstance(bundle);
        } else if (actionType == C0Constants.FRAGMENT_ACTION_LOADING) {
            fragment = AddRobotConnectingFragment.newInstance(bundle);
        } else if (actionType == C0Constants.FRAGMENT_ACTION_CONNECT_ROBOT_FAILED) {
            fragment = AddRobotConnFailedFragment.newInstance(bundle);
        } else if (actionType == C0Constants.FRAGMENT_ACTION_UPDATING) {
            fragment = AddRobotUpdatingFragment.newInstance(bundle);
        } else if (actionType == C0Constants.FRAGMENT_ACTION_UPDATING_SUCCESS) {
            fragment = UpgrageRobotSuccessFragment.newInstance(bundle);
        } else if (actionType == C0Constants.FRAGMENT_ACTION_UPDATING_FAILED) {
            fragment = UpgrageRobotFailedFragment.newInstance(bundle);
        }

        // replace removes whatever fragment the frame held, so only one screen is present at a
        // time; commit is applied asynchronously.
        transaction.replace(Utils.getResourceIdByName("R.id.id_main_frame_layout"), fragment);
        transaction.show(fragment);
        transaction.commit();

    }

    @Override
    public void onFragmentInteraction(Uri uri) {

    }

    private EspWifiAdminSimple mWifiAdmin;

    /**
     * Builds the helper on demand if it is null, bound to this activity.
     */
    public EspWifiAdminSimple getEspWifiAdmin() {
        if (mWifiAdmin == null) {
            mWifiAdmin = new EspWifiAdminSimple(this);
        }

        return mWifiAdmin;
    }

    public DalmeliaService getDalmeliaService() {
        return dalmeliaService;
    }

    private ServiceConnection mServiceConnection;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consumes the back key, so hardware back never leaves or changes the screen; only
        // fragments and broadcasts move the flow.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Registers exactly the six actions that uiHandler handles.
     */
    private void registBroadCastReceiver() {

        IntentFilter filter = new IntentFilter();
        filter.addAction(DialogActivityConfig.BROADCAST_EVENT_SHOW_CONNECT_FAILED);
        filter.addAction(DialogActivityConfig.BROADCAST_EVENT_SHOW_LOADINGACTIVITY);
        filter.addAction(DialogActivityConfig.BROADCAST_EVENT_SHOW_CONNECT_SUCCESS);
        filter.addAction(DialogActivityConfig.BROADCAST_EVENT_KILL_SCANC0ACTIVITY);
        filter.addAction(DialogActivityConfig.BROADCAST_EVENT_ROBOT_UPGRAGE_SUCCESS);
        filter.addAction(DialogActivityConfig.BROADCAST_EVENT_ROBOT_UPGRAGE_FAILED);
        // LocalBroadcastManager only delivers broadcasts sent within this app's process.
        localBroadcastManager.registerReceiver(killActivityReceiver, filter);
    }

    private void unRegistBroadCastReceiver() {
        localBroadcastManager.unregisterReceiver(killActivityReceiver);
    }

    /**
     * Despite its name, it forwards every registered action, not just the kill action.
     */
    public class KillActivityReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            LogMgr.d(">>>> KillActivityReceiver action = " + action
                    + "  context = " + context.getClass());

            // Hands the action to uiHandler with what 0, so all screen and toast work happens in
            // handleMessage.
            uiHandler.sendMessage(uiHandler.obtainMessage(0, action));
        }
    }
}
