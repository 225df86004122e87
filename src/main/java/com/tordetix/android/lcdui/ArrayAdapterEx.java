package com.tordetix.android.lcdui;

import android.content.Context;
import android.widget.ArrayAdapter;

/**
 * The ArrayAdapter the choice groups keep their rows in.
 */
public class ArrayAdapterEx<T> extends ArrayAdapter<T> {

	/**
	 * textViewResourceId is the layout each row's TextView is made from.
	 */
	public ArrayAdapterEx(Context context, int textViewResourceId) {
		super(context, textViewResourceId);
	}

}
