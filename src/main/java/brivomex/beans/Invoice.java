/*
 * Wraps the invoice entity with ORMLite persistence and report output. Constructors either copy an
 * existing entity or load a row by id, and save() inserts the row and its pending product lines
 * inside a transaction, optionally lowers stock, then records an estimate conversion, marks a
 * replaced invoice deleted and stores a pending payment, in that order. Static helpers query the
 * invoices table for lookups, numbering checks and defaults taken from the most recent rows. For
 * printing, getDataForPrint() turns product lines into string rows and getJasperParams() builds
 * the report parameter map, including amount due, provider and client locations and a per-tax
 * breakdown. Product lines sit in lazyProducts until syncLazyProducts() copies them into the
 * entity's foreign collection, and the print code reads lazyProducts only when that collection is
 * null.
 */
package brivomex.beans;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.dao.RawRowMapper;
import com.j256.ormlite.jdbc.JdbcConnectionSource;
import com.j256.ormlite.misc.TransactionManager;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.SelectArg;
import com.j256.ormlite.stmt.UpdateBuilder;

import java.io.File;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.sql.SQLException;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import brivomex.Common;
import brivomex.Config;
import brivomex.db.SBConnection;
import brivomex.entities.CompanyDetailsEntity;
import brivomex.entities.InvoiceEntity;
import brivomex.entities.InvoiceProductEntity;
import brivomex.entities.StateEntity;
import brivomex.entities.TaxEntity;
import brivomex.jasper.Document;
import brivomex.util.PayPalUtilities;
import brivomex.utils.SBStringUtils;

/**
 * Persistable invoice that also supplies the rows and parameters used to print it. On top of the
 * entity fields it keeps unsaved product lines, an optional source estimate, an optional
 * superseded invoice id and an optional payment, all consumed by save().
 */
public class Invoice extends InvoiceEntity implements Document {

    /**
     * Returned by getDocumentTypeName() and, once capitalized, used in the pay link description,
     * for example "Invoice 1042".
     */
    public static final String DOCUMENT_TYPE = "invoice";
    /**
     * Seven report columns. Each row from getDataForPrint() has one value per column, and product
     * rows always put "0" in BREAK.
     */
    static final String[] COLUMN_NAMES = {"NO", "PRODUCT", "DESCRIPTION", "QUANTITY", "PRICE", "AMOUNT", "BREAK"};
    /**
     * Set by the id constructor when a connection exists, or later by initDao(). insert(),
     * loadById(), updateInvoice() and deleteInvoice() all go through it, so it must be set before
     * any of them is called.
     */
    private Dao<InvoiceEntity, Integer> mainDao;
    /**
     * Captured once at construction from Common.connection. save() and the amount-due lookup in
     * getJasperParams() use this captured source rather than asking Common again.
     */
    private JdbcConnectionSource connectionSource = Common.connection.getConnection();
    /**
     * Product lines added before the invoice is stored. They reach the database only when save()
     * calls syncLazyProducts(), which needs the invoice row to exist first.
     */
    private List<InvoiceProduct> lazyProducts = new ArrayList<>();
    /**
     * Print identifier handed out through the Document interface. It is not persisted and starts
     * at 0.
     */
    int printId = 0;
    /**
     * When non-null, save() links this invoice to the estimate through a new EstimateConversion
     * row.
     */
    private Estimate estimate = null;
    /**
     * Id of the invoice this one replaces, 0 when none. Non-zero makes save() mark that row
     * deleted and lets amount-due and resend logic look at the old invoice.
     */
    private Integer formerId = 0;
    /**
     * Pending payment for this invoice. save() stores it only together with invoicePayment. While
     * it is set, getJasperParams() subtracts its amount instead of reading stored payments.
     */
    private Payment payment = null;
    /**
     * Link row between payment and invoice. save() fills in its payment reference after inserting
     * the payment, so it needs no payment of its own beforehand.
     */
    private InvoicePayment invoicePayment = null;

    /**
     * Creates an invoice copying the fields of the given entity
     */
    public Invoice(InvoiceEntity invoicesEntity) {
        // Runs the no-id constructor first so that mainDao is created without loading a row. The
        // entity's fields are then assigned by reference, the product collection included.
        // lazyProducts, estimate, formerId and payment keep their defaults.
        this(0);
        id = invoicesEntity.getId();
        this.number = invoicesEntity.getNumber();
        this.issueDate = invoicesEntity.getIssueDate();
        this.dueDate = invoicesEntity.getDueDate();
        this.companyDetails = invoicesEntity.getCompanyDetails();
        this.client = invoicesEntity.getClient();
        this.clientName = invoicesEntity.getClientName();
        this.clientCode = invoicesEntity.getClientCode();
        this.clientEmail = invoicesEntity.getClientEmail();
        this.clientTelephone = invoicesEntity.getClientTelephone();
        this.clientContact = invoicesEntity.getClientContact();
        this.clientBillingAddress = invoicesEntity.getClientBillingAddress();
        this.clientBillingZip = invoicesEntity.getClientBillingZip();
        this.clientBillingCity = invoicesEntity.getClientBillingCity();
        this.clientShippingAddress = invoicesEntity.getClientShippingAddress();
        this.clientShippingZip = invoicesEntity.getClientShippingZip();
        this.clientShippingCity = invoicesEntity.getClientShippingCity();
        this.isPaid = invoicesEntity.isPaid();
        this.isDraft = invoicesEntity.isDraft();
        this.totalNoTax = invoicesEntity.getTotalNoTax();
        this.totalTax = invoicesEntity.getTotalTax();
        this.totalAll = invoicesEntity.getTotalAll();
        this.internalNotes = invoicesEntity.getInternalNotes();
        this.invoiceNotes = invoicesEntity.getInvoiceNotes();
        this.deleted = invoicesEntity.getDeleted();
        this.color = invoicesEntity.getColor();
        this.poNumber = invoicesEntity.getPoNumber();
        this.pageSize = invoicesEntity.getPageSize();
        this.clientBillingState = invoicesEntity.getClientBillingState();
        this.clientShippingState = invoicesEntity.getClientShippingState();
        this.invoiceProducts = invoicesEntity.getInvoiceProducts();
        this.payEmail = invoicesEntity.getPayEmail();
        this.isPayOnline = invoicesEntity.isPayOnline();
        this.logo = invoicesEntity.getLogo();
        this.flag = invoicesEntity.getFlag();
        this.layout = invoicesEntity.getLayout();
        this.discount = invoicesEntity.getDiscount();
        this.sent = invoicesEntity.isSent();
    }

    public Invoice() {
        // Same as new Invoice(0): creates the DAO when a connection exists and loads nothing.
        this(0);
    }

    /**
     * A null or 0 id gives an empty invoice with only a DAO. Any other id is loaded from the
     * database. A database error is thrown as a RuntimeException.
     */
    public Invoice(Integer id) {

        // Without a connection, mainDao stays null and the invoice stays empty. The instance DAO
        // methods then need initDao() or setMainDao() before use.
        if (connectionSource != null) {
            try {

                mainDao = DaoManager.createDao(connectionSource, InvoiceEntity.class);

                if (id != null && id != 0) {
                    // The id is set first because refresh() looks the row up by this object's id
                    // and overwrites the fields with the stored values. The row count that
                    // refresh() returns is ignored here, so an unknown id raises no error.
                    this.setId(id);
                    //loading db data
                    mainDao.refresh(this);

                }

            } catch (Exception e) {
                // Checked ORMLite exceptions are wrapped so that constructor callers need no
                // throws clause.
                throw new RuntimeException(e);
            }
        }
    }

