package brivomex.swingutils;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JTable;
import javax.swing.UIManager;

/**
 * Static helpers for tables.
 */
public class SBTableUtilities {

    /**
     * Makes each row as tall as its tallest cell, but never lower than minHeight.
     */
    public static void adjustRowHeights(JTable table, int minHeight) {
        // Each cell's renderer is prepared. Heights of wrapped text depend on column widths, so
        // call this again after widths change.
        for (int row = 0; row < table.getRowCount(); row++) {
            int height = minHeight;
            for (int column = 0; column < table.getColumnCount(); column++) {
                Component c = table.prepareRenderer(table.getCellRenderer(row, column), row, column);
                // The intercell spacing is added because a row's height includes the gap to the
                // next row.
                height = Math.max(height, c.getPreferredSize().height + table.getIntercellSpacing().height);
            }
            // setRowHeight revalidates and repaints the table, so rows whose height has not
            // changed are left alone.
            if (table.getRowHeight(row) != height) {
                table.setRowHeight(row, height);
            }
        }
    }

    /**
     * The background of a cell as the look and feel's own renderer paints it (selection, else
     * the alternate colour on odd rows). A plain Color, because some looks and feels paint over
     * colours that come from the UI defaults.
     */
    static Color cellBackground(JTable table, boolean isSelected, int row) {
        Color c = table.getBackground();
        if (isSelected) {
            c = table.getSelectionBackground();
        } else if (row % 2 != 0 && UIManager.getColor("Table.alternateRowColor") != null) {
            c = UIManager.getColor("Table.alternateRowColor");
        }
        return new Color(c.getRGB());
    }

    static Color cellForeground(JTable table, boolean isSelected) {
        // A plain Color copy, for the same reason as cellBackground.
        Color c = isSelected ? table.getSelectionForeground() : table.getForeground();
        return new Color(c.getRGB());
    }
}
