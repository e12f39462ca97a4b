/*
 * Lets the user pick the background shown behind every scene, from a main horizontal list of
 * categories and a sub list of styles for the chosen category. Choosing a style builds a
 * BackgroundObject tagged with BackgroundParams, sets it on the current scene, and then copies it
 * onto every scene through applyBackground. The fields scene, backgroundObject and params hold the
 * current choice. initialObject and initialParams snapshot that choice when it is loaded so
 * revertBackgroundState can restore it, and backupObject and backupParams snapshot it while the
 * color or blur dialog is open. onViewCreated runs loadBackgroundState, initView and initData in
 * that order; the presenter's category result reaches showCategoryStyles, whose restoreSelection
 * call asks for the style list that showStyles finally highlights.
 */
package com.cylerix.function.canvas.background;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.cylerix.R;
import com.cylerix.common.base.ui.BaseFragment;
import com.cylerix.core.agent.AgentEvent;
import com.cylerix.core.agent.MaterialUseEvent;
import com.cylerix.core.api.entities.BackgroundEntitises;
import com.cylerix.core.base.lib.utils.ThreadPoolUtils;
import com.cylerix.core.dao.model.BackGroundDBInfo;
import com.cylerix.core.models.media.BackgroundObject;
import com.cylerix.core.models.media.MediaObject;
import com.cylerix.core.models.media.Scene;
import com.cylerix.core.models.type.MediaType;
import com.cylerix.core.module.CoreService;
import com.cylerix.core.utils.ConfigMng;
import com.cylerix.edit.EditActivity;
import com.cylerix.function.canvas.background.adapter.BackGroundDataAdapter;
import com.cylerix.function.canvas.background.adapter.BackGroundDataNewAdapter;
import com.cylerix.function.canvas.background.adapter.SubBackGroundDataNewAdapter;
import com.cylerix.media.SelectMediaActivity;
import com.cylerix.model.BackgroundParams;
import com.cylerix.model.ISortApi;
import com.cylerix.model.IStyle;
import com.cylerix.view.dialog.BackGroundBlurDialog;
import com.cylerix.view.dialog.ColorPickerDialog;
import com.cylerix.view.dialog.SeekBarDialog;
import com.cylerix.view.layoutmanager.WrapContentLinearLayoutManager;

import java.util.ArrayList;
import java.util.List;

import app.editor.log.DisplayUtil;
import app.editor.log.UiLogger;
import app.dialog.Dialogs;
import app.payment.PayCheck;
import app.permission.ImageSaver;
import app.permission.MessageUtils;
import app.editor.controller.EditDataHandler;
import l.d.j.f.a.background.BackgroundPresenter;
import l.d.j.f.a.background.store.BackgroundPresenterImpl;
import app.player.callback.PlaybackControl;
import app.player.callback.SeekCallback;
import app.editor.host.ItemListener;
import app.media.SceneVideoManager;
import app.share.SafeParser;
import task.TaskRunner;

/**
 * Serves as the presenter's view, receiving category lists, style lists and errors, and as a
 * SeekCallback whose onStateChanged, onIndexChanged and onItemRemoved hooks reset, report and
 * revert the background edit.
 */
public class SubBackgroundNewFragment extends BaseFragment<BackgroundPresenter> implements BackgroundPresenter.BackgroundView, SeekCallback {
    /**
     * Set through setEditorHost. loadBackgroundState and initData return early while it is null,
     * but most other methods dereference it directly, so it has to be set before the lists are
     * used.
     */
    public PlaybackControl editorHost;
    public RecyclerView subRecycler;
    public SubBackGroundDataNewAdapter subAdapter;
    public RecyclerView mainRecycler;
    public BackGroundDataNewAdapter mainAdapter;
    /**
     * currentId and selectedId hold main-list entry ids as strings; showStyles compares them with
     * selectedSort and params to decide whether to highlight a style.
     */
    public String currentId, selectedId, lastSelectedId;
    /**
     * Index of the highlighted style in the sub list; -1 means no style is highlighted or the
     * index is still unknown.
     */
    public int selectedPosition;
    /**
     * Matched in onActivityResult to recognise the result of the media picker opened for a custom
     * image.
     */
    public int requestCode = 202;
    public MediaObject mediaObject;
    public BackgroundObject backgroundObject;
    public Scene scene;
    public BackgroundParams params;
    public int  selectedIndex = 0;
    public BackGroundBlurDialog blurDialog;
    /**
     * Snapshot taken by loadBackgroundState; revertBackgroundState restores it, and reportUsage
     * compares against it.
     */
    public BackgroundObject initialObject;
    public BackgroundParams initialParams;
    /**
     * Snapshot taken when a color or blur dialog opens; the dialog's onDismiss puts it back on all
     * scenes.
     */
    public BackgroundObject backupObject;
    public BackgroundParams backupParams;
    public ColorPickerDialog colorPickerDialog;
    public SeekBarDialog seekBarDialog;
    /**
     * Entries of the main list. showCategoryStyles fills positions 0 to 3 with fixed entries and
     * appends one entry per category after them.
     */
    public ArrayList<ISortApi> sortList = new ArrayList<>();
    public ISortApi selectedSort;
    /**
     * -1 means no blur has been chosen yet; the custom-image branch of applyStyle treats it as 0.
     */
    public float blurValue = -1;
    public String customPath="";
    /**
     * Ensures the undo step is recorded and audio muted only on the first edit;
     * handleVisibility(false) clears it again.
     */
    public boolean hasEditedBefore = false;
    public boolean pendingSelection = false;

