/*
 * Draws one timeline clip as a horizontal strip of video thumbnails for the first media object of
 * a Scene, with labels and keyframe markers on top. setScene builds the list of thumbnail times
 * and the view width. startLoadPicture picks the keys near the current scroll offset and queues
 * snapshot jobs on TaskQueue; their results land in the shared ThumbCache and post message 6 to
 * the main-thread handler, which redraws at a throttled rate. onDraw calls drawThumbs for the
 * window around position, using a reused fallback bitmap for frames not yet loaded, then lays
 * labels out left to right with drawLabel. setScene must run before loading or drawing, since
 * mediaObject, scene and thumbKeys come from it.
 */
package com.cylerix.view.edit;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.cylerix.R;
import com.cylerix.core.base.lib.utils.CoreUtils;
import com.cylerix.core.models.annotation.AnimationGroup;
import com.cylerix.core.models.annotation.AnimationObject;
import com.cylerix.core.models.media.MediaObject;
import com.cylerix.core.models.media.Scene;
import com.cylerix.core.models.type.MediaType;
import app.editor.log.Md5Utils2;
import com.cylerix.model.AnimationTagInfo;
import com.cylerix.model.KeyframeInfo;
import com.cylerix.model.RunnablePriority;
import com.cylerix.model.ThumbInfo;
import com.cylerix.model.VideoOb;
import com.cylerix.utils.IMediaParamImp;
import com.cylerix.view.widgets.EditMenuItem;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import app.editor.controller.KeyframeHandler;
import app.media.EditorUtils;
import app.media.SceneVideoManager;
import app.media.ScreenConfig;
import app.media.TaskQueue;
import app.thumbcache.ThumbCache;
import app.ui.res.DrawableTints;
import app.permission.ImageSaver;
import app.permission.TimeFormatter;
import app.share.SafeParser;
import app.editor.log.DisplayUtil;
import app.editor.log.UiLogger;

public class ThumbNailLineItem extends View {

  /**
   * Pixel inset kept free at the left and right edges of the strip outside batch mode;
   * getShrinkWidth returns it, or 0 in batch mode.
   */
  public static final int SHRINK_WIDTH = 6;

  public Context context;

  /**
   * Half-width of the load window, in thumbnail keys, around the current key in startLoadPicture.
   * init overwrites this shared static with half the thumbnails that fit the screen, plus two.
   */
  public static int NAIL_NUM = 6;
  public static int TEXT_DISTANCE = 20;
  public static final int PADDING_TOP = 10;
  public Bitmap placeholderBitmap;
  public Bitmap cacheBitmap;
  public Paint fillPaint;

  public int thumbWidth;
  public int thumbHeight;
  public int stepWidth;

  /**
   * Milliseconds of media covered by one thumbnail slot of stepWidth pixels; changeZoom and
   * setItemTime replace it.
   */
  public int itemTime = (int) (ScreenConfig.zoomTime * 1000f);
  /**
   * Current playhead time in milliseconds relative to this clip, set by setPosition; drawThumbs
   * draws only a window around it.
   */
  public int position = 0;
  public int batchPosition;

  /**
   * Media time in milliseconds added to each key to form the snapshot time. It stays -1 until
   * startLoadPicture runs, and requestThumb and requestThumbs do nothing while it is -1.
   */
  public int loadOffset = -1;
  public MediaObject mediaObject;
  public Scene scene;
  /**
   * Incremented by changeZoom; drawThumbs copies it before its loop and stops as soon as the two
   * differ.
   */
  public int zoomVersion;
  public int viewHeight;
  /**
   * Width and height that onMeasure reports, set by setScene and changeScene.
   */
  public int[] size = { 0, 0 };
  public RectF destRect = new RectF();
  public Rect srcRect = new Rect();
  public boolean aiCorp = false;
  public boolean selected = false;
  public boolean focused = false;
  // 是否隐藏关键帧
  public boolean keyframeHidden = true;
  public boolean exMode = false;
  public boolean base = false;
  public Paint durationPaint, blackTextPaint, darkBgPaint, addTextPaint;

  //是否是批量配置
  public boolean batchMode = false;
  public Paint audioBgPaint;
  public Bitmap soundIconBitmap, freezeIconBitmap;
  public Bitmap vipIconBitmap;
  public boolean muted = false;
  public DecimalFormat decimalFormat = new DecimalFormat("0.0");
  public Rect textBounds = new Rect();
  public RectF textBgRect = new RectF(), soundIconRect, soundBgRect, vipIconRect, vipBgRect;
  public int screenWidth;
  public boolean ending = false;
  public Paint endingPaint;
  public float imageTrimDistance = 0;

  public int loadPriority = 10;
  /**
   * Memoized cache strings per key, so the MD5 of path plus key is computed only once; setScene
   * clears it because the media path may change.
   */
  public Hashtable<Integer, String> cacheKeys = new Hashtable<>();
  /**
   * Thumbnail times in milliseconds, ascending: one at each whole second plus 100, and one for a
   * trailing partial second. startLoadPicture treats the list index as the second number.
   */
  public ArrayList<Integer> thumbKeys = new ArrayList<>();
  // 绘制范围是否按原始时长计算
  public boolean useIntrinsicDuration;
  public long lastLoadTime;

  public Bitmap keyframeSelectedBitmap;
  public Bitmap keyframeBitmap;
  public RectF keyframeRect = new RectF();
  public RectF selectedKeyframeRect = new RectF();
  public EditMenuItem keyframeButton;
  public int keyframeHalfWidth;
  public int keyframeHalfHeight;
  public ArrayList<KeyframeInfo> keyframeInfos = new ArrayList<>();
  public int moveStatus;

  public boolean isShortDuration = false;
  /**
   * Minimum milliseconds between handler-driven redraws for long media; setScene picks it from the
   * media duration.
   */
  public int sampleInterval = 100;
  public long lastInvalidateTime = 0L;

  /**
   * Runs on the main looper so snapshot jobs finishing on other threads can ask for invalidate.
   * Message 6 redraws at once for short media, and otherwise only when sampleInterval has passed
   * since the last redraw.
   */
  public Handler handler = new Handler(Looper.getMainLooper()) {
    @Override
    public void handleMessage(Message msg) {
      if (msg.what == 6) {
        if (isShortDuration || System.currentTimeMillis() - lastInvalidateTime > sampleInterval) {
          invalidate();
          lastInvalidateTime = System.currentTimeMillis();
        }
      }
    }
  };

  public ArrayList<KeyframeInfo> getKeyframeInfos() {
    return keyframeInfos;
  }

