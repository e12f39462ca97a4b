/*
 * Hosts a web tutorial page, whose address is read from ConfigMng, inside a BaseAgentWebActivity
 * and closes with an OK result when the user taps the go button. The overridden getters give the
 * base class its indicator colour and height, the parent view for the web content and the URL.
 */
package com.cylerix.videoeditor.ui.main.autoedit

import android.app.Activity
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import com.cylerix.common.browse.base.BaseAgentWebActivity
import com.cylerix.core.agent.AgentEvent
import com.cylerix.core.utils.ConfigMng
import com.syvitia.video.premiere.R
import app.share.ShareUtils

class AutoEditGuideActivity : BaseAgentWebActivity() {

    override fun getIndicatorColor(): Int {
        return ShareUtils.getThemeColor(this, com.cylerix.R.attr.attr_c4)
    }

    override fun getIndicatorHeight(): Int {
        return 3
    }

    /**
     * The fade animations are set after super.finish() so they replace the default close
     * transition, including when the go button closes the screen.
     */
    override fun finish() {
        super.finish()
        overridePendingTransition(
            com.cylerix.android.videoeditor.R.anim.alpha_in,
            com.cylerix.android.videoeditor.R.anim.alpha_out
        )
    }

    override fun getAgentWebParent(): ViewGroup {
        return findViewById<View>(R.id.container) as ViewGroup
    }

    override fun getUrl(): String {
        // Returns an empty string when the config has no key_ai_tutorial_url entry.
        return ConfigMng.getInstance().getString("key_ai_tutorial_url", "")
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(com.cylerix.android.videoeditor.R.layout.activity_autoedit_guide)
        // Must run after setContentView, because bindGoButton looks up tvGo in the inflated
        // layout.
        bindGoButton()
    }

    /**
     * Reports auto_faq_show each time it runs; the click sets RESULT_OK before finish() so the
     * calling screen receives that result.
     */
    fun bindGoButton() {
        AgentEvent.report("auto_faq_show")
        findViewById<View>(com.cylerix.android.videoeditor.R.id.tvGo).setOnClickListener {
            setResult(Activity.RESULT_OK)
            finish()
        }
    }

}
