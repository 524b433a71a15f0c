package brivomex.swingutils;

import java.util.ArrayList;

import javax.swing.table.AbstractTableModel;

import brivomex.frames.records.Record;

/**
 * A table model over the document lines that getData() returns. The first column ("No.") shows
 * the line number; the other columns show the record's values.
 */
public abstract class SBArticoleTableModel extends AbstractTableModel {

    protected String[] columnNames = new String[0];
    protected int[] columnWidths = new int[0];

    public SBArticoleTableModel() {
        super();
    }

    /**
     * The lines shown; the model reads and changes this same list.
     */
    public abstract ArrayList<Record> getData();

    @Override
    public int getRowCount() {
        // A null list counts as no rows. The other methods still need a list.
        return getData() == null ? 0 : getData().size();
    }

    @Override
    public int getColumnCount() {
        return columnNames.length;
    }

    @Override
    public String getColumnName(int column) {
        return columnNames[column];
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        if (columnIndex == 0) {
            // The "No." column is 1-based, so row 0 shows 1. Column 0 never reaches the record, so
            // a record is only asked for columns 1 and up.
            return rowIndex + 1;
        }
        return getData().get(rowIndex).getValueAt(columnIndex);
    }

    /**
     * row is an index into getData(), so a view row must be converted to a model row first.
     */
    public void removeRow(int row) {
        getData().remove(row);
        fireTableRowsDeleted(row, row);
    }

    public void replaceRow(Record record, int row) {
        // The list stays the same size, so listeners get an update event, not a delete and an
        // insert.
        getData().set(row, record);
        fireTableRowsUpdated(row, row);
    }
}
