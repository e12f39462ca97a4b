/*
 * Lists fonts fetched by the presenter in a three-column grid. Tapping a font saves it through the
 * presenter, removes it from the list and marks the screen as updated. After every fetch or
 * removal, the empty view is shown or hidden according to whether the adapter's data is empty.
 * Back press returns "result_update" to the caller, which TextManageActivity reads for request
 * code 102.
 */
package com.cylerix.function.recording

import android.app.Activity
import android.content.Intent
import android.os.Bundle

import androidx.recyclerview.widget.GridLayoutManager

import com.cylerix.R
import com.cylerix.common.base.ui.BaseActionBarActivity
import com.cylerix.core.agent.AgentEvent
import com.cylerix.function.recording.adapter.TextMoreAdapter
import com.cylerix.model.TtfInfo

import editor.contract.TtfContract
import editor.impl.TtfPresenter
import app.editor.log.DisplayUtil

import kotlinx.android.synthetic.main.activity_text_more.*

class TextMoreActivity : BaseActionBarActivity<TtfContract>(), TtfContract.TtfView {
    lateinit var adapter: TextMoreAdapter
    // Once set to true it is never cleared, so any saved font makes the result report an update.
    private var isUpdated = false
    override fun createPresenter(): TtfContract {
        return TtfPresenter(this)
    }

    // The result comes back asynchronously through showFonts, which also hides the loading
    // indicator.
    fun loadData() {
        applyDefaultStatusBar()
        getPresenter().fetchFonts()
    }

    fun initView() {
        viewRecycler.layoutManager = GridLayoutManager(this, 3)
        viewRecycler.addItemDecoration(TextManageActivity.SpaceItemDecoration(DisplayUtil.dpToPx(5f)))
        adapter = TextMoreAdapter(R.layout.item_text_more, arrayListOf())
        viewRecycler.adapter = adapter
        adapter.setListener(object : TextMoreAdapter.OnTextMoreListener {
            override fun onItemClick(ttfInfo: TtfInfo, position: Int) {
                getPresenter().saveFont(ttfInfo)
                AgentEvent.report("text_more")
                // Removes the item by object rather than by position.
                adapter.remove(ttfInfo)
                setUpdated(true)
                if (adapter.data.isEmpty()) {
                    setEmptyVisible(true)
                } else {
                    setEmptyVisible(false)
                }
            }
        })
    }

    override fun showFonts(list: List<TtfInfo>) {
        hideLoading()
        adapter.setList(list)
        if (adapter.data.isEmpty()) {
            setEmptyVisible(true)
        } else {
            setEmptyVisible(false)
        }
    }

    fun setUpdated(updated: Boolean) {
        this.isUpdated = updated
    }

    // The result is always RESULT_OK; the caller decides from the extra whether to reload.
    override fun onBackPressed() {
        val intent = Intent()
        intent.putExtra("result_update", isUpdated)
        setResult(Activity.RESULT_OK, intent)
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_text_more)
        initView()
        loadData()
    }

    override fun getHomeIconRes(): Int {
        return R.drawable.svg_close_1
    }

    override fun getTitleRes(): Int {
        return R.string.home_txt_more
    }

    override fun getBackgroundRes(): Int {
        return R.drawable.actionbar_background
    }

    companion object {
        /**
         * requestCode is passed back to the caller's onActivityResult with this screen's result.
         */
        fun start(activity: Activity, requestCode: Int) {
            activity.startActivityForResult(Intent(activity, TextMoreActivity::class.java), requestCode)
        }
    }
}
