/*
 * Runs the SDK's client service as one shared controller. initialize checks the host app's
 * manifest, binds ECClientService, and on connection copies each manager from the binder into
 * fields that the getters expose. Two flags track progress: sdkIniting holds from the start of
 * initialize until the connection callback or a failure, and sdkInited is set on connection and
 * cleared on disconnect, on shutdown, or when the binder yields no control manager. login needs a
 * finished initialize. shutdown tears the control manager down, unbinds and stops the service, and
 * clears the singleton, so the next getInstance builds a fresh controller.
 */
package com.synelix.sdk.core;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.os.Build;
import android.os.IBinder;

import com.synelix.sdk.ECChatManager;
import com.synelix.sdk.ECClientService;
import com.synelix.sdk.ECDevice;
import com.synelix.sdk.ECGroupManager;
import com.synelix.sdk.ECInitialize;
import com.synelix.sdk.ECVoipCallManager;
import com.synelix.sdk.ECVoipSetManager;
import com.synelix.sdk.core.im.AudioRecordManager;
import com.synelix.sdk.debug.ECLog4Util;
import com.synelix.sdk.platformtools.ECApplicationContext;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * 核心控制器，主要提供对CCP客户端引擎的初始化绑定与释放等
 *
 */
public class ECDeviceControl {
    /** CCP SDK公共日志打印头 */
	public static final String PUBLIC_LOG_TAG = "EC_SDK";
	/**
	 * Volatile so the double-checked locking in getInstance never hands out a half-built object;
	 * shutdown resets it to null and setInstance can replace it.
	 */
	private static volatile ECDeviceControl sInstance = null;
	
	protected Context context;
	private ServiceConnection serviceConnection;
	protected ECClientService.ECServiceBinder ecBinder;
	/**
	 * Weak references keep entries from holding devices alive; every access synchronizes on the
	 * map itself, and findDeviceByUUID prunes entries whose device has been collected.
	 */
	protected final Map<UUID, WeakReference<ECDeviceImpl>> devices = new HashMap<UUID, WeakReference<ECDeviceImpl>>();
	
	/**
	 * The manager fields stay null until onServiceConnected fills them from the binder and are
	 * nulled again on disconnect, so every getter below can return null.
	 */
	protected ECControlManager mControlManager;
	protected ECVoipSetManager ecVoipSetManager;
	protected ECVoipCallManager ecVoipCallManager;
	protected ECChatManager mChatManager;
	protected ECGroupManager mGroupManager;
	protected ECMeetingManager meetingManager;
	protected ECMeetingControlManager meetingControlManager;
	protected AudioRecordManager mECRecordManager;
	
	/**
	 * Both flags are plain fields, read by isInitializing and isInitialized and written by
	 * initialize, the connection callbacks and shutdown.
	 */
	private boolean sdkIniting;
	private boolean sdkInited;
	
	/**
	 * Double-checked locking on the volatile field, so threads racing here still share one
	 * instance.
	 */
	public static ECDeviceControl getInstance() {
		if (sInstance == null) {
			synchronized (ECDeviceControl.class) {
				if (sInstance == null) {
					sInstance = new ECDeviceControl();
				}
			}
		}
		return sInstance;
	}
	
	/**
	 * Replaces the shared instance outright, bypassing the locking in getInstance.
	 */
	static void setInstance(ECDeviceControl instance) {
		sInstance = instance;
	}
	
