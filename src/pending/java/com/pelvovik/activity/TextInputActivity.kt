/*
 * Lets the user check text files in a list and import them, then finishes with a result flag for
 * the caller. The list comes either from a fresh FileScanner scan or from scan results stored in
 * ConfigMng, and each checkbox change is mirrored into an ordered set of selected paths. That set
 * travels to TextFileSelectActivity and back through onActivityResult, and goes to the presenter's
 * importFiles, whose onSubmit callback ends the activity. onCreate must build the adapter in
 * initViews before initData fills it, and onResume prunes entries whose files have disappeared. A
 * one-time tip overlay is added to the decor view after a delay and removed on the first touch.
 */
package com.pelvovik.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.cylerix.common.base.ui.BaseActivity
import com.cylerix.core.agent.AgentEvent
import com.cylerix.core.utils.ConfigMng
import com.google.gson.Gson
import com.pelvovik.R
import com.pelvovik.adapter.TextInputAdapter
import com.pelvovik.model.TextInputInfo

import lib.common.app.work.TaskRunner
import lib.logging.core.Logger
import lib.project.editor.text.TextInputPresenter
import lib.project.editor.text.impl.TextInputPresenterImpl
import lib.project.scan.FileScanner

import java.io.File
import java.util.HashSet

class TextInputActivity : BaseActivity<TextInputPresenter>(), TextInputPresenter.ViewCallback {
    /**
     * Presenter callback after an import; it ends the screen the same way a submit from the
     * file-select screen does.
     */
    override fun onSubmit() {
        finishWithResult()
    }

    /**
     * Paths of checked items; the linked set drops duplicates and keeps the order of checking,
     * which is the order passed to importFiles and to the select screen.
     */
    private val selectedPaths = linkedSetOf<String>()
    /**
     * Set once a list has been produced; onResume shows the empty view for an empty list only when
     * this is true, so a running scan is not reported as empty.
     */
    private var dataLoaded = false
    /**
     * Tip overlay on the decor view; it is nulled once removed, so the delayed add and later
     * touches skip it.
     */
    private var tipView: View? = null

