/*
 * Values for one package upload: most go into a JSON part, and data follows it unchanged.
 */
package com.baidu.speech.speakerrecognition.network;

public class RequestParams {

	public String productID;

	public String userID;

	public String sessionID;

	public byte[] data = new byte[0];

	public String text;

	public int sentenceIndex = 0;

	public int packageIndex = 0;

	public String serialNumber;

	public boolean isVerifyRequest = false;
}
