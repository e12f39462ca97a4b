/*
 * Drives the caption styling panel: font, text color, stroke, shadow, label background, opacity
 * and alignment for one caption. A CaptionFunctionHandler built on the inflated layout reports
 * user actions through its listener. Each handler edits the shared wordInfo, tags it with
 * operType, and forwards it with the current mode and sortApi to the TimelineCallback set by
 * setCallback. A value of -2 opens a ColorPickerDialog, whose callback and runnables reach back
 * through the static accessors. onAttach reads the arguments, onCreateView builds the handler, and
 * onDataChanged supplies the WordInfo; the color, alpha, align, stroke and shadow handlers return
 * early while callback or wordInfo is null.
 */
package com.cylerix.function.subtitle;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import com.cylerix.R;
import com.cylerix.common.base.ui.BaseActivity;
import com.cylerix.common.base.ui.BaseFragment;
import com.cylerix.core.VirtualVideo;
import com.cylerix.core.VirtualVideoView;
import com.cylerix.core.agent.AgentEvent;
import com.cylerix.core.module.ConfigService;
import com.cylerix.function.recording.TextManageActivity;
import com.cylerix.function.subtitle.helper.CaptionFunctionHandler;
import com.cylerix.model.ISortApi;
import com.cylerix.model.TtfInfo;
import com.cylerix.model.WordInfo;
import com.cylerix.view.dialog.ColorPickerDialog;

import java.util.List;

import app.player.callback.PlayerCallback;
import app.player.callback.TimelineCallback;
import app.ui.lifecycle.LifecycleListener;
import app.permission.MessageUtils;
import app.text.contract.FontView;
import app.text.presenter.TextFontPresenter;
import app.media.DialogToastUtils;

/**
 * 字幕-文字 颜色
 */
public class SubTextColorFragment extends BaseFragment<FontView> implements FontView.FontCallback, PlayerCallback {
    /**
     * Latest picker; openColorPicker dismisses it if it is still showing before making a new one.
     */
    public ColorPickerDialog colorPicker;
    public CaptionFunctionHandler captionHandler;
    // Color the picker was opened with
    public int currentColor = 0;
    /**
     * Caption being edited, replaced on each onDataChanged. The listener, the picker callback and
     * the runnables all write into this object.
     */
    public WordInfo wordInfo;

    /**
     * Root of the styling controls, and also the view whose post queue runs the picker's
     * runnables.
     */
    public View layout;
    /**
     * uptimeMillis of the last accepted "more fonts" tap, used for the 1000 ms debounce.
     */
    public long lastClickTime;
    /**
     * Receives every edit through onItemSorted; it stays null until setCallback is called.
     */
    public TimelineCallback callback;
    /**
     * Read from the arguments in onAttach and passed as the third argument of onItemSorted.
     * hasTrack compares clip ids with its id.
     */
    public ISortApi sortApi;
    /**
     * Index handed to loadFonts; it stays -1 only when the fragment has no arguments bundle.
     */
    public int selectIndex = -1;

    @Override
    public FontView bindPresenter() {
        return new TextFontPresenter(this);
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        mRoot = inflater.inflate(R.layout.fragment_edit_text_color, container, false);
        initView();
        return mRoot;
    }

