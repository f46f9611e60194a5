/*
 * Holds update-server base addresses, ports and request paths as separate pieces, plus the package
 * names of the phone and pad app variants. As interface fields, all of them are implicitly public
 * static final.
 */
package com.dalmelia.apdemo.util;

public interface UpdateConstant{

    /**
     * ROOT_URL and URL_DOWNLOAD_FILE carry no port, unlike URL_IN_DOWN, so a port constant belongs
     * between them and a path.
     */
    String ROOT_URL = "http://admin.store.example";
    String PORT = ":81";
    String APK = "/UpdateStoreAPk/checkupdate";
    String STORE = "/appstore/checkupdate";
    String DOWNLOAD_APK = "/application/views/app/checkedapp";
    String STM = "/api/stm/";
    String URL_DOWNLOAD_FILE = "http://file.store.example";
    String DOWNLOAD_STORE = "/file";
    String STM_DOWN = "/stmfile/";
    String PORT_8088 = ":8088";
    String PORT_81 = ":81";
    String URL_IN_DOWN = "http://10.100.2.32:8088";
    String GET_CONTENT = "/APPSTORE/appinfo/100";

    String SP_PN_PHONE = "com.dalmelia.skillplayer.phone";
    String SP_PN_PAD = "com.dalmelia.skillplayer";
    String AS_PN_PAD = "com.app.appstoreclient";
    String AS_PN_PHONE = "com.dalmelia.appsphone";
}
