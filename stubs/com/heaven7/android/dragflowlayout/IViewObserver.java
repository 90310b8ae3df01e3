package com.heaven7.android.dragflowlayout;

import android.view.View;

/**
 * Small working replacement of the outside library dragflowlayout (com.heaven7.android.dragflowlayout)
 * for this project: only the members the app calls. Told when a DragFlowLayout gains or loses a child.
 */
public interface IViewObserver {

	void onAddView(View child, int index);

	void onRemoveView(View child, int index);
}
