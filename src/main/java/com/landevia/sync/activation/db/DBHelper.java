/*
 * Reads cities, provinces and air monitoring stations from a read-only SQLite database that ships
 * in the app's assets. Every public query first calls getDatabase, which runs initDB to remove a
 * file with the old database name and to copy the asset into the files directory if it is not
 * already there, then opens that copy read-only. Each query maps cursor rows to model objects and
 * closes both the cursor and the database in its finally block, so no connection lives between
 * calls. Errors while reading rows are logged, and the method returns the rows read so far or its
 * default value.
 */
package com.landevia.sync.activation.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.landevia.sync.activation.model.AirCity;
import com.landevia.sync.activation.model.City;
import com.landevia.sync.activation.model.MonitorStation;
import com.landevia.sync.activation.model.Province;
import com.landevia.sync.util.LogUtil;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * @describe 关于本地数据库DB的操作辅助类
 */
public class DBHelper {

    /**
     * The application context is kept rather than the caller's, so a long-lived helper does not
     * hold an Activity.
     */
    private Context mContext;

    public DBHelper(Context context) {
        super();
        mContext = context.getApplicationContext();
    }

    private SQLiteDatabase getDatabase() {
        initDB();
        // Same path that initDB checks and writes, so the file opened here is the copied asset.
        String path = mContext.getFilesDir().getPath() + File.separator + DBInfo.DB_NAME;
        // If the asset copy failed, initDB logged it and left no file, and opening the missing
        // file throws here.
        return SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READONLY);
    }

    /**
     * 检查数据库是否存在，不存在则从assets拷贝
     */
    private void initDB() {
        // This runs before every query, so a file left under the old name is removed the first
        // time any query runs.
        File fieldDir = mContext.getFilesDir();
        File oldFile = new File(fieldDir.getPath() + File.separator + DBInfo.DB_NAME_OLD);
        if (oldFile.exists()) {
            LogUtil.d("--- delete old databases ---");
            oldFile.delete();
        }
        File file = new File(fieldDir.getPath() + File.separator + DBInfo.DB_NAME);
        if (!file.exists()) {
            if (!fieldDir.exists()) {
                // Ensures the target directory exists before the FileOutputStream is created
                // inside it.
                fieldDir.mkdir();
            }
            try {
                InputStream is = mContext.getAssets().open(DBInfo.DB_NAME);
                BufferedInputStream bis = new BufferedInputStream(is);
                FileOutputStream os = new FileOutputStream(file);
                BufferedOutputStream bos = new BufferedOutputStream(os);
                // read returns the number of bytes it filled, and only that many are written. For
                // example, a 10000-byte asset is copied in chunks of 4096, 4096 and 1808 bytes.
                byte[] buf = new byte[4096];
                int c = -1;
                while ((c = bis.read(buf)) != -1) {
                    bos.write(buf, 0, c);
                }
                // Flushes buffered bytes to the file before the streams are closed and the copy is
                // reported as successful.
                bos.flush();
                bis.close();
                bos.close();
                os.close();
                is.close();
                LogUtil.d(" init :" + file.toString() + " success!");
            } catch (IOException e) {
                // An IOException is logged and the partial copy deleted, so the next call copies
                // again. The caller still goes on to open the path.
                LogUtil.d(e.getMessage());
                file.delete();
            }
        }
    }

    /**
     * @return List<City> 获取热门城市
     */
    public List<City> getHotCities() {
        // The 20 is only an initial capacity hint; the list grows if the table holds more rows.
        List<City> cityList = new ArrayList<City>(20);
        SQLiteDatabase db = getDatabase();
        // Null columns selects every column. With no ORDER BY, rows come back in the order SQLite
        // returns them.
        Cursor cursor = db.query(DBInfo.HotCities.table_name, null, null, null, null, null, null);
        // Only row reading is inside this try. An exception from getDatabase or query reaches the
        // caller, and in that case the database is not closed here.
        try {
            while (cursor.moveToNext()) {
                // getColumnIndex returns -1 for an unknown column. Reading index -1 throws, and
                // the catch below turns that into a list holding only the rows read so far.
                String id = cursor.getString(cursor.getColumnIndex(DBInfo.HotCities.col_code));
                String name = cursor.getString(cursor.getColumnIndex(DBInfo.HotCities.col_name));
                String provinceCode = cursor.getString(cursor.getColumnIndex(DBInfo.HotCities.col_province_code));
                String pinyin = cursor.getString(cursor.getColumnIndex(DBInfo.HotCities.col_pinyin));
                cityList.add(new City(id, name, provinceCode, pinyin));
            }
        } catch (Exception e) {
            LogUtil.e(e.getMessage());
        } finally {
            if (null != cursor) {
                cursor.close();
            }
            // The database opened by getDatabase for this call is closed here, because each query
            // opens its own connection.
            if (null != db && db.isOpen()) {
                db.close();
            }
        }
        return cityList;
    }

    /**
     * @param province
     * @return List<City> 获取某个省份下的所有城市
     */
    public List<City> getCities(Province province) {
        List<City> cityList = new ArrayList<City>();
        SQLiteDatabase db = getDatabase();
        String selections = DBInfo.Cities.col_province_code + "=?";
        // The province code is bound as a selection argument instead of being joined into the SQL.
        // A null province throws before the try is entered.
        Cursor cursor = db.query(DBInfo.Cities.table_name, null, selections,
                new String[] {province.getCode()}, null, null, null);
        try {
            while (cursor.moveToNext()) {
                String id = cursor.getString(cursor.getColumnIndex(DBInfo.Cities.col_code));
                String name = cursor.getString(cursor.getColumnIndex(DBInfo.Cities.col_name));
                String provinceCode = cursor.getString(cursor.getColumnIndex(DBInfo.Cities.col_province_code));
                String pinyin = cursor.getString(cursor.getColumnIndex(DBInfo.Cities.col_pinyin));
                cityList.add(new City(id, name, provinceCode, pinyin));
            }
        } catch (Exception e) {
            LogUtil.e(e.getMessage());
        } finally {
            if (null != cursor) {
                cursor.close();
            }
            if (null != db && db.isOpen()) {
                db.close();
            }
        }
        return cityList;
    }

    /**
     * @return 获取所有省份
     */
    public List<Province> getProvince() {
        List<Province> provinceList = new ArrayList<Province>();
        SQLiteDatabase db = getDatabase();
        Cursor cursor = db.query(DBInfo.Province.table_name, null, null, null, null, null, null);
        try {
            while (cursor.moveToNext()) {
                String id = cursor.getString(cursor.getColumnIndex(DBInfo.Province.col_code));
                String name = cursor.getString(cursor.getColumnIndex(DBInfo.Province.col_name));
                String fullName = cursor.getString(cursor.getColumnIndex(DBInfo.Province.col_full_name));
                String pinyin = cursor.getString(cursor.getColumnIndex(DBInfo.Province.col_pinyin));
                provinceList.add(new Province(id, name, fullName, pinyin));
            }
        } catch (Exception e) {
            LogUtil.e(e.getMessage());
        } finally {
            if (null != cursor) {
                cursor.close();
            }
            if (null != db && db.isOpen()) {
                db.close();
            }
        }
        return provinceList;
    }

    /**
     * @param cityCode 城市Code
     * @return 获取指定城市的所有监测站
     */
    public List<MonitorStation> getMonitorStation(String cityCode) {
        List<MonitorStation> stationList = new ArrayList<MonitorStation>();
        SQLiteDatabase db = getDatabase();
        String selections = DBInfo.MonitorStation.col_city_code + "=?";
        Cursor cursor = db.query(DBInfo.MonitorStation.table_name, null, selections, new String[] {cityCode}, null,
                null, null);
        try {
            while (cursor.moveToNext()) {
                // The first MonitorStation field is filled from city_code, not from the row's _id,
                // so every station of one city carries the same value there.
                String id = cursor.getString(cursor.getColumnIndex(DBInfo.MonitorStation.col_city_code));
                String name = cursor.getString(cursor.getColumnIndex(DBInfo.MonitorStation.col_name));
                String monitorId = cursor.getString(cursor.getColumnIndex(DBInfo.MonitorStation.col_monitor_id));
                String monitorName = cursor.getString(cursor.getColumnIndex(DBInfo.MonitorStation.col_monitor_name));
                stationList.add(new MonitorStation(id, name, monitorId, monitorName));
            }
        } catch (Exception e) {
            LogUtil.e(e.getMessage());
        } finally {
            if (null != cursor) {
                cursor.close();
            }
            if (null != db && db.isOpen()) {
                db.close();
            }
        }
        return stationList;
    }

    /**
     * @param cityCode 城市Code
     * @return 查询city code下的一个监测站
     */
    public MonitorStation getMonitorStationByCityCodeLimit1(String cityCode) {
        SQLiteDatabase db = getDatabase();
        MonitorStation station = null;

        // The city code is bound to the ? placeholder. Without ORDER BY, if a city has several
        // stations, which one is returned is left to SQLite.
        String querySQL = "SELECT * FROM "+ DBInfo.MonitorStation.table_name+" " +
                "WHERE "+ DBInfo.MonitorStation.col_city_code+"=? "
                + "limit 1";
        Cursor cursor = db.rawQuery(querySQL, new String[] {cityCode});
        try {
            // When nothing matches, moveToFirst is false and the method returns null.
            if (cursor.moveToFirst()) {
                String id = cursor.getString(cursor.getColumnIndex(DBInfo.MonitorStation.col_city_code));
                String name = cursor.getString(cursor.getColumnIndex(DBInfo.MonitorStation.col_name));
                String monitorId = cursor.getString(cursor.getColumnIndex(DBInfo.MonitorStation.col_monitor_id));
                String monitorName = cursor.getString(cursor.getColumnIndex(DBInfo.MonitorStation.col_monitor_name));
                station = new MonitorStation(id, name, monitorId, monitorName);
            }
        } catch (Exception e) {
            LogUtil.e(e.getMessage());
        } finally {
            if (null != cursor) {
                cursor.close();
            }
            if (null != db && db.isOpen()) {
                db.close();
            }
        }
        return station;
    }

    /**
     * @return 查询所有有监测站的城市，首项为"无"
     */
    public List<AirCity> getMonitorCities() {
        List<AirCity> cityList = new ArrayList<AirCity>();
        // A fixed first entry with an empty code and the name "无", so the list is never empty. Its
        // size is the number of distinct city codes plus one.
        AirCity noCity = new AirCity("", "无");
        cityList.add(noCity);

        SQLiteDatabase db = getDatabase();
        // GROUP BY city_code yields one row per city. The name comes from one of that city's rows,
        // since SELECT * is used with grouping. ORDER BY _id sorts the groups. For example, rows
        // A(_id 1), A(_id 2) and B(_id 3) give ["无", A, B].
        String querySQL = "SELECT * FROM "+ DBInfo.MonitorStation.table_name +" " +
                "group by " + DBInfo.MonitorStation.col_city_code
                + " ORDER BY " +DBInfo.MonitorStation.COL_ID + " ASC";
        Cursor cursor = db.rawQuery(querySQL, null);
        try {
            while (cursor.moveToNext()) {
                String id = cursor.getString(cursor.getColumnIndex(DBInfo.MonitorStation.col_city_code));
                String name = cursor.getString(cursor.getColumnIndex(DBInfo.MonitorStation.col_name));
                cityList.add(new AirCity(id, name));
            }
        } catch (Exception e) {
            LogUtil.e(e.getMessage());
        } finally {
            if (null != cursor) {
                cursor.close();
            }
            if (null != db && db.isOpen()) {
                db.close();
            }
        }

        return cityList;
    }

    /**
     * @param cityCode 城市Code
     * @return 通过cityCode查询具体的城市名称
     */
    public String getCityNameByCityCode(String cityCode) {
        // The "无" default is returned when no city has this code or when reading the row fails.
        String name = "无";
        SQLiteDatabase db = getDatabase();
        String selections = DBInfo.Cities.col_code + "=?";
        Cursor cursor = db.query(DBInfo.Cities.table_name, null, selections, new String[] {cityCode}, null,
                null, null);
        try {
            // Only the first matching row is read; any other rows with the same code are ignored.
            if (cursor.moveToFirst()) {
                name = cursor.getString(cursor.getColumnIndex(DBInfo.Cities.col_name));
            }
        } catch (Exception e) {
            LogUtil.e(e.getMessage());
        } finally {
            if (null != cursor) {
                cursor.close();
            }
            if (null != db && db.isOpen()) {
                db.close();
            }
        }
        return name;
    }

    /**
     * @param monitorId 监测站监测编码
     * @return 通过监测站编码查询具体的监测站名称
     */
    public String getMonitorNameByMonitorId(String monitorId) {
        // The "无" default is returned when no station has this id or when reading the row fails.
        String name = "无";
        SQLiteDatabase db = getDatabase();
        String selections = DBInfo.MonitorStation.col_monitor_id + "=?";
        Cursor cursor = db.query(DBInfo.MonitorStation.table_name, null, selections,
                new String[] {monitorId}, null, null, null);
        try {
            if (cursor.moveToFirst()) {
                name = cursor.getString(cursor.getColumnIndex(DBInfo.MonitorStation.col_monitor_name));
            }
        } catch (Exception e) {
            LogUtil.e(e.getMessage());
        } finally {
            if (null != cursor) {
                cursor.close();
            }
            if (null != db && db.isOpen()) {
                db.close();
            }
        }
        return name;
    }

}
