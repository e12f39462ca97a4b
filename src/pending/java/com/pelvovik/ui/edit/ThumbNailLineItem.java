/*
 * Draws one timeline clip as a strip of thumbnails, with a row of label badges, keyframe markers
 * and a placeholder image, and queues frame extraction for thumbnails that are not cached yet.
 * setScene builds the list of source time points and sizes the view from the scene duration and
 * the time each thumbnail covers; changeScene and changeZoom resize it later. startLoadPicture and
 * drawImages call loadThumb, which marks a cache entry as loading in the shared EditorSession and
 * queues a TaskManager task; on success the task caches the frame and posts message 6 to the
 * main-thread handler, which throttles invalidate. onDraw paints the background, thumbnails,
 * keyframes and labels, placing labels left to right through a running x position. A scene must be
 * set before the first draw, because isDeletionActive reads mediaObject without a null check.
 */
package com.pelvovik.ui.edit;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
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

import com.pelvovik.R;
import com.pelvovik.model.CurveInfo;
import com.pelvovik.model.KeyframeInfo;
import com.pelvovik.model.RunnablePriority;
import com.pelvovik.model.ThumbInfo;
import com.pelvovik.model.VideoOb;
import com.pelvovik.ui.widgets.EditMenuItem;
import com.pelvovik.utils.IMediaParamImp;
import com.alvaza.base.http.MD5;
import com.alvaza.base.lib.utils.CoreUtils;
import com.alvaza.models.AnimationGroup;
import com.alvaza.models.AnimationObject;
import com.alvaza.models.MediaObject;
import com.alvaza.models.MediaType;
import com.alvaza.models.Scene;

import app.base.util.DrawableTintUtil;
import app.base.util.helper.BitmapFileUtils;
import app.base.util.helper.TimeFormatUtil;
import app.editor.edit.keyframe.KeyframeUtils;
import app.editor.image.PictureUtils;
import app.editor.task.Task2;
import app.editor.utils.Config;
import app.editor.utils.SceneValidator;
import app.editor.utils.TaskManager;
import app.editor.utils.TimeUtils;
import app.editor.utils.cache.EditorSession;
import app.lib.tools.DensityUtils;
import app.lib.tools.Logger;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * 单个缩略图
 */
public class ThumbNailLineItem extends View {

    /**
     * Pixels inset at both the left and right edges where the background and thumbnails are
     * clipped; getShrinkWidth returns 0 instead when fromBatch is set.
     */
    public static final int SHRINK_WIDTH = 6; //左右两侧收缩的宽度
    /**
     * Top offset of the label icons, also used as the inner horizontal padding of label boxes and
     * as part of the gap to the next label.
     */
    public static final int PADDING_TOP = 10;

    /**
     * Source times in milliseconds that thumbnails are extracted at, such as 100, 1100, 2100, with
     * one partial-second point at the end; an image has the single point 100.
     */
    private ArrayList<Integer> timePoints = new ArrayList<>(); // 放图片的时间点
    /**
     * Added to each key when a frame is extracted and when a task's ordering value is built; set
     * by startLoadPicture.
     */
    private int loadOffset = 0;//当前图片加载的偏移值
    /**
     * Incremented by changeZoom; the thumbnail loop in drawImages keeps a snapshot and runs only
     * while the two still match.
     */
    private int zoomVersion;
    /**
     * The background fill and the highlighted keyframe are drawn only while this is 0.
     */
    private int moveStatus;
    /**
     * Set in startLoadPicture when the media duration is under 600; while true, every message 6
     * invalidates and refreshInterval is ignored.
     */
    private boolean shortClip = false; // 时长较短的赛道，每次加载完都刷新界面
    /**
     * Least number of milliseconds between throttled redraws; setScene picks it from the media
     * duration.
     */
    private int refreshInterval = 100;
    /**
     * Time of the last throttled redraw; the loader resets it to 0 when the task queue empties so
     * the next message redraws at once.
     */
    private long lastInvalidateTime = 0;

    private boolean ending;

    private boolean muted; //是否静音

    /**
     * Timeline milliseconds covered by one thumbnail slot of thumbWidth pixels; init, setItemTime
     * and changeZoom replace it.
     */
    private int timeScale = (int) (Config.itemTime * 1000.0F);
    private MediaObject mediaObject;
    private Scene scene;
    /**
     * Pixel width of one thumbnail slot; init sets it equal to itemWidth.
     */
    private int thumbWidth;
    /**
     * Width and height that onMeasure reports; the width stays 0 while a deletion is active.
     */
    private int[] layoutSize = new int[2];
    private RectF drawRect = new RectF();
    private Rect srcRect = new Rect();

    /**
     * Every extracted bitmap has this size, and each thumbnail's source rect starts as the full
     * itemWidth by itemHeight area.
     */
    private int itemWidth, itemHeight; //截取的画面默认的宽高

    private int batchPosition;
    private int itemHeightDefault;

    private Paint bitmapPaint, timePaint, blackTextPaint, endingPaint, backgroundPaint, highlightPaint, indexPaint;
    private Context context;

    private boolean selected = false;
    private boolean selectedAlt = false;

    /**
     * setBtnKeyframe sets this true when no button is given, so keyframes are only drawn once a
     * button exists.
     */
    private boolean keyframeHidden = true; //是否隐藏关键帧
    /**
     * Hit areas of the keyframes drawn in the last pass, indexed from 0 for the second animation
     * object; entries are reused through reset and upData and cleared when no keyframes are drawn.
     */
    private ArrayList<KeyframeInfo> keyframeInfos = new ArrayList<>();

    private EditMenuItem keyframeButton;
    private int position, screenWidth;
    private boolean useIntrinsicDuration;

    private Rect textBounds = new Rect();
    private RectF tempRect = new RectF();

    /**
     * The placeholder resource scaled to thumbWidth; drawn when no frame is found or the chosen
     * bitmap has been recycled.
     */
    private Bitmap placeholderBitmap;

    /**
     * setImageTrimDistance accumulates it modulo itemWidth, so the repeated image tiles shift by
     * less than one tile.
     */
    private float trimDistance = 0; // 图片缩略图的裁剪偏移

    /**
     * Copy of the rect of the keyframe that lies within KeyframeUtils.timeThreshold of the current
     * position.
     */
    private RectF keyframeSelectedRect = new RectF();
    private Bitmap keyframeSelectedBitmap, keyframeBitmap;
    private RectF keyframeRect = new RectF();
    /**
     * Half the size of the selected keyframe bitmap; used to place both the selected and the
     * normal keyframe bitmaps.
     */
    private     int keyframeHalfWidth, keyframeHalfHeight;

