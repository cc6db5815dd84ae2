package cn.solvodor.indroidsync.contactsms.manager;

import cn.solvodor.indroidsync.Module;
import cn.solvodor.indroidsync.Transaction;

/**
 * The watch's contact and SMS manager module. The phone only gives it a name on the link.
 */
public class ManagerModule extends Module {
	public static final String NAME = "MANAGER";

	public ManagerModule() {
		super(NAME);
	}

	@Override
	protected Transaction createTransaction() {
		return new Transaction();
	}
}
