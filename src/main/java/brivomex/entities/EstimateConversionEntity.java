/*
 * Maps one link row holding an estimate id and an invoice id; the links can be set, but this class
 * offers no getters for them.
 */
package brivomex.entities;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * Maps the estimate_conversions table: each row records that an invoice was issued from an
 * estimate.
 */
@DatabaseTable(tableName = "estimate_conversions")
public class EstimateConversionEntity {

    public static final String ESTIMATE_ID = "estimate_id";
    public static final String INVOICE_ID = "invoice_id";
    @DatabaseField(generatedId = true, columnDefinition = "INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL UNIQUE")
    protected int id;
    /**
     * Without foreignAutoRefresh, a read fills only the id of the linked estimate; its other
     * fields stay unset until the estimate is refreshed through its own DAO.
     */
    @DatabaseField(foreign = true, columnName = ESTIMATE_ID, columnDefinition = "INTEGER REFERENCES estimate (id)")
    protected EstimateEntity estimate;
    /**
     * As with the estimate link, only the invoice id is loaded on read.
     */
    @DatabaseField(foreign = true, columnName = INVOICE_ID, columnDefinition = "INTEGER REFERENCES invoices (id)")
    protected InvoiceEntity invoice;

    public EstimateConversionEntity() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setEstimate(EstimateEntity estimate) {
        this.estimate = estimate;
    }

    public void setInvoice(InvoiceEntity invoice) {
        this.invoice = invoice;
    }
}
