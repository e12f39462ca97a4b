/*
 * Lets the user pick an image or video, crop it, and place it over the editor's preview as a
 * watermark whose position, size, rotation, opacity and flip are set through a draggable overlay,
 * three sliders and alignment buttons. On opening, an existing watermark is copied out of the
 * editor's parameter data and shown; otherwise the media picker runs (request 600), its result
 * goes to the crop screen (request 614), and that result becomes a CollageInfo on a worker thread,
 * which is shown on the main thread through the handler. Finished gestures, slider releases,
 * alignments and nudges call applyChanges, which copies the DragView's state into the
 * CollageInfo's MediaObject and stores it as the editor's watermark. Leaving drops the overlay,
 * adds the stored watermark back to CollageHelper and closes the fragment. The fields size, angle
 * and alpha are shared by the sliders, the DragView and the MediaObject, and these methods keep
 * them in step.
 */
package com.pelvovik.fragment.edit;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cylerix.common.base.ui.BaseFragment;
import com.pelvovik.R;
import com.pelvovik.activity.CropMirrorActivity;
import com.pelvovik.media.SelectMediaActivity;
import com.pelvovik.model.CollageInfo;
import com.pelvovik.model.SubInfo;
import com.pelvovik.ui.DragView;
import com.pelvovik.ui.ExtSeekBar2;
import com.alvaza.VirtualVideo;
import com.alvaza.base.lib.utils.ThreadPoolUtils;
import com.alvaza.exception.InvalidArgumentException;
import com.alvaza.models.FlipType;
import com.alvaza.models.MediaObject;
import com.alvaza.models.MediaType;
import com.alvaza.models.Scene;

import app.common.base.mvp.presenter.BasePresenter;
import app.editor.helper.CollageHelper;
import app.editor.listener.BackPressHandler;
import app.editor.listener.EditActivityCallback;
import app.editor.utils.TimeUtils;

import java.util.ArrayList;

/**
 * 添加水印
 */
public class WatermarkAddFragment extends BaseFragment<BasePresenter> implements BackPressHandler {

    /**
     * Preview container supplied by the editor in onCreateView; the DragView is added to it and
     * its width and height are passed to the DragView.
     */
    public FrameLayout containerLayout;
    /**
     * Null before any media is shown, after a delete and after applyChanges(true); the button
     * handlers return early while it is null, and applyChanges clears the stored watermark.
     */
    public DragView dragView;
    /**
     * Either a copy of the editor's stored watermark or one built by importMedia; set back to null
     * when an import ends after the fragment stopped running.
     */
    public CollageInfo collageInfo;
    /**
     * The size slider shows (size - minScale) / scaleRange * 100, so with these defaults 0.9 gives
     * 0.6 / 2.7 * 100 = 22. scaleRange is computed once here, so when showCollage takes minScale
     * from the DragView the span stays 2.7.
     */
    public float size = 0.2f, minScale = 0.3f, maxScale = 3f, scaleRange = maxScale - minScale;
    /**
     * Degrees; the angle slider maps 0..360 onto progress 0..100, so 90 degrees is progress 25.
     */
    public int angle = 0;
    public float alpha = 1f;
    /**
     * Cleared when an existing watermark is loaded, so only a freshly picked one gets the default
     * size and centred position in showCollage.
     */
    public boolean firstLoad = true;

    public static WatermarkAddFragment newInstance() {
        WatermarkAddFragment fragment = new WatermarkAddFragment();
        return fragment;
    }

    /**
     * Set in onAttach by casting the host activity, which throws ClassCastException if the host
     * does not implement EditActivityCallback.
     */
    public EditActivityCallback editor;

    /**
     * Always consumes the back press, because onBackPressed saves the watermark and closes the
     * fragment itself.
     */
    @Override
    public boolean handleBackPress() {
        onBackPressed();
        return true;
    }

    public RadioButton alignRadio;
    public RadioButton positionRadio;
    public LinearLayout baseLayout;
    public ExtSeekBar2 sizeSeekBar, angleSeekBar, alphaSeekBar;
    public RelativeLayout positionLayout;
    public View maskView;

