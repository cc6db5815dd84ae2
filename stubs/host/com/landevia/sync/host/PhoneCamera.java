/*
 * Stand-in for the phone's camera hardware, a device: Robolectric's ShadowCamera, plus the
 * four-callback takePicture it lacks. The phone has a back camera (id 0) and a front one (id 1)
 * whose preview sizes are its own (176x144 and 352x288); a picture is a JPEG of the picture size,
 * delivered on the main looper as the camera delivers it. A run sets failPicture to have the
 * camera refuse to take one, failOpen to have it refuse to open (as when another app holds it),
 * failPreview to have the preview refuse to start (as when its surface is not ready). Runs that
 * use it name it in @Config(shadows = PhoneCamera.class) and call install().
 */
package com.landevia.sync.host;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCamera;

@Implements(Camera.class)
public class PhoneCamera extends ShadowCamera {
	/** The camera opened last. */
	public static volatile Camera last;
	/** The next takePicture calls fail as the hardware's do. */
	public static volatile boolean failPicture;
	/** The next open calls fail. */
	public static volatile boolean failOpen;
	/** The next startPreview calls fail. */
	public static volatile boolean failPreview;

	@RealObject
	private Camera mCamera;

	/** The phone's two cameras; none open yet. */
	public static void install() {
		ShadowCamera.clearCameraInfo();
		Camera.CameraInfo back = new Camera.CameraInfo();
		back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
		back.orientation = 90;
		ShadowCamera.addCameraInfo(0, back);
		Camera.CameraInfo front = new Camera.CameraInfo();
		front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
		front.orientation = 270;
		ShadowCamera.addCameraInfo(1, front);
		last = null;
		failPicture = false;
		failOpen = false;
		failPreview = false;
	}

	@Implementation
	protected static Camera open(int cameraId) {
		if (failOpen) {
			throw new RuntimeException("Fail to connect to camera service");
		}
		last = ShadowCamera.open(cameraId);
		if (cameraId == 1) {
			ShadowCamera.ShadowParameters front = Shadow.extract(last.getParameters());
			front.initSupportedPreviewSizes();
			front.addSupportedPreviewSize(176, 144);
			front.addSupportedPreviewSize(352, 288);
		}
		return last;
	}

	@Implementation
	protected void startPreview() {
		if (failPreview) {
			throw new RuntimeException("startPreview failed");
		}
		super.startPreview();
	}

	@Implementation
	protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw,
			Camera.PictureCallback postview, final Camera.PictureCallback jpeg) {
		if (failPicture) {
			throw new RuntimeException("takePicture failed");
		}
		Camera.Size size = getParameters().getPictureSize();
		Bitmap picture = Bitmap.createBitmap(size.width, size.height, Bitmap.Config.ARGB_8888);
		picture.eraseColor(Color.GRAY);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
		final byte[] data = out.toByteArray();
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				jpeg.onPictureTaken(data, mCamera);
			}
		});
	}
}
