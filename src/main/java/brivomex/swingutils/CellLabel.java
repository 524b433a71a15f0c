/*
 * Renders any cell value as its toString text in a centred label with the table's font and
 * colours.
 */
package brivomex.swingutils;

import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.TableCellRenderer;

/**
 * A centred label that renders a table cell in the table's font and selection colours.
 */
public class CellLabel extends JLabel implements TableCellRenderer {

    public CellLabel() {
        super();
        // Without opacity the label would not paint the background set for each cell.
        setOpaque(true);
        setHorizontalAlignment(SwingConstants.CENTER);
        setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 5));
    }

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
            boolean hasFocus, int row, int column) {
        // A null value shows as an empty cell.
        setText(value == null ? "" : value.toString());
        setFont(table.getFont());
        // Colours depend on selection and, for the background, also on the row.
        setBackground(SBTableUtilities.cellBackground(table, isSelected, row));
        setForeground(SBTableUtilities.cellForeground(table, isSelected));
        return this;
    }
}
