package com.synelix.sdk.core;

import android.view.View;

import com.synelix.sdk.core.meeting.video.listener.OnCancelRequestMemberVideoInVideoMeetingListener;
import com.synelix.sdk.core.meeting.video.listener.OnRequestMemberVideoInVideoMeetingListener;
import com.synelix.sdk.core.meeting.video.listener.OnSelfVideoFrameChangedListener;

/**
 * 视频会议
 */
public interface IVideoMeetingManager {
	
	/**
	 * 选看视频画面
	 * @param confNo 会议号
	 * @param guid 指定成员的ID
	 * @param videoId 视频ID
	 * @param display 视频视图控件
	 * @param ip	视频会议服务器地址
	 * @param port 端口
	 * @param listener 视频画面选看回调监听器
	 * @return int
	 */
	int requestMemberVideoInVideoMeeting(String confNo, String guid, String videoId, View display, String ip, int port, OnRequestMemberVideoInVideoMeetingListener listener);
	
	/**
	 * 取消选看视频画面
	 * @param confNo 会议号
	 * @param guid 指定成员的ID
	 * @param videoId 视频ID
	 * @param listener 取消选看回调监听器
	 * @return int
	 */
	int cancelRequestMemberVideoInVideoMeeting(String confNo, String guid, String videoId,OnCancelRequestMemberVideoInVideoMeetingListener listener);
	
	/**
	 * 把本地摄像头数据推送到视频会议中
	 * @param appId 应用ID
	 * @param meetingNumber 会议号
	 * @param listener OnSelfVideoFrameChangedListener
	 */
	void publishSelfVideoFrameInVideoMeeting(String appId, String meetingNumber,OnSelfVideoFrameChangedListener listener);
	
	/**
	 * 取消把本地摄像头数据推送到视频会议中
	 * @param appId 应用ID
	 * @param meetingNumber 会议号
	 * @param listener OnSelfVideoFrameChangedListener
	 */
	void cancelPublishSelfVideoFrameInVideoMeeting(String appId, String meetingNumber,OnSelfVideoFrameChangedListener listener);
	
}
