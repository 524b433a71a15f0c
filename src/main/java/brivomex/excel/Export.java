/*
 * Writes Excel (.xls) workbooks through the jxl library: one export method per record kind, plus a
 * header-only template and a product sample. Every method creates a workbook on the given file and
 * lets writeHeaders build its single sheet with a bordered header in row 0. It then fills data
 * rows from row 1 down and finally writes and closes the workbook. Record exports load their rows
 * through ORMLite with an id filter and a raw ORDER BY from buildOrderByIds, so the sheet follows
 * the caller's id order. Data column positions are fixed in each method, while header names come
 * from the caller.
 */
package brivomex.excel;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;

import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import jxl.CellView;
import jxl.Workbook;
import jxl.format.Alignment;
import jxl.format.Border;
import jxl.format.BorderLineStyle;
import jxl.write.DateFormat;
import jxl.write.Label;
import jxl.write.NumberFormats;
import jxl.write.WritableCellFormat;
import jxl.write.WritableFont;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;
import jxl.write.WriteException;

import brivomex.Common;
import brivomex.Config;
import brivomex.beans.Client;
import brivomex.beans.Estimate;
import brivomex.beans.Invoice;
import brivomex.beans.InvoicePayment;
import brivomex.beans.Product;
import brivomex.beans.Stock;
import brivomex.entities.ClientEntity;
import brivomex.entities.EstimateEntity;
import brivomex.entities.InvoiceEntity;
import brivomex.entities.ProductEntity;

public class Export {

    /**
     * Creates the sheet at index 0. For each caller-supplied column it sets a default column
     * format chosen by the column's type and a width derived from the header, then writes the
     * header text in row 0. Callers fetch the sheet again by the same sheetName, so the two names
     * must agree or getSheet returns null.
     */
    private static void writeHeaders(WritableWorkbook workbook, ArrayList<NameType> columns, String sheetName) throws WriteException {
        WritableSheet sheet = workbook.createSheet(sheetName, 0);
        for (int i = 0; i < columns.size(); i++) {
            // A fresh font and format are built for each column; the header cell and the column
            // view share the font but not the format.
            WritableFont font = new WritableFont(WritableFont.ARIAL, 10);

            WritableCellFormat format = null;
            // DATE columns get a month-day-year format, STRING columns text and NUMBER columns
            // integer; any other type falls back to the library default.
            switch (columns.get(i).type) {
                case DATE:
                    format = new WritableCellFormat(new DateFormat("MM-dd-yyyy"));
                    break;
                case STRING:
                    format = new WritableCellFormat(NumberFormats.TEXT);
                    break;
                case NUMBER:
                    format = new WritableCellFormat(NumberFormats.INTEGER);
                    break;
                default:
                    format = new WritableCellFormat(NumberFormats.DEFAULT);
                    break;
            }

            format.setAlignment(Alignment.CENTRE);
            format.setFont(font);

            CellView view = new CellView();
            view.setFormat(format);
            // Width is the header length plus four characters, scaled by 256 because jxl measures
            // column width in 1/256 of a character; a header "Email" gives (5 + 4) * 256 = 2304.
            view.setSize(columns.get(i).name.length() + 4);
            view.setSize(view.getSize() * 256);
            sheet.setColumnView(i, view);

            // The header cell has its own format with a thin border on every side, separate from
            // the column's data format set above.
            WritableCellFormat format2 = new WritableCellFormat(font);
            format2.setAlignment(Alignment.CENTRE);
            format2.setBorder(Border.ALL, BorderLineStyle.THIN);
            sheet.addCell(new Label(i, 0, columns.get(i).name, format2));
        }
    }

    /**
     * Writes only the header row, producing an otherwise empty sheet named sheetName.
     */
    public static void exportSheet(File file, ArrayList<NameType> columns, String sheetName) throws IOException, WriteException {
        WritableWorkbook workbook = Workbook.createWorkbook(file);
        writeHeaders(workbook, columns, sheetName);

        // Data reaches the file on write, and close releases it; both run only if no earlier step
        // threw.
        workbook.write();
        workbook.close();
    }

