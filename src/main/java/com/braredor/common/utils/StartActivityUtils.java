package com.braredor.common.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.braredor.common.Constant;

/**
 * Opens activities. The statistics father node travels as the extra "statistics", or inside the
 * bundle (extra Constant.BUNDLE) when there is one, which is where BaseActivity reads it.
 */
public class StartActivityUtils {

    private static final String STATISTICS = "statistics";

    public static void startActivity(Context context, Class<?> cls, String fatherNode) {
        Intent intent = new Intent(context, cls);
        intent.putExtra(STATISTICS, fatherNode);
        start(context, intent);
    }

    public static void startActivity(Context context, Class<?> cls, Bundle bundle, String fatherNode) {
        start(context, buildIntent(context, cls, bundle, fatherNode));
    }

    /**
     * Like startActivity, but the new screen appears at once, without the window transition.
     */
    public static void startActivityImmediate(Context context, Class<?> cls, Bundle bundle, String fatherNode) {
        Intent intent = buildIntent(context, cls, bundle, fatherNode);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        start(context, intent);
    }

    private static Intent buildIntent(Context context, Class<?> cls, Bundle bundle, String fatherNode) {
        bundle.putString(STATISTICS, fatherNode);
        Intent intent = new Intent(context, cls);
        intent.putExtra(Constant.BUNDLE, bundle);
        return intent;
    }

    private static void start(Context context, Intent intent) {
        // Outside an activity there is no task to join, so the activity needs a new one.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
