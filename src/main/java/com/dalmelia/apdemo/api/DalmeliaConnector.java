/*
 * Holds one shared instance that wraps the scan/connect, UDP, TCP and file-send task singletons
 * and passes each public call to one of them, adding a few network and installed-app checks.
 * initialize must run before getConnector returns non-null. Each initialize call stores a new
 * context and runs init again, so later calls use the latest context. Robot IP, app type and
 * version are read from GlobalConfig where callers don't pass them.
 */
package com.dalmelia.apdemo.api;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.dalmelia.apdemo.async.ScanQRAsyncTask;
import com.dalmelia.apdemo.async.TCPAsyncTask;
import com.dalmelia.apdemo.async.UDPAsyncTask;
import com.dalmelia.apdemo.async.VersionUpdator;
import com.dalmelia.apdemo.control.SendFileAsyncTask;
import com.dalmelia.apdemo.interfaced.ConnectStateChangeCallback;
import com.dalmelia.apdemo.interfaced.DialogEventCallback;
import com.dalmelia.apdemo.util.GlobalConfig;
import com.dalmelia.apdemo.util.RobotClass;
import com.dalmelia.apdemo.util.SharedPreferencesUtils;

import java.util.ArrayList;
import java.util.List;

public class DalmeliaConnector {

    /**
     * Stays null until initialize is first called.
     */
    private static DalmeliaConnector connector;
    private Context mContext;
    private ScanQRAsyncTask mScanQRTask;
    private UDPAsyncTask mUdpTask;
    private TCPAsyncTask mTcpTask;
    private SendFileAsyncTask mSendFileTask;

    private RobotPlayer mRobotPlayer;

    /**
     * Private so that instances only come from initialize; each task is fetched from its own
     * getAsyncTask singleton.
     */
    private DalmeliaConnector(Context context) {

        mContext = context;

        mScanQRTask = ScanQRAsyncTask.getAsyncTask();
        mUdpTask = UDPAsyncTask.getAsyncTask();
        mTcpTask = TCPAsyncTask.getAsyncTask();
        mSendFileTask = SendFileAsyncTask.getAsyncTask();

        mRobotPlayer = new RobotPlayer(mUdpTask, mSendFileTask);

        init();

    }

    /**
     * The first call builds the instance; every call, the first included, then replaces the
     * context and runs init with it.
     */
    public static void initialize(Context context) {

        if (connector == null) {

            connector = new DalmeliaConnector(context);

        }

        connector.mContext = context;
        connector.init();

    }


    /**
     * Returns null if initialize has not been called yet.
     */
    public static final DalmeliaConnector getConnector() {
        return connector;
    }

    /**
     * Gives the scan task the current context; this runs again on each initialize call.
     */
    private final void init() {
        mScanQRTask.init(mContext);
        mSendFileTask.init();
    }

    public final void setAppType(int appType) {

        mScanQRTask.setAppType(appType);
    }

    public final boolean isBrainDRobot(int robotType) {
        return RobotClass.isBranDRobot(robotType);
    }

    public final void setAppVersion(String appVersion) {

        mScanQRTask.setAppVersion(appVersion);

    }

    public final void setRobotType(int type) {

        mScanQRTask.setType(type);

    }

    public final int getConnectedRobotType() {

        return mScanQRTask.getConnectedRobotType();
    }

    public final void setConnStateListener(ConnectStateChangeCallback listener) {

        ScanQRAsyncTask.setScanQRCallBack(listener);

    }

    public final void setDialogEventListener(DialogEventCallback listener) {
        mScanQRTask.setDialogEventCallback(listener);
    }

    public final void reconnect(String robotIp) {
        // The new address is stored globally and in preferences under "ipName" before
        // offLineConnect runs, so the connect attempt and later sessions use it.
        GlobalConfig.ROBOT_IP = robotIp;
        SharedPreferencesUtils.putString(mContext, "ipName", robotIp);
        mScanQRTask.offLineConnect(mContext);
    }

    public final void reconnect() {
        // Reconnects using whatever robot address is already stored.
        mScanQRTask.offLineConnect(mContext);
    }

    public final void setAutoReconnect(boolean isReconnect) {
        mScanQRTask.setAutoReconnect(isReconnect);
    }

    public final boolean isAutoReconnect() {
        return mScanQRTask.isAutoReconnect();
    }

    public final void startScan() {
        // Uses the app type and version held in GlobalConfig; the overload below takes them from
        // the caller.
        mScanQRTask.startScan(GlobalConfig.APP_TYPE, GlobalConfig.APP_VERSION);
    }


