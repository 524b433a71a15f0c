/*
 * Hosts the program's menus and starts the program. main() prepares the company list on the event
 * thread and picks the active company or asks for one. It then opens that company through Common.
 * init() builds the Company, Documents, Products and Taxes menus, and each item opens a modal
 * dialog or runs a company action. Each company action that opens or deletes a company reloads
 * Common.companies, so that shared list follows the change.
 */
package brivomex.frames;

import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.sql.SQLException;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;

import brivomex.Common;
import brivomex.Company;
import brivomex.Messages;
import brivomex.beans.Estimate;
import brivomex.beans.Invoice;

/**
 * The main window of the program. Common creates it, titles it and calls init() once a company is
 * open; main() opens the company named in sb.properties or asks for one.
 */
public class MainFrame extends JFrame {

    /**
     * Only sets the window up; nothing is shown until init() calls setVisible. Closing the window
     * ends the program, and a null relative component centres it on the screen.
     */
    public MainFrame() {
        setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        setSize(900, 600);
        setLocationRelativeTo(null);
    }

    /**
     * Builds the menu bar for the open company and shows the window.
     */
    public void init() {
        // Each call builds a new menu bar, and setJMenuBar replaces any previous one.
        JMenuBar menuBar = new JMenuBar();

        JMenu companyMenu = new JMenu("Company");
        addItem(companyMenu, "New", new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                newCompany();
            }
        });
        addItem(companyMenu, "Open", new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                // With exclude null, the open company is also offered. A cancelled choice gives
                // null, which openCompany() ignores.
                openCompany(askCompany("Open company", false, null));
            }
        });
        addItem(companyMenu, "Delete", new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                deleteCompany();
            }
        });
        companyMenu.addSeparator();
        addItem(companyMenu, "Exit", new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                System.exit(0);
            }
        });
        menuBar.add(companyMenu);

        JMenu documentsMenu = new JMenu("Documents");
        addItem(documentsMenu, "New Invoice", new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                // The document dialogs are modal, so each handler returns only after its dialog
                // closes.
                new JDialogIssueInvoice(MainFrame.this, true).setVisible(true);
            }
        });
        addItem(documentsMenu, "Edit Invoice", new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                openInvoice("Edit Invoice", false);
            }
        });
        addItem(documentsMenu, "Copy Invoice", new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                openInvoice("Copy Invoice", true);
            }
        });
        documentsMenu.addSeparator();
        addItem(documentsMenu, "New Estimate", new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                new JDialogIssueEstimate(MainFrame.this, true).setVisible(true);
            }
        });
        addItem(documentsMenu, "Edit Estimate", new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                openEstimate("Edit Estimate", false, false);
            }
        });
        addItem(documentsMenu, "Copy Estimate", new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                openEstimate("Copy Estimate", true, false);
            }
        });
        addItem(documentsMenu, "Convert Estimate to Invoice", new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                // The convert flag takes precedence in openEstimate(), so the copy flag is false
                // here.
                openEstimate("Convert Estimate to Invoice", false, true);
            }
        });
        menuBar.add(documentsMenu);

        JMenu productsMenu = new JMenu("Products");
        addItem(productsMenu, "Products/Services", new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                new JDialogProductsReport(MainFrame.this, true).setVisible(true);
            }
        });
        menuBar.add(productsMenu);

        JMenu taxesMenu = new JMenu("Taxes");
        addItem(taxesMenu, "New Tax", new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                // The cast picks the constructor taking a Dialog owner, so the dialog has no
                // owner. Its createdTax is not read here.
                new JDialogTaxes((Dialog) null, true).setVisible(true);
            }
        });
        addItem(taxesMenu, "New Combined Tax", new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                new JDialogCombinedTax((Dialog) null, true, "").setVisible(true);
            }
        });
        menuBar.add(taxesMenu);

        setJMenuBar(menuBar);
        validate();
        setVisible(true);
    }

    private void addItem(JMenu menu, String text, ActionListener listener) {
        JMenuItem item = new JMenuItem(text);
        item.addActionListener(listener);
        menu.add(item);
    }

    /**
     * Asks for the number of an invoice and opens it for editing, or as a copy.
     */
    private void openInvoice(String title, boolean copy) {
        // The input dialog returns null on Cancel, which ends here. Any other text, even empty, is
        // trimmed and looked up.
        String number = JOptionPane.showInputDialog(this, "Invoice number", title, JOptionPane.QUESTION_MESSAGE);
        if (number == null) {
            return;
        }
        try {
            Invoice invoice = Invoice.findByNumber(Common.connection.getConnection(), number.trim());
            if (invoice == null) {
                Messages.showError(this, "There is no invoice with this number.", "Error");
            } else {
                new JDialogIssueInvoice(this, true, invoice, copy).setVisible(true);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            Messages.showError(this, ex.getMessage(), "Error");
        }
    }

    /**
     * Asks for the number of an estimate and opens it for editing, as a copy, or as a new invoice.
     */
    private void openEstimate(String title, boolean copy, boolean convert) {
        String number = JOptionPane.showInputDialog(this, "Estimate number", title, JOptionPane.QUESTION_MESSAGE);
        if (number == null) {
            return;
        }
        try {
            Estimate estimate = Estimate.getByNumber(Common.connection.getConnection(), number.trim());
            if (estimate == null) {
                Messages.showError(this, "There is no estimate with this number.", "Error");
            } else if (convert) {
                // Converting opens the invoice dialog from the estimate, with no owner window,
                // rather than the estimate dialog.
                new JDialogIssueInvoice((Dialog) null, true, estimate).setVisible(true);
            } else {
                new JDialogIssueEstimate(this, true, estimate, copy).setVisible(true);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            Messages.showError(this, ex.getMessage(), "Error");
        }
    }

    /**
     * A null company means the user made no choice, so nothing changes.
     */
    private void openCompany(Company company) {
        if (company == null) {
            return;
        }
        try {
            Common.openCompany(company);
            // The list is reloaded with the opened company's name, the same argument main() passes
            // from the properties before it looks for the company through isActive().
            Common.companies = Company.loadCompanies(company.getName());
        } catch (SQLException ex) {
            ex.printStackTrace();
            Messages.showError(this, ex.getMessage(), "Error");
        }
    }

    private void newCompany() {
        String name = JOptionPane.showInputDialog(this, "Company name", "New company", JOptionPane.QUESTION_MESSAGE);
        // Cancel, or a name made only of spaces, creates nothing.
        if (name == null || name.trim().isEmpty()) {
            return;
        }
        try {
            openCompany(Common.createCompany(name.trim()));
        } catch (Exception ex) {
            Messages.showError(this, ex.getMessage(), "Error");
        }
    }

    /**
     * Deletes one of the companies that is not open; its database is kept as brivomex.db.deleted.
     */
    private void deleteCompany() {
        // The open company is excluded from the list, so it cannot be chosen for deletion.
        Company company = askCompany("Delete company", false, Common.getSelectedCompany().getName());
        if (company != null && Messages.showConfirmation(this, "Delete the company " + company.getName() + "?",
                "Confirmation") == JOptionPane.YES_OPTION) {
            if (!Company.deleteCompany(company)) {
                Messages.showError(this, "The company could not be deleted.", "Error");
            }
            // The list is reloaded whether or not the deletion succeeded, keeping the open
            // company's name as its argument.
            Common.companies = Company.loadCompanies(Common.getSelectedCompany().getName());
        }
    }

    /**
     * Asks for one of the companies (leaving out the one named exclude); with allowNew a name
     * that is not listed can be typed, and that company is created.
     */
    private Company askCompany(String title, boolean allowNew, String exclude) {
        Vector<Company> list = Company.loadCompanies("");
        // The loop walks backwards so that removing an entry does not shift the ones still to be
        // checked. A null exclude never equals a name, so nothing is removed.
        for (int i = list.size() - 1; i >= 0; i--) {
            if (list.get(i).getName().equals(exclude)) {
                list.remove(i);
            }
        }
        JComboBox<Object> box = new JComboBox<Object>(list.toArray());
        // Only when allowNew is true can the user type a name that is not in the list.
        box.setEditable(allowNew);
        String message = allowNew ? "Choose a company or type the name of a new one" : "Choose a company";
        // While the frame is still hidden, as during startup, the question gets no parent window.
        if (JOptionPane.showConfirmDialog(isVisible() ? this : null, new Object[]{message, box}, title,
                JOptionPane.OK_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE) != JOptionPane.OK_OPTION) {
            return null;
        }
        // In an editable box, the editor holds either the picked entry or the typed text.
        Object selected = allowNew ? box.getEditor().getItem() : box.getSelectedItem();
        String name = selected == null ? "" : selected.toString().trim();
        // A name equal to a listed company returns that company, so typing an existing name does
        // not create a second one.
        for (Company company : list) {
            if (company.getName().equals(name)) {
                return company;
            }
        }
        // When new names are not allowed, or the name is blank, an unmatched choice gives null,
        // the same as Cancel.
        if (!allowNew || name.isEmpty()) {
            return null;
        }
        try {
            return Common.createCompany(name);
        } catch (Exception ex) {
            // A failure to create the company is shown without a parent and treated as no choice.
            Messages.showError(null, ex.getMessage(), "Error");
            return null;
        }
    }

    /**
     * Starts the program: opens the company named in sb.properties when it is listed, else asks
     * for one, which may be a new one. Ends when no company is chosen.
     */
    public static void main(String args[]) {
        try {
            // Nimbus is used when it is installed; otherwise the default look and feel stays. A
            // failure is logged and startup goes on.
            for (javax.swing.UIManager.LookAndFeelInfo info : javax.swing.UIManager.getInstalledLookAndFeels()) {
                if ("Nimbus".equals(info.getName())) {
                    javax.swing.UIManager.setLookAndFeel(info.getClassName());
                    break;
                }
            }
        } catch (Exception ex) {
            Logger.getLogger(MainFrame.class.getName()).log(Level.SEVERE, null, ex);
        }
        // The company choice and opening run on the event dispatch thread, after the look and feel
        // has been set.
        java.awt.EventQueue.invokeLater(new Runnable() {
            @Override
            public void run() {
                // The companies folder is created first, so loading the list finds an existing,
                // possibly empty, folder.
                new File(Common.companiesPath).mkdirs();
                Common.companies = Company.loadCompanies(Common.properties.getProperty("company", ""));
                Company company = null;
                // If several companies report active, the last one in the list wins.
                for (Company c : Common.companies) {
                    if (c.isActive()) {
                        company = c;
                    }
                }
                if (company == null) {
                    // When no company is active, the user is asked, and a new name may be typed.
                    company = Common.mainFrame.askCompany("Company", true, null);
                }
                if (company == null) {
                    // A cancelled or empty choice ends the program, because there is nothing to
                    // open.
                    System.exit(0);
                }
                Common.mainFrame.openCompany(company);
            }
        });
    }
}
