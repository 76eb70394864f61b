package com.synelix.sdk.im;

/**
 * Content of a FILE or IMAGE message: the local file and, once uploaded or received, its
 * server URLs. Name and length are filled in from the local file when it is sent.
 */
public class ECFileMessageBody extends ECMessageBody {

	private static final long serialVersionUID = 1L;

	/** Path of the file on this device: sent from, or downloaded to. */
	private String localUrl;
	/**
	 * remoteUrl, thumbnailFileUrl and chunk have no setters. Only reflection, as in BaseParser's
	 * by-name filling, can set them.
	 */
	private String remoteUrl;
	private String thumbnailFileUrl;
	private String fileName;
	/**
	 * Stays 0, and fileName stays null, until they are set. The constructors set neither.
	 */
	private long length;
	/** True for a voice file uploaded while it was being recorded. */
	private boolean chunk;
	private boolean downloaded;

	public ECFileMessageBody() {
	}

	/**
	 * @param localUrl path of the local file
	 */
	public ECFileMessageBody(String localUrl) {
		this.localUrl = localUrl;
	}

	public String getLocalUrl() {
		return localUrl;
	}

	public void setLocalUrl(String localUrl) {
		this.localUrl = localUrl;
	}

	public String getRemoteUrl() {
		return remoteUrl;
	}

	public String getThumbnailFileUrl() {
		return thumbnailFileUrl;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public long getLength() {
		return length;
	}

	public void setLength(long length) {
		this.length = length;
	}

	public boolean isChunk() {
		return chunk;
	}

	/** @return whether the last download of this file succeeded */
	public boolean isDownloaded() {
		return downloaded;
	}

	public void setDownloaded(boolean downloaded) {
		this.downloaded = downloaded;
	}
}
