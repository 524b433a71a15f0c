/*
 * Drives the estimate windows through the main frame's menus on a company built by company(), and
 * closes leftover dialogs after each test. One test fills a new estimate line by line and
 * finalizes it through the Preview window. It then checks the stored client, shipping address,
 * notes, validity date, totals, lines and PDF. The others start from an estimate written by
 * stored() and answer the number question of the Convert, Edit and Copy menu items. company()
 * fills conn, vat, pen and ink, which stored(), product() and line() read, so company() must run
 * first in every test.
 */
package brivomex.frames;

import static brivomex.Fixture.answer;
import static brivomex.Fixture.leave;
import static brivomex.Fixture.named;
import static brivomex.Fixture.pick;
import static brivomex.Fixture.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.jdbc.JdbcConnectionSource;

import java.io.File;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JTextField;
import javax.swing.text.JTextComponent;

import org.junit.After;
import org.junit.Test;

import brivomex.Common;
import brivomex.Fixture;
import brivomex.beans.Client;
import brivomex.beans.Estimate;
import brivomex.beans.EstimateProduct;
import brivomex.beans.Flag;
import brivomex.beans.Invoice;
import brivomex.beans.PageSize;
import brivomex.beans.Product;
import brivomex.beans.Tax;
import brivomex.entities.EstimateConversionEntity;
import brivomex.entities.EstimateProductEntity;
import brivomex.entities.InvoiceProductEntity;
import brivomex.swingutils.autosuggesters.SBACPanelTextField;

/**
 * Estimates from the Documents menu: a new one issued through the dialog and the preview, one
 * turned into an invoice, and one edited and copied.
 */
public class IssueEstimateTest {

    private static final SimpleDateFormat DAY = new SimpleDateFormat("yyyy-MM-dd");
    /**
     * Set by company() for each test: the open company's connection, the VAT tax and the two
     * products.
     */
    private JdbcConnectionSource conn;
    private Tax vat;
    private Product pen;
    private Product ink;

    /**
     * Runs even after a failed assertion, so a dialog left open by one test does not remain for
     * the next.
     */
    @After
    public void closeDialogs() throws Exception {
        Fixture.closeDialogs();
    }

    @Test
    public void issuesAnEstimate() throws Exception {
        company();
        Fixture.click(Fixture.menuItem("New Estimate"));
        JDialogIssueEstimate dialog = Fixture.window(JDialogIssueEstimate.class, "New Estimate");
        // The first estimate of a new company is numbered 1.
        assertEquals("1", named(dialog, JTextField.class, "tfNumber").getText());
        pick(named(dialog, SBACPanelTextField.class, "tfClient"), "Bob", 0);
        addLine(dialog, "Pen", "3");
        addLine(dialog, "Ink", "1");
        // a discount typed, then unticked, takes nothing off the lines' tax
        Fixture.click(Fixture.button(dialog, "Discount"));
        // The discount field is the text field in the same panel as the Discount check box. The
        // second click below unticks the box again, so the 10 typed here must not count.
        type(Fixture.find(Fixture.button(dialog, "Discount").getParent(), JTextField.class, f -> true), "10");
        Fixture.click(Fixture.button(dialog, "Discount"));
        type(named(dialog, JTextComponent.class, "taNotes1"), "Valid for two weeks");
        finalizeIt(dialog, "Preview Estimate");

        Estimate estimate = Estimate.getByNumber(conn, "1");
        assertEquals("Bob", estimate.getClient().getName());
        // no shipping address of its own: the billing one is used
        assertEquals("2 High St", estimate.getClientShippingAddress());
        assertEquals("Valid for two weeks", estimate.getEstimateNotes());
        Calendar validUntil = Calendar.getInstance();
        validUntil.add(Calendar.DAY_OF_MONTH, 14);
        // Validity is expected 14 days from today, compared as yyyy-MM-dd so the time of day does
        // not matter.
        assertEquals(DAY.format(validUntil.getTime()), DAY.format(estimate.getValidUntil()));
        // 3 x 2 + 5, plus 10 % tax
        money("12.10", estimate.getTotalAll());
        assertEquals("[Pen 3, Ink 1]", estimateLines(estimate).toString());
        // Pen's line is 3 x 2.00 = 6.00, and its 10 % tax is 0.60. That is the full tax because
        // the discount was unticked.
        money("0.60", estimate.getEstimateProducts().iterator().next().getTotalTax());
        // The PDF is written under documents/Shop/quotes and named after the estimate number.
        assertTrue(new File("documents/Shop/quotes/estimate_1.pdf").isFile());
        // printed without company details
        estimate.setCompanyDetails(null);
        // Without company details, the currency_symbol parameter is expected to be an empty text.
        assertEquals("", estimate.getJasperParams().get("currency_symbol"));
    }

