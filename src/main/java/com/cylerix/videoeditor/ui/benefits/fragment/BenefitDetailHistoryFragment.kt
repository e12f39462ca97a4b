package com.cylerix.videoeditor.ui.benefits.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.common.base.widget.refresh.ViewBinder
import app.log.ViewIds
import app.log.logMessage
import app.benefit.contract.BenefitHistoryView
import app.benefit.presenter.BenefitHistoryPresenter
import com.cylerix.android.videoeditor.R
import com.cylerix.common.base.ui.BaseFragment
import com.cylerix.core.module.benefit.bean.BenefitHistoryInfo
import com.cylerix.framework.widget.HorizontalRecyclerView
import com.cylerix.videoeditor.ui.benefits.adapter.BenefitHistoryDataAdapter
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener
import com.scwang.smartrefresh.layout.listener.OnRefreshListener

/**
 * 详情页：历史记录列表Fragment
 */
class BenefitDetailHistoryFragment : BaseFragment<BenefitHistoryView>(),
    BenefitHistoryView.HistoryCallback {
    private var adapter: BenefitHistoryDataAdapter? = null
    private var page = 1

    // 请求历史记录
    fun requestHistory(page: Int, isFirst: Boolean) {
        // 根据页索引（从1开始）及是否首页显示历史记录
        supportPresenter?.showHistoryPage(page, isFirst)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_benefit_detail_history_layout, null)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView(view)
    }

    override fun onHistoryLoaded(historyInfo: BenefitHistoryInfo, isFirst: Boolean) {
        hidePageLoading()
        if (isFirst) {
            view?.findViewById<SmartRefreshLayout>(ViewIds.refresh_layout)?.finishRefresh()
        } else {
            view?.findViewById<SmartRefreshLayout>(ViewIds.refresh_layout)?.finishLoadMore()
        }
        historyInfo?.let {
            // 显示
            adapter?.apply {
                if (isFirst) {
                    setList(it.historyItems)
                } else {
                    if (it.historyItems.isNotEmpty()) {
                        page++
                        addData(it.historyItems)
                    }
                }

                if (this.itemCount == 0) {
                    setEmptyNoData()
                } else {
                    setEmptyViewShow(false)
                }
            }
        }
    }

    override fun onHistoryPageChanged(page: Int, isFirst: Boolean) {
        if (isFirst) {
            view?.findViewById<SmartRefreshLayout>(ViewIds.refresh_layout)?.finishRefresh()
        } else {
            view?.findViewById<SmartRefreshLayout>(ViewIds.refresh_layout)?.finishLoadMore()
        }
        logMessage(getString(R.string.index_txt_tips18))
    }

    override fun bindPresenter(): BenefitHistoryView {
        return BenefitHistoryPresenter(this)
    }

    private fun initView(view: View) {
        val refreshLayout = requireView().findViewById<SmartRefreshLayout>(ViewIds.refresh_layout)
        // 空视图
        ViewBinder.bind(refreshLayout, `$`(R.id.layout_view_empty))

        // 启用加载更多
        refreshLayout.setEnableLoadMore(true)

        // 刷新监听
        refreshLayout.setOnRefreshListener(object : OnRefreshListener {
            override fun onRefresh(refreshLayout: RefreshLayout) {
                page = 1
                requestHistory(
                    page,
                    true
                )
            }

        })
        refreshLayout.setOnLoadMoreListener(object : OnLoadMoreListener {
            override fun onLoadMore(refreshLayout: RefreshLayout) {
                requestHistory(
                    page + 1,
                    false
                )
            }

        })
        requireView().findViewById<HorizontalRecyclerView>(ViewIds.benefit_rv_data).setHasFixedSize(true)
        val recyclerView = requireView().findViewById<RecyclerView>(ViewIds.benefit_rv_data)
        // 设置布局管理器
        recyclerView.layoutManager =
            LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        // 设置adapter
        adapter = BenefitHistoryDataAdapter(R.layout.item_benefit_history_layout, ArrayList())
        requireView().findViewById<RecyclerView>(ViewIds.benefit_rv_data)
            .setAdapter(adapter)

        // 加载数据
        page = 1
        requestHistory(page, true)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
