package com.syvitia.video.premiere.api.model.type;

/**
 * Each adjustment's ordinal follows declaration order, so add new adjustments after WHITE_BALANCE.
 */
public enum EAdjustType {
    BRIGHTNESS/*亮度*/,
    CONTRAST/*对比度*/,
    SATURATION/*饱和度*/,
    SHARPEN/*锐化*/,
    VIGNETTE/*暗角*/,
    HIGHLIGHT/*光晕*/,
    EXPOSURE/*曝光*/,
    TEMPERATURE/*色温*/,
    WHITE_BALANCE/*色调*/
}
