/*
 * Singleton front end for UDP traffic to the robot: overloads fill in defaults
 * (GlobalConfig.BROADCAST_IP, ports, TIMEOUT) and some wrap the payload through
 * DataProcess.buildProtocol with three type bytes. The last overload of each family hands the
 * bytes to SendBroadcastThread in one of three modes: sendOnce, receiveMore or sendMore. Before
 * that hand-off, a gate checks the TCPAsyncTask keep-alive state and lets a send through without a
 * live connection only when sport equals GlobalConfig.UDP_BROADCAST_PORT. Otherwise the send is
 * refused through notifyOnFailure. Results fan out through notifyOnSuccess and notifyOnFailure to
 * a copy-on-write list of callbacks plus one camera listener, and data from the camera port goes
 * to the camera listener only.
 */
package com.dalmelia.apdemo.async;

import com.dalmelia.apdemo.control.SendBroadcastThread;
import com.dalmelia.apdemo.data.DataProcess;
import com.dalmelia.apdemo.enums.RobotEnum;
import com.dalmelia.apdemo.util.GlobalConfig;
import com.dalmelia.apdemo.util.LogMgr;
import com.dalmelia.apdemo.util.RobotClass;
import com.dalmelia.apdemo.util.Utils;

import java.net.InetAddress;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * UDP 启动
 */
public class UDPAsyncTask {
    /**
     * Single shared instance, created on the first getAsyncTask call and returned by every later
     * call.
     */
    private static UDPAsyncTask asyncTask = null;
    /**
     * Default timeOut handed to SendBroadcastThread by every overload that does not take one.
     */
    public static final int TIMEOUT = 2000;
    public static int MAX_TIME = 15;
    public static boolean receivedResponse = false;

    public static UDPAsyncTask getAsyncTask() {
        if (asyncTask == null) {
            asyncTask = new UDPAsyncTask();
            return asyncTask;
        }
        return asyncTask;
    }

    private UDPAsyncTask() {
    }

    /**
     * 发送数据
     *
     * @param sport
     * @param rport
     * @param sendContent
     */
    public void sendOnceBroadcast(int sport, int rport, byte[] sendContent) {
        // Sends sendContent unchanged to the broadcast address; no protocol framing is added here.
        sendOnceBroadcast(GlobalConfig.BROADCAST_IP, sport, rport, sendContent);
    }

    /**
     * 发送数据
     *
     * @param sendContent
     * @param brianType
     * @param mainType
     * @param subType
     */
    public void sendOnceBroadcast(byte[] sendContent, int brianType, int mainType, int subType) {
        // Uses GlobalConfig.UDP_BROADCAST_PORT as sport, so the keep-alive gate in the terminal
        // overload always lets this call through, even before a TCP connection exists.
        sendOnceBroadcast(GlobalConfig.UDP_BROADCAST_PORT, GlobalConfig.UDP_CONTROL_PORT, sendContent, brianType, mainType, subType);
    }


    /**
     * 发送数据
     *
     * @param sport
     * @param rport
     * @param sendContent
     * @param brianType
     * @param mainType
     * @param subType
     */
    public void sendOnceBroadcast(int sport, int rport, byte[] sendContent, int brianType, int mainType, int subType) {
        sendOnceBroadcast(GlobalConfig.BROADCAST_IP, sport, rport, sendContent, brianType, mainType, subType);
    }


    public void sendOnceBroadcast(String ipAddress, int sport, int rport, byte[] sendContent, int brianType, int mainType, int subType) {
        // The given brianType is mapped to the RobotEnum whose value goes into the header, so the
        // byte sent can differ from the argument; when the mapping yields null, nothing is sent
        // and only an error is logged, with no notifyOnFailure.
        RobotEnum type = RobotClass.getSendRobotType(brianType);
        LogMgr.d(">>>> sendOnceBroadcast braintype =" + brianType);
        if(type!=null){
        	int brainType = type.getValue();
        	LogMgr.d(">>>> sendOnceBroadcast mainType ="+brainType);
	        // Each type is narrowed with a byte cast, so values above 127 keep their low eight
	        // bits: 200 becomes -56, which is still 0xC8 on the wire.
	        byte[] bytesToSend = DataProcess.buildProtocol((byte) brainType, (byte) mainType, (byte) subType, sendContent);
	        LogMgr.d(">>>> sendOnceBroadcast bytesToSend ="+Utils.bytesToString(bytesToSend));
	        sendOnceBroadcast(ipAddress, sport, rport, bytesToSend);
        } else
        	LogMgr.e(">>>> sendOnceBroadcast brian type is null");
    }


    /**
     * 发送数据
     *
     * @param ipAddress
     * @param sport
     * @param rport
     * @param sendContent
     */
    public void sendOnceBroadcast(String ipAddress, int sport, int rport, byte[] sendContent) {
        sendOnceBroadcast(ipAddress, sport, rport, sendContent, TIMEOUT);
    }

