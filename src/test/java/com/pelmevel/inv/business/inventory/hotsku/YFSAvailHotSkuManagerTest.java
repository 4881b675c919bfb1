/*
 * Tests the hot SKU manager through its static settings and its single shared instance. A test
 * changes settings in one of two ways: start sets JVM system properties, runs the module
 * initializer and clears the properties again, or the test writes the static fields directly.
 * After each test, restoreSettings resets every field and empties the item map, so no state
 * carries over between tests. Helpers fix the organization, UOM, product class and demand type,
 * build dates in December 2026, and read the first entry kept for an item ID.
 */
package com.pelmevel.inv.business.inventory.hotsku;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.pelmevel.inv.core.initializer.INVHotSKUInitializer;
import com.pelmevel.shared.omp.promising.YFSPromiseSupply;
import com.pelmevel.yfc.date.YDate;
import com.pelmevel.yfc.mdm.YFCModuleInitializer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;

public class YFSAvailHotSkuManagerTest
{
	private static final String ORG = "ORG", ITEM = "ITEM1", UOM = "EACH", PC = "GOOD", DEMAND = "SALE";

	/**
	 * All tests share this one instance, so only restoreSettings keeps items and settings from
	 * leaking between them.
	 */
	private YFSAvailHotSkuManager manager = YFSAvailHotSkuManager.getInstance();

	@After
	public void restoreSettings()
	{
		// Tests that never call start depend on these values, for example qtyMultiplier 30 and
		// highRequestQtyMultiplier 2 in lockDecisionRules.
		YFSAvailHotSkuManager.bUseHotSKUFeature = false;
		YFSAvailHotSkuManager.bUseTimeOutLocking = false;
		YFSAvailHotSkuManager.minTrackingWindowCountForKeepingAsHotSKU = 3;
		YFSAvailHotSkuManager.numberOfAbnormalLocksForSwitchToHotSKU = 1;
		YFSAvailHotSkuManager.qtyMultiplier = 30;
		YFSAvailHotSkuManager.secondsToClassifyAsAbnormalTime = 0.5;
		YFSAvailHotSkuManager.windowTimeInMinutes = 20;
		YFSAvailHotSkuManager.highRequestQtyMultiplier = 2;
		YFSAvailHotSkuManager.iMaxItemMapSize = 1000;
		YFSAvailHotSkuManager.useAvailabilityAcrossNodes = false;
		YFSAvailHotSkuManager.itemMapPurgeLeadTime = 10;
		YFSAvailHotSkuManager.skipLockInventoryItemList = new ArrayList();
		YFSAvailHotSkuManager.bShowExtraMessagesAsInfo = false;
		manager.onlyTestMode_getItemMap().clear();
	}

	/**
	 * Starts the module as the module loader does, with the given name=value settings.
	 */
	private static void start(String... settings)
	{
		// Each setting is split at its first '=', so a value may itself contain '='.
		for (String s : settings)
			System.setProperty(s.substring(0, s.indexOf('=')), s.substring(s.indexOf('=') + 1));
		try
		{
			YFCModuleInitializer initializer = new INVHotSKUInitializer();
			initializer.initialize();
		}
		finally
		{
			// The properties are cleared in a finally block, so they are removed even when
			// initialize throws, as the malformed-number test expects.
			for (String s : settings)
				System.clearProperty(s.substring(0, s.indexOf('=')));
		}
	}

	private static YDate day(int dayOfMonth)
	{
		// day(5) gives "2026-12-05"; the %02d pattern pads single digits.
		return new YDate(String.format("2026-12-%02d", dayOfMonth));
	}

	private static YFSPromiseSupply supply(String node, int first, int last, double qty)
	{
		// A last day of 0 means the supply stays open until the high date; every supply built here
		// is tracked.
		return new YFSPromiseSupply(node, day(first), last == 0 ? YDate.getHighDate() : day(last), true, qty);
	}

	private void register(String item, List supplies, String... inquiredNodes)
	{
		// Registration always uses the 1st as the current date; the list of inquired nodes may be
		// empty.
		manager.registerAvailability(ORG, item, UOM, PC, supplies, DEMAND, Arrays.asList(inquiredNodes), day(1));
	}

	private boolean lock(String node, int reqDay, double qty, YDate minShipByDate)
	{
		// The request day is passed as both dates, and no node list is given.
		return manager.doesItemNeedToBeLocked(ORG, ITEM, UOM, PC, null, node, day(reqDay), day(reqDay), qty, DEMAND, minShipByDate);
	}

