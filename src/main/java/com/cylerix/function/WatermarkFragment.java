/*
 * Lets the user pick how the host editor treats its watermark: remove it, keep the default logo,
 * or place a custom image as a draggable overlay. A custom image goes from the album (request 600)
 * to the crop/mirror screen (request 614). It is then prepared by loadWatermark on a worker thread
 * and handed back through the handler, which shows it with showWatermarkView. The shared fields
 * are currentInfo (the watermark being edited), snapshotInfo (the timeline's watermark when
 * editing began), sourceInfo (the last saved custom watermark, used to reopen it), alpha and
 * lastDisf. Confirming writes to the timeline, and every exit goes through onBackPressed and
 * finishEditing, which either apply or roll back the edits.
 */
package com.cylerix.function;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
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

import com.cylerix.R;
import com.cylerix.common.base.ui.BaseActivity;
import com.cylerix.common.base.ui.BaseFragment;
import com.cylerix.core.agent.AgentEvent;
import com.cylerix.core.base.lib.utils.ThreadPoolUtils;
import com.cylerix.core.models.media.MediaObject;
import com.cylerix.core.models.media.Scene;
import com.cylerix.core.models.media.WatermarkObject;
import com.cylerix.core.models.type.FlipType;
import com.cylerix.core.models.type.MediaType;
import com.cylerix.core.module.ConfigService;
import com.cylerix.core.module.CoreService;
import com.cylerix.function.crop.CropMirrorActivity;
import com.cylerix.media.SelectMediaActivity;
import com.cylerix.model.CollageInfo;
import com.cylerix.model.MOInfo;
import com.cylerix.model.SubInfo;
import com.cylerix.view.DragWatermarkView;
import com.cylerix.view.ad.LoadingADHelper;
import com.cylerix.view.dialog.EndingDialog;
import com.cylerix.view.dialog.SeekBarDialog;
import com.cylerix.view.widgets.DataBlockView2;
import com.syvitia.android.ad.AdUtils;
import com.syvitia.android.ad.model.SimpleGoogleAdmob;
import com.syvitia.imageshow.ImageShow;

import java.util.ArrayList;

import app.ui.res.DrawableTints;
import app.codes.ServiceCodes;
import app.ads.AdManager;
import app.editor.host.EditorView;
import app.editor.host.PositionListener;
import app.editor.host.Toggleable;
import app.media.EditorUtils;
import app.textdirection.TextDirectionUtils;
import app.editor.log.DisplayUtil;

/**
 * The host must be an EditorView. The fragment registers itself as that editor's position listener
 * for as long as its view exists, and its Toggleable isEnabled confirms the current choice.
 */
