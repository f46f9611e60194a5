/*
 * Runs as a bound Android service that turns a scanned QR string into a robot connection. It
 * parses the string, joins the robot's hotspot or a router over Wi‑Fi, sends the credentials by
 * UDP, and on a valid UDP reply starts the TCP keep-alive. Progress and failures are posted as
 * messages to a main-looper handler, whose cases drive the dialogs, the 40-second Wi‑Fi timeout,
 * the 5-second reconnect timer and the success and error callbacks. Three receivers feed it: local
 * broadcasts carrying scan results or offline-reconnect requests, system Wi‑Fi, connectivity and
 * scan events, and screen events. The fields wifiNetType, ssid/pas, isfirst, sendFirst and
 * inOffLine are shared state that decides which path runs and keeps commands from being sent
 * twice.
 */
package com.dalmelia.apdemo.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;

import com.dalmelia.ane.threeExtensionContext;
import com.dalmelia.apdemo.activity.DialogActivity;
import com.dalmelia.apdemo.activity.ScanActivity;
import com.dalmelia.apdemo.async.ScanQRAsyncTask;
import com.dalmelia.apdemo.async.TCPAsyncTask;
import com.dalmelia.apdemo.async.UDPAsyncTask;
import com.dalmelia.apdemo.braind.Beans.RobotBean;
import com.dalmelia.apdemo.control.ClientDataProcess;
import com.dalmelia.apdemo.control.MessageHandler;
import com.dalmelia.apdemo.control.MessageThread;
import com.dalmelia.apdemo.control.SendBroadcastThread;
import com.dalmelia.apdemo.control.SendMessageAsyncTask;
import com.dalmelia.apdemo.data.DataProcess;
import com.dalmelia.apdemo.interfaced.DialogEventCallback;
import com.dalmelia.apdemo.qt.QTJni;
import com.dalmelia.apdemo.receiver.ScreenBroadcastReceiver;
import com.dalmelia.apdemo.util.ActivityUtils;
import com.dalmelia.apdemo.util.DialogActivityConfig;
import com.dalmelia.apdemo.util.GlobalConfig;
import com.dalmelia.apdemo.util.HandlerUtils;
import com.dalmelia.apdemo.util.LogMgr;
import com.dalmelia.apdemo.util.RobotClass;
import com.dalmelia.apdemo.util.SharedPreferencesUtils;
import com.dalmelia.apdemo.util.Utils;
import com.dalmelia.apdemo.util.WIFIUtil;
import com.dalmelia.apdemo.util.WIFIUtils;

import java.net.InetAddress;
import java.util.List;

/**
 * Also serves as the Wi‑Fi dialog callback (next and nextBack) and, through
 * MessageHandler.setTCPConnectState in init, receives TCP channel up and down events.
 */
public class DalmeliaService extends Service implements ScanActivity.WifiCallback, MessageHandler.TCPConnectState {
    /**
     * Used only when wifiNetType is 2. It is false while the pad is on the robot hotspot and must
     * hand the router credentials to the robot. It is set true by a reply with code 0, which moves
     * the pad back to the router, after which sendMessage2Robot sends the QR credentials instead.
     */
    private boolean boo = false;
    private boolean firstChaining = false;
    /**
     * The scan-results branch of NetworkChangedReceiver searches for the target SSID only while
     * this is true. startQRScan sets it; HANDLER_1 and sendMessage2Robot clear it.
     */
    private boolean isProcWifiScanResult = false;
    /**
     * True while a QR connection attempt is running. Connectivity events resend or re-enable only
     * then, and Wi‑Fi state changes close the UDP sockets only when it is false.
     */
    private boolean isConnect = true;
    /**
     * One-shot gate for sendTCPKeepLiveMessage and restartHeartBeatMessage. It is reset to true by
     * analysisQR, offLineConnect, closeAllConnection and the public heart-beat entry points.
     */
    private boolean isfirst = true;
    /**
     * Guards sendMessage against repeats: sendMessage clears it, and every UDP reply or send
     * failure sets it again.
     */
    private boolean sendFirst = true;
    /**
     * True while an offline reconnect broadcast is outstanding, so UDP send failures raise no scan
     * failure; each new sendMessage clears it.
     */
    private boolean isOffLine = false;
    /**
     * Message codes dispatched in setHandler: 1 is the Wi‑Fi join timeout or failure, 2 hotspot
     * not found, 5 TCP drop, 6 parse QR text, 8 re-enable the saved network, 9 five-second
     * reconnect expiry, 10 success, 11 failure, and 12 a scan that missed the SSID.
     */
    private static final int HANDLER_1 = 1;
    private static final int HANDLER_2 = 2;
    private static final int HANDLER_3 = 3;
    private static final int HANDLER_4 = 4;
    private static final int HANDLER_5 = 5;
    private static final int HANDLER_6 = 6;
    private static final int HANDLER_7 = 7;
    private static final int HANDLER_8 = 8;
    private static final int HANDLER_9 = 9;
    private static final int HANDLER_10 = 10;
    private static final int HANDLER_11 = 11;
    private static final int HANDLER_12 = 12;
    /**
     * Posted 500 ms after the success case so the Flash side is told the connected robot type
     * after ScanQRAsyncTask.onSuccess has run.
     */
    private static final int HANDLER_MSG_NOTIFY_SCRATCH_CONN_SUCCESS = 13;

    /**
     * errorType values for the prompt dialog. TYPE_2 is also the failure code that UDP send
     * failures report, and that code lands in the default prompt case.
     */
    private static final int TYPE_1 = 1;
    private static final int TYPE_2 = 2;
    private static final int TYPE_3 = 3;

    /**
     * Local broadcast actions handled by LocalBroadcastReceiver: the first carries the scanned QR
     * text in the "result" extra, the second requests an offline reconnect.
     */
    public static final String SEND_QR_MESSAGE = "send_qr_message";
    public static final String SEND_OFFLINE_CONNECT_MESSAGE = "send_offline_connect_message";

    /**
     * The network chainingWIFI is currently joining; connectivity and scan events are compared
     * against ssid.
     */
    private String pas;
    private String ssid;

    /**
     * Counts scans that missed the target SSID (HANDLER_12). It is reset by analysisQR and
     * sendMessage2Robot. security holds the value from WIFIUtils.getSecurity, and 0 makes
     * chainingWIFI scan before adding the network.
     */
    private int wifiIsOpen;
    private int security;

    /**
     * On the wifiNetType 2 path, wifiName and wifiType describe the network the pad was on before
     * the attempt. wifiPas is the password typed into the dialog and passed to next.
     */
    private String wifiName;
    private String wifiPas;
    private int wifiType;

    /**
     * The first two comma fields of the QR text: the robot hotspot SSID, whose part after the
     * first dash gives the robot type, and its password.
     */
    private String ssidQR;
    private String pasQR;

    /**
     * Network id from addNetwork or from an existing configuration. A negative result from
     * addNetwork posts HANDLER_1; HANDLER_8 re-enables this id.
     */
    private int wifiIsAdd = 0;
    /**
     * Topology chosen in analysisQR: 1 means the pad is on or joins the robot hotspot, 2 means the
     * robot has only a hotspot but the pad was on another network, 3 means the robot is on the
     * router named in the QR text. It decides what sendMessage2Robot sends and how UDP replies are
     * handled.
     */
    private int wifiNetType;
    /**
     * Static handle to the running instance, set in init.
     */
    public static DalmeliaService service;
    private LocalBroadcastReceiver broadcastReceiver;
    private ScreenBroadcastReceiver screenBroadcastReceiver;
    private LocalBroadcastManager localBroadcastManager;
    /**
     * Set by inOffLine(). While true, UDP replies and sends are ignored and the network receiver
     * only refreshes the broadcast address; analysisQR and offLineConnect clear it.
     */
    private boolean inOffLine = false;
    private DalmeliaBinder dalmeliaBinder = new DalmeliaBinder();
    private WifiManager wifiManager;
    private NetworkChangedReceiver changedReceiver;
    /**
     * Timeouts and state messages are processed on the main looper through this handler, whose
     * callback is installed by setHandler.
     */
    HandlerUtils handler = new HandlerUtils(Looper.getMainLooper());
    /**
     * Robot passed to sendHeartBeatMessage. Its version is copied into the globals when a TCP
     * channel to a Brain D robot becomes active.
     */
    private RobotBean brainDRobot;

