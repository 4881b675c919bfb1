package com.pelmevel.yfc.date;

import java.time.Instant;

/**
 * Stand-in for the platform's YTimestamp: a YDate that keeps and prints its time of day.
 */
public class YTimestamp extends YDate
{
	private YTimestamp(long time)
	{
		super(time);
	}

	public static YTimestamp newTimestamp()
	{
		return newTimestamp(null, 0);
	}

	/**
	 * @return base (now, when null) plus the given seconds, which may be negative.
	 */
	public static YTimestamp newTimestamp(YDate base, int seconds)
	{
		return new YTimestamp((base == null ? System.currentTimeMillis() : base.time) + seconds * 1000L);
	}

	@Override
	public String getString()
	{
		return Instant.ofEpochMilli(time).toString();
	}
}
