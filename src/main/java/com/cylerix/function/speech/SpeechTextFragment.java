/*
 * Drives a bottom editor panel that runs speech-to-text on the project's sound: the user picks a
 * source tile (video scenes, recordings, music or all of them), toggles the clear option and picks
 * a language, and the recognized WordTiming list goes to the host EditorView. onCreateView binds
 * and sizes the views, derives the default tile with updateModeSelection and registers for
 * EventBus. A start click goes through startRecognition, which measures and caps the duration; it
 * passes jobs over 60 s to listener.addSound, and otherwise shows progress and calls
 * submitRecognition. submitRecognition starts a SpeechTextManager job whose callbacks update the
 * percentage, fill speechList and call handleSpeechResult, which posts listener.addClips to the UI
 * thread and closes the panel. speechMode, taskId, speechList, sceneIndex and soundInfo are shared
 * across these steps, and a visible startingLayout marks a running job for the tile and language
 * clicks.
 */
package com.cylerix.function.speech;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;

import com.cylerix.R;
import com.cylerix.common.base.ui.BaseFragment;
import com.cylerix.common.view.CommonB11_2;
import com.cylerix.common.widget.MarqueeTextView;
import com.cylerix.core.agent.AgentEvent;
import com.cylerix.core.base.lib.utils.CoreUtils;
import com.cylerix.core.event.ActionEnum;
import com.cylerix.core.event.GlobalEvent;
import com.cylerix.core.models.media.MediaObject;
import com.cylerix.core.models.media.Scene;
import com.cylerix.core.models.type.MediaType;
import com.cylerix.core.module.CoreService;
import com.cylerix.core.utils.ConfigMng;
import com.cylerix.core.utils.LanguageUtil;
import com.cylerix.model.SoundInfo;

import java.util.ArrayList;
import java.util.List;

import app.player.callback.ExportCallback;
import app.editor.host.EditorView;
import app.editor.host.Toggleable;
import app.speech.ui.SpeechLanguageDialog;
import app.dialog.Dialogs;
import app.permission.ToastUtil;
import app.media.EditorUtils;
import app.media.SpeechTextManager;
import app.speech.WordTiming;
import app.editor.log.DisplayUtil;
import app.editor.log.UiLogger;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

// 语音识别文本
public class SpeechTextFragment extends BaseFragment implements View.OnClickListener, Toggleable {
    /**
     * Shown over the panel by switchScene when the current scene's first media object is an image,
     * and hidden again whenever the panel becomes visible.
     */
    public View maskView;
    /**
     * Its selected state mirrors the config flag "key_speech_is_clear" (default true), which
     * handleSpeechResult reads and passes to addClips.
     */
    public CommonB11_2 selectBox;
    /**
     * showReadyState and startRecognition keep exactly one of these visible; a visible
     * startingLayout is the "job running" guard checked by selectMode and the language click.
     */
    public View startLayout, startingLayout;
    public TextView progressText, startButton, stopButton;
    /**
     * Stays -1 unless the single-scene video path sets it from listener.getTrackCount(); it is
     * passed to addSound and to addClips, and onHiddenChanged resets it to -1.
     */
    public int sceneIndex = -1;
    /**
     * Set in onAttach by casting the host context, so the fragment can only be attached to a
     * context that implements EditorView.
     */
    public EditorView listener;
    public Scene currentScene;
    /**
     * A millisecond timestamp string naming the running job. It is non-empty only between
     * submitRecognition and a delivered result, a network error or hiding, and it is what gets
     * passed to SpeechTextManager.addPendingId on cancel.
     */
    public String taskId;
    /**
     * Created lazily, then cleared and refilled by every finished export; the cancel dialog's
     * negative button applies it if it is not null, and hiding the panel drops it.
     */
    public List<WordTiming> speechList;    // 生成的语音识别配音列表
    // 待识别内容的总时长
    public int totalDuration = 0;
    /**
     * Set from the duration argument of onExportFinished and handed to addClips as its start-time
     * argument.
     */
    public long startTime;
    /**
     * The cancel confirmation; while it is showing, a finished export only stores its list, and
     * the dialog's negative button applies it.
     */
    public Dialog confirmDialog;
    /**
     * 0 means no mode chosen yet; updateModeSelection treats any value of 0 or less as unset and
     * may replace it.
     */
    public int speechMode = 0; // 识别模式：42/43=视频，34/44=录音，32=音乐，9999=全部
    /**
     * Preset through setModeAndSound or picked inside startRecognition/submitRecognition; if
     * non-null when the view is created, recognition starts automatically.
     */
    public SoundInfo soundInfo;
    public LinearLayout videoLayout, recordingLayout, musicLayout, allLayout;
    public AppCompatImageView iconVideo, iconRecording, iconMusic, iconAll;
    public MarqueeTextView labelVideo, labelRecording, labelMusic, labelAll;
    public LinearLayout languageLayout;
    public TextView languageText;
    /**
     * Filled together with languageKeys by initData; index i of the keys array is matched to index
     * i of this value array.
     */
    public String[] languageValues = null;
    public String[] languageKeys = null;

    public static SpeechTextFragment newInstance() {
        return new SpeechTextFragment();
    }

    /**
     * The cast throws ClassCastException for a host that is not an EditorView, so every later use
     * of listener can assume it is set.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        listener = (EditorView) context;
    }

    /**
     * Asks the host to hide this panel; returns -1 in both branches, so callers cannot tell
     * whether the host was reached.
     */
    @Override
    public int onBackPressed() {
        if (listener == null) {
            return -1;
        }
        listener.setVisibleState(false, false);
        return -1;
    }

    /**
     * Bound to the title bar's ivCancel button, so closing behaves the same as back.
     */
    private void onCancelClick(View v) {
        onBackPressed();
    }