    public static SubBackgroundNewFragment newInstance() {
        return new SubBackgroundNewFragment();
    }

    /**
     * Copies a background onto every scene and asks the editor to redraw each one. For the blur
     * type (-1), each scene gets a new blurred object made from its own first media item, so the
     * blur follows that scene's content, tagged with its own copy of params. Every other type sets
     * params as the tag on the given object and gives each scene a copy. It returns without change
     * when the scene list is null.
     */
    public final void applyBackground(BackgroundObject background, BackgroundParams params) {
        List<Scene> scenes = editorHost.getController().getSceneList();
        if (scenes == null) return;
        for (Scene s : scenes) {
            MediaObject mediaObject = s.firstMediaObject();
            if (params.getType() == -1) {
                BackgroundObject backgroundObject = new BackgroundObject(mediaObject.getMediaPath(), mediaObject.getMediaType(), true);
                backgroundObject.setBlurValue(background.getBlurValue());
                backgroundObject.setTag(params.copy());
                s.setBackground(backgroundObject);
            } else {
                background.setTag(params);
                s.setBackground(background.copy());
            }
            // The redraw is requested per scene right after that scene's background changes.
            editorHost.getController().getEditorVideo().updateBackground(s);
        }
    }

    /**
     * Maps params.getType() to a main-list highlight and to the style list to load, so the lists
     * match the background that is actually applied. It does nothing until the main adapter has
     * items, which is why showCategoryStyles calls it after updateData.
     */
    public void restoreSelection() {
        if (mainAdapter == null) return;
        if (mainAdapter != null && mainAdapter.getItemCount() <= 0) return;

        // Looping is off by default; only the custom-image branch and the network-category branch
        // switch it back on.
        editorHost.setLooping(false);
        // Builds the selected main entry only when none was chosen. Types -7, 0 and -5 get a
        // synthetic entry; any other type is looked up in the adapter by id.
        if (selectedSort == null) {
            if (params.getType() == -7) {
                selectedSort = new ISortApi(String.valueOf(-7), getString(R.string.text_txt_none), 0);

            } else if (params.getType() == 0) {
                selectedSort = new ISortApi(String.valueOf(-2), getString(R.string.text_txt_none), 0);

            } else if (params.getType() == -5) {
                selectedSort = new ISortApi(String.valueOf(-5), getString(R.string.pitch_txt_custom), 0);
            } else {
                selectedSort = mainAdapter.getItem(mainAdapter.findPositionById(params.getType()));
            }
        }
        // showStyles highlights a style only while currentId equals the selected entry's id.
        currentId = selectedSort.getId();
        // Every non-positive type highlights position 3, the color entry, and loads the color
        // style list (-2, page 1); the branches differ only in selectedId and selectedPosition.
        // The "no background" type 0 highlights the first swatch.
        if (params.getType() == 0) {
            mainAdapter.setSelectedPosition(3);
            selectedId = String.valueOf(-2);
            selectedPosition = 0;
            getSupportPresenter().loadBackgroundList(-2, 1, false);
        } else if (params.getType() == -1) {
            mainAdapter.setSelectedPosition(3);
            selectedId = String.valueOf(params.getType());
            selectedPosition = -1;
            getSupportPresenter().loadBackgroundList(-2, 1, false);
        } else if (params.getType() == -2/*COLOR_BG*/) {
            mainAdapter.setSelectedPosition(3);
            mainRecycler.scrollToPosition(3);
            selectedId = String.valueOf(params.getType());
            // Highlights the swatch that matches the current color.
            selectedPosition = getSupportPresenter().findColorIndex(backgroundObject.getColor());
            getSupportPresenter().loadBackgroundList(-2, 1, false);
        } else if (params.getType() == -7/*DRAWABLE_BG*/) {
            mainAdapter.setSelectedPosition(3);
            selectedId = String.valueOf(params.getType());
            selectedPosition = -1;
            getSupportPresenter().loadBackgroundList(-2, 1, false);

        } else if (params.getType() == -6) {
            mainAdapter.setSelectedPosition(3);
            selectedId = String.valueOf(params.getType());
            selectedPosition = -1;
            getSupportPresenter().loadBackgroundList(-2, 1, false);

        } else if (params.getType() == -5/*CUSTOM_IMAGE_BG*/) {
            editorHost.setLooping(true);
            mainAdapter.setSelectedPosition(3);
            selectedId = String.valueOf(params.getType());
            selectedPosition = -1;
            getSupportPresenter().loadBackgroundList(-2, 1, false);
        } else if (params.getType() > 0) {
            editorHost.setLooping(true);
            int i = -1;
            for (ISortApi sortList : sortList) {
                i++;
                if (SafeParser.toInt(sortList.getId()) == params.getType()) {
                    break;
                }
            }
            mainAdapter.setSelectedPosition(i);
            mainRecycler.scrollToPosition(i);
            selectedId = String.valueOf(params.getType());
            // The position is looked up in showStyles once the category's styles are loaded.
            selectedPosition = -1;
            getSupportPresenter().loadBackgroundList(params.getType(), 1, false);

        }


    }


