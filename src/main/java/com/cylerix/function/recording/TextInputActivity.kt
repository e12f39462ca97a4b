/*
 * Lets the user choose text files, from a list of previously scanned or freshly scanned paths, and
 * hands the chosen paths to the presenter for import. onCreate builds the views, then loads the
 * list after storage permission is granted, either from a cached JSON scan result or by running a
 * scan, and shows a one-time tip overlay. Checkbox callbacks keep selectedPaths in step with the
 * list; the confirm button imports them, and onImportedLogged closes the screen with a result. The
 * bottom bar opens TextFileSelectActivity with request code 101, whose result either closes this
 * screen or replaces the selection and resyncs every row's check state. onResume drops rows whose
 * files no longer exist.
 */
package com.cylerix.function.recording

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import com.cylerix.R
import com.cylerix.common.base.ui.BaseActivity
import com.cylerix.core.agent.AgentEvent
import com.cylerix.core.utils.ConfigMng
import com.cylerix.function.recording.adapter.TextInputAdapter
import com.cylerix.model.TextInputInfo
import com.google.gson.Gson
import app.editor.log.UiLogger
import app.core.media.SdkInfo
import app.permission.PermissionUtils
import editor.contract.FontImportLoggedContract
import editor.impl.FontImportLoggedPresenter
import kotlinx.android.synthetic.main.activity_text_input.*
import java.io.File

/**
 * 文字导入Activity
 */
class TextInputActivity : BaseActivity<FontImportLoggedContract>(), FontImportLoggedContract.FontImportLoggedView {

    /**
     * Created in initViews, which onCreate calls before onResume, so onResume can read it without
     * a check.
     */
    private lateinit var adapter: TextInputAdapter
    /**
     * Inflated once by showTextInputTip and cleared on the first touch; the delayed add checks it
     * for null, so a touch within the first 500 ms stops the tip from being added.
     */
    private var tipView: View? = null
    /**
     * Becomes true only after a scan result, cached or fresh, has been put into the list; until
     * then onResume leaves the empty view alone so it does not flash while a scan runs.
     */
    private var loaded = false
    /**
     * A set, so repeated check callbacks for one path keep a single entry; this is what the
     * confirm button imports and what the bottom bar passes on.
     */
    private val selectedPaths = mutableSetOf<String>()

    companion object {
        // The caller gets RESULT_OK with the boolean extra "result_update" set to true once files
        // have been imported.
        fun start(activity: Activity, requestCode: Int) {
            val intent = Intent(activity, TextInputActivity::class.java)
            activity.startActivityForResult(intent, requestCode)
        }
    }

    /**
     * Called back by the presenter after importFonts has finished.
     */
    override fun onImportedLogged() {
        // 导入成功后返回结果
        finishWithResult()
    }

    override fun createPresenter(): FontImportLoggedContract {
        return FontImportLoggedPresenter(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_text_input)
        initViews()
        loadScannedFiles()

        //设置tip的显示
        showTextInputTip()
    }

    override fun onResume() {
        super.onResume()
        if (adapter.data.isNotEmpty()) {
            // Walks backwards so removing a row does not shift the rows still to be visited; the
            // empty-view update and notify run once per row, not once after the loop.
            for (i in adapter.data.size - 1 downTo 0) {
                //判断文件是否存在
                if (!File(adapter.data[i].path).exists()) {
                    adapter.data.remove(adapter.data[i])
                }
                if (adapter.data.isEmpty()) {
                    setEmptyVisible(true)
                } else {
                    setEmptyVisible(false)
                }
                adapter.notifyDataSetChanged()
            }
        } else {
            // With an empty list, the empty view is shown only if loading has finished.
            if (loaded) {
                setEmptyVisible(true)
            }
        }
    }


