/*
 * Lets the user edit a tax picked in an autosuggest field, then puts the edited tax back into that
 * field. editItem reloads the tax by the item's id and opens the plain or the combined tax dialog
 * depending on the tax type. The modal dialog blocks until it closes. On a non-null result,
 * editItem selects a new item labelled with the percentage and selects the field's text.
 */
package brivomex.frames.autosuggesterdata.actionlisteners;

import java.awt.event.ActionEvent;

import javax.swing.JDialog;

import brivomex.beans.Tax;
import brivomex.frames.JDialogCombinedTax;
import brivomex.frames.JDialogEditTax;
import brivomex.swingutils.autosuggesters.AutosuggesterItem;
import brivomex.swingutils.autosuggesters.EditActionListener;
import brivomex.swingutils.autosuggesters.SBACPanelTextField;

public class EditTaxActionListener implements EditActionListener {

    private SBACPanelTextField taxesField;
    private JDialog dialog;

    public EditTaxActionListener(SBACPanelTextField taxesField, JDialog dialog) {
        this.taxesField = taxesField;
        this.dialog = dialog;
    }

    @Override
    public void editItem(ActionEvent e, AutosuggesterItem item) {
        Tax tax = new Tax(Integer.valueOf(item.getId()));
        // Any type other than "normal" opens the combined-tax dialog; a null type would throw
        // here.
        if (tax.getType().equals("normal")) {
            JDialogEditTax jDialogEditTax = new JDialogEditTax(dialog, true, tax);
            jDialogEditTax.setVisible(true);
            tax = jDialogEditTax.getTax();
        } else {
            JDialogCombinedTax jDialogCombinedTax = new JDialogCombinedTax(dialog, true, tax);
            jDialogCombinedTax.setVisible(true);
            tax = jDialogCombinedTax.createdTax;
        }
        // A null result from the dialog leaves the field's current selection as it was.
        if (tax != null) {
            taxesField.selectItem(new AutosuggesterItem(tax.getId(), tax.getTaxPercentage() + " %", tax.getTaxPercentage() + "", tax), tax.getTaxPercentage() + "");
            // Selecting all the text lets the next keystroke replace the percentage instead of
            // appending to it.
            taxesField.getSbTextField().selectAll();
        }
    }
}
