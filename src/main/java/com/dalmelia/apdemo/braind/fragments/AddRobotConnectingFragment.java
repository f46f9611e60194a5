package com.dalmelia.apdemo.braind.fragments;

import java.util.Map;

/**
 * 连接机器人中（1009）
 */
public class AddRobotConnectingFragment extends ResultFragment {

    public static AddRobotConnectingFragment newInstance(Map<String, Object> args) {
        return new AddRobotConnectingFragment();
    }

    @Override
    protected String layoutName() {
        // Loading page without a button, so onOk never runs.
        return "R.layout.fragment_connect_robot_loading";
    }
}
