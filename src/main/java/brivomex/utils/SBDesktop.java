package brivomex.utils;

import java.awt.Desktop;
import java.net.URI;

/**
 * Opens links in the system browser.
 */
public class SBDesktop {

    public static void browse(URI uri) throws Exception {
        // Throws where the platform has no desktop or browse support.
        Desktop.getDesktop().browse(uri);
    }
}
