/*
 * Failure details a request thread sends to its result handler.
 */
package com.baidu.speech.speakerrecognition.network;

public class ErrorDetail {

	/**
	 * http状态错误码
	 */
	public int httpStatusError;

	public int serverError;

	public int sentenceIndex;

}
