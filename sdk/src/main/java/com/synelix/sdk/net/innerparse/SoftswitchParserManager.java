package com.synelix.sdk.net.innerparse;

import com.synelix.sdk.core.Response;
import com.synelix.sdk.core.setup.SoftSwitch;
import com.synelix.sdk.debug.ECLog4Util;
import com.synelix.sdk.exception.CCPXmlParserException;
import com.synelix.sdk.net.BaseParser;

import java.io.InputStream;

/**
 * Parses the soft-switch query reply (keys 910100 and 910101 alike) into a {@link SoftSwitch},
 * filled by name (see SoftSwitch for its elements).
 */
public class SoftswitchParserManager {

	/**
	 * Created during class initialisation, so getInstance needs no locking.
	 */
	private static final SoftswitchParserManager INSTANCE = new SoftswitchParserManager();

	private final BaseParser parser = new BaseParser() {
		@Override
		protected Response getResponseByKey(int key) {
			return new SoftSwitch();
		}
	};

	public static SoftswitchParserManager getInstance() {
		return INSTANCE;
	}

	/**
	 * The SoftSwitch of the reply (isError() when its statusCode is not 000000), or null when the
	 * body does not parse or a success carries no usable address.
	 */
	public Response doParser(int key, InputStream in) {
		try {
			SoftSwitch softSwitch = (SoftSwitch) parser.doParser(key, in);
			// An error reply is returned even when it fails validate, so callers still see its
			// status code; only a success without a usable address becomes null.
			return softSwitch.isError() || softSwitch.validate() ? softSwitch : null;
		} catch (CCPXmlParserException e) {
			ECLog4Util.e("ECSDK.SoftswitchParserManager", "unusable soft-switch reply: " + e.getMessage());
			return null;
		}
	}
}
