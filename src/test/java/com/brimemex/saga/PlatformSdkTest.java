/*
 * Drives the platform calls in MainActivity and checks them through Device.log() and
 * MainActivity's getters. SYSDKPlatform.answer posts every answer to the main looper, so each call
 * is followed by Device.run before anything is read. Every test but the first starts from
 * launchToTheGame; the first shows that calls made before init never reach the platform.
 */
package com.brimemex.saga;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.view.KeyEvent;

import com.m648sy.sgcqldyzaqlmzf2.yy3733.R;
import com.sy.framework.platform.SYSDKPlatform;

import java.security.Permission;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class PlatformSdkTest {
	/**
	 * By its return the log holds CODE_INIT_SUCCESS, as the next test checks, so calls made after
	 * it find the platform inited.
	 */
	private MainActivity launchToTheGame() throws Exception {
		MainActivity main = Device.launch();
		Device.updateFinished(main);
		Device.run(10);
		return main;
	}

	@Test
	public void nothingReachesThePlatformBeforeInit() throws Exception {
		Device.launch();
		MainActivity.login();
		MainActivity.pay("order7", 6, "2001,gem,55,Bob");
		MainActivity.submitUserInfo("Login", "55", "Bob", "3", "2001", "", "", "0", "0", "0");
		Device.run(10);
		String log = Device.log();
		assertTrue(log.contains("login failed : inited false\n"));
		assertTrue(log.contains("pay failed : inited false\n"));
		assertTrue(log.contains("submitUserInfo failed : inited false\n"));
		// doPay logs "platform: doPay", so its absence shows the order stopped in the app.
		assertFalse(log.contains("platform: doPay"));
		assertEquals(0, MainActivity.getLoginStatus());
	}

	@Test
	public void loginThenLogoutSwitchesTheAccountALoggedOutLogoutLogsInAndLogoutAccountLogsOut() throws Exception {
		launchToTheGame();
		assertTrue(Device.log().contains("CODE_INIT_SUCCESS"));
		MainActivity.login();
		Device.run(10);
		assertTrue(Device.log().contains("engine: onSDKMessage loginSuccess"));
		assertTrue(Device.log().contains("msg:实名制查询成功"));
		assertEquals(1, MainActivity.getLoginStatus());
		// The channel id is the platformId "sy" that doLogin puts in its answer.
		assertEquals("sy", MainActivity.getChannelID());
		String user = MainActivity.getUserId_2();
		String token = MainActivity.getToken();
		assertFalse(user.isEmpty() || token.isEmpty());

		// Logging out while logged in answers logoutSuccess2 and sets the status to 0; a second
		// logout while logged out logs in again instead.
		MainActivity.logout();
		Device.run(10);
		assertTrue(Device.log().contains("engine: onSDKMessage logoutSuccess2"));
		assertEquals(0, MainActivity.getLoginStatus());
		MainActivity.logout();
		Device.run(10);
		assertEquals(1, MainActivity.getLoginStatus());
		// doLogin keeps the user id in the "sysdk" preferences but makes a new random token on
		// every call, so the same user returns with a different token.
		assertEquals(user, MainActivity.getUserId_2());
		assertNotEquals(token, MainActivity.getToken());

		MainActivity.LogoutAccount("55", "2001", user, "3", "Bob", "sy");
		Device.run(10);
		assertEquals(0, MainActivity.getLoginStatus());
	}

	@Test
	public void failuresReportedWithNoDataAreLogged() throws Exception {
		launchToTheGame();
		for (int code : new int[] { 2, 4, 6, 8 }) {
			// Codes 2, 4, 6 and 8 are the failures of init, login, logout and pay, matching the
			// four log lines below; null data must still be logged, shown as null.
			SYSDKPlatform.getInstance().answer(code, null);
		}
		Device.run(10);
		String log = Device.log();
		for (String line : new String[] { "Init SDK Failed: msg: null", "登陆失败:null", "注销失败:null", "支付失败 : null" }) {
			assertTrue(line, log.contains(line));
		}
	}

	@Test
	public void payHandsTheParsedOrderOnAndFailsUnpaid() throws Exception {
		launchToTheGame();
		MainActivity.pay("order7", 6, "2001,gem,55,Bob");
		Device.run(10);
		String log = Device.log();
		// "2001,gem,55,Bob" lands as zoneId, productId, roleId and roleName in that order, price 6
		// becomes 6.0 and the order id travels as extendInfo, all read from the map doPay logs.
		for (String field : new String[] { "productId=gem", "roleId=55", "roleName=Bob", "zoneId=2001", "productPrice=6.0", "extendInfo=order7" }) {
			assertTrue(field, log.contains(field));
		}
		// doPay copies the order, adds code "8" and message "not paid" and answers 8, which the
		// app logs with those two values.
		assertTrue(log.contains("支付失败 : 8,not paid"));
	}

	@Test
	public void roleInfoGoesOnAsANewRoleAnOldOneOrItsLevel() throws Exception {
		launchToTheGame();
		SYSDKPlatform platform = SYSDKPlatform.getInstance();
		MainActivity.submitUserInfo("CreateRole", "55", "Bob", "3", "2001", "zone", "party", "1", "100", "0");
		Device.run(10);
		// mRoleInfo is public, so the test reads what the game last passed to setRoleInfo.
		assertEquals("1", platform.mRoleInfo.get("isNewRole"));
		assertEquals("Bob", platform.mRoleInfo.get("roleName"));
		MainActivity.submitUserInfo("Login", "55", "Bob", "3", "2001", "zone", "party", "1", "100", "0");
		Device.run(10);
		assertEquals("0", platform.mRoleInfo.get("isNewRole"));
		MainActivity.submitUserInfo("LevelChange", "55", "Bob", "4", "2001", "zone", "party", "1", "100", "0");
		Device.run(10);
		// LevelChange goes to onRoleLevelUpgrade with the level argument, raised here from 3 to 4.
		assertEquals(4, platform.mRoleLevel);
	}

	@Test
	public void theBackKeyAsksThePlatformAndItsConfirmReleasesAndEndsTheApp() throws Exception {
		MainActivity main = launchToTheGame();
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AlertDialog confirm = Device.alertAfter(null);
		assertEquals(main.getString(R.string.sure_exit_app), shadowOf(confirm).getMessage().toString());

		SecurityException exit = null;
		// System.exit consults checkExit, which throws with the status, so the exit arrives here
		// as an exception instead of ending the JVM; checkPermission is empty so every other check
		// passes.
		System.setSecurityManager(new SecurityManager() {
			public void checkPermission(Permission perm) {
			}

			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}
		});
		try {
			confirm.getButton(Dialog.BUTTON_POSITIVE).performClick();
			Device.run(10);
		} catch (SecurityException e) {
			exit = e;
		} finally {
			// Restored in finally so later tests run without this manager even when the click
			// throws something else.
			System.setSecurityManager(null);
		}
		assertEquals("exit 0", exit.getMessage());
		assertTrue(Device.log().contains("platform: release"));
		assertTrue(main.isFinishing());
	}

	@Test
	public void closeAccountAsksFirst() throws Exception {
		MainActivity main = launchToTheGame();
		MainActivity.OpenUrl("MESSAGE_CLOSE_ACCOUNT");
		Device.run(10);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(main.getString(R.string.sure_close_account), shadowOf(dialog).getTitle().toString());
		assertEquals(main.getString(R.string.sure_close_account_message), shadowOf(dialog).getMessage().toString());
	}
}
