/*
 * Draws a horizontal strip of scene thumbnails, overlays each scene's audio segments, a gain
 * waveform and a volume baseline, and lets the user drag a handle to move the boundary between two
 * neighbouring segments of one scene. setSceneList flattens every scene's clip list into
 * soundInfos, gives each segment a matching aiRects entry, and onLayout turns segment start and
 * end values into pixel rectangles that begin half a screen in. A touch goes through onTouchEvent,
 * onTouchBegin and detectHandleTouch, which picks a handle from the rectangles drawWaveform last
 * drew, then into onTouchMove and applyDragOffset, which rewrite both segments' times and pass the
 * scene list back to the listener. On release, actionUp caps the scene's transitions, merges a
 * segment of the pair that shrank to 100 or less into the other, and saves a draft. A Handler
 * keeps the drag moving while the finger rests near a screen edge.
 */
package com.pelvovik.ui.edit;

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

import core.common.image.utils.BitmapFileUtils;
import core.common.download.helper.DownloadIdHelper;
import core.base.tools.DensityUtils;
import core.base.tools.Logger;
import core.editor.listener.PositionListener;
import core.editor.util.SceneValidator;
import core.editor.util.TimeUtils;
import core.editor.util.Config;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class AiVolumeNailLineGroup extends ThumbNailLineGroupController implements PositionListener {
    /**
     * itemViews and itemRects are indexed by child position, and onLayout refills each rect with
     * the bounds it gives that child. New rects can therefore be appended anywhere, as long as the
     * two counts stay equal.
     */
    public ArrayList<VolumeNailLineItem> itemViews = new ArrayList<>();
    public ArrayList<RectF> itemRects = new ArrayList<>();
    /**
     * Holds one rectangle for each entry of soundInfos, at the same index. setSceneList builds
     * both lists together and mergeSoundClips removes from both. Layout, drawing and every hit
     * test depend on the two lists staying aligned.
     */
    public ArrayList<RectF> aiRects = new ArrayList<>();
    /**
     * Keyed by scene index in insertion order. onLayout walks the values in that order with a
     * running offset into soundInfos, so soundInfos must hold the same segments in the same order.
     */
    public LinkedHashMap<Integer, ArrayList<SoundInfo>> sceneSoundMap = new LinkedHashMap<>();
    public ArrayList<SoundInfo> soundInfos = new ArrayList<>();
    public int strokeWidth = 0;
    public List<Scene> scenes = new ArrayList<>();
    public boolean isDragging;
    public float grabOffsetX;//手指按下时与控点的间距
    public float touchDownX, touchDownY;

    public Context context;
    public TextPaint labelPaint;
    public String labelText;
    public int textColor;
    public int lineColor;
    public int baselineOffset;

    public int screenWidth;
    public int itemHeight;

    public Paint waveformPaint;
    public int waveformWidth = 10;

    public Paint baselinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public Paint aiBorderPaint, aiShowPaint, aiHidePaint;
    public Bitmap leftHandleBitmap, rightHandleBitmap;
    public Bitmap cachedBitmapA, cachedBitmapB;
    public RectF leftHandleRect = new RectF();
    public RectF rightHandleRect = new RectF();
    /**
     * Set only when drawWaveform actually draws the matching handle. detectHandleTouch reads them
     * for wide segments, so they describe the last frame drawn.
     */
    public boolean hasLeftTrim, hasRightTrim;
    /**
     * applyDragOffset compares this with dragState, and a mismatch makes it take a new snapshot of
     * the boundary times. Because actionUp resets it to 0, every handle drag starts from a fresh
     * snapshot.
     */
    public int lastDragState = 0;

    public Rect muteRect = new Rect();
    public Rect labelRect = new Rect();
    /**
     * Index into soundInfos and aiRects. A value of -1 means nothing is selected, and most readers
     * range-check it before use.
     */
    public int selectedIndex = 0;
    public int downIndex = 0;
    public RectF selectedRect = new RectF();
    public RectF tempRect = new RectF();
    public Paint selectionPaint;

    public int trimStartTime, trimEndTime;//裁剪开始、结束的时间

    public Paint  backgroundPaint;

    /**
     * initPaints sets this to 1 dp. Because it is static, the last instance constructed sets it
     * for all instances.
     */
    public static int LINE = 3;

    public boolean isMute;
    public OnThumbNailListener listener;
    public GestureDetector gestureDetector;
    public boolean hideHandle = false;

    /**
     * Pixel distance from the screen centre within which a dragged handle snaps to the centre.
     * onTouchMove also uses it as the distance that releases the snap.
     */
    public static final int CORRECTION_WIDTH = 30;
    public long downTime = 0;

    public Paint coverLabelPaint;
    public String coverText;
    public TextPaint coverTextPaint;

    public RectF coverRect = new RectF();
    public RectF coverTextRect = new RectF();
    public RectF endingRect = new RectF();

    /**
     * Running sum of the steps scrolled by message 32. swapByDrag compares it with touchDownX to
     * decide when to reorder.
     */
    public float autoScrollOffset = 0;
    /**
     * startLoadPictureSeek raises this by one per call, up to 50000.
     */
    public int loadCount = 2;
    public boolean baseMode = false, isZooming = false;


    public AiVolumeNailLineGroup(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initPaints(context);
    }

    public AiVolumeNailLineGroup(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints(context);
    }

    public RectF backgroundRect = new RectF();

    /**
     * aiVolumeValue sets the baseline height as a percentage of the view height. aiVolumeScale is
     * the gain value that drawWaveform maps to the full view height.
     */
    public int aiVolumeValue = 0;
    public float aiVolumeScale = 0.f;

    /**
     * When set, actionUp clears the selection, reports -1 through listener.onScene and then clears
     * the flag.
     */
    public boolean deselectOnEnd;


    /**
     * Built with the looper of the thread that constructs the view, so for a view created on the
     * UI thread its callbacks may touch the view directly.
     */
    public Handler scrollHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(@NonNull Message msg) {
            switch (msg.what) {
                case 31://手指靠近屏幕边缘时持续拖动控点
                    if (isDragging) {
                        if (dragOffset != 0) {
                            // Each pass adds 70 px per unit of dragOffset to scrollOffset and then
                            // reposts at once. The loop therefore repeats on every looper turn
                            // until the finger leaves the edge zone (dragOffset becomes 0) or
                            // isDragging is cleared. Example: dragOffset 0.5 adds 35 px per pass.
                            scrollOffset += dragOffset * 70;
                            applyDragOffset();
                            scrollHandler.removeMessages(31);
                            scrollHandler.sendEmptyMessage(31);
                        } else {
                            isDragging = false;
                        }
                    }
                    break;
                // Every 30 ms while dragging, scrolls the container by one third of the message-31
                // step, then lets swapByDrag reorder sortBitmaps as the total grows. Example:
                // dragOffset 0.5 gives 35 / 3, about 11.7 px per tick.
                case 32: {
                    if (!isDragging) {
                        break;
                    }
                    float autoStep = (dragOffset * 70) / 3;
                    listener.getScroll().appScrollTo((int) (listener.getScroll().getScrollX() + autoStep), true);
                    autoScrollOffset += autoStep;
                    swapByDrag();
                    invalidate();
                    scrollHandler.removeMessages(32);
                    scrollHandler.sendEmptyMessageDelayed(32, 30);
                    break;
                }
            }
            // Returning false lets the Handler go on to its own handleMessage, which does nothing
            // unless overridden.
            return false;
        }
    });

    /**
     * scrollOffset is the horizontal drag in view pixels, snap correction included. During a
     * left-handle drag, onMeasure and onLayout use it to widen and shift the strip, and
     * applyDragOffset converts it into time. dragOffset runs from -1 to 1 and is non-zero only
     * inside the edge zones.
     */
    public float scrollCorrection = 0;
    public float dragOffset = 0;
    public float scrollOffset = 0;
    public float trimLimit;
    public boolean isTrimDragging;

    /**
     * Moves the dragged bitmap one slot toward the scroll direction once autoScrollOffset passes
     * touchDownX. It then shifts touchDownX by one item width, so the next swap needs another full
     * item width of travel. Each call makes at most one swap, and the end slots stop further
     * swaps.
     */
    public final void swapByDrag() {
        if (autoScrollOffset > touchDownX && selectedIndex < sortBitmaps.size() - 1) {
            Collections.swap(sortBitmaps, selectedIndex, ++selectedIndex);
            touchDownX += Config.itemWidth;
        } else if (autoScrollOffset < touchDownX && selectedIndex > 0) {
            Collections.swap(sortBitmaps, selectedIndex, --selectedIndex);
            touchDownX -= Config.itemWidth;
        }
    }

    private void setThumbNail(List<Scene> scenes) {

        // Reloads thumbnails for the whole list passed in, not only the changed item.
        SceneValidator.getInstance().loadThumbnails(context, scenes);
    }

    /**
     * Gives a 10 ms pulse, using VibrationEffect from API 26 and the older duration call below
     * that. Both paths and the missing-vibrator path also clear isDragging, which ends any
     * message-31 loop. If an exception is thrown, it is printed and isDragging keeps its value.
     */
    public final void vibrateShort() {
        try {
            Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
            if (vibrator == null) {
                isDragging = false;
                return;
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                vibrator.vibrate(VibrationEffect.createOneShot(10, VibrationEffect.DEFAULT_AMPLITUDE));
            } else {
                vibrator.vibrate(10);
            }
            isDragging = false;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Non-empty only while a sort gesture is active. onTouchEvent calls actionUp on release only
     * in that case, and sortEnd empties the list.
     */
    public ArrayList<Bitmap> sortBitmaps = new ArrayList<>();

    /**
     * Ends a gesture. For a handle drag it caps the scene's transitions, merges a collapsed
     * segment, clears the drag indices, lays out again and saves a draft with code 1. In every
     * case it clears the scroll and correction state, and it clears the selection if deselectOnEnd
     * was set.
     */
    public void actionUp() {
        extraWidth = 0;
        isDragging = false;
        lastDragState = 0;
        if (dragState != 0) {
            if (dragState == 1) {
                //拖动左侧控点
                trimSceneTransitions();
                dragState = 0;
                // dragStartIndex is set only by applyDragOffset when it actually moved a boundary,
                // so pressing a handle without moving it skips the merge check.
                if (dragStartIndex >= 0) {
                    Logger.e("###################### 1:" + soundInfos.get(selectedIndex).getStart() + "," + soundInfos.get(selectedIndex).getEnd());
                    Logger.e("###################### 2:" + soundInfos.get(dragEndIndex).getStart() + "," + soundInfos.get(dragEndIndex).getEnd());

                    // A segment whose end minus start is 100 or less is folded into the other
                    // segment of the pair. The selected one is checked first, so at most one merge
                    // happens. Example: selected [1000,1080] has length 80 and merges into the
                    // segment at dragEndIndex.
                    if (soundInfos.get(selectedIndex).getEnd() - soundInfos.get(selectedIndex).getStart() <= 100) {
                        mergeSoundClips(selectedIndex, dragEndIndex);

                    } else if (soundInfos.get(dragEndIndex).getEnd() - soundInfos.get(dragEndIndex).getStart() <= 100) {
                        mergeSoundClips(dragEndIndex, selectedIndex);
                    }
                }
                // Setting both indices back to -1 keeps a later release from merging again without
                // a new drag.
                dragStartIndex = -1;
                dragEndIndex = -1;
                refresh(false);
                listener.onSaveDraft(1);
            } else if (dragState == 2) {
                //拖动右侧控点
                trimSceneTransitions();
                dragState = 0;
                if (dragStartIndex >= 0) {
                    Logger.e("###################### 1:" + soundInfos.get(selectedIndex).getStart() + "," + soundInfos.get(selectedIndex).getEnd());
                    Logger.e("###################### 2:" + soundInfos.get(dragEndIndex).getStart() + "," + soundInfos.get(dragEndIndex).getEnd());
                    if (soundInfos.get(selectedIndex).getEnd() - soundInfos.get(selectedIndex).getStart() <= 100) {
                        mergeSoundClips(selectedIndex, dragEndIndex);

                    } else if (soundInfos.get(dragEndIndex).getEnd() - soundInfos.get(dragEndIndex).getStart() <= 100) {
                        mergeSoundClips(dragEndIndex, selectedIndex);
                    }
                }
                dragStartIndex = -1;
                dragEndIndex = -1;
                refresh(false);
                listener.onSaveDraft(1);
            }
        }
        ///恢复原状
        scrollOffset = 0;
        if (deselectOnEnd) {
            selectedIndex = -1;
            deselectOnEnd = false;
            listener.onScene(-1);
        }
        scrollCorrection = 0;
    }


    public float dragDeltaX = 0;
    public boolean isAutoScrolling = false;
    public float rawDownX = 0;

    /**
     * Keeps transitions fitting after a trim changed the selected segment's scene. The scene index
     * is the number parsed from the segment's name minus one, looked up in the listener's scene
     * list. If either index is out of range, the method returns without changes.
     */
    public final void trimSceneTransitions() {
        List<Scene> scenes = listener.getSceneList();
        if (selectedIndex < 0 || selectedIndex >= soundInfos.size()) {
            return;
        }
        int sceneIndex = DownloadIdHelper.parseNumber(soundInfos.get(selectedIndex).getName()) - 1;
        if (sceneIndex < 0 || sceneIndex >= scenes.size()) {
            return;
        }

        Scene scene = scenes.get(sceneIndex);
        // Scenes of 0.2 or longer keep their transitions, but both the scene's own transition and
        // the previous scene's are capped at half the scene duration. Example: a 1.0 scene with a
        // 0.8 transition gets 0.5. Shorter scenes lose both transitions.
        if (scene.getDuration() >= 0.2f) {
            Transition trans = scene.getTransition();
            if (trans != null && trans.getType() != TransitionType.TRANSITION_NULL && trans.getDuration() > scene.getDuration() / 2) {
                trans.setDuration(scene.getDuration() / 2);
            }

            if (sceneIndex > 0) {
                Transition prevTrans = scenes.get(sceneIndex - 1).getTransition();
                if (prevTrans != null && prevTrans.getType() != TransitionType.TRANSITION_NULL && prevTrans.getDuration() > scene.getDuration() / 2) {
                    prevTrans.setDuration(scene.getDuration() / 2);
                }
            }
        } else {
            scene.setTransition(null);
            if (sceneIndex > 0) {
                scenes.get(sceneIndex - 1).setTransition(null);
            }
        }

        // If the scene's tag is an ExtSceneParam whose blur value is not -1 and the scene has a
        // background, the background's time range is set to the first media's trim, so both cover
        // the same span.
        Object tagObj = scene.getTag();
        if (tagObj instanceof ExtSceneParam) {
            ExtSceneParam tag = (ExtSceneParam) tagObj;
            MediaObject bgObj = scene.getBackground();
            if (tag.getBgBlur() != -1 && bgObj != null) {
                MediaObject fgObj = scene.getAllMedia().get(0);
                bgObj.setTimeRange(fgObj.getTrimStart(), fgObj.getTrimEnd());
            }
        }
    }

    @Override
    public void addEnding(Scene scene) {
        // The new item is added last and flagged. addSceneList and removeEding both treat the last
        // item as the ending, so it must stay at the end.
        addScene(itemViews.size(), scene);
        itemViews.get(itemViews.size() - 1).setEnding(true);
    }

    @Override
    public void addScene(int index, Scene scene) {
        // Only the view lists change here; soundInfos and aiRects are rebuilt only by
        // setSceneList.
        VolumeNailLineItem child = new VolumeNailLineItem(context, null);
        child.setIsAiCorp(true);
        addView(child, index);
        child.setScene(scene);
        itemViews.add(index, child);
        // The rect is appended rather than inserted at the index, because onLayout refills all
        // rects by child position.
        itemRects.add(new RectF());
        if (this.listener != null) {
            setThumbNail(listener.getSceneList());
        }
        refreshView();

    }

    @Override
    public void addSceneList(List<Scene> list) {
        // When an ending exists, the new scenes go before it so the ending stays last.
        int endingCount = hasEnding() ? 1 : 0;
        addSceneList(list, itemViews.size() - endingCount);
    }

    @Override
    public void addSceneList(List<Scene> list, int index) {
        // Each new item takes the current mute state. A null or empty list adds nothing, but
        // thumbnails are still reloaded and layout is still requested.
        if (list != null && list.size() > 0) {
            for (int i = 0; i < list.size(); i++) {
                VolumeNailLineItem child = new VolumeNailLineItem(context, null);
                child.setIsAiCorp(true);
                child.setMute(isMute);
                int position = index + i;
                addView(child, position);
                child.setScene(list.get(i));
                itemViews.add(position, child);
                itemRects.add(new RectF());
            }
        }
        if (this.listener != null) {
            setThumbNail(listener.getSceneList());
        }
        refreshView();
    }

    @Override
    public void freshCoverBitmap() {
        // View.post queues the redraw on the UI thread, so this method can be called from other
        // threads.
        post(new Runnable() {
            @Override
            public void run() {
                invalidate();
            }
        });
    }

    @Override
    public void freshKeyframe(int index) {
        // Out-of-range indices are ignored.
        if (0 <= index && index < itemViews.size()) {
            itemViews.get(index).invalidate();
        }
    }

    @Override
    public boolean isZoomIng() {
        return isZooming;
    }

    public void onPlayerPrepared() {

    }

    @Override
    public void onPlayerCompletion() {

    }

    @Override
    public void zoomStart() {
        isZooming = true;
    }

    public boolean getIsSwitchSceneByShow(int currentTime) {
        // Converts a playhead time into a strip x: half the screen, plus 12, plus seconds times
        // pixels per second. Example: a 1080 px screen, itemWidth 100, itemDuration 1 and time
        // 2500 give 540 + 12 + 250 = 802. The test uses y = 10 because every segment rectangle
        // spans the full height.
        float currtotal = CoreUtils.getMetrics().widthPixels / 2 + 12 + currentTime / 1000f * ((float) Config.itemWidth / (float) Config.itemDuration);

        int startIndex = 0;
        for (int i = 0; i < aiRects.size(); i++) {
            if (aiRects.get(i).contains(currtotal, 10)) {
                startIndex = i;
                break;
            }
        }
        // If no rectangle contains the point, startIndex stays 0. The method returns true if any
        // segment from startIndex on with positive length has mode 1.
        boolean isRemoveVoice = false;
        for (int i = startIndex; i < soundInfos.size(); i++) {
            if ((soundInfos.get(i).getEnd() - soundInfos.get(i).getStart()) > 0) {
                if (soundInfos.get(i).getMode() == 1) {
                    isRemoveVoice = true;
                    break;
                }
            }
        }
        return isRemoveVoice;
    }

    public int getSwitchSceneByIndex(int currentTime) {
        // Uses the same position formula without the 12 px shift. The result is 0 both for the
        // first segment and when no segment matches.
        float currtotal = CoreUtils.getMetrics().widthPixels / 2 + currentTime / 1000f * ((float) Config.itemWidth / (float) Config.itemDuration);

        int startIndex = 0;
        for (int i = 0; i < aiRects.size(); i++) {
            if (aiRects.get(i).contains(currtotal, 10)) {
                startIndex = i;
                break;
            }
        }
        return startIndex;
    }
    public int getSeekSwitchSceneByIndex(int currentTime) {
        float currtotal = CoreUtils.getMetrics().widthPixels / 2 + currentTime / 1000f * ((float) Config.itemWidth / (float) Config.itemDuration);
        // Unlike getSwitchSceneByIndex, this returns -1 when the playhead lies on no segment, for
        // example in the 6 px gap between segments.
        int startIndex = -1;

        Logger.e("#################### getSeekSwitchSceneByIndex startX:"+currtotal);
        for (int i = 0; i < aiRects.size(); i++) {
            if (aiRects.get(i).contains(currtotal, 10)) {
                startIndex = i;
                break;
            }
        }
        return startIndex;
    }

    public SoundInfo getSwitchSoundInfoByIndex(int currentTime) {

        // Returns the segment under the playhead, or null if none contains it.
        float currtotal = CoreUtils.getMetrics().widthPixels / 2 + currentTime / 1000f * ((float) Config.itemWidth / (float) Config.itemDuration);
        for (int i = 0; i < aiRects.size(); i++) {
            if (aiRects.get(i).contains(currtotal, 10)) {
               return soundInfos.get(i);
            }
        }
        return  null;
    }
    public int getSwitchSceneBySplitIndex(int currentTime) {

        // Returns the level of the segment under the playhead, or 0 if none contains it.
        float currtotal = CoreUtils.getMetrics().widthPixels / 2 + currentTime / 1000f * ((float) Config.itemWidth / (float) Config.itemDuration);
        int level = 0;
        for (int i = 0; i < aiRects.size(); i++) {
            if (aiRects.get(i).contains(currtotal, 10)) {
                level = soundInfos.get(i).getLevel();
                 break;
            }
        }
        return level;
    }

    /**
     * Computes a time from the mode-0 segments before startIndex plus the part of the current
     * segment already played. A negative startIndex returns 0, and an index past the end is
     * stepped back by one only.
     */
    public int getHideSceneTime(int startIndex, int currentTime) {
        int extraTime =0;
        int extraItemTime =0;
        if (startIndex < 0) {
            return extraTime;
        }
        if (startIndex >= soundInfos.size()) {
            startIndex--;
        }
        if(currentTime > 0) {

            float top  = 0.f;
            // The scene index comes from the segment's name. top sums the trimmed lengths in ms of
            // all earlier scenes from the scenes field, which gives the timeline start of this
            // segment's scene.
            int aiSceneNumber = DownloadIdHelper.parseNumber(soundInfos.get(startIndex).getName())-1;

            for(int i=0;i< aiSceneNumber;i++){
                top = top + scenes.get(i).getAllMedia().get(0).getTrimEnd() * 1000 - scenes.get(i).getAllMedia().get(0).getTrimStart() * 1000;
            }

            // extraItemTime first becomes the time left until the segment's end, then the segment
            // length minus that plus 100. Example: top 5000, segment [1000,3000] and currentTime
            // 7000 give 8000 - 7000 = 1000, then 2000 - 1000 + 100 = 1100.
            float currtotal =  top  +soundInfos.get(startIndex).getEnd();
            extraItemTime = (int) currtotal- currentTime ;

            extraItemTime = (soundInfos.get(startIndex).getEnd() -  soundInfos.get(startIndex).getStart()) - extraItemTime +100;
            // Adds the lengths of earlier mode-0 segments longer than 100. The two flags set in
            // this loop do not change the sum.
            for (int i = 0; i < startIndex; i++) {
                SoundInfo item = soundInfos.get(i);
                if(item.getMode() == 0 &&  (item.getEnd() - item.getStart())>100){
                    boolean isSelectBack=false;
                    if(i+1 < startIndex && soundInfos.get(i+1).getMode() == 0 ){
                        if(!item.getName().equals(soundInfos.get(i+1).getName())){ isSelectBack=true;}
                    }
                    boolean isSelectLeft=false;
                    if(i+1 ==  soundInfos.size()-1  && soundInfos.get(i).getMode() == 0 && i>0 ){
                        if(!item.getName().equals(soundInfos.get(i-1).getName())){ isSelectLeft=true;}
                    }
                    extraTime = extraTime + (item.getEnd() - item.getStart());
                }
            }

            // If the combined time would pass currentTime, currentTime is returned instead, so the
            // result never exceeds the playhead.
            if((currentTime -(extraItemTime+extraTime))>= 0){
                extraTime = extraTime + extraItemTime;
            }else{
                extraTime = currentTime;
            }

        }else{
            // When currentTime is 0 or less, only the sum of the earlier mode-0 segments is
            // returned.
            for (int i = 0; i < startIndex; i++) {
                SoundInfo item = soundInfos.get(i);
                if(item.getMode() == 0 &&  (item.getEnd() - item.getStart())>100){
                    boolean isSelectBack=false;
                    if(i+1 < startIndex && soundInfos.get(i+1).getMode() == 0 ){
                        if(!item.getName().equals(soundInfos.get(i+1).getName())){ isSelectBack=true;}
                    }
                    extraTime = extraTime + (item.getEnd() - item.getStart());
                }
            }
        }

        return extraTime;
    }

    public ArrayList<SoundInfo>  getSoundInfos() {
        return soundInfos;
    }
    /**
     * Returns null for an empty list or any index outside 0..size-1.
     */
    public SoundInfo  getSoundInfo(int index) {
        if(soundInfos.size()==0){
            return null;
        }
        if(index <0 || index > soundInfos.size()-1){
            return null;
        }
        return soundInfos.get(index);
    }
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int childCount = getChildCount();
        int totalWidth = 0;
        int height = 0;
        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);
            measureChild(child, widthMeasureSpec, heightMeasureSpec);
            int l = child.getMeasuredWidth();
            int h = child.getMeasuredHeight();
            totalWidth += l;
            height = Math.max(height, h);
        }
        //前后各留出半屏的空白
        totalWidth += screenWidth;
        itemHeight = height;
        // During a left-handle drag the width follows scrollOffset plus scrollCorrection. During a
        // right-handle drag it follows extraWidth, which onTouchBegin and actionUp reset to 0.
        if (dragState == 1) {
            totalWidth = (int) ((int) (totalWidth + scrollOffset) + scrollCorrection);
        } else if (dragState == 2) {
            totalWidth = totalWidth + extraWidth;
        }
        setMeasuredDimension(totalWidth, height);

    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        int childCount = getChildCount();
        //起始场景绘制在屏幕的中央，即前面留有空余的位置
        int startX = screenWidth / 2 ;
        // Shifting the first child by scrollOffset makes the thumbnails slide with the finger
        // during a left-handle drag.
        if (dragState == 1) {
            //拖动左侧控点时，随拖动距离平移
            startX = Math.round(startX + scrollOffset);
        }
        try {
            if(aiRects!=null) {
                float maxX = screenWidth / 2;
                // t1 is the pixel width of 100 time units. Example: itemWidth 100 and itemDuration
                // 1 give t1 = 10, so a start of 2000 lies 200 px past the scene origin. This
                // matches the x formula of the playhead lookups.
                float t1 = Config.itemWidth * 0.1f / Config.itemDuration;
                float right = 0;
                int offset = 0;
                //按场景依次排列各个分段，分段之间留 6px 间隙
                for (Map.Entry<Integer, ArrayList<SoundInfo>> entry : sceneSoundMap.entrySet()) {
                    ArrayList<SoundInfo> sounds = entry.getValue();
                    for (int i = 0; i < sounds.size(); i++) {
                        int index = i + offset;
                        Logger.e("################### start：" + soundInfos.get(index).getStart() + ", end:"
                                + soundInfos.get(index).getEnd());
                        float left = soundInfos.get(index).getStart() / 100.0f * t1 + maxX;
                        // Cutting 6 px from every right edge leaves a visible gap between
                        // neighbouring segments.
                        right = soundInfos.get(index).getEnd() / 100.0f * t1 + maxX - 6;
                        aiRects.get(index).set(left, 0, right, itemHeight);
                        if (i == sounds.size() - 1) {
                            offset += sounds.size();
                        }
                    }
                    // maxX becomes the unshortened end of the scene's last segment, so the next
                    // scene's segments start there. Segment times are therefore taken relative to
                    // their own scene. Example: a first scene ending at 3000 with t1 10 moves the
                    // origin from 540 to 840.
                    maxX = right + 6;
                }
                // Children are placed one after another and clipped at maxX, which is now the end
                // of the last segment. Any child that starts at or past that point gets zero
                // width.
                for (int i = 0; i < childCount; i++) {
                    View child = getChildAt(i);
                    int v = child.getMeasuredWidth() + startX;
                    int end;
                    if (v > maxX) {
                        end = (int) maxX;
                    } else {
                        end = v;
                    }
                    child.layout(startX, 0, end, itemHeight);
                    itemRects.get(i).set(startX, 0, end, itemHeight);
                    if (v > maxX)
                        startX = (int) maxX;
                    else
                        startX = v;
                }
            }
        } catch (Exception e) {
            // Exceptions, such as an index past the end of soundInfos or aiRects, are printed, and
            // the rectangles not yet reached keep their old values.
            e.printStackTrace();
        }
    }

    public int getSceneAllSize() {
        return scenes.size() ;
    }
    public int getSoundInfoAllSize() { return soundInfos.size(); }

    @Override
    public void zoomChange() {
        zoomChange(Config.itemDuration);
    }

    @Override
    public void zoomChange(float w) {
        // Ends any sort, rescales every item, then requests layout so aiRects are recomputed from
        // the new Config values.
        sortEnd();
        for (int i = 0; i < itemViews.size(); i++) {
            itemViews.get(i).changeZoom(w);
        }
        refreshView();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (isZooming) return false;//缩放时
        // Touches are ignored while zooming, without a listener, when a menu other than mode 11 is
        // open, in base mode, or when handles are hidden under such a menu.
        if (listener == null || (listener.isShowMenu() && listener.getMode() != 11 ))
            return false;
        if (baseMode) {
            return false;
        }
        if (hideHandle && listener.isShowMenu() && listener.getMode() != 11) {
            return false;
        }
        if (isVolumeMenuShown()) {
            // Returning false on the down event means this view gets no more events of that
            // gesture. In the volume menu, selection therefore happens in onDown, called through
            // the detector.
            gestureDetector.onTouchEvent(event);
            return false;
        }

        int action = event.getAction();
        int pointCount = event.getPointerCount();
        // Because && binds tighter than ||, this is true for every ACTION_UP and for a cancel with
        // more than one pointer.
        if (pointCount > 1 && action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP) {
            if (sortBitmaps.size() > 0) {//排序结束
                actionUp();
            }
        }
        if (pointCount == 1) {
            switch (action) {
                case MotionEvent.ACTION_DOWN: {
                    onTouchBegin(event);
                    break;
                }
                case MotionEvent.ACTION_MOVE: {
                    // A true result means the scroll container was asked to intercept, so this
                    // view stops claiming the move.
                    if (onTouchMove(event)) {
                        return false;
                    }
                    break;
                }
                case MotionEvent.ACTION_CANCEL: {
                    cancelLongPress();
                    actionUp();
                    performClick();
                    break;
                }
                case MotionEvent.ACTION_UP: {
                    cancelLongPress();
                    actionUp();
                    performClick();
                    break;
                }
            }
            // MyGestureDetector.onDown returns true, so down events are claimed and the rest of
            // the gesture is delivered here.
            return gestureDetector.onTouchEvent(event);
        }
        return false;
    }

    public boolean editStepSaved = false;
    /**
     * At most one edit step per gesture is recorded, because onTouchBegin clears editStepSaved. A
     * sort step, code 36, is recorded on every call.
     */
    public final void recordEditStep(boolean isEdit) {
        if (isEdit) {
            if (editStepSaved) {
                return;
            }
            editStepSaved = true;
            listener.onSaveMediaStep(context.getString(R.string.index_txt_edit), 1);
        } else {
            listener.onSaveMediaStep(context.getString(R.string.index_txt_sort), 36);
        }
    }

    @Override
    public void dispatchDraw(Canvas canvas) {
        int l = screenWidth / 2;
        // The background spans from half a screen in to the width minus half a screen minus 6,
        // which covers the area between the side padding added by onMeasure, less the final 6 px
        // gap.
        backgroundRect.set(l, 0, getWidth() - 6 - screenWidth / 2f, getHeight());
        canvas.drawRect(backgroundRect, backgroundPaint);
        super.dispatchDraw(canvas);
        // The waveform and segment overlays are drawn after the children, so they sit on top of
        // the thumbnails. Exceptions during that drawing are printed and the frame keeps what was
        // already drawn.
        if (!baseMode) {
            if (listener != null) {
                try {
                    drawWaveform(canvas);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    public static boolean isShowCover, isShowEnding;

    @Override
    public void setMute(boolean isMute2) {
        // Updates every item so existing and later items agree; addSceneList reads isMute for new
        // ones.
        this.isMute = isMute2;
        for (VolumeNailLineItem view : itemViews) {
            view.setMute(isMute);
        }
        invalidate();
    }

    @Override
    public void setShowMute(boolean b) {
        invalidate();
    }

    /**
     * recycle bitmap
     */
    @Override
    public void recycler() {
        // After this call scrollHandler is null, so the view must not run another handle drag. The
        // handle bitmaps are recycled as well.
        if (scrollHandler != null) {
            scrollHandler.removeCallbacksAndMessages(null);
            scrollHandler = null;
        }
        if (listener != null) {
            listener.unregisterPositionListener(this);
        }
        itemRects.clear();
        aiRects.clear();
        soundInfos.clear();
        if (leftHandleBitmap != null) {
            leftHandleBitmap.recycle();
            leftHandleBitmap = null;
        }

        if (rightHandleBitmap != null) {
            rightHandleBitmap.recycle();
            rightHandleBitmap = null;
        }

        if (cachedBitmapA != null) {
            cachedBitmapA.recycle();
            cachedBitmapA = null;
        }

        if (cachedBitmapB != null) {
            cachedBitmapB.recycle();
            cachedBitmapB = null;
        }

        for (int i = 0; i < itemViews.size(); i++) {
            itemViews.get(i).recycler();
        }
        itemViews.clear();
    }

    /**
     * 选择片段
     *
     * @param index
     */
    @Override
    public void setIndex(int index) {
        setIndex(index, false);
    }

    public int dragState = 0;//0未拖动,1拖动左控点,2拖动右控点
    public boolean hasDragged = false;
    public int dragStartIndex = -1;
    public int dragEndIndex = -1;

    @Override
    public void setIndex(int index, boolean isHideHandler) {
        Logger.e("setIndex:" + index);
        if (dragState == 1 || dragState == 2) {
            return;
        }
        this.selectedIndex = index;
        hideHandle = isHideHandler;
        for (int i = 0; i < itemViews.size(); i++) {
            VolumeNailLineItem view = itemViews.get(i);
            view.setSelect(selectedIndex == i, i > 0  && selectedIndex ==(i - 1));
        }
        invalidate();

    }


    /**
     * Resets all per-gesture state and records the finger position, time and the container's
     * scroll x, then checks whether a trim handle was hit.
     */
    public final void onTouchBegin(MotionEvent event) {
        dragState = 0;
        touchDownX = event.getX();
        touchDownY = event.getY();
        downIndex = selectedIndex;
        scrollCorrection = 0;
        downTime = System.currentTimeMillis();
        deselectOnEnd = false;
        hasDragged = false;
        scrollXAtDown = listener.getScroll().getScrollX();
        scrollOffset = 0;
        dragDeltaX = 0;
        isDragging = false;
        rawDownX = event.getRawX();
        editStepSaved = false;
        extraWidth = 0;
        trimLimit = 0;
        // Starts as the raw finger x. onTouchMove later stores the handle's screen position here.
        lastRawX = event.getRawX();
        isAutoScrolling = false;

        detectHandleTouch();
    }

    public final void detectHandleTouch() {
        // Handles exist only for a valid selection. When an ending exists, the last segment gets
        // none.
        if (selectedIndex == -1 || selectedIndex > (aiRects.size() - 1)) {
            return;
        }
        if (!hasEnding() || selectedIndex < aiRects.size() - 1) {
            isTrimDragging = true;
            boolean triggerLeft = false;
            boolean triggerRight = false;
            // A segment wider than seven handle widths uses a looser hit test: within 1.5 handle
            // widths of the handle centre and inside its vertical bounds. Example: a 30 px handle
            // gives a 45 px reach for segments wider than 210 px. In that case a handle counts
            // only if it was drawn.
            if (aiRects.get(selectedIndex).width() > leftHandleRect.width() * 7) {//较宽的片段
                float dx = Math.abs(leftHandleRect.centerX() - touchDownX);
                float dy = touchDownY;
                if (dx < leftHandleRect.width() * 1.5f && dy > leftHandleRect.top && dy < leftHandleRect.bottom && hasLeftTrim) {
                    triggerLeft = true;

                } else if (Math.abs(rightHandleRect.centerX() - touchDownX) < rightHandleRect.width() * 1.5f
                        && touchDownY > rightHandleRect.top && touchDownY < rightHandleRect.bottom && hasRightTrim) {
                    triggerRight = true;
                }
            } else {//较窄的片段
                // Narrow segments need an exact hit on the handle rectangle from the last frame.
                if (leftHandleRect.contains((int) touchDownX, (int) touchDownY)) {
                    triggerLeft = true;

                } else if (rightHandleRect.contains((int) touchDownX, (int) touchDownY)) {
                    triggerRight = true;
                }
            }
            if (triggerLeft) {
                dragState = 1;
                // grabOffsetX is the finger's distance from the handle's inner edge, which is the
                // segment's left edge for the left handle and its right edge for the right handle.
                // onTouchMove subtracts it to track that edge.
                grabOffsetX = touchDownX - leftHandleRect.right;

            } else if (triggerRight) {
                dragState = 2;
                grabOffsetX = touchDownX - rightHandleRect.left;
            }
            // The selected segment is recorded even when no handle was hit. applyDragOffset does
            // nothing without it.
            selectedSound = soundInfos.get(selectedIndex);
            listener.getIndexStartTime(selectedIndex);

        }

        // When a handle was hit, the listener gets the index selected at touch-down, and the short
        // vibration also clears isDragging.
        if (dragState == 1 || dragState == 2) {//触发trim模式
            listener.onLongBegin(downIndex);
            vibrateShort();
        }
    }

    public int scrollXAtDown = 0;
    public int extraWidth = 0;
    public float lastRawX = 0;

    public SoundInfo selectedSound;

    public final boolean onTouchMove(MotionEvent event) {
        if (dragState == 1 || dragState == 2) {//trim模式
            // The outer fifths of the screen are edge zones. Example: on a 1000 px screen, rawX
            // 900 gives (900 - 800) / 200 = 0.5, and rawX 100 gives 100 / 200 - 1 = -0.5.
            if (event.getRawX() > (screenWidth / 5f) * 4) {
                dragOffset = (event.getRawX() - (screenWidth / 5f) * 4) / (screenWidth / 5f);//离屏幕右侧边界距离，归一化，加速度为1
            } else if (event.getRawX() < (screenWidth / 5f)) {
                dragOffset = (event.getRawX() / (screenWidth / 5f)) - 1;
            } else {
                dragOffset = 0;
            }
            dragDeltaX = event.getRawX() - rawDownX;

            // A 10 px dead zone keeps small jitters from starting edge scrolling.
            if (!hasDragged && Math.abs(event.getX() - touchDownX) > 10) {
                hasDragged = true;
            }
            if (!hasDragged) {
                dragOffset = 0;
            }

            float goDeltaX = 0;

            // boundaryDx is the screen x of the dragged segment edge, not of the finger.
            float boundaryDx = event.getRawX() - grabOffsetX;

            // An active snap ends after 2 seconds counted from when it began, because downTime is
            // reused as the snap start, or as soon as the edge moves more than 30 px from the
            // centre.
            boolean goStart = isAutoScrolling && ((System.currentTimeMillis() - downTime > 2000)
                    || Math.abs(boundaryDx - screenWidth / 2f) > CORRECTION_WIDTH);
            if (goStart) {
                // 吸附超时或已离开屏幕中线，取消吸附
                isAutoScrolling = false;
                downTime = 0;
            }

            // 控点从远处移到屏幕中线附近时开始吸附
            boolean startAutoScroll = !isAutoScrolling && Math.abs(lastRawX - screenWidth / 2f) > CORRECTION_WIDTH
                    && Math.abs(boundaryDx - screenWidth / 2f) < CORRECTION_WIDTH;

            // 吸附到屏幕中线
            if (isAutoScrolling || startAutoScroll) {
                // goDeltaX pulls the edge exactly onto the centre. Example: centre 540 and edge at
                // 525 give +15 added to scrollOffset. Edge scrolling is turned off while snapped.
                goDeltaX = screenWidth / 2f - boundaryDx;
                dragOffset = 0;
                if (!isAutoScrolling) {
                    downTime = System.currentTimeMillis();
                    vibrateShort();
                }
                isAutoScrolling = true;
            }

            lastRawX = boundaryDx;

            // Edge scrolling starts the message-31 loop once. While it runs, the loop rather than
            // the finger advances scrollOffset.
            if (dragOffset != 0) {//靠近屏幕边缘，自动滚动
                if (!isDragging) {
                    isDragging = true;
                    scrollHandler.removeMessages(31);
                    scrollHandler.sendEmptyMessage(31);
                }
            } else {//跟随手指
                // Outside the edge zones, scrollOffset is the finger's travel in view pixels plus
                // any snap correction.
                scrollOffset = event.getX() - touchDownX + goDeltaX;

                isDragging = false;
                applyDragOffset();
            }
        } else if (dragState == 0) {//未进入trim模式
           // Without a handle, 10 px of movement on either axis or 600 ms of holding hands the
           // gesture to the scroll container.
           if ((Math.abs(event.getX() - touchDownX) > 10
                    || Math.abs(event.getY() - touchDownY) > 10 || System.currentTimeMillis() - downTime > 600 )) {
                listener.getScroll().setIntercept(true);
                return true;
            }
        }
        return false;
    }

    /**
     * 拖动选择框
     */
    public final void applyDragOffset() {
        if (selectedIndex < 0 || selectedIndex >= aiRects.size()) {
            return;
        }
        int level = soundInfos.get(selectedIndex).getLevel();

        // Scene index from the segment's name. It is needed for the clip-list size in the check
        // below.
        int aiSceneNumber = DownloadIdHelper.parseNumber(soundInfos.get(selectedIndex).getName()) - 1;

        // No edit step is recorded when the left handle of a level-0 segment is dragged. The same
        // holds when the right handle is dragged while the segment's level equals the last
        // position of that scene's list.
        if (level == 0 && dragState == 1 || (level == sceneSoundMap.get(aiSceneNumber).size() - 1 && dragState == 2)) {
        } else {
            recordEditStep(true);
        }
        if (scrollCorrection > 0 && !isTrimDragging) {
            if (Math.abs(scrollOffset) < Math.abs(trimLimit)) {
                scrollOffset = trimLimit;
            } else {
                isTrimDragging = true;
            }
        }

        // 修改 场景时间
        float mCurrtotal = scrollOffset / (float) Config.itemWidth * TimeUtils.secondsToMs((float) Config.itemDuration);

        if (selectedSound != null) {//裁剪
            if (dragState == 1) {
                // For the left handle, the neighbour is the previous segment, and it must share
                // the selected segment's name, meaning the same scene.
                int operIndex = selectedIndex - 1;
                if (operIndex >= 0 && soundInfos.get(selectedIndex).getName().equals(soundInfos.get(operIndex).getName())) {
                    int operStartTime = 0;
                    int operEndTime = 0;

                    // trimStartTime holds the selected start and trimEndTime the previous
                    // segment's end, both taken at the start of the drag. Every later call offsets
                    // from this snapshot, so mCurrtotal acts as a total shift, not a per-event
                    // step.
                    if(lastDragState!=dragState){//比如刚拖完左边，又去拖右边，又切回左边，需要重新取值
                        trimStartTime =soundInfos.get(selectedIndex).getStart();
                        trimEndTime =soundInfos.get(operIndex).getEnd();
                    }
                    lastDragState = dragState;

                    operStartTime = soundInfos.get(operIndex).getStart();
                    operEndTime = soundInfos.get(selectedIndex).getEnd();
                    // The boundary may not pass the far end of either segment. Example: previous
                    // [0,1000], selected [1000,3000]. A shift of -500 puts the boundary at 500. A
                    // shift of -1200 would pass 0, so the previous segment collapses to [0,0] and
                    // dragging stops.
                    if(mCurrtotal<0){//变长
                        if(operStartTime>=trimStartTime+(int) mCurrtotal){
                            operEndTime = operStartTime;
                            this.isDragging = false;
                        }else{
                            operStartTime = trimStartTime+(int) mCurrtotal;
                            operEndTime = trimEndTime+(int) mCurrtotal;
                        }
                    }else  if( mCurrtotal > 0){//变短
                        if(operEndTime<=trimEndTime+(int) mCurrtotal){
                            operStartTime = operEndTime;
                            this.isDragging = false;
                        }else{
                            operStartTime = trimStartTime+(int) mCurrtotal;
                            operEndTime = trimEndTime+(int) mCurrtotal;
                        }
                    }else{
                        operStartTime = trimStartTime+(int) mCurrtotal;
                        operEndTime = trimEndTime+(int) mCurrtotal;
                    }

                    dragStartIndex = selectedIndex;
                    dragEndIndex = operIndex;
                    // The selected segment's start and the previous segment's end are set to the
                    // same value, so the boundary stays shared.
                    soundInfos.get(selectedIndex).setStart(operStartTime);
                    soundInfos.get(operIndex).setEnd(operEndTime);

                    System.out.println("################### oper change start："+(soundInfos.get(selectedIndex).getStart()/1E6f)+", oper end:"+(soundInfos.get(operIndex).getEnd()/1E6f));

                        //保存
                        int aiSceneNumber1 = DownloadIdHelper.parseNumber(soundInfos.get(selectedIndex).getName()) - 1;

                        // Each segment is written back into the scene's clip list at the slot
                        // given by its level, and the scene list is passed to the listener.
                        MediaObject mediaObject = scenes.get(aiSceneNumber1).getAllMedia().get(0);

                        VideoOb videoOb = (VideoOb) mediaObject.getTag();

                        ArrayList<SoundInfo> data = videoOb.getmAiClipObjs();
                        data.set(soundInfos.get(selectedIndex).getLevel(),soundInfos.get(selectedIndex));
                        data.set(soundInfos.get(operIndex).getLevel(),soundInfos.get(operIndex));

                        mediaObject.setTag(videoOb);
                        listener.setSceneList(scenes);
                }
            } else if (dragState == 2) {

                // For the right handle, the neighbour is the next segment, and it must share the
                // selected segment's name.
                int operIndex = selectedIndex + 1;
                if (operIndex < soundInfos.size() && soundInfos.get(selectedIndex).getName().equals(soundInfos.get(operIndex).getName())) {
                    int operStartTime = 0;
                    int operEndTime = 0;

                    // Here trimStartTime holds the selected end and trimEndTime the next segment's
                    // start, and operStartTime and operEndTime begin as the outer limits.
                    if(lastDragState!=dragState){//比如刚拖完左边，又去拖右边，又切回左边，需要重新取值
                        trimStartTime =soundInfos.get(selectedIndex).getEnd();
                        trimEndTime =soundInfos.get(operIndex).getStart();
                    }
                    lastDragState = dragState;

                    operStartTime = soundInfos.get(selectedIndex).getStart();
                    operEndTime = soundInfos.get(operIndex).getEnd();

                    if(mCurrtotal<0){//变短
                        Logger.e("###################1 oper change start time < 0 :"+mCurrtotal+",minStart:"+operStartTime+",op startTime:"+(trimStartTime +(int) mCurrtotal));
                        if(operStartTime>=trimStartTime+(int) mCurrtotal){
                            operEndTime = operStartTime;
                            this.isDragging = false;
                        }else{
                            operStartTime = trimStartTime+(int) mCurrtotal;
                            operEndTime = trimEndTime+(int) mCurrtotal;
                        }
                    }else  if(mCurrtotal > 0){//变长
                        Logger.e("###################1 oper change start time > 0 :"+mCurrtotal+",maxEnd:"+operEndTime+",op endTime:"+(trimEndTime+(int) mCurrtotal));
                        if(operEndTime<=trimEndTime+(int) mCurrtotal){
                            operStartTime = operEndTime;
                            this.isDragging = false;
                        }else{
                            operStartTime = trimStartTime+(int) mCurrtotal;
                            operEndTime = trimEndTime+(int) mCurrtotal;
                        }
                    }else{
                        operStartTime = trimStartTime+(int) mCurrtotal;
                        operEndTime = trimEndTime+(int) mCurrtotal;
                    }
                    Logger.e("###################1 oper change over operStartTmp:"+operStartTime+",operEndTmp:"+operEndTime);
                    dragStartIndex = selectedIndex;
                    dragEndIndex = operIndex;
                    // The selected end takes operStartTime and the next start takes operEndTime.
                    // When a limit is reached, both values equal that limit and one segment
                    // collapses to zero length.
                    soundInfos.get(selectedIndex).setEnd(operStartTime);
                    soundInfos.get(operIndex).setStart(operEndTime);

                    Logger.e("################### oper change start："+(soundInfos.get(selectedIndex).getEnd()/1E6f)+", oper end:"+(soundInfos.get(operIndex).getStart()/1E6f)+",mScenes:"+scenes.size());

                    //保存
                    int aiSceneNumber1 = DownloadIdHelper.parseNumber(soundInfos.get(selectedIndex).getName()) - 1;

                    MediaObject mediaObject = scenes.get(aiSceneNumber1).getAllMedia().get(0);

                    VideoOb videoOb = (VideoOb) mediaObject.getTag();

                    ArrayList<SoundInfo> data = videoOb.getmAiClipObjs();
                    data.set(soundInfos.get(selectedIndex).getLevel(),soundInfos.get(selectedIndex));
                    data.set(soundInfos.get(operIndex).getLevel(),soundInfos.get(operIndex));

                    mediaObject.setTag(videoOb);
                    listener.setSceneList(scenes);
                }
            }

            if (this.isDragging) {
                // While edge scrolling, the container scrolls by the part of scrollOffset that
                // exceeds the finger's own travel, measured from the scroll x at touch-down.
                int scrollDstX = (int) (scrollXAtDown + scrollOffset - dragDeltaX) ;

                listener.getScroll().appScrollTo(scrollDstX, false);
            }

            // Requesting layout recomputes aiRects from the new times.
            refresh(false);
        }
    }

    /**
     * Merges the segment at selectedIndex (the parameter, which shadows the field) into its
     * neighbour at dragEndIndex. These indices address soundInfos and aiRects; the scene's clip
     * list is addressed by each segment's level. Any exception is swallowed and leaves the lists
     * as they were at that point.
     */
    public final void mergeSoundClips(int selectedIndex,int dragEndIndex){

        try {
            // The scene and its clip list come from the surviving segment's name. The two segments
            // share that name, because only same-scene neighbours can be dragged.
            int aiSceneNumber1 = DownloadIdHelper.parseNumber(soundInfos.get(dragEndIndex).getName()) - 1;

            MediaObject mediaObject = scenes.get(aiSceneNumber1).getAllMedia().get(0);
            VideoOb videoOb = (VideoOb) mediaObject.getTag();
            //获取删除的子分段数据
            ArrayList<SoundInfo> data = videoOb.getmAiClipObjs();

            Logger.e("###################### F changeSplit:"+aiSceneNumber1+",delIndex:"+selectedIndex+",operIndex:"+dragEndIndex+",v size:"+videoOb.getAudioTrackValues().size());
            int delLevel = soundInfos.get(selectedIndex).getLevel();
            int operLevel = soundInfos.get(dragEndIndex).getLevel();

            if (data == null ||
                    (data != null && data.get(operLevel) == null) ||
                    (data != null && data.get(delLevel) == null)) {
                return;
            }

            // A segment removed after the survivor extends the survivor's end. One removed before
            // it pulls the survivor's start back.
            if (selectedIndex > dragEndIndex) {
                data.get(operLevel).setEnd(data.get(delLevel).getEnd());
                // The selection is set to the index the survivor will have after removal. Example:
                // removing 3 in favour of 2 keeps 2, and removing 2 in favour of 3 moves the
                // survivor down to 2.
                this.selectedIndex = dragEndIndex;

            } else {
                data.get(operLevel).setStart(data.get(delLevel).getStart());
                this.selectedIndex = selectedIndex;

            }
            // Every level from the removed one onward drops by one, so each remaining clip's level
            // again equals its position after the removal.
            for (int i=delLevel; i<data.size(); i++) {
                // 更新 Level
                data.get(i).setLevel(data.get(i).getLevel() - 1);
            }

            // All three lists lose the same segment, so they stay aligned with each other.
            data.remove(delLevel);
            soundInfos.remove(selectedIndex);

            aiRects.remove(selectedIndex);

            videoOb.setmAiClipObjs(data);

            mediaObject.setTag(videoOb);
            // The listener receives the scene list together with the survivor's index.
            listener.setSceneList(scenes, this.selectedIndex);
        }catch (Exception e){

        }
    }

    public final boolean isVolumeMenuShown() {
        // True only when a menu is open in mode 11. onTouchEvent and onDown then switch to segment
        // selection.
        return listener.isShowMenu() && listener.getMode() == 11;
    }

    public void setAiVolumeValue(int aiVolumeValue, float aiVolumeScale) {
        this.aiVolumeValue = aiVolumeValue;
        this.aiVolumeScale = aiVolumeScale;
    }

    @Override
    public void setBase(boolean baseMode) {
        this.baseMode = baseMode;
        invalidate();
    }

    @Override
    public void setBtnKeyframe(EditMenuItem item) {
    }

    public final void selectAiSceneAt(int x, int y) {
        // The first segment containing the point is selected and reported. A point in a gap
        // changes nothing.
        for (int i = 0; i < aiRects.size(); i++) {
            if(aiRects.get(i).contains(x, y)) {
                selectedIndex = i;
                listener.onAiScene(selectedIndex);
                invalidate();
                break;
            }
        }
    }

    public final boolean canShowAiHandles() {
        // Handles and the selection frame are hidden in modes 11, 2 and 8.
        return listener.getMode() != 11
                && listener.getMode() != 2
                && listener.getMode() != 8;
    }

    @Override
    public void onChange(Scene scene, int index) {
        if (0 <= index && index < itemViews.size() && scene != null) {
            itemViews.get(index).changeScene(scene);
        }
    }

    @Override
    public void onChange(List<Scene> list) {
        // The list may not be longer than itemViews.
        for (int i = 0; i < list.size(); i++) {
            itemViews.get(i).changeScene(list.get(i));
        }
        refreshView();
    }

    public final boolean hasEnding() {
        return listener.getEnding() != null;
    }

    @Override
    public void startLoadPicture(List<Scene> sceneList) {
    }

    @Override
    public void startLoadPicture() {
        startLoadPicture(1);
    }

    @Override
    public void startLoadPicture(int count) {
    }

    @Override
    public void startLoadPictureSeek() {
        // loadCount grows by one per call and stops at 50000.
        if (loadCount < 50000) {
            loadCount += 1;
        }
        startLoadPicture(loadCount);
    }

    @Override
    public int undoReduction(ArrayList<Scene> str) {
        itemRects.clear();
        removeAllViews();
        if (str != null) {
            ArrayList<VolumeNailLineItem> tempVideoViews = new ArrayList<>();

            for (int i = 0; i < str.size(); i++) {
                // Setting j to -100 ends the inner loop after a match: the increment gives -99,
                // which fails j >= 0. That value also fails the creation check below.
                for (int j = 0; j < Math.max(itemViews.size(), 1) && j >= 0; j++) {
                    // 用对象地址比较，相同 复用。不同，生成新的
                    if (j < itemViews.size() && str.get(i).equals(itemViews.get(j).getScene())) {
                        tempVideoViews.add(itemViews.get(j));
                        j = -100;
                    }

                    // A new item is made only when the last existing item has been checked without
                    // a match. With no existing items, the single pass at j = 0 creates one.
                    if (j >= itemViews.size() - 1) {
                        VolumeNailLineItem volumeNailLineItem = new VolumeNailLineItem(context, null);
                        volumeNailLineItem.setIsAiCorp(true);
                        volumeNailLineItem.setScene(str.get(i));
                        tempVideoViews.add(volumeNailLineItem);
                    }
                }
            }

            itemViews.clear();
            for (int i = 0; i < tempVideoViews.size(); i++) {
                addView(tempVideoViews.get(i));
                itemViews.add(tempVideoViews.get(i));
                // Only the last item can be the ending, and only if the listener has one.
                itemViews.get(i).setEnding(hasEnding() && i == tempVideoViews.size() - 1);
                itemRects.add(new RectF());
            }
            tempVideoViews.clear();

        } else {
            itemViews.clear();
        }

        if (str != null && selectedIndex >= str.size()) {
            selectedIndex = str.size() - 1;
        }
        invalidate();
        return selectedIndex;
    }

    @Override
    public void cancelLongPress() {
        Logger.e("actionLongPress cancel");
    }

    @Override
    public void setListener(OnThumbNailListener listener) {
        this.listener = listener;
        if (listener != null) {
            listener.registerPositionListener(this);
        }
    }


    @Override
    public void delete(int position) {
        // Removes the item, its rect and its child at the same position, keeping the three
        // aligned.
        itemViews.remove(position);
        itemRects.remove(position);
        if (this.listener != null) {
            setThumbNail(listener.getSceneList());
        }
        removeViewAt(position);
        refreshView();
    }


    @Override
    public void changeScene(int index, Scene scene) {
        if (0 <= index && index < itemViews.size()) {
            itemViews.get(index).changeScene(scene);
        }
    }

    @Override
    public void changeSceneReload(int index, Scene scene) {
        if (0 <= index && index < itemViews.size()) {
            itemViews.get(index).setScene(scene);
        }
    }

    @Override
    public void refresh(boolean Reload) {
        // A reload pushes the listener's scenes into the items. Otherwise layout and redraw happen
        // only when a segment is selected.
        if (listener == null) {
            return;
        }
        if (Reload) {
            onChange(listener.getSceneList());
        } else {
            if (selectedIndex >= 0 && selectedIndex < aiRects.size()) {
                requestLayout();
                invalidate();
            }
        }
    }

    @Override
    public void refreshChangeSpeed(boolean Reload) {
        // A reload sets every item's scene from the listener. Otherwise only the selected item is
        // updated, and only if the index is valid.
        if (listener == null) {
            return;
        }
        if (Reload) {
            List<Scene> scenes = listener.getSceneList();
            for (int i = 0; i < scenes.size(); i++) {
                itemViews.get(i).setScene(scenes.get(i));
            }
            refreshView();
        } else {
            if (selectedIndex >= 0 && selectedIndex < itemViews.size()) {
                List<Scene> scenes = listener.getSceneList();
                itemViews.get(selectedIndex).setScene(scenes.get(selectedIndex));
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
    public void updateKeyFrame(MediaObject src, MediaObject dst) {

    }

    @Override
    public void setRecordBeginTime(long time) {
    }

    @Override
    public void setSceneList(List<Scene> mScenes) {
        this.scenes = mScenes;
        if (this.listener != null) {
            listener.setSceneList(mScenes);
        }
        itemViews.clear();
        itemRects.clear();
        aiRects.clear();
        soundInfos.clear();
        sceneSoundMap.clear();
        setThumbNail(mScenes);
        removeAllViews();

        if(mScenes != null){
            for (int i = 0; i < mScenes.size(); i++) {
                VolumeNailLineItem child = new VolumeNailLineItem(context, null);
                child.setIsAiCorp(true);
                addView(child);
                child.setScene(mScenes.get(i));
                itemViews.add(child);
                // Only scenes whose first media carries a clip list add segments. soundInfos gets
                // them in scene order with one empty aiRects entry each, matching what onLayout
                // expects.
                if(mScenes.get(i).getAllMedia().get(0).getTag()!=null ){
                    VideoOb videoOb = (VideoOb) mScenes.get(i).getAllMedia().get(0).getTag();
                    if(videoOb!=null && videoOb.getmAiClipObjs()!=null
                    ){
                        ArrayList<SoundInfo> videoOb2 =  videoOb.getmAiClipObjs();
                        sceneSoundMap.put(i, videoOb2);
                        soundInfos.addAll(videoOb2);
                        for (int ii=0; ii<videoOb2.size(); ii++) {
                            aiRects.add(new RectF());
                        }
                    }
                }
            }
        }

        for (int i = 0; i < itemViews.size(); i++) {
            itemRects.add(new RectF());
        }

        invalidate();
    }

    @Override
    public int getIndex() {
        return selectedIndex;
    }

    /**
     * Sets up sizes, bitmaps, texts and all paints once per instance, and builds the gesture
     * detector.
     */
    public final void initPaints(Context context) {
        this.context = context;
        screenWidth = CoreUtils.getMetrics().widthPixels;
        itemHeight = Config.itemHeight;


        labelPaint = new TextPaint();
        labelPaint.setAntiAlias(true);
        labelPaint.setTextSize(CoreUtils.dip2px(this.context, 10));
        labelPaint.setColor(ContextCompat.getColor(getContext(), R.color.t3));
        labelText = getResources().getString(R.string.index_txt_sound);
        Rect rect = new Rect();
        labelPaint.getTextBounds(labelText, 0, labelText.length(), rect);
        labelRect.set(rect);

        textColor = ContextCompat.getColor(getContext(), R.color.t3);
        lineColor = ContextCompat.getColor(getContext(), R.color.c5);
        baselineOffset = DensityUtils.dpToPx(1);

        leftHandleBitmap =  BitmapFileUtils.drawableToBitmap(AppCompatResources.getDrawable(getContext(), R.drawable.ic_ve_stretch_1));
        rightHandleBitmap =  BitmapFileUtils.drawableToBitmap(AppCompatResources.getDrawable(getContext(), R.drawable.ic_ve_stretch_2));

        LINE = DensityUtils.dpToPx(1);
        backgroundPaint = new Paint();
        backgroundPaint.setAntiAlias(true);
        backgroundPaint.setColor(ContextCompat.getColor(this.context, R.color.edit_menu_bg));
        backgroundPaint.setStyle(Paint.Style.FILL);

        selectionPaint = new Paint();
        selectionPaint.setAntiAlias(true);
        selectionPaint.setStrokeWidth(LINE);
        selectionPaint.setColor(ContextCompat.getColor(context, R.color.white));
        selectionPaint.setStyle(Paint.Style.STROKE);

        coverLabelPaint = new Paint();
        coverLabelPaint.setAntiAlias(true);
        coverLabelPaint.setTextAlign(Paint.Align.LEFT);
        coverLabelPaint.setTextSize(CoreUtils.dip2px(this.context, 8));
        coverLabelPaint.setStyle(Paint.Style.FILL);

        coverTextPaint = new TextPaint();
        coverTextPaint.setAntiAlias(true);
        coverTextPaint.setTextSize(CoreUtils.dip2px(this.context, 12));
        coverTextPaint.setColor(ContextCompat.getColor(this.context, R.color.white));

        coverText = this.context.getString(R.string.cover);
        Rect coverRect = new Rect();
        coverLabelPaint.getTextBounds(coverText, 0, coverText.length(), coverRect);
        coverTextRect.set(coverRect);

        waveformPaint = new Paint();
        waveformPaint.setAntiAlias(true);
        waveformPaint.setColor(textColor);
        // On 720 px wide screens up to 1280 px high with density 2 or lower, the waveform width is
        // halved from 10 to 5. drawWaveform sets a new stroke width on every draw, so this holds
        // only until the first waveform is drawn.
        if (DensityUtils.getScreenWidth() == 720 && DensityUtils.getScreenHeight() <= 1280 &&  (CoreUtils.getMetrics().density <= 2f)) {
            waveformWidth  = waveformWidth/2;
        }

        waveformPaint.setStrokeWidth(waveformWidth);
        waveformPaint.setStrokeCap(Paint.Cap.BUTT);

        baselinePaint.setAntiAlias(true);
        baselinePaint.setColor(lineColor);

        baselinePaint.setStyle(Paint.Style.STROKE);
        baselinePaint.setStrokeCap(Paint.Cap.BUTT);
        baselinePaint.setStrokeWidth(baselineOffset);




        strokeWidth = DensityUtils.dpToPx(1);

        aiShowPaint = new Paint();
        aiShowPaint.setAntiAlias(true);
        aiShowPaint.setStrokeWidth(strokeWidth);
        aiShowPaint.setColor(ContextCompat.getColor(context, R.color.ai_show_item_color));
        aiShowPaint.setStyle(Paint.Style.FILL);

        aiBorderPaint = new Paint();
        aiBorderPaint.setAntiAlias(true);
        aiBorderPaint.setStrokeWidth(strokeWidth);
        aiBorderPaint.setColor(ContextCompat.getColor(context, R.color.color_ai_border));
        aiBorderPaint.setStyle(Paint.Style.STROKE);

        aiHidePaint = new Paint();
        aiHidePaint.setAntiAlias(true);
        aiHidePaint.setStrokeWidth(strokeWidth);
        aiHidePaint.setColor(ContextCompat.getColor(context, R.color.ai_hide_item_color));
        aiHidePaint.setStyle(Paint.Style.FILL);

        if (listener != null) {
            listener.registerPositionListener(this);
        }
        gestureDetector = new GestureDetector(this.context, new MyGestureDetector());

    }

    @Override
    public void removeEding() {
        // Removes the last item, which is where the ending is kept.
        if (hasEnding()) {
            delete(itemViews.size() - 1);
        }
    }

    @Override
    public void replace(int index, Scene scene) {
        // Swaps the item at index for a new one built from scene, then reapplies the selection so
        // item flags match again.
        if (0 <= index && index < itemViews.size()) {
            itemViews.remove(index);
            removeViewAt(index);
            itemRects.remove(index);
            addScene(index, scene);
            if (this.listener != null) {
                setThumbNail(listener.getSceneList());
            }
            setIndex(selectedIndex);
        }
    }

    @Override
    public void refreshMatchCutData() {
    }

    @Override
    public void sortEnd() {
        isZooming = false;
        if (sortBitmaps.size() > 0) {
            for (int i = 0; i < itemViews.size(); i++) {
                itemViews.get(i).setVisibility(VISIBLE);
            }
            sortBitmaps.clear();
            dragState = 0;
        }
    }

    @Override
    public void split(Scene scene, Scene cutScene) {
        if (0 <= selectedIndex && selectedIndex < itemViews.size()) {
            itemViews.get(selectedIndex).changeScene(scene);
            VolumeNailLineItem child = new VolumeNailLineItem(context, null);
            child.setIsAiCorp(true);
            addView(child, selectedIndex + 1);
            child.setScene(cutScene);
            itemViews.add(selectedIndex + 1, child);
            itemRects.add(new RectF());
            if (this.listener != null) {
                setThumbNail(listener.getSceneList());
            }
            refreshView();
            setIndex(selectedIndex + 1);
        }
    }



    public void split(Scene scene, Scene cutScene,int selectedIndex22) {
        // Sets the selection from the argument first and, unlike the other split, does not move it
        // to the new item.
        this.selectedIndex = selectedIndex22;
        if (0 <= selectedIndex && selectedIndex < itemViews.size()) {
            itemViews.get(selectedIndex).changeScene(scene);
            VolumeNailLineItem child = new VolumeNailLineItem(context, null);
            child.setIsAiCorp(true);
            addView(child, selectedIndex + 1);
            child.setScene(cutScene);
            itemViews.add(selectedIndex + 1, child);
            itemRects.add(new RectF());
            if (this.listener != null) {
                setThumbNail(listener.getSceneList());
            }
            refreshView();
        }
    }

    @Override
    public void setHideHandle(boolean hide) {
        hideHandle = hide;
        invalidate();
    }

    public void setHideHandleAi(boolean hide) {
        // Unlike setHideHandle, this does not redraw. The change shows on the next draw.
        hideHandle = hide;
    }

    @Override
    public boolean onGetPosition(int position, boolean isSeek) {
        // Each item receives the playhead and the running total of the values returned by the
        // items before it. The method always returns false.
        int total = 0;
        for (VolumeNailLineItem view : itemViews) {
            total += view.setPosition(position, total);
        }
        return false;
    }

    public boolean onDown(MotionEvent event) {
        Logger.e("ThumbNailLineGroup onDown");
        int x = (int) event.getX();
        int y = (int) event.getY();
        // A tap in either rectangle toggles mute and reports it. Otherwise, in the volume menu,
        // the segment under the finger is selected.
        if (muteRect.contains(x, y) || labelRect.contains(x, y)) {
            setMute(!isMute);
            listener.onMute(isMute);
            return true;
        } else {
            if (isVolumeMenuShown()) {
                selectAiSceneAt(x, y);
            }
        }
        return false;
    }

    /**
     * Draws, in order: gain bars spread over the full segment span, segment fills and borders, the
     * volume baseline, then the selection frame and trim handles. The handle rectangles and flags
     * it sets are what detectHandleTouch uses next.
     */
    public final void drawWaveform(Canvas canvas) {
        float w = screenWidth/2;
        float map = getHeight() / (aiVolumeScale);
        int h = getHeight();
        float width1;

        int count = 0;
        int width = 0;

        // The first pass counts gain samples over all scenes, skipping scenes without them. The
        // bar spacing depends on the total count.
        for (Scene fu : listener.getSceneList()) {
            MediaObject mediaObject = fu.getAllMedia().get(0);
            VideoOb videoOb = (VideoOb) mediaObject.getTag();
            ArrayList<Float> gains = videoOb.getAudioTrackValues();
            int bl = gains == null ? 0 : gains.size();
            Logger.e("###################### getAudioTrackValues:"+bl+","+aiRects.get(aiRects.size() - 1).right);
            if(gains == null){
                continue;
            }
            count = count + gains.size();
        }
        if(aiRects.size()>0) {
           // Span in pixels from the strip origin at half a screen to the right edge of the last
           // segment.
           width = (int) (aiRects.get(aiRects.size() - 1).right - screenWidth / 2);
        }
        Logger.e("###################### getAudioTrackValues allWidth:"+width+",mAiRects size:"+aiRects.size());
        if(count==0 || width ==0){
            width1 = 0;
        }else{
            // Example: a 900 px span and 300 samples give 3 px per sample. The stroke is two
            // thirds of that, 2 px, which leaves a 1 px gap between bars.
            width1  = (float) width * 1.0f / (float) count;
        }
        waveformPaint.setStrokeWidth(2.0f * width1 / 3);
        for (Scene fu : listener.getSceneList()) {
            MediaObject mediaObject = fu.getAllMedia().get(0);
            VideoOb videoOb = (VideoOb) mediaObject.getTag();
            ArrayList<Float> gains = videoOb.getAudioTrackValues();

            if(gains == null){
                continue;
            }
            for (int i = 0; i < gains.size(); i++) {
                    Float f = gains.get(i);
                    // A missing sample still advances x, so later bars keep their positions.
                    if(f==null){
                        w = w + width1;
                        Logger.e("drawGains null "+i);

                    }else{
                        // Bars grow up from the bottom. A gain equal to aiVolumeScale fills the
                        // full height.
                        canvas.drawLine(w, h, w, h - f * map, waveformPaint);
                        w = w + width1;
                    }
            }
        }

        int selectY = getHeight() - LINE;
        int allHeight = getHeight();
        int rx =8;
        int ry =8;
        // Corners are 8 px while handles are hidden and one line width while they show.
        if(!hideHandle){
            rx =LINE;
            ry =LINE;
        }
        for(int i=0;i<soundInfos.size();i++){
            // A mode-0 fill reaches 2 line widths further toward each neighbour that is also mode
            // 0, narrowing the gap between them. The border is always drawn one line width outside
            // the segment.
            if(soundInfos.get(i).getMode() == 0) {
                RectF rect = aiRects.get(i);
                if(i+1 < soundInfos.size() && soundInfos.get(i+1).getMode()==0 && i-1 >=0 && soundInfos.get(i-1).getMode()==0){
                    tempRect.set(rect.left-LINE*2, 0, rect.right+LINE*2, allHeight);
                }else if(i+1 < soundInfos.size() && soundInfos.get(i+1).getMode()==0){
                    tempRect.set(rect.left, 0, rect.right+LINE*2, allHeight);
                }else if(i-1 >=0 && soundInfos.get(i-1).getMode()==0){
                    tempRect.set(rect.left -LINE*2, 0, rect.right, allHeight);
                }else{
                    tempRect.set(rect.left, 0, rect.right, allHeight);
                }

                canvas.drawRoundRect(tempRect, rx, ry, aiHidePaint);
                tempRect.set(rect.left - LINE, 0, rect.right+LINE, allHeight);
                canvas.drawRoundRect(tempRect, rx, ry, aiBorderPaint);
            }
        }
        // Mode-1 segments are drawn after all mode-0 ones, so their square fill and rounded border
        // lie on top.
        for(int i=0;i<soundInfos.size();i++){
            if(soundInfos.get(i).getMode() == 1) {
                RectF rect = aiRects.get(i);
                tempRect.set(rect.left - LINE, 0, rect.right+LINE, allHeight);
                canvas.drawRoundRect(tempRect,0, 0, aiShowPaint);
                tempRect.set(rect.left - LINE, 0, rect.right+LINE, allHeight);
                canvas.drawRoundRect(tempRect, rx, ry, aiBorderPaint);
            }
        }

        // 绘制 Base Line
        float startBase = screenWidth / 2;
        // Example with height 100 and offset 2: value 30 gives 100 - 30 - 2 = 68, and value 80
        // gives 100 - (80 - 2) = 22. Above 50 the offset sign flips.
        float offsetY =  getHeight() - aiVolumeValue/100.0f*getHeight() - baselineOffset;
        if(aiVolumeValue > 50){
            offsetY = getHeight()  - (aiVolumeValue/100.0f*getHeight() - baselineOffset);
        }

        canvas.drawLine(startBase, offsetY, aiRects.get(aiRects.size() - 1).right, offsetY, baselinePaint);

        // Cleared on every draw, so a handle counts for hit tests only if this frame drew it.
        hasLeftTrim = false;
        hasRightTrim = false;
        Logger.e("###################### getAudioTrackValues mIndex:"+selectedIndex+",mAiRects size:"+aiRects.size()+",mIsHideHandle:"+hideHandle);
        if (selectedIndex >= 0 && selectedIndex < aiRects.size() && canShowAiHandles()) {
            RectF rect = aiRects.get(selectedIndex);
            selectedRect.set(rect.left - LINE, LINE, rect.right + LINE, selectY);
            canvas.drawRoundRect(selectedRect, rx, ry, selectionPaint);
            if (!hideHandle) {
                if (!hasEnding() || selectedIndex < aiRects.size() - 1) {
                    //画左端修改按钮
                    float cX = rect.left - leftHandleBitmap.getWidth();

                    // leftHandleRect is updated even when the left handle is not drawn, so the
                    // exact hit test in detectHandleTouch sees current bounds. The right handle's
                    // rectangle also borrows its top and bottom.
                    leftHandleRect.set(cX, 0 + LINE / 2, rect.left, getHeight() - LINE / 2);
                    boolean showTips = false;

                    // A left handle appears only when the previous segment has the same name, that
                    // is, shares the scene.
                    if (selectedIndex != 0 && soundInfos.get(selectedIndex).getName().equals(soundInfos.get(selectedIndex - 1).getName())) {
                        leftHandleRect.set(cX, 0 + LINE / 2, rect.left, getHeight() - LINE / 2);
                        canvas.drawBitmap(leftHandleBitmap, null, leftHandleRect, null);
                        hasLeftTrim = true;
                        showTips = true;
                    }

                    //画右端修改按钮
                    if (selectedIndex != aiRects.size() - 1
                            && (selectedIndex + 1) < aiRects.size()
                            && soundInfos.get(selectedIndex).getName().equals(soundInfos.get(selectedIndex + 1).getName())) {
                        // Reached only when the next segment has the same name. Otherwise
                        // rightHandleRect keeps its value from an earlier frame.
                        float cXX = rect.right;
                        rightHandleRect.set(cXX, leftHandleRect.top, cXX + rightHandleBitmap.getWidth(),
                                leftHandleRect.bottom);
                        canvas.drawBitmap(rightHandleBitmap, null, rightHandleRect, null);
                        hasRightTrim = true;
                        showTips = true;
                    }

                    // The listener gets both rectangles, one of which may be from an earlier
                    // frame, whenever at least one handle was drawn.
                    if (showTips) {
                        listener.onTrimTipsShow(leftHandleRect, rightHandleRect);
                    }
                }
            }
        }
    }

    /**
     * Gesture callbacks that forward to the outer view for taps, volume-menu selection and flings.
     */
    public class MyGestureDetector extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onDown(MotionEvent e) {
            AiVolumeNailLineGroup.this.onDown(e);
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            listener.getScroll().setIntercept(true);
            return super.onFling(e1, e2, velocityX, velocityY);
        }

        @Override
        public void onLongPress(MotionEvent e) {
            super.onLongPress(e);
        }



        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            if (listener == null || (listener.isShowMenu() && listener.getMode() != 11)) {
                return true;
            }
            Logger.e("ThumbNailLineGroup onSingleTapConfirmed");
            int x = (int) e.getX();
            int y = (int) e.getY();

            if (coverRect.contains(x, y)) {
                listener.onClickCover();
            } else if(endingRect.contains(x, y)){
                listener.onEnding();
            } else {
                AiVolumeNailLineGroup.this.selectAiSceneAt(x, y);
            }

            return true;
        }
    }
}