    @Override
    public IBinder onBind(Intent intent) {
        // Binding returns DalmeliaBinder, so clients reach the public methods through getService.
        LogMgr.e("onBind");
        return dalmeliaBinder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Log export started here is stopped in onDestroy.
        LogMgr.startExportLog();
        init();
        testLog("lz", "启动service");
    }

    private void init() {
        // Clears any target network left from earlier, so the receivers find no SSID to act on
        // until chainingWIFI sets one.
        ssid = null;
        service = this;
        //增加广播接收器
        registerLocalBroadcastReceiver();
        registerWIFIReceiver();
        registerListener();
        MessageHandler.setTCPConnectState(this);
        wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // Switches Wi‑Fi on if it is off. The later getPad* checks still handle the case where it
        // is not yet enabled.
        if (!wifiManager.isWifiEnabled()) {
            wifiManager.setWifiEnabled(true);
        }
        LogMgr.d("状态" + wifiManager.getWifiState());
        setHandler();
    }

    private void showPromptDialog(String message, int errorType) {
        // Any open DialogActivity is dismissed through the kill broadcast before dialog type 3 is
        // opened with the message and errorType.
        closeDialog();
        Intent intent = new Intent();
        // Needed because startActivity is called from a Service context, which has no activity
        // task of its own.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setClass(getApplicationContext(), DialogActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt(DialogActivityConfig.TYPE, 3);
        bundle.putString("message", message);
        bundle.putInt("errorType",errorType);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    private void showWIFILoadingDialog() {
        // Dialog type 1 is the loading dialog. It is started through the context held by
        // ScanQRAsyncTask, and unlike the other two dialogs it does not close the current dialog
        // first.
        Intent intent = new Intent();
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setClass(getApplicationContext(), DialogActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt(DialogActivityConfig.TYPE, 1);
        intent.putExtras(bundle);
        ScanQRAsyncTask.getAsyncTask().mContext.startActivity(intent);
    }

    //显示WIFI连接对话框
    private void showWIFIDialog(String wifiName) {
        // Dialog type 2 asks the user to join wifiName. wifiType is assigned only in
        // getPadWIFIRobotNoWIFI, so on the wifiNetType 3 path it holds whatever value was stored
        // last.
        closeDialog();
        Intent intent = new Intent();
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setClass(getApplicationContext(), DialogActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt(DialogActivityConfig.TYPE, 2);
        bundle.putString("wifiName", wifiName);
        bundle.putInt("wifiType", wifiType);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    private void registerWIFIReceiver() {
        // Connectivity changes, Wi‑Fi on/off and scan completion are all handled by
        // NetworkChangedReceiver; it is unregistered in onDestroy.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        intentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        intentFilter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
        changedReceiver = new NetworkChangedReceiver();
        registerReceiver(changedReceiver, intentFilter);
    }

    /**
     * 注册本地广播
     */
    private void registerLocalBroadcastReceiver(){
        // Goes through LocalBroadcastManager, so only broadcasts sent within this process reach
        // the QR and offline-reconnect handling.
        LogMgr.d("注册广播");
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(SEND_QR_MESSAGE);
        intentFilter.addAction(SEND_OFFLINE_CONNECT_MESSAGE);
        broadcastReceiver = new LocalBroadcastReceiver();
        localBroadcastManager = LocalBroadcastManager.getInstance(getApplicationContext());
        localBroadcastManager.registerReceiver(broadcastReceiver,intentFilter);

    }

    private void registerListener() {
        // Screen on, off and unlock events go to ScreenBroadcastReceiver, which is unregistered in
        // onDestroy.
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_ON); //屏幕亮屏广播
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_USER_PRESENT);//屏幕解锁广播
        screenBroadcastReceiver = new ScreenBroadcastReceiver();
        registerReceiver(screenBroadcastReceiver,filter);
    }

    /**
     * Local binder that returns the service object itself, a pattern that works only for clients
     * in the same process.
     */
    public class DalmeliaBinder extends Binder {

        public DalmeliaService getService() {
            return DalmeliaService.this;
        }

    }

    private void closeDialog() {
        // Dialogs are dismissed by broadcast rather than through a reference to the activity.
        ActivityUtils.sendBroadCast(DalmeliaService.this, DialogActivityConfig.BROADCAST_EVENT_KILL_DIALOGACTIVITY);
    }

    private boolean isConnectSameSsid(String tempSsid, String ssid) {
        // The comparison is exact, so callers must quote or unquote both sides alike. Null on
        // either side gives false. On a match the global broadcast address is refreshed as a side
        // effect.
        boolean same = false;
        if(tempSsid != null && ssid != null) {
            if (tempSsid.equals(ssid)) {
                same = true;
                GlobalConfig.QUADS = WIFIUtil.getBroadcastAddress(getApplication());
            }
        }
        return same;
    }

    /**
     * Accepts "hotspotSsid,password" (the robot has only a hotspot) or
     * "hotspotSsid,password,routerSsid" (the robot is on a router). For example, "A-b,pw" has two
     * fields and goes to getPadWIFIRobotNoWIFI, while "A-b,pw,Home" goes to getPadWIFIRobotWIFI.
     * Fewer than two or more than three fields fail with code 6.
     */
    private void analysisQR(String result) {
        LogMgr.e("开始解析二维码");
        // Per-scan state is reset before parsing: one new send and one keep-alive are allowed,
        // offline mode is left, and the UDP reply callback is registered.
        MessageHandler.isReceive = false;
        MessageThread.isScanConnect = true;
        inOffLine = false;
        isfirst = true;
        sendFirst = true;
        UDPAsyncTask.getAsyncTask().addUDPResultCallback(resultCallback);
        //停止广播
        SendBroadcastThread.getBroadcastThread().closeHandler();
        DialogActivityConfig.isNext = true;
        String[] splits = result.split(",");
        wifiIsOpen = 0;
        // isConnect is set true only when at least two fields exist.
        if (splits.length >= 2) {
            isConnect = true;
            ssidQR = splits[0];
            pasQR = splits[1];

            //判断是否同类型扫描
            boolean typeAllowed = setRobotType(ssidQR); //true 表示可以进行同类型或者没有限制的扫描
            // setRobotType reports its own failure, so nothing more is reported when it returns
            // false.
            if(typeAllowed) {

                //机器人热点
                if (splits.length == 2) {
                    getPadWIFIRobotNoWIFI(splits);
                }
                //机器人连接路由器
                else if (splits.length == 3) {
                    getPadWIFIRobotWIFI(splits);
                } else {
                    scanQRFailure(6, "二维码错误，请重新生成");
                    testLog("lz", "二维码错误，请重新生成");
                }
            }
        } else {
            //失败
            scanQRFailure(6, "二维码错误，请重新生成");
            testLog("lz", "扫描的不是二维码");
        }

    }

    private boolean setRobotType(String ssidQR) {
        // Reads the robot type from the text after the first dash of the hotspot SSID: "N-t-x"
        // splits into three parts and "t" goes to Utils.analysisRobotType. With no dash it fails
        // with code 6. Without a preset type, the parsed type is stored, except that a C series
        // robot under Skill Player fails with code 10. With a preset type, a mismatch fails with
        // code 9.
        boolean result = false;
        String[] strType = ssidQR.split("-");
        if (strType.length < 2) {
            scanQRFailure(6, "二维码错误，请重新生成");
            return result;
        }
        int type = Utils.analysisRobotType(strType[1]);
        LogMgr.d("解析出来的机器人类型:" + type);
        if (!GlobalConfig.IS_SET_ROBOT_TYPE) { //如果没有指定机器人类型的扫描
            if (GlobalConfig.APP_TYPE == GlobalConfig.SKILL_PLAYER_APP_FLAG
                    && RobotClass.isBranCRobot(type)) { //C系列暂时不支持
                scanQRFailure(10, "Skill Player暂时不支持C系列");
                return result;
            }
            GlobalConfig.BRAIN_TYPE = type;
            // Persisting the type under "type" lets offLineConnect restore BRAIN_TYPE later.
            SharedPreferencesUtils.putInt(getApplication(), "type", GlobalConfig.BRAIN_TYPE);
        } else {//指定机器人类型的扫描
            if(!RobotClass.matchRobotByScanQRCode(type)){
                scanQRFailure(9, "机器人类型不匹配");
                return result;
            }
        }
        return true;
    }

    private void getPadWIFIRobotWIFI(String[] splits) {
        //如果Pad WIFI没有打开，直接打开
        if (!wifiManager.isWifiEnabled()) {
            wifiManager.setWifiEnabled(true);
            testLog("lz", "没有打开WIFI，请打开后重新扫描");
        } else {
            //如果Pad WIFI可以用
            if (WIFIUtils.isWifiConnected(getApplicationContext())) {
                WifiInfo info = wifiManager.getConnectionInfo();
                String temp = info.getSSID();
                // getSSID reports the name in double quotes when it can be decoded as UTF-8, so
                // the quotes are stripped before comparing with the plain QR field.
                temp = temp.replace("\"", "");
                if (isConnectSameSsid(temp, splits[2])) {
                    showWIFILoadingDialog();
                    testLog("lz", "4  机器人和pad链接的是相同路由器，可以直接通讯");
                    wifiNetType = 3;
                    // Type 1 sends "ssid,pas" of the robot hotspot followed by the 8-byte app flag
                    // tail.
                    sendMessage(ssidQR, pasQR, 0, 1);
                } else {
                    testLog("lz", "5  机器人路由器，pad WIFI可用，pad链接机器人所在的路由器");
                    wifiNetType = 3;
                    showWIFIDialog(splits[2]);
                }

            } else {
                //否则提示链接WIFI
                testLog("lz", "6  机器人路由器，pad WIFI不可用，pad链接机器人所在的路由器");
                wifiNetType = 3;
                showWIFIDialog(splits[2]);
            }

        }

    }

    private void getPadWIFIRobotNoWIFI(String[] splits) {
        //如果Pad WIFI没有打开，直接打开
        if (!wifiManager.isWifiEnabled()) {
            wifiManager.setWifiEnabled(true);
            testLog("lz", "没有打开WIFI，请打开后重新扫描");
        } else {
            //如果Pad WIFI可以用
            if (WIFIUtils.isWifiConnected(getApplicationContext())) {
                WifiInfo info = wifiManager.getConnectionInfo();
                String temp = info.getSSID();
                // Here quotes are added to the QR name rather than stripped from getSSID, which
                // matches the quoted form the platform returns.
                if (isConnectSameSsid(temp, "\"" + splits[0] + "\"")) {
                    showWIFILoadingDialog();
                    wifiNetType = 1;
                    testLog("lz", "1   机器人热点，pad链接机器人热点");
                    // Empty strings with type 0 make sendMessage send a zero-length payload.
                    sendMessage("", "", 0, 0);
                } else {
                    //否则提示链接WIFI
                    testLog("lz", "2   机器人热点，pad链接路由器");
                    wifiName = info.getSSID().replace("\"", "");
                    wifiType = WIFIUtils.getCurrentSecurity(getApplicationContext());
                    wifiNetType = 2;
                    // Clearing boo means the first send after joining the hotspot carries this
                    // router's name and password to the robot.
                    boo = false;
                    showWIFIDialog(wifiName);
                }
            } else {
                showWIFILoadingDialog();
                //链接机器人热点
                testLog("lz", "3    机器人热点，pad WIFI不可用");
                wifiNetType = 1;
                // Once the connectivity event for the hotspot arrives, NetworkChangedReceiver
                // calls sendMessage2Robot, which sends the payload.
                chainingWIFI(splits[0], splits[1]);
            }
        }
    }

    private void chainingWIFI(final String ssid, String pas) {
        // ssid and pas are recorded first because the receivers compare events against them. The
        // worker thread then disconnects, reads the network's security, and either scans first
        // (security 0) or adds and enables the network by API level. Each call re-arms a 40-second
        // HANDLER_1 that reports failure code 4 unless a UDP reply or cancelWifi40STimeout removes
        // it.
        this.ssid = ssid;
        this.pas = pas;
        new Thread(new Runnable() {

            @Override
            public void run() {
                WIFIUtil.disConnect(getApplicationContext());
                security = WIFIUtils.getSecurity(getApplicationContext(), ssid);
                LogMgr.d("wifi加密类型:" + security);
                //无加密的WIFI先扫描
                if (security == 0) {
                    startQRScan();
                } else {

                    // Below API 23 a configuration is always added. From 23 on, an existing
                    // configuration is removed first and reused if it is still listed after
                    // removeNetwork.
                    if (Utils.getSystemVersion() < 23) {
                        chainingWIFIV5();
                    } else {
                        chainingWIFIV6();
                    }

                }

            }
        }).start();
        // Removing before re-posting keeps a single pending timeout when chainingWIFI runs again,
        // as it does on the second hop of the wifiNetType 2 flow.
        handler.removeMessages(HANDLER_1);
        handler.sendEmptyMessageDelayed(HANDLER_1, 40 * 1000);
    }
    //WIFI连接成功，取消40s提示
    public void cancelWifi40STimeout()
    {
        // Dropping the pending HANDLER_1 prevents a join that has already succeeded from later
        // reporting failure code 4.
        handler.removeMessages(HANDLER_1);
    }
    private void startQRScan() {
        LogMgr.d("开始扫描");
        // The flag must be set before the scan, because the scan-results branch ignores results
        // while it is false. When the SSID is listed, chainingWIFI runs again for it; two scans
        // without it end in HANDLER_2.
        isProcWifiScanResult = true;
        wifiManager.startScan();
    }


    private void chainingWIFIV5() {
        LogMgr.e("ssid:" + ssid + "    pas:" + pas + "    security:" + security);
        // addNetwork returns -1 on failure. That posts HANDLER_1 (code 4) at once instead of
        // waiting 40 s. Otherwise the id is enabled with disableOthers set to true, so the pad
        // moves to it.
        wifiIsAdd = wifiManager.addNetwork(WIFIUtils.createWifiInfo(getApplicationContext(), ssid, pas, security));
        LogMgr.d("wifiIsAdd:" + wifiIsAdd);
        wifiManager.saveConfiguration();
        if (wifiIsAdd < 0) {
            handler.sendEmptyMessage(HANDLER_1);
        } else {
            wifiManager.enableNetwork(wifiIsAdd, true);
        }
    }

    private void chainingWIFIV6() {
        LogMgr.e("chainingWIFIV6 ssid:" + ssid);
        LogMgr.e("chainingWIFIV6 pas:" + pas);
        /** 移除已存在的WIFI */
        WifiConfiguration tempConfig = WIFIUtils.isExsits(getApplicationContext(), ssid);
        if (tempConfig != null) {
            LogMgr.d("移除WIFI:" + ssid);
            wifiManager.removeNetwork(tempConfig.networkId);
        }
        // The second lookup shows whether removeNetwork worked. If the entry is gone, a fresh one
        // is added through chainingWIFIV5; if it is still present, its existing id is enabled.
        tempConfig = WIFIUtils.isExsits(getApplicationContext(), ssid);
        if (tempConfig == null) {
            LogMgr.d("列表不存在：" + ssid);
            chainingWIFIV5();
        } else {
            LogMgr.d("列表存在：" + ssid);
            wifiIsAdd = tempConfig.networkId;
            LogMgr.d("chainingWIFIV6 wifiIsAdd:" + wifiIsAdd);
            wifiManager.enableNetwork(wifiIsAdd, true);
        }
    }

    private void setHandler() {
        handler.setHandler(new HandlerUtils.IHandler() {

            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    // Join timeout or addNetwork failure: report code 4, stop scan-result
                    // processing and drop any pending re-enable.
                    case HANDLER_1:
                        scanQRFailure(4, "WIFI连接失败,请重新操作");
                        isProcWifiScanResult = false;
                        handler.removeMessages(HANDLER_1);
                        handler.removeMessages(HANDLER_8);
                        break;
                    // Reached after two missed scans through HANDLER_12: report code 5 and cancel
                    // the join timeout and re-enable.
                    case HANDLER_2:
                        scanQRFailure(5, "WIFI热点没有找到");
                        handler.removeMessages(HANDLER_1);
                        handler.removeMessages(HANDLER_8);
                        break;
                    // TCP drop posted by scanDiscontinue with the port boxed in obj. The dialog is
                    // closed only if DialogActivityConfig.isCancel is set, and the attempt is
                    // marked finished.
                    case HANDLER_5:
                        if(DialogActivityConfig.isCancel){
                            closeDialog();
                        }
                        isConnect = false;
                        ScanQRAsyncTask.getAsyncTask().onDiscontinue((Integer) msg.obj);
                        break;
                    // QR text posted by LocalBroadcastReceiver with a 500 ms delay.
                    case HANDLER_6:
                        analysisQR((String) msg.obj);
                        break;
                    // Re-enables the saved network id. NetworkChangedReceiver posts this when a
                    // connectivity event did not land on the target SSID.
                    case HANDLER_8:
                        handler.removeMessages(HANDLER_8);
                        wifiManager.enableNetwork(wifiIsAdd, true);
                        LogMgr.d("正在连接WIFI：" + ssid + " wifiIsAdd:" + wifiIsAdd);
                        break;
                    // Fires 5 s after fiveSecondReconnect unless channelActiveTCP or a reconnect
                    // reply removed it. With IS_RECONNECT set, it stops UDP reply handling, the
                    // broadcast thread and TCP.
                    case HANDLER_9:
                        if (!GlobalConfig.IS_RECONNECT) {
                            LogMgr.d("不需要5秒重连");
                        } else {
                           //重连失败，需要重新扫描
                            LogMgr.e("5秒重连失败");
                            GlobalConfig.IS_RECONNECT = true;
                            UDPAsyncTask.getAsyncTask().removeUDPResultCallback(resultCallback);
                            SendBroadcastThread.getBroadcastThread().closeHandler();
                            TCPAsyncTask.getAsyncTask().close();
                        }
                        break;
                    // Posted by scanQRSuccess from channelActiveTCP: stop broadcasting, close
                    // dialogs, end the attempt and report arg1 and the text, then notify the Flash
                    // side 500 ms later.
                    case HANDLER_10:
                        LogMgr.d("####  connect Success = APP_TYPE2 = " + GlobalConfig.APP_TYPE);
                        //成功，跳转界面
                        SendBroadcastThread.getBroadcastThread().closeAllSocket();
                        closeDialog();
                        isConnect = false;
                        UDPAsyncTask.getAsyncTask().removeScanQRCallBack(resultCallback);
                        ScanQRAsyncTask.getAsyncTask().onSuccess(msg.arg1, (String) msg.obj);
                        handler.sendEmptyMessageDelayed(HANDLER_MSG_NOTIFY_SCRATCH_CONN_SUCCESS, 500);
                        break;
                    // Every scanQRFailure goes through here, whatever its code.
                    case HANDLER_11:
                        onRobotDismatch(msg);
                        break;
                    // Counts missed scans; a miss posts no new scan here. First miss: wifiIsOpen
                    // becomes 1 and nothing else happens. Second miss: 2 > 1, so the counter
                    // resets to 0 and HANDLER_2 reports the hotspot as not found.
                    case HANDLER_12:
                        wifiIsOpen += 1;
                        LogMgr.e("第" + wifiIsOpen + "次没有找到WIFI");
                        if(wifiIsOpen > 1){
                            wifiIsOpen = 0;
                            handler.removeMessages(HANDLER_12);
                            handler.sendEmptyMessage(HANDLER_2);
                        }
                        break;
                    case HANDLER_MSG_NOTIFY_SCRATCH_CONN_SUCCESS:
                        notifyScratchSuccess(ScanQRAsyncTask.getAsyncTask().getConnectedRobotType());
                        break;
                    default:
                        break;
                }
            }
        });

    }

