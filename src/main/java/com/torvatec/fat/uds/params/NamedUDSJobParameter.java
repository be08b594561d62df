/*
 * A UDS request that carries a name, such as a known telegram's description or a service's name.
 */
package com.torvatec.fat.uds.params;

import com.torvatec.fat.uds.UDSJobParameter;
import com.torvatec.fat.uds.dissectors.IFixedService;

public class NamedUDSJobParameter extends UDSJobParameter {

	private final String name;

	public NamedUDSJobParameter(String name, String spec, IFixedService service) {
		super(spec, service);
		this.name = name;
	}

	/** the name, then the bytes, such as "DSC_ES: 10 03"; the bytes alone where the name is empty */
	@Override
	public String toString() {
		return name.isEmpty() ? super.toString() : name + ": " + super.toString();
	}
}
