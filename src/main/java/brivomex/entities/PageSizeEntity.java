/*
 * A plain ORMLite entity for one paper-format row, with a generated id and a nullable format name
 * read and written through getters and setters.
 */
package brivomex.entities;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * Maps the page_sizes table: the paper formats ("Letter", "A4") a document can be printed on.
 */
@DatabaseTable(tableName = "page_sizes")
public class PageSizeEntity {

    public static final String FORMAT = "format";
    /**
     * Assigned by the database on create and written back here; a new object holds 0 until saved.
     */
    @DatabaseField(generatedId = true, columnDefinition = "INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL UNIQUE")
    protected int id;
    @DatabaseField(columnName = FORMAT, canBeNull = true)
    protected String format;

    public PageSizeEntity() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getFormat() {
        return format;
    }

    public void setFormat(String format) {
        this.format = format;
    }
}
