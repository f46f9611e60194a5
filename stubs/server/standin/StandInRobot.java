// Stand-in for a robot (a device, not rebuilt): it answers the app on this machine as the
// protocol in com.dalmelia.apdemo expects, on UDP 7777 (discovery, pairing, reconnect, close-AP,
// media player, Wi-Fi provisioning), TCP 10086 (heartbeats, app list, opening apps, BrainD
// firmware) and TCP 8890 (file channel). Files it receives are kept in memory; an APK it
// receives is added to the app list it reports.
package standin;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.CRC32;

public class StandInRobot implements AutoCloseable {

    public static final int UDP_PORT = 7777;
    public static final int MESSAGE_PORT = 10086;
    public static final int FILE_PORT = 8890;

    /** Robot type byte (RobotEnum value) sent at offset 4 of every frame. */
    public final int type;
    /** 1 when another device already holds the robot. */
    public volatile int status;
    /** Free storage reported on the file channel, in MB. */
    public volatile int freeMb = 1024;
    /** Brain version reported in non-BrainD heartbeats (two bytes). */
    public volatile int brainVersion = 60;
    /** STM32 version reported in heartbeats. */
    public volatile byte[] stm32Version = {1, 2, 3, 4};
    /** When false the robot stays silent on TCP (a robot that stopped answering). */
    public volatile boolean answering = true;
    /** When true every file received fails the robot's CRC check. */
    public volatile boolean damaging;
    /** When true each firmware answer comes with a broken header, as over a noisy link. */
    public volatile boolean garbling;
    /** Time the robot takes before each answer on TCP, in ms. */
    public volatile int replyDelayMs;
    /** Play time in seconds reported when a media file starts. */
    public volatile int playSeconds = 30;

    /** Every frame and datagram received, as "udp:" / "tcp:" / "file:" + cmd1/cmd2 in hex. */
    public final List<String> received = Collections.synchronizedList(new ArrayList<String>());
    /** Files received, by target name. */
    public final Map<String, byte[]> files = Collections.synchronizedMap(new LinkedHashMap<String, byte[]>());
    /** Installed apps: package name to {title, versionCode, versionName}. */
    public final Map<String, String[]> apps = Collections.synchronizedMap(new LinkedHashMap<String, String[]>());
    /** Package names opened by 09/02. */
    public final List<String> opened = Collections.synchronizedList(new ArrayList<String>());
    /** Wi-Fi credentials received by provisioning: ssid, bssid, password. */
    public volatile String[] provisioned;

    private final DatagramSocket udp;
    private final ServerSocket messageServer;
    private final ServerSocket fileServer;
    private final List<Socket> clients = Collections.synchronizedList(new ArrayList<Socket>());
    private volatile boolean closed;

    public StandInRobot(int type) throws IOException {
        this.type = type;
        udp = new DatagramSocket(null);
        udp.setReuseAddress(true);
        udp.bind(new InetSocketAddress(UDP_PORT));
        messageServer = server(MESSAGE_PORT);
        fileServer = server(FILE_PORT);
        thread("robot-udp", this::serveUdp);
        thread("robot-10086", () -> accept(messageServer, false));
        thread("robot-8890", () -> accept(fileServer, true));
    }

    private static ServerSocket server(int port) throws IOException {
        ServerSocket server = new ServerSocket();
        server.setReuseAddress(true);
        // a robot of the previous test may still be letting its port go
        for (int attempt = 0; ; attempt++) {
            try {
                server.bind(new InetSocketAddress(port));
                return server;
            } catch (java.net.BindException e) {
                if (attempt == 50) {
                    throw e;
                }
                try {
                    Thread.sleep(100);
                } catch (InterruptedException interrupted) {
                    throw e;
                }
            }
        }
    }

    private static void thread(String name, Runnable body) {
        Thread t = new Thread(body, name);
        t.setDaemon(true);
        t.start();
    }

