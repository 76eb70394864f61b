package com.synelix.sdk;

/**
 * Kinds of multi-party meeting that can be created and listed: voice or video.
 */
public enum ECMultMeetingType {
	/**
	 * ECMeetingVoice has ordinal 0 and ECMeetingVideo 1; reordering changes any stored ordinal.
	 */
	ECMeetingVoice, ECMeetingVideo;
}
