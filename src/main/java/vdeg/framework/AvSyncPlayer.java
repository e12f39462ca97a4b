/*
 * Plays several audio and video channels together, pacing each against a shared wall clock
 * anchored at startTimeMs. The constructor turns each audio list into a MediaFrameDecoder and each
 * video list into both a MediaFrameDecoder and a VideoDecoder. Once every video channel has a
 * surface, addSurface creates AudioTracks, prepares video and calls play, which starts one pooled
 * thread per audio channel plus one video thread. Both loops poll the volatile state, step
 * decoders by 40 ms of pts and sleep until wall time catches up. seekTo re-anchors the clocks and
 * runs the decoder seeks after a 100 ms debounce, after which the threads meet at audioBarrier.
 */
package vdeg.framework;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Build;
import android.os.Handler;
import android.view.Surface;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CyclicBarrier;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.atomic.AtomicLong;

public class AvSyncPlayer {
    public static final String TAG = "AcmePlayerCommon";
    public static final int MAX_SYNC_FPS = 25;

    // 频道列表
    private List<MediaFrameDecoder> audioChannels = new ArrayList<>();
    /**
     * One decoder per video list, in the same order as the index passed to addSurface.
     */
    private List<VideoDecoder> videoChannels = new ArrayList<>();

    // 线程池
    private ThreadPoolExecutor executor;
    // 接口
    private PlayerCallback listener;
    /**
     * Receives each frame from the video thread, which calls it without a null check, so it must
     * be set before play starts that thread.
     */
    private FrameCallback videoRenderer;
    // 保存渲染视频的Render
    private List<Surface> surfaces = new ArrayList<>();
    // 保存音频track
    private final List<AudioTrack> audioTracks = new ArrayList<>();
    // 音频线程同步栅栏
    private CyclicBarrier audioBarrier;
    // 视频同步栅栏
    private CyclicBarrier videoBarrier;
    // 是否强制同步
    private boolean awaitSync = false;
    // 播放线程是否完成
    private volatile boolean audioDone = false;
    private volatile boolean videoDone = false;

    // 系统启动运行时间
    private volatile long startTimeMs;

    // 音频时间
    private AtomicLong audioPtsMs = new AtomicLong(0);
    // 视频时间
    private AtomicLong videoPtsMs = new AtomicLong(0);

    // 系统当前状态
    private static final int STATE_IDLE = 0;
    private static final int STATE_PREPARED = 1;
    private static final int STATE_PLAYING = 2;
    private static final int STATE_PAUSED = 5;
    private static final int STATE_FINISHED = 6;
    private static final int STATE_RELEASED = 7;
    // Seek状态
    private static final int STATE_SEEK_REQUEST = 20;
    private static final int STATE_SEEKING = 21;
    private static final int STATE_BUFFERING = 22;
    private static final int STATE_WAIT_SEEK = 23;
    // 音频线程的状态
    private static final int SYNC_ONE = 1;
    private static final int SYNC_TWO = 2;
    // SEEK的延时
    private static final long SEEK_DELAY_MS = 100;

    /**
     * Read by every playback loop without locking; the loops only sleep in PLAYING and FINISHED
     * and exit in RELEASED.
     */
    private volatile int state = STATE_IDLE;
    /**
     * Last state below STATE_SEEK_REQUEST, so it survives the seek states and tells the seek task
     * whether playback had finished.
     */
    private volatile int previousState = STATE_IDLE;
    /**
     * Seek requested while still IDLE, applied by addSurface once the state has left IDLE; zero
     * means no request.
     */
    private volatile long pendingSeekMs = 0;
    /**
     * Shared by all audio threads: reset to MODE_DEFAULT on each pass, set to SYNC_ONE while one
     * thread waits for the clock and to SYNC_TWO after.
     */
    private volatile int audioState = STATE_IDLE;
    // 模式
    private static final int MODE_DEFAULT = 0;

    /**
     * Serializes the clock wait among audio threads so only one holds it at a time.
     */
    private final Object stateLock = new Object();
    /**
     * Bound to the Looper of the constructing thread, so the delayed seek task runs there rather
     * than on a playback thread.
     */
    private final Handler handler = new Handler();
    /**
     * Last posted seek task, kept so a newer seek can cancel it before it runs.
     */
    private Runnable pendingSeek;

