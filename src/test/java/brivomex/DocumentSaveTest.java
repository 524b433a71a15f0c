package brivomex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.j256.ormlite.jdbc.JdbcConnectionSource;

import java.math.BigDecimal;
import java.util.Date;

import org.junit.Test;

import brivomex.beans.Client;
import brivomex.beans.Estimate;
import brivomex.beans.EstimateProduct;
import brivomex.beans.Flag;
import brivomex.beans.Invoice;
import brivomex.beans.InvoicePayment;
import brivomex.beans.InvoiceProduct;
import brivomex.beans.PageSize;
import brivomex.beans.Payment;
import brivomex.beans.Product;
import brivomex.beans.Stock;

/**
 * Invoice.save() and Estimate.save(): the rows, the stock, the payment, and a new version that
 * retires the former one.
 */
public class DocumentSaveTest {

    @Test
    public void savesInvoicesAndEstimates() throws Exception {
        Fixture.freshFolder();
        Fixture.openNewCompany("Shop");
        JdbcConnectionSource conn = Common.connection.getConnection();
        Common.config.setFlag(Config.KEEP_STOCKS, "true");
        Product pen = new Product();
        pen.setName("Pen");
        pen.setPrice(new BigDecimal("2"));
        pen.setTax(Common.tax);
        pen.insert();
        Stock stock = new Stock();
        stock.setProduct(pen);
        stock.setQuantity(new BigDecimal("10"));
        stock.insert();
        Client client = new Client();
        client.setName("Bob");
        client.insert();
        Product ink = new Product();
        ink.setName("Ink");
        ink.setPrice(new BigDecimal("5"));
        ink.setTax(Common.tax);

        Invoice invoice = invoice(client, "7");
        invoice.addLazyProduct(invoiceLine(pen, "3"));
        invoice.addLazyProduct(invoiceLine(ink, "1"));
        Payment payment = new Payment();
        payment.setAmount(new BigDecimal("4"));
        payment.setPayDate(new Date());
        payment.setType("Cash");
        InvoicePayment link = new InvoicePayment();
        link.setAmount(new BigDecimal("4"));
        link.setInvoice(invoice);
        link.setPayment(payment);
        invoice.setPayment(payment);
        invoice.setInvoicePayment(link);
        invoice.save();

        Invoice stored = Invoice.findByNumber(conn, "7");
        assertEquals(2, stored.getInvoiceProducts().size());
        assertEquals("Bob", stored.getClient().getName());
        assertEquals(0, new BigDecimal("4").compareTo(InvoicePayment.sumPaid(conn, stored.getId())));
        assertEquals(0, new BigDecimal("7").compareTo(Stock.findByProductId(conn, pen.getId()).getQuantity()));
        assertNotNull(Product.findByName(conn, "Ink"));

        Invoice edited = invoice(client, "7");
        edited.setFormerId(stored.getId());
        edited.addLazyProduct(invoiceLine(pen, "1"));
        edited.save();
        assertEquals("y", Invoice.findById(conn, stored.getId()).getDeleted());
        assertEquals(edited.getId(), Invoice.findByNumber(conn, "7").getId());

        Estimate estimate = new Estimate();
        estimate.setNumber("3");
        estimate.setIssueDate(new Date());
        estimate.setCompanyDetails(Common.companyDetails);
        estimate.setClient(client);
        estimate.setFlag(Flag.findLast(conn));
        estimate.setPageSize(new PageSize(1));
        estimate.setLayout(1);
        estimate.addProduct(estimateLine(pen));
        estimate.addProduct(estimateLine(ink));
        estimate.save();
        assertEquals(2, Estimate.getByNumber(conn, "3").getEstimateProducts().size());

        Estimate next = new Estimate(Estimate.getByNumber(conn, "3"));
        next.setId(0);
        next.setFormerId(estimate.getId());
        next.addProduct(estimateLine(pen));
        next.save();
        assertEquals("y", Estimate.getById(conn, estimate.getId()).getDeleted());
        assertNull(Estimate.getByNumber(conn, "4"));
    }

    private static Invoice invoice(Client client, String number) throws Exception {
        Invoice invoice = new Invoice();
        invoice.setNumber(number);
        invoice.setIssueDate(new Date());
        invoice.setCompanyDetails(Common.companyDetails);
        invoice.setClient(client);
        invoice.setClientName(client.getName());
        invoice.setFlag(Flag.findLast(Common.connection.getConnection()));
        invoice.setPageSize(new PageSize(1));
        invoice.setLayout(1);
        invoice.setIsPaid(true);
        return invoice;
    }

    private static InvoiceProduct invoiceLine(Product product, String quantity) {
        InvoiceProduct line = new InvoiceProduct();
        line.setProduct(product);
        line.setName(product.getName());
        line.setPrice(product.getPrice());
        line.setQuantity(new BigDecimal(quantity));
        line.setTax(Common.tax);
        line.setDiscountPercentage(0);
        return line;
    }

    private static EstimateProduct estimateLine(Product product) {
        EstimateProduct line = new EstimateProduct();
        line.setProduct(product);
        line.setName(product.getName());
        line.setPrice(product.getPrice());
        line.setQuantity(BigDecimal.ONE);
        line.setTax(Common.tax);
        line.setDiscountPercentage(0);
        return line;
    }
}