    private void onRobotDismatch(Message msg) {

        // Handles every failure code, not only type mismatch. It shows the matching prompt, clears
        // IS_CONNECT_AGAIN so offLineConnect will not reconnect, ends the attempt, unregisters the
        // reply callback and forwards the code and text to ScanQRAsyncTask.
        showPromptDialog(msg.arg1);

        GlobalConfig.IS_CONNECT_AGAIN = false;
        isConnect = false;
        UDPAsyncTask.getAsyncTask().removeScanQRCallBack(resultCallback);
        LogMgr.d(">>>> QRCallBack onRobotDismatch:onFailure ");
        ScanQRAsyncTask.getAsyncTask().onFailure(msg.arg1, (String) msg.obj);


        testLog("lz", msg.arg1 + (String) msg.obj);

    }


    /**
     * Handles UDP replies for the current attempt; it is registered in analysisQR and
     * offLineConnect.
     */
    UDPAsyncTask.UDPResultCallback resultCallback = new UDPAsyncTask.UDPResultCallback() {

        @Override
        public void onSuccess(InetAddress inetAddress, int port, byte[] buf) {

            // Replies on the camera and display-window ports return before any state is touched.
            if(port == GlobalConfig.UDP_PORT_TYPE_CAMERA || port == GlobalConfig.UDP_PORT_TYPE_DISPLAYWINDOW){
                return;
            }

            LogMgr.d("#### UDPResultCallback onSuccess  port = "+port+" data = "+Utils.bytesToString(buf,buf.length));
            if(inOffLine){
                LogMgr.d("进入后台不再处理消息");
                return;
            }
            // Every reply re-arms sendMessage, including one dropped by the checks below.
            sendFirst = true;
            // DataProcess.getData extracts the payload. A null payload, or a raw frame rejected by
            // Utils.isValidateData, ends processing.
            byte[] data = DataProcess.getData(buf);
            if (data == null) {
                return;
            }

            if (!Utils.isValidateData(buf)) {
                return;
            }

            //解析返回的机器人型号
            LogMgr.d(">>>> onSuccess 返回机器人类型:" + buf[4]);
            // Byte 4 of the raw frame holds the robot type, which is stored on ScanQRAsyncTask
            // before the busy and type checks.
            int robotType = buf[4];
            ScanQRAsyncTask.getAsyncTask().setConnectedRobotType(robotType);

            LogMgr.d(">>>> UDP RESPONSE DATA :" + Utils.bytesToString(data));

            //检查是否已有设备连接
            if(RobotClass.isBranDRobot(robotType)){
                if(data.length>4 && data[4] != 0) {
                    LogMgr.d("C0已有设备连接:");
                    MessageHandler.isReceive = true;
                    scanQRFailure(8, "已有设备连接");
                    handler.removeMessages(HANDLER_1);
                    return;
                }
            }else{
                if(data.length>4 && data[4] == 0) {
                    LogMgr.d("已有设备连接:");
                    MessageHandler.isReceive = true;
                    scanQRFailure(8, "已有设备连接");
                    handler.removeMessages(HANDLER_1);
                    return;
                }
            }


            //scratch 机器人类型不匹配
            if(!RobotClass.matchRobotType(robotType, ScanQRAsyncTask.getAsyncTask().getType())){
                LogMgr.d(">>>> 机器人类型不匹配: + MessageThread.isScanConnect =  "+ MessageThread.isScanConnect);
               if(MessageThread.isScanConnect)
               scanQRFailure(9, "机器人类型不匹配");
            }else{

                // Byte 5 must be -96 and byte 6 holds the reply code. With wifiNetType 2, code 0
                // means the pad is on the hotspot and must move back to the router (boo set), and
                // code -1 starts TCP. With the other types, either code starts TCP to the sender's
                // address.
                if (wifiNetType == 2) {
                    handler.removeMessages(HANDLER_1);
                    if(buf[5]==-96&&buf[6]==0) {
                        testLog("address", wifiNetType + "  address:" + inetAddress);
                        boo = true;
                        chainingWIFI(wifiName, wifiPas);
                    }

                    if(buf[5]==-96&&buf[6]==-1) {
                        testLog("type", wifiNetType + "  开始进行TCP通讯");
                        MessageThread.isScanConnect = false;
                        sendTCPKeepLiveMessage(inetAddress.getHostAddress());
                    }
                } else {
                    handler.removeMessages(HANDLER_1);
                    if(buf[5]==-96&&buf[6]==0) {
                        testLog("type", wifiNetType + "  直接链接热点，开始进行TCP通讯");
                        MessageThread.isScanConnect = false;
                        sendTCPKeepLiveMessage(inetAddress.getHostAddress());
                    }

                    if(buf[5]==-96&&buf[6]==-1) {
                        testLog("type", wifiNetType + "  直接链接路由，开始进行TCP通讯");
                        MessageThread.isScanConnect = false;
                        sendTCPKeepLiveMessage(inetAddress.getHostAddress());
                    }
                }


                //Brain D 校验继续广播数据,重复连接
                if(buf[5]==-96&&buf[6]==4) {
                    if (data[0] == 0) {
                        LogMgr.e("重连失败，已经有tcp连接");
                    } else {
                        LogMgr.d("重连成功");
                        handler.removeMessages(HANDLER_9);
                        MessageThread.isScanConnect = false;
                        sendTCPKeepLiveMessage(GlobalConfig.ROBOT_IP);
                    }
                }

                if(buf[5]==-96&&buf[6]==0) {
                    LogMgr.d("#### data = " + Utils.bytesToString(buf,buf.length));
                    resetRobotType(buf);
                }

                //brain D 重连的校验
                if(RobotClass.isBranDRobot(robotType)){
                    // && binds tighter than ||, so each byte-5/byte-6 pair is tested together.
                    // Codes 5, 0x10 and 0x20 are the command2 values offLineConnect sends for
                    // Brain D C, M and S models, and payload byte 4 of zero here means the
                    // reconnect succeeded.
                    if(buf[5]==-96&&buf[6]==5||buf[5]==-96&&buf[6]==0x10|| buf[5]==-96&&buf[6]==0x20) {
                        if (data[4] == 0) {
                            LogMgr.d("重连成功");
                            handler.removeMessages(HANDLER_9);
                            MessageThread.isScanConnect = false;
                            sendTCPKeepLiveMessage(GlobalConfig.ROBOT_IP);
                        } else {
                            LogMgr.e("重连失败，已经有tcp连接");
                        }
                    }
                }
            }

        }

        @Override
        public void onFailure(String message) {
            // A send failure means no robot answered. It is reported as code 2, which reaches the
            // default prompt and turns auto reconnect off, unless this was an offline reconnect.
            sendFirst = true;
            if(!isOffLine){
                //发送信息失败，广播没有机器人响应
                scanQRFailure(TYPE_2, message);
                handler.removeMessages(HANDLER_1);
            }

        }
    };

