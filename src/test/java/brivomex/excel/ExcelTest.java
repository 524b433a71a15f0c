/*
 * Calls Export and Import directly, with no window, on a new company named Shop that is opened
 * before each test. The client test writes two clients to an .xls file and reads it back with the
 * jxl library. It then changes one row, appends a new row and imports the file. The checks are
 * that the existing client is updated, the new one is added, and one state row is added, only for
 * the new shipping place. The invoice test checks that sheet rows follow the order of the given id
 * list and shows each invoice's paid status. It then writes estimates to the same file.
 */
package brivomex.excel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.jdbc.JdbcConnectionSource;

import java.io.File;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;

import jxl.Sheet;
import jxl.Workbook;
import jxl.write.Label;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;

import org.junit.Before;
import org.junit.Test;

import brivomex.Common;
import brivomex.Fixture;
import brivomex.beans.Client;
import brivomex.beans.Product;
import brivomex.beans.State;
import brivomex.beans.Tax;
import brivomex.entities.ClientEntity;
import brivomex.entities.EstimateEntity;
import brivomex.entities.InvoiceEntity;
import brivomex.entities.InvoicePaymentEntity;
import brivomex.entities.PaymentEntity;
import brivomex.entities.ProductEntity;
import brivomex.entities.StateEntity;

/**
 * The Excel calls that no window starts: clients exported and imported back, invoices and
 * estimates exported.
 */
public class ExcelTest {

    /**
     * Parses the fixed dates used below. The sheet shows them day first, so 2024-03-07 is expected
     * as 03-07-2024.
     */
    private static final SimpleDateFormat DAY = new SimpleDateFormat("yyyy-MM-dd");

    /**
     * Each test gets a new folder and company, so row counts start from the company's seed rows.
     */
    @Before
    public void openCompany() throws Exception {
        Fixture.freshFolder();
        Fixture.openNewCompany("Shop");
    }

    @Test
    public void exportsClientsAndImportsThemBack() throws Exception {
        State california = state("California", "LA County", "Los Angeles", "USA");
        Client acme = client("Acme", california);
        Client bolt = client("Bolt", california);
        File file = new File("clients.xls").getAbsoluteFile();
        // The ids are given Bolt first, so row 0 is the header, row 1 is Bolt and row 2 is Acme: 3
        // rows in all.
        Export.exportClients(file, columns(18), new ArrayList<Integer>(Arrays.asList(bolt.getId(), acme.getId())));

        Workbook read = Workbook.getWorkbook(file);
        Sheet sheet = read.getSheet(0);
        assertEquals(18, sheet.getColumns());
        assertEquals(3, sheet.getRows());
        assertEquals("Bolt", sheet.getCell(0, 1).getContents());
        // Columns 4 to 9 are billing address, zip, city, state, county and country, columns 10 to
        // 15 repeat them for shipping, and the last two columns are empty.
        assertEquals(Arrays.asList("Acme", "", "acme@mail.test", "", "1 Main St", "90001", "Los Angeles", "California",
                "LA County", "USA", "1 Main St", "90001", "Los Angeles", "California", "LA County", "USA", "", ""),
                Fixture.row(sheet, 2));

        // The writable copy is built from the open workbook and written over the same file. The
        // read workbook is closed only after write and close.
        WritableWorkbook changed = Workbook.createWorkbook(file, read);
        WritableSheet writable = changed.getSheet(0);
        writable.addCell(new Label(2, 2, "office@acme.test"));
        // Row 3 copies Acme's row. It is then renamed Core, and its shipping city, state and
        // county in columns 12 to 14 become Austin, Texas and Travis, while the billing columns
        // still name California.
        for (int c = 0; c < 18; c++) {
            writable.addCell(new Label(c, 3, sheet.getCell(c, 2).getContents()));
        }
        writable.addCell(new Label(0, 3, "Core"));
        writable.addCell(new Label(12, 3, "Austin"));
        writable.addCell(new Label(13, 3, "Texas"));
        writable.addCell(new Label(14, 3, "Travis"));
        changed.write();
        changed.close();
        read.close();
        // States are counted before the import, so the +1 below shows that California is reused
        // and one new row is made for Austin, Texas, Travis.
        long states = dao(StateEntity.class).countOf();
        Import.importClients(file);

        // Three clients means Acme's row changed Acme in place rather than adding a copy, and Core
        // is the only new client.
        assertEquals(3, dao(ClientEntity.class).countOf());
        assertEquals("office@acme.test", new Client(acme.getId()).getEmail());
        Client core = Client.findByName(conn(), "Core");
        assertEquals(california.getId(), core.getBillingState().getId());
        assertEquals("Texas", core.getShippingState().getState());
        assertEquals("Austin", core.getShippingState().getCity());
        assertEquals(states + 1, dao(StateEntity.class).countOf());
    }

