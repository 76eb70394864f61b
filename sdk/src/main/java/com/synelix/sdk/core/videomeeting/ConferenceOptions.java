package com.synelix.sdk.core.videomeeting;

import java.io.Serializable;

/**
 * <p>
 * Description: 音视频会议配置信息
 * </p>
 */
public class ConferenceOptions implements Serializable{

	/**
	 * Bump this if serialized fields change, or stored instances stop deserializing.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * 是否显示在主画面
	 */
	public boolean inPresenter;
	
	/**
	 * the default square of screen.
	 */
	public int inSquare = 5;
	
	/**
	 * keywords
	 */
	public String inKeywords;
	
	/**
	 * auto close flag.
	 */
	public boolean inAutoClose = true;
	
	/**
	 * auto delete flag.
	 */
	public boolean inAutoDelete;
	
	
	/**
	 * Values for inVoiceMod. The numbers are not in order: 1 is the default of all, 0 keeps only
	 * coloring and background voice, and 2 is none.
	 */
	public static final int DEFAULT_ALL = 1;
	public static final int DEFAULT_ONLY_COLORING_BACKGROUND_VOICE = 0;
	public static final int DEFAULT_NONE = 2;
	/**
	 * 音频模式
	 */
	public int inVoiceMod = DEFAULT_ALL;
	
	/**
	 * 是否支持多路视频
	 */
	public boolean inMultiVideo;
	
}
