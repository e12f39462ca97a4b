/*
 * Subclass of CreateWorksFragment that fills in the "B" home screen: its content layout, row
 * layout, tool-grid entries, tab navigator spacing, draft and works child fragments, item tap
 * animation and header backgrounds. getHomeItems takes the tool order from the config list under
 * "key_home_item_info", or from HomeItemConfig defaults when that list is null or empty. It turns
 * each recognised HomeItemType into a HomeItemBean and always ends with a "more" entry. The
 * isSkinEnabled flag from ConfigService steers two things: the icon type set on every item, and
 * whether initView loads header drawables through SkinManager or as plain resources. Three hooks
 * here are empty overrides.
 */
package com.cylerix.videoeditor.ui.main.works

import android.view.LayoutInflater
import android.view.View
import android.view.animation.AnimationUtils
import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.RecyclerView
import com.cylerix.core.module.ConfigService
import com.cylerix.core.utils.ConfigMng
import com.cylerix.framework.widget.ImageViewCrop
import com.cylerix.framework.widget.RoundImageView
import com.cylerix.videoeditor.ui.main.shopping.model.HomeItemBean
import com.cylerix.videoeditor.ui.main.shopping.model.HomeItemConfig
import com.cylerix.videoeditor.ui.main.works.model.HomeItemIconType
import com.cylerix.videoeditor.ui.main.works.model.HomeItemType
import com.pelvovik.R
import lib.common.core.skin.SkinManager
import lib.common.ui.ViewIds
import lib.common.ui.tab.navigator.adapter.NavigatorWithSubtitleAdapter
import lib.util.display.ScreenUtils

class CreateWorksBFragment : CreateWorksFragment() {
    override fun createContentView(inflater: LayoutInflater): View {
        // Inflating with a null root returns an unattached view, and the layout_ attributes on the
        // layout's root element are not applied against any parent here.
        return inflater.inflate(com.cylerix.android.videoeditor.R.layout.fragment_video_b_list, null)
    }

