/*
 * Declares what a lifecycle-aware template screen must offer: setup and config, template and
 * banner loading, paging, read and unread state, and opening a template by id. The nested
 * TemplateListener is the receiving side for results such as recommended templates, single items
 * and banners, and for cancel, error, retry and opened events.
 */
package app.template2

import android.content.Context
import app.ui.lifecycle.LifecycleListener
import com.cylerix.core.api.entities.BannerEntities
import com.cylerix.core.api.entities.RecommendTemplateEntities

interface TemplateView2 : LifecycleListener {
    fun init()
    fun prepare()
    fun initPush()
    fun loadConfig()
    fun loadTabBadge()
    fun showEmpty()
    fun markTemplateRead()
    fun isEmpty(): Boolean
    fun isBenefitEnabled(): Boolean
    fun loadTemplates()
    fun onLoadMore()
    fun hasUnreadTemplate(): Boolean
    fun onPause3()
    fun openTemplate(id: String, context: Context)
    fun loadBanners()
    fun loadRecommendTemplates()

    interface TemplateListener {
        fun showTemplates(temp: RecommendTemplateEntities)
        // templateJson is the only nullable value here, so implementations must handle a missing
        // one.
        fun showItem(
            id: String, isVip: Boolean,
            icon: String, name: String,
            templateJson: String?
        )

        fun showBanners(d: ArrayList<BannerEntities.Entities>?)
        fun onCancel()
        fun onError()
        fun onRetry()
        fun onTemplateOpened()
        fun onStop3()
        fun loadBanners()
    }

}
