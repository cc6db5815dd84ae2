/*
 * Accepts non-directory files whose lowercased name ends in one of eight image extensions.
 */
package cn.solvodor.indroidsync.photo;

import java.io.File;
import java.io.FileFilter;

public class CategoryFileFilter implements FileFilter {

	@Override
	public boolean accept(File pathname) {
		return pathname.isDirectory() ? false : 
    		pathname.getName().toLowerCase().matches("^.+\\.(jpg|png|bmp|jpeg|jpe|gif|tif|tga)$");
	}

}
