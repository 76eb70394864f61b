/*
 * Marks a pushed voice-meeting dissolution and adds no fields beyond its parent.
 */
package com.synelix.sdk.core.voicemeeting;

/**
 * 语音会议解散消息
 */
public class ECVoiceMeetingDeleteMsg extends ECVoiceMeetingMsg{

	private static final long serialVersionUID = 3073463240897333141L;

}
