/*
 * Manages one estimate: loading it, saving it with its line items, querying the estimate table,
 * and turning it into print data. An instance is built in one of three ways: from an id, which
 * reloads its columns through the DAO; by copying an already loaded entity; or empty, for a new
 * estimate. Line items added with addProduct wait in an in-memory list until save calls
 * saveWithProducts, which inserts the estimate and then attaches those items inside one ORMLite
 * transaction. Static helpers answer questions about the estimate table, such as the latest issue
 * date, number ordering and defaults. For printing, getDataForPrint builds the line rows and
 * getJasperParams builds the named values the report template reads; both read the persisted
 * product collection when it exists and fall back to the in-memory list.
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
import brivomex.db.SBConnection;
import brivomex.entities.CompanyDetailsEntity;
import brivomex.entities.EstimateEntity;
import brivomex.entities.EstimateProductEntity;
import brivomex.entities.StateEntity;
import brivomex.entities.TaxEntity;
import brivomex.jasper.Document;
import brivomex.utils.SBStringUtils;

/**
 * The persisted estimate columns come from EstimateEntity; Document adds what the print layer asks
 * for, such as rows, parameters, colour, logo and save path.
 */
public class Estimate extends EstimateEntity implements Document {

    /**
     * Returned by getDocumentTypeName to tell the print layer this document is an estimate.
     */
    public static final String documentType = "estimate";

    /**
     * Seven headers, one per value in each row that getDataForPrint builds, in the same order.
     */
    static final String[] columnNames = new String[]{"NO", "PRODUCT", "DESCRIPTION", "QUANTITY", "PRICE", "AMOUNT", "BREAK"};

    // Database connection
    private Dao<EstimateEntity, Integer> mainDao;
    /**
     * Read from the shared connection when the object is built, before any constructor body runs.
     * The id constructor checks it for null, and save uses it for the transaction.
     */
    private JdbcConnectionSource connectionSource = Common.connection.getConnection();
    /**
     * Line items not yet in the database; saveProducts copies them into the foreign collection.
     * The print methods read them only when estimateProducts is null.
     */
    private List<EstimateProduct> lazyProducts = new ArrayList<EstimateProduct>();

    /**
     * Only stored and returned here for the Document caller; nothing in this class reads it
     * otherwise.
     */
    int printId = 0;
    /**
     * Id of an earlier row this estimate replaces; 0 means none. When it is non-zero, save flags
     * that row as deleted and isShowResend can return true.
     */
    Integer formerId = 0;

    /**
     * Delegates to this(0) so a DAO is created without a reload (id 0 skips the refresh), then
     * copies each mapped column from the given entity. The product collection and the related
     * objects are assigned by reference, not copied. lazyProducts stays empty, and printId and
     * formerId stay 0.
     */
    public Estimate(EstimateEntity estimateEntity) {
        this(0);
        this.id = estimateEntity.getId();
        this.number = estimateEntity.getNumber();
        this.issueDate = estimateEntity.getIssueDate();
        this.validUntil = estimateEntity.getValidUntil();
        this.companyDetails = estimateEntity.getCompanyDetails();
        this.client = estimateEntity.getClient();
        this.clientName = estimateEntity.getClientName();
        this.clientCode = estimateEntity.getClientCode();
        this.clientEmail = estimateEntity.getClientEmail();
        this.clientTelephone = estimateEntity.getClientTelephone();
        this.clientContact = estimateEntity.getClientContact();
        this.clientBillingAddress = estimateEntity.getClientBillingAddress();
        this.clientBillingZip = estimateEntity.getClientBillingZip();
        this.clientBillingCity = estimateEntity.getClientBillingCity();
        this.clientShippingAddress = estimateEntity.getClientShippingAddress();
        this.clientShippingZip = estimateEntity.getClientShippingZip();
        this.clientShippingCity = estimateEntity.getClientShippingCity();
        this.isPaid = estimateEntity.isPaid();
        this.isDraft = estimateEntity.isDraft();
        this.totalNoTax = estimateEntity.getTotalNoTax();
        this.totalTax = estimateEntity.getTotalTax();
        this.totalAll = estimateEntity.getTotalAll();
        this.internalNotes = estimateEntity.getInternalNotes();
        this.estimateNotes = estimateEntity.getEstimateNotes();
        this.deleted = estimateEntity.getDeleted();
        this.color = estimateEntity.getColor();
        this.poNumber = estimateEntity.getPoNumber();
        this.pageSize = estimateEntity.getPageSize();
        this.clientBillingState = estimateEntity.getClientBillingState();
        this.clientShippingState = estimateEntity.getClientShippingState();
        this.estimateProducts = estimateEntity.getEstimateProducts();
        this.logo = estimateEntity.getLogo();
        this.flag = estimateEntity.getFlag();
        this.layout = estimateEntity.getLayout();
        this.discount = estimateEntity.getDiscount();
        this.sent = estimateEntity.isSent();
    }