    public void initCollage() {
        if (editor == null) {
            return;
        }
        // An existing watermark is taken out of CollageHelper and the preview refreshed while it
        // is edited here; onBackPressed adds the result back. Editing works on a copy carrying the
        // same media and thumbnail.
        CollageInfo oldCollageInfo = editor.getParamData().getWatermark();
        if (oldCollageInfo != null) {
            CollageHelper.remove(oldCollageInfo);
            editor.getEditor().refresh();
            collageInfo = new CollageInfo(oldCollageInfo);
            collageInfo.setMedia(oldCollageInfo.getMediaObject(), oldCollageInfo.getThumbPath());
        }
        if (collageInfo != null) {
            firstLoad = false;
            showCollage(collageInfo);
        } else {
            // With nothing to edit, the fragment stays hidden until the picker and crop screen
            // return; onActivityResult makes it visible again.
            mRoot.setVisibility(View.INVISIBLE);
            SelectMediaActivity.launch(getContext(), 2, false, 600);
        }
    }

    /**
     * Loads alpha, size and angle from the watermark, then either builds the overlay or swaps the
     * image of the existing one, and syncs the sliders.
     */
    public final void showCollage(final CollageInfo collageInfo) {
        maskView.setVisibility(View.GONE);
        MediaObject mediaObject = collageInfo.getMediaObject();
        final int[] containerSize = new int[]{containerLayout.getWidth(), containerLayout.getHeight()};
        final RectF showRectF = mediaObject.getShowRectF();
        alpha = mediaObject.getAlpha();
        size = collageInfo.getDisf();
        angle = mediaObject.getShowAngle();
        // Math.abs is needed because the stored angle can be negative: -90 gives (int)(-25.0) =
        // -25, shown as 25.
        angleSeekBar.post(new Runnable() {
            @Override
            public void run() {
                angleSeekBar.setProgress(Math.abs((int) (angle / 360f * 100)));
            }
        });
        alphaSeekBar.post(new Runnable() {
            @Override
            public void run() {
                alphaSeekBar.setProgress((int) (alpha * 100));
            }
        });
        RectF rectF = showRectF;
        // A missing or empty rectangle falls back to the top-left quarter, centring a new overlay
        // at (0.25, 0.25).
        if (rectF == null || rectF.isEmpty()) {
            rectF = new RectF(0, 0, 0.5f, 0.5f);
        }
        // An existing overlay, as after a replace, only gets the new image and flip; its position,
        // size and angle stay.
        if (dragView != null) {
            dragView.setFlipType(mediaObject.getFlipType());
            dragView.setImageStyle(collageInfo.getThumbPath(), true);
        } else {
            // The angle is passed negated, matching applyChanges, which stores the negated rotate
            // angle back into the MediaObject.
            dragView = new DragView(containerLayout.getContext(), -mediaObject.getShowAngle(), collageInfo.getDisf(), containerSize, new PointF(rectF.centerX(), rectF.centerY()), collageInfo.getThumbPath(), mediaObject.getFlipType());
            dragView.setControl(true);
            dragView.setAlpha(alpha);
            dragView.setDelListener(new DragView.onDelListener() {
                @Override
                public void onDelete(DragView dragView) {
                    containerLayout.removeView(WatermarkAddFragment.this.dragView);
                    WatermarkAddFragment.this.dragView.recycle();
                    WatermarkAddFragment.this.dragView = null;
                    applyChanges(false);
                    maskView.setVisibility(View.VISIBLE);
                }
            });
            // From here the slider mapping uses the overlay's minimum scale.
            minScale = dragView.getMinScale();
            dragView.setMirrorListener(new DragView.onMirrorListener() {
                @Override
                public void onMirror(DragView dragView, FlipType flipType) {
                    applyChanges(false);
                }
            });
            // Only a finished touch is saved; zoom and rectangle changes during the gesture are
            // not.
            dragView.setTouchListener(new DragView.OnTouchListener() {
                @Override
                public void onTouchUp() {
                    applyChanges(false);
                }

                @Override
                public void onZoomChange() {
                }

                @Override
                public void onRectChange() {
                }
            });
            dragView.setId(collageInfo.getSubInfo().getId());
            containerLayout.addView(dragView);
            // A freshly picked watermark starts at size 0.9, centred at (0.5, 0.5), with the size
            // slider set to about 22 to match.
            if (firstLoad) {
                firstLoad = false;
                size = 0.9f;
                sizeSeekBar.setProgress((int) ((size - minScale) / scaleRange * 100));
                dragView.setSize(size);

                PointF pointF = new PointF();
                pointF.set(0.5f, 0.5f);
                dragView.update(pointF);
            }
        }

        // Runs after the branches above, so the size slider shows the final size, including the
        // first-load default.
        sizeSeekBar.post(new Runnable() {
            @Override
            public void run() {
                sizeSeekBar.setProgress((int) ((size - minScale) / scaleRange * 100));
            }
        });
    }

