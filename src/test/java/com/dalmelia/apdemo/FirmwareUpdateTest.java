/*
 * Follows firmware from the store server to the robot: a version check after connecting, the offer
 * dialog, the download with its CRC check, and the send to a type 8 StandInRobot. setUp starts the
 * store, then the robot, then the service; tearDown closes the robot first. Downloads run in a
 * DownLoadTask thread that reports through a DownloadEventCallback and is joined with a timeout.
 * After the join, the test reads what that callback recorded and the task's file and state.
 */
package com.dalmelia.apdemo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;

import com.dalmelia.apdemo.api.DalmeliaConnector;
import com.dalmelia.apdemo.async.VersionUpdator;
import com.dalmelia.apdemo.download.DownLoadTask;
import com.dalmelia.apdemo.interfaced.DownloadEventCallback;
import com.dalmelia.apdemo.service.DalmeliaService;
import com.dalmelia.apdemo.util.Utils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import standin.StandInRobot;
import standin.StoreServer;

@RunWith(RobolectricTestRunner.class)
public class FirmwareUpdateTest {

    /**
     * The newer firmware's file name; the same file under stubs/data/stm is the byte-for-byte
     * reference for what the robot receives.
     */
    private static final String FIRMWARE = "C0-01.02.03.05.bin";

    private StoreServer store;
    private StandInRobot robot;
    private ServiceController<DalmeliaService> controller;
    private final List<String> events = Collections.synchronizedList(new ArrayList<String>());

    @Before
    public void setUp() throws Exception {
        store = new StoreServer();
        robot = new StandInRobot(8);
        controller = RobotLink.startService(events);
    }

    @After
    public void tearDown() {
        // the robot goes first, so that the library's reconnect finds nothing to reach
        robot.close();
        RobotLink.closeAll();
        store.close();
        controller.destroy();
    }

    @Test
    public void aNewerFirmwareIsDownloadedOfferedAndSentToTheRobot() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Clearing the static singleton makes getInstance build a new VersionUpdator for this
        // test's activity instead of reusing one from an earlier test.
        ReflectionHelpers.setStaticField(VersionUpdator.class, "instance", null);
        DalmeliaConnector.initialize(activity);

        // Only the connect is done here: the offer dialog follows from it without any direct call
        // to VersionUpdator.
        RobotLink.connect(controller.get(), 8, events);
        RobotLink.waitFor(() -> ShadowDialog.getLatestDialog() != null, 10000);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The update button is found by resource name through Utils, then clicked to start the
        // download and send.
        dialog.findViewById(Utils.getResourceIdByName("R.id.id_btn_update")).performClick();

        RobotLink.waitFor(() -> robot.files.containsKey(FIRMWARE), 15000);
        // The robot's copy must equal the reference file's bytes exactly, not just share its name.
        assertArrayEquals(Files.readAllBytes(new File("stubs/data/stm/" + FIRMWARE).toPath()), robot.files.get(FIRMWARE));
    }

    @Test
    public void aCurrentFirmwareIsNotOffered() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ReflectionHelpers.setStaticField(VersionUpdator.class, "instance", null);
        // Given a current version equal to the one in FIRMWARE's name, no dialog may appear within
        // the following 2 seconds.
        VersionUpdator.getInstance(activity).checkBrianDUpdate(8, "01.02.03.05");
        RobotLink.pass(2000);
        assertEquals(null, ShadowDialog.getLatestDialog());
    }

    @Test
    public void aDownloadWithTheWrongCrcIsRefused() throws Exception {
        RobotLink.freshStart();
        final List<Integer> errors = new ArrayList<>();
        // An expected CRC of 12345 does not match the served file, so the only callback must be
        // onError with 4402; a success would record 0.
        DownLoadTask task = new DownLoadTask(activityless(), "http://files.example:81/stmfile/" + FIRMWARE, FIRMWARE, 12345);
        task.setDownloadListener(new DownloadEventCallback() {
            public void onStart() { }
            public void onProgress(int progress) { }
            public void onError(int code) { errors.add(code); }
            public void onSuccess(String path) { errors.add(0); }
        });
        task.start();
        task.join(10000);
        assertEquals(Collections.singletonList(4402), errors);
    }

    @Test
    public void aDownloadWithoutALengthCompletesAndAStoppedOneDoesNot() throws Exception {
        RobotLink.freshStart();
        // Chunked replies carry no length, and the CRC is taken from the local copy so the check
        // passes.
        store.chunked = true;
        long crc = com.dalmelia.apdemo.util.FileUtils.getCRC32(new File("stubs/data/stm/" + FIRMWARE));
        final List<String> paths = new ArrayList<>();
        DownLoadTask task = new DownLoadTask(activityless(), "http://files.example:81/stmfile/" + FIRMWARE, FIRMWARE, crc);
        task.setDownloadListener(new DownloadEventCallback() {
            public void onStart() { }
            public void onProgress(int progress) { }
            public void onError(int code) { paths.add("error " + code); }
            public void onSuccess(String path) { paths.add(path); }
        });
        task.start();
        task.join(10000);
        // onSuccess must report the task's own file path, once, and the task must then count as
        // finished.
        assertEquals(Collections.singletonList(task.getApkFile().getAbsolutePath()), paths);
        assertTrue(task.isFinished());

        DownLoadTask stopped = new DownLoadTask(activityless(), "http://files.example:81/stmfile/" + FIRMWARE, FIRMWARE, crc);
        // Interrupted before it starts, the task ends without keeping a file, so getApkFile
        // returns null.
        stopped.interuptThread();
        stopped.start();
        stopped.join(10000);
        assertEquals(null, stopped.getApkFile());
    }

    /**
     * The application context, so downloads run with no activity on screen.
     */
    private static android.content.Context activityless() {
        return org.robolectric.RuntimeEnvironment.getApplication();
    }
}
