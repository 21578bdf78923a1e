/*
 * Runs speaker sign-up and verification through one shared recognizer. It records audio with
 * SpeechRecorder and passes each buffered chunk to a background encode thread, which runs it
 * through AudioEncoder and hands the encoded bytes to a RequestScheduler. Scheduler and recorder
 * results come back as messages on a main-looper handler, which forwards them to the listener.
 * Callers must set the user identity and product id before trySignUp or tryVerify, and each try
 * restarts the encoder, replaces the scheduler and takes a new serial number. The recorder
 * callback, the encode handler and the main handler share chunkCount, receivedByteCount,
 * serialNumber and cachedMD5.
 */
package com.baidu.speech.speakerrecognition;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.baidu.speech.speakerrecognition.network.ErrorDetail;
import com.baidu.speech.speakerrecognition.network.RequestParams;
import com.baidu.speech.speakerrecognition.network.RequestScheduler;
import com.baidu.speech.speakerrecognition.network.ResponsePackage;
import com.baidu.speech.speakerrecognition.publicutility.SpeechError;
import com.baidu.speech.speakerrecognition.publicutility.SpeechLogger;
import com.baidu.speech.speakerrecognition.recorder.AudioDataChunk;
import com.baidu.speech.speakerrecognition.recorder.SpeechRecorder;
import com.baidu.speech.speakerrecognition.recorder.SpeechRecorderListener;
import com.baidu.speech.speakerrecognition.utility.AudioEncoder;
import com.baidu.speech.speakerrecognition.utility.AudioFileWriter;
import com.baidu.speech.speakerrecognition.utility.CommonUtils;
import com.baidu.speech.speakerrecognition.utility.StringGenerator;

import java.net.HttpURLConnection;
import java.util.ArrayList;

public class SpeakerRecognizer {

	
	/* ******************************************************************
	 * Error Code, Message and String
	 * ****************************************************************** */
	
	/** 成功 */
	public static final int BAIDU_SPEECH_SUCCESS = 0;
	
	/** 麦克风初始化错误 */
	public static final int ERROR_RECORDER_UNAVAILABLE = 1001;
	
	/** 录音设备忙 */
	public static final int ERROR_RECORDER_BUSY = 1002;
	
	/** 用户身份(UserIdentity)没有设置 */
	public static final int ERROR_USER_IDENTITY_NOT_SET = 2001;

	/** productID没有设置  */
	public static final int ERROR_PRODUCT_ID_NOT_SET = 2002;
	
	/** 序号越界 */
	public static final int ERROR_INDEX_OUT_OF_BOUNDS = 2003;
	
	/** 注册句未初始化 */
	public static final int ERROR_SIGNUP_NOT_INITED = 2004;
	
	/** [SignUp]网络连接异常 */
	public static final int ERROR_SIGN_UP_NETWORK_CONNECT_ERROR = 2101;

	/** [Server]服务器返回的数据无法解析 */
	public static final int ERROR_SIGN_UP_RESPONSE_PARSE_ERROR = 2102;
	
	/** [Server]HTTP状态异常 */
	public static final int ERROR_SIGN_UP_HTTP_STATUS_ERROR = 2103;
	
	/** [Verify]网络连接异常 */
	public static final int ERROR_VERIFY_NETWORK_CONNECT_ERROR = 2201;
	
	/** [Verify][Server]服务器返回的数据无法解析 */
	public static final int ERROR_VERIFY_RESPONSE_PARSE_ERROR = 2202;
	
	/** [Verify][Server]HTTP状态码异常 */
	public static final int ERROR_VERIFY_HTTP_STATUS_ERROR = 2203;
	
	/** [Server]服务端请求参数错误 */
	public static final int ERROR_SERVER_PARAM_INVALID = -3001;
	
	/** [Server]服务端后端模块异常 */
	public static final int ERROR_SERVER_BACKEND_ERROR = -3002;
	
	/** [Server]与注册语不匹配 */
	public static final int ERROR_SPEECH_TEXT_NOT_MATCH = -3009;
	
	
	/* ******************************************************************
	 * 上下文变量
	 * ****************************************************************** */
	
