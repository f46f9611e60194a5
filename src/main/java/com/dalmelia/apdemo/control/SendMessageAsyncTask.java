/*
 * Keeps one shared sender that builds protocol frames with DataProcess.buildProtocol on a small
 * thread pool, sends them through ClientDataProcess, and passes each result back to registered
 * listeners on the main thread. Send results arrive in resultCallback and are wrapped as Message
 * codes 1 (success), 2 (failure) or 3 (disconnect). HandlerUtils, bound to the main looper,
 * delivers them to the routing set up in setHandler. The callback, appListCallback and
 * defaultCallbackList fields are written by the registration methods and read by that main-thread
 * routing. close tears down the channel and the singleton, so the next getAsyncTask call builds a
 * fresh instance.
 */
package com.dalmelia.apdemo.control;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.dalmelia.apdemo.data.DataProcess;
import com.dalmelia.apdemo.enums.RobotEnum;
import com.dalmelia.apdemo.interfaced.TCPResultCallback;
import com.dalmelia.apdemo.util.GlobalConfig;
import com.dalmelia.apdemo.util.HandlerUtils;
import com.dalmelia.apdemo.util.LogMgr;
import com.dalmelia.apdemo.util.RobotClass;
import com.dalmelia.apdemo.util.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * @Description: 发送消息异步任务处理- 发送心跳
 */
public class SendMessageAsyncTask {

    private static SendMessageAsyncTask asyncTask;
    /**
     * Single-slot listener for replies whose frame bytes 5 and 6 are 0xA0 and 0x04; registering
     * again replaces the previous one.
     */
    private SendMessageCallBack callback;
    private List<SendMessageCallBack> defaultCallbackList;
    private SendMessageCallBack appListCallback;
    private SendFileAsyncTask.SendFileCallBack sendFileCallBack;
    private ThreadPoolExecutor executor;
    /**
     * Assigned in the constructor and read by the wait loops in both startSendMessage overloads.
     */
    private Handler threadHandler;
    private static HandlerThread handlerThread;


    /**
     * handler and resultCallback are field initializers, so Java runs them before this body;
     * setHandler can therefore use handler here.
     */
    private SendMessageAsyncTask() {
        setHandler();
        defaultCallbackList = new ArrayList<>();
        handlerThread = new HandlerThread("SendMessageAsyncTask");
        handlerThread.start();
        threadHandler = new Handler(Looper.getMainLooper());
        // Because the work queue is unbounded, ThreadPoolExecutor only grows past its core size
        // when a task is rejected, so in practice at most 2 threads run sends.
        executor = new ThreadPoolExecutor(2, 4,
                2, TimeUnit.SECONDS, new LinkedBlockingDeque<Runnable>());
    }

    /**
     * Creates the instance lazily on first use; after close clears asyncTask, the next call builds
     * a new one with an empty listener list.
     */
    public static SendMessageAsyncTask getAsyncTask() {
        if (null == asyncTask) {
            asyncTask = new SendMessageAsyncTask();
        }
        return asyncTask;
    }

