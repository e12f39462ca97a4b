/*
 * Hosts the editor's crop toolbar. Mirror, rotate and crop-mode buttons forward taps to a
 * CropActionListener, and each crop-mode button is also highlighted as the one current choice.
 * onRestore takes a copy of the listener's media object and maps an integer mode code back to its
 * button. onPlayProgress uses that copy's trim range to pause playback just before the trimmed
 * end. setListener must be called before taps, restores or progress updates have any effect, and
 * onRestore must run before progress can trigger a pause; views are looked up through an id cache
 * that is emptied in onDestroyView.
 */
package com.pelvovik.fragment.edit;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatImageView;

import com.cylerix.common.base.ui.BaseFragment;
import com.pelvovik.R;
import com.alvaza.models.MediaObject;

import app.common.base.mvp.presenter.BasePresenter;
import app.common.utils.convert.DownloadIdHelper;
import app.debug.log.Logger;
import app.edit.listener.CropActionListener;
import app.edit.listener.EditSubFragment;
import app.edit.util.TimeUtils;

import java.util.HashMap;

/**
 * 裁切
 */
public final class SubCropFragment extends BaseFragment<BasePresenter> implements EditSubFragment, View.OnClickListener {
    /**
     * Receives every toolbar action and supplies the media object; while it is null, onClick,
     * onRestore and onPlayProgress do nothing.
     */
    public CropActionListener listener;
    /**
     * The crop-mode button currently highlighted; selectView and restoreUI replace it, and the
     * mirror and rotate buttons never become it.
     */
    public View selectedView;
    /**
     * Set only in onRestore from the listener's copy(); while null, onPlayProgress skips its pause
     * check.
     */
    public MediaObject mediaObject;
    /**
     * Last play progress converted by TimeUtils.secondsToMillis, counted from the trim start
     * rather than from the start of the media.
     */
    public long progressMs;
    /**
     * Raw map from Integer view id to View, filled lazily by _$_findCachedViewById.
     */
    public HashMap viewCache;

    /**
     * Shared factory behind newInstance; each create call returns a new fragment with no listener
     * and no media object.
     */
    public static final Factory factory = new Factory();

    public static final class Factory {
        public Factory() {
        }

        public final SubCropFragment create() {
            return new SubCropFragment();
        }
    }

    public static final SubCropFragment newInstance() {
        return factory.create();
    }

    @Override
    public void onCancel() {
    }

    /**
     * Dropping the cached views makes a later view hierarchy get looked up afresh instead of
     * reusing views from a destroyed one.
     */
    public void _$_clearFindViewByIdCache() {
        HashMap cache = this.viewCache;
        if (cache != null) {
            cache.clear();
        }
    }

