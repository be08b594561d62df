/*
 * Runs a task on a thread of its own while its component shows the wait cursor, shows the task's
 * failure in an error dialog, and calls finished() on the event thread when it ends.
 */
package com.torvatec.fat.baseui;

import java.awt.Component;
import java.awt.Cursor;

import javax.swing.SwingUtilities;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public abstract class WaitingCheckingSwingWorker {

    private static final Log LOG = LogFactory.getLog(WaitingCheckingSwingWorker.class);

    private final Component component;

    private String threadName = "WaitingCheckingSwingWorker";

    public WaitingCheckingSwingWorker(Component component) {
        this.component = component;
    }

    /** the work, run off the event thread */
    protected abstract Object tryConstruct() throws Exception;

    /** called on the event thread after tryConstruct, whether it failed or not */
    public void finished() {
    }

    public void setThreadName(String threadName) {
        this.threadName = threadName;
    }

    public void start() {
        component.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        new Thread(() -> {
            Exception failure = null;
            try {
                tryConstruct();
            } catch (Exception e) {
                LOG.error(threadName + " failed", e);
                failure = e;
            }
            Exception shown = failure;
            SwingUtilities.invokeLater(() -> {
                component.setCursor(Cursor.getDefaultCursor());
                try {
                    finished();
                } finally {
                    if (shown != null) {
                        ErrorDialog.show(component, shown);
                    }
                }
            });
        }, threadName).start();
    }
}
