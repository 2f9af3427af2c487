package com.dallemex.miuralibrary.update;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;

public final class FileUtil
{
	/**
	 * @param fileName to read from
	 * @param offset position in the file to start reading from
	 * @param size to use to create the byte array
	 * 
	 * @return byte array read from the File, null if exception occurred
	 */
	public static byte[] fileToByte(String fileName, int offset, int size) {
		// A negative size throws here, before the try, so the caller gets the exception instead of
		// null.
		byte[] buffer = new byte[size];
		FileInputStream fi = null;
		ByteArrayOutputStream bo = null;
	
		try {
			fi = new FileInputStream(new File(fileName));
			fi.getChannel().position(offset);
			bo = new ByteArrayOutputStream();
			// One read only, so the result may be shorter than size. Past end of file r is -1,
			// write throws, and null is returned.
			int r = fi.read(buffer, 0, size);
			bo.write(buffer, 0, r);
			bo.close();
			fi.close();
			return bo.toByteArray();
		} catch (Exception e) {
			// do nothing
		} finally {
			try {
				if (fi != null) {
					fi.close();
				}
				if (bo != null) {
					bo.close();
				}
			} catch (Exception ex) {
				// do nothing
			}
		}
	
		return null;
	}
}