  public void setIsAiCorp(boolean number) {
    this.aiCorp = number;
  }

  public void setMoveStatue(int status) {
    this.moveStatus = status;
  }

  public Scene getScene() {
    return scene;
  }

  public ThumbNailLineItem(final Context context, @Nullable AttributeSet attrs) {
    super(context, attrs);
    init(context);
  }

  public ThumbNailLineItem(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    init(context);
  }

  /**
   * Bumping zoomVersion first makes any drawThumbs loop in progress exit; the new itemTime then
   * changes the width that changeScene computes.
   */
  public void changeZoom(float zoom) {
    zoomVersion++;
    itemTime = EditorUtils.secondsToMillis(zoom);
    changeScene(scene);
  }

  private int getShrinkWidth() {
    if (batchMode) {
      return 0;
    } else {
      return SHRINK_WIDTH;
    }
  }

  /**
   * Recomputes only the size from the scene duration and leaves thumbKeys as they are. Width is
   * ceil(duration / itemTime * stepWidth), so 4500 ms at 1000 ms per 120 px slot gives 540. With
   * an active deletion the width stays 0.
   */
  public void changeScene(Scene scene) {
    if (scene == null) {
      return;
    }
    this.scene = scene;
    mediaObject = scene.firstMediaObject();
    size[0] = 0;
    size[1] = viewHeight;
    int duration = EditorUtils.secondsToMillis(scene.getDuration());
    boolean activeDeletion = hasActiveDeletion();
    if (!activeDeletion) {
      size[0] = (int) Math.ceil(duration * 1f / itemTime * stepWidth);
    }
    setLayoutParams(new FrameLayout.LayoutParams(size[0], size[1]));
    invalidate();
  }

  /**
   * Stores under the hashed key from getCacheKey, the same key getCachedBitmap reads, and always
   * returns true.
   */
  public final boolean cacheBitmap(Integer cacheKey, Bitmap bitmap) {
    ThumbCache.getInstance().put(getCacheKey(cacheKey), bitmap);
    return true;
  }

  /**
   * Loads nothing if less than 1000 ms have passed since lastLoadTime; it only redraws with what
   * is already cached.
   */
  public void startLoadPicture(int screenOffset, int loadOffset, int priority) {
    final long marginTime = System.currentTimeMillis() - lastLoadTime;
    if (marginTime < 1000) {
      UiLogger.logLink("startLoadPicture marginTime:" + marginTime);
      invalidate();
      return;
    }
    this.loadOffset = loadOffset;
    // Media shorter than 10*60 in getDuration units redraws on every message 6 instead of being
    // throttled by sampleInterval.
    isShortDuration = mediaObject.getDuration() < 10F * 60;
    // A still image has a single key, so one request covers it.
    if (EditorUtils.isStaticImage(mediaObject)) {
      UiLogger.logLink("download isImage " + thumbKeys.get(0) + this.loadOffset);
      requestThumb(thumbKeys.get(0), priority);
    } else {
      int timeRange = NAIL_NUM;

      // Maps trim times to indexes in thumbKeys, whose entries are i*1000+100. A trim start of 3.5
      // s gives (3500-100)/1000 = 3, the index of 3100. Integer division truncates toward zero, so
      // a trim start of 0 gives index 0.
      int startKey = (EditorUtils.secondsToMillis(scene.firstMediaObject().getTrimStart()) - 100) / 1000;
      int endKey = (EditorUtils.secondsToMillis(scene.firstMediaObject().getTrimEnd()) - 100) / 1000;

      // For a negative screen offset only one thumbnail is requested: the one at the trim end, or
      // the last one when the trim end lies past the list.
      if (screenOffset < 0) {
        if (endKey >= 0) {
          if (endKey < thumbKeys.size()) {
            requestThumb(thumbKeys.get(endKey), priority);
          } else {
            if (thumbKeys.size() > 0) {
              requestThumb(thumbKeys.get(thumbKeys.size() - 1), priority);
            }
          }
        }
        return;
      }
      // Each step through the keys moves by the speed, rounded down and at least 1, because at 2x
      // one second of strip covers two seconds of media.
      int speed = (int) Math.max(1F, mediaObject.getSpeed());
      // The window spans NAIL_NUM*speed keys on either side of the key under screenOffset, clamped
      // to two keys beyond the trim and to zero. Example: startKey 0, endKey 30, speed 1,
      // screenOffset 5000 and NAIL_NUM 6 give currentKey 5, minKey 0 and maxKey 11, so keys 0 to
      // 10 are checked.
      int currentKey = startKey + (int) (mediaObject.getSpeed() * screenOffset / 1000f);
      int minKey = Math.max(Math.max(startKey - 2, currentKey - timeRange * speed), 0);
      int maxKey = Math.max(Math.min(endKey + 2, currentKey + timeRange * speed), 0);
      ArrayList<Integer> keyList = new ArrayList<>();
      int count = minKey;
      while (count < thumbKeys.size() && count < maxKey) {
        int cacheKey = thumbKeys.get(count);
        ThumbInfo thumbInfo = ThumbCache.getInstance().getInfo(getCacheKey(cacheKey));
        // A key needs loading when the cache has no info for it, or when its info holds no usable
        // bitmap and is not marked loading; keys already in flight are skipped.
        boolean isBmpLegal = (thumbInfo == null || ((thumbInfo.getBmp() == null || thumbInfo.getBmp().isRecycled()) && !thumbInfo.isIsloading()));
        if (isBmpLegal) {
          keyList.add(cacheKey);
          // Requests go out in groups of ten so each snapshot job stays bounded. A copy is passed
          // because keyList is cleared right after.
          if (keyList.size() % 10 == 0) {
            ArrayList<Integer> temp = new ArrayList<>(keyList);
            requestThumbs(temp);
            keyList.clear();
          }
        }
        count += speed;
      }
      // Flushes the remainder of fewer than ten keys; an empty list returns early in
      // requestThumbs.
      requestThumbs(new ArrayList<>(keyList));
    }
  }