    /**
     * Builds the handler and its listener. Without an activity it returns early, leaving layout
     * and captionHandler null, which onDataChanged checks for.
     */
    public final void initView() {
        if (getSafeActivity() == null) {
            return;
        }
        layout = $(R.id.subtitle_function_layout);
        captionHandler = new CaptionFunctionHandler(getSafeActivity(), layout);
        captionHandler.setListener(new CaptionFunctionHandler.CaptionActionListener() {

            @Override
            public void onItemClicked(int mode, Object obj) {
                // Applies the font to wordInfo, then reports it as a font item with id "1" and
                // type "3". The font is applied even when no callback is set.
                applyTtfFont(mode, obj);
                ISortApi apiInfo = new ISortApi();
                apiInfo.setId("1");
                apiInfo.setName(getResources().getString(R.string.text_txt_font));
                apiInfo.setType(String.valueOf(3));
                if (callback != null) {
                    callback.onItemSorted(mode, obj, apiInfo, false);
                }
            }

            @Override
            public void onMoreFontClicked() {
                // Taps within 1000 ms of the last accepted one are ignored; for example, a tap at
                // 5400 ms after one at 5000 ms does nothing. lastClickTime moves only when a tap
                // gets through.
                if (SystemClock.uptimeMillis() - lastClickTime < 1000) {
                    return;
                } else {
                    lastClickTime = SystemClock.uptimeMillis();
                }
                AgentEvent.report("text_manage");
                Intent intent = new Intent(activityOf(SubTextColorFragment.this), TextManageActivity.class);
                // Request code 999 is matched in onActivityResult, which refreshes the fonts when
                // the screen reports an update.
                startActivityForResult(intent, 999);
            }

            @Override
            public void onStyleSelected(int mode, boolean isVisible) {
                if (callback != null) {
                    callback.setItemVisible(mode, isVisible);
                }
            }

            @Override
            public void onTextColorChanged(int colorValue) {
                if (callback == null || wordInfoOf(SubTextColorFragment.this) == null) {
                    return;
                }
                // For text color, -1 and 0 are not stored; they only call setItemVisible(0, true).
                if (colorValue == -1 || colorValue == 0) {
                    callback.setItemVisible(0, true);
                } else if (colorValue == -2) {
                    // -2 asks for a custom color and opens the picker in mode 0 with width 0.
                    callback.setItemVisible(0, false);
                    openColorPickerFor(SubTextColorFragment.this, 0, 0);
                } else {
                    // Any other value is a preset, stored as text and flower color with color type
                    // 0; picker colors use 2 or the dialog's type.
                    callback.setItemVisible(0, false);
                    wordInfoOf(SubTextColorFragment.this).setInputTextColor(colorValue);
                    wordInfoOf(SubTextColorFragment.this).setFlowerColor(colorValue);
                    wordInfoOf(SubTextColorFragment.this).setTextColorType(0);
                    wordInfoOf(SubTextColorFragment.this).operType = 0;
                    callback.onItemSorted(captionHandlerOf(SubTextColorFragment.this).getCurrentMode(), wordInfoOf(SubTextColorFragment.this), sortApiOf(SubTextColorFragment.this), false);
                }
            }

            @Override
            public void onLabelColorChanged(int colorValue) {
                // Unlike the other color handlers, -1 is handled even while wordInfo is null,
                // since it only changes visibility.
                if (callback == null || (colorValue != -1 && wordInfoOf(SubTextColorFragment.this) == null)) {
                    return;
                }
                if (colorValue == -1) {
                    callback.setItemVisible(3, true);
                } else if (colorValue == -2) {
                    callback.setItemVisible(3, false);
                    openColorPickerFor(SubTextColorFragment.this, 3, 0);
                } else {
                    if (callback == null || wordInfoOf(SubTextColorFragment.this) == null) {
                        return;
                    }
                    callback.setItemVisible(3, false);
                    wordInfoOf(SubTextColorFragment.this).setBackground(colorValue);
                    wordInfoOf(SubTextColorFragment.this).setBackGroundColorType(0);
                    callback.onItemSorted(captionHandlerOf(SubTextColorFragment.this).getCurrentMode(), wordInfoOf(SubTextColorFragment.this), sortApiOf(SubTextColorFragment.this), false);
                }
            }

            @Override
            public void onAlphaChanged(float value) {
                if (callback == null || wordInfoOf(SubTextColorFragment.this) == null) {
                    return;
                }
                // One value sets both text and stroke alpha; operType 4 marks an opacity edit.
                wordInfoOf(SubTextColorFragment.this).setInputTextColorAlpha(value);
                wordInfoOf(SubTextColorFragment.this).setTextStrokeAlpha(value);
                wordInfoOf(SubTextColorFragment.this).operType = 4;
                callback.onItemSorted(captionHandlerOf(SubTextColorFragment.this).getCurrentMode(), wordInfoOf(SubTextColorFragment.this), sortApiOf(SubTextColorFragment.this), false);
            }

            @Override
            public void onShadowChanged(int colorValue, float width, boolean isFirstClick) {
                if (callback == null || wordInfoOf(SubTextColorFragment.this) == null) {
                    return;
                }
                // With isFirstClick true, -1 and -2 skip the visibility and picker branches. Being
                // non-zero, they fall through to the last branch, where they are stored as a
                // shadow color.
                if (colorValue == -1 && !isFirstClick) {
                    callback.setItemVisible(2, true);
                } else if (colorValue == -2 && !isFirstClick) {
                    callback.setItemVisible(2, false);
                    openColorPickerFor(SubTextColorFragment.this, 2, width);
                } else if (colorValue == 0) {
                    // Zero turns the shadow off: type 0, flag false and fully transparent flower
                    // shadow colors, while the width is still stored.
                    callback.setItemVisible(2, false);
                    wordInfoOf(SubTextColorFragment.this).setShadowColorType(0);
                    wordInfoOf(SubTextColorFragment.this).setShadow(false);
                    wordInfoOf(SubTextColorFragment.this).setShadowColor(colorValue);
                    wordInfoOf(SubTextColorFragment.this).setShadowWidth(width);
                    wordInfoOf(SubTextColorFragment.this).setFlowerShadowColor(false, Color.parseColor("#00000000"), Color.parseColor("#00000000"));
                    wordInfoOf(SubTextColorFragment.this).operType = 2;
                    callback.onItemSorted(captionHandlerOf(SubTextColorFragment.this).getCurrentMode(), wordInfoOf(SubTextColorFragment.this), sortApiOf(SubTextColorFragment.this), false);
                } else {
                    // Visibility is left alone on the first click; the rest of the preset handling
                    // runs either way.
                    if (!isFirstClick) {
                        callback.setItemVisible(2, false);
                    }
                    wordInfoOf(SubTextColorFragment.this).setShadowColorType(0);
                    wordInfoOf(SubTextColorFragment.this).setShadowColor(colorValue);
                    wordInfoOf(SubTextColorFragment.this).setShadowWidth(width);
                    wordInfoOf(SubTextColorFragment.this).setShadow(true);
                    wordInfoOf(SubTextColorFragment.this).setFlowerShadowColor(true, colorValue, colorValue);
                    wordInfoOf(SubTextColorFragment.this).operType = 2;
                    callback.onItemSorted(captionHandlerOf(SubTextColorFragment.this).getCurrentMode(), wordInfoOf(SubTextColorFragment.this), sortApiOf(SubTextColorFragment.this), false);
                }
            }

            @Override
            public void onReset() {
                // Shows the loading view and asks the presenter for material 1. onFontsLoaded and
                // onFontError hide the loading view again.
                showPageLoading();
                ((FontView) presenterOf(SubTextColorFragment.this)).onMaterialSelected(1);
            }

            @Override
            public void onFontSelected(Object obj) {
                applyTtfFont(0, obj);
                ISortApi apiInfo = new ISortApi();
                apiInfo.setId("1");
                apiInfo.setName(getResources().getString(R.string.text_txt_font));
                apiInfo.setType(String.valueOf(3));
                // Forwarded as mode 1 only when the callback's title is "1"; otherwise the font is
                // applied to wordInfo without a report.
                if (callback != null && callback.getTitle().equals("1")) {
                    callback.onItemSorted(1, obj, apiInfo, false);
                }
            }

            @Override
            public void onAlignChanged(int align) {
                if (callback == null || wordInfoOf(SubTextColorFragment.this) == null) {
                    return;
                }
                // Alignment is written on the caption object itself rather than on a WordInfo
                // field; operType 5 marks it.
                wordInfoOf(SubTextColorFragment.this).getCaptionObject().setTextAlign(align);
                wordInfoOf(SubTextColorFragment.this).operType = 5;
                callback.onItemSorted(captionHandlerOf(SubTextColorFragment.this).getCurrentMode(), wordInfoOf(SubTextColorFragment.this), sortApiOf(SubTextColorFragment.this), false);
            }

            @Override
            public void onModeChanged() {
                if (callback != null) {
                    // Reports a tab switch with a null item, so the receiver gets only the mode
                    // and sortApi.
                    callback.onItemSorted(captionHandlerOf(SubTextColorFragment.this).getCurrentMode(), null, sortApiOf(SubTextColorFragment.this), false);
                }
            }

            @Override
            public void onStrokeChanged(int colorValue, float width, boolean isFirstInto) {
                if (callback == null || wordInfoOf(SubTextColorFragment.this) == null) {
                    return;
                }
                // Same sentinel scheme as shadow, minus the zero case: with isFirstInto true, -1
                // and -2 are stored as a stroke color.
                if (colorValue == -1 && !isFirstInto) {
                    callback.setItemVisible(1, true);
                } else if (colorValue == -2 && !isFirstInto) {
                    callback.setItemVisible(1, false);
                    openColorPickerFor(SubTextColorFragment.this, 1, width);
                } else {
                    if (!isFirstInto) {
                        callback.setItemVisible(1, false);
                    }
                    // Stroke color also sets the flower center color, and type 0 marks a preset.
                    wordInfoOf(SubTextColorFragment.this).setStrokeColor(colorValue);
                    wordInfoOf(SubTextColorFragment.this).setFlowerCenterColor(colorValue);
                    wordInfoOf(SubTextColorFragment.this).setInputTextStrokeWidth(width);
                    wordInfoOf(SubTextColorFragment.this).setStrokeColorType(0);
                    wordInfoOf(SubTextColorFragment.this).operType = 1;
                    callback.onItemSorted(captionHandlerOf(SubTextColorFragment.this).getCurrentMode(), wordInfoOf(SubTextColorFragment.this), sortApiOf(SubTextColorFragment.this), false);
                }
            }

        });

        // Called after setListener, so whatever it reports reaches the listener above.
        captionHandler.notifyReset();
    }

