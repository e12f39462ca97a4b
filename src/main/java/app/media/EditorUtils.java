/*
 * Static helpers for a media editor, mostly geometry on rects stored as 0..1 fractions of the
 * canvas. When the canvas aspect ratio changes, applyCanvasRatio walks the EditDataHandler's
 * collages, watermark, mosaics, captions, stickers and graffiti. It remaps each rect through
 * scaleRectToPreview, which builds two 640-long-edge canvases with setCanvasRect and hands them to
 * fixPreviewRect. The rest covers image downscaling to maxSize, flip toggling, angle rounding,
 * time unit conversion, seek bar touch forwarding, MediaStore insertion, quad hit tests and VIP
 * feature ordering. The only shared state is the static maxSize and formatBuilder fields, and
 * downscaleImage is synchronized on the class.
 */
package app.media;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;

import androidx.annotation.NonNull;

import com.cylerix.R;
import com.cylerix.core.VirtualVideo;
import com.cylerix.core.VirtualVideoView;
import com.cylerix.core.base.lib.utils.CoreUtils;
import com.cylerix.core.models.annotation.AnimationObject;
import com.cylerix.core.models.media.CaptionLiteObject;
import com.cylerix.core.models.media.MediaObject;
import com.cylerix.core.models.type.FlipType;
import com.cylerix.core.models.type.MediaType;
import com.cylerix.core.parser.CaptionStyleUtils;
import com.cylerix.core.parser.StickerParserUtils;
import com.cylerix.core.parser.models.CaptionStyleInfo;
import com.cylerix.core.utils.MiscUtils;
import com.cylerix.model.CollageInfo;
import com.cylerix.model.GraffitiInfo;
import com.cylerix.model.MOInfo;
import com.cylerix.model.MediaAnimParam;
import com.cylerix.model.StickerInfo;
import com.cylerix.model.StickerMode;
import com.cylerix.model.VipUseTypeInfo;
import com.cylerix.model.WordInfo;
import com.cylerix.utils.GiphyParserUtils;
import com.cylerix.utils.cache.CacheManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Formatter;
import java.util.List;
import java.util.Locale;

import app.permission.ImageSaver;
import app.permission.ToastUtil;
import app.share.ShareUtils;
import app.editor.controller.EditDataHandler;
import app.editor.host.OnCompleteListener;
import app.sticker.CaptionStyleManager;
import app.sticker.StickerManager;
import app.editor.log.FileUtils2;
import app.editor.log.UiLogger;

public class EditorUtils {
   /**
    * Longest allowed edge for still images in downscaleImage: 1920 px above API 26, otherwise 1080
    * px.
    */
   public static final int maxSize = Build.VERSION.SDK_INT > 26?1920:1080;
   /**
    * One builder shared by every caller of this class; the Formatter created in the static block
    * writes into it.
    */
   public static final StringBuilder formatBuilder = new StringBuilder();

   static {
      // binds a Formatter to the shared builder; the instance itself is not kept
      new Formatter(formatBuilder, Locale.getDefault());
   }

