/*
 * Holds one invoice line as ORMLite-annotated fields behind plain getters and setters, and
 * computes nothing itself, so the price, quantity, totals, tax flag and discount it stores are
 * exactly what the caller set before saving. The public string constants also serve as the
 * annotations' column names, and the three foreign fields tie the line to rows in the products,
 * invoices and taxes tables.
 */
package brivomex.entities;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.math.BigDecimal;

/**
 * ORMLite maps this class to the invoice_products table; each row is one line item on an
 * invoice, holding a copy of the product's name, price and totals as they stood on that invoice.
 */
@DatabaseTable(tableName = "invoice_products")
public class InvoiceProductEntity {

    /**
     * Each constant is the columnName of the matching field, so changing a value renames that
     * column both in the table and in any query built with the constant.
     */
    public static final String PRODUCT_ID = "product_id";
    public static final String INVOICE_ID = "invoice_id";
    public static final String NAME = "name";
    public static final String DESCRIPTION = "description";
    public static final String MEASURING_UNIT = "measuring_unit";
    public static final String PRICE = "price";
    public static final String QUANTITY = "quantity";
    public static final String HAS_TAX_INCLUDED = "has_tax_included";
    public static final String TAX_ID = "tax_id";
    public static final String TOTAL_NO_TAX = "total_no_tax";
    public static final String TOTAL_TAX = "total_tax";
    public static final String TOTAL_ALL = "total_all";
    public static final String IS_DISCOUNT = "is_discount";
    public static final String DISCOUNT_PERCENTAGE = "discount_percentage";
    /**
     * The database assigns this key on create and ORMLite writes it back into the field, so an
     * unsaved line reads 0.
     */
    @DatabaseField(generatedId = true, columnDefinition = "INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL UNIQUE")
    protected int id;
    /**
     * As on the estimate lines, an unsaved product, invoice or tax is inserted when the line is
     * created, and all three are loaded in full on every read.
     */
    @DatabaseField(foreign = true, columnName = PRODUCT_ID, foreignAutoRefresh = true, foreignAutoCreate = true, columnDefinition = "INTEGER REFERENCES products (id)")
    protected ProductEntity product;
    @DatabaseField(foreign = true, columnName = INVOICE_ID, foreignAutoRefresh = true, foreignAutoCreate = true, columnDefinition = "INTEGER REFERENCES invoices (id)")
    protected InvoiceEntity invoice;
    /**
     * Required: an insert with a null name is rejected by the NOT NULL column.
     */
    @DatabaseField(columnName = NAME, canBeNull = false)
    protected String name;
    @DatabaseField(columnName = DESCRIPTION, canBeNull = true)
    protected String description;
    @DatabaseField(columnName = MEASURING_UNIT, canBeNull = true)
    protected String measuringUnit;
    /**
     * Stored in a NUMERIC column and required; a value read back may carry a different scale than
     * the BigDecimal written, so compare with compareTo rather than equals.
     */
    @DatabaseField(columnName = PRICE, canBeNull = false, dataType = DataType.BIG_DECIMAL_NUMERIC)
    protected BigDecimal price;
    /**
     * Required as well; nothing here multiplies it by price, so the totals are not kept in step
     * with it.
     */
    @DatabaseField(columnName = QUANTITY, canBeNull = false, dataType = DataType.BIG_DECIMAL_NUMERIC)
    protected BigDecimal quantity;
    /**
     * A primitive boolean, so the column is never null despite canBeNull, and an unset flag is
     * saved as false.
     */
    @DatabaseField(columnName = HAS_TAX_INCLUDED, canBeNull = true, dataType = DataType.BOOLEAN)
    protected boolean hasTaxIncluded;
    @DatabaseField(foreign = true, columnName = TAX_ID, foreignAutoRefresh = true, foreignAutoCreate = true, columnDefinition = "INTEGER REFERENCES taxes (id)")
    protected TaxEntity tax;
    /**
     * The three totals are nullable and independent: nothing recomputes totalAll from totalNoTax
     * and totalTax, so the caller must set all three consistently.
     */
    @DatabaseField(columnName = TOTAL_NO_TAX, canBeNull = true, dataType = DataType.BIG_DECIMAL_NUMERIC)
    protected BigDecimal totalNoTax;
    @DatabaseField(columnName = TOTAL_TAX, canBeNull = true, dataType = DataType.BIG_DECIMAL_NUMERIC)
    protected BigDecimal totalTax;
    @DatabaseField(columnName = TOTAL_ALL, canBeNull = true, dataType = DataType.BIG_DECIMAL_NUMERIC)
    protected BigDecimal totalAll;
    /**
     * Primitive like hasTaxIncluded, so it is saved as false unless setIsDiscount is called.
     */
    @DatabaseField(columnName = IS_DISCOUNT, canBeNull = true, dataType = DataType.BOOLEAN)
    protected boolean isDiscount;
    /**
     * The column is NOT NULL while the field is an Integer, so setDiscountPercentage must supply
     * a value before the row is inserted.
     */
    @DatabaseField(columnName = DISCOUNT_PERCENTAGE, canBeNull = false)
    protected Integer discountPercentage;

    /**
     * ORMLite needs this no-argument constructor to create an instance for each row it reads.
     */
    public InvoiceProductEntity() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public ProductEntity getProduct() {
        return product;
    }

    public void setProduct(ProductEntity product) {
        this.product = product;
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

    public void setMeasuringUnit(String measuringUnit) {
        this.measuringUnit = measuringUnit;
    }

    public BigDecimal getPrice() {
        return price;
    }

    public void setPrice(BigDecimal price) {
        this.price = price;
    }

    public BigDecimal getQuantity() {
        return quantity;
    }

    public void setQuantity(BigDecimal quantity) {
        this.quantity = quantity;
    }

    public void setHasTaxIncluded(boolean hasTaxIncluded) {
        this.hasTaxIncluded = hasTaxIncluded;
    }

    public TaxEntity getTax() {
        return tax;
    }

    public void setTax(TaxEntity tax) {
        this.tax = tax;
    }

    public BigDecimal getTotalNoTax() {
        return totalNoTax;
    }

    public void setTotalNoTax(BigDecimal totalNoTax) {
        this.totalNoTax = totalNoTax;
    }

    public void setTotalTax(BigDecimal totalTax) {
        this.totalTax = totalTax;
    }

    public BigDecimal getTotalAll() {
        return totalAll;
    }

    public void setTotalAll(BigDecimal totalAll) {
        this.totalAll = totalAll;
    }

    public void setIsDiscount(boolean isDiscount) {
        this.isDiscount = isDiscount;
    }

    /**
     * A null argument leaves the required column empty, so the next create or update of this line
     * fails.
     */
    public void setDiscountPercentage(Integer discountPercentage) {
        this.discountPercentage = discountPercentage;
    }
}
