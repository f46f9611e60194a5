/*
 * Checks the library's dialog screens: DialogActivity in the modes chosen by its "type" extra, the
 * loading screen's close broadcast, the Wi-Fi settings dialog shown when there is no Wi-Fi, and
 * pairing from a QR code in a camera frame. The service and the connection events come from
 * RobotLink.startService. Every screen opened through RobotLink.open is torn down by closeAll.
 */
package com.dalmelia.apdemo.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.hardware.Camera;
import android.provider.Settings;
import android.widget.TextView;

import com.dalmelia.apdemo.RobotLink;
import com.dalmelia.apdemo.async.ScanQRAsyncTask;
import com.dalmelia.apdemo.interfaced.DialogEventCallback;
import com.dalmelia.apdemo.service.DalmeliaService;
import com.dalmelia.apdemo.util.ActivityUtils;
import com.dalmelia.apdemo.util.DialogActivityConfig;
import com.dalmelia.apdemo.util.GlobalConfig;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import standin.StandInRobot;

@RunWith(RobolectricTestRunner.class)
public class RobotDialogsTest {

    private StandInRobot robot;
    private ServiceController<DalmeliaService> controller;
    private final List<String> events = Collections.synchronizedList(new ArrayList<String>());
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        controller = RobotLink.startService(events);
    }

    @After
    public void tearDown() {
        // the robot goes first, so that the library's reconnect finds nothing to reach
        if (robot != null) {
            robot.close();
        }
        RobotLink.closeAll();
        controller.destroy();
    }

    /**
     * The dialog is opened through RobotLink.open so that closeAll destroys it; the short pass
     * lets work posted during start-up run before the test asserts anything.
     */
    private DialogActivity dialog(int type, String key, String value) {
        Intent intent = new Intent(app, DialogActivity.class);
        intent.putExtra("type", type);
        intent.putExtra(key, value);
        DialogActivity activity = RobotLink.open(DialogActivity.class, intent);
        RobotLink.pass(50);
        return activity;
    }

    private static String text(DialogActivity activity, String id) {
        // Views are found by resource name through RobotScreensTest.id, not by a generated id
        // field.
        return ((TextView) activity.findViewById(RobotScreensTest.id(id))).getText().toString();
    }

    @Test
    public void dialogActivityInItsFourModes() throws Exception {
        DialogActivity loading = dialog(1, "none", "");
        // The kill broadcast must finish the loading dialog with no looper run between the send
        // and the assertion.
        ActivityUtils.sendBroadCast(app, DialogActivityConfig.BROADCAST_EVENT_KILL_DIALOGACTIVITY);
        assertTrue(loading.isFinishing());

        DialogActivity wifi = dialog(2, "wifiName", "home");
        assertEquals("home", text(wifi, "et_wifi_name"));
        wifi.findViewById(RobotScreensTest.id("btn_back")).performClick();
        assertTrue(wifi.isFinishing());
        RobotLink.pass(50);
        // Going back from the Wi-Fi dialog reports failure 7 through the connection callback
        // registered by startService.
        assertTrue(events.contains("failure 7"));

        DialogActivity prompt = dialog(3, "message", "Could not connect to the robot.");
        assertEquals("Could not connect to the robot.", text(prompt, "tv_confirm_content"));
        // Auto-reconnect is switched on first, so the test can see that confirming switches it
        // off.
        ScanQRAsyncTask.getAsyncTask().setAutoReconnect(true);
        prompt.findViewById(RobotScreensTest.id("btn_confirm")).performClick();
        assertTrue(prompt.isFinishing());
        assertFalse(ScanQRAsyncTask.getAsyncTask().isAutoReconnect());

        final List<String> cancelled = new ArrayList<>();
        ScanQRAsyncTask.getAsyncTask().setDialogEventCallback(new DialogEventCallback() {
            @Override
            public void onCancelReconnect() {
                cancelled.add("cancel");
            }
        });
        // The message extra is a resource name as a string, and the dialog shows the text that
        // name resolves to.
        DialogActivity select = dialog(4, DialogActivityConfig.BUNDLE_KEY_MESSAGE, "R.string.is_break_connect");
        assertEquals("A robot is connected. Disconnect it and connect another?", text(select, "tv_confirm_content"));
        select.findViewById(RobotScreensTest.id("btn_cancel")).performClick();
        // Cancelling must call onCancelReconnect exactly once.
        assertEquals(Collections.singletonList("cancel"), cancelled);

        // With brain type 8, confirming opens the scan screen with action 1003, the code
        // RobotScreensTest uses to open the robot list.
        GlobalConfig.BRAIN_TYPE = 8;
        DialogActivity again = dialog(4, DialogActivityConfig.BUNDLE_KEY_MESSAGE, "R.string.is_break_connect");
        again.findViewById(RobotScreensTest.id("btn_confirm")).performClick();
        Intent scan = shadowOf(again).getNextStartedActivity();
        assertEquals(ScanC0Activity.class.getName(), scan.getComponent().getClassName());
        assertEquals(1003, scan.getIntExtra("activity_action", 0));
    }

    @Test
    public void confirmBeforeTheServiceIsBound() throws Exception {
        // With the service declared unbindable, binding fails; confirming must still finish the
        // prompt and still start the scan screen.
        shadowOf(app).declareComponentUnbindable(new android.content.ComponentName(app, DalmeliaService.class));
        DialogActivity prompt = dialog(3, "message", "Could not connect to the robot.");
        prompt.findViewById(RobotScreensTest.id("btn_confirm")).performClick();
        assertTrue(prompt.isFinishing());

        GlobalConfig.BRAIN_TYPE = 8;
        DialogActivity select = dialog(4, DialogActivityConfig.BUNDLE_KEY_MESSAGE, "R.string.is_break_connect");
        select.findViewById(RobotScreensTest.id("btn_confirm")).performClick();
        assertEquals(ScanC0Activity.class.getName(), shadowOf(select).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void loadingScreenAndWifiSettingsDialog() throws Exception {
        // the close broadcast reaches the loading screen also while it is hidden
        org.robolectric.android.controller.ActivityController<LoadingActivity> loading =
                Robolectric.buildActivity(LoadingActivity.class, new Intent(app, LoadingActivity.class)).setup().pause().stop();
        // This one is built and stopped by hand, not through RobotLink.open, so closeAll would not
        // reach it and it is destroyed here instead.
        ActivityUtils.sendBroadCast(app, DialogActivityConfig.BROADCAST_EVENT_SHOW_LOADINGACTIVITY);
        RobotLink.pass(50);
        assertTrue(loading.get().isFinishing());
        loading.destroy();

        ScanQRAsyncTask.getAsyncTask().setType(8);
        // Removing the Wi-Fi network info makes startScan show the settings dialog instead of
        // scanning.
        shadowOf((android.net.ConnectivityManager) app.getSystemService(android.content.Context.CONNECTIVITY_SERVICE))
                .setNetworkInfo(android.net.ConnectivityManager.TYPE_WIFI, null);
        ScanQRAsyncTask.getAsyncTask().startScan(8, "1.0.0.0");
        android.app.Dialog settings = ShadowDialog.getLatestDialog();
        assertTrue(settings.isShowing());
        settings.findViewById(RobotScreensTest.id("seting_wifi_confirm")).performClick();
        // Confirming must start the system Wi-Fi settings and dismiss the dialog.
        assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());
        assertFalse(settings.isShowing());
    }

    @Test
    public void qrCodeFromTheCameraPairsTheRobot() throws Exception {
        robot = new StandInRobot(9);
        // The tablet is put on Wi-Fi "robot-C1", and the same text opens the QR code's contents.
        RobotLink.onWifi("robot-C1");
        ScanActivity scan = RobotLink.open(ScanActivity.class, new Intent(app, ScanActivity.class));
        // The activity's private camera is read by reflection so a frame can be fed to its preview
        // callback.
        Camera camera = ReflectionHelpers.getField(scan, "camera");
        Camera.Size size = camera.getParameters().getPreviewSize();
        BitMatrix code = new QRCodeWriter().encode("robot-C1,12345678", BarcodeFormat.QR_CODE, size.width, size.height);
        // The frame has one luma byte per pixel plus half as many again for colour; for 640×480
        // that is 307200 + 153600 = 460800 bytes. Filling with 128 leaves the colour part neutral.
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        java.util.Arrays.fill(frame, (byte) 128);
        for (int y = 0; y < size.height; y++) {
            for (int x = 0; x < size.width; x++) {
                // Only the luma plane is drawn: 0 for a dark module and 255 for a light one.
                frame[y * size.width + x] = (byte) (code.get(x, y) ? 0 : 255);
            }
        }
        shadowOf(camera).invokePreviewCallback(frame);
        // The scan screen must finish as soon as the frame decodes, while pairing continues until
        // "success" and the robot has logged "udp:00/00".
        assertTrue(scan.isFinishing());
        RobotLink.waitFor(() -> events.contains("success"), 8000);
        assertTrue(robot.received.contains("udp:00/00"));
    }
}
