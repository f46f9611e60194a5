/*
 * Drives media playback on the robot over UDP and reports the results to one listener. play,
 * pause, stop and continuePlay each send a command through the UDP task. The robot's replies
 * arrive in udpListener, which updates playerState and raises the matching listener event. When
 * the robot replies that the requested file is missing, the stored play arguments are used to
 * upload it through the send-file task. mSendFileListener then calls play again once the upload
 * succeeds. continuePlay depends on a pause reply having already set playerState.
 */
package com.dalmelia.apdemo.api;

import com.dalmelia.apdemo.async.UDPAsyncTask;
import com.dalmelia.apdemo.control.SendFileAsyncTask;
import com.dalmelia.apdemo.data.DataProcess;
import com.dalmelia.apdemo.enums.RobotPlayerEnum;
import com.dalmelia.apdemo.interfaced.RobotPlayerListener;
import com.dalmelia.apdemo.util.FileUtils;
import com.dalmelia.apdemo.util.GlobalConfig;
import com.dalmelia.apdemo.util.LogMgr;
import com.dalmelia.apdemo.util.Utils;

import java.io.File;
import java.net.InetAddress;

public class RobotPlayer {
	public static final String MEDIA_DIR_UPLOAD = "upload";
	public static final String MEDIA_DIR_DEFAULT = "default";
	
	private int mAppType;
	private int mFileFormat;
	private String mFilePath;
	private String mTargetPath;
	private RobotPlayerEnum playerState;
	private RobotPlayerListener mRobotPlayerListener;
	private UDPAsyncTask mUdpTask;
	private SendFileAsyncTask mSendFileTask;
	
	/**
	 * Uses the shared task singletons and registers the reply callback, so this instance hears
	 * every UDP reply on that task. Registration is skipped when the task is null.
	 */
	public RobotPlayer(){
		mUdpTask = UDPAsyncTask.getAsyncTask();
		mSendFileTask = SendFileAsyncTask.getAsyncTask();
		if(mUdpTask != null){
			mUdpTask.addUDPResultCallback(udpListener);
		}
	}
	
	/**
	 * Same as the default constructor, but the caller supplies the task instances.
	 */
	public RobotPlayer(UDPAsyncTask udpAsyncTask, SendFileAsyncTask sendFileAsyncTask){
		mUdpTask = udpAsyncTask;
		mSendFileTask = sendFileAsyncTask;
		if(mUdpTask != null){
			mUdpTask.addUDPResultCallback(udpListener);
		}
	}
	
	public void setRobotPlayerListener(RobotPlayerListener listener){
		mRobotPlayerListener = listener;
	}
	
	/**
	 * Results come only through the listener. Both early exits report an error and leave the
	 * stored fields from the previous successful call untouched. The retry upload in udpListener
	 * therefore always uses the last request that passed these checks.
	 */
	public void play(int appType, int fileFormat, String filePath,String targetDir) {
		File file = new File(filePath);
		if(!file.exists()){
			if(mRobotPlayerListener != null){
				mRobotPlayerListener.onError(RobotPlayerListener.EVENT_FILE_NOT_EXIST, "本地文件不存在");
			}
			return;
		}

		String targetPath = FileUtils.getUploadDirPath(targetDir, filePath);
		if(targetPath == null){
			if(mRobotPlayerListener != null){
				mRobotPlayerListener.onError(RobotPlayerListener.EVENT_FILE_FORMAT_IVALID, "文件格式错误");
			}
			
			return;
		}
		
		mAppType = appType;
		mFileFormat = fileFormat;
		mFilePath = filePath;
		mTargetPath = targetDir;
		
		byte[] pathBuffer = targetPath.getBytes();
		// The packet has a six-byte header: byte 0 is appType, byte 1 is fileFormat, and bytes 2
		// to 5 stay zero. The path starts at byte 6, so a 10-byte path gives a 16-byte array.
		// getBytes uses the platform default charset.
		byte[] sendData = new byte[6 + pathBuffer.length];
		sendData[0] = (byte) appType;
		sendData[1] = (byte) fileFormat;
		System.arraycopy(pathBuffer, 0, sendData, 6, pathBuffer.length);
		LogMgr.d("#### play targetPath = " + targetPath);
		LogMgr.d("#### play sendData = " + Utils.bytesToString(sendData));
		// All four commands share the value 34. The last argument selects the action: 1 play, 2
		// pause, 3 stop, 4 continue. Only play carries a payload.
		mUdpTask.sendMore(GlobalConfig.ROBOT_IP, GlobalConfig.UDP_BROADCAST_PORT, GlobalConfig.UDP_CONTROL_PORT, sendData, GlobalConfig.BRAIN_TYPE, 34, 1);
	}
	
	public void pause() {
		byte[] sendData = new byte[0];
		mUdpTask.sendMore(GlobalConfig.ROBOT_IP, GlobalConfig.UDP_BROADCAST_PORT, GlobalConfig.UDP_CONTROL_PORT, sendData, GlobalConfig.BRAIN_TYPE, 34, 2);
	}
	
	public void stop() {
		byte[] sendData = new byte[0];
		mUdpTask.sendMore(GlobalConfig.ROBOT_IP, GlobalConfig.UDP_BROADCAST_PORT, GlobalConfig.UDP_CONTROL_PORT, sendData, GlobalConfig.BRAIN_TYPE, 34, 3);
	}
	
