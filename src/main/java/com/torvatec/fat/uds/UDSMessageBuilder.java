/*
 * Builds the telegrams that one tester address sends.
 */
package com.torvatec.fat.uds;

import com.torvatec.fat.hsfz.UDSTelegram;

public class UDSMessageBuilder {

	private final byte testerDa;

	public UDSMessageBuilder(byte testerDa) {
		this.testerDa = testerDa;
	}

	/** the request's telegram from the tester to targetDa */
	public UDSTelegram buildUDSTelegram(byte targetDa, IUDSJobParameter request) {
		return new UDSTelegram(testerDa, targetDa, request.getData());
	}

	public byte getTesterAddress() {
		return testerDa;
	}
}
