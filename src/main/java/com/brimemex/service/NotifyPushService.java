/*
 * Posts a check on the service's handler one minute after creation. Each check passes the current
 * hour and minute to NotificationOper.OnReceive and posts itself again. onDestroy removes the
 * pending check, so checks stop with the service.
 */
package com.brimemex.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;

import com.brimemex.saga.NotificationOper;

import java.util.Calendar;

/**
 * While it runs, checks the clock once a minute against the notifications the game filed.
 */
public class NotifyPushService extends Service {
	private Handler mHandler = new Handler();
	private Runnable mCheck = new Runnable() {
		public void run() {
			Calendar now = Calendar.getInstance();
			NotificationOper.OnReceive(NotifyPushService.this, now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE));
			// Posting again after the check keeps the chain going; the gap is 60 s plus the
			// check's own run time.
			mHandler.postDelayed(this, 60 * 1000);
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();
		mHandler.postDelayed(mCheck, 60 * 1000);
	}

	@Override
	public void onDestroy() {
		mHandler.removeCallbacks(mCheck);
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
