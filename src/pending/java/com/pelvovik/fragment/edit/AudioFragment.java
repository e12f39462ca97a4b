/*
 * Records microphone audio into a temporary file while the host editor plays the timeline, and
 * adds each take to the timeline as an AudioInfo. A tap on the audio button goes through the
 * gesture detector to startRecording. That method checks permission and microphone availability,
 * builds an AudioRecord, hands it to VolumeDeal, mutes music playback and starts a handler loop
 * that keeps extending the current take's end time from the editor. stopRecording is reached by a
 * second tap, touch-up handling, back press or pause; it stops VolumeDeal, checks the file's
 * duration and reports the outcome to the RecordListener. Scenes and duration are snapshotted
 * whenever the fragment is shown, so Cancel can roll the editor back.
 */
package com.pelvovik.fragment.edit;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cylerix.core.agent.AgentEvent;
import com.cylerix.core.utils.FileUtil;
import com.pelvovik.R;
import com.pelvovik.model.AudioInfo;
import com.pelvovik.model.ExtSceneParam;
import com.pelvovik.ui.widgets.wave.draw.VolumeDeal;
import com.alvaza.VirtualVideo;
import com.alvaza.models.Scene;

import lib.common.ui.dialog.DialogUtil;
import lib.common.util.permission.PermissionChecker;
import lib.log.core.Logger;
import lib.permission.request.PermissionRequest;
import lib.permission.request.callback.PermissionCallback;
import lib.editor.edit.BackPressHandler;
import lib.editor.edit.EditActivityCallback;
import lib.editor.util.ActivityHelper;
import lib.editor.util.PathUtils;
import lib.editor.util.TimeUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class AudioFragment extends com.cylerix.common.base.ui.BaseFragment implements PermissionCallback.OnRationaleListener, PermissionCallback.OnDeniedListener,
        PermissionCallback.OnResultListener , BackPressHandler {
    /**
     * Sample rate in Hz for the recorder built in initRecorder; isMicAvailable repeats the same
     * value as a literal, so the probe and the real recorder use one configuration.
     */
    private static final int sampleRate = 44100;
    /**
     * Host activity cast in onAttach; every timeline, playback and seek call goes through it, so a
     * host that does not implement EditActivityCallback fails with ClassCastException on attach.
     */
    public EditActivityCallback editor;
    /**
     * recording becomes true only after initRecorder and startVolumeMonitor succeed, and it gates
     * the handler loop, tap toggling, and the stops in onPause and onBackPressed.
     */
    public boolean recording = false, pressed = false;
    /**
     * Temporary file of the latest take; each initRecorder call points it at a new path, and
     * stopRecording deletes it when the take is too short.
     */
    public File outputFile = null;
    /**
     * Take being recorded or last finished; the handler loop stops when it is null, and Cancel and
     * hiding clear it.
     */
    public AudioInfo currentAudio = null;
    /**
     * Takes recorded since the fragment was last shown; Cancel removes all of them from the
     * timeline at once.
     */
    public ArrayList<AudioInfo> audioList = new ArrayList<>();
    /**
     * Deep copies made by loadScenes, restored into the editor by Cancel when recording made the
     * project longer.
     */
    public ArrayList<Scene> sceneList = new ArrayList<>();
    /**
     * Non-null only between a started session and stopRecording; stopRecording returns at once
     * when it is null, so repeated stop calls do nothing.
     */
    public VolumeDeal volumeDeal = null;
    /**
     * minBufferSize comes from AudioRecord.getMinBufferSize, startTime is the editor position when
     * recording began, and totalDuration is the editor duration captured by loadScenes.
     */
    public int minBufferSize, startTime, totalDuration;
    public AudioRecord audioRecord = null;
    public Handler handler;
    /**
     * Editor position of the take's end, written by the handler loop and used by stopRecording to
     * set the final end time and the seek target.
     */
    public int recordTime;
    public TextView titleView;
    public View startView, stopView;
    public boolean extractMode = false, saved;
    public LinearLayout audioButton;
    public ArrayList<Short> samples = new ArrayList();
    public GestureDetector gestureDetector;
    public RecordListener listener;
    public AudioManager audioManager;
    public boolean muted;
    /**
     * Message code of the self-reposting handler loop; startRecording removes pending copies
     * before sending so only one loop runs.
     */
    public int recordMessage = 501;

    public static AudioFragment newInstance() {
        return new AudioFragment();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        editor = (EditActivityCallback) context;
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }

    /**
     * Returns the current grant state; when not granted it starts an asynchronous request with
     * code 9 and returns false, so the caller abandons this tap and the user must tap again after
     * granting.
     */
    public final boolean checkMicPermission() {
        boolean granted = PermissionChecker.getInstance().hasPermissions(getActivity(), new String[]{"android.permission.RECORD_AUDIO"});
        if (!granted) {
            PermissionRequest.with(this)
                    .showRationale(true)
                    .permission("android.permission.RECORD_AUDIO")
                    .requestCode(9)
                    .setRationaleListener(this)
                    .setDeniedListener(this)
                    .setResultListener(this)
                    .request();
        }
        return granted;
    }

    @Override
    public void onPermissionDenied(int requestCode) {
    }

    @Override
    public void onShowRationale(int requestCode) {
        // Explains the need for the microphone, then re-requests with the rationale skipped so the
        // dialog is not shown twice.
        DialogUtil.createTextDialog(getActivity(), getString(R.string.NSMicrophoneUsageDescription), getString(R.string.index_btn_allow),
                getString(R.string.index_btn_cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                PermissionRequest.with(AudioFragment.this)
                        .skipRationale()
                        .permission("android.permission.RECORD_AUDIO")
                        .setResultListener(AudioFragment.this)
                        .requestCode(9)
                        .request();
            }
        }, null).show();
    }

    @Override
    public void onPermissionCancel(int requestCode) {
    }

    @Override
    public void onPermissionDeniedForever(int requestCode, final Intent intent) {
        // The permission cannot be requested again; confirming opens the settings intent supplied
        // by the permission library.
        DialogUtil.createTextDialog(getActivity(), getString(R.string.permission_txt_microphone1), getString(R.string.index_btn_setting),
                getString(R.string.index_btn_cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                startActivity(intent);
            }
        }, null).show();
    }

    @Override
    public void onPermissionGranted(int requestCode) {
        PermissionChecker.getInstance().hasPermissions(getActivity(), new String[]{"android.permission.RECORD_AUDIO"});
    }

    /**
     * Needs initRecorder to have run, since it uses outputFile and audioRecord; VolumeDeal
     * receives the recorder, buffer size, output file name, temp directory and the samples list,
     * and the callback consumes every message.
     */
    public final void startVolumeMonitor() {
        if (outputFile == null)
            return;
        volumeDeal = new VolumeDeal();
        volumeDeal.Start(audioRecord, startTime, null, minBufferSize,
                FileUtil.getName(outputFile.getPath()), PathUtils.getTempPath(), new Handler.Callback() {
                    @Override
                    public boolean handleMessage(@NonNull Message msg) {
                        return true;
                    }
                }, getSafeActivity(), samples);
    }

    /**
     * Without a listener no touch is consumed, so the button stays inert. Up or cancel while
     * pressed and recording stops the take, and every event still reaches the gesture detector for
     * tap detection.
     */
    public final boolean handleTouch(MotionEvent event) {
        if (listener == null)
            return false;
        if ((event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL)
                && pressed && recording) {
            stopRecording();
        }
        return gestureDetector.onTouchEvent(event);
    }

    /**
     * onSingleTapConfirmed has already switched the UI into recording state, so every failure
     * branch below restores the title, button selection, Sure/Cancel buttons and start/stop views.
     */
    public final void startRecording() {
        if(!checkMicPermission()){
            titleView.setText(R.string.record_txt_record1);
            audioButton.setSelected(false);
            $(R.id.ivSure).setEnabled(true);
            $(R.id.ivCancel).setEnabled(true);
            startView.setVisibility(View.GONE);
            stopView.setVisibility(View.VISIBLE);
            return;
        }

        // Opens a second, short-lived AudioRecord to find out whether another app holds the
        // microphone.
        if (!isMicAvailable()) {
            onToast(getResources().getString(R.string.index_txt_tips16));
            titleView.setText(R.string.record_txt_record1);
            audioButton.setSelected(false);
            $(R.id.ivSure).setEnabled(true);
            $(R.id.ivCancel).setEnabled(true);
            startView.setVisibility(View.GONE);
            stopView.setVisibility(View.VISIBLE);
        } else {
            startTime = editor.getCurrentPosition(false);
            recordTime = 0;
            AgentEvent.report("record_start");
            listener.onRecordStart();
            // Music is muted before the recorder is built, so the catch block must unmute as well
            // as release the recorder.
            setMuted(true);
            try {
                initRecorder();
                startVolumeMonitor();
            } catch (Exception e) {
                e.printStackTrace();
                recording = false;
                setMuted(false);
                if (audioRecord != null) {
                    audioRecord.release();
                    audioRecord = null;
                }
                titleView.setText(R.string.record_txt_record1);
                audioButton.setSelected(false);
                $(R.id.ivSure).setEnabled(true);
                $(R.id.ivCancel).setEnabled(true);
                startView.setVisibility(View.GONE);
                stopView.setVisibility(View.VISIBLE);
                return;
            }
            // recording is set only after the recorder exists, so the loop started below finds it
            // true on its first tick.
            editor.setPlayControlEnabled(false);
            recording = true;
            editor.getTimeline().setAddButtonText(getString(R.string.index_btn_add), 34);
            currentAudio = new AudioInfo(TimeUtils.nextId(), outputFile.getAbsolutePath());
            currentAudio.setStartRecordTime(editor.getCurrentPosition(false));
            audioList.add(currentAudio);
            editor.setRecording(true);
            // Clearing pending messages first prevents two loops from running when a take starts
            // again quickly.
            handler.removeMessages(recordMessage);
            handler.sendEmptyMessage(recordMessage);
            editor.onVideoStart();
        }
    }

    /**
     * Returns early when no session has started or the permission is no longer held, so
     * overlapping calls from touch-up, onPause and back press leave state unchanged.
     */
    public final void stopRecording() {
        Logger.e("==stopRecord==");
        if (volumeDeal == null)
            return;
        if(!PermissionChecker.getInstance().hasPermissions(getActivity(), new String[]{"android.permission.RECORD_AUDIO"})){
            return;
        }
        AgentEvent.report("record_end");
        AgentEvent.report("record_save");
        AgentEvent.report("audio_use", true);
        ActivityHelper.refresh();
        if (volumeDeal != null) {
            try {
                audioButton.setSelected(false);
                startView.setVisibility(View.GONE);
                stopView.setVisibility(View.VISIBLE);
                $(R.id.ivSure).setEnabled(true);
                $(R.id.ivCancel).setEnabled(true);
                titleView.setText(R.string.record_txt_record1);
                volumeDeal.Stop();
                recording = false;
                editor.setRecording(false);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // A missing file keeps duration at 0. A take of 0.1 or less, e.g. 0.05, is rejected: a
            // toast is shown, the file is deleted and the listener gets false. Longer takes get
            // their final end time and set saved.
            if (outputFile != null) {
                float duration = 0f;
                if (outputFile.exists()) {
                    duration = VirtualVideo.getMediaInfo(outputFile.getAbsolutePath(), null);
                }
                if (duration <= 0.1f) {
                    onToast(getResources().getString(R.string.index_txt_tips13, String.valueOf(0.1)));
                    outputFile.delete();
                    listener.onRecordFinished(false);
                } else {
                    listener.onRecordFinished(true);
                    if (currentAudio != null) {
                        currentAudio.setEndRecordTime(recordTime);
                        editor.getTimeline().updateAudio(currentAudio, true);
                    }
                    saved = true;
                }
            }
            volumeDeal = null;
            // The final update passes false, while the handler loop's periodic updates pass true.
            editor.updateRecordAudio(currentAudio, false);
        }

        editor.setPlayControlEnabled(true);
        setMuted(false);
        // After unmuting, playback seeks 50 past the take's end position.
        editor.seekTo(true, recordTime + 50, false);
    }

    // 录音期间静音媒体音量
    public final synchronized void setMuted(boolean muted) {
        if (this.muted != muted) {
            this.audioManager.setStreamMute(AudioManager.STREAM_MUSIC, muted);
            this.muted = muted;
        }

    }
    /**
     * 检测是否有占用麦克风
     */
    public final boolean isMicAvailable() {
        boolean isCanUse = true;
        int minBuffSize = AudioRecord.getMinBufferSize(44100, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
        AudioRecord mAudioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, 44100, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, minBuffSize);

        try {
            if (mAudioRecord.getRecordingState() != AudioRecord.RECORDSTATE_STOPPED) {
                isCanUse = false;
            }
            mAudioRecord.startRecording();
            if (mAudioRecord.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING) {

                isCanUse = false;
                mAudioRecord.stop();
            }
            mAudioRecord.stop();
        } catch (IllegalStateException e) {
            isCanUse = false;
        } finally {
            mAudioRecord.release();
        }
        return isCanUse;
    }

    public final void initRecorder() {
        // Each call creates a new temporary path with an mp3 extension and a mono 16-bit PCM
        // recorder using the minimum buffer size.
        outputFile = new File(PathUtils.getTempFilePath("recording", "mp3"));
        minBufferSize = AudioRecord.getMinBufferSize(sampleRate,
                AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
        audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC,
                sampleRate, AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT, minBufferSize);
    }

    public final void initHandler() {
        handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(@NonNull Message msg) {
                // Each tick reposts itself 10 ms later while recording; once recording is false a
                // delivered message does not repost, which ends the loop.
                if (msg.what == recordMessage) {
                    if (currentAudio == null)
                        return false;
                    // 录音中每10ms刷新一次录音结束时间
                    if (recording) {
                        // On the first tick recordTime is still 0, so it starts from the current
                        // editor position.
                        if (recordTime == 0) {
                            recordTime = editor.getCurrentPosition(false);
                        }
                        handler.sendEmptyMessageDelayed(recordMessage, 10);
                        currentAudio.setEndRecordTime(recordTime);
                        // The editor returns the take's updated end position, which is written
                        // back before the timeline redraws the take.
                        recordTime = editor.updateRecordAudio(currentAudio, true);
                        currentAudio.setEndRecordTime(recordTime);
                        editor.getTimeline().updateAudio(currentAudio, false);
                    }
                }
                return false;
            }
        });
    }

    /**
     * Copies every scene and clones ExtSceneParam tags, so later edits to the editor's scenes
     * cannot change the snapshot that Cancel restores.
     */
    public final void loadScenes() {
        totalDuration = editor.getDuration();
        List<Scene> list = editor.getSceneList();
        sceneList.clear();
        Scene temp;
        for (int i = 0; i < list.size(); i++) {
            temp = list.get(i).copy();
            Object o = temp.getTag();
            if (o instanceof ExtSceneParam)
                temp.setTag(((ExtSceneParam) o).clone());
            sceneList.add(temp);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        WindowManager manage = (WindowManager) getSafeActivity().getSystemService(Context.WINDOW_SERVICE);
        mRoot = inflater.inflate(R.layout.fragment_edit_audio, container, false);
        audioList.clear();
        $(R.id.ivSure).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Changes are committed with code 34 only when a take was saved; either way the
                // fragment leaves through onBackPressed.
                if (saved)
                    editor.getTimeline().saveChanges(34);
                onBackPressed();
            }
        });
        $(R.id.ivCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the current take first keeps onBackPressed from selecting a take that
                // is about to be removed.
                currentAudio = null;
                if (audioList.size() > 0) {//点击了录音才有item状态, 即audioList>0
                    DialogUtil.createDialog(getSafeActivity(), R.string.record_txt_delete,
                            0, R.string.index_btn_confirm, R.string.index_btn_cancel,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    editor.getTimeline().removeAudios(audioList);
                                    // Recording past the old end makes the project longer. For
                                    // example, totalDuration 10000 and a current duration of 12000
                                    // seek back to 10000 and restore the snapshot scenes.
                                    if (editor.getDuration() > totalDuration) {
                                        editor.seekTo(true, totalDuration, false);
                                        editor.setScenes(sceneList);
                                    }
                                    onBackPressed();
                                    dialog.dismiss();
                                }
                            }, null).show();
                } else
                    onBackPressed();
            }
        });
        titleView = (TextView) $(R.id.tvBottomTitle);
        titleView.setText(R.string.record_txt_record1);
        startView = $(R.id.vstart_record);
        stopView = $(R.id.vstop_record);
        // onDown returns true so the detector keeps receiving the gesture and can confirm single
        // taps; a confirmed tap toggles recording.
        gestureDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {//单击录音
                if (recording) {
                    stopRecording();
                } else {
                    // The UI switches to recording state before startRecording, which reverts it
                    // on any failure.
                    audioButton.setSelected(true);
                    startView.setVisibility(View.VISIBLE);
                    stopView.setVisibility(View.GONE);
                    $(R.id.ivSure).setEnabled(false);
                    $(R.id.ivCancel).setEnabled(false);
                    titleView.setText(R.string.record_txt_recording);
                    startRecording();
                }
                pressed = false;
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
            }
        });
        audioButton = (LinearLayout) $(R.id.btn_audio);
        audioButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return handleTouch(event);
            }
        });

        initHandler();
        loadScenes();
        return mRoot;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        // Showing re-snapshots scenes and duration, while hiding drops extract mode and the
        // current take; both paths reset the controls, saved and audioList.
        super.onHiddenChanged(hidden);
        if (!hidden)
            loadScenes();
        else {
            extractMode = false;
            currentAudio = null;
        }
        audioButton.setSelected(false);
        startView.setVisibility(View.GONE);
        stopView.setVisibility(View.VISIBLE);
        $(R.id.ivSure).setEnabled(true);
        $(R.id.ivCancel).setEnabled(true);
        saved = false;
        audioList.clear();
    }

    public void forceStop() {
        stopRecording();
    }

    public void setExtractMode(boolean extractMode) {//用来判断是否提取了音频
        this.extractMode = extractMode;
    }

    /**
     * Installing a listener also clears the recording flag without touching the recorder.
     */
    public void setRecordListener(RecordListener listener) {
        this.listener = listener;
        recording = false;
    }

    @Override
    public boolean interceptBackPress() {
        return false;
    }

    /**
     * Stops an active take, exits the menu and selects the current take by id; in extract mode it
     * also reports events and notifies the editor. The result is -1 in every case.
     */
    @Override
    public int onBackPressed() {
        if (null == editor) {
            return -1;
        }
        if (recording)
            stopRecording();
        editor.exitMenu(false, false);
        if (currentAudio != null) {
            editor.selectItem(34, currentAudio.getId());
            if (extractMode) {
                AgentEvent.report("extractext_record_add");
                AgentEvent.report("operate1", true);
                editor.onExtractRecordAdded();
            }
        }
        return -1;
    }

    @Override
    public void onPause() {
        super.onPause();
        if (recording)
            stopRecording();
    }

    /**
     * onRecordStart fires before the recorder is built, and onRecordFinished(false) means the take
     * was missing or too short and was deleted.
     */
    public interface RecordListener {
        void onRecordStart();

        void onRecordFinished(boolean success);
    }
}
