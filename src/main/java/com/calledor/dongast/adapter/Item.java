package com.calledor.dongast.adapter;

/**
 * Lets a mixed list tell section-header entries from ordinary entries.
 */
public interface Item {
	public boolean isSection();

}
