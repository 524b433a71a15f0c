/*
 * A Swing dialog for creating or editing a combined tax, made by pairing two existing taxes picked
 * from autosuggest fields under a new name. The two constructors build the same form; the editing
 * one first fills it from a stored tax and its component rows. Document and focus listeners keep a
 * preview line and the Save button's enabled state in step with the name field and the two
 * selections. Saving inserts a new tax row of type "composed", whose percentage is the sum of the
 * two components, plus one combo link per component. When editing, the same transaction marks the
 * old tax deleted, and the new row's id is exposed through a public field.
 */
package brivomex.frames;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.misc.TransactionManager;

import java.awt.Color;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.LineBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import brivomex.Common;
import brivomex.Messages;
import brivomex.beans.Tax;
import brivomex.beans.TaxCombo;
import brivomex.entities.TaxEntity;
import brivomex.frames.autosuggesterdata.SBACTaxes;
import brivomex.swingutils.autosuggesters.AutosuggesterItem;
import brivomex.swingutils.autosuggesters.SBACPanelTextField;
import brivomex.util.SBSwingUtils;

/**
 * The dialog is its own document listener. That shared listener only refreshes the Save button,
 * while a separate listener on the name field refreshes the preview.
 */
public class JDialogCombinedTax extends JDialog implements DocumentListener {

    /**
     * One suggestion source backs both tax fields, so both offer the same list of taxes.
     */
    SBACTaxes taxSuggestions = new SBACTaxes(true);
    /**
     * This is the dialog's result. save clears it at the start and sets it only after the
     * transaction commits, so it stays null after a cancelled, refused or failed save. When it is
     * set, it wraps the id of the newly inserted row, which is a new id even when an existing tax
     * was edited.
     */
    public Tax createdTax = null;
    /**
     * Non-null only when the editing constructor was used. It switches off the duplicate-name
     * check, carries the default-tax flag over, and makes save retire this tax.
     */
    private Tax editedTax = null;

    /**
     * Editing constructor. The title is set after initComponents because initComponents writes the
     * "Add" title. The fields are filled before any listener is attached, so filling them fires no
     * updates; the preview and Save button are then refreshed once by hand.
     */
    public JDialogCombinedTax(Dialog parent, boolean modal, Tax tax) {
        super(parent, modal);
        initComponents();
        this.setLocationRelativeTo(parent);
        titleLabel.setText("Edit Combined Tax");
        SBSwingUtils.setupWindow(this);
        SBSwingUtils.registerWindowKeys(this);

        editedTax = tax;
        nameField.setText(tax.getTaxName());
        explicitOrderCheckBox.setSelected(tax.isExplicitOrder());
        try {
            List<TaxEntity> combined = Tax.findComponentTaxes(Common.connection.getConnection(), tax.getId());
            // Assumes the combined tax has at least two component rows. With fewer, get throws,
            // the error is shown, and the dialog opens with the tax fields empty.
            TaxEntity tax1 = combined.get(0);
            TaxEntity tax2 = combined.get(1);
            if (tax1 != null) {
                tax1Field.selectItem(new AutosuggesterItem(tax1.getId(), tax1.getTaxName() + " %", tax1.getTaxPercentage() + "", tax1),
                        tax1.getTaxPercentage() + "");
            }
            if (tax2 != null) {
                tax2Field.selectItem(new AutosuggesterItem(tax2.getId(), tax2.getTaxName() + " %", tax2.getTaxPercentage() + "", tax2),
                        tax2.getTaxPercentage() + "");
            }
        } catch (Exception ex) {
            Messages.showError(this, ex.getMessage(), "Error");
            ex.printStackTrace();
        }
        // This is called outside the try so that the preview and button state are refreshed even
        // when loading the component taxes failed.
        updatePreview();
        addNameListener();
        addListeners();
        updateSaveButton();
    }

    /**
     * Creation constructor, which prefills only the name. Save stays disabled until both tax
     * fields hold a selected item.
     */
    public JDialogCombinedTax(Dialog parent, boolean modal, String taxName) {
        super(parent, modal);
        initComponents();
        this.setLocationRelativeTo(parent);
        nameField.setText(taxName);
        SBSwingUtils.setupWindow(this);
        SBSwingUtils.registerWindowKeys(this);
        addNameListener();
        addListeners();        
        updateSaveButton();
    }

