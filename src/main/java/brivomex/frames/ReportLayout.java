package brivomex.frames;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Window;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

import brivomex.swingutils.JPanelNoResults;

/**
 * Lays a report out in its panel: the notification strip on top, then the table in a scroll pane,
 * or the no-results panel in its place while the table has no rows, then the components the
 * report adds below.
 */
public class ReportLayout implements TableModelListener {

    public JTable table;

    private final JPanel panel;
    private final JScrollPane scrollPane;
    private final JPanelNoResults noResults;
    /**
     * The grid row of the next component added below the table.
     */
    private int nextRow = 2;

    public ReportLayout(JPanel panel, JTable table, JPanelNoResults noResults, NotificationPanel notificationPanel) {
        this.panel = panel;
        this.table = table;
        this.noResults = noResults;
        scrollPane = new JScrollPane(table);

        // Anything already in the panel is dropped.
        panel.removeAll();
        panel.setLayout(new GridBagLayout());

        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 1.0;
        panel.add(notificationPanel, gridBagConstraints);

        // The table and the no-results panel share one cell; update() shows one of them.
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        panel.add(scrollPane, gridBagConstraints);
        // Adding it here takes the no-results panel out of the container it was in before.
        panel.add(noResults, gridBagConstraints);

        // Only the model the table has now is listened to.
        table.getModel().addTableModelListener(this);
        update();
    }

    /**
     * The model row of a view row (they differ when the table is sorted).
     */
    public int getRealRow(int viewRow) {
        // A negative row, such as -1 for no selection, is returned unchanged rather than
        // converted.
        if (viewRow < 0) {
            return viewRow;
        }
        return table.convertRowIndexToModel(viewRow);
    }

    /**
     * Adds a component on a new row below the table, in the column of the table; the other
     * constraints (anchor, fill, weights, insets) are the given ones.
     */
    public void addComponent(Component component, GridBagConstraints constraints) {
        // The caller's constraints are cloned, so they can be reused unchanged for further
        // components.
        GridBagConstraints gridBagConstraints = (GridBagConstraints) constraints.clone();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = nextRow++;
        panel.add(component, gridBagConstraints);
        panel.revalidate();
    }

    /**
     * Shows the table, or the no-results panel when the table has no rows, and lays the panel
     * out again.
     */
    public void update() {
        boolean empty = table.getModel().getRowCount() == 0;
        // The value is true when the other component has to be shown, for example when the last
        // row is removed while the table is visible. At construction the window is not showing
        // yet, so there is no pack.
        boolean changed = scrollPane.isVisible() == empty;
        scrollPane.setVisible(!empty);
        noResults.setVisible(empty);
        panel.revalidate();
        panel.repaint();
        // The window was packed around the other panel, so it is packed and centred again to fit
        // this one.
        Window window = SwingUtilities.getWindowAncestor(panel);
        // The window is packed only on a switch, so ordinary row changes do not resize or move it.
        if (changed && window != null && window.isShowing()) {
            window.pack();
            window.setLocationRelativeTo(window.getOwner());
        }
    }

    /**
     * The model's rows changed: the table or the no-results panel may have to be shown instead.
     */
    @Override
    public void tableChanged(TableModelEvent e) {
        update();
    }
}
