package brivomex.excel;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * A column of an exported sheet: the header text and the kind of data under it. PRODUCTS and
 * PRODUCTS_STOCK are the column lists of the products sheet, in the order Export.exportProducts
 * writes them and Import.importProducts reads them back.
 */
public class NameType {

    /**
     * The kind of data of a column; it picks the column's cell format.
     */
    public enum Type {
        /**
         * Every column of PRODUCTS and PRODUCTS_STOCK is STRING; NUMBER and DATE are used by no
         * column in these two lists.
         */
        STRING, NUMBER, DATE
    }

    /**
     * The products sheet without stocks: name, price, tax percentage, description. Prices and
     * percentages are written as text, so their columns are STRING: a text column keeps what is
     * typed into it (e.g. "12.34"), while an integer-formatted one would read back rounded.
     */
    public static ArrayList<NameType> PRODUCTS = new ArrayList<NameType>(Arrays.asList(
            new NameType("Product/Service Name", Type.STRING),
            new NameType("Unit Price", Type.STRING),
            new NameType("Tax (%)", Type.STRING),
            new NameType("Description", Type.STRING)));

    /**
     * The products sheet with stocks: the PRODUCTS columns followed by the quantity in stock.
     */
    public static ArrayList<NameType> PRODUCTS_STOCK = new ArrayList<NameType>(Arrays.asList(
            new NameType("Product/Service Name", Type.STRING),
            new NameType("Unit Price", Type.STRING),
            new NameType("Tax (%)", Type.STRING),
            new NameType("Description", Type.STRING),
            new NameType("Quantity", Type.STRING)));

    /**
     * Public and mutable. Changing an element of PRODUCTS or PRODUCTS_STOCK through this field
     * changes it for every later export and import that uses the list.
     */
    public String name;
    public Type type;

    public NameType(String name, Type type) {
        this.name = name;
        this.type = type;
    }
}
