package com.pelmevel.util;

import com.pelmevel.yfc.util.YFCCommon;

/**
 * Stand-in for the platform's YFCUtils; it hands on to the YFCCommon stand-in.
 */
public class YFCUtils
{
	public static boolean isVoid(String s)
	{
		return YFCCommon.isVoid(s);
	}

	public static boolean equals(String s1, String s2)
	{
		return YFCCommon.equals(s1, s2);
	}
}
