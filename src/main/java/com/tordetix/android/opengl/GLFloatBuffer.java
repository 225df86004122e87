/*
 * Wraps a native-order direct byte buffer, sized four bytes per element, with int and float views
 * over the same memory. Values go in as raw int bits through the int view, and put advances the
 * float view by the same count, so the buffer returned for GL has the matching position.
 */
package com.tordetix.android.opengl;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;

public class GLFloatBuffer {

	protected ByteBuffer byteBuffer;
	protected IntBuffer intBuffer;	
	protected FloatBuffer floatBuffer;
	
	protected int capacity;
	protected int capIndex;	
	protected boolean recyclable;
	
	public GLFloatBuffer(int capacity, int ci) {
		this.capacity = capacity;
		this.capIndex = ci;
		byteBuffer = ByteBuffer.allocateDirect(capacity * 4).order(ByteOrder.nativeOrder());
		intBuffer = byteBuffer.asIntBuffer();
		floatBuffer = byteBuffer.asFloatBuffer();
		recyclable = true;
	}
	
	public int getCapacity() {
		return capacity;
	}

	/**
	 * Rewinds both views before pooling.
	 */
	public void reset() {
		((Buffer) intBuffer).position(0);
		((Buffer) floatBuffer).position(0);
	}
	
	public void put(int []v, int offset, int count) {
		intBuffer.put(v, offset, count);
		((Buffer) floatBuffer).position(floatBuffer.position() + count);
	}
	
	public FloatBuffer getBuffer() {
		return floatBuffer;
	}
	
	public boolean isRecyclable() {
		return recyclable;
	}
	
	public void setRecyclable(boolean r) {
		this.recyclable = r;
	}
	
}