    private void sendMessage2Robot(){
        // Called when the pad has landed on the target SSID. Scan processing and pending scan and
        // re-enable messages stop, and the miss counter resets. It then sends by topology: 1 an
        // empty payload, 3 the QR credentials as type 1, and 2 a payload that depends on boo.
        isProcWifiScanResult = false;
        handler.removeMessages(HANDLER_12);
        handler.removeMessages(HANDLER_8);

        LogMgr.d("connected type:"+wifiNetType + "");
        wifiIsOpen = 0;
        if (wifiNetType == 1) {
            sendMessage("", "", 0, 0);
        } else if (wifiNetType == 2) {
            LogMgr.d("boo:" + boo);
            String ssidTemp = wifiManager.getConnectionInfo().getSSID();
            ssidTemp = ssidTemp.replace("\"", "");
            // For wifiNetType 2, if the live SSID is not the one being joined, the join is retried
            // instead of sending.
            if (ssidTemp.equals(ssid)) {
                if (boo) {
                    sendMessage(ssidQR, pasQR, 0, 1);
                } else {
                    sendMessage(wifiName, wifiPas, 0, 0);
                }
            }else {
                chainingWIFI(ssid, pas);
            }
        } else if (wifiNetType == 3) {
            sendMessage(ssidQR, pasQR, 0, 1);
        }
    }

