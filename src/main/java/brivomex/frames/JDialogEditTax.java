package brivomex.frames;

import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import brivomex.beans.Tax;
import brivomex.util.SBSwingUtils;

/**
 * Edits a normal tax. Like the combined tax edit, saving stores a new row and marks the old one
 * deleted, so documents that used the old tax keep it; getTax() returns the new row.
 */
public class JDialogEditTax extends JDialog {

    private Tax editedTax;
    private Tax savedTax = null;

    public JDialogEditTax(Dialog parent, boolean modal, Tax tax) {
        super(parent, modal);
        editedTax = tax;
        initComponents();
        nameField.setText(tax.getTaxName());
        percentageField.setText(tax.getTaxPercentage() == null ? "" : tax.getTaxPercentage().stripTrailingZeros().toPlainString());
        defaultCheckBox.setSelected(tax.isDefaultTax());
        // The filter goes on after the text is set, so a stored value with more decimals still shows.
        SBSwingUtils.setDecimalFilter(percentageField, 2);
        SBSwingUtils.setupWindow(this);
        SBSwingUtils.registerWindowKeys(this);
    }

    /**
     * The saved tax, or null when the dialog was closed without saving.
     */
    public Tax getTax() {
        return savedTax;
    }

    private void initComponents() {

        fieldsPanel = new JPanel();
        nameLabel = new JLabel();
        nameField = new JTextField();
        percentageLabel = new JLabel();
        percentageField = new JTextField();
        defaultCheckBox = new JCheckBox();
        buttonPanel = new JPanel();
        saveButton = new JButton();
        cancelButton = new JButton();

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Edit Tax");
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
        gridBagConstraints.insets = new Insets(5, 1, 5, 5);
        fieldsPanel.add(defaultCheckBox, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.weighty = 0.1;
        gridBagConstraints.insets = new Insets(10, 10, 0, 10);
        getContentPane().add(fieldsPanel, gridBagConstraints);

        buttonPanel.setLayout(new GridBagLayout());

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
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        buttonPanel.add(saveButton, gridBagConstraints);

        cancelButton.setText("Cancel");
        cancelButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                dispose();
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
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
        savedTax = JDialogTaxes.saveNormalTax(this, nameField.getText(), percentageField.getText(),
                defaultCheckBox.isSelected(), editedTax);
        if (savedTax != null) {
            dispose();
        }
    }

    // Variables declaration - do not modify
    private JButton cancelButton;
    private JButton saveButton;
    private JCheckBox defaultCheckBox;
    private JLabel nameLabel;
    private JLabel percentageLabel;
    private JPanel buttonPanel;
    private JPanel fieldsPanel;
    private JTextField nameField;
    private JTextField percentageField;
    // End of variables declaration

}
