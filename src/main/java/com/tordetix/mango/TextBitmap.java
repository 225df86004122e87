/*
 * Draws one line of white text onto a shared, opaque black ARGB bitmap and passes its raw pixels
 * to native code, and offers several rule-based ways to estimate text width in pixels.
 * createTextBitmap must run first: it picks the paint, stores the font name and creates the bitmap
 * and canvas, all held in static fields. setFontHeight later swaps the paint, and DrawTextBitmap
 * clears, draws and copies pixels out through nativeInitBitmapDC. All measuring methods except
 * getTextSizeWithFont read the current shared paint, so their results change whenever the font
 * height is reset.
 */
package com.tordetix.mango;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.Log;

import com.tordetix.android.Platform;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.HashMap;
import java.util.LinkedList;

public class TextBitmap {
    /**
     * Bitmap size in pixels, fixed by createTextBitmap.
     */
    private static int s_width;
    private static int s_height;

    /**
     * s_curFontHeight is the top-to-bottom line height of the current paint; DrawTextBitmap uses
     * it to place the baseline.
     */
    private static int s_curFontSize;
    private static int s_curFontHeight;
    private static String s_fontname;

    /**
     * Null until createTextBitmap runs, so drawing or measuring before then throws a
     * NullPointerException on paint or bitmap.
     */
    private static Bitmap bitmap;
    private static Canvas canvas;
    private static Paint paint;
    private static TextProperty textProperty;
    /**
     * Alignment codes read by newPaint and computeX; any other value is treated as left.
     */
    private static final int ALIGNLEFT = 0x31;
    private static final int ALIGNRIGHT = 0x32;
    private static final int ALIGNCENTER = 0x33;

    private static native void nativeInitBitmapDC(int nWidth, int nHeight, byte[] pixels);

    /**
     * Pixel correction added to a measured width only when the whole string matches a key exactly;
     * getTextWidth, getTextWidth1 and getTextWidth2 all apply it before any rounding.
     */
    public static HashMap<String, Integer> charWidthAddition = new HashMap<String, Integer>();

    /**
     * Wrapped lines plus their height; totalHeight is heightPerLine times the line count, e.g. 3
     * lines of 20 px give 60.
     */
    private static class TextProperty {
        int maxWidth;
        int heightPerLine;
        int totalHeight;
        String []lines;

        TextProperty(int width, int heightPerLine, String []lines) {
            this.maxWidth = width;
            this.heightPerLine = heightPerLine;
            this.totalHeight = heightPerLine*lines.length;
            this.lines = lines;
        }
    }

    /**
     * Returns the largest size in 5..99 whose top-to-bottom height does not exceed nFontSize.
     * Example: for a request of 21, if size 17 is 20 px tall and 18 is 22 px, the loop breaks at
     * 18 and size 17 is returned. If even size 5 is too tall the result is size 4; if no size
     * exceeds the limit, k ends at 100 and 99 is returned.
     */
    protected static Paint chooseBestPaintFor(String fontname, int nFontSize) {
        int k = 5;
        for (; k < 100; k++) {
            Paint p = newPaint(fontname, k,ALIGNLEFT);
            Paint.FontMetricsInt m = p.getFontMetricsInt();
            if (m.bottom - m.top > nFontSize) {
                break;
            }
        }

        return newPaint(fontname, k - 1, ALIGNLEFT);
    }

    public static void createTextBitmap(String fontname, int nFontSize, int alignment, int width, int height) {
        s_fontname = fontname;
        s_curFontSize = nFontSize;

        paint = chooseBestPaintFor(fontname, nFontSize);
        Paint.FontMetricsInt m = paint.getFontMetricsInt();
        // top is negative (above the baseline), so negating it and adding bottom gives the full
        // line height.
        s_curFontHeight = -m.top + m.bottom;

        s_width = width;
        s_height = height;
        bitmap = Bitmap.createBitmap(s_width, s_height, Bitmap.Config.ARGB_8888);
        // Opaque black background; text is drawn white, so the colour channels carry only glyph
        // coverage.
        bitmap.eraseColor(0xFF000000);
        canvas = new Canvas(bitmap);
    }