   /**
    * Runs synchronously and calls listener.onComplete() only after every item has been updated.
    * Collages, the watermark and graffiti change only when the aspect really changes. Mosaics,
    * caption animations and stickers are remapped every time; with equal aspects the two canvases
    * match, so only fixPreviewRect's keep-inside clamp can move them.
    */
   public static void applyCanvasRatio(int oldWidth, int oldHeight, int newWidth, int newHeight, EditDataHandler handler, OnCompleteListener listener, int previewWidth, int previewHeight, VirtualVideo video, VirtualVideoView videoView) {
      // Float division; the added 0.0F does not change the value.
      float newAspect = (float)newWidth / ((float)newHeight + 0.0F);
      float oldAspect = (float)oldWidth / ((float)oldHeight + 0.0F);
      ArrayList<CollageInfo> collages = handler.getCollages();
      if(oldAspect != newAspect && collages != null) {
         int size = collages.size();

         for(int i = 0; i < size; ++i) {
            CollageInfo collage = collages.get(i);
            // fixPreviewRect scales the rect it is given in place, so each call gets a fresh RectF
            // and the stored rect is replaced only through setShowRect.
            RectF rect = scaleRectToPreview(oldAspect, newAspect, new RectF(collage.getMediaObject().getShowRectCopy()));
            collage.getMediaObject().setShowRect(rect);
         }

         CollageInfo watermark = handler.getWatermarkInfo();
         if(watermark != null) {
            RectF rect = scaleRectToPreview(oldAspect, newAspect, new RectF(watermark.getMediaObject().getShowRectCopy()));
            watermark.getMediaObject().setShowRect(rect);
            // The watermark object, when present, gets the same rect so both views of the
            // watermark stay aligned.
            if(watermark.getWatermarkObject() != null) {
               watermark.getWatermarkObject().setShowRectF(rect);
            }
         }
      }

      ArrayList<MOInfo> mosaics = handler.getMosaics();
      if(mosaics != null) {
         for(MOInfo mosaic : mosaics) {
            mosaic.setShowRectF(scaleRectToPreview(oldAspect, newAspect, new RectF(mosaic.getShowRectF())));
         }
      }

      // The design size goes to the three parsers before the caption styles, captions and sticker
      // parsers below are reloaded or resized against it.
      GiphyParserUtils.setDesignSize((double)previewWidth, (double)previewHeight);
      CaptionStyleUtils.setDesignSize((double)previewWidth, (double)previewHeight);
      StickerParserUtils.setDesignSize((double)previewWidth, (double)previewHeight);
      saveCaptionStyles(CaptionStyleManager.getInstance().getCachedStyles());
      saveCaptionStyles(CaptionStyleManager.getInstance().getCustomStyles());
      ArrayList<WordInfo> words = handler.getWords();
      // words is used without a null check, so the handler must return a list here, possibly
      // empty.
      int wordCount = words.size();

      for(int i = 0; i < wordCount; ++i) {
         WordInfo word = words.get(i);
         // The caption itself is resized to the preview's pixel size, while its animation keyframe
         // rects go through the aspect-ratio mapping below.
         word.getCaptionObject().resize(previewWidth, previewHeight);
         List<AnimationObject> animations = word.getCaptionObject().getAnimationObjectList();
         if(animations != null && animations.size() > 0) {
            for(int j = 0; j < animations.size(); ++j) {
               AnimationObject animation = animations.get(j);
               animation.setRectPosition(scaleRectToPreview(oldAspect, newAspect, new RectF(animation.getRectPosition())));
            }
         }
      }

      // The draft caption only gets the pixel resize; its animations are not remapped here.
      if(handler.getWordDraft() != null) {
         handler.getWordDraft().getCaptionObject().resize(previewWidth, previewHeight);
      }

      ArrayList<StickerMode> stickerModes = StickerManager.getInstance().getStickers();
      // An empty sticker list triggers a refresh before the parsers are reloaded for both the
      // database list and the current list.
      if(stickerModes == null || stickerModes.size() == 0) {
         StickerManager.getInstance().refreshStickers(true);
      }

      loadStickerParsers(StickerManager.getInstance().getDbStickers());
      loadStickerParsers(StickerManager.getInstance().getStickers());

      for(StickerInfo sticker : handler.getStickers()) {
         RectF rect = scaleRectToPreview(oldAspect, newAspect, new RectF(sticker.getLiteObject().getShowRect()));
         sticker.getLiteObject().setShowRect(rect);
         List<AnimationObject> animations = sticker.getLiteObject().getAnimations();
         if(animations != null && animations.size() > 0) {
            for(int j = 0; j < animations.size(); ++j) {
               AnimationObject animation = animations.get(j);
               animation.setRectPosition(scaleRectToPreview(oldAspect, newAspect, new RectF(animation.getRectPosition())));
            }
         }
      }

      // Each graffiti layer is refit to the largest centred rect of its own aspect that fits the
      // new canvas. Example: a 1000x500 layer (ratio 2) on a square canvas gives scale 0.5 and
      // rect (0, 0.25, 1, 0.75).
      ArrayList<GraffitiInfo> graffitiList = handler.getTrimmedGraffiti();
      if(oldAspect != newAspect && graffitiList != null) {
         for(GraffitiInfo graffiti : graffitiList) {
            CaptionLiteObject liteObject = graffiti.getLiteObject();
            float ratio = (float)liteObject.getWidth() * 1.0F / (float)liteObject.getHeight();
            RectF rect;
            if(ratio > newAspect) {
               float scale = newAspect / ratio;
               rect = new RectF(0.0F, (1.0F - scale) / 2.0F, 1.0F, (1.0F + scale) / 2.0F);
            } else {
               float scale = ratio / newAspect;
               rect = new RectF((1.0F - scale) / 2.0F, 0.0F, (1.0F + scale) / 2.0F, 1.0F);
            }

            liteObject.setShowRect(rect);
         }
      }

      if(listener != null) {
         listener.onComplete();
      }

   }

