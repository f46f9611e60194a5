package com.dalmelia.contants;

import android.os.Environment;

import java.io.File;

/**
 * The plain string and int literals are compile-time constants, so they are copied into the
 * classes that use them. Editing one means rebuilding those classes.
 */
public interface Contants {
    String HOSTURL = "http://admin.store.example:81";
    String HOSTURL_FILE = "http://file.store.example:81";
    String OLD_APKURL = "http://www.store.example:81/application/views/app/checkedapp/";
    String APKURL = "http://file.store.example:81/appstore/apk/";
    String UPDATE_APK_URL = "http://file.store.example:81/file/";
    String BANNER_URL = "http://file.store.example:81/appstore/getbannerinfo";
    String BANNER_URL_NEW = HOSTURL + "/api/banner/list";
    String SEQUENCE_URL = HOSTURL+"/APPStore/GetAppClassList";
    String SEQUENCE_URL_NEW = HOSTURL + "/api/appstore/category/list";
    String WHOLE_URL = HOSTURL + "/api/appstore/home";
    String OLD_IMGURL_ICON = "http://www.store.example:81/application/views/app/apppic/";
    /**
     * Unlike APKURL, this has no trailing slash, so an appended name needs its own separator.
     */
    String IMGURL_ICON = HOSTURL_FILE + "/appstore/icon"; //原先旧的图片链接
    String IMGURL_NEW = HOSTURL_FILE + "/banner";//现在的图片链接
    public static final String SEARCHURL = HOSTURL + "/APPStore/GetSearchResult/1/";
    public static final String SNAPSHOT_URL = HOSTURL_FILE + "/appstore/snapshot";
    public static final String GET_TYPE_LIST = HOSTURL + "/APPStore/searchApp/8";//原先旧的分类查询接口
    public static final String GET_TYPE_LIST_NEW = HOSTURL + "/api/appstore/apps/search";//新的分类查询接口
    String DOWNPATH = "Vendor/APPStore/download";
    /**
     * This is read once, when the interface is first initialized. It is not a compile-time
     * constant. With storage root /storage/emulated/0, it gives
     * /storage/emulated/0/Android/data/com.app.appstoreclient/files/download.
     */
    String FILE_DOWNLOAD_PATH = Environment.getExternalStorageDirectory()
            .getAbsolutePath() +File.separator+ "Android/data/com.app.appstoreclient/files/download";
    String FILE_USER = Environment.getExternalStorageDirectory().getAbsolutePath()+ File.separator+ "PartnerX/APPStore/download";
    String STORAGEPATH = Environment.getExternalStorageDirectory().getAbsolutePath()+ File.separator;
    public static final String UPDATE_DOWN_TIMES = HOSTURL + "/api/appstore/apps/download";//下载次数
    public static final String UPDATE_STOREAPK_URL = HOSTURL_FILE + "/api/appstore/apps/update";
    public static final String GET_DATA_UUID = HOSTURL + "/api/appstore/apps/detail";

    //apptype
    public static final String APP_TYPE_PAD = "0";//pad
    public static final String APP_TYPE_ROBOT = "1";//机器人
    /**
     * "All" is "10", not the next number after "1".
     */
    public static final String APP_TYPE_ALL = "10";//全部
    public static final String main = "main";
    public static final String more = "more";
    public static final String detail = "detail";
    public static final String search = "search";
    public static final String down = "down";
    /**
     * The host is written out here instead of taken from HOSTURL, so changing HOSTURL leaves this
     * and RESUME_URL as they are. Without a modifier, it is still public static final, like every
     * interface field.
     */
    static final String POST_MESSAGE ="http://admin.store.example:81/APPStore/uploadanyremarkpos";
    //备注字段 还是中文老接口
    static final String RESUME_URL = "http://admin.store.example:81/APPStore/getappremark/";

    /*DOWNLOADER STATUS **/
    static final String DOWN_STATUS = "0";//默认
    /**
     * The statuses are strings, so compare them with equals(), not ==.
     */
    static final String DOWN_ING_STATUS = "1";//正在下载中
    static final String DOWN_SUCCESS_STATUS = "2";//下载完成
    static final String DOWN_FAILURE_STATUS = "3";//下载失败
    static final String DOWN_CONNECT_STATUS = "4";//连网接
    static final String DOWN_PAUSE_STATUS = "5";//暂停下载
    static final String DOWN_WAIT_STATUS = "6";//等待下载
    static final String DOWN_INSTALLED = "7";//安装完成
    static final String DOWN_GET_RESOURCE = "8";//获取数据

    //分类搜索时候的语言
    static final String CH = "1";//中文
    static final String EN = "2";//英文
    static final String HK = "3";//香港
    static final String FR = "4";//法文
    static final String DE = "5";//德文
    static final String ES = "6";//西班牙
    static final String JP = "7";//日本
    static final String KR = "8";//韩国

