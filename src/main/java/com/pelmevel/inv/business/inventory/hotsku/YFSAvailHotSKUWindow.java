package com.pelmevel.inv.business.inventory.hotsku;

import com.pelmevel.yfc.date.YTimestamp;

/**
 * One request-tracking window of a hot SKU item: when it started, how many requests and how many
 * abnormal locks it has seen.
 */
public class YFSAvailHotSKUWindow
{
	private YTimestamp windowStartTimestamp = null;
	private int totalRequests = 0;
	private int abnormalLockCount = 0;

	/**
	 * @return Returns the windowStartTimestamp.
	 */
	public YTimestamp getWindowStartTimestamp() {
		return windowStartTimestamp;
	}

	/**
	 * @param windowStartTimestamp The windowStartTimestamp to set.
	 */
	public void setWindowStartTimestamp(YTimestamp windowStartTimestamp) {
		this.windowStartTimestamp = windowStartTimestamp;
	}

	public void incrementRequestCount() {
		totalRequests++;
	}

	/**
	 * @return Returns the totalRequests.
	 */
	public int getTotalRequests() {
		return totalRequests;
	}

	public void incrementAbnormalLockcount() {
		abnormalLockCount++;
	}

	/**
	 * @return Returns the abnormalLockCount.
	 */
	public int getAbnormalLockCount() {
		return abnormalLockCount;
	}
}
