/*
 * Checks the link between DalmeliaService and a StandInRobot: heartbeats keep it up, a silent
 * robot drops it, offline reconnects, QR pairing on a hotspot or a shared network, refusal of
 * another family, app listing and opening, and closing the scan. Connection outcomes arrive in the
 * events list, and the robot's received list shows what reached it. tearDown closes the robot
 * before the links so a reconnect finds nothing to reach. The robot field must therefore be set in
 * every test.
 */
package com.dalmelia.apdemo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.support.v4.content.LocalBroadcastManager;

import com.dalmelia.apdemo.async.ScanQRAsyncTask;
import com.dalmelia.apdemo.async.TCPAsyncTask;
import com.dalmelia.apdemo.control.SendMessageAsyncTask;
import com.dalmelia.apdemo.data.DataProcess;
import com.dalmelia.apdemo.service.DalmeliaService;
import com.dalmelia.apdemo.util.GlobalConfig;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowScanResult;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import standin.StandInRobot;

@RunWith(RobolectricTestRunner.class)
public class RobotConnectionTest {

    private StandInRobot robot;
    private ServiceController<DalmeliaService> controller;
    private DalmeliaService service;
    /**
     * Synchronized because the service adds outcomes from its own threads while waitFor polls and
     * tests clear it.
     */
    private final List<String> events = Collections.synchronizedList(new ArrayList<String>());

    @Before
    public void setUp() throws Exception {
        controller = RobotLink.startService(events);
        service = controller.get();
    }

    @After
    public void tearDown() {
        // the robot goes first, so that the library's reconnect finds nothing to reach
        robot.close();
        RobotLink.closeAll();
        controller.destroy();
    }

    private void connect(int type) throws Exception {
        robot = new StandInRobot(type);
        RobotLink.connect(service, type, events);
    }

    @Test
    public void heartbeatsKeepTheLinkAndASilentRobotIsDropped() throws Exception {
        connect(1);
        RobotLink.waitFor(() -> TCPAsyncTask.getAsyncTask().getBrainVersion() == 60, 5000);
        assertEquals("1.2.3.4", TCPAsyncTask.getAsyncTask().getSTM32Version());
        assertTrue(TCPAsyncTask.getAsyncTask().getKeepLiveConnetState());
        RobotLink.pass(3000);
        assertTrue(TCPAsyncTask.getAsyncTask().getKeepLiveConnetState());

        // With the robot no longer replying, the service must report "discontinue" within 15
        // seconds.
        robot.answering = false;
        RobotLink.waitFor(() -> events.contains("discontinue"), 15000);
    }

    @Test
    public void offlineConnectReconnectsToTheLastRobotOfEitherFamily() throws Exception {
        for (int type : new int[]{1, 8}) {
            connect(type);
            TCPAsyncTask.getAsyncTask().close();
            RobotLink.waitFor(() -> !TCPAsyncTask.getAsyncTask().getKeepLiveConnetState(), 5000);
            // Each pass drops the link and sets IS_CARRY_OUT_OFF back to false, then clears the
            // events and the robot's received list, so the checks below see only the offline
            // connect.
            GlobalConfig.IS_CARRY_OUT_OFF = false;
            events.clear();
            robot.received.clear();

            ScanQRAsyncTask.getAsyncTask().offLineConnect(RuntimeEnvironment.getApplication());
            RobotLink.waitFor(() -> events.contains("success"), 8000);
            // Each family is expected to get its own UDP message from the offline connect.
            assertTrue(robot.received.contains(type == 1 ? "udp:00/03" : "udp:00/05"));
            // Links and robot are closed at the end of each pass so the next family starts fresh;
            // after the loop a new robot is assigned for tearDown to close.
            RobotLink.closeAll();
            robot.close();
            events.clear();
        }
        robot = new StandInRobot(1);
    }