   public static boolean isCoreAvailable() {
      return ShareUtils.isAvailable();
   }

   /**
    * A null or empty list is a no-op and null entries are skipped. A style is reloaded from its
    * fontFamily path only when that path is non-empty, exists on disk and the style's bold flag is
    * set.
    */
   public static void saveCaptionStyles(ArrayList<CaptionStyleInfo> styles) {
      if(styles != null && styles.size() > 0) {
         for(CaptionStyleInfo style : styles) {
            if(style == null) {
               continue;
            }

            String path = style.fontFamily;
            if(!TextUtils.isEmpty(path) && MediaFileUtils.exists(path) && style.bold) {
               CaptionStyleUtils.loadFromDir(new File(style.fontFamily), style);
            }
         }
      }
   }

   /**
    * Replaces the parser info of each non-null mode that is marked downloaded and whose local path
    * is non-empty and exists; all other modes keep what they had.
    */
   public static void loadStickerParsers(ArrayList<StickerMode> modes) {
      if(modes != null && modes.size() > 0) {
         for(StickerMode mode : modes) {
            if(mode == null) {
               continue;
            }

            String localPath = mode.mLocalPath;
            if(!TextUtils.isEmpty(localPath) && MediaFileUtils.exists(localPath) && mode.isDownloaded) {
               mode.setStickerParserInfo(StickerParserUtils.loadFromDir(new File(mode.mLocalPath)));
            }
         }
      }
   }

   // Re-encodes still images larger than maxSize into a scaled copy; returns the original otherwise.
   public static synchronized MediaObject downscaleImage(MediaObject media, Context context) {
      // Non-images and files whose extension is gif keep the original object.
      if(isStaticImage(media)) {
         if(media.getWidth() > maxSize || media.getHeight() > maxSize) {
            Bitmap bitmap = null;

            try {
               // A failed load leaves bitmap null, which falls through to returning the original
               // media.
               bitmap = MiscUtils.loadScaledBitmap(media, maxSize, context);
            } catch (Exception e) {
               e.printStackTrace();
            }

            if(bitmap != null && !bitmap.isRecycled()) {
               // The output format follows the source path suffix, PNG or not, and the temp file
               // name is derived from the bitmap's hash code.
               boolean png = media.getMediaPath().toLowerCase().endsWith("png");
               String path = PathUtils.getTempImagePath(bitmap.hashCode(), png);

               try {
                  // A failed save is only logged; a MediaObject for the path is still attempted,
                  // and if its constructor throws the original media is returned.
                  ImageSaver.saveBitmap(bitmap, path, png);
               } catch (Exception e) {
                  e.printStackTrace();
               }

               // The bitmap is recycled right after saving because only the written file is used
               // from here on.
               bitmap.recycle();

               try {
                  return new MediaObject(path, MediaType.MEDIA_IMAGE_TYPE);
               } catch (Exception e) {
                  e.printStackTrace();
                  return media;
               }
            }
         }
      }

      return media;
   }

   // Forwards touches within 500px above or below the bar to it, clamped to its width and centred vertically.
   public static Boolean dispatchSeekBarTouch(SeekBar bar, MotionEvent event) {
      Rect hitRect = new Rect();
      bar.getHitRect(hitRect);
      // Returns null rather than false when the touch falls outside the 500 px band, so callers
      // can tell "not for the bar" apart from "bar did not handle it".
      if(event.getY() >= (float)(hitRect.top - 500) && event.getY() <= (float)(hitRect.bottom + 500)) {
         // getHitRect is in the parent's coordinates, so centerY is the bar's vertical middle in
         // those coordinates.
         float centerY = (float)(hitRect.top + hitRect.height() / 2);
         float x = event.getX();
         float clampedX;
         if(x < 0.0F) {
            clampedX = 0.0F;
         } else {
            clampedX = x;
            if(x > (float)hitRect.width()) {
               clampedX = (float)hitRect.width();
            }
         }

         // The copy keeps the original times and action; obtain() takes it from the event pool,
         // which is why it is recycled after dispatch.
         MotionEvent forwarded = MotionEvent.obtain(event.getDownTime(), event.getEventTime(), event.getAction(), clampedX, centerY, event.getMetaState());
         boolean handled = bar.onTouchEvent(forwarded);
         forwarded.recycle();
         return Boolean.valueOf(handled);
      } else {
         return null;
      }
   }

