/*
 * Fetches the remote font catalogue, converts it to TtfInfo, removes fonts whose URL is already
 * stored locally from sources 0 or 2, and shows the rest. The conversion and the local lookup run
 * inside the Rx map step, then RxHandler.generalHandle and an HttpCallback deliver the result, and
 * the subscription is registered with addDisposable. saveFont runs on the caller's thread,
 * including any file copy.
 */
package editor.impl

import app.editor.log.FileUtils2
import app.ui.lifecycle.DisposableLifecycleDelegate
import app.media.PathUtils
import editor.contract.TtfContract
import com.cylerix.core.api.callback.HttpCallback
import com.cylerix.core.api.core.api.RxHandler
import com.cylerix.core.api.core.api.entities.BaseData
import com.cylerix.core.api.entities.TextFontEntities
import com.cylerix.core.dao.model.TextFontNewDBInfo
import com.cylerix.core.module.CoreService
import com.cylerix.core.utils.FileUtil
import com.cylerix.core.utils.LanguageUtil
import com.cylerix.model.TtfInfo
import java.io.File
import io.reactivex.functions.Function

class TtfPresenter(val view: TtfContract.TtfView): DisposableLifecycleDelegate(), TtfContract {
    override fun fetchFonts() {
        addDisposable(CoreService.getInstance().getTextModule().loadFontList(1, 4, 0)
            .map(object : Function<BaseData<TextFontEntities>, BaseData<List<TtfInfo>>> {
                override fun apply(fontData: BaseData<TextFontEntities>): BaseData<List<TtfInfo>> {
                    val serverFonts: ArrayList<TtfInfo> = ArrayList<TtfInfo>()
                    // Without success or data the fetched list stays empty, but local filtering
                    // still runs and the original code and message are passed on.
                    if (fontData.isSuccess && fontData.datasets != null) {
                        if (fontData.isSuccess && fontData.datasets != null) {
                            mergeFetchedFonts(fontData, serverFonts)
                        }
                    }

                    // fonts already stored locally are dropped from the fetched list
                    val sources: MutableList<Int> = ArrayList()
                    sources.add(0)
                    sources.add(2)
                    val localInfos: List<TextFontNewDBInfo> =
                        CoreService.getInstance().getTextModule().listFontsBySources(sources, 1)
                    mergeLocalFonts(localInfos, serverFonts)
                    return BaseData<List<TtfInfo>>(fontData.code, fontData.msg, serverFonts)
                }
            }).compose(RxHandler.generalHandle()).subscribeWith(object : HttpCallback<List<TtfInfo>>() {
                override fun onResult(resp: BaseData<List<TtfInfo>>) {
                    // Failed responses are dropped without telling the view.
                    if (resp.isSuccess) {
                        view.showFonts(resp.datasets)
                    }
                }
            }))
    }

    override fun saveFont(info: TtfInfo) {
        // Looks up a row by index, the hash of the font's URL, so saving a font that is already
        // stored updates that row instead of adding another.
        val existFont = CoreService.getInstance().getTextModule().findFontByIndex(info.index)

        // One above the current firstOrderIndex, e.g. a value of 7 gives 8.
        val orderIndex: Int =
            CoreService.getInstance().getTextModule().firstOrderIndex + 1
        val time = System.currentTimeMillis()
        val font: TextFontNewDBInfo
        // An existing row keeps its stored fields and only gets shown again with the new order and
        // time.
        if (existFont != null) {
            font = existFont
            font.fontShow = 1
            font.orderIndex = orderIndex
            font.updateTime = time
        } else {
            font = toDbInfo(info)
            font.orderIndex = orderIndex
            font.updateTime = time
            font.fontShow = 1
        }
        // Any source other than 1 is recorded as 2; for source 1 the file is copied into the font
        // directory and the record points at that copy.
        if (info.fontSource != 1) {
            font.fontSource = 2
        } else {
            val url = info.url
            val localPath = "${PathUtils.getFontDirPath()}${File.separator}${url.hashCode()}${FileUtil.getFileExtension(url)}"
            FileUtils2.copyPath(url, localPath)
            font.fontSource = 1
            font.localPath = localPath
        }
        CoreService.getInstance().textModule.insertFont(font)
    }

    /**
     * Maps each catalogue entry to a TtfInfo shown by default, tagged with the current language
     * and source 0; id and index are hashes of name and URL.
     */
    private fun mergeFetchedFonts(fontData: BaseData<TextFontEntities>, ttfInfos: ArrayList<TtfInfo>) {
        for (entities in fontData.datasets.list) {
            val ttfInfo = TtfInfo()
            ttfInfo.code = entities.name
            val code = ttfInfo.code
            ttfInfo.url = entities.url
            ttfInfo.icon = entities.icon
            ttfInfo.id = code.hashCode()
            ttfInfo.index = ttfInfo.url.hashCode()
            ttfInfo.payStatus = entities.payStatus
            ttfInfo.fid = entities.id
            ttfInfo.fontShow= 1
            ttfInfo.fontLan = LanguageUtil.getCurrentLanguage()
            ttfInfo.fontSource= 0
            ttfInfos.add(ttfInfo)
        }
    }

    /**
     * Collects fetched fonts whose URL equals any local URL, then removes them in one step so the
     * list is not changed while it is walked; a font matching several local rows is collected more
     * than once, which removeAll tolerates.
     */
    private fun mergeLocalFonts(localInfos: List<TextFontNewDBInfo>, fetchedFonts: ArrayList<TtfInfo>) {
        val matchedFonts: MutableList<TtfInfo> =
            ArrayList<TtfInfo>()
        for (i in fetchedFonts.indices.reversed()) {
            for (localInfo in localInfos) {
                if (localInfo.url == fetchedFonts[i].url) {
                    matchedFonts.add(fetchedFonts[i])
                }
            }
        }
        if (!matchedFonts.isEmpty()) {
            fetchedFonts.removeAll(matchedFonts)
        }
    }

    /**
     * Builds a new, not yet downloaded record with source 0; saveFont then overrides its source,
     * order, time and show flag.
     */
    private fun toDbInfo(ttfInfo: TtfInfo): TextFontNewDBInfo {
        val font = TextFontNewDBInfo()
        font.name = ttfInfo.code
        font.fontId = ttfInfo.fid
        font.isDownLoaded = false
        font.icon = ttfInfo.icon
        font.index = ttfInfo.url.hashCode().toLong()
        font.url = ttfInfo.url
        font.sortId = "${ttfInfo.categoryId}"
        font.payStatus = ttfInfo.payStatus
        font.fontLan = LanguageUtil.getCurrentLanguage()
        font.fontSource = 0
        return font
    }
}