    /**
     * Surfaces are counted by calls, not by distinct index: the call that brings the count to the
     * number of video channels triggers prepare and play. A failing prepare only prints the trace
     * and leaves the state IDLE, so a stored seek is kept.
     */
    public void addSurface(int index, Surface surface) {
        String tag = "setSurface调用,index为" + index;
        // 更新surface
        this.surfaces.add(surface);
        VideoDecoder decoder = videoChannels.get(index);
        decoder.setSurface(surface);
        // 已经全部Surface设置完成
        if (this.surfaces.size() == this.videoChannels.size()) {
            try {
                this.createAudioTracks();
                this.prepareVideo();
                this.setState(STATE_PREPARED);
                // 全部设置完毕以后,准备AudioTrack 并且全部启动
                this.play();
                if (listener != null) {
                    listener.onPrepared();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // Runs after play, so a position stored while IDLE goes through the normal delayed seek
        // path.
        if (pendingSeekMs != 0 && state != STATE_IDLE) {
            this.seekTo(pendingSeekMs);
            pendingSeekMs = 0;
        }
    }

    private void prepareVideo() throws IOException {
        for (VideoDecoder channel : videoChannels) {
            channel.prepare();
        }
    }

    /**
     * Builds a fresh audio item per video item reusing the same MediaSegment, so a video channel's
     * sound is decoded from the same ranges.
     */
    private List<PlayInfoAudioItem> toAudioUnits(List<PlayInfoVideoItem> units) {
        ArrayList<PlayInfoAudioItem> playInfos = new ArrayList<>();
        for (PlayInfoVideoItem unit : units) {
            PlayInfoAudioItem playInfoAudioItem = new PlayInfoAudioItem();
            playInfoAudioItem.setMediaInfo(unit.getMediaInfo());
            playInfos.add(playInfoAudioItem);
        }
        return playInfos;
    }

    /**
     * Synchronized because both the audio threads and the video thread call it; onCompletion fires
     * only when both done flags are set.
     */
    private synchronized void notifyIfFinished() {
        if (isEnded()) {
            this.setState(STATE_FINISHED);
            if (listener != null) {
                listener.onCompletion();
            }
        }
    }

    private synchronized void setState(int state) {
        String str = "改变状态:" + state;
        // Seek states (20 and up) are not recorded, so during SEEK_REQUEST, SEEKING, BUFFERING or
        // WAIT_SEEK previousState still holds the last ordinary state such as PLAYING or FINISHED.
        if (state < STATE_SEEK_REQUEST) {
            previousState = state;
        }
        this.state = state;
    }

    /**
     * Rebuilds all channels from scratch; for example two audio lists and one video list give
     * three audio decoders, one video decoder, three pool threads and barriers of four parties.
     */
    private void setupChannels(ArrayList<ArrayList<MediaSegment>> audios, ArrayList<ArrayList<MediaSegment>> videos) {
        surfaces.clear();
        audioChannels.clear();
        videoChannels.clear();

        // 创建所有音频轨道
        for (int i = 0; i < audios.size(); i++) {
            ArrayList<MediaSegment> medias = audios.get(i);
            ArrayList<PlayInfoAudioItem> playInfoAudioItems = new ArrayList<>();
            for (int j = 0; j < medias.size(); j++) {
                PlayInfoAudioItem item = new PlayInfoAudioItem();
                // 设置到媒体信息
                item.setMediaInfo(medias.get(j));
                playInfoAudioItems.add(item);
            }
            MediaFrameDecoder channel = new MediaFrameDecoder(playInfoAudioItems);
            audioChannels.add(channel);
        }

        // 创建视频轨道
        for (int i = 0; i < videos.size(); i++) {
            ArrayList<MediaSegment> medias = videos.get(i);
            ArrayList<PlayInfoVideoItem> items = new ArrayList<>();
            for (int j = 0; j < medias.size(); j++) {
                PlayInfoVideoItem item = new PlayInfoVideoItem();
                // 设置到媒体信息
                item.setMediaInfo(medias.get(j));
                items.add(item);
            }
            // 创建Audio解码器
            MediaFrameDecoder audioChannel = new MediaFrameDecoder(toAudioUnits(items));
            audioChannels.add(audioChannel);
            // 创建Video解码器
            VideoDecoder videoChannel = new VideoDecoder(items);
            videoChannels.add(videoChannel);
        }

        String len = "准备,音频轨道个数为:" + audioChannels.size() + ";视频轨道个数为:" + videoChannels.size();
        for (int i = 0; i < audioChannels.size(); i++) {
            MediaFrameDecoder channel = audioChannels.get(i);
            for (int j = 0; j < channel.getSegments().size(); j++) {
                PlayInfoAudioItem item = channel.getSegments().get(j);
                String tmp = "准备音轨:" + i + ";单元:" + item.getMediaInfo();
            }
        }
        for (int i = 0; i < videoChannels.size(); i++) {
            VideoDecoder decoder = videoChannels.get(i);
            for (int j = 0; j < decoder.getSegments().size(); j++) {
                PlayInfoVideoItem item = decoder.getSegments().get(j);
                String tmp = "准备视轨:" + i + ";单元:" + item.getMediaInfo();
            }
        }

        // 准备线程,作为解码器线程
        executor = (ThreadPoolExecutor) Executors.newFixedThreadPool(audioChannels.size());
        // Parties are every audio thread plus the video thread; all must arrive in BUFFERING or
        // WAIT_SEEK before any continues.
        audioBarrier = new CyclicBarrier(audioChannels.size() + 1);
        // Same party count, but only audio threads whose decoder has finished and the video thread
        // with awaitSync set call await on it.
        videoBarrier = new CyclicBarrier(audioChannels.size() + 1);
    }


    /**
     * Anchors startTimeMs so elapsed wall time equals pos: at now 50,000 and pos 3,000 the start
     * becomes 47,000, and each clock wait returns once elapsed reaches its pts.
     */
    private void setClocks(long pos) {
        startTimeMs = System.currentTimeMillis() - pos;
        // 设置视频时间
        this.videoPtsMs.set(pos);
        // 设置音频时间
        this.audioPtsMs.set(pos);
    }

    /**
     * Replaces both pts counters with new objects and resets the state to IDLE; the constructor
     * runs it after setupChannels.
     */
    private void initFields() {
        pendingSeekMs = 0;
        awaitSync = false;
        audioDone = false;
        videoDone = false;
        videoPtsMs = new AtomicLong(0);
        audioPtsMs = new AtomicLong(0);
        state = STATE_IDLE;
        previousState = STATE_IDLE;
        pendingSeekMs = 0;
    }

    /**
     * Clears the done flags so isEnded turns false after a seek; unlike initFields it keeps the
     * state and the clocks.
     */
    private void clearFlags() {
        pendingSeekMs = 0;
        awaitSync = false;
        audioDone = false;
        videoDone = false;
        pendingSeekMs = 0;
    }

    public void seekTo(long ptsMs) {
        // 还没有准备,直接赋值
        if (state == STATE_IDLE) {
            pendingSeekMs = ptsMs;
            return;
        }
        // SEEK_REQUEST makes both loops sleep, so no decoder is stepped while the seek waits.
        setState(STATE_SEEK_REQUEST);
        String tag = "seek调用,ptsMs为:" + ptsMs;
        // Cancelling the earlier task collapses seeks issued within 100 ms of each other into the
        // last one.
        if (pendingSeek != null) {
            handler.removeCallbacks(pendingSeek);
        }
        // 当前seek时间,进入SEEK_REQUEST状态
        setClocks(ptsMs);
        pendingSeek = new Runnable() {
            @Override
            public void run() {
                // A task that finds another seek already in SEEKING returns without touching the
                // decoders.
                clearFlags();
                if (state == STATE_SEEKING) {
                    return;
                }
                setClocks(ptsMs);
                // 正在Seek请求
                setState(STATE_SEEKING);
                try {
                    for (MediaFrameDecoder audio : audioChannels) {
                        audio.seekTo(ptsMs);
                    }
                    for (VideoDecoder video : videoChannels) {
                        video.seekTo(ptsMs);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    String msg = "seek错误" + e.getLocalizedMessage();
                    // The workers wait, and the next seek runs, as SEEKING would skip it.
                    setState(STATE_SEEK_REQUEST);
                    return;
                }
                // Re-anchoring after the decoder seeks discounts the time they took, so the clocks
                // resume exactly at ptsMs.
                setClocks(ptsMs);
                String tt = "seek真正执行,结束,先前的状态为:" + previousState;
                // A seek after completion goes to WAIT_SEEK, which the video thread turns back
                // into FINISHED after the barrier; otherwise BUFFERING, which it turns into
                // PAUSED.
                if (previousState == STATE_FINISHED) {
                    setState(STATE_WAIT_SEEK);
                } else {
                    setState(STATE_BUFFERING);
                }
            }
        };
        handler.postDelayed(pendingSeek, SEEK_DELAY_MS);
    }

    /**
     * Creates one 44.1 kHz stereo 16-bit streaming track per audio channel, in channel order, with
     * four times the minimum buffer, and rewinds each channel to its start.
     */
    private void createAudioTracks() throws IOException {
        int sample = 44100;
        int bufferSize = AudioTrack.getMinBufferSize(sample, AudioFormat.CHANNEL_OUT_STEREO, AudioFormat.ENCODING_PCM_16BIT);
        for (MediaFrameDecoder channel : audioChannels) {
            AudioTrack audioTrack = new AudioTrack(
                    AudioManager.STREAM_MUSIC,
                    sample,
                    AudioFormat.CHANNEL_OUT_STEREO,
                    AudioFormat.ENCODING_PCM_16BIT,
                    bufferSize * 4,
                    AudioTrack.MODE_STREAM);
            audioTracks.add(audioTrack);
            channel.rewind();
        }
    }

    /**
     * Each task pairs channel i with audioTracks.get(i), so createAudioTracks must have run first.
     */
    private void startAudioThreads() {
        for (int i = 0; i < audioChannels.size(); i++) {
            final MediaFrameDecoder decoder = audioChannels.get(i);
            // 获得该轨道的AudioTrack
            final AudioTrack track = audioTracks.get(i);
            final int finalI = i;
            executor.submit(new Runnable() {
                @Override
                public void run() {
                    while (true) {
                        try {
                            // The state is read once per pass, so every branch below acts on the
                            // same snapshot.
                            int current = state;
                            // 这些状态下不处理,稍后重试
                            if (current == STATE_PLAYING || current == STATE_FINISHED) {
                                Thread.sleep(20);
                                continue;
                            }
                            if (current == STATE_RELEASED) {
                                break;
                            }
                            // After every party arrives, the pass goes on with this snapshot and
                            // steps the decoder.
                            if (current == STATE_BUFFERING || current == STATE_WAIT_SEEK) {
                                // 等待
                                audioBarrier.await();
                            }
                            if (current == STATE_SEEK_REQUEST || current == STATE_SEEKING) {
                                Thread.sleep(20);
                                continue;
                            }
                            // A finished channel blocks at videoBarrier until audio threads and
                            // the video thread together reach the party count.
                            if (decoder.isFinished()) {
                                String info = "audio,完成栅栏开始,轨道:" + finalI;
                                videoBarrier.await();
                                info = "audio,完成栅栏结束,轨道:" + finalI;
                            }
                            int fin = 0;
                            for (MediaFrameDecoder tmp : audioChannels) {
                                if (tmp.isFinished()) {
                                    fin++;
                                }
                            }
                            // audioDone is true only while every audio channel reports finished;
                            // any unfinished channel clears it.
                            if (fin == audioChannels.size()) {
                                audioDone = true;
                                notifyIfFinished();
                            } else {
                                audioDone = false;
                            }
                            audioState = MODE_DEFAULT;

                            long x = System.currentTimeMillis();
                            String threadName = Thread.currentThread().getName();
                            String helloInfo = "audio处理开始,本地计算时间为:" + audioPtsMs.get() + ";线程为:" + threadName;
                            // Steps to the shared audio pts; frames are written only when the
                            // result reports it ended.
                            MediaFrameDecoder.StepResult result = decoder.stepToTime(audioPtsMs.get());
                            if (result.isEnded()) {
                                helloInfo = "audio处理,step结束,线程为:" + threadName;
                                int size = 0;
                                for (byte[] frame : result.getFrames()) {
                                    size += frame.length;
                                }
                                // Concatenates the step's frames into one buffer: frames of 4,096
                                // and 2,048 bytes give a single 6,144-byte write.
                                byte[] finalArray = new byte[size];
                                int indexs = 0;
                                for (byte[] tmp : result.getFrames()) {
                                    System.arraycopy(tmp, 0, finalArray, indexs, tmp.length);
                                    indexs += tmp.length;
                                }
                                helloInfo = "audio处理,2;线程为:" + threadName;
                                helloInfo = "audio,开始到播放流程耗时:" + (System.currentTimeMillis() - x) + ";线程为:" + threadName;
                                // 播放这段数据
                                if (Build.VERSION.SDK_INT >= 23) {
                                    track.write(finalArray, 0, size, AudioTrack.WRITE_NON_BLOCKING);
                                } else {
                                    track.write(finalArray, 0, size);
                                }
                            }
                            // 增加帧
                            audioPtsMs.getAndAdd(40);

                            // If another audio thread has finished its clock wait since this
                            // thread reset audioState, this pass skips waiting.
                            synchronized (stateLock) {
                                // 已经同步过音频时钟则跳过
                                if (audioState == SYNC_TWO) {
                                    continue;
                                }
                                // 等待音频时钟
                                audioState = SYNC_ONE;
                                waitAudioClock();
                                audioState = SYNC_TWO;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        }
    }

    /**
     * Returns the longest channel's summed segment length in microseconds: segments 0–2,000,000
     * and 5,000,000–6,000,000 give 3,000,000.
     */
    private long computeAudioLength() {
        long maxDuration = 0;
        for (MediaFrameDecoder channel : audioChannels) {
            long duration = 0;
            for (PlayInfoAudioItem audio : channel.getSegments()) {
                duration += (audio.getMediaInfo().getEndPositionUs() - audio.getMediaInfo().getStartPositionUs());
            }
            if (duration > maxDuration) {
                maxDuration = duration;
            }
        }
        return maxDuration;
    }

    /**
     * Same rule over the video channels, also in microseconds.
     */
    private long computeVideoLength() {
        long maxDuration = 0;
        for (VideoDecoder channel : videoChannels) {
            long duration = 0;
            for (PlayInfoVideoItem audio : channel.getSegments()) {
                duration += (audio.getMediaInfo().getEndPositionUs() - audio.getMediaInfo().getStartPositionUs());
            }
            if (duration > maxDuration) {
                maxDuration = duration;
            }
        }
        return maxDuration;
    }

    /**
     * Besides rendering, this loop is the only code that moves PREPARED to PLAYING, BUFFERING to
     * PAUSED and WAIT_SEEK to FINISHED.
     */
    private void startVideoThread() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                while (true) {
                    try {
                        int current = state;
                        // 这些状态下不处理,稍后重试
                        if (current == STATE_PLAYING || current == STATE_FINISHED) {
                            Thread.sleep(20);
                            continue;
                        }
                        if (current == STATE_RELEASED) {
                            break;
                        }
                        // Meeting the audio threads here means the state change below happens only
                        // after all of them have arrived.
                        if (current == STATE_BUFFERING || current == STATE_WAIT_SEEK) {
                            // 等待
                            audioBarrier.await();
                        }
                        if (current == STATE_SEEK_REQUEST || current == STATE_SEEKING) {
                            Thread.sleep(20);
                            continue;
                        }
                        // Read again because the state may have changed while waiting at the
                        // barrier.
                        int latest = state;
                        if (latest == STATE_PREPARED) {
                            setState(STATE_PLAYING);
                        } else if (latest == STATE_BUFFERING) {
                            setState(STATE_PAUSED);
                        } else if (latest == STATE_WAIT_SEEK) {
                            setState(STATE_FINISHED);
                        }

                        String info = "video,状态正常,当前状态为:" + state;
                        int fin = 0;
                        for (int i = 0; i < videoChannels.size(); i++) {
                            VideoDecoder decoder = videoChannels.get(i);
                            if (decoder.isFinished()) {
                                fin++;
                            }
                        }
                        if (fin == videoChannels.size()) {
                            videoDone = true;
                            notifyIfFinished();
                        } else {
                            videoDone = false;
                        }

                        // With awaitSync set, video is not stepped until finished audio threads
                        // fill videoBarrier.
                        if (awaitSync) {
                            videoBarrier.await();
                        }

                        long time = 0;
                        // Every channel steps to the same pts; time keeps the render time of the
                        // last channel only.
                        for (int i = 0; i < videoChannels.size(); i++) {
                            String timeLog = "video,时间为:" + videoPtsMs;
                            VideoDecoder channel = videoChannels.get(i);
                            VideoDecoder.FrameResult stepResult = channel.stepBy(videoPtsMs.get());
                            time = stepResult.getTimeNs();
                        }

                        // Sleeps until wall time since startTimeMs reaches the video pts, which
                        // paces frames 40 ms apart.
                        waitVideoClock();

                        // Compares in microseconds: with a 10,000,000 µs length and pts 10,000 ms,
                        // pts drops to 9,960 so the reported pts stays inside the length.
                        if (videoPtsMs.get() * 1000 == computeVideoLength()) {
                            videoPtsMs.getAndAdd(-40);
                        }

                        // 通知渲染onFrameAboutToBeRendered
                        videoRenderer.onFrame(videoPtsMs.get() * 1000, time, false, 1);

                        String renderLog = "video,onFrameAboutToBeRendered:" + videoPtsMs + ";RenderNs为:" + time;
                        videoPtsMs.getAndAdd(40);
                    } catch (Exception e) {
                        e.printStackTrace();
                        String error = "视频出错:" + e.getMessage();
                    }
                }
            }
        }).start();
    }

    /**
     * Also records FINISHED as previousState, so a later seek goes through WAIT_SEEK.
     */
    public void markFinished() {
        setState(STATE_FINISHED);
    }

    /**
     * Re-anchors the clock so elapsed time equals the current video pts, letting the clock waits
     * resume from the video position rather than the old start.
     */
    private void holdClock() {
        // 以视频时间重新计算起始时间
        startTimeMs = System.currentTimeMillis() - videoPtsMs.get();
        setState(STATE_PAUSED);
    }

    /**
     * Polls every 10 ms; an interrupt ends the wait early without stopping the thread.
     */
    private void waitVideoClock() {
        while (true) {
            long currentInterval = System.currentTimeMillis() - startTimeMs;
            String tt = "video,currentInterval为" + currentInterval + ";ptsMs为" + videoPtsMs;
            if (videoPtsMs.get() <= currentInterval) {
                break;
            }
            try {
                Thread.sleep(10);
            } catch (Exception e) {
                e.printStackTrace();
                break;
            }
        }
    }

    /**
     * Polls every 5 ms. It is synchronized on the player and called under stateLock, so only one
     * audio thread waits at a time, and setState callers on other threads block until it returns.
     */
    private synchronized void waitAudioClock() {
        while (true) {
            long currentInterval = System.currentTimeMillis() - startTimeMs;
            String tt = "audio,currentInterval为" + currentInterval + ";ptsMs为" + audioPtsMs;
            if (audioPtsMs.get() <= currentInterval) {
                break;
            }
            try {
                Thread.sleep(5);
            } catch (Exception e) {
                e.printStackTrace();
                break;
            }
        }
    }

    /**
     * Builds channels and barriers first, then resets fields; no decoder is prepared until every
     * surface is added.
     */
    public AvSyncPlayer(ArrayList<ArrayList<MediaSegment>> audio, ArrayList<ArrayList<MediaSegment>> video) {
        this.setupChannels(audio, video);
        this.initFields();
    }


    public void setVideoRenderer(FrameCallback vdeFrameCallback) {
        this.videoRenderer = vdeFrameCallback;
    }

    public FrameCallback getRenderer() {
        return videoRenderer;
    }

    public void setListener(PlayerCallback listener) {
        this.listener = listener;
    }

    public long getVideoPtsMs() {
        return videoPtsMs.get();
    }

    public int getVideoChannelCount() {
        return videoChannels.size();
    }

    /**
     * Longer of the audio and video lengths, converted from microseconds to milliseconds.
     */
    public long getDuration() {
        long duration = Math.max(computeAudioLength(), computeVideoLength());
        return duration / 1000;
    }

    public boolean isPaused() {
        return state == STATE_PAUSED;
    }

    public void setAwaitSync(boolean sync) {
        awaitSync = sync;
    }

    public boolean isSurfaceReady() {
        return this.surfaces.size() == this.videoChannels.size();
    }

    /**
     * Audio and video have both played to their end, as when onCompletion is called; a seek clears it.
     */
    public boolean isEnded() {
        return audioDone && videoDone;
    }

    /**
     * RELEASED is set first so both loops break at their next state check; shutdownNow then
     * interrupts pool threads. A failing decoder release skips the remaining decoders but not the
     * track release.
     */
    public void release() {
        setState(STATE_RELEASED);
        try {
            for (MediaFrameDecoder channel : this.audioChannels) {
                channel.release();
            }
            for (VideoDecoder decoder : this.videoChannels) {
                decoder.release();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        executor.shutdownNow();
        for (AudioTrack track : this.audioTracks) {
            track.release();
        }
        this.audioTracks.clear();
        this.audioChannels.clear();
        this.videoChannels.clear();
        this.surfaces.clear();
    }

    /**
     * Only from PREPARED does it start the tracks and threads, anchoring startTimeMs at now; any
     * other state re-anchors the clock to the video pts and sets PAUSED.
     */
    public void play() {
        if (state == STATE_PREPARED) {
            startTimeMs = System.currentTimeMillis();
            for (AudioTrack track : audioTracks) {
                track.play();
            }
            this.startAudioThreads();
            this.startVideoThread();
        } else {
            this.holdClock();
        }
    }
}
