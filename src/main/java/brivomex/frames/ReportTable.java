package brivomex.frames;

import java.awt.Dimension;

import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.TableCellRenderer;

import brivomex.swingutils.CellLabel;

/**
 * The table of a report. Its model is the report's ReportTableModel (set by
 * JDialogBaseReport.initReport); cells without a renderer of their own are centred labels.
 */
public class ReportTable extends JTable {

    /**
     * The least height of a row; the action buttons need it.
     */
    private static final int MIN_ROW_HEIGHT = 30;

    private final CellLabel defaultRenderer = new CellLabel();
    private final JPanel hostPanel;

    /**
     * @param hostPanel the report panel the table is shown in
     */
    public ReportTable(JPanel hostPanel) {
        super();
        this.hostPanel = hostPanel;
        setRowHeight(MIN_ROW_HEIGHT);
        setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        // The reports choose renderers and editors by column index, so the columns keep their places.
        getTableHeader().setReorderingAllowed(false);
        // The table's background and clicks then reach down to the bottom of the scroll pane, even
        // below the last row.
        setFillsViewportHeight(true);
    }

    /**
     * Gives the columns the model's preferred widths (never below a column's minimum width, which
     * the action buttons set) and makes the visible part of the table as wide as all of them, then
     * lays the report panel out again.
     */
    public void updateColumns() {
        if (getModel() instanceof ReportTableModel) {
            int[] widths = ((ReportTableModel) getModel()).getPreferredWidths();
            if (widths != null) {
                // The loop stops at the shorter of the widths array and the column count. Extra
                // widths are ignored, and columns without one keep their current width.
                for (int i = 0; i < widths.length && i < getColumnModel().getColumnCount(); i++) {
                    getColumnModel().getColumn(i).setPreferredWidth(widths[i]);
                }
            }
        }
        int width = 0;
        for (int i = 0; i < getColumnModel().getColumnCount(); i++) {
            width += getColumnModel().getColumn(i).getPreferredWidth();
        }
        // Only the width changes; the visible height stays as it was.
        setPreferredScrollableViewportSize(new Dimension(width, getPreferredScrollableViewportSize().height));
        hostPanel.revalidate();
        hostPanel.repaint();
    }

    @Override
    public TableCellRenderer getCellRenderer(int row, int column) {
        // Without a column renderer, every cell gets the centred label, including Boolean or
        // Number columns, which do not get JTable's type-based renderers.
        TableCellRenderer renderer = getColumnModel().getColumn(column).getCellRenderer();
        return (renderer != null) ? renderer : defaultRenderer;
    }
}