    public void initDao() {
        try {

            // Uses whatever connection Common holds now, which can differ from the
            // connectionSource field captured when the object was built.
            this.mainDao = DaoManager.createDao(Common.connection.getConnection(), InvoiceEntity.class);

        } catch (Exception e) {
            throw new RuntimeException(e);

        }
    }

    public void insert() throws Exception {
        // Inserts only the invoice row. Product lines, stock, estimate, former invoice and payment
        // are left alone; save() handles those.
        mainDao.create(this);
    }

    /**
     * Loads the entity with the given id
     *
     * @return the entity, or null if none is found
     */
    public InvoiceEntity loadById(Integer id) throws Exception {
        // Returns a separate entity from the database and leaves this object's fields untouched.
        return mainDao.queryForId(id);
    }

    public void updateInvoice() throws Exception {
        // Writes the current field values to the row with this id. Product lines in lazyProducts
        // are not written.
        mainDao.update(this);
    }

    public void deleteInvoice() throws Exception {
        // Removes the row itself. save() only sets deleted to "y" on a replaced invoice and keeps
        // its row.
        mainDao.delete(this);
    }

    @Override
    public void save() throws Exception {

        // The insert has to come first. The estimate conversion, the payment reassignment and the
        // invoice payment all refer to this invoice's generated id, which exists only after
        // create() has run.
        createWithStockAdjust(connectionSource, this);

        if (estimate != null) {
            // Records which estimate this invoice came from. Nothing happens when no estimate was
            // set.
            EstimateConversion ec = new EstimateConversion();
            ec.setEstimate(estimate);
            ec.setInvoice(this);
            ec.insert();
        }

        if (formerId != 0) {
            // Marks the replaced invoice deleted = "y" with a fresh DAO and keeps its row. The
            // lookups that filter on deleted = 'n' then ignore it.
            Dao<InvoiceEntity, Integer> invoiceDao = DaoManager.createDao(Common.connection.getConnection(), InvoiceEntity.class);
            UpdateBuilder<InvoiceEntity, Integer> updateBuilder = invoiceDao.updateBuilder();
            updateBuilder.updateColumnValue("deleted", "y");
            updateBuilder.where().eq("id", formerId);
            updateBuilder.update();

            //TRANSFER PAYMENTS
            if (isPaid) {
                // Payments move from the old id to this one only when this invoice is paid and the
                // old invoice holds more than one payment. With 3 payments on the old id, all are
                // reassigned; with 1 or 0, they stay where they are.
                int p = InvoicePayment.countPayments(connectionSource, formerId);
                if (p > 1) {

                    InvoicePayment.reassignInvoice(connectionSource, formerId, this.id);

                }

            }
        }

        // Both objects must be set. The payment is inserted first so that it has an id before the
        // link row points at it.
        if (payment != null && invoicePayment != null) {

            payment.insert();

            invoicePayment.setPayment(payment);
            invoicePayment.insert();

        }

    }

    public static void createWithStockAdjust(
            final JdbcConnectionSource connectionSource, final Invoice invoice)
            throws SBDaoException, SQLException {
        // ORMLite runs the callable in a single transaction on the given connection source and
        // rolls it back if the callable throws. A failure after the invoice insert therefore also
        // undoes that insert.
        TransactionManager.callInTransaction(connectionSource,
                new Callable<Void>() {

                    public Void runStockAdjust() throws Exception {

                        Dao<InvoiceEntity, Integer> invoicesDao = DaoManager.createDao(connectionSource, InvoiceEntity.class);
                        // create() assigns the generated id to the invoice. The foreign collection
                        // attached on the next line needs that id to link the product rows.
                        invoicesDao.create(invoice);
                        // Adds the pending lines to a new foreign collection on the stored
                        // invoice, which writes them as product rows of this invoice.
                        invoice.syncLazyProducts(connectionSource);

                        // Stock is touched only when the KEEP_STOCKS config flag holds the string
                        // "true".
                        if (Common.config.getFlag(Config.KEEP_STOCKS).equals("true")) {
                            // Each product line lowers its product's stock by the line quantity.
                            // Stock 10 and quantity 3 leave 7. Products with no stock record, or
                            // with a null stock quantity, are skipped.
                            for (InvoiceProductEntity product : invoice.getInvoiceProducts()) {
                                Stock stock = Stock.findByProductId(Common.connection.getConnection(), product.getProduct().getId());

                                if (stock != null && stock.getQuantity() != null) {
                                    stock.setProduct(product.getProduct());

                                    stock.setQuantity(stock.getQuantity().subtract(product.getQuantity()));

                                    stock.update();
                                }
                            }
                        }
                        return null;
                    }

                    @Override
                    public Void call() throws Exception {
                        // The Callable entry point only forwards to runStockAdjust(), where the
                        // transactional work lives.
                        return runStockAdjust();
                    }
                });
    }

    public static Invoice findById(JdbcConnectionSource connectionSource, Integer id) throws Exception {
        // The DAO runs on the caller's connection source. The Invoice built below creates its own
        // DAO from Common as well.
        Dao<InvoiceEntity, Integer> invoicesDao = DaoManager.createDao(connectionSource, InvoiceEntity.class);
        if (id != null) {

            Invoice invoice = new Invoice();
            invoice.setId(id);
            // refresh() fills the object and returns the number of rows found, so a count of 0
            // means no invoice has that id and null is returned. A null id also returns null.
            int records = invoicesDao.refresh(invoice);
            if (records != 0) {
                return invoice;
            }
        }
        return null;
    }

    public static Invoice findLatest(JdbcConnectionSource connectionSource) throws SBDaoException, SQLException {
        Dao<InvoiceEntity, Integer> d = DaoManager.createDao(Common.connection.getConnection(), InvoiceEntity.class);
        PreparedQuery<InvoiceEntity> pq
                = d.queryBuilder().orderBy("id", false).limit(1L).prepare();
        List<InvoiceEntity> list = d.query(pq);
        if (list.size() > 0) {
            return new Invoice(list.get(0));
        } else {
            return null;
        }
    }

    public static boolean existsHigherNumberBefore(JdbcConnectionSource connectionSource, String number, java.util.Date date) throws Exception {

        // Only plain numbers take part in the check. A number containing any non-numeric character
        // returns false without a query.
        if (Common.hasNonNumericChars(number)) {
            return false;
        }
        Dao<InvoiceEntity, Integer> invoiceDao = DaoManager.createDao(connectionSource, InvoiceEntity.class);
        // Counts non-deleted invoices dated strictly before the given date whose number, cast to
        // an integer, is larger. For number "105", an earlier invoice "110" makes the result true.
        // The date is formatted with Common.dbDateFormat so that it compares with the stored text.
        GenericRawResults<String[]> queryRaw = invoiceDao.queryRaw("SELECT count(*) FROM invoices WHERE CAST(number as integer) > " + number + " AND issue_date < '" + Common.dbDateFormat.format(date) + "' AND deleted = 'n'", new String[0]);
        List<String[]> results = queryRaw.getResults();
        // count(*) without GROUP BY always returns exactly one row, so the first row always
        // exists.
        String[] row = results.get(0);
        if (Integer.parseInt(row[0]) > 0) {
            return true;
        } else {
            return false;
        }

    }