    /**
     * Reuses the font name stored by createTextBitmap; the bitmap and canvas keep their size.
     */
    public static void setFontHeight(int nFontSize) {
        paint = chooseBestPaintFor(s_fontname, nFontSize);
        Paint.FontMetricsInt m = paint.getFontMetricsInt();
        s_curFontHeight = -m.top + m.bottom;
    }

    /**
     * Text is always drawn from x = 0 and anything past the bitmap width is clipped. A lone space
     * skips drawing but still sends the cleared bitmap to native code.
     */
    public static void DrawTextBitmap(String text) {
        Paint.FontMetricsInt m = paint.getFontMetricsInt();
        // y = height - bottom = -top, so the top of the font's box lands on row 0 and the descent
        // fits inside the height.
        int y = s_curFontHeight - m.bottom;
        int x=0;

        bitmap.eraseColor(0xFF000000);
        if (!" ".equals(text)) {
            paint.setColor(Color.WHITE);
            canvas.drawText(text, x, y, paint);
        }
        initNativeObject(bitmap);
    }

    /**
     * A single character above 255 is measured as a reference ideograph, a space as half that
     * width minus 5, any other character by its own bounds, and then 1 is added. For longer
     * strings the whole-string bounds get, per space, half the reference width minus 4, plus 2 for
     * each non-space character below 255. Example: reference width 20, "a b" gives bounds + 6 + 4.
     */
    public static int getTextWidth(String str) {
        String chinese = "\u6d4b";
        String space = " ";
        Rect bounds = new Rect();
        int length = str.length();
        int width = 0;
        if (length == 1) {
            if (str.charAt(0) > 255) {
                paint.getTextBounds(chinese, 0, 1, bounds);
                width = bounds.width();
            } else if (str.charAt(0) == ' ') {
                paint.getTextBounds(chinese, 0, 1, bounds);
                width = bounds.width() / 2 - 5;
            } else {
                paint.getTextBounds(str, 0, 1, bounds);
                width = bounds.width();
            }
            width ++;
        } else {
            paint.getTextBounds(str, 0, str.length(), bounds);
            width = bounds.width();

            String noSpaceStr = str.replace(space, "");

            paint.getTextBounds(chinese, 0, 1, bounds);
            int spaceWidth = bounds.width() / 2 - 4;
            //空格加上英语单词间隔
            int spaceAddition = str.length() - noSpaceStr.length();
            width += spaceAddition * spaceWidth;

            for (int i = 0; i < noSpaceStr.length(); i++) {
                if (noSpaceStr.charAt(i) < 255) {
                    width += 2;
                }
            }

        }
        if(charWidthAddition.containsKey(str)){
            width +=charWidthAddition.get(str);
        }
        return width;
    }

