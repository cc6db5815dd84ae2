package cn.solvodor.indroidsync.camera;

import cn.solvodor.indroidsync.Column;

/**
 * Fields of the CAMERA messages. The watch's requests carry requestId (0 open, 1 take picture, 2
 * switch camera, 3 stop) and, to open, maxBound, the width of the pictures sent back; the phone
 * answers with phoneResponseState (0 open, 1 picture, 2 exit) and the result fields.
 */
public enum CameraColumn implements Column {
	requestId(Integer.class),
	maxBound(Integer.class),
	phoneResponseState(Integer.class),
	openCameraResult(Boolean.class),
	takePictureResult(Boolean.class),
	pictureData(byte[].class),
	picturePath(String.class),
	previewData(byte[].class),
	exit(String.class);

	private final Class<?> mClass;

	CameraColumn(Class<?> c) {
		mClass = c;
	}

	@Override
	public String key() {
		return name();
	}

	@Override
	public Class<?> type() {
		return mClass;
	}
}
