/*
 * Decodes the "PTFM" extension block into the owner's pieceTransform array, one slot per entry of
 * frameData. It first reads a table of anchors keyed by image and frame, then explicit transform
 * records, each attached to a piece located through framePos and described by selectPiece. A
 * second pass gives default transforms to pieces that have an anchor but no explicit record.
 */
package com.tordetix.mango.animate;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.HashMap;
import java.util.Map;

public class PieceTransformExtension implements PipAnimateSetExtension {

	protected PipAnimateSet owner;
	public PieceTransformExtension(PipAnimateSet owner){
		this.owner=owner;
	}
	public String getTypeID() {
		return "PTFM";
	}
	public void fromByteArray(byte[] b) throws Exception {
		DataInputStream input=new DataInputStream(new ByteArrayInputStream(b));
		// Each key is imageID<<16|iframe and each value packs anchor x in the high 16 bits and y
		// in the low 16.
		Map map=new HashMap();
		int countn=input.readInt();
		for(int i=0;i<countn;i++){
			int key=input.readInt();
			int anchor=input.readInt();
			map.put(key, anchor);
		}
		int count=input.readInt();
		owner.pieceTransform=new PieceTransform[owner.frameData.length];
		// One holder is reused: selectPiece overwrites it for each piece.
		PipAnimateFramePiece p=new PipAnimateFramePiece();
		for(int m=0;m<count;m++){
			int code=input.readInt();
			int itransform=owner.framePos[(code>>16)]+(code&0xffff);
			owner.selectPiece(itransform,false, p);
			int imageID=p.imageID;
			int iframe=p.iframe;
			owner.pieceTransform[itransform]=new PieceTransform();
			PieceTransform a=owner.pieceTransform[itransform];
			
			int key=(imageID<<16)|iframe;
			if(map.containsKey(key)){
				int anchor=(Integer)map.get(key);
				// The short casts sign-extend, so 0xFFFE0003 gives anchorx -2 and anchory 3.
				a.anchorx=(short)(anchor>>16);
				a.anchory=(short)(anchor);
			}else{
				a.anchorx=0;
				a.anchory=0;
			}
			a.rotate=input.readShort();
			a.scalex=input.readShort();
			a.scaley=input.readShort();
			a.color=input.readInt();
				
		}
		// Pieces with neither an explicit record nor an anchor entry stay null.
		for(int m=0;m<owner.frameData.length;m++){
			if(owner.pieceTransform[m]==null){
				owner.selectPiece(m,false, p);
				int key=(p.imageID<<16)|p.iframe;
				if(map.containsKey(key)){
					owner.pieceTransform[m]=new PieceTransform();
					PieceTransform t=owner.pieceTransform[m];
					int anchor=(Integer)map.get(key);
					t.anchorx=(short)(anchor>>16);
					t.anchory=(short)(anchor);
					t.rotate=0;
					t.scalex=100;
					t.scaley=100;
					t.color=0xffffffff;
				}
			}
		}
	}

}