	private boolean lockAcross(double qty, String... nodes)
	{
		// The node list replaces the single node, and both dates are fixed at the 20th.
		return manager.doesItemNeedToBeLocked(ORG, ITEM, UOM, PC, Arrays.asList(nodes), null, day(20), day(20), qty, DEMAND, null);
	}

	private YFSAvailHotSKUItem item(String itemId)
	{
		// The map keeps a list per item ID; a null result means the item was never recorded.
		List items = (List)manager.onlyTestMode_getItemMap().get(itemId);
		return items == null ? null : (YFSAvailHotSKUItem)items.get(0);
	}

	@Test
	public void initializeCopiesEachSettingIntoTheManager()
	{
		start("yfs.hotsku.useHotSKUFeature=Y", "yfs.hotsku.useTimeOutLocking=Y",
				"yfs.hotsku.numRequestsInTrackingWindowToKeepAsHotSku=5", "yfs.hotsku.numberOfAbnormalLocksForSwitchToHotSKU=4",
				"yfs.hotsku.qtyMultiplier=7.5", "yfs.hotsku.secondsToClassifyAsAbnormalTime=1.5",
				"yfs.hotsku.windowTimeInMinutes=3", "yfs.hotsku.highRequestQuantityMultiplier=6",
				"yfs.hotsku.maxItemMapSizeInMemory=50", "yfs.Hotsku.useAvailabilityAcrossNodes=Y",
				"yfs.hotsku.itemMapPurgeLeadTime=2", "yfs.hotsku.skipLockInventoryitemList=A,B, C",
				"yfs.hotsku.showExtraMessagesAsInfo=Y");
		assertTrue(YFSAvailHotSkuManager.bUseHotSKUFeature);
		assertTrue(YFSAvailHotSkuManager.bUseTimeOutLocking);
		assertEquals(5, YFSAvailHotSkuManager.minTrackingWindowCountForKeepingAsHotSKU);
		assertEquals(4, YFSAvailHotSkuManager.numberOfAbnormalLocksForSwitchToHotSKU);
		assertEquals(7.5, YFSAvailHotSkuManager.qtyMultiplier, 0);
		assertEquals(1.5, YFSAvailHotSkuManager.secondsToClassifyAsAbnormalTime, 0);
		assertEquals(3, YFSAvailHotSkuManager.windowTimeInMinutes, 0);
		assertEquals(6, YFSAvailHotSkuManager.highRequestQtyMultiplier, 0);
		assertEquals(50, YFSAvailHotSkuManager.iMaxItemMapSize);
		assertTrue(YFSAvailHotSkuManager.useAvailabilityAcrossNodes);
		assertEquals(2, YFSAvailHotSkuManager.itemMapPurgeLeadTime, 0);
		// The list is split on commas without trimming, so " C" keeps its leading space.
		assertEquals(Arrays.asList("A", "B", " C"), YFSAvailHotSkuManager.getSkipLockInventoryItemList());
		assertTrue(YFSAvailHotSkuManager.bShowExtraMessagesAsInfo);
	}

	@Test
	public void initializeTurnsFlagsOnOnlyWithYAndRejectsMalformedNumbers()
	{
		// A lowercase y does not turn a flag on.
		start("yfs.hotsku.useHotSKUFeature=y", "yfs.Hotsku.useAvailabilityAcrossNodes=N");
		assertFalse(YFSAvailHotSkuManager.bUseHotSKUFeature);
		assertFalse(YFSAvailHotSkuManager.useAvailabilityAcrossNodes);
		// A value that is not a number makes initialize throw.
		assertThrows(NumberFormatException.class, () -> start("yfs.hotsku.qtyMultiplier=many"));
	}

	@Test
	public void abnormalLocksMakeAnItemACandidateThenHot()
	{
		start("yfs.hotsku.useHotSKUFeature=Y", "yfs.hotsku.numberOfAbnormalLocksForSwitchToHotSKU=2");
		// 0.4 seconds is not abnormal and records nothing. 0.5 seconds is abnormal and makes the
		// item a candidate. 0.6 seconds is the second abnormal lock, which reaches the required
		// two and makes the item hot.
		manager.registerLockTime(ORG, ITEM, UOM, PC, 0.4);
		assertNull(item(ITEM));
		manager.registerLockTime(ORG, ITEM, UOM, PC, 0.5);
		assertFalse(item(ITEM).isCurrentlyHot());
		manager.registerLockTime(ORG, ITEM, UOM, PC, 0.6);
		assertTrue(item(ITEM).isCurrentlyHot());
	}

