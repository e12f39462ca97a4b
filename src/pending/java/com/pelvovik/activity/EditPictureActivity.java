/*
 * Hosts a picture editor. It decodes the image named by the intent into a size-limited bitmap and
 * keeps all edit values in one model that the crop view and the controller also hold. Menu
 * callbacks change that model (rotation, flips, crop fractions, background colour) and notify the
 * crop view. composeBitmap stacks the background colour, the transformed image, a doodle/subtitle
 * layer and a sticker layer, then cuts the crop from the top-left corner. Saving decodes the file
 * again at full size, composes and writes it on a single worker thread, and returns the new path
 * to the caller when the page was opened for a cover.
 */
package com.pelvovik.activity;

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
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.cylerix.common.base.ui.BaseActivity;
import com.pelvovik.R;
import com.pelvovik.picture.EditMenuFragment;
import com.pelvovik.picture.model.DoodleInfo;
import com.pelvovik.picture.model.StickerInfo;
import com.pelvovik.picture.model.SubtitleInfo;
import com.pelvovik.picture.photoview.PhotoView;
import com.pelvovik.picture.view.CropView;
import com.pelvovik.ui.ColorDragView;
import com.pelvovik.ui.ColorPicker;

import core.common.base.mvp.presenter.BasePresenter;
import core.media.picture.EditModel;
import core.media.picture.PictureUtils;
import core.media.picture.controller.EditController;
import core.media.picture.photoview.OnViewTapListener;
import core.media.util.DialogUtils;
import core.media.util.PathUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 封面编辑
 */

public class EditPictureActivity extends BaseActivity<BasePresenter> implements EditMenuFragment.MenuListener {
    /**
     * Path of the image to edit, read from the "picture_path" extra. onCreate finishes at once
     * when it is null or empty, and saveEdits decodes it again at full size.
     */
    public String picturePath;
    public String title;
    public EditMenuFragment menuFragment;// 底部编辑工具Fragment
    /**
     * Holds the edit state: size, crop fractions, rotation, flips, scale, center, background
     * colour, and the doodle, subtitle and sticker lists. The same instance is handed to cropView
     * and to the controller, so their changes show up here.
     */
    public EditModel dataModel;// 编辑参数

    public CropView cropView;// 裁剪工具View
    public PhotoView photoView;// 图像显示View

    public LinearLayout rootLayout;// 根布局
    public TextView exportButton;// 保存按钮
    /**
     * Image the edits apply to. It is limited by maxWidth and maxHeight while editing, and
     * replaced by the full-size decode just before saving.
     */
    public Bitmap originalBitmap; // 原始图像

    /**
     * Width over height that a cover crop must keep, from the "ASP" extra; 0 or less means no
     * fixed ratio.
     */
    public float aspectRatio = 0; // 裁剪比例
    public EditController presenter;
    public boolean fromCover = false;//是否从添加封面进行编辑图片
    /**
     * Tracks the cover proportion prompts: -1 means no more prompts, 0 is set on entering cover
     * crop, and 1 or 2 mark that the crop view or the ratio dialog has already prompted once.
     */
    public int cropScaleIndex = -1;

    /**
     * Limits passed to PictureUtils.decodeBitmap for the working image.
     */
    public static int maxWidth = 960;
    public static int maxHeight = 960;

