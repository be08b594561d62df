/*
 * Finding the dissector of a response: negative responses named, covered services, the default.
 */
package com.torvatec.fat.uds.dissectors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.torvatec.fat.hsfz.UDSTelegram;

import java.util.List;

import org.junit.Test;

public class DissectorsTest {

	/**
	 * Takes ints so that bytes above 0x7F need no casts; each is narrowed to its low 8 bits.
	 */
	private static IResponseDissector dissector(int... data) {
		byte[] bytes = new byte[data.length];
		for (int i = 0; i < data.length; i++) {
			bytes[i] = (byte) data[i];
		}
		return Dissectors.INSTANCE.getDissector(new UDSTelegram((byte) 0x10, (byte) 0xF4, bytes));
	}

	@Test
	public void negativeResponseNamesServiceAndNrc() {
		UDSTelegram response = new UDSTelegram((byte) 0x10, (byte) 0xF4, new byte[] { 0x7F, 0x22, 0x31 });
		// 0x31 is the NRC requestOutOfRange, and 0x22 is the service that was refused.
		assertEquals(List.of("negative response to ReadDataByIdentifier (0x22): requestOutOfRange (0x31)"),
				Dissectors.INSTANCE.getDissector(response).dissectResponse(response).getStringList());
	}

	@Test
	public void coveredServiceOrDefault() {
		// 50 01 is the positive response to session 01, so the dissector found is the DSC_DS
		// service object itself.
		assertSame(Services.DSC_DS, dissector(0x50, 0x01, 0x00, 0x32, 0x01, 0xF4));
		// No fixed service covers 62, the response to read data by identifier, so the default
		// dissector is used.
		assertSame(DefaultDissector.INSTANCE, dissector(0x62, 0xF1, 0x90));
	}
}
