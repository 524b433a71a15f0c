/*
 * Creates taxes through the New Tax and New Combined Tax dialogs and checks them with Tax lookups
 * on the open company's connection. A combined tax is stored with type "composed", a percentage
 * equal to the sum of its parts (20 + 5 = 25) and one TaxComboEntity row per part. Editing a tax
 * from the invoice dialog's tax field saves a new row and marks the old one deleted "y". The
 * second test covers the duplicate-name warning, where Yes adds the tax and No leaves nothing
 * created. Neither test has a shared cleanup, so each one closes its own dialogs.
 */
package brivomex.frames;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.jdbc.JdbcConnectionSource;

import java.math.BigDecimal;
import java.util.List;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JTextField;

import org.junit.Test;

import brivomex.Common;
import brivomex.Fixture;
import brivomex.beans.Tax;
import brivomex.entities.TaxComboEntity;
import brivomex.entities.TaxEntity;
import brivomex.swingutils.autosuggesters.SBACPanelTextField;

/**
 * Taxes from the Taxes menu: a new tax, a combined tax picked in the autosuggest fields, editing
 * both kinds through the invoice dialog's tax field, and the duplicate-name question.
 */
public class TaxesTest {

    @Test
    public void addsCombinesAndEditsTaxes() throws Exception {
        Fixture.freshFolder();
        Fixture.openNewCompany("Shop");
        JdbcConnectionSource conn = Common.connection.getConnection();
        Tax vat = newTax("VAT", "20");
        // findActiveByName returns the VAT that was just saved, whose percentage is 20.
        assertEquals(0, new BigDecimal("20").compareTo(Tax.findActiveByName(conn, "VAT").getTaxPercentage()));
        assertEquals("normal", vat.getType());
        newTax("Eco", "5");

        Fixture.click(Fixture.menuItem("New Combined Tax"));
        JDialogCombinedTax combined = Fixture.window(JDialogCombinedTax.class, "Combined Taxes");
        List<SBACPanelTextField> fields = Fixture.all(combined, SBACPanelTextField.class, any());
        // The parts are chosen by typing their percentages: 20 for VAT and 5 for Eco.
        Fixture.pick(fields.get(0), "20", 0);
        Fixture.pick(fields.get(1), "5", 0);
        textField(combined, 0).setText("Both");
        Fixture.click(Fixture.button(combined, "Save"));
        Fixture.closed(JDialogCombinedTax.class, null);
        TaxEntity both = Tax.findActiveByName(conn, "Both");
        assertEquals("composed", both.getType());
        // The combined percentage is the sum of the parts, 20 + 5 = 25.
        assertEquals(0, new BigDecimal("25").compareTo(both.getTaxPercentage()));
        assertEquals(2, DaoManager.createDao(conn, TaxComboEntity.class).queryForEq("main_tax_id", both.getId()).size());

        // the edit button of the invoice dialog's tax field opens the combined tax with its two parts
        Fixture.click(Fixture.menuItem("New Invoice"));
        JDialogIssueInvoice invoice = Fixture.window(JDialogIssueInvoice.class, null);
        SBACPanelTextField taxField = Fixture.named(invoice, SBACPanelTextField.class, "tfTax");
        edit(taxField, "25");  // under "None"
        combined = Fixture.window(JDialogCombinedTax.class, "Combined Taxes");
        fields = Fixture.all(combined, SBACPanelTextField.class, any());
        assertEquals("VAT", ((TaxEntity) fields.get(0).getSbTextField().getSelectedItem().getObj()).getTaxName());
        assertEquals("Eco", ((TaxEntity) fields.get(1).getSbTextField().getSelectedItem().getObj()).getTaxName());
        Fixture.click(Fixture.button(combined, "Save"));
        Fixture.closed(JDialogCombinedTax.class, null);
        TaxEntity newBoth = Tax.findActiveByName(conn, "Both");
        // Saving the combined tax again creates a new row and marks the old one deleted, and the
        // invoice field then selects the new id.
        assertNotEquals(both.getId(), newBoth.getId());
        assertEquals("y", new Tax(both.getId()).getDeleted());
        assertEquals(newBoth.getId(), taxField.getSbTextField().getSelectedItem().getId());

        edit(taxField, "20");
        JDialogEditTax editTax = Fixture.window(JDialogEditTax.class, "Edit Tax");
        // Position 1 is the percentage field, as in newTax.
        textField(editTax, 1).setText("21");
        Fixture.click(Fixture.button(editTax, "Save"));
        Fixture.closed(JDialogEditTax.class, null);
        assertEquals(0, new BigDecimal("21").compareTo(Tax.findActiveByName(conn, "VAT").getTaxPercentage()));
        // A normal tax is replaced in the same way: VAT now has 21 percent under a new id, and the
        // old id is marked deleted.
        assertEquals("y", new Tax(vat.getId()).getDeleted());
        // This class has no cleanup method, so the invoice dialog is closed here.
        Fixture.closeDialogs();
    }

