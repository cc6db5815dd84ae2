/*
 * Shows grid thumbnails in ImageViews without blocking the UI thread. displayImage records which
 * url each view now wants. It then shows a cached bitmap at once, or shows a blank cell-sized
 * placeholder and queues a PhotoToLoad on a pool of three threads. The worker builds a thumbnail
 * through ImageUtil, rotates it, falls back to decoding a small file or to the bad-photo image,
 * caches the result and posts a BitmapDisplayer to the view's Activity. The worker and the
 * displayer both check the view's current url in imageViews and give up if it changed, so a reused
 * view ends up showing only its latest request.
 */
package cn.solvodor.indroidsync.photo;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.widget.ImageView;

import com.landevia.sync.R;

import java.io.File;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ImageLoader {
	private MemoryCache memoryCache;

	/**
	 * Maps each view to the url it was last asked to show. Weak keys let a garbage-collected view
	 * drop out, and the synchronized wrapper lets pool threads and the UI thread share the map.
	 */
	private Map<ImageView, String> imageViews = Collections
			.synchronizedMap(new WeakHashMap<ImageView, String>());

	ExecutorService executorService;

	private Bitmap bitmapBadPhoto;
	private Bitmap emptyPhoto;
	private int total;
	private int perWidth;

	public ImageLoader(Context context, int width, int height) {
		executorService = Executors.newFixedThreadPool(3);
		bitmapBadPhoto = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.pic_bad);
		total = width * height;
		// Cell side for three columns after 40 pixels of margin; for example, width 720 gives
		// (720-40)/3 = 226.
		perWidth = (width - 40) / 3;
		memoryCache = new MemoryCache(context);
		emptyPhoto = Bitmap.createBitmap(perWidth, perWidth,
				Bitmap.Config.RGB_565);
	}

	public void clear() {
		if (memoryCache != null)
			memoryCache.clear();
		imageViews.clear();
	}

	/**
	 * 
	 * @param info
	 *            指定要加载的文件信息
	 * @param id
	 *            指定要加载的文件Id
	 * @param url
	 *            作为Map的键值，即加载图片成功后把图片放入内存缓存的键
	 * @param imageView
	 *            指定要显示的视图
	 * @param rotate
	 *            缩略图需要旋转的角度
	 */
	public void displayImage(FileInfo info, long id, String url,
			ImageView imageView, int rotate) {
		// This is recorded before the cache check, so an older queued load for the same view sees
		// the new url and stops.
		imageViews.put(imageView, url);
		Bitmap bitmap = memoryCache.get(url);
		if (bitmap != null)
			imageView.setImageBitmap(bitmap);
		else {
			queuePhoto(info, id, url, imageView, rotate);
			imageView.setImageBitmap(emptyPhoto);
		}
	}

	public Bitmap get(String id) {
		return memoryCache.get(id);
	}

	private void queuePhoto(FileInfo info, long id, String url,
			ImageView imageView, int rotate) {

		PhotoToLoad photoToLoad = new PhotoToLoad(info, id, url, imageView,
				rotate);
		executorService.submit(photoToLoad);
	}

	class PhotoToLoad implements Runnable {
		private FileInfo info;
		private long id;
		private String url;
		private ImageView imageView;
		private int rotate;

		public PhotoToLoad(FileInfo info, long id, String url,
				ImageView imageView, int rotate) {
			this.info = info;
			this.id = id;
			this.url = url;
			this.imageView = imageView;
			this.rotate = rotate;
		}

		@Override
		public void run() {
			if (imageViewReused())
				return;
			// The view's context must be an Activity, because it is cast here and again when the
			// result is posted to the UI thread.
			Bitmap bmp = ImageUtil.extractGridThumbnail((Activity) imageView
					.getContext(), info, id, url, perWidth, perWidth, total);
			if (bmp != null && !bmp.isRecycled() && rotate > 0) {
				Matrix m = new Matrix();
				m.postRotate(rotate);
				bmp = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp
						.getHeight(), m, true);
			}
			if (bmp == null) {
				File headFile = new File(url);
				// This fallback applies only to files under 10240 bytes, which are decoded whole
				// and scaled to a cell square; this path is not rotated.
				if (headFile.exists() && headFile.length() < 10240l) {
					bmp = BitmapFactory.decodeFile(url);
					if (bmp != null)
						bmp = Bitmap.createScaledBitmap(bmp, perWidth,
								perWidth, true);
				}
			}
			if (bmp == null)
				bmp = bitmapBadPhoto;
			// The bad-photo bitmap is cached under the url as well, so later requests show it
			// without trying the load again.
			memoryCache.put(url, bmp);
			if (!imageViewReused()) {
				BitmapDisplayer bd = new BitmapDisplayer(bmp, imageView);
				Activity a = (Activity) imageView.getContext();
				a.runOnUiThread(bd);
			}
		}

		boolean imageViewReused() {
			String tag = imageViews.get(imageView);
			if (tag == null || !tag.equals(url))
				return true;
			return false;
		}

		class BitmapDisplayer implements Runnable {
			Bitmap bitmap;
			ImageView imageView;

			public BitmapDisplayer(Bitmap bitmap, ImageView imageView) {
				this.bitmap = bitmap;
				this.imageView = imageView;
			}

			public void run() {
				if (imageViewReused())
					return;
				if (bitmap != null && !bitmap.isRecycled())
					imageView.setImageBitmap(bitmap);
				else
					imageView.setImageBitmap(emptyPhoto);
			}
		}
	}
}
