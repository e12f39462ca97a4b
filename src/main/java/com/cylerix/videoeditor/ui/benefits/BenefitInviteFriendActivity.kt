/*
 * Shows the user's own invite code and lets them copy it or share it through a grid of installed
 * apps. onCreate sets up the views and then asks InviteCodeInfoPresenter for the code, which comes
 * back through onInviteCodeLoaded or onInviteCodeEmpty. The code text view is the shared state:
 * the load callback fills it, and both the copy button and the share grid read from it. The copy
 * button puts the bare code on the clipboard with a toast. A share tap silently puts the full
 * share message on the clipboard, splits that message into title and link, and sends it to
 * Facebook's link share or a generic text share.
 */
package com.cylerix.videoeditor.ui.benefits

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
import com.cylerix.android.videoeditor.R
import com.cylerix.common.base.ui.BaseActivity
import com.cylerix.core.agent.AgentEvent
import com.cylerix.core.module.benefit.bean.InviteCodeResponse
import com.cylerix.model.LocalAppInfo
import com.cylerix.videoeditor.ui.benefits.adapter.BenefitInviteWayAdapter
import app.permission.ToastUtil
import app.benefit.contract.InviteView
import app.benefit.presenter.InviteCodeInfoPresenter
import app.base.util.DensityUtils
import app.share.ShareUtils
import kotlinx.android.synthetic.main.invite_friend_layout.*

class BenefitInviteFriendActivity : BaseActivity<InviteView>(), InviteView.InviteCallback {
    // Used both by the grid layout manager and by SpaceItemDecoration; the two must agree, or the
    // decoration's column test lands on the wrong items.
    private val spanCount = 3

    override fun createPresenter() = InviteCodeInfoPresenter(this)

    override fun isImmersiveEnabled() = false

    override fun isNotchSupported(): Boolean {
        return false
    }

