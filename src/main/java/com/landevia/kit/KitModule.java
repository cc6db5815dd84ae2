/*
 * Registers a sync module under the name "kit" and supplies a KitTransaction whenever the base
 * Module asks for one. The same name also serves as the log tag and the Config name used in the
 * other kit classes.
 */
package com.landevia.kit;

import android.content.Context;
import android.util.Log;

import cn.solvodor.indroidsync.Module;
import cn.solvodor.indroidsync.Transaction;

public class KitModule extends Module {
	public static final String KIT = "kit";

	public KitModule() {
		super(KIT);
	}

	@Override
	protected void onCreate(Context context) {
		Log.d(KIT, "KitModule created.");
	}

	@Override
	protected Transaction createTransaction() {
		return new KitTransaction();
	}
}
