/*
 * A UDS message between a tester and a control unit, as HSFZ carries it.
 */
package com.torvatec.fat.hsfz;

public interface IUDSTelegram {

	byte getSourceAddress();

	byte getTargetAddress();

	/** the UDS bytes, starting with the service id */
	byte[] getData();

	/**
	 * Source, target and data in hex, such as "10 -> F4 : 62 F1 90".
	 *
	 * @param maxDataBytes how many data bytes to show, -1 for all
	 */
	String toString(int maxDataBytes);
}
