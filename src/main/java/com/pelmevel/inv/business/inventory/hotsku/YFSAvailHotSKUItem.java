package com.pelmevel.inv.business.inventory.hotsku;

import com.pelmevel.shared.omp.promising.YFSPromiseSupply;
import com.pelmevel.util.YFCUtils;
import com.pelmevel.yfc.date.YDate;
import com.pelmevel.yfc.date.YTimestamp;
import com.pelmevel.yfc.log.YFCLogCategory;
import com.pelmevel.yfc.util.YFCCommon;
import com.pelmevel.yfc.util.YFCDoubleUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Hot-SKU state for one item/uom/product class: request windows, a moving average of requested
 * quantity, and node availability by demand type. Public mutators synchronize on this object.
 */
public class YFSAvailHotSKUItem
{
    /**
     * The name of the category for logging messages.
     */
	private static YFCLogCategory cat = YFCLogCategory.instance(YFSAvailHotSKUItem.class);
	
	/*
	 * Unique identifiers.
	 */
	private String inventoryOrg = "";
	private String itemId = "";
	private String uom = "";
	private String productClass = "";
	
	/**
	 * Marked as a hot SKU.
	 */
	private boolean currentlyHot = false;
	
	/*
	 * Tracking of requests. Timestamp based windows. 
	 * Previous window is recorded for decision to purge cache in a particular instance.
	 * Currently available/high availability is tracked independently of these.
	 */
	private YFSAvailHotSKUWindow prevWindow = null;
	private YFSAvailHotSKUWindow currWindow = null;
	
	/*
	 * Node availability for this SKU. 2 layer Map. 
	 * First layer is the demand type, 2nd layer contains
	 * ship node keys and correponding (list) of YFSAvailHotSKUNodes. 
	 * The Node class contains the available quantity per data recorded at 
	 * that node. 
	 */
	private Map nodeAvailability = Collections.synchronizedMap(new HashMap());
	
	/*
	 * Last updated time.
	 */	
	private YTimestamp lastAvailabilityUpdateTime = null;
	
	/*
	 * Cummulative moving average of requests to the cache for this SKU. 
	 */
	private double movingAverageOfRequests = 0.0;
	/**
	 * Counts only positive-quantity requests. The window counts include every call.
	 */
	private int totalRequests = 0;
	
	

    /**
     * Scratch values for one doesItemNeedToBeLocked call. They are only meaningful while the
     * monitor is held.
     */
    private double availAcrossNodes = 0.0;

    private double highAvailabilityqty;
    
    /**
     * Rewritten by every doesNodeNeedToBeLocked call.
     */
    private boolean bAvailInfoNotAvailable = true;
	
