/*
 * Loads one picture scaled down for editing, lets the user crop, rotate, mirror, recolor the
 * background and add doodles, text and stickers, then saves a full-size render. Every edit is
 * stored in one shared EditModel, which the crop view, the EditController and the render methods
 * all read. renderPreview stacks the crop layer, the doodle and subtitle layer and the sticker
 * layer onto a bitmap filled with the background color, then cuts it to the crop rect. The layer
 * bitmaps are cached in fields and rebuilt only after they are recycled and set to null. Export
 * redecodes the file at full size on a single-thread executor and reports back on the UI thread.
 */
package com.pelvovik.picture;

import android.app.Activity;
import android.app.Dialog;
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

import com.cylerix.common.base.ui.BaseActivity;
import com.pelvovik.R;
import com.pelvovik.picture.model.DoodleInfo;
import com.pelvovik.picture.model.StickerInfo;
import com.pelvovik.picture.model.SubtitleInfo;
import com.pelvovik.picture.photoview.PhotoView;
import com.pelvovik.picture.view.CropView;
import com.pelvovik.ui.ColorDragView;
import com.pelvovik.ui.ColorPicker;

import lib.common.base.mvp.presenter.BasePresenter;
import lib.log.util.Logger;
import lib.edit.picture.EditModel;
import lib.edit.picture.PictureUtils;
import lib.edit.picture.controller.EditController;
import lib.edit.picture.photoview.OnViewTapListener;
import lib.edit.utils.DialogUtils;
import lib.edit.utils.PathUtils;

import java.util.ArrayList;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Pintu page
 */
public class EditPictureActivity extends BaseActivity<BasePresenter> implements EditMenuFragment.MenuListener {


    public LinearLayout rootLayout;
    public TextView exportButton;
    public PhotoView imageView;
    public EditMenuFragment menuFragment;
    public EditModel editModel;
    public CropView cropView;
    /**
     * Decoded picture used by every render; it is limited to MAX_EDIT_WIDTH x MAX_EDIT_HEIGHT for
     * the preview, and export replaces it with a decode of the file at full size.
     */
    public Bitmap sourceBitmap;
    /**
     * Cached layers built by renderPreview; each is reused until it is recycled and nulled, so
     * code that needs a fresh layer must clear the matching field first.
     */
    public Bitmap cropBitmap, stickerBitmap, doodleBitmap;
    public String picturePath;
    /**
     * Preview image width
     */
    public static int MAX_EDIT_WIDTH = 960;
    /**
     * Preview image height
     */
    public static int MAX_EDIT_HEIGHT = 960;

    /**
     * Runs the doodle, sticker and text editing over rootLayout on the same editModel; its
     * listener sends the screen back to the preview when editing completes or is dismissed.
     */
    public EditController editController;

    //Whether to enter from home cover=true
    public boolean fromCover = false;
    //The desired aspect ratio
    public float aspectRatio = 0;


    /**
     * *Asynchronous save data
     */
    public ThreadPoolExecutor saveExecutor;


    /**
     * Start Pintu data
     *
     * @param context context
     * @param fileUrl picture address
     * @param requestCode return code
     */
    public static void start(Context context, String fileUrl,float aspectRatio,String title,boolean fromCover, int requestCode) {
        // The extra keys must match the ones onCreate reads. The context is cast to Activity, so
        // callers must pass an Activity. The result comes back under requestCode, and only cover
        // mode sets RESULT_OK with the paths.
        Intent intent = new Intent(context, EditPictureActivity.class);
        intent.putExtra("from_cover",fromCover);
        intent.putExtra("ASP",aspectRatio);
        intent.putExtra("title",title);
        intent.putExtra("picture_path", fileUrl);
        Activity activity = (Activity) context;
        activity.startActivityForResult(intent, requestCode);
        activity.overridePendingTransition(R.anim.alpha_in, R.anim.alpha_out);
    }


    /**
     * Size of the bitmap handed to the crop view
     */
    public int cropBaseWidth;
    /**
     * Set by showCropView; while either value is still zero, buildCropBitmap skips the crop-frame
     * offset.
     */
    public int cropBaseHeight;

    /**
     * Unified processing of zoom exit
     */
    public final void onCancelAction() {
        // Mode 1 drops the cached crop layer so the next render rebuilds it from the current
        // model. Mode 2 leaves controller editing, and mode 0 exports. Any other mode does
        // nothing.
        int type = menuFragment.getMenuMode();
        if (type == 1) {
            //Revert cancel crop mask
            if (cropBitmap != null && !cropBitmap.isRecycled()) {
                cropBitmap.recycle();
                cropBitmap = null;
            }
            returnToPreview();
        } else if (type == 2) {
            editController.exitEdit(true);
        } else if (type == 0) {
            exportPicture();
        }


    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_edit_picture);

