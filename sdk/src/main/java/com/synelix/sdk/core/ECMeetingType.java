/*
 * Names the three meeting kinds used when querying members or joining a meeting.
 */
package com.synelix.sdk.core;

public enum ECMeetingType {
	ECMeetingInterPhone, ECMeetingVoice, ECMeetingVideo;
}