	/**
	 * Determine whether this item/uom/node needs to be locked or not. The check
	 * is based on a number of rules. These checks will have the following aspects:
	 * 
	 * 1. The flag indicates if the item is currently marked as hot or not. The flag
	 * is at SKU level and does not consider the UOM or nodes.
	 * 
	 * 2. The code will consider node-specific requests and requests with no nodes. 
	 * 
	 * 3. The minimum quantity needed to skip the lock is derived from the moving average
	 * of earlier requests and the requested quantity; a node whose availability exceeds
	 * it does not need to be locked.
	 * 
	 * @return true if the item needs to be locked
	 */
	public boolean doesItemNeedToBeLocked( Collection nodes, 
										   String node, 
										   YDate startDate, 
										   double requestQty, 
										   String sDemandType , 
										   YDate minShipByDate)
	{
        // All mutable state, including the plain HashMaps nested inside nodeAvailability, is
        // guarded by this object's monitor, not by the synchronized outer map.
        synchronized (this)
        {
        	// Must run before the increment. On the first call it creates currWindow, which starts
        	// out null.
        	checkAndResetWindows();
        	
			/*
			 * First bump up the count of number of requests. We definitely need this no matter 
			 * what else happens. These need to be collected against the current Window and 
			 * moving average of requests.
			 */  
        	currWindow.incrementRequestCount();
        	
			if (requestQty > 0.0) {
				/*
				 * Add using cumulative moving average and update the total count of requests.
				 */
				movingAverageOfRequests = ((movingAverageOfRequests) * totalRequests + requestQty) / ( totalRequests + 1);
				totalRequests++;
			}

			
			/*
			 * First check if the item is marked hot. If not, then we need 
			 * to lock the item/node.
			 */
			if (!currentlyHot) {
				
				// Removal from the manager's map needs both a not-hot state and a previous window.
				// This call still returns true after removing.
				if (checkIfRequiresRemovalFromMap()) {
					YFSAvailHotSkuManager.getInstance().removeHotItemFromMap(getInventoryOrg(), getItemId(), getUom(), getProductClass());
					logExtraMessage("Lock required. Removed Item: " + inventoryOrg + ":" + itemId + ":" + uom + ":" + productClass + " from Hot SKU map.");
				}
				logExtraMessage("Lock required. Not currently hot Item");

				return true;
			}
			
			/*
			 * We are here means current item is marked as a hot SKU.
			 */
			
			/*
			 *  Lock not required. I am returning right away over a check of moving average to reduce cycles.
			 *  No node is given and the item is marked as Hot.
			 */ 
			if ((YFCUtils.isVoid(node)) && currentlyHot && (nodes == null || (nodes.size() == 0))) {
				logExtraMessage("Lock Not Required No Node(s) Given for Item: " + inventoryOrg + ":" + itemId + ":" + uom + ":" + productClass);

				return false;
			}				
			
			if (!YFCUtils.isVoid(node)) {
				// a single node.
				if (doesNodeNeedToBeLocked(node, startDate, requestQty, sDemandType, minShipByDate))
				{
					logExtraMessage(" Lock required for specific node " + node);

					return true;
				}
				return false;
			}
			else
			{
				// item is hot , nodes is not void
				availAcrossNodes=0.0;
				highAvailabilityqty=0.0;
				// multiple nodes.
				boolean bLockNode = true;
				Iterator i = nodes.iterator();
				while (i.hasNext())
				{
					String sNode = (String)i.next();
					// Each call rewrites bAvailInfoNotAvailable, so the check below sees the flag
					// for this node only.
					bLockNode = doesNodeNeedToBeLocked(sNode, startDate, requestQty, sDemandType, minShipByDate);
					if ( bLockNode && !YFSAvailHotSkuManager.useAvailabilityAcrossNodes)
					{
						return true;
					}
					// A node with no recorded availability forces a lock even if earlier nodes
					// looked fine. A skip-listed item clears the flag instead.
					if (bAvailInfoNotAvailable) {
						logExtraMessage("Lock required.No Availability Information found ");
						return true;
					}					
					// Returns early once the running sum across nodes passes the threshold, even
					// though this node alone did not.
					if (bLockNode && YFSAvailHotSkuManager.useAvailabilityAcrossNodes && YFCDoubleUtils.greaterThan(availAcrossNodes, highAvailabilityqty))
					{
						logExtraMessage("Lock not Required. useAvailabilityAcrossNodes feature item"+getItemId()+" availabilityAcrossNode "+availAcrossNodes+" Qty For Not locking" +highAvailabilityqty);
						return false;
					}
				}
				
				// if no Avail for any node and item is hot, then dont lock						
				if (!bLockNode && YFSAvailHotSkuManager.useAvailabilityAcrossNodes  && YFCDoubleUtils.equals(availAcrossNodes, 0.0))
				{
					logExtraMessage("Lock not Required. useAvailabilityAcrossNodes feature item "+getItemId()+" availabilityAcrossNode "+availAcrossNodes+" Qty For Not locking " +highAvailabilityqty + " All Nodes had zero Availability");
					return false;
				}
				else if (YFSAvailHotSkuManager.useAvailabilityAcrossNodes && (availAcrossNodes>0.0) && YFCDoubleUtils.lessThanEqualTo(availAcrossNodes, highAvailabilityqty))
				{
					logExtraMessage("Lock Required. useAvailabilityAcrossNodes feature item"+getItemId()+"availabilityAcrossNode"+availAcrossNodes+"Qty For Not locking" +highAvailabilityqty);
					return true;
				}
				else if (YFSAvailHotSkuManager.useAvailabilityAcrossNodes && (availAcrossNodes>0.0) && YFCDoubleUtils.greaterThan(availAcrossNodes, highAvailabilityqty))
				{
					logExtraMessage("Lock not Required. useAvailabilityAcrossNodes feature item"+getItemId()+" availabilityAcrossNode"+availAcrossNodes+" Qty For Not locking " +highAvailabilityqty);
					return false;
				}
								
			}
			
	        // Reached when the across-nodes feature is off and every node returned false.
	        return false;				
		}				
	}
	
