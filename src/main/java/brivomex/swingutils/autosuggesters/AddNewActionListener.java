package brivomex.swingutils.autosuggesters;

import java.awt.event.ActionEvent;

/**
 * Called by the add button of an autosuggest field.
 */
public interface AddNewActionListener {

    /**
     * No item is passed: adding does not need a selection.
     */
    void addNew(ActionEvent e);
}
