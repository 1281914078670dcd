/*
 * Stand-in for the game platform's sign-in and billing SDK (com.sy.framework), which cannot be had:
 * own code, only the members the app calls. It signs in a local account and never takes money:
 * every payment answers 8 (failed). Answers arrive later on the main thread, as after a network
 * call. See README.md.
 */
package com.sy.framework.platform;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.sy.framework.SYSDKListener;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class SYSDKPlatform {
	private static SYSDKPlatform sInstance = new SYSDKPlatform();

	private SYSDKListener mListener;
	private Activity mActivity;
	/** What the game last told of its role. */
	public Map<String, String> mRoleInfo;
	public int mRoleLevel;

	public static SYSDKPlatform getInstance() {
		return sInstance;
	}

	public void setListener(SYSDKListener listener) {
		mListener = listener;
	}

	public void start(Activity activity) {
		mActivity = activity;
	}

	public void answer(final int code, final Map<String, String> data) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				mListener.onCallBack(code, data);
			}
		});
	}

	/** Answers 3 with the install's user id, a new token and the platform id. */
	public void doLogin() {
		SharedPreferences sp = mActivity.getSharedPreferences("sysdk", Context.MODE_PRIVATE);
		String userId = sp.getString("userId", null);
		if (userId == null) {
			userId = UUID.randomUUID().toString();
			sp.edit().putString("userId", userId).commit();
		}
		Map<String, String> data = new HashMap<String, String>();
		data.put("userId", userId);
		data.put("token", UUID.randomUUID().toString());
		data.put("platformId", "sy");
		answer(3, data);
	}

	public void doAccountSwitch() {
		answer(5, new HashMap<String, String>());
	}

	/** Takes no money: the order answers 8, not paid. */
	public void doPay(Map<String, String> order) {
		Log.d("Saga", "platform: doPay " + order);
		Map<String, String> data = new HashMap<String, String>(order);
		data.put("code", "8");
		data.put("message", "not paid");
		answer(8, data);
	}

	public void doExit() {
		answer(10, new HashMap<String, String>());
	}

	public void doAntiAddictionQuery() {
		answer(13, new HashMap<String, String>());
	}

	public void setRoleInfo(Map<String, String> roleInfo) {
		mRoleInfo = roleInfo;
	}

	public void onRoleLevelUpgrade(int level) {
		mRoleLevel = level;
	}

	public void doShowCloseAccount() {
		Log.d("Saga", "platform: doShowCloseAccount");
	}
}
