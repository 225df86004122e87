/*
 * Holds a fixed-size buffer of shorts in native-order direct memory, which callers fill with put
 * and hand over through getBuffer; reset rewinds the write position so the same storage can be
 * refilled, while the limit stays as it is. The recyclable flag starts true.
 */
package com.tordetix.android.opengl;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.ShortBuffer;

public class GLShortBuffer
{
	protected int capacity;
	protected int capIndex;
	protected boolean recyclable;
	protected ByteBuffer byteBuffer;
	protected ShortBuffer shortBuffer;
	
	public GLShortBuffer(int capacity, int cacheIndex)
	{
		this.capacity = capacity;
		this.capIndex = cacheIndex;
		
		// Two bytes per short, so capacity counts shorts, not bytes.
		byteBuffer = ByteBuffer.allocateDirect(capacity * 2);
		byteBuffer.order(ByteOrder.nativeOrder());
		shortBuffer = byteBuffer.asShortBuffer();
		recyclable = true;
	}
	
	public int getCapacity()
	{
		return capacity;
	}
	
	public void reset()
	{
		((Buffer) shortBuffer).position(0);
	}
	
	public void put(short value[], int offset, int count)
	{
		shortBuffer.put(value, offset, count);
	}
	
	public ShortBuffer getBuffer()
	{
		return shortBuffer;
	}
	
	public boolean isRecyclable()
	{
		return recyclable;
	}
	
	public void setRecyclable(boolean flag)
	{
		recyclable = flag;
	}
}