    @Test
    public void qrCodeOfARobotHotspotPairsAndConnects() throws Exception {
        robot = new StandInRobot(9);
        // The QR text is SSID and key separated by a comma; the tablet is already on that SSID, so
        // no Wi-Fi join is needed.
        RobotLink.onWifi("robot-C1");
        Intent qr = new Intent(DalmeliaService.SEND_QR_MESSAGE);
        qr.putExtra("result", "robot-C1,12345678");
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).sendBroadcast(qr);
        RobotLink.waitFor(() -> events.contains("success"), 8000);
        // The paired robot's family, 9, becomes the global brain type.
        assertEquals(9, GlobalConfig.BRAIN_TYPE);
        assertTrue(robot.received.contains("udp:00/00"));
    }

    @Test
    public void qrCodeOfARobotOnTheTabletsRouterPairsAndConnects() throws Exception {
        robot = new StandInRobot(9);
        Intent qr = new Intent(DalmeliaService.SEND_QR_MESSAGE);
        // A third field names the network, here "home", so the robot is reached without joining
        // its hotspot and receives a different UDP message than in the hotspot test.
        qr.putExtra("result", "robot-C1,12345678,home");
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).sendBroadcast(qr);
        RobotLink.waitFor(() -> events.contains("success"), 8000);
        assertTrue(robot.received.contains("udp:00/01"));
    }

    @Test
    public void qrCodeOfAnotherFamilyIsRefused() throws Exception {
        robot = new StandInRobot(9);
        // Setting type 2 before the QR scan makes the type-9 robot a mismatch, reported as
        // "failure 9".
        ScanQRAsyncTask.getAsyncTask().setType(2);
        Intent qr = new Intent(DalmeliaService.SEND_QR_MESSAGE);
        qr.putExtra("result", "robot-C1,12345678");
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).sendBroadcast(qr);
        RobotLink.waitFor(() -> events.contains("failure 9"), 5000);
    }

    @Test
    public void robotListsItsAppsAndOpensOne() throws Exception {
        connect(1);
        // Registers one app on the robot: its package name, display name "Dance", "3" and "1.2".
        robot.apps.put("com.robot.dance", new String[]{"Dance", "3", "1.2"});
        final List<byte[]> replies = Collections.synchronizedList(new ArrayList<byte[]>());
        SendMessageAsyncTask.SendMessageCallBack callback = new SendMessageAsyncTask.SendMessageCallBack() {
            @Override
            public void onSuccess(byte[] result) {
                replies.add(result);
            }

            @Override
            public void onFailure(String msg) {
            }

            @Override
            public void channelInactive(int port) {
            }
        };
        // Command 0x09 with sub-command 0x01 and an empty body asks for the app list; sub-command
        // 0x02 with the package name opens an app.
        TCPAsyncTask.getAsyncTask().sendMessage(new byte[0], 0x09, 0x01, callback);
        RobotLink.waitFor(() -> firstAppList(replies) != null, 5000);
        // The reply's data is UTF-8 JSON whose "applist" array holds each app with its
        // "packagename".
        JSONObject app = new JSONObject(new String(DataProcess.getData(firstAppList(replies)), "UTF-8"))
                .getJSONArray("applist").getJSONObject(0);
        assertEquals("com.robot.dance", app.getString("packagename"));

        TCPAsyncTask.getAsyncTask().sendMessage("com.robot.dance".getBytes(), 0x09, 0x02, callback);
        RobotLink.waitFor(() -> robot.opened.contains("com.robot.dance"), 5000);
    }

    private static byte[] firstAppList(List<byte[]> replies) {
        // Iterating a synchronizedList needs its lock held by hand, since the callback may add
        // replies meanwhile.
        synchronized (replies) {
            for (byte[] reply : replies) {
                // App-list replies are told apart by byte 5 being 0xA3 and byte 6 being 0x01.
                if (reply[5] == (byte) 0xA3 && reply[6] == 0x01) {
                    return reply;
                }
            }
        }
        return null;
    }

    @Test
    public void closeScanEndsTheLinksAndClosesTheRobotsHotspot() throws Exception {
        connect(8);
        // closeScan must both drop the link and send the robot the "udp:00/40" message.
        ScanQRAsyncTask.getAsyncTask().closeScan();
        // looked at first: the library wants to link again after a close, and may do so soon
        RobotLink.waitFor(() -> !TCPAsyncTask.getAsyncTask().getKeepLiveConnetState(), 5000);
        RobotLink.waitFor(() -> robot.received.contains("udp:00/40"), 5000);
    }

    @Test
    public void aBusyRobotIsReportedAsAlreadyConnected() throws Exception {
        connect(8);
        TCPAsyncTask.getAsyncTask().close();
        RobotLink.waitFor(() -> !TCPAsyncTask.getAsyncTask().getKeepLiveConnetState(), 5000);
        GlobalConfig.IS_CARRY_OUT_OFF = false;
        // With status 1 the robot answers as busy, so within 3 seconds there must be no success
        // and no live link.
        robot.status = 1;
        events.clear();
        ScanQRAsyncTask.getAsyncTask().offLineConnect(RuntimeEnvironment.getApplication());
        RobotLink.pass(3000);
        assertTrue(!events.contains("success"));
        assertTrue(!TCPAsyncTask.getAsyncTask().getKeepLiveConnetState());
    }

    @Test
    public void qrCodeJoinsTheRobotHotspotThroughTheWifiManager() throws Exception {
        robot = new StandInRobot(9);
        Application app = RuntimeEnvironment.getApplication();
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the service must join through WifiManager; the only scan result
        // is the robot's WPA2 hotspot.
        shadowOf(cm).setActiveNetworkInfo(null);
        ScanResult hotspot = ShadowScanResult.newInstance("robot-C1", "02:00:00:00:00:09", "[WPA2-PSK-CCMP]", 2412, -40);
        shadowOf(wifi).setScanResults(Collections.singletonList(hotspot));

        Intent qr = new Intent(DalmeliaService.SEND_QR_MESSAGE);
        qr.putExtra("result", "robot-C1,12345678");
        LocalBroadcastManager.getInstance(app).sendBroadcast(qr);
        // WifiConfiguration keeps SSID and key in double quotes, so the comparison uses quoted
        // values.
        RobotLink.waitFor(() -> configured(wifi, "\"robot-C1\""), 5000);

        // the tablet joins the network that the service enabled
        RobotLink.onWifi("robot-C1");
        // The connectivity broadcast tells the service the join happened, which lets it go on to
        // connect.
        Intent changed = new Intent(ConnectivityManager.CONNECTIVITY_ACTION);
        changed.putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, cm.getActiveNetworkInfo());
        app.sendBroadcast(changed);
        RobotLink.waitFor(() -> events.contains("success"), 8000);
        assertTrue(robot.received.contains("udp:00/00"));
    }

    /**
     * A network counts only if both its quoted SSID and its quoted key match.
     */
    private static boolean configured(WifiManager wifi, String ssid) {
        for (WifiConfiguration config : wifi.getConfiguredNetworks()) {
            if (ssid.equals(config.SSID) && "\"12345678\"".equals(config.preSharedKey)) {
                return true;
            }
        }
        return false;
    }
}
