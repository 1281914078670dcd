/*
 * Robolectric tests of the agreement screen MainActivity opens at launch. Agree finishes it only
 * while the box is checked, and it stores the choice so the next launch starts only the update
 * screen. The user and privacy buttons swap the shown text, and disagree finishes both the screen
 * and MainActivity.
 */
package com.brimemex.saga;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.widget.CheckBox;
import android.widget.TextView;

import com.m648sy.sgcqldyzaqlmzf2.yy3733.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AgreementTest {
	private Agreement openFromLaunch(MainActivity main) throws Exception {
		// After 1100 ms of the main thread MainActivity has started the update screen and then the
		// agreement; the first is taken only to reach the second.
		Device.run(1100);
		Intent update = shadowOf(main).getNextStartedActivity();
		Intent agreement = shadowOf(main).getNextStartedActivity();
		assertEquals(Agreement.class.getName(), agreement.getComponent().getClassName());
		return Device.open(Agreement.class, agreement);
	}

	@Test
	public void agreeWorksOnlyWhileTheBoxIsCheckedAndIsRemembered() throws Exception {
		MainActivity main = Device.launch();
		Agreement agreement = openFromLaunch(main);
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, agreement.getRequestedOrientation());

		agreement.findViewById(R.id.agreeButton).performClick();
		assertFalse(agreement.isFinishing());
		CheckBox box = agreement.findViewById(R.id.check);
		// Two clicks leave the box unchecked, so agree must still do nothing.
		box.performClick();
		box.performClick();
		agreement.findViewById(R.id.agreeButton).performClick();
		assertFalse(agreement.isFinishing());
		box.performClick();
		agreement.findViewById(R.id.agreeButton).performClick();
		assertTrue(agreement.isFinishing());
		// Agreeing toasts the box's own label.
		assertEquals(box.getText().toString(), ShadowToast.getTextOfLatestToast());
		// The default passed is true, so reading false proves false was stored under IsYes.
		assertFalse(Agreement.getBoolean(agreement, "IsYes", true));

		main = Device.launch();
		Device.run(1100);
		// A fresh process after agreeing starts only UpdateActivity, with no second agreement.
		assertEquals(java.util.Arrays.asList(UpdateActivity.class.getName()), Device.started(main));
	}

	@Test
	public void privacyAndUserShowTheirTextsAndDisagreeClosesTheApp() throws Exception {
		MainActivity main = Device.launch();
		Agreement agreement = openFromLaunch(main);
		TextView text = agreement.findViewById(R.id.agreement_textview);

		agreement.findViewById(R.id.user_button).performClick();
		assertEquals(agreement.getString(R.string.useragreement), text.getText().toString());
		agreement.findViewById(R.id.privacy_button).performClick();
		assertEquals(agreement.getString(R.string.privacyagreement), text.getText().toString());

		agreement.findViewById(R.id.disagreeButton).performClick();
		assertTrue(agreement.isFinishing());
		assertTrue(main.isFinishing());
	}
}
