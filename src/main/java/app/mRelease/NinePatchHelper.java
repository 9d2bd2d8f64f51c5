/*
 * Turns a bitmap's serialized nine-patch chunk into a NinePatchDrawable, and also decodes that
 * chunk into stretch divisions, colors and padding. parse reads the chunk in native byte order,
 * and toDrawable passes the padding it yields to the drawable along with the app's display
 * density.
 */
package app.mRelease;

import android.graphics.Bitmap;
import android.graphics.NinePatch;
import android.graphics.Rect;
import android.graphics.drawable.NinePatchDrawable;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class NinePatchHelper
	{
		public int[] xDivs;
		public int[] yDivs;
		public int[] colors;
		public Rect padding = new Rect();
	
	
		/**
		 * Returns null when NinePatch.isNinePatchChunk rejects the chunk. Otherwise the drawable
		 * targets BrowserSettings.displayMetrics.densityDpi.
		 */
		public static NinePatchDrawable toDrawable(Bitmap bitmap)
			{
				NinePatchDrawable res = null;
			
				byte[] chunk = bitmap.getNinePatchChunk();
			
				if (NinePatch.isNinePatchChunk(chunk))
					{
						NinePatchHelper info = NinePatchHelper.parse(chunk);
						
						res = new NinePatchDrawable(BrowserSettings.activity.getResources(), bitmap, chunk, info.padding, null);
						
						res.setTargetDensity(BrowserSettings.displayMetrics.densityDpi);
					}
			
				return res;
			}

		/**
		 * Reads a nonzero flag byte, three count bytes for xDivs, yDivs and colors, two skipped
		 * ints, four padding ints in left, right, top, bottom order, one more skipped int, and
		 * then the three int arrays in that order. A zero flag byte returns null.
		 */
		public static NinePatchHelper parse(byte[] serializedChunk)
			{
				NinePatchHelper res;
			
				ByteBuffer byteBuffer = ByteBuffer.wrap(serializedChunk).order(ByteOrder.nativeOrder());
			
				boolean wasDeserialized = (byteBuffer.get() != 0);
	
				if (wasDeserialized)
					{
						res = new NinePatchHelper();
					
						// Each count is a single byte. The xDivs and yDivs counts must be even and
						// nonzero or checkDivCount throws, so 4 passes and 3 fails; the colors
						// count is not checked.
						res.xDivs = new int[byteBuffer.get()];
						res.yDivs = new int[byteBuffer.get()];
						res.colors = new int[byteBuffer.get()];
					
					
						checkDivCount(res.xDivs.length);
						checkDivCount(res.yDivs.length);
					
					
						// skip 8 bytes
						byteBuffer.getInt();
						byteBuffer.getInt();
					
						
						res.padding.left = byteBuffer.getInt();
						res.padding.right = byteBuffer.getInt();
						res.padding.top = byteBuffer.getInt();
						res.padding.bottom = byteBuffer.getInt();
					
						// skip 4 bytes
						byteBuffer.getInt();
					
						readDivs(res.xDivs, byteBuffer);
					
						readDivs(res.yDivs, byteBuffer);
					
						readDivs(res.colors, byteBuffer);
					}
				  else
				  {
						res = null;
					}
			
				return res;
			}
	
		private static void checkDivCount(int length)
			{
				if (length == 0 || (length & 0x01) != 0)
					{
						throw new RuntimeException("invalid nine-patch: " + length);
					}
			}
	
		/**
		 * Fills out with consecutive ints from the buffer's current position, advancing it by 4
		 * bytes per element.
		 */
		private static void readDivs(int[] out, ByteBuffer in)
			{
				for (int i = 0, n = out.length; i < n; i++)
					{
						out[i] = in.getInt();
					}
			}
	}
