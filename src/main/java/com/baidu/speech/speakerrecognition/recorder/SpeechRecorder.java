/*
 * Captures 16 kHz mono 16-bit PCM from the microphone on a dedicated AudioRecordThread and hands
 * it to a SpeechRecorderListener in chunks of up to 8000 bytes. The thread loops, asks
 * computeBytesToRead how much to read, and reads and forwards each chunk under the static
 * readLock. stopRecording(false) is a soft stop: the thread keeps reading until the bytes captured
 * up to stopTime are consumed, then sends a last chunk and onRecordFinished. stopRecording(true)
 * releases the device at once, and the thread exits after at most an empty last chunk, without
 * onRecordFinished.
 */
package com.baidu.speech.speakerrecognition.recorder;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Process;

import com.baidu.speech.speakerrecognition.publicutility.SpeechLogger;
import com.baidu.speech.speakerrecognition.utility.CommonUtils;

public class SpeechRecorder {
    private static final int SAMPLE_RATE = 16000;
    private static final int AUDIO_CHANNEL_CONFIG = AudioFormat.CHANNEL_IN_MONO;
    private static final int AUDIO_ENCODING = AudioFormat.ENCODING_PCM_16BIT;
    private static final int BYTES_PER_SAMPLE = 2;

    private static final int BUFFER_DURATION_MS = 10;
    /**
     * 10 ms × 16000 samples/s × 2 bytes ÷ 1000 = 320 bytes.
     */
    private static final int AUDIO_BUFFER_TIME_BYTES = BUFFER_DURATION_MS * SAMPLE_RATE * BYTES_PER_SAMPLE / 1000;
    /**
     * 8000 bytes is 4000 samples, 250 ms of audio; a read that returns fewer marks the last chunk.
     */
    private static final int READ_CHUNK_SIZE = 8000;
    public static int FLAG_VERIFY = Integer.MAX_VALUE;
    private int bufferSize = 0;
    /**
     * Static, so reads and releases across every SpeechRecorder instance serialize on this one
     * lock.
     */
    private static byte[] readLock = new byte[0];

    private SpeechRecorderListener listener;

    private AudioRecord audioRecord = null;

    // 录音线程
    private AudioRecordThread recordThread;
    public int speakIndex = Integer.MIN_VALUE;
    // 是否录音中
    private volatile boolean recording = false;

    // 录音时间参数
    private long startTime = 0;
    private long stopTime = 0;
    private int bytesRead = 0;

    private boolean lastChunkSent = false;
    private volatile boolean stopped = false;

    public SpeechRecorder() {
        int minBufferSize = AudioRecord.getMinBufferSize(SAMPLE_RATE, AUDIO_CHANNEL_CONFIG, AUDIO_ENCODING);
        // 320 × 1000 = 320000 bytes, ten seconds of audio, unless the platform minimum is larger.
        bufferSize = Math.max(AUDIO_BUFFER_TIME_BYTES * 1000, minBufferSize);
    }

    public void setSpeechRecorderListener(SpeechRecorderListener listener) {
        this.listener = listener;
    }

