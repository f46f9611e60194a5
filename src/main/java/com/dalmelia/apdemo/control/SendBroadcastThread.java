package com.dalmelia.apdemo.control;

import android.os.Handler;
import android.os.Looper;

import com.dalmelia.apdemo.async.UDPAsyncTask;
import com.dalmelia.apdemo.util.LogMgr;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.Map;

/**
 * UDP 收发：每个接收端口一个 socket，命令从该端口发出，收到的每个数据报在主线程交给
 * UDPAsyncTask.notifyOnSuccess；sendOnce/receiveMore 超时内没有回复时 notifyOnFailure，
 * closeHandler 取消这些超时。
 */
public class SendBroadcastThread {

    private static SendBroadcastThread broadcastThread;

    /**
     * Delivers results and errors on the main thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Separate from mainHandler, so closeHandler() drops pending timeouts but not results already
     * posted.
     */
    private final Handler timeoutHandler = new Handler(Looper.getMainLooper());
    /**
     * One receiver per local port, guarded by this object's lock.
     */
    private final Map<Integer, Receiver> receivers = new HashMap<>();

    public static synchronized SendBroadcastThread getBroadcastThread() {
        if (broadcastThread == null) {
            broadcastThread = new SendBroadcastThread();
        }
        return broadcastThread;
    }

    private SendBroadcastThread() {
    }

    /** 发送一次，超时内没有回复则通知失败 */
    public void sendOnce(String ip, int sendPort, int receivePort, byte[] data, int timeOut) {
        // Same path as receiveMore: any datagram on receivePort after the send cancels the
        // failure.
        send(ip, sendPort, receivePort, data, timeOut);
    }

    /** 发送一次，接收多个回复，超时内一个都没有则通知失败 */
    public void receiveMore(String ip, int sendPort, int receivePort, byte[] data, int timeOut) {
        send(ip, sendPort, receivePort, data, timeOut);
    }

    /** 发送一次，接收所有回复，不计超时 */
    public void sendMore(String ip, int sendPort, int receivePort, byte[] data, int timeOut) {
        // timeOut is ignored. No failure is ever reported for a missing reply.
        send(ip, sendPort, receivePort, data, 0);
    }

    /** 取消尚未到期的超时通知 */
    public void closeHandler() {
        timeoutHandler.removeCallbacksAndMessages(null);
    }

    public synchronized void closeSocket(int receivePort) {
        // The receiver is closed too, so its thread ends. A later send on this port opens a new
        // socket.
        Receiver receiver = receivers.remove(receivePort);
        if (receiver != null) {
            receiver.close();
        }
    }

    public synchronized void closeAllSocket() {
        // Cancels pending timeouts before closing, so no "no reply" failure fires for closed
        // ports.
        closeHandler();
        for (Receiver receiver : receivers.values()) {
            receiver.close();
        }
        receivers.clear();
    }

    private void send(final String ip, final int sendPort, final int receivePort, final byte[] data, final int timeOut) {
        final Receiver receiver;
        try {
            receiver = receiver(receivePort);
        } catch (Exception e) {
            LogMgr.e("UDP 端口 " + receivePort + " 打开失败:" + e);
            // Failures are posted to the main thread like results, so callers always get callbacks
            // there.
            notifyFailure("UDP 端口打开失败");
            return;
        }
        final long sentAt = System.currentTimeMillis();
        // Sends from a new thread, because Android forbids network access on the main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Sends from the receiving socket itself, so replies come back to receivePort.
                    receiver.socket.send(new DatagramPacket(data, data.length, InetAddress.getByName(ip), sendPort));
                } catch (Exception e) {
                    LogMgr.e("UDP 发送失败:" + e);
                    notifyFailure("UDP 发送失败");
                    return;
                }
                if (timeOut > 0) {
                    timeoutHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // Any datagram on this port after the send counts as a reply. A port
                            // closed in the meantime reports nothing.
                            if (receiver.lastReceived < sentAt && !receiver.closed) {
                                UDPAsyncTask.getAsyncTask().notifyOnFailure("没有收到回复");
                            }
                        }
                    }, timeOut);
                }
            }
        }, "udp-send").start();
    }

    private void notifyFailure(final String msg) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                UDPAsyncTask.getAsyncTask().notifyOnFailure(msg);
            }
        });
    }

    /**
     * Synchronized, so two sends to the same new port can't bind two sockets.
     */
    private synchronized Receiver receiver(int receivePort) throws Exception {
        Receiver receiver = receivers.get(receivePort);
        if (receiver == null) {
            receiver = new Receiver(receivePort);
            receivers.put(receivePort, receiver);
            receiver.start();
        }
        return receiver;
    }

    private class Receiver extends Thread {
        final DatagramSocket socket;
        final int port;
        volatile long lastReceived;
        volatile boolean closed;

        Receiver(int port) throws Exception {
            super("udp-receive-" + port);
            this.port = port;
            socket = new DatagramSocket(null);
            // Address reuse must be set before bind. That is why the socket is created unbound.
            socket.setReuseAddress(true);
            socket.setBroadcast(true);
            socket.bind(new InetSocketAddress(port));
        }

        @Override
        public void run() {
            // 64 KiB covers the largest UDP datagram.
            byte[] buffer = new byte[64 * 1024];
            while (!closed) {
                try {
                    final DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                    socket.receive(packet);
                    lastReceived = System.currentTimeMillis();
                    final byte[] data = new byte[packet.getLength()];
                    // Copied out because the buffer is reused by the next receive() before the
                    // main thread runs.
                    System.arraycopy(packet.getData(), packet.getOffset(), data, 0, data.length);
                    final InetAddress from = packet.getAddress();
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            UDPAsyncTask.getAsyncTask().notifyOnSuccess(from, port, data);
                        }
                    });
                } catch (Exception e) {
                    // close() makes receive() throw. That exit is expected and not logged.
                    if (!closed) {
                        LogMgr.e("UDP 接收出错:" + e);
                    }
                    return;
                }
            }
        }

        void close() {
            closed = true;
            socket.close();
        }
    }
}
