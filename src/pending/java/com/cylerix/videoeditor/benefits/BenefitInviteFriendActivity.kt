/*
 * Shows the user's invite code, loaded through the presenter, and offers two ways to pass it on: a
 * copy button, and a three-column grid of share targets. The grid is built from whichever of five
 * known apps are installed, plus a final generic entry. Both paths read the code back from the
 * on-screen text view, so they depend on showInviteCode having filled it. Picking a target copies
 * the formatted share template to the clipboard, splits it at its link and hands the text and link
 * to the share helper, reporting the same analytics event as the copy button.
 */
package com.cylerix.videoeditor.benefits

import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.graphics.Rect
import android.os.Bundle
import android.text.TextUtils
import android.view.View

import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import app.core.common.share.AppShareHelper
import app.permission.ToastUtil
import app.core.editor.mvp.contract.InviteFriendPresenter
import app.core.editor.mvp.presenter.InviteFriendPresenterImpl
import app.core.editor.mvp.view.util.DimensUtil

import com.cylerix.android.videoeditor.R
import com.cylerix.common.base.ui.BaseActivity
import com.cylerix.core.agent.AgentEvent
import com.cylerix.core.module.benefit.bean.InviteCodeResponse
import com.cylerix.videoeditor.ui.benefits.adapter.BenefitInviteWayAdapter
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.pelvovik.model.LocalAppInfo

import kotlinx.android.synthetic.main.invite_friend_layout.*

class BenefitInviteFriendActivity : BaseActivity<InviteFriendPresenter>(), InviteFriendPresenter.ViewCallback {

    // Starts this screen with no extras; the invite code is fetched later, in onCreate.
    companion object {
        fun start(context: Context) {
            context.startActivity(Intent(context, BenefitInviteFriendActivity::class.java))
        }
    }

    override fun getCloseIconRes(): Int {
        return R.drawable.svg_close_1
    }

    // Column count shared by the grid layout manager and the spacing decoration; the two must
    // agree for the decoration's column test to match the real layout.
    private val spanCount = 3

    override fun isLoginRequired(): Boolean {
        return false
    }

    override fun isTitleBarVisible(): Boolean {
        return false
    }

    override fun createPresenter(): InviteFriendPresenter? {
        return InviteFriendPresenterImpl(this)
    }

    // A null response leaves the code view unchanged, so later copy and share actions read
    // whatever text it already held.
    override fun showInviteCode(data: InviteCodeResponse?) {
        if (data != null) {
            tv_benefit_invite_code.text = data.inviteCode
        }
    }

    override fun showCopyTip() {
        ToastUtil.show(getString(R.string.index_txt_tips18))
    }

    // With copy true, the bare code goes to the clipboard and a toast confirms it. With false, the
    // code is substituted into the share template and copied silently, which the share click
    // relies on before launching another app.
    fun copyInviteText(copy: Boolean = true) {
        val cmb = this.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        val inviteCode = tv_benefit_invite_code.text.toString()
        if (copy) {
            // 复制邀请码
            cmb.text = inviteCode
            ToastUtil.show(getString(R.string.index_txt_tips4))
        } else {
            // 复制分享模板文案
            val sb = String.format(getString(com.pelvovik.R.string.task_txt_share2), inviteCode)
            cmb.text = sb
        }
    }

