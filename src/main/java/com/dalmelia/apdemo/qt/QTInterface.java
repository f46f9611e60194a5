/*
 * Static facade that wires the connector and three singleton tasks together in init, then forwards
 * scan, connection-state and file-send calls to them. Send results come back through one shared
 * callback, which turns each event into a "result" signal for the native side via
 * QTJni.SendSignal. checkUpdate queries a web service on its own thread and starts a download when
 * the reply reports a new version. openApp and openUrl launch other apps or a link through view
 * intents. The guarded getters return defaults before init, while the unguarded methods need init
 * to have run.
 */
package com.dalmelia.apdemo.qt;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.util.Log;

import com.dalmelia.apdemo.api.DalmeliaConnector;
import com.dalmelia.apdemo.async.ScanQRAsyncTask;
import com.dalmelia.apdemo.async.TCPAsyncTask;
import com.dalmelia.apdemo.control.SendFileAsyncTask;
import com.dalmelia.apdemo.download.DownLoadTask;
import com.dalmelia.apdemo.interfaced.DownloadEventCallback;
import com.dalmelia.apdemo.util.LogMgr;
import com.dalmelia.apdemo.util.Parse;
import com.dalmelia.apdemo.util.Utils;

import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class QTInterface {
	
	/**
	 * Filled from each task's shared getAsyncTask() instance in init and null until then, which
	 * the guarded methods below check.
	 */
	private static ScanQRAsyncTask mScanTask;
	private static SendFileAsyncTask mSendFileTask;
	private static TCPAsyncTask mTcpTask;
	/**
	 * Kept from init so checkUpdate can hand it to each DownLoadTask it creates.
	 */
	private static Context mContext; 
	
	/**
	 * Initializes the connector first, then fetches the three task instances; only the scan task
	 * (with the context) and the send-file task get an init call here.
	 */
	public static void init(Context context){ 
		mContext = context;
		DalmeliaConnector.initialize(mContext); 
		mScanTask = ScanQRAsyncTask.getAsyncTask();
		mTcpTask = TCPAsyncTask.getAsyncTask();
		mSendFileTask = SendFileAsyncTask.getAsyncTask();
		
		mScanTask.init(context);
		mSendFileTask.init();
	}
	
	public static void startScan(int appType,String appVersion) {
		if(mScanTask != null)mScanTask.startScan(appType,appVersion);
	}
	
	public static void setType(int type){
		if(mScanTask != null)mScanTask.setType(type);
	}
	
	public static void offLineConnect(Context context){
		if(mScanTask != null)mScanTask.offLineConnect(context);
	}
	
	public static void closeService(){
		if(mScanTask != null)mScanTask.closeService();
	}
	
	public static void closeScan(){
		if(mScanTask != null)mScanTask.closeScan();
	}
	
	/**
	 * Returns null when init has not run.
	 */
	public static String getRobotIP(){
		if(mScanTask != null)return mScanTask.getRobotIP();
		return null;
	}
	
	/**
	 * Returns -1 when init has not run.
	 */
	public static int getType(){
		if(mScanTask != null)return mScanTask.getType();
		return -1;
	}
	
	/**
	 * Returns -1 when init has not run, the same as getType.
	 */
	public static int getConnectedRobotType(){
		if(mScanTask != null)return mScanTask.getConnectedRobotType();
		return -1;
	}
	
	/**
	 * Returns false when init has not run.
	 */
	public static boolean getKeepLiveConnetState(){
		if(mTcpTask != null)return mTcpTask.getKeepLiveConnetState();
		return false;
	}
	
	public static int getBrainVersion(){
		if(mTcpTask != null)return mTcpTask.getBrainVersion();
		return -1;
	}
	
	/**
	 * Has no null check, so calling it before init throws NullPointerException.
	 */
	public static final void setAutoReconnect(boolean isReconnect) {
		mScanTask.setAutoReconnect(isReconnect);
	}
	
	public static boolean isAutoReconnect(){
		return  mScanTask.isAutoReconnect();
	}
	
	/**
	 * Results arrive later through mSendFileCallBack as signals, not as a return value.
	 */
	public static void sendFile(int type ,int fileFormat,String filePath,String fileName,boolean isCompelRetransmission){
		mSendFileTask.sendFile(type, fileFormat, filePath, fileName, isCompelRetransmission, mSendFileCallBack); 
	}
	
	/**
	 * Uses the same callback as sendFile, but sends through the TCP task instead.
	 */
	public static void sendFile2C0(int type,int fileFormat,String filePath,String fileName){
		mTcpTask.sendFile2BrainD(type, fileFormat, filePath, fileName, mSendFileCallBack);
	}
	
    /**
     * Returns at once; the request runs on a new thread so the caller is not blocked, and every
     * outcome is only logged.
     */
    public static void checkUpdate(final String robottype,final String version){
    	
    	new Thread(new Runnable() {
			
			@Override
			public void run() {
				
		    	// Robot type and version are appended unencoded as the series and verName query
		    	// parameters.
		    	String update_url = "http://admin.store.example:81/api/stm/?series="+robottype+"&verName="+version;
		    	LogMgr.d("#### FREFunction:CheckeBrainDUpdateFunc url = " +update_url);
		        HttpGet httpRequest = new HttpGet(update_url);
		    	try{
		    		HttpClient httpClient = new DefaultHttpClient();
		    		HttpResponse httpResponse = httpClient.execute(httpRequest);
		    		LogMgr.d("#### FREFunction:CheckeBrainDUpdateFunc" );
		    		// Any status other than 200 ends the check without a log line.
		    		if(httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK){
		    			String jsonResult = EntityUtils.toString(httpResponse.getEntity(),"UTF-8");
		    			JSONObject paramjson =new JSONObject(jsonResult);
			        			
			    			boolean codebool = false;
			    			LogMgr.d("#### FREFunction:CheckeBrainDUpdateFunc");
			        		// optBoolean yields false when "code" is missing or not a boolean, so
			        		// such a reply goes down the success path.
			        		codebool= paramjson.optBoolean("code");	
			        		LogMgr.d("#### FREFunction:CheckeBrainDUpdateFunc codeBool = "+codebool);
		    			if(codebool){
		    				Log.e("errordata","获取数据请求错误");
		    			}else{
		    				String fileName = null;
		    	    		String code = null;
		    	    		
		    	    		long filecrc = 0 ;
		    	    		
				    		LogMgr.d("#### FREFunction:CheckeBrainDUpdateFunc");
    			        	JSONObject maps=paramjson.optJSONObject("data");
    			        	LogMgr.d("#### FREFunction:CheckeBrainDUpdateFunc");
    			        	 // With no "data" object the check ends here.
    			        	 if (maps != null) {
    			        		 fileName = Parse.getInstance().isNull(maps.get("FileName"));
    				    		 code = Parse.getInstance().isNull(maps.get("code"));
    				    		 // verName and FileLen go through isNull, but their results are
    				    		 // not kept.
    				    		 Parse.getInstance().isNull(maps.get("verName"));
    				    		 Parse.getInstance().isNull(maps.get("FileLen"));
    				    		 // The CRC is parsed as a long and passed to DownLoadTask with the
    				    		 // file name.
    				    		 filecrc = Parse.getInstance().parseLong(maps.get("FileCrc"));
    				    		
    				    		 Log.e("errordata","获取数据请求成功");
    				    		 LogMgr.d("#### FREFunction:CheckeBrainDUpdateFunc code = " +code);
    				    		 //code = 1 有新版本否则没有版本
    				    		 if(code.equals("1")){
    				    			 // Only the string code "1" reaches this point; for example,
    				    			 // "0" ends the check with no download.
    				    			 String downloadUtl = "http://file.store.example:81/stmfile/" + fileName;
    				    			 LogMgr.d("#### FREFunction:CheckeBrainDUpdateFunc downloadUtl = " +downloadUtl);
    				    			 
    				    				// The task gets the stored context, the URL, the file name
    				    				// and the CRC, and reports to downloadEventCallback, which
    				    				// only logs.
    				    				DownLoadTask downLoadTask = new DownLoadTask(mContext, downloadUtl, fileName, filecrc);	    				    				
    				    				downLoadTask.setDownloadListener(downloadEventCallback);
    				    				downLoadTask.start();
    				    		 }
    			        	 }
		    			}
		    		}
		    	}catch (Exception e) {
		    		// Errors from the request, the JSON parsing or the download start are printed
		    		// and swallowed, so the caller never hears of them.
		    		e.printStackTrace();
		    	}
			}
		}).start();
    	
    	
    }
    
 
	
	/**
	 * Maps each send event to a prefixed text; for example, failure code 3 with message "busy"
	 * becomes "onSendFileFailure:3,busy".
	 */
	static private SendFileAsyncTask.SendFileCallBack mSendFileCallBack = new SendFileAsyncTask.SendFileCallBack(){

		@Override
		public void onSuccess(byte[] message) {
			// Converts the whole reply byte array to text before it is sent.
			QTJni.SendSignal("result", "onSendFileSuccess:" + Utils.bytesToString(message, message.length));
		}

		@Override
		public void onFailure(int errorCode, String message) {
			QTJni.SendSignal("result", "onSendFileFailure:" + errorCode + "," + message);
		}

		@Override
		public void updateProgress(float progress) {
			QTJni.SendSignal("result", "onSendFileProgress:" + progress); 
		} 
	};
	
    /**
     * Download events are only logged; nothing is passed on to the native side.
     */
    static private DownloadEventCallback downloadEventCallback = new DownloadEventCallback(){

		@Override
		public void onStart() {
			LogMgr.d("#### FREFunction:CheckeBrainDUpdateFunc onStart = " );
		}

		@Override
		public void onProgress(int progress) {
			LogMgr.d("#### FREFunction:CheckeBrainDUpdateFunc progress = " + progress);
		}

		@Override
		public void onError(int errorCode) {
			LogMgr.d("#### FREFunction:CheckeBrainDUpdateFunc onError = " + errorCode);
		}

		@Override
		public void onSuccess(String filePath) {
			LogMgr.d("#### FREFunction:CheckeBrainDUpdateFunc onSuccess = " +filePath );
		}
    };
    
    public static boolean openApp(Context context,String sourceAppPackage,String targetAppPackage,String url)
	{
    		boolean back=false;
    		
    		Intent intent = new Intent(Intent.ACTION_VIEW,Uri.parse(targetAppPackage+"://"+sourceAppPackage));
    		LogMgr.e("LIDY: sourceAppPackage ="+sourceAppPackage); 
    		LogMgr.e("TTTT: url ="+url); 
    		 
    		 
    		intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
    		intent.putExtra("action", sourceAppPackage+"://");
    		// MATCH_DEFAULT_ONLY restricts the check to activities that accept the default
    		// category, which is what startActivity itself would resolve.
    		List<ResolveInfo> list = context.getPackageManager().queryIntentActivities(intent,PackageManager.MATCH_DEFAULT_ONLY);
    	
    		if(list.size()> 0)
    		{
    			// A context that is not an Activity needs FLAG_ACTIVITY_NEW_TASK to start an
    			// activity.
    			if (!(context instanceof Activity))   
   				 intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK); 
    			 context.startActivity(intent);
    			 back=true;
    		}
    		else
    		{
    			 openUrl(context,url);
    		}
		return back;
	}
    
	/**
	 * Returns true whenever startActivity returns; if no activity handles the URI, startActivity
	 * throws ActivityNotFoundException instead.
	 */
	public static boolean openUrl(Context contex,String url)
	{
		LogMgr.e("44444: url ="+url); 
		Uri uri = Uri.parse(url);
		Intent it = new Intent(Intent.ACTION_VIEW, uri);
		if (!(contex instanceof Activity))
			it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		contex.startActivity(it); 
		return true;
	}
}