   public static void updateThumbRect(MediaObject media, float aspect) {
      // The aspect source is the clip rect when one is set and non-empty, otherwise the media's
      // full width and height.
      RectF clipRect = media.getClipRect();
      float ratio;
      if(clipRect != null && !clipRect.isEmpty()) {
         ratio = clipRect.width() / clipRect.height();
      } else {
         ratio = (float)media.getWidth() / ((float)media.getHeight() + 0.0F);
      }

      // The reference box is 1000 wide and 1000/aspect high. Example: aspect 16/9 gives a height
      // of 562 after truncation, and MiscUtils.fitInsideRectF fills showRect for that box.
      int height = (int)(1000.0F / aspect);
      RectF showRect = new RectF();
      MiscUtils.fitInsideRectF(ratio, 1000, height, showRect);
      media.setShowRect(showRect);
   }

   /**
    * Takes a rect given as fractions of a from-canvas and returns a rect as fractions of a
    * to-canvas. It keeps the fractional centre and the pixel size. Example: from 640x360 to
    * 360x640, rect (0.25,0.25,0.75,0.75) is 320x180 px, centred at (180,320), giving
    * (20,230,340,410), or about (0.056,0.359,0.944,0.641). The input rect is modified.
    */
   public static RectF fixPreviewRect(float fromWidth, float fromHeight, float toWidth, float toHeight, RectF rect, boolean keepInside) {
      // The centre is read before the rect is scaled, because the fractional centre is what
      // carries over to the new canvas.
      float centerX = rect.centerX();
      float centerY = rect.centerY();
      rect.left *= fromWidth;
      rect.top *= fromHeight;
      rect.right *= fromWidth;
      rect.bottom *= fromHeight;
      centerX *= toWidth;
      centerY *= toHeight;
      RectF result = new RectF(centerX, centerY, centerX, centerY);
      result.inset(-(rect.width() / 2.0F), -(rect.height() / 2.0F));
      // The right and bottom checks run after the left and top ones. A rect wider or taller than
      // the target ends up flush with the right or bottom edge and hangs past the left or top.
      if(keepInside) {
         if(result.left < 0.0F) {
            result.offset(-result.left, 0.0F);
         }

         if(result.top < 0.0F) {
            result.offset(0.0F, -result.top);
         }

         if(result.right > toWidth) {
            result.offset(toWidth - result.right, 0.0F);
         }

         if(result.bottom > toHeight) {
            result.offset(0.0F, toHeight - result.bottom);
         }
      }

      // Logs the resulting pixel size through UiLogger.logError on every call.
      StringBuilder message = new StringBuilder();
      message.append("fixPreviewRect ");
      message.append(result.width());
      message.append(" ");
      message.append(result.height());
      UiLogger.logError(message.toString());
      // Converts back from target pixels to 0..1 fractions of the target canvas.
      result.left /= toWidth;
      result.top /= toHeight;
      result.right /= toWidth;
      result.bottom /= toHeight;
      return result;
   }

   /**
    * Both aspects become concrete canvases with a 640 px long side. Example: 16/9 and 9/16 give
    * 640x360 and 360x640 for fixPreviewRect.
    */
   public static RectF scaleRectToPreview(float fromAspect, float toAspect, RectF rect) {
      RectF fromCanvas = new RectF();
      RectF toCanvas = new RectF();
      setCanvasRect(fromAspect, fromCanvas);
      setCanvasRect(toAspect, toCanvas);
      return fixPreviewRect(fromCanvas.width(), fromCanvas.height(), toCanvas.width(), toCanvas.height(), rect, true);
   }

