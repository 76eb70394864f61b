package com.synelix.sdk.net;

/**
 * A PARSE_MATRIX IS MARTRIX TO MATCH  CMD AND ANALYTIC CLASS.
 */
public class ParseMatrix {

	/**
	 * the base key.
	 */
	public static final int KEY_BASE = 900000;
	/** the key of url.*/
	public static final int KEY_SOFTSWITCH_ADDRESS = 910100;   
	/** the key of multiple urls. */
	public static final int KEY_MULTI_SOFTSWITCH_ADDRESS = 910101;  
	
	/** 创建讨论组通知消息**/
	public static final int KEY_MESSAGE_CREATE_GROUP          = 920100;
	
	/** 修改讨论组信息通知消息**/
	public static final int KEY_MESSAGE_MODIFY_GROUP          = 920101;
	
	/** 解散讨论组通知消息**/
	public static final int KEY_MESSAGE_DELETE_GROUP          = 920102;
	
	/** 获取指定公开讨论组信息结果消息**/
	public static final int KEY_MESSAGE_GET_PUBLIC_GROUPS     = 920103;
	
	/** 获取用户所在讨论组信息结果消息**/
	public static final int KEY_MESSAGE_QUERY_GROUP_INFO     = 920104;
	
	/** 查询讨论组名片消息**/
	public static final int KEY_MESSAGE_QUERY_GROUPCARD     = 920105;
	
	/** 获取讨论组成员结果消息**/
	public static final int KEY_MESSAGE_QUERY_GROUP_MEMBERS         = 920106;
	
	/** 群禁言 **/
	public static final int KEY_MESSAGE_FORBIDS_SPEAK          = 920107;
	
	
	/** Push推送通知*/
	public static final int KEY_PUSH_MESSAGE_ARRIVED = 980107;   
		
	/** 发消息**/
	public static final int KEY_SEND_MEDIAMSG = 980116; 
	
	
	 /** 文本消息推送**/
	public static final int KEY_TEXT_MESSAGE_ARRIVED = 980118;
	
	
	/**指点对讲相关推送静态内部类**/
	public static class InterphonePushVar{
		/** 邀请加入指点对讲 */
		public static int VAR_INTERPHONE_INVITE = 201;
		
		/** 加入指点对讲 */
		public static int VAR_INTERPHONE_JOIN = 202;
		
		/** 退出指点对讲 */
		public static int VAR_INTERPHONE_EXIT = 203;
		
		/** 结束指点对讲 */
		public static int VAR_INTERPHONE_OVER = 204;
		
		/** 指点对讲控制麦克风 */
		public static int VAR_INTERPHONE_CONTROL_MIC = 205;
		
		/** 指点对讲释放麦克风 */
		public static int VAR_INTERPHONE_RELEASE_MIC = 206;
	}
	/**语音会议推送静态内部类**/
	public static class VoiceMeetingPushVar{
		/** 语音会议成员加入 */
		public static int VAR_CHATROOM_JOIN  = 301;         
		/** 语音会议成员离开 */
		public static int VAR_CHATROOM_EXIT = 302;
		/** 语音会议解散通知 */
		public static int VAR_CHATROOM_DISMISS = 303;
		/** 语音会议成员移除 */
		public static int VAR_CHATROOM_REMOVEMEMBER  = 304;         
		/** 语音会议禁言或者取消禁言 */
		public static int VAR_CHATROOM_SPEAK_OPT  = 305;         
	}
	
	/**视频会议推送静态内部类**/
	public static class VideoMeetingPushVar{
		/** 视频会议成员加入 */
		public static int VAR_VIDEO_CONFERENCE_JOIN  = 601;         
		/** 视频会议成员离开 */
		public static int VAR_VIDEO_CONFERENCE_EXIT = 602;
		/** 视频会议解散通知 */
		public static int VAR_VIDEO_CONFERENCE_DISMISS = 603;
		/** 视频会议成员移除 */
		public static int VAR_VIDEO_CONFERENCE_REMOVEMEMBER  = 604;         
		/** 会议成员属性修改 */
		public static int VAR_VIDEO_CONFERENCE_SWITCH  = 605;
	}
	
	/**讨论组管理相关推送内部类**/
	public static class GroupPushVar{
		/** 申请者加入讨论组*/
		public static int VAR_APPLY_JOIN_GROUP_MSG  = 401;
		/** 申请加入讨论组回复 */
		public static int VAR_ACCEPT_OR_REJECT_JOIN_GROUP_MSG              = 402;
		/** 邀请加入讨论组 */
		public static int VAR_INVITE_JOIN_GROUP_MSG         = 403;
		/** Group被创建者踢出 */
		public static int VAR_DELETE_FROM_GROUP_MSG         = 404;
		/** 用户退出讨论组 */
		public static int VAR_EXIT_FROM_GROUP_MSG         = 405;
		/** Group被创建者解散 */
		public static int VAR_DELETE_GROUP_MSG              = 406;
		/** 邀请加入但被邀请者未审核 */
		public static int VAR_INVITE_JOIN_GROUP_UNVALIDATION_MSG              = 407;
		/** 申请加入讨论组被通过或被拒绝通知被申请者 */
		public static int VAR_REPLY_GROUP_APPLY              = 408;
		
    }
	
	/** 推送消息MSG关键属性*/
	public static class PushVar{
		/** IM消息 */
		public static int VAR_RECEIVE_INSTANCE_MSG  = 501;
			
	}
	
}
