/*
 * Declares the editor host contract: methods named for playback, project data such as scenes,
 * tracks, sounds, clips and effects, and view state such as selection, visibility and locking. It
 * extends SnapshotHost. Seven members have default bodies: three forward to other methods of this
 * interface, three do nothing, and isCaptionEditing reads the timeline's edit mode, so
 * implementers need not override these.
 */
package app.editor.host;

import android.graphics.RectF;
import android.widget.FrameLayout;

import com.cylerix.core.VirtualVideo;
import com.cylerix.core.VirtualVideoView;
import com.cylerix.core.models.media.MediaObject;
import com.cylerix.core.models.media.Scene;
import com.cylerix.core.models.shader.EffectObject;
import com.cylerix.core.models.shader.TransitionObject;
import com.cylerix.draft.data.ShortVideoInfoImp;
import com.cylerix.model.AudioInfo;
import com.cylerix.model.CollageInfo;
import com.cylerix.model.SoundInfo;
import com.cylerix.view.edit.DataGroupView;

import java.util.ArrayList;
import java.util.List;

import app.editor.controller.EditDataHandler;
import app.editor.controller.SubtitleEditor;
import app.speech.WordTiming;

public interface EditorView extends SnapshotHost {

    void onUndo();

    void onRedo();

    void setRecording(boolean isPlaying);

    void onVideoStart();

    FrameLayout getContainer();

    void onClipCut();

    void onSeekTo(int currentPosition, boolean isPlaying);

    int getCurrentPosition();

    boolean isRecording();

    void onEnd();

    void setPaused(boolean isPlaying);

    void onExport();

    void setEditable(boolean editable, boolean isForce);

    VirtualVideoView getVideoView();

    void setSelectable(boolean selectable);

    void onVideoPause();

    float getSpeed();

    void onDelete();

    void setCurrentTime(int currentPosition);

    void registerPositionListener(PositionListener listener);

    void unregisterPositionListener(PositionListener listener);

    void setLoading(boolean isLoading);

    int getDuration();

    VirtualVideo getEditorVideo();

    void setVolume(int volume);

    boolean isReady();

    void onStop2();

    int getVolume();

    void onUpdate();

    EditDataHandler getTimeline();

    DataGroupView getDataGroupView();

    void setPosition(int position);

    ArrayList<SoundInfo> getAudioList();

    ArrayList<SoundInfo> getSoundList();

    void showTrackList();

    void onReset();

    boolean isPlaying();

    int setPlayButtonState(final boolean isPlaying);

    void setScale2(float scale, boolean bRefresh);

    SoundInfo getSoundInfo2();

    void selectTrack(int position);

    void onDataChanged(Object data);

    void setTitle2(String title);

    boolean applyEffect(EffectObject effect, String imagePath, boolean toEdit);

    void setLooping(boolean isLoop);

    int[] getTrackIndexes(int track);

    /**
     * SnapshotHost's members, read from the editor's own position, container and track range.
     */
    default int getPositionMs(boolean isForwardConvert) {
        return setPlayButtonState(isForwardConvert);
    }

    /**
     * Answers with the same container that getContainer returns.
     */
    default FrameLayout getVideoLayout() {
        return getContainer();
    }

    /**
     * Delegates to the no-argument getTrackIndexes, not the overload that takes a track.
     */
    default int[] getTrimRange() {
        return getTrackIndexes();
    }

    float getTransitionDuration(ArrayList<TransitionObject> mTransitions, int currentIndex);

    void moveScene(int from, int to);

    Scene getCurrentScene();

    void replaceScene(final int pos, Scene scene);

    void setSelected2(int position, boolean selected);

    CollageInfo getCollageInfo2();

    void setSpeed(int sp);

    void setVisibleState(boolean isVisible, boolean isLastPos);

    int getSelectedTrack();

    void updateItem(int index, Object item);

    boolean isIndexValid(int index);

    List<Scene> getScenes();

    void setScrollable(boolean scrollable);

    boolean isTrackEmpty();

    SubtitleEditor getSceneEditor();

    void onItemRemoved(Object item);

    void setScenes(ArrayList<Scene> list);

    void setSceneVisible(boolean visible, int position);

    int getTrackStart(int trackIndex);


    void addSound(int index, int start, int end, SoundInfo info);

    void setLocked(boolean locked, boolean showTip);

    int[] getTrackRange();

    void onPrepared();

    int getTrackCount();

    void setVisible(boolean visible);

    void swapEffect(EffectObject effect, EffectObject next);

    void onUnlockClicked();

    void updateRange(int position, int duration);

    RectF getRect();

    void setTrackState(int track, boolean show);

    void setMirror(boolean isMirror);

    int getSceneCount();

    void setFrozen(boolean isChecked);

    void setFocus(int position, boolean focused);

    /** Freezes the frame at time (seconds) of scene, or of the whole project when scene is null, into a new scene. */
    default void runSceneInBackground(float time, Scene scene) {
    }

    /** Shows (needShow) or hides the paid-feature mark of functionId. */
    default void updateActionButton(int functionId, boolean needShow) {
    }

    /** A panel has just been shown: the editor fades its mask out, as CoverActivity does on showFragment. */
    default void onActionBarClick() {
    }

    /** True while the caption panel (edit mode 30) is the open panel. */
    default boolean isCaptionEditing() {
        // A null timeline gives false instead of failing; the check calls getTimeline twice and
        // assumes both calls return the same object.
        return getTimeline() != null && getTimeline().getEditMode() == 30;
    }

    void setMuted(boolean isMuted);

    void setClipState(int position, boolean changed);

    void setTrackEnabled(int index, boolean enabled);

    void addClips(List<WordTiming> list, boolean reverse, int index, int start, int type, boolean isAutoApplyText, long time);

    List<Scene> getSceneList();

    ShortVideoInfoImp getShortVideoInfo();

    void onCancel2();

    MediaObject getEnding();

    void setDirty(boolean dirty);

    void setRange(int index, int min, int max);

    void addScenes(ArrayList<Scene> scenes);

    void setSize(int width, int height);

    void setAlpha(int progress);

    /**
     * Source of getTrimRange's default; it is separate from getTrackIndexes(int) and
     * getTrackRange.
     */
    int[] getTrackIndexes();

    void setVisibleOnly(boolean visible);

    void setTrackVisible(boolean visible, int type);

    int addAudio(AudioInfo info, boolean highLightSelectedTrack);

    int getSelectedIndex();

    void setIndex(int position);

    void onRefresh();

    void onRestore();

    void setShowing(boolean showing);

    void setMode(int mode);


    ArrayList<SoundInfo> getMusicList();

    void setEnabled2(boolean muted);

    void setControls(boolean isSeeking, boolean isUserSeek, boolean isSlowMotion);

    void onPause2();

    int[] getCurrentSceneRange();

    int getCurrentSceneIndex();

    int getPosition(int type);

    void setProgress2(int height);
}
