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
	 * @param streamId	流ID
	 * @param memberType 成员类型
	 * @param listener 视频画面选看回调监听器
	 * @return int
	 */
	int requestMemberVideoInVideoMeeting(String confNo, String guid, String videoId, View display, String streamId, int memberType, OnRequestMemberVideoInVideoMeetingListener listener);
	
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
	 * @param confNo 会议号
	 * @param guid 指定成员的ID
	 * @param listener OnSelfVideoFrameChangedListener
	 */
	void publishSelfVideoFrameInVideoMeeting(String confNo, String guid,OnSelfVideoFrameChangedListener listener);
	
	/**
	 * 取消把本地摄像头数据推送到视频会议中
	 * @param confNo 会议号
	 * @param guid 指定成员的ID
	 * @param listener OnSelfVideoFrameChangedListener
	 */
	void cancelPublishSelfVideoFrameInVideoMeeting(String confNo, String guid,OnSelfVideoFrameChangedListener listener);
	
}