    public static boolean existsLowerNumberAfter(JdbcConnectionSource connectionSource, String number, java.util.Date date) throws Exception {

        // Non-numeric numbers return false here too, so neither ordering check applies to them.
        if (Common.hasNonNumericChars(number)) {
            return false;
        }

        Dao<InvoiceEntity, Integer> invoiceDao = DaoManager.createDao(connectionSource, InvoiceEntity.class);
        // Mirror of existsHigherNumberBefore(): counts non-deleted invoices dated strictly after
        // the date that carry a smaller number. A later invoice "100" makes number "105" return
        // true.
        GenericRawResults<String[]> queryRaw = invoiceDao.queryRaw("SELECT count(*) FROM invoices WHERE CAST(number as integer) < " + number + " AND issue_date >'" + Common.dbDateFormat.format(date) + "' AND deleted = 'n'", new String[0]);
        List<String[]> results = queryRaw.getResults();
        String[] row = results.get(0);
        if (Integer.parseInt(row[0]) > 0) {
            return true;
        } else {
            return false;
        }

    }

    public static Invoice findByNumber(JdbcConnectionSource connectionSource, String number) throws Exception {
        // The number is bound through a SelectArg, so it reaches the database as a query parameter
        // and not as SQL text.
        SelectArg selectArg = new SelectArg();
        Dao<InvoiceEntity, Integer> invoicesDao = DaoManager.createDao(connectionSource, InvoiceEntity.class);
        // Only non-deleted invoices match. If several share the number, the first row returned is
        // used.
        PreparedQuery<InvoiceEntity> pq = invoicesDao.queryBuilder().where().eq("number", selectArg).and().eq("deleted", "n").prepare();
        selectArg.setValue(number);
        List<InvoiceEntity> list = invoicesDao.query(pq);
        if (list != null && list.size() > 0) {
            return new Invoice(list.get(0));
        }
        return null;
    }

    /**
     * Return the number of invoices in the database
     *
     * @param connection the given open connection
     * @return the invoices count
     */
    public static long countAll(SBConnection connection) throws SBDaoException, SQLException {
        Dao<InvoiceEntity, Integer> invoicesDao = DaoManager.createDao(connection.getConnection(), InvoiceEntity.class);
        // countOf() counts every row, including invoices marked deleted.
        return invoicesDao.countOf();
    }

    public static int findLastLayout(JdbcConnectionSource connectionSource) throws Exception {
        Dao<InvoiceEntity, Integer> invoicesDao = DaoManager.createDao(connectionSource, InvoiceEntity.class);
        // Reads the layout of the invoice with the highest id. An empty table returns layout 1.
        PreparedQuery<InvoiceEntity> pq = invoicesDao.queryBuilder().orderBy("id", false).limit(1L).prepare();
        List<InvoiceEntity> list = invoicesDao.query(pq);
        if (list.size() > 0) {
            return list.get(0).getLayout();
        } else {
            return 1;
        }
    }

    public static String getDefaultDueTerms(SBConnection connection) {

        // The most common recent term is turned into a label. 30 days gives "Net 30". The error
        // value -1 gives "Due On The Specified Date".
        return formatDueTerms(getMostUsedTermDays(connection));
    }

    public static String formatDueTerms(long days) {

        // Only these six day counts get a "Net" label. 0 means due on receipt. Anything else,
        // including the 100 that getMostUsedTermDays() uses for non-standard terms, becomes "Due
        // On The Specified Date".
        if (days == 10 || days == 15 || days == 30 || days == 45 || days == 60 || days == 90) {
            return "Net " + days;
        } else if (days == 0) {
            return "Due On Receipt";
        } else {
            return "Due On The Specified Date";
        }
    }

    /**
     * @return the mainDao
     */
    public Dao<InvoiceEntity, Integer> getMainDao() {
        return mainDao;
    }

    /**
     * @param mainDao the mainDao to set
     */
    public void setMainDao(Dao<InvoiceEntity, Integer> mainDao) {
        this.mainDao = mainDao;
    }

    /**
     * @return the lazyProducts
     */
    public List<InvoiceProduct> getLazyProducts() {
        return lazyProducts;
    }

    /**
     * @param lazyProducts the lazyProducts to set
     */
    public void setLazyProducts(List<InvoiceProduct> lazyProducts) {
        this.lazyProducts = lazyProducts;
    }

    public void addLazyProduct(InvoiceProduct product) {
        this.lazyProducts.add(product);
    }

    public void removeLazyProduct(InvoiceProduct product) {
        this.lazyProducts.remove(product);
    }

    public void syncLazyProducts(JdbcConnectionSource connectionSource) throws SQLException {
        Dao<InvoiceEntity, Integer> invoicesDao = DaoManager.createDao(connectionSource, InvoiceEntity.class);
        invoicesDao.assignEmptyForeignCollection(this, "invoiceProducts");

        for (InvoiceProduct item : lazyProducts) {
            this.invoiceProducts.add(item);
        }

    }

    public static int getMostUsedTermDays(SBConnection connection) {
        GenericRawResults<Integer> rawResults;
        // Returned when the query fails or the table is empty, which getDefaultDueTerms() turns
        // into "Due On The Specified Date".
        int ret = -1;
        try {
            Dao<InvoiceEntity, Integer> invoicesDao = DaoManager.createDao(connection.getConnection(), InvoiceEntity.class);
            // Looks at the three invoices with the highest ids, deleted ones included. For each it
            // computes the day difference between due and issue dates with julianday. A null due
            // date is replaced by a fixed literal date first. Differences outside 0, 10, 15, 30,
            // 45, 60 and 90 are folded into 100. The groups are sorted by count, so days 30, 30
            // and 15 give 30.
            rawResults
                    = invoicesDao.queryRaw("SELECT COUNT(days) AS cdays,vt.days FROM( SELECT id, CASE WHEN (CAST((julianday(ifnull(due_date,'1990-01-17')) - julianday(issue_date)) AS INTEGER) NOT IN (0,10,15,30,45,60,90)) THEN 100 ELSE CAST((julianday(ifnull(due_date,'1990-01-17')) - julianday(issue_date)) AS INTEGER) END AS days FROM invoices ORDER BY id DESC LIMIT 3 ) AS vt GROUP BY vt.days ORDER BY COUNT(days) DESC, vt.id DESC", new RawRowMapper<Integer>() {

                        public Integer mapDays(String[] columnNames, String[] resultColumns) {
                            int days = 0;
                            try {
                                // Integer.parseInt throws NumberFormatException on null or
                                // non-numeric text. Such a row maps to 0, which formatDueTerms()
                                // labels "Due On Receipt".
                                days = Integer.parseInt(resultColumns[1]);
                            } catch (NumberFormatException nfe) {
                            }
                            return days;
                        }

                        /**
                         * Overridden map row method.
                         */
                        @Override
                        public Integer mapRow(String[] columnNames, String[] resultColumns) throws SQLException {
                            return mapDays(columnNames, resultColumns);
                        }
                    }, new String[0]);

            // Only the first group, the most frequent term, is used.
            List<Integer> days = rawResults.getResults();
            if (days.size() > 0) {
                return days.get(0);
            } else {
                return ret;
            }

        } catch (SQLException ex) {
            ex.printStackTrace();
            return ret;
        }

    }

