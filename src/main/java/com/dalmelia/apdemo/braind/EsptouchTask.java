package com.dalmelia.apdemo.braind;

import android.content.Context;

import com.dalmelia.apdemo.util.GlobalConfig;
import com.dalmelia.apdemo.util.LogMgr;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * 配网：向 GlobalConfig.BROADCAST_IP 的机器人 UDP 端口发送一个数据报
 * "ESPTOUCH\n&lt;ssid&gt;\n&lt;bssid&gt;\n&lt;password&gt;"，每秒重发，
 * 机器人加入网络后应答 "ESPTOUCH-OK\n&lt;机器人 bssid&gt;\n&lt;机器人 ip&gt;"。
 */
public class EsptouchTask implements IEsptouchTask {

    static final String REQUEST = "ESPTOUCH";
    static final String ANSWER = "ESPTOUCH-OK";
    /**
     * Total time budget for one executeForResults call.
     */
    private static final int TIMEOUT_MS = 20000;
    /**
     * Receive timeout per attempt. The request is resent every time it expires, about 20 sends in
     * 20 s with no replies.
     */
    private static final int RESEND_MS = 1000;

    private final String apSsid;
    private final String apBssid;
    private final String apPassword;
    private IEsptouchListener listener;
    private volatile boolean cancelled;
    /**
     * Published under the object lock, so interrupt() from another thread can close it.
     */
    private DatagramSocket socket;

    public EsptouchTask(String apSsid, String apBssid, String apPassword, Context context) {
        this.apSsid = apSsid;
        this.apBssid = apBssid;
        this.apPassword = apPassword;
    }

    @Override
    public void setEsptouchListener(IEsptouchListener listener) {
        this.listener = listener;
    }

    @Override
    public synchronized void interrupt() {
        // Closing the socket makes a blocked receive() throw, which ends the loop through the
        // outer catch.
        cancelled = true;
        if (socket != null) {
            socket.close();
        }
    }

    @Override
    public List<IEsptouchResult> executeForResults(int expectCount) {
        List<IEsptouchResult> results = new ArrayList<>();
        // Fields are joined with "\n", so an SSID or password that contains a newline shifts the
        // fields the robot reads.
        byte[] request = (REQUEST + "\n" + apSsid + "\n" + apBssid + "\n" + apPassword).getBytes(StandardCharsets.UTF_8);
        long end = System.currentTimeMillis() + TIMEOUT_MS;
        try (DatagramSocket udp = new DatagramSocket()) {
            synchronized (this) {
                socket = udp;
            }
            // Broadcast must be enabled to send to GlobalConfig.BROADCAST_IP.
            udp.setBroadcast(true);
            udp.setSoTimeout(RESEND_MS);
            InetAddress target = InetAddress.getByName(GlobalConfig.BROADCAST_IP);
            // Datagrams longer than 512 bytes are truncated to fit, and then fail the three-field
            // check below.
            byte[] buffer = new byte[512];
            // Ends on interrupt, after expectCount distinct devices, or after 20 s. Every pass
            // sends again, including right after a reply.
            while (!cancelled && results.size() < expectCount && System.currentTimeMillis() < end) {
                udp.send(new DatagramPacket(request, request.length, target, GlobalConfig.UDP_BROADCAST_PORT));
                try {
                    DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                    udp.receive(packet);
                    String[] answer = new String(packet.getData(), 0, packet.getLength(), StandardCharsets.UTF_8).split("\n");
                    // Only exact three-line ESPTOUCH-OK replies count. A device replying again
                    // under the same BSSID is listed once.
                    if (answer.length == 3 && ANSWER.equals(answer[0]) && !containsBssid(results, answer[1])) {
                        // If the IP field can't be resolved, the outer catch ends the whole run,
                        // keeping the results so far.
                        Result result = new Result(true, false, answer[1], InetAddress.getByName(answer[2]));
                        results.add(result);
                        if (listener != null) {
                            // Called on the thread running executeForResults, once per new device.
                            listener.onEsptouchResultAdded(result);
                        }
                    }
                } catch (SocketTimeoutException e) {
                    // 重发
                }
            }
        } catch (Exception e) {
            LogMgr.e("esptouch: " + e);
        }
        if (results.isEmpty()) {
            // The list is never empty. Without any device it holds one failed result, marked
            // cancelled if interrupt() ran.
            results.add(new Result(false, cancelled, null, null));
        }
        return results;
    }

    private static boolean containsBssid(List<IEsptouchResult> results, String bssid) {
        for (IEsptouchResult result : results) {
            if (bssid.equals(result.getBssid())) {
                return true;
            }
        }
        return false;
    }

    private static class Result implements IEsptouchResult {
        private final boolean suc;
        private final boolean cancelled;
        private final String bssid;
        private final InetAddress address;

        Result(boolean suc, boolean cancelled, String bssid, InetAddress address) {
            this.suc = suc;
            this.cancelled = cancelled;
            this.bssid = bssid;
            this.address = address;
        }

        @Override
        public boolean isSuc() {
            return suc;
        }

        @Override
        public boolean isCancelled() {
            return cancelled;
        }

        @Override
        public String getBssid() {
            return bssid;
        }

        @Override
        public InetAddress getInetAddress() {
            return address;
        }
    }
}
