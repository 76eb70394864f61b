package com.synelix.sdk.im;

import com.synelix.sdk.core.Response;

/**
 * An instant message, sent or received. Received messages are filled by the parsers by field
 * name (msgId, from, to, userData, dateCreated, type, msgStatus, direction, sessionId, body).
 */
public class ECMessage extends Response {

	private static final long serialVersionUID = -3457622434839215651L;

	/** Kind of content, which decides the body class. */
	public enum Type {
		TXT, FILE, IMAGE, VOICE
	}

	/** Send or receive state. */
	public enum MessageStatus {
		SENDING, FAILED, SUCCESS, RECEIVE
	}

	/** Whether the message was sent or received by this user. */
	public enum Direction {
		SEND, RECEIVE
	}

	/**
	 * Parsers match these field names against element names. Renaming one, e.g. from, silently
	 * drops its value.
	 */
	private String msgId;
	private String from;
	private String to;
	private String userData;
	private String dateCreated;
	/**
	 * Enums are parsed by exact constant name. An unknown value fails the whole parse.
	 */
	private Type type;
	private MessageStatus msgStatus;
	private Direction direction;
	private String sessionId;
	/**
	 * The body class follows type: text for TXT, file for FILE and IMAGE, voice for VOICE.
	 */
	private ECMessageBody body;

	public String getMsgId() {
		return msgId;
	}

	public void setMsgId(String msgId) {
		this.msgId = msgId;
	}

	/** @return the sender */
	public String getForm() {
		return from;
	}

	public void setForm(String from) {
		this.from = from;
	}

	/** @return the receiver: an account, or a group id starting with "g" */
	public String getTo() {
		return to;
	}

	public void setTo(String to) {
		this.to = to;
	}

	public String getUserData() {
		return userData;
	}

	public void setUserData(String userData) {
		this.userData = userData;
	}

	/** @return the server's creation time, as received */
	public String getDateCreated() {
		// There is no setter, so only parsing fills dateCreated. It stays the raw received text.
		return dateCreated;
	}

	public Type getType() {
		return type;
	}

	public void setType(Type type) {
		this.type = type;
	}

	public MessageStatus getMsgStatus() {
		return msgStatus;
	}

	public void setMsgStatus(MessageStatus msgStatus) {
		this.msgStatus = msgStatus;
	}

	public Direction getDirection() {
		return direction;
	}

	public void setDirection(Direction direction) {
		this.direction = direction;
	}

	/** @return the conversation: the group id for group messages, otherwise the sender */
	public String getSessionId() {
		return sessionId;
	}

	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}

	public ECMessageBody getBody() {
		return body;
	}

	public void setBody(ECMessageBody body) {
		this.body = body;
	}

	@Override
	public String toString() {
		// Prints ids, parties, type and status only; body and userData are left out.
		return "ECMessage[msgId=" + msgId + ", from=" + from + ", to=" + to + ", type=" + type
				+ ", msgStatus=" + msgStatus + "]";
	}
}
