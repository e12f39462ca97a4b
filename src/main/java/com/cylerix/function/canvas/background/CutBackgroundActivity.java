/*
 * Lets the user zoom, pan and blur a scene's background image, then saves the cropped result and
 * returns it to the caller. A caller launches it through start, which parks the scene list in
 * IntentCache and passes the aspect ratio as an extra. onCreate reads both back, builds the views,
 * wires the listeners and loads the first scene. The editing settings live in a BackgroundParams
 * kept as the background object's tag, so loadScene can restore an earlier zoom, offset and blur.
 * The confirm button writes those settings back before returning the background object as the
 * activity result.
 */
package com.cylerix.function.canvas.background;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.text.TextUtils;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.cylerix.R;
import com.cylerix.base.BasePayActivity;
import com.cylerix.core.models.media.BackgroundObject;
import com.cylerix.core.models.media.Scene;
import com.cylerix.model.BackgroundParams;
import com.cylerix.model.MediaCoverInfo;
import com.cylerix.view.ExtSeekBar2;
import com.cylerix.view.PreviewFrameLayout;
import com.cylerix.view.widgets.enjoycrop.ScaleView;
import app.editor.log.FileUtils2;
import app.permission.ImageSaver;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import app.media.IntentCache;
import app.media.PathUtils;
import app.editor.log.UiLogger;

public class CutBackgroundActivity extends BasePayActivity {
    private PreviewFrameLayout previewLayout;
    private ScaleView scaleView;
    private ExtSeekBar2 zoomSeekBar;
    private ExtSeekBar2 blurSeekBar;
    private Scene scene;
    private BackgroundObject backgroundObject;
    private BackgroundParams params;
    /**
     * Path of the unedited source image that is decoded for the preview and for every blur pass;
     * it is not the path of the saved crop.
     */
    private String mediaPath = "";


    /**
     * Keeps 0 when the launching intent carries no "asp" extra.
     */
    private float aspectRatio = 0;
    /**
     * Filled from the cached list in onCreate; only the element at index 0 is edited.
     */
    private List<Scene> scenes = new ArrayList<>();