	private static SpeakerRecognizer instance;
	
	/**
	 * Kept for building each RequestScheduler and for the main looper that mainHandler runs on.
	 */
	private Context context;
	
	/**
	 * Created by the first prepareRecorder and reset on later tries; its speakIndex tags every
	 * chunk with a sign-up index or the verify flag.
	 */
	SpeechRecorder recorder;
	
	SpeakerRecognizerListener listener;
	
	String userIdentity;
	
	String productId;
	
	/**
	 * Regenerated only by resetSignUp and attached only to sign-up requests, so all three sentence
	 * uploads of one sign-up share it.
	 */
	String sessionId;
	
	/**
	 * Counts chunks sent to the encoder in the current try; prepareRecorder resets it and the
	 * encode thread increments it.
	 */
	int chunkCount = 0;
	
	/**
	 * Replaced at the start of every try; its first six characters also name the debug files.
	 */
	String serialNumber;
	
	/**
	 * Overwritten by every sign-up or verify response that reaches the main handler.
	 */
	String cachedMD5;
	
	/**
	 * Once the raw byte total passes this, the recorder is stopped with the same flag as
	 * finishedTry; the chunk that crossed the limit is still encoded.
	 */
	private static final int MAX_AUDIO_BYTES = 320000;
	
	/**
	 * Raw PCM bytes received in the current try, added in the recorder callback and reset by
	 * prepareRecorder.
	 */
	private int receivedByteCount = 0;
	
	
	/* ******************************************************************
	 * Utilities
	 * ****************************************************************** */
	
	AudioEncoder audioEncoder;
	
	/**
	 * Rebuilt in checkAndStartEncoder; the previous scheduler has its requests cancelled first.
	 */
	RequestScheduler requestScheduler;
	
	/**
	 * Lets checkAndStartEncoder shut down an encoder left open by an earlier try before opening it
	 * again.
	 */
	private boolean encoderRunning;
	
	private HandlerThread encodeThread;
	
	private Handler mainHandler;
	
	private Handler encodeHandler;
	
	
	/* ******************************************************************
	 * APIs
	 * ****************************************************************** */
	
	private SpeakerRecognizer(Context context, SpeakerRecognizerListener listener) {
		this.context = context;
		this.listener = listener;
		// Create and start the thread used to handle encoding
		encodeThread = new HandlerThread("audioEncodeThread");
		// The thread must be started before initHandlers, because getLooper returns null for a
		// HandlerThread that is not alive.
		encodeThread.start();
		
		// Initialize utilities
		audioEncoder = new AudioEncoder();
		
		initHandlers();
	}
	
	/**
	 * Only the first call's context and listener are kept; later calls return the same object and
	 * ignore their arguments.
	 */
	public static synchronized SpeakerRecognizer getInstance(Context context, SpeakerRecognizerListener listener) {
		if (instance == null) {
			instance = new SpeakerRecognizer(context, listener);
		}
		return instance;
	}
	
	/**
	 * Only drops the static reference, so the next getInstance builds a new recognizer with its
	 * own encode thread.
	 */
	public static synchronized void releaseInstance() {
		if (instance != null) {
			instance = null;
		}
	}
	
	
	/**
	 * 设置用户名
	 * @param identity
	 */
	public void setUserIdentity(String identity) {
		this.userIdentity = identity;
	}
	
	/**
	 * 设置产品线号
	 * @param id
	 */
	public void setProductID(String id) {
		this.productId = id;
	}
	
	/**
	 * 始终返回 false
	 * @param md5 
	 */
	public boolean isSigned(String md5) {
		return false;
	}
	
	/**
	 * 获取注册语（自动刷新成为一个新的注册语）
	 */
	private ArrayList<String> signUpStrings;
	
	public void resetSignUp() {
		// Creates a new session id and three prompts: an 8-character pseudo-random string, an
		// 8-character random string and a digit string, in that order.
		this.sessionId = CommonUtils.generateSerialNumber();
		this.signUpStrings = new ArrayList<String>();

		signUpStrings.add(StringGenerator.genPseudoRandomString(8));
		signUpStrings.add(StringGenerator.genRandomString(8));
		signUpStrings.add(StringGenerator.gen0To9String());
	}
	
