package com.ixneren.common.android.bitmaps;

import android.graphics.Bitmap;
import android.graphics.Point;

import com.ixneren.common.android.HandledExceptionLoggerFactory;

import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Locale;

/**
 * A bitmap stored as a local file without compression
 *
 */
public class RawBitmapFile {
	/**
	 * The four ASCII bytes read as one big-endian int, the same order DataInputStream.readInt
	 * uses, so it matches a file's first field.
	 */
	private static final int magic = ByteBuffer.wrap("SRBF".getBytes()).getInt();
	
	/**
	 * The header
	 *
	 */
	static class Header {
		int magic;
		int byteCount;
		int width;
		int height;
		int configIndex;
		
		private Header(int magic, int magicv, int byteCount, int width, int height, int configIndex) {
			this.magic = magic;
			this.byteCount = byteCount;
			this.width = width;
			this.height = height;
			this.configIndex = configIndex;
			
		}
		
		/**
		 * The header is six big-endian ints (24 bytes) in this order, and byteCount pixel bytes
		 * follow it directly.
		 */
		static Header read(DataInputStream f) throws IOException {
			int vmagic = f.readInt();
			int magicv = f.readInt();
			int byteCount = f.readInt();
			int width = f.readInt();
			int height = f.readInt();
			int configIndex = f.readInt();
			return new Header(vmagic, magicv, byteCount, width, height, configIndex);
		}
	}

	/**
	 * Read the header
	 * @param filename the name of the file
	 * @return the header or null if it's not a valid bitmap
	 * @throws IOException if something went wrong
	 */
	static Header readHeader(String filename) throws IOException {
		// Any failure, including a file shorter than 24 bytes, is rethrown as IOException. Null
		// means only that the magic differs.
		DataInputStream f = null;
		try {
			try {
				f = new DataInputStream(new FileInputStream(filename));
				Header h = Header.read(f);
				if (h.magic == magic) {
					return h;
				}
				
				return null;
			} finally {
				if (f != null) {
					f.close();
				}
			}
		} catch (Exception e) {
			throw new IOException(e);
		}
	}
	
	/**
	 * Get the dimensions of the bitmap
	 * @param filename the name of the file
	 * @return the dimensions of the bitmap
	 * @throws IOException if error reading
	 */
	public static Point getDimensions(String filename) throws IOException {
		Header h = readHeader(filename);
		if (h == null) {
			throw new IOException("Failed loading header for: " + filename);
		}
		
		Point p = new Point(h.width, h.height);
		return p;
	}
	
	/**
	 * Check if there is a valid header for this file, meaning it is a valid SRBF file 
	 * @param filename the file name
	 * @return true if the header exists and valid
	 * @throws IOException if there was an error reading the header
	 */
	public static boolean hasValidHeader(String filename) throws IOException {
		Header h = readHeader(filename);
		return null != h;
	}
	
	/**
	 * Load a bitmap from filename
	 * @param filename the filename to load from
	 * @return the loaded bitmap (never null)
	 * @throws IOException if there was some problem
	 */
	public static Bitmap loadBitmap(String filename) throws IOException {
		DataInputStream f = null;
		try {
			f = new DataInputStream(new FileInputStream(filename));
			Header h = Header.read(f);
		
			// configIndex is an ordinal into Bitmap.Config.values(); a value outside its range
			// throws ArrayIndexOutOfBoundsException.
			Bitmap.Config config = Bitmap.Config.values()[h.configIndex];
		
			HandledExceptionLoggerFactory.getLogger().logMessage(String.format(Locale.ENGLISH, "meta-data: byte count: %d dimensions: %dx%d config: %s", 
					h.byteCount, h.width, h.height, config.name()));
		
			// For example, 100x50 in ARGB_8888 needs 100*50*4 = 20000 bytes. A file that ends
			// early makes readFully throw EOFException.
			byte[] all = new byte[h.byteCount];
			f.readFully(all, 0, all.length);
			ByteBuffer b = ByteBuffer.wrap(all);
		
			Bitmap bmp = Bitmap.createBitmap(h.width, h.height, config);
		
			// Bytes are copied as they are, so they must be in this config's pixel layout and
			// cover the whole bitmap, or this throws.
			bmp.copyPixelsFromBuffer(b);
		
			return bmp;
		} finally {
			if (f != null) {
				try {
					f.close();
				} catch (IOException e) {
					// ignore 
				}
			}
		}
	}
	
}
