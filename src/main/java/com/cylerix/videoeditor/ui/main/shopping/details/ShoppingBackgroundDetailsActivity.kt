/*
 * Shows one background category: its name, a free or VIP label, a large square cover and a
 * horizontal strip of that category's background images, where the selected image fills the cover.
 * onCreate builds the category entity from a JSON extra or from a parcelled sort object, then asks
 * the presenter for the first page; the presenter answers through showBackgrounds or showError.
 * The add and rewarded-trial actions mark the background through the presenter and set RESULT_OK.
 * The fromMain flag, fixed at launch, decides whether adding goes on to media selection or just
 * closes the screen.
 */
package com.cylerix.videoeditor.ui.main.shopping.details

import android.app.Activity
import android.content.Intent
import android.graphics.Rect
import android.os.Bundle
import android.os.Parcelable
import android.text.TextUtils
import android.view.View
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.cylerix.R
import com.cylerix.common.base.ui.BaseActivity
import com.cylerix.core.agent.AgentEvent
import com.cylerix.core.api.entities.BackgroundEntitises
import com.cylerix.core.dao.model.BackGroundDBInfo
import com.cylerix.model.ISortApi
import com.cylerix.model.IStyle
import com.cylerix.videoeditor.ui.main.MainActivity
import com.cylerix.videoeditor.ui.main.shopping.adapter.ShoppingBackgroundDetailsAdapter
import com.cylerix.view.ad.LoadingADHelper
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.syvitia.imageshow.ImageShow
import kotlinx.android.synthetic.main.activity_shopping_background_details.*
import app.ui2.ImageDefaults
import app.permission.MessageUtils
import app.edit.launcher.EditLauncher
import l.d.j.f.a.background.BackgroundPresenter
import l.d.j.f.a.background.store.BackgroundPresenterImpl
import app.ui2.ActivityLauncher
import app.pay.PayNavigator
import app.share.SafeParser
import app.editor.log.DisplayUtil

