/*
 * Drives the canvas sub-menu of the video editor, where the selected scene's background is set to
 * a solid color, a style image (built-in asset or picked from the device), or a blurred copy of
 * the scene's own first media. onCreateView binds views, wires listeners and then syncs the
 * controls from the scene's ExtSceneParam, which is kept in the scene tag and records color,
 * background path and blur for later restores. Every edit writes both the Scene and its
 * ExtSceneParam and then pushes the scene to the editor video through updateScene. switchScene
 * clears cached state and reloads from the host's selected scene, and an "apply all" button copies
 * the current mode's setting to every scene.
 */
package com.pelvovik.fragment.edit;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cylerix.common.base.ui.BaseFragment;
import com.pelvovik.R;
import com.pelvovik.adapter.ImageAdapter;
import com.pelvovik.media.SelectMediaActivity;
import com.pelvovik.model.ExtSceneParam;
import com.pelvovik.model.IStyle;
import com.pelvovik.ui.ColorDragView;
import com.pelvovik.ui.ColorPicker;
import com.pelvovik.ui.ExtSeekBar2;
import com.alvaza.exception.InvalidArgumentException;
import com.alvaza.models.AspectRatioFitMode;
import com.alvaza.models.MediaObject;
import com.alvaza.models.Scene;

import core.common.base.mvp.presenter.BasePresenter;
import core.editor.listener.AdapterItemListener;
import core.editor.listener.BackPressHandler;
import core.editor.listener.EditActivityCallback;
import core.editor.utils.ActivityHelper;
import core.editor.utils.TimeUtils;

import java.util.ArrayList;
import java.util.List;

public class CanvasFragment extends BaseFragment<BasePresenter> implements BackPressHandler {
    public EditActivityCallback editorActivity;

    public Scene          currentScene;//当前scene
    public MediaObject    sceneMedia;//当前scene媒体

    /**
     * Same object as the current scene's tag, so writes here persist with the scene and are read
     * back by refreshCanvas.
     */
    public ExtSceneParam sceneParam;//当前sceneParam

    public int mode = 0; // 0 = color, 1 = style, 2 = blur

    //UI
    public TextView      titleView;//标题
    public LinearLayout  colorLayout;//颜色uiLayout
    public LinearLayout  styleLayout;//样式uiLayout
    public LinearLayout  blurLayout;//模糊uiLayout

    public HorizontalScrollView colorScroll;//颜色容器
    public ColorDragView colorView;//颜色UI
    public RecyclerView  styleList;//样式UI
    public ImageAdapter  styleAdapter;//样式Adapter

    public ExtSeekBar2 blurSeekBar;//虚化seekBar
    /**
     * Blurred copy last set as the scene background; the seek bar listener compares it by identity
     * with the scene's background to decide whether a new copy must be built.
     */
    public MediaObject            blurMedia;//画布可虚化媒体
    public static EditActivityCallback getEditorActivity(CanvasFragment target) {
        return target.editorActivity;
    }

    public static Scene getCurrentScene(CanvasFragment target) {
        return target.currentScene;
    }

    public static int getMode(CanvasFragment target) {
        return target.mode;
    }

    public static ExtSceneParam getSceneParam(CanvasFragment target) {
        return target.sceneParam;
    }

    public static MediaObject getBlurMedia(CanvasFragment target) {
        return target.blurMedia;
    }

    public static MediaObject setBlurMedia(CanvasFragment target,MediaObject blurMedia) {
        target.blurMedia = blurMedia;
        return blurMedia;
    }


    public static MediaObject getSceneMedia(CanvasFragment target) {
        return target.sceneMedia;
    }

    public static CanvasFragment getInstance() {
        return new CanvasFragment();
    }

    public ArrayList<IStyle> styles = new ArrayList<>();

