/*
 * Serializable value holder that bundles the profile fields GeakSetting reads one at a time, plus
 * a birthday stored as a long. The fields are public and mutable. The constructors only copy their
 * arguments, and toString lists every field for logging.
 */
package com.galnovik.setting;

import java.io.Serializable;

public class GeakSettingData implements Serializable{
	/**
	 * A fixed serialVersionUID keeps already-serialized instances readable after class changes
	 * that keep the layout compatible.
	 */
	private static final long serialVersionUID = 4609213313223497828L;
	
	public String nickName;
	public String sex;
	public String age;
	public String height;
	public String weight;
	public String weatherCityCode;
	public String airCityCode;
	public String airStation;
	public long birthday;
	
	/**
	 * The no-argument constructor leaves every string null and birthday at 0, so the fields can be
	 * filled in afterwards.
	 */
	public GeakSettingData(){
		
	}
	/**
	 * This eight-argument form leaves birthday at its default of 0.
	 */
	public GeakSettingData(String nickName, String sex, String age, String height, String weight, String weatherCityCode,
			String airCityCode, String airStation){
		this.nickName = nickName;
		this.sex = sex;
		this.age = age;
		this.height = height;
		this.weight = weight;
		this.weatherCityCode = weatherCityCode;
		this.airCityCode = airCityCode;
		this.airStation = airStation;
	}
	public GeakSettingData(String nickName, String sex, String age, String height, String weight, String weatherCityCode,
			String airCityCode, String airStation, long birthday){
		this.nickName = nickName;
		this.sex = sex;
		this.age = age;
		this.height = height;
		this.weight = weight;
		this.weatherCityCode = weatherCityCode;
		this.airCityCode = airCityCode;
		this.airStation = airStation;
		this.birthday = birthday;
	}
	@Override
	public String toString() {
		return "nickanme:"+nickName+", sex:"+sex+", age:"+age+", height:"+height+", weight:"+weight+
				", weatherCityCode:"+weatherCityCode+", airCityCode:"+airCityCode+", airStation:"+airStation+", birthday:" + birthday;
	}
}
