/*
 * Lets the user retime the editor's scenes to the beats of its music tracks. A sensitivity value,
 * initially 0.5 and later taken from the seek bar, is passed to VirtualVideo, which reports a list
 * of beat times through a callback. The callback stores them in cadenceTimes and posts a message
 * to the handler. The handler shows the times as text and sets each scene's first media object to
 * last from one kept beat to the next. The progress dialog is shown before each request and
 * dismissed when a result or an empty list arrives.
 */
package com.pelvovik.fragment.edit;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.cylerix.common.base.ui.BaseFragment;
import com.pelvovik.R;
import com.cylerix.view.ExtSeekBar2;
import com.cylerix.core.models.media.Music;
import com.cylerix.core.VirtualVideo;
import com.cylerix.core.models.media.MediaObject;
import com.cylerix.core.models.media.Scene;
import com.cylerix.model.SoundInfo;
import com.syvitia.video.framework.api.FAudioPlayer;

import app.editor.host.EditorView;
import app.media.DialogToastUtils;

import java.util.ArrayList;
import java.util.List;

public class KadianFragment extends BaseFragment {
    protected EditorView editor;
    /**
     * Beat-detection sensitivity, always clamped to 0.001–0.999 before use; it also identifies the
     * newest request so older callbacks can be dropped.
     */
    private float sensitivity = 0.5f;

    public static KadianFragment newInstance() {
        KadianFragment fragment = new KadianFragment();
        return fragment;
    }

    private VirtualVideo virtualVideo;
    /**
     * Beat times in seconds from the latest accepted result, written in the callback and read in
     * the handler.
     */
    private ArrayList<Float> cadenceTimes = new ArrayList<>();
    private Handler handler;
    private boolean menuAdded = false;
    /**
     * Message code the handler reacts to; pending messages with it are removed before a new one is
     * posted, so only the newest result is applied.
     */
    private int cadenceMessage = 30;

    private ExtSeekBar2 seekBar;

