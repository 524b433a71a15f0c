/*
 * Starts the notification popup through its main method, finds its icon labels by image path and
 * checks each has a nonzero laid-out width, then presses the start label and waits for the popup
 * to close.
 */
package brivomex.frames.tray;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.event.MouseEvent;
import java.util.function.Predicate;

import javax.swing.ImageIcon;
import javax.swing.JLabel;

import org.junit.Test;

import brivomex.Fixture;

/**
 * The popup from its own start: its image labels show, and the start label only dismisses it.
 */
public class NotificationPopupTest {

    @Test
    public void startLabelDismissesThePopup() throws Exception {
        Fixture.copyImages();
        JDialogNotification1.main(new String[0]);
        JDialogNotification1 popup = Fixture.window(JDialogNotification1.class, null);
        assertTrue(label(popup, "./images/buttons/x.png").getWidth() > 0);
        assertTrue(label(popup, "./images/downloaded/BG1.png").getWidth() > 0);
        final JLabel start = label(popup, "./images/buttons/start.png");
        assertTrue(start.getWidth() > 0);
        Fixture.later(new Runnable() {
            @Override
            public void run() {
                // A single press at (5, 5) inside the label is enough to dismiss the popup, since
                // this test sends no release or click.
                start.dispatchEvent(new MouseEvent(start, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(), 0, 5, 5, 1, false));
            }
        });
        Fixture.closed(JDialogNotification1.class, null);
        // The popup must no longer be displayable, so it was disposed rather than only hidden.
        assertFalse(Fixture.onEdt(() -> popup.isDisplayable()));
    }

    private static JLabel label(JDialogNotification1 popup, final String image) {
        return Fixture.find(popup, JLabel.class, new Predicate<JLabel>() {
            @Override
            public boolean test(JLabel label) {
                // An ImageIcon built from a file name takes that path as its description, so each
                // path must match its label's icon exactly.
                return label.getIcon() instanceof ImageIcon && image.equals(((ImageIcon) label.getIcon()).getDescription());
            }
        });
    }
}
