/*
 * Public-field bean: a province name and code with its cities, each holding its own name and code.
 */
package com.zaltatro.android.ringtone.model;

import java.util.List;

/**
 * A province with its cities.
 */
public class CityInfo {

    public String province;
    public int province_code;
    public List<Cities> cities;

    public static class Cities {

        public String city;
        public int city_code;
    }
}