	public int getSignUpStringCount() {
		// Fixed at three to match the list built by resetSignUp.
		return 3;
	}
	
	/**
	 * 获取指定顺序的注册语
	 * @param index 0-based
	 */
	public String getSignUpString(int index) {
		// An index above 2 returns an empty string without creating prompts; for example, index 3
		// gives "". Otherwise the prompts are created on first use.
		if (index > getSignUpStringCount() - 1) {
			return "";
		}
		if (this.signUpStrings == null) {
			this.resetSignUp();
		}
		return this.signUpStrings.get(index);
	}
	
	private String verifyString;
	
	public void resetVerify() {
		// Six characters, kept until resetVerify is called again.
		this.verifyString = StringGenerator.genPseudoRandomString(6);
	}
	
	public String getVerifyString() {
		if (this.verifyString == null) {
			this.resetVerify();
		}
		return this.verifyString;
	}
	
	public int trySignUp(int index) {
		// Checks run in a fixed order: recorder busy, then identity, then product id. After they
		// pass, the encoder and scheduler are restarted and a serial number is assigned, all
		// before the index is checked.
		int checkResult = this.checkAndStartEncoder();
		if (checkResult != BAIDU_SPEECH_SUCCESS) {
			return checkResult;
		} else {
			this.serialNumber = CommonUtils.generateSerialNumber();
		}

		// Only 0, 1 and 2 are valid; for example, index 1 records the second prompt.
		if (!(index <= getSignUpStringCount() - 1 && index >= 0)) {
			return ERROR_INDEX_OUT_OF_BOUNDS;
		}

		// The prompt list stays null until resetSignUp or getSignUpString has run at least once.
		if (this.signUpStrings == null
				|| this.serialNumber == null) {
			return ERROR_SIGNUP_NOT_INITED;
		}
		
		prepareRecorder();

		// Notify listener before actually starting the recorder
		if (this.listener != null) {
			// The listener hears onRecordStart before the recorder is actually started.
			this.listener.onRecordStart(SpeakerRecognizer.this);
		}
		
		// Set before starting so every buffered chunk carries this index as the message's arg2.
		this.recorder.speakIndex = index;
		this.recorder.startRecording();
		
		return BAIDU_SPEECH_SUCCESS;
	}
	
	public int tryVerify() {
		// Has no index or prompt check; the verify text is fetched by the encode thread through
		// getVerifyString.
		int checkResult = this.checkAndStartEncoder();
		if (checkResult != BAIDU_SPEECH_SUCCESS) {
			return checkResult;
		} else {
			this.serialNumber = CommonUtils.generateSerialNumber();
		}
		
		prepareRecorder();

		if (this.listener != null) {
			this.listener.onRecordStart(SpeakerRecognizer.this);
		}
		
		this.recorder.speakIndex = SpeechRecorder.FLAG_VERIFY;
		this.recorder.startRecording();
		
		return BAIDU_SPEECH_SUCCESS;
	}
	
	private int checkAndStartEncoder() {
		// 检查预置数据
		if (this.recorder != null
				&& this.recorder.isRecording()) {// 正在录音中
			// A recorder that is still recording is reported before any missing settings are.
			return ERROR_RECORDER_BUSY;
		} else if (this.userIdentity == null) {// 没有设置用户信息
			return ERROR_USER_IDENTITY_NOT_SET;
		} else if (this.productId == null) {// 没有设置产品号
			return ERROR_PRODUCT_ID_NOT_SET;
		}
		
		// 初始化编码器并启动
		if (this.encoderRunning) {
			stopEncoder();
		}
		
		// Brings the encoder up through set-param, init, open and start; stopEncoder takes it down
		// in the reverse order: stop, close, exit.
		this.audioEncoder.mfeSetParam(10, 0);
		this.audioEncoder.mfeInit(16000, 4);
		this.audioEncoder.mfeOpen();
		this.audioEncoder.mfeStart();
		this.encoderRunning = true;
		
		if (this.requestScheduler != null) {
			this.requestScheduler.cancelAllRequests();
		}
		// The new scheduler posts its progress and results to mainHandler.
		this.requestScheduler = new RequestScheduler(this.context, this.mainHandler);
		
		return BAIDU_SPEECH_SUCCESS;
	}
	
