package com.dalmelia.apdemo.enums;

/**
 * 机器人播放器状态
 */
public enum RobotPlayerEnum {
    /**
     * sTSTE_IDLE is kept as named, since renaming changes the constant name.
     */
    STATE_PLAY, STATE_PAUSE, STATE_STOP, sTSTE_IDLE
}
