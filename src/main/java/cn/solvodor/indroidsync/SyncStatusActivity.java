/*
 * An activity that declares nothing beyond what Activity provides.
 */
package cn.solvodor.indroidsync;

import android.app.Activity;

public class SyncStatusActivity extends Activity {
}
