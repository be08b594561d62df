/*
 * Builds the Transmitter user interface as a vertically split panel. The top half lists predefined
 * services, and the bottom half holds a grid of connection and send controls above a scrolling
 * result area. Each component is created lazily by its getter and cached in a field, and
 * initialize builds the whole tree through getSplitPane. The package-private getters hand the live
 * components to TransmitterController, which attaches actions, models and listeners; the panel
 * registers no listeners of its own.
 */
package com.torvatec.fat.transmitter.ui;

import com.torvatec.fat.baseui.PrintWriterTextArea;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextField;

public class TransmitterPanel extends JPanel {

    private JScrollPane jobScrollPane = null;

    private JList jobList = null;

    private JPanel buttonPanel = null;

    private JButton connectButton = null;

    private JTextField daField = null;

    private JTextField messageField = null;

    private JTextField jobDescField = null;

    private JButton sendButton = null;

    private JScrollPane resultScrollPane = null;

    private PrintWriterTextArea resultArea = null;

    private JSplitPane splitPane = null;

    private JPanel bottomPanel = null;

    /**
     * Created inside getButtonPanel rather than by a getter of its own, so getIpLabel returns null
     * until the button panel exists.
     */
    private JLabel ipLabel = null;

    private JPanel topPanel = null;

    /**
     * Holds the "Predefined Services" heading shown above the job list; it is created in
     * getTopPanel.
     */
    private JLabel jobListLabel = null;

    private JLabel targetDaLabel = null;

    private JLabel diagMsgLabel = null;

    private JLabel messageDescLabel = null;

    private JPanel resultsPanel = null;

    private JLabel resultsLabel = null;

    private JCheckBox testerPresentCheckBox = null;

    private JCheckBox chckbxSendByDouble;

    private JLabel lblTesterAddress;

    /**
     * Raw JComboBox holding String entries; the controller compares the selection as a String.
     */
    private JComboBox testerAddressComboBox;

    /**
     * This is the default constructor
     */
    public TransmitterPanel() {
        super();
        // Building the tree here means every field the controller reads exists once the
        // constructor returns.
        initialize();
    }

    /**
     * This method initializes this
     */
    private void initialize() {
        this.setLayout(new BorderLayout());
        this.setSize(new Dimension(921, 622));
        this.add(getSplitPane(), BorderLayout.CENTER);
    }