    /**
     * Builds a background for the given type from a style, sets it on the current scene and then
     * on all scenes through applyBackground. Playback is paused and looping turned off first. If
     * no scene or params are loaded yet, the current scene's state is read before anything is
     * applied.
     */
    public void applyStyle(int type, IStyle style) {
        editorHost.setLooping(false);
        editorHost.getController().onVideoPause();
        if (scene == null || params == null) {
            loadBackgroundState();
        }
        // Only the first edit records a timeline step, and only while playback is stopped; the
        // flag keeps later edits in the same session from recording again.
        if (hasEditedBefore == false) {
            hasEditedBefore = true;
            if (!editorHost.isPlaying()) {
                editorHost.getController().getTimeline().recordStep(EditDataHandler.adjustLabel, 16);
                editorHost.setMuted(true);
            }
        }
        // Reset on every call; only the custom-image and network branches set it again.
        params.setNeedPay(false);
        // A solid black background marks "no background".
        if (type == 0/*NOT BG*/) {
            backgroundObject = new BackgroundObject(Color.BLACK);
            params.setType(type);
            backgroundObject.setTag(params);

            scene.setBackground(backgroundObject);
            applyBackground(backgroundObject, params);
        } else if (type == -1) {
            backgroundObject = new BackgroundObject(mediaObject.getMediaPath(), mediaObject.getMediaType(), true);
            backgroundObject.setBlurValue(style.selBlue);
            scene.setBackground(backgroundObject);
            params.setType(type);
            params.setId(getSupportPresenter().getBlurIndex(style.selBlue));
            backgroundObject.setTag(params);
            applyBackground(backgroundObject, params);
        } else if (type == -5) {
            editorHost.setLooping(true);
            BackgroundParams oldTag;
            BackgroundObject oldObject = backgroundObject.copy();
            backgroundObject = new BackgroundObject(customPath,
                    MediaType.MEDIA_IMAGE_TYPE,false );
            if (oldObject.getTag() != null) {
                backgroundObject.setText(oldObject.getText());
                oldTag = (BackgroundParams) oldObject.getTag();
            } else {
                oldTag = new BackgroundParams();
            }
            params.setMediaOldPath(oldTag.getMediaOldPath());
            params.setConfigBlurValue(oldTag.getConfigBlurValue());
            params.setConfigScale(oldTag.getConfigScale());
            params.setConfigDx(oldTag.getConfigDx());
            params.setConfigDy(oldTag.getConfigDy());
            backgroundObject.setBlurValue(blurValue == -1 ? 0 : blurValue); //for blur setting..
            scene.setBackground(backgroundObject);
            params.setType(-5);
            params.setId(1);
            params.setNeedPay(true);
            backgroundObject.setTag(params);
            applyBackground(backgroundObject, params);
        } else if (type == -2/*COLOR_BG*/ || type == -7/*DRAWABLE_BG*/ || type == -6) {
            backgroundObject = new BackgroundObject(style.drawableId);
            params.setType(type);
            params.setId(getSupportPresenter().findColorIndex(style.drawableId));
            backgroundObject.setTag(params);
            scene.setBackground(backgroundObject);
            applyBackground(backgroundObject, params);
        } else if (!TextUtils.isEmpty(style.glidePath)) {
            editorHost.setLooping(true);
            backgroundObject = new BackgroundObject(style.glidePath, MediaType.MEDIA_IMAGE_TYPE, false);
            scene.setBackground(backgroundObject);
            params.setNeedPay(true);
            params.setType(style.type);
            params.setId(style.sid);
            params.setNeedPay(style.payStatus == 2);
            BackgroundParams oldTag = new BackgroundParams();
            params.setMediaOldPath("");
            params.setConfigBlurValue(oldTag.getConfigBlurValue());
            params.setConfigScale(oldTag.getConfigScale());
            params.setConfigDx(oldTag.getConfigDx());
            params.setConfigDy(oldTag.getConfigDy());
            backgroundObject.setTag(params);
            backgroundObject.setTag(params);

            applyBackground(backgroundObject, params);
        }
        // The custom-image type passes a different action-button id from every other type.
        if (type == -5) {
            editorHost.getController().updateActionButton(77, false);
        } else {
            editorHost.getController().updateActionButton(16, false);
        }
    }


