/*
 * Names the three ways a media file can be fitted to the canvas and converts each to the
 * EAspectRatioFitMode constant of the same name.
 */
package com.cylerix.core.models.type;

import com.syvitia.video.premiere.api.model.type.EAspectRatioFitMode;

/**
 *  媒体文件适配画幅模式
 */
public enum AspectRatioFitMode {
    IGNORE_ASPECTRATIO, //媒体拉伸填充画布
    KEEP_ASPECTRATIO,   //媒体文件完整显示，比例不变，不足部分黑边填充
    KEEP_ASPECTRATIO_EXPANDING;  //媒体文件比例不变，充满画布，多余部分切除

    public static EAspectRatioFitMode toEType(AspectRatioFitMode fitMode){
        if(fitMode == AspectRatioFitMode.IGNORE_ASPECTRATIO){
            return EAspectRatioFitMode.IGNORE_ASPECTRATIO;
        }else if(fitMode == AspectRatioFitMode.KEEP_ASPECTRATIO){
            return EAspectRatioFitMode.KEEP_ASPECTRATIO;
        }else if(fitMode == AspectRatioFitMode.KEEP_ASPECTRATIO_EXPANDING){
            return EAspectRatioFitMode.KEEP_ASPECTRATIO_EXPANDING;
        }
        // Only a null argument gets here, since all three constants return above.
        return null;
    }
}