    private void sendMessage(String ssid, String pas, int port, int type) {
        // Builds and sends the UDP payload once per reply cycle. Type 0 with two empty strings
        // sends zero bytes; otherwise the layout is [len ssid][ssid][len pas][pas], so "ab" and
        // "xyz" give 02 a b 03 x y z, 7 bytes. Lengths come from getBytes and are cast to one
        // byte, so a length above 255 is truncated.
        if (inOffLine) {
            LogMgr.d("进入后台不再发送消息");
            return;
        }

        //防止连续多次发送命令
        if(!sendFirst){
            LogMgr.e("sendMessage 不能发送多次");
            return;
        }

        //保存标志
        isOffLine = false;

        sendFirst = false;
        testLog("lz", "开始进行通讯");
        byte[] str = null;
        if (port == 0 && type == 0) {
                if(ssid.equals("") && pas.equals(""))
                {
                    str = new byte[0];
                }
                else
                {
                    str = new byte[ssid.getBytes().length + 1 + 1 + pas.getBytes().length];
                    str[0] = (byte) ssid.getBytes().length;
                    System.arraycopy(ssid.getBytes(), 0, str, 1, ssid.getBytes().length);
                    str[ssid.getBytes().length + 1] = (byte) pas.getBytes().length;
                    System.arraycopy(pas.getBytes(), 0, str, ssid.getBytes().length + 2, pas.getBytes().length);
                }

        }

        if (port == 0 && type == 1) {
            // Type 1 payload is the text "ssid,pas" followed by FF FE 01, the version bytes from
            // index 3, and a zero at index 7. With a four-byte version the tail is exactly 8
            // bytes.
            str = (ssid + "," + pas).getBytes();
            byte[] newAppFlag = new byte[8];
                newAppFlag[0] = (byte) 0xFF;
                newAppFlag[1] = (byte) 0xFE;
                newAppFlag[2] = (byte) 0x01;
                byte[] buf2 = DataProcess.versionToByte4("1.1.0.23");
                System.arraycopy(buf2, 0, newAppFlag, 3, buf2.length);
                newAppFlag[7] = 0;

            str = Utils.byteMerger(str,newAppFlag);
        }
        UDPAsyncTask.getAsyncTask().sendOnceBroadcast(str, GlobalConfig.BRAIN_TYPE, port, type);
    }

    /**
     * Frames shorter than 5 bytes are ignored; otherwise the connected type is updated only when
     * byte 4 differs from the stored value.
     */
    private void resetRobotType(byte[] receiveData){
        //解析机器人型号
        if(receiveData==null || receiveData.length<5){
            return;
        }

        int robotType = receiveData[4];
        LogMgr.d(">>>> resetRobotType setType1 = " + receiveData[4]);

        if(ScanQRAsyncTask.getAsyncTask().getConnectedRobotType()!=robotType){
            LogMgr.d(">>>> resetRobotType setType2 = " + receiveData[4]);
            ScanQRAsyncTask.getAsyncTask().setConnectedRobotType(robotType);
        }


    }

    private void sendTCPKeepLiveMessage(final String ip) {
        LogMgr.e("#### sendTCPKeepLiveMessage isfirst  = "+isfirst + "    MessageThread.isOpen() = "+MessageThread.isOpen());
        // Runs only if isfirst is set and no message thread is open, then clears isfirst so
        // replies arriving later cannot start a second keep-alive. It closes any earlier send
        // task, records the IP, resets the stored brain version to -1, reloads app version and
        // type from preferences, and sends the keep-alive confirmation over TCP.
        if (isfirst && !MessageThread.isOpen()) {
            SendMessageAsyncTask.close();
            isfirst = false;
            MessageHandler.isReceive = true;
            GlobalConfig.ROBOT_IP = ip;
            // "ipName" and "version" are what offLineConnect reads later to reconnect without a
            // scan.
            SharedPreferencesUtils.putString(getApplication(), "ipName", ip);
            SharedPreferencesUtils.putInt(getApplication(),"version",-1);
            LogMgr.d("IP地址：" + ip);
            GlobalConfig.APP_VERSION = SharedPreferencesUtils.getString(getApplication(), "app_version", "");
            GlobalConfig.BRAIN_VERSION = -1;
            GlobalConfig.APP_TYPE = SharedPreferencesUtils.getInt(getApplication(), "app_type", GlobalConfig.APP_TYPE);

            ScanQRAsyncTask.getAsyncTask().setProgrammeRun(-1);
            TCPAsyncTask.getAsyncTask().sendKeepLiveConfirmMessage();
        } else {
            LogMgr.e("不能重复发送心跳");
        }
    }



