package com.pelmevel.inv.business.inventory.hotsku;

import com.pelmevel.yfc.date.YDate;

/**
 * Availability of a hot SKU node that can ship by one date.
 */
public class YFSAvailHotSKUShipByDate
{
	private YDate shipByDate = null;
	private double availQty = 0;

	/**
	 * @return Returns the shipByDate.
	 */
	public YDate getShipByDate() {
		return shipByDate;
	}

	/**
	 * @param shipByDate The shipByDate to set.
	 */
	public void setShipByDate(YDate shipByDate) {
		this.shipByDate = shipByDate;
	}

	/**
	 * @return Returns the availQty.
	 */
	public double getAvailQty() {
		return availQty;
	}

	/**
	 * @param availQty The availQty to set.
	 */
	public void setAvailQty(double availQty) {
		this.availQty = availQty;
	}

	@Override
	public String toString()
	{
		return "ShipByDate=" + shipByDate.getString() + " : Availability=" + availQty;
	}
}
