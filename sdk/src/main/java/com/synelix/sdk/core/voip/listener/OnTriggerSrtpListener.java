/*
 * Callback that reports, for each media name, whether SRTP is in effect.
 */
package com.synelix.sdk.core.voip.listener;

public interface OnTriggerSrtpListener {
    public abstract void OnTriggerSrtp(String medianame, boolean isSrtp);
}
