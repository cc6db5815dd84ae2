/*
 * Stand-in for the vCard composer of Android's vCard library (com.android.vcard), which no
 * registry serves: it reads the contacts that init selects and writes each as one vCard 2.1
 * entry (name, phones, e-mails) from its rows in the contacts provider's data table.
 */
package com.android.vcard;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.Data;

import java.nio.charset.Charset;

public class VCardComposer {
	private static final String CRLF = "\r\n";

	private final Context mContext;
	private Cursor mCursor;

	/** vcardType: VCardConfig.VCARD_TYPE_DEFAULT, the one type written. */
	public VCardComposer(Context context, int vcardType, boolean careHandlerErrors) {
		mContext = context;
	}

	/** Selects the contacts to write; false when none matches. */
	public boolean init(Uri contentUri, String selection, String[] selectionArgs, String sortOrder) {
		mCursor = mContext.getContentResolver().query(contentUri,
				new String[] { Contacts._ID }, selection, selectionArgs, sortOrder);
		return mCursor != null && mCursor.moveToFirst();
	}

	/** The vCard of the next selected contact; null when there is none left. */
	public String createOneEntry() {
		if (mCursor == null || mCursor.isAfterLast()) {
			return null;
		}
		String id = mCursor.getString(0);
		mCursor.moveToNext();
		StringBuilder names = new StringBuilder();
		StringBuilder rest = new StringBuilder();
		Cursor data = mContext.getContentResolver().query(Data.CONTENT_URI,
				new String[] { Data.MIMETYPE, Data.DATA1, Data.DATA2, Data.DATA3 },
				Data.CONTACT_ID + "=?", new String[] { id }, null);
		if (data == null) {
			return null;
		}
		while (data.moveToNext()) {
			String mimetype = data.getString(0);
			String value = data.getString(1);
			if (value == null || value.length() == 0) {
				continue;
			}
			if (StructuredName.CONTENT_ITEM_TYPE.equals(mimetype)) {
				String family = data.getString(3);
				String given = data.getString(2);
				names.append(property("N", escape(family) + ";" + escape(given) + ";;;"));
				names.append(property("FN", escape(value)));
			} else if (Phone.CONTENT_ITEM_TYPE.equals(mimetype)) {
				rest.append(property("TEL" + phoneType(data.getInt(2)), value));
			} else if (Email.CONTENT_ITEM_TYPE.equals(mimetype)) {
				rest.append(property("EMAIL;INTERNET", value));
			}
		}
		data.close();
		return "BEGIN:VCARD" + CRLF + "VERSION:2.1" + CRLF + names + rest + "END:VCARD" + CRLF;
	}

	public void terminate() {
		if (mCursor != null) {
			mCursor.close();
			mCursor = null;
		}
	}

	private static String phoneType(int type) {
		switch (type) {
		case Phone.TYPE_HOME:
			return ";HOME";
		case Phone.TYPE_MOBILE:
			return ";CELL";
		case Phone.TYPE_WORK:
			return ";WORK";
		default:
			return ";VOICE";
		}
	}

	private static String escape(String s) {
		return s == null ? "" : s.replace("\\", "\\\\").replace(";", "\\;");
	}

	/**
	 * One line; a value beyond printable ASCII goes as quoted-printable UTF-8.
	 */
	private static String property(String name, String value) {
		boolean ascii = true;
		for (int i = 0; i < value.length() && ascii; i++) {
			char c = value.charAt(i);
			ascii = c >= 0x20 && c < 0x7f;
		}
		if (ascii) {
			return name + ":" + value + CRLF;
		}
		StringBuilder qp = new StringBuilder();
		for (byte b : value.getBytes(Charset.forName("UTF-8"))) {
			int c = b & 0xff;
			if (c >= 0x21 && c < 0x7f && c != '=') {
				qp.append((char) c);
			} else {
				qp.append('=').append(String.format("%02X", c));
			}
		}
		return name + ";CHARSET=UTF-8;ENCODING=QUOTED-PRINTABLE:" + qp + CRLF;
	}
}
