/*
 * Holds a province as four strings and makes it Parcelable so it can travel in intent extras. Each
 * field goes through ParcelUtil, so null fields survive; the private Parcel constructor must read
 * in the order writeToParcel writes: code, name, fullName, pinyin. pinyin has no getter and is
 * only carried through parcels.
 */
package com.landevia.sync.activation.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.landevia.sync.activation.util.ParcelUtil;

/**
 * A province: its code, short name, full name and pinyin.
 */
public class Province implements Parcelable {
	private String code;
	private String name;
	private String fullName;
	private String pinyin;

	public Province(String code, String name, String fullName, String pinyin) {
		super();
		this.code = code;
		this.name = name;
		this.fullName = fullName;
		this.pinyin = pinyin;
	}

	public String getCode() {
		return code;
	}

	public String getName() {
		return name;
	}

	public String getFullName() {
		return fullName;
	}

	public static final Parcelable.Creator<Province> CREATOR = new Parcelable.Creator<Province>() {

		@Override
		public Province createFromParcel(Parcel source) {
			return new Province(source);
		}

		@Override
		public Province[] newArray(int size) {
			return new Province[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		ParcelUtil.writeStringToParcel(dest, code);
		ParcelUtil.writeStringToParcel(dest, name);
		ParcelUtil.writeStringToParcel(dest, fullName);
		ParcelUtil.writeStringToParcel(dest, pinyin);
	}

	/**
	 * Reads the fields in write order; changing one order without the other would put each value
	 * in the wrong field.
	 */
	private Province(Parcel source) {
		this.code = ParcelUtil.readStringFromParcel(source);
		this.name = ParcelUtil.readStringFromParcel(source);
		this.fullName = ParcelUtil.readStringFromParcel(source);
		this.pinyin = ParcelUtil.readStringFromParcel(source);
	}
}
