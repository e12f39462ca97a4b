/*
 * Shows a timeline strip of audio clips (SoundInfo) kept per scene in each scene's VideoOb tag,
 * and lets the user trim the border between two clips of one scene. setSceneList builds one child
 * item per scene, flattens every scene's clip list into soundInfos, and builds a parallel
 * soundRects list and clipsByScene. onLayout turns clip times into those rectangles, and
 * dispatchDraw paints gain bars, clip boxes, a level line and trim handles over them. A drag on a
 * handle runs applyTrimDrag, with edge auto-scroll driven by scrollHandler messages; actionUp
 * merges any clip of 100 or less into its neighbour. Methods such as isMenuMode call listener
 * without a null check, so setListener must come first.
 */
package com.cylerix.view.edit;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.content.ContextCompat;

import com.cylerix.R;
import com.cylerix.core.models.media.MediaObject;
import com.cylerix.core.models.media.Scene;
import com.cylerix.core.models.shader.TransitionObject;
import com.cylerix.model.SoundInfo;
import com.cylerix.model.VideoOb;
import com.cylerix.view.edit.listener.OnThumbNailListener;
import com.cylerix.view.widgets.EditMenuItem;

import app.editor.host.PositionListener;
import app.editor.log.DisplayUtil;
import app.editor.log.UiLogger;
import app.media.EditorUtils;
import app.media.SceneVideoManager;
import app.media.ScreenConfig;
import app.permission.ImageSaver;
import app.share.SafeParser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Implements PositionListener so that, once setListener registers it, onGetPosition receives
 * playback positions and passes them on to every item view.
 */
public class AiVolumeNailLineGroup extends ThumbNailLineGroupController implements PositionListener {

    /**
     * Starts as ScreenConfig.thumbHeight, and onMeasure replaces it with the tallest child's
     * measured height. It sets the height of every child and of every clip rectangle in onLayout.
     */
    public int itemHeight;
    public Paint backgroundPaint;

    /**
     * items and itemRects are kept at the same length as the child views and in the same order.
     * onLayout fills itemRects.get(i) from child i, so code that adds an item only needs to append
     * a new RectF, wherever the item itself goes.
     */
    public ArrayList<VolumeNailLineItem> items = new ArrayList<>();
    public ArrayList<RectF> itemRects = new ArrayList<>();

    /**
     * Index-aligned with soundInfos: entry i is the on-screen box of clip i. setSceneList creates
     * the entries empty, onLayout fills them, and mergeAiClips removes from both lists together.
     */
    public ArrayList<RectF> soundRects = new ArrayList<>();

    public TextPaint indexTextPaint;
    public String soundText;
    public Rect muteRect = new Rect();
    public Rect soundTextRect = new Rect();

    public int screenWidth;

    /**
     * Used as a clip index into soundInfos and soundRects by drawing, tap selection and trimming,
     * and as an item index by setIndex and split. actionUp sets it to -1 when deselectOnUp is set.
     */
    public int selectedIndex = 0;
    public int textColor;
    public int lineColor;
    /**
     * applyTrimDrag sets dragIndex to the dragged clip and pairIndex to the neighbour whose shared
     * border moved. actionUp treats dragIndex >= 0 as "a trim step ran in this gesture" and then
     * resets both to -1.
     */
    public int dragIndex = -1;
    public int pairIndex = -1;

    public Bitmap stretchLeftBitmap;
    public Bitmap stretchRightBitmap;

    public RectF selectedRect = new RectF();
    public RectF leftTrimRect = new RectF();
    public RectF rightTrimRect = new RectF();
    public RectF drawRect = new RectF();

    public Paint waveformPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public Paint selectedBorderPaint;
    /**
     * Starts at 10 and is halved to 5 on screens 720 px wide, at most 1280 px high and at most
     * density 2. drawWaveform replaces the stroke width on every draw, so this value only holds
     * until the first waveform draw.
     */
    public int waveformStrokeWidth = 10;

    public Paint endLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public int thinLineWidth = 0;
    /**
     * Static, so every instance shares it; each initPaints call reassigns it to 1 dp. It sets the
     * selected border width, the outward spread of clip borders and how far hidden clips widen.
     */
    public static int LINE = 3;

    public boolean hideHandle = false;

    public boolean showLeftTrim;
    public boolean showRightTrim;

    public RectF coverRect = new RectF();
    public RectF coverTextRect = new RectF();
    public RectF endingRect = new RectF();
    public RectF backgroundRect = new RectF();

    public boolean baseMode = false;

    /**
     * Treated as a percentage of the view height when drawWaveform places the level line.
     * setAiVolumeValue sets it and aiVolumeScale without redrawing.
     */
    public int aiVolumeLevel = 0;
    /**
     * Divisor mapping a gain value to pixels: the bar scale is height / aiVolumeScale, so a gain
     * equal to this value draws a bar as tall as the view.
     */
    public float aiVolumeScale = 0f;

    public Paint coverTextPaint;
    public TextPaint titleTextPaint;
    /**
     * Bumped by startLoadPictureSeek, which stops raising it once it reaches 50000, and passed on
     * to startLoadPicture(int).
     */
    public int seekRefreshCount = 2;
    public String coverText;

    public static final int CORRECTION_WIDTH = 30;

    public Paint showItemPaint;
    public Paint borderPaint;
    public int strokeWidth = 0;
    public Paint hideItemPaint;
    public SoundInfo selectedSoundInfo;
    /**
     * startTimeBase and boundEnd hold the two border times taken at the first trim step of a
     * gesture. Later steps add the whole delta since touch-down to these bases, not to the already
     * moved times, so repeated steps do not add up.
     */
    public int startTimeBase;
    public int boundEnd;

    /**
     * Copy of the list given to setSceneList. applyTrimDrag, mergeAiClips and getHideSceneTime
     * index it by a clip's name parsed as a number minus 1.
     */
    public List<Scene> scenes = new ArrayList<>();

    // drag mode of the previous trim step, 0 after the finger is lifted
    public int lastDragMode = 0;

    public static boolean isShowEnding;

    public void setHideHandleAi(boolean hideHandle) {
        this.hideHandle = hideHandle;
    }

    public static boolean isShowCover;

    // AI clips of each scene, keyed by scene index
    public LinkedHashMap<Integer, ArrayList<SoundInfo>> clipsByScene = new LinkedHashMap<>();
    /**
     * Every scene's clips concatenated in scene order. addAll stores the same SoundInfo objects
     * that sit in each VideoOb's clip list, so setStart and setEnd on an entry also change that
     * list. Within a scene, a clip's getLevel is used as its position in that scene's list.
     */
    public ArrayList<SoundInfo> soundInfos = new ArrayList<>();

    public OnThumbNailListener listener;
    public GestureDetector gestureDetector;


    public ArrayList<SoundInfo> getSoundInfos() {
        return soundInfos;
    }

    /**
     * Both constructors create scrollHandler before initPaints. The listener field is still null
     * at this point, so the registration step inside initPaints is skipped and registration
     * happens in setListener.
     */
    public AiVolumeNailLineGroup(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        // The callback field's initialiser runs after the superclass constructor and before this
        // body, so the handler gets a non-null callback.
        scrollHandler = new Handler(callback);
        initPaints(context);
    }

    public AiVolumeNailLineGroup(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        scrollHandler = new Handler(callback);
        initPaints(context);
    }

    public Context context;

    /**
     * Receives gestures from gestureDetector. onDown forwards to the outer onDown, which toggles
     * mute or selects a clip; returning true lets the detector keep following the gesture so taps
     * and flings are recognised.
     */
    public class MyGestureDetector extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onDown(MotionEvent event) {
            AiVolumeNailLineGroup.this.onDown(event);
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // A fling hands the gesture to the scroll container so the timeline scrolls instead of
            // this view.
            listener.getScroll().setIntercept(true);
            return super.onFling(e1, e2, velocityX, velocityY);
        }

