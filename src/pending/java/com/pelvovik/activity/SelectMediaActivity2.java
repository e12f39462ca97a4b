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

import com.pelvovik.R;
import com.pelvovik.adapter.DirAdapter;
import com.pelvovik.adapter.GalleryAdapter;
import com.pelvovik.base.BaseMvpActivity;
import com.pelvovik.model.ImageItem;
import com.alvaza.base.cache.GalleryImageFetcher;
import com.alvaza.base.cache.ImageCache;
import com.alvaza.exception.InvalidArgumentException;
import com.alvaza.models.MediaObject;

import lib.core.model.AdapterItemListener;
import lib.core.model.MediaDir;
import lib.core.mvp.presenter.MediaPresenter;
import lib.core.mvp.view.MediaView;
import lib.core.utils.DialogUtils;
import lib.core.utils.TimeUtils;

import java.io.File;
import java.util.List;

/**
 * Lets the user pick one video or photo from a folder list, then a grid. Returns its path, with
 * still images first converted to video.
 */
public class SelectMediaActivity2 extends BaseMvpActivity<MediaPresenter<MediaView>> implements MediaView {

    public TextView title, mediaHint;
    public DirAdapter dirAdapter;
    public GalleryAdapter mediaAdapter;
    public RecyclerView dirRecycler;
    public RecyclerView mediaRecycler;
    public boolean isVideo;
    public GalleryImageFetcher imageFetcher;

    @Override
    public int getLayoutId() {
        return R.layout.select_media_layout2;
    }

    /**
     * Must run before the adapters are built, since both take this fetcher. Thumbnails are resized
     * to the grid item dimensions.
     */
    public final void initImageFetcher() {
        ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams(this, "video_thumbnails");
        cacheParams.setMemCacheSizePercent(0.15f);

        // Resize target size when loading photos.
        imageFetcher = new GalleryImageFetcher(this, getResources().getDimensionPixelSize(R.dimen.video_list_grid_item_width),
                getResources().getDimensionPixelSize(R.dimen.video_list_grid_item_height));
        imageFetcher.setLoadingImage(R.drawable.ve_default);
        imageFetcher.addImageCache(this, cacheParams);
    }

    @Override
    public MediaPresenter<MediaView> createPresenter() {
        return new MediaPresenter<MediaView>(this);
    }

    /**
     * The context must be an Activity, or the cast throws. The result arrives through that
     * activity's onActivityResult.
     */
    public static void launch(Context context, boolean video, int requestCode) {
        Intent intent = new Intent(context, SelectMediaActivity2.class);
        intent.putExtra("media_type", video);
        ((Activity) context).startActivityForResult(intent, requestCode);

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initImageFetcher();

        // A missing extra means video.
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
        dirAdapter = new DirAdapter(this, true, imageFetcher);
        dirAdapter.setOnItemClickListener(new AdapterItemListener<MediaDir>() {
            @Override
            public boolean isShowSeekBar(int position) {
                return false;
            }

            @Override
            public void onClickDown(int position) {
            }

            @Override
            public void onItemClick(int position, MediaDir dir) {
                // Swaps the folder list for the media grid. A null folder leaves the grid's
                // previous images in place.
                dirRecycler.setVisibility(View.GONE);
                mediaRecycler.setVisibility(View.VISIBLE);
                mediaRecycler.startAnimation(AnimationUtils.loadAnimation(
                        SelectMediaActivity2.this, R.anim.center_show));
                if (dir != null) {
                    mediaAdapter.setImages(dir.getList());
                }
            }

            @Override
            public void onItemClickVip(MediaDir item) {

            }
        });

        setupRecyclerView(dirRecycler, dirAdapter, new GridLayoutManager(this, 2));

        mediaRecycler = findView(R.id.recyclerViewMedia);

        mediaAdapter = new GalleryAdapter(this, isVideo, imageFetcher);
        mediaAdapter.setOnItemClickListener(new AdapterItemListener<ImageItem>() {
            @Override
            public boolean isShowSeekBar(int position) {
                return false;
            }

            @Override
            public void onClickDown(int position) {

            }


            @Override
            public void onItemClick(int position, ImageItem item) {
                String path = item.image.getDataPath();
                String suffixName = new File(path).getName().toLowerCase();

                // The name is lowercased first, so the extension match ignores case. If conversion
                // throws, the original image path is returned.
                if (suffixName.endsWith("webp") || suffixName.endsWith("heic") || suffixName.endsWith("jpg") || suffixName.endsWith("png")) {
                    try {
                        path = TimeUtils.convertToVideo(new MediaObject(path)).getMediaPath();
                    } catch (InvalidArgumentException e) {
                        e.printStackTrace();
                    }
                }
                finishWithPath(path);
            }

            @Override
            public void onItemClickVip(ImageItem item) {

            }
        });
        setupRecyclerView(mediaRecycler, mediaAdapter, new GridLayoutManager(this, 4));
        mediaRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {

                super.onScrollStateChanged(recyclerView, newState);

                // Thumbnail loading pauses while a finger drags and resumes once scrolling stops.
                // Settling leaves the current state unchanged.
                switch (newState) {
                    case RecyclerView.SCROLL_STATE_DRAGGING: // 手指触碰屏幕时
                        imageFetcher.setPauseWork(true);
                        break;

                    case RecyclerView.SCROLL_STATE_IDLE: // 滑动停止后
                        imageFetcher.setPauseWork(false);
                        break;

                }
            }

        });

        presenter.loadData(isVideo);
    }


    public final void setupRecyclerView(RecyclerView recyclerView, RecyclerView.Adapter adapter, GridLayoutManager layoutManager) {
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);
    }

    /**
     * The result holds one path string under "extra_media_list".
     */
    public final void finishWithPath(String path) {
        Intent intent = new Intent();
        intent.putExtra("extra_media_list", path);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    @Override
    public void onBackPressed() {
        // Back from the media grid returns to the folder list instead of closing.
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
        DialogUtils.dismissLoadingDialog();
        // Each load result starts from the folder list. A null or empty result shows the not-found
        // hint instead.
        mediaRecycler.setVisibility(View.GONE);
        if (data != null && data.size() > 0) {
            dirRecycler.setVisibility(View.VISIBLE);
            mediaHint.setVisibility(View.GONE);
            dirAdapter.setData(data);
        } else {
            dirRecycler.setVisibility(View.GONE);
            mediaHint.setText(isVideo ? R.string.video_not_found : R.string.photo_not_found);
            mediaHint.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void showLoading() {
        DialogUtils.showLoadingDialog(this, R.string.isloading);
    }

    @Override
    public void onDestroy() {
        // Fields are set to null after the base call. onPause and onResume use imageFetcher
        // without a null check, so they rely on it still being set.
        super.onDestroy();
        mediaAdapter = null;
        mediaRecycler = null;
        if (imageFetcher != null) {
            imageFetcher.cleanUpCache();
            imageFetcher = null;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Clears any pause left by an unfinished drag and tells pending loads to stop early.
        // onResume lets them run again.
        imageFetcher.setPauseWork(false);
        imageFetcher.setExitTasksEarly(true);
    }

    @Override
    public void onResume() {
        super.onResume();

        imageFetcher.setExitTasksEarly(false);
    }
}
