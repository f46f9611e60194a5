/*
 * Exercises the library's TCP file transfers against the robot on this machine: whole files,
 * failures before and after connecting, a file-existence check, block-wise firmware sends to a
 * type-8 robot, and a payload built by hand. Each test starts the service through RobotLink, and
 * connect creates the robot before the heartbeat goes out. Callback results land in the shared
 * events and progress lists, and the test thread polls them with RobotLink.waitFor.
 */
package com.dalmelia.apdemo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dalmelia.apdemo.async.TCPAsyncTask;
import com.dalmelia.apdemo.control.SendFileAsyncTask;
import com.dalmelia.apdemo.data.DataProcess;
import com.dalmelia.apdemo.service.DalmeliaService;
import com.dalmelia.apdemo.util.GlobalConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;
import java.util.zip.CRC32;

import standin.StandInRobot;

@RunWith(RobolectricTestRunner.class)
public class RobotFileTest {

    private StandInRobot robot;
    private ServiceController<DalmeliaService> controller;
    /**
     * This list is synchronized because callbacks may add to it from network threads while the
     * test thread polls it.
     */
    private final List<String> events = Collections.synchronizedList(new ArrayList<String>());
    private final List<Float> progress = Collections.synchronizedList(new ArrayList<Float>());

    /**
     * A single callback serves every send: a success adds "sent", a failure adds "failure" plus
     * its code, and each progress value is recorded in order.
     */
    private final SendFileAsyncTask.SendFileCallBack callback = new SendFileAsyncTask.SendFileCallBack() {
        @Override
        public void onSuccess(byte[] data) {
            events.add("sent");
        }

        @Override
        public void onFailure(int error, String msg) {
            events.add("failure " + error);
        }

        @Override
        public void updateProgress(float p) {
            progress.add(p);
        }
    };

