package com.dalmelia.apdemo.braind.fragments;

import java.util.Map;

/**
 * 升级成功（1012）：确定后关闭页面
 */
public class UpgrageRobotSuccessFragment extends ResultFragment {

    public static UpgrageRobotSuccessFragment newInstance(Map<String, Object> args) {
        return new UpgrageRobotSuccessFragment();
    }

    @Override
    protected String layoutName() {
        return "R.layout.fragment_upgrage_robot_success";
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
