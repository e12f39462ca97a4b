/*
 * Runs the daily sign-in and rewards screen. onCreate asks the presenter for sign info, and the
 * presenter answers through the BenefitView callbacks. onSignInfoLoaded then fills the broadcast
 * text, points, sign-item row and sign button, and builds the two-tab pager once. The sign button
 * either signs in directly or plays an ad through showRewardAd, whose callbacks call signIn(true);
 * onSignInSuccess updates the presenter's cached SignInfo and binds it again. A one-shot
 * global-layout listener sizes the header to the status bar, and onNewIntent reads the extras that
 * startWithReward sets.
 */
package com.cylerix.videoeditor.benefits

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.constraintlayout.widget.Group
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.fragment.app.Fragment

import com.cylerix.common.base.ui.BaseActivity
import com.cylerix.common.res.view.indicator.CommonCustomNavigator
import com.cylerix.common.res.view.indicator.adapter.OnTitleClickListener
import com.cylerix.common.res.view.indicator.adapter.TitleNavigatorAdapter
import com.cylerix.core.agent.AgentEvent
import com.cylerix.core.module.benefit.bean.SignInResponse
import com.cylerix.core.module.benefit.bean.SignInfo
import com.cylerix.core.utils.StatusBarUtils
import com.cylerix.videoeditor.ToastUtil
import com.cylerix.videoeditor.ViewIds
import com.cylerix.videoeditor.benefits.adapter.BenefitPageAdapter
import com.cylerix.videoeditor.benefits.contract.BenefitPresenter
import com.cylerix.videoeditor.benefits.dialog.RewardDialog
import com.cylerix.videoeditor.benefits.fragment.BenefitRewardFragment
import com.cylerix.videoeditor.benefits.fragment.BenefitTaskFragment
import com.cylerix.videoeditor.benefits.presenter.BenefitPresenterImpl
import com.cylerix.videoeditor.benefits.view.SignBtnView
import com.cylerix.videoeditor.benefits.view.SignItemView
import com.cylerix.videoeditor.ui.main.works.MyWorksActivity
import com.cylerix.videoeditor.ui.widget.MeasureViewPager
import com.common.utils.DensityUtils
import com.pelvovik.R
import com.pelvovik.ui.ad.LoadingADHelper

import net.lucode.hackware.magicindicator.MagicIndicator
import net.lucode.hackware.magicindicator.ViewPagerHelper

class BenefitActivity : BaseActivity<BenefitPresenter>(), BenefitPresenter.BenefitView, RewardDialog.Listener, ViewTreeObserver.OnGlobalLayoutListener {
    private var pageAdapter: BenefitPageAdapter? = null
    /**
     * Stays empty until setupViewPager runs, and that emptiness is the only guard that keeps the
     * pager from being built twice. Index 0 is the BenefitTaskFragment and index 1 the
     * BenefitRewardFragment, in the same order as getTabTitles.
     */
    private val fragments = ArrayList<Fragment>()

    override fun createPresenter(): BenefitPresenter {
        return BenefitPresenterImpl(this)
    }

    override fun showTitleBar(): Boolean {
        return false
    }

    public override fun onRewardDialogClosed() {
    }

    public override fun onSignInCanceled() {
    }

    /**
     * Keeps the screen open, while onRequestSignInfoFailed shows the same message and finishes.
     */
    override fun onSignInFailed() {
        hideLoading()
        val tips18 = getString(com.cylerix.android.videoeditor.R.string.index_txt_tips18)
        (ToastUtil.show(tips18))
    }

    /**
     * onSignInSuccess also calls this, so every bind step runs again on each call, while
     * setupViewPager returns early after the first. A null SignInfo only clears the loading
     * overlay.
     */
    override fun onSignInfoLoaded(signInfo: SignInfo?) {
        hideLoading()
        if(signInfo != null) {
            showBroadcastInfo(signInfo)
            bindSignItems(signInfo)
            bindSignButton(signInfo)
            setupViewPager()
        }
    }

    /**
     * RewardDialog.Listener callback that starts the same ad flow as sign-button state 1.
     */
    public override fun onDoubleRewardClick() {
        showRewardAd()
    }

    /**
     * Any error code ends the screen, and errCode is not inspected.
     */
    override fun onRequestSignInfoFailed(errCode: Int) {
        val tips18 = getString(com.cylerix.android.videoeditor.R.string.index_txt_tips18)
        (ToastUtil.show(tips18))
        finish()
    }