    public static boolean usesPoNumbers(SBConnection connection) {
        boolean ret = true;
        try {
            Dao<InvoiceEntity, Integer> invoicesDao = DaoManager.createDao(connection.getConnection(), InvoiceEntity.class);
            GenericRawResults<String> rawResults
                    = invoicesDao.queryRaw("SELECT po_number from invoices ORDER BY id DESC LIMIT 3", new RawRowMapper<String>() {

                        public String mapPo(String[] columnNames, String[] resultColumns) {
                            return resultColumns[0];
                        }

                        /**
                         * Overridden map row method.
                         */
                        @Override
                        public String mapRow(String[] columnNames, String[] resultColumns) throws SQLException {
                            return mapPo(columnNames, resultColumns);
                        }
                    }, new String[0]);

            List<String> poList = rawResults.getResults();
            int yes = 0;
            int no = 0;
            for (String po : poList) {
                // Null and empty PO numbers both count as unused.
                if (po == null || po.isEmpty()) {
                    no++;
                } else {
                    yes++;
                }
            }
            // A strict majority is needed. Two filled and one empty give true, while an empty
            // table gives 0 > 0, which is false. A query error instead returns the starting value
            // true.
            ret = yes > no;

        } catch (SQLException ex) {
            ex.printStackTrace();
            return ret;
        }
        return ret;
    }

    public static Date getLastIssueDate(SBConnection connection) {
        // Fallback value: the current date and time, captured before the query runs.
        java.util.Date ret = new java.util.Date();
        GenericRawResults<String[]> rawResults;
        try {
            Dao<InvoiceEntity, Integer> invoicesDao = DaoManager.createDao(connection.getConnection(), InvoiceEntity.class);
            rawResults
                    = invoicesDao.queryRaw("SELECT MAX(issue_date) from invoices where deleted='n'", new String[0]);

            List<String[]> results = rawResults.getResults();
            String date = results.get(0)[0];

            // The stored text is parsed back with the same format used for writing dates. Any
            // exception, such as a null maximum on an empty table or text that fails to parse,
            // returns the fallback.
            return Common.dbDateFormat.parse(date);

        } catch (Exception ex) {
            return ret;
        }
    }

    @Override
    public String getSerie() {
        // Invoices carry no series value for the Document interface.
        return null;
    }

    @Override
    public String getNumber() {
        return this.number;
    }

    @Override
    public int getPrintId() {
        return this.printId;
    }

    @Override
    public void setPrintId(int printId) {
        this.printId = printId;
    }

    @Override
    public String[] getColumnsNames() {
        // Returns the shared static array itself, not a copy.
        return COLUMN_NAMES;
    }

    @Override
    public Object[][] getDataForPrint() {

        // Prices and totals always show exactly two decimals, with digit grouping and separators
        // from the default locale.
        NumberFormat nf = NumberFormat.getInstance();
        nf.setMinimumFractionDigits(2);
        nf.setMaximumFractionDigits(2);
        ArrayList<String[]> data = new ArrayList<>();
        int no = 1;
        boolean valueWithTax = false;
        // With no flag, line totals are shown without tax.
        if (getFlag() != null) {
            valueWithTax = getFlag().getValueWithTax();
        }

        // The stored collection wins whenever it is non-null, even when it is empty. lazyProducts
        // is read only before syncLazyProducts() has attached a collection.
        if (invoiceProducts != null) {
            for (InvoiceProductEntity invEntity : invoiceProducts) {
                String descriptionProduct;
                boolean description = invEntity.getDescription() != null && !invEntity.getDescription().isEmpty();
                descriptionProduct = description ? invEntity.getDescription() : "";
                String total = "";
                if (valueWithTax) {
                    total = nf.format(invEntity.getTotalAll());
                } else {
                    total = nf.format(invEntity.getTotalNoTax());
                }
                data.add(new String[]{String.valueOf(no), invEntity.getName(), descriptionProduct, invEntity.getQuantity().toPlainString(), nf.format(invEntity.getPrice()), total, "0"});
                no++;
            }

        } else if (lazyProducts != null) {

            for (InvoiceProduct invEntity : lazyProducts) {
                String descriptionProduct;
                boolean description = invEntity.getDescription() != null && !invEntity.getDescription().isEmpty();
                descriptionProduct = description ? invEntity.getDescription() : "";
                String total = "";
                if (valueWithTax) {
                    total = nf.format(invEntity.getTotalAll());
                } else {
                    total = nf.format(invEntity.getTotalNoTax());
                }
                data.add(new String[]{String.valueOf(no), invEntity.getName(), descriptionProduct, invEntity.getQuantity().toPlainString(), nf.format(invEntity.getPrice()), total, "0"});
                no++;
            }

        }

        // The report always gets at least one row, so an invoice without lines still prints its
        // header and totals.
        if (data.isEmpty()) {
            data.add(new String[]{"", "", "", "", "", ""});
        }

        return data.toArray(new String[0][]);
    }

    @Override
    public Object[][] getDataForPrintAlb() {
        // Invoices supply no data for this alternate print layout.
        return null;
    }