    /**
     * This method initializes jobScrollPane
     *
     * @return javax.swing.JScrollPane
     */
    private JScrollPane getJobScrollPane() {
        // Same pattern in every getter below: the first call creates and configures the component,
        // and later calls return that same instance, so each component is added to only one
        // parent.
        if (jobScrollPane == null) {
            jobScrollPane = new JScrollPane();
            // With no horizontal scrollbar, entries wider than the view are cut off rather than
            // scrolled.
            jobScrollPane.setHorizontalScrollBarPolicy(javax.swing.JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
            jobScrollPane.setViewportView(getJobList());
        }
        return jobScrollPane;
    }

    /**
     * This method initializes jobList
     *
     * @return javax.swing.JList
     */
    JList getJobList() {
        if (jobList == null) {
            jobList = new JList();
            // Sets the preferred viewport height to twenty rows, which sizes the top half of the
            // split.
            jobList.setVisibleRowCount(20);
        }
        return jobList;
    }

    /**
     * This method initializes buttonPanel
     *
     * @return javax.swing.JPanel
     */
    private JPanel getButtonPanel() {
        // Lays out an eight-column grid in three rows. Row 0 has Connect over columns 0-3, the
        // connection label over 4-5, the double-click checkbox in 6 and tester present in 7. Row 1
        // has the tester address label and combo in 0 and 1, the target address label and field in
        // 2 and 3, the message label in 4 and the message field over 5-7. Row 2 has Send over 0-3,
        // the description label in 4 and the description field over 5-7.
        if (buttonPanel == null) {

            GridBagConstraints testerPresentC = new GridBagConstraints();
            testerPresentC.insets = new Insets(0, 0, 5, 0);
            testerPresentC.gridx = 7;
            // Anchored east with no fill, so the checkbox sits at the right edge of column 7.
            testerPresentC.anchor = GridBagConstraints.EAST;
            testerPresentC.fill = GridBagConstraints.NONE;
            testerPresentC.gridy = 0;
            GridBagConstraints messageDescC = new GridBagConstraints();
            messageDescC.gridx = 4;
            messageDescC.anchor = GridBagConstraints.WEST;
            messageDescC.insets = new Insets(0, 5, 0, 5);
            messageDescC.gridy = 2;
            messageDescLabel = new JLabel();
            messageDescLabel.setText("msg. description");
            GridBagConstraints diagMsgC = new GridBagConstraints();
            diagMsgC.gridx = 4;
            // The east anchor pushes this label against the message field to its right.
            diagMsgC.anchor = GridBagConstraints.EAST;
            diagMsgC.insets = new Insets(0, 5, 5, 5);
            diagMsgC.gridy = 1;
            diagMsgLabel = new JLabel();
            diagMsgLabel.setText("diag msg.");
            GridBagConstraints targetDaC = new GridBagConstraints();
            targetDaC.gridx = 2;
            targetDaC.insets = new Insets(0, 5, 5, 5);
            targetDaC.gridy = 1;
            targetDaLabel = new JLabel();
            targetDaLabel.setText("target diag addr :");
            GridBagConstraints ipC = new GridBagConstraints();
            ipC.gridx = 4;
            ipC.anchor = GridBagConstraints.WEST;
            ipC.insets = new Insets(0, 5, 5, 5);
            ipC.gridwidth = 2;
            ipC.fill = GridBagConstraints.HORIZONTAL;
            // The only non-zero weight in the grid, so its columns take all extra width. Every
            // columnWeights entry is zero, and the other constraints keep the default weightx of
            // zero.
            ipC.weightx = 2.0D;
            ipC.gridy = 0;
            ipLabel = new JLabel();
            // The controller replaces this text with the connection state right after
            // construction.
            ipLabel.setText("sss");
            GridBagConstraints jobDescC = new GridBagConstraints();
            jobDescC.fill = GridBagConstraints.BOTH;
            jobDescC.gridx = 5;
            jobDescC.gridy = 2;
            jobDescC.weightx = 0.0D;
            jobDescC.insets = new Insets(0, 0, 0, 0);
            // Spans columns 5 through 7, like the message field in the row above, so both fields
            // have the same width.
            jobDescC.gridwidth = 3;
            GridBagConstraints msgC = new GridBagConstraints();
            msgC.fill = GridBagConstraints.BOTH;
            msgC.gridy = 1;
            msgC.weightx = 0.0D;
            msgC.insets = new Insets(0, 0, 5, 0);
            msgC.gridwidth = 3;
            msgC.gridx = 5;
            GridBagConstraints daC = new GridBagConstraints();
            daC.insets = new Insets(0, 0, 5, 5);
            daC.fill = GridBagConstraints.BOTH;
            daC.gridy = 1;
            daC.weightx = 0.0D;
            daC.gridx = 3;
            GridBagConstraints sendC = new GridBagConstraints();
            sendC.insets = new Insets(0, 0, 0, 5);
            sendC.fill = GridBagConstraints.HORIZONTAL;
            sendC.gridy = 2;
            // Spans columns 0-3 like Connect, so the two buttons share a column span.
            sendC.gridwidth = 4;
            sendC.anchor = GridBagConstraints.WEST;
            sendC.gridx = 0;
            GridBagConstraints connC = new GridBagConstraints();
            connC.insets = new Insets(0, 0, 5, 5);
            connC.fill = GridBagConstraints.BOTH;
            connC.anchor = GridBagConstraints.WEST;
            connC.gridx = 0;
            connC.gridy = 0;
            connC.gridwidth = 4;
            buttonPanel = new JPanel();
            GridBagLayout gbl_buttonPanel = new GridBagLayout();
            // Eight entries, one for each grid column 0-7. Being zero, they add no weight beyond
            // what the constraints give.
            gbl_buttonPanel.columnWeights = new double[]{0.0D, 0.0D, 0.0D, 0.0D, 0.0D, 0.0D, 0.0D, 0.0D};
            buttonPanel.setLayout(gbl_buttonPanel);
            // The controller later swaps this button's action between ConnectAction and
            // DisConnectAction.
            buttonPanel.add(getConnectButton(), connC);
            GridBagConstraints gbc_chckbxSendByDouble = new GridBagConstraints();
            gbc_chckbxSendByDouble.insets = new Insets(0, 0, 5, 5);
            gbc_chckbxSendByDouble.gridx = 6;
            gbc_chckbxSendByDouble.gridy = 0;
            buttonPanel.add(getChckbxSendByDouble(), gbc_chckbxSendByDouble);
            GridBagConstraints gbc_lblTesterAddress = new GridBagConstraints();
            gbc_lblTesterAddress.insets = new Insets(0, 5, 5, 5);
            gbc_lblTesterAddress.gridx = 0;
            gbc_lblTesterAddress.gridy = 1;
            buttonPanel.add(getLblTesterAddress(), gbc_lblTesterAddress);
            GridBagConstraints gbc_testerAddressComboBox = new GridBagConstraints();
            gbc_testerAddressComboBox.insets = new Insets(0, 0, 5, 5);
            gbc_testerAddressComboBox.fill = GridBagConstraints.HORIZONTAL;
            gbc_testerAddressComboBox.gridx = 1;
            gbc_testerAddressComboBox.gridy = 1;
            buttonPanel.add(getTesterAddressComboBox(), gbc_testerAddressComboBox);
            buttonPanel.add(getSendButton(), sendC);
            buttonPanel.add(getDaField(), daC);
            buttonPanel.add(getMessageField(), msgC);
            buttonPanel.add(getJobDescField(), jobDescC);
            buttonPanel.add(ipLabel, ipC);
            buttonPanel.add(targetDaLabel, targetDaC);
            buttonPanel.add(diagMsgLabel, diagMsgC);
            buttonPanel.add(messageDescLabel, messageDescC);
            buttonPanel.add(getTesterPresentCheckBox(), testerPresentC);
        }
        return buttonPanel;
    }

    /**
     * This method initializes connectButton
     *
     * @return javax.swing.JButton
     */
    JButton getConnectButton() {
        if (connectButton == null) {
            connectButton = new JButton();
            // Overwritten by the name of whichever action the controller installs.
            connectButton.setText("Connect");
        }
        return connectButton;
    }

    /**
     * This method initializes daField
     *
     * @return javax.swing.JTextField
     */
    JTextField getDaField() {
        if (daField == null) {
            daField = new JTextField();
            // Four columns fits a short hex target address; the text is centered and the field has
            // no margin.
            daField.setColumns(4);
            daField.setHorizontalAlignment(javax.swing.JTextField.CENTER);
            daField.setMargin(new Insets(0, 0, 0, 0));
        }
        return daField;
    }

    /**
     * This method initializes messageField
     *
     * @return javax.swing.JTextField
     */
    JTextField getMessageField() {
        if (messageField == null) {
            messageField = new JTextField();
            messageField.setColumns(10);
        }
        return messageField;
    }

    /**
     * This method initializes jobDescField
     *
     * @return javax.swing.JTextField
     */
    JTextField getJobDescField() {
        if (jobDescField == null) {
            jobDescField = new JTextField();
            jobDescField.setColumns(10);
        }
        return jobDescField;
    }

    /**
     * This method initializes sendButton
     *
     * @return javax.swing.JButton
     */
    JButton getSendButton() {
        if (sendButton == null) {
            sendButton = new JButton();
            sendButton.setText("Send");
        }
        return sendButton;
    }

    /**
     * This method initializes resultScrollPane
     *
     * @return javax.swing.JScrollPane
     */
    private JScrollPane getResultScrollPane() {
        if (resultScrollPane == null) {
            resultScrollPane = new JScrollPane();
            // The result area scrolls inside this pane; the results panel adds the pane, not the
            // area itself.
            resultScrollPane.setViewportView(getResultArea());
        }
        return resultScrollPane;
    }

    /**
     * This method initializes resultArea
     *
     * @return com.torvatec.fat.baseui.PrintWriterTextArea
     */
    PrintWriterTextArea getResultArea() {
        if (resultArea == null) {
            resultArea = new PrintWriterTextArea();
            resultArea.setRightClickClearEnabled(true);
            resultArea.setRows(10);
            resultArea.setColumns(110);
        }
        return resultArea;
    }

    /**
     * This method initializes splitPane
     *
     * @return javax.swing.JSplitPane
     */
    private JSplitPane getSplitPane() {
        if (splitPane == null) {
            splitPane = new JSplitPane();
            splitPane.setOrientation(javax.swing.JSplitPane.VERTICAL_SPLIT);
            // A resize weight of 0.5 gives any extra or lost height equally to the job list and
            // the bottom half.
            splitPane.setResizeWeight(0.5D);
            splitPane.setDividerSize(5);
            splitPane.setTopComponent(getTopPanel());
            splitPane.setBottomComponent(getBottomPanel());
        }
        return splitPane;
    }

    /**
     * This method initializes bottomPanel
     *
     * @return javax.swing.JPanel
     */
    private JPanel getBottomPanel() {
        if (bottomPanel == null) {
            bottomPanel = new JPanel();
            bottomPanel.setLayout(new BorderLayout());
            // The controls keep their preferred height in NORTH, and the results panel in CENTER
            // takes the remaining height.
            bottomPanel.add(getButtonPanel(), BorderLayout.NORTH);
            bottomPanel.add(getResultsPanel(), BorderLayout.CENTER);
        }
        return bottomPanel;
    }

    /**
     * This method returns the ipLabel
     *
     * @return javax.swing.JLabel
     */
    JLabel getIpLabel() {
        // Not lazy: it relies on getButtonPanel having run, which initialize ensures through
        // getSplitPane and getBottomPanel.
        return ipLabel;
    }

    /**
     * This method initializes topPanel
     *
     * @return javax.swing.JPanel
     */
    private JPanel getTopPanel() {
        if (topPanel == null) {
            jobListLabel = new JLabel();
            jobListLabel.setText("Predefined Services");
            topPanel = new JPanel();
            topPanel.setLayout(new BorderLayout());
            topPanel.add(getJobScrollPane(), BorderLayout.CENTER);
            topPanel.add(jobListLabel, BorderLayout.NORTH);
        }
        return topPanel;
    }

    /**
     * This method initializes resultsPanel
     *
     * @return javax.swing.JPanel
     */
    private JPanel getResultsPanel() {
        if (resultsPanel == null) {
            resultsLabel = new JLabel();
            resultsLabel.setText("Results");
            resultsPanel = new JPanel();
            resultsPanel.setLayout(new BorderLayout());
            resultsPanel.add(getResultScrollPane(), BorderLayout.CENTER);
            resultsPanel.add(resultsLabel, BorderLayout.NORTH);
        }
        return resultsPanel;
    }

    /**
     * This method initializes testerPresentCheckBox
     *
     * @return javax.swing.JCheckBox
     */
    JCheckBox getTesterPresentCheckBox() {
        if (testerPresentCheckBox == null) {
            // setAction in the controller later sets the text from the action's name, which is the
            // same string.
            testerPresentCheckBox = new JCheckBox();
            testerPresentCheckBox.setText("tester present");
        }
        return testerPresentCheckBox;
    }

    JCheckBox getChckbxSendByDouble() {
        if (chckbxSendByDouble == null) {
            chckbxSendByDouble = new JCheckBox("send by double click");
            // Checked by default, so JobListMouseAdapter sends on a double click unless the user
            // clears this box.
            chckbxSendByDouble.setSelected(true);
        }
        return chckbxSendByDouble;
    }

    private JLabel getLblTesterAddress() {
        if (lblTesterAddress == null) {
            lblTesterAddress = new JLabel("tester address :");
        }
        return lblTesterAddress;
    }

    JComboBox getTesterAddressComboBox() {
        if (testerAddressComboBox == null) {
            testerAddressComboBox = new JComboBox();
            // Only these two strings can be selected, because the combo box is not editable.
            // setTesterDa clears the selection for any other address, and getTesterDa parses these
            // entries as hex bytes.
            testerAddressComboBox.setModel(new DefaultComboBoxModel(new String[]{"F4", "F5"}));
        }
        return testerAddressComboBox;
    }
}
