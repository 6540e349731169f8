/*
 * Reads and writes boolean flags in a private SharedPreferences file named common_sp, which is
 * fetched from the context on each call.
 */
package com.braredor.common.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences store of the app's own flags.
 */
public class SpUtil {

    private static final String SP_NAME = "common_sp";

    private static SharedPreferences getSp(Context context) {
        return context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    /**
     * A key never saved reads false.
     */
    public static boolean getBoolean(Context context, String key) {
        return getSp(context).getBoolean(key, false);
    }

    public static void saveBoolean(Context context, String key, boolean value) {
        // apply() writes to disk in the background, while the new value is readable from the same
        // preferences at once.
        getSp(context).edit().putBoolean(key, value).apply();
    }
}
