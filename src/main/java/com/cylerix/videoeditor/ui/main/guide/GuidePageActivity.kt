/*
 * Shows a configured tutorial web page for a numbered show type and lets calling screens either
 * open it or carry on at once. The launcher functions read a per-type flag from ConfigMng and the
 * tutorial URL from the tools module. They start this activity for a result only when the URL is
 * non-empty and the flag is unset, and otherwise run the caller's callback straight away. Inside
 * the activity, getUrl reads the same show-type extra to load the page. Tapping the go button
 * stores the flag, commits it, sets RESULT_OK and closes, so later checks skip the guide.
 */
package com.cylerix.videoeditor.ui.main.guide

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import com.cylerix.common.browse.base.BaseAgentWebActivity
import com.cylerix.core.agent.AgentEvent
import com.cylerix.core.module.ConfigService
import com.cylerix.core.utils.ConfigMng
import com.syvitia.video.premiere.R
import app.ui.res.DrawableTints
import app.share.ShareUtils

class GuidePageActivity : BaseAgentWebActivity() {

    /**
     * The JvmStatic functions give Java callers static entry points and only delegate to the
     * functions below.
     */
    companion object GuidePageLauncher {
        @JvmStatic
        fun launchIfNeeded(context: Activity, showType: Int, resultCallback: Runnable, requestCode: Int) {
            GuidePageActivity.startIfNeeded(context, showType, resultCallback, requestCode)
        }

        @JvmStatic
        fun launchSecondary(context: Context, showType: Int) {
            GuidePageActivity.startSecondary(context, showType)
        }

        // Opens the guide only when a guide URL is configured and it has not been confirmed yet
        fun startIfNeeded(context: Activity, showType: Int, resultCallback: Runnable, requestCode: Int) {
            // The flag key is the class name plus "_" plus the show type, e.g. show type 2 gives
            // "...GuidePageActivity_2"; the click handler in setupViews writes this same key, so
            // both must stay in step.
            val isShown = ConfigMng.getInstance().getBoolean(GuidePageActivity::class.java.name + "_" + showType, false)
            val url = ConfigService.getInstance().toolsModule.getTutorialUrl(showType)
            // Both conditions must hold; an empty URL skips the guide even if it was never shown.
            if (!TextUtils.isEmpty(url) && !isShown) {
                val intent = Intent(context, GuidePageActivity::class.java)
                intent.putExtra("key_show_type", showType)
                // On this path the callback is not run; the caller sees the outcome only in
                // onActivityResult with requestCode, where RESULT_OK means the user tapped the go
                // button.
                context.startActivityForResult(intent, requestCode)
                // The fade animation matches the one applied in finish, so opening and closing
                // look alike.
                context.overridePendingTransition(
                    com.cylerix.android.videoeditor.R.anim.alpha_in,
                    com.cylerix.android.videoeditor.R.anim.alpha_out
                )
            } else {
                resultCallback.run()
            }
        }

        /**
         * Same check as startIfNeeded, but the result is delivered to the fragment, and the
         * transition goes through the fragment's host context cast to Activity.
         */
        fun startFromFragmentIfNeeded(context: Fragment, showType: Int, resultCallback: Runnable, requestCode: Int) {
            val isShown = ConfigMng.getInstance().getBoolean(GuidePageActivity::class.java.name + "_" + showType, false)
            val url = ConfigService.getInstance().toolsModule.getTutorialUrl(showType)
            if (!TextUtils.isEmpty(url) && !isShown) {
                val intent = Intent(context.context, GuidePageActivity::class.java)
                intent.putExtra("key_show_type", showType)
                context.startActivityForResult(intent, requestCode)
                (context.context as Activity).overridePendingTransition(
                    com.cylerix.android.videoeditor.R.anim.alpha_in,
                    com.cylerix.android.videoeditor.R.anim.alpha_out
                )
            } else {
                resultCallback.run()
            }
        }

        /**
         * Opens the page with no flag or URL check and without a result, and marks the intent as a
         * secondary show.
         */
        fun startSecondary(context: Context, showType: Int) {
            val intent = Intent(context, GuidePageActivity::class.java)
            intent.putExtra("key_show_type", showType)
            intent.putExtra("key_secondary_show_type", true)
            context.startActivity(intent)
            (context as Activity).overridePendingTransition(
                com.cylerix.android.videoeditor.R.anim.alpha_in,
                com.cylerix.android.videoeditor.R.anim.alpha_out
            )
        }
    }

