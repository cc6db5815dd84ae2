/*
 * Backs the photo grid. Each cell inflates its holder once and passes the FileInfo, its id, path
 * and rotation to an ImageLoader for the thumbnail. It also shows a checkbox whose visibility
 * follows selectMode and whose image follows the item's checked flag. Selection lives on the
 * FileInfo objects, so getSelectList scans the list for checked items that have a file. The list
 * is shared by reference with the caller.
 */
package cn.solvodor.indroidsync.photo;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.landevia.sync.R;

import java.util.ArrayList;
import java.util.List;

public class PhotoGridShowAdapter extends BaseAdapter {

	private List<FileInfo> list;
	private LayoutInflater mInflater;
	private ImageLoader imageLoader;
	private boolean selectMode;

	public PhotoGridShowAdapter(Context context, int width, int height) {
		list = new ArrayList<FileInfo>();
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		imageLoader = new ImageLoader(context, width, height);
	}

	public int getCount() {
		return list == null ? 0 : list.size();
	}

	public FileInfo getItem(int position) {
		// An out-of-range position returns null instead of throwing, and getView then skips
		// binding, as it does for an item without a file.
		return (list != null && position < list.size() ? list.get(position)
				: null);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		PhotoViewHolder viewHolder = null;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.photogridshowitemlayout,
					null);
			viewHolder = new PhotoViewHolder();
			viewHolder.photoIcon = (ImageView) convertView
					.findViewById(R.id.thumbImage);
			viewHolder.photoCheckBox = (ImageView) convertView
					.findViewById(R.id.thumbCheckBox);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (PhotoViewHolder) convertView.getTag();
		}
		FileInfo info = getItem(position);
		if (info != null && info.getFile() != null) {
			imageLoader.displayImage(info, info.getId(), info.getFile()
					.getAbsolutePath(), viewHolder.photoIcon,
					info.getRotate());
			if (!selectMode) {
				viewHolder.photoCheckBox.setVisibility(View.GONE);
			} else {
				viewHolder.photoCheckBox.setVisibility(View.VISIBLE);
			}
			if (info.isChecked()) {
				viewHolder.photoCheckBox.setImageResource(R.drawable.photo_checkbox_checked);
			} else {
				viewHolder.photoCheckBox.setImageResource(R.drawable.photo_checkbox_unchecked);
			}
		}
		return convertView;
	}

	/**
	 * Only items that have a file are changed, matching what getSelectList counts.
	 */
	public void selectAll() {
		for (FileInfo info : list) {
			if (info != null && info.getFile() != null) {
				info.setChecked(true);
			}
		}
		notifyDataSetChanged();
	}

	public void deselectAll() {
		for (FileInfo info : list) {
			if (info != null) {
				if (info.getFile() != null) {
					info.setChecked(false);
				}
			}
		}
		notifyDataSetChanged();
	}

	/**
	 * Returns a new list on each call, so the caller may keep it while the grid changes; the
	 * FileInfo objects inside are shared.
	 */
	public ArrayList<FileInfo> getSelectList() {
		ArrayList<FileInfo> selectList = new ArrayList<FileInfo>();
		for (FileInfo info : list) {
			if (info != null && info.getFile() != null
					&& info.isChecked()) {
				selectList.add(info);
			}
		}
		return selectList;
	}

	/**
	 * setList swaps the reference silently; this method also redraws.
	 */
	public void setListRefresh(List<FileInfo> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	/**
	 * Clears every check before showing checkboxes, e.g. three checked items become unchecked.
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

	public List<FileInfo> getList() {
		return list;
	}

	public void setList(List<FileInfo> list) {
		this.list = list;
	}

	public void clear() {
		this.list.clear();
		notifyDataSetChanged();
	}
	
	/**
	 * After this the list is null, so getCount gives 0 and getItem gives null.
	 */
	public void clearGC(){
		if(list != null){
			list.clear();
			list = null;
		}
		if (imageLoader != null) {
			imageLoader.clear();
		}
	}

	public void remove(FileInfo info) {
		this.list.remove(info);
		notifyDataSetChanged();
	}

	/**
	 * Toggles only the item at the given index; a position outside the list changes nothing but
	 * still redraws.
	 */
	public void check(int positoin) {
		int size = list.size();
		for (int j = 0; j < size; j++) {
			FileInfo info = list.get(j);
			if (info != null) {
				if (j == positoin) {
					info.setChecked(!info.isChecked());
				}
			}
		}
		notifyDataSetChanged();
	}
	
	/**
	 * Recycles the cached bitmaps of the items PHOTO_COUNT*2 places before and after index, when
	 * the loader still holds a mutable, unrecycled bitmap for that path. Each target index must
	 * fall strictly between 0 and the list size. For example, with index 3 and an offset larger
	 * than 3, only the later item is tried.
	 */
	public void recycleBitMap(int index){
		int size = list.size();
		int ind1 = index - (PhotoBaseActivity.PHOTO_COUNT* 2);
		Bitmap bm = null;
		if( ind1 < size && ind1 > 0){
			FileInfo info1 = list.get(ind1);
			bm = imageLoader.get(info1.getFile().getAbsolutePath());
			if (bm != null && !bm.isRecycled() && bm.isMutable()) {
				bm.recycle();
			}
		}
		int ind2 = index + (PhotoBaseActivity.PHOTO_COUNT* 2);
		if( ind2 < size && ind2 > 0){
			FileInfo info2 = list.get(ind2);
			bm = imageLoader.get(info2.getFile().getAbsolutePath());
			if (bm != null && !bm.isRecycled() && bm.isMutable()) {
				bm.recycle();
			}			
		}
	}

	private class PhotoViewHolder {
		ImageView photoIcon;
		ImageView photoCheckBox;
	}

}
