package brivomex;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.Window;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import jxl.Sheet;

import brivomex.swingutils.autosuggesters.SBACPanelTextField;

/**
 * Test helpers: a fresh working folder (tests run in target/test-work), a new open company, and a
 * small driver for the program's windows under Xvfb.
 */
public class Fixture {

    /**
     * Empties the folders the program writes and puts back the empty template database.
     */
    public static void freshFolder() throws Exception {
        // sb.properties is a file; delete handles files and folders alike.
        for (String path : new String[]{"companies", "test_company", "documents", "sb.properties", "userdata"}) {
            delete(new File(path));
        }
        // Recreated every time, because the loop above deleted userdata.
        new File("userdata/dbfile").mkdirs();
        new FileOutputStream("userdata/dbfile/brivomex.db").close();
        new File("companies").mkdirs();
    }

    /**
     * Copies the repository's images into the working folder, where the program looks for them.
     */
    public static void copyImages() throws Exception {
        // Relative to the working folder, which lies two levels below the repository.
        copy(new File("../../images"), new File("images"));
    }

    private static void copy(File from, File to) throws Exception {
        if (from.isDirectory()) {
            to.mkdirs();
            for (File child : from.listFiles()) {
                copy(child, new File(to, child.getName()));
            }
        } else {
            // REPLACE_EXISTING lets a repeated copy overwrite the earlier images.
            Files.copy(from.toPath(), to.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
    }

    private static void delete(File file) {
        // listFiles gives null for a plain file or a missing path, which ends the recursion.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        // The result is not checked; a missing path does nothing.
        file.delete();
    }

    /**
     * Creates and opens a company as the program's Company > New does.
     */
    public static Company openNewCompany(final String name) throws Exception {
        // The company is created on the calling thread; only opening it runs on the event thread.
        final Company company = Common.createCompany(name);
        onEdt(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                Common.openCompany(company);
                return null;
            }
        });
        return company;
    }

    /**
     * Blocks until the event thread has run the task. An exception it throws comes back wrapped in
     * ExecutionException. Calling this from the event thread would wait on itself forever.
     */
    public static <T> T onEdt(Callable<T> task) throws Exception {
        FutureTask<T> future = new FutureTask<T>(task);
        EventQueue.invokeLater(future);
        return future.get();
    }

    /**
     * Runs an action that may open a modal window, without waiting for it.
     */
    public static void later(Runnable action) {
        // Returns at once, so a modal dialog opened by the action does not block the test thread.
        EventQueue.invokeLater(action);
    }

    /**
     * Waits up to 10 s for a showing window of the type whose title contains the text.
     */
    public static <T extends Window> T window(Class<T> type, String title) throws Exception {
        // 200 rounds of 50 ms give the 10 s limit.
        for (int i = 0; i < 200; i++) {
            for (Window w : Window.getWindows()) {
                // A null title matches any window. Only JDialog and Frame titles are compared, and
                // a null title is compared as "null".
                if (type.isInstance(w) && w.isShowing()
                        && (title == null || (w instanceof JDialog && String.valueOf(((JDialog) w).getTitle()).contains(title))
                        || (w instanceof java.awt.Frame && String.valueOf(((java.awt.Frame) w).getTitle()).contains(title)))) {
                    // The 200 ms pause lets pending layout and painting settle before the test
                    // uses the window.
                    Thread.sleep(200);
                    return type.cast(w);
                }
            }
            Thread.sleep(50);
        }
        // On timeout, the message lists every showing window and the text of its option panes.
        String showing = "";
        for (Window w : Window.getWindows()) {
            if (w.isShowing()) {
                showing += " [" + w.getClass().getSimpleName() + " " + (w instanceof JDialog ? ((JDialog) w).getTitle()
                        : w instanceof java.awt.Frame ? ((java.awt.Frame) w).getTitle() : "");
                for (javax.swing.JOptionPane pane : all((Container) w, javax.swing.JOptionPane.class, x -> true)) {
                    showing += ": " + pane.getMessage();
                }
                showing += "]";
            }
        }
        throw new AssertionError("no window " + type.getSimpleName() + " '" + title + "'; showing:" + showing);
    }