    /**
     * Gives the broadcast text focus again each time the screen resumes, as showBroadcastInfo does
     * after setting it.
     */
    protected override fun onResume() {
        super.onResume()
        val tipsTv = findViewById<TextView?>(ViewIds.tv_benefit_broadcast_info)
        if(tipsTv != null) {
            tipsTv.requestFocus()
        }
    }

    protected override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(com.cylerix.android.videoeditor.R.layout.activity_benefit_layout)
        findViewById<ImageButton>(ViewIds.ib_benefit_back).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                finish()
            }
        })
        findViewById<ImageButton>(ViewIds.ib_benefit_detail).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                BenefitDetailActivity.start(this@BenefitActivity)
            }
        })
        val presenter = getPresenter()
        presenter?.requestSignInfo()
        AgentEvent.report("gift")
        val decorView = getWindow().getDecorView()
        // Registers onGlobalLayout, which adjusts the header once and then unregisters itself.
        decorView.getViewTreeObserver().addOnGlobalLayoutListener(this)
    }

    /**
     * Runs on every layout pass until it is removed. The first pass sets the header height to the
     * status bar height and pushes the container down by the same top margin. That change causes
     * another pass, which sees the tag and removes the listener. For example, with a 24 px status
     * bar the header becomes 24 px tall and the container starts 24 px lower.
     */
    public override fun onGlobalLayout() {
        // The header's tag marks that the layout has already been adjusted once.
        var shouldApplyMargin = false
        val boolean = findViewById<ImageView>(ViewIds.iv_benefit_bg_header).getTag()
        if(boolean != null) {
            shouldApplyMargin = boolean as Boolean
        }
        if(shouldApplyMargin) {
            (getWindow().getDecorView().getViewTreeObserver().removeOnGlobalLayoutListener(this))
            return
        }
        (findViewById<ImageView>(ViewIds.iv_benefit_bg_header).setTag(true))
        val statusBarHeight = StatusBarUtils.getStatusBarHeight(getApplicationContext())
        var params: ViewGroup.MarginLayoutParams = findViewById<ImageView>(ViewIds.iv_benefit_bg_header).getLayoutParams() as ViewGroup.MarginLayoutParams
        params.height = statusBarHeight
        (findViewById<ImageView>(ViewIds.iv_benefit_bg_header).setLayoutParams(params as ViewGroup.LayoutParams?))
        params = findViewById<CoordinatorLayout>(ViewIds.cl_benefit_container).getLayoutParams() as ViewGroup.MarginLayoutParams
        params.topMargin = statusBarHeight
        (findViewById<CoordinatorLayout>(ViewIds.cl_benefit_container).setLayoutParams(params as ViewGroup.LayoutParams?))
    }

    /**
     * The dialog receives !signed, the opposite of the flag. The presenter's cached SignInfo is
     * marked with onSigned and bound again through onSignInfoLoaded, which refreshes points, items
     * and button. If response or signItem is null, the dialog and the rebind are skipped, but the
     * event is still reported.
     */
    override fun onSignInSuccess(response: SignInResponse?, signed: Boolean, signItem: SignInfo.SignListItem?) {
        hideLoading()
        if(response != null && signItem != null) {
            val dialog = RewardDialog.newInstance(this)
            dialog.showReward(signItem.rewardPoints, !signed)
            dialog.setListener(this)
            var presenter = getPresenter()
            if(presenter != null) {
                var signInfo = presenter.getSignInfo()
                if(signInfo != null) {
                    signInfo.onSigned(signed)
                    onSignInfoLoaded(signInfo)
                }
            }
        }
        if(signed) {
            AgentEvent.report("gift_signin_double")
        } else {
            AgentEvent.report("gift_signin")
        }
    }

    /**
     * Reads the extras put by startWithReward. A value of -1 means no points were passed, so only
     * a real value replaces the shown count. The task list is refreshed only once setupViewPager
     * has created both fragments, because index 0 is cast to BenefitTaskFragment.
     */
    protected override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        if(intent == null) {
            return
        } else {
            var value = intent.getIntExtra("com.cylerix.videoeditor.benefits.BENEFIT_INVITE_POINT", -1)
            if(value != -1) {
                findViewById<TextView>(ViewIds.tv_benefit_points).setText(value.toString() + "")
                Log.i(TAG, "onActivityResult: points: " + value)
            }
            if(intent.getBooleanExtra("com.cylerix.videoeditor.benefits.BENEFIT_ENTER_INVITE_CODE_DONE", false) && this.fragments.size >= 2) {
                (this.fragments.get(0) as BenefitTaskFragment).refreshTasks()
            }
        }
    }

    /**
     * Pads the day count with spaces and colours that inserted part. The span start is the index
     * of %1$s in the raw template, which matches the formatted text only while nothing before it
     * changes length. For example, with a template "Signed%1$sdays" and periodicSigned 5, value is
     * " 5 ", start is 6 and the span covers 6 to 9.
     */
    fun showContinuousSignHint(periodicSigned: Int) {
        val template = getString(R.string.gift_txt_signin1)
        val value = " $periodicSigned "
        val raw = String.format(template, value)
        val builder = SpannableStringBuilder(raw)
        val start = template.indexOf("%1\$s", 0, false)
        val foregroundColorSpan = ForegroundColorSpan(-65536)
        builder.setSpan(foregroundColorSpan, start, value.length + start, 34)
        findViewById<TextView>(ViewIds.tv_continues_sign_hint).setText(builder)
    }

    /**
     * A rewarded play or an interstitial close calls signIn(true). A play without reward or a
     * failed load leaves sign-in alone and only sets the ad container's visibility, and the
     * failure also shows a toast. onRewardAdClose takes no action.
     */
    fun showRewardAd() {
        LoadingADHelper.newInstance(this, findViewById<RelativeLayout>(ViewIds.rlt_benefit_ad)).show(false, object : LoadingADHelper.IADCallback {
            override fun onPlayClose(hasReward: Boolean) {
                if(!hasReward) {
                    findViewById<RelativeLayout>(ViewIds.rlt_benefit_ad).setVisibility(8)
                } else {
                    val presenter = getPresenter()
                    presenter?.signIn(true)
                }
            }

            override fun loadAdFail() {
                var tips18 = getString(R.string.index_txt_tips25)
                (ToastUtil.show(tips18))
                findViewById<RelativeLayout>(ViewIds.rlt_benefit_ad).setVisibility(8)
            }

            override fun onInterstitialAdClose() {
                var presenter = getPresenter()
                presenter?.signIn(true)
            }

            override fun onRewardAdClose() {
            }
        })
    }

    /**
     * Keeps the cached SignInfo in step with the text, so a later onSignInfoLoaded shows newValue.
     * Without a presenter or cached SignInfo, only the text changes.
     */
    fun updatePoints(newValue: Int) {
        findViewById<TextView>(ViewIds.tv_benefit_points).setText(newValue.toString() + "")
        val presenter = getPresenter()
        if(presenter != null) {
            val signInfo = presenter.getSignInfo()
            signInfo?.points = newValue
        }
    }

    /**
     * Pairs the n-th entry of signList with the n-th view id referenced by the Group. The Group
     * must therefore reference at least as many SignItemView ids as the list has entries, in
     * display order. Each view also receives the SignInfo.isTodayItem result.
     */
    fun bindSignItems(signInfo: SignInfo) {
        showContinuousSignHint(signInfo.continuousSignDays)
        var i = 0
        var signItems = signInfo.signList
        var group = findViewById<Group>(ViewIds.ll_benefit_signs_container)
        for(signItem in signItems) {
            var signItemView = group.referencedIds[i++]
            findViewById<SignItemView>(signItemView).bind(signItem, SignInfo.isTodayItem(signInfo, signItem))
        }
    }

    fun bindSignButton(signInfo: SignInfo) {
        findViewById<SignBtnView>(ViewIds.btn_benefit_sign).setSignInfo(signInfo)
        findViewById<SignBtnView>(ViewIds.btn_benefit_sign).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                val presenter = getPresenter()
                if(presenter != null) {
                    // 0: sign in right away, 1: show the reward ad first
                    val integer = presenter.getSignBtnState()
                    // A null state, or any state other than 0 and 1, does nothing. Only state 0
                    // shows loading and calls signIn(false).
                    if(integer == null || integer != 0) {
                        if(integer != null && integer == 1) {
                            showRewardAd()
                        }
                    } else {
                        showLoading()
                        presenter.signIn(false)
                    }
                }
            }
        })
        findViewById<SignBtnView>(ViewIds.btn_benefit_sign).setICountDownFinished(object : SignBtnView.ICountDownFinished {
            // When the button's countdown ends, sign info is requested again and a loading overlay
            // is shown.
            override fun onFinished() {
                val presenter = getPresenter()
                presenter?.requestSignInfo()
                showLoading(R.color.transparent80, 0, true)
            }
        })
    }

    /**
     * The broadcast text is set and focused only when it is non-empty, so the old text stays
     * otherwise. The points text is written every time.
     */
    fun showBroadcastInfo(signInfo: SignInfo) {
        val description = signInfo.broadcastInfo
        if(!TextUtils.isEmpty(description as CharSequence?)) {
            findViewById<TextView>(ViewIds.tv_benefit_broadcast_info).setText(description)
            findViewById<TextView>(ViewIds.tv_benefit_broadcast_info).requestFocus()
        }
        findViewById<TextView>(ViewIds.tv_benefit_points).setText(signInfo.points.toString() + "")
    }

    /**
     * The offscreen limit equals the fragment count, so both pages stay created. Title clicks move
     * the pager, and ViewPagerHelper makes the indicator follow swipes.
     */
    fun setupViewPager() {
        if(this.fragments.size != 0) {
            return
        } else {
            this.fragments.add(BenefitTaskFragment())
            this.fragments.add(BenefitRewardFragment())
            val titles = getTabTitles()
            this.pageAdapter = BenefitPageAdapter(titles, this.fragments, getSupportFragmentManager(), 1)
            findViewById<MeasureViewPager>(ViewIds.viewMainPager).setAdapter(this.pageAdapter)
            findViewById<MeasureViewPager>(ViewIds.viewMainPager).setOffscreenPageLimit(this.fragments.size)
            val commonNavigator = CommonCustomNavigator(getBaseContext())
            commonNavigator.setIndicatorHeight(DensityUtils.dp2px(6.0f))
            commonNavigator.setScrollPivotX(0.35f)
            var onSelectListener = object : OnTitleClickListener {
                override fun onTitleClick(position: Int) {
                    findViewById<MeasureViewPager>(ViewIds.viewMainPager).setCurrentItem(position)
                }
            }
            val commonNavigatorAdapter = TitleNavigatorAdapter(titles, onSelectListener)
            commonNavigatorAdapter.setTextSize(15.0f)
            (commonNavigator.setAdapter(commonNavigatorAdapter))
            findViewById<MagicIndicator>(ViewIds.magicIndicator).setNavigator(commonNavigator)
            ViewPagerHelper.bind(findViewById<MagicIndicator>(ViewIds.magicIndicator), findViewById<MeasureViewPager>(ViewIds.viewMainPager))
            findViewById<MeasureViewPager>(ViewIds.viewMainPager).setCurrentItem(0)
        }
    }

    fun getTabTitles(): Array<String> {
        return arrayOf<String>(getString(R.string.gift_txt_task), getString(R.string.gift_txt_reward))
    }

    fun selectFirstPage() {
        findViewById<MeasureViewPager>(ViewIds.viewMainPager).setCurrentItem(0)
    }

    fun openMyWorks() {
        finish()
        MyWorksActivity.start(this, 1)
    }

    companion object Launcher {
        fun start(context: Context) {
            var benefitIntent = Intent(context, BenefitActivity::class.java)
            context.startActivity(benefitIntent)
        }

        /**
         * Called after a successful code submission. Its two extras are the ones onNewIntent
         * reads: the points replace the shown count, and the flag triggers a task refresh.
         */
        fun startWithReward(context: BenefitInvitationCodeActivity, earnedPoints: Int, inviteCodeDone: Boolean) {
            var benefitIntent = Intent(context, BenefitActivity::class.java)
            benefitIntent.setFlags(603979776)
            benefitIntent.putExtra("com.cylerix.videoeditor.benefits.BENEFIT_INVITE_POINT", earnedPoints)
            benefitIntent.putExtra("com.cylerix.videoeditor.benefits.BENEFIT_ENTER_INVITE_CODE_DONE", inviteCodeDone)
            context.startActivity(benefitIntent)
        }
    }
}
