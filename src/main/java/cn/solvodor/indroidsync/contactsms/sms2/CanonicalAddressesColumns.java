/*
 * Holds string constants naming the id and address columns.
 */
package cn.solvodor.indroidsync.contactsms.sms2;

public class CanonicalAddressesColumns {
	public static final String _ID = "_id";
	public static final String ADDRESS = "address";
}