    /**
     * Main-looper handler; loader tasks post message 6 to it, and recycler sets it to null so
     * later load completions no longer post.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 6) {
                // With refreshInterval 1000 and messages arriving 200 ms apart, the view redraws
                // at most once per second; shortClip bypasses the wait.
                if (shortClip || System.currentTimeMillis() - lastInvalidateTime > refreshInterval) {
                    invalidate();
                    lastInvalidateTime = System.currentTimeMillis();
                }
            }
        }
    };
    /**
     * Incremented on each drawImages video pass and passed as the task priority for loads started
     * during drawing.
     */
    private int drawCounter = 10;
    /**
     * When true, onDraw skips keyframes and the whole label row.
     */
    private boolean base;
    /**
     * Fallback frame for slots whose own thumbnail is missing; setScene recycles and clears it so
     * a new clip picks a new one.
     */
    private Bitmap cachedBitmap;
    /**
     * Paints the background, then the thumbnails; keyframes and labels follow only when drawImages
     * returns false and base is unset. Each label helper returns the x at which the next label
     * starts.
     */
    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // The background is skipped while a deletion is active or while moveStatus is non-zero.
        if (!isDeletionActive()) {
            if (moveStatus == 0) {
                tempRect.set(getShrinkWidth(), 0, getWidth() - getShrinkWidth(), getHeight());
                canvas.drawRoundRect(tempRect, 0, 0, backgroundPaint);
            }
        }

