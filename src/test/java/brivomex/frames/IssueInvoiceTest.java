/*
 * Drives the invoice dialog through the main frame's menus on a company that keeps stocks, built
 * by company(penStock). One test adds and edits a client from inside the dialog, adds a stored
 * product and a typed one, and sets a discount, a PayPal address and a part payment. It then
 * checks the totals, payment, stock and PDF. Another walks through each error, confirmation and
 * warning that stops a preview, and checks that nothing is stored. The third edits an invoice
 * written by stored() and copies it with Finalize and start next. The after and besides helpers
 * find unnamed fields by their place in a label's panel.
 */
package brivomex.frames;

import static brivomex.Fixture.answer;
import static brivomex.Fixture.leave;
import static brivomex.Fixture.named;
import static brivomex.Fixture.pick;
import static brivomex.Fixture.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.jdbc.JdbcConnectionSource;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.MouseEvent;
import java.io.File;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.text.JTextComponent;

import org.junit.After;
import org.junit.Test;

import brivomex.Common;
import brivomex.Config;
import brivomex.Fixture;
import brivomex.beans.Client;
import brivomex.beans.Flag;
import brivomex.beans.Invoice;
import brivomex.beans.InvoicePayment;
import brivomex.beans.InvoiceProduct;
import brivomex.beans.PageSize;
import brivomex.beans.Payment;
import brivomex.beans.Product;
import brivomex.beans.Stock;
import brivomex.beans.Tax;
import brivomex.entities.InvoiceEntity;
import brivomex.swingutils.autosuggesters.SBACPanelTextField;

/**
 * Invoices from the Documents menu: a new one issued through the dialog and the preview, the
 * dialog's refusals, and an invoice edited and copied.
 */
public class IssueInvoiceTest {

    private static final SimpleDateFormat DAY = new SimpleDateFormat("yyyy-MM-dd");
    /**
     * Set by company() and read by stored() and the checks, so company() must run first in every
     * test.
     */
    private JdbcConnectionSource conn;
    private Tax vat;
    private Product pen;

    @After
    public void closeDialogs() throws Exception {
        Fixture.closeDialogs();
    }