    /**
     * Assigns widths by character class and rounds the result up to an even number.
     */
    public static int getTextWidth1(String str) {
        String chinese = "\u6d4b";
        Rect bounds = new Rect();
        paint.getTextBounds(str, 0, str.length(), bounds);
        int width = bounds.width();
        if(str.length() == 1) {
            char ch = str.charAt(0);
            // Single CJK ideographs use the reference ideograph width plus 2; the listed fullwidth
            // punctuation uses another reference ideograph; Hangul takes the larger of its own
            // glyph and a reference syllable, plus 2; a space takes a full ideograph width; digits
            // take the width of "8". Any other single character keeps the whole-string bounds from
            // above.
            if(ch>=0x4e00 && ch<0x9eaf) {
                paint.getTextBounds(chinese, 0, 1, bounds);
                width = bounds.width() + 2;
            }else if(ch==0xff0c
                    || ch==0x3002
                    || ch==0xff1f
                    || ch==0x3010
                    || ch==0x3011
                    || ch==0xff08
                    || ch==0xff09
                    || ch==0xff01
                    ||ch==0xff1a) {
                //use mid to test bracket and exclamation mark
                String mid="\u4e2d";
                paint.getTextBounds(mid,0,1,bounds);
                width = bounds.width();
            }else if(ch >= 0xac00 && ch<0xd7af
                    || ch >= 0x1100 && ch <0x11ff
                    || ch >= 0x3130 && ch <0x318f
                    || ch >= 0xa960 && ch <0xa97f
                    || ch >= 0xd7b0 && ch <0xd7ff) {
                String korean = "\ubefb";
                Rect real = new Rect();
                paint.getTextBounds(str, 0, 1, real);
                paint.getTextBounds(korean, 0, 1, bounds);
                width = bounds.width();
                if(width<real.width())
                    width = real.width();
                width += 2;
            }else if (ch == ' ') {
                //use chinese to test space
                paint.getTextBounds(chinese,0, 1, bounds);
                width = bounds.width();
            }else if (ch>='0' &&ch<='9') {
                String number = "8";
                paint.getTextBounds(number, 0, 1, bounds);
                width = bounds.width();
            }
        } else {
            // Per-class widths are measured once and summed per character; Hangul and other
            // characters fall to the last branch and are measured one by one.
            paint.getTextBounds(chinese, 0, 1, bounds);
            int chineseWidth = bounds.width()+2;
            int spaceWidth = bounds.width();
            String mid="\u4e2d";
            paint.getTextBounds(mid,0,1,bounds);
            int midWidth = bounds.width();
            String number = "8";
            paint.getTextBounds(number, 0, 1, bounds);
            int numWidth = bounds.width();

            width = 0;
            int cn_count = 0;
            for(int i=0; i<str.length(); i++) {
                char ch = str.charAt(i);
                if(ch>=0x4e00 && ch<0x9eaf) {
                    // Each ideograph adds reference width + 3; with two or more, 1 is taken off
                    // the total. Example: reference width 20, two ideographs give 23 + 23 - 1 =
                    // 45, rounded to 46 below.
                    width += chineseWidth+1;
                    cn_count++;
                }else if(ch==0xff0c
                        || ch==0x3002
                        || ch==0xff1f
                        || ch==0x3010
                        || ch==0x3011
                        || ch==0xff08
                        || ch==0xff09
                        || ch==0xff01
                        ||ch==0xff1a) {
                    width +=midWidth+1;
                }else if (ch == ' '){
                    width += spaceWidth;
                }else if(ch >= '0' && ch<='9') {
                    width += numWidth;
                }else {
                    char []chars =new char[1];
                    chars[0]=ch;
                    paint.getTextBounds(chars, 0, 1, bounds);
                    width += bounds.width();
                }
            }
            if(cn_count>=2)
                width -= 1;
        }
        if(charWidthAddition.containsKey(str)){
            width +=charWidthAddition.get(str);
        }

        // Rounds odd widths up, e.g. 45 becomes 46; for a negative odd value such as -3, -3 % 2 is
        // -1, so it becomes -2.
        if(width%2!=0){
            width++;
        }

        return width;
    }

