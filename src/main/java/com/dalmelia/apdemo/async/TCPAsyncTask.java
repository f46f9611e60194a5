/*
 * Gives the app one shared entry point for its TCP link to a robot. It builds heartbeat and
 * heartbeat-confirm packets, hands commands and file transfers to SendMessageAsyncTask and
 * SendFileAsyncTask, and reads version, language and motor-protection fields out of received
 * payloads. Each send first checks MessageThread.isOpen(), either directly or through
 * getKeepLiveConnetState(). When the link is down, the message is dropped with a log or failure
 * code 6 goes to the callback. Parsed values are kept in static GlobalConfig fields or in
 * ScanQRAsyncTask, so the no-argument getters and getFileType read whatever the last parse stored.
 */
package com.dalmelia.apdemo.async;

import com.dalmelia.apdemo.control.ClientDataProcess;
import com.dalmelia.apdemo.control.FileThread;
import com.dalmelia.apdemo.control.MessageThread;
import com.dalmelia.apdemo.control.SendFileAsyncTask;
import com.dalmelia.apdemo.control.SendMessageAsyncTask;
import com.dalmelia.apdemo.data.DataProcess;
import com.dalmelia.apdemo.interfaced.MessageUpdateTest;
import com.dalmelia.apdemo.interfaced.TCPResultCallback;
import com.dalmelia.apdemo.util.GlobalConfig;
import com.dalmelia.apdemo.util.LogMgr;
import com.dalmelia.apdemo.util.RobotClass;
import com.dalmelia.apdemo.util.Utils;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Eagerly created singleton; the private constructor leaves getAsyncTask() as the only way in, so
 * the timer and connectState are shared by all callers.
 */
public class TCPAsyncTask {

    private static TCPAsyncTask asyncTask                  = new TCPAsyncTask();
    /**
     * Used only for the delayed BranD heartbeat; it is public and non-final, so
     * sendKeepLiveMessage recreates it if it has been set to null, and each task scheduled on it
     * runs once.
     */
    public Timer                brainDHeartBeatTimer       = new Timer();
    /**
     * Holds whatever setTCPConnectState last stored; it is public, so other code may read or
     * replace it directly.
     */
    public MessageUpdateTest    connectState;

    private TCPAsyncTask() {
    }

    public static TCPAsyncTask getAsyncTask() {
        return asyncTask;
    }

    /**
     * Null listeners are ignored; non-null ones are registered with ClientDataProcess, which keeps
     * the list.
     */
    public void addTcpListener(TCPResultCallback tcpListener) {
        if (tcpListener != null) {
            ClientDataProcess.getDataProcess().addCommonTcpListener(tcpListener);
        }
    }

    public void removeTcpListener(TCPResultCallback tcpListener) {
        if (tcpListener != null) {
            ClientDataProcess.getDataProcess().removeCommonListener(tcpListener);
        }
    }

    /**
     * 发送心跳回复
     */
    public void sendKeepLiveConfirmMessage() {
        LogMgr.d(">>>>> sendKeepLiveConfirmMessage = " + MessageThread.isOpen());
        // When the link is down the confirm is not queued: SendMessageAsyncTask is re-initialised
        // and this reply is dropped.
        if (!MessageThread.isOpen()) {
            SendMessageAsyncTask.getAsyncTask().init();
            return;
        }

        // Payload layout is byte 0 app type, bytes 1-4 app version, bytes 5-8 command version and
        // byte 9 zero, so each versionToByte4 result must be four bytes to fit its slot.
        byte[] message = new byte[10];
        message[0] = (byte) GlobalConfig.APP_TYPE;
        byte[] buf = DataProcess.versionToByte4(GlobalConfig.APP_VERSION);// app版本号
        System.arraycopy(buf, 0, message, 1, buf.length);
        buf = DataProcess.versionToByte4("1.1.0.23");// 应用命令版本号
        System.arraycopy(buf, 0, message, 5, buf.length);
        message[9] = 0x00;// 系统命令版本号

        // The 0x00/0x02 defaults apply to any robot that none of the three checks match; otherwise
        // the robot kind picks cmd2.
        int cmd1 = 0;
        int cmd2 = 0x02;
        if (RobotClass.isCBranDRobot(GlobalConfig.BRAIN_TYPE)) {
            cmd1 = 0x00;
            cmd2 = 0x07;
        } else if (RobotClass.isMBranDRobot(GlobalConfig.BRAIN_TYPE)) {
            cmd1 = 0x00;
            cmd2 = 0x12;
        } else if (RobotClass.isSBranDRobot(GlobalConfig.BRAIN_TYPE)) {
            cmd1 = 0x00;
            cmd2 = 0x22;
        }
        sendMessage(message, cmd1, cmd2);
    }

