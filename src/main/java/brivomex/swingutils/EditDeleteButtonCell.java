package brivomex.swingutils;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.util.EventObject;

import javax.swing.AbstractCellEditor;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

/**
 * Puts an edit and a delete button in each cell of a table's action column; a button selects its
 * row and calls the table's editSelectedRow() or deleteSelectedRow(). The column must be editable
 * in the table model for the buttons to get the clicks.
 */
public class EditDeleteButtonCell extends AbstractCellEditor implements TableCellRenderer, TableCellEditor {

    private final SBJTable table;
    private final int clickCountToStart;
    private final JPanel rendererPanel;
    private final JPanel editorPanel;
    /**
     * -1 until a cell has been edited.
     */
    private int editedRow = -1;

    /**
     * @param table the table; the cell becomes the renderer and editor of its column
     * @param column the view index of the action column
     * @param clickCountToStart the clicks that press a button (1 = a single click)
     * @param showEdit true for the edit and delete buttons, false for the delete button only
     */
    public EditDeleteButtonCell(SBJTable table, int column, int clickCountToStart, boolean showEdit) {
        super();
        this.table = table;
        this.clickCountToStart = clickCountToStart;
        // Painted only: this panel's buttons have no listeners, and the clicks go to the editor
        // panel.
        rendererPanel = createPanel(showEdit, null, null);
        editorPanel = createPanel(showEdit, new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                int row = selectEditedRow();
                if (row >= 0) {
                    EditDeleteButtonCell.this.table.editSelectedRow();
                }
            }
        }, new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                int row = selectEditedRow();
                if (row >= 0) {
                    EditDeleteButtonCell.this.table.deleteSelectedRow();
                }
            }
        });
        TableColumn tableColumn = table.getColumnModel().getColumn(column);
        tableColumn.setCellRenderer(this);
        tableColumn.setCellEditor(this);
    }

    private JPanel createPanel(boolean showEdit, ActionListener onEdit, ActionListener onDelete) {
        JPanel panel = new JPanel(new GridBagLayout());
        panel.setOpaque(true);
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.insets = new Insets(0, 1, 0, 1);
        if (showEdit) {
            // Icon paths are relative to the working directory.
            panel.add(createButton("./images/buttons/Pencil.png", "E", "Edit", onEdit), gridBagConstraints);
        }
        panel.add(createButton("./images/buttons/x.png", "X", "Delete", onDelete), gridBagConstraints);
        return panel;
    }

    /**
     * A small button with the icon, or with the short text when the icon file cannot be read.
     */
    private JButton createButton(String iconFile, String text, String toolTip, ActionListener listener) {
        ImageIcon icon = new ImageIcon(iconFile);
        // An icon that cannot be read has width -1, so the button falls back to "E" or "X".
        JButton button = (icon.getIconWidth() > 0 ? new JButton(icon) : new JButton(text));
        button.setToolTipText(toolTip);
        // Flat buttons, so that both fit in a narrow column.
        button.setBorder(BorderFactory.createEmptyBorder(2, 3, 2, 3));
        button.setContentAreaFilled(false);
        button.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        button.setFocusable(false);
        if (listener != null) {
            button.addActionListener(listener);
        }
        return button;
    }

    /**
     * Ends the editing of the cell and selects its row, so the table's action works on it.
     */
    private int selectEditedRow() {
        int row = editedRow;
        // Editing ends before the selection changes, as the table's actions work on the selected
        // row.
        fireEditingStopped();
        // The row may be gone once editing has stopped; then -1 is returned and no action runs.
        if (row >= 0 && row < table.getRowCount()) {
            table.setRowSelectionInterval(row, row);
            return row;
        }
        return -1;
    }

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
            boolean hasFocus, int row, int column) {
        rendererPanel.setBackground(SBTableUtilities.cellBackground(table, isSelected, row));
        return rendererPanel;
    }

    @Override
    public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected,
            int row, int column) {
        editedRow = row;
        // The editor is always painted in the selected colours, whatever the row's selection.
        editorPanel.setBackground(SBTableUtilities.cellBackground(table, true, row));
        return editorPanel;
    }

    @Override
    public Object getCellEditorValue() {
        return "";
    }

    @Override
    public boolean isCellEditable(EventObject e) {
        if (e instanceof MouseEvent) {
            // With 2, a single click does not start editing, so it presses no button.
            return ((MouseEvent) e).getClickCount() >= clickCountToStart;
        }
        // Key events never start editing. A null event, as from editCellAt(row, column), does.
        return e == null;
    }
}
