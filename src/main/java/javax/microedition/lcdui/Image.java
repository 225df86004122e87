package javax.microedition.lcdui;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * An immutable image decoded by Android from PNG or JPEG data.
 */
public class Image {
	private final Bitmap bitmap;

	private Image(Bitmap bitmap) {
		this.bitmap = bitmap;
	}

	/**
	 * Throws IllegalArgumentException when the bytes are no image Android can decode.
	 */
	public static Image createImage(byte[] data, int offset, int length) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// Asks for 32-bit pixels with an alpha channel, so transparent image data keeps its
		// transparency; the decoder takes this as a preference.
		options.inPreferredConfig = Bitmap.Config.ARGB_8888;
		Bitmap bitmap = BitmapFactory.decodeByteArray(data, offset, length, options);
		// decodeByteArray gives null, not an exception, for bytes it cannot read.
		if (bitmap == null) {
			throw new IllegalArgumentException("image data cannot be decoded");
		}
		return new Image(bitmap);
	}

	public int getWidth() {
		return bitmap.getWidth();
	}

	public int getHeight() {
		return bitmap.getHeight();
	}

	public Bitmap getBitmap() {
		return bitmap;
	}
}
