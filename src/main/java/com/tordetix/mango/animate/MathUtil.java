/*
 * Integer-only helpers for geometry and byte decoding: rectangle tests on x, y, width and height
 * values, box merging, integer square root and distance, rounding, big-endian reads, gcd, and
 * table-based sine, cosine and a coarse arctangent in whole degrees. Every method is static and
 * keeps no state apart from the constant table.
 */
package com.tordetix.mango.animate;

public class MathUtil {
    /**
     * sin reads this table directly for 0 to 90 degrees, so its results range from -10000 to
     * 10000.
     */
    public static final int[] SIN_TABLE = new int[] { 0, 175, 349, 523, 698, 872, 1045, 1219, 1392, 1564, 1736, 1908, 2079, 2250, 2419,
        2588, 2756, 2924, 3090, 3256, 3420, 3584, 3746, 3907, 4067, 4226, 4384, 4540, 4695, 4848, 5000, 5150, 5299, 5446, 5592, 5736, 5878,
        6018, 6157, 6293, 6428, 6561, 6691, 6820, 6947, 7071, 7193, 7314, 7431, 7547, 7660, 7771, 7880, 7986, 8090, 8192, 8290, 8387, 8480,
        8572, 8660, 8746, 8829, 8910, 8988, 9063, 9135, 9205, 9272, 9336, 9397, 9455, 9511, 9563, 9613, 9659, 9703, 9744, 9781, 9816, 9848,
        9877, 9903, 9925, 9945, 9962, 9976, 9986, 9994, 9998, 10000 };
	public static final int PI = 31416;
	
	
	/**
	 * Each array holds x, y, width and height in that order.
	 */
	public static boolean rectIntersect(int[] r1,int[] r2){
		return rectIntersect(r1[0], r1[1], r1[2], r1[3], r2[0], r2[1], r2[2], r2[3]);
	}
	public static boolean rectIntersect(int box_x, int box_y, int box_width, 
			int box_height, int anotherBox_x, int anotherBox_y, int anotherBox_width, 
			int anotherBox_height) {
			// Comparisons are strict, so boxes that only touch at an edge do not intersect.
			if (box_width + box_x > anotherBox_x && box_x < anotherBox_x + anotherBox_width
					&& box_height + box_y > anotherBox_y
					&& box_y < anotherBox_y + anotherBox_height) {  
				return true; // 碰撞  
			}  
			return false;
		}  
	

	 public static boolean rectContain(int box_x, int box_y, int box_width, 
			int box_height, int anotherBox_x, int anotherBox_y, int anotherBox_width, 
			int anotherBox_height) {
	
			// Inclusive, so a box contains an identical box.
			if ( box_x <= anotherBox_x && box_x + box_width >= anotherBox_x + anotherBox_width
					&& box_y <=anotherBox_y 
					&& box_y+box_height>= anotherBox_y+anotherBox_height){
	
				return true;
			}  
			return false;
		}   
	public static void mergeBox(int[] box,int[] anotherBox){
		// A width of 0 marks an empty box: merging an empty one changes nothing, and merging into
		// an empty one copies the other box.
		if(anotherBox[2]==0)return;
		if(box[2]==0){
			box[0] = anotherBox[0];
			box[1] = anotherBox[1];
			box[2] = anotherBox[2];
			box[3] = anotherBox[3];
		}else{
			int oldX = box[0];
			int oldY = box[1];
			box[0] = (oldX < anotherBox[0] ? oldX : anotherBox[0]);

			box[1] = (oldY < anotherBox[1] ? oldY : anotherBox[1]);


			// The new width runs from the merged left edge to the farther right edge; {0,0,10,10}
			// with {5,5,10,10} becomes {0,0,15,15}.
			box [2] = (oldX+box[2] > anotherBox[2]+anotherBox[0] ? (oldX+box[2]):(anotherBox[2]+anotherBox[0])) - box[0];

			box [3] = (oldY+box[3]> anotherBox[1]+anotherBox[3] ? (oldY+box[3]):(anotherBox[1]+anotherBox[3])) - box[1];

		}

	}
	public static boolean rectIn(int x,int y,int[] rect){
		
		// Both edges count, so a point on the right or bottom border is inside.
		return rect[0] <= x &&  rect[0]+rect[2] >= x && rect[1]<=y&& rect[1]+rect[3]>=y ;
	}
	public static boolean rectIn(int box_x, int box_y, int box_width, 
		int box_height, int x,int y) {

			if ( box_x <= x &&  box_x+box_width >= x && box_y<=y&&box_y+box_height>=y ) {

				return true; 
			}  
		return false;
	}

