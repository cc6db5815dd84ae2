package cn.solvodor.indroidsync.photo;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.provider.MediaStore.Images;
import android.util.Log;

import java.util.LinkedHashMap;

/**
 * Media store queries and thumbnails of the photo screens.
 */
public class ImageUtil {
	private static final String TAG = "ImageUtil";

	/**
	 * One row per image bucket, newest first, with the columns "count", "bucket_id", _data (the
	 * bucket's newest image) and bucket_display_name. Null when the media store gives nothing.
	 */
	public static Cursor queryBuckets(Context context) {
		Cursor c = context.getContentResolver().query(Images.Media.EXTERNAL_CONTENT_URI,
				new String[] { Images.ImageColumns.BUCKET_ID, Images.ImageColumns.DATA,
						Images.ImageColumns.BUCKET_DISPLAY_NAME },
				null, null, Images.ImageColumns.DATE_TAKEN + " DESC");
		if (c == null) {
			return null;
		}
		LinkedHashMap<Long, Object[]> buckets = new LinkedHashMap<Long, Object[]>();
		try {
			while (c.moveToNext()) {
				Object[] row = buckets.get(c.getLong(0));
				if (row == null) {
					buckets.put(c.getLong(0), new Object[] { 1, c.getLong(0), c.getString(1),
							c.getString(2) });
				} else {
					row[0] = (Integer) row[0] + 1;
				}
			}
		} finally {
			c.close();
		}
		MatrixCursor result = new MatrixCursor(new String[] { "count",
				Images.ImageColumns.BUCKET_ID, Images.ImageColumns.DATA,
				Images.ImageColumns.BUCKET_DISPLAY_NAME });
		for (Object[] row : buckets.values()) {
			result.addRow(row);
		}
		return result;
	}

	public static void closeCursor(Cursor cursor) {
		if (cursor != null && !cursor.isClosed()) {
			cursor.close();
		}
	}

	/**
	 * The images of one bucket, newest first: _id, _data, datetaken, orientation.
	 */
	public static Cursor queryImagesByBucketId(Context context, long bucketId) {
		return context.getContentResolver().query(Images.Media.EXTERNAL_CONTENT_URI,
				new String[] { Images.ImageColumns._ID, Images.ImageColumns.DATA,
						Images.ImageColumns.DATE_TAKEN, Images.ImageColumns.ORIENTATION },
				Images.ImageColumns.BUCKET_ID + " = ?",
				new String[] { String.valueOf(bucketId) },
				Images.ImageColumns.DATE_TAKEN + " DESC");
	}

	/**
	 * A width x height thumbnail of the image at path, decoded at no more than maxPixels; null
	 * when it cannot be decoded.
	 */
	public static Bitmap extractThumbnail(Activity activity, long id, String path, int width,
			int height, int maxPixels) {
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(path, options);
			if (options.outWidth <= 0 || options.outHeight <= 0) {
				return null;
			}
			int sample = 1;
			while (options.outWidth / (sample * 2) >= width
					&& options.outHeight / (sample * 2) >= height) {
				sample *= 2;
			}
			while ((long) (options.outWidth / sample) * (options.outHeight / sample) > maxPixels) {
				sample *= 2;
			}
			options.inJustDecodeBounds = false;
			options.inSampleSize = sample;
			Bitmap bitmap = BitmapFactory.decodeFile(path, options);
			if (bitmap == null) {
				return null;
			}
			return ThumbnailUtils.extractThumbnail(bitmap, width, height,
					ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
		} catch (OutOfMemoryError e) {
			Log.e(TAG, "thumbnail of " + path, e);
			return null;
		}
	}

	/**
	 * The grid's thumbnail: as extractThumbnail, decoded at no more than a screen's pixels.
	 */
	public static Bitmap extractGridThumbnail(Activity activity, FileInfo info, long id,
			String path, int width, int height, int screenPixels) {
		return extractThumbnail(activity, id, path, width, height, screenPixels);
	}
}
