/*
 * Plays several audio tracks in lockstep against one shared clock. The constructor turns each
 * inner segment list into a MediaFrameDecoder, paired by index with a streaming AudioTrack. play()
 * starts one pool thread per track; each thread decodes frames up to the clock, writes them, and
 * meets the others at a CyclicBarrier whose action advances the clock by 40 ms. Within a step one
 * thread sleeps until wall time catches up, which paces the whole group. seekTo() is debounced
 * through a Handler, and stop() shuts the pool down and releases every track.
 */
package vdeg.framework;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Build;
import android.os.Handler;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CyclicBarrier;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.atomic.AtomicLong;

public class AudioPlayer {
  public static final String LOG_TAG = "IggPlayerOnlyAudio";
  /**
   * One frame at this rate is 40 ms, the same amount the clock advances on each step.
   */
  public final static int FRAME_RATE = 25;
  /**
   * syncState goes 0, SYNC_BUSY, SYNC_DONE within one step, and the barrier action sets it back to
   * 0.
   */
  private final static int SYNC_DONE = 2;
  private final static int SYNC_BUSY = 1;
  private final static int STATE_IDLE = 0; //播放器空闲,未调用
  /**
   * Values from STATE_SEEKING (20) up are transient, and setState never copies them into
   * stableState.
   */
  private final static int STATE_SEEK_RUNNING = 21;
  private final static int STATE_SEEK_PAUSED = 23;
  private final static int STATE_SEEK_PLAYING = 22;
  private final static int STATE_SEEKING = 20; //正在跳转中
  private final static int STATE_PLAYING = 5; //播放中
  private final static int STATE_PAUSED = 6; //暂停状态

  private final static int STATE_NONE = 0; //状态无,未处理过


  /**
   * A seek waits this long on the Handler, and a newer seekTo within that window cancels the older
   * one.
   */
  private final static long SEEK_DELAY_MS = 100L;

  private final Object syncLock = new Object();
  private List<MediaFrameDecoder> tracks = new ArrayList<>();
  private final List<AudioTrack> audioTracks = new ArrayList<>();
  private PlayerCallback listener;
  private boolean muted = false;
  /**
   * Set once all tracks finish so that onCompletion fires only once; seekTo clears it.
   */
  private volatile boolean pendingResume = false;
  /**
   * Shared position in ms that the decoders step to. resetState replaces it with a fresh
   * AtomicLong, so the worker threads read it through getPtsMs on every pass.
   */
  private AtomicLong presentationMs = new AtomicLong(0);
  /**
   * Wall-clock time that corresponds to position 0, so elapsed = now - clockBaseMs. For example,
   * syncClock(5000) at now 100000 gives 95000.
   */
  private volatile long clockBaseMs;
  private volatile int state = STATE_IDLE;
  /**
   * Last non-seek state. Workers park while it is STATE_PAUSED, and a seek uses it to choose its
   * final state.
   */
  private volatile int stableState = STATE_NONE;
  private volatile int syncState = 0;
  private CyclicBarrier barrier;
  private volatile boolean started = false;
  private ThreadPoolExecutor executor;
  /**
   * Built with the no-argument constructor, so it binds to the constructing thread's Looper and
   * the player must be created on a thread that has one; seek runnables run on that thread.
   */
  private final Handler handler = new Handler();
  private Runnable pendingSeek;


  /**
   * The listener is still null here, so the onPrepared call in buildTracks does nothing;
   * setListener fires it instead.
   */
  public AudioPlayer(ArrayList<ArrayList<MediaSegment>> audioTrackSources) throws IOException {


    buildTracks(audioTrackSources);

    resetState();
  }