    /**
     * Runs on a worker thread, started through loadCoverAsync, and takes a frame from the snapshot
     * player as the main list's cover. The frame is sized to a list item: the width comes from the
     * adapter and the height adds 18 dp.
     */
    private void loadCoverBitmap(SceneVideoManager editorVideo) {
        int bgWidth = BackGroundDataAdapter.computeItemWidth();
        int bgHeight = bgWidth + DisplayUtil.dpToPx(18f);

        int time = 1000;
        UiLogger.logLink("initCover bitmap start:");
        Bitmap bmp = editorVideo.getSnapshot(getContext(), time, bgWidth, bgHeight,false);
        UiLogger.logLink("initCover bitmap end:");

        // Retries until a frame arrives or the scene is cleared, pausing 100 ms between tries.
        while (bmp == null && scene != null) {
            // Steps forward 1 s per try and wraps to 0 when a step reaches the duration. For a
            // 2500 ms scene the tries run at 2000, 0, 1000, then 2000 again.
            time += 1000;
            if (time >= scene.getDurationMillis()) {
                time = 0;
            }
            bmp = editorVideo.getSnapshot(getContext(), time, bgWidth, bgHeight,false);
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            // Stops when the fragment is no longer running or its activity is gone or finishing,
            // so no result is delivered to a dead screen.
            if (!isRunning || getSafeActivity() == null || getSafeActivity().isFinishing()) {
                return;
            }
            UiLogger.logLink("initCover bitmap null time:" + time);
        }
        if (isRunning == false) {
            return;
        }
        // The adapter is updated through post so that it runs on the main thread.
        if (bmp != null) {
            UiLogger.logLink("initCover bitmap ok ");
            Bitmap finalBmp = bmp;
            mainRecycler.post(() -> setCoverBitmap(finalBmp));
        }
    }

    /**
     * The cover is blurred with radius 3 before the adapter gets it.
     */
    private void setCoverBitmap(final Bitmap bitmap) {
        mainAdapter.setCoverBitmap(ImageSaver.blurBitmap(getSafeActivity(), bitmap, 3f));
    }

    private void loadCoverAsync(SceneVideoManager editorVideo) {
        ThreadPoolUtils.executeLight(() -> loadCoverBitmap(editorVideo));
    }

    /**
     * The path of a custom background is read from the object's text.
     */
    public void setCustomBackground(BackgroundObject backgroundObject) {
        this.backgroundObject = backgroundObject;
        customPath = backgroundObject.getText();
        applyCustomImage(customPath, backgroundObject.getBlurValue());
    }

    /**
     * Applies a custom image by building a synthetic style: type -5, payStatus 2, glidePath set to
     * the path, and blur taken from the blur argument through blurValue. It then applies the style
     * through applyStyle(-5). currentId and selectedId become "-5" and the sub-list highlight is
     * cleared.
     */
    public final void applyCustomImage(String path, float blur) {
        currentId = selectedId = String.valueOf(-5);
        selectedPosition = -1;
        IStyle stype = new IStyle();
        stype.drawableId = R.drawable.editor_customize_bg;
        stype.type = -5;
        stype.sname = "";
        stype.sortId = String.valueOf(-5);
        stype.payStatus = 2;
        stype.glidePath = path;
        stype.sid = 0;
        stype.selBlue = 0;
        blurValue = blur;
        customPath=path;
        // applyStyle copies the current object's text onto the new custom-image object when the
        // current object has a tag, so setting the path here makes the new object carry it.
        backgroundObject.setText(path);
        applyStyle(-5, stype);
        editorHost.getController().setFrozen(true);
    }
    public void setEditorHost(PlaybackControl editorHost) {
        this.editorHost=editorHost;
    }
    /**
     * Applies a drawable background as type -7 and clears both ids, so no category or style stays
     * highlighted.
     */
    public void applyDrawable(int drawableId) {
        IStyle stype = new IStyle();
        stype.drawableId = drawableId;
        stype.glidePath = "";
        stype.type = -7;
        stype.sname = "";
        stype.sortId = String.valueOf(-7);
        stype.payStatus = 0;
        stype.sid = -1;
        editorHost.getController().setFrozen(true);
        pendingSelection = false;
        currentId = selectedId = "";
        selectedPosition = -1;
        applyStyleByType(stype);
    }

    /**
     * Each index change reports the current background's usage and saves a draft step.
     */
    @Override
    public void onIndexChanged(int index) {
        reportUsage();
    }

    /**
     * Applies blur as type -1 with the given value; the blur dialog calls it on open and on every
     * slider change.
     */
    public final void applyBlurAlpha(float blurAlpha) {
        IStyle stype = new IStyle();
        stype.selBlue = blurAlpha;
        stype.glidePath = "";
        stype.type = -1;
        stype.sname = "";
        stype.sortId = String.valueOf(-1);
        stype.payStatus = 0;
        stype.sid = -1;
        editorHost.getController().setFrozen(true);
        pendingSelection = false;
        currentId = this.selectedId = "";
        selectedPosition = -1;
        applyStyleByType(stype);
    }

    /**
     * Posted to the list so it runs after layout. The guide is shown at most once: a persisted
     * flag is set before the dialog opens, and nothing is shown while
     * EditActivity.isActivityVisible is true.
     */
    public final void showBackgroundGuide() {
        mainRecycler.post(new Runnable() {
            @Override
            public void run() {
                if (getSafeActivity() == null) {
                    return;
                }

                if (EditActivity.isActivityVisible || ConfigMng.getInstance().getBoolean("KEY_IS_BACKGROUND_GUIDE", false)) {
                    return;
                } else {
                    ConfigMng.getInstance().putBoolean("KEY_IS_BACKGROUND_GUIDE", true);
                    ConfigMng.getInstance().commit();
                    Dialogs.showWithIconButton(getSafeActivity(),
                            R.string.index_txt_guide7,
                            R.string.index_btn_gotit, (di, which) -> di.dismiss()).show();
                }
            }
        });
    }

    @Override
    public void showBackgrounds(List<? extends BackGroundDBInfo> infoList, boolean isReplaceAll) {

    }

