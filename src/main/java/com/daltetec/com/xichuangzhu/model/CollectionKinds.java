/*
 * Maps one row of the collection_kinds table through ORMLite annotations, holding an id, a show
 * order, a name and a name_tr, all kept as strings; the getters and setters only read and write
 * the fields, with no conversion.
 */
package com.daltetec.com.xichuangzhu.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "collection_kinds")
public class CollectionKinds {
    @DatabaseField(columnName = "id")
    private String id;

    @DatabaseField(columnName = "show_order")
    private String show_order;

    @DatabaseField(columnName = "name")
    private String name;

    @DatabaseField(columnName = "name_tr")
    private String name_tr;

    /**
     * ORMLite builds each row object through this no-argument constructor and then fills the
     * annotated fields, so it has to stay.
     */
    public CollectionKinds() {
    }

    public CollectionKinds(String id, String show_order, String name, String name_tr) {
        this.id = id;
        this.show_order = show_order;
        this.name = name;
        this.name_tr = name_tr;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getShow_order() {
        return show_order;
    }

    public void setShow_order(String show_order) {
        this.show_order = show_order;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName_tr() {
        return name_tr;
    }

    public void setName_tr(String name_tr) {
        this.name_tr = name_tr;
    }

    /**
     * Prints every field in declaration order, quoting each value, for use in logs.
     */
    @Override
    public String toString() {
        return "CollectionKinds{" +
                "id='" + id + '\'' +
                ", show_order='" + show_order + '\'' +
                ", name='" + name + '\'' +
                ", name_tr='" + name_tr + '\'' +
                '}';
    }
}
