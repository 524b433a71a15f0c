/*
 * Drives the Products/Services report end to end through its Swing components, while the tax and
 * product helpers seed data straight into the database. Each test calls start for a fresh company,
 * opens the report through the menu, clicks through its dialogs with Fixture, and then checks two
 * things: the table, read through names and cell, and the stored rows, read through Product and
 * Stock on the shared connection. Widgets are found by class, by component name or by position.
 * The fields helper returns plain text fields in container order, so the indices used in the
 * product dialog and in search depend on that order. Dialogs left open are closed after each test.
 */
package brivomex.frames;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.jdbc.JdbcConnectionSource;

import java.awt.event.KeyEvent;
import java.io.File;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import jxl.Sheet;
import jxl.Workbook;
import jxl.write.Label;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;

import org.junit.After;
import org.junit.Test;

import brivomex.Common;
import brivomex.Fixture;
import brivomex.beans.Product;
import brivomex.beans.Stock;
import brivomex.beans.Tax;
import brivomex.entities.ProductEntity;
import brivomex.entities.StockEntity;
import brivomex.entities.TaxEntity;
import brivomex.swingutils.JPanelNoResults;
import brivomex.swingutils.autosuggesters.SBACPanelTextField;

/**
 * The Products/Services report opened from the main window's menu: search, add, view, edit and
 * delete a product, edit a description in the table, export the list to Excel and import it back.
 */
public class ProductsReportTest {

    @Test
    public void addsViewsEditsAndDeletesAProduct() throws Exception {
        // A fresh folder and company mean the product table starts empty, so row 0 is always the
        // product just added.
        start();
        // VAT is made the default tax, and the product saved without picking a tax is expected to
        // get it (checked against the stored tax id below).
        Tax vat = tax("VAT", "20", true);
        JDialogProductsReport report = openReport(true);

        Fixture.click(Fixture.button(report, "New Product/Service"));
        JDialogProductData dialog = Fixture.window(JDialogProductData.class, "Add Product/Service");
        // Positions follow the dialog's plain text field order: 0 takes the name, 2 the price and
        // 3 the quantity, while 1 is left empty.
        fields(dialog).get(0).setText("Pen");
        fields(dialog).get(2).setText("1.50");
        fields(dialog).get(3).setText("4");
        Fixture.click(Fixture.button(dialog, "Save"));
        // The dialog has to be gone before the notification and the table are checked.
        Fixture.closed(JDialogProductData.class, null);
        notification(report, "You have successfully added the product \"Pen\"!");
        assertEquals(Arrays.asList("Pen"), names(report));
        ProductEntity pen = Product.findByName(conn(), "Pen");
        assertEquals(vat.getId(), pen.getTax().getId());
        // The quantity typed as "4" is shown with two decimals.
        assertEquals("4.00", cell(report, 0, "Quantity"));

        rowButton(report, 0, "bView");
        dialog = Fixture.window(JDialogProductData.class, "View Product/Service");
        assertEquals("1.50", fields(dialog).get(2).getText());
        assertEquals("4.00", fields(dialog).get(3).getText());
        // In view mode the name field is read-only.
        assertFalse(fields(dialog).get(0).isEditable());
        Fixture.click(Fixture.button(dialog, "Close"));
        Fixture.closed(JDialogProductData.class, null);

        rowButton(report, 0, "bEdit");
        dialog = Fixture.window(JDialogProductData.class, "Edit Product/Service");
        fields(dialog).get(2).setText("3.25");
        fields(dialog).get(3).setText("2.5");
        Fixture.click(Fixture.button(dialog, "Save"));
        Fixture.closed(JDialogProductData.class, null);
        notification(report, "You have successfully updated the product \"Pen\"!");
        // compareTo is used instead of equals so that a stored scale such as 3.250 still counts as
        // 3.25.
        assertEquals(0, new BigDecimal("3.25").compareTo(new Product(pen.getId()).getPrice()));
        assertEquals("3.25", cell(report, 0, "Unit Price"));
        assertEquals("2.50", cell(report, 0, "Quantity"));
        // Editing the quantity updates the existing stock row rather than adding a second one, so
        // exactly one row refers to the product.
        assertEquals(1, DaoManager.createDao(conn(), StockEntity.class).queryForEq("product_id", pen.getId()).size());

        // No keeps the product; Yes deletes it, and a new search does not bring it back
        rowButton(report, 0, "bDelete");
        // The Confirmation dialog must close before the table is read again, and the row must
        // still be listed.
        Fixture.click(Fixture.button(Fixture.window(JDialog.class, "Confirmation"), "No"));
        Fixture.closed(JDialog.class, "Confirmation");
        assertEquals(Arrays.asList("Pen"), names(report));
        rowButton(report, 0, "bDelete");
        Fixture.click(Fixture.button(Fixture.window(JDialog.class, "Confirmation"), "Yes"));
        notification(report, "You have successfully deleted the product \"Pen\"!");
        assertEquals(0, names(report).size());
        // After deletion, a search with every field blank lists nothing and the no-results panel
        // is shown.
        assertEquals(0, search(report, "", "", "", "", "").size());
        assertTrue(Fixture.find(report, JPanelNoResults.class, p -> true).isShowing());
        ProductEntity gone = Product.findByName(conn(), "Pen");
        // Deletion is accepted either as removal of the row or as a row marked deleted "y".
        assertTrue(gone == null || "y".equals(gone.getDeleted()));
    }

