/*
 * Pairs an optional image item with a media object that can be reassigned.
 */
package app.model.info

import com.cylerix.core.models.media.MediaObject
import com.cylerix.model.ImageItem

class ImageMediaPair (
    val imageItem: ImageItem?,
    var mediaObject: MediaObject
) {

}