  /**
   * 请求加载图片
   */
  public final void requestThumbs(final List<Integer> keyList) {
    // Keys that already have a live bitmap are dropped. The rest become absolute snapshot times
    // and are marked loading in ThumbCache before the job is queued, so a later startLoadPicture
    // or drawThumbs sees them as in flight.
    if (keyList == null || keyList.size() == 0 || loadOffset == -1) {
      return;
    }
    ArrayList<Long> times = new ArrayList<>();
    for (Integer key : keyList) {
      boolean noBmp = true;
      Bitmap bitmap = getCachedBitmap(key);
      if (bitmap != null && !bitmap.isRecycled()) {
        noBmp = false;
      }
      ThumbInfo thumbInfo;
      if (noBmp) {
        times.add((long) (key + loadOffset));
        thumbInfo = new ThumbInfo(null);
        thumbInfo.setIsloading(true);
        ThumbCache.getInstance().putInfo(getCacheKey(key), thumbInfo);
      }
    }
    if (times.size() > 0) {
      // The offset that made the times goes with them, as a later startLoadPicture may change it.
      final int offset = loadOffset;
      // Queued at priority 1, with the first time as the ordering value.
      TaskQueue.getInstance().addTask(new RunnablePriority(1, SafeParser.toInt(times.get(0)), () -> loadThumbs(times, offset)));
    }
  }

  /**
   * Keys are made by hashing the media path with the key, so thumbnails of different media never
   * share an entry. TextUtils.isEmpty covers both a missing memo and an empty one.
   */
  public final String getCacheKey(int key) {
    String cacheKey = cacheKeys.get(key);
    if (TextUtils.isEmpty(cacheKey)) {
      cacheKey = Md5Utils2.md5String(mediaObject.getMediaPath() + key);
      cacheKeys.put(key, cacheKey);
    }
    return cacheKey;
  }

  /**
   * 请求单张图片
   */
  public final void requestThumb(final int key, int priority) {
    // Records the priority in the cache info so drawThumbs can recognise a queued low-priority
    // request and not queue it again. Priorities above 1 go to the low-priority queue, and
    // priority 1 goes to the main queue.
    if (loadOffset == -1) {
      return;
    }
    boolean noBmp = true;
    ThumbInfo thumbInfo;
    Bitmap bitmap = getCachedBitmap(key);
    if (bitmap != null && !bitmap.isRecycled()) {
      noBmp = false;
    }
    if (noBmp) {
      thumbInfo = new ThumbInfo(null);
      thumbInfo.setIsloading(true);
      thumbInfo.setPriority(priority);
      ThumbCache.getInstance().putInfo(getCacheKey(key), thumbInfo);
      RunnablePriority taskPriority = new RunnablePriority(priority, loadOffset + key, () -> loadThumb(key));
      if (priority > 1) {
        TaskQueue.getInstance().addLowPriority(taskPriority);
      } else {
        TaskQueue.getInstance().addTask(taskPriority);
      }
    }
  }

  /**
   * 加载单帧图片
   */
  private void loadThumb(final int key) {
    // Checks the cache again because the bitmap may have arrived between queuing and running. The
    // snapshot time uses loadOffset as it is when the job runs.
    Bitmap tempBitmap = getCachedBitmap(key);
    if (tempBitmap == null) {
      tempBitmap = SceneVideoManager.getInstance().getSnapshot(this.context, key + loadOffset, this.thumbWidth, thumbHeight, exMode);
    }
    final boolean isSuc = tempBitmap != null;
    if (isSuc) {
      cacheBitmap(key, tempBitmap);
      UiLogger.logLink("downloadImage 2 " + getCacheKey(key));
      Handler mainHandler = handler;
      if (mainHandler != null) {
        // When the queue has drained, lastInvalidateTime is reset so the throttle in handleMessage
        // lets this last result redraw. Pending messages are removed first, so a burst of results
        // collapses into one redraw.
        if (TaskQueue.getInstance().size() == 0) {
          lastInvalidateTime = 0;
        }
        mainHandler.removeMessages(6);
        mainHandler.sendEmptyMessage(6);
      }
    } else {
      // A failed load leaves an info with loading off and no bitmap, which startLoadPicture and
      // drawThumbs treat as needing another request.
      ThumbInfo thumbInfo = new ThumbInfo(null);
      thumbInfo.setIsloading(false);
      ThumbCache.getInstance().putInfo(getCacheKey(key), thumbInfo);
    }
  }

  /**
   * 加载多帧图片
   */
  private void loadThumbs(ArrayList<Long> temp, int offset) {
    // Result i belongs to time i; a null array, or one shorter than the list, marks the missing
    // entries as failed.
    Bitmap[] snapshots = SceneVideoManager.getInstance().getSnapshots(this.context, temp, this.thumbWidth, this.thumbHeight);

    for (int i = 0; i < temp.size(); ++i) {
      Bitmap tempBitmap = null;
      if (snapshots != null && snapshots.length > i) {
        tempBitmap = snapshots[i];
      }
      // Undoes key + offset from requestThumbs: time 7100 with offset 2000 gives key 5100.
      final int key = SafeParser.toInt(temp.get(i)) - offset;
      final boolean isSuc = tempBitmap != null;
      if (isSuc) {
        cacheBitmap(key, tempBitmap);
        Handler mainHandler = handler;
        if (mainHandler != null) {
          if (TaskQueue.getInstance().size() == 0) {
            lastInvalidateTime = 0;
          }
          mainHandler.removeMessages(6);
          mainHandler.sendEmptyMessage(6);
        }
      } else {
        ThumbInfo thumbInfo = new ThumbInfo(null);
        thumbInfo.setIsloading(false);
        ThumbCache.getInstance().putInfo(getCacheKey(key), thumbInfo);
      }
    }
  }

  /**
   * Prefers the last key's thumbnail. Otherwise it scans times built as itemTime*i rounded down to
   * a whole second plus 100 (itemTime 2000 and i 3 give 6100), and falls back to the placeholder.
   */
  public Bitmap getThumb() {
    if (thumbKeys != null && thumbKeys.size() > 0) {
      Bitmap bitmap = getCachedBitmap(thumbKeys.get(thumbKeys.size() - 1));
      if (bitmap != null) {
        return bitmap;
      }
      for (int i = 0; i < thumbKeys.size(); i++) {
        bitmap = getCachedBitmap(itemTime * i / 1000 * 1000 + 100);
        if (bitmap != null) {
          return bitmap;
        }
      }
      return placeholderBitmap;
    }
    return placeholderBitmap;
  }

  public void setBatchOpen(boolean open) {
  }

  /**
   * 累加图片的裁剪偏移，按单个缩略图的宽度取余
   */
  public void setImageTrimDistance(float recordDistance) {
    // Keeps the shift within one thumbnail: 80 plus 50 with thumbWidth 100 gives 30. Java's
    // remainder keeps the sign, so negative distances stay negative.
    this.imageTrimDistance = (this.imageTrimDistance + recordDistance) % thumbWidth;
  }