	/**
	 * Called on the encode thread through the -1 message, or on the caller's thread from
	 * checkAndStartEncoder.
	 */
	void stopEncoder() {
		// 停止编码器
		this.audioEncoder.mfeStop();
		this.audioEncoder.mfeClose();
		this.audioEncoder.mfeExit();
		this.encoderRunning = false;
	}
	
	public void finishedTry() {
		if (this.recorder != null) {
			// Stops with false, the same flag used when the byte limit is reached; upload errors
			// and cancelTry use true.
			this.recorder.stopRecording(false);
		}
	}
	
	public void cancelTry() {
		if (this.recorder != null) {
			// Stops recording, cancels pending uploads and always calls onCancel, even if nothing
			// was running.
			this.recorder.stopRecording(true);
		}
		
		if (this.requestScheduler != null) {
			this.requestScheduler.cancelAllRequests();
		}
		
		if (this.listener != null) {
			this.listener.onCancel(SpeakerRecognizer.this);
		}
	}
	
	public String getCachedMD5() {
		return this.cachedMD5;
	}
	
	
	/* ******************************************************************
	 * Private helpers
	 * ****************************************************************** */
	
	private void prepareRecorder() {
		// Resetting both counters here makes each try's package numbering start again at 1.
		receivedByteCount = 0;
		chunkCount = 0;

		if (this.recorder == null) {
			this.recorder = new SpeechRecorder();
		} else {
			this.recorder.reset();
		}
		
		// A fresh callback is attached on every try, whether the recorder is new or reused.
		this.recorder.setSpeechRecorderListener(new RecorderCallback());
	}
	