   public static void setCanvasRect(float aspect, RectF out) {
      // The long side is fixed at 640; the short side is 640 divided or multiplied by the aspect.
      // Example: aspect 0.5 gives 320x640.
      if(aspect > 1.0F) {
         out.set(0.0F, 0.0F, 640.0F, 640.0F / aspect);
      } else if(aspect < 1.0F) {
         out.set(0.0F, 0.0F, 640.0F * aspect, 640.0F);
      } else {
         out.set(0.0F, 0.0F, 640.0F, 640.0F);
      }

   }

   public static String saveWatermarkThumb(@NonNull Context context, @NonNull MediaObject media) {
      // The path is returned whether or not anything was written; non-image media and failed loads
      // leave no new file there.
      String path = PathUtils.getTempFilePath("watermark_thumb", "png");
      Bitmap bitmap = null;
      if(media.getMediaType() == MediaType.MEDIA_IMAGE_TYPE) {
         bitmap = MiscUtils.loadTransformedBitmap(media);
         if(bitmap != null) {
            ImageSaver.saveBitmap(bitmap, path, true);
         }
      }

      if(bitmap != null) {
         bitmap.recycle();
      }

      return path;
   }

   // isUpright() selects which flip axis is toggled.
   public static FlipType toggleFlipVertical(MediaObject media) {
      FlipType current = media.getFlipType();
      // The default VH covers the case where only the other axis is flipped, so toggling this axis
      // adds it. Upright: VH to H, H to VH, V to NONE, anything else to V. Not upright: VH to V, V
      // to VH, H to NONE, anything else to H.
      FlipType result = FlipType.FLIP_TYPE_VERTICAL_HORIZONTAL;
      if(media.isUpright()) {
         if(current == FlipType.FLIP_TYPE_VERTICAL_HORIZONTAL) {
            result = FlipType.FLIP_TYPE_HORIZONTAL;
         } else if(current != FlipType.FLIP_TYPE_HORIZONTAL) {
            result = FlipType.FLIP_TYPE_VERTICAL;
            if(current == FlipType.FLIP_TYPE_VERTICAL) {
               result = FlipType.FLIP_TYPE_NONE;
            }
         }
      } else if(current == FlipType.FLIP_TYPE_VERTICAL_HORIZONTAL) {
         result = FlipType.FLIP_TYPE_VERTICAL;
      } else if(current != FlipType.FLIP_TYPE_VERTICAL) {
         result = FlipType.FLIP_TYPE_HORIZONTAL;
         if(current == FlipType.FLIP_TYPE_HORIZONTAL) {
            result = FlipType.FLIP_TYPE_NONE;
         }
      }

      return result;
   }

   /**
    * Mirror of toggleFlipVertical with the axes swapped. Upright: VH to V, V to VH, H to NONE,
    * anything else to H. Not upright: VH to H, H to VH, V to NONE, anything else to V.
    */
   public static FlipType toggleFlipHorizontal(MediaObject media) {
      FlipType current = media.getFlipType();
      FlipType result = FlipType.FLIP_TYPE_VERTICAL_HORIZONTAL;
      if(media.isUpright()) {
         if(current == FlipType.FLIP_TYPE_VERTICAL_HORIZONTAL) {
            result = FlipType.FLIP_TYPE_VERTICAL;
         } else if(current != FlipType.FLIP_TYPE_VERTICAL) {
            result = FlipType.FLIP_TYPE_HORIZONTAL;
            if(current == FlipType.FLIP_TYPE_HORIZONTAL) {
               result = FlipType.FLIP_TYPE_NONE;
            }
         }
      } else if(current == FlipType.FLIP_TYPE_VERTICAL_HORIZONTAL) {
         result = FlipType.FLIP_TYPE_HORIZONTAL;
      } else if(current != FlipType.FLIP_TYPE_HORIZONTAL) {
         result = FlipType.FLIP_TYPE_VERTICAL;
         if(current == FlipType.FLIP_TYPE_VERTICAL) {
            result = FlipType.FLIP_TYPE_NONE;
         }
      }

      return result;
   }

