/*
 * A monitoring station tied to a city code, holding four strings and passed between Android
 * components as a Parcelable. Its writeToParcel and its private parcel constructor must stay in
 * lockstep, because the parcel carries the four strings by position only, with no keys.
 */
package com.landevia.sync.activation.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.landevia.sync.activation.util.ParcelUtil;

public class MonitorStation implements Parcelable {
	private String cityCode;
	private String name;
	private String monitorId;
	private String monitorName;

	public MonitorStation() {
		super();
	}

	public MonitorStation(String cityCode, String name, String monitorId,
			String monitorName) {
		super();
		this.cityCode = cityCode;
		this.name = name;
		this.monitorId = monitorId;
		this.monitorName = monitorName;
	}

	public String getCityCode() {
		return cityCode;
	}

	public void setCityCode(String cityCode) {
		this.cityCode = cityCode;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getMonitorId() {
		return monitorId;
	}

	public void setMonitorId(String monitorId) {
		this.monitorId = monitorId;
	}

	public String getMonitorName() {
		return monitorName;
	}

	public void setMonitorName(String monitorName) {
		this.monitorName = monitorName;
	}

	@Override
	public String toString() {
		// The name field is printed under the label cityName, and no colon follows monitorId.
		return "cityCode:" + cityCode + " cityName:" + name + " monitorId"
				+ monitorId + " monitorName:" + monitorName;

	}

	public static final Parcelable.Creator<MonitorStation> CREATOR = new Parcelable.Creator<MonitorStation>() {

		@Override
		public MonitorStation createFromParcel(Parcel source) {
			return new MonitorStation(source);
		}

		@Override
		public MonitorStation[] newArray(int size) {
			return new MonitorStation[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Write order is name, cityCode, monitorId, monitorName; any added field must be appended
		// here and read at the same point below.
		ParcelUtil.writeStringToParcel(dest, name);
		ParcelUtil.writeStringToParcel(dest, cityCode);
		ParcelUtil.writeStringToParcel(dest, monitorId);
		ParcelUtil.writeStringToParcel(dest, monitorName);
	}

	/**
	 * Reads back in the exact order written above; reading cityCode first would put the stored
	 * name into cityCode.
	 */
	private MonitorStation(Parcel source) {
		this.name = ParcelUtil.readStringFromParcel(source);
		this.cityCode = ParcelUtil.readStringFromParcel(source);
		this.monitorId = ParcelUtil.readStringFromParcel(source);
		this.monitorName = ParcelUtil.readStringFromParcel(source);
	}
}
