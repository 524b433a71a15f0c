package brivomex.frames;

import java.util.ArrayList;

import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableCellRenderer;

import brivomex.frames.records.Record;

/**
 * The model of a report table: one Record per row, loaded by getData(). Column 0 shows the row
 * number; column c (c > 0) shows the record's values[c - 1], so the last column is the record's
 * trailing empty value, where the report puts its action buttons.
 */
public abstract class ReportTableModel extends AbstractTableModel {

    /**
     * The column keys; the report finds its columns by them (e.g. indexOf("Description")).
     */
    protected String[] columns;
    /**
     * The rows shown: the loaded records, followed by the injected ones.
     */
    protected ArrayList<Record> rows = new ArrayList<Record>();
    /**
     * Records shown after the loaded ones; getData() appends them to rows.
     */
    protected ArrayList<Record> injectedRecords;
    /**
     * The renderer the report gives the column headers; null keeps the table header's own.
     */
    protected TableCellRenderer headerRenderer;

    private String[] columnTitles;
    private int[] preferredWidths;

    /**
     * Makes the model and loads its rows. getData() runs here already, before the report's table
     * and layout exist.
     * @param columnTitles the names shown in the column headers
     * @param columns the column keys, one per column
     * @param preferredWidths the preferred width of each column
     * @param headerRenderer the renderer of the column headers, or null for the default one
     * @param injectedRecords records shown after the loaded ones, or null for none
     */
    public ReportTableModel(String[] columnTitles, String[] columns, int[] preferredWidths,
            TableCellRenderer headerRenderer, ArrayList<Record> injectedRecords) {
        super();
        this.columnTitles = columnTitles;
        this.columns = columns;
        this.preferredWidths = preferredWidths;
        this.headerRenderer = headerRenderer;
        // A null list becomes an empty one, so getData() can always append it.
        this.injectedRecords = (injectedRecords == null) ? new ArrayList<Record>() : injectedRecords;
        // getData() runs from this constructor, before a subclass's own field initialisers and
        // constructor body have run, so a subclass cannot rely on its fields there.
        refresh();
    }

    /**
     * Loads the records of the report. An implementation appends injectedRecords to rows, which
     * is empty at that moment when called from refresh().
     */
    public abstract ArrayList<Record> getData();

    /**
     * Loads the rows again through getData() and tells the table that the data changed.
     */
    public void refresh() {
        // The rows list is emptied first because getData() appends the injected records to it.
        rows.clear();
        ArrayList<Record> data = getData();
        // getData() has appended the injected records; the loaded ones go before them.
        rows.addAll(0, data);
        // This event reaches ReportLayout.tableChanged, which may swap the table and the
        // no-results panel.
        fireTableDataChanged();
    }

    /**
     * Loads the rows again after a record was deleted, so the deleted record is gone.
     */
    public void refreshAfterDelete() {
        refresh();
    }

    /**
     * The record of a model row.
     */
    public Record getRow(int row) {
        // A row outside 0 to getRowCount() - 1, including the -1 of no selection, throws.
        return rows.get(row);
    }

    /**
     * The id of the record of a model row.
     */
    public int getId(int row) {
        return rows.get(row).getId();
    }

    int[] getPreferredWidths() {
        return preferredWidths;
    }

    @Override
    public int getRowCount() {
        return rows.size();
    }

    @Override
    public int getColumnCount() {
        // The number of columns comes from the titles; columns and preferredWidths are meant to
        // have the same length.
        return columnTitles.length;
    }

    @Override
    public String getColumnName(int column) {
        return columnTitles[column];
    }

    @Override
    public Object getValueAt(int row, int column) {
        if (column == 0) {
            // The row number counts from 1 in model order, so on a sorted table the numbers follow
            // the model rather than the screen.
            return row + 1;
        }
        Object[] values = rows.get(row).values;
        // A record with fewer values than columns shows empty cells in the remaining columns.
        return (column - 1 < values.length) ? values[column - 1] : null;
    }
}
