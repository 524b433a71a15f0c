/*
 * Base table row shared by the record types: a values array read and written by column index, the
 * row's id, a canceled flag and an extra sort value.
 */
package brivomex.frames.records;

public class Record {

    public Object[] values;
    public int id;
    public boolean canceled;
    protected int extraSortAsc = 0;

    public Object getValueAt(int index) {
        return values[index];
    }

    /**
     * Only text can be written back, and an index outside the array throws.
     */
    public void setValueAt(int index, String text) {
        values[index] = text;
    }

    public int getId() {
        return id;
    }

    public boolean isCanceled() {
        return canceled;
    }

    public int getExtraSortAsc() {
        return extraSortAsc;
    }

    public void setExtraSortAsc(int extraSortAsc) {
        this.extraSortAsc = extraSortAsc;
    }
}
