/*
 * A Swing action whose failures are shown to the user in an error dialog and logged, instead of
 * escaping to the event thread.
 */
package com.torvatec.fat.baseui;

import java.awt.Component;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public abstract class CheckedAction extends AbstractAction {

    private static final Log LOG = LogFactory.getLog(CheckedAction.class);

    /**
     * @param name the action's name, shown on the button or check box that carries it
     */
    public CheckedAction(String name) {
        super(name);
    }

    /**
     * Runs performAction; any exception it throws is logged and shown in an error dialog.
     */
    @Override
    public void actionPerformed(ActionEvent ev) {
        try {
            performAction(ev);
        } catch (Exception e) {
            LOG.error(getValue(NAME) + " failed", e);
            ErrorDialog.show(ev.getSource() instanceof Component ? (Component) ev.getSource() : null, e);
        }
    }

    protected abstract void performAction(ActionEvent ev) throws Exception;
}
