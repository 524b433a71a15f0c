package brivomex.entities;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * Maps the tax_combo table: each row makes componentTax one of the parts of the composed tax
 * mainTax.
 */
@DatabaseTable(tableName = "tax_combo")
public class TaxComboEntity {

    /**
     * The column is main_tax_id, but TaxEntity.combinedTaxes finds these rows by the Java field
     * name mainTax. Renaming that field means changing foreignFieldName there too.
     */
    public static final String MAIN_TAX_ID = "main_tax_id";
    public static final String COMPONENT_TAX_ID = "component_tax_id";
    @DatabaseField(generatedId = true, columnDefinition = "INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL UNIQUE")
    protected int id;
    /**
     * Neither tax is refreshed on read, so only its id is filled until the caller loads it.
     */
    @DatabaseField(foreign = true, columnName = MAIN_TAX_ID, columnDefinition = "INTEGER REFERENCES taxes (id)")
    protected TaxEntity mainTax;
    /**
     * Neither tax is created along with the combo, so both must already be saved for the row to
     * point at them.
     */
    @DatabaseField(foreign = true, columnName = COMPONENT_TAX_ID, columnDefinition = "INTEGER REFERENCES taxes (id)")
    protected TaxEntity componentTax;

    public TaxComboEntity() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public TaxEntity getMainTax() {
        return mainTax;
    }

    public void setMainTax(TaxEntity mainTax) {
        this.mainTax = mainTax;
    }

    public TaxEntity getComponentTax() {
        return componentTax;
    }

    public void setComponentTax(TaxEntity componentTax) {
        this.componentTax = componentTax;
    }
}