    @Test
    public void issuesAnInvoice() throws Exception {
        // Ten pens in stock, enough for the three sold here, which leave 7.
        company(10);
        JDialogIssueInvoice dialog = open("New Invoice");
        SBACPanelTextField clientField = named(dialog, SBACPanelTextField.class, "tfClient");
        // The + button inside the client field opens the Add Client dialog.
        Fixture.click(Fixture.find(clientField, AbstractButton.class, b -> "+".equals(b.getText())));
        JDialogClientData clientData = Fixture.window(JDialogClientData.class, "Add Client");
        type(after(clientData, "Client Name"), "Ann Ltd");
        type(after(clientData, "Address"), "1 Main St");
        type(after(clientData, "Zip"), "90210");
        // The City field is an autosuggest panel, so the text goes into its inner text field.
        type(((SBACPanelTextField) after(clientData, "City")).getSbTextField(), "Springfield");
        Fixture.click(Fixture.button(clientData, "Save"));
        Fixture.closed(JDialogClientData.class, null);
        // After Save, the new client is the selected item of the invoice's client field.
        assertEquals("Ann Ltd", ((Client) clientField.getSbTextField().getSelectedItem().getObj()).getName());
        JLabel pencil = Fixture.find(dialog, JLabel.class, l -> "Edit client".equals(l.getToolTipText()));
        // The pencil is a JLabel with no button to click, so a single MOUSE_CLICKED event at (5,
        // 5) is dispatched to it through Fixture.later.
        Fixture.later(() -> pencil.dispatchEvent(new MouseEvent(pencil, MouseEvent.MOUSE_CLICKED, 0, 0, 5, 5, 1, false)));
        JDialogClientData editData = Fixture.window(JDialogClientData.class, "Edit Client");
        type(after(editData, "Address"), "5 Oak Ave");
        Fixture.click(Fixture.button(editData, "Save"));
        Fixture.closed(JDialogClientData.class, null);
        // The edited address must reach the Ship To text that the dialog shows for the client.
        Fixture.showing(JLabel.class, l -> String.valueOf(l.getText()).startsWith("<html> Ship To: 5 Oak Ave"));

        addLine(dialog, "Pen", "3");
        // Ink is not stored, so its name, quantity 1, price 5 and tax are typed by hand. The
        // Question after ADD is answered Yes, and Ink is then expected as a product that is not
        // deleted.
        type(named(dialog, SBACPanelTextField.class, "tfProductService").getSbTextField(), "Ink");
        type(named(dialog, JTextField.class, "tfQTY"), "1");
        type(named(dialog, JTextField.class, "tfPrice"), "5");
        pick(named(dialog, SBACPanelTextField.class, "tfTax"), "10", 1);  // under "None"
        Fixture.click(Fixture.button(dialog, "ADD"));
        Fixture.click(Fixture.button(Fixture.window(JDialog.class, "Question"), "Yes"));
        Fixture.closed(JDialog.class, "Question");
        Fixture.click(Fixture.button(dialog, "Discount"));
        type(besides(dialog, "Discount"), "10");
        // The PayPal check box is ticked, and the address goes into the text field in its panel.
        Fixture.click(Fixture.button(dialog, "Get Paid Online (PayPal)"));
        type(besides(dialog, "Get Paid Online (PayPal)"), "ann@example.com");
        preview(dialog);
        JDialog preview = Fixture.window(JDialog.class, "Preview");
        // The preview must hold a component whose tooltip link carries the address, with @ encoded
        // as %40.
        Fixture.find(preview, JComponent.class, c -> String.valueOf(c.getToolTipText()).contains("business=ann%40example.com"));
        Fixture.click(Fixture.button(preview, "Back to edit"));
        Fixture.closed(JDialog.class, "Preview");
        Fixture.click(Fixture.button(dialog, "Mark Invoice Paid"));
        // typing a discount while paid is ticked leaves the focus in the discount field
        JTextField discount = besides(dialog, "Discount");
        Fixture.onEdt(() -> discount.requestFocusInWindow());
        // Waits up to 100 x 50 ms = 5 s for the field to take focus, because requestFocusInWindow
        // only requests it.
        for (int i = 0; i < 100 && !discount.isFocusOwner(); i++) {
            Thread.sleep(50);
        }
        type(discount, "10");
        // The pause lets focus changes from the typing happen before focus is checked on the event
        // thread.
        Thread.sleep(300);
        assertTrue(Fixture.onEdt(() -> discount.isFocusOwner()));
        type(besides(dialog, "Amount Paid"), "5");
        type(named(dialog, JTextComponent.class, "taNotes1"), "Thank you");
        finalizeIt(dialog);

        Invoice invoice = Invoice.findByNumber(conn, "1");
        assertEquals("Ann Ltd", invoice.getClient().getName());
        assertEquals("5 Oak Ave", invoice.getClientShippingAddress());
        assertEquals("Thank you", invoice.getInvoiceNotes());
        assertEquals(2, invoice.getInvoiceProducts().size());
        // (3 x 2 + 5) less 10 %, plus 10 % tax on what is left
        money("10.89", invoice.getTotalAll());
        // The 5.00 typed as Amount Paid is stored as one payment of type Cash.
        assertEquals(1, (int) InvoicePayment.countPayments(conn, invoice.getId()));
        money("5.00", InvoicePayment.sumPaid(conn, invoice.getId()));
        assertEquals("Cash", InvoicePayment.findPayment(conn, invoice.getId()).getType());
        // 10 pens in stock less the 3 sold leaves 7.
        money("7.00", Stock.findByProductId(conn, pen.getId()).getQuantity());
        assertEquals("n", Product.findByName(conn, "Ink").getDeleted());
        assertTrue(new File(Common.invoicesPath, "invoice_1.pdf").isFile());
        // printed without company details
        invoice.setCompanyDetails(null);
        assertEquals("", invoice.getJasperParams().get("currency_symbol"));
    }

