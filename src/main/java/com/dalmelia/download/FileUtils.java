/*
 * Helpers for the download code: listing a folder, reading the package name of an archive file,
 * and reporting a download count to the server. getPackageName depends on the static context set
 * by the Context constructor, so that constructor has to run before it. The reply to the count
 * request comes back to mhandle.
 */
package com.dalmelia.download;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.util.Log;

import com.dalmelia.apdemo.util.Parse;
import com.dalmelia.thread.PostDataThread;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class FileUtils {
	/**
	 * Shared by all callers, so the most recent constructor call decides which context is used.
	 */
	public static  Context context;
	/**
	 * Handles the reply to updateDownTimes, which arrives with what 0x8000, and prints its
	 * "message" field.
	 */
	public static Handler mhandle=new Handler(){
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0x8000:
				JSONObject re = (JSONObject)msg.obj;
				try {
					if (re!=null) {
						String message = Parse.getInstance().isNull(re.get("message"));
						System.out.println(message);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			}
		}
	};
	public FileUtils(){};

	public FileUtils(Context context){
		FileUtils.context = context;
	}
	/**
	 * Returns null when path is not a readable directory, as File.listFiles does.
	 */
	public static File[] getFiles(String path){
		File file=new File(path);
		return file.listFiles();
	}
	/**
	 * Returns an empty string when the archive cannot be parsed or any exception occurs, including
	 * when context is still null.
	 */
	public static String getPackageName(File file){
		String pbag_name="";
		try{  
		    PackageManager pm = context.getPackageManager();  
		    PackageInfo info = pm.getPackageArchiveInfo(file.getAbsolutePath(),  
		                    PackageManager.GET_ACTIVITIES);  
		    if(info != null){  
		        String appName = info.applicationInfo.packageName;
		        pbag_name =appName;
		    }  
		    
		}  
		catch (Exception e)  
		{  
			pbag_name ="";
			Log.i("error", "FileUtils_59");
		}
		return pbag_name;
	}
	 /**
	  * conn is handed to PostDataThread, and the static context is not used here.
	  */
	 public static void updateDownTimes(String package_name,Context conn) {
			String url = "http://admin.appstore.example:81/api/appstore/apps/download";
			Map<String, String> mapPost = new HashMap<String, String>();
			mapPost.put("package_name", package_name);
			// The server reply is delivered to mhandle as message 0x8000.
			new PostDataThread(conn, url, mapPost, mhandle, 0x8000, 0x9999).start();
		 
	 }
}
