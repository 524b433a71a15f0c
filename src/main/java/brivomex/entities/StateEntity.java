/*
 * A plain ORMLite entity for one location row: four independent, nullable text columns and a
 * generated id, with getters and setters and no checks, so any part of the location may be left
 * empty.
 */
package brivomex.entities;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * Maps the states table: one location (city, state, county, country) that clients and the
 * company details point to.
 */
@DatabaseTable(tableName = "states")
public class StateEntity {

    /**
     * Each constant is the columnName of its field below; changing a value renames that column.
     */
    public static final String CITY = "city";
    public static final String STATE = "state";
    public static final String COUNTY = "county";
    public static final String COUNTRY = "country";
    /**
     * The database assigns the key on create and ORMLite copies it back, so an unsaved location
     * reads 0.
     */
    @DatabaseField(generatedId = true, columnDefinition = "INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL UNIQUE")
    protected int id;
    @DatabaseField(columnName = CITY, canBeNull = true)
    protected String city;
    @DatabaseField(columnName = STATE, canBeNull = true)
    protected String state;
    @DatabaseField(columnName = COUNTY, canBeNull = true)
    protected String county;
    @DatabaseField(columnName = COUNTRY, canBeNull = true)
    protected String country;

    /**
     * ORMLite calls this no-argument constructor to build an object for each row it reads.
     */
    public StateEntity() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getCounty() {
        return county;
    }

    public void setCounty(String county) {
        this.county = county;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }
}
