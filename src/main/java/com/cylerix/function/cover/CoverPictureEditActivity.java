/*
 * Loads a picture at reduced size and lets the user crop, rotate, mirror, zoom, recolour the
 * background, and add doodles, subtitles and stickers, then exports the combined image. All edits
 * live in one CoverEditState, which is shared with the crop view and the overlay editor.
 * renderEditBitmap builds the output in layers: a background colour fill, the transformed photo,
 * and outside crop and doodle modes a doodle-and-subtitle layer and a sticker layer, before
 * cutting out the crop rect. Menu buttons arrive through the EditMenuListener callbacks. Export
 * re-decodes the file at full size on a worker thread and renders the same layers again before
 * saving.
 */
package com.cylerix.function.cover;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;

import com.cylerix.R;
import com.cylerix.common.base.ui.BaseActivity;
import com.cylerix.function.cover.model.CoverStickerInfo;
import com.cylerix.function.cover.model.CoverSubtitleInfo;
import com.cylerix.function.cover.model.DoodleInfo;
import com.cylerix.function.cover.photoview.PhotoView;
import com.cylerix.function.cover.view.CropView;
import com.cylerix.view.ColorDragView;
import com.cylerix.view.ColorPicker;

import java.util.ArrayList;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import app.ui.lifecycle.LifecycleListener;
import app.permission.ImageSaver;
import com.cylerix.core.utils.VirtualUtils;
import app.cover.edit.CoverEditState;
import app.cover.edit2.CoverOverlayEditor;
import app.core.cover.edit.photo.OnViewTapListener;
import app.media.DialogToastUtils;
import app.media.PathUtils;
import app.editor.log.UiLogger;

public class CoverPictureEditActivity extends BaseActivity<LifecycleListener> implements CoverEditMenuFragment.EditMenuListener {

    /**
     * Bounds passed to ImageSaver.decodeBitmap for the preview source. Export decodes the full
     * file instead, so the model size set in init comes from this reduced decode.
     */
    public static int maxDecodeWidth = 960;
    public static int maxDecodeHeight = 960;

    public CoverEditMenuFragment menuFragment;
    /**
     * Holds every edit parameter in coordinates normalised to the decoded preview size. The crop
     * view and the overlay editor read and change the same instance.
     */
    public CoverEditState dataModel;
    public CoverOverlayEditor menuPresenter;

    public LinearLayout rootLayout;
    public TextView exportButton;
    public PhotoView photoView;
    public CropView cropView;

    /**
     * The photo the layers are built from. It is replaced by the full-size decode during export.
     */
    public Bitmap sourceBitmap;
    /**
     * Despite the name, this caches the output of renderTransformedPhoto, not the doodles. It is
     * rebuilt only when null or recycled.
     */
    public Bitmap doodleBitmap;
    /**
     * Caches the layer from renderSubtitles, which holds both the doodle paths and the subtitle
     * text.
     */
    public Bitmap textBitmap;
    public Bitmap stickerBitmap;
    public ThreadPoolExecutor executor;

    public String picturePath;
    /**
     * Width-to-height ratio taken from the "ASP" extra. A value of 0 or less means no proportion
     * is forced on open.
     */
    public float aspectRatio = 0f;
    public boolean fromCover = false;
    /**
     * Size of the bitmap given to the crop view, used to map the crop frame back onto the photo.
     * Both stay 0 until showCropView runs.
     */
    public int cropWidth;
    public int cropHeight;
    // Tracks the crop proportion prompt when opened from a cover; -1 means no prompt pending
    public int cropPromptState = -1;

    /**
     * The context is cast to Activity, so a non-Activity context throws. The extra keys written
     * here must match the ones onCreate reads, and the result comes back through the caller's
     * onActivityResult under requestCode.
     */
    public static void startEditor(Context context, String picPath,
            float ratioLimit, String description, boolean fromCover,
            int requestCode) {
        Intent intent = new Intent(context, CoverPictureEditActivity.class);
        intent.putExtra("from_cover", fromCover);
        intent.putExtra("ASP", ratioLimit);
        intent.putExtra("title", description);
        intent.putExtra("picture_path", picPath);
        ((Activity) context).startActivityForResult(intent, requestCode);
        ((Activity) context).overridePendingTransition(R.anim.alpha_in, R.anim.alpha_out);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_picture);
        Intent intent = getIntent();
        picturePath = intent.getStringExtra("picture_path");

