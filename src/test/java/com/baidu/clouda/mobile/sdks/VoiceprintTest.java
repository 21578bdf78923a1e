/*
 * Drives SpeakerRecognizer end to end. setUp sets up WIFI, releases any earlier instance and
 * builds one with an Events listener, and each test feeds a tone through speak before it signs up
 * or verifies. Events turns every callback into a string in the shared events list, and signUp and
 * verify wait for a matching entry, so results are compared as plain strings such as "verify true
 * 0". tearDown clears the audio source and the instance so that neither carries over to the next
 * test.
 */
package com.baidu.clouda.mobile.sdks;

import com.baidu.speech.speakerrecognition.SpeakerRecognizer;
import com.baidu.speech.speakerrecognition.SpeakerRecognizerListener;
import com.baidu.speech.speakerrecognition.publicutility.NoiseDetector;
import com.baidu.speech.speakerrecognition.publicutility.SpeechError;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioRecord;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import standin.StandInServer;

import static com.baidu.clouda.mobile.AppDriver.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Voiceprint sign-up (three sentences) and verification through SpeakerRecognizer, with audio
 * from Robolectric's AudioRecord and the voiceprint stand-in; and the noise check.
 */
@RunWith(RobolectricTestRunner.class)
public class VoiceprintTest {

    /** Listener events, in order, as "event index code". */
    private final List<String> events = new ArrayList<String>();
    private SpeakerRecognizer recognizer;

    @Before
    public void setUp() throws Exception {
        server();
        SdksDriver.wifi();
        SpeakerRecognizer.releaseInstance();
        recognizer = SpeakerRecognizer.getInstance(app(), new Events());
        recognizer.setUserIdentity("20001");
        recognizer.setProductID("crm");
    }

    @After
    public void tearDown() {
        ShadowAudioRecord.clearSource();
        SpeakerRecognizer.releaseInstance();
        StandInServer.stop();
    }

    /** A steady tone as 16 kHz 16-bit PCM: the "voice" the microphone hears. */
    static void speak(final double hertz, final int amplitude) {
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            // The sample counter persists across reads, so the sine wave continues smoothly into
            // each new buffer the recorder asks for.
            private long sample;

            @Override
            public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
                // Each sample fills two bytes, low byte first; v = 6000 (0x1770) writes 0x70 and
                // then 0x17. An odd trailing byte is left unwritten, yet the full size is still
                // returned.
                for (int i = 0; i + 1 < size; i += 2) {
                    // At 16,000 samples a second a 220 Hz tone repeats about every 72.7 samples;
                    // amplitudes up to 20000 stay below the 16-bit limit of 32,767.
                    int v = (int) (amplitude * Math.sin(2 * Math.PI * hertz * sample++ / 16000));
                    data[offset + i] = (byte) v;
                    data[offset + i + 1] = (byte) (v >> 8);
                }
                return size;
            }
        });
    }

    private void waitForEvent(final String prefix) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Entries are matched by prefix because the trailing error code varies; the space
                // in "signUp 1 " keeps a prefix for index 1 from also matching index 10.
                for (String e : events) {
                    if (e.startsWith(prefix)) {
                        return true;
                    }
                }
                return false;
            }
        });
    }

    private void signUp() throws Exception {
        recognizer.resetSignUp();
        // Each sentence's trySignUp must return 0 and then report code 0 for its own index before
        // the next sentence starts.
        for (int i = 0; i < recognizer.getSignUpStringCount(); i++) {
            assertEquals(0, recognizer.trySignUp(i));
            waitForEvent("signUp " + i + " ");
            assertTrue(events.toString(), events.contains("signUp " + i + " 0"));
        }
    }

    private String verify() throws Exception {
        recognizer.resetVerify();
        assertEquals(0, recognizer.tryVerify());
        waitForEvent("verify ");
        // The latest event is taken as the verify result; the second verify in the first test runs
        // after events.clear(), so the only verify entry left is its own.
        return events.get(events.size() - 1);
    }

    @Test
    public void signedUpVoiceIsVerifiedAndAnotherIsNot() throws Exception {
        speak(220, 6000);
        signUp();
        // 32 characters is the hex length of a 128-bit MD5 digest.
        assertEquals(32, recognizer.getCachedMD5().length());
        assertEquals("verify true 0", verify());

        events.clear();
        // A different pitch at a quarter of the amplitude must be refused with code 0, while the
        // voice that signed up passed.
        speak(900, 1500);
        assertEquals("verify false 0", verify());
    }

    @Test
    public void verifyWithoutSignUpGetsTheServerError() throws Exception {
        speak(220, 6000);
        assertEquals("verify false " + SpeakerRecognizer.ERROR_SERVER_BACKEND_ERROR, verify());
    }

    @Test
    public void noiseCheck() throws Exception {
        assertEquals(0, detectNoise());
        speak(440, 20000);
        assertEquals(1, detectNoise());
    }

    private static int detectNoise() throws Exception {
        // A one-element array lets the anonymous listener store into a final local, and
        // Integer.MIN_VALUE marks that no result has come yet.
        final int[] result = {Integer.MIN_VALUE};
        NoiseDetector detector = new NoiseDetector();
        detector.setNoiseDetectorListener(new NoiseDetector.NoiseDetectorListener() {
            @Override
            public void onComplete(int r) {
                result[0] = r;
            }
        });
        detector.performNoiseDetection();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return result[0] != Integer.MIN_VALUE;
            }
        });
        return result[0];
    }

    private class Events implements SpeakerRecognizerListener {
        private void add(String e) {
            events.add(e);
        }

        @Override
        public void onRecordStart(SpeakerRecognizer r) {
            add("recordStart");
        }

        @Override
        public void onRecordFinish(SpeakerRecognizer r) {
            add("recordFinish");
        }

        @Override
        public void onVerifyStart(SpeakerRecognizer r) {
            add("verifyStart");
        }

        @Override
        public void onUploadSignUpAudioStart(SpeakerRecognizer r, int index) {
            add("uploadStart " + index);
        }

        @Override
        public void onUploadSignUpAudioFinish(SpeakerRecognizer r, int index, SpeechError error) {
            add("signUp " + index + " " + error.errorCode);
        }

        @Override
        public void onVerifyComplete(SpeakerRecognizer r, boolean passed, SpeechError error) {
            add("verify " + passed + " " + error.errorCode);
        }

        @Override
        public void onCancel(SpeakerRecognizer r) {
            add("cancel");
        }

        @Override
        public void onError(SpeakerRecognizer r, SpeechError error) {
            add("error " + error.errorCode);
        }
    }
}
