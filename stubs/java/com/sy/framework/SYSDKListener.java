/*
 * Stand-in for the game platform's sign-in and billing SDK (com.sy.framework), which cannot be had:
 * own code, only the members the app calls. See README.md.
 */
package com.sy.framework;

import java.util.Map;

public interface SYSDKListener {
	void onCallBack(int code, Map<String, String> data);
}
