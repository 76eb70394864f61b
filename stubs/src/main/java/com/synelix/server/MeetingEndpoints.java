// A stand-in for the platform's REST server that the SDK talks to: the real one cannot be had here.
package com.synelix.server;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

/**
 * Voice meetings ({@code chatroom/*}), video meetings ({@code video/*}) and interphones
 * ({@code interphone/*}), kept in memory. The acting user is the sub-account's VoIP account. The
 * server does not see joins (they are engine calls to the number), so a room's members are its
 * creator plus the invited (voice) or the listed (interphone); all are reported online.
 * <p>Refusals: block + "00" unknown number, + "01" not the creator, + "02" not a member, with the
 * blocks 1115 voice, 1116 video, 1117 interphone; {@link #MIC_TAKEN} and {@link #NOT_MIC_HOLDER}.
 */
final class MeetingEndpoints {

	static final String UNKNOWN = "00";
	static final String NOT_CREATOR = "01";
	static final String NOT_MEMBER = "02";
	/** robMic while another member holds the mic; the reply still carries speaker = the holder. */
	static final String MIC_TAKEN = "111703";
	/** releaseMic by someone who does not hold the mic. */
	static final String NOT_MIC_HOLDER = "111704";

	private static final String[] OPTIONS = {"isAutoClose", "autoDelete", "voiceMod", "isMultiVideo", "isPresenter"};

	/** One kind of room: its paths, code block, number prefix and reply element names. */
	private static final class Kind {
		final String path, block, what, prefix, no, list, id, name, memberList, memberKey;
		final Map<String, Room> rooms = new LinkedHashMap<>();

		Kind(String path, String block, String what, String prefix, String no, String list, String id, String name,
				String memberList, String memberKey) {
			this.path = path;
			this.block = block;
			this.what = what;
			this.prefix = prefix;
			this.no = no;
			this.list = list;
			this.id = id;
			this.name = name;
			this.memberList = memberList;
			this.memberKey = memberKey;
		}
	}

	/** A voice room, video conference or interphone. */
	private static final class Room {
		final String number, appId, creator;
		String name, pwd, keywords, square, mic;
		final Map<String, String> options = new LinkedHashMap<>();
		/** Members in order, each to its speak option ("0" may speak, "1" may not). */
		final Map<String, String> members = new LinkedHashMap<>();
		/** Members whose own video is published. */
		final Set<String> publishing = new HashSet<>();

		Room(String number, String appId, String creator) {
			this.number = number;
			this.appId = appId;
			this.creator = creator;
			members.put(creator, "0");
		}
	}

	private final PlatformServer server;
	private final Kind voice = new Kind("chatroom/", "1115", "voice meeting", "80", "voiceMeetingNo", "chatroomInfos",
			"roomNo", "roomName", "chatRoomInfos", "mobile");
	private final Kind video = new Kind("video/", "1116", "video meeting", "81", "videoMeetingNo", "videoConferences",
			"conferenceId", "conferenceName", "videoConferenceMembers", "voip");
	private final Kind interphone = new Kind("interphone/", "1117", "interphone", "82", "interphoneMeetingNo", null,
			null, null, "interphoneMemberList", null);

	private MeetingEndpoints(PlatformServer server) {
		this.server = server;
	}

	static void install(PlatformServer server) {
		MeetingEndpoints m = new MeetingEndpoints(server);
		for (Kind k : new Kind[] {m.voice, m.video}) {
			server.endpoint(k.path + "create", (req, reply) -> m.create(k, req, reply));
			server.endpoint(k.path + "roomlist", (req, reply) -> m.list(k, req, reply));
			server.endpoint(k.path + "members", (req, reply) -> m.members(k, req.get("roomId"), reply));
			server.endpoint(k.path + "remove", (req, reply) -> m.remove(k, req, reply));
			server.endpoint(k.path + "dismiss", (req, reply) -> {
				if (m.owned(k, req, reply) != null) {
					k.rooms.remove(req.get("roomId"));
				}
			});
		}
		server.endpoint("chatroom/invite", m::invite);
		server.endpoint("chatroom/allowSpeak", m::allowSpeak);
		server.endpoint("video/publish", (req, reply) -> m.publish(req, reply, true));
		server.endpoint("video/unpublish", (req, reply) -> m.publish(req, reply, false));
		server.endpoint("interphone/create", (req, reply) -> {
			Room room = m.open(m.interphone, req);
			for (String member : req.items("members", "member")) {
				room.members.putIfAbsent(member, "0");
			}
			reply.add(m.interphone.no, room.number);
		});
		server.endpoint("interphone/members", (req, reply) -> m.members(m.interphone, req.get("interphoneId"), reply));
		server.endpoint("interphone/robMic", m::robMic);
		server.endpoint("interphone/releaseMic", m::releaseMic);
	}

