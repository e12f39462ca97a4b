/*
 * Shows one sign-in item: its reward points, a day label and a background chosen from the item's
 * signed state and index. bindSignItem is the entry point; it applies setSignStatus for color,
 * visibility and background, then updateDayText for the point value and the label. A null item
 * leaves the view as it was.
 */
package com.cylerix.videoeditor.ui.benefits.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.content.res.AppCompatResources
import androidx.constraintlayout.widget.ConstraintLayout
import com.cylerix.android.videoeditor.R
import com.cylerix.core.module.benefit.bean.SignInfo

class SignItemView : ConstraintLayout {

    constructor(context: Context) : super(context) {
        inflateLayout(context)
    }

    constructor(context: Context, attrSet: AttributeSet?) : super(context, attrSet) {
        inflateLayout(context)
    }

    constructor(context: Context, attrSet: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrSet,
        defStyleAttr
    ) {
        inflateLayout(context)
    }

    fun inflateLayout(context: Context) {
        inflate(context, R.layout.sign_item_view_layout, this)
    }

    /**
     * Writes the reward first, then picks either the today string or a per-day string looked up by
     * index.
     */
    fun updateDayText(signInfo: SignInfo.SignListItem, today: Boolean) {
        setBenefitPointValue(signInfo.reward)
        var dayText: String
        if (today) {
            dayText =
                context.getString(com.cylerix.R.string.gift_txt_today)
        } else {
            // Builds the resource name from the index, e.g. index 3 looks up a string named
            // gift_txt_day3; getIdentifier returns 0 when no such string exists, and getString(0)
            // then throws Resources.NotFoundException.
            var dayStringId = context.resources.getIdentifier(
                "gift_txt_day${signInfo.index}",
                "string",
                context.packageName
            )
            // The found string is formatted with the same index, so for index 3 its placeholder is
            // filled with 3.
            dayText = context.getString(dayStringId).format(signInfo.index)
        }
        findViewById<TextView>(R.id.tv_benefit_sign_day_text_hint).text = dayText
    }

    fun bindSignItem(signInfo: SignInfo.SignListItem?, today: Boolean) {
        signInfo?.also {
            // Status and text touch separate properties of the views, so their order does not
            // change the result.
            setSignStatus(it)
            updateDayText(it, today)
        }
    }

    fun setBenefitPointValue(point: Int) {
        findViewById<TextView>(R.id.tv_benefit_point_value).text = point.toString()
    }

    /**
     * Chooses one of three looks: signed items show white points on the signed background, an
     * unsigned index 7 hides the points behind the last-day background, and other unsigned items
     * use the pc6 color with the normal item background.
     */
    fun setSignStatus(sign: SignInfo.SignListItem) {
        if (sign.isSigned) {
            // Visibility is set back to VISIBLE here because the index 7 branch makes it
            // INVISIBLE.
            findViewById<TextView>(R.id.tv_benefit_point_value).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_benefit_point_value).setTextColor(
                context.resources.getColor(
                    R.color.white
                )
            )
            findViewById<ImageView>(R.id.iv_benefit_sign_bg).setImageDrawable(
                AppCompatResources.getDrawable(
                    this.context,
                    R.drawable.svg_benefit_signed_bg
                )
            )
        } else {
            //day7
            if (sign.index == 7) {
                findViewById<TextView>(R.id.tv_benefit_point_value).visibility = View.INVISIBLE
                findViewById<ImageView>(R.id.iv_benefit_sign_bg).setImageDrawable(
                    AppCompatResources.getDrawable(
                        this.context,
                        R.drawable.svg_benefit_last_sign_bg
                    )
                )
            } else {
                findViewById<TextView>(R.id.tv_benefit_point_value).setTextColor(
                    this.context.resources.getColor(
                        com.cylerix.R.color.pc6
                    )
                )
                findViewById<ImageView>(R.id.iv_benefit_sign_bg).setImageDrawable(
                    AppCompatResources.getDrawable(
                        this.context,
                        R.drawable.svg_benefit_sign_info_item_bg
                    )
                )
            }
        }
    }
}