  /**
   * 设置当前位置
   *
   * @return 媒体的长度，单位毫秒
   */
  public int setPosition(int milliSeconds, int batchOffset, boolean isIntrinsic) {
    // The half window x1 is the number of whole thumbnails on screen times itemTime. With 120 px
    // thumbnails on a 1080 px screen at 1000 ms, that is 9000 ms, so position 20000 covers 11000
    // to 29000, capped at the duration. The view redraws only when that window is not empty.
    position = milliSeconds - batchOffset;
    int x1 = screenWidth / thumbWidth * itemTime;
    int x0 = Math.max(position - x1, 0);
    int duration;
    if (isIntrinsic) {
      duration = EditorUtils.secondsToMillis(mediaObject.getIntrinsicDuration());
    } else {
      duration = EditorUtils.secondsToMillis(mediaObject.getDuration());
    }
    int x2 = Math.min(position + x1, duration);
    if (x2 > x0) {
      UiLogger.logLink("setPosition " + milliSeconds);
      invalidate();
    }
    return duration;
  }

  public final Bitmap getCachedBitmap(Integer key) {
    return ThumbCache.getInstance().get(getCacheKey(key));
  }

  public final Bitmap getCachedBitmapByKey(String key) {
    return ThumbCache.getInstance().get(key);
  }

  /**
   * Converts using the global zoom rather than itemTime: with a zoom of 1 s and itemSize 120, 2500
   * ms maps to 300 px.
   */
  public final int timeToPixel(int time) {
    return (int) (time * 1.0f / EditorUtils.secondsToMillis(ScreenConfig.zoomTime) * ScreenConfig.itemSize);
  }

  public void setSelect(boolean selected, boolean focused) {
    this.selected = selected;
    this.focused = focused;
    invalidate();
  }

  /**
   * 关键帧绘制
   */
  public final void drawKeyframe(Canvas canvas, int time, int index) {
    // The marker is centred on the time's x. It is skipped when that centre lies left of 0 or
    // right of the width, and then no KeyframeInfo is recorded for its index.
    float x = timeToPixel(time);
    keyframeRect.left = x - keyframeHalfWidth;
    keyframeRect.right = x + keyframeHalfWidth;
    if (keyframeRect.left + keyframeHalfWidth < 0 || keyframeRect.right - keyframeHalfWidth > getWidth()) {
      return;
    }
    // Reuses the KeyframeInfo at this index when it exists, so repeated draws update entries
    // instead of growing the list.
    if (index >= keyframeInfos.size()) {
      keyframeInfos.add(new KeyframeInfo(time, keyframeRect));
    } else {
      keyframeInfos.get(index).upData(time, keyframeRect);
    }
    // A keyframe within snapThreshold of the playhead is drawn selected and switches the button
    // icon, but only while moveStatus is 0; otherwise the normal marker is used.
    if (position >= 0 && Math.abs(position - time) < KeyframeHandler.snapThreshold) {
      if (moveStatus == 0) {
        selectedKeyframeRect.set(keyframeRect);
        canvas.drawBitmap(keyframeSelectedBitmap, null, keyframeRect, null);
        if (keyframeButton != null) {
          keyframeButton.setIcon(R.drawable.svg_keyframe_2);
        }
      } else {
        canvas.drawBitmap(keyframeBitmap, null, keyframeRect, null);
      }
    } else {
      canvas.drawBitmap(keyframeBitmap, null, keyframeRect, null);
    }
  }

  public void setBtnKeyframe(EditMenuItem keyframeButton) {
    this.keyframeButton = keyframeButton;
    // Without a button, keyframes are hidden.
    this.keyframeHidden = keyframeButton == null;
  }

  /**
   * 设置是否隐藏关键帧
   */
  public void setHideKeyframe(boolean isHide) {
    if (this.keyframeHidden != isHide) {
      this.keyframeHidden = isHide;
      // Showing keyframes also marks the view selected, since onDraw draws them only while
      // selected.
      this.selected = !isHide;
      invalidate();
    }
  }

  public boolean isIsEnding() {
    return ending;
  }

  /**
   * 绘制文字标签，超出右边界时截短文字
   *
   * @return 下一个标签的起始位置
   */
  public final float drawLabel(Canvas canvas, float left, String label, Paint paint) {
    // Drops one trailing character at a time until the text fits between left and the inset right
    // edge. The text width is measured with durationPaint, whatever paint draws it.
    final float right = getWidth() - getShrinkWidth();
    Paint.FontMetrics fm;
    do {
      fm = paint.getFontMetrics();
      durationPaint.getTextBounds(label, 0, label.length(), textBounds);
      if (textBounds.width() + left > right && label.length() >= 1) {
        label = label.substring(0, label.length() - 1);
      }
    } while (textBounds.width() + left > right && label.length() >= 1);
    // When nothing fits, nothing is drawn and left is returned unchanged.
    if (label.length() == 0) {
      return left;
    }
    // Distance from the text's vertical centre to its baseline, so the label is centred on a row
    // at half the sound icon height plus PADDING_TOP.
    float baselineOffset = (fm.bottom - fm.top) * 0.5f - fm.bottom;
    // x is the text centre because the paints use centre alignment.
    float x = textBounds.width() * 0.5f + left;
    float y = soundIconBitmap.getHeight() * 0.5f + PADDING_TOP + baselineOffset;
    float centerY = y - baselineOffset;
    // The background pads the text by PADDING_TOP on each side and is clipped at the right edge.
    textBgRect.set(x - (textBounds.width() * 0.5f + PADDING_TOP),
        centerY - (textBounds.height() * 0.5f + PADDING_TOP),
        Math.min(right, x + (textBounds.width() * 0.5f + PADDING_TOP)),
        centerY + (textBounds.height() * 0.5f + PADDING_TOP));
    // Black text gets the dark background; every other paint gets the audio background.
    Paint paintbg = paint == blackTextPaint ? darkBgPaint : audioBgPaint;
    canvas.drawRoundRect(textBgRect, 5, 5, paintbg);
    canvas.drawText(label, x, y, paint);
    // The next label starts after this text plus PADDING_TOP and TEXT_DISTANCE.
    return left + (textBounds.width() + PADDING_TOP + TEXT_DISTANCE);
  }

