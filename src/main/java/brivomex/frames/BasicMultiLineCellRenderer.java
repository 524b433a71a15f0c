package brivomex.frames;

import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.table.TableCellRenderer;

/**
 * Renders a report cell's text wrapped on several lines, and makes the row tall enough for it
 * (never lower than the table's row height).
 */
public class BasicMultiLineCellRenderer extends JTextArea implements TableCellRenderer {

    public BasicMultiLineCellRenderer(JTable table) {
        super();
        setLineWrap(true);
        setWrapStyleWord(true);
        setOpaque(true);
        setFont(table.getFont());
        setBorder(BorderFactory.createEmptyBorder(2, 5, 2, 5));
    }

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
            boolean hasFocus, int row, int column) {
        // A null value shows as an empty cell. CRLF line ends become plain \n, so the text area
        // keeps one kind of line break.
        setText(value == null ? "" : value.toString().replace("\r\n", "\n"));
        setFont(table.getFont());
        if (isSelected) {
            setBackground(table.getSelectionBackground());
            setForeground(table.getSelectionForeground());
        } else {
            setBackground(table.getBackground());
            setForeground(table.getForeground());
        }
        // With the column's width set first, the preferred height is the one of the wrapped text.
        setSize(table.getColumnModel().getColumn(column).getWidth(), Short.MAX_VALUE);
        // The table's own row height is the floor, so a short text never shrinks the row below it.
        int height = Math.max(table.getRowHeight(), getPreferredSize().height);
        // The height is set only when it differs. setRowHeight lays out and repaints the table,
        // which calls this renderer again, so setting it on every call would never settle.
        if (table.getRowHeight(row) != height) {
            table.setRowHeight(row, height);
        }
        return this;
    }
}
