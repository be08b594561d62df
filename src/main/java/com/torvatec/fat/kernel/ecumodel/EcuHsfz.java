/*
 * One control unit reached through an HSFZ connection, as far as a reset concerns it: how long it
 * takes to reset, and when it is back.
 */
package com.torvatec.fat.kernel.ecumodel;

import com.torvatec.fat.base.ByteArrayUtil;
import com.torvatec.fat.hsfz.IHSFZ;
import com.torvatec.fat.hsfz.IUDSTelegram;
import com.torvatec.fat.kernel.problem.FatRuntimeException;
import com.torvatec.fat.uds.UDSJobParameter;
import com.torvatec.fat.uds.UDSMessageBuilder;

public class EcuHsfz {

	/**
	 * The DID that holds the unit's reset time in seconds, two bytes big-endian. ISO 14229-1 leaves
	 * it to the manufacturer: 0x2501 is chosen here.
	 */
	public static final int RESET_TIME_DID = 0x2501;

	private static final int RESPONSE_TIMEOUT_MS = 5000;
	private static final int POLL_TIMEOUT_MS = 500;

	private final UDSMessageBuilder msgBuilder;
	private final IHSFZ hsfz;
	private final byte targetDa;

	public EcuHsfz(UDSMessageBuilder msgBuilder, IHSFZ hsfz, byte targetDa) {
		this.msgBuilder = msgBuilder;
		this.hsfz = hsfz;
		this.targetDa = targetDa;
	}

	/**
	 * @return the unit's reset time in seconds
	 * @throws FatRuntimeException when the unit does not answer, or refuses
	 */
	public int queryResetTime() {
		IUDSTelegram response = send(String.format("22%04X", RESET_TIME_DID), RESPONSE_TIMEOUT_MS);
		if (response == null) {
			throw new FatRuntimeException("No answer from unit " + unit() + " to the reset time request");
		}
		byte[] d = response.getData();
		if (d.length < 5 || d[0] != 0x62) {
			throw new FatRuntimeException("Unit " + unit() + " refused the reset time request: " + response.toString(-1));
		}
		return (d[3] & 0xFF) << 8 | d[4] & 0xFF;
	}

	/**
	 * Polls the unit with tester present 3E 00 until it answers positively.
	 *
	 * @throws FatRuntimeException when it has not answered within the given time
	 */
	public void waitForReset(int seconds) throws InterruptedException {
		long deadline = System.currentTimeMillis() + seconds * 1000L;
		do {
			IUDSTelegram response = send("3E00", POLL_TIMEOUT_MS);
			if (response != null && response.getData()[0] == 0x7E) {
				return;
			}
			Thread.sleep(100);
		} while (System.currentTimeMillis() < deadline);
		throw new FatRuntimeException("Unit " + unit() + " did not come back within " + seconds + " s");
	}

	private IUDSTelegram send(String spec, int timeoutMs) {
		return hsfz.sendPhysUDSBlocking(msgBuilder.buildUDSTelegram(targetDa, new UDSJobParameter(spec, null)), timeoutMs);
	}

	private String unit() {
		return ByteArrayUtil.toHexString(targetDa);
	}
}
