/*
 * Drives the native client from the GL thread. onSurfaceChanged records the surface size, which
 * the first frame passes once to ClientJNI.setRect. The first 49 frames only count; on the 50th
 * frame MainActivity.mActivity.initClient runs, and every later frame calls update. A screenshot
 * request from any thread just sets a flag; the next frame reads the pixels, writes a JPEG and
 * opens a share dialog on the UI thread.
 */
package com.brimemex.saga;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLSurfaceView;
import android.util.Log;

import com.melmemex.sagaclient.ClientJNI;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.ShortBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class MainRenderer implements GLSurfaceView.Renderer {

	private int m_width;
	private int m_height;
	private int mCount;
	/**
	 * Both flags are static, so setRect and initClient run once per process even if a new renderer
	 * replaces this one.
	 */
	private static boolean mInited = false;
	private static boolean mbFirst = true;
	private boolean m_bTakeScreenShot = false;
	private String m_strScreenShotPath = "";
	protected Context mContext;
	public MainRenderer(Context pContext)
	{
		this.mContext = pContext;
	}
	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		Log.i("Saga", "onSurfaceCreated");
	}

	@Override
	public void onDrawFrame(GL10 gl) {
		mCount++;
		
		if ( mbFirst )
        {
			mbFirst = false;
            ClientJNI.setRect(m_width, m_height);
        }
		
		if ( mInited )
		{
			MainActivity.mActivity.update();
		}
		else
		{
			// mCount reaches 50 on the 50th frame, which calls initClient; setting mInited
			// afterwards keeps initClient from running again.
			if ( mCount >= 50)
			{
				MainActivity.mActivity.initClient();
				mInited = true;
			}
		}
		
		// The flag is cleared before capturing, so a failed capture is not retried on the next
		// frame.
		if ( m_bTakeScreenShot )
		{
			m_bTakeScreenShot = false;
			_takeScreenShot(gl);
		}
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int w, int h) {
		Log.i("Saga", "onSurfaceChanged : " + w + ", " + h);
		m_width = w;
		m_height = h;
	}
	
	public void takeScreenShot(String strPath)
	{
		m_strScreenShotPath = strPath;
		m_bTakeScreenShot = true;
	}
	
	/**
	 * Runs on the GL thread, because glReadPixels needs the current GL context.
	 */
	private void _takeScreenShot(GL10 gl) {
		if(mContext == null)
			return;
		Bitmap bmp = _getBitmapFromGL(m_width, m_height, gl);

		File imagePath = new File(m_strScreenShotPath);
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(imagePath);
			// A false result from compress becomes an IOException, so it is logged like a write
			// error and no share dialog opens.
			if (!bmp.compress(Bitmap.CompressFormat.JPEG, 100, fos))
				throw new IOException("JPEG not written");
			fos.flush();
		} catch (Exception e) {
			Log.e("Saga", "takeScreenShot failed: " + e);
			return;
		} finally {
			try {
				if (fos != null)
					fos.close();
				// Recycling in finally frees the bitmap on both the success and the failure path.
				bmp.recycle();
			} catch (Exception ee) {}
		}
		
		MainActivity.mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				new AndroidShare(mContext, "Android Share", m_strScreenShotPath).show();
			}
		});
	}

	private Bitmap _getBitmapFromGL(int w, int h, GL10 gl) {
		int screenshotSize = w * h;
		ByteBuffer bb = ByteBuffer.allocate(screenshotSize * 4);
		bb.order(ByteOrder.nativeOrder());  
		gl.glReadPixels(0, 0, w, h, GL10.GL_RGBA,GL10.GL_UNSIGNED_BYTE, bb); 

		int pixelsBuffer[] = new int[screenshotSize];  
		bb.asIntBuffer().get(pixelsBuffer);
    
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.RGB_565);  
		// GL rows start at the bottom. An offset of the last row and a stride of -w flip the
		// image: for w=4, h=2, row 0 is read from indices 4..7 and row 1 from 0..3.
		bitmap.setPixels(pixelsBuffer, screenshotSize-w, -w, 0, 0, w, h);
	    
		short sBuffer[] = new short[screenshotSize];  
		ShortBuffer sb = ShortBuffer.wrap(sBuffer);  
		bitmap.copyPixelsToBuffer(sb);  

		//Making created bitmap (from OpenGL points) compatible with Android bitmap  
		for (int i = 0; i < screenshotSize; ++i) {                   
			short v = sBuffer[i];  
			// Swaps the 5-bit fields at bits 0-4 and 11-15 and keeps the 6 middle bits, exchanging
			// red and blue. Example: 0x001F becomes 0xF800.
			sBuffer[i] = (short) (((v&0x1f) << 11) | (v&0x7e0) | ((v&0xf800) >> 11));  
		}  
		sb.rewind();  
		bitmap.copyPixelsFromBuffer(sb);
		
		return bitmap.copy(Bitmap.Config.ARGB_8888, false);
	}
}