  /**
   * Submits one loop per track. Each pass parks while paused and reports completion, then decodes
   * up to the clock, writes PCM, paces and joins the barrier; the clock moves only when every
   * track has reached the barrier.
   */
  private void startTrackThreads() {
    for (int i = 0; i < tracks.size(); i++) {
      final MediaFrameDecoder track = tracks.get(i);
      final AudioTrack audioTrack = audioTracks.get(i);
      executor.submit(new Runnable() {
        @Override
        public void run() {
          while (!executor.isShutdown()) {
            try {
              if (AudioPlayer.getStableState(AudioPlayer.this) == STATE_PAUSED) {
                Thread.sleep(5);
                continue;
              }

              // Every thread counts the finished tracks. The check and the flag update share
              // syncLock, so only one thread reports completion.
              int endTrackCount = 0;
              for (Object other : getTracks(AudioPlayer.this)) {
                if (((MediaFrameDecoder) other).isFinished()) {
                  endTrackCount += 1;
                }
              }
              synchronized (getSyncLock(AudioPlayer.this)) {
                if(endTrackCount == getTracks(AudioPlayer.this).size() && !AudioPlayer.isPendingResume(AudioPlayer.this)){
                  AudioPlayer.setPendingResumeOf(AudioPlayer.this, true);
                  if(getListener(AudioPlayer.this) != null) {
                    getListener(AudioPlayer.this).onCompletion();
                  }
                }
              }

              // a finished track only keeps joining the barrier so the other tracks are not blocked
              if (track.isFinished()) {
                Thread.sleep(5);
                getBarrier(AudioPlayer.this).await();
                continue;
              }
              long s1 = System.currentTimeMillis();
              String currentName = Thread.currentThread().getName();

              String build = "audio处理开始,本地计算时间为:" + getPtsMs(AudioPlayer.this).get() + ";线程为:" + currentName;

              // Decodes this track's frames up to the current clock value.
              MediaFrameDecoder.StepResult stepResult = track.stepToTime(getPtsMs(AudioPlayer.this).get());

              if (stepResult.isEnded()) {
                String bui1 = "audio处理,step结束,线程为:" + currentName;
                // Concatenates the step's frames into one buffer for a single write. Frames of
                // 4096 and 2048 bytes give 6144 bytes, with the second copied at offset 4096.
                int totalLength = 0;
                for (byte[] src : stepResult.getFrames()) {
                  totalLength += src.length;
                }
                byte[] tmpBytes = new byte[totalLength];
                int offset = 0;
                for (byte[] src : stepResult.getFrames()) {
                  System.arraycopy(src, 0, tmpBytes, offset, src.length);
                  offset += src.length;
                }

                String bui2 = "audio处理,2;线程为:" + currentName;
                String bui3 = "audio,开始到播放流程耗时:" + (System.currentTimeMillis() - s1) + ";线程为:" + currentName;
                // From API 23 on, the write mode is given explicitly. Both paths block until all
                // bytes are queued.
                if (Build.VERSION.SDK_INT >= 23) {
                  audioTrack.write(tmpBytes, 0, totalLength, AudioTrack.WRITE_BLOCKING);
                } else {
                  audioTrack.write(tmpBytes, 0, totalLength);
                }
              }

              // Only the first thread in a step runs the pacing wait: it marks SYNC_BUSY, sleeps
              // until wall time reaches the clock, then marks SYNC_DONE so later threads skip it.
              // Because syncLock is held throughout, the other threads wait behind it anyway.
              synchronized (getSyncLock(AudioPlayer.this)) {
                if (AudioPlayer.getSyncState(AudioPlayer.this) != SYNC_DONE) {
                  AudioPlayer.setSyncStateOf(AudioPlayer.this, SYNC_BUSY);
                  AudioPlayer.waitPtsOf(AudioPlayer.this);
                  AudioPlayer.setSyncStateOf(AudioPlayer.this, SYNC_DONE);
                }
              }
              long s2 = System.currentTimeMillis();
              // The last thread to arrive runs the barrier action before any thread is released.
              getBarrier(AudioPlayer.this).await();
              String buil = "audio,音频同步结束,耗费时间为:" + (s2 - s1);
            } catch (Exception e) {
              e.printStackTrace();
            }
          }
        }
      });
    }
  }

  /**
   * For example, pause() sets both fields to 6, and a following seekTo sets state to 20 while
   * leaving stableState at 6.
   */
  private synchronized void setState(int state) {
    String b = "改变状态:" + state;
    if (state < STATE_SEEKING) {
      stableState = state;
    }
    this.state = state;
  }

  private void buildTracks(ArrayList<ArrayList<MediaSegment>> audioTrackSources) throws IOException {
    tracks.clear();
    // Builds one decoder per inner list, wrapping each segment in a PlayInfoAudioItem and keeping
    // list order.
    for (int i = 0; i < audioTrackSources.size(); i++) {
      ArrayList<MediaSegment> actualPlayInfoList = audioTrackSources.get(i);
      ArrayList<PlayInfoAudioItem> rawPlayInfo = new ArrayList<>();
      for (int j = 0; j < actualPlayInfoList.size(); j++) {
        PlayInfoAudioItem item = new PlayInfoAudioItem();
        item.setMediaInfo(actualPlayInfoList.get(j));
        rawPlayInfo.add(item);
      }
      MediaFrameDecoder audioTransformer = new MediaFrameDecoder(rawPlayInfo);
      tracks.add(audioTransformer);
    }

    String s = "准备，音频轨道个数为:" + tracks.size();
    for (int i = 0; i < tracks.size(); i++) {
      MediaFrameDecoder track = tracks.get(i);
      for (int j = 0; j < track.getSegments().size(); j++) {
        String b = "准备音轨:" + i + ";单元:" + track.getSegments().get(j).getMediaInfo();
      }
    }


    // The party count equals the track count, so an empty source list makes the CyclicBarrier
    // constructor throw IllegalArgumentException. The action advances the clock by one 40 ms frame
    // only if the pacing wait finished in this step, then resets syncState for the next step.
    barrier = new CyclicBarrier(tracks.size(), new Runnable() {
      @Override
      public void run() {
        if (AudioPlayer.getSyncState(AudioPlayer.this) == SYNC_DONE) {
          getPtsMs(AudioPlayer.this).getAndAdd(40);
        }
        AudioPlayer.setSyncStateOf(AudioPlayer.this, 0);
      }
    });
    // One thread per track, because every loop blocks at the barrier and a smaller pool could
    // never trip it.
    executor = (ThreadPoolExecutor) Executors.newFixedThreadPool(tracks.size());
    createAudioTracks();
    if (this.listener != null) {
      this.listener.onPrepared();
    }
  }

