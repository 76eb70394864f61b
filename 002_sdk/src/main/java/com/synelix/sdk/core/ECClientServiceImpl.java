/*
 * Sets up the SDK service and tears it down, and reconnects when the network changes. initialize
 * must run once before any other call; a second call throws until destroy has cleared mContext.
 * The inner receiver keeps the last network type, Wi-Fi SSID and disconnect time. On a broadcast
 * it decides whether to reconnect, and a reconnect runs needsReconnect, then notifyApnEvents, then
 * handleCheckAction, and ends in controlManager.setNetworkType. The manager getters hand out the
 * message and VoIP singletons.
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

public class ECClientServiceImpl
{
  private static final String TAG = "ECSDK." + ECClientServiceImpl.class.getSimpleName();

  public static final String CONNECT_ACTION = "android.net.conn.CONNECTIVITY_CHANGE";

  /**
   * Not referenced in this class; the receiver is registered only for the connectivity action.
   */
  public static final String CHECK_ACTION = "com.ccp.phone.intent.CHECK_ATTIME_ACTION";
  private Context mContext;
  private ConnectivityReceiver connectivityReceiver;
  /**
   * Codes that transferNetType produces and hands to the control manager through setNetworkType.
   */
  public static final int NETWORK_NONE = 0;

  public static final int NETWORK_LAN = 1;

  public static final int NETWORK_WIFI = 2;

  public static final int NETWORK_GPRS = 3;

  public static final int NETWORK_3G = 4;
  private TelephonyManager mTelephonyManager;
  /**
   * Holds the failure from ECControlManager.getInstance so callers can read it via
   * getControlManagerError; controlManager stays null in that case.
   */
  private Exception controlManagerException;
  private ECControlManager controlManager;

  /**
   * A control manager failure is stored, not thrown, so initialize still registers the receiver.
   */
  public void initialize(Context context)
  {
    if (this.mContext != null)
    {
      throw new RuntimeException("Service initialize() double-called");
    }

    if (context == null)
    {
      throw new IllegalArgumentException("Context cannot be null");
    }

    this.mContext = context;
    try
    {
      this.controlManager = ECControlManager.getInstance(context);
    }
    catch (Exception e)
    {
      e.printStackTrace();
      this.controlManagerException = e;
    }

    // Created after mContext is set because the receiver's constructor reads system services
    // through mContext.
    this.connectivityReceiver = new ConnectivityReceiver();

    IntentFilter filter = new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE");

    context.registerReceiver(this.connectivityReceiver, filter);

  }

  public void restoreState(Intent intent, ECClientService.ECServiceBinder binder)
  {
  }

  /**
   * Unregisters the receiver first so no broadcast reaches a cleared controlManager. The empty
   * catch also covers a call before initialize, where mContext is null. Clearing mContext allows
   * initialize to run again.
   */
  public void destroy()
  {
    ECLog4Util.e(TAG, "[ECClientServiceImpl - destroy] CCPService destroy.");
    try
    {
      this.mContext.unregisterReceiver(this.connectivityReceiver);
    }
    catch (Exception e)
    {
    }
    this.connectivityReceiver = null;

    if (getControlManager() != null)
    {
      getControlManager().destroy();
      this.controlManager = null;
    }

    // Reads the static field directly, so release runs only on an instance that already exists.
    if (AudioRecordManager.mInstance != null)
    {
      AudioRecordManager.mInstance.release();
    }
    this.controlManager = null;
    this.controlManagerException = null;
    this.mContext = null;
  }

  public ECControlManager getControlManager() {
    return this.controlManager;
  }

  public Exception getControlManagerError() {
    return this.controlManagerException;
  }

  public AudioRecordManager getAudioRecordManager() {
    return AudioRecordManager.getInstance();
  }

  /**
   * Chat and group access both return the same ECMessageManager instance.
   */
  public ECChatManager getECChatManager()
  {
    return ECMessageManager.getInstance();
  }

  public ECGroupManager getECGroupManager()
  {
    return ECMessageManager.getInstance();
  }

  public ECVoipSetManager getECVoipSetManager()
  {
    return ECVoipManager.getInstance();
  }

  public ECVoipCallManager getECVoipCallManager()
  {
    return ECVoipManager.getInstance();
  }

  /**
   * Passes the live connection state as both flags, so notifyApnEvents acts only while a
   * connection is currently up.
   */
  private void needsReconnect(int networkType)
  {
    if (this.controlManager != null) {
      this.controlManager.onNetworkChanged();
    }

    boolean haveConnection = NetStatusUtil.isConnected(this.mContext);

    notifyApnEvents(transferNetType(networkType), haveConnection, haveConnection);
  }

  /**
   * setNetworkType is reached only when handleCheckAction reports a normal address; otherwise a
   * query has been started and nothing more happens here. Exceptions are printed and swallowed.
   */
  private void notifyApnEvents(int netType, boolean haveConnection, boolean reconnect)
  {
    try
    {
      ECLog4Util.d(TAG, "[notifyApnEvents] tell so the network changed.");
      if ((haveConnection) && (reconnect))
      {
        if (handleCheckAction())
        {
          this.controlManager.setNetworkType(netType, haveConnection, reconnect);
        }

      }

    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }

  /**
   * Returns true only when connected, with a manager present, and the soft switch address checks
   * normal. In every other case it returns false, and when connected with a manager it first
   * starts doQuerySoftSwitchAddress.
   */
  private boolean handleCheckAction()
  {
    boolean isConnected = NetStatusUtil.isConnected(this.mContext);

    if (!isConnected) {
      return false;
    }

    if (this.controlManager == null) {
      return false;
    }

    boolean isNormalAddress = this.controlManager.checkNormalSoftAddress();
    if (isNormalAddress)
    {
      ECLog4Util.i("ECSDK", "soft switch address normal, so cancel check of alarm.");
      return true;
    }

    try
    {
      this.controlManager.doQuerySoftSwitchAddress();
    } catch (Exception e) {
      e.printStackTrace();
    }
    return false;
  }

  // Maps ConnectivityManager network types (-1 none, 0 mobile, 1 wifi) to the NETWORK_* constants
  private synchronized int transferNetType(int type)
  {
    int curNetworkType = NETWORK_NONE;

    switch (type)
    {
    case ConnectivityManager.TYPE_WIFI:
      curNetworkType = NETWORK_WIFI;

      break;
    case ConnectivityManager.TYPE_MOBILE:
      // For example, a mobile link that NetStatusUtil reports as 3G gives NETWORK_3G (4);
      // otherwise NETWORK_GPRS (3).
      boolean is3G = NetStatusUtil.is3G(this.mContext);
      curNetworkType = is3G ? NETWORK_3G : NETWORK_GPRS;

      break;
    case -1:
      curNetworkType = NETWORK_NONE;

      break;
    // Any other type, such as Ethernet, is logged and stays NETWORK_NONE.
    default:
      ECLog4Util.e(TAG, "[transferNetType] found a new local net type: " + type);
    }

    return curNetworkType;
  }

  private class ConnectivityReceiver extends BroadcastReceiver
  {
    private static final String TAG = "ConnectivityReceiver";
    /**
     * Milliseconds: an outage must last over 20 seconds before a return to the same network
     * triggers a reconnect.
     */
    private static final int RECONNECT_THRESHOLD = 20000;
    /**
     * Starts true, so the first disconnect broadcast is seen as a drop and records its time.
     */
    private boolean connected = true;

    private int curNetworkType = -1;
    /**
     * Unlike curNetworkType, this is not reset to -1 on disconnect, so a return to the same type
     * compares as unchanged.
     */
    private int lastConnectedNetworkType = -1;
    private String lastWifiSSID;
    private long lastDisconnectTime = 0L;

    /**
     * Remembers a type change seen at the moment of disconnect, so the next broadcast that does
     * not fit the long-outage branch still reconnects once.
     */
    private boolean pendingNetChange = false;

    public ConnectivityReceiver()
    {
      updateNetworkState();

      if (this.curNetworkType == -1)
        this.lastDisconnectTime = System.currentTimeMillis();
    }

    /**
     * Returns true when connected and either the type differs from the last connected type or the
     * SSID is new or null. For example, Wi-Fi SSID "A" then mobile gives type 1 to 0, so true; the
     * same SSID "A" again gives false.
     */
    private boolean updateNetworkState()
    {
      boolean changed = false;

      int prevConnectedNetworkType = this.lastConnectedNetworkType;

      ConnectivityManager connectivityManager = (ConnectivityManager)ECClientServiceImpl.this.mContext.getSystemService("connectivity");

      NetworkInfo info = connectivityManager.getActiveNetworkInfo();
      if (info != null) {
        this.curNetworkType = (this.lastConnectedNetworkType = info.getType());
      }
      else {
        this.curNetworkType = -1;
      }

      // A drop to no network never counts as a change by itself.
      if ((this.curNetworkType != -1) && (this.lastConnectedNetworkType != prevConnectedNetworkType))
      {
        changed = true;
      }

      if (this.curNetworkType != -1)
      {
        WifiManager wifiManager = (WifiManager)ECClientServiceImpl.this.mContext.getSystemService("wifi");

        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        if (wifiInfo != null)
        {
          String prevWifiSSID = this.lastWifiSSID;
          this.lastWifiSSID = wifiInfo.getSSID();
          if ((this.lastWifiSSID == null) || (!this.lastWifiSSID.equals(prevWifiSSID)))
          {
            changed = true;
          }

        }
        else
        {
          this.lastWifiSSID = null;
        }

      }
      else
      {
        this.lastWifiSSID = null;
      }

      return changed;
    }

    public void onReceive(Context context, Intent intent)
    {
      if (context == null) {
        return;
      }

      // A missing extra is read as connected.
      boolean haveConnection = !intent.getBooleanExtra("noConnectivity", false);

      boolean prevConnected = this.connected;
      this.connected = haveConnection;

      boolean netTypeChanged = updateNetworkState();

      ECLog4Util.d("ECSDK", "[onReceive] network state: " + haveConnection + ", connect type changed: " + netTypeChanged);

      // Connected to disconnected: records when it happened and keeps the change flag for later,
      // without reconnecting.
      if ((prevConnected) && (!haveConnection))
      {
        this.lastDisconnectTime = System.currentTimeMillis();

        this.pendingNetChange = netTypeChanged;
        ECLog4Util.d("ECSDK", "[onReceive] haveConnection " + haveConnection + " , then cancle post Reconnect!");

      }
      // Reconnect when the same network comes back after a long enough outage
      else if ((!prevConnected) && (haveConnection) && (!netTypeChanged) && (System.currentTimeMillis() - this.lastDisconnectTime > RECONNECT_THRESHOLD))
      {
        ECClientServiceImpl.this.needsReconnect(this.curNetworkType);
      }
      else
      {
        // Quick returns to the same network with nothing pending are ignored. Clearing the flag
        // before reconnecting makes a pending change fire only once.
        if ((!netTypeChanged) && (!this.pendingNetChange)) {
          return;
        }
        this.pendingNetChange = false;

        ECClientServiceImpl.this.needsReconnect(this.curNetworkType);
      }
    }
  }
}
