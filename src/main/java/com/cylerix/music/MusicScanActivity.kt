/*
 * Lets the user browse external storage, select entries and pass their paths to a presenter that
 * scans them while a dialog shows progress. pathStack holds the chain of opened directories, and
 * its last entry is the one on screen. loadDirectory refills the adapter and then calls
 * updateActionState to refresh the check-all and scan controls. The scan button opens the dialog
 * and passes the selected paths to the presenter. Presenter callbacks update the dialog and set
 * scanOver, which decides what the dialog's submit does.
 */
package com.cylerix.music

import android.app.Activity
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import app.editor.log.DeviceUtil
import app.music.scan.MusicScanPresenter
import app.music.view.WebMusicView
import app.ui.res.DrawableTints
import com.cylerix.R
import com.cylerix.common.base.ui.BaseActivity
import com.cylerix.model.MusicScanInfo
import com.cylerix.model.WebMusicInfo
import com.cylerix.music.adapter.MusicScanAdapter
import com.cylerix.view.MusicScanDialog
import java.io.File

class MusicScanActivity : BaseActivity<WebMusicView>(), WebMusicView.WebMusicLoadCallback {
    lateinit var adapter: MusicScanAdapter
    /**
     * Directories opened so far, root first. The last element is the one displayed, and the llFile
     * handler pops it to go up a level.
     */
    private val pathStack = ArrayList<String>()

    companion object {
        fun start(activity: Activity, requestCode: Int) {
            activity.startActivityForResult(
                android.content.Intent(activity, MusicScanActivity::class.java),
                requestCode
            )
        }
    }

    private var dialog: MusicScanDialog? = null

    override fun createPresenter(): WebMusicView = MusicScanPresenter(this)

    // Orders entries by name, ignoring case
    private class NameComparator : Comparator<MusicScanInfo> {
        override fun compare(o1: MusicScanInfo, o2: MusicScanInfo): Int {
            return o1.name.toUpperCase().compareTo(o2.name.toUpperCase())
        }
    }

    private fun loadDirectory(path: String) {
        val list = mutableListOf<MusicScanInfo>()
        // listFiles returns null when the path is not a readable directory, so both null and empty
        // leave the list empty and show the empty state.
        val files = File(path).listFiles()
        if (!files.isNullOrEmpty()) {
            files.forEach { file ->
                if (file.isDirectory) {
                    // The last argument marks the type: 1 for a directory, 0 for a file.
                    list.add(MusicScanInfo(file.name, file.absolutePath, file.lastModified(), 1))
                } else {
                    list.add(MusicScanInfo(file.name, file.absolutePath, file.lastModified(), 0))
                }
            }
        }
        // Directories and files are sorted together by name, not grouped by type.
        if (list.size > 1) list.sortWith(NameComparator())
        adapter.setList(list)
        if (adapter.data.isEmpty()) setEmptyVisible(true) else setEmptyVisible(false)
        updateActionState()
    }

    private fun loadRootDirectory() {
        val rootPath = DeviceUtil.getExternalStoragePath()
        // The root is pushed first, so the first llFile click after start empties the stack and
        // leaves the activity.
        pathStack.add(rootPath)
        loadDirectory(rootPath)
    }

    private fun initViews() {
        val recycler = findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.viewRecycler)
        recycler.layoutManager = androidx.recyclerview.widget.LinearLayoutManager(this)
        adapter = MusicScanAdapter(R.layout.item_music_scan, arrayListOf())
        adapter.setListener(object : MusicScanAdapter.ScanListener {
            override fun onItemClick(info: MusicScanInfo) {
                val path = info.path
                pathStack.add(path)
                loadDirectory(path)
                adapter.clearSelection()
                updateActionState()
            }

            override fun onSelectionChanged() {
                updateActionState()
            }
        })
        recycler.adapter = adapter

