/*
 * Maps one estimate row, holding the copied client data, the totals, flags and print settings,
 * with links to the company details, client, page size, states and flag that ORMLite loads in full
 * on every read. Its lines live in a lazy collection filled from rows that point back at this
 * estimate, and estimate_conversions rows link it to the invoices issued from it. Dates and the
 * number are text columns, which shapes how raw SQL has to compare them. The boolean flags are
 * primitives, so a new estimate is saved with all of them false unless set.
 */
package brivomex.entities;

import com.j256.ormlite.dao.ForeignCollection;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;

import java.math.BigDecimal;
import java.util.Date;

/**
 * Maps the estimate table (singular, unlike the other tables). As on an invoice, the client's
 * name, addresses and states are copied onto the estimate when it is issued.
 */
@DatabaseTable(tableName = "estimate")
public class EstimateEntity {

    /**
     * Column names shared by the annotations and by query code; changing a value makes the mapping
     * look for a column that an existing table does not have.
     */
    public static final String NUMBER = "number";
    public static final String ISSUE_DATE = "issue_date";
    public static final String VALID_UNTIL = "valid_until";
    public static final String COMPANY_DETAILS_ID = "company_details_id";
    public static final String CLIENT_ID = "client_id";
    public static final String CLIENT_NAME = "client_name";
    public static final String CLIENT_CODE = "client_code";
    public static final String CLIENT_EMAIL = "client_email";
    public static final String CLIENT_TELEPHONE = "client_telephone";
    public static final String CLIENT_CONTACT = "client_contact";
    public static final String CLIENT_BILLING_ADDRESS = "client_billing_address";
    public static final String CLIENT_BILLING_ZIP = "client_billing_zip";
    public static final String CLIENT_BILLING_CITY = "client_billing_city";
    public static final String CLIENT_SHIPPING_ADDRESS = "client_shipping_address";
    public static final String CLIENT_SHIPPING_ZIP = "client_shipping_zip";
    public static final String CLIENT_SHIPPING_CITY = "client_shipping_city";
    public static final String IS_PAID = "is_paid";
    public static final String IS_DRAFT = "is_draft";
    public static final String TOTAL_NO_TAX = "total_no_tax";
    public static final String TOTAL_TAX = "total_tax";
    public static final String TOTAL_ALL = "total_all";
    public static final String INTERNAL_NOTES = "internal_notes";
    public static final String ESTIMATE_NOTES = "estimate_notes";
    /**
     * Replacing an estimate marks the old row "y" here instead of removing it, so queries filter
     * on this column.
     */
    public static final String DELETED = "deleted";
    public static final String COLOR = "color";
    public static final String PO_NUMBER = "po_number";
    public static final String PAGE_SIZE_ID = "page_size_id";
    public static final String CLIENT_BILLING_STATE_ID = "client_billing_state_id";
    public static final String CLIENT_SHIPPING_STATE_ID = "client_shipping_state_id";
    public static final String LOGO = "logo";
    public static final String FLAG_ID = "flag_id";
    public static final String LAYOUT = "layout";
    public static final String DISCOUNT = "discount";
    public static final String SENT = "sent";
    /**
     * Stays 0 until the row is created and SQLite's generated key is written back; estimate lines
     * and estimate_conversions.estimate_id refer to it, and AUTOINCREMENT keeps it from being
     * reused after a row is removed.
     */
    @DatabaseField(generatedId = true, columnDefinition = "INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL UNIQUE")
    protected int id;
    /**
     * Text, although queries compare it as CAST(number AS integer).
     */
    @DatabaseField(columnName = NUMBER, canBeNull = false)
    protected String number;
    /**
     * Both dates are stored as yyyy-MM-dd text, so raw SQL can compare them with formatted dates
     * and pass them to julianday().
     */
    @DatabaseField(columnName = ISSUE_DATE, canBeNull = true, dataType = DataType.DATE_STRING, format = "yyyy-MM-dd")
    protected Date issueDate;
    @DatabaseField(columnName = VALID_UNTIL, canBeNull = true, dataType = DataType.DATE_STRING, format = "yyyy-MM-dd")
    protected Date validUntil;
    /**
     * The linked rows are loaded in full on every read, because printing goes straight on to
     * their fields.
     */
    @DatabaseField(foreign = true, columnName = COMPANY_DETAILS_ID, foreignAutoRefresh = true, columnDefinition = "INTEGER REFERENCES company_details (id)")
    protected CompanyDetailsEntity companyDetails;
    /**
     * Kept next to the copied client fields so the current client row can still be reached;
     * reloading after that client is edited shows the new values here but not in the copied
     * columns.
     */
    @DatabaseField(foreign = true, columnName = CLIENT_ID, foreignAutoRefresh = true, columnDefinition = "INTEGER REFERENCES clients (id)")
    protected ClientEntity client;
    /**
     * All copied client fields accept null, so a client with missing contact or shipping data can
     * still be copied.
     */
    @DatabaseField(columnName = CLIENT_NAME, canBeNull = true)
    protected String clientName;
    @DatabaseField(columnName = CLIENT_CODE, canBeNull = true)
    protected String clientCode;
    @DatabaseField(columnName = CLIENT_EMAIL, canBeNull = true)
    protected String clientEmail;
    @DatabaseField(columnName = CLIENT_TELEPHONE, canBeNull = true)
    protected String clientTelephone;
    @DatabaseField(columnName = CLIENT_CONTACT, canBeNull = true)
    protected String clientContact;
    @DatabaseField(columnName = CLIENT_BILLING_ADDRESS, canBeNull = true)
    protected String clientBillingAddress;
    @DatabaseField(columnName = CLIENT_BILLING_ZIP, canBeNull = true)
    protected String clientBillingZip;
    @DatabaseField(columnName = CLIENT_BILLING_CITY, canBeNull = true)
    protected String clientBillingCity;
    @DatabaseField(columnName = CLIENT_SHIPPING_ADDRESS, canBeNull = true)
    protected String clientShippingAddress;
    @DatabaseField(columnName = CLIENT_SHIPPING_ZIP, canBeNull = true)
    protected String clientShippingZip;
    @DatabaseField(columnName = CLIENT_SHIPPING_CITY, canBeNull = true)
    protected String clientShippingCity;
    /**
     * NOT NULL boolean held in a primitive, so it is false on a new estimate until setIsPaid(true)
     * is called.
     */
    @DatabaseField(columnName = IS_PAID, canBeNull = false, dataType = DataType.BOOLEAN)
    protected boolean isPaid;
    /**
     * Same rule as isPaid: a new estimate is saved as not a draft unless setIsDraft(true) is
     * called before create.
     */
    @DatabaseField(columnName = IS_DRAFT, canBeNull = false, dataType = DataType.BOOLEAN)
    protected boolean isDraft;
    /**
     * The three totals use a numeric column rather than the text form ORMLite uses for BigDecimal
     * by default, so SQL can sum and compare them; each may be null.
     */
    @DatabaseField(columnName = TOTAL_NO_TAX, canBeNull = true, dataType = DataType.BIG_DECIMAL_NUMERIC)
    protected BigDecimal totalNoTax;
    @DatabaseField(columnName = TOTAL_TAX, canBeNull = true, dataType = DataType.BIG_DECIMAL_NUMERIC)
    protected BigDecimal totalTax;
    @DatabaseField(columnName = TOTAL_ALL, canBeNull = true, dataType = DataType.BIG_DECIMAL_NUMERIC)
    protected BigDecimal totalAll;
    @DatabaseField(columnName = INTERNAL_NOTES, canBeNull = true)
    protected String internalNotes;
    @DatabaseField(columnName = ESTIMATE_NOTES, canBeNull = true)
    protected String estimateNotes;
    /**
     * A null field is stored as "n" on create, so a new estimate is active without setting it.
     */
    @DatabaseField(columnName = DELETED, canBeNull = false, defaultValue = "n")
    protected String deleted;
    /**
     * Stored as free text with no format check here.
     */
    @DatabaseField(columnName = COLOR, canBeNull = true)
    protected String color;
    /**
     * Optional text, so values with letters or leading zeros keep their exact form.
     */
    @DatabaseField(columnName = PO_NUMBER, canBeNull = true)
    protected String poNumber;
    /**
     * Loaded in full on read; null when page_size_id is null.
     */
    @DatabaseField(foreign = true, columnName = PAGE_SIZE_ID, foreignAutoRefresh = true, columnDefinition = "INTEGER REFERENCES page_sizes (id)")
    protected PageSizeEntity pageSize;
    /**
     * Copies of the client's state links, loaded in full on read; they keep pointing at the chosen
     * state rows even if the client's states later change.
     */
    @DatabaseField(foreign = true, columnName = CLIENT_BILLING_STATE_ID, foreignAutoRefresh = true, columnDefinition = "INTEGER REFERENCES states (id)")
    protected StateEntity clientBillingState;
    @DatabaseField(foreign = true, columnName = CLIENT_SHIPPING_STATE_ID, foreignAutoRefresh = true, columnDefinition = "INTEGER REFERENCES states (id)")
    protected StateEntity clientShippingState;
    /**
     * The estimate lines, read from the database only when the collection is iterated.
     */
    @ForeignCollectionField(eager = false)
    protected ForeignCollection<EstimateProductEntity> estimateProducts;
    @DatabaseField(columnName = LOGO, canBeNull = true)
    protected String logo;
    /**
     * Loaded in full on read, or null when flag_id is null.
     */
    @DatabaseField(foreign = true, columnName = FLAG_ID, foreignAutoRefresh = true, columnDefinition = "INTEGER REFERENCES flags (id)")
    protected FlagEntity flag;
    /**
     * Boxed Integer so an estimate with no layout reads back as null rather than 0.
     */
    @DatabaseField(columnName = LAYOUT, canBeNull = true)
    protected Integer layout;
    /**
     * The discount percentage, or null when the estimate has none.
     */
    @DatabaseField(columnName = DISCOUNT, canBeNull = true, dataType = DataType.BIG_DECIMAL_NUMERIC)
    protected BigDecimal discount;
    /**
     * Primitive like isPaid, so create stores false until setSent(true).
     */
    @DatabaseField(columnName = SENT, canBeNull = false, dataType = DataType.BOOLEAN)
    protected boolean sent;

