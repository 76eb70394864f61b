package com.synelix.sdk;

import com.synelix.sdk.im.ECAckType;
import com.synelix.sdk.im.ECGroup;
import com.synelix.sdk.im.ECGroupMatch;
import com.synelix.sdk.im.ECGroupMember;
import com.synelix.sdk.im.ECGroupOption;
import com.synelix.sdk.im.ESpeakStatus;

import java.util.List;

/**
 * Group management: groups, their members and cards. Every call is asynchronous and reports
 * once to its listener, on the UI thread; local failures give error code 170000.
 */
public interface ECGroupManager {

	/** Creates a group from name, type, declare and permission; the listener gets the same group with its id. */
	void createGroup(ECGroup group, OnCreatGroupListener l);

	/** Changes name and declare of the group with the group's id. */
	void modifyGroup(ECGroup group, OnModifyGroupListener l);

	/** Dismisses a group (owner only). */
	void deleteGroup(String groupId, OnDeleteGroupListener l);

	/** Lists public groups, after the given update time if any. */
	void getAllPublicGroups(String lastUpdateTime, OnGetAllPublicGroupsListener l);

	/** Searches public groups by id or name. */
	void searchPublicGroups(ECGroupMatch match, OnSearchPublicGroupsListener l);

	/** Reads one group. */
	void getGroupDetail(String groupId, OnGetGroupDetailListener l);

	/** Joins a group, or asks to join it with the given reason. */
	void joinGroup(String groupId, String declared, OnJoinGroupListener l);

	/** Invites members; confirm is sent as is. */
	void inviteJoinGroup(String groupId, String reason, String[] members, int confirm, OnInviteJoinGroupListener l);

	/** Removes members from a group. */
	void deleteGroupMembers(String groupId, String[] members, OnDeleteGroupMembersListener l);

	/** Leaves a group; on error, too, the listener is called on the UI thread. */
	void quitGroup(String groupId, OnQuitGroupListener l);

	/** Changes a member's card (display name, tel, email, remark) in the group named by belong. */
	void modifyMemberCard(ECGroupMember member, OnModifyMemberCardListener l);

	/** Reads a member's card. */
	void queryMemberCard(String voip, String groupId, OnQueryMemberCardListener l);

	/** Lists the members of a group. */
	void queryGroupMembers(String groupId, OnQueryGroupMembersListener l);

	/** Lists the groups the user belongs to. */
	void queryOwnGroups(OnQueryOwnGroupsListener l);

	/** Forbids or allows a member to speak. */
	void forbidMemberSpeakStatus(String groupId, String member, ESpeakStatus status, OnForbidMemberSpeakStatusListener l);

	/** Answers a member's request to join. */
	void ackJoinGroupRequest(String groupId, String member, ECAckType type, OnAckJoinGroupRequestListener l);

	/** Answers an invitation to join. */
	void ackInviteJoinGroupRequest(String groupId, ECAckType type, OnAckInviteJoinGroupRequestListener l);

	/** Sets how the group's messages reach the user; on error, too, the listener is called on the UI thread. */
	void setGroupMessageOption(ECGroupOption option, OnSetGroupMessageOptiOnListener l);

	/**
	 * Every listener below receives the ECError first. Read its code before trusting the other
	 * arguments.
	 */
	public interface OnCreatGroupListener {
		void onCreatGroupComplete(ECError error, ECGroup group);
	}

	public interface OnModifyGroupListener {
		void onModifyGroupComplete(ECError error, ECGroup group);
	}

	public interface OnDeleteGroupListener {
		/**
		 * The group id comes back with the result, so one listener can serve several deleteGroup
		 * calls.
		 */
		void onDeleteGroupComplete(ECError error, String groupId);
	}

	public interface OnGetAllPublicGroupsListener {
		/** groups is null on error. */
		void onGetAllPublicGroupsComplete(ECError error, List<ECGroup> groups);
	}

	public interface OnSearchPublicGroupsListener {
		void onSearchPublicGroupsComplete(ECError error, List<ECGroup> groups);
	}

	public interface OnGetGroupDetailListener {
		void onGetGroupDetailComplete(ECError error, ECGroup group);
	}

	public interface OnJoinGroupListener {
		/**
		 * The group id is passed back so that concurrent join calls can be told apart.
		 */
		void onJoinGroupComplete(ECError error, String groupId);
	}

	public interface OnInviteJoinGroupListener {
		/**
		 * groupId and members are returned so the caller can match the result to its invite call.
		 */
		void onInviteJoinGroupComplete(ECError error, String groupId, String[] members);
	}

	public interface OnDeleteGroupMembersListener {
		/**
		 * Both the group and the removed members come back, to tie the result to its request.
		 */
		void onDeleteGroupMembersComplete(ECError error, String groupId, String[] members);
	}

	public interface OnQuitGroupListener {
		void onQuitGroupMembersComplete(ECError error, String groupId);
	}

	public interface OnModifyMemberCardListener {
		void onModifyMemberCardComplete(ECError error, ECGroupMember member);
	}

	public interface OnQueryMemberCardListener {
		void onQueryMemberCardComplete(ECError error, ECGroupMember member);
	}

	public interface OnQueryGroupMembersListener {
		void onQueryGroupMembersComplete(ECError error, List<ECGroupMember> members);
	}

	public interface OnQueryOwnGroupsListener {
		/**
		 * These are the groups the user belongs to, not the public lists from the calls above.
		 */
		void onQueryOwnGroupsComplete(ECError error, List<ECGroup> groups);
	}

	public interface OnForbidMemberSpeakStatusListener {
		/**
		 * Both groupId and member are given back, because one group can have several pending calls
		 * for different members.
		 */
		void onForbidMemberSpeakStatusComplete(ECError error, String groupId, String member);
	}

	public interface OnAckJoinGroupRequestListener {
		/**
		 * groupId and member identify which join request this answer closed.
		 */
		void onAckJoinGroupRequestComplete(ECError error, String groupId, String member);
	}

	public interface OnAckInviteJoinGroupRequestListener {
		void onAckInviteJoinGroupRequestComplete(ECError error, String groupId);
	}

	public interface OnSetGroupMessageOptiOnListener {
		/**
		 * Only the group id is returned; the option that was set is not echoed.
		 */
		void onSetGroupMessageOptiOnComplete(ECError error, String groupId);
	}
}
