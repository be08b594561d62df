/*
 * Runs job strings through Transmitter against the in-process stand-in gateway and reads the
 * console.
 */
package com.torvatec.fat.transmitter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.torvatec.fat.transmitter.ui.IpPortHSFZProvider;

import java.io.PrintWriter;
import java.io.StringWriter;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import zgw.StandInZgw;

public class TransmitterTest {

	/**
	 * Static, so one gateway serves the whole class; StandInZgw binds the fixed ports 6801 and
	 * 6811, so a second start while one is open would fail to bind.
	 */
	private static StandInZgw zgw;
	private final Transmitter transmitter = new Transmitter();
	/**
	 * The console keeps all text of a test, so each run returns the output of earlier runs in that
	 * test as well.
	 */
	private final StringWriter console = new StringWriter();

	@BeforeClass
	public static void startZgw() throws Exception {
		zgw = StandInZgw.start();
	}

	@AfterClass
	public static void stopZgw() throws Exception {
		zgw.close();
	}

	@Before
	public void connect() {
		transmitter.setHsfzProvider(new IpPortHSFZProvider("127.0.0.1", 6801));
		transmitter.setConsole(new PrintWriter(console, true));
		assertEquals("127.0.0.1", transmitter.connect());
	}

	@After
	public void disconnect() {
		transmitter.disconnect();
	}

	private String run(int targetDa, String job) throws InterruptedException {
		// The cast keeps the low 8 bits, so 0xDF reaches every unit of StandInZgw.
		transmitter.runJob((byte) targetDa, job, null);
		return console.toString();
	}

	@Test
	public void physicalAndFunctionalRequests() throws Exception {
		// 57 54 56 are the ASCII bytes of "WTV", the start of StandInZgw's VIN.
		assertTrue(run(0x10, "22 F1 90").contains("10 -> F4 : 62 F1 90 57 54 56"));
		String functional = run(0xDF, "F3E00");
		assertTrue(functional.contains("(functional)"));
		// split with limit -1 keeps trailing empty parts, so the part count minus one is the
		// number of matches: one tester present answer from each of the units 0x10, 0x12 and 0x40.
		assertEquals(3, functional.split("-> F4 : 7E 00", -1).length - 1);
	}

	@Test
	public void responsePendingIsAnsweredByTheFinalResponse() throws Exception {
		// StandInZgw answers routine FF01 with 7F 31 78 first, then with the final response one
		// second later. The pending response must not appear in the output.
		String out = run(0x10, "RCS_CheckProgDeps");
		assertTrue(out, out.contains("71 01 FF 01"));
		assertFalse(out, out.contains("7F 31 78"));
	}

	@Test
	public void serviceByNameIsDissected() throws Exception {
		String out = run(0x12, "DSC_ES");
		// The line goes on with ", P2 50 ms, P2* 5000 ms" (0x0032 is 50, and 0x01F4 is 500 steps
		// of 10 ms), which contains still accepts.
		assertTrue(out, out.contains("12 -> F4 : 50 03 00 32 01 F4  // session extendedDiagnosticSession entered"));
	}

	@Test
	public void negativeResponseIsNamed() throws Exception {
		// StandInZgw handles no service 0x2E, so its default answer gives NRC 0x11.
		String out = run(0x10, "2E0101");
		assertTrue(out, out.contains("7F 2E 11  // negative response to WriteDataByIdentifier (0x2E): serviceNotSupported (0x11)"));
	}

	@Test
	public void commaListWithParenthesesRunsEveryItemInOrder() throws Exception {
		String out = run(0x10, "WAIT(100),1001,WAIT(100)");
		int first = out.indexOf("wait 100ms");
		int request = out.indexOf("=== Request : 10 01");
		// Searching from the request's position proves that a second wait follows the request, not
		// just the first one.
		assertTrue(out, first >= 0 && request > first && out.indexOf("wait 100ms", request) > request);
		String repeats = run(0x10, "2*(1001),1*(1003)");
		assertTrue(repeats, repeats.contains("repeat \"1001\" 2 times") && repeats.contains("repeat \"1003\" 1 times"));
	}

	@Test
	public void wait4ResetPollsUntilTheUnitIsBack() throws Exception {
		// After 51 01, unit 0x40 stays silent for 1.5 s. The 3 s matches the reset time that
		// StandInZgw gives for DID 2501.
		String out = run(0x40, "1101,WAIT4RESET");
		assertTrue(out, out.endsWith("poll for reset up to 3s" + System.lineSeparator()));
		// The console still holds the first run, so contains looks at both runs.
		assertTrue(run(0xDF, "WAIT4RESET").contains("WAIT4RESET not supported for functional addressing"));
	}
}