    /**
     * Writes one row per client id in eighteen fixed columns: name, contact, email, telephone, the
     * billing address block, the shipping address block and two detail fields. The columns
     * argument only supplies header names and formats, so it has to list them in this same order.
     */
    public static void exportClients(File file, ArrayList<NameType> columns, ArrayList<Integer> ids) throws IOException, WriteException, SQLException {
        WritableWorkbook workbook = Workbook.createWorkbook(file);
        writeHeaders(workbook, columns, "Clients");

        WritableSheet sheet = workbook.getSheet("Clients");

        Dao<ClientEntity, Integer> clientsDao = DaoManager.createDao(Common.connection.getConnection(), ClientEntity.class);
        // The IN filter picks the requested rows and the CASE ordering puts them back in the order
        // of ids; for ids [7, 3], client 7 lands in row 1 and client 3 in row 2.
        List<ClientEntity> queryForAll = clientsDao.query(clientsDao.queryBuilder().orderByRaw(buildOrderByIds(ids)).where().in("id", ids.toArray()).prepare());

        // Data goes in row i + 1 because row 0 holds the headers.
        for (int i = 0; i < queryForAll.size(); i++) {
            Client client = new Client(queryForAll.get(i));

            // Each null field is written as an empty label, so every one of the 18 cells in a data
            // row exists.
            if (client.getName() != null) {
                sheet.addCell(new Label(0, i + 1, client.getName()));
            } else {
                sheet.addCell(new Label(0, i + 1, ""));
            }

            if (client.getContact() != null) {
                sheet.addCell(new Label(1, i + 1, client.getContact()));
            } else {
                sheet.addCell(new Label(1, i + 1, ""));
            }

            if (client.getEmail() != null) {
                sheet.addCell(new Label(2, i + 1, client.getEmail()));
            } else {
                sheet.addCell(new Label(2, i + 1, ""));
            }

            if (client.getTelephone() != null) {
                sheet.addCell(new Label(3, i + 1, client.getTelephone()));
            } else {
                sheet.addCell(new Label(3, i + 1, ""));
            }

            if (client.getBillingAddress() != null) {
                sheet.addCell(new Label(4, i + 1, client.getBillingAddress()));
            } else {
                sheet.addCell(new Label(4, i + 1, ""));
            }

            if (client.getBillingZip() != null) {
                sheet.addCell(new Label(5, i + 1, client.getBillingZip()));
            } else {
                sheet.addCell(new Label(5, i + 1, ""));
            }

            if (client.getBillingCity() != null) {
                sheet.addCell(new Label(6, i + 1, client.getBillingCity()));
            } else {
                sheet.addCell(new Label(6, i + 1, ""));
            }

            // Billing state, county and country all come from one State object; a missing State
            // leaves all three cells empty.
            if (client.getBillingState() != null && client.getBillingState().getState() != null) {
                sheet.addCell(new Label(7, i + 1, client.getBillingState().getState()));
            } else {
                sheet.addCell(new Label(7, i + 1, ""));
            }

            if (client.getBillingState() != null && client.getBillingState().getCounty() != null) {
                sheet.addCell(new Label(8, i + 1, client.getBillingState().getCounty()));
            } else {
                sheet.addCell(new Label(8, i + 1, ""));
            }

            if (client.getBillingState() != null && client.getBillingState().getCountry() != null) {
                sheet.addCell(new Label(9, i + 1, client.getBillingState().getCountry()));
            } else {
                sheet.addCell(new Label(9, i + 1, ""));
            }

            if (client.getShippingAddress() != null) {
                sheet.addCell(new Label(10, i + 1, client.getShippingAddress()));
            } else {
                sheet.addCell(new Label(10, i + 1, ""));
            }

            if (client.getShippingZip() != null) {
                sheet.addCell(new Label(11, i + 1, client.getShippingZip()));
            } else {
                sheet.addCell(new Label(11, i + 1, ""));
            }

            if (client.getShippingCity() != null) {
                sheet.addCell(new Label(12, i + 1, client.getShippingCity()));
            } else {
                sheet.addCell(new Label(12, i + 1, ""));
            }

            if (client.getShippingState() != null && client.getShippingState().getState() != null) {
                sheet.addCell(new Label(13, i + 1, client.getShippingState().getState()));
            } else {
                sheet.addCell(new Label(13, i + 1, ""));
            }

            if (client.getShippingState() != null && client.getShippingState().getCounty() != null) {
                sheet.addCell(new Label(14, i + 1, client.getShippingState().getCounty()));
            } else {
                sheet.addCell(new Label(14, i + 1, ""));
            }

            if (client.getShippingState() != null && client.getShippingState().getCountry() != null) {
                sheet.addCell(new Label(15, i + 1, client.getShippingState().getCountry()));
            } else {
                sheet.addCell(new Label(15, i + 1, ""));
            }

            if (client.getDetails() != null) {
                sheet.addCell(new Label(16, i + 1, client.getDetails()));
            } else {
                sheet.addCell(new Label(16, i + 1, ""));
            }

            if (client.getDetailsPublic() != null) {
                sheet.addCell(new Label(17, i + 1, client.getDetailsPublic()));
            } else {
                sheet.addCell(new Label(17, i + 1, ""));
            }
        }

        workbook.write();
        workbook.close();
    }

