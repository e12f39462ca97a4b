/*
 * Lets the user pick one video or photo from the device and returns its path to the calling
 * activity. launch starts the screen for a result, passing a boolean that says which kind to show.
 * onCreate builds a two-column folder grid and a four-column media grid, then asks MediaPresenter
 * to load the folders, which arrive in onSuccess. Picking a folder hides the folder grid and fills
 * the media grid, and back reverses that before it closes the screen. Picking a media item
 * finishes with its path, after turning a still image into a video through
 * TimeUtils.convertToVideo.
 */
package com.pelvovik.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.cylerix.common.base.ui.BaseActivity;
import com.cylerix.core.exception.InvalidArgumentException;
import com.cylerix.core.models.media.MediaObject;
import com.cylerix.core.models.type.MediaType;
import com.cylerix.model.ImageItem;
import com.pelvovik.R;
import com.pelvovik.adapter.DirAdapter;
import com.pelvovik.adapter.GalleryAdapter;

import app.editor.host.ItemListener;
import lib.core.model.MediaDir;
import lib.core.mvp.presenter.MediaPresenter;
import lib.core.mvp.view.MediaView;
import lib.core.utils.TimeUtils;

import java.io.File;
import java.util.List;

public class SelectMediaActivity2 extends BaseActivity<MediaPresenter<MediaView>> implements MediaView {

    public TextView title, mediaHint;
    public DirAdapter dirAdapter;
    public GalleryAdapter mediaAdapter;
    public RecyclerView dirRecycler;
    public RecyclerView mediaRecycler;
    /**
     * True for videos and false for photos, read from the media_type extra; it chooses the title,
     * the empty-list hint and the flag passed to the presenter and the gallery adapter.
     */
    public boolean isVideo;

    public int getLayoutId() {
        return R.layout.select_media_layout2;
    }

    @Override
    public MediaPresenter<MediaView> createPresenter() {
        return new MediaPresenter<MediaView>(this);
    }

    /**
     * The context must be an Activity, because it is cast in order to start this screen for a
     * result; requestCode comes back together with the chosen path.
     */
    public static void launch(Context context, boolean video, int requestCode) {
        Intent intent = new Intent(context, SelectMediaActivity2.class);
        intent.putExtra("media_type", video);
        ((Activity) context).startActivityForResult(intent, requestCode);

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());

        // With no extra, the screen defaults to videos.
        isVideo = getIntent().getBooleanExtra("media_type", true);
        mediaHint = findView(R.id.tv_media_hint);
        title = findView(R.id.tvTitle);
        title.setText(isVideo ? R.string.select_media_title_video : R.string.select_media_title_photo);

        findViewById(R.id.btnBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        dirRecycler = findView(R.id.recyclerViewDir);
        dirAdapter = new DirAdapter(this, true);
        dirAdapter.setListener(new ItemListener<MediaDir>() {
            @Override
            public boolean isItemValid(int position) {
                return false;
            }

            @Override
            public void onItemSelected(int position) {
            }

            // Runs when a folder is picked and swaps the folder grid for the media grid with an
            // animation. mediaRecycler is read here at click time, so the later lines of onCreate
            // have already set it.
            @Override
            public void onItemChanged(int position, MediaDir dir) {
                dirRecycler.setVisibility(View.GONE);
                mediaRecycler.setVisibility(View.VISIBLE);
                mediaRecycler.startAnimation(AnimationUtils.loadAnimation(
                        SelectMediaActivity2.this, R.anim.center_show));
                if (dir != null) {
                    mediaAdapter.setItems(dir.getList());
                }
            }

            @Override
            public void onItemAdded(MediaDir item) {

            }
        });

        setupRecyclerView(dirRecycler, dirAdapter, new GridLayoutManager(this, 2));

        mediaRecycler = findView(R.id.recyclerViewMedia);

        mediaAdapter = new GalleryAdapter(this, isVideo);
        mediaAdapter.setListener(new ItemListener<ImageItem>() {
            @Override
            public boolean isItemValid(int position) {
                return false;
            }

            @Override
            public void onItemSelected(int position) {

            }


            @Override
            public void onItemChanged(int position, ImageItem item) {
                String path = item.image.getDataPath();
                // The file name is lower-cased so the extension test ignores case; IMG_1.JPG
                // becomes img_1.jpg and matches jpg.
                String suffixName = new File(path).getName().toLowerCase();

                if (suffixName.endsWith("webp") || suffixName.endsWith("heic") || suffixName.endsWith("jpg") || suffixName.endsWith("jpeg") || suffixName.endsWith("png")) {
                    // If the conversion throws, the stack trace is printed and the original image
                    // path is returned instead.
                    try {
                        path = TimeUtils.convertToVideo(new MediaObject(path, MediaType.MEDIA_IMAGE_TYPE)).getMediaPath();
                    } catch (InvalidArgumentException e) {
                        e.printStackTrace();
                    }
                }
                finishWithPath(path);
            }

            @Override
            public void onItemAdded(ImageItem item) {

            }
        });
        setupRecyclerView(mediaRecycler, mediaAdapter, new GridLayoutManager(this, 4));
        // Glide loads are paused from the start of a drag until the list comes to rest; the
        // settling state in between leaves them paused.
        mediaRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {

                super.onScrollStateChanged(recyclerView, newState);

                switch (newState) {
                    case RecyclerView.SCROLL_STATE_DRAGGING: // 手指触碰屏幕时
                        Glide.with(SelectMediaActivity2.this).pauseRequests();
                        break;

                    case RecyclerView.SCROLL_STATE_IDLE: // 滑动停止后
                        Glide.with(SelectMediaActivity2.this).resumeRequests();
                        break;

                }
            }

        });

        // Starts the folder load; the result comes back through onSuccess.
        getPresenter().loadData(isVideo);
    }


    /**
     * Shared setup for both grids: nested scrolling is turned off and the default item animator is
     * used.
     */
    public final void setupRecyclerView(RecyclerView recyclerView, RecyclerView.Adapter adapter, GridLayoutManager layoutManager) {
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);
    }

    /**
     * Returns a single path, as a string, under the extra_media_list key with RESULT_OK and then
     * closes the screen.
     */
    public final void finishWithPath(String path) {
        Intent intent = new Intent();
        intent.putExtra("extra_media_list", path);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    @Override
    public void onBackPressed() {
        // While a folder's media is shown, back returns to the folder grid instead of closing the
        // screen.
        if (mediaRecycler.getVisibility() == View.VISIBLE) {
            mediaRecycler.setVisibility(View.GONE);
            dirRecycler.setVisibility(View.VISIBLE);
            dirRecycler.startAnimation(AnimationUtils.loadAnimation(this, R.anim.onback_last_menu));
            return;
        }
        super.onBackPressed();
    }

    @Override
    public void onSuccess(List<MediaDir> data) {
        hideLoading();
        mediaRecycler.setVisibility(View.GONE);
        // A null or empty folder list hides both grids and shows a not-found hint that matches the
        // media kind.
        if (data != null && data.size() > 0) {
            dirRecycler.setVisibility(View.VISIBLE);
            mediaHint.setVisibility(View.GONE);
            dirAdapter.setDirs(data);
        } else {
            dirRecycler.setVisibility(View.GONE);
            mediaHint.setText(isVideo ? R.string.video_not_found : R.string.photo_not_found);
            mediaHint.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void showLoading() {
        showLoadingWithText(true, getString(R.string.isloading));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mediaAdapter = null;
        mediaRecycler = null;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Clears any pause left by an unfinished drag.
        Glide.with(this).resumeRequests();
    }
}
