package com.synelix.sdk.core;

import com.synelix.sdk.ECChatManager;
import com.synelix.sdk.ECError;
import com.synelix.sdk.im.ECMessage;

/**
 * Tells the listener of a download its result on the UI thread: "000000" for code 0, otherwise the
 * code.
 */
class ECFileService$4$1 implements Runnable {
    final ECFileService$4 outer;
    private final ECChatManager.OnDownloadMessageListener listener;
    private final int errorCode;
    private final ECMessage message;

    ECFileService$4$1(ECFileService$4 outer, ECChatManager.OnDownloadMessageListener listener, int errorCode, ECMessage message) {
        this.outer = outer;
        this.listener = listener;
        this.errorCode = errorCode;
        this.message = message;
    }

    public void run() {
        ECError error = this.errorCode == 0 ? new ECError("000000", "") : new ECError(String.valueOf(this.errorCode), "download failed");
        this.listener.onDownloadMessageComplete(error, this.message);
    }
}
