/*
 * Implements the voice/video call and call-settings interfaces as one lazily created singleton
 * that holds no call state of its own. Call actions such as make, accept, reject, release,
 * recording, media switching and data listeners go through ECDeviceControl to the control
 * manager's native callback handler. Camera, codec, bitrate, audio-processing, RTP dump and SRTP
 * settings go straight to static NativeInterface methods, and enums are turned into ints with
 * getValue on the way in. Most forwarding methods catch and print exceptions, so failure shows up
 * as null, -1 or nothing at all. getAudioConfigMode and getCallType turn the native ints back into
 * enums.
 */
package com.synelix.sdk.core;

import android.text.TextUtils;
import android.view.SurfaceView;

import com.CCP.phone.CameraInfo;
import com.CCP.phone.NativeInterface;
import com.CCP.phone.VideoSnapshot;
import com.synelix.sdk.ECDevice.AudioMode;
import com.synelix.sdk.ECDevice.AudioType;
import com.synelix.sdk.ECDevice.CallType;
import com.synelix.sdk.ECDevice.Codec;
import com.synelix.sdk.ECDevice.RunningType;
import com.synelix.sdk.ECVoipCallManager;
import com.synelix.sdk.ECVoipSetManager;
import com.synelix.sdk.Rotate;
import com.synelix.sdk.core.model.CallBackEntity;
import com.synelix.sdk.core.model.NetworkStatistic;
import com.synelix.sdk.core.voip.listener.OnProcessOriginalAudioDataListener;
import com.synelix.sdk.core.voip.listener.OnVoipListener;
import com.synelix.sdk.core.voip.listener.OnVoipMakeCallBackListener;
import com.synelix.sdk.debug.ECLog4Util;
import com.synelix.sdk.exception.CCPRecordException;
import com.synelix.sdk.platformtools.VoiceUtil;

/**
 * 
 * 音视频聊天管理类
 */
public final class ECVoipManager implements ECVoipCallManager ,ECVoipSetManager{
	
	/**
	 * Log tag shared by every log line in this class.
	 */
	private final static String TAG = "ECVoipManager";
	/**
	 * Set only by getInstance and never reset, so every caller shares one instance.
	 */
	private static ECVoipManager sInstance = null;
	/**
	 * 获取ECVoipManager单例对象
	 * @return ECVoipManager单例对象
	 */
	protected static ECVoipManager getInstance() {
		// Double-checked creation: the outer test skips the lock once the instance exists, and the
		// inner test under the class lock stops two racing threads from each building one.
		if (null == sInstance) {
			synchronized (ECVoipManager.class) {
				if (sInstance == null){
					sInstance = new ECVoipManager();
				}
			}
		}
		return sInstance;
	}
	
	/**
	 * 构造音视频聊天管理类
	 */
	private ECVoipManager() {
		ECLog4Util.i(TAG, "ECControlManager init in ECVoipManager");
	}
	
