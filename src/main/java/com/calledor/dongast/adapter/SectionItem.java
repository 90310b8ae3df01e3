/*
 * A section-header list entry holding one category label; isSection always returns true, and the
 * class is Serializable with a fixed version id.
 */
package com.calledor.dongast.adapter;

import java.io.Serializable;

public class SectionItem implements Item, Serializable{
	
	private static final long serialVersionUID = 1L;
	private final String category1;
	 
	public SectionItem(final String category1) {
		this.category1 = category1;
	}
	public String getCategory1() {
		return category1;
	}


	@Override
	public boolean isSection() {
		return true;
	}
	
}