    //小龙检测到积木重启，重连若检测机器人已经有tcp连接，则需要重新发送心跳
    private void restartHeartBeatMessage(final String ip) {
        LogMgr.e("#### restartHeartBeatMessage isfirst  = "+isfirst + "    MessageThread.isOpen() = "+MessageThread.isOpen());
        // Same steps as sendTCPKeepLiveMessage, except that it skips the MessageThread.isOpen
        // check and does not close SendMessageAsyncTask, so it can send while a TCP thread is
        // open.
        if (!isfirst ) {
            LogMgr.e("不能重复发送心跳");
        } else {
            isfirst = false;
            MessageHandler.isReceive = true;
            GlobalConfig.ROBOT_IP = ip;
            SharedPreferencesUtils.putString(getApplication(), "ipName", ip);
            SharedPreferencesUtils.putInt(getApplication(), "version", -1);
            LogMgr.d("IP地址：" + ip);
            GlobalConfig.APP_VERSION = SharedPreferencesUtils.getString(getApplication(), "app_version", "");
            GlobalConfig.BRAIN_VERSION = -1;
            GlobalConfig.APP_TYPE = SharedPreferencesUtils.getInt(getApplication(), "app_type", GlobalConfig.APP_TYPE);

            ScanQRAsyncTask.getAsyncTask().setProgrammeRun(-1);
            TCPAsyncTask.getAsyncTask().sendKeepLiveConfirmMessage();
        }
    }

    /**
     * 离线重连
     */
    private void offLineConnect(){
        // Reconnects to the last robot without a scan. The checks run in order: IS_SCREEN_OFF must
        // be true (otherwise IS_CARRY_OUT_OFF is cleared), IS_CARRY_OUT_OFF blocks a second run,
        // and auto reconnect must be on. It then restores the IP, types and version from
        // preferences and proceeds only if an IP is known, the keep-alive is down and
        // IS_CONNECT_AGAIN is set.
        if(!GlobalConfig.IS_SCREEN_OFF){
            LogMgr.d(">>>>> 锁屏状态不进行重连");
            GlobalConfig.IS_CARRY_OUT_OFF = false;
            return;
        }
        if(GlobalConfig.IS_CARRY_OUT_OFF){
            //防止重复重连
            LogMgr.d(">>>>> 不能重复重连");
            return;
        }

        if(!ScanQRAsyncTask.getAsyncTask().isAutoReconnect()){
            LogMgr.d(">>>>> 用户主动断开，不再重连");
            return;
        }
        LogMgr.d(">>>>> 开始重新连接");
        GlobalConfig.IS_CARRY_OUT_OFF = true;
        isfirst = true;
        inOffLine = false;
        MessageThread.isScanConnect = false;
        GlobalConfig.QUADS = WIFIUtil.getBroadcastAddress(getApplication());
        // Each preference read falls back to the current global when the key is absent.
        GlobalConfig.ROBOT_IP = SharedPreferencesUtils.getString(getApplication(), "ipName",GlobalConfig.ROBOT_IP);
        GlobalConfig.BRAIN_TYPE = SharedPreferencesUtils.getInt(getApplication(),"type",GlobalConfig.BRAIN_TYPE);
        GlobalConfig.APP_TYPE = SharedPreferencesUtils.getInt(getApplication(), "app_type", GlobalConfig.APP_TYPE);
        GlobalConfig.BRAIN_VERSION = SharedPreferencesUtils.getInt(getApplication(), "version", -1);
        LogMgr.d(">>>>> 是否需要重连 ROBOT_IP :"+(!GlobalConfig.ROBOT_IP.isEmpty()));
        LogMgr.d(">>>>> 是否需要重连：getKeepLiveConnetState "+!TCPAsyncTask.getAsyncTask().getKeepLiveConnetState());
        LogMgr.d(">>>>> 是否需要重连：IS_CONNECT_AGAIN " +GlobalConfig.IS_CONNECT_AGAIN);
        LogMgr.d(">>>>> 是否需要重连："+(!GlobalConfig.ROBOT_IP.isEmpty() && !TCPAsyncTask.getAsyncTask().getKeepLiveConnetState()&&GlobalConfig.IS_CONNECT_AGAIN));
       if (!GlobalConfig.ROBOT_IP.isEmpty() && !TCPAsyncTask.getAsyncTask().getKeepLiveConnetState()&&GlobalConfig.IS_CONNECT_AGAIN){
           if(GlobalConfig.APP_TYPE == GlobalConfig.SKILL_PLAYER_APP_FLAG
                   && RobotClass.isBranCRobot(GlobalConfig.BRAIN_TYPE)){ //C系列暂时不支持
               scanQRFailure(10,"Skill Player暂时不支持C系列");
               return;
           }
           // When no version is stored (<= 0) and the robot is not Brain D, UDP is skipped and the
           // keep-alive goes straight to the stored IP, which isfirst, reset above, allows.
           if(GlobalConfig.BRAIN_VERSION<=0 && !RobotClass.isBranDRobot(GlobalConfig.BRAIN_TYPE)){
               sendTCPKeepLiveMessage(GlobalConfig.ROBOT_IP);
               return;
           }
            // isOffLine keeps a failed broadcast from raising a prompt, and the callback is
            // re-added so the reply is handled.
            isOffLine = true;
            UDPAsyncTask.getAsyncTask().addUDPResultCallback(resultCallback);
            // Payload for robots other than Brain D: four version bytes followed by a zero byte.
            byte[] newAppFlag = new byte[5];
            byte[] buf2 = DataProcess.versionToByte4("1.1.0.23");
            System.arraycopy(buf2, 0, newAppFlag, 0, buf2.length);
            newAppFlag[4] = 0;

            LogMgr.d("#### newAppFlag = " + Utils.bytesToString(newAppFlag, newAppFlag.length));
            // command2 defaults to 3. Brain D C, M and S models use 5, 0x10 and 0x20, the codes
            // the reply handler checks; a Brain D robot matching none of them keeps 3.
            int command1 = 0x00;
            int command2 = 0x03;
            int robotType = ScanQRAsyncTask.getAsyncTask().getConnectedRobotType();
            if(RobotClass.isBranDRobot(robotType)){
                if(RobotClass.isCBranDRobot(robotType)){
                    command1 = 0x00;
                    command2 = 0x05;
                }else if(RobotClass.isMBranDRobot(robotType)){
                    command1 = 0x00;
                    command2 = 0x10;
                }else if(RobotClass.isSBranDRobot(robotType)) {
                    command1 = 0x00;
                    command2 = 0x20;
                }
                // Brain D robots are sent the pad's local IP bytes in place of the version
                // payload.
                byte[] localIp= Utils.getLocalIp();
                LogMgr.d(">>>> reconnect2 braind cmd1 = "+command1+" cmd2 ="+command2+" localIp = "+Utils.getLocalHostIp());
                UDPAsyncTask.getAsyncTask().sendOnceBroadcast(GlobalConfig.ROBOT_IP,GlobalConfig.UDP_BROADCAST_PORT ,GlobalConfig.UDP_CONTROL_PORT,
                        localIp,GlobalConfig.BRAIN_TYPE,command1,command2);
            }else {
                UDPAsyncTask.getAsyncTask().sendOnceBroadcast(GlobalConfig.ROBOT_IP, GlobalConfig.UDP_BROADCAST_PORT, GlobalConfig.UDP_CONTROL_PORT, newAppFlag,GlobalConfig.BRAIN_TYPE,command1,command2);
            }

        }
    }

    private void testLog(String hint,String text){
        // Logs the text and, when TCPAsyncTask has a connect-state listener, forwards "hint:text"
        // to it.
        LogMgr.d(text);
        if(TCPAsyncTask.getAsyncTask().connectState != null){
            TCPAsyncTask.getAsyncTask().connectState.updateData(hint+":"+text);
        }
    }

    private void scanQRSuccess(int type, String text){
        // Success, drop and failure are posted to the handler rather than acted on here, so they
        // are processed on the main looper even when raised from UDP or TCP callbacks.
        Message msg = new Message();
        msg.what = HANDLER_10;
        msg.arg1 = type;
        msg.obj = text;
        handler.sendMessage(msg);
    }

