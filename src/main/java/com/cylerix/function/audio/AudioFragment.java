/*
 * Records microphone audio onto the editor's timeline from an editing panel hosted by an activity
 * that implements EditorView. Touches on the audio button pass through onAudioTouch to a gesture
 * detector, and a single tap toggles between startRecording and stopRecording. startRecording
 * checks permission and probes the microphone, mutes the music stream, builds an AudioRecord and
 * hands it to VolumeDeal, then starts a handler loop that keeps stretching the current clip on the
 * timeline. stopRecording stops VolumeDeal and deletes clips of 0.1 s or less, otherwise commits
 * the clip. Cancel removes this visit's clips and restores the scene snapshot taken by loadScenes.
 */
package com.cylerix.function.audio;

import android.Manifest;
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

import com.cylerix.R;
import com.cylerix.common.base.ui.BaseFragment;
import com.cylerix.core.agent.AgentEvent;
import com.cylerix.core.models.media.Scene;
import com.cylerix.core.utils.FileUtil;
import com.cylerix.core.utils.MiscUtils;
import com.cylerix.core.utils.VirtualUtils;
import com.cylerix.model.AudioInfo;
import com.cylerix.model.ExtSceneParam;
import com.cylerix.view.widgets.wave.draw.VolumeDeal;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.dialog.Dialogs;
import app.permission2.PermissionManager;
import app.editor.host.Toggleable;
import app.editor.host.EditorView;
import app.media.EditorUtils;
import app.media.PathUtils;
import app.editor.media.RecordEvents;
import app.editor.log.UiLogger;
import app.runtime.permission.PermissionRequest;
import app.runtime.permission.core.callback.GrantListener;
import app.runtime.permission.core.callback.RationaleListener;
import app.runtime.permission.core.callback.ResultListener;

/**
 * Audio editor panel.
 */
