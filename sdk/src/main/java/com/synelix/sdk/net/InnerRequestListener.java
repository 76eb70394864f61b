package com.synelix.sdk.net;

import com.synelix.sdk.exception.CCPException;

/**
 * Result of a request made through {@link AsyncECRequestRunner}. Both methods are called on the
 * runner's worker thread, never on the UI thread.
 */
public interface InnerRequestListener {

	/** HTTP 200: the reply body as text. */
	void onComplete(String responseBody);

	/** Another HTTP status ({@link com.synelix.sdk.exception.CCPHttpException}) or a transport failure. */
	void onECRequestException(CCPException e);
}
