/*
 * Two media kinds; toEType maps image to image, and any other value to video.
 */
package com.cylerix.core.models.type

import com.syvitia.video.premiere.api.model.type.EMediaType

enum class MediaType {
    MEDIA_VIDEO_TYPE,
    MEDIA_IMAGE_TYPE ;

    companion object {
        @JvmStatic
        fun toEType(mediaType: MediaType): EMediaType {
            return if(mediaType == MEDIA_IMAGE_TYPE) {
                EMediaType.MEDIA_IMAGE_TYPE
            } else {
                EMediaType.MEDIA_VIDEO_TYPE
            }
        }
    }
}