class ShoppingBackgroundDetailsActivity : BaseActivity<BackgroundPresenter>(),
    BackgroundPresenter.BackgroundView {

    companion object {

        /**
         * 通过sort信息启动
         */
        @JvmStatic
        fun launchWithSortInfo(activity: Fragment, sortInfo: ISortApi, requestCode: Int) {
            // Only this launch path reports an analytics event; launchWithJson reports none.
            AgentEvent.report("background_detail")
            // key_from_main is true only when the fragment's host is MainActivity, and onCreate
            // reads it into fromMain.
            ActivityLauncher.startFragmentActivity(
                activity,
                Intent(activity.context, ShoppingBackgroundDetailsActivity::class.java)
                    .putExtra("key_from_main", activity.activity is MainActivity)
                    .putExtra("key_sort_info", sortInfo),
                requestCode
            )
        }

        /**
         * 通过json启动
         */
        fun launchWithJson(activity: Fragment, backgroundInfoJson: String, requestCode: Int) {
            // The whole entity travels as JSON; onCreate uses it instead of sort info whenever the
            // string is non-empty.
            ActivityLauncher.startFragmentActivity(
                activity,
                Intent(activity.context, ShoppingBackgroundDetailsActivity::class.java)
                    .putExtra("key_from_main", activity.activity is MainActivity)
                    .putExtra("key_background_info", backgroundInfoJson),
                requestCode
            )
        }
    }

    /**
     * Filled in onCreate from either launch extra; the header texts, the list request and the add
     * and trial actions all read it.
     */
    private var background: BackgroundEntitises.Entities? = null

    private var adapter: ShoppingBackgroundDetailsAdapter? = null
    private var fromMain = false

    /**
     * 20 dp in pixels, passed both to the image transform and to the corner placeholder each time
     * an image is loaded into ivCover.
     */
    private val imageSize = DisplayUtil.dpToPx(20f)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(com.cylerix.android.videoeditor.R.layout.activity_shopping_background_details)

        val backgroundInfoJson = intent.getStringExtra("key_background_info")

        // A value in savedInstanceState wins; otherwise the launch extra is used, and it defaults
        // to false.
        fromMain =
            savedInstanceState?.get("key_from_main") as Boolean? ?: intent.getBooleanExtra("key_from_main",
                false
            )

        // TextUtils.isEmpty is true for null as well as "", so a launch through launchWithSortInfo
        // takes the else branch.
        if (!TextUtils.isEmpty(backgroundInfoJson)) {
            background =
                Gson().fromJson<BackgroundEntitises.Entities>(
                    backgroundInfoJson,
                    object : TypeToken<BackgroundEntitises.Entities>() {}.type
                )
        } else {
            // Any exception here, such as a parcel that is not an ISortApi, closes the screen and
            // skips the remaining setup.
            val sortInfo: ISortApi? = try {
                savedInstanceState?.get("key_sort_info") as ISortApi? ?: intent.getParcelableExtra<Parcelable>(
                    "key_sort_info"
                ) as ISortApi?
            } catch (e: Exception) {
                finish()
                return
            }

            // Builds a minimal entity from the sort info; a null sortInfo leaves the name and
            // cover null and isVip 0.
            background = BackgroundEntitises().Entities()
            background!!.cid = SafeParser.toInt(sortInfo?.getId())
            background!!.cname = sortInfo?.getName()
            background!!.isVip = sortInfo?.getPayStatus() ?: 0
            background!!.coverUrl = sortInfo?.getCover()
        }

        initViews()

        applyDefaultStatusBar()

        if (background != null) {
            // Requests page 1 with isAddHeader true, so showBackgrounds preselects the first image
            // and shows it in the cover.
            background?.let { getPresenter().loadBackgroundList(it.cid, 1, true) }
        }
    }

    override fun createPresenter(): BackgroundPresenter {
        return BackgroundPresenterImpl(this)
    }

    /**
     * Gives each item after the first a left gap of spacing pixels, so with 6 dp the gaps fall
     * only between images and never before the first one.
     */
    class SpaceItemDecoration(private val spacing: Int) : RecyclerView.ItemDecoration() {

        private var position: Int = -1

        override fun getItemOffsets(
            outRect: Rect,
            view: View,
            parent: RecyclerView,
            state: RecyclerView.State
        ) {
            // The field is overwritten on every call; NO_POSITION (-1) also gets no gap.
            position = parent.getChildAdapterPosition(view)
            // 从第二个图片开始添加 spacing
            if (position > 0) {
                outRect.left = spacing
            }
        }

    }

    private fun initViews() {
        setupToolbar(toolbarView, true)
        llData.visibility = View.GONE
        tvSortName.text = background?.cname
        // The VIP text and VIP button style apply only when payStatus is 2 and isFeatureEnabled is
        // false; every other case shows the free text and the default selector.
        if (background?.payStatus == 2 && !isFeatureEnabled) {
            tvVip.text = "VIP"
        } else {
            tvVip.text = resources.getString(com.cylerix.android.videoeditor.R.string.index_txt_free)
        }
        tvVipAdd.background =
            getDrawable(if (background?.payStatus == 2 && !isFeatureEnabled) R.drawable.vip_common_two_btn else R.drawable.b1_background_selector)

        // Square side equals the screen width minus the padding on both sides, e.g. 1080 px minus
        // 2 × 24 px gives 1032 px, applied to both the frame and the image.
        val coverSize = DisplayUtil.getScreenWidth() -
                (resources.getDimension(R.dimen.item_background_details_padding) * 2).toInt()
        viewCover.layoutParams.width = coverSize
        viewCover.layoutParams.height = coverSize
        ivCover.layoutParams.width = coverSize
        ivCover.layoutParams.height = coverSize

        viewRecycler.layoutManager = LinearLayoutManager(this, RecyclerView.HORIZONTAL, false)
        // Starts empty; showBackgrounds fills it.
        adapter = ShoppingBackgroundDetailsAdapter(com.cylerix.android.videoeditor.R.layout.item_shopping_background_details, arrayListOf())
        viewRecycler.addItemDecoration(SpaceItemDecoration(DisplayUtil.dpToPx(6f)))
        viewRecycler.adapter = adapter
        adapter?.setOnItemSelectListener(object : ShoppingBackgroundDetailsAdapter.OnItemSelectListener{
            override fun onItemSelect(backgroundInfo: BackGroundDBInfo) {
                // A tapped item's url is loaded into the cover with the same size and corner
                // placeholder as the first preview.
                ImageShow.getInstance().loadImageTransformed(baseContext, backgroundInfo.url, ivCover, imageSize, ImageDefaults.createCornerDrawable(baseContext, imageSize))
            }
        })
    }

    override fun showBackgrounds(
        list: List<BackGroundDBInfo>,
        isAddHeader: Boolean
    ) {
        // Runs on every result, so the loading state ends before the data or the empty view is
        // shown.
        hideLoading()

        val isNotEmpty = list.isNotEmpty()

        if (isNotEmpty) {
            llData.visibility = View.VISIBLE
            tvVipAdd.visibility = View.VISIBLE

            // For a header request the first item is flagged as selected before the adapter
            // receives the list, and its image is loaded into the cover to match.
            if (isAddHeader) {
                list[0].isSel = true
                ImageShow.getInstance().loadImageTransformed(this, list[0].url, ivCover, imageSize, ImageDefaults.createCornerDrawable(this, imageSize))
            }

            adapter?.updateList(list, isAddHeader)
            // Counts data rows only, e.g. 12 rows with one header and no footer give 11.
            val count = adapter?.itemCount!! - adapter?.headerLayoutCount!! - adapter?.footerLayoutCount!!
            tvHeadCount.text = getString(R.string.index_txt_background2, count.toString())
        }

        // Only data items count; header and footer views are excluded
        val isShowEmpty = adapter == null ||
                adapter?.itemCount!! - adapter?.headerLayoutCount!! - adapter?.footerLayoutCount!! == 0

        if (isShowEmpty) {
            showEmptyFailure()
            viewBottom.visibility = View.GONE
            tvHeadCount.text = getString(R.string.index_txt_background2, "0")
        } else {
            setEmptyVisible(false)
        }
    }

    override fun showCategoryStyles(
        styles: List<BackgroundEntitises.Entities>?,
        hasDownloadAll: Boolean,
        isAddHeader: Boolean,
        isAddHot: Boolean,
        position: Int
    ) {
    }

    override fun showStyles(
        backgroundList: List<IStyle>,
        isAddHeader: Boolean,
        currentPage: Int,
        styleHeaders: ArrayList<BackGroundDBInfo>
    ) {
        TODO("Not yet implemented")
    }

    /**
     * Shows the message for the code, switches to the empty content and hides the bottom bar.
     */
    override fun showError(code: Int) {
        MessageUtils.showError(code)
        showEmptyContent()
        viewBottom.visibility = View.GONE
    }

    fun onClickAdd(view: View) {
        // The result is set before either branch, so the caller receives RESULT_OK whether the
        // screen finishes or moves on.
        setResult(Activity.RESULT_OK)

        getPresenter().updateBackgroundStatus(background)

        // From MainActivity the screen stays open and starts media selection with fixed arguments;
        // otherwise it just closes.
        if (fromMain) {
            EditLauncher.openSelectMediaWithLimits(this, 66, 602, true, 0)
        } else {
            finish()
        }
    }

    /**
     * 免费试用，看广告
     */
    fun onClickOnTrial(view: View) {
        // isVip 2 counts as the paid case here and in the ad helper's flag below.
        if (background?.isVip == 2) {
            AgentEvent.report("background_trial")//点击试用
        } else {
            AgentEvent.report("background_free")//点击免费
        }

        // Only a rewarded playback marks the background and sets RESULT_OK; the screen stays open,
        // and the other callbacks do nothing.
        LoadingADHelper.newInstance(
            this,
            rootView
        ).show(background?.isVip == 2, object : LoadingADHelper.IADCallback {
            override fun onInterstitialAdClose() {}

            override fun onRewardAdClose() {}
            override fun onPlayClose(isRewarded: Boolean) {
                if (isRewarded) {
                    setResult(Activity.RESULT_OK)

                    getPresenter().updateBackgroundStatus(background)

                }
            }

            override fun loadAdFail() {}
        })
    }

    fun onClickVip(view: View) {
        // Two events are reported before the subscription screen opens.
        AgentEvent.report("background_detail_subscription")
        AgentEvent.report("subscription")
        PayNavigator.openSubscriptionVipWithCount(this, 9)
    }
}