    /**
     * 发送心跳包
     */
    public void sendKeepLiveMessage() {
        LogMgr.d(">>>>> sendKeepLiveMessage = " + MessageThread.isOpen() + " BRAIN_TYPE = " + GlobalConfig.BRAIN_TYPE);
        if (!MessageThread.isOpen()) {
            return;
        }

        // Same first ten bytes as the confirm packet plus three more; for robots that are not
        // BranD, bytes 10-12 stay zero.
        byte[] message = new byte[13];
        message[0] = (byte) GlobalConfig.APP_TYPE;
        byte[] buf = DataProcess.versionToByte4(GlobalConfig.APP_VERSION);// app版本号
        System.arraycopy(buf, 0, message, 1, buf.length);
        buf = DataProcess.versionToByte4("1.1.0.23");// 应用命令版本号
        System.arraycopy(buf, 0, message, 5, buf.length);
        message[9] = 0x00;// 系统命令版本号

        int cmd1 = 0x00;// 用途集合
        int cmd2 = 0x04;// 项目集合

        // 发送ip+ping+OPS
        if (RobotClass.isBranDRobot(GlobalConfig.BRAIN_TYPE)) {
            byte[] brainDData = new byte[3];
            // The shared counter is pre-incremented on every BranD heartbeat, but the sent value
            // is capped to fit one unsigned byte: counter 254 sends 254, 255 sends 255, and from
            // 256 on every packet carries 255 while the counter keeps growing.
            int index = ++GlobalConfig.BRAIND_HEARDBEAT_INDEX;
            index = index > 255 ? 255 : index;

            // Only the low byte of the IP suffix survives the cast.
            brainDData[0] = (byte) Utils.getLocalIpSuffix(Utils.getLocalHostIp());
            brainDData[1] = (byte) index;
            brainDData[2] = (byte) GlobalConfig.APP_OPS_STATE;

            System.arraycopy(brainDData, 0, message, 10, brainDData.length);

            // Cleared right after copying, so an OPS state set elsewhere is reported in the next
            // heartbeat only.
            GlobalConfig.APP_OPS_STATE = 0;

            LogMgr.d(">>>> BrainD headbeat = " + Utils.bytesToString(message));

            if (RobotClass.isCBranDRobot(GlobalConfig.BRAIN_TYPE)) {
                cmd1 = 0x00;
                cmd2 = 0x07;
            } else if (RobotClass.isMBranDRobot(GlobalConfig.BRAIN_TYPE)) {
                cmd1 = 0x00;
                cmd2 = 0x12;
            } else if (RobotClass.isSBranDRobot(GlobalConfig.BRAIN_TYPE)) {
                cmd1 = 0x00;
                cmd2 = 0x22;
            }
            // Copied into finals because the anonymous TimerTask can capture only effectively
            // final locals; message is captured by reference.
            final int sendCmd1 = cmd1;
            final int sendCmd2 = cmd2;
            TimerTask timerTask = new TimerTask() {
                @Override
                public void run() {
                    // Runs on the Timer thread; sendMessage checks the link again at that moment,
                    // so if the link closed during the delay the packet is dropped with a log.
                    sendMessage(message, sendCmd1, sendCmd2);
                }
            };
            if (brainDHeartBeatTimer == null) {
                brainDHeartBeatTimer = new Timer();
            }
            // A one-shot send 2000 ms later, not a repeating schedule.
            brainDHeartBeatTimer.schedule(timerTask, 2000);// 延时2秒发送
        } else {
            // Robots that are not BranD send at once with 0x00/0x04.
            sendMessage(message, cmd1, cmd2);
        }
    }

