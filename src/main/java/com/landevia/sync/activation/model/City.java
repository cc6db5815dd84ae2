/*
 * Holds a weather city as four strings and makes it Parcelable so it can travel in intent extras.
 * Each field goes through ParcelUtil, so null fields survive the trip; the private Parcel
 * constructor must read in the order writeToParcel writes: code, name, provinceCode, pinyin.
 */
package com.landevia.sync.activation.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.landevia.sync.activation.util.ParcelUtil;

/**
 * A weather city: its code, name, the code of its province and its pinyin.
 */
public class City implements Parcelable {
	private String code;
	private String name;
	private String provinceCode;
	private String pinyin;

	public City(String code, String name, String provinceCode, String pinyin) {
		super();
		this.code = code;
		this.name = name;
		this.provinceCode = provinceCode;
		this.pinyin = pinyin;
	}

	public String getCode() {
		return code;
	}

	public String getName() {
		return name;
	}

	public static final Parcelable.Creator<City> CREATOR = new Parcelable.Creator<City>() {

		@Override
		public City createFromParcel(Parcel source) {
			return new City(source);
		}

		@Override
		public City[] newArray(int size) {
			return new City[size];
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
		ParcelUtil.writeStringToParcel(dest, provinceCode);
		ParcelUtil.writeStringToParcel(dest, pinyin);
	}

	/**
	 * Reads the fields in write order; changing one order without the other would put each value
	 * in the wrong field.
	 */
	private City(Parcel source) {
		this.code = ParcelUtil.readStringFromParcel(source);
		this.name = ParcelUtil.readStringFromParcel(source);
		this.provinceCode = ParcelUtil.readStringFromParcel(source);
		this.pinyin = ParcelUtil.readStringFromParcel(source);
	}
}
