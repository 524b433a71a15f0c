/*
 * Builds a tax table row with an empty leading cell and keeps the default flag as a Boolean,
 * unlike the "1"/"0" flags of other rows.
 */
package brivomex.frames.records;

public class TaxRecord extends Record {

    public TaxRecord(Integer id, String taxName, String taxPercentage, Boolean taxDefault) {
        this.values = new Object[]{
            "",
            taxName,
            taxPercentage,
            taxDefault,
            ""
        };
        this.id = id;
    }
}