   public static int roundToRightAngle(int angle) {
      // Integer division truncates toward zero. 136 gives base 90 and rest 46, so 180; 135 stays
      // 90 because exactly 45 rounds down. Negative rests are never above 45, so -136 becomes -90.
      int base = angle / 90 * 90;
      int rest = angle - base;
      int step;
      if(rest > 45) {
         step = 1;
      } else {
         step = 0;
      }

      return base + step * 90;
   }

   public static int millisSuffix() {
      // Keeps the last six decimal digits of the clock, a value from 0 to 999999 that repeats
      // every 1000 seconds.
      String time = String.valueOf(System.currentTimeMillis());
      int length = time.length();
      return Integer.parseInt(time.substring(length - 6, length));
   }

   public static int millisSuffixCopy() {
      String time = String.valueOf(System.currentTimeMillis());
      int length = time.length();
      return Integer.parseInt(time.substring(length - 6, length));
   }

   public static int nanoTimeSuffix() {
      // Same six-digit suffix taken from System.nanoTime(), which counts from an arbitrary origin
      // rather than wall-clock time.
      String time = String.valueOf(System.nanoTime());
      int length = time.length();
      return Integer.parseInt(time.substring(length - 6, length));
   }

   // Spacing so that the last visible item is cut off by 40%-60% of its width.
   public static int calcColumnWidth(int itemWidth) {
      int screenWidth = CoreUtils.getDisplayMetrics2().widthPixels;

      // Trace: screen 1080, item 300. Counts 2 and 3 do not overflow; count 4 overflows by 120, a
      // partial of 0.4. space = (1080 - 600) - 300*0.6 = 300, and 300/3 gives 100. If no count
      // below 100 overflows, for example itemWidth 0, the result is 0.
      for(int count = 2; count < 100; ++count) {
         int overflow = count * itemWidth - screenWidth;
         if(overflow > 0) {
            float width = (float)itemWidth;
            float partial = (float)overflow * 1.0F / width;
            if(partial <= 0.4F) {
               partial = 0.4F;
            } else if(partial >= 0.6F) {
               partial = 0.6F;
            }

            float space = (float)(screenWidth - itemWidth * (count - 2)) - width * (1.0F - partial);
            return (int)(space / (float)(count - 1));
         }
      }

      return 0;
   }

   public static void clearMediaCache(Context context, String path) {
      File directory;
      if(TextUtils.isEmpty(path)) {
         directory = null;
      } else {
         directory = new File(path);
      }

      // An empty path passes null to PathUtils.init; the other helpers are then initialised with
      // the same context in this order.
      PathUtils.init(context, directory == null ? null : directory.getPath());
      CoreUtils.init(context);
      CacheManager.init(context);
      AppContext.init(context);
   }

   public static void insertAudioMedia(Context context, String audioPath, String thumbPath, int duration, int width, int height) {
      // The app name from resources fills title, artist and artist_key. The row goes under
      // Music/extractMusic, and a scan broadcast for the file follows the insert.
      ContentValues values = new ContentValues();
      String appName = context.getString(R.string.igg_app_name_link);
      values.put("title", appName);
      values.put("mime_type", "audio/mp3");
      values.put("_data", audioPath);
      values.put("artist", appName);
      values.put("artist_key", appName);
      values.put("datetaken", String.valueOf(System.currentTimeMillis()));
      values.put("width", Integer.valueOf(width));
      values.put("height", Integer.valueOf(height));
      values.put("duration", Integer.valueOf(duration));
      values.put("relative_path", Environment.DIRECTORY_MUSIC + "/extractMusic");
      context.getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
      Intent intent = new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE");
      intent.setData(Uri.fromFile(new File(audioPath)));
      context.sendBroadcast(intent);
   }

   public static void insertVideoMedia(Context context, String videoPath, int duration, int width, int height) {
      // Same insert with no thumbnail.
      insertVideoWithThumb(context, videoPath, (String)null, duration, width, height);
   }

