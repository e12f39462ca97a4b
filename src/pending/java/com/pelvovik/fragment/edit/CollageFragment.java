/*
 * Lets the user pick a video or photo, from an embedded gallery or an external picker, and lays it
 * over the edit preview as a draggable picture-in-picture item. A pick goes through importMedia to
 * placeMedia, which on a pool thread builds a thumbnail, sizes and randomly places the item, fits
 * its time range and fills mCollageInfo. It then posts message 120 so the handler builds the
 * DragMediaView. The pending flag is set in importMedia and cleared by the handler or by a failed
 * load, so picks made while one is loading are dropped, not queued. Dragging writes position,
 * angle and flip back into mMediaObject and refreshes the editor. Confirming records an undo step
 * and passes the collage to the activity's parameter handler.
 */
package com.pelvovik.fragment.edit;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentTransaction;

import com.cylerix.common.base.ui.BaseFragment;
import com.pelvovik.R;
import com.pelvovik.activity.SelectMediaActivity2;
import com.pelvovik.fragment.GalleryFragment;
import com.pelvovik.model.CollageInfo;
import com.pelvovik.model.ImageItem;
import com.pelvovik.ui.DragBorderLineView;
import com.pelvovik.ui.DragMediaView;
import com.pelvovik.ui.ScrollLayout;
import com.alvaza.base.lib.utils.CoreUtils;
import com.alvaza.base.lib.utils.ThreadPoolUtils;
import com.alvaza.exception.InvalidArgumentException;
import com.alvaza.models.FlipType;
import com.alvaza.models.MediaObject;
import com.alvaza.models.MediaType;

import app.edit.listener.EditActivityCallback;
import app.edit.manager.CollageManager;
import app.edit.utils.TimeUtils;

/**
 * 画中画
 */
