package com.brimemex.saga;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.util.Log;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/**
 * The start, not a test (surefire picks no class of this name): Robolectric plays Android. On a
 * phone with free storage and wifi, it launches MainActivity as the launcher does, runs the main thread in real time for
 * -Dapp.seconds, opens each activity the app starts as Android would (UpdateActivity's result goes
 * back to MainActivity), and plays the GL thread: onSurfaceChanged once, onDrawFrame each tick.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {
	@Test
	public void run() throws Exception {
		long seconds = Long.getLong("app.seconds", 10);
		MainActivity main = Device.launch();
		Device.network(ConnectivityManager.TYPE_WIFI);
		ShadowActivity shadow = shadowOf(main);
		UpdateActivity update = null;
		MainRenderer renderer = Device.renderer();
		renderer.onSurfaceCreated(Device.GL, null);
		renderer.onSurfaceChanged(Device.GL, 1280, 720);
		Log.i("Launch", "started for " + seconds + " s");
		for (long end = System.currentTimeMillis() + seconds * 1000; System.currentTimeMillis() < end; ) {
			Device.run(20);
			renderer.onDrawFrame(Device.GL);
			Intent started = shadow.getNextStartedActivity();
			if (started != null) {
				Log.i("Launch", "opens " + started.getComponent());
				if (started.getComponent() == null) {
					continue;
				} else if (started.getComponent().getClassName().equals(UpdateActivity.class.getName())) {
					update = Device.open(UpdateActivity.class, started);
				} else if (started.getComponent().getClassName().equals(Agreement.class.getName())) {
					Device.open(Agreement.class, started);
				}
			}
			if (update != null && update.isFinishing()) {
				shadow.receiveResult(update.getIntent(), shadowOf(update).getResultCode(), shadowOf(update).getResultIntent());
				update = null;
			}
		}
		Log.i("Launch", "stopped after " + seconds + " s");
	}
}
