/*
 * Holds numeric result codes and a small three-language string table. InitLgDic folds the flat
 * strAry into a map from each key to its three translations, and GetLgByKey then picks one by the
 * shared CurrLang index. InitLgDic must therefore run before any lookup, or LgDic is still null
 * when GetLgByKey reads it.
 */
package com.dalmelia.apdemo.util;

import java.util.HashMap;
import java.util.Map;

public class CallbackConfig {

	public static final int ON_FAILURE_1 = 1;
	public static final int ON_FAILURE_2 = 2;
	public static final int ON_FAILURE_3 = 3;
	public static final int ON_FAILURE_4 = 4;
	public static final int ON_FAILURE_5 = 5;
	public static final int ON_FAILURE_6 = 6;
	public static final int ON_FAILURE_7 = 7;
	public static final int ON_FAILURE_8 = 8;
	public static final int ON_FAILURE_9 = 9;
	public static final int ON_FAILURE_10 = 10;

	public static final int ON_FILE_FAILURE_1 = 1;
	public static final int ON_FILE_FAILURE_2 = 2;
	public static final int ON_FILE_FAILURE_3 = 3;
	public static final int ON_FILE_FAILURE_4 = 4;
	public static final int ON_FILE_FAILURE_5 = 5;
	public static final int ON_FILE_FAILURE_6 = 6;
	public static final int ON_FILE_TYPE_INVALID = 7;
	public static final int ON_FILE_TYPE_TIME_OUT = 8;
	public static final int ON_SUCCESS_0 = 0;
	public static final int ON_FILE_FAILURE_RESPONSE_DATA_ERROR = 8;
	/**
	 * Index into each translation triple: 0 is simplified Chinese, 1 English and 2 traditional
	 * Chinese; a value of 3 or more makes every lookup return the key unchanged.
	 */
	public static int CurrLang = 1;
	/**
	 * Flat table read in steps of four, a key followed by its three translations, so its length
	 * must stay a multiple of four or InitLgDic reads past the end.
	 */
	public final static String[] strAry = new String[] { "ON_FAILURE_2",
			"链接超时", "Link timeout", "連結超時", "ON_FAILURE_4",
			"WIFI连接失败,请重新操作", "WIFI connection failed, please re - operate",
			"WIFI連接失敗，請重新操作", "ON_FAILURE_5", "没有找到对应热点，请检查机器人热点是否开启",
			"Did not find the corresponding hot spot, please check the hot spot is open",
			"沒有找到對應熱點，請檢查熱點是否開啟", "ON_FAILURE_6", "二维码错误，请重新生成",
			"Two-dimensional code error, please re generate", "二維碼錯誤，請重新生成",
			"ON_FAILURE_8", "已有设备连接，请先断开连接",
			"The existing equipment is connected, please disconnect the connection",
			"已有設備連接，請先斷開連接", "ON_FAILURE_9", "机器人类型不匹配", "Robot type not match",
			"機器人類型不匹配", "ON_FAILURE_11", "连接中断",
			"Connection interrupted", "連接中斷", "tips", "提示", "Tips",
			"提示", "ok", "确定", "OK", "確定",


			// 下载
			"downloading", "正在下载",
			"Downloading",
			"正在下載",
			};

	public static Map<String, String[]> LgDic = null;

	public static void InitLgDic() {
		if (LgDic == null) {
			LgDic = new HashMap<String, String[]>();
			// Stepping by four keeps i on a key; a key that appears twice keeps only its later
			// translations.
			for (int i = 0; i < strAry.length; i = i + 4) {
				String[] tempStrs = new String[3];
				tempStrs[0] = strAry[i + 1];
				tempStrs[1] = strAry[i + 2];
				tempStrs[2] = strAry[i + 3];
				LgDic.put(strAry[i], tempStrs);
			}
		}

	}

	/**
	 * Falls back to the key itself when it is not in the table; with CurrLang 1, "ok" gives "OK"
	 * while "missing" gives "missing".
	 */
	public static String GetLgByKey(String key) {
		if (LgDic.containsKey(key)) {
			String[] lgAry = LgDic.get(key);
			if (CurrLang < lgAry.length) {
				key = lgAry[CurrLang];
			}
		}
		return key;
	}

}
