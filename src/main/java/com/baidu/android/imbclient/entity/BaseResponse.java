package com.baidu.android.imbclient.entity;

public class BaseResponse {
	
	/**
	 * Stays -1 until a response sets it, so an unset code reads as -1.
	 */
	private int errCode = -1;
	private String msg;
	/**
	 * @return the errCode
	 */
	public int getErr_code() {
		return errCode;
	}
	/**
	 * @param errCode the errCode to set
	 */
	public void setErr_code(int errCode) {
		this.errCode = errCode;
	}
	/**
	 * @return the msg
	 */
	public String getMsg() {
		return msg;
	}
	/**
	 * @param msg the msg to set
	 */
	public void setMsg(String msg) {
		this.msg = msg;
	}
}
