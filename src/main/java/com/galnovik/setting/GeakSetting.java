/*
 * Reads and writes single user-profile values (nickname, gender, age, height, weight, city codes,
 * station, plus sync content and a bound phone number that are only read) through a content
 * provider at one settings URI. Each getter queries one column, takes the string in the first row,
 * closes the cursor, and falls back to an empty string when the query gives no cursor or no rows.
 * Each setter puts one column into ContentValues and reports success only when the provider says
 * exactly one row changed. The class holds no state, so the calls may come in any order.
 */
package com.galnovik.setting;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

public class GeakSetting {
	public static String getNickName(Context context){
		// An empty string, not null, is the default result when the provider returns no cursor or
		// an empty one.
		String nickname = "";
		Cursor cursor = context.getContentResolver().query(Uri.parse("content://com.galnovik.setting.providers.SettingProvider/settings"),
	    		new String[]{"nick_name"}, null, null, null);
	    if(cursor != null){
	    	// Only the first row is read, and any further rows are ignored.
	    	if (cursor.moveToNext()) {
	    		nickname = cursor.getString(0);
			}
	    	// The close sits inside the null check, because calling close on a null cursor would
	    	// throw.
	    	cursor.close();
	    }
	    return nickname;
	}
	
	public static boolean setNickName(Context context, String nickname){
		ContentValues values = new ContentValues();
		values.put("nick_name", nickname);
		// The provider receives the column name itself as the selection, with no selection
		// arguments; every setter in this class uses the same pattern.
		int updateCount = context.getContentResolver().update(Uri.parse("content://com.galnovik.setting.providers.SettingProvider/settings"), values, "nick_name", null);
		// A count of 0 or of more than 1 gives false. For example, if the provider reports two
		// rows updated, the method returns false even though values were written.
		if(updateCount == 1){
			return true;
		}
		return false;
	}
	
	public static String getSex(Context context){
		String sex = "";
		// getCursor projects only this column, so index 0 below is the gender value.
		Cursor cursor = getCursor(context, "gender");
		if(cursor != null){
	    	if (cursor.moveToNext()) {
	    		sex = cursor.getString(0);
			}
	    	cursor.close();
	    }
		return sex;
	}
	
	public static boolean setSex(Context context, String sex){
		ContentValues values = new ContentValues();
		values.put("gender", sex);
		int updateCount = context.getContentResolver().update(Uri.parse("content://com.galnovik.setting.providers.SettingProvider/settings"), values, "gender", null);
		if(updateCount == 1){
			return true;
		}
		return false;
	}
	
	public static String getAge(Context context){
		String age = "";
		Cursor cursor = getCursor(context, "age");
		if(cursor != null){
	    	if (cursor.moveToNext()) {
	    		age = cursor.getString(0);
			}
	    	cursor.close();
	    }
	    return age;
	}
	
	public static boolean setAge(Context context, String age){
		ContentValues values = new ContentValues();
		values.put("age", age);
		int updateCount = context.getContentResolver().update(Uri.parse("content://com.galnovik.setting.providers.SettingProvider/settings"), values, "age", null);
		if(updateCount == 1){
			return true;
		}
		return false;
	}
	
	public static String getHeight(Context context){
		String height = "";
		Cursor cursor = getCursor(context, "height");
		if(cursor != null){
	    	if (cursor.moveToNext()) {
	    		height = cursor.getString(0);
			}
	    	cursor.close();
	    }
	    return height;
	}
	
	public static boolean setHeight(Context context, String height){
		ContentValues values = new ContentValues();
		values.put("height", height);
		int updateCount = context.getContentResolver().update(Uri.parse("content://com.galnovik.setting.providers.SettingProvider/settings"), values, "height", null);
		if(updateCount == 1){
			return true;
		}
		return false;
	}
	
	public static  String getWeight(Context context){
		String weight = "";
		Cursor cursor = getCursor(context, "weight");
		if(cursor != null){
	    	if (cursor.moveToNext()) {
	    		weight = cursor.getString(0);
			}
	    	cursor.close();
	    }
	    return weight;
	}
	
