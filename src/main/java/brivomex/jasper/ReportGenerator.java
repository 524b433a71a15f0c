package brivomex.jasper;

import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.KeyboardFocusManager;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.WindowConstants;
import javax.swing.table.DefaultTableModel;

import net.sf.jasperreports.engine.JasperCompileManager;
import net.sf.jasperreports.engine.JasperExportManager;
import net.sf.jasperreports.engine.JasperFillManager;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.engine.JasperReport;
import net.sf.jasperreports.engine.data.JRTableModelDataSource;
import net.sf.jasperreports.engine.design.JasperDesign;
import net.sf.jasperreports.engine.xml.JRXmlLoader;
import net.sf.jasperreports.swing.JRViewer;

import brivomex.Common;
import brivomex.Messages;

/**
 * Shows a document in the report viewer and, when the user finalizes it, saves the document and
 * writes its PDF into the document's save folder.
 */
public class ReportGenerator {

    /**
     * A classpath resource; when it is absent, getReport throws before anything is shown.
     */
    private static final String TEMPLATE = "/brivomex/jasper/document.jrxml";

    /**
     * The compiled template, one per page size ("A4", "Letter"), compiled the first time that
     * size is previewed in this run.
     */
    private static final Map<String, JasperReport> REPORTS = new HashMap<String, JasperReport>();

    private final Document document;
    private JasperPrint jasperPrint;
    private boolean finalized = false;
    private boolean nextDoc = false;

    private JDialog dialog;
    private JRViewer viewer;
    private JPanel buttonsPanel;
    private JButton finalizeButton;
    private JButton finalizeNextButton;
    private JButton backButton;

    public ReportGenerator(Document document) {
        this.document = document;
    }

    /**
     * Fills the report with the document and shows it in a modal preview. Returns when the user
     * has finalized the document or gone back to edit it.
     */
    public void showPreview() throws Exception {
        // A copy, so whatever the fill adds to the map stays out of the document's own map.
        Map<String, Object> params = new HashMap<String, Object>(document.getJasperParams());
        // DefaultTableModel pads short rows (the placeholder row of an empty document) to the
        // column count.
        DefaultTableModel model = new DefaultTableModel(document.getDataForPrint(), document.getColumnsNames());
        // The first preview of a page size compiles the template, so that call is slower.
        jasperPrint = JasperFillManager.fillReport(getReport(document.getPageSizeText()), params,
                new JRTableModelDataSource(model));

        // Falls back to the main frame when no window of this application has focus.
        Window owner = KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusedWindow();
        if (owner == null) {
            owner = Common.mainFrame;
        }
        dialog = new JDialog(owner, Dialog.ModalityType.APPLICATION_MODAL);
        initComponents();
        Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
        // The size is capped by the screen; on a 1366x768 screen the dialog is 900 x 728.
        dialog.setSize(Math.min(900, screen.width), Math.min(1000, screen.height - 40));
        dialog.setLocationRelativeTo(owner);
        // Application-modal, so this blocks until a button or the close box disposes the dialog;
        // isFinalized and isNextDoc are read after that.
        dialog.setVisible(true);
    }

    public boolean isFinalized() {
        return finalized;
    }

    public boolean isNextDoc() {
        return nextDoc;
    }

    /**
     * The compiled template for the page size: "Letter" gets the US letter page, anything else A4.
     * The column width stays that of A4 and is centred on the page.
     */
    private static synchronized JasperReport getReport(String pageSize) throws Exception {
        // A null or unknown size falls back to A4.
        String key = "Letter".equalsIgnoreCase(pageSize) ? "Letter" : "A4";
        JasperReport report = REPORTS.get(key);
        if (report == null) {
            InputStream in = ReportGenerator.class.getResourceAsStream(TEMPLATE);
            if (in == null) {
                throw new Exception("The report template " + TEMPLATE + " is missing.");
            }
            JasperDesign design;
            try {
                design = JRXmlLoader.load(in);
            } finally {
                // The stream is closed even when the XML fails to load.
                in.close();
            }
            if (key.equals("Letter")) {
                // Letter is 612 x 792 points. With a column width of 555, the left margin is (612
                // - 555) / 2 = 28 and the right is 612 - 555 - 28 = 29; an odd point goes to the
                // right.
                int width = 612;
                int margin = (width - design.getColumnWidth()) / 2;
                design.setPageWidth(width);
                design.setPageHeight(792);
                design.setLeftMargin(margin);
                design.setRightMargin(width - design.getColumnWidth() - margin);
            }
            report = JasperCompileManager.compileReport(design);
            REPORTS.put(key, report);
        }
        return report;
    }

