package com.dalmelia.apdemo.interfaced;

/**
 * The interface of robot player events
 */

public interface RobotPlayerListener {
	
	/**
	 * Event codes run from 1001 to 1008. Each value must stay distinct so that one event can be
	 * told from another.
	 */
	int EVENT_FILE_NOT_EXIST = 1001;
	int EVENT_FILE_FORMAT_IVALID = 1002;
	
	int EVENT_DISCONNECT = 1003;
	int EVENT_SEND_FILE_FAILE = 1004;
	
	int EVENT_ROBOT_SDCARD_NO_SPACE=1005;
	
	int EVENT_VALIDATE_FAILE = 1006;
	
	int EVENT_NO_CONNECTION = 1007;
	
	int EVENT_PLAYER_STATE_ERROR = 1008;
	
	
	/**
	 * Audio file started
	 */
	public void onStart(int filesize);
	
	public void onProgress(int progress);
	
	/**
	 * Audio file ended
	 */
	public void onEnd();
	
	/**
	 * Audio file paused
	 */
	public void onPause();
	
	/**
	 * Counterpart of onPause, reported when playback resumes.
	 */
	public void onContinue();
	
	public void onStop();
	
	/**
	 * An error happended when playing the audio file
	 */	
	public void onError(int error,String info);
	
	public void onFileNotExist();
}
