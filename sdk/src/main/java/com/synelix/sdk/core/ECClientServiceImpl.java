/*
 * Builds the SDK's control manager and meeting control manager when initialized, and registers a
 * receiver for connectivity-change broadcasts. The receiver tracks the active network type and
 * WiFi SSID, and decides when a change should make the control manager react and receive a mapped
 * network type. Accessors hand out the chat, group, VoIP and meeting manager instances. initialize
 * must run before destroy, which unregisters the receiver and clears the held state so initialize
 * can run again.
 */
package com.synelix.sdk.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

import com.synelix.sdk.ECChatManager;
import com.synelix.sdk.ECClientService;
import com.synelix.sdk.ECGroupManager;
import com.synelix.sdk.ECVoipCallManager;
import com.synelix.sdk.ECVoipSetManager;
import com.synelix.sdk.core.im.AudioRecordManager;
import com.synelix.sdk.debug.ECLog4Util;
import com.synelix.sdk.platformtools.NetStatusUtil;

/**
 * 声信对外接口实现类 ECClientServiceImpl.<br/>
 * <p/>
 * 负责管理底层初始化动作、网络环境感知.
 */

public class ECClientServiceImpl {

	private final static String TAG = "ECSDK." + ECClientServiceImpl.class.getSimpleName();

	public final static String CONNECT_ACTION = "android.net.conn.CONNECTIVITY_CHANGE";

	public final static String CHECK_ACTION = "com.ccp.phone.intent.CHECK_ATTIME_ACTION";

	private ECControlManager controlManager;

	private ConnectivityReceiver connectivityReceiver;

	private Context mContext;

	private TelephonyManager mTelephonyManager;

	private ECMeetingControlManager meetingControlManager;
	/**
	 * LAN network.
	 */
	public static final int NETWORK_LAN = 1;
	/**
	 * WiFi network.
	 */
	public static final int NETWORK_WIFI = 2;
	/**
	 * GPRS network.
	 */
	public static final int NETWORK_GPRS = 3;
	/**
	 * 3G network.
	 */
	public static final int NETWORK_3G = 4;
	/**
	 * No network Connection.
	 */
	public static final int NETWORK_NONE = 0;

	private Exception controlManagerException;

	/**
	 * A second call while a context is held throws. A failure while creating the managers is
	 * stored rather than rethrown, so the receiver is still registered.
	 */
	public void initialize(Context context) {
		if (this.mContext != null) {
			throw new RuntimeException("Service initialize() double-called");
		}
		if (context == null) {
			throw new IllegalArgumentException("Context cannot be null");
		}
		// The context must be set before the receiver is built, because its constructor calls
		// updateNetworkState, which reads mContext.
		this.mContext = context;
		try {
			controlManager = ECControlManager.getInstance(context);
			meetingControlManager = new ECMeetingControlManager(context);
			
		} catch (Exception e) {
			e.printStackTrace();
			controlManagerException = e;
		}
		connectivityReceiver = new ConnectivityReceiver();
		IntentFilter filter = new IntentFilter(CONNECT_ACTION);
		context.registerReceiver(connectivityReceiver, filter);
	}

	
	public void restoreState(Intent intent, ECClientService.ECServiceBinder binder) { // NO-OP
	}

	public void destroy() {
		ECLog4Util.e(TAG, "[ECClientServiceImpl - destroy] CCPService destroy.");
		// 解除广播接受者
		try {
			// Android throws if the receiver was never registered, so the exception is swallowed
			// to let the rest of the teardown run.
			mContext.unregisterReceiver(connectivityReceiver);
		} catch (Exception e) {
		}
		connectivityReceiver = null;
		if (getControlManager() != null) {
			getControlManager().destroy();
			controlManager = null;
		}
		// 停止语音录制/播放线程
		if (AudioRecordManager.mInstance != null) {
			AudioRecordManager.mInstance.release();
		}
		if(meetingControlManager != null) {
			meetingControlManager = null;
		}
		controlManager = null;
		controlManagerException = null;
		mContext = null;
	}

	public ECControlManager getControlManager() {
		return this.controlManager;
	}

	/**
	 * Returns null when initialize built the managers without error, or after destroy.
	 */
	public Exception getControlManagerError() {
		return controlManagerException;
	}

	public AudioRecordManager getAudioRecordManager() {
		return AudioRecordManager.getInstance();
	}

	public ECMeetingControlManager getECMeetingControlManager() {
		return meetingControlManager;
	}
	
	public ECChatManager getECChatManager(){
		return ECMessageManager.getInstance();
	}
	
	public ECGroupManager getECGroupManager(){
		return ECMessageManager.getInstance();
	}
	
	public ECVoipSetManager getECVoipSetManager(){
		return ECVoipManager.getInstance();
	}
	
	public ECVoipCallManager getECVoipCallManager(){
		return ECVoipManager.getInstance();
	}
	
	public ECMeetingManager getECMeetingManager(){
		return ECMeetingManager.getInstance();
	}

	private class ConnectivityReceiver extends BroadcastReceiver {

		/**
		 * In milliseconds: regaining the same network type only triggers a reconnect when the
		 * outage lasted more than 20 seconds.
		 */
		private static final int RECONNECT_THRESHOLD = 20000;

		private static final String TAG = "ConnectivityReceiver";

		/**
		 * Starts true so that the first broadcast reporting no connectivity counts as a drop.
		 */
		private boolean connected = true;

		/**
		 * Holds a type change seen at disconnect time so that a later broadcast acts on it.
		 */
		private boolean pendingNetChange;

