package com.pelmevel.yfc.util;

/**
 * Stand-in for the platform's YFCDateUtils.
 */
public class YFCDateUtils
{
	/**
	 * This stand-in always returns the current time of day; the flag is taken and not used.
	 */
	public static YFCDate getCurrentDate(boolean bWithTime)
	{
		return new YFCDate(System.currentTimeMillis());
	}

	/**
	 * Moves the date passed in by the given minutes, which may be negative.
	 */
	public static void addMinutes(YFCDate date, int minutes)
	{
		date.addMillis(minutes * 60000L);
	}
}
