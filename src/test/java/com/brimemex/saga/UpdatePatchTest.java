/*
 * Follows one patch from offer to restart. The launch starts the update screen for a result, the
 * test opens it from that intent, confirms the size dialog, waits for the download progress to
 * show, then accepts the restart, which must start MainActivity again.
 */
package com.brimemex.saga;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.TextView;

import com.m648sy.sgcqldyzaqlmzf2.yy3733.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Runs with SAGA_PATCH_SIZE=3145728 in its environment (pom.xml): the engine offers a 3 MB patch. */
@RunWith(RobolectricTestRunner.class)
public class UpdatePatchTest {
	@Test
	public void anOfferedPatchIsConfirmedDownloadedAndAsksForARestart() throws Exception {
		MainActivity main = Device.launch();
		Device.network(ConnectivityManager.TYPE_WIFI);
		Device.run(1100);
		// Robolectric only records the started activity, so the update screen is built here from
		// the recorded intent.
		Intent started = shadowOf(main).getNextStartedActivityForResult().intent;
		UpdateActivity update = Device.open(UpdateActivity.class, started);

		AlertDialog confirm = Device.alertAfter(null);
		// 3145728 bytes divided by 1048576 is 3, shown with two decimals as 3.00M.
		assertEquals(update.getString(R.string.update_package_1) + " 3.00M " + update.getString(R.string.update_package_2),
				shadowOf(confirm).getMessage().toString());
		assertEquals(update.getString(R.string.update_version) + "101",
				((TextView) update.findViewById(R.id.textViewUpdateVersion)).getText().toString());
		confirm.getButton(Dialog.BUTTON_POSITIVE).performClick();

		TextView progress = update.findViewById(R.id.textViewProgress);
		assertTrue(Device.until(() -> progress.getVisibility() == View.VISIBLE));
		// Progress reads like 1.25M / 3.00M: one digit, a dot and two digits before the fixed
		// total.
		assertTrue(progress.getText().toString().matches(update.getString(R.string.update_progress) + "\\d\\.\\d\\dM / 3\\.00M"));
		assertEquals(View.VISIBLE, update.findViewById(R.id.progressBarUpdate).getVisibility());

		AlertDialog restart = Device.alertAfter(confirm);
		assertEquals(update.getString(R.string.need_restart), shadowOf(restart).getMessage().toString());
		// Accepting must start MainActivity anew, checked among the activities started from main.
		restart.getButton(Dialog.BUTTON_POSITIVE).performClick();
		Device.run(10);
		assertTrue(Device.started(main).contains(MainActivity.class.getName()));
	}
}
