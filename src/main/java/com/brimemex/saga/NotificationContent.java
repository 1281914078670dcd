/*
 * Plain holder for one notification's title, text and ticker strings.
 */
package com.brimemex.saga;

public class NotificationContent {
	public String mTitle;
	public String mText;
	public String mTicker;
}
