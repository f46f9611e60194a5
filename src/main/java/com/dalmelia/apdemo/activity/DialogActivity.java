/*
 * Full-screen dialog activity whose layout and buttons depend on an integer type in the launch
 * extras: 1 is a loading view, 2 a Wi-Fi password entry, 3 a message with a confirm button, and 4
 * a confirm or cancel choice that opens a scan screen. Button handlers work through a
 * DalmeliaService that is bound in onStart and released in onStop. A local kill broadcast can
 * close the dialog while it is started. Each finish sets DialogActivityConfig.isCancel, closes the
 * QR scan task when the app is not in the foreground, and plays the theme's close animations.
 */
package com.dalmelia.apdemo.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.res.TypedArray;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.dalmelia.apdemo.braind.C0Constants;
import com.dalmelia.apdemo.async.ScanQRAsyncTask;
import com.dalmelia.apdemo.service.DalmeliaService;
import com.dalmelia.apdemo.util.DialogActivityConfig;
import com.dalmelia.apdemo.util.GlobalConfig;
import com.dalmelia.apdemo.util.LogMgr;
import com.dalmelia.apdemo.util.RobotClass;
import com.dalmelia.apdemo.util.SharedPreferencesUtils;
import com.dalmelia.apdemo.util.Utils;
import com.dalmelia.apdemo.util.WIFIUtils;

import java.util.List;

public class DialogActivity extends Activity {

    /**
     * Read from the extras in init. Values 1 to 4 pick a layout, and any other value leaves no
     * content view set.
     */
    private int uiType;
    private Context mContext;
    private LocalBroadcastManager localBroadcastManager;
    private KillActivityReceiver killActivityReceiver;
    private DalmeliaService dalmeliaService;
    private ServiceConnection mServiceConnection;

    /**
     * Close-animation resource ids taken from the theme in initAnim, or 0 when the theme defines
     * none. They are applied in finish.
     */
    private int activityCloseEnterAnimation;
    private int activityCloseExitAnimation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogMgr.d("#### ANR onCreate");
        int flags = getIntent().getFlags();
        // An activity that was only brought to the front of an existing task closes at once
        // without building any UI.
        if ((flags & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
            finish();
        } else {
            Utils.updateLanguage(this);
            mContext = this;
            killActivityReceiver = new KillActivityReceiver();
            localBroadcastManager = LocalBroadcastManager.getInstance(this);
            mServiceConnection = new ServiceConnection() {

                @Override
                public void onServiceDisconnected(ComponentName name) {
                }

                @Override
                public void onServiceConnected(ComponentName name, IBinder service) {
                    dalmeliaService = ((DalmeliaService.DalmeliaBinder) service).getService();
                }
            };
            // Window features must be requested before setContentView, which init calls, so this
            // has to come first.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);

            initAnim();
            init();
        }
    }

    @Override
    protected void onStart() {
        Intent intent = new Intent(getApplicationContext(), DalmeliaService.class);
        // The service reference arrives asynchronously, so click handlers may still see
        // dalmeliaService as null just after start.
        bindService(intent, mServiceConnection, Context.BIND_AUTO_CREATE);
        // Registered on each start and removed in onStop, so a kill broadcast closes the dialog
        // only while it is started.
        registBroadCastReceiver();
        super.onStart();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Tapping outside an input field hides the soft keyboard. Before a decor view exists,
        // peekDecorView returns null and the keyboard is left alone.
        View view = getWindow().peekDecorView();
        if (view != null) {
            InputMethodManager inputmanger = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
        return super.onTouchEvent(event);
    }

    private void initAnim() {
        LogMgr.d("#### ANR initAnim start ");
        // Two-step lookup: first the theme's windowAnimationStyle resource, then the close-enter
        // and close-exit animations inside that style. Missing values fall back to 0, and each
        // TypedArray is recycled once read.
        TypedArray activityStyle = getTheme().obtainStyledAttributes(new int[]{android.R.attr.windowAnimationStyle});
        int windowAnimationStyleResId = activityStyle.getResourceId(0, 0);
        activityStyle.recycle();
        activityStyle = getTheme().obtainStyledAttributes(windowAnimationStyleResId,
                new int[]{
                        android.R.attr.activityCloseEnterAnimation,
                        android.R.attr.activityCloseExitAnimation
                });
        activityCloseEnterAnimation = activityStyle.getResourceId(0, 0);
        activityCloseExitAnimation = activityStyle.getResourceId(1, 0);
        activityStyle.recycle();
        LogMgr.d("#### ANR initAnim end");
    }

    private void init() {
        LogMgr.d("#### ANR init start ");
        Utils.closeKeyboard(this);
        // With no extras there is no content view and no window resize.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            uiType = bundle.getInt(DialogActivityConfig.TYPE);
            switch (uiType) {
                case 1:
                    setContentView(Utils.getResourceIdByName("R.layout.wifi_loading_dialog_new"));
                    break;
                case 2:
                    setContentView(Utils.getResourceIdByName("R.layout.wifi_chaining_dialog_new"));
                    String wifiName = bundle.getString("wifiName");
                    showWifiDialog(wifiName);
                    break;
                case 3:
                    setContentView(Utils.getResourceIdByName("R.layout.confirm_prompt_dialog_new"));
                    String message = bundle.getString("message");
                    int errorType = bundle.getInt("errorType");
                    LogMgr.d("3message:" + message);
                    showPromptDialog(message, errorType);
                    break;
                case 4:
                    LogMgr.d("#### ANR showSelectDialog start ");
                    setContentView(Utils.getResourceIdByName("R.layout.confirm_select_dialog_new"));
                    showSelectDialog(bundle);
                    LogMgr.d("#### ANR showSelectDialog end ");
                    break;
                default:
                    break;
            }
            // Stretches the window to fill the screen whatever size the chosen layout declares.
            getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            LogMgr.d("#### ANR init end ");
        }
    }