	public static boolean setWeight(Context context, String weight){
		ContentValues values = new ContentValues();
		values.put("weight", weight);
		int updateCount = context.getContentResolver().update(Uri.parse("content://com.galnovik.setting.providers.SettingProvider/settings"), values, "weight", null);
		if(updateCount == 1){
			return true;
		}
		return false;
	}
	
	public static  String getWeatherCityCode(Context context){
		String weatherCityCode = "";
		// The key has a lowercase "code" part, and setWeatherCityCode writes the same key, so the
		// read and the write stay paired.
		Cursor cursor = getCursor(context, "weatherCitycode");
		if(cursor != null){
	    	if (cursor.moveToNext()) {
	    		weatherCityCode = cursor.getString(0);
			}
	    	cursor.close();
	    }
	    return weatherCityCode;
	}
	
	public static boolean setWeatherCityCode(Context context, String weatherCityCode){
		ContentValues values = new ContentValues();
		values.put("weatherCitycode", weatherCityCode);
		int updateCount = context.getContentResolver().update(Uri.parse("content://com.galnovik.setting.providers.SettingProvider/settings"), values, "weatherCitycode", null);
		if(updateCount == 1){
			return true;
		}
		return false;
	}
	
	public static  String getAirCityCode(Context context){
		String airCityCode = "";
		Cursor cursor = getCursor(context, "airCitycode");
		if(cursor != null){
	    	if (cursor.moveToNext()) {
	    		airCityCode = cursor.getString(0);
			}
	    	cursor.close();
	    }
	    return airCityCode;
	}
	public static boolean setAirCityCode(Context context, String airCityCode){
		ContentValues values = new ContentValues();
		values.put("airCitycode", airCityCode);
		int updateCount = context.getContentResolver().update(Uri.parse("content://com.galnovik.setting.providers.SettingProvider/settings"), values, "airCitycode", null);
		if(updateCount == 1){
			return true;
		}
		return false;
	}
	
	public static  String getAirCityStation(Context context){
		String airCityStation = "";
		Cursor cursor = getCursor(context, "airCityStation");
		if(cursor != null){
	    	if (cursor.moveToNext()) {
	    		airCityStation = cursor.getString(0);
			}
	    	cursor.close();
	    }
	    return airCityStation;
	}
	
	public static boolean setAirCityStation(Context context, String airCityStation){
		ContentValues values = new ContentValues();
		values.put("airCityStation", airCityStation);
		int updateCount = context.getContentResolver().update(Uri.parse("content://com.galnovik.setting.providers.SettingProvider/settings"), values, "airCityStation", null);
		if(updateCount == 1){
			return true;
		}
		return false;
	}

	/**
	 * This class has no setter for sync_content or bind_phonenumber; both values are read here and
	 * never written.
	 */
	public static String getSyncContent(Context context) {
		String content = "";
		Cursor cursor = getCursor(context, "sync_content");
		if(cursor != null){
	    	if (cursor.moveToNext()) {
	    		content = cursor.getString(0);
			}
	    	cursor.close();
	    }
		return content;
	}

	public static String getBindPhoneNumber(Context context) {
		String content = "";
		Cursor cursor = getCursor(context, "bind_phonenumber");
		if(cursor != null){
	    	if (cursor.moveToNext()) {
	    		content = cursor.getString(0);
			}
	    	cursor.close();
	    }
		return content;
	}

	/**
	 * This query helper is shared by every getter except getNickName. It projects the single named
	 * column from the settings URI with no selection or sort order, and the caller must close the
	 * cursor it returns, which may be null.
	 */
	private static Cursor getCursor(Context context, String project) {
		return context.getContentResolver().query(Uri.parse("content://com.galnovik.setting.providers.SettingProvider/settings"),
	    		new String[]{project}, null, null, null);
	}
}
