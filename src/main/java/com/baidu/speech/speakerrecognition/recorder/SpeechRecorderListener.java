/*
 * Callbacks through which SpeechRecorder's read thread delivers audio chunks, end of recording,
 * read errors and initialization failure.
 */
package com.baidu.speech.speakerrecognition.recorder;

public interface SpeechRecorderListener {
    void onRecorderInited(SpeechRecorder recorder, boolean status);
    void onRecordFinished(SpeechRecorder recorder);
    void onRecordError(int error);
    void onAudioDataBuffered(SpeechRecorder recorder, AudioDataChunk buffers);
    void onVolumeComputed(SpeechRecorder recorder, long volume);
}
