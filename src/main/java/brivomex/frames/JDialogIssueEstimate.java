/*
 * Builds a modal Swing dialog for writing a new estimate, editing a stored one or starting a new
 * one from a copy, then hands the result to a report preview. Each constructor builds the
 * generated layout, then setupDialog fills in defaults. When an estimate is given, loadEstimate or
 * loadEstimateCopy then overwrites those defaults with stored values. Each added, loaded or edited
 * line becomes an InvoiceProductRecord in the records list, which the inner table model exposes
 * directly. After a line or discount change, recalculateTotals refreshes the subtotal, tax and
 * discount fields that previewEstimate later copies into a new Estimate. Field listeners keep the
 * ADD button, the edit-client pencil, the default-note checkbox and the date warnings in step with
 * what the user types.
 */
package brivomex.frames;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.dao.ForeignCollection;
import com.j256.ormlite.dao.GenericRawResults;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyVetoException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.sql.SQLException;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRootPane;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.ToolTipManager;
import javax.swing.border.LineBorder;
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
import brivomex.beans.EstimateProduct;
import brivomex.beans.Flag;
import brivomex.beans.PageSize;
import brivomex.beans.Product;
import brivomex.beans.SBDaoException;
import brivomex.beans.Tax;
import brivomex.entities.EstimateEntity;
import brivomex.entities.EstimateProductEntity;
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
import brivomex.util.SBSwingUtils;

/**
 * Implements Observer only to hear from the client field's selection source, which setupDialog
 * registers. update shows the edit-client pencil when a client is picked and hides it when the
 * choice is cleared. The package-level fields below are shared by the dialog, its anonymous
 * listeners and the inner table and listener classes.
 */
public class JDialogIssueEstimate extends javax.swing.JDialog implements Observer {

    /**
     * Created in setupDialog, not in initComponents, and placed into issueDatePanel and
     * validUntilPanel. They stay null until setupDialog has run, so nothing that reads a date may
     * run earlier. Their date change listeners are attached in addDateListeners, after the default
     * dates are set.
     */
    SBDatePicker issueDatePicker;
    SBDatePicker validUntilPicker;
    /**
     * Holds one InvoiceProductRecord per estimate line, in table order. ProductsTableModel.getData
     * returns this very list, so code adds to it and then fires a row-inserted event on the model.
     * previewEstimate, recalculateTotals and the product delete check all walk it.
     */
    ArrayList<Record> records = new ArrayList<Record>();
    /**
     * The client and product suggesters get a condition string that limits them to rows whose
     * deleted column is 'n'; the tax suggester gets none. Field initializers run before the
     * constructor body, so these exist when initComponents passes them to the suggestion fields.
     */
    SBACClients clientsSuggester = new SBACClients(" AND deleted = 'n' ");
    SBACProducts productsSuggester = new SBACProducts(" AND deleted = 'n' ");
    SBACTaxes taxesSuggester = new SBACTaxes();
    /**
     * Points to this dialog once setupDialog runs. Anonymous listeners and the inner table use it
     * as the parent for messages and child dialogs, since inside them this names the inner object.
     */
    JDialogIssueEstimate owner;
    /**
     * Number of fraction digits for every HALF_UP rounding of quantities, prices, values and
     * taxes, and for the decimal filters on the quantity, price and discount fields. With 2, a
     * value of 4.005 is stored as 4.01.
     */
    int decimalPlaces = 2;
    /**
     * Shared by all three help icons. The suspend handlers store the global ToolTipManager initial
     * delay here before setting it to zero, and the resume handlers put it back. It starts at 0,
     * which the resume handlers treat as nothing to restore.
     */
    int savedTooltipDelay = 0;
    /**
     * Loaded by loadCompanyDetails and reloaded at the start of previewEstimate. When the first
     * load fails it stays null, the currency symbol becomes empty and previewEstimate refuses to
     * go on.
     */
    CompanyDetails companyDetails = null;
    /**
     * Results of recalculateTotals: subtotal is the sum of line values, totalTax the discounted
     * tax, and discountAmount the negative discount. They are null until the first
     * recalculateTotals call, which setupDialog makes. previewEstimate copies them into the
     * Estimate, so each change to lines or discount has to be followed by a recalculation.
     */
    private BigDecimal totalTax, subtotal, discountAmount;
    /**
     * Printed before the grand total in the totals area; empty when company details could not be
     * loaded.
     */
    private String currencySymbol;

    /**
     * Set only by loadEstimate. previewEstimate takes the logo, layout, flag and sent state from
     * it so an edited estimate keeps them. It stays null for new estimates and for copies.
     */
    Estimate editedEstimate = null;
    
    /**
     * Installed as the root pane's glass pane in setupDialog. It shows the pinned editing warning
     * and the date-order warning over the form.
     */
    private LabelGlassPane glassPane = new LabelGlassPane();
    /**
     * Id of the estimate being edited, set by loadEstimate; 0 for a new estimate or a copy. isEdit
     * tests it, and previewEstimate passes it on through setFormerId.
     */
    Integer formerId = 0;
    /**
     * Number the estimate had when it was loaded for editing. The duplicate-number check in
     * previewEstimate skips its question while the field still holds this value, so saving an
     * edited estimate under its own number does not ask.
     */
    String originalNumber = "estimate";
    /**
     * Set from Estimate.usesPoNumber in setupDialog. When true, leaving the client field or
     * skipping the add-client action sends focus to the P.O. number field instead of the product
     * field.
     */
    private boolean poFieldFirst = false;
    /**
     * The Estimate most recently passed to the report preview. confirmClose clears it on each
     * close attempt, and callers can read it after the modal dialog returns.
     */
    public Estimate savedEstimate = null;
    
    /**
     * The stored default client note, read once when the dialog object is created. setupDialog
     * puts it into the note area, and updateDefaultNotesCheck compares the area against it to tick
     * Mark as default.
     */
    private String defaultNotes = Common.config.getFlag(Config.DEFAULT_ESTIMATE_NOTE);
    /**
     * Creates new form JDialogIssueEstimate
     */
    
    
    public JDialogIssueEstimate(Frame parent, boolean modal) {
        // initComponents must come first because setupDialog works on the components it creates.
        super(parent, modal);
        initComponents();
        setupDialog(parent);
    }
    
    /**
     * Same construction as the frame-parent form, for a dialog opened from another dialog.
     */
    public JDialogIssueEstimate(Dialog parent, boolean modal) {
        super(parent, modal);
        initComponents();
        setupDialog(parent);
    }
    
    /**
     * Builds the blank form first, with the suggested number, default note, default tax and dates,
     * then overwrites it from the given estimate. With copy true, a new estimate starts from the
     * estimate's lines; with copy false, the estimate itself is edited.
     */
    public JDialogIssueEstimate(Dialog parent, boolean modal, Estimate estimate, boolean copy) {
        super(parent, modal);
        initComponents();
        setupDialog(parent);
        if  (copy) {
            loadEstimateCopy(estimate);
        } else {
            loadEstimate(estimate);
        }
    } 
    
    /**
     * Frame-parent form of the constructor above, with the same edit-or-copy choice.
     */
    public JDialogIssueEstimate(Frame parent, boolean modal, Estimate estimate, boolean copy) {
        super(parent, modal);
        initComponents();
        setupDialog(parent);
        if  (copy) {
            loadEstimateCopy(estimate);
        } else {
            loadEstimate(estimate);
        }
    } 

