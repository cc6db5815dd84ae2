/*
 * Checks under Robolectric that files sent from the simulated watch are written where their type
 * puts them. A DCIM-type file should appear in /sdcard/DCIM and an image-type file under the
 * attachment image folder on external storage, each holding exactly the bytes that were sent.
 */
package cn.solvodor.indroidsync;

import static org.junit.Assert.*;

import android.os.Environment;

import com.landevia.sync.host.Host;
import com.landevia.sync.host.Phone;
import com.landevia.sync.host.Watch;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FileModulesTest {
	private static final byte[] DATA = { 1, 2, 3, 4 };

	@Test
	public void filesFromTheWatchReachTheirFolders() throws Exception {
		// Phone.setUp has to run before the watch is fetched and connected.
		Phone.setUp(RuntimeEnvironment.getApplication());
		Watch watch = Watch.get();
		assertTrue(Host.connectWatch());
		File dcim = new File("/sdcard/DCIM/m_photo.jpg");
		File image = new File(Environment.getExternalStorageDirectory(), "youni/.attachment/image/7_a.jpg");
		try {
			watch.sendFile(DcimFile.DCIMFILE, dcim.getName(), DATA);
			watch.sendFile(ImageFile.IMAGEFILE, image.getName(), DATA);
			// Host.idleUntil keeps running work until both files exist or the 5000 limit passes.
			assertTrue(Host.idleUntil(() -> dcim.exists() && image.exists(), 5000));
			assertArrayEquals(DATA, Files.readAllBytes(dcim.toPath()));
			assertArrayEquals(DATA, Files.readAllBytes(image.toPath()));
			// The path getRetriveFile reports for the image must not exist, so the file is
			// expected only at its final location.
			File received = DefaultSyncManager.getDefault().getRetriveFile(ImageFile.IMAGEFILE, image.getName());
			assertFalse(received.exists());
		} finally {
			dcim.delete();
		}
	}
}
