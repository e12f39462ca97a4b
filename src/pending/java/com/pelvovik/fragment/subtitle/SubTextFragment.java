/*
 * Edits one subtitle caption over the video preview. It keeps a working WordInfo copy
 * (currentWord) that is fed by a text field, a draggable frame view added to the host's container,
 * and a tabbed pager of style, colour and effect pages; clicks on page items come back through
 * createAdapterListener into the apply* methods. Editing an existing caption starts with
 * setEditWord, which stores the incoming word as pwd and a backup as originalWord; the word is
 * consumed when the fragment loads or is shown again. With no incoming word, a new one is created
 * at the playhead. onGetPosition ties the frame and the animation preview to playback, and every
 * exit runs through onBackPressed, where commitWord uses isConfirmed to either save the working
 * copy or fall back to the backup.
 */
package com.pelvovik.fragment.subtitle;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;

import com.cylerix.common.base.ui.BaseFragment;
import com.cylerix.core.agent.AgentEvent;
import com.cylerix.core.agent.MaterialUseEvent;
import com.cylerix.core.event.ActionEnum;
import com.cylerix.core.event.GlobalEvent;
import com.cylerix.core.module.ConfigService;
import com.cylerix.core.module.CoreService;
import com.cylerix.core.utils.ConfigMng;
import com.cylerix.framework.widget.rtl.viewpager.RtlViewPager;
import com.pelvovik.R;
import com.pelvovik.fragment.subtitle.adapter.SubTextPageAdapter;
import com.pelvovik.fragment.subtitle.helper.CaptionAnimHandler;
import com.pelvovik.model.FlowerTextInfo;
import com.pelvovik.model.ISortApi;
import com.pelvovik.model.StyleInfo;
import com.pelvovik.model.TextAnimInfo;
import com.pelvovik.model.TtfInfo;
import com.pelvovik.model.WordInfo;
import com.pelvovik.mvp.model.SubtitleFragmentModel;
import com.pelvovik.ui.CaptionDrawRect;
import com.alvaza.base.lib.utils.InputUtls;
import com.alvaza.exception.InvalidArgumentException;
import com.alvaza.models.AnimationObject;
import com.alvaza.models.caption.CaptionAnimation;
import com.alvaza.models.caption.CaptionObject;

import bolts.Task;

import lib.base.utils.DensityUtils;
import lib.base.utils.Logger;
import lib.core.account.pay.config.PayGate;
import lib.core.data.text.SpecialCharFilter;
import lib.edit.adapter.TabNavigatorAdapter;
import lib.edit.callback.BackPressHandler;
import lib.edit.callback.EditActivityCallback;
import lib.edit.callback.KeyboardHelper;
import lib.edit.callback.KeyboardListener;
import lib.edit.callback.PositionListener;
import lib.edit.caption.anim.CaptionAnimHelper;
import lib.edit.caption.anim.ParamHandler;
import lib.edit.caption.overlay.CaptionOverlayHelper;
import lib.edit.listener.EditCallback;
import lib.edit.listener.SortPagerListener;
import lib.edit.manager.CaptionManager;
import lib.edit.subtitle.text.contract.SubTextPresenter;
import lib.edit.subtitle.text.contract.presenter.SubTextPresenterImpl;
import lib.edit.utils.TextConverter;
import lib.edit.utils.TimeUtils;
import lib.edit.utils.style.StyleManager;

import java.util.ArrayList;
import java.util.List;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.ViewPagerHelper;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 功能描述:字幕编辑
 */