  /**
   * Static accessors through which the inner Runnables reach this instance's private fields and
   * methods.
   */
  public static void setStateOf(AudioPlayer audioPlayer, int state) {
    audioPlayer.setState(state);
  }

  public static void setClockOf(AudioPlayer audioPlayer, long ptsMs) {
    audioPlayer.syncClock(ptsMs);
  }

  public static boolean setPendingResumeOf(AudioPlayer audioPlayer, boolean pendingResume) {
    audioPlayer.pendingResume = pendingResume;
    return pendingResume;
  }

  public static int setSyncStateOf(AudioPlayer audioPlayer, int state) {
    audioPlayer.syncState = state;
    return state;
  }

  public static int getState(AudioPlayer audioPlayer) {
    return audioPlayer.state;
  }

  public static boolean isPendingResume(AudioPlayer audioPlayer) {
    return audioPlayer.pendingResume;
  }

  public static CyclicBarrier getBarrier(AudioPlayer audioPlayer) {
    return audioPlayer.barrier;
  }

  /**
   * Sums each track's segment spans and returns the largest sum, in microseconds. Two segments of
   * 0–2,000,000 and 5,000,000–6,500,000 give 3,500,000.
   */
  private long getBufferedMs() {
    long max = 0;

    for (MediaFrameDecoder src : tracks) {
      long sum = 0;
      for(PlayInfoAudioItem item : src.getSegments()){
        sum += (item.getMediaInfo().getEndPositionUs() - item.getMediaInfo().getStartPositionUs());
      }
      if (sum > max) {
        max = sum;
      }
    }

    return max;
  }

