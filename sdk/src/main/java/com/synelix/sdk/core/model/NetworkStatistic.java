/*
 * Carries the transport-level figures of one call as read-only long values, fixed once the
 * five-argument constructor runs, since the class has no setters.
 */
package com.synelix.sdk.core.model;

/**
 * 通话统计中与传输层相关的实体类
 *    <ol type="1">
 *         <li>{@link #duration}:通话时长</li>
 *         <li>{@link #txBytes}:通话发送字节数</li>
 *         <li>{@link #sendWifi}:wifi发送的数量</li>
 *         <li>{@link #rxBytes}:通话接收字节数</li>
 *         <li>{@link #recvWifi}:wifi接收的数量</li>
 *    </ol>
 */
public class NetworkStatistic {

	/**
	 * 通话时长
	 */
	private long duration;
	/**
	 * 发送数据字节数
	 */
	private long txBytes;
	/**
	 * Wi-Fi发送字节数
	 */
	private long sendWifi;
	/**
	 * 接收数据字节数
	 */
	private long rxBytes;
	/**
	 * Wi-Fi接收字节数
	 */
	private long recvWifi;
    
	/**
	 * Leaves every figure at zero, and with no setters they stay zero.
	 */
	public NetworkStatistic() {
		super();
	}

	/**
	 * Arguments come in the order duration, txBytes, rxBytes, sendWifi, recvWifi, which differs
	 * from the field order, so callers must pass received bytes third.
	 */
	public NetworkStatistic(long duration, long txBytes, long rxBytes,
			long sendWifi, long recvWifi) {
		super();
		this.duration = duration;
		this.txBytes = txBytes;
		this.rxBytes = rxBytes;
		this.sendWifi = sendWifi;
		this.recvWifi = recvWifi;
	}

	public long getDuration() {
		return duration;
	}

	public long getTxBytes() {
		return txBytes;
	}
	
	public long getSendWifi() {
		return sendWifi;
	}
	
	public long getRecvWifi() {
		return recvWifi;
	}
	public long getRxBytes() {
		return rxBytes;
	}

}
