/*
 * Offers a configure call that returns the same instance for chaining.
 */
package com.cylerix.core.models.shader;

public class ExportAudioConfig {
    public ExportAudioConfig configure(int channelCount,int sampleRate,int bitrate){
        return this;
    }
}