    override fun getHomeItems(): ArrayList<HomeItemBean> {
        // Read once per call, so every item built below, including "more", gets the same icon type
        // for this call.
        val is9 = ConfigService.getInstance().toolsModule.isSkinEnabled

        // The stored list is read as an array of HomeItemType; a missing entry yields null, which
        // is handled below the same way as an empty array.
        val customItems =
            ConfigMng.getInstance().getList("key_home_item_info", Array<HomeItemType>::class.java)
        // A non-empty config wins outright, with no merge with the defaults. For example, a stored
        // [caption, trim] gives the entries caption, trim, more in that order; a stored [] gives
        // the defaults followed by more.
        val supportItems =
            if (customItems != null && customItems.size > 0) customItems else HomeItemConfig.getDefaultItems()

        val items: ArrayList<HomeItemBean> =
            arrayListOf()

        // Entries keep the order of supportItems, and a duplicated type yields a duplicated entry.
        // A type with no branch in this chain, such as HomeItemType.more, adds nothing here, so
        // "more" appears once even if the config lists it.
        supportItems.forEach { itemType ->
            if (itemType == HomeItemType.trim) {
                val item =
                    HomeItemBean()
                item.itemType = itemType
                // Only iconType depends on the flag; iconId below holds the same drawable id
                // either way.
                if (is9) {
                    item.iconType =
                        HomeItemIconType.PATH
                } else {
                    item.iconType =
                        HomeItemIconType.DRAWABLE
                }
                // Unqualified R is the imported com.pelvovik.R and supplies every icon id. Names
                // come from that R or from com.cylerix.android.videoeditor.R, varying per entry.
                item.iconId = R.drawable.ve_f_icon_b_1
                // Uses the fragment's resources, so the fragment must be attached to a context
                // when this method runs.
                item.name =
                    resources.getString(com.cylerix.android.videoeditor.R.string.index_txt_trim)
                items.add(item)
            } else if (itemType == HomeItemType.caption) {
                val item =
                    HomeItemBean()
                item.itemType = itemType
                if (is9) {
                    item.iconType =
                        HomeItemIconType.PATH
                } else {
                    item.iconType =
                        HomeItemIconType.DRAWABLE
                }
                item.iconId = R.drawable.ve_f_icon_b_2
                // This caption label is taken from the imported R, unlike the trim label above.
                item.name =
                    resources.getString(R.string.home_txt_feature1)
                items.add(item)
            } else if (itemType == HomeItemType.effect) {
                val item =
                    HomeItemBean()
                item.itemType = itemType
                if (is9) {
                    item.iconType =
                        HomeItemIconType.PATH
                } else {
                    item.iconType =
                        HomeItemIconType.DRAWABLE
                }
                item.iconId = R.drawable.ve_f_icon_b_3
                item.name =
                    resources.getString(com.cylerix.android.videoeditor.R.string.index_txt_effect)
                items.add(item)
            } else if (itemType == HomeItemType.addAudio) {
                val item =
                    HomeItemBean()
                item.itemType = itemType
                if (is9) {
                    item.iconType =
                        HomeItemIconType.PATH
                } else {
                    item.iconType =
                        HomeItemIconType.DRAWABLE
                }
                item.iconId = R.drawable.ve_f_icon_b_4
                item.name =
                    resources.getString(R.string.home_txt_feature2)
                items.add(item)
            } else if (itemType == HomeItemType.extractAudio) {
                val item =
                    HomeItemBean()
                item.itemType = itemType
                if (is9) {
                    item.iconType =
                        HomeItemIconType.PATH
                } else {
                    item.iconType =
                        HomeItemIconType.DRAWABLE
                }
                item.iconId = R.drawable.ve_f_icon_b_5
                item.name =
                    resources.getString(com.cylerix.android.videoeditor.R.string.index_txt_extract)
                items.add(item)
            } else if (itemType == HomeItemType.filter) {
                val item =
                    HomeItemBean()
                item.itemType = itemType
                if (is9) {
                    item.iconType =
                        HomeItemIconType.PATH
                } else {
                    item.iconType =
                        HomeItemIconType.DRAWABLE
                }
                item.iconId = R.drawable.ve_f_icon_b_6
                item.name =
                    resources.getString(com.cylerix.android.videoeditor.R.string.index_txt_filter)
                items.add(item)
            } else if (itemType == HomeItemType.background) {
                val item =
                    HomeItemBean()
                item.itemType = itemType
                if (is9) {
                    item.iconType =
                        HomeItemIconType.PATH
                } else {
                    item.iconType =
                        HomeItemIconType.DRAWABLE
                }
                item.iconId = R.drawable.ve_f_icon_b_7
                item.name =
                    resources.getString(R.string.home_txt_feature3)
                items.add(item)
            } else if (itemType == HomeItemType.cutTo) {
                val item =
                    HomeItemBean()
                item.itemType = itemType
                if (is9) {
                    item.iconType =
                        HomeItemIconType.PATH
                } else {
                    item.iconType =
                        HomeItemIconType.DRAWABLE
                }
                // The icon numbering jumps from 7 to 9 here; ve_f_icon_b_8 is the icon given to
                // the "more" entry at the end.
                item.iconId = R.drawable.ve_f_icon_b_9
                item.name =
                    resources.getString(R.string.home_txt_feature4)
                items.add(item)
            } else if (itemType == HomeItemType.speed) {
                val item =
                    HomeItemBean()
                item.itemType = itemType
                if (is9) {
                    item.iconType =
                        HomeItemIconType.PATH
                } else {
                    item.iconType =
                        HomeItemIconType.DRAWABLE
                }
                item.iconId = R.drawable.ve_f_icon_b_10
                item.name =
                    resources.getString(R.string.home_txt_feature5)
                items.add(item)
            } else if (itemType == HomeItemType.pip) {
                val item =
                    HomeItemBean()
                item.itemType = itemType
                if (is9) {
                    item.iconType =
                        HomeItemIconType.PATH
                } else {
                    item.iconType =
                        HomeItemIconType.DRAWABLE
                }
                item.iconId = R.drawable.ve_f_icon_b_11
                // The pip entry is labelled with the index_txt_mixer string.
                item.name =
                    resources.getString(com.cylerix.android.videoeditor.R.string.index_txt_mixer)
                items.add(item)
            } else if (itemType == HomeItemType.beauty) {
                val item =
                    HomeItemBean()
                item.itemType = itemType
                if (is9) {
                    item.iconType =
                        HomeItemIconType.PATH
                } else {
                    item.iconType =
                        HomeItemIconType.DRAWABLE
                }
                item.iconId = R.drawable.ve_f_icon_b_12
                // The beauty entry is labelled with the vip_txt_vip2 string.
                item.name =
                    resources.getString(com.cylerix.android.videoeditor.R.string.vip_txt_vip2)
                items.add(item)
            } else if (itemType == HomeItemType.transformVoice) {
                val item =
                    HomeItemBean()
                item.itemType = itemType
                if (is9) {
                    item.iconType =
                        HomeItemIconType.PATH
                } else {
                    item.iconType =
                        HomeItemIconType.DRAWABLE
                }
                item.iconId = R.drawable.ve_f_icon_b_13
                item.name =
                    resources.getString(com.cylerix.android.videoeditor.R.string.audio_txt_voice)
                items.add(item)
            } else if (itemType == HomeItemType.upend) {
                val item =
                    HomeItemBean()
                item.itemType = itemType
                if (is9) {
                    item.iconType =
                        HomeItemIconType.PATH
                } else {
                    item.iconType =
                        HomeItemIconType.DRAWABLE
                }
                item.iconId = R.drawable.ve_f_icon_b_14
                // The upend entry is labelled with the index_txt_reverse string.
                item.name =
                    resources.getString(com.cylerix.android.videoeditor.R.string.index_txt_reverse)
                items.add(item)
            } else if (itemType == HomeItemType.rescale) {
                val item =
                    HomeItemBean()
                item.itemType = itemType
                if (is9) {
                    item.iconType =
                        HomeItemIconType.PATH
                } else {
                    item.iconType =
                        HomeItemIconType.DRAWABLE
                }
                item.iconId = R.drawable.ve_f_icon_b_15
                item.name =
                    resources.getString(R.string.home_txt_feature6)
                items.add(item)
            } else if (itemType == HomeItemType.addStickers) {
                val item =
                    HomeItemBean()
                item.itemType = itemType
                if (is9) {
                    item.iconType =
                        HomeItemIconType.PATH
                } else {
                    item.iconType =
                        HomeItemIconType.DRAWABLE
                }
                item.iconId = R.drawable.ve_f_icon_b_16
                item.name =
                    resources.getString(R.string.home_txt_feature7)
                items.add(item)
            } else if (itemType == HomeItemType.tailor) {
                val item =
                    HomeItemBean()
                item.itemType = itemType
                if (is9) {
                    item.iconType =
                        HomeItemIconType.PATH
                } else {
                    item.iconType =
                        HomeItemIconType.DRAWABLE
                }
                item.iconId = R.drawable.ve_f_icon_b_17
                // The tailor entry is labelled with the index_txt_crop string.
                item.name =
                    resources.getString(com.cylerix.android.videoeditor.R.string.index_txt_crop)
                items.add(item)
            }
        }

        // The "more" entry is always appended last
        val more =
            HomeItemBean()
        // Built outside the loop, so it is added even when supportItems yields no recognised
        // types.
        more.itemType = HomeItemType.more
        // Follows the same flag rule as the loop entries.
        if (is9) {
            more.iconType =
                HomeItemIconType.PATH
        } else {
            more.iconType =
                HomeItemIconType.DRAWABLE
        }
        more.iconId = R.drawable.ve_f_icon_b_8
        more.name =
            resources.getString(com.cylerix.android.videoeditor.R.string.home_txt_more)
        items.add(more)
        // A new list is built and returned on every call, so the result holds at least one entry
        // ("more"); a caller that modifies it does not affect later calls.
        return items
    }

