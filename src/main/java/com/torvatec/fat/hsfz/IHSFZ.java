/*
 * An open HSFZ connection to a vehicle's central gateway (the ZGW), through which UDS requests
 * reach the control units behind it.
 */
package com.torvatec.fat.hsfz;

public interface IHSFZ {

	/** the gateway's address, with the identification where discovery found one */
	String getIPString();

	/** stops tester present and closes the connection */
	void close();

	/**
	 * Sends a request to one control unit and waits for its response. A response pending
	 * (7F xx 78) restarts the wait and is not returned.
	 *
	 * @return the response, or null when none came within timeoutMs
	 */
	IUDSTelegram sendPhysUDSBlocking(UDSTelegram request, int timeoutMs);

	/** sends a functional request and returns every response that arrives within a short window */
	UDSTelegramList<IUDSTelegram> sendFuncUDSBlocking(UDSTelegram request);

	/** sends functional tester present 3E 80 every periodMs on a thread of its own */
	void startUDSTP(byte testerAddress, int periodMs);

	void stopUDSTP();
}
