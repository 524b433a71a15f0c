/*
 * A plain ORMLite entity tying one product to its stock quantity; it only carries the values and
 * does no arithmetic on them.
 */
package brivomex.entities;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.math.BigDecimal;

/**
 * Maps the stocks table: the quantity on hand of one product; a null quantity means the stock
 * of that product is not kept.
 */
@DatabaseTable(tableName = "stocks")
public class StockEntity {

    public static final String PRODUCT_ID = "product_id";
    public static final String QUANTITY = "quantity";
    public static final String DELETED = "deleted";
    @DatabaseField(generatedId = true, columnDefinition = "INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL UNIQUE")
    protected int id;
    /**
     * Not auto-refreshed, so a read fills only the product's id; not auto-created either, so
     * creating this row stores whatever id the product object holds without inserting the product.
     */
    @DatabaseField(foreign = true, columnName = PRODUCT_ID, columnDefinition = "INTEGER REFERENCES products (id)")
    protected ProductEntity product;
    @DatabaseField(columnName = QUANTITY, canBeNull = true, dataType = DataType.BIG_DECIMAL_NUMERIC)
    protected BigDecimal quantity;
    /**
     * When the field is null on create, ORMLite stores the default "n" instead of null.
     */
    @DatabaseField(columnName = DELETED, canBeNull = true, defaultValue = "n")
    protected String deleted;

    public StockEntity() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setProduct(ProductEntity product) {
        this.product = product;
    }

    public BigDecimal getQuantity() {
        return quantity;
    }

    public void setQuantity(BigDecimal quantity) {
        this.quantity = quantity;
    }

    public String getDeleted() {
        return deleted;
    }
}
