/*
 * Carries one setting's name and value between AppSettingDb and its callers; AppSettingDb.query
 * always builds rows with id 0.
 */
package com.mivanix.wp.database;

/**
 * One row of the Hami_Set settings table. id is 0 for rows that come from the site.
 */
public class AppSetting {
    String name;
    String value;
    int id;

    public AppSetting(String name, String value, int id) {
        this.name = name;
        this.value = value;
        this.id = id;
    }

    public String getValue() {
        return value;
    }
}