    private void applySensitivity(final float sensitivity) {
        final float clampedSensitivity = Math.max(0.001f, Math.min(0.999f, sensitivity));
        this.sensitivity = clampedSensitivity;
        // Tracks are cleared and re-added on every call so the analysis sees exactly the editor's
        // current music list. With no music, no request is made and no progress dialog appears.
        virtualVideo.clearMusic();
        ArrayList<SoundInfo> requestMusics = new ArrayList<>(editor.getMusicList());
        if (requestMusics.size() > 0) {
            for (int track = 0; track < requestMusics.size(); track++) {
                Music cloneMusic = requestMusics.get(track).getMusic();
                virtualVideo.addMusic(cloneMusic);
            }
            DialogToastUtils.showProgress(getContext(), R.string.isloading);
            if (null != virtualVideo) {
                final float clamped = clampedSensitivity;
                // Captures the clamped value so the callback can compare it with the field, which
                // a later seek-bar release may have changed.
                virtualVideo.getCadenceTime(clamped, new FAudioPlayer.CadenceTimeCallback() {
                    @Override
                    public void onGetCadenceTime(List<Float> timelist) {
                        if (null != timelist && timelist.size() > 0) {
                            // ignore results of a request that a newer sensitivity has replaced
                            if (clamped != KadianFragment.this.sensitivity) return;
                            cadenceTimes.clear();
                            StringBuffer sb = new StringBuffer();
                            for (Float item : timelist) {
                                sb.append(item + "--");
                            }
                            cadenceTimes.addAll(timelist);
                            handler.removeMessages(cadenceMessage);
                            // Applies the result through the handler, which runs its callback on
                            // the thread that created it in onCreateView, so the views and scenes
                            // are updated there.
                            handler.obtainMessage(cadenceMessage, sb.toString()).sendToTarget();
                        } else {
                            cadenceTimes.clear();
                            DialogToastUtils.dismissProgress();
                        }
                    }
                });
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host context must implement EditorView, or this cast throws ClassCastException.
        editor = (EditorView) context;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        mRoot = inflater.inflate(R.layout.fragment_edit_kadian, container, false);
        $(R.id.btnSure).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                editor.setVisibleState(false, false);
            }
        });
        ((TextView) $(R.id.tvTitle)).setText(R.string.edit_menu_kadian);
        initHandler();
        initView();
        virtualVideo = new VirtualVideo();
        if (editor.getMusicList().size() <= 0) {
            $(R.id.tv_prompt).setVisibility(View.VISIBLE);
        } else {
            $(R.id.tv_prompt).setVisibility(View.GONE);
            applySensitivity(sensitivity);
        }
        return mRoot;
    }

    /**
     * 初始化用于处理分割结果的可变时长视频片段的Handler
     **/
    private void initHandler() {
        handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                if (msg.what == cadenceMessage) {
                    DialogToastUtils.dismissProgress();
                    String cadenceText = (String) msg.obj;
                    if (!TextUtils.isEmpty(cadenceText)) {
                        ((TextView) $(R.id.show)).setText(cadenceText);
                    }
                    // An empty list means there is nothing to apply, and the scenes keep their
                    // durations.
                    if (null == cadenceTimes || cadenceTimes.size() <= 0) return false;

                    List<Scene> sceneList = editor.getSceneList();
                    int cadencesize = cadenceTimes.size();
                    int scenesize = sceneList.size();
                    // Only as many scenes as there are beats are retimed. Extra scenes keep their
                    // old durations, and extra beats are ignored.
                    int minsize = Math.min(cadencesize, scenesize);

                    float startime = 0;
                    Float endtime;
                    int unremoved = 0;

                    // Records one timeline step per showing of this panel; onHiddenChanged resets
                    // the flag.
                    if (!menuAdded) {
                        menuAdded = true;
                        editor.getTimeline().recordStep(getString(R.string.edit_menu_kadian),1);
                    }

                    for (int i = 0; i < minsize; i++) {
                        endtime = cadenceTimes.get(i);
                        float duration = endtime - startime;
                        // beats closer than 0.1s to the previous one are skipped
                        if (duration < 0.1) {
                            unremoved++;
                            continue;
                        }
                        // unremoved shifts the scene index past skipped beats. For beats 0.05, 1.2
                        // and 2.0 with three scenes, beat 0.05 is skipped, scene 0 gets 1.2s, and
                        // scene 1 gets 0.8s.
                        Scene scene = sceneList.get(i - unremoved);
                        List<MediaObject> mediaList = scene.getAllMedia();
                        MediaObject mediaObject = mediaList.get(0);
                        if (null != mediaObject) {
                            mediaObject.setIntrinsicDuration(duration);
                            mediaObject.setTimeRange(0,duration);
                            // The start moves only after a scene was set. If the media object is
                            // null, the next duration spans both gaps.
                            startime = cadenceTimes.get(i);
                        }
                    }
                    editor.setControls(true, false, true);
                }
                return false;
            }
        });
    }

    protected void initView() {
        seekBar = (ExtSeekBar2) $(R.id.sb_kadian);
        seekBar.setProportion(100);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Higher progress gives lower sensitivity: with progress 30 of max 100, this is 1
                // − 0.3 = 0.7. Progress 0 gives 1.0, which applySensitivity clamps to 0.999.
                sensitivity = 1f - seekBar.getProgress() / (KadianFragment.this.seekBar.getMax() + 0.0f);
                applySensitivity(sensitivity);
            }
        });
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            // Allows a new timeline step to be recorded for the edits made during this showing.
            menuAdded = false;
            if (editor.getMusicList().size() <= 0) {
                $(R.id.tv_prompt).setVisibility(View.VISIBLE);
            } else {
                $(R.id.tv_prompt).setVisibility(View.GONE);
            }
        }
    }

}
