/*
 * Records drawing calls instead of painting them. Each call becomes a PaintOp appended to an
 * ordered list, and apply(g, x, y) later replays that list onto a real Graphics shifted by (x, y).
 * Alongside recording, the class updates its own copies of clip, translation, color and font, so
 * the getters answer from that state without a target surface. The constructor seeds this state
 * from an existing Graphics but records nothing from it.
 */
package javax.microedition.lcdui;

import java.util.ArrayList;

public class BufferGraphics extends Graphics {
    /**
     * Each code matches one case in PaintOp.apply. A new code without a matching case is silently
     * skipped by the default branch.
     */
    protected static final int SET_FONT = 1;
    protected static final int TRANSLATE = 2;
    protected static final int SET_COLOR = 3;
    protected static final int CLIP_RECT = 4;
    protected static final int SET_CLIP = 5;
    protected static final int FILL_RECT = 6;
    protected static final int FILL_ROUND_RECT = 7;
    protected static final int DRAW_IMAGE = 8;
    protected static final int DRAW_LINE = 9;
    protected static final int DRAW_RECT = 10;
    protected static final int DRAW_ROUND_RECT = 11;
    protected static final int DRAW_STRING = 12;
    protected static final int DRAW_ARC = 13;
    protected static final int FILL_ARC = 14;
    protected static final int DRAW_RGB = 15;
    protected static final int FILL_TRIANGLE = 16;
    protected static final int DRAW_REGION = 17;
    protected static final int DRAW_IMAGE_SCALE=18;


	/**
	 * Held as a packed ARGB int, with alpha in the top byte.
	 */
	protected int color;
    protected Font font;
    /**
     * Clip rectangle as x, y, width, height, updated by clipRect and setClip for the getters only.
     */
    protected int clipx,clipy,clipw,cliph;
    protected int transx,transy;
    /**
     * Replay order is recording order. This matters because state ops such as SET_COLOR or
     * TRANSLATE only affect the ops recorded after them.
     */
    protected java.util.List<PaintOp> paints;
    /**
     * A generic slot record in which type decides which fields are meaningful, e.g. DRAW_REGION
     * uses objParam and all eight ints, while SET_COLOR uses only intParam1.
     */
    protected static class PaintOp{
    	public int type;
    	public Object objParam;
    	public float floatParam;
    	public int intParam1,intParam2,intParam3,intParam4;
    	public int intParam5,intParam6;
    	public int intParam7, intParam8;
    	public boolean boolParam;
    	public void apply(Graphics g){
    		switch (type) {
            case SET_FONT: {g.setFont((Font)objParam);}break;
            case TRANSLATE: {g.translate(intParam1, intParam2);}break;
            case SET_COLOR: {g.setColor(intParam1);}break;
            case CLIP_RECT: {g.clipRect(intParam1, intParam2, intParam3, intParam4);}break;
            case SET_CLIP: {g.setClip(intParam1, intParam2, intParam3, intParam4);}break;
            case FILL_RECT:{g.fillRect(intParam1, intParam2, intParam3, intParam4);}break;
            case FILL_ROUND_RECT:{g.fillRoundRect(intParam1, intParam2, intParam3, intParam4, intParam5, intParam6);}break;
            case DRAW_IMAGE:{g.drawImage((Image)objParam, intParam1, intParam2, intParam3);}break;
            case DRAW_IMAGE_SCALE:{g.drawImage((Image)objParam, intParam1, intParam2, intParam3,floatParam);}break;
            case DRAW_LINE:{g.drawLine(intParam1, intParam2, intParam3, intParam4);}break;
            case DRAW_RECT:{g.drawRect(intParam1, intParam2, intParam3, intParam4);}break;
            case DRAW_ROUND_RECT:{g.drawRoundRect(intParam1, intParam2, intParam3, intParam4, intParam5, intParam6);}break;
            case DRAW_STRING:{g.drawString((String)objParam, intParam1, intParam2, intParam3);}break;
            case DRAW_ARC:{g.drawArc(intParam1, intParam2, intParam3, intParam4, intParam5, intParam6);}break;
            case FILL_ARC:{g.fillArc(intParam1, intParam2, intParam3, intParam4, intParam5, intParam6);}break;
            case DRAW_RGB:{g.drawRGB((int[])objParam,intParam1,intParam2,intParam3,intParam4,intParam5,intParam6,boolParam);}break;
            case FILL_TRIANGLE:{g.fillTriangle(intParam1, intParam2, intParam3, intParam4, intParam5, intParam6);}break;
            case DRAW_REGION:{g.drawRegion((Image)objParam, intParam1, intParam2, intParam3, intParam4,intParam5,intParam6,intParam7,intParam8);}break;
            default:break;
            }
    	}
    }
    