	@Test
	public void fullMapPurgesItemsOlderThanTheLeadTimeAndRefusesWhenItCannot() throws Exception
	{
		start("yfs.hotsku.maxItemMapSizeInMemory=1");
		manager.registerLockTime(ORG, "OLD", UOM, PC, 1);
		manager.registerLockTime(ORG, ITEM, UOM, PC, 1);
		// The map already holds OLD at size 1, and OLD is not older than the purge lead time, so
		// ITEM is refused.
		assertNull(item(ITEM));
		// A lead time of 0 plus the 5 ms sleep makes OLD old enough to purge; ITEM then takes its
		// place, and one abnormal lock is enough to make it hot.
		YFSAvailHotSkuManager.itemMapPurgeLeadTime = 0;
		Thread.sleep(5);
		manager.registerLockTime(ORG, ITEM, UOM, PC, 1);
		assertNull(item("OLD"));
		assertTrue(item(ITEM).isCurrentlyHot());
	}

	@Test
	public void registeredAvailabilityDecidesTheLockOfAHotItemPerNode()
	{
		start("yfs.hotsku.useHotSKUFeature=Y");
		register(ITEM, Arrays.asList(supply("N1", 10, 0, 500)));
		// Availability for an item with no recorded lock is not kept.
		assertTrue(manager.onlyTestMode_getItemMap().isEmpty());

		manager.registerLockTime(ORG, ITEM, UOM, PC, 2.0);
		register(ITEM, Arrays.asList(supply("N1", 10, 0, 500), supply("N2", 10, 0, 10)), "N1", "N2", "N3");
		// For a request of 1, N1's 500 is above the bar of 30, so no lock is needed. N2's 10 is
		// not, so N2 needs a lock. N3 is inquired with no supply and needs no lock.
		assertFalse(lock("N1", 20, 1, null));
		assertTrue(lock("N2", 20, 1, null));
		assertFalse(lock("N3", 20, 1, null));
		assertFalse(manager.useUpdateModeForInventoryTables(ORG, ITEM, UOM, PC));
	}

	@Test
	public void lockDecisionRules()
	{
		assertTrue(lock(null, 20, 1, null));
		// With two abnormal locks required, one lock leaves the item a candidate, so even N1's 500
		// does not remove the lock until the second lock makes the item hot.
		YFSAvailHotSkuManager.numberOfAbnormalLocksForSwitchToHotSKU = 2;
		manager.registerLockTime(ORG, ITEM, UOM, PC, 1);
		register(ITEM, Arrays.asList(supply("N1", 10, 0, 500)));
		assertTrue(lock("N1", 20, 1, null));
		manager.registerLockTime(ORG, ITEM, UOM, PC, 1);
		assertFalse(lock(null, 20, 1, null));

		// moving average 1 x 30 = 30 against request 1 x 2: the larger, 30, must be exceeded
		register(ITEM, Arrays.asList(supply("N30", 10, 0, 30), supply("N31", 10, 0, 31)), "N0");
		assertTrue(lock("N30", 20, 1, null));
		assertFalse(lock("N31", 20, 1, null));
		// The bar becomes max(30, 1 x 40) = 40, and N31's 31 no longer exceeds it.
		YFSAvailHotSkuManager.highRequestQtyMultiplier = 40;
		assertTrue(lock("N31", 20, 1, null));

		// An inquired node with no supply needs no lock unless a minimum ship-by date is given.
		assertFalse(lock("N0", 20, 1, null));
		assertTrue(lock("N0", 20, 1, day(25)));
		// A node that is neither inquired nor supplied needs a lock, and so does another demand
		// type, unless the item is on the skip list.
		assertTrue(lock("UNKNOWN", 20, 1, null));
		assertTrue(manager.doesItemNeedToBeLocked(ORG, ITEM, UOM, PC, null, "N31", day(20), day(20), 1, "OTHER", null));
		YFSAvailHotSkuManager.skipLockInventoryItemList.add(ITEM);
		assertFalse(manager.doesItemNeedToBeLocked(ORG, ITEM, UOM, PC, null, "N31", day(20), day(20), 1, "OTHER", null));
	}