	/*****
	 * This function will check if the current window has been open longer than the configured
	 * window time and if it has, then it resets the current window. The current window is
	 * recorded into the previous window before that.
	 * If after resetting the windows, we find that the total requests in the current and previous 
	 * windows are lower than the minimum threshold, then we make this SKU as a cold SKU
	 */
	private void checkAndResetWindows() {
		// The cutoff is windowTimeInMinutes ago, in whole seconds; 15 minutes gives -900. Windows
		// roll only when a call arrives, so an idle window can stay open longer than the
		// configured time.
		YTimestamp resetTrackingWindow = YTimestamp.newTimestamp(null, (int)(-1.0*YFSAvailHotSkuManager.windowTimeInMinutes * 60.0));

		
		if ( (currWindow == null) || (resetTrackingWindow.after(currWindow.getWindowStartTimestamp())) ) {
			// Holds the window two back, so that both of the last two closed windows can be
			// judged.
			YFSAvailHotSKUWindow savedPrevWindow = prevWindow;
			
			/*
			 * Copy over the current window into previous window for backup and stats.
			 */
			prevWindow = currWindow;
			
			/*
			 * Reset current window and set it to the current time.
			 */
			currWindow = new YFSAvailHotSKUWindow();
			currWindow.setWindowStartTimestamp(YTimestamp.newTimestamp());
			
			cat.debug(" Reset window for Item: " + inventoryOrg + ":" + itemId + ":" + uom + ":" + productClass);
			cat.debug(" Current window: startTime:" + currWindow.getWindowStartTimestamp().getString());

			/*
			 * Compuate whether previous 2 windows have enough total count of requests. If they do 
			 * not then the item is no longer hot. 
			 */
			if (savedPrevWindow != null && prevWindow != null)
			{

				cat.debug("Total requests in prevWindow, " + prevWindow.getTotalRequests());
				
				/*
				 * We need at least 2 record windows to get rid of items from the hot list.
				 * This avoids rampant conversion rates.
				 */				
				cat.debug(" Previous window: StartTime:" + prevWindow.getWindowStartTimestamp().getString());
				cat.debug(" \t\t\t     TotalRequests:" + prevWindow.getTotalRequests());
				cat.debug(" \t\t\t     AbnormalLockCount:" + prevWindow.getAbnormalLockCount());
				cat.debug(" Saved Previous window: StartTime:" + savedPrevWindow.getWindowStartTimestamp().getString());
				cat.debug(" \t\t\t           TotalRequests:" + savedPrevWindow.getTotalRequests());
				cat.debug(" \t\t\t           AbnormalLockCount:" + savedPrevWindow.getAbnormalLockCount());
				
				// The item turns cold only when both closed windows are below the request
				// threshold and also below the abnormal-lock threshold.
				if (savedPrevWindow.getTotalRequests() < YFSAvailHotSkuManager.minTrackingWindowCountForKeepingAsHotSKU && 
					prevWindow.getTotalRequests() < YFSAvailHotSkuManager.minTrackingWindowCountForKeepingAsHotSKU && 
					savedPrevWindow.getAbnormalLockCount() < YFSAvailHotSkuManager.numberOfAbnormalLocksForSwitchToHotSKU &&
					prevWindow.getAbnormalLockCount() < YFSAvailHotSkuManager.numberOfAbnormalLocksForSwitchToHotSKU) {
					// Nothing here ever makes an item hot; only registerAbnormalLockTime does.
					currentlyHot = false;				
					cat.info("Turning Item: [" + inventoryOrg + ":" + itemId + ":" + uom + ":" + productClass + 
							 "] into a cold SKU as total requests in last 2 windows were :" + 
							 savedPrevWindow.getTotalRequests() + " and " + prevWindow.getTotalRequests());
					cat.info("Also total locks over threshold limits were restricted to:" + 
							 savedPrevWindow.getAbnormalLockCount() + " and " + prevWindow.getAbnormalLockCount());
				}
			}		
		}
	}
	