        findViewById<View>(R.id.ivBack).setOnClickListener {
            onBackPressed()
        }
        findViewById<View>(R.id.llFile).setOnClickListener {
            // Pops the current directory. With [root, root/Music], this leaves [root] and reloads
            // root; with only [root], the stack empties and the activity finishes.
            pathStack.remove(pathStack.last())
            if (pathStack.isEmpty()) {
                onBackPressed()
            } else {
                adapter.clearSelection()
                loadDirectory(pathStack.last())
            }
        }
        findViewById<View>(R.id.ivCheckAll).setOnClickListener {
            // Acts as a toggle: if all rows are selected, the selection is cleared; otherwise all
            // rows are selected. For example, 3 of 5 selected becomes 5 of 5.
            val count = adapter.getSelectedPaths().size
            if (count == adapter.data.size) {
                adapter.clearSelection()
            } else {
                adapter.selectAll()
            }
            updateActionState()
        }
        findViewById<TextView>(R.id.tvScan).setOnClickListener {
            showScanDialog()
        }
        updateActionState()
    }

    private fun updateActionState() {
        val count = adapter.getSelectedPaths().size
        // The box shows as checked only when every row is selected and at least one row exists. An
        // empty directory gives 0 == 0 but still shows unchecked.
        if (count == adapter.data.size) {
            if (adapter.data.size != 0) {
                DrawableTints.setImageResourceTinted(
                    findViewById(R.id.ivCheckAll),
                    R.drawable.svg_checkmark_1,
                    R.color.white
                )
                findViewById<View>(R.id.ivCheckAll).setBackgroundResource(R.drawable.c5_oval_selector)
            } else {
                findViewById<ImageView>(R.id.ivCheckAll).setImageDrawable(null)
                findViewById<View>(R.id.ivCheckAll).setBackgroundResource(R.drawable.bg_c4_stroke)
            }
        } else {
            findViewById<ImageView>(R.id.ivCheckAll).setImageDrawable(null)
            findViewById<View>(R.id.ivCheckAll).setBackgroundResource(R.drawable.bg_c4_stroke)
        }

        if (adapter.getSelectedPaths().size != 0) {
            findViewById<TextView>(R.id.tvScan).setTextColor(resources.getColor(R.color.t1))
        } else {
            findViewById<TextView>(R.id.tvScan).setTextColor(resources.getColor(R.color.t5))
        }
        // Scanning is enabled only with a nonempty selection, matching the t1/t5 text colour set
        // above.
        findViewById<View>(R.id.tvScan).isEnabled = adapter.getSelectedPaths().size != 0
    }

    /**
     * Reset to false when each scan starts and set to true by onLoadOver. It decides whether
     * submit resumes loading or leaves.
     */
    private var scanOver = false

    private fun showScanDialog() {
        scanOver = false
        // Load-more stays disabled while the dialog runs, until submit turns it back on.
        getPresenter().setLoadMoreEnabled(false)
        dialog = MusicScanDialog(this, object : MusicScanDialog.IMusicScan {
            override fun onSubmit() {
                // If submit comes before the scan reports completion, load-more is re-enabled. If
                // it comes after, the activity closes with RESULT_OK. In both cases the dialog is
                // cancelled and cleared.
                if (!scanOver) {
                    getPresenter().setLoadMoreEnabled(true)
                } else {
                    onBackPressed()
                }
                dialog?.cancel()
                dialog = null
            }
        })
        dialog?.show()
        getPresenter().setSelectedIds(adapter.getSelectedPaths())
    }

    override fun onBackPressed() {
        setResult(Activity.RESULT_OK, android.content.Intent())
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_music_scan)
        initViews()
        loadRootDirectory()
    }

    /**
     * Marks the scan finished in every case. Only when over is false does the dialog get
     * finishScan with the presenter's next page.
     */
    override fun onLoadOver(over: Boolean) {
        scanOver = true
        if (!over) {
            dialog?.finishScan(getPresenter().getNextPage())
        }
    }

    override fun onCancelLoad() {}

    override fun onReturnFile(webMusicInfo: WebMusicInfo) {}

    override fun onReturnFiles(webMusicInfo: ArrayList<WebMusicInfo>) {}

    override fun onScanFile(path: String) {
        // View.post queues the dialog text update on the UI thread's message queue.
        findViewById<View>(R.id.ivBack)?.post {
            dialog?.setTvFileName(path)
        }
    }
}