    /**
     * Rebuilds the main list only on a full replace. The four fixed entries are added first, in
     * the order -4, -6, -1 and -2, so they sit at positions 0 to 3; the click handler relies on 1
     * and 2, and restoreSelection on 3. Category entries follow. A null list leaves sortList empty
     * and the adapter untouched.
     */
    @Override
    public void showCategoryStyles(List<? extends BackgroundEntitises.Entities> entitiesList, boolean hasMore, boolean isFromNet, boolean isReplaceAll, int pageIndex) {
        if (!isReplaceAll) return;
        sortList.clear();
        if (entitiesList != null) {
            ISortApi defaultSort = new ISortApi(String.valueOf(-4), getString(R.string.text_txt_none), 0);
            ISortApi pickColorSort = new ISortApi(String.valueOf(-6), getString(R.string.text_txt_none), 0);
            ISortApi blurSort = new ISortApi(String.valueOf(-1), getString(R.string.background_txt_blur), 0);
            ISortApi colorSort = new ISortApi(String.valueOf(-2), getString(R.string.index_txt_color), 0);
            defaultSort.setAdded(true);
            pickColorSort.setAdded(true);
            blurSort.setAdded(true);
            colorSort.setAdded(true);
            sortList.add(defaultSort);
            sortList.add(pickColorSort);
            sortList.add(blurSort);
            sortList.add(colorSort);

            for (BackgroundEntitises.Entities entity : entitiesList) {
                ISortApi entitySort = new ISortApi(String.valueOf(entity.cid),
                        entity.cname,
                        entity.coverUrl,
                        entity.coverUrl,
                        entity.payStatus);
                entitySort.setAdded(entity.isAdded);
                sortList.add(entitySort);
            }
            if (pendingSelection) {
                sortList.get(selectedIndex).getId();
            }
            // Once the data is set, restoreSelection highlights the entry for the background that
            // is applied now.
            if (mainAdapter != null) {
                mainAdapter.updateData(true, sortList, -1, true);
                restoreSelection();
            }
        }
    }


    /**
     * Fills the sub list, caches non-default results under the theme id, and then highlights the
     * selected style if it belongs to the list being shown.
     */
    @Override
    public void showStyles(List<? extends IStyle> styleList, boolean isDefaultData, int themeId, ArrayList<BackGroundDBInfo> infoList) {
        if (subAdapter == null) return;

        hidePageLoading();
        subAdapter.setData(true, (List) styleList, -1, isDefaultData);

        if (!isDefaultData && themeId > 0) {
            getSupportPresenter().cacheBackgroundInfo(themeId, infoList);
        }

        if (styleList != null && styleList.size() > 0) {
            subRecycler.setVisibility(View.VISIBLE);
            setEmptyViewShow(false);
            // This is the lookup restoreSelection defers for network types. When the shown list
            // belongs to the applied category, the style whose sid equals params' id is found.
            if (selectedPosition < 0 && params != null && params.getType() > 0
                    && String.valueOf(params.getType()).equals(selectedId)) {
                selectedPosition = subAdapter.findPositionBySid(params.getId());
            }
            if (selectedPosition >= 0) {
                // Highlights the style only when no currentId is set or it matches the selected
                // entry, so browsing another category does not mark a style from the applied one.
                if (currentId == null || currentId != null && currentId.equals(selectedSort.getId())) {
                    subAdapter.selectItem(selectedPosition);
                    subRecycler.scrollToPosition(selectedPosition);
                }
            }

        } else if (isDefaultData) {
            showEmptyView();
        }

    }

    /**
     * Shows the error, and switches to the network view only when the sub list has nothing to
     * show.
     */
    @Override
    public void showError(int errorCode) {
        hidePageLoading();
        MessageUtils.showError(errorCode);
        if (subAdapter.getItemCount() == 0) {
            subRecycler.setVisibility(View.GONE);
            showNetworkView();
        }
    }

    @Override
    public BackgroundPresenter bindPresenter() {
        return new BackgroundPresenterImpl(this);
    }


    /**
     * Reads the current scene's background and its params. If the scene has no background, it gets
     * a black one; if the background has no tag, a fresh BackgroundParams is attached, so params
     * is never left null once a scene exists. It returns early without a host or a current scene.
     */
    public final void loadBackgroundState() {
        if (editorHost == null)
            return;
        scene = editorHost.getController().getCurrentScene();
        if (scene == null) {
            return;
        }
        mediaObject = scene.firstMediaObject();
        backgroundObject = scene.getBackground();

        if (backgroundObject != null && backgroundObject.getTag() != null) {
            params = (BackgroundParams) backgroundObject.getTag();
        } else {
            if (backgroundObject == null) {
                backgroundObject = new BackgroundObject(Color.BLACK);
                scene.setBackground(backgroundObject);
            }
            params = new BackgroundParams();
            backgroundObject.setTag(params);
        }
        // Copies are stored so that later edits to the live objects do not change the snapshot.
        initialObject = backgroundObject.copy();
        initialParams = params.copy();
    }

