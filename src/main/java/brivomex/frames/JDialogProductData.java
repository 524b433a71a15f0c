/*
 * Shows a form to add a product/service, view one read-only, or edit and save one, with a stock
 * quantity row that appears only when the keep-stocks flag is exactly "true". Both constructors
 * call initComponents, fill the fields (the tax through selectTax), and end with finishSetup. save
 * validates the name, price, optional quantity and chosen tax, then writes them into the product
 * object. It inserts the product if it has no id and updates it otherwise. When stocks are kept,
 * it then inserts or updates the product's stock row. The caller reads saved and getProduct after
 * the dialog closes.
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

import brivomex.Common;
import brivomex.Config;
import brivomex.Messages;
import brivomex.beans.Product;
import brivomex.beans.Stock;
import brivomex.beans.Tax;
import brivomex.entities.TaxEntity;
import brivomex.frames.autosuggesterdata.SBACTaxes;
import brivomex.swingutils.autosuggesters.AutosuggesterItem;
import brivomex.swingutils.autosuggesters.SBACPanelTextField;
import brivomex.util.SBSwingUtils;

/**
 * Adds, views or edits a product/service, and its stock quantity when stocks are kept.
 * saved tells the caller whether the product was stored.
 */
public class JDialogProductData extends JDialog {

    /**
     * Public so the caller can check it after a modal dialog closes. It becomes true only after
     * every database write in save has returned.
     */
    public boolean saved = false;
    /**
     * This is the object passed in when editing, or a fresh one when adding. save writes into this
     * same object, so the caller's reference sees the new values.
     */
    public Product product;
    /**
     * Only the exact string "true" enables stocks; this is read once, when the dialog is created.
     */
    private boolean keepStocks = "true".equals(Common.config.getFlag(Config.KEEP_STOCKS));