    /**
     * The progress is relative to the trim start, so it is added to the converted trim start to
     * get an absolute position, which is then compared against a point just before the trim end.
     */
    @Override
    public void onPlayProgress(float playProgress) {
        if (this.listener != null && this.mediaObject != null) {
            this.progressMs = TimeUtils.secondsToMillis(playProgress);
            MediaObject media = this.mediaObject;
            // Absolute position is the converted trim start plus the progress; for example, a
            // start converting to 2000 and a progress of 3500 give 5500.
            long current = TimeUtils.secondsToMillis((Float) media.getTrimStart()) + this.progressMs;
            media = this.mediaObject;
            // The threshold lies 50 ms before the converted trim end; if the end converts to 5540,
            // the threshold is 5490, so the 5500 position above triggers onVideoPause.
            long temp = TimeUtils.secondsToMillis((Float) media.getTrimEnd()) - 50;
            // pause shortly before the trimmed end is reached
            if (current >= temp) {
                CropActionListener listener = this.listener;
                if (listener != null) {
                    listener.onVideoPause();
                }
            }

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        // The inflated root is also stored in mRoot from BaseFragment, not only returned.
        return this.mRoot = inflater.inflate(R.layout.fragment_crop_sub, container, false);
    }

    public final void setListener(CropActionListener listener) {
        this.listener = listener;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The cache is cleared after the base teardown, so views of this hierarchy are not handed
        // out once it is gone.
        this._$_clearFindViewByIdCache();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Both steps use cached lookups that need getView() to return the root, which is why they
        // run here and not in onCreateView.
        this.initView();
        this.bindClickListeners();
    }

    public final void initView() {
    }

    /**
     * Routes all eleven buttons of fragment_crop_sub to onClick; each cast assumes the widget type
     * used in the layout, and every id must exist there for the lookup to return a view.
     */
    public final void bindClickListeners() {
        ((AppCompatImageView) this._$_findCachedViewById(R.id.ivMirrorUpdown)).setOnClickListener(this);
        ((AppCompatImageView) this._$_findCachedViewById(R.id.ivMirrorLeftright)).setOnClickListener(this);
        ((AppCompatImageView) this._$_findCachedViewById(R.id.ivRotate)).setOnClickListener(this);
        ((LinearLayout) this._$_findCachedViewById(R.id.rbCropOriginal)).setOnClickListener(this);
        ((LinearLayout) this._$_findCachedViewById(R.id.rbCropFree)).setOnClickListener(this);
        ((FrameLayout) this._$_findCachedViewById(R.id.rbProportion1x1)).setOnClickListener(this);
        ((FrameLayout) this._$_findCachedViewById(R.id.rbProportion916)).setOnClickListener(this);
        ((LinearLayout) this._$_findCachedViewById(R.id.rbProportion169)).setOnClickListener(this);
        ((LinearLayout) this._$_findCachedViewById(R.id.rbProportion43)).setOnClickListener(this);
        ((LinearLayout) this._$_findCachedViewById(R.id.rbProportion34)).setOnClickListener(this);
        ((FrameLayout) this._$_findCachedViewById(R.id.rbProportion45)).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // With no listener set, every tap is ignored, including the selection highlight.
        if (listener != null) {
            // A null view yields a null id, which matches no branch below, so nothing happens.
            Integer id = view != null ? view.getId() : null;

            // Branches are tried in order and the first match returns. Mirror and rotate are
            // one-shot actions that call the listener without changing the selected button.
            int target = R.id.ivMirrorUpdown;
            if (id != null && id == target) {
                listener.onMirrorUpDown();
                return;
            }

            target = R.id.ivMirrorLeftright;
            if (id != null && id == target) {
                listener.onMirrorLeftRight();
                return;
            }

            target = R.id.ivRotate;
            if (id != null && id == target) {
                listener.onRotate();
                return;
            }

            // Crop-mode buttons highlight themselves via selectView, then send a mode code: 0
            // original, 1 free, 2 for 1:1, 5 for 4:5, -1 for 16:9, -2 for 9:16, 3 for 4:3 and 4
            // for 3:4. restoreUI maps the same codes back to the buttons.
            target = R.id.rbCropOriginal;
            if (id != null) {
                if (id == target) {
                    this.selectView(view);
                    CropActionListener  listener = this.listener;
                    if (listener != null) {
                        listener.onCropMode(0);
                    }
                    return;
                }
            }

            target = R.id.rbCropFree;
            if (id != null) {
                if (id == target) {
                    this.selectView(view);
                    listener = this.listener;
                    if (this.listener != null) {
                        listener.onCropMode(1);
                    }
                    return;
                }
            }

            target = R.id.rbProportion1x1;
            if (id != null) {
                if (id == target) {
                    this.selectView(view);
                    listener = this.listener;
                    if (listener != null) {
                        listener.onCropMode(2);
                    }
                    return;
                }
            }

            target = R.id.rbProportion45;
            if (id != null) {
                if (id == target) {
                    this.selectView(view);
                    listener = this.listener;
                    if (listener != null) {
                        listener.onCropMode(5);
                    }
                    return;
                }
            }

            target = R.id.rbProportion169;
            if (id != null) {
                if (id == target) {
                    this.selectView(view);
                    listener = this.listener;
                    if (listener != null) {
                        listener.onCropMode(-1);
                    }
                    return;
                }
            }

            target = R.id.rbProportion916;
            if (id != null) {
                if (id == target) {
                    this.selectView(view);
                    listener = this.listener;
                    if (listener != null) {
                        listener.onCropMode(-2);
                    }
                    return;
                }
            }

            target = R.id.rbProportion43;
            if (id != null) {
                if (id == target) {
                    this.selectView(view);
                    listener = this.listener;
                    if (listener != null) {
                        listener.onCropMode(3);
                    }
                    return;
                }
            }

            target = R.id.rbProportion34;
            if (id != null) {
                if (id == target) {
                    this.selectView(view);
                    listener = this.listener;
                    if (listener != null) {
                        listener.onCropMode(4);
                    }
                    return;
                }
            }

        }
    }

    /**
     * Moves the highlight: the previous choice loses its selected flag and gets the normal
     * background, while the new view gets the select background and selected flag and becomes
     * selectedView. Passing null only clears the old choice and leaves selectedView null.
     */
    public final void selectView(View it) {
        View previous = this.selectedView;
        if (previous != null) {
            if (previous != null) {
                previous.setSelected(false);
            }

            previous = this.selectedView;
            if (previous != null) {
                previous.setBackgroundResource(R.drawable.shape_common_select_normal);
            }
        }

        if (it != null) {
            it.setBackgroundResource(R.drawable.shape_common_select_select);
        }

        if (it != null) {
            it.setSelected(true);
        }

        this.selectedView = it;
    }

    /**
     * Re-highlights the button for a stored crop-mode code without notifying the listener. Only
     * backgrounds are switched here. An unknown code leaves selectedView unchanged, so the old
     * button just gets its select background back.
     */
    public final void restoreUI(int type) {
        View previous = this.selectedView;
        if (previous != null) {
            if (previous != null) {
                previous.setBackgroundResource(R.drawable.shape_common_select_normal);
            }
        }
        Logger.e("################## restoreUI mode:" + type);
        // For example, type -2 picks rbProportion916, matching the -2 that onClick sends for that
        // button.
        switch (type) {
            case -2:
                this.selectedView = (FrameLayout)this._$_findCachedViewById(R.id.rbProportion916);
                break;
            case -1:
                this.selectedView = (LinearLayout) _$_findCachedViewById(R.id.rbProportion169);
                break;
            case 0:
                this.selectedView = (LinearLayout) _$_findCachedViewById(R.id.rbCropOriginal);
                break;
            case 1:
                this.selectedView = (LinearLayout) _$_findCachedViewById(R.id.rbCropFree);
                break;
            case 2:
                this.selectedView = (FrameLayout) _$_findCachedViewById(R.id.rbProportion1x1);
                break;
            case 3:
                this.selectedView = (LinearLayout) _$_findCachedViewById(R.id.rbProportion43);
                break;
            case 4:
                this.selectedView = (LinearLayout) _$_findCachedViewById(R.id.rbProportion34);
                break;
            case 5:
                this.selectedView = (FrameLayout) _$_findCachedViewById(R.id.rbProportion45);
        }

        previous = this.selectedView;
        if (previous != null) {
            previous.setBackgroundResource(R.drawable.shape_common_select_select);
        }

    }

    /**
     * The key is ignored; the value is turned into a crop-mode code by DownloadIdHelper.toInt.
     */
    @Override
    public void onRestore(int key, Object value) {
        // Returning early here keeps any earlier mediaObject and leaves the highlight as it was.
        if (this.listener == null){
            return;
        }

        // If the listener has no media object, mediaObject becomes null, which switches off the
        // pause check in onPlayProgress.
        MediaObject media = null;
        if (this.listener != null) {
            MediaObject current = this.listener.getMediaObject();
            if (current != null) {
                media = current.copy();
            }
        }

        this.mediaObject = media;
        this.restoreUI(DownloadIdHelper.toInt(value));
    }

    /**
     * Looks up a view by id through the root of getView() and caches the result. It returns null
     * when the fragment has no view.
     */
    public View _$_findCachedViewById(int id) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }

        View cached = (View)this.viewCache.get(id);
        if (cached == null) {
            View root = this.getView();
            if (root == null) {
                return null;
            }

            cached = root.findViewById(id);
            // A null result from findViewById is stored too; because get then returns null again,
            // the lookup is simply repeated on the next call.
            this.viewCache.put(id, cached);
        }

        return cached;
    }
}