    /**
     * Static accessors let ColorPickerCallback and the runnables reach this fragment; each one
     * forwards to a single field or method.
     */
    public static BaseActivity activityOf(SubTextColorFragment fragment) {
        return fragment.getSafeActivity();
    }

    public static WordInfo wordInfoOf(SubTextColorFragment fragment) {
        return fragment.wordInfo;
    }

    public static void openColorPickerFor(SubTextColorFragment fragment, int mode, float width) {
        fragment.openColorPicker(mode, width);
    }

    public static CaptionFunctionHandler captionHandlerOf(SubTextColorFragment fragment) {
        return fragment.captionHandler;
    }

    public static ISortApi sortApiOf(SubTextColorFragment fragment) {
        return fragment.sortApi;
    }

    public static void applyFontChange(SubTextColorFragment fragment, int position, Object obj) {
        fragment.applyTtfFont(position, obj);
    }

    public static LifecycleListener presenterOf(SubTextColorFragment fragment) {
        return fragment.getSupportPresenter();
    }

    /**
     * Packs the arguments under fixed keys that onAttach reads back.
     */
    public static SubTextColorFragment newInstance(ISortApi apiInfo, int type, int typeId, int selectIndex) {
        SubTextColorFragment fragment = new SubTextColorFragment();
        Bundle args = new Bundle();
        args.putParcelable("sort_api", apiInfo);
        args.putInt("current_index", type);
        args.putInt("orientation", typeId);
        args.putInt("select_index", selectIndex);
        fragment.setArguments(args);
        return fragment;
    }

