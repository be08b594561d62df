/*
 * A text area that a PrintWriter writes into from any thread; a right click may clear it.
 */
package com.torvatec.fat.baseui;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.PrintWriter;
import java.io.Writer;

import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

public class PrintWriterTextArea extends JTextArea {

    private boolean rightClickClearEnabled = false;

    /**
     * Unbuffered: every write is appended on the event thread at once, in the order written, so
     * no flush is needed.
     */
    private final PrintWriter printWriter = new PrintWriter(new Writer() {
        @Override
        public void write(char[] cbuf, int off, int len) {
            String text = new String(cbuf, off, len);
            SwingUtilities.invokeLater(() -> PrintWriterTextArea.this.append(text));
        }

        @Override
        public void flush() {
        }

        @Override
        public void close() {
        }
    });

    public PrintWriterTextArea() {
        addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                if (rightClickClearEnabled && SwingUtilities.isRightMouseButton(e)) {
                    setText("");
                }
            }
        });
    }

    public PrintWriter getPrintWriter() {
        return printWriter;
    }

    /** lets a right click clear the area */
    public void setRightClickClearEnabled(boolean enabled) {
        rightClickClearEnabled = enabled;
    }
}
