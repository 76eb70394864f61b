package com.synelix.sdk;

import android.view.SurfaceView;

import com.CCP.phone.CameraInfo;
import com.CCP.phone.VideoSnapshot;
import com.synelix.sdk.core.model.NetworkStatistic;
import com.synelix.sdk.core.voip.listener.OnProcessOriginalAudioDataListener;
import com.synelix.sdk.core.voip.listener.OnVoipListener;

/**
 * VOIP set manager.
 */
public interface ECVoipSetManager {

    /**
     * Mute for current used AudioRecord.
     * @param switcher  Should be mute local phone or not.
     * @return
     *      0: Success.
     *      -1: Failed.
     */
    public int setMute(boolean switcher);
    
    /**
     * Enable current used audio route.
     * @param switcher  True to enable Loud Speaker, or false to disabled it.
     * @return
     *      0: Success.
     *      -1: Failed.
     */
    public int enableLoudSpeaker(boolean switcher);
    
    /**
     * Returns mute status.
     * @return
     *      true: Mute status is open, and audio record thread has stopped. 
     *      false: Mute status is close, and audio record thread has running. 
     */
    public boolean getMuteStatus();
    
    /**
     * Set SRTP encrypt.
     * @param enabled Is SRTP encrypt enabled.
     * @param force Is force encrypt enabled.
     * @param cryptoSuite SRTP crypto suite.
     * @param srtpKey SRTP secure key
     * @return
     *      0: success.
     *      -1: failed.
     */
    public int setSrtpEnabled(boolean enabled, boolean force, int cryptoSuite, String srtpKey);
    
    /**
     * Returns LoudSpeaker status.
     * @return
     *      true: Current audio route is LoudSpeaker. 
     *      false: Current audio route is NOP-AUDIO.
     * 
     */
    public boolean getLoudSpeakerStatus();
    
    /**
     * Get current camera information.
     * @return CameraInfo[]
     */
    public CameraInfo[] getCameraInfos();
    
    /**
     * Select current camera.
     * 
     * @param cameraIndex
     *      Index for camera, from getCameraInfos.
     * @param capabilityIndex
     *      Index of the camera's width/height capability, from getCameraInfos.
     * @param fps
     *      Frames per second.
     * @param rotate
     *      Camera rotate may ROTATE_0, ROTATE_90, ROTATE_180, ROTATE_270.
     * @param force
     *      Force the setting.
     */
    public void selectCamera(int cameraIndex, int capabilityIndex, int fps, Rotate rotate, boolean force);
    
	/**
	 * 图像遮蔽
	 * @param switcher 在本地人像上彩色上马赛克（保持隐私不看见用户），对远端不会
	 * @return 0: success -1: failed
	 */
	public int setShieldMosaic(boolean switcher);
    
    
    /**
     * Get codec enabled.
     * 
     * @param codec
     *      Codec type {@link ECDevice.Codec}
     * @return Is codec enabled.
     */
    public boolean getCodecEnabled(ECDevice.Codec codec);
	
	/**
	 * Get current processing voip id.
	 * @return current voip id.
	 */
	public String getCurrentCall();
	
    
    /**
     * Set codec disable (codec can not be disabled until call established.)
     * 
     * @param codec
     *      Codec type {@link ECDevice.Codec}
     * @param enable
     *      Is codec enable.
     */
    public void setCodecEnabled(ECDevice.Codec codec, boolean enable);
    
    /**
     * Enabled or Disabled audio configuration.
     * @param audioType Audio type.
     * @param enabled   Is enabled.
     * @param audioMode Audio mode.
     * @return
     *      0: success.
     *      -1: failed.
     */
    public int setAudioConfigEnabled(ECDevice.AudioType audioType, boolean enabled, ECDevice.AudioMode audioMode);
    
    /**
     * Returns audio configuration enabled status.
     * @param audioType audio type. 
     * @return Returns audio-type status.
     */
    public boolean getAudioConfig(ECDevice.AudioType audioType);
    
    /**
     * Returns audio configuration mode.
     * @param audioType Audio type.
     * @return
     *      AudioMode.
     */
    public ECDevice.AudioMode getAudioConfigMode(ECDevice.AudioType audioType);
    
    /**
     * Get local video snapshot.
     * <p/>
     * It return null if not current call established, or call is not VIDEO-CALL.
     * 
     * @return
     *      Video snapshot.
     */
    public VideoSnapshot getLocalVideoSnapshot();

    /**
     * Get remote video snapshot.
     * It return null if not current call established, or call is not VIDEO-CALL.
     * 
     * @return
     *      Video snapshot.
     *      
     */
    public VideoSnapshot getRemoteVideoSnapshot();
    
    /**
     * Returns NetworkStatistic.
     * If voip id is null or empty then returns current used voip id NetworkStatistic.
     * 
     * @param voipId
     *      Remote user voip-id. 
     * @return
     *      Network statistic.
     */
    public NetworkStatistic getNetworkStatistic(String voipId);
    
    /**
     * Set up rendering of the video streams on the specified SurfaceViews.
     * 
     * @param remote
     *      Remote user SurfaceView.
     * @param local
     *      Local user SurfaceView.
     */
    public void setVideoView(SurfaceView remote, SurfaceView local);
    
    /**
     * Return call type by gave ECVoIPCall.
     * If voip left. returns null.
     * 
     * @param voipId
     *      Remote user voip id.
     * @return
     *      call type.
     */
    public ECDevice.CallType getCallType(String voipId);
    
    
    /**
     * Video bit-rates.
     * @param spec
     *      Bit-rates specification.
     */
    public void setVideoBitRates(int spec);
    
	/**
	 * 启动video nack
	 * @param enable 		是否启动Nack
	 * @param live			是否启用nack快速恢复
	 */
	public void setNackEnabled(boolean enable,boolean live);
	
	
	/**
	 * Enable original audio data sets call back function,such as native data.
	 * When call finished you must be cloe this method.you can switch
	 * different listener.
	 * @param voipId remote user voip id.
	 * @param enabled is enabled.
	 * @param listener Audio data call back function.
	 * 
	 */
	public void setProcessOriginalDataEnabled(String voipId,boolean enabled,OnProcessOriginalAudioDataListener listener);
	
	/**
	 * Enable voip data sets call back function when the voip data can be processed.
	 * Must be called before start voice communication,and call finished you must be cloe this method.you can switch
	 * different listener.
	 * @param voipId Remote user voip id 
	 * @param enabled Is enabled
	 * @param listener Voip call back function {@link OnVoipListener.OnCallProcessDataListener}
	 * 
	 */
	public void setProcessDataEnabled(String voipId,boolean enabled,OnVoipListener.OnCallProcessDataListener listener);
}
