package brivomex.frames;

import java.awt.Frame;

import javax.swing.JDialog;
import javax.swing.JPanel;

import brivomex.frames.records.Record;
import brivomex.swingutils.JPanelNoResults;

/**
 * A dialog that shows a report: a table of records with view, edit and delete buttons on each
 * row. The subclass makes reportModel and reportTable, calls initReport, and says what the row
 * buttons do.
 */
public abstract class JDialogBaseReport extends JDialog {

    /**
     * The panel the report is shown in.
     */
    protected JPanel reportPanel;
    /**
     * The subclass must set this before calling initReport, which uses it at once.
     */
    protected ReportTableModel reportModel;
    /**
     * Like reportModel, this must be set before initReport.
     */
    protected ReportTable reportTable;
    /**
     * Made by initReport; null before.
     */
    protected ReportLayout reportLayout;
    /**
     * Shows the outcome of the report's actions; initReport places it above the table.
     */
    protected NotificationPanel notificationPanel = new NotificationPanel();

    public JDialogBaseReport(Frame parent, boolean modal) {
        super(parent, modal);
    }

    /**
     * Places the report in a panel: the table (reportTable over reportModel) in a scroll pane,
     * or the no-results panel while there are no rows, then loads the rows again so the table
     * gets its action buttons and column widths.
     * @param panel the panel the report is shown in
     * @param noResults the panel shown instead of the table when there are no rows
     * @param sortable whether a click on a column header sorts the rows
     */
    protected void initReport(JPanel panel, JPanelNoResults noResults, boolean sortable) {
        reportPanel = panel;
        reportTable.setModel(reportModel);
        // With sorting on, a view row index and a model row index can point to different records.
        reportTable.setAutoCreateRowSorter(sortable);
        reportLayout = new ReportLayout(panel, reportTable, noResults, notificationPanel);
        reportModel.refresh();
    }

    /**
     * The record of a model row.
     */
    public Record getRow(int row) {
        // row is a model index. The row buttons pass view rows, so a sortable table needs
        // JTable.convertRowIndexToModel before calling this.
        return reportModel.getRow(row);
    }

    /**
     * Shows the record of a (view) row; called by the row's view button.
     */
    public abstract void viewRow(int row);

    /**
     * Edits the record of a (view) row; called by the row's edit button.
     */
    public abstract void editRow(int row);

    /**
     * Deletes the record of a (view) row; called by the row's delete button.
     */
    public abstract void deleteRow(int row);
}
