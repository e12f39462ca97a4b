/*
 * Runs the editor's watermark panel, which handles two things: a custom image watermark held in
 * collageInfo, and a region watermark held in watermarkInfo that is framed by a CropView. A custom
 * watermark goes from openMediaPicker to onActivityResult with request 600, then through
 * CropMirrorActivity back with 614, then to processMedia, which builds a CollageInfo and posts
 * message 122 so showDragView can place a DragWatermarkView. syncDragState copies the view's rect,
 * angle, flip, scale and alpha back into the media object. applyWatermarkOnShow lifts
 * watermarkInfo out of the mosaics, and saveCropState puts it back. Leaving goes through
 * onBackPressed and finishEdit, which commit or restore depending on confirmed, and editorHost
 * must be set by onAttach before any view is built.
 */
package com.pelvovik.fragment.edit;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cylerix.common.base.ui.BaseActivity;
import com.cylerix.common.base.ui.BaseFragment;
import com.cylerix.core.agent.AgentEvent;
import com.cylerix.core.module.ConfigService;
import com.cylerix.core.module.CoreService;
import com.syvitia.android.ad.AdUtils;
import com.syvitia.android.ad.model.SimpleGoogleAdmob;
import com.syvitia.imageshow.ImageShow;
import com.pelvovik.R;
import com.pelvovik.activity.CropMirrorActivity;
import com.pelvovik.crop.CropView;
import com.pelvovik.media.SelectMediaActivity;
import com.pelvovik.model.CollageInfo;
import com.pelvovik.model.MOInfo;
import com.pelvovik.model.SubInfo;
import com.pelvovik.mvp.model.MOFragmentModel;
import com.pelvovik.ui.DragWatermarkView;
import com.pelvovik.ui.ad.LoadingADHelper;
import com.pelvovik.ui.dialog.EndingDialog;
import com.pelvovik.ui.dialog.SeekBarDialog;
import com.pelvovik.ui.widgets.DataBlockView2;
import com.alvaza.VirtualVideo;
import com.alvaza.base.lib.utils.ThreadPoolUtils;
import com.alvaza.exception.InvalidArgumentException;
import com.alvaza.models.DewatermarkObject;
import com.alvaza.models.FlipType;
import com.alvaza.models.MediaObject;
import com.alvaza.models.MediaType;
import com.alvaza.models.Scene;

import app.base.utils.DensityUtils;
import app.common.ui.DrawableTintUtil;
import app.common.ui.context.AppContext;
import app.common.ui.route.ActivityHelper;
import app.common.view.text.LayoutDirectionUtil;
import app.editor.collage.MediaOperationHelper;
import app.editor.listener.BackPressHandler;
import app.editor.listener.EditActivityCallback;
import app.editor.listener.PositionListener;
import app.editor.utils.TimeUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 水印
 */
public class WatermarkFragment extends BaseFragment implements PositionListener, BackPressHandler {
    public static String selectCusWatermarkKey = "IS_SELECT_CUS_WATERMARK";
    /**
     * Host activity, cast from the Context in onAttach; every editor, container and data-handler
     * call goes through it, so an attaching Context that does not implement EditActivityCallback
     * fails with ClassCastException.
     */
    private EditActivityCallback editorHost;
    /**
     * The remove, add, default and added option blocks; a block's selection or its visible show
     * bar marks the current choice, and resetBlocks clears all of these marks together.
     */
    private DataBlockView2 removeBlock;
    private DataBlockView2 addBlock;
    private DataBlockView2 defaultBlock;
    private DataBlockView2 addedBlock;
    // 自定义水印信息
    private CollageInfo collageInfo;
    /**
     * Copy of the latest custom watermark, refreshed by processMedia and by every syncDragState
     * that has a collage; handleAddedClick rebuilds collageInfo from it after the collage was
     * discarded.
     */
    private CollageInfo backupInfo;
    // 原始信息
    private CollageInfo originalInfo;
    /**
     * Region watermark framed by cropView; it is replaced by a copy each time applyWatermarkOnShow
     * runs with it set.
     */
    private MOInfo watermarkInfo;
    /**
     * True when applyWatermarkOnShow took an existing watermarkInfo out of the mosaics;
     * onBackPressed then returns it with saveCropState instead of removing its object, and
     * applyTimeline skips resetting its range.
     */
    private boolean watermarkAttached;
    /**
     * Set by processMedia and by syncDragState while an existing collage is edited;
     * confirmWatermark writes an edited pre-existing collage back only when this is true.
     */
    private boolean hasChanged;
    /**
     * When true, the first DragWatermarkView built by showDragView is set to size 0.9 at the
     * container centre; it is cleared when an existing collage is reopened and set again when the
     * panel hides.
     */
    private boolean needsDefaultSize = true;
    /**
     * Set by initData when the remove block starts selected, so restoreOriginal clears the
     * watermark again on cancel instead of restoring the default state.
     */
    private boolean defaultSelected;

    private DragWatermarkView dragView;

    /**
     * Scale factor of the drag view, copied from the collage by showDragView and syncDragState and
     * reset to 0.2 when no collage remains.
     */
    private float disfValue = 0.2f;
    private float minScale = 0.3f;
    private float maxScale = 3f;
    private int angle = 0;
    /**
     * Opacity in the range 0 to 1, shared by the seek bar dialog (progress is alpha times 100),
     * the drag view and the collage's MediaObject.
     */
    private float alpha = 1.0f;
    private CropView cropView;
    /**
     * Pixel size of the editor container, refreshed from the container in setupCropView and
     * onHiddenChanged; scaleRectToContainer uses it to turn normalized rects into pixels.
     */
    private int containerWidth = 1024;
    private int containerHeight = 1024;
    /**
     * Region styles built from the container size in onCreateView; findModelByStyle looks them up
     * by enum ordinal.
     */
    private List<MOFragmentModel.MOModel> models = new ArrayList<>();

