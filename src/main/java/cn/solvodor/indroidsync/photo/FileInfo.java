package cn.solvodor.indroidsync.photo;

import java.io.File;

/**
 * One file of a list: the file, its media store id, rotation and check state. Two infos are equal
 * when their files have the same absolute path, so List.contains drops duplicates.
 */
public class FileInfo {
	private File file;
	private int iconRes;
	private long id;
	private int rotate;
	private boolean checked;

	public FileInfo() {
	}

	public FileInfo(File file, int iconRes) {
		this.file = file;
		this.iconRes = iconRes;
	}

	public File getFile() {
		return file;
	}

	public void setFile(File file) {
		this.file = file;
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public int getRotate() {
		return rotate;
	}

	public void setRotate(int rotate) {
		this.rotate = rotate;
	}

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}

	private String path() {
		return file == null ? null : file.getAbsolutePath();
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof FileInfo)) {
			return false;
		}
		String path = path();
		return path == null ? ((FileInfo) o).path() == null : path.equals(((FileInfo) o).path());
	}

	@Override
	public int hashCode() {
		String path = path();
		return path == null ? 0 : path.hashCode();
	}
}