    /**
     * Only the getters see this snapshot. Replay starts from whatever state the target Graphics
     * has at that time.
     */
    public BufferGraphics(Graphics g){
    	clipx = g.getClipX();
        clipy = g.getClipY();
        clipw = g.getClipWidth();
        cliph = g.getClipHeight();
        transx = g.getTranslateX();
        transy = g.getTranslateY();
        font = g.getFont();
        color = g.getColor();
        paints = new ArrayList<PaintOp>();
    }

    /**
     * The shift by (x, y) is undone afterwards, but any net translation from recorded TRANSLATE
     * ops, and any recorded clip, color or font change, stays on g. For example, a recorded
     * fillRect(10, 10, 5, 5) replayed with apply(g, 100, 50) fills at (110, 60) in g's
     * coordinates.
     */
    public void apply(Graphics g, int x, int y) {
        int size = paints.size();
        g.translate(x, y);
        for(int i = 0; i < size; i++) {
            paints.get(i).apply(g);
        }
        g.translate(-x, -y);
    }

    @Override
    public void setFont(Font font) {
    	this.font = font;
        PaintOp op = new PaintOp();
        op.type = SET_FONT;
        op.objParam = font;
        paints.add(op);
    }

    @Override
    public void translate(int x, int y) {
    	// Translations add up, so translate(5, 0) then translate(3, 2) leaves (8, 2) plus the
    	// starting offset.
    	transx += x;
    	transy += y;
    	PaintOp op = new PaintOp();
        op.type = TRANSLATE;
        op.intParam1 = x;
        op.intParam2 = y;
        paints.add(op);
    }

    @Override
    public int getTranslateX() {
        return transx;
    }

    @Override
    public int getTranslateY() {
        return transy;
    }

    @Override
    public int getClipX() {
        return clipx;
    }

    @Override
    public int getClipY() {
        return clipy;
    }

    @Override
    public int getClipWidth() {
        return clipw;
    }

    @Override
    public int getClipHeight() {
        return cliph;
    }

    @Override
    public int getColor() {
        return color;
    }

    @Override
    public void setColor(int red, int green, int blue) {
        // Alpha is forced opaque, so (255, 128, 0) becomes 0xFFFF8000.
        color = (red<<16)|0xff000000|(green<<8)|blue;
        PaintOp op = new PaintOp();
        op.type = SET_COLOR;
        op.intParam1 = color;
        paints.add(op);
    }

    @Override
    public void setColor(int red, int green, int blue, int alpha) {
        // All four bytes come from the arguments, so alpha 0x80 with (255, 0, 0) gives 0x80FF0000.
        color = (alpha<<24)|(red<<16)|(green<<8)|blue;
        PaintOp op = new PaintOp();
        op.type = SET_COLOR;
        op.intParam1 = color;
        paints.add(op);
    }

    /**
     * The shift is arithmetic, so only a top byte of exactly zero is made opaque. For example,
     * 0x00FF00 becomes 0xFF00FF00, while 0x80123456 is stored unchanged.
     */
    @Override
    public void setColor(int RGB) {
    	// a zero alpha byte is treated as fully opaque
    	color = (RGB >> 24) == 0 ? RGB | 0xff000000 : RGB;
        PaintOp op = new PaintOp();
        op.type = SET_COLOR;
        op.intParam1 = color;
        paints.add(op);
    }

