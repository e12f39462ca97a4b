/*
 * Lets the user browse device storage from the root path, tick files and folders, and run a music
 * scan over the ticked set. pathStack records each directory entered, and loadDirectory lists one
 * directory into the adapter. updateSelectionUi keeps the check-all icon and the scan button in
 * step with the adapter's checked set. The presenter runs the scan and reports progress through
 * onScanFile and completion through onLoadOver to a MusicScanDialog. The back key, the back icon,
 * popping the root and closing a finished scan all finish with RESULT_OK and an empty Intent.
 */
package com.pelvovik.music

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.cylerix.common.base.ui.BaseActivity
import com.pelvovik.R
import com.pelvovik.model.MusicScanInfo
import com.pelvovik.model.WebMusicInfo
import com.pelvovik.music.adapter.MusicScanAdapter
import com.pelvovik.ui.MusicScanDialog

import lib.app.music.scan.IMusicScanPresenter
import lib.app.music.scan.impl.MusicScanPresenter
import lib.base.util.StorageUtil
import lib.ui.kit.DrawableTintUtil

import java.io.File

class MusicScanActivity : BaseActivity<IMusicScanPresenter>(), IMusicScanPresenter.IView {

    /**
     * The top of the stack is the directory on screen; the root is pushed first, and each opened
     * folder goes on top.
     */
    private val pathStack: ArrayList<String> = ArrayList() //文件夹层次栈
    lateinit var adapter: MusicScanAdapter
    private var scanDialog: MusicScanDialog? = null
    /**
     * Set by onLoadOver, it decides whether the dialog's submit cancels the scan or leaves the
     * screen.
     */
    private var scanFinished: Boolean = false

    companion object {
        /**
         * Started for a result, so the caller receives RESULT_OK with an empty Intent when this
         * screen closes.
         */
        fun start(activity: Activity, requestCode: Int) {
            val intent = Intent(activity, MusicScanActivity::class.java)
            activity.startActivityForResult(intent, requestCode)
        }
    }

    override fun createPresenter(): IMusicScanPresenter {
        return MusicScanPresenter(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_music_scan)
        initViews()
        // initViews must run first, because loadDirectory uses the adapter created there.
        enterRootDirectory()
    }

    private fun enterRootDirectory() {
        val rootPath = StorageUtil.getRootPath()
        pathStack.add(rootPath)
        loadDirectory(rootPath)
    }

    private fun initViews() {
        val mRecyclerView = findViewById<RecyclerView>(R.id.viewRecycler)!!

        mRecyclerView.layoutManager = LinearLayoutManager(this)

        adapter = MusicScanAdapter(R.layout.item_music_scan, ArrayList())
        adapter.setOnItemListener(object : MusicScanAdapter.OnItemListener {
            // Entering a folder pushes it, lists it and drops the ticks from the previous
            // directory.
            override fun onFolderClick(musicScanInfo: MusicScanInfo) {
                val newPath = musicScanInfo.path
                pathStack.add(newPath)

                loadDirectory(newPath)

                adapter.clearChecked()
                updateSelectionUi()
            }

            override fun onCheckChanged() {
                updateSelectionUi()
            }

        })
        mRecyclerView.adapter = adapter

        findViewById<AppCompatImageView>(R.id.ivBack).setOnClickListener {
            onBackPressed()
        }

        findViewById<LinearLayout>(R.id.llFile).setOnClickListener {
            // Pops the current directory. Popping the root empties the stack and closes the
            // screen; otherwise the parent is reloaded with ticks cleared.
            pathStack.remove(pathStack.last())
            if (pathStack.isEmpty()) {
                onBackPressed()
            } else {
                adapter.clearChecked()
                loadDirectory(pathStack.last())
            }
        }

        findViewById<AppCompatImageView>(R.id.ivCheckAll).setOnClickListener {
            val checkedCount = adapter.getCheckedSet().size
            // When every row is ticked the button clears them, otherwise it ticks all. With no
            // rows both counts are 0, so it clears.
            if (checkedCount == adapter.data.size) {
                adapter.clearChecked()
            } else {
                adapter.checkAll()
            }
            updateSelectionUi()
        }

        findViewById<TextView>(R.id.tvScan).setOnClickListener {
            showScanDialog()
        }

        updateSelectionUi()
    }