    private RadioGroup.OnCheckedChangeListener mOnCheckedChangeListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            onMenuChecked(checkedId);
        }
    };

    /**
     * Looks up the controls, wires the position and nudge buttons, and binds each slider to its
     * field; each listener updates its field on every change, but the overlay only on user drags.
     */
    public final void initView() {
        alignRadio = (RadioButton) $(R.id.rb_align);
        positionRadio = (RadioButton) $(R.id.rb_position);
        baseLayout = (LinearLayout) $(R.id.ll_base);
        sizeSeekBar = (ExtSeekBar2) $(R.id.sb_size);
        angleSeekBar = (ExtSeekBar2) $(R.id.sb_angle);
        alphaSeekBar = (ExtSeekBar2) $(R.id.sb_alpha);
        positionLayout = (RelativeLayout) $(R.id.ll_position);
        maskView = $(R.id.mask);

        $(R.id.btn_left_top).setOnClickListener(positionClickListener);
        $(R.id.btn_right_top).setOnClickListener(positionClickListener);
        $(R.id.btn_left_bottom).setOnClickListener(positionClickListener);
        $(R.id.btn_left_center).setOnClickListener(positionClickListener);
        $(R.id.btn_right_center).setOnClickListener(positionClickListener);
        $(R.id.btn_right_bottom).setOnClickListener(positionClickListener);
        $(R.id.btn_center_top).setOnClickListener(positionClickListener);
        $(R.id.btn_center_bottom).setOnClickListener(positionClickListener);
        $(R.id.btn_center).setOnClickListener(positionClickListener);

        $(R.id.btn_move_top).setOnClickListener(moveClickListener);
        $(R.id.btn_move_bottom).setOnClickListener(moveClickListener);
        $(R.id.btn_move_left).setOnClickListener(moveClickListener);
        $(R.id.btn_move_right).setOnClickListener(moveClickListener);

        // The labels tv_aligned and tv_nudge are hidden in this screen.
        $(R.id.tv_aligned).setVisibility(View.GONE);
        $(R.id.tv_nudge).setVisibility(View.GONE);

        sizeSeekBar.setHidePrompt();
        // Starts from the field defaults; showCollage resets the sliders once a watermark is
        // loaded.
        sizeSeekBar.setProgress((int) ((size - minScale) / scaleRange * 100));
        sizeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {
                // Inverse of the progress mapping: with max 100 and the defaults, progress 22
                // gives 0.22 * 2.7 + 0.3 = 0.894. Programmatic setProgress calls also land here,
                // updating size without resizing the overlay.
                size = progress / (seekBar.getMax() + 0.0f) * scaleRange + minScale;
                if (fromUser && dragView != null) {
                    dragView.setSize(size);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Saved once when the finger lifts, not on every step.
                applyChanges(false);
            }
        });

        angleSeekBar.setHidePrompt();
        angleSeekBar.setProgress((int) (angle / 360f * 100));
        angleSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {
                // Progress 25 of 100 gives 90 degrees; the cast truncates to whole degrees.
                angle = (int) (progress / (seekBar.getMax() + 0.0f) * 360);
                if (fromUser) {
                    if (dragView != null) {
                        dragView.setAngle(angle);
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                applyChanges(false);
            }
        });

        alphaSeekBar.setHidePrompt();
        alphaSeekBar.setProgress((int) (alpha * 100));
        alphaSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {
                // Progress 50 of 100 gives opacity 0.5.
                alpha = progress / (seekBar.getMax() + 0.0f);
                if (fromUser) {
                    if (dragView != null) {
                        dragView.setAlpha(alpha);
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                applyChanges(false);
            }
        });

        RadioGroup rgMenu = (RadioGroup) $(R.id.rg_menu);
        rgMenu.setOnCheckedChangeListener(mOnCheckedChangeListener);
    }

    public View.OnClickListener positionClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            alignToPosition(v);
        }
    };

    public View.OnClickListener moveClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            moveDragView(v);
        }
    };

    /**
     * Moves the overlay's centre so an edge touches the container's edge, treating the container
     * as 0 to 1 on each axis; unmatched axes go to 0.5.
     */
    public final void alignToPosition(View v) {
        if (dragView == null || dragView.getShowRectF().isEmpty()) {
            return;
        }
        RectF rectF = dragView.getShowRectF();
        PointF pointF = new PointF();
        if (v.getId() == R.id.btn_left_top) {
            // centerX - left is half the width, so the left edge lands on 0: a rectangle spanning
            // 0.3 to 0.5 gets centre 0.1 and spans 0 to 0.2.
            pointF.set(rectF.centerX() - rectF.left, rectF.centerY() - rectF.top);
        } else if (v.getId() == R.id.btn_right_top) {
            // centerX + 1 - right equals 1 minus half the width, so the same 0.3 to 0.5 rectangle
            // gets centre 0.9 and spans 0.8 to 1.
            pointF.set(rectF.centerX() + 1 - rectF.right, rectF.centerY() - rectF.top);
        } else if (v.getId() == R.id.btn_left_center) {
            pointF.set(rectF.centerX() - rectF.left, 0.5f);
        } else if (v.getId() == R.id.btn_right_center) {
            pointF.set(rectF.centerX() + 1 - rectF.right, 0.5f);
        } else if (v.getId() == R.id.btn_left_bottom) {
            pointF.set(rectF.centerX() - rectF.left, rectF.centerY() + 1 - rectF.bottom);
        } else if (v.getId() == R.id.btn_right_bottom) {
            pointF.set(rectF.centerX() + 1 - rectF.right, rectF.centerY() + 1 - rectF.bottom);
        } else if (v.getId() == R.id.btn_center_top) {
            pointF.set(0.5f, rectF.centerY() - rectF.top);
        } else if (v.getId() == R.id.btn_center_bottom) {
            pointF.set(0.5f, rectF.centerY() + 1 - rectF.bottom);
        } else if (v.getId() == R.id.btn_center) {
            pointF.set(0.5f, 0.5f);
        }
        dragView.update(pointF);
        applyChanges(false);
    }

    /**
     * Each press nudges the centre by 0.01, a hundredth of the container, and saves at once.
     */
    public final void moveDragView(View v) {
        if (dragView == null || dragView.getShowRectF().isEmpty()) {
            return;
        }
        RectF rectF = dragView.getShowRectF();
        PointF pointF = new PointF();
        if (v.getId() == R.id.btn_move_top) {
            pointF.set(rectF.centerX(), rectF.centerY() - 0.01f);
        } else if (v.getId() == R.id.btn_move_bottom) {
            pointF.set(rectF.centerX(), rectF.centerY() + 0.01f);
        } else if (v.getId() == R.id.btn_move_left) {
            pointF.set(rectF.centerX() - 0.01f, rectF.centerY());
        } else if (v.getId() == R.id.btn_move_right) {
            pointF.set(rectF.centerX() + 0.01f, rectF.centerY());
        }
        dragView.update(pointF);
        applyChanges(false);
    }

    /**
     * Switches between the slider panel and the position panel. Replace checks the align tab again
     * and reopens the picker with request 600; the new media then reaches importMedia, which keeps
     * the current CollageInfo and swaps its media.
     */
    public final void onMenuChecked(int id) {
        if (id == R.id.rb_replace) {
            alignRadio.setChecked(true);
            positionLayout.setVisibility(View.GONE);
            baseLayout.setVisibility(View.VISIBLE);
            SelectMediaActivity.launch(getContext(), 2, true, 600);
        } else if (id == R.id.rb_align) {
            alignRadio.setChecked(true);
            positionLayout.setVisibility(View.GONE);
            baseLayout.setVisibility(View.VISIBLE);
        } else if (id == R.id.rb_position) {
            positionRadio.setChecked(true);
            positionLayout.setVisibility(View.VISIBLE);
            baseLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Copies the overlay's rectangle, opacity, negated angle, flip and scale into the watermark
     * and stores it in the editor's parameter data; with no overlay the stored watermark is
     * cleared.
     */
    public final void applyChanges(boolean forceLayer) {
        if (dragView != null) {
            int showAngle = dragView.getRotateAngle();
            if (collageInfo != null) {
                MediaObject mediaObject = collageInfo.getMediaObject();
                mediaObject.setShowRectF(dragView.getSrcRectF());
                mediaObject.setAlpha(alpha);
                mediaObject.setShowAngle(-showAngle);
                mediaObject.setFlipType(dragView.getFlipType());
                collageInfo.setDisf(dragView.getDisf());
            }
            // Used when leaving: the overlay is removed and recycled after its state has been
            // copied above.
            if (forceLayer) {
                containerLayout.removeView(dragView);
                dragView.recycle();
                dragView = null;
            }
            // Without a CollageInfo the size and angle fields and sliders return to their start
            // values.
            if (collageInfo == null) {
                size = 0.2f;
                angle = 0;
                sizeSeekBar.setProgress(0);
                angleSeekBar.setProgress(0);
            } else {
                // Reading back from the MediaObject keeps the sliders in line with what was
                // stored; the angle is stored negated, hence Math.abs.
                MediaObject mediaObject = collageInfo.getMediaObject();
                size = collageInfo.getDisf();
                angle = mediaObject.getShowAngle();
                sizeSeekBar.setProgress((int) ((size - minScale) / scaleRange * 100));
                angleSeekBar.setProgress(Math.abs((int) (angle / 360f * 100)));
            }

            editor.getParamData().setWatermark(collageInfo);
        } else {
            editor.getParamData().setWatermark(null);
        }

        // The editor is notified after every apply, whether the watermark was set or cleared.
        editor.onEditChanged(67, true);
    }

    /**
     * Off the main thread, builds the thumbnail and prepares the media's display rectangle and
     * time ranges, then creates or updates collageInfo and asks the handler to show it.
     */
    public final void importMedia(final MediaObject mediaObject) {
        ThreadPoolUtils.executeEx(new Runnable() {
            @Override
            public void run() {
                String thumbPath = null;
                if (getContext() != null) {
                    thumbPath = TimeUtils.createThumbnail(getContext(), mediaObject); // 获取缩略图
                }
                // An empty thumbnail leaves collageInfo as it was; a stopped fragment also drops
                // it.
                if (!isRunning || TextUtils.isEmpty(thumbPath)) {
                    if (!isRunning) {
                        collageInfo = null;
                    }
                    return;
                }
                RectF showRectF = new RectF(0, 0, 0.5f, 0.5f);
                // Keeps the media's aspect ratio for a width of 0.5: a 1920x1080 video gives
                // bottom 0.5 / 1.778 = 0.28125. The + 0f forces float division.
                showRectF.bottom = showRectF.width() / (mediaObject.getWidth() / (mediaObject.getHeight() + 0f));
                mediaObject.setShowRectF(showRectF);
                float duration = TimeUtils.ms2s(editor.getDuration());
                // The clip is cut to the shorter of its own length and the project length.
                mediaObject.setTimeRange(0, Math.min(mediaObject.getIntrinsicDuration(), duration)); // 设置剪切时间
                if (mediaObject.getMediaType() == MediaType.MEDIA_IMAGE_TYPE) {
                    mediaObject.setClearImageDefaultAnimation(true); // 去掉默认动画
                }
                // The watermark runs on the timeline from the current play position to the end of
                // the project.
                mediaObject.setTimelineRange(TimeUtils.ms2s(editor.getCurrentPosition(false)), duration);
                // A first import creates the CollageInfo with a SubInfo whose id is the media's
                // hash code; later imports (replace) only swap its media and thumbnail.
                if (collageInfo == null) {
                    collageInfo = new CollageInfo(mediaObject, thumbPath, new SubInfo(TimeUtils.s2ms(mediaObject.getTimelineFrom()), TimeUtils.s2ms(mediaObject.getTimelineTo()), mediaObject.hashCode()));
                } else {
                    collageInfo.setMedia(mediaObject, thumbPath);
                }
                if (isRunning) {
                    // The overlay must be built on the main thread, so the result goes through the
                    // handler.
                    handler.sendEmptyMessage(122);
                } else {
                    collageInfo = null;
                }
            }
        });
    }

    /**
     * Runs on the thread that created the fragment; message 122 shows the imported watermark.
     */
    public Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(@NonNull Message msg) {
            if (msg.what == 122) {
                if (collageInfo != null) {
                    showCollage(collageInfo);
                }
            }
            return false;
        }
    });

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops a pending show message so showCollage does not run after the fragment is
        // destroyed.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result of the crop screen: the first media of the returned scene becomes the watermark.
        if (requestCode == 614) {
            mRoot.setVisibility(View.VISIBLE);
            if (resultCode == Activity.RESULT_OK && data != null) {
                Scene scene = (Scene) data.getParcelableExtra("intent_extra_scene");
                if (scene != null) {
                    MediaObject mediaObject = (MediaObject) scene.getAllMedia().get(0);
                    // The new media inherits the current opacity and angle, and an existing
                    // CollageInfo keeps the current size.
                    mediaObject.setAlpha(alpha);
                    mediaObject.setShowAngle(angle);
                    if (collageInfo != null) {
                        collageInfo.setDisf(size);
                    }
                    importMedia(mediaObject);
                }
            } else {
                // A cancelled crop closes the fragment only when no watermark exists yet.
                if (collageInfo == null) {
                    onBackPressed();
                }
            }
        } else {
            // Result of the picker: the first chosen path is wrapped in a new scene and sent to
            // the crop screen with request 614.
            if (requestCode == 600) {
                boolean close = true;
                if (resultCode == Activity.RESULT_OK && data != null) {
                    ArrayList<String> list = data.getStringArrayListExtra("album_result");
                    if (list != null && list.size() > 0) {
                        try {
                            MediaObject mediaObject = new MediaObject(list.get(0));
                            mediaObject.setClearImageDefaultAnimation(true);
                            Scene scene = VirtualVideo.createScene();
                            scene.addMedia(mediaObject);
                            CropMirrorActivity.launch(getContext(), scene, true, 614);
                            close = false;
                        } catch (InvalidArgumentException e) {
                            e.printStackTrace();
                        }
                    }
                }
                // Cancellation, an empty result or a path MediaObject rejects closes the fragment,
                // also when the pick came from the replace tab.
                if (close) {
                    onBackPressed();
                }
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        editor = (EditActivityCallback) context;
    }

    @Override
    public int onBackPressed() {
        if (editor == null) {
            return -1;
        }
        // Saves the overlay's state and removes it before the watermark is read back.
        applyChanges(true);
        // Null when the overlay was deleted, in which case nothing is re-added to CollageHelper.
        collageInfo = editor.getParamData().getWatermark();
        if (collageInfo != null) {
            // Fits the watermark's time range within 0 and the project length before it goes back
            // to CollageHelper.
            collageInfo.fixMediaLine(0, TimeUtils.ms2s(editor.getDuration()));
            CollageHelper.add(collageInfo);
        }
        editor.closeFragment(false, false);
        maskView.setVisibility(View.VISIBLE);
        return -1;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // editor is set in onAttach, before this runs; containerLayout must be set before initView
        // and initCollage, which use it.
        mRoot = inflater.inflate(R.layout.fragment_edit_add_watermark, container, false);
        $(R.id.btnSure).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        ((TextView) $(R.id.tvTitle)).setText(R.string.edit_menu_watermark);

        containerLayout = editor.getContainer();
        initView();
        initCollage();
        return mRoot;
    }
}
