/*
 * Implements press-twice-to-quit: a first call shows a toast, and a second call within quitTime
 * milliseconds ends the app through CrashHandler.
 */
package com.dalmelia.utils;

import android.content.Context;

import com.app.appstoreclient.R;

/**
 * 两次结束
 */
public class TwoQuit {
    
    private final int quitTime = 2000;
    
    private long time = 0;
    
    
    /** 两次调用间隔不超过 quitTime 时执行 CrashHandler.finish() **/
    public void finish(Context context){
        
        // time starts at 0, so the first call always toasts; finish and exit share time, so a
        // toast at 10000 ms followed by a call at 11500 ms (1500 ≤ 2000) quits.
        if(System.currentTimeMillis() - time > quitTime){
            time = System.currentTimeMillis();
            MyUtils.getInstance().showToast(context,context.getString(R.string.exitagain));
        }else{
            CrashHandler.finish();
        }
        
    }
    
    
    /** 两次调用间隔不超过 quitTime 时执行 CrashHandler.exit() **/
    public void exit(Context context){
        
        if(System.currentTimeMillis() - time > quitTime){
            time = System.currentTimeMillis();
            MyUtils.getInstance().showToast(context,context.getString(R.string.exitagain));
        }else{
            CrashHandler.exit();
        }
        
    }

}
