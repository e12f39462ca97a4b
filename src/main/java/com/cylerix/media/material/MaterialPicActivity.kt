/*
 * Shows one material image at a size that fits the screen, and tells the caller whether the user
 * chose to add it. start packs the path, size and cover into extras and launches with
 * startActivityForResult. initViews reads the extras back, sizes the container, loads the bitmap
 * through ImageShow and wires the two buttons. Add returns RESULT_OK with key_has_select set to
 * true. Close finishes without setting a result, so the caller gets Android's default cancel
 * result.
 */
package com.cylerix.media.material

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.ViewGroup

import com.cylerix.R
import com.cylerix.common.base.ui.BaseActivity
import com.syvitia.imageshow.ImageShow

import app.ui.lifecycle.LifecycleListener
import app.editor.log.DisplayUtil

import kotlinx.android.synthetic.main.activity_material_pic.*

class MaterialPicActivity : BaseActivity<LifecycleListener>() {

    companion object {
        /**
         * context must be an Activity, because it is cast to one to start the screen for a result.
         */
        fun start(
                context: Context,
                filePath: String,
                width: Int,
                height: Int,
                cover: String,
                requestCode: Int){
            val intent = Intent(context, MaterialPicActivity::class.java)
            intent.putExtra("key_file_path", filePath)
            intent.putExtra("key_width", width)
            intent.putExtra("key_height", height)
            intent.putExtra("key_cover", cover)
            (context as Activity).startActivityForResult(intent, requestCode)
        }
    }

    /**
     * 路径
     */
    private var filePath: String? = null
    /**
     * 宽
     */
    private var width: Int = 0
    /**
     * 高
     */
    private var height: Int = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_material_pic)
        initViews()
    }

    private fun initViews() {
        filePath = intent.getStringExtra("key_file_path")
        intent.getStringExtra("key_cover")
        // A missing width or height reads as 0, which makes updateLayoutSize keep the layout's own
        // size.
        width = intent.getIntExtra("key_width", 0)
        height = intent.getIntExtra("key_height", 0)
        // UI
        updateLayoutSize()
        ImageShow.getInstance().loadBitmap(this, filePath, ivPic)
        // 事件
        ivClose.setOnClickListener { finish() }
        // This is the only path that sets a positive result.
        tvAdd.setOnClickListener {
            setResult(Activity.RESULT_OK, Intent().putExtra("key_has_select", true))
            finish()
        }
    }

    /**
     * 大小
     */
    private fun updateLayoutSize() {
        // This guard also keeps the divisions below from dividing by zero.
        if (height == 0 || width == 0) {
            return
        }
        // The new size is written into the container's existing layout params object.
        val medLayoutParams: ViewGroup.MarginLayoutParams = flVideo.layoutParams as ViewGroup.MarginLayoutParams
        // 屏幕区域
        val margin = DisplayUtil.dpToPx(24F)
        // The space available is the screen width minus 24 dp on each side, and 75% of the screen
        // height minus 75 dp.
        val wScreen = DisplayUtil.getScreenWidth() - margin * 2
        val hScreen = (DisplayUtil.getScreenHeight() * 0.75).toInt() - DisplayUtil.dpToPx(75F)
        // For a wide image the box is filled by width unless that height overflows. E.g. a
        // 1000x1200 box and a 1600x900 image give 1000*900/1600 = 562 (integer division), so the
        // size is 1000x562.
        if (width > height) {
            //宽>高
            if (wScreen * height / width > hScreen) {
                //大于算出来的值则以高为准
                medLayoutParams.height = hScreen
                medLayoutParams.width = hScreen * width / height
            } else {
                medLayoutParams.width = wScreen
                medLayoutParams.height = wScreen * height / width
            }
        } else {
            //高>宽
            if (hScreen * width / height > wScreen) {
                //大于算出来的值则以宽为准
                medLayoutParams.width = wScreen
                medLayoutParams.height = wScreen * height / width
            } else {
                medLayoutParams.width = hScreen * width / height
                medLayoutParams.height = hScreen
            }
        }
    }
}
