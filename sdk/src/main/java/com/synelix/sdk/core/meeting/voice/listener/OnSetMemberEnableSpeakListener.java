package com.synelix.sdk.core.meeting.voice.listener;

import com.synelix.sdk.ECError;

/**
 * Callback for muting or unmuting one voice meeting member; note the method name starts with an
 * upper-case letter.
 */
public interface OnSetMemberEnableSpeakListener {
	
    /**
     * 设置成员禁言或取消禁言的结果回调
     * @param error 响应错误
     * @param member 成员账号
     */
    void OnSetMemberEnableSpeakResult(ECError error , String member);
}
