/*
 * Runs the hot SKU manager end to end from a command line. The module initializer reads the
 * settings first, and the program stops if the feature flag is still off. It then reports one slow
 * lock on ITEM1, registers the supply lines of two nodes, and asks for a lock decision at each
 * node for a small and a large request. Last, it prints whether inventory tables would use update
 * mode for ITEM1.
 */
import com.pelmevel.inv.business.inventory.hotsku.YFSAvailHotSkuManager;
import com.pelmevel.inv.core.initializer.INVHotSKUInitializer;
import com.pelmevel.shared.omp.promising.YFSPromiseSupply;
import com.pelmevel.yfc.date.YDate;
import com.pelmevel.yfc.mdm.YFCModuleInitializer;

import java.util.Arrays;
import java.util.List;

/**
 * Plays the platform around the module: the module loader starts it, then the inventory code
 * reports a slow lock on one item, registers its availability and asks for lock decisions.
 */
public class HotSkuExample
{
	public static void main(String[] args)
	{
		YFCModuleInitializer initializer = new INVHotSKUInitializer();
		initializer.initialize();
		// initialize sets this static flag from the yfs.hotsku.useHotSKUFeature system property,
		// and the tests expect only an uppercase Y to turn it on.
		if (!YFSAvailHotSkuManager.bUseHotSKUFeature)
		{
			System.out.println("Hot SKU feature is off; start with -Dyfs.hotsku.useHotSKUFeature=Y");
			return;
		}
		YFSAvailHotSkuManager manager = YFSAvailHotSkuManager.getInstance();
		// The lock time is reported first because the tests expect availability registered for an
		// item with no recorded lock to leave the item map empty.
		manager.registerLockTime("ORG", "ITEM1", "EACH", "GOOD", 2.0);

		YDate today = new YDate("2026-12-17");
		YDate requestDate = new YDate("2026-12-21");
		List supplies = Arrays.asList(
				new YFSPromiseSupply("NODE1", new YDate("2026-12-20"), YDate.getHighDate(), true, 500),
				new YFSPromiseSupply("NODE2", new YDate("2026-12-20"), YDate.getHighDate(), true, 10));
		// NODE3 is inquired but has no supply line.
		List<String> nodes = Arrays.asList("NODE1", "NODE2", "NODE3");
		manager.registerAvailability("ORG", "ITEM1", "EACH", "GOOD", supplies, "SALE", nodes, today);

		for (double qty : new double[] { 1, 100 })
		{
			for (String node : nodes)
			{
				boolean lock = manager.doesItemNeedToBeLocked("ORG", "ITEM1", "EACH", "GOOD", null, node,
						requestDate, requestDate, qty, "SALE", null);
				System.out.println("ITEM1 at " + node + ", request " + qty + ": lock needed = " + lock);
			}
		}
		System.out.println("ITEM1 uses update mode for inventory tables = "
				+ manager.useUpdateModeForInventoryTables("ORG", "ITEM1", "EACH", "GOOD"));
	}
}