	public static int distance(int x,int y,int x1,int y1){
		int ax=x1-x;
		int ay=y1-y;
		// The squares are computed as int, so each delta must stay below 46341 in size for the sum
		// to hold.
		return((int)sqrt((ax*ax)+(ay*ay)));
	
	}
	/**
	 * Bit-by-bit integer square root that returns the floor, starting from the highest even power
	 * of two; 10 gives 3, and a negative n gives 0 because no subtraction ever happens.
	 */
	public static long sqrt(long n)  
	{  
	    long m=4611686018427387904L;  
	    long c=0;  
	    while(m>0)  
	    { if(n>=c+m)  
	    {  
	        n-=c+m;  
	        c+=m<<1;  
	    }  
	        c>>=1;  
	        m>>=2;  
	    }  
	    return c;  
	}  
	/**
	 * Rounds half up for positive values: round(7,2) gives 4 and round(5,3) gives 2; f2 must not
	 * be zero.
	 */
	public static int round(int f1,int f2){
		int t=f1/f2;
		if(f1%f2>=f2/2)t++;
		return t;
	
	}
	/**
	 * Reads four bytes big-endian from pos; getShort does the same with two.
	 */
	public static int getInt(byte[] data,int pos){
		int i=(data[pos++]&0xff)<<24;
		i|=(data[pos++]&0xff)<<16;
		i|=(data[pos++]&0xff)<<8;
		i|=(data[pos++]&0xff);
		return i;
	}
	public static short getShort(byte[] data,int pos){
		int i=(data[pos++]&0xff)<<8;
		i|=(data[pos++]&0xff);
		return (short)i;
	}
	

 public static int gcd(int a,int b)  
  {  
      if(a==0)return b;  
      if(b==0)return a;  
      // Puts the smaller value in a so that Euclid's loop starts with b % a; gcd(12,18) gives 6.
      if(a>=b)  
      {  
          int t=b;  
          b=a;  
          a=t;  
      }  
      while(a!=0)  
      {  
          int c=b%a;  
          b=a;  
          a=c;  
      }  
      return b;  
  }  
	
	public static int sin(int Degrees) {
	
	    if (Degrees < 0) {
	        // Adds enough whole turns to make the angle non-negative; -30 becomes 330, which
	        // returns -SIN_TABLE[30].
	        Degrees += (-Degrees / 360 + 1) * 360;
	    }
	
	    Degrees %= 360;
	
	    // Quarter 1 (first 90 degrees):
	    if (Degrees >= 0 && Degrees <= 90) {
	    return SIN_TABLE[Degrees];
	    }
	
	    // Quarter 2 (90 to 180 degrees):  sin(x) = sin(180 - x)
	    else if (Degrees > 90 && Degrees <= 180) {
	        return SIN_TABLE[180 - Degrees];
	    }
	
	    // Quarter 3 (180 to 270 degrees):  sin(x) = -sin(x - 180)
	    else if (Degrees > 180 && Degrees <= 270) {
	        return -SIN_TABLE[Degrees - 180];
	    }
	
	    // Quarter 4 (270 to 360 degrees):
	    else if (Degrees > 270 && Degrees < 360) {
	        return -SIN_TABLE[360 - Degrees];
	    }
	
	    // If all else fails, return 0.
	    return 0;
	}
	// cos(x) = sin(90 - x)
	public static int cos(int Degrees) {
	    return sin(90 - Degrees);
	}
	
	/**
	 * Maps ratio bands to 10-degree steps, with 89 as the top step; the sign follows the ratio, so
	 * -150 gives -60, and sizes of 8 or less give 0.
	 */
	public static int atan(int ratio){
		int isNatvie=1;
		if(ratio<0){
			ratio=-ratio;
			isNatvie=-1;
		}
		int degree=70;
		if(ratio>1143){
			degree=89;
		}else if(ratio>373){
			degree=80;
		}else if(ratio>214){
			degree=70;
		
		}else if(ratio<=214 && ratio>142){
		degree=60;
		}else if(ratio<=142 && ratio>99){
		degree=50;
		}else if(ratio<=99 && ratio>70){
		degree=40;
		}else if(ratio<=70 && ratio>46){
		degree=30;
		}else if(ratio<=46 && ratio>26){
		degree=20;
		}else if(ratio<=26 && ratio>8){
		degree=10;
		}else return 0;
		return degree*isNatvie;
	}


	
}