    //切换scene
    @Override
    public void switchScene() {
        // Dropping blurMedia makes the next blur drag build a fresh copy from the new scene's
        // media instead of reusing the old scene's copy.
        blurMedia = null;
        currentScene = null;
        // blurSeekBar is only non-null once initView has run, so before the view exists only the
        // fields are cleared; afterwards refreshCanvas reloads the scene and resyncs every
        // control.
        if (blurSeekBar != null) {
            editorActivity.onVideoPause();
            refreshCanvas();
        }
    }

    //初始化Scene操作
    public final void loadScene() {
        if (editorActivity == null) {
            return;
        }
        currentScene = editorActivity.getSelectedScene();
        if (currentScene == null) {
            return;
        }

        sceneMedia = currentScene.getAllMedia().get(0);

        // The ExtSceneParam is created lazily and stored back into the tag, so later loads and the
        // apply-all pass find the same instance.
        Object param = currentScene.getTag();
        if (param instanceof ExtSceneParam) {
            sceneParam = (ExtSceneParam) param;
        } else {
            sceneParam = new ExtSceneParam();
            currentScene.setTag(sceneParam);
        }

    }

    /**
     * Rebuilds the list in a fixed order that onItemClick relies on: index 0 is "none", index 1
     * opens the device picker, and indexes 2 to 22 are the 21 bundled backgrounds. styleAdapter
     * must already exist, which setupControls ensures before calling this.
     */
    public final void loadStyles() {
        styles.clear();
        styles.add(new IStyle("res://drawable-xhdpi/" + R.drawable.none, R.drawable.none));
        styles.add(new IStyle("res://drawable-xhdpi/" + R.drawable.bg_style_local, R.drawable.bg_style_local));
        styles.add(createAssetStyle("background/bg_style_1.png"));
        styles.add(createAssetStyle("background/bg_style_2.png"));
        styles.add(createAssetStyle("background/bg_style_3.png"));
        styles.add(createAssetStyle("background/bg_style_4.png"));
        styles.add(createAssetStyle("background/bg_style_5.png"));
        styles.add(createAssetStyle("background/bg_style_6.png"));
        styles.add(createAssetStyle("background/bg_style_7.png"));
        styles.add(createAssetStyle("background/bg_style_8.png"));
        styles.add(createAssetStyle("background/bg_style_9.png"));
        styles.add(createAssetStyle("background/bg_style_10.png"));
        styles.add(createAssetStyle("background/bg_style_11.png"));
        styles.add(createAssetStyle("background/bg_style_12.png"));
        styles.add(createAssetStyle("background/bg_style_13.png"));
        styles.add(createAssetStyle("background/bg_style_14.png"));
        styles.add(createAssetStyle("background/bg_style_15.png"));
        styles.add(createAssetStyle("background/bg_style_16.png"));
        styles.add(createAssetStyle("background/bg_style_17.png"));
        styles.add(createAssetStyle("background/bg_style_18.png"));
        styles.add(createAssetStyle("background/bg_style_19.png"));
        styles.add(createAssetStyle("background/bg_style_20.png"));
        styles.add(createAssetStyle("background/bg_style_21.png"));
        // Selects index 0 ("none") by default; refreshCanvas moves the selection afterwards.
        styleAdapter.setItems(styles, 0);
    }