    /** Builds a frame as the robot's firmware does: AA 55, length, type, cmd, reserve, payload, checksum. */
    public byte[] frame(int cmd1, int cmd2, byte[] payload) {
        int n = payload == null ? 0 : payload.length;
        byte[] f = new byte[12 + n];
        f[0] = (byte) 0xAA;
        f[1] = 0x55;
        f[2] = (byte) ((n + 8) >> 8);
        f[3] = (byte) (n + 8);
        f[4] = (byte) type;
        f[5] = (byte) cmd1;
        f[6] = (byte) cmd2;
        if (n > 0) {
            System.arraycopy(payload, 0, f, 11, n);
        }
        byte sum = 0;
        for (int i = 0; i < f.length - 1; i++) {
            sum += f[i];
        }
        f[f.length - 1] = sum;
        return f;
    }

    private static byte[] payload(byte[] frame) {
        int len = ((frame[2] & 0xFF) << 8) | (frame[3] & 0xFF);
        byte[] p = new byte[Math.max(0, len - 8)];
        System.arraycopy(frame, 11, p, 0, p.length);
        return p;
    }

    private static String key(String channel, byte[] frame) {
        return String.format("%s:%02X/%02X", channel, frame[5] & 0xFF, frame[6] & 0xFF);
    }

    private boolean isBrainD() {
        return type == 8 || type == 73 || type == 75 || type == 12 || type == 76 || type == 77
                || type == 52 || type == 53 || type == 54;
    }

    // ---------------------------------------------------------------- UDP 7777

    private void serveUdp() {
        byte[] buffer = new byte[64 * 1024];
        while (!closed) {
            try {
                DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                udp.receive(packet);
                byte[] data = new byte[packet.getLength()];
                System.arraycopy(packet.getData(), 0, data, 0, data.length);
                byte[] reply = answerUdp(data);
                if (reply != null) {
                    udp.send(new DatagramPacket(reply, reply.length, packet.getSocketAddress()));
                }
            } catch (IOException e) {
                return;
            }
        }
    }

    private byte[] answerUdp(byte[] data) {
        String text = new String(data, StandardCharsets.UTF_8);
        if (text.startsWith("ESPTOUCH\n")) {
            String[] parts = text.split("\n", -1);
            provisioned = new String[]{parts[1], parts[2], parts[3]};
            received.add("udp:ESPTOUCH");
            return ("ESPTOUCH-OK\n18:fe:34:00:00:01\n127.0.0.1").getBytes(StandardCharsets.UTF_8);
        }
        if (data.length < 12 || data[0] != (byte) 0xAA || data[1] != 0x55) {
            return null;
        }
        received.add(key("udp", data));
        int cmd1 = data[5] & 0xFF;
        int cmd2 = data[6] & 0xFF;
        if (cmd1 == 0x00 && (cmd2 == 0x00 || cmd2 == 0x01)) {
            return frame(0xA0, 0xFF, null);                        // pairing
        } else if (cmd1 == 0x00 && cmd2 == 0x03) {
            return frame(0xA0, 0x04, new byte[]{1});              // non-BrainD reconnect
        } else if (cmd1 == 0x00 && (cmd2 == 0x05 || cmd2 == 0x10 || cmd2 == 0x20)) {
            byte[] p = {2, (byte) type, 0, 1, (byte) status};     // version, status
            return frame(0xA0, cmd2, p);                          // BrainD discovery / reconnect
        } else if (cmd1 == 0x22) {
            return answerPlayer(cmd2, payload(data));
        }
        return null;                                              // close-AP, flash: no answer
    }

    private byte[] answerPlayer(int cmd2, byte[] p) {
        if (cmd2 == 0x01) {
            String path = new String(p, 6, p.length - 6, StandardCharsets.UTF_8);
            if (!files.containsKey(path)) {
                return frame(0xA6, 0x01, new byte[]{1});
            }
            int t = playSeconds;
            return frame(0xA6, 0x01, new byte[]{0, (byte) (t >> 24), (byte) (t >> 16), (byte) (t >> 8), (byte) t});
        }
        return frame(0xA6, cmd2, null);
    }

    // ---------------------------------------------------------------- TCP

    private void accept(ServerSocket server, boolean fileChannel) {
        while (!closed) {
            try {
                Socket socket = server.accept();
                clients.add(socket);
                thread("robot-client", () -> serveTcp(socket, fileChannel));
            } catch (IOException e) {
                return;
            }
        }
    }

