/*
 * Drives the library through its three entry points: the FRE extension's function map, the static
 * QTInterface calls, and the DalmeliaConnector singleton. All three run against a StandInRobot on
 * the loopback address, with DalmeliaService started through RobotLink and its connection outcomes
 * gathered in a shared event list. Each test builds its own robot and starts a scan or reconnect.
 * It stands in for the user's pick by feeding the service a heartbeat, then waits on status
 * callbacks, QTJni log lines or what the robot received. The robot field is only assigned inside
 * each test, and tearDown closes it first, so every test must set it before it ends.
 */
package com.dalmelia.ane;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.dalmelia.apdemo.RobotLink;
import com.dalmelia.apdemo.activity.ScanC0Activity;
import com.dalmelia.apdemo.api.DalmeliaConnector;
import com.dalmelia.apdemo.async.TCPAsyncTask;
import com.dalmelia.apdemo.async.UDPAsyncTask;
import com.dalmelia.apdemo.braind.Beans.RobotBean;
import com.dalmelia.apdemo.qt.QTInterface;
import com.dalmelia.apdemo.service.DalmeliaService;
import com.dalmelia.apdemo.util.GlobalConfig;
import com.dalmelia.apdemo.util.Utils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.net.InetAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import standin.StandInRobot;
import standin.StoreServer;

/** The library as the AIR and Qt hosts and the connector's other callers use it. */
@RunWith(RobolectricTestRunner.class)
public class HostProgramTest {

    /**
     * Built per test with the robot type that test uses; setUp leaves it unset.
     */
    private StandInRobot robot;
    /**
     * Destroyed last in tearDown, after the links are closed, so the service ends with nothing
     * left open.
     */
    private ServiceController<DalmeliaService> controller;
    private Activity activity;
    /**
     * Synchronized because the service reports outcomes from its own threads while the test thread
     * polls contains() inside waitFor.
     */
    private final List<String> events = Collections.synchronizedList(new ArrayList<String>());

    @Before
    public void setUp() throws Exception {
        // RobotLink.startService wires the service's connection outcomes into events;
        // connectorForwardsEachCall waits there for "success".
        controller = RobotLink.startService(events);
        // A bare activity taken through its lifecycle; its shadow records which screens and
        // browser intents the library starts from it.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        // the robot goes first, so that the library's reconnect finds nothing to reach
        robot.close();
        RobotLink.closeAll();
        controller.destroy();
    }

    /** What the user does in the library's robot list: picks the robot on this machine. */
    private void pickRobot(int type) {
        // A heartbeat bean carrying the loopback address, port 0 and the robot type is what the
        // scan list delivers when a robot is chosen; each test passes the same type it built its
        // StandInRobot with.
        DalmeliaService.service.sendHeartBeatMessage(new RobotBean("127.0.0.1", 0, "01.02.03.04", "robot", type));
    }

