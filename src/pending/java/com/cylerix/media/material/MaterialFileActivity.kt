package com.cylerix.media.material

import android.content.DialogInterface
import android.text.TextUtils
import android.widget.EditText
import androidx.recyclerview.widget.GridLayoutManager
import app.editor.log.KeyboardUtils
import app.editor.log.UiLogger
import app.media.DialogToastUtils
import app.model.info.ItemDetail
import app.permission.ToastUtil
import app.task.TaskRunner
import com.cylerix.R
import com.cylerix.core.dao.model.MyMaterialInfo
import com.cylerix.core.gallery.IImage
import com.cylerix.core.gallery.IImageList
import com.cylerix.core.gallery.IVideo
import com.cylerix.model.ImageDateItem
import com.cylerix.model.ImageItem
import com.google.gson.reflect.TypeToken
import kotlin.jvm.internal.Ref
import java.io.File
import java.util.concurrent.Callable

class MaterialFileActivity {
    public class DismissClickListener : DialogInterface.OnClickListener {
        override fun onClick(di: DialogInterface, msg: Int) {
            DialogToastUtils.dismissProgress();
            di.dismiss();
        }


    }

    public class ConfirmDismissClickListener : DialogInterface.OnClickListener {
        override fun onClick(di: DialogInterface, msg: Int) {
            DialogToastUtils.dismissProgress();
            di.dismiss();
        }

    }

    class ShowKeyboardRunnable : Runnable {
        private var text: EditText;

        constructor(text: EditText) {
            this.text = text;
        }

        override fun run() {
            KeyboardUtils.showSoftInput(this.text);
        }

    }

    /**
     * For each saved material, scans the gallery list for entries with the same path and appends
     * them to itemListRef, then closes the list and passes the result to the UI thread.
     */
    class BuildImageDateRunnable : Runnable {
        private var activity: MaterialFileActivity;
        private var itemListRef: Ref.ObjectRef<ArrayList<ImageDateItem>>;
        private var imageListRef: Ref.ObjectRef<IImageList?>;
        private var infoList: ArrayList<MyMaterialInfo>;
        private var groupList: List<ItemDetail>;

        constructor(
            activity: MaterialFileActivity,
            imageListRef: Ref.ObjectRef<IImageList?>,
            infoList: ArrayList<MyMaterialInfo>,
            itemListRef: Ref.ObjectRef<ArrayList<ImageDateItem>>,
            groupList: List<ItemDetail>
        ) {
            this.activity = activity

            this.imageListRef = imageListRef;
            this.infoList = infoList;
            this.itemListRef = itemListRef;
            this.groupList = groupList;
        }

        class LoadListCallable : Callable<Any> {
            private var runnable: BuildImageDateRunnable;

            constructor(runnable: BuildImageDateRunnable) {
                this.runnable = runnable;
            }

            override fun call(): Any? {
                // Modes 1 and 2 both hide loading, reset to 0 and refresh; only mode 1 shows the
                // success toast.
                if (runnable.activity.pendingMode == 1) {
                    runnable.activity.hideLoading()
                    runnable.activity.pendingMode = 0
                    runnable.activity.refreshAll();
                    ToastUtil.showResId(R.string.index_txt_success);
                } else if (runnable.activity.pendingMode == 2) {
                    runnable.activity.hideLoading()
                    runnable.activity.pendingMode = 0
                    runnable.activity.refreshAll();
                }
                // Groups are built on the UI thread from the items filled in by run().
                var groupList = runnable.activity.getPresenter().buildFileGroups(
                    runnable.groupList,
                    runnable.itemListRef.element
                )
                runnable.activity.fileSelectAdapter?.setList(groupList)
                return null;
            }
        }

        override fun run() {
            // An empty or null list returns before close() and before the UI callback is posted.
            if (this.imageListRef.element == null || this.imageListRef.element?.isEmpty() != false) {
                return;
            }
            if (this.infoList.isNotEmpty()) {
                for (item in this.infoList) {
                    var isReplaced = false;
                    UiLogger.logDebug(
                        activity.tag, "getMaterialToImageDate:path:" + item.getPath()
                    );
                    // The full gallery list is scanned once per material, so the cost is materials
                    // times entries.
                    for (i in 0 until this.imageListRef.element?.count!!) {
                        var image: IImage? = null;
                        try {
                            // An entry that throws is treated as missing.
                            image = this.imageListRef.element?.getImage(i);
                        } catch (e: Exception) {
                            e.printStackTrace();
                            image = null;
                        }

                        // Entries with no path, a non-positive id, a missing file, a .wmv name or
                        // a video under 100 on both durations are skipped before the path is
                        // compared.
                        if (image == null || TextUtils.isEmpty(image.getDataPath()) || image.id <= 0L) {
                            continue;
                        }
                        val file = File(image.getDataPath())
                        if (!file.exists()) {
                            continue;
                        }
                        if (file.name.endsWith(".wmv")) {
                            continue;
                        }

                        val imageItem = ImageItem(image);
                        imageItem.updateTime = file.lastModified();
                        if (image is IVideo && image.getDuration() < 100 && imageItem.duration < 100) {
                            continue;
                        }
                        // Matching is by exact path string, and every matching entry is added, not
                        // just the first.
                        if (item.getPath() != image.getDataPath()) {
                            continue;
                        }

                        isReplaced = true;
                        val temp = ImageDateItem();
                        temp.imageItem = imageItem;
                        temp.type = 2;
                        temp.fileId = item.getFileGroupId();
                        this.itemListRef.element.add(temp);
                    }
                    // No gallery file matches this material any more: mark it as deleted
                    if (!isReplaced) {
                        val temp = ImageDateItem();
                        temp.type = 2;
                        temp.fileId = item.getFileGroupId();
                        // Only the deleted placeholder carries itemId; matched items don't set it.
                        temp.itemId = item.getIndex();
                        temp.isDel = true;
                        this.itemListRef.element.add(temp);
                    }
                }
            }
            this.imageListRef.element?.close();

            TaskRunner.call(LoadListCallable(this), TaskRunner.UI_THREAD_EXECUTOR);

        }

    }

    public class InitViewSpanSizeLookup : GridLayoutManager.SpanSizeLookup() {
        override fun getSpanSize(position: Int): Int {
            // Every item takes one span.
            return 1
        }

    }
    /**
     * The subclass keeps the generic List<String?> type available to Gson at runtime.
     */
    class StringListTypeToken : TypeToken<List<String?>?>() {}
}
