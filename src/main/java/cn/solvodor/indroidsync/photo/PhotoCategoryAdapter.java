/*
 * Backs a list of photo folders. Each row inflates its holder once, then hands the folder's bucket
 * id, name, count, cover file path and the row's image and text views to a CategoryImageLoader,
 * which fills both views. The list is held by reference, so setList, remove and clearAll act on
 * the caller's own list. Only setListRefresh, remove, clearAll and the selection methods call
 * notifyDataSetChanged. Selection is a checked flag stored on each PhotoFolderInfo and changed in
 * bulk.
 */
package cn.solvodor.indroidsync.photo;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.landevia.sync.R;

import java.util.ArrayList;
import java.util.List;

public class PhotoCategoryAdapter extends BaseAdapter {
	private List<PhotoFolderInfo> bitmapsList = new ArrayList<PhotoFolderInfo>();
	private LayoutInflater mInflater;
	private CategoryImageLoader categoryImageLoader;
	private boolean selectMode;

	public PhotoCategoryAdapter(Context context, int width, int height) {
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		selectMode = false;
		categoryImageLoader = new CategoryImageLoader(context,width,height);
	}

	public List<PhotoFolderInfo> getList() {
		return bitmapsList;
	}

	/**
	 * Replaces the reference without notifying, so the view keeps its old rows until something
	 * calls notifyDataSetChanged; setListRefresh does both.
	 */
	public void setList(List<PhotoFolderInfo> list) {
		this.bitmapsList = list;
	}

	public void setListRefresh(List<PhotoFolderInfo> list) {
		this.bitmapsList = list;
		notifyDataSetChanged();
	}

	public void remove(PhotoFolderInfo info) {
		if (this.bitmapsList != null) {
			this.bitmapsList.remove(info);
		}
		notifyDataSetChanged();
	}

	public int getCount() {
		return bitmapsList != null ? bitmapsList.size() : 0;
	}

	public PhotoFolderInfo getItem(int position) {
		// Returns null only when the list itself is null; a position past the end still throws
		// from List.get.
		return bitmapsList == null ? null : bitmapsList.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		CategoryViewHolder viewHolder = null;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.photocategoryitemlayout,
					null);
			viewHolder = new CategoryViewHolder();
			viewHolder.photoCategory = (ImageView) convertView
					.findViewById(R.id.photocategory_imageView);
			viewHolder.photoTextView = (TextView) convertView
					.findViewById(R.id.photocategory_textView);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (CategoryViewHolder) convertView.getTag();
		}
		PhotoFolderInfo info = bitmapsList.get(position);
		if (info != null) {
			// The bucket id is passed twice, once as a number and once as its decimal string, e.g.
			// 42 and "42".
			categoryImageLoader.displayImage(info.getBucketId(), ""+info.getBucketId(),
					viewHolder.photoCategory,info.getBucketDisplayName(),info.getBucketCount(),info.getBucketFile().getAbsolutePath(),viewHolder.photoTextView);
		}
		return convertView;
	}

	public void clearAll() {
		if(bitmapsList != null){
			bitmapsList.clear();
		}
		notifyDataSetChanged();
	}
	
	/**
	 * Unlike clearAll, this empties the list without notifying observers, then forwards to the
	 * loader's clearGC.
	 */
	public void clearGC(){
		if(bitmapsList!= null){
			bitmapsList.clear();
		}
		if(categoryImageLoader != null){
			categoryImageLoader.clearGC();
		}
	}

	/**
	 * Entering either mode first unchecks every folder, so a new mode never starts with old
	 * checks.
	 */
	public void setSelectMode() {
		deselectAll();
		selectMode = true;
		notifyDataSetChanged();
	}

	public void setDeselectMode() {
		deselectAll();
		selectMode = false;
		notifyDataSetChanged();
	}

	public void selectAll() {
		for (PhotoFolderInfo info : bitmapsList) {
			if (info != null) {
				info.setChecked(true);
			}
		}
		notifyDataSetChanged();
	}

	public void deselectAll() {
		for (PhotoFolderInfo info : bitmapsList) {
			if (info != null) {
				info.setChecked(false);
			}
		}
		notifyDataSetChanged();
	}

	private class CategoryViewHolder {
		ImageView photoCategory;
		TextView photoTextView;
	}

	/**
	 * A null observer is skipped because the base class's observable rejects null with an
	 * IllegalArgumentException.
	 */
	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
		if (observer != null) {
			super.unregisterDataSetObserver(observer);
		}
	}
}
