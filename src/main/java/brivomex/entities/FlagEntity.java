/*
 * Maps the flags table through ORMLite. A row holds two boolean switches, valueWithTax and
 * showAddress, and five label strings. The class only stores and returns these values; no method
 * here reads them to change any output. All seven of these columns are declared non-null, so every
 * label must be set before a row is created. equals and hashCode include the generated id as well
 * as the settings.
 */
package brivomex.entities;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "flags")
public class FlagEntity {

    /**
     * ID matches the column name ORMLite derives from the id field, because that field sets no
     * columnName of its own.
     */
    public static final String ID = "id";
    public static final String VALUE_WITH_TAX = "value_with_tax";
    public static final String INVOICE_LABEL = "invoice_label";
    public static final String ESTIMATE_LABEL = "estimate_label";
    public static final String PRODUCT_LABEL = "product_label";
    public static final String QUANTITY_LABEL = "quantity_label";
    public static final String PRICE_LABEL = "price_label";
    public static final String SHOW_ADDRESS = "show_address";
    @DatabaseField(generatedId = true, columnDefinition = "INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL UNIQUE")
    protected int id;
    /**
     * Both booleans are primitives behind non-null columns, so a switch that is never set is
     * stored as false.
     */
    @DatabaseField(columnName = VALUE_WITH_TAX, canBeNull = false, dataType = DataType.BOOLEAN)
    protected boolean valueWithTax;
    @DatabaseField(columnName = SHOW_ADDRESS, canBeNull = false, dataType = DataType.BOOLEAN)
    protected boolean showAddress;
    @DatabaseField(columnName = INVOICE_LABEL, canBeNull = false)
    protected String invoiceLabel;
    @DatabaseField(columnName = ESTIMATE_LABEL, canBeNull = false)
    protected String estimateLabel;
    @DatabaseField(columnName = PRODUCT_LABEL, canBeNull = false)
    protected String productLabel;
    @DatabaseField(columnName = QUANTITY_LABEL, canBeNull = false)
    protected String quantityLabel;
    @DatabaseField(columnName = PRICE_LABEL, canBeNull = false)
    protected String priceLabel;

    /**
     * Copies all eight fields, including id. The String references are shared, and because Strings
     * are immutable no later change can pass between the copy and the source through them.
     */
    public FlagEntity(FlagEntity flagEntity) {
        id = flagEntity.id;
        valueWithTax = flagEntity.valueWithTax;
        showAddress = flagEntity.showAddress;
        invoiceLabel = flagEntity.invoiceLabel;
        estimateLabel = flagEntity.estimateLabel;
        productLabel = flagEntity.productLabel;
        quantityLabel = flagEntity.quantityLabel;
        priceLabel = flagEntity.priceLabel;
    }

    /**
     * ORMLite calls this constructor to create instances when reading rows.
     */
    public FlagEntity() {
    }

    /**
     * Sets only valueWithTax. showAddress stays false and the five labels stay null, so the labels
     * must be filled before the row is created, because their columns are non-null.
     */
    public FlagEntity(boolean valueWithTax) {
        this.valueWithTax = valueWithTax;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    /**
     * This getter uses a get prefix while showAddress uses is; ORMLite maps the fields directly,
     * so the naming does not affect persistence.
     */
    public boolean getValueWithTax() {
        return valueWithTax;
    }

    public void setValueWithTax(boolean valueWithTax) {
        this.valueWithTax = valueWithTax;
    }

    public boolean isShowAddress() {
        return showAddress;
    }

    public void setShowAddress(boolean showAddress) {
        this.showAddress = showAddress;
    }

    public String getInvoiceLabel() {
        return invoiceLabel;
    }

    public void setInvoiceLabel(String invoiceLabel) {
        this.invoiceLabel = invoiceLabel;
    }

    public String getEstimateLabel() {
        return estimateLabel;
    }

    public void setEstimateLabel(String estimateLabel) {
        this.estimateLabel = estimateLabel;
    }

    public String getProductLabel() {
        return productLabel;
    }

    public void setProductLabel(String productLabel) {
        this.productLabel = productLabel;
    }

    public String getQuantityLabel() {
        return quantityLabel;
    }

    public void setQuantityLabel(String quantityLabel) {
        this.quantityLabel = quantityLabel;
    }

    public String getPriceLabel() {
        return priceLabel;
    }

    public void setPriceLabel(String priceLabel) {
        this.priceLabel = priceLabel;
    }

    /**
     * Starts at 5 and folds in eight fields with multiplier 17, and overflow wraps. A fresh
     * instance with id 0, both flags false and all labels null hashes to 5 times 17 to the eighth,
     * 34878787205, which wraps to 519048837.
     */
    @Override
    public int hashCode() {
        int hash = 5;
        hash = 17 * hash + this.id;
        hash = 17 * hash + (this.valueWithTax ? 1 : 0);
        hash = 17 * hash + (this.showAddress ? 1 : 0);
        hash = 17 * hash + (this.invoiceLabel != null ? this.invoiceLabel.hashCode() : 0);
        hash = 17 * hash + (this.estimateLabel != null ? this.estimateLabel.hashCode() : 0);
        hash = 17 * hash + (this.productLabel != null ? this.productLabel.hashCode() : 0);
        hash = 17 * hash + (this.quantityLabel != null ? this.quantityLabel.hashCode() : 0);
        hash = 17 * hash + (this.priceLabel != null ? this.priceLabel.hashCode() : 0);
        return hash;
    }

    /**
     * Requires exactly the same class, then compares id, the two switches and the five labels in
     * that order; the label checks treat two nulls as equal.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        final FlagEntity other = (FlagEntity) obj;
        if (this.id != other.id) {
            return false;
        }
        if (this.valueWithTax != other.valueWithTax) {
            return false;
        }
        if (this.showAddress != other.showAddress) {
            return false;
        }
        if ((this.invoiceLabel == null) ? (other.invoiceLabel != null) : !this.invoiceLabel.equals(other.invoiceLabel)) {
            return false;
        }
        if ((this.estimateLabel == null) ? (other.estimateLabel != null) : !this.estimateLabel.equals(other.estimateLabel)) {
            return false;
        }
        if ((this.productLabel == null) ? (other.productLabel != null) : !this.productLabel.equals(other.productLabel)) {
            return false;
        }
        if ((this.quantityLabel == null) ? (other.quantityLabel != null) : !this.quantityLabel.equals(other.quantityLabel)) {
            return false;
        }
        if ((this.priceLabel == null) ? (other.priceLabel != null) : !this.priceLabel.equals(other.priceLabel)) {
            return false;
        }
        return true;
    }
}
