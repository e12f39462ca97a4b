package com.syvitia.video.premiere.api.model.type;

/**
 * Blur and watermark removal share this enum with the patterned mosaic styles; ordinals follow
 * declaration order.
 */
public enum EMosaicType {
    MOSAIC_BLOCK/*方块*/,
    MOSAIC_TRIANGLE/*网格*/,
    MOSAIC_HEXAGON/*六边*/,
    MOSAIC_GAUSSIAN_BLUR/*高斯模糊*/,
    MOSAIC_DEL_WATER_MARK/*去水印*/
}