    private void serveTcp(Socket socket, boolean fileChannel) {
        Transfer transfer = new Transfer();
        try (Socket s = socket) {
            DataInputStream in = new DataInputStream(s.getInputStream());
            OutputStream out = s.getOutputStream();
            while (!closed) {
                byte[] head = new byte[4];
                in.readFully(head);
                int len = ((head[2] & 0xFF) << 8) | (head[3] & 0xFF);
                byte[] frame = new byte[len + 4];
                System.arraycopy(head, 0, frame, 0, 4);
                in.readFully(frame, 4, len);
                received.add(key(fileChannel ? "file" : "tcp", frame));
                if (!answering) {
                    continue;
                }
                byte[] reply = fileChannel ? answerFile(frame, transfer) : answerMessage(frame, transfer);
                if (reply != null) {
                    if (replyDelayMs > 0) {
                        try {
                            Thread.sleep(replyDelayMs);
                        } catch (InterruptedException e) {
                            return;
                        }
                    }
                    synchronized (out) {
                        out.write(reply);
                        out.flush();
                    }
                }
            }
        } catch (IOException e) {
            // the app closed the link
        }
    }

    private byte[] answerMessage(byte[] frame, Transfer transfer) {
        int cmd1 = frame[5] & 0xFF;
        int cmd2 = frame[6] & 0xFF;
        byte[] p = payload(frame);
        if (cmd1 == 0x00 && (cmd2 == 0x02 || cmd2 == 0x04)) {
            int v = brainVersion;
            byte[] s = stm32Version;
            return frame(0xA0, 0x04, new byte[]{0, (byte) (v >> 8), (byte) v, s[0], s[1], s[2], s[3], 0});
        } else if (cmd1 == 0x00 && (cmd2 == 0x07 || cmd2 == 0x12 || cmd2 == 0x22)) {
            byte[] s = stm32Version;
            return frame(0xA0, cmd2 == 0x07 ? 0x06 : cmd2, new byte[]{s[0], s[1], s[2], s[3], 1, 0, 0, 0});
        } else if (cmd1 == 0x09 && cmd2 == 0x01) {
            return frame(0xA3, 0x01, appList().getBytes(StandardCharsets.UTF_8));
        } else if (cmd1 == 0x09 && cmd2 == 0x02) {
            opened.add(new String(p, StandardCharsets.UTF_8));
            return frame(0xA3, 0x02, appList().getBytes(StandardCharsets.UTF_8));
        } else if (cmd1 == 0x01) {
            // BrainD firmware: the robot asks for each block, then checks the whole file.
            byte[] answer = transfer.firmware(cmd2, p);
            if (garbling && answer != null) {
                answer[0] = 0;
            }
            return answer;
        }
        return null;
    }

    private byte[] answerFile(byte[] frame, Transfer transfer) {
        int cmd2 = frame[6] & 0xFF;
        byte[] p = payload(frame);
        switch (cmd2) {
            case 0x01: case 0x05: case 0x06:
                transfer.start(p, false);
                int free = freeMb;
                return frame(0xA0, 0x01, new byte[]{(byte) (free >> 24), (byte) (free >> 16), (byte) (free >> 8), (byte) free});
            case 0x03:
                transfer.data.write(p, 0, p.length);
                return null;
            case 0x04:
                return frame(0xA0, transfer.finish() ? 0x03 : 0x02, null);
            case 0x08:
                transfer.start(p, false);
                return frame(0xA0, 0x07, new byte[]{(byte) (files.containsKey(transfer.name) ? 1 : 0)});
            default:
                return frame(0xA0, cmd2 == 0x07 ? 0x05 : 0x06, null);      // pause / cancel
        }
    }

