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
		case 980116:
			return new ECFileService.UploadImessage();
		case 920100:
		case 920104:
			return new ECGroup();
		case 920105:
			return new ECGroupMember();
		case 920103:
		case 920106:
			Response res = new Response();
			res.setDataList(new ArrayList<Object>());
			return res;
		default:
			return new Response();
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	protected boolean handleParseResponseMsg(XmlPullParser parser, Response res, int key) throws Exception {
		if ((key != 920103 && key != 920106) || !"dataList".equals(parser.getName())) {
			return false;
		}
		((List<Object>) res.getDataList()).add(read(parser, key == 920103 ? ECGroup.class : ECGroupMember.class));
		return true;
	}
}
