package brivomex.frames;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.dao.ForeignCollection;
import com.j256.ormlite.dao.GenericRawResults;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.FocusEvent;
import java.awt.event.ItemEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyVetoException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.sql.SQLException;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRootPane;
import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingUtilities;
import javax.swing.ToolTipManager;
import javax.swing.WindowConstants;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

import brivomex.Common;
import brivomex.Config;
import brivomex.Messages;
import brivomex.beans.Client;
import brivomex.beans.CompanyDetails;
import brivomex.beans.Estimate;
import brivomex.beans.Flag;
import brivomex.beans.Invoice;
import brivomex.beans.InvoicePayment;
import brivomex.beans.InvoiceProduct;
import brivomex.beans.PageSize;
import brivomex.beans.Payment;
import brivomex.beans.Product;
import brivomex.beans.SBDaoException;
import brivomex.beans.Stock;
import brivomex.beans.Tax;
import brivomex.entities.EstimateProductEntity;
import brivomex.entities.InvoiceEntity;
import brivomex.entities.InvoiceProductEntity;
import brivomex.entities.ProductEntity;
import brivomex.entities.TaxEntity;
import brivomex.frames.autosuggesterdata.SBACClients;
import brivomex.frames.autosuggesterdata.SBACProducts;
import brivomex.frames.autosuggesterdata.SBACTaxes;
import brivomex.frames.autosuggesterdata.actionlisteners.EditTaxActionListener;
import brivomex.frames.records.InvoiceProductRecord;
import brivomex.frames.records.Record;
import brivomex.jasper.ReportGenerator;
import brivomex.swingutils.CellLabel;
import brivomex.swingutils.EditDeleteButtonCell;
import brivomex.swingutils.JDialogQuestionMessageWithCheck;
import brivomex.swingutils.JPanelNoResults;
import brivomex.swingutils.LabelGlassPane;
import brivomex.swingutils.MultiLineCellEditor;
import brivomex.swingutils.MultiLineCellRenderer;
import brivomex.swingutils.SBArticoleTableModel;
import brivomex.swingutils.SBDatePicker;
import brivomex.swingutils.SBJTable;
import brivomex.swingutils.SBTableUtilities;
import brivomex.swingutils.autosuggesters.AddNewActionListener;
import brivomex.swingutils.autosuggesters.AutosuggesterItem;
import brivomex.swingutils.autosuggesters.DeleteActionListener;
import brivomex.swingutils.autosuggesters.SBACPanelTextField;
import brivomex.swingutils.autosuggesters.SBACTextField;
import brivomex.util.Placeholder;
import brivomex.util.SBSwingUtils;

public class JDialogIssueInvoice extends JDialog implements Observer {

    SBDatePicker issueDatePicker;
    SBDatePicker dueDatePicker;
    ArrayList<Record> records = new ArrayList<Record>();
    SBACClients clientSuggester = new SBACClients(" AND deleted = 'n' ");
    SBACProducts productSuggester = new SBACProducts(" AND deleted = 'n' ");
    SBACTaxes taxSuggester = new SBACTaxes();
    JDialogIssueInvoice ownerDialog;
    public Invoice invoice;
    int decimalPlaces = 2;
    int savedTooltipDelay = 0;
    CompanyDetails companyDetails = null;
    private BigDecimal subtotal;
    private BigDecimal totalTax;
    private BigDecimal discountAmount;
    Estimate sourceEstimate = null;
    private String currencySymbol;
    private LabelGlassPane glassPane;
    Invoice editedInvoice = null;
    Integer invoiceId = 0;
    String originalNumber = "invoice";
    boolean poNumberFirst = false;
    /*
    Payment count is used to determine whether a payment already exists
    0 means no payments. If we have a payment, the number will be 1 or bigger
     */
    Integer paymentCount = 0;
    /*
    Holds the invoice built by the last preview; reset to null when the window is closed
     */
    public Invoice resultInvoice = null;
    private String defaultNotes = Common.config.getFlag(Config.DEFAULT_INVOICE_NOTE);

    /**
     * Creates new form JDialogIssueInvoice
     */
    public JDialogIssueInvoice(java.awt.Frame parent, boolean modal) {
        super(parent, modal);
        this.glassPane = new LabelGlassPane();
        initComponents();
        initDialog(parent);
    }

    public JDialogIssueInvoice(java.awt.Dialog parent, boolean modal) {
        super(parent, modal);
        this.glassPane = new LabelGlassPane();
        initComponents();
        initDialog(parent);
    }

