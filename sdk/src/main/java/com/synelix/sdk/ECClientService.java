/*
 * Hosts the SDK core as an Android service: onCreate starts the native layer and builds an
 * ECClientServiceImpl, and each bound client gets one ECServiceBinder whose getters hand out
 * managers from that implementation. onStartCommand asks the system to redeliver the last intent
 * after a kill and, on redelivery, restores state from it. onDestroy tears the implementation
 * down.
 */
package com.synelix.sdk;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.CCP.phone.NativeInterface;
import com.synelix.sdk.core.ECClientServiceImpl;
import com.synelix.sdk.core.ECControlManager;
import com.synelix.sdk.core.ECMeetingControlManager;
import com.synelix.sdk.core.ECMeetingManager;
import com.synelix.sdk.core.im.AudioRecordManager;
import com.synelix.sdk.debug.ECLog4Util;

public class ECClientService extends Service {

	private static final String TAG = "ECClientService";
	/**
	 * One binder instance is created per service, returned to every client in onBind and passed to
	 * restoreState on redelivery.
	 */
	private final ECServiceBinder binder = new ECServiceBinder();
	private ECClientServiceImpl serviceImpl;
	/**
	 * -1 means no start request has been handled yet; otherwise it holds the startId of the most
	 * recent onStartCommand.
	 */
	private int lastStartId = -1;
	
	@Override
	public void onCreate() {
		super.onCreate();
		// The native layer is initialised before the implementation is created and initialised
		// against this service.
		NativeInterface.init();
		serviceImpl = new ECClientServiceImpl();
		serviceImpl.initialize(this);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (null == intent ) {
			// A null intent skips logging, state restore and start-id tracking, and the base class
			// chooses the restart mode.
			return super.onStartCommand(intent, flags, startId);
		}
		// A missing action becomes an empty string so the log line never prints null.
		String action = intent.getAction() == null ? "" : intent.getAction();
		ECLog4Util.d(TAG, "[onStartCommand] onStart action="+action+", flags="+flags+", startId="+startId);

		// 重新启动ClientService，保持相关状态
		if((flags & START_FLAG_REDELIVERY) != 0) {
			// This flag is set when the system restarts the service and resends the last intent,
			// which START_REDELIVER_INTENT below requests.
			serviceImpl.restoreState(intent, binder);
		}
		// 如果已经启动过
		if(lastStartId != -1) {
			// stopSelfResult stops the service only if the given id is the latest start id.
			// Starting with ids 1 then 2 calls stopSelfResult(1) while 2 is latest, so the service
			// keeps running.
			stopSelfResult(lastStartId);
		}
		lastStartId = startId;
		// If the process is killed, the last intent comes back with START_FLAG_REDELIVERY, which
		// drives restoreState above.
		return START_REDELIVER_INTENT;
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		serviceImpl.destroy();
		serviceImpl = null;
	}
	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}
	/**
	 * 对外暴露的服务接口
	 *
	 */
	public class ECServiceBinder extends Binder {

		/**
		 * 获取主管理的接口
		 * @return
		 */
		public ECControlManager getControlManager(){
			// Every getter delegates to serviceImpl, which is assigned in onCreate and set to null
			// in onDestroy.
			return serviceImpl.getControlManager();
		}
		/**
		 * 获取初始化异常信息
		 * @return
		 */
		public Exception getError(){
			return serviceImpl.getControlManagerError();
		}
		/**
		 * 获取声音录制的接口
		 * @return
		 */
		public AudioRecordManager getAudioRecordManager(){
			return serviceImpl.getAudioRecordManager();
		}
		
		/**
		 * 获取聊天管理的接口
		 * @return
		 */
		public ECChatManager getECChatManager(){
			return serviceImpl.getECChatManager();
		}
		/**
		 * 获取群组管理的接口
		 * @return
		 */
		public ECGroupManager getECGroupManager(){
			return serviceImpl.getECGroupManager();
		}
		/**
		 * 获取VoIP设置的接口
		 * @return
		 */
		public ECVoipSetManager getECVoipSetManager(){
			return serviceImpl.getECVoipSetManager();
		}
		/**
		 * 获取VoIP呼叫的接口
		 * @return
		 */
		public ECVoipCallManager getECVoipCallManager(){
			return serviceImpl.getECVoipCallManager();
		}
		/**
		 * 获取会议管理的接口
		 * @return
		 */
		public ECMeetingManager getECMeetingManager(){
			return serviceImpl.getECMeetingManager();
		}
		/**
		 * 获取会议控制的接口
		 * @return
		 */
		public ECMeetingControlManager getECMeetingControlManager(){
			return serviceImpl.getECMeetingControlManager();
		}
		
	}

}
