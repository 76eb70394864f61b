/*
 * Serializable error value with public, mutable code and message strings. The no-argument
 * constructor leaves both null, and toString renders them as [errorCode : X , errorMsg : Y].
 */
package com.synelix.sdk;

import java.io.Serializable;

public class ECError implements Serializable{
	
	private static final long serialVersionUID = 8539422431367818966L;

	public ECError() {
		this(null,null);
	}
	public ECError(String code,String msg) {
		this.errorCode = code;
		this.errorMsg = msg;
	}
	public String errorCode;
	public String errorMsg;

	@Override
	public String toString() {
		StringBuilder buffer = new StringBuilder();
		buffer.append("[errorCode : ").append(errorCode)
		.append(" , errorMsg : ").append(errorMsg)
		.append("]");
		
		return buffer.toString();
	}
	
}
