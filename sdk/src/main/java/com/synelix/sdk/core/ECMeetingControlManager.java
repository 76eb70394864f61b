/*
 * Sends the meeting control requests of the SDK over HTTP and hands the results to caller
 * listeners. These cover interphone sessions and their mic, member queries, voice and video
 * meeting creation, listing, dismissal, member removal, invites, video publishing and speak
 * rights. Each request method builds a sub-account URL with Constants.buildSubAccountAuthUrl,
 * starts from the signed parameters of getCCPParameters, checks the URL scheme, then posts through
 * AsyncECRequestRunner. Each reply is parsed by ApiParser.doParser with a per-request type code.
 * Each listener call is wrapped in a Runnable and passed to postCallback. getCCPParameters throws
 * when no login config exists, so a request method called before login never sends anything.
 */
package com.synelix.sdk.core;

import android.content.Context;
import android.text.TextUtils;
import android.webkit.URLUtil;

import com.synelix.sdk.ECDevice;
import com.synelix.sdk.ECError;
import com.synelix.sdk.ECMultMeetingType;
import com.synelix.sdk.core.interphone.ECInterphoneControlMic;
import com.synelix.sdk.core.interphone.ECInterphoneMeetingMember;
import com.synelix.sdk.core.interphone.ECInterphoneMeetingMsg;
import com.synelix.sdk.core.interphone.ECInterphoneMemberList;
import com.synelix.sdk.core.meeting.interphone.listener.OnControlMicInInterphoneListener;
import com.synelix.sdk.core.meeting.interphone.listener.OnCreateInterphoneMeetingListener;
import com.synelix.sdk.core.meeting.interphone.listener.OnReleaseMicInInterphoneListener;
import com.synelix.sdk.core.meeting.listener.OnCreateOrJoinMeetingListener;
import com.synelix.sdk.core.meeting.listener.OnDeleteMeetingListener;
import com.synelix.sdk.core.meeting.listener.OnListAllMeetingsListener;
import com.synelix.sdk.core.meeting.listener.OnQueryMeetingMembersListener;
import com.synelix.sdk.core.meeting.listener.OnRemoveMemberFromMeetingListener;
import com.synelix.sdk.core.meeting.video.listener.OnSelfVideoFrameChangedListener;
import com.synelix.sdk.core.meeting.voice.listener.OnInviteMembersJoinToVoiceMeetingListener;
import com.synelix.sdk.core.meeting.voice.listener.OnSetMemberEnableSpeakListener;
import com.synelix.sdk.core.setup.UserAgentConfig;
import com.synelix.sdk.core.videomeeting.ConferenceOptions;
import com.synelix.sdk.core.videomeeting.ECVideoMeeting;
import com.synelix.sdk.core.videomeeting.ECVideoMeetingList;
import com.synelix.sdk.core.videomeeting.ECVideoMeetingMember;
import com.synelix.sdk.core.videomeeting.ECVideoMeetingMemberList;
import com.synelix.sdk.core.videomeeting.ECVideoMeetingMsg;
import com.synelix.sdk.core.voicemeeting.ECVoiceMeeting;
import com.synelix.sdk.core.voicemeeting.ECVoiceMeetingList;
import com.synelix.sdk.core.voicemeeting.ECVoiceMeetingMember;
import com.synelix.sdk.core.voicemeeting.ECVoiceMeetingMemberList;
import com.synelix.sdk.core.voicemeeting.ECVoiceMeetingMsg;
import com.synelix.sdk.debug.ECLog4Util;
import com.synelix.sdk.exception.CCPException;
import com.synelix.sdk.exception.CCPXmlParserException;
import com.synelix.sdk.net.ApiParser;
import com.synelix.sdk.net.AsyncECRequestRunner;
import com.synelix.sdk.net.InnerRequestListener;
import com.synelix.sdk.platformtools.Base64;
import com.synelix.sdk.platformtools.ConferenceUtils;
import com.synelix.sdk.platformtools.Cryptos;
import com.synelix.sdk.platformtools.ECHandlerHelper;
import com.synelix.sdk.platformtools.VoiceUtil;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 多方会议控制相关操作管理
 *
 */
public class ECMeetingControlManager extends AbstractDispatcher {

    private final static String TAG = "ECMeetingControlManager";

    /**
     * Hands the context straight to AbstractDispatcher. The shown code gives this class no
     * instance fields of its own, so each request method works only from its arguments, the login
     * config and the static helpers it calls.
     */
    public ECMeetingControlManager(Context mContext) {
        super(mContext);
    }

    protected static ECMeetingControlManager sInstance = null;

    /**
     * 提供回调到UI层.
     *
     * @param r 回调执行对象
     */
    void postCallback(final Runnable r) {
        // Routes each listener invocation in this class through ECHandlerHelper.postRunOnUI
        // instead of calling the listener inside the network callback. The posted Runnables run
        // after the enclosing onComplete has handed them off, so an exception thrown inside one of
        // them is not caught by the try/catch that surrounds parsing in onComplete.
        ECHandlerHelper.postRunOnUI(r);
    }

    /**
     * 根据Response构建ECError对象
     *
     * @param data
     * @return
     */
    protected ECError getEcError(Response data) {
        // Builds the error object only from the parsed response's statusCode and statusMsg. The
        // success branches call this too, so a listener always receives an ECError and must tell
        // success from failure by the status code it holds, not by whether an error object was
        // passed.
        return new ECError(data.statusCode, data.statusMsg);
    }

    /**
     * Produces the signed base parameters that each request starts from. One timestamp is taken
     * and used twice: Authorization is Base64 of subaccountId + ":" + timestamp, and sig is the
     * MD5 of subaccountId + subpassword + timestamp with no separators. For example, sub-account
     * id A1, password P and timestamp T give Authorization = Base64("A1:T") and sig = md5("A1PT").
     * It throws through getUserAgentConfig when no login config exists.
     */
    CCPParameters getCCPParameters() {
        String timestamp = VoiceUtil.formatTimestamp(System.currentTimeMillis());
        UserAgentConfig agentConfig = getUserAgentConfig();
        CCPParameters parameters = new CCPParameters();
        StringBuilder buffer = new StringBuilder();
        buffer.append(agentConfig.getSubaccountid())
                .append(":").append(timestamp);
        // getBytes() with no argument uses the platform default charset, so a non-ASCII
        // sub-account id is encoded with that charset before Base64.
        String authorization = Base64.encode(buffer.toString().getBytes());
        // Request is only a starting tag key. Each request method below replaces it with
        // Interphone, ChatRoom or VideoConf before adding its own fields.
        parameters.setParamTagKey("Request");

        // The builder is cleared and reused for the signature input. Without the delete, the MD5
        // would also cover the Authorization text built above, and the sig would change.
        buffer.delete(0, buffer.length());
        buffer.append(agentConfig.getSubaccountid())
                .append(agentConfig.getSubpassword())
                .append(timestamp);

        // Both sig and Authorization come from the single timestamp read at the top, so the two
        // values always describe the same moment.
        parameters.add("sig", VoiceUtil.md5(buffer.toString()));

        parameters.add("Authorization", authorization);
        return parameters;
    }

    /**
     * Rejects any URL that is neither http nor https by throwing a RuntimeException on the
     * caller's thread. Each request method calls this after building its parameters and before
     * posting. A bad base URL therefore fails synchronously, and no listener callback is made for
     * it.
     */
    private void checkSecurityUrls(StringBuilder requestUrl) {
        if (!URLUtil.isHttpsUrl(requestUrl.toString())
                && !URLUtil.isHttpUrl(requestUrl.toString())) {
            throw new RuntimeException("login security address invalid.");
        }
    }

    UserAgentConfig getUserAgentConfig() {
        // A null config becomes an IllegalArgumentException. It propagates out of getCCPParameters
        // when a request is built, and out of a posted Runnable when one calls this later, as the
        // mic-control success path does.
        UserAgentConfig agentConfig = Constants.getUserAgentConfig();
        if (agentConfig == null) {
            throw new IllegalArgumentException("You must call ECDevice.login() before");
        }
        return agentConfig;
    }

