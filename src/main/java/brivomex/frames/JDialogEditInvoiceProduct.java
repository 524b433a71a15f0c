/*
 * Edits one product or service line of an invoice or estimate in a form, without storing anything.
 * The constructor keeps the incoming values, builds the form and shows them rounded to the
 * document's decimal places. Save checks the name, parses quantity and price and requires a chosen
 * tax. Only when every check passes does it copy all the values into the fields and set modified,
 * and the caller then reads them through the getters. After Cancel the getters return the values
 * that were passed in.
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
import java.math.RoundingMode;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import brivomex.Messages;
import brivomex.beans.Tax;
import brivomex.entities.TaxEntity;
import brivomex.frames.autosuggesterdata.SBACTaxes;
import brivomex.swingutils.autosuggesters.AutosuggesterItem;
import brivomex.swingutils.autosuggesters.SBACPanelTextField;
import brivomex.util.SBSwingUtils;

/**
 * Edits one product line of an invoice or estimate: name, description, quantity, price and tax.
 * Nothing is stored here; the caller reads the values back when isModified() is true.
 */
public class JDialogEditInvoiceProduct extends JDialog {

    /**
     * Scale used both to show and to keep quantity and price; with 2, the value 3.456 becomes
     * 3.46.
     */
    private int decimalPlaces;
    /**
     * Set only by a save that passed every check.
     */
    private boolean modified = false;
    /**
     * These hold the constructor's values until a save replaces them all together.
     */
    private String productName;
    private String description;
    private BigDecimal quantity;
    private BigDecimal price;
    private Tax tax;

    /**
     * decimalPlaces is the document's number of decimals for quantity and price; documentType
     * ("Invoice" or "Estimate") names the document in the title.
     */
    public JDialogEditInvoiceProduct(Dialog parent, boolean modal, String productName, String description,
            BigDecimal quantity, BigDecimal price, Tax tax, int decimalPlaces, String documentType) {
        super(parent, modal);
        this.decimalPlaces = decimalPlaces;
        this.productName = productName;
        this.description = description;
        this.quantity = quantity;
        this.price = price;
        this.tax = tax;
        initComponents();
        setTitle("Edit " + documentType + " Product/Service");

        nameField.setText(productName);
        descriptionArea.setText(description);
        // HALF_UP rounding shows quantity 2.345 at two places as 2.35 and 2.5 at zero places as 3;
        // toPlainString writes plain digits, never exponent form. A null value leaves the field
        // empty, which save then refuses as not a number.
        quantityField.setText(quantity == null ? "" : quantity.setScale(decimalPlaces, RoundingMode.HALF_UP).toPlainString());
        priceField.setText(price == null ? "" : price.setScale(decimalPlaces, RoundingMode.HALF_UP).toPlainString());
        // The current tax is placed in the suggest field, wrapped together with the Tax object
        // itself; with a null tax nothing is placed there.
        if (tax != null) {
            taxField.selectItem(new AutosuggesterItem(tax.getId(), tax.getTaxName() + " %", tax.getTaxPercentage() + "", tax),
                    tax.getTaxPercentage() + "");
        }
        // Both numeric fields get a decimal filter for decimalPlaces, attached after their
        // starting text was set.
        SBSwingUtils.setDecimalFilter(quantityField, decimalPlaces);
        SBSwingUtils.setDecimalFilter(priceField, decimalPlaces);
        SBSwingUtils.enableTabTraversal(descriptionArea);
        SBSwingUtils.setupWindow(this);
        SBSwingUtils.registerWindowKeys(this);
    }

    /**
     * Check this before reading the getters; false means the user cancelled or closed the window.
     */
    public boolean isModified() {
        return modified;
    }

    public BigDecimal getQuantity() {
        return quantity;
    }

    public BigDecimal getPrice() {
        return price;
    }

    public Tax getTax() {
        return tax;
    }

    public String getProductName() {
        return productName;
    }

    public String getDescription() {
        return description;
    }