    @Test
    public void searchesByNamePriceAndQuantity() throws Exception {
        start();
        // Pencil gets no stock row (null quantity), while Blue pen has a stock of 0; the quantity
        // searches below tell these apart.
        Tax vat = tax("VAT", "20", false);
        product("Red pen", "1.50", vat, "5");
        product("Blue pen", "2.50", vat, "0");
        product("Pencil", "0.80", vat, null);
        product("Notebook", "4.00", vat, "12");
        JDialogProductsReport report = openReport(true);
        // Rows come in name order, so row 1 is Notebook with its 12 shown as 12.00.
        assertEquals(Arrays.asList("Blue pen", "Notebook", "Pencil", "Red pen"), names(report));
        assertEquals("12.00", cell(report, 1, "Quantity"));

        // The name filter matches a substring without regard to case: "pen" finds Pencil but not
        // Notebook.
        assertEquals(Arrays.asList("Blue pen", "Pencil", "Red pen"), search(report, "pen", "", "", "", ""));
        // Bounds are passed as minimum price, maximum price, minimum quantity and maximum
        // quantity. With prices from 1 to 2 only Red pen (1.50) is left; Blue pen (2.50) and
        // Pencil (0.80) drop out.
        assertEquals(Arrays.asList("Red pen"), search(report, "pen", "1", "2", "", ""));
        // A maximum price of 3 drops only Notebook (4.00).
        assertEquals(Arrays.asList("Blue pen", "Pencil", "Red pen"), search(report, "", "", "3", "", ""));
        // a product without stock is kept unless both quantity bounds are given
        assertEquals(Arrays.asList("Notebook", "Pencil", "Red pen"), search(report, "", "", "", "1", ""));
        // Both ends are inclusive: 0 keeps Blue pen and 5 keeps Red pen. Pencil is dropped here
        // because both bounds are set.
        assertEquals(Arrays.asList("Blue pen", "Red pen"), search(report, "", "", "", "0", "5"));
        // a price bound that is not a number is reported, not thrown
        assertEquals(0, search(report, "", "abc", "", "", "").size());
        notification(report, "This operation could not be completed!");
    }

    @Test
    public void editsADescriptionInTheTable() throws Exception {
        start();
        Product pen = product("Pen", "1.50", tax("VAT", "20", false), null);
        // No stocks here, so the table is opened without the stock question answered Yes.
        final JDialogProductsReport report = openReport(false);
        final int column = column(report, "Description");
        // The editor is started, filled and committed inside one onEdt block; the null return only
        // satisfies the value-returning block.
        Fixture.onEdt(() -> {
            report.reportTable.editCellAt(0, column);
            JTextArea area = (JTextArea) report.reportTable.getEditorComponent();
            area.setText("Blue ink, fine tip");
            // Pressing Enter in the text area is what commits the edit, and isEditing is expected
            // to be false afterwards.
            area.dispatchEvent(new KeyEvent(area, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0,
                    KeyEvent.VK_ENTER, KeyEvent.CHAR_UNDEFINED));
            return null;
        });
        assertFalse(report.reportTable.isEditing());
        // The new description is stored in the database, not only in the table model.
        assertEquals("Blue ink, fine tip", new Product(pen.getId()).getDescription());
        assertEquals("Blue ink, fine tip", cell(report, 0, "Description"));
        // A fresh search reloads the rows, so the description shown afterwards comes from storage.
        search(report, "", "", "", "", "");
        assertEquals("Blue ink, fine tip", cell(report, 0, "Description"));
    }

