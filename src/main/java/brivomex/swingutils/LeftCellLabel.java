package brivomex.swingutils;

import javax.swing.SwingConstants;

/**
 * A CellLabel with its text on the left.
 */
public class LeftCellLabel extends CellLabel {

    public LeftCellLabel() {
        super();
        // Set after super(), so this alignment replaces any alignment the CellLabel constructor
        // set.
        setHorizontalAlignment(SwingConstants.LEFT);
    }
}
