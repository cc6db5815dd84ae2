/*
 * A city record of a code and a name that Android can pass between components as a Parcelable,
 * written and rebuilt through the ParcelUtil string helpers.
 */
package com.landevia.sync.activation.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.landevia.sync.activation.util.ParcelUtil;

public class AirCity implements Parcelable {

	private String cityCode;
	private String cityName;

	public AirCity() {
		super();
	}

	public AirCity(String cityCode, String cityName) {
		super();
		this.cityCode = cityCode;
		this.cityName = cityName;
	}

	public String getCityCode() {
		return cityCode;
	}

	public void setCityCode(String cityCode) {
		this.cityCode = cityCode;
	}

	public String getCityName() {
		return cityName;
	}

	public void setCityName(String cityName) {
		this.cityName = cityName;
	}

	@Override
	public String toString() {
		return "cityCode:" + cityCode + " cityName:" + cityName;

	}

	/**
	 * Android calls this to rebuild instances from a parcel; newArray only sizes an empty array.
	 */
	public static final Parcelable.Creator<AirCity> CREATOR = new Parcelable.Creator<AirCity>() {

		@Override
		public AirCity createFromParcel(Parcel source) {
			return new AirCity(source);
		}

		@Override
		public AirCity[] newArray(int size) {
			return new AirCity[size];
		}
	};

	/**
	 * Zero means the parcel contents hold no file descriptors.
	 */
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Name goes before code, and the private constructor reads in that same order; changing
		// one without the other swaps the two fields.
		ParcelUtil.writeStringToParcel(dest, cityName);
		ParcelUtil.writeStringToParcel(dest, cityCode);
	}

	private AirCity(Parcel source) {
		this.cityName = ParcelUtil.readStringFromParcel(source);
		this.cityCode = ParcelUtil.readStringFromParcel(source);
	}

}