    /**
     * 增加发送指令的监听器
     *
     * @param callback
     */
    public void addMessageCallBackListener(SendMessageAsyncTask.SendMessageCallBack callback) {
        // Null callbacks are ignored.
        if (callback != null) {
            SendMessageAsyncTask.getAsyncTask().addMessageCallBackListener(callback);
        }
    }

    /**
     * 发送指令(不需要回应)
     *
     * @param message
     */
    public void sendMessage(byte[] message, int cmd1, int cmd2) {
        LogMgr.d(">>>>> sendMessage = " + MessageThread.isOpen());
        // When the link is down the message is only logged and dropped, and the caller gets no
        // error.
        if (MessageThread.isOpen()) {
            SendMessageAsyncTask.getAsyncTask().startSendMessage(message, cmd1, cmd2);
        } else {
            LogMgr.e("没有建立连接");
        }
    }

    /**
     * 发送指令(有回应)
     * @param message
     * @param cmd1
     * @param cmd2
     * @param callback
     */
    @Deprecated
    public void sendMessage(byte[] message, int cmd1, int cmd2, SendMessageAsyncTask.SendMessageCallBack callback) {
        LogMgr.d(">>>>> sendMessage = " + MessageThread.isOpen());
        if (MessageThread.isOpen()) {
            SendMessageAsyncTask.getAsyncTask().startSendMessage(message, cmd1, cmd2, callback);
        } else {
            LogMgr.e("没有建立连接");
        }
    }

    /**
     * 未连接时回调失败
     *
     * @param message
     * @param sliceSize
     * @param callback
     */
    public void sendFileMessage(byte[] message, int sliceSize, SendFileAsyncTask.SendFileCallBack callback) {
        // callback is used without a null check here, so it must be non-null; code 6 is the
        // failure reported for a missing link.
        if (!getKeepLiveConnetState()) {
            LogMgr.e("没有和机器人建立连接，不能发送文件");
            callback.onFailure(6, "没有和机器人建立连接，不能发送文件");
            return;
        }
        // init() runs before every transfer, and only then are the bytes handed on with the slice
        // size.
        SendFileAsyncTask.getAsyncTask().init();
        SendFileAsyncTask.getAsyncTask().sendFile(message, sliceSize, callback);
    }

    /**
     * 发送文件
     *
     * @param appType
     * @param fileForm
     * @param filePath
     * @param callback
     */
    @Deprecated
    public void sendFileMessage(int appType, int fileForm, String filePath, SendFileAsyncTask.SendFileCallBack callback) {
        File file = new File(filePath);

        // The local file is checked first, so a missing file fails with code 3 even when the link
        // is also down.
        if (!file.exists()) {
            LogMgr.e("文件不存在");
            callback.onFailure(3, "文件不存在");
            return;
        }
        // getFileType only picks the remote path, and the unchanged appType is what gets passed
        // on. For example, BRAIN_TYPE 1, appType 0x08 and brain version 30 give 0x09, so a.bin is
        // stored as /Dalmelia/Debug/a.bin.
        if (getFileType(appType) == 0x09) {
            sendFileMessage(appType, fileForm, filePath, "/Dalmelia/Debug/" + file.getName(), callback);
        } else {
            sendFileMessage(appType, fileForm, filePath, file.getName(), callback);
        }
    }

    /**
     * 发送文件
     *
     * @param appType
     * @param fileForm
     * @param filePath 本地完整路径
     * @param fileName 机器人保存在存储里的名字
     * @param callback
     */
    public void sendFileMessage(int appType, int fileForm, String filePath, String fileName, SendFileAsyncTask.SendFileCallBack callback) {
        // Unlike the 4-argument overload, this one does not check that the local file exists; it
        // passes false where the forced-retransmission variant passes true.
        if (!getKeepLiveConnetState()) {
            LogMgr.e("没有和机器人建立连接，不能发送文件");
            callback.onFailure(6, "没有和机器人建立连接，不能发送文件");
            return;
        }
        SendFileAsyncTask.getAsyncTask().init();
        SendFileAsyncTask.getAsyncTask().sendFile(appType, fileForm, filePath, fileName, false, callback);
    }

