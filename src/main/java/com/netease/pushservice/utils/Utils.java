/*
 * Helpers for push messages: transformJSONData and transformTopic build a message's body and
 * topic, generateMsgId and generateUUID make the ids in them, and getHttpResponse does a plain
 * GET. The running push service with the highest version is found among the running services by
 * class name. A handler queue is a map from a Context to a list of EventHandlers, filled by
 * addEvent and emptied by callHandler. generateUUID uses the NetEasePushService preferences, the
 * same ones ConfigManager writes the server into.
 */
package com.netease.pushservice.utils;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.SharedPreferences;

import com.netease.pushservice.core.MessageType;
import com.netease.pushservice.event.EventHandler;
import com.netease.pushservice.event.EventType;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

public class Utils {

	private static final String LOGTAG = LogUtil.makeLogTag(Utils.class);
	/**
	 * Service classes end in their version number, so "...NetEasePushMessageService_V3" gives 3.
	 */
	private static final String SERVICE_PREFIX = "com.netease.pushservice.core.NetEasePushMessageService_V";
	/**
	 * Shared by the whole process, so two ids made in the same millisecond still differ.
	 */
	private static final AtomicInteger msgCount = new AtomicInteger();

	/** The keys, in order, of the values each message type is given. */
	private static String[] keys(MessageType type) {
		// The values given to transformJSONData pair with these keys by index; any type not listed
		// gets the single key "code".
		switch (type) {
			case verify:
				return new String[] { "sdkKey", "port" };
			case register:
				return new String[] { "uuid", "model", "osVersion", "sdkVersion", "pushKey", "userKey", "msgId" };
			case bind:
				return new String[] { "uuid", "model", "osVersion", "sdkVersion", "pushKey", "appKey", "msgId", "account",
						"timestamp", "accessToken", "debug", "expire" };
			case reg_bind:
				return new String[] { "priority", "account", "uuid", "timestamp", "msgId", "accessToken", "appKey", "debug",
						"expire" };
			case cancel_bind:
				return new String[] { "user", "msgId", "uuid" };
			case reportInfo:
			case ordinary:
				return new String[] { "msgId", "domain", "uuid" };
			case reconnect2:
				return new String[] { "uuid", "broadcast", "attachment", "users", "network", "ips" };
			case uninstall:
				return new String[] { "uuid" };
			case ack:
				return new String[] { "user", "type", "lastTime" };
			default:
				return new String[] { "code" };
		}
	}

	/**
	 * A message as JSON text: the map's entries, the values under their type's keys, and the set
	 * as an array ("msgIds" of an ack, else "domains").
	 */
	public static String transformJSONData(MessageType type, Map map, Set set, String... params) {
		JSONObject json = new JSONObject();
		try {
			// Map entries go in first, so a value under the same key from params or from the set
			// replaces them.
			if (map != null) {
				for (Object key : map.keySet()) {
					json.put(String.valueOf(key), map.get(key));
				}
			}
			String[] keys = keys(type);
			// Values beyond the keys are dropped, and fewer values leave the later keys out. For
			// register with ("u", "m") the body is {"uuid":"u","model":"m"}.
			for (int i = 0; i < params.length && i < keys.length; i++) {
				json.put(keys[i], params[i]);
			}
			if (set != null) {
				json.put(type == MessageType.ack ? "msgIds" : "domains", new JSONArray(set));
			}
		} catch (JSONException e) {
			// On a failure, whatever was put before it is still returned.
			LogUtil.e(LOGTAG, "transform json data failed --> JSON exception", e);
		}
		return json.toString();
	}

	public static String transformTopic(MessageType type, String domain) {
		// For example, register in domain "a.com" gives "a.com/register".
		return domain + "/" + type;
	}

	/** The response body, or "" when the request fails. */
	public static String getHttpResponse(String url) {
		StringBuilder response = new StringBuilder();
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(10000);
			connection.setReadTimeout(10000);
			// The body is read as UTF-8 with its line breaks dropped; an HTTP error status also
			// makes getInputStream throw, which gives "".
			BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
			for (String line; (line = reader.readLine()) != null; ) {
				response.append(line);
			}
			reader.close();
		} catch (IOException e) {
			LogUtil.e(LOGTAG, "http get failed --> io exception", e);
			return "";
		}
		return response.toString();
	}

	public static int getRandomNum(int n) {
		// Gives 0 to n - 1; n must be positive or nextInt throws.
		return new Random().nextInt(n);
	}

	public static int randomWaitTime(int max) {
		return getRandomNum(max);
	}

	/** The device's id at the push server, made once and kept. */
	public static String generateUUID(Context context) {
		SharedPreferences prefs = context.getSharedPreferences("NetEasePushService", Context.MODE_PRIVATE);
		String uuid = prefs.getString("NETEASE_UUID", null);
		if (uuid == null) {
			uuid = UUID.randomUUID().toString();
			// commit writes at once, so every later call reads the same id until the app's data is
			// cleared.
			prefs.edit().putString("NETEASE_UUID", uuid).commit();
		}
		return uuid;
	}

	/** The running push service of the highest version, or null. */
	private static ComponentName findService(Context context) {
		ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		ComponentName found = null;
		for (ActivityManager.RunningServiceInfo info : manager.getRunningServices(Integer.MAX_VALUE)) {
			String name = info.service.getClassName();
			// The strict > keeps the first of equal versions; with _V1 and _V3 running, _V3 wins.
			if (name.startsWith(SERVICE_PREFIX) && (found == null || version(name) > version(found.getClassName()))) {
				found = info.service;
			}
		}
		return found;
	}

	private static int version(String className) {
		// A class name whose part after the prefix is not a number throws NumberFormatException.
		return Integer.parseInt(className.substring(SERVICE_PREFIX.length()));
	}

	/** The highest version of a running push service, or 0 when none runs. */
	public static int getServiceVersion(Context context) {
		ComponentName service = findService(context);
		return service == null ? 0 : version(service.getClassName());
	}

	/** The package of the running push service of the highest version, or null. */
	public static String getPackageName(Context context) {
		ComponentName service = findService(context);
		return service == null ? null : service.getPackageName();
	}

	/** Calls every queued handler once and forgets them. */
	public static void callHandler(Map map, EventType type, String[] params) {
		List handlers = new ArrayList();
		for (Object list : map.values()) {
			handlers.addAll((List) list);
		}
		// The map is cleared before any handler runs, so a handler queued from inside handle waits
		// for the next callHandler instead of running now.
		map.clear();
		for (Object handler : handlers) {
			((EventHandler) handler).handle(params);
		}
	}

	/** Queues a handler under its context. */
	public static void addEvent(Map map, Context context, EventHandler handler) {
		// Keyed by the Context; the same handler added twice is called twice.
		List list = (List) map.get(context);
		if (list == null) {
			list = new ArrayList();
			map.put(context, list);
		}
		list.add(handler);
	}

	public static String generateMsgId(MessageType type) {
		// For example, "register_<millis>_7".
		return type + "_" + System.currentTimeMillis() + "_" + msgCount.incrementAndGet();
	}
}
