package com.pelmevel.yfc.mdm;

/**
 * Stand-in for the platform's YFCModuleInitializer: the module loader calls initialize() once at
 * start.
 */
public interface YFCModuleInitializer
{
	void initialize();
}