    /**
     * ORMLite needs this no-argument constructor to build an instance for each row.
     */
    public EstimateEntity() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    /**
     * Returns the raw text; compared as text, "10" sorts before "9", which is why SQL casts it,
     * turning them into 10 and 9.
     */
    public String getNumber() {
        return number;
    }

    /**
     * Any text is accepted; SQLite's CAST to integer reads leading digits only, so "12A" becomes
     * 12 and a value with no leading digits becomes 0 in those comparisons.
     */
    public void setNumber(String number) {
        this.number = number;
    }

    /**
     * Returns the stored Date itself, not a copy, so changing it changes this estimate; only the
     * day survives a save, since the format holds no time of day.
     */
    public Date getIssueDate() {
        return issueDate;
    }

    public void setIssueDate(Date issueDate) {
        this.issueDate = issueDate;
    }

    /**
     * Same storage as the issue date; for example julianday(valid_until) - julianday(issue_date)
     * gives 30.0 for an estimate valid 30 days.
     */
    public Date getValidUntil() {
        return validUntil;
    }

    public void setValidUntil(Date validUntil) {
        this.validUntil = validUntil;
    }

    /**
     * Returns the company row loaded in full, whose own state and currency links are refreshed as
     * well.
     */
    public CompanyDetailsEntity getCompanyDetails() {
        return companyDetails;
    }

