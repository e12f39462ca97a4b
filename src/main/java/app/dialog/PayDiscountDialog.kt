/*
 * Shows a bottom-anchored, non-cancelable discount offer for one PayItemInfo: a per-day price in
 * the title and a message with highlighted parts. The user's choice is reported to a PayListener.
 * show() saves the context in a companion field, which bindPrice() later uses to read string
 * resources, then sets the item and shows the dialog. The first show() runs onCreate, which finds
 * the views before binding. Any exception during setup makes show() return null instead of a
 * dialog.
 */
package app.dialog

import android.content.Context
import android.os.Bundle
import android.text.Html
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import app.R
import app.dialog2.AppDialog
import app.editor.log.DisplayUtil
import app.share.SafeParser
import com.cylerix.core.api.entities.PayItemInfo
import java.text.NumberFormat

class PayDiscountDialog(context: Context) : AppDialog(context, R.style.DialogStyle), View.OnClickListener {
    companion object {

        /**
         * Held in the companion, so it is shared by every instance and replaced on each show()
         * call. bindPrice() reads all of its strings through it.
         */
        private var appContext: Context? = null

        fun setAppContext(context: Context) {
            appContext = context
        }

        fun show(
            context: Context,
            info: PayItemInfo?,
        ): PayDiscountDialog? {
            try {
                setAppContext(context)
                val dialog = PayDiscountDialog(context)
                dialog.setItemInfo(info)
                dialog.setCancelable(false)
                dialog.setCanceledOnTouchOutside(false)
                dialog.show()
                val params = dialog.window?.attributes
                params?.width = WindowManager.LayoutParams.MATCH_PARENT
                params?.height = WindowManager.LayoutParams.WRAP_CONTENT
                dialog.window?.setGravity(Gravity.BOTTOM)
                dialog.window?.decorView?.setPadding(0, 0, 0, DisplayUtil.dpToPx(20f))
                dialog.window?.attributes = params
                return dialog
            } catch (e: Exception) {
                // Callers must handle null, which means construction, show() or the window setup
                // threw.
                return null
            }
        }
    }

    private var itemInfo: PayItemInfo? = null

    fun setItemInfo(info: PayItemInfo?) {
        itemInfo = info
    }

    private var priceView: TextView? = null
    private var descView: TextView? = null
    private var confirmView: TextView? = null

    fun bindPrice() {
        if (itemInfo != null) {
            val numberFormat = NumberFormat.getInstance()
            numberFormat.maximumFractionDigits = 2
            var p = ""
            // Price per day: 6-month plans over 180 days, weekly plans over 7
            itemInfo?.let {
                // Example: a weekly plan (monthType 0) priced "35" gives p = "5". Any monthType
                // other than 6 or 0 leaves p empty.
                if (it.monthType == 6) {
                    p = numberFormat.format(SafeParser.toFloat(it.price) / 180)
                } else if (it.monthType == 0) {
                    p = numberFormat.format(SafeParser.toFloat(it.price) / 7)
                }
            }
            // This writes afterPrice into the item object itself, so the item later passed to
            // onPay carries it too. dayPrice is that string with the price text replaced by p. For
            // example, currency "USD" and price "35" give "USD 35", which becomes "USD 5".
            itemInfo!!.afterPrice = (itemInfo!!.currency + " " + itemInfo?.price)
            val price = itemInfo?.price
            val afterPrice = itemInfo?.afterPrice
            val dayPrice = if (itemInfo != null && price != null && afterPrice != null) {
                afterPrice.replace(price, p)
            } else {
                null
            }
            // The same formatted string becomes the title and is then searched for in the message
            // below.
            val afterPriceString = appContext?.resources?.getString(R.string.afterPrice, dayPrice)
            priceView?.text = afterPriceString
            var dayPriceStr = ""
            itemInfo?.let {
                dayPriceStr = if (it.monthType == 6) {
                    appContext?.resources?.getString(R.string.pay_discount_6_txt, dayPrice).toString()
                } else if (it.monthType == 0) {
                    appContext?.resources?.getString(R.string.pay_discount_txt, dayPrice).toString()
                } else {
                    ""
                }
            }

            val afterPriceText = appContext?.resources?.getString(R.string.afterPriceTxt)
            val html1 = "<strong><font color=\"#ff3066\">$afterPriceString</font></strong>"
            val html2 = "<strong><font color=\"#ff3066\">$afterPriceText</font></strong>"
            // Each occurrence of the title string and of the afterPriceTxt string inside the
            // message is wrapped in bold, colored markup, which Html.fromHtml turns into styled
            // text. For a monthType other than 6 or 0 the message text is empty.
            val text = dayPriceStr.replace(afterPriceString!!, html1).replace(afterPriceText!!, html2)
            descView?.text = Html.fromHtml(text)
        }
    }

    fun initViews() {
        priceView = findViewById<TextView?>(R.id.tv_title)
        descView = findViewById<TextView?>(R.id.tv_message)
        confirmView = findViewById<TextView?>(R.id.btn_confirm)
        confirmView!!.setOnClickListener(this)

        findViewById<AppCompatImageView>(R.id.iv_close).setOnClickListener(this)
    }

    private var listener: PayListener? = null

    fun setListener(l: PayListener) {
        listener = l
    }

    /**
     * The dialog is dismissed before the listener is notified. With no listener set, a tap only
     * closes the dialog.
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.btn_confirm -> {
                dismiss()
                listener?.onPay(itemInfo)
            }

            R.id.iv_close -> {
                dismiss()
                listener?.onClose()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_pay_discount)
        initViews()
        bindPrice()
    }

    interface PayListener {
        fun onPay(itemInfo: PayItemInfo?)
        fun onClose()
    }
}
