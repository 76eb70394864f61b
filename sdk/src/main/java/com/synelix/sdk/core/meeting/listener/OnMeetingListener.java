package com.synelix.sdk.core.meeting.listener;

import com.synelix.sdk.core.interphone.ECInterphoneMeetingMsg;
import com.synelix.sdk.core.videomeeting.ECVideoMeetingMsg;
import com.synelix.sdk.core.voicemeeting.ECVoiceMeetingMsg;

/**
 * 会议事件监听接口
 */
public interface OnMeetingListener {

	
	/**
	 * 收到语音会议消息通知接口
	 * @param msg	语音会议消息体
	 */
	public void onReceiveVoiceMeetingMsg(ECVoiceMeetingMsg msg);
	
	/**
	 * 收到视频会议消息通知接口
	 * @param msg	视频会议消息体
	 */
	public void onReceiveVideoMeetingMsg(ECVideoMeetingMsg msg);
	
	/**
	 * 视频会议视频分辨率变更通知接口
	 * @param conferenceId	房间号码
	 * @param width			宽
	 * @param height		高
	 */
	public void onVideoRatioChanged(String conferenceId,int width, int height);
	
	
	/**
	 * 收到点对点对讲消息通知接口
	 * @param msg	点对点对讲消息体
	 */
	public void onReceiveInterphoneMeetingMsg(ECInterphoneMeetingMsg msg);
    
}
