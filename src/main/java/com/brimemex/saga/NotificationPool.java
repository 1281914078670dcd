package com.brimemex.saga;

import java.util.HashMap;
import java.util.Map;

/**
 * The notifications filed by hour, then by minute; mNotify is true while one is posted for the
 * current window.
 */
public class NotificationPool {
	public Map<Integer, Map<Integer, NotificationContent>> mMapPool = new HashMap<Integer, Map<Integer, NotificationContent>>();
	public boolean mNotify = false;
}