		/**
		 * Keeps the last non-null network type; curNetworkType drops to -1 when no network is
		 * active.
		 */
		private int lastConnectedNetworkType = -1;

		private int curNetworkType = -1;

		private long lastDisconnectTime = 0;

		private String lastWifiSSID;

		public ConnectivityReceiver() {
			updateNetworkState();
			if (curNetworkType == -1) {
				lastDisconnectTime = System.currentTimeMillis();
			}
		}

		/**
		 * Refreshes the current network type and WiFi SSID.
		 * 
		 * @return true if the connected network type or SSID changed
		 */
		private boolean updateNetworkState() {
			boolean changed = false;
			int oldNetworkType = lastConnectedNetworkType;
			ConnectivityManager connMan = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo netInfo = connMan.getActiveNetworkInfo();
			if (netInfo != null) {
				curNetworkType = lastConnectedNetworkType = netInfo.getType();
			} else {
				curNetworkType = -1;
			}
			// Losing the network never counts as a change. For example, WIFI to MOBILE with an
			// active network gives true, while WIFI to no network gives false.
			changed = curNetworkType != -1 && lastConnectedNetworkType != oldNetworkType;
			if (curNetworkType != -1) {
				WifiManager wifiMan = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
				WifiInfo wifiInfo = wifiMan.getConnectionInfo();
				if (wifiInfo != null) {
					String oldSSID = lastWifiSSID;
					lastWifiSSID = wifiInfo.getSSID();
					// A null SSID always counts as a change, as does any SSID differing from the
					// previous one.
					if (lastWifiSSID == null || !lastWifiSSID.equals(oldSSID)) {
						changed = true;
					}
				} else {
					lastWifiSSID = null;
				}
			} else {
				lastWifiSSID = null;
			}
			return changed;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			if (context == null) {
				return;
			}
			// A missing extra defaults to false, so a broadcast without it is treated as
			// connected.
			boolean haveConnection = !intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);
			boolean wasConnected = connected;
			connected = haveConnection;

			boolean netTypeChanged = updateNetworkState();
			ECLog4Util.d("ECSDK", "[onReceive] network state: " + haveConnection + ", connect type changed: "
					+ netTypeChanged);

			// Three cases. A drop records its time. A return on the same type reconnects only past
			// the threshold. Any type change, or one pending from the drop, reconnects at once.
			// For example, a drop and a same-type return 25 seconds later reconnects, but a return
			// after 10 seconds does nothing unless a change was pending.
			if (wasConnected && !haveConnection) {
				// wasConnected:true -> haveConnection:false, 从可用网变为不可用网，不做动作
				lastDisconnectTime = System.currentTimeMillis();
				pendingNetChange = netTypeChanged;
				ECLog4Util.d("ECSDK", "[onReceive] haveConnection " + haveConnection + " , then cancle post Reconnect!");
			} else if (!wasConnected && haveConnection && !netTypeChanged
					&& System.currentTimeMillis() - lastDisconnectTime > RECONNECT_THRESHOLD) {
				// wasConnected:false -> haveConnection:true，
				// 连接断开超过20秒，现在网络正常，同类型网络，重连
				needsReconnect(curNetworkType);
			} else if (netTypeChanged || pendingNetChange) {
				pendingNetChange = false;
				needsReconnect(curNetworkType);
			}
		}
	}

	/**
	 * Tells the control manager first, then re-reads connectivity itself and reports the mapped
	 * type only if the device is connected.
	 */
	private void needsReconnect(int curNetType) {
		if (controlManager != null) {
			controlManager.onNetworkChanged();
		}
		boolean isConnect = NetStatusUtil.isConnected(mContext);
		notifyApnEvents(transferNetType(curNetType), isConnect, isConnect);
	}

	private void notifyApnEvents(int curNetType, boolean isConnect, boolean isRestartSocket) {
		try {
			ECLog4Util.d(TAG, "[notifyApnEvents] tell so the network changed.");
			// The network type is set only while connected and when the soft switch address checks
			// as normal. Otherwise a query for the address is started and this event sets nothing.
			if (isConnect && isRestartSocket && handleCheckAction()) {
				controlManager.setNetworkType(curNetType, isConnect, isRestartSocket);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 连接状态下检查软交换地址是否正常，不正常则触发查询。
	 */
	private boolean handleCheckAction() {
		// Without a connection or a control manager it returns false and triggers no query.
		if (NetStatusUtil.isConnected(mContext) && controlManager != null) {
			if (controlManager.checkNormalSoftAddress()) {
				ECLog4Util.i("ECSDK", "soft switch address normal, so cancel check of alarm.");
				return true;
			}
			// 触发一次向softSwitch查询
			try {
				controlManager.doQuerySoftSwitchAddress();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return false;
		}
		return false;
	}

	/**
	 * Maps Android types to the public constants: WiFi gives 2, mobile gives 4 when 3G and 3
	 * otherwise, -1 gives 0. Any other type is logged and also yields 0.
	 */
	private synchronized int transferNetType(int localNetType) {
		int netType = NETWORK_NONE;
		switch (localNetType) {
		case ConnectivityManager.TYPE_WIFI:
			netType = NETWORK_WIFI;
			break;
		case ConnectivityManager.TYPE_MOBILE:
			if (NetStatusUtil.is3G(mContext))
				netType = NETWORK_3G;
			else
				netType = NETWORK_GPRS;
			break;
		case -1:
			netType = NETWORK_NONE;
			break;
		default:
			ECLog4Util.e(ECClientServiceImpl.TAG, "[transferNetType] found a new local net type: " + localNetType);
			break;
		}
		return netType;
	}

}
