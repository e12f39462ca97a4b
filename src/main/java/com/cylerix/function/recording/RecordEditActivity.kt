/*
 * Lets the user edit a text in one full-screen field and hands it back to the caller. start opens
 * it for a result, passing the text and a font size as extras. onCreate builds the views before
 * applying those extras, so the hint is set first and any passed text then fills the field.
 * Whether the user saves, goes back or the screen only pauses, the current text is set as an OK
 * result under result_edit_record, so every way out returns the latest text.
 */
package com.cylerix.function.recording

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.widget.EditText
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView

import app.editor.log.KeyboardUtils
import app.ui.lifecycle.LifecycleListener
import com.cylerix.R
import com.cylerix.common.base.ui.BaseActivity
import com.cylerix.core.agent.AgentEvent

class RecordEditActivity : BaseActivity<LifecycleListener>() {
    override fun isNotchSupported(): Boolean = false

    private fun applyIntentExtras() {
        // Falls back to 15 when the caller passes no size; setTextSize with a float treats the
        // value as scaled pixels.
        val intentExtraEditSize: Int = intent.getIntExtra("intent_extra_edit_size", 15)
        findViewById<EditText>(R.id.etRecord).setTextSize(intentExtraEditSize.toFloat())
        val intentExtraEditRecord: String? = intent.getStringExtra("intent_extra_edit_record")
        if (!TextUtils.isEmpty(intentExtraEditRecord)) {
            findViewById<EditText>(R.id.etRecord).setText(intentExtraEditRecord)
            // Puts the cursor after the last character. The null fallback only satisfies the type,
            // since null or empty text never reaches this branch.
            findViewById<EditText>(R.id.etRecord)
                .setSelection(intentExtraEditRecord?.length ?: 0)
        }
    }

    private fun setupViews() {
        findViewById<AppCompatImageView>(R.id.ivClose).setOnClickListener { onBackPressed() }
        val separator = "\n"
        val hint = getString(R.string.teleprompter_txt_tips2) + separator + getString(R.string.teleprompter_txt_tips3)
        findViewById<EditText>(R.id.etRecord).setHint(hint)
        val btnSave: TextView = findViewById<TextView>(R.id.btnSave)
        btnSave.setOnClickListener { v ->
            AgentEvent.report("teleprompter_edit_save")
            setResult(
                Activity.RESULT_OK,
                Intent().putExtra(
                    "result_edit_record",
                    findViewById<EditText>(R.id.etRecord).text.toString()
                )
            )
            finish()
        }
        val etRecord: EditText = findViewById<EditText>(R.id.etRecord)
        // The keyboard request and focus run 500 ms after the views are set up, not immediately.
        etRecord.postDelayed({
            KeyboardUtils.showSoftInput(findViewById<EditText>(R.id.etRecord))
            findViewById<EditText>(R.id.etRecord).requestFocus()
        }, 500)
    }

    override fun onBackPressed() {
        setResult(
            Activity.RESULT_OK,
            Intent().putExtra(
                "result_edit_record",
                findViewById<EditText>(R.id.etRecord).text.toString()
            )
        )
        super.onBackPressed()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_record_edit)
        setupViews()
        applyIntentExtras()
    }

    override fun onPause() {
        super.onPause()
        // Refreshing the result on each pause means any later finish still returns the text as it
        // stood at that pause.
        setResult(
            Activity.RESULT_OK,
            Intent().putExtra(
                "result_edit_record",
                findViewById<EditText>(R.id.etRecord).text.toString()
            )
        )
    }

    companion object {
        fun start(context: Context, strEdit: String, editSize: Int, requestCode: Int) {
            // The context must be an Activity: it is cast to one to start for a result and to set
            // the fade transition, and any other context throws ClassCastException.
            val intent: Intent = Intent(context, RecordEditActivity::class.java)
            intent.putExtra("intent_extra_edit_record", strEdit)
            intent.putExtra("intent_extra_edit_size", editSize)
            (context as Activity).startActivityForResult(intent, requestCode)
            context.overridePendingTransition(R.anim.alpha_in, R.anim.alpha_out)
        }
    }
}
