/*
 * Creates HSFZ connections over plain Java TCP sockets.
 */
package com.torvatec.fat.hsfzjava.hsfzimpl;

import com.torvatec.fat.hsfz.IHSFZ;
import com.torvatec.fat.hsfz.IHSFZFactory;

public final class HsfzJavaFactory implements IHSFZFactory {

	/**
	 * The factory holds no state, so one shared instance serves every caller.
	 */
	public static final HsfzJavaFactory INSTANCE = new HsfzJavaFactory();

	private HsfzJavaFactory() {
	}

	@Override
	public IHSFZ createHSFZ(String ip, int port, String identification) {
		// A port of -1 becomes DEFAULT_PORT 6801, and any other value is passed on as given. The
		// connection is opened here and then, so a failure throws ZGWNotFoundException.
		return new HsfzJavaConnection(ip, port == -1 ? DEFAULT_PORT : port, identification);
	}
}
