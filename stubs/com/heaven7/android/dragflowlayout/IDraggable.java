package com.heaven7.android.dragflowlayout;

/**
 * Small working replacement of the outside library dragflowlayout (com.heaven7.android.dragflowlayout)
 * for this project: only the members the app calls. An item that says whether it may be dragged.
 */
public interface IDraggable {

	boolean isDraggable();
}
