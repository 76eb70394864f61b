/*
 * Describes one call as a mutable holder of its id, caller, callee, direction, state, media type
 * and an integer reason. Setters store values as given, with no checks or synchronization. Until
 * set, the object fields are null and reason is 0.
 */
package com.synelix.sdk;

import com.synelix.sdk.core.ECCallState;

public final class VoipCall
{
  private String callId;
  private String caller;
  private String callee;
  private ECallDirect callDirect;
  private ECCallState ecCallState;
  private ECDevice.CallType callType;
  /**
   * Defaults to 0 when never set.
   */
  private int reason;

  public String getCallId()
  {
    return this.callId;
  }

  public void setCallId(String callId)
  {
    this.callId = callId;
  }

  public String getCaller()
  {
    return this.caller;
  }

  public void setCaller(String caller)
  {
    this.caller = caller;
  }

  public String getCallee()
  {
    return this.callee;
  }

  public void setCallee(String callee)
  {
    this.callee = callee;
  }

  public ECallDirect getCallDirect()
  {
    return this.callDirect;
  }

  public void setCallDirect(ECallDirect callDirect)
  {
    this.callDirect = callDirect;
  }

  public ECCallState getEcCallState()
  {
    return this.ecCallState;
  }

  public void setEcCallState(ECCallState ecCallState)
  {
    this.ecCallState = ecCallState;
  }

  public ECDevice.CallType getCallType()
  {
    return this.callType;
  }

  public void setCallType(ECDevice.CallType callType)
  {
    this.callType = callType;
  }

  public int getReason()
  {
    return this.reason;
  }

  public void setReason(int reason)
  {
    this.reason = reason;
  }

  /**
   * Prints all seven fields; a field that was never set appears as "null", or 0 for reason.
   */
  public String toString()
  {
    return 
      "VoipCall [callId=" + 
      this.callId + ", caller=" + this.caller + 
      ", callee=" + this.callee + ", callDirect=" + 
      this.callDirect + ", ecCallState=" + 
      this.ecCallState + ", callType=" + this.callType + 
      ", reason=" + 
      this.reason + "]";
  }
}
