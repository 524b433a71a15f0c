/*
 * Maps one row of the facturi_stornate table through ORMLite: an optional facturaId, three
 * required string columns (dataStornarii, valoare1 and valoare2) and a generated id. Values are
 * stored exactly as given, with no parsing or validation here. equals and hashCode compare all
 * five fields.
 */
package brivomex.entities;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "facturi_stornate")
public class FacturiStornateEntity {
    
    public static final String FACTURA_ID = "factura_id";
    public static final String DATA_STORNARII = "data_stornarii";
    public static final String VALOARE1 = "valoare1";
    public static final String VALOARE2 = "valoare2";

    @DatabaseField(generatedId = true, columnDefinition = "INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL UNIQUE")
    protected int id;
    /**
     * This is a boxed Integer because the column may be null, unlike the three string columns.
     */
    @DatabaseField(columnName = FACTURA_ID, canBeNull = true)
    protected Integer facturaId;
    @DatabaseField(columnName = DATA_STORNARII, canBeNull = false)
    protected String dataStornarii;
    @DatabaseField(columnName = VALOARE1, canBeNull = false)
    protected String valoare1;
    @DatabaseField(columnName = VALOARE2, canBeNull = false)
    protected String valoare2;

    /**
     * Rebuilds facturaId only when it is non-null. The three strings go to new String without a
     * null check, so the source must have all three set, or a NullPointerException is thrown.
     */
    public FacturiStornateEntity(FacturiStornateEntity facturiStornate) {
        this.id = facturiStornate.id;
        this.facturaId = facturiStornate.facturaId != null ? new Integer(facturiStornate.facturaId) : null;
        this.dataStornarii = new String(facturiStornate.dataStornarii);
        this.valoare1 = new String(facturiStornate.valoare1);
        this.valoare2 = new String(facturiStornate.valoare2);
    }

    /**
     * Leaves id at 0 until ORMLite assigns the generated key on create.
     */
    public FacturiStornateEntity(Integer facturaId, String dataStornarii, String valoare1, String valoare2) {
        this.facturaId = facturaId;
        this.dataStornarii = dataStornarii;
        this.valoare1 = valoare1;
        this.valoare2 = valoare2;
    }

    public FacturiStornateEntity() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public Integer getFacturaId() {
        return facturaId;
    }

    public void setFacturaId(Integer facturaId) {
        this.facturaId = facturaId;
    }

    public String getDataStornarii() {
        return dataStornarii;
    }

    public void setDataStornarii(String dataStornarii) {
        this.dataStornarii = dataStornarii;
    }

    public String getValoare1() {
        return valoare1;
    }

    public void setValoare1(String valoare1) {
        this.valoare1 = valoare1;
    }

    public String getValoare2() {
        return valoare2;
    }

    public void setValoare2(String valoare2) {
        this.valoare2 = valoare2;
    }

    /**
     * Folds in the fields starting at 7 with multiplier 71, and overflow wraps. For example, with
     * id 0 and every other field null, the result is 7 times 71 to the fifth, 12629605457, which
     * wraps to -255296431.
     */
    @Override
    public int hashCode() {
        int hash = 7;
        hash = 71 * hash + this.id;
        hash = 71 * hash + (this.facturaId != null ? this.facturaId.hashCode() : 0);
        hash = 71 * hash + (this.dataStornarii != null ? this.dataStornarii.hashCode() : 0);
        hash = 71 * hash + (this.valoare1 != null ? this.valoare1.hashCode() : 0);
        hash = 71 * hash + (this.valoare2 != null ? this.valoare2.hashCode() : 0);
        return hash;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        final FacturiStornateEntity other = (FacturiStornateEntity) obj;
        if (this.id != other.id) {
            return false;
        }
        // The reference check handles both-null and the same object. Otherwise Integer.equals
        // compares values, so two separately boxed equal numbers still match.
        if (this.facturaId != other.facturaId && (this.facturaId == null || !this.facturaId.equals(other.facturaId))) {
            return false;
        }
        if ((this.dataStornarii == null) ? (other.dataStornarii != null) : !this.dataStornarii.equals(other.dataStornarii)) {
            return false;
        }
        if ((this.valoare1 == null) ? (other.valoare1 != null) : !this.valoare1.equals(other.valoare1)) {
            return false;
        }
        if ((this.valoare2 == null) ? (other.valoare2 != null) : !this.valoare2.equals(other.valoare2)) {
            return false;
        }
        return true;
    }
}