    /**
     * Saves a backup, then previews blur before the dialog opens. The start progress is the blur
     * as a percentage, so a blur of 0.35 opens at 35. For types other than blur and custom image,
     * the preview switches at once to blur 0; with index -1, the current value is applied again as
     * a type -1 blur.
     */
    public final void showBlurDialog(int index) {
        if (blurDialog != null && blurDialog.isShowing()) {
            blurDialog.dismiss();
        }
        int progress = 0;
        backupObject = backgroundObject.copy();
        backupParams = params.copy();
        if (params.getType() == -1 || params.getType() == -5) {
            progress = (int) (this.backgroundObject.getBlurValue() * 100);
            if (index == -1) {
                applyBlurAlpha(this.backgroundObject.getBlurValue()); //for overwriting blur while setting..
            }
        } else {
            applyBlurAlpha(0);
        }
        blurDialog = BackGroundBlurDialog.getInstance(getSafeActivity(), progress);
        blurDialog.setOnClickListener(new BackGroundBlurDialog.OnClickListener() {


            // Keeps what was applied; if no style is highlighted, the color entry (3) is
            // highlighted instead.
            @Override
            public void onSure() {
                if (selectedPosition == -1) {
                    mainAdapter.setSelectedPosition(3);
                }
            }

            @Override
            public void onBlur(float percentage) {
                applyBlurAlpha(percentage);
            }

            // Puts the backup back on all scenes and then keeps copies of it, so later edits
            // cannot change the backup, before the lists are synced again.
            @Override
            public void onDismiss() {
                applyBackground(backupObject, backupParams);
                params = backupParams.copy();
                backgroundObject = backupObject.copy();
                restoreSelection();
            }
        });
    }

    /**
     * Opens the picker at the current color for color-based types (-6, -7, -2) and at black for
     * the others. It backs up the state the same way showBlurDialog does.
     */
    public final void showColorDialog(int index) {
        int color;
        if (params.getType() == -6 || params.getType() == -7 || params.getType() == -2) {
            color = this.backgroundObject.getColor();
        } else {
            color = Color.BLACK;
        }

        if (colorPickerDialog != null && colorPickerDialog.isShowing()) {
            colorPickerDialog.dismiss();
        }
        backupObject = backgroundObject.copy();
        backupParams = params.copy();

        colorPickerDialog = ColorPickerDialog.getInstance(getSafeActivity(), color, 0, 0f);
        colorPickerDialog.setOnClickListener(new ColorPickerDialog.OnClickListener() {
            @Override
            public void onDismiss(int selectedColor, int itemIndex, float blurPercent) {
                applyBackground(backupObject, backupParams);
                params = backupParams.copy();
                backgroundObject = backupObject.copy();
                restoreSelection();
            }

            // Each color change is applied at once as a type -6 style, and all ids are cleared.
            @Override
            public void onColorChange(int color) {
                IStyle stype = new IStyle();
                stype.drawableId = color;
                stype.glidePath = "";
                stype.type = -6;
                stype.sname = "";
                stype.sortId = String.valueOf(-6);
                stype.payStatus = 0;
                stype.sid = -1;
                editorHost.getController().setFrozen(true);
                pendingSelection = false;
                lastSelectedId = selectedId = "";
                currentId = selectedId = "";
                selectedPosition = -1;
                applyStyleByType(stype);
            }

            @Override
            public void onSure() {
                if (selectedPosition == -1) {
                    mainAdapter.setSelectedPosition(3);
                }
            }
        });
    }


    /**
     * Forwards to applyStyle by type. Positive category types are passed as -4, so they take the
     * glidePath branch there. Types 0 and -5 are not handled here.
     */
    public void applyStyleByType(IStyle item) {

        if (item.type == -1) {
            applyStyle(-1, item);
        } else if (item.type == -2) {
            applyStyle(-2, item);
        } else if (item.type == -7) {
            applyStyle(-7, item);
        } else if (item.type == -6) {
            applyStyle(-6, item);
        } else if (item.type > 0) {
            applyStyle(-4, item);
        }
    }

    /**
     * Builds a separate SceneVideoManager holding only the current scene, used only for taking
     * snapshots; once its scenes are added, the cover is loaded off the main thread. It does
     * nothing while no scene is loaded.
     */
    public void loadCoverCache() {
        if (scene == null) return;
        final SceneVideoManager editorVideo = new SceneVideoManager(); //snapshot!
        ArrayList<Scene> scenes = new ArrayList<>();
        scenes.add(scene);
        editorVideo.addScenesAsync(getContext(), scenes,()-> loadCoverAsync(editorVideo));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRoot = inflater.inflate(R.layout.fragment_sub_new_background, container, false);
        return mRoot;
    }

    /**
     * Rebinds the main list, for example to redraw the cover after coming back.
     */
    @Override
    public void onResume() {
        super.onResume();

        if (mainAdapter != null) {
            mainAdapter.notifyDataSetChanged();
        }
    }

    /**
     * State is loaded before initView, because initView's click handlers and initData read params
     * and backgroundObject.
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        loadBackgroundState();
        initView();
        initData(true);
    }
    /**
     * shouldRender is passed to handleVisibility, which either reloads the background state or
     * clears it.
     */
    @Override
    public void onStateChanged(int progress, boolean shouldRender) {
        handleVisibility(shouldRender);
    }