    private void scanDiscontinue(int port){
        Message msg = new Message();
        msg.what = HANDLER_5;
        msg.obj = port;
        handler.sendMessage(msg);
        testLog("lz","扫码连接中断：" + port);
    }

    private void scanQRFailure(int type, String text) {
        // arg1 carries the failure code and obj the text. The Flash error notification below is
        // sent at once, ahead of the handler's prompt.
        Message msg = new Message();
        msg.what = HANDLER_11;
        msg.arg1 = type;
        msg.obj = text;
        handler.sendMessage(msg);
        //record scratch error
        notifyScratchError(type);
    }

    /**
     * 显示提示信息
     * @param errorType  错误类型
     */
    private void showPromptDialog(int errorType) {
        // Maps a failure code to a prompt: 5 hotspot not found, 8 already connected, 9 type
        // mismatch, 10 C series unsupported, and 7 (user cancel) shows nothing. Any other code,
        // such as 2, 4 or 6, shows the generic failure and turns auto reconnect off.
        LogMgr.d(">>>> showPromptDialog errorType = " + errorType);
        switch (errorType) {
            case 5:
                showPromptDialog(getResources().getString(Utils.getResourceIdByName("R.string.hotspot_not_find")), TYPE_1);
                break;

            case 7:
                LogMgr.e("取消扫码");
                break;

            case 8:
                closeDialog();
                showPromptDialog(getResources().getString(Utils.getResourceIdByName("R.string.connect_repeat")), TYPE_2);
                break;
            case 9:
                showPromptDialog(getResources().getString(Utils.getResourceIdByName("R.string.type_mismatching")), TYPE_1);
                break;

            case 10:
                showPromptDialog(getResources().getString(Utils.getResourceIdByName("R.string.not_support_c")), 2);
                break;

            default:
                //不自动重连
                ScanQRAsyncTask.getAsyncTask().setAutoReconnect(false);
                showPromptDialog(getResources().getString(Utils.getResourceIdByName("R.string.connect_failure")), 1);
                break;
        }
    }

    /**
     * Unregisters the two system receivers and the local receiver, stops the ClientDataProcess
     * timer, and ends log export.
     */
    @Override
    public void onDestroy() {
        LogMgr.d(">>>>>>>> AbiliService onDestroy");
        unregisterReceiver(changedReceiver);
        unregisterReceiver(screenBroadcastReceiver);
        ClientDataProcess.getDataProcess().closeTimer();
        if(localBroadcastManager != null)
        {
            localBroadcastManager.unregisterReceiver(broadcastReceiver);
        }
        LogMgr.stopExportLog();
        super.onDestroy();
    }

    public void next(String wifiName, String wifiPas) {
        // Dialog confirm callback. With wifiNetType 2 the typed password belongs to the pad's
        // previous network; TCP is closed and the pad first joins the robot hotspot. With
        // wifiNetType 3 the pad joins the router it was asked to join. The wifiNetType 1 paths
        // show no Wi‑Fi dialog, so nothing is joined here for them.
        testLog("lz", wifiNetType + "  wifiName:" + wifiName);
        testLog("lz", wifiNetType + "  wifiPas:" + wifiPas);
        this.wifiPas = wifiPas;
        showWIFILoadingDialog();
        if (wifiNetType == 2) {
            TCPAsyncTask.getAsyncTask().close();
            chainingWIFI(ssidQR, pasQR);
        } else if (wifiNetType == 3) {
            chainingWIFI(wifiName, wifiPas);
        }

    }

    @Override
    public void nextBack() {
        // Cancel goes through the failure path with code 7, which shows no prompt but still ends
        // the attempt and notifies the Flash side.
        closeDialog();
        scanQRFailure(7,"取消扫码");
    }

    public void cancelReconnect() {
        // Forwards to the dialog callback held by ScanQRAsyncTask, if one is set.
        DialogEventCallback dialogEventCallback = ScanQRAsyncTask.getAsyncTask().getDialogEventCallback();
        if (dialogEventCallback != null) {
            dialogEventCallback.onCancelReconnect();
        }
    }

    //TCP Connect State
    @Override
    public void channelInactiveTCP(int port) {
        // On a TCP drop: reset the heartbeat index, post HANDLER_5, try the five-second reconnect
        // at once, reset the STM32 version to all 255s for robots other than Brain D, and signal
        // "disconnect" to the QT side.
        GlobalConfig.BRAIND_HEARDBEAT_INDEX = 0;
        scanDiscontinue(port);
        LogMgr.e("连接中断:" + port);
        fiveSecondReconnect();
        if (!RobotClass.isBranDRobot(GlobalConfig.BRAIN_TYPE)) {
            //恢复版本
            GlobalConfig.BRAIN_D_STM32_VERSION = "255.255.255.255";
            ScanQRAsyncTask.getAsyncTask().setConnectedBrainDVersion(GlobalConfig.BRAIN_D_STM32_VERSION);
        }

        //notify scratch
        QTJni.SendSignal("result", "disconnect");
    }

    @Override
    public void channelActiveTCP(int port) {
        //设置连接成功，重连后自动连接
        ScanQRAsyncTask.getAsyncTask().setAutoReconnect(true);

        //发送心跳
        if (RobotClass.isBranDRobot(GlobalConfig.BRAIN_TYPE)) {
            if (brainDRobot != null) {
                GlobalConfig.BRAIN_D_STM32_VERSION = brainDRobot.version;
                ScanQRAsyncTask.getAsyncTask().setConnectedBrainDVersion(brainDRobot.version);
            }
            ScanQRAsyncTask.getAsyncTask().setConnectedRobotType(GlobalConfig.BRAIN_TYPE);
            TCPAsyncTask.getAsyncTask().sendKeepLiveMessage();
            closeLoadingDialog();

        } else {
            TCPAsyncTask.getAsyncTask().sendKeepLiveConfirmMessage();
            handler.removeMessages(HANDLER_9);
            // Saved only when a QR scan supplied an SSID; a reconnect without a scan leaves the
            // earlier value.
            if (ssidQR != null) {
                SharedPreferencesUtils.putString(getApplicationContext(), "hot_spot_ssid", ssidQR);
            }
        }

        LogMgr.d("#### channelActiveTCP setSTM32Version = "+GlobalConfig.STM32_VERSION);

        scanQRSuccess(0, "10086建立连接");
        //notify scratch
        QTJni.SendSignal("result", "connected");
    }

    private void closeLoadingDialog() {
        // Sends the connect-success broadcast to DialogActivity instead of the kill event.
        ActivityUtils.sendBroadCast(DalmeliaService.this, DialogActivityConfig.BROADCAST_EVENT_SHOW_CONNECT_SUCCESS);
    }

    public void saveBrainVersion(){
        // Persists the global version so offLineConnect and fiveSecondReconnect can read it after
        // a drop.
        SharedPreferencesUtils.putInt(getApplication(), "version", GlobalConfig.BRAIN_VERSION);
    }
    public void fiveSecondReconnect() {
        // Acts only when IS_RECONNECT and DialogActivityConfig.isCancel are both true. It reloads
        // the stored version, allows reconnect and clears the in-progress flag, arms HANDLER_9 for
        // 5 s, then calls offLineConnect at once; HANDLER_9 fires unless a reconnect reply or an
        // active channel removes it.
        if (!GlobalConfig.IS_RECONNECT) {
            LogMgr.d("不需要5秒重连");
        } else {
            if (!DialogActivityConfig.isCancel) {
                LogMgr.e("!DialogActivity.isCancel" + !DialogActivityConfig.isCancel);
                return;
            }
            GlobalConfig.BRAIN_VERSION = SharedPreferencesUtils.getInt(getApplication(), "version", -1);
            if(GlobalConfig.BRAIN_VERSION <= 0 ){
                LogMgr.e("GlobalConfig.BRAIN_VERSION:" + GlobalConfig.BRAIN_VERSION);
            }

            LogMgr.d("开始5秒重连");
            GlobalConfig.IS_CONNECT_AGAIN = true;
            GlobalConfig.IS_CARRY_OUT_OFF = false;
            handler.removeMessages(HANDLER_9);
            handler.sendEmptyMessageDelayed(HANDLER_9, 5 * 1000);
            offLineConnect();//5秒重连
        }
    }

