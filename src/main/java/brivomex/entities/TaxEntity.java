package brivomex.entities;

import com.j256.ormlite.dao.ForeignCollection;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;

import java.math.BigDecimal;

/**
 * Maps the taxes table; a tax is either "normal" or "composed", in which case its components are
 * listed in tax_combo rows that point back to it as their main tax.
 */
@DatabaseTable(tableName = "taxes")
public class TaxEntity {

    public static final String TAX_NAME = "tax_name";
    public static final String TAX_PERCENTAGE = "tax_percentage";
    public static final String IS_DEFAULT_TAX = "is_default_tax";
    public static final String DELETED = "deleted";
    public static final String TYPE = "type";
    public static final String EXPLICIT_ORDER = "explicit_order";
    @DatabaseField(generatedId = true, columnDefinition = "INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL UNIQUE")
    protected int id;
    @DatabaseField(columnName = TAX_NAME, canBeNull = false)
    protected String taxName;
    /**
     * A NUMERIC column, so eq(BigDecimal.ZERO) matches a stored 0.00; a value read back may have
     * a different scale than the one written.
     */
    @DatabaseField(columnName = TAX_PERCENTAGE, canBeNull = false, dataType = DataType.BIG_DECIMAL_NUMERIC)
    protected BigDecimal taxPercentage;
    /**
     * Like explicitOrder, this is a primitive that is written as false unless set, so a new tax is
     * not the default.
     */
    @DatabaseField(columnName = IS_DEFAULT_TAX, canBeNull = false, dataType = DataType.BOOLEAN)
    protected boolean isDefaultTax;
    /**
     * A null field is stored as "n" on create, so a new tax is active unless marked otherwise.
     */
    @DatabaseField(columnName = DELETED, canBeNull = false, defaultValue = "n")
    protected String deleted;
    /**
     * When the field is null on create, "normal" is stored, so a tax created without setType is
     * not composed.
     */
    @DatabaseField(columnName = TYPE, canBeNull = false, defaultValue = "normal")
    protected String type;
    @DatabaseField(columnName = EXPLICIT_ORDER, canBeNull = false, dataType = DataType.BOOLEAN)
    protected boolean explicitOrder;
    /**
     * Lazy: the collection queries the database each time it is iterated, and an iterator left
     * before the end must be closed to free its connection. It is set only on objects a DAO has
     * read; on one built with new it is null.
     */
    @ForeignCollectionField(eager = false)
    protected ForeignCollection<ProductEntity> products;
    /**
     * No foreignFieldName is needed because InvoiceProductEntity has a single TaxEntity field. A
     * second such field would need one, as combinedTaxes does.
     */
    @ForeignCollectionField(eager = false)
    protected ForeignCollection<InvoiceProductEntity> invoiceProducts;
    /**
     * TaxComboEntity holds two taxes, so the collection names the field that points back here:
     * the combos whose main tax is this one.
     */
    @ForeignCollectionField(eager = false, foreignFieldName = "mainTax")
    protected ForeignCollection<TaxComboEntity> combinedTaxes;
    /**
     * Not a column: the tax amount worked out for a document while it is being built or printed.
     */
    protected BigDecimal taxValue;

    public TaxEntity() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTaxName() {
        return taxName;
    }

    public void setTaxName(String taxName) {
        this.taxName = taxName;
    }

    public BigDecimal getTaxPercentage() {
        return taxPercentage;
    }

    public void setTaxPercentage(BigDecimal taxPercentage) {
        this.taxPercentage = taxPercentage;
    }

    public boolean isDefaultTax() {
        return isDefaultTax;
    }

    public void setIsDefaultTax(boolean isDefaultTax) {
        this.isDefaultTax = isDefaultTax;
    }

    public String getDeleted() {
        return deleted;
    }

    public void setDeleted(String deleted) {
        this.deleted = deleted;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public boolean isExplicitOrder() {
        return explicitOrder;
    }

    public void setExplicitOrder(boolean explicitOrder) {
        this.explicitOrder = explicitOrder;
    }

    public ForeignCollection<ProductEntity> getProducts() {
        return products;
    }

    public ForeignCollection<InvoiceProductEntity> getInvoiceProducts() {
        return invoiceProducts;
    }

    public ForeignCollection<TaxComboEntity> getCombinedTaxes() {
        return combinedTaxes;
    }

    /**
     * Null for every tax read from the database, since the value is never stored; set it before
     * reading it.
     */
    public BigDecimal getTaxValue() {
        return taxValue;
    }

    public void setTaxValue(BigDecimal taxValue) {
        this.taxValue = taxValue;
    }
}