        @Override
        public void onLongPress(MotionEvent e) {
            super.onLongPress(e);
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            // Taps do nothing without a listener, or while a menu other than mode 11 is shown.
            if (listener == null) return true;
            if (listener.isShowMenu()) {
                if (listener.getMode() != 11) return true;
            }
            UiLogger.logLink("ThumbNailLineGroup onSingleTapConfirmed");

            int x = (int) e.getX();
            int y = (int) e.getY();
            // Cover and ending hits are checked before clips and stop the tap there, so a clip
            // under one of them is not selected.
            if (coverRect.contains(x, y)) {
                listener.onClickCover();
                return true;
            }

            if (endingRect.contains(x, y)) {
                listener.onEnding();
                return true;
            }

            selectSceneAt(x, y);
            return true;
        }
    }

    /**
     * Builds every paint and bitmap from the context and the static screen config. The gesture
     * detector is created last.
     */
    public final void initPaints(Context context) {
        this.context = context;
        screenWidth = DisplayUtil.getScreenWidth();
        itemHeight = ScreenConfig.thumbHeight;

        indexTextPaint = new TextPaint();
        indexTextPaint.setAntiAlias(true);
        indexTextPaint.setTextSize(DisplayUtil.dpToPx(10f));
        indexTextPaint.setColor(ContextCompat.getColor(getContext(), R.color.t3));
        soundText = getResources().getString(R.string.index_txt_sound);
        Rect bound = new Rect();
        // getTextBounds gives a rectangle relative to the text baseline, not a position in this
        // view, so soundTextRect sits around the origin.
        indexTextPaint.getTextBounds(soundText, 0, soundText.length(), bound);
        soundTextRect.set(bound);
        textColor = ContextCompat.getColor(getContext(), R.color.t3);
        lineColor = ContextCompat.getColor(getContext(), R.color.c5);

        thinLineWidth = DisplayUtil.dpToPx(1f);

        stretchLeftBitmap = ImageSaver.drawableToBitmap(AppCompatResources.getDrawable(getContext(), R.drawable.ic_ve_stretch_1));
        stretchRightBitmap = ImageSaver.drawableToBitmap(AppCompatResources.getDrawable(getContext(), R.drawable.ic_ve_stretch_2));
        LINE = DisplayUtil.dpToPx(1f);

        backgroundPaint = new Paint();
        backgroundPaint.setAntiAlias(true);
        backgroundPaint.setColor(ContextCompat.getColor(this.context, R.color.edit_menu_bg));
        backgroundPaint.setStyle(Paint.Style.FILL);

        selectedBorderPaint = new Paint();
        selectedBorderPaint.setAntiAlias(true);
        selectedBorderPaint.setStrokeWidth(LINE);
        selectedBorderPaint.setColor(ContextCompat.getColor(context, R.color.white));
        selectedBorderPaint.setStyle(Paint.Style.STROKE);

        coverTextPaint = new Paint();
        coverTextPaint.setAntiAlias(true);
        coverTextPaint.setTextAlign(Paint.Align.LEFT);
        coverTextPaint.setTextSize(DisplayUtil.dpToPx(8f));
        coverTextPaint.setStyle(Paint.Style.FILL);

        titleTextPaint = new TextPaint();
        titleTextPaint.setAntiAlias(true);
        titleTextPaint.setTextSize(DisplayUtil.dpToPx(12f));
        titleTextPaint.setColor(ContextCompat.getColor(this.context, R.color.white));

        coverText = this.context.getString(R.string.cover);
        Rect sb = new Rect();
        coverTextPaint.getTextBounds(coverText, 0, coverText.length(), sb);
        coverTextRect.set(sb);

        // waveform bars, thinner on small low-density screens
        waveformPaint.setAntiAlias(true);
        // Bars use the t3 text colour; the stroke width set below only lasts until the first
        // waveform draw.
        waveformPaint.setColor(textColor);
        if (DisplayUtil.getScreenWidth() == 720 && DisplayUtil.getScreenHeight() <= 1280 && DisplayUtil.getDensity() <= 2f) {
            waveformStrokeWidth = waveformStrokeWidth / 2;
        }
        waveformPaint.setStrokeWidth(waveformStrokeWidth);
        waveformPaint.setStrokeCap(Paint.Cap.BUTT);
        // volume level line
        endLinePaint.setAntiAlias(true);
        // The level line is 1 dp thick and uses the c5 colour.
        endLinePaint.setColor(lineColor);
        endLinePaint.setStyle(Paint.Style.STROKE);
        endLinePaint.setStrokeCap(Paint.Cap.BUTT);
        endLinePaint.setStrokeWidth(thinLineWidth);

        strokeWidth = DisplayUtil.dpToPx(1f);
        showItemPaint = new Paint();
        showItemPaint.setAntiAlias(true);
        showItemPaint.setStrokeWidth(strokeWidth);
        showItemPaint.setColor(ContextCompat.getColor(context, R.color.ai_show_item_color));
        showItemPaint.setStyle(Paint.Style.FILL);

        borderPaint = new Paint();
        borderPaint.setAntiAlias(true);
        borderPaint.setStrokeWidth(strokeWidth);
        borderPaint.setColor(ContextCompat.getColor(context, R.color.color_ai_border));
        borderPaint.setStyle(Paint.Style.STROKE);

        hideItemPaint = new Paint();
        hideItemPaint.setAntiAlias(true);
        hideItemPaint.setStrokeWidth(strokeWidth);
        hideItemPaint.setColor(ContextCompat.getColor(context, R.color.ai_hide_item_color));
        hideItemPaint.setStyle(Paint.Style.FILL);

        if (null != listener) {
            listener.registerPositionListener(this);
        }

        gestureDetector = new GestureDetector(this.context, new MyGestureDetector());

    }

    private void setThumbNail(List<Scene> scenes) {
        SceneVideoManager.getInstance().addScenes(context, scenes);
    }


    /**
     * Both conditions must hold: a menu is shown and its mode is 11. In that case onTouchEvent
     * sends touches only to the gesture detector, for clip selection, and never starts a trim.
     */
    public final boolean isMenuMode() {
        return (listener.isShowMenu() && listener.getMode() == 11);
    }

    /**
     * The selected border and trim handles are drawn only in this case: the mode is anything
     * except 11, 2 or 8.
     */
    public final boolean isTrimAllowed() {
        int mode = listener.getMode();
        return mode != 11 && mode != 2 && mode != 8;
    }

    public final boolean hasEnding() {
        return listener.getEnding() != null;
    }

    /**
     * The first clip rectangle containing the point wins. Clip rectangles run from 0 to
     * itemHeight, so a point below that selects nothing and the selection stays as it was.
     */
    public final void selectSceneAt(int x, int y) {
        for (int i = 0; i < soundRects.size(); i++) {
            if (soundRects.get(i).contains(x, y)) {
                selectedIndex = i;
                listener.onAiScene(selectedIndex);
                invalidate();
                break;
            }
        }
    }

    /**
     * A hit on muteRect or soundTextRect toggles mute and reports it. Any other point selects a
     * clip only in menu mode, and the method then returns false.
     */
    public boolean onDown(MotionEvent event) {
        UiLogger.logLink("ThumbNailLineGroup onDown");
        int x = (int) event.getX();
        int y = (int) event.getY();
        if (!muteRect.contains(x, y) && !soundTextRect.contains(x, y)) {
            if (isMenuMode()) {
                selectSceneAt(x, y);
            }
            return false;
        }
        setMute(!muted);
        listener.onMute(muted);
        return true;
    }


    public void setAiVolumeValue(int levelput, float sssScale) {
        aiVolumeLevel = levelput;
        aiVolumeScale = sssScale;
    }

    @Override
    public void setBase(boolean base) {
        baseMode = base;
        invalidate();
    }

    @Override
    public void freshCoverBitmap() {
        post(new Runnable() {
            @Override
            public void run() {
                invalidate();
            }
        });
    }

    @Override
    public void setRecordBeginTime(long time) {

    }

    @Override
    public void setShowMute(boolean isShowMute) {
        invalidate();
    }

    @Override
    public int undoReduction(ArrayList<Scene> scenes) {
        itemRects.clear();

        removeAllViews();

        if (scenes != null) {
            ArrayList<View> views = new ArrayList<>();
            for (int i = 0; i < scenes.size(); i++) {
                // j is set to -100 on a match to leave the loop
                for (int j = 0; j < Math.max(items.size(), 1) && j >= 0; j++) {
                    // Setting j to -100 on a match makes the loop test j >= 0 fail after j++,
                    // ending the scan. With no match, a new item is made when j reaches the last
                    // index. Example: items [A, B] and scene C: j=0 no match, j=1 no match and 1
                    // >= 1, so C gets a new item. With no items, max(0, 1) gives one pass with j=0
                    // and 0 >= -1, so a new item is made.
                    if (j < items.size() && scenes.get(i).equals(items.get(j).getScene())) {
                        views.add(items.get(j));
                        j = -100;
                    }
                    if (j >= (items.size() - 1)) {
                        VolumeNailLineItem item = new VolumeNailLineItem(context, null);
                        item.setIsAiCorp(true);
                        item.setScene(scenes.get(i));
                        views.add(item);
                    }
                }
            }

            items.clear();
            for (int i = 0; i < views.size(); i++) {
                addView(views.get(i));
                items.add((VolumeNailLineItem) views.get(i));
                // Only the last item is flagged as the ending, and only when the listener reports
                // an ending.
                items.get(i).setEnding((hasEnding()) && (i == (views.size() - 1)));
                itemRects.add(new RectF());
            }
            views.clear();
        } else {
            items.clear();
        }
        // Keeps the selection inside the new scene count; an empty list gives -1.
        if (scenes != null && selectedIndex >= scenes.size()) {
            selectedIndex = scenes.size() - 1;
        }
        invalidate();
        return selectedIndex;
    }

    /**
     * Removes the same position from items, itemRects and the child views so they stay aligned.
     * Clip lists are not touched.
     */
    @Override
    public void delete(int index) {
        items.remove(index);
        itemRects.remove(index);
        removeViewAt(index);
        refreshView();
    }

    @Override
    public void addScene(int index, Scene scene) {
        // Unlike addSceneList, the new item is not given the current mute state.
        VolumeNailLineItem item = new VolumeNailLineItem(context, null);
        item.setIsAiCorp(true);
        addView(item, index);
        item.setScene(scene);
        items.add(index, item);
        itemRects.add(new RectF());
        refreshView();
    }

    @Override
    public void addEnding(Scene scene) {
        // Appends at the end and flags only that item as the ending; removeEding later removes the
        // last item on this basis.
        addScene(items.size(), scene);
        items.get(items.size() - 1).setEnding(true);
    }

    @Override
    public void removeEding() {
        // Removes the last item only while the listener still reports an ending.
        if (hasEnding()) {
            delete(items.size() - 1);
        }
    }

    @Override
    public void setMute(boolean mute) {
        // Items added later through addSceneList copy this flag; addScene and setSceneList do not.
        muted = mute;
        for (VolumeNailLineItem item : items) {
            item.setMute(muted);
        }
        invalidate();
    }

    @Override
    public void cancelLongPress() {
        UiLogger.logLink("actionLongPress cancel");

    }

    @Override
    public void changeScene(int position, Scene scene) {
        // Positions outside items are ignored rather than throwing.
        if (position >= 0 && position < items.size()) {
            items.get(position).changeScene(scene);
        }
    }

    @Override
    public void changeSceneReload(int position, Scene scene) {
        if (position >= 0 && position < items.size()) {
            items.get(position).setScene(scene);
        }
    }

    @Override
    public void freshKeyframe(int index) {
        if (index >= 0 && index < items.size()) {
            items.get(index).invalidate();
        }
    }

    @Override
    public void updateKeyFrame(MediaObject mediaObject, MediaObject beforMedia) {
    }

    @Override
    public void setBtnKeyframe(EditMenuItem btnKeyframe) {
    }

    @Override
    public void onChange(Scene scene, int index) {
        if (index >= 0 && index < items.size() && scene != null) {
            items.get(index).changeScene(scene);
        }
    }

    @Override
    public void split(Scene scene, Scene scene1, boolean std) {
        // Gives the selected item the first part, inserts a new item right after it for the second
        // part, and then selects the new one. setIndex does nothing while a handle is being
        // dragged, so in that case the selection stays on the first part.
        if (selectedIndex >= 0 && selectedIndex < items.size()) {
            items.get(selectedIndex).changeScene(scene);
            VolumeNailLineItem item = new VolumeNailLineItem(context, null);
            item.setIsAiCorp(true);
            addView(item, selectedIndex + 1);
            item.setScene(scene1);
            items.add(selectedIndex + 1, item);
            itemRects.add(new RectF());
            refreshView();
            setIndex(selectedIndex + 1);
        }
    }

    @Override
    public void replace(int index, Scene scene) {
        // Removes the item, its view and its rect, then re-adds at the same index. setIndex is
        // called again so the new item view gets the selection highlight.
        if (index >= 0 && index < items.size()) {
            items.remove(index);
            removeViewAt(index);
            itemRects.remove(index);
            addScene(index, scene);
            setIndex(selectedIndex);
        }
    }



    @Override
    public void addSceneList(List<Scene> scene) {
        // New scenes go before the ending item when there is one, so the ending stays last.
        addSceneList(scene, (hasEnding()) ? (items.size() - 1) : items.size());
    }

    @Override
    public void addSceneList(List<Scene> scenes, int index) {
        if (scenes != null && scenes.size() > 0) {
            for (int i = 0; i < scenes.size(); i++) {
                VolumeNailLineItem item = new VolumeNailLineItem(context, null);
                item.setIsAiCorp(true);
                item.setMute(muted);
                // Scene i goes to index + i, so the list keeps its order. Example: index 2 with
                // three scenes fills positions 2, 3 and 4.
                int position = index + i;
                addView(item, position);
                item.setScene(scenes.get(i));
                items.add(position, item);
                itemRects.add(new RectF());
            }
        }
        refreshView();
    }

    public void split(Scene scene, Scene scene1, int index) {
        // Sets selectedIndex directly and does not call setIndex, so the selection stays on the
        // first part and item highlights are not updated.
        selectedIndex = index;
        if (selectedIndex >= 0 && selectedIndex < items.size()) {
            items.get(selectedIndex).changeScene(scene);
            VolumeNailLineItem item = new VolumeNailLineItem(context, null);
            item.setIsAiCorp(true);
            addView(item, selectedIndex + 1);
            item.setScene(scene1);
            items.add(selectedIndex + 1, item);
            itemRects.add(new RectF());
            refreshView();
        }

    }

    @Override
    public int getIndex() {
        return selectedIndex;
    }

    @Override
    public void setIndex(int position) {
        setIndex(position, false);
    }

    @Override
    public void setIndex(int position, boolean isHideHandle) {
        UiLogger.logLink("setIndex:" + position);
        // Selection changes are ignored while a trim handle is dragged, so position updates cannot
        // move the clip being trimmed.
        if (dragMode == 1 || dragMode == 2) {
            return;
        }
        selectedIndex = position;
        hideHandle = isHideHandle;
        for (int i = 0; i < items.size(); i++) {
            VolumeNailLineItem vi = items.get(i);
            // The second flag marks the item right after the selected one.
            vi.setSelect(selectedIndex == i, i > 0 && ((selectedIndex) == i - 1));
        }
        invalidate();
    }

    public int getSceneAllSize() {
        return scenes.size();
    }

    public int getSoundInfoAllSize() {
        return soundInfos.size();
    }

    @Override
    public void refresh(boolean reloadDrawer) {
        // With reloadDrawer every item gets the listener's current scene list. Otherwise it only
        // re-lays out and redraws, and only when selectedIndex is a valid clip index.
        if (null == listener) return;
        if (reloadDrawer) {
            onChange(listener.getSceneList());
        } else if (selectedIndex >= 0 && selectedIndex < soundRects.size()) {
            requestLayout();
            invalidate();
        }
    }

    @Override
    public void refreshChangeSpeed(boolean reloadDrawer) {
        if (null == listener) return;
        if (reloadDrawer) {
            List<Scene> scenes = listener.getSceneList();
            // Uses items.get(i) for each listener scene, so the listener must not report more
            // scenes than there are items.
            for (int i = 0; i < scenes.size(); i++) {
                items.get(i).setScene(scenes.get(i));
            }
            refreshView();
        } else if (selectedIndex >= 0 && selectedIndex < items.size()) {
            List<Scene> scenes = listener.getSceneList();
            items.get(selectedIndex).setScene(scenes.get(selectedIndex));
            requestLayout();
            invalidate();
        }
    }

    @Override
    public void refreshView() {
        // Calls startLoadPicture first, then a new layout pass that recomputes every clip and item
        // rectangle, then a redraw.
        startLoadPicture();
        requestLayout();
        invalidate();
    }

    @Override
    public void refreshMatchCutData() {

    }

    @Override
    public void onChange(List<Scene> scenes) {
        // The given list must not be longer than items, since each scene goes to the item at the
        // same index.
        for (int i = 0; i < scenes.size(); i++) {
            items.get(i).changeScene(scenes.get(i));
        }
        refreshView();
    }

    @Override
    public void setHideHandle(boolean hideHandle) {
        this.hideHandle = hideHandle;
        invalidate();
    }

    @Override
    public void setSceneList(List<Scene> scenes) {
        // The new ArrayList holds the same Scene objects, so scene changes are shared, while later
        // adds or removes on the caller's list do not reach this view.
        this.scenes = new ArrayList<>(scenes);
        items.clear();
        itemRects.clear();

        soundRects.clear();
        soundInfos.clear();
        clipsByScene.clear();

        removeAllViews();
        if (this.scenes != null) {
            for (int i = 0; i < this.scenes.size(); i++) {
                VolumeNailLineItem item = new VolumeNailLineItem(context, null);
                item.setIsAiCorp(true);
                addView(item);
                item.setScene(this.scenes.get(i));
                items.add(item);

                // A scene whose first media object has no tag, or whose clip list is null, adds no
                // clips and no map entry, so clipsByScene keys can skip scene indices. Any other
                // tag is cast to VideoOb.
                if (this.scenes.get(i).firstMediaObject().getTag() != null) {
                    ArrayList<SoundInfo> infos = ((VideoOb) this.scenes.get(i).firstMediaObject().getTag()).getmAiClipObjs();
                    if (infos != null) {
                        clipsByScene.put(i, infos);
                        soundInfos.addAll(infos);

                        for (int j = 0; j < infos.size(); j++) {
                            // Only empty rectangles are added here; onLayout sets their bounds.
                            soundRects.add(new RectF());
                        }
                    }
                }
            }
        }
        for (int i = 0; i < items.size(); i++) {
            itemRects.add(new RectF());
        }

        invalidate();
    }

    @Override
    public boolean isZoomIng() {
        return zooming;
    }

    @Override
    public void dispatchDraw(Canvas canvas) {
        // The background starts half a screen in and ends half a screen plus 6 px before the right
        // edge, matching the half-screen padding on each side that onMeasure adds to the
        // children's width.
        backgroundRect.set(screenWidth / 2, 0, getWidth() - 6 - (screenWidth / 2f), getHeight());
        canvas.drawRect(backgroundRect, backgroundPaint);
        super.dispatchDraw(canvas);
        // The waveform and clip boxes are painted over the children. Exceptions from drawing are
        // printed and the rest of that frame's overlay is skipped.
        if (!baseMode && (null != listener)) {
            try {
                drawWaveform(canvas);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    public final void drawWaveform(Canvas canvas) {
        // Example: height 120 and aiVolumeScale 2 give a scale of 60, so a gain of 0.5 draws a 30
        // px bar up from the bottom edge.
        float height = getHeight();
        float scale = height / aiVolumeScale;
        float start = screenWidth / 2;
        int size = 0;
        List<Scene> scenesTmp = listener.getSceneList();

        // total number of gain values of all scenes
        for (Scene scene : scenesTmp) {
            // Scenes with no VideoOb tag or no gain values are skipped in both passes, so the
            // count and the drawing agree.
            VideoOb video = (VideoOb) scene.firstMediaObject().getTag();
            List<Float> values = video == null ? null : video.getAudioTrackValues();
            if (values == null) {
                continue;
            }
            size += values.size();
        }

        // The clip span in pixels runs from half a screen to the right edge of the last clip.
        // Example: last right edge at 540 + 600 on a 1080 px screen gives 600.
        int allWidth = 0;
        if (soundRects.size() > 0) {
            allWidth = (int) (soundRects.get(soundRects.size() - 1).right - screenWidth / 2);
        }
        UiLogger.logLink("###################### getAudioTrackValues allWidth:" + allWidth + ",mAiRects size:" + soundRects.size());
        float offset = 0f;
        // Pixels per gain value; 600 px for 300 values gives 2 px per bar. It stays 0 when there
        // are no values or no clips, and then every bar lands at the start with zero width.
        if (size != 0 && allWidth != 0)
            offset = (allWidth * 1.0f) / size;
        // 1. gain bars
        waveformPaint.setStrokeWidth(offset * 2 / 3);
        // Each bar is two thirds of the step wide, leaving a gap between bars.
        for (Scene scene : listener.getSceneList()) {
            VideoOb video = (VideoOb) scene.firstMediaObject().getTag();
            List<Float> values = video == null ? null : video.getAudioTrackValues();
            if (values == null) {
                continue;
            }
            for (int i = 0; i < values.size(); i++) {
                Float gain = values.get(i);
                // A null gain still moves the position forward so later bars stay in line with
                // their times.
                if (gain == null) {
                    start += offset;
                    UiLogger.logLink("drawGains null " + i);
                    continue;
                }
                float ss = scale * gain;
                canvas.drawLine(start, height, start, height - ss, waveformPaint);
                start += offset;
            }
        }


        // Corners use LINE as the radius, or 8 when handles are hidden. top leaves LINE of room at
        // the bottom for the selected border.
        int radius = LINE;
        int top = getHeight() - LINE;
        int bottom = getHeight();
        if (hideHandle) {
            radius = 8;
        }
        // 2. hidden clips, widened towards neighbouring hidden clips
            for (int i = 0; i < soundInfos.size(); i++) {
                // Hidden clips are widened by 2 × LINE toward a neighbouring hidden clip, which
                // narrows the gap between them. The right side grows when the next clip is
                // hidden, the left side when the previous clip is hidden.
                if (soundInfos.get(i).getMode() == 0) {
                    // onLayout draws each clip 6 px short of its end, so neighbouring clips have a
                    // 6 px gap. With LINE at 3 px, widening both sides by 2 × LINE closes that gap
                    // between two hidden clips.
                    RectF rectF = soundRects.get(i);
                    if (i + 1 < soundInfos.size()) {
                        if (soundInfos.get(i + 1).getMode() == 0) {
                            if (i - 1 >= 0) {
                                if (soundInfos.get(i - 1).getMode() == 0) {
                                    drawRect.set(rectF.left - 2 * LINE, 0, rectF.right + 2 * LINE, bottom);
                                } else {
                                    drawRect.set(rectF.left, 0, rectF.right + 2 * LINE, bottom);
                                }
                            } else {
                                drawRect.set(rectF.left, 0, rectF.right + 2 * LINE, bottom);
                            }
                        } else {
                            if (i - 1 >= 0 && soundInfos.get(i - 1).getMode() == 0) {
                                drawRect.set(rectF.left - 2 * LINE, 0, rectF.right, bottom);
                            } else {
                                drawRect.set(rectF.left, 0, rectF.right, bottom);
                            }
                        }
                    } else {

                        if (i - 1 >= 0) {
                            if (soundInfos.get(i - 1).getMode() == 0) {
                                drawRect.set(rectF.left - 2 * LINE, 0, rectF.right, bottom);
                            } else {
                                drawRect.set(rectF.left, 0, rectF.right, bottom);
                            }
                        } else {
                            drawRect.set(rectF.left, 0, rectF.right, bottom);
                        }
                    }
                    // The fill uses the widened rectangle, while the border always uses the clip's
                    // own box grown by LINE on each side.
                    canvas.drawRoundRect(drawRect, radius, radius, hideItemPaint);
                    drawRect.set(rectF.left - LINE, 0, rectF.right + LINE, bottom);
                    canvas.drawRoundRect(drawRect, radius, radius, borderPaint);
                }
            }

        // Shown clips (mode 1) are drawn after hidden ones, so where they meet the shown fill
        // covers the hidden border. The fill has square corners and the border has rounded ones.
        for (int i = 0; i < soundInfos.size(); i++) {
            if (soundInfos.get(i).getMode() == 1) {
                RectF rectF = soundRects.get(i);
                drawRect.set(rectF.left - LINE, 0, rectF.right + LINE, bottom);
                canvas.drawRoundRect(drawRect, 0, 0, showItemPaint);
                canvas.drawRoundRect(drawRect, radius, radius, borderPaint);
            }
        }

        // 3. volume level line
        float start1 = screenWidth / 2;
        // Example with height 100 and thinLineWidth 3: level 40 gives y = 100 - 40 - 3 = 57, while
        // level 80 takes the branch below and gives 100 - (80 - 3) = 23. The line sits a
        // line-width above the level point at 50 and below, and a line-width under it above 50.
        float heightTmp = height - aiVolumeLevel / 100f * height - thinLineWidth;
        if (aiVolumeLevel > 50) {
            heightTmp = height - ((aiVolumeLevel / 100f * height) - thinLineWidth);
        }
        // Runs from half a screen to the right edge of the last clip, so it is not drawn when
        // there are no clips.
        if (soundRects.size() > 0) {
            canvas.drawLine(start1, heightTmp, soundRects.get(soundRects.size() - 1).right, heightTmp, endLinePaint);
        }


        // The flags are cleared on every draw and set again only for handles drawn in this frame.
        // detectDragMode reads them and the handle rectangles from the last frame drawn.
        showLeftTrim = false;
        showRightTrim = false;

        UiLogger.logLink("###################### getAudioTrackValues mIndex:" + selectedIndex + ",mAiRects size:" + soundRects.size() + ",mIsHideHandle:" + hideHandle);
        // The selected border is drawn only for a valid clip index and only when isTrimAllowed.
        if (selectedIndex >= 0 && selectedIndex < soundRects.size() && isTrimAllowed()) {
            RectF rectF = soundRects.get(selectedIndex);
            selectedRect.set(rectF.left - LINE, LINE, rectF.right + LINE, top);
            canvas.drawRoundRect(selectedRect, radius, radius, selectedBorderPaint);

            // No handles for the ending clip, which is the last clip when an ending exists.
            if (!hideHandle && (!hasEnding() || selectedIndex < soundRects.size() - 1)) {
                // leftTrimRect is set even when the left handle is not drawn. Its top and bottom
                // are also used for the right handle.
                float vH = rectF.left - stretchLeftBitmap.getWidth();
                leftTrimRect.set(vH, 0 + LINE / 2, rectF.left, getHeight() - LINE / 2);
                boolean needTips = false;
                // A left handle appears only when the previous clip has the same name, which the
                // code treats as the same scene, because applyTrimDrag only moves a border shared
                // with such a clip.
                if (selectedIndex != 0 && soundInfos.get(selectedIndex).getName().equals(soundInfos.get(selectedIndex - 1).getName())) {
                    leftTrimRect.set(vH, 0 + LINE / 2, rectF.left, getHeight() - LINE / 2);
                    canvas.drawBitmap(stretchLeftBitmap, null, leftTrimRect, null);
                    needTips = true;
                    showLeftTrim = true;
                }

                // The right handle needs a next clip of the same name; when it is not drawn,
                // rightTrimRect keeps whatever it held before.
                if (selectedIndex != (soundRects.size() - 1)) {
                    if (selectedIndex + 1 < soundRects.size()) {
                        if (soundInfos.get(selectedIndex).getName().equals(soundInfos.get(selectedIndex + 1).getName())) {
                            float vR = rectF.right;
                            rightTrimRect.set(vR, leftTrimRect.top, stretchRightBitmap.getWidth() + vR, leftTrimRect.bottom);
                            canvas.drawBitmap(stretchRightBitmap, null, rightTrimRect, null);
                            needTips = true;
                            showRightTrim = true;
                        }
                    }
                }
                // Passes both handle rectangles so the listener can place a tip whenever at least
                // one handle was drawn.
                if (needTips) {
                    listener.onTrimTipsShow(leftTrimRect, rightTrimRect);
                }
            }
        }
    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        int count = getChildCount();
        // Children start half a screen in, and while the left handle is dragged they shift by
        // dragOffset.
        int left = screenWidth / 2;
        if (dragMode == 1) {
            left = Math.round(left + dragOffset);
        }

        try {
            if (null != soundRects) {
                float vLeft = screenWidth / 2;
                // Pixels per 100 time units, so x = start / 100 × radioSound = start / 1000 ×
                // itemSize / zoomTime, the same ms-to-pixel mapping the position lookups use.
                // Example: itemSize 100 and zoomTime 1 give 10, so a clip starting at 2000 sits
                // 200 px after its scene's origin.
                float radioSound = (ScreenConfig.itemSize * 0.1f / ScreenConfig.zoomTime);

                int count1 = 0;
                float sum = 0;
                Iterator<Map.Entry<Integer, ArrayList<SoundInfo>>> iterator = clipsByScene.entrySet().iterator();
                while (iterator.hasNext()) {
                    Map.Entry<Integer, ArrayList<SoundInfo>> entry = iterator.next();
                    ArrayList<SoundInfo> infos = entry.getValue();
                    for (int i = 0; i < infos.size(); i++) {
                        // count1 is the number of clips in earlier map entries, so i + count1 is
                        // this clip's index in soundInfos. This works because the LinkedHashMap
                        // keeps insertion order and setSceneList added entries and clips in the
                        // same order.
                        int index1 = i + count1;
                        UiLogger.logLink("################### start\uff1a" + soundInfos.get(index1).getStart() + ", end:" + soundInfos.get(index1).getEnd());
                        float zultLeft = soundInfos.get(index1).getStart() / 100f * radioSound + vLeft;
                        float zultRight = soundInfos.get(index1).getEnd() / 100f * radioSound + vLeft;
                        // The box ends 6 px before the clip's end position; adding the 6 back
                        // after the scene makes the next scene's clips start at this scene's last
                        // end position.
                        sum = zultRight - 6;
                        soundRects.get(index1).set(zultLeft, 0, sum, itemHeight);

                        if (i == infos.size() - 1) {
                            count1 += infos.size();
                        }
                    }
                    vLeft = sum + 6;
                }

                // children are clipped to the end of the last clip
                for (int i = 0; i < count; i++) {
                    // Example: with the clips ending at vLeft 900, a child placed at 500 with
                    // width 600 is cut to end at 900, and every later child starts at 900 with
                    // zero width.
                    View v = getChildAt(i);
                    int right = left + v.getMeasuredWidth();
                    int trueRight = right;
                    if (right > vLeft) {
                        trueRight = (int) vLeft;
                    }
                    v.layout(left, 0, trueRight, itemHeight);
                    itemRects.get(i).set(left, 0, trueRight, itemHeight);
                    if (right > vLeft) {
                        left = (int) vLeft;
                    } else {
                        left = trueRight;
                    }
                }
            }
        } catch (Exception e) {
            // When a layout step throws, rectangles not yet reached keep their old bounds.
            e.printStackTrace();
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Width is the sum of the children plus a full screen width, giving half a screen of
        // padding at each end; height is the tallest child and becomes itemHeight.
        int count = getChildCount();
        int width = 0;
        int height = 0;
        for (int i = 0; i < count; i++) {
            View v = getChildAt(i);
            measureChild(v, widthMeasureSpec, heightMeasureSpec);
            int w = v.getMeasuredWidth();
            int h = v.getMeasuredHeight();
            width += w;
            height = Math.max(height, h);
        }
        width += screenWidth;
        itemHeight = height;
        // During a left-handle drag the width grows by dragOffset and endOffset, and during a
        // right-handle drag by pendingEndShift, so the strip keeps room for the moved border.
        if (dragMode == 1) {
            width = (int) ((int) (width + dragOffset) + endOffset);
        } else if (dragMode == 2) {
            width += pendingEndShift;
        }
        setMeasuredDimension(width, height);
    }

    public boolean zooming = false;


    /**
     * Total distance scrolled by the sort auto-scroll (message 32), compared with downX in
     * updateSortOrder.
     */
    public float scrollDistance = 0;
    public int downIndex = 0;
    public boolean muted = false;
    public Handler scrollHandler;

    /**
     * Touch-down time, also reused as the start of the centre lock: onTouchMove resets it when the
     * lock begins and releases the lock after 2000 ms.
     */
    public long downTime = 0;
    /**
     * Set in detectDragMode. applyTrimDrag only holds dragOffset back at lastOffset while this is
     * false and endOffset is positive.
     */
    public boolean trimTouched = false;
    public float lastOffset = 0;
    public float edgeScrollSpeed = 0;
    public boolean autoScrolling = false;
    public float endOffset = 0;
    public int pendingEndShift = 0;
    public int scrollStartX = 0;
    public float moveDeltaX = 0;
    public float rawDownX = 0;
    public boolean deselectOnUp = false;
    public boolean moved = false;
    public boolean editSaved = false;
    public float lastRawX = 0;
    /**
     * Distance from the finger to the handle's inner edge at touch-down, so rawX minus this is
     * where that edge sits while dragging.
     */
    public float grabOffset = 0;
    /**
     * True while a dragged handle is snapped to the screen centre.
     */
    public boolean centerLocked = false;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touches are refused while zooming, with no listener, in base mode, or while a menu other
        // than mode 11 is shown.
        if (zooming || null == listener)
            return false;
        if ((null != listener) && ((listener.isShowMenu() && (listener.getMode() != 11)))) {
            return false;
        }
        if ((baseMode) || (hideHandle && (listener.isShowMenu() && (listener.getMode() != 11)))) {
            return false;
        }
        if (isMenuMode()) {
            // Only the gesture detector sees menu-mode touches. Returning false on ACTION_DOWN
            // means the rest of the gesture does not come back here, so selection happens in
            // onDown.
            gestureDetector.onTouchEvent(event);
            return false;
        } else {
            int action = event.getAction();
            int pointerCount = event.getPointerCount();

            // With sort bitmaps present, actionUp runs here for any ACTION_UP or for a cancel with
            // more than one pointer, ahead of the switch below.
            if (pointerCount > 1 && action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP) {
                if (sortBitmaps.size() > 0) {
                    actionUp();
                }

            }

            if (pointerCount == 1) {
                switch (action) {
                    case MotionEvent.ACTION_DOWN:
                        beginTouch(event);
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // True means the gesture went to the scroll container; false is returned
                        // without calling the detector.
                        if (onTouchMove(event)) {
                            return false;
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        cancelLongPress();
                        actionUp();
                        performClick();
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        cancelLongPress();
                        actionUp();
                        performClick();
                        break;
                }
                // MyGestureDetector.onDown returns true, so ACTION_DOWN is consumed and later
                // moves reach onTouchMove.
                return gestureDetector.onTouchEvent(event);

            }

            return false;
        }
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    @Override
    public boolean onGetPosition(int position, boolean follower) {
        int startTime = 0;
        for (VolumeNailLineItem item : items) {
            // Each item's return value is added to a running start time, which the next item
            // receives as its start. The method itself always returns false.
            startTime += item.setPosition(position, startTime);
        }
        return false;
    }

    @Override
    public void onPlayerCompletion() {

    }

    public void onPlayerPrepared() {

    }

    @Override
    public void sortEnd() {
        // Clears zooming, and when a sort was running it shows every item again, drops the sort
        // bitmaps and ends the drag mode.
        zooming = false;
        if (sortBitmaps.size() > 0) {
            for (int i = 0; i < items.size(); i++) {
                items.get(i).setVisibility(View.VISIBLE);
            }
            sortBitmaps.clear();
            dragMode = 0;
        }
    }

    public final void clampTransitions() {
        List<Scene> scenes = listener.getSceneList();
        if (selectedIndex < 0 || selectedIndex >= soundInfos.size()) return;
        // The clip's name, parsed as a number, is its 1-based scene number.
        int sceneIndex = SafeParser.toInt(soundInfos.get(selectedIndex).getName()) - 1;
        if (sceneIndex < 0 || sceneIndex >= scenes.size()) return;
        Scene scene = scenes.get(sceneIndex);
        // A scene shorter than 0.2 loses its transition and the previous scene's transition.
        // Otherwise each of those transitions that is longer than half the scene is cut to half;
        // example: a 3000 ms scene caps a 2000 ms transition at 1500.
        if (scene.getDuration() < 0.2f) {
            scene.setTransition(null);
            if (sceneIndex > 0) {
                scenes.get(sceneIndex - 1).setTransition(null);
            }
        } else {
            TransitionObject transition = scene.getTransition();
            if (transition != null && !transition.isEmpty() && transition.getDuration() > scene.getDurationMillis() / 2) {
                transition.setDuration(scene.getDurationMillis() / 2);
            }
            if (sceneIndex > 0) {
                transition = scenes.get(sceneIndex - 1).getTransition();
                if (transition != null && !transition.isEmpty() && transition.getDuration() > scene.getDurationMillis() / 2) {
                    transition.setDuration(scene.getDurationMillis() / 2);
                }
            }
        }
    }

    public ArrayList<Bitmap> sortBitmaps = new ArrayList<>();
    public int dragMode = 0;// 0 none, 1 left trim handle, 2 right trim handle
    /**
     * Pixels the handle has moved since touch-down, including the amounts added by auto-scroll.
     * onMeasure and onLayout shift by it during a left-handle drag.
     */
    public float dragOffset = 0;
    /**
     * downX is also used by updateSortOrder as a moving threshold, one itemSize further each time
     * an entry is swapped.
     */
    public float downX, downY;

    public final void updateSortOrder() {
        // move the dragged entry one slot once the scroll passes a full item width
        if (scrollDistance > downX && selectedIndex < sortBitmaps.size() - 1) {
            // Example with itemSize 100: downX 50 and scrollDistance 60 swap the entry forward and
            // raise downX to 150, so the next swap needs another full item of scroll.
            Collections.swap(sortBitmaps, selectedIndex, selectedIndex + 1);
            selectedIndex = selectedIndex + 1;
            downX = downX + ScreenConfig.itemSize;
        } else if (scrollDistance < downX && selectedIndex > 0) {
            Collections.swap(sortBitmaps, selectedIndex, selectedIndex - 1);
            selectedIndex = selectedIndex - 1;
            downX = downX - ScreenConfig.itemSize;
        }
    }

    public final void vibrate() {
        try {
            // A 10 ms pulse, using VibrationEffect from API 26. autoScrolling is cleared on every
            // path that does not throw, even without a vibrator.
            Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
            if (vibrator == null) {
                autoScrolling = false;
                return;
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                vibrator.vibrate(VibrationEffect.createOneShot(10, VibrationEffect.DEFAULT_AMPLITUDE));
            } else {
                vibrator.vibrate(10);
            }
            autoScrolling = false;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public final void beginTouch(MotionEvent event) {
        // Resets every per-gesture value and saves the scroll position that the auto-scroll math
        // starts from. detectDragMode runs last because it reads downX, downY and the selection.
        dragMode = 0;
        downX = event.getX();
        downY = event.getY();
        downIndex = selectedIndex;
        endOffset = 0;
        downTime = System.currentTimeMillis();
        deselectOnUp = false;
        moved = false;
        scrollStartX = listener.getScroll().getScrollX();
        dragOffset = 0;
        moveDeltaX = 0;
        autoScrolling = false;
        rawDownX = event.getRawX();
        editSaved = false;
        pendingEndShift = 0;
        lastOffset = 0;
        lastRawX = event.getRawX();
        centerLocked = false;
        detectDragMode();
    }

    public final boolean onTouchMove(MotionEvent event) {
        if (dragMode == 1 || dragMode == 2) {
            // auto scroll when the finger is near the screen edges
            if (event.getRawX() > screenWidth / 5f * 4f) {
                // Speed grows from 0 at four fifths of the screen to 1 at the right edge, and goes
                // from 0 to -1 across the first fifth. Example on a 1000 px screen: rawX 900 gives
                // (900 - 800) / 200 = 0.5, and rawX 100 gives 100 / 200 - 1 = -0.5.
                edgeScrollSpeed = (event.getRawX() - screenWidth / 5f * 4f) / (screenWidth / 5f);

            } else if (event.getRawX() < screenWidth / 5f) {
                edgeScrollSpeed = event.getRawX() / (screenWidth / 5f) - 1f;
            } else {
                edgeScrollSpeed = 0f;
            }
            moveDeltaX = event.getRawX() - rawDownX;
            if (!moved && Math.abs(event.getX() - downX) > 10) {
                moved = true;
            }
            // No auto-scroll until the finger has moved more than 10 px from the down point.
            if (!moved) {
                edgeScrollSpeed = 0f;
            }
            float currentRawX = event.getRawX();
            float touchX = currentRawX - grabOffset;
            float delta = 0f;
            if (centerLocked) {
                if (System.currentTimeMillis() - downTime > 2000 || Math.abs(touchX - screenWidth / 2f) > 30) {
                    centerLocked = false;
                    downTime = 0;
                }
            }
            // snap the handle to the screen centre
            if (centerLocked || (Math.abs(lastRawX - screenWidth / 2f) > 30 && Math.abs(touchX - screenWidth / 2f) < 30)) {
                // When the handle edge enters a 30 px band around the centre from outside it,
                // delta pulls it exactly onto the centre with one vibration. The lock lasts until
                // the edge leaves the band or 2000 ms pass.
                delta = screenWidth / 2f - touchX;
                edgeScrollSpeed = 0f;
                if (!centerLocked) {
                    downTime = System.currentTimeMillis();
                    vibrate();
                }
                centerLocked = true;
            }
            lastRawX = touchX;
            // While the finger is near an edge, message 31 drives the drag at intervals instead of
            // the finger position; otherwise dragOffset follows the finger plus any centre
            // correction.
            if (edgeScrollSpeed != 0f) {
                if (!autoScrolling) {
                    autoScrolling = true;
                    scrollHandler.removeMessages(31);
                    scrollHandler.sendEmptyMessage(31);
                }
            } else {
                dragOffset = event.getX() - downX + delta;
                autoScrolling = false;
                applyTrimDrag();
            }
            return false;
        }

        // With no handle grabbed, a move over 10 px in either axis or a hold over 600 ms hands the
        // gesture to the scroll container.
        if ((dragMode != 3) && dragMode == 0) {
            if (Math.abs(event.getX() - downX) > 10 || Math.abs(event.getY() - downY) > 10 || System.currentTimeMillis() - downTime > 600) {
                listener.getScroll().setIntercept(true);
                return true;
            }
        }
        return false;
    }

    public final void applyTrimDrag() {
        // Only a valid selected clip can be trimmed; each call recomputes both border times from
        // the gesture's total dragOffset.
        if (selectedIndex < 0 || selectedIndex >= soundRects.size()) return;
        int mIndex = selectedIndex;
        int level = soundInfos.get(mIndex).getLevel();
        int sceneIndex = SafeParser.toInt(soundInfos.get(mIndex).getName()) - 1;
        // The edit step is recorded at most once per gesture, because editSaved is cleared only in
        // beginTouch. No step is recorded for a left drag on a level 0 clip, or for a right drag
        // when the clip's level equals that scene's last list position.
        if ((level == 0 && dragMode == 1) || (level == (clipsByScene.get(sceneIndex).size() - 1) && dragMode == 2)) {
        } else {
            // notifySaveStep(true) records at most one edit step per gesture.
            notifySaveStep(true);
        }
        // When endOffset is positive and trimTouched is false, dragOffset is held at lastOffset
        // until it grows past it in size.
        if (endOffset > 0 && !trimTouched) {
            if (Math.abs(dragOffset) < Math.abs(lastOffset)) {
                dragOffset = lastOffset;
            } else {
                trimTouched = true;
            }
        }
        float pxu = EditorUtils.secondsToMillis(ScreenConfig.zoomTime);
        // Converts pixels to time: pxu is the ms shown by one item width. Example: itemSize 100 px
        // and zoomTime 1 s give 1000, so a 25 px drag is 250 ms.
        float delta = dragOffset / ScreenConfig.itemSize * pxu;

        // detectDragMode sets selectedSoundInfo, so with none set no border moves, though the save
        // step above may already have run.
        if (selectedSoundInfo == null) return;
        if (dragMode == 1) {
            // left handle: moves the border with the previous clip of the same scene
            if (mIndex - 1 >= 0 && soundInfos.get(mIndex).getName().equals(soundInfos.get(mIndex - 1).getName())) {

                // The bases are taken only on the first step of a drag in this direction; actionUp
                // resets lastDragMode to 0.
                if (lastDragMode != dragMode) {
                    startTimeBase = soundInfos.get(selectedIndex).getStart();
                    boundEnd = soundInfos.get(selectedIndex - 1).getEnd();
                }
                lastDragMode = dragMode;
                int operStartTmp = soundInfos.get(selectedIndex - 1).getStart();
                int operEndTmp = soundInfos.get(selectedIndex).getEnd();

                int timeTmp = startTimeBase + (int) delta;
                int operEndTimeTmp = boundEnd + (int) delta;

                // Example: previous clip 0–1000, this clip 1000–3000, so both bases are 1000. A
                // delta of 250 makes this clip start at 1250 and the previous one end there. A
                // delta of -1200 gives -200, not above the previous start of 0, so both land on 0:
                // the previous clip shrinks to zero length and auto-scroll stops.
                if (delta < 0) {
                    if (operStartTmp >= timeTmp) {
                        autoScrolling = false;
                        operEndTmp = operStartTmp;

                    } else {
                        operStartTmp = timeTmp;
                        operEndTmp = operEndTimeTmp;
                    }
                } else if (delta > 0) {
                    // Moving right is limited by this clip's end: once the border reaches it, this
                    // clip has zero length.
                    if (operEndTmp <= operEndTimeTmp) {
                        autoScrolling = false;
                        operStartTmp = operEndTmp;
                    } else {
                        operStartTmp = timeTmp;
                        operEndTmp = operEndTimeTmp;

                    }
                } else {
                    operStartTmp = timeTmp;
                    operEndTmp = operEndTimeTmp;
                }
                dragIndex = selectedIndex;
                pairIndex = selectedIndex - 1;
                soundInfos.get(dragIndex).setStart(operStartTmp);
                soundInfos.get(pairIndex).setEnd(operEndTmp);
                System.out.println("################### oper change start\uff1a" + soundInfos.get(selectedIndex).getStart() / 1000000f + ", oper end:" + soundInfos.get(selectedIndex - 1).getEnd() / 1000000f);

                // Writes both changed clips back into their scene's clip list at their level
                // positions, stores the VideoOb on the media object again, and pushes the scene
                // list to the listener.
                int index = SafeParser.toInt(soundInfos.get(selectedIndex).getName()) - 1;
                MediaObject media = scenes.get(index).firstMediaObject();
                VideoOb video = (VideoOb) media.getTag();
                video.getmAiClipObjs().set(soundInfos.get(selectedIndex).getLevel(), soundInfos.get(selectedIndex));
                video.getmAiClipObjs().set(soundInfos.get(selectedIndex - 1).getLevel(), soundInfos.get(selectedIndex - 1));
                media.setTag(video);

                listener.setSceneList(scenes,false);

            }
        } else if (dragMode == 2) {
            // right handle: moves the border with the next clip of the same scene
            if (mIndex + 1 < soundInfos.size() && soundInfos.get(mIndex).getName().equals(soundInfos.get(mIndex + 1).getName())) {

                if (lastDragMode != dragMode) {
                    startTimeBase = soundInfos.get(selectedIndex).getEnd();
                    boundEnd = soundInfos.get(selectedIndex + 1).getStart();
                }
                lastDragMode = dragMode;
                int operStartTmp = soundInfos.get(selectedIndex).getStart();
                int operEndTmp = soundInfos.get(selectedIndex + 1).getEnd();

                int timeTmp = startTimeBase + (int) delta;
                int operEndTimeTmp = boundEnd + (int) delta;
                // Here operStartTmp begins as this clip's start and operEndTmp as the next clip's
                // end. Moving left past this clip's start collapses it to zero length, and moving
                // right past the next clip's end collapses the next clip. In both cases both
                // values become that limit.
                if (delta < 0) {
                    UiLogger.logLink("###################1 oper change start time < 0 :" + delta + ",minStart:" + operStartTmp + ",op startTime:" + timeTmp);

                    if (operStartTmp >= timeTmp) {
                        autoScrolling = false;
                        operEndTmp = operStartTmp;
                    } else {
                        operStartTmp = timeTmp;
                        operEndTmp = operEndTimeTmp;
                    }
                } else if (delta > 0) {
                    UiLogger.logLink("###################1 oper change start time > 0 :" + delta + ",maxEnd:" + operEndTmp + ",op endTime:" + operEndTimeTmp);
                    if (operEndTmp <= operEndTimeTmp) {
                        autoScrolling = false;
                        operStartTmp = operEndTmp;
                    } else {
                        operStartTmp = timeTmp;
                        operEndTmp = operEndTimeTmp;
                    }
                } else {
                    operStartTmp = timeTmp;
                    operEndTmp = operEndTimeTmp;
                }
                UiLogger.logLink("###################1 oper change over operStartTmp:" + operStartTmp + ",operEndTmp:" + operEndTmp);

                dragIndex = selectedIndex;
                pairIndex = selectedIndex + 1;
                // This clip's end and the next clip's start both take the new border time, so the
                // two clips stay touching.
                soundInfos.get(dragIndex).setEnd(operStartTmp);
                soundInfos.get(pairIndex).setStart(operEndTmp);
                UiLogger.logLink("################### oper change start\uff1a" + soundInfos.get(selectedIndex).getEnd() / 1000000f + ", oper end:" + soundInfos.get(selectedIndex + 1).getStart() / 1000000f + ",mScenes:" + scenes.size());

                int index = SafeParser.toInt(soundInfos.get(selectedIndex).getName()) - 1;

                MediaObject media = scenes.get(index).firstMediaObject();
                VideoOb video = (VideoOb) media.getTag();
                video.getmAiClipObjs().set(soundInfos.get(selectedIndex).getLevel(), soundInfos.get(selectedIndex));
                video.getmAiClipObjs().set(soundInfos.get(selectedIndex + 1).getLevel(), soundInfos.get(selectedIndex + 1));
                media.setTag(video);

                listener.setSceneList(scenes,false);

            }
        }
        if (autoScrolling) {
            // Scrolls the container so the handle stays under the finger. Example: scrollStartX
            // 400, dragOffset 300 and 100 px of finger movement scroll to 600.
            int scrollDistance = (int) (scrollStartX + dragOffset - moveDeltaX);
            listener.getScroll().appScrollTo(scrollDistance, false);
        }
        // refresh(false) re-lays out, so onLayout rebuilds the clip rectangles from the new times.
        refresh(false);
    }




    public void actionUp() {
        pendingEndShift = 0;
        autoScrolling = false;
        // Clearing lastDragMode makes the next drag take new bases in applyTrimDrag.
        lastDragMode = 0;

        if (dragMode != 0) {
            if (dragMode == 1) {
                // Both handle modes end the same way: transitions are clamped, a clip reduced to
                // 100 or less is merged away, the view refreshes, and the listener is asked to
                // save a draft.
                clampTransitions();
                dragMode = 0;
                if (dragIndex >= 0) {
                    UiLogger.logLink("###################### 1:" + soundInfos.get(selectedIndex).getStart() + "," + soundInfos.get(selectedIndex).getEnd());
                    UiLogger.logLink("###################### 2:" + soundInfos.get(pairIndex).getStart() + "," + soundInfos.get(pairIndex).getEnd());

                    // a clip shorter than 100 is merged into its neighbour
                    if (soundInfos.get(selectedIndex).getEnd() - soundInfos.get(selectedIndex).getStart() <= 100) {
                        // The dragged clip is checked first. Example: left drag leaving this clip
                        // at 1250–1300 (50) removes it and gives its time to the previous clip; if
                        // it is longer, the neighbour is checked instead.
                        mergeAiClips(selectedIndex, pairIndex);
                    } else if (soundInfos.get(pairIndex).getEnd() - soundInfos.get(pairIndex).getStart() <= 100) {
                        mergeAiClips(pairIndex, selectedIndex);
                    }
                }
                dragIndex = -1;
                pairIndex = -1;
                refresh(false);
                listener.onSaveDraft(1);
            }else if (dragMode == 2) {
                clampTransitions();
                dragMode = 0;
                if (dragIndex >= 0) {
                    UiLogger.logLink("###################### 1:" + soundInfos.get(selectedIndex).getStart() + "," + soundInfos.get(selectedIndex).getEnd());
                    UiLogger.logLink("###################### 2:" + soundInfos.get(pairIndex).getStart() + "," + soundInfos.get(pairIndex).getEnd());
                    if (soundInfos.get(selectedIndex).getEnd() - soundInfos.get(selectedIndex).getStart() <= 100) {
                        mergeAiClips(selectedIndex, pairIndex);
                    } else if (soundInfos.get(pairIndex).getEnd() - soundInfos.get(pairIndex).getStart() <= 100) {
                        mergeAiClips(pairIndex, selectedIndex);
                    }
                }

                dragIndex = -1;
                pairIndex = -1;
                refresh(false);
                listener.onSaveDraft(1);

            }

        }

        dragOffset = 0;

        // Clears the selection and reports -1 to the listener when the gesture was marked to
        // deselect.
        if (deselectOnUp) {
            selectedIndex = -1;
            deselectOnUp = false;
            listener.onScene(-1);
        }

        endOffset = 0;

    }

    public final void notifySaveStep(boolean save) {
        // The edit step is sent once per gesture, since editSaved is cleared only in beginTouch.
        // The sort step is sent on every call.
        if (save) {
            if (!editSaved) {
                editSaved = true;
                listener.onSaveMediaStep(context.getString(R.string.index_txt_edit), 1);
            }
        } else {
            listener.onSaveMediaStep(context.getString(R.string.index_txt_sort), 36);
        }
    }

    public final void detectDragMode() {
        // Runs on touch-down using the handle rectangles and show flags from the last frame drawn.
        if (selectedIndex == -1 || selectedIndex > soundRects.size()-1) {
            return;
        }
        // the ending clip has no trim handles
        if (hasEnding() && selectedIndex >= (soundRects.size() - 1)) {

        } else {
            trimTouched = true;
            boolean detectedLeft = false;
            boolean detectedRight = false;
            // A clip wider than seven handle widths gets a larger hit area around each drawn
            // handle: within 1.5 handle widths of its centre horizontally, between its top and
            // bottom. Example: a 30 px handle on a clip over 210 px accepts touches within 45 px
            // of its centre. Narrower clips need a hit inside a handle rectangle. The left handle
            // is checked first.
            float lvw = soundRects.get(selectedIndex).width();
            if (lvw > (leftTrimRect.width() * 7f)) {
                float width = leftTrimRect.width() * 1.5f;
                if ((Math.abs(leftTrimRect.centerX() - downX) < width)
                        && (downY > leftTrimRect.top && downY < leftTrimRect.bottom)
                            &&  (showLeftTrim))
                {
                    detectedLeft = true;
                }
                else if ((Math.abs(rightTrimRect.centerX() - downX) < rightTrimRect.width() * 1.5f)
                        && (downY > rightTrimRect.top && downY < rightTrimRect.bottom)
                            && (showRightTrim)) {
                    detectedRight = true;
                }

            }else {
                if (leftTrimRect.contains((int) downX, (int) (downY))) {
                    detectedLeft = true;
                }else if (rightTrimRect.contains((int) downX, (int) (downY))) {
                    detectedRight = true;
                }
            }
            if (detectedLeft) {
                dragMode = 1;
                // grabOffset is measured from the finger to the handle edge that touches the clip,
                // so dragging places that edge where the finger is minus this gap.
                grabOffset = downX - leftTrimRect.right;
            } else if (detectedRight) {
                dragMode = 2;
                grabOffset = downX - rightTrimRect.left;
            }
            // The selected clip is recorded and its start time requested even when no handle was
            // hit.
            selectedSoundInfo = soundInfos.get(selectedIndex);
            listener.getIndexStartTime(selectedIndex);
        }

        // A handle grab starts the long-press state for the item selected at touch-down and gives
        // haptic feedback.
        if (dragMode == 1 || dragMode == 2) {
            listener.onLongBegin(downIndex);
            vibrate();
        }
    }

    private final Handler.Callback callback = new Handler.Callback() {
        @Override
        public boolean handleMessage(@NonNull Message message) {
            // Message 31 drives trim auto-scroll and message 32 drives sort auto-scroll; each
            // re-queues itself every 30 ms while autoScrolling stays true.
            if (message.what == 31) {
                if (autoScrolling) {
                    if (edgeScrollSpeed != 0) {
                        // Each message adds up to 70 px of drag at full edge speed. It is
                        // re-queued every 30 ms while autoScrolling stays true.
                        dragOffset += edgeScrollSpeed * 70;
                        // Example: speed 0.5 adds 35 px of drag per message, about 1170 px per
                        // second.
                        applyTrimDrag();
                        scrollHandler.removeMessages(31);
                        scrollHandler.sendEmptyMessageDelayed(31, 30);
                    } else {
                        autoScrolling = false;
                    }
                }
            } else if (message.what == 32) {
                if (autoScrolling) {
                    // Sort scrolling moves a third as fast: speed 0.5 scrolls about 11.7 px per
                    // message and adds the same amount to scrollDistance before the order check.
                    float distance = edgeScrollSpeed * 70 / 3f;
                    listener.getScroll().appScrollTo((int) (listener.getScroll().getScrollX() + distance), true);
                    scrollDistance += distance;
                    updateSortOrder();

                    invalidate();
                    scrollHandler.removeMessages(32);
                    scrollHandler.sendEmptyMessageDelayed(32, 30);
                }
            }
            return false;
        }
    };

    /**
     * Removes the clip at opertRight and gives its time range to the clip at opertLeft; both must
     * be adjacent clips of the same scene. Any exception is dropped and leaves the lists as far as
     * the method got.
     */
    public final void mergeAiClips(int opertRight, int opertLeft) {
        try {
            int index = SafeParser.toInt(soundInfos.get(opertLeft).getName()) - 1;
            MediaObject media = scenes.get(index).firstMediaObject();
            VideoOb video = (VideoOb) media.getTag();
            ArrayList<SoundInfo> infos = video.getmAiClipObjs();
            int rightPos = soundInfos.get(opertRight).getLevel();
            int leftPos = soundInfos.get(opertLeft).getLevel();
            UiLogger.logLink("###################### F changeSplit:" + index + ",delIndex:" + opertRight + ",operIndex:" + opertLeft + ",v size:" + video.getAudioTrackValues().size());
            if (infos != null) {
                if ((infos.get(leftPos) != null) && (infos.get(rightPos) != null)) {
                    // When the removed clip comes after the kept one, the kept clip's end takes
                    // the removed end and the selection stays on it. Otherwise its start takes the
                    // removed start, and since the kept clip moves down one place, its new index
                    // equals opertRight.
                    if (opertRight > opertLeft) {
                        infos.get(leftPos).setEnd(infos.get(rightPos).getEnd());
                        selectedIndex = opertLeft;
                    } else {
                        infos.get(leftPos).setStart(infos.get(rightPos).getStart());
                        selectedIndex = opertRight;
                    }
                    // Lowers the level of the removed clip and every later one by 1, so levels
                    // match list positions after the removal. Example: levels 0, 1, 2 with level 1
                    // removed leave 0 and 1.
                    for (int i = rightPos; i < infos.size(); i++) {
                        infos.get(i).setLevel(infos.get(i).getLevel() - 1);
                    }
                    // The same clip is removed from the scene list, soundInfos and soundRects, so
                    // the three stay aligned.
                    infos.remove(rightPos);
                    // Removes the clip from soundInfos and soundRects as well as from its scene
                    // list, so the lists stay aligned.
                    soundInfos.remove(opertRight);
                    soundRects.remove(opertRight);

                    video.setmAiClipObjs(infos);
                    media.setTag(video);
                    listener.setSceneList(scenes, selectedIndex);
                }
            }

        } catch (Exception e) {
        }

    }

    public Bitmap spareBitmap1, spareBitmap2;

    @Override
    public void recycler() {
        // Stops queued scroll messages, unregisters from position updates, and recycles the
        // bitmaps and items. Afterwards scrollHandler and the handle bitmaps are null, and
        // onTouchMove and drawWaveform use them.
        if (scrollHandler != null) {
            scrollHandler.removeCallbacksAndMessages(null);
            scrollHandler = null;
        }
        if (listener != null) {
            listener.unregisterPositionListener(this);
        }
        itemRects.clear();

        soundRects.clear();
        soundInfos.clear();
        if (stretchLeftBitmap != null) {
            stretchLeftBitmap.recycle();
            stretchLeftBitmap = null;
        }
        if (stretchRightBitmap != null) {
            stretchRightBitmap.recycle();
            stretchRightBitmap = null;
        }
        if (spareBitmap1 != null) {
            spareBitmap1.recycle();
            spareBitmap1 = null;
        }
        if (spareBitmap2 != null) {
            spareBitmap2.recycle();
            spareBitmap2 = null;
        }
        for (int i = 0; i < items.size(); i++) {
            items.get(i).recycler();
        }
        items.clear();

    }

    @Override
    public void setListener(OnThumbNailListener listener) {
        // Registers for playback positions as soon as a non-null listener is set.
        this.listener = listener;
        if (listener != null) {
            listener.registerPositionListener(this);
        }
    }

    @Override
    public void startLoadPictureSeek() {
        // The counter stops rising once it reaches 50000, so it cannot overflow.
        if (seekRefreshCount < 50000) {
            seekRefreshCount++;
        }
        startLoadPicture(seekRefreshCount);
    }

    @Override
    public void startLoadPicture(int refreshCount) {

    }

    @Override
    public void startLoadPicture(List<Scene> scenes) {

    }

    @Override
    public void startLoadPicture() {
        startLoadPicture(1);
    }

    @Override
    public void zoomStart() {
        // While zooming is true, onTouchEvent ignores all touches; sortEnd, called from
        // zoomChange, clears it.
        zooming = true;
    }

    @Override
    public void zoomChange() {
        zoomChange(ScreenConfig.zoomTime);
    }

    @Override
    public void zoomChange(float factor) {
        // Ends any sort in progress, re-zooms every item and re-lays out, so clip rectangles
        // follow the new zoomTime.
        sortEnd();
        for (int i = 0; i < items.size(); i++) {
            items.get(i).changeZoom(factor);
        }
        refreshView();
    }


    public SoundInfo getSoundInfo(int oper) {
        // Returns null for an empty list or any index outside it.
        if (soundInfos.size() == 0) return null;
        if (oper < 0 || oper > (soundInfos.size() - 1)) return null;
        return soundInfos.get(oper);
    }

    // index of the clip at the given play position in ms, 0 if none
    public int getSwitchSceneByIndex(int posiCur) {
        int sclickIndex = 0;
        // Converts ms to the same x as onLayout. Example: 2500 ms, itemSize 100, zoomTime 1 and a
        // 1080 px screen give 250 + 540 = 790. The y of 10 lies inside clip rectangles, which
        // start at 0.
        float minX = posiCur / 1000f * (ScreenConfig.itemSize / ScreenConfig.zoomTime) + DisplayUtil.getScreenWidth() / 2;
        float maxX = minX;
        for (int i = 0; i < soundRects.size(); i++) {
            if (soundRects.get(i).contains(maxX, 10)) {
                sclickIndex = i;
                break;
            }
        }
        return sclickIndex;
    }

    // whether a shown clip exists at or after the given play position
    public boolean getIsSwitchSceneByShow(int posiCur) {
        int sclickIndex = 0;
        boolean isShow = false;
        // The extra 12 px makes a position just before a clip's left edge count as that clip. The
        // search starts at that clip, or at 0 when no clip is hit.
        float minX = posiCur / 1000f * (ScreenConfig.itemSize / ScreenConfig.zoomTime) + DisplayUtil.getScreenWidth() / 2 + 12f;
        float maxX = minX;
        for (int i = 0; i < soundRects.size(); i++) {
            if (soundRects.get(i).contains(maxX, 10)) {
                sclickIndex = i;
                break;
            }
        }
        for (int i = sclickIndex; i < soundInfos.size(); i++) {
            // Zero-length clips are skipped, so only a shown clip with some length makes the
            // result true.
            if (soundInfos.get(i).getEnd() - soundInfos.get(i).getStart() > 0) {
                if (soundInfos.get(i).getMode() == 1) {
                    isShow = true;
                    break;
                }

            }
        }
        return isShow;

    }

    // index of the clip at the given play position in ms, -1 if none
    public int getSeekSwitchSceneByIndex(int posiCur) {
        int switchSceneIndex = -1;
        // The same mapping as getSwitchSceneByIndex, but returns -1 instead of 0 when no clip
        // contains the point, so callers can tell "none" from the first clip.
        float minX = posiCur / 1000f * (ScreenConfig.itemSize / ScreenConfig.zoomTime) + (DisplayUtil.getScreenWidth() / 2);
        float maxX = minX;
        UiLogger.logLink("#################### getSeekSwitchSceneByIndex startX:" + minX);

        for (int i = 0; i < soundRects.size(); i++) {
            if (soundRects.get(i).contains(maxX, 10)) {
                switchSceneIndex = i;
                break;
            }

        }
        return switchSceneIndex;
    }

    // total duration of the hidden clips before the given clip
    public int getHideSceneTime(int index, int pose) {
        // Only hidden clips (mode 0) longer than 100 that come before the given clip are counted.
        // A negative index gives 0, and an index equal to the size is moved back to the last clip.
        int clicktime = pose;
        int fixTime = 0;
        int fixhideTime = 0;
        if (index < 0) {
            return 0;
        }
        if (index >= soundInfos.size()) {
            index = index - 1;
        }
        if (pose > 0) {
            int sceneIndex = SafeParser.toInt(soundInfos.get(index).getName()) - 1;

            float offsetTmp = 0;
            for (int i = 0; i < sceneIndex; i++) {
                // Adds up the trimmed lengths of all earlier scenes, multiplied by 1000 to match
                // the clip times they are added to, giving the clip's scene offset on the whole
                // timeline.
                offsetTmp += scenes.get(i).firstMediaObject().getTrimEnd() * 1000f - scenes.get(i).firstMediaObject().getTrimStart() * 1000f;
            }
            int endTime = (int) (offsetTmp + soundInfos.get(index).getEnd());
            fixTime = soundInfos.get(index).getEnd() - soundInfos.get(index).getStart();

            // This equals pose minus the clip's timeline start, plus 100. Example: scene offset
            // 5000, clip start 1000 and pose 6500 give 600.
            int timeTmp = fixTime - (endTime - clicktime) + 100;

            for (int i = 0; i < index; i++) {
                if (soundInfos.get(i).getMode() == 0) {
                    if (soundInfos.get(i).getEnd() - soundInfos.get(i).getStart() > 100) {
                        if (i + 1 < index) {
                            if (soundInfos.get(i + 1).getMode() == 0) {
                                if (soundInfos.get(i).getName().equals(soundInfos.get(i + 1).getName())) {
                                }
                            }
                        }
                        if ((i+1) == (soundInfos.size()-1)) {
                            if (soundInfos.get(i).getMode() == 0) {
                               if (i > 0) {
                                   if (soundInfos.get(i).getName().equals(soundInfos.get(i - 1).getName())) {
                                   }
                               }
                            }
                        }
                        fixhideTime += (soundInfos.get(i).getEnd() - soundInfos.get(i).getStart());
                    }

                }
            }

                // Adds the hidden time to that and caps the result at pose. Example: 2000 ms
                // hidden before plus 600 gives 2600, under 6500, so 2600 is returned.
                int needTime = fixhideTime + timeTmp;
                int pddTime21 = needTime - pose;
                if (pddTime21 >= 0) {
                    needTime = pose;
                }
                fixhideTime = needTime;
        } else {
            for (int i = 0; i < index; i++) {
                if (soundInfos.get(i).getMode() == 0) {
                    if (soundInfos.get(i).getEnd() - soundInfos.get(i).getStart() > 100) {
                        if (i + 1 < index) {
                            if (soundInfos.get(i + 1).getMode() == 0) {
                                if (soundInfos.get(i).getName().equals(soundInfos.get(i + 1).getName())) {
                                }
                            }
                        }
                        fixhideTime += (soundInfos.get(i).getEnd() - soundInfos.get(i).getStart());
                    }
                }
            }
        }
       return fixhideTime;
    }

    public SoundInfo getSwitchSoundInfoByIndex(int posiCur) {
        // Returns the clip object under the play position rather than its index, or null when no
        // clip contains it.
        float minX = posiCur / 1000f * (ScreenConfig.itemSize / ScreenConfig.zoomTime) + DisplayUtil.getScreenWidth() / 2;
        float maxX = minX;
        for (int i = 0; i < soundRects.size(); i++) {
            if (soundRects.get(i).contains(maxX, 10)) {
                return soundInfos.get(i);
            }
        }
        return null;
    }

    // level of the clip at the given play position in ms, 0 if none
    public int getSwitchSceneBySplitIndex(int pose) {
        int sclickIndex = 0;
        float minX = pose / 1000f * (ScreenConfig.itemSize / ScreenConfig.zoomTime) + (DisplayUtil.getScreenWidth() / 2 );
        float maxX = minX;
        for (int i = 0; i < soundRects.size(); i++) {
            if (soundRects.get(i).contains(maxX, 10)) {
                // The result is the clip's level, its position within its own scene's list, not
                // its index in soundInfos.
                int level = soundInfos.get(i).getLevel();
                sclickIndex = level;
                break;
            }
        }
        return sclickIndex;

    }
}