  /**
   * 图片绘制
   *
   * @return true 表示没有可绘制的缩略图
   */
  public final boolean drawThumbs(Canvas canvas) {
    int sc = 0;
    int apiVersion = Build.VERSION.SDK_INT;
    UiLogger.logLink("drawImage start");
    // Returning true makes onDraw skip labels and keyframes. An active deletion returns false, so
    // onDraw still draws its labels and add text without thumbnails.
    if (mediaObject == null || thumbKeys == null || thumbKeys.size() == 0) {
      return true;
    }
    if (hasActiveDeletion()) {
      return false;
    }
    // Above API 23 the strip is drawn into an offscreen layer with fillPaint, which is restored at
    // the end.
    if (apiVersion > Build.VERSION_CODES.M) {
      sc = canvas.saveLayer(0, 0, getWidth(), getHeight(), fillPaint, Canvas.ALL_SAVE_FLAG);
    }
    Bitmap tmp = null;
    // tmp is the fallback drawn wherever a thumbnail is not yet cached. It is the stored copy, or
    // else a copy of the last key's thumbnail, or else the newest cached earlier second. It is
    // kept in cacheBitmap so later draws skip the scan until setScene recycles it.
    if (cacheBitmap != null && !cacheBitmap.isRecycled()) {
      tmp = cacheBitmap;
    } else {
      if (thumbKeys == null || thumbKeys.size() == 0) {
        return true;
      }
      Integer cacheKey = thumbKeys.get(thumbKeys.size() - 1);
      UiLogger.logLink("drawImage getBitmapCache cacheKey " + cacheKey);
      Bitmap bmp = getCachedBitmap(cacheKey);
      if (bmp == null || bmp.isRecycled()) {
        UiLogger.logLink("drawImage getBitmapCache null ");
        for (int i = thumbKeys.size() - 1; i >= 0; i--) {
          Bitmap bitmap = getCachedBitmap(itemTime * i / 1000 * 1000 + 100);
          if (bitmap != null && !bitmap.isRecycled()) {
            tmp = Bitmap.createBitmap(bitmap);
            cacheBitmap = tmp;
            break;
          }
        }
      } else {
        tmp = Bitmap.createBitmap(bmp);
        cacheBitmap = tmp;
      }
    }
    // With no cached frame at all, the placeholder is used.
    if (tmp == null || tmp.isRecycled()) {
      UiLogger.logLink("drawImage 错误 一张图都没有");
      tmp = placeholderBitmap;
    }
    int x1 = screenWidth / thumbWidth * itemTime;
    int x0 = Math.max(position - x1, 0);  //绘制的起始位置
    int duration;
    if (useIntrinsicDuration) {
      duration = EditorUtils.secondsToMillis(mediaObject.getIntrinsicDuration());
    } else {
      duration = EditorUtils.secondsToMillis(mediaObject.getDuration());
    }
    // Uses the same window as setPosition, but the media length comes from useIntrinsicDuration.
    int x2 = Math.min(position + x1, duration);//绘制的截止位置
    if (x2 <= x0) {
      return false;
    }
    String cacheKey;
    int key;
    if (!EditorUtils.isStaticImage(mediaObject)) {
      int trimStartValue = EditorUtils.secondsToMillis(mediaObject.getTrimStart());
      UiLogger.logLink("ThumbNailLineItem draw start  " + trimStartValue);
      int mediaIntrinsicDuration = EditorUtils.secondsToMillis(mediaObject.getIntrinsicDuration());
      int mediaTrimStartValue;
      if (batchMode && thumbKeys.size() <= 1) {
        mediaTrimStartValue = 0;
      } else {
        // Negative pixel shift that puts the trim start at x=0: a trim start of 2500 ms at 1000 ms
        // per 120 px and speed 1 gives -300. Batch mode with at most one key draws unshifted.
        mediaTrimStartValue = -(int) ((trimStartValue) / (itemTime + (float) 0) / mediaObject.getSpeed() * stepWidth);
      }
      // Each draw raises the priority number given to the requests it makes.
      loadPriority++;
      int[] zoomver = { zoomVersion };
      // First slot index covering x0 in media time. With x0 0, trim start 2500, itemTime 1000 and
      // speed 1 it is 2 (2.5 truncated), drawn from 2*120-300 = -60 to 60.
      key = (int) (((x0 * mediaObject.getSpeed()) + trimStartValue) / itemTime / mediaObject.getSpeed());
      // The loop is bounded by thumbKeys.size()*100. It also stops on a zoom change, or when key
      // is set to -1 at the right edge.
      while (key >= 0 && (key < thumbKeys.size() * 100) && zoomver[0] == zoomVersion) {
        // Rounds the slot's media time down to a whole second plus 100, matching the thumbKeys
        // format: key 2 at 1000 ms and speed 2 gives 4100.
        int cacheKeyTime = ((int) (key * itemTime * mediaObject.getSpeed()) / 1000) * 1000 + 100;
        // Stops once the slot's time is more than 2000 ms past the window end in media time.
        boolean isEnd = cacheKeyTime > (x2 * mediaObject.getSpeed()) + trimStartValue + 2000;
        if (isEnd) {
          UiLogger.logLink("drawImage key > max " + position);
          break;
        }
        // Within the last second of the media, the trailing key from setScene is used, and it is
        // never re-requested here.
        boolean isLastOne = mediaIntrinsicDuration - cacheKeyTime < 1000;
        if (isLastOne) {
          UiLogger.logLink("drawImage duration - key < 1000");
          // 剩余时长不足1秒时取最后一张缩略图
          cacheKeyTime = thumbKeys.get(thumbKeys.size() - 1);
        }
        cacheKey = getCacheKey(cacheKeyTime);
        Bitmap bitmap = getCachedBitmapByKey(cacheKey);
        if (bitmap == null) {
          UiLogger.logLink("drawImage " + cacheKey);
          if (!isLastOne) {
            boolean reLoad = true;
            ThumbInfo thumbInfo = ThumbCache.getInstance().getInfo(cacheKey);
            boolean isLegalBmp = (thumbInfo == null || ((thumbInfo.getBmp() == null || thumbInfo.getBmp().isRecycled()) && !thumbInfo.isIsloading()));
            // A missing bitmap is requested again, unless its info shows a bitmap or a load in
            // flight that was queued at low priority.
            if (!isLegalBmp && thumbInfo.getPriority() > 1) {
              reLoad = false;
            }
            if (reLoad) {
              requestThumb(cacheKeyTime, loadPriority);
            }
          }
          bitmap = tmp;
        }
        srcRect.set(0, 0, thumbWidth, thumbHeight);
        if (bitmap != null) {
          // Slot bounds in view pixels. stepWidth equals thumbWidth after init, which the crop
          // arithmetic below relies on.
          int x3 = key * stepWidth + mediaTrimStartValue;
          int x4 = (key + 1) * stepWidth + mediaTrimStartValue;
          key++;
          boolean isLeft = x4 >= getShrinkWidth();
          //判断是否在左右边界，每个图裁剪出中间一块展示
          boolean isRight;
          // A slot that ends before the left inset is skipped; key was already advanced.
          if (!isLeft) {
            continue;
          }
          // A slot crossing the left inset is clipped. With inset 6 and x4 40, the destination
          // starts at 6 and the source at 120-40+6 = 86, so the right 34 pixels of the thumbnail
          // fill the 34 visible pixels. With aiCorp the start is not clamped and the source starts
          // at thumbWidth-x4.
          isLeft = x3 > getShrinkWidth();
          if (!isLeft) {
            if (!aiCorp) {
              x3 = getShrinkWidth();
              srcRect.left = thumbWidth - x4 + getShrinkWidth();
            } else {
              srcRect.left = thumbWidth - x4;
            }
          }
          isRight = x3 <= getWidth();
          // A slot reaching the right inset is cut to its visible width, and key becomes -1 so the
          // loop ends after this draw.
          if (isRight && (x4 >= getWidth() - getShrinkWidth())) {
            srcRect.right = thumbWidth - x4 + getWidth() - getShrinkWidth();
            UiLogger.logLink("mRectShow.right " + srcRect.right);
            x4 = getWidth() - getShrinkWidth();
            key = -1;
          }
          destRect.left = x3;
          destRect.right = x4;
          // A bitmap that the cache recycled in the meantime is replaced by the placeholder.
          if (bitmap.isRecycled()) {
            UiLogger.logLink("drawImage default ");
            canvas.drawBitmap(placeholderBitmap, srcRect, destRect, fillPaint);
          } else {
            canvas.drawBitmap(bitmap, srcRect, destRect, fillPaint);
          }
        } else {
          key++;
        }
      }
    } else {
      // A still image is tiled with the same fallback bitmap, shifted left by imageTrimDistance.
      // Starting at key -1 lets a negative shift fill the gap at the left. Key -100 ends the loop
      // at the right edge, or when the view has no drawable width.
      key = -1;
      while (key >= -1) {
        srcRect.set(0, 0, thumbWidth, thumbHeight);
        float x3 = (key * (stepWidth)) - imageTrimDistance;
        key++;
        float x4 = key * (stepWidth) - imageTrimDistance;
        if (x4 <= getShrinkWidth()) {
          continue;
        }
        // Same left clipping as in the video branch.
        if (x3 <= getShrinkWidth()) {
          if (!aiCorp) {
            x3 = getShrinkWidth();
            srcRect.left = (int) (thumbWidth - x4 + getShrinkWidth());
          } else {
            srcRect.left = (int) (thumbWidth - x4);
          }
        }
        if (x3 < getWidth() && (x4 >= getWidth() - getShrinkWidth())) {
          srcRect.set(0, 0, (int) (thumbWidth - x4 + getWidth() - getShrinkWidth()), thumbHeight);
          x4 = getWidth() - getShrinkWidth();
          key = -100;
        } else {
          if (getWidth() - getShrinkWidth() <= 0) {
            key = -100;
          }
        }
        destRect.left = x3;
        destRect.right = x4;
        if (tmp.isRecycled()) {
          UiLogger.logLink("drawImage tmp.isRecycled()");
          canvas.drawBitmap(placeholderBitmap, srcRect, destRect, fillPaint);
        } else {
          canvas.drawBitmap(tmp, srcRect, destRect, fillPaint);
        }
        UiLogger.logLink("drawImage image " + key);
      }
    }
    UiLogger.logLink("ThumbNailLineItem draw end ");
    if (apiVersion > Build.VERSION_CODES.M) {
      canvas.restoreToCount(sc);
    }
    return false;
  }