        Intent intent = getIntent();
        // A missing or empty path ends the screen at once, before any view is bound. The lifecycle
        // methods therefore have to tolerate null fields.
        picturePath = intent.getStringExtra("picture_path");
        if (TextUtils.isEmpty(picturePath)) {
            finish();
            return;
        }

        String desc = getString(R.string.desc);
        String title = intent.getStringExtra("title");
        // A ratio of 0 means no forced crop; initEditor only forces one when the ratio is above 0.
        aspectRatio = intent.getFloatExtra("ASP",0);
        fromCover = intent.getBooleanExtra("from_cover",false);

        // Views must be bound first because initEditor uses cropView, imageView and rootLayout.
        bindViews();

        initEditor();
    }

    public final void bindViews() {
        rootLayout = findView(R.id.root);
        exportButton = findView(R.id.btnExport);
        // Closing discards the edit: in crop mode the crop view is restored, then the crop cache
        // is freed and the screen finishes without saving.
        findView(R.id.btnClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (menuFragment.getMenuMode() == R.id.rb_menu_crop) {
                    //Do not save the effect
                    cropView.restore();
                }
                if (cropBitmap != null && !cropBitmap.isRecycled()) {
                    cropBitmap.recycle();
                    cropBitmap = null;
                }
                finish();
            }
        });

        exportButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exportPicture();
            }
        });

        imageView = findView(R.id.show_image);
        imageView.setMinimumScale(0.5f);
        imageView.setOnViewTapListener(new OnViewTapListener() {
            @Override
            public void onViewTap(View view, float x, float y) {
            }
        });

        cropView = findView(R.id.cv_crop);
        cropView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        // In cover mode the proportion prompt is shown at most twice, whichever order crop changes
        // and ratio picks happen in. Starting from 0, a crop change moves the state to 1 and
        // onScale then moves it to -1; or onScale moves it to 2 and a crop change then moves it to
        // -1. Each move shows the toast, and the -1 state silences it.
        cropView.setListener(new CropView.CropListener() {
            @Override
            public void onCropChanged() {
                if (cropScaleState == -1)return;

                if (cropScaleState == 1){
                    return;
                }
                if (cropScaleState == 2){
                    cropScaleState = -1;
                } else {
                    cropScaleState = 1;
                }
                showToast(getString(R.string.cover_prompt_proportion));

            }
        });

        ColorDragView colorDragView = findView(R.id.color_bg);
        //Color Selection
        colorDragView.setColorChangedListener(new ColorPicker.IColorListener() {
            @Override
            public void getColor(int color, int pos) {
                // The color is stored in the model, so it fills the area of each later render that
                // the picture does not cover.
                editModel.setBackgroundColor(color);
                cropView.refresh(4);
            }
        });

    }

    /**
     * Initialization Pintu data
     */
    public final void initEditor() {
        editModel = new EditModel();
        // The model size is taken from the scaled decode, so all normalized and edit-space
        // coordinates refer to this preview size. The render methods scale from this size when the
        // source is larger.
        sourceBitmap = PictureUtils.decodeBitmap(picturePath, MAX_EDIT_WIDTH, MAX_EDIT_HEIGHT);
        editModel.setSize(sourceBitmap.getWidth(), sourceBitmap.getHeight());
        // menuFragment must be assigned before refreshPreview, because renderPreview asks it for
        // the menu mode.
        attachMenuFragment();
        refreshPreview();
        showEditView();
        cropView.setDataModel(editModel);

        editController = new EditController(this, rootLayout, editModel);
        editController.setListener(new EditController.EditListener() {
            @Override
            public void onComplete() {
                returnToPreview();
            }

            @Override
            public void onDismiss() {
                returnToPreview();
            }
        });

        // Cover mode with a ratio opens the crop menu straight away with a rect of that ratio. For
        // example, a 960x720 picture with ratio 1 gives editRatio 1.333, which is greater than 1,
        // so the rect is (0,0,0.75,1), a 720x720 square. A 960x960 picture with ratio 16/9 gives
        // (0,0,1,0.5625), which is 960x540.
        if (fromCover && aspectRatio>0){
            cropScaleState = 0;
            onCropMenuSelected();
            menuFragment.setMenuModeOnly(1);
            float editRatio = editModel.getWidth() * 1.0f / editModel.getHeight();
            float vRatio = aspectRatio;
            RectF rectF;
            if (editRatio > vRatio) {
                rectF = new RectF(0.0f, 0.0f, vRatio / editRatio, 1f);
            } else {
                rectF = new RectF(0f, 0.0f, 1f, editRatio / vRatio);
            }
            editModel.setCropRect(rectF);
            cropView.refresh(3);
        }


    }

    /**
     * Attach the menu fragment
     */
    public final void attachMenuFragment() {
        // The fragment instance is reused across calls, and it replaces whatever is in the
        // menu_fragment container.
        if (menuFragment == null) {
            menuFragment = EditMenuFragment.newInstance();
        }
        menuFragment.setListener(this);
        FragmentTransaction ftx = getSupportFragmentManager().beginTransaction();
        ftx.replace(R.id.menu_fragment, menuFragment);
        ftx.commit();
    }

    /**
     * Resetting the menu before rendering matters: renderPreview leaves out the doodle and sticker
     * layers while the mode is crop or doodle.
     */
    public final void returnToPreview() {
        showEditView();
        menuFragment.reset();
        refreshPreview();
        imageView.setZoomable(true);
    }

    /**
     * Display preview screen
     */
    public final void showEditView() {
        exportButton.setVisibility(View.VISIBLE);
        imageView.setVisibility(View.VISIBLE);
        cropView.setVisibility(View.GONE);
        setViewVisible(R.id.rl_menu_crop, false);
        setViewVisible(R.id.rl_menu_doodle, false);
    }

    /**
     * Click on areas outside the menu
     */
    @Override
    public void onBackground() {
        // Both branches hide menu_background, so it ends hidden whatever its current state.
        if (findView(R.id.menu_background).getVisibility() == View.GONE) {
            setViewVisible(R.id.menu_background, false);
        } else {
            setViewVisible(R.id.menu_background, false);
        }
    }

    /**
     * Refresh the preview image according to the editModel data
     */
    public final void refreshPreview() {
        // Rendering runs synchronously on the calling thread, between the loading dialog's show
        // and dismiss calls.
        DialogUtils.showLoading(
                EditPictureActivity.this, getString(R.string.loading));
        renderPreview(true);
        DialogUtils.dismissLoading();
    }

    /**
     * Rotate: Click
     */
    @Override
    public void onRotate() {
        //The menu is hidden
        setViewVisible(R.id.menu_background, false);
        // Each tap subtracts 90 degrees with no wrap-around, so the values go 0, -90, -180 and so
        // on. buildCropBitmap passes the value to postRotate about the centre, where negative
        // degrees turn counterclockwise.
        editModel.setRotation(editModel.getRotation() - 90);
        cropView.refresh(2);
    }

    /**
     * Mirror: horizontal click
     */
    @Override
    public void onMirrorHorizontal() {
        //The menu is hidden
        setViewVisible(R.id.menu_background, false);
        // This toggles the model's mirrorVertical flag, which buildCropBitmap applies as a y-scale
        // of -1 about the centre.
        editModel.setMirrorVertical(!editModel.isMirrorVertical());
        cropView.refresh(1);
    }

    /**
     * Mirror: vertical click
     */
    @Override
    public void onMirrorVertical() {
        //The menu is hidden
        setViewVisible(R.id.menu_background, false);
        // This toggles the model's mirrorHorizontal flag, which buildCropBitmap applies as an
        // x-scale of -1 about the centre.
        editModel.setMirrorHorizontal(!editModel.isMirrorHorizontal());
        cropView.refresh(1);
    }


    /**
     * Crop: Ratio
     */
    @Override
    public void onScale() {
        //The menu is hidden
        setViewVisible(R.id.menu_background, false);
        String[] scaleArr = getResources().getStringArray(R.array.crop_scale);
        //Cover editing restricts the crop proportion
        if (fromCover && cropScaleState != -1 && cropScaleState != 2){
            if (cropScaleState == 1) {
                cropScaleState = -1;
            } else {
                cropScaleState = 2;
            }
            showToast(getString(R.string.cover_prompt_proportion));
        }

        DialogUtils.showListDialog(EditPictureActivity.this, getString(R.string.compress_size_constrain), scaleArr, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                float vRatio = 0.0f;
                float editRatio = editModel.getWidth() * 1.0f / editModel.getHeight();
                // The list index picks the target ratio, and any index past 4 keeps the picture's
                // own ratio, which gives the full frame.
                switch (which) {
                    case 0:
                        vRatio = 1f;
                        break;
                    case 1:
                        vRatio = 16f / 9f;
                        break;
                    case 2:
                        vRatio = 9f / 16f;
                        break;
                    case 3:
                        vRatio = 4f / 3f;
                        break;
                    case 4:
                        vRatio = 3f / 4f;
                        break;
                    default:
                        vRatio = editRatio;
                        break;
                }

                RectF rectF;
                // The rect is always anchored at the top left; renderPreview uses only its width
                // and height fractions. For example, 9:16 on a 960x720 picture gives 0.5625/1.333,
                // about 0.42, so the rect is (0,0,0.42,1), about 405x720.
                if (editRatio > vRatio) {
                    rectF = new RectF(0f, 0.0f, vRatio / editRatio, 1f);
                } else {
                    rectF = new RectF(0f, 0.0f, 1f, editRatio / vRatio);
                }
                editModel.setCropRect(rectF);
                cropView.refresh(3);
            }
        });
    }

    /**
     * Doodle
     */
    @Override
    public void onDoodle() {
        // Doodle, sticker and text editing are all handed to the EditController, which edits the
        // shared model and calls back through its listener.
        editController.showDoodle();
    }

    /**
     * Pendant
     */
    @Override
    public void onSticker() {
        editController.showSticker();
    }

    /**
     * Text
     */
    @Override
    public void onText() {
        editController.showText();
    }

    /**
     * -1 means no proportion prompts are shown. 0 is the start state in cover mode with a ratio,
     * and 1 and 2 each mean one prompt has already been shown.
     */
    public int cropScaleState = -1;

    @Override
    public void onDestroy() {
        super.onDestroy();
        // shutdown stops new exports but lets one already submitted finish. The null checks cover
        // the early finish in onCreate, where these fields were never set.
        if (saveExecutor != null) {
            saveExecutor.shutdown();
        }
        if (editController != null) {
            editController.release();
        }
        if (editModel != null) {
            editModel.release();
        }
        if (cropView != null) {
            cropView.release();
        }
    }

    @Override
    public void onReset() {
        // Puts every transform back to its default: black background, no rotation, scale 1,
        // centred, no mirroring and no crop rect.
        editModel.setBackgroundColor(Color.BLACK);
        editModel.setRotation(0f);
        editModel.setScale(1f);
        editModel.setCenterX(0.5f);
        editModel.setCenterY(0.5f);
        editModel.setMirrorVertical(false);
        editModel.setMirrorHorizontal(false);
        editModel.setCropRect(null);
        cropView.refresh(0);
    }

    /**
     * Back: exit editing
     */
    @Override
    public void onBackPressed() {
        int menuMode = menuFragment.getMenuMode();

        // In the base mode the user confirms before leaving. In doodle mode controller editing
        // ends with false, and any other mode discards the crop state and finishes.
        if (menuMode == 0) {
            //Confirm before exiting
            confirmExit();
        } else if (menuMode == R.id.rb_menu_doodle) {
            editController.exitEdit(false);
        } else if (menuMode == R.id.rb_menu_crop) {
            if (menuFragment.getMenuMode() == R.id.rb_menu_crop) {
                //Do not save the effect
                cropView.restore();
            }
            if (cropBitmap != null && !cropBitmap.isRecycled()) {
                cropBitmap.recycle();
                cropBitmap = null;
            }
            finish();
        } else {
            if (menuFragment.getMenuMode() == R.id.rb_menu_crop) {
                //Do not save the effect
                cropView.restore();
            }
            if (cropBitmap != null && !cropBitmap.isRecycled()) {
                cropBitmap.recycle();
                cropBitmap = null;
            }
            finish();
        }
    }


    /**
     * Confirm before exiting
     */
    public void confirmExit() {
        // The cancel button's handler does nothing; only the confirm button finishes the screen.
        final Dialog exitDialog = DialogUtils.showAlertDialog(EditPictureActivity.this, getString(R.string.dialog_tips), getString(R.string.cancel_all_changed), getString(R.string.cancel), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        }, getString(R.string.sure), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                //Select Confirm
                finish();
                dialog.dismiss();
            }
        }, false, null);
        exitDialog.show();
    }

    /**
     * Shows the crop view with a copy of the source bitmap if it is hidden
     */
    public void showCropView() {
        //The menu is hidden
        setViewVisible(R.id.menu_background, false);
        // The crop bitmap is set only when the view is hidden, so selecting crop again while it is
        // shown keeps the current frame. The base size recorded here feeds the offset math in
        // buildCropBitmap.
        if (cropView.getVisibility() == View.GONE) {
            cropView.setVisibility(View.VISIBLE);
            Bitmap source = copyCropSource();
            cropBaseWidth = source.getWidth();
            cropBaseHeight = source.getHeight();
            //Set the bitmap for CROPVIEW only
            cropView.setBitmap(source);
        }
    }

    /**
     * @return Returns a copy of the sourcebitmap
     */
    public final Bitmap copyCropSource() {
        return Bitmap.createBitmap(sourceBitmap);
    }

    @Override
    public void onCropMenuSelected() {
        // The preview image is hidden while cropping, and the crop view takes its place.
        exportButton.setVisibility(View.VISIBLE);
        setViewVisible(R.id.rl_menu_crop, true);
        imageView.setVisibility(View.GONE);
        showCropView();
    }

    @Override
    public void onDoodleMenuSelected() {
        exportButton.setVisibility(View.VISIBLE);
        // The preview is rendered and its zoom reset to 1 before the display rect is handed to the
        // controller, so that rect matches the unzoomed image. The doodle and sticker caches are
        // freed so the next render rebuilds them with the new edits.
        refreshPreview();
        imageView.setScale(1.0f, true);
        setViewVisible(R.id.rl_menu_doodle, true);
        if (doodleBitmap != null && !doodleBitmap.isRecycled()) {
            doodleBitmap.recycle();
            doodleBitmap = null;
        }
        if (stickerBitmap != null && !stickerBitmap.isRecycled()) {
            stickerBitmap.recycle();
            stickerBitmap = null;
        }
        editController.setDisplayRect(imageView.getDisplayRect());
        onDoodle();
    }

    @Override
    public void onCancel() {
        onCancelAction();
    }

    /**
     * Pintu export, including cropping, doodling, graffiti effects, emojis, and Pintu emojis are merged into the background map
     */
    public void exportPicture() {
        // Every cache is freed so that the render below rebuilds all layers from the full-size
        // bitmap.
        DialogUtils.showLoading(
                EditPictureActivity.this, getString(R.string.loading));
        if (doodleBitmap != null && !doodleBitmap.isRecycled()) {
            doodleBitmap.recycle();
            doodleBitmap = null;
        }
        if (stickerBitmap != null && !stickerBitmap.isRecycled()) {
            stickerBitmap.recycle();
            stickerBitmap = null;
        }
        if (cropBitmap != null && !cropBitmap.isRecycled()) {
            cropBitmap.recycle();
            cropBitmap = null;
        }
        // Runs on the save executor's thread. It swaps sourceBitmap for an undecimated decode, so
        // each layer is built at the original size; for example, an original 3840 pixels wide
        // against a 960-wide edit size scales doodles, text and stickers by 4.
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                //Decode the original picture again for the export
                sourceBitmap = BitmapFactory.decodeFile(picturePath);
                //Apply the rotation stored in the picture
                int res = PictureUtils.getRotationDegree(picturePath);
                // The decode is rotated by the degrees PictureUtils reports for the file, about
                // its centre, and the unrotated bitmap is recycled. For 90 or 270 degrees the
                // width and height swap, because createBitmap sizes its output to the transformed
                // bounds.
                if (res != 0) {
                    Matrix matrix = new Matrix();
                    matrix.setRotate(res, sourceBitmap.getWidth() / 2, sourceBitmap.getHeight() / 2);//Around the image center rotated 90 / 180 / 270 degrees
                    Bitmap rotateBitmap = Bitmap.createBitmap(sourceBitmap, 0, 0, sourceBitmap.getWidth(), sourceBitmap.getHeight(), matrix, true);
                    if (sourceBitmap != null) {
                        sourceBitmap.recycle();
                    }
                    sourceBitmap = rotateBitmap;
                }
                final String outputPath = PathUtils.getPictureSavePath();
                // Passing false keeps this background thread from touching the preview view.
                Bitmap bitmap = renderPreview(false);
                final boolean result = PictureUtils.saveBitmap(bitmap, outputPath);

                // Back on the UI thread, a saved file finishes the screen, and only cover mode
                // returns both the new and the old path. A failed save shows a toast and keeps the
                // screen open.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        DialogUtils.dismissLoading();
                        if (result) {
                            if (fromCover){
                                Intent intent = new Intent();
                                intent.putExtra("picture_path",outputPath);
                                intent.putExtra("picture_old_path",picturePath);
                                setResult(RESULT_OK,intent);
                            }
                            finish();
                            overridePendingTransition(R.anim.alpha_in, R.anim.alpha_out);
                        } else {
                            showToast(getString(R.string.photo_save_fail));
                        }
                    }
                });
            }
        };
        getSaveExecutor().execute(runnable);
    }

    public final ThreadPoolExecutor getSaveExecutor() {
        if (saveExecutor == null) {
            // One thread with a queue of one, discarding the oldest entry. While an export runs,
            // one more can wait; a third submission drops the waiting one.
            ThreadPoolExecutor executor = new ThreadPoolExecutor(1, 1, 10,
                    TimeUnit.SECONDS, new ArrayBlockingQueue<Runnable>(1),
                    new ThreadPoolExecutor.DiscardOldestPolicy());
            saveExecutor = executor;
        }
        return saveExecutor;
    }

    /**
     * Renders the edited picture from the source bitmap, whose size is limited to MAX_EDIT_WIDTH x MAX_EDIT_HEIGHT when loaded here
     *
     * @param source true to also show the rendered picture in the preview view
     * @return  Rendered preview picture
     */
    public final Bitmap renderPreview(boolean source) {
        // Redecodes at the preview size if sourceBitmap was cleared.
        if (sourceBitmap == null) {
            sourceBitmap = PictureUtils.decodeBitmap(picturePath, MAX_EDIT_WIDTH, MAX_EDIT_HEIGHT);
        }

        // The canvas has the source's size and is filled with the background color, so areas the
        // rotated, scaled or moved picture does not cover show that color.
        Bitmap bitmap = Bitmap.createBitmap(sourceBitmap.getWidth(), sourceBitmap.getHeight(), Bitmap.Config.ARGB_8888);
        //Background color
        bitmap.eraseColor(editModel.getBackgroundColor());
        Canvas canvas = new Canvas(bitmap);

        // The draw filter adds anti-aliasing and bitmap filtering to every paint drawn on this
        // canvas.
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0,Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
        // 1. Layer crop and rotate
        if (cropBitmap == null || cropBitmap.isRecycled()) {
            cropBitmap = buildCropBitmap(sourceBitmap);
        }

        canvas.drawBitmap(cropBitmap, 0, 0, null);

        // Doodles and stickers are not drawn while cropping or doodling
        if (menuFragment.getMenuMode() != R.id.rb_menu_crop && menuFragment.getMenuMode() != R.id.rb_menu_doodle) {
            // 2. Layer Doodle
            if (doodleBitmap == null || doodleBitmap.isRecycled()) {
                // A null result means there are no doodles or subtitles. The field stays null, so
                // the build is tried again on each render.
                doodleBitmap = buildDoodleBitmap(bitmap.getWidth(), bitmap.getHeight());
            }
            // 3. Layer emoji
            if (stickerBitmap == null || stickerBitmap.isRecycled()) {
                stickerBitmap = buildStickerBitmap(bitmap.getWidth(), bitmap.getHeight());
            }

            if (doodleBitmap != null) {
                canvas.drawBitmap(doodleBitmap, 0, 0, null);
            }
            if (stickerBitmap != null) {
                canvas.drawBitmap(stickerBitmap, 0, 0, null);
            }
        }
        RectF rectF = editModel.getCropRect();
        // The result is cut from the top left using the crop fractions, truncated to whole pixels.
        // For example, a 960x720 bitmap with rect width 0.75 and height 1 gives 720x720. The local
        // named cropBitmap is the returned result, not the cached field.
        final Bitmap cropBitmap = Bitmap.createBitmap(bitmap, 0, 0, (int) (bitmap.getWidth() * rectF.width()), (int) (bitmap.getHeight() * rectF.height()));
        if (source) {
            imageView.setImageDrawable(new BitmapDrawable(getResources(), cropBitmap));
        }
        return cropBitmap;
    }


    /**
     * Draws the doodles and subtitles into a layer of the given size
     *
     * @return the layer, or null if there are no doodles and no subtitles
     */
    public final Bitmap buildDoodleBitmap(int width, int height) {

        // With neither doodles nor subtitles there is no layer, and renderPreview then skips it.
        if (editModel.getDoodles().size() <= 0 && editModel.getSubtitles().size() <= 0) {
            return null;
        }

        Bitmap targetBitmap;
        //Doodles are drawn at the edit size and scaled to the target width
        float scale = width / ((float) editModel.getWidth() + 0);
        targetBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(targetBitmap);
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
        //Doodle drawing layer
        Bitmap doodleBitmap = Bitmap.createBitmap(editModel.getWidth(), editModel.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas doodleCanvas = new Canvas(doodleBitmap);
        ArrayList<DoodleInfo> scaledLinePoins = editModel.getDoodles();
        for (int i = 0; i < scaledLinePoins.size(); i++) {
            DoodleInfo pp = scaledLinePoins.get(i);
            doodleCanvas.drawPath(pp.getPath(), pp.getPaint());
        }
        Matrix m = new Matrix();
        m.postScale(scale, scale);
        Bitmap tempDoodleBitmap = Bitmap.createBitmap(doodleBitmap, 0, 0, doodleBitmap.getWidth(), doodleBitmap.getHeight(), m, false);
        canvas.drawBitmap(tempDoodleBitmap, 0, 0, null);
        //Subtitle layer
        Bitmap subtitleBitmap = Bitmap.createBitmap(targetBitmap.getWidth(),targetBitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas subtitleCanvas = new Canvas(subtitleBitmap);
        //Subtitle lines are wrapped every 12 characters
        int SCREEN_WRAP_WIDTH = 12;
        ArrayList<String> mLineInfos = new ArrayList<>();
        ArrayList<SubtitleInfo> subtitles = editModel.getSubtitles();
        for (int i = 0; i < subtitles.size(); i++) {
            SubtitleInfo subtitleInfo = subtitles.get(i);
            String content = subtitleInfo.getContent();
            String content_arr[] = content.split("\n");
            for (int j = 0; j < content_arr.length; j++){
                String line = content_arr[j];
                // The list is cleared for each newline-separated piece. Each piece is then passed
                // to drawSubtitle on its own, and each call centres its block on the subtitle's
                // centre.
                mLineInfos.clear();
                if (line.length() < SCREEN_WRAP_WIDTH) {
                    mLineInfos.add(line);
                } else {
                    int get_div_count = line.length() / SCREEN_WRAP_WIDTH;
                    for (int k = 0; k < get_div_count; k++) {
                        mLineInfos.add(line.substring(k * SCREEN_WRAP_WIDTH, (k + 1) * SCREEN_WRAP_WIDTH));
                    }
                    if (line.length() % SCREEN_WRAP_WIDTH != 0) {
                        mLineInfos.add(line.substring(get_div_count * SCREEN_WRAP_WIDTH, line.length()));
                    }
                }
                drawSubtitle(subtitleCanvas, subtitleInfo, mLineInfos, width, height, scale);
            }
        }
        canvas.drawBitmap(subtitleBitmap, 0, 0, null);

        return targetBitmap;
    }

    /**
     * Draws the source with mirroring, rotation, scale, position and the crop frame offset applied
     *
     * @param source the bitmap to draw
     * @return a bitmap of the source's size
     */
    public final Bitmap buildCropBitmap(Bitmap source) {
        // The target has the source's size and starts transparent.
        Bitmap targetBitmap = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(targetBitmap);
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));


        Matrix matrix = new Matrix();
        boolean mMirrorVertical = editModel.isMirrorVertical();
        // The post operations apply in order: mirroring, then rotation and scale about the centre,
        // then a move by the centre offset. For example, centerX 0.6 on a 960-wide source moves it
        // right by 96 pixels.
        if (editModel.isMirrorHorizontal()) {//Mirror
            matrix.postScale(-1.0f, 1.0f, sourceBitmap.getWidth() / 2f, sourceBitmap.getHeight() / 2f);
        }
        if (mMirrorVertical) {
            matrix.postScale(1.0f, -1.0f, sourceBitmap.getWidth() / 2f, sourceBitmap.getHeight() / 2f);
        }
        matrix.postRotate(editModel.getRotation(), source.getWidth()/2f, source.getHeight()/2f);
        matrix.postScale(editModel.getScale(), editModel.getScale(), source.getWidth()/2f, source.getHeight()/2f);
        matrix.postTranslate((editModel.getCenterX() - 0.5f) * source.getWidth(), (editModel.getCenterY() - 0.5f) * source.getHeight());

        // Offset crop frame x direction
        float tranX = -(cropView.offsetX - ((cropView.getWidth() - cropBaseWidth * cropView.bitmapScale) / 2)) / (cropBaseWidth * cropView.bitmapScale) * sourceBitmap.getWidth();
        // Offset crop frame y direction
        float tranY = -(cropView.offsetY - ((cropView.getHeight() - cropBaseHeight * cropView.bitmapScale) / 2)) / (cropBaseHeight * cropView.bitmapScale) * sourceBitmap.getHeight();
        // While a base size is still zero the offsets above are not finite, so the move is applied
        // only after showCropView has recorded the sizes.
        if (cropBaseWidth > 0 && cropBaseHeight > 0) {
            matrix.postTranslate(tranX, tranY);
        }


        // If drawing fails, the error is logged and the transparent target is returned as it is.
        try {
            canvas.drawBitmap(source, matrix, null);
        } catch (Throwable t) {
            t.printStackTrace();
            Logger.e("EditPictureActivity " + t.getMessage());

        }

        return targetBitmap;
    }


    public final Bitmap buildStickerBitmap(int width, int height) {

        // With no stickers there is no layer, and renderPreview then skips it.
        if (editModel.getStickers().size() <= 0) {
            return null;
        }

        Bitmap targetBitmap;
        //Sticker drawing layer
        targetBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(targetBitmap);
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
        Paint stickerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        stickerPaint.setColor(Color.BLACK);
        stickerPaint.setStrokeWidth(2);
        //Scaling in cropspace
        ArrayList<StickerInfo> stickers = editModel.getStickers();
        Matrix matrix;
        Bitmap stickerBitmap;
        for (int i = 0; i < stickers.size(); i++) {
            StickerInfo sticker = stickers.get(i);
            // Each sticker supplies its own matrix for the ratio of target width to edit width, so
            // export places and sizes stickers in proportion to the preview.
            float scale = width * 1.0f / editModel.getWidth();
            matrix = new Matrix(sticker.getMatrix(scale));
            stickerBitmap = sticker.getStickerBitmap();
            canvas.drawBitmap(stickerBitmap, matrix, stickerPaint);
        }


        return targetBitmap;
    }


    /**
     * Drawing subtitle brushes in canvas
     *
     * @param canvas Canvas
     * @param subtitleInfo Subtitle data model
     * @param mLineInfos Lines of the subtitle
     * @param width Width of canvas
     * @param height Height of canvas
     * @param f Zoom ratio
     */
    public final void drawSubtitle(Canvas canvas, SubtitleInfo subtitleInfo, ArrayList<String> mLineInfos, int width, int height, float f) {
        // An empty or null line list draws nothing.
        if (mLineInfos == null || mLineInfos.size() <= 0) {
            return;
        }
        Paint paint = new Paint();
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setAntiAlias(true);
        // The text size is multiplied by f, so text in an export grows with the output width.
        paint.setTextSize(subtitleInfo.getSize() * f);
        paint.setColor(subtitleInfo.getColor());
        Typeface t;
        //bold, italic Attributes
        if (subtitleInfo.isBold() && subtitleInfo.isItalic())
            t = Typeface.create(Typeface.DEFAULT, Typeface.BOLD_ITALIC);
        else if (subtitleInfo.isBold() && !subtitleInfo.isItalic())
            t = Typeface.create(Typeface.DEFAULT, Typeface.BOLD);
        else if (!subtitleInfo.isBold() && subtitleInfo.isItalic())
            t = Typeface.create(Typeface.DEFAULT, Typeface.ITALIC);
        else
            t = Typeface.create(Typeface.DEFAULT, Typeface.NORMAL);
        paint.setTypeface(t);
        Rect rect = new Rect();
        Rect firstLineRect = new Rect();

        int fontHeight;
        firstLineRect.set(0, 0, 0, 0);
        // The font's line height is |top| + |bottom|; for example, top -38 and bottom 10 give 48.
        Paint.FontMetricsInt metrics = paint.getFontMetricsInt();
        //Take the absolute value so you don't get negative numbers
        int linHeight = Math.abs(metrics.top) + Math.abs(metrics.bottom);
        // Each line grows the block: the width becomes the widest line, and the height grows by at
        // least the font's line height. An empty line has zero bounds, so it is given that height.
        // Three lines at 48 each make a block at least 144 tall.
        for (int i = 0; i < mLineInfos.size(); i++) {
            //Line height is the height of the font
            String lineString = mLineInfos.get(i);
            paint.getTextBounds(lineString, 0, lineString.length(), rect);
            fontHeight = Math.max(linHeight, rect.height());
            if (rect.height() <= 0) {
                rect.set(0, 0, 0, fontHeight);
            }
            expandTextRect(firstLineRect, rect, 0, linHeight);
        }
        //Normalized center to canvas coordinates
        firstLineRect.offset((int) (subtitleInfo.getCenterX() * width - firstLineRect.width() / 2), (int) (subtitleInfo.getCenterY() * height - firstLineRect.height() / 2));
        canvas.save();
        // Rotation is about the block's centre, and save and restore keep it from affecting later
        // drawing on this canvas.
        canvas.rotate(subtitleInfo.getAngle(), firstLineRect.centerX(), firstLineRect.centerY());
        //The correction is the distance between the baseline and linhTop
        float baseLineMove = (linHeight / 2f - metrics.bottom);
        float averageLineHeight = firstLineRect.height() / (mLineInfos.size() + 0f);
        float y = firstLineRect.top + averageLineHeight / 2 + baseLineMove;

        //Lines are drawn centered
        for (int i = 0; i < mLineInfos.size(); i++) {
            String info = mLineInfos.get(i);
            canvas.drawText(info, firstLineRect.centerX(), y, paint);
            y = y + averageLineHeight;
        }
        canvas.restore();

    }

    /**
     * Grows the text rect by one line
     *
     * @param firstLineRect the rect to grow
     * @param rect bounds of the line
     * @param padding extra height added
     * @param maxHeight minimum line height
     */
    public final void expandTextRect(Rect firstLineRect, Rect rect, int padding, int maxHeight) {
        // Null rects are ignored.
        if (firstLineRect == null || rect == null) {
            return;
        }
        int left = firstLineRect.left;
        int top = firstLineRect.top;
        int right = firstLineRect.right;
        int bottom = firstLineRect.bottom;
        //Right and bottom need to add the initial coordinates
        firstLineRect.set(left, top, (firstLineRect.width() > rect.width()) ? firstLineRect.right : left + rect.width(), bottom + padding + Math.max(rect.height(), maxHeight));
    }

}
