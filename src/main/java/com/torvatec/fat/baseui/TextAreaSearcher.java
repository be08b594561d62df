/*
 * Adds a search to a text area: Ctrl+F asks for a text and selects its next occurrence.
 */
package com.torvatec.fat.baseui;

import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.JOptionPane;
import javax.swing.JTextArea;
import javax.swing.KeyStroke;

public class TextAreaSearcher {

    private final JTextArea area;

    private String lastSearch = "";

    public TextAreaSearcher(JTextArea area) {
        this.area = area;
        area.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_F, InputEvent.CTRL_DOWN_MASK), "search");
        area.getActionMap().put("search", new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
                search();
            }
        });
    }

    /**
     * Searches from the caret, then wraps to the start; a text that is not there is said so.
     */
    private void search() {
        String text = JOptionPane.showInputDialog(area, "Find:", lastSearch);
        if (text == null || text.isEmpty()) {
            return;
        }
        lastSearch = text;
        String content = area.getText();
        int index = content.indexOf(text, area.getCaretPosition());
        if (index < 0) {
            index = content.indexOf(text);
        }
        if (index < 0) {
            JOptionPane.showMessageDialog(area, "\"" + text + "\" not found");
            return;
        }
        area.requestFocusInWindow();
        area.select(index, index + text.length());
    }
}