    override fun getDefaultIconRes() = R.drawable.svg_close_1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.invite_friend_layout)

        setupViews()

        // Runs after setupViews so the callbacks find tv_benefit_invite_code ready to fill.
        getPresenter().loadInviteCode()
    }

    fun setupViews() {
        iv_cancel.setOnClickListener { finish() }

        layout_copy_code.setOnClickListener {
            copyToClipboard()
            AgentEvent.report("gift_invite")
        }

        benefit_invite_shareList_recyclerView.layoutManager = GridLayoutManager(baseContext, spanCount)
        benefit_invite_shareList_recyclerView.itemAnimator = DefaultItemAnimator()
        // 17 dp is converted to pixels and truncated to an Int spacing.
        benefit_invite_shareList_recyclerView.addItemDecoration(SpaceItemDecoration(DensityUtils.dpToPx(17f).toInt(), spanCount))

        // List order is grid order: each of the five apps appears only if installed, and "more" is
        // always last. With only WhatsApp installed, the grid shows WhatsApp and then More.
        val dataList = mutableListOf<LocalAppInfo>()
        if (ShareUtils.isPackageInstalled(this, "com.facebook.katana")) {
            dataList.add(LocalAppInfo("com.facebook.katana", R.drawable.vector_drawable_benefit_task_invite_friend_way_facebook, 0, 0, getString(R.string.share_txt_share4), "share_facebook"))
        }

        if (ShareUtils.isPackageInstalled(this, "com.twitter.android")) {
            dataList.add(LocalAppInfo("com.twitter.android", R.drawable.vector_drawable_benefit_task_invite_friend_way_twitter, 0, 0, "Twitter", ""))
        }

        if (ShareUtils.isPackageInstalled(this, "org.telegram.messenger")) {
            dataList.add(LocalAppInfo("org.telegram.messenger", R.drawable.vector_drawable_benefit_task_invite_friend_way__telegram, 0, 0, getString(R.string.share_txt_share7), "share_telegram"))
        }

        if (ShareUtils.isPackageInstalled(this, "com.whatsapp")) {
            dataList.add(LocalAppInfo("com.whatsapp", R.drawable.vector_drawable_benefit_task_invite_friend_way_whatsapp, 0, 0, getString(R.string.share_txt_share1), "share_whatsapp"))
        }

        if (ShareUtils.isPackageInstalled(this, "com.facebook.orca")) {
            dataList.add(LocalAppInfo("com.facebook.orca", R.drawable.vector_drawable_benefit_task_invite_friend_way_messenger, 0, 0, "Messenger", ""))
        }
        // This entry has a null package name, which is passed as is to ShareUtils.shareText when
        // tapped.
        dataList.add(LocalAppInfo(null, R.drawable.vector_drawable_benefit_task_invite_friend_way_more, 0, 0, getString(R.string.home_txt_more), null))

        val adapter = BenefitInviteWayAdapter(R.layout.item_benefit_invite_way_layout, dataList)
        benefit_invite_shareList_recyclerView.adapter = adapter
        // The lambda's adapter parameter shadows the local adapter above.
        adapter.setOnItemClickListener { adapter, _, position ->
            val appInfo = adapter.getItem(position) as LocalAppInfo
            val inviteCode = tv_benefit_invite_code.text.toString()
            // Puts the current invite code into the share template; before the code loads, the
            // text view is empty, so an empty code is inserted.
            val text = String.format(getString(com.cylerix.R.string.task_txt_share2), inviteCode)
            // The share text carries its link from "https:" on
            val index = text.indexOf("https:")
            val link = text.substring(index)
            val title = text.substring(0, index)
            // The full message goes on the clipboard before the empty check, so a tap before the
            // code loads still overwrites the clipboard.
            copyToClipboard(false)
            // Until onInviteCodeLoaded has filled the text view, a share tap sends nothing and
            // reports no event.
            if (!TextUtils.isEmpty(inviteCode)) {
                if ("com.facebook.katana" == appInfo.pkgName) {
                    ShareUtils.shareLinkToFacebook(this@BenefitInviteFriendActivity, link, title, "#MagicVideoMaker")
                } else {
                    ShareUtils.shareText(this@BenefitInviteFriendActivity, appInfo.pkgName, title, link)
                }
                AgentEvent.report("gift_invite")
            }
        }
    }

    companion object InviteFriendLauncher {

        fun start(context: Context) {
            context.startActivity(Intent(context, BenefitInviteFriendActivity::class.java))
        }

    }

    // With isToast true (the default, used by the copy button) only the bare code is copied,
    // followed by a toast. With false (used by share taps) the whole formatted share message is
    // copied with no toast.
    fun copyToClipboard(isToast: Boolean = true) {
        val cmb = getSystemService(CLIPBOARD_SERVICE) as ClipboardManager
        val inviteCode = tv_benefit_invite_code.text.toString()

        if (isToast) {
            cmb.text = inviteCode
            ToastUtil.showText(getString(R.string.index_txt_tips4))
        } else {
            val text = getString(com.cylerix.R.string.task_txt_share2)
            cmb.text = String.format(text, inviteCode)
        }
    }

    // After this sets the text, copy and share read the new code.
    override fun onInviteCodeLoaded(info: InviteCodeResponse) {
        info?.also {
            tv_benefit_invite_code.text = it.code
        }
    }

    // No code came back; the text view keeps whatever it already showed, so sharing stays a no-op
    // while it is empty.
    override fun onInviteCodeEmpty() {
        ToastUtil.showText(getString(R.string.index_txt_tips18))
    }

    // Adds horizontal spacing of spaceSize pixels to each grid cell, choosing the side from the
    // item's column.
    class SpaceItemDecoration(val spaceSize: Int, val spanCount: Int) : RecyclerView.ItemDecoration() {

        var lastPosition = -1

        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
            // Holds the adapter position of the view measured most recently.
            lastPosition = parent.getChildAdapterPosition(view)
            // Positions divisible by spanCount (0, 3, 6 with three columns) get right spacing and
            // all others get left spacing; with 17 dp, position 4 gets 17 dp on its left.
            if (lastPosition % spanCount == 0) {
                outRect.right = spaceSize
            } else {
                outRect.left = spaceSize
            }
        }

    }

}
