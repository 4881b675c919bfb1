/*
 * Reads hot-SKU tuning properties from system configuration when the module starts and copies each
 * one that is set onto static fields of YFSAvailHotSkuManager. initialize delegates to one static
 * method, which checks the properties one at a time. A void property leaves the manager's current
 * value in place. Boolean switches are only ever turned on here, never off. Numbers are parsed
 * without a catch, so a malformed value throws NumberFormatException out of initialize.
 */
package com.pelmevel.inv.core.initializer;

import com.pelmevel.inv.business.inventory.hotsku.YFSAvailHotSkuManager;
import com.pelmevel.yfc.log.YFCLogCategory;
import com.pelmevel.yfc.mdm.YFCModuleInitializer;
import com.pelmevel.yfc.util.YFCCommon;
import com.pelmevel.yfs.core.YFSSystem;

import java.util.ArrayList;

public class INVHotSKUInitializer implements YFCModuleInitializer{

	private static YFCLogCategory	cat							= YFCLogCategory.instance(INVHotSKUInitializer.class);
	public void initialize() {
		initializeHotSKUManagerParameters();
	}
	private static void initializeHotSKUManagerParameters() {
		
		cat.debug("Initializing Hot SKU Manager Parameters...");
		String sProp = YFSSystem.getProperty("yfs.hotsku.useHotSKUFeature");
		// The flag is set only when the value equals "Y"; any other non-void value, such as "N",
		// leaves the flag as it was.
		if(!YFCCommon.isVoid(sProp)) {
			if(YFCCommon.equals(sProp, "Y"))
				YFSAvailHotSkuManager.bUseHotSKUFeature = true;
		}
		
		sProp = YFSSystem.getProperty("yfs.hotsku.useTimeOutLocking");
		if(!YFCCommon.isVoid(sProp)) {
			if(YFCCommon.equals(sProp, "Y"))
				YFSAvailHotSkuManager.bUseTimeOutLocking = true;
		}
		
		sProp = YFSSystem.getProperty("yfs.hotsku.numRequestsInTrackingWindowToKeepAsHotSku");
		if(!YFCCommon.isVoid(sProp)) {
			YFSAvailHotSkuManager.minTrackingWindowCountForKeepingAsHotSKU = Integer.parseInt(sProp);
		}

		sProp = YFSSystem.getProperty("yfs.hotsku.numberOfAbnormalLocksForSwitchToHotSKU");
		if(!YFCCommon.isVoid(sProp)) {
			YFSAvailHotSkuManager.numberOfAbnormalLocksForSwitchToHotSKU = Integer.parseInt(sProp);
		}

		sProp = YFSSystem.getProperty("yfs.hotsku.qtyMultiplier");
		if(!YFCCommon.isVoid(sProp)) {
			// Parsed as a double, so fractional settings such as "1.5" are accepted.
			YFSAvailHotSkuManager.qtyMultiplier = Double.parseDouble(sProp);
		}

		sProp = YFSSystem.getProperty("yfs.hotsku.secondsToClassifyAsAbnormalTime");
		if(!YFCCommon.isVoid(sProp)) {
			YFSAvailHotSkuManager.secondsToClassifyAsAbnormalTime = Double.parseDouble(sProp);
		}
		
		sProp = YFSSystem.getProperty("yfs.hotsku.windowTimeInMinutes");
		if(!YFCCommon.isVoid(sProp)) {
			YFSAvailHotSkuManager.windowTimeInMinutes = Double.parseDouble(sProp);
		}
		
		sProp = YFSSystem.getProperty("yfs.hotsku.highRequestQuantityMultiplier");
		if(!YFCCommon.isVoid(sProp)) {
			YFSAvailHotSkuManager.highRequestQtyMultiplier =  Double.parseDouble(sProp);
		}
		
		sProp = YFSSystem.getProperty("yfs.hotsku.maxItemMapSizeInMemory");
		if(!YFCCommon.isVoid(sProp)) {
			YFSAvailHotSkuManager.iMaxItemMapSize =  Integer.parseInt(sProp);
		}
		
		sProp = YFSSystem.getProperty("yfs.Hotsku.useAvailabilityAcrossNodes");
		if(!YFCCommon.isVoid(sProp) && YFCCommon.equals(sProp, "Y")) {
			YFSAvailHotSkuManager.useAvailabilityAcrossNodes = true;
		}
		
		sProp = YFSSystem.getProperty("yfs.hotsku.itemMapPurgeLeadTime");
		if(!YFCCommon.isVoid(sProp)) {
			YFSAvailHotSkuManager.itemMapPurgeLeadTime =  Double.parseDouble(sProp);
		}
		sProp = YFSSystem.getProperty("yfs.hotsku.skipLockInventoryitemList");
		if (!YFCCommon.isVoid(sProp)) {
			// Entries are kept exactly as written, spaces included: "A, B" gives "A" and " B".
			// String.split drops trailing empty entries, so "A,B," gives two items.
			String[] itemList = sProp.split(",");
			ArrayList<String> list = new ArrayList<String>();
			for (int i = 0; i < itemList.length; i++) {
				list.add(itemList[i]);
			}
			// Replaces the manager's list outright rather than merging with any earlier contents.
			YFSAvailHotSkuManager.skipLockInventoryItemList = list;
			cat.debug("skipLockInventoryItemList list loaded with :" + list.toString());
		}
		
		sProp = YFSSystem.getProperty("yfs.hotsku.showExtraMessagesAsInfo");
		// Like the other switches, this can only enable extra messages; a missing or non-"Y" value
		// keeps the existing setting.
		if(!YFCCommon.isVoid(sProp) && YFCCommon.equals(sProp, "Y")) {
			YFSAvailHotSkuManager.bShowExtraMessagesAsInfo = true;
		}
	}

}
