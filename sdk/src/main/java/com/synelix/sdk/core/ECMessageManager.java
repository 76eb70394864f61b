/*
 * Implements chat and group management for a signed-in sub-account. Group and member operations
 * are sent as signed asynchronous HTTP POSTs; text messages go through the control manager, and
 * file, image and voice messages go through ECFileService. Each group call builds parameters with
 * getCCPParameters, parses the reply with the shared parser under a per-call key, and hands an
 * ECError plus result to the caller's listener on the UI thread; any request or parse exception
 * becomes error 170000 carrying the exception message. Sent text messages wait in preMessage until
 * onMessageSendReport removes them and reports their final status. Recording calls are serialized
 * on mLocks, and playback keeps the current MediaPlayer in mPlayer.
 */
package com.synelix.sdk.core;

import android.media.MediaPlayer;
import android.text.TextUtils;

import com.synelix.sdk.ECChatManager;
import com.synelix.sdk.ECDevice;
import com.synelix.sdk.ECError;
import com.synelix.sdk.ECGroupManager;
import com.synelix.sdk.core.im.AudioRecordManager;
import com.synelix.sdk.core.im.IMNativeObject;
import com.synelix.sdk.core.setup.UserAgentConfig;
import com.synelix.sdk.debug.ECLog4Util;
import com.synelix.sdk.exception.CCPException;
import com.synelix.sdk.exception.ECRecordException;
import com.synelix.sdk.im.ECAckType;
import com.synelix.sdk.im.ECFileMessageBody;
import com.synelix.sdk.im.ECGroup;
import com.synelix.sdk.im.ECGroupMatch;
import com.synelix.sdk.im.ECGroupMember;
import com.synelix.sdk.im.ECGroupOption;
import com.synelix.sdk.im.ECMediaMessage;
import com.synelix.sdk.im.ECMessage;
import com.synelix.sdk.im.ECMessageBody;
import com.synelix.sdk.im.ECTextMessageBody;
import com.synelix.sdk.im.ECVoiceMessageBody;
import com.synelix.sdk.im.ESpeakStatus;
import com.synelix.sdk.net.AsyncECRequestRunner;
import com.synelix.sdk.net.BaseParser;
import com.synelix.sdk.net.InnerRequestListener;
import com.synelix.sdk.net.MessageParserImpl;
import com.synelix.sdk.net.ParseMatrix;
import com.synelix.sdk.platformtools.Base64;
import com.synelix.sdk.platformtools.ECHandlerHelper;
import com.synelix.sdk.platformtools.VoiceUtil;

import java.io.ByteArrayInputStream;
import java.util.HashMap;
import java.util.List;

/**
 * 即时消息类、实现单聊、群聊、发送文本消息、文件消息、群组管理增删改查
 */
public class ECMessageManager implements ECChatManager, ECGroupManager {

    /**
     * Log tag built from "ECSDK." and the simple class name; every log call here uses it except
     * the report log in onMessageSendReport, which logs under plain "ECSDK".
     */
    public static final String TAG = "ECSDK." + ECMessageManager.class.getSimpleName();	
    /**
     * Stays null until the first getInstance call; no shown code ever clears it, so one instance
     * serves the whole process.
     */
    private static volatile ECMessageManager sInstance = null;
    /**
     * May be null if the recorder was not ready at construction; each recording method checks this
     * before use and only logs when it is missing.
     */
    private AudioRecordManager mRecordManager;
    /**
     * Set at construction and replaced on every text send, so it can go stale between sends but
     * never during one.
     */
    private ECControlManager mCoreManager;
    /**
     * One parser is shared by every group callback; the ParseMatrix key passed to doParser picks
     * the response shape, for example a group list or only a status.
     */
    private BaseParser mBaseParser;
    /**
     * Written by each sendMessage call and read by onMessageSendReport, so a single field serves
     * every message still waiting for its report.
     */
    private ECChatManager.OnSendMessageListener mListener;
    /** The voice message playing, null when none. */
    private MediaPlayer mPlayer;
    /**
     * This is lazy double-checked creation on the volatile field.
     */
    protected static ECMessageManager getInstance() {
    	if(sInstance == null) {
    		synchronized (ECMessageManager.class) {
    			if(sInstance == null) {
    				sInstance = new ECMessageManager();
    			}
			}
    	}
    	return sInstance;
    }

    /**
     * The recorder is captured once at construction (the control manager is looked up again for
     * each text message). If the recorder was not ready then, recording calls only log and return.
     */
    private ECMessageManager() {
    	// Both lookups go through the same device control singleton, so that singleton must
    	// already hold its managers before the first getInstance call.
    	mRecordManager = ECDeviceControl.getInstance().getECRecordManager();
    	mCoreManager = ECDeviceControl.getInstance().getControlManager();
    	// Created here once and never replaced, unlike the control manager.
    	mBaseParser = new MessageParserImpl();
    }

    @Override
	public void createGroup(final ECGroup group, final OnCreatGroupListener l) {
		// Every group call follows the same pattern: it builds the sub-account URL for one
		// endpoint, fills signed parameters, logs them, and posts asynchronously. The reply then
		// comes back through the InnerRequestListener on the runner's thread.
		StringBuilder url = Constants.buildSubAccountAuthUrl("Group/CreateGroup");
		CCPParameters params = getCCPParameters();
		params.add("name", group.getName());
		// Group type and permission are ints and are sent as their decimal strings, for example 1
		// becomes "1".
		params.add("type", String.valueOf(group.getGroupType()));
		params.add("declared", group.getDeclare());
		params.add("permission", String.valueOf(group.getPermission()));		
		ECLog4Util.i(TAG, params.toString());
		// Both the parser target and the callback argument are this same caller-supplied object,
		// so the listener receives the caller's own group instance.
		final ECGroup g = group;
		AsyncECRequestRunner.requestAsyncByHttpPost(url.toString(),
				params, new InnerRequestListener() {

					@Override
					public void onECRequestException(CCPException exception) {
						exception.printStackTrace();
						// A request failure never reaches the parser; the listener gets a 170000
						// error carrying the exception text and the unchanged group.
						postCreateGroupError(l, g, exception);
					}

					@Override
					public void onComplete(String data) {
						try {
							// The return value is ignored here. The group itself is passed to
							// doParser, and the status reported below is read back from g's
							// statusCode and statusMsg after this call.
							mBaseParser.doParser(ParseMatrix.KEY_MESSAGE_CREATE_GROUP, new ByteArrayInputStream(data.getBytes()), g);
							if(l != null) {
								postCallback(new Runnable() {
									
									@Override
									public void run() {
										// The server status is reported as the ECError even when
										// it is not a success code, so the caller must inspect it;
										// only exceptions take the 170000 path.
										l.onCreatGroupComplete(new ECError(g.statusCode, g.statusMsg), g);										
									}
								});
							}
							
						} catch (Exception e) {
							e.printStackTrace();
							postCreateGroupError(l, g, e);
						}
					}
					
					// Shared by the request-failure and parse-failure paths; when the listener is
					// null it does nothing.
					private void postCreateGroupError(final OnCreatGroupListener l, final ECGroup g, Exception e) {
						if(l != null) {
							final ECError error = new ECError(String.valueOf(170000), e.getMessage());
							postCallback(new Runnable() {
								@Override
								public void run() {
									l.onCreatGroupComplete(error, g);
								}
							});
						}
					}
				});
	}
	
