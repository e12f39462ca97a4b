/*
 * Previews one picture inside a frame sized to fit the screen and lets the user close it or
 * confirm it. Width and height come from the launching intent, and when both are non-zero
 * adjustVideoSize fits the frame into the screen width minus 24 dp margins on each side and 75% of
 * the screen height minus 75 dp. Tapping Add returns RESULT_OK with key_has_select set to true.
 */
package com.pelvovik.media

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import app.common.base.mvp.presenter.BasePresenter
import app.tools.util.DensityUtils
import com.cylerix.common.base.ui.BaseActivity
import com.syvitia.imageshow.GlideImageView
import com.syvitia.imageshow.ImageShow
import com.pelvovik.R

class MaterialPicActivity : BaseActivity<BasePresenter>() {
    companion object {
        /**
         * 传递参数
         */
        fun start(context: Context, filePath: String, width: Int, height: Int, cover: String, requestCode: Int) {
            val intent = Intent(context, MaterialPicActivity::class.java).apply {
                putExtra("key_file_path", filePath)
                putExtra("key_width", width)
                putExtra("key_height", height)
                putExtra("key_cover", cover)
            }
            (context as Activity).startActivityForResult(intent, requestCode)
        }
    }

    private var filePath: String? = null
    private var videoWidth = 0
    private var videoHeight = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_material_pic)
        initViews()
    }

    private fun initViews() {
        filePath = intent.getStringExtra("key_file_path")
        intent.getStringExtra("key_cover")
        videoWidth = intent.getIntExtra("key_width", 0)
        videoHeight = intent.getIntExtra("key_height", 0)
        adjustVideoSize()
        ImageShow.getInstance().displayImage(this, filePath, findViewById<GlideImageView>(R.id.ivPic))
        findViewById<AppCompatImageView>(R.id.ivClose).setOnClickListener {
            finish()
        }
        findViewById<TextView>(R.id.tvAdd).setOnClickListener {
            setResult(RESULT_OK, Intent().putExtra("key_has_select", true))
            finish()
        }
    }

    /**
     * Runs from onCreate before the first layout, so the changed params take effect without
     * requesting a layout. On a 1080×1920 px screen at density 3, maxWidth is 936 and maxHeight is
     * 1440 − 225 = 1215. A 1920×1080 source gives 936×526, and a 1080×1920 source gives 683×1215.
     * Square sources take the height-first branch, and a zero width or height leaves the layout
     * size unchanged.
     */
    private fun adjustVideoSize() {
        if (videoHeight != 0 && videoWidth != 0) {
            var adjustWidth = 0
            var adjustHeight = 0

            val params = findViewById<FrameLayout>(R.id.flVideo).layoutParams as ViewGroup.MarginLayoutParams
            val margin = DensityUtils.dp2px(24f)
            val maxWidth = DensityUtils.getScreenWidth() - margin * 2
            val maxHeight = (DensityUtils.getScreenHeight() * 0.75).toInt() - DensityUtils.dp2px(75f)

            if (videoWidth > videoHeight) {
                // 视频宽大于高
                val tempHeight = maxWidth * videoHeight / videoWidth
                if (tempHeight > maxHeight) {
                    // 以maxHeight作为基准来计算
                    adjustHeight = maxHeight
                    adjustWidth = maxHeight * videoWidth / videoHeight
                } else {
                    // 以maxWidth作为基准来计算
                    adjustWidth = maxWidth
                    adjustHeight = tempHeight
                }
            } else {
                // 视频高大于宽
                val tempWidth = maxHeight * videoWidth / videoHeight
                if (tempWidth > maxWidth) {
                    // 以maxWidth作为基准来计算
                    adjustWidth = maxWidth
                    adjustHeight = maxWidth * videoHeight / videoWidth
                } else {
                    // 以maxHeight作为基准来计算
                    adjustWidth = tempWidth
                    adjustHeight = maxHeight
                }
            }
            params.width = adjustWidth
            params.height = adjustHeight
        }
    }
}
