package com.pelmevel.shared.omp.promising;

import com.pelmevel.yfc.date.YDate;

/**
 * Stand-in for the promising engine's YFSPromiseSupply: one supply line at a ship node, available
 * to ship from its first to its last ship date.
 */
public class YFSPromiseSupply
{
	private final String shipnodeKey;
	private final YDate firstShipDate;
	private final YDate lastShipDate;
	private final boolean trackedSupply;
	private final double availableQty;

	public YFSPromiseSupply(String shipnodeKey, YDate firstShipDate, YDate lastShipDate,
			boolean trackedSupply, double availableQty)
	{
		this.shipnodeKey = shipnodeKey;
		this.firstShipDate = firstShipDate;
		this.lastShipDate = lastShipDate;
		this.trackedSupply = trackedSupply;
		this.availableQty = availableQty;
	}

	public String getShipnode_Key()
	{
		return shipnodeKey;
	}

	public YDate getFirstShipDate()
	{
		return firstShipDate;
	}

	public YDate getLastShipDate()
	{
		return lastShipDate;
	}

	public boolean isTrackedSupply()
	{
		return trackedSupply;
	}

	public double getAvailableQty()
	{
		return availableQty;
	}
}