	@Override
	public void modifyGroup(final ECGroup group, final OnModifyGroupListener listener) {
		// Sends the group id plus editable fields; unlike createGroup, no group type is sent.
		StringBuilder url = Constants.buildSubAccountAuthUrl("Group/ModifyGroup");
		CCPParameters params = getCCPParameters();
		params.add("name", group.getName());
		params.add("groupId", group.getGroupId());
		params.add("declared", group.getDeclare());
		params.add("permission", String.valueOf(group.getPermission()));		
		ECLog4Util.i(TAG, params.toString());		
		final ECGroup g = group;
		AsyncECRequestRunner.requestAsyncByHttpPost(url.toString(),
				params, new InnerRequestListener() {

					@Override
					public void onECRequestException(CCPException exception) {
						exception.printStackTrace();
						postModifyGroupError(listener, g, exception);
					}

					@Override
					public void onComplete(String data) {
						try {
							// Only the returned Response's status fields are used; the group is
							// not updated from the reply.
							final Response response = mBaseParser.doParser(ParseMatrix.KEY_MESSAGE_MODIFY_GROUP, new ByteArrayInputStream(data.getBytes()));							
							if(listener != null) {								
								postCallback(new Runnable() {
									
									@Override
									public void run() {
										// Passes back the caller's group object unchanged, so a
										// successful status confirms the request but does not
										// refresh the local fields.
										listener.onModifyGroupComplete(new ECError(response.statusCode, response.statusMsg), g);
										
									}
								});
							}
							
						} catch (Exception e) {
							e.printStackTrace();
							postModifyGroupError(listener, g, e);
						}
					}
					private void postModifyGroupError(final OnModifyGroupListener listener, final ECGroup g, Exception e) {
						if(listener != null) {
							final ECError error = new ECError(String.valueOf(170000), e.getMessage());
							postCallback(new Runnable() {
								@Override
								public void run() {
									listener.onModifyGroupComplete(error, g);
								}
							});
						}
					}
				});
	}	
	
	@Override
	public void deleteGroup(final String groupId, final OnDeleteGroupListener listener) {
		// Deletion needs only the group id, which is echoed back to the listener as belong on
		// every path.
		StringBuilder url = Constants.buildSubAccountAuthUrl("Group/DeleteGroup");
		CCPParameters params = getCCPParameters();
		params.add("groupId", groupId);
		ECLog4Util.i(TAG, params.toString());		
		final String belong = groupId;		
		AsyncECRequestRunner.requestAsyncByHttpPost(url.toString(),
				params, new InnerRequestListener() {

					@Override
					public void onECRequestException(CCPException exception) {
						exception.printStackTrace();
						postDeleteGroupError(listener, belong, exception);
					}

					@Override
					public void onComplete(String data) {
						try {
							final Response response = mBaseParser.doParser(ParseMatrix.KEY_MESSAGE_DELETE_GROUP, new ByteArrayInputStream(data.getBytes()));							
							if(listener != null) {								
								postCallback(new Runnable() {
									
									@Override
									public void run() {
										// The id reported is the one requested, not one read from
										// the reply.
										listener.onDeleteGroupComplete(new ECError(response.statusCode, response.statusMsg), belong);
									}
								});
							}
						} catch (Exception e) {
							e.printStackTrace();
							postDeleteGroupError(listener, belong, e);
						}
					}
					private void postDeleteGroupError(final OnDeleteGroupListener listener, final String belong, Exception e) {
						if(listener != null) {
							final ECError error = new ECError(String.valueOf(170000), e.getMessage());
							postCallback(new Runnable() {
								@Override
								public void run() {
									listener.onDeleteGroupComplete(error, belong);
								}
							});
						}
					}
				});
	}

