/*
 * Builds a table row for a client: six text columns, then an empty trailing cell, keyed by the
 * client id.
 */
package brivomex.frames.records;

public class ClientRecord extends Record {

    public ClientRecord(Integer id, String qName, String qCompanyName, String qAddress, String qEmail, String qCellphone, String qRemarks) {
        this.values = new String[]{
            qName,
            qCompanyName,
            qAddress,
            qEmail,
            qCellphone,
            qRemarks,
            ""};
        this.id = id;
    }
}
