package com.synelix.sdk.core;

import com.synelix.sdk.ECChatManager;
import com.synelix.sdk.im.ECFileMessageBody;
import com.synelix.sdk.im.ECMessage;
import com.synelix.sdk.net.HttpManager;
import com.synelix.sdk.platformtools.ECHandlerHelper;
import com.synelix.sdk.platformtools.ECSDKUtils;

class ECFileService$4 implements Runnable {
    private final ECChatManager.OnDownloadMessageListener listener;
    private final ECMessage message;
    private final String fileExt;
    private final ECFileMessageBody messageBody;
    private final boolean thumbnail;

    ECFileService$4(String fileExt, ECFileMessageBody messageBody, boolean thumbnail, ECChatManager.OnDownloadMessageListener listener, ECMessage message) {
        this.fileExt = fileExt;
        this.messageBody = messageBody;
        this.thumbnail = thumbnail;
        this.listener = listener;
        this.message = message;
    }

    public void run() {
        // If anything before the assignment throws, the catch replaces this value with 170016.
        int error = 170009;
        try {
            // 分段上传的amr语音需校验结束标记，其余文件直接下载
            if (ECSDKUtils.isNullOrNil(this.fileExt) || !this.fileExt.endsWith("amr") || !this.messageBody.isChunk()) {
                error = HttpManager.httpDowloadFile(this.thumbnail ? this.messageBody.getThumbnailFileUrl() : this.messageBody.getRemoteUrl(), this.messageBody.getLocalUrl());
            } else {
                error = ECFileService.postDownloadRequest(this.messageBody.getRemoteUrl(), this.messageBody.getLocalUrl());
            }
            // Any non-zero code marks the body as not downloaded; after an exception the flag is
            // left as it was.
            this.messageBody.setDownloaded(error == 0);
        } catch (Exception e) {
            e.printStackTrace();
            error = 170016;
        }
        final int error_code = error;
        if (this.listener != null) {
            // The result is delivered on the UI thread.
            ECHandlerHelper.postRunnOnUI(new ECFileService$4$1(this, this.listener, error_code, this.message));
        }
    }
}
