package com.syvitia.video.premiere.api.model.type;

/**
 * FLIP_TYPE_NONE is declared first and so has ordinal zero; add new flips after the last one.
 */
public enum EFlipType {
    FLIP_TYPE_NONE/*无镜像*/,
    FLIP_TYPE_HORIZONTAL/*上下镜像*/,
    FLIP_TYPE_VERTICAL/*左右镜像*/,
    FLIP_TYPE_VERTICAL_HORIZONTAL/*中心镜像*/
}