    @Test
    public void convertsAnEstimateToAnInvoice() throws Exception {
        company();
        Estimate estimate = stored("5", new Date());
        // No estimate 6 exists, so an Error dialog must appear and be dismissed before the real
        // number is tried.
        ask("Convert Estimate to Invoice", "6");
        answer("Error", "no estimate with this number", "OK");

        ask("Convert Estimate to Invoice", "5");
        // Converting opens an invoice dialog filled from the estimate. The first invoice of the
        // company gets number 1, with the same lines and total.
        finalizeIt(Fixture.window(JDialogIssueInvoice.class, null), "Preview Invoice");
        Invoice invoice = Invoice.findByNumber(conn, "1");
        assertEquals("Bob", invoice.getClient().getName());
        money("12.10", invoice.getTotalAll());
        List<String> lines = new ArrayList<String>();
        for (InvoiceProductEntity line : invoice.getInvoiceProducts()) {
            lines.add(line.getName() + " " + line.getQuantity().stripTrailingZeros().toPlainString());
        }
        assertEquals("[Pen 3, Ink 1]", lines.toString());
        // One row in estimate_conversions must join the estimate's id with the new invoice's id.
        List<String[]> links = DaoManager.createDao(conn, EstimateConversionEntity.class)
                .queryRaw("SELECT estimate_id, invoice_id FROM estimate_conversions").getResults();
        assertEquals(1, links.size());
        assertEquals(estimate.getId() + " " + invoice.getId(), links.get(0)[0] + " " + links.get(0)[1]);
        // the estimate itself stays
        assertEquals("n", Estimate.getById(conn, estimate.getId()).getDeleted());
    }

    @Test
    public void editsAndCopiesAnEstimate() throws Exception {
        company();
        Estimate old = stored("5", DAY.parse("2020-03-02"));

        // Editing saves a new row that keeps number 5 and the issue date 2020-03-02. The old row
        // stays, flagged deleted y.
        ask("Edit Estimate", "5");
        JDialogIssueEstimate dialog = Fixture.window(JDialogIssueEstimate.class, null);
        assertEquals("Edit Estimate", dialog.getTitle());
        type(named(dialog, JTextComponent.class, "taNotes1"), "Corrected");
        finalizeIt(dialog, "Preview Estimate");
        Estimate edited = Estimate.getByNumber(conn, "5");
        assertNotEquals(old.getId(), edited.getId());
        assertEquals("y", Estimate.getById(conn, old.getId()).getDeleted());
        assertEquals("Corrected", edited.getEstimateNotes());
        assertEquals("2020-03-02", DAY.format(edited.getIssueDate()));
        assertEquals("[Pen 3, Ink 1]", estimateLines(edited).toString());

        // A copy takes the next number, 6, today's date and the same client and lines, and number
        // 5 still leads to the edited row.
        ask("Copy Estimate", "5");
        dialog = Fixture.window(JDialogIssueEstimate.class, null);
        assertEquals("6", named(dialog, JTextField.class, "tfNumber").getText());
        finalizeIt(dialog, "Preview Estimate");
        Estimate copy = Estimate.getByNumber(conn, "6");
        assertEquals(DAY.format(new Date()), DAY.format(copy.getIssueDate()));
        assertEquals("Bob", copy.getClient().getName());
        assertEquals("[Pen 3, Ink 1]", estimateLines(copy).toString());
        assertEquals(edited.getId(), Estimate.getByNumber(conn, "5").getId());

        // numbers with a letter prefix and a hyphen: the next one counts on from the digits
        stored("EST-041", new Date());
        Fixture.click(Fixture.menuItem("New Estimate"));
        dialog = Fixture.window(JDialogIssueEstimate.class, "New Estimate");
        // From EST-041 the digits 041 give 41 and then 42. The prefix stays and the leading zero
        // does not, so the result is EST-42.
        assertEquals("EST-42", named(dialog, JTextField.class, "tfNumber").getText());
    }

    /**
     * Rounds half up to two places, so 12.1 and 12.100 both compare as 12.10.
     */
    private static void money(String expected, BigDecimal actual) {
        assertEquals(expected, actual.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString());
    }

    /**
     * Each line as name and quantity, with trailing zeros stripped, so a quantity of 3.00 reads
     * Pen 3.
     */
    private static List<String> estimateLines(Estimate estimate) {
        List<String> lines = new ArrayList<String>();
        for (EstimateProductEntity line : estimate.getEstimateProducts()) {
            lines.add(line.getName() + " " + line.getQuantity().stripTrailingZeros().toPlainString());
        }
        return lines;
    }

