/*
 * Callback contract: delete by name, close a delete dialog, remove a FileInfo.
 */
package cn.solvodor.indroidsync.photo;

public interface DeleteListener {
    void deleteName(String name);

    void closeDeleteDialog(int delete);

    void removeFileInfo(FileInfo info);
}
