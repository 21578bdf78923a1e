/*
 * Measures background noise by recording about one second from the microphone and reporting
 * through NoiseDetectorListener.onComplete whether its loudness reaches a dB threshold.
 * RecorderCallback appends each chunk to audioBuffer until REQUIRED_BYTES are gathered, then stops
 * the recorder and a worker thread runs classifyNoise and reports 0, 1 or -1. Recorder failures
 * are forwarded as ERROR_RECORDER_INIT_FAILED or the recorder's own code. Once a result is
 * delivered, cancelled stays true and every later run answers ERROR_DETECTOR_OUT_OF_DATE.
 */
package com.baidu.speech.speakerrecognition.publicutility;

import com.baidu.speech.speakerrecognition.recorder.AudioDataChunk;
import com.baidu.speech.speakerrecognition.recorder.SpeechRecorder;
import com.baidu.speech.speakerrecognition.recorder.SpeechRecorderListener;
import com.baidu.speech.speakerrecognition.utility.CommonUtils;

public class NoiseDetector {
    // 录音错误
    public static final int ERROR_RECORDER_INIT_FAILED = -100;
    public static final int ERROR_DETECTOR_OUT_OF_DATE = -101;
    // 噪音阈值
    private int noiseThreshold = 65;
    // 结果的回调接口
    private NoiseDetectorListener listener;
    // 录音实例
    private SpeechRecorder recorder;

    //录音得到的音频的缓存
    private byte[] audioBuffer;
    private int bufferedBytes = 0;
    /**
     * 32000 bytes of 16-bit audio hold the 16000 samples classifyNoise needs, one second at the
     * recorder's 16000 Hz mono.
     */
    private static final int REQUIRED_BYTES = 32000;

    //cancel标志
    private volatile boolean cancelled = false;

    public void setNoiseThreshold(int threshold) {
        this.noiseThreshold = threshold;
    }

    public void setNoiseDetectorListener(NoiseDetectorListener listener) {
        this.listener = listener;
    }

    private void prepareRecorder() {
        recorder = new SpeechRecorder();
        recorder.setSpeechRecorderListener(new RecorderCallback());
        // Clearing these means each run starts with an empty buffer.
        bufferedBytes = 0;
        audioBuffer = null;
    }

    public void performNoiseDetection() {
        // cancelled is also set after a result is delivered, so a second call on the same detector
        // takes this branch.
        if (cancelled) {
            listener.onComplete(ERROR_DETECTOR_OUT_OF_DATE);
        } else {
            this.prepareRecorder();
            recorder.startRecording();
        }
    }


    public void cancel() {
        cancelled = true;
        recorder.stopRecording(true);
    }


    // 返回0表示低于阈值, 1表示不低于阈值, -1表示数据不足
    private int classifyNoise(short[] audioData) {
        if (audioData == null || audioData.length < 16000) {
            return -1;
        }

        // Skips the first 8000 samples and takes the mean energy of samples 8000 to 15999.
        int beginIndex = 8000;

        float energySum = 0;
        for (int i = beginIndex; i < beginIndex + 8000; i++)
            energySum += audioData[i] * audioData[i];

        // dB is 10·log10 of the mean square; a steady amplitude of 1000 gives 1,000,000 and 60 dB,
        // below the default 65, so 0, and an all-zero window gives -Infinity, also 0.
        float db = (float) (10 * Math.log10(energySum / 8000));
        return db < noiseThreshold ? 0 : 1;
    }



    private final class RecorderCallback implements SpeechRecorderListener {

        public final void onRecorderInited(SpeechRecorder recorder, boolean status) {
            if (! status) {
                listener.onComplete(ERROR_RECORDER_INIT_FAILED);
            }
        }

        public final void onAudioDataBuffered(SpeechRecorder recorder, AudioDataChunk chunk) {
            // Chunks that arrive after cancel or after a result are dropped.
            if (! cancelled) {
                SpeechLogger.logV("call back size: " + chunk.audioData.length);
                bufferedBytes += chunk.audioData.length;
                audioBuffer = CommonUtils.addAll(audioBuffer, chunk.audioData);
                if (bufferedBytes >= REQUIRED_BYTES)  {
                    // stopRecording(true) releases the AudioRecord at once instead of draining;
                    // classification then runs off the recorder's thread.
                    NoiseDetector.this.recorder.stopRecording(true);
                    new Thread() {
                        public final void run() {
                            short[] data = CommonUtils.byteArrayToShortArray(audioBuffer);
                            int noiseFlag = classifyNoise(data);
                            if (! cancelled && listener != null) {
                                // Set before reporting, so later chunks are ignored and later
                                // performNoiseDetection calls are rejected.
                                cancelled = true;
                                listener.onComplete(noiseFlag);
                            }
                        }
                    }.start();
                }
            }
        }

        public final void onVolumeComputed(SpeechRecorder recorder, long volume) {
            // ignore this
        }

        public final void onRecordFinished(SpeechRecorder recorder) {}

        public final void onRecordError(int error) {
            // Passes the recorder's code through, e.g. 1001 for a failed read.
            listener.onComplete(error);
        }
    }

    public interface NoiseDetectorListener {
        public void onComplete(int result);
    }
}
