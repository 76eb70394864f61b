package com.synelix.sdk.core;

import java.io.Serializable;
import java.util.List;

/**
 * Base of every server reply and push: the status the server answered and, for list replies, the
 * items. The parsers in com.synelix.sdk.net fill the public fields of a subclass by name.
 */
public class Response implements Serializable {

	private static final long serialVersionUID = 6286428104651396217L;

	/** The server's status code; "000000" means success. */
	public String statusCode;

	/** The server's text for the status. */
	public String statusMsg;

	/** Items of a list reply (groups, members); null when the reply carries none. */
	private List<?> dataList;

	/**
	 * Any other code counts as an error, including a null statusCode, which is the case when no
	 * status was parsed.
	 */
	public boolean isError() {
		return !"000000".equals(statusCode);
	}

	public List<?> getDataList() {
		return dataList;
	}

	public void setDataList(List<?> dataList) {
		this.dataList = dataList;
	}

	@Override
	public String toString() {
		// The items of dataList are left out, so a list reply prints no longer than any other
		// reply.
		return getClass().getSimpleName() + "[statusCode=" + statusCode + ", statusMsg=" + statusMsg + "]";
	}
}