    private fun showTextInputTip() {


        if (isDestroyed || isFinishing) {
            return
        }
        // Defaults to true, so the tip shows on first launch; the flag is written false before
        // display, so it never shows again even if the delayed add is cancelled.
        if (!ConfigMng.getInstance().getBoolean("key_is_show_text_input_", true)) {
            return
        }
        ConfigMng.getInstance().putBoolean("key_is_show_text_input_", false)
        ConfigMng.getInstance().apply()

        if (tipView == null) {
            tipView = LayoutInflater.from(this).inflate(R.layout.layout_pop_common_center_tips, null)
            val tv = tipView?.findViewById<TextView>(R.id.tv_tip)
            tv?.setText(R.string.text_txt_tips3)
        }
        val rootView: FrameLayout = window.decorView as FrameLayout
        // vLine.top is read inside the delayed block, after layout has had time to run, and
        // becomes the tip's height so the tip covers the area above that line.
        rootView.postDelayed({
            if (tipView == null) {
                return@postDelayed
            }
            try {
                // Keeps the same view from being added to the decor view twice.
                if (rootView.indexOfChild(tipView) == -1) {
                    val lp = vLine.top
                    val params = FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, lp)
                    tipView?.findViewById<LinearLayout>(R.id.view_liner)?.setPadding(0, 0, 0, 0)
                    rootView.addView(tipView, params)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }, 500)
    }

    private fun loadScannedFiles() {
        // Three cases: no saved scan time and no finished scan, so attach the SDK and scan; a
        // finished scan, so read the cached JSON; otherwise scan again without attaching.
        PermissionUtils.requestStoragePermission(this, Runnable {
            val strList = ConfigMng.getInstance().getString("key_scan_result_", "")
            val hasScanFinish = ConfigMng.getInstance().getBoolean("key_scan_finish_", false)

            val lastScanTime = ConfigMng.getInstance().getString("key_scan_time_", "")
            UiLogger.logDebug("initData", "initData:strList:$strList hasScanFinish:$hasScanFinish")
            if (TextUtils.isEmpty(lastScanTime) && !hasScanFinish) {
                SdkInfo.getInstance().attach(this)
                loaded = false
                showLoading(true)
                UiLogger.logDebug("initData", "showPageLoading")
                SdkInfo.getInstance().scan(object : SdkInfo.ScanListener {
                    // Adds every returned path without checking that it exists, unlike the cached
                    // branch.
                    override fun onScanned(paths: HashSet<String>) {
                        hideLoading()
                        UiLogger.logDebug("initData", "hidePageLoading")
                        if (paths.isNotEmpty()) {
                            setEmptyVisible(false)
                            for (path in paths) {
                                val file = File(path)
                                adapter.addData(TextInputInfo(file.name, file.absolutePath))
                            }
                        } else {
                            setEmptyVisible(true)
                        }

                        loaded = true
                    }
                })
            } else if (hasScanFinish) {
                // Set straight away because this branch fills the list synchronously.
                loaded = true
                // For the empty-string default, Gson returns null, which falls into the empty case
                // below.
                val pathArray = Gson().fromJson<HashSet<String>>(strList, HashSetStringTypeToken().type)
                if (pathArray == null || pathArray.isEmpty()) {
                    setEmptyVisible(true)
                } else {
                    setEmptyVisible(false)

                    for (path in pathArray) {
                        val file = File(path)
                        // Cached paths may point to files deleted since the scan, so missing files
                        // are skipped.
                        if (file.exists()) {
                            adapter.addData(TextInputInfo(file.name, file.absolutePath))
                        }
                    }
                }

            } else {
                // Empty view is hidden here, unlike the first branch, so only the loading
                // indicator shows until the scan returns.
                loaded = false
                setEmptyVisible(false)
                showLoading(true)


                SdkInfo.getInstance().scan(object : SdkInfo.ScanListener {
                    override fun onScanned(paths: HashSet<String>) {

                        hideLoading()
                        if (paths.isNotEmpty()) {
                            setEmptyVisible(false)
                            for (path in paths) {
                                val file = File(path)
                                adapter.addData(TextInputInfo(file.name, file.absolutePath))
                            }
                        } else {
                            setEmptyVisible(true)
                        }

                        loaded = true
                    }
                })
            }
        })
    }

    private fun initViews() {
        viewRecycler.layoutManager = LinearLayoutManager(this)
        adapter = TextInputAdapter(R.layout.item_text_input, ArrayList())
        // Each checkbox toggle adds or removes its path, so selectedPaths always mirrors the rows'
        // isSelect flags.
        adapter.setListener(object : TextInputAdapter.OnTextInputListener {
            override fun onCheck(info: TextInputInfo) {
                if (info.isSelect) {
                    selectedPaths.add(info.path)
                } else {
                    selectedPaths.remove(info.path)
                }
            }
        })
        setEmptyText(R.string.text_txt_tips2)
        viewRecycler.adapter = adapter

        // 顶部栏设置
        tvTitle.visibility = View.VISIBLE
        tvTitle.text = getString(R.string.index_txt_import)
        tvTitle.textSize = 16f

        ivCancel.setOnClickListener { onBackPressed() }
        ivSure.visibility = View.VISIBLE
        ivSure.setOnClickListener {
            // With nothing selected, confirm acts as back and imports nothing.
            if (selectedPaths.isNotEmpty()) {
                getPresenter().importFonts(ArrayList(selectedPaths))
                AgentEvent.report("text_import")
            } else {
                onBackPressed()
            }
        }
        bottomLayout.setOnClickListener {
            // Passes the current selection so the next screen can start from it; its answer
            // arrives in onActivityResult under 101.
            TextFileSelectActivity.start(this, ArrayList(selectedPaths), 101)
        }
        setEmptyVisible(false)
    }

    /**
     * Shared by the import callback and by the case where the selection screen already imported.
     */
    private fun finishWithResult() {
        val intent = Intent()
        intent.putExtra("result_update", true)
        setResult(Activity.RESULT_OK, intent)
        finish()
    }

    /**
     * Removes the tip on any touch, then still passes the event on so the touch works as usual.
     */
    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        //手指触摸屏幕时，移除tip
        try {
            if (tipView != null) {
                val rootView: FrameLayout = window.decorView as FrameLayout
                rootView.removeView(tipView)
                tipView = null
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return super.dispatchTouchEvent(ev)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only results from TextFileSelectActivity are handled; a cancelled result keeps the
        // current selection.
        if (requestCode == 101 && resultCode == Activity.RESULT_OK && data != null) {
            if (data.getBooleanExtra("result_is_submit", false)) {
                // 已导入
                finishWithResult()
            } else {
                val paths = data.getStringArrayListExtra("path_list")
                // Replaces the selection wholesale; a missing or empty list leaves nothing
                // selected.
                selectedPaths.clear()
                if (paths != null && paths.isNotEmpty()) {
                    selectedPaths.addAll(paths)
                }
                run {

                    //更新adapter
                    if (adapter.data.isNotEmpty()) {
                        // Sets each row checked only if its path is in the new selection, e.g.
                        // selection {a, c} over rows a, b, c gives true, false, true.
                        adapter.data.forEach {
                            var isSelect = false
                            selectedPaths.forEach { path ->
                                if (it.path == path) {
                                    isSelect = true
                                }
                            }
                            it.isSelect = isSelect
                        }
                        adapter.notifyDataSetChanged()
                    }
                }
            }
        }
    }
}