    /**
     * Writes name, price, tax percentage and description in columns 0 to 3 and, when stock keeping
     * is on, the stock quantity in column 4. Numbers go in as text labels via toString.
     */
    public static void exportProducts(File file, ArrayList<NameType> columns, ArrayList<Integer> ids) throws IOException, WriteException, SQLException {
        WritableWorkbook workbook = Workbook.createWorkbook(file);
        writeHeaders(workbook, columns, "Products");

        WritableSheet sheet = workbook.getSheet("Products");

        // Stock keeping counts as on unless the flag reads exactly "false", so any other value,
        // including a different letter case, enables column 4.
        boolean stocks = !Common.config.getFlag(Config.KEEP_STOCKS).equals("false");
        Dao<ProductEntity, Integer> productsDao = DaoManager.createDao(Common.connection.getConnection(), ProductEntity.class);
        List<ProductEntity> queryForAll = productsDao.query(productsDao.queryBuilder().orderByRaw(buildOrderByIds(ids)).where().in("id", ids.toArray()).prepare());

        for (int i = 0; i < queryForAll.size(); i++) {
            Product product = new Product(queryForAll.get(i));

            if (product.getName() != null) {
                sheet.addCell(new Label(0, i + 1, product.getName()));
            } else {
                sheet.addCell(new Label(0, i + 1, ""));
            }

            if (product.getPrice() != null) {
                sheet.addCell(new Label(1, i + 1, product.getPrice().toString()));
            } else {
                sheet.addCell(new Label(1, i + 1, ""));
            }

            if (product.getTax() != null && product.getTax().getTaxPercentage() != null) {
                sheet.addCell(new Label(2, i + 1, product.getTax().getTaxPercentage().toString()));
            } else {
                sheet.addCell(new Label(2, i + 1, ""));
            }

            if (product.getDescription() != null) {
                sheet.addCell(new Label(3, i + 1, product.getDescription()));
            } else {
                sheet.addCell(new Label(3, i + 1, ""));
            }

            if (stocks) {
                // A failing stock lookup is printed and the row goes on without a quantity cell,
                // so one bad stock does not stop the export.
                try {
                    Stock stock = Stock.findByProductId(Common.connection.getConnection(), product.getId());

                    if (stock != null && stock.getQuantity() != null) {
                        // Quantity is shown with two decimals, rounded half up: 3.455 becomes 3.46
                        // and 2 becomes 2.00.
                        sheet.addCell(new Label(4, i + 1, stock.getQuantity().setScale(2, RoundingMode.HALF_UP).toString()));
                    } else {
                        sheet.addCell(new Label(4, i + 1, ""));
                    }

                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }

        workbook.write();
        workbook.close();
    }

    /**
     * Writes the header row and one example row at row 1; the tax cell holds a plain percentage
     * and column 3, the description, stays empty.
     */
    public static void exportProductSample(File file, ArrayList<NameType> columns) throws IOException, WriteException {
        WritableWorkbook workbook = Workbook.createWorkbook(file);
        writeHeaders(workbook, columns, "Products");

        WritableSheet sheet = workbook.getSheet("Products");

        sheet.addCell(new Label(0, 1, "Sample Product Name"));
        sheet.addCell(new Label(1, 1, "12.34"));
        sheet.addCell(new Label(2, 1, "12"));
        // Unlike exportProducts, the sample quantity is written only when the flag reads exactly
        // "true".
        if (Common.config.getFlag(Config.KEEP_STOCKS).equals("true")) {
            sheet.addCell(new Label(4, 1, "1234.56"));
        }

        workbook.write();
        workbook.close();
    }

    /**
     * Writes client name, number, issue and due dates, the three totals and a payment status in
     * columns 0 to 7, one row per invoice id in the order given.
     */
    public static void exportInvoices(File file, ArrayList<NameType> columns, ArrayList<Integer> ids) throws IOException, WriteException, SQLException {
        WritableWorkbook workbook = Workbook.createWorkbook(file);
        writeHeaders(workbook, columns, "Invoices");

        WritableSheet sheet = workbook.getSheet("Invoices");

        Dao<InvoiceEntity, Integer> invoicesDao = DaoManager.createDao(Common.connection.getConnection(), InvoiceEntity.class);
        List<InvoiceEntity> queryForAll = invoicesDao.query(invoicesDao.queryBuilder().orderByRaw(buildOrderByIds(ids)).where().in("id", ids.toArray()).prepare());

        // One formatter serves every row; dates are written as month-day-year text, not as date
        // cells.
        SimpleDateFormat sdf = new SimpleDateFormat("MM-dd-yyyy");

        for (int i = 0; i < queryForAll.size(); i++) {
            Invoice invoice = new Invoice(queryForAll.get(i));

            if (invoice.getClientName() != null) {
                sheet.addCell(new Label(0, i + 1, invoice.getClientName()));
            } else {
                sheet.addCell(new Label(0, i + 1, ""));
            }

            if (invoice.getNumber() != null) {
                sheet.addCell(new Label(1, i + 1, invoice.getNumber().toString()));
            } else {
                sheet.addCell(new Label(1, i + 1, ""));
            }

            if (invoice.getIssueDate() != null) {
                sheet.addCell(new Label(2, i + 1, sdf.format(invoice.getIssueDate())));
            } else {
                sheet.addCell(new Label(2, i + 1, ""));
            }

            if (invoice.getDueDate() != null) {
                sheet.addCell(new Label(3, i + 1, sdf.format(invoice.getDueDate())));
            } else {
                sheet.addCell(new Label(3, i + 1, ""));
            }

            if (invoice.getTotalNoTax() != null) {
                sheet.addCell(new Label(4, i + 1, invoice.getTotalNoTax().toString()));
            } else {
                sheet.addCell(new Label(4, i + 1, ""));
            }

            if (invoice.getTotalTax() != null) {
                sheet.addCell(new Label(5, i + 1, invoice.getTotalTax().toString()));
            } else {
                sheet.addCell(new Label(5, i + 1, ""));
            }

            if (invoice.getTotalAll() != null) {
                sheet.addCell(new Label(6, i + 1, invoice.getTotalAll().toString()));
            } else {
                sheet.addCell(new Label(6, i + 1, ""));
            }

            // Status starts as Partial and changes only if the payments reach the total or nothing
            // positive has been paid.
            String statusValue = "Partial";

            // Payments are summed per invoice with a separate query for each row.
            BigDecimal totalPaidById = InvoicePayment.sumPaid(Common.connection.getConnection(), invoice.getId());

            // A null total counts as zero, so such an invoice shows Paid whenever the paid sum is
            // zero or more.
            BigDecimal totalAll = (invoice.getTotalAll() == null) ? BigDecimal.ZERO : invoice.getTotalAll();
            // The invoice is Paid when the paid sum is equal to or above the total, otherwise
            // Unpaid when that sum is zero or negative. BigDecimal.compareTo returns exactly -1, 0
            // or 1, so the == -1 tests mean "less than". Example: total 100 with 100 or 120 paid
            // is Paid, with 0 paid is Unpaid, and with 40 paid stays Partial.
            if (totalAll.compareTo(totalPaidById) == 0 || totalAll.compareTo(totalPaidById) == -1) {
                statusValue = "Paid";
            } else if (totalPaidById.compareTo(BigDecimal.ZERO) == 0 || totalPaidById.compareTo(BigDecimal.ZERO) == -1) {
                statusValue = "Unpaid";
            }

            sheet.addCell(new Label(7, i + 1, statusValue));
        }

        workbook.write();
        workbook.close();
    }

    /**
     * Same layout as exportInvoices for columns 0 to 6, with the valid-until date in place of the
     * due date and no status column. The sheet is created and then fetched under the same name.
     */
    public static void exportEstimates(File file, ArrayList<NameType> columns, ArrayList<Integer> ids) throws IOException, WriteException, SQLException {
        WritableWorkbook workbook = Workbook.createWorkbook(file);
        writeHeaders(workbook, columns, "Invoices");

        WritableSheet sheet = workbook.getSheet("Invoices");

        Dao<EstimateEntity, Integer> estimatesDao = DaoManager.createDao(Common.connection.getConnection(), EstimateEntity.class);
        List<EstimateEntity> queryForAll = estimatesDao.query(estimatesDao.queryBuilder().orderByRaw(buildOrderByIds(ids)).where().in("id", ids.toArray()).prepare());

        SimpleDateFormat sdf = new SimpleDateFormat("MM-dd-yyyy");

        for (int i = 0; i < queryForAll.size(); i++) {
            Estimate estimate = new Estimate(queryForAll.get(i));

            if (estimate.getClientName() != null) {
                sheet.addCell(new Label(0, i + 1, estimate.getClientName()));
            } else {
                sheet.addCell(new Label(0, i + 1, ""));
            }

            if (estimate.getNumber() != null) {
                sheet.addCell(new Label(1, i + 1, estimate.getNumber().toString()));
            } else {
                sheet.addCell(new Label(1, i + 1, ""));
            }

            if (estimate.getIssueDate() != null) {
                sheet.addCell(new Label(2, i + 1, sdf.format(estimate.getIssueDate())));
            } else {
                sheet.addCell(new Label(2, i + 1, ""));
            }

            if (estimate.getValidUntil() != null) {
                sheet.addCell(new Label(3, i + 1, sdf.format(estimate.getValidUntil())));
            } else {
                sheet.addCell(new Label(3, i + 1, ""));
            }

            if (estimate.getTotalNoTax() != null) {
                sheet.addCell(new Label(4, i + 1, estimate.getTotalNoTax().toString()));
            } else {
                sheet.addCell(new Label(4, i + 1, ""));
            }

            if (estimate.getTotalTax() != null) {
                sheet.addCell(new Label(5, i + 1, estimate.getTotalTax().toString()));
            } else {
                sheet.addCell(new Label(5, i + 1, ""));
            }

            if (estimate.getTotalAll() != null) {
                sheet.addCell(new Label(6, i + 1, estimate.getTotalAll().toString()));
            } else {
                sheet.addCell(new Label(6, i + 1, ""));
            }
        }

        workbook.write();
        workbook.close();
    }

    // Builds an ORDER BY clause that keeps rows in the order of the given ids
    public static String buildOrderByIds(ArrayList<Integer> ids) {
        // With no ids there is nothing to map, so plain ordering by id is returned.
        if (ids.size() == 0) {
            return "id";
        }

        String orderBy = "CASE id ";

        // Each id maps to its list position; ids [7, 3, 9] give "CASE id WHEN 7 THEN 0 WHEN 3 THEN
        // 1 WHEN 9 THEN 2 END".
        for (int i = 0; i < ids.size(); i++) {
            orderBy = orderBy + "WHEN " + ids.get(i) + " THEN " + i + " ";
        }

        orderBy = orderBy + "END";

        return orderBy;
    }
}