    @Test
    public void exportsInvoicesAndEstimatesInTheGivenOrder() throws Exception {
        // Three cases for the status column: 100 of 100 paid, 80 with no payment, and 50 with 20
        // paid.
        InvoiceEntity paid = invoice("1", "100", "100");
        InvoiceEntity unpaid = invoice("2", "80", null);
        InvoiceEntity partial = invoice("3", "50", "20");
        File file = new File("invoices.xls").getAbsoluteFile();
        // The list order is partial, paid, unpaid, so the sheet rows come in that order and not in
        // insertion order.
        Export.exportInvoices(file, columns(8),
                new ArrayList<Integer>(Arrays.asList(partial.getId(), paid.getId(), unpaid.getId())));
        Sheet sheet = Workbook.getWorkbook(file).getSheet(0);
        assertEquals(4, sheet.getRows());
        // Client, number, issue date, due date, then the totals 50, 0 and 50, and the status
        // Partial for 20 paid of 50.
        assertEquals(Arrays.asList("Client 3", "3", "03-07-2024", "04-06-2024", "50", "0", "50", "Partial"), Fixture.row(sheet, 1));
        assertEquals(Arrays.asList("1", "Paid"), Arrays.asList(sheet.getCell(1, 2).getContents(), sheet.getCell(7, 2).getContents()));
        assertEquals(Arrays.asList("2", "Unpaid"), Arrays.asList(sheet.getCell(1, 3).getContents(), sheet.getCell(7, 3).getContents()));

        EstimateEntity first = estimate("E1");
        EstimateEntity second = estimate("E2");
        // The estimates go to the same file, so a header plus two rows gives 3. Estimate E2 comes
        // first because its id is listed first.
        Export.exportEstimates(file, columns(7), new ArrayList<Integer>(Arrays.asList(second.getId(), first.getId())));
        sheet = Workbook.getWorkbook(file).getSheet(0);
        assertEquals(3, sheet.getRows());
        assertEquals(Arrays.asList("Client E2", "E2", "03-07-2024", "04-06-2024", "10", "2", "12"), Fixture.row(sheet, 1));
        assertEquals("E1", sheet.getCell(1, 2).getContents());
    }

    private static JdbcConnectionSource conn() {
        return Common.connection.getConnection();
    }

    /**
     * A new DAO is created on each call from the open company's connection.
     */
    private static <T> Dao<T, Integer> dao(Class<T> type) throws Exception {
        return DaoManager.createDao(conn(), type);
    }

    /**
     * Header names Column 0 up to Column count-1, all of string type. The count sets the sheet's
     * width, as the 18-column check shows.
     */
    private static ArrayList<NameType> columns(int count) {
        ArrayList<NameType> columns = new ArrayList<NameType>();
        for (int i = 0; i < count; i++) {
            columns.add(new NameType("Column " + i, NameType.Type.STRING));
        }
        return columns;
    }

    /**
     * Inserts one state row, whose id the imported Core client must reuse for billing.
     */
    private static State state(String state, String county, String city, String country) throws Exception {
        State location = new State();
        location.setState(state);
        location.setCounty(county);
        location.setCity(city);
        location.setCountry(country);
        location.insert();
        return location;
    }

    private static Client client(String name, StateEntity state) throws Exception {
        Client client = new Client();
        client.setName(name);
        client.setEmail(name.toLowerCase() + "@mail.test");
        client.setBillingAddress("1 Main St");
        client.setBillingZip("90001");
        client.setBillingCity(state.getCity());
        client.setBillingState(state);
        client.setShippingAddress("1 Main St");
        client.setShippingZip("90001");
        client.setShippingCity(state.getCity());
        client.setShippingState(state);
        client.insert();
        return client;
    }

    /**
     * An invoice of 2024-03-07, due 2024-04-06, without tax, with one payment when paid is given.
     */
    private static InvoiceEntity invoice(String number, String total, String paid) throws Exception {
        InvoiceEntity invoice = new InvoiceEntity();
        invoice.setNumber(number);
        invoice.setClientName("Client " + number);
        invoice.setIssueDate(DAY.parse("2024-03-07"));
        invoice.setDueDate(DAY.parse("2024-04-06"));
        invoice.setTotalNoTax(new BigDecimal(total));
        invoice.setTotalTax(BigDecimal.ZERO);
        invoice.setTotalAll(new BigDecimal(total));
        // The invoice is created before any payment link, so it already has the id the link refers
        // to.
        dao(InvoiceEntity.class).create(invoice);
        // With paid null, no payment rows are made, which gives the Unpaid status. Otherwise one
        // payment of that amount, dated 2024-03-10, is linked through one row of the same amount.
        if (paid != null) {
            PaymentEntity payment = new PaymentEntity();
            payment.setAmount(new BigDecimal(paid));
            payment.setPayDate(DAY.parse("2024-03-10"));
            dao(PaymentEntity.class).create(payment);
            InvoicePaymentEntity link = new InvoicePaymentEntity();
            link.setPayment(payment);
            link.setInvoice(invoice);
            link.setAmount(new BigDecimal(paid));
            dao(InvoicePaymentEntity.class).create(link);
        }
        return invoice;
    }

    private static EstimateEntity estimate(String number) throws Exception {
        EstimateEntity estimate = new EstimateEntity();
        estimate.setNumber(number);
        estimate.setClientName("Client " + number);
        estimate.setIssueDate(DAY.parse("2024-03-07"));
        estimate.setValidUntil(DAY.parse("2024-04-06"));
        estimate.setTotalNoTax(new BigDecimal("10"));
        estimate.setTotalTax(new BigDecimal("2"));
        // Fixed totals of 10 without tax, 2 tax and 12 in all, which the estimate row in the sheet
        // checks.
        estimate.setTotalAll(new BigDecimal("12"));
        dao(EstimateEntity.class).create(estimate);
        return estimate;
    }
}
