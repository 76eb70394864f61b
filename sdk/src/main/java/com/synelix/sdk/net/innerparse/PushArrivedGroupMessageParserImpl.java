package com.synelix.sdk.net.innerparse;

import com.synelix.sdk.core.Response;
import com.synelix.sdk.exception.CCPXmlParserException;
import com.synelix.sdk.im.ECFileMessageBody;
import com.synelix.sdk.im.ECMessage;
import com.synelix.sdk.im.ECVoiceMessageBody;
import com.synelix.sdk.im.group.ECGroupNotice;
import com.synelix.sdk.net.BaseParser;
import com.synelix.sdk.net.ParseMatrix;

import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * Parses the pushes of key 980107. {@code <Response var="501">} is a received file, image or voice
 * message: an {@link ECMessage} filled by name (msgId, from, to, userData, dateCreated, type as
 * FILE, IMAGE or VOICE) whose body, an {@link ECFileMessageBody} or for VOICE an
 * {@link ECVoiceMessageBody}, takes the elements fileName, remoteUrl, thumbnailFileUrl, length and
 * chunk. var 401-408 is a group notice, an {@link ECGroupNotice} filled by name that keeps its var.
 */
public class PushArrivedGroupMessageParserImpl extends BaseParser {

	@Override
	public Response doParser(int key, InputStream in, Response target) throws CCPXmlParserException {
		// The message type is known only after parsing, so every 501 push is first filled into a
		// file body and swapped here when it turns out to be VOICE.
		Response res = super.doParser(key, in, target);
		if (res instanceof ECMessage && ((ECMessage) res).getType() == ECMessage.Type.VOICE) {
			ECMessage msg = (ECMessage) res;
			ECVoiceMessageBody voice = new ECVoiceMessageBody();
			try {
				// getDeclaredFields covers only fields declared on ECFileMessageBody itself;
				// fields of its superclasses are not copied into the voice body.
				for (Field f : ECFileMessageBody.class.getDeclaredFields()) {
					// With no body the loop copies nothing and the voice body keeps its defaults.
					if (!Modifier.isStatic(f.getModifiers()) && msg.getBody() != null) {
						f.setAccessible(true);
						f.set(voice, f.get(msg.getBody()));
					}
				}
			} catch (IllegalAccessException e) {
				throw new CCPXmlParserException("voice body: " + e, e);
			}
			msg.setBody(voice);
		}
		return res;
	}

	@Override
	protected Response getResponseByVar(int var) {
		if (var == ParseMatrix.PushVar.VAR_RECEIVE_INSTANCE_MSG) {
			ECMessage msg = new ECMessage();
			msg.setBody(new ECFileMessageBody());
			return msg;
		}
		// Inclusive range 401 to 408; the notice keeps var so callers can tell the eight kinds
		// apart.
		if (var >= ParseMatrix.GroupPushVar.VAR_APPLY_JOIN_GROUP_MSG && var <= ParseMatrix.GroupPushVar.VAR_REPLY_GROUP_APPLY) {
			ECGroupNotice notice = new ECGroupNotice();
			notice.var = var;
			return notice;
		}
		return new Response();
	}

	@Override
	protected boolean handleParseReceiveMsg(XmlPullParser parser, Response res, int var) throws Exception {
		// Elements named after a body field fill the body; any other element, or any non-message
		// Response, returns false and is filled on the message by the base parser.
		Field f = res instanceof ECMessage ? findField(ECFileMessageBody.class, parser.getName()) : null;
		if (f == null) {
			return false;
		}
		fillField(parser, ((ECMessage) res).getBody(), f);
		return true;
	}
}
