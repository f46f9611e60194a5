/*
 * Singleton that routes traffic for a robot TCP connection: outgoing bytes go over one of two
 * stored Netty contexts, and incoming frames are verified, checked for heartbeat commands and
 * fanned out to callbacks. messageData uses the type byte at index 4 and the command pair at
 * indexes 5 and 6 to pick the message or the file path. Heartbeat replies update the robot type,
 * version state and lastReceiveHeartTime. The keep-alive Timer from startTimer checks that
 * timestamp every two seconds and closes the TCP task once more than KEEP_LIVE_TIMEOUT seconds
 * pass without a refresh. Reply callbacks sit in single slots replaced by each send, plus a list
 * of common message listeners.
 */
package com.dalmelia.apdemo.control;

import com.dalmelia.apdemo.async.ScanQRAsyncTask;
import com.dalmelia.apdemo.async.TCPAsyncTask;
import com.dalmelia.apdemo.data.DataProcess;
import com.dalmelia.apdemo.interfaced.TCPResultCallback;
import com.dalmelia.apdemo.qt.QTJni;
import com.dalmelia.apdemo.util.GlobalConfig;
import com.dalmelia.apdemo.util.LogMgr;
import com.dalmelia.apdemo.util.RobotClass;
import com.dalmelia.apdemo.util.Utils;

