/*
 * Drives the phone's photo screens against a connected watch: album listing, opening an album,
 * sending checked photos, deleting, sorting, caching and the media scan. Each test writes its own
 * files with photo, which also registers them with the media store. The screens read the files
 * back through that store, and bucketOf and indexed query it by path, so expected ids come from
 * the store itself. setUp must run before any activity is built, since it prepares the phone,
 * connects the watch and turns on per-activity contexts.
 */
package cn.solvodor.indroidsync.photo;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import cn.solvodor.indroidsync.CommonFile;

import com.landevia.sync.R;
import com.landevia.sync.SyncApp;
import com.landevia.sync.host.Host;
import com.landevia.sync.host.MediaProvider;
import com.landevia.sync.host.Phone;
import com.landevia.sync.host.Watch;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PhotoTest {
	/**
	 * Set in setUp; tests read resources, broadcasts and started activities through it.
	 */
	private Application app;
	private Watch watch;

	@Before
	public void setUp() {
		// An activity's own context, as on a device: views its base context inflates belong to it.
		System.setProperty("robolectric.createActivityContexts", "true");
		app = RuntimeEnvironment.getApplication();
		Phone.setUp(app);
		watch = Watch.get();
		// Every test here needs a live watch link, so a failed connect stops the test at once.
		assertTrue(Host.connectWatch());
	}

	@After
	public void tearDown() {
		// Cleared so the property does not carry over into other test classes run in the same JVM.
		System.clearProperty("robolectric.createActivityContexts");
	}

	/** A photo file on the phone, known to the media store. */
	private File photo(String path) throws IOException {
		File file = new File(Environment.getExternalStorageDirectory(), path);
		// Needed for nested paths; for a root file such as "r.jpg" the parent already exists.
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		// Content is "picture " plus the path, so length follows from the path: "Pictures/aa.jpg"
		// gives 23 bytes, "Pictures/z.jpg" 22.
		out.write(("picture " + path).getBytes());
		out.close();
		// Only registered files reach the screens, and deleting a file later leaves its store
		// entry in place.
		MediaProvider.addImage(file);
		return file;
	}

	/**
	 * Reads the bucket id stored for the file's full path; the file must have been registered, or
	 * the cursor has no row to read.
	 */
	private int bucketOf(File file) {
		Cursor c = app.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[] { "bucket_id" }, "_data = ?", new String[] { file.getPath() }, null);
		c.moveToFirst();
		int id = c.getInt(0);
		c.close();
		return id;
	}

	private String label(GridView grid, int position) {
		return ((PhotoFolderInfo) grid.getAdapter().getItem(position)).getBucketDisplayName();
	}

	@Test
	public void albumsCameraFirstThenStorageThenSorted() throws Exception {
		photo("Pictures/zoo/z.png");
		photo("DCIM/Camera/c.jpg");
		photo("r.jpg");
		photo("Download/apple/a.jpg");
		// The deleted file's store entry points at nothing, so its folder must not become an
		// album.
		photo("Pictures/gone/g.jpg").delete();
		PhotoCategoryActivity activity = Robolectric.buildActivity(PhotoCategoryActivity.class)
				.setup().get();
		final GridView grid = (GridView) activity.findViewById(R.id.photocategory_gridView);
		// Albums load in the background; exactly four of the five folders are expected.
		assertTrue(Host.idleUntil(() -> grid.getAdapter().getCount() == 4, 5000));
		// Camera first, then the storage root, then the other folders by name, apple before zoo
		// although zoo was written first.
		assertEquals(Arrays.asList("手机相册 Camera", "SD卡", "apple", "zoo"),
				Arrays.asList(label(grid, 0), label(grid, 1), label(grid, 2), label(grid, 3)));
		assertTrue(ShadowDialog.getLatestDialog() instanceof FileProgressDialog);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertEquals(View.GONE, activity.findViewById(R.id.foundText).getVisibility());

		View cell = grid.getAdapter().getView(0, null, grid);
		final TextView name = (TextView) cell.findViewById(R.id.photocategory_textView);
		// The cell's count is filled in after the cell is built, hence the poll for "(1)".
		assertTrue(Host.idleUntil(() -> "手机相册 Camera (1)".equals(name.getText().toString()), 5000));

		// With storage reported removed, the tap must show the mount warning and start no screen.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		grid.performItemClick(cell, 0, 0);
		assertEquals(app.getString(R.string.make_sure_your_sdcard_mounts_to_your_mobile_phone),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		assertNull(shadowOf(app).getNextStartedActivity());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		grid.performItemClick(cell, 0, 0);
		// Mounted again, the same tap opens the album grid with the folder path and the bucket id
		// the store holds for c.jpg.
		Intent next = shadowOf(app).getNextStartedActivity();
		assertEquals(PhotoGridShowActivity.class.getName(), next.getComponent().getClassName());
		File camera = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
		assertEquals(camera.getPath(), next.getStringExtra("photoCategoryPath"));
		assertEquals(bucketOf(new File(camera, "c.jpg")), next.getIntExtra("photoCategoryId", -1));
	}

	@Test
	public void noPhotosShowsNoneFound() {
		PhotoCategoryActivity activity = Robolectric.buildActivity(PhotoCategoryActivity.class)
				.setup().get();
		final View none = activity.findViewById(R.id.foundText);
		assertTrue(Host.idleUntil(() -> none.getVisibility() == View.VISIBLE, 5000));
	}

	/**
	 * The one-element array hands the built activity back along with the grid; any file gives the
	 * bucket id, since files in one folder share a bucket.
	 */
	private GridView openAlbum(PhotoGridShowActivity[] activity, File folder, int count) {
		Intent intent = new Intent(app, PhotoGridShowActivity.class)
				.putExtra("photoCategoryId", bucketOf(folder.listFiles()[0]))
				.putExtra("photoCategoryPath", folder.getPath());
		activity[0] = Robolectric.buildActivity(PhotoGridShowActivity.class, intent).setup().get();
		final GridView grid = (GridView) activity[0].findViewById(R.id.photoshow_gridview);
		// The adapter is set only once loading ends, so null is checked before counting.
		assertTrue(Host.idleUntil(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == count, 5000));
		return grid;
	}

	/**
	 * Returns -1 when the file is not listed.
	 */
	private int position(GridView grid, File file) {
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			if (((FileInfo) grid.getAdapter().getItem(i)).getFile().equals(file)) {
				return i;
			}
		}
		return -1;
	}

	@Test
	public void checkedPhotosGoToTheWatch() throws Exception {
		File one = photo("DCIM/Camera/one.jpg");
		File two = photo("DCIM/Camera/two.jpg");
		PhotoGridShowActivity[] activity = new PhotoGridShowActivity[1];
		GridView grid = openAlbum(activity, one.getParentFile(), 2);
		// Taps toggle the check: two is checked then unchecked, so only one.jpg should be sent.
		grid.performItemClick(null, position(grid, one), 0);
		grid.performItemClick(null, position(grid, two), 0);
		grid.performItemClick(null, position(grid, two), 0);
		activity[0].findViewById(R.id.sendBarButton).performClick();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

		// Waits until the watch holds one.jpg under DCIMFILE and the send-complete broadcast names
		// that file.
		assertTrue(Host.idleUntil(() -> watch.file("DCIMFILE", "one.jpg") != null
				&& shadowOf(app).getBroadcastIntents().stream().anyMatch(
				i -> CommonFile.ACTION_FILE_SEND_COMPLETE.equals(i.getAction())
						&& "one.jpg".equals(i.getStringExtra("file_name"))), 5000));
		assertEquals("picture DCIM/Camera/one.jpg", new String(watch.file("DCIMFILE", "one.jpg")));
		assertNull(watch.file("DCIMFILE", "two.jpg"));
		assertEquals(app.getString(R.string.upload_pic_todcim_success), ShadowToast.getTextOfLatestToast());

		activity[0].findViewById(R.id.cancelBarButton).performClick();
		assertTrue(activity[0].isFinishing());
	}

	@Test
	public void sendWithNothingCheckedOnlyTells() throws Exception {
		File one = photo("DCIM/Camera/one.jpg");
		PhotoGridShowActivity[] activity = new PhotoGridShowActivity[1];
		openAlbum(activity, one.getParentFile(), 1);
		activity[0].findViewById(R.id.sendBarButton).performClick();
		// With nothing checked, Send only shows the empty-list toast and opens no confirmation
		// dialog.
		assertEquals(app.getString(R.string.list_is_empty), ShadowToast.getTextOfLatestToast());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void deletingAPhotoLowersItsCountAndSize() throws Exception {
		File one = photo("DCIM/Camera/one.jpg");
		SyncApp sync = (SyncApp) app;
		// The storage figure equals the file's length, so removing the one photo should bring
		// count and size to 0.
		sync.setStatisticsInfo(new StatisticsInfo(0, 0, 0, 1, 0, 0, 0, 0, 0));
		sync.setStorageInfo(new StorageInfo(0, 0, 0, one.length(), 0, 0));
		final int[] failed = { -1 };
		try {
			new DeleteRunnable(new ArrayList<FileInfo>(Arrays.asList(new FileInfo(one, 0))), new DeleteListener() {
				public void deleteName(String name) {
				}

				public void closeDeleteDialog(int delete) {
					// Records the value given when the delete ends; 0 is expected here.
					failed[0] = delete;
				}

				public void removeFileInfo(FileInfo info) {
				}
			}, new FileManagerSQLImpl(app), sync).run();
			assertEquals(0, failed[0]);
			assertFalse(one.exists());
			assertEquals(0, sync.getStatisticsInfo().getPhotoCount());
			assertEquals(0, sync.getStorageInfo().getPhotosSize());
		} finally {
			// These figures live on the shared application object, so they are reset even when an
			// assertion fails.
			sync.setStatisticsInfo(null);
			sync.setStorageInfo(null);
		}
	}

	@Test
	public void sortBySizeFollowsSizeAlone() throws Exception {
		// aa.jpg sorts first by name but is one byte longer, so z.jpg coming first shows names
		// play no part.
		File bigger = photo("Pictures/aa.jpg");
		File smaller = photo("Pictures/z.jpg");
		List<FileInfo> list = Arrays.asList(new FileInfo(bigger, 0), new FileInfo(smaller, 0));
		Collections.sort(list, new FileInfoComparator(app, FileInfoComparator.sortBySize,
				FileInfoComparator.ascending));
		assertEquals(smaller, list.get(0).getFile());
	}

	@Test
	public void cacheWeighsTheWholeBitmap() {
		MemoryCache cache = new MemoryCache(app);
		int budget = 1024 * 1024 * ((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
				.getMemoryClass() / 16;
		// A 1024-wide ARGB_8888 row takes 4096 bytes, so budget / 4096 + 1 rows exceed the budget
		// by one row, e.g. a memory class of 16 gives 1048576 bytes against 257 rows of 1052672;
		// the cache must not keep it.
		cache.put("big", Bitmap.createBitmap(1024, budget / 4096 + 1, Bitmap.Config.ARGB_8888));
		assertNull(cache.get("big"));
	}

	@Test
	public void gridCellOfAnItemWithoutFile() {
		PhotoGridShowAdapter adapter = new PhotoGridShowAdapter(app, 300, 300);
		// A FileInfo without a file must still yield a cell, here with no parent view.
		adapter.setList(new ArrayList<FileInfo>(Arrays.asList(new FileInfo())));
		assertNotNull(adapter.getView(0, null, null));
	}

	private boolean indexed(File file) {
		Cursor c = app.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				null, "_data = ?", new String[] { file.getPath() }, null);
		boolean found = c.getCount() > 0;
		c.close();
		return found;
	}

	@Test
	public void scanSkipsNoMediaFoldersAndCancelEndsTheHourlyRescan() throws Exception {
		// The scan skips every path holding "cache", as the host's own storage folder does.
		ShadowEnvironment.setExternalStorageDirectory(RuntimeEnvironment.getTempDirectory().create("sdcard"));
		File shown = new File(Environment.getExternalStorageDirectory(), "Pictures/shown/s.jpg");
		File hidden = new File(Environment.getExternalStorageDirectory(), "Pictures/hidden/h.jpg");
		for (File f : new File[] { shown, hidden }) {
			f.getParentFile().mkdirs();
			FileOutputStream out = new FileOutputStream(f);
			// Written directly, not through photo, so only the scan can index them; one byte over
			// the minimum length keeps size from excluding either.
			out.write(new byte[ScanMediaHandler.PHOTOMINLENGHT + 1]);
			out.close();
		}
		new File(hidden.getParentFile(), ".nomedia").createNewFile();
		final ScanMediaHandler scan = new ScanMediaHandler(app);
		final AtomicInteger ends = new AtomicInteger();
		final Thread[] worker = new Thread[1];
		scan.setScanMediaListener(new ScanMediaListener() {
			public void refreshStorageSize(long t, long u, long f, long i, long v, long o) {
			}

			public void refreshStorageSize(StorageInfo storageInfo) {
			}

			public void refreshGridCount(StatisticsInfo statisticsInfo) {
			}

			public void refreshSorageCount(int s, int t, int i, int v, int a, int d, int o, int p, int z) {
			}

			public void hiddenProgressBar() {
				// The user cancels while the scan is still under way.
				worker[0] = Thread.currentThread();
				ends.incrementAndGet();
				scan.removeCallbacks();
			}
		}, false);
		scan.startThread();
		// The test then joins that scan thread so the store is complete before checking.
		assertTrue(Host.idleUntil(() -> worker[0] != null, 5000));
		worker[0].join(5000);
		assertTrue(indexed(shown));
		assertFalse(indexed(hidden));

		// An hour of main-looper time would run a still-scheduled rescan; no second end in 1.5
		// seconds shows removeCallbacks stopped it.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofHours(1));
		assertFalse(Host.idleUntil(() -> ends.get() > 1, 1500));
	}
}
