/*
 * Links payments to invoices and derives payment figures for an invoice. Each instance holds one
 * link with its payment, invoice, amount and deleted flag, saved and loaded through mainDao as
 * Client does. The static helpers work from an invoice id: sumPaid and countPayments run raw SQL
 * joining payments to invoice_payments, and findPayment returns the first non-deleted linked
 * payment. buildPaymentTooltip combines sumPaid with the invoice total into an HTML summary, and
 * reassignInvoice moves the links to another invoice.
 */
package brivomex.beans;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.jdbc.JdbcConnectionSource;
import com.j256.ormlite.stmt.UpdateBuilder;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.sql.SQLException;
import java.util.Date;
import java.util.List;

import brivomex.Common;
import brivomex.entities.InvoicePaymentEntity;

public class InvoicePayment extends InvoicePaymentEntity
{

    private Dao<InvoicePaymentEntity, Integer> mainDao;
    private JdbcConnectionSource connectionSource = Common.connection.getConnection();

    public InvoicePayment(InvoicePaymentEntity invoicePaymentEntity)
    {
        // Calling this(0) creates the DAO without a refresh, and then the fields are taken from
        // the entity.
        this(0);
        id = invoicePaymentEntity.getId();
        amount = invoicePaymentEntity.getAmount();
        payment = invoicePaymentEntity.getPayment();
        invoice = invoicePaymentEntity.getInvoice();
        deleted = invoicePaymentEntity.getDeleted();
    }

    public InvoicePayment()
    {
        this(0);
    }

    public InvoicePayment(Integer id)
    {
        if (connectionSource != null)
        {
            try
            {
                mainDao = DaoManager.createDao(connectionSource, InvoicePaymentEntity.class);
                // Null or zero skips the load; other ids are refreshed from their row, and
                // failures are rethrown unchecked.
                if (id != null && id != 0)
                {
                    this.setId(id);
                    mainDao.refresh(this);
                }
            }
            catch (Exception e)
            {
                throw new RuntimeException(e);
            }
        }
    }

    public void initDao()
    {
        try
        {
            // Replaces mainDao using the connection from Common.connection, for objects built
            // while connectionSource was null.
            mainDao = DaoManager.createDao(Common.connection.getConnection(), InvoicePaymentEntity.class);
        }
        catch (Exception e)
        {
            throw new RuntimeException(e);
        }
    }

    public void insert()
            throws Exception
    {
        // insert, findById, update and delete all require mainDao to be set.
        mainDao.create(this);
    }

    public InvoicePaymentEntity findById(Integer id)
            throws Exception
    {
        return mainDao.queryForId(id);
    }

    public void update()
            throws Exception
    {
        mainDao.update(this);
    }

    public void delete()
            throws Exception
    {
        mainDao.delete(this);
    }