    public static TimelineCallback callbackOf(SubTextColorFragment fragment) {
        return fragment.callback;
    }

    public static long lastClickTimeOf(SubTextColorFragment fragment) {
        return fragment.lastClickTime;
    }

    public static View layoutOf(SubTextColorFragment fragment) {
        return fragment.layout;
    }

    public static long setLastClickTime(SubTextColorFragment fragment, long time) {
        fragment.lastClickTime = time;
        return time;
    }

    public static int currentColorOf(SubTextColorFragment fragment) {
        return fragment.currentColor;
    }

    @Override
    public void onFontPageLoaded(List<? extends TtfInfo> ttfList, boolean append, boolean hasMore, int mediaType) {
    }

    @Override
    public void onFontsLoaded(List<? extends TtfInfo> ttfList, boolean append) {
        DialogToastUtils.dismissProgress();
        hidePageLoading();
        // A null or empty list shows the empty view instead of loading fonts into the handler.
        if (ttfList != null && ttfList.size() > 0) {
            captionHandler.loadFonts(ttfList, append, selectIndex, wordInfo);
        } else {
            showEmptyView();
        }
    }

    @Override
    public void onFontDownloaded(TtfInfo ttf) {
    }

    @Override
    public void onFontError(int msgId) {
        DialogToastUtils.dismissProgress();
        hidePageLoading();
        MessageUtils.showError(msgId);
    }