    /**
     * Same class rules as getTextWidth1, except that a single ideograph adds 1 instead of 2, a
     * single space is measured as "8", other single characters use their own bounds,
     * single-character widths outside 0..150 become 0, and the final result is never negative.
     */
    public static int getTextWidth2(String str) {
        String chinese = "\u6d4b";
        Rect bounds = new Rect();
        paint.getTextBounds(str, 0, str.length(), bounds);
        int width = bounds.width();
        if(str.length() == 1) {
            char ch = str.charAt(0);
            if(ch>=0x4e00 && ch<0x9eaf) {
                paint.getTextBounds(chinese, 0, 1, bounds);
                width = bounds.width() + 1;
            }else if(ch==0xff0c
                    || ch==0x3002
                    || ch==0xff1f
                    || ch==0x3010
                    || ch==0x3011
                    || ch==0xff08
                    || ch==0xff09
                    || ch==0xff01
                    ||ch==0xff1a) {
                //use mid to test bracket and exclamation mark
                String mid="\u4e2d";
                paint.getTextBounds(mid,0,1,bounds);
                width = bounds.width();
            }else if(ch >= 0xac00 && ch<0xd7af
                    || ch >= 0x1100 && ch <0x11ff
                    || ch >= 0x3130 && ch <0x318f
                    || ch >= 0xa960 && ch <0xa97f
                    || ch >= 0xd7b0 && ch <0xd7ff) {
                String korean = "\ubefb";
                Rect real = new Rect();
                paint.getTextBounds(str, 0, 1, real);
                paint.getTextBounds(korean, 0, 1, bounds);
                width = bounds.width();
                if(width<real.width())
                    width = real.width();
                width += 2;
            }else if (ch == ' ') {
                String number = "8";
                paint.getTextBounds(number, 0, 1, bounds);
                width = bounds.width();
            }else if (ch>='0' &&ch<='9') {
                String number = "8";
                paint.getTextBounds(number, 0, 1, bounds);
                width = bounds.width();
            }else{
                paint.getTextBounds(str, 0, 1, bounds);
                width = bounds.width();
            }
            if(width<0 || width>150) {
                width = 0;
            }
        } else {
            paint.getTextBounds(chinese, 0, 1, bounds);
            int chineseWidth = bounds.width()+2;
            int spaceWidth = bounds.width();
            String mid="\u4e2d";
            paint.getTextBounds(mid,0,1,bounds);
            int midWidth = bounds.width();
            String number = "8";
            paint.getTextBounds(number, 0, 1, bounds);
            int numWidth = bounds.width();

            width = 0;
            int cn_count = 0;
            for(int i=0; i<str.length(); i++) {
                char ch = str.charAt(i);
                if(ch>=0x4e00 && ch<0x9eaf) {
                    width += chineseWidth+1;
                    cn_count++;
                }else if(ch==0xff0c
                        || ch==0x3002
                        || ch==0xff1f
                        || ch==0x3010
                        || ch==0x3011
                        || ch==0xff08
                        || ch==0xff09
                        || ch==0xff01
                        ||ch==0xff1a) {
                    width +=midWidth+1;
                }else if (ch == ' '){
                    width += spaceWidth;
                }else if(ch >= '0' && ch<='9') {
                    width += numWidth;
                }else {
                    char []chars =new char[1];
                    chars[0]=ch;
                    paint.getTextBounds(chars, 0, 1, bounds);
                    width += bounds.width();
                }
            }
            if(cn_count>=2)
                width -= 1;
        }
        if(charWidthAddition.containsKey(str)){
            width +=charWidthAddition.get(str);
        }

        if(width%2!=0){
            width++;
        }

        // Clamped after rounding, because a negative entry in charWidthAddition can push the total
        // below zero.
        if(width<0) {
            width = 0;
        }
        return width;
    }


    /**
     * Measures only the first character, so an empty string makes getTextBounds throw an
     * IndexOutOfBoundsException.
     */
    public static int getTextHeight(String str) {
        Rect bounds = new Rect();
        paint.getTextBounds(str, 0, 1, bounds);
        int height = bounds.height();
        return height;
    }


    public static int getFontHeight() {
        return s_curFontHeight;
    }


    /**
     * Uses a fresh paint at the exact font size, leaving the shared paint untouched, and returns
     * "width,height". The width starts from the first character only, then adds half the reference
     * ideograph width minus 4 for each space and 2 for each '1'.
     */
    public static String getTextSizeWithFont(String str, String fontname, int nFontSize) {
        String chinese = "\u6d4b";
        Paint paint = newPaint(fontname, nFontSize, ALIGNLEFT);
        Rect bounds = new Rect();
        paint.getTextBounds(str, 0, 1, bounds);
        int width = bounds.width();

        String space = " ";
        // replaceAll takes a regex, but a single space matches itself literally.
        String noSpaceStr = str.replaceAll(space, "");
        if (noSpaceStr.length() != str.length()) {
            paint.getTextBounds(chinese, 0, 1, bounds);
            int spaceWidth = bounds.width() / 2 - 4;
            //空格加上英语单词间隔
            int spaceAddition = str.length() - noSpaceStr.length();
            width += spaceAddition * spaceWidth;
        }

        String numStr= "1";
        String noNumStr = str.replace(numStr, "");
        if(noNumStr.length() != str.length()) {
            int numAddition = str.length() - noNumStr.length();
            width += numAddition * 2;
        }

        // bounds holds the reference ideograph if the string had spaces and the first character
        // otherwise, so the height depends on that branch.
        int fontHeight = bounds.height();

        String result = width + "," + fontHeight;
        return result;
    }

