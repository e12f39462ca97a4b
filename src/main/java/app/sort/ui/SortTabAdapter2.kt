/*
 * Supplies icon-only tab titles to a MagicIndicator CommonNavigator and tracks the selected index.
 * The initial icon style comes from selectedIndex, and the onEnter/onLeave hooks restyle it while
 * the tabs scroll. An entry with id "10000" shows its iconRes untouched. An entry with a non-empty
 * icon URL is greyed out when not selected. Any other entry with a non-zero iconRes is tinted.
 * Clicks go to the optional listener by index.
 */
package app.sort.ui

import android.content.Context
import android.graphics.ColorMatrix
import android.graphics.ColorMatrixColorFilter
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import androidx.core.content.ContextCompat
import app.ui.res.DrawableTints
import com.cylerix.R
import com.cylerix.core.module.ConfigService
import com.cylerix.model.ISortApi
import com.syvitia.imageshow.ImageShow
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.CommonPagerTitleView

/**
 * 素材库tab
 */
class SortTabAdapter2(var listener: OnItemClickListener?) : CommonNavigatorAdapter() {
    var titles: ArrayList<ISortApi> = arrayListOf()
        private set
    /**
     * One matrix is shared by all title views. Its saturation is set right before each filter is
     * built from it: 1 gives full colour, 0 gives greyscale.
     */
    val colorMatrix = ColorMatrix()
    var selectedIndex = -1
        private set

    /**
     * notifyDataSetChanged makes the navigator rebuild its title views, so the new selectedIndex
     * takes effect in their initial styling.
     */
    fun updateTitles(titles: ArrayList<ISortApi>, selectIndex: Int) {
        this.titles = titles
        selectedIndex = selectIndex
        notifyDataSetChanged()
    }

    override fun getCount(): Int {
        return titles?.size ?: 0
    }

    override fun getTitleView(context: Context, index: Int): IPagerTitleView? {
        val simplePagerTitleView = CommonPagerTitleView(context)
        val contentView: View = LayoutInflater.from(context).inflate(R.layout.item_tab_sort_store, null)
        val iconView = contentView.findViewById<ImageView>(R.id.title_img)
        val vipView = contentView.findViewById<ImageView>(R.id.ivVip)
        titles?.get(index)?.let {
            // The VIP badge shows only when payStatus is 2 and the tools config does not mark all
            // functions free.
            vipView.visibility = if (it.payStatus == 2 && !ConfigService.getInstance().toolsModule.isAllFuncFree) View.VISIBLE else View.GONE
        }
        if (titles?.get(index)?.id == "10000") {
            ImageShow.getInstance().loadDrawable(context, ContextCompat.getDrawable(context, titles[index].iconRes), iconView)
        } else if (!TextUtils.isEmpty(titles?.get(index)?.icon)) {
            ImageShow.getInstance().loadUrl(context, titles!![index].icon, iconView)
            if (index == selectedIndex) {
                colorMatrix.setSaturation(1f)
                iconView.colorFilter = ColorMatrixColorFilter(colorMatrix)
            } else {
                colorMatrix.setSaturation(0f)
                iconView.colorFilter = ColorMatrixColorFilter(colorMatrix)
            }
        } else if (titles?.get(index)?.iconRes != 0) {
            val drawable = if (index == selectedIndex) {
                DrawableTints.getTintedDrawable(context, titles?.get(index)!!.iconRes, R.color.c5)
            } else {
                DrawableTints.getTintedDrawable(context, titles?.get(index)!!.iconRes, R.color.t1)
            }
            ImageShow.getInstance().loadDrawable(context, drawable, iconView)
        }

        simplePagerTitleView.setContentView(contentView)
        simplePagerTitleView.setOnPagerTitleChangeListener(object : CommonPagerTitleView.OnPagerTitleChangeListener {
            override fun onSelected(index: Int, totalCount: Int) {}
            override fun onDeselected(index: Int, totalCount: Int) {}
            // Entering a tab clears any greyscale filter. For entries other than "10000" with a
            // non-zero iconRes, it also re-tints the icon with c5, the selected colour.
            override fun onEnter(index: Int, totalCount: Int, enterPercent: Float, leftToRight: Boolean) {
                if (titles?.get(index)?.id != "10000") {
                    if (titles?.get(index)?.iconRes != 0) {
                        DrawableTints.setImageResourceTinted(iconView, titles?.get(index)!!.iconRes, R.color.c5)
                    }
                }
                iconView.colorFilter = null
            }

            // Leaving a tab reverses onEnter using the same three-way choice as the initial draw.
            override fun onLeave(index: Int, totalCount: Int, leavePercent: Float, leftToRight: Boolean) {
                if (titles?.get(index)?.id == "10000") {
                    iconView.setImageResource(titles?.get(index)?.iconRes ?: 0)
                } else if (!TextUtils.isEmpty(titles?.get(index)?.icon)) {
                    colorMatrix.setSaturation(0f)
                    val colorFilter = ColorMatrixColorFilter(colorMatrix)
                    iconView.colorFilter = colorFilter
                } else if (titles?.get(index)?.iconRes != 0) {
                    DrawableTints.setImageResourceTinted(iconView, titles?.get(index)!!.iconRes, R.color.t1)
                }
            }
        })
        simplePagerTitleView.setOnClickListener {
            listener?.onClick(index)
        }
        return simplePagerTitleView
    }

    /**
     * Returning null means no indicator is drawn, so selection shows only through icon styling.
     */
    override fun getIndicator(context: Context): IPagerIndicator? {
        return null
    }

    /**
     * Moves selectedIndex to the first entry with a matching id but does not refresh, so existing
     * views keep their styling until rebuilt. A null or empty id, or no match, leaves the
     * selection unchanged.
     */
    fun selectById(id: String?) {
        if (TextUtils.isEmpty(id)) return
        titles?.forEachIndexed { index, data ->
            if (id == data.id) {
                selectedIndex = index
                return
            }
        }
    }

    interface OnItemClickListener {
        fun onClick(position: Int)
    }
}
