/*
 * Stores the login identity (user id, user name, token) in a three-line text file on external
 * storage. Each value goes through AesHelper.encrypt before it is written and AesHelper.decrypt
 * after it is read. setLoginData overwrites the whole file. getLoginData reads it back into a
 * LoginData whose default values fill in any missing lines. clearToken combines the two to blank
 * only the token.
 */
package com.dalmelia.learn.loginmodule.userdata;

import android.content.Context;
import android.os.Environment;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;

public class UserData {

    /**
     * A fixed path under external storage rather than app-private storage; both read and write
     * create the directory when it is missing.
     */
    public static final String USER_DATA_DIR = Environment.getExternalStorageDirectory().getAbsolutePath() + "/dalmelia/com.dalmelia.learn.li";
    private static final String LOGING_DATA_FILE = USER_DATA_DIR + "/ud.dat";

    public static boolean setLoginData(Context context, String strUserId, String strUserName, String strToken) {

        FileUtil.creatDirsIfNeed(USER_DATA_DIR);

        String strInfoFile = LOGING_DATA_FILE;
        OutputStream out = null;

        // One ciphertext per line, in the order id, name, token; getLoginData reads the lines back
        // in that same order.
        strUserId = AesHelper.encrypt(strUserId);
        strUserName = AesHelper.encrypt(strUserName);
        strToken = AesHelper.encrypt(strToken);

        try {
            File fileInfo = new File(strInfoFile);
            out = new FileOutputStream(fileInfo);
            BufferedWriter bufferedWriter = new BufferedWriter(new OutputStreamWriter(out, "utf-8"));
            bufferedWriter.write(strUserId + "\n");
            bufferedWriter.write(strUserName + "\n");
            // No newline follows the token; readLine still returns the last line.
            bufferedWriter.write(strToken);

            bufferedWriter.flush();
            bufferedWriter.close();
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    public static LoginData getLoginData(Context context) {
        LoginData loginData = new LoginData();

        FileUtil.creatDirsIfNeed(USER_DATA_DIR);

        String strInfoFile = LOGING_DATA_FILE;

        try {
            File fileInfo = new File(strInfoFile);
            FileInputStream in = new FileInputStream(fileInfo);
            InputStreamReader read = new InputStreamReader(in);
            BufferedReader bufferedReader = new BufferedReader(read);
            StringBuffer sb = new StringBuffer();
            String userId = bufferedReader.readLine();
            if (null != userId) {
                // Removes a U+FEFF byte order mark from the first line so it does not become part
                // of the id.
                userId = userId.replace("\ufeff", "");
                if (!userId.isEmpty()) {
                    loginData.strUserId = userId;
                }
            }
            // An empty or missing line keeps the LoginData default for that field; e.g. a file
            // with only two lines leaves strToken as "".
            String userName = bufferedReader.readLine();
            if (null != userName && !userName.isEmpty()) {
                loginData.strUserName = userName;
            }
            String token = bufferedReader.readLine();
            if (null != token && !token.isEmpty()) {
                loginData.strToken = token;
            }
            bufferedReader.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Decryption runs on every field, including defaults left by missing lines or a missing
        // file.
        loginData.strUserId = AesHelper.decrypt(loginData.strUserId);
        loginData.strUserName = AesHelper.decrypt(loginData.strUserName);
        loginData.strToken = AesHelper.decrypt(loginData.strToken);

        return loginData;
    }

    /** 服务器判定登录失效（99997）后清掉本地 token，登录页才不会当作已登录 */
    public static void clearToken(Context context) {
        // Read, then rewrite: id and name are encrypted again unchanged, and the token is written
        // as an empty string.
        LoginData ld = getLoginData(context);
        setLoginData(context, ld.strUserId, ld.strUserName, "");
    }

    /**
     * Plain holder filled by getLoginData; its fields are public and can be changed.
     */
    public static class LoginData {

        public String strUserId = "-1";
        public String strUserName = "";
        public String strToken = "";
    }
}