    /**
     * Set only by confirmWatermark and read by onBackPressed and finishEdit to choose between
     * committing and undoing; onBackPressed sets it back to false at its end.
     */
    private boolean confirmed = false;
    /**
     * Chooses, on a cancelled exit, between restoreOriginal (true) and a plain discardCollage
     * (false); finishEdit sets it back to true after each exit.
     */
    private boolean applyOnExit = true;
    /**
     * Message 122 is posted from processMedia on the handler's thread. This callback runs on the thread
     * the fragment was created on, so the view and dialog calls below happen there. It bails out
     * if the collage was cleared in the meantime.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(@NonNull Message msg) {
            switch (msg.what) {
                // picked watermark media has been prepared
                case 122:
                    // The collage can be nulled by discardCollage or by the panel hiding between
                    // the post and this message; in that case nothing is shown.
                    if (collageInfo == null) {
                        return false;
                    }
                    // The old view is removed first because showDragView only swaps the image of
                    // an existing view; removing it makes showDragView build a fresh view placed
                    // from the new object's show rect.
                    removeDragView();
                    showAddedBar();
                    toggleOpacityDialog(false);
                    ImageShow.getInstance().loadImage(getSafeActivity(), collageInfo.getThumbPath(), addedBlock.getIvIcon());
                    editorHost.onEditStateChanged(10, true);
                    showDragView(collageInfo);
                    break;
            }
            // Returning false lets the Handler also run its own handleMessage after this callback.
            return false;
        }
    });

    public static WatermarkFragment newInstance() {
        return new WatermarkFragment();
    }


    /**
     * Passing null drops every pending Runnable and message, including the result Runnable posted
     * by processMedia and message 122, so none of them reaches views after onDestroy.
     */
    public void clearPendingMessages() {
        handler.removeCallbacksAndMessages(null);
    }

    //region Life Cycle Events

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Hiding drops the unsaved collage and the drag view, and showing reloads the block state
        // through initData; both happen before the container size is read.
        resetOrInit(hidden);