    public JDialogIssueInvoice(java.awt.Dialog parent, boolean modal, Estimate estimate) {
        super(parent, modal);
        this.glassPane = new LabelGlassPane();
        initComponents();
        initDialog(parent);
        sourceEstimate = estimate;
        Client client = new Client(estimate.getClient());
        clientField.selectItem(new AutosuggesterItem(client.getId(), client.getName(),
                client.getName(), client), client.getName());

        ForeignCollection<EstimateProductEntity> estimateProducts = estimate.getEstimateProducts();
        for (EstimateProductEntity item : estimateProducts) {
            BigDecimal quantity = item.getQuantity();
            BigDecimal price = item.getPrice();
            Tax tax = new Tax(item.getTax());

            BigDecimal value = quantity.multiply(price)
                    .setScale(decimalPlaces, RoundingMode.HALF_UP);
            BigDecimal taxValue = BigDecimal.ZERO;
            List<TaxEntity> combined = null;
            if (tax.getType().equals("normal")) {
                taxValue = value.multiply(tax.getTaxPercentage())
                        .divide(new BigDecimal("100"));
            } else {
                /*
                The tax is a combined tax. Need to get the component
                taxes to have full details
                 */
                try {
                    combined = Tax.findComponentTaxes(
                            Common.connection.getConnection(), tax.getId());
                    taxValue = value;
                    for (TaxEntity taxEntity : combined) {
                        /*
                        Calculate tax no tax
                         */
                        BigDecimal auxValue = taxValue.subtract(
                                taxValue.multiply(taxEntity.getTaxPercentage())
                                .divide(new BigDecimal("100")));

                        /*
                        Calculate tax value and store it
                         */
                        taxEntity.setTaxValue(taxValue.subtract(auxValue));

                        if (tax.isExplicitOrder()) {
                            taxValue = auxValue;
                        }
                    }
                    if (tax.isExplicitOrder()) {
                        taxValue = value.subtract(taxValue);
                    } else {
                        taxValue = value.multiply(tax.getTaxPercentage())
                                .divide(new BigDecimal("100"));
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
            taxValue = taxValue.setScale(decimalPlaces, RoundingMode.HALF_UP);
            quantity = quantity.setScale(decimalPlaces, RoundingMode.HALF_UP);
            price = price.setScale(decimalPlaces, RoundingMode.HALF_UP);
            value = value.setScale(decimalPlaces, RoundingMode.HALF_UP);
            Product product = new Product(item.getProduct());

            records.add(new InvoiceProductRecord(product.getId(), product,
                    item.getName(), item.getDescription(), quantity.toString(),
                    price, value, taxValue, tax, combined));

            ProductsTableModel ptm = (ProductsTableModel) productsTable.getModel();
            ptm.fireTableRowsInserted(ptm.getRowCount() - 1, ptm.getRowCount() - 1);
        }

        if (estimate.getDiscount() != null) {
            discountCheck.setSelected(true);
            discountField.setText(estimate.getDiscount().toString());
        }
        discountField.setVisible(discountCheck.isSelected());
        percentLabel.setVisible(discountCheck.isSelected());

        noteArea.setText(estimate.getEstimateNotes());
        privateNotesArea.setText(estimate.getInternalNotes());
        poNumberField.setText(estimate.getPoNumber());

        onClientFocusLost(null);
        recalculateTotals();
    }

    /**
     * @param copy - true for copy mode; false for edit mode
     */
    public JDialogIssueInvoice(java.awt.Dialog parent, boolean modal,
            Invoice invoice, boolean copy) {
        super(parent, modal);
        this.glassPane = new LabelGlassPane();
        initComponents();
        initDialog(parent);
        if (copy) {
            loadInvoiceForCopy(invoice);
        } else {
            loadInvoiceForEdit(invoice);
        }
        updatePaymentFields();
    }

    /**
     * @param copy - true for copy mode; false for edit mode
     */
    public JDialogIssueInvoice(java.awt.Frame parent, boolean modal,
            Invoice invoice, boolean copy) {
        super(parent, modal);
        this.glassPane = new LabelGlassPane();
        initComponents();
        initDialog(parent);
        if (copy) {
            loadInvoiceForCopy(invoice);
        } else {
            loadInvoiceForEdit(invoice);
        }
        updatePaymentFields();
    }

    /**
     * This method is called from within the constructor to initialize the form.
     */
    @SuppressWarnings("unchecked")
    private void initComponents() {

        rootPanel = new javax.swing.JPanel();
        notesPanel = new javax.swing.JPanel();
        clientNoteLabel = new javax.swing.JLabel();
        privateNotesLabel = new javax.swing.JLabel();
        previewButton = new javax.swing.JButton();
        noteScroll = new javax.swing.JScrollPane();
        noteArea = new javax.swing.JTextArea();
        noteArea.getDocument().addDocumentListener(new DocumentListener() {
            public void insertUpdate(DocumentEvent e) {
                updateNotesCheckbox();
            }
            public void removeUpdate(DocumentEvent e) {
                updateNotesCheckbox();
            }
            public void changedUpdate(DocumentEvent e) {
                updateNotesCheckbox();
            }
        });

        privateNotesScroll = new javax.swing.JScrollPane();
        privateNotesArea = new javax.swing.JTextArea();
        markDefaultCheck = new javax.swing.JCheckBox();
        notesSpacer = new javax.swing.Box.Filler(new java.awt.Dimension(0, 25), new java.awt.Dimension(0, 25), new java.awt.Dimension(0, 25));
        noResultsPanel = new JPanelNoResults();
        contentPanel = new javax.swing.JPanel();
        detailsPanel = new javax.swing.JPanel();
        headerPanel = new javax.swing.JPanel();
        clientPanel = new javax.swing.JPanel();
        clientLabel = new javax.swing.JLabel();
        clientField = new SBACPanelTextField(clientSuggester, true, true);
        clientAddressLabel = new javax.swing.JLabel();
        editClientLabel = new javax.swing.JLabel();
        clientSpacer = new javax.swing.Box.Filler(new java.awt.Dimension(0, 65), new java.awt.Dimension(0, 65), new java.awt.Dimension(0, 65));
        clientColumnSpacer = new javax.swing.Box.Filler(new java.awt.Dimension(25, 0), new java.awt.Dimension(25, 0), new java.awt.Dimension(25, 0));
        invoiceNumberPanel = new javax.swing.JPanel();
        invoiceNumberLabel = new javax.swing.JLabel();
        poNumberLabel = new javax.swing.JLabel();
        invoiceNumberField = new javax.swing.JTextField();
        poNumberField = new javax.swing.JTextField();
        invoiceNumberHelpLabel = new javax.swing.JLabel();
        poHelpLabel = new javax.swing.JLabel();
        datesPanel = new javax.swing.JPanel();
        issueDateLabel = new javax.swing.JLabel();
        issueDatePanel = new javax.swing.JPanel();
        paymentTermsLabel = new javax.swing.JLabel();
        paymentTermsCombo = new javax.swing.JComboBox();
        dueDateLabel = new javax.swing.JLabel();
        dueDatePanel = new javax.swing.JPanel();
        productEntryPanel = new javax.swing.JPanel();
        productLabel = new javax.swing.JLabel();
        productField = new SBACPanelTextField(productSuggester, true, true);
        quantityField = new javax.swing.JTextField();
        quantityLabel = new javax.swing.JLabel();
        unitPriceLabel = new javax.swing.JLabel();
        unitPriceField = new javax.swing.JTextField();
        taxLabel = new javax.swing.JLabel();
        taxField = new SBACPanelTextField(taxSuggester, true, true, true);
        addButton = new javax.swing.JButton();
        descriptionLabel = new javax.swing.JLabel();
        descriptionField = new javax.swing.JTextField();
        productHelpLabel = new javax.swing.JLabel();
        topSeparator = new javax.swing.JSeparator();
        totalsPanel = new javax.swing.JPanel();
        summaryPanel = new javax.swing.JPanel();
        totalsSeparator = new javax.swing.JSeparator();
        taxesLabel = new javax.swing.JLabel();
        taxValuesLabel = new javax.swing.JLabel();
        totalLabel = new javax.swing.JLabel();
        totalValueLabel = new javax.swing.JLabel();
        summarySpacer = new javax.swing.Box.Filler(new java.awt.Dimension(300, 0), new java.awt.Dimension(300, 0), new java.awt.Dimension(300, 0));
        paymentPanel = new javax.swing.JPanel();
        paymentTypeLabel = new javax.swing.JLabel();
        amountPaidLabel = new javax.swing.JLabel();
        paymentTypeCombo = new javax.swing.JComboBox();
        amountPaidField = new javax.swing.JTextField();
        paymentNotesLabel = new javax.swing.JLabel();
        paymentNotesScroll = new javax.swing.JScrollPane();
        paymentNotesArea = new javax.swing.JTextArea();
        paidCheck = new javax.swing.JCheckBox();
        paymentSpacer = new javax.swing.Box.Filler(new java.awt.Dimension(0, 70), new java.awt.Dimension(0, 70), new java.awt.Dimension(0, 70));
        payPalPanel = new javax.swing.JPanel();
        payPalEmailField = new javax.swing.JTextField();
        payOnlineCheck = new javax.swing.JCheckBox();
        payPalHelpLabel = new javax.swing.JLabel();
        paymentTypeSpacer = new javax.swing.Box.Filler(new java.awt.Dimension(0, 30), new java.awt.Dimension(0, 30), new java.awt.Dimension(0, 30));
        javax.swing.JPanel discountPanel = new javax.swing.JPanel();
        discountCheck = new javax.swing.JCheckBox();
        discountField = new javax.swing.JTextField();
        percentLabel = new javax.swing.JLabel();
        productsPanel = new javax.swing.JPanel();
        productsTable = new ProductsTable();
        productsTable.setModel(new ProductsTableModel());
        new EditDeleteButtonCell((SBJTable) productsTable, productsTable.getColumnCount()-1, 1, true);
        invoiceDataPanel = new javax.swing.JPanel();
        invoiceDataLabel = new javax.swing.JLabel();

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("New Invoice");
        addWindowListener(new java.awt.event.WindowAdapter() {
            public void windowClosing(java.awt.event.WindowEvent evt) {
                onWindowClosing(evt);
            }
        });
        getContentPane().setLayout(new java.awt.GridBagLayout());

        rootPanel.setBackground(new java.awt.Color(229, 235, 242));
        rootPanel.setLayout(new java.awt.GridBagLayout());

        notesPanel.setBackground(new java.awt.Color(229, 235, 242));
        notesPanel.setLayout(new java.awt.GridBagLayout());

        clientNoteLabel.setText("Note for Client");
        java.awt.GridBagConstraints gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        notesPanel.add(clientNoteLabel, gridBagConstraints);

        privateNotesLabel.setText("Private Notes (not shown to client)");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        notesPanel.add(privateNotesLabel, gridBagConstraints);

        previewButton.setFont(new java.awt.Font("Tahoma", java.awt.Font.BOLD, 11));
        previewButton.setForeground(new java.awt.Color(35, 130, 165));
        previewButton.setIcon(new javax.swing.ImageIcon("./images/buttons/ico_right.png"));
        previewButton.setText("Preview Invoice");
        previewButton.setName("bPreview");
        previewButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                previewInvoice(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.LAST_LINE_END;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        notesPanel.add(previewButton, gridBagConstraints);

        noteScroll.setBorder(null);
        noteScroll.setHorizontalScrollBarPolicy(javax.swing.ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);

        noteArea.setColumns(30);
        noteArea.setFont(new java.awt.Font("Tahoma", java.awt.Font.PLAIN, 11));
        noteArea.setLineWrap(true);
        noteArea.setRows(5);
        noteArea.setWrapStyleWord(true);
        noteArea.setName("taNotes1");
        noteScroll.setViewportView(noteArea);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        notesPanel.add(noteScroll, gridBagConstraints);

        privateNotesScroll.setBorder(null);
        privateNotesScroll.setHorizontalScrollBarPolicy(javax.swing.ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);

        privateNotesArea.setColumns(30);
        privateNotesArea.setFont(new java.awt.Font("Tahoma", java.awt.Font.PLAIN, 11));
        privateNotesArea.setLineWrap(true);
        privateNotesArea.setRows(5);
        privateNotesArea.setWrapStyleWord(true);
        privateNotesArea.setName("taNotes2");
        privateNotesScroll.setViewportView(privateNotesArea);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        notesPanel.add(privateNotesScroll, gridBagConstraints);

        markDefaultCheck.setText("Mark as default");
        markDefaultCheck.setOpaque(false);
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(0, 5, 0, 0);
        notesPanel.add(markDefaultCheck, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 2;
        notesPanel.add(notesSpacer, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTH;
        gridBagConstraints.weighty = 1.0;
        gridBagConstraints.insets = new java.awt.Insets(0, 16, 15, 16);
        rootPanel.add(notesPanel, gridBagConstraints);

        rootPanel.add(noResultsPanel, new java.awt.GridBagConstraints());

        contentPanel.setBorder(new javax.swing.border.LineBorder(new java.awt.Color(195, 210, 219), 1, true));
        contentPanel.setLayout(new java.awt.GridBagLayout());

        detailsPanel.setBorder(javax.swing.BorderFactory.createLineBorder(new java.awt.Color(195, 210, 219)));
        detailsPanel.setLayout(new java.awt.GridBagLayout());

        headerPanel.setLayout(new java.awt.GridBagLayout());

        clientPanel.setLayout(new java.awt.GridBagLayout());

        clientLabel.setText("Client");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.weighty = 0.1;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        clientPanel.add(clientLabel, gridBagConstraints);

        clientField.setName("tfClient");
        clientField.setPreferredSize(new java.awt.Dimension(200, 20));
        clientField.addFocusListener(new java.awt.event.FocusAdapter() {
            public void focusLost(java.awt.event.FocusEvent evt) {
                onClientFocusLost(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTH;
        gridBagConstraints.weighty = 0.1;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        clientPanel.add(clientField, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        clientPanel.add(clientAddressLabel, gridBagConstraints);

        editClientLabel.setIcon(new javax.swing.ImageIcon("./images/buttons/Pencil.png"));
        editClientLabel.setToolTipText("Edit client");
        editClientLabel.setCursor(new java.awt.Cursor(java.awt.Cursor.HAND_CURSOR));
        editClientLabel.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseClicked(java.awt.event.MouseEvent evt) {
                editClient(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.weighty = 0.1;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        clientPanel.add(editClientLabel, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        clientPanel.add(clientSpacer, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 1;
        clientPanel.add(clientColumnSpacer, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        headerPanel.add(clientPanel, gridBagConstraints);

        invoiceNumberPanel.setLayout(new java.awt.GridBagLayout());

        invoiceNumberLabel.setText("Invoice Number");
        invoiceNumberLabel.setPreferredSize(new java.awt.Dimension(90, 14));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 3;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.EAST;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        invoiceNumberPanel.add(invoiceNumberLabel, gridBagConstraints);

        poNumberLabel.setText("P.O. Number");
        poNumberLabel.setPreferredSize(new java.awt.Dimension(90, 14));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 3;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.EAST;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        invoiceNumberPanel.add(poNumberLabel, gridBagConstraints);

        invoiceNumberField.setName("tfNumber");
        invoiceNumberField.setPreferredSize(new java.awt.Dimension(200, 20));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 4;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        invoiceNumberPanel.add(invoiceNumberField, gridBagConstraints);

        poNumberField.setName("tfNumber");
        poNumberField.setPreferredSize(new java.awt.Dimension(200, 20));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 4;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        invoiceNumberPanel.add(poNumberField, gridBagConstraints);

        invoiceNumberHelpLabel.setIcon(new javax.swing.ImageIcon("./images/buttons/ico_help.png"));
        invoiceNumberHelpLabel.setToolTipText("You may change the suggested invoice number according to your preferences");
        invoiceNumberHelpLabel.setCursor(new java.awt.Cursor(java.awt.Cursor.HAND_CURSOR));
        invoiceNumberHelpLabel.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseEntered(java.awt.event.MouseEvent evt) {
                onInvoiceNumberHelpEnter(evt);
            }
            public void mouseExited(java.awt.event.MouseEvent evt) {
                onInvoiceNumberHelpExit(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 5;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        invoiceNumberPanel.add(invoiceNumberHelpLabel, gridBagConstraints);

        poHelpLabel.setIcon(new javax.swing.ImageIcon("./images/buttons/ico_help.png"));
        poHelpLabel.setToolTipText("The Purchase Order Number entered here will appear on your invoice");
        poHelpLabel.setCursor(new java.awt.Cursor(java.awt.Cursor.HAND_CURSOR));
        poHelpLabel.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseEntered(java.awt.event.MouseEvent evt) {
                onPoHelpEnter(evt);
            }
            public void mouseExited(java.awt.event.MouseEvent evt) {
                onPoHelpExit(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 5;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        invoiceNumberPanel.add(poHelpLabel, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTH;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.weighty = 0.1;
        headerPanel.add(invoiceNumberPanel, gridBagConstraints);

        datesPanel.setLayout(new java.awt.GridBagLayout());

        issueDateLabel.setText("Issue Date");
        issueDateLabel.setPreferredSize(new java.awt.Dimension(90, 14));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 6;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.EAST;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        datesPanel.add(issueDateLabel, gridBagConstraints);

        issueDatePanel.setMinimumSize(new java.awt.Dimension(80, 20));
        issueDatePanel.setName("tfData");
        issueDatePanel.setPreferredSize(new java.awt.Dimension(10, 20));
        issueDatePanel.setLayout(new javax.swing.BoxLayout(issueDatePanel, javax.swing.BoxLayout.LINE_AXIS));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 7;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.ipadx = 120;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        datesPanel.add(issueDatePanel, gridBagConstraints);

        paymentTermsLabel.setText("Payment Terms");
        paymentTermsLabel.setToolTipText("Selecting a Payment Term will recalculate the Due Date");
        paymentTermsLabel.setPreferredSize(new java.awt.Dimension(90, 14));
        paymentTermsLabel.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseEntered(java.awt.event.MouseEvent evt) {
                onPaymentTermsLabelEnter(evt);
            }
            public void mouseExited(java.awt.event.MouseEvent evt) {
                onPaymentTermsLabelExit(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 6;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.EAST;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        datesPanel.add(paymentTermsLabel, gridBagConstraints);

        paymentTermsCombo.setModel(new javax.swing.DefaultComboBoxModel(new String[] {"Net 10", "Net 15", "Net 30", "Net 45", "Net 60", "Net 90", "Due On Receipt", "Due On The Specified Date" }));
        paymentTermsCombo.setToolTipText("Selecting a Payment Term will recalculate the Due Date");
        paymentTermsCombo.setPreferredSize(new java.awt.Dimension(174, 20));
        paymentTermsCombo.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseExited(java.awt.event.MouseEvent evt) {
                onPaymentTermsComboExit(evt);
            }
            public void mouseEntered(java.awt.event.MouseEvent evt) {
                onPaymentTermsComboEnter(evt);
            }
        });
        paymentTermsCombo.addItemListener(new java.awt.event.ItemListener() {
            public void itemStateChanged(java.awt.event.ItemEvent evt) {
                onPaymentTermChanged(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 7;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        datesPanel.add(paymentTermsCombo, gridBagConstraints);

        dueDateLabel.setText("Due Date");
        dueDateLabel.setPreferredSize(new java.awt.Dimension(90, 14));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 6;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.EAST;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        datesPanel.add(dueDateLabel, gridBagConstraints);

        dueDatePanel.setMinimumSize(new java.awt.Dimension(80, 20));
        dueDatePanel.setName("tfData");
        dueDatePanel.setPreferredSize(new java.awt.Dimension(10, 20));
        dueDatePanel.setLayout(new javax.swing.BoxLayout(dueDatePanel, javax.swing.BoxLayout.LINE_AXIS));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 7;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.ipadx = 120;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        datesPanel.add(dueDatePanel, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHEAST;
        gridBagConstraints.weightx = 0.1;
        headerPanel.add(datesPanel, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.insets = new java.awt.Insets(0, 5, 0, 5);
        detailsPanel.add(headerPanel, gridBagConstraints);

        productEntryPanel.setLayout(new java.awt.GridBagLayout());

        productLabel.setText("Product/Service");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        productEntryPanel.add(productLabel, gridBagConstraints);

        productField.setName("tfProductService");
        productField.setPreferredSize(new java.awt.Dimension(250, 20));
        productField.addFocusListener(new java.awt.event.FocusAdapter() {
            public void focusLost(java.awt.event.FocusEvent evt) {
                onProductFocusLost(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        productEntryPanel.add(productField, gridBagConstraints);

        quantityField.setMinimumSize(new java.awt.Dimension(100, 20));
        quantityField.setName("tfQTY");
        quantityField.setPreferredSize(new java.awt.Dimension(100, 20));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 3;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        productEntryPanel.add(quantityField, gridBagConstraints);

        quantityLabel.setText("QTY");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 3;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        productEntryPanel.add(quantityLabel, gridBagConstraints);

        unitPriceLabel.setText("Unit Price");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 4;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        productEntryPanel.add(unitPriceLabel, gridBagConstraints);

        unitPriceField.setMinimumSize(new java.awt.Dimension(100, 20));
        unitPriceField.setName("tfPrice");
        unitPriceField.setPreferredSize(new java.awt.Dimension(100, 20));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 4;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        productEntryPanel.add(unitPriceField, gridBagConstraints);

        taxLabel.setText("Tax");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 5;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        productEntryPanel.add(taxLabel, gridBagConstraints);

        taxField.setMinimumSize(new java.awt.Dimension(100, 20));
        taxField.setName("tfTax");
        taxField.setPreferredSize(new java.awt.Dimension(100, 20));
        taxField.addFocusListener(new java.awt.event.FocusAdapter() {
            public void focusLost(java.awt.event.FocusEvent evt) {
                onTaxFocusLost(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 5;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        productEntryPanel.add(taxField, gridBagConstraints);

        addButton.setIcon(new javax.swing.ImageIcon("./images/buttons/nav_ico_new.png"));
        addButton.setText("ADD");
        addButton.setName("bAdd");
        addButton.setNextFocusableComponent(discountCheck);
        addButton.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mousePressed(java.awt.event.MouseEvent evt) {
                onAddButtonPressed(evt);
            }
        });
        addButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                addProductLine(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 6;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        productEntryPanel.add(addButton, gridBagConstraints);

        descriptionLabel.setText("Description");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        productEntryPanel.add(descriptionLabel, gridBagConstraints);

        descriptionField.setMinimumSize(new java.awt.Dimension(200, 20));
        descriptionField.setPreferredSize(new java.awt.Dimension(200, 20));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        productEntryPanel.add(descriptionField, gridBagConstraints);

        productHelpLabel.setIcon(new javax.swing.ImageIcon("./images/buttons/ico_help.png"));
        productHelpLabel.setToolTipText("<html>\nYou can customize the labels to appear on the printed documents in <b>Settings > Document Preferences</b>.<br>e.g. if you use <b>Services</b> rather than <b>Products</b>, etc\n</html>");
        productHelpLabel.setCursor(new java.awt.Cursor(java.awt.Cursor.HAND_CURSOR));
        productHelpLabel.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseExited(java.awt.event.MouseEvent evt) {
                onProductHelpExit(evt);
            }
            public void mouseEntered(java.awt.event.MouseEvent evt) {
                onProductHelpEnter(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        productEntryPanel.add(productHelpLabel, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.ipadx = 1;
        gridBagConstraints.insets = new java.awt.Insets(0, 5, 0, 5);
        detailsPanel.add(productEntryPanel, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new java.awt.Insets(10, 10, 10, 10);
        detailsPanel.add(topSeparator, gridBagConstraints);

        totalsPanel.setLayout(new java.awt.GridBagLayout());

        summaryPanel.setLayout(new java.awt.GridBagLayout());

        totalsSeparator.setPreferredSize(new java.awt.Dimension(300, 5));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        summaryPanel.add(totalsSeparator, gridBagConstraints);

        taxesLabel.setFont(new java.awt.Font("Tahoma", java.awt.Font.PLAIN, 12));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.LINE_START;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        summaryPanel.add(taxesLabel, gridBagConstraints);

        taxValuesLabel.setFont(new java.awt.Font("Tahoma", java.awt.Font.PLAIN, 12));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.LINE_END;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 10);
        summaryPanel.add(taxValuesLabel, gridBagConstraints);

        totalLabel.setFont(new java.awt.Font("Tahoma", java.awt.Font.BOLD, 12));
        totalLabel.setForeground(new java.awt.Color(35, 130, 165));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.LINE_START;
        gridBagConstraints.insets = new java.awt.Insets(-5, 5, 5, 5);
        summaryPanel.add(totalLabel, gridBagConstraints);

        totalValueLabel.setFont(new java.awt.Font("Tahoma", java.awt.Font.BOLD, 12));
        totalValueLabel.setForeground(new java.awt.Color(35, 130, 165));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.LINE_END;
        gridBagConstraints.insets = new java.awt.Insets(-5, 5, 5, 10);
        summaryPanel.add(totalValueLabel, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.gridwidth = 2;
        summaryPanel.add(summarySpacer, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.SOUTHEAST;
        gridBagConstraints.insets = new java.awt.Insets(0, 0, 0, 10);
        totalsPanel.add(summaryPanel, gridBagConstraints);

        paymentPanel.setLayout(new java.awt.GridBagLayout());

        paymentTypeLabel.setText("Payment Type");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        paymentPanel.add(paymentTypeLabel, gridBagConstraints);

        amountPaidLabel.setText("Amount Paid");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        paymentPanel.add(amountPaidLabel, gridBagConstraints);

        paymentTypeCombo.setModel(new javax.swing.DefaultComboBoxModel(new String[]{"Cash", "Credit Card", "Check", "Bank Transfer", "Other"}));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        paymentPanel.add(paymentTypeCombo, gridBagConstraints);

        amountPaidField.setMinimumSize(new java.awt.Dimension(50, 20));
        amountPaidField.setPreferredSize(new java.awt.Dimension(75, 20));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        paymentPanel.add(amountPaidField, gridBagConstraints);

        paymentNotesLabel.setText("Notes");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 3;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        paymentPanel.add(paymentNotesLabel, gridBagConstraints);

        paymentNotesScroll.setBorder(null);
        paymentNotesScroll.setHorizontalScrollBarPolicy(javax.swing.ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
        paymentNotesScroll.setPreferredSize(new java.awt.Dimension(150, 50));
        paymentNotesArea.setColumns(30);
        paymentNotesArea.setFont(new java.awt.Font("Tahoma", java.awt.Font.PLAIN, 11));
        paymentNotesArea.setLineWrap(true);
        paymentNotesArea.setRows(3);
        paymentNotesArea.setWrapStyleWord(true);
        paymentNotesArea.setName("taNotes1");
        paymentNotesScroll.setViewportView(paymentNotesArea);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 4;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.gridheight = 2;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        paymentPanel.add(paymentNotesScroll, gridBagConstraints);

        paidCheck.setText("Mark Invoice Paid");
        paidCheck.setMaximumSize(new java.awt.Dimension(170, 23));
        paidCheck.setMinimumSize(new java.awt.Dimension(170, 23));
        paidCheck.setName("cbIsPaid");
        paidCheck.setPreferredSize(new java.awt.Dimension(170, 23));
        paidCheck.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                onPaidToggled(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        paymentPanel.add(paidCheck, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.gridheight = 2;
        paymentPanel.add(paymentSpacer, gridBagConstraints);

        payPalPanel.setLayout(new java.awt.GridBagLayout());

        payPalEmailField.setMinimumSize(new java.awt.Dimension(215, 20));
        payPalEmailField.setPreferredSize(new java.awt.Dimension(215, 20));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        payPalPanel.add(payPalEmailField, gridBagConstraints);

        payOnlineCheck.setText("Get Paid Online (PayPal)");
        payOnlineCheck.setMaximumSize(new java.awt.Dimension(170, 23));
        payOnlineCheck.setMinimumSize(new java.awt.Dimension(170, 23));
        payOnlineCheck.setName("cbIsPaid");
        payOnlineCheck.setPreferredSize(new java.awt.Dimension(170, 23));
        payOnlineCheck.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                onPayOnlineToggled(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        payPalPanel.add(payOnlineCheck, gridBagConstraints);

        payPalHelpLabel.setIcon(new javax.swing.ImageIcon("./images/buttons/ico_help.png"));
        payPalHelpLabel.setToolTipText("<html> In order to receive faster payment via PayPal, insert your PayPal account email address here.  <br>A direct link to this secure online payment system will be available on your invoice. </html>");
        payPalHelpLabel.setCursor(new java.awt.Cursor(java.awt.Cursor.HAND_CURSOR));
        payPalHelpLabel.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseExited(java.awt.event.MouseEvent evt) {
                onPayPalHelpExit(evt);
            }
            public void mouseEntered(java.awt.event.MouseEvent evt) {
                onPayPalHelpEnter(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        payPalPanel.add(payPalHelpLabel, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        paymentPanel.add(payPalPanel, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        paymentPanel.add(paymentTypeSpacer, gridBagConstraints);

        discountPanel.setLayout(new java.awt.GridBagLayout());

        discountCheck.setText("Discount");
        discountCheck.setMaximumSize(new java.awt.Dimension(170, 23));
        discountCheck.setMinimumSize(new java.awt.Dimension(170, 23));
        discountCheck.setPreferredSize(new java.awt.Dimension(170, 23));
        discountCheck.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                onDiscountToggled(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        discountPanel.add(discountCheck, gridBagConstraints);

        discountField.setMinimumSize(new java.awt.Dimension(50, 20));
        discountField.setPreferredSize(new java.awt.Dimension(50, 20));
        discountField.getDocument().addDocumentListener(new javax.swing.event.DocumentListener() {
            public void insertUpdate(javax.swing.event.DocumentEvent evt) {
                recalculateTotals();
                try {
                    final BigDecimal percentage = new BigDecimal(discountField.getText());
                    if (percentage.compareTo(BigDecimal.ZERO) < 0 || percentage.compareTo(new BigDecimal(100)) > 0) {
                        Messages.showWarning(ownerDialog,
                                "The discount percentage should be greater than 0 and smaller than or equal to 100",
                                "Warning");
                        SwingUtilities.invokeLater(new Runnable() {
                            public void run() {
                                if (percentage.compareTo(BigDecimal.ZERO) < 0) {
                                    discountField.setText("0.00");
                                    discountField.selectAll();
                                }
                                if (percentage.compareTo(new BigDecimal(100)) > 0) {
                                    discountField.setText("100.00");
                                    discountField.selectAll();
                                }
                            }
                        });
                    }
                } catch (Exception ex) {
                }
            }
            public void removeUpdate(javax.swing.event.DocumentEvent evt) {
                recalculateTotals();
                try {
                    final BigDecimal percentage = new BigDecimal(discountField.getText());
                    if (percentage.compareTo(BigDecimal.ZERO) < 0 || percentage.compareTo(new BigDecimal(100)) > 0) {
                        Messages.showWarning(ownerDialog,
                                "The discount percentage should be greater than 0 and smaller than or equal to 100",
                                "Warning");
                        SwingUtilities.invokeLater(new Runnable() {
                            public void run() {
                                if (percentage.compareTo(BigDecimal.ZERO) < 0) {
                                    discountField.setText("0.00");
                                    discountField.selectAll();
                                }
                                if (percentage.compareTo(new BigDecimal(100)) > 0) {
                                    discountField.setText("100.00");
                                    discountField.selectAll();
                                }
                            }
                        });
                    }
                } catch (Exception ex) {
                }
            }
            public void changedUpdate(javax.swing.event.DocumentEvent evt) {
                recalculateTotals();
                try {
                    final BigDecimal percentage = new BigDecimal(discountField.getText());
                    if (percentage.compareTo(BigDecimal.ZERO) < 0 || percentage.compareTo(new BigDecimal(100)) > 0) {
                        Messages.showWarning(ownerDialog,
                                "The discount percentage should be greater than 0 and smaller than or equal to 100",
                                "Warning");
                        SwingUtilities.invokeLater(new Runnable() {
                            public void run() {
                                if (percentage.compareTo(BigDecimal.ZERO) < 0) {
                                    discountField.setText("0.00");
                                    discountField.selectAll();
                                }
                                if (percentage.compareTo(new BigDecimal(100)) > 0) {
                                    discountField.setText("100.00");
                                    discountField.selectAll();
                                }
                            }
                        });
                    }
                } catch (Exception ex) {
                }
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 1);
        discountPanel.add(discountField, gridBagConstraints);

        percentLabel.setText("%");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 0;
        discountPanel.add(percentLabel, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        paymentPanel.add(discountPanel, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.weightx = 0.1;
        totalsPanel.add(paymentPanel, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.SOUTH;
        gridBagConstraints.insets = new java.awt.Insets(0, 5, 0, 5);
        detailsPanel.add(totalsPanel, gridBagConstraints);

        productsPanel.setMaximumSize(new java.awt.Dimension(0, 500));
        productsPanel.setLayout(new javax.swing.BoxLayout(productsPanel, javax.swing.BoxLayout.Y_AXIS));

        productsTable.setName("tTableProducts");
        productsPanel.add(productsTable);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.SOUTH;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        detailsPanel.add(productsPanel, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTH;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.weighty = 0.1;
        contentPanel.add(detailsPanel, gridBagConstraints);

        invoiceDataPanel.setBorder(javax.swing.BorderFactory.createMatteBorder(1, 1, 0, 1, new java.awt.Color(203, 209, 213)));
        invoiceDataPanel.setLayout(new java.awt.GridBagLayout());

        invoiceDataLabel.setFont(new java.awt.Font("Tahoma", java.awt.Font.PLAIN, 12));
        invoiceDataLabel.setText("Invoice Data");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        invoiceDataPanel.add(invoiceDataLabel, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTH;
        contentPanel.add(invoiceDataPanel, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTH;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.weighty = 0.1;
        gridBagConstraints.insets = new java.awt.Insets(15, 15, 0, 15);
        rootPanel.add(contentPanel, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        getContentPane().add(rootPanel, gridBagConstraints);

        pack();
    }

    private void initDialog(Component parent) {
        JRootPane pane = SwingUtilities.getRootPane(this);
        pane.setGlassPane(glassPane);

        markDefaultCheck.setVisible(!defaultNotes.isEmpty());
        noteArea.setText(defaultNotes);

        taxesLabel.setFont(new java.awt.Font("FreeSerif", Font.PLAIN, 0));
        taxValuesLabel.setFont(new java.awt.Font("FreeSerif", Font.PLAIN, 0));
        totalLabel.setFont(new java.awt.Font("FreeSerif", Font.BOLD, 0));
        totalValueLabel.setFont(new java.awt.Font("FreeSerif", Font.BOLD, 0));

        ownerDialog = this;

        productsTable.getModel().addTableModelListener(new TableModelListener() {
            public void tableChanged(TableModelEvent e) {
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        SBTableUtilities.adjustRowHeights(productsTable, SBJTable.DEFAULT_ROW_HEIGHT);
                    }
                });
            }
        });


        /*
        In order to have a horizontal scroll bar in case the window gets small
         */
        JPanel pmain = (JPanel) this.getContentPane();
        JScrollPane mainJsp = new JScrollPane(pmain);
        mainJsp.getVerticalScrollBar().setUnitIncrement(30);
        mainJsp.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        this.setContentPane(mainJsp);

        /*
        Initially hide the edit icon for client
         */
        editClientLabel.setVisible(false);
        clientField.getSbTextField().addSelectionObserver(this);

        Calendar calendar = Calendar.getInstance();
        issueDatePicker = new SBDatePicker(calendar.getTime());
        calendar.add(Calendar.DATE, 14);
        dueDatePicker = new SBDatePicker(calendar.getTime());

        issueDatePanel.add(issueDatePicker);
        dueDatePanel.add(dueDatePicker);

        SBSwingUtils.enableTabTraversal(noteArea);
        SBSwingUtils.enableTabTraversal(privateNotesArea);
        SBSwingUtils.enableTabTraversal(paymentNotesArea);

        noResultsPanel.setLabel("You haven't added any product/service to this invoice yet.");
        noResultsPanel.setIcon(null);
        productsPanel.add(productsTable.getTableHeader());
        productsPanel.add(noResultsPanel);
        productsPanel.add(productsTable);
        clientField.setAddNewActionListener(new AddNewClientListener());
        clientField.setDeleteActionListener(new DeleteClientListener());
        productField.setAddNewActionListener(new AddNewProductListener());
        productField.setDeleteActionListener(new DeleteProductListener());
        taxField.setAddNewActionListener(new AddNewTaxListener());
        taxField.setEditActionListener(new EditTaxActionListener(taxField, ownerDialog));

        Dimension dim = Toolkit.getDefaultToolkit().getScreenSize();
        if (dim.height == 768) {
            clientField.setMaximumPopupSize(new Dimension(600, 350));
            productField.setMaximumPopupSize(new Dimension(600, 350));
            taxField.setMaximumPopupSize(new Dimension(600, 350));
        } else if (dim.height < 1024) {
            clientField.setMaximumPopupSize(new Dimension(600, dim.height / 2));
            productField.setMaximumPopupSize(new Dimension(600, dim.height / 2));
            taxField.setMaximumPopupSize(new Dimension(600, dim.height / 2));
        }
        dim = Toolkit.getDefaultToolkit().getScreenSize();
        if (dim.width == 1024) {
            this.setPreferredSize(new Dimension(1000, dim.height * 95 / 100));
        } else if (dim.width > 1280) {
            this.setPreferredSize(new Dimension(1088, dim.height * 95 / 100));
        } else {
            this.setPreferredSize(new Dimension((dim.width * 80 / 100), dim.height * 95 / 100));
        }

        pack();

        SBSwingUtils.setupWindow(this);
        SBSwingUtils.registerWindowKeys(this);
        updateNoResults(false);
        this.setLocationRelativeTo(parent);

        suggestInvoiceNumber();


        noteScroll.getVerticalScrollBar().setUnitIncrement(30);

        noteScroll.getVerticalScrollBar().setUnitIncrement(30);


        try {
            TaxEntity tax = Tax.findDefaultTax(Common.connection.getConnection());
            if (tax != null) {
                taxField.selectItem(new AutosuggesterItem(
                        tax.getId(), tax.getTaxName() + " %", tax.getTaxPercentage() + "", tax), tax.getTaxPercentage() + "");
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        loadCompanyDetails();

        discountField.setVisible(discountCheck.isSelected());
        percentLabel.setVisible(discountCheck.isSelected());

        SBSwingUtils.setDecimalFilter(unitPriceField, decimalPlaces);
        SBSwingUtils.setDecimalFilter(quantityField, decimalPlaces);
        SBSwingUtils.setDecimalFilter(amountPaidField, decimalPlaces);
        SBSwingUtils.setDecimalFilter(discountField, decimalPlaces);

        recalculateTotals();

        paymentTermsCombo.setSelectedItem(Invoice.getDefaultDueTerms(Common.connection));
        updateDueDate();

        updatePaymentFields();

        new Placeholder("Please add here your PayPal email", payPalEmailField);

        updatePayPalFields();

        poNumberFirst = Invoice.usesPoNumbers(Common.connection);

        addDateListeners();

        addInputListeners();
        updateAddButton();
        clientField.getSbTextField().requestFocus();
    }

    private void addDateListeners() {
        issueDatePicker.addPropertyChangeListener("date", new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent evt) {
                updateDueDate();
                Date due = dueDatePicker.getDate();
                Date issue = issueDatePicker.getDate();
                if (due != null && issue != null) {
                    if (due.compareTo(issue) < 0) {
                        glassPane
                                .showMessage("Warning! The <b>Due Date</b> is set before the <b>Issue Date</b>");
                    }
                }
            }
        });

        dueDatePicker.addPropertyChangeListener("date", new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent evt) {
                Date due = dueDatePicker.getDate();
                Date issue = issueDatePicker.getDate();
                if (due != null && issue != null) {
                    if (due.compareTo(issue) < 0) {
                        glassPane
                                .showMessage("Warning! The <b>Due Date</b> is set before the <b>Issue Date</b>");
                    }
                }
            }
        });
    }

    private void loadCompanyDetails() {
        try {
            companyDetails = CompanyDetails.load(Common.connection.getConnection());
        } catch (SBDaoException ex) {
            ex.printStackTrace();
        } catch (SQLException ex) {
            ex.printStackTrace();
        }
        if (companyDetails != null) {
            currencySymbol = companyDetails.getCurrency().getSymbol();
        } else {
            currencySymbol = "";
        }
    }

    private void suggestInvoiceNumber() {
        try {
            Dao<InvoiceEntity, Integer> invoiceDao
                    = DaoManager.createDao(Common.connection.getConnection(),
                    InvoiceEntity.class);
            // Highest numeric part of the invoice numbers and the letters used with it
            GenericRawResults<String[]> qr = invoiceDao.queryRaw("SELECT ifnull(max(CAST(replace(replace(replace(replace(replace(replace(replace(replace(replace(replace(replace(replace(replace(replace(replace(replace(replace(replace(replace(replace(replace(replace(replace(replace(replace(replace(replace(lower(number), '-', ''), 'q', ''), 'w', ''), 'e', ''), 'r', ''), 't', ''), 'y', ''), 'u', ''), 'i', ''), 'o', ''), 'p', ''), 'a', ''), 's', ''), 'd', ''), 'f', ''), 'g', ''), 'h', ''), 'j', ''), 'k', ''), 'l', ''), 'm', ''), 'n', ''), 'b', ''), 'v', ''), 'c', ''), 'x', ''), 'z', '') AS integer)), 0) AS number, ifnull(replace(replace(replace(replace(replace(replace(replace(replace(replace(replace(number, '0', ''), '1', ''), '2', ''), '3', ''), '4', ''), '5', ''), '6', ''), '7', ''), '8', ''), '9', ''), '') as letter FROM invoices WHERE deleted='n'");
            int max = 0;
            String letters = "";
            for (String[] rowData : qr) {
                // rowData will be populated with the result columns
                try {
                    max = Integer.parseInt(rowData[0]);
                    letters = rowData[1];
                } catch (Exception ex2) {
                }
            }

            Integer suggestedNumber = max + 1;
            invoiceNumberField.setText(letters + suggestedNumber.toString());
            if (suggestedNumber == 1) {
                invoiceNumberHelpLabel
                        .setToolTipText("You may change the suggested invoice number according to your preferences");
            } else {
                invoiceNumberHelpLabel
                        .setToolTipText("Your last invoice number is " + letters + max);
            }
        } catch (SQLException ex) {
            ex.printStackTrace();
        }

        String mail = Common.config.getFlag("last_mail");
        if (!mail.isEmpty()) {
            payPalEmailField.setText(mail);
        }
    }

    private void addProductLine(ActionEvent evt) {
        try {
            if (productField.getText().trim().isEmpty()) {
                Messages.showWarning(this, "Please supply a product/service to add to your invoice", "Warning");
                return;
            }

            BigDecimal quantity = BigDecimal.ZERO;
            try {
                quantity = new BigDecimal(quantityField.getText());
                if (quantity.compareTo(BigDecimal.ZERO) == 0) {
                    throw new NumberFormatException("zero");
                }
            } catch (NumberFormatException nfe) {
                Messages.showError(this, "Please supply a valid Quantity", "Error");
                return;
            }

            BigDecimal price = BigDecimal.ZERO;
            try {
                price = new BigDecimal(unitPriceField.getText());
            } catch (NumberFormatException nfe) {
                Messages.showError(this, "Please supply a valid Unit Price", "Error");
                return;
            }
            ProductEntity pe = Product.findByName(
                    Common.connection.getConnection(), productField.getText());
            Product product = (pe == null) ? null : new Product(pe);
            AutosuggesterItem selectedItem = taxField.getSbTextField().getSelectedItem();
            if (selectedItem == null) {
                Messages.showWarning(this, "Please select a tax!", "Warning");
                return;
            }
            Tax tax = new Tax((TaxEntity) selectedItem.getObj());

            if (product == null) {
                product = new Product();
                product.setName(productField.getText());
                product.setPrice(price);
                product.setTax(tax);
                if (Common.config.getFlag("ask_products").equals("true")) {
                    JDialogQuestionMessageWithCheck askDialog = new JDialogQuestionMessageWithCheck(ownerDialog,
                            "Would you like to save this product/service to the database?",
                            "ask_products");
                    askDialog.setVisible(true);
                    Common.config.setFlag("save_products",
                            (askDialog.isYes()) ? "true" : "false");
                }
                product.setDeleted((Common.config.getFlag("save_products").equals("true")) ? "n" : "y");
            }
            String nul = Character.toString('\u0000');
            product.setDescription(descriptionField.getText().replace(nul, "\r\n"));

            BigDecimal value = quantity.multiply(price)
                    .setScale(decimalPlaces, RoundingMode.HALF_UP);

            BigDecimal taxValue = BigDecimal.ZERO;
            List<TaxEntity> combined = null;
            if (tax.getType().equals("normal")) {
                taxValue = value.multiply(tax.getTaxPercentage())
                        .divide(new BigDecimal("100"));
            } else {
                /*
                The tax is a combined tax. Need to get the component
                taxes to have full details
                 */

                combined = Tax.findComponentTaxes(
                        Common.connection.getConnection(), tax.getId());

                taxValue = value;
                for (TaxEntity taxEntity : combined) {
                    /*
                    Calculate tax no tax
                     */
                    BigDecimal auxValue = taxValue.subtract(
                            taxValue.multiply(taxEntity.getTaxPercentage())
                            .divide(new BigDecimal("100")));

                    /*
                    Calculate tax value and store it
                     */
                    taxEntity.setTaxValue(taxValue.subtract(auxValue));

                    if (tax.isExplicitOrder()) {
                        taxValue = auxValue;
                    }
                }
                if (tax.isExplicitOrder()) {
                    taxValue = value.subtract(taxValue);
                } else {
                    taxValue = value.multiply(tax.getTaxPercentage())
                            .divide(new BigDecimal("100"));
                }
            }
            taxValue = taxValue.setScale(decimalPlaces, RoundingMode.HALF_UP);
            quantity = quantity.setScale(decimalPlaces, RoundingMode.HALF_UP);
            price = price.setScale(decimalPlaces, RoundingMode.HALF_UP);
            value = value.setScale(decimalPlaces, RoundingMode.HALF_UP);


            Stock stock = Stock.findByProductId(Common.connection
                    .getConnection(), product.getId());

            if (stock != null && stock.getQuantity() != null) {
                if (quantity.compareTo(stock.getQuantity()) > 0) {
                    if (Messages.showConfirmation(ownerDialog,
                            "<html>The stock is exceeded for this product.<br>Would you like to continue?</html>",
                            "Confirmation") != JOptionPane.YES_OPTION) {
                        return;
                    }
                }
            }

            records.add(new InvoiceProductRecord(product.getId(), product, product.getName(),
                    product.getDescription(), quantity.toString(), price, value, taxValue, tax, combined));

            ProductsTableModel ptm = (ProductsTableModel) productsTable.getModel();
            ptm.fireTableRowsInserted(ptm.getRowCount() - 1, ptm.getRowCount() - 1);

            recalculateTotals();

            /*
            clear the fields
             */
            productField.setText("");
            quantityField.setText("");
            unitPriceField.setText("");
            taxField.setText("");
            descriptionField.setText("");

            /*
            load default tax
             */
            try {
                TaxEntity taxDefault = Tax.findDefaultTax(Common.connection.getConnection());
                if (taxDefault != null) {
                    taxField.selectItem(new AutosuggesterItem(
                            taxDefault.getId(), taxDefault.getTaxName() + " %", taxDefault.getTaxPercentage() + "", taxDefault), taxDefault.getTaxPercentage() + "");
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            productField.getSbTextField().requestFocus();
        } catch (SBDaoException ex) {
            ex.printStackTrace();
        } catch (SQLException ex) {
            ex.printStackTrace();
        }
    }

    private void previewInvoice(ActionEvent evt) {
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        Common.config.setFlag("last_mail", payPalEmailField.getText().replaceAll(" ", ""));

        try {
            companyDetails = CompanyDetails.load(Common.connection.getConnection());
        } catch (Exception ex) {
        }
        try {
            if (companyDetails == null) {
                Messages.showError(this, "Company details error!", "Error");
                setCursor(null);
                return;
            }

            AutosuggesterItem selectedClient = clientField.getSbTextField().getSelectedItem();
            if (selectedClient == null) {
                Messages.showError(this, "Please select a Client for your invoice!", "Error");
                setCursor(null);
                return;
            }
            Client client = new Client(((Client) selectedClient.getObj()).getId());
            if (issueDatePicker.getDate() == null) {
                Messages.showError(this, "Please select an Issue Date for your invoice!", "Error");
                setCursor(null);
                return;
            }

            if (records.size() <= 0) {
                Messages.showError(this, "Please add at least one product/service to your invoice before proceeding!", "Error");
                setCursor(null);
                return;
            }

            if (Invoice.findByNumber(Common.connection.getConnection(), invoiceNumberField.getText()) != null
                    && !originalNumber.equals(invoiceNumberField.getText())) {
                if (Messages.showConfirmation(this,
                        "You have already created an invoice with the same number. Would you like to continue?",
                        "Confirmation") != JOptionPane.YES_OPTION) {
                    setCursor(null);
                    return;
                }
            }

            boolean showSecond = true;
            if (Invoice.existsHigherNumberBefore(Common.connection.getConnection(),
                    invoiceNumberField.getText(), issueDatePicker.getDate())) {
                showSecond = false;
                if (Messages.showConfirmation(this,
                        "<html>You have invoices with greater invoice number issued on a prior date.<br>Would you like to continue?</html>",
                        "Confirmation") != JOptionPane.YES_OPTION) {
                    setCursor(null);
                    return;
                }
            }

            /*
            Using the previous result to avoid asking for the same thing again
            If the previous one had Yes, then no sense to ask for the following
            If the previous one had No, then we're returning, so no more
             */
            if (showSecond) {
                if (Invoice.existsLowerNumberAfter(Common.connection.getConnection(),
                        invoiceNumberField.getText(), issueDatePicker.getDate())) {
                    if (Messages.showConfirmation(this,
                            "<html>You have invoices with smaller invoice number issued on a later date.<br>Would you like to continue?</html>",
                            "Confirmation") != JOptionPane.YES_OPTION) {
                        setCursor(null);
                        return;
                    }
                }
            }

            /*
            Start ok. Create an invoice
             */
            /*
            color and page size are not defined on the form, so pick them from config
             */
            String color = Common.config.getFlag("last_color");
            Integer page = Integer
                    .parseInt(Common.config.getFlag("last_page_size"));

            Invoice newInvoice = new Invoice();
            newInvoice.setFormerId(invoiceId);
            newInvoice.setEstimate(sourceEstimate);
            newInvoice.setColor(color);
            newInvoice.setPoNumber(poNumberField.getText());
            newInvoice.setPageSize(new PageSize(page));
            newInvoice.setNumber(invoiceNumberField.getText());
            newInvoice.setIssueDate(issueDatePicker.getDate());
            newInvoice.setDueDate(dueDatePicker.getDate());
            newInvoice.setCompanyDetails(companyDetails);

            newInvoice.setFlag(Flag.findLast(Common.connection.getConnection()));

            int lastLayout = Invoice.findLastLayout(Common.connection.getConnection());

            newInvoice.setLayout(lastLayout);


            if (sourceEstimate != null) {
                String logo = sourceEstimate.getDocumentLogo();
                newInvoice.setDocumentLogo((logo == null || logo.isEmpty())
                        ? "smart_edit_mode" : logo);
                newInvoice.setLayout(sourceEstimate.getLayout());
            } else if (editedInvoice != null) {
                String logo = editedInvoice.getDocumentLogo();
                newInvoice.setDocumentLogo((logo == null || logo.isEmpty())
                        ? "smart_edit_mode" : logo);
                newInvoice.setLayout(editedInvoice.getLayout());
                newInvoice.setFlag(editedInvoice.getFlag());
            }

            if (editedInvoice != null) {
                if (invoiceId != 0) {
                    newInvoice.setSent(editedInvoice.isSent());
                }
            }

            if (paidCheck.isSelected() || !payOnlineCheck.isSelected()) {
                newInvoice.setPayOnline(false);
            } else {
                newInvoice.setPayOnline(payOnlineCheck.isSelected());
                newInvoice.setPayEmail(payPalEmailField.getText().replace(" ", ""));
            }

            newInvoice.setClient(client);

            newInvoice.setClientName(client.getName());
            newInvoice.setClientCode(client.getCode());
            newInvoice.setClientBillingAddress(client.getBillingAddress());
            newInvoice.setClientBillingCity(client.getBillingCity());
            newInvoice.setClientBillingZip(client.getBillingZip());

            newInvoice.setClientShippingAddress(client.getShippingAddress());
            newInvoice.setClientShippingCity(client.getShippingCity());
            newInvoice.setClientShippingZip(client.getShippingZip());
            if (newInvoice.getClientShippingAddress().isEmpty()
                    && newInvoice.getClientShippingCity().isEmpty()
                    && newInvoice.getClientShippingZip().isEmpty()) {
                newInvoice.setClientShippingAddress(client.getBillingAddress());
                newInvoice.setClientShippingCity(client.getBillingCity());
                newInvoice.setClientShippingZip(client.getBillingZip());
            }

            newInvoice.setClientEmail(client.getEmail());
            newInvoice.setClientTelephone(client.getTelephone());
            newInvoice.setClientContact(client.getContact());

            newInvoice.setIsPaid(paidCheck.isSelected());
            newInvoice.setIsDraft(false);

            BigDecimal totalNoTax = subtotal;
            BigDecimal totalTaxValue = totalTax;
            BigDecimal totalAll = totalTax.add(subtotal).add(discountAmount).setScale(decimalPlaces, BigDecimal.ROUND_HALF_UP);

            if (discountCheck.isSelected()) {
                try {
                    BigDecimal discount = new BigDecimal(discountField.getText());
                    newInvoice.setDiscount(discount);
                } catch (Exception ex) {
                    newInvoice.setDiscount(null);
                }
            } else {
                newInvoice.setDiscount(null);
            }
            newInvoice.setTotalNoTax(totalNoTax);
            newInvoice.setTotalTax(totalTaxValue);
            newInvoice.setTotalAll(totalAll);
            newInvoice.setInvoiceNotes(noteArea.getText());
            newInvoice.setInternalNotes(privateNotesArea.getText());
            newInvoice.setClientBillingState(client.getBillingState());
            newInvoice.setClientShippingState((client.getShippingState() == null)
                    ? client.getBillingState() : client.getShippingState());

            BigDecimal discount = BigDecimal.ZERO;
            try {
                discount = new BigDecimal(discountCheck.isSelected() ? discountField.getText() : "0");
            } catch (Exception ex) {
            }
            /*
            Create InvoiceProduct records
             */
            for (Record record : records) {
                InvoiceProductRecord invoiceRecord
                        = (InvoiceProductRecord) record;
                Product product = invoiceRecord.getProduct();
                InvoiceProduct invoiceProduct = new InvoiceProduct();
                invoiceProduct.setProduct(product);
                invoiceProduct.setName(invoiceRecord.getProductName());
                invoiceProduct.setDescription(invoiceRecord.getDescription());
                invoiceProduct.setMeasuringUnit(product.getMeasuringUnit());
                invoiceProduct.setPrice(invoiceRecord.getPrice());
                invoiceProduct.setQuantity(invoiceRecord.getQuantity());
                invoiceProduct.setHasTaxIncluded(false);
                invoiceProduct.setTax(invoiceRecord.getTax());
                invoiceProduct.setTotalNoTax(invoiceRecord.getValue());
                invoiceProduct.setTotalTax(invoiceRecord.getTaxValue()
                        .subtract(discount.divide(new BigDecimal(100))
                        .multiply(invoiceRecord.getTaxValue())));
                invoiceProduct.setTotalAll(invoiceRecord.getValue()
                        .add(invoiceRecord.getTaxValue()
                        .subtract(discount.divide(new BigDecimal(100))
                        .multiply(invoiceRecord.getTaxValue()))));
                invoiceProduct.setIsDiscount(false);
                invoiceProduct.setDiscountPercentage(0);

                newInvoice.addLazyProduct(invoiceProduct);
            }

            if (paidCheck.isSelected()) {
                BigDecimal paidNow = BigDecimal.ZERO;
                try {
                    paidNow = new BigDecimal(amountPaidField.getText());
                } catch (Exception ex) {
                }
            
                if (totalAll.compareTo(paidNow) == -1) {
                    if ((totalAll.compareTo(BigDecimal.ZERO) == 1
                            && Messages.showConfirmation(this,
                            "<html>The payment is greater than the invoiced amount!<br>Would you like to continue?",
                            "Confirmation") != JOptionPane.YES_OPTION)) {
                        if (paymentCount <= 1) {
                            amountPaidField.requestFocus();
                            amountPaidField.selectAll();
                        }
                        setCursor(null);
                        return;
                    }
                }
                if (paidNow.compareTo(BigDecimal.ZERO) == 0) {
                    Messages.showWarning(this, "The Amount Paid should not be 0.00!", "Warning");
                    if (paymentCount <= 1) {
                        amountPaidField.requestFocus();
                        amountPaidField.selectAll();
                    }
                    setCursor(null);
                    return;
                }

                /*
                Create a Payment and an InvoicePayment record
                If we have more than one payment, it doesn't make sense to modify the first
                */
                if (paymentCount <= 1) {
                    Payment payment = new Payment();
                    payment.setAmount(paidNow);
                    payment.setPayDate(issueDatePicker.getDate());
                    payment.setType(paymentTypeCombo.getSelectedItem().toString());
                    payment.setNote(paymentNotesArea.getText());

                    newInvoice.setPayment(payment);
                    
                    InvoicePayment invoicePayment = new InvoicePayment();
                    invoicePayment.setAmount(paidNow);
                    invoicePayment.setInvoice(newInvoice);
                    invoicePayment.setPayment(payment);
                    
                    newInvoice.setInvoicePayment(invoicePayment);
                }
            }
            newInvoice.setPrintId(1);
            newInvoice.setIsPaid(paidCheck.isSelected());

            resultInvoice = newInvoice;

            ReportGenerator report = new ReportGenerator(newInvoice);
            report.showPreview();
            
            if (markDefaultCheck.isSelected() && markDefaultCheck.isVisible()) {
                Common.config.setFlag(Config.DEFAULT_INVOICE_NOTE, noteArea.getText());
            }

            if (report.isFinalized()) {                
                this.dispose();
                if (report.isNextDoc()) {
                    JDialogIssueInvoice dlg = new JDialogIssueInvoice(Common.mainFrame, true);
                    dlg.setVisible(true);
                }
            }
        } catch (Exception ex) {
            Messages.showError(this, ex.getMessage(), "Error");
            ex.printStackTrace();
        }
        setCursor(null);
    }

    private void onProductFocusLost(FocusEvent evt) {                                            
        if (evt.isTemporary()) {
            return;
        }
        fillProductFields();
    }

    private void onClientFocusLost(FocusEvent evt) {
        AutosuggesterItem aux = clientField.getSbTextField().getSelectedItem();
        if (poNumberFirst) {
            poNumberField.requestFocus();
        } else {
            productField.getSbTextField().requestFocus();
        }
        if (aux == null) {
            if (!clientField.getText().isEmpty()) {
                try {
                    //verifies if the client is already created
                    if (Client.findActiveByName(Common.connection.getConnection(), 
                            clientField.getText()) != null) {
                        clientField.setText("");
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                JDialogClientData jDialogClientData = new JDialogClientData(this, true);
                jDialogClientData.setName(clientField.getText());
                jDialogClientData.setVisible(true);
                if (jDialogClientData.saved) {
                    Client client = jDialogClientData.getClient();
                    clientField.selectItem(new AutosuggesterItem(client.getId(), client.getName(),
                            client.getName(), client), client.getName());
                    updateClientAddress();
                }
            }
            return;
        }
        updateClientAddress();
    }

    private void updateClientAddress() {
        AutosuggesterItem aux = clientField.getSbTextField().getSelectedItem();
        Client client = (Client) clientField.getSbTextField().getSelectedItem().getObj();
        String address = "";
        clientAddressLabel.setText(address);
        if (aux != null) {
            client = new Client(client.getId());
            if (client.getShippingAddress() == null || client.getShippingAddress().isEmpty()) {
                address += client.getShippingZip() == null ? "" : client.getShippingZip();
                if (client.getShippingState() != null) {
                    if (client.getShippingState().getCity() != null
                            && !client.getShippingState().getCity().isEmpty()) {
                        address += ((address.isEmpty()) ? "" : " ,") + client.getShippingState().getCity();
                    }
                    if (client.getShippingState().getState() != null
                            && !client.getShippingState().getState().isEmpty()) {
                        address += ((address.isEmpty()) ? "" : " ,") + client.getShippingState().getState();
                    }
                }
            } else {
                address = client.getShippingAddress();
                address += "<br>";
                address += client.getShippingZip() + " ";
                if (client.getShippingState() != null) {
                    if (client.getShippingState().getCity() != null
                            && !client.getShippingState().getCity().isEmpty()) {
                        address += client.getShippingState().getCity() + ", ";
                    }
                    if (client.getShippingState().getState() != null
                            && !client.getShippingState().getState().isEmpty()) {
                        address += client.getShippingState().getState();
                    }
                }
            }
            clientAddressLabel.setForeground(Color.GRAY);
            if (!address.isEmpty()) {
                clientAddressLabel.setText("<html> Ship To: " + address + "</html>");
            } else {
                if (client.getBillingAddress() == null || client.getBillingAddress().isEmpty()) {
                    address += client.getBillingZip() == null ? "" : client.getBillingZip();
                    if (client.getBillingState() != null) {
                        if (client.getBillingState().getCity() != null
                                && !client.getBillingState().getCity().isEmpty()) {
                            address += ((address.isEmpty()) ? "" : " ,") + client.getBillingState().getCity();
                        }
                        if (client.getBillingState().getState() != null
                                && !client.getBillingState().getState().isEmpty()) {
                            address += ((address.isEmpty()) ? "" : " ,") + client.getBillingState().getState();
                        }
                    }
                } else {
                    address = client.getBillingAddress();
                    address += "<br>";
                    address += client.getBillingZip() + " ";
                    if (client.getBillingState() != null) {
                        if (client.getBillingState().getCity() != null
                                && !client.getBillingState().getCity().isEmpty()) {
                            address += client.getBillingState().getCity() + ", ";
                        }
                        if (client.getBillingState().getState() != null
                                && !client.getBillingState().getState().isEmpty()) {
                            address += client.getBillingState().getState();
                        }
                    }
                }
                if (!address.isEmpty()) {
                    clientAddressLabel.setText("<html> Ship To: " + address + "</html>");
                }
            }
        }
    }

    private void editClient(MouseEvent evt) {                                 
        AutosuggesterItem selectedClient = clientField.getSbTextField().getSelectedItem();
        if (selectedClient == null) {
            Messages.showError(this, "Please select a Client for your invoice!", "Error");
            return;
        }
        Client c = (Client) selectedClient.getObj();
        Client c1 = new Client(c.getId());
        JDialogClientData clientData 
                = new JDialogClientData(c1, true, this, true);
        clientData.setVisible(true);
        if (clientData.saved) {
            clientField.selectItem(new AutosuggesterItem(c1.getId(), c1.getName(), c1.getName(), c1), c1.getName());
            updateClientAddress();
        }
    }                                

    private void onInvoiceNumberHelpEnter(MouseEvent evt) {                                          
        savedTooltipDelay = (ToolTipManager.sharedInstance().getInitialDelay() > 0)
                ? ToolTipManager.sharedInstance().getInitialDelay() : savedTooltipDelay;
        ToolTipManager.sharedInstance().setInitialDelay(0);
    }                                         

    private void onInvoiceNumberHelpExit(MouseEvent evt) {                                         
        if (savedTooltipDelay > 0) {
            ToolTipManager.sharedInstance().setInitialDelay(savedTooltipDelay);
        }
    }                                        

    private void onWindowClosing(WindowEvent evt) {                                 
        if (records.size() > 0 || clientField.getSbTextField().getSelectedItem() != null) {
            if (Messages.showConfirmation(this, "You have already entered information on this invoice. You will   \n"
                    + "lose all data by closing the form.\nAre you sure you want to close the window?",
                    "Confirmation") != JOptionPane.YES_OPTION) {
                setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
                    }
                });
            }
        }
        resultInvoice = null;
    }                                

    private void onPaymentTermChanged(ItemEvent evt) {
        if (evt.getStateChange() == ItemEvent.SELECTED) {
            updateDueDate();
        }
    }

    private void onPoHelpEnter(MouseEvent evt) {                                          
        savedTooltipDelay = (ToolTipManager.sharedInstance().getInitialDelay() > 0)
                ? ToolTipManager.sharedInstance().getInitialDelay() : savedTooltipDelay;
        ToolTipManager.sharedInstance().setInitialDelay(0);
    }                                         

    private void onPoHelpExit(MouseEvent evt) {                                         
        if (savedTooltipDelay > 0) {
            ToolTipManager.sharedInstance().setInitialDelay(savedTooltipDelay);
        }
    }                                        

    private void onPaymentTermsLabelEnter(MouseEvent evt) {                                          
        savedTooltipDelay = (ToolTipManager.sharedInstance().getInitialDelay() > 0)
                ? ToolTipManager.sharedInstance().getInitialDelay() : savedTooltipDelay;
        ToolTipManager.sharedInstance().setInitialDelay(0);
    }                                         

    private void onPaymentTermsLabelExit(MouseEvent evt) {                                         
        if (savedTooltipDelay > 0) {
            ToolTipManager.sharedInstance().setInitialDelay(savedTooltipDelay);
        }
    }                                        

    private void onPaymentTermsComboEnter(MouseEvent evt) {                                          
        savedTooltipDelay = (ToolTipManager.sharedInstance().getInitialDelay() > 0)
                ? ToolTipManager.sharedInstance().getInitialDelay() : savedTooltipDelay;
        ToolTipManager.sharedInstance().setInitialDelay(0);
    }                                         

    private void onPaymentTermsComboExit(MouseEvent evt) {                                         
        if (savedTooltipDelay > 0) {
            ToolTipManager.sharedInstance().setInitialDelay(savedTooltipDelay);
        }
    }                                        

    private void onPaidToggled(ActionEvent evt) {                                               
        recalculateTotals();
        updatePaymentFields();
    }                                               

    private void onPayOnlineToggled(ActionEvent evt) {                                    
        updatePayPalFields();
    }                                   

    private void onPayPalHelpEnter(MouseEvent evt) {                                          
        savedTooltipDelay = (ToolTipManager.sharedInstance().getInitialDelay() > 0)
                ? ToolTipManager.sharedInstance().getInitialDelay() : savedTooltipDelay;
        ToolTipManager.sharedInstance().setInitialDelay(0);
    }                                         

    private void onPayPalHelpExit(MouseEvent evt) {                                         
        if (savedTooltipDelay > 0) {
            ToolTipManager.sharedInstance().setInitialDelay(savedTooltipDelay);
        }
    }                                        

    private void onAddButtonPressed(MouseEvent evt) {                                           
        /*
        When the add button is disabled, pressing it tells the user
        which input is missing or invalid
        */
        if (addButton.isEnabled()) {
            return;
        }
        if (productField.getText().trim().isEmpty()) {
            Messages.showWarning(this, "Please supply a product/service to add to your invoice", "Warning");
            return;
        }

        BigDecimal quantity = BigDecimal.ZERO;
        try {
            quantity = new BigDecimal(quantityField.getText());
            if (quantity.compareTo(BigDecimal.ZERO) == 0) {
                throw new NumberFormatException("zero");
            }
        } catch (NumberFormatException nfe) {
            Messages.showError(this, "Please supply a valid Quantity", "Error");
            return;
        }

        BigDecimal price = BigDecimal.ZERO;
        try {
            price = new BigDecimal(unitPriceField.getText());
        } catch (NumberFormatException nfe) {
            Messages.showError(this, "Please supply a valid Unit Price", "Error");
            return;
        }

        AutosuggesterItem selectedItem = taxField.getSbTextField().getSelectedItem();
        if (selectedItem == null) {
            Messages.showWarning(this, "Please select a tax!", "Warning");
            return;
        }

    }                                          

    private void onDiscountToggled(ActionEvent evt) {                                        
        discountField.setVisible(discountCheck.isSelected());
        percentLabel.setVisible(discountCheck.isSelected());

        recalculateTotals();
        if (discountCheck.isSelected()) {
            discountField.requestFocus();
            discountField.selectAll();
        }
    }                                       

    private void onProductHelpEnter(MouseEvent evt) {                                          
        savedTooltipDelay = (ToolTipManager.sharedInstance().getInitialDelay() > 0)
                ? ToolTipManager.sharedInstance().getInitialDelay() : savedTooltipDelay;
        ToolTipManager.sharedInstance().setInitialDelay(0);
    }                                         

    private void onProductHelpExit(MouseEvent evt) {                                         
        if (savedTooltipDelay > 0) {
            ToolTipManager.sharedInstance().setInitialDelay(savedTooltipDelay);
        }        
    }                                        

    private void onTaxFocusLost(FocusEvent evt) {                                            
        if (addButton.isEnabled()) {
            addButton.requestFocus();
        } else {
            discountCheck.requestFocus();
        }
    }                                           

    private void updatePayPalFields() {
        payPalEmailField.setVisible(payOnlineCheck.isSelected() && !paidCheck.isSelected());
        payPalHelpLabel.setVisible(payOnlineCheck.isSelected() && !paidCheck.isSelected());
        payPalPanel.revalidate();
    }

    private void updatePaymentFields() {
        boolean selected = paidCheck.isSelected();
        paymentTypeLabel.setVisible(selected);
        amountPaidLabel.setVisible(selected);
        paymentNotesLabel.setVisible(selected);
        paymentNotesScroll.setVisible(selected);
        amountPaidField.setVisible(selected);
        paymentTypeCombo.setVisible(selected);

        payOnlineCheck.setEnabled(!selected);
        /*
        Place the cursor here
         */
        if (selected && paymentCount <= 1) {
            amountPaidField.requestFocus();
            amountPaidField.selectAll();
        }

        updatePayPalFields();
    }

    private void recalculateTotals() {
        NumberFormat nf = NumberFormat.getInstance();
        nf.setMinimumFractionDigits(2);
        nf.setMaximumFractionDigits(2);
        ProductsTableModel ptm = (ProductsTableModel) productsTable.getModel();
        updateNoResults(ptm.getRowCount() > 0);

        ArrayList<Record> data = ptm.getData();
        subtotal = BigDecimal.ZERO;
        totalTax = BigDecimal.ZERO;
        discountAmount = BigDecimal.ZERO;

        BigDecimal discount = BigDecimal.ZERO;

        LinkedHashMap<String, BigDecimal> taxMap
                = new LinkedHashMap<String, BigDecimal>();

        boolean show = false;

        if (discountCheck.isSelected()) {
            try {
                discount = new BigDecimal(discountField.getText());
                discountAmount = discount
                        .divide(new BigDecimal(100));
                discountAmount = discountAmount
                        .multiply(subtotal).multiply(new BigDecimal(-1));
                taxMap.put("Discount (" + discount
                        .toPlainString() + "%)", discountAmount);
                show = true;
            } catch (Exception ex) {
            }
        }

        for (Record item : data) {
            InvoiceProductRecord invoicesRecord
                    = (InvoiceProductRecord) item;
            subtotal = subtotal.add(invoicesRecord.getValue());
            totalTax = totalTax.add(invoicesRecord.getTaxValue()
                    .subtract(discount.divide(new BigDecimal(100))
                    .multiply(invoicesRecord.getTaxValue())));
            Tax tax = invoicesRecord.getTax();
            if (tax.getId() == Common.tax.getId()) {
                continue;
            }
            show = true;

            BigDecimal calculatedTax
                    = Tax.taxAmount(invoicesRecord.getValue(), 
                            tax.getTaxPercentage());

            //Need to apply discount to the calculated tax
            BigDecimal taxToAdd = calculatedTax
                    .subtract(discount.divide(new BigDecimal(100))
                    .multiply(calculatedTax));

            //Add it to the map
            if (tax.getType().equals("normal")) {
                if (taxMap.containsKey(tax.getTaxName() + " (" + tax.getTaxPercentage() + "%)")) {
                    taxMap.put(tax.getTaxName() + " (" + tax.getTaxPercentage() + "%)",
                            taxMap.get(tax.getTaxName() + " (" + tax.getTaxPercentage() + "%)")
                            .add(taxToAdd));
                } else {
                    taxMap.put(tax.getTaxName() + " (" + tax.getTaxPercentage() + "%)",
                            taxToAdd);
                }
            } else {
                List<TaxEntity> combinedTaxes = invoicesRecord.getCombinedTaxes();
                if (combinedTaxes != null) {
                    for (TaxEntity taxEntity : combinedTaxes) {
                        //Get the tax value
                        calculatedTax = taxEntity.getTaxValue();
                        //Apply discount
                        taxToAdd = calculatedTax
                                .subtract(discount.divide(new BigDecimal(100))
                                .multiply(calculatedTax));
                        //if already exists, add
                        if (taxMap.containsKey(taxEntity.getTaxName()
                                + " (" + taxEntity.getTaxPercentage() + "%)")) {
                            taxMap.put(taxEntity.getTaxName() + " (" + taxEntity
                                    .getTaxPercentage() + "%)",
                                    taxMap.get(taxEntity.getTaxName() + " (" + taxEntity
                                    .getTaxPercentage() + "%)")
                                    .add(taxToAdd));
                        } else {
                            //if not exists, insert
                            taxMap.put(taxEntity.getTaxName() + " (" + taxEntity
                                    .getTaxPercentage() + "%)",
                                    taxToAdd);
                        }
                    }
                }
            }
        }

        if (discountCheck.isSelected()) {
            try {
                discount = new BigDecimal(discountField.getText());
                discountAmount = discount
                        .divide(new BigDecimal(100));
                discountAmount = discountAmount
                        .multiply(subtotal).multiply(new BigDecimal(-1));
                taxMap.put("Discount (" + discount
                        .toPlainString() + "%)", discountAmount);
                show = true;
            } catch (Exception ex) {
            }
        }
        Set entries = taxMap.entrySet();
        Iterator it = entries.iterator();
        String taxes = "<html><p style=\"font-size:11px;text-align:left\"> Subtotal<br>";
        String values = "<html><p style=\"font-size:11px;text-align:right\">"
                + nf.format(subtotal.setScale(decimalPlaces, BigDecimal.ROUND_HALF_UP)) + "<br>";

        while (it.hasNext()) {
            Map.Entry entry = (Map.Entry) it.next();
            String key = (String) entry.getKey();
            BigDecimal value = (BigDecimal) entry.getValue();
            taxes += key + "<br>";
            values += nf.format(value.setScale(decimalPlaces, BigDecimal.ROUND_HALF_UP)) + "<br>";
        }

        totalTax.add(subtotal).setScale(decimalPlaces, BigDecimal.ROUND_HALF_UP);
        taxes += "</p></html>";
        values += "</p></html>";
        taxesLabel.setText(taxes);
        taxValuesLabel.setText(values);

        taxesLabel.setVisible(show);
        taxValuesLabel.setVisible(show);
        totalsSeparator.setVisible(show);
        totalLabel.setText("<html><p style=\"font-size:13px;text-align:left\">Total</p></html>");
        totalValueLabel.setText("<html><p style=\"font-size:13px;text-align:left\">"
                + currencySymbol + " " + nf.format(totalTax.add(subtotal).add(discountAmount).setScale(decimalPlaces, BigDecimal.ROUND_HALF_UP)) + "</p></html>");

        if (paymentCount == 0) {
            amountPaidField.setText(totalTax.add(subtotal).add(discountAmount).setScale(decimalPlaces, BigDecimal.ROUND_HALF_UP).toString());
        }
        if (paymentCount <= 1 && !discountField.isFocusOwner()) {
            amountPaidField.requestFocus();
            amountPaidField.selectAll();
        }
    }

    private void fillProductFields() {
        AutosuggesterItem selectedItem = productField.getSbTextField().getSelectedItem();
        if (selectedItem != null) {
            //setting tax
            Product prod = new Product(((ProductEntity) selectedItem.getObj()).getId());
            TaxEntity tax = prod.getTax();
            if (tax != null) {
                if (tax.getDeleted().equals("y") && tax.getId() != Common.tax.getId()) {
                    //leave the field blank if the tax doesn't exists anymore
                    taxField.setText("");
                } else {
                    taxField.selectItem(new AutosuggesterItem(
                            tax.getId(), tax.getTaxName() + " %", tax.getTaxPercentage() + "", tax), tax.getTaxPercentage() + "");
                }
            }
            //end setting tax

            //setting description
            if (prod.getDescription() != null) {
                String nul = Character.toString('\u0000');
                descriptionField.setText(prod.getDescription().replace("\n", nul));
            }
            //end setting description

            //setting unit price
            unitPriceField.setText(prod.getPrice().toString());
            //end setting unit price

            //setting focus on quantity field
            quantityField.requestFocus();
            quantityField.setText("1");
            quantityField.selectAll();
            //end setting focus on quantity field
        }
    }

    private void updateDueDate() {
        Calendar calendar = Calendar.getInstance();
        String payTerm = paymentTermsCombo.getSelectedItem().toString();
        try {
            calendar.setTime(issueDatePicker.getDate());
            if (payTerm.contains("Net ")) {
                Integer days = Integer.parseInt(payTerm.replace("Net ", ""));
                calendar.add(Calendar.DATE, days);
                dueDatePicker.setDate(calendar.getTime());
            } else if (payTerm.contains("Due On Receipt")) {
                dueDatePicker.setDate(issueDatePicker.getDate());
            } else if (payTerm.contains("Due On The Specified Date")) {
                dueDatePicker.setDate(null);
                dueDatePicker.requestFocus();
                dueDatePicker.transferFocus();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void loadInvoiceForCopy(Invoice invoice) {
        Client client = new Client(invoice.getClient());
        clientField.selectItem(new AutosuggesterItem(client.getId(), client.getName(),
                client.getName(), client), client.getName());

        ForeignCollection<InvoiceProductEntity> invoiceProducts = invoice.getInvoiceProducts();
        for (InvoiceProductEntity item : invoiceProducts) {
            BigDecimal quantity = item.getQuantity();
            BigDecimal price = item.getPrice();
            Tax tax = new Tax(item.getTax());

            BigDecimal value = quantity.multiply(price)
                    .setScale(decimalPlaces, RoundingMode.HALF_UP);
            BigDecimal taxValue = BigDecimal.ZERO;
            List<TaxEntity> combined = null;
            if (tax.getType().equals("normal")) {
                taxValue = value.multiply(tax.getTaxPercentage())
                        .divide(new BigDecimal("100"));
            } else {
                /*
                The tax is a combined tax. Need to get the component
                taxes to have full details
                 */
                try {
                    combined = Tax.findComponentTaxes(
                            Common.connection.getConnection(), tax.getId());
                    taxValue = value;
                    for (TaxEntity taxEntity : combined) {
                        /*
                        Calculate tax no tax
                         */
                        BigDecimal auxValue = taxValue.subtract(
                                taxValue.multiply(taxEntity.getTaxPercentage())
                                .divide(new BigDecimal("100")));

                        /*
                        Calculate tax value and store it
                         */
                        taxEntity.setTaxValue(taxValue.subtract(auxValue));

                        if (tax.isExplicitOrder()) {
                            taxValue = auxValue;
                        }
                    }
                    if (tax.isExplicitOrder()) {
                        taxValue = value.subtract(taxValue);
                    } else {
                        taxValue = value.multiply(tax.getTaxPercentage())
                                .divide(new BigDecimal("100"));
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
            taxValue = taxValue.setScale(decimalPlaces, RoundingMode.HALF_UP);
            quantity = quantity.setScale(decimalPlaces, RoundingMode.HALF_UP);
            price = price.setScale(decimalPlaces, RoundingMode.HALF_UP);
            value = value.setScale(decimalPlaces, RoundingMode.HALF_UP);
            Product product = new Product(item.getProduct());

            records.add(new InvoiceProductRecord(product.getId(), product,
                    item.getName(), item.getDescription(), quantity.toString(),
                    price, value, taxValue, tax, combined));

            ProductsTableModel ptm = (ProductsTableModel) productsTable.getModel();
            ptm.fireTableRowsInserted(ptm.getRowCount() - 1, ptm.getRowCount() - 1);
        }

        noteArea.setText(invoice.getInvoiceNotes());
        privateNotesArea.setText(invoice.getInternalNotes());
        paidCheck.setSelected(invoice.isPaid());
        payOnlineCheck.setSelected(invoice.isPayOnline());

        if (invoice.getDiscount() != null) {
            discountCheck.setSelected(true);
            discountField.setText(invoice.getDiscount().toString());
        }
        discountField.setVisible(discountCheck.isSelected());
        percentLabel.setVisible(discountCheck.isSelected());
        if (invoice.isPayOnline()) {
            payPalEmailField.setText(invoice.getPayEmail());
        }

        try {
            Date due = invoice.getDueDate();
            Date issue = invoice.getIssueDate();
            issueDatePicker.setDate(new java.util.Date());
            if (due != null && issue != null) {
                paymentTermsCombo.setSelectedItem(
                        Invoice.formatDueTerms((due.getTime() - issue.getTime())
                        / 1000 / 60 / 60 / 24));
            } else {
                paymentTermsCombo.setSelectedItem(Invoice.formatDueTerms(-1L));
            }
        } catch (PropertyVetoException ex) {
            ex.printStackTrace();
        }

        onClientFocusLost(null);
        recalculateTotals();
    }

    /*
    Loads an existing invoice for editing
     */
    private void loadInvoiceForEdit(Invoice invoice) {
        glassPane.showPinnedMessage("Warning! Please be careful when editing existing documents!");
        setTitle("Edit Invoice");
        invoiceId = invoice.getId();
        originalNumber = invoice.getNumber();

        editedInvoice = invoice;

        Client client = new Client(invoice.getClient());
        clientField.selectItem(new AutosuggesterItem(client.getId(), client.getName(),
                client.getName(), client), client.getName());

        ForeignCollection<InvoiceProductEntity> invoiceProducts = invoice.getInvoiceProducts();
        for (InvoiceProductEntity item : invoiceProducts) {
            BigDecimal quantity = item.getQuantity();
            BigDecimal price = item.getPrice();
            Tax tax = new Tax(item.getTax());

            BigDecimal value = quantity.multiply(price)
                    .setScale(decimalPlaces, RoundingMode.HALF_UP);
            BigDecimal taxValue = BigDecimal.ZERO;
            List<TaxEntity> combined = null;
            if (tax.getType().equals("normal")) {
                taxValue = value.multiply(tax.getTaxPercentage())
                        .divide(new BigDecimal("100"));
            } else {
                /*
                The tax is a combined tax. Need to get the component
                taxes to have full details
                 */
                try {
                    combined = Tax.findComponentTaxes(
                            Common.connection.getConnection(), tax.getId());
                    taxValue = value;
                    for (TaxEntity taxEntity : combined) {
                        /*
                        Calculate tax no tax
                         */
                        BigDecimal auxValue = taxValue.subtract(
                                taxValue.multiply(taxEntity.getTaxPercentage())
                                .divide(new BigDecimal("100")));

                        /*
                        Calculate tax value and store it
                         */
                        taxEntity.setTaxValue(taxValue.subtract(auxValue));

                        if (tax.isExplicitOrder()) {
                            taxValue = auxValue;
                        }
                    }
                    if (tax.isExplicitOrder()) {
                        taxValue = value.subtract(taxValue);
                    } else {
                        taxValue = value.multiply(tax.getTaxPercentage())
                                .divide(new BigDecimal("100"));
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
            taxValue = taxValue.setScale(decimalPlaces, RoundingMode.HALF_UP);
            quantity = quantity.setScale(decimalPlaces, RoundingMode.HALF_UP);
            price = price.setScale(decimalPlaces, RoundingMode.HALF_UP);
            value = value.setScale(decimalPlaces, RoundingMode.HALF_UP);
            Product product = new Product(item.getProduct());

            records.add(new InvoiceProductRecord(product.getId(), product,
                    item.getName(), item.getDescription(), quantity.toString(),
                    price, value, taxValue, tax, combined));

            ProductsTableModel ptm = (ProductsTableModel) productsTable.getModel();
            ptm.fireTableRowsInserted(ptm.getRowCount() - 1, ptm.getRowCount() - 1);
        }

        noteArea.setText(invoice.getInvoiceNotes());
        privateNotesArea.setText(invoice.getInternalNotes());
        poNumberField.setText(invoice.getPoNumber());
        invoiceNumberField.setText(invoice.getNumber());
        paidCheck.setSelected(invoice.isPaid());
        payOnlineCheck.setSelected(invoice.isPayOnline());

        if (invoice.getDiscount() != null) {
            discountCheck.setSelected(true);
            discountField.setText(invoice.getDiscount().toString());
        }
        discountField.setVisible(discountCheck.isSelected());
        percentLabel.setVisible(discountCheck.isSelected());
        if (invoice.isPayOnline()) {
            payPalEmailField.setText(invoice.getPayEmail());
        }

        try {
            Date due = invoice.getDueDate();
            Date issue = invoice.getIssueDate();

            if (due != null && issue != null) {
                paymentTermsCombo.setSelectedItem(
                        Invoice.formatDueTerms((due.getTime() - issue.getTime())
                        / 1000 / 60 / 60 / 24));
            } else {
                paymentTermsCombo.setSelectedItem(Invoice.formatDueTerms(-1L));
            }

            /*
            Place the correct dates
            */
            issueDatePicker.setDate(issue);
            dueDatePicker.setDate(due);
        } catch (PropertyVetoException ex) {
            ex.printStackTrace();
        }

        onClientFocusLost(null);
        /*
        Load payment info if we have just one payment;
        with more payments the payment fields become read-only
         */
        paymentCount = InvoicePayment.countPayments(Common.connection.getConnection(), invoice.getId());
        amountPaidField.setText(InvoicePayment
                .sumPaid(Common.connection.getConnection(), invoice.getId())
                .setScale(2, RoundingMode.HALF_UP).toString());
        Payment payment = null;
        if (paymentCount == 1) {
            try {
                payment = InvoicePayment.findPayment(Common.connection.getConnection(), invoice.getId());
                paymentNotesArea.setText(payment.getNote());
                paymentTypeCombo.setSelectedItem(payment.getType());
            } catch (Exception ex) {
            }
        } 
        if (paymentCount > 1) {
            amountPaidField.setEditable(false);
            paymentNotesArea.setEditable(false);
            paymentTypeCombo.setEnabled(false);
        }
        recalculateTotals();
    }

    private void addInputListeners() {
        productField.getSbTextField().getDocument().addDocumentListener(new DocumentListener() {
            @Override
            public void insertUpdate(DocumentEvent e) {
                updateAddButton();
            }

            @Override
            public void removeUpdate(DocumentEvent e) {
                updateAddButton();
            }

            @Override
            public void changedUpdate(DocumentEvent e) {
                updateAddButton();
            }
        });

        taxField.getSbTextField().getDocument().addDocumentListener(new DocumentListener() {
            @Override
            public void insertUpdate(DocumentEvent e) {
                updateAddButton();
            }

            @Override
            public void removeUpdate(DocumentEvent e) {
                updateAddButton();
            }

            @Override
            public void changedUpdate(DocumentEvent e) {
                updateAddButton();
            }
        });

        productField.getSbTextField().addKeyListener(new KeyListener() {
            @Override
            public void keyTyped(KeyEvent e) {
                updateAddButton();
            }

            @Override
            public void keyPressed(KeyEvent e) {
                updateAddButton();
            }

            @Override
            public void keyReleased(KeyEvent e) {
                updateAddButton();
            }
        });

        taxField.getSbTextField().addKeyListener(new KeyListener() {
            @Override
            public void keyTyped(KeyEvent e) {
                updateAddButton();
            }

            @Override
            public void keyPressed(KeyEvent e) {
                updateAddButton();
            }

            @Override
            public void keyReleased(KeyEvent e) {
                updateAddButton();
            }
        });

        unitPriceField.getDocument().addDocumentListener(new DocumentListener() {
            @Override
            public void insertUpdate(DocumentEvent e) {
                updateAddButton();
            }

            @Override
            public void removeUpdate(DocumentEvent e) {
                updateAddButton();
            }

            @Override
            public void changedUpdate(DocumentEvent e) {
                updateAddButton();
            }
        });

        quantityField.getDocument().addDocumentListener(new DocumentListener() {
            @Override
            public void insertUpdate(DocumentEvent e) {
                updateAddButton();
            }

            @Override
            public void removeUpdate(DocumentEvent e) {
                updateAddButton();
            }

            @Override
            public void changedUpdate(DocumentEvent e) {
                updateAddButton();
            }
        });
    }

    private void updateAddButton() {
        if (productField.getText().trim().isEmpty()) {
            addButton.setEnabled(false);
            return;
        }

        BigDecimal quantity = BigDecimal.ZERO;
        try {
            quantity = new BigDecimal(quantityField.getText());
            if (quantity.compareTo(BigDecimal.ZERO) == 0) {
                throw new NumberFormatException("zero");
            }
        } catch (NumberFormatException nfe) {
            addButton.setEnabled(false);
            return;
        }

        BigDecimal price = BigDecimal.ZERO;
        try {
            price = new BigDecimal(unitPriceField.getText());
        } catch (NumberFormatException nfe) {
            addButton.setEnabled(false);
            return;
        }

        AutosuggesterItem selectedItem = taxField.getSbTextField().getSelectedItem();
        if (selectedItem == null) {
            addButton.setEnabled(false);
            return;
        }
        addButton.setEnabled(true);
    }

    private void updateNotesCheckbox() {
        markDefaultCheck.setVisible(!noteArea.getText().isEmpty());
        markDefaultCheck.setSelected(defaultNotes.equals(noteArea.getText()));
    }

    public class ProductsTableModel extends SBArticoleTableModel {

        public ProductsTableModel() {
            super();
            this.columnNames = new String[]{
                "No.", "Product/Service", "Description", "QTY", "Unit Price", "Value", "Tax", "Action"
            };
            this.columnWidths = new int[]{
                50, 200, 200, 75, 75, 75, 75, 50
            };
        }

        @Override
        public boolean isCellEditable(int row, int col) {
            if (col == 7) {
                return true;
            }
            return false;
        }

        @Override
        public ArrayList<Record> getData() {
            return records;
        }
    }

    private class ProductsTable extends SBJTable {

        int lastRow;

        public ProductsTable() {
            super();
            getTableHeader().setMinimumSize(new java.awt.Dimension(10, 35));
            getTableHeader().setPreferredSize(new java.awt.Dimension(10, 35));
            getTableHeader().setMaximumSize(new java.awt.Dimension(10000, 35));

            this.addMouseListener(new MouseAdapter() {
                @Override
                public void mouseClicked(MouseEvent e) {
                    if (e.getClickCount() == 2) {
                        editSelectedRow();
                    }
                }
            });
        }

        @Override
        public TableCellRenderer getCellRenderer(int row, int column) {
            if (column == 1 || column == 2) {
                return new MultiLineCellRenderer(this);
            } else {
                if (column == 7) {
                    return super.getCellRenderer(row, column);
                } else {
                    return new CellLabel();
                }
            }
        }

        @Override
        public TableCellEditor getCellEditor(int row, int column) {
            if (column == 1 || column == 2) {
                return new MultiLineCellEditor(this);
            } else {
                return super.getCellEditor(row, column);
            }
        }

        @Override
        public void deleteSelectedRow() {
            ProductsTableModel ptm = (ProductsTableModel) this.getModel();
            if (Messages.showConfirmation(productsPanel, "Are you sure you want to delete this product?", "Confirmation") == JOptionPane.YES_OPTION) {
                ptm.removeRow(this.getSelectedRow());
                recalculateTotals();
            }
        }

        @Override
        public void editSelectedRow() {
            ProductsTableModel ptm = (ProductsTableModel) this.getModel();

            InvoiceProductRecord ipr
                    = (InvoiceProductRecord) ptm
                    .getData().get(this.getSelectedRow());

            Product product = ipr.getProduct();
            if (product == null) {
                Messages.showError(this, "Product not found", "Error");
                return;
            }
            JDialogEditInvoiceProduct jd
                    = new JDialogEditInvoiceProduct(ownerDialog, true,
                            ipr.getProductName(), ipr.getDescription(), ipr.getQuantity(),
                            ipr.getPrice(), ipr.getTax(), decimalPlaces, "Invoice");

            jd.setVisible(true);

            if (jd.isModified()) {
                BigDecimal quantity = jd.getQuantity();
                BigDecimal price = jd.getPrice();
                Tax tax = jd.getTax();

                BigDecimal value = quantity.multiply(price)
                        .setScale(decimalPlaces, RoundingMode.HALF_UP);

                BigDecimal taxValue = BigDecimal.ZERO;
                List<TaxEntity> combined = null;
                if (tax.getType().equals("normal")) {
                    taxValue = value.multiply(tax.getTaxPercentage())
                            .divide(new BigDecimal("100"));
                } else {
                    /*
                    The tax is a combined tax. Need to get the component
                    taxes to have full details
                    */
                    try {
                        combined = Tax.findComponentTaxes(
                                Common.connection.getConnection(), tax.getId());
                        taxValue = value;
                        for (TaxEntity taxEntity : combined) {
                            /*
                            Calculate tax no tax
                             */
                            BigDecimal auxValue = taxValue.subtract(
                                    taxValue.multiply(taxEntity
                                    .getTaxPercentage())
                                    .divide(new BigDecimal("100")));

                            /*
                            Calculate tax value and store it
                            */
                            taxEntity.setTaxValue(taxValue.subtract(auxValue));

                            if (tax.isExplicitOrder()) {
                                taxValue = auxValue;
                            }
                        }
                        if (tax.isExplicitOrder()) {
                            taxValue = value.subtract(taxValue);
                        } else {
                            taxValue = value.multiply(tax.getTaxPercentage())
                                    .divide(new BigDecimal("100"));
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
                taxValue = taxValue.setScale(decimalPlaces, RoundingMode.HALF_UP);
                ipr = new InvoiceProductRecord(product.getId(), product,
                        jd.getProductName(), jd.getDescription(), quantity.toString(),
                        price, value, taxValue, tax, combined);
                ptm.replaceRow(ipr, this.getSelectedRow());
                recalculateTotals();
            }
        }
    }

    public void updateNoResults(boolean areResults) {
        if (areResults) {
            noResultsPanel.setVisible(false);
            productsPanel.revalidate();
            noResultsPanel.setBorder(null);
        } else {
            noResultsPanel.setPreferredSize(new Dimension(10, 23));
            noResultsPanel.setVisible(true);
            noResultsPanel.setOpaque(false);
            productsPanel.repaint();
            productsPanel.revalidate();
            noResultsPanel.setBorder(BorderFactory.createLineBorder(Color.lightGray));
        }
    }

    public boolean isEdit() {
        return invoiceId != 0;
    }

    class AddNewClientListener implements AddNewActionListener {

        @Override
        public void addNew(ActionEvent e) {
            if (!clientField.getText().isEmpty()) {
                if (poNumberFirst) {
                    poNumberField.requestFocus();
                } else {
                    productField.getSbTextField().requestFocus();
                }
                return;
            }
            JDialogClientData jDialogClientData = new JDialogClientData(ownerDialog, true);
            jDialogClientData.setVisible(true);
            if (jDialogClientData.saved) {
                Client client = jDialogClientData.getClient();
                clientField.selectItem(new AutosuggesterItem(client.getId(), client.getName(),
                        client.getName(), client), client.getName());
                clientField.getSbTextField().transferFocus();
            }
        }
    }

    class DeleteClientListener implements DeleteActionListener {

        @Override
        public void delete(ActionEvent e, AutosuggesterItem item) {
            try {
                Client client = (Client) item.getObj();
                if (Messages.showConfirmation(ownerDialog,
                        "Are you sure you want to delete client \"" + client
                        .getName() + "\" ?",
                        "Warning") == JOptionPane.YES_OPTION) {

                    try {
                        client.delete();
                    } catch (Exception ex) {
                        client.updateDeleted(true);
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                Messages.showError(ownerDialog, ex.getMessage(), "Error");
            }
            clientAddressLabel.setText("");
            editClientLabel.setVisible(false);
        }
    }

    class AddNewProductListener implements AddNewActionListener {

        @Override
        public void addNew(ActionEvent e) {
            JDialogProductData jDialogProductData = new JDialogProductData(ownerDialog, true);
            jDialogProductData.setVisible(true);
            if (jDialogProductData.saved) {
                Product product = jDialogProductData.getProduct();
                productField.selectItem(new AutosuggesterItem(product.getId(), product.getName(),
                        product.getName(), product), product.getName());
                fillProductFields();
                quantityField.requestFocus();
                quantityField.setText("1");
                quantityField.selectAll();
            }
        }
    }

    class DeleteProductListener implements DeleteActionListener {

        @Override
        public void delete(ActionEvent e, AutosuggesterItem item) {
            try {
                Product product = (Product) item.getObj();
                for (Record record : records) {
                    if (product.getId() == record.getId()) {
                        Messages.showError(ownerDialog,
                                "Product is in use on this invoice.\nYou can't delete it.",
                                "Error");
                        return;
                    }
                }
                if (Messages.showConfirmation(ownerDialog,
                        "Are you sure you want to delete product \"" + product
                        .getName() + "\" ?",
                        "Warning") == JOptionPane.YES_OPTION) {
                    try {
                        product.delete();
                    } catch (Exception ex) {
                        product.updateDeleted(true);
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                Messages.showError(ownerDialog, ex.getMessage(), "Error");
            }
        }
    }

    class AddNewTaxListener implements AddNewActionListener {

        @Override
        public void addNew(ActionEvent e) {
            JDialogTaxes jDialogTaxes = new JDialogTaxes(ownerDialog, true);
            jDialogTaxes.setVisible(true);
            Tax tax = jDialogTaxes.createdTax;
            if (tax != null) {
                taxField.selectItem(new AutosuggesterItem(tax.getId(), tax.getTaxName() + " %",
                        tax.getTaxPercentage() + "", tax), tax.getTaxPercentage() + "");
                taxField.getSbTextField().selectAll();
            }
        }
    }

    /*
    To display or hide the edit client icon
     */
    @Override
    public void update(Observable o, Object arg) {
        if (clientField.getSbTextField().isSelectionSource(o)) {
            if (((Integer) arg) == SBACTextField.ITEM_SELECTED) {
                editClientLabel.setVisible(true);
            } else if (((Integer) arg) == SBACTextField.SELECTION_CLEARED) {
                editClientLabel.setVisible(false);
            }
        }
    }

    /**
     * @param args the command line arguments
     */
    public static void main(String args[]) {
        /* Set the Nimbus look and feel */
        try {
            for (javax.swing.UIManager.LookAndFeelInfo info : javax.swing.UIManager.getInstalledLookAndFeels()) {
                if ("Nimbus".equals(info.getName())) {
                    javax.swing.UIManager.setLookAndFeel(info.getClassName());
                    break;
                }
            }
        } catch (ClassNotFoundException ex) {
            java.util.logging.Logger.getLogger(JDialogIssueInvoice.class.getName()).log(java.util.logging.Level.SEVERE, null, ex);
        } catch (InstantiationException ex) {
            java.util.logging.Logger.getLogger(JDialogIssueInvoice.class.getName()).log(java.util.logging.Level.SEVERE, null, ex);
        } catch (IllegalAccessException ex) {
            java.util.logging.Logger.getLogger(JDialogIssueInvoice.class.getName()).log(java.util.logging.Level.SEVERE, null, ex);
        } catch (javax.swing.UnsupportedLookAndFeelException ex) {
            java.util.logging.Logger.getLogger(JDialogIssueInvoice.class.getName()).log(java.util.logging.Level.SEVERE, null, ex);
        }

        /* Create and display the dialog */
        java.awt.EventQueue.invokeLater(new Runnable() {

            public void run() {
                JDialogIssueInvoice dialog = new JDialogIssueInvoice(new javax.swing.JFrame(), true);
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

    private javax.swing.JScrollPane noteScroll;
    private javax.swing.Box.Filler clientSpacer;
    private javax.swing.JTextField invoiceNumberField;
    private javax.swing.JPanel payPalPanel;
    private javax.swing.JTextField discountField;
    private javax.swing.JPanel issueDatePanel;
    private javax.swing.JTextField amountPaidField;
    private javax.swing.JPanel rootPanel;
    private javax.swing.JLabel totalLabel;
    private javax.swing.JLabel clientLabel;
    private javax.swing.JCheckBox discountCheck;
    private javax.swing.JTextArea paymentNotesArea;
    private javax.swing.JPanel detailsPanel;
    private javax.swing.JTextField poNumberField;
    private javax.swing.JLabel productHelpLabel;
    private javax.swing.JTextField unitPriceField;
    private javax.swing.JLabel unitPriceLabel;
    private javax.swing.JLabel dueDateLabel;
    private javax.swing.JLabel paymentTermsLabel;
    private javax.swing.JLabel taxesLabel;
    private JPanelNoResults noResultsPanel;
    private javax.swing.JLabel poNumberLabel;
    private javax.swing.JLabel descriptionLabel;
    private javax.swing.JLabel invoiceNumberHelpLabel;
    private javax.swing.JPanel invoiceNumberPanel;
    private javax.swing.JTextArea noteArea;
    private javax.swing.JPanel paymentPanel;
    private javax.swing.JLabel clientNoteLabel;
    private javax.swing.JLabel paymentTypeLabel;
    private javax.swing.Box.Filler paymentTypeSpacer;
    private javax.swing.JLabel editClientLabel;
    private javax.swing.JComboBox paymentTermsCombo;
    private javax.swing.JComboBox paymentTypeCombo;
    private javax.swing.JLabel quantityLabel;
    private SBACPanelTextField clientField;
    private javax.swing.JButton addButton;
    private javax.swing.JPanel dueDatePanel;
    private javax.swing.JTextArea privateNotesArea;
    private javax.swing.JLabel privateNotesLabel;
    private javax.swing.JLabel payPalHelpLabel;
    private javax.swing.JLabel amountPaidLabel;
    private javax.swing.JCheckBox payOnlineCheck;
    private SBACPanelTextField taxField;
    private javax.swing.JLabel invoiceNumberLabel;
    private javax.swing.JLabel taxValuesLabel;
    private javax.swing.JLabel taxLabel;
    private javax.swing.JPanel productsPanel;
    private javax.swing.Box.Filler summarySpacer;
    private javax.swing.JPanel totalsPanel;
    private javax.swing.JPanel summaryPanel;
    private javax.swing.JPanel clientPanel;
    private javax.swing.JPanel invoiceDataPanel;
    private javax.swing.JLabel percentLabel;
    private javax.swing.JScrollPane privateNotesScroll;
    private javax.swing.JSeparator topSeparator;
    private javax.swing.JLabel totalValueLabel;
    private javax.swing.JPanel notesPanel;
    private javax.swing.JLabel clientAddressLabel;
    private SBACPanelTextField productField;
    private javax.swing.JTextField quantityField;
    private javax.swing.JTable productsTable;
    private javax.swing.JPanel productEntryPanel;
    private javax.swing.JTextField payPalEmailField;
    private javax.swing.JPanel datesPanel;
    private javax.swing.JCheckBox paidCheck;
    private javax.swing.Box.Filler paymentSpacer;
    private javax.swing.JButton previewButton;
    private javax.swing.JLabel invoiceDataLabel;
    private javax.swing.JScrollPane paymentNotesScroll;
    private javax.swing.JLabel paymentNotesLabel;
    private javax.swing.JLabel productLabel;
    private javax.swing.JTextField descriptionField;
    private javax.swing.JLabel poHelpLabel;
    private javax.swing.JCheckBox markDefaultCheck;
    private javax.swing.JLabel issueDateLabel;
    private javax.swing.JPanel contentPanel;
    private javax.swing.JSeparator totalsSeparator;
    private javax.swing.Box.Filler clientColumnSpacer;
    private javax.swing.JPanel headerPanel;
    private javax.swing.Box.Filler notesSpacer;
}
