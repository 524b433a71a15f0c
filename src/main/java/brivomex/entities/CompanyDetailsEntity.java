/*
 * Maps the row of company data printed on documents, and every text column is nullable so a partly
 * filled profile can be saved. Its state and currency links are stored as ids and loaded in full
 * on read, and invoices and estimates point at this row through their company_details_id column.
 */
package brivomex.entities;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * Maps the company_details table: the issuing company's name, address, contact data, logo and
 * currency as printed on its documents.
 */
@DatabaseTable(tableName = "company_details")
public class CompanyDetailsEntity {

    /**
     * Column names reused by the annotations below; changing one makes the mapping look for a
     * different column than an existing table has.
     */
    public static final String NAME = "name";
    public static final String ADDRESS = "address";
    public static final String ZIP = "zip";
    public static final String STATE_ID = "state_id";
    public static final String TELEPHONE = "telephone";
    public static final String EMAIL = "email";
    public static final String WEBSITE = "website";
    public static final String DETAILS = "details";
    public static final String LOGO = "logo";
    public static final String CURRENCY_ID = "currency_id";
    /**
     * Generated by SQLite on create and written back here; AUTOINCREMENT means an id is never
     * reused, so an id stored on a document never comes to mean another company row.
     */
    @DatabaseField(generatedId = true, columnDefinition = "INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL UNIQUE")
    protected int id;
    @DatabaseField(columnName = NAME, canBeNull = true)
    protected String name;
    @DatabaseField(columnName = ADDRESS, canBeNull = true)
    protected String address;
    /**
     * Text, so leading zeros in a postal code survive, which an integer column would drop.
     */
    @DatabaseField(columnName = ZIP, canBeNull = true)
    protected String zip;
    /**
     * The state and the currency are loaded in full on every read, because documents print the
     * city, country and currency symbol straight from them.
     */
    @DatabaseField(foreign = true, columnName = STATE_ID, foreignAutoRefresh = true, columnDefinition = "INTEGER REFERENCES states (id)")
    protected StateEntity state;
    @DatabaseField(columnName = TELEPHONE, canBeNull = true)
    protected String telephone;
    @DatabaseField(columnName = EMAIL, canBeNull = true)
    protected String email;
    @DatabaseField(columnName = WEBSITE, canBeNull = true)
    protected String website;
    @DatabaseField(columnName = DETAILS, canBeNull = true)
    protected String details;
    /**
     * The file name of the logo under the logos folder, or empty for none.
     */
    @DatabaseField(columnName = LOGO, canBeNull = true)
    protected String logo;
    /**
     * Null when currency_id is null, so code printing a symbol has to check for a missing currency
     * first.
     */
    @DatabaseField(foreign = true, columnName = CURRENCY_ID, foreignAutoRefresh = true, columnDefinition = "INTEGER REFERENCES currencies (id)")
    protected CurrencyEntity currency;

    /**
     * No-argument constructor ORMLite uses when it builds an instance for each row read.
     */
    public CompanyDetailsEntity() {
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

    public String getAddress() {
        return address;
    }

    public String getZip() {
        return zip;
    }

    /**
     * Returns the state loaded with this row, or null when state_id is null.
     */
    public StateEntity getState() {
        return state;
    }

    public void setState(StateEntity state) {
        this.state = state;
    }

    public String getTelephone() {
        return telephone;
    }

    public String getEmail() {
        return email;
    }

    public String getWebsite() {
        return website;
    }

    public String getDetails() {
        return details;
    }

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public CurrencyEntity getCurrency() {
        return currency;
    }

    public void setCurrency(CurrencyEntity currency) {
        this.currency = currency;
    }
}
