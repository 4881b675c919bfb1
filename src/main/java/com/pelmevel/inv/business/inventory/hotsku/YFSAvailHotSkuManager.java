/*
 * Tracks, in one process-wide instance, which inventory items show slow lock times, and answers
 * whether a request for such an item still needs a row lock. registerLockTime adds an item when a
 * lock takes at least the abnormal threshold and passes each such time to it. registerAvailability
 * feeds availability only to items already tracked, and doesItemNeedToBeLocked and
 * useUpdateModeForInventoryTables delegate to the tracked item or default to true. Static fields
 * hold tuning values shared by all callers. Map lookups, inserts and removals synchronize on the
 * instance.
 */
package com.pelmevel.inv.business.inventory.hotsku;

import com.pelmevel.util.YFCUtils;
import com.pelmevel.yfc.date.YDate;
import com.pelmevel.yfc.log.YFCLogCategory;
import com.pelmevel.yfc.log.YFCLogManager;
import com.pelmevel.yfc.util.YFCCommon;
import com.pelmevel.yfc.util.YFCDate;
import com.pelmevel.yfc.util.YFCDateUtils;
import com.pelmevel.yfc.util.YFCDoubleUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class YFSAvailHotSkuManager 
{
	private static YFCLogCategory cat = YFCLogCategory.instance(YFSAvailHotSkuManager.class);
	/**
	 * Keyed by item ID alone; each value is a list of items told apart by inventory org, UOM and
	 * product class. The size limit therefore counts distinct item IDs, not items.
	 */
	private Map itemMap = Collections.synchronizedMap(new HashMap());

	// Item needs to be tracked atleast this many times (sliding window count),
	// before it can be considered for hotsku list
	public static int minTrackingWindowCountForKeepingAsHotSKU = 3;
	
	// If lock time is more than the following number, consider it abnormal and note it.
	public static double secondsToClassifyAsAbnormalTime = 0.5;
	
	// If number of abnormal locks exceed this number within a
	// windowTimeInMinutes window, make this item a hot SKU
	public static int numberOfAbnormalLocksForSwitchToHotSKU = 1;
	
	// look at locks over this length of time
	public static double windowTimeInMinutes = 20;
	
	// Minutes after the current window start before an item may be purged from the map
	public static double itemMapPurgeLeadTime = 10;
	
	public static double qtyMultiplier = 30;
	
	public static double highRequestQtyMultiplier = 2;
	
	//Number of items to store in map. Beyond this size, Map will be cleaned
	public static int iMaxItemMapSize = 1000;
	
	//Logs extra messages as info level messages
	public static boolean bShowExtraMessagesAsInfo = false;
	
	//derived from YFC Level
	public static boolean bDebugEnable = false;
	
	public static boolean bUseHotSKUFeature = false;
	
	public static boolean bUseTimeOutLocking = false;
	
	public static int iNumberOfLockWithNoWaitAttemptsWithinTheAbnormalTime = 3;
	
	public static ArrayList skipLockInventoryItemList = new ArrayList();
	
	/**
	 * If it is set to true, node + availQty across nodes will be considered to 
	 * decide whether a row lock is required or not.
	 */
	public static boolean useAvailabilityAcrossNodes = false;
	
	/**
	 * Declared after bDebugEnable, so the constructor's assignment runs after that field's default
	 * initializer and is kept.
	 */
	private static YFSAvailHotSkuManager _instance =  new YFSAvailHotSkuManager();
	public static YFSAvailHotSkuManager getInstance()
	{
		return _instance;
	} 
	private YFSAvailHotSkuManager()
	{
		bDebugEnable = YFCLogManager.isLevelEnabled(10000);
	}
	
	/**
	 * An item that is not tracked always needs a lock. A blank demand type is replaced by a single
	 * space before it is passed to the tracked item.
	 */
	public boolean doesItemNeedToBeLocked(String InventoryOrg, 
			String itemId, String uom, String pc, 
			Collection nodes, String node, YDate startDate, YDate endDate, double requestQty, String sDemandType,
			YDate minShipByDate)
	{	
		if(YFCCommon.isVoid(sDemandType))
			sDemandType = " ";
		
		YFSAvailHotSKUItem hotItem = getHotItemFromMap(InventoryOrg,
				itemId, uom, pc);
		if(hotItem==null)
			return true;

		return hotItem.doesItemNeedToBeLocked(nodes, node, startDate,
				requestQty, sDemandType,minShipByDate);
	}
	
	public void removeHotItemFromMap(String InventoryOrg, 
			String itemId, String uom, String pc)
	{
		// Removes every entry that matches all four keys, and drops the list once it is empty, so
		// lookups see no empty lists.
		synchronized (this) 
		{
			List hotItemList = (List)itemMap.get(itemId);
			if(hotItemList==null)
				return;

			for(Iterator i = hotItemList.iterator() ; i.hasNext() ;)
			{
				YFSAvailHotSKUItem hotItem = (YFSAvailHotSKUItem)i.next();
				if(YFCUtils.equals(hotItem.getInventoryOrg(),InventoryOrg) && YFCUtils.equals(hotItem.getItemId(),itemId) &&
				   YFCUtils.equals(hotItem.getProductClass(),pc) && YFCUtils.equals(hotItem.getUom(),uom))
					i.remove();
			}
			if(hotItemList.size()==0)
				itemMap.remove(itemId);
	     } 
		return;
	}
	
	/**
	 * Returns the first entry in the item ID's list whose org, item, UOM and product class all
	 * match, or null when none does.
	 */
	private YFSAvailHotSKUItem getHotItemFromMap(String InventoryOrg, 
			String itemId, String uom, String pc)
	{
		synchronized (this) 
		{
			List hotItemList = (List)itemMap.get(itemId);
			if(hotItemList==null)
				return null;

			for(int i=0; i<hotItemList.size() ; i++)
			{
				YFSAvailHotSKUItem hotItem = (YFSAvailHotSKUItem)hotItemList.get(i);
				if(YFCUtils.equals(hotItem.getInventoryOrg(),InventoryOrg) && YFCUtils.equals(hotItem.getItemId(),itemId) &&
				   YFCUtils.equals(hotItem.getProductClass(),pc) && YFCUtils.equals(hotItem.getUom(),uom))
					return hotItem;
			}
	     } 
		return null;
	}
	
	/**
	 * Only locks held at least secondsToClassifyAsAbnormalTime (0.5 s by default) are counted. A
	 * 0.3 s lock returns at once and never creates an entry.
	 */
	public void registerLockTime(String InventoryOrg, 
			String itemId, String uom, String pc,
			double lockSeconds)
	{
		if(YFCDoubleUtils.lessThan(lockSeconds,secondsToClassifyAsAbnormalTime))
			return;
			
		YFSAvailHotSKUItem hotItem = getHotItemFromMap(InventoryOrg,
				itemId, uom, pc);
		if(hotItem==null)
			hotItem = createHotItemInMap(InventoryOrg, itemId, uom, pc);

		// createHotItemInMap returns null when the map stays full after cleanup, and the lock time
		// is then dropped.
		if(hotItem!=null)
			hotItem.registerAbnormalLockTime(lockSeconds);
		return;
	}

	/**
	 * The lookup is repeated under the monitor, so two threads that both missed the item do not
	 * add it twice. getHotItemFromMap locks the same monitor again, which Java allows.
	 */
	private YFSAvailHotSKUItem createHotItemInMap(String InventoryOrg, 
			String itemId, String uom, String pc)
	{
		synchronized (this) 
		{
			// Another thread may have added the item since the caller looked it up.
			YFSAvailHotSKUItem existingItem = getHotItemFromMap(InventoryOrg, itemId, uom, pc);
			if(existingItem!=null)
				return existingItem;
			// Cleanup removes items whose current window started before the current date after
			// addMinutes with the negated lead time. With the default 10, a window that started 15
			// minutes ago is purged and one that started 5 minutes ago is kept. Items with no
			// window or no start time are always kept.
			if(itemMap.size()>=iMaxItemMapSize)
			{
				logExtraMessage(" hotsku.ItemMap has reached its maximum size of : " + iMaxItemMapSize + ". Trying to cleanup the map..");
				for(Iterator i = itemMap.keySet().iterator() ; i.hasNext() ; )
				{
					String sItemId = (String)i.next();
					List hotItemList = (List)itemMap.get(sItemId);
					if(hotItemList!=null)
					{
						for(Iterator j = hotItemList.iterator(); j.hasNext();)
						{
							YFSAvailHotSKUItem hotItem = (YFSAvailHotSKUItem)j.next();
							if(hotItem!=null)
							{
								YFSAvailHotSKUWindow currentWindow = hotItem.getCurrWindow();
								if(currentWindow!=null && currentWindow.getWindowStartTimestamp()!=null)
								{
									YFCDate oCurrentDate = YFCDateUtils.getCurrentDate(true);
									// The lead time is truncated to whole minutes, so 10.7 behaves
									// like 10.
									YFCDateUtils.addMinutes(oCurrentDate, (int)(-1.0*itemMapPurgeLeadTime));
									if(oCurrentDate.gt(currentWindow.getWindowStartTimestamp(),false))
										j.remove();
								}
							}
						}
						if(hotItemList.size()==0 && itemMap.containsKey(sItemId))
							i.remove();
					}
				}
				logExtraMessage("ItemMap size after cleanup is: " + itemMap.size());
			}
			// Returning null here leaves the item untracked, and its requests keep taking locks.
			if(itemMap.size()>=iMaxItemMapSize)
			{
				cat.error("HotSKU has reached the item map size yfs.hotsku.maxItemMapSizeInMemory = "+ iMaxItemMapSize +" and system could not clean up the map." );
				return null;
			}

			List hotItemList = (List)itemMap.get(itemId);
			if(hotItemList==null)
			{
				hotItemList = new ArrayList();
				itemMap.put(itemId, hotItemList);
			}
			YFSAvailHotSKUItem hotItem = new YFSAvailHotSKUItem();
			hotItem.setInventoryOrg(InventoryOrg);
			hotItem.setItemId(itemId);
			hotItem.setUom(uom);
			hotItem.setProductClass(pc);
			hotItemList.add(hotItem);
			logExtraMessage("[ Item: "+InventoryOrg+":"+itemId+":"+uom+":"+pc+
		" is now a hot SKU candidate. ]");
			return hotItem;
		} 
	}
	
	/**
	 * Items not yet tracked are ignored, so availability is only kept for items that have shown an
	 * abnormal lock.
	 */
	public void registerAvailability(String InventoryOrg, 
			String itemId, String uom, String pc, 
			Collection avail, String sDemandType, List colInquiredNodes, YDate currDate)
	{
		cat.debug("trying to register availability for "+itemId+"||"+uom+"||"+pc+"||"+sDemandType+"||");
		if(YFCCommon.isVoid(sDemandType))
			sDemandType = " ";
		
		YFSAvailHotSKUItem hotItem = getHotItemFromMap(InventoryOrg,
				itemId, uom, pc);
		if(hotItem==null)
			return;

		hotItem.registerAvailability(avail, null, sDemandType, colInquiredNodes, currDate);
		return;
	}
	/**
	 * Returns true, meaning normal update mode, for any item not tracked. Otherwise the tracked
	 * item decides.
	 */
	public boolean useUpdateModeForInventoryTables(String InventoryOrg,String itemId, String uom, String pc)
	{
		YFSAvailHotSKUItem hotItem = getHotItemFromMap(InventoryOrg,
				itemId, uom, pc);
		//If this is not a hot sku item, it means there is lock required.
		//Hence use the normal update (like the one in case of row updation/insertion)
		if(hotItem==null)
		{
		    logExtraMessage("Lock Required. item "+itemId+"Not in hot item map" );
			return true;
		}
		cat.debug("useUpdateModeForInventoryTables :"+hotItem.doWorkInUpdateModeForInventoryTables());
		return hotItem.doWorkInUpdateModeForInventoryTables();
	}
		
	//primarily for test
	public Map onlyTestMode_getItemMap()
	{
		return itemMap;
	}
	
	public void logExtraMessage(String sMessage)
	{
	     if(bShowExtraMessagesAsInfo)
	         cat.info(sMessage);
		 else
			 cat.debug(sMessage);
	}
	
	/**
	 * Builds a prefix such as "Item:org:item:uom:pc:Node:key" from whichever of item and node is
	 * given, then the message. Unlike the instance overload, it logs at info whenever extra
	 * messages are requested.
	 */
	public static void logExtraMessage(YFSAvailHotSKUItem item, YFSAvailHotSKUNode node, String sMessage)
	{
		StringBuffer sb = new StringBuffer();
		if(item!=null)
		{
			sb.append("Item:").append(item.getInventoryOrg()).append(":").append(item.getItemId()).append(":");
			sb.append(item.getUom()).append(":").append(item.getProductClass());
		}
		if(node!=null)
		{
			if(sb.length()>0)
				sb.append(":");
			sb.append("Node:").append(node.getNode());
		}

		sb.append(" ").append(sMessage);
		if(bShowExtraMessagesAsInfo)
			cat.info(sb.toString());
		else
			cat.debug(sb.toString());
	}
	
	/**
	 * Spreads the no-wait retries over the abnormal lock time. With the defaults, 0.5 s × 1000 /
	 * (3 − 1) gives 250 ms between attempts.
	 */
	public long getSleepTimeInMSWhenLockNoWaitFails()
	{
		return (long)(((secondsToClassifyAsAbnormalTime*1000.0)/(iNumberOfLockWithNoWaitAttemptsWithinTheAbnormalTime-1)));
	}

	public static ArrayList getSkipLockInventoryItemList() {
		return skipLockInventoryItemList;
	}

	public static void setSkipLockInventoryItemList(
			ArrayList skipLockInventoryItemList) {
		YFSAvailHotSkuManager.skipLockInventoryItemList = skipLockInventoryItemList;
	}
}