   public static void insertVideoWithThumb(Context context, String videoPath, String thumbPath, int duration, int width, int height) {
      ContentValues values = new ContentValues();
      String appName = context.getString(R.string.igg_app_name_link);
      values.put("title", appName);
      values.put("mime_type", "video/mp4");
      values.put("_data", videoPath);
      // A missing file returns before anything is inserted. Any exception while reading size or
      // name is only logged, and the row is inserted without those columns.
      try {
         File tmp = new File(videoPath);
         if (!tmp.exists()) {
            return;
         }
         values.put("_size", Long.valueOf(FileUtils2.getFileSize(tmp)));
         values.put("_display_name", tmp.getName());
      } catch (Exception e) {
         e.printStackTrace();
      }
      values.put("artist", appName);
      values.put("datetaken", String.valueOf(System.currentTimeMillis()));
      values.put("date_modified", String.valueOf(System.currentTimeMillis()));
      values.put("date_added", String.valueOf(System.currentTimeMillis()));
      values.put("description", appName);
      values.put("duration", Integer.valueOf(duration));
      values.put("width", Integer.valueOf(width));
      values.put("height", Integer.valueOf(height));
      // The thumbnail path is stored under mini_thumb_magic only when one is given.
      if (!TextUtils.isEmpty(thumbPath)) {
         values.put("mini_thumb_magic", thumbPath);
      }
      context.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
      // Also asks the media scanner to index the file as video/mp4, with no completion callback.
      MediaScannerConnection.scanFile(context, new String[]{videoPath}, new String[]{"video/mp4"}, null);
   }

   public static float millisToSeconds(int millis) {
      // Example: 1500 ms gives 1.5 s.
      return (float)millis / 1000.0F;
   }

   public static float longMillisToSeconds(long millis) {
      return (float)millis / 1000.0F;
   }

   public static int secondsToMillis(float seconds) {
      // The cast truncates toward zero, so 1.9999 s gives 1999 ms.
      return (int)(seconds * 1000.0F);
   }

   public static boolean isPointInQuad(List<PointF> points, float x, float y) {
      // Anything other than exactly four points, including null, is never a hit.
      if(points != null && points.size() == 4) {
         RectF bounds = new RectF();
         Path path = new Path();
         path.moveTo(points.get(0).x, points.get(0).y);
         path.lineTo(points.get(1).x, points.get(1).y);
         path.lineTo(points.get(2).x, points.get(2).y);
         path.lineTo(points.get(3).x, points.get(3).y);
         path.close();
         // The quad is filled as a polygon in list order, and the region is clipped to its bounds
         // truncated to ints. The tested point is also truncated to ints.
         path.computeBounds(bounds, true);
         Region region = new Region();
         region.setPath(path, new Region((int)bounds.left, (int)bounds.top, (int)bounds.right, (int)bounds.bottom));
         return region.contains((int)x, (int)y);
      } else {
         return false;
      }
   }

   public static boolean isStaticImage(MediaObject media) {
      String path = media.getMediaPath();
      boolean isStatic = false;
      if(media.getMediaType() == MediaType.MEDIA_IMAGE_TYPE) {
         // A path with no dot uses the whole path as the extension; only images can count as
         // static.
         String extension = path.substring(path.lastIndexOf(".") + 1);
         if(!"gif".equals(extension) && !"GIF".equals(extension) && !"Gif".equals(extension)) {
            isStatic = true;
         }
      }

      return isStatic;
   }

   public static void showMessage(Context context, int resId) {
      // Resolves the string resource and shows it through ToastUtil; the context is used only to
      // read the string.
      showToast(context, context.getString(resId));
   }

   public static void showToast(Context context, String message) {
      ToastUtil.showText(message);
   }

