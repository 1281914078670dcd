/*
 * Stand-in for the game platform's SDK (com.sy.framework), which cannot be had: the lifecycle calls
 * the app forwards, doing nothing. See README.md.
 */
package com.sy.framework;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

public class SPluginWrapper {
	public static void onStart() {
	}

	public static void onPause() {
	}

	public static void onResume() {
	}

	public static void onRestart() {
	}

	public static void onStop() {
	}

	public static void onDestroy() {
	}

	public static void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	public static void onNewIntent(Intent intent) {
	}

	public static void onBackPressed() {
	}

	public static void onSaveInstanceState(Bundle outState) {
	}

	public static void onConfigurationChanged(Configuration newConfig) {
	}

	public static void onWindowFocusChanged(boolean hasFocus) {
	}
}
