package brivomex.swingutils;

import javax.swing.JTable;
import javax.swing.ListSelectionModel;

/**
 * A table whose rows can be edited and deleted one at a time; the subclass says how, and the
 * action cells (EditDeleteButtonCell) call it for the selected row.
 */
public abstract class SBJTable extends JTable {

    /**
     * The least height of a row, also used by SBTableUtilities.adjustRowHeights.
     */
    public static final int DEFAULT_ROW_HEIGHT = 30;

    public SBJTable() {
        super();
        setRowHeight(DEFAULT_ROW_HEIGHT);
        // Single selection, because delete and edit act on "the" selected row.
        setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        // Subclasses choose renderers by column index, so the columns keep their places.
        getTableHeader().setReorderingAllowed(false);
    }

    /**
     * Deletes the selected row.
     */
    public abstract void deleteSelectedRow();

    /**
     * Edits the selected row.
     */
    public abstract void editSelectedRow();

    /**
     * After the columns are made from an SBArticoleTableModel, they get its preferred widths.
     */
    @Override
    public void createDefaultColumnsFromModel() {
        // super runs first, because it creates the columns whose widths are set next.
        super.createDefaultColumnsFromModel();
        if (getModel() instanceof SBArticoleTableModel) {
            int[] widths = ((SBArticoleTableModel) getModel()).columnWidths;
            if (widths != null) {
                // Widths beyond the column count are ignored. Columns without a width keep the
                // default.
                for (int i = 0; i < widths.length && i < getColumnModel().getColumnCount(); i++) {
                    getColumnModel().getColumn(i).setPreferredWidth(widths[i]);
                }
            }
        }
    }
}
