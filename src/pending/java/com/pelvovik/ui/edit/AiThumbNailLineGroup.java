/*
 * Shows a horizontal timeline of thumbnail child views, one per scene, and draws over them the
 * sub-clip bars read from each scene's first media tag. The user can select a bar and drag the
 * boundary it shares with a neighbouring bar of the same scene. setSceneList fills the parallel
 * lists sceneItems, itemRects, soundInfos, soundRects and soundsByScene. onLayout turns clip times
 * into soundRects, and dispatchDraw paints bars, selection, handles and a mute toggle. Touches go
 * through recordTouchStart and detectDragTarget, then onDragMove and adjustClipTiming, which
 * rewrite the two adjacent clips and push the scene list to the listener; actionUp ends the
 * gesture.
 */
package com.pelvovik.ui.edit;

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

import com.pelvovik.R;
import com.pelvovik.model.ExtSceneParam;
import com.pelvovik.model.SoundInfo;
import com.pelvovik.model.VideoOb;
import com.pelvovik.ui.edit.listener.OnThumbNailListener;
import com.pelvovik.ui.widgets.EditMenuItem;
import com.alvaza.base.lib.utils.CoreUtils;
import com.alvaza.models.MediaObject;
import com.alvaza.models.Scene;
import com.alvaza.models.Transition;
import com.alvaza.models.TransitionType;

