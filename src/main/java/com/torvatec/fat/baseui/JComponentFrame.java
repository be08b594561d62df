/*
 * Sets up the look and feel and shows an application's main frame.
 */
package com.torvatec.fat.baseui;

import javax.swing.JFrame;
import javax.swing.UIManager;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public final class JComponentFrame {

    private static final Log LOG = LogFactory.getLog(JComponentFrame.class);

    private JComponentFrame() {
    }

    /** the system look and feel; the default one stays where it can't be set */
    public static void initLF() {
        try {
            UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
        } catch (Exception e) {
            LOG.warn("System look and feel not set", e);
        }
    }

    /**
     * Packs, centers and shows the frame. Closing it ends the program, after the frame's window
     * listeners have run.
     */
    public static void initAutosizedMain(JFrame frame) {
        frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        frame.pack();
        frame.setLocationRelativeTo(null);
        frame.setVisible(true);
    }
}
