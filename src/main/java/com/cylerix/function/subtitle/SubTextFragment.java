/*
 * Drives the caption text editor: an EditText, a CaptionDrawRect overlay placed in the host's
 * container, and a paged tab strip whose page fragments report picks back through the
 * TimelineCallback built in createDataCallback. The host sets the pending caption and flags with
 * setEditInfo, setEditMode and setMenuType; after creation or when shown, initWordInfo copies that
 * caption into mWordInfo (taking it off the timeline) or builds a new one. Style, color, font,
 * effect and align handlers change mWordInfo and redraw the overlay, and typing flows through
 * startEdit's TextWatcher. onSure and onBackPressed run saveCaption, which commits the edit or
 * restores the mOldWordInfo snapshot.
 */
package com.cylerix.function.subtitle;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;

import com.cylerix.R;
import com.cylerix.adapter.EditBaseDataPageAdapter;
import com.cylerix.common.base.ui.BaseFragment;
import com.cylerix.core.VirtualVideo;
import com.cylerix.core.agent.AgentEvent;
import com.cylerix.core.agent.MaterialUseEvent;
import com.cylerix.core.event.ActionEnum;
import com.cylerix.core.event.GlobalEvent;
import com.cylerix.core.models.annotation.AnimationObject;
import com.cylerix.core.models.media.CaptionAnimation;
import com.cylerix.core.models.media.CaptionObject;
import com.cylerix.core.module.ConfigService;
import com.cylerix.core.module.CoreService;
import com.cylerix.core.parser.CaptionStyleUtils;
import com.cylerix.core.parser.models.CaptionStyleInfo;
import com.cylerix.core.utils.ConfigMng;
import com.cylerix.framework.widget.rtl.viewpager.RtlViewPager;
import com.cylerix.function.subtitle.adapter.SubTextPageAdapter;
import com.cylerix.function.subtitle.helper.CaptionAnimHandler;
import com.cylerix.model.FlowerTextInfo;
import com.cylerix.model.ISortApi;
import com.cylerix.model.TextAnimInfo;
import com.cylerix.model.TtfInfo;
import com.cylerix.model.WordInfo;
import com.cylerix.view.CaptionDrawRect;

import java.util.ArrayList;
import java.util.List;

