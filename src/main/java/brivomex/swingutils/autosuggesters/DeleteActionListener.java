package brivomex.swingutils.autosuggesters;

import java.awt.event.ActionEvent;

/**
 * Called by the delete button of an autosuggest field with the selected item.
 */
public interface DeleteActionListener {

    /**
     * item is never null. The field is emptied after this returns.
     */
    void delete(ActionEvent e, AutosuggesterItem item);
}
