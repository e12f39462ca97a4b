/*
 * Three constants naming ways to fit content to a canvas aspect ratio.
 */
package com.syvitia.video.premiere.api.model.type;

public enum EAspectRatioFitMode {
    IGNORE_ASPECTRATIO/*忽略画面比例*/,
    KEEP_ASPECTRATIO/*适应画布比例*/,
    KEEP_ASPECTRATIO_EXPANDING/*总是进行裁剪*/
}