	private void initHandlers() {
		// Initialize main handler for handling service responses
		mainHandler = new Handler(context.getMainLooper()) {

			@Override
			public final void handleMessage(Message msg) {
				// on any upload error, stop the recorder
				switch (msg.what) {
					
					case ERROR_SIGN_UP_NETWORK_CONNECT_ERROR:
					case ERROR_SIGN_UP_RESPONSE_PARSE_ERROR:
					case ERROR_SIGN_UP_HTTP_STATUS_ERROR:
					case 2104:
					case ERROR_VERIFY_NETWORK_CONNECT_ERROR:
					case ERROR_VERIFY_RESPONSE_PARSE_ERROR:
					case ERROR_VERIFY_HTTP_STATUS_ERROR:
					case 2204:
						if (recorder != null) {
							recorder.stopRecording(true);
						}
						break;
					default:
						break;
				}
				// dispatch the message to the listener
				switch (msg.what) {
					
					// RecorderCallback Based
					case 101:
						if (listener != null) {
							listener.onRecordFinish(SpeakerRecognizer.this);
						}
						break;
					case 102:
						// Carries the RequestParams of an upload that is starting; verify uploads
						// go to onVerifyStart, sign-up uploads to onUploadSignUpAudioStart.
						RequestParams params = (RequestParams) msg.obj;
						if (params.isVerifyRequest) {
							if (listener != null) {
								listener.onVerifyStart(SpeakerRecognizer.this);
							}
							break;
						}
						
						// Undoes the increaseIndex applied on the encode thread, so the listener
						// gets the index that was passed to trySignUp.
						int index = CommonUtils.decreaseIndex(params.sentenceIndex);
						if (listener != null) {
							listener.onUploadSignUpAudioStart(SpeakerRecognizer.this, index);
						}
						break;
					case 2100:
						ResponsePackage resp = (ResponsePackage) msg.obj;
						int respIndex = CommonUtils.decreaseIndex(resp.sentenceIndex);
						// Stored before the listener runs, so getCachedMD5 inside the callback
						// returns the new value.
						cachedMD5 = resp.cachedMD5;
						if (listener != null) {
							listener.onUploadSignUpAudioFinish(SpeakerRecognizer.this, respIndex, new SpeechError(resp.errorNumber.intValue()));
						}
						break;
					case 2200:
						resp = (ResponsePackage) msg.obj;
						cachedMD5 = resp.cachedMD5;
						if (listener != null) {
							listener.onVerifyComplete(SpeakerRecognizer.this, resp.verifyPassed, new SpeechError(resp.errorNumber.intValue()));
						}
						break;
						
					// 注册过程中的错误
					case ERROR_SIGN_UP_NETWORK_CONNECT_ERROR:
					case ERROR_SIGN_UP_RESPONSE_PARSE_ERROR:
						// For network and parse failures, the message code itself becomes the
						// reported error.
						respIndex = CommonUtils.decreaseIndex(((ErrorDetail) msg.obj).sentenceIndex);
						if (listener != null) {
							listener.onUploadSignUpAudioFinish(
								SpeakerRecognizer.this, 
								respIndex,
								new SpeechError(msg.what));
						}
						break;
					case ERROR_SIGN_UP_HTTP_STATUS_ERROR:
						ErrorDetail detail = (ErrorDetail) msg.obj;
						respIndex = CommonUtils.decreaseIndex(detail.sentenceIndex);
						if (listener != null) {
							listener.onUploadSignUpAudioFinish(
								SpeakerRecognizer.this, 
								respIndex,
								new SpeechError(detail.httpStatusError, HttpURLConnection.HTTP_OK));
						}
						break;
					case 2104:
						detail = (ErrorDetail) msg.obj;
						respIndex = CommonUtils.decreaseIndex(detail.sentenceIndex);
						if (listener != null) {
							listener.onUploadSignUpAudioFinish(
								SpeakerRecognizer.this, 
								respIndex,
								new SpeechError(detail.serverError));
						}
						break;
						
					// 验证过程中的错误
					case ERROR_VERIFY_NETWORK_CONNECT_ERROR:
					case ERROR_VERIFY_RESPONSE_PARSE_ERROR:
						// Any verify failure is reported as not passed.
						if (listener != null) {
							listener.onVerifyComplete(
								SpeakerRecognizer.this, 
								false, 
								new SpeechError(msg.what));
						}
						break;
					case ERROR_VERIFY_HTTP_STATUS_ERROR:
						detail = (ErrorDetail) msg.obj;
						if (listener != null) {
							listener.onVerifyComplete(
								SpeakerRecognizer.this, 
								false, 
								new SpeechError(detail.httpStatusError, HttpURLConnection.HTTP_OK));
						}
						break;
					case 2204:
						detail = (ErrorDetail) msg.obj;
						if (listener != null) {
							listener.onVerifyComplete(
								SpeakerRecognizer.this, 
								false, 
								new SpeechError(detail.serverError));
						}
						break;
					default:
						break;
				}
			}
		};
		
		// Initialize encoder thread for consuming audio pcm data
		// chunks async
		encodeHandler = new Handler(encodeThread.getLooper()) {

			@Override
			public final void handleMessage(final Message msg) {
				
				// Message 1 carries a PCM chunk and message -1 stops the encoder. The thread
				// handles messages in the order they were posted, so chunks queued before -1 are
				// encoded first.
				switch (msg.what) {
					
					case 1:
						
						chunkCount++;
						
						AudioDataChunk chunk = (AudioDataChunk) msg.obj;
						
						// 将音频数据发送到 MFE 编码
						audioEncoder.mfeSendData(
								CommonUtils.byteArrayToShortArray(chunk.audioData),
								chunk.audioData.length / 2);
						SpeechLogger.logD("send bytes to mfe: " + chunk.audioData.length);
						
						if (SpeechLogger.getLogLevel() <= 1) {
							// At log level 1 or lower, raw PCM is appended to a file named by the
							// serial prefix and the speak index.
							String filename = Environment.getExternalStorageDirectory()
									+ "/speaker/"
									+ serialNumber.substring(0, 6)
									+ "_" + msg.arg2 + ".pcm";
							AudioFileWriter fileWriter = new AudioFileWriter(filename);
							fileWriter.appendData(chunk.audioData);
						}
						
						// output buffer five times the size of the input chunk
						byte[] zoneBytes = new byte[chunk.audioData.length * 5];
						int encodedBytes = audioEncoder.mfeGetCallbackData(zoneBytes, zoneBytes.length);
						SpeechLogger.logD("get bytes from mfe: " + encodedBytes);

						// 与业务层交互，发送编码好的数据
						RequestParams requestParams = new RequestParams();
						requestParams.userID = userIdentity;
						requestParams.productID = productId;
						requestParams.serialNumber = serialNumber;
						// The last chunk is marked by a negative number; for example, if the third
						// chunk is last, packageIndex is -3.
						requestParams.packageIndex = chunk.isLastChunk ? -chunkCount : chunkCount;

						// arg2 values 0 to 2 are sign-up sentences, which carry the session id,
						// the shifted sentence index and the prompt text; FLAG_VERIFY marks a
						// verify request.
						if (msg.arg2 >= 0 && msg.arg2 < getSignUpStringCount()) {// 注册
							requestParams.sessionID = sessionId;
							requestParams.sentenceIndex = CommonUtils.increaseIndex(msg.arg2);
							requestParams.text = getSignUpString(msg.arg2);
						} else if (msg.arg2 == SpeechRecorder.FLAG_VERIFY){// 验证
							requestParams.text = getVerifyString();
							requestParams.isVerifyRequest = true;
						}
						
						requestParams.data = CommonUtils.subarray(zoneBytes, 0, encodedBytes);
						
						// Log local encoded data
						if (SpeechLogger.getLogLevel() <= 1) {
							String filename = Environment.getExternalStorageDirectory()
									+ "/speaker/"
									+ serialNumber.substring(0, 6)
									+ "_" + requestParams.sentenceIndex + ".bv";
							AudioFileWriter fileWriter = new AudioFileWriter(filename);
							fileWriter.appendData(requestParams.data);
						}
						
						// The scheduler reports this upload's progress and result back to
						// mainHandler.
						requestScheduler.newRequest(requestParams);
						break;
					case -1:
						stopEncoder();
						break;
				}
			}
		};
	}

