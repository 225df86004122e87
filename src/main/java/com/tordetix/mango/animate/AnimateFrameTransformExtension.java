/*
 * Decodes the "AFTF" extension block into the owner's animateFrameTransform array, writing one
 * record per listed frame and leaving the others null.
 */
package com.tordetix.mango.animate;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

public class AnimateFrameTransformExtension implements PipAnimateSetExtension {

	protected PipAnimateSet owner;
	public AnimateFrameTransformExtension(PipAnimateSet owner){
		this.owner=owner;
	}
	public String getTypeID() {
		return "AFTF";
	}
	public void fromByteArray(byte[] b) throws Exception {
		DataInputStream input=new DataInputStream(new ByteArrayInputStream(b));

		int count=input.readInt();
		// The array gets one slot per entry of animateData, so it must be sized after that data is
		// loaded.
		owner.animateFrameTransform=new AnimateFrameTransform[owner.animateData.length];
		for(int i=0;i<count;i++){
			int code=input.readInt();
			// The high 16 bits of code pick an animation whose start is read from animatePos, and
			// the low 16 bits are the frame within it; code 0x00020003 gives animatePos[2]+3.
			int itransform=owner.animatePos[(code>>16)]+(code&0xffff);
			owner.animateFrameTransform[itransform]=new AnimateFrameTransform();
			AnimateFrameTransform a=owner.animateFrameTransform[itransform];
			
			// Each record is 21 bytes after its code: a flag byte, two ints, three shorts, then an
			// int color.
			a.transform=(input.readByte()==1);
			a.speedFactor=input.readInt();
			a.delay=input.readInt();
			a.rotate=input.readShort();
			a.scalex=input.readShort();
			a.scaley=input.readShort();
			a.color=input.readInt();
		}
	}

}