    /**
     * What the robot reads from an APK's manifest, through the build's aapt: package, label,
     * versionCode and versionName; null for a file that is no APK.
     */
    static String[] install(byte[] apk) {
        try {
            java.io.File file = java.io.File.createTempFile("robot", ".apk");
            java.nio.file.Files.write(file.toPath(), apk);
            Process aapt = new ProcessBuilder("aapt", "dump", "xmltree", file.getPath(), "AndroidManifest.xml")
                    .redirectErrorStream(true).start();
            String tree = new String(aapt.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
            aapt.waitFor();
            file.delete();
            java.util.regex.Matcher pkg = java.util.regex.Pattern.compile("A: package=\"([^\"]*)\"").matcher(tree);
            java.util.regex.Matcher label = java.util.regex.Pattern.compile("android:label\\([^)]*\\)=\"([^\"]*)\"").matcher(tree);
            java.util.regex.Matcher code = java.util.regex.Pattern.compile("android:versionCode\\([^)]*\\)=\\(type 0x10\\)0x([0-9a-f]+)").matcher(tree);
            java.util.regex.Matcher name = java.util.regex.Pattern.compile("android:versionName\\([^)]*\\)=\"([^\"]*)\"").matcher(tree);
            if (!pkg.find() || !label.find() || !code.find() || !name.find()) {
                return null;
            }
            return new String[]{pkg.group(1), label.group(1), String.valueOf(Integer.parseInt(code.group(1), 16)), name.group(1)};
        } catch (IOException | InterruptedException e) {
            return null;
        }
    }

    /** The app list as the robot reports it (A3/01). */
    public String appList() {
        StringBuilder sb = new StringBuilder("{\"applist\":[");
        synchronized (apps) {
            boolean first = true;
            for (Map.Entry<String, String[]> app : apps.entrySet()) {
                sb.append(first ? "" : ",").append(String.format(
                        "{\"apptitle\":\"%s\",\"versionCode\":\"%s\",\"versionName\":\"%s\",\"packagename\":\"%s\"}",
                        app.getValue()[0], app.getValue()[1], app.getValue()[2], app.getKey()));
                first = false;
            }
        }
        return sb.append("]}").toString();
    }

    /** One file being received: its header, then its bytes. */
    private class Transfer {
        String name;
        long length;
        long crc;
        ByteArrayOutputStream data = new ByteArrayOutputStream();

        void start(byte[] p, boolean bigEndian) {
            length = bigEndian ? be(p, 2) : le(p, 2);
            crc = (bigEndian ? be(p, 6) : le(p, 6)) & 0xFFFFFFFFL;
            name = new String(p, 10, p.length - 10, StandardCharsets.UTF_8);
            data = new ByteArrayOutputStream();
        }

        boolean finish() {
            byte[] bytes = data.toByteArray();
            CRC32 check = new CRC32();
            check.update(bytes);
            if (damaging || bytes.length != length || check.getValue() != crc) {
                return false;
            }
            files.put(name, bytes);
            if (name.endsWith(".apk")) {
                String title = name.substring(name.lastIndexOf('/') + 1, name.length() - 4);
                String[] app = install(bytes);
                apps.put(app != null ? app[0] : title, app != null
                        ? new String[]{app[1], app[2], app[3]} : new String[]{title, "1", "1.0"});
            }
            return true;
        }

        byte[] firmware(int cmd2, byte[] p) {
            if (cmd2 == 0x01) {
                start(p, true);
                return frame(0xA0, 0x01, null);
            } else if (cmd2 == 0x03) {
                data.write(p, 0, p.length);
                return frame(0xA0, 0x01, null);
            } else if (cmd2 == 0x04) {
                return frame(0xA0, finish() ? 0x03 : 0x02, null);
            }
            return null;
        }
    }

    private static long le(byte[] b, int at) {
        return (b[at] & 0xFFL) | (b[at + 1] & 0xFFL) << 8 | (b[at + 2] & 0xFFL) << 16 | (b[at + 3] & 0xFFL) << 24;
    }

    private static long be(byte[] b, int at) {
        return (b[at] & 0xFFL) << 24 | (b[at + 1] & 0xFFL) << 16 | (b[at + 2] & 0xFFL) << 8 | (b[at + 3] & 0xFFL);
    }

    /** Closes every open link, as a robot that is switched off. */
    public void dropLinks() {
        synchronized (clients) {
            for (Socket socket : clients) {
                try {
                    socket.close();
                } catch (IOException ignored) {
                }
            }
            clients.clear();
        }
    }

    @Override
    public void close() {
        closed = true;
        udp.close();
        try {
            messageServer.close();
            fileServer.close();
        } catch (IOException ignored) {
        }
        dropLinks();
    }
}
