package com.heaven7.android.dragflowlayout;

import android.view.View;

/**
 * Small working replacement of the outside library dragflowlayout (com.heaven7.android.dragflowlayout)
 * for this project: only the members the app calls. Makes and binds the item views of a DragFlowLayout.
 */
public abstract class DragAdapter<T> {

	/** layout inflated for each item */
	public abstract int getItemLayoutId();

	/** shows the item in its view */
	public abstract void onBindData(View itemView, int dragState, T data);

	/** reads the item back from its view */
	public abstract T getData(View itemView);
}