    /**
     * wifi密码输入Dialog(type=2)
     */
    private void showWifiDialog(final String wifiName) {
        // Shared flag cleared when this dialog opens and set by Next, even when the tap does
        // nothing else.
        DialogActivityConfig.isNext = false;
        final TextView etWifiName = (TextView) findViewById(Utils
                .getResourceIdByName("R.id.et_wifi_name"));
        final EditText etWifiPas = (EditText) findViewById(Utils
                .getResourceIdByName("R.id.et_wifi_pas"));
        final TextView btnNext = (TextView) findViewById(Utils
                .getResourceIdByName("R.id.btn_next"));
        final Button btnBack = (Button) findViewById(Utils
                .getResourceIdByName("R.id.btn_back"));
        etWifiName.setText(wifiName);
        etWifiName.requestFocus();
        OnClickListener btnNextListener = new OnClickListener() {

            @Override
            public void onClick(View v) {
                DialogActivityConfig.isNext = true;
                // The password is trimmed, e.g. " abc " becomes "abc".
                String wifiPas = etWifiPas.getText().toString().trim();
                if (dalmeliaService != null) {
                    // Only when the service is bound does Next close the dialog and hand the SSID
                    // and password to the service. Otherwise the tap sets isNext and nothing more.
                    finish();
                    dalmeliaService.next(wifiName, wifiPas);
                }
            }
        };
        OnClickListener btnBackListener = new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Back closes the dialog even when no service is bound.
                if (dalmeliaService != null)
                    dalmeliaService.nextBack();
                finish();
            }
        };
        btnNext.setOnClickListener(btnNextListener);
        btnBack.setOnClickListener(btnBackListener);
    }

    /**
     * 获取指定SSID的wifi安全类型
     *
     * @return 未扫描到时为0
     */
    @SuppressWarnings("unused")
    private int getWiFIType(String ssid) {

        // 得到Wifi管理器
        WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(
                Context.WIFI_SERVICE);
        // getScanResults returns the results already held, because startScan only requests a new
        // scan. A refused request or no matching SSID gives 0.
        if (wifiManager.startScan()) {
            List<ScanResult> scanResultList = wifiManager.getScanResults();
            LogMgr.d("ssid:" + ssid);
            for (int i = 0; i < scanResultList.size(); i++) {
                ScanResult scanRet = scanResultList.get(i);

                // SSIDs are compared exactly, and the first match decides the security type.
                if (scanRet.SSID != null && scanRet.SSID.equals(ssid))
                    return WIFIUtils.getSecurity(scanRet.capabilities);
            }
        }
        return 0;
    }

    /**
     * 提示Dialog(type=3)
     */
    private void showPromptDialog(String message, int errorType) {
        TextView tvConfirm_content = (TextView) findViewById(Utils
                .getResourceIdByName("R.id.tv_confirm_content"));
        Button btnConfirm = (Button) findViewById(Utils
                .getResourceIdByName("R.id.btn_confirm"));
        tvConfirm_content.setText(message);
        btnConfirm.requestFocus();
        btnConfirm.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Confirm turns off auto-reconnect on the scan task and cancels the service's
                // timeout before closing.
                ScanQRAsyncTask.getAsyncTask().setAutoReconnect(false);
                if (dalmeliaService != null)
                    dalmeliaService.cancelWifi40STimeout();
                finish();
            }
        });
    }

    /**
     * 选择Dialog(type=4)
     */
    private void showSelectDialog(Bundle bundle) {
        String messageId = bundle.getString(DialogActivityConfig.BUNDLE_KEY_MESSAGE);
        // The extra holds a resource name, not text, so it is resolved to its string here.
        String message = mContext.getResources().getString(Utils.getResourceIdByName(messageId));
        LogMgr.d("4  message:" + message);
        final String appVersion = bundle.getString(DialogActivityConfig.BUNDLE_KEY_APP_VERSION);
        final int appType = bundle.getInt(DialogActivityConfig.BUNDLE_KEY_APP_TYPE);
        OnClickListener btnConfirmListener = new OnClickListener() {
            @Override
            public void onClick(View v) {

                if (dalmeliaService != null)
                    dalmeliaService.closeAllConnection();
                // The chosen app type and version go into the global config, and the version is
                // saved under "app_version" before the next screen starts, so that screen sees the
                // new values.
                GlobalConfig.APP_TYPE = appType;
                GlobalConfig.APP_VERSION = appVersion;
                GlobalConfig.IS_CARRY_OUT_OFF = false;
                SharedPreferencesUtils.putString(mContext, "app_version", GlobalConfig.APP_VERSION);
                Intent intent = new Intent();
                // The robot type decides the next screen: ScanC0Activity with the scan-result
                // action in its extras, or ScanActivity otherwise.
                if (RobotClass.isBranDRobot(GlobalConfig.BRAIN_TYPE)) {
                    intent.setClass(mContext, ScanC0Activity.class);
                    Bundle bundle = new Bundle();
                    bundle.putInt(C0Constants.ACTIVITY_ACTION, C0Constants.FRAGMENT_ACTION_SCAN_RESOULT);
                    intent.putExtras(bundle);
                } else {
                    intent.setClass(mContext, ScanActivity.class);
                }
                startActivity(intent);
                // Reconnect flags are cleared after the scan screen is launched.
                GlobalConfig.IS_CONNECT_AGAIN = false;
                ScanQRAsyncTask.getAsyncTask().setAutoReconnect(false);
                finish();
            }
        };

        TextView tvConfirm_content = (TextView) findViewById(Utils
                .getResourceIdByName("R.id.tv_confirm_content"));
        tvConfirm_content.setText(message);
        findViewById(Utils
                .getResourceIdByName("R.id.btn_confirm")).setOnClickListener(btnConfirmListener);
        findViewById(Utils
                .getResourceIdByName("R.id.btn_cancel")).setOnClickListener(btnCancelListener);
    }

    /**
     * A field initializer, so the listener already exists when onCreate calls showSelectDialog.
     * Cancel stops the service's reconnect if the service is bound, then closes.
     */
    private OnClickListener btnCancelListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (dalmeliaService != null)
                dalmeliaService.cancelReconnect();
            finish();
        }
    };

    @Override
    protected void onStop() {
        super.onStop();
        // Unbinding and unregistering pair with onStart. The dialog then finishes, so it never
        // stays alive in the background.
        unbindService(mServiceConnection);
        unRegistBroadCastReceiver();
        finish();
    }

    @Override
    public void finish() {
        super.finish();
        // Set on every finish, including after Next or Confirm, not only on cancel.
        DialogActivityConfig.isCancel = true;
        // The scan task is closed only when the app has left the foreground.
        if (!Utils.isAppOnForeground(this)) {
            ScanQRAsyncTask.getAsyncTask().closeScan();
        }

        // Called after super.finish so the theme's close animations replace the default
        // transition.
        overridePendingTransition(activityCloseEnterAnimation, activityCloseExitAnimation);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Opens a new type-1 dialog from the application context. That context is not an activity, so
     * FLAG_ACTIVITY_NEW_TASK is required.
     */
    private void showWIFILoadingDialog() {
        Intent intent = new Intent();
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setClass(getBaseContext(), DialogActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt(DialogActivityConfig.TYPE, 1);
        intent.putExtras(bundle);
        getApplicationContext().startActivity(intent);
    }

    /**
     * Closes the dialog on the kill action. Any other action is only logged.
     */
    public class KillActivityReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            LogMgr.d(">>>> KillActivityReceiver action = " + action + "  context = " + context.getClass());
            if (DialogActivityConfig.BROADCAST_EVENT_KILL_DIALOGACTIVITY.equals(action)) {
                finish();
            }
        }

    }

    private void registBroadCastReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(DialogActivityConfig.BROADCAST_EVENT_KILL_DIALOGACTIVITY);
        localBroadcastManager.registerReceiver(killActivityReceiver, filter);
    }

    private void unRegistBroadCastReceiver() {
        localBroadcastManager.unregisterReceiver(killActivityReceiver);
    }

}
