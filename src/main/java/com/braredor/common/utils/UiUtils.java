package com.braredor.common.utils;

import android.content.Context;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.core.content.ContextCompat;

public class UiUtils {

    /**
     * Shows the drawable at the right of the text, at its own size, and clears the other sides.
     */
    public static void setRightImg(Context context, TextView textView, @DrawableRes int drawableRes) {
        textView.setCompoundDrawablesWithIntrinsicBounds(null, null,
                ContextCompat.getDrawable(context, drawableRes), null);
    }
}
