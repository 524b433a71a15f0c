package brivomex.swingutils;

import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.table.TableCellRenderer;

/**
 * Renders a cell's text wrapped on as many lines as the column width needs; its preferred height
 * is then the height of the wrapped text (see SBTableUtilities.adjustRowHeights).
 */
public class MultiLineCellRenderer extends JTextArea implements TableCellRenderer {

    public MultiLineCellRenderer(JTable table) {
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
        // Null shows as empty. CRLF is shown as a single line break, the same way the editor edits
        // it.
        setText(value == null ? "" : value.toString().replace("\r\n", "\n"));
        setFont(table.getFont());
        // The colours come from SBTableUtilities, so these cells match the table's other cells,
        // including the alternate colour on odd rows.
        setBackground(SBTableUtilities.cellBackground(table, isSelected, row));
        setForeground(SBTableUtilities.cellForeground(table, isSelected));
        // The width is set first, so that the preferred height is the one of the wrapped text.
        setSize(table.getColumnModel().getColumn(column).getWidth(), Short.MAX_VALUE);
        return this;
    }
}