public class WatermarkFragment extends BaseFragment implements PositionListener, Toggleable {
    public static String selectCusWatermarkKey = "IS_SELECT_CUS_WATERMARK";
    public EditorView editor;
    public DataBlockView2 removeBlock;
    public DataBlockView2 addBlock;
    public DataBlockView2 defaultBlock;
    public DataBlockView2 addedBlock;
    /**
     * Set only by confirm. onBackPressed and finishEditing read it to choose between applying and
     * rolling back, and it is reset to false after each exit.
     */
    public boolean confirmed = false;
    /**
     * Clone of the timeline's watermark taken when editing of an existing watermark starts.
     * confirm compares it with currentInfo, and finishEditing clears it.
     */
    public CollageInfo snapshotInfo;
    /**
     * Working copy of the custom watermark. Null means no custom watermark is being edited, so the
     * default or remove choice is active.
     */
    public CollageInfo currentInfo;
    /**
     * Copy refreshed after every save and every load, so the added block can rebuild currentInfo
     * after it has been cleared or the fragment has been hidden.
     */
    public CollageInfo sourceInfo;
    public DragWatermarkView watermarkView;
    /**
     * Dispatches taps by view id to the four blocks wired up in initView.
     */
    public View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.ll_del:
                    // Removal is applied at once when the free-removal flag is off or the account
                    // is VIP; otherwise the user must watch a reward ad or go to the VIP page.
                    boolean isFree = ConfigService.getInstance().getToolsModule().isFunctionEnabled("remove_watermark_free");
                    if (!isFree || CoreService.getInstance().getAccountModule().isVipActive(false)) {
                        selectRemoveWatermark();
                        editor.setSelected2(67, !isFree);
                        return;
                    }
                    // Starts loading the reward ad only when one is not already loading, so
                    // repeated taps do not start duplicate loads before the dialog's ad button is
                    // used.
                    if (!AdUtils.getInstance().isAdLoading(ServiceCodes.getAlternateCode())) {
                        AdUtils.getInstance().loadRewardAd(getSafeActivity(), ServiceCodes.getAlternateCode(), new SimpleGoogleAdmob());
                    }
                    EndingDialog.showDialog(getSafeActivity())
                            .setTvVipText(getString(R.string.index_txt_vip11))
                            .setTvVipSubText(getString(R.string.index_txt_unlock1))
                            .setTvAdText(getString(R.string.sticker_txt_ads))
                            .setOnClickCallBack(new EndingDialog.ClickCallBack() {
                                @Override
                                public void onAdClick(EndingDialog dialog) {
                                    // Removal is selected only when the ad reports a successful
                                    // play; a failed load just closes the dialog and leaves the
                                    // selection unchanged.
                                    LoadingADHelper.Companion.newInstance(getSafeActivity(), $(R.id.layoutFragment))
                                    .show(false, new LoadingADHelper.IADCallback() {
                                        @Override
                                        public void onPlayClose(boolean success) {
                                            dialog.dismiss();
                                            if (success) {
                                                selectRemoveWatermark();
                                            }
                                        }

                                        @Override
                                        public void onInterstitialAdClose() {
                                        }

                                        @Override
                                        public void onRewardAdClose() {
                                        }

                                        @Override
                                        public void loadAdFail() {
                                            dialog.dismiss();
                                        }
                                    });
                                }

                                @Override
                                public void onVipClick(EndingDialog dialog) {
                                    // The VIP button closes the dialog without selecting removal;
                                    // any selection change depends on what happens on the VIP
                                    // page.
                                    AdManager.openVipPage(getSafeActivity(), 12);
                                    dialog.dismiss();
                                }
                            });
                    break;
                case R.id.ll_add:
                    pickWatermarkImage();
                    break;
                case R.id.ll_default:
                    // Choosing the default drops the custom watermark being edited (saving it to
                    // sourceInfo first) and unlocks the editor.
                    clearCurrentWatermark();
                    resetBlockSelection();
                    defaultBlock.setSelect(true);
                    editor.setLocked(false, true);
                    editor.setSelected2(0, false);
                    break;
                case R.id.ll_added:
                    // A tap passes true, meaning a user action, so selectAddedWatermark either
                    // rebuilds the overlay from sourceInfo or toggles the alpha dialog.
                    selectAddedWatermark(true);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Together with confirmed, selects what finishEditing does on cancel: restore the snapshot
     * when true, only clear when false. It is set back to true after every finishEditing.
     */
    public boolean needsRefresh = true;

    /**
     * Size fraction used to place a newly loaded image: the share of container width in portrait
     * or of container height in landscape. It is reset to 0.23 on hide and updated from
     * currentInfo's disf on each save.
     */
    public float lastDisf = 0.23f;

    /**
     * Replaced by the overlay's own minimum scale once an overlay is created.
     */
    public float minScale = 0.1f;
    public float maxScale = 3.0f;

    /**
     * Opacity from 0 to 1, kept in step with the seek bar's 0..100 range, the overlay view and the
     * media object.
     */
    public float alpha = 1;

    /**
     * Non-null only while the dialog is open; its dismiss listener clears it, so null reliably
     * means no dialog.
     */
    public SeekBarDialog alphaDialog;

    /**
     * Marks that an existing watermark was changed during editing (a drag or alpha save) or that a
     * new image was loaded. confirm writes the watermark back when both the snapshot and
     * currentInfo exist only if this is set.
     */
    public boolean modified = false;

    /**
     * Set by initData when no watermark is allowed and nothing is being edited; restoreWatermark
     * uses it to return to the removed state on cancel.
     */
    public boolean emptyState = false;

    public static WatermarkFragment newInstance() {
        return new WatermarkFragment();
    }

    /**
     * Opens the alpha dialog when none exists and closes it otherwise; repeated taps on the added
     * block's bar alternate between the two.
     */
    public void refreshAlphaDialog() {
        toggleAlphaDialog(hasNoAlphaDialog());
    }

    /**
     * true opens the dialog only when none exists; false dismisses it only when it is showing.
     * Without an activity both do nothing.
     */
    public void toggleAlphaDialog(boolean down) {
        BaseActivity activity = getSafeActivity();
        if (activity == null) {
            return;
        }
        if (down) {
            if (alphaDialog == null) {
                showAlphaDialog();
            }
        } else {
            if (alphaDialog != null && alphaDialog.isShowing()) {
                alphaDialog.dismiss();
            }
        }
    }