public class SubTextFragment extends BaseFragment<SubTextPresenter> implements SubTextPresenter.Callback, PositionListener,
        View.OnClickListener, BackPressHandler {
    /**
     * Handler message codes: MSG_TIMEOUT shows a timeout toast, and MSG_APPLY_STYLE reapplies the
     * style at styleIndex, but only if the style tab is still current when the message arrives.
     */
    private static final int MSG_TIMEOUT = 5701;
    private static final int MSG_APPLY_STYLE = 5702;

    /**
     * Created in initKeyboardHelper and attached as a global-layout listener on contentView;
     * removeSoftHide must detach and release it before a new one is made, otherwise each rebinding
     * of the text watcher would add another listener.
     */
    private KeyboardHelper keyboardHelper;//键盘隐藏
    private View contentView;//键盘隐藏，显示，改变布局大小
    /**
     * Takes focus in resetFocus so that subtitle_et loses it and the keyboard hides; it is also
     * handed to KeyboardHelper.
     */
    private View thelocationView;

    /**
     * Host set in onAttach by casting the context; almost every method dereferences it, so the
     * fragment must be attached before onCreateView runs.
     */
    private EditActivityCallback activity;

    private RtlViewPager viewPager;
    private boolean isKeyboardShow = false;//键盘是否显示

    /**
     * Working copy being edited; null outside an editing session. It is built from pwd in
     * loadCurrentWord or onHiddenChanged, or by createNewWord, and cleared in onBackPressed and
     * when the fragment is hidden.
     */
    private WordInfo currentWord = null;
    /**
     * Word handed in by setEditWord and waiting to be loaded; it is set to null as soon as
     * currentWord has been copied from it, so it is consumed only once.
     */
    private WordInfo pwd;

    private SubtitleFragmentModel model;//model类

    /**
     * Backup of the incoming word used for cancel and for change reporting; null means a new
     * subtitle is being added rather than an existing one edited.
     */
    private WordInfo originalWord = null;

    private CaptionAnimHelper captionAnimView;//字幕动画预览与操作类

    /**
     * In-word animations of the incoming caption; commitWord gives the final caption a copy of
     * each entry, and onBackPressed drops the list afterwards.
     */
    private List<AnimationObject> animationObjectList;//原始动画存储用

    private CaptionDrawRect drawRectView;//字幕操 作 view
    private LinearLayout bottomLayout;
    private CaptionOverlayHelper overlayHelper;//控制overlay
    /**
     * True only after confirmEdit; commitWord reads it to choose between saving currentWord and
     * reverting to originalWord. It is reset in initData and on every visibility change.
     */
    boolean isConfirmed = false;

    /**
     * Tab definitions; a position in this list is also the pager page index, and each entry's type
     * string selects the branch of onItemClick that handles a click on that page.
     */
    private ArrayList<ISortApi> sortApis = new ArrayList<>();//标题栏数据
    private String currentSortId;//选中 标签id

    /**
     * Changes typed here reach currentWord through the watcher installed by bindTextWatcher.
     */
    private EditText subtitle_et;
    /**
     * Copy of the incoming word's flower-text settings made in setEditWord; commitWord puts it
     * back on the word when the edit is not confirmed.
     */
    private FlowerTextInfo drawratInfo = null;
    /**
     * Current pager page; it is also passed as the fragment index to every pageAdapter call.
     */
    private int currentTab = 0;//默认标签位置
    private TabNavigatorAdapter mMagicIndicatorAdapter;

    private SubTextPageAdapter pageAdapter;
    /**
     * Selected item positions per page; applyCurrentValue pushes styleIndex, colorIndex and
     * effectIndex back to their pages.
     */
    private int styleIndex = 1;//样式选择的位置
    private int ttfIndex = 0;//字体选择的位置
    private MagicIndicator magicIndicator;

    private int alignIndex = 1;//对齐方式
    private int colorIndex = 0; //文字颜色和描边颜色选择位置
    private int effectIndex = 0;//特效选择位置
    /**
     * Chooses the initial tab in selectTabByEntry when the entry code matches neither 66 nor 67;
     * reset to 0 on hide.
     */
    private int editType = 0;
    private boolean autokeyboard = false;//自动打开输入框
    /**
     * Set by the frame's delete button so that commitWord removes the caption instead of restoring
     * it on the timeline.
     */
    private boolean deleted = false;
    private boolean isMediaCaption = false;
    /**
     * Entry code: 67 opens tab 1 and makes draft events reset the caption geometry, 66 opens tab
     * 0, and -1 leaves the choice to editType.
     */
    private int currentEntry = -1;//进入界面判断其正确的entry
    /**
     * True while applyAnimation previews an effect; onGetPosition ignores playhead updates until
     * startRunnable clears the flag.
     */
    private boolean isAnimSetting = false; // 是否是等待动画中
    /**
     * When true, loading a word does not switch the timeline into text edit mode; reset to false
     * on hide.
     */
    private boolean skipEnterEdit = false;

    /**
     * Arguments are empty; all configuration arrives through the public setters before the
     * fragment is shown.
     */
    public static SubTextFragment newInstance() {
        SubTextFragment fragment = new SubTextFragment();
        Bundle bundle = new Bundle();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public SubTextPresenter bindPresenter() {
        // The presenter gets this fragment as its callback.
        return new SubTextPresenterImpl(this);
    }

    /**
     * Builds the tab list, feeds it to the indicator and then to the pager adapter, in that order
     * because initPageAdapter hands sortApis to the adapter. The style and colour tabs are always
     * added and the effect tab only for non-media captions, so there are two or three pages.
     */
    private void initData() {

        isConfirmed = false;

        // Cleared first so that repeated calls do not duplicate tabs.
        sortApis.clear();
        ISortApi sortApiStyle = new ISortApi();
        sortApiStyle.setId("0");
        sortApiStyle.setName(getResources().getString(R.string.text_txt_style));
        sortApiStyle.setType(String.valueOf(0));

        ISortApi sortApiColor = new ISortApi();
        sortApiColor.setId("1");
        sortApiColor.setName(getResources().getString(R.string.pitch_txt_custom));
        sortApiColor.setType(String.valueOf(2));
        ISortApi sortApiFont = new ISortApi();
        sortApiFont.setId("2");
        sortApiFont.setName(getResources().getString(R.string.text_txt_font));

        sortApiFont.setType(String.valueOf(3));
        ISortApi sortApiEffect = new ISortApi();
        sortApiEffect.setId("2");
        sortApiEffect.setName(getResources().getString(R.string.index_txt_effect));
        // The recommendation badge appears only while both config flags are true; selectTab clears
        // the first flag once the effect tab is opened, so the badge shows until then.
        if (ConfigMng.getInstance().getBoolean("key_music_is_show_text_effects", true)
                && ConfigMng.getInstance().getBoolean("app_is_update", false)) {
            sortApiEffect.setIconRes(R.drawable.ic_ve_recommend_2);
        }
        sortApiEffect.setType(String.valueOf(1));
        ISortApi sortApiAlign = new ISortApi();
        sortApiAlign.setId("4");
        sortApiAlign.setName(getResources().getString(R.string.text_txt_align));
        sortApiAlign.setType(String.valueOf(4));
        sortApis.add(sortApiStyle);
        sortApis.add(sortApiColor);
        // Media captions get no effect tab, so page index 2 does not exist for them.
        if (!isMediaCaption) {
            sortApis.add(sortApiEffect);
        }
        mMagicIndicatorAdapter.setData(sortApis);
        initPageAdapter();
        // After 200 ms, on the UI thread, opens the keyboard if setShowKeyboard asked for it;
        // isShowKey is a one-shot flag and is cleared here.
        Task.delay(200L).continueWith(task -> {
            if (isShowKey) {
                isShowKey = false;
                showKeyboard();
            }
            return null;
        }, Task.UI_THREAD_EXECUTOR);
    }

    /**
     * Looks up views, registers the download receiver, wires the confirm and cancel buttons and
     * the tab indicator, then creates the frame view, the animation helper and the overlay helper;
     * it relies on activity having been set in onAttach.
     */
    private void initView() {
        thelocationView = $(R.id.thelocation);
        subtitle_et = (EditText) $(R.id.subtitle_et);

        if (!isMediaCaption) {
            AgentEvent.report("text");
        }


        // These actions reach downloadBroadcast, which acts only on the first two; the receiver is
        // unregistered in onDestroyView.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("Caption_download_success");
        intentFilter.addAction("action_ttf");
        intentFilter.addAction("at least 1 downloading");
        if (getContext() != null) {
            LocalBroadcastManager.getInstance(getContext()).registerReceiver(downloadBroadcast, intentFilter);
        }


        if (getActivity() != null) {
            contentView = getActivity().findViewById(android.R.id.content);
        }


        $(R.id.ivSure).setVisibility(View.VISIBLE);
        $(R.id.ivSure).setOnClickListener(this);

        $(R.id.ivCancel).setOnClickListener(this);
        viewPager = (RtlViewPager) $(R.id.viewpager);
        magicIndicator = (MagicIndicator) $(R.id.tabTopView);
        CommonNavigator commonNavigator = new CommonNavigator(getContext());
        // Both text sizes are 12; clicking a tab calls selectTab with the tab's position.
        mMagicIndicatorAdapter = new TabNavigatorAdapter(12.0F,
                12.0F, this::selectTab);
        commonNavigator.setAdapter(mMagicIndicatorAdapter);
        magicIndicator.setNavigator(commonNavigator);
        // Binds the indicator to the pager so that page changes made in code also move the
        // indicator.
        ViewPagerHelper.bind(magicIndicator, viewPager);


        initDrawRect();

        captionAnimView = new CaptionAnimHelper(activity);

        FrameLayout container = activity.getContainer();
        // The overlay is sized from the container's current width and height; onHiddenChanged sets
        // the size again each time the fragment is shown.
        overlayHelper = new CaptionOverlayHelper(container.getWidth(), container.getHeight(), drawRectView);

    }

    /**
     * Replaces any previous frame view: the container is emptied, which removes every child and
     * not only the old frame, the old view is recycled, and a fresh full-size view is created and
     * added.
     */
    private void initDrawRect() {
        if (drawRectView != null) {
            activity.getContainer().removeAllViews();//清除所有控件
            drawRectView.recycle();
            drawRectView = null;
        }
        drawRectView = new CaptionDrawRect(getSafeActivity(), null);
        // Fixed to left-to-right so that its layout does not mirror under right-to-left locales.
        drawRectView.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        drawRectView.setLayoutParams(layoutParams);
        drawRectView.initbmp();//初始化图片

        drawRectView.setClickListener(new CaptionDrawRect.onClickListener() {
            @Override
            public void onClick(float x, float y) {
                // With the frame shown and its controls visible, a tap opens the input at once;
                // otherwise the keyboard opens only when TimeUtils.isPointInside reports the tap
                // inside currentWord's point list.
                if (drawRectView.isVisible() && drawRectView.isShowControl()) {
                    InputUtls.showInput(subtitle_et);
                } else if (currentWord != null) {
                    if (TimeUtils.isPointInside(currentWord.getListPointF(), x, y)) {
                        showKeyboard();
                    }
                }
            }
        });
        activity.getContainer().addView(drawRectView);
    }

    /**
     * Loads or creates the working word and, if autokeyboard is set, opens the keyboard after 500
     * ms plus the 100 ms delay inside showKeyboard.
     */
    private void loadOnShow() {
        loadCurrentWord();
        if (autokeyboard) {
            subtitle_et.postDelayed(() -> showKeyboard(), 500);
        }
    }

    /**
     * 进入界面判断是更新当前显示的pagerIem
     */
    private void selectTabByEntry() {
        // Entry codes win over editType. Example: entry -1 with editType 3 selects tab 2, while
        // entry 67 selects tab 1 whatever editType is. An unmatched editType keeps the current
        // tab.
        if (67 == currentEntry) {
            currentTab = 1;
        } else if (66 == currentEntry) {
            currentTab = 0;
        } else if (editType == 0) {
            currentTab = 0;
        } else if (editType == 2) {
            currentTab = 1;
        } else if (editType == 3) {
            currentTab = 2;
        } else if (editType == 1) {//添加特效
            currentTab = 2;
        } else if (4 == editType) {
            currentTab = 4;
        }
        viewPager.setCurrentItem(currentTab, false);
    }

    /**
     * 切换pageritem
     *
     * @param pn
     */
    private void selectTab(int pn) {
        // Records the tab id and closes the side panel unless the colour tab (id "1") is picked,
        // then moves the pager.
        currentSortId = sortApis.get(pn).getId();

        if (!currentSortId.equals("1")) {
            activity.togglePanel(-1, false);
        }

        // Skipped when the pager already shows this page, so the page is not set twice.
        if (viewPager.getCurrentItem() != pn) {
            viewPager.setCurrentItem(pn, true);
        }
        if (pageAdapter != null) {
            // Called before currentTab is overwritten so that the adapter gets both the old and
            // the new page.
            pageAdapter.switchFragments(currentTab, pn);
            pageAdapter.setFragmentFlag(pn, 0, false);
        }
        currentTab = pn;

        // Opening tab 2 while it has a badge removes the badge and stores that the effect tab has
        // been seen, so it does not come back on the next launch.
        if (pn == 2 && sortApis.get(pn).getIconRes() > 0) {//清除推荐角标
            sortApis.get(pn).setIconRes(-1);
            mMagicIndicatorAdapter.updateData(sortApis, pn);
            if (ConfigMng.getInstance().getBoolean("key_music_is_show_text_effects", true)
                    && ConfigMng.getInstance().getBoolean("app_is_update", false)) {
                ConfigMng.getInstance().putBoolean("key_music_is_show_text_effects", false);
                ConfigMng.getInstance().commit();
            }
        }


    }

    /**
     * 键盘状态监听
     */
    private void initKeyboardHelper() {
        // Removes any earlier helper first so that only one global-layout listener is attached.
        // Nothing is created until setBottomLayout has supplied bottomLayout.
        removeSoftHide();

        if (contentView != null && bottomLayout != null && thelocationView != null) {
            keyboardHelper = new KeyboardHelper(contentView, bottomLayout, thelocationView, null);
            // Both offsets are 48 dp converted to pixels.
            keyboardHelper.setBottomOffset(DensityUtils.dpToPx(48.0F));
            keyboardHelper.setTopOffset(DensityUtils.dpToPx(48.0F));
            keyboardHelper.setAdjustEnabled(false);
            keyboardHelper.setListener(new KeyboardListener() {
                @Override
                public void onShow() {
                    isKeyboardShow = true;
                }

                @Override
                public void onHide() {
                    isKeyboardShow = false;
                    // When the keyboard hides, the panel saved under code 30 is restored.
                    activity.restorePanel(activity.getPanelState(30));

                }
            });

            contentView.getViewTreeObserver().addOnGlobalLayoutListener(keyboardHelper);
        }
    }

    /**
     * 切换页面参数更新
     */
    private ViewPager.OnPageChangeListener createPageChangeListener() {
        // On a page change the keyboard is hidden, the selection on the page being left is
        // cleared, currentTab moves to the new page, its value is synced after a delay by
        // postLayout, and the indicator follows.
        return new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                resetFocus();
                // Uses the old currentTab, so the reset must happen before the assignment below.
                pageAdapter.resetSelection(currentTab, String.valueOf(currentTab), -1);
                currentTab = position;
                postLayout();
                currentSortId = sortApis.get(position).getId();
                mMagicIndicatorAdapter.selectById(currentSortId);
            }
        };
    }

    /**
     * pagerIndicator监听加载pagerItem
     */
    private EditCallback createAdapterListener() {
        // Routes page events back into the fragment. onItemClick dispatches on the ISortApi type
        // string: "0" style or flower text, "1" effect, "2" colour, "3" font and "4" alignment,
        // matching the types given in initData.
        return new SortPagerListener() {
            @Override
            public void onTogglePanel(int position, boolean isShow) {
                activity.togglePanel(position, isShow);
            }

            @Override
            public void onDataLoaded(int position, ArrayList newList) {
                if (position == currentTab) {
                    ISortApi iSortApi = sortApis.get(position);
                    currentSortId = iSortApi.getId();

                }
            }

            @Override
            public void onSortChanged(int position, Object s, String sortid) {
            }

            @Override
            public void onPageShown(int position) {
            }

            @Override
            public void onItemClick(int position, Object object, ISortApi iSortApi, boolean isNeedPay) {
                // Effect clicks close the side panel before the effect is applied.
                if (iSortApi.getType().equals("1")) {
                    activity.togglePanel(-1, false);
                }

                if (iSortApi.getType().equals(String.valueOf(0))) {

                    currentSortId = iSortApi.getId();
                    styleIndex = position;
                    // For the style page, operType 1 applies a style and operType 2 applies flower
                    // text; the applied item comes from operPosition, while styleIndex keeps the
                    // clicked position.
                    int type = iSortApi.operType;
                    if (type == 1) {
                        if (object != null) {
                            applyStyleAt(iSortApi.operPosition);

                            // Takes the caption out of edit mode, puts it back in, removes its
                            // rendered copy and refreshes the editor; any exception is swallowed,
                            // so the style above stays applied even if this fails.
                            try {
                                //清除编辑框externalWidget
                                currentWord.getCaptionObject().quitEditCaptionMode(false);
                                //字幕进入编辑框
                                currentWord.getCaptionObject().editCaptionMode();
                                currentWord.getCaptionObject().removeCaption();
                                activity.getEditor().refresh();

                            } catch (Exception e) {
                            }

                        }
                    } else if (type == 2) {
                        //花字
                        if (object != null) {
                            FlowerTextInfo flowerTextInfo1 = (FlowerTextInfo) object;

                            // With the pay gate on, a non-VIP user picking paid flower text gets
                            // pay dialog 78 and nothing is applied.
                            if (PayGate.isEnabled() && (!CoreService.getInstance().getUserModule().isVip()) && flowerTextInfo1.isNeedPay()) {
                                activity.showPayDialog(78);
                                return;
                            }

                            applyFlowerAt(iSortApi.operPosition);
                        }

                    }
                } else if (iSortApi.getType().equals(String.valueOf(1))) {

                    currentSortId = iSortApi.getId();
                    effectIndex = position;

                    if (object != null) {
                        applyEffectInfo(object);
                    }
                } else if (iSortApi.getType().equals(String.valueOf(2))) {
                    currentSortId = iSortApi.getId();
                    colorIndex = position;

                    if (object != null) {
                        applyWordInfoObject(object);
                    }
                } else if (iSortApi.getType().equals(String.valueOf(3))) {

                    // A null font item is ignored. A paid font (payStatus 2) for a non-VIP user
                    // opens pay dialog 30 before currentSortId or ttfIndex change, so the previous
                    // font stays selected.
                    if (object == null) return;
                    TtfInfo ttfInfo = (TtfInfo) object;
                    if (PayGate.isEnabled() && (!CoreService.getInstance().getUserModule().isVip()) && ttfInfo.payStatus == 2) {
                        activity.showPayDialog(30);
                        return;
                    }

                    currentSortId = iSortApi.getId();
                    ttfIndex = position;

                    applyTtfAtIndex(ttfIndex);

                } else if (iSortApi.getType().equals(String.valueOf(4))) {
                    //选择文字对齐方式
                    currentSortId = iSortApi.getId();
                    // The clicked position is passed unchanged as the alignment value.
                    alignIndex = position;
                    if (object != null) {
                        applyAlignmentOf(alignIndex);
                    }
                }

            }

        };
    }

    /**
     * Returning false from the callback lets the Handler's own handleMessage run as well; for a
     * plain Handler that does nothing.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(@NonNull Message msg) {
            switch (msg.what) {
                case MSG_TIMEOUT:
                    onToast(R.string.timeout);
                    break;
                case MSG_APPLY_STYLE:

                    // The delayed style apply from bindTextWatcher is dropped if the user has left
                    // the style tab within the 500 ms.
                    if (currentTab == 0) {
                        applyStyleAt(styleIndex);
                    }
                    break;

            }
            return false;
        }
    });

    /**
     * Kept false while the fragment writes into subtitle_et itself (applyWord, applyStyle), so the
     * watcher ignores those writes and does not echo them back into the word.
     */
    private boolean isTextChange = true;//判断是不是对输入框改变

    private TextWatcher textWatcher;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // Views and model are set up now; tab data, word loading and tab selection wait 250 ms and
        // are skipped if the fragment is hidden by then. initData must precede loadOnShow and
        // selectTabByEntry because both use the pager adapter it creates.
        mRoot = inflater.inflate(R.layout.fragment_edit_subtitle, container, false);
        initView();
        initModel();
        Task.delay(250L).continueWith(task -> {
            if (isHidden()) {
                return null;
            }
            initData();
            loadOnShow();
            selectTabByEntry();
            return null;
        }, Task.UI_THREAD_EXECUTOR);
        // Playhead updates from now on arrive in onGetPosition.
        activity.registerPositionListener(this);
        try {
            // Registration errors, such as registering twice, are swallowed.
            EventBus.getDefault().register(this);
        } catch (Exception ignored) {

        }
        return mRoot;
    }

    /**
     * Detaches and releases the keyboard helper; safe to call repeatedly because the helper is
     * nulled afterwards.
     */
    void removeSoftHide() {
        if (contentView != null) {
            if (keyboardHelper != null) {
                contentView.getViewTreeObserver().removeOnGlobalLayoutListener(keyboardHelper);

                keyboardHelper.release();
                keyboardHelper = null;
            }
        }
    }

    /**
     * Looks up the font item at ttfIndex on the current page and reports its use only when
     * categoryId or fid is non-zero; any other item type ends the method.
     */
    private void reportForTTF() {
        if (pageAdapter == null) return;
        Object sb = pageAdapter.queryFragmentValue(currentTab, ttfIndex, true);
        if (sb == null) return;
        if (!(sb instanceof TtfInfo)) return;
        TtfInfo info = (TtfInfo) sb;
        if (info == null) return;
        if (info.categoryId != 0 || info.fid != 0) {
            MaterialUseEvent.onEvent("font_use", String.valueOf(info.categoryId), String.valueOf(info.fid));
        }
    }

    @Override
    public void onDestroyView() {
        // Undoes the keyboard listener and the receiver registered in initView.
        super.onDestroyView();
        removeSoftHide();
        if (getContext() != null) {
            LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(downloadBroadcast);
        }
    }

    @Override
    public void onDestroy() {
        // Clears the shared StyleManager, so the default style has to be added again by
        // loadCurrentWord next time.
        super.onDestroy();
        StyleManager.getInstance().clear();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(GlobalEvent data) {
        // A draft action resets rotation, scale and position, but only for entry code 67.
        if (data.getAction() == ActionEnum.DRAFT && currentEntry == 67) {
            resetCaptionPosition();
        }
    }

    /**
     * Acts like tapping confirm, and only when an existing caption is being edited, that is when
     * both originalWord and currentWord are set.
     */
    public void reloadCurrentWordAfterDraft() {

        if (originalWord == null || currentWord == null) return;
        onClick($(R.id.ivSure));
    }

    /**
     * 重置字幕的旋转、大小与位置
     */
    public void resetCaptionPosition() {
        // Rotation 0, scale 1.5 and a centre of (0.5, 0.5); centres are fractions of the
        // container, as onDrag shows, so this places the caption in the middle.
        if (currentWord != null && drawRectView != null) {
            currentWord.getCaptionObject().rotateCaption(0.0F);
            currentWord.setDisf(1.5F);
            currentWord.getCaptionObject().setCenter(new PointF(0.5F, 0.5F));
            refreshDrawRect();
        }
    }


    @Override
    public boolean onGetPosition(int nowPos, boolean byUser) {
        if (currentWord != null && drawRectView != null && !isAnimSetting) {
            boolean hasEditTextView = currentWord.getStart() <= nowPos && currentWord.getEnd() >= nowPos; //编辑时
            if (hasEditTextView) {
                // Only a frame made INVISIBLE by applyAnimation is shown again here; the caption
                // re-enters edit mode unless the overlay is still previewing a parameter change.
                if (drawRectView.getVisibility() == View.INVISIBLE) {
                    drawRectView.setVisibility(View.VISIBLE);
                    if (!overlayHelper.isPreviewing()) {//在编辑参数时，不更新编辑框

                        try {
                            currentWord.getCaptionObject().editCaptionMode();
                        } catch (InvalidArgumentException e) {
                            e.printStackTrace();
                        }
                    }
                }

                // In-word animations take precedence; a whole-caption animation is seeked through
                // the overlay only when the word has none.
                List listAnim = currentWord.getCaptionObject().getAnimationObjectList();
                //获取取动画
                if (listAnim != null && listAnim.size() > 0) {
                    //播放字内动画
                    captionAnimView.seek(nowPos, currentWord, drawRectView);

                } else if (currentWord.getCaptionAnimation() != null) {
                    if (overlayHelper != null) {
                        overlayHelper.seek(nowPos);
                    }
                }
            } else {
                // Outside its range, an empty caption gets the placeholder text (stored raw and
                // sanitized) and leaves edit mode, so an empty string is never rendered.
                if (drawRectView.getVisibility() == View.VISIBLE && TextUtils.isEmpty(currentWord.getInputText())) {
                    String dex = getString(R.string.text_txt_enter);
                    String ver = sanitizeText(dex);
                    currentWord.setInputText(dex, ver);
                    currentWord.getCaptionObject().quitEditCaptionMode(true);
                    refreshDrawRect();
                }
            }
        }
        return true;
    }


    /**
     * 提交时字幕参数是否有改动
     */
    boolean hadChanged = false;

    @Override
    public int onBackPressed() {
        if (activity == null) {
            return -1;
        }
        activity.togglePanel(-1, false);
        resetAllUI();
        if (currentWord != null) {
            currentWord.getText().equals(getResources().getString(R.string.text_txt_enter));
        }
        // Exits timeline text editing for non-media captions unless a confirmed edit changed
        // something. Example: a confirmed new caption leaves hadChanged false, so exitEdit still
        // runs.
        if ((!isConfirmed || !hadChanged) && !isMediaCaption && activity.getTimeline() != null) {
            activity.getTimeline().exitEdit(ParamHandler.TYPE_TEXT, 30, true);
        }
        commitWord();

        activity.getEditor().refresh();
        try {
            activity.getContainer().removeAllViews();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (animationObjectList != null && animationObjectList.size() > 0) {
            // Dropped here because commitWord has already given the caption its copies.
            animationObjectList.clear();
            animationObjectList = null;
        }
        if (drawRectView != null) {
            activity.getContainer().removeAllViews();
            drawRectView.recycle();
            drawRectView = null;
        }
        // Called without a null check, so overlayHelper must exist, as initView and
        // onHiddenChanged ensure.
        overlayHelper.release();
        activity.onEditClosed();
        activity.showMainPanel(true, false);
        currentWord = null;
        return -1;

    }

    @Override
    public boolean onConfirm() {
        confirmEdit();
        return true;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        isAnimSetting = false;
        if (!hidden) {//显示

            if (!isMediaCaption) {
                AgentEvent.report("text");
            }

            if (isShowKey) {
                isShowKey = false;
                showKeyboard();
            }
            selectTabByEntry();
            // A fresh frame view comes with every show, so its listeners are bound again later by
            // applyWord through bindDrawRectListeners.
            initDrawRect();
            FrameLayout container = activity.getContainer();
            if (overlayHelper != null) {
                overlayHelper.setSize(container.getWidth(), container.getHeight());
                overlayHelper.setDrawRect(drawRectView);
            } else {
                overlayHelper = new CaptionOverlayHelper(container.getWidth(), container.getHeight(), drawRectView);
            }

            // Same steps as the pwd branch of loadCurrentWord, except that animationObjectList
            // keeps the list captured in setEditWord rather than a new copy.
            if (pwd != null) {
                try {
                    pwd.getCaptionObject().setVirtualVideo(activity.getEditorVideo(), activity.getEditor());
                } catch (InvalidArgumentException e) {
                    e.printStackTrace();
                }
                // The original rendered caption is removed and hidden on the timeline, so only the
                // working copy in edit mode is visible.
                pwd.getCaptionObject().removeCaption();
                activity.getEditor().refresh();
                if (!isMediaCaption && activity.getTimeline() != null) {
                    if (!skipEnterEdit)
                        activity.getTimeline().enterEdit(ParamHandler.TYPE_TEXT, 30);
                    activity.getTimeline().hideWord(pwd);
                }
                // The working copy comes from the WordInfo copy constructor, and pwd is cleared so
                // that a later load does not reuse it.
                currentWord = new WordInfo(pwd);
                pwd = null;
                try {
                    currentWord.getCaptionObject().setVirtualVideo(activity.getEditorVideo(), activity.getEditor());
                } catch (InvalidArgumentException e) {
                    e.printStackTrace();
                }
                if (drawRectView != null) {
                    drawRectView.setShowControl(true);
                    drawRectView.setVisibleUI(true);
                }

                reloadCurrentWord();
                overlayHelper.bindWord(currentWord);
                onGetPosition(activity.getCurrentPosition(false), false);
            } else {
                loadCurrentWord();//初始化当前线

                if (pageAdapter != null) {

                    pageAdapter.setFragmentLevel(0, 0);
                }
            }
        } else {
            removeSoftHide();
            skipEnterEdit = false;
            hadChanged = false;
            deleted = false;
            editType = 0;

            // Only additions and media captions are removed from the preview and recycled here;
            // for an edited non-media caption the word is left to the timeline.
            if (originalWord == null || isMediaCaption) {//添加字幕

                WordInfo word = currentWord;
                if (word != null) {
                    word.setList(null);
                    word.getCaptionObject().quitEditCaptionMode(false);
                    word.getCaptionObject().removeCaption();
                }
                if (drawRectView != null) {
                    drawRectView.setVisibleUI(false);
                }
                word = currentWord;
                if (word != null) {
                    word.recycle();
                }

                activity.getEditor().refresh();
                overlayHelper.release();
            }

            isMediaCaption = false;
            originalWord = null;
            drawratInfo = null;
            currentWord = null;
            subtitle_et.setText("");
            currentTab = 0;
            if (pageAdapter != null) {
                viewPager.setCurrentItem(0, false);
                pageAdapter.resetSelection(currentTab, String.valueOf(currentTab),
                        -1);
                pageAdapter.setFragmentLevel(0, -1);

                // A pending preselection on page 1 is cleared once and that page's selection is
                // reset.
                if (isDownSelect != -1) {

                    isDownSelect = -1;
                    pageAdapter.resetSelection(1, String.valueOf(1), -1);
                }

            }
        }
        isConfirmed = false;
    }


    @Override
    public void onPlayerCompletion() {

    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = (EditActivityCallback) context;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ivSure) {
            confirmEdit();
        } else if (v.getId() == R.id.ivCancel) {
            onBackPressed();
        }
    }

    /**
     * 提交
     */
    private void confirmEdit() {
        // Only reports analytics and marks the edit confirmed; saving happens in commitWord,
        // called through onBackPressed at the end.
        isConfirmed = true;
        if (!isMediaCaption) {
            if (originalWord == null && currentWord != null) {//添加新增字幕
                // A new caption still showing the placeholder text is not reported at all;
                // commitWord discards it later.
                if (!currentWord.getText().equals(getResources().getString(R.string.text_txt_enter))) {

                    // Colours 0, -1 and black count as defaults and are not reported.
                    if (currentWord.getInputTextColor() != 0 && currentWord.getInputTextColor() != -1 && currentWord.getInputTextColor() != Color.BLACK) {
                        AgentEvent.report("text_colour");
                    }
                    if (currentWord.getStrokeColor() != 0) {
                        AgentEvent.report("text_frame");
                    }
                    if (currentWord.getTtfLocalPath() != null) {
                        AgentEvent.report("text_font");
                        reportForTTF();
                    }
                    if (currentWord.getStyleId() != StyleManager.DEFAULT_STYLE_ID) {
                        AgentEvent.report("text_font_bubble");

                    }
                    if (currentWord.getInID() != 0) {
                        AgentEvent.report("text_font_animation");
                    }
                    if (currentWord.getBackground() != -1 && currentWord.getBackground() != 0 && currentWord.getBackground() != Color.BLACK) {//有背景
                        AgentEvent.report("text_background");
                        AgentEvent.report("text_font_background");
                    }
                    if (currentWord.getShadowColor() != -1 && currentWord.isShadow()
                            && currentWord.getBackground() != Color.BLACK) {//有阴影
                        AgentEvent.report("text_shadow");
                        AgentEvent.report("text_font_shadow");
                    }
                    if (currentWord.getFlowerTextInfo() != null) {//有花字
                        AgentEvent.report("text_font_colour");
                    }
                }
            } else if (currentWord != null && originalWord != null) {

                // An edited caption reports only properties that differ from the backup; a value
                // that changes back to 0 is not reported.
                if (currentWord.getInputTextColor() != originalWord.getInputTextColor() && currentWord.getInputTextColor() != 0) {
                    AgentEvent.report("text_colour");
                    hadChanged = true;
                }
                if (currentWord.getStrokeColor() != originalWord.getStrokeColor() && currentWord.getStrokeColor() != 0) {
                    AgentEvent.report("text_frame");
                    hadChanged = true;
                }
                if (!TextUtils.equals(currentWord.getTtfLocalPath(), originalWord.getTtfLocalPath()) && currentWord.getTtfLocalPath() != null) {
                    AgentEvent.report("text_font");
                    hadChanged = true;
                    reportForTTF();
                }
                if (currentWord.getStyleId() != originalWord.getStyleId()
                        && currentWord.getStyleId()
                        != StyleManager.DEFAULT_STYLE_ID) {
                    AgentEvent.report("text_font_bubble");
                    hadChanged = true;
                }
                if (currentWord.getInID() != originalWord.getInID()) {
                    AgentEvent.report("text_font_animation");
                    hadChanged = true;
                }

                if (currentWord.getBackground() != originalWord.getBackground() && currentWord.getBackground() != -1
                        && currentWord.getBackground() != 0 && currentWord.getBackground() != Color.BLACK) {
                    AgentEvent.report("text_background");
                    AgentEvent.report("text_font_background");
                }
                if (currentWord.getShadowColor() != originalWord.getShadowColor() && currentWord.getShadowColor() != -1
                        && currentWord.isShadow() && currentWord.getBackground() != Color.BLACK) {
                    AgentEvent.report("text_shadow");
                    AgentEvent.report("text_font_shadow");
                }
                if (currentWord.getFlowerTextInfo() != null) {//有花字
                    AgentEvent.report("text_font_colour");
                }

            }
        }

        onBackPressed();
    }

    /**
     * Reverts when not confirmed, or when the text is still the placeholder: the working copy is
     * removed and recycled and currentWord becomes originalWord. Example: confirming a new caption
     * without typing leaves currentWord null, so nothing is saved. Otherwise the caption is
     * rebuilt and saved, removed or restored.
     */
    public void commitWord() {
        if (!isConfirmed || currentWord != null && currentWord.getText().equals(getResources().getString(R.string.text_txt_enter))) {
            WordInfo word = currentWord;
            if (word != null) {
                word.setList(null);
                word.getCaptionObject().quitEditCaptionMode(false);
                word.getCaptionObject().removeCaption();
            }
            if (drawRectView != null) {
                drawRectView.setVisibleUI(false);
            }
            word = currentWord;
            if (word != null) {
                word.recycle();
            }
            currentWord = originalWord;
        }

        if (!isMediaCaption) {
            if (currentWord != null) {
                try {

                    if (!isConfirmed) {
                        // A cancelled edit gets back the flower-text copy taken in setEditWord.
                        currentWord.setFlowerTextInfo(drawratInfo);
                    }
                    currentWord.getCaptionObject().setVirtualVideo(activity.getEditorVideo(), activity.getEditor());
                    currentWord.getCaptionObject().quitEditCaptionMode(true);
                    if (animationObjectList != null && animationObjectList.size() > 0) {
                        // Each animation is copied, so the caption gets its own instances rather
                        // than the stored ones.
                        List<AnimationObject> newAnimationObjectList = new ArrayList<>();
                        for (AnimationObject object : animationObjectList) {
                            AnimationObject animationObject = object.copy();
                            newAnimationObjectList.add(animationObject);
                        }
                        currentWord.getCaptionObject().setAnimList(newAnimationObjectList);
                        captionAnimView.applyAnimations(currentWord, true);
                    } else {
                        currentWord.getCaptionObject().setAnimList(null);
                    }
                    currentWord.getCaptionObject().updateCaption(activity.getEditorVideo());
                } catch (InvalidArgumentException e) {
                    e.printStackTrace();
                }

                // A confirmed new caption is saved as an addition, a confirmed edit as a
                // replacement; a deleted one is removed, and an unconfirmed edit is restored on
                // the timeline.
                if (isConfirmed) {
                    if (originalWord == null) {//添加字幕
                        AgentEvent.report("text_use", true);
                        if (activity.getTimeline() != null)
                            activity.getTimeline().saveWord(currentWord, true);
                    } else {
                        if (activity.getTimeline() != null)
                            activity.getTimeline().saveWord(currentWord, false);
                    }

                } else if (deleted) {
                    currentWord.getCaptionObject().removeCaption();
                } else {
                    if (activity.getTimeline() != null)
                        activity.getTimeline().restoreWord(currentWord);
                }

            }
        } else {//仅提交显示线
            // Media captions are rebuilt the same way but saved through saveMediaWord, and are
            // always removed from the preview and the frame hidden afterwards.
            if (currentWord != null) {
                try {
                    if (!isConfirmed) {
                        currentWord.setFlowerTextInfo(drawratInfo);
                    }
                    currentWord.getCaptionObject().setVirtualVideo(activity.getEditorVideo(), activity.getEditor());
                    currentWord.getCaptionObject().quitEditCaptionMode(true);
                    if (animationObjectList != null && animationObjectList.size() > 0) {
                        List<AnimationObject> newAnimationObjectList = new ArrayList<>();
                        for (AnimationObject object : animationObjectList) {
                            AnimationObject animationObject = object.copy();
                            newAnimationObjectList.add(animationObject);
                        }
                        currentWord.getCaptionObject().setAnimList(newAnimationObjectList);
                        captionAnimView.applyAnimations(currentWord, true);
                    } else {
                        currentWord.getCaptionObject().setAnimList(null);
                    }
                    currentWord.getCaptionObject().updateCaption(activity.getEditorVideo());
                } catch (InvalidArgumentException e) {
                    e.printStackTrace();
                }

                if (isConfirmed) {
                    activity.saveMediaWord(currentWord);
                }
                WordInfo word = currentWord;
                if (word != null) {
                    word.getCaptionObject().quitEditCaptionMode(false);
                    word.getCaptionObject().removeCaption();
                }
                if (drawRectView != null) {
                    drawRectView.setVisibleUI(false);//编辑框
                }
            }
        }


    }

    /**
     * One-shot request, consumed by initData or onHiddenChanged.
     */
    private boolean isShowKey = false;//是否显示键盘

    public void setShowKeyboard(boolean show) {
        isShowKey = show;
    }

    /**
     * Passed to the page adapter when it is created; -1 means no preselection.
     */
    private int isDownSelect = -1;

    public void setIsDownSelect(int downSelect) {
        isDownSelect = downSelect;
    }

    public void setConfirmed(boolean confirmed) {
        isConfirmed = confirmed;
    }

    public void setMediaCaption(boolean mediaCaption) {
        isMediaCaption = mediaCaption;
    }

    public void setEntry(int entry) {
        currentEntry = entry;
    }

    public void setBottomLayout(LinearLayout layout) {
        bottomLayout = layout;
    }

    /**
     * 设置待编辑的字幕，并备份原始字幕及花字
     */
    public void setEditWord(boolean autoKeyboard, int type, WordInfo wordInfo) {
        editType = type;
        pwd = wordInfo;
        if (wordInfo != null && wordInfo.getCaptionObject() != null) {
            animationObjectList = pwd.getCaptionObject().getAnimationObjectList();
        }
        autokeyboard = autoKeyboard;
        originalWord = new WordInfo(pwd);
        if (originalWord.getFlowerTextInfo() != null) {
            FlowerTextInfo source = originalWord.getFlowerTextInfo();
            // The flower text is rebuilt field by field into a new object, so later changes on the
            // working word do not reach drawratInfo; the background shadow is copied only when
            // isBackground is set.
            drawratInfo = new FlowerTextInfo(source.getIcon(), source.getTextColor(), source.getPosition(),
                    source.getCenterColor(), source.getOutermostColor(), source.isBlurMask());
            drawratInfo.setId(source.getId());
            if (source.isBackground()) {
                drawratInfo.setShadow(source.getBgColor(), source.getBgStrokeColor(), source.getBgNum(),
                        source.getBgDistance());
            }
        }
    }

    /**
     * 显示小键盘
     */
    private void showKeyboard() {
        // Removing the pending runnable first means rapid calls collapse into one, run 100 ms
        // after the last call.
        handler.removeCallbacks(viewRunnable);
        handler.postDelayed(viewRunnable, 100);

    }

    private Runnable viewRunnable = new Runnable() {
        @Override
        public void run() {
            // Shows the input, then makes the field focusable and focuses it.
            InputUtls.showInput(subtitle_et);
            subtitle_et.setFocusable(true);
            subtitle_et.setFocusableInTouchMode(true);
            subtitle_et.requestFocus();
        }
    };


    /**
     * 绑定编辑
     * isShow:false 仅应用编辑框
     */
    private void bindTextWatcher(boolean isShow, boolean isInput, boolean isEdit) {
        initKeyboardHelper();//注册软键盘监听
        if (isEdit) {
            subtitle_et.postDelayed(new Runnable() {
                @Override
                public void run() {
                    showKeyboard();
                }
            }, 500);
        } else {
            resetFocus();
        }


        if (isShow) {
            applyWord(currentWord, isInput);
        } else {
            handler.removeMessages(MSG_APPLY_STYLE);
            handler.sendEmptyMessageDelayed(MSG_APPLY_STYLE, 500);
        }
        if (textWatcher != null) {
            subtitle_et.removeTextChangedListener(textWatcher);
        }
        textWatcher = new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (null == currentWord || !isTextChange) {
                    return;
                }
                // Only insertions of two or more characters, such as a paste, are checked for
                // filtered characters; typed single characters are not.
                if (count >= 2) {
                    CharSequence temp = s.subSequence(start, start + count);
                    boolean contains = SpecialCharFilter.contains(temp.toString());
                    if (contains) {
                        int selectionStart = subtitle_et.getSelectionStart();
                        // The watcher is removed during setText so that this callback is not
                        // re-entered, and added back afterwards; the rest of this call then reads
                        // the filtered text.
                        subtitle_et.removeTextChangedListener(this);
                        String text = subtitle_et.getText().toString();
                        // 删除不需要的字符串
                        String newText = SpecialCharFilter.replace(text, "");
                        subtitle_et.setText(newText);
                        subtitle_et.addTextChangedListener(this);
                        try {
                            // Restores the old cursor; if the text got shorter, for example 10
                            // characters down to 6 with the cursor at 10, setSelection throws and
                            // the cursor goes to the end at 6.
                            subtitle_et.setSelection(selectionStart);
                        } catch (Exception e) {
                            subtitle_et.setSelection(newText.length());
                        }
                    }
                }

                String inputText = subtitle_et.getText().toString();
                String hor = sanitizeText(inputText);
                // Both the raw and the sanitized text are stored; vertical styles display the
                // sanitized form, horizontal styles the raw one.
                currentWord.setInputText(inputText, hor);
                StyleInfo currentStyleInfo = StyleManager.getInstance().getStyle(currentWord.getStyleId());
                if (currentStyleInfo != null && currentStyleInfo.vertical) {//vertical字幕
                    currentWord.setInputText(hor);
                } else {
                    currentWord.setInputText(inputText);
                }

                refreshDrawRect();

                // If the host asks for a refresh, the caption is taken out of edit mode and put
                // back, and its rendered copy is removed before the editor refreshes.
                if (activity.needsRefresh()) {
                    try {
                        currentWord.getCaptionObject().quitEditCaptionMode(false);
                        currentWord.getCaptionObject().editCaptionMode();
                        currentWord.getCaptionObject().removeCaption();
                        activity.getEditor().refresh();
                    } catch (Exception e) {
                    }
                }

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        };
        subtitle_et.addTextChangedListener(textWatcher);

    }

    /**
     * 重置焦点
     */
    private void resetFocus() {
        // Moves focus to thelocationView after hiding the keyboard; nothing happens before
        // initView has run.
        if (thelocationView == null) return;
        InputUtls.hideKeyboard(subtitle_et);
        thelocationView.setFocusable(true);
        thelocationView.setFocusableInTouchMode(true);
        thelocationView.requestFocus();
    }


    /**
     * 更新编辑框位置及大小
     */
    private void refreshDrawRect() {

        // Copies the caption's rotation and point list into the frame view; does nothing without a
        // word or a view.
        if (currentWord != null && drawRectView != null) {
            drawRectView.setAngle(currentWord.getRotateAngle());
            List list = currentWord.getCaptionObject().getListPoint();
            drawRectView.setDrawRect(list);

        }
    }

    /**
     * 编辑框的对齐、删除、编辑及拖动缩放监听
     */
    private void bindDrawRectListeners() {
        // Wires align, delete, edit, drag, end-of-touch and scale/rotate events from the frame to
        // currentWord; it must be called again for every new frame view.
        if (drawRectView == null) {
            return;
        }
        drawRectView.SetOnAlignClickListener(new CaptionDrawRect.OnUIClickListener() {
            @Override
            public void onAlignClick(int align) {
                if (currentWord != null) {
                    currentWord.getCaptionObject().setTextAlignment(align);
                    refreshDrawRect();
                }
            }

            @Override
            public void onDeleteClick() {
                if (currentWord != null) {
                    // deleted is set before onBackPressed so that commitWord takes its removal
                    // branch on originalWord.
                    deleted = true;
                    currentWord.setList(null);
                    currentWord.getCaptionObject().quitEditCaptionMode(false);
                    currentWord.getCaptionObject().removeCaption();
                    if (drawRectView != null) {
                        drawRectView.setVisibleUI(false);
                    }
                    currentWord.recycle();
                    resetCaption();
                    activity.deleteWord(currentWord);
                }
                resetFocus();
                onBackPressed();
            }

            @Override
            public void onEditClick() {
                showKeyboard();
            }
        });
        drawRectView.SetOnTouchListener(new CaptionDrawRect.OnTouchListener() {
            @Override
            public void onBeginTouch() {
            }

            @Override
            public void onDelStep() {
            }

            @Override
            public void onDrag(PointF prePoint, PointF nowPoint) {
                if (nowPoint != null && prePoint != null && currentWord != null) {
                    // Pixel deltas are divided by the container size to get offsets in fractions.
                    // Example: a 54 px drag in a 1080 px wide container moves the centre by 0.05.
                    currentWord.getCaptionObject().offSetCenter(
                            (nowPoint.x - prePoint.x) / activity.getContainer().getWidth(),
                            (nowPoint.y - prePoint.y) / activity.getContainer().getHeight());
                    refreshDrawRect();
                    // If the caption has left edit mode, it is cycled back into it so that the
                    // drag stays visible in the preview.
                    if (!currentWord.getCaptionObject().isEditing()) {
                        try {
                            currentWord.getCaptionObject().quitEditCaptionMode(false);
                            currentWord.getCaptionObject().editCaptionMode();
                            currentWord.getCaptionObject().removeCaption();
                            activity.getEditor().refresh();
                        } catch (Exception e) {
                        }
                    }
                }
            }

            @Override
            public void onEndTouch() {
                // After a gesture, in-word animations are reapplied, or the whole-caption
                // animation is rebuilt from the stored in and out ids and replayed, so that the
                // animation follows the new position.
                if (currentWord != null) {
                    List<AnimationObject> listAnim = currentWord.getCaptionObject().getAnimationObjectList();
                    if (listAnim != null && listAnim.size() > 0) {
                        captionAnimView.applyAnimations(currentWord, true);
                    } else if (currentWord.getCaptionAnimation() != null) {
                        TextAnimInfo info = new TextAnimInfo();
                        info.inAnimId = currentWord.getInID();
                        info.outAnimId = currentWord.getOutID();
                        CaptionAnimation anim = buildCaptionAnimationFor(info);
                        List<PointF> drawRect = drawRectView.getList();
                        if (drawRect != null && drawRect.size() > 0) {
                            overlayHelper.play(currentWord, drawRect, anim);
                        }
                    }
                }
            }

            @Override
            public void onSaveStep(String step, int index) {
            }

            @Override
            public void onScaleAndRotate(float scale, float angle) {
                if (currentWord != null) {
                    // The gesture angle is subtracted from the current rotation; a scale of 0
                    // means no scale change and is skipped.
                    if (Math.abs(angle) != 0.0F) {
                        currentWord.getCaptionObject().rotateCaption(currentWord.getRotateAngle() - angle);
                    }
                    if (scale != 0.0F) {
                        Logger.log("onScaleAndRotate " + scale);
                        currentWord.getCaptionObject().offSetScale(scale);
                    }
                    refreshDrawRect();
                    if (!currentWord.getCaptionObject().isEditing()) {
                        try {
                            currentWord.getCaptionObject().quitEditCaptionMode(false);
                            currentWord.getCaptionObject().editCaptionMode();
                            currentWord.getCaptionObject().removeCaption();
                            activity.getEditor().refresh();
                        } catch (Exception e) {
                        }
                    }
                }
            }
        });
    }

    private void initPageAdapter() {

        // Created once and reused; scrolling is disabled, so pages change only through the tabs,
        // and the offscreen limit of 5 keeps every page alive.
        if (pageAdapter == null) {
            pageAdapter = new SubTextPageAdapter(getChildFragmentManager(), sortApis, 1, isDownSelect, createAdapterListener());
        }
        viewPager.setNoScroll(true);
        viewPager.setAdapter(pageAdapter);
        currentTab = 0;
        viewPager.setCurrentItem(currentTab, false);
        viewPager.setOffscreenPageLimit(5);
        viewPager.addOnPageChangeListener(createPageChangeListener());

    }

    /**
     * 优化执行更新,确保在界面显示时在优化
     */
    private void postLayout() {
        // Tab 2 syncs immediately, other tabs after 300 ms.
        if (currentWord == null) return;
        long delayMillis = 300;
        if (currentTab == 2) {
            delayMillis = 0;
        }
        viewPager.postDelayed(() -> applyCurrentValue(), delayMillis);
    }

    /**
     * 把当前字幕同步到当前标签页的选中项
     */
    private void applyCurrentValue() {
        // Only pages 0 to 2 receive the current word; other pages are left alone.
        if (currentWord != null && pageAdapter != null) {
            if (currentTab == 0) {
                pageAdapter.setFragmentWord(currentTab, styleIndex, currentWord);
            } else if (currentTab == 1) {
                pageAdapter.setFragmentWord(currentTab, colorIndex, currentWord);
            } else if (currentTab == 2) {
                pageAdapter.setFragmentWord(currentTab, effectIndex, currentWord);
            }
        }
    }

    private void setEditText(String text) {
        subtitle_et.setText(text);
        // Puts the cursor at the end of the new text.
        subtitle_et.setSelection(subtitle_et.getText().length());
    }

    /**
     * 把样式应用到字幕并进入编辑状态
     */
    private void applyWord(WordInfo wordInfo, boolean isInput) {

        // Needs the word's style in StyleManager; without it nothing is applied and the frame
        // listeners are not bound.
        if (wordInfo == null) return;
        StyleInfo inf = StyleManager.getInstance().getStyle(wordInfo.getStyleId());
        if (inf == null) {
            return;
        }
        isTextChange = false;
        if (!TextUtils.isEmpty(wordInfo.getInputTextHor())) {
            setEditText(wordInfo.getInputTextHor());
        }
        if (isInput) {
            int textColor;
            // A stored input colour of -1 becomes black; any other value takes the word's text
            // colour.
            if (wordInfo.getInputTextColor() == -1) {
                textColor = Color.BLACK;
            } else {
                textColor = wordInfo.getTextColor();
            }
            String ttf = CaptionManager.getInstance().getFontPath(inf.tFont);
            // The word's input font overrides the style font, and a local font path overrides both
            // when the font is set below.
            if (!TextUtils.isEmpty(wordInfo.getInputTTF())) {
                ttf = wordInfo.getInputTTF();
            }
            String sampleText;
            // Vertical styles show the vertical text and horizontal styles the horizontal text,
            // falling back to the style's hint when that text is empty.
            if (inf.vertical) {
                if (TextUtils.isEmpty(wordInfo.getInputTextVer())) {
                    sampleText = inf.getHint();
                } else {
                    sampleText = wordInfo.getInputTextVer();
                }
            } else {
                if (TextUtils.isEmpty(wordInfo.getInputTextHor())) {
                    sampleText = inf.getHint();
                } else {
                    sampleText = wordInfo.getInputTextHor();
                }
            }
            wordInfo.getCaptionObject().setCaptionType(CaptionObject.CaptionType.sub);
            wordInfo.setTextColor(textColor);
            wordInfo.setInputTextColor(textColor);
            wordInfo.setText(sampleText);
            if (TextUtils.isEmpty(wordInfo.getTtfLocalPath())) {
                wordInfo.getCaptionObject().setFontByFilePath(ttf);
            } else {
                wordInfo.getCaptionObject().setFontByFilePath(wordInfo.getTtfLocalPath());
            }

            // The style frame is laid out only while the caption still shows the placeholder.
            if (wordInfo.getText().equals(getResources().getString(R.string.text_txt_enter))) {
                applyStyleFrame(inf, wordInfo);
            }
        }
        if (!wordInfo.getCaptionObject().isEditing()) {
            try {
                wordInfo.getCaptionObject().editCaptionMode();
            } catch (InvalidArgumentException e) {
                e.printStackTrace();
            }
        }

        refreshDrawRect();
        bindDrawRectListeners();
        isTextChange = true;

    }

    /**
     * 更新编辑框参数
     *
     * @param textInfo
     * @param wordInfo
     */
    private void applyStyleFrame(StyleInfo textInfo, WordInfo wordInfo) {
        // Does nothing for styles without frames. The style's display rect is moved so that its
        // centre sits on the word's centre. Example: rect (0,0,200,100) with centre (100,50) and
        // word centre (540,960) becomes (440,910,640,1010).
        try {
            if (textInfo.frameArray.size() != 0) {
                RectF rectF = new RectF(textInfo.mShowRectF);
                float[] xy = wordInfo.getCenterxy();
                if (xy != null) {
                    rectF.offset(xy[0] - rectF.centerX(), xy[1] - rectF.centerY());
                }

                // Only the first frame picture is used, and a word scale of exactly 1 is replaced
                // by the style's own scale.
                wordInfo.getCaptionObject().setFrameArray(textInfo.type, rectF, textInfo.getTextRectF(),
                        textInfo.frameArray.valueAt(0).pic, textInfo.lashen, textInfo.getNinePitch(), textInfo.onlyone, wordInfo.getDisf() == 1 ? textInfo.disf : wordInfo.getDisf());
            }
        } catch (InvalidArgumentException e) {
            e.printStackTrace();
        }
    }

    private void initModel() {
        model = new SubtitleFragmentModel(getContext());
    }

    /**
     * 加载已存在的wordInfo
     */
    public void loadCurrentWord() {

        // Does nothing while a word is already loaded. The default style is registered first so
        // that StyleManager can resolve it for a new word.
        if (currentWord != null) return;
        StyleInfo styleInfo = model.initDefaultStyle(getContext());
        StyleManager.getInstance().addStyle(styleInfo);


        if (pwd != null) {
            try {
                pwd.getCaptionObject().setVirtualVideo(activity.getEditorVideo(), activity.getEditor());
            } catch (InvalidArgumentException e) {
                e.printStackTrace();
            }
            List<AnimationObject> oldTextAnim = pwd.getCaptionObject().getAnimationObjectList();
            // The animations are copied into a new list, so later changes to the caption's own
            // list do not reach animationObjectList.
            if (oldTextAnim != null && oldTextAnim.size() > 0) {
                animationObjectList = new ArrayList<>();
                animationObjectList.addAll(oldTextAnim);
            }
            pwd.getCaptionObject().removeCaption();
            activity.getEditor().refresh();
            if (!skipEnterEdit && activity.getTimeline() != null)
                activity.getTimeline().enterEdit(ParamHandler.TYPE_TEXT, 30);
            if (activity.getTimeline() != null)
                activity.getTimeline().hideWord(pwd);
            currentWord = new WordInfo(pwd);
            pwd = null;
            try {
                currentWord.getCaptionObject().setVirtualVideo(activity.getEditorVideo(), activity.getEditor());
            } catch (InvalidArgumentException e) {
                e.printStackTrace();
            }
            // The frame may have been recycled by onBackPressed, so it is rebuilt when missing.
            if (drawRectView == null)
                initDrawRect();
            if (drawRectView != null) {
                drawRectView.setShowControl(true);
                drawRectView.setVisibleUI(true);
            }


            reloadCurrentWord();
            overlayHelper.bindWord(currentWord);
            onGetPosition(activity.getCurrentPosition(false), false);
            return;
        }


        // Without an incoming word, a new one is created with the default style; -1 means no page
        // position to report.
        applyStyle(-1, styleInfo);
        onGetPosition(activity.getCurrentPosition(false), false);

    }

    private void applyStyle(int pos, StyleInfo info) {
        // Creates the word if needed; a style that is not downloaded is only forwarded to the page
        // adapter when pos is 0 or more.
        if (info == null) return;
        StyleInfo style = info;
        if (currentWord == null) {
            createNewWord();
            if (currentWord == null) return;
        }

        currentWord.setSortId(currentSortId);
        currentWord.setIcon(style.icon);
        style.setHint(getString(R.string.text_txt_enter));

        if (style.isdownloaded) {//已下载
            currentWord.setStyleId(style.pid);
            currentWord.setInputTextStrokeWidth(2.5f);
            currentWord.setShadowColor(currentWord.getShadowColor());
            DisplayMetrics dm = new DisplayMetrics();//字符大小
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
            float curDensity = dm.density;
            // Scale follows screen density; for example density 3.0 gives about 2.727.
            currentWord.setDisf(curDensity / 1.1f);

            // Applies the style frame through applyWord without sample text and resets focus
            // instead of opening the keyboard.
            bindTextWatcher(true, false, false);

            applyStyleFrame(style, currentWord);
            // The writes into the text field below are kept away from the watcher.
            isTextChange = false;

            // Type 0 styles take their text from the field or the style hint; other types reuse
            // the stored input text.
            if (style.type == 0) {

                if (style.vertical) {//vertical字幕
                    subtitle_et.setSingleLine(true);
                    String hor = currentWord.getInputTextHor();
                    if (!TextUtils.isEmpty(hor)) {//如果 inputTextHor 有值，以 inputTextHor 为基准

                        setEditText(hor);
                        currentWord.setText(currentWord.getInputTextVer());
                    } else {//如果 inputTextHor 没值以传递进来的 inputTexthor 为准
                        // The field stays empty when the style code contains "text_vertical" or
                        // the hint is empty or the placeholder; otherwise the hint is prefilled.
                        // The caption shows the sanitized hint.
                        if (style.code.contains("text_vertical") || (TextUtils.isEmpty(style.getHint()) || style.getHint().equals(getString(R.string.text_txt_enter)))) {
                            //没有设置默认值
                            setEditText("");
                        } else {//有默认值
                            setEditText(style.getHint());
                        }

                        String text = sanitizeText(style.getHint());
                        currentWord.setText(text);
                    }
                } else {


                    subtitle_et.setSingleLine(false);
                    String hor = currentWord.getInputTextHor();
                    if (!TextUtils.isEmpty(hor)) {//如果 inputTextHor 有值，以 inputTextHor 为基准
                        currentWord.setText(hor);
                        setEditText(hor);
                    } else {//设置默认值


                        // The same rule as for vertical styles, keyed on "text_sample", but the
                        // caption shows the raw hint.
                        if (style.code.contains("text_sample") || (TextUtils.isEmpty(style.getHint()) || style.getHint().equals(getString(R.string.text_txt_enter)))) {
                            //没有设置默认值
                            setEditText("");
                        } else {//有默认值
                            setEditText(style.getHint());
                        }
                        currentWord.setText(style.getHint());

                    }
                }
                int textColor = 0;
                // Input colour -1 becomes black, and the result is written to both the text colour
                // and the input colour.
                if (currentWord.getInputTextColor() == -1) {
                    textColor = Color.BLACK;
                } else {
                    textColor = currentWord.getInputTextColor();
                }

                currentWord.setTextColor(textColor);
                currentWord.setInputTextColor(textColor);
            } else {
                currentWord.setText(currentWord.getInputText());

            }

            isTextChange = true;//继续监听

            refreshDrawRect();

            if (drawRectView != null) {
                drawRectView.setShowControl(true);
                drawRectView.setVisibleUI(true);
            }

        } else {
            // Called with pos -1 from loadCurrentWord, which skips this hand-off.
            if (pageAdapter != null && pos >= 0) {
                pageAdapter.setFragmentValue(currentTab, pos);
            }
        }


    }

    private void applyStyleAt(int index) {
        if (pageAdapter == null) return;
        // Looks up the item at index on the current page; items of other types are ignored.
        Object sb = pageAdapter.queryFragmentValue(currentTab, index, true);

        if (sb != null && sb instanceof StyleInfo) {
            StyleInfo info = (StyleInfo) sb;

            StyleInfo curStyle = info;
            // A style with pid 0 is replaced by a freshly built default style.
            if (curStyle.pid == 0) {
                curStyle = model.initDefaultStyle(getContext());
            }
            applyStyle(index, curStyle);
        }
    }

    private void applyTtfAtIndex(int index) {
        Object o = pageAdapter.queryFragmentValue(currentTab, index, true);
        if (o != null && o instanceof TtfInfo) {
            TtfInfo info = (TtfInfo) o;

            if (info != null) {
                // The item coded "defaultttf" clears the word's font path and pay flag; any other
                // font sets its local path and is marked as paid when payStatus is 2 and the user
                // is not VIP.
                boolean isDefaultTTF = info.code.equals("defaultttf");

                if (isDefaultTTF) {

                    if (currentWord != null) {
                        currentWord.setTtfLocalPath(null);
                        currentWord.setNeedPay(false);
                        currentWord.getCaptionObject().quitEditCaptionMode(true);
                        refreshDrawRect();
                        // Media captions report the change with the word itself, others with the
                        // pay flag, both under code 30.
                        if (isMediaCaption) {
                            activity.onMediaParamChanged(30, currentWord);
                        } else {
                            activity.onParamChanged(30, false);
                        }
                    }


                } else {
                    if (currentWord != null) {
                        currentWord.setTtfLocalPath(info.local_path);
                        boolean isNeedPay = info.payStatus == 2 && !ConfigService.getInstance().getConfig().isVip();
                        currentWord.setNeedPay(isNeedPay);
                        currentWord.getCaptionObject().quitEditCaptionMode(true);
                        refreshDrawRect();
                        if (isMediaCaption) {
                            activity.onMediaParamChanged(30, currentWord);
                        } else {
                            activity.onParamChanged(30, isNeedPay);
                        }
                    }
                }
            }
        }
    }

    /**
     * An item with id 0 stands for no flower text and clears it from the word; changes are
     * reported under code 78.
     */
    public void applyFlowerAt(int index) {
        resetFocus();
        Object object = pageAdapter.queryFragmentValue(currentTab, index, true);

        if (object == null) return;
        FlowerTextInfo drawratInfo = (FlowerTextInfo) object;

        if (currentWord != null) {

            if (drawratInfo.getId() == 0) {
                currentWord.setFlowerTextInfo(null);
            } else {
                currentWord.setFlowerTextInfo(drawratInfo);
            }

            currentWord.getCaptionObject().quitEditCaptionMode(true);
            refreshDrawRect();//更新编辑框
            if (isMediaCaption) {
                activity.onMediaParamChanged(78, currentWord);
            } else {
                activity.onParamChanged(78, drawratInfo.isNeedPay());
            }
            // Cycles the caption through edit mode and refreshes so the new flower text shows in
            // the preview; errors are swallowed.
            try {
                //清除编辑框externalWidget
                currentWord.getCaptionObject().quitEditCaptionMode(false);
                //字幕进入编辑框
                currentWord.getCaptionObject().editCaptionMode();
                currentWord.getCaptionObject().removeCaption();
                activity.getEditor().refresh();

            } catch (Exception e) {
            }

        }

    }

    /**
     * 按操作类型应用颜色等参数
     */
    public void applyWordInfoObject(Object object) {

        // Marks the overlay as previewing, so onGetPosition does not put the caption back in edit
        // mode. operType selects the property: 0 text colour, 1 stroke, 2 shadow, 3 background, 4
        // alpha, 5 alignment.
        if (object == null) return;
        if (currentWord == null) return;
        overlayHelper.setPreviewing(true);
        WordInfo wordInfo = (WordInfo) object;
        switch (wordInfo.operType) {
            case 0:
                currentWord.setInputTextColor(wordInfo.getInputTextColor());
                currentWord.setFlowerColor(wordInfo.getInputTextColor());
                currentWord.setTextColorType(wordInfo.getTextColorType());
                break;
            case 1:
                currentWord.setStrokeColor(wordInfo.getStrokeColor());
                currentWord.setFlowerCenterColor(wordInfo.getStrokeColor());
                if (currentWord.getFlowerTextInfo() != null) {
                    // The flower text is assigned its own value again after its colours change.
                    currentWord.setFlowerTextInfo(currentWord.getFlowerTextInfo());
                }
                currentWord.setInputTextStrokeWidth(wordInfo.getInputTextStrokeWidth());
                currentWord.setStrokeColorType(wordInfo.getStrokeColorType());
                break;
            case 2:

                currentWord.setShadowColor(wordInfo.getShadowColor());
                currentWord.setShadowWidth(wordInfo.getShadowWidth());
                currentWord.setShadow(wordInfo.isShadow());
                currentWord.setFlowerShadowColor(wordInfo.isShadow(), wordInfo.getShadowColor(), wordInfo.getShadowColor());
                if (currentWord.getFlowerTextInfo() != null) {
                    currentWord.setFlowerTextInfo(currentWord.getFlowerTextInfo());
                }
                currentWord.setShadowColorType(wordInfo.getShadowColorType());
                break;
            case 3:

                currentWord.setBackground(wordInfo.getBackground());
                currentWord.setBackGroundColorType(wordInfo.getBackGroundColorType());
                break;
            case 4:
                currentWord.setInputTextColorAlpha(wordInfo.getInputTextColorAlpha());
                currentWord.setTextStrokeAlpha(wordInfo.getInputTextColorAlpha());

                break;
            case 5:
                currentWord.getCaptionObject().setTextAlignment(wordInfo.getCaptionObject().getTextAlignment());

                break;
        }
        refreshDrawRect();//显示编辑框
    }

    /**
     * 更新对齐方式
     *
     * @param pos
     */
    private void applyAlignmentOf(int pos) {
        // Applies the alignment and leaves edit mode so that the preview redraws it.
        if (currentWord != null) {
            currentWord.getCaptionObject().setTextAlignment(pos);
            currentWord.getCaptionObject().quitEditCaptionMode(true);
            refreshDrawRect();
        }
    }


    /**
     * 颜色变化更新
     *
     * @param color
     * @param type
     */
    public void applyColorChange(int color, int type) {
        // Custom-colour counterpart of applyWordInfoObject: type picks the same properties (0 to
        // 3), each colour type is set to 1, and the colour page's selection is updated when it is
        // the current page.
        if (currentWord == null) return;
        overlayHelper.setPreviewing(true);

        if (pageAdapter.getFragment(currentTab) instanceof SubTextColorFragment) {
            SubTextColorFragment fragment = (SubTextColorFragment) pageAdapter.getFragment(currentTab);
            fragment.selectColor(type, color);
        }
        switch (type) {
            case 0://文本颜色
                currentWord.setInputTextColor(color);
                currentWord.setFlowerColor(color);
                currentWord.setTextColorType(1);

                break;
            case 1://描边颜色
                currentWord.setStrokeColor(color);
                currentWord.setFlowerCenterColor(color);
                if (currentWord.getFlowerTextInfo() != null) {
                    currentWord.setFlowerTextInfo(currentWord.getFlowerTextInfo());
                }
                currentWord.setInputTextStrokeWidth(currentWord.getInputTextStrokeWidth());
                currentWord.setStrokeColorType(1);
                break;
            case 2://阴影颜色
                currentWord.setShadowColor(color);
                currentWord.setShadowWidth(currentWord.getShadowWidth());
                currentWord.setShadow(true);
                currentWord.setFlowerShadowColor(currentWord.isShadow(), color, color);
                if (currentWord.getFlowerTextInfo() != null) {
                    currentWord.setFlowerTextInfo(currentWord.getFlowerTextInfo());
                }
                currentWord.setShadowColorType(1);
                break;
            case 3://背景颜色
                currentWord.setBackground(color);
                currentWord.setBackGroundColorType(1);
                break;
        }

        refreshDrawRect();//显示编辑框
    }

    /**
     * 退出编辑，界面重置显示
     */
    private void resetAllUI() {
        // Hides the keyboard and, when a frame with points exists, leaves the caption showing
        // without controls.
        resetFocus();
        if (currentWord != null && drawRectView != null && drawRectView.getList() != null) {
            resetCaption();
        }
        activity.getEditor().refresh();
    }

    /**
     * 执行cancel时，重置字幕显示
     */
    private void resetCaption() {
        // Controls are hidden but the frame stays visible, so the caption remains on screen
        // without handles.
        if (drawRectView != null) {
            drawRectView.setShowControl(false);
            drawRectView.setVisibleUI(true);
        }
    }

    /**
     * 根据key 设置添加特效
     *
     * @param o
     */
    public void applyEffectInfo(Object o) {

        // effectIndex 0 previews an in-animation, any other index an out-animation.
        TextAnimInfo info = (TextAnimInfo) o;
        applyAnimation(effectIndex == 0, info);
    }

    /**
     * 重新加载text的显示至编辑界面,并设置为编辑状态
     */
    public void reloadCurrentWord() {

        // A style unknown to StyleManager is treated as not downloaded, so its frame is applied
        // only by the delayed MSG_APPLY_STYLE.
        if (currentWord == null) return;
        postLayout();
        StyleInfo inf = StyleManager.getInstance().getStyle(currentWord.getStyleId());
        if (inf == null) {
            bindTextWatcher(false, true, autokeyboard);
        } else {
            bindTextWatcher(inf.isdownloaded, true, autokeyboard);
        }


    }

    private void applyAnimation(boolean isGetIn, TextAnimInfo info) {
        // The video is paused even when there is no word.
        activity.onVideoPause();
        if (currentWord == null) return;

        overlayHelper.stopPreview();
        // When the id for the selected side is 0 (no animation), the overlay plays at once without
        // moving the playhead.
        if ((effectIndex == 0 && info.inAnimId == 0) || (effectIndex == 1 && info.outAnimId == 0)) {
            CaptionAnimation anim = buildCaptionAnimationFor(info);//动画参数

            List<PointF> drawRect = drawRectView.getList();
            if (drawRect == null || drawRect.size() <= 0) return;
            overlayHelper.play(currentWord, drawRect, anim);
        } else {
            overlayHelper.setPreviewing(true);
            if (drawRectView != null) {
                drawRectView.setVisibility(View.INVISIBLE);
                drawRectView.setShowControl(false);
                drawRectView.setVisibleUI(false);
            }


            CaptionAnimation anim = buildCaptionAnimationFor(info);//动画参数
            List<PointF> drawRect = drawRectView.getList();
            if (drawRect != null && drawRect.size() > 0) {
                overlayHelper.play(currentWord, drawRect, anim);
            }
            // Plays at most TimeUtils.secondsToMillis(2.0F) of the word. Example, if that gives
            // 2000: a word from 1000 to 6000 previews an in-animation from 1000 and an
            // out-animation from 4000, with halfDuration 3500; a word from 1000 to 2500 plays all
            // 1500 ms.
            int duration = (int) Math.min(TimeUtils.secondsToMillis(2.0F), currentWord.getEnd() - currentWord.getStart());//判断是播放开始还是结束
            int start = (int) (isGetIn ? currentWord.getStart() : currentWord.getEnd() - duration);
            int halfDuration = (int) ((currentWord.getEnd() + currentWord.getStart()) / 2f);
            activity.playRange(start, duration, halfDuration);

            isAnimSetting = true;
            handler.removeCallbacks(startRunnable);
            // startRunnable restores the frame once the preview range has played; until then
            // onGetPosition is blocked by isAnimSetting.
            handler.postDelayed(startRunnable, duration);
        }

    }

    private Runnable startRunnable = new Runnable() {
        @Override
        public void run() {
            // Ends the preview: reattaches the caption to the video, returns it to edit mode and
            // redraws the frame from a copy of the word's points. If the word has no points, the
            // frame stays hidden and the overlay stays in preview mode.
            if (currentWord == null) return;
            isAnimSetting = false;
            try {
                currentWord.getCaptionObject().setVirtualVideo(activity.getEditorVideo(), activity.getEditor());
            } catch (InvalidArgumentException e) {

            }
            activity.getEditor().refresh();
            try {

                currentWord.getCaptionObject().editCaptionMode();
            } catch (InvalidArgumentException e) {
                e.printStackTrace();
            }
            if (currentWord.getListPointF() == null) {
                return;
            }
            List<PointF> list = new ArrayList<>(currentWord.getListPointF());
            drawRectView.setDrawRect(list);
            drawRectView.setShowControl(true);
            drawRectView.setVisibleUI(true);
            drawRectView.setVisibility(View.VISIBLE);
            overlayHelper.setPreviewing(false);

        }
    };

    private String sanitizeText(String source) {
        // Null or empty input gives null; otherwise newlines are removed before conversion.
        // Example: "ab\ncd" is converted as "abcd".
        if (!TextUtils.isEmpty(source)) {
            source = source.replace("\n", "");
            return TextConverter.convert(source);
        } else {
            return null;
        }
    }

    /**
     * 字幕设置动画--生成字内动画
     *
     * @param info
     */
    private CaptionAnimation buildCaptionAnimationFor(TextAnimInfo info) {

        // Records the frame's points on the word and builds a whole-caption animation from its
        // display rect and the in and out ids. The in-word animation list is emptied, so after
        // this call the word carries only the whole-caption animation.
        currentWord.setList(drawRectView.getList());

        CaptionAnimation captionAnimation = CaptionAnimHandler.createAnimation(currentWord.getCaptionObject().getCaptionDisplayRectF(), info.inAnimId, info.outAnimId);
        currentWord.setAnimType(captionAnimation, info.inAnimId, info.outAnimId);

        currentWord.getCaptionObject().setAnimList(new ArrayList<>());
        FrameLayout container = activity.getContainer();
        currentWord.setParent(container.getWidth(), container.getHeight());
        currentWord.getCaptionObject().quitEditCaptionMode(true);
        return captionAnimation;
    }

    private void createNewWord() {
        // New words get a fresh id and empty text and span three seconds from the playhead.
        // Example: playhead at 12000 gives 12000 to 15000. Media captions, or hosts without a
        // timeline, span 0 to the full duration instead.
        int currentPosition = activity.getCurrentPosition(false);

        subtitle_et.setText("");

        currentWord = new WordInfo();

        currentWord.setId(TimeUtils.newId());
        currentWord.setInputText("");
        currentWord.setInputText("", "");

        currentWord.setText("");
        try {
            currentWord.getCaptionObject().setVirtualVideo(activity.getEditorVideo(), activity.getEditor());
        } catch (InvalidArgumentException e) {
            e.printStackTrace();
        }
        long end = currentPosition + 3000;

        if (isMediaCaption || activity.getTimeline() == null) {
            currentWord.setStart(0);
            end = activity.getDuration();
        } else {
            currentWord.setStart(currentPosition);
        }

        currentWord.setEnd(end);
    }


    private BroadcastReceiver downloadBroadcast = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent arg1) {
            String action = arg1.getAction();
            // Broadcasts are ignored unless the fragment is running and visible and has a word.
            if (!isRunning || isHidden() || null == currentWord) {
                return;
            }
            if (TextUtils.equals("Caption_download_success", action) || TextUtils.equals("action_ttf", action)) {

                // A completed download applies the downloaded item on the current page: a style on
                // tab 0, a font on tab 1. A missing position extra gives -1.
                if (currentTab == 0) {
                    styleIndex = arg1.getIntExtra("downloaded_item_position", -1);
                    Logger.logWithTag(TAG, "download complete " + styleIndex);
                    applyStyleAt(styleIndex);
                } else if (currentTab == 1) {
                    int index = arg1.getIntExtra("downloaded_item_position", -1);

                    ttfIndex = index;

                    applyTtfAtIndex(ttfIndex);
                }
            }
        }

    };


}