	/**
	 * The outcome arrives through initListener: onError at once for a failed check or failed bind,
	 * or later from the connection callback with onInitialized or onError; initListener is
	 * dereferenced on every path, so it must not be null.
	 */
	public void initialize(Context inContext,final ECDevice.InitListener initListener) {
		
		// A second call while a bind is pending or after success reports an error and leaves the
		// existing binding untouched.
		if (isInitialized() || isInitializing()) {
			initListener.onError(new RuntimeException(
					ECDevice.class.getSimpleName()
							+ ".initialize() already called"));
			return;
		}
		
		// Thrown to the caller rather than reported to the listener, and before sdkIniting is set,
		// so no state changes.
		if (Build.VERSION.SDK_INT < 8) {
			throw new RuntimeException("CCP SDK supports the minimum version 8, the current version : " + Build.VERSION.SDK_INT);
		}

		// Only checks that the manifest requests these eleven permissions, not that they have been
		// granted at runtime.
		final String[] requiredPermissions =
			{
				"android.permission.INTERNET",
				
				"android.permission.ACCESS_NETWORK_STATE",
				"android.permission.RECORD_AUDIO",
				"android.permission.MODIFY_AUDIO_SETTINGS",
				"android.permission.ACCESS_WIFI_STATE",
				"android.permission.WAKE_LOCK",
				"android.permission.DISABLE_KEYGUARD",
				"android.permission.READ_PHONE_STATE",
				"android.permission.VIBRATE",
				"android.permission.CAMERA",
				"android.permission.WRITE_EXTERNAL_STORAGE" };

		// Set before the checks so that the catch below can reset it on any failure.
		sdkIniting = true;
		try {
			PackageManager pm = inContext.getPackageManager();
			PackageInfo pinfo = pm.getPackageInfo(inContext.getPackageName(), PackageManager.GET_PERMISSIONS | PackageManager.GET_SERVICES);
			
			// Used as a set of requested permission names. requestedPermissions is null when the
			// app requests none, so every required permission is then missing; an app requesting
			// only INTERNET gets a message naming the other ten.
			HashMap<String, Boolean> appPermissions = new HashMap<String, Boolean>(pinfo.requestedPermissions != null ? pinfo.requestedPermissions.length : 0);
			if (pinfo.requestedPermissions != null) {
				for (String permission : pinfo.requestedPermissions) {
					appPermissions.put(permission, true);
				}
			}
			
			List<String> missingPermissions = new LinkedList<String>();
			for (String permission : requiredPermissions) {
				if (!appPermissions.containsKey(permission)) {
					missingPermissions.add(permission);
				}
			}
			if (!missingPermissions.isEmpty()) {
				StringBuilder builder = new StringBuilder("Your app is missing the following required permissions:");
				for (String permission : missingPermissions) {
					builder.append(' ').append(permission);
				}
				throw new RuntimeException(builder.toString());
			}
			
			boolean serviceFound = false;
			if (pinfo.services != null) {
				for (ServiceInfo service : pinfo.services) {
					// Compared against the fully qualified class name; a matching service that is
					// exported fails even though it was found.
					if (service.name.equals("com.synelix.sdk.ECClientService")) {
						serviceFound = true;
						if (service.exported) {
							throw new RuntimeException(
									"ECClientService is exported.  You must add android:exported=\"false\" to the <service> declaration in AndroidManifest.xml");
						}
					}
				}
			}
			if (!serviceFound) {
				throw new RuntimeException(
						"com.synelix.sdk.ECClientService is not declared in AndroidManifest.xml");
			}
		} catch (Exception e) {
			// Every check failure lands here, including a package lookup failure, and is reported
			// through onError with both flags cleared, so initialize can be called again.
			e.printStackTrace();
			initListener.onError(e);
			sdkIniting = false;
			sdkInited = false;
			return;
		}
		
		// The context is stored only after all checks pass, and it is also published to
		// ECApplicationContext for the rest of the SDK.
		this.context = inContext;
		ECApplicationContext.setContext(this.context);
		// The same intent is reused for the bind, for startService on connection and for
		// stopService on disconnect.
		final Intent service = new Intent(this.context, ECClientService.class);

		serviceConnection = new ServiceConnection() {
			@Override
			public void onServiceDisconnected(ComponentName name) {
				// Clears every manager, unbinds and stops the service and drops the context, leaving
				// the controller as if initialize had never run.
				sdkIniting = false;
				sdkInited = false;
				mControlManager = null;
				ECLog4Util.i(PUBLIC_LOG_TAG, "onServiceDisconnected");
				if(mECRecordManager != null) {
					mECRecordManager.release();
				}
				
				mECRecordManager = null;
				mChatManager = null;
				mGroupManager = null;
				ecVoipCallManager = null;
				ecVoipSetManager = null;
				meetingManager = null;
				meetingControlManager = null;

				ecBinder = null;
				if (context != null) {
					context.unbindService(this);
					context.stopService(service);
				}
				context = null;
			}

			@Override
			public void onServiceConnected(ComponentName name, IBinder binder) {
				// sdkInited becomes true before the control manager is checked; the failure branch
				// below clears it again through onServiceDisconnected.
				sdkIniting = false;
				sdkInited = true;
				ECLog4Util.i(PUBLIC_LOG_TAG, "onServiceConnected");
				// Starting the service as well as binding it means teardown must both unbind and
				// stop it, as onServiceDisconnected and shutdown do.
				context.startService(service);

				// The cast requires the binder to be ECClientService's own in-process
				// ECServiceBinder.
				ecBinder = (ECClientService.ECServiceBinder) binder;

				mControlManager = ecBinder.getControlManager();
				if(mControlManager != null) {
				    ECLog4Util.i(PUBLIC_LOG_TAG, "mControlManager init on onServiceConnected");
				}
			    mECRecordManager = ecBinder.getAudioRecordManager();
			    mChatManager = ecBinder.getECChatManager();
			    mGroupManager = ecBinder.getECGroupManager();
			    ecVoipCallManager = ecBinder.getECVoipCallManager();
			    ecVoipSetManager = ecBinder.getECVoipSetManager();
			    meetingManager = ecBinder.getECMeetingManager();
			    meetingControlManager = ecBinder.getECMeetingControlManager();
			    
				// The error is read from the binder before onServiceDisconnected nulls ecBinder
				// and resets all state; only then is the listener told of the failure.
				if (mControlManager != null) {
					initListener.onInitialized();
				} else {
					Exception error = ecBinder.getError();
					onServiceDisconnected(name);
					initListener.onError(error);
				}
			}
		};

		// When the bind cannot start, the flag and context are reset and the error is reported;
		// serviceConnection stays assigned.
		if (!this.context.bindService(
				service,
				serviceConnection,
				Context.BIND_AUTO_CREATE)) 
		{
			sdkIniting = false;
			this.context = null;
			initListener.onError(new RuntimeException(
					"Failed to start ECClientService.  Please ensure it is declared in AndroidManifest.xml"));
		}
	}
	
