/*
 * Checks that a UDP broadcast from the library reaches the robot on this machine and that the
 * robot's answer returns through a callback registered on the shared UDPAsyncTask. The robot is
 * created and the library's static settings are reset before anything is sent.
 */
package com.dalmelia.apdemo;

import static org.junit.Assert.assertEquals;

import com.dalmelia.apdemo.async.UDPAsyncTask;
import com.dalmelia.apdemo.data.DataProcess;
import com.dalmelia.apdemo.util.Utils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;

import standin.StandInRobot;

@RunWith(RobolectricTestRunner.class)
public class RobotDiscoveryTest {

    private StandInRobot robot;

    @After
    public void tearDown() {
        // the robot goes first, so that the library's reconnect finds nothing to reach
        robot.close();
        RobotLink.closeAll();
    }

    @Test
    public void brainDScanReachesTheRobotAndItsReplyTheCallback() throws Exception {
        robot = new StandInRobot(8);
        RobotLink.freshStart();
        RobotLink.onWifi("home");
        final List<byte[]> replies = new ArrayList<>();
        UDPAsyncTask.getAsyncTask().addUDPResultCallback(new UDPAsyncTask.UDPResultCallback() {
            @Override
            public void onSuccess(InetAddress ip, int port, byte[] data) {
                replies.add(data);
            }

            @Override
            public void onFailure(String msg) {
            }
        });
        String broadcast = Utils.getBroadCastIP(Utils.getLocalHostIp());
        assertEquals("127.0.0.255", broadcast);
        UDPAsyncTask.getAsyncTask().sendMore(broadcast, 7777, 9999, Utils.getLocalIp(), 8, 0x00, 0x05);
        // The reply may arrive on another thread, so the test polls while the main looper runs;
        // after 5 s waitFor throws an AssertionError.
        RobotLink.waitFor(() -> !replies.isEmpty(), 5000);
        byte[] reply = replies.get(0);
        // Index 5 of the reply must hold 0xA0, and index 6 must echo the 0x05 passed last to
        // sendMore.
        assertEquals((byte) 0xA0, reply[5]);
        assertEquals(0x05, reply[6]);
        // The second value DataProcess.getData extracts must equal the type 8 the robot was
        // created with.
        assertEquals(8, DataProcess.getData(reply)[1]);
    }
}