    private void initComponents() {
        GridBagConstraints gridBagConstraints;

        viewer = new JRViewer(jasperPrint);
        buttonsPanel = new JPanel();
        finalizeButton = new JButton();
        finalizeNextButton = new JButton();
        backButton = new JButton();

        // Closing the window works like "Back to edit": finalized stays false.
        dialog.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        dialog.setTitle("Preview");
        dialog.getContentPane().setLayout(new GridBagLayout());

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        dialog.getContentPane().add(viewer, gridBagConstraints);

        buttonsPanel.setLayout(new GridBagLayout());

        finalizeButton.setText("Finalize");
        finalizeButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                onFinalize(false);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.insets = new Insets(0, 0, 0, 8);
        buttonsPanel.add(finalizeButton, gridBagConstraints);

        finalizeNextButton.setText("Finalize and start next");
        finalizeNextButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                onFinalize(true);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.insets = new Insets(0, 0, 0, 8);
        buttonsPanel.add(finalizeNextButton, gridBagConstraints);

        backButton.setText("Back to edit");
        backButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                dialog.dispose();
            }
        });
        buttonsPanel.add(backButton, new GridBagConstraints());

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        gridBagConstraints.insets = new Insets(8, 8, 8, 8);
        dialog.getContentPane().add(buttonsPanel, gridBagConstraints);
    }

    /**
     * Saves the document, then writes its PDF. A failed save leaves the document unfinalized and
     * the preview open; once the save has gone through the document counts as finalized, even if
     * the PDF cannot be written.
     */
    private void onFinalize(boolean next) {
        try {
            document.save();
        } catch (Exception ex) {
            Messages.showError(dialog, ex.getMessage(), "Error");
            ex.printStackTrace();
            return;
        }
        // The flags change only after a successful save, so a failed save leaves nextDoc as it
        // was.
        finalized = true;
        nextDoc = next;
        try {
            exportPdf();
        } catch (Exception ex) {
            Messages.showError(dialog, "The document was saved, but its PDF could not be written: " + ex.getMessage(), "Error");
            ex.printStackTrace();
        }
        dialog.dispose();
    }

    /**
     * Writes the PDF as e.g. "invoice_12.pdf" into the document's save folder. Without one, the
     * company's invoices or estimates folder is used and becomes the save folder.
     */
    private void exportPdf() throws Exception {
        String folder = document.getSaveFilePath();
        if (folder == null || folder.isEmpty()) {
            // The chosen folder is written back into the document, so later exports use the same
            // one.
            folder = "estimate".equals(document.getDocumentTypeName()) ? Common.proformaPath : Common.invoicesPath;
            document.setSaveFilePath(folder);
        }
        File dir = new File(folder);
        // An existing folder is used as it is; mkdirs also creates any missing parent folders.
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new Exception("Cannot create the folder " + dir.getPath());
        }
        // A null number gives a name such as "invoice_.pdf".
        String number = document.getNumber() != null ? document.getNumber() : "";
        // Only the base name is sanitized, so the ".pdf" extension is always kept.
        String fileName = Common.sanitizeFileName(document.getDocumentTypeName() + "_" + number) + ".pdf";
        JasperExportManager.exportReportToPdfFile(jasperPrint, new File(dir, fileName).getPath());
    }
}
