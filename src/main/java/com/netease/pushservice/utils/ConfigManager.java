package com.netease.pushservice.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * The push settings: read from a settings file among the app's assets (NETEASE_DOMAIN,
 * NETEASE_PRODUCT_KEY, NETEASE_PRODUCT_VERSION, the push server's NETEASE_POMELO_HOST and
 * NETEASE_POMELO_PORT), with the values set later kept in preferences.
 */
public class ConfigManager {

	private static final String LOGTAG = LogUtil.makeLogTag(ConfigManager.class);
	private final Properties settings = new Properties();
	private final SharedPreferences prefs;
	private final int limitNumber;

	public ConfigManager(Context context) {
		this("netease_push.properties", 100, context);
	}

	/**
	 * sourcePath names the settings file among the assets; limitNumber is how many values
	 * setProperty keeps.
	 */
	public ConfigManager(String sourcePath, int limitNumber, Context context) {
		this.limitNumber = limitNumber;
		prefs = context.getSharedPreferences("NetEasePushConfig", Context.MODE_PRIVATE);
		try {
			InputStream in = context.getAssets().open(sourcePath);
			settings.load(in);
			in.close();
		} catch (IOException e) {
			LogUtil.e(LOGTAG, "read settings failed --> io exception", e);
		}
		// The push service reads its server from its own preferences.
		SharedPreferences.Editor editor = context.getSharedPreferences("NetEasePushService", Context.MODE_PRIVATE).edit();
		if (settings.containsKey("NETEASE_POMELO_HOST")) {
			editor.putString("NETEASE_POMELO_HOST", settings.getProperty("NETEASE_POMELO_HOST"));
		}
		if (settings.containsKey("NETEASE_POMELO_PORT")) {
			editor.putInt("NETEASE_POMELO_PORT", Integer.parseInt(settings.getProperty("NETEASE_POMELO_PORT")));
		}
		editor.commit();
	}

	public String getProperty(String key) {
		return prefs.getString(key, settings.getProperty(key, "value not exist."));
	}

	public void setProperty(String key, String value) {
		if (prefs.contains(key) || prefs.getAll().size() < limitNumber) {
			prefs.edit().putString(key, value).commit();
		}
	}
}