    /**
     * Waits until no window of the type and title is showing.
     */
    public static void closed(Class<? extends Window> type, String title) throws Exception {
        // Unlike window(), only JDialog titles are compared here, so a Frame with a non-null title
        // always counts as closed.
        for (int i = 0; i < 200; i++) {
            boolean open = false;
            for (Window w : Window.getWindows()) {
                open |= type.isInstance(w) && w.isShowing() && (title == null || (w instanceof JDialog
                        && String.valueOf(((JDialog) w).getTitle()).contains(title)));
            }
            if (!open) {
                return;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("still open: " + title);
    }

    /**
     * Depth first, a parent before its children; the search still goes on inside a match.
     */
    public static <T extends Component> List<T> all(Container root, Class<T> type, Predicate<T> test) {
        List<T> found = new ArrayList<T>();
        for (Component c : root.getComponents()) {
            if (type.isInstance(c) && test.test(type.cast(c))) {
                found.add(type.cast(c));
            }
            if (c instanceof Container) {
                found.addAll(all((Container) c, type, test));
            }
        }
        return found;
    }

    /**
     * Returns the first match in that order and throws rather than returning null.
     */
    public static <T extends Component> T find(Container root, Class<T> type, Predicate<T> test) {
        List<T> found = all(root, type, test);
        if (found.isEmpty()) {
            throw new AssertionError("no " + type.getSimpleName() + " in " + root.getName());
        }
        return found.get(0);
    }

    public static AbstractButton button(Container root, final String text) {
        return find(root, AbstractButton.class, new Predicate<AbstractButton>() {
            @Override
            public boolean test(AbstractButton b) {
                // Only showing buttons count, so hidden buttons with the same text are skipped.
                return text.equals(b.getText()) && b.isShowing();
            }
        });
    }

    /**
     * Closes the dialogs a test leaves open, so the next test of the class starts clean.
     */
    public static void closeDialogs() throws Exception {
        // Disposes every JDialog, owned or not, including the ones holding option panes.
        onEdt(() -> {
            for (Window window : Window.getWindows()) {
                if (window instanceof JDialog) {
                    window.dispose();
                }
            }
            return null;
        });
    }

    /**
     * The item of the main window's menu bar with the text.
     */
    public static JMenuItem menuItem(String text) {
        // Only the direct entries of each top-level menu are searched; items inside submenus are
        // not found.
        JMenuBar bar = Common.mainFrame.getJMenuBar();
        for (int i = 0; i < bar.getMenuCount(); i++) {
            for (Component c : bar.getMenu(i).getMenuComponents()) {
                if (c instanceof JMenuItem && text.equals(((JMenuItem) c).getText())) {
                    return (JMenuItem) c;
                }
            }
        }
        throw new AssertionError("no menu item " + text);
    }

    /**
     * Clicks a button on the event thread without waiting: the click may open a modal window.
     */
    public static void click(final AbstractButton button) {
        // doClick runs on the event thread, as Swing requires.
        later(new Runnable() {
            @Override
            public void run() {
                button.doClick();
            }
        });
    }

    /**
     * Waits up to 10 s for a showing component of the type (in any showing window) that passes
     * the test, e.g. a JFileChooser or a JOptionPane.
     */
    public static <T extends Component> T showing(Class<T> type, Predicate<T> test) throws Exception {
        // Same 10 s limit as window(); the component itself must be showing too.
        for (int i = 0; i < 200; i++) {
            for (Window w : Window.getWindows()) {
                if (w.isShowing()) {
                    List<T> found = all(w, type, c -> c.isShowing() && test.test(c));
                    if (!found.isEmpty()) {
                        Thread.sleep(200);
                        return found.get(0);
                    }
                }
            }
            Thread.sleep(50);
        }
        throw new AssertionError("no showing " + type.getSimpleName());
    }

    /**
     * Answers the showing file chooser with the file: selects it and approves.
     */
    public static void chooseFile(final File file) throws Exception {
        final JFileChooser chooser = showing(JFileChooser.class, c -> true);
        // The file is selected before approveSelection, which accepts the selection and closes the
        // chooser.
        onEdt(() -> {
            chooser.setSelectedFile(file);
            chooser.approveSelection();
            return null;
        });
    }

    /**
     * Checks that the showing option pane with the title tells the message, and presses the button.
     */
    public static void answer(String title, String message, String button) throws Exception {
        // The title must match exactly, and the pane must sit in a JDialog for the cast.
        JOptionPane pane = showing(JOptionPane.class, p -> title.equals(((JDialog) SwingUtilities.getWindowAncestor(p)).getTitle()));
        String shown = String.valueOf(pane.getMessage());
        assertTrue(shown, shown.contains(message));
        // Clicked without waiting, then polled for up to 10 s until the pane is gone. No failure
        // is raised if it stays.
        click(button(pane, button));
        for (int i = 0; i < 200 && pane.isShowing(); i++) {
            Thread.sleep(50);
        }
    }

    /**
     * The texts of the sheet's row.
     */
    public static List<String> row(Sheet sheet, int row) {
        List<String> cells = new ArrayList<String>();
        // One entry per column of the sheet, up to its column count.
        for (int c = 0; c < sheet.getColumns(); c++) {
            cells.add(sheet.getCell(c, row).getContents());
        }
        return cells;
    }

    /**
     * What the focus listeners of the field do when the user tabs out of it.
     */
    public static void leave(final SBACPanelTextField field) throws Exception {
        Fixture.onEdt(() -> {
            // The listeners are called directly, so the focus owner does not change.
            for (FocusListener l : field.getFocusListeners()) {
                l.focusLost(new FocusEvent(field, FocusEvent.FOCUS_LOST));
            }
            return null;
        });
    }

    /**
     * Types the text, opens the suggestions with Down, moves to the one at the index and picks it
     * with Enter.
     */
    public static void pick(final SBACPanelTextField field, final String text, final int index) throws Exception {
        Fixture.onEdt(() -> {
            field.getSbTextField().setText(text);
            // For index 0 this sends Down, Down, Enter; each higher index adds one more Down.
            for (int i = 0; i <= index + 2; i++) {
                int key = (i == index + 2) ? KeyEvent.VK_ENTER : KeyEvent.VK_DOWN;
                field.getSbTextField().dispatchEvent(new KeyEvent(field.getSbTextField(), KeyEvent.KEY_PRESSED,
                        System.currentTimeMillis(), 0, key, KeyEvent.CHAR_UNDEFINED));
            }
            return null;
        });
        // Checked from the test thread after the task has finished.
        assertNotNull("nothing listed for " + text, field.getSbTextField().getSelectedItem());
    }

    public static void type(final JTextComponent field, final String text) throws Exception {
        Fixture.onEdt(() -> {
            // setText goes through the document's filter, so a text it refuses leaves the field
            // unchanged.
            field.setText(text);
            return null;
        });
    }

    /**
     * Matches the name set by the program with setName, not the visible text.
     */
    public static <T extends Component> T named(Container root, Class<T> type, String name) {
        return Fixture.find(root, type, c -> name.equals(c.getName()));
    }
}