	private boolean doesNodeNeedToBeLocked( String node, 
											YDate startDate, 
											double requestQty,
											String sDemandType, 
											YDate minShipByDate) 
	{
		Map mDemandTypeNodeAvailMap = (Map)nodeAvailability.get(sDemandType);

		if (mDemandTypeNodeAvailMap == null)
		{
			/*
			 * We do not have availability information recorded. 
			 */
			//check if item is in DontLockListItem List 
			if (YFSAvailHotSkuManager.getInstance().getSkipLockInventoryItemList().contains(itemId))
			{
				logExtraMessage("Not locking because itemid was found in skipAvailabilitycache list");
				// A skip-listed item clears the flag, so the caller does not force a lock for
				// missing data.
				bAvailInfoNotAvailable = false;
				cat.endTimer("doesNodeNeedToBeLocked");
			 	return false;

			}
			else
			{
				cat.endTimer("doesNodeNeedToBeLocked");
				logExtraMessage("Lock required. mDemandTypeNodeAvailMap map is not created and item not in skipAvailabilitycache DemandType " + sDemandType);
				bAvailInfoNotAvailable = true;
				return true;
			}	
		}
		
		// Cleared before the node lookup and set back to true below if the node has no list. The
		// caller reads this flag after each call.
		bAvailInfoNotAvailable = false;
		
		List nodeAvailList = (List)mDemandTypeNodeAvailMap.get(node);

		if (nodeAvailList == null)
		{
			/*
			 * We do not have availability information recorded. 
			 */
			YFSAvailHotSkuManager.logExtraMessage(this, null, "Lock required. No Availability for Node: " + node);

			bAvailInfoNotAvailable = true;

			return true;
		}		
		else 
		{
			// The no-lock threshold is the larger of movingAverage*qtyMultiplier and
			// requestQty*highRequestQtyMultiplier. For example, average 5 with multiplier 3 gives
			// 15, and request 4 with multiplier 2 gives 8, so the threshold is 15.
			double maxAvail = 0.0, minQtyReqForNotLocking = 0.0;
			
			/*
			 * If the quantity required for locking Qty Multiplier times larger 
			 * than the moving average then we use that or the multiplier times the
			 * requested quantity.
			 */
			if (YFCDoubleUtils.greaterThan(movingAverageOfRequests * YFSAvailHotSkuManager.qtyMultiplier, requestQty * YFSAvailHotSkuManager.highRequestQtyMultiplier))
				minQtyReqForNotLocking = movingAverageOfRequests * YFSAvailHotSkuManager.qtyMultiplier;
			else
				minQtyReqForNotLocking = requestQty * YFSAvailHotSkuManager.highRequestQtyMultiplier;
				
			
			StringBuffer sMessage = new StringBuffer();
			sMessage.append("[ Item: " + inventoryOrg + ":" + itemId + ":" + uom + ":" + productClass + "  Hot SKU Information. ]\n");
			sMessage.append("  Minimum quantity required for locking is: " + minQtyReqForNotLocking + " \n");
			sMessage.append("  MovingAverage is: " + movingAverageOfRequests + " \n");
			sMessage.append("  Total Number of Requests is: " + totalRequests + " \n");
			sMessage.append("  Requested qty is: " + requestQty);
			sMessage.append("  Demand Type is: " + sDemandType);
			// startDate must not be null. It is dereferenced here and in every date comparison
			// below.
			sMessage.append("  Requested date is: " + startDate.getString());
			if(minShipByDate != null){
				sMessage.append("  MinShipByDate is: " + minShipByDate.getString());
			}
			else{
				sMessage.append("  MinShipByDate is: " + null);
			}
			YFSAvailHotSkuManager.logExtraMessage(this, null, sMessage.toString());
			
			YFSAvailHotSKUNode hotNode = null;
			YFSAvailHotSKUNode maxAvailDateHotNode = null;
			YDate maxAvailDate = YDate.getLowDate();
			// Picks the entry with the latest availDate that is on or before startDate. When dates
			// tie, the first one in the list is kept.
			for( int i = 0; i < nodeAvailList.size(); i++)
			{
				hotNode = (YFSAvailHotSKUNode)nodeAvailList.get(i);
				cat.debug("hotNode.getAvailDate()  " + hotNode.getAvailDate().getString());
				if (hotNode.getAvailDate().lte(startDate) && hotNode.getAvailDate().after(maxAvailDate))
				{					
					maxAvailDateHotNode = hotNode;
				}
			}		
			
			//Need to handle the scenario where there are only Infinite Avail Qty and shipbydate is null 
			if(YFCCommon.isVoid(maxAvailDateHotNode))
			{
				// Fallback when no entry is dated on or before startDate. The first infinite entry
				// is taken. It is replaced only by an infinite entry dated on or before both
				// startDate and the current pick.
				for( int i = 0; i < nodeAvailList.size(); i++)
				{
					hotNode = (YFSAvailHotSKUNode)nodeAvailList.get(i);
					if (hotNode.isInfinite())
					{	
						if(YFCCommon.isVoid(maxAvailDateHotNode))
							maxAvailDateHotNode = hotNode;
						else if(hotNode.getAvailDate().lte(startDate) && hotNode.getAvailDate().lte(maxAvailDateHotNode.getAvailDate()))
						 	maxAvailDateHotNode = hotNode;						
					}
				}
			}
			
			if (maxAvailDateHotNode != null)
			{				
				double dAvailQty =  maxAvailDateHotNode.getAvailQtyForDate(startDate, minShipByDate);
				
				// if we found one node record, then check to see if availablity
				// is high.
				sMessage = new StringBuffer();
				sMessage.append("  Found Available Quantity: " + dAvailQty + " At Node: " + maxAvailDateHotNode.getNode() + " Req Date: " + startDate.getString());
				if( minShipByDate != null){
					sMessage.append(" MinShipByDate is: " + minShipByDate.getString());
				}
				else{
					sMessage.append(" MinShipByDate is: " + null);
				}
				YFSAvailHotSkuManager.logExtraMessage(this, maxAvailDateHotNode, sMessage.toString());
				
				if (YFSAvailHotSkuManager.useAvailabilityAcrossNodes)
				{
						
					// The sum keeps growing across every node of one doesItemNeedToBeLocked call.
					// The threshold depends only on the moving average and requestQty, so
					// overwriting it gives the same value for each node.
					availAcrossNodes+=dAvailQty;
					highAvailabilityqty=minQtyReqForNotLocking;
				}

				// The comparison is strict, so availability exactly equal to the threshold still
				// locks (15 against 15 locks).
				if (dAvailQty > minQtyReqForNotLocking)
				{
					// yes. we have high availability. 
					YFSAvailHotSkuManager.logExtraMessage(this, maxAvailDateHotNode, "Lock not required. Node availability is more than minQtyReqForNotLocking.");

					return false;
				}
				else if (dAvailQty <=0  && minShipByDate == null)
				{
					// no availability at this node, so there is nothing to protect by locking.
					YFSAvailHotSkuManager.logExtraMessage(this, maxAvailDateHotNode, "Lock not required. Node availablity is 0.");

					return false;
				}
				// NOTE: Do not return false here. There might be more than on node availability qty.
			}
		
			if (!YFSAvailHotSkuManager.useAvailabilityAcrossNodes)
			{
				YFSAvailHotSkuManager.logExtraMessage(this, maxAvailDateHotNode, "Lock required. Availability could not be determined.");

			}
			else
			{
				YFSAvailHotSkuManager.logExtraMessage(this, maxAvailDateHotNode, "Lock may be required. using useAvailabilityAcrossNodes: Availability not high for this node .");

			}
		}
		
		// Reached when no usable entry exists, or when availability is above zero but not above
		// the threshold, or when there is no availability but a ship-by date was given.
		return true;
	}