    public final void startScan(int appType, String appVersion) {
        mScanQRTask.startScan(appType, appVersion);
    }

    public final void addUdpListener(UDPAsyncTask.UDPResultCallback listener) {

        mUdpTask.addUDPResultCallback(listener);

    }

    public final void addCamaraUdpListener(UDPAsyncTask.UDPResultCallback listener) {

        mUdpTask.addCamaraResultCallback(listener);

    }

    public final void sendUdpMessage(String host, int sendPort, int receivePort, byte[] mIp, int brainType,
                                     int cmd1, int cmd2) {

        mUdpTask.sendMore(host, sendPort, receivePort, mIp, brainType, cmd1,
                cmd2);
    }

    public final void sendUdpMessage(byte[] data, int timeout) {

        // Sends to the stored robot IP, using the UDP control port to both send and receive.
        mUdpTask.sendOnceReceiveMore(GlobalConfig.ROBOT_IP,
                GlobalConfig.UDP_CONTROL_PORT, GlobalConfig.UDP_CONTROL_PORT, data, timeout);
    }

    public final void disconnectAll() {

        mScanQRTask.closeScan();

    }

    /**
     * close service
     */
    public final void closeService() {
        mScanQRTask.closeService();
    }

    public final boolean hasConnectRecord() {
        return mScanQRTask.hasConnectRecord();
    }


    public final int getBrainVersion() {
        return mTcpTask.getBrainVersion();
    }


    public final String getSTM32Version() {
        return mTcpTask.getSTM32Version();
    }

    public final int getMotorProtectionState() {
        return mTcpTask.getMotorProtectionState();
    }


    public final int getProgrammeRun() {
        // Reads the global value directly, not from any task.
        return GlobalConfig.PROGRAMME_RUN;
    }


    public final void setSendFileListener(SendFileAsyncTask.SendFileCallBack callBack) {
        mSendFileTask.setSendFileListener(callBack);
    }

    public final void sendFile(int type, int fileFormat, String filePath,
                               String fileName, boolean isCompelRetransmission) {
        // Passes null as the last argument of the task's sendFile.
        mSendFileTask.sendFile(type, fileFormat, filePath, fileName, isCompelRetransmission, null);
    }

    public final void sendFile2BrainD(int appType, int fileFormat, String filePath,
                                      String fileName) {
        // Same as the overload below with a null callback.
        mTcpTask.sendFile2BrainD(appType, fileFormat, filePath, fileName, null);
    }

    public final void sendFile2BrainD(int appType, int fileFormat, String filePath,
                                      String fileName, SendFileAsyncTask.SendFileCallBack callback) {
        mTcpTask.sendFile2BrainD(appType, fileFormat, filePath, fileName, callback);
    }


    public final void checkFileExsit(int appType, int fileFormat, String filePath, String fileName,
                                     SendFileAsyncTask.SendFileCallBack callback) {
        mTcpTask.checkFileExsit(appType, fileFormat, filePath,
                fileName, callback);
    }

    public final void checkBrainDVersion(int robotType, String version) {
        // The scan task's update-check flag is set before the version check starts.
        mScanQRTask.setCheckBrainDUpdate(true);
        VersionUpdator.getInstance(mContext).checkBrianDUpdate(robotType, version);
    }

    public final void closeBrainDUpdateDialog() {
        VersionUpdator.getInstance(mContext).closeStm32UpdateDialog();
    }


    public final boolean isWifiNetWork() {

        ConnectivityManager connectivityManager = (ConnectivityManager) mContext
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when no network is active, and both checks then return
        // false.
        NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();

        if (activeNetInfo != null
                && activeNetInfo.getType() == ConnectivityManager.TYPE_WIFI) {
            return true;
        }
        return false;

    }


    public final boolean isMobileNetWork() {

        ConnectivityManager connectivityManager = (ConnectivityManager) mContext
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
        if (activeNetInfo != null
                && activeNetInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
            return true;
        }
        return false;

    }

    public final boolean isAppInstalled(String packageName) {
        // Lists every installed package with flags 0 and collects the names; for example,
        // "com.example.app" returns true only if a package with exactly that name is present.
        List<PackageInfo> pinfo = mContext.getPackageManager()
                .getInstalledPackages(0);
        List<String> pName = new ArrayList<String>();
        if (pinfo != null) {
            for (int i = 0; i < pinfo.size(); i++) {
                String pn = pinfo.get(i).packageName;
                pName.add(pn);
            }
        }

        return pName.contains(packageName);
    }

    public final void setOpsFlag(int flag) {
        mScanQRTask.setOpsFlag(flag);
    }

}
