/*
 * Shows a horizontal editing timeline: one ThumbNailLineItem child per scene is laid out side by
 * side, and each scene's AI clip segments, read from the VideoOb tag of its first media object,
 * are drawn over the children as framed ranges. setSceneList flattens those clip lists into
 * soundInfos with a parallel clipRects list and keeps each scene's list in clipsByScene. onLayout
 * turns each clip's start and end milliseconds into x positions, and dispatchDraw paints the
 * fills, borders, selection frame, stretch handles and mute label. A touch on a stretch handle
 * sets dragMode; handleDragMove turns finger motion or edge auto-scroll into dragOffset, and
 * adjustClipBounds moves the boundary between two neighbouring clips of the same scene and writes
 * them back to the scene list. actionUp ends the drag, caps transitions and saves a draft, while
 * items, itemRects and sceneRects are kept the same length as the child views.
 */
package com.cylerix.view.edit;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import com.cylerix.R;
import com.cylerix.core.models.media.MediaObject;
import com.cylerix.core.models.media.Scene;
import com.cylerix.core.models.shader.TransitionObject;
import com.cylerix.model.SoundInfo;
import com.cylerix.model.VideoOb;
import com.cylerix.view.edit.listener.OnThumbNailListener;
import com.cylerix.view.widgets.EditMenuItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import app.editor.log.DisplayUtil;
import app.editor.log.UiLogger;
import app.permission.ImageSaver;
import app.editor.host.PositionListener;
import app.media.EditorUtils;
import app.media.ScreenConfig;
import app.media.SceneVideoManager;
import app.share.SafeParser;

/**
 * Registered as a PositionListener with the OnThumbNailListener in setListener, so the listener
 * drives onGetPosition; recycler unregisters it.
 */
public class AiThumbNailLineGroup extends ThumbNailLineGroupController implements PositionListener {
    /**
     * Static, so every instance shares it. initResources overwrites it with the pixel size of 1
     * dp, and it serves as stroke width, selection inset and corner radius.
     */
    public static int LINE = 3;
    /**
     * Besides trimming the end background, it is the y coordinate the seek lookups test clip rects
     * at, which works because those rects start at y 0.
     */
    public static final int RADIUS = 10;
    public static final int CORRECTION_WIDTH = 30;
    public static boolean isShowCover;
    public static boolean isShowEnding;
    /**
     * Also the threshold for reorderScenes, which moves it by one item width each time a swap
     * happens.
     */
    public float touchDownX;//用于判断按下的位置是否有变化
    public float touchDownY;
    /**
     * Set by drawSceneBackgrounds and read by detectHandleTouch on the next touch down, so a hit
     * test uses the positions from the last frame drawn.
     */
    public RectF leftHandleRect = new RectF();
    public RectF rightHandleRect = new RectF();
    public int screenWidth;
    public int itemHeight;
    public Bitmap transitionAddIcon;
    public Bitmap transitionOnIcon;
    public TextPaint labelPaint;
    public String coverText;
    public String mutedSoundText;
    public Paint backgroundPaint;
    public Paint selectionPaint;
    public RectF selectionRect;
    public RectF drawRect;
    /**
     * items match the child views by position, and itemRects and sceneRects grow and shrink with
     * them; onLayout writes itemRects by child index.
     */
    public ArrayList<ThumbNailLineItem> items = new ArrayList<>();
    public ArrayList<RectF> itemRects = new ArrayList<>();
    /**
     * One rect per entry of soundInfos, in the same order; drawing, hit tests and seek lookups
     * index both lists with the same value.
     */
    public ArrayList<RectF> clipRects = new ArrayList<>();
    /**
     * Keys are scene indexes in insertion order, values the scene's own clip list; onLayout walks
     * it in order and assumes soundInfos holds the same clips concatenated in that order.
     */
    public LinkedHashMap<Integer, ArrayList<SoundInfo>> clipsByScene = new LinkedHashMap<>();
    /**
     * Holds the same SoundInfo objects as the VideoOb clip lists, so changing a start or end here
     * also changes it there.
     */
    public ArrayList<SoundInfo> soundInfos = new ArrayList<>();
    public int strokeWidth = 0;              // 线的宽度
    public List<Scene> scenes = new ArrayList<>();
    /**
     * Compared with dragMode in adjustClipBounds so the base times are captured once per drag;
     * actionUp resets it to 0.
     */
    public int lastDragMode = 0;
    public RectF coverTextRect;
    public GestureDetector gestureDetector;
    public Bitmap stretchLeftIcon;
    public Bitmap stretchRightIcon;
    public Bitmap soundOnIcon;
    public Bitmap soundOffIcon;
    public Rect soundIconRect = new Rect();
    public Rect soundTextRect = new Rect();
    public TextPaint soundTextPaint;
    /**
     * Used both as an index into items (setIndex, split, refreshChangeSpeed) and into soundInfos
     * and clipRects (drawing, dragging, selectAiScene); -1 means nothing is selected.
     */
    public int selectedIndex = 0;
    public int accentColor;
    public int borderColor;
    public Paint coverTextPaint;
    public OnThumbNailListener thumbNailListener;
    public Context context;
    public String soundText;
    public Paint outlinePaint;
    public int outlineWidth;
    public Paint borderPaint;
    public int borderWidth;
    /**
     * Set by drawSceneBackgrounds when the left stretch handle was drawn in the last frame; for
     * wide clips detectHandleTouch counts a left-handle hit only while it is true.
     */
    public boolean coverPressed;
    /**
     * The same flag for the right stretch handle.
     */
    public boolean endingPressed;
    /**
     * Set in detectHandleTouch to the selected clip; adjustClipBounds changes no clip while it is
     * null.
     */
    public SoundInfo selectedSound;
    public RectF coverRect;
    public ArrayList<RectF> sceneRects;
    public RectF endingRect;
    public RectF backgroundRect;
    public Paint aiShowPaint;
    public Paint aiBorderPaint;
    public boolean handleHidden;
    public Paint aiHidePaint;
    /**
     * Starts at 2 and is raised by each seek load up to 50000, so successive seek loads pass
     * different flag values.
     */
    public int seekLoadCount;
    public boolean baseMode;
    public boolean zooming;
    /**
     * 0 when no handle is held, 1 while the left stretch handle is dragged, 2 while the right one
     * is; set in detectHandleTouch and cleared in onTouchBegin and actionUp.
     */
    public int dragMode;
    /**
     * Pixel offset of the drag: finger movement since touch down plus any snap correction, or the
     * amount grown by auto-scroll ticks.
     */
    public float dragOffset;
    /**
     * Holds entries only during a reorder; reorderScenes swaps them, onTouchEvent calls actionUp
     * on release while any are held, and sortEnd empties it.
     */
    public ArrayList<Bitmap> reorderItems;
    /**
     * Accumulated by message 32 ticks and compared with touchDownX in reorderScenes.
     */
    public float scrollDistance;
    public int touchDownIndex;
    public boolean muted;
    public boolean showSoundLabel;
    public long touchDownTime;
    public boolean dragStarted;
    public float clampOffset;
    /**
     * How far the finger is into the outer fifth of the screen, from -1 at the left edge to about
     * 1 at the right edge, and 0 in the middle three fifths.
     */
    public float scrollSpeed;
    public boolean autoScrolling;
    public float extraWidth;
    public int rightPadding;
    /**
     * Outer scroller position at touch down; with dragOffset and dragDeltaX it gives the target
     * scroll during auto-scroll.
     */
    public int scrollXAtTouch;
    public float dragDeltaX;
    public float rawTouchDownX;
    public boolean deselectPending;
    public boolean moved;
    /**
     * Start and end times in ms captured at the first adjustment of a drag; since timeShift covers
     * the whole drag from touch down, adding it to these base values gives the total move.
     */
    public int dragBaseStart;
    public int dragBaseEnd;
    /**
     * Reset at touch down; while set, saveEditStep(true) records nothing more, so at most one edit
     * step is saved per touch.
     */
    public boolean editStepSaved;
    public float lastRawX;
    /**
     * Horizontal distance from the touch down point to the inner edge of the grabbed handle;
     * subtracting it from the raw x gives the screen x of the clip edge being dragged.
     */
    public float dragBaseX;
    /**
     * True while the dragged edge is snapped to the screen centre line; handleDragMove sets and
     * releases it.
     */
    public boolean dragLocked;