	/*****
	 * If the SKU is not currently hot and it has a previous window, 
	 * then it can be checked to see if this item needs to removed. 
	 * @return true if the item should be removed from the hot SKU map
	 */
	private boolean checkIfRequiresRemovalFromMap() {
		if (!isCurrentlyHot() && getPrevWindow() != null) {
			return true;
		}
		return false;
	}

	/*****
	 * If the time of the availability call is above the cutoff threshold, then 
	 * we record that as an abnormal fact. Once the count of such abnormal locks/availability
	 * calls is above the threshold, then we mark the item-sku as a hot SKU.
	 * If this SKU is already marked as a hot SKU, then it will remain hot SKU. 
	 */
	public void registerAbnormalLockTime(double lockSeconds) {
        synchronized (this)
        {
        	
        	// Calls below the abnormal-time cutoff return without rolling windows or counting
        	// anything.
        	if (YFCDoubleUtils.lessThan(lockSeconds, YFSAvailHotSkuManager.secondsToClassifyAsAbnormalTime))
        		return;
        	
        	/*
        	 * Roll the tracking windows over if needed.
        	 */
        	checkAndResetWindows();
        	
        	/*
        	 * Record the notification of the abnormal lock against the window.
        	 */
        	currWindow.incrementAbnormalLockcount();
        	
        	/*
        	 * Check if the abnormal counts are higher than the threshold window count.
        	 * If this is met then we mark this SKU as a hot SKU.
        	 */
        	if (currWindow.getAbnormalLockCount() >= YFSAvailHotSkuManager.numberOfAbnormalLocksForSwitchToHotSKU) {
        		// Hot once the abnormal count in the current window reaches the threshold (>=).
        		// The count restarts with each new window.
        		currentlyHot = true;
        		cat.info("Turning/retaining Item: [" + inventoryOrg + ":" + itemId + ":" + uom + ":" + productClass + 
					 "] into a hot sku as abnormal lock count has increased now to:" + 
					 currWindow.getAbnormalLockCount());

        	}
        	
        	
        }		
	}
	/**
	 * Record the item availability per node.
	 * 
	 * @param avail
	 */
	public void registerAvailability(Collection avail, YDate endDate, String sDemandType, List colInquiredNodes, YDate currDate) {
        synchronized (this)
        {
        	// The map for a demand type is created on first use. Nothing here ever removes it.
        	if(!nodeAvailability.containsKey(sDemandType))
        		nodeAvailability.put(sDemandType, new HashMap());
        	
        	Map mDemandTypeNodeAvailabilityMap = (Map)nodeAvailability.get(sDemandType);
        	
        	// Supplies are grouped by ship node first, so that all of a node's supplies are
        	// handled together in each pass.
        	Map<String, List> mNodeAvailMap = new HashMap<String, List>();
        	Iterator i = avail.iterator();
        	while (i.hasNext())
        	{
        		YFSPromiseSupply availability = (YFSPromiseSupply)i.next();
        		
        		List availList = mNodeAvailMap.get(availability.getShipnode_Key());
        		if(YFCCommon.isVoid(availList))
        			availList = new ArrayList();
        		
        		availList.add(availability);
        		
        		mNodeAvailMap.put(availability.getShipnode_Key(), availList );
        		
        		
        		
        	}
			/*
             * Loop through all the promisesupply response and record the data.
             */
        	for ( Iterator iter = mNodeAvailMap.keySet().iterator();
        		  iter.hasNext() ; ) { 	
        		
        		String sShipNodeKey = (String)iter.next();
        		
        		// Registration runs in three passes, and their order matters. First, every
        		// recorded entry dated on or after a supply's first ship date is zeroed. Next,
        		// inquired nodes that have no entry get one. Last, supply quantities are summed
        		// in. Zeroing before adding keeps a repeat registration from adding to stale
        		// totals.
        		if (!mDemandTypeNodeAvailabilityMap.containsKey(sShipNodeKey))
        			mDemandTypeNodeAvailabilityMap.put(sShipNodeKey, new ArrayList(4));
        		List nodeAvailList = (List)mDemandTypeNodeAvailabilityMap.get(sShipNodeKey);
        		
        		List availList = mNodeAvailMap.get(sShipNodeKey);
        		
        		if (availList == null) {
        			availList = new ArrayList();
        		}

        		// found is reset for each supply: a supply that matches no existing entry
        		// adds one of its own.
        		Iterator k = availList.iterator();
        		while (k.hasNext()) {

					YFSPromiseSupply availability = (YFSPromiseSupply) k.next();
					boolean found = false;
					/*
					 * First reset all the dates from this quantity out. Then set 
					 * the quantity against the sent in availDate.
					 */
					for (int j = 0; j < nodeAvailList.size(); j++) {
						YFSAvailHotSKUNode hsn = (YFSAvailHotSKUNode) nodeAvailList.get(j);
						
						/*
						 * Reset the quantity of every recorded entry dated on or after
						 * the first ship date of this supply.
						 */
						
						if (hsn.getAvailDate().gte(availability.getFirstShipDate())) {
							hsn.setAvailQty(0.0);							
							
							// a bounded last ship date means ship-by-date availability must be tracked
							if(!availability.getLastShipDate().equals(YDate.getHighDate())) {
								hsn.resetColShipByDateAvail(availList);
							}
							found = true;							
						} 
					}					
					
					if (!found) {
						YFSAvailHotSKUNode hsn = new YFSAvailHotSKUNode();
						hsn.setNode(availability.getShipnode_Key());
						hsn.setAvailDate(availability.getFirstShipDate());
						if(!availability.getLastShipDate().equals(YDate.getHighDate())) {
							hsn.resetColShipByDateAvail(availList);
						}
						nodeAvailList.add(hsn);
					}
        		}
			}        		
		    //if a shipnode was inquired but PromiseSupply didnt respond, add it to the Availability Map
			for(Iterator iter = colInquiredNodes.iterator();
				iter.hasNext(); ) {
					
				String sShipNodeKey = (String)iter.next();
				
				//skip nodes that already have availability recorded
				if(mDemandTypeNodeAvailabilityMap.containsKey(sShipNodeKey)) 
					continue;
				
				List nodeAvailList = new ArrayList();
				
				YFSAvailHotSKUNode hsn = new YFSAvailHotSKUNode();
				hsn.setNode(sShipNodeKey);
				hsn.setAvailQty(0);
				hsn.setAvailDate(currDate);
				nodeAvailList.add(hsn);
				logExtraMessage("Adding Empty nodeAvailList against the ShipNode : " + sShipNodeKey + " , for DemandType : " + sDemandType);  
				mDemandTypeNodeAvailabilityMap.put(sShipNodeKey, nodeAvailList);
			}
			
			
			for ( Iterator iter = mNodeAvailMap.keySet().iterator();
	      		  iter.hasNext() ; ) { 	
			
				String sShipNodeKey = (String)iter.next();

				List nodeAvailList = (List)mDemandTypeNodeAvailabilityMap.get(sShipNodeKey);
				List availList = mNodeAvailMap.get(sShipNodeKey);
				
				if(availList == null){
					availList = new ArrayList();
				}
				
				Iterator k = availList.iterator();
				while(k.hasNext()){ 
				
				YFSPromiseSupply availability = (YFSPromiseSupply)k.next();
				for (int j = 0; j < nodeAvailList.size(); j++) {
					YFSAvailHotSKUNode hsn = (YFSAvailHotSKUNode) nodeAvailList.get(j);
					/*
					 * Add the supply quantity to every recorded entry dated within
					 * the first and last ship dates of this supply.
					 */
					if (hsn.getAvailDate().gte(availability.getFirstShipDate()) && hsn.getAvailDate().lte(availability.getLastShipDate())) {
						// Ship-by-date availability is registered only while the entry is still at
						// zero, which means only for the first supply that lands on it after the
						// reset.
						if(YFCDoubleUtils.equals(hsn.getAvailQty(), 0.0)){
							if(!availability.getLastShipDate().equals(YDate.getHighDate())) {
								hsn.registerShipByDateAvail(availList);
							}
						}
						hsn.setAvailQty(availability.getAvailableQty()+hsn.getAvailQty());			
					}				
				}	
            } 
		}
        }
		
	}