    /**
     * A new company with the tax VAT 10 %, the products Pen (2.00) and Ink (5.00), and the client
     * Bob, stored as the client dialog stores one (empty texts, no shipping address).
     */
    private void company() throws Exception {
        Fixture.freshFolder();
        Fixture.openNewCompany("Shop");
        conn = Common.connection.getConnection();
        vat = new Tax();
        vat.setTaxName("VAT");
        vat.setTaxPercentage(new BigDecimal("10"));
        vat.setType("normal");
        vat.setDeleted("n");
        // VAT must be stored before the products, which refer to it through setTax.
        vat.insert();
        pen = product("Pen", "2");
        ink = product("Ink", "5");
        Client bob = new Client();
        bob.setName("Bob");
        bob.setContact("");
        bob.setEmail("");
        bob.setTelephone("");
        bob.setBillingAddress("2 High St");
        bob.setBillingZip("10001");
        bob.setBillingCity("Gotham");
        bob.setShippingAddress("");
        bob.setShippingZip("");
        bob.setShippingCity("");
        bob.insert();
    }

    private Product product(String name, String price) throws Exception {
        Product product = new Product();
        product.setName(name);
        product.setPrice(new BigDecimal(price));
        product.setTax(vat);
        product.insert();
        return product;
    }

    /**
     * An estimate for Bob of three pens and one ink, valid 14 days after issue.
     */
    private Estimate stored(String number, Date issued) throws Exception {
        Estimate estimate = new Estimate();
        estimate.setNumber(number);
        estimate.setIssueDate(issued);
        // Fourteen days is 1,209,600,000 ms. The L makes the sum in long, so adding issued's
        // milliseconds cannot overflow.
        estimate.setValidUntil(new Date(issued.getTime() + 14L * 24 * 3600 * 1000));
        estimate.setCompanyDetails(Common.companyDetails);
        estimate.setClient(Client.findActiveByName(conn, "Bob"));
        estimate.setClientName("Bob");
        estimate.setFlag(Flag.findLast(conn));
        estimate.setPageSize(new PageSize(1));
        estimate.setLayout(1);
        estimate.setEstimateNotes("First");
        // as the dialog stores it: an empty P.O. number, not none
        estimate.setPoNumber("");
        estimate.addProduct(line(pen, "3"));
        estimate.addProduct(line(ink, "1"));
        // The totals match the two lines from line(): 6 + 5 = 11, tax 0.6 + 0.5 = 1.1, and 12.1 in
        // all.
        estimate.setTotalNoTax(new BigDecimal("11"));
        estimate.setTotalTax(new BigDecimal("1.1"));
        estimate.setTotalAll(new BigDecimal("12.1"));
        estimate.save();
        return estimate;
    }

    /**
     * A line priced from the product with 10 % tax. Pen x 3 gives 6, tax 0.6 and total 6.6.
     * Dividing by ten always ends, so divide needs no scale here.
     */
    private EstimateProduct line(Product product, String quantity) {
        EstimateProduct line = new EstimateProduct();
        line.setProduct(product);
        line.setName(product.getName());
        line.setPrice(product.getPrice());
        line.setQuantity(new BigDecimal(quantity));
        line.setTax(vat);
        BigDecimal value = product.getPrice().multiply(line.getQuantity());
        line.setTotalNoTax(value);
        line.setTotalTax(value.divide(BigDecimal.TEN));
        line.setTotalAll(value.add(value.divide(BigDecimal.TEN)));
        line.setDiscountPercentage(0);
        return line;
    }

    /**
     * Chooses the menu item and answers its number question.
     */
    private static void ask(String menu, String number) throws Exception {
        Fixture.click(Fixture.menuItem(menu));
        JDialog ask = Fixture.window(JDialog.class, menu);
        // The number question's dialog is matched by the same title as the menu item, and its text
        // field takes the number.
        type(Fixture.find(ask, JTextField.class, f -> true), number);
        Fixture.click(Fixture.button(ask, "OK"));
    }

    /**
     * Picks a stored product, leaves its field (which fills price, tax and quantity 1), sets the
     * quantity and adds the line.
     */
    private static void addLine(JDialog dialog, String product, String quantity) throws Exception {
        SBACPanelTextField productField = named(dialog, SBACPanelTextField.class, "tfProductService");
        pick(productField, product, 0);
        leave(productField);
        type(named(dialog, JTextField.class, "tfQTY"), quantity);
        Fixture.click(Fixture.button(dialog, "ADD"));
        // An empty task on the event thread returns only after the events queued by ADD have run.
        Fixture.onEdt(() -> null);
    }

    /**
     * Previews the document, finalizes it in the preview and waits for the dialog to close.
     */
    private static void finalizeIt(JDialog dialog, String preview) throws Exception {
        Fixture.click(Fixture.button(dialog, preview));
        Fixture.click(Fixture.button(Fixture.window(JDialog.class, "Preview"), "Finalize"));
        // The dialog's own class is used to wait for it, so the same helper serves estimate and
        // invoice dialogs.
        Fixture.closed(dialog.getClass(), null);
    }

}
