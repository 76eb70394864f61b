// A stand-in for the platform's REST server that the SDK talks to: the real one cannot be had here.
package com.synelix.server;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Groups and members ({@code Group/*}, {@code Member/*}), kept in memory. The acting user is the
 * signing sub-account's VoIP account unless the request names another (voipAccount, other, asker).
 * Groups are ECGroup-shaped (groupId "g<n>", name, groupType, declare, permission: 0 open, 1 on the
 * owner's approval, 2 private), members ECGroupMember-shaped (voipAccount, displayName, tel,
 * email, remark, belong); list replies carry one {@code <dataList>} per item. The creator owns the
 * group; only the owner modifies, deletes, removes members, answers join requests and forbids
 * speaking; the owner cannot quit or be removed.
 */
final class GroupEndpoints {

	static final String UNKNOWN_GROUP = "111400";
	static final String NOT_OWNER = "111401";
	static final String NOT_A_MEMBER = "111402";
	static final String ALREADY_MEMBER = "111403";
	/** No join request of that asker, or no invitation of the caller, is waiting. */
	static final String NOTHING_PENDING = "111404";
	static final String PRIVATE_GROUP = "111405";
	static final String OWNER_STAYS = "111406";
	/** A required value is missing or not one the rules know. */
	static final String BAD_VALUE = "111407";

	/** A member's card and options. */
	private static final class Card {
		String display, tel, mail, remark;
		/** 0 may speak, 1 forbidden. */
		int speak;
		/** The message option the member set. */
		int rule;
	}

	private static final class Group {
		String id, name, declare, owner;
		int type, permission;
		/** Time of creation or last modification, as {@link PlatformServer#now()}. */
		String updated;
		final Map<String, Card> members = new LinkedHashMap<>();
		/** Who asked to join, and who was invited, and has no answer yet. */
		final Set<String> asking = new LinkedHashSet<>(), invited = new LinkedHashSet<>();
	}

	private final PlatformServer server;
	/** Groups by id, guarded by the server's lock. */
	private final Map<String, Group> groups = new LinkedHashMap<>();

	private GroupEndpoints(PlatformServer server) {
		this.server = server;
	}

	static void install(PlatformServer server) {
		GroupEndpoints g = new GroupEndpoints(server);
		server.endpoint("Group/CreateGroup", g::create);
		server.endpoint("Group/ModifyGroup", g::modify);
		server.endpoint("Group/DeleteGroup", g::delete);
		server.endpoint("Group/GetPublicGroups", g::publicGroups);
		server.endpoint("Group/SearchPublicGroups", g::search);
		server.endpoint("Group/QueryGroupDetail", g::detail);
		server.endpoint("Group/JoinGroup", g::join);
		server.endpoint("Group/InviteJoinGroup", g::invite);
		server.endpoint("Group/DeleteGroupMember", g::removeMembers);
		server.endpoint("Group/LogoutGroup", g::quit);
		server.endpoint("Member/ModifyCard", g::modifyCard);
		server.endpoint("Member/QueryCard", g::queryCard);
		server.endpoint("Member/QueryMember", g::queryMembers);
		server.endpoint("Member/QueryGroup", g::ownGroups);
		server.endpoint("Member/ForbidSpeak", g::forbidSpeak);
		server.endpoint("Member/AskJoin", g::answerJoin);
		server.endpoint("Member/InviteGroup", g::answerInvite);
		server.endpoint("Member/SetGroupMsg", g::setMessageRule);
	}

	/** name, type, declared, permission: the caller owns and belongs; answers groupId. */
	private void create(Request req, Reply reply) {
		int type = num(req, "type");
		int permission = num(req, "permission");
		if (blank(req.get("name")) || type < 0 || permission < 0 || permission > 2) {
			reply.fail(BAD_VALUE, "name, a type and a permission of 0, 1 or 2 are required");
			return;
		}
		Group g = new Group();
		g.id = server.newId("g");
		g.name = req.get("name");
		g.type = type;
		g.declare = req.get("declared");
		g.permission = permission;
		g.owner = me(req);
		g.updated = PlatformServer.now();
		g.members.put(g.owner, new Card());
		groups.put(g.id, g);
		reply.add("groupId", g.id);
	}

	/** groupId, name, declared, permission; owner only; a name or declared not sent stays. */
	private void modify(Request req, Reply reply) {
		Group g = group(req, "groupId", reply);
		int permission = num(req, "permission");
		if (g == null || !owner(g, req, reply)) {
			return;
		}
		if (permission < 0 || permission > 2 || "".equals(req.get("name"))) {
			reply.fail(BAD_VALUE, "the name must not be empty and the permission be 0, 1 or 2");
			return;
		}
		g.name = req.get("name") == null ? g.name : req.get("name");
		g.declare = req.get("declared") == null ? g.declare : req.get("declared");
		g.permission = permission;
		g.updated = PlatformServer.now();
	}

	/** groupId; owner only. */
	private void delete(Request req, Reply reply) {
		Group g = group(req, "groupId", reply);
		if (g != null && owner(g, req, reply)) {
			groups.remove(g.id);
		}
	}

	/** lastUpdateTime (optional, yyyy-MM-dd HH:mm:ss): the non-private groups changed after it. */
	private void publicGroups(Request req, Reply reply) {
		String since = req.get("lastUpdateTime");
		for (Group g : groups.values()) {
			if (g.permission != 2 && (blank(since) || g.updated.compareTo(since) > 0)) {
				reply.dataList(fields(g));
			}
		}
	}

	/** groupId and/or name: the non-private groups with that id or a name containing that text. */
	private void search(Request req, Reply reply) {
		String id = req.get("groupId");
		String name = req.get("name");
		for (Group g : groups.values()) {
			if (g.permission != 2 && (!blank(id) && id.equals(g.id) || !blank(name) && g.name.contains(name))) {
				reply.dataList(fields(g));
			}
		}
	}

	/** groupId: the group's fields. */
	private void detail(Request req, Reply reply) {
		Group g = group(req, "groupId", reply);
		if (g != null) {
			addAll(reply, fields(g));
		}
	}

	/** groupId, declared: joins (permission 0), waits for the owner (1, success with a pending statusMsg) or is refused (2). */
	private void join(Request req, Reply reply) {
		Group g = group(req, "groupId", reply);
		String me = me(req);
		if (g == null || !notMember(g, me, reply)) {
			return;
		}
		if (g.permission == 2) {
			reply.fail(PRIVATE_GROUP, "group " + g.id + " is private: members join by invitation");
		} else if (g.permission == 1) {
			g.asking.add(me);
			reply.fail(PlatformServer.SUCCESS, "pending: waiting for the owner's approval");
		} else {
			addMember(g, me);
		}
	}

	/** groupId, declared, confirm, members: a member invites; confirm 1 adds them, else they are asked. */
	private void invite(Request req, Reply reply) {
		Group g = group(req, "groupId", reply);
		List<String> who = req.items("members", "member");
		if (g == null || !member(g, me(req), reply)) {
			return;
		}
		if (who.isEmpty()) {
			reply.fail(BAD_VALUE, "members are required");
			return;
		}
		for (String m : who) {
			if (!notMember(g, m, reply)) {
				return;
			}
		}
		for (String m : who) {
			if ("1".equals(req.get("confirm"))) {
				addMember(g, m);
			} else {
				g.invited.add(m);
			}
		}
	}

	/** groupId, members; owner only; each must be a member other than the owner. */
	private void removeMembers(Request req, Reply reply) {
		Group g = group(req, "groupId", reply);
		List<String> who = req.items("members", "member");
		if (g == null || !owner(g, req, reply)) {
			return;
		}
		if (who.isEmpty()) {
			reply.fail(BAD_VALUE, "members are required");
			return;
		}
		for (String m : who) {
			if (!member(g, m, reply)) {
				return;
			}
			if (m.equals(g.owner)) {
				reply.fail(OWNER_STAYS, "the owner cannot be removed");
				return;
			}
		}
		g.members.keySet().removeAll(who);
	}

	/** groupId: a member other than the owner leaves. */
	private void quit(Request req, Reply reply) {
		Group g = group(req, "groupId", reply);
		String me = me(req);
		if (g == null || !member(g, me, reply)) {
			return;
		}
		if (me.equals(g.owner)) {
			reply.fail(OWNER_STAYS, "the owner cannot quit the group; delete it instead");
		} else {
			g.members.remove(me);
		}
	}

	/** voipAccount (default the caller), display, tel, mail, remark, belong: sets the values sent. */
	private void modifyCard(Request req, Reply reply) {
		Group g = group(req, "belong", reply);
		String who = req.get("voipAccount") == null ? me(req) : req.get("voipAccount");
		if (g == null || !member(g, who, reply)) {
			return;
		}
		Card c = g.members.get(who);
		c.display = req.get("display") == null ? c.display : req.get("display");
		c.tel = req.get("tel") == null ? c.tel : req.get("tel");
		c.mail = req.get("mail") == null ? c.mail : req.get("mail");
		c.remark = req.get("remark") == null ? c.remark : req.get("remark");
	}

	/** belong, other (default the caller): the member's card. */
	private void queryCard(Request req, Reply reply) {
		Group g = group(req, "belong", reply);
		String who = req.get("other") == null ? me(req) : req.get("other");
		if (g != null && member(g, who, reply)) {
			addAll(reply, card(g, who));
		}
	}

	/** groupId: one card per member, the owner first. */
	private void queryMembers(Request req, Reply reply) {
		Group g = group(req, "groupId", reply);
		if (g != null) {
			for (String m : g.members.keySet()) {
				reply.dataList(card(g, m));
			}
		}
	}

	/** asker (default the caller): the groups it belongs to. */
	private void ownGroups(Request req, Reply reply) {
		String who = req.get("asker") == null ? me(req) : req.get("asker");
		for (Group g : groups.values()) {
			if (g.members.containsKey(who)) {
				reply.dataList(fields(g));
			}
		}
	}

	/** groupId, member, operation (0 allow, 1 forbid); owner only. */
	private void forbidSpeak(Request req, Reply reply) {
		Group g = group(req, "groupId", reply);
		int operation = num(req, "operation");
		if (g == null || !owner(g, req, reply) || !member(g, req.get("member"), reply)) {
			return;
		}
		if (operation > 1 || operation < 0) {
			reply.fail(BAD_VALUE, "operation must be 0 or 1");
		} else {
			g.members.get(req.get("member")).speak = operation;
		}
	}

	/** groupId, asker, confirm (1 agree, else reject); owner only; asker must have asked. */
	private void answerJoin(Request req, Reply reply) {
		Group g = group(req, "groupId", reply);
		String asker = req.get("asker");
		if (g == null || !owner(g, req, reply)) {
			return;
		}
		if (!g.asking.remove(asker)) {
			reply.fail(NOTHING_PENDING, "no join request of " + asker + " in group " + g.id);
		} else if ("1".equals(req.get("confirm"))) {
			addMember(g, asker);
		}
	}

	/** groupId, confirm (1 agree, else reject): the caller answers its invitation. */
	private void answerInvite(Request req, Reply reply) {
		Group g = group(req, "groupId", reply);
		String me = me(req);
		if (g == null) {
			return;
		}
		if (!g.invited.remove(me)) {
			reply.fail(NOTHING_PENDING, "no invitation of " + me + " to group " + g.id);
		} else if ("1".equals(req.get("confirm"))) {
			addMember(g, me);
		}
	}

	/** groupId, rule: the caller's message option in that group. */
	private void setMessageRule(Request req, Reply reply) {
		Group g = group(req, "groupId", reply);
		int rule = num(req, "rule");
		if (g == null || !member(g, me(req), reply)) {
			return;
		}
		if (rule < 0) {
			reply.fail(BAD_VALUE, "rule must be a number");
		} else {
			g.members.get(me(req)).rule = rule;
		}
	}

	private void addMember(Group g, String who) {
		g.members.putIfAbsent(who, new Card());
		g.asking.remove(who);
		g.invited.remove(who);
	}

	/** The group named by req's key, or null after refusing with UNKNOWN_GROUP. */
	private Group group(Request req, String key, Reply reply) {
		Group g = groups.get(req.get(key));
		if (g == null) {
			reply.fail(UNKNOWN_GROUP, "unknown group: " + req.get(key));
		}
		return g;
	}

	private static boolean owner(Group g, Request req, Reply reply) {
		if (!g.owner.equals(me(req))) {
			reply.fail(NOT_OWNER, me(req) + " is not the owner of group " + g.id);
		}
		return !reply.failed();
	}

	private static boolean member(Group g, String who, Reply reply) {
		if (!g.members.containsKey(who)) {
			reply.fail(NOT_A_MEMBER, who + " is not a member of group " + g.id);
		}
		return !reply.failed();
	}

	private static boolean notMember(Group g, String who, Reply reply) {
		if (g.members.containsKey(who)) {
			reply.fail(ALREADY_MEMBER, who + " is already a member of group " + g.id);
		}
		return !reply.failed();
	}

	/** The caller's VoIP account. */
	private static String me(Request req) {
		return req.account().voipAccount;
	}

	/** The number in req's key, or -1 when it is missing or not a number. */
	private static int num(Request req, String key) {
		String s = req.get(key);
		return s != null && s.matches("\\d{1,9}") ? Integer.parseInt(s) : -1;
	}

	private static boolean blank(String s) {
		return s == null || s.isEmpty();
	}

	/** Adds the name/value pairs as top-level elements. */
	private static void addAll(Reply reply, Object[] pairs) {
		for (int i = 0; i < pairs.length; i += 2) {
			reply.add((String) pairs[i], pairs[i + 1]);
		}
	}

	/** ECGroup's fields of g as name/value pairs. */
	private static Object[] fields(Group g) {
		return new Object[] { "groupId", g.id, "name", g.name, "groupType", g.type, "declare", g.declare,
				"permission", g.permission };
	}

	/** ECGroupMember's fields of who's card in g as name/value pairs. */
	private static Object[] card(Group g, String who) {
		Card c = g.members.get(who);
		return new Object[] { "voipAccount", who, "displayName", c.display, "tel", c.tel, "email", c.mail,
				"remark", c.remark, "belong", g.id };
	}
}
