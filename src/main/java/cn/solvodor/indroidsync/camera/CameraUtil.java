package cn.solvodor.indroidsync.camera;

import android.content.ContentValues;
import android.content.Context;
import android.hardware.Camera;
import android.os.Environment;
import android.provider.MediaStore.Images;
import android.util.Log;
import android.view.Surface;
import android.view.WindowManager;

import com.landevia.sync.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class CameraUtil {
	private static final String TAG = "Camera";

	/**
	 * The supported size of the smallest area; null for none.
	 */
	public static Camera.Size getMinPreviewSize(List<Camera.Size> sizes) {
		Camera.Size min = null;
		if (sizes != null) {
			for (Camera.Size size : sizes) {
				if (min == null || size.width * size.height < min.width * min.height) {
					min = size;
				}
			}
		}
		return min;
	}

	/**
	 * The display's rotation in degrees: 0, 90, 180 or 270.
	 */
	public static int getDisplayRotation(WindowManager windowManager) {
		switch (windowManager.getDefaultDisplay().getRotation()) {
		case Surface.ROTATION_90:
			return 90;
		case Surface.ROTATION_180:
			return 180;
		case Surface.ROTATION_270:
			return 270;
		default:
			return 0;
		}
	}

	/**
	 * The preview rotation that shows the camera's picture upright on a display rotated by
	 * degrees; a front camera's preview is mirrored.
	 */
	public static int getDisplayOrientation(int degrees, int cameraId) {
		Camera.CameraInfo info = new Camera.CameraInfo();
		Camera.getCameraInfo(cameraId, info);
		if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
			return (360 - (info.orientation + degrees) % 360) % 360;
		}
		return (info.orientation - degrees + 360) % 360;
	}

	/**
	 * Where the picture taken at dateTaken is saved: DCIM/Camera, named by image_file_name_format.
	 */
	public static String getJpegPath(Context context, long dateTaken) {
		String title = new SimpleDateFormat(context.getString(R.string.image_file_name_format))
				.format(new Date(dateTaken));
		return new File(Environment.getExternalStorageDirectory(), "DCIM/Camera/" + title
				+ ".jpg").getAbsolutePath();
	}

	/**
	 * Writes the JPEG to its path and adds it to the media store; false when either fails.
	 */
	public static boolean saveJpegPicture(Context context, byte[] jpeg, long dateTaken,
			int width, int height) {
		File file = new File(getJpegPath(context, dateTaken));
		file.getParentFile().mkdirs();
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file);
			out.write(jpeg);
		} catch (IOException e) {
			Log.e(TAG, "cannot write " + file, e);
			return false;
		} finally {
			try {
				if (out != null) {
					out.close();
				}
			} catch (IOException e) {
				Log.e(TAG, "cannot close " + file, e);
			}
		}
		ContentValues values = new ContentValues();
		values.put(Images.ImageColumns.TITLE, file.getName().replace(".jpg", ""));
		values.put(Images.ImageColumns.DISPLAY_NAME, file.getName());
		values.put(Images.ImageColumns.DATE_TAKEN, dateTaken);
		values.put(Images.ImageColumns.MIME_TYPE, "image/jpeg");
		values.put(Images.ImageColumns.DATA, file.getAbsolutePath());
		values.put(Images.ImageColumns.SIZE, jpeg.length);
		values.put(Images.ImageColumns.WIDTH, width);
		values.put(Images.ImageColumns.HEIGHT, height);
		return context.getContentResolver().insert(Images.Media.EXTERNAL_CONTENT_URI, values) != null;
	}
}
