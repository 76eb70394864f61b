/*
 * Checks each ECGroupManager operation by logging in as one of three sub-accounts and comparing
 * the text one listener writes into events. The dynamic proxy implements every public type nested
 * in ECGroupManager, so l() can be passed wherever any group listener is wanted; each callback
 * becomes a line of method name, error code and arguments rendered by text. expect clears the
 * list, runs the call and awaits that line, so each step checks only its own callback. Tests
 * switch users through loginAs, and group ids come back from the server in creation order, g1, g2,
 * g3.
 */
package com.synelix.sdk;

import static org.junit.Assert.assertEquals;

import android.os.Looper;

import com.synelix.sdk.im.ECAckType;
import com.synelix.sdk.im.ECGroup;
import com.synelix.sdk.im.ECGroupMatch;
import com.synelix.sdk.im.ECGroupMember;
import com.synelix.sdk.im.ECGroupOption;
import com.synelix.sdk.im.ESpeakStatus;
import com.synelix.server.PlatformServer;

import org.junit.Before;
import org.junit.Test;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The group and member operations of ECGroupManager against the server stand-in. */
public class ECGroupManagerTest extends SdkTestBase {

	/**
	 * Set again by each loginAs, so it always belongs to the current session.
	 */
	private ECGroupManager groups;

	/** One listener of every kind: notes "method code data..." (prefixed "off UI" off the main thread). */
	private final Object listener = Proxy.newProxyInstance(getClass().getClassLoader(),
			ECGroupManager.class.getClasses(), (proxy, method, args) -> {
				// Callbacks on the main looper get no prefix and any other thread adds "off UI ",
				// so an expected line without the prefix also shows delivery on the UI thread.
				StringBuilder s = new StringBuilder(Looper.myLooper() == Looper.getMainLooper() ? "" : "off UI ")
						.append(method.getName());
				for (Object a : args) {
					// An ECError is reduced to its code, such as the 000000 seen on successful
					// calls; every other argument goes through text.
					s.append(' ').append(a instanceof ECError ? ((ECError) a).errorCode : text(a));
				}
				events.add(s.toString());
				return null;
			});

	/**
	 * Renders a group as id:name:permission, a member as account:displayName, a list item by item
	 * as in [g1:Cats:0, g2:Dogs:1], a String[] by Arrays.toString and anything else by
	 * String.valueOf, which turns a missing value into null as in g1:null:0.
	 */
	private static String text(Object o) {
		if (o instanceof ECGroup) {
			ECGroup g = (ECGroup) o;
			return g.getGroupId() + ":" + g.getName() + ":" + g.getPermission();
		} else if (o instanceof ECGroupMember) {
			return ((ECGroupMember) o).getVoipAccount() + ":" + ((ECGroupMember) o).getDisplayName();
		} else if (o instanceof List) {
			List<String> items = new ArrayList<String>();
			for (Object i : (List<?>) o) {
				items.add(text(i));
			}
			return items.toString();
		}
		return o instanceof String[] ? Arrays.toString((String[]) o) : String.valueOf(o);
	}

	@SuppressWarnings("unchecked")
	private <T> T l() {
		// Unchecked cast to whatever listener type the call site needs; the proxy implements all
		// of them, so the cast holds.
		return (T) listener;
	}

	/** Runs the operation and waits for what reaches its listener. */
	private void expect(String event, Runnable operation) {
		// Clearing first stops a callback left from an earlier step from satisfying this await.
		events.clear();
		operation.run();
		await(event);
	}

	@Before
	public void twoMoreUsers() {
		// Adds accounts 1002 and 1003 so a test can act as several members in turn.
		server.addSubAccount("sub2", "token2", "1002", "pwd2");
		server.addSubAccount("sub3", "token3", "1003", "pwd3");
	}

	/**
	 * Starts the SDK anew and logs in with the sub-account sub (sub1 is 1001, sub2 1002): a second
	 * login in the same session keeps the first account's config (ECControlManager.connect).
	 */
	private void loginAs(String sub) {
		PlatformServer.SubAccount a = server.subAccount(sub);
		ECDevice.unInitial();
		// All credentials come from the server's record of the sub-account, so sid, password, sub
		// id and token always belong together.
		login(loginParams().setSid(a.voipAccount).setSidToken(a.voipPassword).setSubId(sub).setSubToken(a.token));
		// Fetched after the login so the manager is the one of the new session.
		groups = ECDevice.getECGroupManager();
	}

	private ECGroup group(String name, int permission) {
		ECGroup g = new ECGroup();
		g.setName(name);
		g.setPermission(permission);
		return g;
	}

	private void create(String id, String name, int permission) {
		// For example, create("g2", "Dogs", 1) expects onCreatGroupComplete 000000 g2:Dogs:1, so
		// the id the server assigns is part of the check.
		expect("onCreatGroupComplete 000000 " + id + ":" + name + ":" + permission,
				() -> groups.createGroup(group(name, permission), l()));
	}

