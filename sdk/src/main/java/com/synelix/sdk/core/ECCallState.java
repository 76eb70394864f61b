/*
 * Lists the call states held in VoipCall's ecCallState field.
 */
package com.synelix.sdk.core;

public enum ECCallState
{
  ECallReleased, ECallProceeding, ECallAlerting, ECallAnswered, ECallPaused, ECallPausedByRemote, ECallFailed;
}
