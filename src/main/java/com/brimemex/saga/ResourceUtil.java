/*
 * Finds a layout id by name in the app's package, 0 if none.
 */
package com.brimemex.saga;

import android.content.Context;

public class ResourceUtil {
	public static int getLayoutId(Context context, String name) {
		return context.getResources().getIdentifier(name, "layout", context.getPackageName());
	}
}
