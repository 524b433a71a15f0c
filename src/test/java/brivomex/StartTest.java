/*
 * Drives the program's start-up through its Swing windows, and each test begins with
 * Fixture.freshFolder. The first test calls MainFrame.main with no companies and names one in the
 * Company dialog. It checks that company's seed rows and saved setting, starts again, then
 * creates, opens and deletes companies through the Company menu. Last, it reopens a company whose
 * details have lost their state. The second test sets the password flags and reopens the selected
 * company through Fixture.later, so the Login dialog can be answered wrongly and then rightly. The
 * state both tests read is held in Common's static fields, which openCompany fills again.
 */
package brivomex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.j256.ormlite.dao.DaoManager;

import java.io.File;
import java.util.concurrent.Callable;
import java.util.function.Predicate;

import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JMenuItem;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

import org.junit.Test;

import brivomex.entities.CompanyDetailsEntity;
import brivomex.entities.FlagEntity;
import brivomex.entities.PageSizeEntity;
import brivomex.frames.JDialogLogin;
import brivomex.frames.MainFrame;

/**
 * The program's start: the company named in sb.properties is opened with its tables and seed rows;
 * a new one is asked for and created; the Company menu; the password login.
 */
public class StartTest {

    @Test
    public void startsAndManagesCompanies() throws Exception {
        Fixture.freshFolder();
        // a first run: no companies folder yet
        new File("companies").delete();
        // An empty list here is what makes main ask for a company instead of opening one.
        assertTrue(Company.loadCompanies("").isEmpty());
        MainFrame.main(new String[0]);
        JDialog ask = Fixture.window(JDialog.class, "Company");
        // Setting the combo box editor's item enters a name that is not among the listed
        // companies.
        Fixture.find(ask, JComboBox.class, all()).getEditor().setItem("Acme");
        Fixture.click(Fixture.button(ask, "OK"));
        Fixture.window(MainFrame.class, "Acme");
        // A new company is expected to get a tax named None already flagged deleted, one flag row,
        // two page-size rows and the currency symbol $.
        assertEquals("None", Common.tax.getTaxName());
        assertEquals("y", Common.tax.getDeleted());
        assertEquals(1, DaoManager.createDao(Common.connection.getConnection(), FlagEntity.class).countOf());
        assertEquals(2, DaoManager.createDao(Common.connection.getConnection(), PageSizeEntity.class).countOf());
        assertEquals("Acme", Common.companyDetails.getName());
        assertEquals("$", Common.companyDetails.getCurrency().getSymbol());
        // The opened company's name is written to sb.properties under the key company, and the
        // next start reads it from there.
        assertEquals("Acme", Common.loadProperties().getProperty("company"));

        // the next start opens the company named in sb.properties without asking
        Common.mainFrame.setTitle("");
        // The title was blanked just above, so a frame titled Acme can only come from this second
        // call to main.
        MainFrame.main(new String[0]);
        Fixture.window(MainFrame.class, "Acme");

        // The new company becomes the open one, which the frame title Beta shows.
        menu("New");
        ask = Fixture.window(JDialog.class, "New company");
        Fixture.find(ask, JTextField.class, all()).setText("Beta");
        Fixture.click(Fixture.button(ask, "OK"));
        Fixture.window(MainFrame.class, "Beta");

        menu("Open");
        choose("Open company", "Acme");
        Fixture.window(MainFrame.class, "Acme");

        // Deleting Beta renames its database file with a .deleted suffix rather than removing it,
        // and loadCompanies no longer counts Beta.
        menu("Delete");
        choose("Delete company", "Beta");
        Fixture.click(Fixture.button(Fixture.window(JDialog.class, "Confirmation"), "Yes"));
        Fixture.closed(JDialog.class, "Confirmation");
        assertFalse(new File("companies/Beta/dbfile/brivomex.db").exists());
        assertTrue(new File("companies/Beta/dbfile/brivomex.db.deleted").exists());
        assertEquals(1, Company.loadCompanies("").size());

        // a company whose details have no state yet still opens
        DaoManager.createDao(Common.connection.getConnection(), CompanyDetailsEntity.class)
                .updateRaw("UPDATE company_details SET state_id = NULL");
        // openCompany runs on the event thread through onEdt, with the state_id column just set to
        // NULL, and it must still load the details.
        Fixture.onEdt(() -> {
            Common.openCompany(Common.getSelectedCompany());
            return null;
        });
        assertEquals("Acme", Common.companyDetails.getName());
    }

    @Test
    public void asksForThePasswordWhenSet() throws Exception {
        Fixture.freshFolder();
        Fixture.openNewCompany("First");
        // Both flags must be set before the reopen below, which reads them and shows the Login
        // dialog.
        Common.config.setFlag(Config.USE_PASSWORD, "true");
        Common.config.setFlag(Config.PASSWORD, "secret");
        Common.mainFrame.setTitle("");
        // The reopen is posted with Fixture.later, so this thread stays free to answer the Login
        // dialog. The Runnable wraps the checked exception because run cannot throw it.
        Fixture.later(new Runnable() {
            @Override
            public void run() {
                try {
                    Common.openCompany(Common.getSelectedCompany());
                } catch (Exception ex) {
                    throw new RuntimeException(ex);
                }
            }
        });
        JDialogLogin login = Fixture.window(JDialogLogin.class, "Login");
        Fixture.find(login, JPasswordField.class, all()).setText("wrong");
        Fixture.click(Fixture.button(login, "OK"));
        // A wrong password shows an Error dialog, which must be dismissed before the login can be
        // tried again, and isOK stays false.
        Fixture.click(Fixture.button(Fixture.window(JDialog.class, "Error"), "OK"));
        Fixture.closed(JDialog.class, "Error");
        assertFalse(login.isOK());
        final JPasswordField password = Fixture.find(login, JPasswordField.class, all());
        // The field is set again on the event thread, and the second OK then lets the company
        // open.
        Fixture.onEdt(new Callable<Void>() {
            @Override
            public Void call() {
                password.setText("secret");
                return null;
            }
        });
        Fixture.click(Fixture.button(login, "OK"));
        Fixture.window(MainFrame.class, "First");
        assertTrue(login.isOK());
    }

    /**
     * Clicks the menu item with the given text, such as New, Open or Delete.
     */
    private static void menu(String text) {
        Fixture.click(Fixture.menuItem(text));
    }

    /**
     * Compares each combo entry's toString with the company name and selects the match, the last
     * one if names repeat. Without a match the selection stays as it was, and OK is still clicked.
     */
    private static void choose(String title, final String company) throws Exception {
        JDialog ask = Fixture.window(JDialog.class, title);
        JComboBox<?> box = Fixture.find(ask, JComboBox.class, all());
        for (int i = 0; i < box.getItemCount(); i++) {
            if (box.getItemAt(i).toString().equals(company)) {
                box.setSelectedIndex(i);
            }
        }
        Fixture.click(Fixture.button(ask, "OK"));
    }

    /**
     * A predicate that is true for every value, used where the component's class alone is meant to
     * pick it.
     */
    private static <T> Predicate<T> all() {
        return new Predicate<T>() {
            @Override
            public boolean test(T t) {
                return true;
            }
        };
    }
}
