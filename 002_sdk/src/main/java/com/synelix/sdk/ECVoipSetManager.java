/*
 * Declares the call media settings the SDK exposes: mute and loudspeaker, camera choice, mosaic,
 * codec and audio-processing switches, video snapshots, per-call network statistics, video
 * surfaces and bit rate. ECClientServiceImpl.getECVoipSetManager returns
 * ECVoipManager.getInstance() for this interface.
 */
package com.synelix.sdk;

import android.view.SurfaceView;

import com.CCP.phone.CameraInfo;
import com.CCP.phone.VideoSnapshot;
import com.synelix.sdk.core.model.NetworkStatistic;

public abstract interface ECVoipSetManager
{
  public abstract int setMute(boolean mute);

  public abstract boolean getMuteStatus();

  public abstract int enableLoudSpeaker(boolean enable);

  public abstract boolean getLoudSpeakerStatus();

  public abstract CameraInfo[] getCameraInfos();

  /**
   * Only the per-call queries take a callId; camera, mute, speaker and snapshot methods take no
   * call argument.
   */
  public abstract void selectCamera(int cameraIndex, int capabilityIndex, int fps, Rotate rotate, boolean force);

  public abstract int setShieldMosaic(boolean flag);

  public abstract String getCurrentCall();

  public abstract void setCodecEnabled(ECDevice.Codec codec, boolean enabled);

  public abstract boolean getCodecEnabled(ECDevice.Codec codec);

  public abstract int setAudioConfigEnabled(ECDevice.AudioType audioType, boolean enabled, ECDevice.AudioMode audioMode);

  public abstract boolean getAudioConfig(ECDevice.AudioType audioType);

  public abstract ECDevice.AudioMode getAudioConfigMode(ECDevice.AudioType audioType);

  public abstract VideoSnapshot getLocalVideoSnapshot();

  public abstract VideoSnapshot getRemoteVideoSnapshot();

  public abstract NetworkStatistic getNetworkStatistic(String callId);

  /**
   * The remote surface comes first and the local surface second, so swapped arguments show each
   * video in the other view.
   */
  public abstract void setVideoView(SurfaceView remoteView, SurfaceView localView);

  public abstract ECDevice.CallType getCallType(String callId);

  public abstract void setVideoBitRates(int bitRates);
}