    /**
     * Reads the starting color, color type and width for the target from wordInfo (selectTag 0
     * text, 1 stroke, 2 shadow, 3 background). wordInfo must be non-null.
     */
    public final void openColorPicker(int selectTag, float size) {
        int dialogInitColor = 0;
        int activeAlpha;
        boolean shadow;
        float dialogSize;
        if (selectTag == 0) {
            dialogInitColor = wordInfo.getInputTextColor();
            // 0, -1 and -2 are the text sentinels, so the picker starts from 0xFF488F88 instead.
            // For example, a stored 0 opens at 0xFF488F88, and currentColor becomes that value.
            if (dialogInitColor == 0 || dialogInitColor == -1 || dialogInitColor == -2) {
                dialogInitColor = 0xFF488F88;
            }
            // activeAlpha holds the color type from wordInfo and goes to the dialog as its third
            // argument.
            activeAlpha = wordInfo.getTextColorType();
            shadow = false;
            dialogSize = 0.0F;
        } else if (selectTag == 1) {
            dialogInitColor = wordInfo.getStrokeColor();
            activeAlpha = wordInfo.getStrokeColorType();
            dialogSize = wordInfo.getTextStrokeWidth();
            shadow = false;
        } else if (selectTag == 2) {
            dialogInitColor = wordInfo.getShadowColor();
            activeAlpha = wordInfo.getShadowColorType();
            dialogSize = wordInfo.getShadowWidth();
            // The shadow on/off state at open time is kept on close unless a pick turned it on.
            shadow = wordInfo.isShadow();
        } else if (selectTag != 3) {
            // Any tag outside 0 to 3 opens the dialog at color 0 with type 0 and width 0.
            shadow = false;
            dialogSize = 0.0F;
            activeAlpha = 0;
        } else {
            dialogInitColor = wordInfo.getBackground();
            activeAlpha = wordInfo.getBackGroundColorType();
            shadow = false;
            dialogSize = 0.0F;
        }
        // Saved so DismissRunnable can tell whether the final color differs from this one.
        currentColor = dialogInitColor;
        if (colorPicker != null && colorPicker.isShowing()) {
            colorPicker.dismiss();
        }
        colorPicker = ColorPickerDialog.getInstance(getSafeActivity(), dialogInitColor, activeAlpha, dialogSize);
        // The callback gets the caller's size, not dialogSize. Live stroke and shadow changes
        // therefore use the handler's width, while dismissal uses the dialog's.
        colorPicker.setOnClickListener(new ColorPickerCallback(this, selectTag, size, shadow));
    }

    public final void applyTtfFont(int position, Object obj) {
        // Non-TtfInfo objects, including null, are ignored.
        if (obj == null || !(obj instanceof TtfInfo)) {
            return;
        }
        TtfInfo ttfInfo = (TtfInfo) obj;
        if (ttfInfo == null) {
            return;
        }
        // "defaultttf" clears the font path and the payment flag. Other fonts store their local
        // path and need payment when payStatus is 2 and the user is not VIP; for example,
        // payStatus 2 for a VIP gives false.
        if (ttfInfo.code.equals("defaultttf")) {
            if (wordInfo != null) {
                wordInfo.setTtfLocalPath(null);
                wordInfo.setNeedPay(false);
            }
        } else {
            if (wordInfo != null) {
                wordInfo.setTtfLocalPath(ttfInfo.local_path);
                wordInfo.setNeedPay(ttfInfo.payStatus == 2 && !ConfigService.getInstance().getToolsModule().isVip());
            }
        }
        // The handler's font selection follows even when wordInfo is null.
        captionHandler.selectFont(ttfInfo.id);
    }

    @Override
    public boolean setTrackEnabled(String clipId, boolean enable) {
        return false;
    }

    public void setCallback(TimelineCallback timelineListener) {
        this.callback = timelineListener;
    }

