/*
 * Builds a table row for a product, with its price rounded to two decimals.
 */
package brivomex.frames.records;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class ProductRecord extends Record {

    public ProductRecord(Integer id, String productName, String qDescription, BigDecimal qPrice, String qTax) {
        // HALF_UP rounding shows 3.455 as 3.46 and 3.454 as 3.45; a null price throws.
        values = new Object[]{
            productName,
            qDescription,
            qPrice.setScale(2, RoundingMode.HALF_UP), // Price
            qTax,
            ""
        };
        this.id = id;
    }
}