    /**
     * The scene list travels through IntentCache rather than the intent, so it must be put before
     * the activity's onCreate runs. The cast below requires the fragment's context to be an
     * Activity.
     */
    public static void start(Fragment fragment, List<Scene> scenes, float asp, int requestCode){
        Intent intent = new Intent(fragment.getContext(), CutBackgroundActivity.class);
        intent.putExtra("asp", asp);
        IntentCache.getInstance().put("intent_extra_scene", scenes);
        fragment.startActivityForResult(intent, requestCode);
        ((Activity) fragment.getContext()).overridePendingTransition(R.anim.alpha_in, R.anim.alpha_out);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cut_background);
        Intent intent = getIntent();
        MediaCoverInfo info = intent.getParcelableExtra("extra_cover");
        // Falls back to the current field value, 0, when the extra is absent.
        aspectRatio = intent.getFloatExtra("asp", aspectRatio);
        List<Scene> list = IntentCache.getInstance().get("intent_extra_scene");
        // Nothing to edit, so the activity closes, and the return keeps the view setup from
        // running.
        if (list == null || list.size() <= 0) {
            finish();
            return;
        }
        scenes.addAll(list);
        // Order matters: initViews assigns the view fields that bindListeners and loadScene
        // dereference.
        initViews();
        bindListeners();
        loadScene();
    }

    /**
     * Returns the input itself for a radius of 0 or less. Otherwise it runs a RenderScript
     * Gaussian blur into a new bitmap of the same size, since the scale factor is fixed at 1.
     */
    public Bitmap blurBitmap(Context context, Bitmap bitmap, float radius) {
        if (radius <= 0){
            return bitmap;
        }
        UiLogger.logLink("#################### blurRadius:" + radius);
        float scaleFactor = 1;
        Bitmap inputBitmap = Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scaleFactor), Math.round(bitmap.getHeight() * scaleFactor), false);
        Bitmap overlay = Bitmap.createBitmap(inputBitmap);
        RenderScript rs = RenderScript.create(context);
        ScriptIntrinsicBlur intrinsicBlur = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));
        Allocation tmpIn = Allocation.createFromBitmap(rs, inputBitmap);
        Allocation tmpOut = Allocation.createFromBitmap(rs, overlay);
        // Callers keep the radius within RenderScript's limit of 25 by multiplying a 0–1 fraction
        // by 25.
        intrinsicBlur.setRadius(radius);
        intrinsicBlur.setInput(tmpIn);
        intrinsicBlur.forEach(tmpOut);
        tmpOut.copyTo(overlay);
        // A RenderScript context is created and released on every call, so nothing is held between
        // blurs.
        rs.destroy();
        return overlay;
    }

    /**
     * Reads or creates the BackgroundParams for the first scene, then decodes the source image and
     * sets the zoom limits, the blur and the initial position once the preview is laid out.
     */
    public final void loadScene() {
        scene = scenes.get(0);
        if (scene == null) {
            return;
        }
        scene.firstMediaObject();
        backgroundObject = scene.getBackground();
        // A missing background becomes a black one attached to the scene, and a background without
        // a tag gets fresh default params.
        if (backgroundObject == null || backgroundObject.getTag() == null) {
            if (backgroundObject == null) {
                backgroundObject = new BackgroundObject(Color.BLACK);
                scene.setBackground(backgroundObject);
            }
            params = new BackgroundParams();
            backgroundObject.setTag(params);
        } else {
            params = (BackgroundParams) backgroundObject.getTag();
        }

        // A saved old path wins, so re-editing starts from the original image rather than the
        // previously blurred crop; on the first edit the background's own file is used.
        mediaPath = params.getMediaOldPath();
        if (TextUtils.isEmpty(mediaPath)) {
            mediaPath = backgroundObject.getText();
        }
        // Posting defers the work until previewLayout has been measured, so getWidth and getHeight
        // are not still 0.
        previewLayout.post(new Runnable() {
            @Override
            public void run() {
                try {
                    FileInputStream fis = new FileInputStream(mediaPath);
                    Bitmap bitmap = BitmapFactory.decodeStream(fis);
                    try { fis.close(); } catch (IOException ignored) { }
                    float eamsLoaiW = bitmap.getWidth() * 1.0f;
                    float eamsLoaiH = bitmap.getHeight() * 1.0f;

                    float splitLayoutW = previewLayout.getWidth() * 1.0f;
                    float splitLayoutH = previewLayout.getHeight() * 1.0f;
                    // The fit factor is taken along the axis with the larger pixel gap. Example: a
                    // 200x100 image in a 1080x1920 layout has gaps 880 and 1820, so p = 1820/100 +
                    // 1 = 19.2.
                    if (eamsLoaiW > eamsLoaiH) {
                        float p = 0;
                        if (splitLayoutH - eamsLoaiH < splitLayoutW - eamsLoaiW) {
                            p = (splitLayoutW - eamsLoaiW) / eamsLoaiW + 1;
                        } else {
                            p = (splitLayoutH - eamsLoaiH) / eamsLoaiH + 1;
                        }
                        // Only factors above 5 raise the limits. For p = 19.2 the maximum scale
                        // becomes 20 and the zoom bar's maximum becomes 1900.
                        if (p > 5.0f){
                            scaleView.setMaxScaleMultiple((int) (p + 1));
                            zoomSeekBar.setMax((int)p * 100);
                        }
                    } else {
                        float p = 0;
                        if (splitLayoutW - eamsLoaiW < splitLayoutH - eamsLoaiH) {
                            p = (splitLayoutH - eamsLoaiH) / eamsLoaiH + 1;
                        } else {
                            p = (splitLayoutW - eamsLoaiW) / eamsLoaiW + 1;
                        }
                        if (p > 5.0f){
                            scaleView.setMaxScaleMultiple((int) (p + 1));
                            zoomSeekBar.setMax((int)p * 100);
                        }
                    }

                    // A stored fraction of 0.4 gives a radius of 10 and a blur bar progress of 40.
                    if (params.getConfigBlurValue() > 0) {
                        Bitmap blurBitmap = blurBitmap(getApplicationContext(), bitmap, params.getConfigBlurValue() * 25);
                        scaleView.setImage(blurBitmap);
                        blurSeekBar.setProgress((int) (params.getConfigBlurValue() * 100));
                    } else {
                        scaleView.setImage(bitmap);
                    }

                    // dx dy 为-1的情况初始化位置居中
                    if (params.getConfigScale() > 1 || (params.getConfigDx() != -1 && params.getConfigDx() != 0) || (params.getConfigDy() != -1 && params.getConfigDy() != 0)) {
                        zoomSeekBar.setProgress((int) ((params.getConfigScale() - 1.0) * 100.0));
                        if (params.getConfigDx() == -1) {
                            scaleView.setScale((float) params.getConfigScale(), previewLayout.getWidth(), previewLayout.getHeight());
                        } else {
                            scaleView.setInitXY((float) params.getConfigScale(), params.getConfigDx(), params.getConfigDy());
                        }
                    } else {
                        // 适配中间
                        if (eamsLoaiW > eamsLoaiH) {
                            float p = 0;
                            if (splitLayoutH - eamsLoaiH < splitLayoutW - eamsLoaiW) {
                                p = (splitLayoutW - eamsLoaiW) / eamsLoaiW;
                            } else {
                                p = (splitLayoutH - eamsLoaiH) / eamsLoaiH;
                            }
                            // Example: a 1000x500 image in 1080x1920 gives p = 1420/500 = 2.84, a
                            // scale of 3.84 and a zoom progress of 284. When p is 0 or less, the
                            // views are left as they are.
                            float scale = p + 1;
                            if (scale > 1) {
                                zoomSeekBar.setProgress((int) (p * 100));
                                scaleView.setScale(scale, previewLayout.getWidth(), previewLayout.getHeight());
                            }
                        } else {
                            float p = 0;
                            if (splitLayoutW - eamsLoaiW < splitLayoutH - eamsLoaiH) {
                                p = (splitLayoutH - eamsLoaiH) / eamsLoaiH;
                            } else {
                                p = (splitLayoutW - eamsLoaiW) / eamsLoaiW;
                            }
                            float scale = p + 1;
                            if (scale > 1) {
                                zoomSeekBar.setProgress((int) (p * 100));
                                scaleView.setScale(scale, previewLayout.getWidth(), previewLayout.getHeight());
                            }
                        }
                    }
                } catch (FileNotFoundException e) {
                }

            }
        });
    }

    public final void bindListeners() {
        zoomSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    // Progress is an offset from 1x, so a progress of 150 gives a scale of 2.5.
                    float p = (progress + 100.0f) / 100;
                    UiLogger.logLink("#################### mLastX p:" + p);
                    scaleView.setScale(p, previewLayout.getWidth(), previewLayout.getHeight());
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        // Pinch gestures feed back into the zoom bar. A scale of 2.3 sets its progress to 130,
        // keeping the two controls in step.
        scaleView.setListenter(new ScaleView.OnViewListener() {
            @Override
            public void onCancal() {
                zoomSeekBar.setIsShow(false);
            }

            @Override
            public void onScale(float progress) {
                UiLogger.logLink("#################### onScale:" + progress);
                zoomSeekBar.setIsShow(true);
                zoomSeekBar.setProgress((int) ((progress - 1.0) * 100.0));
            }
        });
        blurSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    // Each change decodes the source file again and blurs that, so blur is never
                    // applied on top of an already blurred image.
                    blurSeekBar.post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                FileInputStream fis = new FileInputStream(mediaPath);
                                Bitmap srcBitmap = BitmapFactory.decodeStream(fis);
                                try { fis.close(); } catch (IOException ignored) { }
                                // Progress 0–100 maps to a radius of 0–25; a progress of 0 shows
                                // the unblurred source.
                                Bitmap blurBitmap = blurBitmap(getApplicationContext(), srcBitmap, progress / 100.0f * 25);
                                scaleView.setImage(blurBitmap);
                            } catch (FileNotFoundException e) {
                            }

                        }
                    });
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        findView(R.id.ivSure).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirm crops the visible area, saves it as a timestamp-named JPEG in the image
                // directory and returns the updated background object.
                Bitmap bitmap = scaleView.crop();
                String fileName = PathUtils.getImageDir() + File.separator + String.valueOf(System.currentTimeMillis()) + ".jpg";
                FileUtils2.prepareFile(new File(fileName), true, false);
                ImageSaver.saveBitmap(bitmap, fileName);
                Intent intent = new Intent();
                // The background now points at the new crop, while the params keep the source path
                // for the next edit.
                backgroundObject.setText(fileName);
                params.setMediaOldPath(mediaPath);
                params.setConfigBlurValue(blurSeekBar.getProgress() / 100.0f);
                // This is the inverse of the zoom listener's mapping: a progress of 150 stores a
                // scale of 2.5, which loadScene turns back into 150.
                params.setConfigScale((zoomSeekBar.getProgress() + 100) / 100.0f);
                params.setConfigDx(scaleView.getDx());
                params.setConfigDy(scaleView.getDy());
                backgroundObject.setTag(params);
                intent.putExtra("BackgroundObject", backgroundObject);
                CutBackgroundActivity.this.setResult(Activity.RESULT_OK, intent);
                finish();
            }
        });

        findView(R.id.ivCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel leaves the background object and its params unchanged and sets no result
                // here.
                onBackPressed();
            }
        });
    }

    public final void initViews() {
        ((TextView) findView(R.id.tvBottomTitle)).setText(getResources().getString(R.string.index_txt_adjustment));
        scaleView = findViewById(R.id.ll_enjoy);
        previewLayout = (PreviewFrameLayout) findView(R.id.pfl_video);
        previewLayout.setAspectRatio(aspectRatio);
        zoomSeekBar = (ExtSeekBar2) findView(R.id.sb_zoom);
        blurSeekBar = (ExtSeekBar2) findView(R.id.sb_blur);
        zoomSeekBar.setMinValue(100);
        zoomSeekBar.setModValue(100f);
    }
}