	@Test
	public void createsModifiesAndDeletesAGroup() {
		loginAs("sub1");
		ECGroup g = group("Cats", 0);
		expect("onCreatGroupComplete 000000 g1:Cats:0", () -> groups.createGroup(g, l()));
		// createGroup writes the server's id back into the group passed in, so g can be reused for
		// the later calls.
		assertEquals("g1", g.getGroupId());
		g.setName("Lions");
		g.setPermission(1);
		expect("onModifyGroupComplete 000000 g1:Lions:1", () -> groups.modifyGroup(g, l()));
		expect("onGetGroupDetailComplete 000000 g1:Lions:1", () -> groups.getGroupDetail("g1", l()));
		expect("onDeleteGroupComplete 000000 g1", () -> groups.deleteGroup("g1", l()));
		// Once deleted, the detail call fails with 111400 and hands back a group holding only the
		// id, hence g1:null:0.
		expect("onGetGroupDetailComplete 111400 g1:null:0", () -> groups.getGroupDetail("g1", l()));
	}

	@Test
	public void listsAndSearchesPublicGroups() {
		loginAs("sub1");
		create("g1", "Cats", 0);
		create("g2", "Dogs", 1);
		create("g3", "Secret dogs", 2);
		// g3, with permission 2, is left out of the public listing, while queryOwnGroups below
		// still returns it.
		expect("onGetAllPublicGroupsComplete 000000 [g1:Cats:0, g2:Dogs:1]", () -> groups.getAllPublicGroups(null, l()));
		// A time filter far in the future gives an empty list, not an error.
		expect("onGetAllPublicGroupsComplete 000000 []", () -> groups.getAllPublicGroups("2999-01-01 00:00:00", l()));
		ECGroupMatch match = new ECGroupMatch();
		match.setName("Dog");
		// Dog matches Dogs; Secret dogs, with permission 2, is not returned.
		expect("onSearchPublicGroupsComplete 000000 [g2:Dogs:1]", () -> groups.searchPublicGroups(match, l()));
		// With the name cleared, the search goes by group id.
		match.setName(null);
		match.setGroupId("g1");
		expect("onSearchPublicGroupsComplete 000000 [g1:Cats:0]", () -> groups.searchPublicGroups(match, l()));
		expect("onQueryOwnGroupsComplete 000000 [g1:Cats:0, g2:Dogs:1, g3:Secret dogs:2]", () -> groups.queryOwnGroups(l()));
	}

	@Test
	public void joinsAsThePermissionSaysAndTheOwnerAnswers() {
		loginAs("sub1");
		create("g1", "Open", 0);
		create("g2", "Asked", 1);
		create("g3", "Private", 2);
		loginAs("sub2");
		// Permission decides the join: with 0 the member is in at once, with 1 the call succeeds
		// but only g1 turns up in queryOwnGroups below, and with 2 the join fails with 111405.
		expect("onJoinGroupComplete 000000 g1", () -> groups.joinGroup("g1", "hi", l()));
		expect("onJoinGroupComplete 000000 g2", () -> groups.joinGroup("g2", "hi", l()));
		expect("onJoinGroupComplete 111405 g3", () -> groups.joinGroup("g3", "hi", l()));
		// A member who does not own g2 gets 111401 both for deleting it and for answering a join
		// request.
		expect("onDeleteGroupComplete 111401 g2", () -> groups.deleteGroup("g2", l()));
		expect("onAckJoinGroupRequestComplete 111401 g2 1002", () -> groups.ackJoinGroupRequest("g2", "1002", ECAckType.AGREE, l()));
		expect("onQueryOwnGroupsComplete 000000 [g1:Open:0]", () -> groups.queryOwnGroups(l()));
		loginAs("sub1");
		// The owner accepts 1002's request; accepting the same request again gets 111404, and 1002
		// is then listed among g2's members.
		expect("onAckJoinGroupRequestComplete 000000 g2 1002", () -> groups.ackJoinGroupRequest("g2", "1002", ECAckType.AGREE, l()));
		expect("onAckJoinGroupRequestComplete 111404 g2 1002", () -> groups.ackJoinGroupRequest("g2", "1002", ECAckType.AGREE, l()));
		expect("onQueryGroupMembersComplete 000000 [1001:null, 1002:null]", () -> groups.queryGroupMembers("g2", l()));
	}

