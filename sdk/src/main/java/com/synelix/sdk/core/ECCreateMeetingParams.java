/*
 * Holds the parameters for a meeting-creation request. Values are set on the nested Builder, whose
 * setters each store one value and return the builder for chaining; build copies all nine fields
 * into a new instance. Fields left unset keep Java defaults: null, 0 or false. After building,
 * only keywords and the meeting password can still be changed, through protected setters.
 */
package com.synelix.sdk.core;

/**
 * 创建会议请求参数
 */
public class ECCreateMeetingParams {

	/** 服务分配给应用的appId */
	private String appId;
	/** 会议主持人的sid */
	private String keywords;
	/** 会议的最多可容纳人数  */
	private int square;
	/** 会议主持人的密码 */
	private String meetingPwd;
	/** 是否自动关闭会议 */
	private boolean isAutoClose;
	/** 该会议所有人的麦模式 */
	private int voiceMod;
	/** 会议结束后是否自动删除会议记录 */
	private boolean isAutoDelete;
	/** 主持人创建会议后是否立即入会 */
	private boolean isAutoJoin;
	/** 会议名称 */
	private String meetingName;
	
	public String getAppId() {
		return appId;
	}
	public String getMeetingName(){
		return this.meetingName;
	}
	public int getSquare() {
		return square;
	}
	public String getKeywords() {
		return keywords;
	}
	public String getMeetingPwd() {
		return meetingPwd;
	}
	/**
	 * Protected, so only same-package code or subclasses can replace the sid after build.
	 */
	protected void setKeywords(String sid){
		this.keywords = sid;
	}
	protected void setMeetingPwd(String password){
		this.meetingPwd = password;
	}
	public boolean isAutoClose() {
		return isAutoClose;
	}
	public int getVoiceMod() {
		return voiceMod;
	}
	public boolean isAutoDelete() {
		return isAutoDelete;
	}
	public boolean isAutoJoin() {
		return isAutoJoin;
	}
	
	
	/**
	 * Private, so instances come only from Builder.build. Values are copied, so changing the
	 * builder later does not touch a built object.
	 */
	private ECCreateMeetingParams(Builder builder) {
		this.appId = builder.appId;
		this.meetingName = builder.meetingName;
		this.square = builder.square;
		this.keywords = builder.keywords;
		this.meetingPwd = builder.meetingPwd;
		this.isAutoClose = builder.isAutoClose;
		this.voiceMod = builder.voiceMod;
		this.isAutoDelete = builder.isAutoDelete;
		this.isAutoJoin = builder.isAutoJoin;
	}

	/**
	 * ECCreateMeetingParams的构造器类
	 */
	public static class Builder{
		private String appId;
		private String meetingName;
		private int square;
		private String keywords;
		private String meetingPwd;
		private boolean isAutoClose;
		private int voiceMod;
		private boolean isAutoDelete;
		private boolean isAutoJoin;
		
		public Builder setAppId(String appId) {
			this.appId = appId;
			return this;
		}

		/**
		 * Stored as given, without a range check.
		 */
		public Builder setSquare(int square){
			this.square = square;
			return this;
		}
		public Builder setKeywords(String sid){
			this.keywords = sid;
			return this;
		}
		public Builder setMeetingName(String meetingName){
			this.meetingName = meetingName;
			return this;
		}
		public Builder setMeetingPwd(String meetingPwd){
			this.meetingPwd = meetingPwd;
			return this;
		}
		
		public Builder setAutoClose(boolean isAutoClose){
			this.isAutoClose = isAutoClose;
			return this;
		}
		
		public Builder setVoiceMod(int voiceMod){
			this.voiceMod = voiceMod;
			return this;
		}
		
		public Builder setAutoDelete(boolean isAutoDelete){
			this.isAutoDelete = isAutoDelete;
			return this;
		}
		
		public Builder setAutoJoin(boolean isAutoJoin){
			
			this.isAutoJoin = isAutoJoin;
			return this;
		}
		
		/**
		 * Each call returns a new instance, so one builder can be reused for variants.
		 */
		public ECCreateMeetingParams build(){
			return new ECCreateMeetingParams(this);
		}
		
	}
}
