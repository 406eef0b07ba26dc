package com.daltetec.com.xichuangzhu.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * Row of the local "dynasties" table, in historical order by id; the library filters list them by name.
 */
@DatabaseTable(tableName = "dynasties")
public class Library {

    @DatabaseField(columnName = "id")
    private int id;

    @DatabaseField(columnName = "name")
    private String name;

    public String getName() {
        return name;
    }
}
