/*
 * Drives a looping banner pager in which every item view is built once, at construction, one view
 * per banner entry, and kept in a cache array. While that cache is non-empty the pager is told
 * there are Integer.MAX_VALUE pages, and each requested page is mapped back onto a cached view by
 * modulo. Each view loads its entry's image through ImageShow, with a listener that writes the
 * caption again once the bitmap is ready. Taps on the image report the entry's index to the click
 * listener. destroyItem does nothing, so instantiateItem detaches a cached view from any earlier
 * parent before adding it.
 */
package com.cylerix.videoeditor.ui.main.adapter

import android.content.Context
import android.graphics.Bitmap
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.viewpager.widget.PagerAdapter
import app.editor.log.DisplayUtil
import app.log.ViewIds
import com.cylerix.android.videoeditor.R
import com.cylerix.core.api.entities.BannerEntities
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.syvitia.imageshow.ImageShow

class HomeBannerAdapter(private val context: Context, private val data: ArrayList<BannerEntities.Entities>, private val clickListener: HomeBannerClickListener) : PagerAdapter() {

    /**
     * Starts empty so getCount reports 0 until populateViews fills it; slot i holds the view for
     * data[i].
     */
    private var views = arrayOfNulls<View>(0)

    init {
        // Views are built only here, so data must be complete when the adapter is constructed;
        // nothing in this class rebuilds them later.
        populateViews()
    }

    private fun createItemView(position: Int): View? {
        val itemView = View.inflate(context, R.layout.item_banner, null)
        val tvContent = itemView.findViewById<TextView>(ViewIds.ivContent)
        val lp = tvContent.layoutParams as RelativeLayout.LayoutParams
        // The end margin grows with the entry count: with 5 entries it is dpToPx(30) + dpToPx(38)
        // + dpToPx(10), about 78dp, while three or fewer entries keep 14dp.
        if (data.size <= 3) {
            lp.marginEnd = DisplayUtil.dpToPx(14f)
        } else {
            lp.marginEnd = DisplayUtil.dpToPx(data.size * 6f) + DisplayUtil.dpToPx(38f) + DisplayUtil.dpToPx(data.size * 2f)
        }
        lp.marginStart = DisplayUtil.dpToPx(14f)
        val entities = data[position]
        ImageShow.getInstance().loadBitmapCallback(context, entities.images, itemView.findViewById(ViewIds.ivImage), BannerImageListener(itemView, entities))

        tvContent.text = entities.content
        // The position passed on is the real index, from 0 to data.size - 1, never the looping
        // pager page.
        itemView.findViewById<ImageView>(ViewIds.ivImage).setOnClickListener {
            clickListener.onBannerClick(position)
        }
        return itemView
    }

    class BannerImageListener(val view: View, private val entities: BannerEntities.Entities?) : RequestListener<Bitmap> {
        override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Bitmap>?, isFirstResource: Boolean): Boolean {
            // Returning false leaves Glide's normal failure handling in place.
            return false
        }

        override fun onResourceReady(resource: Bitmap?, model: Any?, target: Target<Bitmap>?, dataSource: DataSource?, isFirstResource: Boolean): Boolean {
            view.findViewById<TextView>(ViewIds.ivContent).also {
                it.text = entities?.content
            }
            return false
        }
    }

    private fun populateViews() {
        views = arrayOfNulls<View>(data.size)
        for (i in views.indices) {
            val itemView = createItemView(i)
            views[i] = itemView
        }
    }

    // The pager reports an endless count; positions wrap onto the cached views
    private fun getRealPosition(position: Int): Int {
        // With 4 cached views, page 10 maps to view 2 and page 3 maps to view 3.
        return position % views.size
    }

    override fun getCount(): Int {
        // The empty check also keeps getRealPosition from taking a modulo by zero.
        return if (views.isEmpty()) 0 else Integer.MAX_VALUE
    }

    override fun isViewFromObject(view: View, `object`: Any): Boolean {
        return view == `object`
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val imgPos = getRealPosition(position)
        var view: View? = views[imgPos]
        if (view == null) {
            view = createItemView(imgPos)
        } else {
            // A view can have only one parent, and one cached view can be asked for by several
            // pages, so it is detached first; otherwise addView throws IllegalStateException.
            if (null != view.parent) {
                val parent = view.parent as ViewGroup
                parent?.removeView(view)
            }
            container.addView(view)
        }

        // The returned view is the key that isViewFromObject compares against.
        return view!!
    }

    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {

    }

    interface HomeBannerClickListener {
        fun onBannerClick(position: Int)
    }
}
