/*
 * Shows a choice between templates and the user's own editing, with no way back. Each choice
 * reports an analytics event and then hands off to MainActivity through startAndFinish. Template
 * and edit also store the default main tab in ConfigMng before handing off: 1 for templates, 0 for
 * editing. The two choice views are sized from the screen height when the screen is created.
 */
package com.cylerix.videoeditor.ui.ask

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import com.cylerix.android.videoeditor.R
import com.cylerix.common.base.ui.BaseActivity
import com.cylerix.core.agent.AgentEvent
import com.cylerix.core.utils.ConfigMng
import com.cylerix.videoeditor.ui.main.MainActivity
import app.log.ViewIds
import app.editor.log.DisplayUtil
import app.ui.lifecycle.LifecycleListener

class TemplateCouponActivity : BaseActivity<LifecycleListener>() {

    override fun isNotchSupported(): Boolean {
        return false
    }

    override fun isImmersiveEnabled(): Boolean {
        return false
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_template_coupon)
        adjustViewHeights()
    }

    /**
     * Empty override, so the back key does nothing and the user must pick an option or skip.
     */
    override fun onBackPressed() {}

    fun adjustViewHeights() {
        //两个视图的高度各为屏幕高度 0.51 的一半
        val width = (0.51f * DisplayUtil.getScreenHeight() / 2).toInt()
        // Set in onCreate, before the first layout pass, so the new heights apply when the views
        // are first measured.
        findViewById<LinearLayout>(ViewIds.viewEdit).layoutParams.height = width
        findViewById<LinearLayout>(ViewIds.viewTemplate).layoutParams.height = width
    }

    fun onTemplate(view: View) {
        AgentEvent.report("question_template")
        // Committed before MainActivity is started, so the stored tab index is in place at launch.
        ConfigMng.getInstance().putInt2("key_main_tab_default_select", 1)
        ConfigMng.getInstance().commit()
        MainActivity.startAndFinish(this)
    }

    fun onEdit(view: View) {
        AgentEvent.report("question_diy")
        ConfigMng.getInstance().putInt2("key_main_tab_default_select", 0)
        ConfigMng.getInstance().commit()
        MainActivity.startAndFinish(this)
    }

    fun onJumpNext(view: View) {
        // Skipping leaves any previously stored tab index unchanged.
        AgentEvent.report("question_skip")
        MainActivity.startAndFinish(this)
    }

    companion object {
        fun start(activity: Activity, requestCode: Int) {
            // Started for a result so the caller receives requestCode back; the alpha animations
            // give a fade transition.
            activity.startActivityForResult(Intent(activity, TemplateCouponActivity::class.java), requestCode)
            activity.overridePendingTransition(R.anim.alpha_in, R.anim.alpha_out)
        }
    }
}
