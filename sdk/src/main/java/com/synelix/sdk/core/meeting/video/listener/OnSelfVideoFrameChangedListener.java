package com.synelix.sdk.core.meeting.video.listener;

import com.synelix.sdk.ECError;

/**
  * 自己视频流发布监听
  *
  */
public interface OnSelfVideoFrameChangedListener {

	/**
	 * 发布自己视频流的回执接口
	 * @param error 错误码
	 */
	public void onPublishSelfVideoFrameResult(ECError error);
	
	/**
	 * 取消发布自己视频流的回执接口
	 * @param error 错误码
	 */
	public void onCancelPublishSelfVideoFrameResult(ECError error);
}
