/*
 * Connects the window to the in-process stand-in gateway, sends a known telegram and reads the
 * response in the result area. Needs a display, such as xvfb-run's.
 */
package com.torvatec.fat.transmitter.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.swing.SwingUtilities;

import org.junit.Test;

import zgw.StandInZgw;

public class TransmitterControllerTest {

	/**
	 * A field, not a local, because the lambda passed to invokeAndWait can't assign a local and
	 * the test thread reads the panel afterwards.
	 */
	private TransmitterPanel panel;

	@Test
	public void sendKnownTelegramShowsTheResponse() throws Exception {
		try (StandInZgw zgw = StandInZgw.start()) {
			// Builds and clicks the window on the event dispatch thread, and waits there until
			// every click has been handled.
			SwingUtilities.invokeAndWait(() -> {
				TransmitterController c = new TransmitterController();
				c.setHsfzProvider(new IpPortHSFZProvider("127.0.0.1", 6801));
				panel = (TransmitterPanel) c.getFrame().getContentPane().getComponent(0);
				panel.getConnectButton().doClick();
				panel.getDaField().setText("10");
				// Index 0 is expected to be the read VIN telegram, the first of the known
				// telegrams.
				panel.getJobList().setSelectedIndex(0);
				panel.getSendButton().doClick();
			});
			assertEquals("connected to 127.0.0.1", panel.getIpLabel().getText());
			// The response reaches the result area asynchronously, so the loop polls for up to 50
			// × 100 ms = 5 s before checking.
			for (int i = 0; i < 50 && !panel.getResultArea().getText().contains("62 F1 90"); i++) {
				Thread.sleep(100);
			}
			String text = panel.getResultArea().getText();
			assertTrue(text, text.contains("=== Request : read VIN: 22 F1 90"));
			assertTrue(text, text.contains("10 -> F4 : 62 F1 90"));
			SwingUtilities.invokeAndWait(() -> panel.getConnectButton().doClick());
		}
	}
}