        // With no path there is nothing to decode, so the screen closes before any view or model
        // is set up.
        if (TextUtils.isEmpty(picturePath)) {
            finish();
            return;
        }

        getString(R.string.desc);
        intent.getStringExtra("title");
        aspectRatio = intent.getFloatExtra("ASP", 0f);
        fromCover = intent.getBooleanExtra("from_cover", false);
        // initViews must run first because init uses photoView, cropView and exportButton right
        // away.
        initViews();
        init();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Each release is null-checked because onCreate can finish early, before any of these
        // objects exist.
        if (executor != null) {
            executor.shutdown();
        }
        if (menuPresenter != null) {
            menuPresenter.releaseViews();
        }
        if (dataModel != null) {
            dataModel.release();
        }
        if (cropView != null) {
            cropView.release();
        }
    }

    public final void init() {
        dataModel = new CoverEditState();
        // The model size is taken from the reduced decode. Doodles, stickers and the crop rect are
        // all measured against it and later scaled by output width divided by this width.
        sourceBitmap = ImageSaver.decodeBitmap(picturePath, maxDecodeWidth, maxDecodeHeight);
        dataModel.setSize(sourceBitmap.getWidth(), sourceBitmap.getHeight());

        // The menu fragment must exist before refreshPreview, because renderEditBitmap asks it for
        // the current mode.
        initMenuFragment();
        refreshPreview();
        showPreviewMode();
        cropView.setDataModel(dataModel);

        //initialize menu presenter
        menuPresenter = new CoverOverlayEditor(this, rootLayout, dataModel);
        // Both finishing paths of the overlay editor return the screen to preview and redraw it.
        menuPresenter.setCallback(new CoverOverlayEditor.EditCallback() {
            @Override
            public void onCancelled() {
                resetViews();
            }

            @Override
            public void onConfirmed() {
                resetViews();
            }
        });

        // When opened from a cover with a ratio, the screen jumps straight into crop mode with the
        // widest crop rect of that ratio anchored at the top-left. For example, a 960x540 image
        // (ratio 1.778) with ratio 1 takes the first branch, giving a width fraction of 1/1.778 =
        // 0.5625 and a 540x540 crop. A 540x960 image takes the second branch, with a height
        // fraction of 0.5625.
        if (fromCover && aspectRatio > 0) {
            cropPromptState = 0;
            onCropMenu();
            // cancelCurrentEdit treats mode 1 as the state that recycles the photo layer and
            // returns to preview.
            menuFragment.setMode(1);
            RectF crop = null;
            if ((dataModel.getWidth() * 1f / dataModel.getHeight()) > aspectRatio) {
                crop = new RectF(0, 0, aspectRatio / (dataModel.getWidth() * 1f / dataModel.getHeight()), 1);
            } else {
                crop = new RectF(0, 0, 1, (dataModel.getWidth() * 1f / dataModel.getHeight()) / aspectRatio);
            }
            dataModel.setCropRect(crop);
            // onScale passes the same code after it installs a new crop rect.
            cropView.resetCropState(3);
        }
    }

    public final void initViews() {
        rootLayout = (LinearLayout) findView(R.id.root);
        exportButton = (TextView) findView(R.id.btnExport);
        // In crop mode the crop frame is written back into the model before leaving. No result is
        // set, so the caller receives RESULT_CANCELED.
        findView(R.id.btnClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (menuFragment.getMode() == R.id.rb_menu_crop) {
                    cropView.syncToModel();
                }
                if (doodleBitmap != null && !doodleBitmap.isRecycled()) {
                    doodleBitmap.recycle();
                    doodleBitmap = null;
                }

                finish();
            }
        });
        exportButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exportAndFinish();
            }
        });
        //photo view初始化
        photoView = (PhotoView) findView(R.id.show_image);
        photoView.setMinimumScale(0.5f);
        photoView.setOnViewTapListener(new OnViewTapListener() {
            @Override
            public void onViewTap(View view, float x, float y) {
            }
        });
        //截图view初始化
        cropView = (CropView) findView(R.id.cv_crop);
        cropView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        cropView.setListener(new CropView.CropListener() {
            @Override
            public void onCropTouched() {
                // See the cropPromptState field for how this step and onScale share the prompt
                // state.
                if (cropPromptState != -1 && cropPromptState != 1) {
                    if (cropPromptState == 2) {
                        cropPromptState = -1;
                    } else {
                        cropPromptState = 1;
                    }
                    CoverPictureEditActivity.this.showToast(CoverPictureEditActivity.this.getString(R.string.cover_prompt_proportion));
                }
            }
        });
        ((ColorDragView) findView(R.id.color_bg)).setColorChangedListener(new ColorPicker.IColorListener() {
            @Override
            public void getColor(int selectColor, int position) {
                // The model stores the picked colour, and code 4 tells the crop view to redraw
                // with it.
                dataModel.setBackgroundColor(selectColor);
                cropView.resetCropState(4);
            }
        });
    }

    public final void initMenuFragment() {

        // The same fragment instance is reused and placed into the container again on each call.
        if (menuFragment == null) {
            menuFragment = CoverEditMenuFragment.newInstance();
        }
        menuFragment.setListener(this);

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.menu_fragment, menuFragment);
        transaction.commit();
    }

    @Override
    public void onBackPressed() {
        // Mode 0 asks before discarding, and doodle mode hands control back to the overlay editor.
        // In every other mode the screen syncs the crop frame when in crop mode, drops the photo
        // layer, and closes without a result.
        int currentMode = menuFragment.getMode();
        if (currentMode == 0) {
            confirmDiscard();
        } else if (currentMode == R.id.rb_menu_doodle) {
            menuPresenter.finishEdit(false);
        } else if (currentMode == R.id.rb_menu_crop) {
            if (menuFragment.getMode() == R.id.rb_menu_crop) {
                cropView.syncToModel();
            }
            if (doodleBitmap != null && !doodleBitmap.isRecycled()) {
                doodleBitmap.recycle();
                doodleBitmap = null;
            }

            finish();
        } else {
            if (menuFragment.getMode() == R.id.rb_menu_crop) {
                cropView.syncToModel();
            }
            if (doodleBitmap != null && !doodleBitmap.isRecycled()) {
                doodleBitmap.recycle();
                doodleBitmap = null;
            }

            finish();
        }
    }

    /**
     * Shows the rendered preview and hides the crop view and both sub-menus.
     */
    public final void showPreviewMode() {
        exportButton.setVisibility(View.VISIBLE);
        photoView.setVisibility(View.VISIBLE);
        cropView.setVisibility(View.GONE);
        setViewVisible(R.id.rl_menu_crop, false);
        setViewVisible(R.id.rl_menu_doodle, false);
    }

    public final void resetViews() {
        showPreviewMode();
        // The mode is reset before redrawing because renderEditBitmap uses it to decide whether
        // the subtitle and sticker layers are drawn.
        menuFragment.resetMode();
        refreshPreview();
        photoView.setZoomable(true);
    }

    public final void refreshPreview() {
        // Rendering runs on the calling UI thread, so the progress dialog spans one synchronous
        // render.
        DialogToastUtils.showProgressWithMessage(this, getString(R.string.loading));
        renderEditBitmap(true);
        DialogToastUtils.dismissProgress();
    }

    /**
     * Composes the output at sourceBitmap size: a background fill, then the photo layer, then the
     * text and sticker layers unless in crop or doodle mode. It then keeps the crop rect, which
     * holds fractions of the width and height and is always taken from the top-left corner. For
     * example, a 960x540 image with crop (0,0,0.5625,1) gives 540x540. The (int) cast truncates.
     */
    public final Bitmap renderEditBitmap(boolean showImage) {

        if (sourceBitmap == null) {
            sourceBitmap = ImageSaver.decodeBitmap(picturePath, maxDecodeWidth, maxDecodeHeight);
        }

        Bitmap toRet = Bitmap.createBitmap(sourceBitmap.getWidth(), sourceBitmap.getHeight(), Bitmap.Config.ARGB_8888);
        toRet.eraseColor(dataModel.getBackgroundColor());
        Canvas canvas = new Canvas(toRet);
        // Adds anti-aliasing and bitmap filtering to every draw on this canvas.
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
        // The photo layer stays cached until something recycles or clears it, as the close paths,
        // exportAndFinish and cancelCurrentEdit do.
        if (doodleBitmap == null || doodleBitmap.isRecycled()) {
            doodleBitmap = renderTransformedPhoto(sourceBitmap);
        }
        canvas.drawBitmap(doodleBitmap, 0, 0, null);
        // In crop and doodle modes only the background and photo are drawn. The cached overlay
        // layers are left as they are for later renders.
        if (menuFragment.getMode() != R.id.rb_menu_crop && menuFragment.getMode() != R.id.rb_menu_doodle) {
            if (textBitmap == null || textBitmap.isRecycled()) {
                textBitmap = renderSubtitles(toRet.getWidth(), toRet.getHeight());
            }
            if (stickerBitmap == null || stickerBitmap.isRecycled()) {
                stickerBitmap = renderStickers(toRet.getWidth(), toRet.getHeight());
            }

            if (textBitmap != null) {
                canvas.drawBitmap(textBitmap, 0, 0, null);
            }
            if (stickerBitmap != null) {
                canvas.drawBitmap(stickerBitmap, 0, 0, null);
            }
        }
        RectF cropRect = dataModel.getCropRect();
        Bitmap result = Bitmap.createBitmap(toRet, 0, 0, (int) (toRet.getWidth() * cropRect.width()), (int) (toRet.getHeight() * cropRect.height()));
        // Export passes false, because it calls this method off the UI thread, where views must
        // not be touched.
        if (showImage) {
            photoView.setImageDrawable(new BitmapDrawable(getResources(), result));
        }
        return result;
    }

    /**
     * Returns null when there are neither doodles nor subtitles. Doodle paths are drawn at model
     * size, then scaled by width divided by model width, and subtitles are drawn on a separate
     * layer at output size. For example, a 960-wide model exported at 3840 gives a scale of 4 for
     * both path geometry and text size.
     */
    public final Bitmap renderSubtitles(int width, int height) {
        if (dataModel.getDoodles().size() <= 0 && dataModel.getSubtitles().size() <= 0) {
            return null;
        }
        float scale = width / (dataModel.getWidth() + 0f);
        Bitmap toRet = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(toRet);
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));

        Bitmap bitmap = Bitmap.createBitmap(dataModel.getWidth(), dataModel.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(bitmap);
        ArrayList<DoodleInfo> paths = dataModel.getDoodles();
        for (int index = 0; index < paths.size(); index++) {
            DoodleInfo info = paths.get(index);
            c.drawPath(info.getPath(), info.getPaint());
        }

        Matrix matrix = new Matrix();
        matrix.postScale(scale, scale);
        // Produces a scaled copy, so the doodles line up with the output width instead of the
        // model width.
        bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, false);
        canvas.drawBitmap(bitmap, 0, 0, null);

        Bitmap textBit = Bitmap.createBitmap(toRet.getWidth(), toRet.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas textCanvas = new Canvas(textBit);
        // The list is reused for each subtitle and cleared before that subtitle's lines are
        // collected.
        ArrayList<String> mTextContentRect = new ArrayList<>();
        ArrayList<CoverSubtitleInfo> subtitles = dataModel.getSubtitles();
        for (int index = 0; index < subtitles.size(); index++) {
            String originalContext = subtitles.get(index).getContent();
            // The "\n"-separated lines are laid out together as one block around the subtitle
            // centre. An empty line still yields one empty entry.
            String[] texts = originalContext.split("\n");
            mTextContentRect.clear();
            for (String text : texts) {
                // Long lines are split into chunks of 12 characters
                if (text.length() < 12) {
                    mTextContentRect.add(text);
                } else {
                    // For example, a 30-character line gives rows = 2, so the chunks are [0,12)
                    // and [12,24), and the remaining 6 characters form [24,30). A line of exactly
                    // 12 characters yields a single chunk and no remainder.
                    int rows = text.length() / 12;
                    for (int i = 0; i < rows; i++) {
                        mTextContentRect.add(text.substring(i * 12, (i + 1) * 12));
                    }
                    if (text.length() % 12 != 0) {
                        mTextContentRect.add(text.substring(rows * 12));
                    }
                }
            }
            drawSubtitleLine(textCanvas, subtitles.get(index), mTextContentRect, width, height, scale);
        }
        canvas.drawBitmap(textBit, 0, 0, null);

        return toRet;
    }

    /**
     * Returns null when there are no stickers. Each sticker supplies its own matrix for the
     * output-to-model scale, and the stickers are drawn in list order, so later ones cover earlier
     * ones.
     */
    public final Bitmap renderStickers(int width, int height) {
        if (dataModel.getStickers().size() <= 0) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.BLACK);
        paint.setStrokeWidth(2f);
        ArrayList<CoverStickerInfo> stickers = dataModel.getStickers();
        for (int index = 0; index < stickers.size(); index++) {
            CoverStickerInfo sticker = stickers.get(index);
            float scale = width * 1f / dataModel.getWidth();
            Matrix matrix = new Matrix(sticker.getMatrix(scale));
            canvas.drawBitmap(sticker.getStickerBitmap(), matrix, paint);
        }
        return bitmap;
    }

    /**
     * First the code measures the block: its width is the widest line, and each line adds max(font
     * height, measured height) to its height. The block is then centred on the subtitle's
     * normalised centre and rotated about its own centre. Each line is drawn centred horizontally
     * at an equal spacing of block height divided by line count.
     */
    public final void drawSubtitleLine(Canvas canvas, CoverSubtitleInfo subtitle, ArrayList<String> content, int screenWidth, int screenHeight, float scale) {
        if (content == null || content.size() <= 0) {
            return;
        }
        // 每一行不需要绘制边框以及背景，只需要内容
        Paint paint = new Paint();
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setAntiAlias(true);
        paint.setTextSize(subtitle.getSize() * scale);
        paint.setColor(subtitle.getColor());
        if (subtitle.isBold() && subtitle.isItalic()) {
            paint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD_ITALIC));
        } else if (subtitle.isBold() && !subtitle.isItalic()) {
            paint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
        } else if (!subtitle.isBold() && subtitle.isItalic()) {
            paint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.ITALIC));
        } else {
            paint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.NORMAL));
        }
        Rect mRText = new Rect();
        Rect mRBg = new Rect();
        int textPadding = 0;
        mRBg.set(0, 0, 0, 0);
        Paint.FontMetricsInt fm = paint.getFontMetricsInt();
        // The full line height from the font's top to its bottom, used as the minimum height of
        // each row.
        int one = Math.abs(fm.top) + Math.abs(fm.bottom);
        for (int i = 0; i < content.size(); i++) {
            String lineContent = content.get(i);
            paint.getTextBounds(lineContent, 0, lineContent.length(), mRText);
            int textH = Math.max(one, mRText.height());
            // An empty line measures with zero height, so it is given the full row height and
            // still takes up space.
            if (mRText.height() <= 0) {
                mRText.set(0, 0, 0, textH);
            }
            expandBounds(mRBg, mRText, textPadding, one);
        }
        // Turns the normalised centre into pixels. For example, centreX 0.5 on a 1000-wide canvas
        // with a 300-wide block places the block's left edge at 350.
        mRBg.offset((int) (subtitle.getCenterX() * screenWidth - mRBg.width() / 2),
                (int) (subtitle.getCenterY() * screenHeight - mRBg.height() / 2));
        canvas.save();
        canvas.rotate(subtitle.getAngle(), mRBg.centerX(), mRBg.centerY());
        // Moves the baseline so the glyph box is centred on the row: the box centre lies
        // (top+bottom)/2 from the baseline, which equals one/2 - bottom. For example, with 3 lines
        // and one = 40, lineHeight is 40 and the first baseline is 20 + top + offset.
        float offset = one / 2f - fm.bottom;
        float lineHeight = mRBg.height() / (content.size() + 0f);
        float baseY = lineHeight / 2 + mRBg.top + offset;
        for (int i = 0; i < content.size(); i++) {
            String lineContent = content.get(i);
            canvas.drawText(lineContent, mRBg.centerX(), baseY, paint);
            baseY += lineHeight;
        }
        canvas.restore();
    }

    /**
     * Draws the photo through one matrix. The steps are applied in order, since each post call
     * follows the previous one: flips about the centre, rotation by the model angle, a uniform
     * zoom by getPlaybackSpeed, and a shift by the pivot. For example, pivotX 0.75 on a 960-wide
     * photo moves it 240 px right, while 0.5 leaves it in place.
     */
    public final Bitmap renderTransformedPhoto(Bitmap sourceBitmap) {
        final Bitmap toReturn = Bitmap.createBitmap(sourceBitmap.getWidth(), sourceBitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(toReturn);
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
        Matrix matrix = new Matrix();
        boolean flipVertical = dataModel.isFlipVertical();
        boolean flipHorizontal = dataModel.isFlipHorizontal();
        if (flipHorizontal) {
            matrix.postScale(-1, 1, this.sourceBitmap.getWidth() / 2f, this.sourceBitmap.getHeight() / 2f);
        }
        if (flipVertical) {
            matrix.postScale(1, -1, this.sourceBitmap.getWidth() / 2f, this.sourceBitmap.getHeight() / 2f);
        }
        matrix.postRotate(dataModel.getAngle(), sourceBitmap.getWidth() / 2f, sourceBitmap.getHeight() / 2f);
        matrix.postScale(dataModel.getPlaybackSpeed(), dataModel.getPlaybackSpeed(), sourceBitmap.getWidth() / 2f, sourceBitmap.getHeight() / 2f);
        matrix.postTranslate((dataModel.getPivotX() - 0.5f) * sourceBitmap.getWidth(), (dataModel.getPivotY() - 0.5f) * sourceBitmap.getHeight());

        // Shift by the crop frame's offset relative to the centred bitmap in the crop view
        float mTranslateX = -(cropView.cropLeft - (cropView.getWidth() - cropWidth * cropView.displayScale) / 2) / (cropWidth * cropView.displayScale) * this.sourceBitmap.getWidth();
        float mTranslateY = -(cropView.cropTop - (cropView.getHeight() - cropHeight * cropView.displayScale) / 2) / (cropHeight * cropView.displayScale) * this.sourceBitmap.getHeight();
        // Before the crop view has been shown, both sizes are 0 and the offsets above are not
        // applied. For example, in a 1080-wide crop view with cropWidth 960 and displayScale 1,
        // the bitmap's left edge sits at 60. A cropLeft of 160 then shifts a 960-wide photo by
        // -100 px.
        if (cropWidth > 0 && cropHeight > 0) {
            matrix.postTranslate(mTranslateX, mTranslateY);
        }
        // If drawing fails, the error is logged and the blank bitmap is returned, so rendering
        // continues.
        try {
            canvas.drawBitmap(sourceBitmap, matrix, null);
        } catch (Throwable ex) {
            ex.printStackTrace();
            UiLogger.logLink("EditPictureActivity " + ex.getMessage());
        }
        return toReturn;
    }

    /**
     * Grows total to stack another beneath it. The width becomes the larger of the two, and the
     * bottom grows by pad plus max(another height, totalyPad), with left and top kept. For
     * example, an empty total plus a 200x30 line with totalyPad 40 gives (0,0,200,40).
     */
    public final void expandBounds(Rect total, Rect another, int pad, int totalyPad) {
        if (total == null || another == null) {
            return;
        }
        int left = total.left;
        int top = total.top;
        int right = total.right;
        int bottom = total.bottom;
        if (total.width() <= another.width()) {
            right = left + another.width();
        }
        bottom += pad + Math.max(another.height(), totalyPad);
        total.set(left, top, right, bottom);
    }

    public void showCropView() {
        setViewVisible(R.id.menu_background, false);
        // The crop bitmap is set only when the view is hidden, so calling this again while
        // cropping keeps the current crop state.
        if (cropView.getVisibility() == View.GONE) {
            cropView.setVisibility(View.VISIBLE);
            Bitmap toRet = copySourceBitmap();
            cropWidth = toRet.getWidth();
            cropHeight = toRet.getHeight();
            cropView.setBitmap(toRet);
        }
    }

    public final Bitmap copySourceBitmap() {
        return Bitmap.createBitmap(sourceBitmap);
    }

    @Override
    public void onCropMenu() {
        exportButton.setVisibility(View.VISIBLE);
        setViewVisible(R.id.rl_menu_crop, true);
        photoView.setVisibility(View.GONE);
        showCropView();
    }

    @Override
    public void onStickerSelected() {
        menuPresenter.showStickerMenu();
    }

    @Override
    public void onTextSelected() {
        menuPresenter.toggleSubtitleMode();
    }

    @Override
    public void onCancel() {
        //cancel modification of current menu
        cancelCurrentEdit();
    }

    @Override
    public void onRotate() {
        setViewVisible(R.id.menu_background, false);
        // Each tap turns a further 90 degrees counter-clockwise. The angle is not wrapped, so it
        // goes -90, -180, -270, -360 and so on.
        dataModel.setAngle(dataModel.getAngle() - 90);
        cropView.resetCropState(2);
    }

    @Override
    public void onMirrorHorizontal() {
        setViewVisible(R.id.menu_background, false);
        dataModel.setFlipHorizontal(!dataModel.isFlipHorizontal());
        cropView.resetCropState(1);
    }

    @Override
    public void onMirrorVertical() {
        setViewVisible(R.id.menu_background, false);
        dataModel.setFlipVertical(!dataModel.isFlipVertical());
        cropView.resetCropState(1);
    }

    @Override
    public void onReset() {
        // Restores the defaults: black background, no rotation, zoom 1, centred pivot, no flips
        // and no crop rect. Code 0 then resets the crop view.
        dataModel.setBackgroundColor(Color.BLACK);
        dataModel.setAngle(0);
        dataModel.setPlaybackSpeed(1);
        dataModel.setPivotX(0.5f);
        dataModel.setPivotY(0.5f);
        dataModel.setFlipVertical(false);
        dataModel.setFlipHorizontal(false);
        dataModel.setCropRect(null);
        cropView.resetCropState(0);
    }

    @Override
    public void onBackground() {
        if (findView(R.id.menu_background).getVisibility() == View.GONE) {
            setViewVisible(R.id.menu_background, true);
        } else {
            setViewVisible(R.id.menu_background, false);
        }
    }

    @Override
    public void onDoodle() {
        menuPresenter.showDoodleMenu();
    }

    @Override
    public void onDoodleMenu() {
        exportButton.setVisibility(View.VISIBLE);
        refreshPreview();
        // The zoom is reset before the display rect is read, so the doodle editor aligns with the
        // unzoomed image. The overlay layers are then dropped, so the next render rebuilds them
        // and includes the new doodles.
        photoView.setScale(1f, true);
        setViewVisible(R.id.rl_menu_doodle, true);
        if (textBitmap != null && !textBitmap.isRecycled()) {
            textBitmap.recycle();
            textBitmap = null;
        }
        if (stickerBitmap != null && !stickerBitmap.isRecycled()) {
            stickerBitmap.recycle();
            stickerBitmap = null;
        }
        menuPresenter.showEditor(photoView.getDisplayRect());
        onDoodle();
    }

    @Override
    public void onScale() {
        setViewVisible(R.id.menu_background, false);
        String[] lists = getResources().getStringArray(R.array.crop_scale);
        if (fromCover) {
            if (cropPromptState != -1 && cropPromptState != 2) {
                if (cropPromptState == 1) {
                    cropPromptState = -1;
                } else {
                    cropPromptState = 2;
                }
                CoverPictureEditActivity.this.showToast(CoverPictureEditActivity.this.getString(R.string.cover_prompt_proportion));
            }
        }
        DialogToastUtils.showListDialog(CoverPictureEditActivity.this, CoverPictureEditActivity.this.getString(R.string.compress_size_constrain), lists, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // Options 0 to 4 select 1:1, 16:9, 9:16, 4:3 and 3:4. Any other index keeps the
                // image's own ratio, which gives a full (0,0,1,1) crop. For example, 4:3 on
                // 960x540 gives 1.778 > 1.333, so the width fraction is 0.75 and the crop is
                // 720x540.
                float ratio = dataModel.getWidth() * 1f / dataModel.getHeight() * 1f;
                float select = ratio;
                if (i == 0) {
                    select = 1f;
                } else if (i == 1) {
                    select = 16f / 9;
                } else if (i == 2) {
                    select = 9f / 16f;
                } else if (i == 3) {
                    select = 4f / 3;
                } else if (i == 4) {
                    select = 3f / 4;
                }
                RectF crop = null;
                if (ratio > select) {
                    crop = new RectF(0, 0, select / ratio, 1);
                } else {
                    crop = new RectF(0, 0, 1, ratio / select);
                }
                dataModel.setCropRect(crop);
                cropView.resetCropState(3);
            }
        });
    }

    /**
     * All cached layers are dropped so the render on the worker rebuilds them at the full-size
     * resolution. Overlays scale by the new width divided by the model width.
     */
    public void exportAndFinish() {
        DialogToastUtils.showProgressWithMessage(this, getString(R.string.loading));
        if (textBitmap != null && !textBitmap.isRecycled()) {
            textBitmap.recycle();
            textBitmap = null;
        }
        if (stickerBitmap != null && !stickerBitmap.isRecycled()) {
            stickerBitmap.recycle();
            stickerBitmap = null;
        }
        if (doodleBitmap != null && !doodleBitmap.isRecycled()) {
            doodleBitmap.recycle();
            doodleBitmap = null;
        }
        getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                // Decoded without size bounds, so the saved file keeps the source resolution.
                sourceBitmap = BitmapFactory.decodeFile(picturePath);
                int angle = VirtualUtils.getExifRotation(picturePath);
                if (angle != 0) {
                    Matrix m = new Matrix();
                    // Turns the decode upright according to its EXIF orientation before rendering.
                    // For a 90-degree rotation the new bitmap has width and height swapped.
                    m.setRotate(angle, sourceBitmap.getWidth() / 2, sourceBitmap.getHeight() / 2);
                    Bitmap tempSource = Bitmap.createBitmap(sourceBitmap, 0, 0, sourceBitmap.getWidth(), sourceBitmap.getHeight(), m, true);
                    if (sourceBitmap != null) {
                        sourceBitmap.recycle();
                    }
                    sourceBitmap = tempSource;
                }
                final String newPath = PathUtils.newPicturePath();
                boolean success = ImageSaver.saveBitmap(renderEditBitmap(false), newPath);
                if (success) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            DialogToastUtils.dismissProgress();
                            // A result is set only when opened from a cover, carrying the new file
                            // path and the original path.
                            if (fromCover) {
                                Intent intent = new Intent();
                                intent.putExtra("picture_path", newPath);
                                intent.putExtra("picture_old_path", picturePath);
                                setResult(Activity.RESULT_OK, intent);
                            }
                            finish();
                            overridePendingTransition(R.anim.alpha_in, R.anim.alpha_out);
                        }
                    });
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            DialogToastUtils.dismissProgress();
                            showToast(getString(R.string.photo_save_fail));
                        }
                    });
                }
            }
        });
    }

    public final ThreadPoolExecutor getExecutor() {
        if (executor == null) {
            // One worker with a queue of one: at most one export runs and one waits. A further
            // submit discards the waiting one. The single core thread stays alive until onDestroy
            // shuts the executor down, because the 10 s keep-alive only applies above the core size.
            executor = new ThreadPoolExecutor(1, 1, 10, TimeUnit.SECONDS, new ArrayBlockingQueue<Runnable>(1), new ThreadPoolExecutor.DiscardOldestPolicy());
        }
        return executor;
    }

    public void confirmDiscard() {
        // Cancel only closes the dialog. Confirm closes the screen without setting a result, so
        // all changes are dropped.
        DialogToastUtils.createAlertDialog(this,
                getString(R.string.dialog_tips),
                getString(R.string.cancel_all_changed),
                getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                    }
                },
                getString(R.string.sure), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        finish();
                        dialogInterface.dismiss();
                    }
                }, false, null).show();
    }

    /**
     * Mode 1 drops the photo layer and returns to preview. Mode 2 ends the overlay editor with
     * finishEdit(true). Mode 0 starts an export.
     */
    public final void cancelCurrentEdit() {
        int currentMode = menuFragment.getMode();
        if (currentMode == 1) {
            if (doodleBitmap != null && !doodleBitmap.isRecycled()) {
                doodleBitmap.recycle();
                doodleBitmap = null;
            }
            resetViews();
        } else if (currentMode == 2) {
            menuPresenter.finishEdit(true);
        } else if (currentMode == 0) {
            exportAndFinish();
        }
    }
}
