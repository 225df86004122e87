/*
 * Keeps a table of rectangular areas cut from one GLTexture and turns each into the texture
 * coordinates for a two-triangle quad. defineArea stores the area's pixel rectangle and its
 * coordinates, growing both arrays when they are full, and returns the area's index. The getters
 * and getAreaParam read by that index, and getAreaParam can also return the coordinates mirrored.
 * clear empties the table without freeing the arrays.
 */
package com.tordetix.android.opengl;

public class GLTextureWrapper{
	protected GLTexture texture;
	/**
	 * Twelve ints per area: the raw float bits of six (s, t) texture coordinate pairs, as written
	 * by defineArea.
	 */
	protected int[] subImagePos;
	/**
	 * Four shorts per area: x, y, width and height in pixels, so only values in short range read
	 * back unchanged.
	 */
	protected short[] subImageSize;
	protected int subImageCount = 0;
	
	public GLTextureWrapper(GLTexture texture, int subImageCount)
	{
		this.texture = texture;
		subImagePos = new int[subImageCount*12];
		subImageSize = new short[subImageCount*4];
	}
	
	public GLTexture getTexture()
	{
		return texture;
	}
	
	public void getAreaParam(int area, int type, int[] dest, int offset){
		int pos = area*12;
		
		int s,e,s2,e2;
		// Types 1 and 4 swap t with t2, types 2 and 7 swap s with s2, and types 3 and 6 swap both;
		// any other type leaves dest untouched.
		switch(type){
		case 0:
		case 5:
			// unflipped: the stored coordinates are copied as they are
			System.arraycopy(subImagePos, pos, dest, offset, 12);
			return;
		case 1:
		case 4:
			s = subImagePos[pos];
			e = subImagePos[pos+5];
			s2 = subImagePos[pos+2];
			e2 = subImagePos[pos+1];
			break;
		case 2:
		case 7:
			s = subImagePos[pos+2];
			e = subImagePos[pos+1];
			s2 = subImagePos[pos];
			e2 = subImagePos[pos+5];
			break;
		case 3:
		case 6:
			s = subImagePos[pos+2];
			e = subImagePos[pos+5];
			s2 = subImagePos[pos];
			e2 = subImagePos[pos+1];
			break;
		default:
			return;
		}
		// Writes the same six-vertex pattern that defineArea stores, filling 12 ints of dest from
		// offset.
		dest[offset ++] = s;
		dest[offset ++] = e;
		dest[offset ++] = s2;
		dest[offset ++] = e;
		dest[offset ++] = s;
		dest[offset ++] = e2;
		dest[offset ++] = s2;
		dest[offset ++] = e;
		dest[offset ++] = s;
		dest[offset ++] = e2;
		dest[offset ++] = s2;
		dest[offset ++] = e2;
	}
	public int getAreaX(int area)
	{
		return subImageSize[area*4];
	}
	public int getAreaY(int area)
	{
		return subImageSize[area*4+1];
	}
	public int getAreaWidth(int area)
	{
		return subImageSize[area*4+2];
	}
	public int getAreaHeight(int area)
	{
		return subImageSize[area*4+3];
	}
	public int getAreaCount()
	{
		return subImageCount;
	}
	public int defineArea(int x, int y, int width, int height)
	{
		if(subImageCount >= subImagePos.length/12){
			// Grows by half, and by one area at least: 10 areas (120 ints) become 15 areas (180
			// ints), and 1 area becomes 2.
			int[] newSubImagePos = new int[subImagePos.length + Math.max(subImagePos.length/24, 1)*12];
			System.arraycopy(subImagePos, 0, newSubImagePos, 0, subImagePos.length);
			subImagePos = newSubImagePos;
			
			short[] newSubImageSize = new short[subImageSize.length + Math.max(subImageSize.length/8, 1)*4];
			System.arraycopy(subImageSize, 0, newSubImageSize, 0, subImageSize.length);
			subImageSize = newSubImageSize;
		}
		{
			subImageSize[subImageCount*4] = (short)x;
			subImageSize[subImageCount*4+1] = (short)y;
			subImageSize[subImageCount*4+2] = (short)width;
			subImageSize[subImageCount*4+3] = (short)height;
		}
		// For a 256x128 texture and the area (64, 32, 64, 32): s = 0.25, t = 64/128 = 0.5, s2 =
		// 0.5, t2 = 0.25; t is taken from the lower pixel edge y + height.
		float s = (float)x / texture.width;
		float t = (float)(y + height)/ texture.height;
		float s2 = s + (float)width/ texture.width;		
		float t2 = t - (float)height/ texture.height;
		// Raw bits let the float coordinates sit in the int array, so readers have to reinterpret
		// them as floats.
		int si = Float.floatToRawIntBits(s);
		int si2 = Float.floatToRawIntBits(s2);
		int ti = Float.floatToRawIntBits(t);
		int ti2 = Float.floatToRawIntBits(t2);
		int pos = subImageCount*12;
		// Vertex order (s,t), (s2,t), (s,t2), (s2,t), (s,t2), (s2,t2) forms two triangles sharing
		// the edge from (s2,t) to (s,t2).
		subImagePos[pos++] = si;
		subImagePos[pos++] = ti;
		subImagePos[pos++] = si2;
		subImagePos[pos++] = ti;
		subImagePos[pos++] = si;
		subImagePos[pos++] = ti2;
		subImagePos[pos++] = si2;
		subImagePos[pos++] = ti;
		subImagePos[pos++] = si;
		subImagePos[pos++] = ti2;
		subImagePos[pos++] = si2;
		subImagePos[pos++] = ti2;
		return subImageCount++;
	}
	public void clear()
	{
		// Only the count is reset; the arrays keep their capacity, and later defineArea calls
		// overwrite the old entries from index 0.
		subImageCount = 0;
	}
}
