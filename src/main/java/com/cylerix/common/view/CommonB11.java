package com.cylerix.common.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * The check box image of the start screen's agreement row: the CommonB11_1 check image.
 */
public class CommonB11 extends CommonB11_1 {

    public CommonB11(@NonNull Context context) {
        super(context);
    }

    public CommonB11(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }
}
