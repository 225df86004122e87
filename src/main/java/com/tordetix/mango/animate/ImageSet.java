/*
 * Holds the frames of one image resource, either a plain PNG or JPEG cut into a grid of tiles or a
 * PipImage decoded from another format. For grid images each tile is a long packing x, y, width
 * and height in 16 bits each; the drawing and size methods read those fields, or hand off to
 * pipImg when it is set. bindTexture uploads the image once as a GL texture with one area per tile
 * and then drops the Image objects, and drawFrame needs that texture and a GLGraphics to draw grid
 * tiles.
 */
package com.tordetix.mango.animate;

import com.tordetix.android.opengl.GLBitmap;
import com.tordetix.android.opengl.GLGraphics;
import com.tordetix.android.opengl.GLTextureManager;
import com.tordetix.android.opengl.GLTextureWrapper;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class ImageSet {
	public Image[] img;

    private GLTextureWrapper texture;
	protected long[] tileRects;

	protected int tileNum;
	public PipImage pipImg;
	
	public ImageSet(byte[] data) throws IOException{
		// The magic bytes are checked before anything else, so data needs at least four bytes;
		// anything that is neither PNG nor JPEG goes to PipImage.
		boolean isPNG = data[0] == (byte) 0x89 && data[1] == (byte) 0x50 && data[2] == (byte) 0x4E && data[3] == (byte) 0x47; 
		boolean isJPG = data[0] == (byte) 0xFF && data[1] == (byte) 0xD8 && data[2] == (byte) 0xFF;
		if(isPNG || isJPG){
			Image image = Image.createImage(data, 0, data.length);
			initSimpleFrameSet(image, image.getWidth(), image.getHeight(), 1, 1);
		}else{
			pipImg = new PipImage(new ByteArrayInputStream(data));
		}
	}

	public void initSimpleFrameSet(Image img,int frameWidth,int frameHeight,int rows,int cols){
		this.img=new Image[]{img};
		// Tiles run row by row; with cols 4 and 32x16 frames, tile 5 sits at x 32, y 16.
		tileRects=new long[tileNum=rows*cols];
		long w=frameWidth;
		long h=frameHeight;
		for(int i=0;i<tileNum;i++){
			long x=(i%cols)*w;
			long y=(i/cols)*h;
			tileRects[i]=x<<48|y<<32|w<<16|h;
		}
	}
	public void drawFrame(Graphics g,int framei,int x,int y){
		drawFrame(g, framei, x,y, 0, 20);//TOP | LEFT
	}
	public void drawFrame(Graphics g,int framei,int x,int y,int i){
		drawFrame(g, framei, x,y, i, 20);//TOP | LEFT
	}
	public void drawFrame(Graphics g,int framei,int x,int y,int i,boolean isPlayer){
		if (isPlayer) {
			drawFrame( g,  framei,  x,  y,  i,  24); // TOP | RIGHT
		} else {
			drawFrame( g,  framei,  x,  y,  i,  20); // TOP | LEFT
		}
		

	}
	public void drawFrame(Graphics g, int framei, int dx, int dy,int vX,int anchor) {
		drawFrame(g,framei,dx,dy,-1,-1,vX,anchor);
	}
	
	
	
	/**
	 * A width or height of -1 means the tile's own size is used.
	 */
	public void drawFrame(Graphics g,int framei,int x,int y,int frameWidth,int frameHeight,int transform,int anchor){
		if(pipImg!=null){
			try {
				pipImg.draw(g, framei, x, y, frameWidth, frameHeight, transform, anchor);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return;
		}
		long tile=tileRects[framei];
		short width=(short)(tile>>16);
		if(frameWidth==-1)frameWidth=width;
		short height=(short)tile;
		if(frameHeight==-1)frameHeight=height;
		// Transforms 4 and above swap the axes, so the anchor shift uses the frame's height
		// horizontally and its width vertically; with HCENTER and a 40-wide frame, x moves left by
		// 20 when unrotated.
		if(transform<4){
			if((anchor&Graphics.HCENTER)>0)
				x-=frameWidth/2;
			else if((anchor&Graphics.RIGHT)>0)
				x-=frameWidth;
			
			if((anchor&Graphics.VCENTER)>0)
				y-=frameHeight/2;
			else if((anchor&Graphics.BOTTOM)>0)
				y-=frameHeight;
		}else{
			if((anchor&Graphics.HCENTER)>0)
				x-=frameHeight/2;
			else if((anchor&Graphics.RIGHT)>0)
				x-=frameHeight;
			
			if((anchor&Graphics.VCENTER)>0)
				y-=frameWidth/2;
			else if((anchor&Graphics.BOTTOM)>0)
				y-=frameWidth;			
		}
		((GLGraphics)g).drawTexture(texture, framei, transform, x, y,frameWidth,frameHeight);
	}


	public int getFrameCount(){
		if(pipImg!=null)return pipImg.getFrameCount();
		return tileNum;
	}
	public int getBlockCount(){
		if(pipImg!=null)return pipImg.getBlockCount();
		return 0;
	}
	public int getFrameWidth(int i) {
		if(i<0)
			return 0;
		if(pipImg!=null)return pipImg.getWidth(i);
		// Bits 16 to 31 of the packed tile hold its width.
		return (int)((tileRects[i]>>16)&0xffff);
	}
	public int getFrameHeight(int framei) {
		if(framei<0)
			return 0;
		if(pipImg!=null)return pipImg.getHeight(framei);
		return (int)(tileRects[framei]&0xffff);
	}
	/**
	 * Uploads at most once: a set texture returns early, and img is cleared after upload.
	 */
	public void bindTexture(String filePath,String fileName) {
		if(pipImg==null){
	        if(texture != null)
	        {
	            return;             
	        }

			// The loop below reads offsets[page] as an x,y pair, so it relies on the registration
			// call filling each image's row.
			int[][] offsets = new int[img.length][];
			GLBitmap[] glbitmaps = new GLBitmap[img.length];
			for(int i = 0; i < img.length; i++){
				glbitmaps[i] = new GLBitmap(img[i].getBitmap(), new byte[0], true);
			}
			texture = new GLTextureWrapper(GLTextureManager.registerDynamicImage(filePath, fileName, glbitmaps, offsets), tileRects.length);
			for(int i = 0; i < tileRects.length; i++){
				long rect = tileRects[i];

				// top two bits of the x field select the source image
				int page = (int)((rect>>48)&0xffff);
				// In the x field, the low 14 bits are the coordinate and the top two bits pick one
				// of up to four source images; tiles built by initSimpleFrameSet use image 0
				// unless x passes 16383.
				page = (page >> 14) & 0x3;
				texture.defineArea(((short)(rect>>48)&0x3fff) + offsets[page][0], (short)((rect>>32)&0xffff)+ offsets[page][1], (short)((rect>>16)&0xffff), (short)((rect)&0xffff));

			}
			
			img = null;
		}else {
		pipImg.bindTexture(filePath, fileName);
        }
		
	}
    
    public GLTextureWrapper getTexture()
    {
    	if(pipImg!=null)return pipImg.getTexture();
        return texture;
    }
}
