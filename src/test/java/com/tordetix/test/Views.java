package com.tordetix.test;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Finds views on screen, as a user looks for them.
 */
public class Views {
	public static <T extends View> List<T> all(View root, Class<T> type) {
		List<T> found = new ArrayList<T>();
		collect(root, type, found);
		return found;
	}

	/**
	 * Depth-first with each parent before its children, so lists come in layout order, and the
	 * root itself counts when it is of the type.
	 */
	private static <T extends View> void collect(View v, Class<T> type, List<T> found) {
		if (type.isInstance(v))
			found.add(type.cast(v));
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				collect(((ViewGroup) v).getChildAt(i), type, found);
	}

	/**
	 * The first view of that type showing that text.
	 */
	public static <T extends TextView> T withText(View root, Class<T> type, String text) {
		// Only an exact match of the whole text counts.
		for (T v : all(root, type))
			if (text.equals(v.getText().toString()))
				return v;
		throw new AssertionError("no " + type.getSimpleName() + " showing " + text);
	}
}