    public void inOffLine(){
        // Cancels the pending re-enable, timeout and not-found messages. The flag stays set until
        // analysisQR or offLineConnect clears it.
        handler.removeMessages(HANDLER_8);
        handler.removeMessages(HANDLER_1);
        handler.removeMessages(HANDLER_2);
        inOffLine = true;
    }

    public boolean isConnected(String hostAddress) {
        // True only when a message thread is open and the address equals the stored ROBOT_IP.
        if (MessageThread.isOpen() && hostAddress.equals(GlobalConfig.ROBOT_IP)) {
            return true;
        }
        return false;
    }

    public void closeAllConnection(){
        // Clearing IS_CONNECT_AGAIN blocks offLineConnect from reconnecting, and isfirst is
        // re-armed for the next keep-alive.
        TCPAsyncTask.getAsyncTask().close();
        SendBroadcastThread.getBroadcastThread().closeAllSocket();
        GlobalConfig.IS_CONNECT_AGAIN = false;
        isfirst = true;
    }

    public void sendHeartBeatMessage(RobotBean bean){
        // Re-arms isfirst so the keep-alive can go to this robot's IP; the bean is kept for
        // channelActiveTCP. The open-message-thread check in sendTCPKeepLiveMessage still applies.
        isfirst = true;
        brainDRobot = bean;
        sendTCPKeepLiveMessage(bean.ip);
    }

    //小龙检测到积木重启，重连若检测机器人已经有tcp连接，则需要重新发送心跳
    public void pullUpHeartBeat(String ip){
        // Forcing isfirst means restartHeartBeatMessage always sends, without the open-thread
        // check that sendHeartBeatMessage goes through.
        isfirst = true;
        restartHeartBeatMessage(ip);
    }

    //scratch broadcast receiver
    public class LocalBroadcastReceiver extends BroadcastReceiver {
        /**
         * The QR text is posted as HANDLER_6 with a 500 ms delay, so analysisQR runs from the
         * handler rather than inside the receiver. A missing "result" extra is dropped.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            LogMgr.d("接收广播");
            if(intent.getAction().equals(SEND_QR_MESSAGE))
            {
                LogMgr.d("SEND_QR_MESSAGE");
                if(intent != null && intent.getStringExtra("result") != null) {
                    testLog("result", intent.getStringExtra("result"));

                    Message msg = new Message();
                    msg.what = HANDLER_6;
                    msg.obj = intent.getStringExtra("result");
                    handler.sendMessageDelayed(msg, 500);
                }
            }
            else if(intent.getAction().equals(SEND_OFFLINE_CONNECT_MESSAGE))
            {
                LogMgr.d("SEND_OFFLINE_CONNECT_MESSAGE");
                offLineConnect();
            }

        }
    }

    /**
     * 网络变化接收器
     */
    public class NetworkChangedReceiver extends BroadcastReceiver {

        /**
         * While inOffLine is set, only the broadcast address is refreshed. A Wi‑Fi state change
         * closes TCP, and UDP too when no attempt is running. During an attempt, a connectivity
         * change calls sendMessage2Robot when it lands on ssid after a QR scan, or else posts
         * HANDLER_8. Scan results rejoin ssid when it is listed, or else count a miss.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            LogMgr.d(">>>>>>>>NetworkChangedReceiver: action = "+intent.getAction()+"  isConnect = "+ isConnect);
            if(inOffLine){
                LogMgr.d("进入后台不再接受广播");
                LogMgr.d(">>>>>>>>NetworkChangedReceiver: QUADS1 = "+ Utils.bytesToString(GlobalConfig.QUADS));
                if(ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())){
                    GlobalConfig.QUADS = WIFIUtil.getBroadcastAddress(getApplication());
                    LogMgr.d(">>>>>>>>NetworkChangedReceiver: QUADS2 = "+ Utils.bytesToString(GlobalConfig.QUADS));
                }
                return;
            }

            //wifi状态自动改变
            if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(intent.getAction())) {
                // Every Wi‑Fi on/off change drops TCP; UDP sockets stay open while isConnect is
                // true.
                TCPAsyncTask.getAsyncTask().close();
                if(!isConnect) {
                    UDPAsyncTask.getAsyncTask().closeAllSocket();
                }
            //路由器变化发送变化自动改变
            } else if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
                GlobalConfig.QUADS = WIFIUtil.getBroadcastAddress(getApplication());
                LogMgr.d(">>>>>>>>NetworkChangedReceiver: QUADS3 = "+ Utils.bytesToString(GlobalConfig.QUADS));
                if(isConnect) {
                    NetworkInfo networkInfo = intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
                    if (networkInfo != null) {
                        boolean isReSendMessage = true;
                        if (NetworkInfo.State.CONNECTED == networkInfo.getState()) {
                            //获取当前WIFI连接信息
                            WifiInfo wifiinfo = wifiManager.getConnectionInfo();
                            LogMgr.d(">>>>WifiInfo:"+ wifiinfo);
                            //获取当前链接WIFI的SSID
                            String connectedSsid = null;
                            if (wifiinfo != null) {
                                connectedSsid = wifiinfo.getSSID();
                            }
                            //拼接的SSID
                            String tmpSsid = "\"" + ssid + "\"";
                            LogMgr.d(">>>>tmpSsid =" + tmpSsid + " connectedSsid = " + connectedSsid + "  DialogActivity.isNext = " + DialogActivityConfig.isNext);
                            // DialogActivityConfig.isNext is set by analysisQR, so a connection
                            // that was not started by a scan does not send.
                            if (DialogActivityConfig.isNext && tmpSsid.equals(connectedSsid)) {
                                isReSendMessage = false;
                                sendMessage2Robot();
                            }
                        }
                        // With no target SSID there is nothing to re-enable, so HANDLER_8 is not
                        // posted.
                        if (ssid == null || "".equals(ssid.trim())) {
                            isReSendMessage = false;
                        }
                        LogMgr.d(">>>> isReSendMessage =" + isReSendMessage);
                        if (isReSendMessage) {
                            handler.removeMessages(HANDLER_8);
                            handler.sendEmptyMessage(HANDLER_8);
                        }
                    }
                    firstChaining = true;
                }
            //当WIFI扫描到后发送广播
            } else if (WifiManager.SCAN_RESULTS_AVAILABLE_ACTION.equals(intent.getAction())) {
                LogMgr.d(">>>> NetworkChangedReceiver  ssid = " + ssid);
                if ((ssid == null) || ("".equals(ssid.trim()))) {
                    LogMgr.d(">>>> NetworkChangedReceiver  ssid = " + ssid);
                    return;
                }
                if (!isProcWifiScanResult) {
                    LogMgr.d(">>>> NetworkChangedReceiver  isProcWifiScanResult = " + isProcWifiScanResult);
                    return;
                }

                //find the designated wifi
               List<ScanResult> ScanResultlist =  wifiManager.getScanResults();
                LogMgr.d(">>>> NetworkChangedReceiver ScanResult size = " + ScanResultlist.size());
               for(ScanResult scanResult : ScanResultlist){
                   LogMgr.d(">>>> NetworkChangedReceiver ScanResult ssid = " + scanResult.SSID);
                   // ScanResult.SSID carries no quotes, so it is compared with ssid directly.
                   if(scanResult.SSID.equals(ssid)){
                       LogMgr.e("存在当前WIFI");
                       chainingWIFI(ssid, pas);
                       return;
                   }
                }
                // One miss is counted per scan event; HANDLER_12 turns the second miss into the
                // not-found failure.
                handler.sendEmptyMessage(HANDLER_12);
            }
        }
    }

    private void notifyScratchSuccess(int type){
        // Sends ROBOT_IP, a comma and the type to the Flash side, but only when a non-blank robot
        // IP is known.
        if(GlobalConfig.ROBOT_IP != null && !"".equals(GlobalConfig.ROBOT_IP.trim())){
            threeExtensionContext.Instance().NotifyFlash("ConnectSucess", GlobalConfig.ROBOT_IP + "," + type);
        }
    }
    private void notifyScratchError(int type){
        // Every failure code, including 7 for a user cancel, is forwarded as its decimal text.
        threeExtensionContext.Instance().NotifyFlash("Error", type+"");
    }
}
