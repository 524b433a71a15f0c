package brivomex.swingutils.autosuggesters;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;

import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JWindow;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.AncestorEvent;
import javax.swing.event.AncestorListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.AbstractDocument;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DocumentFilter;

/**
 * The text field of an autosuggest field: typing lists the matching items in a popup, and picking
 * one (Up/Down and Enter, or a click) selects it. Any later change of the text clears the
 * selection.
 */
public class SBACTextField extends JTextField {

    /**
     * Argument of the selection observers: an item was selected.
     */
    public static final int ITEM_SELECTED = 1;
    /**
     * Argument of the selection observers: the selection was cleared.
     */
    public static final int SELECTION_CLEARED = 2;
    /**
     * How many suggestions are asked from the data builder.
     */
    private static final int ROWS = 20;
    /**
     * At most 10 rows are visible at once. The rest of the 20 asked for scroll.
     */
    private static final int VISIBLE_ROWS = 10;

    private final AutosuggesterDataBuilder dataBuilder;
    private final SelectionObservable selection = new SelectionObservable();
    private AutosuggesterItem selectedItem;
    /**
     * True while selectItem puts the item's text in the field, so that change keeps the selection
     * and does not list suggestions.
     */
    private boolean selecting = false;

    private final DefaultListModel<AutosuggesterItem> listModel = new DefaultListModel<AutosuggesterItem>();
    private final JList<AutosuggesterItem> list = new JList<AutosuggesterItem>(listModel);
    private final JScrollPane listScroll = new JScrollPane(list);
    private JWindow popup;
    private Dimension maximumPopupSize;
    private Dimension minimumPopupSize;

