/*
 * Turns numeric result codes into CloopenReason objects with message text, and wraps one in a
 * Bundle. Known codes get fixed text, and any other code gets a generic message, so a result is
 * always returned. The two lookup overloads call each other, but only across an empty text.
 */
package com.synelix.sdk.core;

import android.os.Bundle;
import android.text.TextUtils;

import com.synelix.sdk.CloopenReason;

public class ECCloopenReasonParser
{
  /**
   * For example, 170003 returns CloopenReason(170003, the not-registered text). Each text passed
   * to the two-argument overload is non-empty, so the call never loops back.
   */
  public static CloopenReason getCloopenReason(int key)
  {
    if (key == 0)
      return getCloopenReason(key, "Request 200 /OK");
    if (key == 170016)
      return getCloopenReason(key, "网络请求错误, 请检查网络设置或稍后重试");
    if (key == 170000)
      return getCloopenReason(key, "请求包体格式错误");
    if (key == 170000)
      return getCloopenReason(key, "对不起, 请求包体解析错误");
    if (key == 175486) {
      return new CloopenReason(175486, "客户端当前未处于空闲状态");
    }
    if (key == 170003) {
      return new CloopenReason(170003, "客户端未注册");
    }
    if (key == 170001) {
      return new CloopenReason(170001, "IM文本长度超过限制, 最大长度2000字节");
    }
    return getCloopenReason(key, "无法连接服务器，请稍后重试");
  }

  /**
   * A null or empty reason falls back to the text for the key; for example, (170001, "") yields
   * the length-limit message.
   */
  public static CloopenReason getCloopenReason(int key, String reason)
  {
    if (TextUtils.isEmpty(reason)) {
      return getCloopenReason(key);
    }
    return new CloopenReason(key, reason);
  }

  /**
   * Readers must call getSerializable with the same "com.ccp.phone.cloopenreason" key to get the
   * reason back.
   */
  public static Bundle getCloopenReasonBundle(CloopenReason reason)
  {
    Bundle bundle = new Bundle();
    bundle.putSerializable("com.ccp.phone.cloopenreason", reason);
    return bundle;
  }
}