	@Override
	public void getAllPublicGroups(String lastUpdateTime, final OnGetAllPublicGroupsListener listener) {
		// lastUpdateTime is sent as given; the server decides which groups fall after it.
		StringBuilder url = Constants.buildSubAccountAuthUrl("Group/GetPublicGroups");
		CCPParameters params = getCCPParameters();
		params.add("lastUpdateTime", lastUpdateTime);
		ECLog4Util.i(TAG, params.toString());
		AsyncECRequestRunner.requestAsyncByHttpPost(url.toString(),
				params, new InnerRequestListener() {

					@Override
					public void onECRequestException(CCPException exception) {
						exception.printStackTrace();
						postGetAllPublicGroupsError(listener, exception);
					}

					@Override
					public void onComplete(String data) {
						try {							
							// This parse key makes the Response carry a list of groups in
							// getDataList.
							final Response response = mBaseParser.doParser(ParseMatrix.KEY_MESSAGE_GET_PUBLIC_GROUPS, new ByteArrayInputStream(data.getBytes()));
							if(listener != null) {
								postCallback(new Runnable() {
									
									@Override
									public void run() {
										// The data list is cast unchecked to List<ECGroup>; it may
										// be null if the reply held no list.
										listener.onGetAllPublicGroupsComplete(new ECError(response.statusCode, response.statusMsg), (List<ECGroup>)response.getDataList());
									}
								});
							}
						} catch (Exception e) {
							e.printStackTrace();
							postGetAllPublicGroupsError(listener, e);
						}
					}
					
					private void postGetAllPublicGroupsError(final OnGetAllPublicGroupsListener listener, Exception e) {
						if(listener != null) {
							final ECError error = new ECError(String.valueOf(170000), e.getMessage());
							postCallback(new Runnable() {
								@Override
								public void run() {
									// On failure the list argument is always null, so listeners
									// must check the error before using it.
									listener.onGetAllPublicGroupsComplete(error, null);
								}
							});
						}
					}
				});
	}
	@Override
	public void searchPublicGroups(ECGroupMatch match, OnSearchPublicGroupsListener l) {
		// Both match fields are sent as given; a null match throws here on the caller's thread
		// before any request is made.
		StringBuilder url = Constants.buildSubAccountAuthUrl("Group/SearchPublicGroups");
		CCPParameters params = getCCPParameters();
		params.add("groupId", match.getGroupId());
		params.add("name", match.getName());		
		ECLog4Util.i(TAG, params.toString());
		final OnSearchPublicGroupsListener listener = l;
		AsyncECRequestRunner.requestAsyncByHttpPost(url.toString(),
				params, new InnerRequestListener() {

					@Override
					public void onECRequestException(CCPException exception) {
						exception.printStackTrace();
						postSearchPublicGroupsError(listener, exception);
					}

					@Override
					public void onComplete(String data) {
						try {							
							// Reuses the public-group-list parse key, so search results arrive in
							// the same list shape as getAllPublicGroups.
							final Response response = mBaseParser.doParser(ParseMatrix.KEY_MESSAGE_GET_PUBLIC_GROUPS, new ByteArrayInputStream(data.getBytes()));
							if(listener != null) {
								postCallback(new Runnable() {
									
									@Override
									public void run() {
										listener.onSearchPublicGroupsComplete(new ECError(response.statusCode, response.statusMsg), (List<ECGroup>)response.getDataList() );
									}
								});
							}
						} catch (Exception e) {
							e.printStackTrace();
							postSearchPublicGroupsError(listener, e);
						}
					}
					private void postSearchPublicGroupsError(final OnSearchPublicGroupsListener listener, Exception e) {
						// Unlike most helpers here, the error object is built before the
						// null-listener check, and nothing is posted when the listener is null.
						final ECError error = new ECError(String.valueOf(170000), e.getMessage());
						if(listener != null) {
							postCallback(new Runnable() {
								@Override
								public void run() {
									listener.onSearchPublicGroupsComplete(error, null);
								}
							});
						}
					}
				});
	}
	@Override
	public void getGroupDetail(String groupId, OnGetGroupDetailListener l) {
		// Fetches one group's details by id.
		StringBuilder url = Constants.buildSubAccountAuthUrl("Group/QueryGroupDetail");
		CCPParameters params = getCCPParameters();
		params.add("groupId", groupId);		
		ECLog4Util.i(TAG, params.toString());
		final OnGetGroupDetailListener listener = l;
		final String id = groupId;
		AsyncECRequestRunner.requestAsyncByHttpPost(url.toString(),
				params, new InnerRequestListener() {

					@Override
					public void onECRequestException(CCPException exception) {
						exception.printStackTrace();
						postGetGroupDetailError(listener, exception);
					}

					@Override
					public void onComplete(String data) {
						try {							
							final Response response = mBaseParser.doParser(ParseMatrix.KEY_MESSAGE_QUERY_GROUP_INFO, new ByteArrayInputStream(data.getBytes()));
							// The parsed Response is cast to ECGroup; if the parser returns
							// another type, the ClassCastException is caught below and reported as
							// 170000.
							final ECGroup group = (ECGroup) response;
							// The group id is filled in from the request argument, so the returned
							// group carries the id that was asked for.
							group.setGroupId(id);
							// Here the null-listener check is inside the runnable, so a runnable
							// is posted even when no listener exists.
							postCallback(new Runnable() {
								
								@Override
								public void run() {
									if(listener != null) {
										listener.onGetGroupDetailComplete(new ECError(response.statusCode, response.statusMsg), group);
									}
								}
							});
						} catch (Exception e) {
							e.printStackTrace();
							postGetGroupDetailError(listener, e);
						}
					}
					private void postGetGroupDetailError(final OnGetGroupDetailListener listener, Exception e) {
						final ECError error = new ECError(String.valueOf(170000), e.getMessage());
						postCallback(new Runnable() {
							
							@Override
							public void run() {
								if(listener != null) {
									listener.onGetGroupDetailComplete(error, null);
								}								
							}
						});
						
					}
				});
		
	}
	
	@Override
	public void joinGroup(String groupId, String declared, OnJoinGroupListener l) {
		// Joining sends the applicant's declared text alongside the group id.
		StringBuilder url = Constants.buildSubAccountAuthUrl("Group/JoinGroup");
		CCPParameters params = getCCPParameters();
		params.add("groupId", groupId);
		params.add("declared", declared);
		ECLog4Util.i(TAG, params.toString());
		final OnJoinGroupListener listener = l;
		final String id = groupId;
		AsyncECRequestRunner.requestAsyncByHttpPost(url.toString(),
				params, new InnerRequestListener() {

					@Override
					public void onECRequestException(CCPException exception) {
						exception.printStackTrace();
						postJoinGroupError(listener, id, exception);
					}
					@Override
					public void onComplete(String data) {
						try {							
							// KEY_BASE parses only the status fields, which is all the join
							// callback reports.
							final Response response = mBaseParser.doParser(ParseMatrix.KEY_BASE, new ByteArrayInputStream(data.getBytes()));
							postCallback(new Runnable() {
								
								@Override
								public void run() {
									if(listener != null) {
										listener.onJoinGroupComplete(new ECError(response.statusCode, response.statusMsg), id);
									}
								}
							});
						} catch (Exception e) {
							e.printStackTrace();
							postJoinGroupError(listener, id, e);
						}
					}
					
					private void postJoinGroupError(final OnJoinGroupListener listener, final String id, Exception e) {
						final ECError error = new ECError(String.valueOf(170000), e.getMessage());
						postCallback(new Runnable() {
							
							@Override
							public void run() {
								if(listener != null) {
									listener.onJoinGroupComplete(error, id);
								}								
							}
						});
						
					}
				});
	}

	@Override
	public void inviteJoinGroup(String groupId, String reason, String[] members, int confirm, OnInviteJoinGroupListener l) {
		// The invite reason is sent under the key "declared", and confirm is sent as its decimal
		// string.
		StringBuilder url = Constants.buildSubAccountAuthUrl("Group/InviteJoinGroup");
		CCPParameters params = getCCPParameters();
		params.add("groupId", groupId);
		params.add("declared", reason);
		params.add("confirm", String.valueOf(confirm));
		// Members become one XML-like line each, for example {"a","b"} gives
		// "\t<member>a</member>\r\n\t<member>b</member>\r\n". An empty array gives an empty
		// string, and a null array throws here.
		StringBuffer strMember = new StringBuffer();
		for(int i = 0; i < members.length; i++) {
			strMember.append("\t<member>").append(members[i]).append("</member>\r\n");
		}
		params.add("members", strMember.toString());
        ECLog4Util.i(TAG, params.toString());
        final OnInviteJoinGroupListener listener = l;
        final String id = groupId;
        // The same array object is passed back to the listener on both success and failure.
        final String[] _members = members;
		AsyncECRequestRunner.requestAsyncByHttpPost(url.toString(),
				params, new InnerRequestListener() {

					@Override
					public void onECRequestException(CCPException exception) {
						exception.printStackTrace();
						postInviteJoinGroupError(listener, id, _members, exception);
					}
					@Override
					public void onComplete(String data) {
						try {							
							final Response response = mBaseParser.doParser(ParseMatrix.KEY_BASE, new ByteArrayInputStream(data.getBytes()));
							postCallback(new Runnable() {
								
								@Override
								public void run() {
									if(listener != null) {
										listener.onInviteJoinGroupComplete(new ECError(response.statusCode, response.statusMsg), id, _members);
									}
								}
							});
						} catch (Exception e) {
							e.printStackTrace();
							postInviteJoinGroupError(listener, id, _members, e);
						}
					}
					
					private void postInviteJoinGroupError(final OnInviteJoinGroupListener listener, final String id, final String[] _members, Exception e) {
						final ECError error = new ECError(String.valueOf(170000), e.getMessage());
						postCallback(new Runnable() {
							
							@Override
							public void run() {
								if(listener != null) {
									listener.onInviteJoinGroupComplete(error, id, _members);
								}								
							}
						});
						
					}
				});
	}
	
