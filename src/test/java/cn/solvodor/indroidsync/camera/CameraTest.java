/*
 * Drives the camera feature end to end under Robolectric: a simulated watch sends requests on the
 * CAMERA channel, the app starts CameraWindowService, and the tests check the shadow camera, the
 * overlay windows, toasts and what the watch received. request and featureOff each send one
 * message and then call runServiceStart, which finds the resulting service start and hands it to
 * one controller kept in the service field, so successive requests reach the same instance until
 * it stops itself. answer and values read the watch's replies back, and every test begins with
 * open. The PhoneCamera flags failOpen, failPicture and failPreview make the camera fail on
 * purpose.
 */
package cn.solvodor.indroidsync.camera;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;

import cn.solvodor.indroidsync.DefaultSyncManager;
import cn.solvodor.indroidsync.data.DefaultProjo;
import cn.solvodor.indroidsync.data.FeatureConfigCmd;
import cn.solvodor.indroidsync.data.Projo;
import cn.solvodor.indroidsync.data.ProjoList;
import cn.solvodor.indroidsync.data.ProjoType;

import com.landevia.sync.R;
import com.landevia.sync.host.Host;
import com.landevia.sync.host.MediaProvider;
import com.landevia.sync.host.Phone;
import com.landevia.sync.host.PhoneCamera;
import com.landevia.sync.host.Watch;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = PhoneCamera.class)
public class CameraTest {
	private Application app;
	private Watch watch;
	/**
	 * Null until the first start, and replaced only once the current instance has stopped itself,
	 * as runServiceStart decides.
	 */
	private ServiceController<CameraWindowService> service;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		Phone.setUp(app);
		PhoneCamera.install();
		watch = Watch.get();
		// Every test begins linked to the watch; the result is asserted so a failed link stops the
		// test here rather than in a later wait.
		assertTrue(Host.connectWatch());
	}

	/** The watch's camera client asks; the system runs the service start the app makes of it. */
	private void request(int id) {
		// In the tests, request id 0 opens the camera, 1 takes a picture, 2 switches to camera id
		// 1 and 3 stops, going by what each test asserts afterwards; maxBound is always 160 here.
		Projo p = new DefaultProjo<CameraColumn>(EnumSet.of(CameraColumn.requestId,
				CameraColumn.maxBound), ProjoType.DATA);
		p.put(CameraColumn.requestId, id);
		p.put(CameraColumn.maxBound, 160);
		watch.send("CAMERA", p);
		runServiceStart();
	}

	private void runServiceStart() {
		// A one-element array because the lambda below cannot assign a local; it ends up holding
		// the CameraWindowService start.
		final Intent[] start = new Intent[1];
		assertTrue(Host.idleUntil(() -> {
			// Drains the queue of started services, discarding starts of other services, until one
			// for CameraWindowService turns up; the assert fails the test if none does within the
			// limit of 5000.
			while ((start[0] = shadowOf(app).getNextStartedService()) != null) {
				if (CameraWindowService.class.getName().equals(start[0].getComponent().getClassName())) {
					return true;
				}
			}
			return false;
		}, 5000));
		// A stopped service is rebuilt with create, as the system would make a fresh instance; a
		// running one only gets another onStartCommand, so its state carries across requests.
		if (service == null || shadowOf(service.get()).isStoppedBySelf()) {
			service = Robolectric.buildService(CameraWindowService.class, start[0]).create();
		}
		service.withIntent(start[0]).startCommand(0, 0);
		// Runs work the service posted to the main looper, so its effects are visible before the
		// caller asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The newest value the watch got for key, waiting for one. */
	private Object answer(final CameraColumn key) {
		final Object[] value = new Object[1];
		// The wait's result is not asserted, so a key never received makes this return null and
		// the caller's assertion fail instead.
		Host.idleUntil(() -> {
			List<Projo> got = watch.received("CAMERA");
			// Reversed so the newest message is checked first; after two pictures, picturePath
			// yields the second path.
			Collections.reverse(got);
			for (Projo p : got) {
				if ((value[0] = p.get(key)) != null) {
					return true;
				}
			}
			return false;
		}, 5000);
		return value[0];
	}

	private List<View> windows() {
		// Every view the app added through the window manager, which here is the preview overlay
		// while it exists.
		ShadowWindowManagerImpl wm = Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE));
		return wm.getViews();
	}

	private void open() {
		request(0);
		assertEquals(Boolean.TRUE, answer(CameraColumn.openCameraResult));
	}

	@Test
	public void openShowsPreviewAndSendsFrames() {
		open();
		assertEquals(0, ShadowCamera.getLastOpenedCameraId());
		assertEquals(1, windows().size());
		assertEquals(View.VISIBLE, windows().get(0).getVisibility());
		// the preview runs at 30 fps, the watch gets 15: the second frame is dropped
		shadowOf(PhoneCamera.last).invokePreviewCallback(new byte[320 * 240 * 3 / 2]);
		shadowOf(PhoneCamera.last).invokePreviewCallback(new byte[320 * 240 * 3 / 2]);
		// a picture's answer follows the frames on the link
		request(1);
		assertEquals(Boolean.TRUE, answer(CameraColumn.takePictureResult));
		// Only one of the two frames reached the watch, which is the dropped frame the comment
		// above expects.
		assertEquals(1, watch.channelFrames("CAMERA").size());
		ProjoList frame = watch.channelFrames("CAMERA").get(0);
		Projo control = (Projo) frame.get(ProjoList.ProjoListColumn.control);
		// Preview frames travel on their own channel, named in the frame's control part by
		// PREVIEW_UUID.
		assertEquals(CameraWindowService.PREVIEW_UUID.toString(), control.get(DefaultSyncManager.KEY_CHANNEL));
		Projo data = ((ArrayList<Projo>) frame.get(ProjoList.ProjoListColumn.datas)).get(0);
		assertTrue(data.get(CameraColumn.previewData) instanceof byte[]);
	}

	@Test
	public void takePictureSavesAndSends() {
		open();
		request(1);
		assertEquals(Boolean.TRUE, answer(CameraColumn.takePictureResult));
		assertTrue(((byte[]) answer(CameraColumn.pictureData)).length > 0);
		String first = (String) answer(CameraColumn.picturePath);
		// a second picture at once gets a file of its own
		request(1);
		// Polls until the newest path differs from the first, so the second reply has arrived
		// before it is read.
		assertTrue(Host.idleUntil(() -> !first.equals(answer(CameraColumn.picturePath)), 5000));
		String second = (String) answer(CameraColumn.picturePath);
		for (String path : new String[] { first, second }) {
			// Each saved picture must be a non-empty file and appear exactly once in MediaStore
			// under its path.
			assertTrue(new File(path).length() > 0);
			assertEquals(1, app.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
					null, "_data = ?", new String[] { path }, null).getCount());
		}
	}

	@Test
	public void failedPictureIsReportedAndCameraReopened() {
		open();
		Camera before = PhoneCamera.last;
		// Set after open, so only the picture fails and the first opening still succeeds.
		PhoneCamera.failPicture = true;
		request(1);
		assertEquals(Boolean.FALSE, answer(CameraColumn.takePictureResult));
		assertEquals(app.getString(R.string.take_picture_fail), ShadowToast.getTextOfLatestToast());
		// The failed camera is released and a new one is opened on the same id 0 with its preview
		// running again.
		assertTrue(shadowOf(before).isReleased());
		assertEquals(0, ShadowCamera.getLastOpenedCameraId());
		assertTrue(shadowOf(PhoneCamera.last).isPreviewing());
	}

	@Test
	public void switchThenStop() {
		open();
		Camera back = PhoneCamera.last;
		request(2);
		// Switching releases the back camera before camera id 1 is opened.
		assertTrue(shadowOf(back).isReleased());
		assertEquals(1, ShadowCamera.getLastOpenedCameraId());
		// the front camera previews at its own smallest size
		assertEquals(176, PhoneCamera.last.getParameters().getPreviewSize().width);
		request(3);
		// Request 3 ends everything: camera released, overlay removed and the service stopped by
		// itself.
		assertTrue(shadowOf(PhoneCamera.last).isReleased());
		assertTrue(windows().isEmpty());
		assertTrue(shadowOf(service.get()).isStoppedBySelf());
	}

	/** The watch turns the preview window off; the app rebuilds it hidden. */
	private void featureOff() {
		// The feature map turns camera_window_settings off; it goes on the SYSTEM channel, not
		// CAMERA, yet still leads to a CameraWindowService start for runServiceStart to deliver.
		FeatureConfigCmd off = new FeatureConfigCmd();
		HashMap<String, Boolean> features = new HashMap<String, Boolean>();
		features.put("camera_window_settings", false);
		off.put(FeatureConfigCmd.FeatureConfigColumn.feature_map, features);
		watch.send("SYSTEM", off);
		runServiceStart();
	}

	@Test
	public void featureOffHidesThenCloseButtonExits() {
		open();
		featureOff();
		// The window is rebuilt rather than removed: exactly one remains, now invisible.
		assertEquals(1, windows().size());
		assertEquals(View.INVISIBLE, windows().get(0).getVisibility());

		ArrayList<View> close = new ArrayList<View>();
		// The close button is found by its R.string.close text rather than by an id.
		windows().get(0).findViewsWithText(close, app.getString(R.string.close), View.FIND_VIEWS_WITH_TEXT);
		close.get(0).performClick();
		// Clicking close sends an exit value of "exit" to the watch, stops the service and removes
		// the window.
		assertEquals("exit", answer(CameraColumn.exit));
		assertTrue(shadowOf(service.get()).isStoppedBySelf());
		assertTrue(windows().isEmpty());
	}

	/**
	 * Every value of key in arrival order, oldest first, unlike answer, which returns only the
	 * newest.
	 */
	private List<Object> values(CameraColumn key) {
		List<Object> found = new ArrayList<Object>();
		for (Projo p : watch.received("CAMERA")) {
			if (p.get(key) != null) {
				found.add(p.get(key));
			}
		}
		return found;
	}

	@Test
	public void cameraThatWillNotStartEndsTheService() {
		open();
		// rebuilding the window needs the camera again, which will not open
		PhoneCamera.failOpen = true;
		featureOff();
		assertEquals("exit", answer(CameraColumn.exit));
		assertTrue(shadowOf(service.get()).isStoppedBySelf());
		assertTrue(windows().isEmpty());
		// a new start: the camera will not open, then its preview will not start
		request(0);
		assertEquals(app.getString(R.string.open_camera_fail), ShadowToast.getTextOfLatestToast());
		// Opening works again but the preview fails, so the camera just opened must be released.
		PhoneCamera.failOpen = false;
		PhoneCamera.failPreview = true;
		request(0);
		assertTrue(shadowOf(PhoneCamera.last).isReleased());
		// Three results by now: true from open, false from the failed open and false from the
		// failed preview.
		assertTrue(Host.idleUntil(() -> values(CameraColumn.openCameraResult).size() == 3, 5000));
		assertEquals(Arrays.asList(true, false, false), values(CameraColumn.openCameraResult));
		assertTrue(shadowOf(service.get()).isStoppedBySelf());
		assertTrue(windows().isEmpty());
	}

	@Test
	public void linkDownClosesWithoutTellingTheWatch() {
		open();
		watch.breakLink();
		assertTrue(Host.idleUntil(() -> shadowOf(service.get()).isStoppedBySelf(), 5000));
		assertTrue(windows().isEmpty());
		assertTrue(shadowOf(PhoneCamera.last).isReleased());
		// No message the watch got carries exit, so closing on a lost link sends nothing to the
		// watch.
		for (Projo p : watch.received("CAMERA")) {
			assertNull(p.get(CameraColumn.exit));
		}
	}
}
