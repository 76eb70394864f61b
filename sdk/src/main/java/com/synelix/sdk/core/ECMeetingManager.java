package com.synelix.sdk.core;

import android.text.TextUtils;
import android.view.View;

import com.CCP.phone.NativeInterface;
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
import com.synelix.sdk.debug.ECLog4Util;

/**
 * 会议管理类.<p>
 * 其中的方法封装了对会议创建、查询、加入等方法，执行结果通过传入的回调通知获取。
 *
 */
public class ECMeetingManager {
    /**
     * Public meeting API that sends each call to the matching implementation: voice, native
     * handler, video or general manager.
     */
    private static final String TAG = "ECMeetingManager";
    protected static ECMeetingManager sInstance = null;
    
    /**
     * Lazily created with a locked second check so only one instance is built.
     */
    protected static ECMeetingManager getInstance() {
        if (sInstance == null) {
            synchronized (ECMeetingManager.class) {
                if (sInstance == null) {
                    sInstance = new ECMeetingManager();
                }
            }
        }
        return sInstance;
    }
    private ECMeetingManager() {
    }
    /**
     * 群发起邀请加入语音会议
     * @param appId                 应用ID
     * @param meetingNumber         会议号码
     * @param members               被邀请加入的人员ID、账号数组
     * @param l                     异步请求执行结果通知
     * @see com.synelix.sdk.core.meeting.voice.listener.OnInviteMembersJoinToVoiceMeetingListener
     */
    public void inviteMembersJoinToVoiceMeeting(String appId, String meetingNumber, String[] members, OnInviteMembersJoinToVoiceMeetingListener l) {
        MeetingManagerImplFactory.getVoiceMeetingManagerImpl().inviteMembersJoinToVoiceMeeting(appId, meetingNumber, members, l);
    }
    /**
     * 群创建群对讲会议
     * @param appId                 应用ID
     * @param members               被邀请加入的人员ID、账号数组
     * @param l                     异步请求执行结果通知
     * @see com.synelix.sdk.core.meeting.interphone.listener.OnCreateInterphoneMeetingListener
     */
    public void createInterphoneMeeting(String appId, String[] members, OnCreateInterphoneMeetingListener l) {
        // Interphone calls go through the native callback handler, not ECGeneralMeetingManager,
        // whose versions of these methods are empty.
        MeetingManagerImplFactory.getNativeCallBackHandler().createInterphoneMeeting(appId, members, l);
    }
    /**
     * 群控制麦序
     * @param meetingNumber         会议号码
     * @param l                     异步请求执行结果通知
     * @see com.synelix.sdk.core.meeting.interphone.listener.OnControlMicInInterphoneListener
     */
    public void controlMicInInterphoneMeeting(String meetingNumber, OnControlMicInInterphoneListener l) {
        MeetingManagerImplFactory.getNativeCallBackHandler().controlMicInInterphoneMeeting(meetingNumber, l);
    }
    /**
     * 群释放麦序
     * @param meetingNumber         会议号码
     * @param l                     异步请求执行结果通知
     * @see com.synelix.sdk.core.meeting.interphone.listener.OnReleaseMicInInterphoneListener
     */
    public void releaseMicInInterphoneMeeting(String meetingNumber, OnReleaseMicInInterphoneListener l) {
        MeetingManagerImplFactory.getNativeCallBackHandler().releaseMicInInterphoneMeeting(meetingNumber, l);
    }
    /**
     * 视频会议发布本人视频帧
     * @param appId                 应用ID
     * @param meetingNumber         视频会议号码
     * @param l                     异步请求执行结果通知
     * @see com.synelix.sdk.core.meeting.video.listener.OnSelfVideoFrameChangedListener
     */
    public void publishSelfVideoFrameInVideoMeeting(String appId, String meetingNumber, OnSelfVideoFrameChangedListener l) {
        // Video frame publishing uses VideoMeetingManagerImpl; the general manager's methods for
        // this are empty.
        VideoMeetingManagerImpl.getInstance().publishSelfVideoFrameInVideoMeeting(appId, meetingNumber, l);
    }
    /**
     * 视频会议取消发布本人视频帧
     * @param appId                 应用ID
     * @param meetingNumber         视频会议号码
     * @param l                     异步请求执行结果通知
     * @see com.synelix.sdk.core.meeting.video.listener.OnSelfVideoFrameChangedListener
     */
    public void cancelPublishSelfVideoFrameInVideoMeeting(String appId, String meetingNumber, OnSelfVideoFrameChangedListener l) {
        VideoMeetingManagerImpl.getInstance().cancelPublishSelfVideoFrameInVideoMeeting(appId, meetingNumber, l);
    }
    /**
     * 查询所有会议成员
     * @param meetingNumber         会议号码
     * @param meetingType           会议类型
     * @param l                     异步请求执行结果通知
     * @see com.synelix.sdk.core.meeting.listener.OnQueryMeetingMembersListener
     */
    public void queryMeetingMembersByType(String meetingNumber, ECMeetingType meetingType, OnQueryMeetingMembersListener l) {
        // Query, list, delete and remove go through the general manager, which drops the call
        // without notifying l when the control manager is missing.
        ECGeneralMeetingManager.getInstance().queryMeetingMembersByType(meetingNumber, meetingType, l);
    }
    /**
     * 查询会议列表
     * @param appId                 应用ID
     * @param keywords              过滤参数
     * @param multMeetingType       会议类型
     * @param l                     异步请求执行结果通知
     * @see com.synelix.sdk.core.meeting.listener.OnListAllMeetingsListener
     */
    public void listAllMultMeetingsByType(String appId, String keywords, ECMultMeetingType multMeetingType, OnListAllMeetingsListener l) {
        ECGeneralMeetingManager.getInstance().listAllMultMeetingsByType(appId, keywords, multMeetingType, l);
    }
    /**
     * 退出会议
     * @return
     */
    public boolean exitMeeting() {
        // Uses the native handler because the general manager's exitMeeting always returns false.
        return MeetingManagerImplFactory.getNativeCallBackHandler().exitMeeting();
    }
    /**
     * 删除会议
     * @param appId                 应用ID
     * @param multMeetingType       会议类型
     * @param meetingNumber         会议号码
     * @param l                     异步请求执行结果通知
     * @see com.synelix.sdk.core.meeting.listener.OnDeleteMeetingListener
     */
    public void deleteMultMeetingByType(String appId, ECMultMeetingType multMeetingType, String meetingNumber, OnDeleteMeetingListener l) {
        ECGeneralMeetingManager.getInstance().deleteMultMeetingByType(appId, multMeetingType, meetingNumber, l);
    }
    /**
     * 从会议中移除成员
     * @param appId                 应用ID
     * @param multMeetingType       会议类型
     * @param meetingNumber         会议号码
     * @param member                被移除的成员
     * @param l                     异步请求执行结果通知
     * @see com.synelix.sdk.core.meeting.listener.OnRemoveMemberFromMeetingListener
     */
    public void removeMemberFromMultMeetingByType(String appId, ECMultMeetingType multMeetingType, String meetingNumber, String member, OnRemoveMemberFromMeetingListener l) {
        ECGeneralMeetingManager.getInstance().removeMemberFromMultMeetingByType(appId, multMeetingType, meetingNumber, member, l);
    }
    
