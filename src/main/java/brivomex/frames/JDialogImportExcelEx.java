/*
 * Shows an always-modal dialog that lists the columns the sheet must have, lets the user choose a
 * file, and passes that file to Import.importProducts. The column list is built once, in the
 * constructor, from the keep-stocks flag, so changing the flag while the dialog is open does not
 * update the label. onBrowse only fills the path field. onImport first checks that the path names
 * an existing file, then runs the import. On failure it shows the error and stays open; on success
 * it confirms and disposes.
 */
package brivomex.frames;

import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.ArrayList;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.filechooser.FileNameExtensionFilter;

import brivomex.Common;
import brivomex.Config;
import brivomex.Messages;
import brivomex.excel.Import;
import brivomex.excel.NameType;
import brivomex.util.SBSwingUtils;

/**
 * Imports products/services from an Excel (.xls) sheet laid out as the products export writes it.
 */
public class JDialogImportExcelEx extends JDialog {

    /**
     * @param parent the dialog that opens this one
     * @param kind the kind of data to import; 2 = products/services
     */
    public JDialogImportExcelEx(Dialog parent, int kind) {
        // The second argument is always true, so the opener blocks until this dialog is disposed.
        super(parent, true);
        initComponents();
        // This has to follow initComponents, because columnsLabel is created there; called
        // earlier, setText would hit a null field.
        columnsLabel.setText(describeColumns());
        SBSwingUtils.setupWindow(this);
        SBSwingUtils.registerWindowKeys(this);
    }

    /**
     * The columns the sheet must have, in their order: with stocks kept, the quantity too (the
     * same flag test as Import.importProducts).
     */
    private String describeColumns() {
        // Only the exact string "false" turns stocks off. Any other value, such as "true" or
        // "yes", selects the list that includes the quantity column.
        boolean stocks = !Common.config.getFlag(Config.KEEP_STOCKS).equals("false");
        ArrayList<NameType> columns = stocks ? NameType.PRODUCTS_STOCK : NameType.PRODUCTS;
        // The html wrapper lets the JLabel break the line at <br> and show the names in bold. For
        // three columns A, B and C, the label reads "...these 3 columns...:<br><b>A, B, C</b>".
        String text = "<html>The first sheet must have these " + columns.size() + " columns, in this order, "
                + "with their names on the first row:<br><b>";
        // A separator goes before every name except the first, so the text has no leading or
        // trailing comma.
        for (int i = 0; i < columns.size(); i++) {
            text += (i > 0 ? ", " : "") + columns.get(i).name;
        }
        return text + "</b></html>";
    }

    private void initComponents() {
        GridBagConstraints gridBagConstraints;

        columnsLabel = new JLabel();
        fileLabel = new JLabel();
        fileField = new JTextField();
        browseButton = new JButton();
        buttonPanel = new JPanel();
        importButton = new JButton();
        closeButton = new JButton();

        // Closing the window disposes it in the same way as the Close button, with nothing
        // imported.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Import Products/Services");
        getContentPane().setLayout(new GridBagLayout());

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        // Spanning three grid columns lets the long label run across the file row's label, field
        // and button.
        gridBagConstraints.gridwidth = 3;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(10, 10, 5, 10);
        getContentPane().add(columnsLabel, gridBagConstraints);

        fileLabel.setText("Excel file (.xls)");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(5, 10, 5, 5);
        getContentPane().add(fileLabel, gridBagConstraints);

        fileField.setName("tfFile"); // NOI18N
        fileField.setPreferredSize(new Dimension(300, 25));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        // This is the only weighted cell in the row, so the path field takes any extra width when
        // the dialog is resized.
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        getContentPane().add(fileField, gridBagConstraints);

        browseButton.setText("Browse...");
        browseButton.setName("bBrowse"); // NOI18N
        browseButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                onBrowse(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.insets = new Insets(5, 5, 5, 10);
        getContentPane().add(browseButton, gridBagConstraints);

        buttonPanel.setLayout(new GridBagLayout());

        // The icon path is resolved against the working directory; if the file is not there, the
        // button shows only its text.
        importButton.setIcon(new ImageIcon("./images/buttons/Page_import.png")); // NOI18N
        importButton.setText("Import");
        importButton.setName("bImport"); // NOI18N
        importButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                onImport(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        buttonPanel.add(importButton, gridBagConstraints);

        closeButton.setText("Close");
        closeButton.setName("bClose"); // NOI18N
        closeButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                dispose();
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        buttonPanel.add(closeButton, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.gridwidth = 3;
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        gridBagConstraints.insets = new Insets(5, 10, 10, 5);
        getContentPane().add(buttonPanel, gridBagConstraints);

        pack();
    }

    /**
     * Lets the user pick the .xls file.
     */
    private void onBrowse(ActionEvent evt) {
        JFileChooser chooser = new JFileChooser();
        chooser.setFileFilter(new FileNameExtensionFilter("Excel 97-2003 workbook (*.xls)", "xls"));
        // Opening the chooser at the typed path means browsing again starts where the user left
        // off.
        if (!fileField.getText().trim().isEmpty()) {
            chooser.setSelectedFile(new File(fileField.getText().trim()));
        }
        // If the chooser is cancelled, the field keeps its previous text.
        if (chooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
            fileField.setText(chooser.getSelectedFile().getPath());
        }
    }

    /**
     * Imports the chosen file. On success the dialog says so and closes; on failure it shows the
     * import's message and stays open (the import is one transaction, so nothing was saved).
     */
    private void onImport(ActionEvent evt) {
        String path = fileField.getText().trim();
        File file = new File(path);
        // isFile is false both for missing paths and for directories, so both are rejected here
        // before the import is called.
        if (path.isEmpty() || !file.isFile()) {
            Messages.showError(this, "Please choose an existing .xls file.", "Import");
            return;
        }
        try {
            Import.importProducts(file);
        } catch (Exception e) {
            e.printStackTrace();
            String message = e.getMessage();
            if (message == null || message.trim().isEmpty()) {
                message = "The file could not be imported!";
            }
            Messages.showError(this, message, "Import");
            return;
        }
        // The success message is reached only when importProducts returns without throwing.
        JOptionPane.showMessageDialog(this, "The products/services were imported successfully!", "Import",
                JOptionPane.INFORMATION_MESSAGE);
        dispose();
    }

    // Variables declaration - do not modify
    private JButton browseButton;
    private JButton closeButton;
    private JButton importButton;
    private JLabel columnsLabel;
    private JLabel fileLabel;
    private JPanel buttonPanel;
    private JTextField fileField;
    // End of variables declaration
}
