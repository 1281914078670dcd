package com.brimemex.saga;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.Handler;

/**
 * What MainActivity shares with the rest of the app: set in its init.
 */
public class GameContext {
	public static VideoView VIDEO_VIEW;
	public static Handler HANDLER;
	public static AssetManager ASSERTMGR;
	public static Context CONTEXT;
}
