/*
 * Builds a table row for an estimate from its columns, with an empty trailing cell.
 */
package brivomex.frames.records;

import java.math.BigDecimal;
import java.util.Date;

public class EstimateRecord extends Record {

    public EstimateRecord(Integer id, String qName, String qNumber, Date qCreated, Date qExpires, BigDecimal qAmount, BigDecimal qTax, BigDecimal qTotal, String qNotes, boolean isSent) {
        // The sent flag is stored as the string "1" or "0", not as a Boolean.
        values = new Object[]{
            qName,
            qNumber,
            qCreated,
            qExpires,
            qAmount,
            qTax,
            qTotal,
            qNotes,
            isSent?"1":"0",
            ""
        };
        this.id = id;
    }
}
