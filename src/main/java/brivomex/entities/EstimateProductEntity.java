/*
 * Maps one row of the estimate_products table through ORMLite annotations. Each row ties an
 * estimate to a product and stores its own name, description, unit, price, quantity, tax choice,
 * three totals and discount details. The product, estimate and tax references are loaded together
 * with the row, and they are created first when their ids are still unset. Nothing here computes
 * totals: totalNoTax, totalTax and totalAll hold whatever the caller sets. equals and hashCode
 * compare every field, including the generated id.
 */
package brivomex.entities;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.math.BigDecimal;

@DatabaseTable(tableName = "estimate_products")
public class EstimateProductEntity {

    /**
     * Column names are kept as constants so the annotations below and any query code spell each
     * column the same way.
     */
    public static final String PRODUCT_ID = "product_id";
    public static final String ESTIMATE_ID = "estimate_id";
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
     * ORMLite fills id with the database-generated key after the row is created; until then it
     * stays 0, and that 0 still takes part in equals and hashCode.
     */
    @DatabaseField(generatedId = true, columnDefinition = "INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL UNIQUE")
    protected int id;
    /**
     * foreignAutoRefresh loads the referenced product whenever this row is read. foreignAutoCreate
     * inserts the product first if its own id is still unset when this row is created. Only the
     * product id is stored in this column.
     */
    @DatabaseField(foreign = true, columnName = PRODUCT_ID, foreignAutoRefresh = true, foreignAutoCreate = true, columnDefinition = "INTEGER REFERENCES products (id)")
    protected ProductEntity product;
    /**
     * Follows the same loading and creating rules as product, applied to the owning estimate; the
     * column definition references a table named estimate.
     */
    @DatabaseField(foreign = true, columnName = ESTIMATE_ID, foreignAutoRefresh = true, foreignAutoCreate = true, columnDefinition = "INTEGER REFERENCES estimate (id)")
    protected EstimateEntity estimate;
    @DatabaseField(columnName = NAME, canBeNull = false)
    protected String name;
    @DatabaseField(columnName = DESCRIPTION, canBeNull = true)
    protected String description;
    @DatabaseField(columnName = MEASURING_UNIT, canBeNull = true)
    protected String measuringUnit;
    @DatabaseField(columnName = PRICE, canBeNull = false, dataType = DataType.BIG_DECIMAL)
    protected BigDecimal price;
    /**
     * Unlike price and the totals, quantity names no explicit data type, so ORMLite chooses the
     * BigDecimal persister by itself.
     */
    @DatabaseField(columnName = QUANTITY, canBeNull = false)
    protected BigDecimal quantity;
    /**
     * This is a primitive boolean, so in Java an unset value is false even though the column
     * accepts null.
     */
    @DatabaseField(columnName = HAS_TAX_INCLUDED, canBeNull = true, dataType = DataType.BOOLEAN)
    protected boolean hasTaxIncluded;
    /**
     * The tax reference follows the same refresh and auto-create rules as product.
     */
    @DatabaseField(foreign = true, columnName = TAX_ID, foreignAutoRefresh = true, foreignAutoCreate = true, columnDefinition = "INTEGER REFERENCES taxes (id)")
    protected TaxEntity tax;
    /**
     * The three totals are stored as given and no method here derives one from another, so keeping
     * totalAll equal to totalNoTax plus totalTax is up to the caller.
     */
    @DatabaseField(columnName = TOTAL_NO_TAX, canBeNull = true, dataType = DataType.BIG_DECIMAL)
    protected BigDecimal totalNoTax;
    @DatabaseField(columnName = TOTAL_TAX, canBeNull = true, dataType = DataType.BIG_DECIMAL)
    protected BigDecimal totalTax;
    @DatabaseField(columnName = TOTAL_ALL, canBeNull = true, dataType = DataType.BIG_DECIMAL)
    protected BigDecimal totalAll;
    @DatabaseField(columnName = IS_DISCOUNT, canBeNull = true, dataType = DataType.BOOLEAN)
    protected boolean isDiscount;
    /**
     * This is a boxed Integer, so the constructors can leave it null, but its column is declared
     * non-null, so a value must be set before the row is created.
     */
    @DatabaseField(columnName = DISCOUNT_PERCENTAGE, canBeNull = false)
    protected Integer discountPercentage;