  @Override
  public void onDraw(Canvas canvas) {
    super.onDraw(canvas);
    // Nothing else is drawn when there are no thumbnails, and a base item shows thumbnails only.
    if (drawThumbs(canvas)) {
      return;
    }
    if (base) {
      return;
    }
    boolean releaseKeyframe = true;
    // 关键帧
    if (!keyframeHidden && selected) {
      // Media whose VideoOb tag carries animation info draws no keyframe markers; releaseKeyframe
      // then stays true and the recorded positions are cleared.
      if (mediaObject == null || (mediaObject.getTag() != null && ((VideoOb) mediaObject.getTag())
          .getAnimInfo() != null)) {

      } else {
        // Sets the vertical extent once; drawKeyframe fills in left and right for each marker.
        keyframeRect.set(0, getHeight() / 2F - keyframeHalfHeight, 0, getHeight() / 2F + keyframeHalfHeight);
        List<AnimationGroup> animGroups = mediaObject.getAnimGroups();
        if (animGroups != null && animGroups.size() > 0) {
          List<AnimationObject> animationObjects = animGroups.get(0).getAnimationObjects();
          if (animationObjects != null) {
            releaseKeyframe = false;
            if (keyframeButton != null) {
              keyframeButton.setIcon(R.drawable.svg_keyframe_1);
            }
            // Resets every recorded position before redrawing, and passes each animation object's
            // index so entries line up with it. Only objects whose AnimationTagInfo is independent
            // are drawn.
            for (KeyframeInfo keyframeInfo : keyframeInfos) {
              keyframeInfo.reset();
            }
            for (int i = 0; i < animationObjects.size(); i++) {
              AnimationObject animationObject = animationObjects.get(i);
              if (animationObject.getTag() != null && ((AnimationTagInfo) animationObject.getTag()).isIndependence()) {
                drawKeyframe(canvas, EditorUtils.secondsToMillis(animationObject.getAtTime()), i);
              }
            }
          }
        } else {
          if (keyframeButton != null) {
            keyframeButton.setIcon(R.drawable.svg_keyframe_1);
          }
        }
      }
    }
    if (releaseKeyframe) {
      keyframeInfos.clear();
    }
    // Labels start one TEXT_DISTANCE plus 1 dp in. When selected or in batch mode they follow the
    // playhead so they stay on screen: position 10000 ms at 120 px per second, minus half a 1080
    // px screen, adds 660.
    float left = TEXT_DISTANCE + DisplayUtil.dpToPx(1);
    if (selected || batchMode) {
      if (position > 0) {
        float pixelCenter = timeToPixel(position) - screenWidth / 2;
        if (pixelCenter >= 0) {
          left += pixelCenter;
        }
      }
    }
    MediaObject mediaObject = scene.firstMediaObject();
    VideoOb videoOb = null;
    if (mediaObject.getTag() != null && mediaObject.getTag() instanceof VideoOb) {
      videoOb = (VideoOb) mediaObject.getTag();
    }
    boolean activeDeletion = false;
    if (videoOb != null && videoOb.getActiveDeletionType() > 0) {
      activeDeletion = true;
    }
    // Labels are laid out in order, each drawLabel returning the next start: batch index, ending
    // or duration, media param path, adjust, speed, then the mute and VIP icons.
    if (batchMode) {
      left = drawLabel(canvas, left, String.valueOf(batchPosition), blackTextPaint);
    }
    // The ending label replaces the duration, and is hidden when the view is focused.
    if (ending && !focused) {
      left = drawLabel(canvas, left, context.getString(R.string.index_txt_ending), endingPaint);
    } else if (selected || batchMode) {// 选中时显示时长
      if (!activeDeletion && !aiCorp) {
        left =
            drawLabel(canvas, left,
                TimeFormatter.formatDuration((long) Math.ceil(scene.getDuration() * 1000f), true, true),
                durationPaint);
      }
    }
    if (videoOb != null && !activeDeletion) {
      // The media param path is shown when a filter object exists with an empty name.
      IMediaParamImp mediaParamImp = videoOb.getMediaParamImp();
      // 抠图
      if (mediaParamImp != null && mediaObject.getFilterObject() != null && TextUtils.isEmpty(
          mediaObject.getFilterObject().getName())) {
        left = drawLabel(canvas, left, mediaParamImp.getPath(), durationPaint);
      }

      // 调节
      if (mediaObject.getAdjustObject() != null && !mediaObject.getAdjustObject().isDefault()) {
        left = drawLabel(canvas, left, getResources().getString(R.string.text_txt_adjust), durationPaint);
      }
    }
    // 变速和静音
    if (mediaObject.getMediaType() == MediaType.MEDIA_VIDEO_TYPE && !ending && !base && !activeDeletion) {
      if (mediaObject.getSpeed() != 1) {
        // Speed shows with one decimal, for example 1.5x.
        left = drawLabel(canvas, left, decimalFormat.format(mediaObject.getSpeed()) + "x", durationPaint);
      }
      // The mute icon shows when muted or when the mix factor is 0. Its background adds 0.8 of
      // PADDING_TOP horizontally and 0.4 vertically.
      if (muted || mediaObject.getMixFactor() == 0) {
        soundIconRect.set(left, PADDING_TOP, left + soundIconBitmap.getWidth(),
            PADDING_TOP + soundIconBitmap.getHeight());
        soundBgRect.set(soundIconRect.left - PADDING_TOP * 0.8F, soundIconRect.top - PADDING_TOP * 0.4F,
            soundIconRect.right + PADDING_TOP * 0.8F, soundIconRect.bottom + PADDING_TOP * 0.4F);
        canvas.drawRoundRect(soundBgRect, 5, 5, audioBgPaint);
        canvas.drawBitmap(soundIconBitmap, null, soundIconRect, null);
        left += soundBgRect.width() + TEXT_DISTANCE;
      }
    }

    //vip标签
    if (videoOb != null && !activeDeletion && videoOb.isNeedPay()) {
      vipIconRect.set(left, PADDING_TOP, left + vipIconBitmap.getWidth(),
          PADDING_TOP + vipIconBitmap.getHeight());
      vipBgRect.set(vipIconRect.left - PADDING_TOP * 0.8F, vipIconRect.top - PADDING_TOP * 0.4F,
          vipIconRect.right + PADDING_TOP * 0.8F, vipIconRect.bottom + PADDING_TOP * 0.4F);
      canvas.drawRoundRect(vipBgRect, 5, 5, audioBgPaint);
      canvas.drawBitmap(vipIconBitmap, null, vipIconRect, null);
      left += vipBgRect.width();
    }

    // Active deletion shows the add text, centred vertically on the thumbnail height and starting
    // at TEXT_DISTANCE, since the paint centres text.
    if (activeDeletion) {
      String addText = getResources().getString(R.string.index_txt_add1);
      Paint.FontMetrics fm = addTextPaint.getFontMetrics();
      float y = thumbHeight / 2 + ((fm.bottom - fm.top) * 0.5f - fm.bottom);
      Rect bounds = new Rect();
      addTextPaint.getTextBounds(addText, 0, addText.length(), bounds);
      canvas.drawText(addText, TEXT_DISTANCE + bounds.width() / 2, y, addTextPaint);
    }
  }

