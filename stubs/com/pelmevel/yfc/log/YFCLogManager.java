package com.pelmevel.yfc.log;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Stand-in for the platform's YFCLogManager, over java.util.logging's root logger.
 */
public class YFCLogManager
{
	public static boolean verboseEnabled = false;

	/**
	 * @return whether the root logger logs the level: the debug level (10000) and below as FINE, others as INFO.
	 */
	public static boolean isLevelEnabled(int level)
	{
		return Logger.getLogger("").isLoggable(level <= 10000 ? Level.FINE : Level.INFO);
	}
}
