/*
 * Two constants telling video media apart from still image media.
 */
package com.syvitia.video.premiere.api.model.type;

public enum EMediaType {
    MEDIA_VIDEO_TYPE/*视频类型*/,
    MEDIA_IMAGE_TYPE/*图片类型*/
}