import lib.common.app.utils.BitmapFileUtils;
import lib.common.data.net.DownloadIdHelper;
import lib.ui.base.DensityUtils;
import lib.ui.base.Logger;
import lib.editor.listener.PositionListener;
import lib.editor.utils.SceneValidator;
import lib.editor.utils.TimeUtils;
import lib.editor.utils.Config;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class AiThumbNailLineGroup extends ThumbNailLineGroupController implements PositionListener {
    /**
     * Pixel distance from the screen centre within which a dragged handle edge snaps onto the
     * centre line in onDragMove.
     */
    public static final int CORRECTION_WIDTH = 30;
    /**
     * Replaced by 1dp in pixels in initResources; being static, every instance shares the value
     * set by the most recent one.
     */
    public static int LINE = 3;
    /**
     * The trailing background fill in dispatchDraw starts this many pixels before the last item's
     * right edge, so it tucks under the item's corner.
     */
    public static final int RADIUS = 10;
    public static boolean isShowCover;
    public static boolean isShowEnding;
    public OnThumbNailListener listener;
    /**
     * Snapshot of the two boundary times taken when a handle drag first adjusts timing. For the
     * start handle these are the selected clip's start and the previous clip's end. For the end
     * handle they are the selected clip's end and the next clip's start.
     */
    public int dragBaseStart;
    public int dragBaseEnd;
    /**
     * dragHandle value seen by the previous adjustClipTiming call; actionUp resets it to 0, so the
     * snapshot above is retaken once per gesture.
     */
    public int lastDragState = 0;
    public GestureDetector gestureDetector;
    /**
     * One child view per scene, in the same order as the child views; itemRects and secondaryRects
     * are kept the same length.
     */
    public ArrayList<ThumbNailLineItem> sceneItems = new ArrayList<>();
    public Context context;
    public int accentColor;
    public int borderColor;
    public Bitmap addIcon;
    public Bitmap soundOnIcon;
    public Bitmap soundOffIcon;
    public int dividerWidth = 0;
    /**
     * Bounds of each child view as placed by onLayout; dispatchDraw reads the last one to start
     * the trailing fill.
     */
    public ArrayList<RectF> itemRects = new ArrayList<>();
    /**
     * One rectangle per entry of soundInfos at the same index, spanning the clip's time range
     * horizontally and the full item height.
     */
    public ArrayList<RectF> soundRects = new ArrayList<>();
    /**
     * Scene index mapped to that scene's clip list. Insertion order lets onLayout walk the scenes
     * in the same order as the flattened soundInfos.
     */
    public LinkedHashMap<Integer, ArrayList<SoundInfo>> soundsByScene = new LinkedHashMap<>();
    /**
     * All clips of all scenes in scene order; the SoundInfo objects are the same ones held in each
     * scene's tag list, so edits here are seen there too.
     */
    public ArrayList<SoundInfo> soundInfos = new ArrayList<>();
    /**
     * Clip under the selection at touch down; adjustClipTiming does nothing while it is null.
     */
    public SoundInfo draggedSound;
    public String soundText;
    public String soundTextMuted;
    public TextPaint labelPaint;
    public Bitmap transitionOnIcon;
    /**
     * Selected position, with -1 meaning none. Drawing and dragging use it against soundInfos and
     * soundRects, while setIndex, split and replace use it against sceneItems.
     */
    public int selectedIndex = 0;
    public RectF selectionRect = new RectF();
    public int screenWidth;
    public int itemHeight;
    public RectF tempRect = new RectF();
    public ArrayList<RectF> secondaryRects = new ArrayList<>();
    public Paint selectedStrokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Halved in initResources on 720-pixel-wide screens of low density, so 10 becomes 5.
     */
    public int strokeSize = 10;
    public Paint outlinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public int strokeWidth = 0;
    public Paint selectionPaint;
    public Paint aiShowPaint;
    public Paint borderPaint;
    public Paint hiddenPaint;
    /**
     * When true, drawSoundBars skips the stretch handles and rounds corners with radius 8 instead
     * of LINE.
     */
    public boolean hideHandles = false;

    /**
     * Set by drawSoundBars only when the left handle was drawn in the last frame; detectDragTarget
     * requires it for wide clips.
     */
    public boolean coverHighlighted;
    public RectF coverHitRect = new RectF();
    /**
     * Bounds of the mute icon from the last drawVolumeLabel call; onDown hit-tests against it and
     * labelBounds.
     */
    public Rect coverBounds = new Rect();
    public Rect labelBounds = new Rect();
    public String coverText;
    public Paint backgroundPaint;
    public Paint coverTextPaint;
    public RectF coverTextRect = new RectF();
    /**
     * Bounds of the left stretch handle beside the selected clip, recomputed on every draw of a
     * selection.
     */
    public RectF coverRect = new RectF();
    /**
     * Bounds of the right stretch handle, updated only in frames where that handle is drawn.
     */
    public RectF endingRect = new RectF();
    public boolean endingHighlighted;
    public RectF endingHitRect = new RectF();
    public TextPaint endingTextPaint;
    public Bitmap stretchHandleLeft;
    public Bitmap stretchHandleRight;
    public RectF trailingRect = new RectF();

    public List<Scene> sceneList = new ArrayList<>();
    /**
     * Seek value passed to item loading; startLoadPictureSeek raises it by one per call until it
     * reaches 50000.
     */
    public int seekCounter = 2;

    /**
     * When true, onTouchEvent ignores input and dispatchDraw skips the bars and the mute label.
     */
    public boolean baseMode = false;
    public boolean zooming = false;

    /**
     * Which handle is being dragged: 0 none, 1 the selected clip's start, 2 its end.
     */
    public int dragHandle = 0;

    public float touchDownX;
    public float touchDownY;
    /**
     * Horizontal drag distance in pixels since touch down, plus any snap correction or auto-scroll
     * steps; adjustClipTiming converts it to milliseconds.
     */
    public float scrollOffset = 0;
    public ArrayList<Bitmap> sortItems = new ArrayList<>();
    public float autoScrollOffset = 0;
    public int touchDownIndex = 0;

    public boolean muted = false;
    public boolean showMuteLabel = true;
    public long touchDownTime = 0;
    public boolean edgeLimitReached = false;
    public float dragClampValue = 0;
    /**
     * Auto-scroll speed from the finger's screen position: 0 in the middle three fifths, rising to
     * 1 at the right edge and to -1 at the left edge. For example, with a 1000-pixel screen, raw x
     * 900 gives (900 - 800) / 200 = 0.5.
     */
    public float edgeSpeedRatio = 0;
    public boolean dragging = false;
    public float extraWidth = 0;
    public int dragExtraWidth = 0;
    public int initialScrollX = 0;
    public float dragDeltaX = 0;
    public float downRawX = 0;
    public boolean deselectOnRelease = false;
    public boolean movedBeyondSlop = false;
    public boolean editStepSaved = false;
    public float lastRawX = 0;
    public float handleOffset = 0;
    public boolean vibrated = false;
    /**
     * Drives repeated auto-scrolling while a drag sits in an edge zone. Message 31 moves the
     * handle, and message 32 scrolls the container and reorders the sort list.
     */
    public Handler dragHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(@NonNull Message msg) {
            // Each message 31 adds edgeSpeedRatio * 70 pixels to the drag, so a ratio of 0.5 moves
            // the edge 35 pixels per step. It then re-applies the timing and posts itself again at
            // once until the ratio returns to 0.
            if (msg.what == 31) {
                if (dragging) {
                    if (edgeSpeedRatio != 0) {
                        scrollOffset = scrollOffset + edgeSpeedRatio * 70;
                        adjustClipTiming();
                        // Removing before resending keeps at most one message 31 queued, so steps
                        // never double up.
                        dragHandler.removeMessages(31);
                        dragHandler.sendEmptyMessage(31);
                    } else {
                        dragging = false;
                    }
                }
            } else if (msg.what == 32) {
                if (dragging) {
                    // Message 32 scrolls a third of the message 31 step, about 11.7 pixels at
                    // ratio 0.5, and repeats every 30 ms.
                    float scrollDx = edgeSpeedRatio * 70 / 3;
                    listener.getScroll().appScrollTo((int) (listener.getScroll().getScrollX() + scrollDx), true);
                    autoScrollOffset = autoScrollOffset + scrollDx;
                    swapDraggedScene();
                    invalidate();
                    dragHandler.removeMessages(32);
                    dragHandler.sendEmptyMessageDelayed(32, 30);
                }
            }
            return false;
        }
    });

    /**
     * Both constructors run initResources, which sets up the paints, icons, LINE and the gesture
     * detector needed by every draw and touch path.
     */
    public AiThumbNailLineGroup(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initResources(context);
    }

    public AiThumbNailLineGroup(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initResources(context);
    }

    /**
     * Thumbnail loading for the whole list goes through the shared SceneValidator instance.
     */
    private void setThumbNail(List<Scene> sceneList) {
        SceneValidator.getInstance().loadThumbNail(context, sceneList);
    }

    /**
     * Appends the scene as the last child and flags that item as the ending. hasEnding itself asks
     * the listener, not the item flag.
     */
    @Override
    public void addEnding(Scene scene) {
        addScene(sceneItems.size(), scene);
        sceneItems.get(sceneItems.size() - 1).setEnding(true);
    }

    /**
     * Inserts the child view and its sceneItems entry at the same index. New rects are appended at
     * the end, since onLayout rewrites every rect by position anyway.
     */
    @Override
    public void addScene(int index, Scene scene) {
        ThumbNailLineItem child = new ThumbNailLineItem(context, null);
        child.setIsAiCorp(true);
        addView(child, index);
        child.setScene(scene);
        sceneItems.add(index, child);
        itemRects.add(new RectF());
        secondaryRects.add(new RectF());
        // Thumbnails are reloaded for the listener's full scene list, because positions after the
        // insertion point have shifted.
        if (listener != null)
            setThumbNail(listener.getSceneList());
        refreshView();
    }

    /**
     * Inserts the scenes one after another starting at index, each taking the current mute state.
     * A null or empty list still reloads thumbnails and refreshes.
     */
    @Override
    public void addSceneList(List<Scene> scenes, int index) {
        if (scenes != null && scenes.size() > 0) {
            for (int i = 0; i < scenes.size(); i++) {
                ThumbNailLineItem child = new ThumbNailLineItem(context, null);
                child.setIsAiCorp(true);
                child.setMute(muted);
                addView(child, index + i);
                child.setScene(scenes.get(i));
                sceneItems.add(index + i, child);
                itemRects.add(new RectF());
                secondaryRects.add(new RectF());
            }
        }
        if (listener != null)
            setThumbNail(listener.getSceneList());
        refreshView();
    }

    @Override
    public void addSceneList(List<Scene> scenes) {
        // Keeps an ending last: with five items and an ending, new scenes go in at index 4.
        int left = hasEnding() ? 1 : 0;
        addSceneList(scenes, sceneItems.size() - left);
    }

    @Override
    public void cancelLongPress() {
        System.currentTimeMillis();
        Logger.e("actionLongPress cancel");
    }

    /**
     * An index outside sceneItems is ignored; changeScene keeps the item's loaded state, while
     * changeSceneReload below calls setScene instead.
     */
    @Override
    public void changeScene(int index, Scene scene) {
        if (index >= 0 && index < sceneItems.size()) {
            ThumbNailLineItem child = sceneItems.get(index);
            child.changeScene(scene);
        }
    }

    @Override
    public void changeSceneReload(int index, Scene scene) {
        if (index >= 0 && index < sceneItems.size()) {
            ThumbNailLineItem child = sceneItems.get(index);
            child.setScene(scene);
        }
    }

    /**
     * The index must be valid for both sceneItems and itemRects, or ArrayList.remove throws
     * IndexOutOfBoundsException.
     */
    @Override
    public void delete(int index) {
        sceneItems.remove(index);
        itemRects.remove(index);
        if (listener != null)
            setThumbNail(listener.getSceneList());
        removeViewAt(index);
        refreshView();
    }

    /**
     * The trailing fill runs from the last item to six pixels short of the parent's width minus
     * half a screen. It is drawn before the children so thumbnails cover it; bars and the label
     * are drawn after, on top.
     */
    @Override
    public void dispatchDraw(Canvas canvas) {
        if (itemRects.size() > 0) {
            RectF lastRect = itemRects.get(sceneItems.size() - 1);
            View parent = (View) getParent();
            trailingRect.set(lastRect.right - RADIUS, lastRect.top,
                    parent.getWidth() - 6 - screenWidth / 2.0f,
                    lastRect.bottom);
            canvas.drawRect(trailingRect, backgroundPaint);
        }
        super.dispatchDraw(canvas);
        if (!baseMode && listener != null) {
            // Drawing the bars reads several parallel lists; an exception here is printed, so the
            // frame still completes.
            try {
                drawSoundBars(canvas);
                drawVolumeLabel(canvas);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Posting the invalidate runs it on the UI thread's queue, so callers on other threads can use
     * this.
     */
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
    public void freshKeyframe(int index) {
        if (index >= 0 && index < sceneItems.size())
            sceneItems.get(index).invalidate();
    }

    /**
     * Sums the hidden (mode 0) clips before the index, each shortened by 100;
     * a positive time is capped at that sum plus what is left of the clip.
     */
    public int getHideSceneTime(int index, int time) {
        // A negative index yields 0 before any list is read.
        int i = 0;
        if (index < 0) {
            return 0;
        }
        // An index at or past the end is stepped back once, so index equal to the size reads the
        // last clip.
        if (index >= soundInfos.size()) {
            index--;
        }
        if (time > 0) {
            float trimmedDuration = 0;
            // The clip name holds its scene number; minus one gives the zero-based scene index
            // into sceneList.
            int sceneIndex = DownloadIdHelper.parseIndex(soundInfos.get(index).getName()) - 1;
            // Sums, in milliseconds, the trimmed length of the first media of every earlier scene;
            // trim values are multiplied by 1000.
            for (int s = 0; s < sceneIndex; s++) {
                trimmedDuration += ((MediaObject) sceneList.get(s).getAllMedia().get(0)).getTrimEnd() * 1000.0f
                        - ((MediaObject) sceneList.get(s).getAllMedia().get(0)).getTrimStart() * 1000.0f;
            }
            // For example, a clip from 0 to 2000 with 5000 ms of earlier scenes and time 6500
            // gives remain = 2000 - (5000 + 2000 - 6500) + 100 = 1600.
            int remain = soundInfos.get(index).getEnd() - soundInfos.get(index).getStart()
                    - ((int) (trimmedDuration + soundInfos.get(index).getEnd()) - time) + 100;
            int hiddenDuration = 0;
            int hiddenCount = 0;
            for (; i < index; i++) {
                SoundInfo info = soundInfos.get(i);
                if (info.getMode() == 0 && info.getEnd() - info.getStart() > 100) {
                    int next = i + 1;
                    // A hidden clip is counted when it is the last before index, when the next
                    // clip is shown, or when the next clip has the same name.
                    if (next >= index || soundInfos.get(next).getMode() != 0
                            || info.getName().equals(soundInfos.get(next).getName())) {
                        hiddenCount++;
                    }
                    // One count is taken back when the next clip is the final one overall and this
                    // clip's name differs from the one before it.
                    if (next == soundInfos.size() - 1 && soundInfos.get(i).getMode() == 0 && i > 0
                            && !info.getName().equals(soundInfos.get(i - 1).getName())) {
                        hiddenCount--;
                    }
                    hiddenDuration += info.getEnd() - info.getStart();
                }
            }
            // With 3000 ms hidden over two counted clips and remain 1600, the limit is 3000 - 200
            // + 1600 = 4400, so a time of 6500 is capped to 4400.
            int limit = hiddenDuration - hiddenCount * 100 + remain;
            if (time - limit >= 0) {
                time = limit;
            }
        } else {
            int hiddenDuration = 0;
            int hiddenCount = 0;
            for (; i < index; i++) {
                SoundInfo info = soundInfos.get(i);
                if (info.getMode() == 0 && info.getEnd() - info.getStart() > 100) {
                    int next = i + 1;
                    if (next >= index || soundInfos.get(next).getMode() != 0
                            || info.getName().equals(soundInfos.get(next).getName())) {
                        hiddenCount++;
                    }
                    hiddenDuration += info.getEnd() - info.getStart();
                }
            }
            time = hiddenDuration - hiddenCount * 100;
        }
        return time;
    }

    @Override
    public int getIndex() {
        return selectedIndex;
    }

    public boolean getIsSwitchSceneByShow(int splitIndex) {
        // Converts milliseconds to x: seconds times pixels per second (MULTIPLE / zoom), plus half
        // the screen width and 12. At 100 pixels per second, 2500 ms lands 262 pixels right of the
        // screen's left half.
        float posX = ((float) splitIndex / 1000
                * (Config.MULTIPLE * 1.0f / Config.zoom))
                + CoreUtils.getMetrics().widthPixels / 2
                + 12;
        int startIndex = 0;
        boolean isShow = false;
        // Finds the first bar containing that x at y = 10. If none does, the search below starts
        // at the first clip.
        for (int i = 0; i < soundRects.size(); i++) {
            if (soundRects.get(i).contains(posX, 10)) {
                startIndex = i;
                break;
            }
        }
        // True when any clip from there onward has a positive length and mode 1.
        for (int i = startIndex; i < soundInfos.size(); i++) {
            if (soundInfos.get(i).getEnd() - soundInfos.get(i).getStart() > 0) {
                if (soundInfos.get(i).getMode() == 1) {
                    isShow = true;
                    break;
                }
            }
        }
        return isShow;
    }

    @Override
    public boolean isZoomIng() {
        return zooming;
    }

    /**
     * Same time-to-x mapping without the 12-pixel shift. A point on no bar returns 0, the same as
     * the first bar.
     */
    public int getSwitchSceneByIndex(int splitIndex) {
        float posX = ((float) splitIndex / 1000
                * (Config.MULTIPLE * 1.0f / Config.zoom))
                + CoreUtils.getMetrics().widthPixels / 2;
        int j = 0;
        for (int i = 0; i < soundRects.size(); i++) {
            if (soundRects.get(i).contains(posX, 10)) {
                j = i;
                break;
            }
        }
        return j;
    }

    /**
     * Unlike getSwitchSceneByIndex, a time that falls on no bar returns -1.
     */
    public int getSeekSwitchSceneByIndex(int seekTime) {
        float startX = ((float) seekTime / 1000
                * (Config.MULTIPLE * 1.0f / Config.zoom))
                + CoreUtils.getMetrics().widthPixels / 2;
        Logger.e("#################### getSeekSwitchSceneByIndex startX:" + startX);
        for (int i = 0; i < soundRects.size(); i++) {
            if (soundRects.get(i).contains(startX, 10)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Returns the level of the bar under the time, that is its position in its own scene's list,
     * or 0 when no bar matches.
     */
    public int getSwitchSceneBySplitIndex(int splitIndex) {
        float posX = ((float) splitIndex / 1000
                * (Config.MULTIPLE * 1.0f / Config.zoom))
                + CoreUtils.getMetrics().widthPixels / 2;
        int j = 0;
        for (int i = 0; i < soundRects.size(); i++) {
            if (soundRects.get(i).contains(posX, 10)) {
                j = soundInfos.get(i).getLevel();
                break;
            }
        }
        return j;
    }

    public int getSoundInfoAllSize() {
        return soundInfos.size();
    }

    public int getSceneAllSize() {
        return sceneList.size();
    }

    /**
     * Returns null for an empty list or an index outside it instead of throwing.
     */
    public SoundInfo getSoundInfo(int index) {
        if(soundInfos.size() != 0) {
            if(index >= 0 && index <= soundInfos.size() - 1) {
                return soundInfos.get(index);
            }
        }
        return null;
    }

    /**
     * Returns the live list, so changes by the caller show in the next layout and draw.
     */
    public ArrayList<SoundInfo> getSoundInfos() {
        return soundInfos;
    }

    @Override
    public void onChange(Scene scene, int actionId) {
        if (actionId >= 0 && actionId < sceneItems.size() && scene != null) {
            sceneItems.get(actionId).changeScene(scene);
        }
    }

    /**
     * Assumes sceneItems holds at least as many items as scenes, since each index is read
     * directly.
     */
    @Override
    public void onChange(List<Scene> scenes) {
        for (int i = 0; i < scenes.size(); i++) {
            sceneItems.get(i).changeScene(scenes.get(i));
        }
        refreshView();
    }

    /**
     * Called from the gesture detector's onDown. A touch on the mute icon or its label toggles
     * mute, tells the listener and stops there.
     */
    public boolean onDown(MotionEvent event) {
        Logger.e("ThumbNailLineGroup onDown");
        int touchX = (int) (event.getX());
        int touchY = (int) (event.getY());
        if (coverBounds.contains(touchX, touchY) || labelBounds.contains(touchX, touchY)) {
            setMute(!muted);
            listener.onMute(muted);
            return true;
        }
        // In volume edit mode a touch down already selects the bar under the finger.
        if(isVolumeEditMode())
            selectSceneAtPoint(touchX,touchY);
        return false;
    }

    @Override
    public boolean onGetPosition(int position, boolean isPlaying) {
        int offset = 0;
        // Each item returns its duration, which becomes the start offset of the next item, so
        // every item learns the position relative to its own start.
        for (ThumbNailLineItem item : sceneItems) {
            int duration = item.setPosition(position, offset, dragging);
            offset += duration;
        }
        return false;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        final int childCount = getChildCount();
        // Children start half a screen in, so the first scene can scroll to the centre line. While
        // the start handle is dragged, they shift by the drag offset.
        int left = screenWidth / 2;
        if (dragHandle == 1) {
            left = Math.round(left + scrollOffset);
        }
        try {
            if (null != soundRects) {
                float start = screenWidth / 2;
                // Pixels per 100 ms. With MULTIPLE at 100 and zoom 1 that is 10, so a clip from 0
                // to 2000 spans 200 pixels minus the 6-pixel gap.
                float distance = Config.MULTIPLE * 0.1f / Config.zoom;
                float end = 0;
                int firstIndex = 0;
                // Clip times are relative to their scene. Each scene's bars start at start, which
                // after the scene moves to the last bar's end plus 6, its true end.
                for (Map.Entry<Integer, ArrayList<SoundInfo>> entry : soundsByScene.entrySet()) {
                    ArrayList<SoundInfo> temps = entry.getValue();
                    for (int i = 0; i < temps.size(); i++) {
                        // i + firstIndex maps a clip's position in its scene to its index in
                        // soundInfos; firstIndex grows by the scene's clip count after its last
                        // clip.
                        Logger.e("################### start：" + soundInfos.get(i + firstIndex).getStart() + ", end:" + soundInfos.get(i + firstIndex).getEnd());
                        float clipLeft = soundInfos.get(i + firstIndex).getStart() / 100.0f * distance + start;
                        end = soundInfos.get(i + firstIndex).getEnd() / 100.0f * distance + start - 6;
                        soundRects.get(i + firstIndex).set(clipLeft, 0
                                , end, itemHeight);
                        if (i == temps.size() - 1) {
                            firstIndex += temps.size();
                        }
                    }
                    start = end + 6;
                }

                // Lays children end to end, cutting each right edge at the last bar's end. Once
                // that point is passed, the following children get zero width there.
                for (int i = 0; i < childCount; i++) {
                    final View child = getChildAt(i);
                    int right = left + child.getMeasuredWidth();
                    int nowRight = right;
                    if (right > start) {
                        right = (int) start;
                    }
                    child.layout(left, 0,
                            right, itemHeight);
                    itemRects.get(i).set(left, 0,
                            right, itemHeight);
                    if (nowRight > start) {
                        left = (int) start;
                    } else {
                        left = right;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Sums child widths and keeps the tallest height, which onLayout reuses as itemHeight for
        // every bar and child.
        int totalWidth = 0;
        final int count = getChildCount();
        int totalItemHeight = 0;
        for (int i = 0; i < count; i++) {
            final View child = getChildAt(i);
            measureChild(child, widthMeasureSpec, heightMeasureSpec);
            final int childWidth = child.getMeasuredWidth();
            final int childHeight = child.getMeasuredHeight();
            totalWidth += childWidth;
            totalItemHeight = Math.max(totalItemHeight, childHeight);
        }
        // Adds a full screen width, half on each side, so the first and last scenes can reach the
        // centre line.
        totalWidth += screenWidth;
        itemHeight = totalItemHeight;
        // Widens the strip by the drag offset while the start handle moves, or by dragExtraWidth
        // for the end handle, so content is not cut off mid-drag.
        if (dragHandle == 1) {
            totalWidth = (int) ((int) (totalWidth + scrollOffset) + extraWidth);
        } else if (dragHandle == 2) {
            totalWidth = totalWidth + dragExtraWidth;
        }
        setMeasuredDimension(totalWidth, totalItemHeight);
    }

    @Override
    public void onPlayerCompletion() {

    }

    public void onPlayerPrepared() {

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Input is handled only when not zooming, with a listener, with no menu or mode 11,
        // outside base mode, and not when handles are hidden under a non-11 menu.
        if (!zooming && listener != null && (!listener.isShowMenu() || listener.getMode() == 11)
                && !baseMode
                && !(hideHandles && listener.isShowMenu() && listener.getMode() != 11)) {

            // In volume edit mode only the gesture detector sees the event, and false is returned.
            if (isVolumeEditMode()) {
                gestureDetector.onTouchEvent(event);
                return false;
            }
            int action = event.getAction();
            int pointerCount = event.getPointerCount();
            // By operator precedence this is true for any ACTION_UP, or for ACTION_CANCEL with
            // more than one pointer; either ends a pending sort.
            if (pointerCount > 1 && action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP) {
                if (sortItems.size() > 0) {
                    actionUp();
                }
            }

            if (pointerCount == 1) {
                switch (action) {
                    case MotionEvent.ACTION_DOWN:
                        recordTouchStart(event);
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        cancelLongPress();
                        actionUp();
                        performClick();
                        break;
                    case MotionEvent.ACTION_UP:
                        cancelLongPress();
                        actionUp();
                        performClick();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // True means the gesture was handed to the scroll container, so this view
                        // stops consuming the move.
                        if (onDragMove(event)) {
                            return false;
                        }
                        break;
                }

                return gestureDetector.onTouchEvent(event);
            }
        }
        return false;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean performClick() {
        return super.performClick();
    }

    @Override
    public void recycler() {
        // Pending drag messages are dropped first so no callback runs on the released state below.
        if (dragHandler != null) {
            dragHandler.removeCallbacksAndMessages(null);
            dragHandler = null;
        }
        if (listener != null)
            listener.unregisterPositionListener(this);
        itemRects.clear();
        secondaryRects.clear();
        soundRects.clear();
        soundInfos.clear();
        // Bitmaps are recycled here, so no draw or drag should follow this call.
        if (addIcon != null) {
            addIcon.recycle();
            addIcon = null;
        }
        if (transitionOnIcon != null) {
            transitionOnIcon.recycle();
            transitionOnIcon = null;
        }
        if (stretchHandleLeft != null) {
            stretchHandleLeft.recycle();
            stretchHandleLeft = null;
        }
        if (stretchHandleRight != null) {
            stretchHandleRight.recycle();
            stretchHandleRight = null;
        }
        if (soundOnIcon != null) {
            soundOnIcon.recycle();
            soundOnIcon = null;
        }
        if (soundOffIcon != null) {
            soundOffIcon.recycle();
            soundOffIcon = null;
        }
        for (int i = 0; i < sceneItems.size(); i++)
            sceneItems.get(i).recycler();
        sceneItems.clear();
    }

    @Override
    public void refresh(boolean isReLoad) {
        if (listener == null) {
            return;
        }
        // A reload pushes the listener's scenes into the items. Otherwise only a relayout runs,
        // which recomputes soundRects after adjustClipTiming changes clip times.
        if (isReLoad) {
            onChange(listener.getSceneList());
        } else {
            if (selectedIndex >= 0 && selectedIndex < soundRects.size()) {
                requestLayout();
                invalidate();
            }
        }
    }

    @Override
    public void refreshChangeSpeed(boolean isReLoad) {
        if (listener == null) {
            return;
        }
        if (isReLoad) {
            // Assumes sceneItems holds at least as many items as the listener's scene list.
            List<Scene> scenes = listener.getSceneList();
            for (int i = 0; i < scenes.size(); i++) {
                sceneItems.get(i).setScene(scenes.get(i));
            }
            refreshView();
        } else {
            if (selectedIndex >= 0 && selectedIndex < sceneItems.size()) {
                List<Scene> scenes = listener.getSceneList();
                sceneItems.get(selectedIndex).setScene(scenes.get(selectedIndex));
                requestLayout();
                invalidate();
            }
        }
    }

    @Override
    public void refreshMatchCutData() {

    }

    @Override
    public void refreshView() {
        // Loads the thumbnails near the viewport centre, then lays out and redraws.
        startLoadPicture();
        requestLayout();
        invalidate();
    }

    @Override
    public void removeEding() {
        // Whether an ending exists is asked of the listener, and the last item is taken to be it.
        if (hasEnding()) {
            delete(sceneItems.size() - 1);
        }
    }

    @Override
    public void replace(int index, Scene newScene) {
        if (index >= 0 && index < sceneItems.size()) {
            // Drops the old child and its rects, then addScene inserts the replacement at the same
            // index. setIndex reapplies the selection flags and also clears hideHandles.
            sceneItems.remove(index);
            removeViewAt(index);
            itemRects.remove(index);
            secondaryRects.remove(index);
            addScene(index, newScene);
            if (listener != null)
                setThumbNail(listener.getSceneList());
            setIndex(selectedIndex);
        }
    }

    /**
     * Draws hidden (mode 0) bars as filled shapes with a border first, then the borders of shown
     * (mode 1) bars, then the selection frame and stretch handles.
     */
    public final void drawSoundBars(Canvas canvas) {

        getHeight();
        // The selection frame sits between LINE from the top and LINE from the bottom, inside the
        // bar borders, which use the full height.
        final int h = getHeight() - LINE * 1;
        final int sh = getHeight();
        int r = LINE;

        if (hideHandles) {
            r = 8;
        }

        for (int i = 0; i < soundInfos.size(); i++) {
            if (soundInfos.get(i).getMode() == 0) {
                RectF rect = soundRects.get(i);
                // A fill is widened by 2 * LINE toward each neighbour that is also mode 0.
                if(i + 1 < soundInfos.size() && soundInfos.get(i + 1).getMode() == 0)  {
                    if(i - 1 >= 0 && soundInfos.get(i - 1).getMode() == 0) {
                        tempRect.set(rect.left - 2 * LINE, 0,
                                rect.right + LINE * 2, sh);
                    } else {
                        tempRect.set(rect.left, 0,
                                rect.right + LINE * 2, sh);
                    }
                } else if(i - 1 >= 0 && soundInfos.get(i - 1).getMode() == 0){
                    tempRect.set(rect.left - 2 * LINE, 0,
                            rect.right, sh);
                } else {
                    tempRect.set(rect.left, 0,
                            rect.right, sh);
                }
                canvas.drawRoundRect(tempRect, r, r, hiddenPaint);
                // The border sits LINE outside the bar on both sides, covering the 6-pixel gaps
                // that onLayout leaves.
                tempRect.set(rect.left - LINE, 0, rect.right + LINE, sh);
                canvas.drawRoundRect(tempRect, r, r, borderPaint);
            }
        }

        for (int i = 0; i < soundInfos.size(); i++) {
            if (soundInfos.get(i).getMode() == 1) {
                RectF rect = soundRects.get(i);
                tempRect.set(rect.left - LINE, 0, rect.right + LINE, sh);
                canvas.drawRoundRect(tempRect, r, r, borderPaint);
            }
        }

        // Reset every frame, so detectDragTarget reacts only to handles drawn in the latest frame.
        coverHighlighted = false;
        endingHighlighted = false;

        // No selection is drawn in modes 11, 2 and 8, nor for an index outside soundRects.
        if (selectedIndex >= 0 && selectedIndex < soundRects.size() && isSelectable()) {
            RectF rect = soundRects.get(selectedIndex);
            selectionRect.set(
                    rect.left - LINE,
                    LINE,
                    rect.right + LINE,
                    h);
            canvas.drawRoundRect(selectionRect, r, r, selectionPaint);
            // The ending clip gets no handles. A handle is drawn, and set for detectDragTarget,
            // only where the neighbouring clip has the same name, that is, belongs to the same scene.
            if (!hideHandles && (!hasEnding() || selectedIndex < soundRects.size() - 1)) {
                // The left handle is placed just outside the bar's left edge and inset by half a
                // LINE top and bottom; endingRect copies that vertical span.
                coverRect.set(rect.left - stretchHandleLeft.getWidth(), LINE / 2, rect.left, sh - LINE / 2);
                if (selectedIndex != 0 && soundInfos.get(selectedIndex).getName().equals(soundInfos.get(selectedIndex - 1).getName())) {
                    canvas.drawBitmap(stretchHandleLeft, null, coverRect, null);
                    coverHighlighted = true;
                }
                if (selectedIndex + 1 < soundRects.size() && soundInfos.get(selectedIndex).getName().equals(soundInfos.get(selectedIndex + 1).getName())) {
                    endingRect.set(rect.right, coverRect.top, rect.right + stretchHandleRight.getWidth(), coverRect.bottom);
                    canvas.drawBitmap(stretchHandleRight, null, endingRect, null);
                    endingHighlighted = true;
                }
            }
        }
    }

    public void setAiVolumeValue(int index, float volumeValue) {
    }

    @Override
    public void setBase(boolean baseMode) {
        this.baseMode = baseMode;
        invalidate();
    }

    @Override
    public void setBtnKeyframe(EditMenuItem item) {

    }

    @Override
    public void setHideHandle(boolean hideHandles) {
        this.hideHandles = hideHandles;
        invalidate();
    }

    /**
     * Unlike setHideHandle, this does not redraw; the new value shows on the next invalidate.
     */
    public void setHideHandleAi(boolean hideHandles) {
        this.hideHandles = hideHandles;
    }

    @Override
    public void setIndex(int i) {
        setIndex(i, false);
    }

    @Override
    public void setIndex(int i, boolean hideHandle) {
        Logger.e("setIndex:" + i);
        selectedIndex = i;
        hideHandles = hideHandle;
        for (int index = 0; index < sceneItems.size(); index++) {
            ThumbNailLineItem item = sceneItems.get(index);
            item.setSelect(
                    selectedIndex == index,
                    index > 0 && selectedIndex == index - 1
            );
        }
        invalidate();
    }

    /**
     * Changes the selection without updating item flags or redrawing.
     */
    public void setIndexOper(int i) {
        selectedIndex = i;
    }

    @Override
    public void setListener(OnThumbNailListener listener) {
        this.listener = listener;
        if (listener != null)
            listener.registerPositionListener(this);
    }

    @Override
    public void setMute(boolean mute) {
        muted = mute;
        for (ThumbNailLineItem item : sceneItems) {
            item.setMute(muted);
        }
        invalidate();
    }

    @Override
    public void setRecordBeginTime(long time) {

    }

    @Override
    public void setSceneList(List<Scene> sceneList) {
        this.sceneList = sceneList;
        if (listener != null)
            listener.setSceneList(sceneList);
        sceneItems.clear();
        itemRects.clear();
        soundRects.clear();
        soundInfos.clear();
        soundsByScene.clear();
        setThumbNail(sceneList);
        secondaryRects.clear();
        removeAllViews();
        if (sceneList != null) {
            for (int i = 0; i < sceneList.size(); i++) {
                ThumbNailLineItem child = new ThumbNailLineItem(context, null);
                child.setIsAiCorp(true);
                addView(child);
                child.setScene(sceneList.get(i));
                sceneItems.add(child);
                // Every scene needs at least one media. Only scenes whose first media has a tag
                // add clips, and that tag is cast to VideoOb, so a tag of another type throws
                // ClassCastException.
                if(((MediaObject) sceneList.get(i).getAllMedia().get(0)).getTag() != null) {
                    ArrayList<SoundInfo> t = ((VideoOb) ((MediaObject) sceneList.get(i).getAllMedia().get(0)).getTag()).getmAiClipObjs();
                    if(t != null) {
                        // Scenes without clips leave gaps in the map's keys. soundInfos and
                        // soundRects grow by exactly that scene's clip count.
                        soundsByScene.put(i, t);
                        soundInfos.addAll(t);
                        for (int j = 0; j < t.size(); j++) {
                            soundRects.add(new RectF());
                        }
                    }
                }
            }
        }
        // Item rects are added after the loop, one per scene item, whether or not the scene has
        // clips.
        for (int i = 0; i < sceneItems.size(); i++) {
            itemRects.add(new RectF());
            secondaryRects.add(new RectF());
        }
        invalidate();
    }

    @Override
    public void setShowMute(boolean show) {
        showMuteLabel = show;
        invalidate();
    }

    @Override
    public void sortEnd() {
        zooming = false;
        if (sortItems.size() > 0) {
            for (int i = 0; i < sceneItems.size(); i++) {
                sceneItems.get(i).setVisibility(VISIBLE);
            }
            sortItems.clear();
            dragHandle = 0;
        }
    }

    @Override
    public void split(Scene actionId, Scene scene) {
        if (selectedIndex >= 0 && selectedIndex < sceneItems.size()) {
            sceneItems.get(selectedIndex).changeScene(actionId);
            ThumbNailLineItem child = new ThumbNailLineItem(context, null);
            child.setIsAiCorp(true);
            addView(child, selectedIndex + 1);
            child.setScene(scene);
            sceneItems.add(selectedIndex + 1, child);
            itemRects.add(new RectF());
            secondaryRects.add(new RectF());
            if (listener != null)
                setThumbNail(listener.getSceneList());
            refreshView();
            setIndex(selectedIndex + 1);
        }
    }

    /**
     * Stores the given index even when out of range; unlike the two-argument form, it leaves the
     * selection on the first part.
     */
    public void split(Scene actionId, Scene scene, int selectedIndex) {
        this.selectedIndex = selectedIndex;
        if (selectedIndex >= 0 && selectedIndex < sceneItems.size()) {
            sceneItems.get(selectedIndex).changeScene(actionId);
            ThumbNailLineItem child = new ThumbNailLineItem(context, null);
            child.setIsAiCorp(true);
            addView(child, selectedIndex + 1);
            child.setScene(scene);
            sceneItems.add(selectedIndex + 1, child);
            itemRects.add(new RectF());
            secondaryRects.add(new RectF());
            if (listener != null)
                setThumbNail(listener.getSceneList());
            refreshView();
        }
    }

    @Override
    public void startLoadPicture() {
        // Seek value 1 is used for plain refreshes; startLoadPictureSeek passes larger values.
        startLoadPicture(1);
    }

    @Override
    public void startLoadPicture(int seek) {
        if (listener == null)
            return;

        List<Scene> scenes = listener.getSceneList();

        // Loading waits until the item count matches the listener's scene count, since items and
        // scenes are paired by index below.
        if (scenes == null || scenes.size() <= 0 || sceneItems.size() != scenes.size()) {
            return;
        }

        if (listener == null || listener.getScroll() == null) {
            return;
        }

        // The x of the viewport centre in strip coordinates, which is where the playhead sits.
        float starX = listener.getScroll().getScrollX() + screenWidth / 2.0f;

        int startTime = 0;

        for (int i = 0; i < itemRects.size() && i < sceneItems.size(); i++) {
            RectF rect = itemRects.get(i);

            // An item loads when either edge is within half a screen of the centre or the centre
            // lies inside it, so only items near the viewport are decoded.
            if ((Math.abs(starX - rect.left) < screenWidth / 2.0f || Math.abs(starX - rect.right) < screenWidth / 2.0f)
                    || (starX > rect.left && starX < rect.right)
            ) {
                // Converts the centre's distance past the item's left edge into time, scaled by
                // MULTIPLE and TimeUtils.s2ms(Config.zoom). A centre left of the item clamps to 0.
                int clippingStartTime = (int) Math.max((starX - rect.left) / Config.MULTIPLE * TimeUtils.s2ms(Config.zoom), 0);
                sceneItems.get(i).startLoadPicture(clippingStartTime, startTime, seek);
            }
            // Each scene's start time is the running sum of earlier scenes: 3000 ms per image,
            // otherwise the media's intrinsic duration through TimeUtils.s2ms.
            MediaObject mediaObject = (MediaObject) scenes.get(i).getAllMedia().get(0);

            if (TimeUtils.isImage(mediaObject)) {
                startTime += 3000;
            } else {
                startTime += TimeUtils.s2ms(mediaObject.getIntrinsicDuration());
            }
        }

    }

    @Override
    public void startLoadPicture(List<Scene> scenes) {
        if (scenes == null || scenes.size() <= 0 || sceneItems.size() != scenes.size()) {
            return;
        }
        int startTime = 0;
        for (int i = 0; i < sceneItems.size(); i++) {
            // Every item loads without a clipping start and with seek value 5. The first item is
            // then loaded again from 0 with seek value 4.
            sceneItems.get(i).startLoadPicture(-1, startTime, 5);
            MediaObject mediaObject = (MediaObject) scenes.get(i).getAllMedia().get(0);
            if (TimeUtils.isImage(mediaObject)) {
                startTime += 3000;
            } else {
                startTime += TimeUtils.s2ms(mediaObject.getIntrinsicDuration());
            }
        }
        sceneItems.get(0).startLoadPicture(0, 0, 4);
    }

    @Override
    public void startLoadPictureSeek() {
        // Each call passes a different seek value until the counter reaches 50000, after which it
        // stays there.
        if (seekCounter < 50000) {
            seekCounter++;
        }
        startLoadPicture(seekCounter);
    }

    @Override
    public int undoReduction(ArrayList<Scene> scenes) {
        itemRects.clear();
        secondaryRects.clear();
        removeAllViews();
        // Rebuilds the items in the order of scenes, reusing any existing item whose scene equals
        // it and creating new items for the rest.
        if (scenes != null) {
            ArrayList<ThumbNailLineItem> items = new ArrayList<>();
            for (int i = 0; i < scenes.size(); i++) {
                if (sceneItems.isEmpty()) {
                    ThumbNailLineItem item = new ThumbNailLineItem(context, null);
                    item.setIsAiCorp(true);
                    item.setScene(scenes.get(i));
                    items.add(item);
                }
                for (int j = 0; j < sceneItems.size(); j++) {
                    if (j < 0) {
                        break;
                    }
                    // On a match j is set to -100. This skips the creation check below, and after
                    // the loop's increment the j < 0 test ends the inner loop.
                    if (scenes.get(i).equals(sceneItems.get(j).getScene())) {
                        items.add(sceneItems.get(j));
                        j = -100;
                    }
                    // Reaching the last existing item without a match creates a fresh item. A
                    // match on that last item has already moved j below zero.
                    if (j >= sceneItems.size() - 1) {
                        ThumbNailLineItem item = new ThumbNailLineItem(context, null);
                        item.setIsAiCorp(true);
                        item.setScene(scenes.get(i));
                        items.add(item);
                    }
                }
            }
            sceneItems.clear();
            for (int i = 0; i < items.size(); i++) {
                addView(items.get(i));
                sceneItems.add(items.get(i));
                // Only the last rebuilt item is flagged as ending, and only when the listener
                // reports one.
                sceneItems.get(i).setEnding(hasEnding() && i == items.size() - 1);
                itemRects.add(new RectF());
                secondaryRects.add(new RectF());
            }
            items.clear();
        } else {
            sceneItems.clear();
        }
        // Pulls the selection back inside the new list; an empty list leaves it at -1.
        if (scenes != null && selectedIndex >= scenes.size()) {
            selectedIndex = scenes.size() - 1;
        }
        invalidate();
        return selectedIndex;
    }

    @Override
    public void updateKeyFrame(MediaObject mediaObject, MediaObject clone) {

    }

    @Override
    public void zoomChange() {
        zoomChange(Config.zoom);
    }

    @Override
    public void zoomChange(float scale) {
        // Any sort in progress ends before items rescale, then thumbnails reload for the new zoom.
        sortEnd();
        for (int i = 0; i < sceneItems.size(); i++) {
            ThumbNailLineItem item = sceneItems.get(i);
            item.changeZoom(scale);
        }
        refreshView();
    }

    @Override
    public void zoomStart() {
        zooming = true;
    }

    /**
     * An edit step is saved at most once per gesture, since recordTouchStart clears editStepSaved;
     * a sort step is saved on every call.
     */
    public final void recordEditStep(boolean isStepEdit) {
        if (isStepEdit) {
            if (!editStepSaved) {
                editStepSaved = true;
                listener.onSaveMediaStep(context.getString(R.string.index_txt_edit), 1);
            }
        } else {
            listener.onSaveMediaStep(context.getString(R.string.index_txt_sort), 36);
        }
    }

    /**
     * Draws the mute toggle icon with its label.
     *
     * @param canvas
     */

    public final void drawVolumeLabel(Canvas canvas) {
        // With showMuteLabel off, coverBounds and labelBounds keep their last values, so onDown
        // can still hit-test them.
        if (!showMuteLabel) {
            return;
        }

        int width = labelBounds.width();
        int height = labelBounds.height();
        StaticLayout staticLayout = null;

        // labelBounds starts from the measured text, so its width is positive. The text is then
        // wrapped and centred into a third of half the screen, 180 pixels on a 1080-pixel screen,
        // and its size replaces the width and height.
        if (width > DensityUtils.dpToPx(0)) {
            if (muted) {
                staticLayout = new StaticLayout(soundTextMuted, labelPaint, (screenWidth / 2 * 1) / 3,
                        Layout.Alignment.ALIGN_CENTER,
                        1.0f, 0.0F, true);

            } else {
                staticLayout = new StaticLayout(soundText, labelPaint, (screenWidth / 2 * 1) / 3,
                        Layout.Alignment.ALIGN_CENTER,
                        1.0f, 0.0F, true);
            }

            width = staticLayout.getWidth();
            height = staticLayout.getHeight();
        }


        // The label is centred 40dp left of the screen centre and the icon is centred above it.
        final int coverLeft = (screenWidth / 2) - width / 2 - DensityUtils.dpToPx(40);
        final int iconCenter = coverLeft + width / 2;
        final int coverLeftHalf = iconCenter - soundOnIcon.getWidth() / 2;
        final int coverRightHalf = coverLeftHalf + soundOnIcon.getWidth();

        // Centres the icon, a 2dp gap and the text as one block vertically within the view's
        // height.
        final int height1 = (getHeight() - soundOnIcon.getHeight() - DensityUtils.dpToPx(2) - height) / 2;
        final int height2 = soundOnIcon.getHeight() + height1;

        coverBounds.set(
                coverLeftHalf,
                height1,
                coverRightHalf,
                height2
        );

        final int top = coverBounds.bottom + DensityUtils.dpToPx(2);
        labelBounds.set(
                coverLeft,
                top,
                coverLeft + width,
                top + height
        );
        if (muted) {
            canvas.drawBitmap(soundOnIcon, null, coverBounds, null);
            if (staticLayout == null)
                canvas.drawText(soundTextMuted, labelBounds.left, labelBounds.top, labelPaint);
        } else {
            canvas.drawBitmap(soundOffIcon, null, coverBounds, null);
            if (staticLayout == null)
                canvas.drawText(soundText, labelBounds.left, labelBounds.top, labelPaint);
        }

        // The layout draws from its own origin, so the canvas is moved to the label's top-left
        // first and restored afterwards.
        if (staticLayout != null) {
            canvas.save();
            canvas.translate(coverLeft, top);
            staticLayout.draw(canvas);
            canvas.restore();
        }
    }

    public final void initResources(Context context) {

        // screenWidth and itemHeight are read once here; layout and touch maths depend on them
        // later.
        this.context = context;

        screenWidth = CoreUtils.getMetrics().widthPixels;
        itemHeight = Config.itemHeight;
        addIcon = BitmapFactory.decodeResource(getResources(),
                R.drawable.transition_add);
        BitmapFactory.decodeResource(getResources(),
                R.drawable.transition_add_checked);
        transitionOnIcon = BitmapFactory.decodeResource(getResources(),
                R.drawable.transition_on);
        BitmapFactory.decodeResource(getResources(),
                R.drawable.transition_on_checked);
        BitmapFactory.decodeResource(getResources(), R.drawable.ic_add_music);
        addIcon.getWidth();
        addIcon.getHeight();

        Drawable drawable = DrawableCompat.wrap(AppCompatResources.getDrawable(getContext(), R.drawable.svg_turn_on_sound));
        // mutate gives this drawable its own state, so the tint does not change other uses of the
        // same resource.
        drawable.mutate();
        DrawableCompat.setTint(drawable, ContextCompat.getColor(getContext(), R.color.t3));
        soundOnIcon = BitmapFileUtils.drawableToBitmap(drawable);

        drawable = DrawableCompat.wrap(AppCompatResources.getDrawable(getContext(), R.drawable.svg_turn_off_sound));
        drawable.mutate();
        DrawableCompat.setTint(drawable, ContextCompat.getColor(getContext(), R.color.t3));
        soundOffIcon = BitmapFileUtils.drawableToBitmap(drawable);

        labelPaint = new TextPaint();
        labelPaint.setAntiAlias(true);
        labelPaint.setTextSize(CoreUtils.dip2px(this.context, 10));
        labelPaint.setColor(ContextCompat.getColor(getContext(), R.color.t3));
        soundText = getResources().getString(R.string.index_txt_sound);
        soundTextMuted = getResources().getString(R.string.index_txt_sound1);

        Rect mTextBound = new Rect();
        // Seeding labelBounds from the text makes its width positive on the first draw, so
        // drawVolumeLabel takes the wrapped-text path.
        labelPaint.getTextBounds(soundText, 0, soundText.length(), mTextBound);
        labelBounds.set(mTextBound);

        accentColor = ContextCompat.getColor(getContext(), R.color.t3);
        borderColor = ContextCompat.getColor(getContext(), R.color.c5);
        dividerWidth = DensityUtils.dpToPx(1);
        stretchHandleLeft = BitmapFileUtils.drawableToBitmap(AppCompatResources.getDrawable(getContext(), R.drawable.ic_ve_stretch_1));
        stretchHandleRight = BitmapFileUtils.drawableToBitmap(AppCompatResources.getDrawable(getContext(), R.drawable.ic_ve_stretch_2));
        float scaleWidth;
        Matrix matrix;
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.placeholder);
        scaleWidth = Config.MULTIPLE * 1.0f / bitmap.getWidth();
        matrix = new Matrix();
        matrix.postScale(scaleWidth, scaleWidth);
        Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
                bitmap.getHeight(), matrix, false);
        if (!bitmap.isRecycled()) {
            bitmap.recycle();
        }
        // Set after LINE-based paints would be built, but before selectionPaint reads it below.
        LINE = DensityUtils.dpToPx(1);

        backgroundPaint = new Paint();
        backgroundPaint.setAntiAlias(true);
        backgroundPaint.setColor(ContextCompat.getColor(this.context, R.color.edit_menu_bg));
        backgroundPaint.setStyle(Paint.Style.FILL);

        this.selectionPaint = new Paint();
        this.selectionPaint.setAntiAlias(true);
        this.selectionPaint.setStrokeWidth(LINE);
        this.selectionPaint.setColor(ContextCompat.getColor(context, R.color.white));
        this.selectionPaint.setStyle(Paint.Style.STROKE);

        coverTextPaint = new Paint();
        coverTextPaint.setAntiAlias(true);
        coverTextPaint.setTextAlign(Paint.Align.LEFT);
        coverTextPaint.setTextSize(CoreUtils.dip2px(this.context, 8));
        coverTextPaint.setStyle(Paint.Style.FILL);

        endingTextPaint = new TextPaint();
        endingTextPaint.setAntiAlias(true);
        endingTextPaint.setTextSize(CoreUtils.dip2px(this.context, 12));
        endingTextPaint.setColor(ContextCompat.getColor(this.context, R.color.white));

        coverText = this.context.getString(R.string.cover);
        Rect bounds = new Rect();
        coverTextPaint.getTextBounds(coverText, 0, coverText.length(), bounds);
        coverTextRect.set(bounds);

        this.context.getString(R.string.index_txt_ending1);

        Paint.FontMetrics fontMetrics = coverTextPaint.getFontMetrics();
        float bottom = fontMetrics.bottom;
        float top = fontMetrics.top;

        selectedStrokePaint.setAntiAlias(true);
        selectedStrokePaint.setColor(accentColor);
        // On 720-pixel-wide screens at most 1280 pixels high with density up to 2, the stroke is
        // halved from 10 to 5.
        if (DensityUtils.getScreenWidth() == 720 && DensityUtils.getScreenHeight() <= 1280 && CoreUtils.getMetrics().density <= 2)
            strokeSize = strokeSize / 2;
        selectedStrokePaint.setStrokeWidth(strokeSize);
        selectedStrokePaint.setStrokeCap(Paint.Cap.BUTT);
        outlinePaint.setAntiAlias(true);
        outlinePaint.setColor(borderColor);
        outlinePaint.setStyle(Paint.Style.STROKE);
        outlinePaint.setStrokeCap(Paint.Cap.BUTT);
        outlinePaint.setStrokeWidth(dividerWidth);

        strokeWidth = DensityUtils.dpToPx(1);
        aiShowPaint = new Paint();
        aiShowPaint.setAntiAlias(true);
        aiShowPaint.setStrokeWidth(strokeWidth);
        aiShowPaint.setColor(ContextCompat.getColor(context, R.color.ai_show_item_color));
        aiShowPaint.setStyle(Paint.Style.STROKE);

        borderPaint = new Paint();
        borderPaint.setAntiAlias(true);
        borderPaint.setStrokeWidth(strokeWidth);
        borderPaint.setColor(ContextCompat.getColor(context, R.color.color_ai_border));
        borderPaint.setStyle(Paint.Style.STROKE);

        hiddenPaint = new Paint();
        hiddenPaint.setAntiAlias(true);
        hiddenPaint.setStrokeWidth(strokeWidth);
        hiddenPaint.setColor(ContextCompat.getColor(context, R.color.ai_hide_item_color));
        hiddenPaint.setStyle(Paint.Style.FILL);


        if (listener != null)
            listener.registerPositionListener(this);
        // All gestures go to the inner MyGestureDetector, which forwards onDown back to this view.
        gestureDetector = new GestureDetector(this.context, new MyGestureDetector());
    }

    public final void detectDragTarget() {
        // Nothing is armed for no selection or an index past the last bar.
        if (selectedIndex == -1 || selectedIndex > soundRects.size() - 1) {
            return;
        }
        // The ending clip cannot be dragged. edgeLimitReached is set at each touch down on any
        // other clip.
        if (!hasEnding() || selectedIndex < soundRects.size() - 1) {
            edgeLimitReached = true;
            float clipWidth = soundRects.get(selectedIndex).width();
            float coverThreshold = coverRect.width() * 7;
            boolean onLeft = false;
            boolean onRight = false;
            // For bars wider than seven handle widths, a touch counts when it lies within 1.5
            // handle widths of a drawn handle's centre. With 30-pixel handles that means bars over
            // 210 pixels, and touches within 45 pixels. Narrower bars need a touch inside the
            // handle itself.
            if (clipWidth > coverThreshold) {
                if (Math.abs(coverRect.centerX() - touchDownX) < 1.5f * coverRect.width()
                        && touchDownY > coverRect.top && touchDownY < coverRect.bottom
                        && coverHighlighted) {
                    onLeft = true;
                } else if (Math.abs(endingRect.centerX() - touchDownX) < 1.5f * endingRect.width()
                        && touchDownY > endingRect.top && touchDownY < endingRect.bottom
                        && endingHighlighted) {
                    onRight = true;
                }
            } else {
                if (coverRect.contains((int) touchDownX, (int) touchDownY)) {
                    onLeft = true;
                } else if (endingRect.contains((int) touchDownX, (int) touchDownY)) {
                    onRight = true;
                }
            }
            if (onLeft) {
                dragHandle = 1;
                // Stores the finger's distance from the handle's inner edge, so snapping in
                // onDragMove lines up the clip boundary, not the finger.
                handleOffset = touchDownX - coverRect.right;
            } else if (onRight) {
                dragHandle = 2;
                handleOffset = touchDownX - endingRect.left;
            }
            draggedSound = soundInfos.get(selectedIndex);
            listener.getIndexStartTime(selectedIndex);
        }
        // A handle hit notifies the listener that a drag began and gives a short vibration.
        if (dragHandle == 1 || dragHandle == 2) {
            listener.onLongBegin(touchDownIndex);
            vibrate();
        }
    }

    public final void recordTouchStart(MotionEvent event) {
        // Per-gesture state is reset before detectDragTarget runs, since that call reads
        // touchDownX and touchDownY. getScroll must be non-null here.
        dragHandle = 0;
        touchDownX = event.getX();
        touchDownY = event.getY();
        touchDownIndex = selectedIndex;
        extraWidth = 0;
        touchDownTime = System.currentTimeMillis();
        deselectOnRelease = false;
        movedBeyondSlop = false;
        // The scroll position at touch down, used by adjustClipTiming to follow the drag while
        // auto-scrolling.
        initialScrollX = listener.getScroll().getScrollX();
        scrollOffset = 0;
        dragDeltaX = 0;
        dragging = false;
        downRawX = event.getRawX();
        editStepSaved = false;
        dragExtraWidth = 0;
        dragClampValue = 0;
        lastRawX = event.getRawX();
        vibrated = false;
        detectDragTarget();
    }

    public final boolean onDragMove(MotionEvent event) {
        if (dragHandle == 1 || dragHandle == 2) {
            float clampedStart = 0;
            // The outer fifths of the screen are auto-scroll zones; see edgeSpeedRatio for the
            // scale.
            if (event.getRawX() > screenWidth / 5.0f * 4) {
                edgeSpeedRatio = (event.getRawX() - screenWidth / 5.0f * 4) / (screenWidth / 5.0f);
            } else if (event.getRawX() < screenWidth / 5.0f) {
                edgeSpeedRatio = event.getRawX() / (screenWidth / 5.0f) - 1;
            } else {
                edgeSpeedRatio = 0;
            }
            dragDeltaX = event.getRawX() - downRawX;
            // Until the finger moves more than 10 pixels, auto-scroll stays off, so a resting
            // finger near the edge does not scroll.
            if (!movedBeyondSlop && Math.abs(event.getX() - touchDownX) > 10) {
                movedBeyondSlop = true;
            }
            if (!movedBeyondSlop) {
                edgeSpeedRatio = 0;
            }

            float alignedRawX = event.getRawX() - handleOffset;

            // A snap is released 2 seconds after it began, or once the aligned edge leaves the
            // band around the centre.
            if (vibrated && (System.currentTimeMillis() - touchDownTime > 2 * 1000
                    || Math.abs(alignedRawX - screenWidth / 2.0f) > CORRECTION_WIDTH)) {
                vibrated = false;
                touchDownTime = 0;
            }
            // Snap the dragged edge to the centre line while it stays close to it
            if (vibrated || (Math.abs(lastRawX - screenWidth / 2.0f) > CORRECTION_WIDTH
                    && Math.abs(alignedRawX - screenWidth / 2.0f) < CORRECTION_WIDTH)) {
                // The correction that puts the edge exactly on the centre. On a 1080-pixel screen,
                // an aligned x of 520 gives 540 - 520 = 20. Snapping only starts when the previous
                // position was outside the band.
                clampedStart = screenWidth / 2.0f - alignedRawX;
                edgeSpeedRatio = 0;
                if (!vibrated) {
                    touchDownTime = System.currentTimeMillis();
                    vibrate();
                }
                vibrated = true;
            }

            lastRawX = alignedRawX;
            // In an edge zone the first move starts message 31, which then advances scrollOffset
            // itself. Otherwise the offset follows the finger plus any snap correction, and timing
            // is applied at once.
            if (edgeSpeedRatio != 0) {
                if (!dragging) {
                    dragging = true;
                    dragHandler.removeMessages(31);
                    dragHandler.sendEmptyMessage(31);
                }
            } else {
                scrollOffset = event.getX() - touchDownX + clampedStart;
                dragging = false;
                adjustClipTiming();
            }
        } else if (dragHandle == 0) {
            // Without a handle, moving 10 pixels in either direction or holding for 600 ms hands
            // the gesture to the scroll container.
            if (Math.abs(event.getX() - touchDownX) > 10 || Math.abs(event.getY() - touchDownY) > 10 || System.currentTimeMillis() - touchDownTime > 600) {
                listener.getScroll().setIntercept(true);
                return true;
            }
        }
        return false;
    }

    public final void adjustClipTiming() {
        if (selectedIndex < 0 || selectedIndex >= soundRects.size()) {
            return;
        }

        // level is the clip's position in its scene's list; mNum is the scene's zero-based index,
        // parsed from the clip name.
        int mIndex = soundInfos.get(selectedIndex).getLevel();
        int mNum = DownloadIdHelper.parseIndex(soundInfos.get(selectedIndex).getName()) - 1;
        // Records at most one edit step per gesture, because editStepSaved is reset on touch down.
        // It is skipped for the start handle on a clip of level 0, and for the end handle when
        // the clip's level equals the last position in that scene's clip list.
        if ((mIndex != 0 || dragHandle != 1) && (mIndex != soundsByScene.get(mNum).size() - 1 || dragHandle != 2)) {
            recordEditStep(true);
        }
        if (extraWidth > 0 && !edgeLimitReached) {
            if (Math.abs(scrollOffset) < Math.abs(dragClampValue)) {
                scrollOffset = dragClampValue;
            } else {
                edgeLimitReached = true;
            }
        }
        // Pixels become milliseconds with the same scale as startLoadPicture: divided by MULTIPLE,
        // times TimeUtils.s2ms(Config.zoom).
        float dragDuration = scrollOffset / Config.MULTIPLE * TimeUtils.s2ms(Config.zoom);
        if (null != draggedSound) {
            if (dragHandle == 1) {
                // start handle
                int index = selectedIndex - 1;
                // Only a boundary shared with the previous clip of the same scene moves. The
                // selected clip's start and the previous clip's end shift together from the
                // snapshot: with both at 3000 and a drag of -500 ms, both become 2500.
                if (index >= 0 && soundInfos.get(selectedIndex).getName().equals(soundInfos.get(index).getName())) {
                    if (lastDragState != dragHandle) {
                        dragBaseStart = soundInfos.get(selectedIndex).getStart();
                        dragBaseEnd = soundInfos.get(index).getEnd();
                    }
                    lastDragState = dragHandle;
                    int start = soundInfos.get(index).getStart();
                    int end = soundInfos.get(selectedIndex).getEnd();
                    // A drag that would reach the previous clip's start, or the selected clip's
                    // end, writes clamped values and clears dragging, which stops the auto-scroll
                    // loop.
                    if (dragDuration < 0) {
                        if (start >= dragBaseStart + (int) dragDuration) {
                            end = start + 100;
                            dragging = false;
                        } else {
                            start = dragBaseStart + (int) dragDuration;
                            end = dragBaseEnd + (int) dragDuration;
                        }
                    } else if (dragDuration > 0) {
                        if (end <= dragBaseEnd + (int) dragDuration) {
                            start = end - 100;
                            dragging = false;
                        } else {
                            start = dragBaseStart + (int) dragDuration;
                            end = dragBaseEnd + (int) dragDuration;
                        }
                    } else {
                        start = dragBaseStart + (int) dragDuration;
                        end = dragBaseEnd + (int) dragDuration;
                    }
                    soundInfos.get(selectedIndex).setStart(start);
                    soundInfos.get(index).setEnd(end);

                    // The changed clips go back into their scene's tag list at their level
                    // positions. The whole scene list is then pushed to the listener so the editor
                    // sees the new timing.
                    int num = DownloadIdHelper.parseIndex(soundInfos.get(selectedIndex).getName()) - 1;
                    MediaObject mediaObject = (MediaObject) sceneList.get(num).getAllMedia().get(0);

                    VideoOb videoOb = (VideoOb) mediaObject.getTag();
                    videoOb.getmAiClipObjs().set(soundInfos.get(selectedIndex).getLevel(), soundInfos.get(selectedIndex));
                    videoOb.getmAiClipObjs().set(soundInfos.get(index).getLevel(), soundInfos.get(index));
                    mediaObject.setTag(videoOb);
                    listener.setSceneList(sceneList);
                }

            } else if (dragHandle == 2) {
                // end handle
                int index = selectedIndex + 1;
                // The end handle moves the boundary with the next clip of the same scene. A
                // selected end and next start both at 4000 become 4300 for a drag of +300 ms.
                if (index < soundInfos.size() && soundInfos.get(selectedIndex).getName().equals(soundInfos.get(index).getName())) {
                    if (lastDragState != dragHandle) {
                        dragBaseStart = soundInfos.get(selectedIndex).getEnd();
                        dragBaseEnd = soundInfos.get(index).getStart();
                    }
                    lastDragState = dragHandle;
                    int start = soundInfos.get(selectedIndex).getStart();
                    int end = soundInfos.get(index).getEnd();
                    int newEnd = dragBaseStart + (int) dragDuration;
                    int newStart = dragBaseEnd + (int) dragDuration;

                    // A drag that would pass the selected clip's start, or the next clip's end,
                    // within 100 ms writes clamped values and clears dragging. A drag of exactly 0
                    // keeps the snapshot times.
                    if (dragDuration < 0) {
                        start += 100;
                        if (start >= dragBaseStart + (int) dragDuration) {
                            newEnd = soundInfos.get(index).getStart() + 100;
                            newStart = soundInfos.get(index).getStart();
                            dragging = false;
                        } else {
                            newEnd = dragBaseStart + (int) dragDuration;
                            newStart = dragBaseEnd + (int) dragDuration;
                        }
                    } else if (dragDuration > 0) {
                        end -= 100;
                        if (end <= dragBaseEnd + (int) dragDuration) {
                            newEnd = soundInfos.get(selectedIndex).getEnd();
                            newStart = soundInfos.get(selectedIndex).getEnd() - 100;
                            dragging = false;
                        } else {
                            newEnd = dragBaseStart + (int) dragDuration;
                            newStart = dragBaseEnd + (int) dragDuration;
                        }
                    }
                    soundInfos.get(selectedIndex).setEnd(newEnd);
                    soundInfos.get(index).setStart(newStart);

                    int num = DownloadIdHelper.parseIndex(soundInfos.get(selectedIndex).getName()) - 1;
                    MediaObject mediaObject = (MediaObject) sceneList.get(num).getAllMedia().get(0);

                    VideoOb videoOb = (VideoOb) mediaObject.getTag();
                    videoOb.getmAiClipObjs().set(soundInfos.get(selectedIndex).getLevel(), soundInfos.get(selectedIndex));
                    videoOb.getmAiClipObjs().set(soundInfos.get(index).getLevel(), soundInfos.get(index));
                    mediaObject.setTag(videoOb);
                    listener.setSceneList(sceneList);
                }
            }
            // During auto-scroll the container is moved by the same offset, so the dragged edge
            // stays under the finger.
            if (dragging) {
                int deltaPosition = (int) (initialScrollX + scrollOffset - dragDeltaX);
                listener.getScroll().appScrollTo(deltaPosition, false);
            }
            // Relayout rebuilds soundRects from the new times before the next draw.
            refresh(false);
        }
    }

    public void actionUp() {
        // Both handle branches do the same work: fit transitions to the new duration, clear the
        // handle, relayout and save a draft.
        dragExtraWidth = 0;
        dragging = false;
        lastDragState = 0;
        if (dragHandle != 0) {
            if (dragHandle == 1) {
                trimSceneTransitions();
                dragHandle = 0;
                refresh(false);
                listener.onSaveDraft(1);
            } else if (dragHandle == 2) {
                trimSceneTransitions();
                dragHandle = 0;
                refresh(false);
                listener.onSaveDraft(1);
            }
        }
        // Cleared after the handle work, so onLayout and onMeasure stop shifting the strip by the
        // drag.
        scrollOffset = 0;
        if (deselectOnRelease) {
            selectedIndex = -1;
            deselectOnRelease = false;
            listener.onScene(-1);
        }
        extraWidth = 0;
    }

    /**
     * Fits transitions to the scene at selectedIndex in the listener's scene list after its
     * duration changed.
     */
    public final void trimSceneTransitions() {
        List<Scene> allScenes = listener.getSceneList();
        if (selectedIndex < 0 || selectedIndex >= allScenes.size()) {
            return;
        }
        Scene targetScene = allScenes.get(selectedIndex);
        // For a scene of at least 0.2, its own transition and the previous scene's are capped at
        // half its duration; a duration of 1.0 caps both at 0.5. Shorter scenes lose both
        // transitions.
        if (targetScene.getDuration() >= 0.2f) {
            Transition nextTransition = targetScene.getTransition();
            if (null != nextTransition && nextTransition.getType() != TransitionType.TRANSITION_NULL) {
                if (nextTransition.getDuration() > targetScene.getDuration() / 2.0f) {
                    nextTransition.setDuration(targetScene.getDuration() / 2.0f);
                }
            }
            if (selectedIndex > 0) {
                Transition previousTransition = allScenes.get(selectedIndex - 1).getTransition();
                if (null != previousTransition && previousTransition.getType() != TransitionType.TRANSITION_NULL) {
                    if (previousTransition.getDuration() > targetScene.getDuration() / 2.0f) {
                        previousTransition.setDuration(targetScene.getDuration() / 2.0f);
                    }
                }
            }
        } else {
            targetScene.setTransition(null);
            if (selectedIndex > 0) {
                allScenes.get(selectedIndex - 1).setTransition(null);
            }
        }
        // When the scene carries a blur background setting, the background's time range is matched
        // to the main media's trim.
        Object tagObject = targetScene.getTag();
        if (tagObject instanceof ExtSceneParam) {
            ExtSceneParam param = (ExtSceneParam) tagObject;
            MediaObject background = targetScene.getBackground();
            if (param.getBgBlur() != -1 && null != background) {
                MediaObject mediaObject = (MediaObject) targetScene.getAllMedia().get(0);
                background.setTimeRange(mediaObject.getTrimStart(), mediaObject.getTrimEnd());
            }
        }
    }

    public final void swapDraggedScene() {
        // Java evaluates arguments left to right, so this swaps the current index with the next
        // and leaves selectedIndex on the new spot. Moving touchDownX by MULTIPLE means the next
        // swap needs another MULTIPLE of scroll.
        if (autoScrollOffset > touchDownX && selectedIndex < sortItems.size() - 1) {
            Collections.swap(sortItems, selectedIndex, ++selectedIndex);
            touchDownX += Config.MULTIPLE;
        } else if (autoScrollOffset < touchDownX && selectedIndex > 0) {
            Collections.swap(sortItems, selectedIndex, --selectedIndex);
            touchDownX -= Config.MULTIPLE;
        }
    }

    public final void vibrate() {
        try {
            Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
            if (vibrator == null) {
                dragging = false;
                return;
            }
            if (Build.VERSION.SDK_INT >= 26) {
                // A 10 ms one-shot at the default amplitude (-1) on API 26 and newer, otherwise
                // the older duration call.
                vibrator.vibrate(VibrationEffect.createOneShot(10, -1));
            } else {
                vibrator.vibrate(10);
            }
            // dragging is cleared after vibrating, and also when no vibrator exists.
            dragging = false;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void selectSceneAtPoint(int touchX1, int touchY1) {
        // The first bar containing the point wins; a point on no bar leaves the selection as it
        // was.
        for (int i = 0; i < soundRects.size(); i++) {
            if (soundRects.get(i).contains(touchX1, touchY1)) {
                selectedIndex = i;
                listener.onAiScene(i);
                invalidate();
                break;
            }
        }
    }

    public final boolean isVolumeEditMode() {
        return listener.isShowMenu() && listener.getMode() == 11;
    }

    public final boolean isSelectable() {
        // Selection and handles are shown in every mode except 11, 2 and 8.
        return listener.getMode() != 11 && listener.getMode() != 2 && listener.getMode() != 8;
    }

    public final boolean hasEnding() {
        // Needs a set listener; many touch and layout paths call this.
        return listener.getEnding() != null;
    }

    /**
     * Routes detector callbacks back into the view.
     */
    public class MyGestureDetector extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onDown(MotionEvent e) {
            AiThumbNailLineGroup.this.onDown(e);
            return true;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            // Tap targets are checked in order: cover area, ending area, then the bar under the
            // tap. The tap is consumed even when nothing matched.
            if (listener != null && (!listener.isShowMenu() || listener.getMode() == 11)) {
                Logger.e("ThumbNailLineGroup onSingleTapConfirmed");
                int touchX = (int) (e.getX());
                int touchY = (int) (e.getY());
                if (coverHitRect.contains(touchX, touchY)) {
                    listener.onClickCover();
                    return true;
                }
                if (endingHitRect.contains(touchX, touchY)) {
                    listener.onEnding();
                    return true;
                }
                selectSceneAtPoint(touchX, touchY);
            }
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // A fling gives the gesture to the scroll container so the strip keeps scrolling.
            listener.getScroll().setIntercept(true);
            return super.onFling(e1, e2, velocityX, velocityY);
        }

        @Override
        public void onLongPress(MotionEvent e) {
            super.onLongPress(e);
        }
    }
}
