package com.synelix.sdk.net.innerparse;

import com.synelix.sdk.core.Response;
import com.synelix.sdk.im.ECMessage;
import com.synelix.sdk.im.ECTextMessageBody;
import com.synelix.sdk.net.BaseParser;

import org.xmlpull.v1.XmlPullParser;

/**
 * Parses a received text message (key 980118): {@code <Response>} around what the engine hands
 * over, the elements msgId, from, to, userData, dateCreated and message (the text, escaped).
 * The result is an {@link ECMessage} filled by name whose body is an {@link ECTextMessageBody}.
 */
public class PushTextArrivedMessageParserImpl extends BaseParser {

	@Override
	protected Response getResponseByKey(int key) {
		// Every key yields an ECMessage; if no message element appears, the body is left as the
		// constructor set it.
		return new ECMessage();
	}

	@Override
	protected boolean handleParseResponseMsg(XmlPullParser parser, Response res, int key) throws Exception {
		// nextText returns the element text with entities already unescaped and leaves the parser
		// on the end tag.
		if (!"message".equals(parser.getName())) {
			return false;
		}
		((ECMessage) res).setBody(new ECTextMessageBody(parser.nextText()));
		return true;
	}
}