	@Override
    public void deleteGroupMembers(String groupId, String[] members, OnDeleteGroupMembersListener l) {
    	// Builds the members field in the same tab-indented, CRLF-terminated format as
    	// inviteJoinGroup.
    	StringBuilder url = Constants.buildSubAccountAuthUrl("Group/DeleteGroupMember");
		CCPParameters params = getCCPParameters();
		params.add("groupId", groupId);
		StringBuffer strMember = new StringBuffer();
		for(int i = 0; i < members.length; i++) {
			strMember.append("\t<member>").append(members[i]).append("</member>\r\n");
		}
		params.add("members", strMember.toString());
        ECLog4Util.i(TAG, params.toString());
        final OnDeleteGroupMembersListener listener = l;
        final String id = groupId;
        final String[] delMembers  = members;
		AsyncECRequestRunner.requestAsyncByHttpPost(url.toString(),
				params, new InnerRequestListener() {

					@Override
					public void onECRequestException(CCPException exception) {
						exception.printStackTrace();
						postDeleteGroupMembersError(listener, id, delMembers, exception);
					}
					@Override
					public void onComplete(String data) {
						try {							
							final Response response = mBaseParser.doParser(ParseMatrix.KEY_BASE, new ByteArrayInputStream(data.getBytes()));
							postCallback(new Runnable() {
								
								@Override
								public void run() {
									if(listener != null) {
										listener.onDeleteGroupMembersComplete(new ECError(response.statusCode, response.statusMsg), id, delMembers);
									}
								}
							});
						} catch (Exception e) {
							e.printStackTrace();
							postDeleteGroupMembersError(listener, id, delMembers, e);
						}
					}
					
					private void postDeleteGroupMembersError(final OnDeleteGroupMembersListener listener, final String id, final String[] delMembers, Exception e) {
						final ECError error = new ECError(String.valueOf(170000), e.getMessage());
						postCallback(new Runnable() {
							
							@Override
							public void run() {
								if(listener != null) {
									listener.onDeleteGroupMembersComplete(error, id, delMembers);
								}								
							}
						});
						
					}
		});
    }

    @Override
    public void quitGroup(String groupId, OnQuitGroupListener l) {
    	// Leaving a group posts to the LogoutGroup endpoint with only the group id.
    	StringBuilder url = Constants.buildSubAccountAuthUrl("Group/LogoutGroup");
		CCPParameters params = getCCPParameters();
		params.add("groupId", groupId);
        ECLog4Util.i(TAG, params.toString());
        final OnQuitGroupListener listener = l;
        final String id = groupId;
		AsyncECRequestRunner.requestAsyncByHttpPost(url.toString(),
				params, new InnerRequestListener() {

					@Override
					public void onECRequestException(CCPException exception) {
						exception.printStackTrace();
						postQuitGroupError(listener, id, exception);
					}
					@Override
					public void onComplete(String data) {
						try {							
							final Response response = mBaseParser.doParser(ParseMatrix.KEY_BASE, new ByteArrayInputStream(data.getBytes()));
							postCallback(new Runnable() {
								
								@Override
								public void run() {
									if(listener != null) {
										// Reports through onQuitGroupMembersComplete with the
										// requested id, whatever the server returns.
										listener.onQuitGroupMembersComplete(new ECError(response.statusCode, response.statusMsg), id);
									}
								}
							});
						} catch (Exception e) {
							e.printStackTrace();
							postQuitGroupError(listener, id, e);
						}
					}
					
					private void postQuitGroupError(final OnQuitGroupListener listener, final String id, Exception e) {
						final ECError error = new ECError(String.valueOf(170000), e.getMessage());
						if(listener != null) {
							postCallback(new Runnable() {
								@Override
								public void run() {
									listener.onQuitGroupMembersComplete(error, id);
								}
							});
						}
					}
				});
    }

	@Override
	public void modifyMemberCard(final ECGroupMember member, final OnModifyMemberCardListener l) {
		// Every card field is sent, including ones the caller left unset.
		StringBuilder url = Constants.buildSubAccountAuthUrl("Member/ModifyCard");
		CCPParameters params = getCCPParameters();
		params.add("voipAccount", member.getVoipAccount());
		params.add("display", member.getDisplayName());
		params.add("tel", member.getTel());
		params.add("mail", member.getEmail());
		params.add("remark", member.getRemark());
		// belong names the group the card belongs to and comes from the member object itself.
		params.add("belong", member.getBelong());
        ECLog4Util.i(TAG, params.toString());
        final OnModifyMemberCardListener listener = l;
        final ECGroupMember modifyMember = member;
		AsyncECRequestRunner.requestAsyncByHttpPost(url.toString(),
				params, new InnerRequestListener() {

					@Override
					public void onECRequestException(CCPException exception) {
						exception.printStackTrace();
						postModifyMemberCardError(listener, modifyMember, exception);
					}
					@Override
					public void onComplete(String data) {
						try {							
							final Response response = mBaseParser.doParser(ParseMatrix.KEY_BASE, new ByteArrayInputStream(data.getBytes()));
							postCallback(new Runnable() {
								
								@Override
								public void run() {
									if(listener != null) {
										// The listener gets the caller's member object unchanged;
										// only the status comes from the reply.
										listener.onModifyMemberCardComplete(new ECError(response.statusCode, response.statusMsg), modifyMember);
									}
								}
							});
						} catch (Exception e) {
							e.printStackTrace();
							postModifyMemberCardError(listener, modifyMember, e);
						}
					}
					
					private void postModifyMemberCardError(final OnModifyMemberCardListener listener, final ECGroupMember modifyMember, Exception e) {
						final ECError error = new ECError(String.valueOf(170000), e.getMessage());
						postCallback(new Runnable() {
							
							@Override
							public void run() {
								if(listener != null) {
									listener.onModifyMemberCardComplete(error, modifyMember);
								}								
							}
						});
						
					}
				});
	}	

