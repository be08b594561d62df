/*
 * The rules of a request spec: hex digit pairs, spaces allowed, anything else refused by name.
 */
package com.torvatec.fat.uds;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.torvatec.fat.kernel.problem.FatRuntimeException;

import org.junit.Test;

public class UDSJobParameterTest {

	@Test
	public void specWithOrWithoutSpaces() {
		byte[] expected = { 0x22, (byte) 0xF1, (byte) 0x90 };
		// Spaces and lower-case digits give the same three bytes.
		assertArrayEquals(expected, new UDSJobParameter("22F190", null).getData());
		assertArrayEquals(expected, new UDSJobParameter("22 f1 90", null).getData());
	}

	@Test
	public void badSpecsAreRefusedByName() {
		// "ZZ" holds non-hex characters and "123" an odd number of digits. Both are refused with
		// the same message, which quotes the spec.
		for (String spec : new String[] { "ZZ", "123" }) {
			try {
				new UDSJobParameter(spec, null);
				// Reached only when the constructor accepts the spec, which then names the
				// failure.
				fail(spec);
			} catch (FatRuntimeException e) {
				assertEquals("Invalid request \"" + spec + "\": expected pairs of hex digits", e.getMessage());
			}
		}
	}
}
