package com.pelmevel.yfs.core;

/**
 * Stand-in for the platform's YFSSystem: settings are the JVM's system properties (-Dname=value).
 */
public class YFSSystem
{
	public static String getProperty(String sName)
	{
		return System.getProperty(sName);
	}
}
