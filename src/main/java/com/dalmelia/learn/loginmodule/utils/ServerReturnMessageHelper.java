/*
 * Translates server reply messages into the device language and shows them as a toast. Code 0 is
 * looked up among success messages and every other code among error messages. Each group has three
 * parallel string arrays, cn, cnt and en, loaded on first use and cached in static fields. The
 * server text is matched exactly against the cn array, and the entry at the same index in the
 * target array is returned. Text with no match is returned unchanged.
 */
package com.dalmelia.learn.loginmodule.utils;

import android.content.Context;
import android.widget.Toast;

import com.dalmelia.learn.loginmodule.R;

import java.util.Locale;

public class ServerReturnMessageHelper {

    /**
     * Filled from resources on first use and kept for the life of the process.
     */
    private static String[] arrErrMsgCn = null;
    private static String[] arrErrMsgCnt = null;
    private static String[] arrErrMsgEn = null;

    private static String[] arrSuccessMsgCn = null;
    private static String[] arrSuccessMsgCnt = null;
    private static String[] arrSuccessMsgEn = null;

    private static String[] getErrMsgCn(Context context) {
        if (arrErrMsgCn == null) {
            arrErrMsgCn = context.getResources().getStringArray(R.array.lm_server_return_error_msg_cn);
        }

        return arrErrMsgCn;
    }

    private static String[] getErrMsgCnt(Context context) {
        if (arrErrMsgCnt == null) {
            arrErrMsgCnt = context.getResources().getStringArray(R.array.lm_server_return_error_msg_cnt);
        }

        return arrErrMsgCnt;
    }

    private static String[] getErrMsgEn(Context context) {
        if (arrErrMsgEn == null) {
            arrErrMsgEn = context.getResources().getStringArray(R.array.lm_server_return_error_msg_en);
        }

        return arrErrMsgEn;
    }

    private static String[] getSuccessMsgCn(Context context) {
        if (arrSuccessMsgCn == null) {
            arrSuccessMsgCn = context.getResources().getStringArray(R.array.lm_server_return_success_msg_cn);
        }

        return arrSuccessMsgCn;
    }

    private static String[] getSuccessMsgCnt(Context context) {
        if (arrSuccessMsgCnt == null) {
            arrSuccessMsgCnt = context.getResources().getStringArray(R.array.lm_server_return_success_msg_cnt);
        }

        return arrSuccessMsgCnt;
    }

    private static String[] getSuccessMsgEn(Context context) {
        if (arrSuccessMsgEn == null) {
            arrSuccessMsgEn = context.getResources().getStringArray(R.array.lm_server_return_success_msg_en);
        }

        return arrSuccessMsgEn;
    }

    /**
     * nCode only picks which table is used; the source text always comes from msg.
     */
    public static void showServerMessage(Context context, int nCode, String msg) {
        String strMsg = "";
        if (nCode == 0) {
            strMsg = getSuitableLanguageSuccessMsg(context, nCode, msg);
        } else {
            strMsg = getSuitableLanguageErrMsg(context, nCode, msg);
        }

        Toast.makeText(context, strMsg, Toast.LENGTH_SHORT).show();
    }

    public static String getSuitableLanguageErrMsg(Context context, int nErrCode, String strErrMsg) {

        Locale locale = context.getResources().getConfiguration().locale; // 获得应用的语言包

        int nIndex = 0;
        // Uses the default locale: language zh with country CN returns the server text as is, zh
        // with any other country maps to cnt, and any other language maps to en.
        if (Locale.getDefault().getLanguage().equals("zh")) {
            if (Locale.getDefault().getCountry().equals("CN")) {
                return strErrMsg;
            } else {
                String[] arrMessageCn = getErrMsgCn(context);
                // Example: if strErrMsg equals the third cn entry, index 2 is found and cnt[2] is
                // returned. The arrays must have the same length and order, or the index can name
                // the wrong message or fall past the end.
                nIndex = getMatchIndex(arrMessageCn, strErrMsg);
                if (nIndex == -1) {
                    return strErrMsg;
                }
                return getErrMsgCnt(context)[nIndex];
            }
        } else {
            String[] arrMessageCn = getErrMsgCn(context);
            nIndex = getMatchIndex(arrMessageCn, strErrMsg);
            if (nIndex == -1) {
                return strErrMsg;
            }

            // Same index lookup as above, taking the entry from the en array instead.
            return getErrMsgEn(context)[nIndex];
        }
    }

    public static String getSuitableLanguageSuccessMsg(Context context, int nCode, String strMsg) {

        Locale locale = context.getResources().getConfiguration().locale; // 获得应用的语言包

        int nIndex = 0;
        // Same language choice as getSuitableLanguageErrMsg, applied to the success arrays.
        if (Locale.getDefault().getLanguage().equals("zh")) {
            if (Locale.getDefault().getCountry().equals("CN")) {
                return strMsg;
            } else {
                String[] arrMessageCn = getSuccessMsgCn(context);
                nIndex = getMatchIndex(arrMessageCn, strMsg);
                if (nIndex == -1) {
                    return strMsg;
                }

                return getSuccessMsgCnt(context)[nIndex];
            }
        } else {
            String[] arrMessageCn = getSuccessMsgCn(context);
            nIndex = getMatchIndex(arrMessageCn, strMsg);
            if (nIndex == -1) {
                return strMsg;
            }

            return getSuccessMsgEn(context)[nIndex];
        }
    }

    /**
     * 获取匹配的索引，未匹配时返回-1
     *
     * @param arr
     * @param strMatch
     * @return
     */
    private static int getMatchIndex(String[] arr, String strMatch) {
        // Linear exact match: compareTo returns 0 only for equal strings, so case and whitespace
        // must match. If an entry repeats, the first match wins.
        for (int i = 0; i < arr.length; i++) {
            if (arr[i].compareTo(strMatch) == 0) {
                return i;
            }
        }

        return -1;
    }
}