    /**
     * @param ipAddress
     * @param sport
     * @param rport
     * @param sendContent
     * @param timeOut
     */
    public void sendOnceBroadcast(String ipAddress, int sport, int rport, byte[] sendContent, int timeOut) {
        // Worked case: keep-alive false and sport equal to the control port means the message is
        // logged and reported through notifyOnFailure; keep-alive false but sport equal to
        // UDP_BROADCAST_PORT still sends.
        if (!TCPAsyncTask.getAsyncTask().getKeepLiveConnetState() && GlobalConfig.UDP_BROADCAST_PORT != sport) {
            //没有成功连接
            String msg = "没有和机器人建立连接，不能发送命令";
            LogMgr.e(msg);
            notifyOnFailure(msg);
        } else {
            //发送和接收数据
            SendBroadcastThread.getBroadcastThread().sendOnce(ipAddress, sport, rport, sendContent, timeOut);
        }
    }


    //======================================发送一次 接收多次=====================================================


    /**
     * 发送数据
     *
     * @param sport
     * @param rport
     * @param sendContent
     * @param brianType
     * @param mainType
     * @param subType
     */
    public void sendOnceReceiveMore(int sport, int rport, byte[] sendContent, int brianType, int mainType, int subType) {
        sendOnceReceiveMore(GlobalConfig.BROADCAST_IP, sport, rport, sendContent, brianType, mainType, subType);
    }

    /**
     * Unlike the brianType overload of sendOnceBroadcast, this one puts brianType into the frame
     * as given, without the RobotClass mapping; delayTime becomes the timeOut.
     */
    public void sendOnceReceiveMore(String ipAddress, int sport, int rport, byte[] sendContent, int brianType, int mainType, int subType, int delayTime) {
        byte[] bytesToSend = DataProcess.buildProtocol((byte) brianType, (byte) mainType, (byte) subType, sendContent);
        sendOnceReceiveMore(ipAddress, sport, rport, bytesToSend, delayTime);
    }


    /**
     * 发送数据
     *
     * @param ipAddress
     * @param sport
     * @param rport
     * @param sendContent
     * @param brianType
     * @param mainType
     * @param subType
     */
    public void sendOnceReceiveMore(String ipAddress, int sport, int rport, byte[] sendContent, int brianType, int mainType, int subType) {
        // Frames with the raw brianType, then uses the default TIMEOUT through the four-argument
        // overload.
        byte[] bytesToSend = DataProcess.buildProtocol((byte) brianType, (byte) mainType, (byte) subType, sendContent);
        sendOnceReceiveMore(ipAddress, sport, rport, bytesToSend);
    }

    /**
     * 接收多次命令
     *
     * @param ipAddress
     * @param sport
     * @param rport
     * @param sendContent
     */
    public void sendOnceReceiveMore(String ipAddress, int sport, int rport, byte[] sendContent) {
        sendOnceReceiveMore(ipAddress, sport, rport, sendContent, TIMEOUT);
    }


    /**
     * 接收多次命令
     *
     * @param ipAddress
     * @param sport
     * @param rport
     * @param sendContent
     */
    public void sendOnceReceiveMore(String ipAddress, int sport, int rport, byte[] sendContent, int timeOut) {
        // Same connection gate as sendOnceBroadcast; the difference is that SendBroadcastThread is
        // asked for receiveMore.
        if (!TCPAsyncTask.getAsyncTask().getKeepLiveConnetState() && GlobalConfig.UDP_BROADCAST_PORT != sport) {
            //没有成功连接
            String msg = "没有和机器人建立连接，不能发送命令";
            LogMgr.e(msg);
            notifyOnFailure(msg);
        } else {
            //发送和接收数据
            SendBroadcastThread.getBroadcastThread().receiveMore(ipAddress, sport, rport, sendContent, timeOut);
        }
    }

    /**
     * 多次发送命令
     *
     * @param sendContent
     * @param sport
     * @param rport
     * @param brianType
     * @param mainType
     * @param subType
     */
    public void sendMore(byte[] sendContent, int sport, int rport, int brianType, int mainType, int subType) {
        sendMore(GlobalConfig.BROADCAST_IP, sport, rport, sendContent, brianType, mainType, subType);
    }

    /**
     * 多次发送命令
     *
     * @param ipAddress
     * @param sport
     * @param rport
     * @param sendContent
     * @param brianType
     * @param mainType
     * @param subType
     */
    public void sendMore(String ipAddress, int sport, int rport, byte[] sendContent, int brianType, int mainType, int subType) {
        // Frames with the raw brianType, as the sendOnceReceiveMore overloads do.
        byte[] bytesToSend = DataProcess.buildProtocol((byte) brianType, (byte) mainType, (byte) subType, sendContent);
        sendMore(ipAddress, sport, rport, bytesToSend);
    }

    /**
     * 多次发送命令
     *
     * @param ipAddress
     * @param sport
     * @param rport
     * @param sendContent
     */
    public void sendMore(String ipAddress, int sport, int rport, byte[] sendContent) {
        sendMore(ipAddress, sport, rport, sendContent, TIMEOUT);
    }