	@Override
	public void queryMemberCard(final String voip, final String groupId, OnQueryMemberCardListener l) {
		// Looks up one member's card within a group.
		StringBuilder url = Constants.buildSubAccountAuthUrl("Member/QueryCard");
		CCPParameters params = getCCPParameters();
		// The group goes under "belong" and the queried account under "other".
		params.add("belong", groupId);
		params.add("other", voip);
        ECLog4Util.i(TAG, params.toString());
        final OnQueryMemberCardListener listener = l;
		AsyncECRequestRunner.requestAsyncByHttpPost(url.toString(),
				params, new InnerRequestListener() {

					@Override
					public void onECRequestException(CCPException exception) {
						exception.printStackTrace();
						postQueryMemberCardError(listener, exception);
					}
					@Override
					public void onComplete(String data) {
						try {							
							final Response response = mBaseParser.doParser(ParseMatrix.KEY_MESSAGE_QUERY_GROUPCARD, new ByteArrayInputStream(data.getBytes()));
							// The parsed Response must be an ECGroupMember; any other type ends in
							// the 170000 path through the catch below.
							final ECGroupMember groupMember = (ECGroupMember) response;
							// belong and the VoIP account are filled in from the request
							// arguments, so the result identifies whose card it is even if the
							// reply omits those fields.
							groupMember.setBelong(groupId);
							groupMember.setVoipAccount(voip);
							postCallback(new Runnable() {
								
								@Override
								public void run() {
									if(listener != null) {
										listener.onQueryMemberCardComplete(new ECError(response.statusCode, response.statusMsg), groupMember);
									}
								}
							});
						} catch (Exception e) {
							e.printStackTrace();
							postQueryMemberCardError(listener,  e);
						}
					}
					
					private void postQueryMemberCardError(final OnQueryMemberCardListener listener, Exception e) {
						final ECError error = new ECError(String.valueOf(170000), e.getMessage());
						postCallback(new Runnable() {
							
							@Override
							public void run() {
								if(listener != null) {
									listener.onQueryMemberCardComplete(error, null);
								}								
							}
						});
						
					}
				});
	}	

	@Override
    public void queryGroupMembers(String groupId, OnQueryGroupMembersListener l) {
		// Lists the members of one group.
		StringBuilder url = Constants.buildSubAccountAuthUrl("Member/QueryMember");
		CCPParameters params = getCCPParameters();
		params.add("groupId", groupId);
        ECLog4Util.i(TAG, params.toString());
        final OnQueryGroupMembersListener listener = l;
        final String id = groupId;
		AsyncECRequestRunner.requestAsyncByHttpPost(url.toString(),
				params, new InnerRequestListener() {

					@Override
					public void onECRequestException(CCPException exception) {
						exception.printStackTrace();
						postQueryGroupMembersError(listener, exception);
					}
					@Override
					public void onComplete(String data) {
						try {							
							final Response response = mBaseParser.doParser(ParseMatrix.KEY_MESSAGE_QUERY_GROUP_MEMBERS, new ByteArrayInputStream(data.getBytes()));
							final List<ECGroupMember> groupMembers = (List<ECGroupMember>) response.getDataList();
							// A null list is passed on as null; otherwise each member's belong is
							// set to the requested group id before the callback is posted.
							if(groupMembers != null) {
								for(ECGroupMember m : groupMembers) {
									m.setBelong(id);
								}
							}
							postCallback(new Runnable() {
								
								@Override
								public void run() {
									if(listener != null) {
										listener.onQueryGroupMembersComplete(new ECError(response.statusCode, response.statusMsg), groupMembers);
									}
								}
							});
						} catch (Exception e) {
							e.printStackTrace();
							postQueryGroupMembersError(listener,  e);
						}
					}
					
					private void postQueryGroupMembersError(final OnQueryGroupMembersListener listener, Exception e) {
						final ECError error = new ECError(String.valueOf(170000), e.getMessage());
						postCallback(new Runnable() {
							
							@Override
							public void run() {
								if(listener != null) {
									listener.onQueryGroupMembersComplete(error, null);
								}								
							}
						});
					}
				});
    }

    @Override
    public void queryOwnGroups(OnQueryOwnGroupsListener l) {
    	// Lists the groups the signed-in account belongs to.
    	StringBuilder url = Constants.buildSubAccountAuthUrl("Member/QueryGroup");
		CCPParameters params = getCCPParameters();
		// The asker is the sid of the current user agent config, which also throws if login has
		// not happened.
		params.add("asker", getUserAgentConfig().getSid());
        ECLog4Util.i(TAG, params.toString());
        final OnQueryOwnGroupsListener listener = l;
		AsyncECRequestRunner.requestAsyncByHttpPost(url.toString(),
				params, new InnerRequestListener() {

					@Override
					public void onECRequestException(CCPException exception) {
						exception.printStackTrace();
						postQueryOwnGroupsError(listener, exception);
					}
					@Override
					public void onComplete(String data) {
						try {							
							// Reuses the public-group-list parse key, so the reply is read as a
							// list of ECGroup.
							final Response response = mBaseParser.doParser(ParseMatrix.KEY_MESSAGE_GET_PUBLIC_GROUPS, new ByteArrayInputStream(data.getBytes()));
							final List<ECGroup> groups = (List<ECGroup>) response.getDataList();
							postCallback(new Runnable() {
								
								@Override
								public void run() {
									if(listener != null) {
										listener.onQueryOwnGroupsComplete(new ECError(response.statusCode, response.statusMsg), groups);
									}
								}
							});
						} catch (Exception e) {
							e.printStackTrace();
							postQueryOwnGroupsError(listener,  e);
						}
					}
					
					private void postQueryOwnGroupsError(final OnQueryOwnGroupsListener listener, Exception e) {
						final ECError error = new ECError(String.valueOf(170000), e.getMessage());
						postCallback(new Runnable() {
							
							@Override
							public void run() {
								if(listener != null) {
									listener.onQueryOwnGroupsComplete(error, null);
								}								
							}
						});
					}
				});
    }

	@Override
	public void forbidMemberSpeakStatus(String groupId, String member, ESpeakStatus ecStatus, OnForbidMemberSpeakStatusListener l) {
		// Changes a member's speaking permission in a group.
		StringBuilder url = Constants.buildSubAccountAuthUrl("Member/ForbidSpeak");
		CCPParameters params = getCCPParameters();
		params.add("groupId", groupId);
		params.add("member", member);
		// The enum is sent as its numeric operation code, not as its name.
		params.add("operation", String.valueOf(ecStatus.getOperation()));
        ECLog4Util.i(TAG, params.toString());
        final OnForbidMemberSpeakStatusListener listener = l;
        final String belong = groupId;
        final String forbidMember = member;
		AsyncECRequestRunner.requestAsyncByHttpPost(url.toString(),
				params, new InnerRequestListener() {

					@Override
					public void onECRequestException(CCPException exception) {
						exception.printStackTrace();
						postForbidMemberSpeakStatusError(listener, belong, forbidMember, exception);
					}
					@Override
					public void onComplete(String data) {
						try {							
							final Response response = mBaseParser.doParser(ParseMatrix.KEY_BASE, new ByteArrayInputStream(data.getBytes()));							
							postCallback(new Runnable() {
								
								@Override
								public void run() {
									if(listener != null) {
										listener.onForbidMemberSpeakStatusComplete(new ECError(response.statusCode, response.statusMsg), belong, forbidMember);
									}
								}
							});
						} catch (Exception e) {
							e.printStackTrace();
							postForbidMemberSpeakStatusError(listener, belong, forbidMember, e);
						}
					}
					
					private void postForbidMemberSpeakStatusError(final OnForbidMemberSpeakStatusListener listener, final String belong, final String forbidMember, Exception e) {
						final ECError error = new ECError(String.valueOf(170000), e.getMessage());
						postCallback(new Runnable() {
							
							@Override
							public void run() {
								if(listener != null) {
									listener.onForbidMemberSpeakStatusComplete(error, belong, forbidMember);
								}								
							}
						});
					}
				});
	}

