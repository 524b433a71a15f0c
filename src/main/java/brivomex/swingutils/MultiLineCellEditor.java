/*
 * Edits one table cell at a time in a single shared word-wrapping text area.
 * getTableCellEditorComponent loads the cell's value and records its row and whether it used CRLF
 * line ends, and getCellEditorValue hands the text back in that same form. The key bindings set in
 * the constructor send Enter and Escape to AbstractCellEditor's stop and cancel, so the table
 * decides when to read the value.
 */
package brivomex.swingutils;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.EventObject;

import javax.swing.AbstractAction;
import javax.swing.AbstractCellEditor;
import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.KeyStroke;
import javax.swing.table.TableCellEditor;

/**
 * Edits a cell's text in a wrapping text area. A double click starts editing, Enter keeps the
 * text, Shift+Enter starts a new line, Escape cancels.
 */
public class MultiLineCellEditor extends AbstractCellEditor implements TableCellEditor {

    private final JTextArea textArea = new JTextArea();
    private int row = -1;
    /**
     * Set on each edit from the loaded value; when any CRLF is present, every newline is returned
     * as CRLF, e.g. "a\r\nb" edits as "a\nb" and comes back as "a\r\nb".
     */
    private boolean crlf = false;

    public MultiLineCellEditor(JTable table) {
        super();
        textArea.setLineWrap(true);
        textArea.setWrapStyleWord(true);
        textArea.setFont(table.getFont());
        textArea.setBorder(BorderFactory.createEmptyBorder(2, 5, 2, 5));
        // This replaces the text area's own Enter binding, which would otherwise insert a newline;
        // Shift+Enter is mapped to the text area's existing "insert-break" action, so line breaks
        // still work.
        textArea.getInputMap(JComponent.WHEN_FOCUSED).put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), "stopEditing");
        textArea.getInputMap(JComponent.WHEN_FOCUSED).put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, KeyEvent.SHIFT_DOWN_MASK), "insert-break");
        textArea.getActionMap().put("stopEditing", new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
                stopCellEditing();
            }
        });
        textArea.getInputMap(JComponent.WHEN_FOCUSED).put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "cancelEditing");
        textArea.getActionMap().put("cancelEditing", new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
                cancelCellEditing();
            }
        });
    }

    /**
     * The (view) row of the cell being edited, or -1 before editing starts.
     */
    public int getRow() {
        return row;
    }

    @Override
    public Object getCellEditorValue() {
        String text = textArea.getText();
        // Text that came with CRLF line ends goes back with them.
        return crlf ? text.replace("\n", "\r\n") : text;
    }

    @Override
    public boolean isCellEditable(EventObject e) {
        if (e instanceof MouseEvent) {
            // A single click only selects the cell; a null event (editing started from code) or a
            // key event starts editing at once.
            return ((MouseEvent) e).getClickCount() >= 2;
        }
        return true;
    }

    @Override
    public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected,
            int row, int column) {
        // Kept after editing ends, so getRow reports the last edited row.
        this.row = row;
        String text = (value == null ? "" : value.toString());
        crlf = text.contains("\r\n");
        // The text area holds single newlines only, and crlf remembers to restore the CRLF pairs.
        textArea.setText(text.replace("\r\n", "\n"));
        // Set again on each edit so a font changed on the table after construction is followed.
        textArea.setFont(table.getFont());
        return textArea;
    }
}
