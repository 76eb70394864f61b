package com.synelix.sdk.core;

import com.synelix.sdk.ECChatManager;
import com.synelix.sdk.ECError;
import com.synelix.sdk.debug.ECLog4Util;
import com.synelix.sdk.im.ECFileMessageBody;
import com.synelix.sdk.im.ECMessage;

import java.io.ByteArrayInputStream;

class ECFileService$1$1 implements Runnable {
    final ECFileService$1 outer;
    private final ECChatManager.OnSendMessageListener callback;
    private final ECMessage message;
    private final ECFileService.UploadImessage iPreMessage;
    private final ECFileMessageBody fBody;

    ECFileService$1$1(ECFileService$1 outer, ECFileService.UploadImessage iPreMessage, ECFileMessageBody fBody, ECChatManager.OnSendMessageListener callback, ECMessage message) {
        this.outer = outer;
        this.iPreMessage = iPreMessage;
        this.fBody = fBody;
        this.callback = callback;
        this.message = message;
    }

    public void run() {
        // The upload URL carries the server-issued token as a query parameter.
        String urlToken = new StringBuilder(String.valueOf(this.iPreMessage.uploadUrl)).append("?token=").append(this.iPreMessage.token).toString();
        ECLog4Util.v("ECSDK.ECFileService", new StringBuilder("postFileMessageRequest thread: ").append(Thread.currentThread().getName()).toString());
        // isChunk is false, so the whole local file is streamed instead of taking data from the
        // recording queue.
        String resymPostData = ECFileService.postRequestUploadChunk(urlToken, this.fBody.getLocalUrl(), false);
        Response response = null;
        try {
            // A null upload result makes getBytes throw, which is reported below as 170016.
            response = ECFileService.getInstance().mParserImpl.doParser(900000, new ByteArrayInputStream(resymPostData.getBytes()));
            if (this.callback != null) {
                // The status follows the server's code, which is passed to the callback in ECError.
                // Status is only changed when a callback is present.
                this.message.setMsgStatus(response.isError() ? ECMessage.MessageStatus.FAILED : ECMessage.MessageStatus.SUCCESS);
                ECFileService.postCallBack(new ECError(response.statusCode, response.statusMsg), this.message, this.callback);
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (this.callback != null) {
                this.message.setMsgStatus(ECMessage.MessageStatus.FAILED);
                ECFileService.postCallBack(new ECError(String.valueOf(170016), "\u7f51\u7edc\u9519\u8bef\u8bf7\u7a0d\u540e\u91cd\u8bd5"), this.message, this.callback);
            }
        }
    }
}