    /**
     * Any edit to the name field redraws the preview. The tax fields have no such listener; their
     * preview is refreshed when they lose focus.
     */
    private void addNameListener() {
        nameField.getDocument().addDocumentListener(new DocumentListener() {
            public void insertUpdate(DocumentEvent e) {
                updatePreview();
            }

            public void removeUpdate(DocumentEvent e) {
                updatePreview();
            }

            public void changedUpdate(DocumentEvent e) {
                updatePreview();
            }
        });
    } // end addNameListener

    /**
     * The label is cleared first, so it stays empty unless the name is non-empty and both fields
     * have a selected item.
     */
    private void updatePreview() {
        previewLabel.setText("");
        AutosuggesterItem selectedTax1 = tax1Field.getSbTextField().getSelectedItem();
        AutosuggesterItem selectedTax2 = tax2Field.getSbTextField().getSelectedItem();
        if (selectedTax1 != null && selectedTax2 != null && !nameField.getText().isEmpty()) {
            TaxEntity tax1 = (TaxEntity) selectedTax1.getObj();
            TaxEntity tax2 = (TaxEntity) selectedTax2.getObj();
            // The two percentages are added exactly as BigDecimal values. For example, name
            // "Combo" with taxes A at 5 and B at 7.5 gives "Combo (A, B): 12.5 %".
            String combinedTax = nameField.getText() + " (" + tax1.getTaxName() + ", " + tax2.getTaxName()
                    + "): " + tax1.getTaxPercentage().add(tax2.getTaxPercentage()).toString() + " %";
            previewLabel.setText(combinedTax);
        }
    }


