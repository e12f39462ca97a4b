package com.pelvovik.media

import android.content.DialogInterface
import android.text.TextUtils
import android.widget.EditText
import androidx.recyclerview.widget.GridLayoutManager
import app.common.base.util.ToastUtil
import app.editor.dialog.DialogUtils
import app.editor.material.gallery.GalleryImage
import app.editor.material.gallery.GalleryImageSet
import app.editor.material.gallery.GalleryVideo
import app.editor.material.model.MaterialItem
import app.tools.util.KeyboardUtils
import app.tools.util.Logger
import com.cylerix.core.dao.model.MyMaterialInfo
import com.google.gson.reflect.TypeToken
import com.pelvovik.R
import com.pelvovik.model.ImageDateItem
import com.pelvovik.model.ImageItem
import h.h_2
import java.io.File
import kotlin.jvm.internal.Ref

class MaterialFileActivity {

    /**
     * Subclassing TypeToken keeps the List<String> type argument available at runtime, so Gson can
     * parse a JSON array into a list of strings.
     */
    class StringListTypeToken : TypeToken<List<String>>()
    /**
     * 每项占一格
     */
    class SingleSpanLookup : GridLayoutManager.SpanSizeLookup() {
        override fun getSpanSize(position: Int): Int {
            return 1
        }
    }
    /**
     * For each material, scans every image in the set. A path match adds a type 2 entry carrying
     * the material's file group id. A material with no match adds a type 2 entry flagged isDel
     * with its index. The results are then handed to the presenter along with fileList.
     */
    class MaterialImageScanTask(
        private val activity: MaterialFileActivity,
        private val imageSet: Ref.ObjectRef<GalleryImageSet?>,
        private val materials: ArrayList<MyMaterialInfo>,
        private val resultRef: Ref.ObjectRef<ArrayList<ImageDateItem>>,
        private val fileList: MutableList<MaterialItem>
    ) : Runnable {
        override fun run() {
            val set = imageSet.element
            // A null or empty set ends the task here: the set is not closed, no callback is
            // posted, and operateType and loading stay as they were.
            if (set != null && !set.isEmpty) {
                // 遍历素材库中需要匹配的素材
                if (materials.isNotEmpty()) {
                    materials.forEach {
                        Logger.log(activity.TAG, "getMaterialToImageDate:path:${it.getPath()}")
                        // 是否存在标记
                        var exists = false
                        val count = set.getCount()
                        // The full set is walked once per material, so the cost is materials ×
                        // count image lookups.
                        for (index in 0 until count) {
                            var image: GalleryImage? = null
                            // A failing lookup skips only that index; the scan goes on with the
                            // next image.
                            try {
                                image = set.getImageAt(index)
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                            if (image == null) {
                                continue
                            }
                            val path = image.getDataPath()
                            val imageId = image.getId()
                            // Images with an empty path, an id of 0 or less, or no file on disk
                            // are never matched.
                            if (!TextUtils.isEmpty(path) && imageId > 0) {
                                val file = File(path)
                                if (file.exists()) {
                                    val name: String = file.getName()
                                    // This is a substring test, so ".wmv" anywhere in the name
                                    // excludes the file, not only at the end.
                                    if (name.contains(".wmv")) {
                                        continue
                                    }


                                    // 扫描出来的图片
                                    val item = ImageItem(image)
                                    item.updateTime = file.lastModified()
                                    // 跳过时长过短的视频
                                    if (image is GalleryVideo && image.getDuration() < 100 && item.duration < 100) {
                                        continue
                                    }
                                    // Exact string comparison of paths. If several images share
                                    // the path, each one adds its own entry.
                                    if (it.getPath() == image.getDataPath()) {
                                        val info = ImageDateItem()
                                        info.imageItem = item
                                        info.type = 2
                                        info.fileId = it.getFileGroupId()
                                        resultRef.element.add(info)
                                        exists = true
                                    }
                                }
                            }
                        }
                        // 是否存在标记，不存在，则删除对应的记录
                        if (!exists) {
                            val info = ImageDateItem()
                            info.type = 2
                            info.fileId = it.getFileGroupId()
                            info.itemId = it.getIndex()
                            info.isDel = true
                            resultRef.element.add(info)
                        }
                    }
                }

                imageSet.element?.run {
                    this.close()
                }

                // operateType 1 also shows a success toast, and 2 resets silently. Both set it
                // back to 0, so the reset and clear run once per operation.
                h_2.b({
                    if (activity.operateType == 1) {
                        activity.hideLoading()
                        activity.operateType = 0
                        activity.runClearAll()
                        ToastUtil.show(R.string.index_txt_success)
                    } else if (activity.operateType == 2) {
                        activity.hideLoading()
                        activity.operateType = 0
                        activity.runClearAll()
                    }
                    val presenter = activity.getSupportPresenter()
                    val list = presenter.buildFileItems(fileList, resultRef.element)
                    activity.fileSelectAdapter?.setList(list)
                    // The lambda passed to h_2.b returns null.
                    null
                }, h_2.j)
            }
        }
    }

    /**
     * Clears DialogUtils' record of the dialog before dismissing it. CancelDialogListener does the
     * same.
     */
    object DismissDialogListener : DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface, which: Int) {
            DialogUtils.clearDialog()
            dialog.dismiss()
        }
    }
    object CancelDialogListener : DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface, which: Int) {
            DialogUtils.clearDialog()
            dialog.dismiss()
        }
    }

    class ShowInputRunnable(private val editText: EditText) : Runnable {
        override fun run() {
            KeyboardUtils.showSoftInput(editText)
        }
    }
}