    /**
     * D脑发送文件(C0)
     *
     * @param appType
     * @param fileFormat
     * @param filePath
     * @param fileName
     * @param callback
     */
    public void sendFile2BrainD(int appType, int fileFormat, String filePath, String fileName, SendFileAsyncTask.SendFileCallBack callback) {
        if (!getKeepLiveConnetState()) {
            LogMgr.e("没有和机器人建立连接，不能发送文件");
            // This is the one file method here that tolerates a null callback.
            if (callback != null) {
                callback.onFailure(6, "没有和机器人建立连接，不能发送文件");
            }
            return;
        }
        SendFileAsyncTask.getAsyncTask().init();
        SendFileAsyncTask.getAsyncTask().sendFile2C0(appType, fileFormat, filePath, fileName, false, callback);
    }

    /**
     * 查询文件
     *
     * @param appType
     * @param filePath
     * @param fileName
     * @param callback
     */
    public void checkFileExsit(int appType, int fileForm, String filePath, String fileName, SendFileAsyncTask.SendFileCallBack callback) {
        // Fails with the same code 6 and message as the send methods, and likewise needs a
        // non-null callback.
        if (!getKeepLiveConnetState()) {
            LogMgr.e("没有和机器人建立连接，不能发送文件");
            callback.onFailure(6, "没有和机器人建立连接，不能发送文件");
            return;
        }

        SendFileAsyncTask.getAsyncTask().init();
        // Follows the same init-then-call order; the query goes through SendFileAsyncTask just
        // like a send.
        SendFileAsyncTask.getAsyncTask().checkFileExist(appType, fileForm, filePath, fileName, false, callback);
    }

    /**
     * 强制请求重传发送一个文件
     *
     * @param appType
     * @param fileForm
     * @param filePath
     * @param callback
     */
    public void sendFileMessageCompelRetransmission(int appType, int fileForm, String filePath, SendFileAsyncTask.SendFileCallBack callback) {
        File file = new File(filePath);

        if (!file.exists()) {
            LogMgr.e("文件不存在");
            callback.onFailure(3, "文件不存在");
            return;
        }

        // Same path rule as sendFileMessage: the debug prefix is added when getFileType yields
        // 0x09.
        if (getFileType(appType) == 0x09) {
            sendFileMessageCompelRetransmission(appType, fileForm, filePath, "/Dalmelia/Debug/" + file.getName(), callback);
        } else {
            sendFileMessageCompelRetransmission(appType, fileForm, filePath, file.getName(), callback);
        }
    }

    /**
     * 强制请求重传发送一个文件
     *
     * @param appType
     * @param fileForm
     * @param filePath 本地完整路径
     * @param fileName 机器人保存在存储里的名字
     * @param callback
     */
    public void sendFileMessageCompelRetransmission(int appType, int fileForm, String filePath, String fileName, SendFileAsyncTask.SendFileCallBack callback) {
        if (!getKeepLiveConnetState()) {
            LogMgr.e("没有和机器人建立连接，不能发送文件");
            callback.onFailure(6, "没有和机器人建立连接，不能发送文件");
            return;
        }
        SendFileAsyncTask.getAsyncTask().init();
        // Passing true here is the only difference from the 5-argument sendFileMessage.
        SendFileAsyncTask.getAsyncTask().sendFile(appType, fileForm, filePath, fileName, true, callback);
    }

    /**
     * 暂停发送文件
     *
     * @param callback
     */
    public void pauseSendFile(TCPResultCallback callback) {
        // No connection check is made; pausing and cancelling are left to SendFileAsyncTask.
        SendFileAsyncTask.getAsyncTask().pauseSendFile(callback);
    }

    /**
     * 取消发送文件
     *
     * @param callback
     */
    public void cancelSendFile(TCPResultCallback callback) {
        SendFileAsyncTask.getAsyncTask().cancelSendFile(callback);
    }

