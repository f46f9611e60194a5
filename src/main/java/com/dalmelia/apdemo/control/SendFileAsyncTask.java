/*
 * Uploads a local file to the connected robot as a singleton, using one of two exchanges that
 * share the same fields, so starting a new transfer overwrites the state of a running one. In the
 * first exchange (sendFile, checkFileExist), a header holding type, function, length, CRC32 and
 * name is sent with command 1/x. After the robot's 0xA0 reply, fixed-size chunks go out with
 * command 1/3, each next chunk triggered by a write completion in onSendMessageSuccess, and the
 * transfer ends with command 1/4. In the sendFile2C0 exchange, the same header goes over the
 * heartbeat connection, and each 1024-byte block is sent only when the robot asks for it in
 * sendFileCallBack, guarded by a 15-second Timer. Results, progress and timeouts are posted as
 * messages 1 to 4 to a main-looper handler, which forwards them to the single registered
 * SendFileCallBack.
 */
package com.dalmelia.apdemo.control;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.dalmelia.apdemo.async.ScanQRAsyncTask;
import com.dalmelia.apdemo.async.TCPAsyncTask;
import com.dalmelia.apdemo.data.DataProcess;
import com.dalmelia.apdemo.interfaced.TCPResultCallback;
import com.dalmelia.apdemo.service.DalmeliaService;
import com.dalmelia.apdemo.util.CallbackConfig;
import com.dalmelia.apdemo.util.DialogActivityConfig;
import com.dalmelia.apdemo.util.FileUtils;
import com.dalmelia.apdemo.util.GlobalConfig;
import com.dalmelia.apdemo.util.HandlerUtils;
import com.dalmelia.apdemo.util.LogMgr;
import com.dalmelia.apdemo.util.Utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

/**
 * <p>
 * 类名称：SendFileAsyncTask
 * </p>
 * <p>
 * 功 能：发送文件
 * </p>
 */
public class SendFileAsyncTask implements ClientDataProcess.SendMessageSuccess, FileHandler.TCPConnectState {
    /**
     * Bound to the main looper, so every SendFileCallBack call made through it runs on the main
     * thread; what 1 to 4 mean is decided in setHandler.
     */
    private HandlerUtils handler;
    private SendFileCallBack callBack;
    /**
     * Chooses in sendFileMessage whether a reconnect resumes with the existence check or with a
     * transfer.
     */
    private int action;
    private byte[] payload;
    /**
     * Non-zero only after sendFile(byte[], int, ...); the path-based overload that takes a
     * callback resets it to 0, which switches back to streaming from disk.
     */
    private int length;
    private int type;
    private int fileForm;
    private String filePath;
    private String fileName;
    /**
     * When true and the robot is new enough, sendCommand asks with cmd2 6 instead of 5.
     */
    private boolean isCompelRetransmission;
    /**
     * Gate for the chunk stream: true while chunks may go out, cleared by pause, cancel and the
     * end command, so later write completions send nothing more.
     */
    private boolean sendSuccess;
    /**
     * Lazily created by getAsyncTask and never reset, so the handler, callback and connection
     * threads live for the whole process.
     */
    private static SendFileAsyncTask asyncTask;
    private static int ACTION_SEND_FILE = 0;
    private static int ACTION_CHECK_FILE = 1;
    /**
     * Number of whole TCP_BAG_MAX_SIZE chunks in the file, used only as the progress denominator.
     */
    private int max;
    /**
     * Count of chunks already sent, including those skipped by a breakpoint.
     */
    private int chunkIndex;

    /**
     * Robot brain versions above this value take the resumable commands 1/5 and 1/6; at or below
     * it, sendCommand falls back to 1/1.
     */
    private static int BREAKPOINT_VERSION = 522;
    /**
     * Byte offset to resume from, as reported by the robot; 0 means start from the beginning.
     */
    private int breakpoint;
    /**
     * Time of the last block request from the robot, which the upgrade Timer compares against its
     * 15-second limit.
     */
    private long lastResponseTime;
    private Timer timer;
    private TimerTask timerTask;
    private HandlerThread handlerThread;
    private Handler connectHandler;

    /**
     * Private, so getAsyncTask is the only way to obtain the instance; the constructor also
     * registers the instance for TCP channel state events.
     */
    private SendFileAsyncTask() {
        action = ACTION_SEND_FILE;
        handler = new HandlerUtils(Looper.getMainLooper());
        setHandler();
        FileHandler.setTCPConnectState(this);
    }

    /**
     * Creates the instance on first use and returns the same one afterwards.
     */
    public static SendFileAsyncTask getAsyncTask() {
        if (null == asyncTask) {
            asyncTask = new SendFileAsyncTask();
        }
        return asyncTask;
    }