    @Before
    public void setUp() throws Exception {
        // Before every test this resets the static settings, puts the tablet on Wi-Fi "home", and
        // registers the connection events into the same list.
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

    private File file(String name, int size) throws Exception {
        byte[] data = new byte[size];
        // The random generator is seeded with the size, so equal sizes always produce equal
        // contents.
        new Random(size).nextBytes(data);
        // Each call makes a new temp directory, so two files with the same name never overwrite
        // each other.
        File file = new File(Files.createTempDirectory("send").toFile(), name);
        Files.write(file.toPath(), data);
        return file;
    }

    private void connect(int type) throws Exception {
        // The robot must be listening before RobotLink.connect sends the heartbeat, which then
        // waits up to 5 s for "success".
        robot = new StandInRobot(type);
        RobotLink.connect(controller.get(), type, events);
    }

    @Test
    public void aFileReachesTheRobotWhole() throws Exception {
        connect(1);
        // Both sizes go over the same connection, one after the other.
        for (int size : new int[]{40000, 32768}) {
            File file = file("dance" + size + ".apk", size);
            // remove drops only one "sent" entry, so each round waits for its own success;
            // clearing progress makes the last value belong to this send.
            events.remove("sent");
            progress.clear();
            TCPAsyncTask.getAsyncTask().sendFileMessage(8, 1, file.getPath(), callback);
            RobotLink.waitFor(() -> events.contains("sent"), 10000);
            assertArrayEquals(Files.readAllBytes(file.toPath()), robot.files.get(file.getName()));
            assertEquals(100f, progress.get(progress.size() - 1), 0f);
            // The next round needs the keep-alive to report the link as connected again.
            RobotLink.waitFor(() -> TCPAsyncTask.getAsyncTask().getKeepLiveConnetState(), 5000);
        }
        // The robot lists the app under the file name without ".apk".
        assertTrue(robot.appList().contains("dance40000"));
    }

    @Test
    public void sendingFailsWithoutSpaceFileOrLink() throws Exception {
        File file = file("big.apk", 1000);
        // With no robot connected, the call reports failure 6 before it returns, so the assertion
        // needs no wait.
        TCPAsyncTask.getAsyncTask().sendFileMessage(8, 1, file.getPath(), file.getName(), callback);
        assertTrue(events.contains("failure 6"));

        connect(1);
        // A path that does not exist fails with code 3, again before the call returns.
        TCPAsyncTask.getAsyncTask().sendFileMessage(8, 1, "/no/such/file.apk", callback);
        assertTrue(events.contains("failure 3"));

        // With only 10 free on the robot, the send fails with code 4 once the robot answers, which
        // is why this one is polled.
        robot.freeMb = 10;
        TCPAsyncTask.getAsyncTask().sendFileMessage(8, 1, file.getPath(), callback);
        RobotLink.waitFor(() -> events.contains("failure 4"), 10000);
    }

    @Test
    public void checkFileExsitAnswersFromTheRobot() throws Exception {
        connect(1);
        // The robot already holds a file with this name, and the expected answer is the success
        // callback.
        robot.files.put("song.mp3", new byte[]{1});
        File file = file("song.mp3", 10);
        TCPAsyncTask.getAsyncTask().checkFileExsit(8, 1, file.getPath(), file.getName(), callback);
        RobotLink.waitFor(() -> events.contains("sent"), 10000);
    }

    private File sendFirmware() throws Exception {
        File firmware = file("c0.bin", 3000);
        // The send uses the values 10 and 3 and the local file's name; the file is returned so the
        // caller can compare bytes.
        TCPAsyncTask.getAsyncTask().sendFile2BrainD(10, 3, firmware.getPath(), firmware.getName(), callback);
        return firmware;
    }

    @Test
    public void firmwareGoesToABrainDRobotBlockByBlock() throws Exception {
        connect(8);
        File firmware = sendFirmware();
        RobotLink.waitFor(() -> events.contains("sent"), 10000);
        assertArrayEquals(Files.readAllBytes(firmware.toPath()), robot.files.get("c0.bin"));
        // The keep-alive must remain active after a firmware send.
        assertTrue(!GlobalConfig.IS_CANCEL_KEEP_LIVE);
        assertTrue(robot.received.contains("tcp:01/04"));

        // With damaging set, the second send must end in failure 2.
        robot.damaging = true;
        sendFirmware();
        RobotLink.waitFor(() -> events.contains("failure 2"), 10000);
    }

    @Test
    public void aRobotThatStopsAskingTimesTheFirmwareOut() throws Exception {
        connect(8);
        // Once the robot stops answering, failure 8 is expected within 20 s.
        robot.answering = false;
        sendFirmware();
        RobotLink.waitFor(() -> events.contains("failure 8"), 20000);
    }

    @Test
    public void aGarbledAnswerFailsTheFirmwareOnceAndKeepsTheLink() throws Exception {
        connect(8);
        robot.garbling = true;
        sendFirmware();
        RobotLink.waitFor(() -> events.contains("failure 2"), 10000);
        // past the watchdog's 15 seconds
        RobotLink.pass(17000);
        // The garbled answer must produce only its single failure 2, not a later failure 8, and
        // the link must stay alive.
        assertFalse(events.contains("failure 8"));
        assertTrue(TCPAsyncTask.getAsyncTask().getKeepLiveConnetState());
    }

    @Test
    public void aPrebuiltPayloadReachesTheRobot() throws Exception {
        connect(1);
        byte[] content = new byte[20000];
        new Random(7).nextBytes(content);
        byte[] name = "pack.bin".getBytes("UTF-8");
        CRC32 crc = new CRC32();
        crc.update(content);
        // The layout is byte 0 = 8, byte 1 = 1, bytes 2–5 = content length, bytes 6–9 = CRC32,
        // then the name, then the content; here that is 10 + 8 + 20000 = 20018 bytes, with the
        // content starting at index 18.
        byte[] payload = new byte[10 + name.length + content.length];
        payload[0] = 8;
        payload[1] = 1;
        System.arraycopy(DataProcess.intToByteArray(content.length), 0, payload, 2, 4);
        // The CRC32 value is a long from 0 to 2^32−1, and the cast keeps its low 32 bits.
        System.arraycopy(DataProcess.intToByteArray((int) crc.getValue()), 0, payload, 6, 4);
        System.arraycopy(name, 0, payload, 10, name.length);
        System.arraycopy(content, 0, payload, 10 + name.length, content.length);

        // The name length is passed separately, since the payload alone does not mark where the
        // name ends and the content begins.
        TCPAsyncTask.getAsyncTask().sendFileMessage(payload, name.length, callback);
        RobotLink.waitFor(() -> events.contains("sent"), 10000);
        assertArrayEquals(content, robot.files.get("pack.bin"));
    }
}
