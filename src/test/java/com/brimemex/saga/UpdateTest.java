/*
 * Checks the update screen's first-run data copy and its network hints. Each test launches
 * MainActivity, sets the network type, lets the launch start UpdateActivity for a result and opens
 * it from that intent, then waits for the screen to finish or a dialog to show. The bundled data
 * has version 100: the copy runs when version.xml in the data folder is missing or holds no
 * version, and is skipped when it already says 100.
 */
package com.brimemex.saga;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.AssetManager;
import android.net.ConnectivityManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.m648sy.sgcqldyzaqlmzf2.yy3733.R;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class UpdateTest {
	/**
	 * Waits for the launch to request the update screen, then builds it from the recorded intent,
	 * since Robolectric does not start it itself.
	 */
	private UpdateActivity openFromLaunch(MainActivity main) throws Exception {
		Device.run(1100);
		Intent update = shadowOf(main).getNextStartedActivityForResult().intent;
		return Device.open(UpdateActivity.class, update);
	}

	@Test
	public void firstRunCopiesTheDataThenTheFinishedUpdateReturnsToTheGame() throws Exception {
		MainActivity main = Device.launch();
		Device.network(ConnectivityManager.TYPE_WIFI);
		UpdateActivity update = openFromLaunch(main);
		// The progress dialog appears only while data is copied; the equal-version test expects no
		// dialog at all.
		assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);

		assertTrue(Device.until(update::isFinishing));
		String data = MainActivity.getDataPath();
		assertEquals("100\n", new String(Files.readAllBytes(new File(data + "version.xml").toPath())));
		assertTrue(new File(data + "readme.txt").isFile());
		assertEquals(update.getString(R.string.update_state_0), ((TextView) update.findViewById(R.id.textViewState)).getText().toString());
		assertEquals(update.getString(R.string.cur_version) + "100", ((TextView) update.findViewById(R.id.textViewCurVersion)).getText().toString());
		// Both check steps must reach the engine, 1 before 2.
		assertTrue(Device.log().contains("engine: CheckUpdated 1\nengine: CheckUpdated 2\n"));

		ImageView splash = (ImageView) Device.get(MainActivity.class, "mImageView", main);
		Object splashBitmap = ((android.graphics.drawable.BitmapDrawable) splash.getDrawable()).getBitmap();
		// Hands the update screen's result back to main; the splash must then swap to a different
		// bitmap, and a short run later init succeeds.
		shadowOf(main).receiveResult(update.getIntent(), shadowOf(update).getResultCode(), shadowOf(update).getResultIntent());
		android.graphics.Bitmap wait = ((android.graphics.drawable.BitmapDrawable) splash.getDrawable()).getBitmap();
		assertFalse(wait.sameAs((android.graphics.Bitmap) splashBitmap));
		Device.run(50);
		assertTrue(Device.log().contains("CODE_INIT_SUCCESS"));
	}

	@Test
	public void anEqualBundledVersionCopiesNothing() throws Exception {
		MainActivity main = Device.launch();
		new File(MainActivity.getDataPath()).mkdirs();
		// A version.xml already saying 100 matches the bundled data, so nothing is copied and
		// readme.txt never appears.
		FileWriter version = new FileWriter(MainActivity.getDataPath() + "version.xml");
		version.write("100\n");
		version.close();
		Device.network(ConnectivityManager.TYPE_WIFI);
		UpdateActivity update = openFromLaunch(main);

		assertNull(ShadowDialog.getLatestDialog());
		assertTrue(Device.until(update::isFinishing));
		assertFalse(new File(MainActivity.getDataPath() + "readme.txt").exists());
	}

	@Test
	public void aBrokenDataVersionIsCopiedAgain() throws Exception {
		Device.newProcess();
		Device.freeStorage(100000);
		// The folder is prepared before the activity is built, at files/SGCQ, the same place
		// version.xml is read back from below.
		File data = new File(RuntimeEnvironment.getApplication().getFilesDir(), "SGCQ");
		data.mkdirs();
		// A version.xml holding only a newline has no version, so the data is copied again and the
		// file ends up as "100\n".
		Files.write(new File(data, "version.xml").toPath(), "\n".getBytes());
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		Device.network(ConnectivityManager.TYPE_WIFI);
		UpdateActivity update = openFromLaunch(main);

		assertTrue(Device.until(update::isFinishing));
		assertEquals("100\n", new String(Files.readAllBytes(new File(data, "version.xml").toPath())));
	}

	@Test
	public void aSlowCopyKeepsItsEmptyDataFolder() throws Exception {
		MainActivity main = Device.launch();
		File data = new File(MainActivity.getDataPath());
		data.mkdirs();
		Device.network(ConnectivityManager.TYPE_WIFI);
		Device.run(1100);
		ActivityController<UpdateActivity> update = Robolectric.buildActivity(UpdateActivity.class,
				shadowOf(main).getNextStartedActivityForResult().intent);
		AssetManager assets = update.get().getResources().getAssets();
		// the copy thread waits for the asset manager while the progress thread polls the folder
		synchronized (assets) {
			update.setup();
			// While the copy is held, the folder made above must still exist after 300 ms; leaving
			// the block lets the copy go on and finish.
			Thread.sleep(300);
			assertTrue(data.isDirectory());
		}
		assertTrue(Device.until(update.get()::isFinishing));
	}

	@Test
	public void aFailedCopyKeepsTheScreenAndShowsItsDialog() throws Exception {
		MainActivity main = Device.launch();
		// A directory named readme.txt sits where the copy must write that file, so the copy
		// fails.
		new File(MainActivity.getDataPath() + "readme.txt").mkdirs();
		Device.network(ConnectivityManager.TYPE_WIFI);
		UpdateActivity update = openFromLaunch(main);
		try {
			AlertDialog failed = Device.alertAfter(null);
			assertEquals(update.getString(R.string.copy_failed), shadowOf(failed).getTitle().toString());
			assertEquals(update.getString(R.string.copy_failed_content), shadowOf(failed).getMessage().toString());
			Device.run(300);
			// With the failure dialog up, the screen neither finishes nor sets a result, even
			// after 300 ms.
			assertFalse(update.isFinishing());
			assertNull(shadowOf(update).getResultIntent());
		} finally {
			// the polling thread leaves once the copy counts as done and the states reach 0
			UpdateActivity.mCopySucceeded = true;
			assertTrue(Device.until(update::isFinishing));
		}
	}

	/**
	 * type goes to Device.network, with null meaning no network; text is the hint expected. The
	 * screen must wait on the hint for 300 ms and finish only after OK.
	 */
	private void hintUntilOk(Integer type, int text) throws Exception {
		MainActivity main = Device.launch();
		Device.network(type);
		UpdateActivity update = openFromLaunch(main);
		AlertDialog hint = Device.alertAfter(null);
		assertEquals(update.getString(text), shadowOf(hint).getMessage().toString());
		Device.run(300);
		assertFalse(update.isFinishing());

		hint.getButton(Dialog.BUTTON_POSITIVE).performClick();
		assertTrue(Device.until(update::isFinishing));
	}

	@Test
	public void noNetworkShowsItsHintUntilOk() throws Exception {
		hintUntilOk(null, R.string.alert_no_network);
	}

	@Test
	public void aMobileNetworkShowsItsHintUntilOk() throws Exception {
		hintUntilOk(ConnectivityManager.TYPE_MOBILE, R.string.alert_not_wifi);
	}
}
