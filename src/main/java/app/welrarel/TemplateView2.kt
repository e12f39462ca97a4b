/*
 * Declares template-screen operations on top of PayContract: error and load-start signals,
 * template selection and application, per-template state with progress, local file lists, retries,
 * index and list updates, range changes and a check for local existence. The nested callback
 * builds on PayContract.PayView and receives templates, types, banners, category changes, page
 * errors, refreshes, and paged or appended results.
 */
package app.welrarel

import app.pay.contract.PayContract
import com.cylerix.core.api.entities.BannerEntities
import com.cylerix.function.template.model.AETemplateInfo
import com.cylerix.model.bean.TypeBean

interface TemplateView2 : PayContract {
    interface TemplateViewCallback : PayContract.PayView {
        fun onTemplatesLoaded(templates: List<AETemplateInfo>)
        fun onTypesLoaded(types: List<TypeBean>)
        fun onCategoryChanged(categoryId: Int)
        fun onPageError(pageCode: Int)
        fun onRefreshed()
        fun onBannersLoaded(banners: ArrayList<BannerEntities.Entities>)
        /**
         * Delivers one page of templates, with flags for refresh and for more pages, a template
         * list for banners, and the next value.
         */
        fun onTemplatesPaged(
            templates: List<AETemplateInfo>,
            refresh: Boolean,
            hasMore: Boolean,
            banners: ArrayList<AETemplateInfo>,
            next: Int
        )

        fun onTemplatesAppended(templates: List<AETemplateInfo>)
    }

    /**
     * error
     */
    fun onError(errorCode: Int)

    /**
     * load start
     */
    fun onLoadStart()

    /**
     * select callback
     */
    fun onTemplateSelected(templateInfo: AETemplateInfo)

    /**
     * apply callback
     */
    fun onTemplateApplied(templateInfo: AETemplateInfo)

    fun onTemplateStateChanged(mid: String, state: Int, selected: Boolean, progress: Int)

    fun onFilesLoaded(start: Int, localFiles: ArrayList<String>, selectedId: String)
    fun onRetry(position: Int)

    fun onIndexChanged(category: Int, position: Int)
    fun onListUpdated(position: Int, changed: Boolean, scrollTop: Boolean)
    fun isLocalExists(localId: String?): Boolean
    fun onRangeChanged(positionStart: Int, itemCount: Int)
}