public class CollageFragment extends BaseFragment {
    public EditActivityCallback mActivity;
    public DragMediaView mDragMediaView;
    public RadioGroup mRgMenu;
    public DragBorderLineView mDragBorderLineView;
    public GalleryFragment galleryFragment;
    public ScrollLayout scrollLayout;
    public MediaObject mMediaObject;
    public CollageInfo mCollageInfo;
    /**
     * True from the moment importMedia starts a load until the handler has added the drag view or
     * placeMedia gives up; importMedia ignores new media while it is set.
     */
    public boolean pending = false;
    /**
     * Built without an explicit Looper, so it runs on the thread that constructs the fragment;
     * this moves view creation off the pool thread used by placeMedia.
     */
    public Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(@NonNull Message msg) {
            switch (msg.what) {
                // Posted by placeMedia only after mMediaObject and mCollageInfo are filled, so
                // addDragView finds both set; clearing pending here reopens importMedia.
                case 120:
                    addDragView();
                    pending = false;
                    break;
            }
            return false;
        }
    });

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mActivity = (EditActivityCallback) context;
    }

    @Override
    public int onBackPressed() {
        // Leaving this screen, by back or by the sure button, always commits the current collage,
        // if any, rather than discarding it.
        confirmCollage();
        return -1;
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRoot = inflater.inflate(R.layout.fragment_edit_collage, container, false);
        $(R.id.btnSure).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        $(R.id.tvTitle).setVisibility(View.GONE);
        initView();
        initGallery(container);
        return mRoot;
    }

    public final void initGallery(ViewGroup container) {
        //相册默认高度(300dp)占父容器高度的比例
        int previewHeight = CoreUtils.dip2px(getContext(), 300);

        Rect tr = new Rect();
        container.getGlobalVisibleRect(tr);
        Rect pr = new Rect();
        ((ViewGroup) container.getParent()).getGlobalVisibleRect(pr);
        // Fraction of the parent's visible height the gallery takes by default; for example 900 px
        // of preview over a 1800 px parent gives 0.5.
        float defaultHeight = previewHeight / (pr.height() + 0f);
        scrollLayout.setDefaultHeight(defaultHeight);

        // Reuses an existing gallery fragment so a recreated view does not build a second one; the
        // listeners below are set again each time.
        if (galleryFragment == null) {
            galleryFragment = GalleryFragment.newInstance();
        }
        galleryFragment.setSingleMode(true);
        galleryFragment.setOnExpandListener(new GalleryFragment.OnExpandListener() {
            @Override
            public void onExpand() {
                // The gallery's expand button toggles the scroll layout between its default height
                // and filling the parent.
                scrollLayout.setEnableFullParent(!scrollLayout.isFullParent());
            }
        });

        galleryFragment.setOnGalleryListener(new GalleryFragment.OnGalleryListener() {
            @Override
            public void onVideo(ImageItem item) {
                // A null item opens the external picker, with true selecting video mode; the
                // result comes back in onActivityResult with request code 609.
                if (item == null) {
                    SelectMediaActivity2.startSelect(getContext(), true, 609);
                } else {
                    scrollLayout.setEnableFullParent(false);
                    // Picking the path already shown skips the import, so the current item is not
                    // rebuilt.
                    if (mCollageInfo == null || !item.image.getDataPath()
                            .equals(mCollageInfo.getMediaObject().getMediaPath())) {
                        importMedia(item.image.getDataPath());
                    }
                }
            }

            @Override
            public void onSwitch(boolean selectFFmpeg) {
                mRgMenu.check(selectFFmpeg ? R.id.rb_video : R.id.rb_photo);
            }

            @Override
            public void onPhoto(ImageItem item) {
                if (item == null) {
                    SelectMediaActivity2.startSelect(getContext(), false, 609);
                } else {
                    String file = item.image.getDataPath();
                    try {
                        // Photos go through initPhotoMedia first, and its resulting path is what
                        // gets compared and imported; a failure there is only logged and nothing
                        // is imported.
                        MediaObject mediaObject = TimeUtils.initPhotoMedia(new MediaObject(file));
                        scrollLayout.setEnableFullParent(false);
                        if (mCollageInfo == null || !mediaObject.getMediaPath().equals(mCollageInfo
                                .getMediaObject()
                                .getMediaPath())) {
                            importMedia(mediaObject.getMediaPath());
                        }
                    } catch (InvalidArgumentException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        transaction.replace(R.id.fragmentParent, galleryFragment);
        transaction.commit();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Whenever the fragment is shown again, the gallery starts collapsed.
        if (!hidden) {
            scrollLayout.setEnableFullParent(false);
        }
    }

    public final void addDragView() {
        // Needs both the media and its collage record; either is null until placeMedia has
        // finished.
        if (mMediaObject == null || mCollageInfo == null) {
            return;
        }
        // Only one drag view exists at a time, so a previous one is taken off the container and
        // recycled first.
        if (mDragMediaView != null) {
            mActivity.getContainer().removeView(mDragMediaView);
            mDragMediaView.recycle();
            mDragMediaView = null;
        }
        int[] containSize = new int[2];
        containSize[0] = mActivity.getContainer().getWidth();
        containSize[1] = mActivity.getContainer().getHeight();
        RectF rectF = mMediaObject.getShowRectF();
        // The show rect is stored in 0..1 fractions of the container; with a 1080 x 1920
        // container, left 0.1 and top 0.25 become pixels 108 and 480.
        Rect rect = new Rect((int) (rectF.left * containSize[0]),
                (int) (rectF.top * containSize[1]),
                (int) (rectF.right * containSize[0]),
                (int) (rectF.bottom * containSize[1]));

        // The stored angle is negated on the way in, matching the negation applied when
        // onRectChange writes it back.
        mDragMediaView = new DragMediaView(mActivity.getContainer().getContext(),
                -mMediaObject.getShowAngle(), containSize,
                rect,
                FlipType.FLIP_TYPE_NONE);
        mDragMediaView.setControl(true);
        mDragMediaView.setDelListener(new DragMediaView.onDelListener() {
            @Override
            public void onDelete(DragMediaView dragMediaView) {
                deleteDragView(dragMediaView);
            }
        });
        mDragMediaView.setTouchListener(new DragMediaView.OnTouchListener() {
            // lastX, lastY and lastTime keep the point and time of the last vibration, so the snap
            // feedback fires once per approach to a centre line.
            public final int snapDistance = CoreUtils.dpToPixel(10);
            public int lastX = 0;
            public int lastY;
            public long lastTime = 0;

            @Override
            public void onRectChange() {
                RectF mSrcRectF = mDragMediaView
                        .getSrcRectF();

                if (mDragBorderLineView != null) {
                    int cWidth = mActivity.getContainer().getWidth();
                    Point point = mDragMediaView.getCenter();
                    // With a 1080 px wide container and snapDistance of 30 px, a centre x from 511
                    // to 569 counts as on the vertical middle and shows the guide.
                    boolean isDrawHor = Math.abs(point.x - cWidth / 2) < snapDistance;
                    mDragBorderLineView.drawHorLine(isDrawHor);

                    int cHeight = mActivity.getContainer().getHeight();
                    boolean isDrawVer = Math.abs(point.y - cHeight / 2) < snapDistance;
                    mDragBorderLineView.drawVerLine(isDrawVer);
                    //靠近中线时震动提示
                    if ((isDrawHor || isDrawVer) && System
                            .currentTimeMillis() - lastTime > 1000) {
                        // Besides the one-second gap, the centre must also have moved more than
                        // snapDistance from where it last vibrated, so resting on the line stays
                        // silent.
                        if (Math.abs(lastX - point.x) > snapDistance || Math.abs(lastY - point.y) > snapDistance) {
                            lastTime = System.currentTimeMillis();
                            lastX = point.x;
                            lastY = point.y;
                            vibrate();
                        }
                    }
                }
                // Writes the view's geometry back into the media, then pauses playback and
                // refreshes the editor and the media so the preview shows the new placement.
                mMediaObject.setShowAngle(-mDragMediaView.getRotateAngle());
                mMediaObject.setShowRectF(mSrcRectF);
                mMediaObject.setFlipType(mDragMediaView.getFlipType());
                mActivity.onVideoPause();
                mActivity.getEditor().refresh();
                mMediaObject.refresh();
            }

            @Override
            public void onTouchUp() {
                if (mDragBorderLineView != null) {
                    mDragBorderLineView.drawHorLine(false);
                    mDragBorderLineView.drawVerLine(false);
                }
            }
        });
        mActivity.getContainer().addView(mDragMediaView);

        // The view takes the collage's id, tying this view to the record registered with
        // CollageManager on the next line.
        mDragMediaView.setId(mCollageInfo.getId());
        CollageManager.add(mCollageInfo);
    }

    /**
     * 确定画中画
     */
    public final void confirmCollage() {
        if (mCollageInfo != null) {
            // Commits only when a collage exists: an undo entry labelled with the add string and
            // type 5 is recorded before the collage is handed to the parameter handler.
            mActivity.getParamHandler().addUndo(getActivity().getString(R.string.index_btn_add),
                    5);
            mActivity.getParamHandler().addCollage(mCollageInfo);
            CollageManager.add(mCollageInfo);
            mActivity.exitEditMode(false, false);
        } else {
            mActivity.exitEditMode(false, false);
        }
        // The drag view is detached from the container but not recycled or nulled here, unlike
        // deleteDragView.
        if (mDragMediaView != null) {
            mActivity.getContainer().removeView(mDragMediaView);
        }
        // Clearing the record makes the next pick create a fresh CollageInfo instead of replacing
        // this one.
        mCollageInfo = null;
    }

    public final void deleteDragView(DragMediaView dragMediaView) {
        // Called from the view's delete button: removes and recycles the view, then removes the
        // collage from CollageManager and refreshes the editor so it disappears from the preview.
        if (dragMediaView != null) {
            mActivity.getContainer().removeView(dragMediaView);
            dragMediaView.recycle();
        }
        if (mCollageInfo != null) {
            CollageManager.remove(mCollageInfo);
            mActivity.getEditor().refresh();
            mCollageInfo = null;
        }
        mDragMediaView = null;

    }


    /**
     * 导入媒体
     */
    public final void importMedia(@NonNull String mediaPath) {
        // Nothing happens when the activity refuses a collage at the current position; pending
        // stays unchanged.
        boolean canAdd = mActivity.canAddCollage(mActivity.getCurrentPosition(false));
        if (!canAdd) {
            return;
        }
        try {
            MediaObject mediaObject = new MediaObject(mediaPath);
            // A MediaObject that fails to construct throws before pending is set, so a bad path
            // never blocks later imports.
            if (!pending) {
                pending = true;
                // When replacing, the old record leaves CollageManager but is kept in mCollageInfo
                // so placeMedia can reuse it through setMedia.
                if (mCollageInfo != null) {
                    CollageManager.remove(mCollageInfo);
                }
                placeMedia(mediaObject);
            }
        } catch (InvalidArgumentException e) {
            e.printStackTrace();
        }
    }

    /**
     * 初始化媒体
     */
    public final void placeMedia(final MediaObject media) {
        // Thumbnail creation and sizing run on a pool thread; UI work is sent back through the
        // handler.
        ThreadPoolUtils.executeEx(new Runnable() {
            @Override
            public void run() {
                String thumbPath = null;
                if (getContext() != null) {
                    thumbPath = TimeUtils.getThumbPath(getContext(), media);
                }
                // If the fragment stopped running or no thumbnail was made, the load is abandoned:
                // pending is cleared and the collage record dropped.
                if (!isRunning || TextUtils.isEmpty(thumbPath)) {
                    pending = false;
                    mCollageInfo = null;
                    return;
                }

                // Starts as a rect 30% of the container wide with its top-left at the origin; only
                // the bottom is recomputed below.
                RectF rectF = new RectF(0, 0, 0.3f, 0.3f);
                // The height is set so the item keeps the media's aspect on screen: container 1080
                // x 1920, media 1920 x 1080 gives 1080 * 0.3 / 1.778 / 1920, about 0.095.
                float bottom = mActivity.getContainer().getWidth() * rectF.width() / (media.getWidth() / (media.getHeight() + 0f)) / mActivity
                        .getContainer()
                        .getHeight();
                rectF.bottom = bottom;
                // The random offset ranges over 0 to 1 - right across and 0 to 1 - bottom down, so
                // the rect stays inside the container.
                rectF.offset((float) (Math.random() * (1f - rectF.right)), (float) (Math.random() * (1f - rectF.bottom)));
                media.setShowRectF(rectF);
                media.setBlendEnabled(true);
                // Time left after the current position, not counting the ending; for example 60000
                // - 3000 - 20000 gives 37000 ms before conversion by ms2s.
                float totalLen = TimeUtils.ms2s(mActivity.getDuration()
                        - mActivity.getParamHandler().getEndingDuration()
                        - mActivity.getCurrentPosition(false));
                // The clip is cut to whatever is shorter, its own length or the time left, so it
                // cannot run past the end.
                float selectDuration = Math.min(media.getIntrinsicDuration(), totalLen);
                media.setTimeRange(0, selectDuration);
                if (media.getMediaType() == MediaType.MEDIA_IMAGE_TYPE) {
                    media.setClearImageDefaultAnimation(true);
                }
                TimeUtils.ms2s(mActivity.getCurrentPosition(false));
                // A record kept from a replaced import is updated in place, so its id and the drag
                // view's id stay the same.
                if (mCollageInfo == null) {
                    mCollageInfo = new CollageInfo(media, thumbPath, null);
                } else {
                    mCollageInfo.setMedia(media, thumbPath);
                }
                // isRunning is checked again because the fragment may have stopped during the work
                // above; only then is the media published and message 120 sent.
                if (isRunning) {
                    mMediaObject = media;
                    handler.sendEmptyMessage(120);
                } else {
                    pending = false;
                    mCollageInfo = null;
                }
            }
        });
    }

    public final void vibrate() {
        // Vibrates for 40 ms, using VibrationEffect on Android O and later and the older duration
        // call before that.
        Vibrator vib = (Vibrator) getContext().getSystemService(Context.VIBRATOR_SERVICE);
        if (vib != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                vib.vibrate(VibrationEffect.createOneShot(40, VibrationEffect.DEFAULT_AMPLITUDE));
            } else {
                vib.vibrate(40);
            }
        }
    }

    public final void initView() {
        scrollLayout = (ScrollLayout) $(R.id.collageScrollLayout);
        mRgMenu = (RadioGroup) $(R.id.rg_menu);
        mRgMenu.setVisibility(View.VISIBLE);
        //视频
        $(R.id.rb_video).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (galleryFragment != null) {
                    galleryFragment.showVideo();
                }
            }
        });
        //照片
        $(R.id.rb_photo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (galleryFragment != null) {
                    galleryFragment.showPhoto();
                }
            }
        });

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Handles only the picker launched from the gallery callbacks with request code 609; the
        // extra holds one media path, imported unless it matches the current collage.
        if (requestCode == 609 && resultCode == Activity.RESULT_OK) {
            String mediaList = data.getStringExtra("extra_media_list");
            if (!TextUtils.isEmpty(mediaList)) {
                if (mCollageInfo == null || !mediaList.equals(mCollageInfo.getMediaObject().getMediaPath())) {
                    importMedia(mediaList);
                }
            }
        }
    }
}
