/*
 * Collects the name, percentage and default flag of a normal tax and stores it as a new tax row.
 * Save runs saveNormalTax(), which checks the input, warns about a duplicate active name and
 * inserts the row. When editedTax is set, it also marks that older row deleted. The "Combined
 * Tax..." button opens the combined tax dialog modally instead. Either path copies the stored tax
 * into createdTax and disposes this dialog, so a caller reads createdTax after setVisible(true)
 * returns.
 */
package brivomex.frames;

import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.math.BigDecimal;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

import brivomex.Common;
import brivomex.Messages;
import brivomex.beans.Tax;
import brivomex.entities.TaxEntity;
import brivomex.util.SBSwingUtils;

/**
 * Adds a normal tax, or hands over to JDialogCombinedTax for a combined one. The saved tax is
 * left in createdTax (null when the dialog is closed without saving).
 */
public class JDialogTaxes extends JDialog {

    /**
     * Set only by save() and addCombinedTax(), each just before dispose(); every failed check
     * leaves it untouched and the dialog open.
     */
    public Tax createdTax = null;
    /**
     * The tax being edited (JDialogEditTax), which the saved one replaces; null for a new tax.
     */
    Tax editedTax = null;

    /**
     * initComponents() must run first, because the percentage field that receives the decimal
     * filter is created there.
     */
    public JDialogTaxes(Dialog parent, boolean modal) {
        super(parent, modal);
        initComponents();
        SBSwingUtils.setDecimalFilter(percentageField, 2);
        SBSwingUtils.setupWindow(this);
        SBSwingUtils.registerWindowKeys(this);
    }

