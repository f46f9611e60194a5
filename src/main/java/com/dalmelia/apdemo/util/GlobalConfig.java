/*
 * Process-wide constants and mutable state for talking to a robot over the network: ports, command
 * and reply codes, robot and app type codes, and fields other classes overwrite. They are plain
 * static fields, so every reader sees the last value any class wrote, starting from the defaults
 * here.
 */
package com.dalmelia.apdemo.util;

public class GlobalConfig {

	public static final String APP_LIB_VERSION = "1.1.0.23";
	/**
	 * The limited broadcast address, reaching every host on the local network segment.
	 */
	public static String BROADCAST_IP = "255.255.255.255";// 广播地址
	/**
	 * Starts empty, so readers get an empty string until another class sets it.
	 */
	public static String ROBOT_IP = "";// 机器人地址
	public static String APP_VERSION = "";// app版本

	public static String STM32_VERSION = "255.255.255.255";// 读取版本号回复
															// stm32
	public static int PROGRAMME_RUN = -1;// 运行程序状态回复 状态
	public static int BRAIN_VERSION = -1; // 接收到stm32版本

	public static int MOTOR_PROTECTION_STATE = -1; // 接收到大脑状态，是否处于保护状态

	public static boolean IS_CONNECT_AGAIN = true; // 是否第一次进入界面
	public static boolean IS_SET_ROBOT_TYPE = false; // 是否设置了机器人
	public static boolean IS_RECONNECT = true; // 是否重新连接
	public static boolean IS_CANCEL_KEEP_LIVE = false; // 取消轮询连接
	public static boolean IS_SCREEN_OFF = true; // 是否屏幕灭了
	public static boolean IS_CARRY_OUT_OFF = false; // 是否拔出数据线了；
	public static String APP_PACKAGE_NAME = null;
	public static int BRAIN_TYPE = 0;

	/**
	 * Two negative markers kept apart from the non-negative app type codes below.
	 */
	public static final int APP_DEFAULT = -2;
	public static final int PAD_APP_DISCONNECT = -1;
	public static final int APP_TYPE_0 = 0;
	public static final int APP_TYPE_1 = 1;
	public static final int APP_TYPE_2 = 2;
	public static final int APP_TYPE_3 = 3;
	public static final int APP_TYPE_4 = 4;
	public static final int APP_TYPE_5 = 5;
	public static final int APP_TYPE_6 = 6;
	public static final int APP_TYPE_7 = 7;
	public static final int APP_TYPE_8 = 8;
	public static final int APP_TYPE_9 = 9;
	public static final int APP_TYPE_S = 12;
	public static final int APP_TYPE_SKILL_CREATOR = 13;
	/**
	 * Current app type, starting at APP_TYPE_0; unlike the constants around it, it can be
	 * reassigned.
	 */
	public static int APP_TYPE = 0;
	public static final int CMD_FILE_RETURN_CMD1 = 1;

	public static final int CMD_FILE_RETURN_CMD2 = 2;

	public static final int CMD_FILE_RETURN_CMD3 = 3;

	public static final int CMD_FILE_RETURN_CMD4 = 4;

	/**
	 * Breaks the 1 to 4 sequence: 160 equals 0xa0, the same value as CMD_BROADCAST_RETURN_CMD2_1
	 * and CMMD_OXA0, while CMD6 to CMD8 continue at 5 to 7.
	 */
	public static final int CMD_FILE_RETURN_CMD5 = 160;

	public static final int CMD_FILE_RETURN_CMD6 = 5;

	public static final int CMD_FILE_RETURN_CMD7 = 6;

	public static final int CMD_FILE_RETURN_CMD8 = 7;

	public static final int REVERSE_DATA_PROGRAMME_RUN = 1;

	public static final int REVERSE_DATA_PROGRAMME_STOP = 0;

	public static final int CMD_BROADCAST_RETURN_CMD1 = 0;

	public static final int CMD_BROADCAST_RETURN_CMD2_1 = 0xa0;

	public static final int CMD_BROADCAST_RETURN_CMD3_1_5_1 = 0X09;

	public static final int CMD_BROADCAST_RETURN_CMD3_1_5_2 = 163;

	public static final int CMD_BROADCAST_RETURN_CMD3_2 = 0X01;

	public static final int CMD_BROADCAST_RETURN_CMD4_2 = 0Xff;

	public static final int CMD_BROADCAST_RETURN_CMD5_2 = 0X02;

	public static final int CMD_BROADCAST_RETURN_CMD6_2 = 0X04;

	public static final int CMD_BROADCAST_RETURN_CMD7_2 = 0X03;

	/**
	 * Robot type codes; 0x07 is not assigned and C0 takes 0x08.
	 */
	public static final int ROBOT_TYPE_COM = 0x00;// 通用机器人

