/*
 * Keeps one ship node's availability for a hot SKU: a base date and quantity, plus optional
 * ship-by-date buckets that each hold the quantity usable up to that date. resetColShipByDateAvail
 * must run before registerShipByDateAvail on the same supply collection: the first creates or
 * zeroes buckets, and the second adds each supply's quantity into the buckets its ship window
 * covers. getAvailQtyForDate then answers from the buckets, or from availQty when there are none.
 * Either pass sets the infinite flag when any supply in the collection is untracked, whatever its
 * node.
 */
package com.pelmevel.inv.business.inventory.hotsku;

import com.pelmevel.shared.omp.promising.YFSPromiseSupply;
import com.pelmevel.yfc.date.YDate;
import com.pelmevel.yfc.log.YFCLogCategory;
import com.pelmevel.yfc.log.YFCLogManager;
import com.pelmevel.yfc.util.YFCCommon;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

public class YFSAvailHotSKUNode 
{
	private static YFCLogCategory cat = YFCLogCategory.instance(YFSAvailHotSKUNode.class);
	
	private String node = "";
	private YDate availDate = null;
	private double availQty = 0;
	/**
	 * Stays null until resetColShipByDateAvail meets a supply for this node that ends after
	 * availDate; while it is null, registerShipByDateAvail does nothing and getAvailQtyForDate
	 * returns availQty.
	 */
	private List colShipByDateAvail = null;
	/**
	 * Only ever set to true by the two registration passes; nothing in this class clears it.
	 */
	private boolean isInfinite = false;
	
	public YDate getAvailDate()
	{
		return availDate;
	}
	
	public double getAvailQty()
	{
		return availQty;
	}
	
	public String getNode()
	{
		return node;
	}
	
	public void setAvailDate(YDate date)
	{
		availDate = date;
	}
	
	public void setAvailQty(double d)
	{
		availQty = d;
	}
	
	public void setNode(String string)
	{
		node = string;
	}

	public List getColShipByDateAvail()
	{
		return colShipByDateAvail;
	}

	public void setColShipByDateAvail(List colShipByDateAvail)
	{
		this.colShipByDateAvail = colShipByDateAvail;
	}
	
	/**
	 * Builds the bucket skeleton without adding quantities, so a later registerShipByDateAvail
	 * call can sum into clean buckets. availDate must be set before this is called.
	 */
	public void resetColShipByDateAvail(Collection colAvail)
	{
		for(Iterator j = colAvail.iterator() ; j.hasNext() ; )
		{
			YFSPromiseSupply oAvail = (YFSPromiseSupply)j.next();
			if(!oAvail.isTrackedSupply())
				setInfinite(true);
			// Supplies ending at the high date, or on or before availDate, are already covered by
			// availQty and need no bucket.
			if(oAvail.getLastShipDate().equals(YDate.getHighDate()) || availDate.gte(oAvail.getLastShipDate()))
				continue;
			if(YFCCommon.equals(getNode(),oAvail.getShipnode_Key()))
			{
				if(colShipByDateAvail==null)
					colShipByDateAvail = new ArrayList();
				
				boolean found = false;
				for(Iterator i = colShipByDateAvail.iterator() ; i.hasNext() ; )
				{
					YFSAvailHotSKUShipByDate oSBDAvail = (YFSAvailHotSKUShipByDate)i.next();
					// Every bucket at or after this supply's last ship date is zeroed, not only
					// the matching one, so repeated resets never keep stale totals.
					if(oSBDAvail.getShipByDate().gte(oAvail.getLastShipDate()))
						oSBDAvail.setAvailQty(0);
					if(oSBDAvail.getShipByDate().equals(oAvail.getLastShipDate()))
						found = true;
				}
				
				if(!found)
				{
					// A new bucket is added only when the supply is already available by
					// availDate; one starting later gets none.
					if(oAvail.getFirstShipDate().lte(getAvailDate()))
					{
						YFSAvailHotSKUShipByDate oSBDAvail = new YFSAvailHotSKUShipByDate();
						oSBDAvail.setShipByDate(oAvail.getLastShipDate());
						colShipByDateAvail.add(oSBDAvail);
					}
				}
			}
		}
	}
	