	public void continuePlay() {
		// playerState changes only when a reply arrives, so continue is refused until the robot
		// confirms a pause. It is also refused before any reply, while the state is still null.
		if(playerState != RobotPlayerEnum.STATE_PAUSE){//只有暂停状态才能继续播放
			if(mRobotPlayerListener != null){
				mRobotPlayerListener.onError(RobotPlayerListener.EVENT_PLAYER_STATE_ERROR, "播放状态错误：非暂停状态不能继续播放");
			}
			return;
		}
		
		byte[] sendData = new byte[0];
		mUdpTask.sendMore(GlobalConfig.ROBOT_IP, GlobalConfig.UDP_BROADCAST_PORT, GlobalConfig.UDP_CONTROL_PORT, sendData, GlobalConfig.BRAIN_TYPE, 34, 4);
	}

	/**
	 * The command bytes at offsets 5 and 6 are read from the raw packet before DataProcess.getData
	 * replaces data with its payload. Camera and display-window ports and packets that fail
	 * validation are dropped first. Only cmd1 -90 with cmd2 from 1 to 5 is acted on; anything else
	 * is ignored.
	 */
	private UDPAsyncTask.UDPResultCallback udpListener = new UDPAsyncTask.UDPResultCallback() {

		@Override
		public void onSuccess(InetAddress address, int port, byte[] data) {
			if(port == GlobalConfig.UDP_PORT_TYPE_CAMERA || port == GlobalConfig.UDP_PORT_TYPE_DISPLAYWINDOW || !Utils.isValidateData(data)){
				return;
			}
			int cmd1 = data[5];
			int cmd2 = data[6];
			data = DataProcess.getData(data);
			LogMgr.d("#### play UDPResultCallback = " + Utils.bytesToString(data));
			// cmd2 values 1 to 5 mirror the sent actions, with 5 meaning playback finished.
			if(cmd1 == -90 && cmd2 == 1){//开始播放
				if(data.length > 0){
					byte playerCode = data[0];
					if(playerCode == 0){
						int playTime = 0;
						// The play time is read as four bytes starting at payload offset 1, only
						// when the payload is longer than 4 bytes. Otherwise onStart receives 0.
						if(data.length > 4){
							playTime = DataProcess.byteToInt4(data, 1);
						}
						
						playerState = RobotPlayerEnum.STATE_PLAY;
						if(mRobotPlayerListener != null){
							mRobotPlayerListener.onStart(playTime);
						}
					}else if(playerCode == 1 && mFilePath != null){
						// Every player on the link hears the reply; one that has played nothing
						// (such as DalmeliaConnector's own) has no file to upload.
						if(mRobotPlayerListener != null){
							mRobotPlayerListener.onFileNotExist();
						}
						
						//发送文件后播放
						String targetPath = FileUtils.getUploadDirPath(mTargetPath, mFilePath);
						// Passes mSendFileListener, whose onSuccess re-runs play with the same
						// stored arguments. This resends the play request once the file is on the
						// robot.
						mSendFileTask.sendFile(mAppType, mFileFormat, mFilePath, targetPath, true, mSendFileListener);
					}
				}
			}else if(cmd1 == -90 && cmd2 == 2){//暂停播放
				playerState = RobotPlayerEnum.STATE_PAUSE;
				if(mRobotPlayerListener != null){
					mRobotPlayerListener.onPause();
				}
			}else if(cmd1 == -90 && cmd2 == 3){//停止播放
				playerState = RobotPlayerEnum.STATE_STOP;
				if(mRobotPlayerListener != null){
					mRobotPlayerListener.onStop();
				}
			}else if(cmd1 == -90 && cmd2 == 4){//继续播放
				playerState = RobotPlayerEnum.STATE_PLAY;
				if(mRobotPlayerListener != null){
					mRobotPlayerListener.onContinue();
				}
			}else if(cmd1 == -90 && cmd2 == 5){//播放完毕
				playerState = RobotPlayerEnum.sTSTE_IDLE;
				if(mRobotPlayerListener != null){
					mRobotPlayerListener.onEnd();
				}
			}
		}

		@Override
		public void onFailure(String message) {
		}
		
	};
	
	private SendFileAsyncTask.SendFileCallBack mSendFileListener = new SendFileAsyncTask.SendFileCallBack() {
		@Override
		public void onSuccess(byte[] data) {
			play(mAppType, mFileFormat, mFilePath, mTargetPath);
		}

		@Override
		public void onFailure(int type, String string) {
			// Upload failure types 1 to 5 and 7 are mapped to listener event codes with a message.
			// Type 6 becomes 1007 with an empty message. Any other type is passed through
			// unchanged as the error code, with an empty message.
			int error = type;
			String message = "";
			if(type == 1){//连接中断
				error = RobotPlayerListener.EVENT_DISCONNECT;
				message = "连接中断";
			}else if(type == 2){//文件发送失败
				error = RobotPlayerListener.EVENT_SEND_FILE_FAILE;
				message = "文件上传失败";
			}else if(type == 3){//文件不存在
				error = RobotPlayerListener.EVENT_FILE_NOT_EXIST;
				message = "文件不存在";
			}else if(type == 4){//机器人空间不足
				error = RobotPlayerListener.EVENT_ROBOT_SDCARD_NO_SPACE;
				message = "机器人空间不足";
			}else if(type == 5){//文件校验失败
				error = RobotPlayerListener.EVENT_VALIDATE_FAILE;
				message = "文件校验失败";
			}else if(type == 6){//文件路径异常
				error = 1007;
			}else if(type == 7){//文件类型异常
				error = RobotPlayerListener.EVENT_FILE_FORMAT_IVALID;
				message = "文件格式错误";
			}
			
			if(mRobotPlayerListener != null){
				mRobotPlayerListener.onError(error, message);
			}
		}

		@Override
		public void updateProgress(float progress) {
			//发送文件进度通知
			if(mRobotPlayerListener != null){
				// Progress is truncated, not rounded: 57.9 is reported as 57.
				mRobotPlayerListener.onProgress((int)progress);
			}
		}
	};
}