	/**
	 * Throws instead of reporting through the listener; once initialized, the listener is handed
	 * to the control manager's connect.
	 */
	public void login(ECInitialize init,final ECDevice.OnInitializeListener listener) {
		if (!isInitialized()) {
			ECLog4Util.e(PUBLIC_LOG_TAG, "ECDevice.login() called without a successful call to ECDevice.initialize()");
			throw new RuntimeException("ECDevice.login() called without a successful call to ECDevice.initialize()");
		}
		mControlManager.connect(init,listener);
	}
	
	
	/**
	 * 注销
	 * @param listener 注销后结果
	 */
	public void logout(final ECDevice.OnLogoutListener listener){
		// With no control manager there is no session to end, so onLogout is called at once.
		if(mControlManager != null){
			mControlManager.disconnect(listener);
		}else{
			listener.onLogout();
		}
	}
	
	
	
	/**
	 * Returns null both for an unknown UUID and for a device that has been collected, removing the
	 * stale entry in the latter case.
	 */
	ECDeviceImpl findDeviceByUUID(UUID uuid) {
		synchronized (devices) {
			WeakReference<ECDeviceImpl> ref = devices.get(uuid);
			if (ref != null) {
				ECDeviceImpl dev = ref.get();
				if (dev != null) {
					return dev;
				}
				devices.remove(uuid);
			}
			return null;
		}
	}
	public void shutdown() {
		// Warnings only: the teardown below runs either way, so a pending or failed bind is undone
		// and initialize can be called again.
		if (isInitializing()) {
			ECLog4Util.w("ECSDK","CCPImpl.shutdown() called before ECDevice.initialize() has finished");
		} else if (!isInitialized()) {
			ECLog4Util.w("ECSDK","CCPImpl.shutdown() called before ECDevice.initialize()");
		}
		// The native callback handler is released before the manager is destroyed.
		if(mControlManager != null){
			mControlManager.getNativeCallBackHandler().release();
			
			mControlManager.destroy();
			mControlManager = null;
		}
		ecBinder = null;
		// context is null if the service already disconnected, which unbound and stopped it.
		if (context != null) {
			context.unbindService(serviceConnection);
			context.stopService(new Intent(context, ECClientService.class));
		}
		
		// Clearing sInstance detaches this object, so the next getInstance starts from empty
		// state.
		serviceConnection = null;
		sdkIniting = false;
		sdkInited = false;
		
		sInstance = null;
	}
	/**
	 * 返回 CCP SDK框架是否已经完成初始化工作 <p>
	 * 
	 * 	如果返回false 将导致无法调用文档内列举的其它方法。
	 * 
	 * @return 返回True 表示可以进行登录、发送消息等业务 返回False 业务不可执行；应该是SDK初始化未完成
	 */
	public boolean isInitialized() {
		return sdkInited;
	}
	
	public Context getContext() {
		return context;
	}
	
	public ECControlManager getControlManager() {
		return mControlManager;
	}
	
	public AudioRecordManager getECRecordManager() {
		return mECRecordManager;
	}
	
	public ECChatManager getECChatManager() {
		return mChatManager;
	}
	
	public ECGroupManager getECGroupManager() {
		return mGroupManager;
	}
	
	public ECMeetingManager getECMeetingManager() {
		return meetingManager;
	}
	
	boolean isInitializing() {
		return sdkIniting;
	}
	
	public ECVoipSetManager getEcVoipSetManager() {
		return ecVoipSetManager;
	}
	public ECVoipCallManager getEcVoipCallManager() {
	    return ecVoipCallManager;
	    }
	
	/**
	 * Protected, so only this package and subclasses reach it; ECGeneralMeetingManager reads it
	 * when it is built.
	 */
	protected ECMeetingControlManager getECMeetingControlManager() {
		return meetingControlManager;
	}
}
