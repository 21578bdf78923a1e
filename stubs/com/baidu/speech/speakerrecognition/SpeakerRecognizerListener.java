// Stand-in for the voiceprint SDK's listener com.baidu.speech.speakerrecognition.SpeakerRecognizerListener
// (outside code, not in the repository). Callbacks arrive on the main looper.
package com.baidu.speech.speakerrecognition;

import com.baidu.speech.speakerrecognition.publicutility.SpeechError;

public interface SpeakerRecognizerListener {

    void onRecordStart(SpeakerRecognizer recognizer);

    void onRecordFinish(SpeakerRecognizer recognizer);

    void onVerifyStart(SpeakerRecognizer recognizer);

    void onUploadSignUpAudioStart(SpeakerRecognizer recognizer, int index);

    void onUploadSignUpAudioFinish(SpeakerRecognizer recognizer, int index, SpeechError error);

    void onVerifyComplete(SpeakerRecognizer recognizer, boolean passed, SpeechError error);

    void onCancel(SpeakerRecognizer recognizer);

    void onError(SpeakerRecognizer recognizer, SpeechError error);
}