    /**
     * Undoes the recorded timeline step if an edit was made, then applies the snapshot to all
     * scenes, or black when there is no snapshot.
     */
    public void revertBackgroundState() {
        if (editorHost.getController() == null) return;

        if (hasEditedBefore) {
            editorHost.getController().getTimeline().showStep(EditDataHandler.adjustLabel, 16, true);
        }
        if (initialObject != null) {
            applyBackground(initialObject, initialParams);
        } else {
            applyStyle(0, null);
        }
    }

    /**
     * Sets up both horizontal lists and their click handling, starts the cover load, and queues
     * the one-time guide.
     */
    public final void initView() {
        subRecycler = (RecyclerView) $(R.id.rv_sub_data);
        WrapContentLinearLayoutManager subManager = new WrapContentLinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false);
        subRecycler.setLayoutManager(subManager);
        subAdapter = new SubBackGroundDataNewAdapter(getContext(), RecyclerView.HORIZONTAL);
        subRecycler.setAdapter(subAdapter);

        mainRecycler = (RecyclerView) $(R.id.rv_data);
        WrapContentLinearLayoutManager mainManager = new WrapContentLinearLayoutManager(getContext(),
                RecyclerView.HORIZONTAL, false);
        mainRecycler.setLayoutManager(mainManager);
        sortList = new ArrayList<>();

        
        if (editorHost != null && editorHost.getController() != null) {
            editorHost.getController().setFrozen(false);
        }
        // The adapter exists before loadCoverCache runs, because the cover result is passed to
        // mainAdapter.
        mainAdapter = new BackGroundDataNewAdapter(getContext(), RecyclerView.HORIZONTAL);
        loadCoverCache();
        mainRecycler.setAdapter(mainAdapter);

        mainAdapter.setListener(new ItemListener() {

            @Override
            public void onItemAdded(Object item) {

            }

            @Override
            public boolean isItemValid(int position) {
                return seekBarDialog != null && seekBarDialog.isShowing();
            }

            // Tapping the main list disables slot 0 on the host first, then either loads a
            // category or opens one of the fixed tools.
            @Override
            public void onItemChanged(int index, Object item) {
                editorHost.setEnabledAt(0, false);
                // the first three entries are fixed: 1 opens the color picker, 2 the blur dialog
                if (index > 2) {
                    // For example, index 3 loads the color list (-2) and index 4 loads the first
                    // network category by its id.
                    mainAdapter.setSelectedPosition(index);
                    showPageLoading();
                    subRecycler.setVisibility(View.GONE);
                    selectedSort = (ISortApi) item;
                    getSupportPresenter().loadBackgroundList(SafeParser.toInt(selectedSort.getId()), 1, false);
                } else {
                    mainAdapter.setSelectedPosition(-1);
                    subAdapter.selectItem(-1);
                    selectedPosition = -1;
                    if (index == 1) {
                        showColorDialog(params.getType());
                    } else if (index == 2) {
                        showBlurDialog(-1);
                    }

                }
            }

            @Override
            public void onItemSelected(int position) {
            }
        });

        // Handles the extra buttons of the main list; both clear every highlight before acting.
        mainAdapter.setClickCallback(new BackGroundDataNewAdapter.ClickCallback() {
            @Override
            public void onConfigClick() {
                mainAdapter.setSelectedPosition(-1);
                subAdapter.selectItem(-1);
                selectedPosition = -1;
                editorHost.setEnabledAt(0, false);
                // Without VIP, and with payment checks on, the host is called instead of opening
                // the media picker; the picker's result arrives in onActivityResult.
                if (PayCheck.isEnabled() && !CoreService.getInstance().getAccountModule().isVip()) {
                    editorHost.getController().setSpeed(77);
                } else {
                    AgentEvent.report("background_custom");
                    SelectMediaActivity.startFromFragment(SubBackgroundNewFragment.this, 1, requestCode);
                }
            }

            @Override
            public void onPickColorClick() {
                
                mainAdapter.setSelectedPosition(-1);
                subAdapter.selectItem(-1);
                selectedPosition = -1;
                editorHost.setEnabledAt(0, true);
            }
        });


        // A style tap applies the style through onItemSelected, then moves the main-list highlight
        // to the category with the style's type; a result of 0 or less leaves that highlight
        // alone.
        subAdapter.setListener(new ItemListener() {
            @Override
            public void onItemChanged(int index, Object item) {
                editorHost.setEnabledAt(0, false);
                selectedPosition = index;
                subAdapter.selectItem(index);
                SubBackgroundNewFragment.this.onItemSelected(index, item, selectedSort);
                int type = ((IStyle) item).type;
                int mainAdapterIndex = mainAdapter.findPositionById(type);
                if (mainAdapterIndex > 0) {
                    mainAdapter.setSelectedPosition(mainAdapterIndex);
                    mainRecycler.scrollToPosition(mainAdapterIndex);
                }
            }


            @Override
            public boolean isItemValid(int position) {
                return false;
            }

            @Override
            public void onItemSelected(int position) {
            }

            @Override
            public void onItemAdded(Object item) {
            }
        });

