/*
 * Robolectric tests of a launch. With enough free storage, MainActivity loads the native library,
 * shows a splash on top of its frame and starts the notification service. After about one second
 * it starts the update screen, passing the data path, and then the agreement. With too little
 * storage it shows an install-failed alert and starts nothing.
 */
package com.brimemex.saga;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.brimemex.service.NotifyPushService;
import com.m648sy.sgcqldyzaqlmzf2.yy3733.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
	@Test
	public void launchShowsSplashStartsServiceThenAgreementAndUpdate() throws Exception {
		MainActivity main = Device.launch();

		assertTrue(Device.log().contains("load libClient"));
		ImageView splash = (ImageView) Device.get(MainActivity.class, "mImageView", main);
		FrameLayout frame = (FrameLayout) Device.get(MainActivity.class, "mFrameLayout");
		// The splash is the last child, drawn above the others.
		assertEquals(splash, frame.getChildAt(frame.getChildCount() - 1));
		assertNotNull(((BitmapDrawable) splash.getDrawable()).getBitmap());
		Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(NotifyPushService.class.getName(), service.getComponent().getClassName());

		// At 900 ms nothing is started yet; by 1100 ms both screens are.
		Device.run(900);
		assertNull(shadowOf(main).getNextStartedActivity());
		Device.run(200);
		Intent update = shadowOf(main).getNextStartedActivity();
		assertEquals(UpdateActivity.class.getName(), update.getComponent().getClassName());
		assertEquals(MainActivity.getDataPath(), update.getStringExtra("datapath"));
		Intent agreement = shadowOf(main).getNextStartedActivity();
		assertEquals(Agreement.class.getName(), agreement.getComponent().getClassName());
	}

	@Test
	public void tooLittleFreeSpaceShowsInstallFailed() throws Exception {
		Device.newProcess();
		// 1000 blocks of 4 KiB, about 4 MB, against the 400 MB a normal launch gets.
		Device.freeStorage(1000);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(main.getString(R.string.install_failed), shadowOf(dialog).getTitle().toString());
		Device.run(1100);
		// The alert stops the launch: even after 1100 ms no activity is started.
		assertNull(shadowOf(main).getNextStartedActivity());
	}
}