	/*****
	 * Returns a true/false flag.
	 * 		If the item is not hot we return true, which indicates that the data needs
	 * 		to be flushed to the DB. If the item also has a previous window, it is
	 * 		removed from the hot SKU map.
	 * 		At any point when the item is hot, we return false.
	 * @return true if the inventory tables need to be updated
	 */
	public boolean doWorkInUpdateModeForInventoryTables() {
		
        synchronized (this)
        {
        	// Rolls the windows before counting; the first call creates currWindow.
        	checkAndResetWindows();
        	
			/*
			 * First bump up the count of number of requests against the current Window.
			 */  
        	currWindow.incrementRequestCount();
        	
			/*
			 * If the item is marked hot, no update-mode work is needed.
			 */
			if (currentlyHot) {
				// A hot item skips the update and is never removed from the map here.
				return false;
			}
			else {
				// Same removal rule as the lock check; a not-hot item returns true either way.
				if (checkIfRequiresRemovalFromMap()) {
					YFSAvailHotSkuManager.getInstance().removeHotItemFromMap(getInventoryOrg(), getItemId(), getUom(), getProductClass());
					return true;
				}
			}
			
			return true;
			
			
		}
		
		
	}


	/**
	 * @return Returns the currentlyHot.
	 */
	public boolean isItemMarkedAsHot() {
		return currentlyHot;
	}
	
	
	/**
	 * @return Returns the currentlyHot.
	 */
	public boolean isCurrentlyHot() {
		return currentlyHot;
	}
	