	/** A new room of kind k created by the caller, with appId. */
	private Room open(Kind k, Request req) {
		Room room = new Room(server.newId(k.prefix), req.get("appId"), req.account().voipAccount);
		k.rooms.put(room.number, room);
		return room;
	}

	/** The room numbered number, or null after refusing. */
	private static Room find(Kind k, String number, Reply reply) {
		Room room = number == null ? null : k.rooms.get(number);
		if (room == null) {
			reply.fail(k.block + UNKNOWN, "unknown " + k.what + ": " + number);
		}
		return room;
	}

	/** The room of roomId if the caller created it, or null after refusing. */
	private static Room owned(Kind k, Request req, Reply reply) {
		Room room = find(k, req.get("roomId"), reply);
		if (room != null && !room.creator.equals(req.account().voipAccount)) {
			reply.fail(k.block + NOT_CREATOR, "only the creator of " + k.what + " " + room.number + " may do this");
			return null;
		}
		return room;
	}

	/** Whether who is a member of room, refusing if not. */
	private static boolean member(Kind k, Room room, String who, Reply reply) {
		if (!room.members.containsKey(who)) {
			reply.fail(k.block + NOT_MEMBER, who + " is not a member of " + k.what + " " + room.number);
			return false;
		}
		return true;
	}

	private void create(Kind k, Request req, Reply reply) {
		Room room = open(k, req);
		room.name = req.get("roomName");
		room.pwd = req.get("pwd");
		room.keywords = req.get("keywords");
		room.square = req.get("square");
		for (String option : OPTIONS) {
			if (req.get(option) != null) {
				room.options.put(option, req.get(option));
			}
		}
		reply.add(k.no, room.number);
	}

	/** The rooms of appId whose keywords or name contain the keywords given. */
	private void list(Kind k, Request req, Reply reply) {
		String words = req.get("keywords");
		List<Room> found = new ArrayList<>();
		for (Room room : k.rooms.values()) {
			if (Objects.equals(req.get("appId"), room.appId) && (words == null || words.isEmpty()
					|| room.keywords != null && room.keywords.contains(words) || room.name != null && room.name.contains(words))) {
				found.add(room);
			}
		}
		reply.add("count", found.size());
		for (Room room : found) {
			reply.item(k.list, k.id, room.number, k.name, room.name, "creator", room.creator, "joined", room.members.size());
		}
	}

	private void members(Kind k, String number, Reply reply) {
		Room room = find(k, number, reply);
		if (room == null) {
			return;
		}
		reply.add("count", room.members.size());
		for (Map.Entry<String, String> m : room.members.entrySet()) {
			if (k == interphone) {
				reply.item(k.memberList, "voipId", m.getKey(), "type", "0", "online", "1", "mic", m.getKey().equals(room.mic) ? "1" : "0");
			} else {
				reply.item(k.memberList, "number", m.getKey(), "speak", m.getValue(), "online", "1");
			}
		}
	}

	private void remove(Kind k, Request req, Reply reply) {
		Room room = owned(k, req, reply);
		String who = req.get(k.memberKey);
		if (room != null && member(k, room, who, reply)) {
			room.members.remove(who);
			room.publishing.remove(who);
		}
	}

	private void invite(Request req, Reply reply) {
		Room room = find(voice, req.get("roomId"), reply);
		if (room != null) {
			for (String mobile : req.items("mobiles", "mobile")) {
				room.members.putIfAbsent(mobile, "0");
			}
		}
	}

	private void allowSpeak(Request req, Reply reply) {
		Room room = owned(voice, req, reply);
		String who = req.get("number");
		if (room != null && member(voice, room, who, reply)) {
			room.members.put(who, req.get("opt"));
		}
	}

	private void publish(Request req, Reply reply, boolean on) {
		Room room = find(video, req.get("roomId"), reply);
		String me = req.account().voipAccount;
		if (room != null && member(video, room, me, reply)) {
			if (on) {
				room.publishing.add(me);
			} else {
				room.publishing.remove(me);
			}
		}
	}

	private void robMic(Request req, Reply reply) {
		Room room = find(interphone, req.get("interphoneId"), reply);
		String me = req.account().voipAccount;
		if (room == null || !member(interphone, room, me, reply)) {
			return;
		}
		if (room.mic != null && !room.mic.equals(me)) {
			reply.add("speaker", room.mic).fail(MIC_TAKEN, "the mic is held by " + room.mic);
			return;
		}
		room.mic = me;
		reply.add("speaker", me);
	}

	private void releaseMic(Request req, Reply reply) {
		Room room = find(interphone, req.get("interphoneId"), reply);
		if (room == null) {
			return;
		}
		if (!req.account().voipAccount.equals(room.mic)) {
			reply.fail(NOT_MIC_HOLDER, "the mic is not held by " + req.account().voipAccount);
			return;
		}
		room.mic = null;
	}
}