    //传递 ID 时使用的键
    static final String ACTIVITY_KEY = "ID";
    /**
     * TYPE_ strings "0" to "6" hold the same numbers as RobotType_General to RobotType_AF. For
     * example, TYPE_C is "1" and RobotType_C is 1, so converting between them needs a parse or
     * String.valueOf.
     */
    static final String TYPE_TY ="0";
    static final String TYPE_C ="1";
    static final String TYPE_M ="2";
    static final String TYPE_H ="3";
    static final String TYPE_F ="4";
    static final String TYPE_S = "5";
    static final String TYPE_AF = "6";
    static final String UPDATE_STATUS = "update";
    static final String DOWNLOAD_ID = "download_id";
    /*robot type id*/
    static final int RobotType_General = 0;//通用类别
    static final int RobotType_C = 1;//结构化编程C系列总称
    static final int RobotType_M = 2;//概念化编程M系列总称
    static final int RobotType_H = 3;//人工智能H系列总称
    static final int RobotType_F = 4;//FunKidsC系列总称
    static final int RobotType_S = 5;//奇智星球系列
    static final int RobotType_AF = 6;//AlphaFun系列总称
    /**
     * BrainB, BrainD and BrainC have the same values as RobotType_C, RobotType_C0 and RobotType_C1
     * (1, 8, 9). A switch cannot use both names of a pair as cases, and a stored value does not
     * show which name was meant.
     */
    static final int BrainB = 1;//Brain B系列总称
    static final int BrainD = 8;//Brain D系列
    static final int BrainC = 9;//Brain C系列

    /**
     * These codes are out of order: C1 is 9, C2 to C8 are 24 to 30, and C9 is 10. No code in this
     * series can be worked out from its digit.
     */
    static final int RobotType_C0 = 8;//Brain C的子系列总称
    static final int RobotType_C1 = 9;//Brain C1
    static final int RobotType_C2 = 24;//Brain C2
    static final int RobotType_C3 = 25;//Brain C3
    static final int RobotType_C4 = 26;//Brain C4
    static final int RobotType_C5 = 27;//Brain C5
    static final int RobotType_C6 = 28;//Brain C6
    static final int RobotType_C7 = 29;//Brain C7
    static final int RobotType_C8 = 30;//Brain C8
    static final int RobotType_C9 = 10;//Brain C9

    /**
     * M1 is 11, below M0's 12, and 17 is skipped between M5 and M6. These codes cannot be found by
     * adding the digit to a base either.
     */
    static final int RobotType_M0 = 12;//Brain M的子系列总称
    static final int RobotType_M1 = 11;//Brain M1
    static final int RobotType_M2 = 13;//Brain M2
    static final int RobotType_M3 = 14;//Brain M3
    static final int RobotType_M4 = 15;//Brain M4
    static final int RobotType_M5 = 16;//Brain M5
    static final int RobotType_M6 = 18;//Brain M6
    static final int RobotType_M7 = 19;//Brain M7
    static final int RobotType_M8 = 20;//Brain M8
    static final int RobotType_M9 = 21;//Brain M9

    /**
     * From here to AF9, each series runs without gaps from its base. For example, H3 is 32 + 3 =
     * 35 and AF9 is 62 + 9 = 71.
     */
    static final int RobotType_H0 = 32;//Brain H的子系列总称
    static final int RobotType_H1 = 33;//Brain H1
    static final int RobotType_H2 = 34;//Brain H2
    static final int RobotType_H3 = 35;//Brain H3
    static final int RobotType_H4 = 36;//Brain H4
    static final int RobotType_H5 = 37;//Brain H5
    static final int RobotType_H6 = 38;//Brain H6
    static final int RobotType_H7 = 39;//Brain H7
    static final int RobotType_H8 = 40;//Brain H8
    static final int RobotType_H9 = 41;//Brain H9
    static final int RobotType_F0 = 42;//FunKids的子系列总称
    static final int RobotType_F1 = 43;//FunKids F1
    static final int RobotType_F2 = 44;//FunKids F2
    static final int RobotType_F3 = 45;//FunKids F3
    static final int RobotType_F4 = 46;//FunKids F4
    static final int RobotType_F5 = 47;//FunKids F5
    static final int RobotType_F6 = 48;//FunKids F6
    static final int RobotType_F7 = 49;//FunKids F7
    static final int RobotType_F8 = 50;//FunKids F8
    static final int RobotType_F9 = 51;//FunKids F9

    static final int RobotType_S0 = 52;//奇智星球的子系列总称
    static final int RobotType_S1 = 53;//奇智星球 S1
    static final int RobotType_S2 = 54;//奇智星球 S2
    static final int RobotType_S3 = 55;//奇智星球 S3
    static final int RobotType_S4 = 56;//奇智星球 S4
    static final int RobotType_S5 = 57;//奇智星球 S5
    static final int RobotType_S6 = 58;//奇智星球 S6
    static final int RobotType_S7 = 59;//奇智星球 S7
    static final int RobotType_S8 = 60;//奇智星球 S8
    static final int RobotType_S9 = 61;//奇智星球 S9

    static final int RobotType_AF0 = 62;//AF的子系列总称
    static final int RobotType_AF1 = 63;//AF AF1
    static final int RobotType_AF2 = 64;//AF AF2
    static final int RobotType_AF3 = 65;//AF AF3
    static final int RobotType_AF4 = 66;//AF AF4
    static final int RobotType_AF5 = 67;//AF AF5
    static final int RobotType_AF6 = 68;//AF AF6
    static final int RobotType_AF7 = 69;//AF AF7
    static final int RobotType_AF8 = 70;//AF AF8
    static final int RobotType_AF9 = 71;//AF AF9
    static final int RobotType_C1_1 = 72;//Brain C1 1
    static final int RobotType_C1_2 = 73;//Brain C1 2
    static final int RobotType_C2_1 = 74;//Brain C2 1
    static final int RobotType_C2_2 = 75;//Brain C2 2
}
