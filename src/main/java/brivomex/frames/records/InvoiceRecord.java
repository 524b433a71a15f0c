/*
 * Builds a table row for an invoice and keeps the invoice, the paid and outstanding amounts and a
 * payment tooltip alongside it. The tooltip is computed once, in the constructor, over the shared
 * database connection.
 */
package brivomex.frames.records;

import java.math.BigDecimal;
import java.util.Date;

import brivomex.Common;
import brivomex.beans.Invoice;
import brivomex.beans.InvoicePayment;

public class InvoiceRecord extends Record {

    private BigDecimal needsToBePaid; // Amount to be paid
    private BigDecimal isPaid; // Amount paid
    private Invoice invoice;
    private String tooltip;

    public InvoiceRecord(Integer id, String qName, String qNumber, Date qCreated, Date qExpires, BigDecimal qAmount, BigDecimal qTax, BigDecimal qTotal, String qPaid, String qNotes, BigDecimal needsToBePaid, BigDecimal isPaid, boolean isSent, Invoice invoice) {
        // These defaults are overwritten below once the values array and id are set.
        this.needsToBePaid = BigDecimal.ZERO;
        this.isPaid = BigDecimal.ZERO;
        this.invoice = null;
        this.tooltip = "";
        // As in the other record rows, the sent flag becomes "1" or "0" and an empty cell closes
        // the row.
        this.values = new Object[]{
            qName,
            qNumber,
            qCreated,
            qExpires,
            qAmount,
            qTax,
            qTotal,
            qPaid,
            qNotes,
            isSent?"1":"0",
            ""
        };
        this.id = id;
        this.isPaid = isPaid;
        this.needsToBePaid = needsToBePaid;
        this.invoice = invoice;
        // Requires the shared connection to be usable when the record is created. The tooltip is
        // built from a new Invoice made from the given one and is not rebuilt when setInvoice
        // changes it later.
        tooltip = InvoicePayment.buildPaymentTooltip(Common.connection.getConnection(), new Invoice(invoice));
    }

    public BigDecimal getNeedsToBePaid() {
        return needsToBePaid;
    }

    public void setNeedsToBePaid(BigDecimal needsToBePaid) {
        this.needsToBePaid = needsToBePaid;
    }

    public BigDecimal getIsPaid() {
        return isPaid;
    }

    public void setIsPaid(BigDecimal isPaid) {
        this.isPaid = isPaid;
    }

    public Invoice getInvoice() {
        return invoice;
    }

    public void setInvoice(Invoice invoice) {
        this.invoice = invoice;
    }

    public String getTooltip() {
        return tooltip;
    }

    public void setTooltip(String tooltip) {
        this.tooltip = tooltip;
    }
}