	@Override
	public void ackJoinGroupRequest(String groupId, String member, ECAckType type, OnAckJoinGroupRequestListener l) {
		// Answers a member's request to join a group.
		StringBuilder url = Constants.buildSubAccountAuthUrl("Member/AskJoin");
		CCPParameters params = getCCPParameters();
		params.add("groupId", groupId);
		// The member whose request is answered is sent as "asker", and confirm is the ack type's
		// numeric code.
		params.add("asker", member);
		params.add("confirm", String.valueOf(type.getConfirm()));
        ECLog4Util.i(TAG, params.toString());
        final OnAckJoinGroupRequestListener listener = l;
        final String belong = groupId;
        final String beJoinMember = member;
		AsyncECRequestRunner.requestAsyncByHttpPost(url.toString(),
				params, new InnerRequestListener() {

					@Override
					public void onECRequestException(CCPException exception) {
						exception.printStackTrace();
						postAckJoinGroupRequestError(listener, belong, beJoinMember, exception);
					}
					@Override
					public void onComplete(String data) {
						try {							
							final Response response = mBaseParser.doParser(ParseMatrix.KEY_BASE, new ByteArrayInputStream(data.getBytes()));
							postCallback(new Runnable() {
								
								@Override
								public void run() {
									if(listener != null) {
										listener.onAckJoinGroupRequestComplete(new ECError(response.statusCode, response.statusMsg), belong, beJoinMember);
									}
								}
							});
						} catch (Exception e) {
							e.printStackTrace();
							postAckJoinGroupRequestError(listener, belong, beJoinMember, e);
						}
					}
					
					private void postAckJoinGroupRequestError(final OnAckJoinGroupRequestListener listener, final String belong, final String beJoinMember, Exception e) {
						final ECError error = new ECError(String.valueOf(170000), e.getMessage());
						postCallback(new Runnable() {
							
							@Override
							public void run() {
								if(listener != null) {
									listener.onAckJoinGroupRequestComplete(error, belong, beJoinMember);
								}								
							}
						});
						
					}
				});
	}

	@Override
	public void ackInviteJoinGroupRequest(String groupId, ECAckType type, OnAckInviteJoinGroupRequestListener l) {
		// Answers an invitation for the signed-in account; only the group id and the confirm code
		// are sent.
		StringBuilder url = Constants.buildSubAccountAuthUrl("Member/InviteGroup");
		CCPParameters params = getCCPParameters();
		params.add("groupId", groupId);
		params.add("confirm", String.valueOf(type.getConfirm()));
        ECLog4Util.i(TAG, params.toString());
        final OnAckInviteJoinGroupRequestListener listener = l;
        final String belong = groupId;
		AsyncECRequestRunner.requestAsyncByHttpPost(url.toString(),
				params, new InnerRequestListener() {

					@Override
					public void onECRequestException(CCPException exception) {
						exception.printStackTrace();
						postAckInviteJoinGroupRequestError(listener, belong, exception);
					}
					@Override
					public void onComplete(String data) {
						try {							
							final Response response = mBaseParser.doParser(ParseMatrix.KEY_BASE, new ByteArrayInputStream(data.getBytes()));
							postCallback(new Runnable() {
								
								@Override
								public void run() {
									if(listener != null) {
										listener.onAckInviteJoinGroupRequestComplete(new ECError(response.statusCode, response.statusMsg), belong);
									}
								}
							});
						} catch (Exception e) {
							e.printStackTrace();
							postAckInviteJoinGroupRequestError(listener, belong, e);
						}
					}
					
					private void postAckInviteJoinGroupRequestError(final OnAckInviteJoinGroupRequestListener listener, final String belong, Exception e) {
						final ECError error = new ECError(String.valueOf(170000), e.getMessage());
						postCallback(new Runnable() {
							
							@Override
							public void run() {
								if(listener != null) {
									listener.onAckInviteJoinGroupRequestComplete(error, belong);
								}								
							}
						});
						
					}
				});
	}

    @Override
    public void setGroupMessageOption(ECGroupOption groupOption, OnSetGroupMessageOptiOnListener l) {
		// Sets the account's message rule for one group.
		StringBuilder url = Constants.buildSubAccountAuthUrl("Member/SetGroupMsg");
		CCPParameters params = getCCPParameters();
		params.add("groupId", groupOption.getGroupId());
		// The rule is an int sent as its decimal string.
		params.add("rule", String.valueOf(groupOption.getRule()));
        ECLog4Util.i(TAG, params.toString());
        final OnSetGroupMessageOptiOnListener listener = l;
        // The group id is read once here and echoed to the listener on every path.
        final String belong = groupOption.getGroupId();
		AsyncECRequestRunner.requestAsyncByHttpPost(url.toString(),
				params, new InnerRequestListener() {

					@Override
					public void onECRequestException(CCPException exception) {
						exception.printStackTrace();
						postSetGroupMessageOptionError(listener, belong, exception);
					}
					@Override
					public void onComplete(String data) {
						try {							
							final Response response = mBaseParser.doParser(ParseMatrix.KEY_BASE, new ByteArrayInputStream(data.getBytes()));
							postCallback(new Runnable() {								
								@Override
								public void run() {
									if(listener != null) {
										listener.onSetGroupMessageOptiOnComplete(new ECError(response.statusCode, response.statusMsg), belong);
									}
								}
							});
						} catch (Exception e) {
							e.printStackTrace();
							postSetGroupMessageOptionError(listener, belong, e);
						}
					}
					
					private void postSetGroupMessageOptionError(final OnSetGroupMessageOptiOnListener listener, final String belong, Exception e) {
						final ECError error = new ECError(String.valueOf(170000), e.getMessage());						
						if(listener != null) {
							postCallback(new Runnable() {
								@Override
								public void run() {
									listener.onSetGroupMessageOptiOnComplete(error, belong);
								}
							});
						}
					}
				});
    }
    
