package brivomex.util;

import java.io.Serializable;

/**
 * The modules activated for a company, kept as a number.
 */
public class Modules implements Serializable {

    private static final long serialVersionUID = 1L;
    private final int modules;

    public Modules(int modules) {
        this.modules = modules;
    }

    /**
     * Throws NumberFormatException when the text is not an int, null included.
     */
    public Modules(String modules) {
        this(Integer.parseInt(modules));
    }
}
