/*
 * Runs the editing panels under the preview of a video editor. The menu fragment calls the
 * MenuEditor held in editorListener. Its handlers branch on the edit mode in editorState, bind the
 * current item from EditorHost to a panel fragment created on first use, and hand the panel to
 * showPanel, which hides the previous panel and records the new one in currentFragment; hidePanel
 * reverses this. SnapshotGenerator and PipDragController feed bitmaps to the colour picker for
 * cutouts and colour picks. The cutoutActive flag is shared by all these paths and is passed to
 * checkActionEnable before most actions.
 */
package app.editor.controller;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.cylerix.R;
import com.cylerix.common.base.ui.BaseFragment;
import com.cylerix.core.agent.AgentEvent;
import com.cylerix.core.models.media.CaptionObject;
import com.cylerix.core.models.media.MediaObject;
import com.cylerix.core.models.media.Scene;
import com.cylerix.core.models.shader.EffectObject;
import com.cylerix.core.models.shader.TransitionObject;
import com.cylerix.core.models.type.MediaType;
import com.cylerix.core.module.CoreService;
import com.cylerix.core.utils.ConfigMng;
import com.cylerix.edit.EditActivity;
import com.cylerix.edit.EditMenuFragment;
import com.cylerix.function.AlphaFragment;
import com.cylerix.function.VolumeFragment;
import com.cylerix.function.WatermarkFragment;
import com.cylerix.function.audio.AudioDiluteFragment;
import com.cylerix.function.audio.AudioFragment;
import com.cylerix.function.audio.EditMusicFragment;
import com.cylerix.function.beauty.BeautyFragment;
import com.cylerix.function.canvas.CanvasMainFragment;
import com.cylerix.function.crop.CropMirrorActivity;
import com.cylerix.function.cutout.CutoutFragment;
import com.cylerix.function.doodle.DoodleFragment;
import com.cylerix.function.effect.EffectsFragment;
import com.cylerix.function.filter.FilterFragment;
import com.cylerix.function.filter.ToningFragment;
import com.cylerix.function.macaron.MacaronFragment;
import com.cylerix.function.mask.MaskFragment;
import com.cylerix.function.matchcut.AutoCutStepFragment;
import com.cylerix.function.matchcut.MatchCutMainFragment;
import com.cylerix.function.matchcut.MatchCutVoiceFragment;
import com.cylerix.function.mix.MixedModeFragment;
import com.cylerix.function.mosaic.MosaicFragment;
import com.cylerix.function.speech.SpeechTextFragment;
import com.cylerix.function.speed.SpeedFragment;
import com.cylerix.function.sticker.StickerFragment;
import com.cylerix.function.subtitle.SubTextFragment;
import com.cylerix.function.transition.TransitionFragment;
import com.cylerix.function.voicechange.VoiceChangerFragment;
import com.cylerix.media.SelectMediaActivity;
import com.cylerix.media.extract.SelectExtractMusicMediaActivity;
import com.cylerix.model.CollageInfo;
import com.cylerix.model.FilterInfo;
import com.cylerix.model.MOInfo;
import com.cylerix.model.SoundInfo;
import com.cylerix.model.StickerInfo;
import com.cylerix.model.VideoOb;
import com.cylerix.model.WordInfo;
import com.cylerix.music.MusicActivity;
import com.cylerix.music.SoundActivity;
import com.cylerix.utils.IMediaParamImp;
import com.cylerix.view.ColorpickerView;
import com.cylerix.view.DragBorderLineView;
import com.cylerix.view.PaintView;
import com.cylerix.view.edit.CenterlineView;
import com.cylerix.view.edit.EditDragMediaView;
import com.cylerix.view.edit.ThumbNailLineGroupController;
import com.pelvovik.fragment.edit.AnimNewFragment;
import com.pelvovik.fragment.edit.DurationFragment;
import com.pelvovik.fragment.edit.KadianFragment;

import java.util.ArrayList;
import java.util.List;

import app.editor.host.EditorView;
import app.editor.host.MenuEditor;
import app.editor.host.PositionListener;
import app.editor.log.DisplayUtil;
import app.editor.log.UiLogger;
import app.dialog.Dialogs;
import app.media.CollageUtils;
import app.media.DialogToastUtils;
import app.media.EditorUtils;
import app.payment.PayCheck;
import app.payment.PayUtils;
import app.permission.ImageSaver;
import app.permission.ToastUtil;
import app.ui.touch.TouchDispatcher;

/**
 * Registered as a PositionListener in the constructor and unregistered in releasePreview. The
 * Context is cast to Activity, EditorView and EditActivity in different methods, so the object
 * passed in must be all three.
 */
public class EditorPanelController implements PositionListener {

    public Context context;
    /**
     * Holds the edit mode that almost every handler branches on. Values tested here are 1, 3, 5,
     * 6, 7, 9 and 20. Some handlers also write it: 9 when a mosaic opens, and 11 before a
     * transition is added.
     */
    public EditDataHandler editorState;
    /**
     * The context itself, cast in the constructor; it supplies the preview container size, the
     * current scene, the timeline and the playback position.
     */
    public EditorView editorView;
    public View rootView;
    public EditorHost editorHost;
    public FragmentManager fragmentManager;
    /**
     * Works on overlay collages in modes 5 and 20: selection, flips, rotation, splits, copies,
     * freeze frames and their cutout thumbnail. It is released in releasePreview.
     */
    public PipDragController previewController;
    /**
     * Chooses the thumbnail view in initViews: 1 binds R.id.thumbnail, 2 binds R.id.aiThumbnail,
     * and any other value leaves thumbnailGroup null.
     */
    public int editorMode;
    public CaptionStyler editorOverlay;
    // 控件
    public EditMenuFragment editMenuFragment;
    /**
     * Each panel field stays null until the first handler that needs it creates it. The same
     * instance is reused afterwards, so values set on it during one opening remain unless the next
     * opening overwrites them.
     */
    public SubTextFragment subTextFragment;
    public StickerFragment stickerFragment;
    public EffectsFragment effectsFragment;
    public FilterFragment filterFragment;
    public BeautyFragment beautyFragment;
    public MosaicFragment mosaicFragment;
    public WatermarkFragment watermarkFragment;
    public ToningFragment toningFragment;
    public DoodleFragment doodleFragment;
    public SpeedFragment speedFragment;
    public AudioFragment audioFragment;
    public VoiceChangerFragment voiceChangerFragment;
    public MixedModeFragment mixedModeFragment;
    public AutoCutStepFragment autoCutStepFragment;
    public MatchCutMainFragment matchCutMainFragment;
    public MatchCutVoiceFragment matchCutVoiceFragment;
    public CutoutFragment cutoutFragment;
    public CenterlineView centerLine;
    public TransitionFragment transitionFragment;
    public AudioDiluteFragment audioDiluteFragment;
    public SpeechTextFragment speechTextFragment;
    public MaskFragment maskFragment;
    public CanvasMainFragment canvasMainFragment;
    public VolumeFragment volumeFragment;
    public EditMusicFragment editMusicFragment;
    public MacaronFragment macaronFragment;
    public AlphaFragment alphaFragment;
    public DurationFragment durationFragment;
    public KadianFragment kadianFragment;
    public AnimNewFragment animNewFragment;

    /**
     * showPanel hides its handle and onVolume hides its mute control; it is null when editorMode
     * is neither 1 nor 2.
     */
    public ThumbNailLineGroupController thumbnailGroup;

    /**
     * Overlay on the preview for picking a colour from a snapshot; the listener set in initViews
     * decides which panel receives the picked colour.
     */
    public ColorpickerView colorPicker;

    /**
     * Clicking it opens the canvas background picker; initViews sets its bottom margin so it sits
     * above the canvas panel.
     */
    public LinearLayout llAdjustment;

    /**
     * True while the colour picker is up for a cutout or colour pick. Both bitmap callbacks and
     * showCutoutOverlay set it. onCutoutEnd, a collage selection change and playback progress in
     * onGetPosition clear it.
     */
    public boolean cutoutActive = false;
    // 菜单子控件
    public BaseFragment currentFragment;
    /**
     * Makes a snapshot of a scene's media for the colour picker. Its target index decides how
     * onBitmapReady uses the bitmap: -1 from onChromaClick opens the cutout panel, while a
     * non-negative index from updateOverlay only shows the picker.
     */
    public final SnapshotGenerator touchController;

    /**
     * Shared by showMusic and showSoundEffects, so a launch of either blocks both for 600 ms. For
     * example, after a music launch at time t, a sound-effect tap at t + 400 ms does nothing.
     */
    public long lastClickTime;
    /**
     * The index last given to onBitmapReady; the colour listener passes it to the caption or
     * canvas panel with each picked colour.
     */
    public int selectedPosition = -1;

