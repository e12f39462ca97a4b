/*
 * Edits a caption's text colour, stroke, shadow, background, alpha, alignment and font from a
 * panel run by CaptionFunctionHandler. Panel events reach the listener set in initView, and each
 * change is written into the shared WordInfo, tagged with operType, then passed on through
 * EditCallback.onItemChanged with the panel's current position and sortApi. bindWordInfo must run
 * before edits take effect, and so must setCallback: until both have run, the colour, alpha and
 * alignment handlers return early. A colour of -2 opens ColorPickerDialog, whose
 * ColorChangeListener applies live picks and then the final pick when the dialog is dismissed.
 * Fonts are loaded through the presenter, and the results return to onFontsLoaded or onLoadFailed.
 */
package com.pelvovik.fragment.subtitle;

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

import com.cylerix.common.base.ui.BaseFragment;
import com.cylerix.core.agent.AgentEvent;
import com.cylerix.core.module.ConfigService;
import com.pelvovik.R;
import com.pelvovik.activity.TextManageActivity;
import com.pelvovik.fragment.subtitle.helper.CaptionFunctionHandler;
import com.pelvovik.model.ISortApi;
import com.pelvovik.model.TtfInfo;
import com.pelvovik.model.WordInfo;
import com.pelvovik.ui.dialog.ColorPickerDialog;
import com.alvaza.VirtualVideo;
import com.alvaza.VirtualVideoView;

import lib.common.base.util.ErrorHandler;
import lib.multitrack.listener.EditCallback;
import lib.multitrack.listener.SortPageListener;
import lib.multitrack.mvp.subtitle.text.TextColorPresenter;
import lib.multitrack.mvp.subtitle.text.impl.TextColorPresenterImpl;
import lib.multitrack.util.DialogUtils;
import lib.tools.log.Logger;

import java.util.List;

/**
 * Acts as both the presenter's ColorView and a SortPageListener page, so the host can bind a
 * WordInfo and ask for items by position.
 */
public class SubTextColorFragment extends BaseFragment<TextColorPresenter> implements TextColorPresenter.ColorView, SortPageListener {
    public View functionLayout;
    public CaptionFunctionHandler functionHandler;
    /**
     * Stays -1 unless the arguments supply a value; it is handed to setFontList each time fonts
     * are loaded.
     */
    public int selectIndex = -1;
    /**
     * Set only by bindWordInfo and changed in place by every handler, so the caption object shared
     * with the callback sees each change directly.
     */
    public WordInfo wordInfo;
    public ColorPickerDialog colorPickerDialog;
    public EditCallback callback;
    public ISortApi sortApi;
    /**
     * Uptime of the last accepted manage-text click. It starts at zero, so the first click passes
     * once the device has been up for over a second.
     */
    public long lastClickTime;
    /**
     * Colour the picker opened with; onDismiss compares the final colour against it to decide
     * whether the panel needs refreshing.
     */
    public int currentColor = 0;

    @Override
    public TextColorPresenter bindPresenter() {
        // The presenter reports back to this fragment, which is how loadData and refresh results
        // reach onFontsLoaded and onLoadFailed.
        return new TextColorPresenterImpl(this);
    }

