package com.pelmevel.yfc.util;

import java.util.Objects;

/**
 * Stand-in for the platform's YFCCommon.
 */
public class YFCCommon
{
	/**
	 * @return true for null or a blank string.
	 */
	public static boolean isVoid(Object o)
	{
		return o == null || (o instanceof String && ((String)o).trim().isEmpty());
	}

	public static boolean equals(String s1, String s2)
	{
		return Objects.equals(s1, s2);
	}
}