    @Override
    public void setGrayScale(int value) {
        // The value is copied into the red, green and blue bytes, so 0x40 becomes 0x404040, which
        // setColor then makes opaque as 0xFF404040.
        setColor(value | ((value << 16) | (value << 8)));
    }

    @Override
    public int getRedComponent() {
        // The unsigned shift and the mask pull out one byte whatever the sign of color.
        return (color >>> 16) & 0xff;
    }

    @Override
    public int getGreenComponent() {
        return (color >>> 8) & 0xff;
    }

    @Override
    public int getBlueComponent() {
        return (color) & 0xff;
    }

    @Override
    public int getGrayScale() {
        // Uses integer division, so the average rounds down, e.g. 64, 64 and 65 give 64.
        return ( getRedComponent() + getGreenComponent() + getBlueComponent() ) / 3;
    }

    @Override
    public void clipRect(int x, int y, int width, int height) {
    	// Intersects the current clip with the request, e.g. clip (0, 0, 100, 100) and request
    	// (50, 80, 100, 40) give (50, 80, 50, 20). With no overlap, the affected axis becomes
    	// position 0 and size 0. The recorded op keeps the raw arguments, so the target computes
    	// its own intersection on replay.
    	int tx = Math.max(clipx, x);
    	int ty = Math.max(clipy, y);
    	int maxx = Math.min(clipx+clipw, x+width);
    	int maxy = Math.min(clipy+cliph, y+height);
    	clipx = maxx<tx?0:tx;
    	clipy = maxy<ty?0:ty;
    	clipw = maxx<tx?0:maxx-tx;
    	cliph = maxy<ty?0:maxy-ty;
        PaintOp op = new PaintOp();
        op.type = CLIP_RECT;
        op.intParam1 = x;
        op.intParam2 = y;
        op.intParam3 = width;
        op.intParam4 = height;
        paints.add(op);
    }

    @Override
    public void setClip(int x, int y, int width, int height) {
    	// Replaces the clip outright, with no intersection.
    	clipx = x;
    	clipy = y;
    	clipw = width;
    	cliph = height;
        PaintOp op = new PaintOp();
        op.type = SET_CLIP;
        op.intParam1 = x;
        op.intParam2 = y;
        op.intParam3 = width;
        op.intParam4 = height;
        paints.add(op);
    }

    @Override
    public void fillRect(int x, int y, int width, int height) {
        // Drawing ops only append to the list and change no tracked state, so nothing is drawn
        // until apply.
        PaintOp op = new PaintOp();
        op.type = FILL_RECT;
        op.intParam1 = x;
        op.intParam2 = y;
        op.intParam3 = width;
        op.intParam4 = height;
        paints.add(op);
    }

    @Override
    public void fillRoundRect(int x, int y, int width, int height, int arcWidth, int arcHeight) {
        PaintOp op = new PaintOp();
        op.type = FILL_ROUND_RECT;
        op.intParam1 = x;
        op.intParam2 = y;
        op.intParam3 = width;
        op.intParam4 = height;
        op.intParam5 = arcWidth;
        op.intParam6 = arcHeight;
        paints.add(op);
    }

    @Override
    public void drawImage(Image img, int x, int y, int anchor) {
        // The image is kept by reference, so changes made to it before replay show up when the op
        // is replayed.
        PaintOp op = new PaintOp();
        op.type = DRAW_IMAGE;
        op.objParam = img;
        op.intParam1 = x;
        op.intParam2 = y;
        op.intParam3 = anchor;
        paints.add(op);
    }
    

    @Override
    public void drawImage(Image img, int x, int y, int anchor, float scale) {
        // The scale travels in floatParam, the only op type that uses it.
        PaintOp op = new PaintOp();
        op.type = DRAW_IMAGE_SCALE;
        op.objParam = img;
        op.intParam1 = x;
        op.intParam2 = y;
        op.intParam3 = anchor;
        op.floatParam = scale;
        paints.add(op);
    }