    @Test
    public void exportsAndImportsProducts() throws Exception {
        start();
        Tax vat = tax("VAT", "20", false);
        Product pen = product("Pen", "1.50", vat, "10");
        product("Ink", "3.00", vat, null);
        product("Ruler", "0.90", vat, "2");
        JDialogProductsReport report = openReport(true);
        // "n" keeps Pen and Ink but not Ruler, and only the listed rows are exported.
        search(report, "n", "", "", "", "");

        File file = new File("products.xls").getAbsoluteFile();
        // Removing an old file first means the first export does not ask about overwriting.
        file.delete();
        Fixture.click(Fixture.button(report, "Export"));
        Fixture.chooseFile(file);
        notification(report, "Export complete!");
        Workbook read = Workbook.getWorkbook(file);
        Sheet sheet = read.getSheet(0);
        // There are five columns (name, price, tax percentage, description, quantity) and three
        // rows: a header plus Ink and Pen, in name order.
        assertEquals(5, sheet.getColumns());
        assertEquals(3, sheet.getRows());
        // Prices and percentages are written without trailing zeros (3.00 becomes "3"). Ink has no
        // description and no stock, so the last two cells are empty.
        assertEquals(Arrays.asList("Ink", "3", "20", "", ""), Fixture.row(sheet, 1));
        assertEquals(Arrays.asList("Pen", "1.5", "20", "", "10.00"), Fixture.row(sheet, 2));

        // createWorkbook(file, read) makes a writable copy of the exported file, so Pen's row (row
        // 2) can be changed and a new Paper row (row 3) appended before read is closed.
        WritableWorkbook changed = Workbook.createWorkbook(file, read);
        WritableSheet writable = changed.getSheet(0);
        writable.addCell(new Label(1, 2, "1.75"));
        writable.addCell(new Label(4, 2, "7"));
        // Paper uses a comma as decimal mark ("2,50") and a tax percentage of 7, which no existing
        // tax has.
        String[] paper = {"Paper", "2,50", "7", "A4 sheets", "3"};
        for (int c = 0; c < paper.length; c++) {
            writable.addCell(new Label(c, 3, paper[c]));
        }
        changed.write();
        changed.close();
        read.close();

        // exporting again asks before overwriting; No keeps the changed file
        Fixture.click(Fixture.button(report, "Export"));
        Fixture.chooseFile(file);
        // Answering No keeps the edited file on disk for the import that follows.
        Fixture.click(Fixture.button(Fixture.window(JDialog.class, "Save file"), "No"));
        Fixture.closed(JDialog.class, "Save file");

        importFile(report, file);
        Fixture.answer("Import", "The products/services were imported successfully!", "OK");
        Fixture.closed(JDialogImportExcelEx.class, null);
        // Ruler stays although it is not in the file, and Paper is added, so the import adds and
        // updates without removing anything.
        assertEquals(Arrays.asList("Ink", "Paper", "Pen", "Ruler"), search(report, "", "", "", "", ""));
        assertEquals(0, new BigDecimal("1.75").compareTo(new Product(pen.getId()).getPrice()));
        // Pen's percentage of 20 matches VAT, so its tax is unchanged.
        assertEquals(vat.getId(), new Product(pen.getId()).getTax().getId());
        assertEquals(0, new BigDecimal("7").compareTo(Stock.findByProductId(conn(), pen.getId()).getQuantity()));
        ProductEntity newPaper = Product.findByName(conn(), "Paper");
        // The comma-decimal "2,50" is read as 2.50.
        assertEquals(0, new BigDecimal("2.50").compareTo(newPaper.getPrice()));
        assertEquals("A4 sheets", newPaper.getDescription());
        // No tax had 7 percent, so the import creates one named "Imported Tax" with that
        // percentage.
        assertEquals("Imported Tax", newPaper.getTax().getTaxName());
        assertEquals(0, new BigDecimal("7").compareTo(newPaper.getTax().getTaxPercentage()));
        assertEquals(0, new BigDecimal("3").compareTo(Stock.findByProductId(conn(), newPaper.getId()).getQuantity()));
        // Four product rows in all: Pen was updated in place, not duplicated.
        assertEquals(4, DaoManager.createDao(conn(), ProductEntity.class).countOf());
    }

