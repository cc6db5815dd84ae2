package cn.solvodor.indroidsync.calendar;

import cn.solvodor.indroidsync.Module;
import cn.solvodor.indroidsync.Transaction;

/**
 * The watch's calendar module. The phone only gives it a name on the link.
 */
public class CalendarModule extends Module {
	public static final String NAME = "CALENDAR";

	public CalendarModule() {
		super(NAME);
	}

	@Override
	protected Transaction createTransaction() {
		return new Transaction();
	}
}
