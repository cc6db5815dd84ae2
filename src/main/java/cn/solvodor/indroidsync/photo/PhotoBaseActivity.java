/*
 * Base for the photo screens. The first onCreate in the process fills static screen size, density
 * and memory-based factors. Each instance then hides the soft keyboard and picks the external
 * storage root. The static title, cursor and mList are shared across all subclasses, so a screen
 * that assigns them replaces what an earlier screen held. mountAlertDialog gives subclasses a
 * one-button warning about unmounted storage.
 */
package cn.solvodor.indroidsync.photo;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.landevia.sync.R;
import com.landevia.sync.ui.BaseActivity;

import java.io.File;
import java.util.ArrayList;

public class PhotoBaseActivity extends BaseActivity {
	public static float PIXEL_DENSITY = 0; // android屏幕分辨率大小,是160的多少倍
	public static int PIXEL_DENSITY_DPI = 0; // android屏幕分辨率大小,每英寸占有像素个数
	public static int RESPATCH_FACTOR = 0; // 根据最大可用内存计算的缩放因子
	public static final int RESPATCH_DIVISOR = 9;
	public static int SCREEAN_WIDTH = 0;
	public static int SCREEAN_HEIGHT = 0;
	public static int PHOTO_COUNT = 0;
	public static int PHOTOCATEGORY_COUNT = 0;

	public static final String PHOTOSHOW_THUMBNAIL_IMAGEID = "thumbnailimageid";
	public static final String PHOTOSHOW_THUMBNAIL_BM = "thumbnailbm";
	public static final String PHOTOSHOW_THUMBNAIL_DATA = "thumbnaildata";
	public static final String PHOTOCATEGROY_BUCKET_THUMBNAIL = "bucketthumbnail";
	public static final String PHOTOCATEGROY_BUCKET_THUMBNAIL_IDS = "bucketthumbnailids";
	public static final String PHOTOCATEGROY_BUCKET_THUMBNAIL_RESET = "bucketthumbnailreset";
	public static final String PHOTOCATEGROY_BUCKET_ID = "bucketid";
	public static final String PHOTOCATEGROY_BUCKET_COUNT = "bucketcount";
	public static final String PHOTOCATEGROY_BUCKET_DES = "bucketdes";

	protected static String title = "";
	protected static Cursor cursor;
	protected static ArrayList<FileInfo> mList; // 图片列表

	protected File rootFile; // 根目录文件夹
	protected AlertDialog.Builder alertDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// PIXEL_DENSITY doubles as a done flag: these statics are filled once per process, by
		// whichever subclass is created first, and are kept across later screens and rotations.
		if (PIXEL_DENSITY == 0) {
			DisplayMetrics dm = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(dm);
			PIXEL_DENSITY = dm.density;
			PIXEL_DENSITY_DPI = dm.densityDpi;
			SCREEAN_WIDTH = dm.widthPixels;
			SCREEAN_HEIGHT = dm.heightPixels;

			// Rough tile counts from 100-pixel photo cells and from 300-pixel category rows with
			// two per row; on 720x1280 these give (12+1)*7 = 91 and (4+1)*2 = 10.
			PHOTO_COUNT = (SCREEAN_HEIGHT / 100 + 1) * (SCREEAN_WIDTH / 100);
			PHOTOCATEGORY_COUNT = (SCREEAN_HEIGHT / 300 + 1) * 2;
		}
		if (RESPATCH_FACTOR == 0) {
			// maxMemory is in bytes, so this is whole megabytes; a 192 MB heap gives 192/9 = 21.
			// The int cast applies to maxM before the division.
			long maxM = (Runtime.getRuntime().maxMemory()) / (1024 * 1024);
			RESPATCH_FACTOR = (int) maxM / RESPATCH_DIVISOR;
		}

		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		rootFile = Environment.getExternalStorageDirectory();
		if (rootFile == null)
			rootFile = new File("/sdcard");
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
		} else if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {

		}
	}

	/**
	 * sdcard not mount
	 * 
	 */
	protected void mountAlertDialog() {
		alertDialog = new AlertDialog.Builder(this);
		alertDialog.setIcon(android.R.drawable.ic_dialog_alert);
		alertDialog.setTitle(R.string.sdcard);
		alertDialog.setMessage(R.string.make_sure_your_sdcard_mounts_to_your_mobile_phone);
		alertDialog.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		// Showing a dialog on a finishing activity can fail for lack of a valid window, so the
		// dialog is skipped in that case.
		if (!isFinishing())
			alertDialog.show();
	}
}
