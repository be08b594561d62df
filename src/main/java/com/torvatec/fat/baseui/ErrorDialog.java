/*
 * Shows an exception to the user in a modal error dialog.
 */
package com.torvatec.fat.baseui;

import java.awt.Component;

import javax.swing.JOptionPane;

final class ErrorDialog {

    private ErrorDialog() {
    }

    /** shows the exception's message, or its class where it has none */
    static void show(Component parent, Exception e) {
        String message = e.getMessage() != null ? e.getMessage() : e.toString();
        JOptionPane.showMessageDialog(parent, message, "Error", JOptionPane.ERROR_MESSAGE);
    }
}
