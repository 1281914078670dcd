/*
 * Stand-in for the game platform's sign-in and billing SDK (com.sy.framework), which cannot be had:
 * own code, only the members the app calls. Init always succeeds. See README.md.
 */
package com.sy.framework;

import android.app.Activity;
import android.util.Log;

import com.sy.framework.platform.SYSDKPlatform;

import java.util.HashMap;
import java.util.Map;

public class SYSDK {
	private static SYSDK sInstance = new SYSDK();

	public static SYSDK getInstance() {
		return sInstance;
	}

	public void setDebug(boolean debug) {
	}

	/** Answers code 1 (init success) through the platform's listener. */
	public void init(Activity activity, Map<String, String> info) {
		Log.d("Saga", "platform: init " + info);
		SYSDKPlatform.getInstance().start(activity);
		SYSDKPlatform.getInstance().answer(1, new HashMap<String, String>());
	}

	public void release() {
		Log.d("Saga", "platform: release");
	}
}