    /**
     * Starts a new, unsaved estimate: the DAO is created if a connection exists, and no row is
     * read.
     */
    public Estimate() {
        this(0);
    }

    /**
     * If there is no connection, mainDao stays null, and create, update, delete and findById will
     * then fail. A database error is thrown as a RuntimeException.
     */
    public Estimate(Integer id) {
        // With a null source the whole block is skipped, so the object is still usable as plain
        // data, for example for printing.
        if (connectionSource != null) {
            try {
                mainDao = DaoManager.createDao(connectionSource, EstimateEntity.class);
                // A null or 0 id means a new estimate. Otherwise refresh copies that row's columns
                // into this object; the row count it returns is not checked here, unlike in
                // getById.
                if (id != null && id != 0) {
                    setId(id);
                    mainDao.refresh(this);
                }
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
    }

    /**
     * Rebuilds mainDao from whatever Common.connection holds now, so an instance created without a
     * connection can still use create, update, delete and findById.
     */
    public void initDao() {
        try {
            mainDao = DaoManager.createDao(Common.connection.getConnection(), EstimateEntity.class);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Inserts only the estimate row through mainDao; lazyProducts is not written, unlike save.
     */
    public void create() throws Exception {
        mainDao.create(this);
    }

    /**
     * Returns a separate entity loaded by id, or whatever ORMLite returns when no row has that id;
     * this object is not changed.
     */
    public EstimateEntity findById(Integer id) throws Exception {
        return mainDao.queryForId(id);
    }

    /**
     * Writes this object's column values to the row matching its id; line items are untouched.
     */
    public void update() throws Exception {
        mainDao.update(this);
    }

    /**
     * Removes the row by its id; ORMLite does not remove the line items here.
     */
    public void delete() throws Exception {
        mainDao.delete(this);
    }

    @Override
    public void save() throws Exception {
        // The new version with its items is inserted first; the former row is flagged only if that
        // insert succeeds, because an exception leaves the method before the flagging step. The
        // flagging step runs outside the insert transaction.
        Estimate.saveWithProducts(this.connectionSource, this);

        // Mark the former version of the estimate as deleted
        if (formerId != 0) {
            // Uses a fresh DAO on the shared connection rather than mainDao, so this step works
            // even if mainDao was never created.
            Dao<EstimateEntity, Integer> estimateDao = DaoManager.createDao(Common.connection.getConnection(), EstimateEntity.class);
            UpdateBuilder<EstimateEntity, Integer> updateBuilder = estimateDao.updateBuilder();
            // Only the deleted column of the single row whose id equals formerId is changed; the
            // row stays in the table, and the queries here that filter on deleted = 'n' no longer
            // see it.
            updateBuilder.updateColumnValue("deleted", "y");
            updateBuilder.where().eq("id", formerId);
            updateBuilder.update();
        }
    }

    /**
     * callInTransaction commits when the callable returns normally and rolls back when it throws,
     * so the estimate row and its line items are stored together or not at all.
     */
    public static void saveWithProducts(final JdbcConnectionSource connectionSource, final Estimate estimate) throws SBDaoException, SQLException {
        TransactionManager.callInTransaction(connectionSource, new Callable() {

            public Void doSave() throws Exception {
                Dao<EstimateEntity, Integer> estimateDao = DaoManager.createDao(connectionSource, EstimateEntity.class);
                // The estimate must exist as a row before its items are added, since saveProducts
                // binds the foreign collection to this estimate.
                estimateDao.create(estimate);

                estimate.saveProducts(connectionSource);

                return null;
            }

            @Override
            public Object call() throws Exception {
                return doSave();
            }
        });
    }

    /**
     * Returns the newest issue date among non-deleted estimates. Any failure falls back to the
     * current time: a query error, a null MAX on an empty table, or a value Common.dbDateFormat
     * cannot parse.
     */
    public static Date getLastIssueDate(SBConnection connection) {
        // Created before the query, so the fallback value is the moment of the call.
        Date ret = new Date();

        try {
            Dao<EstimateEntity, Integer> estimateDao = DaoManager.createDao(connection.getConnection(), EstimateEntity.class);
            GenericRawResults<String[]> rawResults = estimateDao.queryRaw("SELECT MAX(issue_date) from estimate where deleted='n'", new String[]{});

            List<String[]> results = rawResults.getResults();
            String date = results.get(0)[0];

            return Common.dbDateFormat.parse(date);
        } catch (Exception e) {
            return ret;
        }
    }

    /**
     * Decides whether the PO field is in use by taking a majority vote over the three highest-id
     * rows, deleted ones included. A null or empty po_number counts as no. For example, values
     * "A-17", null and "" give yes 1 and no 2, so the result is false. Ties and an empty table
     * give false, while a database error gives true.
     */
    public static boolean usesPoNumber(SBConnection connection) {
        boolean ret = true;
        int yes, no;

        try {
            Dao<EstimateEntity, Integer> estimatesDao = DaoManager.createDao(connection.getConnection(), EstimateEntity.class);
            GenericRawResults<String> rawResults
                    = estimatesDao.queryRaw("SELECT po_number from estimate ORDER BY id DESC LIMIT 3",
                            new RawRowMapper<String>() {
                                // The query selects one column, so each row maps to its first
                                // value.
                                public String mapRow(String[] columnNames,
                                        String[] resultColumns) {
                                    return resultColumns[0];
                                }
                            }, new String[]{});

            yes = 0;
            no = 0;

            List<String> poList = rawResults.getResults();
            for (String po : poList) {
                if (po == null || po.isEmpty()) {
                    no += 1;
                } else {
                    yes += 1;
                }
            }

        } catch (SQLException ex) {
            ex.printStackTrace();
            return ret;
        }

        return yes > no;
    }

    /**
     * Returns null when id is null or when refresh finds no row; refresh returns the number of
     * rows read, so 0 means no estimate has that id. Deleted estimates are still returned.
     */
    public static Estimate getById(final JdbcConnectionSource connectionSource, final Integer id) throws Exception {
        Estimate retVal = null;

        Dao<EstimateEntity, Integer> estimateDao = DaoManager.createDao(connectionSource, EstimateEntity.class);

        if (id != null) {
            retVal = new Estimate();
            retVal.setId(id);

            if (estimateDao.refresh(retVal) == 0) {
                retVal = null;
            }
        }

        return retVal;
    }

    /**
     * Returns a copy of the highest-id estimate, deleted or not, or null on an empty table. The
     * query runs on Common.connection, not on the connectionSource argument.
     */
    public static Estimate getLast(final JdbcConnectionSource connectionSource) throws SBDaoException, SQLException {
        Estimate retVal = null;

        Dao<EstimateEntity, Integer> dao = DaoManager.createDao(Common.connection.getConnection(), EstimateEntity.class);
        PreparedQuery<EstimateEntity> pq = dao.queryBuilder().orderBy("id", false).limit(1L).prepare();

        List<EstimateEntity> list = dao.query(pq);
        if (list.size() > 0) {
            retVal = new Estimate(list.get(0));
        }

        return retVal;
    }

    /**
     * Returns the first non-deleted estimate with this number, or null. The SelectArg sends the
     * number as a bound parameter, and the prepared query picks up its value when it runs.
     */
    public static Estimate getByNumber(JdbcConnectionSource connectionSource, String number) throws Exception {
        Estimate retVal = null;

        SelectArg selectArg = new SelectArg();

        Dao<EstimateEntity, Integer> estimateDao = DaoManager.createDao(connectionSource, EstimateEntity.class);
        PreparedQuery<EstimateEntity> pq = estimateDao.queryBuilder().where().eq("number", selectArg).and().eq("deleted", "n").prepare();

        // Set after prepare and before query; SelectArg values are read when the query executes.
        selectArg.setValue(number);
        List<EstimateEntity> list = estimateDao.query(pq);
        if (list != null && list.size() > 0) {
            retVal = new Estimate(list.get(0));
        }

        return retVal;
    }

    /**
     * True when any non-deleted estimate dated before the given date has a larger number, compared
     * as integers through CAST. For example, number "105" with a row numbered "110" and issued
     * earlier gives a count of 1 and returns true.
     */
    public static boolean hasHigherNumberBefore(JdbcConnectionSource connectionSource, String number, Date date) throws Exception {
        boolean retVal = false;

        // When Common.hasNonNumericChars flags the number, the method answers false without
        // running the query, since the query compares numbers as integers.
        if (Common.hasNonNumericChars(number)) {
            return retVal;
        }

        Dao<EstimateEntity, Integer> estimatesDao = DaoManager.createDao(connectionSource, EstimateEntity.class);
        // The date is formatted with Common.dbDateFormat so it compares against issue_date in the
        // stored text format.
        GenericRawResults<String[]> queryRaw = estimatesDao.queryRaw("SELECT count(*) FROM estimate WHERE CAST(number as integer) > " + number + " AND issue_date < '" + Common.dbDateFormat.format(date) + "' AND deleted = 'n'", new String[]{});

        List<String[]> results = queryRaw.getResults();
        String[] row = results.get(0); // there should be one result row
        // count(*) returns exactly one row, and its single value is parsed as the count.
        if (Integer.parseInt(row[0]) > 0) {
            retVal = true;
        }

        return retVal;
    }

    /**
     * Mirror of hasHigherNumberBefore. For example, number "105" with a non-deleted row numbered
     * "98" and issued after the date returns true.
     */
    public static boolean hasLowerNumberAfter(JdbcConnectionSource connectionSource, String number, Date date) throws Exception {
        boolean retVal = false;

        if (Common.hasNonNumericChars(number)) {
            return retVal;
        }

        Dao<EstimateEntity, Integer> estimatesDao = DaoManager.createDao(connectionSource, EstimateEntity.class);

        GenericRawResults<String[]> queryRaw = estimatesDao.queryRaw("SELECT count(*) FROM estimate WHERE CAST(number as integer) < " + number + " AND issue_date > '" + Common.dbDateFormat.format(date) + "' AND deleted = 'n'", new String[]{});

        List<String[]> results = queryRaw.getResults();
        String[] row = results.get(0); // there should be one result row
        if (Integer.parseInt(row[0]) > 0) {
            retVal = true;
        }

        return retVal;
    }

    /**
     * Counts every estimate row, including those flagged deleted.
     */
    public static long countAll(SBConnection connection) throws SBDaoException, SQLException {
        Dao<EstimateEntity, Integer> estimateDao = DaoManager.createDao(connection.getConnection(), EstimateEntity.class);
        return estimateDao.countOf();
    }

    public Dao<EstimateEntity, Integer> getMainDao() {
        return mainDao;
    }

    public void setMainDao(Dao<EstimateEntity, Integer> mainDao) {
        this.mainDao = mainDao;
    }

    public List<EstimateProduct> getLazyProducts() {
        return lazyProducts;
    }

    public void setLazyProducts(List<EstimateProduct> lazyProducts) {
        this.lazyProducts = lazyProducts;
    }

    /**
     * Only queues the item in memory; nothing is written until save, through saveProducts.
     */
    public void addProduct(EstimateProduct product) {
        lazyProducts.add(product);
    }

    /**
     * List.remove drops the first element that EstimateProduct.equals matches, and does nothing
     * when none matches.
     */
    public void removeProduct(EstimateProduct product) {
        lazyProducts.remove(product);
    }

    /**
     * assignEmptyForeignCollection replaces estimateProducts with an empty collection tied to this
     * estimate, dropping any previously loaded items from this object. In ORMLite, adding to that
     * collection inserts each item with this estimate as its parent, so the estimate row must
     * already exist.
     */
    public void saveProducts(JdbcConnectionSource connectionSource) throws SQLException {
        Dao<EstimateEntity, Integer> estimateDao = DaoManager.createDao(connectionSource, EstimateEntity.class);
        estimateDao.assignEmptyForeignCollection(this, "estimateProducts");

        for (EstimateProduct item : lazyProducts) {
            estimateProducts.add(item);
        }
    }

    /**
     * Gives the layout of the highest-id estimate, deleted or not, so a new estimate can start
     * from it; an empty table yields layout 1.
     */
    public static int getLastLayout(final JdbcConnectionSource connectionSource) throws Exception {
        // Get last estimate
        Dao<EstimateEntity, Integer> estimateDao = DaoManager.createDao(connectionSource, EstimateEntity.class);
        PreparedQuery<EstimateEntity> pq = estimateDao.queryBuilder().orderBy("id", false).limit(1L).prepare();

        List<EstimateEntity> list = estimateDao.query(pq);
        if (list.size() > 0) {
            return list.get(0).getLayout();
        }

        // Return default layout
        return 1;
    }

    /* Document */
    @Override
    public String getSerie() {
        // Returns null because this class has no series value.
        return null;
    }

    @Override
    public String getNumber() {
        return number;
    }

    @Override
    public int getPrintId() {
        return printId;
    }

    @Override
    public void setPrintId(int printId) {
        this.printId = printId;
    }

    @Override
    public String[] getColumnsNames() {
        return columnNames;
    }

    @Override
    public Object[][] getDataForPrint() {
        // Uses the default locale with exactly two decimals. In an English locale, 1234.5 prints
        // as "1,234.50"; other locales use their own separators.
        NumberFormat nf = NumberFormat.getInstance();
        nf.setMinimumFractionDigits(2);
        nf.setMaximumFractionDigits(2);

        ArrayList<String[]> data = new ArrayList();
        int no = 1;
        // Without a flag object the amount column shows totals before tax.
        boolean valueWithTax = false;

        if (getFlag() != null) {
            valueWithTax = getFlag().getValueWithTax();
        }

        // The persisted collection takes priority, and lazyProducts is used only when
        // estimateProducts is null. An empty persisted collection therefore produces the blank row
        // below.
        if (estimateProducts != null) {
            for (EstimateProductEntity invEntity : estimateProducts) {
                // A null or empty description is printed as "".
                boolean description = invEntity.getDescription() != null && !invEntity.getDescription().isEmpty();
                String descriptionProduct = description ? invEntity.getDescription() : "";

                String total = "";
                if (valueWithTax) {
                    total = nf.format(invEntity.getTotalAll());
                } else {
                    total = nf.format(invEntity.getTotalNoTax());
                }

                // Row order matches columnNames. Quantity uses toPlainString, so 2.500 prints as
                // "2.500" with no exponent and no rounding. The last value is "0" for the BREAK
                // column.
                data.add(new String[]{String.valueOf(no),
                            invEntity.getName(),
                            descriptionProduct,
                            invEntity.getQuantity().toPlainString(),
                            nf.format(invEntity.getPrice()),
                            total,
                            "0"
                        });
                no++;
            }
        } else if (lazyProducts != null) {
            for (EstimateProduct invEntity : lazyProducts) {
                boolean description = invEntity.getDescription() != null && !invEntity.getDescription().isEmpty();
                String descriptionProduct = description ? invEntity.getDescription() : "";

                String total = "";
                if (valueWithTax) {
                    total = nf.format(invEntity.getTotalAll());
                } else {
                    total = nf.format(invEntity.getTotalNoTax());
                }

                data.add(new String[]{String.valueOf(no),
                            invEntity.getName(),
                            descriptionProduct,
                            invEntity.getQuantity().toPlainString(),
                            nf.format(invEntity.getPrice()),
                            total,
                            "0"
                        });
                no++;
            }
        }

        // Guarantees at least one row for the report, even when there are no items.
        if (data.size() == 0) {
            data.add(new String[]{"", "", "", "", "", ""});
        }

        // A String[][] is returned as Object[][], which Java array covariance allows.
        return data.toArray(new String[0][]);
    }

    @Override
    public Object[][] getDataForPrintAlb() {
        // This class has no alternate data set, so it returns null.
        return null;
    }

    @Override
    public Integer getLayout() {
        return super.getLayout();
    }

    @Override
    public void setLayout(Integer layout) {
        super.setLayout(layout);
    }

    /**
     * Builds the parameter map for the report template. flag must be non-null, since its labels
     * are read without a check. Missing optional values become "", and a few keys are set only
     * when their data exists.
     */
    @Override
    public Map<String, Object> getJasperParams() {
        NumberFormat nf = NumberFormat.getInstance();
        nf.setMinimumFractionDigits(2);
        nf.setMaximumFractionDigits(2);

        CompanyDetailsEntity cd = companyDetails;

        Map<String, Object> params = new HashMap();
        // Totals are rounded with setScale(2, HALF_UP) before formatting; for example 10.005
        // becomes 10.01.
        int precision = 2;

		// Details Labels
        params.put("detail_no", "No");
        params.put("detail_product", flag.getProductLabel());
        params.put("detail_quantity", flag.getQuantityLabel());
        params.put("detail_price", flag.getPriceLabel());
        params.put("detail_amount", "Amount");

        // The show_ship_to flag comes straight from the flag object.
        params.put("show_ship_to", flag.isShowAddress());

		/* Currency Symbol */
        if (cd != null && cd.getCurrency() != null) {
            params.put("currency_symbol", cd.getCurrency().getSymbol());
        } else {
            params.put("currency_symbol", "");
        }

		/* Titles */
        params.put("title_txt_document", SBStringUtils.formatLabel(flag.getEstimateLabel()));

        if (number != null) {
            params.put("title_document_numbrer", number);
        } else {
            params.put("title_document_numbrer", "");
        }

        params.put("title_txt_amount_due", "Amount Due");
        if (totalAll != null) {
            // Amount due is totalAll, rounded and formatted with two decimals.
            params.put("title_amount_due", nf.format(totalAll.setScale(precision, RoundingMode.HALF_UP)));
        } else {
            params.put("title_amount_due", "");
        }

        params.put("title_txt_document_date", SBStringUtils.formatLabel(flag.getEstimateLabel()) + " Date");
        if (issueDate != null) {
            params.put("title_document_date", Common.longDateFormat.format(issueDate));
        } else {
            params.put("title_document_date", "");
        }

        params.put("title_txt_due_date", "Valid Until");
        if (validUntil != null) {
            params.put("title_due_date", Common.longDateFormat.format(validUntil));
        } else {
            params.put("title_due_date", "");
        }

        // The label and value are blanked together, so nothing shows for a missing PO number.
        if (poNumber != null && !poNumber.isEmpty()) {
            params.put("title_txt_po_number", "P.O. Number");
            params.put("title_po_number", poNumber);
        } else {
            params.put("title_txt_po_number", "");
            params.put("title_po_number", "");
        }

		/* Branding */
        if (companyDetails != null) {
            // Works out the logo to print and writes it back to this.logo, so calling this method
            // can change the value getDocumentLogo returns. An unsaved estimate (id 0 or less)
            // with no logo of its own falls back to the company logo, and the "smart_edit_mode"
            // marker resolves to "".
            String logo = getLogo();
            if (logo != null && logo.equals("smart_edit_mode")) {
                this.logo = "";
            }
            if (getId() <= 0 && (getLogo() == null || getLogo().isEmpty())) {
                logo = (logo != null && logo.equals("smart_edit_mode")) ? "" : companyDetails.getLogo();
            }
            this.logo = logo;

            // The path is passed only when Common.logosPath plus the name is an existing file;
            // otherwise the template gets "".
            if (logo != null && !logo.isEmpty() && new File(Common.logosPath + logo).isFile()) {
                params.put("title_logo", Common.logosPath + logo);
            } else {
                params.put("title_logo", "");
            }

            /* Data - Provider */
            String zip = (companyDetails.getZip() != null && !companyDetails.getZip().isEmpty()) ? ", " + ((Common.country.equals("Canada") || Common.country.equals("United Kingdom")) ? "Postal Code" : "Zip") + " " + companyDetails.getZip() : "";
            // The provider address is "" when the company has none.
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

            // Builds city, ", state", the zip suffix and ", country". For example, with
            // Common.country not Canada or United Kingdom, "Austin", "TX", "78701", "USA" gives
            // "Austin, TX, Zip 78701, USA". When the state object is null the location key is not
            // set at all.
            StateEntity state = companyDetails.getState();
            if (state != null) {
                String s = "";
                if (state.getCity() != null && !state.getCity().isEmpty()) {
                    s = state.getCity();
                }
                if (state.getState() != null && !state.getState().isEmpty()) {
                    s += ", " + state.getState();
                }
                // With no city or state, the ", " in the zip suffix is removed so the text doesn't
                // start with a comma; for example "Zip 78701, USA".
                if (s.isEmpty()) {
                    zip = zip.replace(", ", "");
                }
                s += zip;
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
            // Without company details every provider text is blank, so the template never shows
            // stale or null-derived text.
            params.put("title_logo", "");
            params.put("title_provider_company_name", "");
            params.put("title_provider_address", "");
            params.put("title_provider_location", "");
            params.put("title_provider_phone", "");
            params.put("title_provider_fax", "");
            params.put("title_provider_email", "");
            params.put("title_provider_web", "");
        }

        /* Data - Billing */
        if (clientName != null) {
            params.put("title_billing_company_name", clientName);
        } else {
            params.put("title_billing_company_name", "");
        }

        // Same rule as the provider zip: ", Postal Code X" when Common.country is Canada or United
        // Kingdom, ", Zip X" otherwise, and "" when there is no zip.
        String zipB = (clientBillingZip != null && !clientBillingZip.isEmpty()) ? ", " + ((Common.country.equals("Canada") || Common.country.equals("United Kingdom")) ? "Postal Code" : "Zip") + " " + clientBillingZip : "";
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
        params.put("title_billing_fax", "");
        params.put("title_billing_web", "");
        // Blank by default; it is replaced only when both a client and a billing state exist.
        params.put("title_billing_location", "");
        // Without a client there is no location and no title_client_additional_details key.
        if (client != null) {
            StateEntity state = getClientBillingState();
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
                s += zipB;
                if (state.getCountry() != null && !state.getCountry().isEmpty()) {
                    s += ", " + state.getCountry();
                }
                params.put("title_billing_location", s);
            }
            params.put("title_client_additional_details", client.getDetailsPublic());
        }

        /* Data - Shipping */
        if (clientName != null) {
            params.put("title_shipping_company_name", clientName);
        } else {
            params.put("title_shipping_company_name", "");
        }

        // Built like zipB from the shipping zip, with the same country rule.
        String zipS = (clientShippingZip != null && !clientShippingZip.isEmpty()) ? ", " + ((Common.country.equals("Canada") || Common.country.equals("United Kingdom")) ? "Postal Code" : "Zip") + " " + clientShippingZip : "";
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
        // Uses the same city, state, zip and country assembly as billing, with the shipping state
        // and zip.
        if (client != null) {
            StateEntity state = getClientShippingState();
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
                s += zipS;
                if (state.getCountry() != null && !state.getCountry().isEmpty()) {
                    s += ", " + state.getCountry();
                }
                params.put("title_shipping_location", s);
            }
        }

        /* Base Icons Path */
        String iColor = "./images/icons/" + this.getColorText();
        // Icon paths come from the colour text; for example, colour "blue" gives
        // "./images/icons/blue-1.png" for the address icon.
        params.put("icon_address", iColor + "-1.png");
        params.put("icon_web", iColor + "-2.png");
        params.put("icon_phone", iColor + "-4.png");
        params.put("icon_mail", iColor + "-5.png");
        params.put("icon_details", iColor + "-6.png");

        /* Bottom */
        params.put("showAmountDue", "true");
        params.put("bottom_txt_subtotal", "Subtotal");
        if (estimateNotes != null) {
            params.put("bottom_notes", estimateNotes);
        } else {
            params.put("bottom_notes", "");
        }
        params.put("bottom_conditions", "");
        // The total label reuses the flag's estimate label, formatted the same way as the title.
        params.put("bottom_txt_total_document", "Total " + SBStringUtils.formatLabel(flag.getEstimateLabel()));
        if (totalNoTax != null) {
            params.put("bottom_subtotal", nf.format(totalNoTax.setScale(precision, RoundingMode.HALF_UP)));
        } else {
            params.put("bottom_subtotal", "");
        }

        // The tax breakdown is built only when totalTax is set. The LinkedHashMap keeps labels in
        // insertion order, and amounts with the same "name (pct%)" label are summed.
        if (totalTax != null) {
            BigDecimal dv = BigDecimal.ZERO;
            BigDecimal dp = BigDecimal.ZERO;

            LinkedHashMap<String, BigDecimal> taxes = new LinkedHashMap<String, BigDecimal>();
            try {
                // The discount line is negative: discount 10 on totalNoTax 200 gives 10/100 × 200
                // × -1 = -20 under "Discount (10%)". If discount is null or the arithmetic throws,
                // the exception is swallowed, dv and dp stay 0, and no discount line is added.
                BigDecimal discountValue = discount.divide(new BigDecimal(100));
                discountValue = discountValue.multiply(totalNoTax).multiply(new BigDecimal(-1));
                dv = discountValue;
                dp = discount;
                taxes.put("Discount (" + discount + "%)", discountValue);
            } catch (Exception e) {

            }
            if (estimateProducts != null) {
                for (EstimateProductEntity invEntity : estimateProducts) {
                    TaxEntity t = invEntity.getTax();
                    // Items whose tax id matches Common.tax's id are skipped and add no tax line.
                    if (t.getId() == Common.tax.getId()) {
                        continue;
                    }

                    // For a composed tax, the base is the item's net amount less its share of the
                    // discount: net 100 with a 10% discount gives 90. Each component is then
                    // computed from Tax.taxAmount on the current base.
                    if (t.getType().equals("composed")) {
                        try {
                            BigDecimal value = invEntity.getTotalNoTax().subtract(dp.divide(new BigDecimal(100)).multiply(invEntity.getTotalNoTax()));
                            BigDecimal taxValue = BigDecimal.ZERO;
                            List<TaxEntity> combined = Tax.findComponentTaxes(Common.connection.getConnection(), t.getId());
                            taxValue = value;
                            for (TaxEntity taxEntity : combined) {
                                // The component's value is the base minus auxValue, which is what
                                // taxAmount returned. With explicit order, the next component
                                // works on auxValue instead. For example, if taxAmount gives 4.50
                                // on 90, the value is 4.50 and the next base is 85.50; without
                                // explicit order, every component uses 90.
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
                            // A failure here is logged and the loop moves on to the next item;
                            // components already added for this item stay in the map.
                            ex.printStackTrace();
                        }
                    } else {
                        BigDecimal val = taxes.get(t.getTaxName() + " (" + t.getTaxPercentage() + "%)");
                        // A simple tax is computed on the full net amount and then reduced by the
                        // discount percentage; for example, a tax of 20 with a 10% discount adds
                        // 18.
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
                // Same calculation as above, applied to the in-memory items when there is no
                // persisted collection.
                for (EstimateProduct invEntity : lazyProducts) {
                    TaxEntity t = invEntity.getTax();
                    if (t.getId() == Common.tax.getId()) {
                        continue;
                    }

                    if (t.getType().equals("composed")) {
                        try {
                            BigDecimal value = invEntity.getTotalNoTax().subtract(dp.divide(new BigDecimal(100)).multiply(invEntity.getTotalNoTax()));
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

            // Produces two newline-joined columns in the same order. For example, "Discount
            // (10%)\nVAT (20%)" goes with "-20.00\n36.00", each amount rounded HALF_UP to two
            // decimals.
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
            // When there are no tax or discount lines, the subtotal label and value are blanked as
            // well.
            if (sbTaxes.toString().isEmpty()) {
                params.put("bottom_txt_subtotal", "");
                params.put("bottom_subtotal", "");
            }
            params.put("bottom_tax", sbValues.toString());
        }

        if (totalAll != null) {
            // The document total is totalAll, rounded and formatted like the amount due.
            params.put("bottom_total_document", nf.format(totalAll.setScale(precision, RoundingMode.HALF_UP)));
        } else {
            params.put("bottom_total_document", "");
        }

        return params;
    }

    @Override
    public String getDocumentTypeName() {
        return documentType;
    }

    @Override
    public String getSaveFilePath() {
        // The path is stored as the config flag "estimates_save_path" and shared by every
        // estimate, not kept per instance.
        return Common.config.getFlag("estimates_save_path");
    }

    @Override
    public void setSaveFilePath(String path) {
        Common.config.setFlag("estimates_save_path", path);
    }

    @Override
    public int getClientId() {
        // client must be non-null here; there is no fallback.
        return client.getId();
    }

    @Override
    public String getColorText() {
        return this.color;
    }

    @Override
    public void setColorText(String color) {
        this.color = color;
    }

    @Override
    public String getPageSizeText() {
        // pageSize must be set; the format text comes from it.
        return this.pageSize.getFormat();
    }

    public Integer getFormerId() {
        return formerId;
    }

    public void setFormerId(Integer formerId) {
        // A non-zero value marks this estimate as replacing that row when save runs.
        this.formerId = formerId;
    }

    @Override
    public int hashCode() {
        // Mixes the same fields that equals compares, starting from 7 and multiplying by 17 at
        // each step; null contributes 0 and booleans contribute 1 or 0. Line items, printId,
        // formerId and the DAO are left out. The hash changes whenever any of these mutable fields
        // changes.
        int hash = 7;
        hash = 17 * hash + this.id;
        hash = 17 * hash + (this.number != null ? this.number.hashCode() : 0);
        hash = 17 * hash + (this.issueDate != null ? this.issueDate.hashCode() : 0);
        hash = 17 * hash + (this.validUntil != null ? this.validUntil.hashCode() : 0);
        hash = 17 * hash + (this.companyDetails != null ? this.companyDetails.hashCode() : 0);
        hash = 17 * hash + (this.client != null ? this.client.hashCode() : 0);
        hash = 17 * hash + (this.clientName != null ? this.clientName.hashCode() : 0);
        hash = 17 * hash + (this.clientCode != null ? this.clientCode.hashCode() : 0);
        hash = 17 * hash + (this.clientEmail != null ? this.clientEmail.hashCode() : 0);
        hash = 17 * hash + (this.clientTelephone != null ? this.clientTelephone.hashCode() : 0);
        hash = 17 * hash + (this.clientContact != null ? this.clientContact.hashCode() : 0);
        hash = 17 * hash + (this.clientBillingAddress != null ? this.clientBillingAddress.hashCode() : 0);
        hash = 17 * hash + (this.clientBillingZip != null ? this.clientBillingZip.hashCode() : 0);
        hash = 17 * hash + (this.clientBillingCity != null ? this.clientBillingCity.hashCode() : 0);
        hash = 17 * hash + (this.clientShippingAddress != null ? this.clientShippingAddress.hashCode() : 0);
        hash = 17 * hash + (this.clientShippingZip != null ? this.clientShippingZip.hashCode() : 0);
        hash = 17 * hash + (this.clientShippingCity != null ? this.clientShippingCity.hashCode() : 0);
        hash = 17 * hash + (this.isPaid ? 1 : 0);
        hash = 17 * hash + (this.isDraft ? 1 : 0);
        hash = 17 * hash + (this.totalNoTax != null ? this.totalNoTax.hashCode() : 0);
        hash = 17 * hash + (this.totalTax != null ? this.totalTax.hashCode() : 0);
        hash = 17 * hash + (this.totalAll != null ? this.totalAll.hashCode() : 0);
        hash = 17 * hash + (this.internalNotes != null ? this.internalNotes.hashCode() : 0);
        hash = 17 * hash + (this.estimateNotes != null ? this.estimateNotes.hashCode() : 0);
        hash = 17 * hash + (this.deleted != null ? this.deleted.hashCode() : 0);
        hash = 17 * hash + (this.color != null ? this.color.hashCode() : 0);
        hash = 17 * hash + (this.poNumber != null ? this.poNumber.hashCode() : 0);
        hash = 17 * hash + (this.logo != null ? this.logo.hashCode() : 0);
        hash = 17 * hash + (this.pageSize != null ? this.pageSize.hashCode() : 0);
        hash = 17 * hash + (this.clientBillingState != null ? this.clientBillingState.hashCode() : 0);
        hash = 17 * hash + (this.clientShippingState != null ? this.clientShippingState.hashCode() : 0);
        hash = 17 * hash + (this.flag != null ? this.flag.hashCode() : 0);
        hash = 17 * hash + (this.layout != null ? this.layout.hashCode() : 0);
        hash = 17 * hash + (this.discount != null ? this.discount.hashCode() : 0);
        hash = 17 * hash + (this.sent ? 1 : 0);
        return hash;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        // Requires the exact same runtime class, so an Estimate never equals a plain
        // EstimateEntity or a subclass instance.
        if (getClass() != obj.getClass()) {
            return false;
        }
        final Estimate other = (Estimate) obj;
        if (this.id != other.id) {
            return false;
        }
        if ((this.number == null) ? (other.number != null) : !this.number.equals(other.number)) {
            return false;
        }
        // The values count as equal when both references are the same, including both null, or
        // when equals on this side returns true.
        if (this.issueDate != other.issueDate && (this.issueDate == null || !this.issueDate.equals(other.issueDate))) {
            return false;
        }
        if (this.validUntil != other.validUntil && (this.validUntil == null || !this.validUntil.equals(other.validUntil))) {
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
        if ((this.estimateNotes == null) ? (other.estimateNotes != null) : !this.estimateNotes.equals(other.estimateNotes)) {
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

    @Override
    public String getDocumentLogo() {
        // Returns the field as it currently stands, which getJasperParams may have rewritten.
        return logo;
    }

    @Override
    public void setDocumentLogo(String logo) {
        this.logo = logo;
    }

    @Override
    public boolean isShowResend() {
        // True only when this estimate replaces an earlier version and its sent flag is set.
        return (formerId != 0 && sent == true);
    }
}
