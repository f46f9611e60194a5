/*
 * Drives ScanC0Activity, the screen whose "activity_action" extra chooses the fragment shown,
 * against a type-8 robot on this machine. It covers the robot list and connecting, a robot that
 * fails or is busy, listener clean-up, adding a robot to the Wi-Fi, every screen code, and the
 * upgrade screens after a firmware send. Every test has the service and a robot running from
 * setUp. Tests that close the robot start a new one before returning, so tearDown always has an
 * open robot to close.
 */
package com.dalmelia.apdemo.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.dalmelia.apdemo.RobotLink;
import com.dalmelia.apdemo.api.DalmeliaConnector;
import com.dalmelia.apdemo.async.ScanQRAsyncTask;
import com.dalmelia.apdemo.async.TCPAsyncTask;
import com.dalmelia.apdemo.async.UDPAsyncTask;
import com.dalmelia.apdemo.service.DalmeliaService;
import com.dalmelia.apdemo.util.Utils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import standin.StandInRobot;

@RunWith(RobolectricTestRunner.class)
public class RobotScreensTest {

    private StandInRobot robot;
    private ServiceController<DalmeliaService> controller;
    private final List<String> events = Collections.synchronizedList(new ArrayList<String>());

    @Before
    public void setUp() throws Exception {
        controller = RobotLink.startService(events);
        // Every test starts with a listening type-8 robot, and the scan type is set to match it.
        robot = new StandInRobot(8);
        ScanQRAsyncTask.getAsyncTask().setType(8);
    }

    @After
    public void tearDown() {
        // the robot goes first, so that the library's reconnect finds nothing to reach
        robot.close();
        RobotLink.closeAll();
        controller.destroy();
    }

    /**
     * This resolves a view id from its name string through Utils.getResourceIdByName;
     * RobotDialogsTest uses it too.
     */
    static int id(String name) {
        return Utils.getResourceIdByName("R.id." + name);
    }

