/*
 * A list entry that is not a section header and holds two category strings, fixed at construction.
 */
package com.calledor.dongast.adapter;

public class EntryItem implements Item{
	
	public final String category1;
	public final String category2;
	 
	public EntryItem(String category1, String category2) {
		this.category1 = category1;
		this.category2 = category2;
	}

	@Override
	public boolean isSection() {
		return false;
	}

}
