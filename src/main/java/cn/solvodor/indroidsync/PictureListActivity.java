/*
 * An activity that only runs the base onCreate and sets no layout.
 */
package cn.solvodor.indroidsync;

import android.app.Activity;
import android.os.Bundle;

public class PictureListActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
}
