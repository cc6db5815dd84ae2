package com.landevia.sync.activation.util;

import android.os.Parcel;

/**
 * Writes and reads strings that may be null: a flag int first (0 null, 1 a value), then the value.
 */
public class ParcelUtil {

	public static void writeStringToParcel(Parcel dest, String value) {
		if (value == null) {
			dest.writeInt(0);
		} else {
			dest.writeInt(1);
			dest.writeString(value);
		}
	}

	public static String readStringFromParcel(Parcel source) {
		return source.readInt() == 0 ? null : source.readString();
	}
}
