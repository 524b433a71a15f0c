package brivomex.frames;

import java.awt.Dialog;

import brivomex.beans.Tax;

/**
 * Edits a normal tax in the form of JDialogTaxes. Like the combined tax edit, saving stores a new
 * row and marks the old one deleted, so documents that used the old tax keep it; getTax() returns
 * the new row.
 */
public class JDialogEditTax extends JDialogTaxes {

    /**
     * Only normal taxes are edited here, so the combined-tax button is hidden.
     */
    public JDialogEditTax(Dialog parent, boolean modal, Tax tax) {
        super(parent, modal);
        setTitle("Edit Tax");
        editedTax = tax;
        combinedButton.setVisible(false);
        nameField.setText(tax.getTaxName());
        // A missing percentage shows as a blank field. stripTrailingZeros drops padding (19.50
        // shows as "19.5"), and toPlainString keeps 10.00 as "10" rather than "1E+1".
        percentageField.setText(tax.getTaxPercentage() == null ? "" : tax.getTaxPercentage().stripTrailingZeros().toPlainString());
        defaultCheckBox.setSelected(tax.isDefaultTax());
    }

    /**
     * The saved tax, or null when the dialog was closed without saving.
     */
    public Tax getTax() {
        return createdTax;
    }
}
