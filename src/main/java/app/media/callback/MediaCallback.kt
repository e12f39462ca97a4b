package app.media.callback

import android.view.View
import com.cylerix.function.template.model.AEMediaInfo

/**
 * position, the media info and the view can be null in these callbacks, so implementers must not assume every
 * item has a list index.
 */
interface MediaCallback {
    /**
     * 媒体选择回调
     */
    fun onMediaSelected(position: Int?, mediaInfo: AEMediaInfo?)

    /**
     * 媒体点击回调
     */
    fun onMediaClick(position: Int?, mediaInfo: AEMediaInfo?, view: View?)

    /**
     * 媒体动作回调
     */
    fun onMediaAction(action: Int, mediaInfo: AEMediaInfo?)

    /**
     * 确认回调
     */
    fun onConfirm()

    /**
     * 取消回调
     */
    fun onCancel()

    /**
     * 关闭回调
     */
    fun onDismiss()
}
