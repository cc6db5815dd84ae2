/*
 * Declares callbacks for six Activity lifecycle stages, each passed the Activity whose state
 * changed.
 */
package cn.solvodor.indroidsync.photo;

import android.app.Activity;

public interface LifeCycleListener {

	void onActivityCreated(Activity activity);

	void onActivityDestroyed(Activity activity);

	void onActivityPaused(Activity activity);

	void onActivityResumed(Activity activity);

	void onActivityStarted(Activity activity);

	void onActivityStopped(Activity activity);
}