	/**
	 * @see com.synelix.sdk.ECChatManager#sendRealTimeMessage(com.synelix.sdk.im.ECMessage, com.synelix.sdk.ECChatManager.OnRealTimeMessageListener)	 
	 */
	@Override
	public void sendRealTimeMessage(ECMessage message, OnRealTimeMessageListener l) throws ECRecordException {
		// Holding mLocks keeps start, stop and cancel of recording from running at the same time.
		synchronized (mLocks) {
			// The free-space check runs before the recorder null check, so a missing card throws
			// even when the recorder is absent.
			if (!VoiceUtil.isAvailableSpace(1)) {
				throw new ECRecordException("The current did not load SDcard or lack of SDcard memory space.");
			}
			// With no recorder the call returns silently and the listener is never called.
			if(mRecordManager == null) {
				ECLog4Util.e(TAG, "ECRecordManager uninitialized.");
				return ;
			}
			// A fresh id is assigned before the body type is checked, so a message rejected below
			// has already had its id replaced.
			message.setMsgId(IMNativeObject.getUniqueID());
			ECMessageBody body = message.getBody();
			if(!(body instanceof ECVoiceMessageBody)) {
				throw new ECRecordException("The ECMessage's body not ECVoiceMessageBody.");
			}
			ECVoiceMessageBody voiceMsgBody = (ECVoiceMessageBody) body;
			// Unlike startVoiceRecording, the recipient and user data are passed along too, so the
			// recorder gets the send details with the recording.
			mRecordManager.startRecord(message.getMsgId(),voiceMsgBody.getLocalUrl(), message.getTo(), message.getUserData(), l);
		}
	}
	/**
	 * @see com.synelix.sdk.ECChatManager#stopRealTimeMessage(com.synelix.sdk.ECChatManager.OnRealTimeMessageListener)
	 */
	@Override
	public void stopRealTimeMessage(OnRealTimeMessageListener l) {
		// The listener argument is not passed on; stopping acts on whatever recording the recorder
		// currently holds.
		synchronized (mLocks) {
			ECLog4Util.i(TAG, "stopVoiceRecording");
			if(mRecordManager == null) {
				ECLog4Util.e(TAG, "ECRecordManager uninitialized.");
				return ;
			}
			// Runs under mLocks, so it cannot interleave with a start or cancel.
			mRecordManager.stopRecord();
		}		
	}
	/**
	 * @see com.synelix.sdk.ECChatManager#cancelRealTimeMessage()
	 */
	@Override
	public void cancelRealTimeMessage() {
		// Discards the current recording.
		synchronized (mLocks) {
			if(mRecordManager == null) {
				ECLog4Util.e(TAG, "ECRecordManager uninitialized.");
				return ;
			}
			// The recording is marked cancelled before it is stopped, so the stop that follows
			// works on a recording already flagged as cancelled.
			mRecordManager.cancelRecord(true);
			mRecordManager.stopRecord();
		}
	}

	@Override
	public void sendMessage(ECMessage message, OnSendMessageListener l) {
		// A null message or recipient is only logged; no listener is called and no status changes.
		if(message == null
				|| message.getTo() == null) {
			ECLog4Util.e(TAG, "send ECMessage is " + message);
			return;
		}
		// Stored for onMessageSendReport, overwriting any listener from an earlier send.
		mListener = l;
		final OnSendMessageListener listener = l;
		ECMessage preMsg = message;
		ECMessage.Type type = preMsg.getType();
		// Every message that passes the guard is marked SENDING, whatever its type.
		preMsg.setMsgStatus(ECMessage.MessageStatus.SENDING);
		if(type == ECMessage.Type.TXT) {
			// A TXT message with another body type throws to the caller before any network work.
			if(!(preMsg.getBody() instanceof ECTextMessageBody)) {				
				throw new IllegalArgumentException("ECMessage hsn't ECTextMessageBody .");
			}
			ECTextMessageBody textMsgBody = (ECTextMessageBody) preMsg.getBody();
			// Looked up anew: after unInitial and initial only the new control manager gets reports.
			mCoreManager = ECDeviceControl.getInstance().getControlManager();
			int code = 0;
			// Sends only when the device reports ONLINE; otherwise code 170003 is chosen below.
			if(ECDevice.ECDeviceState.ONLINE == mCoreManager.getDeviceState()) {
				// Sizes are counted in bytes of the platform default charset, UTF-8 on Android.
				// For example, 700 three-byte characters make 2100 bytes, which exceeds 2000 and
				// gives code 170001, as does user data over 255 bytes. Empty or null user data
				// skips that check. The message text must not be null.
				if(textMsgBody.getMessage().getBytes().length > 2000
						|| (!TextUtils.isEmpty(preMsg.getUserData()) && preMsg.getUserData().getBytes().length > 255)) {
					code = 170001;
				} else {
					// The control manager returns the id it sent under; the message adopts it so
					// the later report can be matched.
					String msgId = mCoreManager.sendTextMessage(preMsg.getTo(), textMsgBody.getMessage(), preMsg.getUserData(), l);
					preMsg.setMsgStatus(ECMessage.MessageStatus.SENDING);
					preMsg.setMsgId(msgId);
					// The message stays in the map until onMessageSendReport removes it by this
					// id; no success callback is posted now.
					preMessage.put(msgId, preMsg);
				}
			} else {
				// Offline sends are never handed to the control manager.
				code = 170003;
			}
			
			// Any nonzero code fails the message locally. It gets a new unique id and FAILED
			// status and is never added to preMessage.
			if(code != 0) {
				String msgId = IMNativeObject.getUniqueID();
				preMsg.setMsgStatus(ECMessage.MessageStatus.FAILED);
				preMsg.setMsgId(msgId);	
				final int errorCode = code;
				// The failure callback runs on the UI thread 500 ms later, so it always arrives
				// after sendMessage has returned.
				ECHandlerHelper.postDelayedRunOnUI(new Runnable() {
					@Override
					public void run() {
						if(listener != null) {
							listener.onSendMessageComplete(new ECError(String.valueOf(errorCode), ""), preMsg);
						}
					}
				}, 500L);
			}
		} else if(type == ECMessage.Type.FILE || type == ECMessage.Type.IMAGE || type == ECMessage.Type.VOICE) {
			// File, image and voice messages are handed to ECFileService with the listener; their
			// outcome does not pass through preMessage.
			ECFileService.postFileMessageRequest(message, listener);	
		} else {
			// Any other type is only logged; the message stays SENDING and no listener is called.
			ECLog4Util.e(TAG, "handle unkown message type. " + message.getType());
		}
	}

