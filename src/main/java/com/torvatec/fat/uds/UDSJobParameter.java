/*
 * A UDS request given as hex text, with or without spaces, such as "22F190" or "22 F1 90".
 */
package com.torvatec.fat.uds;

import com.torvatec.fat.base.ByteArrayUtil;
import com.torvatec.fat.kernel.problem.FatRuntimeException;
import com.torvatec.fat.uds.dissectors.IFixedService;

public class UDSJobParameter implements IUDSJobParameter {

	private final byte[] data;
	private final IFixedService service;

	/**
	 * @param service the fixed service that the request belongs to, or null
	 * @throws FatRuntimeException naming the spec, when it is not an even number of hex digits
	 */
	public UDSJobParameter(String spec, IFixedService service) {
		String hex = spec.replace(" ", "");
		if (!hex.matches("([0-9A-Fa-f]{2})+")) {
			throw new FatRuntimeException("Invalid request \"" + spec + "\": expected pairs of hex digits");
		}
		data = new byte[hex.length() / 2];
		for (int i = 0; i < data.length; i++) {
			data[i] = ByteArrayUtil.parseHexByte(hex.substring(2 * i, 2 * i + 2));
		}
		this.service = service;
	}

	@Override
	public byte[] getData() {
		return data.clone();
	}

	@Override
	public IFixedService getService() {
		return service;
	}

	@Override
	public String toString() {
		return ByteArrayUtil.toHexString(data);
	}
}