    @Test
    public void refusesIncompleteOrDuplicateInvoices() throws Exception {
        // Three pens in stock, so the stored invoice for two leaves one.
        company(3);
        stored("1", new Date(), false);  // leaves one pen in stock
        JDialogIssueInvoice dialog = open("New Invoice");
        preview(dialog);
        // With no client chosen, Preview stops at an Error dialog first.
        answer("Error", "select a Client", "OK");
        pick(named(dialog, SBACPanelTextField.class, "tfClient"), "Bob", 0);
        preview(dialog);
        answer("Error", "at least one product", "OK");

        // more than the stock: the line is left out when the user says No
        pick(named(dialog, SBACPanelTextField.class, "tfProductService"), "Pen", 0);
        leave(named(dialog, SBACPanelTextField.class, "tfProductService"));
        type(named(dialog, JTextField.class, "tfQTY"), "2");
        Fixture.click(Fixture.button(dialog, "ADD"));
        answer("Confirmation", "stock is exceeded", "No");
        preview(dialog);
        answer("Error", "at least one product", "OK");

        addLine(dialog, "Pen", "1");
        // The number field offers 2, the one after stored invoice 1, and typing 1 makes it a
        // duplicate.
        assertEquals("2", named(dialog, JTextField.class, "tfNumber").getText());
        type(named(dialog, JTextField.class, "tfNumber"), "1");
        preview(dialog);
        answer("Confirmation", "same number", "No");
        // Answering No to the duplicate question leaves resultInvoice null. It is read on the
        // event thread.
        assertNull(Fixture.onEdt(() -> dialog.resultInvoice));

        Fixture.click(Fixture.button(dialog, "Mark Invoice Paid"));
        // Paid ticked with 0 passes the duplicate question but stops at the zero-amount warning,
        // so the stored invoice is still the only row.
        type(besides(dialog, "Amount Paid"), "0");
        preview(dialog);
        answer("Confirmation", "same number", "Yes");
        answer("Warning", "should not be 0.00", "OK");
        assertNull(Fixture.onEdt(() -> dialog.resultInvoice));
        assertEquals(1, DaoManager.createDao(conn, InvoiceEntity.class).countOf());
    }

    @Test
    public void editsAndCopiesAnInvoice() throws Exception {
        company(10);
        // Invoice 7 is paid 4.00 and issued on a fixed past date, so keeping the issue date on
        // edit can be seen.
        Invoice old = stored("7", DAY.parse("2020-03-02"), true);
        // the client of invoice 7, deleted with the client field's "x", stays as a deleted row
        SBACPanelTextField clientField = named(open("New Invoice"), SBACPanelTextField.class, "tfClient");
        pick(clientField, "Bob", 0);
        // The × button is the character U+00D7 inside the client field. After the warning, Bob's
        // row is flagged deleted y, not removed, and invoice 7 still names him.
        Fixture.click(Fixture.find(clientField, AbstractButton.class, b -> "\u00d7".equals(b.getText())));
        answer("Warning", "delete client", "Yes");
        assertEquals("y", Client.findByName(conn, "Bob").getDeleted());
        Fixture.closeDialogs();

        JDialogIssueInvoice dialog = openNumber("Edit Invoice", "7");
        assertEquals("Edit Invoice", dialog.getTitle());
        type(named(dialog, JTextComponent.class, "taNotes1"), "Corrected");
        // a discount typed, then unticked, takes nothing off the line's tax
        Fixture.click(Fixture.button(dialog, "Discount"));
        type(besides(dialog, "Discount"), "10");
        Fixture.click(Fixture.button(dialog, "Discount"));
        finalizeIt(dialog);
        Invoice edited = Invoice.findByNumber(conn, "7");
        // 2 x 2.00 = 4.00, plus 0.40 tax, gives 4.40 with no discount taken off.
        money("4.40", edited.getInvoiceProducts().iterator().next().getTotalAll());
        // Editing saves a new row under number 7, flags the old row deleted y and keeps the issue
        // date 2020-03-02.
        assertNotEquals(old.getId(), edited.getId());
        assertEquals("y", Invoice.findById(conn, old.getId()).getDeleted());
        assertEquals("Corrected", edited.getInvoiceNotes());
        assertEquals("2020-03-02", DAY.format(edited.getIssueDate()));
        assertEquals(1, edited.getInvoiceProducts().size());
        // the one payment goes with the new version, not twice
        money("4.00", InvoicePayment.sumPaid(conn, edited.getId()));

        // the copy, finalized with "start next": a new empty invoice follows
        dialog = openNumber("Copy Invoice", "7");
        // The copy is offered number 8, the one after 7.
        assertEquals("8", named(dialog, JTextField.class, "tfNumber").getText());
        preview(dialog);
        // Finalize and start next stores invoice 8 and opens a new invoice dialog.
        Fixture.click(Fixture.button(Fixture.window(JDialog.class, "Preview"), "Finalize and start next"));
        Fixture.closed(JDialog.class, "Preview");
        // The empty event-thread task lets the new dialog's opening run before it is looked up.
        Fixture.onEdt(() -> null);
        JDialogIssueInvoice next = Fixture.window(JDialogIssueInvoice.class, null);
        assertNotSame(dialog, next);
        // The next dialog is a different window, offered number 9 now that 8 is stored.
        assertEquals("9", named(next, JTextField.class, "tfNumber").getText());
        Invoice copy = Invoice.findByNumber(conn, "8");
        assertEquals(DAY.format(new Date()), DAY.format(copy.getIssueDate()));
        // The copy keeps Bob as its client, even though Bob was flagged deleted above.
        assertEquals("Bob", copy.getClient().getName());
        assertEquals(1, copy.getInvoiceProducts().size());
        // Copying leaves the row found by number 7 as the edited one.
        assertEquals(edited.getId(), Invoice.findByNumber(conn, "7").getId());
    }