    /**
     * Rebuilt on each call from every message logged so far under the QTJni tag, in log order, so
     * waitFor can poll it until a signal appears.
     */
    private static List<String> qtSignals() {
        List<String> signals = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("QTJni")) {
            signals.add(item.msg);
        }
        return signals;
    }

    @Test
    public void airExtensionScansConnectsAndReconnectsOnResume() throws Exception {
        robot = new StandInRobot(8);
        final List<String> status = Collections.synchronizedList(new ArrayList<String>());
        FREContext context = new threeExtension().createContext("");
        context.setActivity(activity);
        context.setStatusListener((code, level) -> status.add(code + " " + level));
        Map<String, FREFunction> functions = context.getFunctions();

        // Auto reconnect is switched on before the scan, and each FRE function answers with the
        // string "OK" when it accepts the call.
        assertEquals("OK", functions.get("SetAutoReconnectFunc").call(context, new FREObject[]{FREObject.newObject(true)}).getAsString());
        DalmeliaConnector.getConnector().setRobotType(8);
        // The scan opens ScanC0Activity from the context's activity, with 1003 in its
        // "activity_action" extra.
        assertEquals("OK", functions.get("StartScanFunc").call(context, new FREObject[0]).getAsString());
        Intent screen = shadowOf(activity).getNextStartedActivity();
        assertEquals(ScanC0Activity.class.getName(), screen.getComponent().getClassName());
        assertEquals(1003, screen.getIntExtra("activity_action", 0));

        pickRobot(8);
        RobotLink.waitFor(() -> status.contains("ConnectSucess 127.0.0.1,8"), 5000);

        // Closing the TCP task from the test side drops the link; waiting for the keep-alive state
        // to fall ensures resume starts from a disconnected state, and clearing status means the
        // next wait can only match a new connect.
        TCPAsyncTask.getAsyncTask().close();
        RobotLink.waitFor(() -> !TCPAsyncTask.getAsyncTask().getKeepLiveConnetState(), 5000);
        status.clear();
        // Three arguments: the number 7, the string "null" and the number 1; the reply echoes the
        // first as "version: 7".
        FREObject[] args = {FREObject.newObject(7), FREObject.newObject("null"), FREObject.newObject(1)};
        assertEquals("onResume-ok,version: 7", functions.get("OnResumeFunc").call(context, args).getAsString());
        RobotLink.waitFor(() -> status.contains("ConnectSucess 127.0.0.1,8"), 8000);

        // No wait follows, so the "Error 7" status must be reported during the nextBack call
        // itself.
        DalmeliaService.service.nextBack();
        assertTrue(status.contains("Error 7"));
    }

    @Test
    public void qtHostScansSendsChecksAndOpens() throws Exception {
        robot = new StandInRobot(8);
        // Closed in this test's finally, since tearDown knows only the robot, the service and
        // RobotLink.
        StoreServer store = new StoreServer();
        try {
            // init comes before setType and startScan; the scan screen is started from the
            // activity passed here.
            QTInterface.init(activity);
            QTInterface.setType(8);
            QTInterface.startScan(8, "1.0.0.0");
            assertEquals(ScanC0Activity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
            pickRobot(8);
            // Qt signals are "result:"-prefixed log lines; "connected" is waited for, and the
            // robot type line is then expected to be there too.
            RobotLink.waitFor(() -> qtSignals().contains("result:connected"), 5000);
            assertTrue(qtSignals().contains("result:currentRobotType:8"));
            assertEquals("127.0.0.1", QTInterface.getRobotIP());
            assertTrue(QTInterface.getKeepLiveConnetState());

            // A 5000-byte file of zeros in a fresh temporary directory, so no earlier run's file
            // can be picked up.
            File file = new File(Files.createTempDirectory("qt").toFile(), "lesson.bin");
            Files.write(file.toPath(), new byte[5000]);
            QTInterface.sendFile(8, 1, file.getPath(), "lesson.bin", false);
            RobotLink.waitFor(() -> qtSignals().stream().anyMatch(s -> s.startsWith("result:onSendFileSuccess:")), 10000);
            // Progress is logged as a float, so completion shows as "100.0", not "100".
            assertTrue(qtSignals().contains("result:onSendFileProgress:100.0"));
            assertTrue(robot.files.containsKey("lesson.bin"));

            // Checked only by the robot receiving "c0.bin", since no signal is awaited for this
            // call.
            QTInterface.sendFile2C0(10, 3, file.getPath(), "c0.bin");
            RobotLink.waitFor(() -> robot.files.containsKey("c0.bin"), 10000);

            QTInterface.checkUpdate("C0", "01.02.03.04");
            File downloaded = new File(android.os.Environment.getExternalStorageDirectory(), "Android/data/Dalmelia/C0-01.02.03.05.bin");
            RobotLink.waitFor(() -> downloaded.length() == 5000, 10000);

            // openApp returns false here and instead starts an intent whose data is the given URL.
            assertFalse(QTInterface.openApp(activity, "com.host.app", "robotapp", "http://h5.robotapp.example/"));
            Intent browser = shadowOf(activity).getNextStartedActivity();
            assertEquals(Uri.parse("http://h5.robotapp.example/"), browser.getData());
            // from a context that is no activity, the browser starts in a task of its own
            QTInterface.openApp(activity.getApplication(), "com.host.app", "robotapp", "http://h5.robotapp.example/");
            Intent fromApplication = shadowOf(activity.getApplication()).getNextStartedActivity();
            // Masking with the flag checks only that bit, whatever other flags the intent carries.
            assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, fromApplication.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
        } finally {
            store.close();
        }
    }

    @Test
    public void connectorForwardsEachCall() throws Exception {
        robot = new StandInRobot(1);
        // The connector is initialized before setRobotType, and setting type 1 is visible straight
        // away in GlobalConfig.BRAIN_TYPE.
        DalmeliaConnector.initialize(activity);
        DalmeliaConnector connector = DalmeliaConnector.getConnector();
        connector.setRobotType(1);
        assertEquals(1, GlobalConfig.BRAIN_TYPE);
        // Type 8 counts as a BrainD robot even while type 1 is set, so this check does not depend
        // on the current type.
        assertTrue(connector.isBrainDRobot(8));
        // No connect record before the first link; the same call is true once reconnect succeeds.
        assertFalse(connector.hasConnectRecord());
        assertTrue(connector.isWifiNetWork());
        assertFalse(connector.isMobileNetWork());
        assertTrue(connector.isAppInstalled(activity.getPackageName()));

        connector.setAutoReconnect(true);
        // Reconnect goes to the loopback robot with auto reconnect on; brain version 60 arrives
        // after the success event, so it is waited for separately.
        connector.reconnect("127.0.0.1");
        RobotLink.waitFor(() -> events.contains("success"), 8000);
        assertTrue(connector.hasConnectRecord());
        assertEquals(1, connector.getConnectedRobotType());
        RobotLink.waitFor(() -> connector.getBrainVersion() == 60, 5000);
        assertEquals("1.2.3.4", connector.getSTM32Version());

        final List<Integer> cameraPorts = new ArrayList<>();
        connector.addCamaraUdpListener(new UDPAsyncTask.UDPResultCallback() {
            @Override
            public void onSuccess(InetAddress ip, int port, byte[] data) {
                cameraPorts.add(port);
            }

            @Override
            public void onFailure(String msg) {
            }
        });
        UDPAsyncTask.getAsyncTask().clear();
        // notifyOnSuccess is called directly, so no packet is sent; the camera listener must
        // record exactly one call, on the camera port.
        UDPAsyncTask.getAsyncTask().notifyOnSuccess(InetAddress.getLoopbackAddress(), GlobalConfig.UDP_PORT_TYPE_CAMERA, new byte[]{1});
        assertEquals(Collections.singletonList(GlobalConfig.UDP_PORT_TYPE_CAMERA), cameraPorts);
        // a listener that takes itself off while it is told of a reply
        UDPAsyncTask.getAsyncTask().addUDPResultCallback(new UDPAsyncTask.UDPResultCallback() {
            @Override
            public void onSuccess(InetAddress ip, int port, byte[] data) {
                cameraPorts.add(port);
                UDPAsyncTask.getAsyncTask().removeUDPResultCallback(this);
            }

            @Override
            public void onFailure(String msg) {
            }
        });
        // Notifying must survive a callback that removes itself mid-call; index 1 holds 9999
        // whichever listener records first.
        UDPAsyncTask.getAsyncTask().notifyOnSuccess(InetAddress.getLoopbackAddress(), 9999, new byte[]{1});
        assertEquals(9999, (int) cameraPorts.get(1));

        // Disconnect happens while auto reconnect is still on; turning it off afterwards is then
        // read back through isAutoReconnect.
        connector.disconnectAll();
        RobotLink.waitFor(() -> !TCPAsyncTask.getAsyncTask().getKeepLiveConnetState(), 5000);
        connector.setAutoReconnect(false);
        assertFalse(connector.isAutoReconnect());
    }
}
