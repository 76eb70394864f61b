package com.synelix.sdk.core;

import com.synelix.sdk.ECChatManager;
import com.synelix.sdk.ECError;
import com.synelix.sdk.im.ECFileMessageBody;
import com.synelix.sdk.im.ECMessage;

/**
 * Goes on with a file message once the server has answered for its upload slot: the upload runs
 * on the file service's worker thread; a refusal fails the message.
 */
class ECFileService$1 implements ECFileService.InnerUploadUrlRequestListener {
    private final ECChatManager.OnSendMessageListener listener;
    private final ECMessage message;
    private final ECFileMessageBody fBody;

    ECFileService$1(ECChatManager.OnSendMessageListener listener, ECMessage message, ECFileMessageBody fBody) {
        this.listener = listener;
        this.message = message;
        this.fBody = fBody;
    }

    public void onUploadUrlRequest(ECError error, ECFileService.UploadImessage iPreMessage) {
        if ("000000".equals(error.errorCode) && iPreMessage != null) {
            ECFileService.getInstance().mHandlerHelper.getTheadHandler().post(new ECFileService$1$1(this, iPreMessage, this.fBody, this.listener, this.message));
            return;
        }
        this.message.setMsgStatus(ECMessage.MessageStatus.FAILED);
        ECFileService.postCallBack(error, this.message, this.listener);
    }
}
