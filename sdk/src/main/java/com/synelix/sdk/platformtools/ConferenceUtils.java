package com.synelix.sdk.platformtools;

import com.synelix.sdk.ECDevice;
import com.synelix.sdk.core.videomeeting.ECVideoMeeting;
import com.synelix.sdk.core.voicemeeting.ECVoiceMeeting;

import java.util.List;

/**
 * Maps meeting numbers between the form the server gives ("original") and the form the app sees
 * ("processed"). The processed form is the original unchanged, because the callers need:
 * <ul>
 * <li>create: the app is shown getConferenceNo(original); an auto-join dials that same text, and
 * delete/remove pushes, which carry the server's number, are matched against the dialed number;</li>
 * <li>join by the shown number dials getConferenceNo(getOriginalConferenceNo(shown)), the
 * original;</li>
 * <li>the join result reports getProcessConferenceNo(dialed), the shown number again.</li>
 * </ul>
 * So nothing needs recording; all methods keep null as null.
 */
public class ConferenceUtils {

	/** Processed (shown) form of a server meeting number. */
	public static String getConferenceNo(String original) {
		// Must stay the inverse of getOriginalConferenceNo:
		// getOriginalConferenceNo(getConferenceNo(x)) has to equal x for joins by shown number to
		// reach the server's meeting.
		return original;
	}

	/** Original (dialed) form of a shown meeting number. */
	public static String getOriginalConferenceNo(String processed) {
		return processed;
	}

	/** Processed form of the stored original number, reported in join results. */
	public static String getProcessConferenceNo(String original) {
		return getConferenceNo(original);
	}

	/** Called before an auto-join of the meeting just created; returns its processed number. */
	public static String processConferenceNo(ECDevice.RunningType type, String original) {
		// type is not used; every running type maps the same way.
		return getConferenceNo(original);
	}

	/** Turns the numbers of listed voice meetings into their processed form; returns the list. */
	public static List<ECVoiceMeeting> processChatrooms(List<ECVoiceMeeting> meetings) {
		// meetings must not be null; elements change in place, and the same list is returned, so
		// callers may ignore the result.
		for (ECVoiceMeeting meeting : meetings) {
			meeting.roomNo = getConferenceNo(meeting.roomNo);
		}
		return meetings;
	}

	/** Turns the numbers of listed video meetings into their processed form; returns the list. */
	public static List<ECVideoMeeting> processVideoConferences(List<ECVideoMeeting> meetings) {
		for (ECVideoMeeting meeting : meetings) {
			meeting.conferenceId = getConferenceNo(meeting.conferenceId);
		}
		return meetings;
	}
}
