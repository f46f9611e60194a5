package com.dalmelia.apdemo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.Looper;

import com.dalmelia.apdemo.async.ScanQRAsyncTask;
import com.dalmelia.apdemo.async.TCPAsyncTask;
import com.dalmelia.apdemo.braind.Beans.RobotBean;
import com.dalmelia.apdemo.interfaced.ConnectStateChangeCallback;
import com.dalmelia.apdemo.service.DalmeliaService;
import com.dalmelia.apdemo.async.UDPAsyncTask;
import com.dalmelia.apdemo.util.GlobalConfig;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import java.net.InetAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Test helpers: this machine as the tablet's Wi-Fi, and waiting while the main looper runs. */
public final class RobotLink {

    private RobotLink() {
    }

    /** Puts the tablet on Wi-Fi "ssid" with the address 127.0.0.1, and broadcasts on this machine. */
    public static void onWifi(String ssid) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Broadcasts go to this machine itself.
        GlobalConfig.BROADCAST_IP = "127.0.0.1";
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = ShadowWifiInfo.newInstance();
        ShadowWifiInfo shadowInfo = shadowOf(info);
        shadowInfo.setInetAddress(InetAddress.getByName("127.0.0.1"));
        shadowInfo.setSSID(ssid);
        // A provisioned robot is handed this BSSID, as RobotScreensTest checks.
        shadowInfo.setBSSID("02:00:00:00:00:01");
        shadowOf(wifi).setConnectionInfo(info);
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        shadowOf(cm).setActiveNetworkInfo(network);
        // Both the active network and the Wi-Fi entry report connected; RobotDialogsTest clears
        // only the Wi-Fi entry to get the settings dialog.
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, network);
    }

    /** The library's static settings as a newly started app has them (they outlive a test), on a tablet with its storage mounted. */
    public static void freshStart() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        GlobalConfig.ROBOT_IP = "";
        GlobalConfig.BRAIN_TYPE = 0;
        GlobalConfig.IS_CARRY_OUT_OFF = false;
        GlobalConfig.IS_CONNECT_AGAIN = true;
        GlobalConfig.IS_SET_ROBOT_TYPE = false;
    }

    /**
     * A newly started app on Wi-Fi with the library's service running; connection events are
     * added to the list as "success", "failure N", "discontinue" and "keeplive".
     */
    public static ServiceController<DalmeliaService> startService(final List<String> events) throws Exception {
        // freshStart runs first so the service is created against reset static settings.
        freshStart();
        onWifi("home");
        ServiceController<DalmeliaService> controller = Robolectric.buildService(DalmeliaService.class).create();
        Application app = RuntimeEnvironment.getApplication();
        // Binding to the service returns this very service's binder, so the library's bindService
        // reaches the instance the test controls.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, DalmeliaService.class),
                new ComponentName(app, DalmeliaService.class), controller.get().onBind(null));
        ScanQRAsyncTask.getAsyncTask().init(RuntimeEnvironment.getApplication());
        ScanQRAsyncTask.getAsyncTask().setAppVersion("1.0.0.0");
        ScanQRAsyncTask.setScanQRCallBack(new ConnectStateChangeCallback() {
            @Override
            public void onSuccess(int type, String message) {
                events.add("success");
            }

            @Override
            public void onFailure(int type, String message) {
                events.add("failure " + type);
            }

            @Override
            public void onDiscontinue(int port) {
                events.add("discontinue");
            }

            @Override
            public void onKeepLive(byte[] data) {
                events.add("keeplive");
            }
        });
        return controller;
    }

    /** Connects to the robot on this machine as the robot list does after the user picks it. */
    public static void connect(DalmeliaService service, int type, List<String> events) {
        ScanQRAsyncTask.getAsyncTask().setType(type);
        service.sendHeartBeatMessage(new RobotBean("127.0.0.1", 0, "01.02.03.04", "robot", type));
        // Throws an AssertionError if no "success" arrives within 5 seconds.
        waitFor(() -> events.contains("success"), 5000);
    }

    /** Runs the main looper in step with real time until the condition holds. */
    public static void waitFor(BooleanSupplier condition, long timeoutMs) {
        // Real time, not the looper's clock, bounds the wait.
        long end = System.currentTimeMillis() + timeoutMs;
        long last = System.currentTimeMillis();
        while (!condition.getAsBoolean()) {
            long now = System.currentTimeMillis();
            if (now > end) {
                throw new AssertionError("timed out after " + timeoutMs + " ms");
            }
            // the looper's clock moves as far as real time has
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.max(1, now - last)));
            // If 30 ms passed since the last step, the looper moves 30 ms. It moves at least 1 ms,
            // so its time always advances.
            last = now;
            try {
                // The 25 ms sleep lets network threads run between looper steps.
                Thread.sleep(25);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Lets the looper and the network run for a while. */
    public static void pass(long ms) {
        long end = System.currentTimeMillis() + ms;
        // The extra second keeps the timeout from firing before the end time; pass(17000) waits
        // with a timeout of 18000.
        waitFor(() -> System.currentTimeMillis() >= end, ms + 1000);
    }

    /**
     * Controllers of the screens opened through open, kept until closeAll.
     */
    private static final List<ActivityController<?>> opened = new ArrayList<>();

    /** Starts an activity as the system does; closeAll stops and destroys it. */
    public static <T extends Activity> T open(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        opened.add(controller);
        return controller.get();
    }

    /** Closes every link the library holds and every screen a test opened, so the next test starts clean. */
    public static void closeAll() {
        for (ActivityController<?> controller : opened) {
            // Each screen goes through pause, stop and destroy in the system's order, so its
            // listeners are removed as in a real close.
            controller.pause().stop().destroy();
        }
        opened.clear();
        TCPAsyncTask.getAsyncTask().close();
        UDPAsyncTask.getAsyncTask().closeAllSocket();
        // Waits up to 5 seconds for the keep-alive state to drop, so the next test does not find a
        // link still up.
        waitFor(() -> !TCPAsyncTask.getAsyncTask().getKeepLiveConnetState(), 5000);
    }
}