	/**
	 * @return Returns the lastAvailabilityUpdateTime.
	 */
	public YTimestamp getLastAvailabilityUpdateTime() {
		return lastAvailabilityUpdateTime;
	}
	
	/**
	 * @return Returns the movingAverageOfRequests.
	 */
	public double getMovingAverageOfRequests() {
		return movingAverageOfRequests;
	}
	
	/**
	 * @return Returns the totalRequests.
	 */
	public int getTotalRequests() {
		return totalRequests;
	}
	
	/**
	 * @return Returns the currWindow.
	 */
	public YFSAvailHotSKUWindow getCurrWindow() {
		return currWindow;
	}
	
	/**
	 * @return Returns the prevWindow.
	 */
	public YFSAvailHotSKUWindow getPrevWindow() {
		return prevWindow;
	}
	
	/**
	 * @return Returns the inventoryOrg.
	 */
	public String getInventoryOrg() {
		return inventoryOrg;
	}
	
	/**
	 * @return Returns the itemId.
	 */
	public String getItemId() {
		return itemId;
	}
	/**
	 * @return Returns the productClass.
	 */
	public String getProductClass() {
		return productClass;
	}
	
	/**
	 * @return Returns the uom.
	 */
	public String getUom() {
		return uom;
	}
	
	/**
	 * @param inventoryOrg The inventoryOrg to set.
	 */
	public void setInventoryOrg(String inventoryOrg) {
		this.inventoryOrg = inventoryOrg;
	}
	
	/**
	 * @param itemId The itemId to set.
	 */
	public void setItemId(String itemId) {
		this.itemId = itemId;
	}
	/**
	 * @param productClass The productClass to set.
	 */
	public void setProductClass(String productClass) {
		this.productClass = productClass;
	}
	/**
	 * @param uom The uom to set.
	 */
	public void setUom(String uom) {
		this.uom = uom;
	}
	

	
	/*
	 * Only for testing purposes.
	 */
	private Map getNodeAvailabilityForTesting() {
		return nodeAvailability;
	}
	private void logExtraMessage(String sMessage)
	{
		YFSAvailHotSkuManager.getInstance().logExtraMessage(this, null, sMessage);
	}
}
