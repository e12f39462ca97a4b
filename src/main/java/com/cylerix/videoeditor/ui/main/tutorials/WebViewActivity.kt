/*
 * Shows one fixed web page inside a RichEditor under the base class's action bar. onCreate sets
 * the layout first, then pads the editor and starts loading it. Both steps reach the editor
 * through the id cache.
 */
package com.cylerix.videoeditor.ui.main.tutorials

import android.os.Bundle
import android.view.View

import com.cylerix.android.videoeditor.R
import com.cylerix.common.base.ui.BaseActionBarActivity
import com.cylerix.videoeditor.ui.widget.RichEditor

import app.ui.lifecycle.LifecycleListener
import app.log.ViewIds

class WebViewActivity : BaseActionBarActivity<LifecycleListener>() {

    private var viewCache: HashMap<Int, View?>? = null

    override fun getHomeIconRes(): Int {
        return 0
    }

    override fun getTitleRes(): Int {
        return R.string.setting_txt_language
    }

    override fun getBackgroundRes(): Int {
        return R.drawable.actionbar_background
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_webview)
        applyPadding()
        loadHelpPage()
    }

    /**
     * setPadding takes pixels, so the 10 on each side is not scaled by screen density.
     */
    fun applyPadding() {
        (findCachedViewById(ViewIds.richEditor) as RichEditor).setPadding(10, 10, 10, 10)
    }

    fun loadHelpPage() {
        (findCachedViewById(ViewIds.richEditor) as RichEditor).loadUrl("https://static.app.example/common_dev/text/2021/e6087c7f986448d5909a0673f371f125.html")
    }

    /**
     * Caches each looked-up view by id. A null result is searched for again on the next call.
     */
    fun findCachedViewById(targetId: Int): View? {
        if (viewCache == null) {
            viewCache = HashMap()
        }
        var cachedView = viewCache!!.get(targetId)
        if (cachedView == null) {
            cachedView = this.findViewById(targetId)
            viewCache!!.put(targetId, cachedView)
        }
        return cachedView
    }
}