	/**
	 * Adds quantities into existing buckets only and never creates one. Example: a supply of 6
	 * spanning days 2 to 8 adds 6 to buckets dated 5 and 8 but not to one dated 10.
	 */
	public void registerShipByDateAvail(Collection colAvail)
	{
		if(colShipByDateAvail==null)
			return;
		for(Iterator j = colAvail.iterator() ; j.hasNext() ; )
		{
			YFSPromiseSupply oAvail = (YFSPromiseSupply)j.next();
			if(!oAvail.isTrackedSupply())
				setInfinite(true);
			
			// The filters match the reset pass, so only supplies that could have made a bucket
			// contribute to one.
			if(availDate.gte(oAvail.getLastShipDate()) || oAvail.getFirstShipDate().after(availDate))
				continue;
			if(YFCCommon.equals(getNode(),oAvail.getShipnode_Key()))
			{
				for(Iterator i = colShipByDateAvail.iterator() ; i.hasNext() ; )
				{
					YFSAvailHotSKUShipByDate oSBDAvail = (YFSAvailHotSKUShipByDate)i.next();
					if(oSBDAvail.getShipByDate().lte(oAvail.getLastShipDate()) && oSBDAvail.getShipByDate().gte(oAvail.getFirstShipDate()))
						oSBDAvail.setAvailQty(oAvail.getAvailableQty()+oSBDAvail.getAvailQty());
				}
			}
		}
	}
	
	/**
	 * Picks the earliest bucket dated on or after reqDate, and also on or after minShipByDate when
	 * given. Example: buckets day 5 = 10 and day 10 = 4 with reqDate day 6 returns 4; with reqDate
	 * day 1 the pick is the earliest bucket, so availQty is returned.
	 */
	public double getAvailQtyForDate(YDate reqDate, YDate minShipByDate)
	{
		if(colShipByDateAvail==null)
			return availQty;
		
		logExtraMessage(this.toString());
		double dRetQty = 0;
		YDate closestValidShipByDate = YDate.getHighDate();
		YDate earliestShipByDate = YDate.getHighDate();
		
		for(Iterator i = colShipByDateAvail.iterator() ; i.hasNext() ; )
		{
			YFSAvailHotSKUShipByDate oSBDAvail = (YFSAvailHotSKUShipByDate)i.next();
			if(earliestShipByDate.after(oSBDAvail.getShipByDate()))
				earliestShipByDate = oSBDAvail.getShipByDate();
			
			if(oSBDAvail.getShipByDate().gte(reqDate) && oSBDAvail.getShipByDate().before(closestValidShipByDate))
			{
				if(minShipByDate == null)
				{
					closestValidShipByDate = oSBDAvail.getShipByDate();
	 				dRetQty = oSBDAvail.getAvailQty();
	 				continue;
				}
				else
				{
					if(oSBDAvail.getShipByDate().gte(minShipByDate))
					{
						closestValidShipByDate = oSBDAvail.getShipByDate();
	 					dRetQty = oSBDAvail.getAvailQty();
					}
				}
			}
		}
		logExtraMessage("Closest valid ShipByDate = " + closestValidShipByDate.getString() + " : Earliest ShipByDate = " + earliestShipByDate.getString());
		// When no bucket qualifies and the list is empty, both dates stay at the high date and
		// availQty is returned. If buckets exist but none qualifies, the result stays 0.
		if(closestValidShipByDate.equals(earliestShipByDate))
			return availQty;
		
		return dRetQty;
	}
	
	@Override
	public String toString()
	{
		StringBuffer sb = new StringBuffer();
		sb.append("AvailableDate=" + availDate.getString() + " : Availability=" + availQty);
		if(colShipByDateAvail != null)
		{
			for(Iterator i = colShipByDateAvail.iterator() ; i.hasNext() ; )
			{
				YFSAvailHotSKUShipByDate oSBDAvail = (YFSAvailHotSKUShipByDate)i.next();
				sb.append("\n\t" + oSBDAvail.toString());
			}
		}
		return sb.toString();
	}
	/**
	 * Logs at info only when extra messages are requested and neither debug nor verbose logging is
	 * on; otherwise it logs at debug.
	 */
	private void logExtraMessage(String sMessage)
	{
	     if(( (YFSAvailHotSkuManager.bShowExtraMessagesAsInfo)) && (!YFSAvailHotSkuManager.bDebugEnable) && (!YFCLogManager.verboseEnabled))
	         cat.info(sMessage);
		 else
			 cat.debug(sMessage);
	}
	
	public boolean isInfinite() 
	{
		return isInfinite;
	}
	
	public void setInfinite(boolean isInfinite)
	{
		this.isInfinite = isInfinite;
	}
}