    /**
     * Order matters. All fields are assigned first, because initMenu needs fragmentManager and
     * rootView and initViews calls editorHost.getPanelHeight. editorListener is a field
     * initializer, so it already exists when initMenu hands it to the menu, which starts hidden.
     */
    public EditorPanelController(Context context, View rootView, EditDataHandler editorState,
            FragmentManager fragmentManager, int editorMode, EditorHost editorHost) {
        this.context = context;
        this.editorView = (EditorView) context;
        this.rootView = rootView;
        this.editorState = editorState;
        this.fragmentManager = fragmentManager;
        this.editorHost = editorHost;
        this.editorMode = editorMode;
        initMenu(false);
        initViews();

        editorOverlay = new CaptionStyler(context, editorView);
        editorOverlay.setListener(new CaptionStyler.CaptionListener() {
        });

        // Binds the overlay drag view, its border line and its lock button from rootView, then
        // installs the callbacks for selection, media and thumbnail events.
        previewController = new PipDragController(context, editorView);
        previewController.bindViews((EditDragMediaView) rootView.findViewById(R.id.drag_pip),
                (DragBorderLineView) rootView.findViewById(R.id.dbl_view),
                (ImageView) rootView.findViewById(R.id.btn_lock_pip));
        previewController.setCallback(new PipDragController.PipDragCallback() {

            // A new collage selection ends any colour pick, clears the shown collage with index -1
            // and switches the menu to type 4.
            @Override
            public void onSelectionChanged() {
                cutoutActive = false;
                previewController.showCollageAt(-1);
                editMenuFragment.selectMenuType(4);
            }

            // A media change in the drag view clears the host's selection.
            @Override
            public void onMediaChanged() {
                editorHost.clearSelection();
            }

            // Starts a collage cutout. The current item must be a CollageInfo; a null item returns
            // early. The picker gets the bitmap, the collage's show and clip rects and the
            // container size, and the cutout panel opens in mode 5 on the collage's media object.
            @Override
            public void onThumbnailReady(Bitmap bitmap) {
                Object item = editorHost.getCurrent();
                if (item == null) {
                    return;
                }
                if (cutoutFragment == null) {
                    cutoutFragment = CutoutFragment.newInstance();
                }
                // The hidden listener is set again on every call; once the cutout panel is hidden,
                // the picker is removed.
                cutoutFragment.setHiddenListener(new CutoutFragment.HiddenChangeListener() {
                    @Override
                    public void onHiddenChanged(boolean hidden) {
                        if (hidden) {
                            colorPicker.setVisibility(View.GONE);
                        }
                    }
                });
                // The picker is shown before cutoutActive is set and before showPanel runs, so it
                // stays up even if showPanel returns early.
                colorPicker.setVisibility(View.VISIBLE);
                CollageInfo collageInfo = (CollageInfo) item;
                MediaObject mediaObject = collageInfo.getMediaObject();
                colorPicker.setOriginalDrawable(bitmap, mediaObject.getShowRectCopy(), mediaObject.getClipRect(),
                        editorView.getContainer()
                                .getWidth(), editorView.getContainer().getHeight());
                // The always flag is raised only around showCycleNow and is off again afterwards.
                colorPicker.setIsShowAlways(true);
                colorPicker.showCycleNow();
                colorPicker.setIsShowAlways(false);
                cutoutActive = true;
                cutoutFragment.setMedia(collageInfo.getMediaObject());
                cutoutFragment.setMode(5);
                editorHost.setMenuVisible(false);
                editorHost.setPreviewEnabled(true);
                showPanel(cutoutFragment);
            }

            // The value is forwarded unchanged to the host's setDragging.
            @Override
            public void setPanelVisible(boolean visible) {
                editorHost.setDragging(visible);
            }
        });
        // The hide runs later from the view's message queue, not during construction, after the
        // drag view has been bound above.
        rootView.findViewById(R.id.drag_pip).post(new Runnable() {
            @Override
            public void run() {
                rootView.findViewById(R.id.drag_pip)
                        .setVisibility(View.GONE);
            }
        });
        // Paired with unregisterPositionListener in releasePreview; until then onGetPosition
        // receives every reported position.
        editorView.registerPositionListener(this);
        touchController = new SnapshotGenerator(context, editorView);
        touchController.setCallback(new SnapshotGenerator.BitmapCallback() {
            // Fits the snapshot into the preview container and gives it to the colour picker. A
            // position below 0 means a scene cutout, which opens the cutout panel in mode 36 on
            // the current scene's first media object. A position of 0 or more only shows the
            // picker, whose colours then reach the caption or canvas panel through
            // selectedPosition.
            @Override
            public void onBitmapReady(Bitmap bitmap, int position) {

                selectedPosition = position;
                // The panel is created only for a cutout; for a non-negative position
                // cutoutFragment may remain null.
                if (cutoutFragment == null && position < 0) {
                    cutoutFragment = CutoutFragment.newInstance();
                }
                MediaObject mediaObject = editorView.getCurrentScene().firstMediaObject();
                // With no media in the current scene nothing is shown, although selectedPosition
                // and any newly created panel remain.
                if (mediaObject == null) {
                    return;
                }
                int picWidth = mediaObject.getWidth();
                int picHeight = mediaObject.getHeight();
                int width = editorView.getContainer().getWidth();
                int height = editorView.getContainer().getHeight();
                // The bitmap size starts as the full container size, and one side is shrunk below.
                int bitmapWidth = editorView.getContainer().getWidth();
                int bitmapHeight = editorView.getContainer().getHeight();
                // fit the media into the preview, keeping its aspect ratio
                if ((width * 1.0f / height) > (picWidth * 1.0f / picHeight)) {
                    // A container wider than the media keeps the full height. For example, a
                    // 1920x1080 container and 1080x1920 media give width = 1080 * 1080 / 1920 =
                    // 607 in integer arithmetic.
                    bitmapWidth = picWidth * bitmapHeight / picHeight;
                } else {
                    // A 1080x1920 container (ratio 0.5625) and 1920x1080 media (ratio 1.78) take
                    // this branch: height = 1080 * 1080 / 1920 = 607, and the width stays 1080.
                    bitmapHeight = picHeight * bitmapWidth / picWidth;
                }
                bitmap = ImageSaver.scaleBitmap(bitmap, bitmapWidth,
                        bitmapHeight);

                // The last two arguments centre the fitted bitmap. The shrunk axis gets an offset
                // of (container - bitmap) / 2, for example (1920 - 607) / 2 = 656 with integer
                // division. The axis that kept the container size gets 0.
                colorPicker.setOriginalDrawable(bitmap, mediaObject.getShowRectCopy(), bitmapWidth, bitmapHeight,
                        bitmapWidth == width ? 0.0F : (width - bitmapWidth) / 2,
                        bitmapHeight == height ? 0.0F : (height - bitmapHeight) / 2);
                colorPicker.setVisibility(View.VISIBLE);
                colorPicker.setIsShowAlways(true);
                colorPicker.showCycleNow();
                colorPicker.setIsShowAlways(false);
                cutoutActive = true;
                // If the cutout panel is already current and showing, only the picker is
                // refreshed; the host's selection and the menu are left alone.
                if (cutoutFragment == getCurrentPanelFragment() && cutoutFragment != null && !cutoutFragment
                        .isHidden()) {
                    return;
                }
                editorHost.cancelSelection();
                editorHost.setMenuVisible(false);
                // While the canvas panel is current, setPreviewEnabled is not called; every other
                // panel gets the preview enabled here.
                if (!(getCurrentPanelFragment() instanceof CanvasMainFragment)) {
                    editorHost.setPreviewEnabled(true);
                }
                // Only a scene cutout opens the panel. For a positioned pick, the selection has
                // been cancelled and the menu hidden, but no panel is shown.
                if (position < 0) {
                    cutoutFragment.setMedia(mediaObject);
                    cutoutFragment.setMode(36);
                    showPanel(cutoutFragment);
                }
            }

        });

    }