        // drawImages returns true only when there is no media or no time point, so labels and
        // keyframes are drawn only once a scene is set.
        if (!drawImages(canvas) && !base) {
            boolean clear = true;
            // Keyframes need a keyframe button (keyframeHidden false), selection, and a VideoOb
            // tag without anim info.
            if (!keyframeHidden && selected && mediaObject != null && mediaObject.getTag() instanceof com.pelvovik.model.VideoOb) {
                com.pelvovik.model.VideoOb videoOb = (com.pelvovik.model.VideoOb) mediaObject.getTag();
                if (videoOb != null && videoOb.getAnimInfo() == null) {
                    // Only the vertical extent is fixed here, centred on the view; drawKeyframe
                    // sets the horizontal extent for each marker.
                    keyframeRect.set(0, getHeight() / 2f - keyframeHalfHeight, 0, getHeight() / 2f + keyframeHalfHeight);
                    List<AnimationGroup> animGroupList = mediaObject.getAnimGroupList();
                    if (animGroupList != null && animGroupList.size() > 0) {
                        AnimationGroup animationGroup = animGroupList.get(0);
                        List<AnimationObject> animationObjectList = animationGroup.getAnimationObjectList();
                        if (animationObjectList != null) {
                            // Once an animation list exists, keyframeInfos is kept even if no
                            // marker lands inside the view.
                            clear = false;

                            if (keyframeButton != null) {
                                // The button shows the normal icon first; drawKeyframe switches it
                                // to the selected icon if a keyframe is near position.
                                keyframeButton.setIcon(R.drawable.svg_keyframe_1);
                            }
                            for (KeyframeInfo keyframeInfo : keyframeInfos) {
                                keyframeInfo.reset();
                            }
                            // The first and last animation objects are skipped and object i is
                            // stored at index i - 1; with four objects, objects 1 and 2 become
                            // entries 0 and 1.
                            for (int i = 1; i < animationObjectList.size() - 1; i++) {
                                AnimationObject animationObject = animationObjectList.get(i);
                                int atTime = TimeUtils.toMillis(animationObject.getAtTime());
                                drawKeyframe(canvas, atTime, i - 1);
                            }
                        }
                    } else if (keyframeButton != null) {
                        keyframeButton.setIcon(R.drawable.svg_keyframe_1);
                    }
                }
            }
            // Clearing here keeps getKeyframeInfos from reporting hit areas of markers that are no
            // longer drawn.
            if (clear) {
                keyframeInfos.clear();
            }

            // Labels start TEXT_DISTANCE plus 1 dp from the left edge.
            float startx = TEXT_DISTANCE + DensityUtils.dp2px(1);

            // When selected or in batch mode, labels shift right by the distance past half the
            // screen width at which position maps. For example, with screenWidth 1080 and position
            // mapping to 700 px, they move 160 px right.
            if (selected || fromBatch) {
                if (position > 0) {
                    int screenMiddle = screenWidth / 2;
                    float targetX = timeToPixel(position);
                    float offset = targetX - screenMiddle;
                    if (offset >= 0) {
                        startx += offset;
                    }
                }
            }
            Scene scene = this.scene;
            // The first media of the scene is the clip's media, the same object that setScene
            // stores in mediaObject.
            MediaObject videoObject = scene.getAllMedia().get(0);

            com.pelvovik.model.VideoOb videoOb = null;
            if (null != videoObject.getTag()) {
                if (videoObject.getTag() instanceof com.pelvovik.model.VideoOb) {
                    videoOb = (com.pelvovik.model.VideoOb) videoObject.getTag();
                }
            }

            // A deletion hides the duration, adjust, speed, mute and pay badges and draws the add
            // text instead.
            boolean isDeletion = null != videoOb && videoOb.getActiveDeletionType() > 0;
            if (fromBatch) {
                startx = drawLabel(canvas, startx, String.valueOf(batchPosition), blackTextPaint);
            }

            // The ending label wins unless selectedAlt is set; the duration shows only when
            // selected or in batch mode, with no deletion and no AI crop.
            if (ending && !selectedAlt) {
                startx = drawLabel(canvas, startx, context.getString(R.string.index_txt_ending), endingPaint);
            } else if ((selected || fromBatch) && !isDeletion && !isAiCorp) {
                // The scene duration is multiplied by 1000 and rounded up before formatting.
                String label = TimeFormatUtil.formatTime((long) Math.ceil(scene.getDuration() * 1000), true, true);
                startx = drawLabel(canvas, startx, label, timePaint);
            }

            if (videoOb != null && !isDeletion) {
                IMediaParamImp mediaParamImp = videoOb.getMediaParamImp();
                if (mediaParamImp != null) {
                    if (!TextUtils.isEmpty(mediaParamImp.getLabel())) {
                        startx = drawLabel(canvas, startx, mediaParamImp.getLabel(), timePaint);
                    }
                    // The adjust badge shows unless all six values are NaN and the filter id is
                    // -1; the values are compared through their strings because NaN never equals
                    // itself with ==.
                    String f = String.valueOf(Float.NaN);
                    if (String.valueOf(mediaParamImp.getBrightness()).equals(f)
                            && String.valueOf(mediaParamImp.getContrast()).equals(f)
                            && String.valueOf(mediaParamImp.getSaturation()).equals(f)
                            && String.valueOf(mediaParamImp.getSharpen()).equals(f)
                            && String.valueOf(mediaParamImp.getWhite()).equals(f)
                            && String.valueOf(mediaParamImp.getVignette()).equals(f)
                            && mediaParamImp.getFilterId() == -1) {
                    } else {
                        startx = drawLabel(canvas, startx, getResources().getString(R.string.text_txt_adjust), timePaint);
                    }
                }

            }

            // Speed and mute badges apply only to video media, and only when the clip is not the
            // ending, not base and not under deletion.
            if (videoObject.getMediaType() == MediaType.MEDIA_VIDEO_TYPE && !ending && !base && !isDeletion) {
                CurveInfo curveInfo = null;
                if (videoOb instanceof com.pelvovik.model.VideoOb) {
                    curveInfo = videoOb.getCurveInfo();
                }
                //曲线变速图标
                if (null != curveInfo && curveInfo.getId() != 0) {
                    // The icon sits at startx inside a box padded by 8 px; drawTextWithBox widens
                    // its text box by that width and moves the text right past the icon.
                    speedRect.set(startx, PADDING_TOP, startx + speedIcon.getWidth(), PADDING_TOP + speedIcon.getHeight());
                    speedBgRect.set(speedRect.left - 8, speedRect.top - 8, speedRect.right + 8, speedRect.bottom + 8);

                    String curve = getResources().getString(R.string.speed_txt_curve);

                    startx = drawTextWithBox(canvas, startx, speedBgRect.width(), curve, timePaint);
                    canvas.drawBitmap(speedIcon, null, speedRect, null);

                    // drawTextWithBox's return value leaves out the icon box, so its width is
                    // added here.
                    startx += speedBgRect.width();
                } else {
                    //倍速
                    String text = timeFormat.format(videoObject.getSpeed()) + "x";
                    startx = drawLabel(canvas, startx, text, timePaint);
                }

                // The mute badge shows when setMute was called with true or when the media's mix
                // factor is 0.
                if (muted || videoObject.getMixFactor() == 0) {
                    soundRect.set(startx, PADDING_TOP, startx + soundIcon.getWidth(), PADDING_TOP + soundIcon.getHeight());
                    soundBgRect.set(soundRect.left - 8, soundRect.top - 4, soundRect.right + 8, soundRect.bottom + 4);

                    canvas.drawRoundRect(soundBgRect, 5.0f, 5.0f, backgroundPaint);
                    canvas.drawBitmap(soundIcon, null, soundRect, null);
                    startx += soundBgRect.width() + TEXT_DISTANCE;
                }
            }

            // The pay badge uses the same 8 by 4 px padded box as the mute badge, but no
            // TEXT_DISTANCE gap follows it.
            if ((null != videoOb && !isDeletion) && videoOb.isNeedPay()) {
                vipRect.set(startx, PADDING_TOP, startx + vipIcon.getWidth(), PADDING_TOP + vipIcon.getHeight());
                vipBgRect.set(vipRect.left - 8, vipRect.top - 4, vipRect.right + 8, vipRect.bottom + 4);

                canvas.drawRoundRect(vipBgRect, 5.0f, 5.0f, backgroundPaint);
                canvas.drawBitmap(vipIcon, null, vipRect, null);
                startx += vipBgRect.width();
            }

            // The add text is centred vertically in itemHeight; because indexPaint is
            // centre-aligned, x is half the text width plus TEXT_DISTANCE, so its left edge sits
            // at TEXT_DISTANCE.
            if (isDeletion) {
                String add = getResources().getString(R.string.index_txt_add1);
                Paint.FontMetrics fontMetrics = indexPaint.getFontMetrics();

                float fontTotalHeight = fontMetrics.bottom - fontMetrics.top;
                // Adding offy to a centre line gives the baseline at which text of this font is
                // vertically centred on it.
                float offy = fontTotalHeight / 2 - fontMetrics.bottom;
                float newCenterY = itemHeight / 2 + offy;

                Rect rect = new Rect();
                indexPaint.getTextBounds(add, 0, add.length(), rect);
                canvas.drawText(add, rect.width() / 2 + TEXT_DISTANCE, newCenterY, indexPaint);
            }
        }
    }

    /**
     * The measure specs are ignored; the size always comes from layoutSize, which setScene and
     * changeScene fill.
     */
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(layoutSize[0], layoutSize[1]);
    }

    /**
     * Works like drawLabel, but the box extends boxWish pixels further right and the text moves
     * right by boxWish to leave room for an icon; the returned x leaves out boxWish.
     */
    private float drawTextWithBox(Canvas canvas, float startx, float boxWish, String label, Paint paint) {
        Paint.FontMetrics fontMetrics = paint.getFontMetrics();

        timePaint.getTextBounds(label, 0, label.length(), textBounds);
        float fontTotalHeight = fontMetrics.bottom - fontMetrics.top;
        float offy = fontTotalHeight / 2 - fontMetrics.bottom;
        // Text is centred on a 32 px icon height below PADDING_TOP, so it lines up with the icon
        // badges.
        float newCenterY = soundIcon.getHeight() / 2f + PADDING_TOP + offy;
        float textX = textBounds.width() / 2f + startx;

        // The next label starts after the text width plus PADDING_TOP and TEXT_DISTANCE; for
        // example, 40 px of text at startx 0 with TEXT_DISTANCE 27 gives 77.
        float nextStart = startx + textBounds.width() + PADDING_TOP + TEXT_DISTANCE;

        float boxWidth = textBounds.width() / 2f + PADDING_TOP;
        float boxHeight = textBounds.height() / 2f + PADDING_TOP;

        tempRect.set(textX - boxWidth, newCenterY - offy - boxHeight, boxWidth + textX + boxWish, newCenterY - offy + boxHeight);

        // Black text gets the highlight fill; every other paint gets the background fill.
        Paint boxPaint = paint == blackTextPaint ? highlightPaint : backgroundPaint;

        canvas.drawRoundRect(tempRect, 5.0f, 5.0f, boxPaint);
        canvas.drawText(label, textX + boxWish, newCenterY, paint);

        return nextStart;
    }

    /**
     * Returns true only when there is no media or no time point, which makes onDraw skip labels;
     * otherwise it draws the video slots or the tiled image and returns false. On API levels above
     * 23 it draws into a saved layer that is restored before returning.
     */
    private boolean drawImages(Canvas canvas) {
        int sdkVersion = Build.VERSION.SDK_INT;
        Logger.log("drawImage start");
        if (mediaObject == null || null == timePoints || timePoints.size() == 0) {
            return true;
        }

        if (isDeletionActive())
            return false;

        int layer = 0;
        if (sdkVersion > 23) {
            layer = canvas.saveLayer(0, 0, getWidth(), getHeight(), bitmapPaint, Canvas.ALL_SAVE_FLAG);
        }

        Bitmap tmp = null;
        // Fallback order: the kept cachedBitmap, then the frame for the last time point, then a
        // backward scan over keys derived from timeScale.
        if (cachedBitmap != null && !cachedBitmap.isRecycled()) {
            tmp = cachedBitmap;

        } else {
            if (timePoints == null || timePoints.size() == 0) {
                return true;
            }
            //拿最后一张
            Integer cacheKey0 = timePoints.get(timePoints.size() - 1);
            Logger.log("drawImage getBitmapCache cacheKey " + cacheKey0);
            Bitmap bitmap = getBitmapCache(cacheKey0);
            if (null != bitmap && !bitmap.isRecycled()) {
                tmp = Bitmap.createBitmap(bitmap);
                cachedBitmap = tmp;
            } else {
                Logger.log("drawImage getBitmapCache null ");
                //如果没有，从后往前找
                for (int i = timePoints.size() - 1; i >= 0; i--) {
                    // For example, with timeScale 2000 and i = 3 the key is 6000 / 1000 * 1000 +
                    // 100 = 6100.
                    Integer cacheKey = timeScale * i / 1000 * 1000 + 100;
                    Bitmap temp = getBitmapCache(cacheKey);
                    if (null != temp && !temp.isRecycled()) {
                        tmp = Bitmap.createBitmap(temp);
                        cachedBitmap = tmp;
                        break;
                    }
                }
            }
        }


        // If no frame is cached at all, every missing slot draws the placeholder.
        if (null == tmp || null != tmp && tmp.isRecycled()) {
            Logger.log("drawImage 错误 一张图都没有");
            tmp = placeholderBitmap;
        }
        int imageWidth = itemWidth;
        // Milliseconds that a screen of thumbnails spans, using integer division; screenWidth
        // 1080, itemWidth 120 and timeScale 1000 give 9 × 1000 = 9000.
        int maxVisibleWidth = screenWidth / imageWidth * timeScale;
        // Slots are drawn only inside position ± that span, limited to 0 and the clip duration; an
        // empty window draws nothing.
        int min = Math.max(position - maxVisibleWidth, 0);
        int mDuration;
        if (useIntrinsicDuration) {
            mDuration = TimeUtils.toMillis(mediaObject.getIntrinsicDuration());
        } else {
            mDuration = TimeUtils.toMillis(mediaObject.getDuration());
        }

        int max = Math.min(position + maxVisibleWidth, mDuration);
        if (max <= min) {
            if (sdkVersion > 23) {
                canvas.restoreToCount(layer);
            }
            return false;
        }


        // For video, each slot shows the frame nearest its source time, shifted left by the trim
        // start.
        if (!TimeUtils.isImage(mediaObject)) {

            int trimstart = TimeUtils.toMillis(mediaObject.getTrimStart());
            Logger.log("ThumbNailLineItem draw start  " + trimstart);
            int duration = TimeUtils.toMillis(mediaObject.getIntrinsicDuration());
            float x = 0;
            //添加按钮宽度的偏移值
            float shrink = 0;

            // The trim shift moves slot 0 left: trimstart 2500, timeScale 1000, speed 1 and
            // thumbWidth 120 give x = -300.
            boolean isBatchVideoOnly = false;
            if (fromBatch) {

                if (timePoints != null && timePoints.size() <= 1) {
                    isBatchVideoOnly = true;
                }
            }
            // A batch clip with at most one time point gets no trim shift.
            if (isBatchVideoOnly) {
                x += shrink;
            } else {
                //计算trim的偏移量
                x += -(int) (trimstart / (timeScale + 0.0f) / mediaObject.getSpeed() * thumbWidth);
            }


            drawCounter++;
            // Snapshot of the zoom version; the loop stops as soon as changeZoom has changed it.
            int[] drawTime = new int[]{zoomVersion};

            int imageId = -1;

            // With a curve speed the cache key comes from timeToIndex instead of a linear time.
            boolean canSpeed = false;
            Object tag = mediaObject.getTag();
            if (tag instanceof VideoOb) {
                VideoOb videoOb = (VideoOb) tag;
                CurveInfo curveInfo = videoOb.getCurveInfo();
                if (curveInfo != null && curveInfo.getId() != 0) {
                    canSpeed = true;
                }
            }

            // First slot at the window start, in source time; min 0, trimstart 2500, timeScale
            // 1000 and speed 1 give 2500 / 1000 = 2.5, which becomes 2.
            imageId = (int) ((min * mediaObject.getSpeed() + trimstart) / timeScale / mediaObject.getSpeed());

            Logger.log("drawImage  mTimeCount:" + timePoints.size() + " i：" + imageId + " duration:" + duration + " NoneSpeed:" + mediaObject.getDurationNoneSpeed());
            // The bound of size × 100 only caps the loop; it normally ends by the break past max
            // or by imageId being set to -1 at the right edge.
            while (imageId >= 0 && imageId < timePoints.size() * 100 && drawTime[0] == zoomVersion) {/*如果在循环中传进来新的版本号，中断循环*/
                // Slot time scaled by speed, floored to a whole second, plus 100, so it matches
                // the time points; timeScale 1000, imageId 2 and speed 1.5 give 3000, so the key
                // is 3100.
                int cacheKey = (int) (timeScale * imageId * mediaObject.getSpeed()) / 1000 * 1000 + 100;

                // The loop stops once the key is more than 2000 ms past the window end in source
                // time.
                if (cacheKey > max * mediaObject.getSpeed() + trimstart + 2000) {
                    Logger.log("drawImage key > max " + position + " key:" + cacheKey + " max:" + max + " mDuration:" + mDuration + " duration:" + duration);
                    //超出时间线。中断循环
                    break;
                }
                boolean isLast = false;
                // Within the last second of the source, the last time point (the partial-second
                // one) is used and no load is started.
                if (duration - cacheKey < 1000) {
                    Logger.log("drawImage duration - key < 1000  duration:" + duration + " key:" + cacheKey);
                    cacheKey = timePoints.get(timePoints.size() - 1);
                    isLast = true;
                }

                String cacheKeyString = getCacheKey(canSpeed ? (int) (timeToIndex(imageId) * timeScale * mediaObject.getSpeed()) / 1000 * 1000 + 100 : cacheKey);

                //是否需要添加加载逻辑
                Bitmap bitmapCache = getBitmapByKey(cacheKeyString);
                if (bitmapCache == null) {
                    Logger.log("drawImage " + cacheKeyString);
                    // Loads start from drawing only for sources over 300000 ms with timeScale
                    // above 3000, or in batch mode. They are skipped when the session already
                    // holds a live bitmap or a load is in progress; otherwise startLoadPicture
                    // must request frames.
                    if ((duration > 300000 && timeScale > 3000 || fromBatch) && !isLast) {
                        boolean ifNeedDownload = true;
                        ThumbInfo cacheInfo = EditorSession.getInstance().getThumbInfo(cacheKeyString);
                        if (null != cacheInfo) {
                            if (null != cacheInfo.getBmp() && !cacheInfo.getBmp().isRecycled() || cacheInfo.isIsloading()) {
                                //已经下载过，不需要下载了
                                ifNeedDownload = false;
                            }
                        }
                        if (ifNeedDownload) {
                            loadThumb(cacheKey, drawCounter);
                        }
                    }

                    // A missing frame draws the fallback until the load finishes and a redraw
                    // follows.
                    bitmapCache = tmp;
                }

                //裁剪的Rect
                srcRect.set(0, 0, itemWidth, itemHeight);

                if (null == bitmapCache) {
                    imageId++;
                    continue;
                }

                //判断是否需要裁剪
                int x1 = thumbWidth * imageId + (int) x;
                // x1 and x2 are the slot's pixel span after the trim shift.
                imageId++;
                // Slots that end left of the inset are skipped.
                int x2 = thumbWidth * imageId + (int) x;

                //如果图片画到裁剪前面，就不用画了
                if (x2 < getShrinkWidth()) {
                    continue;
                }

                //裁剪左边
                if (x1 <= getShrinkWidth()) {
                    // The left clip crops the source from the left. For example, itemWidth 120, x2
                    // 50 and inset 6 give srcRect.left 76, drawn from 6 to 50. In AI crop mode x1
                    // is kept and srcRect.left is itemWidth - x2.
                    if (!isAiCorp) {
                        x1 = getShrinkWidth();
                        srcRect.left = (int) (itemWidth - x2 + getShrinkWidth());
                    } else {
                        srcRect.left = (int) (itemWidth - x2);
                    }
                }

                //裁剪右边
                if (x1 <= getWidth() && x2 >= (getWidth() - getShrinkWidth())) {
                    // A slot reaching the right inset is cropped to fit and ends the loop, because
                    // imageId -1 fails the while test.
                    srcRect.right = (int) (itemWidth - x2 + getWidth() - getShrinkWidth());
                    Logger.log("mRectShow.right " + srcRect.right);
                    x2 = getWidth() - getShrinkWidth();
                    imageId = -1;
                }

                drawRect.left = x1;
                drawRect.right = x2;

                // A fallback recycled since it was chosen is swapped for the placeholder.
                if (bitmapCache.isRecycled()) {
                    canvas.drawBitmap(placeholderBitmap, srcRect, drawRect, bitmapPaint);
                } else {
                    canvas.drawBitmap(bitmapCache, srcRect, drawRect, bitmapPaint);
                }
            }
        } else {
            //图片处理方式
            int i = -1;
            // An image repeats one frame in every slot, shifted by trimDistance; the loop ends
            // when i is set to -100.
            while (i >= -1) {
                //截取
                srcRect.set(0, 0, itemWidth, itemHeight);
                // Starting at -1 lets a tile shifted right by a negative trimDistance cover the
                // left edge.
                float x1 = thumbWidth * i - trimDistance;
                i++;
                float x2 = thumbWidth * i - trimDistance;

                // Tiles that end left of the inset are skipped.
                if (x2 <= getShrinkWidth()) {
                    continue;
                }
                // Same left-clip arithmetic as the video branch.
                if (x1 <= getShrinkWidth()) {
                    if (!isAiCorp) {
                        x1 = getShrinkWidth();
                        srcRect.left = (int) (itemWidth - x2 + getShrinkWidth());
                    } else {
                        srcRect.left = (int) (itemWidth - x2);
                    }
                }
                // The tile reaching the right inset is cropped and made the last one.
                if (x1 < getWidth() && x2 >= getWidth() - getShrinkWidth()) {
                    srcRect.set(0, 0, (int) (itemWidth - x2 + getWidth() - getShrinkWidth()), itemHeight);
                    x2 = getWidth() - getShrinkWidth();
                    i = -100;
                } else {
                    //少于裁剪左右的最后一张。退出
                    if ((getWidth() - getShrinkWidth()) <= 0) {
                        // When the view is not wider than the inset, drawing stops after this
                        // tile.
                        i = -100;
                    }
                }

                drawRect.left = x1;
                drawRect.right = x2;

                // A recycled fallback is swapped for the placeholder.
                if (tmp.isRecycled()) {
                    Logger.log("drawImage tmp.isRecycled()");
                    canvas.drawBitmap(placeholderBitmap, srcRect, drawRect, bitmapPaint);
                } else {
                    canvas.drawBitmap(tmp, srcRect, drawRect, bitmapPaint);
                }
                Logger.log("drawImage image " + i);
            }
        }
        Logger.log("ThumbNailLineItem draw end ");
        if (sdkVersion > 23) {
            canvas.restoreToCount(layer);
        }
        return false;
    }

    /**
     * Maps atTime to x through timeToPixel, skips markers whose centre lies outside the view,
     * records the hit rect at index, then draws the selected or normal bitmap.
     */
    private void drawKeyframe(Canvas canvas, int atTime, int index) {
        float x = timeToPixel(atTime);
        float startx = keyframeRect.left = x - keyframeHalfWidth;
        float endx = keyframeRect.right = x + keyframeHalfWidth;

        // Tests the marker centre, so a marker half outside either edge is still drawn.
        if (startx + keyframeHalfWidth < 0 || endx - keyframeHalfWidth > getWidth()) {
            return;
        }
        // Appends when index is past the end of the list, otherwise updates that entry in place.
        if (index >= keyframeInfos.size()) {
            keyframeInfos.add(new KeyframeInfo(atTime, keyframeRect));
        } else {
            keyframeInfos.get(index).upData(atTime, keyframeRect);
        }
        // A keyframe within KeyframeUtils.timeThreshold of position is highlighted, only while
        // moveStatus is 0, and switches the button to the selected icon.
        if (position >= 0 && Math.abs(position - atTime) < KeyframeUtils.timeThreshold && moveStatus == 0) {
            keyframeSelectedRect.set(keyframeRect);
            canvas.drawBitmap(keyframeSelectedBitmap, null, keyframeRect, null);
            if (keyframeButton != null) {
                keyframeButton.setIcon(R.drawable.svg_keyframe_2);
            }
        } else {
            canvas.drawBitmap(keyframeBitmap, null, keyframeRect, null);
        }
    }

    /**
     * After this, loader tasks find the handler null and no longer post redraws; pending messages
     * are dropped.
     */
    public void recycler() {
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }

    /**
     * Draws centred text on a rounded box and returns the x for the next label; the text is always
     * measured with timePaint, whatever paint draws it.
     */
    private float drawLabel(Canvas canvas, float startx, String label, Paint paint) {
        Paint.FontMetrics fontMetrics = paint.getFontMetrics();

        timePaint.getTextBounds(label, 0, label.length(), textBounds);
        float fontTotalHeight = fontMetrics.bottom - fontMetrics.top;
        float offy = fontTotalHeight / 2 - fontMetrics.bottom;
        float newCenterY = soundIcon.getHeight() / 2f + PADDING_TOP + offy;
        float textX = textBounds.width() / 2f + startx;

        float nextStart = startx + textBounds.width() + PADDING_TOP + TEXT_DISTANCE;

        float boxWidth = textBounds.width() / 2f + PADDING_TOP;
        float boxHeight = textBounds.height() / 2f + PADDING_TOP;

        // The box extends PADDING_TOP beyond the text on each side and is centred on the text's
        // vertical middle, newCenterY - offy.
        tempRect.set(textX - boxWidth, newCenterY - offy - boxHeight, boxWidth + textX, newCenterY - offy + boxHeight);

        Paint boxPaint = paint == blackTextPaint ? highlightPaint : backgroundPaint;
        canvas.drawRoundRect(tempRect, 5.0f, 5.0f, boxPaint);
        canvas.drawText(label, textX, newCenterY, paint);

        return nextStart;
    }

    public void setBase(boolean base) {
        this.base = base;
    }

    public void setBatchOpen(boolean flag){

    }

    public void setBatchPosition(int position) {
        this.batchPosition = position;
    }

    /**
     * Passing null hides keyframes; any button shows them.
     */
    public void setBtnKeyframe(EditMenuItem keyframeButton) {
        this.keyframeButton = keyframeButton;
        keyframeHidden = keyframeButton == null;
    }

    /**
     * Batch mode draws edge to edge with no inset.
     */
    private int getShrinkWidth() {
        return fromBatch ? 0 : SHRINK_WIDTH;
    }

    /**
     * Number of thumbnails on each side of the current one that startLoadPicture requests, before
     * stepping. It is static, so every init overwrites it for all instances.
     */
    public static int NAIL_NUM = 6;

    /**
     * Does nothing if the frame is already cached. Otherwise it stores a loading marker so
     * drawImages and startLoadPicture do not queue the same key again, then queues a task ordered
     * by counter and loadOffset + key.
     */
    private void loadThumb(final int key, final int counter) {
        Bitmap bitmap = getBitmapCache(key);
        if (bitmap == null || bitmap.isRecycled()) {
            final ThumbInfo cacheInfo = new ThumbInfo(null);
            cacheInfo.setIsloading(true);
            EditorSession.getInstance().putThumbInfo(getCacheKey(key), cacheInfo);
            TaskManager.getInstance().addTask(new RunnablePriority(counter, loadOffset + key, new Task2() {
                @Override
                public void run() {
                    // A new bitmap per thumbnail, which extractFrame fills with the frame at key +
                    // loadOffset.
                    Bitmap tmp = Bitmap.createBitmap(itemWidth, itemHeight, Bitmap.Config.ARGB_8888);
                    if (SceneValidator.getInstance().extractFrame(context, key + loadOffset, tmp, exMode)) {
                        cacheBitmap(key, tmp);
                        Logger.log("downloadImage 2 " + getCacheKey(key));
                        Logger.log("downloadImage wait count " + TaskManager.getInstance().getWaitingCount());

                        // The handler is read once into a local, since recycler may set the field
                        // to null while the task runs.
                        Handler mainHandler = handler;
                        if (mainHandler != null) {
                            //如果下载队列为0了
                            if (TaskManager.getInstance().getWaitingCount() == 0) {
                                // When the queue is empty, the throttle is reset so the last
                                // frames appear at once.
                                lastInvalidateTime = 0;
                            }
                            // Removing a pending message first merges bursts of completions into a
                            // single message.
                            mainHandler.removeMessages(6);
                            mainHandler.sendEmptyMessage(6);
                        }
                    } else {
                        // On failure the marker is replaced with a non-loading one so later passes
                        // can queue the key again, and the unused bitmap is recycled.
                        final ThumbInfo cacheInfo = new ThumbInfo(null);
                        cacheInfo.setIsloading(false);
                        EditorSession.getInstance().putThumbInfo(getCacheKey(key), cacheInfo);
                        tmp.recycle();
                    }
                }
            }));
        }
    }

    public void setEnding(boolean ending) {
        this.ending = ending;
        invalidate();
    }

    public void setExMode(boolean mode) {
        this.exMode = mode;
    }

    public void setFromBatch(boolean fromBatch) {
        this.fromBatch = fromBatch;
    }

    /**
     * Acts only on a change, and ties selection to visibility: showing keyframes selects the item.
     */
    public void setHideKeyframe(boolean hide) {
        if (keyframeHidden != hide) {
            keyframeHidden = hide;
            selected = !hide;
            invalidate();
        }
    }

    /**
     * For example, with itemWidth 120, trimDistance 100 plus 50 gives 150 % 120 = 30; negative
     * totals stay negative under Java's %.
     */
    public void setImageTrimDistance(float distance) {
        trimDistance += distance;
        trimDistance = trimDistance % itemWidth;
    }

    public void setIsAiCorp(boolean flag) {
        isAiCorp = flag;
    }

    /**
     * Changes the time per slot without resizing the view or bumping zoomVersion.
     */
    public void setItemTime(int time) {
        timeScale = time;
    }

    public void setMoveStatue(int moveStatue) {
        this.moveStatus = moveStatue;
    }

    public void setMute(boolean mute) {
        muted = mute;
        invalidate();
    }

    /**
     * Stores position relative to min and invalidates only when the same visible window that
     * drawImages uses is non-empty. Returns the media duration in milliseconds, intrinsic or
     * trimmed depending on the flag passed in.
     */
    public int setPosition(int position, int min, boolean useIntrinsicDuration) {
        this.position = position - min;
        // Same integer arithmetic as in drawImages, so both agree on when there is anything to
        // draw.
        int maxVisibleWidth = screenWidth / itemWidth * timeScale;
        int min2 = Math.max(this.position - maxVisibleWidth, 0);
        int mDuration;
        if (useIntrinsicDuration) {
            mDuration = TimeUtils.toMillis(mediaObject.getIntrinsicDuration());
        } else {
            mDuration = TimeUtils.toMillis(mediaObject.getDuration());
        }
        int max = Math.min(this.position + maxVisibleWidth, mDuration);
        if (max > min2) {
            Logger.log("setPosition " + position);
            invalidate();
        }
        return mDuration;
    }

    /**
     * With null, only layoutSize is reset and nothing else changes. Otherwise it rebuilds the time
     * points and key memo, drops the fallback frame and sets the layout size.
     */
    public void setScene(Scene data) {
        layoutSize[0] = 0;
        layoutSize[1] = itemHeightDefault;
        if (data == null) {

            return;
        }

        scene = data;
        mediaObject = scene.getAllMedia().get(0);

        float mediaDuration = mediaObject.getDuration();
        // Tiers: under 900 gives 100 ms, under 1800 gives 1000, under 3600 gives 2000; longer
        // media gives 3000, or 1000 when timeScale is at least 3000.
        if (mediaDuration < 900) {
            refreshInterval = 100;
        } else if (mediaDuration < 1800) {
            refreshInterval = 1000;
        } else if (mediaDuration < 3600) {
            refreshInterval = 2000;
        } else {
            if (timeScale < 3000) {
                refreshInterval = 3000;
            } else {
                refreshInterval = 1000;
            }
        }
        // Keys memoized for the old media path are dropped, since cache keys include the path.
        keyCache.clear();
        timePoints.clear();

        if (cachedBitmap !=null)   {
            cachedBitmap.recycle();
            cachedBitmap = null;
        }

        boolean isImage = TimeUtils.isImage(mediaObject);
        // An image needs only one frame, at time 100.
        if (isImage) {
            timePoints.add(100);
        } else {
            // One point per whole second, 100 ms in, plus the middle of any partial second; 3500
            // ms gives 100, 1100, 2100 and 3250.
            int duration = TimeUtils.toMillis(mediaObject.getIntrinsicDuration());
            int num = duration / 1000;
            Logger.log("ThumbNailLineItem num " + num);
            for (int i = 0; i < num; i++) {
                // 掐头去尾
                timePoints.add(100 + i * 1000);
            }
            int mod = duration % 1000;
            if (mod > 0) {
                timePoints.add(duration - (int) (0.5f * mod));
            }
        }

        int duration = TimeUtils.toMillis(scene.getDuration());
        if (!isDeletionActive()) {
            // Width is the scene duration over timeScale times thumbWidth, rounded up; 3500 ms at
            // timeScale 1000 and thumbWidth 120 gives 420 px.
            layoutSize[0] = (int) Math.ceil(duration / (timeScale + 0.0f) * thumbWidth);
        }
        setLayoutParams(new FrameLayout.LayoutParams(layoutSize[0], layoutSize[1]));
    }

    public Scene getScene() {
        return scene;
    }

    /**
     * 设置宽高,缩放的时候会调用
     */
    public void changeScene(Scene data) {
        // Unlike setScene, this keeps the time points, the key memo and the fallback frame, and it
        // invalidates after resizing.
        if (data == null)   return;

        scene = data;
        mediaObject = scene.getAllMedia().get(0);

        layoutSize[0] = 0;
        layoutSize[1] = itemHeightDefault;

        int duration = TimeUtils.toMillis(scene.getDuration());
        if (!isDeletionActive()) {
            layoutSize[0] = (int) Math.ceil(duration / (timeScale * 1.0f) * thumbWidth);
        }
        setLayoutParams(new FrameLayout.LayoutParams(layoutSize[0], layoutSize[1]));

        invalidate();
    }

    /**
     * Bumping zoomVersion makes a running thumbnail loop that holds the old snapshot stop.
     */
    public void changeZoom(float zoom) {
        zoomVersion++;
        timeScale = TimeUtils.toMillis(zoom);
        changeScene(scene);
    }

    /**
     * Returns the frame for the last time point, else the first frame found by a forward scan over
     * timeScale-based keys, else the placeholder.
     */
    public Bitmap getThumb() {
        if (timePoints != null && timePoints.size() > 0) {
            //拿最后一张
            Bitmap bitmap = getBitmapCache(timePoints.get(timePoints.size() - 1));
            if (null != bitmap) {
                return bitmap;
            }
            //如果没有，从前往后找
            for (int i = 0; i < timePoints.size(); i++) {
                // Same key formula as the fallback scan in drawImages.
                Integer cacheKey = timeScale * i / 1000 * 1000 + 100;
                Bitmap temp = getBitmapCache(cacheKey);
                if (null != temp) {
                    return temp;
                }
            }
        }
        return placeholderBitmap;
    }

    public ArrayList<KeyframeInfo> getKeyframeInfos() {
        return keyframeInfos;
    }

    public boolean isIsEnding() {
        return ending;
    }

    /**
     * The second flag is selectedAlt, which lets the duration show on an ending clip.
     */
    public void setSelect(boolean selected, boolean selected1) {
        this.selected = selected;
        selectedAlt = selected1;
        invalidate();
    }

    /**
     * An image loads its single frame; a negative time loads only the frame at the trim end;
     * otherwise every step-th point around the current one is loaded within the trim range padded
     * by two points.
     */
    public void startLoadPicture(int time, int offset, int priority) {
        loadOffset = offset;
        shortClip = mediaObject.getDuration() < 600;
        if (TimeUtils.isImage(mediaObject)) {
            Logger.log("download isImage " + String.valueOf(timePoints.get(0)) + loadOffset);
            loadThumb(timePoints.get(0), priority);
            return;
        }
        //裁剪起止位置对应的图片序号
        int startIndex = (TimeUtils.toMillis(scene.getAllMedia().get(0).getTrimStart()) - 100) / 1000;
        int endIndex = (TimeUtils.toMillis(scene.getAllMedia().get(0).getTrimEnd()) - 100) / 1000;
        // A negative time requests only the trim-end frame, or the last point when that index is
        // past the list.
        if (time < 0) {
            //只加载结尾的一张
            if (endIndex >= 0) {
                if (endIndex < timePoints.size()) {
                    loadThumb(timePoints.get(endIndex), priority);
                } else if (timePoints.size() > 0) {
                    loadThumb(timePoints.get(timePoints.size() - 1), priority);
                }
            }
            return;
        }
        // At speed 2.5 every second point is loaded and range is NAIL_NUM × 2; speeds below 1 load
        // every point.
        int step = (int) Math.max(1.0f, mediaObject.getSpeed());
        int range = NAIL_NUM * step;
        // For example, time 4000 ms, speed 2 and startIndex 2 give current 10; with range 12,
        // index becomes max(0, 10 - 12, 2 - 2) = 0.
        int current = startIndex + (int) (time * mediaObject.getSpeed() / 1000.0f);
        int index = Math.max(Math.max(startIndex - 2, current - range), 0);
        endIndex += 2;
        int end = Math.max(Math.min(endIndex, current + range), 0);
        for (; index < timePoints.size() && index < end; index += step) {
            Integer point = timePoints.get(index);
            ThumbInfo cacheInfo = EditorSession.getInstance().getThumbInfo(getCacheKey(point));
            // A point is loaded when it has no entry, or when its entry holds no live bitmap and
            // is not loading.
            if (cacheInfo == null || (cacheInfo.getBmp() == null || cacheInfo.getBmp().isRecycled()) && !cacheInfo.isIsloading()) {
                loadThumb(point, priority);
            }
        }
    }

    /**
     * Always returns true; the session keeps the bitmap under the memoized key.
     */
    private boolean cacheBitmap(Integer indexKey, Bitmap bitmap) {
        EditorSession.getInstance().putBitmap(getCacheKey(indexKey), bitmap);
        return true;
    }

    private Bitmap getBitmapCache(Integer key) {
        return EditorSession.getInstance().getBitmap(getCacheKey(key));
    }

    private Bitmap getBitmapByKey(String key) {
        return EditorSession.getInstance().getBitmap(key);
    }

    private boolean isAiCorp;

    /**
     * Uses Config.itemWidth pixels per Config.itemTime rather than the current timeScale; with
     * 1000 ms per 120 px, 2500 ms maps to 300 px.
     */
    private int timeToPixel(int offset) {
        return (int) ((offset * 1.0f / TimeUtils.toMillis(Config.itemTime) * Config.itemWidth));
    }

    private boolean exMode;
    private boolean fromBatch;

    /**
     * Scales the value by the ratio of the unsped duration to the duration, then floors it.
     */
    private int timeToIndex(int time) {
        return (int) Math.floor(time * mediaObject.getDurationNoneSpeed() / mediaObject.getDuration());
    }

    // 文本距离，如果多个文本也会产生这么大的距离
    public static int TEXT_DISTANCE = 20;


    /**
     * Memo from time point to its MD5 cache key, so each digest is computed once per clip.
     */
    private final Hashtable<Integer, String> keyCache = new Hashtable<>();

    //缓存键由媒体路径和时间点生成
    private String getCacheKey(final int index) {
        // Keys are built from the media path plus the time point, so a different clip never shares
        // an entry.
        String key = keyCache.get(index);
        if (TextUtils.isEmpty(key)) {
            key = MD5.getMD5(mediaObject.getMediaPath() + index);
            keyCache.put(index, key);
        }
        return key;
    }

    /**
     * Reads sizes from Config, scales the placeholder, builds paints, 32 by 32 icons and keyframe
     * bitmaps; both constructors call it before any scene is set.
     */
    private void init(Context context) {
        TEXT_DISTANCE = DensityUtils.dp2px(9);
        screenWidth = CoreUtils.getMetrics().widthPixels;
        this.context = context;
        timeScale = TimeUtils.toMillis(Config.itemTime);
        itemWidth = thumbWidth = Config.itemWidth;
        itemHeightDefault = itemHeight = Config.itemHeight;
        drawRect.set(0, 0, 0, itemHeight);

        // Half a screen of thumbnails plus two; 1080 / 120 / 2 + 2 = 6.
        NAIL_NUM = CoreUtils.getMetrics().widthPixels / itemWidth / 2 + 2;

        Bitmap placeholder = BitmapFactory.decodeResource(getResources(), R.drawable.placeholder);
        // One factor for both axes keeps the placeholder's aspect ratio while matching thumbWidth.
        float scale = thumbWidth * 1.0f / placeholder.getWidth();
        Matrix matrix = new Matrix();
        matrix.postScale(scale, scale); //长和宽放大缩小的比例
        placeholderBitmap = Bitmap.createBitmap(placeholder, 0, 0, placeholder.getWidth(), placeholder.getHeight(), matrix, false);
        if (!placeholder.isRecycled()) {
            placeholder.recycle();
        }

        bitmapPaint = new Paint();
        bitmapPaint.setAntiAlias(true);
        bitmapPaint.setStyle(Paint.Style.FILL_AND_STROKE);

        timePaint = new Paint();
        timePaint.setAntiAlias(true);
        timePaint.setStyle(Paint.Style.FILL);
        timePaint.setTextSize(CoreUtils.dip2px(this.context, 10));
        timePaint.setTextAlign(Paint.Align.CENTER);
        timePaint.setColor(Color.WHITE);

        blackTextPaint = new Paint();
        blackTextPaint.setAntiAlias(true);
        blackTextPaint.setStyle(Paint.Style.FILL);
        blackTextPaint.setTextSize(CoreUtils.dip2px(this.context, 10));
        blackTextPaint.setTextAlign(Paint.Align.CENTER);
        blackTextPaint.setColor(Color.BLACK);

        highlightPaint = new Paint();
        highlightPaint.setAntiAlias(true);
        highlightPaint.setStyle(Paint.Style.FILL);
        highlightPaint.setColor(ContextCompat.getColor(this.context, R.color.c5));

        indexPaint = new Paint();
        indexPaint.setAntiAlias(true);
        indexPaint.setStyle(Paint.Style.FILL);
        indexPaint.setTextSize(CoreUtils.dip2px(this.context, 14));
        indexPaint.setTextAlign(Paint.Align.CENTER);
        indexPaint.setColor(ContextCompat.getColor(getContext(), R.color.t2));

        endingPaint = new Paint();
        endingPaint.setAntiAlias(true);
        endingPaint.setTextSize(CoreUtils.dip2px(this.context, 8));
        endingPaint.setTextAlign(Paint.Align.CENTER);
        endingPaint.setColor(Color.WHITE);

        backgroundPaint = new Paint();
        backgroundPaint.setAntiAlias(true);
        backgroundPaint.setStyle(Paint.Style.FILL);
        backgroundPaint.setColor(ContextCompat.getColor(this.context, R.color.bg_audio));

        soundIcon = BitmapFileUtils.drawableToBitmap(DrawableTintUtil.getTintDrawable(getContext(), R.drawable.svg_turn_on_sound, R.color.white));
        soundIcon = PictureUtils.resizeBitmap(soundIcon, 32, 32);
        soundRect = new RectF();
        soundBgRect = new RectF();

        speedIcon = BitmapFileUtils.drawableToBitmap(DrawableTintUtil.getTintDrawable(getContext(), R.drawable.svg_speed_1, R.color.white));
        speedIcon = PictureUtils.resizeBitmap(speedIcon, 32, 32);
        speedRect = new RectF();
        speedBgRect = new RectF();

        freezeIcon = BitmapFileUtils.drawableToBitmap(DrawableTintUtil.getTintDrawable(getContext(), R.drawable.svg_freeze_1, R.color.vip_color2));
        freezeIcon = PictureUtils.resizeBitmap(freezeIcon, 32, 32);
        freezeRect = new RectF();
        freezeBgRect = new RectF();

        vipIcon = BitmapFileUtils.drawableToBitmap(DrawableTintUtil.getTintDrawable(getContext(), R.drawable.svg_vip_2, R.color.vip_color2));
        vipIcon = PictureUtils.resizeBitmap(vipIcon, 32, 32);
        vipRect = new RectF();
        vipBgRect = new RectF();

        keyframeSelectedBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_keyframe2);
        keyframeBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_keyframe1);

        // Half sizes of the selected keyframe bitmap also place the normal one, so both bitmaps
        // are drawn in the same rect.
        keyframeHalfWidth = keyframeSelectedBitmap.getWidth() / 2;
        keyframeHalfHeight = keyframeSelectedBitmap.getHeight() / 2;
    }

    /**
     * init runs after super so that getResources and the context are available.
     */
    public ThumbNailLineItem(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ThumbNailLineItem(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private DecimalFormat timeFormat = new DecimalFormat("0.0");

    private Bitmap soundIcon;
    private RectF soundRect;
    private RectF soundBgRect;

    private Bitmap speedIcon;
    private RectF speedRect;
    private RectF speedBgRect;

    private Bitmap freezeIcon;
    private RectF freezeRect;
    private RectF freezeBgRect;

    private Bitmap vipIcon;
    private RectF vipRect;
    private RectF vipBgRect;

    /**
     * True when the media tag is a VideoOb with a deletion type above 0; this hides thumbnails and
     * labels and sets the width to 0.
     */
    private boolean isDeletionActive() {
        return null != mediaObject.getTag() && mediaObject.getTag() instanceof com.pelvovik.model.VideoOb && ((com.pelvovik.model.VideoOb) mediaObject.getTag()).getActiveDeletionType() > 0;
    }

}
