/*
 * Direction of a call relative to this device, as stored in VoipCall.
 */
package com.synelix.sdk;

public enum ECallDirect
{
  EOutgoing, EIncoming;
}
