/*
 * Lets the user browse external storage and tick .ttf and .otf files for a font import. onCreate
 * sets up the list and its handlers, then loads the storage root. pathStack records each opened
 * folder so the back row can step up one level, and selectedPaths keeps ticked paths across
 * folders, starting with those passed in. Confirming a non-empty selection hands the paths to the
 * presenter, whose onImported returns result_is_submit; other exits return the selection under
 * path_list.
 */
package com.cylerix.function.recording

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import app.editor.log.DeviceUtil
import editor.contract.FontImportContract
import editor.impl.FontImportPresenter
import com.cylerix.R
import com.cylerix.common.base.ui.BaseActivity
import com.cylerix.core.agent.AgentEvent
import com.cylerix.core.utils.FileUtil
import com.cylerix.function.recording.adapter.TextFileSelectAdapter
import com.cylerix.model.TextInputInfo

import java.io.File

/**
 * 导入字体文件
 */
class TextFileSelectActivity: BaseActivity<FontImportContract>(), FontImportContract.FontImportView {

    companion object {

        fun start(activity: Activity, list: ArrayList<String>?, requestCode: Int) {
            val intent = Intent(activity, TextFileSelectActivity::class.java)
            intent.putStringArrayListExtra("PATH_LIST", list)
            activity.startActivityForResult(intent, requestCode)
        }

    }

    /**
     * Insertion-ordered set: ticking the same file twice keeps one entry, and this order is what
     * the presenter and the back result receive.
     */
    private val selectedPaths = linkedSetOf<String>()

    /**
     * Folders from the root to the one on screen; the last entry is the folder being shown.
     */
    private val pathStack = arrayListOf<String>()

    private lateinit var adapter: TextFileSelectAdapter

    override fun onImported() {
        setResult(Activity.RESULT_OK, Intent().apply {
            putExtra("result_is_submit", true)
        })
        finish()
    }

    override fun createPresenter(): FontImportContract {
        return FontImportPresenter(this)
    }

    /**
     * Lists one folder with font files first, then subfolders, each group in the unsorted order
     * listFiles returns. Other files are left out, and a missing or unreadable folder gives a null
     * listing and shows the empty state.
     */
    private fun loadDirectory(path: String) {
        val list = arrayListOf<TextInputInfo>()
        val allTypeList = arrayListOf<TextInputInfo>()
        val folderTypeList = arrayListOf<TextInputInfo>()
        val file = File(path)
        val fileList = file.listFiles()
        if (fileList != null && fileList.isNotEmpty()) {
            fileList.forEach {
                if (it.isDirectory) {
                    // Type 1 marks a folder; font files are added with type 0.
                    folderTypeList.add(TextInputInfo(it.name, it.absolutePath, 1))
                } else {
                    val extension = FileUtil.getFileExtension(it.name)
                    if (!TextUtils.isEmpty(extension)
                        && (".ttf" == extension || ".otf" == extension)
                    ) {
                        // A file shows as ticked if its absolute path is in selectedPaths, so
                        // ticks survive leaving and re-entering a folder.
                        val checked = if (selectedPaths.isEmpty()) false else selectedPaths.contains(it.absolutePath)
                        allTypeList.add(TextInputInfo(it.name, it.absolutePath, 0, checked))
                    }
                }
            }
        }
        if (allTypeList.isNotEmpty()) {
            list.addAll(allTypeList)
        }
        if (folderTypeList.isNotEmpty()) {
            list.addAll(folderTypeList)
        }
        adapter.setList(list)
        if (adapter.data.isEmpty()) {
            setEmptyVisible(true)
        } else {
            setEmptyVisible(false)
        }
    }

    private fun loadInitialPaths() {
        val oldPathList = intent.getStringArrayListExtra("PATH_LIST")
        // Paths ticked earlier arrive as PATH_LIST and start out selected.
        if (!oldPathList.isNullOrEmpty()) {
            selectedPaths.addAll(oldPathList)
        }
        val path = DeviceUtil.getExternalStoragePath()
        pathStack.add(path)
        loadDirectory(path)
    }

    private fun setupViews() {
        findViewById<RecyclerView>(R.id.viewRecycler).layoutManager = LinearLayoutManager(this)
        adapter = TextFileSelectAdapter(R.layout.item_text_file_select, arrayListOf())
        adapter.setListener(object : TextFileSelectAdapter.OnTextFileSelectListener {

            // Every item click pushes the item's path and lists it as a folder.
            override fun onItemClick(item: TextInputInfo) {
                val nextPath = item.path
                pathStack.add(nextPath)
                loadDirectory(nextPath)
            }

            // Mirrors the item's isSelect flag into selectedPaths.
            override fun onCheck(item: TextInputInfo) {
                if (item.isSelect) {
                    selectedPaths.add(item.path)
                } else {
                    selectedPaths.remove(item.path)
                }
            }

        })
        findViewById<RecyclerView>(R.id.viewRecycler).adapter = adapter

        findViewById<TextView>(R.id.tvTitle).visibility = View.VISIBLE
        findViewById<TextView>(R.id.tvTitle).text = getString(R.string.index_txt_import)
        findViewById<AppCompatImageView>(R.id.ivCancel).setOnClickListener { onBackPressed() }
        findViewById<LinearLayout>(R.id.llFile).setOnClickListener {
            // Pops the current folder. Popping the root leaves the stack empty, so the screen is
            // left instead of listing another folder.
            pathStack.remove(pathStack.last())
            if (pathStack.isEmpty()) {
                onBackPressed()
            } else {
                loadDirectory(pathStack.last())
            }
        }

        findViewById<ImageView>(R.id.ivSure).visibility = View.VISIBLE
        findViewById<AppCompatImageView>(R.id.ivSure).setOnClickListener {
            // With nothing ticked, confirm acts like back and returns the empty selection.
            if (selectedPaths.isEmpty()) {
                onBackPressed()
            } else {
                // A copy is passed, so later ticks do not change the list the presenter holds.
                getPresenter().importFonts(ArrayList(selectedPaths))
                AgentEvent.report("text_import")
            }
        }
    }

    /**
     * Back still reports OK, carrying the ticked paths under path_list, a key that differs from
     * the PATH_LIST key read on entry.
     */
    override fun onBackPressed() {
        setResult(Activity.RESULT_OK, Intent().apply {
            putStringArrayListExtra("path_list", ArrayList(selectedPaths))
        })
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_text_file_select)
        // setupViews must run first, since loadDirectory uses the adapter created there.
        setupViews()
        loadInitialPaths()
    }

}