    /**
     * 开放者邀请成员加入对讲
     *
     * @param appId       应用id
     * @param members     成员名称
     * @param l
     */
    protected void createInterphoneMeeting(final String appId, final String[] members, final String type, final OnCreateInterphoneMeetingListener l) {
        // Creates an interphone session for the given members. members must not be null, because
        // its length is read before any request. An empty array sends an empty members value.
        // appId and type are added without checks.
        StringBuilder requestUrl = Constants.buildSubAccountAuthUrl("interphone/create");
        final CCPParameters parameters = getCCPParameters();
        StringBuffer buffer = new StringBuffer();
        // Each member is wrapped as its own element followed by CRLF. For members {"a","b"} the
        // value becomes "\t<member>a</member>\r\n\t<member>b</member>\r\n", and it is added as one
        // string field.
        for (int i = 0; i < members.length; i++) {
            buffer.append("\t<member>").append(members[i]).append("</member>\r\n");
        }

        parameters.setParamTagKey("Interphone");
        parameters.add("members", buffer.toString());
        parameters.add("appId", appId);
        parameters.add("type", type);
        // The scheme check runs only after the parameters are built. getCCPParameters and its
        // login check are therefore evaluated even when the URL is rejected here.
        checkSecurityUrls(requestUrl);

        // The post is asynchronous. The method returns right after this call, and l learns the
        // outcome only through the InnerRequestListener methods below.
        AsyncECRequestRunner.requestAsyncByHttpPost(
                requestUrl.toString(),
                parameters,
                new InnerRequestListener() {

                    @Override
                    public void onECRequestException(CCPException exception) {
                        // A transport failure maps to error code 170016 with the exception message
                        // and a null meeting number. Here the null check on l comes before
                        // posting. In onComplete it sits inside each posted Runnable.
                        exception.printStackTrace();
                        if (l != null) {
                            postCallback(new Runnable() {
                                @Override
                                public void run() {
                                    l.OnCreateInterphoneMeeting(new ECError(String.valueOf(170016), exception.getMessage()), null);

                                }
                            });


                        }
                    }

                    @Override
                    public void onComplete(String rsp) {
                        try {
                            // The body is parsed with type code 980108. An exception from parsing,
                            // from the cast in the success branch or from posting lands in the
                            // catch below and is reported as 170000.
                            final Response response = ApiParser.doParser(
                                    980108,
                                    new ByteArrayInputStream(
                                            rsp.getBytes()));
                            // A null parse result is treated as an XML failure, not as success.
                            // Each outcome of onComplete therefore leads to a posted callback
                            // whenever l is non-null.
                            if (response != null) {
                                if (response.isError()) {
                                    postCallback(new Runnable() {
                                        @Override
                                        public void run() {
                                            // An error reply carries no meeting number. A Runnable
                                            // is posted even when l is null, because the null
                                            // check runs inside it.
                                            if (l != null) l.OnCreateInterphoneMeeting(getEcError(response), null);
                                        }
                                    });

                                } else {
                                    // On success the cast and the read of interphoneMeetingNo
                                    // happen here, inside the try. A reply of the wrong type is
                                    // caught and reported as 170000 instead of failing later
                                    // inside the posted Runnable.
                                    ECInterphoneMeetingMsg meeting = (ECInterphoneMeetingMsg) response;
                                    final String meetingNo = meeting.interphoneMeetingNo;
                                    postCallback(new Runnable() {
                                        @Override
                                        public void run() {
                                            // Success goes through getEcError as well, pairing the
                                            // reply status with the meeting number read above.
                                            if (l != null) l.OnCreateInterphoneMeeting(getEcError(response), meetingNo);
                                        }
                                    });


                                }
                            } else {
                                // The helper uses 170000, not the 170016 used for transport
                                // failures. That difference is how a listener can tell a parse
                                // failure from a request failure.
                                postCreateInterphoneMeetingError(l, null, new CCPXmlParserException(
                                        "xml解析失败!"));

                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            // Any exception from the steps above becomes a 170000 error with a
                            // null meeting number. Its message is the exception's own message,
                            // which may be null.
                            postCreateInterphoneMeetingError(l, null, e);
                        }
                    }

                    // Shared failure path for onComplete. Nothing is posted when l is null. The
                    // ECError is built before posting, so getMessage() is read on the thread
                    // running onComplete and not when the Runnable runs.
                    private void postCreateInterphoneMeetingError(
                            final OnCreateInterphoneMeetingListener l, final String interphoneNo,
                            Exception e) {
                        if (l != null) {
                            final ECError error = new ECError(
                                    String.valueOf(170000), e.getMessage());
                            postCallback(new Runnable() {
                                @Override
                                public void run() {
                                    l.OnCreateInterphoneMeeting(error, interphoneNo);
                                }
                            });

                        }
                    }
                });

    }

    /**
     * 抢麦控麦
     *
     * @param confNo
     * @param l
     */
    protected void controlMicInInterphoneMeeting(final String confNo,
                                                 final OnControlMicInInterphoneListener l) {
        // Requests the mic in interphone meeting confNo through interphone/robMic. confNo is sent
        // as interphoneId without any check. The outcome reaches l through onControlMicState as an
        // ECError plus a speaker string.
        StringBuilder requestUrl = Constants
                .buildSubAccountAuthUrl("interphone/robMic");
        final CCPParameters parameters = getCCPParameters();
        parameters.setParamTagKey("Interphone");
        parameters.add("interphoneId", confNo);
        checkSecurityUrls(requestUrl);

        // Posting is asynchronous. The method returns at once, and the speaker result arrives only
        // through the callbacks below.
        AsyncECRequestRunner.requestAsyncByHttpPost(requestUrl.toString(), parameters,
                new InnerRequestListener() {

                    @Override
                    public void onECRequestException(CCPException exception) {
                        exception.printStackTrace();
                        if (l != null) {
                            postCallback(new Runnable() {

                                @Override
                                public void run() {
                                    // A transport failure reports 170016 and no speaker.
                                    l.onControlMicState(new ECError(String.valueOf(170016), exception.getMessage()), null);
                                }
                            });

                        }
                    }

                    @Override
                    public void onComplete(String rsp) {
                        try {
                            // Type code 980109 selects the parser. The error branch below relies
                            // on the parsed object being an ECInterphoneControlMic.
                            final Response response = ApiParser.doParser(
                                    980109, new ByteArrayInputStream(
                                            rsp.getBytes()));
                            if (response != null) {
                                if (response.isError()) {
                                    postCallback(new Runnable() {

                                        @Override
                                        public void run() {
                                            // On an error reply, the speaker field of the parsed
                                            // object is passed along. The cast runs inside the
                                            // posted Runnable, so a ClassCastException here is
                                            // outside onComplete's catch and is not turned into a
                                            // 170000 error.
                                            ECInterphoneControlMic mic = (ECInterphoneControlMic) response;
                                            if (mic != null) {
                                                if (l != null) l.onControlMicState(getEcError(response), mic.speaker);
                                            }
                                        }
                                    });

                                } else {
                                    postCallback(new Runnable() {

                                        @Override
                                        public void run() {
                                            // On success, the speaker reported is this client's
                                            // own sid from the login config, read when the
                                            // Runnable runs. If the config is gone by then,
                                            // getUserAgentConfig throws inside the Runnable and
                                            // the listener is not called.
                                            if (l != null) l.onControlMicState(getEcError(response), getUserAgentConfig().getSid());
                                        }

                                    });

                                }
                            } else {
                                postControlMicInterphoneMeetingError(l, null, new CCPXmlParserException(
                                        "xml解析失败!"));

                            }
                        } catch (Exception e) {
                            e.printStackTrace();

                            postControlMicInterphoneMeetingError(l, null, e);
                        }
                    }

                    // This reports 170000 with the given speaker. Every call site shown passes
                    // null.
                    protected void postControlMicInterphoneMeetingError(
                            final OnControlMicInInterphoneListener l, final String speaker,
                            Exception e) {
                        if (l != null) {
                            final ECError error = new ECError(
                                    String.valueOf(170000), e.getMessage());
                            postCallback(new Runnable() {
                                @Override
                                public void run() {
                                    l.onControlMicState(error, speaker);
                                }
                            });

                        }
                    }
                });
    }

    /**
     * 释放麦
     *
     * @param confNo
     * @param l
     */
    protected void releaseMicInInterphoneMeeting(final String confNo,
                                                 final OnReleaseMicInInterphoneListener l) {
        // Releases the mic held in interphone meeting confNo through interphone/releaseMic. Its
        // listener receives only an ECError, so the error and success replies look alike apart
        // from the status code they hold.
        StringBuilder requestUrl = Constants.buildSubAccountAuthUrl("interphone/releaseMic");
        final CCPParameters parameters = getCCPParameters();
        parameters.setParamTagKey("Interphone");
        parameters.add("interphoneId", confNo);
        checkSecurityUrls(requestUrl);

        AsyncECRequestRunner.requestAsyncByHttpPost(requestUrl.toString(), parameters, new InnerRequestListener() {

            @Override
            public void onECRequestException(CCPException exception) {
                exception.printStackTrace();
                if (l != null) {
                    postCallback(new Runnable() {
                        @Override
                        public void run() {
                            l.onReleaseMicState(new ECError(String.valueOf(170016), exception.getMessage()));
                        }
                    });

                }
            }

            @Override
            public void onComplete(String rsp) {
                try {
                    // Type code 980110 selects the parser for the release reply. Nothing in the
                    // body is read beyond its status.
                    final Response response = ApiParser.doParser(
                            980110, new ByteArrayInputStream(
                                    rsp.getBytes()));
                    if (response != null) {
                        if (response.isError()) {
                            // The error and success branches post the same call. The listener must
                            // read the status inside ECError to know whether the mic was released.
                            postCallback(new Runnable() {
                                @Override
                                public void run() {
                                    if (l != null) l.onReleaseMicState(getEcError(response));
                                }
                            });

                        } else {
                            postCallback(new Runnable() {
                                @Override
                                public void run() {
                                    if (l != null) l.onReleaseMicState(getEcError(response));
                                }
                            });
                        }
                    } else {
                        // A null parse result becomes a 170000 error through the helper below, the
                        // same path used for exceptions in the catch.
                        postReleaseMicInterphoneMeetingError(l, new CCPXmlParserException(
                                "xml解析失败!"));

                    }
                } catch (Exception e) {
                    e.printStackTrace();

                    postReleaseMicInterphoneMeetingError(l, e);
                }
            }

            // Mirrors the other failure helpers: it posts nothing when l is null and reports
            // 170000 with the exception message.
            protected void postReleaseMicInterphoneMeetingError(
                    final OnReleaseMicInInterphoneListener l,
                    Exception e) {
                if (l != null) {
                    final ECError error = new ECError(
                            String.valueOf(170000), e.getMessage()
                    );
                    postCallback(new Runnable() {
                        @Override
                        public void run() {
                            l.onReleaseMicState(error);
                        }
                    });

                }
            }
        });
    }

    /**
     * 开放者查询成员信息
     *
     * @param meetingNo   会议号
     * @param meetingType
     * @param l
     */
    protected void queryMeetingMembersByType(String meetingNo, ECMeetingType meetingType, final OnQueryMeetingMembersListener l) {
        // Dispatches on the meeting type to one of the three query methods below. Any other type,
        // including null, matches no branch, so no request is sent and no callback is made.
        // meetingNo is forwarded without checks.
        if (meetingType == ECMeetingType.ECMeetingInterPhone) {
            queryMeetingMembersByInterPhone(meetingNo, l);
        } else if (meetingType == ECMeetingType.ECMeetingVideo) {
            queryMeetingMembersByVideo(meetingNo, l);
        } else if (meetingType == ECMeetingType.ECMeetingVoice) {
            queryMeetingMembersByVoice(meetingNo, l);
        }
    }

    /**
     * Lists voice meeting members through chatroom/members, sending meetingNo as roomId under the
     * ChatRoom tag. Each outcome goes to onQueryVoiceMeetingMembers, with a null list whenever no
     * parsed list is available.
     */
    private void queryMeetingMembersByVoice(final String meetingNo, final OnQueryMeetingMembersListener l) {
        StringBuilder requestUrl = Constants.buildSubAccountAuthUrl("chatroom/members");
        final CCPParameters parameters = getCCPParameters();
        parameters.setParamTagKey("ChatRoom");
        parameters.add("roomId", meetingNo);
        checkSecurityUrls(requestUrl);

        AsyncECRequestRunner.requestAsyncByHttpPost(requestUrl.toString(), parameters, new InnerRequestListener() {

            @Override
            public void onECRequestException(CCPException exception) {
                // A transport failure gives 170016 and a null member list.
                exception.printStackTrace();
                if (l != null) {
                    postCallback(new Runnable() {
                        @Override
                        public void run() {
                            l.onQueryVoiceMeetingMembers(new ECError(String.valueOf(170016), exception.getMessage()), null);
                        }
                    });
                }
            }

            @Override
            public void onComplete(String rsp) {
                try {
                    // Type code 980115 selects the member-list parser for this reply.
                    final Response response = ApiParser.doParser(
                            980115, new ByteArrayInputStream(
                                    rsp.getBytes()));
                    if (response != null) {
                        if (response.isError()) {

                            // An error reply gives the status and a null list.
                            postCallback(new Runnable() {
                                @Override
                                public void run() {
                                    if (l != null) l.onQueryVoiceMeetingMembers(
                                            getEcError(response), null);
                                }

                            });

                        } else {
                            postCallback(new Runnable() {
                                @Override
                                public void run() {
                                    // The cast and field read run inside the posted Runnable,
                                    // outside onComplete's catch. The list passed on is the parsed
                                    // object's own chatRoomInfos field; no copy is made here.
                                    ECVoiceMeetingMemberList voiceMembers = (ECVoiceMeetingMemberList) response;
                                    ArrayList<ECVoiceMeetingMember> members = null;
                                    if (voiceMembers != null) {
                                        members = voiceMembers.chatRoomInfos;
                                    }
                                    if (l != null) l.onQueryVoiceMeetingMembers(
                                            getEcError(response),
                                            members);
                                }
                            });

                        }
                    } else {
                        // A null parse result becomes 170000 with a null member list.
                        postQueryMeetingMembersByVoice(l, new CCPXmlParserException(
                                "xml解析失败!"));

                    }
                } catch (Exception e) {
                    e.printStackTrace();

                    postQueryMeetingMembersByVoice(l, e);
                }
            }

            protected void postQueryMeetingMembersByVoice(
                    final OnQueryMeetingMembersListener l,
                    Exception e) {
                if (l != null) {
                    final ECError error = new ECError(
                            String.valueOf(170000), e.getMessage());
                    postCallback(new Runnable() {
                        @Override
                        public void run() {
                            l.onQueryVoiceMeetingMembers(error, null
                            );
                        }
                    });
                }
            }
        });
    }

    /**
     * Same flow as the voice query, but against video/members under the VideoConf tag. It uses
     * type code 980127 and delivers results to onQueryVideoMeetingMembers.
     */
    private void queryMeetingMembersByVideo(final String meetingNo, final OnQueryMeetingMembersListener l){
        StringBuilder requestUrl = Constants.buildSubAccountAuthUrl("video/members");
        final CCPParameters parameters = getCCPParameters();
        parameters.setParamTagKey("VideoConf");
        parameters.add("roomId", meetingNo);
        checkSecurityUrls(requestUrl);

        AsyncECRequestRunner.requestAsyncByHttpPost(requestUrl.toString(), parameters, new InnerRequestListener() {

            @Override
            public void onECRequestException(CCPException exception) {
                // A transport failure gives 170016 and a null member list.
                exception.printStackTrace();
                if (l != null) {
                    postCallback(new Runnable() {
                        @Override
                        public void run() {
                            l.onQueryVideoMeetingMembers(new ECError(String.valueOf(170016), exception.getMessage()), null);
                        }
                    });
                }
            }

            @Override
            public void onComplete(String rsp) {
                try {
                    // Type code 980127 selects the video member-list parser.
                    final Response response = ApiParser.doParser(
                            980127, new ByteArrayInputStream(
                                    rsp.getBytes()));
                    if (response != null) {
                        if (response.isError()) {

                            postCallback(new Runnable() {
                                @Override
                                public void run() {
                                    if (l != null) l.onQueryVideoMeetingMembers(
                                            getEcError(response), null);
                                }

                            });

                        } else {
                            postCallback(new Runnable() {
                                @Override
                                public void run() {
                                    // videoConferenceMembers from the parsed list goes to the
                                    // listener as it is. The cast runs after onComplete has handed
                                    // off the Runnable, so a type mismatch is not reported as
                                    // 170000.
                                    ECVideoMeetingMemberList videoMembers = (ECVideoMeetingMemberList) response;
                                    ArrayList<ECVideoMeetingMember> members = null;
                                    if (videoMembers != null) {
                                        members = videoMembers.videoConferenceMembers;
                                    }
                                    if (l != null) l.onQueryVideoMeetingMembers(
                                            getEcError(response),
                                            members);
                                }
                            });

                        }
                    } else {
                        postQueryMeetingMembersByVideo(l, new CCPXmlParserException(
                                "xml解析失败!"));

                    }
                } catch (Exception e) {
                    e.printStackTrace();

                    postQueryMeetingMembersByVideo(l, e);
                }
            }

            protected void postQueryMeetingMembersByVideo(
                    final OnQueryMeetingMembersListener l,
                    Exception e) {
                if (l != null) {
                    final ECError error = new ECError(
                            String.valueOf(170000), e.getMessage());
                    postCallback(new Runnable() {
                        @Override
                        public void run() {
                            l.onQueryVideoMeetingMembers(error, null
                            );
                        }
                    });
                }
            }
        });
    }

    /**
     * 开放者查询成员信息——对讲
     *
     * @param meetingNo 对讲会议号
     * @param l
     */
    private void queryMeetingMembersByInterPhone(final String meetingNo, final OnQueryMeetingMembersListener l) {
        // Interphone members are queried through interphone/members. The meeting number is sent as
        // interphoneId.
        StringBuilder requestUrl = Constants.buildSubAccountAuthUrl("interphone/members");
        // The reply is parsed with type code 980111. On success, interphoneMemberList goes to
        // onQueryInterphoneMeetingMembers.
        final CCPParameters parameters = getCCPParameters();
        parameters.setParamTagKey("Interphone");
        parameters.add("interphoneId", meetingNo);
        checkSecurityUrls(requestUrl);

        AsyncECRequestRunner.requestAsyncByHttpPost(requestUrl.toString(), parameters, new InnerRequestListener() {

            @Override
            public void onECRequestException(CCPException exception) {
                // A transport failure gives 170016 and a null member list, as in the voice and
                // video queries.
                exception.printStackTrace();
                if (l != null) {
                    postCallback(new Runnable() {
                        @Override
                        public void run() {
                            l.onQueryInterphoneMeetingMembers(new ECError(String.valueOf(170016), exception.getMessage()), null);

                        }
                    });
                }
            }

            @Override
            public void onComplete(String rsp) {
                try {
                    final Response response = ApiParser.doParser(
                            980111, new ByteArrayInputStream(
                                    rsp.getBytes()));
                    if (response != null) {
                        if (response.isError()) {

                            postCallback(new Runnable() {
                                @Override
                                public void run() {
                                    if (l != null) l.onQueryInterphoneMeetingMembers(
                                            getEcError(response), null);
                                }

                            });

                        } else {
                            postCallback(new Runnable() {
                                @Override
                                public void run() {
                                    // As in the other queries, interphoneMemberList is handed over
                                    // directly. The cast here is also outside onComplete's catch.
                                    ECInterphoneMemberList interphoneMembers = (ECInterphoneMemberList) response;
                                    ArrayList<ECInterphoneMeetingMember> members = null;
                                    if (interphoneMembers != null) {
                                        members = interphoneMembers.interphoneMemberList;
                                    }
                                    if (l != null) l.onQueryInterphoneMeetingMembers(
                                            getEcError(response),
                                            members);
                                }
                            });

                        }
                    } else {
                        // A null parse result or any exception in parsing is reported as 170000
                        // with a null list.
                        postQueryMeetingMembersByInterPhone(l, new CCPXmlParserException(
                                "xml解析失败!"));

                    }
                } catch (Exception e) {
                    e.printStackTrace();

                    postQueryMeetingMembersByInterPhone(l, e);
                }
            }

            protected void postQueryMeetingMembersByInterPhone(
                    final OnQueryMeetingMembersListener l,
                    Exception e) {
                if (l != null) {
                    final ECError error = new ECError(
                            String.valueOf(170000), e.getMessage()
                    );
                    postCallback(new Runnable() {
                        @Override
                        public void run() {
                            l.onQueryInterphoneMeetingMembers(error, null
                            );
                        }
                    });

                }
            }
        });
    }

    /**
     * 邀请成员加入多人会议——语音
     *
     * @param appId         应用id
     * @param meetingNumber 会议号
     * @param members       成员名称
     * @param l
     */
    protected void inviteMembersJoinToVoiceMeeting(final String appId, final String meetingNumber, final String[] members,
                                                   final OnInviteMembersJoinToVoiceMeetingListener l) {
        // Invites members to voice meeting meetingNumber. An empty appId or meetingNumber only
        // logs and returns, so the listener hears nothing. members must not be null, because the
        // loop reads its length.
        if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(meetingNumber)) {

            ECLog4Util.e(TAG, "appId and meetingNumber can not be null");
            return;
        }
        StringBuilder requestUrl = Constants.buildSubAccountAuthUrl("chatroom/invite");
        final CCPParameters parameters = getCCPParameters();
        StringBuffer buffer = new StringBuffer();
        // Each invitee becomes a mobile element. For example, {"x"} gives
        // "\t<mobile>x</mobile>\r\n". An empty array sends an empty mobiles value.
        for (int i = 0; i < members.length; i++) {
            buffer.append("\t<mobile>").append(members[i]).append("</mobile>\r\n");
        }

        // This request uses the Interphone tag key with the chatroom/invite path. roomId carries
        // meetingNumber, and appId and the mobiles string go alongside it.
        parameters.setParamTagKey("Interphone");
        parameters.add("mobiles", buffer.toString());
        parameters.add("appId", appId);
        parameters.add("roomId", meetingNumber);
        checkSecurityUrls(requestUrl);

        AsyncECRequestRunner.requestAsyncByHttpPost(
                requestUrl.toString(),
                parameters,
                new InnerRequestListener() {

                    @Override
                    public void onECRequestException(CCPException exception) {
                        exception.printStackTrace();
                        if (l != null) {
                            postCallback(new Runnable() {
                                @Override
                                public void run() {
                                    // Each callback for this request echoes meetingNumber,
                                    // including the 170016 transport failure, so the listener can
                                    // match a reply to the meeting it invited to.
                                    l.onInviteMembersJoinToChatroom(
                                            new ECError(String.valueOf(170016), exception.getMessage()), meetingNumber);
                                }
                            });


                        }
                    }

                    @Override
                    public void onComplete(String rsp) {
                        try {
                            // Type code 980114 selects the invite-reply parser. Nothing from the
                            // parsed body is read beyond its status.
                            final Response response = ApiParser.doParser(
                                    980114,
                                    new ByteArrayInputStream(
                                            rsp.getBytes()));
                            if (response != null) {
                                if (response.isError()) {

                                    postCallback(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (l != null) l.onInviteMembersJoinToChatroom(
                                                    getEcError(response), meetingNumber);
                                        }
                                    });

                                } else {
                                    // The success branch posts the same call as the error branch.
                                    // Only the status inside ECError differs.
                                    postCallback(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (l != null) l.onInviteMembersJoinToChatroom(
                                                    getEcError(response), meetingNumber);
                                        }
                                    });

                                }
                            } else {
                                postInviteMembersJoinToVoiceMeeting(l, new CCPXmlParserException(
                                        "xml解析失败!"));

                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            postInviteMembersJoinToVoiceMeeting(l, e);
                        }
                    }

