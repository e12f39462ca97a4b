/*
 * Rules screen whose text is built from four tools-config values, each divided by 60. It returns
 * RESULT_OK only when the go button is tapped. Both start and finish apply the same alpha fade
 * transition.
 */
package com.cylerix.videoeditor.ui.pay

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import app.ui.lifecycle.LifecycleListener
import app.share.SafeParser
import com.cylerix.android.videoeditor.R
import com.cylerix.common.base.ui.BaseActivity
import com.cylerix.core.module.ConfigService

class PayConsumeRuleActivity: BaseActivity<LifecycleListener>() {
    companion object {
        /**
         * The context must be an Activity; any other kind fails the cast after the activity has
         * already been launched.
         */
        fun start(context: Context) {
            context.startActivity(Intent(context, PayConsumeRuleActivity::class.java))
            (context as Activity).overridePendingTransition(R.anim.alpha_in, R.anim.alpha_out)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_payconsume_guide)
        setupViews()
    }

    fun setupViews() {
        findViewById<View>(R.id.tvGo).setOnClickListener {
            // Other exits, such as back, keep the default RESULT_CANCELED.
            setResult(Activity.RESULT_OK)
            finish()
        }
        val tv = findViewById<TextView>(R.id.tvRole)
        // Each value is parsed with SafeParser.toInt and integer-divided by 60, so "150" becomes
        // 2. The results fill the format arguments in week, month, half-year and year order.
        tv.text = resources.getString(com.cylerix.R.string.speech_txt_rule,
            (SafeParser.toInt(ConfigService.getInstance().toolsModule.config.giveSoundTextWeek)/60).toString(),
            (SafeParser.toInt(ConfigService.getInstance().toolsModule.config.giveSoundTextMonth)/60).toString(),
            (SafeParser.toInt(ConfigService.getInstance().toolsModule.config.giveSoundTextHalfYear)/60).toString(),
            (SafeParser.toInt(ConfigService.getInstance().toolsModule.config.giveSoundTextYear)/60).toString())
    }
    /**
     * Overriding finish makes every exit, including the tvGo click, play the fade.
     */
    override fun finish() {
        super.finish()
        overridePendingTransition(R.anim.alpha_in, R.anim.alpha_out)
    }
}