    /**
     * Only appType 0x08 is remapped, and only for BRAIN_TYPE 1, 2 or 3. It stays 0x08 when the
     * cached brain version is above 35, 26 or 8 respectively, and becomes 0x09 otherwise. A cached
     * version of -1, which getBrainVersion(byte[]) stores when it cannot parse one, therefore maps
     * 0x08 to 0x09 for these types; all other values pass through unchanged.
     */
    private int getFileType(int appType) {
        if (GlobalConfig.BRAIN_TYPE == 1) {
            if ((appType == 0x08)) {
                if (getBrainVersion() > 35) {
                    appType = 0x08;
                } else {
                    appType = 0x09;
                }
            }
        } else if (GlobalConfig.BRAIN_TYPE == 2) {
            if ((appType == 0x08)) {
                if (getBrainVersion() > 26) {
                    appType = 0x08;
                } else {
                    appType = 0x09;
                }
            }
        } else if (GlobalConfig.BRAIN_TYPE == 3) {
            if ((appType == 0x08)) {
                if (getBrainVersion() > 8) {
                    appType = 0x08;
                } else {
                    appType = 0x09;
                }
            }
        }

        return appType;
    }

    /**
     * 长连接是否已经连接.
     */
    public boolean getKeepLiveConnetState() {
        return MessageThread.isOpen();
    }

    /**
     * 子控制板版本号。
     */
    public String getSTM32Version() {
        return GlobalConfig.STM32_VERSION;
    }

    /**
     * 子控制板版本号。
     */
    public String getSTM32Version(byte[] data) {
        GlobalConfig.STM32_VERSION = "255.255.255.255";
        if (RobotClass.isBranDRobot(GlobalConfig.BRAIN_TYPE)) {
            // A BranD payload needs at least 8 bytes, with the version in bytes 0-3, and the
            // result is cached for later short payloads.
            if (data.length >= 8) {
                byte[] stmVersionByte = new byte[4];
                System.arraycopy(data, 0, stmVersionByte, 0, stmVersionByte.length);
                GlobalConfig.STM32_VERSION = DataProcess.byte4ToVersionFomart(stmVersionByte);
                
                GlobalConfig.BRAIN_D_STM32_VERSION = GlobalConfig.STM32_VERSION;
            } else {
                // For a short BranD payload, it falls back to the cached version and fills the
                // cache from ScanQRAsyncTask only while the cache is null.
                if (GlobalConfig.BRAIN_D_STM32_VERSION == null) {
                    GlobalConfig.BRAIN_D_STM32_VERSION = ScanQRAsyncTask.getAsyncTask().getConnectedBrainDVersion();
                }
                if (GlobalConfig.BRAIN_D_STM32_VERSION != null) {
                    GlobalConfig.STM32_VERSION = GlobalConfig.BRAIN_D_STM32_VERSION;
                }
            }
        } else {
            // Other robots need at least 7 bytes, with the version in bytes 3-6, formatted by
            // byte4ToVersion rather than byte4ToVersionFomart.
            if (data.length >= 7) {
                byte[] stmVersionByte = new byte[4];
                System.arraycopy(data, 3, stmVersionByte, 0, stmVersionByte.length);
                GlobalConfig.STM32_VERSION = DataProcess.byte4ToVersion(stmVersionByte);
            }
        }
        return GlobalConfig.STM32_VERSION;
    }

    public void processHeartBeat(byte[] data) {
        // For BranD robots only, the language byte is index 2 of a 7-byte payload and index 4 of
        // any other length, so payloads of other lengths need at least 5 bytes or the read throws
        // ArrayIndexOutOfBoundsException.
        if (RobotClass.isBranDRobot(GlobalConfig.BRAIN_TYPE)) {
            if (data.length == 7) {
                GlobalConfig.BRAIN_D_LANGUAGE = data[2];
            } else {
                GlobalConfig.BRAIN_D_LANGUAGE = data[4];
            }
        }
    }

    /**
     * 主控板版本号
     */
    public int getBrainVersion() {
        return GlobalConfig.BRAIN_VERSION;
    }