    @Test
    public void refusesASheetItCannotImport() throws Exception {
        start();
        tax("VAT", "20", false);
        JDialogProductsReport report = openReport(true);

        // four columns while stocks are kept
        File file = sheet("short.xls", new String[]{"Pen", "1.50", "20", "Blue"});
        // Stocks are kept, so five columns are expected and four are refused.
        JDialogImportExcelEx dialog = importFile(report, file);
        Fixture.answer("Import", "The number of columns does not match!", "OK");
        // After the refusal the import dialog stays open for another file.
        assertTrue(dialog.isShowing());
        Fixture.click(Fixture.button(dialog, "Close"));
        Fixture.closed(JDialogImportExcelEx.class, null);

        // a tax that is no number stops the import, and the rows before it are not kept
        file = sheet("badtax.xls", new String[]{"Pen", "1.50", "20", "Blue", "1"},
                new String[]{"Ink", "3.00", "x", "Black", "2"});
        dialog = importFile(report, file);
        Fixture.answer("Import", "", "OK");
        Fixture.click(Fixture.button(dialog, "Close"));
        Fixture.closed(JDialogImportExcelEx.class, null);
        // Pen came before the bad row and is still not stored, and the table remains empty.
        assertNull(Product.findByName(conn(), "Pen"));
        assertEquals(0, names(report).size());
    }

    /**
     * Closes the dialogs a test leaves open (also when it fails), so the next test finds its own.
     */
    @After
    public void closeDialogs() throws Exception {
        Fixture.closeDialogs();
    }

    /**
     * This resets the working folder, copies the images and opens a new company called "Shop", so
     * every test starts from the same empty state.
     */
    private static void start() throws Exception {
        Fixture.freshFolder();
        Fixture.copyImages();
        Fixture.openNewCompany("Shop");
    }

    /**
     * Reads the connection of the currently open company on each call, so it follows the company
     * opened by start.
     */
    private static JdbcConnectionSource conn() {
        return Common.connection.getConnection();
    }

    /**
     * Opens the report from the menu and answers its question about keeping stocks.
     */
    private static JDialogProductsReport openReport(boolean stocks) throws Exception {
        Fixture.click(Fixture.menuItem("Products/Services"));
        // The menu item asks whether stocks are kept before the report appears: Yes brings a
        // Quantity column and a fifth import column, No leaves both out.
        Fixture.click(Fixture.button(Fixture.window(JDialog.class, "Confirmation"), stocks ? "Yes" : "No"));
        return Fixture.window(JDialogProductsReport.class, "Products/Services Report");
    }

    /**
     * Inserts a tax directly, marked not deleted, and skips the dialogs; isDefault makes it the
     * tax that new products take.
     */
    private static Tax tax(String name, String percentage, boolean isDefault) throws Exception {
        Tax tax = new Tax();
        tax.setTaxName(name);
        tax.setTaxPercentage(new BigDecimal(percentage));
        tax.setIsDefaultTax(isDefault);
        tax.setDeleted("n");
        tax.insert();
        return tax;
    }

    private static Product product(String name, String price, TaxEntity tax, String quantity) throws Exception {
        Product product = new Product();
        product.setName(name);
        product.setPrice(new BigDecimal(price));
        product.setTax(tax);
        product.setDeleted("n");
        product.insert();
        // A stock row is made only when a quantity is given, so null yields a product with no
        // stock row at all.
        if (quantity != null) {
            Stock stock = new Stock();
            stock.setProduct(product);
            stock.setQuantity(new BigDecimal(quantity));
            stock.insert();
        }
        return product;
    }