    /**
     * The worker thread in loadWatermark only sends a message here, so the view and block updates
     * run on this handler's looper thread instead of on the worker.
     */
    public Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(@NonNull Message msg) {
            // 122: the custom watermark has been prepared in the background
            if (msg.what == 122) {
                // The watermark may have been cleared, for example by hiding the fragment, between
                // sending and handling; in that case there is nothing to show.
                if (currentInfo == null) {
                    return false;
                }
                // The old overlay is dropped first because showWatermarkView only restyles an
                // existing view without moving it, and the new image needs the freshly computed
                // rect.
                removeWatermarkView();
                showAddedBlock();
                toggleAlphaDialog(false);
                ImageShow.getInstance().loadUrl(getSafeActivity(), currentInfo.getThumbPath(), addedBlock.getIvIcon());
                editor.setSelected2(10, true);
                showWatermarkView(currentInfo);
            }
            return false;
        }
    });


    /**
     * Discards any custom edit, marks only the remove block and asks the editor to refresh via
     * onPrepared.
     */
    public final void selectRemoveWatermark() {
        clearCurrentWatermark();
        resetBlockSelection();
        removeBlock.setSelect(true);
        editor.onPrepared();
    }

    /**
     * Shows the added block as the only highlighted choice and locks the editor while a custom
     * watermark is active.
     */
    public final void showAddedBlock() {
        addedBlock.setVisibility(View.VISIBLE);
        resetBlockSelection();
        addedBlock.getShowBar().setVisibility(View.VISIBLE);
        editor.setLocked(true, false);
        editor.setSelected2(10, true);
    }

    /**
     * Clears the remove and default selections and hides the added block's bar; the added block
     * itself stays visible.
     */
    public void resetBlockSelection() {
        removeBlock.setSelect(false);
        defaultBlock.setSelect(false);
        addedBlock.getShowBar().setVisibility(View.GONE);
    }

    /**
     * Detaches the overlay only if it is still in the container, recycles it and nulls the field,
     * so the next showWatermarkView builds a new view.
     */
    public final void removeWatermarkView() {
        if (watermarkView != null) {
            if (editor.getContainer().indexOfChild(watermarkView) != -1) {
                editor.getContainer().removeView(watermarkView);
            }
            watermarkView.recycle();
            watermarkView = null;
        }
    }


    /**
     * Copies the overlay's rect, opacity, flip and scale into currentInfo's media object and
     * stores the rotation negated, e.g. an overlay angle of 30 is saved as -30. Passing true also
     * removes the overlay. Nothing happens when no overlay exists.
     */
    public final void saveWatermarkState(boolean save) {
        if (watermarkView != null) {
            int angle = watermarkView.getRotateAngle();
            if (currentInfo != null) {
                MediaObject mediaObject = currentInfo.getMediaObject();
                RectF rect = watermarkView.getSrcRectF();
                mediaObject.setShowRect(rect);
                mediaObject.setAlpha(alpha);
                mediaObject.setShowAngle(-angle);
                mediaObject.setFlipType(watermarkView.getFlipType());
                float disf = watermarkView.getDisf();
                currentInfo.setDisf(disf);
                // The copy lets a later tap on the added block reopen the watermark exactly as
                // last saved.
                sourceInfo = new CollageInfo(currentInfo);
            }
            if (save) removeWatermarkView();

            // The scale is remembered so the next image loaded while no overlay is shown starts at
            // the same size.
            if (currentInfo == null) {
                lastDisf = 0.23f;
            } else {
                MediaObject mediaObject = currentInfo.getMediaObject();
                float disf = currentInfo.getDisf();
                mediaObject.getShowAngle();
                // Only intermediate saves (drag end, alpha change) on a watermark taken from the
                // timeline count as changes; the final save from applyWatermark does not.
                if (!save && snapshotInfo != null) {
                    modified = true;
                }
                lastDisf = disf;
            }
        }
    }

    /**
     * Shared exit path for cancel, confirm and the back key: finishEditing first commits or rolls
     * back, then the container is cleared on cancel. The method always returns -1.
     */
    @Override
    public int onBackPressed() {
        if (editor == null) {
            return -1;
        }
        finishEditing();
        if (!confirmed) {
            editor.getContainer().removeAllViews();
            editor.setVisibleState(true, false);
        } else {
            if (currentInfo != null) {
                // Usage events are reported only when a confirmed exit leaves a custom watermark
                // in place.
                AgentEvent.report("watermark1_use");
                AgentEvent.report("effects_use", true);
            }
            editor.setVisibleState(false, false);
        }
        // Reset so the next back press is handled as a cancel unless confirm runs again.
        confirmed = false;
        return -1;
    }

    /**
     * Places the dialog just above this fragment's panel. The offset is the bar below ll_root plus
     * the panel height; for example, a decor height of 2400, an ll_root bottom of 2300 and a panel
     * height of 500 give 100 + 500 = 600.
     */
    public final void showAlphaDialog() {
        BaseActivity activity = getSafeActivity();
        if (activity == null) {
            return;
        }
        if (alphaDialog != null) {
            return;
        }
        alphaDialog = SeekBarDialog.newInstance(activity);
        FrameLayout decorView = (FrameLayout) activity.getWindow().getDecorView();
        int height = decorView.getHeight();
        int bottom = activity.findViewById(R.id.ll_root).getBottom();
        int bottomBar = height - bottom;
        int dis = bottomBar + mRoot.getHeight();
        alphaDialog.show(dis);
        // Opens at the current opacity on a 0..100 scale, e.g. alpha 0.75 starts at 75.
        alphaDialog.init((int) (alpha * 100), getString(R.string.text_txt_transparent));
        addedBlock.setShowBarOpen();
        alphaDialog.setOnSeekBarListener(new SeekBarDialog.OnSeekBarListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Divides by the bar's max, so with max 100 a progress of 40 gives 0.4. Only user
                // drags push the value to the overlay; programmatic changes such as init just
                // update the field.
                alpha = progress / (seekBar.getMax() + 0.0f);
                if (fromUser) {
                    if (watermarkView != null) {
                        watermarkView.setAlpha(alpha);
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Saving when the drag ends stores the new opacity in the media object and marks
                // the watermark as modified.
                saveWatermarkState(false);
            }

            @Override
            public String getTipText(SeekBar seekBar, int progress) {
                return null;
            }
        });
        alphaDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Clearing the reference here lets toggleAlphaDialog and showAlphaDialog open a
                // new dialog later.
                alphaDialog = null;
                addedBlock.setShowBarClose();
            }
        });
    }

    public final boolean hasNoAlphaDialog() {
        return alphaDialog == null;
    }


    /**
     * The album result comes back to onActivityResult under request code 600.
     */
    public void pickWatermarkImage() {
        SelectMediaActivity.startAlbumOnly(getSafeActivity(), 2, false, 600, false, true, false);
    }


    /**
     * Commits the edit: saves and removes the overlay, stretches the watermark over the whole
     * project duration in seconds, and pushes it to the player. The alpha dialog closes and the
     * added block is hidden even when no watermark is set.
     */
    public void applyWatermark() {
        saveWatermarkState(true);
        if (currentInfo != null) {
            currentInfo.fixMediaLine(0, EditorUtils.millisToSeconds(editor.getDuration()));
            updateWatermarkObject(currentInfo);
            editor.setClipState(editor.getCurrentPosition() + 5, true);
        }
        toggleAlphaDialog(false);
        addedBlock.setVisibility(View.INVISIBLE);
    }

    /**
     * Saves before dropping currentInfo so sourceInfo keeps the latest geometry for a later
     * reopen. Does nothing when no watermark is being edited.
     */
    public void clearCurrentWatermark() {
        if (currentInfo == null) {
            return;
        }
        saveWatermarkState(false);
        removeWatermarkView();
        currentInfo = null;
        addedBlock.getShowBar().setVisibility(View.GONE);
        toggleAlphaDialog(false);
    }


    /**
     * Cancel path: discards the working copy. If a watermark existed when editing started, it is
     * written back to the timeline and player and the remove selection is undone. Otherwise the
     * editor returns to the removed or unlocked state recorded by initData.
     */
    public void restoreWatermark() {
        clearCurrentWatermark();
        if (snapshotInfo != null) {
            editor.getTimeline().setWatermarkInfo(snapshotInfo, false);
            updateWatermarkObject(snapshotInfo);
            editor.setClipState(editor.getCurrentPosition() + 5, true);
            editor.setSelected2(10, true);
            editor.setLocked(true, false);
            if (removeBlock.isSelected()) {
                editor.setSelected2(67, false);
                removeBlock.setSelect(false);
            }
        } else {
            if (emptyState) {
                editor.onPrepared();
                editor.setSelected2(67, true);
            } else {
                editor.setLocked(false, false);
                editor.setSelected2(10, false);
            }

        }
    }

    public void refreshMediaList() {
    }


    public boolean isWatermarkEditing() {
        return currentInfo != null;
    }

    public boolean hasCurrentWatermark() {
        return currentInfo != null;
    }


    /**
     * Wraps the media in a new WatermarkObject that uses the thumbnail path as its media path and
     * carries over the previous object's id, then stores it on the info and sends it to the
     * player.
     */
    public final void updateWatermarkObject(CollageInfo musicInfo) {
        MediaObject music = musicInfo.getMediaObject();
        WatermarkObject watermarkObject = new WatermarkObject(music);

        watermarkObject.setMediaPath(musicInfo.getThumbPath());
        if (musicInfo.getWatermarkObject() != null) {
            watermarkObject.setId(musicInfo.getWatermarkObject().getId());
        }

        musicInfo.setWatermarkObject(watermarkObject);

        editor.getEditorVideo().updateWatermark(watermarkObject);
    }

    @Override
    public void onPlayerCompletion() {

    }

    /**
     * Hiding resets the working state and hides the editor's panel; showing again rebuilds the
     * selection from the timeline.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        onHiddenStateChanged(hidden);
        if (hidden) {
            editor.setVisibleState(false, false);
        }
    }

    /**
     * The host activity must implement EditorView, or the cast throws ClassCastException; every
     * other method depends on editor being set here.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        editor = (EditorView) context;
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        mRoot = inflater.inflate(R.layout.fragment_edit_watermark, container, false);
        return mRoot;
    }

    /**
     * initView must run before initData, because initData selects and fills the blocks that
     * initView looks up.
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        $(R.id.ivSure).setVisibility(View.VISIBLE);
        $(R.id.ivSure).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                confirm();
            }
        });
        $(R.id.ivCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        TextView tvBottomTitle = (TextView) $(R.id.tvBottomTitle);
        tvBottomTitle.setText(R.string.index_txt_watermark);
        initView();
        initData();
        editor.registerPositionListener(this);
    }

    /**
     * The remove block shows a VIP badge when free removal is off and an ad badge when it is on;
     * VIP accounts see no badge. The default and custom blocks show no VIP badge.
     */
    public final void initView() {
        removeBlock = (DataBlockView2) $(R.id.ll_del);
        addBlock = (DataBlockView2) $(R.id.ll_add);
        addedBlock = (DataBlockView2) $(R.id.ll_added);
        defaultBlock = (DataBlockView2) $(R.id.ll_default);

        removeBlock.setText(R.string.index_txt_watermark1);
        removeBlock.getTvText().setVisibility(View.VISIBLE);
        boolean needsVip = !ConfigService.getInstance().getToolsModule().isFunctionEnabled("remove_watermark_free");
        removeBlock.setVipStyle(needsVip ? R.drawable.svg_vip_2_8dp : R.drawable.svg_ad);
        removeBlock.showVip(!CoreService.getInstance().getAccountModule().isVip());
        removeBlock.setShowBarResourceCheck();
        Drawable cancelDraw = DrawableTints.getTintedDrawable(getContext(), R.drawable.svg_editor_disable, R.color.white50);
        TextDirectionUtils.setCompoundDrawablesWithBoundsCompat(removeBlock.getTvText(), null, cancelDraw, null, null);
        defaultBlock.showVip(false);
        defaultBlock.setVipStyle();
        defaultBlock.getIvIcon().setScaleType(ImageView.ScaleType.FIT_CENTER);
        defaultBlock.getIvIcon().getLayoutParams().width = DisplayUtil.dpToPx(28);
        defaultBlock.getIvIcon().getLayoutParams().height = DisplayUtil.dpToPx(28);
        defaultBlock.getIvIcon().setImageResource(R.drawable.ic_logo);
        addBlock.showVip(true);
        addBlock.setVipStyle();
        addBlock.setText(R.string.pitch_txt_custom);
        addBlock.getTvText().setVisibility(View.VISIBLE);
        Drawable tintedDrawable = DrawableTints.getTintedDrawable(getContext(), R.drawable.svg_customize_1_22dp, R.color.white50);
        TextDirectionUtils.setCompoundDrawablesWithBoundsCompat(addBlock.getTvText(), null, tintedDrawable, null, null);
        addedBlock.showVip(true);
        addedBlock.setVipStyle();
        addBlock.setOnClickListener(clickListener);
        removeBlock.setOnClickListener(clickListener);
        defaultBlock.setOnClickListener(clickListener);
        addedBlock.setOnClickListener(clickListener);
    }

    /**
     * The timeline watermark is opened for editing when one exists, and the default block is then
     * not selected. Otherwise the default block is selected only when the timeline allows a
     * watermark. With no watermark allowed and nothing being edited, emptyState is set and remove
     * is selected.
     */
    public void initData() {
        emptyState = false;
        modified = false;
        boolean defaultState = false;
        boolean selected = editor.getTimeline().isWatermarkAllowed();
        resetBlockSelection();
        CollageInfo logoInfo = editor.getTimeline().getWatermarkInfo();
        // Falling back to sourceInfo keeps a custom image made earlier in this session available
        // in the added block after it has left the timeline.
        CollageInfo insideLogo = logoInfo != null ? logoInfo : sourceInfo;
        sourceInfo = insideLogo;
        if (logoInfo == null) {
            logoInfo = insideLogo;
        } else {
            addedBlock.getShowBar().setVisibility(View.VISIBLE);
            selectAddedWatermark(false);
            selected = false;
        }
        if (logoInfo != null) {
            ImageShow.getInstance().loadUrl(getSafeActivity(), logoInfo.getThumbPath(), addedBlock.getIvIcon());
            addedBlock.setVisibility(View.VISIBLE);
        }
        // Traces: allowed and no timeline watermark gives default selected; not allowed and
        // currentInfo null gives emptyState with remove selected; a timeline watermark gives
        // currentInfo set but default unselected.
        if (editor.getTimeline().isWatermarkAllowed() && selected || currentInfo != null) {
            defaultState = selected;
        } else {
            emptyState = true;
            removeBlock.setSelect(true);
        }
        defaultBlock.setSelect(defaultState);
    }


    /**
     * Reads the stored rect, opacity and scale, then either restyles the existing overlay (flip
     * and image only, position kept) or builds a new one centred on the rect's centre.
     */
    public final void showWatermarkView(CollageInfo collageInfo) {
        MediaObject mediaObject = collageInfo.getMediaObject();
        int[] container = {editor.getContainer().getWidth(), editor.getContainer().getHeight()};
        RectF rect = mediaObject.getShowRectCopy();
        alpha = mediaObject.getAlpha();
        lastDisf = collageInfo.getDisf();
        mediaObject.getShowAngle();

        // Deferred to the view's message queue; the dialog, if open, is re-initialised to the
        // loaded opacity.
        removeBlock.post(new Runnable() {
            @Override
            public void run() {
                if (alphaDialog != null) {
                    alphaDialog.init((int) (alpha * 100), getString(R.string.text_txt_transparent));
                }
            }
        });

        // A missing or empty rect falls back to the top-left quarter, so a new overlay is centred
        // at (0.25, 0.25).
        if (rect == null || rect.isEmpty()) {
            rect = new RectF(0, 0, 0.5f, 0.5f);
        }
        if (watermarkView != null) {
            watermarkView.setFlipType(mediaObject.getFlipType());
            watermarkView.setImageStyle(collageInfo.getThumbPath(), true);
        } else {
            watermarkView = new DragWatermarkView(editor.getContainer().getContext(), 0,
                    collageInfo.getDisf(), container, new PointF(rect.centerX(), rect.centerY()), collageInfo.getThumbPath(),
                    mediaObject.getFlipType());
            watermarkView.setControl(true);

            watermarkView.setAlpha(alpha);
            watermarkView.setFlipType(mediaObject.getFlipType());
            // After a delete, non-VIP users fall back to the default logo. VIP users get the
            // default logo if the timeline allows a watermark and removal otherwise.
            watermarkView.setDelListener(new DragWatermarkView.onDelListener() {
                @Override
                public void onDelete(DragWatermarkView view) {
                    clearCurrentWatermark();
                    if (!CoreService.getInstance().getAccountModule().isVip()) {
                        resetBlockSelection();
                        defaultBlock.setSelect(true);
                        editor.setLocked(false, true);
                    } else {
                        resetBlockSelection();
                        boolean hasWatermark = editor.getTimeline().isWatermarkAllowed();
                        if (hasWatermark) {
                            defaultBlock.setSelect(true);
                            editor.setLocked(false, false);
                        } else {
                            removeBlock.setSelect(true);
                            editor.onPrepared();
                        }
                    }
                    editor.setSelected2(10, false);
                }
            });
            minScale = watermarkView.getMinScale();
            watermarkView.setMirrorListener(new DragWatermarkView.onMirrorListener() {
                @Override
                public void onMirror(DragWatermarkView view, FlipType flip) {
                    try {
                        MediaObject media = currentInfo.getMediaObject();
                        media.setClearImageAnimation(true);
                        Scene scene = new Scene();
                        scene.replaceMediaObject(media);
                        CropMirrorActivity.startWithHidePlay(getContext(), scene, true, 614);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            watermarkView.setTouchListener(new DragWatermarkView.OnTouchListener() {
                @Override
                public void onTouchUp() {
                    // Each finished gesture saves the geometry, which also marks an existing
                    // watermark as modified.
                    saveWatermarkState(false);
                }

                @Override
                public void onRectChange() {

                }

                @Override
                public void onZoomChange() {

                }
            });
            // The overlay's id comes from the SubInfo; for images loaded here that is the media
            // object's hashCode.
            watermarkView.setId(collageInfo.getSubInfo().getId());
            if (editor.getContainer().indexOfChild(watermarkView) == -1) {
                editor.getContainer().addView(watermarkView);
            }
        }
    }

    /**
     * false is used when opening from the timeline: the timeline's watermark is copied into
     * currentInfo, cloned as the snapshot and removed from the player so only the overlay shows.
     * true is a user tap: it rebuilds currentInfo from sourceInfo when nothing is being edited. A
     * first tap shows the overlay; later taps with the bar visible open and close the alpha
     * dialog.
     */
    public void selectAddedWatermark(boolean state) {
        if (editor != null) {
            if (currentInfo == null && !state) {
                CollageInfo info = editor.getTimeline().getWatermarkInfo();
                if (info != null) {
                    editor.getEditorVideo().clearWatermarks();
                    currentInfo = new CollageInfo(info);
                    snapshotInfo = currentInfo.clone();
                }
            } else if (state && currentInfo == null && sourceInfo != null) {
                currentInfo = new CollageInfo(sourceInfo);
                showWatermarkView(currentInfo);
            }
            if (currentInfo != null) {
                if (addedBlock.getShowBar().getVisibility() == View.VISIBLE && state) {
                    refreshAlphaDialog();
                } else {
                    showAddedBlock();
                }
                if (!state) {
                    showWatermarkView(currentInfo);
                }
            }
            // Runs whenever editor is set, even when no watermark was found, so the added block
            // always ends up highlighted.
            showAddedBlock();
        }
    }

    public void onMediaInfo(MOInfo weatherBean) {

    }

    @Override
    public boolean onGetPosition(int currentPosition, boolean quickSeek) {
        return true;
    }

    /**
     * Confirmed exits apply; cancels restore the snapshot or just clear, depending on
     * needsRefresh. In every case the snapshot is dropped afterwards so the next session takes a
     * fresh one.
     */
    public final void finishEditing() {
        if (!needsRefresh) {
            if (confirmed) {
                applyWatermark();
            } else {
                clearCurrentWatermark();
            }
        } else {
            if (confirmed) {
                applyWatermark();
            } else {
                restoreWatermark();
            }
        }
        snapshotInfo = null;
        needsRefresh = true;
    }

    /**
     * Pending handler messages are dropped so a late result from loadWatermark is not handled
     * after destroy.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        editor.unregisterPositionListener(this);
        releaseHandler();
    }

    public void releaseHandler() {
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * true resets the working watermark, opacity and scale to their defaults and removes the
     * overlay; false re-reads the timeline through initData.
     */
    public final void onHiddenStateChanged(boolean state) {
        if (state) {
            currentInfo = null;
            lastDisf = 0.23f;
            alpha = 1;
            removeWatermarkView();
            addedBlock.setVisibility(View.INVISIBLE);
        } else {
            initData();
        }
    }

    /**
     * Snapshot only: the timeline watermark is removed. Current only: it is set. Both: it is
     * written only if modified. Neither: the timeline is untouched. onBackPressed then applies the
     * edit because confirmed is true.
     */
    public final void confirm() {
        confirmed = true;
        if (snapshotInfo != null && currentInfo == null) {
            editor.getTimeline().changeWatermark(null);
        } else if (snapshotInfo == null && currentInfo != null) {
            editor.getTimeline().changeWatermark(currentInfo);
        } else if (currentInfo != null) {
            if (modified)
                editor.getTimeline().changeWatermark(currentInfo);
        }
        onBackPressed();
    }

    /**
     * Confirms and closes as a side effect and always reports true.
     */
    @Override
    public boolean isEnabled() {
        confirm();
        return true;
    }

    /**
     * Runs on the heavy thread pool. A copy of the media gets the clip rect and is saved as a
     * thumbnail, while the original media is trimmed and placed. It writes currentInfo, sourceInfo
     * and modified from the worker thread and passes display to the handler.
     */
    public final void loadWatermark(MediaObject mediaObject, RectF clipF) {
        ThreadPoolUtils.executeHeavy(new Runnable() {
            @Override
            public void run() {

                MediaObject originMedia = mediaObject.copy();
                originMedia.setClipRect(clipF);
                Context context = WatermarkFragment.this.getContext();
                String thumbPath = context == null ? null : EditorUtils.saveWatermarkThumb(context, originMedia);
                // If the fragment stopped, any pending watermark is dropped instead of shown. If no
                // thumbnail was written, the current watermark is kept as it is.
                if (!WatermarkFragment.this.isRunning || TextUtils.isEmpty(thumbPath)) {
                    if (!WatermarkFragment.this.isRunning) {
                        currentInfo = null;
                    }
                    return;
                }
                float duration = EditorUtils.millisToSeconds(editor.getDuration());
                // The trim never exceeds the project length, e.g. a 10 s clip in a 6 s project is
                // trimmed to 0..6 s.
                mediaObject.setTrim(0, Math.min(mediaObject.getIntrinsicDuration(), duration));
                if (mediaObject.getMediaType() == MediaType.MEDIA_IMAGE_TYPE) {
                    mediaObject.setClearImageAnimation(true);
                }
                modified = true;
                mediaObject.setTimeRange(0, duration);
                // The SubInfo takes the media's start and end in milliseconds and uses its
                // hashCode as the id.
                currentInfo = new CollageInfo(mediaObject, thumbPath, new SubInfo(EditorUtils.secondsToMillis(mediaObject.getStartTime()), EditorUtils.secondsToMillis(mediaObject.getEndTime()), mediaObject.hashCode()));
                // If an overlay is already showing, its scale is reused and the rect set from it
                // in onActivityResult is kept; a new bottom-right rect is computed only when no
                // overlay exists.
                DragWatermarkView view = watermarkView;
                if (view == null) {
                    // 设置大小
                    BitmapFactory.Options opt = new BitmapFactory.Options();
                    opt.inJustDecodeBounds = true;
                    BitmapFactory.decodeFile(thumbPath, opt);
                    float screenRatio = 1.0f * editor.getContainer().getWidth() / editor.getContainer().getHeight();
                    // place the watermark near the bottom-right corner
                    if (editor.getContainer().getWidth() < editor.getContainer().getHeight()) {
                        float width = lastDisf;
                        float height = lastDisf * screenRatio / (opt.outWidth * 1.0f / opt.outHeight);
                        float left = 1 - width / 2 - 0.02f;
                        float top = 1 - height / 2 - 0.02f * screenRatio;
                        // A zero-size rect at the centre, inset by negative half extents, grows to
                        // the full width and height around that centre.
                        RectF newRect = new RectF( left, top, left, top);
                        newRect.inset(-width / 2, -height / 2);
                        mediaObject.setShowRect(newRect);
                        // Converts the fraction into a scale of the image's pixels, e.g. 0.23 *
                        // 1080 / 400 ≈ 0.62.
                        currentInfo.setDisf(lastDisf * editor.getContainer().getWidth() * 1.0f / opt.outWidth);
                    } else {
                        // Landscape: the height fraction is lastDisf and the width is derived from
                        // the image aspect and the container size; the margins and centring match
                        // the portrait case.
                        float width = lastDisf * editor.getContainer().getHeight() * (opt.outWidth * 1.0f / opt.outHeight) / editor.getContainer().getWidth();
                        float height = lastDisf;
                        float left = 1 - width / 2 - 0.02f;
                        float top = 1 - height / 2 - 0.02f * screenRatio;
                        RectF newRect = new RectF( left, top, left, top);
                        newRect.inset(-width / 2, -height / 2);
                        mediaObject.setShowRect(newRect);
                        currentInfo.setDisf(lastDisf * editor.getContainer().getHeight() * 1.0f / opt.outHeight);
                    }
                } else {
                    currentInfo.setDisf(view.getDisf());
                }
                sourceInfo = new CollageInfo(currentInfo);
                // Checked again because the fragment may have stopped while the thumbnail was
                // written; a stopped fragment drops the result.
                if (WatermarkFragment.this.isRunning) {
                    handler.sendEmptyMessage(122);
                } else {
                    currentInfo = null;
                }
            }
        });
    }


    /**
     * 614 returns from the crop/mirror screen and 600 from the album; both can end by leaving the
     * fragment through onBackPressed.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 614) {
            mRoot.setVisibility(View.VISIBLE);
            if (resultCode == Activity.RESULT_OK && data != null) {
                Scene scene = data.getParcelableExtra("intent_extra_scene");
                if (scene != null) {
                    MediaObject media = scene.firstMediaObject();
                    // The new media takes the current opacity, and when an overlay is showing also
                    // its rect and scale, so a replaced image keeps its place.
                    media.setAlpha(alpha);
                    if (currentInfo != null) {
                        currentInfo.getMediaObject();
                        if (watermarkView != null) {
                            RectF rect = watermarkView.getSrcRectF();
                            media.setShowRect(rect);
                            float disf = watermarkView.getDisf();
                            currentInfo.setDisf(disf);
                        }
                        media.setAlpha(alpha);
                    }
                    // The clip rect is used only when the extra is a RectF; otherwise the
                    // thumbnail is made without a clip.
                    Parcelable clipRect = data.getParcelableExtra("extra_ext_clip_rect");
                    if (clipRect instanceof RectF) {
                        loadWatermark(media, (RectF) clipRect);
                    } else {
                        loadWatermark(media, null);
                    }
                }
            } else if (currentInfo == null) {
                onBackPressed();
            }
        } else if (requestCode == 600) {
            // 处理结果
            if (resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    ArrayList<String> paths = data.getStringArrayListExtra("album_result");
                    // Only the first picked path is used, as an image sent on to cropping under
                    // 614. The return skips the exit below, which handles cancel, empty results
                    // and failures.
                    if (paths != null && paths.size() > 0) {
                        try {
                            MediaObject media = new MediaObject(paths.get(0), MediaType.MEDIA_IMAGE_TYPE);
                            media.setClearImageAnimation(true);
                            Scene scene = new Scene();
                            scene.replaceMediaObject(media);
                            CropMirrorActivity.startWithHidePlay(getContext(), scene, true, 614);
                            return;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
            onBackPressed();
        }
    }
}
