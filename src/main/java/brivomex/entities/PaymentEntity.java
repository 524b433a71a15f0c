package brivomex.entities;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.math.BigDecimal;
import java.util.Date;

/**
 * Maps the payments table: one payment received, with its type and note; invoice_payments rows
 * link it to the invoices it pays.
 */
@DatabaseTable(tableName = "payments")
public class PaymentEntity {

    public static final String AMOUNT = "amount";
    public static final String TYPE = "type";
    public static final String NOTE = "note";
    public static final String PAY_DATE = "pay_date";
    @DatabaseField(generatedId = true, columnDefinition = "INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL UNIQUE")
    protected int id;
    /**
     * A NUMERIC column, so sum(amount) in the payment queries adds numbers.
     */
    @DatabaseField(columnName = AMOUNT, canBeNull = false, dataType = DataType.BIG_DECIMAL_NUMERIC)
    protected BigDecimal amount;
    /**
     * Type and note are free text and nullable; nothing here limits the values of type.
     */
    @DatabaseField(columnName = TYPE, canBeNull = true)
    protected String type;
    @DatabaseField(columnName = NOTE, canBeNull = true)
    protected String note;
    /**
     * Stored as yyyy-MM-dd text, which the payment tooltip parses back with the database date
     * format.
     */
    @DatabaseField(columnName = PAY_DATE, canBeNull = true, dataType = DataType.DATE_STRING, format = "yyyy-MM-dd")
    protected Date payDate;

    public PaymentEntity() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public BigDecimal getAmount() {
        return amount;
    }

    /**
     * The column is NOT NULL, so creating a payment with a null amount fails.
     */
    public void setAmount(BigDecimal amount) {
        this.amount = amount;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public Date getPayDate() {
        return payDate;
    }

    /**
     * Only the day is stored. A date set at 15:30 reads back as 00:00 of the same day.
     */
    public void setPayDate(Date payDate) {
        this.payDate = payDate;
    }
}
