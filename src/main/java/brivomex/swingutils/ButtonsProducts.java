package brivomex.swingutils;

import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractCellEditor;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

import brivomex.frames.JDialogBaseReport;

/**
 * View, edit and delete buttons in a column of a report table. A click on one calls viewRow,
 * editRow or deleteRow of the report dialog the table is in, with the (view) row clicked.
 */
public class ButtonsProducts extends AbstractCellEditor implements TableCellRenderer, TableCellEditor, ActionListener {

    private final JTable table;
    private final JPanel rendererPanel = new JPanel(new FlowLayout(FlowLayout.CENTER, 2, 2));
    private final JPanel editorPanel = new JPanel(new FlowLayout(FlowLayout.CENTER, 2, 2));
    private final JButton viewButton = makeButton("View", "bView");
    private final JButton editButton = makeButton("Edit", "bEdit");
    private final JButton deleteButton = makeButton("Delete", "bDelete");
    /**
     * -1 until a cell has been edited; a click then does nothing.
     */
    private int row = -1;

    /**
     * Puts the buttons in a column of the table.
     * @param table the report table
     * @param column the (view) column of the buttons
     */
    public ButtonsProducts(JTable table, int column) {
        super();
        this.table = table;

        // Copies that are only painted and have no listeners; clicks reach only the editor's
        // buttons.
        rendererPanel.add(makeButton("View", null));
        rendererPanel.add(makeButton("Edit", null));
        rendererPanel.add(makeButton("Delete", null));

        viewButton.addActionListener(this);
        editButton.addActionListener(this);
        deleteButton.addActionListener(this);
        editorPanel.add(viewButton);
        editorPanel.add(editButton);
        editorPanel.add(deleteButton);

        TableColumn tableColumn = table.getColumnModel().getColumn(column);
        tableColumn.setCellRenderer(this);
        tableColumn.setCellEditor(this);
        // The column is never narrower than the buttons.
        tableColumn.setMinWidth(editorPanel.getPreferredSize().width);
    }

    private static JButton makeButton(String text, String name) {
        JButton button = new JButton(text);
        button.setName(name);
        button.setMargin(new Insets(1, 4, 1, 4));
        // The buttons do not take the keyboard focus from the table.
        button.setFocusable(false);
        return button;
    }

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
            boolean hasFocus, int row, int column) {
        rendererPanel.setBackground(isSelected ? table.getSelectionBackground() : table.getBackground());
        return rendererPanel;
    }

    @Override
    public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected,
            int row, int column) {
        // A view row. The report's methods get it unchanged, with no conversion to a model index.
        this.row = row;
        editorPanel.setBackground(table.getSelectionBackground());
        return editorPanel;
    }

    @Override
    public Object getCellEditorValue() {
        // Stopping the edit hands this "" to the table as the cell's value.
        return "";
    }

    /**
     * A button was clicked: editing stops first, as the report may reload its rows.
     */
    @Override
    public void actionPerformed(ActionEvent e) {
        // Copied before the edit is stopped, so the report gets the row that was clicked.
        int clickedRow = row;
        fireEditingStopped();

        Window window = SwingUtilities.getWindowAncestor(table);
        // Outside a JDialogBaseReport, or before any cell was edited, a click does nothing.
        if (!(window instanceof JDialogBaseReport) || clickedRow < 0) {
            return;
        }
        JDialogBaseReport report = (JDialogBaseReport) window;
        if (e.getSource() == viewButton) {
            report.viewRow(clickedRow);
        } else if (e.getSource() == editButton) {
            report.editRow(clickedRow);
        } else if (e.getSource() == deleteButton) {
            report.deleteRow(clickedRow);
        }
    }
}