    /**
     * 初始化TCP通道
     */
    public void init() {
        // Runs the connection setup on a new thread so buildConnect never runs on the caller's
        // thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                //初始化tcp通道
                MessageThread tcp = new MessageThread(GlobalConfig.ROBOT_IP);
                tcp.buildConnect();
            }
        }).start();
    }

    /**
     * Duplicates are ignored, so a listener that is added twice still gets each event once.
     */
    public void addTcpListener(SendMessageCallBack listener) {
        if (defaultCallbackList == null) {
            defaultCallbackList = new ArrayList<>();
        }
        if (!defaultCallbackList.contains(listener)) {
            defaultCallbackList.add(listener);
        }
    }

    public void removeTcpListener(SendMessageCallBack listener) {
        if (defaultCallbackList == null || defaultCallbackList.isEmpty()) {
            return;
        }
        defaultCallbackList.remove(listener);
    }

    /**
     * 设置对应协议的回调
     *
     * @param typeId
     * @param commandId
     * @param sendMessageCallBack
     */
    @Deprecated
    public void setMessageCallBackListener(int typeId, int commandId, SendMessageCallBack sendMessageCallBack) {
        // Request 0x00/0x02 routes to callback, whose replies are filtered as 0xA0/0x04 in
        // setHandler; request 0x09/0x01 routes to appListCallback, filtered as 0xA3/0x01.
        if (typeId == 0x00 && commandId == 0x02) {
            this.callback = sendMessageCallBack;
        } else if (typeId == 0x09 && commandId == 0x01) {
            this.appListCallback = sendMessageCallBack;
        } else {
            if (!defaultCallbackList.contains(sendMessageCallBack)) {
                defaultCallbackList.add(sendMessageCallBack);
            }
        }
    }

    public void addMessageCallBackListener(SendMessageCallBack sendMessageCallBack) {
        if (!defaultCallbackList.contains(sendMessageCallBack)) {
            defaultCallbackList.add(sendMessageCallBack);
        }
    }

    /**
     * 发送客户端的心跳 传IP 不需要传回调
     *
     * @param typeId
     * @param commandId
     */
    private int waitCount = 0;
    /**
     * Sends with the shared resultCallback, so replies reach every listener registered in the list
     * or the two single slots.
     */
    public void startSendMessage(final byte[] mIp, final int typeId, final int commandId) {
        waitCount = 0;
        // Polls at most 5 times, 500 ms apart, while threadHandler is null; if it is still null on
        // the fifth pass, the method returns without sending.
        while (threadHandler == null && waitCount < 5) {
            waitCount++;
            try {
                LogMgr.e("threadHandler循环发送心跳");
                Thread.sleep(500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            //最多尝试5次，获取不到停止心跳
           if (waitCount >= 5) {
               return;
           }
        }

        executor.execute(new Runnable() {
            @Override
            public void run() {
                // When keep-alive is cancelled, the queued task does nothing; the second overload
                // has no such check.
                if (!GlobalConfig.IS_CANCEL_KEEP_LIVE) {

                    RobotEnum robot = RobotClass.getSendRobotType(GlobalConfig.BRAIN_TYPE);
                    LogMgr.d(">>>> startSendMessage GlobalConfig.BRAIN_TYPE ="+GlobalConfig.BRAIN_TYPE);
                    // Falls back to the raw BRAIN_TYPE when getSendRobotType finds no match; the
                    // later byte cast keeps only the low 8 bits.
                    int mainType = GlobalConfig.BRAIN_TYPE;
                    if (robot != null) {
                        mainType = robot.getValue();
                        LogMgr.d(">>>> startSendMessage mainType ="+mainType);
                    }
                    // With a 4-byte mIp, buildProtocol returns a 16-byte frame: 4 header bytes, a
                    // 7-byte body, 4 parameter bytes and 1 checksum byte.
                    byte[] sendData = DataProcess.buildProtocol((byte) mainType, (byte) typeId, (byte) commandId, mIp);
                    byte[] header = new byte[11];
                    System.arraycopy(sendData, 0, header, 0, header.length);
                    LogMgr.d("#### 发送心跳："+Utils.bytesToString(sendData,sendData.length));
                    ClientDataProcess.getDataProcess().sendMsg(sendData, resultCallback);
                }
            }
        });
    }

    /**
     * 发送消息,传IP需要传回调
     * @param typeId
     * @param commandId
     */
    @Deprecated
    public void startSendMessage(final byte[] mIp, final int typeId, final int commandId, SendMessageCallBack callBack) {
        // A null callBack sends without registering anything; otherwise it uses the same routing
        // as setMessageCallBackListener.
        if (callBack != null) {
            if (typeId == 0x00 && commandId == 0x02) {
                this.callback = callBack;
            } else if (typeId == 0x09 && commandId == 0x01) {
                this.appListCallback = callBack;
            } else if (!defaultCallbackList.contains(callBack)) {
                this.defaultCallbackList.add(callBack);
            }
        }

        waitCount = 0;
        while (threadHandler == null && waitCount < 5) {
            waitCount++;
            try {
                LogMgr.e("threadHandler循环发送心跳");
                Thread.sleep(500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            //最多尝试5次，获取不到停止心跳
            if (waitCount >= 5) {
                return;
            }
        }

        executor.execute(new Runnable() {
            @Override
            public void run() {

                RobotEnum robot = RobotClass.getSendRobotType(GlobalConfig.BRAIN_TYPE);
                LogMgr.d(">>>> startSendMessage GlobalConfig.BRAIN_TYPE ="+GlobalConfig.BRAIN_TYPE);
                int mainType = GlobalConfig.BRAIN_TYPE;
                if (robot != null) {
                    mainType = robot.getValue();
                    LogMgr.d(">>>> startSendMessage mainType ="+mainType);
                }
                byte[] sendData = DataProcess.buildProtocol((byte) mainType, (byte) typeId, (byte) commandId, mIp);
                byte[] header = new byte[11];
                System.arraycopy(sendData, 0, header, 0, header.length);
                LogMgr.d("#### 发送心跳："+Utils.bytesToString(sendData,sendData.length));
                ClientDataProcess.getDataProcess().sendMsg(sendData, resultCallback);
            }
        });
    }

    /**
     * Invoked by ClientDataProcess, possibly off the main thread, so both methods only post to
     * handler and never call listeners directly.
     */
    TCPResultCallback resultCallback = new TCPResultCallback() {
        @Override
        public void onSuccess(byte[] data) {
            sendSuccess(data);
        }

        @Override
        public void onFailure(String error) {
            sendFailure(error);
        }
    };

    //发送成功
    private void sendSuccess(byte[] data) {
        Message msg = new Message();
        msg.what = 1;
        msg.obj = data;
        handler.sendMessage(msg);
    }

    //发送失败
    private void sendFailure(String error) {
        Message msg = new Message();
        msg.what = 2;
        msg.obj = error;
        handler.sendMessage(msg);
    }

    //发送断开
    private void channelInactive(int tag) {
        // Boxes the tag as an Integer, which the handler unboxes before passing it to each
        // listener's channelInactive.
        Message msg = new Message();
        msg.what = 3;
        msg.obj = tag;
        handler.sendMessage(msg);
    }


    HandlerUtils handler = new HandlerUtils(Looper.getMainLooper());

    private void setHandler() {
        handler.setHandler(new HandlerUtils.IHandler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what){
                    case 1:
                        // Bytes 5 and 6 of a frame are the command-type and command bytes, because
                        // the 4-byte header comes before the body.
                        if (callback != null && ((byte[]) msg.obj)[5] == (byte)0xA0 && ((byte[]) msg.obj)[6] == 0x04) {
                            callback.onSuccess((byte[]) msg.obj);
                        }
                        if (appListCallback != null && ((byte[]) msg.obj)[5] == (byte)0xA3 && ((byte[]) msg.obj)[6] == 0x01) {
                            appListCallback.onSuccess((byte[]) msg.obj);
                        }
                        // Listeners in the list get every successful reply, whatever its command
                        // bytes.
                        if (defaultCallbackList != null && !defaultCallbackList.isEmpty()) {
                            for (SendMessageCallBack callBack : defaultCallbackList) {
                                callBack.onSuccess((byte[]) msg.obj);
                            }
                        }
                        break;
                    case 2:
                        // Failure and disconnect events carry no command bytes, so they go to both
                        // single slots and to every listener in the list.
                        if (callback != null) {
                            callback.onFailure((String) msg.obj);
                        }
                        if (appListCallback != null) {
                            appListCallback.onFailure((String) msg.obj);
                        }
                        if (defaultCallbackList != null && !defaultCallbackList.isEmpty()) {
                            for (SendMessageCallBack callBack : defaultCallbackList) {
                                callBack.onFailure((String) msg.obj);
                            }
                        }
                        break;
                    case 3:
                        if (callback != null) {
                            callback.channelInactive((Integer) msg.obj);
                        }
                        if (appListCallback != null) {
                            appListCallback.channelInactive((Integer) msg.obj);
                        }
                        if (defaultCallbackList != null && !defaultCallbackList.isEmpty()) {
                            for (SendMessageCallBack callBack : defaultCallbackList) {
                                callBack.channelInactive((Integer) msg.obj);
                            }
                        }
                        break;
                    default:
                        break;
                }
            }
        });
    }

    /**
     * After this, the old instance keeps its listeners but is no longer reachable through
     * getAsyncTask.
     */
    public static void close() {
        MessageThread.closeChannel();

        if (handlerThread != null) {
            handlerThread.quit();
        }
        asyncTask = null;
    }

    //任务回调接口
    public interface SendMessageCallBack {

        /**
         * Called on the main thread with the full received frame, header and checksum included.
         */
        void onSuccess(byte[] data);

        void onFailure(String error);

        void channelInactive(int tag);
    }
}
