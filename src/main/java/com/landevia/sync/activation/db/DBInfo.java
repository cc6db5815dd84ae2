/*
 * Names of the tables and columns in the bundled SQLite database, grouped in one nested class per
 * table. DBHelper builds every query and cursor lookup from these constants.
 */
package com.landevia.sync.activation.db;

/**
 * @describe 关于Sqlite数据库存储结构
 */
public class DBInfo {

    /**
     * Used both as the asset name and as the file name in the app's files directory.
     */
    public static final String DB_NAME = "weather_air_cities.db";
    /**
     * DBHelper.initDB deletes any file with this name in the files directory each time it prepares
     * the database.
     */
    public static final String DB_NAME_OLD = "none";

    // 城市表
    public static final class Cities {
        public static final String table_name = "cities";
        public static final String col_code = "code";
        public static final String col_name = "name";
        public static final String col_province_code = "province_code";
        public static final String col_pinyin = "pinyin";
        /**
         * DBHelper does not read this column.
         */
        public static final String col_mark = "mark";

    }

    // 热门城市
    public static final class HotCities {
        public static final String table_name = "hot_cities";
        public static final String col_code = "code";
        public static final String col_name = "name";
        public static final String col_province_code = "province_code";
        public static final String col_pinyin = "pinyin";
        public static final String col_mark = "mark";

    }

    // 省份
    public static final class Province {
        public static final String table_name = "province";
        public static final String col_code = "code";
        public static final String col_name = "name";
        public static final String col_full_name = "full_name";
        public static final String col_pinyin = "pinyin";

    }

    // 监测站
    public static final class MonitorStation {
        /**
         * The station table is named air_cities. DBHelper groups it by city_code to list the
         * cities that have stations.
         */
        public static final String table_name = "air_cities";
        public static final String col_city_code = "city_code";
        public static final String col_name = "name";
        public static final String col_monitor_id = "monitor_id";
        public static final String col_monitor_name = "monitor_name";
        /**
         * Used only to order the grouped city list in getMonitorCities.
         */
        public static final String COL_ID = "_id";

    }

}
