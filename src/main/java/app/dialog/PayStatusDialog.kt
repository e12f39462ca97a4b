/*
 * Shows a centered, non-cancelable dialog for a purchase status code and hands that code back to a
 * StatusListener when either button is tapped. show() records the code with bindData() before
 * calling show(), because the first show() runs onCreate, which finds the views and lets
 * updateStatus() pick texts and visibility. The context given to show() is kept in a companion
 * field shared by all instances and used to read the message strings. Setup exceptions are
 * swallowed, so show() returns a dialog even when it is not on screen.
 */
package app.dialog

import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import app.R
import app.dialog2.AppDialog
import app.editor.log.UiLogger
import app.payment.PurchaseManager

class PayStatusDialog(context: Context) : AppDialog(context, R.style.DialogStyle), View.OnClickListener {

    companion object {

        private var appContext: Context? = null

        fun setAppContext(context: Context) {
            appContext = context
        }

        fun show(
            context: Context,
            status: Int,
        ): PayStatusDialog {
            setAppContext(context)
            val dialog = PayStatusDialog(context)
            try {
                dialog.bindData(status)
                dialog.setCancelable(false)
                dialog.setCanceledOnTouchOutside(false)
                dialog.show()
                val params = dialog.window?.attributes
                params?.width = WindowManager.LayoutParams.MATCH_PARENT
                params?.height = WindowManager.LayoutParams.WRAP_CONTENT
                dialog.window?.setGravity(Gravity.CENTER)
                dialog.window?.attributes = params
            } catch (e: Exception) {
                // the dialog is returned even if it could not be shown
            }
            return dialog
        }

    }

    /**
     * Stays -1 until bindData() runs. A code matching none of the PurchaseManager codes leaves the
     * layout's default texts and visibility.
     */
    private var status: Int = -1

    fun bindData(status: Int) {
        this.status = status
    }


    private var titleView: TextView? = null
    private var messageView: TextView? = null
    private var confirmView: TextView? = null
    private var cancelView: TextView? = null
    private var imageView: ImageView? = null

    /**
     * Verification and initialization errors show the title and cancel button, hide the status
     * image and log the message text. Related properties, purchase record and network error show
     * the image and hide the title and cancel button, leaving only confirm. The !! accesses
     * require initViews() to have run and appContext to be set, as show() and onCreate arrange.
     */
    fun updateStatus() {
        if (status == PurchaseManager.codeVerifyError || status == PurchaseManager.codeVerifyFailed) {
            titleView!!.visibility = View.VISIBLE
            cancelView!!.visibility = View.VISIBLE
            imageView!!.visibility = View.GONE
            messageView!!.text = appContext!!.resources.getString(R.string.DATA_VERIFICATION_FAILED)
            UiLogger.logError(messageView!!.text.toString())
            reset()
        } else if (status == PurchaseManager.codeInitError) {
            titleView!!.visibility = View.VISIBLE
            cancelView!!.visibility = View.VISIBLE
            imageView!!.visibility = View.GONE
            messageView!!.text = appContext!!.resources.getString(R.string.PROPERTIES_INITIALIZATION_EXCEPTION)
            UiLogger.logError(messageView!!.text.toString())
            reset()
        } else if (status == PurchaseManager.codeRelatedProperties) {
            titleView!!.visibility = View.GONE
            cancelView!!.visibility = View.GONE
            imageView!!.visibility = View.VISIBLE
            messageView!!.text = appContext!!.resources.getString(R.string.RELATED_PROPERTIES)
        } else if (status == PurchaseManager.codePurchaseRecord) {
            titleView!!.visibility = View.GONE
            cancelView!!.visibility = View.GONE
            imageView!!.visibility = View.VISIBLE
            messageView!!.text = appContext!!.resources.getString(R.string.PURCHASE_RECORD)
        } else if (status == PurchaseManager.codeNetworkError) {
            titleView!!.visibility = View.GONE
            cancelView!!.visibility = View.GONE
            imageView!!.visibility = View.VISIBLE
            messageView!!.text = appContext!!.resources.getString(R.string.NETWOR_ERROR)
        }
    }

    fun initViews() {
        titleView = findViewById<TextView?>(R.id.tv_title)
        messageView = findViewById<TextView?>(R.id.tv_message)
        confirmView = findViewById<TextView?>(R.id.btn_confirm)
        cancelView = findViewById<TextView?>(R.id.btn_cancel)
        titleView = findViewById<TextView?>(R.id.tv_title)
        imageView = findViewById<ImageView?>(R.id.iv_status)


        confirmView!!.setOnClickListener(this)
        cancelView!!.setOnClickListener(this)
    }

    fun reset() {

    }

    private var listener: StatusListener? = null

    fun setListener(l: StatusListener) {
        listener = l
    }

    /**
     * Both buttons dismiss first and then pass the stored status to the listener, so one listener
     * can react to each code differently.
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.btn_confirm -> {
                dismiss()
                listener?.onConfirm(status)
            }

            R.id.btn_cancel -> {
                dismiss()
                listener?.onCancel(status)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_pay_status)
        initViews()
        updateStatus()
    }


    interface StatusListener {
        fun onConfirm(status: Int)
        fun onCancel(status: Int)
    }
}
