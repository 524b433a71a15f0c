package brivomex.swingutils.autosuggesters;

import java.util.ArrayList;

/**
 * The source of the suggestions of an autosuggest field.
 */
public interface AutosuggesterDataBuilder {

    /**
     * Returns at most rowNumber items matching the typed input, never null.
     */
    ArrayList<AutosuggesterItem> find(String input, Integer rowNumber);

    /**
     * Returns the number of rows in the source, matching or not.
     */
    long getCount();
}
