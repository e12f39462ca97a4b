/*
 * Declares the caption style contract: callers request bubble or funny-word pages, and the nested
 * callback receives the results or error codes.
 */
package app.text.contract

import app.ui.lifecycle.LifecycleListener
import com.cylerix.core.parser.models.CaptionStyleInfo
import com.cylerix.model.FlowerTextInfo

/**
 * MVP 接口：字幕气泡
 */
interface CaptionStyleView : LifecycleListener {
    
    /**
     * 字幕/气泡加载回调接口
     */
    interface CaptionCallback {
        fun onCaptionStylesLoaded(styles: List<CaptionStyleInfo>, isRefresh: Boolean)
        fun onFlowerTextsLoaded(texts: List<FlowerTextInfo>, isRefresh: Boolean)
        /**
         * Receives either a nonzero init code or the code of a failed page response.
         */
        fun onCaptionError(code: Int)
    }
    
    /**
     * 加载气泡列表
     */
    fun loadBubbleList(page: Int)
    
    /**
     * 加载趣味文字列表
     */
    fun loadFunnyWordList(page: Int)
}