        showBackgroundGuide();
    }

    /**
     * Restores the saved custom path and blur for a custom image. On a tab switch, categories are
     * requested after a 200 ms delay, and restoreSelection runs once they arrive; otherwise the
     * lists are already filled and restoreSelection runs at once.
     */
    public void initData(boolean isTabSwitch) {
        if (params == null) {
            loadBackgroundState();
        }
        if (editorHost == null)
            return;

        if (params != null && params.getType() == -5) {
            customPath = this.backgroundObject.getText();
            blurValue = this.backgroundObject.getBlurValue();
        }

        if (isTabSwitch) {
            TaskRunner.delay(200L).continueWith(this::loadPageAfterDelay, TaskRunner.UI_EXECUTOR);
        } else {
            restoreSelection();
        }
    }

    /**
     * Removing the item reverts the background to its snapshot.
     */
    @Override
    public void onItemRemoved(int index) {
        revertBackgroundState();
    }

    /**
     * Skips the request while the fragment is hidden; otherwise it asks for page 1 of the
     * categories.
     */
    private Object loadPageAfterDelay(TaskRunner taskRunner) throws Exception {
        if (isHidden()) {
            return null;
        }
        getSupportPresenter().loadCategories(1, false);
        return null;
    }

    /**
     * True for network category types (positive) and for custom images (-5).
     */
    public boolean isNetBackground(){
        return (params.getType() > 0 || params.getType() == -5);
    }

    /**
     * -1 is Activity.RESULT_OK. The first path from "album_result" becomes the custom image; its
     * layout config is reset to the defaults and its blur to 0 before it is applied. A cancel only
     * restores the color-entry highlight when no style is selected.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == this.requestCode) {
            if (resultCode == -1) {
                ArrayList<String> rmPath = null;
                rmPath = data.getStringArrayListExtra("album_result");
                if (rmPath != null && rmPath.size() > 0) {
                    customPath = rmPath.get(0);
                    BackgroundParams oldTag = new BackgroundParams();
                    params.setMediaOldPath("");
                    params.setConfigBlurValue(oldTag.getConfigBlurValue());
                    params.setConfigScale(oldTag.getConfigScale());
                    params.setConfigDx(oldTag.getConfigDx());
                    params.setConfigDy(oldTag.getConfigDy());
                    backgroundObject.setTag(params);
                    backgroundObject.setBlurValue(0);
                    applyCustomImage(customPath, backgroundObject.getBlurValue());
                    if (selectedPosition == -1) {
                        mainAdapter.setSelectedPosition(3);
                    }
                }
            } else {
                if (selectedPosition == -1) {
                    mainAdapter.setSelectedPosition(3);
                }
            }
        }
    }

    /**
     * Sends usage events that depend on the type: blur only when non-zero; custom image as added
     * the first time and as changed when the path differs from the snapshot; network styles with
     * category and style ids; other types unless 0. Once params exist, a draft step is always
     * saved at the end.
     */
    public void reportUsage() {
        if (params == null) {
            return;
        }

        if (params.getType() == -1) {
            if (backgroundObject.getBlurValue() != 0) {
                AgentEvent.report("trim_use");
                AgentEvent.report("background_use", true);
            }
        } else if (params.getType() == -5) {
            if (!TextUtils.isEmpty(customPath) && (initialParams == null || initialParams.getType() != -5)) {
                AgentEvent.report("background_custom_addsuccess");
            } else if (!TextUtils.isEmpty(customPath)) {
                if (initialObject == null || !customPath.equals(initialObject.getText())) {
                    AgentEvent.report("background_custom_change");
                }
            }
        } else if (params.isFromNet()) {
            MaterialUseEvent.onEvent("background_use", String.valueOf(params.getType()), String.valueOf(params.getId()));
            AgentEvent.report("trim_use");
            AgentEvent.report("background_use", true);
        } else {
            if (params.getType() != 0) {
                AgentEvent.report("trim_use");
                AgentEvent.report("background_use", true);
            }
        }
        editorHost.getController().getTimeline().saveDraftStep(8);
    }


    /**
     * Applies a style tapped in the sub list. Paid styles (payStatus 2) without VIP, with payment
     * checks on, go to the host instead. The "no background" item at position 1 with type 0 clears
     * selectedId and applies black.
     */
    public void onItemSelected(int position, Object object, ISortApi selectedItem) {
        if (isHidden()) return;
        IStyle item = (IStyle) object;
        if (PayCheck.isEnabled() && !CoreService.getInstance().getAccountModule().isVip() && item.payStatus == 2) {
            editorHost.getController().setSpeed(8);
        } else {
            editorHost.getController().setFrozen(true);
            pendingSelection = false;
            if (position == 1 && item.type == 0) {
                selectedId = null;
                currentId = String.valueOf(-1);
                applyStyle(0, item);
            } else {
                currentId = selectedId = selectedItem.getId();
                applyStyleByType(item);
            }

        }
    }

    @Override
    public void onValueUpdated(int position, Object value) {

    }

    /**
     * When false, it unfreezes the host, resets the edit flag, and reloads and reselects from the
     * current scene. When true, it clears the loaded state and custom values, so that the next
     * load reads them again from the scene.
     */
    public void handleVisibility(boolean visible) {
        if (!visible) {
            editorHost.getController().setFrozen(false);
            hasEditedBefore = false;
            loadBackgroundState();
            initData(false);

        } else {
            backgroundObject = null;
            initialObject = null;
            initialParams = null;
            params = null;
            customPath = "";
            blurValue = -1;
        }
    }

}
