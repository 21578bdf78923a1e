/*
 * Carries one block of PCM bytes from the recorder; isLastChunk marks the final block, which may
 * be empty.
 */
package com.baidu.speech.speakerrecognition.recorder;

public class AudioDataChunk {
    public byte[] audioData;
    public boolean isLastChunk;

    public AudioDataChunk(byte[] data, boolean last) {
        this.audioData = data;
        this.isLastChunk = last;
    }
}
