/*
 * Activity that enables DATracker analytics when created, closes the tracker on pause and resumes
 * it on resume. It records in started whether it sits between onStart and onStop and registers
 * itself with the application on start. It shows any "app_msg" extra from the launch intent or a
 * new intent in a dialog, and it swallows MENU key presses.
 */
package com.netease.qiannvhelper;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;

import com.netease.mobidroid.DATracker;
import com.netease.mylibrary.dialog.MessageDialog;
import com.netease.mylibrary.net.Logger;
import com.netease.qiannvhelper.app.MyApplication;

public class TrackingActivity extends AppCompatActivity {

	/**
	 * True from onStart until onStop, which is while the activity is visible.
	 */
	protected boolean started;

	/**
	 * Shows the "app_msg" extra of the intent in a dialog, if present.
	 * @param intent - incoming intent
	 */
	public void handleIntent(Intent intent) {
		if (intent.hasExtra("app_msg")) {
			MessageDialog.newInstance(intent.getStringExtra("app_msg")).show(getSupportFragmentManager(), "app_msg");
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		DATracker.enableTracker(this, "YOUR_DATRACKER_APP_KEY", "1.0.4", "main");

		// This runs only on first creation; after recreation the fragment manager restores an
		// already shown dialog fragment, so showing it again would duplicate it.
		if (savedInstanceState == null) {
			handleIntent(getIntent());
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if (keyCode == KeyEvent.KEYCODE_MENU) {// consume the MENU key
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		Logger.log("onNewIntent");
		handleIntent(intent);
	}

	@Override
	protected void onPause() {
		super.onPause();
		DATracker.getInstance().close();
	}

	@Override
	protected void onResume() {
		super.onResume();
		DATracker.getInstance().resume();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Setting the flag before registering means the application receives an activity already
		// marked started.
		started = true;
		((MyApplication) getApplication()).setActivity(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		started = false;
	}
}
