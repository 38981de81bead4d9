/*
 * Runs as one shared instance that links the app to a push message service over an IMessageService
 * binder, bound through an intent action ending in a service version number. The public operations
 * register, bindAccount, cancelBind, sendMessage and reportInfo each generate a message id and
 * pass it to processHandler. processHandler registers a SystemMessageReceiver for the reply under
 * that id, then calls rpcInvoke at once if the binder is connected, or queues the call as a
 * SERVICE_BIND or SERVICE_CONNECT handler. init must come first, because it creates config and
 * sets isInited. Handlers and receivers are kept per Context, and removeEventHandler drops them.
 */
package com.netease.pushservice.core;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.netease.pushservice.event.EventHandler;
import com.netease.pushservice.event.EventType;
import com.netease.pushservice.receiver.SystemMessageReceiver;
import com.netease.pushservice.utils.ConfigManager;
import com.netease.pushservice.utils.FileUtil;
import com.netease.pushservice.utils.LogUtil;
import com.netease.pushservice.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ServiceManager {

	static final String LOGTAG = LogUtil.makeLogTag(ServiceManager.class);
	/**
	 * Last log level set through setDebugModel or setLoggerLevel.
	 */
	static int level;
	private static ServiceManager serviceManager;
	/**
	 * Set true on disconnect and false on connect; processHandler rebinds an unbound service only
	 * while this is true.
	 */
	boolean isServiceLost = false;
	/**
	 * Suffix of the bind action, starting at 1; hasService and checkService overwrite it.
	 */
	private int serviceVersion = 1;
	/**
	 * Per-Context handlers added through Utils.addEvent and fired by Utils.callHandler when the
	 * binder arrives; serviceUnBindMap is the same for disconnects.
	 */
	Map serviceBindMap;
	Map serviceUnBindMap;
	/**
	 * Context to List of the SystemMessageReceivers registered for it, so removeEventHandler can
	 * unregister them.
	 */
	private Map receiverMap;
	private ConfigManager config;
	private boolean isInited;
	/**
	 * Null until onServiceConnected, and cleared again on disconnect and in unboundService.
	 */
	IMessageService service;
	/**
	 * One connection object serves every bind, and unbindService must be given this same object.
	 */
	private ServiceConnection connection = new ServiceConnection() { // 定义一个ServiceConnection对象

		@Override
		public void onServiceConnected(ComponentName componentname, IBinder ibinder) {
			LogUtil.d(LOGTAG, "connection state change --> onServiceConnected... ");
			// Only the first connection after a null service sets it and fires SERVICE_BIND
			// handlers; a repeat callback while service is set changes nothing.
			if (service == null) {
				service = IMessageService.Stub.asInterface(ibinder);
				// asInterface yields null for a null binder, and in that case no bind handler
				// runs.
				if (service != null) {
					LogUtil.d(LOGTAG, "callServiceBindListener");
					Utils.callHandler(serviceBindMap, EventType.SERVICE_BIND, new String[] { "service bind" });
				}
				isServiceLost = false;
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName componentname) {

			// Clearing service first makes later processHandler calls queue instead of calling the
			// lost binder.
			service = null;
			LogUtil.e(LOGTAG, "connection state change --> onServiceDisconnected...");
			isServiceLost = true;
			Utils.callHandler(serviceUnBindMap, EventType.SERVICE_UNBOUND, new String[] { "service unbound" });
		}

	};

	private ServiceManager() {
		LogUtil.d(LOGTAG, "ServiceManager()...");
		serviceBindMap = new HashMap();
		serviceUnBindMap = new HashMap();
		receiverMap = new HashMap();
	}

	/**
	 * Used by startService when no service is found: once the new service broadcasts
	 * SERVICE_CONNECT, this handler binds to it.
	 */
	private void addBindServiceListener(final Context context) {
		LogUtil.d(LOGTAG, "addBindServiceListener()...");
		addEventHandler(context, EventType.SERVICE_CONNECT, new EventHandler() {
			@Override
			public void handle(Object[] parameters) {
				// The connect broadcast may arrive again after binding, so an existing binder is
				// kept.
				if (service == null) {
					bindService(context);
				}
			}

			@Override
			public void handleError(String failReason) {

			}
		});
	}

	/**
	 * Binds with an action built from serviceVersion, so version 3 gives
	 * "netease.pomelo.push.dl.new.messageservice_V3". The target is the package from
	 * Utils.getPackageName, or this app's own package when that is null. Binding goes through the
	 * application context, and unboundService unbinds through it too.
	 */
	final void bindService(Context context) {
		LogUtil.d(LOGTAG, "bindService()...");
		String action = "netease.pomelo.push.dl.new.messageservice_V"+serviceVersion;
		Intent intent = new Intent();
		intent.setAction(action);

		if(Utils.getPackageName(context) != null) {
			intent.setPackage(Utils.getPackageName(context));
		}
		else{
			intent.setPackage(context.getPackageName());
		}
		LogUtil.d(LOGTAG, "bind service is : "+ action);
		context.getApplicationContext().bindService(intent, connection, Context.BIND_AUTO_CREATE);
	}

	/**
	 * Refreshes serviceVersion before rebinding after a lost connection; unlike hasService it
	 * takes any value, including ones below 1.
	 */
	private void checkService(Context context) {
		LogUtil.d(LOGTAG, "checkService()...");
		int _serviceVersion = Utils.getServiceVersion(context);
		if (this.serviceVersion != _serviceVersion) {
			this.serviceVersion = _serviceVersion;
		}
	}

	/**
	 * With isServiceType false the receiver matches one message id on the domain's reply action;
	 * with true it matches an event type on the service action. The receiver is then appended to
	 * the context's list.
	 */
	private void generateReceiver(Context context, EventHandler eventHandler, boolean isServiceType, String id_or_type) {
		LogUtil.d(LOGTAG, "generateReceiver()...");
		List receiverList;
		SystemMessageReceiver receiver = new SystemMessageReceiver();
		receiver.setHandler(eventHandler);
		if (!isServiceType) {
			receiver.setId(id_or_type);
		} else {
			receiver.setType(id_or_type);
		}
		registerReceiver(context, receiver, isServiceType);
		// The first receiver for a context creates its list; putting an existing list back changes
		// nothing.
		if (!receiverMap.containsKey(context)) {
			receiverList = new ArrayList();
		} else {
			receiverList = (List) receiverMap.get(context);
		}
		receiverList.add(receiver);
		receiverMap.put(context, receiverList);
	}

	/**
	 * Creates the single instance on the first call and returns that same object afterwards.
	 */
	public static ServiceManager getInstance() {
		LogUtil.d(LOGTAG, "getInstance()...");
		if (serviceManager == null) {
			serviceManager = new ServiceManager();
		}
		return serviceManager;
	}

	/**
	 * Looks up this app's package name through its PackageInfo; register and bindAccount pass it
	 * to FileUtil.writeProperty along with the domain.
	 */
	private String getPackageName(Context context) {
		PackageManager pkgMgr = context.getPackageManager();
		PackageInfo info = null;
		try {
			info = pkgMgr.getPackageInfo(context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			LogUtil.e(LOGTAG, "get package name failed --> package name not found exception", e);
		}
		LogUtil.i(LOGTAG, info.packageName );
		return info.packageName;
	}
	
	/**
	 * A version of 1 or more counts as an existing service and is adopted, so 2 sets
	 * serviceVersion to 2 and returns true. Anything below 1 returns false and leaves
	 * serviceVersion unchanged.
	 */
	private boolean hasService(Context context) {
		LogUtil.d(LOGTAG, "hasService()...");
		boolean flag;
		int serviceVersion = 0;
		serviceVersion = Utils.getServiceVersion(context);
		if (serviceVersion < 1) {
			LogUtil.d(LOGTAG, "try to start new service");
			flag = false;
		} else {
			LogUtil.d(LOGTAG, "no need to start new service");
			this.serviceVersion = serviceVersion;
			flag = true;
		}
		return flag;
	}

	// params[0] is the message id, the rest are the arguments of the remote call
	private void processHandler(Context context, EventHandler eventHandler, EventType eventType, Map extraMap,
			boolean hasMap, String... params) throws RemoteException {
		LogUtil.d(LOGTAG, "processHandler()...");
		// Returning here happens before any receiver is registered, so the caller's handler never
		// fires.
		if (!isInited) {
			LogUtil.i(LOGTAG, "service manager is not inited.");
			return;
		}
		// Every type except OFFLINE_MESSAGE gets a reply receiver keyed by the message id in
		// params[0].
		if (eventType != EventType.OFFLINE_MESSAGE) {
			generateReceiver(context, eventHandler, false, params[0]);
		}
		if (service != null && service.isConnected()) {
			rpcInvoke(eventType, extraMap, hasMap, params);
		} else {
			// Bound but not connected: a service with a version other than 1 gets the call queued
			// for the next bind plus a rebind; otherwise the call waits for a SERVICE_CONNECT
			// broadcast.
			if (service != null) {
				if (hasService(context) && serviceVersion != 1) {
					addEventHandler(context, EventType.SERVICE_BIND, new EventHandler() {
						public void handle(Object[] objs) {
							rpcInvoke(eventType, extraMap, hasMap, params);
						}

						public void handleError(String failReason) {
						}

					});
					bindService(context);
				} else {
					addEventHandler(context, EventType.SERVICE_CONNECT, new EventHandler() {
						public void handle(Object[] objs) {
							rpcInvoke(eventType, extraMap, hasMap, params);
						}

						public void handleError(String s) {
						}

					});
					return;
				}
			} else {
				// Not bound: the call is queued for the next bind, but a bind is started here only
				// after a lost connection; otherwise it waits for a bind started elsewhere.
				addEventHandler(context, EventType.SERVICE_BIND, new EventHandler() {
					public void handle(Object[] objs) {
						rpcInvoke(eventType, extraMap, hasMap, params);
					}

					public void handleError(String s) {
					}

				});
				if (isServiceLost) {
					checkService(context);
					bindService(context);
				}
			}
		}
	}

	/**
	 * Message-id receivers listen on the domain plus "/sys_G7", so domain "d" gives "d/sys_G7";
	 * service-type receivers share one fixed action.
	 */
	private void registerReceiver(Context context, SystemMessageReceiver receiver, boolean isServiceType) {
		LogUtil.d(LOGTAG, "registerReceiver()...");
		IntentFilter filter = new IntentFilter();
		if (isServiceType) {
			filter.addAction("com.netease.pushservice.core.NetEasePushMessageService_V_G7");
		} else {
			filter.addAction((new StringBuilder()).append(getDomain()).append("/sys_G7").toString());
		}
		if (receiver != null) {
			context.registerReceiver(receiver, filter);
		}
	}

	/**
	 * Maps params by position for each type: REGISTER uses 4, BIND_ACCOUNT 8, CANCEL_BIND_ACCOUNT
	 * 3, and SEND_MESSAGE and REPORT_INFORMATION 2 each. Other types do nothing, and a failed
	 * remote call is only logged, with no handleError call.
	 */
	final void rpcInvoke(EventType eventType, Map extraMap, boolean hasMap, String... params) {
		LogUtil.d(LOGTAG, "rpcInvoke()...");
		if (service != null) {
			try {
				switch (eventType) {
					case REGISTER:
						service.register(params[0], params[1], params[2], params[3], extraMap);
						break;
					case BIND_ACCOUNT:
						service.bindAccount(
							params[0],
							params[1], params[2], params[3],
							params[4], params[5], params[6],
							params[7], hasMap, extraMap);
						break;
					case CANCEL_BIND_ACCOUNT:
						service.cancelBind(params[0], params[1],
								params[2]);
						break;
					case SEND_MESSAGE:
						service.sendMessage(params[0], params[1], extraMap);
						break;
					case REPORT_INFORMATION:
						service.reportInfo(params[0], params[1], extraMap);
						break;
				}
			} catch (Exception e) {
				LogUtil.e(LOGTAG, "remote call failed --> exception", e);
			}
		}
	}

	/**
	 * Tells the service directly, through startService, to drop the binding, passing
	 * "domain:userId" (domain "d" and user "u" give "d:u"). The version in the action is read
	 * afresh rather than taken from the field.
	 */
	private void sendCancleBindToService(Context context, String domain, String userId) {
		int serviceVersion = Utils.getServiceVersion(context);
		String action = "netease.pomelo.push.dl.new.messageservice_V"+serviceVersion;
		Intent intent = new Intent();
		intent.setAction(action);
		if(Utils.getPackageName(context) != null) {
			intent.setPackage(Utils.getPackageName(context));
		}
		else{
			intent.setPackage(context.getPackageName());
		}
		intent.putExtra("com.netease.pomelo.cancle_bind_G7", domain+":"+userId);
		try {
			context.startService(intent);
		}
		catch (SecurityException e) {
			LogUtil.e(LOGTAG, "start service error because of security Exception.");
		}
	}

	/**
	 * Passing false does nothing, so it never lowers the level.
	 */
	public static void setDebugModel(boolean enable) {
		if (enable) {
			LogUtil.setLevel(Log.DEBUG);
			level = Log.DEBUG;
		}
	}
	
	public static void setLoggerLevel(int levelin) {
		LogUtil.setLevel(levelin);
		level = levelin;
	}

	/**
	 * A null or empty domain or id is only logged; otherwise the service is started with both
	 * values as extras on the versioned action.
	 */
	public void ackMessage(Context context, String domain, String id) {

		int serviceVersion = Utils.getServiceVersion(context);
		Intent intent = new Intent();
		intent.setAction("netease.pomelo.push.dl.new.messageservice_V"+serviceVersion);

		if ( domain == null || domain.equals("") || id == null
				|| id.equals("")) {
			LogUtil.e(LOGTAG, "ack message parameter is error.");
		} else {
			intent.putExtra("pomelo_ack_domain", domain);
			intent.putExtra("pomelo_ack_message", id);
			if( Utils.getPackageName(context) != null) {
				intent.setPackage(Utils.getPackageName(context));
			}
			else{
				intent.setPackage(context.getPackageName());
			}

			try {
				context.startService(intent);
			}
			catch (SecurityException e) {
				LogUtil.e(LOGTAG, "start service error because of security Exception.");
			}
		}
	}

	/**
	 * SERVICE_BIND and SERVICE_UNBOUND handlers wait in the maps for the connection callbacks. The
	 * five service-state types become broadcast receivers filtered by the type's name, and any
	 * other type is only logged.
	 */
	public void addEventHandler(Context context, EventType type, final EventHandler handler) {
		LogUtil.d(LOGTAG, "addEventHandler()...");
		switch (type) {
			case SERVICE_BIND:
				Utils.addEvent(serviceBindMap, context, handler);
				break;
			case SERVICE_UNBOUND:
				Utils.addEvent(serviceUnBindMap, context, handler);
				break;
			case SERVICE_CONNECT:
			case SERVICE_DISCONNECT:
			case SERVICE_CONNECT_FAILED:
			case SERVICE_SEND_FAILED:
			case SERVICE_HEARTBEAT_FAILED:
				generateReceiver(context, handler, true, type.toString());
				break;
			default:
				LogUtil.d(LOGTAG, "there is no such event type.");
		}
	}

	public void bindAccount(Context context, String account, 
			String domain, String productKey, String productVersion, String signature,
			String nonce, String expireTime, boolean priority, Map registerInfo, EventHandler eventHandler) {
		LogUtil.d(LOGTAG, "bindAccount()...");
		// Needs init, since config is created only there. A domain of "d" and an account of "u"
		// give the key "com.netase.pomelo.signature_G7d:u", which stores signature.
		config.setProperty("com.netase.pomelo.signature_G7"+domain+":"+account, signature);
		// "value not exist." is what config returns for an absent key, and it is replaced with a
		// stored timestamp of "0".
		String timestamp = config.getProperty("com.netase.pomelo.timestamp_G7"+domain+":"+account);
		if (timestamp.equals("value not exist.")) {
			config.setProperty("com.netase.pomelo.timestamp_G7"+domain+":"+account, "0");
		}
		FileUtil.writeProperty("register_domain.dat", getPackageName(context), domain);
		// This id becomes params[0], which keys the reply receiver.
		String id = Utils.generateMsgId(MessageType.bind);

		try {
			// The argument order must match the BIND_ACCOUNT case in rpcInvoke, and priority
			// travels as hasMap.
			processHandler(context, eventHandler, EventType.BIND_ACCOUNT, registerInfo, priority,
					id, account, domain, productKey, productVersion, signature, nonce, expireTime);
		} catch (RemoteException e) {
			LogUtil.e(LOGTAG, "bind failed --> remote exception");
		}
	}

	public void cancelBind(Context context, String domain, String userId, EventHandler eventHandler) {
		LogUtil.d(LOGTAG, "cancelBind()...");
		// Here the key uses domain and userId, while bindAccount uses domain and account.
		config.setProperty((new StringBuilder()).append("com.netase.pomelo.signature_G7").append(domain).append(":").append(userId).toString(), "");
		// The cancel goes both to the service as an intent and, below, as a remote call.
		sendCancleBindToService(context, domain, userId);
		String id = Utils.generateMsgId(MessageType.cancel_bind);
		try {
			processHandler(context, eventHandler, EventType.CANCEL_BIND_ACCOUNT, null, false, id, domain, userId);
		} catch (RemoteException e) {
			LogUtil.e(LOGTAG, "cancel bind account failed --> remote exception");
		}
	}

	/**
	 * Returns null before init, since getProperty reads nothing then.
	 */
	public String getDomain() {
		LogUtil.d(LOGTAG, "getDomain()...");
		return getProperty("NETEASE_DOMAIN");
	}

	public String getProperty(String key) {
		LogUtil.d(LOGTAG, "getProperty()...");
		String value = null;
		if (!isInited) {
			LogUtil.i(LOGTAG, "service manager is not inited.");
		} else
			value = config.getProperty(key);
		return value;
	}

	/**
	 * Calling init again swaps in a new config and resets no other state.
	 */
	public void init(Context context) {
		LogUtil.d(LOGTAG, "init()...");
		config = new ConfigManager(context);
		isInited = true;
	}

	public void init(String sourcePath, int limitNumber, Context context) {
		LogUtil.d(LOGTAG, "init()...");
		config = new ConfigManager(sourcePath, limitNumber, context);
		isInited = true;
	}

	/**
	 * Records the domain for this package, then sends a REGISTER call whose four params are the
	 * id, domain, productKey and productVersion.
	 */
	public void register(Context context, String domain,
			String productKey, String productVersion, Map registerInfo,
			EventHandler eventHandler) {
		LogUtil.d(LOGTAG, "register()...");
		FileUtil.writeProperty("register_domain.dat", getPackageName(context), domain);
		String id = Utils.generateMsgId(MessageType.register);

		try {
			processHandler(context, eventHandler, EventType.REGISTER, registerInfo, false,
					id, domain, productKey, productVersion);
		} catch (RemoteException e) {
			LogUtil.e(LOGTAG, "register failed --> remote exception");
		}
	}

	/**
	 * Must receive the same Context used when adding, because every map is keyed by it. The loop's
	 * update clause unregisters each receiver after it is read.
	 */
	public void removeEventHandler(Context context) {
		LogUtil.d(LOGTAG, "removeEventHandler()...");
		List list = (List) receiverMap.get(context);
		if (list != null) {
			SystemMessageReceiver receiver;
			for (Iterator iterator = list.iterator(); iterator.hasNext(); context.unregisterReceiver(receiver))
				receiver = (SystemMessageReceiver) iterator.next();
			receiverMap.remove(context);
		}
		serviceBindMap.remove(context);
		serviceUnBindMap.remove(context);
	}

	/**
	 * Sends a REPORT_INFORMATION call with the id and domain as params and infoContent as the map.
	 */
	public void reportInfo(Context context, String domain, Map infoContent,
			EventHandler eventHandler) {
		LogUtil.d(LOGTAG, "reportInfo()...");
		String id = Utils.generateMsgId(MessageType.reportInfo);

		try {
			processHandler(context, eventHandler, EventType.REPORT_INFORMATION, infoContent, false,
					id, domain);
		} catch (RemoteException e) {
			LogUtil.e(LOGTAG, "report information failed --> remote exception");
		}
	}

	/**
	 * Sends a SEND_MESSAGE call with the id and domain as params and messageContent as the map.
	 */
	public void sendMessage(Context context, String domain, Map messageContent,
			EventHandler eventHandler) {
		LogUtil.d(LOGTAG, "sendMessage()...");
		String id = Utils.generateMsgId(MessageType.ordinary);

		try {
			processHandler(context, eventHandler, EventType.SEND_MESSAGE, messageContent, false,
					id, domain);
		} catch (RemoteException e) {
			LogUtil.e(LOGTAG, "send ordinary message failed --> remote exception");
		}
	}

	/**
	 * Before init this only logs. With a service present it binds directly; otherwise it registers
	 * the connect listener first, so the new service's connect broadcast finds a receiver, then
	 * starts the service on a new thread.
	 */
	public void startService(final Context context) {
		LogUtil.d(LOGTAG, "startService()...");
		if (!isInited) {
			LogUtil.i(LOGTAG, "service manager is not inited.");
		} else if (hasService(context)) {
			LogUtil.d(LOGTAG, "bind service directly");
			bindService(context);
		} else {
			LogUtil.d(LOGTAG, "start service directly");
			addBindServiceListener(context);
			LogUtil.i(LOGTAG, "startService() --> Create a new service.");

			Thread thread = new Thread(new Runnable() {
				public void run() {
					try {
						PackageManager pm = context.getPackageManager();
						if (pm != null) {
							Intent intent = new Intent();
							String packName = Utils.getPackageName(context);
							if(packName != null){
								intent.setClassName(packName, Constants.MESSAGE_CLASS);
								context.startService(intent);
							}
							else{
								// With no package from Utils, the service class is looked up in
								// this app's own package.
								intent.setClassName(context, Constants.MESSAGE_CLASS);
								context.startService(intent);
							}
						}
					}
					catch (SecurityException e) {
						LogUtil.e(LOGTAG, "startService error because of security Exception.");
					}
				}

			});
			thread.start();
		}
	}

	/**
	 * Must follow a bindService through this same connection, since unbindService rejects a
	 * connection that was never bound.
	 */
	public void unboundService(Context context) {
		LogUtil.d(LOGTAG, "unboundService()...");
		// unbindService does not trigger onServiceDisconnected, so service is cleared here.
		context.getApplicationContext().unbindService(connection);
		service = null;
	}

}