    public void setCompanyDetails(CompanyDetailsEntity companyDetails) {
        this.companyDetails = companyDetails;
    }

    /**
     * Returns the client loaded with the estimate, or null when client_id is null.
     */
    public ClientEntity getClient() {
        return client;
    }

    /**
     * Only the client_id column changes on update; the copied client fields must be set separately
     * to match.
     */
    public void setClient(ClientEntity client) {
        this.client = client;
    }

    public String getClientName() {
        return clientName;
    }

    public void setClientName(String clientName) {
        this.clientName = clientName;
    }

    public String getClientCode() {
        return clientCode;
    }

    public void setClientCode(String clientCode) {
        this.clientCode = clientCode;
    }

    public String getClientEmail() {
        return clientEmail;
    }

    public void setClientEmail(String clientEmail) {
        this.clientEmail = clientEmail;
    }

    public String getClientTelephone() {
        return clientTelephone;
    }

    public void setClientTelephone(String clientTelephone) {
        this.clientTelephone = clientTelephone;
    }

    public String getClientContact() {
        return clientContact;
    }

    public void setClientContact(String clientContact) {
        this.clientContact = clientContact;
    }

    public String getClientBillingAddress() {
        return clientBillingAddress;
    }

    public void setClientBillingAddress(String clientBillingAddress) {
        this.clientBillingAddress = clientBillingAddress;
    }

