/*
 * Declares the font selection contract. Its methods cover refreshing, progress, applying, adding,
 * finding and selecting fonts. The nested callback receives font lists, finished downloads, paged
 * results and error codes.
 */
package app.text.contract

import app.ui.lifecycle.LifecycleListener
import com.cylerix.model.TtfInfo

/**
 * MVP 接口：字体选择
 */
interface FontView : LifecycleListener {
    
    /**
     * 字体回调接口
     */
    interface FontCallback {
        fun onFontsLoaded(fonts: List<TtfInfo>?, isRefresh: Boolean)
        fun onFontDownloaded(font: TtfInfo?)
        fun onFontError(code: Int)
        /**
         * A paged variant that carries whether the page was appended, whether more pages remain,
         * and the total count.
         */
        fun onFontPageLoaded(fonts: List<TtfInfo>?, isLoadMore: Boolean, hasMore: Boolean, totalCount: Int)
    }
    
    /**
     * 刷新字体列表
     */
    fun refreshFonts()
    
    /**
     * 更新进度
     */
    fun updateProgress(progress: Int, total: Int)
    
    /**
     * 应用字体
     */
    fun applyFont(font: TtfInfo?)
    
    /**
     * 添加字体
     */
    fun addFont(font: TtfInfo?)
    
    /**
     * 根据名称查找字体索引
     */
    fun findFontIndex(stickerName: String?): Int
    
    /**
     * 检查文本是否被选中
     */
    fun isTextSelected(index: Int?): Boolean
    
    /**
     * 字体素材选中
     */
    fun onMaterialSelected(index: Int)
    
    /**
     * 显示字体素材页面
     */
    fun showMaterialPage(index: Int)
}
