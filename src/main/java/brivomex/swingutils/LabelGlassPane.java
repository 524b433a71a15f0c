package brivomex.swingutils;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.SwingConstants;
import javax.swing.Timer;

/**
 * A glass pane that shows a message over the top of its window. Only the message takes mouse
 * clicks (a click hides it); the rest of the window works as usual underneath.
 */
public class LabelGlassPane extends JComponent {

    /**
     * How long showMessage keeps a message visible.
     */
    private static final int MESSAGE_DELAY = 5000;

    private final JLabel messageLabel = new JLabel();
    private final Timer hideTimer;

    public LabelGlassPane() {
        super();
        setLayout(new GridBagLayout());
        // Not opaque, so the window stays visible around the message.
        setOpaque(false);

        // Opaque so that the label's own background colour paints.
        messageLabel.setOpaque(true);
        messageLabel.setHorizontalAlignment(SwingConstants.CENTER);
        messageLabel.setBackground(new Color(255, 246, 191));
        messageLabel.setForeground(new Color(120, 60, 0));
        messageLabel.setBorder(BorderFactory.createCompoundBorder(
                BorderFactory.createLineBorder(new Color(230, 200, 90)),
                BorderFactory.createEmptyBorder(6, 10, 6, 10)));
        messageLabel.setToolTipText("Click to close");
        messageLabel.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                hideMessage();
            }
        });
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.NORTH;
        gridBagConstraints.weightx = 1.0;
        // With the weight, the cell fills the pane, and the NORTH anchor keeps the message at the
        // top instead of the middle.
        gridBagConstraints.weighty = 1.0;
        gridBagConstraints.insets = new Insets(5, 15, 0, 15);
        add(messageLabel, gridBagConstraints);

        hideTimer = new Timer(MESSAGE_DELAY, new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                hideMessage();
            }
        });
        // Fires once per restart.
        hideTimer.setRepeats(false);
        // Hidden until the first message.
        setVisible(false);
    }

    /**
     * Shows the message (it may hold HTML tags such as &lt;b&gt;) for a few seconds.
     */
    public void showMessage(String message) {
        displayMessage(message);
        // A new message gets the full 5 seconds, even if another was already showing.
        hideTimer.restart();
    }

    /**
     * Shows the message until it is clicked.
     */
    public void showPinnedMessage(String message) {
        // Stopped first, so a timer still running from an earlier message cannot hide this one.
        hideTimer.stop();
        displayMessage(message);
    }

    private void displayMessage(String message) {
        // The message is wrapped here, so it must not carry its own <html> tags.
        messageLabel.setText("<html>" + message + "</html>");
        setVisible(true);
        // The label is laid out again for the new text's size.
        revalidate();
        repaint();
    }

    private void hideMessage() {
        hideTimer.stop();
        setVisible(false);
    }
}