    /**
     * This method is called from within the constructor to initialize the form.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        rootPanel = new javax.swing.JPanel();
        notesPanel = new javax.swing.JPanel();
        clientNoteLabel = new javax.swing.JLabel();
        privateNotesLabel = new javax.swing.JLabel();
        previewButton = new javax.swing.JButton();
        notesScrollPane = new javax.swing.JScrollPane();
        estimateNotesArea = new javax.swing.JTextArea();
        // Each change to the client note, including the setText calls in setupDialog and in both
        // loaders, re-runs updateDefaultNotesCheck. The Mark as default box therefore appears once
        // text exists and is ticked only while the text equals the stored default.
        estimateNotesArea.getDocument().addDocumentListener(new DocumentListener(){
            @Override
            public void insertUpdate(DocumentEvent e) {
                updateDefaultNotesCheck();
            }

            @Override
            public void removeUpdate(DocumentEvent e) {
                updateDefaultNotesCheck();
            }

            @Override
            public void changedUpdate(DocumentEvent e) {
                updateDefaultNotesCheck();
            }
            
        });
        internalNotesScrollPane = new javax.swing.JScrollPane();
        internalNotesArea = new javax.swing.JTextArea();
        markDefaultNotesCheck = new javax.swing.JCheckBox();
        notesFiller = new Box.Filler(new Dimension(0, 25), new Dimension(0, 25), new Dimension(0, 25));
        // The placeholder shown while the estimate has no lines. It is created here but moved into
        // productsPanel by setupDialog.
        noResultsPanel = new JPanelNoResults();
        estimatePanel = new javax.swing.JPanel();
        leftPanel = new javax.swing.JPanel();
        topPanel = new javax.swing.JPanel();
        clientPanel = new javax.swing.JPanel();
        clientLabel = new javax.swing.JLabel();
        clientField = new SBACPanelTextField(clientsSuggester, true, true);
        clientAddressLabel = new javax.swing.JLabel();
        editClientIcon = new javax.swing.JLabel();
        clientFillerLeft = new javax.swing.Box.Filler(new Dimension(0,50), new Dimension(0,50), new Dimension(0,50));
        clientFillerRight = new javax.swing.Box.Filler(new Dimension(25,0), new Dimension(25,0), new Dimension(25,0));
        estimateNumberPanel = new javax.swing.JPanel();
        estimateNumberLabel = new javax.swing.JLabel();
        poNumberLabel = new javax.swing.JLabel();
        estimateNumberField = new javax.swing.JTextField();
        poNumberField = new javax.swing.JTextField();
        poNumberHelpIcon = new javax.swing.JLabel();
        estimateNumberHelpIcon = new javax.swing.JLabel();
        datesPanel = new javax.swing.JPanel();
        issueDateLabel = new javax.swing.JLabel();
        validUntilLabel = new javax.swing.JLabel();
        issueDatePanel = new javax.swing.JPanel();
        validUntilPanel = new javax.swing.JPanel();
        productEntryPanel = new javax.swing.JPanel();
        productServiceLabel = new javax.swing.JLabel();
        productField = new SBACPanelTextField(productsSuggester, true, true);
        quantityField = new javax.swing.JTextField();
        quantityLabel = new javax.swing.JLabel();
        unitPriceLabel = new javax.swing.JLabel();
        unitPriceField = new javax.swing.JTextField();
        taxLabel = new javax.swing.JLabel();
        taxField = new SBACPanelTextField(taxesSuggester, true, true, true);
        addProductButton = new javax.swing.JButton();
        descriptionLabel = new javax.swing.JLabel();
        descriptionField = new javax.swing.JTextField();
        productHelpIcon = new javax.swing.JLabel();
        separator = new javax.swing.JSeparator();
        totalsContainerPanel = new javax.swing.JPanel();
        totalsPanel = new javax.swing.JPanel();
        totalsSeparator = new javax.swing.JSeparator();
        taxLinesLabel = new javax.swing.JLabel();
        taxValuesLabel = new javax.swing.JLabel();
        totalLabel = new javax.swing.JLabel();
        totalValueLabel = new javax.swing.JLabel();
        totalsFiller = new javax.swing.Box.Filler(new Dimension(300,0), new Dimension(300,0), new Dimension(300,0));
        discountPanel = new javax.swing.JPanel();
        discountCheck = new javax.swing.JCheckBox();
        discountField = new javax.swing.JTextField();
        percentLabel = new javax.swing.JLabel();
        productsPanel = new javax.swing.JPanel();
        // The table's model is the inner ProductsTableModel, whose data is the records list of
        // this dialog.
        productsTable = new ProductsTable();
        productsTable.setModel(new ProductsTableModel());
        // Puts the edit/delete button cell on the last column, index 7 of the eight, which is the
        // one column ProductsTableModel makes editable so that the cell can take clicks.
        new EditDeleteButtonCell((SBJTable) productsTable, productsTable.getColumnCount() - 1, 1, true);
        estimateDataPanel = new javax.swing.JPanel();
        estimateDataLabel = new javax.swing.JLabel();

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("New Estimate");
        // DISPOSE_ON_CLOSE is set just above. confirmClose runs from this listener before that
        // operation is applied and can switch it off for one close attempt when the user declines.
        addWindowListener(new java.awt.event.WindowAdapter() {
            public void windowClosing(java.awt.event.WindowEvent evt) {
                confirmClose(evt);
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

        previewButton.setFont(new java.awt.Font("Tahoma", java.awt.Font.BOLD, 11)); // NOI18N
        previewButton.setForeground(new java.awt.Color(35, 130, 165));
        previewButton.setIcon(new javax.swing.ImageIcon("./images/buttons/ico_right.png")); // NOI18N
        previewButton.setText("Preview Estimate");
        previewButton.setName("bPreview"); // NOI18N
        previewButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                // previewEstimate does all validation and building; the button only triggers it.
                previewEstimate(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.LAST_LINE_END;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        notesPanel.add(previewButton, gridBagConstraints);

        notesScrollPane.setBorder(null);
        notesScrollPane.setHorizontalScrollBarPolicy(javax.swing.ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);

        estimateNotesArea.setColumns(30);
        estimateNotesArea.setFont(new java.awt.Font("Tahoma", java.awt.Font.PLAIN, 11)); // NOI18N
        estimateNotesArea.setLineWrap(true);
        estimateNotesArea.setRows(5);
        estimateNotesArea.setWrapStyleWord(true);
        estimateNotesArea.setName("taNotes1"); // NOI18N
        notesScrollPane.setViewportView(estimateNotesArea);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        notesPanel.add(notesScrollPane, gridBagConstraints);

        internalNotesScrollPane.setBorder(null);
        internalNotesScrollPane.setHorizontalScrollBarPolicy(javax.swing.ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);

        internalNotesArea.setColumns(30);
        internalNotesArea.setFont(new java.awt.Font("Tahoma", java.awt.Font.PLAIN, 11)); // NOI18N
        internalNotesArea.setLineWrap(true);
        internalNotesArea.setRows(5);
        internalNotesArea.setWrapStyleWord(true);
        internalNotesArea.setName("taNotes2"); // NOI18N
        internalNotesScrollPane.setViewportView(internalNotesArea);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        notesPanel.add(internalNotesScrollPane, gridBagConstraints);

        markDefaultNotesCheck.setText("Mark as default");
        markDefaultNotesCheck.setOpaque(false);
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(0, 5, 0, 0);
        notesPanel.add(markDefaultNotesCheck, gridBagConstraints);
        
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 2;
        notesPanel.add(notesFiller, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTH;
        gridBagConstraints.weighty = 1.0;
        gridBagConstraints.insets = new java.awt.Insets(0, 16, 15, 16);
        rootPanel.add(notesPanel, gridBagConstraints);

        // Added to rootPanel only as a first parent. setupDialog adds the same panel to
        // productsPanel, and adding a component to a new container removes it from the old one.
        rootPanel.add(noResultsPanel, new java.awt.GridBagConstraints());

        estimatePanel.setBorder(new LineBorder(new java.awt.Color(195, 210, 219), 1, true));
        estimatePanel.setLayout(new java.awt.GridBagLayout());

        leftPanel.setBorder(javax.swing.BorderFactory.createLineBorder(new java.awt.Color(195, 210, 219)));
        leftPanel.setLayout(new java.awt.GridBagLayout());

        topPanel.setLayout(new java.awt.GridBagLayout());

        clientPanel.setLayout(new java.awt.GridBagLayout());

        clientLabel.setText("Client");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.weighty = 0.1;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        clientPanel.add(clientLabel, gridBagConstraints);

        clientField.setName("tfClient"); // NOI18N
        clientField.setPreferredSize(new java.awt.Dimension(200, 20));
        // Leaving the client field resolves what was typed: a selected client shows its address,
        // and typed text with no selection leads to the new-client form.
        clientField.addFocusListener(new java.awt.event.FocusAdapter() {
            public void focusLost(java.awt.event.FocusEvent evt) {
                clientFocusLost(evt);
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

        editClientIcon.setIcon(new javax.swing.ImageIcon("./images/buttons/Pencil.png")); // NOI18N
        editClientIcon.setToolTipText("Edit client");
        editClientIcon.setCursor(new java.awt.Cursor(java.awt.Cursor.HAND_CURSOR));
        // The pencil starts hidden and is shown or hidden by update as the client selection
        // changes. A click edits the selected client.
        editClientIcon.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseClicked(java.awt.event.MouseEvent evt) {
                editClient(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.weighty = 0.1;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        clientPanel.add(editClientIcon, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        clientPanel.add(clientFillerLeft, gridBagConstraints);
        
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 1;
        clientPanel.add(clientFillerRight, gridBagConstraints);
        
        
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        topPanel.add(clientPanel, gridBagConstraints);

        estimateNumberPanel.setLayout(new java.awt.GridBagLayout());

        estimateNumberLabel.setText("Estimate Number");
        estimateNumberLabel.setPreferredSize(new java.awt.Dimension(100, 20));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 3;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.EAST;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        estimateNumberPanel.add(estimateNumberLabel, gridBagConstraints);

        poNumberLabel.setText("P.O. Number");
        poNumberLabel.setPreferredSize(new java.awt.Dimension(100, 20));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 3;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.EAST;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        estimateNumberPanel.add(poNumberLabel, gridBagConstraints);

        estimateNumberField.setName("tfNumber"); // NOI18N
        estimateNumberField.setPreferredSize(new java.awt.Dimension(200, 20));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 4;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        estimateNumberPanel.add(estimateNumberField, gridBagConstraints);

        poNumberField.setName("tfNumber"); // NOI18N
        poNumberField.setPreferredSize(new java.awt.Dimension(200, 20));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 4;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        estimateNumberPanel.add(poNumberField, gridBagConstraints);

        poNumberHelpIcon.setIcon(new javax.swing.ImageIcon("./images/buttons/ico_help.png")); // NOI18N
        poNumberHelpIcon.setToolTipText("The Purchase Order Number entered here will appear on your estimate");
        poNumberHelpIcon.setCursor(new java.awt.Cursor(java.awt.Cursor.HAND_CURSOR));
        // Entering a help icon drops the shared tooltip delay to zero so its text shows at once;
        // leaving restores the saved delay.
        poNumberHelpIcon.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseEntered(java.awt.event.MouseEvent evt) {
                suspendPoNumberTooltip(evt);
            }
            public void mouseExited(java.awt.event.MouseEvent evt) {
                resumePoNumberTooltip(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 5;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        estimateNumberPanel.add(poNumberHelpIcon, gridBagConstraints);

        estimateNumberHelpIcon.setIcon(new javax.swing.ImageIcon("./images/buttons/ico_help.png")); // NOI18N
        estimateNumberHelpIcon.setToolTipText("You may change the suggested estimate number according to your preferences");
        estimateNumberHelpIcon.setCursor(new java.awt.Cursor(java.awt.Cursor.HAND_CURSOR));
        estimateNumberHelpIcon.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseEntered(java.awt.event.MouseEvent evt) {
                suspendEstimateNumberTooltip(evt);
            }
            public void mouseExited(java.awt.event.MouseEvent evt) {
                resumeEstimateNumberTooltip(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 5;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        estimateNumberPanel.add(estimateNumberHelpIcon, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTH;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.weighty = 0.1;
        topPanel.add(estimateNumberPanel, gridBagConstraints);

        datesPanel.setLayout(new java.awt.GridBagLayout());

        issueDateLabel.setText("Issue Date");
        issueDateLabel.setPreferredSize(new java.awt.Dimension(70, 14));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 6;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.EAST;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        datesPanel.add(issueDateLabel, gridBagConstraints);

        validUntilLabel.setText("Valid Until");
        validUntilLabel.setPreferredSize(new java.awt.Dimension(70, 14));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 6;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.EAST;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        datesPanel.add(validUntilLabel, gridBagConstraints);

        validUntilPanel.setMinimumSize(new java.awt.Dimension(80, 20));
        validUntilPanel.setName("tfData"); // NOI18N
        validUntilPanel.setPreferredSize(new java.awt.Dimension(10, 20));
        validUntilPanel.setLayout(new javax.swing.BoxLayout(validUntilPanel, javax.swing.BoxLayout.LINE_AXIS));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 7;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.ipadx = 120;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        datesPanel.add(validUntilPanel, gridBagConstraints);

        issueDatePanel.setMinimumSize(new java.awt.Dimension(80, 20));
        issueDatePanel.setName("tfData"); // NOI18N
        issueDatePanel.setPreferredSize(new java.awt.Dimension(10, 20));
        issueDatePanel.setLayout(new javax.swing.BoxLayout(issueDatePanel, javax.swing.BoxLayout.LINE_AXIS));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 7;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.ipadx = 120;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        datesPanel.add(issueDatePanel, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHEAST;
        gridBagConstraints.weightx = 0.1;
        topPanel.add(datesPanel, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.insets = new java.awt.Insets(0, 5, 0, 5);
        leftPanel.add(topPanel, gridBagConstraints);

        productEntryPanel.setLayout(new java.awt.GridBagLayout());

        productServiceLabel.setText("Product/Service");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        productEntryPanel.add(productServiceLabel, gridBagConstraints);

        productField.setName("tfProductService"); // NOI18N
        productField.setPreferredSize(new java.awt.Dimension(250, 20));
        // Leaving the product field with a selected product fills description, price, tax and
        // quantity from it. Temporary focus loss, such as when the window loses activation, is
        // ignored in productFocusLost.
        productField.addFocusListener(new java.awt.event.FocusAdapter() {
            public void focusLost(java.awt.event.FocusEvent evt) {
                productFocusLost(evt);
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
        quantityField.setName("tfQTY"); // NOI18N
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
        unitPriceField.setName("tfPrice"); // NOI18N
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
        taxField.setName("tfTax"); // NOI18N
        taxField.setPreferredSize(new java.awt.Dimension(100, 20));
        // Leaving the tax field moves focus to ADD when it is enabled, otherwise on to the
        // Discount box.
        taxField.addFocusListener(new java.awt.event.FocusAdapter() {
            public void focusLost(java.awt.event.FocusEvent evt) {
                taxFocusLost(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 5;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        productEntryPanel.add(taxField, gridBagConstraints);

        addProductButton.setIcon(new javax.swing.ImageIcon("./images/buttons/nav_ico_new.png")); // NOI18N
        addProductButton.setText("ADD");
        addProductButton.setName("bAdd"); // NOI18N
        // Tab from ADD goes straight to the Discount box, past the product table.
        addProductButton.setNextFocusableComponent(discountCheck);
        // A mouse listener still gets presses on a disabled button, while the action listener
        // below fires only when it is enabled. A click on a disabled ADD therefore reaches
        // validateBeforeAdd, which explains what is missing, and a click on an enabled one reaches
        // addProduct.
        addProductButton.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mousePressed(java.awt.event.MouseEvent evt) {
                validateBeforeAdd(evt);
            }
        });
        addProductButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                addProduct(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 6;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        productEntryPanel.add(addProductButton, gridBagConstraints);

        descriptionLabel.setText("Description");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        productEntryPanel.add(descriptionLabel, gridBagConstraints);

        descriptionField.setMinimumSize(new Dimension(200, 20));
        descriptionField.setPreferredSize(new Dimension(200, 20));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        productEntryPanel.add(descriptionField, gridBagConstraints);

        productHelpIcon.setIcon(new javax.swing.ImageIcon("./images/buttons/ico_help.png")); // NOI18N
        productHelpIcon.setToolTipText("<html>\nYou can customize the labels to appear on the printed documents in <b>Settings > Document Preferences</b>.<br>e.g. if you use <b>Services</b> rather than <b>Products</b>, etc\n</html>");
        productHelpIcon.setCursor(new java.awt.Cursor(java.awt.Cursor.HAND_CURSOR));
        productHelpIcon.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseExited(java.awt.event.MouseEvent evt) {
                resumeProductTooltip(evt);
            }
            public void mouseEntered(java.awt.event.MouseEvent evt) {
                suspendProductTooltip(evt);
            }
        });
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        productEntryPanel.add(productHelpIcon, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.ipadx = 1;
        gridBagConstraints.insets = new java.awt.Insets(0, 5, 0, 5);
        leftPanel.add(productEntryPanel, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new java.awt.Insets(10, 10, 10, 10);
        leftPanel.add(separator, gridBagConstraints);

        totalsContainerPanel.setLayout(new java.awt.GridBagLayout());

        totalsPanel.setLayout(new java.awt.GridBagLayout());

        totalsSeparator.setPreferredSize(new Dimension(300, 5));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        totalsPanel.add(totalsSeparator, gridBagConstraints);

        taxLinesLabel.setFont(new java.awt.Font("Tahoma", java.awt.Font.PLAIN, 12)); // NOI18N
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.LINE_START;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        totalsPanel.add(taxLinesLabel, gridBagConstraints);

        taxValuesLabel.setFont(new java.awt.Font("Tahoma", java.awt.Font.PLAIN, 12)); // NOI18N
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.LINE_END;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 10);
        totalsPanel.add(taxValuesLabel, gridBagConstraints);

        totalLabel.setFont(new java.awt.Font("Tahoma", java.awt.Font.BOLD, 12)); // NOI18N
        totalLabel.setForeground(new java.awt.Color(35, 130, 165));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.LINE_START;
        // The negative top inset pulls the Total row up toward the filler row above it.
        gridBagConstraints.insets = new java.awt.Insets(-5, 5, 5, 5);
        totalsPanel.add(totalLabel, gridBagConstraints);

        totalValueLabel.setFont(new java.awt.Font("Tahoma", java.awt.Font.BOLD, 12)); // NOI18N
        totalValueLabel.setForeground(new java.awt.Color(35, 130, 165));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.LINE_END;
        gridBagConstraints.insets = new java.awt.Insets(-5, 5, 5, 10);
        totalsPanel.add(totalValueLabel, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.gridwidth = 2;
        totalsPanel.add(totalsFiller, gridBagConstraints);
        
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.SOUTHEAST;
        gridBagConstraints.insets = new java.awt.Insets(0, 0, 0, 10);
        totalsContainerPanel.add(totalsPanel, gridBagConstraints);

        discountPanel.setLayout(new java.awt.GridBagLayout());

        discountCheck.setText("Discount");
        discountCheck.setMaximumSize(new java.awt.Dimension(90, 23));
        discountCheck.setMinimumSize(new java.awt.Dimension(90, 23));
        discountCheck.setPreferredSize(new java.awt.Dimension(90, 23));
        // toggleDiscount shows or hides the field and recalculates, so the total follows the box
        // at once.
        discountCheck.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                toggleDiscount(evt);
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
        // Each change to the discount text first recalculates the totals, then checks the range.
        // Text that does not parse, such as an empty field, throws inside the try and is ignored,
        // and recalculateTotals then counts the discount as 0.
        discountField.getDocument().addDocumentListener(new javax.swing.event.DocumentListener() {
            public void changedUpdate(javax.swing.event.DocumentEvent e) {
                recalculateTotals();
                try {
                    final BigDecimal percentage = new BigDecimal(discountField.getText());
                    // Outside 0 to 100 inclusive, the user is warned and the field is reset later
                    // on the event thread, because a document may not be changed from inside its
                    // own listener. Typing 150 warns and becomes 100.00; a negative value becomes
                    // 0.00. The reset text fires this listener again, this time in range.
                    if (percentage.compareTo(BigDecimal.ZERO) < 0 || percentage.compareTo(new BigDecimal(100)) > 0) {
                        Messages.showWarning(owner, "The discount percentage should be greater than 0 and smaller than or equal to 100", "Warning");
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
            // Same recalculation and range check as changedUpdate, for deletions.
            public void removeUpdate(javax.swing.event.DocumentEvent e) {
                recalculateTotals();
                try {
                    final BigDecimal percentage = new BigDecimal(discountField.getText());
                    if (percentage.compareTo(BigDecimal.ZERO) < 0 || percentage.compareTo(new BigDecimal(100)) > 0) {
                        Messages.showWarning(owner, "The discount percentage should be greater than 0 and smaller than or equal to 100", "Warning");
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
            // Same again for insertions, the path that ordinary typing takes.
            public void insertUpdate(javax.swing.event.DocumentEvent e) {
                recalculateTotals();
                try {
                    final BigDecimal percentage = new BigDecimal(discountField.getText());
                    if (percentage.compareTo(BigDecimal.ZERO) < 0 || percentage.compareTo(new BigDecimal(100)) > 0) {
                        Messages.showWarning(owner, "The discount percentage should be greater than 0 and smaller than or equal to 100", "Warning");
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
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        discountPanel.add(discountField, gridBagConstraints);

        percentLabel.setText("%");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 0;
        discountPanel.add(percentLabel, gridBagConstraints);
        
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.weighty = 0.1;
        totalsContainerPanel.add(discountPanel, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.SOUTH;
        gridBagConstraints.insets = new java.awt.Insets(0, 5, 0, 5);
        leftPanel.add(totalsContainerPanel, gridBagConstraints);

        // The vertical BoxLayout stacks its children top to bottom. setupDialog fixes their order
        // as header, placeholder, table. The table is not inside a scroll pane, so its header has
        // to be added to this panel by hand.
        productsPanel.setMaximumSize(new java.awt.Dimension(0, 500));
        productsPanel.setLayout(new javax.swing.BoxLayout(productsPanel, javax.swing.BoxLayout.Y_AXIS));
        productsTable.setName("tTableProducts"); // NOI18N
        // Added here and added again in setupDialog, which moves it to the end, after the header
        // and the placeholder.
        productsPanel.add(productsTable);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.SOUTH;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        leftPanel.add(productsPanel, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTH;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.weighty = 0.1;
        estimatePanel.add(leftPanel, gridBagConstraints);

        estimateDataPanel.setBorder(javax.swing.BorderFactory.createMatteBorder(1, 1, 0, 1, new java.awt.Color(203, 209, 213)));
        estimateDataPanel.setLayout(new java.awt.GridBagLayout());

        estimateDataLabel.setFont(new java.awt.Font("Tahoma", java.awt.Font.PLAIN, 12)); // NOI18N
        estimateDataLabel.setText("Estimate Data");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 5);
        estimateDataPanel.add(estimateDataLabel, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTH;
        estimatePanel.add(estimateDataPanel, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTH;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.weighty = 0.1;
        gridBagConstraints.insets = new java.awt.Insets(15, 15, 0, 15);
        rootPanel.add(estimatePanel, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        getContentPane().add(rootPanel, gridBagConstraints);

        pack();
    }// </editor-fold>//GEN-END:initComponents

    /**
     * Finishes the dialog after the generated layout. It installs the glass pane and a scrolling
     * content pane, creates the date pickers, wires the suggester actions and sizes the window for
     * the screen. It then fills defaults (number, tax, currency) and attaches the listeners that
     * keep ADD and the date warnings current. It ends with focus in the client field.
     */
    private void setupDialog(Component parent) {
        JRootPane pane = SwingUtilities.getRootPane(this);
        pane.setGlassPane(glassPane);
        // The checkbox shows only when a stored default note exists. The setText that follows
        // fires updateDefaultNotesCheck, which, for a non-empty default, leaves the box visible
        // and ticked because the text equals the default.
        markDefaultNotesCheck.setVisible(!defaultNotes.isEmpty());
        estimateNotesArea.setText(defaultNotes);
        // The font size of these labels is set to 0; the HTML that recalculateTotals puts into
        // them carries its own font-size styles.
        taxLinesLabel.setFont(new java.awt.Font("FreeSerif", java.awt.Font.PLAIN, 0));
        taxValuesLabel.setFont(new java.awt.Font("FreeSerif", java.awt.Font.PLAIN, 0));
        totalLabel.setFont(new java.awt.Font("FreeSerif", java.awt.Font.BOLD, 0));
        totalValueLabel.setFont(new java.awt.Font("FreeSerif", java.awt.Font.BOLD, 0));
        owner = this;
        // Row heights are recomputed after each model change. invokeLater defers the work until
        // the table has handled the event, so the new rows exist when they are measured.
        productsTable.getModel().addTableModelListener(new TableModelListener() {
            public void tableChanged(TableModelEvent e) {
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        SBTableUtilities.adjustRowHeights(productsTable, SBJTable.DEFAULT_ROW_HEIGHT);
                    }
                });
            }
        });

        // Moves the generated content pane into a JScrollPane, which then becomes the content
        // pane, so the form can scroll when the window is smaller than its layout, as the screen
        // sizing below can make it.
        JPanel pmain = (JPanel) this.getContentPane();
        JScrollPane mainJsp = new JScrollPane(pmain);
        mainJsp.getVerticalScrollBar().setUnitIncrement(30);
        mainJsp.setHorizontalScrollBarPolicy(javax.swing.ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        this.setContentPane(mainJsp);

        editClientIcon.setVisible(false);
        // Registers this dialog as an Observer of the client field's selection; update receives
        // the ITEM_SELECTED and SELECTION_CLEARED codes.
        clientField.getSbTextField().addSelectionObserver(this);
        
        // The issue date defaults to today and valid-until to today plus 14 days. loadEstimate
        // replaces both dates; loadEstimateCopy replaces only the issue date.
        Calendar calendar = Calendar.getInstance();
        issueDatePicker = new SBDatePicker(calendar.getTime());
        calendar.add(Calendar.DAY_OF_MONTH, 14);
        validUntilPicker = new SBDatePicker(calendar.getTime());
        issueDatePanel.add(issueDatePicker);
        validUntilPanel.add(validUntilPicker);
        SBSwingUtils.enableTabTraversal(estimateNotesArea);
        SBSwingUtils.enableTabTraversal(internalNotesArea);
        // Set up the no results panel
        noResultsPanel.setLabel("You haven't added any product/service to this estimate yet.");
        // The placeholder shows text only, with no icon.
        noResultsPanel.setIcon(null);
        // Order matters in this vertical box: header, then the no-results placeholder, then the
        // table. Adding the table again moves it after the placeholder.
        productsPanel.add(productsTable.getTableHeader());
        productsPanel.add(noResultsPanel);
        productsPanel.add(productsTable);
        // End of no results panel

        // Setup Autosuggest Panels (add remove and edit actions if needed)
        clientField.setAddNewActionListener(new AddNewClientListener());
        // Clients and products get add and delete actions; taxes get add and edit actions. The
        // listener classes are defined below, except EditTaxActionListener, which is given the tax
        // field and this dialog.
        clientField.setDeleteActionListener(new DeleteClientListener());
        productField.setAddNewActionListener(new AddNewProductListener());
        productField.setDeleteActionListener(new DeleteProductListener());
        taxField.setAddNewActionListener(new AddNewTaxListener());
        taxField.setEditActionListener(new EditTaxActionListener(taxField, owner));
        //End of Autosuggest Panels Setup

        // Adjust suggestion popup size according to the screen resolution 
        Dimension dim = java.awt.Toolkit.getDefaultToolkit().getScreenSize();
        // Popup size caps: a screen 768 pixels high gets 600x350. Other screens under 1024 pixels
        // high get 600 by half the height, such as 600x400 on an 800-pixel screen. Taller screens
        // keep the field's own limit.
        if (dim.height == 768) {
            clientField.setMaximumPopupSize(new Dimension(600, 350));
            productField.setMaximumPopupSize(new Dimension(600, 350));
            taxField.setMaximumPopupSize(new Dimension(600, 350));
        } else if (dim.height < 1024) {
            clientField.setMaximumPopupSize(new Dimension(600, dim.height / 2));
            productField.setMaximumPopupSize(new Dimension(600, dim.height / 2));
            taxField.setMaximumPopupSize(new Dimension(600, dim.height / 2));
        }
        // End of popup size adjustment

        //Adjust Dialog size to be less than the screen dimensions
        dim = java.awt.Toolkit.getDefaultToolkit().getScreenSize();
        // The height is 95% of the screen in all three cases. The width is 1000 on a 1024-wide
        // screen, 1088 above 1280, and 80% otherwise. A 1280x800 screen gives 1024x760.
        if (dim.width == 1024) {
            this.setPreferredSize(new java.awt.Dimension(1000, dim.height * 95 / 100));
        } else if (dim.width > 1280) {
            this.setPreferredSize(new java.awt.Dimension(1088, dim.height * 95 / 100));
        } else {
            this.setPreferredSize(new java.awt.Dimension(dim.width * 80 / 100, dim.height * 95 / 100));
        }
        // End of dialog size adjustment
        this.pack();
        SBSwingUtils.setupWindow(this);
        SBSwingUtils.registerWindowKeys(this);
        
        // Starts with the placeholder showing, because no lines exist yet.
        setHasResults(false);
        // Adjust dialog position to be on top of parent and focus textfield
        setLocationRelativeTo(parent);
        // Suggested here so that loadEstimate, which runs after setupDialog, can overwrite it with
        // the stored number; loadEstimateCopy keeps the suggestion.
        suggestEstimateNumber();
        notesScrollPane.getVerticalScrollBar().setUnitIncrement(30);
        notesScrollPane.getVerticalScrollBar().setUnitIncrement(30);
        // Preselects the default tax, if one exists, so a line can be added without touching the
        // tax field. The item's label is the tax name followed by " %" and its value is the
        // percentage. A failed lookup only prints the trace and leaves the field empty.
        try {
            TaxEntity tax = Tax.findDefaultTax(Common.connection.getConnection());
            if (tax != null) {
                taxField.selectItem(new AutosuggesterItem(tax.getId(), tax.getTaxName() + " %", tax.getTaxPercentage() + "", tax), tax.getTaxPercentage() + "");
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        
        // Company details are loaded before the first recalculateTotals, which prints the currency
        // symbol.
        loadCompanyDetails();
        // The discount field and percent sign start hidden unless the box is ticked.
        discountField.setVisible(discountCheck.isSelected());
        percentLabel.setVisible(discountCheck.isSelected());
        SBSwingUtils.setDecimalFilter(unitPriceField, decimalPlaces);
        SBSwingUtils.setDecimalFilter(quantityField, decimalPlaces);
        SBSwingUtils.setDecimalFilter(discountField, decimalPlaces);
        // First totals pass: subtotal, tax and discount amount become zero instead of null, and
        // the totals labels are filled in.
        recalculateTotals();
        poFieldFirst = Estimate.usesPoNumber(Common.connection);
        // The listeners are attached after the defaults above are set, so filling the defaults
        // does not trigger them. updateAddButton then sets ADD from the current fields; it is
        // normally disabled because the product field is empty.
        addDateListeners();
        addEntryListeners();
        updateAddButton();
        clientField.getSbTextField().requestFocus();
    }
    
    /**
     * Loads company details and takes the currency symbol from them. Either exception is printed
     * and leaves companyDetails null, which gives an empty symbol.
     */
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

    /**
     * Fills the estimate number field with the highest numeric part among non-deleted estimates
     * plus one, prefixed by the non-digit text of one number, and sets the help tooltip to match.
     */
    private void suggestEstimateNumber() {
        try {
            Dao<EstimateEntity, Integer> estimateDao = DaoManager.createDao(Common.connection.getConnection(), EstimateEntity.class);
            // Strips every ASCII letter and hyphen from each number and casts the rest to an
            // integer, so "EST-041" counts as 41 when finding the maximum. The letter column
            // keeps only the non-digit characters of one row, which becomes the prefix for the
            // suggestion. Numbers with no digits cast to 0.
            GenericRawResults<String[]> qr = estimateDao.queryRaw("SELECT ifnull(max(CAST(replace(replace(replace(replace(replace(replace(replace(replace(replace(replace(replace(replace(replace(replace(replace(replace(replace(replace(replace(replace(replace(replace(replace(replace(replace(replace(replace(lower(number), '-', ''), 'q', ''), 'w', ''), 'e', ''), 'r', ''), 't', ''), 'y', ''), 'u', ''), 'i', ''), 'o', ''), 'p', ''), 'a', ''), 's', ''), 'd', ''), 'f', ''), 'g', ''), 'h', ''), 'j', ''), 'k', ''), 'l', ''), 'm', ''), 'n', ''), 'b', ''), 'v', ''), 'c', ''), 'x', ''), 'z', '') AS integer)), 0) AS number, ifnull(replace(replace(replace(replace(replace(replace(replace(replace(replace(replace(number, '0', ''), '1', ''), '2', ''), '3', ''), '4', ''), '5', ''), '6', ''), '7', ''), '8', ''), '9', ''), '') as letter FROM estimate WHERE deleted='n'", new String[0]);
            // The loop keeps the values of the last row read. A row whose first column does not
            // parse as an int is skipped without changing max or letters. With no estimates, the
            // aggregate still yields one row of 0 and an empty prefix, so the suggestion is 1.
            int max = 0;
            String letters = "";
            for (String[] rowData : qr) {
                try {
                    max = Integer.parseInt(rowData[0]);
                    letters = rowData[1];
                } catch (Exception ex) {
                }
            }
            // Example: if the highest number is EST-041, the query gives 41 and EST-. The field
            // then shows EST-42 and the tooltip reads "Your last estimate number is EST-41".
            // Leading zeros are not kept.
            Integer suggestedNumber = max + 1;
            estimateNumberField.setText(letters + suggestedNumber.toString());
            // Adjust tooltip
            if (suggestedNumber == 1) {
                estimateNumberHelpIcon.setToolTipText("You may change the suggested estimate number according to your preferences");
            } else {
                estimateNumberHelpIcon.setToolTipText("Your last estimate number is " + letters + max);
            }
        } catch (SQLException ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Checks the entry row in the same order as updateAddButton and validateBeforeAdd, and turns
     * it into an InvoiceProductRecord with a computed value and tax. It appends the record to
     * records, tells the table, refreshes totals and resets the entry row with the default tax
     * reselected.
     */
    private void addProduct(java.awt.event.ActionEvent evt) {
        try {
            if (productField.getText().trim().isEmpty()) {
                Messages.showWarning(this, "Please supply a product/service to add to your invoice", "Warning");
                return;
            }
            BigDecimal quantity = BigDecimal.ZERO;
            try {
                // Zero is rejected through the same path as text that does not parse; negative
                // quantities pass.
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
                // Any price that parses passes, including zero and negative values.
                price = new BigDecimal(unitPriceField.getText());
            } catch (NumberFormatException nfe) {
                Messages.showError(this, "Please supply a valid Unit Price", "Error");
                return;
            }

            // The product is matched by the exact text in the product field, not by the suggestion
            // selection, so a typed name that matches a stored product reuses that product.
            ProductEntity pe = Product.findByName(Common.connection.getConnection(), productField.getText());
            Product product = ((pe == null) ? null : new Product(pe));
            AutosuggesterItem selectedItem = taxField.getSbTextField().getSelectedItem();
            if (selectedItem == null) {
                Messages.showWarning(this, "Please select a tax!", "Warning");
                return;
            }
            // The tax comes from the selected suggestion item, whose object is a TaxEntity.
            Tax tax = new Tax((TaxEntity) (selectedItem.getObj()));
            if (product == null) {
                // A name that matches no product becomes a new Product carrying this price and
                // tax. It is saved as deleted 'y' unless the save_products flag is "true", in
                // which case 'n'. When ask_products is "true", the user is asked first and the
                // answer is written into save_products, so it also governs later additions.
                product = new Product();
                product.setName(productField.getText());
                product.setPrice(price);
                product.setTax(tax);
                product.setDeleted("y");
                if (Common.config.getFlag("ask_products").equals("true")) {
                    JDialogQuestionMessageWithCheck q = new JDialogQuestionMessageWithCheck(owner, "Would you like to save this product/service to the database?", "ask_products");
                    q.setVisible(true);
                    Common.config.setFlag("save_products", (q.isYes() ? "true" : "false"));
                }
                product.setDeleted((Common.config.getFlag("save_products").equals("true") ? "n" : "y"));
            }
            // This will restore the product description that we insert.
            String nul = Character.toString((char) 0);
            // fillFromProduct put NUL characters where the stored description had line breaks,
            // because the field holds one line; each NUL becomes CR LF again here. So "Line one",
            // NUL, "Line two" is kept as two lines.
            product.setDescription(descriptionField.getText().replace(nul, "\r\n"));

            // The line value is quantity times price, rounded HALF_UP: 3 x 1.335 = 4.005 becomes
            // 4.01.
            BigDecimal value = quantity.multiply(price).setScale(decimalPlaces, RoundingMode.HALF_UP);
            BigDecimal taxValue = BigDecimal.ZERO;
            List<TaxEntity> combined = null;
            // A "normal" tax is a flat percentage of the value. For example, 20% of 4.01 is 0.802,
            // which is rounded to 0.80 further down.
            if (tax.getType().equals("normal")) {
                taxValue = value.multiply(tax.getTaxPercentage()).divide(new BigDecimal("100"));
            } else {
                // Any other tax type is built from component taxes. Each component's share is
                // stored on its TaxEntity through setTaxValue, and recalculateTotals later reads
                // it for the breakdown. With explicit order, each component applies to what
                // remains after the earlier ones. Value 100 with 10% then 5% gives shares of 10
                // and 4.5, a remainder of 85.5, and a tax of 100 - 85.5 = 14.5.
                combined = Tax.findComponentTaxes(Common.connection.getConnection(), tax.getId());
                taxValue = value;
                for (TaxEntity taxEntity : combined) {
                    BigDecimal auxValue = taxValue.subtract(taxValue.multiply(taxEntity.getTaxPercentage()).divide(new BigDecimal("100")));
                    taxEntity.setTaxValue(taxValue.subtract(auxValue));
                    if (tax.isExplicitOrder()) {
                        taxValue = auxValue;
                    }
                }
                // Without explicit order, taxValue stays equal to value throughout the loop, so
                // each component is taken from the full value (10 and 5 in the example). The line
                // tax is then the combined tax's own percentage of the value.
                if (tax.isExplicitOrder()) {
                    taxValue = value.subtract(taxValue);
                } else {
                    taxValue = value.multiply(tax.getTaxPercentage()).divide(new BigDecimal("100"));
                }
            }
            // All four amounts are rounded to decimalPlaces before storage, and the quantity is
            // then kept as text in the record.
            taxValue = taxValue.setScale(decimalPlaces, RoundingMode.HALF_UP);
            quantity = quantity.setScale(decimalPlaces, RoundingMode.HALF_UP);
            price = price.setScale(decimalPlaces, RoundingMode.HALF_UP);
            value = value.setScale(decimalPlaces, RoundingMode.HALF_UP);
            // The record holds the Product as well as the name and description as entered;
            // combined is null for normal taxes.
            records.add(new InvoiceProductRecord(product.getId(), product, product.getName(), product.getDescription(), quantity.toString(), price, value, taxValue, tax, combined));
            ProductsTableModel ptm = (ProductsTableModel) productsTable.getModel();
            // records is the model's data list, so the new row is already the last one. The event
            // only tells the table, whose listener from setupDialog then adjusts row heights.
            ptm.fireTableRowsInserted(ptm.getRowCount() - 1, ptm.getRowCount() - 1);
            recalculateTotals();
            productField.setText("");
            quantityField.setText("");
            unitPriceField.setText("");
            taxField.setText("");
            descriptionField.setText("");
            // Reselects the default tax so the next line starts like the first one.
            try {
                TaxEntity taxDefault = Tax.findDefaultTax(Common.connection.getConnection());
                if (taxDefault != null) {
                    taxField.selectItem(new AutosuggesterItem(taxDefault.getId(), taxDefault.getTaxName() + " %", taxDefault.getTaxPercentage() + "", taxDefault), taxDefault.getTaxPercentage() + "");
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

    /**
     * Checks the form, builds a complete Estimate from it and its lines, and opens the report
     * preview. Finalizing in the preview closes the dialog and may open a fresh one. Each refusal
     * or error resets the wait cursor before the method leaves.
     */
    private void previewEstimate(java.awt.event.ActionEvent evt) {
        
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        try {
            // Company details are loaded again here. A failure is ignored, so the value from
            // loadCompanyDetails stays, and only a null value stops the preview.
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
                Messages.showError(this, "Please select a Client for your estimate!", "Error");
                setCursor(null);
                return;
            }
            // A new Client is built from the selected client's id, and its fields are copied onto
            // the estimate further down.
            Client c = new Client(((Client) selectedClient.getObj()).getId());
            if (issueDatePicker.getDate() == null || validUntilPicker.getDate() == null) {
                Messages.showError(this, "Please select an Issue Date and a Valid Until Date for your estimate!", "Error");
                setCursor(null);
                return;
            }
            // At least one line is required before anything is built.
            if (records.size() <= 0) {
                Messages.showError(this, "Please add at least one product/service to your estimate before proceeding!", "Error");
                setCursor(null);
                return;
            }
            // A number that already exists asks for confirmation, unless the number is unchanged
            // since the estimate was loaded for editing.
            if (Estimate.getByNumber(Common.connection.getConnection(), estimateNumberField.getText()) != null && !originalNumber.equals(estimateNumberField.getText())) {
                if (Messages.showConfirmation(this, "You have already created an estimate with the same number. Would you like to continue?", "Confirmation") != JOptionPane.YES_OPTION) {
                    setCursor(null);
                    return;
                }
            }
            // At most one ordering question is asked. When a higher number exists on an earlier
            // date, the check for a lower number on a later date is skipped.
            boolean showSecond = true;
            if (Estimate.hasHigherNumberBefore(Common.connection.getConnection(), estimateNumberField.getText(), issueDatePicker.getDate())) {
                showSecond = false;
                if (Messages.showConfirmation(this, "<html>You have estimates with greater estimate number issued on a prior date.<br>Would you like to continue?</html>", "Confirmation") != JOptionPane.YES_OPTION) {
                    setCursor(null);
                    return;
                }
            }
            if (showSecond && Estimate.hasLowerNumberAfter(Common.connection.getConnection(), estimateNumberField.getText(), issueDatePicker.getDate())) {
                if (Messages.showConfirmation(this, "<html>You have estimates with smaller estimate number issued on a later date.<br>Would you like to continue?</html>", "Confirmation") != JOptionPane.YES_OPTION) {
                    setCursor(null);
                    return;
                }
            }
            // Colour and page size come from the last_color and last_page_size settings. A page
            // size that is not an integer throws here and ends in the error message at the bottom.
            String color = Common.config.getFlag("last_color");
            Integer page = Integer.parseInt(Common.config.getFlag("last_page_size"));
            Estimate e = new Estimate();
            e.setFormerId(formerId);
            e.setColor(color);
            e.setPoNumber(poNumberField.getText());
            e.setPageSize(new PageSize(page));
            e.setNumber(estimateNumberField.getText());
            e.setIssueDate(issueDatePicker.getDate());
            e.setValidUntil(validUntilPicker.getDate());
            e.setCompanyDetails(companyDetails);
            // New estimates take the latest flag and layout. An edited estimate keeps its own, and
            // an empty or missing logo is replaced by the marker string smart_edit_mode.
            e.setFlag(Flag.findLast(Common.connection.getConnection()));
            int lastLayout = Estimate.getLastLayout(Common.connection.getConnection());
            e.setLayout(lastLayout);
            if (editedEstimate != null) {
                String logo = editedEstimate.getDocumentLogo();
                e.setDocumentLogo((logo == null || logo.isEmpty()) ? "smart_edit_mode" : logo);
                e.setLayout(editedEstimate.getLayout());
                e.setFlag(editedEstimate.getFlag());
            }
            // Sent status is carried over only when editing an existing estimate.
            if (editedEstimate != null && formerId != 0) {
                e.setSent(editedEstimate.isSent());
            }
            e.setClient(c);
                e.setClientName(c.getName());
                e.setClientCode(c.getCode());
                e.setClientBillingAddress(c.getBillingAddress());
                e.setClientBillingCity(c.getBillingCity());
                e.setClientBillingZip(c.getBillingZip());
                e.setClientShippingAddress(c.getShippingAddress());
                e.setClientShippingCity(c.getShippingCity());
                e.setClientShippingZip(c.getShippingZip());
                
                // When all three shipping fields are empty, the billing address, city and zip are
                // used for shipping too.
                if (e.getClientShippingAddress().isEmpty() && 
                        e.getClientShippingCity().isEmpty() &&
                        e.getClientShippingZip().isEmpty()) {
                    e.setClientShippingAddress(c.getBillingAddress());
                    e.setClientShippingCity(c.getBillingCity());
                    e.setClientShippingZip(c.getBillingZip());
                }
                
                e.setClientEmail(c.getEmail());
                e.setClientTelephone(c.getTelephone());
                e.setClientContact(c.getContact());
                // Every previewed estimate is marked paid and not a draft.
                e.setIsPaid(true);
                e.setIsDraft(false);
                BigDecimal totalNoTax = subtotal;
                BigDecimal totalTax = this.totalTax;
                // totalAll matches the figure shown as Total: discounted tax plus subtotal plus
                // the negative discount amount, as traced in recalculateTotals. totalNoTax is the
                // subtotal before the discount.
                BigDecimal totalAll = this.totalTax.add(subtotal).add(discountAmount).setScale(decimalPlaces, RoundingMode.HALF_UP);
                // The stored discount is the typed percentage when the box is ticked and the text
                // parses; otherwise it is null.
                if (discountCheck.isSelected()) {
                    try {
                        BigDecimal discount = new BigDecimal(discountField.getText());
                        e.setDiscount(discount);
                    } catch (Exception ex) {
                        e.setDiscount(null);
                    }
                } else {
                    e.setDiscount(null);
                }
                e.setTotalNoTax(totalNoTax);
                e.setTotalTax(totalTax);
                e.setTotalAll(totalAll);
                e.setEstimateNotes(estimateNotesArea.getText());
                e.setInternalNotes(internalNotesArea.getText());
                e.setClientBillingState(c.getBillingState());
                // A missing shipping state falls back to the billing state.
                e.setClientShippingState((c.getShippingState() == null ? c.getBillingState() : c.getShippingState()));

                // An unchecked discount box or an unparsable field counts as 0.
                BigDecimal discount = BigDecimal.ZERO;
                try {
                    // This copy of the discount feeds the per-line tax below.
                    discount = new BigDecimal(discountCheck.isSelected() ? discountField.getText() : "0");
                } catch (Exception ex) {
                    discount = BigDecimal.ZERO;
                }

                // Each line becomes an EstimateProduct. Its totalNoTax is the value before the
                // discount, and the estimate discount applies to the tax only. Value 100, tax 20
                // and a 10% discount give a totalTax of 18 and a totalAll of 118. The line's own
                // discount fields stay at false and 0.
                for (Record r : records) {
                    InvoiceProductRecord invoiceRecord = (InvoiceProductRecord) r;
                    Product product = invoiceRecord.getProduct();
                    EstimateProduct estimateProduct = new EstimateProduct();
                    estimateProduct.setProduct(product);
                    estimateProduct.setName(invoiceRecord.getProductName());
                    estimateProduct.setDescription(invoiceRecord.getDescription());
                    estimateProduct.setMeasuringUnit(product.getMeasuringUnit());
                    estimateProduct.setPrice(invoiceRecord.getPrice());
                    estimateProduct.setQuantity(invoiceRecord.getQuantity());
                    estimateProduct.setHasTaxIncluded(false);
                    estimateProduct.setTax(invoiceRecord.getTax());
                    estimateProduct.setTotalNoTax(invoiceRecord.getValue());
                    estimateProduct.setTotalTax(invoiceRecord.getTaxValue().subtract(discount.divide(new BigDecimal(100)).multiply(invoiceRecord.getTaxValue())));
                    estimateProduct.setTotalAll(invoiceRecord.getValue().add(invoiceRecord.getTaxValue().subtract(discount.divide(new BigDecimal(100)).multiply(invoiceRecord.getTaxValue()))));
                    estimateProduct.setIsDiscount(false);
                    estimateProduct.setDiscountPercentage(0);
                    e.addProduct(estimateProduct);
                }
                // Print id 1 is set on every previewed estimate.
                e.setPrintId(1);
                e.setIsPaid(true);

                ReportGenerator r = new ReportGenerator(e);
                r.showPreview();
                // savedEstimate is set after the preview, whether or not the user finalized it
                // there.
                savedEstimate = e;
                // The note becomes the new default only when the box is both ticked and visible;
                // the box is hidden while the note is empty.
                if (markDefaultNotesCheck.isSelected() && markDefaultNotesCheck.isVisible()) {
                    Common.config.setFlag(Config.DEFAULT_ESTIMATE_NOTE, estimateNotesArea.getText());
                }
                // Finalizing disposes this dialog. When the preview also asked for a next
                // document, a blank estimate dialog opens on the main frame.
                if (r.isFinalized()) {
                    dispose();
                    if (r.isNextDoc()) {
                        JDialogIssueEstimate dlg = new JDialogIssueEstimate(Common.mainFrame, true);
                        dlg.setVisible(true);
                    }
                    
                }
            } catch (Exception e) {
                // Any exception while checking or building, including from the database helpers,
                // is shown with its message.
                Messages.showError(this, e.getMessage(), "Error");
                e.printStackTrace();
            }
            setCursor(null);
        }

    private void productFocusLost(java.awt.event.FocusEvent evt) {//GEN-FIRST:event_productFocusLost
        // Temporary focus loss is ignored, so switching away from the window does not refill the
        // entry fields.
        if (evt.isTemporary()) {
            return;
        }
        fillFromProduct();
    }//GEN-LAST:event_productFocusLost

    /**
     * Also called with a null event by both loaders, to show the loaded client's address; the
     * event is not read. Focus moves on before the selection is checked.
     */
    private void clientFocusLost(java.awt.event.FocusEvent evt) {//GEN-FIRST:event_clientFocusLost
        AutosuggesterItem aux = clientField.getSbTextField().getSelectedItem();
        if (poFieldFirst) {
            poNumberField.requestFocus();
        } else {
            productField.getSbTextField().requestFocus();
        }
        // Text with no selected item is handled here. If Client.findActiveByName finds a client
        // with exactly that name, the text is cleared. The new-client form then opens with
        // whatever text remains as its name, and a saved client is selected and its address shown.
        if (aux == null) {
            if (!clientField.getText().isEmpty()) {
                try {
                    if (Client.findActiveByName(Common.connection.getConnection(), clientField.getText()) != null) {
                        clientField.setText("");
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                JDialogClientData jDialogClientData = new JDialogClientData(this, true);
                jDialogClientData.setName(clientField.getText());
                jDialogClientData.setVisible(true);
                if (jDialogClientData.saved) {
                    Client c = jDialogClientData.getClient();
                    clientField.selectItem(new AutosuggesterItem(c.getId(), c.getName(), c.getName(), c), c.getName());
                    updateClientAddress();
                }
            }
            return;
        }
        updateClientAddress();
    }//GEN-LAST:event_clientFocusLost

    /**
     * Shows the selected client's address under the field in gray, as HTML prefixed "Ship To:".
     * The shipping parts are used when they give any text. Otherwise the billing parts are built
     * the same way. When neither gives text, the label stays empty.
     */
    private void updateClientAddress() {
        AutosuggesterItem aux = clientField.getSbTextField().getSelectedItem();
        Client cl = (Client) clientField.getSbTextField().getSelectedItem().getObj();
        String address = "";
        // The label is cleared first so that it stays blank when no address part exists.
        clientAddressLabel.setText(address);
        if (aux != null) {
            Client c = new Client(cl.getId());
            // With a street address the result is two lines: the street, then zip, city and state,
            // as in "12 Main St<br>10001 Springfield, IL".
            if (c.getShippingAddress() != null && !c.getShippingAddress().isEmpty()) {
                address = c.getShippingAddress();
                address += "<br>";
                address += c.getShippingZip() + " ";
                if (c.getShippingState() != null) {
                    if (c.getShippingState().getCity() != null && !c.getShippingState().getCity().isEmpty()) {
                        address += c.getShippingState().getCity() + ", ";
                    }
                    if (c.getShippingState().getState() != null && !c.getShippingState().getState().isEmpty()) {
                        address += c.getShippingState().getState();
                    }
                }
            } else {
                // Without a street, the parts are joined with " ,". Zip 10001, city Springfield
                // and state IL give "10001 ,Springfield ,IL"; a missing zip makes the text start
                // with the city.
                address += ((c.getShippingZip() == null) ? "" : c.getShippingZip());
                if (c.getShippingState() != null) {
                    if (c.getShippingState().getCity() != null && !c.getShippingState().getCity().isEmpty()) {
                        address += ((address.isEmpty()) ? "" : " ,") + c.getShippingState().getCity();
                    }
                    if (c.getShippingState().getState() != null && !c.getShippingState().getState().isEmpty()) {
                        address += ((address.isEmpty()) ? "" : " ,") + c.getShippingState().getState();
                    }
                }
            }
            clientAddressLabel.setForeground(java.awt.Color.GRAY);
            if (!address.isEmpty()) {
                clientAddressLabel.setText("<html> Ship To: " + address + "</html>");
                return;
            } else {
                if (c.getBillingAddress() != null && !c.getBillingAddress().isEmpty()) {
                    address = c.getBillingAddress();
                    address += "<br>";
                    address += c.getBillingZip() + " ";
                    if (c.getBillingState() != null) {
                        if (c.getBillingState().getCity() != null && !c.getBillingState().getCity().isEmpty()) {
                            address += c.getBillingState().getCity() + ", ";
                        }
                        if (c.getBillingState().getState() != null && !c.getBillingState().getState().isEmpty()) {
                            address += c.getBillingState().getState();
                        }
                    }
                } else {
                    address += ((c.getBillingZip() == null) ? "" : c.getBillingZip());
                    if (c.getBillingState() != null) {
                        if (c.getBillingState().getCity() != null && !c.getBillingState().getCity().isEmpty()) {
                            address += ((address.isEmpty()) ? "" : " ,") + c.getBillingState().getCity();
                        }
                        if (c.getBillingState().getState() != null && !c.getBillingState().getState().isEmpty()) {
                            address += ((address.isEmpty()) ? "" : " ,") + c.getBillingState().getState();
                        }
                    }
                }
                if (!address.isEmpty()) {
                    clientAddressLabel.setText("<html> Ship To: " + address + "</html>");
                    return;
                }
            }

        }
    }

    /**
     * Opens the client form in edit mode on a Client built from the selected id. When it is saved,
     * that object is selected again so the suggester holds the updated client, and the address
     * line is rebuilt.
     */
    private void editClient(java.awt.event.MouseEvent evt) {//GEN-FIRST:event_editClient
        AutosuggesterItem selectedClient = clientField.getSbTextField().getSelectedItem();
        if (selectedClient == null) {
            Messages.showError(this, "Please select a Client for your estimate!", "Error");
            return;
        }
        Client c = (Client)selectedClient.getObj();
        Client c1 = new Client(c.getId());
        JDialogClientData clientData = new JDialogClientData(c1, true, this, true);
        clientData.setVisible(true);
        if (clientData.saved) {
            clientField.selectItem(new AutosuggesterItem(c1.getId(), c1.getName(), c1.getName(), c1), c1.getName());
            updateClientAddress();
        }
        
        
    }//GEN-LAST:event_editClient

    private void suspendEstimateNumberTooltip(java.awt.event.MouseEvent evt) {//GEN-FIRST:event_suspendEstimateNumberTooltip
        // Only a positive delay is saved. When the current delay is already 0, the earlier saved
        // value is kept, so a zero is never stored and later restored.
        savedTooltipDelay = ToolTipManager.sharedInstance().getInitialDelay() > 0 ? ToolTipManager.sharedInstance().getInitialDelay() : savedTooltipDelay;
        ToolTipManager.sharedInstance().setInitialDelay(0);
    }//GEN-LAST:event_suspendEstimateNumberTooltip

    private void resumeEstimateNumberTooltip(java.awt.event.MouseEvent evt) {//GEN-FIRST:event_resumeEstimateNumberTooltip
        // Nothing is restored until a positive delay has been saved.
        if (savedTooltipDelay > 0) {
            ToolTipManager.sharedInstance().setInitialDelay(savedTooltipDelay);
        }
    }//GEN-LAST:event_resumeEstimateNumberTooltip

    /**
     * Runs before the dialog applies its default close operation. If there are lines or a selected
     * client, the user is asked. A refusal switches the operation to do-nothing so this close is
     * skipped, and invokeLater restores dispose-on-close for later attempts. An empty form closes
     * without asking.
     */
    private void confirmClose(java.awt.event.WindowEvent evt) {//GEN-FIRST:event_confirmClose
        if (records.size() > 0 || clientField.getSbTextField().getSelectedItem() != null) {
            if (Messages.showConfirmation(this, "You have already entered information on this estimate. You will    \n"
                    + "lose all data by closing the form.\n"
                    + "Are you sure you want to close the window?", "Confirmation") != JOptionPane.YES_OPTION) {
                setDefaultCloseOperation(javax.swing.WindowConstants.DO_NOTHING_ON_CLOSE);
                SwingUtilities.invokeLater(new Runnable() {
                    @Override
                    public void run() {
                        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
                    }
                });
            }
        }
        // savedEstimate is reset on each close attempt, whatever the answer.
        savedEstimate = null;
    }//GEN-LAST:event_confirmClose

    private void suspendPoNumberTooltip(java.awt.event.MouseEvent evt) {//GEN-FIRST:event_suspendPoNumberTooltip
        // Same delay handling as the estimate number help icon.
        savedTooltipDelay = ToolTipManager.sharedInstance().getInitialDelay() > 0 ? ToolTipManager.sharedInstance().getInitialDelay() : savedTooltipDelay;
        ToolTipManager.sharedInstance().setInitialDelay(0);
    }//GEN-LAST:event_suspendPoNumberTooltip

    private void resumePoNumberTooltip(java.awt.event.MouseEvent evt) {//GEN-FIRST:event_resumePoNumberTooltip
        // Same restore rule as the estimate number help icon.
        if (savedTooltipDelay > 0) {
            ToolTipManager.sharedInstance().setInitialDelay(savedTooltipDelay);
        }
    }//GEN-LAST:event_resumePoNumberTooltip

    /**
     * Runs on mouse press, before any action. When ADD is enabled it does nothing and addProduct
     * handles the click. When ADD is disabled it shows the first failing rule, in the same order
     * as updateAddButton: product text, nonzero quantity, a price that parses, a selected tax.
     */
    private void validateBeforeAdd(java.awt.event.MouseEvent evt) {//GEN-FIRST:event_validateBeforeAdd
        if (!addProductButton.isEnabled()) {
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
    }//GEN-LAST:event_validateBeforeAdd

    /**
     * Unticking hides the field, and recalculateTotals then ignores its text. Ticking shows the
     * field, recalculates with its current text and selects it for typing.
     */
    private void toggleDiscount(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_toggleDiscount
        discountField.setVisible(discountCheck.isSelected());
        percentLabel.setVisible(discountCheck.isSelected());
        recalculateTotals();
        if (discountCheck.isSelected()) {
            discountField.requestFocus();
            discountField.selectAll();
        }
    }//GEN-LAST:event_toggleDiscount

    private void suspendProductTooltip(java.awt.event.MouseEvent evt) {//GEN-FIRST:event_suspendProductTooltip
        // Same delay handling as the estimate number help icon.
        savedTooltipDelay = ToolTipManager.sharedInstance().getInitialDelay() > 0 ? ToolTipManager.sharedInstance().getInitialDelay() : savedTooltipDelay;
        ToolTipManager.sharedInstance().setInitialDelay(0);
    }//GEN-LAST:event_suspendProductTooltip

    private void resumeProductTooltip(java.awt.event.MouseEvent evt) {//GEN-FIRST:event_resumeProductTooltip
        // Same restore rule as the estimate number help icon.
        if (savedTooltipDelay > 0) {
            ToolTipManager.sharedInstance().setInitialDelay(savedTooltipDelay);
        }
    }//GEN-LAST:event_resumeProductTooltip

    private void taxFocusLost(java.awt.event.FocusEvent evt) {//GEN-FIRST:event_taxFocusLost
        // Focus goes to the next useful control: ADD if a line can be added, otherwise the
        // Discount box.
        if (addProductButton.isEnabled()) {
            addProductButton.requestFocus();
        } else {
            discountCheck.requestFocus();
        }
    }//GEN-LAST:event_taxFocusLost

    /**
     * Recomputes subtotal, discounted tax and discount amount from the model's records, rebuilds
     * the two-column HTML breakdown and the Total label, and shows or hides the placeholder. It is
     * the only method that assigns those three fields.
     */
    private void recalculateTotals() {
        // Formats with exactly two fraction digits and the default locale's grouping, so 1234.5
        // shows as 1,234.50 in an English locale. The display stays at 2 digits whatever
        // decimalPlaces holds.
        NumberFormat nf = NumberFormat.getInstance();
        nf.setMinimumFractionDigits(2);
        nf.setMaximumFractionDigits(2);
        ProductsTableModel ptm = (ProductsTableModel) productsTable.getModel();
        setHasResults(ptm.getRowCount() > 0);
        ArrayList<Record> data = ptm.getData();
        subtotal = BigDecimal.ZERO;
        totalTax = BigDecimal.ZERO;
        discountAmount = BigDecimal.ZERO;
        BigDecimal discount = BigDecimal.ZERO;
        LinkedHashMap<String, BigDecimal> mp = new LinkedHashMap<String, BigDecimal>();
        // show decides whether the breakdown and its separator are visible. It becomes true when a
        // discount parses or when a line's tax id differs from that of Common.tax.
        boolean show = false;
        // This first pass runs while subtotal is still zero, so the amount it stores is 0. Its
        // effect is to put the Discount key first in the map. The pass after the loop replaces the
        // value without moving the key.
        if (discountCheck.isSelected()) {
            try {
                discount = new BigDecimal(discountField.getText());
                discountAmount = discount.divide(new BigDecimal(100));
                discountAmount = discountAmount.multiply(subtotal).multiply(new BigDecimal(-1));
                mp.put("Discount (" + discount.toPlainString() + "%)", discountAmount);
                show = true;
            } catch (Exception ex) {
            }
        }
        for (Record item : data) {
            
            InvoiceProductRecord invoicesRecord = (InvoiceProductRecord) item;
            subtotal = subtotal.add(invoicesRecord.getValue());
            // The tax of each line is reduced by the discount percentage: a tax of 40 with a 10%
            // discount adds 36.
            totalTax = totalTax.add(invoicesRecord.getTaxValue().subtract(discount.divide(new BigDecimal(100)).multiply(invoicesRecord.getTaxValue())));
            Tax tax = invoicesRecord.getTax();
            // Lines whose tax id equals that of Common.tax count toward totalTax but add no
            // breakdown row.
            if (tax.getId() != Common.tax.getId()) {
                show = true; 
                BigDecimal calculatedTax = Tax.taxAmount(invoicesRecord.getValue(), tax.getTaxPercentage());
                BigDecimal taxToAdd = calculatedTax.subtract(discount.divide(new BigDecimal(100)).multiply(calculatedTax));
                if (tax.getType().equals("normal")) {
                    // Normal taxes are grouped under name and percentage, such as "VAT (20%)". Two
                    // lines that each add 10.00 under the same key merge into one row of 20.00.
                    if (mp.containsKey(tax.getTaxName() + " (" + tax.getTaxPercentage() + "%)")) {
                        mp.put(tax.getTaxName() + " (" + tax.getTaxPercentage() + "%)", mp.get(tax.getTaxName() + " (" + tax.getTaxPercentage() + "%)").add(taxToAdd));
                    } else {
                        mp.put(tax.getTaxName() + " (" + tax.getTaxPercentage() + "%)", taxToAdd);
                    }
                } else {
                    // Combined taxes add one row per component, using the share stored on each
                    // component TaxEntity when the line was computed; the Tax.taxAmount result
                    // above is not used on this path. A line whose component lookup failed has no
                    // component list and adds no rows.
                    List<TaxEntity> combinedTaxes = invoicesRecord.getCombinedTaxes();
                    if (combinedTaxes != null) {
                        for(TaxEntity taxEntity: combinedTaxes) {
                            calculatedTax = taxEntity.getTaxValue();
                            taxToAdd = calculatedTax.subtract(discount.divide(new BigDecimal(100)).multiply(calculatedTax));
                            if (mp.containsKey(taxEntity.getTaxName() + " (" + taxEntity.getTaxPercentage() + "%)")) {
                                mp.put(taxEntity.getTaxName() + " (" + taxEntity.getTaxPercentage() + "%)", mp.get(taxEntity.getTaxName() + " (" + taxEntity.getTaxPercentage() + "%)").add(taxToAdd));
                            } else {
                                mp.put(taxEntity.getTaxName() + " (" + taxEntity.getTaxPercentage() + "%)", taxToAdd);
                            }
                        }
                    }
                }
            }
        }

        // Second pass, with the final subtotal. A 10% discount on a subtotal of 200 stores -20.
        if (discountCheck.isSelected()) {
            try {
                discount = new BigDecimal(discountField.getText());
                discountAmount = discount.divide(new BigDecimal(100));
                discountAmount = discountAmount.multiply(subtotal).multiply(new BigDecimal(-1));
                mp.put("Discount (" + discount.toPlainString() + "%)", discountAmount);
                show = true;
            } catch (Exception ex) {
            }
        }

        Set s = mp.entrySet();
        Iterator it = s.iterator();
        // The two labels are parallel columns, names on the left and amounts on the right, lined
        // up by <br>. Subtotal is always the first row, followed by the map entries in insertion
        // order.
        String taxes = "<html><p style=\"font-size:11px;text-align:left\"> Subtotal<br>";
        String values = "<html><p style=\"font-size:11px;text-align:right\">" + nf.format(subtotal.setScale(decimalPlaces, RoundingMode.HALF_UP)) + "<br>";
        while (it.hasNext()) {
            Map.Entry m = (Map.Entry) it.next();
            String key = (String) m.getKey();
            BigDecimal value = (BigDecimal) m.getValue();
            taxes += key + "<br>";
            values += nf.format(value.setScale(decimalPlaces, RoundingMode.HALF_UP)) + "<br>";
        }
        totalTax.add(subtotal).setScale(decimalPlaces, RoundingMode.HALF_UP);
        taxes += "</p></html>";
        values += "</p></html>";
        taxLinesLabel.setText(taxes);
        taxValuesLabel.setText(values);
        // With no discount, and only lines taxed with Common.tax's tax, the breakdown and
        // separator are hidden and only the Total shows.
        taxLinesLabel.setVisible(show);
        taxValuesLabel.setVisible(show);
        totalsSeparator.setVisible(show);
        totalLabel.setText("<html><p style=\"font-size:13px;text-align:left\">Total</p></html>");
        // Grand total = totalTax + subtotal + discountAmount. A subtotal of 200 at 20% tax with a
        // 10% discount gives 36 + 200 - 20 = 216, the same as 180 plus 20% tax.
        totalValueLabel.setText("<html><p style=\"font-size:13px;text-align:left\">" + currencySymbol + " " + nf.format(this.totalTax.add(subtotal).add(discountAmount).setScale(decimalPlaces, RoundingMode.HALF_UP)) + "</p></html>");
    }

    /**
     * For a selected product suggestion, loads the product again by id and fills the entry row
     * from it: tax, description, price, and a quantity of 1 selected for overwriting. With no
     * selected item, nothing changes.
     */
    private void fillFromProduct() {
        AutosuggesterItem selectedItem = productField.getSbTextField().getSelectedItem();
        if (selectedItem != null) {
            Product prod = new Product(((ProductEntity) selectedItem.getObj()).getId());
            TaxEntity tax = prod.getTax();
            if (tax != null) {
                // A tax marked deleted empties the tax field, which keeps ADD disabled until
                // another tax is chosen, unless it is the tax with Common.tax's id. A product
                // without a tax leaves the current tax choice.
                if (tax.getDeleted().equals("y") && tax.getId() != Common.tax.getId()) {
                    taxField.setText("");
                } else {
                    taxField.selectItem(new AutosuggesterItem(tax.getId(), tax.getTaxName() + " %", tax.getTaxPercentage() + "", tax), tax.getTaxPercentage() + "");
                }
            }
            if (prod.getDescription() != null) {
                String nul = Character.toString((char) 0);
                // Line breaks become NUL characters so the description fits the one-line field;
                // addProduct turns them back.
                descriptionField.setText(prod.getDescription().replace("\n", nul));
            }
            unitPriceField.setText(prod.getPrice().toString());
            quantityField.requestFocus();
            quantityField.setText("1");
            quantityField.selectAll();
        }
    }
    
    /**
     * Switches the dialog to edit mode for a stored estimate. It records the estimate's id, number
     * and object for previewEstimate, selects its client, and rebuilds each line's record with the
     * tax computed as in addProduct, component taxes looked up again. It then copies notes, P.O.
     * number, number, discount and dates. Stored line totals are not reused.
     */
    private void loadEstimate(Estimate estimate) {
        // The pinned glass-pane message stays over the form while editing.
        glassPane.showPinnedMessage("Warning! Please be careful when editing existing documents!");
        setTitle("Edit Estimate");
        formerId = estimate.getId();
        originalNumber = estimate.getNumber();
        editedEstimate = estimate;
        Client c = new Client(estimate.getClient());
        clientField.selectItem(new AutosuggesterItem(c.getId(), c.getName(), c.getName(), c), c.getName());
        ForeignCollection<EstimateProductEntity> estimateProducts = estimate.getEstimateProducts();
        for (EstimateProductEntity item : estimateProducts) {
            BigDecimal quantity = item.getQuantity();
            BigDecimal price = item.getPrice();
            Tax tax = new Tax(item.getTax());
            BigDecimal value = quantity.multiply(price).setScale(decimalPlaces,  RoundingMode.HALF_UP);
            BigDecimal taxValue = BigDecimal.ZERO;
            List<TaxEntity> combined = null;
            if (tax.getType().equals("normal")) {
                taxValue = value.multiply(tax.getTaxPercentage()).divide(new BigDecimal("100"));
            } else {
                // If the component lookup fails, the trace is printed and the line keeps a tax of
                // zero with no component list.
                try {
                    combined = Tax.findComponentTaxes(Common.connection.getConnection(), tax.getId());
                    taxValue = value;
                    for (TaxEntity taxEntity : combined) {
                        BigDecimal auxValue = taxValue.subtract(taxValue.multiply(taxEntity.getTaxPercentage()).divide(new BigDecimal("100")));
                        taxEntity.setTaxValue(taxValue.subtract(auxValue));
                        if (tax.isExplicitOrder()) {
                            taxValue = auxValue;
                        }
                    }
                    if (tax.isExplicitOrder()) {
                        taxValue = value.subtract(taxValue);
                    } else {
                        taxValue = value.multiply(tax.getTaxPercentage()).divide(new BigDecimal("100"));
                    }
                } catch (Exception taxEx) {
                    taxEx.printStackTrace();
                }
            }
            taxValue = taxValue.setScale(decimalPlaces,  RoundingMode.HALF_UP);
            quantity = quantity.setScale(decimalPlaces,  RoundingMode.HALF_UP);
            price = price.setScale(decimalPlaces,  RoundingMode.HALF_UP);
            value = value.setScale(decimalPlaces,  RoundingMode.HALF_UP);
            Product product = new Product(item.getProduct());
            // Names and descriptions come from the stored line, not from the product, so wording
            // changed on the estimate is kept.
            records.add(new InvoiceProductRecord(product.getId(), product, item.getName(), item.getDescription(), quantity.toString(), price, value, taxValue, tax, combined));
            ProductsTableModel ptm = (ProductsTableModel) productsTable.getModel();
            ptm.fireTableRowsInserted(ptm.getRowCount() - 1, ptm.getRowCount() - 1);
        }
        estimateNotesArea.setText(estimate.getEstimateNotes());
        internalNotesArea.setText(estimate.getInternalNotes());
        poNumberField.setText(estimate.getPoNumber());
        estimateNumberField.setText(estimate.getNumber());
        // A stored discount ticks the box and fills the field. The document listener recalculates
        // as the text is set, and the calls below show the field.
        if (estimate.getDiscount() != null) {
            discountCheck.setSelected(true);
            discountField.setText(estimate.getDiscount().toString());
        }
        discountField.setVisible(discountCheck.isSelected());
        percentLabel.setVisible(discountCheck.isSelected());
        try {
            // Setting the dates fires the listeners from addDateListeners, so a stored valid-until
            // date earlier than the issue date shows the warning right away.
            issueDatePicker.setDate(estimate.getIssueDate());
            validUntilPicker.setDate(estimate.getValidUntil());
        } catch (PropertyVetoException ex) {
            ex.printStackTrace();
        }
        // clientFocusLost shows the loaded client's address and moves focus to the P.O. or product
        // field; the final recalculation covers all loaded lines.
        clientFocusLost(null);
        recalculateTotals();
    }
    
    /**
     * Prefills a new estimate from an existing one: client, lines, notes and discount are copied.
     * formerId, originalNumber and editedEstimate stay unset, so previewEstimate treats the result
     * as new. The suggested number, the empty P.O. number and the default valid-until date from
     * setupDialog are kept, and the issue date is set to today.
     */
    private void loadEstimateCopy(Estimate estimate) {
        Client c = new Client(estimate.getClient());
        clientField.selectItem(new AutosuggesterItem(c.getId(), c.getName(), c.getName(), c), c.getName());
        ForeignCollection<EstimateProductEntity> estimateProducts = estimate.getEstimateProducts();
        for (EstimateProductEntity item : estimateProducts) {
            BigDecimal quantity = item.getQuantity();
            BigDecimal price = item.getPrice();
            Tax tax = new Tax(item.getTax());
            BigDecimal value = quantity.multiply(price).setScale(decimalPlaces, RoundingMode.HALF_UP);
            BigDecimal taxValue = BigDecimal.ZERO;
            List<TaxEntity> combined = null;
            if (tax.getType().equals("normal")) {
                taxValue = value.multiply(tax.getTaxPercentage()).divide(new BigDecimal("100"));
            } else {
                try {
                    combined = Tax.findComponentTaxes(Common.connection.getConnection(), tax.getId());
                    taxValue = value;
                    for (TaxEntity taxEntity : combined) {
                        BigDecimal auxValue = taxValue.subtract(taxValue.multiply(taxEntity.getTaxPercentage()).divide(new BigDecimal("100")));
                        taxEntity.setTaxValue(taxValue.subtract(auxValue));
                        if (tax.isExplicitOrder()) {
                            taxValue = auxValue;
                        }
                    }
                    if (tax.isExplicitOrder()) {
                        taxValue = value.subtract(taxValue);
                    } else {
                        taxValue = value.multiply(tax.getTaxPercentage()).divide(new BigDecimal("100"));
                    }
                } catch (Exception taxEx) {
                    taxEx.printStackTrace();
                }

            }
            taxValue = taxValue.setScale(decimalPlaces, RoundingMode.HALF_UP);
            quantity = quantity.setScale(decimalPlaces, RoundingMode.HALF_UP);
            price = price.setScale(decimalPlaces, RoundingMode.HALF_UP);
            value = value.setScale(decimalPlaces, RoundingMode.HALF_UP);
            Product product = new Product(item.getProduct());
            records.add(new InvoiceProductRecord(product.getId(), product, item.getName(), item.getDescription(), quantity.toString(), price, value, taxValue, tax, combined));
            ProductsTableModel ptm = (ProductsTableModel) productsTable.getModel();
            ptm.fireTableRowsInserted(ptm.getRowCount() - 1, ptm.getRowCount() - 1);
        }
        estimateNotesArea.setText(estimate.getEstimateNotes());
        internalNotesArea.setText(estimate.getInternalNotes());
        if (estimate.getDiscount() != null) {
            discountCheck.setSelected(true);
            discountField.setText(estimate.getDiscount().toString());
        }
        discountField.setVisible(discountCheck.isSelected());
        percentLabel.setVisible(discountCheck.isSelected());
        try {
            issueDatePicker.setDate(new java.util.Date());
        } catch (PropertyVetoException ex) {
            ex.printStackTrace();
        }

        clientFocusLost(null);
        recalculateTotals();
    }
    
    /**
     * Both pickers run the same check when their date changes. If valid-until is earlier than the
     * issue date, a warning appears on the glass pane. Nothing is blocked or corrected, and an
     * unset date skips the check.
     */
    private void addDateListeners() {
        issueDatePicker.addPropertyChangeListener("date", new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent evt) {
                java.util.Date due = validUntilPicker.getDate();
                java.util.Date issue = issueDatePicker.getDate();
                if (due != null && issue != null && due.compareTo(issue) < 0) {
                    glassPane.showMessage("Warning! The <b>Valid Until</b> date is set before the <b>Issue Date</b>");
                }
            }
        });
        
        validUntilPicker.addPropertyChangeListener("date", new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent evt) {
                java.util.Date due = validUntilPicker.getDate();
                java.util.Date issue = issueDatePicker.getDate();
                if (due != null && issue != null && due.compareTo(issue) < 0) {
                    glassPane.showMessage("Warning! The <b>Valid Until</b> date is set before the <b>Issue Date</b>");
                }
            }
        });
    }
    
    /**
     * The box shows only while the note has text. It is ticked exactly when the text equals the
     * stored default, so any edit unticks it and typing the default back ticks it again.
     */
    private void updateDefaultNotesCheck() {
        markDefaultNotesCheck.setVisible(!estimateNotesArea.getText().isEmpty());
        markDefaultNotesCheck.setSelected(defaultNotes.equals(estimateNotesArea.getText()));
    }
    

    /**
     * Table model over the dialog's records list. Column names and widths are set here; removeRow
     * and replaceRow, used by the table, are inherited from SBArticoleTableModel.
     */
    public class ProductsTableModel extends SBArticoleTableModel {

        public ProductsTableModel() {
            super();
            // Eight columns, with Action at index 7 holding the edit/delete buttons; columnWidths
            // pairs with columnNames by index.
            columnNames = new String[]{"No.", "Product/Service", "Description", "QTY", "Unit Price", "Value", "Tax", "Action"};
            columnWidths = new int[]{50, 200, 200, 75, 75, 75, 75, 50};
        }

        public boolean isCellEditable(int rowIndex, int columnIndex) {

            // Only Action is editable, so the button cell there can take clicks. Changes to name,
            // description, amounts and tax go through editSelectedRow.
            if (columnIndex == 7) {
                return true;
            }
            return false;
        }

        /**
         * Returns the live list, not a copy, so additions to records appear in the table once an
         * event is fired.
         */
        public ArrayList<Record> getData() {
            return records;
        }
    }

    /**
     * Table for the estimate lines. It has a fixed 35-pixel header and renders and edits name and
     * description over several lines. A double-click opens the line editor, and both delete and
     * edit end with a totals refresh.
     */
    private class ProductsTable extends SBJTable {

        int lastRow;

        public ProductsTable() {
            super();
            this.getTableHeader().setMinimumSize(new Dimension(10, 35));
            this.getTableHeader().setPreferredSize(new Dimension(10, 35));
            this.getTableHeader().setMaximumSize(new Dimension(10000, 35));
            // A double-click on a row opens the line editor for the selected row.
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
            // A new renderer is built on each call. Columns 1 and 2 wrap text, and column 7 keeps
            // whatever the table returns for it, so the button cell installed there still applies.
            if (column == 1 || column == 2) {
                return new MultiLineCellRenderer(this);
            } else if (column == 7) {
                return super.getCellRenderer(row, column);
            } else {
                return new CellLabel();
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
            ProductsTableModel ptm = (ProductsTableModel) getModel();
            if (Messages.showConfirmation(productsPanel, "Are you sure you want to delete this product?", "Confirmation") == JOptionPane.YES_OPTION) {
                ptm.removeRow(getSelectedRow());
                recalculateTotals();
            }
        }

        @Override
        public void editSelectedRow() {
            ProductsTableModel ptm = (ProductsTableModel) getModel();
            InvoiceProductRecord ipr = (InvoiceProductRecord) ptm.getData().get(getSelectedRow());
            Product product = ipr.getProduct();
            // A line without a Product cannot be edited.
            if (product == null) {
                Messages.showError(this, "Product not found", "Error");
                return;
            }
            JDialogEditInvoiceProduct jd = new JDialogEditInvoiceProduct(owner, true, ipr.getProductName(), ipr.getDescription(), ipr.getQuantity(), ipr.getPrice(), ipr.getTax(), decimalPlaces, "Estimate");
            jd.setVisible(true);
            if (jd.isModified()) {
                BigDecimal quantity = jd.getQuantity();
                BigDecimal price = jd.getPrice();
                Tax tax = jd.getTax();
                BigDecimal value = quantity.multiply(price).setScale(decimalPlaces, RoundingMode.HALF_UP);
                BigDecimal taxValue = BigDecimal.ZERO;
                List<TaxEntity> combined = null;
                if (tax.getType().equals("normal")) {
                    taxValue = value.multiply(tax.getTaxPercentage()).divide(new BigDecimal("100"));
                } else {
                    try {
                        combined = Tax.findComponentTaxes(Common.connection.getConnection(), tax.getId());
                        taxValue = value;
                        for (TaxEntity taxEntity : combined) {
                            BigDecimal auxValue = taxValue.subtract(taxValue.multiply(taxEntity.getTaxPercentage()).divide(new BigDecimal("100")));
                            taxEntity.setTaxValue(taxValue.subtract(auxValue));
                            if (tax.isExplicitOrder()) {
                                taxValue = auxValue;
                            }
                        }
                        if (tax.isExplicitOrder()) {
                            taxValue = value.subtract(taxValue);
                        } else {
                            taxValue = value.multiply(tax.getTaxPercentage()).divide(new BigDecimal("100"));
                        }
                    } catch (Exception taxEx) {
                        taxEx.printStackTrace();
                    }
                }
                // Only the tax and value are rounded here; quantity and price go into the record
                // as the editor returned them.
                taxValue = taxValue.setScale(decimalPlaces, RoundingMode.HALF_UP);
                ipr = new InvoiceProductRecord(product.getId(), product, jd.getProductName(), jd.getDescription(), quantity.toString(), price, value, taxValue, tax, combined);
                ptm.replaceRow(ipr, getSelectedRow());
                recalculateTotals();
            }
        }
    }

    /**
     * Shows the gray-bordered placeholder row under the header when there are no lines and hides
     * it otherwise. recalculateTotals calls it with the model's row count.
     */
    public void setHasResults(boolean areResults) {
        if (areResults) {
            noResultsPanel.setVisible(false);
            productsPanel.revalidate();
            noResultsPanel.setBorder(null);
        } else {
            // A height of 23 keeps the placeholder to a single short row.
            noResultsPanel.setPreferredSize(new Dimension(10, 23));
            noResultsPanel.setVisible(true);
            noResultsPanel.setOpaque(false);
            productsPanel.repaint();
            productsPanel.revalidate();
            noResultsPanel.setBorder(BorderFactory.createLineBorder(Color.lightGray));
        }
    }

    /**
     * True after loadEstimate, provided the stored estimate's id is nonzero; false for new
     * estimates and copies.
     */
    public boolean isEdit() {
        return formerId != 0;
    }
    
    /**
     * Re-checks ADD on each text change in the product, tax, price and quantity fields. The two
     * suggestion fields also re-check on each key event, so key presses there count even when they
     * do not edit the text.
     */
    private void addEntryListeners() {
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

    /**
     * ADD is enabled only when the product text is not blank, the quantity parses and is nonzero,
     * the price parses and a tax suggestion is selected. Product "Design" with quantity 0 keeps it
     * disabled; quantity 2, price 50 and a selected tax enable it.
     */
    private void updateAddButton() {
        if (productField.getText().trim().isEmpty()) {
            addProductButton.setEnabled(false);
            return;
        }
        BigDecimal quantity = BigDecimal.ZERO;
        try {
            quantity = new BigDecimal(quantityField.getText());
            if (quantity.compareTo(BigDecimal.ZERO) == 0) {
                throw new NumberFormatException("zero");
            }
        } catch (NumberFormatException nfe) {
            addProductButton.setEnabled(false);
            return;
        }
        BigDecimal price = BigDecimal.ZERO;
        try {
            price = new BigDecimal(unitPriceField.getText());
        } catch (NumberFormatException nfe) {
            addProductButton.setEnabled(false);
            return;
        }
        AutosuggesterItem selectedItem = taxField.getSbTextField().getSelectedItem();
        if (selectedItem == null) {
            addProductButton.setEnabled(false);
            return;
        }
        addProductButton.setEnabled(true);
    }
    
    // Variables declaration - do not modify//GEN-BEGIN:variables
    private Box.Filler clientFillerLeft;
    private Box.Filler clientFillerRight;
    private Box.Filler totalsFiller;
    private Box.Filler notesFiller;
    private javax.swing.JButton addProductButton;
    private javax.swing.JButton previewButton;
    private javax.swing.JCheckBox markDefaultNotesCheck;
    private javax.swing.JCheckBox discountCheck;
    private javax.swing.JLabel editClientIcon;
    private javax.swing.JLabel clientAddressLabel;
    private javax.swing.JLabel clientLabel;
    private javax.swing.JLabel clientNoteLabel;
    private javax.swing.JLabel estimateNumberLabel;
    private javax.swing.JLabel privateNotesLabel;
    private javax.swing.JLabel totalLabel;
    private javax.swing.JLabel estimateDataLabel;
    private javax.swing.JLabel descriptionLabel;
    private javax.swing.JLabel productServiceLabel;
    private javax.swing.JLabel quantityLabel;
    private javax.swing.JLabel issueDateLabel;
    private javax.swing.JLabel validUntilLabel;
    private javax.swing.JLabel unitPriceLabel;
    private javax.swing.JLabel poNumberLabel;
    private javax.swing.JLabel percentLabel;
    private javax.swing.JLabel estimateNumberHelpIcon;
    private javax.swing.JLabel poNumberHelpIcon;
    private javax.swing.JLabel taxLinesLabel;
    private javax.swing.JLabel productHelpIcon;
    private javax.swing.JLabel totalValueLabel;
    private javax.swing.JLabel taxValuesLabel;
    private javax.swing.JLabel taxLabel;
    private javax.swing.JPanel validUntilPanel;
    private javax.swing.JPanel issueDatePanel;
    private javax.swing.JPanel productsPanel;
    private javax.swing.JPanel clientPanel;
    private javax.swing.JPanel estimateNumberPanel;
    private javax.swing.JPanel datesPanel;
    private javax.swing.JPanel estimatePanel;
    private javax.swing.JPanel discountPanel;
    private javax.swing.JPanel leftPanel;
    private javax.swing.JPanel topPanel;
    private JPanelNoResults noResultsPanel;
    private javax.swing.JPanel notesPanel;
    private javax.swing.JPanel productEntryPanel;
    private javax.swing.JPanel totalsPanel;
    private javax.swing.JPanel rootPanel;
    private javax.swing.JPanel estimateDataPanel;
    private javax.swing.JPanel totalsContainerPanel;
    private javax.swing.JScrollPane notesScrollPane;
    private javax.swing.JScrollPane internalNotesScrollPane;
    private javax.swing.JSeparator separator;
    private javax.swing.JSeparator totalsSeparator;
    private javax.swing.JTable productsTable;
    private javax.swing.JTextArea estimateNotesArea;
    private javax.swing.JTextArea internalNotesArea;
    private javax.swing.JTextField descriptionField;
    private javax.swing.JTextField discountField;
    private javax.swing.JTextField estimateNumberField;
    private javax.swing.JTextField poNumberField;
    private javax.swing.JTextField unitPriceField;
    private javax.swing.JTextField quantityField;
    private SBACPanelTextField clientField;
    private SBACPanelTextField productField;
    private SBACPanelTextField taxField;
    // End of variables declaration//GEN-END:variables

    class AddNewClientListener implements AddNewActionListener {

        @Override
        public void addNew(ActionEvent e) {
            // With text already in the field, the add action only moves focus on, leaving
            // clientFocusLost to offer the typed name as a new client. With an empty field, the
            // blank new-client form opens, and a saved client is selected before focus moves on.
            if (!clientField.getText().isEmpty()) {
                if (poFieldFirst) {
                    poNumberField.requestFocus();
                } else {
                    productField.getSbTextField().requestFocus();
                }
                return;
            }
            JDialogClientData jDialogClientData = new JDialogClientData(JDialogIssueEstimate.this, true);
            jDialogClientData.setVisible(true);
            if (jDialogClientData.saved) {
                Client c = jDialogClientData.getClient();
                clientField.selectItem(new AutosuggesterItem(c.getId(), c.getName(), c.getName(), c), c.getName());
                clientField.getSbTextField().transferFocus();
            }
        }
    }

    /**
     * Delete action for a client suggestion. After confirmation the client is deleted, or marked
     * deleted if deleting throws. The address line is cleared and the pencil hidden whether or not
     * the user confirmed.
     */
    class DeleteClientListener implements DeleteActionListener {

        @Override
        public void delete(ActionEvent e, AutosuggesterItem item) {
            try {
                Client c = (Client) item.getObj();
                if (Messages.showConfirmation(JDialogIssueEstimate.this, "Are you sure you want to delete client \"" + c.getName() + "\" ?", "Warning") == JOptionPane.YES_OPTION) {
                    try {
                        c.delete();
                    } catch (Exception ex) {
                        c.updateDeleted(true);
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                Messages.showError(JDialogIssueEstimate.this, ex.getMessage(), "Error");
            }
            clientAddressLabel.setText("");
            editClientIcon.setVisible(false);
        }
    }

    /**
     * Opens the new-product form. A saved product is selected, and fillFromProduct fills price,
     * tax and description, with quantity 1 ready to overwrite.
     */
    class AddNewProductListener implements AddNewActionListener {

        @Override
        public void addNew(ActionEvent e) {
            JDialogProductData jDialogProductData = new JDialogProductData(JDialogIssueEstimate.this, true);
            jDialogProductData.setVisible(true);
            if (jDialogProductData.saved) {
                Product p = jDialogProductData.getProduct();
                productField.selectItem(new AutosuggesterItem(p.getId(), p.getName(), p.getName(), p), p.getName());
                fillFromProduct();
                quantityField.requestFocus();
                quantityField.setText("1");
                quantityField.selectAll();
            }
        }
    }

    /**
     * Delete action for a product suggestion. It refuses while any line's record id equals the
     * product's id; otherwise it asks, then deletes, falling back to marking the product deleted.
     */
    class DeleteProductListener implements DeleteActionListener {

        @Override
        public void delete(ActionEvent e, AutosuggesterItem item) {
            try {
                Product p = (Product) item.getObj();
                for (Record record : records) {
                    // check if product is in use by the estimate
                    if (p.getId() == record.getId()) {
                        Messages.showError(JDialogIssueEstimate.this, "Product is in use on this estimate.\nYou can't delete it.", "Error");
                        return;
                    }
                }
                if (Messages.showConfirmation(JDialogIssueEstimate.this, "Are you sure you want to delete product \"" + p.getName() + "\" ?",
                        "Warning") == JOptionPane.YES_OPTION) {
                    try {
                        p.delete();
                    } catch (Exception ex) {
                        // Deletion failed, mark it as deleted instead
                        p.updateDeleted(true);
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                Messages.showError(JDialogIssueEstimate.this, ex.getMessage(), "Error");
            }
        }
    }

    /**
     * Opens the tax dialog. createdTax is null unless a tax was created there; a created tax is
     * selected with its text highlighted.
     */
    class AddNewTaxListener implements AddNewActionListener {

        @Override
        public void addNew(ActionEvent e) {
            JDialogTaxes jDialogTaxes = new JDialogTaxes(JDialogIssueEstimate.this, true);
            jDialogTaxes.setVisible(true);
            Tax tax = jDialogTaxes.createdTax;
            if (tax != null) {
                taxField.selectItem(new AutosuggesterItem(tax.getId(), tax.getTaxName() + " %", tax.getTaxPercentage() + "", tax), tax.getTaxPercentage() + "");
                taxField.getSbTextField().selectAll();
            }
        }
        
    }
    
    

    @Override
    public void update(Observable o, Object arg) {
        // Only notifications from the client field's selection source are handled, and other codes
        // leave the pencil as it is. The argument is cast to int, so it must be an Integer.
        if (clientField.getSbTextField().isSelectionSource(o)) {
            if ((int) arg == SBACTextField.ITEM_SELECTED) {
                editClientIcon.setVisible(true);
            } else if ((int) arg == SBACTextField.SELECTION_CLEARED) {
                editClientIcon.setVisible(false);
            }
        }
    }


    /**
     * @param args the command line arguments
     */
    public static void main(String args[]) {
        /* Set the Nimbus look and feel */
        //<editor-fold defaultstate="collapsed" desc=" Look and feel setting code (optional) ">
        try {
            // Standalone launch: selects the Nimbus look and feel when it is installed, logging
            // any failure, then opens a blank dialog on a new frame.
            for (javax.swing.UIManager.LookAndFeelInfo info : javax.swing.UIManager.getInstalledLookAndFeels()) {
                if ("Nimbus".equals(info.getName())) {
                    javax.swing.UIManager.setLookAndFeel(info.getClassName());
                    break;
                }
            }
        } catch (ClassNotFoundException ex) {
            java.util.logging.Logger.getLogger(JDialogIssueEstimate.class.getName()).log(java.util.logging.Level.SEVERE, null, ex);
        } catch (InstantiationException ex) {
            java.util.logging.Logger.getLogger(JDialogIssueEstimate.class.getName()).log(java.util.logging.Level.SEVERE, null, ex);
        } catch (IllegalAccessException ex) {
            java.util.logging.Logger.getLogger(JDialogIssueEstimate.class.getName()).log(java.util.logging.Level.SEVERE, null, ex);
        } catch (javax.swing.UnsupportedLookAndFeelException ex) {
            java.util.logging.Logger.getLogger(JDialogIssueEstimate.class.getName()).log(java.util.logging.Level.SEVERE, null, ex);
        }
        //</editor-fold>

        /* Create and display the dialog */
        java.awt.EventQueue.invokeLater(new Runnable() {
            public void run() {
                JDialogIssueEstimate dialog = new JDialogIssueEstimate(new javax.swing.JFrame(), true);
                dialog.addWindowListener(new java.awt.event.WindowAdapter() {
                    public void windowClosing(java.awt.event.WindowEvent e) {
                        // Closing this standalone dialog ends the JVM.
                        System.exit(0);
                    }
                });
                dialog.setVisible(true);
            }
        });
    }

}
