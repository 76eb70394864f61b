/*
 * Maps interphone push codes to empty message objects for the shared parser to fill. Only
 * getResponseByVar does work: it compares the code with the six InterphonePushVar values and
 * returns a new matching instance. The receive, response and key hooks read nothing and return
 * false or null.
 */
package com.synelix.sdk.net;

import com.synelix.sdk.core.Response;
import com.synelix.sdk.core.interphone.ECInterphoneControlMicMsg;
import com.synelix.sdk.core.interphone.ECInterphoneExitMsg;
import com.synelix.sdk.core.interphone.ECInterphoneInviteMsg;
import com.synelix.sdk.core.interphone.ECInterphoneJoinMsg;
import com.synelix.sdk.core.interphone.ECInterphoneOverMsg;
import com.synelix.sdk.core.interphone.ECInterphoneReleaseMicMsg;

import org.xmlpull.v1.XmlPullParser;

/**
 * <p>
 * Description: 解析[指点对讲]相关协议消息推送 （如：成员被邀请、退出、有成员加入、有成员控制麦克风等信息）
 * </p>
 */
public class PushInterphoneMsgParserImpl extends BaseParser{

	/**
	 * Returns false without touching the parser, so this class takes no receive-message fields.
	 */
	@Override
	protected boolean handleParseReceiveMsg(XmlPullParser xmlPullParser,Response obj,int requestId) throws Exception{
		return false;
	}
	
	/**
	 * Returns false without touching the parser, so this class reads no response fields.
	 */
	@Override
	protected boolean handleParseResponseMsg(XmlPullParser xmlPullParser,Response res,int requestId) throws Exception{
		return false;
	}

	/**
	 * Request IDs map to nothing here, so this always returns null.
	 */
	@Override
	protected Response getResponseByKey(int requestId) {
		return null;
	}

	/**
	 * For example, var 203 equals VAR_INTERPHONE_EXIT and yields a new ECInterphoneExitMsg. Each
	 * call builds a fresh object.
	 */
	@Override
	protected Response getResponseByVar(int var) {
		if(var == ParseMatrix.InterphonePushVar.VAR_INTERPHONE_INVITE){
			return new ECInterphoneInviteMsg();
		}else if(var == ParseMatrix.InterphonePushVar.VAR_INTERPHONE_JOIN) {
			return new ECInterphoneJoinMsg();
		}else if(var == ParseMatrix.InterphonePushVar.VAR_INTERPHONE_EXIT) {
			return new ECInterphoneExitMsg();
		}else if(var == ParseMatrix.InterphonePushVar.VAR_INTERPHONE_OVER) {
			return new ECInterphoneOverMsg();
		}else if(var == ParseMatrix.InterphonePushVar.VAR_INTERPHONE_CONTROL_MIC) {
			return new ECInterphoneControlMicMsg();
		}else if(var == ParseMatrix.InterphonePushVar.VAR_INTERPHONE_RELEASE_MIC) {
			return new ECInterphoneReleaseMicMsg();
		}else {
			// Any other code, such as 301, falls through to a plain Response rather than null.
			return new Response();
		}
	}

}
