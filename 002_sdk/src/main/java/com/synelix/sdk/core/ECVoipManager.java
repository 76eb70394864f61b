/*
 * Implements the VoIP call and call-settings interfaces as one lazily created shared instance,
 * forwarding each request to one of three places: the control manager returned by ECDeviceControl
 * (often through its native callback handler), the static ECControlManager.sInstance, or static
 * NativeInterface methods. Call-control methods take a call id, reach the native layer through the
 * handler and mostly report failure by printing it, returning null or returning -1. Snapshot,
 * traffic-statistics and DTMF methods read ECControlManager.sInstance directly and return null or
 * do nothing when it is absent. Native integer codes are turned back into SDK enums for call media
 * type and audio modes.
 */
package com.synelix.sdk.core;

import android.text.TextUtils;
import android.view.SurfaceView;

import com.CCP.phone.CameraInfo;
import com.CCP.phone.NativeInterface;
import com.CCP.phone.VideoSnapshot;
import com.synelix.sdk.ECDevice;
import com.synelix.sdk.ECVoipCallManager;
import com.synelix.sdk.ECVoipSetManager;
import com.synelix.sdk.Rotate;
import com.synelix.sdk.core.model.CallBackEntity;
import com.synelix.sdk.core.model.NetworkStatistic;
import com.synelix.sdk.core.voip.listener.OnVoipMakeCallBackListener;
import com.synelix.sdk.debug.ECLog4Util;
import com.synelix.sdk.exception.CCPRecordException;
import com.synelix.sdk.platformtools.VoiceUtil;

/**
 * VoIP呼叫管理类
 */
public final class ECVoipManager implements ECVoipCallManager, ECVoipSetManager {

    private static final String TAG = "ECVoipManager";

    // The instance
    private static ECVoipManager sInstance = null;


    /**
     * Gets the ECVoipManager instance.
     *
     * @return the ECVoipManager instance
     */
    protected static ECVoipManager getInstance() {
        // Double-checked creation: the outer test skips the lock once the instance exists, and the
        // inner test stops two threads that both passed the outer test from each building an
        // instance.
        if (sInstance == null) {
            synchronized (ECVoipManager.class) {
                if (sInstance == null) {
                    sInstance = new ECVoipManager();
                }
            }
        }
        // Once created, this same object is returned on every later call.
        return sInstance;
    }

    /**
     * Instantiates a new ECVoipManager manager.
     */
    private ECVoipManager() {
        // The constructor only logs; the instance holds no state of its own, so every method reads
        // shared managers at call time.
        ECLog4Util.i(TAG, "ECControlManager init in " + TAG);
    }