    /**
     * The result depends only on rectWidth and alignment: half the width for centre, the full
     * width for right, and 0 otherwise. This matches the Paint.Align anchor that newPaint sets for
     * the same code.
     */
    private static int computeX(Paint paint, String str, int rectWidth, int alignment) {
        int x = rectWidth;
        switch (alignment) {
            case ALIGNCENTER:
                x = rectWidth / 2;
                break;
            case ALIGNRIGHT:
                break;
            case ALIGNLEFT:
                x = 0;
                break;
            default:
                x = 0;
                break;
        }

        return x;
    }

    private static TextProperty computeTextProperty(String text, Paint paint, int maxWidth, int maxHeight) {
    	// divide text into lines
        Paint.FontMetricsInt m = paint.getFontMetricsInt();
        // descent and ascent are ints, so this is the plain line height; ceil changes nothing.
        int heightPerLine = (int) Math.ceil(m.descent-m.ascent);
    	String []lines = splitString(text, maxHeight, maxWidth, paint);
    	
    	// compute max width (if width is not given)
    	if(maxWidth == 0) {
    		maxWidth = 0;
    		for(int i=0; i<lines.length; i++) {
    			String line = lines[i];
    			int fWidth = (int) Math.ceil(paint.measureText(line, 0, line.length()));
    			if(fWidth > maxWidth)
    				maxWidth = fWidth;
    		}
    	}
    	
    	return new TextProperty(maxWidth, heightPerLine, lines);
    }

    /**
     * Splits on newlines, wraps any line wider than fWidth, and caps the count at fHeight divided
     * by the line height; a height smaller than one line gives maxLine 0, which means no cap in
     * the width branch. String.split drops trailing empty strings, so trailing newlines add no
     * lines.
     */
    private static String[] splitString(String text, int fHeight, int fWidth, Paint paint) {
        String[] split = text.split("\\n");
        
        Paint.FontMetricsInt m = paint.getFontMetricsInt();
        int maxLine = fHeight/(int)Math.ceil(m.descent-m.ascent);
        
        LinkedList<String> strList = null;
        if (0 != fWidth) {
            strList = new LinkedList<String>();
            for (String item : split) {
                if ((int) Math.ceil(paint.measureText(item)) > fWidth) {
                    LinkedList<String> str = divideStringWithMaxWidth(paint,
                            item, fWidth);
                    strList.addAll(str);
                } else {
                    strList.add(item);
                }
                // Stops taking new source lines once the cap is reached.
                if (maxLine > 0 && strList.size() >= maxLine) {
                    break;
                }
            }

            // One wrapped source line can add several pieces at once, so the list can overshoot
            // the cap and is trimmed from the end.
            if(0<maxLine && strList.size()>maxLine) {
                while(strList.size()>maxLine) {
                    strList.removeLast();
                }
            }

            split = new String[strList.size()];
            strList.toArray(split);
        } else if(0!=fHeight && split.length>maxLine){
            strList = new LinkedList<String>();
            for(int i=0; i<maxLine; i++)
                strList.add(split[i]);
            
            split = new String[strList.size()];
            strList.toArray(split);
        }
        return split;
    }

    private static LinkedList<String> divideStringWithMaxWidth(Paint paint,
            String string, int maxWidth) {
        // Widens the window [start, end) one character at a time. When the measured width reaches
        // maxWidth, the piece is cut at the last space in string(start, end), so that space begins
        // the next piece. With no space, an overflowing piece gives back its last character. A piece
        // that exactly fits, or a single character wider than maxWidth, is kept whole.
        int width = 0, start = 0, end = 1;
        int length = string.length();
        LinkedList<String> result = new LinkedList<String>();
        while (end <= length) {
            width = (int) Math.ceil(paint.measureText(string, start, end));
            if (width >= maxWidth) {
                // Searches the prefix up to end, and idx > start keeps only a space inside the
                // current piece. Example: "ab cd" overflowing at "ab c" gives idx 2, so "ab" is
                // emitted and the next piece starts at " ".
                int idx = string.substring(0, end).lastIndexOf(" ");
                if(idx>start){
                    result.add(string.substring(start,idx));
                    end = idx;
                } else if(width>maxWidth && end-1>start) {
                    result.add(string.substring(start,end-1));
                    end = end -1;
                } else {
                    result.add(string.substring(start, end));
                }
                // The next window starts at the cut point, and the end += 1 below makes it one
                // character wide again.
                start = end;
            }
            end = end + 1;
        }
        // Any tail that never reached maxWidth becomes the last piece.
        if (start < length) {
            result.add(string.substring(start));
        }
        return result;
    }