    /**
     * Copies field by field. The product, estimate and tax objects are shared with the source, not
     * duplicated, so a change made to one of them through the copy is seen by the source too. The
     * copy also carries the same id. A null argument throws NullPointerException on the first
     * field read.
     */
    public EstimateProductEntity(EstimateProductEntity estimateProductsEntity) {
        this.id = estimateProductsEntity.id;
        this.product = estimateProductsEntity.product;
        this.estimate = estimateProductsEntity.estimate;
        this.name = estimateProductsEntity.name;
        this.description = estimateProductsEntity.description;
        this.measuringUnit = estimateProductsEntity.measuringUnit;
        this.price = estimateProductsEntity.price;
        this.quantity = estimateProductsEntity.quantity;
        this.hasTaxIncluded = estimateProductsEntity.hasTaxIncluded;
        this.tax = estimateProductsEntity.tax;
        this.totalNoTax = estimateProductsEntity.totalNoTax;
        this.totalTax = estimateProductsEntity.totalTax;
        this.totalAll = estimateProductsEntity.totalAll;
        this.isDiscount = estimateProductsEntity.isDiscount;
        this.discountPercentage = estimateProductsEntity.discountPercentage;
    }

    /**
     * ORMLite needs this no-argument constructor to build instances before filling their fields
     * from a row.
     */
    public EstimateProductEntity() {
    }

    /**
     * Sets only the five values whose columns are required. Description, unit, tax and totals stay
     * null, both flags stay false and discountPercentage stays null, so discountPercentage must be
     * set before inserting.
     */
    public EstimateProductEntity(ProductEntity product, EstimateEntity estimate, String name, BigDecimal price, BigDecimal quantity) {
        this.product = product;
        this.estimate = estimate;
        this.name = name;
        this.price = price;
        this.quantity = quantity;
    }

