/*
 * Runnable that rebuilds an engine sticker's lite object from a caption lite model and writes it
 * back onto the sticker.
 */
package com.cylerix.core

import com.cylerix.core.models.media.CaptionLiteObject
import com.syvitia.video.premiere.api.function.IFunction
import com.syvitia.video.premiere.api.function.impl.media.ESticker
import kotlin.jvm.internal.Ref

internal class StickerUpdateTask(
    private val stickerRef: Ref.ObjectRef<IFunction?>,
    private val lite: CaptionLiteObject
) : Runnable {
    override fun run() { 
        // The ref is read when run, so a sticker stored after construction is the one updated.
        val sticker = stickerRef.element as ESticker
        val nextLite = lite.fillEStickerObject(sticker.getLiteObject())
        sticker.setLiteObject(nextLite) 
    }
}
