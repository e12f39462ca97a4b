/*
 * Shows an app update prompt. Its data has to be passed through setData before the first show(),
 * because onCreate binds the views and immediately writes the content and the forced or optional
 * behaviour into them. A forced update hides the later button and cannot be dismissed with back or
 * an outside touch; an optional one can. The update-now button passes both links to MarketUtils
 * and leaves the dialog open. The later button dismisses the dialog and stores the version number
 * in ConfigMng.
 */
package app.dialog4

import android.content.Context
import android.os.Bundle
import android.text.method.ScrollingMovementMethod
import android.view.Gravity
import android.view.View
import android.widget.TextView

import com.cylerix.R
import com.cylerix.core.utils.ConfigMng

import app.dialog2.AppDialog
import app.share.MarketUtils
import app.editor.log.DisplayUtil

/**
 *  升级表
 */
class UpdateDialog(context: Context) : AppDialog(context, R.style.CommonDialogStyle), View.OnClickListener {

    /**
     * Read by updateViews: true makes the dialog non-cancelable and hides the later button.
     */
    var forced = false
    /**
     * Stored under key_update_version when the user chooses later.
     */
    var versionNumber = ""
    var contentText = ""
    var updateUrl = ""
    var webUrl = ""
    var contentView: TextView? = null
    var updateNowButton: TextView? = null
    var updateLaterButton: TextView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(com.cylerix.android.videoeditor.R.layout.dialog_update)
        bindViews()
        updateViews()
    }

    fun setData(forced: Boolean, number: String, content: String, updateUrl: String, webUrl: String) {
        this.forced = forced
        this.versionNumber = number
        this.contentText = content
        this.updateUrl = updateUrl
        this.webUrl = webUrl
    }

    fun updateViews() {
        contentView!!.text = contentText
        if (forced) {
            setCancelable(false)
            setCanceledOnTouchOutside(false)
            updateLaterButton!!.visibility = View.GONE
        } else {
            setCancelable(true)
            setCanceledOnTouchOutside(true)
            updateLaterButton!!.visibility = View.VISIBLE
        }
    }

    private fun bindViews() {
        contentView = findViewById(com.cylerix.android.videoeditor.R.id.updateContent)
        // The scrolling movement method lets long update notes scroll inside the text view.
        contentView!!.movementMethod = ScrollingMovementMethod.getInstance()
        updateNowButton = findViewById(com.cylerix.android.videoeditor.R.id.btnUpdateNow)
        updateLaterButton = findViewById(com.cylerix.android.videoeditor.R.id.btnUpdateLater)
        updateNowButton!!.setOnClickListener(this)
        updateLaterButton!!.setOnClickListener(this)
    }

    override fun onClick(view: View) {
        when (view.id) {
            com.cylerix.android.videoeditor.R.id.btnUpdateNow -> {
                // The dialog is not dismissed here, so the prompt stays on screen after the links
                // are handed over.
                MarketUtils.openUpdateLink(context, 0, updateUrl, webUrl)
            }
            com.cylerix.android.videoeditor.R.id.btnUpdateLater -> {
                dismiss()
                // Records the postponed version under key_update_version, followed by apply() on
                // the same instance.
                ConfigMng.getInstance().putString("key_update_version", versionNumber)
                ConfigMng.getInstance().apply()
            }
        }
    }

    companion object Factory {
        /**
         * Holds the application context from the most recent show() call; onClick passes the
         * dialog's own context.
         */
        private var appContext: Context? = null

        /**
         * 创建并显示升级弹窗
         */
        fun show(context: Context, forced: Boolean, number: String, content: String, updateUrl: String, webUrl: String): UpdateDialog {
            appContext = context.applicationContext
            val dialog = UpdateDialog(context)
            // setData has to come before show(), since the first show() runs onCreate, which calls
            // updateViews with these values.
            dialog.setData(forced, number, content, updateUrl, webUrl)
            dialog.show()
            // After show(), the window gets full width (-1, MATCH_PARENT) and wrap-content height
            // (-2), and it is anchored at the bottom with 20 dp of bottom padding on the decor
            // view.
            val window = dialog.window
            val layoutParams = window?.attributes
            layoutParams?.width = (-1).toInt()
            layoutParams?.height = (-2).toInt()
            window?.setGravity(Gravity.BOTTOM)
            window?.decorView?.setPadding(0, 0, 0, DisplayUtil.dpToPx(20f))
            window?.attributes = layoutParams
            return dialog
        }
    }

}
