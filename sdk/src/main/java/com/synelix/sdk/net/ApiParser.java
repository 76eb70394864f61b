package com.synelix.sdk.net;

import com.synelix.sdk.core.Response;
import com.synelix.sdk.core.interphone.ECInterphoneControlMic;
import com.synelix.sdk.core.interphone.ECInterphoneMeetingMsg;
import com.synelix.sdk.core.interphone.ECInterphoneMeetingMsg.ECInterphoneMeetingMsgType;
import com.synelix.sdk.core.interphone.ECInterphoneMemberList;
import com.synelix.sdk.core.videomeeting.ECVideoMeetingDeleteMsg;
import com.synelix.sdk.core.videomeeting.ECVideoMeetingList;
import com.synelix.sdk.core.videomeeting.ECVideoMeetingMemberList;
import com.synelix.sdk.core.videomeeting.ECVideoMeetingMsg;
import com.synelix.sdk.core.videomeeting.ECVideoMeetingMsg.ECVideoMeetingMsgType;
import com.synelix.sdk.core.videomeeting.ECVideoMeetingRemoveMemberMsg;
import com.synelix.sdk.core.voicemeeting.ECVoiceMeetingDeleteMsg;
import com.synelix.sdk.core.voicemeeting.ECVoiceMeetingList;
import com.synelix.sdk.core.voicemeeting.ECVoiceMeetingMemberForbidOpt;
import com.synelix.sdk.core.voicemeeting.ECVoiceMeetingMemberList;
import com.synelix.sdk.core.voicemeeting.ECVoiceMeetingMsg;
import com.synelix.sdk.core.voicemeeting.ECVoiceMeetingMsg.ECVoiceMeetingMsgType;
import com.synelix.sdk.core.voicemeeting.ECVoiceMeetingRemoveMemberMsg;
import com.synelix.sdk.exception.CCPXmlParserException;

import java.io.InputStream;

/**
 * Parses the meeting replies (keys 980104-980131) and the meeting pushes (key 980102, chosen by
 * var: 201-206 interphone, 301-305 voice, 601-605 video, each with its msgType set). Replies and
 * pushes are filled by name as {@link BaseParser} describes; a push names its meeting in
 * interphoneMeetingNo, voiceMeetingNo or videoMeetingNo, a removed member in who, the accounts of
 * an interphone join or exit in one whos element each.
 */
public class ApiParser {

	/**
	 * One shared instance. BaseParser keeps per-parse state only in locals, not in fields.
	 */
	private static final Parser PARSER = new Parser();

	/** The Response for key (see the class comment), filled from in. */
	public static Response doParser(int key, InputStream in) throws CCPXmlParserException {
		return PARSER.doParser(key, in);
	}

	private static class Parser extends BaseParser {

		private static final PushInterphoneMsgParserImpl INTERPHONE = new PushInterphoneMsgParserImpl();
		private static final ECInterphoneMeetingMsgType[] INTERPHONE_TYPES = { ECInterphoneMeetingMsgType.INVITE,
				ECInterphoneMeetingMsgType.JOIN, ECInterphoneMeetingMsgType.EXIT, ECInterphoneMeetingMsgType.OVER,
				ECInterphoneMeetingMsgType.CONTROLMIC, ECInterphoneMeetingMsgType.RELEASEMIC };

		@Override
		protected Response getResponseByKey(int key) {
			switch (key) {
			// A push is chosen by var instead: null here makes BaseParser call getResponseByVar.
			// Without a var attribute, 980102 yields a plain Response.
			case 980102:
				return null;
			case 980108:
				return new ECInterphoneMeetingMsg();
			case 980109:
				return new ECInterphoneControlMic();
			case 980111:
				return new ECInterphoneMemberList();
			case 980112:
				return new ECVoiceMeetingMsg();
			case 980113:
				return new ECVoiceMeetingList();
			case 980115:
				return new ECVoiceMeetingMemberList();
			case 980124:
				return new ECVideoMeetingMsg();
			case 980125:
				return new ECVideoMeetingList();
			case 980127:
				return new ECVideoMeetingMemberList();
			// Any other key gets a plain Response; only Response's own fields are filled.
			default:
				return new Response();
			}
		}

		/** The voice and video msgType constants are declared in the order of their var codes. */
		@Override
		protected Response getResponseByVar(int var) {
			// Example: var 203 picks INTERPHONE_TYPES[2], which is EXIT.
			if (var >= 201 && var <= 206) {
				// The cast relies on INTERPHONE returning an ECInterphoneMeetingMsg for every var
				// from 201 to 206.
				ECInterphoneMeetingMsg msg = (ECInterphoneMeetingMsg) INTERPHONE.getResponseByVar(var);
				msg.setMsgType(INTERPHONE_TYPES[var - 201]);
				return msg;
			} else if (var >= 301 && var <= 305) {
				ECVoiceMeetingMsg msg = var == 303 ? new ECVoiceMeetingDeleteMsg()
						: var == 304 ? new ECVoiceMeetingRemoveMemberMsg()
						: var == 305 ? new ECVoiceMeetingMemberForbidOpt() : new ECVoiceMeetingMsg();
				// var 304 gives values()[3], REMOVEMEMBER. Adding or reordering
				// ECVoiceMeetingMsgType constants shifts the whole mapping.
				msg.setMsgType(ECVoiceMeetingMsgType.values()[var - 301]);
				return msg;
			} else if (var >= 601 && var <= 605) {
				ECVideoMeetingMsg msg = var == 603 ? new ECVideoMeetingDeleteMsg()
						: var == 604 ? new ECVideoMeetingRemoveMemberMsg() : new ECVideoMeetingMsg();
				// Same positional mapping: var 604 gives values()[3] of ECVideoMeetingMsgType.
				msg.setMsgType(ECVideoMeetingMsgType.values()[var - 601]);
				return msg;
			}
			// Any other var, e.g. 401, yields a plain Response with no msgType.
			return new Response();
		}
	}
}