import bolts.Task;
import app.base.util.DensityUtils;
import app.editor.log.KeyboardUtils;
import app.editor.log.UiLogger;
import app.sort.ui.NewBadgeTabAdapter;
import app.player.callback.TimelineCallback;
import app.player.callback.TimelineCallbackImpl;
import app.payment.PayCheck;
import app.caption.animation.CaptionAnimator;
import app.editor.controller.CaptionStyler;
import app.editor.controller.EditDataHandler;
import app.editor.controller.KeyframeHandler;
import lib.editor.input.filter.EmojiFilter;
import app.editor.host.EditorView;
import app.editor.host.KeyboardLayoutListener;
import app.editor.host.OnLayoutChangeListener;
import app.editor.host.PositionListener;
import app.text.contract.FunnyTextView;
import app.text.presenter.FunnyTextPresenter;
import app.media.EditorUtils;
import app.media.PathUtils;
import app.sticker.CaptionStyleManager;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.ViewPagerHelper;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SubTextFragment extends BaseFragment<FunnyTextView>
        implements FunnyTextView.Listener, PositionListener, View.OnClickListener {
    /**
     * Caption handed in by setEditInfo; it is consumed once by initWordInfo or onHiddenChanged,
     * which copy it into mWordInfo and then set this field back to null.
     */
    public WordInfo mPendingWordInfo;
    /**
     * Keyframes the caption had when editing began; saveCaption puts copies of them back onto the
     * caption, and onBackPressed clears and drops this list afterwards.
     */
    public List<AnimationObject> mKeyframeBackup;
    /**
     * Timeline position where the running animation preview stops; onGetPosition ends the preview
     * once playback comes within 200 of it.
     */
    public long mAnimPreviewEnd;
    /**
     * Installed on the content view's tree observer by addKeyboardListener; removeKeyboardListener
     * detaches it, restores the layout and nulls it.
     */
    public KeyboardLayoutListener mKeyboardListener;
    /**
     * The attaching Context cast in onAttach, so the hosting Activity must implement EditorView or
     * attaching throws ClassCastException.
     */
    public EditorView mEditorHost;
    public EditText mEditText;
    public View mFocusView;
    public LinearLayout mMenuLayout;
    public View mContentView;
    /**
     * Overlay view in the host container that draws the caption's handles; initDrawRect either
     * adopts an existing one, recreates it, or builds a new one.
     */
    public CaptionDrawRect mDrawRect;
    public KeyframeHandler mKeyframeHelper;
    public NewBadgeTabAdapter mTabAdapter;
    public SubTextPageAdapter mPageAdapter;
    public RtlViewPager mViewPager;
    public CaptionAnimator mPreviewController;
    public String mSortId;
    /**
     * Caption currently being edited; null when nothing is being edited, and most handlers below
     * return early in that case.
     */
    public WordInfo mWordInfo = null;
    /**
     * Copy of the incoming caption taken in setEditInfo; null means a brand-new caption. onSure
     * compares against it, discardChanges falls back to it, and saveCaption picks addWord or
     * updateWord from it.
     */
    public WordInfo mOldWordInfo = null;
    /**
     * Snapshot of the incoming caption's flower text settings; saveCaption puts it back on the
     * caption when the edit was not confirmed.
     */
    public FlowerTextInfo mOldFlowerTextInfo = null;
    /**
     * While false the TextWatcher ignores changes, so text loaded into the box by code does not
     * overwrite the caption's input text.
     */
    public boolean mTextWatchEnabled = true;
    /**
     * Tab descriptors; the index in this list is the pager page, and each entry's type string
     * routes picks in createDataCallback.
     */
    public final ArrayList<ISortApi> mSortList = new ArrayList<>();
    /**
     * Page shown in the pager; with the list built in initData, page 0 is style, 1 is custom and 2
     * is the effect tab.
     */
    public int mCurrentPage = 0;
    /**
     * Last picked item on the style page; restorePageSelection sends it back to that page fragment
     * together with the caption.
     */
    public int mStyleIndex = 1;
    public int mFontIndex = 0;
    /**
     * Last alignment picked; its value is passed straight to onAlignSelected as the alignment.
     */
    public int mAlignIndex = 1;
    public int mCustomIndex = 0;
    /**
     * Which effect slot is active: 0 means the in-animation in previewAnim and onAnimSelected, 1
     * the out-animation.
     */
    public int mAnimIndex = 0;
    /**
     * Chooses the first page in selectInitialPage when the menu type is neither 66 nor 67; reset
     * to 0 when the fragment is hidden.
     */
    public int mEditType = 0;
    /**
     * Whether the keyboard is shown after editing starts; passed to startEdit by bindEdit and
     * checked by initEdit.
     */
    public boolean mShowKeyboardOnEdit = false;
    /**
     * Set when the overlay's delete button removes the caption; saveCaption then only refreshes
     * the video instead of writing back to the timeline.
     */
    public boolean mDeleted = false;
    /**
     * Set only by onSure (or setConfirmed); decides whether saveCaption keeps the edit or restores
     * the snapshot.
     */
    public boolean mConfirmed = false;
    /**
     * Set by setEditMode; when true the new caption spans the whole video, the effect tab is left
     * out, and saving goes through onDataChanged instead of the timeline.
     */
    public boolean mFullDuration = false;
    /**
     * Passed to the page adapter when it is created; reset to -1 when the fragment is hidden,
     * which also resets page 1's string.
     */
    public int mCustomPosition = -1;
    public boolean mAutoShowKeyboard = false;
    /**
     * True while an animation preview plays; onGetPosition then skips syncing the overlay, and
     * onAnimPreviewFinished or hiding the fragment clears it.
     */
    public boolean mIsPreviewCaptionAnim = false;
    /**
     * Set by onSure when a tracked property differs from the snapshot; onBackPressed shows the
     * undo step only when the edit was not confirmed or this stayed false.
     */
    public boolean mStyleChanged = false;
    /**
     * While false, taking a pending caption off the timeline first records an undo step; hiding
     * the fragment resets it to false.
     */
    public boolean mUndoSaved = false;
    /**
     * Menu the editor was opened from: 67 selects page 1 and lets DRAFT events reset the caption
     * position, 66 selects page 0.
     */
    public int mMenuType = -1;
    /**
     * Posted by showKeyboard with a 100 ms delay; opens the soft keyboard and moves focus into the
     * edit box.
     */
    public final Runnable mShowKeyboardRunnable = new Runnable() {
        @Override
        public void run() {
            KeyboardUtils.showKeyboard(mEditText);
            mEditText.setFocusable(true);
            mEditText.setFocusableInTouchMode(true);
            mEditText.requestFocus();
        }
    };
    /**
     * Reacts to download-complete broadcasts only while the fragment runs, is visible and has a
     * caption, so a finished download is applied as the current pick.
     */
    public final BroadcastReceiver mDownloadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (isRunning && !SubTextFragment.this.isHidden()
                    && mWordInfo != null
                    && (TextUtils.equals("Caption_download_success", action) || TextUtils.equals("action_ttf", action))) {
                // On the style page the downloaded position becomes the style pick and is applied;
                // a missing extra stores -1 and passes it on.
                if (mCurrentPage == 0) {
                    mStyleIndex = intent.getIntExtra("downloaded_item_position", -1);
                    UiLogger.logInfo(TAG, "download complete " + mStyleIndex);
                    onStyleItemSelected(mStyleIndex);
                    // Highlights the caption's style in the style page when that page is the
                    // adapter's primary fragment.
                    if (mPageAdapter.getPrimaryFragment() instanceof SubTextStyleFragment) {
                        ((SubTextStyleFragment) mPageAdapter.getPrimaryFragment())
                                .selectStyle(mWordInfo.getStyleId());
                    }
                } else if (mCurrentPage == 1) {
                    // On page 1 the position is handed to onFontSelected, which acts only if the
                    // adapter holds a TtfInfo there.
                    mFontIndex = intent.getIntExtra("downloaded_item_position", -1);
                    onFontSelected(mFontIndex);
                }
            }
        }
    };
    /**
     * Handler bound to the looper of the thread that builds the fragment; its messages go to
     * handleMessage, which returns false.
     */
    public final Handler mHandler = new Handler(message -> handleMessage(message));
    /**
     * The single watcher attached to the edit box; startEdit removes it before adding a new one so
     * each change is handled once.
     */
    private TextWatcher mTextWatcher;

    /**
     * A tap on the overlay while its controls show focuses the box and opens the keyboard at once;
     * otherwise only a tap inside the caption's quad opens it, through the delayed showKeyboard.
     */
    private void onDrawRectClick(float x, float y) {
        if (mDrawRect.isVisible() && mDrawRect.isShowControl()) {
            mEditText.requestFocus();
            KeyboardUtils.showKeyboard(mEditText);
        } else {
            WordInfo wordInfo = mWordInfo;
            if (wordInfo != null && EditorUtils.isPointInQuad(wordInfo.getListPointF(), x, y)) {
                showKeyboard();
            }
        }
    }

    /**
     * Continuation run on the UI thread 300 ms after initData; the returned null is the task
     * result.
     */
    private Object onInitKeyboard(Task<Void> task) throws Exception {
        if (mAutoShowKeyboard) {
            showKeyboard();
        }
        return null;
    }

    /**
     * Stores the tapped tab's id in mSortId; any tab whose id is not "1", the custom tab from
     * initData, clears the host's focus.
     */
    private void onTabClick(int position) {
        if (!(mSortId = mSortList.get(position).getId()).equals("1")) {
            mEditorHost.setFocus(-1, false);
        }
        // The old page is captured before mCurrentPage changes so the adapter's switchPage gets
        // both the page left and the page entered.
        int oldPage = mCurrentPage;
        if (mViewPager.getCurrentItem() != position) {
            mViewPager.setCurrentItem(position, true);
        }
        EditBaseDataPageAdapter adapter = this.mPageAdapter;
        if (adapter != null) {
            adapter.switchPage(oldPage, position);
            this.mPageAdapter.setFragmentPosition(position, 0, false);
        }
        mCurrentPage = position;
        // The badge on tab 2 exists only when initData saw both config flags set; the first tap
        // removes the icon and, with both flags still set, stores false so initData adds no badge
        // again.
        if (position == 2 && mSortList.get(position).getIconRes() > 0) {
            mSortList.get(position).setIconRes(-1);
            mTabAdapter.setItemsWithSelection(mSortList, position);
            if (ConfigMng.getInstance().getBoolean("key_music_is_show_text_effects", true)
                    && ConfigMng.getInstance().getBoolean("app_is_update", false)) {
                ConfigMng.getInstance().putBoolean("key_music_is_show_text_effects", false);
                ConfigMng.getInstance().commit();
            }
        }
    }

    // 5701: loading timed out, 5702: apply the pending style selection
    private boolean handleMessage(Message message) {
        // Any other message value is ignored; 5702 only acts while the style page is shown, and
        // re-applies mStyleIndex.
        int what = message.what;
        if (what != 5701) {
            if (what == 5702 && mCurrentPage == 0) {
                onStyleItemSelected(mStyleIndex);
            }
        } else {
            onToast(R.string.timeout);
        }
        return false;
    }

    /**
     * Runs on the UI thread 250 ms after onCreateView; while hidden it does nothing, and
     * onHiddenChanged performs the caption and page setup when the fragment is shown.
     */
    private Object onInitDelay(Task<Void> task) throws Exception {
        if (isHidden()) {
            return null;
        }
        initData();
        initEdit();
        selectInitialPage();
        return null;
    }

    /**
     * Continuation run 300 ms after the fragment becomes visible; opens the keyboard only when
     * auto-show was requested.
     */
    private Object onResumeKeyboard(Task<Void> task) throws Exception {
        if (mAutoShowKeyboard) {
            showKeyboard();
        }
        return null;
    }

    /**
     * Sends the saved pick for the current page back to its fragment along with the caption, so
     * pages 0 to 2 show the caption's current choice; other pages and a null caption or adapter
     * get nothing.
     */
    private void restorePageSelection() {
        WordInfo wordInfo = mWordInfo;
        if (wordInfo != null) {
            EditBaseDataPageAdapter adapter = this.mPageAdapter;
            if (adapter != null) {
                int page = mCurrentPage;
                if (page == 0) {
                    adapter.sendFragmentData(page, mStyleIndex, wordInfo);
                } else if (page == 1) {
                    adapter.sendFragmentData(page, mCustomIndex, wordInfo);
                } else if (page == 2) {
                    adapter.sendFragmentData(page, mAnimIndex, wordInfo);
                }
            }
        }
    }

    /**
     * Creates the fragment with an empty arguments bundle; all editing input arrives later through
     * the setters.
     */
    public static SubTextFragment newInstance() {
        SubTextFragment fragment = new SubTextFragment();
        fragment.setArguments(new Bundle());
        return fragment;
    }

    /**
     * Stores the auto-show keyboard flag read by onInitKeyboard and onResumeKeyboard.
     */
    public void setNeedsRefresh(boolean show) {
        mAutoShowKeyboard = show;
    }

    /**
     * Does nothing when the caption's style id is not in CaptionStyleManager. The text watcher is
     * off for the whole body, so loading text into the box does not rewrite the caption's input
     * text.
     */
    public final void applyStyle(WordInfo info, boolean resetText) {
        // Nothing is loaded when there is no caption.
        if (info == null) {
            return;
        }
        CaptionStyleInfo style = CaptionStyleManager.getInstance().findStyle(info.getStyleId());
        if (style == null) {
            return;
        }
        mTextWatchEnabled = false;
        if (!TextUtils.isEmpty(info.getInputTextHor())) {
            setEditText(info.getInputTextHor());
        }
        // On a reset an input color of -1 is replaced with -16777216; otherwise the caption's
        // current text color is kept, and both text and input color get the result.
        if (resetText) {
            int color;
            if (info.getInputTextColor() == -1) {
                color = -16777216;
            } else {
                color = info.getTextColor();
            }
            // Locked styles take the vertical input text and others the horizontal one; an empty
            // input falls back to the style's label.
            String text = style.locked ? TextUtils.isEmpty(info.getInputTextVer()) ? style.label : info.getInputTextVer()
                    : TextUtils.isEmpty(info.getInputTextHor()) ? style.label : info.getInputTextHor();
            info.getCaptionObject().setCaptionType(CaptionObject.CaptionType.sub);
            info.setTextColor(color);
            info.setInputTextColor(color);
            info.setText(text);
            info.getCaptionObject().setFontPath(info.getTtfLocalPath());
            // The style frame is applied here only when the caption text is still the placeholder
            // prompt.
            if (info.getText().equals(getResources().getString(R.string.text_txt_enter))) {
                applyFrame(style, info);
            }
        }
        // The caption is forced into edit state and pushed to the video only when it is not
        // already there, so an unchanged state costs no update.
        if (info.getCaptionObject().getState() != CaptionObject.STATE_EDIT) {
            info.getCaptionObject().setState(CaptionObject.STATE_EDIT);
            mEditorHost.getEditorVideo().updateCaption(info.getCaptionObject());
        }
        // Redraws the overlay and rebinds its delete, edit and touch callbacks before the watcher
        // is re-enabled.
        refreshDrawRect();
        initDrawRectListener();
        mTextWatchEnabled = true;
    }

    /**
     * Moves the caret to the end of the new text so typing continues after it.
     */
    public final void setEditText(String text) {
        this.mEditText.setText(text);
        EditText editText = this.mEditText;
        editText.setSelection(editText.getText().length());
    }

    public final void initViewPager() {
        // The adapter is built only once and reused on later calls; it receives the tab list,
        // mCustomPosition and the callback that routes picks back here.
        if (mPageAdapter == null) {
            mPageAdapter = new SubTextPageAdapter(getChildFragmentManager(), mSortList, 1, mCustomPosition, createDataCallback());
        }
        mCurrentPage = 0;
        // Swiping is turned off so pages change only through tab taps and code; an offscreen limit
        // of 5 keeps every page fragment alive between switches.
        mViewPager.setNoScroll(true);
        mViewPager.setAdapter(mPageAdapter);
        mViewPager.setCurrentItem(mCurrentPage, false);
        mViewPager.setOffscreenPageLimit(5);
        mViewPager.addOnPageChangeListener(createPageChangeListener());
    }

    public void setCustomPosition(int position) {
        mCustomPosition = position;
    }

    public final void initWordInfo() {
        // Does nothing when a caption is already being edited, so repeat calls keep the current
        // edit.
        if (mWordInfo != null) {
            return;
        }
        // Loads the sample style and registers it as a custom style; it becomes the default style
        // for a new caption below.
        CaptionStyleInfo info = CaptionStyleUtils.loadTextSample(getContext(), PathUtils.getStyleDir());
        CaptionStyleManager.getInstance().addCustomStyle(info);
        WordInfo pending = mPendingWordInfo;
        if (pending != null) {
            // The pending caption is sized to the container before it is pushed to the video.
            pending.getCaptionObject().resize(mEditorHost.getContainer().getWidth(),
                    mEditorHost.getContainer().getHeight());
            List<AnimationObject> list = mPendingWordInfo.getCaptionObject().getAnimationObjectList();
            // The keyframes are copied into a new list so later changes to the caption's list do
            // not alter the backup.
            if (list != null && list.size() > 0) {
                (mKeyframeBackup = new ArrayList<>()).addAll(list);
            }
            mEditorHost.getEditorVideo().updateCaption(mPendingWordInfo.getCaptionObject());
            // An undo step is recorded before the original is taken off the timeline; saveCaption
            // later re-adds or updates the edited copy.
            if (!mUndoSaved && mEditorHost.getTimeline() != null) {
                mEditorHost.getTimeline().recordStep(EditDataHandler.adjustLabel, 30);
            }
            if (mEditorHost.getTimeline() != null) {
                mEditorHost.getTimeline().removeWordById(mPendingWordInfo);
            }
            // Editing works on a copy of the pending caption; clearing the pending field makes
            // this path run once per handed-in caption.
            WordInfo wordInfo = mWordInfo = new WordInfo(mPendingWordInfo);
            mPendingWordInfo = null;
            wordInfo.getCaptionObject().resize(mEditorHost.getContainer().getWidth(),
                    mEditorHost.getContainer().getHeight());
            // A missing overlay is created, and one that was removed from the container is added
            // back before it receives the caption.
            if (mDrawRect == null) {
                initDrawRect();
            } else if (mEditorHost.getContainer().indexOfChild(mDrawRect) == -1) {
                mEditorHost.getContainer().addView(mDrawRect);
            }
            CaptionDrawRect drawRect = mDrawRect;
            if (drawRect != null) {
                drawRect.setShowControl(true);
                mDrawRect.setVisibleUI(true);
            }
            mDrawRect.setWordInfo(mWordInfo);
            // Starts editing, prepares the caption's animations for preview, and syncs the overlay
            // to the playhead.
            bindEdit();
            mPreviewController.initAnimations(mWordInfo);
            onGetPosition(mEditorHost.getCurrentPosition(), false);
            return;
        }
        // New caption path: onStyleSelected creates mWordInfo; with position -1 it never forwards
        // a pick to the adapter.
        onStyleSelected(-1, info);
        onGetPosition(mEditorHost.getCurrentPosition(), false);
    }

    public void setConfirmed(boolean confirmed) {
        mConfirmed = confirmed;
    }

    public void setEditMode(boolean fullDuration) {
        mFullDuration = fullDuration;
    }

    public void setMenuType(int menuType) {
        mMenuType = menuType;
    }

    public void setMenuLayout(LinearLayout menuLayout) {
        mMenuLayout = menuLayout;
    }

    public void setEditInfo(boolean showKeyboard, int editType, WordInfo info) {
        // Must be called before the fragment sets up the caption, since initWordInfo and
        // onHiddenChanged read these fields.
        mEditType = editType;
        mPendingWordInfo = info;
        if (info != null && info.getCaptionObject() != null) {
            // Here the backup refers to the caption's own keyframe list; initWordInfo later swaps
            // in a copy when that list is non-empty.
            mKeyframeBackup = mPendingWordInfo.getCaptionObject().getAnimationObjectList();
        }
        mShowKeyboardOnEdit = showKeyboard;
        // mOldWordInfo is a copy of the incoming caption or null for a new one; its flower text
        // settings are then snapshotted field by field, id included.
        if ((mOldWordInfo = mPendingWordInfo == null ? null : new WordInfo(mPendingWordInfo)) != null
                && mOldWordInfo.getFlowerTextInfo() != null) {
            (mOldFlowerTextInfo = new FlowerTextInfo(mOldWordInfo.getFlowerTextInfo().getIcon(),
                    mOldWordInfo.getFlowerTextInfo().getTextColor(),
                    mOldWordInfo.getFlowerTextInfo().getPosition(), mOldWordInfo.getFlowerTextInfo().getCenterColor(),
                    mOldWordInfo.getFlowerTextInfo().getOutermostColor(), mOldWordInfo.getFlowerTextInfo().isBlurMask()))
                    .setId(mOldWordInfo.getFlowerTextInfo().getId());
            // The background shadow values are copied only when the flower text has a background.
            if (mOldWordInfo.getFlowerTextInfo().isBackground()) {
                mOldFlowerTextInfo.setShadow(mOldWordInfo.getFlowerTextInfo().getBgColor(),
                        mOldWordInfo.getFlowerTextInfo().getBgStrokeColor(),
                        mOldWordInfo.getFlowerTextInfo().getBgNum(), mOldWordInfo.getFlowerTextInfo().getBgDistance());
            }
        }
    }

    public final void onAnimPreviewFinished() {
        // Ends an animation preview: the caption goes back to edit state, is resized and redrawn,
        // and the overlay's controls return.
        WordInfo wordInfo = mWordInfo;
        if (wordInfo == null) {
            return;
        }
        mIsPreviewCaptionAnim = false;
        wordInfo.getCaptionObject().setState(CaptionObject.STATE_EDIT);
        mEditorHost.getEditorVideo().updateCaption(mWordInfo.getCaptionObject());
        mWordInfo.getCaptionObject().resize(mEditorHost.getContainer().getWidth(),
                mEditorHost.getContainer().getHeight());
        mEditorHost.getVideoView().refreshPreview();
        // Without a point list the overlay is left as it is and the controller's play state is not
        // reset.
        if (mWordInfo.getListPointF() == null) {
            return;
        }
        mDrawRect.update();
        mDrawRect.setShowControl(true);
        mDrawRect.setVisibleUI(true);
        mDrawRect.setVisibility(0);
        mPreviewController.onPlayStateChanged(false);
    }

    /**
     * Applies a chosen style to the caption, creating a caption first when none exists; a null
     * style or a failed creation leaves everything unchanged.
     */
    public final void onStyleSelected(int position, CaptionStyleInfo info) {
        if (info == null) {
            return;
        }
        if (mWordInfo == null) {
            createWordInfo();
            if (mWordInfo == null) {
                return;
            }
        }
        mWordInfo.setSortId(mSortId);
        int textEnter = R.string.text_txt_enter;
        // The style's label is always replaced with the placeholder prompt before it is used
        // below.
        info.label = getString(textEnter);
        // Only a style with bold set is applied here; otherwise the pick is just forwarded to the
        // current page's adapter.
        if (info.bold) {
            mWordInfo.setStyleId(info.textColor);
            mWordInfo.setInputTextStrokeWidth(2.5F);
            WordInfo wordInfo = mWordInfo;
            wordInfo.setShadowColor(wordInfo.getShadowColor());
            DisplayMetrics metrics = new DisplayMetrics();
            requireActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
            // The caption scale is the screen density divided by 1.1; a density of 2.75 gives 2.5.
            mWordInfo.setDisf(metrics.density / 1.1F);
            // Starts editing without resetting text and with the keyboard hidden, then fits the
            // style's frame to the caption.
            startEdit(true, false, false);
            applyFrame(info, mWordInfo);
            // The watcher is off while the box is loaded below so these writes do not feed back
            // into the caption.
            mTextWatchEnabled = false;
            if (info.lineSpacing == 0) {
                // Locked styles use a single-line box and store the vertical form of the text as
                // the caption text.
                if (info.locked) {
                    mEditText.setSingleLine(true);
                    String inputTextHor = mWordInfo.getInputTextHor();
                    if (!TextUtils.isEmpty(inputTextHor)) {
                        setEditText(inputTextHor);
                        WordInfo current = mWordInfo;
                        current.setText(current.getInputTextVer());
                    } else {
                        if (!info.imagePath.contains("text_vertical") && !TextUtils.isEmpty(info.label)
                                && !info.label.equals(getString(textEnter))) {
                            setEditText(info.label);
                        } else {
                            setEditText("");
                        }
                        mWordInfo.setText(toVerticalText(info.label));
                    }
                } else {
                    // Unlocked styles allow several lines and use the horizontal text as entered.
                    mEditText.setSingleLine(false);
                    String inputTextHor = mWordInfo.getInputTextHor();
                    if (!TextUtils.isEmpty(inputTextHor)) {
                        mWordInfo.setText(inputTextHor);
                        setEditText(inputTextHor);
                    } else {
                        if (!info.imagePath.contains("text_sample") && !TextUtils.isEmpty(info.label)
                                && !info.label.equals(getString(textEnter))) {
                            setEditText(info.label);
                        } else {
                            setEditText("");
                        }
                        mWordInfo.setText(info.label);
                    }
                }
                // An input color of -1 is replaced with -16777216; any other input color is kept,
                // and both text and input color get the result.
                int color;
                if (mWordInfo.getInputTextColor() == -1) {
                    color = -16777216;
                } else {
                    color = mWordInfo.getInputTextColor();
                }
                mWordInfo.setTextColor(color);
                mWordInfo.setInputTextColor(color);
            } else {
                // Styles with non-zero line spacing keep the caption's stored input text as its
                // display text.
                WordInfo current = mWordInfo;
                current.setText(current.getInputText());
            }
            mTextWatchEnabled = true;
            refreshDrawRect();
            CaptionDrawRect drawRect = mDrawRect;
            if (drawRect != null) {
                drawRect.setShowControl(true);
                mDrawRect.setVisibleUI(true);
            }
        } else {
            // A non-negative pick is forwarded to the current page's adapter; -1 from initWordInfo
            // is skipped.
            EditBaseDataPageAdapter adapter = this.mPageAdapter;
            if (adapter != null && position >= 0) {
                adapter.selectFragmentItem(mCurrentPage, position);
            }
        }
    }

    /**
     * Hides the overlay's handles while keeping the overlay UI itself visible.
     */
    public final void hideControl() {
        CaptionDrawRect drawRect = mDrawRect;
        if (drawRect != null) {
            drawRect.setShowControl(false);
            mDrawRect.setVisibleUI(true);
        }
    }

    public void saveCaption() {
        // An unconfirmed edit, or a confirmed one whose text is null or still the placeholder, is
        // dropped first; mWordInfo then holds the snapshot, or null for a new caption.
        if (mConfirmed) {
            WordInfo wordInfo = mWordInfo;
            if (wordInfo != null
                    && (wordInfo.getText() == null
                    || mWordInfo.getText().equals(getResources().getString(R.string.text_txt_enter)))) {
                discardChanges();
            }
        } else {
            discardChanges();
        }
        // Clip-length path: the caption is put back to normal state, resized, given its keyframes
        // and pushed to the video before the timeline is updated.
        if (!mFullDuration) {
            WordInfo wordInfo = mWordInfo;
            if (wordInfo != null) {
                try {
                    // A cancelled edit also restores the flower text settings snapshot.
                    if (!mConfirmed) {
                        wordInfo.setFlowerTextInfo(mOldFlowerTextInfo);
                    }
                    mWordInfo.getCaptionObject().setState(CaptionObject.STATE_NORMAL);
                    mWordInfo.getCaptionObject().resize(mEditorHost.getContainer().getWidth(),
                            mEditorHost.getContainer().getHeight());
                    // Each keyframe is copied because onBackPressed clears the backup list right
                    // after this save.
                    List<AnimationObject> list = mKeyframeBackup;
                    if (list != null && list.size() > 0) {
                        ArrayList<AnimationObject> keyframes = new ArrayList<>();
                        for (AnimationObject object : mKeyframeBackup) {
                            keyframes.add(object.copy());
                        }
                        mWordInfo.getCaptionObject().setAnimationObjectList(keyframes);
                        mKeyframeHelper.applyCaptionKeyframes(mWordInfo, true, null);
                    } else {
                        mWordInfo.getCaptionObject().setAnimationObjectList(null);
                    }
                    mEditorHost.getEditorVideo().updateCaption(mWordInfo.getCaptionObject());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Confirmed new caption: reported and added with true; confirmed existing caption:
                // added with false; deleted: only the video is updated; otherwise the restored
                // copy is written back with updateWord.
                if (mConfirmed) {
                    if (mOldWordInfo == null) {
                        AgentEvent.report("text_use", true);
                        if (mEditorHost.getTimeline() != null) {
                            mEditorHost.getTimeline().addWord(mWordInfo, true);
                        }
                    } else if (mEditorHost.getTimeline() != null) {
                        mEditorHost.getTimeline().addWord(mWordInfo, false);
                    }
                } else if (mDeleted) {
                    mEditorHost.getEditorVideo().updateCaption(mWordInfo.getCaptionObject());
                } else if (mEditorHost.getTimeline() != null) {
                    mEditorHost.getTimeline().updateWord(mWordInfo);
                }
            }
        } else {
            // Full-duration path: same restore steps, but the state is set after the keyframes and
            // the host is told through onDataChanged.
            WordInfo wordInfo = mWordInfo;
            if (wordInfo != null) {
                try {
                    if (!mConfirmed) {
                        wordInfo.setFlowerTextInfo(mOldFlowerTextInfo);
                    }
                    mWordInfo.getCaptionObject().resize(mEditorHost.getContainer().getWidth(),
                            mEditorHost.getContainer().getHeight());
                    List<AnimationObject> list = mKeyframeBackup;
                    if (list != null && list.size() > 0) {
                        ArrayList<AnimationObject> keyframes = new ArrayList<>();
                        for (AnimationObject object : mKeyframeBackup) {
                            keyframes.add(object.copy());
                        }
                        mWordInfo.getCaptionObject().setAnimationObjectList(keyframes);
                        mKeyframeHelper.applyCaptionKeyframes(mWordInfo, true, null);
                    } else {
                        mWordInfo.getCaptionObject().setAnimationObjectList(null);
                    }
                    mWordInfo.getCaptionObject().setState(CaptionObject.STATE_NORMAL);
                    mEditorHost.getEditorVideo().updateCaption(mWordInfo.getCaptionObject());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The host hears of the change when the edit was confirmed, or when an existing
                // caption was not deleted.
                if (mConfirmed || mOldWordInfo != null && !mDeleted) {
                    mEditorHost.onDataChanged(mWordInfo);
                }
                if (mWordInfo != null) {
                    mEditorHost.getEditorVideo().updateCaption(mWordInfo.getCaptionObject());
                }
                CaptionDrawRect drawRect = mDrawRect;
                if (drawRect != null) {
                    drawRect.setVisibleUI(false);
                }
            }
        }
    }

    // Drops the edited caption and falls back to the copy taken before editing.
    public final void discardChanges() {
        // The point list is cleared and normal state pushed to the video before the caption is
        // recycled, and mWordInfo ends as null for a new caption.
        WordInfo wordInfo = mWordInfo;
        if (wordInfo != null) {
            wordInfo.setList(null);
            mWordInfo.getCaptionObject().setState(CaptionObject.STATE_NORMAL);
            mEditorHost.getEditorVideo().updateCaption(mWordInfo.getCaptionObject());
        }
        CaptionDrawRect drawRect = mDrawRect;
        if (drawRect != null) {
            drawRect.setVisibleUI(false);
        }
        WordInfo current = mWordInfo;
        if (current != null) {
            current.recycle();
        }
        mWordInfo = mOldWordInfo;
    }

    public final void createWordInfo() {
        // A new caption starts 50 before the playhead, clamped at 0, and lasts 3000: playhead 20
        // gives 0 to 3000, playhead 1000 gives 950 to 3950.
        int start = Math.max(mEditorHost.getCurrentPosition() - 50, 0);
        mEditText.setText("");
        (mWordInfo = new WordInfo()).setId(EditorUtils.millisSuffix());
        mWordInfo.setInputText("");
        mWordInfo.setInputText("", "");
        mWordInfo.setText("");
        mWordInfo.getCaptionObject().resize(mEditorHost.getContainer().getWidth(),
                mEditorHost.getContainer().getHeight());
        int end = start + 3000;
        // In full-duration mode or without a timeline it spans 0 to the video duration instead.
        if (!mFullDuration && mEditorHost.getTimeline() != null) {
            mWordInfo.setStart(start);
        } else {
            mWordInfo.setStart(0L);
            end = mEditorHost.getDuration();
        }
        mWordInfo.setEnd(end);
    }

    /**
     * Back confirms the edit rather than cancelling it, and the event always counts as handled.
     */
    public boolean handleBack() {
        onSure();
        return true;
    }

    public final void onFlowerTextSelected(int position) {
        // Closes the keyboard, then reads the picked flower text from the current page; nothing
        // happens when that value is null.
        hideKeyboard();
        Object data = mPageAdapter.getFragmentValue(mCurrentPage, position, true);
        if (data == null) {
            return;
        }
        FlowerTextInfo info = (FlowerTextInfo) data;
        if (mWordInfo != null) {
            // Id 0 removes the flower text; any other entry is set on the caption.
            if (info.getId() == 0) {
                mWordInfo.setFlowerTextInfo(null);
            } else {
                mWordInfo.setFlowerTextInfo(info);
            }
            refreshDrawRect();
            // Full-duration edits update the host item with the caption; otherwise the host gets
            // the pick's pay flag.
            if (mFullDuration) {
                mEditorHost.updateItem(78, mWordInfo);
            } else {
                mEditorHost.setSelected2(78, info.isNeedPay());
            }
            mWordInfo.getCaptionObject().setState(CaptionObject.STATE_EDIT);
        }
    }

    public void resetCaptionPosition() {
        // Puts the caption back to no rotation, scale 1.5 and the container's center (0.5, 0.5 in
        // relative units), then redraws.
        WordInfo wordInfo = mWordInfo;
        if (wordInfo != null && mDrawRect != null) {
            wordInfo.getCaptionObject().setRotateCaption(0.0F);
            mWordInfo.setDisf(1.5F);
            mWordInfo.getCaptionObject().setCenterPointF(new PointF(0.5F, 0.5F));
            refreshDrawRect();
        }
    }

    /**
     * Redraws the overlay only when both a caption and an overlay exist.
     */
    public final void refreshDrawRect() {
        if (mWordInfo != null) {
            CaptionDrawRect drawRect = mDrawRect;
            if (drawRect != null) {
                drawRect.update();
            }
        }
    }

    /**
     * Closes the keyboard, hides the handles when the overlay has points, and refreshes the video
     * preview.
     */
    public final void exitEdit() {
        hideKeyboard();
        if (mWordInfo != null) {
            CaptionDrawRect drawRect = mDrawRect;
            if (drawRect != null && drawRect.getList() != null) {
                hideControl();
            }
        }
        mEditorHost.getVideoView().refreshPreview();
    }

    /**
     * The picked data is cast to TextAnimInfo; slot 0 previews it as an in-animation, any other
     * slot as out.
     */
    public final void onAnimSelected(Object data) {
        TextAnimInfo info = (TextAnimInfo) data;
        previewAnim(mAnimIndex == 0, info);
    }

    /**
     * Color from the picker: type 0 sets text color, 1 stroke, 2 shadow, 3 background; other types
     * only redraw. Each also sets a color type of 1.
     */
    public void onColorChanged(int color, int type) {
        if (mWordInfo == null) {
            return;
        }
        // Any running animation preview is stopped first through the controller's play state.
        mPreviewController.onPlayStateChanged(true);
        // Keeps the flower colors in the color page in step when that page is the current one.
        if (mPageAdapter.getFragment(mCurrentPage) instanceof SubTextColorFragment) {
            ((SubTextColorFragment) mPageAdapter.getFragment(mCurrentPage)).syncFlowerColor(type, color);
        }
        if (type != 0) {
            if (type != 1) {
                if (type != 2) {
                    if (type == 3) {
                        mWordInfo.setBackground(color);
                        mWordInfo.setBackGroundColorType(1);
                    }
                } else {
                    // Picking a shadow color also turns the shadow on and applies the color to
                    // both flower shadow colors.
                    mWordInfo.setShadowColor(color);
                    WordInfo wordInfo = mWordInfo;
                    wordInfo.setShadowWidth(wordInfo.getShadowWidth());
                    mWordInfo.setShadow(true);
                    WordInfo shadowInfo = mWordInfo;
                    shadowInfo.setFlowerShadowColor(shadowInfo.isShadow(), color, color);
                    // Flower text is set again with itself so it takes up the new colors.
                    if (mWordInfo.getFlowerTextInfo() != null) {
                        WordInfo flowerInfo = mWordInfo;
                        flowerInfo.setFlowerTextInfo(flowerInfo.getFlowerTextInfo());
                    }
                    mWordInfo.setShadowColorType(1);
                }
            } else {
                mWordInfo.setStrokeColor(color);
                mWordInfo.setFlowerCenterColor(color);
                if (mWordInfo.getFlowerTextInfo() != null) {
                    WordInfo flowerInfo = mWordInfo;
                    flowerInfo.setFlowerTextInfo(flowerInfo.getFlowerTextInfo());
                }
                WordInfo wordInfo = mWordInfo;
                wordInfo.setInputTextStrokeWidth(wordInfo.getInputTextStrokeWidth());
                mWordInfo.setStrokeColorType(1);
            }
        } else {
            mWordInfo.setInputTextColor(color);
            mWordInfo.setFlowerColor(color);
            mWordInfo.setTextColorType(1);
        }
        refreshDrawRect();
    }

    /**
     * Applies one property from the custom page as named by operType: 0 text color, 1 stroke, 2
     * shadow, 3 background, 4 alpha, 5 alignment; other values only redraw.
     */
    public final void onCustomChanged(Object data) {
        if (mWordInfo != null && data != null) {
            mPreviewController.onPlayStateChanged(true);
            WordInfo info = (WordInfo) data;
            int operType = info.operType;
            if (operType != 0) {
                if (operType != 1) {
                    if (operType != 2) {
                        if (operType != 3) {
                            if (operType != 4) {
                                if (operType == 5) {
                                    mWordInfo.getCaptionObject().setTextAlign(info.getCaptionObject().getTextAlign());
                                }
                            } else {
                                // The text alpha is applied to the stroke as well.
                                mWordInfo.setInputTextColorAlpha(info.getInputTextColorAlpha());
                                mWordInfo.setTextStrokeAlpha(info.getInputTextColorAlpha());
                            }
                        } else {
                            mWordInfo.setBackground(info.getBackground());
                            mWordInfo.setBackGroundColorType(info.getBackGroundColorType());
                        }
                    } else {
                        // Shadow color, width and on-off state are all taken from the page's data,
                        // and the flower shadow follows the same color.
                        mWordInfo.setShadowColor(info.getShadowColor());
                        mWordInfo.setShadowWidth(info.getShadowWidth());
                        mWordInfo.setShadow(info.isShadow());
                        mWordInfo.setFlowerShadowColor(info.isShadow(), info.getShadowColor(), info.getShadowColor());
                        if (mWordInfo.getFlowerTextInfo() != null) {
                            WordInfo wordInfo = mWordInfo;
                            wordInfo.setFlowerTextInfo(wordInfo.getFlowerTextInfo());
                        }
                        mWordInfo.setShadowColorType(info.getShadowColorType());
                    }
                } else {
                    mWordInfo.setStrokeColor(info.getStrokeColor());
                    mWordInfo.setFlowerCenterColor(info.getStrokeColor());
                    if (mWordInfo.getFlowerTextInfo() != null) {
                        WordInfo wordInfo = mWordInfo;
                        wordInfo.setFlowerTextInfo(wordInfo.getFlowerTextInfo());
                    }
                    mWordInfo.setInputTextStrokeWidth(info.getInputTextStrokeWidth());
                    mWordInfo.setStrokeColorType(info.getStrokeColorType());
                }
            } else {
                mWordInfo.setInputTextColor(info.getInputTextColor());
                mWordInfo.setFlowerColor(info.getInputTextColor());
                mWordInfo.setTextColorType(info.getTextColorType());
                if (mWordInfo.getFlowerTextInfo() != null) {
                    WordInfo wordInfo = mWordInfo;
                    wordInfo.setFlowerTextInfo(wordInfo.getFlowerTextInfo());
                }
            }
            refreshDrawRect();
        }
    }

    public final void onAlignSelected(int align) {
        WordInfo wordInfo = mWordInfo;
        if (wordInfo != null) {
            // Sets the caption alignment from the value as given and redraws.
            wordInfo.getCaptionObject().setTextAlign(align);
            refreshDrawRect();
        }
    }

    /**
     * Applies the font at the given position on the current page; a value that is not a TtfInfo is
     * ignored.
     */
    public final void onFontSelected(int position) {
        EditBaseDataPageAdapter adapter = this.mPageAdapter;
        int page = mCurrentPage;
        boolean needPay = true;
        Object data = adapter.getFragmentValue(page, position, true);
        if (!(data instanceof TtfInfo)) {
            return;
        }
        TtfInfo info = (TtfInfo) data;
        // The "defaultttf" entry clears the font path and needs no payment.
        if (info.code.equals("defaultttf")) {
            WordInfo wordInfo = mWordInfo;
            if (wordInfo != null) {
                wordInfo.setTtfLocalPath(null);
                mWordInfo.setNeedPay(false);
                refreshDrawRect();
                if (mFullDuration) {
                    mEditorHost.updateItem(30, mWordInfo);
                } else {
                    mEditorHost.setSelected2(30, false);
                }
            }
        } else {
            WordInfo wordInfo = mWordInfo;
            if (wordInfo != null) {
                wordInfo.setTtfLocalPath(info.local_path);
                // A font needs payment only when its payStatus is 2 and the account has no VIP
                // privilege: payStatus 2 without privilege gives true, any other case false.
                if (info.payStatus != 2 || CoreService.getInstance().getAccountModule().hasVipPrivilege()) {
                    needPay = false;
                }
                mWordInfo.setNeedPay(needPay);
                refreshDrawRect();
                // Full-duration edits update the host item; otherwise the host gets the pay flag,
                // in both branches under code 30.
                if (mFullDuration) {
                    mEditorHost.updateItem(30, mWordInfo);
                } else {
                    mEditorHost.setSelected2(30, needPay);
                }
            }
        }
    }

    /**
     * Rebuilds the tab list: style (type 0) and custom (type 2) always, the effect tab (type 1)
     * only outside full-duration mode; the type strings route picks in createDataCallback.
     */
    public final void initData() {
        mConfirmed = false;
        mSortList.clear();
        ISortApi styleApi = new ISortApi();
        styleApi.setId("0");
        styleApi.setName(getResources().getString(R.string.text_txt_style));
        styleApi.setType(String.valueOf(0));
        ISortApi customApi = new ISortApi();
        customApi.setId("1");
        customApi.setName(getResources().getString(R.string.pitch_txt_custom));
        customApi.setType(String.valueOf(2));
        ISortApi fontApi = new ISortApi();
        fontApi.setId("2");
        fontApi.setName(getResources().getString(R.string.text_txt_font));
        fontApi.setType(String.valueOf(3));
        ISortApi effectApi = new ISortApi();
        effectApi.setId("2");
        effectApi.setName(getResources().getString(R.string.index_txt_effect));
        // The effect tab gets a badge icon only when both config flags are set.
        if (ConfigMng.getInstance().getBoolean("key_music_is_show_text_effects", true)
                && ConfigMng.getInstance().getBoolean("app_is_update", false)) {
            effectApi.setIconRes(R.drawable.ic_ve_recommend_2);
        }
        effectApi.setType(String.valueOf(1));
        ISortApi alignApi = new ISortApi();
        alignApi.setId("4");
        alignApi.setName(getResources().getString(R.string.text_txt_align));
        alignApi.setType(String.valueOf(4));
        mSortList.add(styleApi);
        mSortList.add(customApi);
        if (!mFullDuration) {
            mSortList.add(effectApi);
        }
        mTabAdapter.setItems(mSortList);
        // The pager is set up after the tab list so its adapter gets the new entries.
        initViewPager();
        // Checks for keyboard auto-show 300 ms later on the UI thread.
        Task.delay(300L).continueWith(task -> onInitKeyboard(task), Task.UI_THREAD_EXECUTOR);
    }

    public final void initView() {
        // Looks up views and wires the sure and cancel buttons, the tab strip and the pager; the
        // download receiver registered here is removed in onDestroyView.
        mFocusView = $(R.id.thelocation);
        mEditText = (EditText) $(R.id.subtitle_et);
        if (!mFullDuration) {
            AgentEvent.report("text");
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction("Caption_download_success");
        filter.addAction("action_ttf");
        filter.addAction("at least 1 downloading");
        if (getContext() != null) {
            LocalBroadcastManager.getInstance(getContext()).registerReceiver(mDownloadReceiver, filter);
        }
        if (getActivity() != null) {
            mContentView = getActivity().findViewById(android.R.id.content);
        }
        int ivSure = R.id.ivSure;
        $(ivSure).setVisibility(0);
        $(ivSure).setOnClickListener(this);
        $(R.id.ivCancel).setOnClickListener(this);
        mViewPager = (RtlViewPager) $(R.id.viewpager);
        MagicIndicator indicator = (MagicIndicator) $(R.id.tabTopView);
        CommonNavigator navigator = new CommonNavigator(getContext());
        // Tab taps go to onTabClick; the indicator is bound to the pager so pager changes also
        // move the tab highlight.
        navigator.setAdapter(mTabAdapter = new NewBadgeTabAdapter(12.0F, 12.0F, position -> onTabClick(position)));
        indicator.setNavigator(navigator);
        ViewPagerHelper.bind(indicator, mViewPager);
        initDrawRect();
        mKeyframeHelper = new KeyframeHandler(mEditorHost);
        FrameLayout container = mEditorHost.getContainer();
        // The preview controller is sized from the container at this moment; onHiddenChanged sets
        // the size again when the fragment is shown.
        mPreviewController = new CaptionAnimator(container.getWidth(), container.getHeight(), mDrawRect);
    }

    public final void startEdit(boolean styleReady, boolean resetText, boolean delayKeyboard) {
        // Installs a fresh keyboard layout listener, then opens the keyboard after 500 ms or
        // closes it.
        addKeyboardListener();
        if (delayKeyboard) {
            mEditText.postDelayed(() -> showKeyboard(), 500L);
        } else {
            hideKeyboard();
        }
        // A ready style is applied at once; otherwise message 5702 re-applies the style pick after
        // 500 ms, and removing pending ones first leaves only one queued.
        if (styleReady) {
            applyStyle(mWordInfo, resetText);
        } else {
            mHandler.removeMessages(5702);
            mHandler.sendEmptyMessageDelayed(5702, 500L);
        }
        if (mTextWatcher != null) {
            mEditText.removeTextChangedListener(mTextWatcher);
        }
        mEditText.addTextChangedListener(mTextWatcher = new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence sequence, int start, int before, int count) {
                // Acts only while a caption exists and the watcher is on.
                if (mWordInfo != null && mTextWatchEnabled) {
                    // strip emoji from pasted or typed input
                    if (count >= 2 && EmojiFilter.containsEmoji(sequence.subSequence(start, count + start).toString())) {
                        int selectionStart = mEditText.getSelectionStart();
                        mEditText.removeTextChangedListener(this);
                        String filtered = EmojiFilter.replaceEmoji(mEditText.getText().toString(), "");
                        mEditText.setText(filtered);
                        mEditText.addTextChangedListener(this);
                        // The old caret position can lie past the end of the shorter text, so on
                        // failure the caret goes to the end.
                        try {
                            mEditText.setSelection(selectionStart);
                        } catch (Exception e) {
                            mEditText.setSelection(filtered.length());
                        }
                    }
                    // Both the horizontal and vertical forms are stored, then locked styles keep
                    // the vertical one as the input text and others the horizontal one.
                    String text = mEditText.getText().toString();
                    String verticalText = toVerticalText(text);
                    mWordInfo.setInputText(text, verticalText);
                    mWordInfo.getCaptionObject().setSizeChanged(false);
                    CaptionStyleInfo info = CaptionStyleManager.getInstance().findStyle(mWordInfo.getStyleId());
                    if (info != null && info.locked) {
                        mWordInfo.setInputText(verticalText);
                    } else {
                        mWordInfo.setInputText(text);
                    }
                    Log.d("rect", "current wordInfo " + mWordInfo.toString());
                    Log.d("rect",
                            "editText " + mWordInfo.getCaptionObject().getShowRectF().toString());
                    refreshDrawRect();
                    // Edit state is pushed to the video only while the host reports caption
                    // editing.
                    if (mEditorHost.isCaptionEditing()) {
                        mWordInfo.getCaptionObject().setState(CaptionObject.STATE_EDIT);
                        mEditorHost.getEditorVideo()
                                .updateCaption(mWordInfo.getCaptionObject());
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {}

            @Override
            public void beforeTextChanged(CharSequence sequence, int start, int count, int after) {}
        });
    }

    /**
     * Looks up the style at the position on the current page; without an adapter or a
     * CaptionStyleInfo nothing happens.
     */
    public final void onStyleItemSelected(int position) {
        EditBaseDataPageAdapter adapter = this.mPageAdapter;
        if (adapter == null) {
            return;
        }
        Object data = adapter.getFragmentValue(mCurrentPage, position, true);
        if (!(data instanceof CaptionStyleInfo)) {
            return;
        }
        CaptionStyleInfo info = (CaptionStyleInfo) data;
        // A style whose textColor is 0 is replaced with a freshly loaded sample style before it is
        // applied.
        onStyleSelected(position, info.textColor == 0 ? CaptionStyleUtils.loadTextSample(getContext(), PathUtils.getStyleDir()) : info);
    }

    public final void onSure() {
        // Marks the edit as confirmed, reports which features the caption uses, then leaves
        // through onBackPressed, which saves.
        mConfirmed = true;
        if (!mFullDuration) {
            WordInfo wordInfo;
            // A new caption whose text is not the placeholder reports every feature in use.
            if (mOldWordInfo == null && (wordInfo = mWordInfo) != null) {
                if (!wordInfo.getText().equals(getResources().getString(R.string.text_txt_enter))) {
                    // Text color counts as changed only when it is not 0, -1 or -16777216.
                    if (mWordInfo.getInputTextColor() != 0 && mWordInfo.getInputTextColor() != -1
                            && mWordInfo.getInputTextColor() != -16777216) {
                        AgentEvent.report("text_colour");
                    }
                    if (mWordInfo.getStrokeColor() != 0) {
                        AgentEvent.report("text_frame");
                    }
                    if (mWordInfo.getTtfLocalPath() != null) {
                        AgentEvent.report("text_font");
                        reportFontUse();
                    }
                    // A style other than the default seed counts as a bubble style.
                    if (mWordInfo.getStyleId() != CaptionStyleManager.styleSeed) {
                        AgentEvent.report("text_font_bubble");
                    }
                    if (mWordInfo.getInID() != 0) {
                        AgentEvent.report("text_font_animation");
                    }
                    if (mWordInfo.getBackground() != -1 && mWordInfo.getBackground() != 0
                            && mWordInfo.getBackground() != -16777216) {
                        AgentEvent.report("text_background");
                        AgentEvent.report("text_font_background");
                    }
                    if (mWordInfo.getShadowColor() != -1 && mWordInfo.isShadow() && mWordInfo.getBackground() != -16777216) {
                        AgentEvent.report("text_shadow");
                        AgentEvent.report("text_font_shadow");
                    }
                    if (mWordInfo.getFlowerTextInfo() != null) {
                        AgentEvent.report("text_font_colour");
                    }
                }
            } else {
                // An existing caption reports only properties that differ from the snapshot;
                // color, frame, font, bubble and animation changes also set mStyleChanged, while
                // background, shadow and flower text do not.
                WordInfo current = mWordInfo;
                if (current != null) {
                    if (current.getInputTextColor() != mOldWordInfo.getInputTextColor() && mWordInfo.getInputTextColor() != 0) {
                        AgentEvent.report("text_colour");
                        mStyleChanged = true;
                    }
                    if (mWordInfo.getStrokeColor() != mOldWordInfo.getStrokeColor() && mWordInfo.getStrokeColor() != 0) {
                        AgentEvent.report("text_frame");
                        mStyleChanged = true;
                    }
                    if (mWordInfo.getTtfLocalPath() != null
                            && !mWordInfo.getTtfLocalPath().equals(mOldWordInfo.getTtfLocalPath())) {
                        AgentEvent.report("text_font");
                        mStyleChanged = true;
                        reportFontUse();
                    }
                    if (mWordInfo.getStyleId() != mOldWordInfo.getStyleId()
                            && mWordInfo.getStyleId() != CaptionStyleManager.styleSeed) {
                        AgentEvent.report("text_font_bubble");
                        mStyleChanged = true;
                    }
                    if (mWordInfo.getInID() != mOldWordInfo.getInID()) {
                        AgentEvent.report("text_font_animation");
                        mStyleChanged = true;
                    }
                    if (mWordInfo.getBackground() != mOldWordInfo.getBackground() && mWordInfo.getBackground() != -1
                            && mWordInfo.getBackground() != 0
                            && mWordInfo.getBackground() != -16777216) {
                        AgentEvent.report("text_background");
                        AgentEvent.report("text_font_background");
                    }
                    if (mWordInfo.getShadowColor() != mOldWordInfo.getShadowColor() && mWordInfo.getShadowColor() != -1
                            && mWordInfo.isShadow()
                            && mWordInfo.getBackground() != -16777216) {
                        AgentEvent.report("text_shadow");
                        AgentEvent.report("text_font_shadow");
                    }
                    if (mWordInfo.getFlowerTextInfo() != null) {
                        AgentEvent.report("text_font_colour");
                    }
                }
            }
        }
        onBackPressed();
    }

    public final void showKeyboard() {
        // Removing the queued runnable first means calls within 100 ms of each other open the
        // keyboard once; the page fragments are also bound to the video.
        mHandler.removeCallbacks(mShowKeyboardRunnable);
        mHandler.postDelayed(mShowKeyboardRunnable, 100L);
        mPageAdapter.bindFragmentVideo(mEditorHost.getVideoView(), mEditorHost.getEditorVideo());
    }

    public final void previewAnim(boolean isIn, TextAnimInfo info) {
        // Pauses the video before any preview, even when there is no caption.
        mEditorHost.onVideoPause();
        if (mWordInfo == null) {
            return;
        }
        // Drops any animation set up before on the controller.
        mPreviewController.release();
        int animIndex = mAnimIndex;
        // When the active slot's id is 0 the animation is only rebuilt on the controller, with no
        // playback.
        if (animIndex == 0 && info.inAnimId == 0 || animIndex == 1 && info.outAnimId == 0) {
            CaptionAnimation animation = createCaptionAnimation(info);
            List<PointF> list = mDrawRect.getList();
            if (list != null && list.size() > 0) {
                mPreviewController.setAnimations(mWordInfo, list, animation);
            }
            return;
        }
        mPreviewController.onPlayStateChanged(true);
        // The overlay is hidden while the caption plays its animation in normal state.
        View drawRect = mDrawRect;
        if (drawRect != null) {
            drawRect.setVisibility(4);
            mDrawRect.setShowControl(false);
            mDrawRect.setVisibleUI(false);
        }
        CaptionAnimation animation = createCaptionAnimation(info);
        List<PointF> list = mDrawRect.getList();
        if (list != null && list.size() > 0) {
            mPreviewController.setAnimations(mWordInfo, list, animation);
        }
        mWordInfo.getCaptionObject().setState(CaptionObject.STATE_NORMAL);
        // When a preview already runs, the caption is pushed and the preview refreshed before the
        // push below.
        if (mIsPreviewCaptionAnim) {
            mEditorHost.getEditorVideo().updateCaption(mWordInfo.getCaptionObject());
            mEditorHost.getVideoView().refreshPreview();
        }
        mEditorHost.getEditorVideo().updateCaption(mWordInfo.getCaptionObject());
        // The range covers the caption's whole span: start 1000 and end 4000 give a 3000 duration
        // starting at 1000, and the preview ends at 4000.
        int duration = mWordInfo.getEnd() - mWordInfo.getStart();
        int position = isIn ? mWordInfo.getStart() : mWordInfo.getEnd() - duration;
        mEditorHost.setRange(position, duration, position);
        Log.d("SubTextFragment", "position :" + position + ", anim duration : " + duration);
        mIsPreviewCaptionAnim = true;
        mAnimPreviewEnd = position + duration;
    }

    // Converts the text to its vertical layout form, line breaks removed.
    public final String toVerticalText(String text) {
        // Null or empty text gives null.
        if (!TextUtils.isEmpty(text)) {
            return CaptionStyler.formatText(text.replace("\n", ""));
        }
        return null;
    }

    /**
     * Wires the overlay's delete, edit and touch callbacks; does nothing without an overlay.
     */
    public final void initDrawRectListener() {
        CaptionDrawRect drawRect = mDrawRect;
        if (drawRect == null) {
            return;
        }
        drawRect.SetOnAlignClickListener(new CaptionDrawRect.OnUIClickListener() {
            @Override
            public void onDeleteClick() {
                // Delete marks the caption deleted, clears and recycles it, tells the host, then
                // leaves the editor through onBackPressed.
                if (mWordInfo != null) {
                    mDeleted = true;
                    mWordInfo.setList(null);
                    mWordInfo.getCaptionObject().setState(CaptionObject.STATE_NORMAL);
                    mEditorHost.getEditorVideo()
                            .updateCaption(mWordInfo.getCaptionObject());
                    if (mDrawRect != null) {
                        mDrawRect.setVisibleUI(false);
                    }
                    mWordInfo.recycle();
                    hideControl();
                    mEditorHost.onItemRemoved(mWordInfo);
                }
                hideKeyboard();
                SubTextFragment.this.onBackPressed();
            }

            @Override
            public void onEditClick() {
                showKeyboard();
            }
        });
        mDrawRect.SetOnTouchListener(new CaptionDrawRect.OnTouchListener() {
            @Override
            public void onEndTouch() {
                // After a drag the caption's keyframes are re-applied, or, without keyframes, its
                // in and out animations are rebuilt for the new position.
                if (mWordInfo != null) {
                    List<AnimationObject> list = mWordInfo.getCaptionObject().getAnimationObjectList();
                    if (list != null && list.size() > 0) {
                        mKeyframeHelper.applyCaptionKeyframes(mWordInfo, true, null);
                    } else if (mWordInfo.getCaptionAnimation() != null) {
                        TextAnimInfo info = new TextAnimInfo();
                        info.inAnimId = mWordInfo.getInID();
                        info.outAnimId = mWordInfo.getOutID();
                        CaptionAnimation animation = createCaptionAnimation(info);
                        List<PointF> points = mDrawRect.getList();
                        if (points != null && points.size() > 0) {
                            mPreviewController.setAnimations(mWordInfo, points, animation);
                        }
                    }
                }
            }

            // The overlay gets no video from this listener.
            @Override
            public VirtualVideo getEditorVideo() {
                return null;
            }

            @Override
            public void onBeginTouch() {}

            @Override
            public void onDelStep() {}

            @Override
            public void onSaveStep(String step, int type) {}
        });
    }

    @Override
    public void onAttach(Context context) {
        // Keeps the attaching Activity as the editor host for every later call.
        super.onAttach(context);
        mEditorHost = (EditorView) context;
    }

    @Override
    public int onBackPressed() {
        // With no host nothing is done; -1 is returned either way.
        EditorView host = mEditorHost;
        if (host == null) {
            return -1;
        }
        // Clears the host focus, saves or restores the caption, then closes the keyboard and
        // handles.
        host.setFocus(-1, false);
        saveCaption();
        exitEdit();
        // The undo step is shown unless the edit was confirmed with a tracked style change, and
        // only outside full-duration mode with a timeline.
        if ((!mConfirmed || !mStyleChanged) && !mFullDuration && mEditorHost.getTimeline() != null) {
            mEditorHost.getTimeline().showStep(EditDataHandler.adjustLabel, 30, true);
        }
        // The backup is cleared only after saveCaption has copied it onto the caption.
        List<AnimationObject> list = mKeyframeBackup;
        if (list != null && list.size() > 0) {
            mKeyframeBackup.clear();
            mKeyframeBackup = null;
        }
        // Removing all container views also takes the overlay off screen before it is recycled and
        // dropped.
        if (mDrawRect != null) {
            mEditorHost.getContainer().removeAllViews();
            mDrawRect.recycle();
            mDrawRect = null;
        }
        mPreviewController.release();
        mEditorHost.onCancel2();
        mEditorHost.setVisibleState(true, false);
        // The caption reference is dropped last, after every step above has used it.
        mWordInfo = null;
        return -1;
    }

    @Override
    public void onClick(View view) {
        // Sure confirms and saves; cancel leaves without confirming.
        if (view.getId() == R.id.ivSure) {
            onSure();
        } else if (view.getId() == R.id.ivCancel) {
            onBackPressed();
        }
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // Builds the views, loads the default style once, and defers data setup by 250 ms to the
        // UI thread.
        mRoot = inflater.inflate(R.layout.fragment_edit_subtitle, container, false);
        initView();
        initDefaultStyle();
        Task.delay(250L).continueWith(task -> onInitDelay(task), Task.UI_THREAD_EXECUTOR);
        mEditorHost.registerPositionListener(this);
        // Errors from registering with EventBus, such as a repeat registration, are ignored.
        try {
            EventBus.getDefault().register(this);
        } catch (Exception e) {}
        return mRoot;
    }

    @Override
    public void onDestroy() {
        // Clears the shared style manager and stops receiving events when the fragment is
        // destroyed.
        super.onDestroy();
        CaptionStyleManager.getInstance().clear();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onDestroyView() {
        // Removes the keyboard listener and the download receiver registered in initView.
        super.onDestroyView();
        removeKeyboardListener();
        if (getContext() != null) {
            LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(mDownloadReceiver);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(GlobalEvent event) {
        // A DRAFT event recenters the caption only when the editor was opened from menu 67.
        if (event.getAction() == ActionEnum.DRAFT && mMenuType == 67) {
            resetCaptionPosition();
        }
    }

    @Override
    public boolean onGetPosition(int position, boolean fromUser) {
        WordInfo wordInfo = mWordInfo;
        // The overlay follows the playhead only while a caption and overlay exist and no animation
        // preview runs.
        if (wordInfo != null && mDrawRect != null && !mIsPreviewCaptionAnim) {
            long start = wordInfo.getStart();
            long current = position;
            // The span is inclusive: start 1000 and end 4000 count positions 1000 and 4000 as
            // inside, where the overlay is shown and keyframes are applied for the position.
            if (start <= current && mWordInfo.getEnd() >= current) {
                if (mDrawRect.getVisibility() == 4) {
                    mDrawRect.setVisibility(0);
                }
                List<AnimationObject> list = mWordInfo.getCaptionObject().getAnimationObjectList();
                if (list != null && list.size() > 0) {
                    mKeyframeHelper.setCaptionProgress(position, mWordInfo, mDrawRect);
                }
            } else if (mDrawRect.getVisibility() == 0 && TextUtils.isEmpty(mWordInfo.getInputText())) {
                int textEnter = R.string.text_txt_enter;
                String verticalText = toVerticalText(getString(textEnter));
                mWordInfo.setInputText(getString(textEnter), verticalText);
                refreshDrawRect();
            }
        }
        Log.d("SubTextFragment", "position :" + position + ", isPreviewCaptionAnim : " + mIsPreviewCaptionAnim);
        // the animation preview has reached its end
        if (mWordInfo != null && mIsPreviewCaptionAnim && Math.abs(position - mAnimPreviewEnd) < 200L) {
            onAnimPreviewFinished();
        }
        // Always reports the position as handled.
        return true;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Any animation preview stops whenever visibility changes.
        mIsPreviewCaptionAnim = false;
        if (!hidden) {
            if (!mFullDuration) {
                AgentEvent.report("text");
            }
            // Shown: the first page, overlay and preview controller are set up again, and the
            // keyboard check runs after 300 ms.
            Task.delay(300L).continueWith(task -> onResumeKeyboard(task), Task.UI_THREAD_EXECUTOR);
            selectInitialPage();
            initDrawRect();
            FrameLayout container = mEditorHost.getContainer();
            CaptionAnimator controller = this.mPreviewController;
            if (controller != null) {
                controller.setCanvasSize(container.getWidth(), container.getHeight());
                this.mPreviewController.setDrawRect(mDrawRect);
            } else {
                this.mPreviewController = new CaptionAnimator(container.getWidth(), container.getHeight(), mDrawRect);
            }
            // A pending caption is taken over like in initWordInfo, but the undo step and timeline
            // removal only happen outside full-duration mode.
            WordInfo info = mPendingWordInfo;
            if (info != null) {
                info.getCaptionObject().resize(mEditorHost.getContainer().getWidth(),
                        mEditorHost.getContainer().getHeight());
                mEditorHost.getEditorVideo().updateCaption(mPendingWordInfo.getCaptionObject());
                if (!mFullDuration && mEditorHost.getTimeline() != null) {
                    if (!mUndoSaved) {
                        mEditorHost.getTimeline().recordStep(EditDataHandler.adjustLabel, 30);
                    }
                    mEditorHost.getTimeline().removeWordById(mPendingWordInfo);
                }
                WordInfo wordInfo = mWordInfo = new WordInfo(mPendingWordInfo);
                mPendingWordInfo = null;
                wordInfo.getCaptionObject().resize(mEditorHost.getContainer().getWidth(),
                        mEditorHost.getContainer().getHeight());
                CaptionDrawRect drawRect = mDrawRect;
                if (drawRect != null) {
                    drawRect.setShowControl(true);
                    mDrawRect.setVisibleUI(true);
                }
                bindEdit();
                this.mPreviewController.initAnimations(mWordInfo);
                onGetPosition(mEditorHost.getCurrentPosition(), false);
            } else {
                // Without a pending caption, initWordInfo keeps or creates one and the adapter's
                // level is reset.
                initWordInfo();
                EditBaseDataPageAdapter adapter = this.mPageAdapter;
                if (adapter != null) {
                    adapter.setFragmentLevel(0, 0);
                }
            }
            mDrawRect.setWordInfo(mWordInfo);
        } else {
            // Hidden: the keyboard listener goes away and all per-edit flags return to their
            // defaults.
            removeKeyboardListener();
            mUndoSaved = false;
            mStyleChanged = false;
            mDeleted = false;
            mEditType = 0;
            // A new caption, or any caption in full-duration mode, is cleared, recycled and
            // removed from the preview here.
            if (mOldWordInfo == null || mFullDuration) {
                WordInfo wordInfo = mWordInfo;
                if (wordInfo != null) {
                    wordInfo.setList(null);
                    mEditorHost.getEditorVideo().updateCaption(mWordInfo.getCaptionObject());
                }
                CaptionDrawRect drawRect = mDrawRect;
                if (drawRect != null) {
                    drawRect.setVisibleUI(false);
                }
                WordInfo current = mWordInfo;
                if (current != null) {
                    current.recycle();
                }
                mEditorHost.getVideoView().refreshPreview();
                this.mPreviewController.release();
            }
            mFullDuration = false;
            mOldWordInfo = null;
            mOldFlowerTextInfo = null;
            mWordInfo = null;
            mEditText.setText("");
            mCurrentPage = 0;
            mAnimIndex = 0;
            // Page state resets to the first page; page 1's string is reset only when a custom
            // position had been set.
            if (this.mPageAdapter != null) {
                mViewPager.setCurrentItem(0, false);
                EditBaseDataPageAdapter adapter = this.mPageAdapter;
                int page = mCurrentPage;
                adapter.setFragmentString(page, String.valueOf(page), -1);
                this.mPageAdapter.setFragmentLevel(0, -1);
                if (mCustomPosition != -1) {
                    mCustomPosition = -1;
                    this.mPageAdapter.setFragmentString(1, String.valueOf(1), -1);
                }
            }
        }
        // Confirmation never carries over to the next show or hide.
        mConfirmed = false;
    }

    public final void removeKeyboardListener() {
        // Detaching the listener also restores the layout it changed.
        View contentView = this.mContentView;
        if (contentView != null && mKeyboardListener != null) {
            contentView.getViewTreeObserver().removeOnGlobalLayoutListener(mKeyboardListener);
            mKeyboardListener.restoreLayout();
            mKeyboardListener = null;
        }
    }

    public final CaptionAnimation createCaptionAnimation(TextAnimInfo info) {
        // Needs both a caption and an overlay; the overlay's points are copied into the caption
        // before the animation is built over the caption's duration and show rectangle.
        mWordInfo.setList(mDrawRect.getList());
        RectF rect = mWordInfo.getCaptionObject().getShowRectF();
        CaptionAnimation animation = CaptionAnimHandler.createAnimation(mWordInfo.getDuration(), rect, info.inAnimId, info.outAnimId);
        mWordInfo.setAnimType(animation, info.inAnimId, info.outAnimId);
        if (animation.inType == CaptionAnimation.CaptionAnimationType.MO_ANIMATION_TYPE_MOVE) {
            CaptionObject captionObject = mWordInfo.getCaptionObject();
            List<AnimationObject> list = captionObject.getAnimationObjectList();
            if (list != null && list.size() != 0) {
                captionObject.setAnimationObjectList(new ArrayList<>());
            }
        }
        // Keyframes are always dropped here, and onEndTouch and onGetPosition only drive keyframes
        // when this list is non-empty.
        mWordInfo.getCaptionObject().setAnimationObjectList(new ArrayList<>());
        FrameLayout container = mEditorHost.getContainer();
        // The caption gets the container size as its parent size.
        mWordInfo.setParent(container.getWidth(), container.getHeight());
        return animation;
    }

    public final void reportFontUse() {
        // Reports the font at mFontIndex on the current page; an entry with category id 0 and fid
        // 0 is not reported.
        EditBaseDataPageAdapter adapter = this.mPageAdapter;
        if (adapter == null) {
            return;
        }
        Object data = adapter.getFragmentValue(mCurrentPage, mFontIndex, true);
        if (data instanceof TtfInfo) {
            TtfInfo info = (TtfInfo) data;
            int categoryId = info.categoryId;
            if (categoryId == 0 && info.fid == 0) {
                return;
            }
            MaterialUseEvent.onEvent("font_use", String.valueOf(categoryId), String.valueOf(info.fid));
        }
    }

    @Override
    public FunnyTextView bindPresenter() {
        // The fragment is its own presenter's listener.
        return new FunnyTextPresenter(this);
    }

    public final void bindEdit() {
        // The page selection is refreshed first; a style unknown to the style manager starts
        // editing with a deferred style pick.
        if (mWordInfo == null) {
            return;
        }
        refreshPageSelection();
        CaptionStyleInfo info = CaptionStyleManager.getInstance().findStyle(mWordInfo.getStyleId());
        if (info == null) {
            startEdit(false, true, mShowKeyboardOnEdit);
        } else {
            // A known style is applied at once only when its bold flag is set.
            startEdit(info.bold, true, mShowKeyboardOnEdit);
        }
    }

    public void confirmIfReady() {
        // Only an existing caption under edit is confirmed, by acting as if the sure button was
        // clicked.
        if (mOldWordInfo != null && mWordInfo != null) {
            onClick($(R.id.ivSure));
        }
    }

    public final void addKeyboardListener() {
        // The old listener is removed first so only one is ever attached; a new one needs the
        // content view, menu layout and focus view.
        removeKeyboardListener();
        View contentView = this.mContentView;
        if (contentView != null) {
            LinearLayout menuLayout = mMenuLayout;
            if (menuLayout != null) {
                View focusView = this.mFocusView;
                if (focusView != null) {
                    (mKeyboardListener = new KeyboardLayoutListener(contentView, menuLayout, focusView, null))
                            .setParentHeight(DensityUtils.dp2px(48.0F));
                    mKeyboardListener.setBottomMargin(DensityUtils.dp2px(48.0F));
                    mKeyboardListener.setHideOnShow(false);
                    mKeyboardListener.setCallback(new OnLayoutChangeListener() {
                        @Override
                        public void onHide() {
                            // When the keyboard closes, the host's progress is set to its position
                            // for code 30.
                            mEditorHost.setProgress2(mEditorHost.getPosition(30));
                        }

                        @Override
                        public void onShow() {}
                    });
                    this.mContentView.getViewTreeObserver().addOnGlobalLayoutListener(mKeyboardListener);
                }
            }
        }
    }

    public final void selectInitialPage() {
        // Menu 67 picks page 1 and 66 page 0; otherwise edit type 0 gives page 0, 2 page 1, 1 and
        // 3 page 2, 4 page 4, and other types keep the current page.
        int menuType = mMenuType;
        if (67 == menuType) {
            mCurrentPage = 1;
        } else if (66 == menuType) {
            mCurrentPage = 0;
        } else {
            int editType = mEditType;
            if (editType == 0) {
                mCurrentPage = 0;
            } else if (editType == 2) {
                mCurrentPage = 1;
            } else if (editType == 3) {
                mCurrentPage = 2;
            } else if (editType == 1) {
                mCurrentPage = 2;
            } else if (editType == 4) {
                mCurrentPage = 4;
            }
        }
        mViewPager.setCurrentItem(mCurrentPage, false);
    }

    public final ViewPager.OnPageChangeListener createPageChangeListener() {
        return new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // A page change closes the keyboard and resets the page being left before
                // mCurrentPage moves.
                hideKeyboard();
                mPageAdapter.setFragmentString(mCurrentPage, String.valueOf(mCurrentPage), -1);
                mCurrentPage = position;
                refreshPageSelection();
                // The tab highlight follows the new page's id.
                mSortId = mSortList.get(position).getId();
                mTabAdapter.selectById(mSortId);
            }

            @Override
            public void onPageScrollStateChanged(int state) {}

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}
        };
    }

    public final void refreshPageSelection() {
        if (mWordInfo == null) {
            return;
        }
        // Page 2 restores its pick at once; other pages wait 300 ms.
        long delay = mCurrentPage == 2 ? 0L : 300L;
        mViewPager.postDelayed(() -> restorePageSelection(), delay);
    }

    public final TimelineCallback createDataCallback() {
        // Routes picks from the page fragments by tab type: "0" style or flower text, "1" effect,
        // "2" custom, "3" font, "4" alignment.
        return new TimelineCallbackImpl() {
            @Override
            public void setItems(int page, ArrayList list) {
                // Only the current page's list updates the selected tab id.
                if (page == mCurrentPage) {
                    mSortId = mSortList.get(page).getId();
                }
            }

            @Override
            public void setItemVisible(int state, boolean show) {
                if (mEditorHost != null) {
                    mEditorHost.setFocus(state, show);
                }
            }

            @Override
            public String getTitle() {
                return mSortId;
            }

            @Override
            public void onItemSorted(int position, Object data, ISortApi api, boolean fromUser) {
                // Picks from the effect tab clear the host focus.
                if (api.getType().equals("1")) {
                    mEditorHost.setFocus(-1, false);
                }
                if (api.getType().equals(String.valueOf(0))) {
                    mSortId = api.getId();
                    mStyleIndex = position;
                    int operType = api.operType;
                    // operType 1 applies a style pick and puts the caption in edit state; operType
                    // 2 applies a flower text.
                    if (operType == 1) {
                        if (data != null) {
                            onStyleItemSelected(api.operPosition);
                            mWordInfo.getCaptionObject().setState(CaptionObject.STATE_EDIT);
                            mEditorHost.getEditorVideo()
                                    .updateCaption(mWordInfo.getCaptionObject());
                        }
                    } else if (operType == 2 && data != null) {
                        FlowerTextInfo info = (FlowerTextInfo) data;
                        // A paid flower text for a non-VIP user with payment checks on goes to the
                        // host with code 78 and is not applied.
                        if (PayCheck.isEnabled() && !CoreService.getInstance().getAccountModule().isVip() && info.isNeedPay()) {
                            mEditorHost.setSpeed(78);
                        } else {
                            onFlowerTextSelected(api.operPosition);
                        }
                    }
                } else if (api.getType().equals(String.valueOf(1))) {
                    mSortId = api.getId();
                    mAnimIndex = position;
                    if (data != null) {
                        onAnimSelected(data);
                    }
                } else if (api.getType().equals(String.valueOf(2))) {
                    mSortId = api.getId();
                    mCustomIndex = position;
                    if (data != null) {
                        onCustomChanged(data);
                    }
                } else if (api.getType().equals(String.valueOf(3))) {
                    if (data == null) {
                        return;
                    }
                    TtfInfo info = (TtfInfo) data;
                    // A font with payStatus 2 under the same check goes to the host with code 30
                    // and is not applied.
                    if (PayCheck.isEnabled() && !CoreService.getInstance().getAccountModule().isVip() && info.payStatus == 2) {
                        mEditorHost.setSpeed(30);
                    } else {
                        mSortId = api.getId();
                        mFontIndex = position;
                        if (data != null) {
                            onFontSelected(mFontIndex);
                        }
                    }
                } else if (api.getType().equals(String.valueOf(4))) {
                    mSortId = api.getId();
                    mAlignIndex = position;
                    if (data != null) {
                        onAlignSelected(mAlignIndex);
                    }
                }
            }

            @Override
            public void onItemUpdated(int position, Object data, String path) {}

            @Override
            public void onItemRemoved(int page) {}
        };
    }

    public final void hideKeyboard() {
        // Does nothing before the views exist; moving focus to the focus view takes it from the
        // edit box.
        if (mFocusView == null) {
            return;
        }
        KeyboardUtils.hideKeyboard(mEditText);
        mFocusView.setFocusable(true);
        mFocusView.setFocusableInTouchMode(true);
        mFocusView.requestFocus();
    }

    public final void initDefaultStyle() {
        // Loads the sample style into the style folder once, then stores a config flag so later
        // calls skip it.
        if (!ConfigMng.getInstance().getBoolean("kye_init_def_font_style", false)) {
            CaptionStyleUtils.loadTextSample(getSafeActivity(), PathUtils.getStyleDir());
            ConfigMng.getInstance().putBoolean("kye_init_def_font_style", true);
            ConfigMng.getInstance().commit();
        }
    }

    public final void initDrawRect() {
        // An existing overlay is removed with all container views and recycled, so a new one is
        // built below.
        if (mDrawRect != null) {
            mEditorHost.getContainer().removeAllViews();
            mDrawRect.recycle();
            mDrawRect = null;
        } else {
            // With no overlay field, the container's first child is adopted when it is an overlay,
            // and its caption becomes mWordInfo.
            FrameLayout container = mEditorHost.getContainer();
            if (container.getChildCount() != 0) {
                View childAt = container.getChildAt(0);
                if (childAt instanceof CaptionDrawRect) {
                    mDrawRect = (CaptionDrawRect) childAt;
                }
                CaptionDrawRect drawRect = mDrawRect;
                if (drawRect != null) {
                    mWordInfo = drawRect.getWordInfo();
                }
            }
        }
        if (mDrawRect == null) {
            (mDrawRect = new CaptionDrawRect(getSafeActivity(), null)).setLayoutDirection(0);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(-1, -1);
            mDrawRect.setLayoutParams(params);
            mDrawRect.initMenuBitmap();
            mEditorHost.getContainer().addView(mDrawRect);
        }
        // The click listener is set on every call, whether the overlay was adopted or created.
        mDrawRect.setClickListener((x, y) -> onDrawRectClick(x, y));
    }

    public final void initEdit() {
        // Sets up the caption, then opens the keyboard after 500 ms when requested.
        initWordInfo();
        if (mShowKeyboardOnEdit) {
            mEditText.postDelayed(() -> showKeyboard(), 500L);
        }
    }

    public final void applyFrame(CaptionStyleInfo style, WordInfo info) {
        // Applies the style's frame only when its frame path is non-empty; failures are logged.
        try {
            String framePath = style.text;
            if (!TextUtils.isEmpty(framePath)) {
                RectF rect = new RectF(style.bounds);
                float[] centerXY = info.getCenterXY();
                if (centerXY != null) {
                    // The frame is moved so its center sits on the caption's: bounds 0,0,200,100
                    // with caption center 300,400 shift by 200,350 to 200,350,400,450.
                    rect.offset(centerXY[0] - rect.centerX(), centerXY[1] - rect.centerY());
                }
                info.getCaptionObject()
                        .setFrameRects(style.lineSpacing, rect, style.cropRect, framePath, style.visible, style.clipRect, style.flipped,
                        info.getDisf() != 1.0F ? info.getDisf() : style.alpha);
                // The sample frame is drawn without a bubble and with a text area inset to 0.01 to
                // 0.99; any other frame is a bubble.
                if (!TextUtils.isEmpty(framePath) && framePath.endsWith("text_sample0.png")) {
                    if (info.getCaptionObject().hasSampleFrame) {
                        info.getCaptionObject().showSampleFrame = false;
                    }
                    info.getCaptionObject().setBubble(false);
                    RectF textArea = new RectF(0.01F, 0.01F, 0.99F, 0.99F);
                    info.getCaptionObject().setTextRectF(textArea);
                } else {
                    info.getCaptionObject().setBubble(true);
                }
                mDrawRect.setWordInfo(info);
                RectF frame = info.getCaptionObject().getShowRectF();
                Log.d("rect", "current wordInfo " + info.toString());
                Log.d("rect", "setFrame " + frame.toString() + ", scale " + info.getDisf());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Playback completion needs no handling here.
     */
    @Override
    public void onPlayerCompletion() {}
}
