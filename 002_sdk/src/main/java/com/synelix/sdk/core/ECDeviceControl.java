/*
 * Keeps one process-wide controller that checks the host app's manifest, binds to ECClientService
 * and, once the service connects, caches the managers that the service binder hands out.
 * initialize() must succeed before login(), which passes work to the control manager; logout() and
 * shutdown() take it down again. Two flags, initializing and initialized, go from false/false to
 * true/false while binding and to false/true on connection. Both fall back to false on any error,
 * disconnect or shutdown. The getters return whatever the last connection stored, so they give
 * null before a connection.
 */
package com.synelix.sdk.core;

import android.Manifest;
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
 * Controller custody SDK.
 */
public class ECDeviceControl {
    public static final String PUBLIC_LOG_TAG = "EC_SDK";
    //Controller Control Manager
    protected ECControlManager mControlManager;
    //Audio Recording Management
    protected AudioRecordManager mECRecordManager;
    //IM Information Management
    protected ECChatManager mChatManager;
    //Group function management
    protected ECGroupManager mGroupManager;
    //VoIP call management
    protected ECVoipCallManager ecVoipCallManager;
    //VoIP settings management
    protected ECVoipSetManager ecVoipSetManager;
    /**
     * Binder received in onServiceConnected; every manager field is read from it, and it is
     * cleared on disconnect and on shutdown.
     */
    protected ECClientService.ECServiceBinder ecBinder;
    /**
     * volatile so that the double-checked locking in getInstance publishes a fully built instance
     * to other threads.
     */
    private static volatile ECDeviceControl sInstance;
    protected Context context;
    /**
     * Devices are held weakly, so an entry does not keep its device alive; stale entries are
     * pruned lazily by findDeviceByUUID, and all access locks on the map itself.
     */
    protected final Map<UUID, WeakReference<ECDeviceImpl>> devices = new HashMap<UUID, WeakReference<ECDeviceImpl>>();
    /**
     * True from the start of initialize's checks until the service connects, binding fails or
     * validation throws.
     */
    private boolean sdkIniting;
    private boolean sdkInited;
    private ServiceConnection serviceConnection;
    /**
     * Permission Checking set
     */
    private static final String[] requiredPermissions = new String[]{
            Manifest.permission.INTERNET,
            Manifest.permission.ACCESS_NETWORK_STATE,
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.MODIFY_AUDIO_SETTINGS,
            Manifest.permission.ACCESS_WIFI_STATE,
            Manifest.permission.WAKE_LOCK,
            Manifest.permission.DISABLE_KEYGUARD,
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.VIBRATE,
            Manifest.permission.CAMERA,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    /**
     * @return Controller custody SDK
     */
    public static ECDeviceControl getInstance() {
        // The outer null check skips locking once the instance exists; the inner check under the
        // lock stops two threads that both saw null from each building an instance.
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
     * Package-private way to replace the singleton; shutdown() clears it the same way by assigning
     * null directly.
     */
    static void setInstance(ECDeviceControl ecdeviceControl) {
        sInstance = ecdeviceControl;
    }

    /**
     * Manage initialization method
     *
     * @param inContext    Android context
     * @param initListener Initialization module callback
     */
    public void initialize(Context inContext, ECDevice.InitListener initListener) {
        // A second call while binding or after success is reported through the listener instead of
        // starting another bind, so initListener must not be null here.
        if (isInitialized() || isInitializing()) {
            initListener.onError(new RuntimeException(
                    ECDevice.class.getSimpleName() + ".initialize() already called"));
            return;
        }
        // This check sits outside the try, so a platform below version 8 throws to the caller
        // instead of reaching initListener.onError.
        int version = Build.VERSION.SDK_INT;
        if (version < 8) {
            throw new RuntimeException("CCP SDK supports the minimum version 8, the current version : " + version);
        }
        // Set before validation so that a call arriving while validation or binding is under way
        // is turned away by the guard above.
        sdkIniting = true;
        try {
            PackageManager pm = inContext.getPackageManager();
            PackageInfo appInfo = pm.getPackageInfo(inContext.getPackageName(),
                    PackageManager.GET_PERMISSIONS | PackageManager.GET_SERVICES);
            // Requested permissions are put in a map sized to their count so each required
            // permission is one lookup; a null array means the app requests none, and every
            // required permission is then reported missing.
            final HashMap<String, Boolean> appPermissions =
                    new HashMap<String, Boolean>(
                            appInfo.requestedPermissions != null ? appInfo.requestedPermissions.length : 0
                    );
            if (appInfo.requestedPermissions != null) {
                for (String perm : appInfo.requestedPermissions) {
                    appPermissions.put(perm, true);
                }
            }

            // Gathers every missing permission rather than stopping at the first, so one message
            // names them all, e.g. "...required permissions: android.permission.CAMERA
            // android.permission.VIBRATE".
            List<String> missingPermissions = new LinkedList<String>();
            for (String perm : requiredPermissions) {
                if (!appPermissions.containsKey(perm)) {
                    missingPermissions.add(perm);
                }
            }
            if (!missingPermissions.isEmpty()) {
                StringBuilder sb = new StringBuilder("Your app is missing the following required permissions:");
                for (String perm : missingPermissions) {
                    sb.append(' ').append(perm);
                }
                throw new RuntimeException(sb.toString());
            }
            // The service must be declared under its exact class name and must not be exported; an
            // exported declaration throws even though it was found.
            boolean found = false;
            if (appInfo.services != null) {
                for (ServiceInfo si : appInfo.services) {
                    if (si.name.equals("com.synelix.sdk.ECClientService")) {
                        found = true;
                        if (si.exported) {
                            throw new RuntimeException(
                                    "ECClientService is exported.  You must add android:exported=\"false\" " +
                                            "to the <service> declaration in AndroidManifest.xml");
                        }
                    }
                }
            }
            if (!found) {
                throw new RuntimeException(
                        "com.synelix.sdk.ECClientService is not declared in AndroidManifest.xml");
            }
        } catch (Exception e) {
            // Every validation failure, including the exception getPackageInfo throws for an
            // unknown package, ends here: it goes to onError and both flags are reset so
            // initialize can be called again.
            e.printStackTrace();
            initListener.onError(e);
            sdkIniting = false;
            sdkInited = false;
            return;
        }

        // The context is stored and handed to ECApplicationContext only after validation passes;
        // the connection callbacks need it to start, unbind and stop the service.
        context = inContext;
        ECApplicationContext.setContext(context);
        // This one Intent is shared by bindService, by startService on connect and by stopService
        // on disconnect.
        final Intent service = new Intent(context, ECClientService.class);
        serviceConnection = new ServiceConnection() {
            public void onServiceDisconnected(ComponentName name) {
                // Clears every manager reference so getters return null after a disconnect, and
                // unbinds and stops the service; the recorder is released first because it holds
                // audio resources.
                sdkIniting = false;
                sdkInited = false;
                mControlManager = null;
                ECLog4Util.i(PUBLIC_LOG_TAG, "onServiceDisconnected");
                if (null != mECRecordManager) {
                    mECRecordManager.release();
                }
                mECRecordManager = null;
                mChatManager = null;
                mGroupManager = null;
                ecVoipCallManager = null;
                ecVoipSetManager = null;
                ecBinder = null;
                if (context != null) {
                    context.unbindService(this);
                    context.stopService(service);
                }
                context = null;
            }

            @Override
            public void onServiceConnected(ComponentName name, IBinder iBinder) {
                sdkIniting = false;
                sdkInited = true;
                ECLog4Util.i(PUBLIC_LOG_TAG, "onServiceConnected");
                // Starting the already bound service marks it as started, so under Android's rules
                // it keeps running until it is both stopped and unbound.
                context.startService(service);
                ecBinder = (ECClientService.ECServiceBinder) iBinder;
                mControlManager = ecBinder.getControlManager();
                if (mControlManager != null) {
                    ECLog4Util.i(PUBLIC_LOG_TAG, "mControlManager init on onServiceConnected");
                }
                mECRecordManager = ecBinder.getAudioRecordManager();
                mChatManager = ecBinder.getECChatManager();
                mGroupManager = ecBinder.getECGroupManager();
                ecVoipCallManager = ecBinder.getECVoipCallManager();
                ecVoipSetManager = ecBinder.getECVoipSetManager();
                // A null control manager means the service could not set itself up; its error is
                // read before onServiceDisconnected clears ecBinder, then teardown runs and the
                // listener gets onError instead of onInitialized.
                if (null != mControlManager) {
                    initListener.onInitialized();
                } else {
                    Exception error = ecBinder.getError();
                    onServiceDisconnected(name);
                    initListener.onError(error);
                }
            }
        };

        // bindService returns false when the service cannot be bound; the flag and context are
        // reset so a later initialize can retry, and the error goes to the listener.
        if (!context.bindService(service, serviceConnection, Context.BIND_AUTO_CREATE)) {
            sdkIniting = false;
            context = null;
            initListener
                    .onError(new RuntimeException(
                            "Failed to start ECClientService.  Please ensure it is declared in AndroidManifest.xml"));
        }
    }

    /**
     * Login method
     */
    public void login(ECInitialize init, ECDevice.OnInitializeListener listener) {
        // Throws rather than calling the listener, because without a connected service there is no
        // control manager to call.
        if (!isInitialized()) {
            ECLog4Util.e(PUBLIC_LOG_TAG, "ECDevice.login() called without a successful call to ECDevice.initialize()");
            throw new RuntimeException(
                    "ECDevice.login() called without a successful call to ECDevice.initialize()");
        }
        mControlManager.connect(init, listener);
    }

    /**
     * Logout method
     */
    public void logout(final ECDevice.OnLogoutListener listener) {
        // With no control manager (never initialized, disconnected or shut down) the listener is
        // told at once that logout finished.
        if (null != mControlManager) {
            mControlManager.disconnect(listener);
        } else {
            listener.onLogout();
        }
    }

    /**
     * Looks up a cached device by its UUID, dropping entries whose device has been collected
     */
    ECDeviceImpl findDeviceByUUID(UUID id) {

        // Lookups and removals lock the map so concurrent callers see one cache state; a reference
        // whose device was collected is removed by the first lookup that finds it empty.
        synchronized (devices) {
            WeakReference<ECDeviceImpl> r = devices.get(id);
            if (r != null) {
                ECDeviceImpl device = r.get();
                if (device != null) {
                    return device;
                }
                devices.remove(id);
            }
        }
        return null;
    }

    /**
     * SDK service release method
     */
    public void shutdown() {
        // Only logs when not yet initialized; the teardown below still runs, so state left by a
        // pending bind is cleaned up too.
        if (!isInitialized()) {
            if (!isInitializing()) {
                ECLog4Util.w("ECSDK", "CCPImpl.shutdown() called before ECDevice.initialize() has finished");
            } else {
                ECLog4Util.w("ECSDK", "CCPImpl.shutdown() called before ECDevice.initialize()");
            }
        }
        // The native callback handler is released before the manager is destroyed, and the field
        // is nulled so getControlManager and logout see no manager.
        if (mControlManager != null) {
            mControlManager.getNativeCallBackHandler().release();
            mControlManager.destroy();
            mControlManager = null;
        }
        ecBinder = null;
        // context is non-null only after validation passed; unbinding needs the same
        // serviceConnection object that was given to bindService.
        if (null != context) {
            context.unbindService(serviceConnection);
            context.stopService(new Intent(context, ECClientService.class));
        }

        serviceConnection = null;
        sdkIniting = false;
        sdkInited = false;
        // Clearing the singleton makes the next getInstance build a fresh controller with no
        // leftover flags or managers.
        sInstance = null;
    }

    /**
     * Check init module survived
     *
     * @return true  the layer is active, False Module is unavailable
     */
    public boolean isInitialized() {
        // Becomes true only in onServiceConnected and stays true until disconnect or shutdown; a
        // connection without a control manager resets it at once through onServiceDisconnected.
        return sdkInited;
    }

    /**
     * SDK Was based in the context of Android
     */
    public Context getContext() {
        return context;
    }

    /**
     * SDK Network Services Custody Manager
     */
    public ECControlManager getControlManager() {
        return mControlManager;
    }

    /**
     * SDK Audio Recording Management
     */
    public AudioRecordManager getECRecordManager() {
        return mECRecordManager;
    }

    /**
     * SDKIM information management
     */
    public ECChatManager getECChatManager() {
        return mChatManager;
    }

    /**
     * SDKGroup Function Management
     */
    public ECGroupManager getECGroupManager() {
        return mGroupManager;
    }

    /**
     * Is checking init
     */
    boolean isInitializing() {
        return sdkIniting;
    }

    /**
     * Get VoIP settings management
     */
    public ECVoipSetManager getEcVoipSetManager() {
        return ecVoipSetManager;
    }

    /**
     * Get VoIP call management
     */
    public ECVoipCallManager getEcVoipCallManager() {
        return ecVoipCallManager;
    }
}