    /**
     * 多次发送命令
     *
     * @param ipAddress
     * @param sport
     * @param rport
     * @param sendContent
     */
    public void sendMore(String ipAddress, int sport, int rport, byte[] sendContent, int timeOut) {
        // Same connection gate again; a passing call goes to SendBroadcastThread.sendMore.
        if (!TCPAsyncTask.getAsyncTask().getKeepLiveConnetState() && GlobalConfig.UDP_BROADCAST_PORT != sport) {
            //没有成功连接
            String msg = "没有和机器人建立连接，不能发送命令";
            LogMgr.e(msg);
            notifyOnFailure(msg);
        } else {
            //发送和接收数据
            SendBroadcastThread.getBroadcastThread().sendMore(ipAddress, sport, rport, sendContent, timeOut);
        }
    }


    /**
     * 关闭所有数据接收端口
     */
    public void closeAllSocket() {
        // Sockets are closed before the callback list is emptied, so listeners must register again
        // afterwards; mCamaraListener is not cleared by clear().
        SendBroadcastThread.getBroadcastThread().closeAllSocket();
        clear();
    }


    /**
     * 关闭某个端口
     *
     * @param rport
     */
    public void closeSocket(int rport) {
        // Only the socket for rport is closed; registered callbacks stay in place.
        SendBroadcastThread.getBroadcastThread().closeSocket(rport);
    }


    //=========================================接口======================================================

    @Deprecated
    public synchronized void addScanQRCallBack(
            UDPResultCallback callback) {
        // Same behaviour as addUDPResultCallback: null is ignored and a callback already in the
        // list is not added twice.
        if (callback != null && callbacks != null) {
            if (!callbacks.contains(callback)) {
                callbacks.add(callback);
            }
        }
    }

    /**
     * Single slot, separate from the list; it receives camera-port data and failures.
     */
    private UDPResultCallback mCamaraListener;
    /**
     * CopyOnWriteArrayList lets the notify loops iterate over a snapshot while callbacks add or
     * remove themselves, without ConcurrentModificationException.
     */
    private List<UDPResultCallback> callbacks
            = new CopyOnWriteArrayList<UDPResultCallback>();

    /**
     * 接收摄像头
     *
     * @param camaraListener
     */
    public void addCamaraResultCallback(UDPResultCallback camaraListener) {
        // Replaces any earlier camera listener; passing null stops camera-port delivery.
        mCamaraListener = camaraListener;
    }

    /**
     * 添加UDPcallback
     *
     * @param callback
     */
    public synchronized void addUDPResultCallback(UDPResultCallback callback) {
        LogMgr.d(">>>> addUDPResultCallback called");
        if (callback != null && callbacks != null) {
            if (!callbacks.contains(callback)) {
                callbacks.add(callback);
            }
        }
    }

    @Deprecated
    public synchronized void removeScanQRCallBack(
            UDPResultCallback callback) {
        if (callback != null && callbacks != null) {
            if (callbacks.size() > 0) {
                // Removing a callback that is not in the list leaves the list unchanged.
                callbacks.remove(callback);
            }
        }
    }

    /**
     * 移除UDPcallback
     *
     * @param callback
     */
    public synchronized void removeUDPResultCallback(
            UDPResultCallback callback) {
        if (callback != null && callbacks != null) {
            if (callbacks.size() > 0) {
                callbacks.remove(callback);
            }
        }
    }

    /**
     * Empties only the list; the camera listener slot keeps its value.
     */
    public void clear() {
        if (callbacks != null) {
            callbacks.clear();
        }
    }

    /**
     * 成功回调
     *
     * @param ip
     * @param port
     * @param data
     */
    public void notifyOnSuccess(InetAddress ip, int port, byte[] data) {
        // Returns early only when the list is empty and no camera listener is set.
        if ((callbacks == null || callbacks.size() == 0) && mCamaraListener == null)
            return;

        // 摄像头端口的数据只交给摄像头回调
        if (port == GlobalConfig.UDP_PORT_TYPE_CAMERA) {
            if (mCamaraListener != null)
                mCamaraListener.onSuccess(ip, port, data);
        } else {
            // All ports other than the camera port reach every list callback, in the order
            // registered, on the thread that called notifyOnSuccess.
            for (UDPResultCallback callback : callbacks) {
                callback.onSuccess(ip, port, data);
            }
        }
    }

    /**
     * 失败回调
     *
     * @param msg
     */
    public void notifyOnFailure(String msg) {
        // Returns before the camera listener is reached when the list is empty, so the camera
        // listener only hears failures while at least one list callback is registered.
        if (callbacks == null || callbacks.size() == 0)
            return;

        for (UDPResultCallback callback : callbacks) {
            callback.onFailure(msg);
        }

        // The camera listener is called after all list callbacks.
        if (mCamaraListener != null)
            mCamaraListener.onFailure(msg);
    }


    /**
     * Implemented by callers: onSuccess carries the sender address, the port the data came in on
     * and the received bytes; onFailure carries a text message.
     */
    public interface UDPResultCallback {
        /**
         * 返回InetAddress IP地址，端口号，收到的数据
         *
         * @param ip   InetAddress IP地址
         * @param port 端口号
         * @param data 收到的数据
         */
        public void onSuccess(InetAddress ip, int port, byte[] data);

        public void onFailure(String msg);
    }

}
