/*
 * Finds the dissector of a response whose request has no fixed service, and names services and
 * negative response codes as ISO 14229-1 does.
 */
package com.torvatec.fat.uds.dissectors;

import com.torvatec.fat.hsfz.IUDSTelegram;

import java.util.List;
import java.util.Map;

public final class Dissectors {

	public static final Dissectors INSTANCE = new Dissectors();

	/**
	 * The keys are unsigned int values, so byte codes must be masked with 0xFF before lookup, as
	 * name does.
	 */
	private static final Map<Integer, String> SERVICE_NAMES = Map.ofEntries(
			Map.entry(0x10, "DiagnosticSessionControl"), Map.entry(0x11, "ECUReset"),
			Map.entry(0x14, "ClearDiagnosticInformation"), Map.entry(0x19, "ReadDTCInformation"),
			Map.entry(0x22, "ReadDataByIdentifier"), Map.entry(0x27, "SecurityAccess"),
			Map.entry(0x28, "CommunicationControl"), Map.entry(0x2E, "WriteDataByIdentifier"),
			Map.entry(0x2F, "InputOutputControlByIdentifier"), Map.entry(0x31, "RoutineControl"),
			Map.entry(0x34, "RequestDownload"), Map.entry(0x36, "TransferData"),
			Map.entry(0x37, "RequestTransferExit"), Map.entry(0x3E, "TesterPresent"),
			Map.entry(0x85, "ControlDTCSetting"));

	private static final Map<Integer, String> NRC_NAMES = Map.ofEntries(
			Map.entry(0x10, "generalReject"), Map.entry(0x11, "serviceNotSupported"),
			Map.entry(0x12, "subFunctionNotSupported"), Map.entry(0x13, "incorrectMessageLengthOrInvalidFormat"),
			Map.entry(0x14, "responseTooLong"), Map.entry(0x21, "busyRepeatRequest"),
			Map.entry(0x22, "conditionsNotCorrect"), Map.entry(0x24, "requestSequenceError"),
			Map.entry(0x31, "requestOutOfRange"), Map.entry(0x33, "securityAccessDenied"),
			Map.entry(0x35, "invalidKey"), Map.entry(0x36, "exceedNumberOfAttempts"),
			Map.entry(0x37, "requiredTimeDelayNotExpired"), Map.entry(0x70, "uploadDownloadNotAccepted"),
			Map.entry(0x72, "generalProgrammingFailure"), Map.entry(0x78, "requestCorrectlyReceived-ResponsePending"),
			Map.entry(0x7E, "subFunctionNotSupportedInActiveSession"),
			Map.entry(0x7F, "serviceNotSupportedInActiveSession"));

	/**
	 * This yields a single line of text from negative, which reads data[1] and data[2], so it
	 * needs a response of at least three bytes.
	 */
	private static final IResponseDissector NEGATIVE = response -> () -> List.of(negative(response.getData()));

	private Dissectors() {
	}

	/**
	 * A negative response gets the negative dissector, the response of a service that Services
	 * covers gets that service, anything else DefaultDissector.
	 */
	public IResponseDissector getDissector(IUDSTelegram response) {
		byte[] data = response.getData();
		// 7F is tested first, so negative responses never reach the service match.
		if (data.length > 0 && data[0] == 0x7F) {
			return NEGATIVE;
		}
		for (IFixedService service : Services.ALL) {
			// A positive response id is the request's service id plus 0x40; for example, request
			// 22 is answered by 62. The byte cast wraps large ids the same way the response byte
			// does: 0x85 + 0x40 is int 197, and as a byte it equals a data[0] of 0xC5. The first
			// matching service in the order of Services.ALL wins.
			if (data.length > 0 && (byte) (service.getRequest().getData()[0] + 0x40) == data[0]) {
				return service;
			}
		}
		// Empty data also ends up here.
		return DefaultDissector.INSTANCE;
	}

	/** "negative response to ReadDataByIdentifier (0x22): requestOutOfRange (0x31)" for 7F 22 31 */
	static String negative(byte[] data) {
		return "negative response to " + name(SERVICE_NAMES, data[1], "service") + ": "
				+ name(NRC_NAMES, data[2], "NRC");
	}

	private static String name(Map<Integer, String> names, byte code, String unknown) {
		// Masking turns a signed byte into 0..255. An unknown code gives the generic word with its
		// hex value, so NRC 0x99 reads "NRC (0x99)".
		return names.getOrDefault(code & 0xFF, unknown) + String.format(" (0x%02X)", code & 0xFF);
	}
}
