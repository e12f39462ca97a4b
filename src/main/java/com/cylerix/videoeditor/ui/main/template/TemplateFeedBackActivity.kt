/*
 * A feedback form for one template: start puts the template type into the key_info extra, and the
 * user selects any of four options A to D and types free text. The post button stays enabled while
 * the text is non-blank or any option is selected. Submitting hands the type, letters and text to
 * the presenter's onFilesLoaded, and the outcome returns through onPageError, where code 0 closes
 * the screen.
 */
package com.cylerix.videoeditor.ui.main.template

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.MotionEvent
import android.view.View

import com.cylerix.android.videoeditor.R
import com.cylerix.common.base.ui.BaseActivity
import com.cylerix.common.view.CommonB11_1
import com.cylerix.core.agent.AgentEvent
import com.cylerix.core.api.entities.BannerEntities
import com.cylerix.core.api.entities.PayItemInfo
import com.cylerix.core.base.lib.utils.CoreUtils
import com.cylerix.function.template.model.AETemplateInfo
import com.cylerix.model.bean.TypeBean

import app.log.logCode
import app.share.ShareUtils
import app.welrarel.TemplateView2
import app.welrarel.impl.TemplatePresenter

import kotlinx.android.synthetic.main.activity_template_feedback.*

import java.util.ArrayList

/**
 * Of the TemplateView2 callbacks implemented here, only onPageError does anything.
 */
class TemplateFeedBackActivity : BaseActivity<TemplateView2>(), TemplateView2.TemplateViewCallback,
    CommonB11_1.OnViewCheckListener {

    override fun createPresenter(): TemplateView2? {
        return TemplatePresenter(this)
    }

    /**
     * Builds a fresh one-element list on each read; touches outside these views hide the keyboard.
     */
    val editViews: List<View?>
        get() {
            val viewList = ArrayList<View?>()
            viewList.add(etView)
            return viewList
        }

    override fun onPayResult(code: Int, status: Int) {}
    override fun showPayItems(payItemInfos: List<PayItemInfo>) {}
    override fun onWealthLoaded() {}
    override fun onRefreshed() {}
    override fun onBannersLoaded(resultList: ArrayList<BannerEntities.Entities>) {}
    override fun onCategoryChanged(index: Int) {}
    override fun onTypesLoaded(list: List<TypeBean>) {}
    override fun onTemplatesPaged(
        list: List<AETemplateInfo>,
        showProgress: Boolean,
        needAddAdsVideo: Boolean,
        removeList: ArrayList<AETemplateInfo>,
        typeID: Int
    ) {
    }

    override fun onTemplatesAppended(loadTemplateCacheList: List<AETemplateInfo>) {}
    /**
     * Ends the submit begun in onClickSubmit: loading is hidden in both branches, and code 0
     * reports the dislike event and closes the screen.
     */
    override fun onPageError(code: Int) {
        showLoading(false)
        if (code == 0) {
            AgentEvent.report("template_dislike_submit")
            logCode(R.string.index_txt_success)
            finish()
        } else {
            logCode(R.string.index_txt_faild)
            // onClickSubmit disabled the button, so it is recomputed from the current input rather
            // than left off.
            updatePostEnabled(false)
        }
    }

    override fun onTemplatesLoaded(list: List<AETemplateInfo>) {}
    override fun onViewChecked(view: View, isCheck: Boolean) {
        updatePostEnabled(isCheck)
    }

    /**
     * Enables the button when isCheck is true or the text is non-blank, otherwise only if an
     * option is selected; unchecking A with B still selected and empty text leaves it enabled.
     */
    private fun updatePostEnabled(isCheck: Boolean) {
        var isCheck = isCheck
        if (!isCheck) {
            val content = etView.getText().toString()
            if (content.trim().isEmpty()) {
                isCheck = (checkA.isSelected || checkB.isSelected || checkC.isSelected
                        || checkD.isSelected)
                tvPost.setEnabled(isCheck)
                return
            }
        }
        tvPost.setEnabled(true)
    }

    override fun dispatchTouchEvent(event: MotionEvent): Boolean {
        // Hides the keyboard first, then the touch still goes through normal dispatch.
        ShareUtils.hideKeyboardOnTouchOutside(this, event, editViews)
        return super.dispatchTouchEvent(event)
    }

    /**
     * Lets a tap elsewhere on the row act as a tap on the option; the B to D handlers do the same.
     */
    fun onClickCheckA(view: View) {
        checkA.performClick()
    }

    fun onClickCheckB(view: View) {
        checkB.performClick()
    }

    fun onClickCheckC(view: View) {
        checkC.performClick()
    }

    fun onClickCheckD(view: View) {
        checkD.performClick()
    }

    fun onClickSubmit(view: View) {
        // A network type of 0 stops the submit before the button is disabled or loading shown.
        if (CoreUtils.getNetworkType(this) == 0) {
            logCode(R.string.index_txt_error4)
            return
        }
        tvPost.setEnabled(false)
        showLoading(true)
        // Letters are added in fixed order, so B and D selected gives [B, D].
        val answers = ArrayList<String>()
        if (checkA.isSelected) {
            answers.add("A")
        }
        if (checkB.isSelected) {
            answers.add("B")
        }
        if (checkC.isSelected) {
            answers.add("C")
        }
        if (checkD.isSelected) {
            answers.add("D")
        }
        // The template type falls back to 0 when the key_info extra is missing.
        getPresenter().onFilesLoaded(
            getIntent().getIntExtra("key_info", 0),
            answers,
            etView.getText().toString()
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_template_feedback)
        setupToolbar(toolbar, true)
        // Each option change re-evaluates the button through onViewChecked.
        checkA.setOnViewCheckListener(this)
        checkB.setOnViewCheckListener(this)
        checkC.setOnViewCheckListener(this)
        checkD.setOnViewCheckListener(this)
        etView.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(
                charSequence: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            override fun onTextChanged(
                charSequence: CharSequence?,
                start: Int,
                before: Int,
                count: Int
            ) {
            }

            override fun afterTextChanged(editable: Editable?) {
                // Passing false makes the button depend on the text and the options.
                updatePostEnabled(false)
            }
        })
    }

    companion object {
        @JvmStatic
        fun start(context: Context, templateType: Int) {
            val intent = Intent(context, TemplateFeedBackActivity::class.java)
            intent.putExtra("key_info", templateType)
            context.startActivity(intent)
        }
    }
}
