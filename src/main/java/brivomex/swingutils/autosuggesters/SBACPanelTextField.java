package brivomex.swingutils.autosuggesters;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.util.Observable;
import java.util.Observer;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JPanel;

/**
 * An autosuggest field: the text field with its suggestion popup and, as the constructor asks,
 * add, edit and delete buttons that call the registered listeners. Focus listeners added to the
 * panel hear the focus events of the text field.
 */
public class SBACPanelTextField extends JPanel {

    private final SBACTextField sbTextField;
    private JButton addButton;
    private JButton editButton;
    private JButton deleteButton;
    private AddNewActionListener addNewActionListener;
    private EditActionListener editActionListener;
    private DeleteActionListener deleteActionListener;

    /**
     * A field without an edit button.
     *
     * @param showAddButton shows the add button (calls the AddNewActionListener)
     * @param showDeleteButton shows the delete button (calls the DeleteActionListener with the
     * selected item)
     */
    public SBACPanelTextField(AutosuggesterDataBuilder dataBuilder, boolean showAddButton, boolean showDeleteButton) {
        this(dataBuilder, showAddButton, showDeleteButton, false);
    }

    /**
     * The flags, in order, show the add, delete and edit buttons: the client and product fields
     * (true, true) get add and delete, the tax field (true, true, true) also edit, the search
     * fields (false ...) none. A shown button is enabled only once its listener is set, and the
     * edit and delete buttons only while an item is selected.
     *
     * @param showAddButton shows the add button (calls the AddNewActionListener)
     * @param showDeleteButton shows the delete button (calls the DeleteActionListener with the
     * selected item, then empties the field)
     * @param showEditButton shows the edit button (calls the EditActionListener with the
     * selected item)
     */
    public SBACPanelTextField(AutosuggesterDataBuilder dataBuilder, boolean showAddButton, boolean showDeleteButton,
            boolean showEditButton) {
        super(new BorderLayout());
        setOpaque(false);
        // The panel does not take the focus itself, so the focus goes to the text field inside it.
        setFocusable(false);
        sbTextField = new SBACTextField(dataBuilder);
        add(sbTextField, BorderLayout.CENTER);

        JPanel buttonsPanel = new JPanel(new GridLayout(1, 0));
        buttonsPanel.setOpaque(false);
        if (showAddButton) {
            addButton = createButton("+", "Add new");
            addButton.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    // Checked again at click time: a button still fires on doClick() when it is
                    // disabled.
                    if (addNewActionListener != null) {
                        addNewActionListener.addNew(e);
                    }
                }
            });
            buttonsPanel.add(addButton);
        }
        if (showEditButton) {
            editButton = createButton("\u2026", "Edit");
            editButton.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    AutosuggesterItem item = sbTextField.getSelectedItem();
                    // The selection may have been cleared by typing since the button was enabled.
                    if (editActionListener != null && item != null) {
                        editActionListener.editItem(e, item);
                    }
                }
            });
            buttonsPanel.add(editButton);
        }
        if (showDeleteButton) {
            deleteButton = createButton("\u00d7", "Delete");
            deleteButton.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    // Emptying the field below also clears the selection, which disables edit and
                    // delete through updateButtons.
                    AutosuggesterItem item = sbTextField.getSelectedItem();
                    if (deleteActionListener != null && item != null) {
                        deleteActionListener.delete(e, item);
                        // The item may be gone now, so it does not stay selected.
                        sbTextField.setText("");
                    }
                }
            });
            buttonsPanel.add(deleteButton);
        }
        // Without buttons, as for the search fields, the panel holds only the text field.
        if (buttonsPanel.getComponentCount() > 0) {
            add(buttonsPanel, BorderLayout.EAST);
        }

        sbTextField.addFocusListener(new FocusListener() {
            @Override
            public void focusGained(FocusEvent e) {
                // The events are re-created with the panel as their source and sent to the panel's
                // own listeners, so those listeners never see the inner field.
                FocusEvent event = new FocusEvent(SBACPanelTextField.this, e.getID(), e.isTemporary(), e.getOppositeComponent());
                for (FocusListener l : getFocusListeners()) {
                    l.focusGained(event);
                }
            }

            @Override
            public void focusLost(FocusEvent e) {
                FocusEvent event = new FocusEvent(SBACPanelTextField.this, e.getID(), e.isTemporary(), e.getOppositeComponent());
                for (FocusListener l : getFocusListeners()) {
                    l.focusLost(event);
                }
            }
        });
        // Every select and clear re-evaluates which buttons are enabled.
        sbTextField.addSelectionObserver(new Observer() {
            @Override
            public void update(Observable o, Object arg) {
                updateButtons();
            }
        });
        // At the start nothing is selected and no listener is set, so every shown button starts
        // disabled.
        updateButtons();
    }

    public SBACTextField getSbTextField() {
        return sbTextField;
    }

    public String getText() {
        return sbTextField.getText();
    }

    /**
     * Sets the text from code; this clears the selection.
     */
    public void setText(String text) {
        sbTextField.setText(text);
    }

    /**
     * Selects item from code, showing text in the field; the observers are told as for a pick.
     */
    public void selectItem(AutosuggesterItem item, String text) {
        sbTextField.selectItem(item, text);
    }

    public void setAddNewActionListener(AddNewActionListener listener) {
        addNewActionListener = listener;
        updateButtons();
    }

    public void setEditActionListener(EditActionListener listener) {
        editActionListener = listener;
        updateButtons();
    }

    public void setDeleteActionListener(DeleteActionListener listener) {
        deleteActionListener = listener;
        updateButtons();
    }

    public void setMaximumPopupSize(Dimension size) {
        sbTextField.setMaximumPopupSize(size);
    }

    public void setMinimumPopupSize(Dimension size) {
        sbTextField.setMinimumPopupSize(size);
    }

    /**
     * The buttons do not take the focus, so pressing one leaves the focus in the text field.
     */
    private JButton createButton(String text, String toolTip) {
        JButton button = new JButton(text);
        button.setToolTipText(toolTip);
        button.setFocusable(false);
        // No border insets, so the sign fits in the small button under every look and feel.
        button.setBorder(BorderFactory.createEmptyBorder());
        button.setPreferredSize(new Dimension(20, 20));
        return button;
    }

    private void updateButtons() {
        boolean selected = sbTextField.getSelectedItem() != null;
        if (addButton != null) {
            // Add needs no selection, only its listener.
            addButton.setEnabled(addNewActionListener != null);
        }
        if (editButton != null) {
            editButton.setEnabled(editActionListener != null && selected);
        }
        if (deleteButton != null) {
            deleteButton.setEnabled(deleteActionListener != null && selected);
        }
    }
}
