/*
 * Maps one client row through ORMLite annotations, and each public constant names a column so the
 * annotations and query code share one spelling. All text columns accept null except the name and
 * the deleted flag. The two state links are stored as ids and turned into full StateEntity objects
 * on every read. The invoices collection is filled lazily from the invoices whose client_id holds
 * this row's id.
 */
package brivomex.entities;

import com.j256.ormlite.dao.ForeignCollection;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * Maps the clients table: a customer with billing and shipping addresses; invoices copy these
 * values when they are issued, so later edits do not change old documents.
 */
@DatabaseTable(tableName = "clients")
public class ClientEntity {

    /**
     * Changing one of these strings changes which column the mapping reads and writes, so a
     * database created with the old name would no longer match.
     */
    public static final String NAME = "name";
    public static final String CODE = "code";
    public static final String EMAIL = "email";
    public static final String TELEPHONE = "telephone";
    public static final String CONTACT = "contact";
    public static final String BILLING_ADDRESS = "billing_address";
    public static final String BILLING_ZIP = "billing_zip";
    public static final String BILLING_CITY = "billing_city";
    public static final String SHIPPING_ADDRESS = "shipping_address";
    public static final String SHIPPING_ZIP = "shipping_zip";
    public static final String SHIPPING_CITY = "shipping_city";
    public static final String BILLING_STATE_ID = "billing_state_id";
    public static final String SHIPPING_STATE_ID = "shipping_state_id";
    public static final String DETAILS = "details";
    public static final String DETAILS_PUBLIC = "details_public";
    public static final String DELETED = "deleted";
    /**
     * Left at 0 until the row is created, then filled with the key SQLite generates; AUTOINCREMENT
     * keeps a removed client's id from being handed out again, so ids stored on old invoices
     * cannot come to mean a different client.
     */
    @DatabaseField(generatedId = true, columnDefinition = "INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL UNIQUE")
    protected int id;
    /**
     * Required: ORMLite declares this column NOT NULL, so saving a client whose name is null
     * fails.
     */
    @DatabaseField(columnName = NAME, canBeNull = false)
    protected String name;
    @DatabaseField(columnName = CODE, canBeNull = true)
    protected String code;
    @DatabaseField(columnName = EMAIL, canBeNull = true)
    protected String email;
    @DatabaseField(columnName = TELEPHONE, canBeNull = true)
    protected String telephone;
    @DatabaseField(columnName = CONTACT, canBeNull = true)
    protected String contact;
    @DatabaseField(columnName = BILLING_ADDRESS, canBeNull = true)
    protected String billingAddress;
    @DatabaseField(columnName = BILLING_ZIP, canBeNull = true)
    protected String billingZip;
    @DatabaseField(columnName = BILLING_CITY, canBeNull = true)
    protected String billingCity;
    @DatabaseField(columnName = SHIPPING_ADDRESS, canBeNull = true)
    protected String shippingAddress;
    @DatabaseField(columnName = SHIPPING_ZIP, canBeNull = true)
    protected String shippingZip;
    @DatabaseField(columnName = SHIPPING_CITY, canBeNull = true)
    protected String shippingCity;
    /**
     * Both states are loaded in full on every read, since documents print their city, state and
     * country.
     */
    @DatabaseField(foreign = true, columnName = BILLING_STATE_ID, foreignAutoRefresh = true, columnDefinition = "INTEGER REFERENCES states (id)")
    protected StateEntity billingState;
    @DatabaseField(foreign = true, columnName = SHIPPING_STATE_ID, foreignAutoRefresh = true, columnDefinition = "INTEGER REFERENCES states (id)")
    protected StateEntity shippingState;
    @DatabaseField(columnName = DETAILS, canBeNull = true)
    protected String details;
    @DatabaseField(columnName = DETAILS_PUBLIC, canBeNull = true)
    protected String detailsPublic;
    /**
     * Text flag rather than a boolean; a null field is written as "n" when the row is created, and
     * with no setter here the value is only read back.
     */
    @DatabaseField(columnName = DELETED, canBeNull = false, defaultValue = "n")
    protected String deleted;
    /**
     * ORMLite finds the client field in InvoiceEntity to build this collection; because it is
     * lazy, each iteration queries the invoices table, and the field stays null on a ClientEntity
     * made with new instead of read through a DAO.
     */
    @ForeignCollectionField(eager = false)
    protected ForeignCollection<InvoiceEntity> invoices;

    /**
     * ORMLite needs this no-argument constructor to create an instance for each row it reads.
     */
    public ClientEntity() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCode() {
        return code;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getTelephone() {
        return telephone;
    }

    public void setTelephone(String telephone) {
        this.telephone = telephone;
    }

    public String getContact() {
        return contact;
    }

    public void setContact(String contact) {
        this.contact = contact;
    }

    public String getBillingAddress() {
        return billingAddress;
    }

    public void setBillingAddress(String billingAddress) {
        this.billingAddress = billingAddress;
    }

    public String getBillingZip() {
        return billingZip;
    }

    public void setBillingZip(String billingZip) {
        this.billingZip = billingZip;
    }

    public String getBillingCity() {
        return billingCity;
    }

    public void setBillingCity(String billingCity) {
        this.billingCity = billingCity;
    }

    public String getShippingAddress() {
        return shippingAddress;
    }

    public void setShippingAddress(String shippingAddress) {
        this.shippingAddress = shippingAddress;
    }

    public String getShippingZip() {
        return shippingZip;
    }

    public void setShippingZip(String shippingZip) {
        this.shippingZip = shippingZip;
    }

    public String getShippingCity() {
        return shippingCity;
    }

    public void setShippingCity(String shippingCity) {
        this.shippingCity = shippingCity;
    }

    /**
     * Returns the state loaded with the client, or null when billing_state_id is null.
     */
    public StateEntity getBillingState() {
        return billingState;
    }

    public void setBillingState(StateEntity billingState) {
        this.billingState = billingState;
    }

    public StateEntity getShippingState() {
        return shippingState;
    }

    public void setShippingState(StateEntity shippingState) {
        this.shippingState = shippingState;
    }

    public String getDetails() {
        return details;
    }

    public void setDetails(String details) {
        this.details = details;
    }

    public String getDetailsPublic() {
        return detailsPublic;
    }

    public void setDetailsPublic(String detailsPublic) {
        this.detailsPublic = detailsPublic;
    }

    /**
     * Compare the result with equals("n") rather than treating it as a boolean; rows created
     * without a value read back as "n".
     */
    public String getDeleted() {
        return deleted;
    }

    /**
     * The returned collection is live: iterating it runs a query, and an iteration stopped early
     * should close its iterator to release the database connection it holds.
     */
    public ForeignCollection<InvoiceEntity> getInvoices() {
        return invoices;
    }
}
