/*
 * Supplies the HSFZ connection that the tester works through.
 */
package com.torvatec.fat.hsfz;

public interface IHSFZProvider {

	/** @throws ZGWNotFoundException when no gateway can be reached */
	IHSFZ openHSFZ();
}
