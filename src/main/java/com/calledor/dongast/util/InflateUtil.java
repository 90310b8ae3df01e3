/*
 * Inflates a layout resource through the system LayoutInflater; with a non-null parent the new
 * view is attached to it and the parent is returned.
 */
package com.calledor.dongast.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class InflateUtil
{
	public static View inflate(Context context, int layoutId, ViewGroup parentView)
	{
		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		return inflater.inflate(layoutId, parentView);
	}
}