    private void createAudioRecord() {
        this.audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE, AUDIO_CHANNEL_CONFIG, AUDIO_ENCODING, bufferSize);
    }

    public synchronized void reset() {
        // Cleared first: the thread forwards only when its captured listener equals this field, so
        // the old thread goes silent.
        listener = null;
        recordThread.interrupt();

        if (audioRecord != null) {
            this.stopRecording(true);
            if (! stopped && audioRecord != null)
                releaseAudioRecord();
        }

        // 录音相关
        setRecording(false);

        // 录音时间
        startTime = 0;
        stopTime = 0;

        bytesRead = 0;
        lastChunkSent = false;

        // Putting stopped back to false lets computeBytesToRead and the read loop run again on the
        // next startRecording.
        stopped = false;
    }

    public synchronized boolean isRecording() {
        return recording;
    }

    private synchronized void setRecording(boolean isRecording) {
        this.recording = isRecording;
    }

    public void startRecording() {
        if (! isRecording()) {
            // A new AudioRecord and thread for each start; the thread keeps the listener set at
            // this moment.
            audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE, AUDIO_CHANNEL_CONFIG, AUDIO_ENCODING, bufferSize);
            setRecording(true);
            recordThread = new AudioRecordThread(listener);
            recordThread.start();
        }
    }

    /**
     * Does nothing unless recording; with reset false it only notes stopTime so the thread drains
     * what was captured, with reset true it releases the AudioRecord now.
     */
    public synchronized void stopRecording(boolean reset) {
        if (recording) {
            recording = false;
            if (! reset) {
                stopTime = System.currentTimeMillis();
            } else {
                if (! stopped && audioRecord != null)
                    releaseAudioRecord();
            }
        }
    }

    private int computeBytesToRead(int bytesToRead) {
        if (! recording) {
            if (stopped) {
                return -1;
            }
            // Stopping 1500 ms after start with 40000 bytes read gives 1500×16000×2/1000 − 40000 =
            // 8000 bytes still to read; zero or less ends the loop.
            if (stopTime > startTime) {
                int recordingTime = (int) (stopTime - startTime);
                bytesToRead = recordingTime * SAMPLE_RATE * BYTES_PER_SAMPLE / 1000 - bytesRead;
                SpeechLogger.logV("recorded time:" + recordingTime + ", bytes to read: " + bytesToRead);

            } else {
                // -1 when stopTime is not after startTime, which ends the loop.
                return -1;
            }
        }
        return bytesToRead;
    }

    private void releaseAudioRecord() {
        synchronized (readLock) {
            try{
                audioRecord.stop();
            }catch(IllegalStateException ise){
                SpeechLogger.logV(ise.toString());
            }
            audioRecord.release();
            audioRecord = null;
            // stopped tells computeBytesToRead and the loop that the device is gone; the interrupt
            // makes a thread waiting on readLock return before reading.
            stopped = true;
            recordThread.interrupt();
        }
    }

    private final class AudioRecordThread extends Thread {

        private SpeechRecorderListener listener;

        public AudioRecordThread(SpeechRecorderListener listener) {
            super();
            this.setName("AudioRecordThread");
            this.listener = listener;
        }

        public final void run() {
            Process.setThreadPriority(Process.THREAD_PRIORITY_URGENT_AUDIO);

            if (audioRecord != null && audioRecord.getState() == AudioRecord.STATE_INITIALIZED) {
                // startTime is taken just before capture begins and is the base of the soft-stop
                // byte count.
                startTime = System.currentTimeMillis();
                audioRecord.startRecording();

                byte[] buffer = new byte[READ_CHUNK_SIZE];
                while (true) {

                    int bytesToRead = computeBytesToRead(READ_CHUNK_SIZE);
                    if (bytesToRead <= 0) {
                        AudioDataChunk dataChunk;

                        // Skipped when a short chunk already carried isLastChunk, so the final
                        // marker is not sent twice.
                        if (! lastChunkSent) {
                            dataChunk = new AudioDataChunk(new byte[0], true);
                            if (listener != null)
                                listener.onAudioDataBuffered(SpeechRecorder.this, dataChunk);
                        }

                        synchronized (SpeechRecorder.this)
                        {
                            // After a hard stop the device is already released, so the thread ends
                            // without onRecordFinished.
                            if (stopped) {
                                return;
                            }
                            if (audioRecord != null) {
                                releaseAudioRecord();
                            }
                            if (listener != null && listener == SpeechRecorder.this.listener) {
                                listener.onRecordFinished(SpeechRecorder.this);
                            }
                            return;
                        }
                    }
                    synchronized (readLock) {
                        // releaseAudioRecord interrupts this thread while holding readLock, so
                        // this check keeps the thread from reading a released AudioRecord.
                        if (isInterrupted()) {
                            return;
                        }

                        int size = Math.min(bytesToRead, READ_CHUNK_SIZE);
                        int readBytes = audioRecord.read(buffer, 0, size);

                        if (readBytes <= 0) {

                            SpeechLogger.logE("read AudioRecord error: " + readBytes);

                            // 1001 signals a failed read; the device is then released inline and
                            // the thread ends.
                            if (listener != null && listener == SpeechRecorder.this.listener)
                                listener.onRecordError(1001);
                            try {
                                audioRecord.stop();
                            }catch(IllegalStateException ise){
                                SpeechLogger.logV(ise.toString());
                            }
                            audioRecord.release();
                            audioRecord = null;
                            stopped = true;
                            return;
                        }

                        SpeechLogger.logV("read size: " + readBytes);

                        bytesRead += readBytes;

                        // In a soft stop the final read asks only for the remainder, e.g. 3000
                        // bytes, so it returns fewer than 8000 and is flagged last.
                        boolean isLastChunk = readBytes < READ_CHUNK_SIZE;

                        // Takes only the readBytes filled, as buffer is reused on every pass.
                        byte[] audioData = CommonUtils.subarray(buffer, 0, readBytes);
                        AudioDataChunk dataChunk = new AudioDataChunk(audioData, isLastChunk);
                        if (isLastChunk)
                            lastChunkSent = true;

                        if (listener != null && listener == SpeechRecorder.this.listener)
                            listener.onAudioDataBuffered(SpeechRecorder.this, dataChunk);
                    }

                }
            }
            else
            {
                SpeechLogger.logE("AudioRecord init failed!");
                // Only failure is reported through onRecorderInited; a successful start makes no
                // such call.
                setRecording(false);
                if (listener != null && listener == SpeechRecorder.this.listener) {
                    listener.onRecorderInited(SpeechRecorder.this, false);
                }
            }
        }
    }
}