    private void initComponents() {

        fieldsPanel = new JPanel();
        nameLabel = new JLabel();
        nameField = new JTextField();
        descriptionLabel = new JLabel();
        descriptionScroll = new JScrollPane();
        descriptionArea = new JTextArea();
        quantityLabel = new JLabel();
        quantityField = new JTextField();
        priceLabel = new JLabel();
        priceField = new JTextField();
        taxLabel = new JLabel();
        // The tax suggestions come from SBACTaxes, which is built without a connection argument.
        taxField = new SBACPanelTextField(new SBACTaxes(), false, false);
        buttonPanel = new JPanel();
        saveButton = new JButton();
        cancelButton = new JButton();

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        getContentPane().setLayout(new GridBagLayout());

        fieldsPanel.setLayout(new GridBagLayout());

        nameLabel.setText("Product/Service");
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        fieldsPanel.add(nameLabel, gridBagConstraints);

        nameField.setPreferredSize(new Dimension(300, 25));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        fieldsPanel.add(nameField, gridBagConstraints);

        descriptionLabel.setText("Description");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        fieldsPanel.add(descriptionLabel, gridBagConstraints);

        descriptionArea.setColumns(20);
        descriptionArea.setRows(4);
        descriptionArea.setLineWrap(true);
        descriptionArea.setWrapStyleWord(true);
        descriptionScroll.setViewportView(descriptionArea);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        // The description row is the only one with weights, so it takes extra height and width
        // when the dialog grows.
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.weighty = 0.1;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        fieldsPanel.add(descriptionScroll, gridBagConstraints);

        quantityLabel.setText("Quantity");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        fieldsPanel.add(quantityLabel, gridBagConstraints);

        quantityField.setPreferredSize(new Dimension(100, 25));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 2;
        // Quantity, price and tax are anchored west without fill, so they keep their narrow
        // preferred widths.
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        fieldsPanel.add(quantityField, gridBagConstraints);

        priceLabel.setText("Unit Price");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        fieldsPanel.add(priceLabel, gridBagConstraints);

        priceField.setPreferredSize(new Dimension(100, 25));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        fieldsPanel.add(priceField, gridBagConstraints);

        taxLabel.setText("Tax");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        fieldsPanel.add(taxLabel, gridBagConstraints);

        taxField.setMinimumSize(new Dimension(100, 20));
        taxField.setName("tfTax");
        taxField.setPreferredSize(new Dimension(100, 20));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        fieldsPanel.add(taxField, gridBagConstraints);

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
                // Cancel closes without setting modified, leaving the getters at the constructor
                // values.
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

    /**
     * Keeps the values for the caller and closes; quantity and price get the document's scale.
     */
    private void save(ActionEvent evt) {
        // A blank or all-space name is refused before any number is parsed.
        if (nameField.getText().trim().isEmpty()) {
            Messages.showError(this, "Please supply a Product/Service name", "Error");
            return;
        }
        BigDecimal newQuantity;
        BigDecimal newPrice;
        try {
            // Empty or non-numeric text throws NumberFormatException and keeps the dialog open;
            // valid text is rounded, e.g. "3.456" at two places becomes 3.46, and a sign is
            // accepted as BigDecimal parses it.
            newQuantity = new BigDecimal(quantityField.getText().trim()).setScale(decimalPlaces, RoundingMode.HALF_UP);
        } catch (NumberFormatException ex) {
            Messages.showError(this, "Please supply a valid Quantity", "Error");
            return;
        }
        try {
            newPrice = new BigDecimal(priceField.getText().trim()).setScale(decimalPlaces, RoundingMode.HALF_UP);
        } catch (NumberFormatException ex) {
            Messages.showError(this, "Please supply a valid Unit Price", "Error");
            return;
        }
        // A tax must be a selected entry of the suggest field; typed text with no selected entry
        // is refused.
        AutosuggesterItem selectedTax = taxField.getSbTextField().getSelectedItem();
        if (selectedTax == null) {
            Messages.showError(this, "Please select a tax!", "Error");
            return;
        }
        Object obj = selectedTax.getObj();
        // The selected entry holds either a Tax, as placed by the constructor, or otherwise a
        // TaxEntity, which is wrapped in a new Tax.
        tax = (obj instanceof Tax) ? (Tax) obj : new Tax((TaxEntity) obj);
        // Values are assigned only after every check has passed, so a refused save leaves all
        // fields as they were; the name is trimmed, the description kept as typed.
        productName = nameField.getText().trim();
        description = descriptionArea.getText();
        quantity = newQuantity;
        price = newPrice;
        modified = true;
        dispose();
    }

    // Variables declaration - do not modify
    private JButton cancelButton;
    private JButton saveButton;
    private JLabel descriptionLabel;
    private JLabel nameLabel;
    private JLabel priceLabel;
    private JLabel quantityLabel;
    private JLabel taxLabel;
    private JPanel buttonPanel;
    private JPanel fieldsPanel;
    private JScrollPane descriptionScroll;
    private JTextArea descriptionArea;
    private JTextField nameField;
    private JTextField priceField;
    private JTextField quantityField;
    /**
     * Save reads the tax from this panel's selected suggestion, not from its text.
     */
    private SBACPanelTextField taxField;
    // End of variables declaration

}