    /**
     * Requires initView to have bound the views; creates styleAdapter before loadStyles uses it,
     * and ends by posting switchScene so the scene is reloaded after layout.
     */
    public final void setupControls() {
        //color
        colorView.setColorChangedListener(new ColorPicker.IColorListener() {

            @Override
            public void getColor(int color, int future) {
                // The adjust-canvas prompt is shown once per visible session; onHiddenChanged
                // clears the flag when the fragment is shown again.
                if (!promptShown) {
                    promptShown = true;
                    editorActivity.getPromptView()
                            .showPrompt(getString(R.string.prompt_adjust_canvas), 1);
                }
                // switchScene reloads currentScene from the host through refreshCanvas, so the
                // writes below have a scene to work on.
                if (currentScene == null) {
                    switchScene();
                }
                editorActivity.onVideoPause();
                currentScene.setBackground(color);
                // A color replaces any style image or blur: blur is set to -1 and the path cleared
                // so refreshCanvas later selects "none" in the style list.
                sceneParam.setBgBlur(-1);
                sceneParam.setBgPath(null);
                sceneParam.setColor(color);
                editorActivity.getEditorVideo().updateScene(currentScene);
                onCanvasEdited(CanvasFragment.this);

            }
        });

        // style
        LinearLayoutManager layoutManager = new LinearLayoutManager (getContext());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        styleList.setLayoutManager(layoutManager);
        styleAdapter = new ImageAdapter(getContext());
        styleAdapter.setForceSelect(true);
        styleAdapter.setItemListener(new AdapterItemListener<IStyle>() {

            @Override
            public void onClickDown(int position) {

            }

            @Override
            public void onItemClick(final int position, final IStyle iStyle) {
                if (currentScene == null) {
                    switchScene();
                }
                // "None" clears the background media and resets the recorded color to white;
                // unlike the other branches it shows no prompt or tip.
                if (position == 0) {//NONE
                    currentScene.setBackground((MediaObject) null);
                    sceneParam.setBgBlur(-1);
                    sceneParam.setBgPath(null);
                    sceneParam.setColor(Color.WHITE);
                    editorActivity.getEditorVideo().updateScene(currentScene);
                } else if (position == 1) {//本地
                    // Opens the media picker; the chosen file comes back through onActivityResult,
                    // which applies it.
                    SelectMediaActivity.openForResult(getContext(), true, 2, 1, 602);
                } else {
                    if (!promptShown) {
                        promptShown = true;
                        editorActivity.getPromptView()
                                .showPrompt(getString(R.string.prompt_adjust_canvas), 1);
                    }
                    try {
                        // Builds the background from the bundled asset; an
                        // InvalidArgumentException from MediaObject leaves the scene and its
                        // params untouched.
                        MediaObject mediaObject = new MediaObject(getContext(), iStyle.getAssetFile());
                        currentScene.setBackground(mediaObject);
                        sceneParam.setBgBlur(-1);
                        sceneParam.setColor(Color.WHITE);
                        // Stores the media path so refreshCanvas can find and reselect this style
                        // later.
                        sceneParam.setBgPath(mediaObject.getMediaPath());
                        editorActivity.getEditorVideo().updateScene(currentScene);
                        onCanvasEdited(CanvasFragment.this);
                    } catch (InvalidArgumentException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public boolean isShowSeekBar(int position) {
                return false;
            }

            @Override
            public void onItemClickVip(IStyle iStyle) {

            }

        });
        styleList.setAdapter(styleAdapter);
        loadStyles();

        // blur
        blurSeekBar.setProColor(Color.WHITE);
        // On first setup currentScene is usually still null, so syncing the controls is left to
        // refreshCanvas.
        if (currentScene != null) {
            blurSeekBar.post(new Runnable() {
                @Override
                public void run() {
                    // Blur is stored as a fraction, so the progress is that fraction times max,
                    // e.g. 0.4 × 100 = 40; posting defers this until the seek bar is laid out.
                    blurSeekBar.setProgress((int) (getSceneParam(CanvasFragment.this).getBgBlur() * getBlurSeekBar(CanvasFragment.this).getMax()));
                }
            });

            int scrollX = colorView.setSelectColor(sceneParam.getColor());
            colorScroll.smoothScrollTo(scrollX, 0);
        }

        blurSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            // Time the blurred copy was last built; with ready it throttles filter updates during
            // a drag.
            public long lastTime = 0;
            // False while a blurred copy is being built, so progress events during that window
            // skip filter updates.
            public boolean ready = true;

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (currentScene == null) {
                    switchScene();
                }
                if (fromUser) {
                    // Divides by 100 regardless of max, e.g. progress 35 gives 0.35.
                    float blur = progress / 100f;
                    try {
                        // A new blurred copy is needed when none exists yet or the background was
                        // replaced meanwhile by a color or style, since then the identity check
                        // fails.
                        if (blurMedia == null || currentScene.getBackground() != blurMedia) {
                            ready = false;
                            blurMedia = new MediaObject(getContext(), sceneMedia.getMediaPath());
                            blurMedia.setAspectRatioFitMode(AspectRatioFitMode.KEEP_ASPECTRATIO);
                            // The copy mirrors the source's trim range, crop, flip and angles so
                            // it moves in step with the foreground.
                            blurMedia.setTimeRange(sceneMedia.getTrimStart(), sceneMedia.getTrimEnd());
                            blurMedia.setClipRectF(sceneMedia.getClipRectF());
                            // 65548: 模糊滤镜
                            blurMedia.changeFilter(65548, 10f);

                            blurMedia.setFlipType(sceneMedia.getFlipType());
                            blurMedia.setAngle(sceneMedia.getAngle());
                            blurMedia.setShowAngle(TimeUtils.normalizeAngle(sceneMedia.getShowAngle()));
                            currentScene.setBackground(blurMedia);
                            // Sizes the copy to the editor container's current width and height so
                            // it fills the canvas behind the scene media.
                            TimeUtils.fitBackground(sceneMedia, blurMedia, 0, editorActivity.getContainer().getWidth(), editorActivity.getContainer().getHeight());
                            editorActivity.getEditorVideo().updateScene(currentScene);
                            lastTime = System.currentTimeMillis();
                            ready = true;
                        } else if (ready && System.currentTimeMillis() - lastTime > 500) {
                            blurMedia.changeFilter(65548, blur);
                            sceneParam.setBgBlur(blur);
                        }
                    } catch (InvalidArgumentException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Pausing playback before the drag keeps the preview still while the background is
                // rebuilt.
                editorActivity.onVideoPause();
                if (!promptShown) {
                    promptShown = true;
                    editorActivity.getPromptView()
                            .showPrompt(getString(R.string.prompt_adjust_canvas), 1);
                }
                onCanvasEdited(CanvasFragment.this);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (currentScene == null) {
                    switchScene();
                }
                // Uses the real max here, e.g. progress 50 of max 100 gives 0.5.
                float blur = seekBar.getProgress() * 1f / seekBar.getMax();
                try {
                    if (blurMedia == null || currentScene.getBackground() != blurMedia) {
                        ready = false;
                        blurMedia = new MediaObject(getContext(), sceneMedia.getMediaPath());
                        blurMedia.setAspectRatioFitMode(AspectRatioFitMode.KEEP_ASPECTRATIO);
                        blurMedia.setClipRectF(sceneMedia.getClipRectF());
                        blurMedia.setTimeRange(sceneMedia.getTrimStart(), sceneMedia.getTrimEnd());
                        blurMedia.changeFilter(65548, 10f);

                        currentScene.setBackground(blurMedia);
                        TimeUtils.fitBackground(sceneMedia, blurMedia, 0, editorActivity.getContainer().getWidth(), editorActivity.getContainer().getHeight());
                        // Records 10, the same strength the new copy's filter was given.
                        sceneParam.setBgBlur(10);
                        editorActivity.getEditorVideo().updateScene(currentScene);
                        lastTime = System.currentTimeMillis();
                        ready = true;
                    } else {
                        blurMedia.changeFilter(65548, blur);
                        sceneParam.setBgBlur(blur);
                        // A final blur value replaces any style path and resets the color to
                        // white, so refreshCanvas selects "none" in the style list.
                        sceneParam.setBgPath(null);
                        sceneParam.setColor(Color.WHITE);
                    }
                } catch (InvalidArgumentException e) {
                    e.printStackTrace();
                }
            }

        });
        // Applies the mode that setMode may have stored before the views existed.
        updateModeViews();
        blurSeekBar.post(new Runnable() {
            @Override
            public void run() {
                switchScene();
            }
        });
    }

    public final IStyle createAssetStyle(String name) {
        return new IStyle("asset:///" + name, "file:///android_asset/" + name);
    }

    @Override
    public boolean isIntercept() {
        return false;
    }

    /**
     * Reloads the scene and moves the seek bar, color strip and style list to match the stored
     * ExtSceneParam; returns silently when no scene is selected.
     */
    public final void refreshCanvas() {
        loadScene();
        if (currentScene == null || sceneParam == null) {
            return;
        }

        blurSeekBar.post(new Runnable() {
            @Override
            public void run() {
                blurSeekBar.setProgress((int) (getSceneParam(CanvasFragment.this).getBgBlur() * getBlurSeekBar(CanvasFragment.this).getMax()));
            }
        });

        // setSelectColor returns the x offset of the chosen swatch, which the scroll view then
        // centers on.
        int scrollX = colorView.setSelectColor(sceneParam.getColor());
        colorScroll.smoothScrollTo(scrollX, 0);
        loadStyles();
        String path = sceneParam.getBgPath();
        // An empty path means a color, blur or "none" background, so index 0 is selected.
        if (TextUtils.isEmpty(path)) {
            styleAdapter.setSelectedPosition2(0);
            styleList.scrollToPosition(0);
        } else {
            // Any positive index is a built-in style that was found and selected, so only
            // scrolling is left.
            int idx = styleAdapter.selectByPath(path);
            if (idx > 0) {
                styleList.scrollToPosition(idx);
            } else {
                // Since loadStyles just rebuilt the list, index 2 holds the first asset style
                // here, so a selectByPath result of 0 inserts the stored path as a new entry at 2
                // and selects it there.
                if (idx == 0) {
                    IStyle last = styles.get(2);
                    if (last.getAssetFile().startsWith("asset")) {
                        styles.add(2, new IStyle(path, path));
                        idx = 2;
                    }
                }
                // For any other result the returned index is passed on unchanged as the selection.
                styleAdapter.setItems(styles, idx);
                styleList.scrollToPosition(idx);
            }
        }
    }

    /**
     * Before the views exist or while detached the mode is only stored; updateModeViews in
     * setupControls applies it later.
     */
    public void setMode(int mode) {
        this.mode = mode;
        if (titleView != null && isAdded()) {
            updateModeViews();
        }
    }

    /**
     * Modes 0 to 2 show exactly one panel and set its title; any other value hides all three and
     * leaves the title unchanged.
     */
    public final void updateModeViews() {
        if (mode == 0) {//背景色
            colorLayout.setVisibility(View.VISIBLE);
            styleLayout.setVisibility(View.GONE);
            blurLayout.setVisibility(View.GONE);
            titleView.setText(getText(R.string.edit_menu_canvas_color));
        } else if (mode == 1) {//背景图
            colorLayout.setVisibility(View.GONE);
            styleLayout.setVisibility(View.VISIBLE);
            blurLayout.setVisibility(View.GONE);
            titleView.setText(getText(R.string.edit_menu_canvas_style));
        } else if (mode == 2) {//背景模糊
            colorLayout.setVisibility(View.GONE);
            styleLayout.setVisibility(View.GONE);
            blurLayout.setVisibility(View.VISIBLE);
            titleView.setText(getText(R.string.edit_menu_canvas_blurry));
        } else {
            colorLayout.setVisibility(View.GONE);
            styleLayout.setVisibility(View.GONE);
            blurLayout.setVisibility(View.GONE);
        }
    }

    public final void initView() {
        titleView = (TextView) $(R.id.tvTitle);
        colorLayout = (LinearLayout) $(R.id.ll_color);
        styleLayout = (LinearLayout) $(R.id.ll_style);
        blurLayout = (LinearLayout) $(R.id.ll_blur);
        colorScroll = (HorizontalScrollView) $(R.id.hsv_color);
        colorView = (ColorDragView) $(R.id.color);
        styleList = (RecyclerView) $(R.id.rv_style);
        blurSeekBar = (ExtSeekBar2) $(R.id.sb_blur);
        colorView.setShowSelect(true);
        // Both calls look up the same view again through $; the button is always shown in this
        // menu.
        $(R.id.btnApplyAll).setVisibility(View.VISIBLE);
        $(R.id.btnApplyAll).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editorActivity.onVideoPause();
                if (currentScene == null) {
                    switchScene();
                }
                // Copies the setting of the active mode to every scene in the host's list,
                // including the current one.
                List<Scene> scenes = editorActivity.getSceneList();
                if (getMode(CanvasFragment.this) == 0) { //color
                    // The color is read back from the scene itself, so the last applied color is
                    // what every scene gets.
                    int color = currentScene.getBackgroundColor();
                    for (Scene scene : scenes) {
                        ExtSceneParam extSceneParam;
                        Object param = scene.getTag();
                        // Same lazy creation of ExtSceneParam as loadScene, so every scene ends
                        // with a param in its tag.
                        if (param instanceof ExtSceneParam) {
                            extSceneParam = (ExtSceneParam) param;
                        } else {
                            extSceneParam = new ExtSceneParam();
                            scene.setTag(extSceneParam);
                        }
                        extSceneParam.setColor(color);
                        scene.setBackground(color);
                        editorActivity.getEditorVideo().updateScene(scene);
                    }

                } else if (getMode(CanvasFragment.this) == 1) { //style
                    MediaObject mediaObject = currentScene.getBackground();
                    // With no background media there is nothing to copy, and the method returns
                    // before the toast.
                    if (mediaObject == null) {
                        return;
                    }
                    // The one MediaObject instance is set on every scene, so all scenes share it,
                    // including this fit mode.
                    mediaObject.setAspectRatioFitMode(AspectRatioFitMode.KEEP_ASPECTRATIO_EXPANDING);
                    for (Scene scene : scenes) {
                        ExtSceneParam extSceneParam;
                        Object param = scene.getTag();
                        if (param instanceof ExtSceneParam) {
                            extSceneParam = (ExtSceneParam) param;
                        } else {
                            extSceneParam = new ExtSceneParam();
                            scene.setTag(extSceneParam);
                        }
                        extSceneParam.setBgPath(mediaObject.getMediaPath());
                        scene.setBackground(mediaObject);
                        editorActivity.getEditorVideo().updateScene(scene);
                    }
                } else if (getMode(CanvasFragment.this) == 2) { //blur
                    // Blur comes from the seek bar ratio, e.g. 30 of 100 gives 0.3, the same for
                    // every scene.
                    float blur = getBlurSeekBar(CanvasFragment.this).getProgress() * 1f / getBlurSeekBar(CanvasFragment.this).getMax();
                    for (Scene scene : scenes) {
                        ExtSceneParam extSceneParam;
                        Object param = scene.getTag();
                        if (param instanceof ExtSceneParam) {
                            extSceneParam = (ExtSceneParam) param;
                        } else {
                            extSceneParam = new ExtSceneParam();
                            scene.setTag(extSceneParam);
                        }
                        extSceneParam.setBgBlur(blur);
                        try {
                            MediaObject mediaObject = scene.getAllMedia().get(0);
                            // Each scene gets its own blurred copy built from its own first media,
                            // so backgrounds follow each scene's clip.
                            MediaObject bgMediaObject = new MediaObject(getContext(), mediaObject.getMediaPath());
                            bgMediaObject.setAspectRatioFitMode(AspectRatioFitMode.KEEP_ASPECTRATIO);
                            bgMediaObject.setTimeRange(mediaObject.getTrimStart(), mediaObject.getTrimEnd());
                            bgMediaObject.setClipRectF(mediaObject.getClipRectF());
                            bgMediaObject.changeFilter(65548, blur);

                            bgMediaObject.setShowAngle(mediaObject.getShowAngle());
                            TimeUtils.fitBackground(mediaObject, bgMediaObject, extSceneParam.getBgBlur(), editorActivity.getContainer().getWidth(), editorActivity.getContainer().getHeight());
                            scene.setBackground(bgMediaObject);
                            editorActivity.getEditorVideo().updateScene(scene);
                        } catch (InvalidArgumentException e) {
                            // A failing scene is skipped and the loop goes on with the rest.
                            e.printStackTrace();
                        }
                    }
                }
                showToast(CanvasFragment.this, getString(R.string.set_to_all));
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled picks or empty intents leave everything unchanged.
        if (resultCode != Activity.RESULT_OK || data == null) {
            return;
        }
        ArrayList<String> paths = data.getStringArrayListExtra("album_result");
        if (paths != null && paths.size() > 0) {
            if (!promptShown) {
                promptShown = true;
                editorActivity.getPromptView()
                        .showPrompt(getString(R.string.prompt_adjust_canvas), 1);
            }
            // Only the first picked path is used.
            String path = paths.get(0);
            try {
                if (currentScene == null) {
                    switchScene();
                }
                MediaObject mediaObject = new MediaObject(getContext(), path);
                // A custom entry at index 2 whose asset file starts with "/" is a previously
                // picked file and is replaced; otherwise the new path is inserted at 2, so at most
                // one picked entry sits before the bundled styles.
                IStyle last = styles.get(2);
                if (last.getAssetFile().startsWith("/")) {
                    styles.set(2, new IStyle(path, path));
                } else {
                    styles.add(2, new IStyle(path, path));
                }
                styleAdapter.setItems(styles, 2);
                // Picked media uses the expanding fit mode, the same one apply-all sets in style
                // mode.
                mediaObject.setAspectRatioFitMode(AspectRatioFitMode.KEEP_ASPECTRATIO_EXPANDING);
                currentScene.setBackground(mediaObject);
                sceneParam.setBgBlur(-1);
                sceneParam.setBgPath(path);
                sceneParam.setColor(Color.WHITE);
                editorActivity.getEditorVideo().updateScene(currentScene);
            } catch (InvalidArgumentException e) {
                e.printStackTrace();
                // On failure the tip is skipped; the style list was already updated if the
                // exception came from a later call.
                return;
            }
            showCanvasTip();
        }
    }

    // 只提示一次画布提示
    public final void showCanvasTip() {
        // The flag lives in ActivityHelper, so once it is cleared the tip is not shown again by
        // this fragment.
        if (ActivityHelper.isCanvasTipEnabled()) {
            ActivityHelper.setCanvasTipEnabled(false);
            onToast(getString(R.string.prompt_canvas));
        }
    }

    /**
     * Called after each successful edit so the tip appears on the first one.
     */
    public static void onCanvasEdited(CanvasFragment target) {
        target.showCanvasTip();
    }

    // 是否已显示调整画布提示
    public static boolean isPromptShown(CanvasFragment target) {
        return target.promptShown;
    }

    public boolean promptShown = false;

    public static boolean setPromptShown(CanvasFragment target, boolean promptShown) {
        target.promptShown = promptShown;
        return promptShown;
    }

    public static void showToast(CanvasFragment target, String content) {
        target.onToast(content);
    }

    public static ExtSeekBar2 getBlurSeekBar(CanvasFragment target) {
        return target.blurSeekBar;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement EditActivityCallback; any other host fails this cast.
        editorActivity = (EditActivityCallback) context;
    }

    @Override
    public int onBackPressed() {
        // Leaves the sub-menu through the host; the confirm button reuses this path.
        editorActivity.exitSubMenu(false, false);
        return -1;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // Order matters: initView binds the views, setupControls needs them and creates
        // styleAdapter, and refreshCanvas needs both.
        mRoot = inflater.inflate(R.layout.fragment_edit_canvas, container, false);
        $(R.id.btnSure).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CanvasFragment.this.onBackPressed();
            }
        });
        initView();
        setupControls();
        refreshCanvas();
        return mRoot;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Resetting the flag makes the adjust-canvas prompt appear again on the first edit after
        // the menu is shown.
        if (!hidden) {
            promptShown = false;
        }
    }

}