	@Test
	public void severalNodesLockOnAnyNodeOrOnTheirSumAcrossNodes()
	{
		manager.registerLockTime(ORG, ITEM, UOM, PC, 1);
		register(ITEM, Arrays.asList(supply("N20", 10, 0, 20), supply("N20B", 10, 0, 20), supply("N31", 10, 0, 31)), "N0");
		// Without summing, every node must exceed 30: N20 fails, while N31 with the inquired N0
		// passes.
		assertTrue(lockAcross(1, "N31", "N20"));
		assertFalse(lockAcross(1, "N31", "N0"));

		YFSAvailHotSkuManager.useAvailabilityAcrossNodes = true;
		// Summed, N20 + N20B = 40 exceeds 30. The expected lock for N20 with N0 or an unknown node
		// shows neither of these adds enough.
		assertFalse(lockAcross(1, "N20", "N20B"));
		assertTrue(lockAcross(1, "N20", "N0"));
		assertTrue(lockAcross(1, "N20", "UNKNOWN"));
	}

	@Test
	public void shipByDateBucketsAnswerForTheRequestDateAndUntrackedSupplyMakesTheNodeInfinite()
	{
		// With qtyMultiplier 0 and highRequestQtyMultiplier 1, the bar is just the request of 10.
		YFSAvailHotSkuManager.qtyMultiplier = 0;
		YFSAvailHotSkuManager.highRequestQtyMultiplier = 1;
		manager.registerLockTime(ORG, ITEM, UOM, PC, 1);
		// one entry on the 10th holding 13, with buckets by the 12th (5 + 8) and by the 15th (8)
		List supplies = new ArrayList(Arrays.asList(supply("N1", 10, 12, 5), supply("N1", 10, 15, 8)));
		register(ITEM, supplies);
		// On the 11th the bucket by the 12th holds 13 > 10. On the 13th, or with a minimum ship-by
		// date of the 14th, only the bucket by the 15th counts, and its 8 needs a lock. The 16th
		// needs no lock, and the 9th, before the first ship date, needs one.
		assertFalse(lock("N1", 11, 10, null));
		assertTrue(lock("N1", 13, 10, null));
		assertTrue(lock("N1", 11, 10, day(14)));
		assertFalse(lock("N1", 16, 10, null));
		assertTrue(lock("N1", 9, 10, null));

		// An untracked supply line makes N1 unlimited, so even the 9th needs no lock.
		supplies.add(new YFSPromiseSupply("N1", day(10), day(20), false, 100));
		register(ITEM, supplies);
		assertFalse(lock("N1", 9, 10, null));
		// registering again starts from zero: the bucket by the 15th now holds 8 + 100
		assertFalse(lock("N1", 13, 10, day(14)));
	}

	@Test
	public void updateModeIsUsedUnlessTheItemIsHot()
	{
		start("yfs.hotsku.numberOfAbnormalLocksForSwitchToHotSKU=2");
		// An unknown item and a candidate both use update mode; only a hot item does not.
		assertTrue(manager.useUpdateModeForInventoryTables(ORG, ITEM, UOM, PC));
		manager.registerLockTime(ORG, ITEM, UOM, PC, 1);
		assertTrue(manager.useUpdateModeForInventoryTables(ORG, ITEM, UOM, PC));
		manager.registerLockTime(ORG, ITEM, UOM, PC, 1);
		assertFalse(manager.useUpdateModeForInventoryTables(ORG, ITEM, UOM, PC));
	}

	@Test
	public void hotItemTurnsColdAfterTwoQuietWindowsAndLeavesTheMap() throws Exception
	{
		// one-second windows; a window with one request is busy enough to keep the item hot
		start("yfs.hotsku.windowTimeInMinutes=0.0167", "yfs.hotsku.numRequestsInTrackingWindowToKeepAsHotSku=1");
		manager.registerLockTime(ORG, ITEM, UOM, PC, 1);
		for (int window = 2; window <= 4; window++)
		{
			// 1200 ms is longer than a 0.0167-minute window (about 1.002 s), so each pass starts a
			// new window with one request.
			Thread.sleep(1200);
			assertFalse(lock(null, 20, 1, null));
		}
		// With the bar raised to two requests, one-request windows no longer keep the item hot.
		// After one more window the item is gone from the map and the request locks.
		YFSAvailHotSkuManager.minTrackingWindowCountForKeepingAsHotSKU = 2;
		Thread.sleep(1200);
		assertTrue(lock(null, 20, 1, null));
		assertNull(item(ITEM));
	}

	@Test
	public void waitAfterAFailedNoWaitLockSpreadsTheAbnormalTimeOverTheAttempts()
	{
		start("yfs.hotsku.secondsToClassifyAsAbnormalTime=1");
		// An abnormal time of 1 second gives a 500 ms wait, half of it.
		assertEquals(500, manager.getSleepTimeInMSWhenLockNoWaitFails());
	}
}
