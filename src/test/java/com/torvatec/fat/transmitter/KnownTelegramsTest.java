/*
 * Checks that the known telegrams are read from the resource without its comments and blank
 * lines, in file order.
 */
package com.torvatec.fat.transmitter;

import static org.junit.Assert.assertEquals;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;

public class KnownTelegramsTest {

	@Test
	public void commentsAndBlanksAreSkippedAndOrderIsKept() {
		List<String> loaded = KnownTelegrams.INSTANCE.stream().map(KnownTelegram::toString).collect(Collectors.toList());
		assertEquals(List.of("22F190;read VIN", "1001;default session", "1003;extended session",
				"1101;ECU hard reset", "3E00;tester present", "190209;read DTCs"), loaded);
		assertEquals("1003", KnownTelegrams.INSTANCE.getByName("extended session").getSpec());
	}
}
