/*
 * Holds the music settings of a template edit: the music name, whether it is the default track,
 * and two volume sliders for music and video. Values set before the view exists are stored in
 * fields and written to the widgets in onViewCreated. Later user slider moves update the stored
 * volume and are forwarded to an optional per-slider VolumeChangeListener. The replace and
 * set-default taps go straight to the TemplateEditListener. Views come from a per-fragment id
 * cache that onDestroyView clears.
 */
package com.pelvovik.template.edit.item;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.app.common.base.mvp.BasePresenter;
import com.cylerix.common.base.ui.BaseFragment;
import com.cylerix.common.widget.MarqueeTextView;
import com.pelvovik.R;
import com.pelvovik.template.edit.listener.TemplateEditListener;
import com.pelvovik.ui.ExtSeekBar2;

import org.jetbrains.annotations.NotNull;

import java.util.HashMap;

/**
 * 模板音乐
 */
public final class TemplateMusicFragment extends BaseFragment<BasePresenter> implements SeekBar.OnSeekBarChangeListener {
    public static final Factory factory = new Factory();

    /**
     * Initial music slider position, 100; changed only by user drags.
     */
    public int musicVolume = 100;
    /**
     * Starts at 0 and, like musicVolume, changes only by user drags.
     */
    public int videoVolume;
    public VolumeChangeListener musicVolumeListener;
    public VolumeChangeListener videoVolumeListener;
    /**
     * While true the set-default button is disabled, since the default track is already in use.
     */
    public boolean isMusicDefault = true;
    public String musicName;

    public static TemplateMusicFragment newInstance(TemplateEditListener listener) {
        return factory.create(listener);
    }

    public TemplateEditListener getListener() {
        return this.listener;
    }

    /**
     * Returns the last value the user dragged to, or the initial value; setProgress from code does
     * not change it.
     */
    public final int getMusicVolume() {
        return this.musicVolume;
    }

    public final int getVideoVolume() {
        return this.videoVolume;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated without a parent; the fragment machinery attaches the root.
        return inflater.inflate(R.layout.fragment_template_edit_music, null);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops views of the destroyed hierarchy so a recreated view is looked up afresh.
        _$_clearFindViewByIdCache();
    }
    public TemplateEditListener listener;

    public TemplateMusicFragment(TemplateEditListener listener) {
        super();
        this.listener = listener;
    }

    @Override
    public void onViewCreated(@NotNull View view, @Nullable Bundle savedInstanceState) {
        // Writes the stored volumes, name and default flag to the new widgets, so setters called
        // before this point still take effect.
        super.onViewCreated(view, savedInstanceState);

        ((TextView) _$_findCachedViewById(R.id.tvReplace)).setOnClickListener(v -> listener.onReplaceMusic());
        ((TextView) _$_findCachedViewById(R.id.tvSetDefault)).setOnClickListener(v -> listener.onSetDefaultMusic());
        ((ExtSeekBar2) _$_findCachedViewById(R.id.seekMusicVolume)).setProgress(musicVolume);
        ((ExtSeekBar2) _$_findCachedViewById(R.id.seekMusicVolume)).setOnSeekBarChangeListener(this);
        ((ExtSeekBar2) _$_findCachedViewById(R.id.videoVolume)).setProgress(videoVolume);
        ((ExtSeekBar2) _$_findCachedViewById(R.id.videoVolume)).setOnSeekBarChangeListener(this);
        ((MarqueeTextView) _$_findCachedViewById(R.id.tvMusicName)).setText(musicName);
        ((TextView) _$_findCachedViewById(R.id.tvSetDefault)).setEnabled(!isMusicDefault);

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Progress set from code arrives with fromUser false and is ignored, so the fields and
        // listeners follow only user drags.
        if (fromUser) {
            // Any slider other than the music one is treated as the video slider.
            if (seekBar == _$_findCachedViewById(R.id.seekMusicVolume)) {
                musicVolume = progress;
                if (musicVolumeListener != null) {
                    musicVolumeListener.onProgressChanged(seekBar, progress, fromUser);
                }
            } else {
                videoVolume = progress;
                if (videoVolumeListener != null) {
                    videoVolumeListener.onProgressChanged(seekBar, progress, fromUser);
                }
            }
        }
    }

    /**
     * Lets the host follow one slider each, receiving the same arguments this fragment got.
     */
    public interface VolumeChangeListener {

        void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser);
    }

    public final void setMusicVolumeListener(VolumeChangeListener listener) {
        musicVolumeListener = listener;
    }

    public final void setVideoVolumeListener(VolumeChangeListener listener) {
        videoVolumeListener = listener;
    }



    /**
     * Stores the name and flag first so that onViewCreated can apply them if the view is not built
     * yet.
     */
    public final void setMusicName(String name, boolean isDefault) {
        musicName = name;
        isMusicDefault = isDefault;
        // Without a view there is nothing to update; the stored values are used later.
        if (((MarqueeTextView) _$_findCachedViewById(R.id.tvMusicName)) == null) {
            return;
        }
        ((MarqueeTextView) _$_findCachedViewById(R.id.tvMusicName)).setText(musicName);
        ((TextView) _$_findCachedViewById(R.id.tvSetDefault)).setEnabled(!isMusicDefault);
    }



    /**
     * Maps view ids to views found in the current hierarchy.
     */
    public HashMap viewCache;

    public void _$_clearFindViewByIdCache() {
        if (viewCache != null)
            viewCache.clear();
    }

    /**
     * Returns the cached view, or searches the root view and caches it; returns null when the
     * fragment has no view.
     */
    public View _$_findCachedViewById(int i) {
        if (viewCache == null) {
            viewCache = new HashMap();
        }
        View view = (View) viewCache.get(Integer.valueOf(i));
        if (view == null) {
            View findViewById = getView();
            if (findViewById == null) {
                return null;
            } else {
                view = findViewById.findViewById(i);
                viewCache.put(Integer.valueOf(i), view);
                return view;
            }
        } else {
            return view;
        }

    }

    public static final class Factory {
        public Factory() {
        }

        /**
         * The arguments Bundle stays empty; the listener is held only through the constructor.
         */
        public final TemplateMusicFragment create(TemplateEditListener listener) {
            Bundle args = new Bundle();
            TemplateMusicFragment fragment = new TemplateMusicFragment(listener);
            fragment.setArguments(args);
            return fragment;
        }
    }
}
