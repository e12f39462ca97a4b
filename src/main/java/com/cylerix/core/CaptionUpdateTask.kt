/*
 * Runnable that copies a caption model's values into the engine caption held by an ECaption
 * function.
 */
package com.cylerix.core

import com.cylerix.core.models.media.CaptionObject
import com.syvitia.video.premiere.api.function.IFunction
import com.syvitia.video.premiere.api.function.impl.media.ECaption

internal class CaptionUpdateTask(
    private val function: IFunction?,
    private val caption: CaptionObject
) : Runnable {
    override fun run() { 
        // function must be a non-null ECaption when run, or the cast throws.
        caption.copyTo((function as ECaption).eCaptionObject) 
    }
}
