package com.synelix.sdk.core.meeting.listener;

import com.synelix.sdk.ECError;
import com.synelix.sdk.core.videomeeting.ECVideoMeeting;
import com.synelix.sdk.core.voicemeeting.ECVoiceMeeting;

import java.util.List;

/**
  * 获取应用或帐号下的会议列表
  */
public interface OnListAllMeetingsListener{

	/**
	  * 查询当前账号下语音会议列表回执接口
	 * @param error 错误码
	 * @param meetings 当前应用/账号下的会议列表
	 */
	public void onListAllVoiceMeetings(ECError error,List<ECVoiceMeeting> meetings);
	
	/**
	  * 查询当前账号下视频会议列表回执接口
	 * @param error 错误码
	 * @param meetings 当前应用/账号下的会议列表
	 */
	public void onListAllVideoMeetings(ECError error,List<ECVideoMeeting> meetings);
}