    // initView must run after setContentView so the synthetic view references resolve; the code
    // load starts last, once the listeners are in place.
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.invite_friend_layout)
        initView()
        presenter?.loadInviteCode()
    }

    private fun initView() {
        back.setOnClickListener({ v -> finish() })
        tv_invite_copy_code.setOnClickListener { v ->
            copyInviteText()
            AgentEvent.report("gift_invite")
        }
        benefit_invite_shareList_recyclerView.setLayoutManager(
            GridLayoutManager(
                getBaseContext(),
                spanCount
            )
        )
        benefit_invite_shareList_recyclerView.setItemAnimator(DefaultItemAnimator())
        benefit_invite_shareList_recyclerView.addItemDecoration(
            SpaceItemDecoration(
                DimensUtil.dp2px(17F).toInt(), spanCount
            )
        )
        // Entries are appended in a fixed order and each app appears only if its package is
        // installed, so the grid may show nothing but the final generic entry.
        val localAppInfos: ArrayList<LocalAppInfo> = ArrayList()
        if (AppShareHelper.isAppInstalled(this, "com.facebook.katana")) {
            localAppInfos.add(
                LocalAppInfo(
                    "com.facebook.katana",
                    R.drawable.vector_drawable_benefit_task_invite_friend_way_facebook,
                    0,
                    0,
                    getString(R.string.share_txt_share4),
                    "share_facebook"
                )
            )
        }
        if (AppShareHelper.isAppInstalled(this, "com.twitter.android")) {
            localAppInfos.add(
                LocalAppInfo(
                    "com.twitter.android",
                    R.drawable.vector_drawable_benefit_task_invite_friend_way_twitter,
                    0,
                    0,
                    "Twitter",
                    ""
                )
            )
        }
        if (AppShareHelper.isAppInstalled(this, "org.telegram.messenger")) {
            localAppInfos.add(
                LocalAppInfo(
                    "org.telegram.messenger",
                    R.drawable.vector_drawable_benefit_task_invite_friend_way__telegram,
                    0,
                    0,
                    getString(R.string.share_txt_share7),
                    "share_telegram"
                )
            )
        }
        if (AppShareHelper.isAppInstalled(this, "com.whatsapp")) {
            localAppInfos.add(
                LocalAppInfo(
                    "com.whatsapp",
                    R.drawable.vector_drawable_benefit_task_invite_friend_way_whatsapp,
                    0,
                    0,
                    getString(R.string.share_txt_share1),
                    "share_whatsapp"
                )
            )
        }
        if (AppShareHelper.isAppInstalled(this, "com.facebook.orca")) {
            localAppInfos.add(
                LocalAppInfo(
                    "com.facebook.orca",
                    R.drawable.vector_drawable_benefit_task_invite_friend_way_messenger,
                    0,
                    0,
                    "Messenger",
                    ""
                )
            )
        }
        // The generic entry has a null package name, which the click handler passes straight
        // through to shareToApp.
        localAppInfos.add(
            LocalAppInfo(
                null,
                R.drawable.vector_drawable_benefit_task_invite_friend_way_more,
                0,
                0,
                getString(R.string.home_txt_more),
                null
            )
        )

        val adapter = BenefitInviteWayAdapter(R.layout.item_benefit_invite_way_layout, localAppInfos)
        benefit_invite_shareList_recyclerView!!.adapter = adapter
        adapter!!.setOnItemClickListener(object : OnItemClickListener {
            override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
                val info = adapter!!.getItem(position) as LocalAppInfo

                // The code is taken from the displayed text, not from the presenter's response.
                val inviteCode = tv_benefit_invite_code.text.toString()
                val sb = String.format(getString(com.pelvovik.R.string.task_txt_share2), inviteCode)
                // indexOf returns -1 when the formatted template has no "https:", and
                // substring(-1) then throws, so the template must contain a link. Otherwise str1
                // is everything before the first "https:" and str2 runs from there to the end.
                val url = sb.indexOf("https:")
                val str2 = sb.substring(url)
                val str1 = sb.substring(0, url)
                // The template is copied to the clipboard even when the code is empty and no share
                // follows.
                copyInviteText(false)
                if (!TextUtils.isEmpty(inviteCode)) {
                    // The Facebook package gets the link first plus a hashtag; every other entry,
                    // including the null-package one, gets the text first and then the link.
                    if ("com.facebook.katana" == info!!.pkgName) {
                        AppShareHelper.shareToFacebook(
                            this@BenefitInviteFriendActivity,
                            str2,
                            str1,
                            "#MagicVideoMaker"
                        )
                    } else {
                        AppShareHelper.shareToApp(
                            this@BenefitInviteFriendActivity,
                            info.pkgName,
                            str1,
                            str2
                        )
                    }

                    // Reported only when a share was attempted, matching the copy button's event
                    // name.
                    AgentEvent.report("gift_invite")
                }
            }
        })
    }


    // Adds horizontal spacing only, choosing the side by column index so adjacent items are
    // separated.
    public class SpaceItemDecoration : RecyclerView.ItemDecoration {
        private var lastPostion
                : Int = -1
        private var space
                : Int = 0
        private var spanCount
                : Int = 0

        constructor(space: Int, spanCount: Int) {
            this.space = space
            this.spanCount = spanCount
        }


        override fun getItemOffsets(
            outRect: Rect,
            view: View,
            parent: RecyclerView,
            state: RecyclerView.State
        ) {
            lastPostion = parent.getChildAdapterPosition(view)
            // Column 0 is padded on the right and other columns on the left: with spanCount 3,
            // positions 0, 3 and 6 get right space while 1, 2, 4 and 5 get left space. A child
            // with no adapter position (-1) gives -1 % 3 = -1 and falls to the left branch.
            if (lastPostion % spanCount == 0) {
                outRect.right = space
            } else {
                outRect.left = space
            }
        }
    }

}
