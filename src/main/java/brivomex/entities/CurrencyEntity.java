/*
 * Maps one currency row with two optional text columns; company details link to it by currency_id
 * and load it in full on every read.
 */
package brivomex.entities;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * Maps the currencies table: symbol is what documents print (for example "$"), currencySymbol
 * the ISO code (for example "USD") that payment links need.
 */
@DatabaseTable(tableName = "currencies")
public class CurrencyEntity {

    public static final String SYMBOL = "symbol";
    public static final String CURRENCY_SYMBOL = "currency_symbol";
    /**
     * Generated on create; this is the value stored in company_details.currency_id.
     */
    @DatabaseField(generatedId = true, columnDefinition = "INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL UNIQUE")
    protected int id;
    @DatabaseField(columnName = SYMBOL, canBeNull = true)
    protected String symbol;
    /**
     * Both columns accept null, so a currency may have a printed symbol but no ISO code, or the
     * reverse.
     */
    @DatabaseField(columnName = CURRENCY_SYMBOL, canBeNull = true)
    protected String currencySymbol;

    /**
     * Needed by ORMLite to create instances on read.
     */
    public CurrencyEntity() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getSymbol() {
        return symbol;
    }

    public void setSymbol(String symbol) {
        this.symbol = symbol;
    }

    public String getCurrencySymbol() {
        return currencySymbol;
    }

    public void setCurrencySymbol(String currencySymbol) {
        this.currencySymbol = currencySymbol;
    }
}
