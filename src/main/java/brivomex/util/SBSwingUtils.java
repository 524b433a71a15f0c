package brivomex.util;

import java.awt.KeyboardFocusManager;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;
import java.util.regex.Pattern;

import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.text.AbstractDocument;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DocumentFilter;

/**
 * Static helpers for dialogs and input fields.
 */
public class SBSwingUtils {

    private static final String CLOSE_ACTION = "closeWindow";

    /**
     * Sizes the dialog to its contents and centres it on its owner.
     */
    public static void setupWindow(JDialog dialog) {
        dialog.pack();
        dialog.setLocationRelativeTo(dialog.getOwner());
    }

    /**
     * Escape closes the dialog as its close button does, so its window listeners and default
     * close operation apply.
     */
    public static void registerWindowKeys(final JDialog dialog) {
        // WHEN_IN_FOCUSED_WINDOW makes Escape work whichever child of the dialog has the focus.
        dialog.getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW)
                .put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), CLOSE_ACTION);
        dialog.getRootPane().getActionMap().put(CLOSE_ACTION, new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // A WINDOW_CLOSING event rather than dispose(), so a dialog set to do nothing on
                // close stays open.
                dialog.dispatchEvent(new WindowEvent(dialog, WindowEvent.WINDOW_CLOSING));
            }
        });
    }

    /**
     * Tab and Shift+Tab move the focus out of the text area instead of typing a tab.
     */
    public static void enableTabTraversal(JTextArea textArea) {
        // Null makes the area inherit the focus manager's default keys, which include Tab and
        // Shift+Tab.
        textArea.setFocusTraversalKeys(KeyboardFocusManager.FORWARD_TRAVERSAL_KEYS, null);
        textArea.setFocusTraversalKeys(KeyboardFocusManager.BACKWARD_TRAVERSAL_KEYS, null);
    }

    /**
     * Lets the field hold only a decimal number (an optional minus sign, digits, and a point
     * followed by at most decimals digits); any change that would leave something else is
     * refused. Empty and unfinished input ("", "-", "12.") is allowed while typing.
     */
    public static void setDecimalFilter(JTextField field, int decimals) {
        // With decimals 2 the pattern is -?\d*(\.\d{0,2})?, accepting "-3.14" but not "3.141".
        // With 0 or less, no point is accepted at all.
        String fraction = decimals > 0 ? "(\\.\\d{0," + decimals + "})?" : "";
        final Pattern pattern = Pattern.compile("-?\\d*" + fraction);
        ((AbstractDocument) field.getDocument()).setDocumentFilter(new DocumentFilter() {
            @Override
            public void insertString(FilterBypass fb, int offset, String string, AttributeSet attr) throws BadLocationException {
                // Inserts and removals go through replace, so every edit is checked the same way.
                replace(fb, offset, 0, string, attr);
            }

            @Override
            public void remove(FilterBypass fb, int offset, int length) throws BadLocationException {
                replace(fb, offset, length, "", null);
            }

            @Override
            public void replace(FilterBypass fb, int offset, int length, String text, AttributeSet attrs) throws BadLocationException {
                // The whole text after the edit is matched, not the inserted piece, because "-" is
                // valid only in front.
                String current = fb.getDocument().getText(0, fb.getDocument().getLength());
                String result = current.substring(0, offset) + (text == null ? "" : text)
                        + current.substring(offset + length);
                // A refused edit is dropped without notice, and the document keeps its text. This
                // applies to setText and paste as well.
                if (pattern.matcher(result).matches()) {
                    super.replace(fb, offset, length, text, attrs);
                }
            }
        });
    }
}
