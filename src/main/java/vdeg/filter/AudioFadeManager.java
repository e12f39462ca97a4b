/*
 * Computes a gain for a block of audio samples from its timestamp and passes the samples and that
 * gain to AudioVolumeScaler.scaleSamples. A Config holds a fade-in window with its starting volume
 * and a fade-out window with its ending volume. computeVolume ramps linearly inside whichever
 * window the timestamp falls in and returns 1.0 outside both. The constructor keeps the Config
 * reference it is given and reads it on every call, so setters on that object take effect on the
 * next applyFade.
 */
package vdeg.filter;

import com.syvitia.video.premiere.utils.AudioVolumeScaler;

public final class AudioFadeManager {

    public static final class Companion {
        private Companion() {
        }
    }

    public static final String TAG = "AudioFadeMgr";
    public static final Companion Companion = new Companion();
    private long lastTimestamp;
    private Config config;
    /**
     * Target level of both ramps: fade-in rises to it and fade-out starts from it. It is set to
     * 1.0 in the constructor and not changed elsewhere in this class.
     */
    private float currentVolume;

    public AudioFadeManager(Config audioFadeMgrConfig) {
        this.config = new Config();
        this.currentVolume = 1.0f;
        this.config = audioFadeMgrConfig;
    }

    public static final class Config {
        private float fadeInStartVolume;
        private long fadeInStart;
        private long fadeInEnd;
        private float fadeOutEndVolume;
        private long fadeOutEnd;
        private long fadeOutStart;

        public final long getFadeInEnd() {
            return this.fadeInEnd;
        }

        public final void setFadeInStartVolume(float volume) {
            this.fadeInStartVolume = volume;
        }

        public final void setFadeInEnd(long time) {
            this.fadeInEnd = time;
        }

        public final long getFadeInStart() {
            return this.fadeInStart;
        }

        public final void setFadeOutEndVolume(float volume) {
            this.fadeOutEndVolume = volume;
        }

        public final void setFadeInStart(long time) {
            this.fadeInStart = time;
        }

        public final long getFadeOutEnd() {
            return this.fadeOutEnd;
        }

        public final void setFadeOutEnd(long time) {
            this.fadeOutEnd = time;
        }

        public final long getFadeOutStart() {
            return this.fadeOutStart;
        }

        public final void setFadeOutStart(long time) {
            this.fadeOutStart = time;
        }

        public final float getFadeOutEndVolume() {
            return this.fadeOutEndVolume;
        }

        public final float getFadeInStartVolume() {
            return this.fadeInStartVolume;
        }
    }

    private final float computeVolume(long timestamp) {
        float volume;
        // Bounds are exclusive and fade-in is tested first, so where the two windows overlap,
        // fade-in wins. A window whose end is not after its start matches no timestamp, which
        // keeps length above zero. Example: start 0, end 1000, start volume 0.2, timestamp 250
        // gives 0.2 + 0.8 * 0.25 = 0.4.
        if (timestamp > this.config.getFadeInStart() && timestamp < this.config.getFadeInEnd()) {
            long elapsed = timestamp - this.config.getFadeInStart();
            long length = this.config.getFadeInEnd() - this.config.getFadeInStart();
            volume = this.config.getFadeInStartVolume() + ((this.currentVolume - this.config.getFadeInStartVolume()) * ((float) elapsed / length));
            new StringBuilder().append("在fadein区域,volume为").append(volume).toString();
        } else {
            if (timestamp <= this.config.getFadeOutStart() || timestamp >= this.config.getFadeOutEnd()) {
                return 1.0f;
            }
            long elapsed = timestamp - this.config.getFadeOutStart();
            long length = this.config.getFadeOutEnd() - this.config.getFadeOutStart();
            float current = this.currentVolume;
            // Falls from currentVolume to fadeOutEndVolume: start 9000, end 10000, end volume 0,
            // timestamp 9500 gives 1.0 - 1.0 * 0.5 = 0.5.
            volume = current - ((current - this.config.getFadeOutEndVolume()) * ((float) elapsed / length));
            new StringBuilder().append("在fadeout区域,volume为").append(volume).toString();
        }
        return volume;
    }

    public final byte[] applyFade(byte[] inputBytes, long timestamp) {
        return AudioVolumeScaler.Companion.scaleSamples(inputBytes, computeVolume(timestamp));
    }
}