    /**
     * listFiles gives null for an unreadable path or a non-directory, which is treated like an
     * empty folder and shows the empty view.
     */
    private fun loadDirectory(path: String) {
        val musicScanInfos = ArrayList<MusicScanInfo>()

        val listFiles = File(path).listFiles()

        if (!listFiles.isNullOrEmpty()) {
            for (file in listFiles) {
                if (file.isDirectory) {
                    // The last MusicScanInfo argument marks the row: 1 for a directory, 0 for a
                    // file.
                    musicScanInfos.add(
                        MusicScanInfo(
                            file.name,
                            file.absolutePath,
                            file.lastModified(),
                            1
                        )
                    )
                } else {
                    musicScanInfos.add(
                        MusicScanInfo(
                            file.name,
                            file.absolutePath,
                            file.lastModified(),
                            0
                        )
                    )
                }
            }
        }

        if (musicScanInfos.size > 1) {
            // Rows are sorted by upper-cased name only, so folders and files are mixed rather than
            // grouped.
            musicScanInfos.sortWith(MusicScanNameComparator())
        }

        adapter.setList(musicScanInfos)
        if (adapter.data.isEmpty()) {
            showEmptyView(true)
        } else {
            showEmptyView(false)
        }

        updateSelectionUi()
    }

    private fun updateSelectionUi() {
        val checkedCount = adapter.getCheckedSet().size
        // The filled check icon shows only when every row is ticked and there is at least one row;
        // an empty list shows the unticked style.
        if (checkedCount == adapter.data.size) {
            if (adapter.data.size != 0) {
                DrawableTintUtil.tintDrawable(
                    findViewById<AppCompatImageView>(R.id.ivCheckAll),
                    R.drawable.svg_checkmark_1,
                    R.color.white
                )
                findViewById<AppCompatImageView>(R.id.ivCheckAll)
                    .setBackgroundResource(R.drawable.c5_oval_selector)
            } else {
                findViewById<AppCompatImageView>(R.id.ivCheckAll)
                    .setImageDrawable(null)
                findViewById<AppCompatImageView>(R.id.ivCheckAll)
                    .setBackgroundResource(R.drawable.bg_c4_stroke)
            }
        } else {
            findViewById<AppCompatImageView>(R.id.ivCheckAll)
                .setImageDrawable(null)
            findViewById<AppCompatImageView>(R.id.ivCheckAll)
                .setBackgroundResource(R.drawable.bg_c4_stroke)
        }

        if (adapter.getCheckedSet().size != 0) {
            findViewById<TextView>(R.id.tvScan)
                .setTextColor(resources.getColor(R.color.t1))
        } else {
            findViewById<TextView>(R.id.tvScan)
                .setTextColor(resources.getColor(R.color.t5))
        }
        // The scan button is enabled only while at least one row is ticked, matching its t1 or t5
        // text colour.
        findViewById<TextView>(R.id.tvScan).isEnabled = adapter.getCheckedSet().size != 0
    }

    private fun showScanDialog() {
        // Both flags are reset before startScan, so an earlier cancelled or finished scan does not
        // carry over to the new one.
        scanFinished = false
        presenter.setScanCanceled(false)
        scanDialog = MusicScanDialog(this, object : MusicScanDialog.IMusicScan {
            override fun onSubmit() {
                // Before the scan finishes, submit cancels it through the presenter and keeps the
                // screen open; afterwards it closes the screen. Either way the dialog is dismissed
                // and released.
                if (!scanFinished) {
                    presenter.setScanCanceled(true)
                } else {
                    onBackPressed()
                }
                scanDialog?.cancel()
                scanDialog = null
            }

        })
        scanDialog?.show()
        presenter.startScan(adapter.getCheckedSet())
    }

    override fun onBackPressed() {
        setResult(Activity.RESULT_OK, Intent())
        finish()
    }

    override fun onScanFile(scanFile: String) {
        // View.post runs the dialog update on the UI thread, whichever thread reports the file.
        findViewById<AppCompatImageView>(R.id.ivBack)?.post {
            scanDialog?.setTvFileName(scanFile)
        }
    }

    override fun onLoadOver(isLoading: Boolean) {
        // scanFinished is set even while isLoading is true, so a later submit closes the screen.
        // The scan count is shown only when isLoading is false.
        scanFinished = true
        if (isLoading) return
        scanDialog?.finishScan(presenter.getScanCount())
    }

    override fun onCancelLoad() {
    }

    override fun onReturnFiles(files: ArrayList<WebMusicInfo>) {}

    override fun onReturnFile(file: WebMusicInfo) {}
}
