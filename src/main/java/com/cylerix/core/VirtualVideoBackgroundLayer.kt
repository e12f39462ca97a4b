/*
 * Canvas drawer that paints black behind the video on each frame by drawing a one-pixel black
 * bitmap, which is created in onInit and recycled in onRelease.
 */
package com.cylerix.core

import android.content.Context
import android.graphics.Bitmap
import com.syvitia.video.framework.api.listener.canvas.FCanvas
import com.syvitia.video.framework.api.listener.canvas.FCanvasDrawer

/**
 * 独立的背景绘制层，负责全黑底色。
 */
class VirtualVideoBackgroundLayer : FCanvasDrawer {
    
    /**
     * Null before onInit and after onRelease, and in those states onDrawFrame draws nothing.
     */
    private var backgroundBitmap: Bitmap? = null

    override fun onInit(context: Context?) {
        super.onInit(context)
        // 创建一个 1x1 的纯黑位图
        backgroundBitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888).apply {
            eraseColor(android.graphics.Color.BLACK)
        }
    }

    /**
     * Nothing here depends on size, so the 1x1 bitmap is kept as it is.
     */
    override fun onSizeChange(width: Int, height: Int) {
        super.onSizeChange(width, height)
    }

    override fun onDrawFrame(canvas: FCanvas?, start: Long, current: Long, end: Long) {
        // 绘制黑色背景
        backgroundBitmap?.let {
            canvas?.drawBitmap(it)
        }
    }

    override fun onRelease() {
        super.onRelease()
        // Nulling after recycle stops onDrawFrame from drawing a recycled bitmap.
        backgroundBitmap?.recycle()
        backgroundBitmap = null
    }
}
