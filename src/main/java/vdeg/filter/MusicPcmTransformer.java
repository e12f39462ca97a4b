/*
 * Processes PCM chunks for one audio source, either a media object or a music track, with the
 * other field null; every getter reads the media object first, then the music, then a default.
 * Construction builds a tempo processor, a SoundTouch pitch handler and a fade manager from the
 * source's settings. Each onRender call then applies, in order, mix-factor tempo processing, pitch
 * shifting and fades, each only when its setting is off its neutral value.
 */
package vdeg.filter;

import com.rendatia.ffmpeg.util.FFmpegResampleUtil;
import com.rendatia.soundtouch.SoundTouchHandler;
import com.syvitia.video.framework.api.listener.audio.FPcmTransformer;
import com.syvitia.video.premiere.api.model.EMediaObject;
import com.syvitia.video.premiere.api.model.EMusic;
import com.syvitia.video.premiere.api.model.type.EMediaType;
import com.syvitia.video.premiere.api.model.type.EMusicFilterType;
import com.syvitia.video.premiere.api.utils.MediaUnitUtil;
import com.syvitia.video.premiere.utils.ShortBytesConverter;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.ShortBuffer;

/**
 * Pcm处理器
 */

public class MusicPcmTransformer implements FPcmTransformer {

    public static final String TAG = "MediaPcm";


    /**
     * 变声音调等scale比例
     */
    public static float normalPitch = 1.0f;
    public static float monsterPitch = 0.6f;
    public static float boyPitch = 0.8f;
    public static float girlPitch = 1.27f;
    public static float cartoonPitch = 1.5f;

    private EMediaObject mediaObject;

    private EMusic music;

    // 节奏控制器 可对音频流进行加速、减速操作
    private TempoProcessor tempoProcessor;
    private SoundTouchHandler soundTouch;
    private AudioFadeManager fadeProcessor;


    public MusicPcmTransformer(EMusic music) {
        this.mediaObject = null;
        this.music = music;
        initTempo();

    }

    /**
     * CUSTOM uses the source's own converted pitch; BOY, GIRL, MONSTER and CARTOON take the
     * matching static field, e.g. GIRL gives 1.27 unless reassigned; any other type, including a
     * missing source, gives normalPitch.
     */
    private float resolvePitch() {
        EMusicFilterType filterType = getMusicFilterType();
        float pitch = filterType == EMusicFilterType.MUSIC_FILTER_CUSTOM ? getConvertedPitch() :
            filterType == EMusicFilterType.MUSIC_FILTER_BOY ? MusicPcmTransformer.boyPitch :
                filterType == EMusicFilterType.MUSIC_FILTER_GIRL ? MusicPcmTransformer.girlPitch :
                    filterType == EMusicFilterType.MUSIC_FILTER_MONSTER ? MusicPcmTransformer.monsterPitch :
                        filterType == EMusicFilterType.MUSIC_FILTER_CARTOON ? MusicPcmTransformer.cartoonPitch : MusicPcmTransformer.normalPitch;
        return pitch;
    }




    public MusicPcmTransformer(final EMediaObject mediaObject) {
        this.mediaObject = mediaObject;
        this.music = null;
        initTempo();
    }



    public void updateSource(EMediaObject mediaObject) {
        // Replaces the source only when the current one is a video media object; otherwise,
        // including when a music track is held, the source stays and only tempo and pitch are
        // rebuilt.
        if(this.mediaObject != null && this.mediaObject.getMediaType() == EMediaType.MEDIA_VIDEO_TYPE) {
            this.mediaObject = mediaObject;
            this.music = null;
        }
        refreshTempo();
    }

    public void updateSource(EMusic music) {
        this.mediaObject = null;
        this.music = music;
        refreshTempo();
    }


    private long getAudioFadeIn() {
        if (mediaObject != null) {
            return mediaObject.getAudioFadeIn();
        }

        if (music != null) {
            return music.getAudioFadeIn();
        }

        return 0;
    }

    private long getAudioFadeOut() {
        if (mediaObject != null) {
            return mediaObject.getAudioFadeOut();
        }

        if (music != null) {
            return music.getAudioFadeOut();
        }

        return 0;
    }

    private float getAudioFadeInStartVolume() {
        if (mediaObject != null) {
            return mediaObject.getAudioFadeInStartVolume();
        }

        if (music != null) {
            return music.getAudioFadeInStartVolume();
        }

        return 0f;
    }

    private float getAudioFadeOutEndVolume() {
        if (mediaObject != null) {
            return mediaObject.getAudioFadeOutEndVolume();
        }

        if (music != null) {
            return music.getAudioFadeOutEndVolume();
        }

        return 0f;
    }

    private float getMixFactor() {
        // mixFactor : 0 ~ 100 -> 0f 到1.0f，0.0为静音
        if (mediaObject != null) {
            // E.g. a stored mix factor of 50 gives 0.5; with no source the result is 0, which
            // isMute reports as muted.
            return mediaObject.getMixFactor() / 100.0f;
        }
        if (music != null) {
            return music.getMixFactor() / 100.0f;
        }
        return 0f;
    }

    private long getDuration() {
        if (mediaObject != null) {
            return mediaObject.getDuration();
        }

        if (music != null) {
            return music.getDuration();
        }
        return 0;
    }

    private EMusicFilterType getMusicFilterType() {
        if (mediaObject != null) {
            return mediaObject.getMusicFilterType();
        }

        if (music != null) {
            return music.getMusicFilterType();
        }
        return EMusicFilterType.MUSIC_FILTER_NORMAL;
    }

