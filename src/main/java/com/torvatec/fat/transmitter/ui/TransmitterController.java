/*
 * Wires a TransmitterPanel to a Transmitter inside one static frame. Selecting a job fills the
 * message fields, Send runs the job on a worker thread, and the transmitter's console output goes
 * into the panel's result area. Connection state is shown by which action the connect button holds
 * and by whether Send and tester present are enabled. ConnectAction enables both and installs
 * DisConnectAction, which reverses all of it. Closing the window runs the disconnect action, and
 * the two setters pass a provider and tester address on to the transmitter.
 */
package com.torvatec.fat.transmitter.ui;

import com.torvatec.fat.base.ByteArrayUtil;
import com.torvatec.fat.baseui.CheckedAction;
import com.torvatec.fat.baseui.SimpleListModel;
import com.torvatec.fat.baseui.TextAreaSearcher;
import com.torvatec.fat.baseui.WaitingCheckingSwingWorker;
import com.torvatec.fat.hsfz.IHSFZProvider;
import com.torvatec.fat.hsfz.ZGWNotFoundException;
import com.torvatec.fat.transmitter.KnownTelegram;
import com.torvatec.fat.transmitter.Transmitter;

import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.PrintWriter;

import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class TransmitterController {

    private static final Log LOG = LogFactory.getLog(TransmitterController.class);

    /**
     * Static, so it is created when the class is first used and is shared by every controller
     * instance. Each constructor sets its title, icon, content and window listener again.
     */
    private static JFrame frame = new JFrame();

    private TransmitterPanel panel;

    /**
     * Owns the connection; every action and listener below works through this one instance.
     */
    private Transmitter transmitter;

    /* Actions */

    private SendJobAction sendAction;

    private ConnectAction connectAction;

    private DisConnectAction disconnectAction;

    private TesterPresentAction testerPresentAction;

    /**
     * Added to the frame so that closing the window runs the disconnect action.
     */
    private DisconnectWindowClosingListener windowClosingListener;

    /**
     * Controller fuer TransmitterPanel Anwendung
     */
    public TransmitterController() {

        panel = new TransmitterPanel();
        transmitter = new Transmitter();

        sendAction = new SendJobAction();
        connectAction = new ConnectAction();
        disconnectAction = new DisConnectAction();
        testerPresentAction = new TesterPresentAction();
        windowClosingListener = new DisconnectWindowClosingListener();

        frame.setTitle("Transmitter");

        Image img = Toolkit.getDefaultToolkit().getImage(TransmitterApp.class.getResource("fat.gif"));
        frame.setIconImage(img);

        frame.getContentPane().add(panel);


        /* Initial Zustand setzen */

        panel.getIpLabel().setText("disconnected");
        // Default target address text; SendJobAction parses this field as a hex byte on every
        // send.
        panel.getDaField().setText("DF");

        // Jobs setzen
        panel.getJobList().setModel(new SimpleListModel(transmitter.getJobList()));

        // Copies the selected telegram's spec and description into the editable fields, so the
        // user can change them before sending.
        panel.getJobList().getSelectionModel().
                addListSelectionListener(new JobListSelectionListener());

        panel.getJobList().addMouseListener(new JobListMouseAdapter());

        // Send and tester present stay disabled until ConnectAction succeeds. setAction ties each
        // control's enabled state to its action from then on.
        sendAction.setEnabled(false);
        panel.getSendButton().setAction(sendAction);

        panel.getConnectButton().setAction(connectAction);

        testerPresentAction.setEnabled(false);
        panel.getTesterPresentCheckBox().setAction(testerPresentAction);

        // Suchfunktion fuer die Resultarea
        new TextAreaSearcher(panel.getResultArea());

        // in die Resultarea schreiben
        PrintWriter printWriter = panel.getResultArea().getPrintWriter();
        // Everything the transmitter writes to its console appears in the result area.
        transmitter.setConsole(printWriter);

        frame.addWindowListener(windowClosingListener);
    }

    /**
     * Zugriff auf das Frame
     */
    public JFrame getFrame() {
        return frame;
    }

    /**
     * HsfzProvider belegen
     *
     * @param hsfzProvider IHSFZProvider
     */
    public void setHsfzProvider(IHSFZProvider hsfzProvider) {
        transmitter.setHsfzProvider(hsfzProvider);
    }


    /**
     * Setzten der TesterDA im Transmitter und in der GUI
     *
     * @param testerDa Byte
     */
    public void setTesterDa(byte testerDa) {

        String testerDaString = ByteArrayUtil.toHexString(testerDa);

        JComboBox testerAddressComboBox = panel.getTesterAddressComboBox();
        // The combo box is not editable, so setSelectedItem ignores a string that is not in its
        // list and keeps the previous choice. The check below then clears the selection. For
        // example, 0xF5 selects the "F5" entry only if toHexString yields exactly that text. Any
        // address outside the list ends with no selection, so getTesterDa returns null and Send
        // keeps the value stored in the transmitter.
        testerAddressComboBox.setSelectedItem(testerDaString);

        boolean contains = testerDaString.equals(testerAddressComboBox.getSelectedItem());
        if (!contains) {
            testerAddressComboBox.setSelectedItem(null);
        }

        transmitter.setTesterDa(testerDa);
    }

    /**
     * ermittle aktuelle TesterDA
     *
     * @return Byte, null wenn keine ausgewaehlt
     */
    private Byte getTesterDa() {
        // Null covers both an empty selection and text that parseHexByte rejects with
        // NumberFormatException; any other exception from parsing propagates.
        Object selectedTesterDa = panel.getTesterAddressComboBox().getSelectedItem();
        if (selectedTesterDa != null) {
            try {
                return ByteArrayUtil.parseHexByte(selectedTesterDa.toString());
            } catch (NumberFormatException ne) {
                return null;
            }
        }
        return null;

    }


    /**
     * <p>
     * Private class to handle the events to the Jobbox of the Panel.
     * </p>
     */
    private final class JobListSelectionListener implements ListSelectionListener {
        @Override
        public void valueChanged(ListSelectionEvent e) {

            // Skips the intermediate events of a selection gesture, so the fields are updated once
            // per final selection.
            if (e.getValueIsAdjusting()) {
                return;
            }

            Object selectedValue = panel.getJobList().getSelectedValue();

            // instanceof also rejects null, so clearing the selection, or selecting an entry that
            // is not a KnownTelegram, leaves the fields unchanged.
            if (selectedValue instanceof KnownTelegram) {
                KnownTelegram ktel = (KnownTelegram) selectedValue;
                panel.getMessageField().setText(ktel.getSpec());
                panel.getJobDescField().setText(ktel.getDescription());
            }
        }
    }

    /**
     * Private class to perform an action after a double click on a message.
     */
    private class JobListMouseAdapter extends MouseAdapter {
        /**
         * @param aE MouseEvent
         */
        @Override
        public void mouseClicked(MouseEvent aE) {
            super.mouseClicked(aE);
            // doClick goes through the same SendJobAction. It triggers nothing while the button is
            // disabled, which is the case before connecting and while a job runs.
            if (panel.getChckbxSendByDouble().isSelected() && aE.getClickCount() > 1) {
                panel.getSendButton().doClick();
            }
        }
    }


    /**
     * Den Knopf 'Send' ausfuehren
     */
    public class SendJobAction extends CheckedAction {

        public SendJobAction() {
            super("Send");
        }


        /* (non-Javadoc)
         * @see com.torvatec.fat.baseui.CheckedAction#performAction(java.awt.event.ActionEvent)
         */
        protected void performAction(ActionEvent ev) throws Exception {

            // With no combo selection, the transmitter keeps the tester address it already holds,
            // such as one set through setTesterDa.
            Byte testerDa = getTesterDa();
            if (testerDa != null) {
                transmitter.setTesterDa(testerDa);
            }


            // All inputs are read and parsed here on the event thread and captured as finals, so
            // the worker never touches the Swing fields. A target address that is not valid hex
            // throws here, before the button is disabled or a worker is started.
            final String msgSpec = panel.getMessageField().getText().trim();
            final String jobDesc = panel.getJobDescField().getText();
            final String daString = panel.getDaField().getText();
            final byte targetDa = ByteArrayUtil.parseHexByte(daString);

            WaitingCheckingSwingWorker worker =
                    new WaitingCheckingSwingWorker(panel) {

                        // Runs off the event thread; the returned value is not used.
                        protected Object tryConstruct() throws Exception {

                            transmitter.runJob(targetDa, msgSpec, jobDesc);

                            return null;
                        }

                        @Override
                        public void finished() {
                            super.finished();

                            // Re-enabled once the job ends, unless a disconnect meanwhile
                            // disabled the action. Disabling the button before start blocks a
                            // second send, by click or by double click, while a job is running.
                            panel.getSendButton().setEnabled(sendAction.isEnabled());
                        }
                    };

            panel.getSendButton().setEnabled(false);


            worker.setThreadName("Transmitter");
            worker.start();
        }
    }

    /**
     * Den Knopf 'Connect' ausfuehren
     */
    public class ConnectAction extends CheckedAction {

        public ConnectAction() {
            super("Connect");
        }

        protected void performAction(ActionEvent ev) throws Exception {

            // connect runs on the event thread, unlike a send, and the UI switches to connected
            // only after it returns. ZGWNotFoundException shows an error dialog and leaves the
            // disconnected state in place; any other exception propagates to CheckedAction.
            try {
                String zgwInfo = transmitter.connect();

                sendAction.setEnabled(true);
                testerPresentAction.setEnabled(true);
                panel.getIpLabel().setText("connected to " + zgwInfo);
                // The same button now carries DisConnectAction, so its next click disconnects.
                panel.getConnectButton().setAction(disconnectAction);
            } catch (ZGWNotFoundException zgwnfe) {
                JOptionPane.showMessageDialog(panel, zgwnfe.getMessage(), "ZGW not found", JOptionPane.ERROR_MESSAGE);
            }
        }
    }

    /**
     * Den Knopf 'Disconnect' ausfuehren
     */
    public class DisConnectAction extends CheckedAction {

        public DisConnectAction() {
            super("Disconnect");
        }

        protected void performAction(ActionEvent ev) throws Exception {

            // Disconnect runs first. If it throws, the lines below are skipped and the UI stays in
            // the connected state.
            transmitter.disconnect();

            panel.getIpLabel().setText("disconnected");
            sendAction.setEnabled(false);
            testerPresentAction.setEnabled(false);
            panel.getConnectButton().setAction(connectAction);
        }
    }

    /**
     * Den Knopf 'TesterPresent' ausfuehren
     */
    public class TesterPresentAction extends CheckedAction {

        public TesterPresentAction() {
            super("tester present");
        }

        protected void performAction(ActionEvent ev) throws Exception {

            // An action on a checkbox fires after the click has toggled the selection, so this
            // reads the new state.
            boolean tpSelected = panel.getTesterPresentCheckBox().isSelected();
            transmitter.setTesterPresentThreadEnabled(tpSelected);
        }
    }

    /**
     * Listener auf das WindowClosing des JFrame
     */
    public class DisconnectWindowClosingListener implements WindowListener {

        @Override
        public void windowOpened(WindowEvent e) {
            LOG.debug(e);
        }

        /**
         * @see java.awt.event.WindowListener#windowClosing(java.awt.event.WindowEvent)
         */
        @Override
        public void windowClosing(WindowEvent e) {
            LOG.debug(e);
            // Calls the action directly, so it runs whether or not a connection was ever made. The
            // event built here carries the window as its source.
            disconnectAction.actionPerformed(new ActionEvent(e.getSource(), 0, "windowClosing"));
            LOG.debug(e + " done.");
        }

        @Override
        public void windowIconified(WindowEvent e) {
        }

        @Override
        public void windowDeiconified(WindowEvent e) {
        }

        @Override
        public void windowClosed(WindowEvent e) {
            LOG.debug(e);
        }

        @Override
        public void windowActivated(WindowEvent e) {
        }

        @Override
        public void windowDeactivated(WindowEvent e) {
        }
    }


}
