/*
 * Holds the four string values of one call-back request: the calling and called numbers, plus a
 * parameter for each side. They can be set all at once through the four-argument constructor, or
 * one by one through the setters after the no-argument constructor.
 */
package com.synelix.sdk.core.model;

/**
 * 呼叫回拨实体类
 *            <ol type="1">
 *            <li>{@link #src}--主叫端电话号码</li>
 *            <li>{@link #dest}--被叫端电话号码</li>
 *            <li>{@link #srcSerNum}--主叫端参数</li>
 *            <li>{@link #destSerNum}--被叫端参数</li>
 *            </ol>
 * 
 */
public class CallBackEntity {

	/***主叫方电话号码**/
	private String src;
	/***被叫方电话号码**/
	private String dest;
	/***主叫端参数**/
	private String srcSerNum;
	/***被叫端参数**/
	private String destSerNum;

	public String getSrc() {
		return src;
	}

	public void setSrc(String src) {
		this.src = src;
	}

	public String getDest() {
		return dest;
	}

	public void setDest(String dest) {
		this.dest = dest;
	}

	public String getSrcSerNum() {
		return srcSerNum;
	}

	public void setSrcSerNum(String srcSerNum) {
		this.srcSerNum = srcSerNum;
	}

	public String getDestSerNum() {
		return destSerNum;
	}

	public void setDestSerNum(String destSerNum) {
		this.destSerNum = destSerNum;
	}

	public CallBackEntity() {
		super();
	}

	/**
	 * Stores the arguments as given, with no checks, so any of them may be null or empty.
	 */
	public CallBackEntity(String src, String dest, String srcSerNum, String destSerNum) {
		super();
		this.src = src;
		this.dest = dest;
		this.srcSerNum = srcSerNum;
		this.destSerNum = destSerNum;
	}
}
