package com.brimemex.saga;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;

import com.sy.framework.platform.SYSDKPlatform;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.function.BooleanSupplier;

import javax.microedition.khronos.opengles.GL10;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;

/**
 * Plays the phone around the app for Launch and the tests: its storage, its main thread in real
 * time, the GL thread's calls, and a new process for each test (the app's static state as at a
 * start: Robolectric runs every test in one process).
 */
final class Device {
	/** A GL10 whose calls do nothing: there is no GPU here. */
	static final GL10 GL = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] { GL10.class },
			(proxy, method, args) -> null);

	private Device() {
	}

	/** A new process: the app's static state as its classes start it. */
	static void newProcess() throws Exception {
		set(MainRenderer.class, "mbFirst", true);
		set(MainRenderer.class, "mInited", false);
		for (String flag : new String[] { "mCopyFinished", "mCopySucceeded", "mCheckNetInit", "mCheckNetFinished" }) {
			set(UpdateActivity.class, flag, false);
		}
		set(UpdateActivity.class, "m_bFirstWaitComfirm", true);
		set(UpdateActivity.class, "m_bFirstWaitRestart", true);
		set(Agreement.class, "sp", null);
		NotificationOper.mPool = new NotificationPool();
		Constructor<SDKManager> sdk = SDKManager.class.getDeclaredConstructor();
		sdk.setAccessible(true);
		set(SDKManager.class, "instance", sdk.newInstance());
		SYSDKPlatform.getInstance().mRoleInfo = null;
		MainActivity.batterylevel = 0;
		ShadowLog.clear();
	}

	/** Free space on the data partition, in 4 KiB blocks. */
	static void freeStorage(int blocks) {
		ShadowStatFs.registerStats(Environment.getDataDirectory(), blocks, blocks, blocks);
	}

	/** The active network: a ConnectivityManager.TYPE_..., or null for none. */
	static void network(Integer type) {
		ConnectivityManager cm = (ConnectivityManager) MainActivity.mActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(type == null ? null
				: ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
	}

	/** Launches the app as the launcher does, on a phone with 400 MB free. */
	static MainActivity launch() throws Exception {
		newProcess();
		freeStorage(100000);
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	/** Opens an activity the app started, as Android would. */
	static <T extends Activity> T open(Class<T> type, Intent intent) {
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** Runs the main thread, and the app's own threads beside it, for ms of real time. */
	static void run(long ms) throws InterruptedException {
		for (long t = 0; t < ms; t += 10) {
			shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(10));
			Thread.sleep(10);
		}
	}

	/** The update screen MainActivity started 1 s after launch finishes, as at state 0. */
	static void updateFinished(MainActivity main) throws InterruptedException {
		run(1100);
		Intent update = shadowOf(main).getNextStartedActivityForResult().intent;
		shadowOf(main).receiveResult(update, Activity.RESULT_CANCELED, update);
	}

	/** The class names of the activities activity started since last asked, in no set order. */
	static java.util.List<String> started(Activity activity) {
		java.util.List<String> names = new java.util.ArrayList<>();
		for (Intent intent; (intent = shadowOf(activity).getNextStartedActivity()) != null; ) {
			names.add(intent.getComponent().getClassName());
		}
		return names;
	}

	/** Runs the main thread until done holds, for 10 s at most. */
	static boolean until(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
			run(10);
		}
		return done.getAsBoolean();
	}

	/** The next alert the app shows after previous, progress dialogs aside; null after 10 s. */
	static AlertDialog alertAfter(Dialog previous) throws InterruptedException {
		until(() -> {
			AlertDialog latest = ShadowAlertDialog.getLatestAlertDialog();
			return latest != null && latest != previous && !(latest instanceof ProgressDialog);
		});
		AlertDialog latest = ShadowAlertDialog.getLatestAlertDialog();
		return latest != previous && !(latest instanceof ProgressDialog) ? latest : null;
	}

	/** The renderer the game view draws with. */
	static MainRenderer renderer() throws Exception {
		return (MainRenderer) get(MainView.class, "mRenderer", get(MainActivity.class, "mView"));
	}

	/** What the app and the engine logged under "Saga", a line each. */
	static String log() {
		StringBuilder sb = new StringBuilder();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Saga")) {
			sb.append(item.msg).append('\n');
		}
		return sb.toString();
	}

	static Object get(Class<?> type, String name) throws Exception {
		return get(type, name, null);
	}

	static Object get(Class<?> type, String name, Object target) throws Exception {
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		return field.get(target);
	}

	static void set(Class<?> type, String name, Object value) throws Exception {
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		field.set(null, value);
	}
}