	/* ******************************************************************
	 * 录音机回调
	 * ****************************************************************** */
	
	private final class RecorderCallback implements SpeechRecorderListener {
		
		/**
		 * Only a failed initialisation is reported, as ERROR_RECORDER_UNAVAILABLE.
		 */
		public final void onRecorderInited(SpeechRecorder recorder, boolean result) {
			if (!result) {
				// 录音机初始化失败
				listener.onError(SpeakerRecognizer.this, new SpeechError(ERROR_RECORDER_UNAVAILABLE));
			}
		}
		
		public final void onAudioDataBuffered(SpeechRecorder recorder, AudioDataChunk chunk) {
			SpeechLogger.logV("call back size: " + chunk.audioData.length);
			
			receivedByteCount += chunk.audioData.length;
			// arg1 is always 0, and arg2 carries the speak index that the encode thread uses to
			// pick sign-up or verify.
			encodeHandler.obtainMessage(1, 0, recorder.speakIndex, chunk).sendToTarget();

			// For example, with 3200-byte chunks the total first passes 320000 on the 101st chunk,
			// which is still queued before the stop.
			if (receivedByteCount > MAX_AUDIO_BYTES) {
				// 终止录音机
				SpeakerRecognizer.this.recorder.stopRecording(false);
			}
		}
		
		public final void onRecordFinished(SpeechRecorder recorder) {
			// The finish notice goes to the listener, then -1 is queued behind any chunks still
			// waiting on the encode thread.
			mainHandler.sendEmptyMessage(101);
			encodeHandler.obtainMessage(-1).sendToTarget();
		}
		
		@Override
		public final void onVolumeComputed(SpeechRecorder recorder, long volume) {

		}
		
		@Override
		public final void onRecordError(int error) {
			// Every recorder error is reported as ERROR_RECORDER_UNAVAILABLE; the error value
			// passed in is not used.
			listener.onError(SpeakerRecognizer.this, new SpeechError(ERROR_RECORDER_UNAVAILABLE));
		}
		
	}
	
}