	public static final int ROBOT_TYPE_C = 0x01;

	public static final int ROBOT_TYPE_M = 0x02;

	public static final int ROBOT_TYPE_H = 0x03;

	public static final int ROBOT_TYPE_F = 0x04;

	public static final int ROBOT_TYPE_S = 0x05;

	public static final int ROBOT_TYPE_AF = 0x06;

	public static final int ROBOT_TYPE_C0 = 0x08;

	public static final int PROGRAM_ROBOT_APP_FLAG = 1;// 编程机器人

	public static final int DALMELIA_CHART_APP_FLAG = 2;// Dalmelia Chart

	public static final int DALMELIA_SCRATCH_APP_FLAG = 3;// Dalmelia Scratch

	public static final int SKILL_PLAYER_APP_FLAG = 4;// 技能编辑播放

	public static final int XICHEN_CONTROL_APP_FLAG = 5;// 洗尘控制

	public static final int TIQIU_APP_FLAG = 6;// 踢球

	public static final int JIUYUAN_APP_FLAG = 7;// 救援任务

	public static final int KNOW_ROBOT_APP_FLAG = 0;// 认识机器人

	public static final int GET_IP = 0xc0;// 获取ip

	/**
	 * The digits after OX are read as hex, so CMMD_OX10 is 16, CMMD_OX20 is 32 and CMMD_OX40 is
	 * 64.
	 */
	public static final int CMMD_OX00 = 0;

	public static final int CMMD_OX01 = 1;

	public static final int CMMD_OX02 = 2;

	public static final int CMMD_OX03 = 3;

	public static final int CMMD_OX04 = 4;

	public static final int CMMD_OX05 = 5;

	public static final int CMMD_OX06 = 6;

	public static final int CMMD_OX07 = 7;

	public static final int CMMD_OX08 = 8;

	public static final int CMMD_OX09 = 9;

	public static final int CMMD_OX10 = 16;

	public static final int CMMD_OX11 = 17;

	public static final int CMMD_OX12 = 18;

	public static final int CMMD_OX20 = 32;

	public static final int CMMD_OX21 = 33;

	public static final int CMMD_OX22 = 34;

	public static final int CMMD_OX40 = 64;

	public static final int CMMD_OXA0 = 0xa0;

	public static final int CMMD_OXA6 = 0xa6;

	public static final int FILE_PROTOCOL_MIN_LENGTH = 10;

	public static final int PROTOCOL_MIN_LENGTH = 12;

	/**
	 * Separate ports per channel: control and file traffic each have a TCP and a UDP port, with a
	 * long-lived TCP link on 10086 and UDP broadcast on 7777.
	 */
	public static final int TCP_CONTROL_PORT = 8889;

	public static final int TCP_FILE_PORT = 8890;

	public static final int TCP_LONG_LINKS_PORT = 10086;

	public static final int UDP_CONTROL_PORT = 9999;

	public static final int UDP_FILE_PORT = 8888;

	public static final int UDP_BROADCAST_PORT = 7777;

	/**
	 * 16 * 1024 = 16384, the largest TCP packet size.
	 */
	public static final int TCP_BAG_MAX_SIZE = 16 * 1024;
	/**
	 * Null until some class assigns it.
	 */
	public static byte []QUADS;
	public final static int FILE_TYPE_apk = 1;

	public final static int FILE_TYPE_zip = 2;

	public final static int FILE_TYPE_bin = 3;

	public static final int MEDIA_FILE_TYPE_AUDIO = 1;

	public static final int MEDIA_FILE_TYPE_VIDEO = 2;

	public static final int MEDIA_FILE_TYPE_IMG = 3;
	/**
	 * Extra UDP ports, 40001 and 40004, with 8686 for the display window.
	 */
	public static final int UDP_PORT_TYPE_F = 40001;

	public static final int UDP_PORT_TYPE_DISPLAYWINDOW = 8686;

	public static final int UDP_PORT_TYPE_CAMERA = 40004;

	/**
	 * Final fixes only the reference; the elements 2 and 3 can still be changed by any caller.
	 */
	public static final int[] CLOSE_SOCKET_AFTER_CONNECTED = { 2, 3 };

	/**
	 * These start unset: a null version string and a language of -1.
	 */
	public static String BRAIN_D_STM32_VERSION = null;

	public static int BRAIN_D_LANGUAGE = -1;

	public static int APP_OPS_STATE = 0;

	public static final int ROBOT_BRAIN_D_STATUS_IDLE = 0;

	/**
	 * Heartbeat counter, starting at 0.
	 */
	public static int BRAIND_HEARDBEAT_INDEX = 0;

	public static final int LOG_LEVEL = 1;
}