    @Test
    public void asksBeforeADuplicateTaxName() throws Exception {
        Fixture.freshFolder();
        Fixture.openNewCompany("Dup");
        newTax("VAT", "20");
        // Yes adds a second tax of the name
        Fixture.click(Fixture.menuItem("New Tax"));
        JDialogTaxes taxes = Fixture.window(JDialogTaxes.class, "Add Tax");
        textField(taxes, 0).setText("VAT");
        textField(taxes, 1).setText("21");
        Fixture.click(Fixture.button(taxes, "Save"));
        // Yes accepts the second tax with the same name.
        Fixture.answer("Warning", "already exists", "Yes");
        Fixture.closed(JDialogTaxes.class, null);

        // No keeps the combined tax from being added
        Fixture.click(Fixture.menuItem("New Combined Tax"));
        JDialogCombinedTax combined = Fixture.window(JDialogCombinedTax.class, "Combined Taxes");
        List<SBACPanelTextField> fields = Fixture.all(combined, SBACPanelTextField.class, any());
        Fixture.pick(fields.get(0), "20", 0);
        // Both parts use the VAT percentage, and the name "VAT" clashes with the existing taxes.
        Fixture.pick(fields.get(1), "20", 0);
        textField(combined, 0).setText("VAT");
        Fixture.click(Fixture.button(combined, "Save"));
        Fixture.answer("Warning", "already exists", "No");
        // After No, the dialog holds no created tax.
        assertNull(combined.createdTax);
        // Only the two plain VAT taxes exist; the combined one was not stored.
        assertEquals(2, DaoManager.createDao(Common.connection.getConnection(), TaxEntity.class)
                .queryForEq("tax_name", "VAT").size());
        combined.dispose();
    }

    /**
     * Fills position 0 with the name and position 1 with the percentage, saves, and returns the
     * tax the dialog exposes once it has closed.
     */
    private static Tax newTax(String name, String percentage) throws Exception {
        Fixture.click(Fixture.menuItem("New Tax"));
        JDialogTaxes dialog = Fixture.window(JDialogTaxes.class, "Add Tax");
        textField(dialog, 0).setText(name);
        textField(dialog, 1).setText(percentage);
        Fixture.click(Fixture.button(dialog, "Save"));
        Fixture.closed(JDialogTaxes.class, null);
        assertNotNull(dialog.createdTax);
        assertEquals(name, dialog.createdTax.getTaxName());
        return dialog.createdTax;
    }

    /**
     * Picks the tax listed under "None" for the percentage and presses the field's edit button.
     */
    private static void edit(SBACPanelTextField taxField, String percentage) throws Exception {
        // Position 1 takes the second suggestion offered for the percentage.
        Fixture.pick(taxField, percentage, 1);
        // The edit button is the one whose text is the single ellipsis character.
        Fixture.click(Fixture.find(taxField, AbstractButton.class, b -> "\u2026".equals(b.getText())));
    }

    private static JTextField textField(JDialog dialog, int index) {
        // Only exact JTextField instances are counted, so the index skips subclassed fields.
        return Fixture.all(dialog, JTextField.class, f -> f.getClass() == JTextField.class).get(index);
    }

    private static <T> Predicate<T> any() {
        // Accepts every component, so Fixture.all returns all autosuggest fields in the dialog.
        return t -> true;
    }
}