    @Override
    public void drawLine(int x1, int y1, int x2, int y2) {
        PaintOp op = new PaintOp();
        op.type = DRAW_LINE;
        op.intParam1 = x1;
        op.intParam2 = y1;
        op.intParam3 = x2;
        op.intParam4 = y2;
        paints.add(op);
    }

    @Override
    public void drawRect(int x, int y, int width, int height) {
        PaintOp op = new PaintOp();
        op.type = DRAW_RECT;
        op.intParam1 = x;
        op.intParam2 = y;
        op.intParam3 = width;
        op.intParam4 = height;
        paints.add(op);
    }

    @Override
    public void drawRoundRect(int x, int y, int width, int height, int arcWidth, int arcHeight) {
        PaintOp op = new PaintOp();
        op.type = DRAW_ROUND_RECT;
        op.intParam1 = x;
        op.intParam2 = y;
        op.intParam3 = width;
        op.intParam4 = height;
        op.intParam5 = arcWidth;
        op.intParam6 = arcHeight;
        paints.add(op);
    }

    @Override
    public void drawString(String str, int x, int y, int anchor) {
        PaintOp op = new PaintOp();
        op.type = DRAW_STRING;
        op.objParam = str;
        op.intParam1 = x;
        op.intParam2 = y;
        op.intParam3 = anchor;
        paints.add(op);
    }

    @Override
    public void drawArc(int x, int y, int width, int height, int startAngle, int arcAngle) {
        PaintOp op = new PaintOp();
        op.type = DRAW_ARC;
        op.intParam1 = x;
        op.intParam2 = y;
        op.intParam3 = width;
        op.intParam4 = height;
        op.intParam5 = startAngle;
        op.intParam6 = arcAngle;
        paints.add(op);
    }

    @Override
    public void fillArc(int x, int y, int width, int height, int startAngle, int arcAngle) {
        PaintOp op = new PaintOp();
        op.type = FILL_ARC;
        op.intParam1 = x;
        op.intParam2 = y;
        op.intParam3 = width;
        op.intParam4 = height;
        op.intParam5 = startAngle;
        op.intParam6 = arcAngle;
        paints.add(op);
    }


	@Override
	public void drawRGB(int[] rgbData, int offset, int scanLength, int x, int y, int width, int height,
			boolean f) {
		PaintOp op = new PaintOp();
        op.type = DRAW_RGB;
        // The whole array is copied so that later changes by the caller cannot alter the replay,
        // and because the full length is copied, offset and scanLength still index it the same
        // way.
        op.objParam = new int[rgbData.length];
        System.arraycopy(rgbData, 0, (int[])op.objParam, 0, rgbData.length);
        op.intParam1 = offset;
        op.intParam2 = scanLength;
        op.intParam3 = x;
        op.intParam4 = y;
        op.intParam5 = width;
        op.intParam6 = height;
        op.boolParam = f;
        paints.add(op);
	}

	@Override
	public void fillTriangle(int x1, int y1, int x2, int y2, int x3, int y3) {
		PaintOp op = new PaintOp();
        op.type = FILL_TRIANGLE;
        op.intParam1 = x1;
        op.intParam2 = y1;
        op.intParam3 = x2;
        op.intParam4 = y2;
        op.intParam5 = x3;
        op.intParam6 = y3;
        paints.add(op);
	}

	@Override
	public void drawRegion(Image src, int x_src, int y_src, int width, int height, int transform, int x_dest, int y_dest,
			int anchor) {
		// The only op needing intParam7 and intParam8, which hold the destination y and the
		// anchor.
		PaintOp op = new PaintOp();
        op.type = DRAW_REGION;
        op.objParam = src;
        op.intParam1 = x_src;
        op.intParam2 = y_src;
        op.intParam3 = width;
        op.intParam4 = height;
        op.intParam5 = transform;
        op.intParam6 = x_dest;
        op.intParam7 = y_dest;
        op.intParam8 = anchor;
        paints.add(op);
	}


}
