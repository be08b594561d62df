/*
 * Maps each IFixedService's name to the service, so a job string can name a service instead of
 * spelling out its request. Transmitter checks this map last, before treating a string as a raw
 * request spec.
 */
package com.torvatec.fat.transmitter;

import com.torvatec.fat.uds.dissectors.IFixedService;
import com.torvatec.fat.uds.dissectors.Services;

import java.util.HashMap;

class ServiceByNameMap extends HashMap<String, IFixedService> {

	public static final ServiceByNameMap INSTANCE = new ServiceByNameMap();

	private ServiceByNameMap() {
		
		addService(Services.DSC_DS);
		addService(Services.DSC_ES);
		addService(Services.DSC_PS);
		addService(Services.DSC_CS);
		
		
		addService(Services.RCS_SetEnergyModeDefault);
		addService(Services.RCS_SetEnergyModeFlash);
		addService(Services.RCS_SetExtendedModeFlash);
		
		addService(Services.DTCOff);
		
		addService(Services.DNMT);
		addService(Services.RTE);
		addService(Services.RCS_CheckProgDeps);
		addService(Services.RCS_CPPC);
	}

	/**
	 * Keyed by getName(), so a later service with the same name replaces the earlier one.
	 */
	private void addService(IFixedService service) {
		super.put(service.getName(), service);
	}
}