    /**
     * make a voice call or video call with specified called 发起点对点呼叫或视频呼叫
     *
     * @param type    making type. Value is VOICE or VIDEO
     * @param callee  called account 被叫号码
     * @return callid
     */
    @Override
    public String makeCall(ECDevice.CallType type, String callee) {
        try {
            // Any exception, including a missing control manager or handler, is caught here, so a
            // null return means the call was not placed and no call id exists.
            return ECDeviceControl.getInstance().getControlManager().getNativeCallBackHandler().makeCall(type, callee);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public int setMute(boolean mute) {
        try {
            // -1 is returned both when no control manager exists and when it throws; otherwise the
            // control manager's own result code is passed back unchanged.
            if (ECDeviceControl.getInstance().getControlManager() != null) {
                return ECDeviceControl.getInstance().getControlManager().setMute(mute);
            } else {
                return -1;
            }
        } catch (Exception e) {
            ECLog4Util.d(TAG, "[ECVoipManager -  setMute] " + e.getMessage());
            return -1;
        }
    }

    @Override
    public int enableLoudSpeaker(boolean enable) {
        try {
            if (ECDeviceControl.getInstance().getControlManager() != null) {
                // Follows the same rule as setMute: -1 when there is no control manager or it
                // throws, otherwise the control manager's result.
                return ECDeviceControl.getInstance().getControlManager().enableLoudsSpeaker(enable);
            } else {
                return -1;
            }
        } catch (Exception e) {
            ECLog4Util.d(TAG, "[ECVoipManager -  setMute] " + e.getMessage());
            return -1;
        }
    }

    /**
     * Release an exising call 释放已存在的呼叫
     *
     * @param callid the call id
     */
    @Override
    public void releaseCall(String callid) {
        try {
            // A failure is only printed, so the caller gets no sign that the release did not
            // happen.
            ECDeviceControl.getInstance().getControlManager().getNativeCallBackHandler().releaseCall(callid);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean getMuteStatus() {
        // Unlike setMute there is no null check or catch here, so a missing control manager
        // surfaces to the caller as an exception.
        return ECDeviceControl.getInstance().getControlManager().getMuteStatus();
    }

    @Override
    public boolean getLoudSpeakerStatus() {
        return ECDeviceControl.getInstance().getControlManager().getLoudsSpeakerStatus();
    }

    /**
     * Get camera lists in mobile phone. 获取终端可用的摄像头列表
     *
     * @return an array to represent the list of available camera.
     */
    @Override
    public CameraInfo[] getCameraInfos() {
        // Goes straight to the native layer, so it needs no control manager or active call.
        return NativeInterface.getCameraInfo();
    }


    @Override
    public int setShieldMosaic(boolean enable) {
        return NativeInterface.SetShieldMosaic(enable);
    }

    /**
     * Gets current network call handle 获取底层当前Call的句柄值
     *
     * @return the current call
     */
    @Override
    public String getCurrentCall() {
        return NativeInterface.getCurrentCall();
    }


    /**
     * @param codec   the codec
     * @param enabled true or false
     */
    @Override
    public void setCodecEnabled(ECDevice.Codec codec, boolean enabled) {
        // The enum's getValue supplies the integer the native layer expects; a null codec throws
        // before the native call is made.
        NativeInterface.setCodecEnabled(codec.getValue(), enabled);
    }

    /**
     * set audio configuration 设置音频开关
     *
     * @param audioType   audio type {AudioType}
     * @param enabled     mode value true/false
     * @param mode        audio mode
     */
    @Override
    public int setAudioConfigEnabled(ECDevice.AudioType audioType,
                                     boolean enabled, ECDevice.AudioMode mode) {
        // Both enums are converted to their integer values; the native result code is returned
        // unchanged.
        return NativeInterface.setAudioConfig(audioType.getValue(),
                enabled, mode.getValue());
    }

    /**
     * get audio configuration
     *
     * @param audioType audio type {AudioType}
     * @return enable or not
     */
    @Override
    public boolean getAudioConfig(ECDevice.AudioType audioType) {
        return NativeInterface.getAudioConfig(audioType.getValue());
    }

    /**
     * get local video snap shot
     *
     * @return VideoSnapshot object
     */
    @Override
    public VideoSnapshot getLocalVideoSnapshot() {
        VideoSnapshot vSnapshot = null;
        do {
            // The do-while(false) block lets each failed check break straight to the return with
            // null. Null is returned when there is no control manager or handler, when the running
            // type is RunningType_None, or when the call was not made as VIDEO.
            if (ECControlManager.sInstance == null
                    || ECControlManager.sInstance.getNativeCallBackHandler() == null
                    || ECControlManager.sInstance.getNativeCallBackHandler().getRunningType() == ECDevice.RunningType.RunningType_None
                    || ECControlManager.sInstance.getNativeCallBackHandler().getMakeCallType() != ECDevice.CallType.VIDEO) {
                break;
            }
            if (ECControlManager.sInstance != null) {
                // The native handle from getCurrentCall picks the call; the result comes back as
                // Object, so its type is checked before the cast.
                Object snapshot = ECControlManager.sInstance.getLocalVideoSnapshot(getCurrentCall());
                if (snapshot == null) {
                    break;
                }
                // Any non-null result that is not a VideoSnapshot leaves vSnapshot null, so
                // callers see the same null as on failure.
                if (snapshot instanceof VideoSnapshot) {
                    vSnapshot = (VideoSnapshot) snapshot;
                }
            }
        } while (false);
        return vSnapshot;
    }

    /**
     * get remote video snapshot
     *
     * @return VideoSnapshot object
     */
    @Override
    public VideoSnapshot getRemoteVideoSnapshot() {

        VideoSnapshot vSnapshot = null;
        do {
            // Same guards as the local snapshot; the negated equality is the same test as the !=
            // used there.
            if (ECControlManager.sInstance == null
                    || ECControlManager.sInstance.getNativeCallBackHandler() == null
                    || ECControlManager.sInstance.getNativeCallBackHandler().getRunningType() == ECDevice.RunningType.RunningType_None
                    || !(ECControlManager.sInstance.getNativeCallBackHandler().getMakeCallType() == ECDevice.CallType.VIDEO)) {
                break;
            }
            if (ECControlManager.sInstance != null) {
                // Differs from the local path only in asking the control manager for the remote
                // side's snapshot.
                Object snapshot = ECControlManager.sInstance.getRemoteVideoSnapshot(getCurrentCall());
                if (snapshot == null) {
                    break;
                }
                if (snapshot instanceof VideoSnapshot) {
                    vSnapshot = (VideoSnapshot) snapshot;
                }
            }
        } while (false);
        return vSnapshot;
    }

    /**
     * get traffic statistic
     *
     * @param callId the call id
     * @return the network statistic, or null if unavailable
     */
    @Override
    public NetworkStatistic getNetworkStatistic(String callId) {
        //非空但不是数字时,取当前通话的CallID;
        if (!TextUtils.isEmpty(callId) && !callId.matches("[0-9]+")) {
            // A non-empty id that is not all digits is replaced by the current native call; for
            // example "abc" becomes getCurrentCall(), while "12" is kept, and a null or empty id
            // is left for the next check to reject.
            callId = getCurrentCall();
        }
        // Null is returned when there is no control manager, or when the id is still empty, which
        // includes a null or empty id passed in.
        if (ECControlManager.sInstance != null && !TextUtils.isEmpty(callId)) {
            String trafficStats = ECControlManager.sInstance.getNetworkStatistic(callId);
            // Logs the raw statistics string before parsing, which helps when parsing yields
            // unexpected numbers.
            ECLog4Util.d(TAG, "callid : " + callId + " , trafficStats: " + trafficStats);
            if (TextUtils.isEmpty(trafficStats)) {
                return null;
            }
            // The raw string is turned into a NetworkStatistic by the shared parser; an empty
            // string never reaches it.
            return VoiceUtil.parseTrafficStats(trafficStats);
        }
        return null;
    }

    /**
     * 回拨接口
     *
     * @param callBackEntity            回拨呼叫数据
     * @param onVoipMakeCallBackListener 呼叫回调监听
     */
    @Override
    public void makeCallBack(CallBackEntity callBackEntity, OnVoipMakeCallBackListener onVoipMakeCallBackListener) {
        // No catch here, so a missing control manager or handler raises an exception to the caller
        // instead of being printed.
        ECDeviceControl.getInstance().getControlManager().getNativeCallBackHandler()
                .doMakeCallBack(callBackEntity, onVoipMakeCallBackListener);
    }

    /**
     * Send Dtmf from a ongoing call
     *
     * @param callid  the callid
     * @param dtmf    the dtmf char
     */
    @Override
    public void sendDTMF(String callid, char dtmf) {
        // Without a control manager the digit is dropped silently with no error returned.
        if (ECControlManager.sInstance != null) {
            ECControlManager.sInstance.sendDTMF(callid, dtmf);
        }
    }

    /**
     * Accepts the incoming call 接受来电
     *
     * @param callid the call id
     */
    @Override
    public void acceptCall(String callid) {
        try {
            // Failures are only printed; the caller is not told the call was not accepted.
            ECDeviceControl.getInstance().getControlManager().getNativeCallBackHandler().acceptCall(callid);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Request switch call media type 请求视频转语音或语音转视频
     *
     * @param callid the call id
     * @param type   the type
     */
    @Override
    public void requestSwitchCallMediaType(String callid, ECDevice.CallType type) {
        try {
            // The requested media type is sent as its integer value; the answer from the other
            // side comes back through responseSwitchCallMediaType's counterpart flow.
            ECDeviceControl.getInstance().getControlManager().updateCallMedia(callid, type.getValue());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Response switch call media type .
     *
     * @param callid callid 请求的Call ID
     * @param result 对请求的应答
     */
    @Override
    public void responseSwitchCallMediaType(String callid, int result) {
        try {
            // The result code is passed to the control manager unchanged, with no range check
            // here.
            ECDeviceControl.getInstance().getControlManager().answerCallMediaUpdate(callid, result);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reject or busy an incoming/current call 拒绝接听
     *
     * @param callid the call id
     * @param type   the reason
     */
    @Override
    public void rejectCall(String callid, int type) {
        try {
            // The reason type is forwarded as given; exceptions are printed and swallowed.
            ECDeviceControl.getInstance().getControlManager().getNativeCallBackHandler().rejectCall(callid, type);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setVideoView(SurfaceView remoteSurface, SurfaceView localSurface) {
        try {
            // Both surfaces are handed to the handler together; errors are printed and not
            // reported to the caller.
            ECDeviceControl.getInstance().getControlManager().getNativeCallBackHandler().setVideoView(remoteSurface, localSurface);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * @param cameraIndex     摄像头Index信息，可以通过getCameraInfos获得该数据
     * @param capabilityIndex 相机本地的Index信息，可以通过getCameraInfos获得该数据
     * @param rotate          预览方向
     */
    @Override
    public void selectCamera(int cameraIndex, int capabilityIndex, int fps, com.synelix.sdk.Rotate rotate, boolean force) {
        // Logs every argument before the native call, so a null rotate still produces this log
        // line before getValue throws.
        ECLog4Util.i(TAG, "[" + TAG + " - selectCamera] cameraIndex: " + cameraIndex
                + ", capabilityIndex: " + capabilityIndex + ", fps: " + fps + ", rotate: " + rotate + " , force:" + force);
        // 设置前端显示的预览角度
        NativeInterface.selectCamera(cameraIndex,
                capabilityIndex, fps, rotate.getValue(), force);
    }

    @Override
    public ECDevice.CallType getCallType(String callid) {


        // The native media code maps as 0 to VOICE and 1 to VIDEO; any other value, for example
        // -1, returns null, so callers must handle null.
        int value = NativeInterface.getCallMeidaType(callid);
        if (value == 0) {
            return ECDevice.CallType.VOICE;
        } else if (value == 1) {
            return ECDevice.CallType.VIDEO;
        } else {
            return null;
        }

    }


    /**
     * Begin to record the voice call .录制音频呼叫
     *
     * @param callid the callid
     * @param path   the path
     * @throws com.synelix.sdk.exception.CCPRecordException the cCP record exception
     */
    @Override
    public void startVoiceCallRecording(String callid, String path) throws CCPRecordException {
        // Record errors from the handler keep their own type and message; any other exception,
        // such as one from a missing handler, is wrapped so callers only ever see
        // CCPRecordException.
        try {
            ECDeviceControl.getInstance().getControlManager().getNativeCallBackHandler().startVoiceCallRecording(callid, path);
        } catch (CCPRecordException e) {
            throw e;
        } catch (Exception e) {
            e.printStackTrace();
            // The wrapped message starts with a fixed prefix followed by the original exception's
            // message.
            throw new CCPRecordException("Record Voice error ," + e.getMessage());
        }
    }


    /**
     * Stop recording the voice call .停止录制音频呼叫
     *
     * @param callid the callid
     */
    @Override
    public void stopVoiceCallRecording(String callid) {
        try {
            // Unlike starting, stopping never throws; failures are only printed.
            ECDeviceControl.getInstance().getControlManager().getNativeCallBackHandler().stopVoiceCallRecording(callid);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 设置视频编码码率
     */
    @Override
    public void setVideoBitRates(int rate) {
        ECLog4Util.i(TAG, "[ setVideoBitRates] bitrates: " + rate);
        // The rate is passed to the native layer unchanged, with no range check here.
        NativeInterface.setVideoBitRates(rate);
    }


    /**
     * 获取codec是否可用
     *
     * @param codec
     * @return boolean 返回包可用性
     */
    @Override
    public boolean getCodecEnabled(ECDevice.Codec codec) {
        ECLog4Util.i(TAG, "[ getCodecEnabled] type: " + codec);
        // The enum is converted to its integer value before the native lookup.
        return NativeInterface.getCodecEnabled(codec.getValue());
    }


    @Override
    public ECDevice.AudioMode getAudioConfigMode(ECDevice.AudioType audioType) {
        // Fetches the raw native mode code through the private int overload; the enum type below
        // decides how that code is read.
        int result = getAudioConfigMode(audioType.getValue());
        ECDevice.AudioMode audiomode = null;

        // Each audio type has its own code table. Unknown codes fall back differently: for
        // AUDIO_NS a code of 7 gives kNsDefault, while for AUDIO_AGC or AUDIO_EC it gives the
        // Unchanged mode. Any other audio type leaves the result null.
        if (audioType == ECDevice.AudioType.AUDIO_NS) {
            switch (result) {
                case 0:
                    audiomode = ECDevice.AudioMode.kNsUnchanged;
                    break;
                case 1:
                    audiomode = ECDevice.AudioMode.kNsDefault;
                    break;
                case 2:
                    audiomode = ECDevice.AudioMode.kNsConference;
                    break;
                case 3:
                    audiomode = ECDevice.AudioMode.kNsLowSuppression;
                    break;
                case 4:
                    audiomode = ECDevice.AudioMode.kNsModerateSuppression;
                    break;
                case 5:
                    audiomode = ECDevice.AudioMode.kNsHighSuppression;
                    break;
                case 6:
                    audiomode = ECDevice.AudioMode.kNsVeryHighSuppression;
                    break;
                default:
                    audiomode = ECDevice.AudioMode.kNsDefault;
                    break;
            }
        } else if (audioType == ECDevice.AudioType.AUDIO_AGC) {
            switch (result) {
                case 0:
                    audiomode = ECDevice.AudioMode.kAgcUnchanged;
                    break;
                case 1:
                    audiomode = ECDevice.AudioMode.kAgcDefault;
                    break;
                case 2:
                    audiomode = ECDevice.AudioMode.kAgcAdaptiveAnalog;
                    break;
                case 3:
                    audiomode = ECDevice.AudioMode.kAgcAdaptiveDigital;
                    break;
                case 4:
                    audiomode = ECDevice.AudioMode.kAgcFixedDigital;
                    break;
                default:
                    audiomode = ECDevice.AudioMode.kAgcUnchanged;
                    break;
            }
        } else if (audioType == ECDevice.AudioType.AUDIO_EC) {

            switch (result) {
                case 0:
                    audiomode = ECDevice.AudioMode.kEcUnchanged;
                    break;
                case 1:
                    audiomode = ECDevice.AudioMode.kEcDefault;
                    break;
                case 2:
                    audiomode = ECDevice.AudioMode.kEcConference;
                    break;
                case 3:
                    audiomode = ECDevice.AudioMode.kEcAec;
                    break;
                case 4:
                    audiomode = ECDevice.AudioMode.kEcAecm;
                    break;
                default:
                    audiomode = ECDevice.AudioMode.kEcUnchanged;
                    break;
            }

        }

        // Returns null only when audioType matched none of the three handled types.
        return audiomode;
    }


    /**
     * Overloads the public method by parameter type: this one takes the raw integer and returns
     * the native code without mapping it.
     */
    private int getAudioConfigMode(int value) {
        ECLog4Util.i(TAG, "[ getAudioConfigMode] type: " + value);
        return NativeInterface.getAudioConfigMode(value);
    }


    @Override
    public int startRtpDump(String callid, final int type, final String fileName, final int direction) {
        // Delegates to the private implementation, which logs and returns the native result code
        // unchanged.
        return startRtpDumpImpl(callid, type, fileName, direction);
    }


    @Override
    public int stopRtpDump(String callid, final int type, final int direction) {
        // Delegates to the private implementation; the native result code is returned as is.
        return stopRtpDumpImpl(callid, type, direction);
    }

    // 开始RTP转储
    private int startRtpDumpImpl(String callid, int nType, String path,
                                 int direction) {
        ECLog4Util.i(TAG, "[ startRtpDump] callid: " + callid + ", mediaType:" + nType + ", fileName:" + path + ", direction:" + direction);
        // The file name is passed to the native layer as the dump path.
        return NativeInterface.startRtpDump(callid, nType, path, direction);
    }

    // 停止RTP转储
    private int stopRtpDumpImpl(String callid, int nType, int direction) {
        ECLog4Util.i(TAG, "[ stopRtpDump] callid: " + callid + ", mediaType:" + nType + ", direction:" + direction);
        // Stopping needs no path, only the call, media type and direction used when starting.
        return NativeInterface.stopRtpDump(callid, nType, direction);
    }
}
