package cn.solvodor.indroidsync;

import android.os.Message;

import cn.solvodor.indroidsync.data.DefaultProjo;
import cn.solvodor.indroidsync.data.Projo;
import cn.solvodor.indroidsync.data.ProjoType;

/**
 * Addresses a request to the peer's module of the same name. mCallback, when set, comes back
 * with arg1 0 once the request is written to the link and non-zero when it could not be; it is
 * never sent to the peer.
 */
public class Config {
	public static final String KEY_MODULE = "module";

	public Message mCallback;
	private final String mModule;

	public Config(String module) {
		mModule = module;
	}

	/**
	 * The control record that heads each ProjoList: a small Projo naming the module.
	 */
	public Projo getControl() {
		Projo control = new DefaultProjo<Column>(null, ProjoType.CONTROL);
		control.put(KEY_MODULE, mModule);
		return control;
	}
}