    /**
     * The argument keys written here must match the ones read in onAttach, or those fields keep
     * their defaults.
     */
    public static SubTextColorFragment newInstance(ISortApi sortApi, int currentIndex, int orientation, int selectIndex) {
        Bundle args = new Bundle();
        args.putParcelable("sort_api", sortApi);
        args.putInt("current_index", currentIndex);
        args.putInt("orientation", orientation);
        args.putInt("select_index", selectIndex);
        SubTextColorFragment fragment = new SubTextColorFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Arguments are read in onAttach, before onCreateView, so sortApi and selectIndex are set
        // by the time initView and the font loading run.
        Bundle bundle = getArguments();
        if (bundle != null) {
            sortApi = bundle.getParcelable("sort_api");
            int currentIndex = bundle.getInt("current_index");
            int orientation = bundle.getInt("orientation");
            selectIndex = bundle.getInt("select_index");
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // initView runs only after inflation because its view lookups need the inflated root.
        mRoot = inflater.inflate(R.layout.fragment_edit_text_color, container, false);
        initView();
        return mRoot;
    }

    public final void initView() {
        // With no activity, no handler is created and functionHandler stays null; getItem,
        // isCurrentSort and bindWordInfo check for that.
        if (getSafeActivity() == null) {
            return;
        }
        functionLayout = $(R.id.subtitle_function_layout);
        functionHandler = new CaptionFunctionHandler(getSafeActivity(), functionLayout);
        functionHandler.setOnFunctionListener(new CaptionFunctionHandler.OnFunctionListener() {

            @Override
            public void onManageText() {
                // Opens the text management screen, ignoring clicks within one second of the last one
                if (SystemClock.uptimeMillis() - lastClickTime < 1000) {
                    return;
                }
                lastClickTime = SystemClock.uptimeMillis();
                AgentEvent.report("text_manage");
                Intent intent = new Intent(getSafeActivity(), TextManageActivity.class);
                // Request code 999 is the one onActivityResult matches to decide whether to
                // refresh the font list.
                startActivityForResult(intent, 999);
            }

            @Override
            public void onTextColorChanged(int color) {
                if (callback == null || wordInfo == null) {
                    return;
                }
                // -1 and 0 both mean "no text colour": the state of entry 0 is reported as true
                // and wordInfo is left unchanged.
                if (color == -1 || color == 0) {
                    callback.onStateChanged(0, true);
                } else {
                    // -2 is the signal to open the custom picker for mode 0, after the entry state
                    // is reported as false.
                    if (color == -2) {
                        callback.onStateChanged(0, false);
                        showColorPicker(0, 0);

                    } else {
                        // A preset colour is written to both the plain and the flower text colour
                        // with colour type 0. Picker choices use type 2 or the dialog's own type.
                        callback.onStateChanged(0, false);
                        wordInfo.setInputTextColor(color);
                        wordInfo.setFlowerColor(color);
                        wordInfo.setTextColorType(0);
                        wordInfo.operType = 0;
                        callback.onItemChanged(functionHandler.getCurrentPosition(), wordInfo, sortApi, false);
                    }
                }
            }


            @Override
            public void onReset() {
                if (callback != null) {
                    // A null item passed with the current position and sortApi is how a reset is
                    // reported to the callback.
                    callback.onItemChanged(functionHandler.getCurrentPosition(), null, sortApi, false);
                }
            }

            @Override
            public void onBackgroundColorChanged(int color) {
                if (callback == null || wordInfo == null) {
                    return;
                }
                // Only -1 turns the background off here; 0 falls through to the last branch and is
                // stored as the background colour.
                if (color == -1) {
                    callback.onStateChanged(3, true);
                } else if (color == -2) {
                    callback.onStateChanged(3, false);
                    showColorPicker(3, 0);
                } else if (callback != null && wordInfo != null) {
                    callback.onStateChanged(3, false);
                    wordInfo.setBackground(color);
                    wordInfo.setBackGroundColorType(0);
                    callback.onItemChanged(functionHandler.getCurrentPosition(), wordInfo, sortApi, false);
                }
            }

            @Override
            public void onShadowChanged(int color, float strokeWidth, boolean flag) {
                if (callback == null || wordInfo == null) {
                    return;
                }
                // The -1 and -2 sentinels take effect only when flag is false. In the last branch,
                // flag being true skips the state report but still applies the colour.
                if (color == -1 && !flag) {
                    callback.onStateChanged(2, true);
                } else if (color == -2 && !flag) {
                    callback.onStateChanged(2, false);
                    showColorPicker(2, strokeWidth);
                } else if (color == 0) {
                    callback.onStateChanged(2, false);
                    wordInfo.setShadowColorType(0);
                    wordInfo.setShadow(false);
                    wordInfo.setShadowColor(color);
                    wordInfo.setShadowWidth(strokeWidth);
                    wordInfo.setFlowerShadowColor(false, Color.parseColor("#00000000"), Color.parseColor("#00000000"));
                    wordInfo.operType = 2;
                    callback.onItemChanged(functionHandler.getCurrentPosition(), wordInfo, sortApi, false);
                } else {
                    if (!flag) {
                        callback.onStateChanged(2, false);
                    }
                    // Any other colour turns the shadow on and uses it for both flower shadow
                    // colours. For example, passing a colour with width 2.0 enables a shadow of
                    // that colour and width.
                    wordInfo.setShadowColorType(0);
                    wordInfo.setShadowColor(color);
                    wordInfo.setShadowWidth(strokeWidth);
                    wordInfo.setShadow(true);
                    wordInfo.setFlowerShadowColor(true, color, color);
                    wordInfo.operType = 2;
                    callback.onItemChanged(functionHandler.getCurrentPosition(), wordInfo, sortApi, false);
                }
            }

            @Override
            public void onStrokeChanged(int color, float strokeWidth, boolean flag) {
                if (callback == null || wordInfo == null) {
                    return;
                }
                // Unlike the shadow handler, stroke has no case for zero, so 0 is stored as the
                // stroke colour together with the given width.
                if (color == -1 && !flag) {
                    callback.onStateChanged(1, true);
                } else if (color == -2 && !flag) {
                    callback.onStateChanged(1, false);
                    showColorPicker(1, strokeWidth);
                } else {
                    if (!flag) {
                        callback.onStateChanged(1, false);
                    }
                    wordInfo.setStrokeColor(color);
                    wordInfo.setFlowerCenterColor(color);
                    wordInfo.setInputTextStrokeWidth(strokeWidth);
                    wordInfo.setStrokeColorType(0);
                    wordInfo.operType = 1;
                    callback.onItemChanged(functionHandler.getCurrentPosition(), wordInfo, sortApi, false);
                }
            }

            @Override
            public void onLoadFonts() {
                showPageLoading();
                // The loading page is hidden again by onFontsLoaded or onLoadFailed, whichever the
                // presenter calls.
                getSupportPresenter().loadData(1);
            }

            @Override
            public void onAlphaChanged(float alpha) {
                if (callback == null || wordInfo == null) {
                    return;
                }
                wordInfo.setInputTextColorAlpha(alpha);//字体的透明度跟背景的透明度共用一个属性;
                wordInfo.setTextStrokeAlpha(alpha);//设置描边跟着透明度变化

                // Alpha changes are tagged with operType 4 so the callback can tell them apart
                // from colour (0), stroke (1), shadow (2), background (3) and alignment (5).
                wordInfo.operType = 4;
                callback.onItemChanged(functionHandler.getCurrentPosition(), wordInfo, sortApi, false);
            }

            @Override
            public void onFontSelected(int position, Object ttfInfo) {
                applyFont(position, ttfInfo);
                // A separate ISortApi with id "2" and type "3" is sent instead of sortApi, so the
                // callback sees the change under the font category.
                ISortApi sub = new ISortApi();
                sub.setId("2");
                sub.setName(getResources().getString(R.string.text_txt_font));
                sub.setType(String.valueOf(3));
                if (callback != null) {
                    callback.onItemChanged(position, ttfInfo, sub, false);
                }
            }

            @Override
            public void onExpandChanged(int position, boolean val) {
                // The expand state is passed on unchanged, with the position used as the state
                // index.
                callback.onStateChanged(position, val);
            }

            /**
             * 设置对齐方式
             * @param alignment
             */
            @Override
            public void onAlignmentChanged(int alignment) {
                if (callback == null || wordInfo == null) {
                    return;
                }
                // Alignment is set on the caption object itself rather than through a WordInfo
                // setter.
                wordInfo.getCaptionObject().setTextAlignment(alignment);
                wordInfo.operType = 5;
                callback.onItemChanged(functionHandler.getCurrentPosition(), wordInfo, sortApi, false);
            }

            @Override
            public void onFontChanged(Object ttfInfo) {
                // Applies the font at position 0 without notifying the callback, unlike
                // onFontSelected.
                applyFont(0, ttfInfo);
            }
        });
        functionHandler.init();
    }

    /**
     * Only TtfInfo values are applied. "defaultttf" clears the local path and the pay flag. Any
     * other font sets its path and needs pay only when payStatus is 2 and the user is not a VIP.
     * Both cases leave caption edit mode, and the font is marked checked even if no wordInfo is
     * bound.
     */
    public final void applyFont(int position, Object ttfInfo) {
        if (ttfInfo != null && ttfInfo instanceof TtfInfo) {
            TtfInfo ttfInfo1 = (TtfInfo) ttfInfo;
            if (ttfInfo1 != null) {
                if (ttfInfo1.code.equals("defaultttf")) {
                    if (wordInfo != null) {
                        wordInfo.setTtfLocalPath(null);
                        wordInfo.setNeedPay(false);
                        wordInfo.getCaptionObject().quitEditCaptionMode(true);
                    }
                } else {
                    if (wordInfo != null) {
                        wordInfo.setTtfLocalPath(ttfInfo1.local_path);
                        boolean needPay = ttfInfo1.payStatus == 2
                                && !ConfigService.getInstance().getUserConfig().isVip();
                        wordInfo.setNeedPay(needPay);
                        wordInfo.getCaptionObject().quitEditCaptionMode(true);
                    }
                }
                functionHandler.setCheckedFont(ttfInfo1.id);
            }
        }
    }

    @Override
    public void onModeChanged(int mode, boolean val) {

    }

    /**
     * Delegates to the panel handler; the boolean is ignored and null is returned before initView
     * has created the handler.
     */
    @Override
    public Object getItem(int position, boolean val) {
        if (functionHandler != null) {
            return functionHandler.getItem(position);
        }
        return null;
    }

    /**
     * The checked position is cleared as a side effect on every call, even when the ids don't
     * match; total is ignored.
     */
    @Override
    public boolean isCurrentSort(String sortId, int total) {
        if (functionHandler != null) {
            functionHandler.setCheckedPosition(-1);
        }

        if (sortId != null && sortApi != null && sortId.equals(sortApi.getId())) {
            return true;
        }
        return false;
    }

    @Override
    public void onFontsLoaded(List<? extends TtfInfo> datas, boolean isLoadingMore) {
        DialogUtils.dismiss();
        hidePageLoading();
        if (datas != null && datas.size() > 0) {
            functionHandler.setFontList(datas, isLoadingMore, selectIndex);
        } else {
            showEmptyView();
        }
    }

    @Override
    public void onRefresh() {

    }

    @Override
    public void onFontsResult(List<? extends TtfInfo> datas, boolean isLoadingMore, boolean isSuccess, int msg) {

    }

    @Override
    public void onLoadFailed(int msg) {
        DialogUtils.dismiss();
        hidePageLoading();
        ErrorHandler.showError(msg);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The font list is refreshed only when the manage screen returns RESULT_OK and sets
        // extra_manage_isupdate to true.
        if (999 == requestCode && resultCode == Activity.RESULT_OK) {
            boolean isupdate = data.getBooleanExtra("extra_manage_isupdate", false);
            if (isupdate) {
                getSupportPresenter().refresh();
            }
        }
    }

    @Override
    public boolean checkLock(String sortId, boolean isLock) {
        return false;
    }

    @Override
    public int getItemIndex(int itemId) {
        return -1;
    }

    @Override
    public void onItemUpdated(int itemId) {

    }

    @Override
    public void onItemSelected(int itemId) {

    }

    @Override
    public void onFontUpdated(TtfInfo info) {

    }

    @Override
    public void setPlayer(VirtualVideoView mediaPlayer, VirtualVideo mVirtualVideo) {

    }

    /**
     * Shows the styles of the given word info in the function panel and selects the tab for the given page.
     */
    @Override
    public void bindWordInfo(int pos, Object wordInfo) {
        if (functionHandler == null) return;
        // Maps the page index to a tab: 1 is text, 2 stroke, 3 shadow, 4 label, and any other
        // value, such as 0, selects the font tab.
        int type = R.id.rb_font;
        if (pos == 1) {
            type = R.id.rb_text;
        } else if (pos == 2) {
            type = R.id.rb_stroke;
        } else if (pos == 3) {
            type = R.id.rb_shadow;
        } else if (pos == 4) {
            type = R.id.rb_lable;
        }
        // The object must be a non-null WordInfo, since the next lines read from it with no check.
        this.wordInfo = (WordInfo) wordInfo;
        // The panel shows transparency rather than alpha: an alpha of 0.8 shows as 0.2.
        functionHandler.setTransparency(1 - this.wordInfo.getInputTextColorAlpha());
        functionHandler.setStrokeWidth(this.wordInfo.getTextStrokeWidth());
        functionHandler.setTextColor(this.wordInfo.getInputTextColor());
        functionHandler.setStrokeColor(this.wordInfo.getStrokeColor());
        functionHandler.setShadowColor(this.wordInfo.getShadowColor());
        functionHandler.setShadowWidth(this.wordInfo.getShadowWidth());
        functionHandler.setBackgroundColor(this.wordInfo.getBackground());
        functionHandler.setTextColorType(this.wordInfo.getTextColorType());
        functionHandler.setStrokeColorType(this.wordInfo.getStrokeColorType());
        functionHandler.setShadowColorType(this.wordInfo.getShadowColorType());
        functionHandler.setBackgroundColorType(this.wordInfo.getBackGroundColorType());
        functionHandler.setTextAlignment(this.wordInfo.getCaptionObject().getTextAlignment());
        // The font id is looked up from the local font path by the presenter, so a caption keeps
        // its font selected when it is bound again.
        functionHandler.setCheckedFont(getSupportPresenter().getFontId(this.wordInfo.getTtfLocalPath()));
        functionHandler.setFlowerTextInfo(this.wordInfo.getFlowerTextInfo());
        // The tab is selected only after every value has been loaded into the panel.
        functionHandler.selectTab(type);
    }

    public void setCallback(EditCallback callback) {
        this.callback = callback;
    }


    /**
     * Reads the current colour, colour type and width for the mode (0 text, 1 stroke, 2 shadow, 3
     * background). A text colour that is transparent, white or one below white is swapped for a
     * fixed fallback. The width passed to the dialog comes from wordInfo, while the strokeWidth
     * argument goes only to the listener.
     */
    public final void showColorPicker(int mode, float strokeWidth) {
        int color = 0;
        boolean flag = false;
        int colorType = 0;
        float width = 0;
        if (mode == 0) {
            color = wordInfo.getInputTextColor();
            if (color == Color.TRANSPARENT || color == Color.WHITE || color == Color.WHITE - 1) {
                color = -12021880;
            }
            colorType = wordInfo.getTextColorType();
        } else if (mode == 1) {
            color = wordInfo.getStrokeColor();
            colorType = wordInfo.getStrokeColorType();
            width = wordInfo.getTextStrokeWidth();
        } else if (mode == 2) {
            color = wordInfo.getShadowColor();
            colorType = wordInfo.getShadowColorType();
            width = wordInfo.getShadowWidth();
            flag = wordInfo.isShadow();
        } else if (mode == 3) {
            color = wordInfo.getBackground();
            colorType = wordInfo.getBackGroundColorType();
        }

        // Saved so that onDismiss can tell whether the user ended on a different colour.
        currentColor = color;

        // A dialog still showing is dismissed before a new one is requested, so only one picker is
        // open at a time.
        if (colorPickerDialog != null && colorPickerDialog.isShowing()) {
            colorPickerDialog.dismiss();
        }
        colorPickerDialog = ColorPickerDialog.getInstance(getSafeActivity(), color, colorType, width);
        colorPickerDialog.setOnClickListener(new ColorChangeListener(mode, strokeWidth, flag));
    }

    /**
     * Applies a colour for stroke (1) or shadow (2) only, writing it into wordInfo and the panel
     * without calling the callback. Flower text info and widths are set again with their own
     * current values, and any other mode does nothing.
     */
    public void applyColor(int mode, int color) {
        if (mode == 1) {
            wordInfo.setStrokeColor(color);
            wordInfo.setFlowerCenterColor(color);

            if (wordInfo.getFlowerTextInfo() != null) {
                wordInfo.setFlowerTextInfo(wordInfo.getFlowerTextInfo());
            }

            wordInfo.setInputTextStrokeWidth(wordInfo.getInputTextStrokeWidth());
            functionHandler.setStrokeColor(color);
        } else if (mode == 2) {
            wordInfo.setShadowColor(color);
            wordInfo.setShadowWidth(wordInfo.getShadowWidth());
            wordInfo.setFlowerShadowColor(wordInfo.isShadow(), color, color);
            if (wordInfo.getFlowerTextInfo() != null) {
                wordInfo.setFlowerTextInfo(wordInfo.getFlowerTextInfo());
            }
            functionHandler.setShadowColor(color);
        }

    }

    /**
     * Captures the mode, width and shadow flag from the time the picker opened, so later dialog
     * events apply to that same style entry.
     */
    public class ColorChangeListener implements ColorPickerDialog.OnClickListener {
        private final int mode;
        private final float strokeWidth;
        private final boolean flag;

        public ColorChangeListener(int mode, float strokeWidth, boolean flag) {
            this.mode = mode;
            this.strokeWidth = strokeWidth;
            this.flag = flag;
        }

        @Override
        public void onColorChange(int color) {
            Logger.e("##################### onColorChange:" + color);
            if (mode == 0) {
                functionLayout.post(new Runnable() {
                    @Override
                    public void run() {
                        wordInfo.setInputTextColor(color);
                        wordInfo.setFlowerColor(color);
                        wordInfo.setTextColorType(2);
                        wordInfo.operType = 0;
                        callback.onItemChanged(functionHandler.getCurrentPosition(), wordInfo, sortApi, false);

                    }
                });

            } else if (mode == 1) {
                functionLayout.post(new Runnable() {
                    @Override
                    public void run() {
                        wordInfo.setStrokeColor(color);
                        wordInfo.setFlowerCenterColor(color);
                        // The width captured when the picker opened is used, not the one stored in
                        // wordInfo.
                        wordInfo.setInputTextStrokeWidth(strokeWidth);
                        wordInfo.setStrokeColorType(2);
                        wordInfo.operType = 1;
                        callback.onItemChanged(functionHandler.getCurrentPosition(), wordInfo, sortApi, false);
                    }
                });
            } else if (mode == 2) {
                wordInfo.setShadowColor(color);
                wordInfo.setShadowWidth(strokeWidth);
                // Choosing any shadow colour live turns the shadow on, including transparent ones.
                wordInfo.setShadow(true);
                wordInfo.setFlowerShadowColor(true, color, color);
                wordInfo.setShadowColorType(2);
                wordInfo.operType = 2;
                callback.onItemChanged(functionHandler.getCurrentPosition(), wordInfo, sortApi, false);
            } else if (mode == 3) {
                wordInfo.setBackground(color);
                wordInfo.setBackGroundColorType(2);
                wordInfo.operType = 3;
                callback.onItemChanged(functionHandler.getCurrentPosition(), wordInfo, sortApi, false);
            }
        }

        @Override
        public void onDismiss(int color, int colorType, float strokeWidth) {
            functionLayout.post(new Runnable() {
                @Override
                public void run() {
                    if (mode == 0) {
                        wordInfo.setInputTextColor(color);
                        wordInfo.setFlowerColor(color);
                        wordInfo.setTextColorType(colorType);
                        wordInfo.operType = 0;
                        callback.onItemChanged(functionHandler.getCurrentPosition(), wordInfo, sortApi, false);
                        if (currentColor != color) {
                            functionHandler.setTextColor(wordInfo.getInputTextColor());
                            functionHandler.selectTab(R.id.rb_text);
                        }
                    } else if (mode == 1) {
                        wordInfo.setStrokeColor(color);
                        wordInfo.setFlowerCenterColor(color);
                        wordInfo.setInputTextStrokeWidth(strokeWidth);
                        wordInfo.setStrokeColorType(colorType);
                        wordInfo.operType = 1;
                        callback.onItemChanged(functionHandler.getCurrentPosition(), wordInfo, sortApi, false);
                        if (currentColor != color) {
                            functionHandler.setStrokeColor(wordInfo.getStrokeColor());
                            functionHandler.setStrokeWidth(wordInfo.getTextStrokeWidth());
                            functionHandler.setFlowerTextInfo(wordInfo.getFlowerTextInfo());
                            functionHandler.selectTab(R.id.rb_stroke);
                        }
                    } else if (mode == 2) {
                        // The shadow stays on if it was on when the picker opened or is on now.
                        // For example, opening with the shadow off and turning it on live keeps it
                        // on after dismissal.
                        boolean shadowOn = flag || wordInfo.isShadow();
                        wordInfo.setShadow(shadowOn);
                        wordInfo.setShadowColor(color);
                        wordInfo.setShadowWidth(strokeWidth);
                        // A final colour of 0 makes both flower shadow colours transparent while
                        // keeping the on or off state computed above.
                        if (color == 0) {
                            wordInfo.setFlowerShadowColor(shadowOn, Color.parseColor("#00000000"), Color.parseColor("#00000000"));
                        } else {
                            wordInfo.setFlowerShadowColor(shadowOn, color, color);
                        }
                        wordInfo.setShadowColorType(colorType);
                        wordInfo.operType = 2;
                        callback.onItemChanged(functionHandler.getCurrentPosition(), wordInfo, sortApi, false);
                        if (currentColor != color) {
                            functionHandler.setShadowColor(wordInfo.getShadowColor());
                            functionHandler.setShadowWidth(wordInfo.getShadowWidth());
                            functionHandler.selectTab(R.id.rb_shadow);
                        }
                    } else if (mode == 3) {
                        wordInfo.setBackground(color);
                        wordInfo.setBackGroundColorType(colorType);
                        wordInfo.operType = 3;
                        callback.onItemChanged(functionHandler.getCurrentPosition(), wordInfo, sortApi, false);
                        if (currentColor != color) {
                            // A changed colour is shown in the panel and the label tab is selected.
                            functionHandler.setBackgroundColor(wordInfo.getBackground());
                            functionHandler.selectTab(R.id.rb_lable);
                        }
                    }
                }
            });
        }
    }

}
