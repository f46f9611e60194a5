package com.dalmelia.apdemo.braind.fragments;

import com.dalmelia.apdemo.braind.C0Constants;

import java.util.Map;

/**
 * 机器人已加入网络（1008）：确定后回到扫描结果
 */
public class AddRobotSuccessFragment extends ResultFragment {

    public static AddRobotSuccessFragment newInstance(Map<String, Object> args) {
        return new AddRobotSuccessFragment();
    }

    @Override
    protected String layoutName() {
        return "R.layout.fragment_connect_robot_success";
    }

    @Override
    protected String buttonName() {
        return "R.id.frag_conn_success_btn_ok";
    }

    @Override
    protected void onOk() {
        // Returns to the scan result with the activity's current robotMap.
        mScanActivity.switchFragment(C0Constants.FRAGMENT_ACTION_SCAN_RESOULT, mScanActivity.robotMap);
    }
}
