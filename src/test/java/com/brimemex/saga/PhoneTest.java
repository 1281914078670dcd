/*
 * Robolectric tests of MainActivity's static phone helpers. They cover the battery level from its
 * broadcast, a web page in WebViewActivity and a URL in a browser, and the machine description
 * format. They also cover vibration, battery-saving brightness and the large-screen check.
 */
package com.brimemex.saga;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.BatteryManager;
import android.provider.Settings;
import android.view.ViewGroup;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowVibrator;

@RunWith(RobolectricTestRunner.class)
public class PhoneTest {
	@Test
	public void theBatteryLevelFollowsItsBroadcast() throws Exception {
		MainActivity main = Device.launch();
		main.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 37)
				.putExtra(BatteryManager.EXTRA_SCALE, 50));
		Device.run(10);
		// Level 37 on a scale of 50 reads back as 74 percent.
		assertEquals(74, MainActivity.GetBatteryLevel());
	}

	@Test
	public void startWebViewShowsThePageAndOpenUrlABrowser() throws Exception {
		MainActivity main = Device.launch();
		MainActivity.StartWebView("https://example.com/notice");
		Intent web = shadowOf(main).getNextStartedActivity();
		WebViewActivity page = Device.open(WebViewActivity.class, web);
		WebView view = (WebView) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
		// The page's WebView is the view set as the activity's content, the content frame's first
		// child.
		assertEquals("https://example.com/notice", shadowOf(view).getLastLoadedUrl());

		MainActivity.OpenUrl("https://example.com/");
		Intent browser = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		// OpenUrl starts a plain ACTION_VIEW intent with the URL as data rather than
		// WebViewActivity.
		assertEquals("https://example.com/", browser.getDataString());
	}

	@Test
	public void theMachineDescriptionNamesModelMemoryCpuGpuAndMac() throws Exception {
		Device.launch();
		String desc = MainActivity.getMachineDesc();
		// Fields come comma-separated in fixed order, each a label, a colon and a non-empty value.
		assertTrue(desc, desc.matches("Model:.+,Name:.+,Memory:.+,OS:Android OS API-35,CPU:.+,GPU:OpenGL ES .+,MAC:.+"));
	}

	@Test
	public void shakeVibratesAndOptimizeBatteryDimsToAnEighth() throws Exception {
		MainActivity main = Device.launch();
		MainActivity.shakePhone(300);
		ShadowVibrator vibrator = shadowOf((android.os.Vibrator) main.getSystemService(android.content.Context.VIBRATOR_SERVICE));
		assertTrue(vibrator.isVibrating());
		assertEquals(300, vibrator.getMilliseconds());

		Settings.System.putInt(main.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 200);
		MainActivity.SetOptimizeBattery(true);
		// The brightness change lands about a second later, so the main thread runs 1010 ms before
		// each check.
		Device.run(1010);
		// System brightness 200 of 255 cut to an eighth is 200 / 8 / 255, about 0.098 of full;
		// turning it off restores 200 / 255.
		assertEquals(200 / 8f / 255, main.getWindow().getAttributes().screenBrightness, 1e-6);
		MainActivity.SetOptimizeBattery(false);
		Device.run(1010);
		assertEquals(200 / 255f, main.getWindow().getAttributes().screenBrightness, 1e-6);
	}

	@Test
	public void isIPadFollowsTheScreenSize() throws Exception {
		Device.launch();
		// The large qualifier counts as a tablet and normal does not.
		RuntimeEnvironment.setQualifiers("large");
		assertTrue(MainActivity.IsIPad());
		RuntimeEnvironment.setQualifiers("normal");
		assertFalse(MainActivity.IsIPad());
	}
}
