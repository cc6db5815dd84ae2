/*
 * Stand-in for the vCard settings of Android's vCard library (com.android.vcard), which no
 * registry serves: only the type the app asks for.
 */
package com.android.vcard;

public class VCardConfig {
	/** vCard 2.1, UTF-8. */
	public static final int VCARD_TYPE_DEFAULT = 0;
}
