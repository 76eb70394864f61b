package com.synelix.sdk.core.interphone;

/**
  * 点对点对讲结束消息实体
  *
  */
public class ECInterphoneOverMsg extends ECInterphoneMeetingMsg {

	
	/** UID. */
	private static final long serialVersionUID = 1483775602558540418L;

}
