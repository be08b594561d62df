/*
 * A service with a fixed request, which a user may type by its name, and which dissects its own
 * responses.
 */
package com.torvatec.fat.uds.dissectors;

import com.torvatec.fat.uds.UDSJobParameter;

public interface IFixedService extends IResponseDissector {

	/** the name that a user types, the same as the service's constant in Services */
	String getName();

	/** the request, whose getService() is this service */
	UDSJobParameter getRequest();
}
