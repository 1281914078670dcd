package com.brimemex.saga;

import android.app.ActivityManager;
import android.content.Context;
import android.opengl.GLSurfaceView;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.melmemex.sagaclient.ClientJNI;

/**
 * The game's OpenGL ES view. Touches and typed text reach the engine on the GL thread, as the
 * renderer's calls do.
 */
public class MainView extends GLSurfaceView {
	private MainRenderer mRenderer;
	private SagaEditText mEditText;

	public MainView(Context context) {
		super(context);
		setEGLContextClientVersion(2);
	}

	public void setMainViewRenderer(MainRenderer renderer) {
		mRenderer = renderer;
		setRenderer(renderer);
	}

	public void setSagaEditText(SagaEditText editText) {
		mEditText = editText;
		mEditText.setMainView(this);
	}

	/**
	 * Enter in the box: its text goes to the engine, and the box and the soft keyboard hide.
	 */
	public void setEnterFinish() {
		final String text = mEditText.getText().toString();
		queueEvent(new Runnable() {
			public void run() {
				ClientJNI.setIMEText(text);
			}
		});
		InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
		mEditText.setVisibility(View.GONE);
	}

	/**
	 * One engine call per pointer, with its id: a move reports every pointer, the other actions the
	 * pointer they are about.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		final int index = event.getActionIndex();
		final int id = event.getPointerId(index);
		final float x = event.getX(index);
		final float y = event.getY(index);
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_POINTER_DOWN:
			queueEvent(new Runnable() {
				public void run() {
					ClientJNI.touchBegin(id, x, y);
				}
			});
			break;
		case MotionEvent.ACTION_MOVE:
			for (int i = 0; i < event.getPointerCount(); i++) {
				final int moveId = event.getPointerId(i);
				final float moveX = event.getX(i);
				final float moveY = event.getY(i);
				queueEvent(new Runnable() {
					public void run() {
						ClientJNI.touchMove(moveId, moveX, moveY);
					}
				});
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_POINTER_UP:
		case MotionEvent.ACTION_CANCEL:
			queueEvent(new Runnable() {
				public void run() {
					ClientJNI.touchEnd(id, x, y);
				}
			});
			break;
		}
		return true;
	}

	public void takeScreenShot(String path) {
		mRenderer.takeScreenShot(path);
	}

	/**
	 * The GL strings can be read only on the GL thread; the device configuration tells the GLES
	 * version.
	 */
	public String getGPUInfo() {
		ActivityManager am = (ActivityManager) getContext().getSystemService(Context.ACTIVITY_SERVICE);
		return "OpenGL ES " + am.getDeviceConfigurationInfo().getGlEsVersion();
	}
}
