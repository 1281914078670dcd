/*
 * Declares the static entry points into the native client, covering lifecycle, rendering and
 * update, touch, input method text, voice input, patch download queries and asset or path setup.
 * Each method is bound to native code at runtime. Calling one before its library is loaded throws
 * UnsatisfiedLinkError. Of these, the shown code calls setRect once, on the renderer's first
 * frame.
 */
package com.melmemex.sagaclient;

import android.content.Context;
import android.content.res.AssetManager;

public class ClientJNI{
	public static native void  init();
	public static native void  destroy();
	public static native void  setRect(int width, int height);
	public static native void  render();
	public static native void  update();
	/**
	 * Touch calls carry a pointer id, so several pointers can be tracked at once through matching
	 * begin, move and end calls.
	 */
	public static native void  touchBegin(int pointerID, float x, float y);
	public static native void  touchMove(int pointerID, float x, float y);
	public static native void  touchEnd(int pointerID, float x, float y);
	public static native void  onPause();	
	public static native void  onResume();
	public static native String    getIMEText();
	public static native void  setIMEText(String strText);
	public static native void  onSDKMessage(String message);
	public static native void  inputVoice(String voice_path, String voice_id);
	public static native void  inputVoiceResult(int result);
	public static native void  inputVoiceVolumeChanged(int volume);
	public static native boolean  IsEngineInited();
	public static native boolean  IsServerListDownload();
	/*------------------patch related*/
	public static native int  CheckUpdated();
	public static native int  GetUpdateVersion();
	public static native int  GetCurVersion();
	/**
	 * Sizes and the downloaded amount are returned as double values.
	 */
	public static native double  GetTotalSize();
	public static native double  GetPatchSize();
	public static native void  ComfirmDownload();	
	public static native double  GetDownloaded();
	public static native void SetCPUABI(String cpuabi);
	public static native void	initAssetsManager(int platformType, String diskName, String hostVer);
	public static native void	fetchServerList();
	public static native void	setNativeContext(Context pContext);
	public static native void	setAssetMgr(AssetManager assetMgr);
	public static native void	setRootPath(String rootPath);
	public static native void	setWriteablePath(String writeablePath);
	public static native void	setPlayVideoCancel();
	public static native void	fetchAnnouncement();
}