    /**
     * Names ending in ".ttf" load from the app assets through Platform.mainActivity and fall back
     * to the default normal typeface if loading throws. A null name gives the default typeface,
     * and any other name is passed to Typeface.create as a family name.
     */
    private static Paint newPaint(String fontname, int nFontSize, int alignment) {
        Paint p = new Paint();
        p.setColor(Color.WHITE);
        p.setTextSize(nFontSize);
        p.setAntiAlias(true);
        if (fontname != null && fontname.endsWith(".ttf")) {
            try {
                Typeface typeFace = Typeface.createFromAsset(Platform.mainActivity.getAssets(), fontname);
                p.setTypeface(typeFace);
            } catch (Exception e) {
                Log.e("TextBitmap", "error to create ttf type face: " + fontname);
                p.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.NORMAL));
            }
        } else if (fontname == null) {
            p.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.NORMAL));
        } else {
            p.setTypeface(Typeface.create(fontname, Typeface.NORMAL));
        }
        switch (alignment) {
            case ALIGNLEFT:
                p.setTextAlign(Paint.Align.LEFT);
                break;
            case ALIGNRIGHT:
                p.setTextAlign(Paint.Align.RIGHT);
                break;
            case ALIGNCENTER:
                p.setTextAlign(Paint.Align.CENTER);
                break;
            default:
                p.setTextAlign(Paint.Align.LEFT);
                break;
        }
        return p;
    }


    /**
     * Inserts a space before each newline that starts the string or follows another newline, so no
     * line is empty, and turns "" into " ". Example: "a\n\nb": the first newline follows 'a', so
     * from = 2; the second follows '\n', so a space goes in at 2, giving "a\n \nb", and the search
     * resumes at 4 and finds nothing.
     */
    private static String refactorString(String str) {
        if (str.compareTo("") == 0) {
            return " ";
        }
        int pos = -1;
        int from = 0;
        StringBuilder strBuilder = new StringBuilder(str);
        String fill = " ";
        pos = strBuilder.indexOf("\n");
        while (pos != -1) {
            if (pos != 0 && strBuilder.charAt(pos - 1) != '\n') {
                from = pos + 1;
            } else {
                // from equals pos here, because pos is either 0 or right after the previous
                // newline.
                strBuilder.insert(from, fill);
                from = pos + 1 + fill.length();
            }
            if (from > strBuilder.length()) {
                break;
            }
            if (pos == strBuilder.length()) {
                break;
            }
            pos = strBuilder.indexOf("\n", from);
        }
        return strBuilder.toString();
    }


    /**
     * Sends nothing when there is no bitmap; otherwise the native side gets the dimensions plus a
     * copy of the pixels.
     */
    private static void initNativeObject(Bitmap bitmap) {

        byte[] pixels = getPixels(bitmap);

        if (pixels == null) {
            return;
        }
        nativeInitBitmapDC(bitmap.getWidth(), bitmap.getHeight(), pixels);
    }

    private static byte[] getPixels(Bitmap bitmap) {
        if (bitmap != null) {
            // ARGB_8888 uses 4 bytes per pixel, e.g. 64 x 32 gives 8192 bytes.
            byte[] pixels = new byte[bitmap.getWidth() * bitmap.getHeight() * 4];
            ByteBuffer buf = ByteBuffer.wrap(pixels);
            // The buffer uses native byte order, and copyPixelsToBuffer writes the raw pixel
            // memory into it.
            buf.order(ByteOrder.nativeOrder());
            bitmap.copyPixelsToBuffer(buf);
            return pixels;
        }
        return null;
    }
}