    public String getClientBillingZip() {
        return clientBillingZip;
    }

    public void setClientBillingZip(String clientBillingZip) {
        this.clientBillingZip = clientBillingZip;
    }

    public String getClientBillingCity() {
        return clientBillingCity;
    }

    public void setClientBillingCity(String clientBillingCity) {
        this.clientBillingCity = clientBillingCity;
    }

    public String getClientShippingAddress() {
        return clientShippingAddress;
    }

    public void setClientShippingAddress(String clientShippingAddress) {
        this.clientShippingAddress = clientShippingAddress;
    }

    public String getClientShippingZip() {
        return clientShippingZip;
    }

    public void setClientShippingZip(String clientShippingZip) {
        this.clientShippingZip = clientShippingZip;
    }

    public String getClientShippingCity() {
        return clientShippingCity;
    }

    public void setClientShippingCity(String clientShippingCity) {
        this.clientShippingCity = clientShippingCity;
    }

    public boolean isPaid() {
        return isPaid;
    }

    public void setIsPaid(boolean isPaid) {
        this.isPaid = isPaid;
    }

    public boolean isDraft() {
        return isDraft;
    }

    public void setIsDraft(boolean isDraft) {
        this.isDraft = isDraft;
    }

    public BigDecimal getTotalNoTax() {
        return totalNoTax;
    }

    public void setTotalNoTax(BigDecimal totalNoTax) {
        this.totalNoTax = totalNoTax;
    }

    public BigDecimal getTotalTax() {
        return totalTax;
    }

    public void setTotalTax(BigDecimal totalTax) {
        this.totalTax = totalTax;
    }

    public BigDecimal getTotalAll() {
        return totalAll;
    }

    public void setTotalAll(BigDecimal totalAll) {
        this.totalAll = totalAll;
    }

    public String getInternalNotes() {
        return internalNotes;
    }

    public void setInternalNotes(String internalNotes) {
        this.internalNotes = internalNotes;
    }

    public String getEstimateNotes() {
        return estimateNotes;
    }

    public void setEstimateNotes(String estimateNotes) {
        this.estimateNotes = estimateNotes;
    }

    /**
     * Text, "n" on rows created without a value; compare with equals rather than treating it as a
     * boolean.
     */
    public String getDeleted() {
        return deleted;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public String getPoNumber() {
        return poNumber;
    }

    public void setPoNumber(String poNumber) {
        this.poNumber = poNumber;
    }

    public PageSizeEntity getPageSize() {
        return pageSize;
    }

    public void setPageSize(PageSizeEntity pageSize) {
        this.pageSize = pageSize;
    }

    /**
     * Null when the estimate was saved without a billing state.
     */
    public StateEntity getClientBillingState() {
        return clientBillingState;
    }

    public void setClientBillingState(StateEntity clientBillingState) {
        this.clientBillingState = clientBillingState;
    }

    public StateEntity getClientShippingState() {
        return clientShippingState;
    }

    public void setClientShippingState(StateEntity clientShippingState) {
        this.clientShippingState = clientShippingState;
    }

    /**
     * Lazy: each iteration queries the lines, and stopping early should close the iterator so it
     * releases its database connection; null on an estimate made with new rather than read through
     * a DAO.
     */
    public ForeignCollection<EstimateProductEntity> getEstimateProducts() {
        return estimateProducts;
    }

    public String getLogo() {
        return logo;
    }

    public FlagEntity getFlag() {
        return flag;
    }

    public void setFlag(FlagEntity flag) {
        this.flag = flag;
    }

    /**
     * May return null; unboxing it into an int without a check throws NullPointerException.
     */
    public Integer getLayout() {
        return layout;
    }

    public void setLayout(Integer layout) {
        this.layout = layout;
    }

    /**
     * Callers must check for null before arithmetic; a stored zero is a separate value from null.
     */
    public BigDecimal getDiscount() {
        return discount;
    }

    /**
     * Passing null clears the discount column on the next update.
     */
    public void setDiscount(BigDecimal discount) {
        this.discount = discount;
    }

    public boolean isSent() {
        return sent;
    }

    public void setSent(boolean sent) {
        this.sent = sent;
    }
}
