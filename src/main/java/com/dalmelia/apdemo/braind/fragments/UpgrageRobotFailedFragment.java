package com.dalmelia.apdemo.braind.fragments;

import java.util.Map;

/**
 * 升级失败（1013）：确定后关闭页面
 */
public class UpgrageRobotFailedFragment extends ResultFragment {

    public static UpgrageRobotFailedFragment newInstance(Map<String, Object> args) {
        return new UpgrageRobotFailedFragment();
    }

    @Override
    protected String layoutName() {
        // Shown after a failed upgrade.
        return "R.layout.fragment_upgrage_robot_failed";
    }

    @Override
    protected String buttonName() {
        return "R.id.btn_ok";
    }

    @Override
    protected void onOk() {
        // Closes the whole ScanC0Activity, not just the fragment.
        mScanActivity.finish();
    }
}