   // Assigns a display rank to each VIP feature code and orders by it.
   public static List<VipUseTypeInfo> buildVipUseTypes(List<Integer> codes) {
      List<VipUseTypeInfo> result = new ArrayList<>();

      for(Integer code : codes) {
         VipUseTypeInfo info = new VipUseTypeInfo();
         info.code = code;
         if(code == 1) {
            info.sort = 10;
         } else if(code == 11) {
            info.sort = 40;
         } else if(code == 31) {
            info.sort = 20;
         } else if(code == 30) {
            info.sort = 70;
         } else if(code == 78) {
            info.sort = 70;
         } else if(code == 77) {
            info.sort = 30;
         } else if(code == 8) {
            info.sort = 30;
         } else if(code == 6) {
            info.sort = 50;
         } else if(code == 7) {
            info.sort = 60;
         } else if(code == 1000) {
            info.sort = 90;
         } else if(code == 1001) {
            info.sort = 80;
         } else if(code == 60) {
            info.sort = 100;
         } else if(code == 103 || code == 101 || code == 102) {
            info.sort = 110;
         } else if(code == 67) {
            info.sort = 120;
         } else if(code == 10) {
            info.sort = 130;
         } else if(code == 37) {
            info.sort = 140;
         } else if(code == 79) {
            info.sort = 150;
         } else if(code == 80) {
            info.sort = 160;
         } else if(code == 81) {
            info.sort = 170;
         } else if(code == 82) {
            info.sort = 180;
         } else if(code == 84) {
            info.sort = 190;
         } else if(code == 12) {
            info.sort = 200;
         }

         result.add(info);
      }

      // Sorts ascending by sort value. Codes that share a value, such as 30 and 78 or 77 and 8,
      // keep no guaranteed relative order because the comparator never returns 0 for two non-null
      // items.
      if(result.size() >= 2) {
         Collections.sort(result, (first, second) -> {
            return first != null && second != null?(first.sort < second.sort?-1:1):0;
         });
      }

      return result;
   }

   public static void applyAnimation(Context context, MediaObject mediaObject, MediaAnimParam mediaAnimParam, float f) {
      int compare = f > 1.0f ? 1 : (f == 1.0f ? 0 : -1);
   }

   // Fits the target's show rect to the source's rotated frame, keeping the target's aspect ratio.
   public static void fitRotatedRect(MediaObject source, MediaObject target, float scale, float width, float height) {
      // A scale of -1 skips the update; otherwise scale is not used.
      if(source != null && target != null && scale != -1.0F) {
         float ratio = (float)target.getWidth() * 1.0F / (float)target.getHeight();
         Matrix matrix = new Matrix();
         // Brings the source angle into 0..359. Example: -90 gives 270.
         int angle = (source.getShowAngle() + 360) % 360;
         float[] mappedCorner = new float[2];
         float[] mappedOtherCorner = new float[2];
         float[] corner = new float[2];
         corner[0] = width / 2.0F;
         // Two half-size corners share y = height/2, and corner[1] is assigned inside the array
         // initializer. Each is rotated by -angle about the origin, and its doubled absolute
         // coordinates give the rotated frame's extents.
         float[] otherCorner = new float[]{-width / 2.0F, corner[1] = height / 2.0F};
         matrix.postRotate((float)(-angle), 0.0F, 0.0F);
         matrix.mapPoints(mappedCorner, corner);
         matrix.mapPoints(mappedOtherCorner, otherCorner);
         float fitWidth = Math.abs(mappedCorner[0] * 2.0F);
         float fitHeight = fitWidth / ratio;
         float spanY = Math.abs(mappedCorner[1] * 2.0F);
         float spanYWidth = spanY * ratio;
         float otherWidth = Math.abs(mappedOtherCorner[0] * 2.0F);
         float otherHeight = otherWidth / ratio;
         float otherSpanY = Math.abs(mappedOtherCorner[1] * 2.0F);
         float otherSpanYWidth = ratio * otherSpanY;
         // Each step keeps the larger fit of the target aspect. The final scales are the chosen
         // size over width and height, centred as a 0..1 rect. Example: at angle 0 with ratio
         // width/height, every candidate is width by height, giving rect (0,0,1,1).
         if(fitWidth < spanYWidth || fitHeight < spanY) {
            fitHeight = spanY;
            fitWidth = spanYWidth;
         }

         if(!(fitWidth < otherWidth) && !(fitHeight < otherHeight)) {
            otherWidth = fitWidth;
            otherHeight = fitHeight;
         }

         if(!(otherWidth < otherSpanYWidth) && !(otherHeight < otherSpanY)) {
            otherSpanYWidth = otherWidth;
            otherSpanY = otherHeight;
         }

         float scaleX = otherSpanYWidth / width;
         float scaleY = otherSpanY / height;
         target.setShowRect(new RectF((1.0F - scaleX) / 2.0F, (1.0F - scaleY) / 2.0F, (scaleX + 1.0F) / 2.0F, (scaleY + 1.0F) / 2.0F));
         target.setShowAngle(angle);
      }

   }

   public static <T extends View> T findView(View view, int id) {
      // The return type T is inferred from the caller, so no cast is needed at the call site.
      return view.findViewById(id);
   }
}