    /**
     * A single handler for every clickable view, dispatched by view id; tile and language clicks
     * are ignored while a job runs.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ivSelect) {
            // The toggle is written and committed at once, so it persists even if recognition is
            // never started.
            boolean selected = !selectBox.isSelected();
            selectBox.setSelected(selected);
            ConfigMng.getInstance().putBoolean2("key_speech_is_clear", selected);
            ConfigMng.getInstance().commit();
        } else if (v.getId() == R.id.tvStartSpeech) {
            // Each start reports two events: one for whether it is mode 44, and one for the chosen
            // source group.
            if (speechMode == 44) {
                AgentEvent.report("identifyrecord_start");
            } else {
                AgentEvent.report("identifytext_start");
            }
            // 识别文本执行时的事件
            if (speechMode == 42 || speechMode == 43) {
                AgentEvent.report("identifytext_choose_video");
            } else if (speechMode == 34 || speechMode == 44) {
                AgentEvent.report("identifytext_choose_record");
            } else if (speechMode == 32) {
                AgentEvent.report("identifytext_choose_audio");
            } else {
                AgentEvent.report("identifytext_choose_all");
            }
            // Reports happen before startRecognition, so a start refused for lack of network is
            // still counted.
            startRecognition();
        } else if (v.getId() == R.id.tvStopSpeech) {
            // 取消语音识别时的事件
            if (speechMode == 34) {
                AgentEvent.report("teleprompter_identify_cancel");
            } else if (speechMode == 44) {
                AgentEvent.report("identifyrecord_cancel");
            } else {
                AgentEvent.report("identifytext_cancel");
            }
            // The analytics branch uses the mode at click time; cancelRecognition then either
            // stops at once or asks for confirmation.
            cancelRecognition();
        } else if (v.getId() == R.id.ll_video) {
            // The video tile always selects 42 and the recording tile 44; the 43 and 34 variants
            // only arrive through setModeAndSound.
            selectMode(42, false);
        } else if (v.getId() == R.id.ll_recording) {
            selectMode(44, false);
        } else if (v.getId() == R.id.ll_music) {
            selectMode(32, false);
        } else if (v.getId() == R.id.ll_all) {
            selectMode(9999, false);
        } else if (v.getId() == R.id.ll_lan) {
            // Changing the language is blocked mid-job, so a running task keeps the language it
            // started with.
            if (startingLayout.getVisibility() == View.VISIBLE) {
                return; // 识别中
            }

            // Dismissing the dialog calls initData so the label picks up whatever language the
            // dialog saved.
            Dialog dialog = SpeechLanguageDialog.showDialog(getSafeActivity(), 0.8f, listener.getPosition(30));
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    initData();
                }
            });
        }
    }

    /**
     * Showing the panel hides the mask, restores the idle controls and recomputes the default
     * tile. Hiding it clears the job id, results, scene index and mode, so the next showing starts
     * from an unset mode, and tells the host onStop2.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            TextView mBottomBarText = (TextView) $(R.id.tvBottomTitle);
            maskView.setVisibility(View.GONE);
            showReadyState();
            updateModeSelection(true);
        } else {
            taskId = "";
            speechList = null;
            sceneIndex = -1;
            speechMode = 0;
            listener.onStop2();
        }
    }

    /**
     * currentScene is reset to null and only filled in edit mode 1; in other modes the mask keeps
     * its previous visibility.
     */
    @Override
    public void switchScene() {
        currentScene = null;
        if (listener.getTimeline().getEditMode() == 1) {
            currentScene = listener.getCurrentScene();
            // 若是图片类型的场景,不显示语音文案
            if (currentScene.firstMediaObject().getMediaType() == MediaType.MEDIA_IMAGE_TYPE) {
                maskView.setVisibility(View.VISIBLE);
            } else {
                maskView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Closes the panel through onBackPressed and always reports true.
     */
    @Override
    public boolean isEnabled() {
        onBackPressed();
        return true;
    }

    /**
     * First clears the selection and re-enables all twelve tile views; with isReset false, nothing
     * else happens. With isReset the first available source in the order video, recording, music
     * is highlighted. A lock block then narrows the tiles to one, and the all tile is allowed only
     * when at least two of the other three stay enabled.
     */
    public final void updateModeSelection(boolean isReset) {
        videoLayout.setSelected(false);
        recordingLayout.setSelected(false);
        musicLayout.setSelected(false);
        allLayout.setSelected(false);
        videoLayout.setEnabled(true);
        recordingLayout.setEnabled(true);
        musicLayout.setEnabled(true);
        allLayout.setEnabled(true);
        iconVideo.setSelected(false);
        iconRecording.setSelected(false);
        iconMusic.setSelected(false);
        iconAll.setSelected(false);
        iconVideo.setEnabled(true);
        iconRecording.setEnabled(true);
        iconMusic.setEnabled(true);
        iconAll.setEnabled(true);
        labelVideo.setSelected(false);
        labelRecording.setSelected(false);
        labelMusic.setSelected(false);
        labelAll.setSelected(false);
        labelVideo.setEnabled(true);
        labelRecording.setEnabled(true);
        labelMusic.setEnabled(true);
        labelAll.setEnabled(true);

        if (isReset) {
            // 重置默认的模式选择
            int canSelectedCount = 0; // 有可选项的数目
            int videoDuration = 0;
            // Sums every scene's duration converted by secondsToMillis; this total drives both the
            // 300 threshold and the lock block below.
            for (Scene scene : listener.getSceneList()) {
                videoDuration += EditorUtils.secondsToMillis(scene.getDuration());
            }
            UiLogger.logLink("############### videoDuration:" + videoDuration + ", mListener.getSceneList():" + listener.getSceneList());
            // The video tile needs a non-empty scene list and a total of at least 300; speechMode
            // becomes 42 only if it was unset (0 or less).
            if (listener.getSceneList() != null && (listener.getSceneList() == null || listener.getSceneList().size() > 0) && videoDuration >= 300) {
                if (speechMode != 42
                        && speechMode != 43 && speechMode <= 0) {
                    speechMode = 42; // 将默认普通视频配音项选中
                }
                // Only the video and recording branches increment this count, so music is
                // highlighted only when neither of them was.
                canSelectedCount++;
                videoLayout.setSelected(true);
                iconVideo.setSelected(true);
                labelVideo.setSelected(true);
            } else {
                videoLayout.setEnabled(false);
                iconVideo.setEnabled(false);
                labelVideo.setEnabled(false);
            }

            if (listener.getAudioList() != null && (listener.getAudioList() == null || listener.getAudioList().size() > 0)) {
                if (canSelectedCount == 0) {
                    // The recording tile is highlighted only when video was not; speechMode
                    // becomes 44 only if it was unset or 42, so a preset 34 or 44 survives.
                    if (speechMode != 34
                            && speechMode != 44 && (speechMode <= 0 || speechMode == 42)) {
                        speechMode = 44;
                    }
                    canSelectedCount++;
                    recordingLayout.setSelected(true);
                    iconRecording.setSelected(true);
                    labelRecording.setSelected(true);

                    videoLayout.setSelected(false);
                    iconVideo.setSelected(false);
                    labelVideo.setSelected(false);
                }
            } else {
                recordingLayout.setEnabled(false);
                iconRecording.setEnabled(false);
                labelRecording.setEnabled(false);
            }

            if (listener.getMusicList() != null && (listener.getMusicList() == null || listener.getMusicList().size() > 0)) {
                // Music also overrides an unset mode or 42. Example: no scenes, an empty audio
                // list and one music clip give mode 32 with only the music tile highlighted.
                if (canSelectedCount == 0) {
                    if (speechMode != 32 && (speechMode <= 0
                            || speechMode == 42)) {
                        speechMode = 32;
                    }
                    musicLayout.setSelected(true);
                    iconMusic.setSelected(true);
                    labelMusic.setSelected(true);

                    videoLayout.setSelected(false);
                    iconVideo.setSelected(false);
                    labelVideo.setSelected(false);

                    recordingLayout.setSelected(false);
                    iconRecording.setSelected(false);
                    labelRecording.setSelected(false);
                }
            } else {
                musicLayout.setEnabled(false);
                iconMusic.setEnabled(false);
                labelMusic.setEnabled(false);
            }

            // The lock block changes only the tiles, never speechMode. With no sound info
            // anywhere, a current scene, a total over 300 and edit mode not 3, everything except
            // video is disabled.
            if (listener.getSoundInfo2() == null && soundInfo == null) {
                if (listener.getCurrentScene() != null
                        && videoDuration > 300 && listener.getTimeline().getEditMode() != 3)  {
                    recordingLayout.setEnabled(false); // 2
                    videoLayout.setEnabled(true); // 1
                    musicLayout.setEnabled(false); // 3
                    allLayout.setEnabled(false); // 4

                    recordingLayout.setSelected(false);// 2
                    videoLayout.setSelected(true); // 1
                    musicLayout.setSelected(false);// 3
                    allLayout.setSelected(false); // 4

                    iconVideo.setSelected(true); // 1
                    labelVideo.setSelected(true); // 1

                    iconRecording.setEnabled(false); // 2
                    labelRecording.setEnabled(false); // 2

                    iconMusic.setEnabled(false); // 3
                    labelMusic.setEnabled(false); // 3

                    iconAll.setEnabled(false); // 4
                    labelAll.setEnabled(false); // 4
                }
            } else if ((soundInfo != null && soundInfo.getMode() == 34)
                    || (listener.getSoundInfo2() != null && listener.getSoundInfo2().getMode() == 34)) {
                recordingLayout.setEnabled(true); // 2
                videoLayout.setEnabled(false); // 1
                musicLayout.setEnabled(false); // 3
                allLayout.setEnabled(false); // 4

                recordingLayout.setSelected(true); // 2
                videoLayout.setSelected(false); // 1
                musicLayout.setSelected(false); // 3
                allLayout.setSelected(false); // 4

                iconVideo.setEnabled(false); // 1
                labelVideo.setEnabled(false); // 1

                iconRecording.setSelected(true); // 2
                labelRecording.setSelected(true); // 2

                iconMusic.setEnabled(false); // 3
                labelMusic.setEnabled(false); // 3

                iconAll.setEnabled(false); // 4
                labelAll.setEnabled(false); // 4
            } else if ((soundInfo != null && soundInfo.getMode() == 32)
                    || (listener.getSoundInfo2() != null && listener.getSoundInfo2().getMode() == 32)) {
                recordingLayout.setEnabled(false); // 2
                videoLayout.setEnabled(false); // 1
                musicLayout.setEnabled(true); // 3
                allLayout.setEnabled(false); // 4

                recordingLayout.setSelected(false); // 2
                videoLayout.setSelected(false); // 1
                musicLayout.setSelected(true); // 3
                allLayout.setSelected(false); // 4

                iconVideo.setEnabled(false); // 1
                labelVideo.setEnabled(false); // 1

                iconRecording.setEnabled(false); // 2
                labelRecording.setEnabled(false); // 2

                iconMusic.setSelected(true); // 3
                labelMusic.setSelected(true); // 3

                iconAll.setEnabled(false); // 4
                labelAll.setEnabled(false); // 4
            }

            // 至少两项以上可选择，才启用四项混合的可选项
            int enableCount = 0;
            // Counts the enabled state left by the blocks above. Example: video and music enabled,
            // recording disabled gives 2, so the all tile stays available.
            if (recordingLayout.isEnabled()) {
                enableCount++;
            }
            if (videoLayout.isEnabled()) {
                enableCount++;
            }
            if (musicLayout.isEnabled()) {
                enableCount++;
            }
            if (enableCount <= 1) {
                allLayout.setEnabled(false);
                allLayout.setSelected(false);
                iconAll.setEnabled(false);
                labelAll.setEnabled(false);
            }
        }
    }

    /**
     * Ignored while a job runs; otherwise it stores the mode and highlights the matching tile. A
     * mode outside the four groups leaves every tile unhighlighted.
     */
    public final void selectMode(int mode, boolean isReset) {
        if (startingLayout.getVisibility() == View.VISIBLE) {
            return; // 识别中
        }
        speechMode = mode;
        videoLayout.setSelected(false);
        recordingLayout.setSelected(false);
        musicLayout.setSelected(false);
        allLayout.setSelected(false);
        labelVideo.setSelected(false);
        labelRecording.setSelected(false);
        labelMusic.setSelected(false);
        labelAll.setSelected(false);
        iconVideo.setSelected(false);
        iconRecording.setSelected(false);
        iconMusic.setSelected(false);
        iconAll.setSelected(false);
        if (speechMode == 42 || speechMode == 43) {
            videoLayout.setSelected(true);
            iconVideo.setSelected(true);
            labelVideo.setSelected(true);
        } else if (speechMode == 34 || speechMode == 44) {
            recordingLayout.setSelected(true);
            iconRecording.setSelected(true);
            labelRecording.setSelected(true);
        } else if (speechMode == 32) {
            musicLayout.setSelected(true);
            iconMusic.setSelected(true);
            labelMusic.setSelected(true);
        } else if (speechMode == 9999) {
            allLayout.setSelected(true);
            iconAll.setSelected(true);
            labelAll.setSelected(true);
        }
    }

    /**
     * Called before onCreateView with a non-null sound, this makes onCreateView post an automatic
     * startRecognition with this mode.
     */
    public void setModeAndSound(int mode, SoundInfo sounds) {
        speechMode = mode;
        soundInfo = sounds;
    }

    /**
     * Restores the idle controls first. ret == -1 picks one set of tips and any other code the
     * failure set, each chosen by source group: recording (34/44), music (32) or the rest.
     */
    public final void showErrorTips(int ret) {
        showReadyState();
        if (ret == -1) {
            if (speechMode == 34 || speechMode == 44) {
                ToastUtil.showResIdWithOptions(R.string.identify_txt_tips4, Toast.LENGTH_LONG, Gravity.CENTER);
            } else if (speechMode == 32) {
                ToastUtil.showResIdWithOptions(R.string.identify_txt_tips8, Toast.LENGTH_LONG, Gravity.CENTER);
            } else {
                ToastUtil.showResIdWithOptions(R.string.identify_txt_tips2, Toast.LENGTH_LONG, Gravity.CENTER);
            }
        } else {
            // 识别失败
            if (speechMode == 34 || speechMode == 44) {
                ToastUtil.showResIdWithOptions(R.string.identify_txt_tips5, Toast.LENGTH_LONG, Gravity.CENTER);
            } else if (speechMode == 32) {
                ToastUtil.showResIdWithOptions(R.string.identify_txt_tips9, Toast.LENGTH_LONG, Gravity.CENTER);
            } else {
                ToastUtil.showResIdWithOptions(R.string.identify_txt_tips3, Toast.LENGTH_LONG, Gravity.CENTER);
            }
        }
    }

    /**
     * Stops with a toast when getNetworkType reports 0. Otherwise it computes totalDuration for
     * the mode, caps it by the account limit and then either hands off or starts locally.
     */
    public final void startRecognition() {
        if (CoreUtils.getNetworkType(getSafeActivity()) == 0) {
            ToastUtil.showResIdWithOptions(R.string.index_txt_tips18, Toast.LENGTH_LONG, Gravity.CENTER);
            return;
        }
        totalDuration = 0;
        // For recordings, a host sound of mode 34 is measured alone (trim end minus trim start);
        // otherwise every clip in the audio list is summed.
        if (speechMode == 44) {
            SoundInfo sounds = listener.getSoundInfo2();
            if (sounds != null && sounds.getMode() == 34) {
                totalDuration = sounds.getTrimEnd() - sounds.getTrimStart();
            } else {
                ArrayList<SoundInfo> audioList = listener.getAudioList();
                for (SoundInfo sound : audioList) {
                    totalDuration += sound.getTrimEnd() - sound.getTrimStart();
                }
            }
        } else if (speechMode == 32) {
            SoundInfo sounds = listener.getSoundInfo2();
            if (sounds != null && sounds.getMode() == 32) {
                totalDuration = sounds.getTrimEnd() - sounds.getTrimStart();
            } else {
                ArrayList<SoundInfo> audioList = listener.getMusicList();
                for (SoundInfo sound : audioList) {
                    totalDuration += sound.getTrimEnd() - sound.getTrimStart();
                }
            }
        } else if (speechMode == 9999) {
            // 四项混合的配音总时长
            for (SoundInfo sound : listener.getAudioList()) {
                // Mode 9999 adds all recordings, all music and all scenes together.
                totalDuration += sound.getTrimEnd() - sound.getTrimStart();
            }
            for (SoundInfo sound : listener.getMusicList()) {
                totalDuration += sound.getTrimEnd() - sound.getTrimStart();
            }
            for (Scene scene: listener.getSceneList()) {
                totalDuration += EditorUtils.secondsToMillis(scene.getDuration());
            }
        } else {
            // The video path prefers a preset soundInfo. Edit mode 3 measures every scene;
            // otherwise only the current scene is measured, and sceneIndex is taken from
            // getTrackCount().
            if (soundInfo != null) {
                totalDuration = soundInfo.getTrimEnd() - soundInfo.getTrimStart();
            } else if (listener.getTimeline().getEditMode() == 3) {
                for (Scene scene: listener.getSceneList()) {
                    totalDuration += EditorUtils.secondsToMillis(scene.getDuration());
                }
            } else {
                totalDuration = EditorUtils.secondsToMillis(listener.getCurrentScene().getDuration());
                sceneIndex = listener.getTrackCount();
            }
        }
        // The account limit is in seconds and converted before comparing. Example: a limit of 30
        // and a 45000 total give 30000.
        int maxDuration = CoreService.getInstance().getAccountModule().getSoundTextCount();
        if (totalDuration > EditorUtils.secondsToMillis(maxDuration)) {
            totalDuration = EditorUtils.secondsToMillis(maxDuration);
        }
        // Jobs longer than this go to the host through listener.addSound after the panel closes,
        // instead of running here.
        if (totalDuration > 60 * 1000) {
            // 时长超过一分钟
            onBackPressed();
            // Before handing off, the recording and music modes choose soundInfo: the host sound
            // if its mode matches, else the first clip of the list. Video modes keep the current
            // soundInfo.
            if (speechMode == 44) {
                SoundInfo sounds = listener.getSoundInfo2();
                if (sounds != null && sounds.getMode() == 34) {
                    soundInfo = sounds;
                } else {
                    ArrayList<SoundInfo> audioList = listener.getAudioList();
                    if (audioList != null && audioList.size() > 0) {
                        soundInfo = audioList.get(0);
                    }
                }
            } else if (speechMode == 32) {
                SoundInfo sounds = listener.getSoundInfo2();
                if (sounds != null && sounds.getMode() == 32) {
                    soundInfo = sounds;
                } else {
                    ArrayList<SoundInfo> audioList = listener.getMusicList();
                    if (audioList != null && audioList.size() > 0) {
                        soundInfo = audioList.get(0);
                    }
                }
            }
            listener.addSound(sceneIndex, totalDuration, speechMode, soundInfo);
        } else {
            // 开始语音识别
            $(R.id.ivCancel).setVisibility(View.GONE);
            // Hides the close and start buttons and switches to the progress view at 1% before the
            // job is submitted, so the running guard is set first.
            startButton.setVisibility(View.GONE);
            stopButton.setVisibility(View.VISIBLE);
            progressText.setText("1%");
            startLayout.setVisibility(View.GONE);
            startingLayout.setVisibility(View.VISIBLE);
            submitRecognition(totalDuration);
        }
    }

    /**
     * Picks one of three SpeechTextManager jobs. Recording or music modes with several clips and
     * no host sound export the clip list; 9999 exports all scenes plus the merged clips. Every
     * other case separates audio from a single sound or from a trimmed scene list.
     */
    public final void submitRecognition(int duration) {
        List<Scene> sceneList = new ArrayList<>();
        UiLogger.logLink("####################### getEditMode:" + listener.getTimeline().getEditMode() + ", index:" + listener.getTrackCount());
        // Offset passed to separateAudio: the chosen sound's start for audio modes, or the summed
        // length of the earlier scenes in single-scene video mode.
        long start = 0;
        ArrayList<SoundInfo> audioList = new ArrayList<>();
        SoundInfo sound = listener.getSoundInfo2();
        if (speechMode == 44) {
            // For modes 44 and 32 this is the host's own list object; mode 9999 instead fills the
            // fresh local list, so the merge does not touch the host lists.
            audioList = listener.getAudioList();
        } else if (speechMode == 32) {
            audioList = listener.getMusicList();
        } else if (speechMode == 9999) {
            // 合并录音配音+音频配音列表
            audioList.addAll(listener.getAudioList());
            audioList.addAll(listener.getMusicList());
        }

        // Multi-clip export is used only when no host sound is set; with exactly one clip, or with
        // a host sound, the separateAudio path is taken.
        if ((speechMode == 44 || speechMode == 32)
                && audioList != null && audioList.size() > 1 && sound == null) {
            taskId = String.valueOf(System.currentTimeMillis());
            SpeechTextManager.startExport(getSafeActivity(), new Handler(), duration, taskId, speechMode, null, audioList, new ExportCallback() {
                @Override
                public void onProgressUpdate(String taskId, int progress) {
                    // Progress arrives as an integer percentage and replaces the 1% set at start.
                    progressText.setText(String.valueOf(progress)+"%");
                }

                @Override
                public void onExportFinished(String outputPath, String coverImgPath, int previewSizeWidth,
                                             int previewSizeHeight, List<WordTiming> list, long duration) {
                    // The callback's duration becomes startTime, and its previewSizeHeight is what
                    // handleSpeechResult forwards to addClips as the second index argument.
                    startTime = duration;
                    UiLogger.logLink("############################ mSpeechLists addSpeechCoun ----1111111111list.size()：" + list.size());
                    $(R.id.ivCancel).setVisibility(View.VISIBLE);
                    if (speechList == null) {
                        speechList = new ArrayList<>();
                    }
                    speechList.clear();
                    speechList.addAll(list);
                    // True whenever no confirmation dialog is on screen; if one is, the list is
                    // kept for the dialog's negative button.
                    if ((confirmDialog != null && !confirmDialog.isShowing()) || confirmDialog == null) {
                        handleSpeechResult(previewSizeHeight, startTime);
                    }
                }

                @Override
                public void onFailed(int ret, String msg, String taskId) {
                    showErrorTips(ret);
                }

                @Override
                public void onCancelled() {
                    showReadyState();
                }

                @Override
                public void onSuccess(String outputPath) {

                }
            });
        } else if (speechMode == 9999) {
            // A fresh timestamp id replaces any earlier one, so a cancel only marks the latest
            // job.
            taskId = String.valueOf(System.currentTimeMillis());
            SpeechTextManager.startExport(getSafeActivity(), new Handler(), duration, taskId, speechMode, listener.getSceneList(), audioList, new ExportCallback() {
                @Override
                public void onProgressUpdate(String taskId, int progress) {
                    progressText.setText(String.valueOf(progress)+"%");
                }

                @Override
                public void onExportFinished(String outputPath, String coverImgPath, int previewSizeWidth,
                                             int previewSizeHeight, List<WordTiming> list, long duration) {
                    startTime = duration;
                    UiLogger.logLink("############################ mSpeechLists addSpeechCoun ----1111111111list.size()：" + list.size());
                    $(R.id.ivCancel).setVisibility(View.VISIBLE);
                    if (speechList == null) {
                        speechList = new ArrayList<>();
                    }
                    speechList.clear();
                    speechList.addAll(list);
                    if ((confirmDialog != null && !confirmDialog.isShowing()) || confirmDialog == null) {
                        handleSpeechResult(previewSizeHeight, startTime);
                    }
                }

                @Override
                public void onFailed(int ret, String msg, String taskId) {
                    showErrorTips(ret);
                }

                @Override
                public void onCancelled() {
                    showReadyState();
                }

                @Override
                public void onSuccess(String outputPath) {

                }
            });
        } else {
            // For a single audio source, the host sound wins if its mode is 34 or 32; otherwise
            // the first clip of the list is used.
            if (speechMode == 44 || speechMode == 32) {
                if (sound != null && (sound.getMode() == 34
                        || sound.getMode() == 32)) {
                    soundInfo = sound;
                } else {
                    soundInfo = audioList.get(0);
                }
                start = soundInfo.getStart();
            } else {
                List<Scene> allScenes = listener.getSceneList();
                // In edit mode 3, scenes are copied in order until the running total would pass
                // duration. The crossing scene is trimmed to the remainder, and later scenes are
                // dropped.
                if (listener.getTimeline().getEditMode() == 3) {
                    int curDuration = 0;
                    for (Scene scene: allScenes) {
                        // Example: scenes of 4 s and 5 s with duration 6000 copy the first whole,
                        // then trim the second to trimStart plus millisToSeconds(2000); if
                        // duration equals the total, no scene is trimmed.
                        if (curDuration + EditorUtils.secondsToMillis(scene.getDuration()) > duration) {
                            // curDuration: 当前场景的时长起始位置
                            Scene tmpScene = scene.copy();
                            MediaObject mediaObject = tmpScene.firstMediaObject();
                            mediaObject.setTrim(mediaObject.getTrimStart(),
                                    mediaObject.getTrimStart() + EditorUtils.millisToSeconds(duration - curDuration));
                            sceneList.add(tmpScene);
                            break;
                        }
                        curDuration += EditorUtils.secondsToMillis(scene.getDuration());
                        sceneList.add(scene.copy());
                    }
                } else {
                    // The current scene is copied so trimming never alters the timeline's own
                    // scene; it is trimmed only when the cap made duration shorter than the scene.
                    Scene tmpScene = listener.getCurrentScene().copy();
                    if (duration == EditorUtils.secondsToMillis(tmpScene.getDuration())) {
                        sceneList.add(tmpScene);
                    } else {
                        MediaObject mediaObject = tmpScene.firstMediaObject();
                        mediaObject.setTrim(mediaObject.getTrimStart(),
                                mediaObject.getTrimStart() + EditorUtils.millisToSeconds(duration));
                        sceneList.add(tmpScene);
                    }

                    sceneIndex = listener.getTrackCount();
                    for (int i = 0; i < sceneIndex; i++) {
                        Scene scene = allScenes.get(i);
                        // Sums each earlier scene's first media object duration times 1000.
                        // Example: 2.5 and 3 give a start of 5500; the float sum is narrowed to
                        // long by the compound assignment.
                        start += scene.firstMediaObject().getDuration() * 1000.0F;
                    }
                }
            }

            taskId = String.valueOf(System.currentTimeMillis());
            // Receives the built scene list, or an empty one for audio modes, together with the
            // offset and chosen sound; its callbacks match the export callbacks above.
            SpeechTextManager.separateAudio(getSafeActivity(), new Handler(), sceneList,
                    duration, sceneIndex, taskId, start, speechMode, soundInfo, new ExportCallback() {
                @Override
                public void onProgressUpdate(String taskId, int progress) {
                    progressText.setText(String.valueOf(progress)+"%");
                }

                @Override
                public void onExportFinished(String outputPath, String coverImgPath, int previewSizeWidth,
                                             int previewSizeHeight, List<WordTiming> list, long duration) {
                    startTime = duration;
                    UiLogger.logLink("############################ mSpeechLists addSpeechCoun ~~~~~~1111111111 list.size()：" + list.size());
                    $(R.id.ivCancel).setVisibility(View.VISIBLE);
                    if (speechList == null) {
                        speechList = new ArrayList<>();
                    }
                    speechList.clear();
                    speechList.addAll(list);
                    if ((confirmDialog != null && !confirmDialog.isShowing()) || confirmDialog == null) {
                        handleSpeechResult(previewSizeHeight, startTime);
                    }
                }

                @Override
                public void onFailed(int ret, String msg, String taskId) {
                    showErrorTips(ret);
                }

                @Override
                public void onCancelled() {
                    showReadyState();
                }

                @Override
                public void onSuccess(String outputPath) {

                }
            });
        }
    }

    /**
     * When the manager is busy, the job is marked pending and the panel resets at once. Otherwise
     * a confirmation dialog opens: confirming marks the job pending, and declining applies any
     * result that arrived meanwhile.
     */
    public final void cancelRecognition() {
        if (!SpeechTextManager.idle) {
            SpeechTextManager.addPendingId(taskId);
            showReadyState();
        } else {
            confirmDialog = Dialogs.showTwoButtons(getSafeActivity(), getString(R.string.identify_txt_tips1),
                    getString(R.string.index_btn_confirm), getString(R.string.index_btn_cancel),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (speechMode == 42
                                    || speechMode == 43) {
                                AgentEvent.report("identifytext_cancel_success");
                            } else if (speechMode == 44) {
                                AgentEvent.report("identifyrecord_cancel_success");
                            }
                            dialog.dismiss();
                            SpeechTextManager.addPendingId(taskId);
                            showReadyState();
                        }
                    }, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // Applies results held back while the dialog was showing;
                            // totalDuration is passed in the index slot here.
                            if (speechList != null) {
                                handleSpeechResult(totalDuration, startTime);
                            }
                        }
                    });
            confirmDialog.show();
        }
    }

    /**
     * Posting to startingLayout queues the work on the UI thread after the current callback
     * returns. The parameter sceneIndex shadows the field, which is read through
     * SpeechTextFragment.this.
     */
    public final void handleSpeechResult(int sceneIndex, long startTime) {
        startingLayout.post(new Runnable() {
            @Override
            public void run() {
                // A non-empty list clears taskId and calls addClips with the clear flag, field
                // index, argument index, mode, false and startTime, then closes the panel; an
                // empty list resets and shows the "nothing recognized" tip for the source group.
                if (speechList != null && speechList.size() > 0) {
                    taskId = "";
                    UiLogger.logLink("############################ mSpeechLists addSpeechCoun ~~~~~~1111111111 mSpeechLists.size()：" + speechList.size());
                    listener.addClips(speechList, ConfigMng.getInstance().getBoolean("key_speech_is_clear", true),
                            SpeechTextFragment.this.sceneIndex, sceneIndex, speechMode, false, startTime);
                    onBackPressed();
                } else {
                    showReadyState();
                    if (speechMode == 34
                            || speechMode == 44) {
                        ToastUtil.showResIdWithOptions(R.string.identify_txt_tips4, Toast.LENGTH_LONG, Gravity.CENTER);
                    } else if (speechMode == 32) {
                        ToastUtil.showResIdWithOptions(R.string.identify_txt_tips8, Toast.LENGTH_LONG, Gravity.CENTER);
                    } else {
                        ToastUtil.showResIdWithOptions(R.string.identify_txt_tips2, Toast.LENGTH_LONG, Gravity.CENTER);
                    }
                }
            }
        });
    }

    /**
     * Puts the panel back into its idle state: start controls at 0%, stop hidden, close button
     * shown and the checkbox re-read from config.
     */
    public final void showReadyState() {
        selectBox.setSelected(ConfigMng.getInstance().getBoolean("key_speech_is_clear", true));
        startLayout.setVisibility(View.VISIBLE);
        startingLayout.setVisibility(View.GONE);
        progressText.setText("0%");
        startButton.setVisibility(View.VISIBLE);
        stopButton.setVisibility(View.GONE);
        $(R.id.ivCancel).setVisibility(View.VISIBLE);
    }

    /**
     * Order matters: tile views are bound before updateModeSelection, and the checkbox and buttons
     * before showReadyState. Both methods read those fields, so binding them later would fail.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        mRoot = inflater.inflate(R.layout.fragment_edit_speechtext, container, false);
        ((TextView) $(R.id.tvBottomTitle)).setText(getResources().getString(R.string.identify_txt_text));
        $(R.id.ivSure).setVisibility(View.GONE);
        $(R.id.ivCancel).setOnClickListener(v -> onCancelClick(v));
        videoLayout = (LinearLayout) $(R.id.ll_video);
        recordingLayout = (LinearLayout) $(R.id.ll_recording);
        musicLayout = (LinearLayout) $(R.id.ll_music);
        allLayout = (LinearLayout) $(R.id.ll_all);
        iconVideo = (AppCompatImageView) $(R.id.aci_video);
        iconRecording = (AppCompatImageView) $(R.id.aci_recording);
        iconMusic = (AppCompatImageView) $(R.id.aci_music);
        iconAll = (AppCompatImageView) $(R.id.aci_all);
        labelVideo = (MarqueeTextView) $(R.id.tv_video);
        labelRecording = (MarqueeTextView) $(R.id.tv_recording);
        labelMusic = (MarqueeTextView) $(R.id.tv_music);
        labelAll = (MarqueeTextView) $(R.id.tv_all);
        languageLayout = (LinearLayout) $(R.id.ll_lan);
        languageText = (TextView) $(R.id.tv_lan);

        LinearLayout.LayoutParams videoLayoutParam = (LinearLayout.LayoutParams) videoLayout.getLayoutParams();
        LinearLayout.LayoutParams recordingLayoutParam = (LinearLayout.LayoutParams) recordingLayout.getLayoutParams();
        LinearLayout.LayoutParams musicLayoutParam = (LinearLayout.LayoutParams) musicLayout.getLayoutParams();
        LinearLayout.LayoutParams allLayoutParam = (LinearLayout.LayoutParams) allLayout.getLayoutParams();

        // Four square tiles share the width left after 56 dp, each capped at 76 dp.
        int margin = DisplayUtil.dpToPx(6.0f);
        // Example at 3 px per dp on a 1080 px screen: (1080 - 168) / 4 = 228, equal to the 228 px
        // cap, so tiles are 228 px with 18 px margins.
        int defaultWidth = (DisplayUtil.getScreenWidth() - DisplayUtil.dpToPx(56.0f)) / 4;
        int maxWidth = DisplayUtil.dpToPx(76.0f);
        if (defaultWidth > maxWidth) {
            // When capped, the leftover width is split into eight equal margins, two per tile; a
            // 1440 px screen at 3 px per dp gives (1440 - 912) / 8 = 66 px.
            margin = (DisplayUtil.getScreenWidth() - DisplayUtil.dpToPx(76.0f) * 4) / 8;
            videoLayoutParam.width = maxWidth;
            videoLayoutParam.height = maxWidth;
            recordingLayoutParam.width = maxWidth;
            recordingLayoutParam.height = maxWidth;
            musicLayoutParam.width = maxWidth;
            musicLayoutParam.height = maxWidth;
            allLayoutParam.width = maxWidth;
            allLayoutParam.height = maxWidth;
        } else {
            videoLayoutParam.width = defaultWidth;
            videoLayoutParam.height = defaultWidth;
            recordingLayoutParam.width = defaultWidth;
            recordingLayoutParam.height = defaultWidth;
            musicLayoutParam.width = defaultWidth;
            musicLayoutParam.height = defaultWidth;
            allLayoutParam.width = defaultWidth;
            allLayoutParam.height = defaultWidth;
        }

        videoLayoutParam.setMargins(margin, 0, margin, 0);
        videoLayout.setLayoutParams(videoLayoutParam);
        recordingLayoutParam.setMargins(margin, 0, margin, 0);
        recordingLayout.setLayoutParams(recordingLayoutParam);
        musicLayoutParam.setMargins(margin, 0, margin, 0);
        musicLayout.setLayoutParams(musicLayoutParam);
        allLayoutParam.setMargins(margin, 0, margin, 0);
        allLayout.setLayoutParams(allLayoutParam);

        videoLayout.setOnClickListener(this);
        recordingLayout.setOnClickListener(this);
        musicLayout.setOnClickListener(this);
        allLayout.setOnClickListener(this);
        languageLayout.setOnClickListener(this);

        // Runs before maskView and the start controls are bound; it only touches the tile views
        // and the listener.
        updateModeSelection(true);
        maskView = $(R.id.mask);
        selectBox = (CommonB11_2) $(R.id.ivSelect);
        startLayout = $(R.id.llStart);
        startingLayout = $(R.id.llStarting);
        progressText = (TextView) $(R.id.tvProgressText);
        startButton = (TextView) $(R.id.tvStartSpeech);
        stopButton = (TextView) $(R.id.tvStopSpeech);
        selectBox.setOnClickListener(this);
        startButton.setOnClickListener(this);
        stopButton.setOnClickListener(this);
        showReadyState();
        // Posting delays the automatic start until the view is attached and laid out, so
        // startRecognition can change its visibility.
        if (soundInfo != null) {
            startButton.post(new Runnable() {
                @Override
                public void run() {
                    startRecognition();
                }
            });
        }
        // Registration here is undone in onDestroy; without it, onEventMainThread never receives
        // network errors.
        EventBus.getDefault().register(SpeechTextFragment.this);
        initData();
        return mRoot;
    }

    /**
     * 刷新识别语言的显示
     */
    public final void initData() {
        // An empty saved language falls back to the app's current language.
        String lan = ConfigMng.getInstance().getString("LanguageConstant_speech_language", "");
        if (TextUtils.isEmpty(lan)) {
            lan = LanguageUtil.getCurrentLanguage();
        }
        languageValues = getResources().getStringArray(R.array.language_value);
        languageKeys = getResources().getStringArray(R.array.language_key);
        String currentKey = "";
        // The first matching key picks the display name from the value array at the same index.
        for (int i = 0; i < languageKeys.length; i++) {
            if (lan.equals(languageKeys[i])) {
                currentKey = languageValues[i];
                break;
            }
        }
        String content = getResources().getString(R.string.identify_txt_language, currentKey);
        SpannableStringBuilder sb = new SpannableStringBuilder(content);
        ForegroundColorSpan color = new ForegroundColorSpan(ContextCompat.getColor(getSafeActivity(), R.color.t6));
        // The display name is coloured only where it appears in the formatted text; when it is not
        // found, the plain text is shown.
        int currentKeyStart = content.indexOf(currentKey);
        if (currentKeyStart == -1) {
            languageText.setText(content);
            return;
        }
        sb.setSpan(color, currentKeyStart, currentKeyStart + currentKey.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        languageText.setText(sb);
    }

    /**
     * Checks registration first, because unregistering a subscriber that was never registered
     * throws in EventBus.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (EventBus.getDefault().isRegistered(SpeechTextFragment.this)) {
            EventBus.getDefault().unregister(SpeechTextFragment.this);
        }
    }

    /**
     * Delivered on the main thread. A network error while taskId is non-empty marks that job
     * pending, clears the id, resets the panel and shows the failure tip for the source group;
     * with no running job it does nothing.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(GlobalEvent event) {
        if (event.getAction() == ActionEnum.NETWORKERR) {
            if (!TextUtils.isEmpty(taskId)) {
                SpeechTextManager.addPendingId(taskId);
                taskId = "";
                showReadyState();
                if (speechMode == 34 || speechMode == 44) {
                    ToastUtil.showResIdWithOptions(R.string.identify_txt_tips5, Toast.LENGTH_LONG, Gravity.CENTER);
                } else if (speechMode == 32) {
                    ToastUtil.showResIdWithOptions(R.string.identify_txt_tips9, Toast.LENGTH_LONG, Gravity.CENTER);
                } else {
                    ToastUtil.showResIdWithOptions(R.string.identify_txt_tips3, Toast.LENGTH_LONG, Gravity.CENTER);
                }
            }
        }
    }
}