    /**
     * Builds the report parameter map. Some keys are put only in certain branches. flag is read
     * without a null check.
     */
    @Override
    public Map<String, Object> getJasperParams() {

        NumberFormat nf = NumberFormat.getInstance();
        nf.setMinimumFractionDigits(2);
        nf.setMaximumFractionDigits(2);

        CompanyDetailsEntity cd = companyDetails;
        Map<String, Object> params = new HashMap<>();
        // Every amount is rounded to 2 decimal places with HALF_UP before formatting, so 10.005
        // prints as 10.01.
        int precision = 2;

        params.put("detail_no", "No");
        params.put("detail_product", flag.getProductLabel());
        params.put("detail_quantity", flag.getQuantityLabel());
        params.put("detail_price", flag.getPriceLabel());
        params.put("detail_amount", "Amount");
        params.put("show_ship_to", flag.isShowAddress());

        if (cd != null && cd.getCurrency() != null) {
            // Display symbol of the company currency. An empty string is used when the company
            // details or their currency are missing.
            params.put("currency_symbol", cd.getCurrency().getSymbol());
        } else {
            params.put("currency_symbol", "");
        }

        params.put("title_txt_document", SBStringUtils.formatLabel(flag.getInvoiceLabel()));

        if (number != null) {
            params.put("title_document_numbrer", number);
        } else {
            params.put("title_document_numbrer", "");
        }

        params.put("title_txt_amount_due", "Amount Due");

        // A missing total prints "0.00" as the amount due.
        if (totalAll != null) {

            String aDue;

            if (payment != null) {
                // A pending payment that save() has not stored yet is subtracted directly. Total
                // 100 minus a pending payment of 30 gives "70.00".
                aDue = nf.format(totalAll.subtract(payment.getAmount()).setScale(precision, RoundingMode.HALF_UP));

            } else {
                // Otherwise the stored payments are summed against the replaced invoice's id when
                // one is set, and against this invoice's own id when none is.
                aDue = nf.format(totalAll.subtract(InvoicePayment.sumPaid(connectionSource, formerId != 0 ? formerId : id)).setScale(precision, RoundingMode.HALF_UP));
            }
            // Only a paid invoice shows the balance after payments. An unpaid one shows the full
            // total, so a total of 100 with 40 already paid prints "60.00" if isPaid is set and
            // "100.00" if not.
            params.put("title_amount_due", isPaid ? aDue : nf.format(totalAll.setScale(precision, RoundingMode.HALF_UP)));

        } else {

            params.put("title_amount_due", "0.00");
        }

        params.put("title_txt_document_date", SBStringUtils.formatLabel(flag.getInvoiceLabel()) + " Date");

        if (issueDate != null) {
            params.put("title_document_date", Common.longDateFormat.format(issueDate));
        } else {
            params.put("title_document_date", "");
        }

        if (dueDate != null) {
            params.put("title_txt_due_date", "Due Date");
            params.put("title_due_date", Common.longDateFormat.format(dueDate));
        } else {
            params.put("title_txt_due_date", "");
            params.put("title_due_date", "");
        }

        if (poNumber != null && !poNumber.isEmpty()) {
            params.put("title_txt_po_number", "P.O. Number");
            params.put("title_po_number", poNumber);
        } else {
            params.put("title_txt_po_number", "");
            params.put("title_po_number", "");
        }

        if (companyDetails != null) {

            //LOGO EDGE CASE
            String logo = this.getLogo();
            // The "smart_edit_mode" marker clears the stored logo field, so the marker is never
            // printed as a file name.
            if (logo != null && logo.equals("smart_edit_mode")) {
                this.logo = "";
            }

            // An unsaved invoice (id 0 or below) with no logo of its own takes the company logo.
            // For example, id 0, a null logo and a company logo "a.png" end with this.logo =
            // "a.png".
            if ((this.getId() <= 0) && (this.getLogo() == null || this.getLogo().isEmpty())) {
                logo = logo != null && logo.equals("smart_edit_mode") ? "" : companyDetails.getLogo();
            }

            // The chosen logo is written back to the object, so calling getJasperParams() can
            // change what getDocumentLogo() returns afterwards.
            this.logo = logo;
            // The logo path is passed on only if the file exists under Common.logosPath. Otherwise
            // the report gets an empty logo.
            if (logo==null || logo.isEmpty() || !new File(Common.logosPath + logo).isFile()) {
                params.put("title_logo", "");
            } else {
                params.put("title_logo", Common.logosPath + logo);
            }

            // The postal label depends on Common.country: "Postal Code" for Canada and the United
            // Kingdom, "Zip" for every other country. The value starts with ", " so that it can
            // follow the city and state. Zip "73301" gives ", Zip 73301".
            String zip = companyDetails.getZip() != null && !companyDetails.getZip().isEmpty() ? ", " + (Common.country.equals("Canada") || Common.country.equals("United Kingdom") ? "Postal Code" : "Zip") + " " + companyDetails.getZip() : "";
            String address = "";

            if (companyDetails.getAddress() != null && !companyDetails.getAddress().isEmpty()) {
                address = companyDetails.getAddress();
            }

            params.put("title_provider_company_name", companyDetails.getName());
            params.put("title_provider_address", address);
            params.put("title_provider_phone", companyDetails.getTelephone());
            params.put("title_provider_fax", "");
            params.put("title_provider_email", companyDetails.getEmail());
            params.put("title_provider_web", companyDetails.getWebsite());
            StateEntity state = companyDetails.getState();

            if (state != null) {
                String s = "";
                if (state.getCity() != null && !state.getCity().isEmpty()) {
                    s = state.getCity();
                }
                if (state.getState() != null && !state.getState().isEmpty()) {
                    s += ", " + state.getState();
                }
                // With no city and no state, the leading separator is dropped so the line does not
                // start with a comma. Only the zip and country remain, for example "Zip 73301,
                // USA".
                if (s.isEmpty()) {
                    zip = zip.replace(", ", "");
                }
                // Assembled location, for example city "Austin", state "TX", zip "73301" and
                // country "USA" give "Austin, TX, Zip 73301, USA".
                s = s + zip;
                if (state.getCountry() != null && !state.getCountry().isEmpty()) {
                    s += ", " + state.getCountry();
                }

                params.put("title_provider_location", s);

            }

            if (companyDetails.getDetails() != null && !companyDetails.getDetails().isEmpty()) {
                params.put("title_provider_additional_details", companyDetails.getDetails());
            } else {
                params.put("title_provider_additional_details", "");
            }
        } else {

            params.put("title_logo", "");
            params.put("title_provider_company_name", "");
            params.put("title_provider_address", "");
            params.put("title_provider_location", "");
            params.put("title_provider_phone", "");
            params.put("title_provider_fax", "");
            params.put("title_provider_web", "");
            params.put("title_provider_email", "");

        }

        if (clientName != null) {
            params.put("title_billing_company_name", clientName);
        } else {
            params.put("title_billing_company_name", "");
        }

        // Billing zip text, built with the same country rule and leading separator as the provider
        // zip.
        String zipB = clientBillingZip != null && !clientBillingZip.isEmpty() ? ", " + (Common.country.equals("Canada") || Common.country.equals("United Kingdom") ? "Postal Code" : "Zip") + " " + clientBillingZip : "";

        if (clientBillingAddress != null && !clientBillingAddress.isEmpty()) {
            params.put("title_billing_address", clientBillingAddress);
        } else {
            params.put("title_billing_address", "");
        }

        if (clientTelephone != null) {
            params.put("title_billing_phone", clientTelephone);
        } else {
            params.put("title_billing_phone", "");
        }

        // The email is put even when it is null, unlike the phone just above, which falls back to
        // "".
        params.put("title_billing_email", clientEmail);
        params.put("title_billing_fax", "");
        params.put("title_billing_web", "");
        // Defaults to empty. It is replaced below only when both the client and the billing state
        // are set.
        params.put("title_billing_location", "");

        // Billing location and client public details come only from a linked client. Free-text
        // client data without a client gets neither.
        if (client != null) {

            StateEntity state = this.getClientBillingState();
            if (state != null) {
                String s = "";
                if (state.getCity() != null && !state.getCity().isEmpty()) {
                    s = state.getCity();
                }
                if (state.getState() != null && !state.getState().isEmpty()) {
                    s += ", " + state.getState();
                }
                if (s.isEmpty()) {
                    zipB = zipB.replace(", ", "");
                }
                s = s + zipB;
                if (state.getCountry() != null && !state.getCountry().isEmpty()) {
                    s += ", " + state.getCountry();
                }

                params.put("title_billing_location", s);

            }
            params.put("title_client_additional_details", client.getDetailsPublic());
        }

        if (clientName != null) {
            params.put("title_shipping_company_name", clientName);
        } else {
            params.put("title_shipping_company_name", "");
        }
        // Shipping zip text. The shipping block reuses the billing name, phone and email, because
        // the invoice stores only one set of client contact fields.
        String zipS = clientShippingZip != null && !clientShippingZip.isEmpty() ? ", " + (Common.country.equals("Canada") || Common.country.equals("United Kingdom") ? "Postal Code" : "Zip") + " " + clientShippingZip : "";

        if (clientShippingAddress != null && !clientShippingAddress.isEmpty()) {
            params.put("title_shipping_address", clientShippingAddress);
        } else {
            params.put("title_shipping_address", "");
        }

        if (clientTelephone != null) {
            params.put("title_shipping_phone", clientTelephone);
        } else {
            params.put("title_shipping_phone", "");
        }
        params.put("title_shipping_fax", "");
        params.put("title_shipping_web", "");
        params.put("title_shipping_location", "");
        params.put("title_shipping_email", clientEmail);

        // The shipping location is filled only when a client is linked and the shipping state is
        // set. Otherwise it keeps the empty default.
        if (client != null) {

            StateEntity state = this.getClientShippingState();
            if (state != null) {
                String s = "";
                if (state.getCity() != null && !state.getCity().isEmpty()) {
                    s = state.getCity();
                }
                if (state.getState() != null && !state.getState().isEmpty()) {
                    s += ", " + state.getState();
                }
                if (s.isEmpty()) {
                    zipS = zipS.replace(", ", "");
                }
                s = s + zipS;
                if (state.getCountry() != null && !state.getCountry().isEmpty()) {
                    s += ", " + state.getCountry();
                }

                params.put("title_shipping_location", s);

            }

        }

        // Icon files are picked by the document color. Color "blue" gives
        // "./images/icons/blue-1.png" through "blue-6.png", one file per contact field.
        String iColor = "./images/icons/" + getColorText();
        params.put("icon_address", iColor + "-1.png");
        params.put("icon_web", iColor + "-2.png");
        params.put("icon_email", iColor + "-3.png");
        params.put("icon_phone", iColor + "-4.png");
        params.put("icon_mail", iColor + "-5.png");
        params.put("icon_details", iColor + "-6.png");

        params.put("showAmountDue", "true");
        params.put("bottom_txt_subtotal", "Subtotal");

        if (invoiceNotes != null) {
            params.put("bottom_notes", invoiceNotes);
        } else {
            params.put("bottom_notes", "");
        }

        params.put("bottom_conditions", "");
        params.put("bottom_txt_total_document", "Total " + SBStringUtils.formatLabel(flag.getInvoiceLabel()));

        if (totalNoTax != null) {
            params.put("bottom_subtotal", nf.format(totalNoTax.setScale(precision, RoundingMode.HALF_UP)));
        } else {
            params.put("bottom_subtotal", "");
        }
        if (totalTax != null) {

            // Discount amount and discount percentage. Both stay zero when the discount step below
            // fails, and then no line is reduced.
            BigDecimal dv = BigDecimal.ZERO;
            BigDecimal dp = BigDecimal.ZERO;

            // LinkedHashMap keeps insertion order, so the discount line prints first and each tax
            // follows in the order it is first met.
            LinkedHashMap<String, BigDecimal> taxes = new LinkedHashMap<>();
            try {
                // The discount becomes a negative line: 10% of a 200 subtotal gives "Discount
                // (10%)" = -20. A 0 discount still adds a line showing 0.00. A null discount
                // throws inside the try, and the line is left out.
                BigDecimal discountValue = discount.divide(new BigDecimal(100));
                discountValue = discountValue.multiply(totalNoTax).multiply(new BigDecimal(-1));
                dv = discountValue;
                dp = discount;
                taxes.put("Discount (" + discount + "%)", discountValue);
            } catch (Exception ex) {
            }
            if (invoiceProducts != null) {
                for (InvoiceProductEntity invEntity : invoiceProducts) {
                    TaxEntity t = invEntity.getTax();
                    // Lines whose tax has the same id as Common.tax add no breakdown entry.
                    if (t.getId() == Common.tax.getId()) {
                        continue;
                    }

                    if (t.getType().equals("composed")) {
                        try {
                            // The base for a composed tax is the line's net amount less the
                            // discount percentage. A net amount of 200 with a 10% discount gives a
                            // base of 180.
                            BigDecimal value = (invEntity.getTotalNoTax().subtract(dp.divide(new BigDecimal(100)).multiply(invEntity.getTotalNoTax())));
                            BigDecimal taxValue = BigDecimal.ZERO;
                            List<TaxEntity> combined = Tax.findComponentTaxes(Common.connection.getConnection(), t.getId());
                            taxValue = value;
                            for (TaxEntity taxEntity : combined) {
                                // Each component's tax is taxAmount() on the current base, stored
                                // on the component entity as its taxValue.
                                BigDecimal auxValue = taxValue.subtract(Tax.taxAmount(taxValue, taxEntity.getTaxPercentage()));
                                taxEntity.setTaxValue(taxValue.subtract(auxValue));

                                // With explicit order, the next component is computed on the
                                // current base minus this component's tax: if the first gives 9 on
                                // 180, the next uses 171. Without it, every component uses the
                                // same base.
                                if (t.isExplicitOrder()) {
                                    taxValue = auxValue;
                                }
                                // Amounts are summed by the "name (percent%)" label, so the same
                                // tax reached from several lines or composed taxes prints as one
                                // total.
                                BigDecimal val = taxes.get(taxEntity.getTaxName() + " (" + taxEntity.getTaxPercentage() + "%)");
                                BigDecimal taxToAdd = taxEntity.getTaxValue();

                                if (val == null) {
                                    taxes.put(taxEntity.getTaxName() + " (" + taxEntity.getTaxPercentage() + "%)", taxToAdd);
                                } else {
                                    taxes.put(taxEntity.getTaxName() + " (" + taxEntity.getTaxPercentage() + "%)", val.add(taxToAdd));
                                }
                            }
                        } catch (Exception ex) {
                            // A failure, for example while looking up component taxes, is only
                            // printed. Components already added for that line stay, and later
                            // lines still run.
                            ex.printStackTrace();
                        }
                    } else {
                        BigDecimal val = taxes.get(t.getTaxName() + " (" + t.getTaxPercentage() + "%)");
                        // A simple tax is computed on the full net line amount and then reduced by
                        // the discount percentage. Tax 20 with a 10% discount adds 18.
                        BigDecimal calculatedTax = Tax.taxAmount(invEntity.getTotalNoTax(), t.getTaxPercentage());
                        BigDecimal taxToAdd = calculatedTax.subtract(dp.divide(new BigDecimal(100)).multiply(calculatedTax));

                        if (val == null) {
                            taxes.put(t.getTaxName() + " (" + t.getTaxPercentage() + "%)", taxToAdd);
                        } else {
                            taxes.put(t.getTaxName() + " (" + t.getTaxPercentage() + "%)", val.add(taxToAdd));
                        }
                    }

                }
            } else if (lazyProducts != null) {
                // Same breakdown for unsaved lines, used only when the stored collection is null.
                for (InvoiceProduct invEntity : lazyProducts) {
                    TaxEntity t = invEntity.getTax();
                    if (t.getId() == Common.tax.getId()) {
                        continue;
                    }
                    if (t.getType().equals("composed")) {
                        try {
                            BigDecimal value = (invEntity.getTotalNoTax().subtract(dp.divide(new BigDecimal(100)).multiply(invEntity.getTotalNoTax())));
                            BigDecimal taxValue = BigDecimal.ZERO;
                            List<TaxEntity> combined = Tax.findComponentTaxes(Common.connection.getConnection(), t.getId());
                            taxValue = value;
                            for (TaxEntity taxEntity : combined) {
                                BigDecimal auxValue = taxValue.subtract(Tax.taxAmount(taxValue, taxEntity.getTaxPercentage()));
                                taxEntity.setTaxValue(taxValue.subtract(auxValue));

                                if (t.isExplicitOrder()) {
                                    taxValue = auxValue;
                                }
                                BigDecimal val = taxes.get(taxEntity.getTaxName() + " (" + taxEntity.getTaxPercentage() + "%)");
                                BigDecimal taxToAdd = taxEntity.getTaxValue();

                                if (val == null) {
                                    taxes.put(taxEntity.getTaxName() + " (" + taxEntity.getTaxPercentage() + "%)", taxToAdd);
                                } else {
                                    taxes.put(taxEntity.getTaxName() + " (" + taxEntity.getTaxPercentage() + "%)", val.add(taxToAdd));
                                }
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    } else {
                        BigDecimal val = taxes.get(t.getTaxName() + " (" + t.getTaxPercentage() + "%)");
                        BigDecimal calculatedTax = Tax.taxAmount(invEntity.getTotalNoTax(), t.getTaxPercentage());
                        BigDecimal taxToAdd = calculatedTax.subtract(dp.divide(new BigDecimal(100)).multiply(calculatedTax));

                        if (val == null) {
                            taxes.put(t.getTaxName() + " (" + t.getTaxPercentage() + "%)", taxToAdd);
                        } else {
                            taxes.put(t.getTaxName() + " (" + t.getTaxPercentage() + "%)", val.add(taxToAdd));
                        }
                    }

                }
            }

            // Builds two newline-joined texts that line up row by row, for example "Discount
            // (10%)\nVAT (20%)" next to "-20.00\n36.00". The report prints them as parallel
            // columns.
            StringBuffer sbTaxes = new StringBuffer();
            StringBuffer sbValues = new StringBuffer();
            for (String key : taxes.keySet()) {

                if (sbTaxes.length() > 0) {
                    sbTaxes.append("\n");

                }
                sbTaxes.append(key);
                if (sbValues.length() > 0) {
                    sbValues.append("\n");
                }
                sbValues.append(nf.format(taxes.get(key).setScale(precision, RoundingMode.HALF_UP)));
            }
            params.put("bottom_txt_total_tax", sbTaxes.toString());
            // With no discount or tax rows, the subtotal label and value are blanked, so the
            // report shows only the total.
            if (sbTaxes.toString().isEmpty()) {
                params.put("bottom_txt_subtotal", "");
                params.put("bottom_subtotal", "");
            }

            params.put("bottom_tax", sbValues.toString());

        } else {
            // Without a tax total, bottom_tax is empty and bottom_txt_total_tax is not put at all.
            params.put("bottom_tax", "");
        }

        if (totalAll != null) {
            params.put("bottom_total_document", nf.format(totalAll.setScale(precision, RoundingMode.HALF_UP)));
        } else {
            params.put("bottom_total_document", "");
        }

        // PAYPAL
        params.put("pay_link", "");
        if (isPayOnline) {
            // The pay link currency defaults to "USD". The company currency code is read with
            // getCurrencySymbol(), while the display symbol above comes from getSymbol().
            String currency = "USD";
            if (cd != null && cd.getCurrency() != null) {
                currency = this.getCompanyDetails().getCurrency().getCurrencySymbol();
            }

            // The link carries the pay email, the currency, the unrounded total and a description
            // such as "Invoice 1042".
            String link = PayPalUtilities.buildPayLink(getPayEmail(), currency, getTotalAll(), capitalize(getDocumentTypeName()) + " " + getNumber());

            params.put("pay_link", link);

        }
        return params;

    }

    @Override
    public Integer getLayout() {
        return super.getLayout();
    }

    @Override
    public void setLayout(Integer layout) {
        super.setLayout(layout);
    }

    String capitalize(String input) {
        // Upper-cases only the first character. The input must be non-empty, since substring(0, 1)
        // on "" throws. Here it is called with DOCUMENT_TYPE, which gives "Invoice".
        return input.substring(0, 1).toUpperCase() + input.substring(1);
    }

    @Override
    public String getDocumentTypeName() {
        return DOCUMENT_TYPE;
    }

    @Override
    public String getSaveFilePath() {
        // The path is kept in the application config under "invoices_save_path", so it is shared
        // by all invoices, not held per document.
        return Common.config.getFlag("invoices_save_path");
    }

    @Override
    public void setSaveFilePath(String path) {
        Common.config.setFlag("invoices_save_path", path);
    }

    @Override
    public int getClientId() {
        // Requires a linked client; a null client throws NullPointerException.
        return this.client.getId();
    }

    @Override
    public String getColorText() {
        return this.color;
    }

    @Override
    public void setColorText(String color) {
        this.color = color;
    }

    /**
     * @return the estimate
     */
    public Estimate getEstimate() {
        return estimate;
    }

    /**
     * @param estimate the estimate to set
     */
    public void setEstimate(Estimate estimate) {
        this.estimate = estimate;
    }

    @Override
    public String getPageSizeText() {
        // Requires a page size; a null pageSize throws NullPointerException.
        return this.pageSize.getFormat();
    }

    public Integer getFormerId() {
        return formerId;
    }

    public void setFormerId(Integer formerId) {
        this.formerId = formerId;
    }

    @Override
    public int hashCode() {
        // Combines id and the compared entity fields with multiplier 61, matching the fields that
        // equals() checks. Product lines, lazy products, estimate, formerId and payment are left
        // out of both. The hash changes whenever any of these fields changes.
        int hash = 3;
        hash = 61 * hash + this.id;
        hash = 61 * hash + (this.number != null ? this.number.hashCode() : 0);
        hash = 61 * hash + (this.issueDate != null ? this.issueDate.hashCode() : 0);
        hash = 61 * hash + (this.dueDate != null ? this.dueDate.hashCode() : 0);
        hash = 61 * hash + (this.companyDetails != null ? this.companyDetails.hashCode() : 0);
        hash = 61 * hash + (this.client != null ? this.client.hashCode() : 0);
        hash = 61 * hash + (this.clientName != null ? this.clientName.hashCode() : 0);
        hash = 61 * hash + (this.clientCode != null ? this.clientCode.hashCode() : 0);
        hash = 61 * hash + (this.clientEmail != null ? this.clientEmail.hashCode() : 0);
        hash = 61 * hash + (this.clientTelephone != null ? this.clientTelephone.hashCode() : 0);
        hash = 61 * hash + (this.clientContact != null ? this.clientContact.hashCode() : 0);
        hash = 61 * hash + (this.clientBillingAddress != null ? this.clientBillingAddress.hashCode() : 0);
        hash = 61 * hash + (this.clientBillingZip != null ? this.clientBillingZip.hashCode() : 0);
        hash = 61 * hash + (this.clientBillingCity != null ? this.clientBillingCity.hashCode() : 0);
        hash = 61 * hash + (this.clientShippingAddress != null ? this.clientShippingAddress.hashCode() : 0);
        hash = 61 * hash + (this.clientShippingZip != null ? this.clientShippingZip.hashCode() : 0);
        hash = 61 * hash + (this.clientShippingCity != null ? this.clientShippingCity.hashCode() : 0);
        hash = 61 * hash + (this.isPaid ? 1 : 0);
        hash = 61 * hash + (this.isDraft ? 1 : 0);
        hash = 61 * hash + (this.totalNoTax != null ? this.totalNoTax.hashCode() : 0);
        hash = 61 * hash + (this.totalTax != null ? this.totalTax.hashCode() : 0);
        hash = 61 * hash + (this.totalAll != null ? this.totalAll.hashCode() : 0);
        hash = 61 * hash + (this.internalNotes != null ? this.internalNotes.hashCode() : 0);
        hash = 61 * hash + (this.invoiceNotes != null ? this.invoiceNotes.hashCode() : 0);
        hash = 61 * hash + (this.deleted != null ? this.deleted.hashCode() : 0);
        hash = 61 * hash + (this.color != null ? this.color.hashCode() : 0);
        hash = 61 * hash + (this.poNumber != null ? this.poNumber.hashCode() : 0);
        hash = 61 * hash + (this.logo != null ? this.logo.hashCode() : 0);
        hash = 61 * hash + (this.pageSize != null ? this.pageSize.hashCode() : 0);
        hash = 61 * hash + (this.clientBillingState != null ? this.clientBillingState.hashCode() : 0);
        hash = 61 * hash + (this.clientShippingState != null ? this.clientShippingState.hashCode() : 0);
        hash = 61 * hash + (this.payEmail != null ? this.payEmail.hashCode() : 0);
        hash = 61 * hash + (this.isPayOnline ? 1 : 0);
        hash = 61 * hash + (this.flag != null ? this.flag.hashCode() : 0);
        hash = 61 * hash + (this.layout != null ? this.layout.hashCode() : 0);
        hash = 61 * hash + (this.discount != null ? this.discount.hashCode() : 0);
        hash = 61 * hash + (this.sent ? 1 : 0);
        return hash;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        // An exact class match is required, so an Invoice is never equal to a plain InvoiceEntity
        // with the same data.
        if (getClass() != obj.getClass()) {
            return false;
        }
        final Invoice other = (Invoice) obj;
        if (this.id != other.id) {
            return false;
        }
        if ((this.number == null) ? (other.number != null) : !this.number.equals(other.number)) {
            return false;
        }
        if (this.issueDate != other.issueDate && (this.issueDate == null || !this.issueDate.equals(other.issueDate))) {
            return false;
        }
        if (this.dueDate != other.dueDate && (this.dueDate == null || !this.dueDate.equals(other.dueDate))) {
            return false;
        }
        if (this.companyDetails != other.companyDetails && (this.companyDetails == null || !this.companyDetails.equals(other.companyDetails))) {
            return false;
        }
        if (this.client != other.client && (this.client == null || !this.client.equals(other.client))) {
            return false;
        }
        if ((this.clientName == null) ? (other.clientName != null) : !this.clientName.equals(other.clientName)) {
            return false;
        }
        if ((this.clientCode == null) ? (other.clientCode != null) : !this.clientCode.equals(other.clientCode)) {
            return false;
        }
        if ((this.clientEmail == null) ? (other.clientEmail != null) : !this.clientEmail.equals(other.clientEmail)) {
            return false;
        }
        if ((this.clientTelephone == null) ? (other.clientTelephone != null) : !this.clientTelephone.equals(other.clientTelephone)) {
            return false;
        }
        if ((this.clientContact == null) ? (other.clientContact != null) : !this.clientContact.equals(other.clientContact)) {
            return false;
        }
        if ((this.clientBillingAddress == null) ? (other.clientBillingAddress != null) : !this.clientBillingAddress.equals(other.clientBillingAddress)) {
            return false;
        }
        if ((this.clientBillingZip == null) ? (other.clientBillingZip != null) : !this.clientBillingZip.equals(other.clientBillingZip)) {
            return false;
        }
        if ((this.clientBillingCity == null) ? (other.clientBillingCity != null) : !this.clientBillingCity.equals(other.clientBillingCity)) {
            return false;
        }
        if ((this.clientShippingAddress == null) ? (other.clientShippingAddress != null) : !this.clientShippingAddress.equals(other.clientShippingAddress)) {
            return false;
        }
        if ((this.clientShippingZip == null) ? (other.clientShippingZip != null) : !this.clientShippingZip.equals(other.clientShippingZip)) {
            return false;
        }
        if ((this.clientShippingCity == null) ? (other.clientShippingCity != null) : !this.clientShippingCity.equals(other.clientShippingCity)) {
            return false;
        }
        if (this.isPaid != other.isPaid) {
            return false;
        }
        if (this.isDraft != other.isDraft) {
            return false;
        }
        // BigDecimal.equals also compares scale, so totals of 10.0 and 10.00 make two invoices
        // unequal.
        if (this.totalNoTax != other.totalNoTax && (this.totalNoTax == null || !this.totalNoTax.equals(other.totalNoTax))) {
            return false;
        }
        if (this.totalTax != other.totalTax && (this.totalTax == null || !this.totalTax.equals(other.totalTax))) {
            return false;
        }
        if (this.totalAll != other.totalAll && (this.totalAll == null || !this.totalAll.equals(other.totalAll))) {
            return false;
        }
        if ((this.internalNotes == null) ? (other.internalNotes != null) : !this.internalNotes.equals(other.internalNotes)) {
            return false;
        }
        if ((this.invoiceNotes == null) ? (other.invoiceNotes != null) : !this.invoiceNotes.equals(other.invoiceNotes)) {
            return false;
        }
        if ((this.deleted == null) ? (other.deleted != null) : !this.deleted.equals(other.deleted)) {
            return false;
        }
        if ((this.color == null) ? (other.color != null) : !this.color.equals(other.color)) {
            return false;
        }
        if ((this.poNumber == null) ? (other.poNumber != null) : !this.poNumber.equals(other.poNumber)) {
            return false;
        }
        if ((this.logo == null) ? (other.logo != null) : !this.logo.equals(other.logo)) {
            return false;
        }
        if (this.pageSize != other.pageSize && (this.pageSize == null || !this.pageSize.equals(other.pageSize))) {
            return false;
        }
        if (this.clientBillingState != other.clientBillingState && (this.clientBillingState == null || !this.clientBillingState.equals(other.clientBillingState))) {
            return false;
        }
        if (this.clientShippingState != other.clientShippingState && (this.clientShippingState == null || !this.clientShippingState.equals(other.clientShippingState))) {
            return false;
        }
        if ((this.payEmail == null) ? (other.payEmail != null) : !this.payEmail.equals(other.payEmail)) {
            return false;
        }
        if (this.isPayOnline != other.isPayOnline) {
            return false;
        }
        if (this.flag != other.flag && (this.flag == null || !this.flag.equals(other.flag))) {
            return false;
        }
        if (this.layout != other.layout && (this.layout == null || !this.layout.equals(other.layout))) {
            return false;
        }
        if (this.discount != other.discount && (this.discount == null || !this.discount.equals(other.discount))) {
            return false;
        }
        if (this.sent != other.sent) {
            return false;
        }
        return true;
    }

    public void setPayment(Payment p) {
        // Besides being stored by save(), a pending payment changes the amount due that
        // getJasperParams() shows.
        this.payment = p;
    }

    public void setInvoicePayment(InvoicePayment ip) {
        this.invoicePayment = ip;
    }

    @Override
    public String getDocumentLogo() {
        return logo;
    }

    @Override
    public void setDocumentLogo(String logo) {

        this.logo = logo;

    }

    @Override
    public boolean isShowResend() {
        // A resend is offered only for an invoice that replaces an earlier one and is already
        // marked sent.
        return formerId != 0 && sent;
    }

}