    /**
     * bindViews must run before setupEditor, because setupEditor refreshes the preview and
     * configures cropView, photoView and rootLayout, which are only looked up in bindViews.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_edit_picture);
        Intent intent = getIntent();
        picturePath = intent.getStringExtra("picture_path");
        if (TextUtils.isEmpty(picturePath)) {
            finish();
            return;
        }
        title = getString(R.string.desc);
        if (intent.getStringExtra("title") != null) {
            title = intent.getStringExtra("title");
        }
        aspectRatio = intent.getFloatExtra("ASP", 0);
        fromCover = intent.getBooleanExtra("from_cover", false);
        bindViews();
        setupEditor();
    }

    /**
     * Each release is null-checked because onCreate returns before bindViews and setupEditor when
     * no path was passed, which leaves these fields unset. shutdown still lets an already queued
     * save run.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (presenter != null) {
            presenter.release();
        }
        if (dataModel != null) {
            dataModel.release();
        }
        if (cropView != null) {
            cropView.release();
        }
        if (saveExecutor != null) {
            saveExecutor.shutdown();
        }
    }

    /**
     * 提示丢弃已更改的内容，还原原图
     */
    public void confirmDiscardCrop() {
        // On confirm, a crop view still in crop mode is reset first, then the editor returns to
        // the preview. Cancel leaves everything as it is.
        DialogUtils.createAlertDialog(this, getString(R.string.dialog_tips), getString(R.string.cancel_all_changed),
                getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }, getString(R.string.sure), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (menuFragment.getMenuMode() == R.id.rb_menu_crop) {
                            cropView.reset();
                        }
                        exitEditMode();
                        dialog.dismiss();
                    }
                }, false, null).show();
    }

    /**
     * 提示丢弃已更改的内容，退出页面
     */
    public void confirmExit() {
        // On confirm the activity finishes without saving anything.
        DialogUtils.createAlertDialog(this, getString(R.string.dialog_tips), getString(R.string.cancel_all_changed), getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        }, getString(R.string.sure), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
                dialog.dismiss();
            }
        }, false, null).show();
    }

    /**
     * 恢复预览显示，隐藏编辑区域的View
     */
    public final void resetViews() {
        // Returns to the plain preview layout and touches no edit state.
        exportButton.setVisibility(View.VISIBLE);

        photoView.setVisibility(View.VISIBLE);

        cropView.setVisibility(View.GONE);

        setViewVisible(R.id.rl_menu_crop, false);
        setViewVisible(R.id.rl_menu_doodle, false);


    }

    /**
     * 退出编辑模式
     */
    public final void exitEditMode() {
        // The menu is reset before refreshPreview. composeBitmap leaves the doodle and sticker
        // layers out in crop or doodle mode, so it must see the menu's mode after the reset. Zoom
        // is then turned back on for the preview.
        resetViews();
        menuFragment.reset();
        refreshPreview();
        photoView.setZoomable(true);
    }

    /**
     * Chooses by menu mode. Mode 0 asks to leave the page, and doodle mode lets the controller
     * close its editor without keeping changes. Crop mode asks only when the crop view reports a
     * change, and any other mode always asks before discarding.
     */
    @Override
    public void onBackPressed() {
        int menuMode = menuFragment.getMenuMode();
        if (menuMode == 0) {
            confirmExit();
        } else if (menuMode == R.id.rb_menu_doodle) {
            presenter.exitEdit(false);
        } else if (menuMode == R.id.rb_menu_crop) {
            if (cropView.isChanged()) {
                confirmDiscardCrop();
            } else {
                exitEditMode();
            }
        } else {
            confirmDiscardCrop();
        }
    }

    /**
     * Toggles the background colour panel: it is shown when GONE and hidden otherwise.
     */
    @Override
    public void onBackground() {
        if (findView(R.id.menu_background).getVisibility() == View.GONE) {
            setViewVisible(R.id.menu_background, true);
        } else {
            setViewVisible(R.id.menu_background, false);
        }
    }

    /**
     * The doodle, text and sticker tools are run by the controller; these callbacks only forward
     * to it.
     */
    @Override
    public void onDoodle() {
        presenter.showDoodle();
    }

    @Override
    public void onText() {
        presenter.showText();
    }

    @Override
    public void onSticker() {
        presenter.showSticker();
    }

    /**
     * Lets the user pick a fixed crop ratio from R.array.crop_scale. Positions 0 to 4 map to 1:1,
     * 16:9, 9:16, 4:3 and 3:4, and any later position keeps the image's own ratio.
     */
    @Override
    public void onScale() {
        setViewVisible(R.id.menu_background, false);
        String[] cropScale = getResources().getStringArray(R.array.crop_scale);


        // For a cover edit, opening this dialog prompts about the proportion at most once. From 0
        // the index moves to 2, and from 1 (the crop view already prompted) it moves to -1. At 2
        // or -1 nothing is shown.
        if (fromCover && cropScaleIndex != -1 && cropScaleIndex != 2) {
            if (cropScaleIndex == 1)
            {
                cropScaleIndex = -1;
            } else {
                cropScaleIndex = 2;
            }
            showToast(getString(R.string.cover_prompt_proportion));
        }

        DialogUtils.showListDialog(this, getString(R.string.compress_size_constrain), cropScale, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                float currentWidth = dataModel.getWidth();
                float currentHeight = dataModel.getHeight();
                float currentRatio = currentWidth * 1.0f / currentHeight;
                float ratio = 1f;
                if (which == 0) {
                    ratio = 1.0f;
                } else if (which == 1) {
                    ratio = 16f / 9;
                } else if (which == 2) {
                    ratio = 9f / 16;
                } else if (which == 3) {
                    ratio = 4f / 3;
                } else if (which == 4) {
                    ratio = 3f / 4;
                } else {
                    ratio = currentRatio;
                }

                // The crop is anchored at the top-left corner and cut on one axis only. Example: a
                // 960x540 model (ratio 1.78) with 1:1 gives width fraction 1/1.78 = 0.5625,
                // keeping 540x540; with 3:4 it gives 0.75/1.78 = 0.42, keeping about 405x540.
                RectF crop;
                if (currentRatio > ratio) {
                    crop = new RectF(0, 0, ratio / currentRatio, 1.0f);
                } else {
                    crop = new RectF(0, 0, 1.0f, currentRatio / ratio);
                }

                dataModel.setCropRect(crop);
                cropView.notifyChanged(3);
            }
        });
    }

    /**
     * Each call subtracts 90 degrees, so rotation runs 0, -90, -180, -270, -360 and on without
     * wrapping. transformBitmap applies it about the image center.
     */
    @Override
    public void onRotate() {
        setViewVisible(R.id.menu_background, false);
        dataModel.setRotation(dataModel.getRotation() - 90);
        cropView.notifyChanged(2);
    }

    /**
     * Toggles the model's horizontal-flip flag, which transformBitmap turns into a -1 scale on x.
     */
    @Override
    public void onMirrorVertical() {
        setViewVisible(R.id.menu_background, false);
        dataModel.setFlipHorizontal(!dataModel.isFlipHorizontal());
        cropView.notifyChanged(1);
    }

    /**
     * Toggles the model's vertical-flip flag, which transformBitmap turns into a -1 scale on y.
     */
    @Override
    public void onMirrorHorizontal() {
        setViewVisible(R.id.menu_background, false);
        dataModel.setFlipVertical(!dataModel.isFlipVertical());
        cropView.notifyChanged(1);
    }

    /**
     * Restores the values the transform treats as identity: rotation 0, scale 1, center at 0.5, no
     * flips, a black background and no crop rect.
     */
    @Override
    public void onReset() {
        dataModel.setBackgroundColor(Color.BLACK);
        dataModel.setRotation(0.0f);
        dataModel.setScale(1.0f);
        dataModel.setCenterX(0.5f);
        dataModel.setCenterY(.5f);
        dataModel.setFlipVertical(false);
        dataModel.setFlipHorizontal(false);
        dataModel.setCropRect(null);


        // A cover edit with a fixed ratio gets its ratio crop back right away, computed as in
        // setupEditor, so a reset cannot free a cover from its proportion.
        if (fromCover && aspectRatio > 0) {
            float currentWidth = dataModel.getWidth();
            float currentHeight = dataModel.getHeight();
            float currentRatio = currentWidth * 1.0f / currentHeight;
            RectF crop;
            if (currentRatio > aspectRatio) {
                crop = new RectF(0, 0, aspectRatio / currentRatio, 1.0f);
            } else {
                crop = new RectF(0, 0, 1.0f, currentRatio / aspectRatio);
            }

            dataModel.setCropRect(crop);
        }

        cropView.notifyChanged(0);
    }

    /**
     * The menu's cancel goes through saveEdits. Its branch for the current menu mode decides
     * whether this leaves an edit mode or saves the picture.
     */
    @Override
    public void onCancel() {
        saveEdits();
    }

    /**
     * 显示裁剪View
     */
    public void showCropView() {
        // A bitmap is handed to the crop view only when the view becomes visible, so repeated
        // calls while cropping keep the crop view's current bitmap.
        setViewVisible(R.id.menu_background, false);
        if (cropView.getVisibility() == View.GONE) {
            cropView.setVisibility(View.VISIBLE);
            Bitmap bitmap = copyOriginalBitmap();
            cropView.setBitmap(bitmap);// 重置裁剪Bitmap
        }
    }

    /**
     * 保存图像
     */
    public final void saveEdits() {
        // Branches on the menu mode values 1, 2 and 0. Mode 1 drops the cached transformed
        // background and returns to the preview, and mode 2 lets the controller close its editor
        // keeping changes. Mode 0 writes the final picture.
        int menuMode = menuFragment.getMenuMode();
        if (menuMode == 1)//丢弃变换后的图像并退出编辑模式
        {
            if (backgroundBitmap != null && !backgroundBitmap.isRecycled()) {
                backgroundBitmap.recycle();
                backgroundBitmap = null;
            }
            exitEditMode();
        } else if (menuMode == 2) {
            presenter.exitEdit(true);
        } else if (menuMode == 0) {
            DialogUtils.showLoading(this, getString(R.string.loading));
            // Decodes the file without the 960 limit so the saved picture keeps the file's own
            // resolution. Layers scale from the model size, so a 3840-wide file with a 960-wide
            // model gives factor 4. If this decode returns null, composeBitmap falls back to the
            // limited decode.
            originalBitmap = BitmapFactory.decodeFile(picturePath);
            // All three cached layers are recycled so composeBitmap rebuilds them at the new size
            // instead of drawing the preview-sized ones.
            if (doodleBitmap != null && !doodleBitmap.isRecycled()) {
                doodleBitmap.recycle();
                doodleBitmap = null;
            }
            if (stickerBitmap != null && !stickerBitmap.isRecycled()) {
                stickerBitmap.recycle();
                stickerBitmap = null;
            }
            if (backgroundBitmap != null && !backgroundBitmap.isRecycled()) {
                backgroundBitmap.recycle();
                backgroundBitmap = null;
            }

            // Composing, writing the file and the media store insert run on the worker; all view
            // work goes back through runOnUiThread.
            ThreadPoolExecutor executor = getSaveExecutor();
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    final String savePath = PathUtils.getImageSavePath();
                    Bitmap bitmap = composeBitmap(false);
                    boolean success = PictureUtils.saveBitmap(bitmap, savePath);
                    if (success) {
                        File file = new File(savePath);
                        try {
                            // The file is also inserted into the media store as an image entry. A
                            // missing file is only logged, and the save still counts as done.
                            MediaStore.Images.Media.insertImage(getContentResolver(), file.getAbsolutePath(),
                                    file.getName(), null);
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        }
                        // The scan broadcast is sent only for ordinary edits; a cover edit instead
                        // returns the saved path to its caller.
                        if (!fromCover) {
                            sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                                    Uri.fromFile(file)));
                        }
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                DialogUtils.dismissLoading();
                                if (fromCover) {//封面编辑返回
                                    Intent intent = new Intent();
                                    intent.putExtra("picture_path", savePath);
                                    setResult(RESULT_OK, intent);
                                }
                                finish();
                                overridePendingTransition(R.anim.alpha_in, R.anim.alpha_out);
                            }
                        });
                    } else {
                        // On a failed write the loading dialog is closed and the page stays open,
                        // so the user can try again.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                DialogUtils.dismissLoading();
                                showToast(getString(R.string.photo_save_fail));
                            }
                        });
                    }
                }
            });

        }
    }

    /**
     * Created on the first save and shut down in onDestroy.
     */
    public ThreadPoolExecutor saveExecutor;

    /**
     * One worker thread and a one-slot queue with DiscardOldestPolicy. While a save runs, a second
     * request waits, and a third replaces the waiting one, so at most one save is ever pending.
     */
    public final ThreadPoolExecutor getSaveExecutor() {
        if (saveExecutor == null) {
            saveExecutor = new ThreadPoolExecutor(1, 1, 10, TimeUnit.SECONDS,
                    new ArrayBlockingQueue<Runnable>(1),
                    new ThreadPoolExecutor.DiscardOldestPolicy());
        }
        return saveExecutor;
    }

    /**
     * Looks up views and wires listeners only. The colour listener uses dataModel, which
     * setupEditor creates right after this returns.
     */
    public final void bindViews() {
        rootLayout = (LinearLayout) findView(R.id.root);

        TextView textView = (TextView) findView(R.id.tvTitle);
        textView.setVisibility(View.VISIBLE);
        textView.setText(title);
        exportButton = (TextView) findView(R.id.btnExport);
        exportButton.setText(getString(R.string.index_btn_save));
        // Close runs the same mode-based logic as the system back key.
        findView(R.id.btnClose).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        exportButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                saveEdits();
            }
        });
        photoView = (PhotoView) findView(R.id.show_image);
        // Lets the preview be zoomed out to half size.
        photoView.setMinimumScale(0.5f);// 设置最小缩放比例
        photoView.setOnViewTapListener(new OnViewTapListener() {

            @Override
            public void onViewTap(View view, float x, float y) {
            }
        });
        cropView = (CropView) findView(R.id.cv_crop);
        cropView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        cropView.setListener(new CropView.CropListener() {
            @Override
            public void onCropChanged() {
                // Crop view changes prompt about the cover proportion at most once. From 0 the
                // index moves to 1, and from 2 (the ratio dialog already prompted) it moves to -1.
                // The index only leaves -1 in setupEditor for a cover edit, so ordinary edits
                // never see this prompt.
                if (cropScaleIndex != -1 && cropScaleIndex != 1) {
                    if (cropScaleIndex == 2)
                    {
                        cropScaleIndex = -1;
                    } else {
                        cropScaleIndex = 1;
                    }
                    showToast(getString(R.string.cover_prompt_proportion));
                }
            }
        });
        final ColorDragView colorPicker = (ColorDragView) findView(R.id.color_bg);
        // A picked colour becomes the model's background colour. composeBitmap uses it to fill the
        // areas the transformed image leaves uncovered.
        colorPicker.setColorChangedListener(new ColorPicker.IColorListener() {
            @Override
            public void getColor(int color, int position) {
                dataModel.setBackgroundColor(color);
                cropView.notifyChanged(4);
            }
        });
    }

    /**
     * 初始化编辑工具栏
     */
    public final void setupMenuFragment() {
        // Reuses an existing fragment instance and sets this activity as its listener before
        // placing it in the menu container. commit is asynchronous, so the fragment may not be
        // attached yet when setupEditor continues.
        if (menuFragment == null) {
            menuFragment = EditMenuFragment.newInstance();
        }
        menuFragment.setListener(this);
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        transaction.replace(R.id.menu_fragment, menuFragment);
        transaction.commit();
    }

    /**
     * Rebuilds the preview before the doodle panel opens, then resets the preview zoom to 1 before
     * its display rect is handed to the controller.
     */
    @Override
    public void onDoodleMenuSelected() {
        exportButton.setVisibility(View.GONE);
        // 重建Bitmap
        refreshPreview();
        photoView.setScale(1.0f, true);
        setViewVisible(R.id.rl_menu_doodle, true);
        // The cached doodle and sticker layers are recycled so the next composeBitmap draws the
        // lists as they stand after this edit.
        if (doodleBitmap != null && !doodleBitmap.isRecycled()) {
            doodleBitmap.recycle();
            doodleBitmap = null;
        }

        if (stickerBitmap != null && !stickerBitmap.isRecycled()) {
            stickerBitmap.recycle();
            stickerBitmap = null;
        }

        // 初始化涂鸦栏
        presenter.setDisplayRect(photoView.getDisplayRect());
        onDoodle();
    }

    /**
     * Swaps the preview for the crop view and its panel. The save button stays hidden until
     * exitEditMode shows it again.
     */
    @Override
    public void onCropMenuSelected() {
        exportButton.setVisibility(View.GONE);
        setViewVisible(R.id.rl_menu_crop, true);
        photoView.setVisibility(View.GONE);
        showCropView();
    }

    /**
     * 设置编辑控件
     */
    public final void setupEditor() {
        // Order matters here. The model gets the decoded size before refreshPreview composes from
        // it, and cropView receives the model before a cover crop calls notifyChanged. When
        // decoding fails, the model keeps its default size.
        dataModel = new EditModel();
        originalBitmap = PictureUtils.decodeBitmap(picturePath, maxWidth, maxHeight);

        if (originalBitmap != null && !originalBitmap.isRecycled()) {
            dataModel.setSize(originalBitmap.getWidth(), originalBitmap.getHeight());
        }
        // 设置菜单工具栏
        setupMenuFragment();
        // 刷新预览区域
        refreshPreview();
        resetViews();
        cropView.setDataModel(dataModel);
        // The controller shares the model, and both its confirm and cancel end by returning to the
        // preview.
        presenter = new EditController(this, rootLayout, dataModel);
        presenter.setEditListener(new EditController.EditListener() {
            @Override
            public void onConfirm() {
                exitEditMode();
            }

            @Override
            public void onCancel() {
                exitEditMode();
            }
        });

        //是从添加封面成功进入编辑页的，需要按照指定的比例进行显示
        if (fromCover && aspectRatio > 0) {
            // Cover edits open straight into crop mode, with the index starting the prompt
            // tracking and setMenuModeOnly(1) setting the menu's mode value. Example: a 540x960
            // image (ratio 0.5625) with ratio 16/9 keeps the full width and 0.5625/1.78 = 0.316 of
            // the height, about 540x304.
            cropScaleIndex = 0;
            onCropMenuSelected();
            menuFragment.setMenuModeOnly(1);
            float currentWidth = dataModel.getWidth();
            float currentHeight = dataModel.getHeight();
            float currentRatio = currentWidth * 1.0f / currentHeight;
            RectF crop;
            if (currentRatio > aspectRatio) {//当前比例比指定比例要大，需要裁掉左右
                crop = new RectF(0, 0, aspectRatio / currentRatio, 1.0f);
            } else {//需要裁掉上下
                crop = new RectF(0, 0, 1.0f, currentRatio / aspectRatio);
            }

            dataModel.setCropRect(crop);
            cropView.notifyChanged(3);
        }
    }

    /**
     * 拷贝一份原始Bitmap
     */
    public final Bitmap copyOriginalBitmap() {
        // Hands back Bitmap.createBitmap(Bitmap) of originalBitmap, which yields an immutable
        // bitmap.
        return Bitmap.createBitmap(originalBitmap);
    }

    /**
     * Cached composition layers. composeBitmap rebuilds each one only when it is null or recycled,
     * so code that changes their content must recycle them first.
     */
    public Bitmap backgroundBitmap;// 背景图片
    public Bitmap doodleBitmap; // 涂鸦图片
    public Bitmap stickerBitmap; // 贴图

    /**
     * 生成静态图片
     */
    public final Bitmap composeBitmap(boolean updatePreview) {
        // Builds the output in layers on a canvas the size of originalBitmap, then cuts the crop.
        // With updatePreview the result is also shown in photoView; saveEdits passes false because
        // it runs off the main thread.
        if (originalBitmap == null) {
            originalBitmap = PictureUtils.decodeBitmap(picturePath, maxWidth, maxHeight);
        }
        Bitmap bitmap = null;

        if (originalBitmap != null && !originalBitmap.isRecycled()) {
            bitmap = Bitmap.createBitmap(originalBitmap.getWidth(), originalBitmap.getHeight(),
                    Bitmap.Config.ARGB_8888);
        }

        // Without a usable source bitmap there is nothing to draw on, so a toast is shown and null
        // is returned.
        if (bitmap == null) {//失败
            showToast(getString(R.string.photo_save_fail));
            return null;
        }

        bitmap.eraseColor(dataModel.getBackgroundColor());
        Canvas canvas = new Canvas(bitmap);
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
        // The transformed image is reused across calls. New rotation, flip, scale or center values
        // only show up once it has been recycled.
        if (backgroundBitmap == null || backgroundBitmap.isRecycled()) {
            backgroundBitmap = transformBitmap(originalBitmap);
        }
        canvas.drawBitmap(backgroundBitmap, 0, 0, null);

        // While cropping or doodling, only the background and the image are composed, so the
        // preview shows no doodles, subtitles or stickers in those modes.
        if (menuFragment.getMenuMode() != R.id.rb_menu_crop && menuFragment.getMenuMode() != R.id
                .rb_menu_doodle) {
            if (doodleBitmap == null || doodleBitmap.isRecycled()) {
                doodleBitmap = createDoodleBitmap(bitmap.getWidth(), bitmap.getHeight());
            }
            if (stickerBitmap == null || stickerBitmap.isRecycled()) {
                stickerBitmap = createStickerBitmap(bitmap.getWidth(), bitmap.getHeight());
            }
            if (doodleBitmap != null) {
                canvas.drawBitmap(doodleBitmap, 0, 0, null);
            }
            if (stickerBitmap != null) {
                canvas.drawBitmap(stickerBitmap, 0, 0, null);
            }
        }

        // Crop fractions are applied from the top-left corner, and the rect's left and top are not
        // used. A 960x540 canvas with width 0.5625 and height 1 yields the 540x540 region at 0,0.
        RectF cropRect = dataModel.getCropRect();
        Bitmap cropBitmap = Bitmap.createBitmap(bitmap, 0, 0, (int) (bitmap.getWidth() *
                cropRect.width()), (int) (bitmap.getHeight() * cropRect.height()));
        if (updatePreview) {
            photoView.setImageDrawable(new BitmapDrawable(getResources(), cropBitmap));
        }
        return cropBitmap;
    }

    /**
     * 刷新预览图
     */
    public final void refreshPreview() {
        // Composes on the calling thread between showing and dismissing the loading dialog.
        DialogUtils.showLoading(this, getString(R.string.loading));
        composeBitmap(true);
        DialogUtils.dismissLoading();
    }

    /**
     * 变换图像（镜像、旋转、缩放、位移）
     *
     * @param source 需要变换的Bitmap
     */
    public final Bitmap transformBitmap(Bitmap source) {
        // Draws source through one matrix into a transparent bitmap of the same size: flips about
        // the image center, then rotation and scale about the center, then a shift by the center
        // offset. Parts moved out of the frame are cut, and uncovered parts stay transparent, so
        // the background colour shows through in composeBitmap.
        if (source == null || source.isRecycled() || originalBitmap == null || originalBitmap
                .isRecycled()) {
            return null;
        }
        Bitmap result = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap
                .Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));

        Matrix matrix = new Matrix();
        boolean isMirrorHorizontal = dataModel.isFlipVertical();
        boolean isMirrorVertical = dataModel.isFlipHorizontal();

        if (isMirrorVertical) {
            matrix.postScale(-1f, 1f, originalBitmap.getWidth() / 2f, originalBitmap.getHeight() /
                    2f);
        }
        if (isMirrorHorizontal) {
            matrix.postScale(1f, -1f, originalBitmap.getWidth() / 2f, originalBitmap.getHeight() /
                    2f);
        }

        matrix.postRotate(dataModel.getRotation(), source.getWidth() / 2f, source.getHeight() / 2f);
        matrix.postScale(dataModel.getScale(), dataModel.getScale(), source.getWidth() / 2f, source
                .getHeight() / 2f);
        // Center values are fractions of the size. For example, centerX 0.75 on a 960-wide image
        // moves the picture 240 px right, and 0.5 leaves it in place.
        matrix.postTranslate((dataModel.getCenterX() - 0.5f) * source.getWidth(), (dataModel.getCenterY() - 0.5f) *
                source.getHeight());
        canvas.drawBitmap(source, matrix, null);

        return result;
    }

    /**
     * 创建贴图
     */
    public final Bitmap createStickerBitmap(int width, int height) {
        // Returns null when there are no stickers, and composeBitmap then skips this layer.
        if (dataModel.getStickerList().size() <= 0) {
            return null;
        }

        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));

        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(Color.BLACK);
        paint.setStrokeWidth(2);

        ArrayList<StickerInfo> stickerInfos = dataModel.getStickerList();
        for (int j = 0; j < stickerInfos.size(); j++) {
            final StickerInfo stickerInfo = stickerInfos.get(j);
            // maxRatio maps model coordinates to the output size: 1 for the preview, 4 for a
            // 3840-wide save of a 960-wide model. Each sticker supplies its matrix for that
            // factor, which is copied into a new Matrix before drawing.
            float maxRatio = width * 1.0f / dataModel.getWidth();
            Matrix matrix = new Matrix(stickerInfo.getMatrix(maxRatio));
            canvas.drawBitmap(stickerInfo.getStickerBitmap(), matrix, paint);
        }
        return result;
    }

    /**
     * 创建涂鸦图片
     */
    public final Bitmap createDoodleBitmap(int width, int height) {
        // Returns null only when there are neither doodles nor subtitles. Doodle paths are drawn
        // at model size and scaled by maxRatio into the result. Subtitles are drawn at the output
        // size on a second transparent bitmap that is then laid over the result.
        if (dataModel == null || (dataModel.getDoodleList().size() <= 0 && dataModel.getSubtitleList().size() <= 0)) {
            return null;
        }
        float maxRatio = width / (dataModel.getWidth() + 0.0f);
        Bitmap bitmapResult = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvasResult = new Canvas(bitmapResult);
        canvasResult.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
        // Paths are stored in model coordinates, so they are first drawn on a canvas of the
        // model's size.
        Bitmap bitmap = Bitmap.createBitmap(dataModel.getWidth(), dataModel.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);

        // 画涂鸦
        ArrayList<DoodleInfo> infoArrayList = dataModel.getDoodleList();
        for (int index = 0; index < infoArrayList.size(); index++) {
            final DoodleInfo info = infoArrayList.get(index);
            canvas.drawPath(info.getPath(), info.getPaint());
        }

        Matrix matrix = new Matrix();
        matrix.postScale(maxRatio, maxRatio);
        // Scaling the whole bitmap by maxRatio brings the strokes to the output size in one step,
        // with no need to transform each path.
        bitmap = Bitmap.createBitmap(bitmap, 0, 0,
                bitmap.getWidth(), bitmap.getHeight(), matrix,
                false);
        canvasResult.drawBitmap(bitmap, 0, 0, null);
        bitmap = Bitmap.createBitmap(bitmapResult.getWidth(), bitmapResult.getHeight(),
                Bitmap.Config.ARGB_8888);
        canvas = new Canvas(bitmap);

        // 画字幕
        ArrayList<String> stringArrayList = new ArrayList<>();
        ArrayList<SubtitleInfo> infoArrayList1 = dataModel.getSubtitleList();
        for (int i = 0; i < infoArrayList1.size(); i++) {
            final SubtitleInfo subtitleInfo = infoArrayList1.get(i);
            String text = subtitleInfo.getContent();
            String[] texts = text.split("\n");
            // Each paragraph is split into lines of at most 12 characters. A 17-character
            // paragraph gives a 12-character and a 5-character line, and exactly 12 gives one
            // line. An empty paragraph is kept as an empty line so its spacing remains.
            int count = 12;
            // The list is reused, and clearing it per subtitle makes each subtitle draw only its
            // own lines.
            stringArrayList.clear();
            for (final String contentOri : texts) {
                if (contentOri.length() < count) {// 不足一行
                    // 特殊处理，不让源内容丢失
                    stringArrayList.add(contentOri);
                } else {
                    for (int j = 0; j < contentOri.length() / count; j++) {// 按照一行count个进行分层
                        stringArrayList.add(contentOri.substring(j * count, (j + 1) * count));
                    }

                    // The remainder starts at the last full multiple of 12, so for 17 characters
                    // it is the substring from index 12.
                    if ((contentOri.length() % count) != 0) {// 如果还有剩余
                        // ,不能整除部分
                        stringArrayList.add(contentOri.substring(contentOri.length() / count * count));
                    }
                }

            }
            // All paragraphs of a subtitle are drawn by one call, which centers its box on the
            // subtitle's center point.
            drawSubtitleLines(canvas, subtitleInfo, stringArrayList, width, height, maxRatio);
        }

        // The subtitle layer goes over the already scaled doodles, so subtitles sit above doodle
        // strokes.
        canvasResult.drawBitmap(bitmap, 0, 0, null);
        return bitmapResult;
    }

    /**
     * 画编辑内容文字(换行显示)
     *
     * @param info，文字内容
     * @param strings，显示多行内容
     */
    public final void drawSubtitleLines(Canvas canvas, SubtitleInfo info, ArrayList<String> strings, int viewWidth,
                                   int viewHeight, float maxRatio) {
        // Measures a box around all lines and centers it on the subtitle's center point scaled to
        // the view size. It then rotates the canvas by the subtitle angle around the box center
        // and draws each line centered in equal-height slots. Does nothing for a null or empty
        // list.
        if (strings != null && strings.size() > 0) {
            Paint paint = new Paint();
            paint.setTextAlign(Paint.Align.CENTER);
            paint.setAntiAlias(true);
            // Text size scales with the output like the doodles, so a size-30 subtitle is drawn at
            // 120 px in a 4x save.
            paint.setTextSize(info.getSize() * maxRatio);
            paint.setColor(info.getColor());
            Typeface typeface;
            if (info.isBold() && info.isItalic()) {
                typeface = Typeface.create(Typeface.DEFAULT, Typeface.BOLD_ITALIC);
            } else if (info.isBold() && !info.isItalic()) {
                typeface = Typeface.create(Typeface.DEFAULT, Typeface.BOLD);
            } else if (!info.isBold() && info.isItalic()) {
                typeface = Typeface.create(Typeface.DEFAULT, Typeface.ITALIC);
            } else {
                typeface = Typeface.create(Typeface.DEFAULT, Typeface.NORMAL);
            }
            paint.setTypeface(typeface);

            Rect rect = new Rect();
            Rect rectTmp = new Rect();
            rectTmp.set(0, 0, 0, 0);
            Paint.FontMetricsInt fontMetricsInt = paint.getFontMetricsInt();
            // Font line height from the metrics, used as the smallest slot height so short or
            // empty lines still take a full line.
            int height = Math.abs(fontMetricsInt.top) + Math.abs(fontMetricsInt.bottom);
            for (int i = 0; i < strings.size(); i++) {
                String textForDraw = strings.get(i);
                paint.getTextBounds(textForDraw, 0, textForDraw.length(), rect);
                int lineHeight = Math.max(height, rect.height());// 测量字幕高度
                // An empty line measures zero height; giving it a rect of lineHeight still makes
                // expandRect add a slot for it.
                if (rect.height() <= 0) {
                    rect.set(0, 0, 0, lineHeight);
                }
                // Each line widens the box to the widest line so far and adds one slot height to
                // its bottom.
                expandRect(rectTmp, rect, 0, height);
            }

            rectTmp.offset((int) (info.getCenterX() * viewWidth - rectTmp.width() / 2),
                    (int) (info.getCenterY() * viewHeight - rectTmp.height() / 2));
            canvas.save();

            canvas.rotate(info.getAngle(), rectTmp.centerX(), rectTmp.centerY());
            // Baseline offset that centers the font's top-to-bottom range in a slot. Example: top
            // -20 and bottom 5 give height 25 and offset 7.5; two lines in a 50-tall box starting
            // at T get baselines at T+20 and T+45, so each glyph range starts at its slot's top.
            float targetTextOffset = height / 2.0f - fontMetricsInt.bottom;
            float perHeight = rectTmp.height() / (strings.size() + 0.0f);
            float currentHeight = rectTmp.top + perHeight / 2.0f + targetTextOffset;

            for (int i = 0; i < strings.size(); i++) {
                String textForDraw = strings.get(i);
                canvas.drawText(textForDraw, rectTmp.centerX(), currentHeight, paint);
                currentHeight += perHeight;
            }
            canvas.restore();
        }
    }

    /**
     * 扩展区域
     */
    public final void expandRect(Rect rect, Rect extendRect, int deltaX, int height) {
        // Grows rect in place: its width becomes the larger of its own and extendRect's, and its
        // bottom moves down by deltaX plus the larger of extendRect's height and height. Left and
        // top never change, and a null argument leaves rect untouched.
        if (rect == null || extendRect == null) {
            return;
        }

        int left = rect.left;
        int top = rect.top;
        int right = rect.right;
        int bottom = rect.bottom;

        if (rect.width() <= extendRect.width()) {
            right = left + extendRect.width();
        }

        int dis = Math.max(extendRect.height(), height);
        bottom = bottom + deltaX + dis;

        rect.set(left, top, right, bottom);
    }
}
