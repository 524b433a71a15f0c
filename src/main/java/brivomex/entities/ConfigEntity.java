/*
 * Maps one setting as a single row; key is required and value may be null, so a setting can exist
 * without a value.
 */
package brivomex.entities;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * Maps the config table of key/value settings; rows are grouped by configId, and the group with
 * the highest configId is the one in force.
 */
@DatabaseTable(tableName = "config")
public class ConfigEntity {

    public static final String CONFIG_ID = "config_id";
    public static final String KEY = "key";
    public static final String VALUE = "value";
    /**
     * Row id, separate from configId: every setting gets its own id, while all settings of one set
     * share the same configId.
     */
    @DatabaseField(generatedId = true, columnDefinition = "INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL UNIQUE")
    protected int id;
    /**
     * Primitive int, so a row saved without calling setConfigId lands in group 0.
     */
    @DatabaseField(columnName = CONFIG_ID, canBeNull = false)
    protected int configId;
    /**
     * Required; a row with a null key cannot be saved.
     */
    @DatabaseField(columnName = KEY, canBeNull = false)
    protected String key;
    @DatabaseField(columnName = VALUE, canBeNull = true)
    protected String value;

    public ConfigEntity() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getConfigId() {
        return configId;
    }

    public void setConfigId(int configId) {
        this.configId = configId;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