    /**
     * The screen is opened through RobotLink.open so closeAll pauses, stops and destroys it.
     */
    static ScanC0Activity open(int screen) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ScanC0Activity.class);
        intent.putExtra("activity_action", screen);
        return RobotLink.open(ScanC0Activity.class, intent);
    }

    static Fragment shown(ScanC0Activity activity) {
        // The fragment currently shown is whichever one sits in the id_main_frame_layout
        // container.
        return activity.getSupportFragmentManager().findFragmentById(id("id_main_frame_layout"));
    }

    private static ListView robotList(ScanC0Activity activity) {
        return (ListView) activity.findViewById(id("id_robot_list"));
    }

    @Test
    public void scanListsEachRobotOnceAndConnectsThePickedOne() throws Exception {
        ScanC0Activity activity = open(1003);
        ListView list = robotList(activity);
        RobotLink.waitFor(() -> list.getAdapter().getCount() == 1, 5000);
        // The list must still hold a single row 2.5 s after the first one appears, so repeated
        // answers from one robot are not listed twice.
        RobotLink.pass(2500);
        assertEquals(1, list.getAdapter().getCount());
        // populateItems makes the ListView create its child rows, so getChildAt returns a view.
        shadowOf(list).populateItems();
        View row = list.getChildAt(0);
        assertEquals("C robot", ((TextView) row.findViewById(id("id_robot_ip"))).getText().toString());
        android.graphics.drawable.Drawable icon = ((android.widget.ImageView) row.findViewById(id("id_list_icon"))).getDrawable();
        assertEquals(Utils.getResourceIdByName("R.drawable.braind_list_icon_c"), shadowOf(icon).getCreatedFromResId());
        // The connect button stays disabled until a row is picked.
        assertFalse(row.findViewById(id("id_btn_connect")).isEnabled());

        shadowOf(list).performItemClick(0);
        // Picking the row sends the robot a UDP message it logs as "00/06". The rows are then
        // populated again to get the refreshed button state.
        RobotLink.waitFor(() -> robot.received.contains("udp:00/06"), 5000);
        shadowOf(list).populateItems();
        Button connect = (Button) list.getChildAt(0).findViewById(id("id_btn_connect"));
        assertTrue(connect.isEnabled());
        connect.performClick();
        Dialog connecting = ShadowDialog.getLatestDialog();
        // A connecting dialog must be showing straight after the click.
        assertTrue(connecting.isShowing());

        // On success the screen finishes, the keep-alive reports connected, and a toast confirms
        // the connection.
        RobotLink.waitFor(activity::isFinishing, 8000);
        assertTrue(TCPAsyncTask.getAsyncTask().getKeepLiveConnetState());
        TextView toast = (TextView) ShadowToast.getLatestToast().getView().findViewById(id("toast_text"));
        assertEquals("Connected to the robot.", toast.getText().toString());
    }

    @Test
    public void aRobotThatDoesNotAnswerGivesTheFailureToast() throws Exception {
        ScanC0Activity activity = open(1003);
        ListView list = robotList(activity);
        RobotLink.waitFor(() -> list.getAdapter().getCount() == 1, 5000);
        // The robot is closed after it was listed, so the connect attempt gets no answer.
        robot.close();
        shadowOf(list).performItemClick(0);
        shadowOf(list).populateItems();
        list.getChildAt(0).findViewById(id("id_btn_connect")).performClick();
        RobotLink.waitFor(() -> ShadowToast.getLatestToast() != null, 8000);
        TextView toast = (TextView) ShadowToast.getLatestToast().getView().findViewById(id("toast_text"));
        assertEquals("Could not connect to the robot.", toast.getText().toString());
        // After the failure the scan screen stays open.
        assertFalse(activity.isFinishing());
        // A new robot is started here so tearDown has an open one to close.
        robot = new StandInRobot(8);
    }

    @Test
    public void aRobotInUseCannotBeConnected() throws Exception {
        // With the robot's status set to 1, picking its row must leave connect disabled.
        robot.status = 1;
        ScanC0Activity activity = open(1003);
        ListView list = robotList(activity);
        RobotLink.waitFor(() -> list.getAdapter().getCount() == 1, 5000);
        shadowOf(list).performItemClick(0);
        shadowOf(list).populateItems();
        assertFalse(list.getChildAt(0).findViewById(id("id_btn_connect")).isEnabled());
    }

    @Test
    public void aClosedScanScreenLeavesNoListenerBehind() throws Exception {
        // The live callbacks list of UDPAsyncTask is read by reflection. Building the screen must
        // add exactly one entry, and destroying it must remove that entry.
        java.util.List<?> listeners = ReflectionHelpers.getField(UDPAsyncTask.getAsyncTask(), "callbacks");
        int before = listeners.size();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ScanC0Activity.class);
        intent.putExtra("activity_action", 1003);
        // This screen is built directly, not through RobotLink.open, because the test destroys it
        // itself.
        org.robolectric.android.controller.ActivityController<ScanC0Activity> screen =
                Robolectric.buildActivity(ScanC0Activity.class, intent).setup();
        assertEquals(before + 1, listeners.size());
        screen.pause().stop().destroy();
        assertEquals(before, listeners.size());
    }

    private static View button(ScanC0Activity activity, String name) {
        return activity.findViewById(id(name));
    }

    @Test
    public void addingARobotHandsItTheWifiThatTheTabletIsOn() throws Exception {
        ScanC0Activity activity = open(1003);
        button(activity, "id_btn_add_robot").performClick();
        RobotLink.pass(100);
        assertTrue(shown(activity) instanceof com.dalmelia.apdemo.braind.fragments.AddRobotConfirmFragment);
        button(activity, "id_btn_next").performClick();
        RobotLink.pass(100);
        // The Wi-Fi name field is prefilled with the "home" network that RobotLink.onWifi set up.
        assertEquals("home", ((TextView) activity.findViewById(id("id_et_wifi_name"))).getText().toString());
        ((TextView) activity.findViewById(id("id_et_wifi_pas"))).setText("secret-pass");
        button(activity, "id_btn_next").performClick();

        RobotLink.waitFor(() -> shown(activity) instanceof com.dalmelia.apdemo.braind.fragments.ScanResultFragment, 8000);
        // The robot must receive the SSID, the BSSID RobotLink.onWifi sets, and the typed
        // password, in that order.
        assertEquals("home", robot.provisioned[0]);
        assertEquals("02:00:00:00:00:01", robot.provisioned[1]);
        assertEquals("secret-pass", robot.provisioned[2]);
        TextView toast = (TextView) ShadowToast.getLatestToast().getView().findViewById(id("toast_text"));
        assertEquals("The robot has joined the Wi-Fi.", toast.getText().toString());
    }

    @Test
    public void eachScreenCodeOpensItsScreen() throws Exception {
        // The library is initialized before any screen opens, as a host app would do.
        DalmeliaConnector.initialize(RuntimeEnvironment.getApplication());
        String[][] screens = {{"1002", "ScanNoResultFragment"}, {"1006", "AddRobotConfigNetFragment"},
                {"1007", "AddRobotErrorFragment"}, {"1008", "AddRobotSuccessFragment"},
                {"1009", "AddRobotConnectingFragment"}, {"1010", "AddRobotConnFailedFragment"},
                {"1011", "AddRobotUpdatingFragment"}, {"1012", "UpgrageRobotSuccessFragment"},
                {"1013", "UpgrageRobotFailedFragment"}};
        for (String[] screen : screens) {
            // Each code must put its named fragment in the main frame; every screen opened here is
            // closed by tearDown.
            assertEquals(screen[1], shown(open(Integer.parseInt(screen[0]))).getClass().getSimpleName());
        }
        ScanC0Activity scan = open(1001);
        assertEquals("ScanRobotFragment", shown(scan).getClass().getSimpleName());
        // Code 1001 opens on ScanRobotFragment and switches to ScanResultFragment once the robot
        // answers.
        RobotLink.waitFor(() -> shown(scan) instanceof com.dalmelia.apdemo.braind.fragments.ScanResultFragment, 8000);
        robot.close();
        RobotLink.pass(1500); // answers already on their way are delivered before the next scan
        ScanC0Activity none = open(1001);
        // With no robot left, a new scan ends on ScanNoResultFragment, and rescanning returns to
        // ScanRobotFragment.
        RobotLink.waitFor(() -> shown(none) instanceof com.dalmelia.apdemo.braind.fragments.ScanNoResultFragment, 8000);
        button(none, "id_btn_rescan").performClick();
        RobotLink.pass(100);
        assertEquals("ScanRobotFragment", shown(none).getClass().getSimpleName());
        robot = new StandInRobot(8);
    }

    private ScanC0Activity upgradeScreen(File firmware) {
        // With no callback given, the firmware send starts ScanC0Activity with action 1011, the
        // updating screen. Robolectric only records that start, so the test opens the recorded
        // intent itself.
        TCPAsyncTask.getAsyncTask().sendFile2BrainD(10, 3, firmware.getPath(), firmware.getName(), null);
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(1011, started.getIntExtra("activity_action", 0));
        return RobotLink.open(ScanC0Activity.class, started);
    }

    @Test
    public void theUpgradeScreenFollowsAFirmwareSend() throws Exception {
        DalmeliaConnector.initialize(RuntimeEnvironment.getApplication());
        RobotLink.connect(controller.get(), 8, events);
        File firmware = new File(Files.createTempDirectory("fw").toFile(), "c0.bin");
        Files.write(firmware.toPath(), new byte[3000]);
        // Each robot reply is delayed by 200 ms.
        robot.replyDelayMs = 200;
        ScanC0Activity success = upgradeScreen(firmware);
        RobotLink.waitFor(() -> shown(success) instanceof com.dalmelia.apdemo.braind.fragments.UpgrageRobotSuccessFragment, 10000);
        button(success, "btn_ok").performClick();
        assertTrue(success.isFinishing());

        // With damaging set, a second send must lead the updating screen to
        // UpgrageRobotFailedFragment.
        robot.damaging = true;
        ScanC0Activity failed = upgradeScreen(firmware);
        RobotLink.waitFor(() -> shown(failed) instanceof com.dalmelia.apdemo.braind.fragments.UpgrageRobotFailedFragment, 10000);
    }
}