    /**
     * Empty override: this fragment applies no extra setup to the RecyclerView it is given.
     */
    override fun setupRecyclerView(recyclerView: RecyclerView) {
    }

    override fun openItemEdit() {
        // When the fragment is not attached, activity is null and no editor screen is launched.
        activity?.let {
            ItemEditBActivity.launch(it)
        }
    }

    override fun getItemLayoutId(): Int {
        // Layout used for each tool-grid row in this variant.
        return com.cylerix.android.videoeditor.R.layout.item_home_b_layout
    }

    /**
     * Sets the navigator to no start padding and a gap between tab items converted from 30f by
     * ScreenUtils.dp2px.
     */
    override fun configureNavigator(navigatorWithSubtitleAdapter: NavigatorWithSubtitleAdapter) {
        navigatorWithSubtitleAdapter.setStartPadding(0)
        navigatorWithSubtitleAdapter.setItemSpacing(ScreenUtils.dp2px(30f))
    }

    override fun getDraftFragment(): DraftListFragment {
        // A new DraftListBFragment is created on every call; this method keeps no instance of its
        // own.
        return DraftListBFragment.create()
    }

    override fun getWorksFragment(): WorksListFragment {
        // Like getDraftFragment, this returns a fresh WorksListBFragment on each call.
        return WorksListBFragment.create()
    }

