package brivomex.utils;

/**
 * String helpers for the texts printed on documents.
 */
public class SBStringUtils {

    /**
     * A label as a title: trimmed, first letter upper case; "invoice" gives "Invoice".
     */
    public static String formatLabel(String label) {
        if (label == null || label.trim().isEmpty()) {
            return "";
        }
        label = label.trim();
        // Only the first character changes; the rest keeps its case, so "iNVOICE" gives "INVOICE".
        return label.substring(0, 1).toUpperCase() + label.substring(1);
    }
}