    /**
     * Looks up the views this controller drives from rootView and wires the picker and the
     * adjustment bar. It needs editorHost to be set because of the margin below.
     */
    public final void initViews() {
        if (editorMode == 1) {
            thumbnailGroup = (ThumbNailLineGroupController) rootView.findViewById(R.id.thumbnail);
        } else if (editorMode == 2) {
            thumbnailGroup = (ThumbNailLineGroupController) rootView.findViewById(R.id.aiThumbnail);
        }
        centerLine = (CenterlineView) rootView.findViewById(R.id.center_line);
        colorPicker = (ColorpickerView) rootView.findViewById(R.id.color_picker);
        colorPicker.setListener(new ColorpickerView.ColorListener() {
            @Override
            public void onColorSelected(int positionColor) {

                // The colour goes first to a current caption panel or canvas panel, together with
                // selectedPosition. Otherwise it goes to the cutout panel as its level, whenever
                // that panel exists, even if hidden.
                if (getCurrentPanelFragment() instanceof SubTextFragment) {
                    ((SubTextFragment) getCurrentPanelFragment()).onColorChanged(
                            positionColor, selectedPosition);
                } else if (getCurrentPanelFragment()
                        instanceof CanvasMainFragment) {
                    ((CanvasMainFragment) getCurrentPanelFragment()).updateBackgroundAngle(
                            positionColor, selectedPosition);
                } else if (cutoutFragment != null) {
                    cutoutFragment.setCutoutLevel(positionColor);
                }
            }
        });
        // The bar's bottom margin is the height of panel type 16, the same type showCanvas uses,
        // plus 16 dp, so the bar sits just above the canvas panel.
        llAdjustment = (LinearLayout) rootView.findViewById(R.id.ll_adjustment);

        ((LinearLayout.LayoutParams) llAdjustment.getLayoutParams())
                .setMargins(0, 0, 0, editorHost.getPanelHeight(16) + DisplayUtil.dpToPx(16.0F));
        llAdjustment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Does nothing until showCanvas has created the canvas panel; after that it opens
                // the background picker with all scenes and the current canvas scale.
                if (canvasMainFragment != null) {
                    canvasMainFragment.openBackgroundPicker(editorHost
                            .getSceneList(), editorState.getCanvasScale());
                }
            }
        });
    }

    /**
     * True only while the music trim panel is the current panel.
     */
    public boolean isMusicEditing() {
        if (getCurrentPanelFragment() instanceof EditMusicFragment) {
            return true;
        }
        return false;
    }

    /**
     * True only while the watermark panel is current and reports that it is editing. Unlike
     * isWatermarkEditing, this ignores the edit mode.
     */
    public boolean isWatermarkVisible() {
        if (getCurrentPanelFragment() != null && getCurrentPanelFragment() instanceof WatermarkFragment) {
            return ((WatermarkFragment) getCurrentPanelFragment())
                    .isWatermarkEditing();
        }
        return false;
    }

    /**
     * Lists ten panels for which showPanel skips editorHost.updateLayout; any other panel, or no
     * panel at all, gives true.
     */
    public final boolean isPreviewFragmentActive() {
        if (getCurrentPanelFragment() instanceof TransitionFragment) {
            return false;
        }
        if (getCurrentPanelFragment() instanceof MixedModeFragment) {
            return false;
        }
        if (getCurrentPanelFragment() instanceof CutoutFragment) {
            return false;
        }
        if (getCurrentPanelFragment() instanceof AudioDiluteFragment) {
            return false;
        }
        if (getCurrentPanelFragment() instanceof AlphaFragment) {
            return false;
        }
        if (getCurrentPanelFragment() instanceof VolumeFragment) {
            return false;
        }
        if (getCurrentPanelFragment() instanceof SpeedFragment) {
            return false;
        }
        if (getCurrentPanelFragment() instanceof BeautyFragment) {
            return false;
        }
        if (getCurrentPanelFragment() instanceof VoiceChangerFragment) {
            return false;
        }
        if (getCurrentPanelFragment() instanceof MaskFragment) {
            return false;
        }
        return true;
    }

    /**
     * Edit mode 1 counts as open whatever the panels are. Otherwise the MacaronFragment panel must
     * be current while the panel container is clickable, which showPanel sets and hidePanel
     * clears.
     */
    public boolean isCurrentMenuOpen() {
        if (editorState.getEditMode() == 1) {
            return true;
        }
        if (currentFragment == null) {
            return false;
        }
        return rootView.findViewById(R.id.ll_menu_fragment).isClickable()
                && currentFragment instanceof MacaronFragment;
    }

    /**
     * Picks one panel by edit mode: mode 3 checks the sticker panel, modes 6 and 20 the effects
     * panel, and every other mode the cutout panel in mode 36. For the sticker and effects panels,
     * a start position of -1 counts as not shown.
     */
    public boolean isFragmentVisibleOnPreview() {
        if (editorState == null) {
            return false;
        }
        if (editorState.getEditMode() == 3) {
            return stickerFragment != null && stickerFragment.isVisible()
                    && stickerFragment.getStartPosition() > -1;
        } else if (editorState.getEditMode() != 6 && editorState.getEditMode() != 20) {
            return cutoutFragment != null && getCurrentPanelFragment() instanceof CutoutFragment
                    && cutoutFragment.isVisible()
                    && cutoutFragment.getMode() == 36;
        } else {
            return effectsFragment != null && effectsFragment.isVisible()
                    && effectsFragment.getEffectPosition() > -1;
        }
    }

    /**
     * Creates the menu fragment once and places it in R.id.ll_menu with commitAllowingStateLoss,
     * so this can run after state is saved; the visibility of ll_menu is applied on every call.
     */
    public void initMenu(boolean isShow) {

        if (editMenuFragment == null) {
            editMenuFragment = new EditMenuFragment();
            editMenuFragment.setEditor(editorListener);
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.replace(R.id.ll_menu, editMenuFragment);
            fragmentTransaction.commitAllowingStateLoss();
        }
        rootView.findViewById(R.id.ll_menu).setVisibility(isShow ? View.VISIBLE : View.GONE);
    }

    /**
     * Routes results to the panel that started the request: 600 and 614 to the watermark panel,
     * 619 to the sticker panel, each only if that panel exists. 603 and 609 are skipped
     * explicitly. Other codes, including 604, 610, 611, 616 and 618 launched from this class, are
     * not handled here.
     */
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 600) {
            if (watermarkFragment != null) {
                watermarkFragment.onActivityResult(requestCode, resultCode, data);
            }
        } else if (requestCode != 603 && requestCode != 609) {
            if (requestCode == 614) {
                if (watermarkFragment != null) {
                    watermarkFragment.onActivityResult(requestCode, resultCode, data);
                }
            } else if (requestCode == 619) {
                if (stickerFragment != null) {
                    stickerFragment.onActivityResult(requestCode, resultCode, data);
                }
            }
        }
    }

    /**
     * The handlers the menu fragment calls for its buttons. Most follow one shape: pass
     * cutoutActive to checkActionEnable, create the panel if needed, bind editorHost.getCurrent()
     * cast to the type the edit mode implies, hide the menu, set the panel height by type and call
     * showPanel.
     */
    public MenuEditor editorListener = new MenuEditor() {

        @Override
        public void onMatchCut() {
            showMatchCutMain();
        }

        @Override
        public void onFreeze() {
            // In mode 5 the selected collage is frozen. A toast shows when none is selected.
            if (editorState.getEditMode() == 5) {
                if (!previewController.addFreezeFrame()) {
                    showToast(context.getString(R.string.error_freeze_no));
                }
            } else {
                // Outside mode 5 the action needs checkActionEnable. The playback position is then
                // converted to seconds and passed to runSceneInBackground with a null second
                // argument.
                if (!editorHost.checkActionEnable(cutoutActive)) {
                    return;
                }
                AgentEvent.report("freeze");
                editorView.runSceneInBackground(EditorUtils.millisToSeconds(editorView.getCurrentPosition()), null);
            }
        }

        @Override
        public void onTextEdit() {
            runSubtitleAction(false, 0, true);
        }

        // The selection is cleared with index -1 first. A position of -1 means showSubText does
        // not call setCustomPosition.
        @Override
        public void onNewText() {
            editorHost.selectIndex(-1);
            showSubText(-1, -1);
        }

        @Override
        public void onSticker() {
            if (!editorHost.checkActionEnable(cutoutActive)) {
                return;
            }
            showSticker();
        }

        @Override
        public void onVideoInfo() {
            VideoOb videoOb = (VideoOb) editorView.getCurrentScene().firstMediaObject().getTag();
        }

        // Mode 1 calls editorHost.setKeyframe(true), and modes 5 and 20 flip the selected collage
        // with true. Other modes do nothing. onMirrorVertical works the same way with false.
        @Override
        public void onMirrorHorizontal() {
            int mode = editorState.getEditMode();
            if (mode == 1) {
                editorHost.setKeyframe(true);
            } else if (mode == 5 || mode == 20) {
                previewController.flipSelection(true);
            }
        }

        // Binds the toning panel per mode. Mode 5 uses the current collage's media object. Mode 7
        // uses the current FilterInfo, if it has an adjust object. Mode 1 uses the stored filter
        // whose id, as a string, equals the tag of the scene's media param. A null item in modes 5
        // and 7 returns before the menu is hidden; other modes open the panel even when nothing
        // was bound.
        @Override
        public void onToning() {
            if (!editorHost.checkActionEnable(cutoutActive)) {
                return;
            }

            if (toningFragment == null) {
                toningFragment = ToningFragment.newInstance();
            }
            if (editorState.getEditMode() == 5) {
                if (editorHost.getCurrent() == null) {
                    return;
                }
                toningFragment
                        .setMediaObject(((CollageInfo) editorHost.getCurrent()).getMediaObject());
            } else if (editorState.getEditMode() == 7) {
                if (editorHost.getCurrent() == null) {
                    return;
                }
                FilterInfo filterInfo = (FilterInfo) editorHost.getCurrent();
                if (filterInfo.getAdjustObject() != null) {
                    toningFragment
                            .setFilterInfo(filterInfo);
                }
            } else if (editorState.getEditMode() == 1) {
                editorHost.selectCurrentScene();
                Object object = editorView.getCurrentScene().firstMediaObject().getTag();
                if (object instanceof VideoOb) {
                    IMediaParamImp mediaParamImp = ((VideoOb) object).getMediaParamImp();
                    if (mediaParamImp != null) {
                        // Stops at the first match. With no match, setFilterInfo is not called, so
                        // the panel keeps whatever filter info it was given before.
                        for (FilterInfo info : editorState.getFilters()) {
                            if (String.valueOf(info.getId())
                                    .equals(mediaParamImp.getTag())) {
                                toningFragment.setFilterInfo(info);
                                break;
                            }
                        }
                    }
                }
            }
            editorHost.setMenuVisible(false);
            editorHost.setPanelHeight(editorHost.getPanelHeight(35));
            showPanel(toningFragment);
        }

        @Override
        public void onMatchCutVoice() {
            if (matchCutVoiceFragment == null) {
                matchCutVoiceFragment = MatchCutVoiceFragment.newInstance();
            }
            editorHost.setMenuVisible(false);
            editorHost.setPreviewEnabled(true);
            showPanel(matchCutVoiceFragment);
        }

        @Override
        public void onChroma() {
            onChromaClick();
        }

        // Does nothing without a host. In mode 5 the shown collage is also cleared with index -1.
        // showSticker and showMosaic call this too.
        @Override
        public void onReset() {
            if (editorHost != null) {
                editorHost.resetState();
                if (editorState.getEditMode() == 5) {
                    previewController.showCollageAt(-1);
                }
            }
        }

        // Outside modes 5 and 20 the host copies its selection. In those modes the drag controller
        // duplicates the selected collage. On success the selection is cleared with -1; otherwise
        // the error_copy_no toast shows.
        @Override
        public void onCopy() {
            if (editorState.getEditMode() != 5 && editorState.getEditMode() != 20) {
                editorHost.copySelected();
            } else if (previewController.duplicateSelection()) {
                previewController.showCollageAt(-1);
            } else {
                showToast(context.getString(R.string.error_copy_no));
            }
        }

        @Override
        public void onCutout() {
            AgentEvent.report("overlapping_chroma");
            editorHost.applyChroma();
        }

        // Returns 0 when no host is set.
        @Override
        public int getCurrentIndex() {
            if (editorHost != null) {
                return editorHost.getCurrentIndex();
            }
            return 0;
        }

        @Override
        public void onMuteChanged(boolean mute) {
            editorHost.setMute(mute);
        }

        @Override
        public void onMirrorVertical() {
            int mode = editorState.getEditMode();
            if (mode == 1) {
                editorHost.setKeyframe(false);
            } else if (mode == 5 || mode == 20) {
                previewController.flipSelection(false);
            }
        }

        @Override
        public int getItemCount() {
            return editorHost.getItemCount();
        }

        @Override
        public void onCopyScene() {
            editorHost.copySelected();
        }

        @Override
        public boolean isSelectable() {
            return editorHost.isSelectable();
        }

        @Override
        public void onCrop() {
            cropCurrentMedia();
        }

        @Override
        public void onAdjust(boolean confirmed) {
            if (confirmed) {
                runSubtitleAction(false, 1, false);
            }
        }

        // Works like onCopy. Outside modes 5 and 20 the host splits at the cursor. In those modes
        // a successful collage split deselects and returns the menu to type 4, and a failure shows
        // index_txt_tips45 formatted with 0.5.
        @Override
        public void onSplit() {
            if (editorState.getEditMode() != 5
                    && editorState.getEditMode() != 20) {
                editorHost.splitAtCursor();
            } else if (previewController.splitSelection()) {
                previewController.showCollageAt(-1);
                editMenuFragment.selectMenuType(4);
            } else {
                showToast(context
                        .getString(R.string.index_txt_tips45,
                                String.format("%s", 0.5)));
            }
        }

        // Passes false to checkActionEnable instead of cutoutActive. The sticker panel opens with
        // no selected sticker. When the current item is a caption, its start, end and text become
        // the range; otherwise the range left from an earlier opening stays.
        @Override
        public void onTextPicture() {
            if (!editorHost.checkActionEnable(false)) {
                return;
            }
            if (stickerFragment == null) {
                stickerFragment = StickerFragment.newInstance();
            }
            AgentEvent.report("text_picture");
            stickerFragment.setSelectedSticker(null);
            stickerFragment.setFragmentManager(fragmentManager);
            Object object = editorHost.getCurrent();
            if (object instanceof WordInfo) {
                WordInfo info = (WordInfo) object;
                stickerFragment
                        .setRangeAndParam(true, info.getStart(), info.getEnd(),
                                info.getText());
            }
            editorHost.pauseEditor();
            editorHost.setMenuVisible(false);
            editorHost.setPanelHeight(editorHost.getPanelHeight(17));
            showPanel(stickerFragment);
        }

        @Override
        public void onDoodle() {
            showDoodle();
        }

        @Override
        public void onMosaic() {
            showMosaic();
        }

        // When payments are enabled and the account is not VIP, only tip 84 shows. Otherwise,
        // including when payments are disabled, the host runs the action.
        @Override
        public void onVipAction() {
            if (PayCheck.isEnabled() && !CoreService.getInstance().getAccountModule().isVip()) {
                editorHost.showTip(84);
            } else {
                editorHost.runVipAction();
            }
        }

        // Calls the host's undo; nothing happens without a host.
        @Override
        public void onReverse() {
            if (editorHost != null) {
                editorHost.undo();
            }
        }

        @Override
        public void onStop() {
            stopPlayback();
        }

        @Override
        public void onExtractMusic() {
            SelectExtractMusicMediaActivity.launch(context, 616);
        }

        @Override
        public void onSoundEffects() {
            showSoundEffects();
        }

        // Toggles the clear-animation flag on the current scene's first media object and drops its
        // animation data; the undo step is saved before anything changes. Example: a flag of false
        // becomes true, so open is false, the menu icon shows closed, movingimage_close is
        // reported and index_txt_tips12 shows.
        @Override
        public void onAnimGroup() {
            if (!editorHost.checkActionEnable(cutoutActive)) {
                return;
            }
            MediaObject mediaObject;
            VideoOb videoOb;
            editorView.getTimeline().saveStepWithLabel(context.getString(R.string.index_txt_anima));
            mediaObject = editorView.getCurrentScene().firstMediaObject();
            mediaObject.setClearImageAnimation(!mediaObject.getClearImageAnimation());
            Object ob = mediaObject.getTag();
            // A media object without a VideoOb tag gets one built from its path and stored as its
            // tag, so the animation fields below can be cleared.
            if (ob instanceof VideoOb) {
                videoOb = (VideoOb) ob;
            } else {
                videoOb = VideoOb.createVideoOb(mediaObject.getMediaPath());
                mediaObject.setTag(videoOb);
            }
            videoOb.setAnimParam(null);
            videoOb.setAnimInfo(null);
            mediaObject.setAnimations(null);
            boolean open = !mediaObject.getClearImageAnimation();
            editMenuFragment.updateAnimButtonIcon(open);
            editorView.getEditorVideo().updateMediaObject(mediaObject);
            editorView.setTrackEnabled(editorView.getCurrentPosition(), false);
            AgentEvent.report(open ? "movingimage_open" : "movingimage_close");
            AgentEvent.report("trim_use");
            ToastUtil.showResId(
                    open ? R.string.index_txt_tips11 : R.string.index_txt_tips12);

        }

        @Override
        public void onMask() {
            showMaskFragment();
        }

        @Override
        public void onPipSwitch() {
            editorHost.setPreviewMode(true);
        }

        // In mode 1 this finds the stored filter whose lookup index equals the media param's
        // offset and whose lookup id equals its tag; onToning instead compares ids as strings.
        // Like onToning, the panel opens even when no filter matched.
        @Override
        public void onFilter() {
            if (!editorHost.checkActionEnable(cutoutActive)) {
                return;
            }

            if (filterFragment == null) {
                filterFragment = FilterFragment.newInstance(null, null);
            }
            int mode = editorState.getEditMode();
            if (mode == 5) {
                filterFragment
                        .setMedia(((CollageInfo) editorHost.getCurrent()).getMediaObject());
            } else if (mode == 7) {
                filterFragment
                        .setFilterInfo((FilterInfo) editorHost.getCurrent());
            } else if (mode == 1) {
                editorHost.selectCurrentScene();
                Object object = editorView.getCurrentScene().firstMediaObject().getTag();
                if (object instanceof VideoOb) {
                    IMediaParamImp mediaParamImp = ((VideoOb) object).getMediaParamImp();
                    if (mediaParamImp != null) {
                        for (FilterInfo info : editorState.getFilters()) {
                            if (info.getLookupIndex() == mediaParamImp.getOffset() && info
                                    .getLookupID() == mediaParamImp.getTag()) {
                                filterFragment.setFilterInfo(info);
                                break;
                            }
                        }
                    }
                }
            }
            editorHost.setMenuVisible(false);
            editorHost.setPanelHeight(editorHost.getPanelHeight(7));
            showPanel(filterFragment);
        }

        // Mode 1 toggles playback on the host, modes 5 and 20 rotate the selected collage, and
        // other modes do nothing.
        @Override
        public void onRotate() {
            int mode = editorState.getEditMode();
            if (mode == 1) {
                editorHost.togglePlay();
            } else if (mode == 5 || mode == 20) {
                previewController.rotateSelection();
            }
        }

        // The current item is cast to SoundInfo, so an audio item must be selected; the panel uses
        // height type 1.
        @Override
        public void onAudioDilute() {
            if (audioDiluteFragment == null) {
                audioDiluteFragment = AudioDiluteFragment.newInstance();
            }
            AgentEvent.report("music_dilution");
            audioDiluteFragment.setSoundInfo((SoundInfo) editorHost.getCurrent());
            editorHost.setMenuVisible(false);
            editorHost.setPanelHeight(editorHost.getPanelHeight(1));
            showPanel(audioDiluteFragment);
        }

        // Returns null whenever the current item is not a collage, including when it is null.
        @Override
        public CollageInfo getCurrentCollage() {
            Object current = editorHost.getCurrent();
            if (current instanceof CollageInfo) {
                return (CollageInfo) current;
            }
            return null;
        }

        @Override
        public void onSwitchToPip() {
            editorHost.setPreviewMode(false);
        }

        // Outside modes 5 and 20 the panel binds to the scene, and user drags update the menu's
        // alpha text. In those modes the current item must be a collage, or the method returns
        // before the menu is hidden; drags then update the overlay alpha text instead. Progress
        // not made by the user leaves the text alone.
        @Override
        public void onAlpha() {
            if (alphaFragment == null) {
                alphaFragment = AlphaFragment.newInstance();
            }
            if (editorState.getEditMode() != 5
                    && editorState.getEditMode() != 20) {
                alphaFragment.bindScene(new AlphaFragment.ProgressListener() {
                    @Override
                    public void onProgress(int progress, boolean fromUser) {
                        if (fromUser) {
                            getEditMenu().setAlphaText(progress);
                        }
                    }
                });
            } else {
                if (!(editorHost
                        .getCurrent() instanceof CollageInfo)) {
                    return;
                }
                alphaFragment.bindMediaObject(((CollageInfo) editorHost
                        .getCurrent()).getMediaObject(), new AlphaFragment.ProgressListener() {
                    @Override
                    public void onProgress(int progress, boolean fromUser) {
                        if (fromUser) {
                            getEditMenu().setPipAlphaText(progress);
                        }
                    }
                });
            }
            editorHost.setMenuVisible(false);
            editorHost.setPreviewEnabled(true);
            showPanel(alphaFragment);
        }

        @Override
        public void onMusic() {
            showMusic();
        }

        // Reorders the current collage upward at the cursor position. reorderCollage returns the
        // new order, which replaces the stored collages, and the menu is refreshed for that
        // position. The cast requires the returned list to be an ArrayList. onPipDown is the same
        // with false.
        @Override
        public void onPipUp() {
            AgentEvent.report("overlapping_up");
            CollageInfo collageInfo = (CollageInfo) editorHost.getCurrent();
            if (collageInfo != null) {
                int position = editorView.getCurrentPosition();
                List<CollageInfo> datas =
                        CollageUtils.reorderCollage(editorView.getEditorVideo(), position,
                                editorState.getCollages(), collageInfo, true);
                editorState.replaceCollages((ArrayList<CollageInfo>) datas);

                if (editMenuFragment != null) {
                    editMenuFragment.onGetPosition(position, false);
                }
            }
        }

        @Override
        public void onRecordAudio() {
            showAudioRecord(false);
        }

        @Override
        public void onNewFilter() {
            if (!editorHost.checkActionEnable(cutoutActive)) {
                return;
            }
            // checkSelection is called with showTip true; the filter panel opens only when it
            // returns true.
            if (editorHost.checkSelection(true)) {
                showFilter();
            }
        }

        // Passes cutoutActive to checkActionEnable, then addScene sets up the transition between
        // clips.
        @Override
        public void onTransition() {
            if (!editorHost.checkActionEnable(cutoutActive)) {
                return;
            }
            addScene();
        }

        // Outside mode 5 this reopens the picker for the current sound according to its mode. Mode
        // 32 launches MusicActivity with request 604, mode 33 launches SoundActivity with request
        // 618, and any other mode, or no sound, does nothing.
        @Override
        public void onMusicEdit() {
            if (editorState.getEditMode() != 5) {
                SoundInfo soundInfo = (SoundInfo) editorHost.getCurrent();

                if (soundInfo != null) {
                    if (soundInfo.getMode() == 32) {
                        MusicActivity.launcher.launchAddForResult(context, editorHost.checkSelection(false),
                                soundInfo.getId(), 604);
                    } else if (soundInfo.getMode() == 33) {
                        SoundActivity.Companion.start(context, editorHost.checkSelection(false),
                                soundInfo.getId(), 618);
                    }
                }
            }
        }

        @Override
        public void onEffect() {
            if (!editorHost.checkActionEnable(cutoutActive)) {
                return;
            }
            if (editorHost.checkSelection(true)) {
                showEffects();
            }
        }

        // True when there is something to recognise text from: a scene whose first media object is
        // a video, else any music, else any sound effect. Null or empty lists count as none, so
        // still images with no audio give false.
        @Override
        public boolean canIdentifyText() {
            boolean has = false;
            for (Scene scene : editorHost.getSceneList()) {
                if (scene.firstMediaObject().getMediaType() == MediaType.MEDIA_VIDEO_TYPE) {
                    has = true;
                    break;
                }
            }
            if (!has) {
                if (editorHost.getMusicInfoList() != null && editorHost.getMusicInfoList().size() > 0) {
                    has = true;
                }
            }
            if (!has) {
                if (editorHost.getSoundInfoList() != null && editorHost.getSoundInfoList().size() > 0) {
                    has = true;
                }
            }
            return has;
        }

        // Modes 5 and 20 bind the current collage's media object and return if nothing is
        // selected. Other modes select the current scene when nothing is current, then bind the
        // current item as a SoundInfo. The panel opens with the thumbnail mute control hidden, and
        // the host rebuilds 300 ms later from the root view's queue.
        @Override
        public void onVolume() {
            if (volumeFragment == null) {
                volumeFragment = VolumeFragment.newInstance();
            }
            AgentEvent.report("audio_volume");
            int editMode = editorState.getEditMode();
            if (editMode == 5 || editMode == 20) {
                if (editorHost.getCurrent() == null) {
                    return;
                }
                volumeFragment.bindMediaObject(editMode,
                        ((CollageInfo) editorHost.getCurrent()).getMediaObject());
            } else {
                if (editorHost.getCurrent() == null) {
                    editorHost.selectCurrentScene();
                }
                volumeFragment.bindSoundInfo(editMode, (SoundInfo) editorHost.getCurrent());
            }
            editorHost.setPanelHeight(editorHost.getPanelHeight(1));
            editorHost.setMenuVisible(false);
            thumbnailGroup.setShowMute(false);
            showPanel(volumeFragment);
            if (rootView != null) {
                rootView.postDelayed(() -> {
                    editorHost.build();
                }, 300L);
            }

        }

        // Opens the MacaronFragment panel without hiding the menu, then asks the host to apply the
        // style. isCurrentMenuOpen and switchSceneIfVisible treat this panel specially.
        @Override
        public void onStyle() {
            AgentEvent.report("style");

            if (macaronFragment == null) {
                macaronFragment = MacaronFragment.newInstance();
            }
            editorHost.setPanelHeight(editorHost.getPanelHeight(35));
            showPanel(macaronFragment);
            editorHost.applyStyle();
        }

        @Override
        public void onDelete() {
            editorHost.onDelete();
        }

        // Reopens the panel matching the selected item. Mode 3 expects a StickerInfo and mode 9 an
        // MOInfo. Modes 6 and 20 take an MOInfo, which also switches the edit mode to 9, or
        // otherwise an EffectObject. The mosaic panel is given the existing MOInfo, whereas new
        // mosaics pass null.
        @Override
        public void onEdit() {
            int mode = editorState.getEditMode();
            if (mode == 3) {

                if (stickerFragment == null) {
                    stickerFragment = StickerFragment.newInstance();
                }
                stickerFragment.setSelectedSticker(
                        (StickerInfo) editorHost.getCurrent());
                stickerFragment.setFragmentManager(fragmentManager);
                editorHost.pauseEditor();
                editorHost.setMenuVisible(false);
                editorHost.setPreviewEnabled(true);
                showPanel(stickerFragment);
            } else if (mode == 9) {
                if (mosaicFragment == null) {
                    mosaicFragment = MosaicFragment.newInstance();
                }
                MOInfo info = (MOInfo) editorHost.getCurrent();
                mosaicFragment.restoreInfo(info);
                editorState.setEditMode(9);
                editorHost.setMenuVisible(false);
                editorHost.setPanelHeight(editorHost.getPanelHeight(7));
                showPanel(mosaicFragment);
            } else if (mode == 6 || mode == 20) {
                if (editorHost.getCurrent() instanceof MOInfo) {
                    MOInfo info = (MOInfo) editorHost.getCurrent();
                    if (mosaicFragment == null) {
                        mosaicFragment = MosaicFragment.newInstance();
                    }
                    mosaicFragment.restoreInfo(info);
                    editorState.setEditMode(9);
                    editorHost.setMenuVisible(false);
                    editorHost.setPanelHeight(editorHost.getPanelHeight(7));
                    showPanel(mosaicFragment);
                } else {
                    if (effectsFragment == null) {
                        effectsFragment = EffectsFragment.newInstance(null, null);
                    }
                    effectsFragment.setCurrentEffect((EffectObject) editorHost.getCurrent());
                    editorHost.setMenuVisible(false);
                    editorHost.setPreviewEnabled(true);
                    showPanel(effectsFragment);
                }
            }
        }

        @Override
        public void onVoiceChange() {
            if (!editorHost.checkActionEnable(cutoutActive)) {
                return;
            }
            showVoiceChanger();
        }

        // The panel is created even when the current item is not a collage, and then nothing else
        // happens. Otherwise it binds the collage's media object, and user drags update the
        // overlay alpha text.
        @Override
        public void onMixMode() {
            if (mixedModeFragment == null) {
                mixedModeFragment = MixedModeFragment.newInstance();
            }

            if (editorHost.getCurrent() == null
                    || !(editorHost.getCurrent() instanceof CollageInfo)) {
                return;
            }
            mixedModeFragment.setMediaData(
                    ((CollageInfo) editorHost.getCurrent()).getMediaObject(),
                    new AlphaFragment.ProgressListener() {
                        @Override
                        public void onProgress(int progress, boolean fromUser) {
                            if (fromUser) {
                                getEditMenu().setPipAlphaText(progress);
                            }
                        }
                    });
            editorHost.setMenuVisible(false);
            editorHost.setPanelHeight(editorHost.getPanelHeight(5));
            showPanel(mixedModeFragment);

        }

        // Unlike showMosaic, this leaves the edit mode, the menu and the panel height unchanged.
        // It clears the selection, restores no info and shows the mosaic panel.
        @Override
        public void onMosaicErase() {
            if (!editorHost.checkActionEnable(cutoutActive)) {
                return;
            }

            if (editorHost.checkSelection(true)) {
                if (mosaicFragment == null) {
                    mosaicFragment = MosaicFragment.newInstance();
                }
                editorHost.selectIndex(-1);
                mosaicFragment.restoreInfo(null);
                showPanel(mosaicFragment);
            }
        }

        // Types passed to runSubtitleAction by these handlers: 0 from onTextEdit and
        // showSubtitleEditor, 1 from onAdjust when confirmed, 2 from this method,
        // onSubtitleStyleAlt and onTextColor, and 3 from onSubtitleAnimation.
        @Override
        public void onTextStyle() {
            runSubtitleAction(false, 2, false);
        }

        @Override
        public void onSubtitleAnimation() {
            runSubtitleAction(false, 3, false);
        }

        @Override
        public void onSubtitleStyleAlt() {
            runSubtitleAction(false, 2, false);
        }

        @Override
        public void onBeauty() {
            if (!editorHost.checkActionEnable(cutoutActive)) {
                return;
            }
            showBeauty();
        }

        @Override
        public boolean canEdit() {
            return editorHost
                    .checkActionEnable(cutoutActive);
        }

        @Override
        public void onWatermark() {
            showWatermark();
        }

        @Override
        public void onProgress(int progress) {
            editorHost.seekTo(progress);
        }

        // Collage form of onAnimGroup. The step is recorded with recordStep and 5, the current
        // item is cast to CollageInfo, and the overlay animation icon is updated. There is no
        // action check and no analytics event.
        @Override
        public void onPipAnim() {
            editorView.getTimeline().recordStep(
                    context.getString(R.string.index_txt_anima), 5);
            MediaObject mediaObject = ((CollageInfo) editorHost.getCurrent())
                    .getMediaObject();
            mediaObject.setClearImageAnimation(!mediaObject.getClearImageAnimation());
            Object ob = mediaObject.getTag();
            VideoOb videoOb;
            if (ob instanceof VideoOb) {
                videoOb = (VideoOb) ob;
            } else {
                videoOb = VideoOb.createVideoOb(mediaObject.getMediaPath());
                mediaObject.setTag(videoOb);
            }
            videoOb.setAnimParam(null);
            videoOb.setAnimInfo(null);
            mediaObject.setAnimations(null);
            boolean open = !mediaObject.getClearImageAnimation();
            editMenuFragment.updatePipAnimIcon(open);
            editorView.getEditorVideo().updateMediaObject(mediaObject);
            editorView.setTrackEnabled(editorView.getCurrentPosition(), false);
            ToastUtil.showResId(
                    open ? R.string.index_txt_tips11 : R.string.index_txt_tips12);
        }

        @Override
        public void onPlay() {
            editorHost.play();
        }

        @Override
        public void onPipDown() {
            AgentEvent.report("overlapping_down");
            CollageInfo collageInfo = (CollageInfo) editorHost.getCurrent();
            if (collageInfo != null) {
                int position = editorView.getCurrentPosition();
                List<CollageInfo> datas =
                        CollageUtils.reorderCollage
                                (editorView.getEditorVideo(),
                                        position,
                                        editorState.getCollages(),
                                        collageInfo, false);
                editorState.replaceCollages((ArrayList<CollageInfo>) datas);
                if (editMenuFragment != null) {
                    editMenuFragment.onGetPosition(position, false);
                }
            }
        }

        @Override
        public void onNewAdjust() {
            if (!editorHost.checkActionEnable(cutoutActive)) {
                return;
            }
            if (editorHost.checkSelection(true)) {
                showToningFragment();
            }
        }

        @Override
        public void onTextMenu() {
            showSubtitleEditor(false);
        }

        @Override
        public void onPause() {
            editorHost.pause();
        }

        @Override
        public void onSpeed() {
            showSpeed();
        }

        @Override
        public void onTime() {
            if (durationFragment == null) {
                durationFragment = DurationFragment.newInstance();
            }
            editorHost.setMenuVisible(false);
            editorHost.setPanelHeight(editorHost.getPanelHeight(1));
            showPanel(durationFragment);
            // Once shown, the panel takes the current clip: a video's or motion image's ruler is masked.
            rootView.post(() -> durationFragment.switchScene());
        }

        @Override
        public void onBeatPoint() {
            if (kadianFragment == null) {
                kadianFragment = KadianFragment.newInstance();
            }
            editorHost.setMenuVisible(false);
            editorHost.setPanelHeight(editorHost.getPanelHeight(1));
            showPanel(kadianFragment);
        }

        // Passes a new list holding the scenes, so the batch editor gets its own list rather than
        // the host's.
        @Override
        public void onBatchText() {
            ((EditActivity) context).openBatchWordEditor(new ArrayList<>(editorHost.getSceneList()));
        }

        // animMode is set to 1 on every opening, because the same panel instance is reused.
        @Override
        public void onAnimIn() {
            if (animNewFragment == null) {
                animNewFragment = new AnimNewFragment();
            }
            animNewFragment.animMode = 1;
            editorHost.setMenuVisible(false);
            editorHost.setPanelHeight(editorHost.getPanelHeight(1));
            showPanel(animNewFragment);
        }

        // Mode 1 lets the host replace the scene's media. In modes 5 and 20 the album opens for a
        // single item with request 611, type 1 when the collage is a video and type 2 otherwise; a
        // collage with no media object returns.
        @Override
        public void onReplace() {
            int mode = editorState.getEditMode();
            if (mode == 1) {
                editorHost.replaceMedia();
            } else if (mode == 5 || mode == 20) {
                Object object = editorHost.getCurrent();
                if (object != null && object instanceof CollageInfo) {
                    MediaObject object2 = ((CollageInfo) object).getMediaObject();
                    if (object2 == null) {
                        return;
                    }
                    if (object2.getMediaType() == MediaType.MEDIA_VIDEO_TYPE) {
                        SelectMediaActivity.startSingleAlbum(context, 1, false, 611);
                    } else {
                        SelectMediaActivity.startSingleAlbum(context, 2, false, 611);
                    }
                }
            }
        }

        // Outside mode 5, with a current sound, this opens the trim panel. The host prepares music
        // editing before the panel is shown, and applyEditMusic later confirms the trim.
        @Override
        public void onAudioEdit() {
            if (editorState.getEditMode() != 5 && (SoundInfo) editorHost.getCurrent() != null) {
                if (editMusicFragment == null) {
                    editMusicFragment = EditMusicFragment.newInstance();
                }
                editMusicFragment.setSoundInfo((SoundInfo) editorHost.getCurrent());
                editorHost.setPreviewEnabled(true);
                editorHost.setMenuVisible(false);
                editorHost.prepareMusicEdit();
                showPanel(editMusicFragment);
            }
        }

        @Override
        public void onPaste() {
            if (editorHost != null) {
                editorHost.pasteCurrent();
            }
        }

        /**
         * 抠图确定或删除
         */
        @Override
        public void onCutoutEnd() {
            // cutoutActive is cleared even without a host, so later checkActionEnable calls
            // receive false.
            if (editorHost != null) {
                editorHost.finishCutout();
            }
            cutoutActive = false;
        }

        // The proportion button opens the canvas menu with false, and the background button opens
        // it with true.
        @Override
        public void onProportion() {
            ((EditActivity) context).showCanvasMenu(false);
        }

        @Override
        public void onBackground() {
            ((EditActivity) context).showCanvasMenu(true);
        }

        @Override
        public void onAudioReplace() {
        }

        @Override
        public void onFade() {
        }

        @Override
        public void onExport() {
        }

        @Override
        public void onBack() {
        }

        @Override
        public void onKeyframe() {
            ((EditActivity) context).refreshCurrentItemMenu();
        }

        @Override
        public void onMosaicCopy() {
            editorHost.copySelected();
        }

        @Override
        public void onNewWatermark() {
            showWatermark();
        }

        @Override
        public void onTextColor() {
            onSubtitleStyleAlt();
        }

        // Subtitles use type 42 and lyrics type 32; showSpeechText reports identifytext only for
        // 42 and 43.
        @Override
        public void onIdentifySubtitles() {
            ((EditActivity) context).startIdentify(42);
        }

        @Override
        public void onIdentifyLyrics() {
            ((EditActivity) context).startIdentify(32);
        }

        @Override
        public void onRecognizeText(int type) {
            ((EditActivity) context).startIdentify(type);
        }

        // Only asks the host to refresh its state.
        @Override
        public void onCancelLevelThree() {
            editorHost.refreshState();
        }
    };

    public void showMaskFragment() {
        int mode = editorState.getEditMode();
        AgentEvent.report("mask");
        // In mode 1, switchScene is called every time the panel opens. In modes 5 and
        // 20 the current item must be a CollageInfo. Other modes only report the event.
        if (mode == 1) {
            if (maskFragment == null) {
                maskFragment = MaskFragment.newInstance();
            }
            maskFragment.switchScene();
            editorHost.cancelSelection();
            editorHost.setMenuVisible(false);
            editorHost.setPanelHeight(editorHost.getPanelHeight(40));
            showPanel(maskFragment);
        } else if (mode == 5 || mode == 20) {
            if (maskFragment == null) {
                maskFragment = MaskFragment.newInstance();
            }
            // The current item is cast without a check, so a collage must be selected in these
            // modes.
            maskFragment.setMediaObject(((CollageInfo) editorHost.getCurrent()).getMediaObject());
            previewController.clampSeekToSelection();
            editorHost.setMenuVisible(false);
            editorHost.setPanelHeight(editorHost.getPanelHeight(40));
            showPanel(maskFragment);
        }
    }

    /**
     * Returns the current panel's own onBackPressed result, or 0 when no panel is open; this
     * method does not hide the panel.
     */
    public int onBackPressed() {
        BaseFragment fragment = currentFragment;
        if (fragment != null) {
            return fragment.onBackPressed();
        }
        return 0;
    }

    /**
     * Forwards back to the menu fragment, if it exists.
     */
    public void onMenuBackPressed() {
        if (editMenuFragment == null) {
            return;
        }
        editMenuFragment.onBackPressed();
    }

    /**
     * Gives the canvas panel its starting ratio, the reset flag and the adjustment bar, then opens
     * it at height type 16, the same type initViews uses for the bar's margin.
     */
    public void showCanvas(float ratio, boolean reset) {
        if (canvasMainFragment == null) {
            canvasMainFragment = new CanvasMainFragment();
        }
        canvasMainFragment.setInitialRatio(ratio, reset);
        canvasMainFragment.setAdjustmentLayout(llAdjustment);
        editorHost.setPanelHeight(editorHost.getPanelHeight(16));
        editorHost.setMenuVisible(false);
        showPanel(canvasMainFragment);
    }

    /**
     * Opens the text panel for the current caption, and returns when the current item is not a
     * WordInfo. It sets the host menu mode to (-1, 30), passes editing, type and refresh to the
     * panel, pauses the editor and shows the panel at height type 30.
     */
    public final void runSubtitleAction(boolean editing, int type,
            boolean refresh) {
        if (editorHost.getCurrent() == null
                || !(editorHost.getCurrent() instanceof
                WordInfo)) {
            return;
        }
        if (subTextFragment == null) {
            subTextFragment = SubTextFragment.newInstance();
        }
        subTextFragment
                .setMenuLayout((LinearLayout) rootView
                        .findViewById(R.id.ll_menu_fragment));
        // The caption editor puts its copy of the selected caption back first: the panel edits the
        // caption, and that copy would later be written over the caption at its old index.
        ((EditActivity) context).captionPresenter.exitEditing();
        WordInfo wordInfo = (WordInfo) editorHost
                .getCurrent();
        editorHost.setMenuMode(-1, 30);
        // A caption still in single mode is switched to multi mode on the caption object itself
        // before the panel receives it; the change remains after the panel closes.
        if (wordInfo.getCaptionObject().getEditMode()
                == CaptionObject.MODE_SINGLE) {
            wordInfo.getCaptionObject()
                    .setEditMode(CaptionObject.MODE_MULTI);
        }
        subTextFragment.setEditInfo(editing, type, wordInfo);
        subTextFragment.setNeedsRefresh(refresh);
        editorHost.setMenuVisible(false);
        editorHost
                .setPanelHeight(editorHost.getPanelHeight(30));
        editorHost.pauseEditor();
        showPanel(subTextFragment);
    }

    /**
     * Only clears the drag controller's selection.
     */
    public void pausePreview() {
        previewController
                .clearSelection();
    }

    public void showSubtitleEditor(boolean editing) {
        runSubtitleAction(editing, 0, false);
    }

    /**
     * The value is passed unchanged to dispatchMenuClick; nothing happens before the menu exists.
     */
    public void setMenuColor(int color) {
        if (editMenuFragment == null) {
            return;
        }
        editMenuFragment.dispatchMenuClick(color);
    }

    /**
     * Forwarded to selectMenuTypeWithLevel once the menu exists; setMenuParamsTriple below adds
     * the mode.
     */
    public void setMenuParams(int menuMode, int menuIndex) {
        if (editMenuFragment == null) {
            return;
        }
        editMenuFragment.selectMenuTypeWithLevel(menuMode, menuIndex);

    }

    public void setMenuParamsTriple(int mode, int menuMode, int menuIndex) {
        if (editMenuFragment == null) {
            return;
        }
        editMenuFragment.setMenuState(mode, menuMode, menuIndex);
    }

    /**
     * Opens the toning panel without binding anything, so it keeps whatever was set last.
     */
    public void showToningFragment() {
        if (toningFragment == null) {
            toningFragment = ToningFragment.newInstance();
        }
        editorHost.setPanelHeight(editorHost.getPanelHeight(35));
        editorHost.setMenuVisible(false);
        showPanel(toningFragment);
    }

    /**
     * Acts only while a panel is open: a text panel resets its caption position and a sticker
     * panel centres its crop view. Any other panel is left alone.
     */
    public void confirmInnerEdit() {
        if (rootView.findViewById(R.id.ll_menu_fragment)
                .isClickable()) {
            if (currentFragment instanceof SubTextFragment) {
                subTextFragment
                        .resetCaptionPosition();
            } else if (currentFragment instanceof StickerFragment) {
                stickerFragment
                        .centerCropView();
            }
        }
    }

    /**
     * The recording panel is told whether to resume on back, and its record listener is replaced
     * on every call.
     */
    public void showAudioRecord(boolean isResumeOnBack) {
        AgentEvent.report("audio_record");
        if (audioFragment == null) {
            audioFragment = AudioFragment.newInstance();
        }
        audioFragment
                .setResumeOnBack(isResumeOnBack);
        audioFragment
                .setRecordListener(new AudioFragment.RecordListener() {
                    @Override
                    public void onRecordStart() {
                    }

                    @Override
                    public void onRecordFinished(boolean success) {
                    }

                });
        editorHost.setMenuVisible(false);
        editorHost.setPanelHeight(editorHost.getPanelHeight(4));
        showPanel(audioFragment);
    }

    public void setPreviewIndex(int index) {
        if (previewController != null) {
            previewController
                    .showCollageAt(index);
        }
    }

    /**
     * Uses height type 88. This is the only panel for which showPanel keeps the undo, reduction
     * and full-screen buttons visible.
     */
    public void showAutoCut(int step) {
        if (autoCutStepFragment == null) {
            autoCutStepFragment = AutoCutStepFragment.newInstance();
        }
        autoCutStepFragment.setStep(step);
        editorHost.setMenuVisible(false);
        editorHost.setPanelHeight(
                editorHost.getPanelHeight(88));
        showPanel(autoCutStepFragment);
    }

    /**
     * A non-null sound forces mode 34; otherwise the given mode is used. Example: mode 42 with a
     * sound sends 34 to the panel but still reports identifytext, because the report checks the
     * mode that was passed in.
     */
    public void showSpeechText(SoundInfo soundInfo, int mode) {
        if (speechTextFragment == null) {
            speechTextFragment = SpeechTextFragment.newInstance();
        }
        speechTextFragment.setModeAndSound(soundInfo != null ? 34 : mode, soundInfo);
        editorHost.setMenuVisible(false);
        editorHost.setPanelHeight(editorHost.getPanelHeight(30));
        showPanel(speechTextFragment);
        if (mode == 42 || mode == 43) {
            AgentEvent.report("identifytext");
        }
    }

    /**
     * Sets the snapshot target to position, so the next bitmap is handled as a colour pick for
     * that index. With isInit, a visible picker only stops its cycle display and no snapshot is
     * requested, while a hidden one requests a snapshot of the scene's first media object. Without
     * isInit the picker is hidden and cutoutActive is not changed.
     */
    public void updateOverlay(int position, boolean isInit) {
        touchController.setTargetIndex(position);
        if (isInit) {
            if (colorPicker.getVisibility() == View.VISIBLE) {
                stopCycleDisplay();
                return;
            }
            touchController
                    .requestSnapshot(editorView.getCurrentScene().getMediaObjects().get(0));
        } else {
            colorPicker.setVisibility(View.GONE);
            colorPicker.hideCycleNow();
        }
    }

    /**
     * Shows the message through DialogToastUtils with a null second argument and duration 0.
     */
    public final void showToast(String msg) {
        DialogToastUtils.showToastAsync(context, null, msg, 0);
    }

    /**
     * Mode 1 needs the action check, then requests a snapshot with target -1, which onBitmapReady
     * turns into a scene cutout in mode 36. Mode 20 needs a current collage and asks the drag
     * controller to render its thumbnail. Other modes, including 5, do nothing.
     */
    public void onChromaClick() {
        int mode = editorState.getEditMode();
        if (mode == 1) {
            if (editorHost.checkActionEnable(cutoutActive)) {
                AgentEvent.report("chroma");
                touchController.setTargetIndex(-1);
                touchController.requestSnapshot(editorView.getCurrentScene().firstMediaObject());
            }
        } else if (mode == 20) {
            if (editorHost.getCurrent() == null) {
                return;
            }
            previewController.renderThumbnail(((CollageInfo) editorHost.getCurrent()).getMediaObject());
        }
    }

    /**
     * Forwards the playback position to each match-cut panel that exists and is not hidden.
     */
    public void refreshFragments(int position) {

        if (matchCutMainFragment != null && !matchCutMainFragment.isHidden()) {
            matchCutMainFragment.onPlaybackProgress(position);
        }
        if (matchCutVoiceFragment != null && !matchCutVoiceFragment.isHidden()) {
            matchCutVoiceFragment.onPlayProgress(position);
        }
    }

    /**
     * Unlike most panels, this keeps the menu visible, and the paint view is handed over on each
     * opening. After the panel shows, the host rebuilds if the timeline is dirty, and tip 12
     * appears for non-VIP users when payments are enabled.
     */
    public void showDoodle() {
        if (!editorHost.checkActionEnable(cutoutActive)) {
            return;
        }
        if (doodleFragment == null) {
            doodleFragment = DoodleFragment.newInstance();
        }
        doodleFragment.setPaintView((PaintView) rootView.findViewById(R.id.paint_view));
        editorHost.setPanelHeight(editorHost.getPanelHeight(12));
        showPanel(doodleFragment);
        AgentEvent.report("graffiti");
        if (editorView.getTimeline().isDirty()) {
            editorHost.build();
        }
        if (PayCheck.isEnabled() && !CoreService.getInstance().getAccountModule().isVip()) {
            editorHost.showTip(12);
        }
    }

    /**
     * Forces the recording panel, if it exists, to stop recording.
     */
    public void pauseAudio(boolean resumeOnBack) {
        if (audioFragment != null) {
            audioFragment.forceStopRecording();
        }
    }

    /**
     * The effects panel opens with a null current effect, whereas onEdit passes the selected
     * EffectObject.
     */
    public void showEffects() {
        if (effectsFragment == null) {
            effectsFragment = EffectsFragment.newInstance();
        }
        effectsFragment.setCurrentEffect(null);
        editorHost.setPreviewEnabled(true);
        editorHost.setMenuVisible(false);
        editorHost.setMenuMode(-1, 0);
        showPanel(effectsFragment);
    }

    /**
     * Confirms the trim only while the music trim panel is current.
     */
    public void applyEditMusic() {
        if (getCurrentPanelFragment() instanceof EditMusicFragment) {
            if (editMusicFragment != null) {
                editMusicFragment.confirmTrim();
            }
        }
    }

    public void showFilter() {
        if (filterFragment == null) {
            filterFragment = FilterFragment.newInstance(null, null);
        }
        editorHost.setPanelHeight(editorHost.getPanelHeight(7));
        editorHost.setMenuVisible(false);
        showPanel(filterFragment);
    }

    /**
     * Tears down: releases the drag controller, stops position callbacks and drops the menu, the
     * current panel and the panel references listed, so the next show call creates them again.
     * Fields not cleared here, such as maskFragment and canvasMainFragment, keep their instances.
     */
    public void releasePreview() {
        previewController
                .release();
        editorView.unregisterPositionListener(this);
        currentFragment = null;
        editMenuFragment = null;
        alphaFragment = null;
        transitionFragment = null;
        volumeFragment = null;
        editMusicFragment = null;
        voiceChangerFragment = null;
        audioFragment = null;
        subTextFragment = null;
        filterFragment = null;
        speedFragment = null;
        beautyFragment = null;
        toningFragment = null;
        mosaicFragment = null;
        watermarkFragment = null;
        effectsFragment = null;
        doodleFragment = null;
        stickerFragment = null;
        mixedModeFragment = null;
        cutoutFragment = null;
        audioDiluteFragment = null;
    }

    public void applyVolume(boolean syncSoundFromCollage, float volume) {
        if (previewController == null) {
            return;
        }
        // volume is the angle for commitChange (-1 takes the drag view's). A progress dialog covers
        // the commit, which runs on the calling thread. Passing true applies the drag view unsaved.
        if (!syncSoundFromCollage) {
            DialogToastUtils.showProgress(context, R.string.loading);
            previewController
                    .commitChange(false, null, volume, null);
            DialogToastUtils.dismissProgress();
        } else {
            previewController
                    .applyCurrentRect();
        }
    }

    /**
     * Acts only while the cutout panel is current, not hidden and in mode 36. The picker then
     * shows and a fresh snapshot of the scene is requested, using whatever target index was set
     * last.
     */
    public void showCutoutOverlay() {
        if (cutoutFragment != null && getCurrentPanelFragment() instanceof CutoutFragment
                && !cutoutFragment.isHidden() && cutoutFragment
                .getMode() == 36) {
            colorPicker.setVisibility(View.VISIBLE);
            cutoutActive = true;
            if (editorView.getCurrentScene() != null) {
                touchController.requestSnapshot(editorView.getCurrentScene().firstMediaObject());
            }
        }
    }

    public void showMatchCutMain() {
        if (!editorHost.checkActionEnable(cutoutActive)) {
            return;
        }
        if (matchCutMainFragment == null) {
            matchCutMainFragment = MatchCutMainFragment.newInstance();
        }
        editorHost.setMenuVisible(false);
        editorHost.setPreviewEnabled(true);
        showPanel(matchCutMainFragment);
    }

    /**
     * Under the same conditions as showCutoutOverlay, this only calls updateStart on the panel;
     * the picker and cutoutActive are left as they are.
     */
    public void hideCutoutOverlay() {
        if (cutoutFragment != null && getCurrentPanelFragment() instanceof CutoutFragment
                && !cutoutFragment.isHidden() && cutoutFragment
                .getMode() == 36) {
            cutoutFragment.updateStart();
        }
    }

    public void showMatchCutVoice() {
        if (matchCutVoiceFragment == null) {
            matchCutVoiceFragment = MatchCutVoiceFragment.newInstance();
        }
        editorHost.setMenuVisible(false);
        editorHost.setPreviewEnabled(true);
        showPanel(matchCutVoiceFragment);
    }

    /**
     * Mode 5 binds the current collage's media object, so a collage must be selected. Every other
     * mode switches the panel to the current scene and selects it. Tip 14 shows for non-VIP users
     * when payments are enabled.
     */
    public void showBeauty() {
        if (beautyFragment == null) {
            beautyFragment = BeautyFragment.newInstance();
        }
        if (editorState.getEditMode() == 5) {
            beautyFragment
                    .updateMediaObject(
                            ((CollageInfo) editorHost.getCurrent()).getMediaObject());
        } else {
            beautyFragment.switchScene();
            editorHost.selectCurrentScene();
        }
        editorHost.setPanelHeight(editorHost.getPanelHeight(1));
        editorHost.setMenuVisible(false);
        showPanel(beautyFragment);
        if (PayCheck.isEnabled() && !CoreService.getInstance().getAccountModule().isVip()) {
            editorHost.showTip(14);
        }
    }

    /**
     * The mosaic event is reported before the action check, so it is sent even when the action is
     * refused. When allowed, the selection is cleared, restoreInfo(null) is called and the mode
     * becomes 9. An open second menu level is reset before the panel opens.
     */
    public void showMosaic() {
        AgentEvent.report("mosaic");

        if (!editorHost.checkActionEnable(cutoutActive)) {
            return;
        }

        if (editorHost.checkSelection(true)) {
            if (mosaicFragment == null) {
                mosaicFragment = MosaicFragment.newInstance();
            }
            editorHost.selectIndex(-1);
            mosaicFragment.restoreInfo(null);
            editorState.setEditMode(9);
            if (editMenuFragment.isLevelTwoVisible()) {
                editorListener.onReset();
            }
            editorHost.setMenuVisible(false);
            editorHost.setPanelHeight(editorHost.getPanelHeight(7));
            showPanel(mosaicFragment);
            if (PayCheck.isEnabled() && !CoreService.getInstance().getAccountModule().isVip()) {
                editorHost.showTip(38);
            }
        }
    }

    /**
     * Shows the cycle once more with the always flag off.
     */
    public void stopCycleDisplay() {
        colorPicker.setIsShowAlways(false);
        colorPicker.showCycleNow();
    }

    /**
     * Launches the music picker with id 0 and request 604. Taps within 600 ms of the last launch
     * from here or from showSoundEffects are dropped.
     */
    public void showMusic() {
        AgentEvent.report("audio_music");
        if (System.currentTimeMillis() - lastClickTime > 600L) {
            MusicActivity.launcher.launchAddForResult(context, editorHost.checkSelection(false), 0, 604);
            lastClickTime = System.currentTimeMillis();
        }
    }

    /**
     * Mode 1 crops through the host after the action check. Modes 5 and 20 send the crop screen a
     * new scene holding a copy of the collage's media object. The copy carries the path, type,
     * trim, show rect, angle, clip rect, flip type and a copied VideoOb, so the crop screen works
     * on the copy rather than the collage.
     */
    public void cropCurrentMedia() {
        int mode = editorState.getEditMode();
        if (mode == 1) {
            if (!editorHost.checkActionEnable(cutoutActive)) {
                return;
            }
            editorHost.cropCurrent();
        } else if (mode == 5 || mode == 20) {
            if (editorHost.getCurrent() == null) {
                return;
            }
            Scene scene = new Scene();
            try {
                CollageInfo collageInfo = (CollageInfo) editorHost.getCurrent();
                MediaObject mo = collageInfo.getMediaObject();
                MediaObject temp;
                if (mo != null) {
                    temp = new MediaObject(mo.getMediaPath(), mo.getMediaType());
                    temp.setTimeRange(mo.getTrimStart(), mo.getTrimEnd());
                    temp.setTrim(mo.getTrimStart(), mo.getTrimEnd());
                    temp.setShowRect(mo.getShowRectCopy());
                    temp.setShowAngle(mo.getShowAngle());
                    temp.setClipRect(mo.getClipRect());
                    temp.setFlipType(mo.getFlipType());
                    if (mo.getTag() != null && mo.getTag() instanceof VideoOb) {
                        temp.setTag(new VideoOb((VideoOb) mo.getTag()));
                    }
                } else {
                    temp = new MediaObject(mo.getMediaPath(), mo.getMediaType());
                }
                scene.replaceMediaObject(temp);
                // The start time is the cursor's offset into the collage, capped 0.1 below the
                // copy's duration. For example, an offset that converts to 3.0 on a clip of length
                // 2.5 gives 2.4.
                float current = Math.min(
                        EditorUtils.longMillisToSeconds(
                                editorView.getCurrentPosition() - collageInfo.getStart()),
                        temp.getDuration() - 0.1F);
                // The aspect passed is the copy's width divided by its height; for example 1920 x
                // 1080 gives about 1.78. The result comes back with request 610.
                CropMirrorActivity.startWithAspect(context, scene,
                        temp.getWidth() * 1.0F
                                / temp.getHeight(), current, 610);
            } catch (Exception e) {
                // Any failure while building the copy or launching is printed, and nothing is
                // launched after it.
                e.printStackTrace();
            }
        }
    }

    public void stopPlayback() {
        editorHost.stop();
    }

    /**
     * Reads the edit mode from the timeline rather than from editorState. Modes 5 and 20 bind the
     * current collage and mode 4 the current sound. Other modes bind the current scene, with
     * apply-to-all enabled only when more than one scene starts with a video.
     */
    public void showSpeed() {
        if (speedFragment == null) {
            speedFragment = SpeedFragment.newInstance();
        }
        int mode = editorView.getTimeline().getEditMode();
        if (mode == 5 || mode == 20) {
            speedFragment.setCollageInfo(
                    (CollageInfo) editorHost.getCurrent());
        } else if (mode == 4) {
            speedFragment.setSoundInfo((SoundInfo) editorHost.getCurrent());
        } else {
            speedFragment.switchScene();
            editorHost.selectCurrentScene();
            int videoCount = countMediaType(MediaType.MEDIA_VIDEO_TYPE);
            editorHost.setApplyAllEnabled(videoCount > 1);
        }
        editorHost.setMenuVisible(false);
        editorHost.setPanelHeight(editorHost.getPanelHeight(1));
        showPanel(speedFragment);
    }

    /**
     * Opens the sound-effect picker with request 618, subject to the same 600 ms gate as
     * showMusic.
     */
    public void showSoundEffects() {
        AgentEvent.report("audio_soundeffects");
        if (System.currentTimeMillis() - lastClickTime > 600L) {
            SoundActivity.Companion.start(context, true, 0, 618);
            lastClickTime = System.currentTimeMillis();
        }
    }

    public void showVoiceChanger() {
        if (voiceChangerFragment == null) {
            voiceChangerFragment = VoiceChangerFragment.newInstance();
        }
        AgentEvent.report("audio_voicechanger");
        editorHost.setPanelHeight(editorHost.getPanelHeight(1));
        editorHost.setMenuVisible(false);
        showPanel(voiceChangerFragment);
    }

    /**
     * Copies the stored new-sticker time into the refresh-time key, using 0 if none is stored, and
     * applies it. It then resets the host and opens the sticker panel with nothing selected and
     * the editor paused.
     */
    public void showSticker() {
        ConfigMng.getInstance().putLong2("key_shop_new_sticker_refresh_time",
                ConfigMng.getInstance().getLong("key_shop_new_sticker_time", 0L));
        ConfigMng.getInstance().apply();
        if (stickerFragment == null) {
            stickerFragment = StickerFragment.newInstance();
        }
        stickerFragment.setSelectedSticker(null);
        stickerFragment.setFragmentManager(fragmentManager);
        editorListener.onReset();
        editorHost.setMenuMode(-1, 0);
        editorHost.pauseEditor();
        editorHost.setPreviewEnabled(true);
        editorHost.refreshState();
        editorHost.setMenuVisible(false);
        showPanel(stickerFragment);
    }

    /**
     * Acts only while a panel is open. In mode 1 both the panel and the menu switch to the current
     * scene. Otherwise only the panel switches, and only if it is the MacaronFragment panel or the
     * mode is 7.
     */
    public void switchSceneIfVisible() {
        if (rootView.findViewById(R.id.ll_menu_fragment)
                .isClickable()) {
            if (currentFragment == null) {
                return;
            }
            if (editorState.getEditMode() == 1) {
                currentFragment.switchScene();
                editMenuFragment.switchScene();
            } else {
                if (isCurrentMenuOpen() && currentFragment != null) {
                    currentFragment.switchScene();
                    return;
                }
                if (editorState.getEditMode() == 7) {
                    currentFragment.switchScene();
                }
            }
        }
    }

    /**
     * tab becomes the panel's menu type. A position of 0 or more is passed on as a custom
     * position; a negative one leaves it unset. setConfirmed(true) is applied on every opening.
     */
    public void showSubText(int tab, int position) {
        if (subTextFragment == null) {
            subTextFragment = SubTextFragment.newInstance();
        }
        subTextFragment.setMenuType(tab);
        subTextFragment.setMenuLayout((LinearLayout) rootView.findViewById(R.id.ll_menu_fragment));
        subTextFragment.setConfirmed(true);
        if (position >= 0) {
            subTextFragment.setCustomPosition(position);
        }
        editorHost.setPanelHeight(editorHost.getPanelHeight(30));
        editorHost.pauseEditor();
        editorHost.setMenuVisible(false);
        showPanel(subTextFragment);
    }

    /**
     * Opens the watermark panel with selectCusWatermarkKey true and without the action or
     * selection checks; showWatermark is the checked path with false. Both clear the media info
     * and call setOverlayState(false, 10).
     */
    public void showWatermarkOverlay() {
        if (watermarkFragment == null) {
            watermarkFragment = WatermarkFragment.newInstance();
        }
        watermarkFragment.onMediaInfo(null);
        Bundle bundle = new Bundle();
        bundle.putBoolean(WatermarkFragment.selectCusWatermarkKey, true);
        watermarkFragment.setArguments(bundle);
        editorHost.setOverlayState(false, 10);
        editorHost.setPanelHeight(editorHost.getPanelHeight(7));
        showPanel(watermarkFragment);
        if (PayCheck.isEnabled() && !CoreService.getInstance().getAccountModule().isVip()) {
            editorHost.showTip(204);
        }
    }

    /**
     * Prepares the transition panel for the current junction. With one scene or none, a dialog
     * shows and nothing changes. Otherwise the mode becomes 11, the cursor moves back from the end
     * of the chosen clip, and the transition opens only if the host's maximum and the scene's
     * duration are both at least 0.2.
     */
    public void addScene() {
        List<Scene> sceneList = editorHost
                .getSceneList();
        if (sceneList.size() <= 1) {
            Dialogs.showWithIconButton(context,
                    R.string.index_txt_tips43,
                    R.string.index_btn_gotit, null).show();
            return;
        }
        editorState.setEditMode(11);
        editorView.selectTrack(editorView.getTrackCount());
        // place the cursor at most one second before the end of the clip
        if (editorView.getTrackCount() == (sceneList.size()
                - 1)) {
            // When the track count equals the last scene index, the previous index is used and
            // selected instead of the track count.
            int index = editorView.getTrackCount() - 1;
            int[] trackIndexes = editorView.getTrackIndexes(index);
            int start = trackIndexes[0];
            int end = trackIndexes[1];
            // half is min(1000, (end - start) * 1000 / 2, 10000). For example, end - start = 1
            // gives 500, so the clip state is set 500 before the end; any difference of 2 or more
            // is capped at 1000.
            int half = (int) Math.min(1000.0F, (int) Math.min((end - start) * 1000 / 2, 10000.0F));
            editorView.setClipState(end - half, false);
            editorView.setIndex(index);
            editorView.selectTrack(index);
        } else {
            int[] trackIndexes = editorView.getTrackIndexes(editorView.getTrackCount());
            int start = trackIndexes[0];
            int end = trackIndexes[1];
            int half = (int) Math.min(1000.0F, (int) Math.min((end - start) * 1000 / 2, 10000.0F));
            editorView.setClipState(end - half, false);
        }
        // The transition length is min(scene duration / 2, 10, factor) / 2. For example, a 3.0
        // scene with factor 1.0 gives min(1.5, 10, 1.0) / 2 = 0.5.
        float factor = editorHost.getMaxTransitionDuration();
        Scene scene = editorView.getCurrentScene();
        /*
         判断场景的时长是否满足0.2以上，同时转场可用
         */
        if (factor >= 0.2F && scene.getDuration() >= 0.2F) {
            // 增加场景转场动画
            showTransition(Math
                            .min(Math.min(scene.getDuration() / 2.0F,
                                    10.0F), factor) /
                            2.0F, scene.getTransition(),
                    editorView.getTrackCount());
        } else {
            // When either value is below 0.2, only a toast shows, formatted with 0.2.
            showToast(context
                    .getString(R.string.index_txt_tips45, "0.2"));
        }
    }

    /**
     * The transition is added to the panel on every call, but showPanel is skipped when the panel
     * is already current. Apply-to-all is enabled only with more than two scenes.
     */
    public void showTransition(float duration, TransitionObject transitionObject, int position) {
        if (transitionFragment == null) {
            transitionFragment = TransitionFragment.newInstance();
        }
        UiLogger.logLink("=transition=");
        transitionFragment.addTransition(duration, transitionObject,
                position);
        int size = editorHost
                .getSceneList().size();
        editorHost
                .setApplyAllEnabled(size > 2);
        editorHost.setPanelHeight(editorHost.getPanelHeight(11));
        editorHost.setMenuVisible(false);
        if (transitionFragment != currentFragment) {
            showPanel(transitionFragment);
        }
    }

    /**
     * Passes true to checkActionEnable instead of cutoutActive, and commits
     * key_watermark_show_over synchronously before the selection check, so the flag is stored even
     * if no panel opens.
     */
    public void showWatermark() {
        AgentEvent.report("watermark");
        if (!editorHost.checkActionEnable(true)) {
            return;
        }
        ConfigMng.getInstance().putBoolean2("key_watermark_show_over", true);
        ConfigMng.getInstance().commit();

        if (editorHost.checkSelection(true)) {
            if (watermarkFragment == null) {
                watermarkFragment = WatermarkFragment.newInstance();
            }
            watermarkFragment.onMediaInfo(null);
            Bundle bundle = new Bundle();
            bundle.putBoolean(WatermarkFragment.selectCusWatermarkKey, false);
            watermarkFragment.setArguments(bundle);
            editorHost.setOverlayState(false, 10);
            editorHost.setPanelHeight(editorHost.getPanelHeight(7));
            showPanel(watermarkFragment);
            if (PayCheck.isEnabled() && !CoreService.getInstance().getAccountModule().isVip()) {
                editorHost.showTip(204);
            }
        }
    }

    /**
     * 显示片段
     */
    public final void showPanel(BaseFragment baseFragment) {
        // Returns when there is no panel or no context, or when the panel is already current, so
        // showing the open panel again does nothing.
        if (baseFragment == null || context == null || baseFragment == currentFragment) {
            return;
        }
        try {
            // The context must be an Activity; a finishing or destroyed one is skipped, so no
            // transaction is committed on it.
            Activity activity = ((Activity) context);
            if (activity.isFinishing() || activity.isDestroyed()) {
                return;
            }
            // The undo, reduction and full-screen buttons hide for every panel except the auto-cut
            // steps; hidePanel shows them again.
            if (!(baseFragment instanceof AutoCutStepFragment)) {
                activity.findViewById(R.id.btn_undo)
                        .setVisibility(View.GONE);
                activity.findViewById(R.id.btn_reduction)
                        .setVisibility(View.GONE);
                activity.findViewById(R.id.btnFullScreen)
                        .setVisibility(View.GONE);
            }
            // The clickable flag marks a panel as open; isCurrentMenuOpen, confirmInnerEdit and
            // switchSceneIfVisible read it.
            rootView.findViewById(R.id.ll_menu_fragment)
                    .setClickable(true);
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.setCustomAnimations(R.anim.editor_preview_slide_in,
                    R.anim.editor_preview_slide_out);
            // The previous panel is hidden, not removed, so its instance and state remain for its
            // next showing.
            if (currentFragment != null) {
                fragmentTransaction.hide(currentFragment);
            }
            // A panel is added to the container the first time and only shown after that, since
            // adding an already added fragment throws.
            if (!baseFragment.isAdded()) {
                fragmentTransaction.add(R.id.ll_menu_fragment, baseFragment)
                        .show(baseFragment)
                        .commitAllowingStateLoss();
            } else {
                fragmentTransaction.show(baseFragment)
                        .commitAllowingStateLoss();
            }

            thumbnailGroup.setHideHandle(true);
            centerLine.setShowAddBtn(false);

            // currentFragment changes only after the commit, so an exception above leaves the
            // previous panel recorded.
            currentFragment = baseFragment;

            editorView.onActionBarClick();
            ((EditActivity) context).enterEditMode(); // the container, hidden by the last panel's close, shows this one
            // The layout is updated, with the timeline's edit mode, only for panels outside the
            // list in isPreviewFragmentActive.
            if (isPreviewFragmentActive()) {
                editorHost.updateLayout(editorView.getTimeline().getEditMode());
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Forwards the value to one panel that is not hidden, the speed panel first: setTrimmed on the
     * speed panel, else applyToAll on the transition panel. Nothing happens when neither is
     * showing.
     */
    public void setFragmentPlaying(boolean isPlaying) {
        if (speedFragment != null && !speedFragment.isHidden()) {
            speedFragment
                    .setTrimmed(isPlaying);
        } else if (transitionFragment != null && !transitionFragment
                .isHidden()) {
            transitionFragment
                    .applyToAll(isPlaying);
        }
    }

    // The check-all button: the open transition panel applies its transition to all scenes.
    public void refreshOverlay() {
        // Only in modes 9 and 20, and only while the watermark panel is visible, its block
        // selection is reset.
        if (editorState.getEditMode() == 9
                || editorState.getEditMode() == 20) {
            if (watermarkFragment != null && watermarkFragment.isVisible()) {
                watermarkFragment.resetBlockSelection();
            }
        }
    }

    /**
     * Receives reported playback positions. Mode 1 ends an active colour pick and hides the
     * picker. Other modes outside 5 and 20 hide a visible picker without touching cutoutActive. In
     * modes 5 and 20 the drag controller follows the position; an active pick ends during
     * playback, clearing focus with -1, but survives a seek. Returns true.
     */
    @Override
    public boolean onGetPosition(int position, boolean isSeek) {
        int mode = editorState.getEditMode();
        if (mode != 5 && mode != 20) {
            if (mode == 1) {
                if (cutoutActive) {
                    colorPicker.setVisibility(View.GONE);
                    cutoutActive = false;
                }
            } else if (colorPicker.getVisibility() == View.VISIBLE) {
                colorPicker.setVisibility(View.GONE);
            }
        } else {
            if (previewController != null) {
                previewController
                        .updateForPosition(position);
                if (cutoutActive && !isSeek) {
                    colorPicker.setVisibility(View.GONE);
                    cutoutActive = false;
                    editorView.setFocus(-1, false);
                }
            }
        }
        return true;
    }

    /**
     * Only a current panel that implements TouchDispatcher receives touches; other panels get
     * nothing.
     */
    public void dispatchTouchEvent(MotionEvent ev) {
        BaseFragment fragment = getCurrentPanelFragment();
        if (fragment != null && fragment instanceof TouchDispatcher) {
            ((TouchDispatcher) fragment).dispatchTouchEvent(ev);
        }
    }

    /**
     * This getter and getCurrentFragment both return the same field.
     */
    public BaseFragment getCurrentPanelFragment() {
        return currentFragment;
    }

    public BaseFragment getCurrentFragment() {
        return currentFragment;
    }

    /**
     * Counts scenes whose first media object has the given type. For the image type, GIFs count as
     * well, and each scene counts at most once. Example: scenes starting with a video, a GIF and
     * an image give 1 for the video type and 2 for the image type if the GIF is not of image type.
     */
    public final int countMediaType(MediaType mediaType) {
        int count = 0;
        for (Scene scene : editorHost
                .getSceneList()) {
            MediaObject object = scene.firstMediaObject();
            if (object.getMediaType() == mediaType || (mediaType == MediaType.MEDIA_IMAGE_TYPE
                    && object.getGif())) {
                count++;
            }
        }
        return count;
    }

    public EditMenuFragment getEditMenu() {
        return editMenuFragment;
    }

    /**
     * Returns 0 when the picker was never bound.
     */
    public int getSelectedPureColor() {
        ColorpickerView picker = colorPicker;
        if (picker != null) {
            return picker.getSelectedPureColor();
        }
        return 0;
    }

    public int getEditDuration() {
        if (editorState.getEditMode() == 3) {
            if (stickerFragment != null && stickerFragment.isVisible()) {
                return stickerFragment.getDurationMs();
            }
        }
        // Read this as (mode is neither 6 nor 20) or no effects panel or effects panel not
        // visible. So the effects length is returned only in modes 6 and 20 with the effects panel
        // visible. A visible sticker panel in mode 3 takes precedence over both, and 0 means no
        // length.
        if (editorState.getEditMode() != 6 && editorState.getEditMode() != 20
                || effectsFragment == null || !effectsFragment.isVisible()) {
            if (cutoutFragment != null && currentFragment instanceof CutoutFragment
                    && cutoutFragment.isVisible() && cutoutFragment.getMode() == 36) {
                return cutoutFragment.getDuration();
            }
            return 0;
        }
        return effectsFragment.getEffectDuration();
    }

    /**
     * Same precedence as getEditDuration: sticker, then effects, then a cutout in mode 36. -1 means
     * nothing is being edited.
     */
    public int getEditPosition() {
        if (editorState.getEditMode() == 3) {
            if (stickerFragment != null && stickerFragment.isVisible()) {
                return stickerFragment.getStartPosition();
            }
        }
        if (editorState.getEditMode() == 6 || editorState.getEditMode() == 20) {
            if (effectsFragment != null && effectsFragment.isVisible()) {
                return effectsFragment.getEffectPosition();
            }
        }
        if (cutoutFragment != null && currentFragment instanceof CutoutFragment
                && cutoutFragment.isVisible() && cutoutFragment.getMode() == 36) {
            return cutoutFragment.getStart();
        }
        return -1;
    }

    /**
     * True only in modes 9 and 20, while the watermark panel is visible and reports that it is
     * editing.
     */
    public boolean isWatermarkEditing() {
        if (editorState.getEditMode() == 9 || editorState.getEditMode() == 20) {
            if (watermarkFragment != null && watermarkFragment.isVisible()) {
                return watermarkFragment.isWatermarkEditing();
            }
        }
        return false;
    }

    public void expandMenu() {
        expandMenu(true);
    }

    /**
     * Opens the second menu level only when the host has at least one item; the no-argument form
     * passes true.
     */
    public void expandMenu(boolean show) {
        if (editMenuFragment != null && editorHost.getItemCount() >= 1) {
            editMenuFragment.toggleLevelTwo(true, show);
        }
    }

    /**
     * Closes the current panel and returns when none is open. It clears the open marker, restores
     * the undo and full-screen buttons, hides the panel while keeping it added for reuse, and
     * clears currentFragment.
     */
    public void hidePanel() {
        if (currentFragment == null) {
            return;
        }
        rootView.findViewById(R.id.ll_menu_fragment).setClickable(false);
        ((Activity) context).findViewById(R.id.btn_undo).setVisibility(View.VISIBLE);
        // The reduction button shows only when the host's edit count is 0.
        if (editorHost.getEditCount() > 0) {
            ((Activity) context).findViewById(R.id.btn_reduction).setVisibility(View.GONE);
        } else {
            ((Activity) context).findViewById(R.id.btn_reduction).setVisibility(View.VISIBLE);
        }
        ((Activity) context).findViewById(R.id.btnFullScreen).setVisibility(View.VISIBLE);
        editorHost.setMenuVisible(true); // the menu's tabs, which the panel hid
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        BaseFragment fragment = currentFragment;
        if (fragment != null) {
            fragmentTransaction.hide(fragment).commitAllowingStateLoss();
        }
        currentFragment = null;
    }

    public void releaseEditor() {
    }

    @Override
    public void onPlayerCompletion() {

    }

    /**
     * Services the controller needs from the editing screen. getCurrent returns the selected item
     * as a plain Object, which callers cast by mode: CollageInfo in modes 5 and 20, FilterInfo in
     * 7, StickerInfo in 3, MOInfo or EffectObject in 6 and 20, SoundInfo for audio and WordInfo
     * for captions.
     */
    public interface EditorHost {

        void setMenuVisible(boolean visible);

        int getEditCount();

        void copySelected();

        void applyChroma();

        int getCurrentIndex();

        void setMute(boolean mute);

        int getItemCount();

        ArrayList<SoundInfo> getMusicInfoList();

        boolean isSelectable();

        void cropCurrent();

        void applyStyle();

        void splitAtCursor();

        void pauseEditor();

        ArrayList<SoundInfo> getSoundInfoList();

        void setPreviewEnabled(boolean enabled);

        void runVipAction();

        void undo();

        void setPreviewMode(boolean preview);

        void updateLayout(int editMode);

        void build();

        void setKeyframe(boolean start);

        /**
         * Most actions pass cutoutActive; onTextPicture passes false and showWatermark passes
         * true.
         */
        boolean checkActionEnable(boolean isNeed);

        void setMenuMode(int mode, int level);

        void resetState();

        void togglePlay();

        void refreshState();

        void finishCutout();

        Object getCurrent();

        List<Scene> getSceneList();

        void prepareMusicEdit();

        void stop();

        void clearSelection();

        void cancelSelection();

        /**
         * The filter, effects, adjustment, mosaic and watermark panels open only when this returns
         * true with showTip true. The music and sound pickers receive its result with showTip
         * false.
         */
        boolean checkSelection(boolean showTip);

        /**
         * addScene requires at least 0.2 from this and uses it as a cap on the transition length.
         */
        float getMaxTransitionDuration();

        void selectCurrentScene();

        void selectIndex(int index);

        void onDelete();

        /**
         * Type codes used here are 1, 4, 5, 7, 11, 12, 16, 17, 30, 35, 40 and 88. The result goes
         * to setPanelHeight or, for type 16, into the adjustment bar's margin.
         */
        int getPanelHeight(int type);

        void setApplyAllEnabled(boolean enabled);

        void setPanelHeight(int height);

        void setOverlayState(boolean show, int type);

        /**
         * Tip codes used here are 12, 14, 38, 84 and 204; all except 84 appear only for non-VIP
         * users when payments are enabled.
         */
        void showTip(int type);

        void seekTo(int progress);

        void play();

        void setDragging(boolean dragging);

        void pause();

        void replaceMedia();

        void pasteCurrent();
    }
}
