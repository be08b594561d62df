/*
 * Finds the gateway by vehicle identification over UDP and opens the connection to it.
 */
package com.torvatec.fat.hsfz;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class DefaultHSFZProvider implements IHSFZProvider {

	private static final Log LOG = LogFactory.getLog(DefaultHSFZProvider.class);

	/** system property holding the address that the identification request is sent to */
	public static final String DISCOVERY_PROPERTY = "hsfz.discovery";
	public static final String DEFAULT_DISCOVERY_ADDRESS = "255.255.255.255";
	public static final int DISCOVERY_PORT = 6811;
	/** HSFZ control word of the vehicle identification */
	public static final int VEHICLE_IDENTIFICATION = 0x0011;
	private static final int ANSWER_TIMEOUT_MS = 3000;

	private final IHSFZFactory factory;

	public DefaultHSFZProvider(IHSFZFactory factory) {
		this.factory = factory;
	}

	/**
	 * The first gateway that answers the identification request is connected to.
	 */
	@Override
	public IHSFZ openHSFZ() {
		String address = System.getProperty(DISCOVERY_PROPERTY, DEFAULT_DISCOVERY_ADDRESS);
		byte[] request = ByteBuffer.allocate(6).putInt(0).putShort((short) VEHICLE_IDENTIFICATION).array();
		DatagramPacket answer = new DatagramPacket(new byte[512], 512);
		try (DatagramSocket socket = new DatagramSocket()) {
			socket.setBroadcast(true);
			socket.setSoTimeout(ANSWER_TIMEOUT_MS);
			socket.send(new DatagramPacket(request, request.length, InetAddress.getByName(address), DISCOVERY_PORT));
			socket.receive(answer);
		} catch (IOException e) {
			throw new ZGWNotFoundException("No ZGW answered the vehicle identification at " + address + ":"
					+ DISCOVERY_PORT + " (" + e.getMessage() + ")", e);
		}
		// the identification text follows the 6-byte header
		String identification = answer.getLength() > 6
				? new String(answer.getData(), 6, answer.getLength() - 6, StandardCharsets.US_ASCII).trim()
				: null;
		String ip = answer.getAddress().getHostAddress();
		LOG.info("ZGW found at " + ip + ": " + identification);
		return factory.createHSFZ(ip, -1, identification);
	}
}
