package com.youdao.cet.common.constant;

import android.os.Environment;

public class Consts {
    /**
     * Folders of the downloaded listening papers (id + ".suf"); morning-practice audio goes into
     * their "practice/" subfolders.
     */
    public static final String CET4_FILE_PATH = Environment.getExternalStorageDirectory() + "/Youdao/cet/cet4/";
    public static final String CET6_FILE_PATH = Environment.getExternalStorageDirectory() + "/Youdao/cet/cet6/";

    /**
     * Whether the test server is used; copied from pref "connect_test_server" at each start.
     */
    public static boolean ON_TEST_MODEl = false;

    public enum UIType {
        UI_DEFAULT, UI_23
    }

    public static UIType uiType = UIType.UI_DEFAULT;
}
