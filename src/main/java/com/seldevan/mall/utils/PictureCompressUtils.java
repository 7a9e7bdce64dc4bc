/*
 * Re-encodes an image file into a file named temp plus the current millis plus .png inside
 * CACHE_DIR on external storage, creating the directory if needed, and returns that path. The
 * overload with a percent argument picks a power-of-two sample size that brings both sides to at
 * most 50 pixels. The one-argument overload decodes at full size. Both write the result through
 * saveToPNG.
 */
package com.seldevan.mall.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class PictureCompressUtils {

	public static String compressImage(File file, int degree_percent)
													throws IOException {
		InputStream is = new FileInputStream(file);
		BitmapFactory.Options options = new BitmapFactory.Options();
		// The bounds-only decode fills outWidth and outHeight without allocating pixels, and
		// because the stream is consumed, a fresh one is opened for the real decode.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeStream(is, null, options);
		is.close();
		int i = 0;
		double sidelength = 50.0;
		// Finds the smallest shift that makes both sides fit 50 pixels. For 800x600, 800>>4 is 50
		// and 600>>4 is 37, so i is 4 and inSampleSize is 16.
		while (true) {
			if ((options.outWidth >> i <= sidelength)
					&& (options.outHeight >> i <= sidelength)) {
				break;
			}
			i += 1;
		}
		is = new FileInputStream(file);
		options.inSampleSize = (int) Math.pow(2.0, i);
		options.inJustDecodeBounds = false;
		options.inPreferredConfig = Bitmap.Config.ARGB_8888;
		options.inPurgeable = true;
		options.inInputShareable = true;
		Bitmap bitmap = BitmapFactory.decodeStream(is, null, options);
		is.close();
		String tempFile = "";
		long temp = 0;
		
		
		temp = System.currentTimeMillis();
    	File sdCardDir = Environment.getExternalStorageDirectory();
    	tempFile = null;
		try {
			tempFile = sdCardDir.getCanonicalPath();
			
			tempFile = tempFile+AsynImageLoader.CACHE_DIR;
			File dir = new File(tempFile.substring(0, tempFile.length()-1));
			if(!dir.exists()){
				dir.mkdirs();
			}
			tempFile = tempFile+"temp"+temp+".png";
		} catch (IOException e) {
			e.printStackTrace();
		}
		saveToPNG(bitmap,tempFile);
		return tempFile;
	}
	public static String compressImage(File file)
			throws IOException {
		InputStream is = new FileInputStream(file);
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeStream(is, null, options);
		is.close();
		int i = 0;
		is = new FileInputStream(file);
		// i stays 0, so inSampleSize is 1 and the image is decoded at full size.
		options.inSampleSize = (int) Math.pow(2.0, i);
		options.inJustDecodeBounds = false;
		options.inPreferredConfig = Bitmap.Config.ARGB_8888;
		options.inPurgeable = true;
		options.inInputShareable = true;
		Bitmap bitmap = BitmapFactory.decodeStream(is, null, options);
		is.close();
		String tempFile = "";
		long temp = 0;
		
		
		temp = System.currentTimeMillis();
    	File sdCardDir = Environment.getExternalStorageDirectory();
    	tempFile = null;
		try {
			tempFile = sdCardDir.getCanonicalPath();
			
			tempFile = tempFile+AsynImageLoader.CACHE_DIR;
			File dir = new File(tempFile.substring(0, tempFile.length()-1));
			if(!dir.exists()){
				dir.mkdirs();
			}
			tempFile = tempFile+"temp"+temp+".png";
		} catch (IOException e) {
			e.printStackTrace();
		}
		saveToPNG(bitmap,tempFile);
		return tempFile;
	}
	/**
	 * Returns the written file, or null when the stream cannot be opened or written or when
	 * compress reports failure.
	 */
	public static File saveToPNG(Bitmap mBitmap, String savePath) {  
	    File file = new File(savePath);  
	    try {  
	        FileOutputStream out = new FileOutputStream(file);  
	        // Encodes as JPEG at quality 100, whatever the extension of the path.
	        if(mBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out)) {  
	            out.flush();  
	            out.close();  
	        } else {  
	            out.close();
	            file = null;  
	        }  
	    } catch (FileNotFoundException e) {  
	        e.printStackTrace();  
	        file = null;  
	    } catch (IOException e) {  
	        e.printStackTrace();  
	        file = null;  
	    }  
	    return file;  
	}  
}
