package brivomex.swingutils.autosuggesters;

import java.awt.event.ActionEvent;

/**
 * Called by the edit button of an autosuggest field with the selected item.
 */
public interface EditActionListener {

    /**
     * item is never null: the button only calls this while an item is selected.
     */
    void editItem(ActionEvent e, AutosuggesterItem item);
}
