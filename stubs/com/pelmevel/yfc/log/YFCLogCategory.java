package com.pelmevel.yfc.log;

import java.util.logging.Logger;

/**
 * Stand-in for the platform's YFCLogCategory: hands on to java.util.logging, debug as FINE.
 */
public class YFCLogCategory
{
	private final Logger logger;

	private YFCLogCategory(Logger logger)
	{
		this.logger = logger;
	}

	public static YFCLogCategory instance(Class cls)
	{
		return new YFCLogCategory(Logger.getLogger(cls.getName()));
	}

	public void debug(String sMessage)
	{
		logger.fine(sMessage);
	}

	public void info(String sMessage)
	{
		logger.info(sMessage);
	}

	public void error(String sMessage)
	{
		logger.severe(sMessage);
	}

	/**
	 * This stand-in keeps no timers: it logs at debug that the named one ended.
	 */
	public void endTimer(String sName)
	{
		logger.fine("Timer ended: " + sName);
	}
}