    private float getConvertedPitch() {
        // A media object's pitch wins; with neither source, normalPitch is returned unconverted,
        // otherwise the raw pitch goes through MediaUnitUtil.pitchConvert.
        float pitch = 0;
        if (mediaObject != null) {
            pitch = mediaObject.getPitch();
        } else {
            if (music == null) {
                return normalPitch;
            }
            pitch = music.getPitch();
        }
        return MediaUnitUtil.pitchConvert(pitch);
    }


    private long getStartTime() {
        if (mediaObject != null) {
            return mediaObject.getStartTime();
        }

        if (music != null) {
            return music.getStartTime();
        }
        return 0;
    }

    private void initTempo() {
        float pitch = resolvePitch();
        float mixFactor = getMixFactor();
        long fadeIn = getAudioFadeIn();
        long fadeOut = getAudioFadeOut();
        float fadeInStartVolume = getAudioFadeInStartVolume();
        float fadeOutEndVolume = getAudioFadeOutEndVolume();
        String msg = "init,变声初始化;pitch为:" + pitch + ";当前对象为" + this;

        tempoProcessor = (pitch >=0)?new TempoProcessor(44100, 2, 1f, 44100):new TempoProcessor(44100, 2, 1f, 44100);
        // Receives mixFactor as its second argument; onRender reapplies it before each chunk so a
        // changed mix factor takes effect.
        tempoProcessor.setTempoChange(1.0f, mixFactor);

        soundTouch = new SoundTouchHandler(pitch);

        AudioFadeManager.Config fadeConfig = new AudioFadeManager.Config();
        fadeConfig.setFadeInStart(0);
        fadeConfig.setFadeInEnd(fadeIn);
        // Fade-out covers the last fadeOut units of the duration: duration 10000 with fadeOut 2000
        // gives a window of 8000 to 10000, while fade-in runs from 0 to fadeIn.
        fadeConfig.setFadeOutStart(getDuration() - fadeOut);
        fadeConfig.setFadeOutEnd(getDuration());
        fadeConfig.setFadeInStartVolume(fadeInStartVolume);
        fadeConfig.setFadeOutEndVolume(fadeOutEndVolume);
        fadeProcessor = new AudioFadeManager(fadeConfig);
    }

    /**
     * Rebuilds only the tempo processor and re-pitches the existing SoundTouch; the fade manager
     * keeps the settings read in initTempo.
     */
    private void refreshTempo() {
        float pitch = resolvePitch();
        float mixFactor = getMixFactor();
        String msg = "refresh,变声初始化;pitch为:" + pitch + ";当前对象为" + this;

        tempoProcessor = (pitch >= 0)?new TempoProcessor(44100, 2, 1f, 44100):new TempoProcessor(44100, 2, 1f, 44100);
        tempoProcessor.setTempoChange(1.0f, mixFactor);

        soundTouch.setPitch(pitch);
    }



    @Override
    public boolean isMute() {
        float mixFactor = getMixFactor();
        // Exact comparison: only a stored mix factor of 0 mutes; 1 of 100 gives 0.01 and is not
        // muted.
        if (mixFactor == 0.0f) {
            return true;
        }
        return false;

    }

    @Override
    public void onRelease() {
        soundTouch.release();
    }

    @Override
    public byte[] onRender(byte[] bytes, long pos) {
        float mixFactor = getMixFactor();
        float pitch = resolvePitch();
        long fadeIn = getAudioFadeIn();
        long fadeOut = getAudioFadeOut();

        tempoProcessor.setTempoChange(1.0f, mixFactor);

        // At mixFactor 1.0, i.e. a stored 100, the tempo stage is skipped.
        if (mixFactor != 1.0f) {
            bytes = applyTempoProcessor(bytes);
        }

        // Compared with normalPitch as it currently stands; any other resolved scale runs the
        // chunk through SoundTouch.
        if (pitch != normalPitch) {
            bytes = soundTouch.processAudio(bytes);
        }

        if (fadeIn != 0 || fadeOut != 0) {
            // pos is divided by 1000 before the source start time is subtracted; e.g. pos 5000000
            // with start time 1000 gives offset 4000, the position handed to the fade manager.
            long offset = pos / 1000 - getStartTime();
            bytes = fadeProcessor.applyFade(bytes, offset);
        }


        return bytes;
    }

    private byte[] applyTempoProcessor(byte[] bytes) {
        ShortBuffer shortBuffer;
        // Input is read as 16-bit samples in native byte order from a direct buffer, since
        // putSamples takes a ShortBuffer view.
        ByteBuffer byteBuffer = ByteBuffer.allocateDirect(bytes.length).order(ByteOrder.nativeOrder());
        byteBuffer.put(bytes);
        ((Buffer) byteBuffer).flip();
        tempoProcessor.putSamples(byteBuffer.asShortBuffer());
        tempoProcessor.flush();
        // 2 * bytes.length bytes viewed as shorts give room for twice the input's sample count.
        shortBuffer = ByteBuffer.allocateDirect(2 * bytes.length).order(ByteOrder.nativeOrder()).asShortBuffer();
        tempoProcessor.receiveSamples(shortBuffer);
        ((Buffer) shortBuffer).flip();
        tempoProcessor.clear();
        // After flip, position to limit spans only the samples received.
        short[] shorts = new short[shortBuffer.limit() - shortBuffer.position()];
        shortBuffer.get(shorts);
        // Written back little-endian regardless of the native order used for input.
        bytes = ShortBytesConverter.shortsToBytesLittleEndian(shorts);
        return bytes;
    }


    @Override
    public byte[] onResampling(byte[] bytes, int mSampleRate) {
        byte[] ret = FFmpegResampleUtil.Companion.resample(bytes, mSampleRate);
        return ret;
    }


}
