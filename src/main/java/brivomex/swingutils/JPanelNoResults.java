package brivomex.swingutils;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * A panel that says, in a centred label with an icon, that there is nothing to show.
 */
public class JPanelNoResults extends JPanel {

    private final JLabel label = new JLabel();

    public JPanelNoResults() {
        super(new GridBagLayout());
        // Read from the working directory; if the file is missing, the label shows the text alone.
        label.setIcon(new ImageIcon("./images/buttons/Search.png"));
        label.setHorizontalAlignment(JLabel.CENTER);
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.anchor = GridBagConstraints.CENTER;
        gridBagConstraints.weightx = 1.0;
        // The weights let the cell fill the panel, so the label sits in its centre.
        gridBagConstraints.weighty = 1.0;
        gridBagConstraints.insets = new Insets(2, 5, 2, 5);
        add(label, gridBagConstraints);
    }

    public void setLabel(String text) {
        label.setText(text);
    }

    /**
     * null shows the text alone.
     */
    public void setIcon(Icon icon) {
        label.setIcon(icon);
    }
}
