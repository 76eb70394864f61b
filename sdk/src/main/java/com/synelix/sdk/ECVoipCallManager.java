/*
 * Declares call control: placing, ending, answering and rejecting calls, callbacks, media-type
 * switch requests and responses, DTMF tones, call recording and RTP dumps. Every operation after
 * makeCall names its call by the callId string. ECClientServiceImpl returns
 * ECVoipManager.getInstance() for this interface.
 */
package com.synelix.sdk;

import com.synelix.sdk.core.model.CallBackEntity;
import com.synelix.sdk.core.voip.listener.OnVoipMakeCallBackListener;
import com.synelix.sdk.exception.CCPRecordException;

public abstract interface ECVoipCallManager
{
  public abstract String makeCall(ECDevice.CallType callType, String called);

  public abstract void releaseCall(String callId);

  public abstract void acceptCall(String callId);

  public abstract void rejectCall(String callId, int reason);

  public abstract void makeCallBack(CallBackEntity callBackEntity, OnVoipMakeCallBackListener listener);

  /**
   * One side requests a media-type change with requestSwitchCallMediaType, and the other answers
   * it with responseSwitchCallMediaType for the same callId.
   */
  public abstract void requestSwitchCallMediaType(String callId, ECDevice.CallType callType);

  public abstract void responseSwitchCallMediaType(String callId, int action);

  public abstract void sendDTMF(String callId, char dtmf);

  /**
   * The only method here declaring a checked exception, so callers must catch or declare
   * CCPRecordException.
   */
  public abstract void startVoiceCallRecording(String callId, String fileName)
    throws CCPRecordException;

  public abstract void stopVoiceCallRecording(String callId);

  public abstract int startRtpDump(String callId, int mediaType, String fileName, int direction);

  public abstract int stopRtpDump(String callId, int mediaType, int direction);
}
