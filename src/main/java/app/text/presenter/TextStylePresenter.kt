/*
 * Loads caption bubble styles and funny-word styles page by page and passes each page to a
 * CaptionStyleView.CaptionCallback. Each public load waits for a module init check and then
 * subscribes to a paged request. That request's map step builds display models and, unless the
 * page is the last, starts the next page itself, so one call walks every page. Bubble pages also
 * gather database records in one shared list, which replaces the stored styles at the last page.
 * Every built bubble style is registered with CaptionStyleManager.
 */
package app.text.presenter

import android.graphics.Color
import android.text.TextUtils
import android.util.ArrayMap
import app.media.FileCheckUtils
import app.share.SafeParser
import app.sticker.CaptionStyleManager
import app.text.contract.CaptionStyleView
import app.ui.lifecycle.DisposableLifecycleDelegate
import com.cylerix.R
import com.cylerix.core.api.callback.HttpCallback
import com.cylerix.core.api.core.api.RxHandler
import com.cylerix.core.api.core.api.entities.BaseData
import com.cylerix.core.api.entities.TextFunnyWordEntities
import com.cylerix.core.api.entities.TextStyleEntities
import com.cylerix.core.dao.model.TextStyleDBInfo
import com.cylerix.core.module.ConfigService
import com.cylerix.core.module.CoreService
import com.cylerix.core.module.base.CoreServiceModule
import com.cylerix.core.parser.CaptionStyleUtils
import com.cylerix.core.parser.models.CaptionStyleInfo
import com.cylerix.model.FlowerTextInfo
import java.io.File

