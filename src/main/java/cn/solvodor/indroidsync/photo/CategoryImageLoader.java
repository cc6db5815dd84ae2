/*
 * Builds and caches square collage thumbnails for photo folders, with up to four images in a 2×2
 * grid. displayImage records which URL each ImageView should show. It then serves a cached collage
 * at once, or shows a blank bitmap and queues a CategoryToLoad task on a three-thread pool. The
 * first time a folder id is seen, the task gathers entries from the media store and an optional
 * category directory into the shared static folderList; later runs reuse that list. The task draws
 * the collage, caches it by URL and posts it to the UI thread, skipping the work whenever the view
 * has been rebound to another URL.
 */
package cn.solvodor.indroidsync.photo;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.widget.ImageView;
import android.widget.TextView;

import com.landevia.sync.activation.util.StringUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class CategoryImageLoader {
	
	private int per4Width;
	private int perWidth;
	ExecutorService executorService;
	private Bitmap emptyPhoto;
	
	private MemoryCache categoryCache;
	/**
	 * Shared by every loader instance. Because the keys are weak, an entry can disappear, and run
	 * then rebuilds it through initFolder.
	 */
	public static Map<Long,List<FileInfo>> folderList = Collections.synchronizedMap(new WeakHashMap<Long,List<FileInfo>>());
    
    /**
     * Maps each view to the last URL requested for it; tasks compare against this to detect
     * recycled views.
     */
    private Map<ImageView, String> imageViews = Collections.synchronizedMap(
            new WeakHashMap<ImageView, String>());
    
	public CategoryImageLoader(Context context, int width, int height){
		executorService = Executors.newFixedThreadPool(3);
		// Tile geometry, for example width 720: perWidth is (720-40)/2 = 340, and per4Width is
		// 170-2 = 168 per quadrant.
		perWidth = (width-40)/2;
		per4Width = perWidth/2 - 2;
		categoryCache = new MemoryCache(context);
		try {
			emptyPhoto = Bitmap.createBitmap(perWidth, perWidth, Bitmap.Config.ARGB_8888);
		} catch (OutOfMemoryError e) {
			// RGB_565 uses half the bytes per pixel of ARGB_8888, so it is the retry when the
			// larger placeholder cannot be allocated.
			emptyPhoto = Bitmap.createBitmap(perWidth, perWidth, Bitmap.Config.RGB_565);
		}
	}
	
	public void displayImage(long id, String url, ImageView imageView, String name, int total, String photoCategoryPath, TextView nameView) {
		// The view is registered before the cache lookup, so tasks still queued for an earlier URL
		// on this view see a mismatch and stop.
		imageViews.put(imageView, url);
		
		Bitmap bitmap = categoryCache.get(url);
		if(bitmap != null) {
			imageView.setImageBitmap(bitmap);
			// On a miss the caption is left unchanged here; CategoryBitmapDisplayer sets it after
			// loading.
			nameView.setText(String.format("%s (%s)", name, total));
		} else {
			queuePhoto(id, url, imageView, name, total, photoCategoryPath, nameView);
			imageView.setImageBitmap(emptyPhoto);
		}
	}

	public Bitmap get(String url) {
		return categoryCache.get(url);
	}
	
	private void queuePhoto(long id, String url, ImageView imageView, String name, int total, String photoCategoryPath, TextView nameView) {
		CategoryToLoad p = new CategoryToLoad(id, url, imageView, name, total, photoCategoryPath, nameView);
		executorService.submit(p);
	}
	
	class CategoryToLoad implements Runnable, ThumbnailListener {

		private long id;
		private String url;
		private ImageView imageView;
		private Bitmap bmp = null;
		private String name;
		private int total;
		private TextView nameView;
		private String photoCategoryPath = null;
		
		public CategoryToLoad(long id, String url, ImageView imageView, String name, int total, String photoCategoryPath, TextView nameView) {
			this.photoCategoryPath = photoCategoryPath;
			this.id = id;
			this.url = url;
			this.imageView = imageView;
			this.name = name;
			this.total = total;
			this.nameView = nameView;
		}

		public void run() {
			if (imageViewReused())
				return;
			// The folder list is built once per id; later runs draw from a copy of the stored
			// list.
			if(!folderList.containsKey(id))
				initFolder();
			else
				initBitmap(init4List());
		}
		
		private void initBitmap(List<FileInfo> m4List) {
			bmp = getBitmap(m4List);
			if(bmp == null) {
				bmp = emptyPhoto;
			}
			// The result is cached before the reuse check, so a collage finished for a view that
			// has moved on still serves the next request for this URL.
			categoryCache.put(url, bmp);
			if (imageViewReused())
				return;
			
			CategoryBitmapDisplayer bd = new CategoryBitmapDisplayer(bmp, imageView);
			// Posting to the UI thread needs the view's context to be an Activity; any other
			// context fails this cast.
			Activity a =(Activity) imageView.getContext();
			a.runOnUiThread(bd);
			
		}

		private void initFolder() {
			List<FileInfo> list = new ArrayList<FileInfo>();
			Cursor cursor = ImageUtil.queryImagesByBucketId(imageView.getContext(), id);
			if(cursor != null) {
				int num = 0;
				while(cursor.moveToNext()) {
					long tid = cursor.getLong(0);
					String path = cursor.getString(1);
					int orientation = cursor.getInt(3);
					
					// Rows with an empty path or a file missing on disk are skipped before they
					// count toward the limit.
					if(StringUtils.isEmpty(path)) continue;
					File file = new File(path);
					if(!file.exists()) continue;
    				FileInfo info = new FileInfo();
    				info.setRotate(orientation);
    				info.setFile(file);
    				info.setId(tid);
    				if(list.contains(info)) continue;
    				
    				list.add(info);
    				// The check comes before the increment, so the loop stops right after the
    				// fifth entry (num 0 through 4).
    				if(num >= 4) break;
    				num++;
				}
				cursor.close();
				
				if(! StringUtils.isEmpty(photoCategoryPath)) {
					File categoryFile = new File(photoCategoryPath);
					
					if(categoryFile.exists()) {
						File[] listFile = categoryFile.listFiles(new CategoryFileFilter());
						if(listFile != null) {
							for(File f : listFile) {
								// Zero-length files are skipped.
								if(f.length() > 0) {
									FileInfo info = new FileInfo();
									info.setFile(f);
									if(list.contains(info)) continue;
									list.add(info);
									if(num >= 4) break;
									num++;
								}
							}
						}
					}
				}
			}
			
			folderList.put(id, list);
			updateBitmap(list);
			
			return;
		}
		
		/**
		 * Returns a new list holding every stored entry for this id, so drawing never iterates the
		 * shared list.
		 */
		private List<FileInfo> init4List() {
			List<FileInfo> m4List = new ArrayList<FileInfo>();
			if(m4List.isEmpty()) {
				List<FileInfo> mList = folderList.get(id);
				int i = 0;
				for(FileInfo info : mList) {
					if(!mList.contains(info)) {
						mList.add(info);
					}
					if(++i >= 8) break;
				}
				
				m4List.addAll(mList);
			}
			
			return m4List;
		}
		
		private Bitmap getBitmap(List<FileInfo> m4List) {
			// Slots advance only on a successful decode, so a failed thumbnail leaves no gap, and
			// the loop stops once four are drawn.
			Bitmap newbm = Bitmap.createBitmap(perWidth, perWidth, Bitmap.Config.ARGB_4444);
			Canvas canvas = new Canvas(newbm);
			int slot = 0;
			
			int size = m4List.size();
			for(int i=0; i<size; i++) {
				FileInfo info = m4List.get(i);
				Bitmap b = ImageUtil.extractThumbnail((Activity)imageView.getContext(), info.getId(), info.getFile().getAbsolutePath(), per4Width, per4Width, per4Width*per4Width);
				if(null != b 
						&& !b.isRecycled()) {
					// rotate the thumbnail by the stored orientation
					if(info.getRotate() > 0){
						Matrix matrix = new Matrix();
						matrix.postRotate(info.getRotate());
						b = Bitmap.createBitmap(b, 0, 0, b.getWidth(), b.getHeight(), matrix, true);
					}
					drawPhotoCategoryThumbnails(canvas, b, slot++);
				}
				if(slot >= 4) break;
			}
			
			return newbm;
		}

		/**
		 * Returns true when the view has no mapping, for example after clearGC, or maps to a
		 * different URL.
		 */
		boolean imageViewReused() {
			String tag = imageViews.get(imageView);
			if(tag == null || !tag.equals(url))
				return true;
			return false;
		}
		
		@Override
		public void updateBitmap(List<FileInfo> mList) {
			initBitmap(mList);
		}
		
		
		//Used to display bitmap in the UI thread
		class CategoryBitmapDisplayer implements Runnable {
			Bitmap bitmap;
			ImageView imageView;
			
			public CategoryBitmapDisplayer(Bitmap bitmap, ImageView imageView){
				this.bitmap = bitmap;
				this.imageView = imageView;
			}
			
			public void run() {
				// Checked again on the UI thread, because the view may have been rebound between
				// posting and running.
				if(imageViewReused())
					return;
				
				nameView.setText(String.format("%s (%s)", name, total));
				
				if(bitmap != null && !bitmap.isRecycled())
					imageView.setImageBitmap(bitmap);
				else
					imageView.setImageBitmap(emptyPhoto);
			}
		}

	}
	
	/**
	 * With per4Width 168, the slots sit at (2,0), (171,0), (2,169) and (171,169). Indices outside
	 * 0–3 draw nothing.
	 */
	private void drawPhotoCategoryThumbnails(Canvas canvas, Bitmap b, int index) {
		switch(index) {
		case 0:
			canvas.drawBitmap(b, 2, 0, null);
			break;
    	case 1:
    		canvas.drawBitmap(b, 1+2+per4Width, 0, null);
    		break;
    	case 2:
    		canvas.drawBitmap(b, 2, 1+per4Width, null);
    		break;
    	case 3:
    		canvas.drawBitmap(b, 1+2+per4Width, 1+per4Width, null);
    		break;
		}
	}
	
	public MemoryCache getCategoryCache() {
		return categoryCache;
	}

	public void setCategoryCache(MemoryCache categoryCache) {
		this.categoryCache = categoryCache;
	}

	public Map<ImageView, String> getImageViews() {
		return imageViews;
	}

	public void setImageViews(Map<ImageView, String> imageViews) {
		this.imageViews = imageViews;
	}

	/**
	 * After this, pending tasks find no mapping for their view and return without displaying.
	 */
	public void clearGC() {
		if(null != categoryCache)
			categoryCache.clear();
		if(null != imageViews){
			imageViews.clear();
		}
	}

}