                    // Private failure helper that reads meetingNumber from the enclosing method
                    // instead of taking it as a parameter. It reports 170000 and posts nothing
                    // when l is null.
                    private void postInviteMembersJoinToVoiceMeeting(final OnInviteMembersJoinToVoiceMeetingListener l, Exception e) {
                        if (l != null) {
                            final ECError error = new ECError(
                                    String.valueOf(170000), e.getMessage()
                            );
                            postCallback(new Runnable() {
                                @Override
                                public void run() {
                                    l.onInviteMembersJoinToChatroom(error, meetingNumber);
                                }
                            });

                        }
                    }
                });
    }

    /**
     * 发布自己的视频
     *
     * @param appId         应用id
     * @param meetingNumber 会议号
     * @param l
     */
    protected void publishSelfVideoFrameInVideoMeeting(final String appId, final String meetingNumber,
                                                       final OnSelfVideoFrameChangedListener l) {
        // Publishes the caller's own video in meeting meetingNumber through video/publish. An
        // empty appId or meetingNumber logs and returns with no callback. The reply only carries a
        // status, which goes to onPublishSelfVideoFrameResult.
        if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(meetingNumber)) {

            ECLog4Util.e(TAG, "appId and meetingNumber can not be null");
            return;
        }

        StringBuilder requestUrl = Constants.buildSubAccountAuthUrl("video/publish");
        final CCPParameters parameters = getCCPParameters();
        parameters.setParamTagKey("VideoConf");
        parameters.add("appId", appId);
        parameters.add("roomId", meetingNumber);
        checkSecurityUrls(requestUrl);

        AsyncECRequestRunner.requestAsyncByHttpPost(
                requestUrl.toString(),
                parameters,
                new InnerRequestListener() {

                    @Override
                    public void onECRequestException(CCPException exception) {
                        // A transport failure reaches onPublishSelfVideoFrameResult as 170016 with
                        // no other data.
                        exception.printStackTrace();
                        if (l != null) {
                            postCallback(new Runnable() {
                                @Override
                                public void run() {
                                    l.onPublishSelfVideoFrameResult(
                                            new ECError(String.valueOf(170016), exception.getMessage()));
                                }
                            });

                        }
                    }

                    @Override
                    public void onComplete(String rsp) {
                        try {
                            // Parsed with type code 980131. Only the status fields are used.
                            final Response response = ApiParser.doParser(
                                    980131,
                                    new ByteArrayInputStream(
                                            rsp.getBytes()));
                            if (response != null) {
                                if (response.isError()) {

                                    postCallback(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (l != null) l.onPublishSelfVideoFrameResult(getEcError(response));
                                        }
                                    });

                                } else {
                                    // Success and error replies both post the same callback built
                                    // from the response status.
                                    postCallback(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (l != null) l.onPublishSelfVideoFrameResult(getEcError(response));
                                        }
                                    });

                                }
                            } else {
                                postPublishSelfVideoFrameInVideoMeeting(l, new CCPXmlParserException(
                                        "xml解析失败!"));

                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            postPublishSelfVideoFrameInVideoMeeting(l, e);
                        }
                    }

                    protected void postPublishSelfVideoFrameInVideoMeeting(
                            final OnSelfVideoFrameChangedListener l,
                            Exception e) {
                        if (l != null) {
                            final ECError error = new ECError(
                                    String.valueOf(170000), e.getMessage()
                            );
                            postCallback(new Runnable() {
                                @Override
                                public void run() {
                                    l.onPublishSelfVideoFrameResult(error
                                    );
                                }
                            });

                        }
                    }
                });
    }

    /**
     * 取消发布自己的视频
     *
     * @param appId         应用id
     * @param meetingNumber 会议号
     * @param l
     */
    protected void cancelPublishSelfVideoFrameInVideoMeeting(final String appId, final String meetingNumber,
                                                             final OnSelfVideoFrameChangedListener l) {
        // Reverses the publish through video/unpublish. It applies the same argument checks and
        // sends the same VideoConf fields, and its status-only reply goes to
        // onCancelPublishSelfVideoFrameResult.
        if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(meetingNumber)) {

            ECLog4Util.e(TAG, "appId and meetingNumber can not be null");
            return;
        }

        StringBuilder requestUrl = Constants.buildSubAccountAuthUrl("video/unpublish");
        final CCPParameters parameters = getCCPParameters();
        parameters.setParamTagKey("VideoConf");
        parameters.add("appId", appId);
        parameters.add("roomId", meetingNumber);
        checkSecurityUrls(requestUrl);

        AsyncECRequestRunner.requestAsyncByHttpPost(requestUrl.toString(), parameters, new InnerRequestListener() {

            @Override
            public void onECRequestException(CCPException exception) {
                // A transport failure reports 170016 through onCancelPublishSelfVideoFrameResult.
                exception.printStackTrace();
                if (l != null) {
                    postCallback(new Runnable() {
                        @Override
                        public void run() {
                            l.onCancelPublishSelfVideoFrameResult(
                                    new ECError(String.valueOf(170016), exception.getMessage()));
                        }
                    });

                }
            }

            @Override
            public void onComplete(String rsp) {
                try {
                    // Uses the same type code 980131 as publishing, so both replies go through one
                    // parser.
                    final Response response = ApiParser.doParser(
                            980131, new ByteArrayInputStream(
                                    rsp.getBytes()));
                    if (response != null) {
                        if (response.isError()) {

                            postCallback(new Runnable() {
                                @Override
                                public void run() {
                                    if (l != null) l.onCancelPublishSelfVideoFrameResult(getEcError(response)
                                    );
                                }
                            });
                        } else {
                            // The success branch matches the error branch; the listener reads the
                            // outcome from ECError.
                            postCallback(new Runnable() {
                                @Override
                                public void run() {
                                    if (l != null) l.onCancelPublishSelfVideoFrameResult(getEcError(response)
                                    );
                                }
                            });
                        }
                    } else {
                        postCancelPublishSelfVideoFrameInVideoMeeting(l, new CCPXmlParserException(
                                "xml解析失败!"));

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    postCancelPublishSelfVideoFrameInVideoMeeting(l, e);
                }
            }

            protected void postCancelPublishSelfVideoFrameInVideoMeeting(
                    final OnSelfVideoFrameChangedListener l,
                    Exception e) {
                if (l != null) {
                    final ECError error = new ECError(
                            String.valueOf(170000), e.getMessage()
                    );
                    postCallback(new Runnable() {
                        @Override
                        public void run() {
                            l.onCancelPublishSelfVideoFrameResult(error
                            );
                        }
                    });

                }
            }
        });
    }

    /**
     * 根据关键字，列出已存在多方会议
     *
     * @param appId          应用id
     * @param keywords       关键字
     * @param multMeetingType
     * @param l
     */
    protected void listAllMultMeetingsByType(final String appId, final String keywords, ECMultMeetingType multMeetingType,
                                             final OnListAllMeetingsListener l) {
        // Lists existing voice or video meetings for appId, optionally filtered by keywords. An
        // empty appId or a null type logs and returns without a callback. Any type other than
        // voice or video matches neither branch and also does nothing.
        if (TextUtils.isEmpty(appId) || multMeetingType == null) {
            ECLog4Util.e(TAG, "appId and multMeetingType can not be null ");
            return;
        }
        if (multMeetingType == ECMultMeetingType.ECMeetingVideo) {
            listAllMultMeetingsByVideo(appId, keywords, l);
        } else if (multMeetingType == ECMultMeetingType.ECMeetingVoice) {
            listAllMultMeetingsByVoice(appId, keywords, l);
        }
    }

    /**
     * Voice listing posts to chatroom/roomlist. keywords is optional: null or empty leaves the
     * field out of the request instead of sending an empty filter.
     */
    private void listAllMultMeetingsByVoice(String appId, String keywords, final OnListAllMeetingsListener l) {
        StringBuilder requestUrl = Constants.buildSubAccountAuthUrl("chatroom/roomlist");
        final CCPParameters parameters = getCCPParameters();
        parameters.setParamTagKey("ChatRoom");
        parameters.add("appId", appId);
        if (!TextUtils.isEmpty(keywords)) {
            parameters.add("keywords", keywords);
        }
        checkSecurityUrls(requestUrl);

        AsyncECRequestRunner.requestAsyncByHttpPost(requestUrl.toString(), parameters, new InnerRequestListener() {

            @Override
            public void onECRequestException(CCPException exception) {
                // A transport failure gives 170016 and a null meeting list.
                exception.printStackTrace();
                if (l != null) {
                    postCallback(new Runnable() {
                        @Override
                        public void run() {
                            l.onListAllVoiceMeetings(new ECError(String.valueOf(170016), exception.getMessage()), null);
                        }
                    });
                }
            }

            @Override
            public void onComplete(String rsp) {
                try {
                    // Type code 980113 selects the room-list parser.
                    final Response response = ApiParser.doParser(
                            980113, new ByteArrayInputStream(
                                    rsp.getBytes()));
                    if (response != null) {
                        if (response.isError()) {

                            postCallback(new Runnable() {
                                @Override
                                public void run() {
                                    // An error reply always reaches the listener with a null list.
                                    // A success reply may post nothing at all.
                                    if (l != null) l.onListAllVoiceMeetings(getEcError(response), null);
                                }
                            });

                        } else {
                            postCallback(new Runnable() {
                                @Override
                                public void run() {
                                    // The cast runs inside the Runnable, outside onComplete's
                                    // catch. ConferenceUtils.processChatrooms converts the raw
                                    // chatroomInfos into ECVoiceMeeting objects and is skipped
                                    // when that field is null.
                                    ECVoiceMeetingList list = (ECVoiceMeetingList) response;
                                    List<ECVoiceMeeting> meetings = null;
                                    if (list.chatroomInfos != null) {
                                        meetings = ConferenceUtils.processChatrooms(list.chatroomInfos);
                                    }
                                    // The listener is only called with a non-null list. A null
                                    // result from processChatrooms also produces no callback.
                                    if (meetings != null) {
                                        if (l != null) l.onListAllVoiceMeetings(getEcError(response), meetings);
                                    }

                                }
                            });

                        }
                    } else {
                        postListAllMultMeetingsByVoice(l, new CCPXmlParserException(
                                "xml解析失败!"));

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    postListAllMultMeetingsByVoice(l, e);
                }
            }

            protected void postListAllMultMeetingsByVoice(
                    final OnListAllMeetingsListener l,
                    Exception e) {
                if (l != null) {
                    final ECError error = new ECError(
                            String.valueOf(170000), e.getMessage());
                    postCallback(new Runnable() {
                        @Override
                        public void run() {
                            l.onListAllVoiceMeetings(error, null);
                        }
                    });
                }
            }
        });
    }

    /**
     * Video listing mirrors the voice one, using video/roomlist, the VideoConf tag, type code
     * 980125 and onListAllVideoMeetings.
     */
    private void listAllMultMeetingsByVideo(String appId, String keywords, final OnListAllMeetingsListener l) {
        StringBuilder requestUrl = Constants.buildSubAccountAuthUrl("video/roomlist");
        final CCPParameters parameters = getCCPParameters();
        parameters.setParamTagKey("VideoConf");
        parameters.add("appId", appId);
        if (!TextUtils.isEmpty(keywords)) {
            parameters.add("keywords", keywords);
        }
        checkSecurityUrls(requestUrl);

        AsyncECRequestRunner.requestAsyncByHttpPost(requestUrl.toString(), parameters, new InnerRequestListener() {

            @Override
            public void onECRequestException(CCPException exception) {
                // A transport failure gives 170016 and a null meeting list.
                exception.printStackTrace();
                if (l != null) {
                    postCallback(new Runnable() {
                        @Override
                        public void run() {
                            l.onListAllVideoMeetings(new ECError(String.valueOf(170016), exception.getMessage()), null);
                        }
                    });
                }
            }

            @Override
            public void onComplete(String rsp) {
                try {
                    final Response response = ApiParser.doParser(
                            980125, new ByteArrayInputStream(
                                    rsp.getBytes()));
                    if (response != null) {
                        if (response.isError()) {

                            postCallback(new Runnable() {
                                @Override
                                public void run() {
                                    // An error reply reaches the listener with a null list.
                                    if (l != null) l.onListAllVideoMeetings(getEcError(response), null);
                                }
                            });

                        } else {
                            postCallback(new Runnable() {
                                @Override
                                public void run() {
                                    // videoConferences goes through
                                    // ConferenceUtils.processVideoConferences into ECVideoMeeting
                                    // objects. A null field leaves meetings null, which the check
                                    // below treats like a null conversion result, so nothing is
                                    // posted.
                                    ECVideoMeetingList list = (ECVideoMeetingList) response;
                                    List<ECVideoMeeting> meetings = null;
                                    if (list.videoConferences != null) {
                                        meetings = ConferenceUtils.processVideoConferences(list.videoConferences);
                                    }
                                    // The success callback is skipped whenever
                                    // processVideoConferences returns null.
                                    if (meetings != null) {
                                        if (l != null) l.onListAllVideoMeetings(getEcError(response), meetings);
                                    }

                                }
                            });

                        }
                    } else {
                        postListAllMultMeetingsByVideo(l, new CCPXmlParserException(
                                "xml解析失败!"));

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    postListAllMultMeetingsByVideo(l, e);
                }
            }

            protected void postListAllMultMeetingsByVideo(
                    final OnListAllMeetingsListener l,
                    Exception e) {
                if (l != null) {
                    final ECError error = new ECError(
                            String.valueOf(170000), e.getMessage());
                    postCallback(new Runnable() {
                        @Override
                        public void run() {
                            l.onListAllVideoMeetings(error, null);
                        }
                    });
                }
            }
        });
    }


    /**
     * 解散多方会议
     *
     * @param appId         应用id
     * @param meetingNumber 会议号
     * @param l
     */
    protected void deleteMultMeetingByType(String appId, ECMultMeetingType multMeetingType, String meetingNumber, OnDeleteMeetingListener l) {
        // Dismisses meeting meetingNumber. appId, meetingNumber and the type must all be present,
        // otherwise it logs and returns with no callback. A type other than voice or video sends
        // nothing.
        if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(meetingNumber) || multMeetingType == null) {
            ECLog4Util.e(TAG, "appId ,multMeetingType,meetingNumber  can not be null");
            return;
        }

        if (multMeetingType == ECMultMeetingType.ECMeetingVoice) {
            deleteMultMeetingByVoice(appId, meetingNumber, l);
        } else if (multMeetingType == ECMultMeetingType.ECMeetingVideo) {
            deleteMultMeetingByVideo(appId, meetingNumber, l);
        }
    }

    /**
     * Video dismissal goes through video/dismiss with appId and roomId under VideoConf. Each
     * outcome is reported to onDismissMeeting together with meetingNumber.
     */
    private void deleteMultMeetingByVideo(String appId, final String meetingNumber, final OnDeleteMeetingListener l) {
        StringBuilder requestUrl = Constants.buildSubAccountAuthUrl("video/dismiss");
        final CCPParameters parameters = getCCPParameters();
        parameters.setParamTagKey("VideoConf");
        parameters.add("appId", appId);
        parameters.add("roomId", meetingNumber);
        checkSecurityUrls(requestUrl);

        AsyncECRequestRunner.requestAsyncByHttpPost(requestUrl.toString(), parameters, new InnerRequestListener() {

            @Override
            public void onECRequestException(CCPException exception) {
                // A transport failure reports 170016 with the meeting number that was asked for.
                exception.printStackTrace();
                if (l != null) {
                    postCallback(new Runnable() {
                        @Override
                        public void run() {
                            l.onDismissMeeting(new ECError(String.valueOf(170016), exception.getMessage()), meetingNumber);
                        }
                    });
                }
            }

            @Override
            public void onComplete(String rsp) {
                try {
                    // Voice and video dismissal share type code 980119, so one parser handles both
                    // replies.
                    final Response response = ApiParser.doParser(
                            980119, new ByteArrayInputStream(
                                    rsp.getBytes()));
                    if (response != null) {
                        if (response.isError()) {

                            postCallback(new Runnable() {
                                @Override
                                public void run() {
                                    // Both branches report meetingNumber from the request, not
                                    // from the reply, and differ only in the status carried by
                                    // ECError.
                                    if (l != null) l.onDismissMeeting(getEcError(response), meetingNumber);
                                }
                            });


                        } else {
                            postCallback(new Runnable() {
                                @Override
                                public void run() {
                                    if (l != null) l.onDismissMeeting(getEcError(response), meetingNumber);
                                }
                            });


                        }
                    } else {
                        postDeleteMultMeetingByVideo(l, new CCPXmlParserException(
                                "xml解析失败!"));

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    postDeleteMultMeetingByVideo(l, e);
                }
            }

            protected void postDeleteMultMeetingByVideo(
                    final OnDeleteMeetingListener l,
                    Exception e) {
                if (l != null) {
                    final ECError error = new ECError(
                            String.valueOf(170000), e.getMessage());
                    postCallback(new Runnable() {
                        @Override
                        public void run() {
                            l.onDismissMeeting(error, meetingNumber);

                        }
                    });
                }
            }
        });
    }

    /**
     * Voice dismissal goes through chatroom/dismiss under the ChatRoom tag. The callbacks and type
     * code match the video variant above.
     */
    private void deleteMultMeetingByVoice(String appId, final String meetingNumber, final OnDeleteMeetingListener l) {
        StringBuilder requestUrl = Constants.buildSubAccountAuthUrl("chatroom/dismiss");
        final CCPParameters parameters = getCCPParameters();
        parameters.setParamTagKey("ChatRoom");
        parameters.add("appId", appId);
        parameters.add("roomId", meetingNumber);
        checkSecurityUrls(requestUrl);

        AsyncECRequestRunner.requestAsyncByHttpPost(requestUrl.toString(), parameters, new InnerRequestListener() {

            @Override
            public void onECRequestException(CCPException exception) {
                exception.printStackTrace();
                if (l != null) {
                    postCallback(new Runnable() {
                        @Override
                        public void run() {
                            l.onDismissMeeting(new ECError(String.valueOf(170016), exception.getMessage()), meetingNumber);
                        }
                    });
                }
            }

            @Override
            public void onComplete(String rsp) {
                try {
                    // The same type code 980119 as video dismissal.
                    final Response response = ApiParser.doParser(
                            980119, new ByteArrayInputStream(
                                    rsp.getBytes()));
                    if (response != null) {
                        if (response.isError()) {

                            postCallback(new Runnable() {
                                @Override
                                public void run() {
                                    if (l != null) l.onDismissMeeting(getEcError(response), meetingNumber);
                                }
                            });


                        } else {
                            postCallback(new Runnable() {
                                @Override
                                public void run() {
                                    if (l != null) l.onDismissMeeting(getEcError(response), meetingNumber);
                                }
                            });


                        }
                    } else {
                        postDeleteMultMeetingByVoice(l, new CCPXmlParserException(
                                "xml解析失败!"));

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    postDeleteMultMeetingByVoice(l, e);
                }
            }

            protected void postDeleteMultMeetingByVoice(
                    final OnDeleteMeetingListener l,
                    Exception e) {
                if (l != null) {
                    final ECError error = new ECError(
                            String.valueOf(170000), e.getMessage());
                    postCallback(new Runnable() {
                        @Override
                        public void run() {
                            l.onDismissMeeting(error, meetingNumber);

                        }
                    });
                }
            }
        });
    }


    /**
     * 将指定成员从多方会议中移除
     *
     * @param appId         应用id
     * @param meetingNumber 会议号
     * @param member        成员名称
     * @param l
     */
    protected void removeMemberFromMultMeetingByType(final String appId, ECMultMeetingType multMeetingType, final String meetingNumber, final String member,
                                                     final OnRemoveMemberFromMeetingListener l) {
        // Removes one member from a meeting. All four inputs are needed: an empty appId, member or
        // meetingNumber, or a null type, logs and returns with no callback.
        if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(member) || TextUtils.isEmpty(meetingNumber) || multMeetingType == null) {

            ECLog4Util.e(TAG, "appId ,multMeetingType,meetingNumber and member can not be null");
            return;
        }

        // Video removal names the member in a voip field and voice removal in a mobile field, so
        // member must be the identifier the chosen type expects.
        if (multMeetingType == ECMultMeetingType.ECMeetingVideo) {
            removeMemberFromMultMeetingByVideo(appId, meetingNumber, member, l);
        } else if (multMeetingType == ECMultMeetingType.ECMeetingVoice) {
            removeMemberFromMultMeetingByVoice(appId, meetingNumber, member, l);
        }

    }

    private void removeMemberFromMultMeetingByVoice(String appId, String meetingNumber, final String member, final OnRemoveMemberFromMeetingListener l) {
        StringBuilder requestUrl = Constants.buildSubAccountAuthUrl("chatroom/remove");
        final CCPParameters parameters = getCCPParameters();
        parameters.setParamTagKey("ChatRoom");
        parameters.add("appId", appId);
        parameters.add("roomId", meetingNumber);
        // For voice the member is sent as mobile under the ChatRoom tag. Each callback echoes
        // member rather than meetingNumber.
        parameters.add("mobile", member);
        checkSecurityUrls(requestUrl);

        AsyncECRequestRunner.requestAsyncByHttpPost(requestUrl.toString(), parameters, new InnerRequestListener() {

            @Override
            public void onECRequestException(CCPException exception) {
                // A transport failure reports 170016 with the member it tried to remove.
                exception.printStackTrace();
                if (l != null) {
                    postCallback(new Runnable() {
                        @Override
                        public void run() {
                            l.onRemoveMemberFromMeeting(new ECError(String.valueOf(170016), exception.getMessage()), member);
                        }
                    });
                }
            }

            @Override
            public void onComplete(String rsp) {
                try {
                    // Type code 980120 is shared with the video removal below.
                    final Response response = ApiParser.doParser(
                            980120, new ByteArrayInputStream(
                                    rsp.getBytes()));
                    if (response != null) {
                        if (response.isError()) {

                            postCallback(new Runnable() {
                                @Override
                                public void run() {
                                        if (l != null) l.onRemoveMemberFromMeeting(getEcError(response), member);
                                    }
                            });

                        } else {
                            postCallback(new Runnable() {
                                @Override
                                public void run() {
                                    if (l != null) l.onRemoveMemberFromMeeting(getEcError(response), member);
                                }
                            });

                        }
                    } else {
                        postRemoveMemberFromMultMeetingByVoice(l, new CCPXmlParserException(
                                "xml解析失败!"));

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    postRemoveMemberFromMultMeetingByVoice(l, e);
                }
            }

            protected void postRemoveMemberFromMultMeetingByVoice(
                    final OnRemoveMemberFromMeetingListener l,
                    Exception e) {
                if (l != null) {
                    final ECError error = new ECError(
                            String.valueOf(170000), e.getMessage());
                    postCallback(new Runnable() {
                        @Override
                        public void run() {
                            l.onRemoveMemberFromMeeting(error, member
                            );
                        }
                    });
                }
            }
        });
    }

    private void removeMemberFromMultMeetingByVideo(String appId, String meetingNumber, final String member, final OnRemoveMemberFromMeetingListener l) {
        StringBuilder requestUrl = Constants.buildSubAccountAuthUrl("video/remove");
        final CCPParameters parameters = getCCPParameters();
        parameters.setParamTagKey("VideoConf");
        parameters.add("appId", appId);
        parameters.add("roomId", meetingNumber);
        // For video the same member string goes out as voip under VideoConf.
        parameters.add("voip", member);
        checkSecurityUrls(requestUrl);

        AsyncECRequestRunner.requestAsyncByHttpPost(requestUrl.toString(), parameters, new InnerRequestListener() {

            @Override
            public void onECRequestException(CCPException exception) {
                // A transport failure reports 170016 with the member.
                exception.printStackTrace();
                if (l != null) {
                    postCallback(new Runnable() {
                        @Override
                        public void run() {
                            l.onRemoveMemberFromMeeting(new ECError(String.valueOf(170016), exception.getMessage()), member);
                        }
                    });


                }
            }

            @Override
            public void onComplete(String rsp) {
                try {
                    final Response response = ApiParser.doParser(
                            980120, new ByteArrayInputStream(
                                    rsp.getBytes()));
                    if (response != null) {
                        if (response.isError()) {
                            postCallback(new Runnable() {
                                @Override
                                public void run() {
                                    if (l != null) l.onRemoveMemberFromMeeting(getEcError(response), member);
                                }
                            });
                        } else {
                            postCallback(new Runnable() {
                                @Override
                                public void run() {
                                        if (l != null) l.onRemoveMemberFromMeeting(getEcError(response), member);
                                }
                            });

                        }
                    } else {
                        postRemoveMemberFromMultMeetingByVideo(l, new CCPXmlParserException(
                                "xml解析失败!"));

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    postRemoveMemberFromMultMeetingByVideo(l, e);
                }
            }

            protected void postRemoveMemberFromMultMeetingByVideo(
                    final OnRemoveMemberFromMeetingListener l,
                    Exception e) {
                if (l != null) {
                    final ECError error = new ECError(
                            String.valueOf(170000), e.getMessage());
                    postCallback(new Runnable() {
                        @Override
                        public void run() {
                            l.onRemoveMemberFromMeeting(error, member
                            );


                        }
                    });
                }
            }
        });
    }

    /**
     * 创建多方会议
     *
     * @param params   创建多方会议参数
     * @param multMeetingType
     * @param l
     */
    protected void createMultMeetingByType(ECCreateMeetingParams params, ECMultMeetingType multMeetingType, final OnCreateOrJoinMeetingListener l) {
        // Creates a voice or video meeting from params. A null params or type logs and returns
        // with no callback. Any type other than voice or video is ignored.
        if (params == null || multMeetingType == null) {
            ECLog4Util.e(TAG, "params and multMeetingType can not be null");
            return;
        }

        if (multMeetingType == ECMultMeetingType.ECMeetingVoice) {
            createMultMeetingByVoice(params, l);
        } else if (multMeetingType == ECMultMeetingType.ECMeetingVideo) {
            createMultMeetingByVideo(params, l);
        }

    }

    private void createMultMeetingByVideo(final ECCreateMeetingParams params, final OnCreateOrJoinMeetingListener l) {

        // The options object collects the flags used for the request fields below. inMultiVideo is
        // forced to true. inPresenter is never assigned here, so it keeps whatever value
        // ConferenceOptions starts with.
        final ConferenceOptions confOptions = new ConferenceOptions();
        confOptions.inAutoClose = params.isAutoClose();
        confOptions.inVoiceMod = params.getVoiceMod();
        confOptions.inMultiVideo = true;
        confOptions.inAutoDelete = params.isAutoDelete();

        StringBuilder requestUrl = Constants.buildSubAccountAuthUrl("video/create");
        final CCPParameters parameters = getCCPParameters();
        parameters.setParamTagKey("VideoConf");
        parameters.add("appId", params.getAppId());
        parameters.add("square", params.getSquare());
        parameters.add("roomName", params.getMeetingName());
        // pwd and keywords are optional and left out when empty. The password is sent exactly as
        // params holds it.
        if (!TextUtils.isEmpty(params.getMeetingPwd())) {
            parameters.add("pwd", params.getMeetingPwd());
        }
        if (!TextUtils.isEmpty(params.getKeywords())) {
            parameters.add("keywords", params.getKeywords());
        }
        // isAutoClose is sent inverted while autoDelete is sent directly. autoClose true with
        // autoDelete false gives isAutoClose=0 and autoDelete=0; autoClose false with autoDelete
        // true gives 1 and 1.
        parameters.add("isAutoClose", confOptions.inAutoClose ? 0 : 1);
        parameters.add("autoDelete", confOptions.inAutoDelete ? 1 : 0);
        parameters.add("voiceMod", confOptions.inVoiceMod);
        // Because inMultiVideo was set to true above, isMultiVideo is 1 for each meeting created
        // here.
        parameters.add("isMultiVideo", confOptions.inMultiVideo ? 1 : 0);
        parameters.add("isPresenter", confOptions.inPresenter ? 1 : 0);

        checkSecurityUrls(requestUrl);

        AsyncECRequestRunner.requestAsyncByHttpPost(requestUrl.toString(), parameters, new InnerRequestListener() {

            @Override
            public void onECRequestException(CCPException exception) {
                // A transport failure reports 170016 with a null meeting number, and no join is
                // attempted.
                exception.printStackTrace();
                if (l != null) {
                    postCallback(new Runnable() {
                        @Override
                        public void run() {
                            l.onCreateOrJoinMeeting(new ECError(String.valueOf(170016), exception.getMessage()), null);
                        }
                    });


                }
            }

            @Override
            public void onComplete(String rsp) {
                try {
                    // Type code 980124 selects the video create-reply parser.
                    final Response response = ApiParser.doParser(
                            980124, new ByteArrayInputStream(
                                    rsp.getBytes()));
                    if (response != null) {
                        if (response.isError()) {

                            postCallback(new Runnable() {
                                @Override
                                public void run() {
                                        // An error reply never triggers auto-join. Only the status
                                        // and a null number are reported.
                                        if (l != null) l.onCreateOrJoinMeeting(getEcError(response), null);
                                    }
                            });

                        } else {
                            postCallback(new Runnable() {
                                @Override
                                public void run() {
                                    // The cast runs inside the posted Runnable, outside
                                    // onComplete's catch. A null meeting number is still passed on
                                    // to ConferenceUtils.getConferenceNo.
                                    ECVideoMeetingMsg videoMeetingMsg = (ECVideoMeetingMsg) response;
                                    String meetingNo = null;
                                    if (videoMeetingMsg != null) {
                                        meetingNo = videoMeetingMsg.getVideoMeetingNo();
                                    }
                                    // The create callback is made before any auto-join starts, so
                                    // the listener first sees the creation status and the number
                                    // converted by getConferenceNo.
                                    if (l != null) l.onCreateOrJoinMeeting(getEcError(response), ConferenceUtils.getConferenceNo(meetingNo));

                                    // Auto-join happens only after a success reply and whether or
                                    // not l is null. processConferenceNo receives the raw
                                    // meetingNo, while setConfNum and joinMeetingByVideo receive
                                    // the getConferenceNo form, and the same listener l is passed
                                    // to the join.
                                    boolean isAutoJoin = params.isAutoJoin();
                                    String processNo = ConferenceUtils.getConferenceNo(meetingNo);
                                    if (isAutoJoin) {
                                        // The conference number is set on the native handler
                                        // before processConferenceNo and joinMeetingByVideo run.
                                        // Both native steps work on that stored number, so this
                                        // order has to stay.
                                        MeetingManagerImplFactory.getNativeCallBackHandler().setConfNum(processNo);
                                        ConferenceUtils.processConferenceNo(ECDevice.RunningType.RunningType_VideoConference, meetingNo);
                                        MeetingManagerImplFactory.getNativeCallBackHandler().joinMeetingByVideo(processNo, true, l);
                                    }
                                }
                            });

                        }
                    } else {
                        postCreateMultMeetingByVideo(l, new CCPXmlParserException(
                                "xml解析失败!"));

                    }
                } catch (Exception e) {
                    // Exceptions from parsing and posting end here. Exceptions from the auto-join
                    // steps run later inside the Runnable and do not reach this catch.
                    e.printStackTrace();
                    postCreateMultMeetingByVideo(l, e);
                }
            }

            protected void postCreateMultMeetingByVideo(
                    final OnCreateOrJoinMeetingListener l,
                    Exception e) {
                if (l != null) {
                    final ECError error = new ECError(
                            String.valueOf(170000), e.getMessage());
                    postCallback(new Runnable() {
                        @Override
                        public void run() {
                            l.onCreateOrJoinMeeting(error, null
                            );
                        }
                    });
                }
            }
        });
    }


    /**
     * Voice creation goes through chatroom/create under ChatRoom. It sends the same optional pwd
     * and keywords and the same inverted isAutoClose and direct autoDelete as video, but no
     * isMultiVideo or isPresenter fields.
     */
    private void createMultMeetingByVoice(final ECCreateMeetingParams params, final OnCreateOrJoinMeetingListener l) {
        StringBuilder requestUrl = Constants.buildSubAccountAuthUrl("chatroom/create");
        final CCPParameters parameters = getCCPParameters();
        parameters.setParamTagKey("ChatRoom");
        parameters.add("appId", params.getAppId());
        parameters.add("square", params.getSquare());
        parameters.add("roomName", params.getMeetingName());
        if (!TextUtils.isEmpty(params.getMeetingPwd())) {
            parameters.add("pwd", params.getMeetingPwd());
        }
        if (!TextUtils.isEmpty(params.getKeywords())) {
            parameters.add("keywords", params.getKeywords());
        }
        parameters.add("isAutoClose", params.isAutoClose() ? 0 : 1);
        parameters.add("autoDelete", params.isAutoDelete() ? 1 : 0);
        parameters.add("voiceMod", params.getVoiceMod());
        checkSecurityUrls(requestUrl);

        AsyncECRequestRunner.requestAsyncByHttpPost(requestUrl.toString(), parameters, new InnerRequestListener() {

            @Override
            public void onECRequestException(CCPException exception) {
                // A transport failure reports 170016 with a null number, and no join is attempted.
                exception.printStackTrace();
                if (l != null) {
                    postCallback(new Runnable() {
                        @Override
                        public void run() {
                            l.onCreateOrJoinMeeting(new ECError(String.valueOf(170016), exception.getMessage()), null);
                        }
                    });

                }
            }

            @Override
            public void onComplete(String rsp) {
                try {
                    // Type code 980112 selects the voice create-reply parser.
                    final Response response = ApiParser.doParser(
                            980112, new ByteArrayInputStream(
                                    rsp.getBytes()));
                    if (response != null) {
                        if (response.isError()) {

                            postCallback(new Runnable() {
                                @Override
                                public void run() {
                                        // An error reply reports a null number and skips
                                        // auto-join.
                                        if (l != null) l.onCreateOrJoinMeeting(getEcError(response), null);
                                    }
                            });

                        } else {
                            postCallback(new Runnable() {
                                @Override
                                public void run() {
                                    // chatRoomMsg supplies the raw voice meeting number. As for
                                    // video, getConferenceNo converts it before the listener sees
                                    // it.
                                    ECVoiceMeetingMsg chatRoomMsg = (ECVoiceMeetingMsg) response;
                                    String meetingNo = null;
                                    if (chatRoomMsg != null) {
                                        meetingNo = chatRoomMsg.getVoiceMeetingNo();
                                    }
                                    if (l != null) l.onCreateOrJoinMeeting(getEcError(response), ConferenceUtils.getConferenceNo(meetingNo));

                                    boolean isAutoJoin = params.isAutoJoin();
                                    if (isAutoJoin) {
                                        String meetingNoString = ConferenceUtils.getConferenceNo(meetingNo);
                                        // As with video, the number is stored on the native
                                        // handler first. processConferenceNo is then run with the
                                        // chat-room running type, not the video one.
                                        MeetingManagerImplFactory.getNativeCallBackHandler().setConfNum(meetingNoString);
                                        ConferenceUtils.processConferenceNo(ECDevice.RunningType.RunningType_ChatRoom, meetingNo);
                                        // The join password stays null unless params holds a
                                        // non-empty password.
                                        String pwd = null;
                                        if (!TextUtils.isEmpty(params.getMeetingPwd())) {
                                            // The stored password is passed through
                                            // Cryptos.toDecodeAES with a fixed key before joining,
                                            // while the create request above sent it without this
                                            // step. A decoding exception here is thrown inside the
                                            // posted Runnable.
                                            pwd = Cryptos.toDecodeAES("YOUR_MEETING_PWD_KEY", params.getMeetingPwd());
                                        }
                                        // joinMeetingByVoice gets the converted number, the
                                        // decoded password or null, and the same listener l.
                                        MeetingManagerImplFactory.getNativeCallBackHandler().joinMeetingByVoice(meetingNoString, pwd, true, l);
                                    }
                                }
                            });

                        }
                    } else {
                        postCreateMultMeetingByVoice(l, new CCPXmlParserException(
                                "xml解析失败!"));

                    }
                } catch (Exception e) {
                    // Exceptions from parsing end up as 170000 with a null number. Failures during
                    // auto-join happen later, inside the Runnable.
                    e.printStackTrace();
                    postCreateMultMeetingByVoice(l, e);
                }
            }

            protected void postCreateMultMeetingByVoice(
                    final OnCreateOrJoinMeetingListener l,
                    Exception e) {
                if (l != null) {
                    final ECError error = new ECError(
                            String.valueOf(170000), e.getMessage());
                    postCallback(new Runnable() {
                        @Override
                        public void run() {
                            l.onCreateOrJoinMeeting(error, null);
                        }
                    });
                }
            }
        });
    }

    /**
     * 接/禁言
     *
     * @param appId     应用id
     * @param meetingNo 会议号
     * @param member    用户
     * @param opt       选项
     * @param l
     */
    protected void doSetMemberEnableSpeakInVoiceMeeting(String appId, String meetingNo, final String member, int opt, final OnSetMemberEnableSpeakListener l) {

        // Sets whether member may speak in voice meeting meetingNo by sending opt as given. No
        // argument checks happen before the request is built.
        StringBuilder requestUrl = Constants.buildSubAccountAuthUrl("chatroom/allowSpeak");
        final CCPParameters parameters = getCCPParameters();
        parameters.setParamTagKey("ChatRoom");
        parameters.add("appId", appId);
        parameters.add("roomId", meetingNo);
        // The member goes out as number here, not mobile as in voice member removal.
        parameters.add("number", member);
        parameters.add("opt", opt);
        checkSecurityUrls(requestUrl);

        AsyncECRequestRunner.requestAsyncByHttpPost(requestUrl.toString(), parameters, new InnerRequestListener() {

            @Override
            public void onECRequestException(CCPException exception) {
                // A transport failure reports 170016 with the member echoed back.
                exception.printStackTrace();
                if (l != null) {
                    postCallback(new Runnable() {

                        @Override
                        public void run() {
                            l.OnSetMemberEnableSpeakResult(new ECError(String.valueOf(170016), exception.getMessage()), member);
                        }
                    });
                }
            }

            @Override
            public void onComplete(String rsp) {
                try {
                    // Type code 980130 selects the parser. The listener gets the status plus
                    // member echoed back.
                    final Response response = ApiParser.doParser(
                            980130, new ByteArrayInputStream(
                                    rsp.getBytes()));
                    if (response != null) {
                        if (response.isError()) {
                            postCallback(new Runnable() {

                                @Override
                                public void run() {
                                    if (l != null) l.OnSetMemberEnableSpeakResult(getEcError(response), member);
                                }
                            });


                        } else {
                            // The success branch posts the same call as the error branch. The
                            // status inside ECError tells them apart.
                            postCallback(new Runnable() {

                                @Override
                                public void run() {
                                        if (l != null) l.OnSetMemberEnableSpeakResult(getEcError(response), member);
                                }
                            });

                        }
                    } else {
                        postDoSetMemberEnableSpeakInVoiceMeeting(l, new CCPXmlParserException(
                                "xml解析失败!"));

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    postDoSetMemberEnableSpeakInVoiceMeeting(l, e);
                }
            }

            // Same failure path as the other helpers: 170000 with the exception message, and
            // nothing posted when l is null.
            protected void postDoSetMemberEnableSpeakInVoiceMeeting(
                    final OnSetMemberEnableSpeakListener l,
                    Exception e) {
                if (l != null) {
                    final ECError error = new ECError(
                            String.valueOf(170000), e.getMessage());
                    postCallback(new Runnable() {
                        @Override
                        public void run() {
                            l.OnSetMemberEnableSpeakResult(error, member
                            );
                        }

                    });
                }
            }
        });

    }
}
