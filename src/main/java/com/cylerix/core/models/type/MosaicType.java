/*
 * Lists the mosaic and blur styles and maps each to the EMosaicType constant with the same name.
 */
package com.cylerix.core.models.type;

import com.syvitia.video.premiere.api.model.type.EMosaicType;

public enum MosaicType {
    MOSAIC_BLOCK,                 //方形块
    MOSAIC_TRIANGLE,              //三角
    MOSAIC_HEXAGON,               //六边形
    MOSAIC_GAUSSIAN_BLUR,         //高斯模糊
    MOSAIC_DEL_WATER_MARK,        //水印去除
    ;

    public static EMosaicType toEType(MosaicType mosaicType){
        // Switching on an enum reads its ordinal, so a null argument throws NullPointerException
        // instead of reaching default.
        switch (mosaicType){
            case MOSAIC_BLOCK:
                return EMosaicType.MOSAIC_BLOCK;
            case MOSAIC_TRIANGLE:
                return EMosaicType.MOSAIC_TRIANGLE;
            case MOSAIC_HEXAGON:
                return EMosaicType.MOSAIC_HEXAGON;
            case MOSAIC_GAUSSIAN_BLUR:
                return EMosaicType.MOSAIC_GAUSSIAN_BLUR;
            case MOSAIC_DEL_WATER_MARK:
                return EMosaicType.MOSAIC_DEL_WATER_MARK;
            // No current constant reaches this; it makes any unmatched value fall back to the
            // square-block style.
            default:
                return EMosaicType.MOSAIC_BLOCK;
        }
    }
}
