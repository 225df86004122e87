/*
 * Pools direct float and short buffers in eleven size classes from 12 to 12288 elements, each
 * double the last. An allocation takes the smallest class that fits, reusing the most recently
 * released buffer of that class or creating one of the class size; larger requests get an
 * exact-size buffer with class -1 that release never pools. The static lists have no locking.
 */
package com.tordetix.android.opengl;

import java.util.ArrayList;
import java.util.List;

public class GLBufferManager {

	protected static int []sizes;		// in float / int / short

	static {
		sizes = new int[] {12, 24, 48, 96, 192, 384, 768, 1536, 3072, 6144, 12288};
	}
	
	protected static List<GLFloatBuffer> []floatBufferCache;
	protected static List<GLShortBuffer> []shortBufferCache;

	static {
		floatBufferCache = new List[sizes.length];
		shortBufferCache = new List[sizes.length];
		for (int i = 0;i < sizes.length;i++) {
			floatBufferCache[i] = new ArrayList<GLFloatBuffer>();
			shortBufferCache[i] = new ArrayList<GLShortBuffer>();
		}
	}
		
	/**
	 * Narrows the scan to a few classes first; e.g. 100 goes to indices 3 to 5 and returns 4
	 * (192). Anything above 12288 returns -1.
	 */
	protected static int getCapIndex(int size) {
		int st, ed;
		if (size <= 384) {
			if (size <= 48) {
				st = 0;
				ed = 3;
			} else {
				st = 3;
				ed = 6;
			}
		} else {
			if (size <= 3072) {
				st = 6;
				ed = 9;
			} else {
				st = 9;
				ed = sizes.length;
			}
		}
		for (int i = st;i < ed;i++) {
			if (sizes[i] >= size) {
				return i;
			}
		}
		return -1;
	}
	
	public static GLFloatBuffer allocFloatBuffer(int cap) {
		int ci = getCapIndex(cap);
		if (ci == -1) {
			return new GLFloatBuffer(cap, ci);
		}
		List<GLFloatBuffer> ls = floatBufferCache[ci];
		if (ls.size() > 0) {
			GLFloatBuffer ret = ls.remove(ls.size() - 1);
			return ret;
		}
		return new GLFloatBuffer(sizes[ci], ci);
	}

	public static GLShortBuffer allocShortBuffer(int cap) {
		int ci = getCapIndex(cap);
		if (ci == -1) {
			return new GLShortBuffer(cap, ci);
		}
		List<GLShortBuffer> ls = shortBufferCache[ci];
		if (ls.size() > 0) {
			GLShortBuffer ret = ls.remove(ls.size() - 1);
			return ret;
		}
		return new GLShortBuffer(sizes[ci], ci);
	}

	/**
	 * A buffer released twice is pooled twice and could be handed to two callers.
	 */
	public static void release(GLFloatBuffer buf) {
		if (!buf.isRecyclable()) return;
		
		int ci = buf.capIndex;
		if (ci != -1) {
			buf.reset();
			floatBufferCache[ci].add(buf);
		}
	}
	
	public static void release(GLShortBuffer buf) {
		if (!buf.isRecyclable()) return;
		
		int ci = buf.capIndex;
		if (ci != -1) {
			buf.reset();
			shortBufferCache[ci].add(buf);
		}
	}
	
}
