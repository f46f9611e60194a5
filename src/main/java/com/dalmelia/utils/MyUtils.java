/*
 * A grab bag of Android helpers shared through one lazily created instance: network checks, MD5
 * and character replacement for cache file names, cache directories, version lookup and
 * comparison, date and time formatting, dp and px conversion, keyboard and Toast helpers, and
 * bitmap downscaling and saving. The robot part is a round trip: getRobotFiles sends a request
 * through TCPAsyncTask, and the callback field rebuilds MyApplication.robotFiles and then asks the
 * screen named by MyApplication.curActivity to reload. isfileInstalled and getRobotFileVersion
 * only read that shared list, so they reflect whatever the last successful reply loaded. The
 * download checks resolve names under Contants.FILE_DOWNLOAD_PATH after cutting a four-part slash
 * path down to its last part.
 */
package com.dalmelia.utils;

import com.dalmelia.apdemo.util.Parse;
import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Gravity;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import com.dalmelia.activity.AppDetailsActivity;
import com.dalmelia.activity.DownloadAllActivity;
import com.dalmelia.activity.MainActivity;
import com.dalmelia.activity.MoreActivity;
import com.dalmelia.activity.SearchActivity;
import com.dalmelia.apdemo.async.TCPAsyncTask;
import com.dalmelia.apdemo.control.SendMessageAsyncTask;
import com.dalmelia.apdemo.data.DataProcess;
import com.dalmelia.apdemo.util.LogMgr;
import com.dalmelia.apdemo.util.Utils;
import com.dalmelia.application.MyApplication;
import com.dalmelia.contants.Contants;
import com.dalmelia.download.DatabaseHelper;
import com.dalmelia.entity.RobotFile;
import com.nostra13.universalimageloader.utils.L;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyUtils {

	/**
	 * Holds the shared instance that getInstance creates on its first call; the callback field
	 * further down belongs to this instance.
	 */
	public static MyUtils utils;
	
	private MyUtils(){}
	
	/**
	 * Builds the instance only when the field is still null, so later calls return the same object
	 * and the same callback.
	 */
	public static MyUtils getInstance(){
		if(utils==null){
			utils = new MyUtils();
		}
		return utils;
	}
	
	/**
	 * 判断手机是否有网络连接 
	 * 
	 * @return
	 */
	public boolean isNetworkConnected(Context context) {
		// Returns true only when a context is given, an active network exists and that network
		// reports itself available. A null context or no active network gives false.
		if (context != null) {
			ConnectivityManager mConnectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
			if (mNetworkInfo != null) {
				return mNetworkInfo.isAvailable();
			}
		}
		return false;
	}

	/**
	 * 对字符串进行MD5加密，如果MD5不可用，则将字符串中的特殊字符替换为下划线
	 * 
	 * @param string
	 *            需要加密的字符串
	 * @return
	 */
	public String MD5(String string) {
		MessageDigest md5;
		try {
			// If the MD5 digest cannot be obtained, the name is only made path-friendly by getFile
			// instead of being hashed.
			md5 = MessageDigest.getInstance("MD5");
		} catch (Exception e) {
			return getFile(string);
		}
		// Each char is cast to a byte, which keeps only its low 8 bits, so non-Latin characters
		// that share low bytes hash alike.
		char[] chars = string.toCharArray();
		byte[] buffer = new byte[chars.length];
		for (int i = 0; i < chars.length; i++) {
			buffer[i] = (byte) chars[i];
		}
		byte[] digest = md5.digest(buffer);
		StringBuffer hexStrBuf = new StringBuffer();
		int digestInt = 0;
		// Turns the 16 digest bytes into 32 lowercase hex characters. Masking with 0xff makes a
		// negative byte such as -1 become 255, which prints as "ff".
		for (int i = 0; i < digest.length; i++) {
			digestInt = digest[i] & 0xff;
			if (digestInt < 0x10) {// 使用自带的将int转为16进制字符串，显示将不完整，如1用toHexString得到的是1，这里需要得到01
				// 在该值小于0x10时需要手动在前面添加一个0
				hexStrBuf.append("0");
			}
			// For example, a digest byte of 10 falls below 0x10, gets the leading "0" appended
			// first, and then toHexString adds "a", giving "0a".
			hexStrBuf.append(Integer.toHexString(digestInt));
		}
		return hexStrBuf.toString();
	}

	/**
	 * XORs each char with the fixed value 0x6C and returns the result as a new string. Because XOR
	 * with the same value undoes itself, calling this twice on a string returns the original.
	 */
	public String encryptmd5(String s) {
		int ps = 0x6C;
		char[] dd = s.toCharArray();
		for (int i = 0; i < dd.length; i++) {
			int a = dd[i];
			a ^= ps;
			dd[i] = (char) a;

		}
		
		return new String(dd);
	}

	/** 将url中的?、/、.替换为_ **/
	public String getFile(String url) {
		// Replaces every '?', '/' and '.' with '_'. For example, "img/a.png?x=1" becomes
		// "img_a_png_x=1". Other characters are kept.
		if (url.contains("?"))
			url = url.replace("?", "_");
		if (url.contains("/"))
			url = url.replace("/", "_");

		if (url.contains("."))
			url = url.replace(".", "_");
		return url;
	}

	/**
	 * 获取缓存的相对路径、名称
	 * 
	 * @param context
	 * @param name
	 *            相对路径
	 * @param url
	 *            文件名
	 * @param state
	 *            文件名是否需要进行MD5
	 * @return
	 */
	public File getCache(Context context, String name, String url, boolean state) {
		// Uses the external cache directory when external storage is mounted and the internal
		// cache otherwise. It creates the named subdirectory if missing, and returns a File inside
		// it without creating that file. With state true the file name is the MD5 of url;
		// otherwise url is used as the name directly.
		File file = null;
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			file = new File(context.getExternalCacheDir().getPath() + "/"+name);
		} else {
			file = new File(context.getCacheDir() + "/"+name);
		}
		if (!file.exists()) {
			file.mkdirs();
		}
		File file2 = null;
		if(state){
			file2 = new File(file.getPath() + "/" + MD5(url));
		}else{
			file2 = new File(file.getPath() + "/" + url);
		}
		return file2;
	}
	
	/**
	 * 获取缓存的相对路径
	 * 
	 * @param context
	 * @param name
	 *            相对路径
	 * @return
	 */
	public File getCache(Context context, String name){
		// Same directory choice and mkdirs as the three-argument getCache, but it returns the
		// directory itself.
		File file = null;
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			file = new File(context.getExternalCacheDir().getPath() + "/"+name);
		} else {
			file = new File(context.getCacheDir() + "/"+name);
		}
		if (!file.exists()) {
			file.mkdirs();
		}
		return file;
	}

	/**
	 * Returns the app's versionCode as a string, or "" if the package lookup throws.
	 */
	public String getVersionCode(Context context) {
		String version = "";
		try {
			PackageInfo pi = context.getPackageManager().getPackageInfo(
					context.getPackageName(), PackageManager.GET_CONFIGURATIONS);
			version = String.valueOf(pi.versionCode);
		} catch (Exception e) {
			Log.i("error", "MyUtils_224");
		}
		return version;
	}
	
	/**
	 * Static, unlike most helpers here. Returns versionName, or "" if the lookup throws.
	 */
	public static String getVersionName(Context context) {
		String version = "";
		try {
			PackageInfo pi = context.getPackageManager().getPackageInfo(
					context.getPackageName(), PackageManager.GET_CONFIGURATIONS);
			version = pi.versionName;
		} catch (Exception e) {
			Log.i("error", "MyUtils_245");
		}
		return version;
	}

	/**
	 * 获取设备ID或获取设备SN代替
	 * 
	 * @param context
	 * @return
	 */
	public String getDeviceId(Context context) {
		// Falls back to getSN only when the telephony call throws. A null returned by getDeviceId
		// is passed back as it is.
		String dwc = "";
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			dwc = tm.getDeviceId();
		} catch (Exception e) {
			dwc = getSN(context);
			Log.i("error", "MyUtils_266");
		}
		return dwc;
	}

	/**
	 * 获取设备SN，以备获取设备ID不成功时
	 * 
	 * @param context
	 * @return
	 */
	public String getSN(Context context) {
		// Reads Settings.Secure.ANDROID_ID through the context's content resolver.
		String sn = Settings.Secure.getString(context.getContentResolver(),
				Settings.Secure.ANDROID_ID);
		return sn;
	}

	/**
	 * Description： 产生随机的唯一标识
	 * 
	 * @return
	 */
	public String GetGUID() {
		// Returns a new random UUID string in its standard 36-character hyphenated form each call.
		UUID uuid = UUID.randomUUID();
		return uuid.toString();
	}

	/**
	 * Description:
	 *            转换时间
	 * @param parseDateFormat 原时间字符串的时间格式
	 * @param dateString  原时间字符串
	 * @param isTime  是否 获取时间日期
	 * @return
	 */
	@SuppressLint("DefaultLocale")
	public String parseTime(String parseDateFormat, String dateString,
			boolean isTime) {
		Date date = null;
		String mDateTime;
		try {
			// An empty input is returned unchanged before any parsing. A string that does not
			// match parseDateFormat is also returned unchanged through the ParseException catch.
			if("".equals(dateString)){
				return dateString;
			}
			date = stringToDate(parseDateFormat, dateString);
			Calendar calendar = new GregorianCalendar();
			calendar.setTime(date);
			int years = calendar.get(Calendar.YEAR);
			// Calendar months start at 0, so the 1 is added. For example, a month index of 2
			// becomes 3 and prints as "03".
			int month = calendar.get(Calendar.MONTH) + 1;
			int date_ = calendar.get(Calendar.DATE);
			int hour = calendar.get(Calendar.HOUR_OF_DAY);
			int min = calendar.get(Calendar.MINUTE);
			int second = calendar.get(Calendar.SECOND);
			// isTime selects "HH:mm:ss" output. For example, a parsed time of 7:08:09 gives
			// "07:08:09". Otherwise the output is year-month-day with a two-digit month and day
			// and an unpadded year.
			if (isTime) {
				mDateTime = String.format("%02d:%02d:%02d", hour, min, second);
			} else {

				mDateTime = String.format("%d-%02d-%02d", years, month, date_);
			}
		} catch (ParseException e) {
			return dateString;
		}
		return mDateTime;
	}

	/**
	 * Parses with Locale.CHINA, which affects locale-dependent fields such as month and weekday
	 * names. A new SimpleDateFormat is made per call, so no formatter is shared between threads.
	 */
	public Date stringToDate(String pattern, String dateString)
			throws ParseException {
		SimpleDateFormat dateFormat = new SimpleDateFormat(pattern,
				Locale.CHINA);
		return dateFormat.parse(dateString);
	}


	/**
	 * 获取24小时制时间，
	 * 将传入pattern中h替换成H，然后按照该pattern格式输出时间，以传入的pattern优先
	 * @param pattern
	 *            传入需要输出的时间格式
	 */
	public String getTime24(String pattern,Locale locale){
		// Turns every 'h' in the pattern into 'H', so "hh:mm" becomes "HH:mm" and the current time
		// is shown on a 24-hour clock.
		String pat = pattern;
		if(pattern.contains("h")){
			pat = pattern.replace("h", "H");
		}
		SimpleDateFormat sdf = new SimpleDateFormat(pat,locale);
		return sdf.format(new Date());
	}
	/**
	 * 获取12小时制时间，
	 * 将传入pattern中的H替换成h，然后按照该pattern格式输出时间，以传入的pattern优先
	 * @param pattern
	 *            传入需要输出的时间格式
	 */
	public String getTime12(String pattern,Locale locale){
		// Turns every 'H' into 'h', so "HH:mm" becomes "hh:mm" and the current time is shown on a
		// 12-hour clock without an AM/PM marker unless the pattern has one.
		String pat = pattern;
		if(pattern.contains("H")){
			pat = pattern.replace("H", "h");
		}
		SimpleDateFormat sdf = new SimpleDateFormat(pat,locale);
		return sdf.format(new Date());
		
	}
	

	/**
	 * dp转换px
	 * @param context
	 * @param dpValue 转换值
	 * @return
	 */
    public int dp2px(Context context, float dpValue) {
        // Adding 0.5 before the int cast rounds to the nearest pixel. For example, 11dp at density
        // 1.5 gives 16.5 + 0.5 = 17.
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }


	/**
	 * px转换dp
	 * @param context
	 * @param pxValue 转换值
	 * @return
	 */
    public int px2dp(Context context, float pxValue) {
        // The reverse conversion with the same rounding. For example, 17px at density 1.5 gives
        // 11.33 + 0.5, which truncates to 11.
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (pxValue / scale + 0.5f);
    }


	/**
	 * 设置editText不能点击弹出虚拟键盘，并关闭
	 * @param context
	 * @param editTexts 被设置的输入框
	 */
	public void setKeyBoardFocusable(Context context,EditText ...editTexts){
		// For each field, focus is turned off both for keys and for touch, and the soft keyboard
		// tied to its window token is hidden. An empty argument list does nothing.
		for(int i = 0 ; i< editTexts.length; i++){
			editTexts[i].setFocusable(false);
			editTexts[i].setFocusableInTouchMode(false);
			InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);  
			inputMethodManager.hideSoftInputFromWindow(editTexts[i].getWindowToken(), 0); 
		}
	}
	
	/**
	 * 关闭editText弹出的虚拟键盘
	 * @param context
	 * @param editTexts 被设置的输入框
	 */
	public void setKeyBoardGone(Context context,EditText ...editTexts){
		// Only hides the keyboard; the fields stay focusable.
		for(int i = 0 ; i< editTexts.length; i++){
			InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);  
			inputMethodManager.hideSoftInputFromWindow(editTexts[i].getWindowToken(), 0); 
		}
	}

	/**
	 * 需要的版本号与现有版本号进行比较，是否需要更新版本
	 * @param need 需要版本号
	 * @param alive 现有版本号
	 * @param split 版本号分割符号，支持对数值进行比较
	 * @return 如果现有版本号比需要版本号大，则返回true，否则false
	 */
	public boolean isMin(String need , String alive,String split){
		// 去掉转义符后只用于判断是否包含分隔符，拆分时仍按正则使用split
		String split1 = split;
		// Returns true when alive is the higher version. Segments are compared as integers from
		// the left, and the first unequal pair decides. If every shared segment is equal, the
		// trailing segments of the longer string decide.
		if(split1.contains("\\")){
			split1 = split1.replace("\\", "");
		}
		String[] needs;
		if(need.contains(split1)){
			needs = need.split(split);
		}else{
			needs = new String[]{need};
		}
		
		String[] alives;
		if(alive.contains(split1)){
			alives = alive.split(split);
		}else{
			alives = new String[]{alive};
		}
		boolean isNeed = true;
		// alive has more segments. For example, need "1.2" and alive "1.2.1" is true because the
		// extra segment is above 0. Need "1.2" and alive "1.2.0" is false, and need "1.3" and
		// alive "1.2.9" stops at 3 > 2 with false.
		if(alives.length> needs.length){
			for(int i = 0 ; i< alives.length; i++){
				if(i<needs.length){
					if(Parse.getInstance().parseInt(needs[i])<Parse.getInstance().parseInt(alives[i])){
						isNeed = true;
						break;
					}else if(Parse.getInstance().parseInt(needs[i])==Parse.getInstance().parseInt(alives[i])){
						isNeed = false;
						continue;
					}else{
						isNeed = false;
						break;
					}
				}else{// 如需求版本号小，但是最后一个版本号不为0，则需要升级
					if(Parse.getInstance().parseInt(alives[i]) > 0){
						isNeed = true;
						break;
					}else{
						if(Parse.getInstance().parseInt(alives[i])==0){
							isNeed = false;
							continue;
						}else{
							isNeed = false;
							break;
						}
					}
				}
			}
		}else{
			// need has at least as many segments. Equal strings end false. For example, need
			// "1.2.3" and alive "1.2" is false, because a trailing need segment only gives true
			// when it is below 0.
			for(int i = 0 ; i< needs.length; i++){
				if(i<alives.length){
					if(Parse.getInstance().parseInt(needs[i])<Parse.getInstance().parseInt(alives[i])){
						isNeed = true;
						break;
					}else if(Parse.getInstance().parseInt(needs[i])==Parse.getInstance().parseInt(alives[i])){
						isNeed = false;
						continue;
					}else{
						isNeed = false;
						break;
					}
				}else{
					// Past the end of alives, a trailing need segment of 0 keeps scanning with
					// false, and any positive one stops with false.
					if(Parse.getInstance().parseInt(needs[i]) < 0){
						isNeed = true;
						break;
					}else if(Parse.getInstance().parseInt(needs[i])==0){
						isNeed = false;
						continue;
					}else{
						isNeed = false;
						break;
					}
				}
			}
		}
		return isNeed;
	}


	/**
	 * 设置相应的EditText是否获取焦点
	 * @param focus 是否获取焦点
	 * @param editTexts 输入框
	 */
	public void setFocusable(boolean focus, EditText ...editTexts){
		// Sets both kinds of focusability to the same value for each given field.
		for(int i = 0 ; i< editTexts.length; i++){
			editTexts[i].setFocusable(focus);
			editTexts[i].setFocusableInTouchMode(focus);
		}
	}

	/**
	 *  通过newW ，newH 从图片路径里获取压缩的Options
	 * @param newW 图片宽度
	 * @param newH 图片高度
	 * @param picPath 文件路径
	 * @return 调用者可通过Options 获取压缩文件，来保存文件。
	 */
	public BitmapFactory.Options reduceBitmap(int newW,int newH,String picPath) {
		// Returns null for a null or empty path. The first decode only reads the size, and a fresh
		// Options object is returned with inJustDecodeBounds off and inSampleSize set.
		BitmapFactory.Options op = null;
		if (picPath != null && picPath.length() != 0) {
			op = new BitmapFactory.Options();
			op.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(picPath, op);
			int oldW = op.outWidth;// 原图片宽高
			int oldH = op.outHeight;
			int size = 1;// 可缩小的倍数
			// The longer side is measured against its own target, and integer division gives the
			// factor. For example, 4000x3000 with newW 800 gives 5. The decoder rounds this down
			// to a power of two, so it samples at 4. When the image already fits, the factor stays
			// 1.
			if (oldW > oldH) {
				if (oldW > newW)
					size = oldW / newW;
			} else {
				if (oldH > newH)
					size = oldH / newH;
			}
			op = new BitmapFactory.Options();
			op.inJustDecodeBounds = false;
			op.inSampleSize = size;
		}

		return op;
	}
	
	/**
	 * 通过大小和传入的路径和调用者对象，压缩文件，并保存在缓存路径，若成功，返回压缩图片路径
	 * @param c 调用者对象，用于获取缓存目录
	 * @param newW 压缩的宽度
	 * @param newH 压缩的高度
	 * @param picPath 图片路径
	 * @return
	 */
	public String reduceBitmap(Context c,int newW,int newH,String picPath) {
		// Runs the same size probe and factor as the Options-only overload, then decodes at that
		// factor and passes the bitmap to saveBitmap. The result is the saved file's path, or null
		// if the path is empty or saving fails.
		BitmapFactory.Options op = null;
		String bitmapSdPath = null;
		if (picPath != null && picPath.length() != 0) {
			op = new BitmapFactory.Options();
			op.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(picPath, op);
			int oldW = op.outWidth;// 原图片宽高
			int oldH = op.outHeight;
			int size = 1;// 可缩小的倍数
			if (oldW > oldH) {
				if (oldW > newW)
					size = oldW / newW;
			} else {
				if (oldH > newH)
					size = oldH / newH;
			}
			op = new BitmapFactory.Options();
			op.inJustDecodeBounds = false;
			op.inSampleSize = size;
			if(op!=null){
				Bitmap b1 = BitmapFactory.decodeFile(picPath, op);
				bitmapSdPath = saveBitmap(c, b1);
			}
		}
		return bitmapSdPath;
	}
	
	/**
	 * Description:将Bitmap对象以JPEG格式保存在缓存目录中，并返回存储路径
	 * @param c 调用者对象
	 * @param bm 需要保存的Bitmap对象
	 * @return 返回保存的路径，失败时返回null。
	 */
	public String saveBitmap(Context c,Bitmap bm){
		// Writes bm as a JPEG at quality 90 into images_data under the same cache root that
		// getCache chooses, using the current millisecond time as the file name. A null bm returns
		// null.
		File bitmapFile = null; 
		String bitmapSdPath = null;
		if (bm != null) {
			File cardFile = null;
			if (Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)) {
				cardFile = new File(c.getExternalCacheDir().getPath()
						+ "/images_data");
			} else {
				cardFile = new File(c.getCacheDir().getPath() + "/images_data");
			}

			if (!cardFile.exists()) {
				cardFile.mkdirs();
			}
			bitmapFile = new File(cardFile.getPath() + "/"
					+ String.valueOf(System.currentTimeMillis()) + ".jpeg");
			try {
				FileOutputStream fileOutputStream = new FileOutputStream(
						bitmapFile);
				bm.compress(Bitmap.CompressFormat.JPEG, 90, fileOutputStream);
				fileOutputStream.flush();
				fileOutputStream.close();
				if (bm != null) {
					// The caller's bitmap is recycled once the write finishes, so the caller must
					// not draw or reuse it after this call.
					bm.recycle();
				}
				//重新解码保存的文件，检查是否保存成功
				BitmapFactory.Options option =null;
				option = new BitmapFactory.Options();
				option.inSampleSize = 16;
				// Decodes the written file again and returns null if it cannot be read back. The
				// path is only assigned after this check passes.
				Bitmap bm1 = BitmapFactory.decodeFile(bitmapFile.getPath());
				if(bm1==null){
					return bitmapSdPath;
				}
				bm1.recycle();
			} catch (FileNotFoundException e) {
				return bitmapSdPath;
			} catch (IOException e) {
				return bitmapSdPath;
			}
			bitmapSdPath = bitmapFile.getPath();
		}
		return bitmapSdPath;
	}
	/**
	 * 检查某个serviceName是否运行
	 */
	public boolean isServiceWork(Context mContext, String serviceName) {
		// Looks at no more than 40 running services and matches the full class name exactly, so a
		// short class name never matches.
		boolean isWork = false;
		ActivityManager myAM = (ActivityManager) mContext
				.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningServiceInfo> myList = myAM.getRunningServices(40);
		if (myList.size() > 0) {
			for (int i = 0; i < myList.size(); i++) {
				String mName = myList.get(i).service.getClassName().toString();
				if (mName.equals(serviceName)) {
					isWork = true;
					break;
				}
			}
		}

		return isWork;
	}
	
	/**
	 * 直接将Toast设置在顶部
	 * @param context
	 * @param message 需要显示的字符串
	 * 
	 */

	public void showToastTop(Context context, String message){
		// Every Toast helper here uses LENGTH_SHORT. The variants differ only in gravity (top,
		// center or bottom) and in the pixel offsets passed to setGravity.
		Toast toast = Toast.makeText(context, message, Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.TOP, 0, 0);
		toast.show();
	}
	
	/**
	 * 直接将Toast设置在顶部
	 * @param context 
	 * @param message 需要显示的字符串
	 * @param xoffset x轴偏移值
	 * @param yoffset y轴偏移值
	 */
	public void showToastTop(Context context, String message,int xoffset,int yoffset){
		Toast toast = Toast.makeText(context, message, Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.TOP, xoffset, yoffset);
		toast.show();
	}
	
	public void showToastCenter(Context context, String message){
		Toast toast = Toast.makeText(context, message, Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}
	
	public void showToastCenter(Context context, String message, int  cenXoffset, int cenYoffset){
		Toast toast = Toast.makeText(context, message, Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER, cenXoffset, cenYoffset);
		toast.show();
	}
	
	public void showToastBottom(Context context, String message){
		Toast toast = Toast.makeText(context, message, Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.BOTTOM, 0, 0);
		toast.show();
	}
	
	public void showToastBottom(Context context, String message, int bottomXoffset, int bottomYoffset){
		Toast toast = Toast.makeText(context, message, Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.BOTTOM, bottomXoffset, bottomYoffset);
		toast.show();
	}
	
	/**
	 * Shows a short Toast at the system's default position.
	 */
	public void showToast(Context context, String msg){
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

	// 判断是下载的版本和现有的版本
	public boolean isneedupdate(Context mContext, String file_name) {
		// A name that splits on '/' into exactly four parts is cut to the last part. For example,
		// "a/b/c/app.apk" and "/b/c/app.apk" both become "app.apk", and any other shape is used as
		// it is.
		if (file_name.length() > 0) {
			String[] url = file_name.split("/");
			if (url.length == 4) {
				file_name = url[3];
			}
		}
		boolean isok = false;
		String FilePath = Contants.FILE_DOWNLOAD_PATH + "/" + file_name;
		String PackageName;
		int old_vcode;
		int new_vcode;
		// The package name comes from the download record stored for this file name. The installed
		// version code for that package is then compared with the code read from the downloaded
		// APK.
		PackageName = DatabaseHelper.query(file_name).getPackageName();
		old_vcode = GetApkVersion.getAppVersionCode(mContext, PackageName);
		try {
			PackageInfo pinfo = mContext.getPackageManager()
					.getPackageArchiveInfo(FilePath, PackageManager.GET_ACTIVITIES);
			// An APK the package manager cannot read counts as version 0. The result is true only
			// when the installed code is below the archive's code, and any exception gives false.
			new_vcode = 0;
			if (pinfo != null) {
				new_vcode = pinfo.versionCode;
			}
			if (old_vcode < new_vcode) {
				isok = true;
			} else {
				isok = false;
			}
		} catch (Exception e) {
			isok = false;
			Log.i("error", "MyUtils_838");
		}
		return isok;
	}
	
	/**
	 * 判断传送过来的软件是否已安装了，而且是最新版本
	 * 
	 * @param name
	 *            软件名称
	 * @param file_name
	 *            下载过来的文件名称
	 * @param mContext
	 *            内容等的作用
	 * @return
	 */
	public boolean isfileInstalled(String name, String file_name,Context mContext) {
		// Strips a four-part path in the same way as isneedupdate. It then compares the downloaded
		// APK's version code with the code the robot last reported for the app keyed by name.
		if (file_name.length() > 0) {
			String[] url = file_name.split("/");
			if (url.length == 4) {
				file_name = url[3];
			}
		}
		boolean isok = false;
		String FilePath = Contants.FILE_DOWNLOAD_PATH + "/" + file_name;
		int new_vcode;
		try {
			PackageInfo pinfo = mContext.getPackageManager()
					.getPackageArchiveInfo(FilePath, PackageManager.GET_ACTIVITIES);
			new_vcode = 0;
			if (pinfo != null) {
				new_vcode = pinfo.versionCode;
			}
			List<Map<String, RobotFile>> list_file = new ArrayList<Map<String,RobotFile>>();
			list_file = MyApplication.robotFiles;
			// The scan stops at the first entry whose robot version code is at least the
			// archive's. Entries without the name only set false and the scan goes on, so an empty
			// or null list gives false.
			if (list_file != null && list_file.size() > 0) {
				for (int i = 0; i < list_file.size(); i++) {
					Map<String, RobotFile> map = list_file.get(i);
					if (map.get(name) != null) {
						RobotFile file = map.get(name);
						String verstion = file.getVersionCode();
						// A version code that is not a plain integer throws here, and the catch
						// turns it into false.
						int code = Integer.parseInt(verstion);
						if (code >= new_vcode) {
							isok = true;
							break;
						} else {
							isok = false;
						}
					} else {
						isok = false;
					}
				}
			}
		} catch (Exception e) {
			isok = false;
			Log.i("error", "MyUtils_878");
		}
		return isok;
	}
	
	/**
	 * 获取特定软件的版本名称
	 * @param name
	 * @return
	 */
	public String getRobotFileVersion(String name){
		// Returns the versionName of the first map that holds name. It returns "" when the list is
		// null, empty or has no such entry.
		String version = "";
		List<Map<String, RobotFile>> list_file = new ArrayList<Map<String,RobotFile>>();
		list_file = MyApplication.robotFiles;
		if (list_file != null && list_file.size()>0) {
			for (int i = 0; i < list_file.size(); i++) {
				Map<String, RobotFile> map = list_file.get(i);
				if (map.get(name) != null) {
					RobotFile file = map.get(name);
					version = file.getVersionName();
					break;
				} else {
					version = "";
				}
			}
		}else{
			return "";
		}
		return version;
	}

	/**
	 * Shared by getRobotFiles and openRobotFile, so replies to both requests arrive here. Every
	 * path that ends in a refresh picks the screen by the string in MyApplication.curActivity and
	 * calls its reload method through that activity's static field.
	 */
	SendMessageAsyncTask.SendMessageCallBack callback = new SendMessageAsyncTask.SendMessageCallBack(){


		// Bytes 5 and 6 of the reply pick its kind, and only the kind that carries the app list is
		// parsed. The payload returned by DataProcess.getData is decoded as UTF-8 JSON.
		@Override
		public void onSuccess(byte[] result) {
			LogMgr.d("dbg:获取文件列表成功");
			String activity = MyApplication.curActivity;
			if (result[5] == -93 && result[6] == 0x01) {

				LogMgr.d("data:" + Utils.bytesToString(result, result.length));
				byte[] fname = new byte[2];
				System.arraycopy(result, 2, fname, 0, 2);
				byte[] dd = DataProcess.getData(result);

				try {
					String s = new String(dd, "UTF-8");
					LogMgr.d("data:" + s);
					JSONObject jsonobject = new JSONObject(s);
					JSONArray jsonary = jsonobject.optJSONArray("applist");
					LogMgr.d("dbg:"+jsonary.length()+"activity:"+activity);
					// A missing "applist" leaves jsonary null, and the catch below swallows the
					// exception. An empty list is taken as it is: the robot has no apps.
					// Each entry is a one-key map from apptitle to its RobotFile.
					MyApplication.robotFiles.clear();
					// The list is cleared before it is refilled, so readers between these steps
					// may see it empty. Missing fields become empty strings because optString is
					// used.
					for (int i = 0; i < jsonary.length(); i++) {
						JSONObject js = jsonary.optJSONObject(i);
						String apptitle = js.optString("apptitle");
						String versionCode = js.optString("versionCode");
						String versionName = js.optString("versionName");
						String packageName = js.optString("packagename");
						RobotFile r = new RobotFile();
						r.setApkName(apptitle);
						r.setVersionCode(versionCode);
						r.setVersionName(versionName);
						r.setPackageName(packageName);
						Map<String, RobotFile> m = new HashMap<String, RobotFile>();
						m.put(apptitle, r);
						MyApplication.robotFiles.add(m);
					}
					// Screens are only told to reload after the list is rebuilt. A curActivity
					// value that matches none of these names leaves every screen untouched.
					if (activity.equals("search")) {
						SearchActivity.search.getDataThread();
					} else if(activity.equals("main")) {
						MainActivity.main.getDataThread();
					} else if (activity.equals("down")) {
						DownloadAllActivity.down.getDownloadThread();
					} else if (activity.equals("more")) {
						MoreActivity.more.getDataThread();
					}else if(activity.equals("detail")){
						AppDetailsActivity.detail.refreshFromLoadedRobotFiles();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if(result[5]==0x09){
				byte d = result[6];
			}
		}

		// Nothing is cleared on failure. The current screen reloads from whatever
		// MyApplication.robotFiles already held.
		@Override
		public void onFailure(String error) {
			String activity = MyApplication.curActivity;
			LogMgr.d("dbg:获取文件列表失败");
			if (activity.equals("search")) {
				SearchActivity.search.getDataThread();
			} else if(activity.equals("main")) {
				MainActivity.main.getDataThread();
			} else if (activity.equals("down")) {
				DownloadAllActivity.down.getDownloadThread();
			} else if (activity.equals("more")) {
				MoreActivity.more.getDataThread();
			}else if(activity.equals("detail")){
				AppDetailsActivity.detail.refreshFromLoadedRobotFiles();
			}
		}


		// A dropped connection triggers the same refresh as a failure, with the type logged.
		@Override
		public void channelInactive(int type) {
			String activity = MyApplication.curActivity;
			LogMgr.d("dbg:连接中断");
			LogMgr.d("连接中断：" + type);
			if (activity.equals("search")) {
				SearchActivity.search.getDataThread();
			} else if(activity.equals("main")) {
				MainActivity.main.getDataThread();
			} else if (activity.equals("down")) {
				DownloadAllActivity.down.getDownloadThread();
			} else if (activity.equals("more")) {
				MoreActivity.more.getDataThread();
			}else if(activity.equals("detail")){
				AppDetailsActivity.detail.refreshFromLoadedRobotFiles();
			}

		}

	};

	/**
	 * Sends an empty payload with codes 0x09 and 0x01. The reply is handled asynchronously by
	 * callback, which fills MyApplication.robotFiles.
	 */
	public void getRobotFiles(){
		byte[] data = new byte[0];
		TCPAsyncTask.getAsyncTask().sendMessage(data, 0x09, 0x01,callback);
	}

	/**
	 * 打开机器人的软件
	 * @param name 软件包名
	 */
	public void openRobotFile(String name){
		// Sends the name as bytes in the platform default charset with codes 0x09 and 0x02, and
		// reuses the same callback.
		L.e("dbg","进入打开方法");
		byte[] data = name.getBytes();
		TCPAsyncTask.getAsyncTask().sendMessage(data, 0x09, 0x02,callback);
	}

	/**
	 * 判断传送过来的APK名称是否已经存在
	 *
	 * @param file_name
	 * @return
	 */
	public boolean apkisdown(String file_name) {
		// Strips a four-part path the same way as the other download checks, then reports whether
		// that file exists in the download directory. Any exception counts as absent.
		if (file_name.length() > 0) {
			String[] url = file_name.split("/");
			if (url.length == 4) {
				file_name = url[3];
			}
		}
		boolean isok;
		String FilePath = Contants.FILE_DOWNLOAD_PATH + "/" + file_name;
		try {
			File files = new File(FilePath);
			if (files.exists()) {
				isok = true;
			} else {
				isok = false;
			}
		} catch (Exception ex) {
			isok = false;
		}
		return isok;
	}
	
	/**
	 * Unlike isNetworkConnected, this returns true as soon as an active network exists, without
	 * checking isAvailable. A null context is not handled here.
	 */
	public  boolean isConnectNet(Context mContext){
		ConnectivityManager connectivityManager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		
        NetworkInfo info = connectivityManager.getActiveNetworkInfo();
        if(info!=null){
        	return true;
        }
        return false;
	}
	
	 /**
     * 检查程序是否在前台运行
     * 
     * @return
     */
    public static boolean isAppOnForeground(Context context) {
        // Returns a list of application processes that are running on the
        // device
        boolean bOnTopActivity = false;
        // Returns true only when a running process has this app's process name with foreground
        // importance. A null process list gives false.
        ActivityManager activityManager = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager
                .getRunningAppProcesses();
        if (appProcesses == null) {
            return bOnTopActivity;
        }
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            // The name of the process that this object is associated with.
            if (appProcess.processName.equals(context.getApplicationInfo().processName)
                    && appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                bOnTopActivity = true;
                break;
            }
        }
        return bOnTopActivity;
    }
	
}
