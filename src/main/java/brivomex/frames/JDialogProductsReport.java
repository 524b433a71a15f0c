/*
 * Shows a searchable dialog of products and services: name pattern, price range and, when stock
 * tracking is on, a quantity range. The constructor settles the stock-tracking flag first, because
 * that flag decides the column set, the quantity controls and which record type each row uses.
 * Search copies the text fields into string fields, and ProductsReportModel.getData reads only
 * those, so readSearchFields must run before any data load. getData runs raw SQL through ORMLite,
 * applies the quantity filter in Java, and reinstalls the Action buttons and header renderers.
 * View and edit rebuild one row in memory after the product dialog saves, while Description cells
 * write straight to the products table when editing stops.
 */
package brivomex.frames;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.stmt.SelectArg;
import com.j256.ormlite.stmt.UpdateBuilder;

import java.awt.Color;
import java.awt.Component;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.io.File;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

import brivomex.Common;
import brivomex.Config;
import brivomex.Messages;
import brivomex.beans.Product;
import brivomex.beans.Stock;
import brivomex.entities.ProductEntity;
import brivomex.excel.Export;
import brivomex.excel.NameType;
import brivomex.frames.autosuggesterdata.SBACProducts;
import brivomex.frames.records.ProductRecord;
import brivomex.frames.records.ProductRecordQuantity;
import brivomex.frames.records.Record;
import brivomex.swingutils.ButtonsProducts;
import brivomex.swingutils.CellLabel;
import brivomex.swingutils.JPanelNoResults;
import brivomex.swingutils.LeftCellLabel;
import brivomex.swingutils.MultiLineCellEditor;
import brivomex.util.SBSwingUtils;

/**
 * Dialog that shows a report of products/services
 */
public class JDialogProductsReport extends JDialogBaseReport
{
    /**
     * Autosuggest source for the name field, with an extra SQL condition that limits suggestions
     * to rows whose deleted column is 'n'. Field initializers run before the constructor body, so
     * it already exists when initComponents passes it to productNameField.
     */
    SBACProducts productSearch = new SBACProducts(" AND deleted = 'n' ");
    
    /**
     * Static, so every instance shares it, and the constructor reassigns it on each construction.
     * ProductsReportTable finds its renderer and editor columns by looking up labels in this
     * array, so the labels used there must match these strings exactly.
     */
    private static String[] columnNames;
    
    /**
     * Preferred widths that pair with columnNames by index; both arrays are always assigned
     * together with the same length (six or seven).
     */
    private static int[] columnWidths;
    /**
     * Any value of the KEEP_STOCKS flag other than the exact string "false" counts as tracking on;
     * the constructor may overwrite this after asking the user.
     */
    private boolean trackStock = !Common.config.getFlag(Config.KEEP_STOCKS).equals("false");
    
    /**
     * Snapshot of the search criteria taken by readSearchFields and read by getData. After
     * readSearchFields none is null, and searchName already carries the LIKE wildcards.
     */
    String searchName, priceLow, priceHigh, quantityLow, quantityHigh;
    
    /** Creates the products report dialog */
    public JDialogProductsReport(Frame parent, boolean modal)
    {
        // Let the base report set up its shared state before any components are built.
        super(parent, modal);
        // Must run before readSearchFields, which reads the text fields that this call creates.
        initComponents();
        
        // On first open every field is empty, so searchName becomes "%%" and both price bounds are
        // empty. The first load therefore lists every non-deleted product whose price lies between
        // the table's minimum and maximum.
        readSearchFields();
        
        setLocationRelativeTo(parent);
        
        //initialize the Report Table
        
        reportPanel = tableProducts;
        
        // The question is asked only when ASK_STOCKS is "false" and tracking is currently off.
        if (Common.config.getFlag(Config.ASK_STOCKS).equals("false") && !trackStock)
        {
            int result = Messages.showConfirmation(parent,
                    "<html>Whould you like to keep track of your stocks?<br>You can change this option later "
                    + "from the <b>Preferences</b> window.</html>", "Confirmation");
            
            // Yes turns stock tracking on. Any other answer, including closing the dialog, turns
            // it off.
            if (result != JOptionPane.YES_OPTION)
            {
                Common.config.setFlag(Config.KEEP_STOCKS, "false");
                trackStock = false;
            }
            else
            {
                Common.config.setFlag(Config.KEEP_STOCKS, "true");
                trackStock = true;
            }
        }
        // Set whatever the answer was, so later constructions that read the same config skip the
        // question.
        Common.config.setFlag(Config.ASK_STOCKS, "true");
        
        //show column for showing the quantity, only when stocks are kept
        if (!trackStock)
        {
            // Six columns without Quantity; "Action" is always last, which getData relies on when
            // it attaches the buttons to the last column.
            columnNames = new String[]{"No.", "Product/Service Name", "Description", "Unit Price", "Tax", "Action"};
            columnWidths = new int[]{5, 200, 200, 100, 100, 50};
        }
        else
        {
            // Quantity sits at index 3 here, which is the fixed index ColoredCellLabel reads.
            columnNames = new String[]{"No.", "Product/Service Name", "Description", "Quantity", "Unit Price", "Tax", "Action"};
            columnWidths = new int[]{5, 200, 200, 100, 100, 100, 50};
        }
        // The display labels are passed as the column keys as well, so isCellEditable's lookup in
        // columns finds "Description" and "Action" under these same strings.
        reportModel = new ProductsReportModel(columnNames, columnNames, columnWidths);
        // reportPanel was set to tableProducts just above, so the table is built inside that
        // panel.
        reportTable = new ProductsReportTable(reportPanel);
        
        // Hands the table panel and the no-results panel to the base report.
        initReport(tableProducts, noResultsPanel, false);
        
        //place the action buttons
        java.awt.GridBagConstraints gridBagConstraints = new java.awt.GridBagConstraints();
        // Non-zero weights let the action panel take spare space, and the EAST anchor pushes the
        // buttons to the right.
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.weighty = 0.1;
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        reportLayout.addComponent(actionPanel, gridBagConstraints);
        
        // Hides the whole quantity row when stocks are not kept; the fields then stay empty, and
        // getData ignores the quantity strings in that mode anyway.
        quantityAndLabel.setVisible(trackStock);
        
        quantityBetweenLabel.setVisible(trackStock);
        quantityHighField.setVisible(trackStock);
        quantityLowField.setVisible(trackStock);
        
        // Shared window setup and key bindings from the project's Swing helper.
        SBSwingUtils.setupWindow(this);
        SBSwingUtils.registerWindowKeys(this);
    }
    
