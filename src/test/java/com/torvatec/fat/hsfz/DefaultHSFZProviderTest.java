/*
 * Discovery of the in-process stand-in gateway on loopback, found and not found.
 */
package com.torvatec.fat.hsfz;

import static org.junit.Assert.assertEquals;

import com.torvatec.fat.hsfzjava.hsfzimpl.HsfzJavaFactory;
import com.torvatec.fat.transmitter.ui.IpPortHSFZProvider;

import org.junit.BeforeClass;
import org.junit.Test;

import zgw.StandInZgw;

public class DefaultHSFZProviderTest {

	@BeforeClass
	public static void discoverOnLoopback() {
		System.setProperty(DefaultHSFZProvider.DISCOVERY_PROPERTY, "127.0.0.1");
	}

	@Test
	public void discoveryConnectsToTheGatewayThatAnswers() throws Exception {
		try (StandInZgw zgw = StandInZgw.start()) {
			IHSFZ hsfz = new DefaultHSFZProvider(HsfzJavaFactory.INSTANCE).openHSFZ();
			// The text joins the address that answered with the VIN that StandInZgw sends in its
			// identification answer.
			assertEquals("127.0.0.1 (WTV00000000000001)", hsfz.getIPString());
			hsfz.close();
		}
	}

	@Test(expected = ZGWNotFoundException.class)
	public void noAnswerMeansNotFound() {
		// No StandInZgw runs here, because the other test closes its own in try-with-resources, so
		// discovery gets no answer.
		new DefaultHSFZProvider(HsfzJavaFactory.INSTANCE).openHSFZ();
	}

	@Test(expected = ZGWNotFoundException.class)
	public void refusedConnectMeansNotFound() {
		// Port -1 cannot be connected to, and the provider is expected to report that as
		// ZGWNotFoundException.
		new IpPortHSFZProvider("127.0.0.1", -1).openHSFZ();
	}
}
