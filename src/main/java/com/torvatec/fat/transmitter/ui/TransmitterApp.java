/*
 * Starts the Transmitter window from the command line. The optional arguments are the IP address,
 * the port and the tester address as hex, and they are applied to a TransmitterController before
 * its frame is given an icon and handed to JComponentFrame.initAutosizedMain.
 */
package com.torvatec.fat.transmitter.ui;

import com.torvatec.fat.base.ByteArrayUtil;
import com.torvatec.fat.baseui.JComponentFrame;
import com.torvatec.fat.hsfz.IHSFZProvider;

import java.awt.Image;
import java.awt.Toolkit;

import javax.swing.JFrame;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class TransmitterApp {

    private static final Log LOG = LogFactory.getLog(TransmitterApp.class);


    /**
     * Anwendung starten
     */
    public static void main(String args[]) {

        LOG.debug("START");

        // Runs before the controller exists: loading the controller class and running its
        // constructor is where the frame and every panel component are first created.
        JComponentFrame.initLF();

        TransmitterController c = new TransmitterController();

        if (args.length >= 1) {
            String ipString = args[0];
            // Stays -1 when a single argument is given, so the provider is built with port -1. A
            // non-numeric second argument makes parseInt throw, and main ends before any window is
            // shown.
            int port = -1;
            if (args.length >= 2) {
                port = Integer.parseInt(args[1]);
            }

            IHSFZProvider hsfzProvider = new IpPortHSFZProvider(ipString, port);

            c.setHsfzProvider(hsfzProvider);
        }

        // Checked on its own, but three arguments imply the provider was set above. Going through
        // setTesterDa keeps the combo box and the transmitter in agreement.
        if (args.length >= 3) {
            byte testerDa = ByteArrayUtil.parseHexByte(args[2]);
            c.setTesterDa(testerDa);
        }


        JFrame frame = c.getFrame();

        Image img = Toolkit.getDefaultToolkit().getImage(TransmitterApp.class.getResource("fat.gif"));
        frame.setIconImage(img);

        JComponentFrame.initAutosizedMain(frame);


        LOG.debug("done.");

    }

}
