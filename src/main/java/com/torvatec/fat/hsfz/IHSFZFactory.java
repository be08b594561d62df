/*
 * Opens HSFZ connections to a gateway at a known address.
 */
package com.torvatec.fat.hsfz;

public interface IHSFZFactory {

	/** the HSFZ port of the gateway */
	int DEFAULT_PORT = 6801;

	/**
	 * @param port the TCP port, -1 for DEFAULT_PORT
	 * @param identification what the gateway told of itself at discovery, or null
	 * @throws ZGWNotFoundException when the connection can't be made
	 */
	IHSFZ createHSFZ(String ip, int port, String identification);
}