public class AudioFragment extends BaseFragment implements GrantListener,
        RationaleListener,
        ResultListener, Toggleable {

  public GestureDetector gestureDetector;
  public LinearLayout audioButton;
  public RecordListener recordListener;
  /**
   * True from a successful start until stopRecording resets it; gates the tap toggle and the
   * handler loop.
   */
  public boolean recording = false;
  public boolean tapPending = false;
  /**
   * WAV target created by initRecorder; deleted by stopRecording when the clip is too short.
   */
  public File recordFile = null;
  /**
   * Clip being recorded now; it is also appended to audioList, and it is cleared when the panel is
   * hidden.
   */
  public AudioInfo currentAudio = null;
  /**
   * Clips recorded during the current visit; cancel removes them from the timeline, and showing or
   * hiding the panel clears the list.
   */
  public ArrayList<AudioInfo> audioList = new ArrayList<>();
  /**
   * Snapshot of the editor's scenes taken by loadScenes, re-added on cancel when recording made
   * the project longer.
   */
  public ArrayList<Scene> sceneList = new ArrayList<>();
  public EditorView editor;
  public VolumeDeal volumeDeal = null;
  public AudioRecord audioRecord = null;
  /**
   * When true and a clip exists, onBackPressed also calls editor.onUndo.
   */
  public boolean resumeOnBack = false;
  public AudioManager audioManager;
  /**
   * Last state applied by setMuted, so AudioManager is only called on an actual change.
   */
  public boolean muted;
  /**
   * Editor position at the start of recording, handed to VolumeDeal.
   */
  public int startPosition;
  /**
   * Timeline position reached by recording; reset to 0 at start and advanced by the handler loop.
   */
  public int recordPosition;
  public ArrayList<Short> audioData = new ArrayList<>();
  public int bufferSize;
  public Handler recordHandler;
  public int recordMessage = 501;
  public TextView titleText;
  public View startRecordView;
  public View stopRecordView;
  /**
   * Set once a clip longer than 0.1 s is committed; the confirm button then saves a step change.
   */
  public boolean hasSavedRecord;
  /**
   * Editor duration when the snapshot was taken, compared on cancel to detect growth.
   */
  public int totalDuration;

  /**
   * Receives onRecordStart before the recorder is built, and onRecordFinished with whether the
   * clip was kept.
   */
  public interface RecordListener {

    void onRecordStart();

    void onRecordFinished(boolean hasRecord);
  }

  public static AudioFragment newInstance() {
    return new AudioFragment();
  }

  @Override
  public void onDenied(int requestCode) {

  }

  @Override
  public void onNeverAskAgain(int requestCode) {

  }

  @Override
  public void onShowRationale(int requestCode) {

    // On OK, re-requests the permission through the settings route with request code 9, so the
    // outcome arrives in onResult.
    DialogInterface.OnClickListener ok = new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        PermissionRequest
            .with(AudioFragment.this.getActivity())
            .settings()
            .permission(Manifest.permission.RECORD_AUDIO)
            .resultListener(AudioFragment.this)
            .requestCode(9)
            .request();
      }
    };

    Dialogs.showTwoButtons(
        getActivity(),
        getString(R.string.NSMicrophoneUsageDescription),
        getString(R.string.index_btn_allow),
        getString(R.string.index_btn_cancel),
        ok,
        null
    ).show();
  }

  @Override
  public void onResult(int requestCode, Intent nextIntent) {
    // Offers to open the intent supplied by the permission library; cancel just closes the dialog.
    DialogInterface.OnClickListener ok =
        new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
            startActivity(nextIntent);
          }
        };

    Dialogs.showTwoButtons(
        getActivity(),
        getString(R.string.permission_txt_microphone1),
        getString(R.string.index_btn_setting),
        getString(R.string.index_btn_cancel),
        ok,
        null
    ).show();
  }

  @Override
  public void onGranted(int requestCode) {
    // Re-runs the permission check after a grant; the returned value is not used here.
    PermissionManager.getInstance().checkPermissions(
      getActivity(),
      new String[]{Manifest.permission.RECORD_AUDIO});
  }

  @Override
  public boolean isEnabled() {
    return false;
  }

  /**
   * Installing a listener also resets recording, so the next tap starts a new recording.
   */
  public void setRecordListener(RecordListener listener) {
    recordListener = listener;
    recording = false;
  }

  /**
   * Returns the current permission state at once; when missing it starts a strict request whose
   * callbacks land in the listener methods above, and the false result makes startRecording abort
   * this attempt.
   */
  public final boolean checkRecordPermission() {

    final boolean result =
        PermissionManager.getInstance().checkPermissions(getActivity(),
            new String[]{Manifest.permission.RECORD_AUDIO});

    if (!result) {
      PermissionRequest
          .with(getActivity())
          .setStrict(true)
          .permission(Manifest.permission.RECORD_AUDIO)
          .requestCode(9)
          .grantListener(this)
          .rationaleListener(this)
          .resultListener(this)
          .request();
    }

    return result;
  }

  @Nullable
  @Override
  public View onCreateView(
      LayoutInflater inflater,
      @Nullable ViewGroup container,
      Bundle savedInstanceState) {

    WindowManager windowManager = (WindowManager) getSafeActivity().getSystemService(
        Context.WINDOW_SERVICE);
    mRoot = inflater.inflate(R.layout.fragment_edit_audio, container, false);

    // Starts each created view with no recorded clips.
    audioList.clear();
    $(R.id.ivSure).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // A step change is saved only when at least one clip was committed during this visit.
        if (hasSavedRecord) {
          editor.getTimeline().saveStepChange(34, true);
        }

        onBackPressed();
      }
    });
    $(R.id.ivCancel).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // With clips present, a confirm dialog precedes removal; if recording extended the project
        // past totalDuration, the track and the snapshot scenes are restored.
        if (audioList.size() > 0) {
          Dialogs.showWithTitleRes(
              getSafeActivity(),
              R.string.record_txt_delete, 0, R.string.index_btn_confirm, R.string.index_btn_cancel,
              new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                  editor.getTimeline().removeRecordings(audioList);
                  if (editor.getDuration() > totalDuration) {
                    editor.setTrackVisible(true, totalDuration);
                    editor.addScenes(sceneList);
                  }
                  onBackPressed();
                  dialog.dismiss();
                }
              }, null
          ).show();
        } else {
          onBackPressed();
        }
      }
    });
    titleText = (TextView) $(R.id.tvBottomTitle);
    titleText.setText(R.string.record_txt_record1);
    startRecordView = $(R.id.vstart_record);
    stopRecordView = $(R.id.vstop_record);
    // onDown returns true so the detector keeps receiving the gesture and can confirm a single
    // tap.
    gestureDetector =
        new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
          @Override
          public boolean onDown(MotionEvent motionEvent) {
            return true;
          }

          @Override
          public boolean onSingleTapConfirmed(MotionEvent motionEvent) {
            if (recording) {
              stopRecording();
            } else {
              // The recording look is applied before startRecording, which calls showRecordIdle to
              // undo it if the start fails; confirm and cancel stay disabled while recording.
              audioButton.setSelected(true);
              startRecordView.setVisibility(View.VISIBLE);
              stopRecordView.setVisibility(View.GONE);
              $(R.id.ivSure).setEnabled(false);
              $(R.id.ivCancel).setEnabled(false);
              titleText.setText(R.string.record_txt_recording);
              startRecording();
            }
            tapPending = false;
            return true;
          }

          @Override
          public void onLongPress(MotionEvent motionEvent) {
          }
        });

    audioButton = (LinearLayout) $(R.id.btn_audio);

    audioButton.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View v, MotionEvent event) {
        // Every touch on the button goes through onAudioTouch, which may stop recording before the
        // detector sees the event.
        return onAudioTouch(event);
      }
    });

    // The handler must exist before any recording starts; loadScenes needs editor, which onAttach
    // sets before this view is created.
    initRecordHandler();
    loadScenes();

    return mRoot;
  }

  /**
   * Snapshots the editor's duration and a list of scene copies, replacing ExtSceneParam tags with
   * their clone(), for use by cancel.
   */
  public final void loadScenes() {
    totalDuration = editor.getDuration();
    sceneList.clear();
    List<Scene> sceneas = editor.getSceneList();
    for (int i = 0; i < sceneas.size(); i++) {
      Scene scene = sceneas.get(i).copy();
      Object tag = scene.getTag();
      if (tag instanceof ExtSceneParam) {
        scene.setTag(((ExtSceneParam) tag).clone());
      }
      sceneList.add(scene);
    }
  }

  @Override
  public void onHiddenChanged(boolean hidden) {
    super.onHiddenChanged(hidden);
    // Showing the panel refreshes the snapshot; hiding it drops the current clip and the
    // undo-on-back flag. Either way, the controls return to idle and the per-visit state is reset.
    if (!hidden) {
      loadScenes();
    } else {
      resumeOnBack = false;
      currentAudio = null;
    }
    audioButton.setSelected(false);
    startRecordView.setVisibility(View.GONE);
    stopRecordView.setVisibility(View.VISIBLE);
    $(R.id.ivSure).setEnabled(true);
    $(R.id.ivCancel).setEnabled(true);
    hasSavedRecord = false;
    audioList.clear();
  }

  @Override
  public void onPause() {
    super.onPause();
    // An active recording is stopped when the fragment pauses.
    if (recording) {
      stopRecording();
    }
  }

  public final boolean onAudioTouch(MotionEvent e) {
    // Without a listener the touch is not consumed and the detector is never fed, so no tap can
    // start recording.
    if (recordListener == null)
      return false;

    if ((e.getAction() == MotionEvent.ACTION_UP || e.getAction() == MotionEvent.ACTION_CANCEL)
        && tapPending && recording) {
      stopRecording();
    }

    return gestureDetector.onTouchEvent(e);
  }

  public void forceStopRecording() {
    stopRecording();
  }

  @Override
  public int onBackPressed() {
    // Always returns -1. When a clip exists, its range is updated with the same step type 34 used
    // when recording started.
    if (editor == null)
      return -1;
    if (recording)
      stopRecording();

    editor.setVisibleState(false, false);
    if (currentAudio != null) {
      editor.updateRange(34, currentAudio.getId());
      if (resumeOnBack)
        editor.onUndo();
    }
    return -1;
  }

  public void setResumeOnBack(boolean resumeOnBack) {
    this.resumeOnBack = resumeOnBack;
  }

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    // The host activity must implement EditorView, or this cast throws ClassCastException.
    editor = (EditorView) context;
    audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
  }

  /**
   * Synchronized so flag and stream state change together; calling setMuted(true) twice reaches
   * AudioManager only once.
   */
  public final synchronized void setMuted(boolean isMuted) {
    if (muted != isMuted) {
      audioManager.setStreamMute(AudioManager.STREAM_MUSIC, isMuted);
      muted = isMuted;
    }
  }

  public final void startVolumeDeal() {
    // Runs only after initRecorder set recordFile. VolumeDeal gets the recorder, the start
    // position, the buffer size, the file name without extension, its directory and the shared
    // audioData list, and the callback consumes every message.
    if (recordFile != null) {
      volumeDeal = new VolumeDeal();
      volumeDeal.Start(
          audioRecord,
          startPosition,
          null,
          bufferSize,
          FileUtil.getFileNameWithoutExtension(recordFile.getPath()),
          recordFile.getParent(),
          new Handler.Callback() {
            @Override
            public boolean handleMessage(@NonNull Message message) {
              return true;
            }
          },
          getSafeActivity(),
          audioData
      );
    }
  }

  /** Returns the record controls to their idle state after a start that did not go ahead. */
  private void showRecordIdle() {
    titleText.setText(R.string.record_txt_record1);
    audioButton.setSelected(false);
    $(R.id.ivSure).setEnabled(true);
    $(R.id.ivCancel).setEnabled(true);
    startRecordView.setVisibility(View.GONE);
    stopRecordView.setVisibility(View.VISIBLE);
  }

  /**
   * Order matters: permission and microphone checks come first, then position bookkeeping,
   * listener notification and muting, then recorder creation. On failure the stream is unmuted,
   * any recorder is released and the controls go idle, with no onRecordFinished call.
   */
  public final void startRecording() {
    if (!checkRecordPermission()) {
      showRecordIdle();
      return;
    }

    if (!isMicrophoneAvailable()) {
      onToast(getResources().getString(R.string.index_txt_tips16));
      showRecordIdle();
      return;
    }

    int currentPosition = editor.getCurrentPosition();
    UiLogger.logLink("############################# startRecord progress:" + currentPosition);
    startPosition = currentPosition;
    recordPosition = 0;
    AgentEvent.report("record_start");
    recordListener.onRecordStart();
    setMuted(true);
    try {
      initRecorder();
      startVolumeDeal();
    } catch (Exception e) {
      recording = false;
      setMuted(false);
      if (audioRecord != null) {
        audioRecord.release();
        audioRecord = null;
      }
      showRecordIdle();
      return;
    }
    // Only a successful start reaches here: the undo step is recorded, a clip is created with the
    // file path and the current start time, and the loop is restarted. removeMessages first
    // ensures only one chain of ticks runs.
    editor.setLoading(false);
    recording = true;
    editor.getTimeline().recordStep(getString(R.string.index_btn_add), 34);
    currentAudio = new AudioInfo(EditorUtils.millisSuffix(), recordFile.getAbsolutePath());
    currentAudio.setStartRecordTime(editor.getCurrentPosition());
    audioList.add(currentAudio);
    editor.setMirror(true);
    recordHandler.removeMessages(recordMessage);
    recordHandler.sendEmptyMessage(recordMessage);
    editor.onVideoStart();
  }

  public final void stopRecording() {
    UiLogger.logLink("==stopRecord==");
    // Returns without changing anything when no VolumeDeal session exists, or when the permission
    // is no longer granted.
    if (volumeDeal == null) {
      return;
    }

    if (!PermissionManager.getInstance().checkPermissions(getActivity(),
        new String[]{Manifest.permission.RECORD_AUDIO})) {
      return;
    }

    AgentEvent.report("record_end");
    AgentEvent.report("record_save");
    AgentEvent.report("audio_use", true);
    RecordEvents.onRecordStopped();
    if (volumeDeal != null) {
      try {
        audioButton.setSelected(false);
        startRecordView.setVisibility(View.GONE);
        stopRecordView.setVisibility(View.VISIBLE);
        $(R.id.ivSure).setEnabled(true);
        $(R.id.ivCancel).setEnabled(true);
        titleText.setText(R.string.record_txt_record1);
        // UI reset and Stop share one try; an exception is printed and the clip is still evaluated
        // below.
        volumeDeal.Stop();
        recording = false;
        editor.setMirror(false);
      } catch (Exception e) {
        e.printStackTrace();
      }

      // Duration is read from the file in milliseconds and converted to seconds. For example, 80
      // ms gives 0.08 s, so the file is deleted and the listener gets false; 2500 ms gives 2.5 s
      // and the clip is kept. A missing file keeps 0 and is treated as too short.
      float recordDur = 0;
      if (recordFile != null) {
        if (recordFile.exists()) {
          recordDur =
              MiscUtils.millisToSeconds(VirtualUtils.getVideoDuration(recordFile.getAbsolutePath()));
        }

        if (recordDur <= 0.1f) {
          onToast(getResources().getString(R.string.index_txt_tips13, String.valueOf(0.1)));
          recordFile.delete();
          recordListener.onRecordFinished(false);
        } else {
          recordListener.onRecordFinished(true);
          if (currentAudio != null) {
            // Final end time from the loop's last position; the recording is committed with flag
            // true, whereas the loop passes false.
            currentAudio.setEndRecordTime(recordPosition);
            editor.getTimeline().addRecording(currentAudio, true);
          }
          hasSavedRecord = true;
          editor.addAudio(currentAudio, false);
        }
      }

      volumeDeal = null;
    }
    // Runs after every session that got past the early returns, kept or not: loading is restored,
    // the stream is unmuted and scenes are shown at recordPosition plus 50.
    editor.setLoading(true);
    setMuted(false);

    editor.setSceneVisible(true, recordPosition + 50);
  }

  public final void initRecordHandler() {
    // Each tick while recording reschedules itself 10 ms later. The first tick captures the editor
    // position; then editor.addAudio(true) returns the new position, which becomes the clip's end
    // time. The chain ends when recording is false or currentAudio is null.
    recordHandler = new Handler(new Handler.Callback() {
      @Override
      public boolean handleMessage(@NonNull Message message) {
        if (message.what == recordMessage) {
          if (currentAudio == null) {
            return false;
          }

          if (recording) {
            if (recordPosition == 0) {
              recordPosition = editor.getCurrentPosition();
            }
            recordHandler.sendEmptyMessageDelayed(recordMessage, 10);
            currentAudio.setEndRecordTime(recordPosition);
            recordPosition = editor.addAudio(currentAudio, true);
            currentAudio.setEndRecordTime(recordPosition);
            editor.getTimeline().addRecording(currentAudio, false);
          }
        }
        return false;
      }
    });
  }

  public final void initRecorder() {
    // Uses 44100 Hz with the same channel and encoding values that isMicrophoneAvailable passes by
    // name, and the platform's minimum buffer size. The recorder is not started here; VolumeDeal
    // receives it.
    recordFile = new File(PathUtils.getRecordPath("wav"));
    bufferSize = AudioRecord.getMinBufferSize(44100, 12, 2);
    audioRecord =
        new AudioRecord(MediaRecorder.AudioSource.MIC, 44100, 12, 2, bufferSize);
  }

  /**
   * test microphone is available;
   *
   * @return whether microphone is ready to record
   */

  public final boolean isMicrophoneAvailable() {
    // Opens a throwaway recorder and reports available only if it starts out stopped and then
    // enters the recording state after startRecording. An IllegalStateException yields false, and
    // finally always releases the recorder.
    final int recordSampleRate = 44100;
    final int recordChannelMask = AudioFormat.CHANNEL_IN_STEREO;
    final int recordFormat = AudioFormat.ENCODING_PCM_16BIT;
    Boolean isAvailable=false;
    final int bufferSizeInBytes = AudioRecord.getMinBufferSize(recordSampleRate,recordChannelMask,recordFormat);
    final AudioRecord audioInput = new AudioRecord(MediaRecorder.AudioSource.MIC, recordSampleRate,recordChannelMask, recordFormat, bufferSizeInBytes);
    try
    {
      if( audioInput.getRecordingState() == AudioRecord.RECORDSTATE_STOPPED)
        isAvailable =true;
      audioInput.startRecording();
      if( audioInput.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING )
      {
        audioInput.stop();
        isAvailable =false;
      }
      audioInput.stop();
    }
    catch (IllegalStateException e)
    {
      isAvailable =false;
    }
    finally
    {
      audioInput.release();
    }
    return isAvailable;
  }
}