        if (!hidden) {
            containerWidth = editorHost.getContainer().getWidth();
            containerHeight = editorHost.getContainer().getHeight();
            applyWatermarkOnShow();

        } else {
            // Leaving the panel by hiding reports an unfinished, non-cancelled edit to the host.
            editorHost.onEditFinished(false, false);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {

        mRoot = inflater.inflate(com.pelvovik.R.layout.fragment_edit_watermark, container, false);

        $(com.pelvovik.R.id.ivSure).setVisibility(View.VISIBLE);
        $(com.pelvovik.R.id.ivSure).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmWatermark();
            }
        });
        $(R.id.ivCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        final TextView tvBottomTitle = (((TextView) $(com.pelvovik.R.id.tvBottomTitle)));
        tvBottomTitle.setText(com.pelvovik.R.string.index_txt_watermark);
        final FrameLayout frameLayout = this.editorHost.getContainer();
        // The style models are sized from the container as it measures at view creation.
        models = new MOFragmentModel(frameLayout.getWidth(), frameLayout.getHeight()).getData();
        // Order matters: initView binds the blocks that initData and handleAddedClick use, and
        // setupCropView must exist before the position listener starts calling onGetPosition.
        initView();
        setupCropView();
        initData();
        editorHost.registerPositionListener(this);
        return mRoot;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        editorHost.unregisterPositionListener(this);
        clearPendingMessages();
    }

    //endregion

    //region Initialization

    private void setupCropView() {
        // The CropView draws no shadow and no frame, and starts GONE; applyModel shows it only for
        // the watermark style.
        this.cropView = new CropView(this.getContext());
        this.cropView.setOverlayShadowColor(Color.TRANSPARENT);
        this.cropView.setEnableDrawSelectionFrame(false);
        this.cropView.setVisibility(View.GONE);
        this.cropView.setTouchListener(new CropView.TouchListener() {
            @Override
            public void onTouchDown() {

            }

            @Override
            public void onTouchUp() {
                // Both touch up and crop change copy the current crop rect into the watermark and
                // leave caption edit mode, so the stored rect follows every drag.
                if (watermarkInfo != null) {
                    watermarkInfo.setShowRectF(cropView.getCropF());
                    final MediaObject object = watermarkInfo.getObject();
                    object.quitEditCaptionMode(true);
                }
            }

            @Override
            public void onCropChange() {
                if (watermarkInfo != null) {
                    watermarkInfo.setShowRectF(cropView.getCropF());
                    final MediaObject object = watermarkInfo.getObject();
                    object.quitEditCaptionMode(true);
                }
            }
        });
        containerWidth = editorHost.getContainer().getWidth();
        containerHeight = editorHost.getContainer().getHeight();
        // applyWatermarkOnShow sees cropView already set here, so it does not call setupCropView
        // again.
        applyWatermarkOnShow();
    }

    public void initData() {
        defaultSelected = false;
        hasChanged = false;

        // Starts as whether a default watermark exists; it is forced to false below when a custom
        // collage exists, so the default block is then not selected.
        boolean hadReset = this.editorHost.getDataHandler().hasDefaultWatermark();
        resetBlocks();

        // This local shadows the collageInfo field; the field is only set here through
        // handleAddedClick.
        final CollageInfo collageInfo = this.editorHost.getDataHandler().getCollageWatermark();

        // The chained assignment stores the last collage both in backupInfo and as the thumbnail
        // fallback when there is no current collage.
        CollageInfo initialCollage =
                this.backupInfo = this.editorHost.getDataHandler().getLastCollageWatermark();

        if (collageInfo != null) {
            addedBlock.getShowBar().setVisibility(View.VISIBLE);
            initialCollage = collageInfo;
            // With the field still null and false passed, handleAddedClick detaches the saved
            // collage, edits a copy, clones it into originalInfo and shows the drag view.
            this.handleAddedClick(false);
            hadReset = false;
        }

        if (initialCollage != null) {
            ImageShow.getInstance().loadImage(getSafeActivity(), initialCollage.getThumbPath(), this.addedBlock.getIvIcon());
            this.addedBlock.setVisibility(View.VISIBLE);
        }

        boolean shouldSelectDefault = false;
        // Reads as (not removed and has default) or a collage is loaded. With a collage, hadReset
        // is already false, so nothing is preselected besides the added bar. With no collage and
        // an available default that was not removed, the default block is selected. Otherwise the
        // remove block is selected and defaultSelected records it.
        if (!this.editorHost.getDataHandler().isWatermarkRemoved() && hadReset || this.collageInfo != null) {
            shouldSelectDefault = hadReset;
        } else {
            defaultSelected = true;
            this.removeBlock.setSelect(true);
        }

        this.defaultBlock.setSelect(shouldSelectDefault);
    }

    private void initView() {
        this.removeBlock = (DataBlockView2) $(R.id.ll_del);
        this.addBlock = (DataBlockView2) $(R.id.ll_add);
        this.addedBlock = (DataBlockView2) $(R.id.ll_added);
        this.defaultBlock = (DataBlockView2) $(R.id.ll_default);

        removeBlock.setText(com.pelvovik.R.string.index_txt_watermark1);
        removeBlock.getTvText().setVisibility(View.VISIBLE);
        // When the remote flag remove_watermark_free is off, the remove block shows the VIP badge,
        // and when it is on, the ad badge; the badge is shown only to non-VIP users.
        boolean showCustom = !ConfigService.getInstance().getConfig().getBoolean("remove_watermark_free");
        removeBlock.setVipStyle(showCustom ? com.pelvovik.R.drawable.svg_vip_2_8dp : com.pelvovik.R.drawable.svg_ad);
        removeBlock.showVip(!CoreService.getInstance().getUserService().isVip());
        removeBlock.setShowBarResourceCheck();
        final Drawable drawable = DrawableTintUtil.getTintedDrawable(getContext(), R.drawable.svg_editor_disable, R.color.white50);
        LayoutDirectionUtil.setCompoundDrawablesRelative(this.removeBlock.getTvText(), null, drawable, null, null);

        defaultBlock.showVip(false);
        defaultBlock.setVipStyle();
        defaultBlock.getIvIcon().setScaleType(ImageView.ScaleType.FIT_CENTER);

        // Fixes the default logo icon at 28dp square, fitted inside.
        defaultBlock.getIvIcon().getLayoutParams().width = DensityUtils.dpToPx(28.0F);
        defaultBlock.getIvIcon().getLayoutParams().height = DensityUtils.dpToPx(28.0F);
        defaultBlock.getIvIcon().setImageResource(com.pelvovik.R.drawable.ic_logo);
        addBlock.showVip(true);
        addBlock.setVipStyle();

        addBlock.setText(com.pelvovik.R.string.pitch_txt_custom);
        addBlock.getTvText().setVisibility(View.VISIBLE);

        final Drawable drawableAdd = DrawableTintUtil.getTintedDrawable(getContext(), R.drawable.svg_customize_1_22dp, R.color.white50);
        LayoutDirectionUtil.setCompoundDrawablesRelative(addBlock.getTvText(), null, drawableAdd, null, null);

        addedBlock.showVip(true);
        addedBlock.setVipStyle();

        addBlock.setOnClickListener(clickListener);
        removeBlock.setOnClickListener(clickListener);
        defaultBlock.setOnClickListener(clickListener);
        addedBlock.setOnClickListener(clickListener);
    }

    //region Event Handling

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int vId = v.getId();
            // When the free flag is on and checkVip(false) reports no VIP, removal is gated behind
            // a dialog offering a rewarded ad or the VIP page. Otherwise removal happens at once,
            // and the host is told with 67 whether the flag was off.
            if (vId == R.id.ll_del) {
                boolean tran = ConfigService.getInstance().getConfig().getBoolean("remove_watermark_free");
                if (tran && !CoreService.getInstance().getUserService().checkVip(false)) {
                    // Preloads the rewarded ad unless one is already loading, so the ad button in
                    // the dialog has something to play.
                    if (!AdUtils.getInstance().isAdLoading(AppContext.get())) {
                        AdUtils.getInstance().loadRewardAd(getSafeActivity(), AppContext.get(), new SimpleGoogleAdmob());
                    }
                    EndingDialog.showDialog(getSafeActivity()).setTvVipText(getString(R.string.index_txt_vip11)).setTvVipSubText(getString(R.string.index_txt_unlock1)).setTvAdText(getString(R.string.sticker_txt_ads)).setOnClickCallBack(new EndingDialog.ClickCallBack() {
                        @Override
                        public void onClose(EndingDialog dialog) {
                        }

                        @Override
                        public void onAdClick(EndingDialog dialog) {
                            // Only a fully watched ad removes the watermark; a load failure or an
                            // early close just dismisses the dialog.
                            LoadingADHelper.Companion.newInstance(getSafeActivity(), $(R.id.layoutFragment)).show(false, new LoadingADHelper.IADCallback() {
                                @Override
                                public void loadAdFail() {
                                    dialog.dismiss();
                                }

                                @Override
                                public void onPlayClose(boolean isCompletion) {
                                    dialog.dismiss();
                                    if (isCompletion) {
                                        resetToDefault();
                                    }
                                }

                                @Override
                                public void onRewardAdClose() {

                                }

                                @Override
                                public void onInterstitialAdClose() {

                                }
                            });
                        }

                        @Override
                        public void onVipClick(EndingDialog dialog) {
                            ActivityHelper.openVip(getSafeActivity(), 12);
                            dialog.dismiss();
                        }
                    });
                } else {
                    resetToDefault();
                    editorHost.onEditStateChanged(67, !tran);
                }
            } else if (vId == R.id.ll_add) {
                openMediaPicker();
            } else if (vId == R.id.ll_added) {
                handleAddedClick(true);
            } else if (vId == R.id.ll_default) {
                // Choosing the default drops the custom collage without attaching it and marks
                // only the default block as selected.
                discardCollage();
                resetBlocks();
                defaultBlock.setSelect(true);
                editorHost.updateWatermarkState(false, true);
                editorHost.onEditStateChanged(0, false);
            }
        }
    };

    /**
     * Drops the custom collage, selects the remove block and asks the host to clear the watermark.
     */
    private void resetToDefault() {
        discardCollage();
        resetBlocks();
        removeBlock.setSelect(true);
        editorHost.clearWatermark();
    }

    //endregion

    public void openMediaPicker() {
        // Request code 600 is the value onActivityResult matches for the picked media.
        SelectMediaActivity.openForResult(getSafeActivity(), 2, false, 600, false, true);
    }

    public void removeWatermark() {
        // Does nothing without a region watermark; removing all views from the container also
        // detaches cropView and any drag view.
        if (this.watermarkInfo != null) {
            final MediaObject object = this.watermarkInfo.getObject();
            object.remove();
            object.quitEditCaptionMode(true);
            this.editorHost.getContainer().removeAllViews();
            this.editorHost.onEditFinished(true, false);
        }
    }

    public void applyTimeline() {
        // Only a watermark that was not already in the mosaics gets a fresh range, running from
        // one unit before the playhead to the project end minus the ending clip. With duration
        // 10000, ending 2000 and position 3000, the range is 2999 to min(12999, 8000) = 8000. A
        // range under 100 shows a toast and returns before saveCropState.
        if (this.watermarkInfo != null && !this.watermarkAttached) {
            int start = Math.max(this.editorHost.getCurrentPosition(false) - 1, 0);
            int to = Math.min(start + this.editorHost.getDuration(), this.editorHost.getDuration() - this.editorHost.getDataHandler().getEndingDuration());
            if (to - start < 100) {
                onToast(getString(com.pelvovik.R.string.add_failed));
                return;
            }

            this.watermarkInfo.setTimelineRange(start, to, false);
        }

        saveCropState();
    }


    private void confirmWatermark() {
        this.confirmed = true;
        // Writes to the data handler in three cases: an original was removed, a new collage was
        // added, or an existing one was edited. An unchanged collage or no collage at all leaves
        // the data handler untouched.
        if (this.originalInfo != null && this.collageInfo == null) {
            this.editorHost.getDataHandler().setCollageWatermark(null);
        } else if (this.originalInfo == null && this.collageInfo != null) {
            this.editorHost.getDataHandler().setCollageWatermark(this.collageInfo);
        } else if (this.collageInfo != null && this.hasChanged) {
            this.editorHost.getDataHandler().setCollageWatermark(this.collageInfo);
        }
        // onBackPressed then commits the collage because confirmed is now true.
        this.onBackPressed();
    }

    //endregion

    public void commitCollage() {
        // Passing true copies the drag state into the collage and then removes the drag view.
        syncDragState(true);
        if (this.collageInfo != null) {
            // The collage's media line is stretched over the whole project duration, in seconds,
            // before it is attached to the editor.
            this.collageInfo.fixMediaLine(0, TimeUtils.msToSecond(this.editorHost.getDuration()));
            MediaOperationHelper.attach(this.collageInfo);
            this.editorHost.seekTo(this.editorHost.getCurrentPosition(false) + 5, true);
        }


        toggleOpacityDialog(false);
        this.addedBlock.setVisibility(View.INVISIBLE);
    }

    /**
     * Does nothing when no collage is loaded.
     */
    public void discardCollage() {
        if (this.collageInfo != null) {

            // The drag state is saved first, which also refreshes backupInfo, so tapping the added
            // block later can rebuild the last edit.
            syncDragState(false);
            removeDragView();

            this.collageInfo = null;
            this.addedBlock.getShowBar().setVisibility(View.GONE);

            toggleOpacityDialog(false);
        }

    }

    /**
     * Undo path for a cancelled exit: drops the edited copy and puts back whatever was in place
     * when the panel opened.
     */
    public void restoreOriginal() {
        this.discardCollage();

        if (this.originalInfo != null) {
            // The original was detached by handleAddedClick when editing began, so it is restored
            // to the data handler and attached again.
            this.editorHost.getDataHandler().restoreCollageWatermark(this.originalInfo, false);
            MediaOperationHelper.attach(this.originalInfo);
            this.editorHost.seekTo(this.editorHost.getCurrentPosition(false) + 5, true);
            this.editorHost.onEditStateChanged(10, true);

            this.editorHost.updateWatermarkState(true, false);
            if (this.removeBlock.isSelected()) {
                this.editorHost.onEditStateChanged(67, false);
                this.removeBlock.setSelect(false);
            }
        } else if (this.defaultSelected) {
            this.editorHost.clearWatermark();
            this.editorHost.onEditStateChanged(67, true);
        } else {
            this.editorHost.updateWatermarkState(false, false);
            this.editorHost.onEditStateChanged(10, false);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result of CropMirrorActivity. The root view is made visible again, and the first media
        // of the returned scene becomes the collage object with the current opacity.
        if (requestCode == 614) {
            mRoot.setVisibility(View.VISIBLE);
            if (resultCode == Activity.RESULT_OK && data != null) {
                Scene scene = data.getParcelableExtra("intent_extra_scene");
                if (scene != null) {
                    MediaObject object = scene.getAllMedia().get(0);
                    object.setAlpha(alpha);
                    // When replacing a collage, the new object keeps the drag view's rect and
                    // scale, so the mirrored or cropped image stays where it was placed.
                    if (collageInfo != null) {
                        collageInfo.getMediaObject();
                        if (dragView != null) {
                            object.setShowRectF(dragView.getSrcRectF());
                            collageInfo.setDisf(dragView.getDisf());
                        }
                        object.setAlpha(alpha);
                    }
                    processMedia(object);
                }
            } else {
                // A cancelled crop leaves the panel only when no collage is loaded yet.
                if (collageInfo == null) {
                    onBackPressed();
                }
            }
            return;
        }
        // Result of the picker opened by openMediaPicker. Only the first path is used: it is
        // wrapped in a one-media Scene and sent to crop and mirror. Any failure, whether not OK,
        // an empty list or an invalid file, leaves the panel through onBackPressed.
        if (requestCode == 600) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                final ArrayList<String> pathList = data.getStringArrayListExtra("album_result");
                if (pathList != null && pathList.size() > 0) {
                    try {
                        MediaObject object = new MediaObject(pathList.get(0));
                        object.setClearImageDefaultAnimation(true);
                        Scene scene = VirtualVideo.createScene();
                        scene.addMedia(object);
                        CropMirrorActivity.openForResult(getContext(), scene, true, 614);
                        return;
                    } catch (InvalidArgumentException e) {
                        e.printStackTrace();
                    }
                }
            }
            onBackPressed();
        }
    }


    /**
     * Makes the thumbnail on a pool thread, then writes collageInfo, hasChanged and backupInfo on
     * the handler's thread. The UI work is done later by message 122 on the handler. If the
     * fragment has stopped running or no thumbnail path could be produced, nothing is changed or posted.
     */
    private void processMedia(final MediaObject object) {
        final boolean replacing = collageInfo != null;
        ThreadPoolUtils.executeEx(new Runnable() {
            @Override
            public void run() {
                String path = null;
                if (getContext() != null) {
                    path = TimeUtils.getThumbnailPath(getContext(), object);
                }
                final String thumbPath = path;
                handler.post(new Runnable() {
                @Override
                public void run() {
                // replacing was captured before the pool work; if a collage existed then but is
                // gone now, it was discarded meanwhile and the result is dropped.
                if (!isRunning || TextUtils.isEmpty(thumbPath) || (replacing && collageInfo == null)) {
                    return;
                }
                if (collageInfo == null) {
                    // A new collage gets a normalized box half the container wide with the image's
                    // aspect ratio. For a 1000 by 500 image, the ratio is 2 and bottom becomes 0.5
                    // / 2 = 0.25.
                    RectF area = new RectF(0, 0, 0.5f, 0.5f);
                    float width = object.getWidth();
                    float height = object.getHeight();
                    float f2 = width / (height + 0f);
                    area.bottom = area.width() / f2;
                    object.setShowRectF(area);
                }
                float duration = TimeUtils.msToSecond(editorHost.getDuration());
                // The clip is cut to the shorter of its own length and the project length, both in
                // seconds.
                object.setTimeRange(0, Math.min(object.getIntrinsicDuration(), duration));
                if (object.getMediaType() == MediaType.MEDIA_IMAGE_TYPE) {
                    object.setClearImageDefaultAnimation(true);
                }
                hasChanged = true;
                object.setTimelineRange(0, duration);
                // The SubInfo carries the timeline range in milliseconds and uses the object's
                // hash code as the id that showDragView gives the drag view.
                collageInfo = new CollageInfo(object, thumbPath, new SubInfo(TimeUtils.secondToMs(object.getTimelineFrom()), TimeUtils.secondToMs(object.getTimelineTo()), object.hashCode()));

                if (dragView != null) {
                    collageInfo.setDisf(dragView.getDisf());
                }

                backupInfo = new CollageInfo(collageInfo);
                if (isRunning) {
                    handler.sendEmptyMessage(122);
                } else {
                    collageInfo = null;
                }
                }
                });
            }
        });
    }

    /**
     * Called with false by initData to start editing the saved collage, and with true when the
     * user taps the added block.
     */
    public void handleAddedClick(boolean shouldDeselect) {
        if (this.editorHost == null) {
            return;
        }
        boolean isNull = collageInfo == null;
        if (isNull && !shouldDeselect) {
            // 新建
            final CollageInfo mainInfo = this.editorHost.getDataHandler().getCollageWatermark();
            // The saved collage is detached from the editor and edited as a copy; originalInfo
            // keeps a clone for restoreOriginal.
            if (mainInfo != null) {
                MediaOperationHelper.detach(mainInfo);
                editorHost.getEditor().refresh();
                this.collageInfo = new CollageInfo(mainInfo);
                originalInfo = this.collageInfo.clone();
            }
        }
        // 如果 collage 已经被清空 同时 当前选中 addedBar 将其重新创建
        else if (shouldDeselect && isNull && backupInfo != null) {
            // The collage was discarded in this session, so the last backup is rebuilt at its
            // saved size and position.
            collageInfo = new CollageInfo(backupInfo);
            this.needsDefaultSize = false;
            showDragView(collageInfo);
        }

        if (this.collageInfo != null) {
            this.needsDefaultSize = false;
            // 当前未选中addedBlock
            if (this.addedBlock.getShowBar().getVisibility() != View.VISIBLE || !shouldDeselect) {
                showAddedBar();
            } else {
                updateOpacityDialog();
            }

            if (!shouldDeselect)
                showDragView(collageInfo);
        }
        // Runs even when no collage exists, so the added block ends up as the selected option in
        // every path past the host check.
        showAddedBar();
    }

    /**
     * Returns the region watermark to the mosaics with the current crop rect, then hides cropView
     * and empties the container.
     */
    public void saveCropState() {
        if (this.watermarkInfo != null) {
            this.watermarkInfo.setShowRectF(this.cropView.getCropF());
            final MediaObject object = this.watermarkInfo.getObject();
            object.quitEditCaptionMode(true);
            this.editorHost.getDataHandler().addMosaic(this.watermarkInfo);
        }
        this.cropView.setVisibility(View.GONE);
        this.editorHost.getContainer().removeAllViews();
    }


    /**
     * Scales in place from normalized to pixels: with a 1024 wide container, a left of 0.25
     * becomes 256.
     */
    private void scaleRectToContainer(RectF rectF) {
        rectF.left *= this.containerWidth;
        rectF.top *= this.containerHeight;
        rectF.right *= this.containerWidth;
        rectF.bottom *= this.containerHeight;
    }

    /**
     * Linear search comparing enum ordinals to the style id; an unmatched id falls back to the
     * first model.
     */
    private MOFragmentModel.MOModel findModelByStyle(int style) {
        MOFragmentModel.MOModel hit = null;
        for (int i = 0, length = this.models.size(); i < length; i++) {
            MOFragmentModel.MOModel model = this.models.get(i);
            if (model.getType().ordinal() == style) {
                hit = model;
                break;
            }
        }
        return hit == null ? this.models.get(0) : hit;
    }

    private void applyModel(MOFragmentModel.MOModel model, MOInfo moInfo) {
        final RectF showRectF = moInfo.getShowRectF();
        RectF edge;
        // A watermark without a rect takes the model's default rect and type; one that already has
        // a rect keeps it and only changes type.
        if (showRectF.isEmpty()) {
            edge = new RectF(model.getRectF());
            try {
                moInfo.getObject().setMORectF(model.getType(), model.getRectF());
            } catch (InvalidArgumentException e) {
                e.printStackTrace();
            }
        } else {
            try {
                moInfo.getObject().setMOType(model.getType());
            } catch (InvalidArgumentException e) {
                e.printStackTrace();
            }
            edge = new RectF(showRectF);
        }

        scaleRectToContainer(edge);

        // The crop is bounded by the full container in pixels.
        this.cropView.initCrop(edge, new RectF(0, 0, containerWidth, containerHeight), 0);

        // The crop frame is shown only for the watermark style id; every other style leaves it
        // GONE.
        if (this.watermarkInfo != null && this.watermarkInfo.getStyleId() == DewatermarkObject.Type.watermark.ordinal())
            this.cropView.setVisibility(View.VISIBLE);
        else
            this.cropView.setVisibility(View.GONE);
    }

    /**
     * Takes effect on the next applyWatermarkOnShow, which runs on creation and whenever the panel
     * is shown.
     */
    public void setWatermarkInfo(MOInfo watermarkInfo) {

        this.watermarkInfo = watermarkInfo;

        if (this.watermarkInfo != null) {
            this.watermarkInfo.getStart();
            this.watermarkInfo.getEnd();
        }

    }

    /**
     * Toggles: opens the dialog when none exists, otherwise closes it.
     */
    public void updateOpacityDialog() {
        toggleOpacityDialog(isOpacityDialogMissing());
    }

    public void toggleOpacityDialog(boolean shouldShow) {
        final BaseActivity safeActivity = this.getSafeActivity();
        if (safeActivity == null)
            return;

        // A closed dialog sets the field back to null in its dismiss listener, so the next show
        // builds a new one.
        if (!shouldShow) {
            if (seekBarDialog != null) {
                if (seekBarDialog.isShowing())
                    this.seekBarDialog.dismiss();
            }
        } else {
            if (seekBarDialog == null)
                createOpacityDialog();
        }
    }

    private void createOpacityDialog() {
        final BaseActivity activity = getSafeActivity();
        if (activity == null)
            return;
        // Guards against a second dialog while one is still referenced.
        if (this.seekBarDialog != null) {
            return;
        }
        this.seekBarDialog = SeekBarDialog.newInstance(activity);
        final FrameLayout root = (FrameLayout) (activity.getWindow().getDecorView());
        final int rootHeight = root.getHeight();
        final View rootView = activity.findViewById(com.pelvovik.R.id.ll_root);

        final int bottom = rootView.getBottom();

        // The offset is the panel height plus the gap between ll_root's bottom and the window
        // bottom. With a 2000 high window, ll_root ending at 1900 and a 400 high panel, the offset
        // is 500.
        this.seekBarDialog.show(mRoot.getHeight() +
                (rootHeight - bottom));
        this.seekBarDialog.init((int) (alpha * 100), getString(com.pelvovik.R.string.text_txt_transparent));
        this.addedBlock.setShowBarOpen();
        this.seekBarDialog.setOnSeekBarListener(new SeekBarDialog.OnSeekBarListener() {
            @Override
            public String getTipText(SeekBar seekBar, int progress) {
                return null;
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Opacity reaches the MediaObject only when the drag ends, through syncDragState;
                // during the drag only the drag view preview changes.
                syncDragState(false);
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Progress divided by the bar's max: with a max of 100, a progress of 60 gives
                // 0.6.
                alpha = ((progress + 0.0f) / (seekBar.getMax() + 0.0f));
                if (fromUser && dragView != null) {
                    dragView.setAlpha(alpha);
                }
            }
        });
        this.seekBarDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                seekBarDialog = null;
                addedBlock.setShowBarClose();
            }
        });
    }

    private boolean isOpacityDialogMissing() {
        return this.seekBarDialog == null;
    }

    /**
     * Shows the region watermark for editing by adding cropView to the container and moving the
     * watermark out of the mosaics.
     */
    private void applyWatermarkOnShow() {
        if (this.cropView == null) {
            setupCropView();
        }
        if (this.editorHost.getContainer().indexOfChild(this.cropView) == -1) {
            this.editorHost.getContainer().addView(this.cropView);
        }
 
        if (this.watermarkInfo == null) {
            this.watermarkAttached = false;
            this.cropView.setVisibility(View.GONE);
        } else {
            this.watermarkAttached = true;
            // The object is removed from the editor and from the mosaics, and a copy bound to the
            // editor video takes its place. The preview then shows only the crop frame until
            // saveCropState adds the watermark back.
            this.watermarkInfo.getObject().remove();
            this.editorHost.getDataHandler().removeMosaic(this.watermarkInfo);
            this.watermarkInfo = new MOInfo(this.watermarkInfo);
            try {
                this.watermarkInfo.getObject().setVirtualVideo(this.editorHost.getEditorVideo(), this.editorHost.getEditor());
            } catch (InvalidArgumentException e) {
                e.printStackTrace();
            }
            this.applyModel(this.findModelByStyle(this.watermarkInfo.getStyleId()), this.watermarkInfo);
            this.watermarkInfo.getObject().quitEditCaptionMode(true);
            this.editorHost.getEditor().refresh();
        }
    }

    public boolean hasCollage() {
        return this.collageInfo != null;
    }

    private void showDragView(final CollageInfo info) {


        // Opacity, scale and angle are loaded from the collage, so the dialog and drag view start
        // from the saved values.
        final MediaObject object = info.getMediaObject();
        int[] size = {editorHost.getContainer().getWidth(), editorHost.getContainer().getHeight()};
        RectF showRectF = object.getShowRectF();
        alpha = object.getAlpha();
        disfValue = info.getDisf();
        angle = object.getShowAngle();
        // Posted so the dialog, if open, is reset to this collage's opacity after the current work
        // finishes.
        removeBlock.post(new Runnable() {
            @Override
            public void run() {
                if (seekBarDialog != null) {
                    seekBarDialog.init((int) (alpha * 100), getString(com.pelvovik.R.string.text_txt_transparent));
                }
            }
        });

        // A missing or empty rect falls back to a 0.5 by 0.5 box whose centre, at 0.25 and 0.25,
        // becomes the view position.
        if (showRectF == null || showRectF.isEmpty()) {
            showRectF = new RectF(0, 0, 0.5f, 0.5f);
        }

        // An existing view only gets the new flip, angle and image; its position, size and opacity
        // stay as they are.
        if (dragView != null) {
            dragView.setFlipType(object.getFlipType());
            dragView.setAngle(angle);
            dragView.setImageStyle(info.getThumbPath(), true);
        } else {
            // The view's angle is the negative of the MediaObject's show angle; syncDragState
            // negates it back.
            dragView = new DragWatermarkView(editorHost.getContainer().getContext(), -object.getShowAngle(), info.getDisf(), size, new PointF(showRectF.centerX(), showRectF.centerY()), info.getThumbPath(), object.getFlipType());
            dragView.setControl(true);
            dragView.setAlpha(alpha);
            dragView.setFlipType(object.getFlipType());
            dragView.setDelListener(new DragWatermarkView.onDelListener() {
                @Override
                public void onDelete(DragWatermarkView view) {
                    // On delete, non-VIP users fall back to the default watermark. VIP users get
                    // the default if one exists, and otherwise removal.
                    discardCollage();
                    if (!CoreService.getInstance().getUserService().isVip()) {
                        resetBlocks();
                        defaultBlock.setSelect(true);
                        editorHost.updateWatermarkState(false, true);
                    } else {

                        resetBlocks();
                        if (editorHost.getDataHandler().hasDefaultWatermark()) {
                            defaultBlock.setSelect(true);
                            editorHost.updateWatermarkState(false, false);
                        } else {
                            removeBlock.setSelect(true);
                            editorHost.clearWatermark();
                        }
                    }
                    editorHost.onEditStateChanged(10, false);
                }
            });
            minScale = dragView.getMinScale();

            dragView.setMirrorListener(new DragWatermarkView.onMirrorListener() {
                @Override
                public void onMirror(DragWatermarkView view, FlipType flipType) {
                    try {
                        // Mirroring reopens CropMirrorActivity on the current collage media, and
                        // the result comes back through request 614.
                        MediaObject collageObject = collageInfo.getMediaObject();
                        collageObject.setClearImageDefaultAnimation(true);

                        Scene scene = VirtualVideo.createScene();
                        scene.addMedia(collageObject);
                        CropMirrorActivity.openForResult(getContext(), scene, true, 614);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            });

            dragView.setTouchListener(new DragWatermarkView.OnTouchListener() {
                @Override
                public void onTouchUp() {
                    syncDragState(false);
                }

                @Override
                public void onRectChange() {

                }

                @Override
                public void onZoomChange() {

                }
            });

            // The view id is the SubInfo id, which processMedia set from the media object's hash
            // code.
            dragView.setId(info.getSubInfo().getId());
            if (editorHost.getContainer().indexOfChild(dragView) == -1) {
                editorHost.getContainer().addView(dragView);
            }

            // Only a view built while needsDefaultSize is set gets scale 0.9 centred at 0.5 and
            // 0.5.
            if (needsDefaultSize) {
                this.needsDefaultSize = false;
                disfValue = 0.9f;
                dragView.setSize(0.9f);
                final PointF pointF = new PointF();
                pointF.set(0.5f, 0.5f);
                dragView.update(pointF);
            }
        }
    }

    /**
     * Detaches the drag view from the container, recycles it and drops the reference, so the next
     * showDragView builds a new one.
     */
    private void removeDragView() {
        if (this.dragView != null) {
            if (editorHost.getContainer().indexOfChild(this.dragView) != -1) {
                editorHost.getContainer().removeView(this.dragView);
            }
            this.dragView.recycle();
            this.dragView = null;
        }
    }

    /**
     * Does nothing without a drag view. Otherwise it writes the view's rect, opacity, flip, scale
     * and negated angle into the collage object and refreshes backupInfo; a view angle of 30 is
     * stored as -30.
     */
    private void syncDragState(boolean clear) {
        if (this.dragView != null) {
            final int rotateAngle = this.dragView.getRotateAngle();
            if (this.collageInfo != null) {
                final MediaObject object = this.collageInfo.getMediaObject();
                object.setShowRectF(this.dragView.getSrcRectF());
                object.setAlpha(alpha);
                object.setShowAngle(-rotateAngle);
                object.setFlipType(dragView.getFlipType());
                this.collageInfo.setDisf(dragView.getDisf());
                this.backupInfo = new CollageInfo(collageInfo);
            }
            // With clear set, the view is removed after its state was copied, so no edit is lost.
            if (clear) {
                removeDragView();
            }
            if (this.collageInfo == null) {
                this.disfValue = 0.2f;
                this.angle = 0;
            } else {
                final MediaObject object2 = this.collageInfo.getMediaObject();
                this.disfValue = this.collageInfo.getDisf();
                this.angle = object2.getShowAngle();
                // An edit counts as a change only for a collage that existed when the panel
                // opened, and only when the view stays.
                if (!clear && this.originalInfo != null) {
                    this.hasChanged = true;
                }
            }
        }
    }

    @Override
    public void onPlayerCompletion() {

    }

    /**
     * Host confirmation behaves like the sure button; returning true reports it as handled.
     */
    @Override
    public boolean onConfirm() {
        confirmWatermark();
        return true;
    }

    @Override
    public boolean onGetPosition(int position, boolean playing) {
        // Between start and end, inclusive, the crop frame toggles only between VISIBLE and
        // INVISIBLE, so a frame that applyModel or saveCropState set GONE stays hidden.
        if (watermarkInfo != null && cropView != null) {
            if (watermarkInfo.getStart() <= position && watermarkInfo.getEnd() >= position) {
                if (cropView.getVisibility() == View.INVISIBLE) {
                    cropView.setVisibility(View.VISIBLE);
                }
            } else {
                if (cropView.getVisibility() == View.VISIBLE) {
                    cropView.setVisibility(View.INVISIBLE);
                }
            }
        }
        return true;
    }

    private SeekBarDialog seekBarDialog;

    /**
     * Makes the added block the only selected option and tells the host that a custom watermark is
     * active.
     */
    private void showAddedBar() {
        addedBlock.setVisibility(View.VISIBLE);
        resetBlocks();
        this.addedBlock.getShowBar().setVisibility(View.VISIBLE);
        this.editorHost.updateWatermarkState(true, false);
        this.editorHost.onEditStateChanged(10, true);
    }

    /**
     * Same test as hasCollage.
     */
    public boolean hasCollageItem() {
        return collageInfo != null;
    }

    /**
     * Clears the remove and default selections and hides the added bar; the add block has no
     * selection state.
     */
    public void resetBlocks() {
        removeBlock.setSelect(false);
        defaultBlock.setSelect(false);
        addedBlock.getShowBar().setVisibility(View.GONE);
    }

    private void resetOrInit(boolean hidden) {
        // Hiding drops the collage and drag view references and resets scale, angle and opacity to
        // their defaults, without attaching anything.
        if (hidden) {
            collageInfo = null;
            needsDefaultSize = true;
            disfValue = 0.2f;
            angle = 0;
            alpha = 1.0f;
            removeDragView();
            addedBlock.setVisibility(View.INVISIBLE);
        } else {
            initData();
        }
    }

    @Override
    public int onBackPressed() {
        final EditActivityCallback editCallback = this.editorHost;
        if (editCallback == null)
            return -1;
        // The collage is committed or undone before the region watermark is handled.
        finishEdit();
        if (!confirmed) {
            // On cancel, a watermark that was lifted from the mosaics is put back. A new one is
            // removed and the container is emptied.
            if (this.watermarkAttached) {
                this.saveCropState();
            } else {
                if (watermarkInfo != null) {
                    this.watermarkInfo.getObject().remove();
                    this.watermarkInfo.getObject().quitEditCaptionMode(true);
                }
                this.editorHost.getContainer().removeAllViews();
            }
            editCallback.onEditFinished(true, false);
        } else {
            // Usage events are reported per kind of watermark present at confirmation.
            if (this.collageInfo!=null){
                AgentEvent.report("watermark1_use");
                AgentEvent.report("effects_use", true);
            }
            if (this.watermarkInfo!=null){
                AgentEvent.report("watermark_use");
                AgentEvent.report("effects_use", true);
            }
            // Gives a new region watermark its timeline range and stores it through saveCropState.
            this.applyTimeline();
            editCallback.onEditFinished(false, false);
        }
        // Reset so the next entry into the panel starts unconfirmed; every path past the host
        // check returns -1.
        this.confirmed = false;

        return -1;
    }

    private void finishEdit() {
        // A confirmed exit always commits; a cancelled one either discards the copy or fully
        // restores the original, depending on applyOnExit.
        if (!applyOnExit) {
            if (confirmed) {
                commitCollage();
            } else {
                discardCollage();
            }
        } else {
            if (confirmed) {
                commitCollage();
            } else {
                //不保存
                restoreOriginal();
            }
        }
        applyOnExit = true;
        // Cleared so the next load in handleAddedClick takes a fresh clone.
        originalInfo = null;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Set before onCreateView, which relies on it for the container size and listener
        // registration.
        editorHost = (EditActivityCallback) context;
    }
}
