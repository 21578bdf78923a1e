/*
 * Fields parsed from the server's JSON result; verifyPassed and cachedMD5 are set only for some
 * responses.
 */
package com.baidu.speech.speakerrecognition.network;

public class ResponsePackage {

	public Integer sentenceIndex;

	public String serialNumber;

	public Integer errorNumber;

	public Integer packageIndex;

	public boolean verifyPassed;

	public String cachedMD5;
	
	public String errorMessage;
}