    private void initComponents() {

        fieldsPanel = new JPanel();
        nameLabel = new JLabel();
        nameField = new JTextField();
        percentageLabel = new JLabel();
        percentageField = new JTextField();
        defaultCheckBox = new JCheckBox();
        buttonPanel = new JPanel();
        combinedButton = new JButton();
        saveButton = new JButton();
        cancelButton = new JButton();

        // Closing the window through its frame disposes it without touching createdTax, so it
        // stays null just as with Cancel.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Add Tax");
        getContentPane().setLayout(new GridBagLayout());

        fieldsPanel.setLayout(new GridBagLayout());

        nameLabel.setText("Tax Name");
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        fieldsPanel.add(nameLabel, gridBagConstraints);

        nameField.setPreferredSize(new Dimension(200, 25));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        fieldsPanel.add(nameField, gridBagConstraints);

        percentageLabel.setText("Percentage (%)");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        fieldsPanel.add(percentageLabel, gridBagConstraints);

        percentageField.setPreferredSize(new Dimension(100, 25));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        fieldsPanel.add(percentageField, gridBagConstraints);

        defaultCheckBox.setText("Default tax");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        // The left inset is 1 rather than the 5 used on the other rows.
        gridBagConstraints.insets = new Insets(5, 1, 5, 5);
        fieldsPanel.add(defaultCheckBox, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.weighty = 0.1;
        gridBagConstraints.insets = new Insets(10, 10, 0, 10);
        // Only the fields panel has weights, so it takes the extra space when the dialog grows and
        // the button row keeps its height.
        getContentPane().add(fieldsPanel, gridBagConstraints);

        buttonPanel.setLayout(new GridBagLayout());

        combinedButton.setText("Combined Tax...");
        combinedButton.setToolTipText("Define a tax made of two existing taxes");
        combinedButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                // Nothing is validated here; the combined tax dialog receives whatever name is
                // typed so far.
                addCombinedTax(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        buttonPanel.add(combinedButton, gridBagConstraints);

        // The icon is loaded from a file path relative to the working directory.
        saveButton.setIcon(new ImageIcon("./images/buttons/ico_check.png"));
        saveButton.setText("Save");
        saveButton.setName("bSave");
        saveButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                save(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        buttonPanel.add(saveButton, gridBagConstraints);

        cancelButton.setText("Cancel");
        cancelButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                // Cancel disposes straight away, leaving createdTax as it was.
                dispose();
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        buttonPanel.add(cancelButton, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new Insets(0, 10, 10, 10);
        getContentPane().add(buttonPanel, gridBagConstraints);

        pack();
    }

    private void save(ActionEvent evt) {
        // A null result means a message was already shown or the user declined, so the dialog
        // stays open for correction.
        Tax tax = saveNormalTax(nameField.getText(), percentageField.getText(), defaultCheckBox.isSelected());
        if (tax != null) {
            createdTax = tax;
            dispose();
        }
    }

    /**
     * The combined tax dialog starts from the typed name; whatever it saved becomes this
     * dialog's result.
     */
    private void addCombinedTax(ActionEvent evt) {
        // The dialog is modal with this one as owner, so setVisible(true) blocks until it is
        // closed.
        JDialogCombinedTax combinedTaxDialog = new JDialogCombinedTax(this, true, nameField.getText().trim());
        combinedTaxDialog.setVisible(true);
        // If the combined dialog is closed without saving, this dialog stays open, so the user can
        // still save a normal tax.
        if (combinedTaxDialog.createdTax != null) {
            createdTax = combinedTaxDialog.createdTax;
            dispose();
        }
    }

    /**
     * Checks and stores a normal tax. When editing, the new row takes the place of editedTax and
     * the old row is marked deleted, as JDialogCombinedTax does for combined taxes. Returns the
     * saved tax, or null when nothing was saved.
     */
    private Tax saveNormalTax(String name, String percentageText, boolean isDefault) {
        // Surrounding spaces are dropped before the empty check and the duplicate lookup, so "  "
        // counts as empty and " VAT " is stored as "VAT".
        name = name.trim();
        if (name.isEmpty()) {
            Messages.showError(this, "Please supply a tax name.", "Error");
            return null;
        }
        BigDecimal percentage;
        try {
            // The text is trimmed before parsing. "7.5" gives 7.5, while an empty field throws
            // NumberFormatException and is reported as an invalid percentage.
            percentage = new BigDecimal(percentageText.trim());
        } catch (NumberFormatException ex) {
            Messages.showError(this, "Please supply a valid percentage.", "Error");
            return null;
        }
        try {
            TaxEntity sameName = Tax.findActiveByName(Common.connection.getConnection(), name);
            // When editing, a match with the edited tax's own id is not a duplicate, so saving
            // "VAT" unchanged raises no warning. Any other active tax with that name does.
            if (sameName != null && (editedTax == null || sameName.getId() != editedTax.getId())) {
                // Any answer other than Yes, including closing the question, cancels the save.
                if (Messages.showConfirmation(this, "<html><center>A tax with this name already exists.<br>"
                        + "Would you like to add another one with the same name?</center></html>",
                        "Warning") != JOptionPane.YES_OPTION) {
                    return null;
                }
            }

            // A new row is always inserted, also when editing, so the edited tax is replaced
            // rather than changed in place.
            Tax tax = new Tax();
            tax.setTaxName(name);
            tax.setTaxPercentage(percentage);
            tax.setIsDefaultTax(isDefault);
            tax.setType("normal");
            tax.setExplicitOrder(false);
            tax.setDeleted("n");
            // The new row is inserted before the old one is marked deleted; if insert() throws,
            // editedTax is never marked.
            tax.insert();

            if (editedTax != null) {
                editedTax.setDeleted("y");
                editedTax.update();
            }
            return tax;
        } catch (Exception ex) {
            ex.printStackTrace();
            Messages.showError(this, ex.getMessage(), "Error");
            return null;
        }
    }

    // Variables declaration - do not modify
    private JButton cancelButton;
    /**
     * These controls are package-private rather than private, so other classes in brivomex.frames
     * can reach them.
     */
    JButton combinedButton;
    private JButton saveButton;
    JCheckBox defaultCheckBox;
    private JLabel nameLabel;
    private JLabel percentageLabel;
    private JPanel buttonPanel;
    private JPanel fieldsPanel;
    JTextField nameField;
    JTextField percentageField;
    // End of variables declaration

}
