// Stand-in for the voiceprint SDK's native audio encoder
// com.baidu.speech.speakerrecognition.utility.AudioEncoder (outside code, JNI, not in the
// repository). Pure Java: no compression; the "encoded" output is the PCM fed in, as 16-bit
// little-endian bytes, drained by mfeGetCallbackData. A server stand-in reads it as raw PCM
// (16 kHz mono as configured by mfeInit).
package com.baidu.speech.speakerrecognition.utility;

import java.io.ByteArrayOutputStream;

public class AudioEncoder {

    private static final int OK = 0;

    private static final int ERR_STATE = -1;

    private final Object lock = new Object();

    private final ByteArrayOutputStream pending = new ByteArrayOutputStream();

    private boolean inited;

    private boolean opened;

    private boolean started;

    private int sampleRate = 16000;

    public AudioEncoder() {
    }

    /** Encoder tuning; nothing to tune in this stand-in. */
    public int mfeSetParam(int param, int value) {
        return OK;
    }

    public int mfeInit(int sampleRate, int mode) {
        synchronized (lock) {
            this.sampleRate = sampleRate;
            pending.reset();
            inited = true;
            return OK;
        }
    }

    public int mfeOpen() {
        synchronized (lock) {
            if (!inited) {
                return ERR_STATE;
            }
            opened = true;
            return OK;
        }
    }

    public int mfeStart() {
        synchronized (lock) {
            if (!opened) {
                return ERR_STATE;
            }
            pending.reset();
            started = true;
            return OK;
        }
    }

    /** Takes count samples of 16-bit PCM. */
    public int mfeSendData(short[] samples, int count) {
        synchronized (lock) {
            if (!started || samples == null) {
                return ERR_STATE;
            }
            int n = Math.min(count, samples.length);
            for (int i = 0; i < n; i++) {
                short s = samples[i];
                pending.write(s & 0xff);
                pending.write((s >> 8) & 0xff);
            }
            return OK;
        }
    }

    /** Moves up to max encoded bytes into out; returns how many were written. */
    public int mfeGetCallbackData(byte[] out, int max) {
        synchronized (lock) {
            if (out == null) {
                return 0;
            }
            byte[] all = pending.toByteArray();
            int n = Math.min(Math.min(max, out.length), all.length);
            System.arraycopy(all, 0, out, 0, n);
            pending.reset();
            if (n < all.length) {
                pending.write(all, n, all.length - n);
            }
            return n;
        }
    }

    public int mfeStop() {
        synchronized (lock) {
            started = false;
            return OK;
        }
    }

    public int mfeClose() {
        synchronized (lock) {
            opened = false;
            return OK;
        }
    }

    public int mfeExit() {
        synchronized (lock) {
            inited = false;
            pending.reset();
            return OK;
        }
    }
}