    /**
     * 主控板版本号
     */
    public int getBrainVersion(byte[] data) {
        GlobalConfig.BRAIN_VERSION = -1;
        // The robot type here comes from ScanQRAsyncTask, not GlobalConfig.BRAIN_TYPE, and BranD
        // robots always leave -1.
        if (!RobotClass.isBranDRobot(ScanQRAsyncTask.getAsyncTask().getConnectedRobotType())) {
            if (data.length >= 3) {
                byte[] brainVersionByte = new byte[2];
                // Bytes 1-2 are combined by byteToInt; a payload of fewer than 3 bytes keeps -1.
                System.arraycopy(data, 1, brainVersionByte, 0, brainVersionByte.length);
                GlobalConfig.BRAIN_VERSION = DataProcess.byteToInt(brainVersionByte, 0);
            }
        }
        return GlobalConfig.BRAIN_VERSION;
    }

    public int getProgrammeRun(byte[] data) {
        ScanQRAsyncTask.getAsyncTask().setProgrammeRun(-1);
        // The result is 1 when data[0] is 0x01 and 0 otherwise; an empty array throws after -1 has
        // been stored.
        if (data[0] == 0x01) {
            ScanQRAsyncTask.getAsyncTask().setProgrammeRun(1);
        } else {
            ScanQRAsyncTask.getAsyncTask().setProgrammeRun(0);
        }
        return ScanQRAsyncTask.getAsyncTask().getProgrammeRun();
    }

    /**
     * 电机保护
     */
    public int getMotorProtectionState(byte[] data) {
        LogMgr.d(">>>> getMotorProtectionState = " + Utils.bytesToString(data));
        GlobalConfig.MOTOR_PROTECTION_STATE = -1;
        // Both cases need 8 bytes: the state is byte 5 for BranD and byte 7 otherwise. The byte is
        // sign-extended, so values above 0x7F come back negative, and -1 is left when the payload
        // is shorter.
        if (RobotClass.isBranDRobot(ScanQRAsyncTask.getAsyncTask().getConnectedRobotType())) {
            if (data.length >= 8) {
                GlobalConfig.MOTOR_PROTECTION_STATE = data[5];
            }
        } else {
            if (data.length >= 8) {
                GlobalConfig.MOTOR_PROTECTION_STATE = data[7];
            }
        }
        return GlobalConfig.MOTOR_PROTECTION_STATE;
    }

    /**
     * 电机保护
     */
    public int getMotorProtectionState() {
        return GlobalConfig.MOTOR_PROTECTION_STATE;
    }

    /**
     * 文件连接是否连上.
     */
    public boolean getFileConnetState() {
        return FileThread.isOpen();
    }

    /**
     * 关闭socket
     */
    public void close() {
        // Closes the message link before the file link.
        closeKeepLive();
        closeFileConnet();
    }

    /**
     * 关闭keeplive
     */
    public void closeKeepLive() {
        // IS_CONNECT_AGAIN is set before SendMessageAsyncTask.close(), so anything that reads it
        // during the close already sees true.
        GlobalConfig.IS_CONNECT_AGAIN = true;
        SendMessageAsyncTask.close();
    }

    /**
     * 停止心跳检测功能
     */
    public void cancelKeepLiveListening() {
        // Only sets GlobalConfig.IS_CANCEL_KEEP_LIVE; no thread or timer is touched here.
        GlobalConfig.IS_CANCEL_KEEP_LIVE = true;
    }

    /**
     * 恢复心跳检测的功能
     */
    public void recoverKeepLiveListening() {
        LogMgr.d("#### recoverKeepLiveListening called");
        GlobalConfig.IS_CANCEL_KEEP_LIVE = false;
        // reset the latest ping time for alive checking.
        ClientDataProcess.getDataProcess().setLastReceiveHeartTime(System.currentTimeMillis());
        // The timeout is set back to 8 on every resume, replacing any value set in between.
        ClientDataProcess.getDataProcess().setKeepLiveTimeout(8);// 心跳超时时间
    }

    /**
     * 关闭FILESOCKET
     */
    public void closeFileConnet() {
        FileThread.closeChannel();
    }
    
    public void setTCPConnectState(MessageUpdateTest connectState){
        this.connectState = connectState;
    }
    
}
