/*
 * One UDS request that a job sends: its bytes and the fixed service it belongs to, if any.
 */
package com.torvatec.fat.uds;

import com.torvatec.fat.uds.dissectors.IFixedService;

public interface IUDSJobParameter {

	/** the request's bytes, starting with the service id */
	byte[] getData();

	/** the fixed service that this request belongs to, or null */
	IFixedService getService();

	/** the request's bytes in hex, and its name where it has one */
	@Override
	String toString();
}
