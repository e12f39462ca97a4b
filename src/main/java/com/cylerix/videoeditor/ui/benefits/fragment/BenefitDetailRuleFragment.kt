/*
 * Shows the benefit rule text. When the view is created, the rule string resource is used as a
 * format pattern and filled with the value DateTimeUtil.formatNextDayStart returns for the pattern
 * HH:mm:ss. A NoticePresenter is supplied through bindPresenter, but nothing here calls it.
 */
package com.cylerix.videoeditor.ui.benefits.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.log.ViewIds
import app.benefit.contract.NoticeView
import app.benefit.presenter.NoticePresenter
import com.cylerix.android.videoeditor.R
import com.cylerix.common.base.ui.BaseFragment
import com.cylerix.core.utils.DateTimeUtil

/**
 * 详情页：规则界面Fragment
 */
class BenefitDetailRuleFragment : BaseFragment<NoticeView>(),
    NoticeView.NoticeCallback {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_benefit_detail_rule_layout, null)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initRuleText(view)
    }

    override fun bindPresenter(): NoticeView? {
        return NoticePresenter(this)
    }

    // 初始化规则文本
    private fun initRuleText(view: View) {
        // This runs from onViewCreated, so requireView() already returns the layout inflated in
        // onCreateView.
        requireView().findViewById<TextView>(ViewIds.tv_benefit_rule).apply {
            // The resource comes from the com.cylerix.R class, not this module's R.
            text = String.format(getString(com.cylerix.R.string.gift_txt_rule1), DateTimeUtil.formatNextDayStart("HH:mm:ss"))
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