    /**
     * Loads the scale_home_item animation with safeActivity as the context and starts it on the
     * tapped view; the animation is reloaded on each call.
     */
    override fun playItemAnimation(view: View) {
        view.startAnimation(
            AnimationUtils.loadAnimation(
                safeActivity,
                com.cylerix.android.videoeditor.R.anim.scale_home_item
            )
        )
    }

    /**
     * Calls requireView, which throws IllegalStateException if the fragment's view has not been
     * created, so it must run after the content view exists.
     */
    override fun initView() {
        // Same flag as in getHomeItems, read again here rather than stored in a field.
        val is9 = ConfigService.getInstance().toolsModule.isSkinEnabled
        // The same three drawable ids are used in both branches; only the loader differs:
        // SkinManager's getDrawable when the flag is on, plain setBackgroundResource otherwise.
        if (is9) {
            // Each lookup uses the view type given in its generic argument, so the views with
            // these ViewIds must be of those types in fragment_video_b_list.
            requireView().findViewById<AppCompatImageView>(ViewIds.iv_vip).setBackgroundDrawable(
                SkinManager.getInstance()
                    .getDrawable(R.drawable.ve_home_b_add)
            )
            requireView().findViewById<RoundImageView>(ViewIds.iv_ai).setBackgroundDrawable(
                SkinManager.getInstance()
                    .getDrawable(R.drawable.ve_home_b_ai)
            )
            requireView().findViewById<ImageViewCrop>(ViewIds.iv_bg)
                .setBackgroundDrawable(
                    SkinManager.getInstance()
                        .getDrawable(R.drawable.ve_home_b_bg1)
                )
        } else {
            // Non-skin path: the backgrounds are set straight from the app's resources.
            requireView().findViewById<AppCompatImageView>(ViewIds.iv_vip)
                .setBackgroundResource(R.drawable.ve_home_b_add)
            requireView().findViewById<RoundImageView>(ViewIds.iv_ai)
                .setBackgroundResource(R.drawable.ve_home_b_ai)
            requireView().findViewById<ImageViewCrop>(ViewIds.iv_bg)
                .setBackgroundResource(R.drawable.ve_home_b_bg1)
        }

    }

    /**
     * Empty override: nothing in this fragment reacts when the page is shown.
     */
    override fun onPageShown() {

    }

    /**
     * Empty override: nothing in this fragment reacts when the page is hidden.
     */
    override fun onPageHidden() {

    }
}
