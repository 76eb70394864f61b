package com.synelix.sdk.im.group;

import com.synelix.sdk.core.Response;

/**
 * A pushed group notice: a join request, an invitation, a removal, a dismissal or a reply.
 */
public class ECGroupNotice extends Response {

	/**
	 * Public fields are filled by element name. admin and declared stay null when the push has
	 * none.
	 */
	private static final long serialVersionUID = 4325017446281350390L;

	/** The push's var: which notice this is, one of {@link com.synelix.sdk.net.ParseMatrix.GroupPushVar}. */
	public int var;

	/** The group concerned. */
	public String groupId;

	/** The member the notice concerns (asker, invitee, removed or leaving member). */
	public String member;

	/** Who acted: the owner or inviter, if any. */
	public String admin;

	/** The reason or declaration given, if any. */
	public String declared;
}