	@Override
	public void playVoiceMessage(ECMediaMessage msg, OnPlayCompletionListener l) {
		// Releases any playback already running, so at most one player is held in mPlayer.
		stopPlayVoiceMessage();
		final MediaPlayer player = new MediaPlayer();
		// The new player is stored before setup, so a failure below can release it through
		// stopPlayVoiceMessage.
		mPlayer = player;
		try {
			// The body must be a file body with a local path; a wrong body type throws a
			// ClassCastException that the catch below handles.
			player.setDataSource(((ECFileMessageBody) msg.getBody()).getLocalUrl());
			player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					// mPlayer is cleared only if it still refers to this player; a newer playback
					// started meanwhile keeps its own field value.
					if (mPlayer == player) {
						mPlayer = null;
					}
					player.release();
					// The listener is called on the UI thread only when playback reaches its end.
					if (l != null) {
						postCallback(new Runnable() {
							@Override
							public void run() {
								l.onPlayComplete();
							}
						});
					}
				}
			});
			// prepare runs synchronously on the calling thread before playback starts.
			player.prepare();
			player.start();
		} catch (Exception e) {
			ECLog4Util.e(TAG, "play voice message: " + e.getMessage());
			// On any setup failure the player is released and the field cleared; the listener is
			// not called.
			stopPlayVoiceMessage();
		}
	}

	@Override
	public void startVoiceRecording(ECMessage msg, OnRecordTimeoutListener l) throws ECRecordException {
		// Same guard order as sendRealTimeMessage: free space first, then the recorder, then the
		// body type.
		synchronized (mLocks) {
			if (!VoiceUtil.isAvailableSpace(1)) {
				throw new ECRecordException("The current did not load SDcard or lack of SDcard memory space.");
			}
			if(mRecordManager == null) {
				ECLog4Util.e(TAG, "ECRecordManager uninitialized.");
				return ;
			}
			// The fresh id is set before the body check, so a rejected message still has its id
			// replaced.
			msg.setMsgId(IMNativeObject.getUniqueID());
			ECMessageBody body = msg.getBody();
			if(!(body instanceof ECVoiceMessageBody)) {
				throw new ECRecordException("The ECMessage's body not ECVoiceMessageBody.");
			}
			ECVoiceMessageBody voiceMsgBody = (ECVoiceMessageBody) body;
			// Only the id, local path and timeout listener are passed; no recipient is involved.
			mRecordManager.startRecord(msg.getMsgId(), voiceMsgBody.getLocalUrl(), l);
		}
	}
	
	@Override
	public void stopVoiceRecording() {
		// Delegates with a null listener, so it shares the lock and recorder checks of
		// stopRealTimeMessage.
		stopRealTimeMessage(null);		
	}

	@Override
	public void cancelVoiceRecording() {
		// Same path as cancelRealTimeMessage: cancel, then stop.
		cancelRealTimeMessage();
	}

	@Override
	public void stopPlayVoiceMessage() {
		// The field is cleared before release, so the completion handler's identity check no
		// longer matches this player.
		MediaPlayer player = mPlayer;
		mPlayer = null;
		if (player != null) {
			// Releasing directly does not call the playback listener.
			player.release();
		}
	}

	@Override
    public void downloadMediaMessage(ECMessage message, ECChatManager.OnDownloadMessageListener listener) {
        // Only messages with a file body can be downloaded; anything else returns without calling
        // the listener.
        if(message == null
                || !(message.getBody() instanceof ECFileMessageBody)) {
            return ;
        }
        // false requests the full media rather than the thumbnail.
        ECFileService.postDownMediaMessageRequest(message,false, listener);

    }
    
	@Override
    public void downloadThumbnailMessage(ECMessage message, OnDownloadMessageListener listener) {
        if(message == null
                || !(message.getBody() instanceof ECFileMessageBody)){
            return;
        }
        // true requests only the thumbnail of the same file body.
        ECFileService.postDownMediaMessageRequest(message,true, listener);
    }

    /**
     * Called with the delivery report for a sent text message. It matches the report to the
     * pending message by id, maps the numeric status, and notifies the stored listener on the UI
     * thread.
     */
    public void onMessageSendReport(String msgid, String date, int status) {
		ECLog4Util.d("ECSDK", "[DeviceImpl - onMessageSendReport] receive message report that msgId :" + msgid + " , status " + status + " , date " + date);
		// The entry is removed before the listener check, so a report that arrives while no
		// listener is stored drops the message, which stays SENDING.
		final ECMessage ecMessage = preMessage.remove(msgid);
		if(ecMessage == null
				|| mListener == null) {
			return ;
		}
		
		ECMessage.MessageStatus s = ECMessage.MessageStatus.FAILED;
		
		// Five status codes map to SUCCESS, 175200 maps to RECEIVE, and every other code leaves
		// FAILED.
		switch (status) {
			case 175100:
			case 175202:
			case 175404:
			case 175408:
			case 175477:
				s = ECMessage.MessageStatus.SUCCESS;
				break;
			case 175200:
				s = ECMessage.MessageStatus.RECEIVE;
				break;
			default :
				break;
		}
		
		ecMessage.setMsgStatus(s);		
		// Copied into a local so the posted runnable does not read the field again later.
		final ECChatManager.OnSendMessageListener listener = mListener;
		ECHandlerHelper.postRunOnUI(new Runnable(){
			@Override
			public void run() {
				// listener is whichever listener the latest sendMessage call stored when the report
				// arrived. An earlier message's report therefore goes to the most recent caller's
				// listener.
				listener.onSendMessageComplete(new ECError("000000", ""), ecMessage);
			}
			
		});
    }

	/**
	 * Lock shared by the recording methods only; sending and playback do not take it.
	 */
	Object mLocks = new Object();	
	/**
	 * Pending text messages keyed by the id sendTextMessage returned; entries are added in
	 * sendMessage and removed in onMessageSendReport.
	 */
	private HashMap<String/* msgId*/, ECMessage> preMessage = new HashMap<String, ECMessage>();
    
	/**
	 * Used by every group and member request through getCCPParameters; without a config from
	 * login, these calls throw IllegalArgumentException on the caller's thread.
	 */
	UserAgentConfig getUserAgentConfig() {
		UserAgentConfig userAgentConfig = Constants.getUserAgentConfig();
		if(userAgentConfig == null) {
			throw new IllegalArgumentException("You must call ECDevice.login() befare");
		}
		return userAgentConfig;
	}
	
	/**
	 * Every group listener callback goes through here and therefore runs on the UI thread.
	 */
	void postCallback(Runnable r) {
		ECHandlerHelper.postRunOnUI(r);
	}
	
	/**
	 * Builds the signed parameter set that starts every group and member request.
	 */
	CCPParameters getCCPParameters() {
		// One timestamp feeds both the signature and the Authorization value, so the two always
		// agree on the time.
		String time = VoiceUtil.formatTimestamp(System.currentTimeMillis());
		UserAgentConfig userAgentConfig = getUserAgentConfig();
		CCPParameters params = new CCPParameters();		
		// Authorization is Base64 of the sub-account id, a colon and the timestamp; for an id
		// "acc" and time "T" it encodes "acc:T".
		String authorization = Base64.encode((userAgentConfig.getSubaccountid() + ":" + time).getBytes());		
		params.setParamTagKey("Request");
		// sig is the md5 of the sub-account id, sub-password and timestamp joined with no
		// separators.
		params.add("sig",VoiceUtil.md5(userAgentConfig.getSubaccountid() + userAgentConfig.getSubpassword() + time));
		params.add("Authorization", authorization);
		return params;
	}
}