    private static void money(String expected, BigDecimal actual) {
        assertEquals(expected, actual.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString());
    }

    /**
     * A new company keeping stocks, with the tax VAT 10 %, the product Pen (2.00, in stock) and
     * the client Bob, stored as the client dialog stores one (empty texts, no shipping address).
     */
    private void company(int penStock) throws Exception {
        Fixture.freshFolder();
        Fixture.openNewCompany("Shop");
        conn = Common.connection.getConnection();
        // Stock keeping is turned on for this company, so sold quantities are taken from the pen's
        // stock row.
        Common.config.setFlag(Config.KEEP_STOCKS, "true");
        vat = new Tax();
        vat.setTaxName("VAT");
        vat.setTaxPercentage(new BigDecimal("10"));
        vat.setType("normal");
        vat.setDeleted("n");
        vat.insert();
        pen = new Product();
        pen.setName("Pen");
        pen.setPrice(new BigDecimal("2"));
        pen.setTax(vat);
        pen.insert();
        // One stock row for Pen holds penStock, which sales and the stock checks read.
        Stock stock = new Stock();
        stock.setProduct(pen);
        stock.setQuantity(new BigDecimal(penStock));
        stock.insert();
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

    /**
     * An invoice for Bob of two pens (taken from the stock), due 30 days after issue; when paid,
     * paid 4.00 in one payment.
     */
    private Invoice stored(String number, Date issued, boolean paid) throws Exception {
        Invoice invoice = new Invoice();
        invoice.setNumber(number);
        invoice.setIssueDate(issued);
        // Thirty days is 2,592,000,000 ms, more than the int limit of 2,147,483,647, so the L is
        // needed for the sum to stay in long.
        invoice.setDueDate(new Date(issued.getTime() + 30L * 24 * 3600 * 1000));
        invoice.setCompanyDetails(Common.companyDetails);
        invoice.setClient(Client.findActiveByName(conn, "Bob"));
        invoice.setClientName("Bob");
        invoice.setFlag(Flag.findLast(conn));
        invoice.setPageSize(new PageSize(1));
        invoice.setLayout(1);
        invoice.setInvoiceNotes("First");
        // as the dialog stores it: an empty P.O. number, not none
        invoice.setPoNumber("");
        invoice.setIsPaid(paid);
        InvoiceProduct line = new InvoiceProduct();
        line.setProduct(pen);
        line.setName("Pen");
        line.setPrice(pen.getPrice());
        line.setQuantity(new BigDecimal("2"));
        line.setTax(vat);
        line.setTotalNoTax(new BigDecimal("4"));
        line.setTotalTax(new BigDecimal("0.4"));
        line.setTotalAll(new BigDecimal("4.4"));
        line.setDiscountPercentage(0);
        // One line of 2 pens at 2.00: 4 without tax, 0.4 tax, 4.4 in all.
        invoice.addLazyProduct(line);
        // When paid, a Cash payment of 4 dated on the issue day and its link row are attached to
        // the invoice, and save stores them with it.
        if (paid) {
            Payment payment = new Payment();
            payment.setAmount(new BigDecimal("4"));
            payment.setPayDate(issued);
            payment.setType("Cash");
            InvoicePayment link = new InvoicePayment();
            link.setAmount(new BigDecimal("4"));
            link.setInvoice(invoice);
            link.setPayment(payment);
            invoice.setPayment(payment);
            invoice.setInvoicePayment(link);
        }
        invoice.save();
        return invoice;
    }

    private static JDialogIssueInvoice open(String menu) throws Exception {
        Fixture.click(Fixture.menuItem(menu));
        // New Invoice opens the dialog at once, with no number question.
        return Fixture.window(JDialogIssueInvoice.class, null);
    }

    /**
     * Edit Invoice / Copy Invoice: answers the number question and waits for the invoice dialog.
     */
    private static JDialogIssueInvoice openNumber(String menu, String number) throws Exception {
        Fixture.click(Fixture.menuItem(menu));
        JDialog ask = Fixture.window(JDialog.class, menu);
        type(Fixture.find(ask, JTextField.class, f -> true), number);
        Fixture.click(Fixture.button(ask, "OK"));
        return Fixture.window(JDialogIssueInvoice.class, null);
    }

    /**
     * Picks a stored product, leaves its field (which fills price, tax and quantity 1), sets the
     * quantity and adds the line.
     */
    private static void addLine(JDialogIssueInvoice dialog, String product, String quantity) throws Exception {
        SBACPanelTextField productField = named(dialog, SBACPanelTextField.class, "tfProductService");
        pick(productField, product, 0);
        leave(productField);
        type(named(dialog, JTextField.class, "tfQTY"), quantity);
        Fixture.click(Fixture.button(dialog, "ADD"));
        Fixture.onEdt(() -> null);
    }

    /**
     * Only clicks. The error, confirmation or Preview dialog that follows is handled by the
     * caller.
     */
    private static void preview(JDialogIssueInvoice dialog) {
        Fixture.click(Fixture.button(dialog, "Preview Invoice"));
    }

    /**
     * Previews the invoice, finalizes it in the preview and waits for the invoice dialog to close.
     */
    private static void finalizeIt(JDialogIssueInvoice dialog) throws Exception {
        preview(dialog);
        Fixture.click(Fixture.button(Fixture.window(JDialog.class, "Preview"), "Finalize"));
        Fixture.closed(JDialogIssueInvoice.class, null);
    }

    /**
     * The component placed right after the label with the text.
     */
    private static <T extends Component> T after(Container root, String label) {
        JLabel found = Fixture.find(root, JLabel.class, l -> label.equals(l.getText()));
        Container parent = found.getParent();
        // Stops before the last component, which has nothing after it. A label in last place, or
        // one not found, ends in AssertionError.
        for (int i = 0; i < parent.getComponentCount() - 1; i++) {
            if (parent.getComponent(i) == found) {
                // The cast is unchecked. A wrong T, such as reading City as SBACPanelTextField,
                // fails where the result is used.
                @SuppressWarnings("unchecked")
                T next = (T) parent.getComponent(i + 1);
                return next;
            }
        }
        throw new AssertionError("nothing after " + label);
    }

    /**
     * The text field in the same panel as the label or check box with the text.
     */
    private static JTextField besides(Container root, String text) {
        // Matches a JLabel or a button, such as the Discount check box, whose text equals the
        // given text.
        Component found = Fixture.find(root, Component.class, c -> (c instanceof JLabel && text.equals(((JLabel) c).getText()))
                || (c instanceof AbstractButton && text.equals(((AbstractButton) c).getText())));
        // Takes the text field whose direct parent is that component's panel, for example the
        // field beside Amount Paid.
        return Fixture.find(found.getParent(), JTextField.class, f -> f.getParent() == found.getParent());
    }
}
