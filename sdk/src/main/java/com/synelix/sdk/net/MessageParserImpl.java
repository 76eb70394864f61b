package com.synelix.sdk.net;

import com.synelix.sdk.core.ECFileService;
import com.synelix.sdk.core.Response;
import com.synelix.sdk.im.ECGroup;
import com.synelix.sdk.im.ECGroupMember;

import org.xmlpull.v1.XmlPullParser;

import java.util.ArrayList;
import java.util.List;

/**
 * Parses the replies of the group and file-message requests: 900000 plain status, 980116
 * {@link ECFileService.UploadImessage}, 920100 and 920104 {@link ECGroup}, 920105
 * {@link ECGroupMember}, 920103 and 920106 a Response whose data list holds one ECGroup or
 * ECGroupMember per {@code <dataList>} element (empty when there is none), others a plain status.
 */
public class MessageParserImpl extends BaseParser {

	@Override
	protected Response getResponseByKey(int key) {
		switch (key) {
		case ParseMatrix.KEY_SEND_MEDIAMSG:
			return new ECFileService.UploadImessage();
		case ParseMatrix.KEY_MESSAGE_CREATE_GROUP:
		case ParseMatrix.KEY_MESSAGE_QUERY_GROUP_INFO:
			return new ECGroup();
		case ParseMatrix.KEY_MESSAGE_QUERY_GROUPCARD:
			return new ECGroupMember();
		case ParseMatrix.KEY_MESSAGE_GET_PUBLIC_GROUPS:
		case ParseMatrix.KEY_MESSAGE_QUERY_GROUP_MEMBERS:
			Response res = new Response();
			// The list is set up front so handleParseResponseMsg can add to it directly, and a
			// reply with no dataList element still yields an empty list rather than none.
			res.setDataList(new ArrayList<Object>());
			return res;
		default:
			return new Response();
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	protected boolean handleParseResponseMsg(XmlPullParser parser, Response res, int key) throws Exception {
		// Only the two list keys and only dataList elements are taken here; returning false leaves
		// every other element to the base parser.
		if ((key != ParseMatrix.KEY_MESSAGE_GET_PUBLIC_GROUPS && key != ParseMatrix.KEY_MESSAGE_QUERY_GROUP_MEMBERS) || !"dataList".equals(parser.getName())) {
			return false;
		}
		((List<Object>) res.getDataList()).add(read(parser, key == ParseMatrix.KEY_MESSAGE_GET_PUBLIC_GROUPS ? ECGroup.class : ECGroupMember.class));
		// ECGroup for public groups, ECGroupMember for group members; one object per dataList
		// element, in document order.
		return true;
	}
}