import io.netty.buffer.ByteBuf;
import io.netty.channel.Channel;
import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelHandlerContext;
import io.netty.util.concurrent.Future;
import io.netty.util.concurrent.GenericFutureListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class ClientDataProcess {
	/**
	 * Created eagerly, so getDataProcess always returns this one instance.
	 */
	private static ClientDataProcess dataProcess = new ClientDataProcess();
	/**
	 * Each slot holds only the latest callback assigned to it, so a newer send replaces whoever
	 * was waiting for the previous reply.
	 */
	private TCPResultCallback callbackMessage;
	private TCPResultCallback callbackFile;
	private TCPResultCallback callbackCancelFile;
	private TCPResultCallback callbackPauseFile;
	/**
	 * Told about the outcome of every write made through sendFileCtx.
	 */
	private SendMessageSuccess messageSuccess;

	private List<TCPResultCallback> commonCallBackList = new ArrayList<TCPResultCallback>();

	/**
	 * In seconds; the timer multiplies by 1000 to compare against millisecond timestamps.
	 */
	public static final int KEEP_LIVE_TIMEOUT = 8;
	private int keepLiveTimeout;
	private Timer timer;
	private TimerTask timerTask;
	/**
	 * Milliseconds from System.currentTimeMillis, refreshed by heartbeat replies and by
	 * startTimer.
	 */
	private long lastReceiveHeartTime;

	private ClientDataProcess() {
	}

	public int getKeepLiveTimeout() {
		return keepLiveTimeout;
	}

	public void setKeepLiveTimeout(int keepLiveTimeout) {
		this.keepLiveTimeout = keepLiveTimeout;
	}

	public long getLastReceiveHeartTime() {
		return lastReceiveHeartTime;
	}

	public void setLastReceiveHeartTime(long lastReceiveHeartTime) {
		this.lastReceiveHeartTime = lastReceiveHeartTime;
	}

	/**
	 * ctx01 carries sendMsg and sendFileByHeartBeat, while ctx02 carries sendFileMsg; both are
	 * static, so they are shared process-wide.
	 */
	public static ChannelHandlerContext ctx01;

	public void setCtx01(ChannelHandlerContext ctx) {
		ctx01 = ctx;
	}

	public static ChannelHandlerContext ctx02;

	public void setCtx02(ChannelHandlerContext ctx) {
		ctx02 = ctx;
	}

	public static ClientDataProcess getDataProcess() {
		return dataProcess;
	}

	/**
	 * In Netty, write only queues the buffer; the flush that follows is what pushes it onto the
	 * socket.
	 */
	private void sendMsgCtx(byte[] dataSend, ChannelHandlerContext ctx) {
		Channel ch = ctx.channel();
		ByteBuf encoded = ch.alloc().buffer(dataSend.length);

		encoded.writeBytes(dataSend);

		ch.write(encoded);
		ch.flush();
	}

	/**
	 * Same encoding as sendMsgCtx, but a listener reports write success or failure to
	 * messageSuccess when the write completes.
	 */
	private void sendFileCtx(byte[] dataSend, ChannelHandlerContext ctx) {
		Channel ch = ctx.channel();
		ByteBuf encoded = ch.alloc().buffer(dataSend.length);
		encoded.writeBytes(dataSend);

		ChannelFuture future = ch.write(encoded);
		future.addListener(new GenericFutureListener<Future<? super Void>>() {

			@Override
			public void operationComplete(Future<? super Void> arg0)
					throws Exception {
				if (arg0.isSuccess()) {
					LogMgr.d(">>>> sendFileMsg operationComplete success");
					if (messageSuccess != null) {
						messageSuccess.onSendMessageSuccess();
					}
				} else {
					LogMgr.d(">>>> sendFileMsg operationComplete failure");
					if (messageSuccess != null) {
						messageSuccess.onSendMessageFailure();
					}
				}
			}
		});
		ch.flush();
	}

	/**
	 * Null listeners and listeners already in the list are ignored, so each one is notified at
	 * most once per frame.
	 */
	public void addCommonTcpListener(TCPResultCallback listener) {
		if (listener != null) {
			if (commonCallBackList == null) {
				commonCallBackList = new ArrayList<TCPResultCallback>();
			}
			if (!commonCallBackList.contains(listener)) {
				commonCallBackList.add(listener);
			}
		}
	}

	public void removeCommonListener(TCPResultCallback listener) {
		if (commonCallBackList != null) {
			commonCallBackList.remove(listener);
		}
	}

	/**
	 * Does nothing when ctx01 is missing; the callback is stored before writing so a quick reply
	 * already finds it.
	 */
	public void sendMsg(byte[] dataSend, TCPResultCallback callback) {
		if (ctx01 == null || ctx01.channel() == null) {
			return;
		}
		try {
			this.callbackMessage = callback;
			sendMsgCtx(dataSend, ctx01);
		} catch (Exception e) {
			LogMgr.e("sendMsg 40001出错了" + e);
		}
	}

	public void sendFileMsg(byte[] dataSend, TCPResultCallback callback) {
		if (ctx02 == null || ctx02.channel() == null) {
			return;
		}
		try {
			setCallback(dataSend, callback);
			sendFileCtx(dataSend, ctx02);
		} catch (Exception e) {
			LogMgr.e("sendMsg 40001出错了" + e);
		}
	}

	public void sendFileByHeartBeat(byte[] dataSend, TCPResultCallback callback) {
		if (ctx01 == null || ctx01.channel() == null) {
			return;
		}
		try {
			setCallback(dataSend, callback);
			sendFileCtx(dataSend, ctx01);
		} catch (Exception e) {
			LogMgr.e("sendMsg 40001出错了" + e);
		}
	}

	/**
	 * Reads dataSend[5] and dataSend[6], so frames need at least seven bytes: pair (1, 2) fills
	 * callbackCancelFile, pair (1, 7) fills callbackPauseFile and any other pair fills
	 * callbackFile; a null callback leaves the slot unchanged.
	 */
	private void setCallback(byte[] dataSend, TCPResultCallback callback) {
		if (dataSend != null && dataSend[5] == 1 && dataSend[6] == 2) { // 取消升级
			if (callback != null) {
				callbackCancelFile = callback;
			}
		} else if (dataSend != null && dataSend[5] == 1 && dataSend[6] == 7) { // 暂停升级
			if (callback != null) {
				callbackPauseFile = callback;
			}
		} else {
			if (callback != null) {
				callbackFile = callback;
			}
		}
	}

	/**
	 * Matches the same three A0 pairs that getProgrammeStyle sends to processBrainDHeartBeatResp.
	 */
	private boolean isBrainDHeartBeatRes(byte headCmd, byte realCmd) {
		if ((headCmd == (byte) 0xA0 && realCmd == (byte) 0x06)
				|| (headCmd == (byte) 0xA0 && realCmd == (byte) 0x12)
				|| (headCmd == (byte) 0xA0 && realCmd == (byte) 0x22)) {
			return true;
		}
		return false;
	}

	/**
	 * For type bytes accepted by isBranDRobot, only heartbeat replies take the message path and
	 * all other frames take the file path; frames of every other type take the message path.
	 */
	public void messageData(byte[] buff) {
		if (RobotClass.isBranDRobot(buff[4])){
			if (isBrainDHeartBeatRes(buff[5], buff[6])) {
				analyzeMessageData(buff);
			}else {
				analyzeFileData(buff);
			}
		}else {
			analyzeMessageData(buff);
		}
	}

	public void analyzeMessageData(byte[] buff) {
		LogMgr.d("message data:" + Utils.bytesToString(buff, buff.length));
		// When dataVerify returns null, callbackMessage and every common listener get onFailure
		// and processing stops.
		byte[] data = DataProcess.dataVerify(buff, buff.length);
		// 校验数据
		if (data == null) {
			if (callbackMessage != null) {
				callbackMessage.onFailure("data is null");
			}
			for (TCPResultCallback callback : commonCallBackList) {
				callback.onFailure("data is null");
			}
			return;
		}

		// A type mismatch is only logged; the frame is still processed and delivered.
		if (GlobalConfig.BRAIN_TYPE != 0 && data[4] != GlobalConfig.BRAIN_TYPE) {
			LogMgr.d("analyzeFrame cmd 用户设置机器人型号:"
					+ GlobalConfig.BRAIN_TYPE);
			LogMgr.d("analyzeFrame cmd 当前连接机器人型号:"
					+ data[4]);
		}

		// Heartbeat handling runs before the callbacks, so they observe the updated robot type and
		// versions.
		getProgrammeStyle(data);

		if (callbackMessage != null) {
			callbackMessage.onSuccess(data);
		}
		for (TCPResultCallback callback : commonCallBackList) {
			callback.onSuccess(data);
		}
	}

	public void fileData(byte[] buff) {
		analyzeFileData(buff);
	}

	/**
	 * Only the three file slots are notified, never the common list, and every non-null slot
	 * receives every file frame.
	 */
	public void analyzeFileData(byte[] buff) {
		LogMgr.d("file data:" + Utils.bytesToString(buff, buff.length));
		byte[] data = DataProcess.dataVerify(buff, buff.length);
		// 校验数据
		if (data == null) {
			if (callbackFile != null) {
				callbackFile.onFailure("data is null");
			}
			if (callbackCancelFile != null) {
				callbackCancelFile.onFailure("data is null");
			}
			if (callbackPauseFile != null) {
				callbackPauseFile.onFailure("data is null");
			}
			return;
		}

		if (GlobalConfig.BRAIN_TYPE != 0 && data[4] != GlobalConfig.BRAIN_TYPE) {
			LogMgr.e("analyzeFrame cmd 协议系列名称不对应");
		}

		if (callbackFile != null) {
			callbackFile.onSuccess(data);
		}
		if (callbackCancelFile != null) {
			callbackCancelFile.onSuccess(data);
		}
		if (callbackPauseFile != null) {
			callbackPauseFile.onSuccess(data);
		}
	}

	private void getProgrammeStyle(byte[] data) {
		LogMgr.d("接收心跳："+ Utils.bytesToString(data, data.length));
		// Pair A0 04 goes to processHeartBeatResp and the three pairs listed in
		// isBrainDHeartBeatRes go to processBrainDHeartBeatResp; any other command is left to the
		// callbacks alone.
		if (data[5] == (byte) 0xA0 && data[6] == (byte) 0x04) {
			processHeartBeatResp(data);
		} else if (data[5] == (byte) 0xA0 && data[6] == (byte) 0x06) {
			processBrainDHeartBeatResp(data);
		} else if (data[5] == (byte) 0xA0 && data[6] == (byte) 0x12) {
			processBrainDHeartBeatResp(data);
		} else if (data[5] == (byte) 0xA0 && data[6] == (byte) 0x22) {
			processBrainDHeartBeatResp(data);
		}
	}

	private void processHeartBeatResp(byte[] data) {
		LogMgr.d(">>>> processHeartBeatResp");
		// The connected robot type is overwritten whenever the heartbeat reports a different one.
		if (ScanQRAsyncTask.getAsyncTask().getConnectedRobotType() != data[4]) {
			LogMgr.d("子类型："+data[4]);
			LogMgr.d(">>>> resetRobotType setType = "+data[4]);
			ScanQRAsyncTask.getAsyncTask().setConnectedRobotType(data[4]);
		}
		byte[] bytes = DataProcess.getData(data);
		TCPAsyncTask.getAsyncTask().getProgrammeRun(bytes);
		TCPAsyncTask.getAsyncTask().getBrainVersion(bytes);
		TCPAsyncTask.getAsyncTask().getSTM32Version(bytes);
		TCPAsyncTask.getAsyncTask().getMotorProtectionState(bytes);
		// The timestamp is refreshed only when getBrainVersion passes: with BRAIN_TYPE 1 and brain
		// version 35 it stays stale, so the keep-alive timer disconnects once eight seconds pass.
		if (getBrainVersion()) {
			dataProcess.setLastReceiveHeartTime(System.currentTimeMillis());
		}
		ScanQRAsyncTask.getAsyncTask().onKeepLive(bytes);
		QTJni.SendSignal("result", "getPrograme");
		//回写版本
		QTJni.SendSignal("result", "getSTM32Version:" + GlobalConfig.STM32_VERSION);
	}

	private void processBrainDHeartBeatResp(byte[] data) {
		LogMgr.d(">>>> processBrainDHeartBeatResp");
		if (ScanQRAsyncTask.getAsyncTask().getConnectedRobotType() != data[4]) {
			LogMgr.d("子类型："+data[4]);
			LogMgr.d(">>>> resetRobotType setType = "+data[4]);
			ScanQRAsyncTask.getAsyncTask().setConnectedRobotType(data[4]);
		}
		byte[] bytes = DataProcess.getData(data);
		TCPAsyncTask.getAsyncTask().getProgrammeRun(bytes);
		TCPAsyncTask.getAsyncTask().getBrainVersion(bytes);
		TCPAsyncTask.getAsyncTask().getSTM32Version(bytes);
		TCPAsyncTask.getAsyncTask().getMotorProtectionState(bytes);

		// Unlike processHeartBeatResp, this path also calls processHeartBeat and refreshes the
		// timestamp without a version check.
		TCPAsyncTask.getAsyncTask().processHeartBeat(bytes);

		dataProcess.setLastReceiveHeartTime(System.currentTimeMillis());

		ScanQRAsyncTask.getAsyncTask().onKeepLive(bytes);
		QTJni.SendSignal("result", "getPrograme");
		//回写版本
		QTJni.SendSignal("result", "getSTM32Version:" + GlobalConfig.STM32_VERSION);
	}

	/**
	 * Minimum brain versions are 40 for type 1, 30 for type 2 and 12 for type 3; for example, type
	 * 3 at version 12 passes, and any other type always passes.
	 */
	public boolean getBrainVersion() {
		int brainVersion = TCPAsyncTask.getAsyncTask().getBrainVersion();
		if (GlobalConfig.BRAIN_TYPE == 1
				&& brainVersion < 40) {
			return false;
		}
		if (GlobalConfig.BRAIN_TYPE == 2
				&& brainVersion < 30) {
			return false;
		}
		if (GlobalConfig.BRAIN_TYPE == 3
				&& brainVersion < 12) {
			return false;
		}
		return true;
	}

	/**
	 * Returns without scheduling when keep-alive is cancelled; otherwise the old timer is closed
	 * first so only one runs, and the timestamp is reset so the new timer does not time out at
	 * once.
	 */
	public void startTimer() {
		if (GlobalConfig.IS_CANCEL_KEEP_LIVE) {
			return;
		}
		LogMgr.e("启动定时器");
		closeTimer();
		dataProcess.setKeepLiveTimeout(KEEP_LIVE_TIMEOUT);
		dataProcess.setLastReceiveHeartTime(System.currentTimeMillis());
		timer = new Timer();
		timerTask = new TimerTask() {

			@Override
			public void run() {
				if (GlobalConfig.IS_CANCEL_KEEP_LIVE) {
					LogMgr.e("心跳超时时间已取消");
					return;
				}
				LogMgr.e("心跳超时时间:" + dataProcess.getKeepLiveTimeout());
				// With the default 8 s the limit is 8000 ms: a last heartbeat 8500 ms ago closes
				// the connection, one 3000 ms ago sends another keep-alive message.
				if (System.currentTimeMillis()
						- dataProcess.getLastReceiveHeartTime() > dataProcess
						.getKeepLiveTimeout() * 1000) {
					LogMgr.e(dataProcess.getKeepLiveTimeout()
							+ "秒没有接收到心跳，超时断开");
					TCPAsyncTask.getAsyncTask().close();
					QTJni.SendSignal("result", "disconnect");
					GlobalConfig.IS_RECONNECT = true;
					// Cancelling the timer from inside its own task is allowed; the current run
					// still finishes.
					closeTimer();
					closeBrainDTimer(false);
				} else {
					TCPAsyncTask.getAsyncTask().sendKeepLiveMessage();
				}
			}
		};
		// The first check runs after 80 ms, then every 2000 ms.
		timer.schedule(timerTask, 80, 2000);
	}

	/**
	 * Calling this when nothing is scheduled does nothing.
	 */
	public void closeTimer() {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		if (timerTask != null) {
			timerTask.cancel();
			timerTask = null;
		}
	}

	/**
	 * Cancels the TCP task's D-brain heartbeat timer; isReInit true installs a fresh Timer, false
	 * leaves the field null, and nothing happens when it is already null.
	 */
	public void closeBrainDTimer(boolean isReInit) {
		if (TCPAsyncTask.getAsyncTask().brainDHeartBeatTimer != null) {
			TCPAsyncTask.getAsyncTask().brainDHeartBeatTimer.cancel();
			if (isReInit) {
				TCPAsyncTask.getAsyncTask().brainDHeartBeatTimer = new Timer();
			} else {
				TCPAsyncTask.getAsyncTask().brainDHeartBeatTimer = null;
			}
		}
	}

	public void setOnSendMessageSuccess(SendMessageSuccess success) {
		messageSuccess = success;
	}

	public interface SendMessageSuccess {
		void onSendMessageSuccess();

		void onSendMessageFailure();
	}
}