    /**
     * Shows the details of the selected product in a <code>JDialogProductData</code>
     * @param row the row of the record the user wishes to view the details
     */
    @Override
    public void viewRow(int row)
    {
        // The view row is mapped through reportLayout.getRealRow before the record is fetched, so
        // the id belongs to the product the user clicked, whatever the displayed order.
        Integer id = getRow(reportLayout.getRealRow(row)).getId();
        
        // Same flow as editRow; the only difference is the third constructor argument, true here
        // and false there.
        JDialogProductData jdpd = new JDialogProductData(this, true, true, new Product(id));
        jdpd.setVisible(true);
        
        // Nothing changes in the table unless the product dialog reports a save.
        if (jdpd.saved)
        {
            // Reloads the product by id so the row shows what was actually stored, not what the
            // dialog held.
            Product product = new Product(id);
        
            if (!trackStock)
            {
                // Only the values array of the existing record is replaced. ProductRecord is built
                // just to produce a values layout that matches the six-column table, with the tax
                // shown as its percentage followed by " %".
                getRow(reportLayout.getRealRow(row)).values =
                        new ProductRecord(product.getId(),
                        product.getName(),
                        product.getDescription(),
                        product.getPrice(),
                        product.getTax().getTaxPercentage() + " %").values;
            }
            else
            {
                // Stays blank when there is no stock row, when its quantity is null, or when the
                // lookup throws.
                String quantity = "";
                try
                {
                    Stock stock = Stock.findByProductId(Common.connection.getConnection(), id);
                    
                    if (stock != null && stock.getQuantity() != null)
                    {
                        // Two decimals, half up: a stored 3.145 shows as "3.15" and 2 shows as
                        // "2.00".
                        quantity = stock.getQuantity().setScale(2, RoundingMode.HALF_UP).toString();
                    }   
                } catch (Exception ex)
                {
                    quantity = "";
                }

                getRow(reportLayout.getRealRow(row)).values =
                        new ProductRecordQuantity(product.getId(),
                        product.getName(),
                        product.getDescription(),
                        quantity,
                        product.getPrice(),
                        product.getTax().getTaxPercentage() + " %").values;
            }
            // values[0] holds the product name, so the message quotes the updated name.
            notificationPanel.showSuccess("You have successfully updated the product "
                    + "\"" + getRow(reportLayout.getRealRow(row)).values[0] + "\"!");
            // Repaints from the in-memory rows without re-running the search, so an edited product
            // stays listed until the next search even if it no longer matches the criteria.
            reportModel.fireTableDataChanged();
        }
    }
    
    /**
     * Performs delete on a selected record
     * @param row the row of the record the user wishes to delete
     */
    @Override
    public void deleteRow(int row)
    {
        // Id is read before the confirmation, while the row still maps to this product.
        Integer id = getRow(reportLayout.getRealRow(row)).getId();

        // The outer catch covers the confirmation, the fallback update and the refresh; if even
        // the fallback fails, the user sees the generic error.
        try
        {
            // Nothing is deleted unless the answer is Yes.
            if (Messages.showConfirmation(this,
                    "Are you sure you want to delete product "
                    + "\"" + reportModel.getRow(reportLayout.getRealRow(row)).getValueAt(0) + "\" ?",
                    "Confirmation") == JOptionPane.YES_OPTION)
            {
                try
                {
                    // A hard delete is tried first. If it throws, the row is flagged deleted
                    // instead, and the report query (deleted = 'n') and the name autosuggester
                    // then leave it out.
                    Product.delete(Common.connection.getConnection(), id);
                }
                catch (Exception e1)
                {
                    //if the product cannot be removed, mark it as deleted instead
                    Product.setDeleted(Common.connection.getConnection(), id, true);
                }
                // The name is read from the row before refreshAfterDelete, which is the step that
                // changes the rows.
                notificationPanel.showSuccess("You have successfully deleted the product "
                        + "\"" + getRow(reportLayout.getRealRow(row)).values[0] + "\"!");
                reportModel.refreshAfterDelete();
            }
        }
        catch (Exception ex)
        {
            notificationPanel.showError("This operation could not be completed!");
        }
    }
    
