/*
 * Turns each received battery broadcast into a percentage and stores it in a static field of
 * MainActivity.
 */
package com.brimemex.saga;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;

/**
 * Keeps MainActivity.batterylevel at the percentage of each battery-changed broadcast.
 */
public class BatteryReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
		int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
		// Multiplying before dividing keeps integer precision: level 37 on a scale of 50 gives
		// 3700 / 50 = 74.
		MainActivity.batterylevel = level * 100 / scale;
	}
}
