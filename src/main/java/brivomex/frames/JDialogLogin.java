/*
 * Shows a dialog that asks for a password and compares the typed text with the PASSWORD
 * configuration flag. The caller sets the company name, shows the dialog, and reads isOK once it
 * has closed. Pressing Enter in the field and clicking OK both run login. A match sets ok and
 * disposes the dialog; a mismatch shows an error and clears the field so the user can try again.
 * Cancel and the window's close button leave ok false.
 */
package brivomex.frames;

import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPasswordField;

import brivomex.Common;
import brivomex.Config;
import brivomex.Messages;

/**
 * Asks for the password of a company that is protected by one. isOK() is true only when the typed
 * password equals the company's password flag.
 */
public class JDialogLogin extends javax.swing.JDialog {

    /**
     * Only a matching login sets this, and nothing resets it, so once true it stays true for this
     * dialog.
     */
    private boolean ok = false;

    public JDialogLogin(Frame parent, boolean modal) {
        super(parent, modal);
        initComponents();
        setLocationRelativeTo(parent);
    }

    /**
     * pack runs after the label changes so the window resizes to fit a long company name.
     */
    public void setCompanyName(String name) {
        companyLabel.setText(name);
        pack();
    }

    /**
     * This is only meaningful after the dialog has closed. With a modal dialog, that is when
     * setVisible returns.
     */
    public boolean isOK() {
        return ok;
    }

    private void initComponents() {

        companyLabel = new JLabel();
        passwordLabel = new JLabel();
        passwordField = new JPasswordField();
        okButton = new JButton();
        cancelButton = new JButton();

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Login");
        getContentPane().setLayout(new GridBagLayout());

        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.gridwidth = 3;
        gridBagConstraints.insets = new Insets(10, 10, 5, 10);
        getContentPane().add(companyLabel, gridBagConstraints);

        passwordLabel.setText("Password");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.insets = new Insets(5, 10, 5, 5);
        getContentPane().add(passwordLabel, gridBagConstraints);

        passwordField.setColumns(15);
        // A JPasswordField fires its action on Enter, so pressing Enter logs in exactly like
        // clicking OK.
        passwordField.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                login(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.insets = new Insets(5, 5, 5, 10);
        getContentPane().add(passwordField, gridBagConstraints);

        okButton.setText("OK");
        okButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                login(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.insets = new Insets(5, 5, 10, 5);
        getContentPane().add(okButton, gridBagConstraints);

        cancelButton.setText("Cancel");
        cancelButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                dispose();
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.insets = new Insets(5, 5, 10, 10);
        getContentPane().add(cancelButton, gridBagConstraints);

        pack();
    }

    private void login(ActionEvent evt) {
        // getPassword returns a char array, so a String is built from it for the comparison. The
        // match is exact and case-sensitive, with no trimming.
        if (new String(passwordField.getPassword()).equals(Common.config.getFlag(Config.PASSWORD))) {
            ok = true;
            dispose();
        } else {
            Messages.showError(this, "Wrong password.", "Error");
            // The field is cleared so the next attempt starts empty. The dialog stays open, and
            // the number of retries is not limited.
            passwordField.setText("");
        }
    }

    private JLabel companyLabel;
    private JLabel passwordLabel;
    private JPasswordField passwordField;
    private JButton okButton;
    private JButton cancelButton;
}