    /**
     * Sets every persisted field except id, which the database assigns on create.
     */
    public EstimateProductEntity(ProductEntity product, EstimateEntity estimate, String name, String description, String measuringUnit,
            BigDecimal price, BigDecimal quantity, boolean hasTaxIncluded, TaxEntity tax, BigDecimal totalNoTax, BigDecimal totalTax,
            BigDecimal totalAll, boolean isDiscount, Integer discountPercentage) {
        this.product = product;
        this.estimate = estimate;
        this.name = name;
        this.description = description;
        this.measuringUnit = measuringUnit;
        this.price = price;
        this.quantity = quantity;
        this.hasTaxIncluded = hasTaxIncluded;
        this.tax = tax;
        this.totalNoTax = totalNoTax;
        this.totalTax = totalTax;
        this.totalAll = totalAll;
        this.isDiscount = isDiscount;
        this.discountPercentage = discountPercentage;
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

    public EstimateEntity getEstimate() {
        return estimate;
    }

    public void setEstimate(EstimateEntity estimate) {
        this.estimate = estimate;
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

    public BigDecimal getQuantity() {
        return quantity;
    }

    public void setQuantity(BigDecimal quantity) {
        this.quantity = quantity;
    }

    public boolean isHasTaxIncluded() {
        return hasTaxIncluded;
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

    public BigDecimal getTotalTax() {
        return totalTax;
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

    /**
     * The getter and setter names differ in style; ORMLite reads the annotated fields directly
     * here, so these names do not affect the mapping.
     */
    public boolean isDiscount() {
        return isDiscount;
    }

    public void setIsDiscount(boolean isDiscount) {
        this.isDiscount = isDiscount;
    }

    public Integer getDiscountPercentage() {
        return discountPercentage;
    }

    public void setDiscountPercentage(Integer discountPercentage) {
        this.discountPercentage = discountPercentage;
    }

    /**
     * Starts at 3 and folds in each field in declaration order with multiplier 17, using 0 for
     * nulls and 1 or 0 for booleans; int overflow wraps silently. Because id and every settable
     * field feed the hash, it changes once ORMLite assigns the id or any setter runs, so an
     * instance should not be changed while it sits in a hash-based collection.
     */
    @Override
    public int hashCode() {
        int hash = 3;
        hash = 17 * hash + this.id;
        hash = 17 * hash + (this.product != null ? this.product.hashCode() : 0);
        hash = 17 * hash + (this.estimate != null ? this.estimate.hashCode() : 0);
        hash = 17 * hash + (this.name != null ? this.name.hashCode() : 0);
        hash = 17 * hash + (this.description != null ? this.description.hashCode() : 0);
        hash = 17 * hash + (this.measuringUnit != null ? this.measuringUnit.hashCode() : 0);
        // BigDecimal hashes depend on scale, so a price of 2.5 and one of 2.50 give different
        // hashes, which matches equals below.
        hash = 17 * hash + (this.price != null ? this.price.hashCode() : 0);
        hash = 17 * hash + (this.quantity != null ? this.quantity.hashCode() : 0);
        hash = 17 * hash + (this.hasTaxIncluded ? 1 : 0);
        hash = 17 * hash + (this.tax != null ? this.tax.hashCode() : 0);
        hash = 17 * hash + (this.totalNoTax != null ? this.totalNoTax.hashCode() : 0);
        hash = 17 * hash + (this.totalTax != null ? this.totalTax.hashCode() : 0);
        hash = 17 * hash + (this.totalAll != null ? this.totalAll.hashCode() : 0);
        hash = 17 * hash + (this.isDiscount ? 1 : 0);
        hash = 17 * hash + (this.discountPercentage != null ? this.discountPercentage.hashCode() : 0);
        return hash;
    }

    /**
     * Requires exactly the same class, so a subclass instance never matches. It then compares
     * every field in declaration order and returns false at the first difference.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        final EstimateProductEntity other = (EstimateProductEntity) obj;
        if (this.id != other.id) {
            return false;
        }
        // The reference check covers the same object and the both-null case. Otherwise a null on
        // this side fails, and two non-null references defer to ProductEntity.equals.
        if (this.product != other.product && (this.product == null || !this.product.equals(other.product))) {
            return false;
        }
        if (this.estimate != other.estimate && (this.estimate == null || !this.estimate.equals(other.estimate))) {
            return false;
        }
        if ((this.name == null) ? (other.name != null) : !this.name.equals(other.name)) {
            return false;
        }
        if ((this.description == null) ? (other.description != null) : !this.description.equals(other.description)) {
            return false;
        }
        if ((this.measuringUnit == null) ? (other.measuringUnit != null) : !this.measuringUnit.equals(other.measuringUnit)) {
            return false;
        }
        // BigDecimal.equals also compares scale, so prices 10.0 and 10.00 are unequal here even
        // though compareTo treats them as the same.
        if (this.price != other.price && (this.price == null || !this.price.equals(other.price))) {
            return false;
        }
        if (this.quantity != other.quantity && (this.quantity == null || !this.quantity.equals(other.quantity))) {
            return false;
        }
        if (this.hasTaxIncluded != other.hasTaxIncluded) {
            return false;
        }
        if (this.tax != other.tax && (this.tax == null || !this.tax.equals(other.tax))) {
            return false;
        }
        if (this.totalNoTax != other.totalNoTax && (this.totalNoTax == null || !this.totalNoTax.equals(other.totalNoTax))) {
            return false;
        }
        if (this.totalTax != other.totalTax && (this.totalTax == null || !this.totalTax.equals(other.totalTax))) {
            return false;
        }
        if (this.totalAll != other.totalAll && (this.totalAll == null || !this.totalAll.equals(other.totalAll))) {
            return false;
        }
        if (this.isDiscount != other.isDiscount) {
            return false;
        }
        if (this.discountPercentage != other.discountPercentage && (this.discountPercentage == null || !this.discountPercentage.equals(other.discountPercentage))) {
            return false;
        }
        return true;
    }
}