    override fun createPresenter(): TextInputPresenter = TextInputPresenterImpl(this)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_text_input)
        // initViews must run first, because it creates the lateinit adapter that initData's
        // callbacks fill.
        initViews()
        initData()

        showTipPopup()
    }

    /**
     * Shows the tip at most once: the stored flag is flipped to false and committed before the
     * view is added, so a failed add still counts as shown.
     */
    fun showTipPopup() {
        if (this.isDestroyed || this.isFinishing) return
        val s = ConfigMng.getInstance().getBoolean("key_is_show_text_input_", true)
        if (!s) return
        ConfigMng.getInstance().putBoolean("key_is_show_text_input_", !s)
        ConfigMng.getInstance().commit()
        if (tipView == null) {
            tipView = LayoutInflater.from(this).inflate(R.layout.layout_pop_common_center_tips, null)
                ?.also {
                    it.findViewById<TextView>(R.id.tv_tip)?.apply {
                        setText(R.string.text_txt_tips3)
                    }
                }
        }

        val rootView = window.decorView as FrameLayout
        // The 500 ms delay lets layout finish so vLine has a real top; the runnable rereads
        // tipView, so a touch within the delay, which nulls it, cancels the add.
        rootView.postDelayed(object :Runnable{
            override fun run() {
                val tipView = tipView?: return
                try {
                    // Skips the add if the view is already attached; the overlay spans full width
                    // and the height above vLine, e.g. a top of 300 px gives a 300 px tall
                    // overlay.
                    if (rootView.indexOfChild(tipView) == -1) {
                        val lineView = findViewById<View>(R.id.vLine)
                        val height = lineView.top
                        val lp: FrameLayout.LayoutParams =
                            FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height)
                        tipView.findViewById<LinearLayout>(R.id.view_liner)?.setPadding(0, 0, 0, 0)
                        rootView.addView(tipView, lp)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }, 500)
    }

    lateinit var adapter: TextInputAdapter

    /**
     * Picks the list source from three stored values: no scan time and no finished flag starts a
     * scan with the scanner attached; a finished flag loads the saved JSON set; a scan time
     * without the finished flag scans again without attaching.
     */
    fun initData() {
        TaskRunner.run(this@TextInputActivity, Runnable {
            val strList =
                ConfigMng.getInstance().getString("key_scan_result_", "")

            val hasScanFinish =
                ConfigMng.getInstance().getBoolean("key_scan_finish_", false)

            val scanTime =
                ConfigMng.getInstance().getString("key_scan_time_", "")
            Logger.log("initData", "initData:strList:$strList hasScanFinish:$hasScanFinish")

            // Example: an empty scanTime with hasScanFinish false enters here, and the return
            // skips both branches below.
            if (TextUtils.isEmpty(scanTime) && !hasScanFinish) {//只有第一次没有扫描的时候才去扫描
                FileScanner.getInstance().attach(this@TextInputActivity)
                dataLoaded = false
                showPageLoading()
                Logger.log("initData", "showPageLoading")

                FileScanner.getInstance().scan(object :
                    FileScanner.Callback {
                    override fun onResult(hashSet: HashSet<String>) {
                        hidePageLoading()
                        Logger.log("initData", "hidePageLoading")
                        if (!hashSet.isEmpty()) {
                            showEmptyView(false)
                            for (filePath in hashSet) {
                                val file = File(filePath)
                                adapter.addData(TextInputInfo(file.name, file.absolutePath))
                            }
                        } else {
                            showEmptyView(true)
                        }
                        // Set only after all results are added, so onResume's empty check waits
                        // for the scan.
                        dataLoaded = true
                    }
                })
                return@Runnable
            }
            // Saved paths are filtered with exists(), while scan results are added as returned.
            if (hasScanFinish) {
                dataLoaded = true
                // The type token gives Gson the HashSet<String> type; a null or empty set shows
                // the empty view.
                val hashSet = Gson().fromJson<HashSet<String>?>(strList, HashSetStringTypeToken().type)
                if (hashSet == null || hashSet.isEmpty()) {
                    showEmptyView(true)
                } else {
                    showEmptyView(false)
                    for (s in hashSet) {
                        val file = File(s)
                        if (file.exists()) {
                            val textInputInfo = TextInputInfo(file.name, file.absolutePath)
                            adapter.addData(textInputInfo)
                        }
                    }
                }
            } else {
                // A scan time without the finished flag: hide the empty view and scan again,
                // without the attach call of the first branch.
                dataLoaded = false
                showEmptyView(false)
                showPageLoading()
                FileScanner.getInstance().scan(object :
                    FileScanner.Callback {
                    override fun onResult(hashSet: HashSet<String>) {
                        hidePageLoading()
                        if (!hashSet.isEmpty()) {
                            showEmptyView(false)
                            for (filePath in hashSet) {
                                val file = File(filePath)
                                adapter.addData(TextInputInfo(file.name, file.absolutePath))
                            }
                        } else {
                            showEmptyView(true)
                        }
                        dataLoaded = true
                    }
                })
            }
        })
    }

    fun initViews() {
        findViewById<RecyclerView>(R.id.viewRecycler).apply {
            layoutManager = LinearLayoutManager(this@TextInputActivity)
        }
        // Starts with an empty mutable list that initData appends to.
        adapter = TextInputAdapter(R.layout.item_text_input, mutableListOf())
        adapter.setListener(object :
            TextInputAdapter.TextInputListener {
            // Keeps selectedPaths in step with each item's checked state; removing an absent path
            // does nothing.
            override fun onSelectChanged(item: TextInputInfo) {
                if (item.isSelect) {
                    selectedPaths.add(item.path)
                } else {
                    selectedPaths.remove(item.path)

                }
            }

        })
        setTopTitle(R.string.text_txt_tips2)
        findViewById<RecyclerView>(R.id.viewRecycler).adapter = adapter
        findViewById<TextView>(R.id.tvTitle).apply {
            visibility = View.VISIBLE
            text = getString(R.string.index_txt_import)
            textSize = 16f
        }
        findViewById<AppCompatImageView>(R.id.ivCancel).setOnClickListener {
            onBackPressed()
        }
        findViewById<AppCompatImageView>(R.id.ivSure).apply {
            visibility = View.VISIBLE
            setOnClickListener {
                // With a selection, a copy goes to the presenter, whose onSubmit later finishes
                // the screen; with none, the button acts like cancel.
                if (!selectedPaths.isEmpty()) {
                    getMPresenter().importFiles(ArrayList(selectedPaths))
                    AgentEvent.report("text_import")
                } else {
                    onBackPressed()
                }
            }
        }
        // Opens the file-select screen with the current selection; its answer arrives in
        // onActivityResult under REQ_SELECT_FILE.
        findViewById<LinearLayout>(R.id.bottomLayout).setOnClickListener {
            TextFileSelectActivity.LAUNCHER.start(
                this@TextInputActivity,
                ArrayList(selectedPaths),
                REQ_SELECT_FILE
            )
        }

       // Hidden until initData decides between the list and the empty state.
       showEmptyView(false)
    }


    /**
     * Tells the caller through result_update with RESULT_OK that the list may have changed, then
     * closes.
     */
    fun finishWithResult() {
        val intent = android.content.Intent().apply {
            putExtra("result_update", true)
        }
        setResult(RESULT_OK, intent)
        finish()
    }

    /**
     * Any touch removes the tip overlay before normal dispatch; the catch keeps a failed removal
     * from blocking the touch.
     */
    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        try {
            if (tipView != null) {
                (window.decorView as FrameLayout).removeView(tipView)
                tipView = null
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return super.dispatchTouchEvent(ev)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: android.content.Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Ignores cancels, other request codes and results without data.
        if (requestCode == REQ_SELECT_FILE && resultCode == RESULT_OK && data != null) {
            val isSubmit = data.getBooleanExtra("result_is_submit", false)
            // A submit from the select screen finishes this screen with the same result flag,
            // leaving the selection untouched.
            if (isSubmit) {
                finishWithResult()
                return
            }
            val paths = data.getStringArrayListExtra("path_list")
            // The returned path_list replaces the selection entirely, and a missing or empty list
            // clears it; paths not shown in this list are still kept.
            selectedPaths.clear()
            if (!paths.isNullOrEmpty()) {
                selectedPaths.addAll(paths)
            }
            if (adapter.data.isNotEmpty()) {
                // Re-marks each item as checked only if its path is in the new selection.
                adapter.data.forEach { item ->
                    item.isSelect = selectedPaths.any { it == item.path }
                }
                adapter.notifyDataSetChanged()
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Drops items whose files no longer exist, walking from the end so a removal does not
        // shift indices still to be checked; the empty view and a refresh follow each step.
        if (adapter.data.isNotEmpty()) {
            for (i in adapter.data.size - 1 downTo 0) {
                if (!File(adapter.data[i].path).exists()) {
                    adapter.data.remove(adapter.data[i])
                }
                if (adapter.data.isEmpty()) {
                    showEmptyView(true)
                } else {
                    showEmptyView(false)
                }

                adapter.notifyDataSetChanged()
            }
        } else {
            // An empty list counts as empty only after loading finished, so a running scan keeps
            // its loading state.
            if (dataLoaded) {
                showEmptyView(true)
            }
        }

    }

    companion object Launcher {
        /**
         * Request code that onActivityResult matches for the file-select screen.
         */
        private const val REQ_SELECT_FILE = 101

        /**
         * Opens this screen for a result; on success the returned Intent carries result_update set
         * to true.
         */
        fun start(activity: Activity, requestCode: Int) {
            activity.startActivityForResult(
                android.content.Intent(activity, TextInputActivity::class.java),
                requestCode
            )
        }
    }
}
