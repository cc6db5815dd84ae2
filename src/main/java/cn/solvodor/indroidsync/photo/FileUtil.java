package cn.solvodor.indroidsync.photo;

import com.landevia.sync.R;

import java.io.File;

public class FileUtil {
	/**
	 * The list icon of a photo file by its extension; icon_file for any other file.
	 */
	public static int getFileIcon(File file) {
		String name = file.getName().toLowerCase();
		String ext = name.substring(name.lastIndexOf('.') + 1);
		if (ext.equals("jpg") || ext.equals("jpeg") || ext.equals("jpe")) {
			return R.drawable.icon_jpg;
		} else if (ext.equals("png")) {
			return R.drawable.icon_png;
		} else if (ext.equals("bmp")) {
			return R.drawable.icon_bmp;
		} else if (ext.equals("gif")) {
			return R.drawable.icon_gif;
		} else if (ext.equals("tif")) {
			return R.drawable.icon_tif;
		} else if (ext.equals("tga")) {
			return R.drawable.icon_tga;
		}
		return R.drawable.icon_file;
	}
}