  @Override
  public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    // Reports the size from setScene or changeScene, regardless of the parent's measure spec.
    setMeasuredDimension(size[0], size[1]);
  }

  public void setScene(Scene scene) {
    // The size is reset before the null check, so a null scene or media leaves a zero width for
    // the next measure, while the layout params stay as they were.
    size[0] = 0;
    size[1] = viewHeight;
    if (scene == null || scene.firstMediaObject() == null) {
      return;
    }
    this.scene = scene;
    mediaObject = scene.firstMediaObject();
    float step = mediaObject.getDuration();
    // Longer media redraws less often when thumbnails arrive: under 15*60 every 100 ms, under
    // 30*60 every 1000 ms, under 60*60 every 2000 ms. Beyond that it is 3000 ms when itemTime is
    // below 3000, else 1000 ms.
    if (step < 15 * 60) {
      sampleInterval = 100;
    } else if (step < 30 * 60) {
      sampleInterval = 1000;
    } else if (step < 60 * 60) {
      sampleInterval = 2000;
    } else {
      sampleInterval = itemTime < 3000 ? 3000 : 1000;
    }
    cacheKeys.clear();
    thumbKeys.clear();
    // The fallback copy belongs to the old media, so it is recycled.
    if (cacheBitmap != null) {
      cacheBitmap.recycle();
      cacheBitmap = null;
    }
    if (EditorUtils.isStaticImage(mediaObject)) {
      thumbKeys.add(100);
    } else {
      // Example: an intrinsic length of 3400 ms gives keys 100, 1100 and 2100 for the whole
      // seconds, then 3200 for the remaining 400 ms, at its midpoint.
      int duration = EditorUtils.secondsToMillis(mediaObject.getIntrinsicDuration());
      int count = duration / (1 * 1000);
      UiLogger.logLink("ThumbNailLineItem num " + count);
      for (int i = 0; i < count; i++) {
        thumbKeys.add(i * 1000 + 100);
      }
      int remainTime = duration % (1 * 1000);
      if (remainTime > 0) {
        thumbKeys.add(duration - (int) (remainTime * 0.5));
      }
    }
    int mediaDuration = EditorUtils.secondsToMillis(scene.getDuration());
    boolean activeDeletion = hasActiveDeletion();
    if (!activeDeletion) {
      // Width follows the scene duration, not the intrinsic one: 3.4 s at 1000 ms per 120 px slot
      // gives ceil(408) = 408.
      size[0] = (int) Math.ceil(mediaDuration / (itemTime + 0.0f) * stepWidth);
    }
    setLayoutParams(new FrameLayout.LayoutParams(size[0], size[1]));
  }

  /**
   * Requires mediaObject, so it must be called after setScene or changeScene.
   */
  public final boolean hasActiveDeletion() {
    return mediaObject.getTag() != null
        && mediaObject.getTag() instanceof VideoOb
        && ((VideoOb) mediaObject.getTag()).getActiveDeletionType() > 0;
  }

  /**
   * Drops pending redraws and nulls handler. The load methods read it into a local and post
   * nothing once it is null.
   */
  public void recycler() {
    if (handler != null) {
      handler.removeCallbacksAndMessages(null);
      handler = null;
    }
  }

  public final void init(Context context) {
    // TEXT_DISTANCE and NAIL_NUM are static, so each new instance rewrites them for all instances.
    TEXT_DISTANCE = DisplayUtil.dpToPx(9);

    screenWidth = CoreUtils.getDisplayMetrics2().widthPixels;
    this.context = context;
    itemTime = EditorUtils.secondsToMillis(ScreenConfig.zoomTime);
    stepWidth = ScreenConfig.itemSize;
    thumbWidth = ScreenConfig.itemSize;

    viewHeight = ScreenConfig.thumbHeight;
    thumbHeight = ScreenConfig.thumbHeight;
    destRect.set(0, 0, 0, thumbHeight);
    // Half the thumbnails that fit across the screen, plus 2: 1080 px over 120 px gives 9 / 2 + 2
    // = 6.
    NAIL_NUM = CoreUtils.getDisplayMetrics2().widthPixels / thumbWidth / 2 + 2;

    Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.placeholder);
    // Scales the placeholder evenly so its width equals one slot; the source bitmap is recycled
    // after the copy is made.
    float scaleH = (1.0f * stepWidth / bitmap.getWidth());
    Matrix matrix = new Matrix();
    matrix.postScale(scaleH, scaleH);
    placeholderBitmap =
        Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, false);
    if (!bitmap.isRecycled()) {
      bitmap.recycle();
    }

    fillPaint = new Paint();
    fillPaint.setAntiAlias(true);
    fillPaint.setStyle(Paint.Style.FILL_AND_STROKE);

    durationPaint = new Paint();
    durationPaint.setAntiAlias(true);
    durationPaint.setStyle(Paint.Style.FILL);
    durationPaint.setTextSize(CoreUtils.dpToPx(10));
    durationPaint.setTextAlign(Paint.Align.CENTER);
    durationPaint.setColor(Color.WHITE);

    blackTextPaint = new Paint();
    blackTextPaint.setAntiAlias(true);
    blackTextPaint.setStyle(Paint.Style.FILL);
    blackTextPaint.setTextSize(CoreUtils.dpToPx(10));
    blackTextPaint.setTextAlign(Paint.Align.CENTER);
    blackTextPaint.setColor(Color.BLACK);

    darkBgPaint = new Paint();
    darkBgPaint.setAntiAlias(true);
    darkBgPaint.setStyle(Paint.Style.FILL);
    darkBgPaint.setColor(ContextCompat.getColor(this.context, R.color.c5));

    addTextPaint = new Paint();
    addTextPaint.setAntiAlias(true);
    addTextPaint.setStyle(Paint.Style.FILL);
    addTextPaint.setTextSize(CoreUtils.dpToPx(14));
    addTextPaint.setTextAlign(Paint.Align.CENTER);
    addTextPaint.setColor(ContextCompat.getColor(getContext(), R.color.t2));

    endingPaint = new Paint();
    endingPaint.setAntiAlias(true);
    endingPaint.setTextSize(CoreUtils.dpToPx(8));
    endingPaint.setTextAlign(Paint.Align.CENTER);
    endingPaint.setColor(Color.WHITE);

    audioBgPaint = new Paint();
    audioBgPaint.setAntiAlias(true);
    audioBgPaint.setStyle(Paint.Style.FILL);
    audioBgPaint.setColor(ContextCompat.getColor(this.context, R.color.bg_audio));

    Drawable soundIconDrawable =
        DrawableTints.getTintedDrawable(getContext(), R.drawable.svg_turn_on_sound,
            R.color.white);
    soundIconBitmap = ImageSaver.toBitmap(soundIconDrawable);
    soundIconBitmap = ImageSaver.scaleBitmap(soundIconBitmap, 32, 32);
    soundIconRect = new RectF();
    soundBgRect = new RectF();

    Drawable drawable =
        DrawableTints.getTintedDrawable(getContext(), R.drawable.svg_freeze_1,
            R.color.vip_color2);
    freezeIconBitmap = ImageSaver.toBitmap(drawable);
    freezeIconBitmap = ImageSaver.scaleBitmap(freezeIconBitmap, 32, 32);
    RectF freezeIconRect = new RectF();
    RectF freezeBgRect = new RectF();

    Drawable vipIconDrawable = DrawableTints.getTintedDrawable(getContext(), R.drawable.svg_vip_2, R.color.vip_color2);
    vipIconBitmap = ImageSaver.toBitmap(vipIconDrawable);
    vipIconBitmap = ImageSaver.scaleBitmap(vipIconBitmap, 32, 32);
    vipIconRect = new RectF();
    vipBgRect = new RectF();

    // Marker half sizes come from the selected marker bitmap and are used for both marker images.
    keyframeSelectedBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_keyframe2);
    keyframeBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_keyframe1);
    keyframeHalfWidth = keyframeSelectedBitmap.getWidth() / 2;
    keyframeHalfHeight = keyframeSelectedBitmap.getHeight() / 2;
  }

  public void setMute(boolean mute) {
    this.muted = mute;
    invalidate();
  }

  public void setBatchPosition(int position) {
    this.batchPosition = position;
  }

  public void setFromBatch(boolean fromBatch) {
    this.batchMode = fromBatch;
  }

  public void setExMode(boolean exMode) {
    this.exMode = exMode;
  }

  public void setBase(boolean base) {
    this.base = base;
  }

  public void setEnding(boolean end) {
    this.ending = end;
    invalidate();
  }

  public void setItemTime(int itemTime) {
    this.itemTime = itemTime;
  }
}
