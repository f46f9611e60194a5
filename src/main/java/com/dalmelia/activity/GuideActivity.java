package com.dalmelia.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * 首次运行的引导页：直接进入首页，与启动页相同
 */
public class GuideActivity extends Activity {

    /**
     * Forwards straight to MainActivity and finishes, so Back from MainActivity doesn't return
     * here.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent main = new Intent(this, MainActivity.class);
        // MainActivity receives the "isAlive" extra with the same string as key and value.
        main.putExtra("isAlive", "isAlive");
        startActivity(main);
        finish();
    }
}
