/*
 * Holds shared string constants used as keys and type labels. Every field is public static but not
 * final, so any code can reassign one for the whole process.
 */
package com.braredor.common;

/**
 * 常量
 */

public class Constant {
    public static String BUNDLE = "bundle";

    /**
     * These four type labels equal their constant names, while the other values here use camel
     * case.
     */
    public static String AUDIO = "AUDIO";
    public static String IMAGE = "IMAGE";
    public static String ZIP = "ZIP";
    public static String VIDEO = "VIDEO";
    public static String BDANK = "bDank";
    public static String QQ = "qq";
    public static String WECHART = "weChart";
    public static String PASSWORD = "passWord";

    /**
     * Each value is the lower camel case form of its constant name.
     */
    public static String FILE_URI = "fileUri";
    public static String FILE_TYPE = "fileType";
    public static String FILE_SOURCE = "fileSource";
    public static String RECORD_TITLE = "recordTitle";
    public static String RECORD_PATH = "recordPath";
    public static String RECORD_IS_DIR = "recordIsDir";

    public static String FILE_PATH = "filePath";

    public static String IS_SHOW_ANIMA = "isShowAnima";

    // SharePreferences的Key相关
    public static String SP_IS_AGREE_USER_AGREEMENT = "isAgreeUserAgreement";
}
