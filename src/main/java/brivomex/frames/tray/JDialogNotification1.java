/*
 * Shows a borderless popup with a background image under three clickable controls: a close icon, a
 * start icon and a "find out more" text link. initComponents builds the tree. A bordered panel
 * holds the background label and a transparent content panel in one shared grid cell; the content
 * panel has the close icon on its first row and the links on its second. Mouse listeners route
 * presses to exitApplication, dismiss or openWebsite, and swap icons or text colour on enter and
 * exit. The close icon and the link both save properties and end the process, while the start icon
 * only disposes the dialog.
 */
package brivomex.frames.tray;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.EventQueue;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;

import brivomex.Common;

public class JDialogNotification1 extends JDialog {

    private JLabel backgroundLabel;
    private JLabel startLabel;
    private JLabel closeLabel;
    private JLabel findOutLabel;
    private JLabel orLabel;
    private JPanel borderPanel;
    private JPanel linksPanel;
    private JPanel contentPanel;

    /**
     * Creates new form JDialogNotification1
     */
    public JDialogNotification1(Frame parent, boolean modal) {
        super(parent, modal);
        initComponents();
        // Centres the dialog on the screen; it runs after initComponents because pack there sets
        // the size that the centring uses.
        setLocationRelativeTo(null);
    }

    private void initComponents() {
        borderPanel = new JPanel();
        contentPanel = new JPanel();
        closeLabel = new JLabel();
        linksPanel = new JPanel();
        startLabel = new JLabel();
        orLabel = new JLabel();
        findOutLabel = new JLabel();
        backgroundLabel = new JLabel();

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        // With no title bar, the close icon in the top-right corner stands in for the window's own
        // close button.
        setUndecorated(true);
        getContentPane().setLayout(new GridBagLayout());

        borderPanel.setBorder(BorderFactory.createLineBorder(new Color(102, 102, 102)));
        borderPanel.setLayout(new GridBagLayout());

        // Transparent so the background image painted beneath it shows through.
        contentPanel.setOpaque(false);
        contentPanel.setLayout(new GridBagLayout());

        // Icon paths are relative, so they resolve against the process's working directory; the
        // hover handlers below swap in files from the same folder.
        closeLabel.setIcon(new ImageIcon("./images/buttons/x.png"));
        closeLabel.setCursor(new Cursor(Cursor.HAND_CURSOR));
        closeLabel.addMouseListener(new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent evt) {
                exitApplication(evt);
            }

            @Override
            public void mouseExited(MouseEvent evt) {
                showCloseNormal(evt);
            }

            @Override
            public void mouseEntered(MouseEvent evt) {
                showCloseHover(evt);
            }
        });
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.gridwidth = 3;
        // NORTHEAST with nonzero weights pushes the close icon to the top-right of the content
        // panel, spanning all three columns.
        gridBagConstraints.anchor = GridBagConstraints.NORTHEAST;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.weighty = 0.1;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        contentPanel.add(closeLabel, gridBagConstraints);

        linksPanel.setOpaque(false);
        linksPanel.setLayout(new GridBagLayout());

        startLabel.setIcon(new ImageIcon("./images/buttons/start.png"));
        startLabel.setCursor(new Cursor(Cursor.HAND_CURSOR));
        startLabel.addMouseListener(new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent evt) {
                dismiss(evt);
            }

            @Override
            public void mouseExited(MouseEvent evt) {
                showStartNormal(evt);
            }

            @Override
            public void mouseEntered(MouseEvent evt) {
                showStartHover(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        linksPanel.add(startLabel, gridBagConstraints);

        orLabel.setFont(new Font("Tahoma", Font.PLAIN, 18)); // NOI18N
        orLabel.setForeground(new Color(255, 255, 255));
        orLabel.setText("or");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.insets = new Insets(5, 10, 5, 10);
        linksPanel.add(orLabel, gridBagConstraints);

        findOutLabel.setFont(new Font("Tahoma", Font.PLAIN, 18)); // NOI18N
        findOutLabel.setForeground(new Color(255, 255, 255));
        findOutLabel.setText("find out more");
        findOutLabel.setCursor(new Cursor(Cursor.HAND_CURSOR));
        findOutLabel.addMouseListener(new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent evt) {
                openWebsite(evt);
            }

            @Override
            public void mouseExited(MouseEvent evt) {
                showFindOutNormal(evt);
            }

            @Override
            public void mouseEntered(MouseEvent evt) {
                showFindOutHover(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        linksPanel.add(findOutLabel, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.gridwidth = 3;
        // The links row sits under the close icon, with 10 pixels of space below it.
        gridBagConstraints.insets = new Insets(0, 0, 10, 0);
        contentPanel.add(linksPanel, gridBagConstraints);

        // The content panel and the background label share this same cell and fill; the content
        // panel is added first, so it has the lower index and Swing paints it on top of the
        // background.
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.gridwidth = 3;
        gridBagConstraints.gridheight = 3;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.weighty = 0.1;
        borderPanel.add(contentPanel, gridBagConstraints);

        // The background image path comes from Common, and pack sizes the window to fit this label
        // along with the content.
        backgroundLabel.setIcon(new ImageIcon(Common.bgImage1Path));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.gridwidth = 3;
        gridBagConstraints.gridheight = 3;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.weighty = 0.1;
        borderPanel.add(backgroundLabel, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.weighty = 0.1;
        getContentPane().add(borderPanel, gridBagConstraints);

        pack();
    }

    /**
     * Saves the properties before System.exit, which stops the whole application, not only this
     * dialog, with status -1.
     */
    private void exitApplication(MouseEvent evt) {
        Common.saveProperties();
        System.exit(-1);
    }

    private void showCloseHover(MouseEvent evt) {
        closeLabel.setIcon(new ImageIcon("./images/buttons/x-hover.png"));
    }

    private void showCloseNormal(MouseEvent evt) {
        closeLabel.setIcon(new ImageIcon("./images/buttons/x.png"));
    }

    /**
     * Opens the link first, then saves the properties and exits the same way as the close icon.
     */
    private void openWebsite(MouseEvent evt) {
        Common.openLink("http://www.billing-app.example/?utm_source=notifier1&utm_medium=popup&utm_campaign=findmore");
        Common.saveProperties();
        System.exit(-1);
    }

    /**
     * Hover feedback for the text link is a colour change, whereas the two icons swap image files.
     */
    private void showFindOutHover(MouseEvent evt) {
        findOutLabel.setForeground(Color.LIGHT_GRAY);
    }

    private void showFindOutNormal(MouseEvent evt) {
        findOutLabel.setForeground(Color.WHITE);
    }

    /**
     * Only closes this dialog and does not end the process.
     */
    private void dismiss(MouseEvent evt) {
        dispose();
    }

    private void showStartNormal(MouseEvent evt) {
        startLabel.setIcon(new ImageIcon("./images/buttons/start.png"));
    }

    private void showStartHover(MouseEvent evt) {
        startLabel.setIcon(new ImageIcon("./images/buttons/starth.png"));
    }

    /**
     * Runs the dialog on its own. It picks the Nimbus look and feel when it is installed,
     * otherwise keeps the default, and logs any failure to set it.
     */
    public static void main(String args[]) {
        /* Set the Nimbus look and feel */
        try {
            // The loop stops at the first look and feel named Nimbus; if none matches, nothing
            // changes and nothing is logged.
            for (UIManager.LookAndFeelInfo info : UIManager.getInstalledLookAndFeels()) {
                if ("Nimbus".equals(info.getName())) {
                    UIManager.setLookAndFeel(info.getClassName());
                    break;
                }
            }
        } catch (ClassNotFoundException ex) {
            Logger.getLogger(JDialogNotification1.class.getName()).log(Level.SEVERE, null, ex);
        } catch (InstantiationException ex) {
            Logger.getLogger(JDialogNotification1.class.getName()).log(Level.SEVERE, null, ex);
        } catch (IllegalAccessException ex) {
            Logger.getLogger(JDialogNotification1.class.getName()).log(Level.SEVERE, null, ex);
        } catch (UnsupportedLookAndFeelException ex) {
            Logger.getLogger(JDialogNotification1.class.getName()).log(Level.SEVERE, null, ex);
        }

        /* Create and display the dialog */
        EventQueue.invokeLater(new Runnable() {
            @Override
            public void run() {
                // The new JFrame serves only as the owner of the modal dialog and is never shown.
                JDialogNotification1 dialog = new JDialogNotification1(new JFrame(), true);
                // windowClosing fires on a close request from the window system; dismiss calls
                // dispose, which does not fire it, so this exit does not run for the start icon.
                dialog.addWindowListener(new WindowAdapter() {
                    @Override
                    public void windowClosing(WindowEvent e) {
                        System.exit(0);
                    }
                });
                // On a modal dialog this call blocks until the dialog is closed.
                dialog.setVisible(true);
            }
        });
    }
}