	/**
	 * 释放呼叫
	 * @param callid 电话回话ID
	 */
	@Override
	public void releaseCall(String callid) {
		try {
			// The control manager and handler are looked up again on every call, so a null
			// anywhere in the chain raises a NullPointerException that the catch prints and
			// swallows, and the caller sees no failure.
			ECDeviceControl.getInstance().getControlManager().getNativeCallBackHandler().releaseCall(callid);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 *<p><strong>IMPORTANT:</strong><br>
	 * 接听电话
	 * @param callid 电话回话ID
	 * */
	@Override
	public void acceptCall(String callid) {
		try {
			ECDeviceControl.getInstance().getControlManager().getNativeCallBackHandler().acceptCall(callid);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 *<p><strong>IMPORTANT:</strong> <br>
	 *  拒绝接听
	 * @param callid 电话回话ID
	 * @param reason 拒绝原因
	 * */
	@Override
	public void rejectCall(String callid, int reason) {
		try {
			ECDeviceControl.getInstance().getControlManager().getNativeCallBackHandler().rejectCall(callid, reason);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 *<p>
	 * <strong>IMPORTANT:</strong><br>
	 * 设置视频视图
	 * @param remoteSurface 远端视频视图
	 * @param localSurface 本地视频视图
	 * */
	@Override
	public void setVideoView(SurfaceView remoteSurface ,SurfaceView localSurface) {
		try {
			ECDeviceControl.getInstance().getControlManager().getNativeCallBackHandler().setVideoView(remoteSurface, localSurface);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 *<p> <strong>IMPORTANT:</strong><br>
	 *  发起呼叫 <br>
	 * @param type 电话呼叫类型,参考CallType说明
	 * @param calledNumber 对端用户帐号
	 * */
	@Override
	public String makeCall(CallType type, String calledNumber) {
		try {
			// Returns the handler's result, or null after any exception, so callers cannot tell a
			// thrown error from a null result.
			return ECDeviceControl.getInstance().getControlManager().getNativeCallBackHandler().makeCall(type, calledNumber);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	 /** 
	  * <p><strong>IMPORTANT:</strong><br> 
	  * 选择设置相关摄像头 
	  * @param cameraIndex 摄像头索引
	  * @param capabilityIndex 相机支持宽高索引
	  * @param fps 显示帧数
	  * @param rotate 摄像头出来的图片旋转角度
	  * @param force 是否强制设置
	  */ 
	 @Override
	 public void selectCamera(int cameraIndex, int capabilityIndex,int fps, Rotate rotate, boolean force) {
		 ECLog4Util.i(TAG, "[ECVoipManager - selectCamera] cameraIndex: " + cameraIndex + 
				 ", capabilityIndex: " + capabilityIndex 
				 + ", fps: " + fps + ", rotate: " + rotate + " , force:" + force);
		// There is no try/catch here, so a null rotate makes rotate.getValue() throw straight back
		// to the caller.
		NativeInterface.selectCamera(cameraIndex, capabilityIndex, fps, rotate.getValue(), force);
	 }
	 
	
	/**
	 * <p>
	 * <strong>IMPORTANT:</strong><br>
	 * 设置麦克风是否静默
	 * 
	 * @param mute:
	 *            true 静音 false 恢复
	 * */
	@Override
	public int setMute(boolean mute) {
		try {
			// A missing control manager and a thrown exception both give -1, so -1 covers both
			// failures.
			if (ECDeviceControl.getInstance().getControlManager() == null) {
				return -1;
			}
			return ECDeviceControl.getInstance().getControlManager().setMute(mute);
		} catch (Exception e) {
			ECLog4Util.d(TAG, "[ECVoipManager -  setMute] " + e.getMessage());
		}
		return -1;
	}

	/**
	 *<p><strong>IMPORTANT:</strong><br>
	 * 设置是否打开扬声器,免提
	 * @param enable:
	 *            true 打开 false 关闭
	 * */
	@Override
	public int enableLoudSpeaker(boolean enable) {
		try {
			if (ECDeviceControl.getInstance().getControlManager() == null) 
				return -1;
			
			// The return value comes from the control manager unchanged; only the null case and
			// the exception path are mapped to -1.
			return ECDeviceControl.getInstance().getControlManager().enableLoudsSpeaker(enable);
		} catch (Exception e) {
			ECLog4Util.d(TAG, "[ECVoipManager -  setMute] " + e.getMessage());
		}
		return -1;
	}
	
	/**
	 * <p>
	 * <strong>IMPORTANT:</strong><br>
	 * 获取麦克风状态 <br>
	 */
	@Override
	public boolean getMuteStatus() {
		// There is no null check or catch here, unlike setMute, so an exception anywhere in the
		// chain reaches the caller.
		return ECDeviceControl.getInstance().getControlManager().getMuteStatus();
	}

	/**
	 * <p>
	 * <strong>IMPORTANT:</strong><br>
	 * 获取扬声器状态 <br>
	 */
	@Override
	public boolean getLoudSpeakerStatus() {
		return ECDeviceControl.getInstance().getControlManager().getLoudsSpeakerStatus();
	}
	
	/**
	 * <p>
	 * <strong>IMPORTANT:</strong><br>
	 * 获取摄像头信息 <br>
	 */
	@Override
	public CameraInfo[] getCameraInfos() {
		// Returns the array the native layer gives back, with no copy or filtering.
		return NativeInterface.getCameraInfo();
	}	
	
	/**
	 * 发送DTMF
	 * @param callid CallID
	 * @param dtmf 键值
	 */
	@Override
	public void sendDTMF(String callid,char dtmf) {
		// Reads the static ECControlManager.sInstance directly, not through ECDeviceControl, and
		// does nothing at all when it is not set.
		if(ECControlManager.sInstance != null)
			ECControlManager.sInstance.sendDTMF(callid, dtmf);
	}	
	
	
	/**
	 * 设置视频码率
	 * @param rate 视频码率
	 */
	@Override
	public void setVideoBitRates(int rate) {
		ECLog4Util.i(TAG, "[ setVideoBitRates] bitrates: " + rate);
		NativeInterface.setVideoBitRates(rate);
	}
	
	 /**
	  * <p>
	  * <strong>IMPORTANT:</strong><br>
	  * 设置屏蔽马赛克
	  * @param open true 屏蔽  false 不屏蔽
	  * */
	 @Override
	 public int setShieldMosaic(boolean open) {
		 // Passes the native status code back to the caller unchanged.
		 return NativeInterface.SetShieldMosaic(open);
	 }
	 
	 
	 /**
	  * 
	  * @param codec 编码类型
	  * @param enable 是否启用该编码
	  */
	 @Override
	 public void setCodecEnabled(Codec codec ,boolean enable) {
		 // The codec enum is reduced to its int value, so a null codec throws before the native
		 // call.
		 NativeInterface.setCodecEnabled(codec.getValue(), enable);
	}
	 
	 /**
	  * 获取当前编码器是否启动
	  * @param codec 编码类型
	  */
	@Override
	public boolean getCodecEnabled(Codec codec) {
		ECLog4Util.i(TAG, "[ getCodecEnabled] type: " + codec);
		return NativeInterface.getCodecEnabled(codec.getValue());
	}
	 

	/**
	 * 获取当前音视频通话ID
	 * @return 当前会话ID
	 * */
	@Override
	public String getCurrentCall() {
		return NativeInterface.getCurrentCall();
	}
	
	/**
	 * <p> <strong>IMPORTANT:</strong> <br>
	 * 
	 * @param type
	 *            参考 AudioType
	 * @param enable 是否启用
	 * @param mode
	 *            参考 AudioMode
	 * */
	@Override
	public int setAudioConfigEnabled(AudioType type ,boolean enable, AudioMode mode) {
		// Both enums are converted with getValue, so neither type nor mode may be null.
		return NativeInterface.setAudioConfig(type.getValue(), enable, mode.getValue());
	}
	
	/**
	 * 获取Audio配置是否启用
	 * @param type Audio类型
	 */
	@Override
	public boolean getAudioConfig(AudioType type) {
		return NativeInterface.getAudioConfig(type.getValue());
	}

	/**
	 * 获取Audio配置参数
	 * @param type Audio类型
	 */
	@Override
	public AudioMode getAudioConfigMode(AudioType type) {
		// Calls the private int overload, then reads the raw mode differently for each audio type.
		// For AUDIO_NS, 3 becomes kNsLowSuppression and an unknown 9 falls back to kNsDefault. For
		// AGC and EC, unknown values fall back to the Unchanged mode. Any other type returns null.
		int mode = getAudioConfigMode(type.getValue());
		AudioMode audiomode = null;
		if (type == AudioType.AUDIO_NS) {
			switch (mode) {
			case 0:
				audiomode = AudioMode.kNsUnchanged;
				break;
			case 1:
				audiomode = AudioMode.kNsDefault;
				break;
			case 2:
				audiomode = AudioMode.kNsConference;
				break;
			case 3:
				audiomode = AudioMode.kNsLowSuppression;
				break;
			case 4:
				audiomode = AudioMode.kNsModerateSuppression;
				break;
			case 5:
				audiomode = AudioMode.kNsHighSuppression;
				break;
			case 6:
				audiomode = AudioMode.kNsVeryHighSuppression;
				break;
			default:
				audiomode = AudioMode.kNsDefault;
				break;
			}
		} else if (type == AudioType.AUDIO_AGC) {
			switch (mode) {
			case 0:
				audiomode = AudioMode.kAgcUnchanged;
				break;
			case 1:
				audiomode = AudioMode.kAgcDefault;
				break;
			case 2:
				audiomode = AudioMode.kAgcAdaptiveAnalog;
				break;
			case 3:
				audiomode = AudioMode.kAgcAdaptiveDigital;
				break;
			case 4:
				audiomode = AudioMode.kAgcFixedDigital;
				break;
			default:
				audiomode = AudioMode.kAgcUnchanged;
				break;
			}
		} else if (type == AudioType.AUDIO_EC) {
			switch (mode) {
			case 0:
				audiomode = AudioMode.kEcUnchanged;
				break;
			case 1:
				audiomode = AudioMode.kEcDefault;
				break;
			case 2:
				audiomode = AudioMode.kEcConference;
				break;
			case 3:
				audiomode = AudioMode.kEcAec;
				break;
			case 4:
				audiomode = AudioMode.kEcAecm;
				break;
			default:
				audiomode = AudioMode.kEcUnchanged;
				break;
			}
		}
		return audiomode;
	}
	
	/**
	 * Private overload that logs and queries the native layer by the int type value; the public
	 * enum method maps its result.
	 */
	private int getAudioConfigMode(int type) {
		ECLog4Util.i(TAG, "[ getAudioConfigMode] type: " + type);
		return NativeInterface.getAudioConfigMode(type);
	}
	
	/**
	 * 获取存在会话的流量统计
	 * @param callId 当前会话ID
	 * @return 当前会话的流量统计
	 */
	@Override
	public NetworkStatistic getNetworkStatistic(String callId) {
		// non-numeric ids fall back to the current call
		if(!TextUtils.isEmpty(callId) && !callId.matches("[0-9]+")) {
			// For example, "abc" is replaced by the current call id, "12345" is kept, and an empty
			// id stays empty and so returns null below.
			callId = getCurrentCall();
		}
		// Returns null when the control manager is not set, or when no usable id remains, for
		// example when there is no current call.
		if(null == ECControlManager.sInstance || TextUtils.isEmpty(callId)) {
			return null;
		}
		String statistics = ECControlManager.sInstance.getNetworkStatistic(callId);
		if(TextUtils.isEmpty(statistics)) {
			return null;
		}
		// A non-empty statistics string is handed to VoiceUtil for parsing, and the parsed object
		// is returned.
		return VoiceUtil.parseTrafficStats(statistics);
	}
	
	/**
	 * 获取当前通话双路视频中的本地视频画面
	 * @return VideoSnapshot
	 */
	@Override
	public VideoSnapshot getLocalVideoSnapshot() {
		// A snapshot is attempted only when a handler exists, its running type is not None, and
		// the call was made as VIDEO; otherwise null is returned.
		if (ECControlManager.sInstance == null
				|| ECControlManager.sInstance.getNativeCallBackHandler() == null
				|| ECControlManager.sInstance.getNativeCallBackHandler().getRunningType() == RunningType.RunningType_None
				|| ECControlManager.sInstance.getNativeCallBackHandler().getMakeCallType() != CallType.VIDEO) {
			return null;
		}

		if (ECControlManager.sInstance == null) {
			return null;
		}
		// Always reads the current call rather than taking an id. The result arrives as Object, so
		// anything other than a VideoSnapshot yields null.
		Object object = ECControlManager.sInstance.getLocalVideoSnapshot(getCurrentCall());
		if (object == null) {
			return null;
		}
		if (object instanceof VideoSnapshot) {
			return (VideoSnapshot) object;
		}
		return null;
	}

	/**
	 * 获取当前通话双路视频中的远端视频画面
	 * @return VideoSnapshot
	 */
	@Override
	public VideoSnapshot getRemoteVideoSnapshot() {
		// The same guards as the local snapshot: a handler must exist, the running type must not
		// be None, and the made call type must be VIDEO.
		if (ECControlManager.sInstance == null
				|| ECControlManager.sInstance.getNativeCallBackHandler() == null
				|| ECControlManager.sInstance.getNativeCallBackHandler().getRunningType() == RunningType.RunningType_None
				|| ECControlManager.sInstance.getNativeCallBackHandler().getMakeCallType() != CallType.VIDEO) {
			return null;
		}

		if (ECControlManager.sInstance == null) {
			return null;
		}
		// Uses the current call id; a result of any type other than VideoSnapshot becomes null.
		Object object = ECControlManager.sInstance.getRemoteVideoSnapshot(getCurrentCall());
		if (object == null) {
			return null;
		}
		if (object instanceof VideoSnapshot) {
			return (VideoSnapshot) object;
		}
		return null;
	}
	
	/**
	 * 回拨电话功能
	 * @param callbackEntity 回拨实体信息
	 * @param onMakeCallBackListener 回拨结果监听器
	 */
	@Override
	public void makeCallBack(CallBackEntity callbackEntity ,OnVoipMakeCallBackListener onMakeCallBackListener) {
		// There is no try/catch here, so a missing control manager or handler throws to the
		// caller.
		ECDeviceControl.getInstance().getControlManager().getNativeCallBackHandler().doMakeCallBack(callbackEntity, onMakeCallBackListener);
	}
	
	/**
	 * 媒体转换 音视频切换
	 * @param callid 电话回话ID
	 * @param callType 切换的呼叫类型
	 */
	@Override
	public void requestSwitchCallMediaType(String callid ,CallType callType) {
		try {
			// Sends the CallType's int value; a null callType throws inside the try and is only
			// printed.
			ECDeviceControl.getInstance().getControlManager().updateCallMedia(callid, callType.getValue());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 响应音视频切换请求
	 * @param callid 电话回话ID
	 * @param action 响应动作
	 */
	@Override
	public void responseSwitchCallMediaType(String callid ,int action) {
		try {
			ECDeviceControl.getInstance().getControlManager().answerCallMediaUpdate(callid, action);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}	
	
	/**
	 * 获取当前呼叫类型
	 * @return 音视频会话类型
	 */
	@Override
	public CallType getCallType(String callid) {
		// Maps the native media type to an enum: 0 gives VOICE, 1 gives VIDEO, and any other
		// value, for example -1, gives null.
		int ret = NativeInterface.getCallMeidaType(callid);
		if(ret == 0) {
			return CallType.VOICE;
		}
		else if(ret == 1) {
			return CallType.VIDEO;
		}
		return null;
	}
	
	
	
	/**
	 * <p>
	 * <strong>IMPORTANT:</strong><br>
	 * 语音通话录音功能
	 * @param callId 当前会话ID
	 * @param fileRoot 录音文件路径
	 */
	@Override
	public void startVoiceCallRecording(String callId, String fileRoot) throws CCPRecordException {
		try {
			// A CCPRecordException from the handler is rethrown unchanged; any other exception is
			// wrapped in a new CCPRecordException carrying its message, so callers only ever catch
			// that one type.
			ECDeviceControl.getInstance().getControlManager().getNativeCallBackHandler().startVoiceCallRecording(callId, fileRoot);
		} catch (CCPRecordException e) {
			throw e;
		} catch (Exception e) {
			e.printStackTrace();
			throw new CCPRecordException("Record Voice error ," + e.getMessage());
		}
	}
	
	/**
	 * <p>
	 * <strong>IMPORTANT:</strong><br>
	 * 语音通话停止录音
	 * @param callId 当前会话ID
	 */
	@Override
	public void stopVoiceCallRecording(String callId) {
		try {
			// Errors, including a missing control manager, are printed and not reported to the
			// caller.
			ECDeviceControl.getInstance().getControlManager().getNativeCallBackHandler().stopVoiceCallRecording(callId);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 设置rtp/rtcp dump数据到pcap文件
	 * @param callid 电话回话ID
	 * @param mediaType 媒体类型
	 * @param pcapPath 输出的pcap文件路径
	 * @param direction 方向
	 */
	@Override
	public int startRtpDump(String callid, int mediaType, String pcapPath, int direction) {

		// Delegates to the private implementation, which logs the arguments and returns the native
		// status code.
		return startRtpDumpImpl(callid, mediaType, pcapPath, direction);
	}
	
	/**
	 * 停止rtp/rtcp dump数据到pcap文件
	 * @param callId 电话回话ID
	 * @param mediaType 媒体类型
	 * @param direction 方向
	 */
	@Override
	public int stopRtpDump(String callId, int mediaType, int direction) {

		return stopRtpDumpImpl(callId, mediaType, direction);
	}
	
	private int startRtpDumpImpl(String callid, int mediaType, String pcapPath, int direction) {
		ECLog4Util.i(TAG, "[ startRtpDump] callid: " + callid + ", mediaType:" + mediaType + ", fileName:" + pcapPath + ", direction:"+direction);
		// Logs all four arguments before the native call, so a failed dump can be traced to them.
		return NativeInterface.startRtpDump(callid, mediaType, pcapPath, direction);
	}
	
	private int stopRtpDumpImpl(String callId, int mediaType, int direction) {
		ECLog4Util.i(TAG, "[ stopRtpDump] callid: " + callId + ", mediaType:" + mediaType + ", direction:"+direction);
		// Returns the native status code unchanged.
		return NativeInterface.stopRtpDump(callId, mediaType, direction);
	}
	
	/**
	 * 设置是否开启安全传输
	 * @param srtp 是否启用SRTP
	 * @param userMode 是否使用用户模式
	 * @param cryptType 使用的加密算法
	 * @param key 密钥
	 */
	@Override
	public int setSrtpEnabled(boolean srtp, boolean userMode,
			int cryptType, String key) {
		// A fixed false is passed ahead of the caller's four values, and the native result is
		// returned as is.
		return NativeInterface.setSrtpEnabled(false, srtp, userMode, cryptType, key);
	}
	
	 /** <p><strong>IMPORTANT:</strong><br> 
	   *  设置NACK
	   * @param audio 音频
	   * @param video 视频
	   */ 
	
	@Override
	public void setNackEnabled(boolean audio ,boolean video) {
		try {
			// Any exception from the native call is printed and not passed on.
			NativeInterface.setNackEnabled(audio, video);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * <p>
	 * <strong>IMPORTANT:</strong><br>
	 * 是否启用获取语音原始数据功能,启用之后可在OnProcessOriginalAudioDataListener
	 * 接口获取原始语音数据.
	 * @param callid 当前会话ID
	 * @param enable 是否启用
	 * @param originalData 原始语音数据监听器
	 */
	@Override
	public void setProcessOriginalDataEnabled(String callid, boolean enable,OnProcessOriginalAudioDataListener originalData) {
		try {
			// The listener goes to the handler together with the enable flag; errors are printed
			// only.
			ECDeviceControl.getInstance().getControlManager().getNativeCallBackHandler().setProcessOriginalDataEnabled(callid,enable,originalData);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 设置数据上送模式
	 * @param callid 当前会话ID
	 * @param enable  是否开启数据上送功能
	 * @param processData 数据上送监听器
	 */
	@Override
	public void setProcessDataEnabled(String callid, boolean enable, OnVoipListener.OnCallProcessDataListener processData) {
		try {
			// Like setProcessOriginalDataEnabled, but with the call-process data listener; errors
			// are printed only.
			ECDeviceControl.getInstance().getControlManager().getNativeCallBackHandler().setProcessDataEnabled(callid, enable, processData);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
