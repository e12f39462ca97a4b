/*
 * Drives on-canvas editing of three kinds of timeline item over the video preview container of the
 * hosting EditorView activity: captions (WordInfo), stickers (StickerInfo) and mosaic regions
 * (MOInfo). Each begin, select or edit method first commits or releases the item already being
 * edited, loads the chosen item from the timeline into a working field, and adds an overlay view
 * (CaptionDrawRect, StickerCropView or CropView) to the editor container. selectedIndex is shared
 * by all three kinds and tells the commit and release paths which timeline entry to write back to.
 * While an item is edited, its rendered copy is removed from the VirtualVideo so only the overlay
 * shows it; committing pushes the edited state back into the video and the timeline.
 * onGetPosition, registered with the editor through PositionListener, shows or hides each overlay
 * by its time range and drives keyframe or caption animation progress.
 */
package app.editor.controller;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.cylerix.R;
import com.cylerix.core.VirtualVideo;
import com.cylerix.core.base.lib.utils.CoreUtils;
import com.cylerix.core.models.annotation.AnimationObject;
import com.cylerix.core.models.media.CaptionAnimation;
import com.cylerix.core.models.media.CaptionLiteObject;
import com.cylerix.core.models.media.CaptionObject;
import com.cylerix.function.crop.view.CropView;
import com.cylerix.function.subtitle.helper.CaptionAnimHandler;
import com.cylerix.model.MOInfo;
import com.cylerix.model.StickerInfo;
import com.cylerix.model.StickerMode;
import com.cylerix.model.TextAnimInfo;
import com.cylerix.model.WordInfo;
import com.cylerix.view.CaptionDrawRect;
import com.cylerix.view.StickerCropView;

import java.util.ArrayList;
import java.util.List;

import app.permission.AnimatorUtils;
import app.caption.animation.CaptionAnimator;
import app.editor.host.EditorView;
import app.editor.host.PositionListener;
import app.editor.log.KeyboardUtils;
import app.editor.log.UiLogger;
import app.export.StickerExporter;
import app.media.EditorUtils;
import app.sticker.StickerManager;

public class SubtitleEditor implements PositionListener {

    private Activity activity;
    private View container;

    /**
     * Host hooks: onRefresh fires after keyframe or sticker changes are applied, onEditRequest
     * from the caption edit button or a tap inside the caption, onDelete from the caption or
     * sticker delete control, and onCanvasClick for taps outside the current caption.
     */
    public interface EditCallback {
        void onRefresh();

        void onEditRequest();

        void onDelete();

        void onCanvasClick(float x, float y);
    }

    private EditorView editor;
    private EditText subtitleInput;
    private View rootView;
    private EditCallback callback;
    /**
     * Applies and plays back keyframes for both the caption and the sticker being edited.
     */
    private KeyframeHandler helper;
    private ViewTreeObserver.OnGlobalLayoutListener layoutListener;
    private TextWatcher inputWatcher;

    //当前的贴纸或字幕或抠图信息
    private StickerInfo sticker;
    /**
     * Working caption; null whenever no caption is being edited. selectCaption sets it to a copy
     * of the timeline word, while beginWordEdit uses the timeline draft object itself.
     */
    private WordInfo currentWord;
    private MOInfo currentMo;

    //选中项index
    private int selectedIndex = -1;

    //变化标识
    private boolean stickerChanged = false;

    /**
     * Overwritten with the container size by each beginMoEdit call and used by scaleRectToCanvas;
     * the 1024 defaults apply only before the first mosaic edit.
     */
    private int canvasWidth = 1024, canvasHeight = 1024;
    //贴纸view
    private StickerCropView stickerView;
    private CropView cropView;
    //字幕view
    private CaptionDrawRect captionView;
    /**
     * Set to false while beginWordEdit fills the input, so a still-attached earlier watcher
     * ignores that programmatic setText.
     */
    private boolean inputEnabled = true;
    /**
     * Remembers the last keyboard state so adjustLayoutForKeyboard acts only when the state
     * changes, not on every layout pass.
     */
    private boolean keyboardHidden = true;
    private CaptionAnimator layoutHelper;
    /**
     * Reused by adjustLayoutForKeyboard to avoid allocating a Rect on each layout pass.
     */
    private Rect visibleRect = new Rect();

