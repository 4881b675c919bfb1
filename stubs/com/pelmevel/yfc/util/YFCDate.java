package com.pelmevel.yfc.util;

import com.pelmevel.yfc.date.YDate;

/**
 * Stand-in for the platform's YFCDate: a date that YFCDateUtils can move.
 */
public class YFCDate extends YDate
{
	YFCDate(long time)
	{
		super(time);
	}

	void addMillis(long millis)
	{
		time += millis;
	}

	/**
	 * This stand-in always compares with the time of day; the flag is taken and not used.
	 */
	public boolean gt(YDate date, boolean bIgnoreTime)
	{
		return after(date);
	}
}
