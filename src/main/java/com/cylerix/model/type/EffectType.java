/*
 * Defines five string constants for effect kinds and a source-retained StringDef annotation, so
 * lint can check that an annotated String holds one of these five values.
 */
package com.cylerix.model.type;

import androidx.annotation.Keep;
import androidx.annotation.StringDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Keep
public class EffectType {
    public static final String FENPING = "分屏";
    public static final String DONGGAN = "动感";
    public static final String DINGGE = "定格";
    public static final String ZHUANCHANG = "转场";
    public static final String TIME = "时间";

    @StringDef({FENPING, DONGGAN, DINGGE, ZHUANCHANG,TIME})
    @Retention(RetentionPolicy.SOURCE)
    @Keep
    public @interface Effect {
    }
}
