package com.pelmevel.yfc.date;

import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneOffset;

/**
 * Stand-in for the platform's YDate: a point in time, held in milliseconds (UTC) and compared by
 * value.
 */
public class YDate
{
	private static final YDate HIGH_DATE = new YDate("2500-01-01");
	private static final YDate LOW_DATE = new YDate("1900-01-01");

	protected long time;

	protected YDate(long time)
	{
		this.time = time;
	}

	/**
	 * Makes the start of a day given as yyyy-MM-dd.
	 */
	public YDate(String sDate)
	{
		this(LocalDate.parse(sDate).atStartOfDay(ZoneOffset.UTC).toInstant().toEpochMilli());
	}

	public static YDate getHighDate()
	{
		return HIGH_DATE;
	}

	public static YDate getLowDate()
	{
		return LOW_DATE;
	}

	public boolean after(YDate date)
	{
		return time > date.time;
	}

	public boolean before(YDate date)
	{
		return time < date.time;
	}

	public boolean gte(YDate date)
	{
		return time >= date.time;
	}

	public boolean lte(YDate date)
	{
		return time <= date.time;
	}

	@Override
	public boolean equals(Object o)
	{
		return o instanceof YDate && ((YDate)o).time == time;
	}

	@Override
	public int hashCode()
	{
		return Long.hashCode(time);
	}

	public String getString()
	{
		return Instant.ofEpochMilli(time).atOffset(ZoneOffset.UTC).toLocalDate().toString();
	}
}
