/*
 * Maps the invoice_payments table through ORMLite. Each row links one payment to one invoice and
 * stores an amount and a deleted marker string. The payment and invoice references are loaded with
 * each row and are created first when their ids are unset. equals and hashCode compare all five
 * fields, including the generated id.
 */
package brivomex.entities;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.math.BigDecimal;

@DatabaseTable(tableName = "invoice_payments")
public class InvoicePaymentEntity {

    public static final String PAYMENT_ID = "payment_id";
    public static final String INVOICE_ID = "invoice_id";
    public static final String AMOUNT = "amount";
    public static final String DELETED = "deleted";
    @DatabaseField(generatedId = true, columnDefinition = "INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL UNIQUE")
    protected int id;
    /**
     * foreignAutoRefresh loads the payment when this row is read, and foreignAutoCreate inserts it
     * first if its id is unset; only the payment id is stored in this column.
     */
    @DatabaseField(foreign = true, columnName = PAYMENT_ID, foreignAutoRefresh = true, foreignAutoCreate = true, columnDefinition = "INTEGER REFERENCES payments (id)")
    protected PaymentEntity payment;
    @DatabaseField(foreign = true, columnName = INVOICE_ID, foreignAutoRefresh = true, foreignAutoCreate = true, columnDefinition = "INTEGER REFERENCES invoices (id)")
    protected InvoiceEntity invoice;
    @DatabaseField(columnName = AMOUNT, canBeNull = false, dataType = DataType.BIG_DECIMAL)
    protected BigDecimal amount;
    /**
     * The table definition gives this column a default of "n". No constructor here sets deleted,
     * so a new instance holds null until setDeleted is called.
     */
    @DatabaseField(columnName = DELETED, canBeNull = false, defaultValue = "n")
    protected String deleted;

    public InvoicePaymentEntity() {
    }

    /**
     * The copy shares the same payment and invoice objects with the source and carries the same
     * id; a null argument throws NullPointerException.
     */
    public InvoicePaymentEntity(InvoicePaymentEntity invoicePaymentEntity) {
        this.id = invoicePaymentEntity.id;
        this.payment = invoicePaymentEntity.payment;
        this.invoice = invoicePaymentEntity.invoice;
        this.amount = invoicePaymentEntity.amount;
        this.deleted = invoicePaymentEntity.deleted;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public PaymentEntity getPayment() {
        return payment;
    }

    public void setPayment(PaymentEntity payment) {
        this.payment = payment;
    }

    public InvoiceEntity getInvoice() {
        return invoice;
    }

    public void setInvoice(InvoiceEntity invoice) {
        this.invoice = invoice;
    }

    public BigDecimal getAmount() {
        return amount;
    }

    public void setAmount(BigDecimal amount) {
        this.amount = amount;
    }

    public String getDeleted() {
        return deleted;
    }

    public void setDeleted(String deleted) {
        this.deleted = deleted;
    }

    /**
     * Folds in the fields starting at 7 with multiplier 89, using 0 for nulls; the hash changes
     * once ORMLite assigns the id.
     */
    @Override
    public int hashCode() {
        int hash = 7;
        hash = 89 * hash + this.id;
        hash = 89 * hash + (this.payment != null ? this.payment.hashCode() : 0);
        hash = 89 * hash + (this.invoice != null ? this.invoice.hashCode() : 0);
        hash = 89 * hash + (this.amount != null ? this.amount.hashCode() : 0);
        hash = 89 * hash + (this.deleted != null ? this.deleted.hashCode() : 0);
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
        final InvoicePaymentEntity other = (InvoicePaymentEntity) obj;
        if (this.id != other.id) {
            return false;
        }
        if (this.payment != other.payment && (this.payment == null || !this.payment.equals(other.payment))) {
            return false;
        }
        if (this.invoice != other.invoice && (this.invoice == null || !this.invoice.equals(other.invoice))) {
            return false;
        }
        // BigDecimal.equals compares scale as well as value, so amounts 10.0 and 10.00 do not
        // match here.
        if (this.amount != other.amount && (this.amount == null || !this.amount.equals(other.amount))) {
            return false;
        }
        if ((this.deleted == null) ? (other.deleted != null) : !this.deleted.equals(other.deleted)) {
            return false;
        }
        return true;
    }
}
