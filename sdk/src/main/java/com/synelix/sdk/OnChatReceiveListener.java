package com.synelix.sdk;

import com.synelix.sdk.im.ECMessage;
import com.synelix.sdk.im.group.ECGroupNotice;

/**
 * Receives pushed instant messages and group notices; both are called on the UI thread.
 */
public interface OnChatReceiveListener {

	/**
	 * A text, file, image or voice message arrived.
	 * @param msg the received message (direction RECEIVE)
	 */
	void OnReceivedMessage(ECMessage msg);

	/**
	 * A group notice arrived (join request, invitation, removal, dismissal, ...).
	 * @param notice the notice
	 */
	void OnReceiveGroupNoticeMessage(ECGroupNotice notice);
}
