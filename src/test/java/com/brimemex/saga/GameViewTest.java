/*
 * Robolectric tests of the game view and MainActivity's calls into it. They cover engine init
 * timing, touches and the input box, a screenshot share, server list and announcement fetches, and
 * video playback. Engine calls are observed as lines logged under the Saga tag, and the GL thread
 * is played by calling the renderer directly with Device.GL.
 */
package com.brimemex.saga;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.melmemex.sagaclient.ClientJNI;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GameViewTest {
	@Test
	public void framesSizeOnceInitOnFiftiethAndRunOnceTheUpdateFinished() throws Exception {
		MainActivity main = Device.launch();
		MainRenderer renderer = Device.renderer();
		// Only the first surface size counts: the later 720x1280 must not reach setRect.
		renderer.onSurfaceChanged(Device.GL, 1280, 720);
		for (int i = 0; i < 49; i++) {
			renderer.onDrawFrame(Device.GL);
		}
		renderer.onSurfaceChanged(Device.GL, 720, 1280);
		// Forty-nine frames are not enough; init comes on the fiftieth frame, which also passes
		// the stored 1280x720.
		assertFalse(Device.log().contains("engine: init"));
		renderer.onDrawFrame(Device.GL);
		String log = Device.log();
		assertTrue(log.contains("engine: setRect 1280 720") && !log.contains("engine: setRect 720"));
		assertTrue(log.contains("engine: init"));

		FrameLayout frame = (FrameLayout) Device.get(MainActivity.class, "mFrameLayout");
		renderer.onDrawFrame(Device.GL);
		Device.run(50);
		// The frame holds four children until the update screen returns; after a further frame,
		// one is gone.
		assertEquals(4, frame.getChildCount());
		Device.updateFinished(main);
		renderer.onDrawFrame(Device.GL);
		Device.run(50);
		assertEquals(3, frame.getChildCount());

		main.onPause();
		main.onResume();
		main.onLowMemory();
		// Twenty is passed as the trim level; the log must show low memory directly before trim.
		main.onTrimMemory(20);
		assertTrue(Device.log().contains("engine: onPause\n"));
		assertTrue(Device.log().contains("engine: onResume\n"));
		assertTrue(Device.log().contains("engine: onSDKMessage onLowMemory\nengine: onSDKMessage onTrimMemory"));
	}

	@Test
	public void touchesReachTheEngineWithTheirPointerIds() throws Exception {
		Device.launch();
		View view = (View) Device.get(MainActivity.class, "mView");
		long t = SystemClock.uptimeMillis();
		MotionEvent.PointerProperties[] props = { new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties() };
		// Pointer ids 3 and 7 differ from their indexes 0 and 1, so the log shows ids.
		props[0].id = 3;
		props[1].id = 7;
		MotionEvent.PointerCoords[] at = { new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords() };
		at[0].x = 10;
		at[0].y = 20;
		at[1].x = 30;
		at[1].y = 40;
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, props, at, 0, 0, 1, 1, 0, 0, 0, 0));
		// The pointer index bits in the action name pointer 1, so the down is reported for id 7 at
		// 30,40.
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2, props, at, 0, 0, 1, 1, 0, 0, 0, 0));
		at[0].x = 11;
		at[1].x = 31;
		// A move reports both pointers, with x now 11 and 31.
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 2, props, at, 0, 0, 1, 1, 0, 0, 0, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2, props, at, 0, 0, 1, 1, 0, 0, 0, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 1, props, at, 0, 0, 1, 1, 0, 0, 0, 0));

		String expected = "engine: touchBegin 3 10 20\nengine: touchBegin 7 30 40\nengine: touchMove 3 11 20\n"
				+ "engine: touchMove 7 31 40\nengine: touchEnd 7 31 40\nengine: touchEnd 3 11 20\n";
		// Engine calls run later on the GL thread, so the log is polled for up to 10 s.
		assertTrue(Device.until(() -> Device.log().contains(expected)));
	}

	@Test
	public void enterHandsTheTextToTheEngineAndHidesTheBox() throws Exception {
		Device.launch();
		SagaEditText box = (SagaEditText) Device.get(MainActivity.class, "mEdittext", MainActivity.mActivity);
		box.setVisibility(View.VISIBLE);
		box.setText("你好 world");
		box.onKeyDown(KeyEvent.KEYCODE_ENTER, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));

		assertEquals(View.GONE, box.getVisibility());
		// The box hides at once, while the text reaches the engine only after the queued GL-thread
		// call runs.
		assertTrue(Device.until(() -> "你好 world".equals(ClientJNI.getIMEText())));
	}

	@Test
	public void shareToFriendsCapturesTheNextFrameAndOffersIt() throws Exception {
		MainActivity main = Device.launch();
		// The data directory is created first so the shot has a place under it.
		new File(MainActivity.getDataPath()).mkdirs();
		MainRenderer renderer = Device.renderer();
		renderer.onSurfaceChanged(Device.GL, 64, 32);
		MainActivity.shareToFriends();
		// The capture is taken on the next drawn frame, and the chooser is started once the main
		// thread runs.
		renderer.onDrawFrame(Device.GL);
		Device.run(50);

		Intent chooser = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("image/jpeg", send.getType());
		File shot = new File(((android.net.Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
		assertTrue(shot.getPath().startsWith(MainActivity.getDataPath()));
		assertTrue(shot.length() > 0);
	}

	@Test
	public void serverListAndAnnouncementReachTheEngine() throws Exception {
		Device.launch();
		MainActivity.FetchServerList();
		MainActivity.FetchAnnouncement();
		assertTrue(MainActivity.IsServerListDownload());
		assertTrue(Device.log().contains("engine: fetchServerList\nengine: fetchAnnouncement"));
	}

	@Test
	public void playVideoShowsTheViewUntilTheVideoEnds() throws Exception {
		Device.launch();
		MainActivity.playVideo("open.mp4");
		Device.run(10);
		VideoView video = GameContext.VIDEO_VIEW;
		assertEquals(View.VISIBLE, video.getVisibility());
		assertEquals(MainActivity.getDataPath() + "open.mp4", shadowOf(video).getVideoPath());
		assertEquals(org.robolectric.shadows.ShadowVideoView.START, shadowOf(video).getCurrentVideoState());

		// Completing playback hides the view and logs setPlayVideoCancel from the engine.
		shadowOf(video).getOnCompletionListener().onCompletion(null);
		assertEquals(View.INVISIBLE, video.getVisibility());
		assertTrue(Device.log().contains("engine: setPlayVideoCancel"));
	}
}