    /**
     * A new product; the default tax is preselected.
     */
    public JDialogProductData(Dialog parent, boolean modal) {
        super(parent, modal);
        product = new Product();
        initComponents();
        setTitle("Add Product/Service");
        // If the default-tax lookup fails, the error is only printed. The form opens with no tax
        // selected, and save will then ask for one.
        try {
            selectTax(Tax.findDefaultTax(Common.connection.getConnection()));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        finishSetup();
    }

    /**
     * An existing product: viewOnly true shows it read-only (the report's view action), false
     * lets the user edit and save it (the report's edit action).
     */
    public JDialogProductData(Dialog parent, boolean modal, boolean viewOnly, Product product) {
        super(parent, modal);
        // The given product is edited in place rather than copied.
        this.product = product;
        initComponents();
        setTitle(viewOnly ? "View Product/Service" : "Edit Product/Service");
        nameField.setText(product.getName());
        descriptionArea.setText(product.getDescription());
        unitField.setText(product.getMeasuringUnit());
        // The price is shown rounded to two decimals: 12.345 appears as 12.35 and 12 as 12.00.
        // Because save parses this text, saving unchanged stores the rounded value.
        if (product.getPrice() != null) {
            priceField.setText(product.getPrice().setScale(2, RoundingMode.HALF_UP).toPlainString());
        }
        selectTax(product.getTax());
        // If the stock lookup fails or finds nothing, the quantity field stays blank. Saving would
        // then store a null quantity.
        if (keepStocks) {
            try {
                Stock stock = Stock.findByProductId(Common.connection.getConnection(), product.getId());
                if (stock != null && stock.getQuantity() != null) {
                    quantityField.setText(stock.getQuantity().setScale(2, RoundingMode.HALF_UP).toPlainString());
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        // View-only mode locks every field and hides Save. Closing is the only way out, and saved
        // stays false.
        if (viewOnly) {
            nameField.setEditable(false);
            descriptionArea.setEditable(false);
            unitField.setEditable(false);
            priceField.setEditable(false);
            quantityField.setEditable(false);
            // The autosuggest panel is locked through its inner text field.
            taxField.getSbTextField().setEditable(false);
            saveButton.setVisible(false);
            cancelButton.setText("Close");
        }
        finishSetup();
    }

    public Product getProduct() {
        return product;
    }

    /**
     * Both constructors call this last, after their own fields are filled. This keeps the quantity
     * row's visibility and the field filters the same in every mode.
     */
    private void finishSetup() {
        quantityLabel.setVisible(keepStocks);
        quantityField.setVisible(keepStocks);
        SBSwingUtils.setDecimalFilter(priceField, 2);
        SBSwingUtils.setDecimalFilter(quantityField, 2);
        SBSwingUtils.enableTabTraversal(descriptionArea);
        SBSwingUtils.setupWindow(this);
        SBSwingUtils.registerWindowKeys(this);
    }

    /**
     * A null tax leaves the field empty. The item's object is the tax entity itself, which save
     * casts back from getObj. A tax named VAT is shown as "VAT %".
     */
    private void selectTax(TaxEntity tax) {
        if (tax != null) {
            taxField.selectItem(new AutosuggesterItem(tax.getId(), tax.getTaxName() + " %", tax.getTaxPercentage() + "", tax),
                    tax.getTaxPercentage() + "");
        }
    }

    private void initComponents() {

        fieldsPanel = new JPanel();
        nameLabel = new JLabel();
        nameField = new JTextField();
        descriptionLabel = new JLabel();
        descriptionScroll = new JScrollPane();
        descriptionArea = new JTextArea();
        unitLabel = new JLabel();
        unitField = new JTextField();
        priceLabel = new JLabel();
        priceField = new JTextField();
        taxLabel = new JLabel();
        taxField = new SBACPanelTextField(new SBACTaxes(), false, false);
        quantityLabel = new JLabel();
        quantityField = new JTextField();
        buttonPanel = new JPanel();
        saveButton = new JButton();
        cancelButton = new JButton();

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        getContentPane().setLayout(new GridBagLayout());

        fieldsPanel.setLayout(new GridBagLayout());

        nameLabel.setText("Product/Service Name");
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
        // The description is the only cell that fills in both directions with weight, so it grows
        // when the dialog is enlarged.
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.weighty = 0.1;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        fieldsPanel.add(descriptionScroll, gridBagConstraints);

        unitLabel.setText("Measuring Unit");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        fieldsPanel.add(unitLabel, gridBagConstraints);

        unitField.setPreferredSize(new Dimension(100, 25));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        fieldsPanel.add(unitField, gridBagConstraints);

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

        quantityLabel.setText("Quantity in Stock");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 5;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        fieldsPanel.add(quantityLabel, gridBagConstraints);

        quantityField.setPreferredSize(new Dimension(100, 25));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 5;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        fieldsPanel.add(quantityField, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.weighty = 0.1;
        // With weights on both axes, the fields panel takes the extra space, and the button row
        // keeps its height.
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
        // The weighted Save cell pushes both buttons to the right edge.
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
        gridBagConstraints.anchor = GridBagConstraints.EAST;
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
     * Stores the product (insert when new, update otherwise), then its stock row when stocks are
     * kept; a blank quantity is stored as null, as the import does.
     */
    private void save(ActionEvent evt) {
        // The name is required and is stored trimmed.
        String name = nameField.getText().trim();
        if (name.isEmpty()) {
            Messages.showError(this, "Please supply a Product/Service name", "Error");
            return;
        }
        BigDecimal price;
        try {
            // The price is required: blank text also throws NumberFormatException. Only a dot is
            // accepted as the decimal separator, so "1,5" is rejected, and the value is not
            // range-checked.
            price = new BigDecimal(priceField.getText().trim());
        } catch (NumberFormatException ex) {
            Messages.showError(this, "Please supply a valid Unit Price", "Error");
            return;
        }
        BigDecimal quantity = null;
        // The quantity is optional. It is parsed only when stocks are kept and the field is not
        // blank; otherwise it stays null.
        if (keepStocks && !quantityField.getText().trim().isEmpty()) {
            try {
                quantity = new BigDecimal(quantityField.getText().trim());
            } catch (NumberFormatException ex) {
                Messages.showError(this, "Please supply a valid Quantity", "Error");
                return;
            }
        }
        // Text typed without choosing a suggestion gives no selected item, so it is rejected.
        AutosuggesterItem selectedTax = taxField.getSbTextField().getSelectedItem();
        if (selectedTax == null) {
            Messages.showError(this, "Please select a tax!", "Error");
            return;
        }
        try {
            // The setters change the product before any database call, so if a write below throws,
            // the object already holds the new values even though saved stays false.
            product.setName(name);
            product.setDescription(descriptionArea.getText());
            product.setMeasuringUnit(unitField.getText().trim());
            product.setPrice(price);
            product.setTax((TaxEntity) selectedTax.getObj());
            // An id of 0 marks a product that has never been stored; new rows are stored with the
            // deleted flag set to "n". The stock lookup below uses the id that the product has
            // after this call.
            if (product.getId() == 0) {
                product.setDeleted("n");
                product.insert();
            } else {
                product.update();
            }
            if (keepStocks) {
                // The stock row is upserted by product id: a new Stock is inserted when none
                // exists, otherwise the found row is updated.
                Stock stock = Stock.findByProductId(Common.connection.getConnection(), product.getId());
                boolean isNew = (stock == null);
                if (isNew) {
                    stock = new Stock();
                }
                // A found stock is a copy without its product, so the product is set on both paths.
                stock.setProduct(product);
                // A blank quantity field sets null here, which also overwrites an existing
                // quantity.
                stock.setQuantity(quantity);
                if (isNew) {
                    stock.insert();
                } else {
                    stock.update();
                }
            }
        } catch (Exception ex) {
            // Any failure is printed and shown with its message. The dialog stays open so the user
            // can correct the input and retry.
            ex.printStackTrace();
            Messages.showError(this, ex.getMessage(), "Error");
            return;
        }
        // This runs only after the product and, when stocks are kept, its stock row were written
        // without an exception.
        saved = true;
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
    private JLabel unitLabel;
    private JPanel buttonPanel;
    private JPanel fieldsPanel;
    private JScrollPane descriptionScroll;
    private JTextArea descriptionArea;
    private JTextField nameField;
    private JTextField priceField;
    private JTextField quantityField;
    private JTextField unitField;
    private SBACPanelTextField taxField;
    // End of variables declaration

}
