package brivomex.entities;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.math.BigDecimal;

/**
 * Maps the products table: the catalogue of products and services offered on invoices and
 * estimates, each with its price and tax.
 */
@DatabaseTable(tableName = "products")
public class ProductEntity {

    public static final String NAME = "name";
    public static final String DESCRIPTION = "description";
    public static final String MEASURING_UNIT = "measuring_unit";
    public static final String PRICE = "price";
    public static final String HAS_TAX_INCLUDED = "has_tax_included";
    public static final String TAX_ID = "tax_id";
    public static final String DELETED = "deleted";
    /**
     * Zero until created. An invoice line created with an unsaved product inserts that product
     * first through foreignAutoCreate.
     */
    @DatabaseField(generatedId = true, columnDefinition = "INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL UNIQUE")
    protected int id;
    /**
     * NOT NULL: creating a product without a name fails.
     */
    @DatabaseField(columnName = NAME, canBeNull = false)
    protected String name;
    @DatabaseField(columnName = DESCRIPTION, canBeNull = true)
    protected String description;
    @DatabaseField(columnName = MEASURING_UNIT, canBeNull = true)
    protected String measuringUnit;
    /**
     * A NUMERIC column, so max(price), min(price) and BETWEEN compare numbers rather than text.
     */
    @DatabaseField(columnName = PRICE, canBeNull = false, dataType = DataType.BIG_DECIMAL_NUMERIC)
    protected BigDecimal price;
    /**
     * Read by the products report query and copied between product objects; nothing in the
     * program sets it, so it stays false.
     */
    @DatabaseField(columnName = HAS_TAX_INCLUDED, canBeNull = true, dataType = DataType.BOOLEAN)
    protected boolean hasTaxIncluded;
    /**
     * Loaded in full on every read, because callers go straight on to the tax name and percentage.
     */
    @DatabaseField(foreign = true, columnName = TAX_ID, foreignAutoRefresh = true, columnDefinition = "INTEGER REFERENCES taxes (id)")
    protected TaxEntity tax;
    /**
     * When the field is null on create, "n" is stored. Invoice lines and stocks point to products
     * by product_id, so removing a row would leave those ids pointing at nothing.
     */
    @DatabaseField(columnName = DELETED, canBeNull = false, defaultValue = "n")
    protected String deleted;

    public ProductEntity() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getMeasuringUnit() {
        return measuringUnit;
    }

    public void setMeasuringUnit(String measuringUnit) {
        this.measuringUnit = measuringUnit;
    }

    public BigDecimal getPrice() {
        return price;
    }

    public void setPrice(BigDecimal price) {
        this.price = price;
    }

    public boolean isHasTaxIncluded() {
        return hasTaxIncluded;
    }

    public TaxEntity getTax() {
        return tax;
    }

    /**
     * Unlike on invoice lines, a product does not create its tax. The tax must already be saved
     * when the product is created.
     */
    public void setTax(TaxEntity tax) {
        this.tax = tax;
    }

    public String getDeleted() {
        return deleted;
    }

    public void setDeleted(String deleted) {
        this.deleted = deleted;
    }
}
