/*
 * Keeps a pool of notification texts keyed first by delay and then by a start time, and posts one
 * when a received time falls in a window. OnAdd fills the pool, OnClear empties it, and OnReceive
 * matches an incoming delay and actual time against it. All three lock on mPool, so calls from
 * different threads are serialized. mPool.mNotify holds the last posting while matches continue,
 * so one window produces a single notification.
 */
package com.brimemex.saga;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import com.m648sy.sgcqldyzaqlmzf2.yy3733.R;

import java.util.HashMap;
import java.util.Map;

public class NotificationOper {

	public static NotificationPool mPool = new NotificationPool();
	
	public static void OnReceive(Context pContext, int delay, int actual)
	{
		synchronized (mPool)
		{
			boolean bSend = false;
			// An unknown delay matches nothing, so the code falls through and mNotify is reset.
			if ( mPool.mMapPool.containsKey(delay) )
			{
				Map<Integer, NotificationContent> mapContent = mPool.mMapPool.get(delay);
				for (Map.Entry<Integer, NotificationContent> entry : mapContent.entrySet())
				{
					int time = entry.getKey().intValue();
					// The window is five units wide. With time 100, actual values 100 through 104
					// match and 105 does not.
					if ( actual >= time && actual < time+5 )
					{
						// request notify
						if ( !mPool.mNotify )
						{
							NotificationContent content = entry.getValue();

							Intent bcIntent = new Intent(Intent.ACTION_MAIN);
							bcIntent.addCategory(Intent.CATEGORY_LAUNCHER);
							bcIntent.setComponent(new ComponentName(pContext.getPackageName(), MainActivity.class.getCanonicalName()));
							bcIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);

							// Request code 0 with FLAG_UPDATE_CURRENT reuses one pending intent
							// for every posting.
							PendingIntent pendingIntent = PendingIntent.getActivity(pContext, 0, bcIntent, PendingIntent.FLAG_UPDATE_CURRENT);

							NotificationCompat.Builder notifyBuilder = new NotificationCompat.Builder(pContext)
									.setSmallIcon(R.drawable.ic_launcher)
									.setContentTitle(content.mTitle)
									.setContentText(content.mText)
									.setWhen(System.currentTimeMillis())
									.setTicker(content.mTicker)
									.setOngoing(true)
									.setAutoCancel(true)
									.setContentIntent(pendingIntent);
							
							NotificationManager nm = (NotificationManager)pContext.getSystemService(Context.NOTIFICATION_SERVICE);
							// Id 1 is fixed, so each posting replaces the previous notification.
							nm.notify(1, notifyBuilder.build());
							
							mPool.mNotify = true;
						}
						
						bSend = true;
						break;
					}
				}
			}
			
			if ( !bSend )
			{
				// Clearing the flag once no entry matches lets the next matching time post again.
				mPool.mNotify = false;
			}
		}
	}
	static void OnAdd(int delay, int actual, String szTitle, String szText, String szTicker)
	{
		synchronized (mPool)
		{
			NotificationContent content = new NotificationContent();
			content.mTitle = szTitle;
			content.mText = szText;
			content.mTicker = szTicker;
			
			if ( mPool.mMapPool.containsKey(delay) )
			{
				Map<Integer, NotificationContent> mapContent = mPool.mMapPool.get(delay);
				if ( mapContent.containsKey(actual) )
				{
					mapContent.remove(actual);
				}
				// A second OnAdd with the same delay and actual replaces the earlier content.
				mapContent.put(actual, content);
			}
			else
			{
				Map<Integer, NotificationContent> mapContent = new HashMap<Integer, NotificationContent>();
				mapContent.put(actual, content);
				mPool.mMapPool.put(delay, mapContent);
			}
		}
	}
	static void OnClear()
	{
		synchronized (mPool)
		{
			// Empties the texts but leaves mNotify unchanged.
			mPool.mMapPool.clear();
		}
	}
}