    /**
     * The activity must implement EditorView, because it is cast to that type. The position
     * listener registered here is removed only by destroy.
     */
    public SubtitleEditor(View view, Activity activity) {
        editor = (EditorView) activity;
        this.activity = activity;
        editor.registerPositionListener(this);
        createCropView();
        helper = new KeyframeHandler(editor);
        rootView = activity.findViewById(android.R.id.content);
        container = view;
        subtitleInput = (EditText) container.findViewById(R.id.et_subtitle);

        // Clearing the text fires the input watcher, which then pushes the empty string into the
        // working caption.
        container.findViewById(R.id.iv_clear).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                subtitleInput.setText("");
            }
        });

        // Hides the keyboard before committing; when the keyboard closes, the layout listener
        // would otherwise try to commit again.
        container.findViewById(R.id.input_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                KeyboardUtils.hideKeyboard(subtitleInput);
                commitWord(false);
            }
        });
        FrameLayout videoContainer = editor.getContainer();
        // Built with the container's size at construction. addCaptionView resets the canvas size
        // and draw rect every time it creates a caption view.
        layoutHelper = new CaptionAnimator(videoContainer.getWidth(), videoContainer.getHeight(), captionView);
    }

    /**
     * Uses the int returned by editor.setPlayButtonState(false) as the current playback position
     * for the sticker preview.
     */
    private void refreshStickerProgress() {
        if (stickerView == null) {
            return;
        }
        int progress = editor.setPlayButtonState(false);
        stickerView.refreshPlayProgress(progress);
    }

    /**
     * Recreates the crop view if it is missing, so callers never receive null.
     */
    public CropView ensureCropView() {
        if (cropView == null) {
            createCropView();
        }
        return cropView;
    }

    /**
     * Creates a new full-size caption overlay each call and forces left-to-right layout so the
     * handles don't mirror in RTL locales. layoutHelper gets the current container size and the
     * new view before the view is attached.
     */
    private void addCaptionView() {
        captionView = new CaptionDrawRect(activity, null);
        captionView.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        FrameLayout container = editor.getContainer();
        layoutHelper.setCanvasSize(container.getWidth(), container.getHeight());
        layoutHelper.setDrawRect(captionView);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        captionView.setLayoutParams(lp);
        captionView.initMenuBitmap();
        editor.getContainer().addView(captionView);
    }


    /**
     * Converts the sticker's normalized center and left/top into container pixels. For example,
     * center (0.25, 0.5) in a 1080x1920 container gives (270, 960). Returns null when
     * StickerManager has no matching style. A style name is passed only when the style's parser
     * info has frames.
     */
    private StickerCropView createStickerView(StickerInfo sticker) {
        int viewW = editor.getContainer().getWidth();
        int viewH = editor.getContainer().getHeight();
        int pointx = (int) (sticker.getCenterXY()[0] * viewW);
        int pointY = (int) (sticker.getCenterXY()[1] * viewH);

        StickerMode sticker1 = StickerManager.getInstance().findSticker(sticker);
        if (sticker1 == null) {
            return null;
        }
        String styleName = null;
        if (sticker1.getStickerParserInfo().frames.size() > 0) {
            styleName = sticker1.getStickerParserInfo().name;
        }
        StickerCropView temp = new StickerCropView(editor.getContainer().getContext(), sticker.getRotateAngle(), sticker.getScale(), new Point(viewW, viewH),
                new Point(pointx, pointY), sticker1, styleName);
        temp.setOnClickListener(new StickerCropView.onClickListener() {
            @Override
            public void onClick(StickerCropView stickerView) {
            }
        });
        Double left = sticker.getLeft() * viewW;
        Double top = sticker.getTop() * viewH;
        // Truncates toward zero; fractional pixels are dropped.
        int ll = left.intValue();
        int tt = top.intValue();

        temp.setId(sticker.getId());
        temp.layout(ll, tt, ll + temp.getWidth(), tt + temp.getHeight());
        return temp;
    }

    /**
     * The crop view stays hidden and detached until beginMoEdit adds it to the container and shows
     * it.
     */
    private void createCropView() {
        cropView = new CropView(activity);
        cropView.setOverlayShadowColor(0);
        cropView.setEnableDrawSelectionFrame(false);
        cropView.setVisibility(View.GONE);
        cropView.setShowDel(true);
    }


    public boolean isStickerVisible() {
        return stickerView != null && stickerView.getVisibility() == View.VISIBLE;
    }

    /**
     * When no sticker is being edited, this resets the caption instead: rotation 0, disf 1.5 and
     * center (0.5, 0.5). It then redraws and re-applies keyframes with no rectangle. The sticker
     * branch changes only the view; the StickerInfo picks up these values later, when
     * applyStickerRect reads the view.
     */
    public void resetTransform() {
        if (sticker == null || stickerView == null) {
            if (currentWord == null || captionView == null) {
                return;
            }
            currentWord.getCaptionObject().setRotateCaption(0f);
            currentWord.setDisf(1.5f);
            currentWord.getCaptionObject().setCenterPointF(new PointF(.5f, .5f));
            refreshCaptionView();
            applyCaptionChange(true,null);
            return;
        }
        int viewW = editor.getContainer().getWidth();
        int viewH = editor.getContainer().getHeight();
        stickerView.setCenter(new Point((int) (viewW * .5f), (int) (viewH * .5f)));
        stickerView.setRotate(0f);
        stickerView.setDisf(1f);
    }

    private void refreshCaptionView() {
        if (currentWord == null || captionView==null) {
            return;
        }
        captionView.update();
    }

    /**
     * Order matters. releaseSticker and commitWord both read selectedIndex to find their timeline
     * entry, so the index is cleared only after them.
     */
    public void exitEditing() {
        releaseSticker();
        finishMoEdit();
        commitWord(false);
        selectedIndex = -1;
    }

    /**
     * The rectangles are compared by their string form. When they differ, stickerChanged is set
     * and one undo step is saved before the new rect is stored. isSave additionally re-exports the
     * sticker into the video.
     */
    private void applyStickerRect(boolean isSave) {
        if (stickerView == null || sticker == null) {
            return;
        }
        if (!sticker.getRectOriginal().toString().equals(stickerView.getOriginalRect().toString())) {
            stickerChanged = true;
            editor.getTimeline().saveStep(31);
        }
        RectF rectF = stickerView.getOriginalRect();
        sticker.setRectOriginal(rectF);
        syncStickerFromView();
        if (isSave) {
            exportSticker(sticker);
        }
    }

    /**
     * Writes the crop view's rect back into the mosaic and updates it in the video before dropping
     * the working mosaic. removeAllViews clears every overlay in the container, not just the crop
     * view.
     */
    private void finishMoEdit() {
        if (currentMo != null) {
            UiLogger.logLink("=onSaveOSD=");
            currentMo.setShowRectF(cropView.getCropF());
            editor.getEditorVideo().updateMosaic(currentMo.getObject());
        }
        if (cropView != null) {
            cropView.setVisibility(View.GONE);
            editor.getContainer().removeAllViews();
        }
        currentMo = null;
    }

    /**
     * Re-reads the sticker from the timeline at selectedIndex before saving. Geometry is saved and
     * exported only when its style is found and downloaded. The view is removed and both
     * references are cleared either way.
     */
    private void releaseSticker() {
        if (sticker != null) {
            sticker = editor.getTimeline().getSticker(selectedIndex);
            StickerMode sticker1 = StickerManager.getInstance().findSticker(sticker);
            if (sticker1 != null && sticker1.isDownloaded) {
                applyStickerRect(true);
            }
        }
        if (stickerView != null) {
            editor.getContainer().removeView(stickerView);
        }
        stickerView = null;
        sticker = null;
    }

    /**
     * Writes the working caption back. With index -1 it is a new draft, and only the text is
     * copied into the timeline draft before the video is updated. Otherwise the old rendered
     * caption is removed, and the working copy takes the timeline word's keyframe list and time
     * range before it is re-added and stored at selectedIndex. Afterward the overlay is torn down
     * and layoutHelper is released.
     */
    private void commitWord(boolean isRefresh) {
        if (currentWord == null) {
            return;
        }
        if (selectedIndex == -1) {
            currentWord.getCaptionObject().setEditMode(CaptionObject.MODE_MULTI);
            WordInfo word = editor.getTimeline().getWordDraft();
            if (word != null) {
                word.setInputText(currentWord.getText());
                editor.getEditorVideo().updateCaption(currentWord.getCaptionObject());
            }
        } else {
            WordInfo word = editor.getTimeline().getWord(selectedIndex);
            if (word == null || word.getCaptionObject() == null) {
                return;
            }
            word.getCaptionObject().setEditMode(CaptionObject.MODE_MULTI);
            // The old caption object is removed first, so the video does not keep both the old and
            // the edited caption.
            editor.getEditorVideo().removeCaption(word.getCaptionObject());

            layoutHelper.applyCurrentFrame();

            currentWord.getCaptionObject().setEditMode(CaptionObject.MODE_MULTI);
            currentWord.setParent(editor.getContainer().getWidth(), editor.getContainer().getHeight());
            // Keyframes edited through the timeline word must survive the commit; they are taken
            // from the stored word, not the working copy.
            currentWord.getCaptionObject().setAnimationObjectList(word.getCaptionObject().getAnimationObjectList());
            currentWord.setTimelineRange(word.getStart(), word.getEnd());
            editor.getEditorVideo().updateCaption(currentWord.getCaptionObject());
            editor.getTimeline().updateWordAt(selectedIndex, currentWord);
        }
        currentWord = null;
        try {
            editor.getContainer().removeAllViews();
            captionView.recycle();
            captionView = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
        layoutHelper.release();
    }

    /**
     * Releases the previous sticker first, so its edits are saved before selectedIndex moves to
     * the new one.
     */
    public void editSticker(int index) {
        if (sticker != null) {
            releaseSticker();
        }
        stickerChanged = false;
        selectedIndex = index;
        sticker = editor.getTimeline().getSticker(selectedIndex);
        StickerMode stickerTemp = StickerManager.getInstance().findSticker(sticker);
        if (stickerTemp != null) {
            bindStickerMode(stickerTemp);
        }
    }

    /**
     * Does nothing unless a style, a loaded sticker and a downloaded style are all present. The
     * first time the view is attached it fades in; when the fade ends, the sticker's rendered copy
     * is removed from the video so only the editable overlay shows it.
     */
    private void bindStickerMode(StickerMode mode) {
        if (mode == null) {
            return;
        }
        if (sticker == null) {
            return;
        }
        if (!mode.isDownloaded) {
            return;
        }

        sticker.setStyleId(mode.pid);
        sticker.setIndex(String.valueOf(mode.index));
        sticker.setCategory(mode.category, mode.icon, mode.url);

        if (stickerView == null) {
            stickerView = createStickerView(sticker);
        }

        if (stickerView == null) {
            return;
        }
        if (editor.getContainer().indexOfChild(stickerView) == -1) {
            editor.getContainer().addView(stickerView);
            stickerView.setVisibility(View.VISIBLE);
            //设置淡入动画
            AnimatorUtils.fadeIn(stickerView, 200, new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    if (sticker == null) {
                        return;
                    }
                    CaptionLiteObject lite = sticker.getLiteObject();
                    editor.getEditorVideo().removeSticker(lite);
                }
            }, 0, 1);
            stickerView.setImageStyle(mode);
            stickerView.previewSpecailByUserEdit();
        }
        // Runs on every bind, even when the view was already attached, so the view always carries
        // the sticker's current time range.
        stickerView.setRangeTime(sticker.getStart(), sticker.getEnd());
        stickerView.onResume();
        // Releasing a touch pauses playback, stores the view's geometry without exporting, and
        // then re-applies keyframes with progress reset.
        stickerView.setDelListener(new StickerCropView.onSinglePointListener() {
            @Override
            public void onDelete(StickerCropView stickerCropView) {
                callback.onDelete();
            }

            @Override
            public void onUp(StickerCropView stickerCropView) {
                editor.onVideoPause();
                applyStickerRect(false);
                refreshAfterEdit(true);
            }
        });

        stickerView.setControl(true);
        // Styles with frames are animated; the sticker's duration (end - start) is passed so the
        // animation spans it.
        if (mode.getStickerParserInfo().frames.size() > 0) {
            stickerView.setStyleInfo(true, mode,
                    sticker.getEnd() - sticker.getStart(), true, sticker.getScale());
        }
        int viewW = editor.getContainer().getWidth();
        int viewH = editor.getContainer().getHeight();
        int pointx = 0;
        int pointY = 0;

        // If either normalized coordinate is exactly 0.5, the style's anchor is used instead. For
        // example, anchor (0.5, 0.8) on 1080x1920 gives (540, 1536). Otherwise the stored center
        // is scaled to pixels.
        if (sticker.getCenterXY()[0] == .5 || sticker.getCenterXY()[1] == .5) {
            if (mode.getStickerParserInfo() != null) {
                float[] floats = mode.getStickerParserInfo().anchor;
                pointx = (int) (viewW * floats[0]);
                pointY = (int) (viewH * floats[1]);
            }
        } else {
            pointx = (int) (viewW * sticker.getCenterXY()[0]);
            pointY = (int) (viewH * sticker.getCenterXY()[1]);
        }
        stickerView.setCenter(new Point(pointx, pointY));
        if (mode.type == 0) {
            stickerView.setImageStyle(mode);
        }
        // Posted so the progress refresh runs after the view has been laid out in the container.
        stickerView.post(this::refreshStickerProgress);
    }

    /**
     * A caption in MODE_SINGLE is pushed to the video for rendering; any other mode is set to
     * MODE_NONE. This requires captionView to exist, because the listeners are bound to it.
     */
    private void bindWordCaption(WordInfo word) {
        if (word.getCaptionObject().getEditMode() == CaptionObject.MODE_SINGLE) {
            editor.getEditorVideo().updateCaption(word.getCaptionObject());
        } else {
            word.getCaptionObject().setEditMode(CaptionObject.MODE_NONE);
        }
        refreshCaptionView();
        bindCaptionListeners();
    }

    /**
     * The keyboard height is taken as the root view height minus the visible window frame. For
     * example, 2340 - 1500 = 840, which is over 200, so the keyboard counts as open. The input bar
     * is then placed 45dp above the keyboard top. On the transition to closed, the bar is hidden
     * and the caption is committed.
     */
    private void adjustLayoutForKeyboard() {
        Rect r = new Rect();
        rootView.getWindowVisibleDisplayFrame(r);
        int screenHeight = rootView.getRootView().getHeight();
        int heightDiff = screenHeight - r.height();
        if (heightDiff > 200) { // if more than 200, means keyboard is opened
            if (keyboardHidden) {
                keyboardHidden = false;
                rootView.getGlobalVisibleRect(visibleRect);
                int y = visibleRect.bottom - heightDiff - CoreUtils.dpToPx(45f);
                container.setVisibility(View.VISIBLE);
                container.setY(y);
            }
        } else {
            if (!keyboardHidden) {
                container.setVisibility(View.GONE);
                commitWord(false);
                keyboardHidden = true;
            }
        }
        rootView.requestLayout();
    }

    /**
     * selectedIndex is set again after selectCaption, so it holds index even when no word exists
     * there. The position returned by pausing is then passed to setClipState.
     */
    public void selectWord(int index, boolean isLongClick) {
        selectCaption(index, isLongClick);
        selectedIndex = index;
        editor.setClipState(editor.setPlayButtonState(false), true);
    }

    /**
     * Wires the caption overlay to the host. A touch ending re-applies keyframes using the
     * overlay's current rect. A tap is routed to editing only when it lands inside the caption's
     * corner quad; any other tap goes to onCanvasClick.
     */
    private void bindCaptionListeners() {
        captionView.SetOnAlignClickListener(new CaptionDrawRect.OnUIClickListener() {//给字幕编辑界面的几个按钮设置监听回调
            @Override
            public void onEditClick() {
                editor.onVideoPause();//点击编辑按钮 暂停播放 进入编辑
                callback.onEditRequest();
            }

            @Override
            public void onDeleteClick() {
                callback.onDelete();
            }
        });
        captionView.SetOnTouchListener(new CaptionDrawRect.OnTouchListener() {//给中间的屏幕编辑 触摸事件设置回调
            @Override
            public void onBeginTouch() {
                editor.onVideoPause();
            }

            @Override
            public void onEndTouch() {
                if (captionView == null) {
                    return;
                }
                applyCaptionChange(true, captionView.getShowRectF());
            }

            @Override
            public void onSaveStep(String editTextS, int fancy) {//保存字幕撤回步骤信息
                editor.getTimeline().recordStep(editTextS, fancy);
            }

            @Override
            public void onDelStep() {
                editor.getTimeline().refreshTimeline();
            }

            @Override
            public VirtualVideo getEditorVideo() {
                return editor.getEditorVideo();
            }
        });

        captionView.setClickListener(new CaptionDrawRect.onClickListener() {
            @Override
            public void onClick(float x, float y) {//点击画布空白区域回调xy为点击的坐标位置
                boolean pointInQuad = false;
                //当前字幕字幕可编辑时
                if (currentWord != null) {
                    // captionView.getList() supplies the caption's corner points that form the
                    // quad tested here.
                    pointInQuad = EditorUtils.isPointInQuad(captionView.getList(), x, y);
                    if (pointInQuad) {
                        //pointInQuad true 编辑文字内容
                        callback.onEditRequest();
                    }
                }
                if (!pointInQuad) {
                    callback.onCanvasClick(x, y);
                }
            }
        });
    }

    /**
     * Dragging or releasing the crop frame writes its rect into the working mosaic and updates the
     * video, so the preview follows the frame. Only the first touch-down of each session saves an
     * undo step, because beginMoEdit resets stickerChanged. Delete goes to editor.onDelete rather
     * than the callback.
     */
    private void bindCropListeners() {
        cropView.setTouchListener(new CropView.TouchListener() {
            @Override
            public void onMove() {
                if (currentMo != null) {
                    currentMo.setShowRectF(cropView.getCropF());
                    editor.getEditorVideo().updateMosaic(currentMo.getObject());
                }
            }

            @Override
            public void onTouchDown() {
                if (!stickerChanged) {
                    stickerChanged = true;
                    editor.getTimeline().saveStep(9);
                }
                editor.onVideoPause();
            }

            @Override
            public void onTouchUp() {
                if (currentMo != null) {
                    currentMo.setShowRectF(cropView.getCropF());
                    editor.getEditorVideo().updateMosaic(currentMo.getObject());
                }
            }
        });
        cropView.setOnDelListener(new CropView.OnDelListener() {
            @Override
            public void onDelete() {
                editor.onDelete();
            }
        });
    }

    /**
     * Unregisters from the editor and recycles the caption overlay. Sticker references are dropped
     * without saving its geometry.
     */
    public void destroy() {
        editor.unregisterPositionListener(this);
        if (captionView != null) {
            captionView.recycle();
            captionView = null;
        }
        stickerView = null;
        sticker = null;
    }

    /**
     * Also resets keyboardHidden and selectedIndex, so a freshly installed listener starts from
     * the closed-keyboard state.
     */
    private void removeLayoutListener() {
        keyboardHidden = true;
        selectedIndex = -1;
        if (rootView != null && layoutListener != null) {
            rootView.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
            layoutListener = null;
        }
    }

    /**
     * Removes the sticker's rendered copy from the video, leaving only the overlay.
     */
    public void previewSticker() {
        if (sticker == null) {
            return;
        }
        editor.getEditorVideo().removeSticker(sticker.getLiteObject());
    }

    //保存 贴纸数据
    private void syncStickerFromView() {
        // Converts the view's pixel geometry back into fractions of the container; for example,
        // left 270 in a 1080-wide container gives 0.25. Adding 0d makes the divisions floating
        // point. The view's disf is stored as the sticker's scale.
        if (stickerView == null) {
            return;
        }
        double viewW = editor.getContainer().getWidth() + 0d;
        double viewH = editor.getContainer().getHeight() + 0d;
        Double left = stickerView.getLeft() / viewW;
        Double top = stickerView.getTop() / viewH;
        float[] newPoint = {(float) (stickerView.getCenter().x / viewW), (float) (stickerView.getCenter().y / viewH)};
        sticker.setLeft(left);
        sticker.setTop(top);
        sticker.setRotateAngle(stickerView.getRotateAngle());
        sticker.setCenterXY(newPoint);
        sticker.setScale(stickerView.getDisf());
    }

    /**
     * Must be set before any overlay listener fires, because callback is used without a null
     * check.
     */
    public void setEditCallback(EditCallback callback) {
        this.callback = callback;
    }

    /**
     * Commits any pending caption, then edits the timeline draft under index -1. The caption
     * overlay and keyboard listener are installed, the input is filled with the cursor at the end,
     * and the keyboard is shown. The text watcher is replaced, so only one watcher is ever
     * attached.
     */
    public void beginWordEdit() {
        commitWord(false);
        selectedIndex = -1;
        currentWord = editor.getTimeline().getWordDraft();
        if (currentWord == null) {
            return;
        }
        addCaptionView();
        if (captionView == null) {
            return;
        }
        inputEnabled = false;
        addLayoutListener();
        captionView.setShowControl(false);
        captionView.setVisibleUI(true);
        refreshCaptionView();
        subtitleInput.setText(currentWord.getInputText());
        subtitleInput.setSelection(currentWord.getInputText().length());
        KeyboardUtils.showKeyboard(subtitleInput);
        if (inputWatcher != null) {
            subtitleInput.removeTextChangedListener(inputWatcher);
        }
        inputWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (currentWord == null || !inputEnabled) {
                    return;
                }
                currentWord.setInputText(s.toString());
                refreshCaptionView();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        };
        subtitleInput.addTextChangedListener(inputWatcher);
        // Re-enabled only after the new watcher is attached, so the setText above did not reach
        // the caption.
        inputEnabled = true;
    }

    /**
     * Refreshes the canvas size and saves any previous mosaic's rect before switching to the
     * mosaic at index. The crop view is added only if it is not already a child. The stored
     * normalized rect is copied and then scaled, so the MOInfo keeps its normalized value.
     */
    public void beginMoEdit(int index) {
        canvasWidth = editor.getContainer().getWidth();
        canvasHeight = editor.getContainer().getHeight();//正式画布的尺寸
        if (currentMo != null) {
            currentMo.setShowRectF(cropView.getCropF());
            editor.getEditorVideo().updateMosaic(currentMo.getObject());
        }
        bindCropListeners();
        stickerChanged = false;
        selectedIndex = index;
        currentMo = editor.getTimeline().getMosaic(selectedIndex);
        cropView.setShowDel(true);//控制抠图界面是否显示删除按钮
        if (editor.getContainer().indexOfChild(cropView) == -1) {
            editor.getContainer().addView(cropView);
        }
        //布置抠图编辑界面 框回显出来
        RectF rectF = new RectF(currentMo.getShowRectF());
        // Scales to pixels; for example, (0.1, 0.2, 0.5, 0.6) on a 1000x500 canvas becomes (100,
        // 100, 500, 300).
        scaleRectToCanvas(rectF);
        // The crop frame is bounded by the full canvas.
        cropView.initCrop(rectF, new RectF(0, 0, canvasWidth, canvasHeight), 0);
        cropView.setVisibility(View.VISIBLE);
    }

    /**
     * Commits the current caption, then edits a copy of the timeline word at index. Its rendered
     * copy is removed so only the overlay shows it. Outside a drag, an in or out id of 5 or more
     * forces MODE_SINGLE; otherwise MODE_SINGLE is demoted to MODE_MULTI. During a drag,
     * MODE_SINGLE is always demoted. Finally the overlay is synced to the paused position.
     */
    public void selectCaption(int index, boolean isDragState) {
        commitWord(isDragState);
        WordInfo word = editor.getTimeline().getWord(index);
        if (word == null) {
            return;
        }
        selectedIndex = index;
        CaptionObject captionOb = word.getCaptionObject();
        FrameLayout videoContainer = editor.getContainer();
        // The caption is resized to the current container size before the overlay copies it.
        captionOb.resize(videoContainer.getWidth(), videoContainer.getHeight());
        editor.getEditorVideo().removeCaption(captionOb);
        currentWord = new WordInfo(word);
        addCaptionView();
        captionView.setWordInfo(currentWord);
        captionView.setShowControl(true);
        captionView.setVisibleUI(true);
        if (!isDragState) {
            if (currentWord.getInID() >= 5 || currentWord.getOutID() >= 5) {
                currentWord.getCaptionObject().setEditMode(CaptionObject.MODE_SINGLE);
            } else {
                if (currentWord.getCaptionObject().getEditMode() == CaptionObject.MODE_SINGLE) {
                    currentWord.getCaptionObject().setEditMode(CaptionObject.MODE_MULTI);
                }
            }
        } else {
            if (currentWord.getCaptionObject().getEditMode() == CaptionObject.MODE_SINGLE) {
                currentWord.getCaptionObject().setEditMode(CaptionObject.MODE_MULTI);
            }
        }
        bindWordCaption(currentWord);
        layoutHelper.initAnimations(currentWord);
        onGetPosition(editor.setPlayButtonState(false), false);
    }

    @Override
    public boolean onGetPosition(int position, boolean seek) {
        boolean update = false;
        //当前没有字幕、贴纸或抠图在编辑时返回true
        boolean idle = true;
        WordInfo word = editor.getTimeline().getWord(selectedIndex);
        if (currentWord != null && captionView != null && word != null) {
            if (word.getStart() != currentWord.getStart() || word.getEnd() != currentWord.getEnd()) {
                currentWord.setTimelineRange(word.getStart(), word.getEnd(), true);
                update = true;
                editor.getEditorVideo().removeCaption(word.getCaptionObject());
                currentWord.getCaptionObject().setEditMode(CaptionObject.MODE_MULTI);
                editor.getEditorVideo().removeCaption(currentWord.getCaptionObject());
            }
            if (word.getStart() <= position && word.getEnd() >= position) {
                if (captionView.getVisibility() == View.INVISIBLE || update) {
                    captionView.setVisibility(View.VISIBLE);
                }
                // A caption with keyframes is animated by the keyframe handler. Otherwise its
                // in/out caption animation is driven by layoutHelper.
                if (currentWord.getCaptionObject().getAnimationObjectList() != null && currentWord.getCaptionObject().getAnimationObjectList().size() > 0) {
                    helper.setCaptionProgress(position, currentWord, captionView);
                } else {
                    if (currentWord.getCaptionAnimation() != null && layoutHelper != null) {
                        layoutHelper.onProgress(position);
                    }
                }
            } else {
                if (captionView.getVisibility() == View.VISIBLE) {
                    captionView.setVisibility(View.INVISIBLE);
                }
            }
            idle = false;
        }
        if (sticker != null && stickerView != null) {
            if (sticker.getStart() <= position && sticker.getEnd() >= position) {
                stickerView.setRangeTime(sticker.getStart(), sticker.getEnd());
                stickerView.refreshPlayProgress(position);
                stickerView.setVisibility(View.VISIBLE);
                helper.setStickerProgress(position, stickerView, sticker);
            } else {
                stickerView.setVisibility(View.INVISIBLE);
            }
            idle = false;
        }
        // Mosaic lookup uses the same shared selectedIndex as the caption lookup above.
        MOInfo moInfo = editor.getTimeline().getMosaic(selectedIndex);
        if (currentMo != null && cropView != null && moInfo != null) {
            if (moInfo.getStart() != currentMo.getStart() || moInfo.getEnd() != currentMo.getEnd()) {
                currentMo.setTimelineRange(moInfo.getStart(), moInfo.getEnd());
                // A changed mosaic range triggers a preview refresh, so the video reflects the new
                // timing.
                editor.getVideoView().refreshPreview();
            }
            if (moInfo.getStart() <= position && moInfo.getEnd() >= position) {
                if (cropView.getVisibility() == View.INVISIBLE) {
                    cropView.setVisibility(View.VISIBLE);
                }
            } else {
                if (cropView.getVisibility() == View.VISIBLE) {
                    cropView.setVisibility(View.INVISIBLE);
                }
            }
            idle = false;
        }
        return idle;
    }

    @Override
    public void onPlayerCompletion() {

    }

    /**
     * Updates the sticker's rendered object first. When progress is not being reset and that
     * object has more than three animations, the view's destination rect and angle are passed to
     * the keyframe handler; otherwise a null rect and angle 0 are passed. Playback is then
     * resumed, the overlays are synced, and the host is notified.
     */
    public void refreshAfterEdit(boolean resetProgress) {
        updateStickerLite(sticker);
        float angle = 0f;
        RectF rect = null;
        try {
            if (stickerView != null && !resetProgress && sticker != null && sticker.getLiteObject() != null) {
                if (sticker.getLiteObject().getAnimations().size() > 3) {
                    rect = stickerView.getDst();
                    angle = stickerView.getRotateAngle();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        helper.applyStickerKeyframes(sticker, rect, angle, resetProgress);
        onGetPosition(editor.setPlayButtonState(true), false);
        callback.onRefresh();
    }

    /**
     * Uses keyframes when applyKeyframe is false or the caption already has keyframes. The
     * resulting list is copied onto the timeline word, the overlays are synced, and the host is
     * notified. Otherwise, if the caption has an in/out animation, that animation is rebuilt from
     * the current ids and corner points.
     */
    public void applyCaptionChange(boolean applyKeyframe, RectF showRect) {
        if (currentWord == null || currentWord.getCaptionObject() == null) {
            return;
        }
        List<AnimationObject> animList = currentWord.getCaptionObject().getAnimationObjectList();
        if (!applyKeyframe || (animList != null && animList.size() > 0)) {
            helper.applyCaptionKeyframes(currentWord, applyKeyframe,showRect);
            animList = currentWord.getCaptionObject().getAnimationObjectList();
            WordInfo word = editor.getTimeline().getWord(selectedIndex);
            if (currentWord != null && word != null) {
                word.getCaptionObject().setAnimationObjectList(animList);
            }
            onGetPosition(editor.setPlayButtonState(false), false);
            callback.onRefresh();
        } else {
            if (currentWord.getCaptionAnimation() != null) {
                TextAnimInfo animInfo = new TextAnimInfo();
                animInfo.inAnimId = currentWord.getInID();
                animInfo.outAnimId = currentWord.getOutID();
                CaptionAnimation caption = buildAnimation(animInfo);
                List<PointF> pointFS = captionView.getList();
                // The animation is set only when corner points exist and buildAnimation produced a
                // result.
                if (pointFS != null && pointFS.size() > 0 && caption != null) {
                    layoutHelper.setAnimations(currentWord, pointFS, caption);
                }
            }
        }
    }

    /**
     * Stores the overlay's corner points on the word and builds an in/out animation from its
     * duration and show rect. It then clears the keyframe list, so later applyCaptionChange calls
     * take the in/out path. Returns null without a working caption and overlay.
     */
    private CaptionAnimation buildAnimation(TextAnimInfo textAnimInfo) {
        if (currentWord != null && captionView != null) {
            currentWord.setList(captionView.getList());
            CaptionAnimation captionAnimation = CaptionAnimHandler.createAnimation(currentWord.getDuration(),
                    currentWord.getCaptionObject().getShowRectFValue(),
                    textAnimInfo.inAnimId, textAnimInfo.outAnimId);
            currentWord.setAnimType(captionAnimation, textAnimInfo.inAnimId, textAnimInfo.outAnimId);
            currentWord.getCaptionObject().setAnimationObjectList(new ArrayList<>());
            FrameLayout videoContainer = editor.getContainer();
            currentWord.setParent(videoContainer.getWidth(), videoContainer.getHeight());
            return captionAnimation;
        }
        return null;
    }

    /**
     * Records the preview aspect ratio, for example 1080 / 1920 = 0.5625, and the parent size. The
     * old rendered object is removed before the exporter saves the sticker into the video again.
     */
    private void exportSticker(StickerInfo sticker) {
        if (sticker == null) {
            return;
        }
        FrameLayout videoContainer = editor.getContainer();
        int videoWidth = videoContainer.getWidth();
        int videoHeight = videoContainer.getHeight();
        sticker.setPreviewAsp(videoWidth / (float) videoHeight);
        sticker.setParent((float) videoWidth, (float) videoHeight);
        VirtualVideo virtualVideo = editor.getEditorVideo();
        virtualVideo.removeSticker(sticker.getLiteObject());
        StickerExporter exporter = new StickerExporter(activity, sticker, videoWidth, videoHeight);
        exporter.saveStickers(virtualVideo);
    }

    /**
     * Hands the given keyframe list to the keyframe handler for that word.
     */
    public void applyAnimationList(WordInfo word, List<AnimationObject> object) {
        helper.resetCaptionKeyframes(word, object);
    }

    /**
     * Any earlier listener is removed first, so only one is ever attached. On each layout pass the
     * listener adjusts for the keyboard while a caption is edited; otherwise it hides the input
     * bar.
     */
    private void addLayoutListener() {
        removeLayoutListener();
        if (rootView == null || container == null) {
            return;
        }
        layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (currentWord != null) {
                    adjustLayoutForKeyboard();
                } else {
                    container.setVisibility(View.GONE);
                }
            }
        };
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
    }

    /**
     * Scales in place from fractions to canvas pixels, using the size captured by beginMoEdit.
     */
    private void scaleRectToCanvas(RectF rect) {
        rect.left = rect.left * canvasWidth;
        rect.top = rect.top * canvasHeight;
        rect.right = rect.right * canvasWidth;
        rect.bottom = rect.bottom * canvasHeight;
    }

    /**
     * Pauses playback before touching the sticker's rendered object. If the object does not exist
     * yet, the sticker is exported fresh. Otherwise the pixel rect is normalized by the container
     * size, and the angle is negated and truncated to an int; for example, 30.7 becomes -30.
     */
    private void updateStickerLite(StickerInfo sticker) {
        if (sticker == null) {
            return;
        }
        editor.onVideoPause();
        CaptionLiteObject lite = sticker.getLiteObject();
        int viewW = editor.getContainer().getWidth();
        int viewH = editor.getContainer().getHeight();
        if (lite == null) {
            StickerExporter exporter = new StickerExporter(activity, sticker, viewW, viewH);
            exporter.saveStickers(editor.getEditorVideo());
        } else {
            RectF rectF = sticker.getRectOriginal();
            RectF ff = new RectF(rectF.left / viewW, rectF.top / viewH, rectF.right / viewW, rectF.bottom / viewH);
            lite.setShowRect(new RectF(ff));
            int angle = -(int) sticker.getRotateAngle();
            lite.setAngle(angle);
        }
    }

    /**
     * The mosaic being edited, or null when none is.
     */
    public MOInfo getMoInfo() {
        return this.currentMo;
    }

    /**
     * The working caption, or null when no caption is being edited.
     */
    public WordInfo getWordInfo() {
        return this.currentWord;
    }
}
