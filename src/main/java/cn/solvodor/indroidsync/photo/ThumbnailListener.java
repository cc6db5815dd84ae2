/*
 * Callback that hands an implementer a List of FileInfo entries in one call.
 */
package cn.solvodor.indroidsync.photo;

import java.util.List;

public interface ThumbnailListener {

	public void updateBitmap(List<FileInfo> fileInfo);
}