    /**
     * Pushes a flower color into wordInfo and the handler. Index 1 updates stroke and flower
     * center, 2 updates shadow while keeping its on/off flag, and any other index does nothing.
     * Width and flower info are passed back to their setters with their current values.
     */
    public void syncFlowerColor(int flowerIndex, int color) {
        switch (flowerIndex) {
            case 1:
                this.wordInfo.setStrokeColor(color);
                this.wordInfo.setFlowerCenterColor(color);
                if (this.wordInfo.getFlowerTextInfo() != null) {
                    this.wordInfo.setFlowerTextInfo(this.wordInfo.getFlowerTextInfo());
                }
                this.wordInfo.setInputTextStrokeWidth(this.wordInfo.getInputTextStrokeWidth());
                this.captionHandler.setStrokeColor(color);
                break;
            case 2:
                this.wordInfo.setShadowColor(color);
                this.wordInfo.setShadowWidth(this.wordInfo.getShadowWidth());
                this.wordInfo.setFlowerShadowColor(this.wordInfo.isShadow(), color, color);
                if (this.wordInfo.getFlowerTextInfo() != null) {
                    this.wordInfo.setFlowerTextInfo(this.wordInfo.getFlowerTextInfo());
                }
                this.captionHandler.setShadowColor(color);
                break;
        }
    }

    @Override
    public void onStatusChanged(int status) {
    }

    @Override
    public void onProgress(int progress) {
    }

    @Override
    public void onCompleted() {
    }

    /**
     * Returns -1 for every index.
     */
    @Override
    public int getTrackIndex(int colorIndex) {
        return -1;
    }

    @Override
    public boolean hasTrack(String clipId, int panelValue) {
        // Clearing the font selection is a side effect of every call and happens before the id
        // check.
        if (captionHandler != null) {
            captionHandler.selectFont(-1);
        }
        // True only when both ids are non-null and clipId equals sortApi's id.
        return clipId != null && sortApi != null && clipId.equals(sortApi.getId());
    }

    @Override
    public void bindPlayer(VirtualVideoView videoView, VirtualVideo virtualVideo) {
    }

    @Override
    public void setFlag(int flag, boolean onFlag) {
    }

    /**
     * obj must be a non-null WordInfo. It becomes the edited caption, and every handler control is
     * reloaded from it.
     */
    @Override
    public void onDataChanged(int type, Object obj) {
        if (captionHandler == null) {
            return;
        }
        wordInfo = (WordInfo) obj;
        int currentMode;

        // Types 1 to 4 map to the text, stroke, shadow and label tabs; anything else, including 0,
        // opens the font tab.
        switch (type) {
            case 1:
                currentMode = R.id.rb_text;
                break;
            case 2:
                currentMode = R.id.rb_stroke;
                break;
            case 3:
                currentMode = R.id.rb_shadow;
                break;
            case 4:
                currentMode = R.id.rb_lable;
                break;
            default:
                currentMode = R.id.rb_font;
                break;
        }
        // The control shows one minus the stored alpha; for example, a stored 0.25 appears as
        // 0.75.
        captionHandler.setTextAlpha(1.0f - wordInfo.getInputTextColorAlpha());
        captionHandler.setStrokeWidth(wordInfo.getTextStrokeWidth());
        captionHandler.setTextColor(wordInfo.getInputTextColor());
        captionHandler.setStrokeColor(wordInfo.getStrokeColor());
        captionHandler.setShadowColor(wordInfo.getShadowColor());
        captionHandler.setShadowWidth(wordInfo.getShadowWidth());
        captionHandler.setLabelColor(wordInfo.getBackground());
        captionHandler.setAlignMode(wordInfo.getCaptionObject().getTextAlign());
        // The font index is looked up by local path through the presenter.
        captionHandler.selectFont(getSupportPresenter().findFontIndex(wordInfo.getTtfLocalPath()));
        captionHandler.setFlowerInfo(wordInfo.getFlowerTextInfo());
        // The tab is selected last, after all control values are set.
        captionHandler.selectMode(currentMode);
    }

    @Override
    public Object getValue(int index, boolean isTrue) {
        if (captionHandler != null) {
            // Null when the handler or its font adapter does not exist yet.
            return captionHandler.fontAdapter == null ? null : captionHandler.fontAdapter.getItem(index);
        }
        return null;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the "more fonts" screen's result is handled, and fonts reload only when it reports
        // an update.
        if (999 == requestCode && resultCode == Activity.RESULT_OK) {
            if (data.getBooleanExtra("extra_manage_isupdate", false)) {
                getSupportPresenter().refreshFonts();
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Bundle args = getArguments();
        // Restores sortApi and selectIndex from newInstance's arguments; without arguments, both
        // keep their defaults.
        if (args != null) {
            sortApi = args.getParcelable("sort_api");
            args.getInt("current_index");
            args.getInt("orientation");
            selectIndex = args.getInt("select_index");
        }
    }
}