	@Test
	public void invitesAndTheInvitedAnswer() {
		loginAs("sub1");
		create("g1", "Cats", 2);
		// Invite mode 0 leaves 1002 outside the group while mode 1 adds 1003 directly, as the
		// member list right after shows.
		expect("onInviteJoinGroupComplete 000000 g1 [1002]", () -> groups.inviteJoinGroup("g1", "come", new String[] { "1002" }, 0, l()));
		expect("onInviteJoinGroupComplete 000000 g1 [1003]", () -> groups.inviteJoinGroup("g1", "come", new String[] { "1003" }, 1, l()));
		expect("onQueryGroupMembersComplete 000000 [1001:null, 1003:null]", () -> groups.queryGroupMembers("g1", l()));
		loginAs("sub2");
		// 1002 accepts the invitation; repeating the answer gets 111404.
		expect("onAckInviteJoinGroupRequestComplete 000000 g1", () -> groups.ackInviteJoinGroupRequest("g1", ECAckType.AGREE, l()));
		expect("onAckInviteJoinGroupRequestComplete 111404 g1", () -> groups.ackInviteJoinGroupRequest("g1", ECAckType.AGREE, l()));
		expect("onQuitGroupMembersComplete 000000 g1", () -> groups.quitGroup("g1", l()));
		expect("onQueryOwnGroupsComplete 000000 []", () -> groups.queryOwnGroups(l()));
	}

	@Test
	public void keepsMembersAndTheirCards() {
		loginAs("sub1");
		create("g1", "Cats", 0);
		expect("onInviteJoinGroupComplete 000000 g1 [1002]", () -> groups.inviteJoinGroup("g1", "come", new String[] { "1002" }, 1, l()));
		ECGroupMember card = new ECGroupMember();
		card.setVoipAccount("1002");
		card.setBelong("g1");
		card.setDisplayName("Bob");
		// A card is addressed by account and group through belong; its display name then appears
		// in the card query and in the member list.
		expect("onModifyMemberCardComplete 000000 1002:Bob", () -> groups.modifyMemberCard(card, l()));
		expect("onQueryMemberCardComplete 000000 1002:Bob", () -> groups.queryMemberCard("1002", "g1", l()));
		expect("onQueryGroupMembersComplete 000000 [1001:null, 1002:Bob]", () -> groups.queryGroupMembers("g1", l()));
		// The owner's own quit fails with 111406, while removing 1002 through deleteGroupMembers
		// succeeds.
		expect("onQuitGroupMembersComplete 111406 g1", () -> groups.quitGroup("g1", l()));
		expect("onDeleteGroupMembersComplete 000000 g1 [1002]", () -> groups.deleteGroupMembers("g1", new String[] { "1002" }, l()));
		expect("onQueryGroupMembersComplete 000000 [1001:null]", () -> groups.queryGroupMembers("g1", l()));
	}

	@Test
	public void setsSpeakStatusAndMessageOption() {
		loginAs("sub1");
		create("g1", "Cats", 0);
		expect("onInviteJoinGroupComplete 000000 g1 [1002]", () -> groups.inviteJoinGroup("g1", "come", new String[] { "1002" }, 1, l()));
		expect("onForbidMemberSpeakStatusComplete 000000 g1 1002", () -> groups.forbidMemberSpeakStatus("g1", "1002", ESpeakStatus.FORBID, l()));
		// 1003 was never added to g1, and forbidding it fails with 111402.
		expect("onForbidMemberSpeakStatusComplete 111402 g1 1003", () -> groups.forbidMemberSpeakStatus("g1", "1003", ESpeakStatus.FORBID, l()));
		ECGroupOption option = new ECGroupOption();
		option.setGroupId("g1");
		option.setRule(2);
		expect("onSetGroupMessageOptiOnComplete 000000 g1", () -> groups.setGroupMessageOption(option, l()));
	}

	@Test
	public void reportsABodyThatDoesNotParseAndAnUnreachableServerAs170000() {
		loginAs("sub1");
		// From here every reply under SubAccounts is a 200 with a 7-byte body, the length of "not
		// xml".
		server.raw("SubAccounts", exchange -> {
			exchange.sendResponseHeaders(200, 7);
			exchange.getResponseBody().write("not xml".getBytes());
			exchange.close();
		});
		// A failed create still hands back the group, now without an id, hence null:Cats:0, while
		// a failed detail call passes null.
		expect("onCreatGroupComplete 170000 null:Cats:0", () -> groups.createGroup(group("Cats", 0), l()));
		expect("onGetGroupDetailComplete 170000 null", () -> groups.getGroupDetail("g1", l()));
		// With the server stopped the calls also report 170000; each listener gets the group id
		// where the call had one and null otherwise.
		server.stop();
		expect("onGetAllPublicGroupsComplete 170000 null", () -> groups.getAllPublicGroups(null, l()));
		expect("onQuitGroupMembersComplete 170000 g1", () -> groups.quitGroup("g1", l()));
		expect("onSetGroupMessageOptiOnComplete 170000 null", () -> groups.setGroupMessageOption(new ECGroupOption(), l()));
	}
}