    /**
     * Fills the name, the price bounds and the quantity bounds, clicks Search and returns the
     * names listed.
     */
    private static List<String> search(final JDialogProductsReport report, final String name, final String... bounds)
            throws Exception {
        // The name goes into the autosuggest field and the bounds go into the plain text fields in
        // order. Fields past the last bound keep their earlier text, so callers pass all four to
        // clear old values.
        Fixture.onEdt(() -> {
            Fixture.find(report, SBACPanelTextField.class, f -> true).getSbTextField().setText(name);
            List<JTextField> fields = fields(report);
            for (int i = 0; i < bounds.length; i++) {
                fields.get(i).setText(bounds[i]);
            }
            // Search is clicked in the same block, after every field has been set.
            Fixture.button(report, "Search").doClick();
            return null;
        });
        return names(report);
    }

    private static List<String> names(final JDialogProductsReport report) throws Exception {
        return Fixture.onEdt(() -> {
            List<String> names = new ArrayList<String>();
            for (int r = 0; r < report.reportTable.getRowCount(); r++) {
                // Column 1 holds the product name.
                names.add(String.valueOf(report.reportTable.getValueAt(r, 1)));
            }
            return names;
        });
    }

    private static String cell(final JDialogProductsReport report, final int row, final String column) throws Exception {
        // The column is looked up by its header text, so the helper does not depend on column
        // order.
        return Fixture.onEdt(() -> String.valueOf(report.reportTable.getValueAt(row, column(report, column))));
    }

    private static int column(JDialogProductsReport report, String name) {
        // getColumnIndex throws IllegalArgumentException when no column has that header.
        return report.reportTable.getColumnModel().getColumnIndex(name);
    }

    /**
     * Clicks the view, edit or delete button (by name) of a row's action cell.
     */
    private static void rowButton(final JDialogProductsReport report, final int row, final String name) throws Exception {
        AbstractButton button = Fixture.onEdt(() -> {
            // Starting an edit on the last column puts the action cell's editor into the table,
            // where its named buttons can be found. The click itself happens outside the block.
            report.reportTable.editCellAt(row, report.reportTable.getColumnCount() - 1);
            return Fixture.find(report.reportTable, AbstractButton.class, b -> name.equals(b.getName()));
        });
        Fixture.click(button);
    }

    /**
     * Waits for the report's notification strip to show the text.
     */
    private static void notification(JDialogProductsReport report, String text) throws Exception {
        JLabel label = Fixture.find(report, JLabel.class, l -> "lNotification".equals(l.getName()));
        // Polls up to 200 times at 50 ms, about ten seconds, then asserts so that a timeout
        // reports the text actually shown.
        for (int i = 0; i < 200 && !text.equals(label.getText()); i++) {
            Thread.sleep(50);
        }
        assertEquals(text, label.getText());
    }

    /**
     * Opens the import dialog from the report, picks the file through Browse and clicks Import.
     */
    private static JDialogImportExcelEx importFile(JDialogProductsReport report, File file) throws Exception {
        Fixture.click(Fixture.button(report, "Import"));
        JDialogImportExcelEx dialog = Fixture.window(JDialogImportExcelEx.class, "Import Products/Services");
        Fixture.click(Fixture.button(dialog, "Browse..."));
        Fixture.chooseFile(file);
        Fixture.click(Fixture.button(dialog, "Import"));
        return dialog;
    }

    /**
     * Row 0 gets "Column n" headers sized by the first data row, and the data starts at row 1. At
     * least one row must be passed, or rows[0] fails.
     */
    private static File sheet(String name, String[]... rows) throws Exception {
        File file = new File(name).getAbsoluteFile();
        WritableWorkbook workbook = Workbook.createWorkbook(file);
        WritableSheet sheet = workbook.createSheet("Products", 0);
        for (int c = 0; c < rows[0].length; c++) {
            sheet.addCell(new Label(c, 0, "Column " + c));
        }
        for (int r = 0; r < rows.length; r++) {
            for (int c = 0; c < rows[r].length; c++) {
                sheet.addCell(new Label(c, r + 1, rows[r][c]));
            }
        }
        workbook.write();
        workbook.close();
        return file;
    }

    private static List<JTextField> fields(java.awt.Container root) {
        // Only components whose class is exactly JTextField count, so subclasses are skipped and
        // the indices count plain fields only.
        return Fixture.all(root, JTextField.class, f -> f.getClass() == JTextField.class);
    }
}
