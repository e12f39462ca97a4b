/*
 * Lists the image adjustments the editor can apply and translates each one into the EAdjustType
 * constant of the same name used by the premiere API.
 */
package com.cylerix.core.models.type;

import com.syvitia.video.premiere.api.model.type.EAdjustType;

public enum AdjustType {
    BRIGHTNESS, // 亮度
    CONTRAST, //对比度
    SATURATION, // 饱和度
    SHARPEN, //锐化度
    VIGNETTE, //暗黑角
    HIGHLIGHT, //高光
    EXPOSURE,//曝光度
    TEMPERATURE,//色温
    WHITE_BALANCE;//色调

    /**
     * Tests the argument against each constant in turn by reference; a null argument matches no
     * branch.
     */
    public static EAdjustType toEType(AdjustType adjustType){
        if (adjustType == AdjustType.BRIGHTNESS) {
            return EAdjustType.BRIGHTNESS;
        }else if (adjustType == AdjustType.CONTRAST) {
            return EAdjustType.CONTRAST;
        }else if (adjustType == AdjustType.SATURATION) {
            return EAdjustType.SATURATION;
        }else if (adjustType == AdjustType.SHARPEN) {
            return EAdjustType.SHARPEN;
        }else if (adjustType == AdjustType.VIGNETTE) {
            return EAdjustType.VIGNETTE;
        }else if (adjustType == AdjustType.HIGHLIGHT) {
            return EAdjustType.HIGHLIGHT;
        }else if (adjustType == AdjustType.EXPOSURE) {
            return EAdjustType.EXPOSURE;
        }else if (adjustType == AdjustType.TEMPERATURE) {
            return EAdjustType.TEMPERATURE;
        }else if (adjustType == AdjustType.WHITE_BALANCE) {
            return EAdjustType.WHITE_BALANCE;
        }
        // Reached only for null, since each of the nine constants has its own branch; callers get
        // null back rather than an exception.
        return null;
    }
}