    /**
     * Shows a window for editing on the selected product and updates the 
     * corresponding row if needed
     * @param row the row of the record the user wishes to view the details
     */
    @Override
    public void editRow(int row)
    {
        // Mirrors viewRow, except the product dialog gets false as its third argument.
        Integer id = getRow(reportLayout.getRealRow(row)).getId();
        
        JDialogProductData jdpd = new JDialogProductData(this, true, false, new Product(id));
        jdpd.setVisible(true);
        
        // Unsaved or cancelled edits leave the row untouched.
        if (jdpd.saved)
        {            
            // Fresh load by id, so the row reflects the stored values.
            Product product = new Product(id);
            if (!trackStock)
            {
                // Six-column values layout for the non-stock table; the tax percentage becomes
                // text such as "19 %".
                getRow(reportLayout.getRealRow(row)).values =
                        new ProductRecord(product.getId(),
                        product.getName(),
                        product.getDescription(),
                        product.getPrice(),
                        product.getTax().getTaxPercentage() + " %").values;
    }
            else
            {
                // Blank quantity when there is no stock row, its quantity is null, or the lookup
                // fails.
                String quantity = "";
                try
                {
                    Stock stock = Stock.findByProductId(Common.connection.getConnection(), id);
                    if (stock != null && stock.getQuantity() != null)
                        quantity = stock.getQuantity().setScale(2, RoundingMode.HALF_UP).toString();
                }
                catch (Exception ex)
                {
                    quantity = "";
                }
                // Seven-column layout with the quantity string at the slot that lands under the
                // Quantity column.
                getRow(reportLayout.getRealRow(row)).values =
                        new ProductRecordQuantity(product.getId(),
                        product.getName(),
                        product.getDescription(),
                        quantity,
                        product.getPrice(),
                        product.getTax().getTaxPercentage() + " %").values;
            }
            // Quotes values[0], the product name, in the message.
            notificationPanel.showSuccess("You have successfully updated the product "
                    + "\"" + getRow(reportLayout.getRealRow(row)).values[0] + "\"!");
            // Redraws from memory only; the search is not repeated.
            reportModel.fireTableDataChanged();
        }
    }
    