    public static BigDecimal sumPaid(JdbcConnectionSource connection, Integer id)
    {
        BigDecimal ret = BigDecimal.ZERO;

        try
        {
            Dao<InvoicePaymentEntity, Integer> ipDao = DaoManager.createDao(connection, InvoicePaymentEntity.class);
            // ifnull turns an invoice with no payments into 0.00, so the single aggregate row has
            // a value to parse.
            GenericRawResults<String[]> rawResults
                    = ipDao.queryRaw("SELECT ifnull(sum(P.amount),0.00) as paid "
                            + " FROM payments AS P "
                            + "JOIN invoice_payments AS IP ON P.id=IP.payment_id "
                            + "where IP.invoice_id=" + id);

            List<String[]> results = rawResults.getResults();
            String result = results.get(0)[0];
            // Rounds to two places half up, so a raw sum of 15.005 becomes 15.01; any failure
            // above is printed and 0.00 is returned instead.
            return new BigDecimal(result).setScale(2, RoundingMode.HALF_UP);
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
        return ret.setScale(2, RoundingMode.HALF_UP);
    }

    public static Integer countPayments(JdbcConnectionSource connection, Integer id)
    {
        Integer ret = 0;

        try
        {
            Dao<InvoicePaymentEntity, Integer> ipDao = DaoManager.createDao(connection, InvoicePaymentEntity.class);
            GenericRawResults<String[]> rawResults
                    = ipDao.queryRaw("SELECT count(*) "
                            + " FROM payments AS P "
                            + "JOIN invoice_payments AS IP ON P.id=IP.payment_id "
                            + "where IP.invoice_id=" + id);

            List<String[]> results = rawResults.getResults();
            String result = results.get(0)[0];
            // count(*) yields one row whose text is parsed to an Integer; any failure, including a
            // non-numeric value, is printed and 0 is returned.
            return new Integer(result);
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
        return ret;
    }
    
    public static Payment findPayment(JdbcConnectionSource connection, Integer id)
    {
        try
        {
            Dao<InvoicePaymentEntity, Integer> ipDao = DaoManager.createDao(connection, InvoicePaymentEntity.class);
            List<InvoicePaymentEntity> query = ipDao.queryBuilder().
                    where().
                    eq("invoice_id", id).
                    and().
                    eq("deleted", "n").query();
            // Takes the first link for the invoice whose deleted column is 'n' and wraps its
            // payment in a Payment. With no such link get(0) throws, which is caught, so the
            // result is null.
            return new Payment(query.get(0).getPayment());
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
        return null;
    }

    public static String buildPaymentTooltip(JdbcConnectionSource connection, Invoice invoice)
    {
        try
        {
            // The invoice's company details are replaced by a new CompanyDetails built from the
            // same id before the currency symbol is read from them.
            CompanyDetails cd = new CompanyDetails(invoice.getCompanyDetails().getId());
            invoice.setCompanyDetails(cd);
            BigDecimal paid = InvoicePayment.sumPaid(connection, invoice.getId());
            BigDecimal total = invoice.getTotalAll();
            // Outstanding is total minus paid, so a total of 100.00 with 40.00 paid shows 60.00.
            BigDecimal outstanding = total.subtract(paid);
            String symbol = invoice.getCompanyDetails().getCurrency().getSymbol();

            String tooltip = "<html><body bgcolor=\"#FFFFFF\">"
                    + "<table>\n"
                    + "<tr>\n"
                    + "  <td>Paid:</td>\n"
                    + "  <td align=right>" + symbol + "</td>\n"
                    + "  <td align=right>" + paid.setScale(2, RoundingMode.HALF_UP) + "</td>\n"
                    + "</tr>\n"
                    + "<tr>\n"
                    + "  <td>Outstanding:</td>\n"
                    + "  <td align=right>" + symbol + "</td>\n"
                    + "  <td align=right>" + outstanding.setScale(2, RoundingMode.HALF_UP) + "</td>\n"
                    + "</tr>\n"
                    + "</table>"
                    + "<br>";
            //Build Payment info.
            try
            {
                // The payment list sits in its own try, so a failure there still leaves the
                // summary table in the tooltip.
                Dao<InvoicePaymentEntity, Integer> ipDao = DaoManager.createDao(connection, InvoicePaymentEntity.class);
                GenericRawResults<String[]> rawResults
                        = ipDao.queryRaw("SELECT P.id, P.amount, P.type, P.note, P.pay_date "
                                + " FROM payments AS P "
                                + "JOIN invoice_payments AS IP ON P.id=IP.payment_id "
                                + "where IP.invoice_id=" + invoice.getId()
                                + " ORDER by P.pay_date DESC");

                List<String[]> results = rawResults.getResults();
                // Rows come newest first by pay_date; the list table is added only when at least
                // one payment exists.
                if (results.size() > 0)
                {

                    tooltip += "<table>\n";
                    for (String[] row : results)
                    {
                        //row[0] id;  row[1] amount; row[2] type; row[3] note, row[4] pay_date
                        Date payDate = Common.dbDateFormat.parse(row[4]);
                        // pay_date is parsed with the database date format and shown in the short
                        // format; a parse failure ends the loop in the inner catch.
                        String payDateText = Common.shortDateFormat.format(payDate);
                        // A null amount is shown as 0.00 and a null or empty note as None.
                        tooltip += "<tr>\n"
                                + "  <td align=left>"
                                + " Payment Type: " + row[2]
                                + "; Amount: " + symbol + new BigDecimal(row[1] == null ? "0" : row[1]).setScale(2, RoundingMode.HALF_UP)
                                + "; Payment Date: " + payDateText
                                + "<br> Notes: " + (row[3] == null || row[3].isEmpty() ? "None" : row[3])
                                + "</td>\n"
                                + "</tr>\n";
                    }
                    tooltip += "</table><br>";
                }
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
            }
            // the trailing <br> becomes the closing tags
            StringBuilder builder = new StringBuilder(tooltip);
            // The summary table already ends with <br>, so lastIndexOf finds one; the last <br> is
            // swapped for the closing tags, turning a trailing '</table><br>' into
            // '</table></body></html>'.
            builder.replace(tooltip.lastIndexOf("<br>"), tooltip.lastIndexOf("<br>") + "<br>".length(), "</body></html>");
            return builder.toString();
        }
        catch (Exception e)
        {
        }
        // Any failure outside the payment list yields an empty tooltip.
        return "";
    }

    /**
     * Moves every payment link from invoice `from` to invoice `to`. Errors are thrown to the
     * caller, and no links change when `from` has none.
     */
    public static void reassignInvoice(JdbcConnectionSource connection, Integer from, Integer to)
            throws SQLException
    {
        try
        {
            Dao<InvoicePaymentEntity, Integer> ipDao = DaoManager.createDao(connection, InvoicePaymentEntity.class);
            UpdateBuilder<InvoicePaymentEntity, Integer> updateBuilder = ipDao.updateBuilder();
            // Issues an UPDATE setting invoice_id to `to` where it equals `from`, so moving from 7
            // to 9 relinks every payment of invoice 7, deleted links included.
            updateBuilder.updateColumnValue("invoice_id", to);
            updateBuilder.where().eq("invoice_id", from);
            updateBuilder.update();
        }
        catch (Exception e)
        {
            // Every failure, checked or not, reaches the caller as an SQLException wrapping the
            // cause.
            throw new SQLException(e);
        }
    }

    @Override
    public int hashCode()
    {
        // Starts at 7 with a factor of 89, null fields adding 0; for id 4 the first step gives 89
        // * 7 + 4 = 627.
        int hash = 7;
        hash = 89 * hash + this.id;
        hash = 89 * hash + (this.payment != null ? this.payment.hashCode() : 0);
        hash = 89 * hash + (this.invoice != null ? this.invoice.hashCode() : 0);
        hash = 89 * hash + (this.amount != null ? this.amount.hashCode() : 0);
        hash = 89 * hash + (this.deleted != null ? this.deleted.hashCode() : 0);
        return hash;
    }

    @Override
    public boolean equals(Object obj)
    {
        if (obj == null)
        {
            return false;
        }
        if (getClass() != obj.getClass())
        {
            return false;
        }
        final InvoicePayment other = (InvoicePayment) obj;
        if (this.id != other.id)
        {
            return false;
        }
        // Payment, invoice and amount match when they are the same reference or when equals says
        // so; a null value only matches another null.
        if (this.payment != other.payment && (this.payment == null || !this.payment.equals(other.payment)))
        {
            return false;
        }
        if (this.invoice != other.invoice && (this.invoice == null || !this.invoice.equals(other.invoice)))
        {
            return false;
        }
        if (this.amount != other.amount && (this.amount == null || !this.amount.equals(other.amount)))
        {
            return false;
        }
        if ((this.deleted == null) ? (other.deleted != null) : !this.deleted.equals(other.deleted))
        {
            return false;
        }
        return true;
    }

}
