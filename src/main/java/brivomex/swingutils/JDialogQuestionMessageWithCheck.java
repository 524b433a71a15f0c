/*
 * Asks a yes-or-no question in a modal dialog and can switch off a config flag so the question is
 * not asked again. The constructor builds the components, fills in the message and makes Yes the
 * default button. The caller then shows the dialog, which blocks until it closes, and reads isYes
 * afterwards. Both buttons go through answer, which records the choice, writes the flag when the
 * box is ticked and disposes the dialog. Closing the window any other way leaves the answer at No
 * and the flag untouched.
 */
package brivomex.swingutils;

import java.awt.Dialog;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.UIManager;

import brivomex.Common;
import brivomex.util.SBSwingUtils;

/**
 * A modal Yes/No question with a "Do not ask me again" box. When the box is ticked, the answer
 * turns the given config flag to "false", so the caller stops asking.
 */
public class JDialogQuestionMessageWithCheck extends JDialog {

    private final String flagName;
    private boolean yes = false;

    /**
     * @param flagName the config flag that allows the question ("ask_products")
     */
    public JDialogQuestionMessageWithCheck(Dialog owner, String message, String flagName) {
        // Modal, so the caller's setVisible(true) does not return until the dialog is disposed.
        super(owner, true);
        this.flagName = flagName;
        // Must come before the next lines, which use the labels and buttons it creates.
        initComponents();
        messageLabel.setText(message);
        // Enter answers Yes.
        getRootPane().setDefaultButton(yesButton);
        SBSwingUtils.setupWindow(this);
        SBSwingUtils.registerWindowKeys(this);
    }

    /**
     * True when the user answered Yes; false for No or when the dialog was closed.
     */
    public boolean isYes() {
        return yes;
    }

    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {
        java.awt.GridBagConstraints gridBagConstraints;

        iconLabel = new JLabel();
        messageLabel = new JLabel();
        doNotAskCheck = new JCheckBox();
        yesButton = new JButton();
        noButton = new JButton();

        // Closing by the window frame disposes the dialog without calling answer.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Question");
        setResizable(false);
        getContentPane().setLayout(new java.awt.GridBagLayout());

        iconLabel.setIcon(UIManager.getIcon("OptionPane.questionIcon"));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        // The icon spans the message and checkbox rows.
        gridBagConstraints.gridheight = 2;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTH;
        gridBagConstraints.insets = new java.awt.Insets(15, 15, 5, 10);
        getContentPane().add(iconLabel, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        // Spans both button columns, so the message and checkbox run over the full width.
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new java.awt.Insets(15, 5, 5, 15);
        getContentPane().add(messageLabel, gridBagConstraints);

        doNotAskCheck.setText("Do not ask me again");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 15);
        getContentPane().add(doNotAskCheck, gridBagConstraints);

        yesButton.setText("Yes");
        yesButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                yesButtonActionPerformed(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.EAST;
        // The extra width goes to the Yes column, which pushes both buttons to the right edge.
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new java.awt.Insets(10, 5, 15, 5);
        getContentPane().add(yesButton, gridBagConstraints);

        noButton.setText("No");
        noButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                noButtonActionPerformed(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.EAST;
        gridBagConstraints.insets = new java.awt.Insets(10, 5, 15, 15);
        getContentPane().add(noButton, gridBagConstraints);

        // Sizes the dialog to its content; with setResizable(false) that size stays.
        pack();
    }// </editor-fold>//GEN-END:initComponents

    private void yesButtonActionPerformed(java.awt.event.ActionEvent evt) {
        answer(true);
    }

    private void noButtonActionPerformed(java.awt.event.ActionEvent evt) {
        answer(false);
    }

    /**
     * The caller stores the answer itself; a ticked box only stops the question being asked.
     */
    private void answer(boolean yes) {
        this.yes = yes;
        // The flag is written for a No as well as a Yes.
        if (doNotAskCheck.isSelected()) {
            // Only "false" is written here; nothing in this dialog sets the flag back.
            Common.config.setFlag(flagName, "false");
        }
        // Disposing ends the modal wait, so the caller's next line sees the stored answer.
        dispose();
    }

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private JCheckBox doNotAskCheck;
    private JLabel iconLabel;
    private JLabel messageLabel;
    private JButton noButton;
    private JButton yesButton;
    // End of variables declaration//GEN-END:variables
}
