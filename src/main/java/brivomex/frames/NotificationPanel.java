package brivomex.frames;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.Timer;

/**
 * A coloured strip that shows the outcome of a report action for a few seconds, then clears.
 * Its place stays taken while it is clear, so the report does not change size when a message
 * comes or goes.
 */
public class NotificationPanel extends JPanel {

    /**
     * How long a message stays, in milliseconds.
     */
    private static final int SHOW_TIME = 5000;

    private final JLabel messageLabel = new JLabel();
    private final Timer hideTimer;

    public NotificationPanel() {
        super(new BorderLayout());
        messageLabel.setName("lNotification");
        messageLabel.setBorder(BorderFactory.createEmptyBorder(5, 10, 5, 10));
        add(messageLabel, BorderLayout.CENTER);
        // The timer fires once (see setRepeats). display() restarts it, so every message stays the
        // full SHOW_TIME.
        hideTimer = new Timer(SHOW_TIME, new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                clear();
            }
        });
        hideTimer.setRepeats(false);
        // The strip starts blank but already has its full height.
        clear();
    }

    /**
     * Shows a message on a green strip.
     */
    public void showSuccess(String message) {
        display(message, new Color(223, 240, 216), new Color(60, 118, 61));
    }

    /**
     * Shows a message on a red strip.
     */
    public void showError(String message) {
        display(message, new Color(242, 222, 222), new Color(169, 68, 66));
    }

    /**
     * The strip takes the width it is given; a long message does not widen the report.
     */
    @Override
    public Dimension getPreferredSize() {
        Dimension size = super.getPreferredSize();
        // A preferred width of 0 leaves the width to the layout. ReportLayout stretches the strip
        // across the panel, so a long message cannot widen the window.
        return new Dimension(0, size.height);
    }

    @Override
    public Dimension getMinimumSize() {
        // A minimum equal to the preferred size keeps the height even when GridBagLayout falls
        // back to minimum sizes.
        return getPreferredSize();
    }

    private void display(String message, Color background, Color foreground) {
        messageLabel.setText(message);
        messageLabel.setForeground(foreground);
        setBackground(background);
        setOpaque(true);
        setBorder(BorderFactory.createLineBorder(foreground));
        repaint();
        hideTimer.restart();
    }

    /**
     * Empties the strip; a blank text and a border as thick as the coloured one keep its height.
     */
    private void clear() {
        // A single space, not an empty string; an empty label has no text height, so the strip
        // would shrink.
        messageLabel.setText(" ");
        setOpaque(false);
        setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
        repaint();
    }
}
