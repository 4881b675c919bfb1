package com.pelmevel.yfc.util;

/**
 * Stand-in for the platform's YFCDoubleUtils: double comparisons that treat values closer than
 * EPSILON as equal.
 */
public class YFCDoubleUtils
{
	private static final double EPSILON = 1e-6;

	public static boolean equals(double d1, double d2)
	{
		return Math.abs(d1 - d2) < EPSILON;
	}

	public static boolean lessThan(double d1, double d2)
	{
		return d1 < d2 && !equals(d1, d2);
	}

	public static boolean greaterThan(double d1, double d2)
	{
		return d1 > d2 && !equals(d1, d2);
	}

	public static boolean lessThanEqualTo(double d1, double d2)
	{
		return !greaterThan(d1, d2);
	}
}