    /**
     * Connection requests from sendFile and checkFileExist are posted to connectHandler, so init must
     * run before them or those calls throw when the channel is closed.
     */
    public void init(){
        // Guarded so repeated calls reuse the one background thread and handler.
        if (handlerThread == null && connectHandler ==null) {
            handlerThread = new HandlerThread("CopyOfSendFileAsyncTask");
            handlerThread.start();
            connectHandler = new Handler(handlerThread.getLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    // Message 1 opens the file channel and message 2 the message channel, both on
                    // this background thread so connecting stays off the caller's thread.
                    switch (msg.what) {
                        case 1://读写Channel
                            new FileThread(GlobalConfig.ROBOT_IP).buildConnect();
                            break;
                        case 2:
                            new MessageThread(GlobalConfig.ROBOT_IP).buildConnect();
                            break;
                    }
                    super.handleMessage(msg);
                }
            };
        }
    }

    /**
     * Path-based transfer: stores the request, clears any prebuilt payload length, and connects
     * first if the file channel is closed, otherwise starts at once via sendFileMessage.
     */
    public void sendFile(int type, int fileForm, String filePath, String fileName, boolean isCompelRetransmission, SendFileCallBack callBack) {
        action = ACTION_SEND_FILE;
        this.length = 0;
        this.type = type;
        this.fileForm = fileForm;
        this.filePath = filePath;
        this.fileName = fileName;
        // A null callback keeps the one registered earlier, so progress still reaches the previous
        // listener.
        if (null != callBack) {
            this.callBack = callBack;
        }
        this.isCompelRetransmission = isCompelRetransmission;
        if (!FileThread.isOpen()) {
            connectHandler.sendEmptyMessage(1);
        } else {
            sendFileMessage();
        }
    }

    /**
     * Same state setup as sendFile, but marks the action as an existence check, so sendFileMessage
     * sends command 1/8 instead of starting a transfer; length is left as it was.
     */
    public void checkFileExist(int type, int fileForm, String filePath, String fileName, boolean isCompelRetransmission, SendFileCallBack callBack) {
        action = ACTION_CHECK_FILE;
        this.type = type;
        this.fileForm = fileForm;
        this.filePath = filePath;
        this.fileName = fileName;
        if (null != callBack) {
            this.callBack = callBack;
        }
        this.isCompelRetransmission = isCompelRetransmission;
        if (!FileThread.isOpen()) {
            connectHandler.sendEmptyMessage(1);
        } else {
            sendCheckFileExistCmmd();
        }
    }

    /**
     * Shared by both exchanges: sendFileSecond and sendData2C0 each open it, and it is closed once
     * the last chunk or the end command has been handled.
     */
    private FileInputStream in;
    /**
     * Set only by sendFile2C0; sendData2C0 reads from it and from its length.
     */
    private File upgradeFile;
    private byte[] readBuffer; //传输文件每次缓冲区大小（byte)
    private int byteCount;//传输文件每次读取文件字符数组的长度
    private int fileLength; //发送文件的总长度
    /**
     * Bytes already sent in the sendFile2C0 exchange; when it equals the file length, the next
     * block request sends the end command.
     */
    private int byteOffset = 0; //指定位置按字节移动
    private byte[] chunkBuffer;
    /**
     * Starts the robot-paced upgrade; a missing file is reported as failure code 3 without sending
     * anything.
     */
    public void sendFile2C0(int type, int fileForm, String filePath, String fileName, boolean isCompelRetransmission, SendFileCallBack callBack) {
        File file = new File(filePath);
        upgradeFile = file;
        if (!file.exists()) {
            this.sendFailure(3, "文件不存在");
            upgradeFile = null;
        } else {
            this.type = type;
            this.fileForm = fileForm;
            this.filePath = filePath;
            this.fileName = fileName;
            if (null != callBack) {
                this.callBack = callBack;
            }
            this.isCompelRetransmission = isCompelRetransmission;
            // Detaching the write-complete listener keeps onSendMessageSuccess from pushing
            // chunks, because here each block is sent only when the robot replies.
            ClientDataProcess.getDataProcess().setOnSendMessageSuccess(null);

            // Keep-alive listening is paused for the transfer and restored on success, on failure
            // or by the timeout handler.
            TCPAsyncTask.getAsyncTask().cancelKeepLiveListening();

            int cmd1 = 1;
            int cmd2 = 1;
            // The watchdog starts before the first command goes out, so an answer that comes at
            // once, even a failing one, finds it running and can stop it.
            startUpgreadTimer();
            sendData2C0(cmd1, cmd2);
            // For the type values listed in isBrainDUpdateCmd, any open scan screen is closed and
            // the upgrade dialog is shown.
            if (isBrainDUpdateCmd(this.type)){
                ScanQRAsyncTask.getAsyncTask().closeUpgradeDialog(DialogActivityConfig.BROADCAST_EVENT_KILL_SCANC0ACTIVITY);
                ScanQRAsyncTask.getAsyncTask().showUpgradeDialog(); //brainD的时候发给广播去弹框去
            }
        }
    }
    /**
     * True for type 10 and for 14 to 21 inclusive; for example, 13 and 22 return false.
     */
    private boolean isBrainDUpdateCmd(int type){
        return  10 == type ||
                14 == type || 15 == type ||
                16 == type || 17 == type ||
                18 == type|| 19 == type ||
                20 == type|| 21 == type ;
    }
    /**
     * 开始发送文件
     *
     * @param type                    文件类型
     * @param fileForm                文件功能
     * @param filePath                文件路径
     * @param fileName                文件名称
     * @param isCompelRetransmission  是否强制重传
     */
    public void sendFile(int type, int fileForm, String filePath, String fileName, boolean isCompelRetransmission) {
        // Unlike the other overloads, this one keeps the current callback and leaves length
        // untouched, so a previous prebuilt payload still wins in sendFileMessage.
        action = ACTION_SEND_FILE;
        this.type = type;
        this.fileForm = fileForm;
        this.filePath = filePath;
        this.fileName = fileName;
        this.isCompelRetransmission = isCompelRetransmission;
        if (!FileThread.isOpen()) {
            connectHandler.sendEmptyMessage(1);
        } else {
            sendFileMessage();
        }
    }

    /**
     * 设置传输文件监听接口
     *
     * @param listener
     */
    public void setSendFileListener(SendFileCallBack listener) {
        // Null is ignored, so a listener can be replaced but not removed.
        if (null != listener) {
            this.callBack = listener;
        }
    }

    /**
     * @param payload        已经build好的协议包
     * @param length         需要发送的文件大小
     * @param callBack       回调接口
     */
    public void sendFile(byte[] payload, int length, SendFileCallBack callBack) {
        // The payload must already hold the header followed by the file bytes; length decides how
        // much of it counts as the header.
        action = ACTION_SEND_FILE;
        this.payload = payload;
        if (null != callBack) {
            this.callBack = callBack;
        }
        this.length = length;
        if (!FileThread.isOpen()) {
            connectHandler.sendEmptyMessage(1);
        } else {
            sendFileMessage();
        }
    }

    /**
     * Also the entry point once the file channel is open, because the public overloads only queue
     * a connect when it is closed.
     */
    public void sendFileMessage() {
        if (action == ACTION_CHECK_FILE) {
            sendCheckFileExistCmmd();
        } else {
            // A prebuilt payload is used while length is set; a path-based sendFile clears it.
            if (0 != length) {
                this.sendFileFirst(payload, length);
            } else {
                this.sendFileFirst();
            }
        }
    }

    /**
     * Sends the first length + 10 bytes of the prebuilt payload as command 1/1 and sends the body
     * only after the robot answers.
     */
    private void sendFileFirst(final byte[] payload, int length) {
        // 十秒钟接收不到返回数据，关闭socket
        handler.sendEmptyMessageDelayed(4, 10000);
        byte[] first = new byte[length + 10];
        //payload前length+10位发送，后面文件内容不发送
        System.arraycopy(payload, 0, first, 0, length + 10);
        LogMgr.d("first:" + Utils.bytesToString(first, first.length));
        startSendFile(first, 1, 1, new TCPResultCallback() {
            @Override
            public void onSuccess(byte[] data) {
                // Only a reply with byte 5 equal to 0xA0 (-96 as a signed byte) and byte 6 equal
                // to 1 moves on; any other reply is ignored, which leaves the 10-second close
                // pending.
                if (null != data && data[5] == -96 && data[6] == 1) {
                    LogMgr.d("第一次返回数据data:" + Utils.bytesToString(data, data.length));
                    handler.removeMessages(4);
                    sendFileSecond(payload);
                }
            }

            @Override
            public void onFailure(String string) {
                handler.removeMessages(4);
                sendFailure(2, string);
            }
        });
    }

    /**
     * Splits the file bytes taken from a prebuilt payload and writes all of them at once, without
     * waiting for write completions, then sends the end command.
     */
    private void sendFileSecond(final byte[] payload) {
        //取出文件内容分包发送出去
        sendSuccess = true;
        // The file length is read from payload bytes 2 to 5, and the content is taken as that many
        // bytes from the end of the payload.
        int fileLength = DataProcess.bytesToInt4(payload, 2);
        byte[] second = new byte[fileLength];
        System.arraycopy(payload, payload.length - fileLength, second, 0, fileLength);
        if (second.length > GlobalConfig.TCP_BAG_MAX_SIZE) {
            // Example with TCP_BAG_MAX_SIZE 1024 and a 2500-byte body: the loop sends the chunks
            // at offsets 0 and 1024, then the remainder of 452 bytes from offset 2048.
            for (int i = 0; i < second.length / GlobalConfig.TCP_BAG_MAX_SIZE; i++) {
                // Lets pause or cancel, which clear sendSuccess, stop the loop between chunks.
                if (!sendSuccess) return;
                byte[] bs2 = new byte[GlobalConfig.TCP_BAG_MAX_SIZE];
                //将文件从原拷贝到目标
                System.arraycopy(second, i * GlobalConfig.TCP_BAG_MAX_SIZE, bs2, 0, GlobalConfig.TCP_BAG_MAX_SIZE);
                startSendFile(bs2, 1, 3, null);
            }
            if ((second.length % GlobalConfig.TCP_BAG_MAX_SIZE > 0) && sendSuccess) {
                byte[] bs2 = new byte[second.length % GlobalConfig.TCP_BAG_MAX_SIZE];
                System.arraycopy(second, second.length - second.length % GlobalConfig.TCP_BAG_MAX_SIZE, bs2, 0, second.length % GlobalConfig.TCP_BAG_MAX_SIZE);
                startSendFile(bs2, 1, 3, null);
            }
        } else {
            startSendFile(second, 1, 3, null);
        }
        sendFileThird();
    }

    /**
     * 第一次发送
     */
    private void sendFileFirst() {
        // Registers for write completions, which is what later drives sendFileContent chunk by
        // chunk.
        ClientDataProcess.getDataProcess().setOnSendMessageSuccess(this);
        File file = new File(filePath);
        if (!file.exists()) {
            this.sendFailure(3, "本地文件不存在");
        } else {
            // 十秒钟接收不到返回数据，关闭socket
            handler.sendEmptyMessageDelayed(4, 10000);
            // Kept false while the header is written, so its write completion does not start
            // streaming before the robot has replied.
            sendSuccess = false;
            // Header layout: byte 0 type, byte 1 function, bytes 2 to 5 file length, bytes 6 to 9
            // CRC32, then the name bytes in the platform default charset.
            byte[] payload = new byte[fileName.getBytes().length + 10];
            payload[0] = (byte) type; // 文件类型
            payload[1] = (byte) fileForm; // 文件功能
            // Stored in the field as well, because getRobotResidualSpace compares it with the free
            // space in the reply.
            fileLength = (int) file.length();
            System.arraycopy(DataProcess.intToByteArray(fileLength), 0, payload, 2, 4);
            //计算发送文件CRC
            int checkNum = (int) FileUtils.getCRC32(file);
            //写入文件Crc
            System.arraycopy(DataProcess.intToByteArray(checkNum), 0, payload, 6, 4);
            byte[] fileNames = fileName.getBytes();
            System.arraycopy(fileNames, 0, payload, 10, fileNames.length);
            sendCommand(payload);
        }
    }

    public void sendCheckFileExistCmmd() {
        // Clears the write listener so the check never streams file content; the reply is handled
        // by the 0x07 branch of sendFileCallBack.
        ClientDataProcess.getDataProcess().setOnSendMessageSuccess(null);
        File file = new File(filePath);
        if (!file.exists()) {
            this.sendFailure(3, "本地文件不存在");
        } else {
            // 十秒钟接收不到返回数据，关闭socket
            handler.sendEmptyMessageDelayed(4, 10000);
            sendSuccess = false;
            byte[] payload = new byte[fileName.getBytes().length + 10];
            payload[0] = (byte) type; // 文件类型
            payload[1] = (byte) fileForm; // 文件功能
            fileLength = (int) file.length();
            System.arraycopy(DataProcess.intToByteArray(fileLength), 0, payload, 2, 4);
            //计算发送文件CRC
            int checkNum = (int) FileUtils.getCRC32(file);
            //写入文件Crc
            System.arraycopy(DataProcess.intToByteArray(checkNum), 0, payload, 6, 4);
            byte[] fileNames = fileName.getBytes();
            System.arraycopy(fileNames, 0, payload, 10, fileNames.length);
            sendCheckFileCommand(payload);
        }
    }


    /** 发送升级文件各阶段命令*/
    private void sendData2C0(int cmd1, int cmd2) {
        // Each stage restarts the 30-second close timer, so only a stall longer than 30 seconds
        // between stages closes the connection.
        handler.removeMessages(4);
        handler.sendEmptyMessageDelayed(4, 30000);
        long fileMaxLength;
        if (cmd1==1&&cmd2==1){
            File file = new File(filePath);
            byte[] payload = new byte[fileName.getBytes().length + 10];
            fileLength = (int) file.length();
            int checkNum = (int) FileUtils.getCRC32(file);

            payload[0] = (byte) type; // 文件类型
            payload[1] = (byte) fileForm; // 文件功能（升级程序）
            // Length and CRC are written big-endian by hand here, most significant byte first; for
            // example, a length of 0x00012345 becomes bytes 00 01 23 45.
            byte[] byteFileLen = new byte[] {//大端输出
                    (byte) ((fileLength >> 24) & 0xFF),
                    (byte) ((fileLength >> 16) & 0xFF),
                    (byte) ((fileLength >> 8) & 0xFF),
                    (byte) ((fileLength >> 0) & 0xFF)
            };
            System.arraycopy(byteFileLen, 0, payload, 2, 4);
            byte[] byteCRC = new byte[] {//大端输出
                    (byte) ((checkNum >> 24) & 0xFF),
                    (byte) ((checkNum >> 16) & 0xFF),
                    (byte) ((checkNum >> 8) & 0xFF),
                    (byte) ((checkNum >> 0) & 0xFF)
            };
            System.arraycopy(byteCRC, 0, payload, 6, 4);
            byte[] fileNames = fileName.getBytes();
            System.arraycopy(fileNames, 0, payload, 10, fileNames.length);
            // The file is opened before the header goes out: the robot may ask for the first
            // block at once.
            try {
                //byteOffset 重新置零
                chunkBuffer = new byte[GlobalConfig.TCP_BAG_MAX_SIZE];
                byteOffset = 0;
                in = new FileInputStream(upgradeFile);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                LogMgr.e("没有找到文件：" + e);
                sendFailure(3, "文件不存在");
            }
            LogMgr.d("#### 发送 0x01,0x01 命令 data = "+ Utils.bytesToString(payload));
            sendFileData2C0(payload, cmd1, cmd2,sendFileCallBack);
            updateProgress(0);
        }else if (cmd1==1&&cmd2==3){
            try {
                fileMaxLength = this.upgradeFile.length();
                // Reached when the robot asks for more after the last block; the end command goes
                // out through a recursive call with 1/4.
                if (byteOffset == fileMaxLength) {
                    updateProgress(99);
                    sendData2C0(1, 4);
                } else {
                    // Blocks here are 1024 bytes, independent of TCP_BAG_MAX_SIZE, which only
                    // sizes chunkBuffer.
                    readBuffer = new byte[1024];
                    int readLength = in.read(readBuffer);

                    LogMgr.d("#### readLength = "+ readLength);

                    // A short read is copied into an exact-size array so the protocol length
                    // matches the data; for example, a 2500-byte file is sent as 1024, 1024 and
                    // 452 bytes.
                    if (readLength < 1024) {// 小于每次读取的长度，说明读取到文件尾部了
                        if (readLength > 0) {
                            byte[] copyBuffer = new byte[readLength];// 新建小数组存放最后一包数据
                            System.arraycopy(readBuffer, 0, copyBuffer, 0, readLength);
                            sendFileData2C0(copyBuffer, cmd1, cmd2,sendFileCallBack);
                        }
                    } else {
                        sendFileData2C0(readBuffer, cmd1, cmd2,sendFileCallBack);
                    }

                    byteOffset = byteOffset + readLength;

                    // Capped at 99 so that 100 is reported only after the robot confirms receipt
                    // with 0x03.
                    int i = Utils.getPorgress(byteOffset, fileMaxLength);
                    if (i > 99) {
                        i = 99;
                    }
                    updateProgress(i);
                }
            } catch (FileNotFoundException e) {
                sendFailure(3, "文件不存在");
                e.printStackTrace();
                LogMgr.e("没有找到文件："+e);
            }catch (IOException e) {
                sendFailure(3, "文件不存在");
                e.printStackTrace();
                LogMgr.e("从指定位置读取文件出错：" + e);
            }
        }else if(cmd1==1&&cmd2==4){
            // The stream is closed before the end command, because no more blocks will be read.
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            byte[] endData = new byte[0];
            sendFileData2C0(endData, cmd1, cmd2,sendFileCallBack);
        }

    }

    /**
     * Chooses the header command: for example, brain version 523 sends 1/5, or 1/6 when
     * retransmission is forced, while version 522 or lower sends 1/1.
     */
    private void sendCommand(final byte[] payload) {
        breakpoint = 0;
        int cmd1 = 1;
        int cmd2;
        int brainVersion = TCPAsyncTask.getAsyncTask().getBrainVersion();
        if (brainVersion > BREAKPOINT_VERSION) {
            if (isCompelRetransmission) {
                cmd2 = 6;
            } else {
                cmd2 = 5;
            }
        } else {
            cmd2 = 1;
        }
        startSendFile(payload, cmd1, cmd2, new TCPResultCallback() {
            @Override
            public void onSuccess(byte[] data) {
                // Reply 1 starts the transfer from byte 0; reply 4 carries a resume offset. Both
                // first check that the robot has room for the file.
                if (null != data && data[5] == -96 && data[6] == 1) {
                    LogMgr.d("第一次返回数据data:" + Utils.bytesToString(data, data.length));
                    handler.removeMessages(4);
                    if (getRobotResidualSpace(data)) {
                        TCPAsyncTask.getAsyncTask().cancelKeepLiveListening();
                        sendFileSecond();
                    } else {
                        sendFailure(4, "机器人存储空间不足");
                    }
                } else if (null != data && data[5] == -96 && data[6] == 4) {
                    // This branch does not cancel the 10-second close, but sendFileContent
                    // replaces it with its own 15-second one.
                    if (getRobotResidualSpace(data)) {
                        TCPAsyncTask.getAsyncTask().cancelKeepLiveListening();
                        // 返回值为断点的位置
                        breakpoint = getFileBreakpoint(data);
                        sendFileSecond();
                    } else {
                        sendFailure(4, "机器人存储空间不足");
                    }
                }
            }

            @Override
            public void onFailure(String string) {
                handler.removeMessages(4);
                sendFailure(2, string);
            }
        });
    }

    private void sendCheckFileCommand(final byte[] payload) {
        breakpoint = 0;
        int cmd1 = 1;
        int cmd2 = 8;
        startSendFile(payload, cmd1, cmd2, sendFileCallBack);
    }

    /**
     * Returns 0 unless the data part of the reply has at least 8 bytes, in which case the int at
     * offset 4 is used; offsets 0 to 3 hold the free space.
     */
    private int getFileBreakpoint(byte[] data) {
        data = DataProcess.getData(data);
        int breakpoint = 0;
        if (data.length > 0 && data.length >= 8) {
            breakpoint = DataProcess.byteToInt4(data, 4);
            LogMgr.d("返回的断点位置：" + breakpoint);
        }
        return breakpoint;
    }

    /**
     * Opens the file at the breakpoint and sends the first chunk; later chunks follow from
     * onSendMessageSuccess.
     */
    private void sendFileSecond() {
        LogMgr.d("第二段命令");
        sendSuccess = true;
        try {
            File file = new File(filePath);
            // When the robot already has every byte, no content is sent and only the end command
            // follows.
            if (breakpoint == file.length()) {
                updateProgress(99);
                sendFileThird();
            } else {
                in = new FileInputStream(file);
                this.chunkIndex = 0;
                // Whole chunks only: a 2500-byte file with size 1024 gives max = 2.
                this.max = (int) (file.length() / GlobalConfig.TCP_BAG_MAX_SIZE);
                if (breakpoint != 0) {
                    // Example: breakpoint 3072 with size 1024 gives chunkIndex 3, so progress
                    // resumes at 3 * 100 / max.
                    chunkIndex = breakpoint / GlobalConfig.TCP_BAG_MAX_SIZE;
                    // InputStream.skip may skip fewer bytes than asked, so it is repeated until
                    // the whole offset has been passed.
                    for (int at = breakpoint; at > 0; ) {
                        final long amt = in.skip(at);
                        if (amt == -1) {
                            // ran out of data
                            throw new RuntimeException(file + ": unexpected EOF");
                        }
                        at -= amt;
                    }
                }
                chunkBuffer = new byte[GlobalConfig.TCP_BAG_MAX_SIZE];
                sendFileContent();
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            LogMgr.e("没有找到文件：" + e);
        } catch (IOException e) {
            e.printStackTrace();
            LogMgr.e("从指定位置读取文件出错：" + e);
        }
    }

    /**
     * Sends one chunk per call and is called again from onSendMessageSuccess after each write
     * completes; each call restarts a 15-second close timer.
     */
    private void sendFileContent() {
        handler.removeMessages(4);
        handler.sendEmptyMessageDelayed(4, 15000);
        try {
            // The buffer is reused for every read, and a full buffer is sent as is.
            byteCount = in.read(chunkBuffer);
            if (byteCount < 0 && sendSuccess) {
                // 文件长度正好是整包的倍数：读完后直接发送结束命令
                updateProgress(99);
                sendFileThird();
                in.close();
            } else if (byteCount < 0 || !sendSuccess){
                LogMgr.e("读取完成byteCount："+byteCount);
            }else if (byteCount < GlobalConfig.TCP_BAG_MAX_SIZE) {
                LogMgr.d("sendFile() 文件传输最后一包数据byteCount："+byteCount);
                byte[] bs2 = new byte[byteCount];
                System.arraycopy(chunkBuffer, 0, bs2, 0, byteCount);
                LogMgr.d("bs2.length:"+bs2.length);
                startSendFile(bs2, 1, 3, null);
                // 进度条显示99%
                updateProgress(99);
                // 最后一次发的是0x01 0x04 ，长度为0
                sendFileThird();
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else {
                LogMgr.d("i:" + chunkIndex + " byteCount:" + byteCount);
                startSendFile(chunkBuffer, 1, 3, null);
                chunkIndex++;
                // max is at least 1 here, because a full chunk was read. Example: max 10 after the
                // 3rd chunk gives 30%, capped at 99.
                int i = chunkIndex * 100 / max;
                if (i > 99) {
                    i = 99;
                }
                updateProgress(i);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the empty 1/4 end command once; any non-null reply is treated as success and reported
     * with progress 100.
     */
    private void sendFileThird() {
        handler.removeMessages(4);
        handler.sendEmptyMessageDelayed(4, 30000);
        // A transfer that was paused, cancelled or already ended sends no end command, but the
        // 30-second close set just above still stays pending.
        if (!sendSuccess) {
            LogMgr.d("传输失败，不发送第三段命令");
            return;
        }
        // Cleared before sending, so the write completion of this command does not call
        // sendFileContent again.
        sendSuccess=false;
        LogMgr.d("第三段命令");
        byte[] payload = new byte[0];
        startSendFile(payload, 1, 4, new TCPResultCallback() {
            @Override
            public void onSuccess(byte[] data) {
                if (null != data) {
                    handler.removeMessages(4);
                    LogMgr.d("第三段返回数据：" + Utils.bytesToString(data, data.length));
                    updateProgress(100);
                    Message message = new Message();
                    message.what = 1;
                    message.obj = data;
                    handler.sendMessage(message);
                }
            }

            @Override
            public void onFailure(String string) {
                handler.removeMessages(4);
                sendFailure(5, "校验出错，安装失败");
                LogMgr.d("第三段返回失败数据：" + string);
            }
        });
    }

    /**
     * Sends 1/7 and hands the robot's reply to the caller's callback; on old brain versions this
     * is only logged and the command is still sent.
     */
    public void pauseSendFile(TCPResultCallback callback) {
        if (TCPAsyncTask.getAsyncTask().getBrainVersion() <= BREAKPOINT_VERSION) {
            LogMgr.e("老版本不支持暂停");
        }
        // Stops the chunk stream and removes the pending close before the command goes out.
        sendSuccess = false;
        handler.removeMessages(4);
        TCPAsyncTask.getAsyncTask().recoverKeepLiveListening();
        startSendFile(new byte[0], 1, 7, callback);
    }

    /**
     * Same sequence as pauseSendFile but with command 1/2; the version check only logs.
     */
    public void cancelSendFile(TCPResultCallback callback) {
        if (TCPAsyncTask.getAsyncTask().getBrainVersion() <= BREAKPOINT_VERSION) {
            LogMgr.e("老版本不支持取消");
        }
        sendSuccess = false;
        handler.removeMessages(4);
        TCPAsyncTask.getAsyncTask().recoverKeepLiveListening();
        startSendFile(new byte[0], 1, 2, callback);
    }

    /**
     * Wraps the payload in the protocol for the currently connected robot type and sends it on the
     * file channel; a null callback means no reply is expected.
     */
    private void startSendFile(final byte[] payload, int cmd1, int cmd2,final TCPResultCallback callback) {
        int sendRobotType = ScanQRAsyncTask.getAsyncTask().getConnectedRobotType();
        byte[] bytesToSend = DataProcess.buildProtocol((byte) sendRobotType, (byte) cmd1, (byte) cmd2, payload);
        ClientDataProcess.getDataProcess().sendFileMsg(bytesToSend, callback);
    }

    /**
     * Same framing as startSendFile but sent over the heartbeat connection, which is what the
     * sendFile2C0 exchange uses.
     */
    private void sendFileData2C0(final byte[] payload, int cmd1, int cmd2,final TCPResultCallback callback) {
        int sendRobotType = ScanQRAsyncTask.getAsyncTask().getConnectedRobotType();
        LogMgr.d("#### GlobalConfig.BRAIN_TYPE = "+GlobalConfig.BRAIN_TYPE+"  sendRobotType = "+sendRobotType+"  userSetType = "+type);
        byte[] bytesToSend = DataProcess.buildProtocol((byte) sendRobotType, (byte) cmd1, (byte) cmd2, payload);
        //发送数据加回调接口
            ClientDataProcess.getDataProcess().sendFileByHeartBeat(bytesToSend, callback);
            LogMgr.d(">>>> startSendFile2C0 sendFileByHeartBeat OK ");
    }

    /**
     * 机器人剩余内存是否足够
     *
     * @param data
     * @return
     */
    private boolean getRobotResidualSpace(byte[] data) {
        // The first 4 data bytes are the robot's free space, compared in whole MiB with 21 kept in
        // reserve. Example: a 50 MiB file with 70 free gives 50 > 49, which is too little. An
        // empty data part counts as enough.
        data = DataProcess.getData(data);
        int freeSpace;
        boolean flag = true;
        if (data.length > 0) {
            freeSpace = DataProcess.byteToInt4(data, 0);
            LogMgr.d("机器人剩余内存：" + freeSpace);
            LogMgr.d("文件大小：" + (this.fileLength / 1024 / 1024));
            if ((this.fileLength / 1024 / 1024) > (freeSpace - 21)) {
                flag = false;
            }
        }
        return flag;
    }

    /**
     * Failures are posted rather than called directly, so the callback runs on the main thread and
     * keep-alive is restored first.
     */
    private void sendFailure(int type, String string) {
        Message message = new Message();
        message.what = 2;
        message.arg1 = type;
        message.obj = string;
        handler.sendMessage(message);
    }

    private void updateProgress(int number) {
        Message message = new Message();
        message.what = 3;
        message.obj = number;
        handler.sendMessage(message);
    }

    /**
     * Codes: 1 success with the reply bytes, 2 failure with the code in arg1, 3 progress as an
     * Integer, 4 no-reply timeout that closes the TCP task when APP_TYPE is 8 and the file channel
     * otherwise.
     */
    private void setHandler() {
        handler.setHandler(new HandlerUtils.IHandler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 1:
                        TCPAsyncTask.getAsyncTask().recoverKeepLiveListening();
                        if (null != callBack) {
                            callBack.onSuccess((byte[]) msg.obj);
                        }
                        break;

                    case 2:
                        TCPAsyncTask.getAsyncTask().recoverKeepLiveListening();
                        if (null != callBack) {
                            callBack.onFailure(msg.arg1, (String) msg.obj);
                        }
                        break;

                    case 3:
                        LogMgr.d(">>>> update progress "+ msg.obj);
                        if (null != callBack) {
                            callBack.updateProgress((int)msg.obj);
                        }else{
                            LogMgr.d(">>>> but callBack == null ");
                        }
                        break;

                    case 4:
                        TCPAsyncTask.getAsyncTask().recoverKeepLiveListening();
                        if (GlobalConfig.APP_TYPE == 8) {
                            TCPAsyncTask.getAsyncTask().close();
                        } else {
                            FileThread.closeChannel();
                        }
                        break;
                }
            }
        });
    }

    /**
     * Progress values are whole percentages from 0 to 100 passed as float.
     */
    public interface SendFileCallBack {
        void onSuccess(byte[] data);
        void  updateProgress(float percent);
        void onFailure(int errorCode, String errMsg);
    }

    /**
     *  传输文件通讯回调
     */
    private TCPResultCallback sendFileCallBack = new TCPResultCallback() {
        // Handles every robot reply in the sendFile2C0 exchange and the existence check; byte 6 of
        // an 0xA0 reply chooses the action.
        @Override
        public void onSuccess(byte[] data) {
            handler.removeMessages(4);
            LogMgr.d("#### sendFileCallBack onSuccess data:" + Utils.bytesToString(data));
            if (null != data) {
                // Replies 0x01 and 0x04 both request the next block and refresh the Timer's
                // last-response time, which is what keeps the 15-second watchdog from firing.
                if (data[5]==-96&&data[6]==0x01){ // 要求继续发送升级文件
                    LogMgr.d("#### sendFileCallBack onSuccess data:通知上层继续发送");
                    sendData2C0(1, 3);
                    updateReceivedTime();
                } else if (data[5]==-96&&data[6]==0x02){ // CRC校验出错
                    LogMgr.d("#### sendFileCallBack onSuccess data:文件CRC校验出错，请求重发文件");
                    sendFailure(2, "文件CRC校验出错");
                    TCPAsyncTask.getAsyncTask().recoverKeepLiveListening();
                    DalmeliaService.service.pullUpHeartBeat(GlobalConfig.ROBOT_IP);
                    closeUpgreadTimer();
                } else if (data[5]==-96&&data[6]==0x03){// 文件接收成功
                    LogMgr.d("#### sendFileCallBack onSuccess data:文件接收成功");
                    handler.removeMessages(4);
                    LogMgr.d("第三段返回数据：" + Utils.bytesToString(data));
                    updateProgress(100);
                    Message message = new Message();
                    message.what = 1;
                    message.obj = data;
                    handler.sendMessage(message);
                        TCPAsyncTask.getAsyncTask().recoverKeepLiveListening();
                        //恢复监听，自动恢复
                        DalmeliaService.service.pullUpHeartBeat(GlobalConfig.ROBOT_IP);
                    closeUpgreadTimer();
                } else if (data[5]==-96&&data[6]==0x04){
                    LogMgr.d("#### sendFileCallBack onSuccess data:通知上层从断点位置开始传输");
                    sendData2C0(1, 3);
                    updateReceivedTime();
                } else if (data[5]==-96&&data[6]==0x05){
                    LogMgr.d("#### sendFileCallBack onSuccess data:暂停OK");
                } else if (data[5]==-96&&data[6]==0x06){
                    LogMgr.d("#### sendFileCallBack onSuccess data:取消OK");
                } else if (data[5]==-96&&data[6]==0x07){
                    // The reply to command 1/8 is passed to the callback unchanged, so the caller
                    // reads the result from the bytes.
                    LogMgr.d("#### sendFileCallBack onSuccess data:通知上层文件是否存在"+Utils.bytesToString(data));
                    if (null != data) {
                        handler.removeMessages(4);
                        LogMgr.d("第三段返回数据：" + Utils.bytesToString(data,data.length));
                        updateProgress(100);
                        Message message = new Message();
                        message.what = 1;
                        message.obj = data;
                        handler.sendMessage(message);
                    } else {
                        sendFailure(CallbackConfig.ON_FILE_FAILURE_RESPONSE_DATA_ERROR, "返回数据格式错误");
                    }
                }
            }
        }
        @Override
        public void onFailure(String string) {
            LogMgr.d("#### sendFileMsg onFailure string:" + string);
            handler.removeMessages(4);
            sendFailure(2, string);
            closeUpgreadTimer();
        }
    };

    @Override
    public void onSendMessageSuccess() {
        LogMgr.e("#### sendFileMsg onSendMessageSuccess  sendSuccess = "+sendSuccess);
        // A prebuilt payload (length set) is written in one go, not paced by write completion.
        if (sendSuccess && action!=ACTION_CHECK_FILE && 0 == length){
            sendFileContent();
        }

    }

    @Override
    public void onSendMessageFailure() {
        LogMgr.e("#### sendFileMsg 发送失败");
        TCPAsyncTask.getAsyncTask().recoverKeepLiveListening();
        if (GlobalConfig.APP_TYPE == 8) {
            TCPAsyncTask.getAsyncTask().close();
        } else {
            FileThread.closeChannel();
        }
    }

    @Override
    public void channelInactiveTCP(int socket) {
        sendFailure(1,socket+ "连接中断");
    }

    @Override
    public void exceptionCaughtTCP(int socket) {

    }

    @Override
    public void channelActiveTCP(int socket) {

    }
    /**
     * Checks once a second, starting at once, on the Timer's own thread; after 15 seconds without
     * a block request it closes the connection and calls callBack.onFailure directly rather than
     * through the main-looper handler.
     */
    private void startUpgreadTimer() {
        // Any previous Timer is cancelled first, so only one watchdog runs.
        closeUpgreadTimer();
        lastResponseTime = System.currentTimeMillis();
        timer = new Timer();
        // 定时任务
        timerTask = new TimerTask() {
            @Override
            public void run() {
                // 超过十五秒未接收到则抛出失败
                if (System.currentTimeMillis() - lastResponseTime > 15000) {
                    LogMgr.e("升级15秒没有接收回复，超时断开");
                    TCPAsyncTask.getAsyncTask().close();
                    closeUpgreadTimer();
                    if (null != callBack) {
                        callBack.onFailure(CallbackConfig.ON_FILE_TYPE_TIME_OUT, "超过15秒无响应");
                    }
                }
            }
        };
        timer.schedule(timerTask, 0, 1000);
    }
    private void updateReceivedTime() {
        this.lastResponseTime = System.currentTimeMillis();
    }

    /**
     * Safe to call repeatedly and from inside the task itself; both references are cleared so a
     * later start creates new ones.
     */
    private void closeUpgreadTimer() {
        if (null != timer) {
            timer.cancel();
            timer = null;
        }
        if (null != timerTask) {
            timerTask.cancel();
            timerTask = null;
        }
    }
}