    SBACTextField(AutosuggesterDataBuilder dataBuilder) {
        this.dataBuilder = dataBuilder;

        list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        // The list, its scroll pane and its scroll bar never take the focus. Otherwise a click
        // would move the focus away, and focusLost would hide the popup before the pick.
        list.setFocusable(false);
        list.setCellRenderer(new ItemRenderer());
        list.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseReleased(MouseEvent e) {
                int index = list.locationToIndex(e.getPoint());
                // locationToIndex returns the nearest row even for a click below the last one. The
                // bounds check ignores such clicks.
                if (index >= 0 && list.getCellBounds(index, index).contains(e.getPoint())) {
                    pick(index);
                }
            }
        });
        listScroll.setFocusable(false);
        listScroll.getVerticalScrollBar().setFocusable(false);

        // The filter runs before the text changes, so the document listeners of the callers
        // already see the cleared selection.
        ((AbstractDocument) getDocument()).setDocumentFilter(new DocumentFilter() {
            @Override
            public void insertString(FilterBypass fb, int offset, String string, AttributeSet attr) throws BadLocationException {
                clearSelection();
                super.insertString(fb, offset, string, attr);
            }

            @Override
            public void remove(FilterBypass fb, int offset, int length) throws BadLocationException {
                clearSelection();
                super.remove(fb, offset, length);
            }

            @Override
            public void replace(FilterBypass fb, int offset, int length, String text, AttributeSet attrs) throws BadLocationException {
                clearSelection();
                super.replace(fb, offset, length, text, attrs);
            }
        });
        getDocument().addDocumentListener(new DocumentListener() {
            @Override
            public void insertUpdate(DocumentEvent e) {
                textChanged();
            }

            @Override
            public void removeUpdate(DocumentEvent e) {
                textChanged();
            }

            @Override
            public void changedUpdate(DocumentEvent e) {
            }
        });
        addKeyListener(new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent e) {
                onKeyPressed(e);
            }
        });
        addFocusListener(new FocusAdapter() {
            @Override
            public void focusLost(FocusEvent e) {
                hidePopup();
            }
        });
        addAncestorListener(new AncestorListener() {
            @Override
            public void ancestorAdded(AncestorEvent event) {
            }

            @Override
            public void ancestorRemoved(AncestorEvent event) {
                hidePopup();
            }

            @Override
            public void ancestorMoved(AncestorEvent event) {
                // Keeps the popup under the field when the window or the field moves.
                if (popup != null && popup.isVisible()) {
                    placePopup();
                }
            }
        });
    }

    /**
     * Returns the picked (or code-selected) item, or null when the text was typed or changed
     * after the pick.
     */
    public AutosuggesterItem getSelectedItem() {
        return selectedItem;
    }

    /**
     * The observer is told 1 when an item is selected and 2 when the selection is cleared.
     */
    public void addSelectionObserver(Observer observer) {
        selection.addObserver(observer);
    }

    /**
     * Tells whether o is the observable through which this field notifies its selection.
     */
    public boolean isSelectionSource(Observable o) {
        // Lets an observer that watches several fields tell which one notified it.
        return o == selection;
    }

    /**
     * Selects item and shows text in the field, then notifies the observers.
     */
    void selectItem(AutosuggesterItem item, String text) {
        // While this is true, the remove and insert done by setText neither clear the new
        // selection nor list suggestions. finally resets it even if setText throws.
        selecting = true;
        try {
            // Set before setText, so the item is already selected when the document listeners of
            // callers run.
            selectedItem = item;
            setText(text);
        } finally {
            selecting = false;
        }
        hidePopup();
        // Notified after the text is in place, so observers that read the text see the picked one.
        selection.notifySelection(ITEM_SELECTED);
    }

    void setMaximumPopupSize(Dimension size) {
        maximumPopupSize = size;
    }

    void setMinimumPopupSize(Dimension size) {
        minimumPopupSize = size;
    }

    private void clearSelection() {
        // Observers are told only of a real change: typing with nothing selected sends no
        // SELECTION_CLEARED.
        if (!selecting && selectedItem != null) {
            selectedItem = null;
            selection.notifySelection(SELECTION_CLEARED);
        }
    }

    private void textChanged() {
        if (selecting) {
            return;
        }
        // Listed once the change is done, and only for the user's typing (the field has the
        // focus): text set by code shows no popup.
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                if (isFocusOwner() && !getText().isEmpty()) {
                    showSuggestions();
                } else {
                    hidePopup();
                }
            }
        });
    }

    private void onKeyPressed(KeyEvent e) {
        boolean shown = popup != null && popup.isVisible();
        switch (e.getKeyCode()) {
            case KeyEvent.VK_DOWN:
                if (shown) {
                    moveHighlight(1);
                } else {
                    // Down with the popup hidden lists suggestions even for an empty field, using
                    // find("", 20).
                    showSuggestions();
                }
                e.consume();
                break;
            case KeyEvent.VK_UP:
                if (shown) {
                    moveHighlight(-1);
                    // Consumed only while the popup is shown. Otherwise the key goes on to the
                    // field's own bindings.
                    e.consume();
                }
                break;
            case KeyEvent.VK_ENTER:
                if (shown && list.getSelectedIndex() >= 0) {
                    pick(list.getSelectedIndex());
                    // Enter with no highlighted row is not consumed, so the field's action
                    // listeners still run.
                    e.consume();
                }
                break;
            case KeyEvent.VK_ESCAPE:
                if (shown) {
                    hidePopup();
                    e.consume();
                }
                break;
            default:
                break;
        }
    }

    private void moveHighlight(int step) {
        // From no highlight (-1), Down goes to row 0 and Up stays at row 0. On an empty list the
        // index ends at -1, and nothing is selected.
        int index = list.getSelectedIndex() + step;
        if (index < 0) {
            index = 0;
        }
        if (index >= listModel.getSize()) {
            index = listModel.getSize() - 1;
        }
        if (index >= 0) {
            list.setSelectedIndex(index);
            list.ensureIndexIsVisible(index);
        }
    }

    private void pick(int index) {
        AutosuggesterItem item = listModel.getElementAt(index);
        selectItem(item, item.getText());
    }

    private void showSuggestions() {
        // Called on every change while the field has the focus, on the event thread. find must not
        // return null.
        ArrayList<AutosuggesterItem> items = dataBuilder.find(getText(), ROWS);
        listModel.clear();
        for (AutosuggesterItem item : items) {
            listModel.addElement(item);
        }
        if (listModel.isEmpty() || !isShowing()) {
            hidePopup();
            return;
        }
        Window owner = SwingUtilities.getWindowAncestor(this);
        // A new popup is made when the field is in a different window, and the old one is
        // disposed. Adding listScroll moves it into the new popup.
        if (popup == null || popup.getOwner() != owner) {
            if (popup != null) {
                popup.dispose();
            }
            popup = new JWindow(owner);
            // The popup never takes the focus, so the field keeps it while the user picks.
            popup.setFocusableWindowState(false);
            popup.getContentPane().add(listScroll);
        }
        // No row is highlighted at first, so Enter picks nothing until Up, Down or a click.
        list.clearSelection();
        // Between 1 and 10 rows, which sets the preferred height of listScroll.
        list.setVisibleRowCount(Math.min(listModel.getSize(), VISIBLE_ROWS));
        placePopup();
        popup.setVisible(true);
    }

    /**
     * Puts the popup under the field, at least as wide as the field (or the panel around it) and
     * within the minimum and maximum popup sizes.
     */
    private void placePopup() {
        // getLocationOnScreen throws when the field is not showing, so the popup is hidden
        // instead.
        if (!isShowing()) {
            hidePopup();
            return;
        }
        // Inside the panel, the popup is at least as wide as the panel, buttons included.
        Component under = getParent() instanceof SBACPanelTextField ? getParent() : this;
        Dimension size = listScroll.getPreferredSize();
        size.width = Math.max(size.width, under.getWidth());
        if (minimumPopupSize != null) {
            size.width = Math.max(size.width, minimumPopupSize.width);
            size.height = Math.max(size.height, minimumPopupSize.height);
        }
        // The maximum is applied last, so it wins over a larger minimum. A minimum width of 300
        // with a maximum of 250 gives 250.
        if (maximumPopupSize != null) {
            size.width = Math.min(size.width, maximumPopupSize.width);
            size.height = Math.min(size.height, maximumPopupSize.height);
        }
        Point location = getLocationOnScreen();
        popup.setBounds(location.x, location.y + getHeight(), size.width, size.height);
        popup.validate();
    }

    private void hidePopup() {
        if (popup != null) {
            popup.setVisible(false);
        }
    }

    /**
     * Shows the item's label, as HTML only when the item says it is HTML.
     */
    private static class ItemRenderer extends DefaultListCellRenderer {

        @Override
        public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
            AutosuggesterItem item = (AutosuggesterItem) value;
            // Set before the text, which is when the label decides whether to render HTML.
            putClientProperty("html.disable", item.isHtmlLabel() ? null : Boolean.TRUE);
            String label = item.getHtml() != null ? item.getHtml() : item.getText();
            return super.getListCellRendererComponent(list, label, index, isSelected, cellHasFocus);
        }
    }

    private static class SelectionObservable extends Observable {

        void notifySelection(int change) {
            // Without setChanged, notifyObservers tells nobody.
            setChanged();
            notifyObservers(Integer.valueOf(change));
        }
    }
}