    /** This method is called from within the constructor to
     * initialize the form.
     */
    private void initComponents()
    {
        java.awt.GridBagConstraints gridBagConstraints;

        // Builds every component first, then sets properties and adds them to their parents.
        noResultsPanel = new JPanelNoResults();
        mainPanel = new javax.swing.JPanel();
        contentPanel = new javax.swing.JPanel();
        searchContainer = new javax.swing.JPanel();
        searchPanel = new javax.swing.JPanel();
        buttonsPanel = new javax.swing.JPanel();
        searchButton = new javax.swing.JButton();
        resetButton = new javax.swing.JButton();
        criteriaPanel = new javax.swing.JPanel();
        nameLabel = new javax.swing.JLabel();
        priceBetweenLabel = new javax.swing.JLabel();
        quantityAndLabel = new javax.swing.JLabel();
        priceLowField = new javax.swing.JTextField();
        priceHighField = new javax.swing.JTextField();
        // The name field is wired to productSearch, so suggestions come only from non-deleted
        // products.
        productNameField = new brivomex.swingutils.autosuggesters.SBACPanelTextField(productSearch,false,false);
        quantityBetweenLabel = new javax.swing.JLabel();
        quantityLowField = new javax.swing.JTextField();
        priceAndLabel = new javax.swing.JLabel();
        quantityHighField = new javax.swing.JTextField();
        searchHeaderPanel = new javax.swing.JPanel();
        searchTitleLabel = new javax.swing.JLabel();
        resultsPanel = new javax.swing.JPanel();
        resultsHeaderPanel = new javax.swing.JPanel();
        resultsLabel = new javax.swing.JLabel();
        tablePanel = new javax.swing.JPanel();
        tableProducts = new javax.swing.JPanel();
        actionPanel = new javax.swing.JPanel();
        newProductButton = new javax.swing.JButton();
        importButton = new javax.swing.JButton();
        exportButton = new javax.swing.JButton();

        // Closing disposes only this dialog; main adds its own listener that exits the process.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Products/Services Report");
        getContentPane().setLayout(new java.awt.GridBagLayout());

        noResultsPanel.setLabel("There are no results for your search criteria...");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        getContentPane().add(noResultsPanel, gridBagConstraints);

        mainPanel.setBackground(new java.awt.Color(229, 235, 242));
        mainPanel.setLayout(new java.awt.GridBagLayout());

        contentPanel.setBackground(new java.awt.Color(229, 235, 242));
        contentPanel.setLayout(new java.awt.GridBagLayout());

        searchContainer.setBorder(new javax.swing.border.LineBorder(new java.awt.Color(195, 210, 219), 1, true));
        searchContainer.setLayout(new java.awt.GridBagLayout());

        searchPanel.setBorder(javax.swing.BorderFactory.createLineBorder(new java.awt.Color(203, 209, 213)));
        searchPanel.setLayout(new java.awt.GridBagLayout());

        buttonsPanel.setLayout(new java.awt.GridBagLayout());

        // ImageIcon with a String loads the image from a file path relative to the working
        // directory, so the icon appears only when the program runs from a directory that contains
        // images/buttons.
        searchButton.setIcon(new javax.swing.ImageIcon("./images/buttons/Search.png")); // NOI18N
        searchButton.setText("Search");
        searchButton.setName("bSearch"); // NOI18N
        // Search button: re-read the fields, then refresh the model.
        searchButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                onSearch(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        buttonsPanel.add(searchButton, gridBagConstraints);

        // Reset only clears the fields; see onReset.
        resetButton.setIcon(new javax.swing.ImageIcon("./images/buttons/refresh.png")); // NOI18N
        resetButton.setText("Reset");
        resetButton.setName("bReset"); // NOI18N
        resetButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                onReset(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        buttonsPanel.add(resetButton, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        searchPanel.add(buttonsPanel, gridBagConstraints);

        criteriaPanel.setLayout(new java.awt.GridBagLayout());

        // Criteria grid: column 0 holds labels, 1 the low field, 2 "and", 3 the high field; rows
        // are name (0), price (1), quantity (2).
        nameLabel.setText("Product/Service Name");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        criteriaPanel.add(nameLabel, gridBagConstraints);

        priceBetweenLabel.setText("Unit Price Between");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        criteriaPanel.add(priceBetweenLabel, gridBagConstraints);

        quantityAndLabel.setText("and");
        gridBagConstraints = new java.awt.GridBagConstraints();
        // "and" for the quantity row, at column 2 of grid row 2.
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        criteriaPanel.add(quantityAndLabel, gridBagConstraints);

        priceLowField.setName("tfLow"); // NOI18N
        priceLowField.setPreferredSize(new java.awt.Dimension(105, 20));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        criteriaPanel.add(priceLowField, gridBagConstraints);

        priceHighField.setName("tfHigh"); // NOI18N
        priceHighField.setPreferredSize(new java.awt.Dimension(105, 20));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 3;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.EAST;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        criteriaPanel.add(priceHighField, gridBagConstraints);

        productNameField.setMinimumPopupSize(new java.awt.Dimension(250, 100));
        productNameField.setName("tfProductService"); // NOI18N
        productNameField.setPreferredSize(new java.awt.Dimension(250, 20));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        // Spans columns 1 to 3 so the name field lines up with the low-and-high field pairs below
        // it.
        gridBagConstraints.gridwidth = 3;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        criteriaPanel.add(productNameField, gridBagConstraints);

        // Quantity label; hidden by the constructor when stocks are not kept.
        quantityBetweenLabel.setText("Quantity Between");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        criteriaPanel.add(quantityBetweenLabel, gridBagConstraints);

        quantityLowField.setName("tfLow"); // NOI18N
        quantityLowField.setPreferredSize(new java.awt.Dimension(105, 20));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        criteriaPanel.add(quantityLowField, gridBagConstraints);

        // "and" for the price row, at column 2 of grid row 1.
        priceAndLabel.setText("and");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        criteriaPanel.add(priceAndLabel, gridBagConstraints);

        quantityHighField.setName("tfHigh"); // NOI18N
        quantityHighField.setPreferredSize(new java.awt.Dimension(105, 20));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 3;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.EAST;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        criteriaPanel.add(quantityHighField, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        // Criteria fill the top row of the search panel, with the buttons underneath at gridy 1.
        searchPanel.add(criteriaPanel, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTH;
        gridBagConstraints.weightx = 0.1;
        // Search panel sits at gridy 1, under the header panel that is added at gridy 0.
        searchContainer.add(searchPanel, gridBagConstraints);

        searchHeaderPanel.setBackground(new java.awt.Color(253, 253, 253));
        searchHeaderPanel.setBorder(javax.swing.BorderFactory.createMatteBorder(1, 1, 0, 1, new java.awt.Color(203, 209, 213)));
        searchHeaderPanel.setLayout(new java.awt.GridBagLayout());

        searchTitleLabel.setFont(new java.awt.Font("Tahoma", java.awt.Font.PLAIN, 12)); // NOI18N
        searchTitleLabel.setText("Search Products/Services");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        searchHeaderPanel.add(searchTitleLabel, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        searchContainer.add(searchHeaderPanel, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTH;
        gridBagConstraints.weightx = 0.1;
        // The 15-pixel bottom inset separates the search box from the results box.
        gridBagConstraints.insets = new java.awt.Insets(0, 0, 15, 0);
        contentPanel.add(searchContainer, gridBagConstraints);

        resultsPanel.setBorder(new javax.swing.border.LineBorder(new java.awt.Color(195, 210, 219), 1, true));
        resultsPanel.setLayout(new java.awt.GridBagLayout());

        resultsHeaderPanel.setBackground(new java.awt.Color(253, 253, 253));
        resultsHeaderPanel.setBorder(javax.swing.BorderFactory.createMatteBorder(1, 1, 0, 1, new java.awt.Color(203, 209, 213)));
        resultsHeaderPanel.setLayout(new java.awt.GridBagLayout());

        resultsLabel.setFont(new java.awt.Font("Tahoma", java.awt.Font.PLAIN, 12)); // NOI18N
        resultsLabel.setText("Results");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        resultsHeaderPanel.add(resultsLabel, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        // Results header at gridy 1 and the table panel at gridy 2 of resultsPanel.
        resultsPanel.add(resultsHeaderPanel, gridBagConstraints);

        tablePanel.setBorder(javax.swing.BorderFactory.createLineBorder(new java.awt.Color(203, 209, 213)));
        tablePanel.setLayout(new java.awt.GridBagLayout());

        tableProducts.setName("tableProducts"); // NOI18N
        // tableProducts becomes reportPanel in the constructor, and the report table is built
        // inside it.
        tableProducts.setLayout(new javax.swing.BoxLayout(tableProducts, javax.swing.BoxLayout.LINE_AXIS));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.weighty = 0.1;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        tablePanel.add(tableProducts, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.weighty = 0.1;
        resultsPanel.add(tablePanel, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.weighty = 0.1;
        contentPanel.add(resultsPanel, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.weighty = 0.1;
        gridBagConstraints.insets = new java.awt.Insets(15, 15, 15, 15);
        // 15-pixel margin around all content inside mainPanel.
        mainPanel.add(contentPanel, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.weighty = 0.1;
        getContentPane().add(mainPanel, gridBagConstraints);

        actionPanel.setLayout(new java.awt.GridBagLayout());

        newProductButton.setFont(new java.awt.Font("Tahoma", java.awt.Font.BOLD, 11)); // NOI18N
        newProductButton.setForeground(new java.awt.Color(35, 130, 165));
        newProductButton.setIcon(new javax.swing.ImageIcon("./images/buttons/Box_add.png")); // NOI18N
        newProductButton.setText("New Product/Service");
        newProductButton.setName("bNewProduct"); // NOI18N
        // Opens the product dialog for a new product and refreshes on save.
        newProductButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                onNewProduct(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.insets = new java.awt.Insets(0, 5, 0, 5);
        actionPanel.add(newProductButton, gridBagConstraints);

        importButton.setIcon(new javax.swing.ImageIcon("./images/buttons/Page_import.png")); // NOI18N
        importButton.setText("Import");
        importButton.setName("bImport"); // NOI18N
        // Opens the import dialog and refreshes afterwards.
        importButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                onImport(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.insets = new java.awt.Insets(0, 5, 0, 5);
        actionPanel.add(importButton, gridBagConstraints);

        exportButton.setIcon(new javax.swing.ImageIcon("./images/buttons/Page_export.png")); // NOI18N
        exportButton.setText("Export");
        exportButton.setName("bExport"); // NOI18N
        // Exports the ids currently listed to an .xls file.
        exportButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                onExport(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.insets = new java.awt.Insets(0, 5, 0, 5);
        actionPanel.add(exportButton, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        // Placed below mainPanel for now; the constructor later passes actionPanel to
        // reportLayout.addComponent.
        getContentPane().add(actionPanel, gridBagConstraints);

        // Sizes the dialog to the preferred sizes set above, such as the 105x20 and 250x20 fields.
        pack();
    }
    
    /**
     * Show new product window/dialog
     * @param evt evt
     */
    private void onNewProduct(java.awt.event.ActionEvent evt)
    {
        // The two-argument constructor opens the product dialog with no existing product.
        JDialogProductData jDialogProductData= new JDialogProductData(this, true);
        jDialogProductData.setVisible(true);
        // The name is read from the dialog's product only after a save.
        if (jDialogProductData.saved)
        {
            notificationPanel.showSuccess("You have successfully added the product "
                    + "\"" + jDialogProductData.product.getName()
                    + "\"!");
            // No readSearchFields call comes first, so the model refreshes with the criteria last
            // read on Search, not with unsubmitted field text.
            reportModel.refresh();
        }
    }
    
    /**
     * Handles click on Import button
     * @param evt evt
     */
    private void onImport(java.awt.event.ActionEvent evt)
    {
        // The refresh runs once setVisible returns, so newly imported products show up under the
        // last-read criteria.
        new JDialogImportExcelEx(this, 2).setVisible(true);
        reportModel.refresh();
    }
    
    /**
     * Handles click on Export button
     * @param evt evt
     */
    private void onExport(java.awt.event.ActionEvent evt)
    {
        // A relative default name, so the chooser starts with this file name selected.
        String filename = "Products & Services.xls";
        
        File file = new File(filename);
        JFileChooser efc = new JFileChooser();
        
        efc.setSelectedFile(file);
        
        if (efc.showSaveDialog(this) == JFileChooser.APPROVE_OPTION)
        {
            // The user may have typed another name or folder, so the chosen file replaces the
            // default.
            file = efc.getSelectedFile();
            
            if (file.exists())
            {
                // Overwriting an existing file needs an explicit confirmation. Any answer other
                // than Yes cancels the export.
                if (Messages.showConfirmation(this, "The file already exists. Would you like to overwrite?",
                        "Save file") != JOptionPane.YES_OPTION)
                {
                    return;
                }
            }
            
            try
            {
                //export the data shown in the report
                ArrayList<Integer> idList = new ArrayList<Integer>();

                // The loop bound calls getData, which queries the database again with the
                // last-read criteria and is re-evaluated on every pass; each id is then read from
                // the model's row at the same index.
                for (int i = 0; i < reportModel.getData().size(); i++)
                    idList.add(reportModel.getRow(i).getId());

                if (!trackStock)
                {
                    // Without stock tracking the plain products layout is exported; with it,
                    // PRODUCTS_STOCK is used.
                    Export.exportProducts(file, NameType.PRODUCTS, idList);
                }
                else
                {
                    Export.exportProducts(file, NameType.PRODUCTS_STOCK, idList);
                }
                notificationPanel.showSuccess("Export complete!");
            }
            catch (Exception e)
            {
                // Any export exception ends here; the text suggests a file left open elsewhere as
                // one cause.
                notificationPanel.showError("This operation could not be completed. If the file already exists, "
                        + "please check that it is closed.");
            }
        }
    }
    
    /**
     * Performs search after clicking the search button
     * @param evt evt
     */
    private void onSearch(java.awt.event.ActionEvent evt)
    {
        // Order matters: getData reads only the string fields, so they must be refreshed from the
        // text fields before the model reloads.
        readSearchFields();
        reportModel.refresh();
    }
    
    /**
     * Resets the search fields when reset button is clicked
     * @param evt evt
     */
    private void onReset(java.awt.event.ActionEvent evt)
    {
        // Clears the text only. The criteria strings and the table keep their values until Search
        // is pressed.
        productNameField.getSbTextField().setText("");
        priceHighField.setText("");
        priceLowField.setText("");
        quantityHighField.setText("");
        quantityLowField.setText("");
    }
    
    /**
     * Copies the five criteria into fields, maps null to empty text, and prepares the LIKE
     * pattern.
     */
    private void readSearchFields()
    {
        searchName = productNameField.getSbTextField().getText();
        priceLow = priceLowField.getText();
        priceHigh = priceHighField.getText();
        quantityLow = quantityLowField.getText();
        quantityHigh = quantityHighField.getText();
        
        // Null guards keep getData's isEmpty checks and string concatenation from failing.
        if (searchName == null) searchName = "";
        if (priceLow == null) priceLow = "";
        if (priceHigh == null) priceHigh = "";
        if (quantityLow == null) quantityLow = "";
        if (quantityHigh == null) quantityHigh = "";
        
        // Wraps the text for a substring match: "pen" becomes "%pen%" and matches "Open pen".
        // Empty input gives "%%", which matches every non-null name. Any % or _ the user types
        // still acts as a LIKE wildcard.
        searchName = "%" + searchName + "%";
    }
    
    /**
     * Model for the Products Report
    */
    public class ProductsReportModel extends ReportTableModel
    {
        /**
         * Parametrised constructor
         * @param columnNames names of the columns shown
         * @param columns column keys
         * @param preferredColumnWidths column preferred widths
         */
        public ProductsReportModel(String[] columnNames, String[] columns, int[] preferredColumnWidths)
        {
            // Column labels serve as the keys as well; the last two arguments are passed as null.
            super(columnNames, columns, preferredColumnWidths, null, null);
        }
        
        @Override
        public ArrayList<Record> getData()
        {
            // Fresh list on each call; records are added only for rows that pass the query and the
            // in-Java quantity filter.
            ArrayList<Record> results = new ArrayList<Record>();
            
            try
            {
                Dao<ProductEntity, Integer> productsDao = DaoManager.createDao(Common.connection.getConnection(), ProductEntity.class);
                
                // Price extremes over the whole products table, deleted rows included, used as
                // default bounds when a price field is empty.
                GenericRawResults<String[]> queryRaw = productsDao.queryRaw("select max(price), min(price) from products", new String[]{});

                // An aggregate without GROUP BY returns exactly one row. On an empty table both
                // values are null, and the lines below turn them into "0".
                String[] minmax = queryRaw.getResults().get(0);

                BigDecimal max = new BigDecimal((minmax[0] == null) ? "0" : minmax[0]);
                BigDecimal min = new BigDecimal((minmax[1] == null) ? "0" : minmax[1]);
                
                // Prices are bound as strings; typed bounds pass through new BigDecimal first, so
                // non-numeric input throws NumberFormatException, caught below. BETWEEN includes
                // both ends, so low "5" and high "10" keep prices 5 and 10, and a low above the
                // high matches nothing. Empty low and high "50" gives BETWEEN min AND 50. Results
                // sort by name without regard to case.
                GenericRawResults<String[]> qr = productsDao.queryRaw(
                        "SELECT p.id, p.name, p.description, p.measuring_unit, p.price, p.has_tax_included, t.id, t.tax_name, t.tax_percentage, t.is_default_tax "
                        + "FROM `products` p "
                        + "INNER JOIN taxes t ON p.tax_id=t.id "
                        + " WHERE ("
                        + "(p.`name` LIKE ? AND p.`price` BETWEEN ? AND ? ) "
                        + "AND p.`deleted` = ? ) "
                        + "ORDER BY lower(p.name) ASC",
                        new String[]{searchName,
                        (priceLow.isEmpty()) ? min.toString() : new BigDecimal(priceLow).toString(),
                        (priceHigh.isEmpty()) ? max.toString() : new BigDecimal(priceHigh).toString(), "n"});
                // Column order from the SELECT: 0 is the product id, 1 the name, 2 the
                // description, 4 the price, 8 the tax percentage.
                for (String[] rowData : qr)
                {
                    if (!trackStock)
                    {
                        // Without stocks every matching row is kept and no quantity lookup
                        // happens.
                        results.add(new ProductRecord(Integer.parseInt(rowData[0]),
                                rowData[1], rowData[2], new BigDecimal(rowData[4]), rowData[8] + " %"));
                    }
                    else
                    {
                        //the quantity filter is applied here, not in the query
                        boolean add = true;
                        // Starting value for products that have no stock quantity: they are kept
                        // unless both quantity bounds were entered.
                        if (!quantityHigh.isEmpty() && !quantityLow.isEmpty())
                            add = false;
                        
                        String quantity = "";
                        
                        try
                        {
                            // One stock lookup per product row, reusing the shared connection.
                            Stock stock = Stock.findByProductId(Common.connection.getConnection(), Integer.parseInt(rowData[0]));   
                            if (stock != null && stock.getQuantity() != null)
                            {
                                // Once a quantity exists, the bounds alone decide, starting from
                                // excluded.
                                add = false;
                                quantity = stock.getQuantity().setScale(2, RoundingMode.HALF_UP).toString();
                                // Compared at two decimals, so a stored 4.996 is compared as 5.00.
                                BigDecimal compare = stock.getQuantity().setScale(2, RoundingMode.HALF_UP);
                                // Open-ended defaults of plus and minus Double.MAX_VALUE stand in
                                // for a bound whose text does not parse, including empty text.
                                BigDecimal maxQuantity = BigDecimal.valueOf(Double.MAX_VALUE);
                                
                                try
                                {
                                    maxQuantity = new BigDecimal(quantityHigh);
                                }
                                catch (Exception ex)
                                {
                                    maxQuantity = BigDecimal.valueOf(Double.MAX_VALUE);
                                }
                                
                                // Unparseable text falls back to the open bound, yet the branches
                                // below test emptiness, not parse success. So low "abc" with an
                                // empty high takes the first branch against -Double.MAX_VALUE and
                                // keeps every quantity.
                                BigDecimal minQuantity = BigDecimal.valueOf(-Double.MAX_VALUE);
                                
                                try
                                {
                                    minQuantity = new BigDecimal(quantityLow);
                                }
                                catch (Exception ex)
                                {
                                    minQuantity = BigDecimal.valueOf(-Double.MAX_VALUE);
                                }
                                
                                if(quantityHigh.isEmpty() && !quantityLow.isEmpty())
                                {
                                    // Low bound only, inclusive: low "10" keeps a quantity of
                                    // 10.00 and drops 9.99.
                                    if( compare.compareTo(minQuantity) == 0 || compare.compareTo(minQuantity) > 0)
                                        add = true;
                                }
                                else if (!quantityHigh.isEmpty() && quantityLow.isEmpty())
                                {
                                     // High bound only, inclusive: high "5" keeps 5.00 and drops
                                     // 5.01.
                                     if(compare.compareTo(maxQuantity) == 0 || compare.compareTo(maxQuantity) < 0)
                                         add = true;
                                }
                                else if(!quantityHigh.isEmpty() && !quantityLow.isEmpty())
                                {
                                    // Both bounds, inclusive on each end: low "2", high "4" keeps
                                    // 2.00, 3.50 and 4.00.
                                    if( (compare.compareTo(minQuantity) == 0 || compare.compareTo(minQuantity) > 0) &&
                                        (compare.compareTo(maxQuantity) == 0 || compare.compareTo(maxQuantity) < 0))
                                        add = true;
                                }
                                else if(quantityHigh.isEmpty() && quantityLow.isEmpty())
                                {
                                    // No quantity bounds: every product that has a stock quantity
                                    // is listed.
                                    add = true;
                                }
                            }
                        }
                        catch (Exception ex)
                        {
                            // A failed lookup leaves the quantity blank, and add keeps whatever
                            // value it had reached.
                            quantity = "";
                            ex.printStackTrace();
                        }
                        
                        // The quantity string becomes the record's quantity value, shown in the
                        // Quantity column.
                        if (add)
                            results.add(new ProductRecordQuantity(Integer.parseInt(rowData[0]),
                                    rowData[1], rowData[2], quantity, new BigDecimal(rowData[4]), rowData[8] + " %"));
                    }

                }
            }
            catch (SQLException | NumberFormatException ex)
            {
                // A bad price bound or an unparseable value ends the loop early; results keeps the
                // records built so far, possibly none.
                ex.printStackTrace();
                notificationPanel.showError("This operation could not be completed!");
            }
            
            //append the injected records
            rows.addAll(injectedRecords);
            
            // A structure change makes Swing's JTable rebuild its columns from the model by
            // default, which drops per-column renderers and editors, so the buttons and header
            // renderers below are installed again afterwards.
            fireTableStructureChanged();
            // The constructor assigns reportTable only after creating this model, so these guards
            // cover calls made before the table exists.
            if (reportLayout != null)
                reportLayout.update();
            // ButtonsProducts is attached to the last column, which is always "Action" in both
            // column layouts.
            if (reportTable != null)
                if (reportTable.getColumnCount() > 0)
                    new ButtonsProducts(reportTable, reportTable.getColumnCount() - 1);
            if (reportTable != null)
            {
                // Every column except the last (Action) gets the shared header renderer.
                for (int i = 0; i < reportTable.getColumnCount() - 1; i++)
                    reportTable.getColumnModel().getColumn(i).setHeaderRenderer(headerRenderer);
                reportTable.updateColumns();
            }
            
            return results;
        }
        
        @Override
        public boolean isCellEditable(int row, int col)
        {
            // Columns are found by label, so the check works whether or not the Quantity column
            // shifts the indexes. Only Description and Action accept editing; every other cell is
            // read-only.
            if (Arrays.asList(columns).indexOf("Description") == col
                    || Arrays.asList(columns).indexOf("Action") == col)
                return true;
            else
                return false;
        }
    }
    
    /**
     * The report table for Products Report
     */
    public class ProductsReportTable extends ReportTable
    {
        public ProductsReportTable(JPanel p)
        {
            // The table is built inside the given panel.
            super(p);
        }
        
        @Override
        public TableCellRenderer getCellRenderer(int row, int column)
        {
            // A new renderer instance on each call, picked by label position: multi-line for
            // Description, left-aligned for the name, colour-coded for Quantity when stocks are
            // kept, and the base renderer otherwise.
            if (Arrays.asList(columnNames).indexOf("Description") == column)
                return new BasicMultiLineCellRenderer(reportTable);
            else if (Arrays.asList(columnNames).indexOf("Product/Service Name") == column)
                return new LeftCellLabel();
            else if (trackStock && Arrays.asList(columnNames).indexOf("Quantity") == column)
                return new ColoredCellLabel();
            else
                return super.getCellRenderer(row, column);
        }
        
        @Override
        public TableCellEditor getCellEditor(int row, int column)
        {
            // A new editor and listener on each call; the editor is returned only for the
            // Description column.
            MultiLineCellEditor mle = new MultiLineCellEditor(reportTable);
            mle.addCellEditorListener(new CellEditorListener()
            {
                // Saving happens when editing stops: the typed text goes to the products table
                // first, then into the in-memory row.
                public void editingStopped(ChangeEvent e)
                {
                    try
                    {
                        // The editor's own row index is used, not the row or column arguments
                        // captured by the outer method.
                        MultiLineCellEditor mle = (MultiLineCellEditor) e.getSource();
                        
                        // View row mapped to the model row before the product id is read.
                        int id = reportModel.getId(reportLayout.getRealRow(mle.getRow()));
                        
                        // SelectArg makes ORMLite bind the description as a statement parameter,
                        // so quotes in the text do not change the SQL. The value is set before
                        // update executes, which is when it is read.
                        SelectArg selectDescription = new SelectArg();
                        Dao<ProductEntity, Integer> productDao = DaoManager.createDao(Common.connection.getConnection(), ProductEntity.class);    
                        UpdateBuilder<ProductEntity, Integer> updateBuilder = productDao.updateBuilder();
                        updateBuilder.updateColumnValue("description", selectDescription);
                        updateBuilder.where().eq("id", id);
                        selectDescription.setValue((mle.getCellEditorValue().toString()));
                        
                        // Updates only the description column of the row with this id.
                        updateBuilder.update();
                        
                        // values[1] is the description slot of the record, so the table shows the
                        // new text without re-querying.
                        reportModel.getRow(reportLayout.getRealRow(mle.getRow())).values[1] = mle.getCellEditorValue().toString();
                        // Repaints just that one row.
                        reportModel.fireTableRowsUpdated(reportLayout.getRealRow(mle.getRow()),
                                reportLayout.getRealRow(mle.getRow()));
                    }
                    catch (SQLException ex)
                    {
                        ex.printStackTrace();
                        notificationPanel.showError("This operation could not be completed!");
                    }
                }
                
                // A cancelled edit writes nothing and leaves the row as it was.
                public void editingCanceled(ChangeEvent e)
                {
                }
            });
            
            if (column == Arrays.asList(columnNames).indexOf("Description"))
                return mle;
            else
                return super.getCellEditor(row, column);
        }
    }
    
    /**
     * A table cell renderer, which sets the text color to red if the quantity of the row is zero or negative.
     */
    public class ColoredCellLabel extends CellLabel
    {
        @Override
        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
                int r, int c)
        {
            // The base label does the normal rendering; this class only adds the colour rule.
            CellLabel cl = (CellLabel)super.getTableCellRendererComponent(table, value, isSelected, hasFocus, r, c);
            
            //color the text red when the quantity column holds a value that is not positive
            Object quantity = reportLayout.table.getValueAt(r, 3);
            // A blank quantity, meaning no stock row, keeps the default colour. "0.00" and "-1.50"
            // turn red, and "3.00" does not.
            if (quantity != null && !quantity.toString().isEmpty())
            {
                BigDecimal bigDecimal = new BigDecimal(quantity.toString());
                
                if (bigDecimal.compareTo(BigDecimal.ZERO) <= 0)
                    setForeground(Color.red);
            }
            return cl;
        }
    }
    
     /**
     * @param args the command line arguments
     */
    public static void main(String args[])
    {
        try
        {
            // Switches to Nimbus if it is installed; otherwise the default look and feel stays.
            for (javax.swing.UIManager.LookAndFeelInfo info : javax.swing.UIManager.getInstalledLookAndFeels())
            {
                if ("Nimbus".equals(info.getName()))
                {
                    javax.swing.UIManager.setLookAndFeel(info.getClassName());
                    break;
                }
            }
        }
        catch (ClassNotFoundException ex)
        {
            // Each look-and-feel failure is logged, and the dialog still opens with the current
            // look and feel.
            java.util.logging.Logger.getLogger(JDialogProductsReport.class.getName()).log(java.util.logging.Level.SEVERE, null, ex);
        }
        catch (InstantiationException ex)
        {
            java.util.logging.Logger.getLogger(JDialogProductsReport.class.getName()).log(java.util.logging.Level.SEVERE, null, ex);
        }
        catch (IllegalAccessException ex)
        {
            java.util.logging.Logger.getLogger(JDialogProductsReport.class.getName()).log(java.util.logging.Level.SEVERE, null, ex);
        }
        catch (javax.swing.UnsupportedLookAndFeelException ex)
        {
            java.util.logging.Logger.getLogger(JDialogProductsReport.class.getName()).log(java.util.logging.Level.SEVERE, null, ex);
        }
        
        // The dialog is built and shown on the Swing event thread.
        java.awt.EventQueue.invokeLater(new Runnable()
        {
            public void run()
            {
                // A hidden, throwaway JFrame serves as the parent so the dialog can run on its
                // own.
                JDialogProductsReport dialog = new JDialogProductsReport(new javax.swing.JFrame(), true);
                dialog.addWindowListener(new java.awt.event.WindowAdapter()
                {
                    // Closing the dialog ends the whole process when run from main.
                    public void windowClosing(java.awt.event.WindowEvent e)
                    {
                        System.exit(0);
                    }
                });
                dialog.setVisible(true);
            }
        });
    }
 /**
  * Components created in initComponents; the constructor later hides the quantity label, fields
  * and "and" label when stocks are not kept.
  */
 private javax.swing.JButton newProductButton;
 private javax.swing.JButton exportButton;
 private javax.swing.JButton importButton;
 private javax.swing.JButton resetButton;
 private javax.swing.JButton searchButton;
 private javax.swing.JLabel nameLabel;
 private javax.swing.JLabel priceBetweenLabel;
 private javax.swing.JLabel searchTitleLabel;
 private javax.swing.JLabel quantityAndLabel;
 private javax.swing.JLabel resultsLabel;
 private javax.swing.JLabel quantityBetweenLabel;
 private javax.swing.JLabel priceAndLabel;
 private javax.swing.JPanel tableProducts;
 private javax.swing.JPanel mainPanel;
 private javax.swing.JPanel actionPanel;
 private javax.swing.JPanel contentPanel;
 private javax.swing.JPanel resultsPanel;
 private javax.swing.JPanel resultsHeaderPanel;
 private brivomex.swingutils.JPanelNoResults noResultsPanel;
 private javax.swing.JPanel tablePanel;
 private javax.swing.JPanel searchPanel;
 private javax.swing.JPanel buttonsPanel;
 private javax.swing.JPanel criteriaPanel;
 private javax.swing.JPanel searchContainer;
 private javax.swing.JPanel searchHeaderPanel;
 private javax.swing.JTextField priceHighField;
 private javax.swing.JTextField quantityHighField;
 private javax.swing.JTextField priceLowField;
 private javax.swing.JTextField quantityLowField;
 /**
  * Autosuggest name field backed by productSearch; its inner text field is what readSearchFields
  * and onReset use.
  */
 private brivomex.swingutils.autosuggesters.SBACPanelTextField productNameField;
}
