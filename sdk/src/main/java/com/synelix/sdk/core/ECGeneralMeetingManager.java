/*
 * Forwards member queries, meeting listing, deletion, member removal, meeting creation and speak
 * permission to the ECMeetingControlManager it captured from ECDeviceControl when the singleton
 * was first built. The remaining interface methods have empty bodies: the void ones never invoke
 * their listener, exitMeeting returns false, and the two video request methods return 0. The
 * control manager is read only once, so if the singleton was first built before the service
 * connected, or after a shutdown, the field stays null and each forwarding method does nothing. In
 * that case the caller's listener is never called, because every forwarding method first checks
 * the field for null.
 */
package com.synelix.sdk.core;

import android.view.View;

import com.synelix.sdk.ECMultMeetingType;
import com.synelix.sdk.core.meeting.interphone.listener.OnControlMicInInterphoneListener;
import com.synelix.sdk.core.meeting.interphone.listener.OnCreateInterphoneMeetingListener;
import com.synelix.sdk.core.meeting.interphone.listener.OnReleaseMicInInterphoneListener;
import com.synelix.sdk.core.meeting.listener.OnCreateOrJoinMeetingListener;
import com.synelix.sdk.core.meeting.listener.OnDeleteMeetingListener;
import com.synelix.sdk.core.meeting.listener.OnListAllMeetingsListener;
import com.synelix.sdk.core.meeting.listener.OnQueryMeetingMembersListener;
import com.synelix.sdk.core.meeting.listener.OnRemoveMemberFromMeetingListener;
import com.synelix.sdk.core.meeting.video.listener.OnCancelRequestMemberVideoInVideoMeetingListener;
import com.synelix.sdk.core.meeting.video.listener.OnRequestMemberVideoInVideoMeetingListener;
import com.synelix.sdk.core.meeting.video.listener.OnSelfVideoFrameChangedListener;
import com.synelix.sdk.core.meeting.voice.listener.OnInviteMembersJoinToVoiceMeetingListener;
import com.synelix.sdk.core.meeting.voice.listener.OnSetMemberEnableSpeakListener;

public class ECGeneralMeetingManager implements IMeetingManager {
    
    /**
     * Volatile so the double-checked locking in getInstance publishes a fully built instance.
     */
    protected static volatile ECGeneralMeetingManager sInstance = null;
    /**
     * Evaluated once, when getInstance first constructs the singleton. After a shutdown,
     * ECDeviceControl.getInstance() returns a fresh controller whose managers are all null, and
     * later reconnects never update this field.
     */
    protected ECMeetingControlManager meetingControlManager = ECDeviceControl.getInstance().getECMeetingControlManager();
    
    /**
     * Protected and static, so callers in this package share one instance for the life of the
     * process.
     */
    protected static ECGeneralMeetingManager getInstance() {
        if (sInstance == null) {
            synchronized (ECGeneralMeetingManager.class) {
                if (sInstance == null) {
                    sInstance = new ECGeneralMeetingManager();
                }
            }
        }
        return sInstance;
    }

    @Override
    public void createInterphoneMeeting(String appId, String[] members, OnCreateInterphoneMeetingListener l) {
    }

    @Override
    public void controlMicInInterphoneMeeting(String meetingNumber, OnControlMicInInterphoneListener l) {
    }

    @Override
    public void releaseMicInInterphoneMeeting(String meetingNumber, OnReleaseMicInInterphoneListener l) {
    }
    
    @Override
    public void publishSelfVideoFrameInVideoMeeting(String appId, String meetingNumber, OnSelfVideoFrameChangedListener l) {}
    
    @Override
    public void cancelPublishSelfVideoFrameInVideoMeeting(String appId, String meetingNumber, OnSelfVideoFrameChangedListener l) {}
    
    @Override
    public void queryMeetingMembersByType(String meetingNo, ECMeetingType meetingType, OnQueryMeetingMembersListener l) {
        // When no control manager was captured the call is dropped, and the listener l is never
        // called.
        if (meetingControlManager != null) {
            meetingControlManager.queryMeetingMembersByType(meetingNo, meetingType, l);
        }
    }

    @Override
    public void listAllMultMeetingsByType(String appId, String keywords, ECMultMeetingType multMeetingType, OnListAllMeetingsListener l) {
        if (meetingControlManager != null) {
            meetingControlManager.listAllMultMeetingsByType(appId, keywords, multMeetingType, l);
        }
    }

    /**
     * Returns false without touching the control manager or any session state.
     */
    @Override
    public boolean exitMeeting() {
        return false;
    }
    
    @Override
    public void deleteMultMeetingByType(String appId, ECMultMeetingType multMeetingType, String meetingNumber, OnDeleteMeetingListener l) {
        if (meetingControlManager != null) {
            meetingControlManager.deleteMultMeetingByType(appId, multMeetingType, meetingNumber, l);
        }
    }
    
    @Override
    public void removeMemberFromMultMeetingByType(String appId, ECMultMeetingType multMeetingType, String meetingNumber, String member, OnRemoveMemberFromMeetingListener l) {
        if (meetingControlManager != null) {
            meetingControlManager.removeMemberFromMultMeetingByType(appId, multMeetingType, meetingNumber, member, l);
        }
    }
    
    @Override
    public void createMultMeetingByType(ECCreateMeetingParams params, ECMultMeetingType multMeetingType, OnCreateOrJoinMeetingListener l) {
        if (meetingControlManager != null) {
            meetingControlManager.createMultMeetingByType(params, multMeetingType, l);
        }
    }
    
    /**
     * The body is empty, so a join through this class never reaches the control manager and never
     * calls l.
     */
    @Override
    public void joinMeetingByType(String meetingNumber, ECMeetingType meetingType,String meetingPwd, OnCreateOrJoinMeetingListener l) {
    }
    
    @Override
    public void inviteMembersJoinToVoiceMeeting(String appId, String meetingNumber, String[] members, OnInviteMembersJoinToVoiceMeetingListener l) {
    }

    /**
     * opt is passed through unchanged, with no range check here.
     */
    @Override
    public void doSetMemberEnableSpeakInVoiceMeeting(String appId, String meetingNo, String member, int opt, OnSetMemberEnableSpeakListener l) {
        if (meetingControlManager != null) {
            meetingControlManager.doSetMemberEnableSpeakInVoiceMeeting(appId, meetingNo, member, opt, l);
        }
    }
    
    /**
     * Returns 0 at once; the view, address, port and listener are all ignored.
     */
    @Override
    public int requestMemberVideoInVideoMeeting(String meetingNumber, String meetingPwd, String voipAccount, View displayView, String ip, int port, OnRequestMemberVideoInVideoMeetingListener l) {
        return 0;
    }
    
    @Override
    public int cancelRequestMemberVideoInVideoMeeting(String meetingNumber, String meetingPwd, String voipAccount, OnCancelRequestMemberVideoInVideoMeetingListener l) {
        return 0;
    }
}
