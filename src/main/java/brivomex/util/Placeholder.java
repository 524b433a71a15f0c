/*
 * Lays a grey label across a text component and hides it whenever the component holds text or owns
 * the focus. The constructor gives the component a BorderLayout so the label fills it. It then
 * routes every focus and length change into update, and calls update once so the hint is right
 * before any event arrives.
 */
package brivomex.util;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.JLabel;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.JTextComponent;

/**
 * Shows a grey hint inside a text component while it is empty and has no focus; the hint is
 * never part of the component's text.
 */
public class Placeholder {

    private final JLabel label;
    private final JTextComponent component;

    public Placeholder(String text, JTextComponent component) {
        this.component = component;
        label = new JLabel(text);
        // The font is copied once, so a later font change on the component does not reach the
        // hint.
        label.setFont(component.getFont());
        label.setForeground(Color.GRAY);
        component.setLayout(new BorderLayout());
        component.add(label, BorderLayout.CENTER);
        component.addFocusListener(new FocusListener() {
            @Override
            public void focusGained(FocusEvent e) {
                update();
            }

            @Override
            public void focusLost(FocusEvent e) {
                update();
            }
        });
        component.getDocument().addDocumentListener(new DocumentListener() {
            @Override
            public void insertUpdate(DocumentEvent e) {
                update();
            }

            @Override
            public void removeUpdate(DocumentEvent e) {
                update();
            }

            // Attribute changes leave the length as it is, so they need no refresh.
            @Override
            public void changedUpdate(DocumentEvent e) {
            }
        });
        update();
    }

    private void update() {
        // Both conditions must hold: an empty field that gains focus hides the hint, and losing
        // focus while still empty shows it again.
        label.setVisible(component.getDocument().getLength() == 0 && !component.isFocusOwner());
    }
}
