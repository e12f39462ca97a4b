/*
 * Shows a centered, non-cancelable purchase dialog for one PayItemInfo, with its price and
 * currency, and reports the user's choice to a PayListener. The first show() runs onCreate, which
 * inflates the layout, finds the views in initViews() and then fills them in bindPrice(). For that
 * reason the item must be set before show(), and the views must exist before binding.
 */
package app.dialog

import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import app.R
import app.dialog2.AppDialog
import app.editor.log.DisplayUtil
import com.cylerix.core.api.entities.PayItemInfo
import java.text.NumberFormat

class PayDialog(context: Context) : AppDialog(context, R.style.DialogStyle), View.OnClickListener {
    companion object {
        fun prepare(context: Context) {

        }

        /**
         * Back press and outside taps are both disabled, so the dialog closes only through its
         * buttons or a dismiss by the caller. The window's width, height, gravity and bottom
         * padding are changed after show(). The edited attributes are then assigned back to the
         * window so the new size takes effect.
         */
        fun show(context: Context, info: PayItemInfo?): PayDialog {
            prepare(context)
            val dialog = PayDialog(context)
            dialog.setItemInfo(info)
            dialog.setCancelable(false)
            dialog.setCanceledOnTouchOutside(false)
            dialog.show()
            var params = dialog.window?.attributes
            params?.width = WindowManager.LayoutParams.MATCH_PARENT
            params?.height = WindowManager.LayoutParams.WRAP_CONTENT
            dialog.window?.setGravity(Gravity.CENTER)
            dialog.window?.decorView?.setPadding(0, 0, 0, DisplayUtil.dpToPx(20f))
            dialog.window?.attributes = params
            return dialog
        }
    }

    private var itemInfo: PayItemInfo? = null

    fun setItemInfo(info: PayItemInfo?) {
        itemInfo = info
    }

    private var currencyView: TextView? = null
    private var priceView: TextView? = null
    private var confirmView: TextView? = null

    fun bindPrice() {
        itemInfo?.let {
            try {
                val numberFormat = NumberFormat.getInstance()
                numberFormat.maximumFractionDigits = 2
                // Parsing uses the default locale's number format, and a price it can't read
                // throws into the catch below. Example: price "10" gives total 10 and current 10 −
                // 10 × 0.7 = 3.0, which is shown as "3" with at most two fraction digits.
                val total = numberFormat.parse(it.price).toFloat()
                // Shown price: full price minus 70% of it
                val current = total - numberFormat.parse(itemInfo?.price)
                    .toFloat() * 0.7
                priceView?.text = numberFormat.format(current)
                currencyView?.text = itemInfo?.googleCurrency
            } catch (e: Exception) {
                // price could not be parsed; the views keep their text
            }
        }
    }

    fun initViews() {
        currencyView = findViewById<TextView?>(R.id.tv_currency)
        priceView = findViewById<TextView?>(R.id.tv_title)
        confirmView = findViewById<TextView?>(R.id.btn_confirm)
        confirmView!!.setOnClickListener(this)

        findViewById<AppCompatImageView>(R.id.iv_close).setOnClickListener(this)
    }

    private var listener: PayListener? = null

    fun setListener(l: PayListener) {
        listener = l
    }

    /**
     * The dialog is dismissed before the listener runs. onPay receives the same item reference
     * that was given to show(), and with no listener set a tap only closes the dialog.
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
        setContentView(R.layout.dialog_pay)
        initViews()
        bindPrice()
    }

    interface PayListener {
        fun onPay(itemInfo: PayItemInfo?)
        fun onClose()
    }
}
