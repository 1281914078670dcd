/*
 * Holds mutable static platform and sub-channel type numbers, shared app-wide.
 */
package com.brimemex.saga;

public class Constants {
	public static int PlatformType = 165;   
	public static int SubChannelType = 0;
}
