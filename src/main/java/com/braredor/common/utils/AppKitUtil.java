package com.braredor.common.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

/**
 * Reads the application's manifest meta-data.
 */
public class AppKitUtil {

    /**
     * The meta-data value as text, or "" when the key is missing.
     */
    public static String getAppMetaData(Context context, String key) {
        Object value = getAppMetaDataValue(context, key);
        return value == null ? "" : value.toString();
    }

    /**
     * The raw meta-data value (a number stays a number), or null when the key is missing.
     */
    public static Object getAppMetaDataValue(Context context, String key) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            return info.metaData == null ? null : info.metaData.get(key);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
