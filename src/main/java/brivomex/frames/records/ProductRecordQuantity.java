/*
 * Builds a product table row like the plain product row, but with a quantity column, kept as the
 * given text, before the price.
 */
package brivomex.frames.records;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class ProductRecordQuantity extends Record {

    public ProductRecordQuantity(Integer id, String productName, String qDescription, String qQuantity, BigDecimal qPrice, String qTax) {
        // The price is rounded to two decimals with HALF_UP, so 1.005 becomes 1.01.
        values = new Object[]{
            productName,
            qDescription,
            qQuantity,
            qPrice.setScale(2, RoundingMode.HALF_UP), // Price
            qTax,
            ""
        };
        this.id = id;
    }
}