    /**
     * Builds the form inside nested GridBag panels. The name is in row 0, the tax fields in rows 1
     * and 2, the order checkbox in row 3 and the preview in row 4, and the header and button bar
     * sit above and below the fields panel.
     */
    private void initComponents() {

        outerPanel = new JPanel();
        borderPanel = new JPanel();
        formPanel = new JPanel();
        fieldsPanel = new JPanel();
        tax1Label = new JLabel();
        tax1Field = new SBACPanelTextField(taxSuggestions, false, false, false);
        tax2Label = new JLabel();
        tax2Field = new SBACPanelTextField(taxSuggestions, false, false, false);
        combinedNameLabel = new JLabel();
        nameField = new JTextField();
        explicitOrderCheckBox = new JCheckBox();
        previewLabel = new JLabel();
        // The filler is fixed at 0 by 25 pixels. It is placed in the same grid row as the preview
        // label (row 4), so that row keeps its height while the preview text is empty.
        spacer = new Box.Filler(new Dimension(0, 25), new Dimension(0, 25), new Dimension(0, 25));
        buttonPanel = new JPanel();
        saveButton = new JButton();
        headerPanel = new JPanel();
        titleLabel = new JLabel();

        // Closing the window disposes of it without saving, which leaves createdTax null.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Combined Taxes");
        getContentPane().setLayout(new GridBagLayout());

        outerPanel.setBackground(new Color(229, 235, 242));
        outerPanel.setLayout(new GridBagLayout());

        borderPanel.setBorder(new LineBorder(new Color(195, 210, 219), 1, true));
        borderPanel.setLayout(new GridBagLayout());

        formPanel.setBorder(BorderFactory.createLineBorder(new Color(203, 209, 213)));
        formPanel.setLayout(new GridBagLayout());

        fieldsPanel.setBorder(BorderFactory.createMatteBorder(1, 0, 1, 0, new Color(203, 209, 213)));
        fieldsPanel.setLayout(new GridBagLayout());

        tax1Label.setText("Tax 1");
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        fieldsPanel.add(tax1Label, gridBagConstraints);

        tax1Field.setMaximumSize(new Dimension(200, 20));
        tax1Field.setMinimumSize(new Dimension(200, 20));
        tax1Field.setName("tfTax");
        tax1Field.setPreferredSize(new Dimension(200, 20));
        tax1Field.addFocusListener(new FocusAdapter() {
            @Override
            public void focusLost(FocusEvent evt) {
                onTax1FocusLost(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        fieldsPanel.add(tax1Field, gridBagConstraints);

        tax2Label.setText("Tax 2");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        fieldsPanel.add(tax2Label, gridBagConstraints);

        tax2Field.setMaximumSize(new Dimension(200, 20));
        tax2Field.setMinimumSize(new Dimension(200, 20));
        tax2Field.setName("tfTax");
        tax2Field.setPreferredSize(new Dimension(200, 20));
        tax2Field.addFocusListener(new FocusAdapter() {
            @Override
            public void focusLost(FocusEvent evt) {
                onTax2FocusLost(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        fieldsPanel.add(tax2Field, gridBagConstraints);

        combinedNameLabel.setText("Combined Tax Name");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        fieldsPanel.add(combinedNameLabel, gridBagConstraints);

        nameField.setMaximumSize(new Dimension(200, 20));
        nameField.setMinimumSize(new Dimension(200, 20));
        nameField.setPreferredSize(new Dimension(200, 20));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        fieldsPanel.add(nameField, gridBagConstraints);

        // The checkbox state is stored unchanged as the new tax's explicit-order flag.
        explicitOrderCheckBox.setText("<html>Apply <b>Tax 2</b> after <b>Tax 1</b></html>");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(5, 1, 5, 5);
        fieldsPanel.add(explicitOrderCheckBox, gridBagConstraints);

        previewLabel.setFont(new Font("Tahoma", Font.PLAIN, 12));
        previewLabel.setForeground(new Color(102, 102, 102));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.gridwidth = 2;
        fieldsPanel.add(previewLabel, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 4;
        fieldsPanel.add(spacer, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.weighty = 0.1;
        formPanel.add(fieldsPanel, gridBagConstraints);

        buttonPanel.setBackground(new Color(246, 246, 246));
        buttonPanel.setLayout(new GridBagLayout());

        saveButton.setIcon(new ImageIcon("./images/buttons/ico_check.png"));
        saveButton.setText("Save");
        saveButton.setName("bSave");
        // A mouse click runs this completeness check in addition to the action listener below.
        // When the name or either tax is missing, it shows the error message.
        saveButton.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent evt) {
                warnIfIncomplete(evt);
            }
        });
        // The action listener does the real save; save checks the inputs again itself.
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

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        formPanel.add(buttonPanel, gridBagConstraints);

        headerPanel.setBackground(new Color(253, 253, 253));
        headerPanel.setLayout(new GridBagLayout());

        titleLabel.setFont(new Font("Tahoma", Font.PLAIN, 12));
        titleLabel.setText("Add Combined Tax");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        headerPanel.add(titleLabel, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        formPanel.add(headerPanel, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.weighty = 0.1;
        borderPanel.add(formPanel, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.weighty = 0.1;
        gridBagConstraints.insets = new Insets(15, 15, 15, 15);
        outerPanel.add(borderPanel, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.weighty = 0.1;
        getContentPane().add(outerPanel, gridBagConstraints);

        pack();
    }

    /**
     * Validates the inputs, optionally asks the user before reusing a name, writes the new tax in
     * a transaction, and closes the dialog only on success. Every error path returns and leaves
     * the dialog open.
     */
    private void save(ActionEvent evt) {
        // createdTax is reset first, so a failed attempt after an earlier one cannot leave a stale
        // result.
        createdTax = null;
        AutosuggesterItem selectedTax1 = tax1Field.getSbTextField().getSelectedItem();
        AutosuggesterItem selectedTax2 = tax2Field.getSbTextField().getSelectedItem();
        if (selectedTax1 != null && selectedTax2 != null && !nameField.getText().isEmpty()) {
            {
                try {
                    // The duplicate-name prompt applies only when creating. Any answer other than
                    // Yes aborts, and a lookup failure also aborts before anything is written.
                    if (null != Tax.findActiveByName(Common.connection.getConnection(), nameField.getText())
                         && null==editedTax )
                    {
                        if (Messages.showConfirmation(this, "<html><center>A tax with this name already exists.<br>"
                                + "Would you like to add another one with the same name?</center></html>",
                                "Warning") != JOptionPane.YES_OPTION) {
                            return;
                        }
                    }
                } catch (Exception ex) {
                    Messages.showError(this, ex.getMessage(), "Error");
                    ex.printStackTrace();
                    return;
                }
            }
            try {
                TaxEntity tax1 = (TaxEntity) selectedTax1.getObj();
                TaxEntity tax2 = (TaxEntity) selectedTax2.getObj();
                // A DAO is built on the shared connection source for each save, and the
                // transaction below uses the same connection source.
                Dao<TaxEntity, Integer> dao = DaoManager.createDao(Common.connection.getConnection(), TaxEntity.class);
// create the combined tax
                TaxEntity tax = new TaxEntity();
                tax.setTaxName(nameField.getText());
                // The stored percentage is the plain sum of the two components, for example 5 + 10
                // = 15, whatever the explicit-order flag says.
                tax.setTaxPercentage(tax1.getTaxPercentage().add(tax2.getTaxPercentage()));
                tax.setType("composed");
                tax.setExplicitOrder(explicitOrderCheckBox.isSelected());
                // A new tax starts with whatever default-tax value TaxEntity gives it. An edit
                // copies the old tax's flag, so the replacement keeps its default status.
                if (editedTax != null) tax.setIsDefaultTax(editedTax.isDefaultTax());
                // The tax, its combo links and the retiring of the edited tax are written in one
                // transaction, so a failed step leaves none of them.
                TransactionManager.callInTransaction(Common.connection.getConnection(), new Callable<Void>() {
                    @Override
                    public Void call() throws Exception {
                        dao.create(tax);
// set up combinations for tax1 & tax2
                        TaxCombo tc1 = new TaxCombo();
                        tc1.setComponentTax(tax1);
                        tc1.setMainTax(tax);
                        tc1.insert();
                        TaxCombo tc2 = new TaxCombo();
                        tc2.setComponentTax(tax2);
                        tc2.setMainTax(tax);
                        tc2.insert();
// mark the old tax (if any) as deleted
                        if ( editedTax!=null )
                        {
                            editedTax.setDeleted("y");
                            editedTax.update();
                        }
                        return null;
                    }
                });
                // createdTax is set only once the whole save has succeeded.
                createdTax = new Tax(tax.getId());
            } catch (Exception ex) {
                Messages.showError(this, ex.getMessage(), "Error");
                ex.printStackTrace();
                return;
            }

            // The dialog closes only after a successful save, with createdTax set.
            this.dispose();
        } else {
            // This is reached when the inputs are incomplete, for example when Enter activates the
            // button before a selection is made.
            Messages.showError(this, "<html>Please supply a name and two taxes.</html>", "Error");
        }
    }

    /**
     * Checks the same three conditions as updateSaveButton, but only shows the message; it changes
     * no state.
     */
    private void warnIfIncomplete(MouseEvent evt) {
        AutosuggesterItem selectedTax1 = tax1Field.getSbTextField().getSelectedItem();
        AutosuggesterItem selectedTax2 = tax2Field.getSbTextField().getSelectedItem();
        if (selectedTax1 == null || selectedTax2 == null || nameField.getText().isEmpty()) {
            Messages.showError(this, "<html>Please supply a name and two taxes.</html>", "Error");
        }
    }

    /**
     * Selecting from a tax field may not change the name field's text, so losing focus is the
     * point at which the button and preview catch up with the tax selections.
     */
    private void onTax1FocusLost(FocusEvent evt) {
        updateSaveButton();
        updatePreview();
    }

    private void onTax2FocusLost(FocusEvent evt) {
        updateSaveButton();
        updatePreview();
    }


    /**
     * A standalone launcher that applies the Nimbus look and feel if it is installed. A failure to
     * set it is only logged, and the dialog opens with the default look.
     */
    public static void main(String args[]) {
        try {
            for (javax.swing.UIManager.LookAndFeelInfo info : javax.swing.UIManager.getInstalledLookAndFeels()) {
                if ("Nimbus".equals(info.getName())) {
                    javax.swing.UIManager.setLookAndFeel(info.getClassName());
                    break;
                }
            }
        } catch (ClassNotFoundException ex) {
            Logger.getLogger(JDialogCombinedTax.class.getName()).log(Level.SEVERE, null, ex);
        } catch (InstantiationException ex) {
            Logger.getLogger(JDialogCombinedTax.class.getName()).log(Level.SEVERE, null, ex);
        } catch (IllegalAccessException ex) {
            Logger.getLogger(JDialogCombinedTax.class.getName()).log(Level.SEVERE, null, ex);
        } catch (javax.swing.UnsupportedLookAndFeelException ex) {
            Logger.getLogger(JDialogCombinedTax.class.getName()).log(Level.SEVERE, null, ex);
        }
        java.awt.EventQueue.invokeLater(new Runnable() {
            @Override
            public void run() {
                // This opens the creation form with an ownerless JDialog as parent and a sample
                // name. Closing the window exits the JVM.
                JDialogCombinedTax dialog = new JDialogCombinedTax(new JDialog(), true, "xxx");
                dialog.addWindowListener(new java.awt.event.WindowAdapter() {
                    @Override
                    public void windowClosing(java.awt.event.WindowEvent e) {
                        System.exit(0);
                    }
                });
                dialog.setVisible(true);
            }
        });
    }

    /**
     * Registers this dialog on all three documents, so typing in any field re-evaluates whether
     * Save is enabled. It must run after initComponents has created the fields.
     */
    private void addListeners()
    {
        nameField.getDocument().addDocumentListener(this);
        tax1Field.getSbTextField().getDocument().addDocumentListener(this);
        tax2Field.getSbTextField().getDocument().addDocumentListener(this);
    }
    /**
     * Save is enabled only when both tax fields have a selected item and the name is non-empty.
     * Text typed in a tax field without picking a suggestion leaves that field's selection null,
     * if the field reports none, and Save stays disabled.
     */
    private void updateSaveButton()
    {
        AutosuggesterItem a1 = tax1Field.getSbTextField().getSelectedItem();
        AutosuggesterItem a2=tax2Field.getSbTextField().getSelectedItem();
        saveButton.setEnabled(a1!=null && a2!=null  && !nameField.getText().isEmpty());
    }
    /**
     * Returns true as soon as it meets a character that is neither a digit nor '.'. Null and empty
     * input return false. For example, "12.5" gives false, while "12a" and "-3" give true.
     */
    public boolean containsNonNumeric(String text)
    {
        boolean bResult;
        char ch;
        if ( text==null) return false;
        for ( int i=0; i<text.length(); i++)
        {
            ch = text.charAt(i);
            bResult = false;
            if ( Character.isLetter(ch)) bResult=true;
            // Every non-digit sets the flag here, so the letter test above adds nothing to the
            // outcome. The '.' exclusion on the next line is what lets decimal points through.
            if ( ! Character.isDigit(ch)) bResult=true;
            if ( bResult && ch!='.') return true;
        }
        return false;
    }

    /**
     * These three callbacks serve all documents registered in addListeners and only refresh the
     * Save button.
     */
    @Override
    public void insertUpdate(DocumentEvent e) {
        updateSaveButton();
    }

    @Override
    public void removeUpdate(DocumentEvent e) {
        updateSaveButton();
    }

    @Override
    public void changedUpdate(DocumentEvent e) {
        updateSaveButton();
    }

    // Variables declaration - do not modify
    private Box.Filler spacer;
    private JButton saveButton;
    private JCheckBox explicitOrderCheckBox;
    private JLabel titleLabel;
    private JLabel combinedNameLabel;
    private JLabel tax1Label;
    private JLabel tax2Label;
    private JLabel previewLabel;
    private JPanel buttonPanel;
    private JPanel formPanel;
    private JPanel fieldsPanel;
    private JPanel outerPanel;
    private JPanel borderPanel;
    private JPanel headerPanel;
    /**
     * Feeds both the preview and the Save button's enabled state. Its text becomes the new tax's
     * name.
     */
    private JTextField nameField;
    /**
     * The selected item's payload is cast to TaxEntity in updatePreview and save, so only
     * TaxEntity-backed items may be selected here.
     */
    private SBACPanelTextField tax1Field;
    private SBACPanelTextField tax2Field;
    // End of variables declaration

}