    /**
     * 创建群会议
     * @param params                会议参数{@link com.synelix.sdk.core.ECCreateMeetingParams}
     * @param multMeetingType       会议类型
     * @param l                     异步请求执行结果通知
     * @see com.synelix.sdk.core.meeting.listener.OnCreateOrJoinMeetingListener
     */
    public void createMultMeetingByType(ECCreateMeetingParams params, ECMultMeetingType multMeetingType, OnCreateOrJoinMeetingListener l) {
        // Creation uses the native handler even though the general manager also delegates
        // createMultMeetingByType.
        MeetingManagerImplFactory.getNativeCallBackHandler().createMultMeetingByType(params, multMeetingType, l);
    }
    /**
     * 主动加入会议
     * @param meetingNumber         会议号码
     * @param meetingType           会议类型
     * @param meetingPwd            会议密码
     * @param l                     异步请求执行结果通知
     * @see com.synelix.sdk.core.meeting.listener.OnCreateOrJoinMeetingListener
     */
    public void joinMeetingByType(String meetingNumber, ECMeetingType meetingType,String meetingPwd, OnCreateOrJoinMeetingListener l) {
        MeetingManagerImplFactory.getNativeCallBackHandler().joinMeetingByType(meetingNumber, meetingType, meetingPwd, l);
    }
    /**
     * 设置会议成员是否允许讲话
     * @param appId                 应用ID
     * @param meetingNumber         会议号码
     * @param member                被设置的成员
     * @param opt                   操作命令
     * @param l                     异步请求执行结果通知
     * @see com.synelix.sdk.core.meeting.voice.listener.OnSetMemberEnableSpeakListener
     */
    public void setMemberEnableSpeakInVoiceMeeting(String appId, String meetingNumber, String member, int opt, OnSetMemberEnableSpeakListener l) {
        // Goes through the general manager, so it silently does nothing when its control manager
        // is null.
        MeetingManagerImplFactory.getECGeneralMeetingManager().doSetMemberEnableSpeakInVoiceMeeting(appId, meetingNumber, member, opt, l);
    }

    /**
     * 视频会议内请求成员视频
     * @param meetingNumber
     * @param meetingPwd
     * @param voipAccount
     * @param displayView
     * @param ip
     * @param port
     * @param l
     * @return
     */
    public int requestMemberVideoInVideoMeeting(String meetingNumber,String meetingPwd, String voipAccount, View displayView, String ip, int port, OnRequestMemberVideoInVideoMeetingListener l) {
        return MeetingManagerImplFactory.getNativeCallBackHandler().requestMemberVideoInVideoMeeting(meetingNumber, meetingPwd, voipAccount, displayView, ip, port, l);
    }
    /**
     * 取消视频请求
     * @param meetingNumber
     * @param meetingPwd
     * @param voipAccount
     * @param l
     * @return
     */
    public int cancelRequestMemberVideoInVideoMeeting(String meetingNumber, String meetingPwd, String voipAccount, OnCancelRequestMemberVideoInVideoMeetingListener l) {
        return MeetingManagerImplFactory.getNativeCallBackHandler().cancelRequestMemberVideoInVideoMeeting(meetingNumber, meetingPwd, voipAccount, l);
    }
    
    /**
     * 窗口变化重置
     * @param sipNo
     * @param videoWindow
     */
    public void resetVideoConfWindow(String sipNo,View videoWindow) {
        // Empty or null sipNo returns before reaching native code; the native result is only
        // logged.
        if(TextUtils.isEmpty(sipNo)) return;
        int iret = NativeInterface.resetVideoConfWindow(sipNo,videoWindow);
        ECLog4Util.i(TAG,"resetVideoConfWindow "+iret);
    }
}