  private void createAudioTracks() throws IOException {
    // Every track uses 44.1 kHz, 16-bit stereo PCM in streaming mode with four times the minimum
    // buffer. Tracks are added in decoder order so that index i pairs the two lists, and each
    // decoder is rewound.
    int minSize=AudioTrack.getMinBufferSize( 44100,
        AudioFormat.CHANNEL_IN_STEREO,
        AudioFormat.ENCODING_PCM_16BIT );
    for (MediaFrameDecoder src : tracks) {

      AudioTrack audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC,  44100, AudioFormat.CHANNEL_IN_STEREO, AudioFormat.ENCODING_PCM_16BIT, minSize*4, AudioTrack.MODE_STREAM);
      audioTracks.add(audioTrack);

      src.rewind();
    }
  }

  public static Object getSyncLock(AudioPlayer audioPlayer) {
    return audioPlayer.syncLock;
  }

  /**
   * Sets base and clock together, so waitForPts sees the clock as exactly on time.
   */
  private void syncClock(long ptsMs) {
    clockBaseMs = System.currentTimeMillis() - ptsMs;
    presentationMs.set(ptsMs);
  }

  public static void waitPtsOf(AudioPlayer audioPlayer) {
    audioPlayer.waitForPts();
  }


  public static List getTracks(AudioPlayer audioPlayer) {
    return audioPlayer.tracks;
  }

  public static int getSyncState(AudioPlayer audioPlayer) {
    return audioPlayer.syncState;
  }

  public static int getStableState(AudioPlayer audioPlayer) {
    return audioPlayer.stableState;
  }

  public static PlayerCallback getListener(AudioPlayer audioPlayer) {
    return audioPlayer.listener;
  }

  public static AtomicLong getPtsMs(AudioPlayer audioPlayer) {
    return audioPlayer.presentationMs;
  }


  private void resumePending() {
    if(pendingResume) {
      clockBaseMs = System.currentTimeMillis();
      pendingResume = false;
      AudioPlayer.this.resetPts();
      AudioPlayer.this.play();
    }
  }

  private void resetState() {
    muted = false;
    pendingResume = false;
    presentationMs = new AtomicLong(0);
    state = STATE_IDLE;
    stableState = STATE_NONE;
  }

  private void resumeClock() {
    // Re-bases from the current position so that paused time is not counted. Paused at 8000 ms and
    // resumed at now 200000 gives a base of 192000.
    clockBaseMs = System.currentTimeMillis() - presentationMs.get();
    setState(STATE_PLAYING);
  }

  /**
   * Polls every 5 ms until elapsed wall time reaches the clock. With base 95000 and clock 5040,
   * elapsed is 5020 at now 100020, so it sleeps until now reaches 100040. An interrupt ends the
   * wait early.
   */
  private synchronized void waitForPts() {
    while (true) {
      long currentInterval = System.currentTimeMillis() - clockBaseMs;
      String b = ("audio" + ",currentInterval为" + currentInterval + ";ptsMs为" + presentationMs);
      if (presentationMs.get() > currentInterval) {
        try {
          Thread.sleep(5);
        } catch (Exception e) {
          e.printStackTrace();
          break;
        }
      } else {
        return;
      }
    }
  }

  /**
   * Converts the microseconds from getBufferedMs to milliseconds.
   */
  public long getDuration() {
    return getBufferedMs() / 1000;
  }

  public void seekTo(final long ptsMs) {
    // Clearing this lets completion be reported again after the seek.
    pendingResume = false;
    setState(STATE_SEEKING);

    String b = ("seek调用，ptsMs为:" + ptsMs);
    // Cancels a seek that has not run yet, so rapid calls collapse to the last target.
    if (pendingSeek != null) {
      handler.removeCallbacks(pendingSeek);
    }

    // Moves the clock now, so getPosition shows the target before the decoders are seeked.
    syncClock(ptsMs);

    pendingSeek = new Runnable() {
      @Override
      public void run() {
        if (getState(AudioPlayer.this) == STATE_SEEK_RUNNING) {
          return;
        }

        AudioPlayer.setClockOf(AudioPlayer.this, ptsMs);
        AudioPlayer.setStateOf(AudioPlayer.this, STATE_SEEK_RUNNING);
        try {
          for (MediaFrameDecoder track : (List<MediaFrameDecoder>) getTracks(AudioPlayer.this)) {
            track.seekTo(ptsMs);
          }
        } catch (Exception e) {
          e.printStackTrace();
          String exc = "seek错误" + e.getLocalizedMessage();
        }
        // Seeking the decoders takes wall time, so the clock is re-based again to avoid a run of
        // catch-up steps. SEEK_PAUSED is above 20, so stableState stays PAUSED and the workers
        // stay parked.
        AudioPlayer.setClockOf(AudioPlayer.this, ptsMs);
        String b = "seek真正执行,结束,先前的状态为:" + AudioPlayer.getStableState(AudioPlayer.this);
        // Returns to a state that matches what the player was doing before the seek, paused
        // or playing; a player not yet started stays in a seek state.
        AudioPlayer.setStateOf(AudioPlayer.this, AudioPlayer.getStableState(AudioPlayer.this) == STATE_PAUSED ?
            STATE_SEEK_PAUSED : started ? STATE_PLAYING : STATE_SEEK_PLAYING);
      }
    };

    handler.postDelayed(pendingSeek, SEEK_DELAY_MS);
  }


  /**
   * Every non-null listener gets onPrepared at once, including on repeated calls.
   */
  public void setListener(PlayerCallback listener) {
    this.listener = listener;
    if (listener != null) {
      listener.onPrepared();
    }
  }

  public void setMuted(boolean muted) {
    this.muted = muted;
  }


  /**
   * Moves in 40 ms steps as the barrier trips, and jumps on a seek or resetPts.
   */
  public long getPosition() {
    return presentationMs.get();
  }

  public boolean isReady() {
    return true;
  }

  public boolean isPlaying() {
    return state == STATE_PLAYING;
  }

  /**
   * Workers check stableState at the top of each pass and sleep instead of decoding. Since none of
   * them reaches the barrier, the clock stops too.
   */
  public void pause() {
    setState(STATE_PAUSED);
  }

  /**
   * The first call starts the AudioTracks and worker threads and counts wall time from now. Later
   * calls only re-base the clock and mark PLAYING.
   */
  public void play() {
    if (!started) {
      clockBaseMs = System.currentTimeMillis();
      for (AudioTrack audioTrack : audioTracks) {
        audioTrack.play();
      }

      startTrackThreads();
      started = true;
    } else {
      resumeClock();
    }

  }


  public void stop() {
    // Interrupts the workers so their loops see the shutdown and exit. The tracks and decoders are
    // then released and both lists cleared.
    executor.shutdownNow();
    for (AudioTrack audioTrack : audioTracks) {
      audioTrack.release();
    }
    audioTracks.clear();
    try {
      for (MediaFrameDecoder a : tracks) {
        a.release();
      }
    } catch (Exception ex) {
      ex.printStackTrace();
    }

    tracks.clear();
  }


  /**
   * Sets the clock to 0 without moving the base, so the next pacing wait finds wall time already
   * ahead.
   */
  public void resetPts() {
    presentationMs.set(0);
  }
}