    override fun getAgentWebParent(): ViewGroup {
        return findViewById<View>(R.id.container) as ViewGroup
    }

    override fun getIndicatorColor(): Int {
        return ShareUtils.getThemeColor(this, com.cylerix.R.attr.attr_c4)
    }

    /**
     * The show type defaults to 1 when the extra is missing, the same default setupViews uses.
     */
    override fun getUrl(): String {
        val toolsModule = ConfigService.getInstance().toolsModule
        return toolsModule.getTutorialUrl(intent.getIntExtra("key_show_type", 1))
    }

    /**
     * The transition is set after super.finish so that it applies to this closing step.
     */
    override fun finish() {
        super.finish()
        overridePendingTransition(
            com.cylerix.android.videoeditor.R.anim.alpha_in,
            com.cylerix.android.videoeditor.R.anim.alpha_out
        )
    }

    /**
     * The loading indicator is hidden only once the page has finished loading.
     */
    override fun onWebPageFinished() {
        super.onWebPageFinished()
        hideLoading()
    }

    override fun onWebPageStarted() {
        super.onWebPageStarted()
    }

    /**
     * Called from onCreate after setContentView, since every lookup here needs the inflated
     * layout.
     */
    fun setupViews() {
        val toolbar = getCachedView(com.cylerix.android.videoeditor.R.id.viewToolbar) as Toolbar
        setupToolbar(toolbar, false)

        supportActionBar?.setHomeAsUpIndicator(
            DrawableTints.getTintedDrawable(
                this,
                com.cylerix.android.videoeditor.R.drawable.svg_close_1,
                com.cylerix.android.videoeditor.R.color.t1
            )
        )
        title = resources.getString(com.cylerix.R.string.index_txt_tutorial)

        val showType = intent.getIntExtra("key_show_type", 1)
        // The event is reported only for show type 1, which includes launches that carry no
        // show-type extra.
        if (showType == 1) {
            AgentEvent.report("auto_faq_show")
        }
        val isSecondaryShow = intent.getBooleanExtra("key_secondary_show_type", false)
        // Secondary launches replace the button text; otherwise the text from the layout stays.
        if (isSecondaryShow) {
            val btnGo = getCachedView(com.cylerix.android.videoeditor.R.id.tvGo) as TextView
            btnGo.setText(getString(com.cylerix.android.videoeditor.R.string.index_btn_gotit))
        }
        findViewById<View>(com.cylerix.android.videoeditor.R.id.tvGo).setOnClickListener {
            // The flag is written and committed before the result is set, so startIfNeeded skips
            // the guide next time; a secondary show sets the same flag when the button is tapped.
            ConfigMng.getInstance().putBoolean2(GuidePageActivity::class.java.name + "_" + showType, true)
            ConfigMng.getInstance().commit()
            setResult(Activity.RESULT_OK)
            finish()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(com.cylerix.android.videoeditor.R.layout.activity_autoedit_guide)
        applyDefaultStatusBar()
        setupViews()

        intent.getIntExtra("key_show_type", 1)
    }

    fun getBackgroundRes(): Int {
        return 3
    }

    /**
     * Created lazily on first lookup and kept for the life of the activity.
     */
    private var viewCache: HashMap<Int, View?>? = null

    // Looks up a view by id and keeps it for later calls
    fun getCachedView(resId: Int): View? {
        if (viewCache == null) {
            viewCache = HashMap()
        }
        var view = viewCache!![resId]
        // A missing id stores null, so that id is looked up again on every later call.
        if (view == null) {
            view = findViewById<View>(resId)
            viewCache!![resId] = view
        }
        return view
    }

}