class TextStylePresenter(view: CaptionStyleView.CaptionCallback) :
    DisposableLifecycleDelegate(), CaptionStyleView {
    
    /**
     * Every result and error path below reports through this callback.
     */
    val view: CaptionStyleView.CaptionCallback = view
    
    /**
     * Only code 0 from checkInit starts the fetch; any other code goes straight to onCaptionError
     * without a request.
     */
    override fun loadBubbleList(page: Int) {
        ConfigService.getInstance().toolsModule.checkInit("/material/bubbleList", object : CoreServiceModule.InitCallBack {
            override fun onResult(code: Int) {
                if (code == 0) {
                    // This is a new list for each top-level load, and every chained page receives
                    // the same instance, so the final save holds records from all pages.
                    val styles = ArrayList<TextStyleDBInfo>()
                    fetchCaptionStyles(page, styles, newCaptionStyleCallback(page))
                } else {
                    view.onCaptionError(code)
                }
            }
        })
    }
    
    /**
     * This uses the same init gate as loadBubbleList, but no records are gathered because funny
     * words are never saved here.
     */
    override fun loadFunnyWordList(page: Int) {
        ConfigService.getInstance().toolsModule.checkInit("/material/funnyWordList", object : CoreServiceModule.InitCallBack {
            override fun onResult(code: Int) {
                if (code == 0) {
                    fetchFunnyWords(page, newFunnyWordCallback(page))
                } else {
                    view.onCaptionError(code)
                }
            }
        })
    }
    
    /**
     * Requests one style page. Its map step builds the display models, appends database records to
     * styles and decides whether to chain the next page, and each page reaches its own callback.
     */
    private fun fetchCaptionStyles(
        page: Int,
        styles: ArrayList<TextStyleDBInfo>,
        callback: HttpCallback<ArrayList<CaptionStyleInfo>>
    ) {
        addDisposable(CoreService.getInstance().textModule.loadStyleList(page)
            .map { resp ->
                val styleInfoArray: ArrayList<CaptionStyleInfo> = ArrayList()
                if (resp.isSuccess && resp.datasets != null) {
                    val map = CoreService.getInstance().textModule.styleMap
                    styleInfoArray.addAll(buildCaptionStyles(resp, map, styles))
                    // Paging stops when a positive nextPage comes with an empty list, or when
                    // nextPage repeats the current page. Example: page 1 returns nextPage 2 with
                    // ten entries, so page 2 is requested. Page 2 then returns nextPage 2, so the
                    // records from both pages are saved.
                    if ((resp.datasets.nextPage > 0 && resp.datasets.list.size == 0) || resp.datasets.nextPage == page) {
                        // The save runs only on the last page, so a walk that fails midway leaves
                        // the earlier stored styles untouched.
                        CoreService.getInstance().textModule.clearStyles()
                        CoreService.getInstance().textModule.saveStyles(styles)
                    } else {
                        // 继续加载下一页
                        fetchCaptionStyles(resp.datasets.nextPage, styles, newCaptionStyleCallback(resp.datasets.nextPage))
                    }
                }
                // On a failed response or null datasets the list is empty, but the response code
                // and message still reach the callback.
                BaseData(resp.code, resp.msg, styleInfoArray)
            }
            .compose(RxHandler.generalHandle())
            .subscribeWith(callback))
    }
    
    /**
     * This is the same paging walk as fetchCaptionStyles, except that nothing is gathered or
     * saved.
     */
    private fun fetchFunnyWords(page: Int, callback: HttpCallback<ArrayList<FlowerTextInfo>>) {
        addDisposable(CoreService.getInstance().textModule.loadFlowerTexts(page)
            .map { resp ->
                val flowerTextArray: ArrayList<FlowerTextInfo> = ArrayList()
                if (resp.isSuccess && resp.datasets != null) {
                    if (resp.isSuccess && resp.datasets != null) {
                        flowerTextArray.addAll(toFlowerTextInfos(resp))
                        if ((resp.datasets.nextPage > 0 && resp.datasets.list.size == 0) || resp.datasets.nextPage == page) {
                            // 最后一页
                        } else {
                            fetchFunnyWords(resp.datasets.nextPage, newFunnyWordCallback(resp.datasets.nextPage))
                        }
                    }
                }
                BaseData(resp.code, resp.msg, flowerTextArray)
            }
            .compose(RxHandler.generalHandle())
            .subscribeWith(callback))
    }
    
    /**
     * The page number is captured so the handler can tell the first page from later ones; only
     * page 1 is reported as a refresh.
     */
    private fun newCaptionStyleCallback(page: Int): HttpCallback<ArrayList<CaptionStyleInfo>> {
        return object : HttpCallback<ArrayList<CaptionStyleInfo>>() {
            override fun onResult(resp: BaseData<ArrayList<CaptionStyleInfo>>) {
                if (resp.isSuccess) {
                    if (page == 1) {
                        // Only the first page carries this extra entry at index 0; later pages are
                        // reported without it.
                        val captionStyleInfo = CaptionStyleInfo().apply {
                            textColor = 0
                            bold = true
                        }
                        resp.datasets.add(0, captionStyleInfo)
                    }
                    view.onCaptionStylesLoaded(resp.datasets, page == 1)
                } else {
                    // On failure of the first page, falls back to every stored style before reporting
                    // the error. These entries are also registered with CaptionStyleManager.
                    if (page == 1) {
                        val infos = convertDbStyles(CoreService.getInstance().textModule.listAllStyles())
                        view.onCaptionStylesLoaded(infos, page == 1)
                    }
                    view.onCaptionError(resp.code)
                }
            }
        }
    }
    
    private fun newFunnyWordCallback(page: Int): HttpCallback<ArrayList<FlowerTextInfo>> {
        return object : HttpCallback<ArrayList<FlowerTextInfo>>() {
            override fun onResult(resp: BaseData<ArrayList<FlowerTextInfo>>) {
                if (resp.isSuccess) {
                    if (page == 1) {
                        // The first page starts with an entry built from 0 and the
                        // svg_editor_disable drawable, ahead of the server items.
                        val emptyText = FlowerTextInfo(0, R.drawable.svg_editor_disable)
                        resp.datasets.add(0, emptyText)
                    }
                    view.onFlowerTextsLoaded(resp.datasets, page == 1)
                } else {
                    // A failed page still delivers an empty list before the error code.
                    view.onFlowerTextsLoaded(emptyList(), page == 1)
                    view.onCaptionError(resp.code)
                }
            }
        }
    }
    
    /**
     * isDownLoaded is true for a non-empty path, false for an empty path and null when no path is
     * given. index is url.hashCode().toLong(), which is the same key buildCaptionStyles looks up
     * in the style map.
     */
    private fun toTextStyleDBInfo(entity: TextStyleEntities.Entities, localPath: String?): TextStyleDBInfo {
        val dbInfo = TextStyleDBInfo()
        dbInfo.isDownLoaded = if (localPath != null) localPath.length > 0 else null
        dbInfo.icon = entity.icon
        dbInfo.index = entity.url.hashCode().toLong()
        dbInfo.localPath = localPath
        dbInfo.name = entity.name
        dbInfo.url = entity.url
        return dbInfo
    }
    
    /**
     * Builds display models from stored records alone. Name, url and icon fill imagePath,
     * outlineColor and text, and textColor and alignment hold the hash codes of the first two.
     */
    private fun convertDbStyles(localStyles: List<TextStyleDBInfo>): ArrayList<CaptionStyleInfo> {
        val infos: ArrayList<CaptionStyleInfo> = ArrayList()
        for (style in localStyles) {
            val captionStyleInfo = CaptionStyleInfo()
            captionStyleInfo.imagePath = style.name
            captionStyleInfo.outlineColor = style.url
            captionStyleInfo.text = style.icon
            captionStyleInfo.textColor = captionStyleInfo.imagePath.hashCode()
            captionStyleInfo.alignment = captionStyleInfo.outlineColor.hashCode()
            // Only a record whose localPath passes isValidPath is loaded from disk, and bold holds
            // the boolean that loadFromDir returns.
            if (FileCheckUtils.isValidPath(style.localPath)) {
                captionStyleInfo.fontFamily = style.localPath
                captionStyleInfo.bold = CaptionStyleUtils.loadFromDir(File(captionStyleInfo.fontFamily), captionStyleInfo)
            }
            infos.add(captionStyleInfo)
            CaptionStyleManager.getInstance().addCustomStyle(captionStyleInfo)
        }
        return infos
    }
    
    /**
     * Besides returning the display models, this appends one database record per entity to styles,
     * in list order.
     */
    private fun buildCaptionStyles(
        data: BaseData<TextStyleEntities>,
        styleMap: ArrayMap<Long, TextStyleDBInfo>,
        styles: ArrayList<TextStyleDBInfo>
    ): ArrayList<CaptionStyleInfo> {
        val captionStyles: ArrayList<CaptionStyleInfo> = ArrayList()
        for (e in data.datasets.list) {
            val key = e.url.hashCode().toLong()
            val captionStyleInfo = CaptionStyleInfo()
            captionStyleInfo.imagePath = e.name
            captionStyleInfo.outlineColor = e.url
            captionStyleInfo.text = e.icon
            captionStyleInfo.textColor = captionStyleInfo.imagePath.hashCode()
            captionStyleInfo.alignment = captionStyleInfo.outlineColor.hashCode()
            val dbInfo = styleMap[key]
            // A local copy is used only when a stored record exists and its path is valid.
            // Otherwise the record is written with a null path, so its isDownLoaded becomes null.
            if (dbInfo != null && FileCheckUtils.isValidPath(dbInfo.localPath)) {
                captionStyleInfo.fontFamily = dbInfo.localPath
                captionStyleInfo.bold = CaptionStyleUtils.loadFromDir(File(captionStyleInfo.fontFamily), captionStyleInfo)
                // The path is kept only if loadFromDir returned true.
                styles.add(toTextStyleDBInfo(e, if (captionStyleInfo.bold) captionStyleInfo.fontFamily else null))
            } else {
                styles.add(toTextStyleDBInfo(e, null))
            }
            captionStyles.add(captionStyleInfo)
            CaptionStyleManager.getInstance().addCustomStyle(captionStyleInfo)
        }
        return captionStyles
    }
    
    /**
     * Each entity's comma-separated strings are split and parsed entry by entry. Example:
     * fontColor "#FF0000,#00FF00" gives a two-entry color array. Color.parseColor throws on any
     * entry it cannot parse, which aborts the map step for the whole page.
     */
    private fun toFlowerTextInfos(data: BaseData<TextFunnyWordEntities>): ArrayList<FlowerTextInfo> {
        val flowerTextInfos: ArrayList<FlowerTextInfo> = ArrayList()
        
        for (flowerText in data.datasets.list) {
            val id = flowerText.icon
            var shadowColorOffsetArray: FloatArray
            val fontColorArray = flowerText.paramMap.fontColor.split(",")
            val colors = IntArray(fontColorArray.size)
            var i = 0
            for (s in fontColorArray) {
                colors[i] = Color.parseColor(s)
                i++
            }
            val fontColorOffsetArray = flowerText.paramMap.fontColorOffset.split(",")
            val floats = FloatArray(fontColorOffsetArray.size)
            var k = 0
            for (s in fontColorOffsetArray) {
                floats[k] = SafeParser.toFloat(s)
                k++
            }
            val color = Color.parseColor(flowerText.paramMap.strokeColor)
            val color1 = Color.parseColor(flowerText.paramMap.backgroundColor)
            // Only the exact string "true" turns edge blur on.
            val isEdgeBlur = flowerText.paramMap.isEdgeBlur == "true"
            var color2 = 0
            var color3 = 0
            // An empty or null shadowColor skips all shadow parsing, leaves a zeroed two-float
            // offset array and skips setShadow.
            if (!TextUtils.isEmpty(flowerText.paramMap.shadowColor)) {
                val a = flowerText.paramMap.shadowColor.split(",")
                // A single shadow color is used for both colors.
                if (a.size > 1) {
                    // Entries past the second are ignored.
                    color2 = Color.parseColor(a[0])
                    color3 = Color.parseColor(a[1])
                } else {
                    color2 = Color.parseColor(a[0])
                    color3 = color2
                }
                val offsets = flowerText.paramMap.shadowColorOffset.split(",")
                shadowColorOffsetArray = FloatArray(offsets.size)
                var m = 0
                for (s in offsets) {
                    shadowColorOffsetArray[m] = SafeParser.toFloat(s)
                    m++
                }
            } else {
                shadowColorOffsetArray = FloatArray(2)
            }
            
            // The icon value goes to the constructor, and the id property is then replaced with
            // the icon's hash code.
            val flowerTextInfo = FlowerTextInfo(id, colors, floats, color, color1, isEdgeBlur)
            if (!TextUtils.isEmpty(flowerText.paramMap.shadowColor)) {
                flowerTextInfo.setShadow(color2, color3, 1, shadowColorOffsetArray)
            }
            
            flowerTextInfo.setNeedPay(flowerText.payStatus == FLOWERTEXT_NEED_PAY)
            flowerTextInfo.id = id.hashCode()
            
            flowerTextInfos.add(flowerTextInfo)
        }
        
        return flowerTextInfos
    }
    
    companion object {
        /**
         * The payStatus value that marks a funny-word item as needing payment.
         */
        private const val FLOWERTEXT_NEED_PAY = 2
    }
}