    // 31：拖动到边缘时自动调整片段，32：自动滚动
    public Handler scrollHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(@NonNull Message msg) {
            // Message 31 re-posts itself every 30 ms. Each turn adds 70 px per unit of speed to
            // dragOffset, until the speed is 0 or autoScrolling is cleared. Message 32 repeats
            // every 30 ms with a third of that step.
            switch (msg.what) {
                case 31:
                    if (autoScrolling) {
                        if (scrollSpeed != 0) {
                            // With scrollSpeed 0.5 this adds 35 px per tick.
                            dragOffset += scrollSpeed * 70f;
                            // Applies the new offset to the clip boundary at once; while
                            // autoScrolling is set, adjustClipBounds also scrolls the outer view.
                            adjustClipBounds();

                            // Removing first keeps at most one pending tick of this type, so the
                            // loop runs one step per 30 ms however often it is restarted.
                            scrollHandler.removeMessages(31);
                            scrollHandler.sendEmptyMessageDelayed(31, 30);
                        } else {
                            // Clearing the flag lets handleDragMove start a fresh loop when the
                            // finger returns to an edge.
                            autoScrolling = false;
                        }
                    }
                    break;
                case 32:
                    if (autoScrolling) {
                        float scrollerStep = scrollSpeed * 70f / 3;
                        // Moves the outer scroller by a third of the step; reorderScenes then
                        // swaps the held entry once the scrolled distance passes the next
                        // threshold.
                        thumbNailListener.getScroll().appScrollTo((int) (thumbNailListener.getScroll().getScrollX() + scrollerStep), true);
                        scrollDistance += scrollerStep;
                        reorderScenes();
                        invalidate();

                        scrollHandler.removeMessages(32);
                        scrollHandler.sendEmptyMessageDelayed(32, 30);
                    }
                    break;
            }
            // Returning false lets the Handler also run its own handleMessage, which is the empty
            // default here.
            return false;
        }
    });

    /**
     * Moves the held entry at most one slot per call and shifts touchDownX one item width the same
     * way, so the next swap needs another full item of scrolling. Example with itemSize 100 and
     * touchDownX 200: scrollDistance 210 swaps selectedIndex with the next entry and raises
     * touchDownX to 300. At either end of the list nothing happens.
     */
    public final void reorderScenes() {
        if (scrollDistance > touchDownX) {
            if (selectedIndex < reorderItems.size() - 1) {
                Collections.swap(reorderItems, selectedIndex, selectedIndex + 1);
                touchDownX += ScreenConfig.itemSize;
                selectedIndex = selectedIndex + 1;
            }
        } else if (scrollDistance < touchDownX) {
            if (selectedIndex > 0) {
                Collections.swap(reorderItems, selectedIndex, selectedIndex - 1);
                touchDownX -= ScreenConfig.itemSize;
                selectedIndex = selectedIndex - 1;
            }
        }
    }

    /**
     * Gives a 10 ms pulse. The normal path and the missing-vibrator path both clear autoScrolling,
     * so a snap in handleDragMove also stops any auto-scroll loop; an exception leaves the flag as
     * it was.
     */
    public final void vibrate() {
        try {
            Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
            if (vibrator == null) {
                autoScrolling = false;
                return;
            }
            // VibrationEffect exists from API 26; older devices use the duration overload.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // 参数1：震动时间，单位毫秒
                // 参数2：震动强度，-1表示默认
                vibrator.vibrate(VibrationEffect.createOneShot(10L, VibrationEffect.DEFAULT_AMPLITUDE));
            } else {
                vibrator.vibrate(10L); // 参数为震动时长，单位毫秒
            }
            autoScrolling = false;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Ends a touch: stops auto-scroll, and for either handle drag caps transitions to the new clip
     * length, leaves drag mode, relayouts the selection and saves a draft with code 1.
     */
    public void actionUp() {
        rightPadding = 0;
        autoScrolling = false;
        lastDragMode = 0;

        switch (dragMode) {
            case 1:
                adjustTransitions();
                // dragMode is cleared before refresh, so the layout it requests no longer adds
                // dragOffset and extraWidth in onMeasure and onLayout.
                dragMode = 0;
                refresh(false);
                thumbNailListener.onSaveDraft(1);
                break;
            case 2:
                adjustTransitions();
                dragMode = 0;
                refresh(false);
                thumbNailListener.onSaveDraft(1);
                break;

        }

        dragOffset = 0;

        // A pending deselection sets the selection to -1 and tells the listener that index.
        if (deselectPending) {
            selectedIndex = -1;
            deselectPending = false;
            thumbNailListener.onScene(selectedIndex);
        }
        extraWidth = 0;
    }

    /**
     * Finds the scene that owns the selected clip by parsing the clip name as a 1-based scene
     * number. If the scene's getDuration is at least 0.2, its own transition and the previous
     * scene's transition are each cut to half the scene's length in ms when longer; durationMillis
     * 1000 turns an 800 transition into 500. A shorter scene loses both transitions.
     */
    public final void adjustTransitions() {
        List<Scene> sceneList = thumbNailListener.getSceneList();
        // An out-of-range selection gives -1, which the next check rejects, so nothing changes.
        int sceneIndex = selectedIndex >= 0 && selectedIndex < soundInfos.size() ? SafeParser.toInt(soundInfos.get(selectedIndex).getName()) - 1 : -1;
        if (sceneIndex >= 0 && sceneIndex < sceneList.size()) {
            Scene currentScene = sceneList.get(sceneIndex);
            if (currentScene.getDuration() >= 0.2f) {
                TransitionObject sceneTransition = currentScene.getTransition();
                if (sceneTransition != null) {
                    if (!sceneTransition.isEmpty() && sceneTransition.getDuration() > currentScene.getDurationMillis() / 2) {
                        sceneTransition.setDuration(currentScene.getDurationMillis() / 2);
                    }
                }

                if (sceneIndex > 0) {
                    TransitionObject transition = sceneList.get(sceneIndex - 1).getTransition();
                    if (transition != null && !transition.isEmpty() && transition.getDuration() > currentScene.getDurationMillis() / 2) {
                        transition.setDuration(currentScene.getDurationMillis() / 2);
                    }
                }
            } else {
                currentScene.setTransition(null);
                if (sceneIndex > 0) {
                    sceneList.get(sceneIndex - 1).setTransition(null);
                }
            }
        }
    }

    /**
     * Both constructors set the same defaults and finish with initResources.
     */
    public AiThumbNailLineGroup(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        new RectF();
        selectionRect = new RectF();
        drawRect = new RectF();
        sceneRects = new ArrayList<>();
        outlinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        outlineWidth = 10;
        borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        borderWidth = 0;
        handleHidden = false;
        coverRect = new RectF();
        new Rect();
        coverTextRect = new RectF();
        endingRect = new RectF();
        new RectF();
        backgroundRect = new RectF();
        seekLoadCount = 2;
        baseMode = false;
        zooming = false;
        dragMode = 0;
        dragOffset = 0;
        reorderItems = new ArrayList<>();
        new Rect();
        scrollDistance = 0.0f;
        touchDownIndex = 0;
        muted = false;
        showSoundLabel = true;
        touchDownTime = 0;
        dragStarted = false;
        clampOffset = 0;
        scrollSpeed = 0;
        autoScrolling = false;
        extraWidth = 0;
        rightPadding = 0;
        scrollXAtTouch = 0;
        dragDeltaX = 0;
        rawTouchDownX = 0;
        deselectPending = false;
        moved = false;
        editStepSaved = false;
        lastRawX = 0;
        dragBaseX = 0;
        dragLocked = false;
        // Must run last: it uses outlinePaint and borderPaint created above and halves the
        // outlineWidth of 10 set above on small low-density screens.
        initResources(context);
    }

    public AiThumbNailLineGroup(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        new RectF();
        selectionRect = new RectF();
        drawRect = new RectF();
        sceneRects = new ArrayList<>();
        outlinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        outlineWidth = 10;
        borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        borderWidth = 0;
        handleHidden = false;
        coverRect = new RectF();
        new Rect();
        coverTextRect = new RectF();
        endingRect = new RectF();
        new RectF();
        backgroundRect = new RectF();
        seekLoadCount = 2;
        baseMode = false;
        zooming = false;
        dragMode = 0;
        dragOffset = 0;
        reorderItems = new ArrayList<>();
        new Rect();
        scrollDistance = 0.0f;
        touchDownIndex = 0;
        muted = false;
        showSoundLabel = true;
        touchDownTime = 0;
        dragStarted = false;
        clampOffset = 0;
        scrollSpeed = 0;
        autoScrolling = false;
        extraWidth = 0;
        rightPadding = 0;
        scrollXAtTouch = 0;
        dragDeltaX = 0;
        rawTouchDownX = 0;
        deselectPending = false;
        moved = false;
        editStepSaved = false;
        lastRawX = 0;
        dragBaseX = 0;
        dragLocked = false;
        initResources(context);
    }

    /**
     * Hands the whole current scene list to the shared SceneVideoManager; this class does so after
     * adding, splitting, deleting or replacing scenes.
     */
    private void setThumbNail(List<Scene> sceneList) {
        SceneVideoManager.getInstance().addScenes(context, sceneList);
    }

    public void onPlayerPrepared() {

    }

    @Override
    public void onPlayerCompletion() {

    }

    /**
     * Logs the cancel.
     */
    @Override
    public void cancelLongPress() {
        System.currentTimeMillis();
        UiLogger.logLink("actionLongPress cancel");
    }

    @Override
    public void startLoadPicture() {
        startLoadPicture(1);
    }

    /**
     * Loads thumbnails for items near the visible centre, and only while the item count matches
     * the scene list. targetX is the scroller position plus half a screen, the content x under the
     * centre line. An item loads when either edge is within half a screen of it or it spans it,
     * with a time of how far the centre lies past its left edge in ms, clamped at 0. Example:
     * itemSize 100, zoomTime 1 s and 250 px give 2500 ms.
     */
    @Override
    public void startLoadPicture(int flag) {
        if (thumbNailListener == null) {
            return;
        }

        final List<Scene> sceneList = thumbNailListener.getSceneList();
        if (sceneList == null || sceneList.size() <= 0 || items.size() != sceneList.size()) {
            return;
        }

        if (thumbNailListener == null || thumbNailListener.getScroll() == null) {
            return;
        }

        float scrollX = thumbNailListener.getScroll().getScrollX();
        float targetX = scrollX + screenWidth / 2f;

        // Running start time of each scene in ms, advanced for every item whether loaded or not:
        // 3000 ms for a still image, else the media duration.
        int startTime = 0;

        for (int i = 0; i < itemRects.size() && i < items.size(); i++) {
            RectF rectF = itemRects.get(i);
            if (Math.abs(targetX - rectF.left) < screenWidth / 2f || Math.abs(targetX - rectF.right) < screenWidth / 2f || (targetX > rectF.left && targetX < rectF.right)) {
                int time = (int) Math.max((targetX - rectF.left) / ScreenConfig.itemSize * EditorUtils.secondsToMillis(ScreenConfig.zoomTime), 0);
                items.get(i).startLoadPicture(time, startTime, flag);
            }
            Scene _scene = sceneList.get(i);

            MediaObject _m = _scene.firstMediaObject();

            if (EditorUtils.isStaticImage(_m)) {//静态图片区分
                startTime += 3000;
            } else {
                startTime += EditorUtils.secondsToMillis(_m.getDuration());
            }
        }
    }

    @Override
    public void startLoadPictureSeek() {
        if (seekLoadCount < 50000) {
            seekLoadCount++;
        }
        startLoadPicture(seekLoadCount);
    }

    @Override
    public void freshCoverBitmap() {
        // Posted so the redraw runs on the UI thread even when called from another thread.
        post(new Runnable() {
            @Override
            public void run() {
                invalidate();
            }
        });
    }

    /**
     * Pending scroll messages are removed first so no tick runs against the cleared lists; then
     * the listener link, rect and clip lists, bitmaps and child items are released. The view must
     * not draw again afterwards, since drawSceneBackgrounds and drawSoundLabel use the recycled
     * bitmaps.
     */
    @Override
    public void recycler() {
        if (scrollHandler != null) {
            scrollHandler.removeCallbacksAndMessages(null);
            scrollHandler = null;
        }
        if (thumbNailListener != null)
            thumbNailListener.unregisterPositionListener(this);

        itemRects.clear();
        sceneRects.clear();
        clipRects.clear();
        soundInfos.clear();

        if (transitionAddIcon != null) {
            transitionAddIcon.recycle();
            transitionAddIcon = null;
        }

        if (transitionOnIcon != null) {
            transitionOnIcon.recycle();
            transitionOnIcon = null;
        }

        if (stretchLeftIcon != null) {
            stretchLeftIcon.recycle();
            stretchLeftIcon = null;
        }

        if (stretchRightIcon != null) {
            stretchRightIcon.recycle();
            stretchRightIcon = null;
        }

        if (soundOnIcon != null) {
            soundOnIcon.recycle();
            soundOnIcon = null;
        }

        if (soundOffIcon != null) {
            soundOffIcon.recycle();
            soundOffIcon = null;
        }

        for (int i = 0; i < items.size(); i++) {
            items.get(i).recycler();
        }
        items.clear();
    }

    /**
     * Appends the scene as the last item and marks that item as the ending.
     */
    @Override
    public void addEnding(Scene scene) {
        addScene(items.size(), scene);
        items.get(items.size() - 1).setEnding(true);
    }

    /**
     * index must be valid for items and itemRects; after removing those entries the background
     * video list is reloaded from the listener's scene list, then the child view goes and
     * thumbnails, layout and drawing are refreshed.
     */
    @Override
    public void delete(int index) {
        items.remove(index);
        itemRects.remove(index);

        //删除场景时，重新加载背景视频
        OnThumbNailListener listener = thumbNailListener;
        if (listener != null) {
            List<Scene> sceneList1 = listener.getSceneList();
            setThumbNail(sceneList1);
        }
        removeViewAt(index);
        refreshView();
    }

    @Override
    public void changeScene(int index, Scene scene) {
        if (index >= 0 && index < items.size())
            items.get(index).changeScene(scene);
    }

    @Override
    public void changeSceneReload(int index, Scene scene) {
        if (index >= 0 && index < items.size())
            items.get(index).setScene(scene);
    }

    @Override
    public int getIndex() {
        return selectedIndex;
    }

    @Override
    public void onChange(Scene scene, int index) {
        if (index >= 0 && index < items.size() && null != scene)
            items.get(index).changeScene(scene);
    }

    /**
     * Expects at least as many items as scenes; each item gets its scene by position, then
     * thumbnails reload.
     */
    @Override
    public void onChange(List<Scene> sceneList) {
        for (int i = 0; i < sceneList.size(); i++) {
            Scene scene = sceneList.get(i);
            items.get(i).changeScene(scene);
        }
        refreshView();
    }

    /**
     * With isAll every item is reset from the listener's scene list by position; otherwise only
     * the item at selectedIndex is reset, followed by a relayout without reloading thumbnails.
     */
    @Override
    public void refreshChangeSpeed(boolean isAll) {
        OnThumbNailListener listener = thumbNailListener;
        if (listener == null) return;

        if (isAll) {
            List<Scene> sceneList = listener.getSceneList();
            for (int i = 0; i < sceneList.size(); i++) {
                Scene scene = sceneList.get(i);
                items.get(i).setScene(scene);//变速时整组重置
            }
            refreshView();
        } else {
            if (selectedIndex >= 0 && selectedIndex < items.size()) {
                List<Scene> sceneList1 = thumbNailListener.getSceneList();
                Scene selectedScene = sceneList1.get(selectedIndex);
                items.get(selectedIndex).setScene(selectedScene);
                requestLayout();
                invalidate();
            }
        }
    }


    @Override
    public void refreshMatchCutData() {

    }

    /**
     * isAll reapplies the whole list through onChange; otherwise it only relayouts, and only while
     * the selection is a valid clip index.
     */
    @Override
    public void refresh(boolean isAll) {
        OnThumbNailListener listener = thumbNailListener;
        if (listener == null) return;

        if (isAll) {
            List<Scene> sceneList = listener.getSceneList();
            onChange(sceneList);
        } else {
            if (selectedIndex >= 0 && selectedIndex < clipRects.size()) {
                requestLayout();
                invalidate();
            }
        }
    }

    @Override
    public void refreshView() {
        startLoadPicture();
        requestLayout();
        invalidate();
    }

    @Override
    public void updateKeyFrame(MediaObject oldObj, MediaObject newObj) {

    }

    /**
     * Gives the selected item the first part and inserts a new item for the second part right
     * after it, both as child view and in items. The rect lists get a placeholder at the end,
     * which is enough because onLayout rewrites itemRects by position and only their count must
     * match. The new item then becomes the selection.
     */
    @Override
    public void split(Scene firstScene, Scene secondScene, boolean success) {
        if (selectedIndex >= 0 && selectedIndex < items.size()) {
            items.get(selectedIndex).changeScene(firstScene);

            ThumbNailLineItem newItem = new ThumbNailLineItem(context, null);
            newItem.setIsAiCorp(true);
            addView(newItem, selectedIndex + 1);
            newItem.setScene(secondScene);

            items.add(selectedIndex + 1, newItem);
            itemRects.add(new RectF());
            sceneRects.add(new RectF());

            //拆分场景时，重新加载背景视频
            OnThumbNailListener listener = thumbNailListener;
            if (listener != null) {
                List<Scene> sceneList = listener.getSceneList();
                setThumbNail(sceneList);
            }

            refreshView();
            setIndex(selectedIndex + 1);
        }
    }

    /**
     * Like the other split, but the item to split is seekIndex, which also becomes the selection,
     * and the selection does not move to the new part.
     */
    public void split(Scene firstScene, Scene secondScene, int seekIndex) {
        selectedIndex = seekIndex;
        if (selectedIndex >= 0 && selectedIndex < items.size()) {
            items.get(selectedIndex).changeScene(firstScene);

            ThumbNailLineItem newItem = new ThumbNailLineItem(context, null);
            newItem.setIsAiCorp(true);
            addView(newItem, selectedIndex + 1);
            newItem.setScene(secondScene);

            items.add(selectedIndex + 1, newItem);
            itemRects.add(new RectF());
            sceneRects.add(new RectF());

            //拆分场景时，重新加载背景视频
            OnThumbNailListener listener = thumbNailListener;
            if (listener != null) {
                List<Scene> sceneList = listener.getSceneList();
                setThumbNail(sceneList);
            }

            refreshView();
        }
    }

    @Override
    public void freshKeyframe(int index) {
        if (index >= 0 && index < items.size())
            items.get(index).invalidate();
    }

    /**
     * Registering makes the listener call onGetPosition; a null listener clears the field without
     * registering.
     */
    @Override
    public void setListener(OnThumbNailListener onThumbNailListener) {
        thumbNailListener = onThumbNailListener;
        if (onThumbNailListener != null)
            onThumbNailListener.registerPositionListener(this);
    }

    /**
     * Removes the last item only while the listener reports an ending scene.
     */
    @Override
    public void removeEding() {
        if (hasEnding()) {
            delete(items.size() - 1);
        }
    }

    /**
     * The background runs from RADIUS px inside the last item's right edge to the parent width
     * less half a screen and 6 px. It is painted before the children so they cover it, while the
     * overlays come after so they lie on top. Exceptions in the overlays are caught and logged so
     * the rest of the frame still draws.
     */
    @Override
    public void dispatchDraw(Canvas canvas) {
        // 绘制最后一项之后的背景
        if (itemRects.size() > 0) {
            RectF endRect = itemRects.get(items.size() - 1);
            View parent = (View) getParent();
            backgroundRect.set(endRect.right - RADIUS, endRect.top, parent.getWidth() - 6 - (screenWidth / 2f), endRect.bottom);
            canvas.drawRect(backgroundRect, backgroundPaint);
        }

        super.dispatchDraw(canvas);

        if (!baseMode && null != thumbNailListener) {
            try {
                drawSceneBackgrounds(canvas);
                drawSoundLabel(canvas);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Paints clip overlays in three passes: mode 0 clips get a fill and a border, then mode 1
     * clips only a border, then the selection frame and handles on top. Corners use 8 px when
     * handles are hidden, else LINE; radius here is the frame bottom, LINE above the view bottom.
     * It also resets and sets the flags that tell detectHandleTouch which handles were drawn.
     */
    public final void drawSceneBackgrounds(Canvas canvas) {
        // 绘制可用背景
        getHeight();
        int radius = getHeight() - LINE;
        int strokeWidth = LINE;
        int height = (getHeight());
        int radius1 = (handleHidden ? 8 : LINE);

        for (int i = 0; i < soundInfos.size(); i++) {
            if (soundInfos.get(i).getMode() == 0) {
                RectF rectF = clipRects.get(i);
                // A mode 0 fill grows by two stroke widths toward a mode 0 neighbour, so runs of
                // them merge over the 6 px gaps left by onLayout.
                if (i + 1 < soundInfos.size() && soundInfos.get(i + 1).getMode() == 0 && i - 1 >= 0 && soundInfos.get(i - 1).getMode() == 0) {
                    drawRect.set(rectF.left - (float) (strokeWidth * 2), 0f, rectF.right + (float) (strokeWidth * 2), height);
                } else if (i + 1 < soundInfos.size() && soundInfos.get(i + 1).getMode() == 0) {
                    drawRect.set(rectF.left, 0f, rectF.right + (float) (strokeWidth * 2), height);
                } else if (i - 1 >= 0 && soundInfos.get(i - 1).getMode() == 0) {
                    drawRect.set(rectF.left - (float) (strokeWidth * 2), 0f, rectF.right, height);
                } else {
                    drawRect.set(rectF.left, 0f, rectF.right, height);
                }

                // The fill is drawn first; the border always spans the clip widened by one stroke
                // each side, whatever the fill width.
                canvas.drawRoundRect(drawRect, radius1, radius1, aiHidePaint);
                drawRect.set(rectF.left - (float) (strokeWidth), 0f, rectF.right + (float) (strokeWidth), height);
                canvas.drawRoundRect(drawRect, radius1, radius1, aiBorderPaint);
            }
        }

        for (int i = 0; i < soundInfos.size(); i++) {
            if (soundInfos.get(i).getMode() == 1) {
                RectF rectF = clipRects.get(i);
                drawRect.set(rectF.left - (float) (strokeWidth), 0f, rectF.right + (float) (strokeWidth), height);
                canvas.drawRoundRect(drawRect, radius1, radius1, aiBorderPaint);
            }
        }
        // Reset every frame so a handle counts as drawn only in the frame that drew it.
        coverPressed = false;
        endingPressed = false;
        // 绘制选中状态背景
        if (selectedIndex >= 0 && selectedIndex < clipRects.size() && isSelectionVisible()) {
            // Reached only for a valid clip selection while the mode is not 11, 2 or 8.
            RectF selectedRect = clipRects.get(selectedIndex);
            selectionRect.set(selectedRect.left - LINE, LINE, selectedRect.right + LINE, radius);
            canvas.drawRoundRect(selectionRect, radius1, radius1, selectionPaint);
            // The ending clip gets no handles. A handle is drawn, and set for detectHandleTouch,
            // only where the neighbouring clip has the same name, that is, belongs to the same scene.
            if (!handleHidden && (!hasEnding() || selectedIndex < clipRects.size() - 1)) {
                // The left rect lies just outside the clip's left edge, one icon wide and inset
                // LINE/2 at top and bottom; the right rect reuses its top and bottom.
                leftHandleRect.set(selectedRect.left - stretchLeftIcon.getWidth(), LINE / 2, selectedRect.left, height - LINE / 2);
                if (selectedIndex != 0 && soundInfos.get(selectedIndex).getName().equals(soundInfos.get(selectedIndex - 1).getName())) {
                    canvas.drawBitmap(stretchLeftIcon, null, leftHandleRect, null);
                    coverPressed = true;
                }
                if (selectedIndex + 1 < clipRects.size() && soundInfos.get(selectedIndex).getName().equals(soundInfos.get(selectedIndex + 1).getName())) {
                    rightHandleRect.set(selectedRect.right, leftHandleRect.top, selectedRect.right + stretchRightIcon.getWidth(), leftHandleRect.bottom);
                    canvas.drawBitmap(stretchRightIcon, null, rightHandleRect, null);
                    endingPressed = true;
                }
            }
        }
    }

    /**
     * Feeds gesture callbacks back into the group: downs, confirmed single taps and flings.
     */
    public class MyGestureDetector extends GestureDetector.SimpleOnGestureListener {
        /**
         * Returns true so GestureDetector reports the down as handled; onTouchEvent returns that
         * result, and a view that returns false for ACTION_DOWN gets no further events of that
         * gesture.
         */
        @Override
        public boolean onDown(MotionEvent e) {
            AiThumbNailLineGroup.this.onDown(e);
            return true;
        }

        /**
         * Runs once the detector is sure no double tap follows. The tap hits the cover, then the
         * ending, then the clip under it, in that order, and only when no menu is shown or the
         * mode is 11.
         */
        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            if (thumbNailListener != null) {
                if (!thumbNailListener.isShowMenu() || thumbNailListener.getMode() == 11) {
                    UiLogger.logLink("ThumbNailLineGroup onSingleTapConfirmed");
                    int x = (int) e.getX();
                    int y = (int) e.getY();

                    if (coverRect.contains(x, y)) {
                        thumbNailListener.onClickCover();
                    } else if (endingRect.contains(x, y)) {
                        thumbNailListener.onEnding();
                    } else {
                        selectAiScene(x, y);
                    }
                }

            }
            return true;
        }

        @Override
        public void onLongPress(MotionEvent e) {
            super.onLongPress(e);
        }

        /**
         * Lets the outer scroll view intercept the fling; a listener must be set.
         */
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            thumbNailListener.getScroll().setIntercept(true);
            return super.onFling(e1, e2, velocityX, velocityY);
        }
    }

    /**
     * A down on the mute icon or its label toggles mute and notifies the listener; elsewhere it
     * selects the clip under the finger, but only in AI menu mode. MyGestureDetector ignores the
     * return value.
     */
    public boolean onDown(MotionEvent event) {
        UiLogger.logLink("ThumbNailLineGroup onDown");
        int x = (int) event.getX();
        int y = (int) event.getY();
        if (!soundIconRect.contains(x, y) && !soundTextRect.contains(x, y)) {
            if (isAiMenuMode()) {
                selectAiScene(x, y);
            }
            return false;
        }
        setMute(!muted);
        thumbNailListener.onMute(muted);
        return true;
    }

    @Override
    public void setHideHandle(boolean hide) {
        handleHidden = hide;
        invalidate();
    }

    /**
     * Unlike setHideHandle this does not redraw, so the change shows at the next draw.
     */
    public void setHideHandleAi(boolean hide) {
        handleHidden = hide;
    }

    @Override
    public void setBase(boolean base) {
        baseMode = base;
        invalidate();
    }

    @Override
    public void zoomChange() {
        zoomChange(ScreenConfig.zoomTime);
    }

    @Override
    public boolean isZoomIng() {
        return zooming;
    }

    @Override
    public void zoomStart() {
        zooming = true;
    }

    @Override
    public void setIndex(int index) {
        setIndex(index, false);
    }

    /**
     * Sets the selection without updating the items' selected state or redrawing.
     */
    public void setIndexOper(int index) {
        selectedIndex = index;
    }

    /**
     * Each item is told whether it is selected and whether the item before it is; handle
     * visibility comes from the second argument.
     */
    @Override
    public void setIndex(int index, boolean hidensEditKeyframe) {
        UiLogger.logLink("setIndex:" + index);
        selectedIndex = index;

        handleHidden = hidensEditKeyframe;
        for (int i = 0; i < items.size(); i++) {
            ThumbNailLineItem item = items.get(i);
            item.setSelect(selectedIndex == i, i > 0 && selectedIndex == i - 1);
        }
        invalidate();
    }


    /**
     * Lays out clip rects first, then children. A clip's x comes from its start and end ms at
     * paddingPixels px per 100 ms, offset from its scene's origin; the first origin is half a
     * screen in, each next one the previous scene's last clip end. Example: itemSize 100 and
     * zoomTime 1 give 10 px per 100 ms, so on a 1080 px screen a first clip from 0 to 2000 ms
     * spans 540 to 734. Children then go left to right from half a screen, each cut off at the end
     * of the clip row.
     */
    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        int childCount = getChildCount();
        int remainingWidth = screenWidth / 2;

        // During a left-handle drag the children start dragOffset px further along, matching the
        // width onMeasure adds.
        if (dragMode == 1) {
            remainingWidth = Math.round(remainingWidth + dragOffset);
        }
        try {
            if (clipRects != null) {
                float availableWidth = screenWidth / 2;
                // Pixels per 100 ms of clip time: a tenth of an item width per zoomTime.
                float paddingPixels = (ScreenConfig.itemSize * 0.1f) / ScreenConfig.zoomTime;
                Iterator<Map.Entry<Integer, ArrayList<SoundInfo>>> iterator = clipsByScene.entrySet().iterator();
                float lastRight = 0;
                int sceneIndex = 0;
                while (iterator.hasNext()) {
                    Map.Entry<Integer, ArrayList<SoundInfo>> entry = iterator.next();
                    ArrayList<SoundInfo> sound = entry.getValue();

                    for (int j = 0; j < sound.size(); j++) {

                        UiLogger.logLink("################### start：" + soundInfos.get(j + sceneIndex).getStart() + ", end:" + soundInfos.get(j + sceneIndex).getEnd());

                        float startX = (soundInfos.get(j + sceneIndex).getStart() / 100f) * paddingPixels + availableWidth;
                        // 6 px are taken off each clip's right side, leaving a gap before the next
                        // clip.
                        lastRight = (soundInfos.get(j + sceneIndex).getEnd() / 100f) * paddingPixels + availableWidth - 6.0f;
                        clipRects.get(j + sceneIndex).set(startX, 0, lastRight, itemHeight);
                        // sceneIndex moves to the first clip of the next scene once this scene's
                        // last clip is placed; a scene with an empty list adds nothing.
                        if (j == sound.size() - 1) {
                            sceneIndex += sound.size();
                        }
                    }
                    // The next scene's origin is this scene's last clip end without the 6 px trim.
                    availableWidth = lastRight + 6.0f;
                }
                for (int i = 0; i < childCount; i++) {
                    View child = getChildAt(i);
                    int childRight = child.getMeasuredWidth() + remainingWidth;
                    int right;
                    // Caps each child's right edge at the end of the clip row; a child that would
                    // end earlier keeps its width.
                    if (childRight > availableWidth) {
                        right = (int) availableWidth;
                    } else {
                        right = childRight;
                    }
                    child.layout(remainingWidth, 0, right, itemHeight);
                    // itemRects follows the child layout by index, so it needs at least as many
                    // entries as there are children.
                    itemRects.get(i).set(remainingWidth, 0, right, itemHeight);

                    remainingWidth = right;
                }
            }
        } catch (Exception e) {
            // Any failure, such as clipsByScene and soundInfos differing in size, stops layout
            // where it was and is only logged.
            e.printStackTrace();
        }

    }

    /**
     * Converts a time into the summed length of earlier mode 0 clips longer than 100 ms, less 100
     * ms per counted boundary; a positive playerTime also adds how far it lies into the clip at
     * startIndex, plus 100 ms, and the result replaces playerTime only when not larger. Example:
     * one scene, clip 0 mode 0 from 0 to 1000, clip 1 from 1000 to 3000, startIndex 1, playerTime
     * 1500: total 1500, totalLength 600, j 1000, rmGap 1, giving 1000 - 100 + 600 = 1500.
     */
    public int getHideSceneTime(int startIndex, int playerTime) {
        if (startIndex < 0) {
            return 0;
        }
        if (startIndex >= soundInfos.size()) {
            // An index at or past the end falls back to the last clip.
            startIndex--;
        }

        if (playerTime > 0) {
            float taillayer = 0;
            int layer = SafeParser.toInt(soundInfos.get(startIndex).getName()) - 1;
            for (int i = 0; i < layer; i++) {
                taillayer += (scenes.get(i).firstMediaObject().getTrimEnd() * 1000 - scenes.get(i).firstMediaObject().getTrimStart() * 1000);
            }

            // taillayer is the trimmed length in ms of all scenes before the clip's scene, so
            // total is the time from playerTime to the clip's end and totalLength becomes
            // playerTime minus the clip's absolute start, plus 100.
            int total = (int) (taillayer + soundInfos.get(startIndex).getEnd()) - playerTime;
            int totalLength = soundInfos.get(startIndex).getEnd() - soundInfos.get(startIndex).getStart() - total + 100;
            int j = 0;
            int rmGap = 0;
            for (int i = 0; i < startIndex; i++) {
                SoundInfo clip = soundInfos.get(i);
                if (clip.getMode() != 0) {
                    continue;
                }
                if (clip.getEnd() - clip.getStart() <= 100) {
                    continue;
                }
                // 判断下一个
                if (i + 1 >= startIndex || soundInfos.get(i + 1).getMode() != 0
                        || clip.getName().equals(soundInfos.get(i + 1).getName())) {
                    // A boundary counts when the clip is the last one before startIndex, when the
                    // next clip is not mode 0, or when the next clip has the same name.
                    rmGap += 1;
                }

                // When the second-to-last clip of the whole list is mode 0 and follows a clip with
                // a different name, one counted boundary is taken back.
                if (i + 1 == soundInfos.size() - 1 && soundInfos.get(i).getMode() == 0) {
                    if (i > 0 && !clip.getName().equals(soundInfos.get(i - 1).getName())) {
                        rmGap -= 1;
                    }
                }

                j += clip.getEnd() - clip.getStart();
            }
            int playerTime1 = j - rmGap * 100 + totalLength;
            if (playerTime - playerTime1 >= 0) {
                playerTime = playerTime1;
            }

        } else {
            int j = 0;
            int rmGap = 0;
            for (int i = 0; i < startIndex; i++) {
                SoundInfo clip = soundInfos.get(i);
                if (clip.getMode() != 0) {
                    continue;
                }
                if (clip.getEnd() - clip.getStart() <= 100) {
                    continue;
                }
                // 判断下一个
                if (i + 1 >= startIndex || soundInfos.get(i + 1).getMode() != 0
                        || clip.getName().equals(soundInfos.get(i + 1).getName())) {
                    rmGap += 1;
                }
                j += clip.getEnd() - clip.getStart();
            }

            // Without a time the result is the earlier mode 0 length less the counted boundaries;
            // the example above gives 1000 - 100 = 900.
            playerTime = j - rmGap * 100;
        }

        return playerTime;
    }


    /**
     * Turns seekTime ms into a content x: seconds times itemSize per zoomTime, plus half the
     * screen and 12 px; 2000 ms with itemSize 100, zoomTime 1 on a 1080 px screen gives 752. It
     * finds the first clip rect containing that x, falling back to clip 0, and reports whether
     * that clip or any later one is mode 1 with a positive length.
     */
    public boolean getIsSwitchSceneByShow(int seekTime) {
        boolean show = false;
        float seek = ((float) seekTime / 1000f) * (ScreenConfig.itemSize / ScreenConfig.zoomTime) + (DisplayUtil.getScreenWidth() / 2) + 12.0f;
        int startIndex = 0;
        for (int i = 0; i < clipRects.size(); i++) {
            if (clipRects.get(i).contains(seek, RADIUS)) {
                startIndex = i;
                break;
            }
        }
        for (int j = startIndex; j < soundInfos.size(); j++) {
            if (soundInfos.get(j).getEnd() - soundInfos.get(j).getStart() > 0 && soundInfos.get(j).getMode() == 1) {
                show = true;
                break;
            }
        }
        return show;
    }

    public int getSceneAllSize() {
        return scenes.size();
    }

    public int getSoundInfoAllSize() {
        return soundInfos.size();
    }

    /**
     * Same lookup without the 12 px; returns the clip index, or 0 when no clip contains the point.
     */
    public int getSwitchSceneByIndex(int seekTime) {
        int j = 0;
        float seek = ((float) seekTime / 1000f) * (ScreenConfig.itemSize / ScreenConfig.zoomTime) + (DisplayUtil.getScreenWidth() / 2);
        for (int i = 0; i < clipRects.size(); i++) {
            if (clipRects.get(i).contains(seek, RADIUS)) {
                j = i;
                break;
            }
        }
        return j;
    }

    /**
     * Returns the level of the clip under the point, or 0 if none; adjustClipBounds uses the level
     * as the clip's position in its scene's list.
     */
    public int getSwitchSceneBySplitIndex(int seekTime) {
        int j = 0;
        float seek = ((float) seekTime / 1000f) * (ScreenConfig.itemSize / ScreenConfig.zoomTime) + (DisplayUtil.getScreenWidth() / 2);
        for (int i = 0; i < clipRects.size(); i++) {
            if (clipRects.get(i).contains(seek, RADIUS)) {
                j = soundInfos.get(i).getLevel();
                break;
            }
        }
        return j;
    }


    /**
     * Unlike the two lookups above, returns -1 when no clip contains the point.
     */
    public int getSeekSwitchSceneByIndex(int seekTime) {
        float seek = ((float) seekTime / 1000f) * (ScreenConfig.itemSize / ScreenConfig.zoomTime) + (DisplayUtil.getScreenWidth() / 2);
        UiLogger.logLink("#################### getSeekSwitchSceneByIndex startX:" + seek);
        for (int i = 0; i < clipRects.size(); i++) {
            if (clipRects.get(i).contains(seek, RADIUS)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * null for an empty list or an index out of range.
     */
    public SoundInfo getSoundInfo(int index) {
        if (soundInfos.size() == 0 || index < 0 || index > soundInfos.size() - 1) {
            return null;
        }
        return soundInfos.get(index);
    }

    @Override
    public void setRecordBeginTime(long time) {

    }

    /**
     * Returns the list itself, so a caller's changes reach layout and drawing directly.
     */
    public ArrayList<SoundInfo> getSoundInfos() {
        return soundInfos;
    }

    /**
     * zooming is cleared in every case; restoring visibility, clearing the list and resetting
     * dragMode happen only while a reorder list is held.
     */
    @Override
    public void sortEnd() {
        zooming = false;
        if (reorderItems.size() > 0) {
            for (int i = 0; i < items.size(); i++) {
                items.get(i).setVisibility(View.VISIBLE);
            }
            reorderItems.clear();
            dragMode = 0;
        }
    }

    /**
     * Rebuilds the children to follow sceneList, reusing an existing item whose scene equals the
     * entry and creating one otherwise. After a match, j = -100 ends the search because j >= 0
     * fails on the next pass. A new item is made when the search reaches the last existing item
     * without a match, or at once when there are none, since Math.max keeps one pass. soundInfos
     * and clipRects are left as they are.
     */
    @Override
    public int undoReduction(ArrayList<Scene> sceneList) {
        itemRects.clear();
        sceneRects.clear();
        removeAllViews();

        if (null != sceneList) {
            ArrayList<ThumbNailLineItem> unitItems = new ArrayList<>();
            for (int i = 0; i < sceneList.size(); i++) {
                for (int j = 0; j < Math.max(items.size(), 1) && j >= 0; j++) {
                    if (j < items.size() && sceneList.get(i).equals(items.get(j).getScene())) {
                        unitItems.add(items.get(j));
                        j = -100;
                    }

                    if (j >= items.size() - 1) {
                        ThumbNailLineItem newItem = new ThumbNailLineItem(context, null);
                        newItem.setIsAiCorp(true);
                        newItem.setScene(sceneList.get(i));
                        unitItems.add(newItem);
                    }
                }
            }

            items.clear();

            for (int i = 0; i < unitItems.size(); i++) {
                addView(unitItems.get(i));
                items.add(unitItems.get(i));
                // Only the last item gets the ending flag, and only while the listener reports an
                // ending.
                items.get(i).setEnding(hasEnding() && i == unitItems.size() - 1);
                itemRects.add(new RectF());
                sceneRects.add(new RectF());
            }

            unitItems.clear();
        } else {
            items.clear();
        }

        // Keeps the returned selection inside the new list; an empty list gives -1.
        if (sceneList != null && selectedIndex >= sceneList.size()) {
            selectedIndex = sceneList.size() - 1;
        }

        invalidate();
        return selectedIndex;
    }

    public void setAiVolumeValue(int progress, float value) {

    }

    /**
     * Starts a load for every item with time -1, flag 5 and its running start time, then loads
     * item 0 again at time 0 with flag 4. Nothing happens unless item and scene counts match.
     */
    @Override
    public void startLoadPicture(List<Scene> sceneList) {
        if (sceneList != null && sceneList.size() > 0 && items.size() == sceneList.size()) {
            int startTime = 0;
            for (int i = 0; i < items.size(); ++i) {
                items.get(i).startLoadPicture(-1, startTime, 5);
                Scene m = sceneList.get(i);
                MediaObject _m = m.firstMediaObject();
                if (EditorUtils.isStaticImage(_m)) {//静态图片区分
                    startTime += 3000;
                } else {
                    startTime += EditorUtils.secondsToMillis(_m.getDuration());
                }
            }

            items.get(0).startLoadPicture(0, 0, 4);
        }
    }

    /**
     * Ends any reorder state first, then rescales every item and reloads thumbnails and layout.
     */
    @Override
    public void zoomChange(float durationScale) {
        sortEnd();
        for (int i = 0; i < items.size(); i++) {
            items.get(i).changeZoom(durationScale);
        }
        refreshView();
    }

    /**
     * Inserts the child and item at index; the rect placeholders go at the end since only their
     * count matters to onLayout.
     */
    @Override
    public void addScene(int index, Scene scene) {
        ThumbNailLineItem newItem = new ThumbNailLineItem(context, null);
        newItem.setIsAiCorp(true);
        addView(newItem, index);
        newItem.setScene(scene);
        items.add(index, newItem);
        itemRects.add(new RectF());
        sceneRects.add(new RectF());

        //添加场景时，重新加载背景视频
        OnThumbNailListener listener = this.thumbNailListener;
        if (listener != null) {
            List<Scene> sceneList = listener.getSceneList();
            setThumbNail(sceneList);
        }

        refreshView();
    }

    /**
     * Rebuilds everything from a copy of sceneList, so later changes to the caller's list do not
     * reach it; needSet also reloads the background video list. For each scene whose first media
     * object has a tag, the tag's clip list is stored under the scene index in clipsByScene,
     * appended to soundInfos and given one clip rect per clip. A scene without a tag or clip list
     * adds no key, so onLayout places the next scene's clips straight after the previous scene's.
     */
    public void setSceneList(List<Scene> sceneList, boolean needSet) {
        this.scenes = new ArrayList<>(sceneList);
        items.clear();
        itemRects.clear();
        clipRects.clear();
        soundInfos.clear();
        clipsByScene.clear();
        if (needSet) {
            setThumbNail(scenes);
        }
        sceneRects.clear();
        removeAllViews();

        if (scenes != null) {
            int i;

            for (i = 0; i < scenes.size(); i++) {
                ThumbNailLineItem newItem = new ThumbNailLineItem(context, null);
                newItem.setIsAiCorp(true);
                addView(newItem);
                newItem.setScene(scenes.get(i));
                items.add(newItem);

                // The tag is cast without a type check, so it must be a VideoOb.
                if (scenes.get(i).firstMediaObject().getTag() != null) {
                    VideoOb videoOb = (VideoOb) scenes.get(i).firstMediaObject().getTag();
                    ArrayList<SoundInfo> aiClipObjs = videoOb.getmAiClipObjs();
                    if (aiClipObjs != null) {
                        clipsByScene.put(i, aiClipObjs);
                        soundInfos.addAll(aiClipObjs);
                        for (int j = 0; j < aiClipObjs.size(); j++) {
                            clipRects.add(new RectF());
                        }
                    }
                }
            }
        }

        // One rect of each kind per item, matching the children.
        for (int i = 0; i < items.size(); i++) {
            itemRects.add(new RectF());
            sceneRects.add(new RectF());
        }

        invalidate();
    }

    @Override
    public void setShowMute(boolean isShow) {
        showSoundLabel = isShow;
        invalidate();
    }

    /**
     * Applies mute to every item and redraws the label.
     */
    @Override
    public void setMute(boolean mute) {
        muted = mute;
        for (ThumbNailLineItem item : items) {
            item.setMute(muted);
        }
        invalidate();
    }

    @Override
    public void setBtnKeyframe(EditMenuItem item) {

    }

    /**
     * Width is the sum of child widths plus one screen width, half a screen of padding at each
     * end; height is the tallest child and becomes itemHeight for onLayout. Example: three 300 px
     * children on a 1080 px screen give 1980. A left drag adds dragOffset and extraWidth, a right
     * drag rightPadding.
     */
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int count = getChildCount();
        // 测量所有的孩子，并且收集总宽度
        int mWidth = 0;
        int mHeight = 0;
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            measureChild(child, widthMeasureSpec, heightMeasureSpec);
            int cWidth = child.getMeasuredWidth();
            int cHeight = child.getMeasuredHeight();

            mWidth += cWidth;
            mHeight = Math.max(mHeight, cHeight);
        }
        mWidth += screenWidth;

        itemHeight = mHeight;
        if (dragMode == 1) {
            mWidth = (int) ((int) (mWidth + dragOffset) + extraWidth);
        } else if (dragMode == 2) {
            mWidth += rightPadding;
        }
        setMeasuredDimension(mWidth, mHeight);

    }

    /**
     * Ignores touches while zooming, without a listener, in base mode, or while a menu is shown in
     * any mode but 11. With the menu shown in mode 11, events go only to the gesture detector and
     * false is returned. Otherwise single-pointer events run the drag logic and the detector's
     * result is returned.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (zooming || thumbNailListener == null ||
                (thumbNailListener.isShowMenu() && (thumbNailListener.getMode() != 11))
                || baseMode
                || handleHidden && thumbNailListener.isShowMenu() && thumbNailListener.getMode() != 11) {
            return false;
        }
        // 如果激活了ai功能界面 编辑之前不能拖动选中框
        if (isAiMenuMode()) {
            gestureDetector.onTouchEvent(event);
            return false;
        }
        int actionMasked = event.getAction();
        int pointerCount = event.getPointerCount();
        //多点触控取消
        if (pointerCount > 1 && actionMasked == MotionEvent.ACTION_CANCEL || actionMasked == MotionEvent.ACTION_UP) {
            // The outer test passes on every ACTION_UP and on a cancel with more than one pointer,
            // since && binds tighter than ||; only a held reorder is ended here.
            if (reorderItems.size() > 0) {
                actionUp();
            }
        }

        if (pointerCount == 1) {
            switch (actionMasked) {
                case MotionEvent.ACTION_MOVE:
                    // true means the move belongs to the outer scroller, so the detector is
                    // skipped and the event is not consumed.
                    if (handleDragMove(event)) return false;
                    break;
                case MotionEvent.ACTION_DOWN:
                    onTouchBegin(event);
                    break;
                case MotionEvent.ACTION_UP:
                    // Up and cancel are handled alike: the drag ends and a click is reported.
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
            return gestureDetector.onTouchEvent(event);
        }
        return false;
    }

    /**
     * Needs a listener; true when a menu is shown in mode 11.
     */
    public final boolean isAiMenuMode() {
        return thumbNailListener.isShowMenu() && thumbNailListener.getMode() == 11;
    }

    /**
     * Needs a listener; the selection frame is hidden in modes 11, 2 and 8.
     */
    public final boolean isSelectionVisible() {
        return thumbNailListener.getMode() != 11 && thumbNailListener.getMode() != 2 && thumbNailListener.getMode() != 8;
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    /**
     * Resets per-touch state and records where and when the touch began; detectHandleTouch runs
     * last because it reads touchDownX, touchDownY and touchDownIndex set here.
     */
    public final void onTouchBegin(MotionEvent event) {
        dragMode = 0;
        touchDownX = event.getX();
        touchDownY = event.getY();
        touchDownIndex = selectedIndex;
        extraWidth = 0;
        touchDownTime = System.currentTimeMillis();
        deselectPending = false;
        moved = false;
        scrollXAtTouch = thumbNailListener.getScroll().getScrollX();
        dragOffset = 0;
        dragDeltaX = 0;
        autoScrolling = false;
        rawTouchDownX = event.getRawX();
        editStepSaved = false;
        rightPadding = 0;
        clampOffset = 0;
        lastRawX = event.getRawX();
        dragLocked = false;
        detectHandleTouch();
    }

    /**
     * During a handle drag it works out auto-scroll speed, centre-line snapping and the new
     * dragOffset, applies them and returns false. Without a drag it returns true once the finger
     * has moved more than 10 px or stayed down over 600 ms, after letting the outer scroller
     * intercept.
     */
    public final boolean handleDragMove(MotionEvent event) {

        if (dragMode == 1 || dragMode == 2) {
            // 靠近屏幕两侧时计算自动滚动速度
            if (event.getRawX() > (screenWidth / 5f) * 4) {
                // Example on a 1000 px screen: raw x 900 gives (900 - 800) / 200 = 0.5, and on the
                // left raw x 100 gives -1 + 100 / 200 = -0.5.
                scrollSpeed = (event.getRawX() - (screenWidth / 5f) * 4) / (screenWidth / 5f);
            } else if (event.getRawX() < (screenWidth / 5f)) {
                scrollSpeed = -1 + (event.getRawX()) / (screenWidth / 5f);
            } else {
                scrollSpeed = 0;
            }
            dragDeltaX = event.getRawX() - rawTouchDownX;
            // The 10 px threshold keeps small jitter after touch down from starting auto-scroll.
            if (!moved && Math.abs(event.getX() - touchDownX) > 10) {
                moved = true;
            }
            if (!moved) {
                scrollSpeed = 0;
            }
            // Screen x of the dragged clip edge, since dragBaseX is the finger's distance from
            // that edge at touch down.
            float dragBaseRawXForFling = event.getRawX() - dragBaseX;
            // The snap is released 2 s after it began or once the edge is more than 30 px from the
            // centre line; touchDownTime doubles as the snap start time.
            if (dragLocked && (System.currentTimeMillis() - touchDownTime > 2000 || Math.abs(dragBaseRawXForFling - ((float) screenWidth / 2f)) > 30)) {
                dragLocked = false;
                touchDownTime = 0;
            }
            float flingCompensation = 0;
            // 经过屏幕中线时吸附并震动
            if (dragLocked ||
                    (Math.abs(lastRawX - ((float) screenWidth / 2f)) > 30 && Math.abs(dragBaseRawXForFling - ((float) screenWidth / 2f)) < 30)) {
                // Snaps when the edge enters the 30 px band around the centre from outside it, and
                // keeps snapping while locked: the correction puts the edge exactly on the centre
                // and auto-scroll is off. The pulse fires only on entry.
                flingCompensation = ((float) screenWidth / 2f) - dragBaseRawXForFling;
                scrollSpeed = 0;
                if (!dragLocked) {
                    touchDownTime = System.currentTimeMillis();
                    vibrate();
                }
                dragLocked = true;
            }

            // Stored so the next move can tell whether the edge came from outside the band.
            lastRawX = dragBaseRawXForFling;
            if (scrollSpeed != 0) {

                // Starts the message 31 loop once; later moves only change scrollSpeed, which each
                // tick reads.
                if (!autoScrolling) {
                    autoScrolling = true;
                    scrollHandler.removeMessages(31);
                    scrollHandler.sendEmptyMessage(31);
                }
            } else {
                // Without auto-scroll the offset follows the finger directly, plus any snap
                // correction, and is applied at once.
                dragOffset = (event.getX() - touchDownX) + flingCompensation;
                autoScrolling = false;
                adjustClipBounds();
            }

        } else {
            // Outside a handle drag, a move beyond 10 px on either axis or a hold longer than 600
            // ms goes to the outer scroller.
            if (dragMode != 3 && dragMode == 0
                    && (Math.abs(event.getX() - touchDownX) > 10
                    || Math.abs(event.getY() - touchDownY) > 10
                    || System.currentTimeMillis() - touchDownTime > 600)) {
                thumbNailListener.getScroll().setIntercept(true);
                return true;
            }
        }
        return false;
    }

    /**
     * Moves the boundary between the selected clip and its same-scene neighbour, the previous clip
     * for a left drag and the next for a right drag. The clip name gives the scene as a 1-based
     * number and the level gives the clip's position in that scene's list. Changed clips are
     * written back into the scene's VideoOb list and the scene list is pushed to the listener
     * without reload; during auto-scroll the outer scroller follows, and a relayout is requested.
     */
    public final void adjustClipBounds() {
        if (selectedIndex >= 0 && selectedIndex < clipRects.size()) {
            int mode = soundInfos.get(selectedIndex).getLevel();

            int layer = SafeParser.toInt(soundInfos.get(selectedIndex).getName()) - 1;
            // An edit step is saved at most once per touch. None is saved for a left drag of a
            // level 0 clip, or for a right drag when the clip's level equals the last position of
            // that scene's clip list.
            if (mode != 0 || dragMode != 1) {
                if (mode != clipsByScene.get(layer).size() - 1 || dragMode != 2) {
                    saveEditStep(true);
                }
            }

            // With extraWidth above 0 and the drag not yet started, the offset is held at
            // clampOffset until the finger goes past it; then the drag counts as started.
            if (extraWidth > 0 && !dragStarted) {
                if (Math.abs(dragOffset) < Math.abs(clampOffset)) {
                    dragOffset = clampOffset;
                } else {
                    dragStarted = true;
                }
            }

            // Pixels to ms: dragOffset over itemSize, times zoomTime in ms. Example: itemSize 100,
            // zoomTime 1 s and a 25 px drag give 250 ms.
            float timeShift = (dragOffset / ScreenConfig.itemSize) * EditorUtils.secondsToMillis(ScreenConfig.zoomTime);


            if (selectedSound != null) {
                if (dragMode == 1) {
                    int prevIndex = selectedIndex - 1;
                    if (prevIndex >= 0 && soundInfos.get(selectedIndex).getName().equals(soundInfos.get(prevIndex).getName())) {
                        // The base boundary is taken on the first call of a drag, when
                        // lastDragMode still differs, and each later shift is added to it.
                        if (lastDragMode != dragMode) {
                            dragBaseStart = soundInfos.get(selectedIndex).getStart();
                            dragBaseEnd = soundInfos.get(prevIndex).getEnd();
                        }
                        lastDragMode = dragMode;
                        // start and end are the outer limits: the previous clip's start and the
                        // selected clip's end.
                        int start = soundInfos.get(prevIndex).getStart();
                        int end = soundInfos.get(selectedIndex).getEnd();
                        int dInt = (int) timeShift;

                        if (timeShift < 0) {
                            // Moving left to the previous clip's start stops there: the selected
                            // clip starts where the previous one starts, the previous one ends 100
                            // ms later, and auto-scroll stops.
                            if (start >= dragBaseStart + dInt) {
                                end = start + 100;
                                autoScrolling = false;
                            } else {
                                // Otherwise both sides of the boundary move together; a base of
                                // 2000 for both and a shift of -300 give a boundary at 1700.
                                start = dragBaseStart + dInt;
                                end = dragBaseEnd + dInt;
                            }

                        } else if (timeShift > 0) {
                            // Moving right to the selected clip's end stops there: the selected
                            // clip starts 100 ms before its end, the previous clip ends at that
                            // end, and auto-scroll stops.
                            if (end <= dragBaseEnd + dInt) {
                                start = end - 100;
                                autoScrolling = false;
                            } else {
                                start = dragBaseStart + dInt;
                                end = dragBaseEnd + dInt;
                            }
                        } else {
                            start = dragBaseStart + dInt;
                            end = dragBaseEnd + dInt;
                        }

                        soundInfos.get(selectedIndex).setStart(start);
                        soundInfos.get(prevIndex).setEnd(end);

                        int layerD = SafeParser.toInt(soundInfos.get(selectedIndex).getName()) - 1;
                        MediaObject _selectMediaObject = scenes.get(layerD).firstMediaObject();
                        VideoOb videoOb = (VideoOb) _selectMediaObject.getTag();
                        // The level is the position in the scene's clip list; writing both clips
                        // back keeps the VideoOb list in step with soundInfos.
                        videoOb.getmAiClipObjs().set(soundInfos.get(selectedIndex).getLevel(), soundInfos.get(selectedIndex));
                        videoOb.getmAiClipObjs().set(soundInfos.get(prevIndex).getLevel(), soundInfos.get(prevIndex));
                        _selectMediaObject.setTag(videoOb);
                        thumbNailListener.setSceneList(scenes, false);
                    }
                } else if (dragMode == 2) {
                    int nextIndex = selectedIndex + 1;
                    if (nextIndex < soundInfos.size() && soundInfos.get(selectedIndex).getName().equals(soundInfos.get(nextIndex).getName())) {
                        // Right-drag base: the selected clip's end and the next clip's start.
                        if (lastDragMode != dragMode) {
                            dragBaseStart = soundInfos.get(selectedIndex).getEnd();
                            dragBaseEnd = soundInfos.get(nextIndex).getStart();
                        }
                        lastDragMode = dragMode;
                        // tailEnd is the selected clip's start and tailStart the next clip's end,
                        // the outer limits of this drag.
                        int tailEnd = soundInfos.get(selectedIndex).getStart();
                        int tailStart = soundInfos.get(nextIndex).getEnd();
                        int localStart = dragBaseStart + (int) timeShift;
                        int localEnd = dragBaseEnd + (int) timeShift;

                        if (timeShift < 0) {
                            // Moving left to within 100 ms of the selected clip's start stops: the
                            // selected clip ends 100 ms after the next clip's start, that start
                            // stays, and auto-scroll stops.
                            if (tailEnd + 100 >= dragBaseStart + (int) timeShift) {
                                localStart = soundInfos.get(nextIndex).getStart() + 100;
                                localEnd = soundInfos.get(nextIndex).getStart();
                                autoScrolling = false;
                            } else {
                                localStart = dragBaseStart + (int) timeShift;
                                localEnd = dragBaseEnd + (int) timeShift;
                            }

                        } else if (timeShift > 0) {

                            // Moving right to within 100 ms of the next clip's end stops: the
                            // selected clip's end stays, the next clip starts 100 ms before it,
                            // and auto-scroll stops.
                            if (tailStart - 100 <= dragBaseEnd + (int) timeShift) {
                                localStart = soundInfos.get(selectedIndex).getEnd();
                                localEnd = soundInfos.get(selectedIndex).getEnd() - 100;
                                autoScrolling = false;
                            } else {
                                localStart = dragBaseStart + (int) timeShift;
                                localEnd = dragBaseEnd + (int) timeShift;
                            }

                        }
                        // With timeShift 0 the initial values apply, which are the unshifted base
                        // times.
                        soundInfos.get(selectedIndex).setEnd(localStart);
                        soundInfos.get(nextIndex).setStart(localEnd);
                        int layer1 = SafeParser.toInt(soundInfos.get(selectedIndex).getName()) - 1;
                        MediaObject _selectMediaObject1 = scenes.get(layer1).firstMediaObject();
                        VideoOb videoOb1 = (VideoOb) _selectMediaObject1.getTag();
                        videoOb1.getmAiClipObjs().set(soundInfos.get(selectedIndex).getLevel(), soundInfos.get(selectedIndex));
                        videoOb1.getmAiClipObjs().set(soundInfos.get(nextIndex).getLevel(), soundInfos.get(nextIndex));
                        _selectMediaObject1.setTag(videoOb1);
                        thumbNailListener.setSceneList(scenes, false);
                    }
                }

                if (autoScrolling) {
                    // Scrolls the outer view to its touch-down position plus the drag offset, less
                    // the finger's own raw movement.
                    int dInt = (int) (scrollXAtTouch + dragOffset - dragDeltaX);
                    thumbNailListener.getScroll().appScrollTo(dInt, false);
                }
                refresh(false);
            }
        }
    }

    /**
     * Decides at touch down whether a stretch handle was hit; without a valid selection, or when
     * the selected clip is the ending, nothing is set. A clip wider than seven handle widths gets
     * a wider zone, 1.5 handle widths either side of the handle's centre within its height, but
     * only for handles drawn in the last frame; a narrower clip needs a hit inside the rects.
     * Example: 20 px handles need a clip over 140 px, and then count within 30 px of the centre.
     * Left wins.
     */
    public final void detectHandleTouch() {
        if (selectedIndex == -1 || selectedIndex > clipRects.size() - 1) {
            return;
        }
        if (!hasEnding() || selectedIndex < clipRects.size() - 1) {
            dragStarted = true;
            RectF rectLeft;
            RectF rectRight;
            float clipWidth = clipRects.get(selectedIndex).width();
            boolean isTouchLeft = false, isTouchRight = false;
            if (clipWidth > leftHandleRect.width() * 7) {
                rectLeft = leftHandleRect;
                rectRight = rightHandleRect;
                isTouchLeft = Math.abs(rectLeft.centerX() - touchDownX) < rectLeft.width() * 1.5f
                        && touchDownY > rectLeft.top && touchDownY < rectLeft.bottom
                        &&
                        coverPressed;

                isTouchRight = Math.abs(rectRight.centerX() - touchDownX) < rectRight.width() * 1.5f
                        && touchDownY > rectRight.top && touchDownY < rectRight.bottom
                        &&
                        endingPressed;
            } else {
                isTouchLeft = leftHandleRect.contains((int) touchDownX, (int) touchDownY);

                isTouchRight = (rightHandleRect.contains((int) touchDownX, (int) touchDownY));

            }

            if (isTouchLeft) {
                dragMode = 1;
                // Distance from the finger to the clip edge under the handle, which keeps that
                // edge at a fixed offset from the finger during the drag.
                dragBaseX = touchDownX - leftHandleRect.right;
            } else if (isTouchRight) {
                dragMode = 2;
                dragBaseX = touchDownX - rightHandleRect.left;
            }

            // Set whether or not a handle was hit.
            selectedSound = soundInfos.get(selectedIndex);
            thumbNailListener.getIndexStartTime(selectedIndex);
        }
        // A handle grab is announced to the listener with the index selected at touch down and
        // confirmed by a short pulse.
        if (dragMode == 1 || dragMode == 2) {
            thumbNailListener.onLongBegin(touchDownIndex);
            vibrate();
        }
    }

    /**
     * true records an edit step at most once per touch, with code 1; false records a sort step
     * with code 36 on every call.
     */
    public final void saveEditStep(boolean edit) {
        if (edit) {
            if (editStepSaved) {
                return;
            }
            editStepSaved = true;
            thumbNailListener.onSaveMediaStep(context.getString(R.string.index_txt_edit), 1);
        } else {
            thumbNailListener.onSaveMediaStep(context.getString(R.string.index_txt_sort), 36);
        }
    }

    /**
     * Needs a listener.
     */
    public final boolean hasEnding() {
        return thumbNailListener.getEnding() != null;
    }

    /**
     * Same rebuild as setSceneList(List, boolean), except the copy is first pushed to the listener
     * with true and the background video list is always reloaded.
     */
    @Override
    public void setSceneList(List<Scene> scenes) {
        this.scenes = new ArrayList<>(scenes);
        if (thumbNailListener != null) {
            thumbNailListener.setSceneList(this.scenes, true);
        }
        items.clear();
        itemRects.clear();
        clipRects.clear();
        soundInfos.clear();
        clipsByScene.clear();
        setThumbNail(this.scenes);
        sceneRects.clear();
        removeAllViews();

        if (this.scenes != null) {
            int i;

            for (i = 0; i < this.scenes.size(); i++) {
                ThumbNailLineItem newItem = new ThumbNailLineItem(context, null);
                newItem.setIsAiCorp(true);
                addView(newItem);
                newItem.setScene(this.scenes.get(i));
                items.add(newItem);

                if (this.scenes.get(i).firstMediaObject().getTag() != null) {
                    VideoOb videoOb = (VideoOb) this.scenes.get(i).firstMediaObject().getTag();
                    ArrayList<SoundInfo> aiClipObjs = videoOb.getmAiClipObjs();
                    if (aiClipObjs != null) {
                        clipsByScene.put(i, aiClipObjs);
                        soundInfos.addAll(aiClipObjs);
                        for (int j = 0; j < aiClipObjs.size(); j++) {
                            clipRects.add(new RectF());
                        }
                    }
                }
            }
        }

        for (int i = 0; i < items.size(); i++) {
            itemRects.add(new RectF());
            sceneRects.add(new RectF());
        }

        invalidate();
    }

    /**
     * New scenes go before the ending when there is one, else at the end.
     */
    @Override
    public void addSceneList(List<Scene> sceneList) {
        int index = hasEnding() ? 1 : 0;
        index = items.size() - index;
        addSceneList(sceneList, index);
    }

    /**
     * Each new item takes the current mute state; the background video list is reloaded from the
     * listener even when sceneList is empty.
     */
    @Override
    public void addSceneList(List<Scene> sceneList, int startPos) {
        if (sceneList != null && sceneList.size() > 0) {
            for (int i = 0; i < sceneList.size(); i++) {
                ThumbNailLineItem thumbNailLineItem = new ThumbNailLineItem(context, null);
                thumbNailLineItem.setIsAiCorp(true);
                thumbNailLineItem.setMute(this.muted);
                addView(thumbNailLineItem, startPos + i);
                thumbNailLineItem.setScene(sceneList.get(i));
                items.add(startPos + i, thumbNailLineItem);
                itemRects.add(new RectF());
                sceneRects.add(new RectF());
            }
        }

        //添加场景时，重新加载背景视频
        OnThumbNailListener listener = this.thumbNailListener;
        if (listener != null) {
            List<Scene> sceneList2 = listener.getSceneList();
            setThumbNail(sceneList2);
        }
        refreshView();
    }

    /**
     * Removes the item, child and both rects at index, then addScene puts the new scene in the
     * same place; setIndex gives the new item its selected state.
     */
    @Override
    public void replace(int index, Scene scene) {
        if (index < 0 || index >= items.size()) return;
        items.remove(index);
        removeViewAt(index);
        itemRects.remove(index);
        sceneRects.remove(index);
        addScene(index, scene);
        // 刷新背景视频
        OnThumbNailListener listener = this.thumbNailListener;
        if (listener != null) {
            List<Scene> sceneList = listener.getSceneList();
            setThumbNail(sceneList);
        }
        setIndex(selectedIndex);
    }

    /**
     * Picks the first clip rect containing the point and tells the listener; a point outside every
     * clip leaves the selection as it was.
     */
    public final void selectAiScene(int x, int y) {
        for (int i = 0; i < clipRects.size(); i++) {
            RectF rect = clipRects.get(i);
            if (rect.contains(x, y)) {
                selectedIndex = i;
                thumbNailListener.onAiScene(selectedIndex);
                invalidate();
                break;
            }
        }
    }

    /**
     * Draws the mute toggle as an icon above a label, centred together vertically, with the
     * label's centre 40 dp left of the half-screen mark. The label wraps into a centred layout one
     * sixth of the screen wide whenever soundTextRect has positive width, which initResources
     * provides from the text bounds. Both rects are stored each frame for the hit test in onDown.
     * While muted it draws soundOnIcon and mutedSoundText, otherwise soundOffIcon and soundText.
     */
    public final void drawSoundLabel(Canvas canvas) {
        if (!showSoundLabel) return;
        StaticLayout staticLayout = null;
        int textWidth = soundTextRect.width();
        int textHeight = soundTextRect.height();
        if (textWidth > DisplayUtil.dpToPx(0.0f)) {
            String text;
            if (muted) {
                text = mutedSoundText;
                staticLayout = new StaticLayout(text, soundTextPaint, (screenWidth / 2) * 1 / 3, Layout.Alignment.ALIGN_CENTER, 1.0F, 0.0F, true);
            } else {
                text = soundText;
                staticLayout = new StaticLayout(text, soundTextPaint, (screenWidth / 2) * 1 / 3, Layout.Alignment.ALIGN_CENTER, 1.0F, 0.0F, true);
            }
            textWidth = staticLayout.getWidth();
            textHeight = staticLayout.getHeight();
        }

        int width = screenWidth / 2;
        int totalWidth = width - textWidth / 2 - DisplayUtil.dpToPx(40.0f);

        int iconLeft = (totalWidth + textWidth / 2) - soundOnIcon.getWidth() / 2;
        int iconRight = soundOnIcon.getWidth() + iconLeft;
        // Icon, 2 dp gap and text are centred together in the view height; height 120, icon 40,
        // gap 4 and text 30 give an icon top of 23.
        int iconTop = (getHeight() - soundOnIcon.getHeight() - DisplayUtil.dpToPx(2.0f) - textHeight) / 2;
        int iconBottom = soundOnIcon.getHeight() + iconTop;

        soundIconRect.set(iconLeft, iconTop, iconRight, iconBottom);

        int textTop = soundIconRect.bottom + DisplayUtil.dpToPx(2.0f);
        soundTextRect.set(totalWidth, textTop, totalWidth + textWidth, textTop + textHeight);

        if (muted) {
            canvas.drawBitmap(soundOnIcon, null, soundIconRect, null);
            // drawText runs only when no layout was built, that is when the text rect had no
            // width.
            if (staticLayout == null) {
                canvas.drawText(mutedSoundText, soundTextRect.left, soundTextRect.top, soundTextPaint);
            }
        } else {
            canvas.drawBitmap(soundOffIcon, null, soundIconRect, null);
            if (staticLayout == null) {
                canvas.drawText(soundText, soundTextRect.left, soundTextRect.top, soundTextPaint);
            }
        }

        if (staticLayout != null) {
            canvas.save();
            canvas.translate(totalWidth, textTop);
            staticLayout.draw(canvas);
            canvas.restore();
        }
    }

    /**
     * Called from both constructors to set up screen metrics, icons, paints and the gesture
     * detector.
     */
    public final void initResources(Context context) {
        this.context = context;
        screenWidth = DisplayUtil.getScreenWidth();
        itemHeight = ScreenConfig.thumbHeight;

        transitionAddIcon = BitmapFactory.decodeResource(getResources(), R.drawable.transition_add);

        BitmapFactory.decodeResource(getResources(), R.drawable.transition_add_checked);
        transitionOnIcon = BitmapFactory.decodeResource(getResources(), R.drawable.transition_on);
        BitmapFactory.decodeResource(getResources(), R.drawable.transition_on_checked);
        BitmapFactory.decodeResource(getResources(), R.drawable.ic_add_music);
        transitionAddIcon.getWidth();
        transitionAddIcon.getHeight();

        // 创建绘制工具
        Drawable drawableOn = AppCompatResources.getDrawable(getContext(), R.drawable.svg_turn_on_sound);
        // mutate gives this drawable its own state, so the tint does not change other drawables
        // loaded from the same resource.
        drawableOn = DrawableCompat.wrap(drawableOn);
        drawableOn.mutate();
        DrawableCompat.setTint(drawableOn, ContextCompat.getColor(getContext(), R.color.t3));
        soundOnIcon = ImageSaver.drawableToBitmap(drawableOn);
        Drawable drawableOff = AppCompatResources.getDrawable(getContext(), R.drawable.svg_turn_off_sound);
        drawableOff = DrawableCompat.wrap(drawableOff);
        drawableOff.mutate();
        DrawableCompat.setTint(drawableOff, ContextCompat.getColor(getContext(), R.color.t3));
        soundOffIcon = ImageSaver.drawableToBitmap(drawableOff);
        soundTextPaint = new TextPaint();
        soundTextPaint.setAntiAlias(true);
        soundTextPaint.setTextSize(DisplayUtil.dpToPx(10.0f));
        soundTextPaint.setColor(ContextCompat.getColor(getContext(), R.color.t3));
        soundText = getResources().getString(R.string.index_txt_sound);
        mutedSoundText = getResources().getString(R.string.index_txt_sound1);

        Rect textRect = new Rect();
        // Seeds soundTextRect with the text's bounds so the first drawSoundLabel sees a positive
        // width and builds the wrapped layout.
        soundTextPaint.getTextBounds(soundText, 0, soundText.length(), textRect);
        soundTextRect.set(textRect);
        accentColor = ContextCompat.getColor(getContext(), R.color.t3);
        borderColor = ContextCompat.getColor(getContext(), R.color.c5);
        borderWidth = DisplayUtil.dpToPx(1.0f);
        stretchLeftIcon = ImageSaver.drawableToBitmap(AppCompatResources.getDrawable(getContext(), R.drawable.ic_ve_stretch_1));
        stretchRightIcon = ImageSaver.drawableToBitmap(AppCompatResources.getDrawable(getContext(), R.drawable.ic_ve_stretch_2));
        Bitmap _bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.placeholder);
        float scale = (ScreenConfig.itemSize * 1.0f) / _bitmap.getWidth();
        Matrix matrix = new Matrix();
        matrix.postScale(scale, scale);
        Bitmap.createBitmap(_bitmap, 0, 0, _bitmap.getWidth(), _bitmap.getHeight(), matrix, false);
        if (!_bitmap.isRecycled()) {
            _bitmap.recycle();
        }

        // Static, so each new instance overwrites the value every instance reads.
        LINE = DisplayUtil.dpToPx(1.0f);
        backgroundPaint = new Paint();
        backgroundPaint.setAntiAlias(true);
        backgroundPaint.setColor(ContextCompat.getColor(this.context, R.color.edit_menu_bg));
        backgroundPaint.setStyle(Paint.Style.FILL);
        selectionPaint = new Paint();
        selectionPaint.setAntiAlias(true);
        selectionPaint.setStrokeWidth(LINE);
        selectionPaint.setColor(ContextCompat.getColor(context, R.color.white));
        selectionPaint.setStyle(Paint.Style.STROKE);

        coverTextPaint = new Paint();
        coverTextPaint.setAntiAlias(true);
        coverTextPaint.setTextAlign(Paint.Align.LEFT);
        coverTextPaint.setTextSize(DisplayUtil.dpToPx(8.0f));
        coverTextPaint.setStyle(Paint.Style.FILL);

        //标签
        labelPaint = new TextPaint();
        labelPaint.setAntiAlias(true);
        labelPaint.setTextSize(DisplayUtil.dpToPx(12.0f));
        labelPaint.setColor(ContextCompat.getColor(this.context, R.color.white));

        coverText = this.context.getString(R.string.cover);
        Rect coverRect = new Rect();
        coverTextPaint.getTextBounds(coverText, 0, coverText.length(), coverRect);
        coverTextRect.set(coverRect);
        this.context.getString(R.string.index_txt_ending1);
        Paint.FontMetrics fontLabel = coverTextPaint.getFontMetrics();
        float fontBottom = fontLabel.bottom;
        float fontTop = fontLabel.top;
        outlinePaint.setAntiAlias(true);
        outlinePaint.setColor(this.accentColor);
        // On screens exactly 720 px wide, at most 1280 px tall and at density 2 or below, the
        // outline drops from 10 to 5 px.
        if (DisplayUtil.getScreenWidth() == 720 && DisplayUtil.getScreenHeight() <= 1280 && DisplayUtil.getDensity() <= 2) {
            this.outlineWidth /= 2;
        }

        outlinePaint.setStrokeWidth((float) this.outlineWidth);
        outlinePaint.setStrokeCap(Paint.Cap.BUTT);
        borderPaint.setAntiAlias(true);
        borderPaint.setColor(this.borderColor);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeCap(Paint.Cap.BUTT);
        borderPaint.setStrokeWidth((float) this.borderWidth);
        this.strokeWidth = DisplayUtil.dpToPx(1.0f);
        aiShowPaint = new Paint();
        aiShowPaint.setAntiAlias(true);
        this.aiShowPaint.setStrokeWidth((float) this.strokeWidth);
        this.aiShowPaint.setColor(ContextCompat.getColor(context, R.color.ai_show_item_color));
        this.aiShowPaint.setStyle(Paint.Style.STROKE);
        this.aiBorderPaint = new Paint();
        this.aiBorderPaint.setAntiAlias(true);
        this.aiBorderPaint.setStrokeWidth((float) this.strokeWidth);
        this.aiBorderPaint.setColor(ContextCompat.getColor(context, R.color.color_ai_border));
        this.aiBorderPaint.setStyle(Paint.Style.STROKE);
        this.aiHidePaint = new Paint();
        this.aiHidePaint.setAntiAlias(true);
        this.aiHidePaint.setStrokeWidth((float) this.strokeWidth);
        this.aiHidePaint.setColor(ContextCompat.getColor(context, R.color.ai_hide_item_color));
        this.aiHidePaint.setStyle(Paint.Style.FILL);

        // Registers only when a listener is already set; otherwise setListener registers later.
        if (thumbNailListener != null) {
            thumbNailListener.registerPositionListener(this);
        }

        gestureDetector = new GestureDetector(AiThumbNailLineGroup.this.context, new MyGestureDetector());
    }


    /**
     * Items are visited in order; each places itself for the given index and returns a width that
     * is added to the running left offset handed to the next. Always returns false.
     */
    @Override
    public boolean onGetPosition(int index, boolean refreshShowKeyframeButton) {
        int leftPosition = 0;
        Iterator<ThumbNailLineItem> iterator = items.iterator();
        while (iterator.hasNext()) {
            ThumbNailLineItem item = iterator.next();
            leftPosition += item.setPosition(index, leftPosition, autoScrolling);
        }
        return false;
    }

}
