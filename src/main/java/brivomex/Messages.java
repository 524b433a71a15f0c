package brivomex;

import java.awt.Component;

import javax.swing.JOptionPane;

/**
 * Message and question dialogs shown over a component.
 */
public class Messages {

    public static void showError(Component parent, String message, String title) {
        // Modal: returns only after the user closes the dialog. A null parent shows it over a
        // default frame.
        JOptionPane.showMessageDialog(parent, message, title, JOptionPane.ERROR_MESSAGE);
    }

    public static void showWarning(Component parent, String message, String title) {
        JOptionPane.showMessageDialog(parent, message, title, JOptionPane.WARNING_MESSAGE);
    }

    /**
     * Asks a yes/no question and returns JOptionPane.YES_OPTION, NO_OPTION or CLOSED_OPTION.
     */
    public static int showConfirmation(Component parent, String message, String title) {
        // Closing the window without answering gives CLOSED_OPTION, not NO_OPTION.
        return JOptionPane.showConfirmDialog(parent, message, title, JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
    }
}
