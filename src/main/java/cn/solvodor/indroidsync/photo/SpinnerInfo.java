package cn.solvodor.indroidsync.photo;

/**
 * One named entry of a SpinnerAdapter.
 */
public class SpinnerInfo {
	private final String name;

	public SpinnerInfo(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}
}
